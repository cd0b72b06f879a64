/*
 * Loads settings from .rajserverrc in the working directory, keeping every line that does not
 * start with #. Each setting comes from the first kept line that begins with its key followed by
 * "=". Port, home, log file, log size and CGI path fall back to defaults when missing or zero, and
 * a missing URL ends the process. Getters expose the results, and main prints three of them.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class RajServerRC{
	private FileInputStream theFile;
	private BufferedReader fileReader;
	private Vector v = new Vector();
	private int PORT = 80 , CACHE;
	private String HOME = "." , CGI ,  URL , PASSDIR , WEBMASTER = "", LOGFILE = "rajserver.log";
	private int NOENTRY = 200;
	private String PASSFILE,CGIPATH;
		
	public RajServerRC() throws FileNotFoundException,Exception{
		String theString;
		try{
			theFile = new FileInputStream(".rajserverrc");
			fileReader = new BufferedReader(new InputStreamReader(theFile));
		}catch(FileNotFoundException e){
			throw e;
		}catch(Exception e){
			throw e;
		}
		try{
			// A read error stops reading quietly; lines already read are kept.
			while((theString = fileReader.readLine()) != null){
				if(!theString.startsWith("#")){
					v.addElement(theString);
				}
			}
		}catch(Exception e){}
		theFile.close();
		fileReader.close();
		this.generateAll();
	}

	private void generateAll(){
		// The int form of assignTo returns 0 for an absent key, so both an absent key and
		// "$PORT=0" give port 80.
		this.PORT = assignTo(PORT , "$PORT");
		if(this.PORT == 0){
			System.err.println("Warning no port assigned using default PORT 80");
			this.PORT = 80;
		}

		this.HOME = assignTo(HOME , "$HOME");
		if(this.HOME == null){
			System.err.println("Warning no home assigned using current directory");
			this.HOME = ".";
		}

		this.CGI = assignTo(CGI , "$CGI");
		// With no $URL line the process exits with status 0 during construction.
		this.URL = assignTo(URL , "$URL");
		if(this.URL == null){
			System.err.println("Error : no URL assigned...Exiting");
			System.exit(0);
		}
		// CACHE has no default, so an absent key yields 0.
		this.CACHE = assignTo(CACHE , "$CACHE");
		this.PASSDIR = assignTo(PASSDIR , "$PASSDIR");
		this.PASSFILE = assignTo(PASSFILE , "$PASSFILE");
		// If the key is absent, assignTo returns null, replacing the "" initializer.
		this.WEBMASTER = assignTo(WEBMASTER , "$WEBMASTER");
		this.LOGFILE = assignTo(LOGFILE , "$LOGFILE");
		if(this.LOGFILE == null)LOGFILE = "rajserver.log";
		this.NOENTRY = assignTo(NOENTRY , "$NOENTRY");
		if(this.NOENTRY == 0)NOENTRY = 200;
		this.CGIPATH = assignTo(CGIPATH , "$CGI-PATH");
		if(this.CGIPATH == null)CGIPATH = "";
	}

	private String getExtracted(String theKey){
		for(int i = 0;i < v.size();i++){
			// Matching on key plus "=" keeps "$CGI" from matching a "$CGI-PATH=..." line; the
			// first matching line wins.
			if(((String)v.elementAt(i)).startsWith(theKey + "=")){
				return (String)v.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns 0 for an absent key and keeps i for "KEY=" with no value. A non-numeric value throws
	 * NumberFormatException out of the constructor.
	 */
	private int assignTo(int i , String theKey){
		String theString = this.getExtracted(theKey);
		if(theString == null)i = 0;
		else{
			StringTokenizer s = new StringTokenizer(theString , "=");
			s.nextToken();
			if(s.hasMoreTokens()){
				i = Integer.parseInt(s.nextToken());
			}
		}
		return i;
	}

	/**
	 * Returns null for an absent key and keeps theString for an empty value. Otherwise it returns
	 * only the text up to the next "=", so "$URL=h/a=b" gives "h/a".
	 */
	private String assignTo(String theString , String theKey){
		String theLine = this.getExtracted(theKey);
		if(theLine == null)theString = null;
		else{
			StringTokenizer s = new StringTokenizer(theLine , "=");
			s.nextToken();
			if(s.hasMoreTokens()){
				theString = s.nextToken();
			}
		}
		return theString;
	}
	
	public void printFile(){
		for(int i = 0;i < v.size();i++)
		System.out.println(v.elementAt(i));
	}
	public int getPort(){return this.PORT;}
	public String getHome(){return this.HOME;}
	public String getCGI(){return this.CGI;}
	public int getCache(){return this.CACHE;}
	public String getURL(){return this.URL;}
	public String getPassDir(){return this.PASSDIR;}
	public String getWebMaster(){return this.WEBMASTER;}
	public String getLogFile(){return this.LOGFILE;} 
	public int getNoEntry(){return this.NOENTRY;}
	public String getPassFile(){return this.PASSFILE;}
	/**
	 * After generateAll, CGIPATH is never null, so the trim here cannot hit a null.
	 */
	public String getCGIpath(){return this.CGIPATH.trim();}
	
	public static void main(String args[]){
		RajServerRC theParser=null;
		try{
			theParser = new RajServerRC();
		}catch(FileNotFoundException e){
			System.out.println("Unable to locate the file .rajserverrc");
			System.exit(0);
		}catch(Exception e){
			System.out.println("Some other error occured");
			System.exit(0);
		}
		System.out.println("PORT:" + theParser.getPort());
		System.out.println("HOME:" + theParser.getHome());
		System.out.println("CGI :" + theParser.getCGI());
	}
}
