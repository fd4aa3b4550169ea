/*
 * Keeps an ordered list of named, axis-aligned boxes and lets callers add, move, remove and query
 * them by list index. A query point matches a box when it lies within 10 units of one of the box's
 * edges, and a query rectangle matches the first box that contains it. isPossible rejects a
 * rectangle that contains, or sits inside, any stored box. load and save move the list to and from
 * a tab-separated text file with one header row, and load discards the current list first. Indices
 * are list positions, so removing an entry shifts every later index down by one.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Annotations
{
  /**
   * One box stored as min/max corners; both constructors reorder each axis so min is never above
   * max, whatever order the corners arrive in.
   */
  private class Annotation
    {
      float xmin, xmax, ymin, ymax;
      String name;
      private Annotation(float xmin, float ymin, float xmax, float ymax, String name)
	{
	  if(xmin<xmax)
	    {
	      this.xmin = xmin;
	      this.xmax = xmax;
	    }
	  else
	    {
	      this.xmin = xmax;
	      this.xmax = xmin;
	    }
	  if(ymin<ymax)
	    {
	      this.ymin = ymin;
	      this.ymax = ymax;
	    }
	  else
	    {
	      this.ymin = ymax;
	      this.ymax = ymin;
	    }
	  this.name = name;
	}
      
      /**
       * Same reordering as the named constructor; used for temporary query boxes, which get the
       * name "undefined".
       */
      private Annotation(float xmin, float ymin, float xmax, float ymax)
	{
	  if(xmin<xmax)
	    {
	      this.xmin = xmin;
	      this.xmax = xmax;
	    }
	  else
	    {
	      this.xmin = xmax;
	      this.xmax = xmin;
	    }
	  if(ymin<ymax)
	    {
	      this.ymin = ymin;
	      this.ymax = ymax;
	    }
	  else
	    {
	      this.ymin = ymax;
	      this.ymax = ymin;
	    }

	  this.name = "undefined";
	}

      private String getName()
	{
	  return name;
	}

      private float getXmax()
	{
	  return xmax;
	}

      private float getXmin()
	{
	  return xmin;
	}

      private float getYmax()
	{
	  return ymax;
	}

      private float getYmin()
	{
	  return ymin;
	}

      /**
       * Walks the four edges in turn and returns true at the first one where the point projects
       * inside the edge and lies less than 10 units from its line.
       */
      private boolean isCloseTo(float xp, float yp)
	{
	  // Tests should be near borders
	  // square border dist
	  float distanceterritoire = 10.0f;
	  
	  // top box cell
	  {
	    float x0 = xmin;
	    float y0 = ymin;
	    float x1 = xmax;
	    float y1 = ymin;
	    // t is the point's position along the edge (0 at the start, 1 at the end) and h is its
	    // signed offset across the edge divided by the squared length, so length times |h| is the
	    // perpendicular distance. For box x 0..100, y 0..50 and point (50,5), the top edge gives
	    // distance2 = 10000, t = 0.5, h = -0.05 and dist = 5, so the point matches. On a
	    // zero-length edge distance2 is 0, t comes out infinite or NaN, and that edge never
	    // matches.
	    float distance2 = (x1-x0)*(x1-x0)+(y1-y0)*(y1-y0);
	    float t = ((xp-x0)*(x1-x0)+(yp-y0)*(y1-y0))/distance2;
	    float h = ((xp-x0)*(y1-y0)+(yp-y0)*(x0-x1))/distance2;
	    distance2 = (float)Math.sqrt(distance2);
	    float dist = distance2*Math.abs(h);
	    // The t range keeps points beyond an edge's ends from matching through the edge's extended
	    // line.
	    if((t>=0.0)&&(t<=1.0)&&(dist<distanceterritoire))
	      {
		return true;
	      }
	  }
	  // right box cell
	  {
	    float x0 = xmax;
	    float y0 = ymin;
	    float x1 = xmax;
	    float y1 = ymax;
	    float distance2 = (x1-x0)*(x1-x0)+(y1-y0)*(y1-y0);
	    float t = ((xp-x0)*(x1-x0)+(yp-y0)*(y1-y0))/distance2;
	    float h = ((xp-x0)*(y1-y0)+(yp-y0)*(x0-x1))/distance2;
	    distance2 = (float)Math.sqrt(distance2);
	    float dist = distance2*Math.abs(h);
	    if((t>=0.0)&&(t<=1.0)&&(dist<distanceterritoire))
	      {
		return true;
	      }
	  }
	  // down box cell
	  {
	    float x0 = xmax;
	    float y0 = ymax;
	    float x1 = xmin;
	    float y1 = ymax;
	    float distance2 = (x1-x0)*(x1-x0)+(y1-y0)*(y1-y0);
	    float t = ((xp-x0)*(x1-x0)+(yp-y0)*(y1-y0))/distance2;
	    float h = ((xp-x0)*(y1-y0)+(yp-y0)*(x0-x1))/distance2;
	    distance2 = (float)Math.sqrt(distance2);
	    float dist = distance2*Math.abs(h);
	    if((t>=0.0)&&(t<=1.0)&&(dist<distanceterritoire))
	      {
		return true;
	      }
	  }
	  // left box cell
	  {
	    float x0 = xmin;
	    float y0 = ymax;
	    float x1 = xmin;
	    float y1 = ymin;
	    float distance2 = (x1-x0)*(x1-x0)+(y1-y0)*(y1-y0);
	    float t = ((xp-x0)*(x1-x0)+(yp-y0)*(y1-y0))/distance2;
	    float h = ((xp-x0)*(y1-y0)+(yp-y0)*(x0-x1))/distance2;
	    distance2 = (float)Math.sqrt(distance2);
	    float dist = distance2*Math.abs(h);
	    if((t>=0.0)&&(t<=1.0)&&(dist<distanceterritoire))
	      {
		return true;
	      }
	  }
	  return false;
	}

      /**
       * True when each of the four coordinates differs from the other box's by at most 10 units.
       */
      private boolean isEqualTo(Annotation t)
	{
	  float distanceterritoire = 10.0f;
	  if((Math.abs(this.xmin-t.getXmin())>distanceterritoire)||
	     (Math.abs(this.xmax-t.getXmax())>distanceterritoire)||
	     (Math.abs(this.ymin-t.getYmin())>distanceterritoire)||
	     (Math.abs(this.ymax-t.getYmax())>distanceterritoire))
	    {
	      return false;
	    }
	  else
	    {
	      return true;
	    }
	}

      /**
       * Inclusive test that both corners of t fall within this box on both axes, so a box includes
       * an identical box.
       */
      private boolean includes(Annotation t)
	{
	  float xmin = t.getXmin();
	  float xmax = t.getXmax();
	  float ymin = t.getYmin();
	  float ymax = t.getYmax();
	  if((xmin<this.xmin)||(xmin>this.xmax))
	    {
	      return false;
	    }
	  if((xmax<this.xmin)||(xmax>this.xmax))
	    {
	      return false;
	    }
	  if((ymin<this.ymin)||(ymin>this.ymax))
	    {
	      return false;
	    }
	  if((ymax<this.ymin)||(ymax>this.ymax))
	    {
	      return false;
	    }
	  return true;
	}

      /**
       * Mirror of includes: true when this box lies inside t, with shared borders allowed.
       */
      private boolean isIncludedIn(Annotation t)
	{
	  float xmin = t.getXmin();
	  float xmax = t.getXmax();
	  float ymin = t.getYmin();
	  float ymax = t.getYmax();
	  if((this.xmin<xmin)||(this.xmin>xmax))
	    {
	      return false;
	    }
	  if((this.xmax<xmin)||(this.xmax>xmax))
	    {
	      return false;
	    }
	  if((this.ymin<ymin)||(this.ymin>ymax))
	    {
	      return false;
	    }
	  if((this.ymax<ymin)||(this.ymax>ymax))
	    {
	      return false;
	    }
	  return true;
	}

      /**
       * The setters do not reorder min and max, unlike the constructors.
       */
      private void setXmax(float x)
	{
	  xmax = x;
	}

      private void setXmin(float x)
	{
	  xmin = x;
	}

      private void setYmax(float y)
	{
	  ymax = y;
	}

      private void setYmin(float y)
	{
	  ymin = y;
	}
    }
  
  /**
   * Insertion order decides which box the lookups find first, and the indices they return point
   * into this list.
   */
  private List<Annotation> targetsList = new ArrayList<Annotation>();

  public static Integer Rubber = -1;

  /**
   * Returns the index of the first box, in list order, with an edge within 10 units of the point,
   * or -1 if none is near.
   */
  public int getAnnotation(float xpoint, float ypoint)
  {
    // returns which box is at position x,y in coordinates origin
    for(int i=0;i<targetsList.size();i++)
      {
	Annotation ta = targetsList.get(i);
	if(ta.isCloseTo(xpoint,ypoint))
	  {
	    return i;
	  }
      }
    return -1;
  }

  /**
   * The corners may come in any order because the query box is normalised; returns the first
   * containing box or -1.
   */
  public int getAnnotation(float x1, float y1, float x2, float y2)
  {
    // returns which box includes x1,y1/x2,y2 in coordinates origin
    Annotation testta = new Annotation(x1,y1,x2,y2);
    for(int i=0;i<targetsList.size();i++)
      {
	Annotation ta = targetsList.get(i);
	if(ta.includes(testta))
	  {
	    return i;
	  }
      }
    return -1;
  }

  public void clean()
  {
    targetsList.clear();
  }

  /**
   * An index outside the list makes ArrayList.get throw IndexOutOfBoundsException; the other
   * per-index getters behave the same way.
   */
  public float getHeight(int index)
  {
    return targetsList.get(index).getYmax()-targetsList.get(index).getYmin();
  }

  public float[] getHeights()
  {
    float[] heights = new float[targetsList.size()];
    for(int index=0;index<targetsList.size();index++)
      {
	heights[index] = targetsList.get(index).getYmax()-targetsList.get(index).getYmin();
      }
    return heights;
  }

  /**
   * These read the most recently added box; on an empty list the index is -1 and get throws.
   */
  public float getLastXmin()
  {
    return targetsList.get(targetsList.size()-1).getXmin();
  }

  public float getLastXmax()
  {
    return targetsList.get(targetsList.size()-1).getXmax();
  }

  public float getLastYmin()
  {
    return targetsList.get(targetsList.size()-1).getYmin();
  }

  public float getLastYmax()
  {
    return targetsList.get(targetsList.size()-1).getYmax();
  }

  public String[] getNames()
  {
    String[] names = new String[targetsList.size()];
    for(int i=0;i<targetsList.size();i++)
      {
	names[i] = targetsList.get(i).getName();
      }
    return names;
  }

  public String getObject(int index)
  {
    return targetsList.get(index).getName();
  }

  public int getSize()
  {
    return targetsList.size();
  }

  public float getXmax(int index)
  {
    return targetsList.get(index).getXmax();
  }

  public float[] getXmaxs()
  {
    float[] xmaxs = new float[targetsList.size()];
    for(int i=0;i<targetsList.size();i++)
      {
	xmaxs[i] = targetsList.get(i).getXmax();
      }
    return xmaxs;
  }

  public float getXmin(int index)
  {
    return targetsList.get(index).getXmin();
  }

  public float[] getXmins()
  {
    float[] xmins = new float[targetsList.size()];
    for(int i=0;i<targetsList.size();i++)
      {
	xmins[i] = targetsList.get(i).getXmin();
      }
    return xmins;
  }

  public float getYmax(int index)
  {
    return targetsList.get(index).getYmax();
  }

  public float[] getYmaxs()
  {
    float[] ymaxs = new float[targetsList.size()];
    for(int i=0;i<targetsList.size();i++)
      {
	ymaxs[i] = targetsList.get(i).getYmax();
      }
    return ymaxs;
  }

  public float getYmin(int index)
  {
    return targetsList.get(index).getYmin();
  }

  public float[] getYmins()
  {
    float[] ymins = new float[targetsList.size()];
    for(int i=0;i<targetsList.size();i++)
      {
	ymins[i] = targetsList.get(i).getYmin();
      }
    return ymins;
  }

  public float getWidth(int index)
  {
    return targetsList.get(index).getXmax()-targetsList.get(index).getXmin();
  }

  public float[] getWidths()
  {
    float[] widths = new float[targetsList.size()];
    for(int index=0;index<targetsList.size();index++)
      {
	widths[index] = targetsList.get(index).getXmax()-targetsList.get(index).getXmin();
      }
    return widths;
  }

  /**
   * Only full containment in either direction blocks a rectangle; partly overlapping boxes, such
   * as 0..100 against 50..150 on one axis, still return true.
   */
  public boolean isPossible(float x1, float y1, float x2, float y2)
  {
    // if includes or included => return false / else => true
    Annotation testta = new Annotation(x1,y1,x2,y2);
    for(int i=0;i<targetsList.size();i++)
      {
	Annotation ta = targetsList.get(i);
	if(ta.includes(testta))
	  {
	    return false;
	  }
	if(testta.includes(ta))
	  {
	    return false;
	  }
      }
    return true;
  }

  /**
   * Out-of-range indices are ignored silently.
   */
  public void remove(int index)
  {
    if((index>=0)&&(index<targetsList.size()))
      {
	targetsList.remove(index);
      }
  }

  /**
   * Corners may be given in either order; the constructor sorts them.
   */
  public void add(float xmin, float ymin, float xmax, float ymax, String name)
  {
    Annotation ta = new Annotation(xmin,ymin,xmax,ymax,name);
    targetsList.add(ta);
  }

  /**
   * Takes an origin plus a size rather than two corners; a negative width or height leaves max
   * below min, because the setters do not reorder.
   */
  public void update(int index, float xmin, float ymin, float width, float height)
  {
    targetsList.get(index).setXmin(xmin);
    targetsList.get(index).setYmin(ymin);
    targetsList.get(index).setXmax(xmin+width);
    targetsList.get(index).setYmax(ymin+height);
  }

  public void load(String fname)
  {
    // The list is cleared before the file is opened, so a file that cannot be read leaves no boxes
    // behind.
    targetsList.clear();
    try (BufferedReader in = new BufferedReader(new FileReader(fname)))
      {
	float minx = 0.0f, maxx = 0.0f, miny = 0.0f, maxy = 0.0f;
	String str;
	while ((str = in.readLine()) != null)
	  {
	    // Tabs become spaces so the tab-separated rows that save writes can be split on single
	    // spaces.
	    str = str.replace('\t',' ');
	    str = str.trim();
	    int row = str.indexOf(' ');
	    
	    // Lines with no space after trimming, including blank lines, are skipped.
	    if(row > 0)
	      {
		// nous allons verifier que la ligne est bien la donnee que 
		// l'on recherche
		String key = str.substring(0,row);
		String val = str.substring(row);
		val = val.trim();
		// The header row starts with "ID"; on other rows the first column, the row number, is read
		// as key and then dropped.
		if(key.compareTo("ID") != 0)
		  {
		    // Reads BX, BY, Width and Height; everything left over becomes the name, spaces
		    // included. "3 10 20 30 40 cell" gives x 10..40, y 20..60, name "cell". Each of the
		    // first three numbers needs a space after it; the name may be empty.
		    int l = val.length();
		    int lblock = val.indexOf(' ');
		    String block = val.substring(0,lblock).trim();
		    minx = Float.parseFloat(block);
		    val = val.substring(lblock+1,l).trim();
		    
		    l = val.length();
		    lblock = val.indexOf(' ');
		    block = val.substring(0,lblock).trim();
		    miny = Float.parseFloat(block);
		    val = val.substring(lblock+1,l).trim();
		    
		    l = val.length();
		    lblock = val.indexOf(' ');
		    block = val.substring(0,lblock).trim();
		    float width = Float.parseFloat(block);
		    val = val.substring(lblock+1,l).trim();
		    
		    l = val.length();
		    lblock = val.indexOf(' ');
		    // When no name follows, the height runs to the end of the line and the name ends up
		    // empty.
		    if(lblock < 0)
		      {
			lblock = l;
		      }
		    block = val.substring(0,lblock).trim();
		    float height = Float.parseFloat(block);
		    val = val.substring(lblock,l).trim();
		    
		    maxx = minx+width;
		    maxy = miny+height;
		    targetsList.add(new Annotation(minx,miny,maxx,maxy,val));
		  }
	      }
	  }
      }
    catch(IOException e)
      {
	// Only IOException is caught; a non-numeric or missing field throws a runtime exception out of
	// load, with earlier rows already added.
	System.err.println("Annotations-load: file "+fname+" not loaded");
      }
  }

  /**
   * The file is overwritten with a header row and then one tab-separated row per box.
   */
  public void save(String fname)
  {
    try (BufferedWriter out = new BufferedWriter(new FileWriter(fname)))
      {
	String text = "ID\tBX\tBY\tWidth\tHeight\tName";
	out.write(text);
	out.newLine();

	int size = targetsList.size();
	int xsize = 0, ysize = 0;
	// Row numbers restart at 1 and count only the rows written, so they need not match list
	// indices.
	int cpt = 1;
	for(int i=0;i<size;i++)
	  {
	    // Sizes are truncated to int, and a box narrower or shorter than 1 unit is not written.
	    // For x 10.7..15.2 the width is (int)4.5 = 4 and the saved BX is 10, so fractions are lost
	    // on reload.
	    xsize = (int)(targetsList.get(i).getXmax()-targetsList.get(i).getXmin());
	    ysize = (int)(targetsList.get(i).getYmax()-targetsList.get(i).getYmin());
	    if((xsize > 0)&&(ysize > 0))
	      {
		text = ""+(cpt)+"\t"+(int)(targetsList.get(i).getXmin())+"\t"+(int)(targetsList.get(i).getYmin())+
		  "\t"+xsize+"\t"+ysize+"\t"+targetsList.get(i).getName();
		out.write(text);
		out.newLine();
		cpt++;
	      }
	  }
      }
    catch(IOException e)
      {
	// An error during writing is only reported on standard error, and the file may then hold only
	// part of the rows.
	System.err.println("Annotations-save: file "+fname+" not saved");
      }
  }
}
