/*
 * Runs a CGI program for a request. The constructor pulls the request body out of a list of header
 * lines. getGeneratedPage decodes that body and hands it to the program found under CGIPATH,
 * returning the program's output.
 */
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class CGIServer {

	private String urlEncodedInput;
	private String pageLocation;
	private String CGIPATH="";
	public CGIServer(Vector gVector,String pageLocation,String CGIPATH) {
		String tmp = "";
		this.pageLocation = pageLocation;
		this.CGIPATH = CGIPATH;
		int i = 0;
		// Needs a line starting with "Content-length:" or "Content-Length:"; without one,
		// elementAt runs past the end and throws.
		while(true) {
			tmp = (String) gVector.elementAt(i);
			if(tmp.startsWith("Content-length:") || 
					tmp.startsWith("Content-Length:"))break;
			i++;
		}
		boolean inHeaders = true;
		// Skips to the first empty element after that line; the element right after it is taken as
		// the body.
		while(inHeaders) {
			i++;
			tmp = (String) gVector.elementAt(i);
			if(tmp.length()==0)inHeaders = false;
		}
			   urlEncodedInput = (String) gVector.elementAt(++i);
	}

	public synchronized String getGeneratedPage() throws IOException, InterruptedException {
		String decodedURL = URLDecoder.decode(urlEncodedInput);
		String fileName=null;
		// The '/' delimiters keep only the last path segment: "/cgi/hello.exe" with CGIPATH
		// "../../cgi/" gives "../../cgi/hello.exe".
		StringTokenizer st = new StringTokenizer(pageLocation,"//");
		while(st.hasMoreTokens()) {
		    fileName = st.nextToken();
		}
		String programPath = CGIPATH+fileName;
		return new ProgramExecutor().getOutput(programPath,decodedURL);
	}
	
	public static void main(String args[]) throws Exception {
		Vector gVector = new Vector();
		gVector.addElement("Content-type: application/x-www-form-urlencoded\r\n");
		gVector.addElement("Content-length: 65\r\n");
		gVector.addElement("");
		gVector.addElement("name=kraj\r\n");
		CGIServer cg = new CGIServer(gVector,"helloname.exe","../../cgi/");
		System.out.println(cg.getGeneratedPage());
	}
}
