/*
 * Keeps a text file holding a bounded number of entries, newest first. addToLog reads every line
 * into a Vector and drops the last line once the count has reached noOfData. It then inserts the
 * new entry at the top and rewrites the whole file. A missing file is first created with two
 * header lines.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LogFile{

	private FileOutputStream theFile;
	private BufferedWriter fileWriter;
	private FileInputStream readFile;
	private BufferedReader fileReader;
	private String file;
	private int noOfData;

	public LogFile(String file,int noOfData) {
		this.file = file;
		this.noOfData = noOfData;

		try {
			readFile = new FileInputStream(file);
			readFile.close();
		} catch (FileNotFoundException e) {
			  createNew(file);
		} catch (IOException e) {
		}
	}

	private void createNew(String file) {
		Vector v = new Vector();
		v.addElement("-------------------------------------------------");
		v.addElement("This is a dynamically generated page by RajServer");

		try {
			writeAllData(v);
		} catch(Exception e) {
			System.err.println(new StringBuffer("Unable to create the file :").append(file).toString()); 
		}
	}
	
	public synchronized void addToLog(String dataToAdd) throws Exception {
		Vector v = null;
		try{
		   // A read failure is rethrown before anything is written, so the file stays as it was.
		   v = readAllData();
		} catch (Exception e) {
			throw e;
		}
		// Only one line is removed per call, so a longer file keeps its length. With noOfData 3
		// and the two header lines, the first add gives three lines, and each later add pushes out
		// the oldest.
		if(v.size() < noOfData)
			;	
		else 
			v.removeElementAt(v.size()-1);

		v.insertElementAt(dataToAdd,0);

		try {
			writeAllData(v);
		} catch (Exception e) {
			throw e;
		}
	}

	private Vector readAllData() throws Exception{
		boolean moreLines = true;
		String line = "";
		Vector v = new Vector();

		try {
			readFile = new FileInputStream(file);
			fileReader = new BufferedReader (new InputStreamReader(readFile));

			while(moreLines) {
				line = fileReader.readLine();
				if (line == null) moreLines = false; 
				else {
					v.addElement(line);
				}
			}
		} catch (Exception e) {
			throw e;
		}	
			readFile.close();
			fileReader.close();

		return v;
	}

	private void writeAllData(Vector v) throws Exception {
		String line;

		try {
			// Opening without append truncates the file, so the Vector must hold every line that
			// should remain.
			theFile = new FileOutputStream(file);
			fileWriter = new BufferedWriter(new OutputStreamWriter(theFile));
			for(int i=0; i< v.size(); i++) {
				try {
					line = (String)v.elementAt(i);
					fileWriter.write(line,0,line.length());
					fileWriter.newLine();
					fileWriter.flush();
				} 
				catch (Exception e) { 
					throw e;
				}
			}
		} catch(Exception e){
			throw e;
		}
			theFile.close();
			fileWriter.close();
	}

	public static void main(String args[]) throws Exception {
	LogFile lf = new LogFile("raj.log",3);
	lf.addToLog("This is data 0");
	}
}
