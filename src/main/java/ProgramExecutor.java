/*
 * Runs an external program with one query argument and returns everything it writes to standard
 * output. Paths ending in .class are started through the java command, with the file's directory
 * as classpath and its base name as the class. main makes one sample call.
 */
import java.io.IOException;
import java.io.InputStream;

public class ProgramExecutor{
	private Runtime runtime = Runtime.getRuntime();
	private Process process;

	public String getOutput(String theProgram ,String query) throws IOException, InterruptedException{
		String [] programTorun; 

		// Five slots hold java, -cp, classpath, class name and query; two slots hold program and
		// query.
		if(theProgram.endsWith(".class")) programTorun = new String[5];
		else programTorun = new String[2];

		if(theProgram.endsWith(".class")){
		    int slash = theProgram.lastIndexOf('/');
		    programTorun[0] = "java";
	   	    programTorun[1] = "-cp";
	   	    // For "cgi/Hello.class", slash is 3, so the classpath is "cgi/." and the class is
	   	    // "Hello"; with no slash, slash is -1 and the classpath is ".".
	   	    programTorun[2] = theProgram.substring(0, slash + 1) + ".";
	   	    programTorun[3] = theProgram.substring(slash + 1, theProgram.length() - 6);
	   	    programTorun[4] = query;
		}else{
		    programTorun[0] = theProgram;
		    programTorun[1] = query;
		}

		String responseTobeSent = "";
		try{
			process = runtime.exec(programTorun);
		}catch(IOException theException){
			throw theException;
		}

		try{
			InputStream theInputStream = process.getInputStream();
			int temp = 0;
			// Reads one byte at a time until -1 and casts each byte to a char.
			while(temp != -1){
				temp = theInputStream.read();
				if(temp != -1)responseTobeSent += (char)temp;
			}
			theInputStream.close();
			process.getOutputStream().close();
			process.getErrorStream().close();
			process.waitFor();
			// A program that prints nothing is reported as an IOException, the same as a launch
			// failure.
			if(responseTobeSent.length() > 0){
				return responseTobeSent;
			}else throw new IOException();
		}catch(IOException theException){
			throw theException;
		}
	}

	public static void main(String [] args){
		ProgramExecutor theExecutor = new ProgramExecutor();
		try{
			System.out.println(theExecutor.getOutput("../../cgi/helloname.exe" , "name=jdoe"));
		}catch(IOException e){System.out.println("File not found error");
		}catch(InterruptedException f){System.out.println("Unable to run the process");}
	}
}
