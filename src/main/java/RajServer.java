/*
 * Serves HTTP with one thread per connection. main loads settings from RajServerRC into static
 * fields and opens the log, then accepts sockets forever and starts a RajServer for each one. Each
 * thread reads the request line and asks its own GetServer for the page and header. Thrown
 * exceptions become ErrorHandler pages, and the request and status code are logged before the
 * reply is written. The statics must be set before any constructor runs, because the constructor
 * passes them to GetServer.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.StringTokenizer;

public class RajServer extends Thread {
	private Socket theConnection;
	static File docroot;
	static String indexfile = "index.html";
	private GetServer gServer = null;
	private static int noOfCacheData;
	private static String  URL = null, PASSDIR = null;
	private String connIP = null;
	private static LogFile log;
	private static String WEBMASTER;
	private static String LOGFILE;
	private static int NOENTRY;
	static   String PASSFILE;
	static   String CGIPATH;

	public RajServer(Socket connection) {
		this.theConnection = connection;
		this.connIP  = connection.getInetAddress().getHostAddress();
		gServer  = new GetServer(docroot , noOfCacheData , URL , PASSDIR , PASSFILE ,CGIPATH);
	}

	public static void main(String[] args) {
		RajServerRC theParser=null;
		int thePort;
		// A missing or unreadable config file ends the process with status 0.
		try{
			theParser = new RajServerRC();
		}catch(FileNotFoundException e){
			System.err.println("Unable to locate the file .rajserverrc");
			System.exit(0);
		}catch(Exception e){
			System.err.println("Some other error occured");
			System.exit(0);
		}

		thePort = theParser.getPort();
				
		try {
	   	   docroot = new File(theParser.getHome());
		}catch(Exception e){
		   System.err.println("Unable to locate:" + theParser.getHome());
		   System.exit(0);
		}

		URL = theParser.getURL();
		if(URL == null){
			System.err.println("Warning: URL not specified");
			System.err.println("no redirection possible");
		}else System.err.println("URL: " + URL);

		noOfCacheData = theParser.getCache();
		System.err.println("Caching : " + noOfCacheData + " pages");

		PASSDIR = theParser.getPassDir();
		PASSFILE = theParser.getPassFile();
		WEBMASTER = theParser.getWebMaster();
		LOGFILE = theParser.getLogFile();
		NOENTRY = theParser.getNoEntry();
		CGIPATH = theParser.getCGIpath();

		System.err.println("Log file: " + LOGFILE);
		System.err.println("No of log data : " + NOENTRY);
		System.err.println("CGI directory: " + CGIPATH);

		// The log is created before the accept loop, so every thread's addToLog finds it set.
		log = new LogFile(LOGFILE , NOENTRY);
	
		try {
	   	   ServerSocket server = new ServerSocket(thePort);
	   	   System.err.println("PORT: " + server.getLocalPort());
	   	   System.err.println("Root: " + docroot);
		   // Only an IOException leaves this loop; it is reported as a busy port and the process
		   // exits.
		   while (true) {
		   	  RajServer theServer = new RajServer(server.accept());
		   	  theServer.start();      
		   }
		} catch (IOException e){
			System.err.println("Server aborted prematurely");
			System.err.println("Port: " + thePort + " already busy");
			System.exit(0);                
		}
	}

	public void run(){
		String requestedFile = "";
		String responseTobeSent = null;
		String theHeader = "";
		ErrorHandler theErrorHandler = new ErrorHandler();
		PrintWriter out = null;
		String requestMethod=null;
		BufferedReader in; 
		String theString; 

		try{
			OutputStream out1 = theConnection.getOutputStream();
			// Writing in ISO-8859-1 maps each char of the page to one byte.
			out = new PrintWriter(new OutputStreamWriter(out1, "ISO-8859-1"));

			in=new BufferedReader(new InputStreamReader
				    (theConnection.getInputStream()));
			// Only the request line is read here; the same reader is then passed to GetServer with
			// the rest of the request unread.
			theString=in.readLine();
		}catch (Exception e) {
			try {
				out.close();
			}catch(Exception e1){
			}
			return;
		}

		try{
		   	// "GET /a.html HTTP/1.0" gives method GET and path /a.html. A null or one-token line
		   	// closes the connection with no reply.
		   	StringTokenizer theTokens = new StringTokenizer(theString);
		   	requestMethod = theTokens.nextToken();
		   	requestedFile = theTokens.nextToken(); 
		}catch(Exception e){
		    try{
				out.close();
			}catch(Exception e1){
			}
			return;
		}
		
		try{
			responseTobeSent = this.gServer.getGeneratedPage(in,requestedFile,requestMethod);
			theHeader = gServer.getMimeHeader();
		}catch(IOException e){
			responseTobeSent = theErrorHandler.getPage(404 , requestedFile ,URL,WEBMASTER);
			theHeader = theErrorHandler.getMimeHeader();
		}catch(IllegalAccessException a){
			responseTobeSent = theErrorHandler.getPage(401 , requestedFile, URL );
			theHeader = theErrorHandler.getMimeHeader();
		}catch(PageMovedException p){
			responseTobeSent = theErrorHandler.getPage(301 , requestedFile, URL );
			theHeader = theErrorHandler.getMimeHeader();
		}catch(InterruptedException i){
			System.out.println("Interrupted Exception");
		}

		try{
			// The log entry is written before the reply is sent. The NullPointerException catch
			// covers a null response.
			addToLog(requestMethod + " " + requestedFile , filterResponse(theHeader));
			out.print(theHeader);
			out.write(responseTobeSent);
			out.flush();
			out.close();
		}catch(NullPointerException n){
		}
		try{
			theConnection.close();
		}catch (Exception e) {
		}	
	}

	/**
	 * Log lines are IP, date, method with path, and status. Addresses starting with "203.0.113"
	 * are not logged.
	 */
	private synchronized void addToLog(String browserRequest , String status){
		Date date = new Date();
		if(!connIP.startsWith("203.0.113")){
			try{
				log.addToLog(this.connIP + " " +  date + " "+ browserRequest + " " + status);
			}catch(Exception e){
				System.err.println("unable to add the data");
			}
		}
	}

	// returns the second token of the status line, i.e. the status code
	private String filterResponse(String Header){
		// Each delimiter character splits separately, so the first token is the status line. For
		// "HTTP/1.0 404 Not Found" the result is "404"; an empty header gives null.
		StringTokenizer stringTokenizer = new StringTokenizer(Header , "\n\n");
		if(stringTokenizer.hasMoreTokens()){
			String theHTTPString = stringTokenizer.nextToken();
			StringTokenizer httpTokens = new StringTokenizer(theHTTPString , "  ");
			int step = 0;
			while(httpTokens.hasMoreTokens()){
				step++;
				if(step == 2)return httpTokens.nextToken();
				else httpTokens.nextToken(); 
			}
			return null;
		}else return null;
	}
}
