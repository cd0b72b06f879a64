/*
 * Checks Basic credentials among a request's header lines and signals the outcome only by
 * throwing. It throws SetCookieException when the user and password match the file PASSFILE names.
 * It throws IllegalAccessException when they don't match or no Authorization line exists. The
 * password file is reloaded through DataBase on every check.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class PasswordPage {

	private String PASSFILE;	
	public PasswordPage(String PASSFILE) {
		this.PASSFILE = PASSFILE;
	}

	public void getPasswordProtected(String pageLocation, Vector gVector) throws 
				IllegalAccessException, SetCookieException {

		String authorization = "";
		boolean authorizationFound = false;
		boolean authorizationMissing = true;

		for(int i=0; i<gVector.size(); i++) {
			authorization = (String) gVector.elementAt(i);
			if(authorization.startsWith("Authorization")) {
				authorizationFound = true;
				authorizationMissing = false;
				break;
			}
		}

		if(authorizationMissing == true) 
		    throw new IllegalAccessException();
		else {
			if(authorizationFound == true && authorizedPage(authorization)) 
				throw new SetCookieException();
			else 
				throw new IllegalAccessException();
		}

	}

	private boolean authorizedPage(String authorization) {
	
		// Expects "Authorization: Basic <token>": the first two tokens are skipped, and fewer than
		// two tokens throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(authorization,"  ");
		String credentials = "";

		st.nextToken();
		st.nextToken();
		if(st.hasMoreTokens())
			credentials = st.nextToken();

		return checkValidity(credentials);

	}

	private boolean checkValidity(String credentials) {

		String login = Base64.decode(credentials);
		// Splits the decoded "user:password" at colons, so a password that itself contains ':'
		// keeps only its part before the next colon.
		StringTokenizer st = new StringTokenizer(login,":");
		String username = st.nextToken();
		String password = "";
		if(st.hasMoreTokens()) password = st.nextToken();
	
		return inPasswordDataBase(username,password);

	}

	private boolean inPasswordDataBase(String username,String password) {

		return (new DataBase(PASSFILE)).isAuthorized(username,password);
	
	}
}
