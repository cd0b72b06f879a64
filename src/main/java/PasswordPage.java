import java.util.StringTokenizer;
import java.util.Vector;

public class PasswordPage {

	private String PASSFILE;	
	public PasswordPage(String PASSFILE) {
		this.PASSFILE = PASSFILE;
	}

	public void getPasswordProtected(String pageLocation, Vector gVector) throws 
				IllegalAccessException, SetCookieException {

		String temporary = new String();
		boolean returnType = false;
		boolean returnTy = true;

		for(int i=0; i<gVector.size(); i++) {
			temporary = (String) gVector.elementAt(i);
			if(temporary.startsWith("Authorization")) {
				returnType = true;
				returnTy = false;
				break;
			}
		}

		if(returnTy == true) 
		    throw new IllegalAccessException();
		else {
			if(returnType == true && authorizedPage(temporary)) 
				throw new SetCookieException();
			else 
				throw new IllegalAccessException();
		}

	}

	private boolean authorizedPage(String temporary) {
	
		StringTokenizer st = new StringTokenizer(temporary,"  ");
		String ret = "";

		st.nextToken();
		st.nextToken();
		if(st.hasMoreTokens())
			ret = st.nextToken();

		return checkValidity(ret);

	}

	private boolean checkValidity(String ret) {

		String retTemp = Base64.decode(ret);
		StringTokenizer st = new StringTokenizer(retTemp,":");
		String username = st.nextToken();
		String password = "";
		if(st.hasMoreTokens()) password = st.nextToken();
	
		return inPasswordDataBase(username,password);

	}

	private boolean inPasswordDataBase(String username,String password) {

		return (new DataBase(PASSFILE)).isAuthorized(username,password);
	
	}
}
