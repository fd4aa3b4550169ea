import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.MessageDialog;
import ij.gui.MultiLineLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Drives the Annotator as a user does: opens it through Annotator_ inside a running ImageJ, finds
 * its parts, presses its buttons on the event thread, answers the file choosers and messages they
 * open and sends the mouse to an image.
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

  /**
   * Presses the button on the event thread, answers the file chooser it opens with file, when one
   * is given, and closes the ImageJ message shown then; returns that message, or null.
   */
  public static String press(AbstractButton button, File file) throws Exception
  {
    CountDownLatch done = new CountDownLatch(1);
    SwingUtilities.invokeLater(() -> {button.doClick(); done.countDown();});
    JFileChooser chooser = null;
    for(int i=0;(file != null)&&(chooser == null)&&(i<400);i++)
      {
	Thread.sleep(50);
	chooser = shown(JFileChooser.class);
      }
    if(chooser != null)
      {
	JFileChooser answered = chooser;
	SwingUtilities.invokeAndWait(() -> {answered.setSelectedFile(file); answered.approveSelection();});
      }
    for(int i=0;i<400;i++)
      {
	if(done.await(50,TimeUnit.MILLISECONDS))
	  {
	    return null;
	  }
	MessageDialog dialog = shown(MessageDialog.class);
	if(dialog != null)
	  {
	    Field lines = MultiLineLabel.class.getDeclaredField("lines");
	    lines.setAccessible(true);
	    String text = String.join("\n",(String[])lines.get(find(dialog,MultiLineLabel.class,null)));
	    SwingUtilities.invokeAndWait(dialog::dispose);
	    done.await(20,TimeUnit.SECONDS);
	    return text;
	  }
      }
    throw new AssertionError("the press of "+button.getText()+" did not end");
  }

  private static <T extends Component> T shown(Class<T> type)
  {
    for(Window window : Window.getWindows())
      {
	T found = window.isShowing() ? find(window,type,null) : null;
	if(found != null)
	  {
	    return found;
	  }
      }
    return null;
  }

  public static void mouse(ImageCanvas canvas, int id, int x, int y) throws Exception
  {
    int buttons = (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
    MouseEvent event = new MouseEvent(canvas,id,System.currentTimeMillis(),buttons,x,y,1,false,MouseEvent.BUTTON1);
    SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(event));
  }

  /**
   * Presses at (x0,y0), drags to (x1,y1) and releases there, on the current image.
   */
  public static void drag(int x0, int y0, int x1, int y1) throws Exception
  {
    ImageCanvas canvas = WindowManager.getCurrentImage().getCanvas();
    mouse(canvas,MouseEvent.MOUSE_PRESSED,x0,y0);
    mouse(canvas,MouseEvent.MOUSE_DRAGGED,x1,y1);
    mouse(canvas,MouseEvent.MOUSE_RELEASED,x1,y1);
  }
}
