package utilities;

import java.io.File;
import java.util.Arrays;

public class Folder
{
  /**
   * The folder's entries sorted by name, so that an index into the list names the same file on
   * every call. A folder that can't be read gives an empty list.
   */
  public static File[] getFilesList(File folder)
  {
    File[] list = folder.listFiles();
    if(list == null)
      {
	System.err.println("Folder-getFilesList: folder "+folder+" not read");
	return new File[0];
      }
    Arrays.sort(list);
    return list;
  }
}
