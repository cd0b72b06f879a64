/**
 * Checked exception whose text form is the fixed message "set the cookie".
 */
public class SetCookieException extends Exception{
  public String toString(){
    return "set the cookie";
  }
}
