/**
 * Declares no members and extends only Object, so it cannot be thrown.
 */
public class ValidAccessException{
}
