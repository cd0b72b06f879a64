/*
 * Answers one HTTP request read from a BufferedReader. getGeneratedPage collects the header lines,
 * and for POST the body, into gVector. It then either runs a CGI program through CGIServer or
 * serves a file under docroot, and records a response header that getMimeHeader returns
 * afterwards. A request counts as CGI when its location contains '?' or its method is POST. File
 * requests pass a root-escape check, an optional password check and a directory check, then come
 * from a BasicGetServer shared by all instances.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class GetServer {

	private static BasicGetServer   basicGetServer;
	static  File     docroot;
        static  String   indexfile = "index.html";
        private String  	 URL;
        private String  	 PASSDIR;
	private String		 pageLocation;
	private Vector	 	 gVector;
	private String		 mimeHeader   = "";
	private String		 program      = "";
	private String		 PASSFILE;
	private String		 CGIPATH="";
	private String		 method;

	public GetServer(File docroot, int cacheSize, String URL, String PASSDIR,
		String PASSFILE,String CGIPATH) {
		// docroot is static, so each new instance replaces it for every other instance.
		GetServer.docroot = docroot;
		// Only the first constructor call creates the shared server; later cacheSize arguments
		// have no effect.
		if(basicGetServer == null) basicGetServer = new BasicGetServer(cacheSize);
		this.URL = URL;
		this.PASSDIR = PASSDIR;
		this.PASSFILE = PASSFILE;
		this.CGIPATH = CGIPATH;
	}

	public String getGeneratedPage(BufferedReader in, String pageLocation, 
		String method) throws IOException ,IllegalAccessException, PageMovedException, 
					InterruptedException {

	    String 	retVal     = null;

	    this.pageLocation = pageLocation;
	    this.method = method.trim();

	    gVector 	= new Vector();
	    if(method.equals("GET")) {
	    	// For GET, header lines are kept up to the first blank line or the end of the stream.
	    	while((retVal = in.readLine()) != null) {
			if (retVal.trim().equals("")) break;
		    gVector.addElement(retVal);
		}
	    } else {
		this.program 	= pageLocation;
		// For POST, lines are kept until a Content-length line, whose value (42 from
		// "Content-Length: 42") sets how many chars of body to read.
		while((retVal = in.readLine()) != null) {
			if(retVal.startsWith("Content-length") || retVal.startsWith("Content-Length")) {
				gVector.addElement(retVal);
				int length = getContentLength(retVal);
				// A zero or unparsable length returns null without building a header.
				if (length == 0) return null;
				while((retVal = in.readLine()) != null && !retVal.trim().equals(""));
				String query = "";
				int c;
			    	for(int i=0; i<length; i++) {
				    c = in.read();
				    query = new StringBuffer(query).append((char)c).toString();
			    	}
			    // This leaves a Content-length line, a blank element and the body, the layout that
			    // CGIServer's constructor searches for.
			    gVector.addElement("");
			    gVector.addElement(query);
			    break;
		    	} else 
		    		gVector.addElement(retVal);
	    	}
	    }

	if (method.equals("GET")) gVector = makeSuitable(gVector);

	if(isCGIpage() == true) {
    	    retVal = new CGIServer(gVector,this.program,CGIPATH).getGeneratedPage();
	    if (retVal.length() == 0) throw new IOException();
    	    // This header stops after Content-size, with no Content-type line and no closing blank
    	    // line.
    	    buildMimeHeader(retVal.length());
        } else {
	    retVal = getGeneratedPage();
	    String tmpFile = this.pageLocation;
	    String contentType = "";
	    // A location ending in '/' is typed by its index file, so "/docs/" is guessed as
	    // "/docs/index.html", which is text/html.
	    if (tmpFile.endsWith("/")) 
		tmpFile = new StringBuffer(tmpFile).append(indexfile).toString();
 	    contentType = guessContentTypeFromName(tmpFile);
	    buildMimeHeader(retVal.length(),contentType);
	}
	return retVal;
    }

    private String getGeneratedPage() throws IOException ,IllegalAccessException, PageMovedException, 
						InterruptedException {

	String pageLocation = this.pageLocation;
	
	if(pageLocation.endsWith("/")) {
		pageLocation = new StringBuffer(pageLocation).append(indexfile).toString();
	}

	if(isBeforeRoot(pageLocation) == true) {
		throw new IOException();
	}

	// getPasswordProtected always ends by throwing. SetCookieException means valid credentials and
	// is swallowed here, so serving continues. IllegalAccessException leaves this method.
	if(isPassWordProtected(pageLocation) == true){
		try {
			new PasswordPage(PASSFILE).getPasswordProtected(pageLocation,gVector);
		} catch (SetCookieException e) {
		}
	}

	// Dropping the leading '/' makes the path resolve under docroot, so pageLocation must not be
	// empty.
	File file = new File(docroot, pageLocation.substring(1, pageLocation.length()));
	if(file != null) {
		if(file.isDirectory()) {
			throw new PageMovedException();
		}
	}

	return basicGetServer.getFile(docroot, pageLocation);

     }

	/**
	 * For a CGI GET, splits the location at '?': "/cgi/hello.exe?name=kraj" sets program to
	 * "hello.exe" and the query to "name=kraj", and with nothing after '?' the query is empty.
	 */
	private Vector makeSuitable(Vector gVector) {
		Vector finalVector = new Vector();
		if (isCGIpage() == false) return gVector;
		StringTokenizer st1 = new StringTokenizer(pageLocation,"??");
		String command = "";
		String readline = "";
		int count = 0;
		while(st1.hasMoreTokens()) {
			if(count == 0) {
				StringTokenizer st2 = new StringTokenizer(st1.nextToken(),"//");
				while(st2.hasMoreTokens()) {
					command = st2.nextToken();
				}
			}
			if(count == 1 && st1.hasMoreTokens()) {
				readline = st1.nextToken();
			}
			if(count == 1) break;
			count++;
		}
			// A Content-length line, a blank element and the query are appended so that CGIServer
			// finds the query as the body; CGIServer checks only the prefix of that line.
			gVector.addElement("Content-length: 65\r\n");
			gVector.addElement("");
			gVector.addElement(readline);
			this.program = command;
			return gVector;
	}

	private boolean isPassWordProtected(String passLocation) {

		// A location is protected when "/"+PASSDIR+"/" appears anywhere in it: with PASSDIR
		// "private", "/x/private/a.html" matches but "/privatefile" does not.
		if(PASSDIR == null) return false;
		String passtext = new StringBuffer().append("/").append(PASSDIR).append("/").toString();
		if(passLocation.indexOf(passtext) != -1) 
			return true;
		else 
			return false;

	}

	private boolean isBeforeRoot(String passLocation) {

		// Counts '..' as +1 and every other segment except '.' as -1. "/a/../../b" reaches +1 and
		// is rejected, "/index.html" ends at -1 and passes, and "/a/.." ends at 0 and is rejected.
		int count = 0;
		StringTokenizer st1 = new StringTokenizer(passLocation,"//");
		String part = "";

		while(st1.hasMoreTokens()) {
			part = st1.nextToken();
			if(part.equals("..")) {
				count++;
			}
			else if(!part.equals(".")) {
				count--;
			}
			// climbing above the root at any point
			if(count > 0) {
				return true;
			}
		}
		if(count >= 0) {
			return true;
		}
		else {
			return false;
		}

    }

    private void buildMimeHeader(int length,String contentType){
        	mimeHeader = "HTTP/1.0 200 OK \r\n";
		Date date = new Date();
        	mimeHeader = new StringBuffer(mimeHeader).append("Date: ").append(date).append("\r\n").toString();
        	mimeHeader = new StringBuffer(mimeHeader).append("Server: RajServer 1.0\r\n").toString();
        	mimeHeader = new StringBuffer(mimeHeader).append("Content-size: ").append(length).append("\r\n").toString();
		mimeHeader = new StringBuffer(mimeHeader).append("Content-type: ").append(contentType).append(" \r\n\r\n").toString();
    }

    private void buildMimeHeader(int length){
        	mimeHeader = "HTTP/1.0 200 OK \r\n";
		Date date = new Date();
        	mimeHeader = new StringBuffer(mimeHeader).append("Date: ").append(date).append("\r\n").toString();
        	mimeHeader = new StringBuffer(mimeHeader).append("Server: RajServer 1.0\r\n").toString();
        	mimeHeader = new StringBuffer(mimeHeader).append("Content-size: ").append(length).append("\r\n").toString();
    }

    public String getMimeHeader(){
	return mimeHeader;
    }

    private boolean isCGIpage() {

	if(pageLocation.indexOf('?') == -1) {
		if(method.equals("POST")) {
			return true;
		} else {
        		return false;
		}
    	} else {
        	return true;
	}
    }

    private String guessContentTypeFromName(String name) {

	if(name.endsWith(".html") || name.endsWith(".htm"))
        	return "text/html";
    	else if (name.endsWith(".txt") || name.endsWith(".java"))
        	return "text/plain";
    	else if (name.endsWith(".gif"))
        	return "image/gif";
    	else if (name.endsWith(".class"))
        	return "application/octet-stream";
    	else if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
        	return "image/jpeg";
    	else if (name.endsWith(".gz"))
        	return "encoding/x-gzip";
    	else if (name.endsWith(".zip"))
        	return "application/zip";
    	else 
        	return "text/plain";
    }

    private int getContentLength(String str) {
    	// Splits at ':' and parses the trimmed second token; a header with no value gives 0, and a
    	// negative value reads no body.
    	StringTokenizer st3 = new StringTokenizer(str,"::");
		st3.nextToken();
		int len = 0;
		if(st3.hasMoreTokens()) {
			try {
			    len = Integer.parseInt(st3.nextToken().trim());
			} catch ( NumberFormatException nfe) {
			    return 0;
			}
		}
    	return len;
    }
    
    

 }
