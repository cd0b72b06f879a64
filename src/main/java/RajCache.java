/*
 * Stores up to noOfData string pages by key in three parallel Vectors (keys, contents, hit
 * counts), which must stay index-aligned. Adding a key that is already present removes it and
 * re-adds it with its hit count plus one. When the cache is full, the last entry is dropped and
 * the new one is inserted where sortAdd places its count.
 */
import java.util.Vector;

public class RajCache{
  private Vector keys;
  private Vector hitCounts;
  private Vector contents;
  private int noOfData;

  public RajCache(int noOfData){
	this.noOfData = noOfData;
	keys = new Vector(noOfData);
	hitCounts = new Vector(noOfData);
	contents = new Vector(noOfData);
  }

  public boolean hasInCache(String theKey){
    for(int i = 0;i < keys.size();i++)
      if(((String)keys.elementAt(i)).equals(theKey))return true;
    return false;
  }

  public String getPage(String theKey){
    // Returns null for an absent key; otherwise finds the key's position by a second linear scan.
    if(!hasInCache(theKey))return null;
    int i;
    for(i = 0;(i < keys.size())&&!((String)keys.elementAt(i)).equals(theKey);i++);
      return (String)contents.elementAt(i);
  }

  private int getIndex(String theKey){
    for(int i = 0;i < keys.size();i++)
      if(((String)keys.elementAt(i)).equals(theKey))return i;
    return -1;
  }

  public void addToCache(String theKey , String theContent){
    int hitCount = 0;

    // Removes the old entry from all three vectors at the same index, so they stay aligned, and
    // keeps its count.
    if(this.hasInCache(theKey)){
      hitCount = getPageHits(theKey);
      int index = getIndex(theKey);
      keys.removeElementAt(index);
      contents.removeElementAt(index);
      hitCounts.removeElementAt(index);
    }
    hitCount++;

    // Below capacity, the entry is appended at the end regardless of its count.
    if(keys.size() < noOfData){
      int size = keys.size();
      if(size < 0)size = 0;
      keys.insertElementAt(theKey , size);
      contents.insertElementAt(theContent , size);
      hitCounts.insertElementAt(new Integer(hitCount) , size);
    }else if(noOfData > 0){
      // The last entry is removed first, so sortAdd's position is computed over the remaining
      // counts. For example, with counts [1,3,5] and a new count of 4, 5 is dropped and 4 goes to
      // index 2.
      removeLastData();
      int sortAdd = this.sortAdd(hitCount);
      keys.insertElementAt(theKey , sortAdd);
      contents.insertElementAt(theContent , sortAdd);
    }
  }

  private void removeLastData(){
    keys.removeElementAt(keys.size() - 1);
    contents.removeElementAt(contents.size() - 1);
    hitCounts.removeElementAt(hitCounts.size() - 1);
  }

  private int getPageHits(String theKey){
    if(!hasInCache(theKey)) return -1;
    int i;
    for(i = 0;(i < keys.size())&&!((String)keys.elementAt(i)).equals(theKey);i++);
      return ((Integer)hitCounts.elementAt(i)).intValue();
  }

  // inserts the hit count before the first entry that is not below it and returns that position
  private int sortAdd(int hitCount){
    int i;
    for(i = 0;(i < hitCounts.size())&&(((Integer)hitCounts.elementAt(i)).intValue() < hitCount);i++);
    hitCounts.insertElementAt(new Integer(hitCount) , i);
    return i;
  }

}
