/*
 * Serves file contents through a cache: the synchronized getFile returns the cached page for a
 * location, or on a miss reads it with SimpleFetch and stores it, and a failed read throws without
 * caching.
 */
import java.io.File;
import java.io.IOException;

public class BasicGetServer {
	
	private RajCache rajCache;	

	public BasicGetServer() {
		this(0);
	}

	public BasicGetServer(int cacheSize) {
		rajCache = new RajCache(cacheSize); 
	}

	public synchronized String getFile(File docRoot,String pageLocation) throws IOException {
		String retVal;
		if(!rajCache.hasInCache(pageLocation)){
			try {
				retVal = new SimpleFetch(docRoot, pageLocation).getFile();
			} catch		(IOException ion1) {
				throw ion1;
			}
			rajCache.addToCache(pageLocation,retVal) ; 
			return retVal;

		}
		else {
			return rajCache.getPage(pageLocation);
		}
	}
}
