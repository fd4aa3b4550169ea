import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * Drives the Annotator as a user does: opens it through Annotator_ inside a running ImageJ and
 * finds its parts.
 */
public class Ui
{
  /**
   * Starts ImageJ once, then opens the window as Plugins > Annotator does, with the annotations
   * folder unset as on a fresh start.
   */
  public static AnnotatorIJ open() throws Exception
  {
    if(IJ.getInstance() == null)
      {
	new ImageJ();
      }
    Field folder = AnnotatorIJ.class.getDeclaredField("annotationsFolder");
    folder.setAccessible(true);
    folder.set(null,".");
    new Annotator_().setup("",null);
    for(Frame frame : Frame.getFrames())
      {
	if((frame instanceof AnnotatorIJ)&&frame.isShowing())
	  {
	    return (AnnotatorIJ)frame;
	  }
      }
    throw new AssertionError("no Annotator window");
  }

  public static void closeAll()
  {
    for(Frame frame : Frame.getFrames())
      {
	if(frame instanceof AnnotatorIJ)
	  {
	    frame.dispose();
	  }
      }
    int[] ids = WindowManager.getIDList();
    for(int i=0;(ids != null)&&(i<ids.length);i++)
      {
	ImagePlus imp = WindowManager.getImage(ids[i]);
	imp.changes = false;
	imp.close();
      }
  }

  /**
   * The first component of that type within c, c included, whose text, when given, is text.
   */
  public static <T extends Component> T find(Component c, Class<T> type, String text)
  {
    String shown = (c instanceof AbstractButton) ? ((AbstractButton)c).getText() :
      (c instanceof JLabel) ? ((JLabel)c).getText() : null;
    if(type.isInstance(c)&&((text == null)||text.equals(shown)))
      {
	return type.cast(c);
      }
    for(int i=0;(c instanceof Container)&&(i<((Container)c).getComponentCount());i++)
      {
	T found = find(((Container)c).getComponent(i),type,text);
	if(found != null)
	  {
	    return found;
	  }
      }
    return null;
  }
}
