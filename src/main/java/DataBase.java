/*
 * Loads a user and password table from a text file once, in the constructor, and answers password
 * checks against it. Each line holds a user and a password separated by spaces. Lines starting
 * with '#' and blank lines are skipped.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DataBase {

	private Hashtable ht;
	private FileInputStream theFile;
	private boolean fileFound = true;

	public DataBase(String file) {
		ht = new Hashtable();
		BufferedReader in = null;
		try {
			theFile = new FileInputStream(file);
			in = new BufferedReader(new InputStreamReader(theFile));
		} catch ( FileNotFoundException fnf) {
			System.err.println("Data base file not found");
			// With no file, every later check returns false.
			fileFound = false;
			return;
		}

		String line = null;

		// a malformed entry ends the reading
		try {
			while(true) {
				try {
					line = in.readLine();
				} catch ( Exception e) {
					break;
				}

				if(line != null) {
					if(line.startsWith("#") || line.trim().length() == 0) continue;
						addInDataBase(line);
				}
				else 
					break;
			}
		} catch ( Exception e) {
		}
		try {
			theFile.close();
			in.close();
		} catch ( Exception e) {
		}
	} 

	public boolean isAuthorized(String userName, String password) {
		if(fileFound == false) return false;
		// An unknown user fails, and a known user passes only on an exact, case-sensitive match.
		String storedPassword = (String) ht.get(userName);
		if(storedPassword == null) {
			return false;
		}
		else { 
			if(storedPassword.equals(password))
				return true;
			else
				return false;
		}
	}

	private void addInDataBase(String line) {

		String userID = null;
		String password = null;
		// Only space characters separate the fields. A line with a single token leaves the
		// password null, which Hashtable.put rejects with an exception. A repeated user replaces
		// the earlier entry.
		StringTokenizer st = new StringTokenizer(line,"  ");

		if(st.hasMoreTokens()) 
			userID = st.nextToken();
		if(st.hasMoreTokens()) 
			password = st.nextToken();
		ht.put(userID, password);
	}

}
