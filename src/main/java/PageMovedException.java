/**
 * A checked exception that GetServer throws when a requested path is a directory.
 */
public class PageMovedException extends Exception {

	public String toString() {
		return "Page has moved from the location";
	}

}
