import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The model: the objects a box can be labelled with, each with its colour, in file order.
 */
public class Objects
{
  private List<String> namesList = new ArrayList<String>();
  private List<Color> colorsList = new ArrayList<Color>();
  private String name = "";

  /**
   * One object a line: red, green and blue (0 to 255), then its name, which is the rest of the
   * line. "0 128 0 green leaf" gives the name "green leaf". Blank lines are skipped. The list is
   * cleared first, so an unreadable file leaves the model empty.
   */
  public void load(String fname)
  {
    namesList.clear();
    colorsList.clear();
    name = "";
    try (BufferedReader in = new BufferedReader(new FileReader(fname)))
      {
	String str;
	while ((str = in.readLine()) != null)
	  {
	    str = str.trim();
	    if(str.length() > 0)
	      {
		String[] blocks = str.split("[ \t]+",4);
		colorsList.add(new Color(Integer.parseInt(blocks[0]),Integer.parseInt(blocks[1]),
					 Integer.parseInt(blocks[2])));
		namesList.add(blocks[3]);
	      }
	  }
	name = utilities.Path.getRootName(fname);
      }
    catch(IOException e)
      {
	System.err.println("Objects-load: file "+fname+" not loaded");
      }
  }

  public boolean isNotEmpty()
  {
    return namesList.size() > 0;
  }

  public String[] getNames()
  {
    return namesList.toArray(new String[namesList.size()]);
  }

  public Color[] getColors()
  {
    return colorsList.toArray(new Color[colorsList.size()]);
  }

  public String getName()
  {
    return name;
  }

  /**
   * The object's position in the model, -1 for a name the model lacks.
   */
  public int getIndex(String name)
  {
    return namesList.indexOf(name);
  }
}
