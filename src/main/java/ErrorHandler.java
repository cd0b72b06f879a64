/*
 * Builds the HTML body and the HTTP/1.0 response header for the error codes 404, 301 and 401.
 * getPage records the code, file and URL in fields and picks a page builder. getMimeHeader() then
 * reuses those fields, so it must follow getPage for the same response. The four-argument getPage
 * also sets the webmaster address used on the 404 page, while the three-argument form keeps
 * whatever was set before. Each page is built by appending to a fresh StringBuffer at every step.
 */
import java.util.Date;

public class ErrorHandler {

	private String WEBMASTER;
        private String file;
        private String URL;
        private int errornum;
	private String errorFile;
	private String passFile;

	public ErrorHandler() {
	}

	public ErrorHandler(String errorFile,String passFile) {
		this.errorFile = errorFile;
		this.passFile = passFile;
	}	

	public String getPage(int errornum,String file,String URL) {
		this.errornum = errornum;
		this.URL = URL;
		this.file = file;
		String page = "";

		// Codes other than 404, 301 and 401 return an empty page.
		switch(errornum) {
			case 404: page = getPageNotFound(file,URL);
				  break;
			case 301: page = getPageMoved(file,URL);
				  break;
			case 401: page = getPageAuthorize(file,URL);
				  break;
		}
		return page;
	}

	public String getPage(int errornum,String file,String URL,String WEBMASTER) {
		this.errornum = errornum;
		this.URL = URL;
		this.file = file;
		this.WEBMASTER = WEBMASTER;
		String page = "";

		switch(errornum) {
			case 404: page = getPageNotFound(file,URL);
				  break;
			case 301: page = getPageMoved(file,URL);
				  break;
			case 401: page = getPageAuthorize(file,URL);
				  break;
		}
		return page;
	}

	/**
	 * Reports on the last getPage call; before any call, the code is 0.
	 */
	public String getMimeHeader() {
		return getMimeHeader(errornum,file,URL);
	}

	private String getMimeHeader(int errornumber,String file,String URL) {

		String mimeHeader = ""; 
		// Only 200, 404, 301 and 401 get a reason phrase and a line end; any other code is
		// followed directly by the Date header.
		mimeHeader = new StringBuffer().append("HTTP/1.0 ").append(errornumber).toString();
	
		switch(errornumber) {
	
			case 200 : mimeHeader = new StringBuffer(mimeHeader).append(" OK \r\n").toString();
			           break;
        		case 404 : mimeHeader = new StringBuffer(mimeHeader).append(" Not Found \r\n").toString();
			           break;
        		case 301 : mimeHeader = new StringBuffer(mimeHeader).append(" Moved Permanently \r\n").toString();
        			   // The Location is the URL, then the file, then a slash: URL "base" and file
        			   // "/docs" give "base/docs/".
        			   mimeHeader = new StringBuffer(mimeHeader).append("Location: ").append(URL).append(file).append("/\r\n").toString();
			           break;
        		case 401 : mimeHeader = new StringBuffer(mimeHeader).append(" Unauthorized \r\n").toString();
        			   mimeHeader = new StringBuffer(mimeHeader).append("WWW-Authenticate: Basic realm=\"RajServer\"\r\n").toString();
			           break;
        	}
        	// Every header ends with Date, Server and Content-type lines and a blank line that
        	// closes the header.
        	Date date = new Date();
        	mimeHeader = new StringBuffer(mimeHeader).append("Date: ").append(date).append("\r\n").toString();
        	mimeHeader = new StringBuffer(mimeHeader).append("Server: RajServer 1.0\r\n").toString();
        	mimeHeader = new StringBuffer(mimeHeader).append("Content-type: text/html \r\n\r\n").toString();
        	return mimeHeader;	
    	}	

	private String getPageNotFound(String file,String URL ) {

		// Only the file part is escaped; the URL is inserted as given.
		file = getEscaped(file);
		String page = "<HTML><TITLE>Error - 404</TITLE>\r\n";
		page = new StringBuffer(page).append("<BODY><H1>Error - 404 File Not Found</H1><BR>\r\n").toString();
		page = new StringBuffer(page).append("<TT><FONT COLOR=\"RED\">").toString();
		page = new StringBuffer(page).append(URL).append(file).append("</TT></FONT><BR>").toString();
		page = new StringBuffer(page).append("was not found on this server.\r\n").toString();
		page = new StringBuffer(page).append("If you have followed the location through the links ").toString();
		page = new StringBuffer(page).append("from our site, Please send a mail to the \r\n").toString();
		// WEBMASTER stays null unless the four-argument getPage set it, and StringBuffer then
		// appends the text "null".
		page = new StringBuffer(page).append("<A HREF=\"mailto:").append(WEBMASTER).append("?subject=").append(URL).append(file).append(" not found\">").toString();
		page = new StringBuffer(page).append("webmaster</A>.").toString();
		page = new StringBuffer(page).append("</BODY></HTML>").toString();

		return page;
	}

	private String getPageMoved(String file,String URL) {

		file = getEscaped(file);
		String page = "<HTML><TITLE>Error - 301</TITLE>\r\n";
		page = new StringBuffer(page).append("<BODY><H1>Error - 301 Page has Moved<H1>\r\n").toString();
		page = new StringBuffer(page).append("The page has been permanently moved to the location\r\n").toString();
		// The link target matches the Location header of the 301 response, including the trailing
		// slash.
		page = new StringBuffer(page).append("<A HREF=\"").append(URL).append(file).append("/\">here</A>.").toString();
		page = new StringBuffer(page).append("</BODY></HTML>").toString();

		return page;
	}

	private String getPageAuthorize(String file,String URL) {

		// This page ignores its file and URL arguments.
		String page = "<HTML><TITLE>Unauthorized Login</TITLE>\r\n";
		page = new StringBuffer(page).append("<BODY><H1>Error - 401 Unauthorized Login</H1>\r\n").toString();
		page = new StringBuffer(page).append("The page you have requested for requires authorization.\r\n").toString();
		page = new StringBuffer(page).append("<BR>Either your login/password has failed or your browser \r\n").toString();
		page = new StringBuffer(page).append("does not support authorization").toString();
		page = new StringBuffer(page).append("</BODY></HTML>").toString();

		return page;
	}

	// the requested path as HTML text, so that its markup characters show as typed
	private String getEscaped(String file) {
		// For example, a<b&c becomes a&lt;b&amp;c, and other chars pass unchanged.
		StringBuffer escaped = new StringBuffer();
		for(int i = 0; i < file.length(); i++) {
			char c = file.charAt(i);
			if(c == '&') escaped.append("&amp;");
			else if(c == '<') escaped.append("&lt;");
			else if(c == '>') escaped.append("&gt;");
			else if(c == '"') escaped.append("&quot;");
			else escaped.append(c);
		}
		return escaped.toString();
	}

}
