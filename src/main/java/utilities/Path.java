package utilities;

import java.io.File;

public class Path
{
  /**
   * The file's name without its folder and its last extension: "/a/b/img.01.png" gives "img.01",
   * ".txt" gives "".
   */
  public static String getRootName(String filename)
  {
    String name = new File(filename).getName();
    int dot = name.lastIndexOf('.');
    if(dot < 0)
      {
	return name;
      }
    return name.substring(0,dot);
  }

  /**
   * What follows the last dot of the file's name, "" when there is none.
   */
  public static String getExtension(String filename)
  {
    String name = new File(filename).getName();
    int dot = name.lastIndexOf('.');
    if(dot < 0)
      {
	return "";
      }
    return name.substring(dot+1);
  }

  public static String getAbsoluteFilename(String folder, String filename)
  {
    return new File(folder,filename).getAbsolutePath();
  }
}
