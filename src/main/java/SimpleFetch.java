/*
 * Reads a whole file into a string, decoding bytes as ISO-8859-1 so each byte becomes one char.
 * The one-argument and two-argument constructors resolve the name against "." or the given path.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SimpleFetch {
    
    private String contents; 

    public SimpleFetch(String filename) throws IOException {
	this(".", filename);
    }

    public SimpleFetch(String path, String filename)
	throws IOException {
	this(new File(path), filename);
    }

    public SimpleFetch(File dir, String filename)
	throws IOException {
	try{
	   File theFile = new File(dir, filename);
	   FileInputStream f1 = new FileInputStream(theFile);
	   // The buffer is sized from the file length when the file is opened.
	   byte[] b = new byte[(int)theFile.length()];    
	   f1.read(b);
	   f1.close();
	   this.contents = new String(b, "ISO-8859-1");
	}catch(IOException e){
	   throw e;
	}
    }

 public String getFile(){
	return this.contents;
 }

    public static void main(String[] args) {
	SimpleFetch fetch=null;
	try{
  		 fetch=new SimpleFetch("SimpleFetch.java");
	}catch(IOException e){
	   	System.out.println("Some error occured");
	   	System.exit(0);
        }
	System.out.println(fetch.getFile());
    }
}
