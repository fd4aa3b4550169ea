/*
 * Drives the whole Annotator through the Ui helper, as a user would. Each test starts from a fresh
 * window on the two-object model, with cell red and big leaf blue, and then checks three things:
 * what the window's labels and buttons show, which pixels of the current image the boxes colour,
 * and which lines land in the annotation files. An image's boxes go to the file named after its
 * root name, so b.png's boxes go to b.txt. Boxes are written when the image is left through Next,
 * Previous or Select, so most tests press Next before they read a file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.Toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the Annotator window, run inside ImageJ as Plugins > Annotator starts it, on a model
 * of two objects and an images folder holding a.png and b.png, both white.
 */
public class AnnotatorTest
{
  /**
   * These are 24-bit RGB values, compared through pixel(), which drops the alpha byte; RED and
   * BLUE are the model's two object colours.
   */
  private static final int RED = 0xff0000, BLUE = 0x0000ff, WHITE = 0xffffff;
  /**
   * First line of every annotation file, whether a test writes it or the window saves it.
   */
  private static final String HEADER = "ID\tBX\tBY\tWidth\tHeight\tName";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Recreated before each test; model, annotations and images are the file and folders setUp makes
   * in the temporary folder.
   */
  private AnnotatorIJ win;
  private File model, annotations, images;

  @Before
  public void setUp() throws Exception
  {
    // The space inside "big leaf" stays part of the name.
    model = write(tmp.getRoot(),"plants.txt","255 0 0 cell\n0 0 255 big leaf\n");
    annotations = tmp.newFolder("annotations");
    images = tmp.newFolder("images");
    for(String name : new String[]{"a.png","b.png"})
      {
	// Both images are white, so any coloured pixel comes from a drawn box.
	IJ.saveAs(IJ.createImage(name,"RGB white",100,80,1),"png",new File(images,name).getPath());
      }
    win = Ui.open();
  }

  @After
  public void tearDown()
  {
    // Disposes every Annotator window and closes all images without a save prompt, so no state
    // carries into the next test.
    Ui.closeAll();
  }

  private static File write(File folder, String name, String text) throws Exception
  {
    File file = new File(folder,name);
    Files.write(file.toPath(),text.getBytes());
    return file;
  }

  private String press(String button, File file) throws Exception
  {
    // Presses the first button whose text equals button and answers its file chooser with file;
    // returns the message the press showed, or null.
    return Ui.press(Ui.find(win,JButton.class,button),file);
  }

  /**
   * Model, annotations folder, images folder, as a user begins; returns the image that opens.
   */
  private ImagePlus start() throws Exception
  {
    press("Model",model);
    press("Annotations",annotations);
    // Null means no message appeared: both folders were accepted and an image opened.
    assertNull(press("Images",images));
    return WindowManager.getCurrentImage();
  }

  private static int pixel(ImagePlus imp, int x, int y)
  {
    // getPixel returns packed RGB; the mask keeps the low 24 bits so the result compares with RED,
    // BLUE and WHITE.
    return imp.getProcessor().getPixel(x,y) & 0xffffff;
  }

  private List<String> saved(String name) throws Exception
  {
    return Files.readAllLines(new File(annotations,name).toPath());
  }

  private static String panelTitle(Component c)
  {
    // The titled border belongs to the panel that holds c, not to c itself.
    return ((TitledBorder)((JComponent)c.getParent()).getBorder()).getTitle();
  }

  private JButton colorButton()
  {
    // the last cell of the Annotations panel, beside "resize"
    return (JButton)Ui.find(win,JRadioButton.class,"resize").getParent().getComponent(5);
  }

  @Test
  public void startOpensTheWindowWithItsPanels()
  {
    // ImageJ's own main window must be showing alongside the Annotator.
    assertTrue(IJ.getInstance().isShowing());
    assertTrue(win.isShowing());
    assertEquals("AD-Annotator 1.2 (for image annotation)",win.getTitle());
    assertEquals("Input / Output",panelTitle(Ui.find(win,JButton.class,"Model")));
    assertEquals("Annotations",panelTitle(Ui.find(win,JRadioButton.class,"add")));
    // Select's direct parent has no border; the Images panel is one level higher.
    assertEquals("Images",panelTitle(Ui.find(win,JButton.class,"Select").getParent()));
    assertNotNull(Ui.find(win,JButton.class,"About Annotater"));
    assertNotNull(Ui.find(win,JButton.class,"Quit"));
  }

  @Test
  public void modelFillsTheComboTheColourAndTheName() throws Exception
  {
    press("Model",model);
    // The label shows the absolute path after five spaces and turns blue once a model is loaded.
    assertEquals("     "+model.getAbsolutePath(),win.modelLabel.getText());
    assertEquals(Color.blue,win.modelLabel.getForeground());
    assertEquals(2,win.jcomboObjects.getItemCount());
    assertEquals("cell",win.jcomboObjects.getItemAt(0));
    assertEquals("big leaf",win.jcomboObjects.getItemAt(1));
    // After loading, the colour button shows the first object's colour.
    assertEquals(Color.red,colorButton().getBackground());
    // "plants" is the root name of plants.txt.
    assertNotNull(Ui.find(win,JLabel.class,"plants'model"));
  }

  @Test
  public void anotherObjectNamesAndColoursNewBoxes() throws Exception
  {
    ImagePlus imp = start();
    // The selection is changed on the event thread, where the window handles it.
    SwingUtilities.invokeAndWait(() -> win.jcomboObjects.setSelectedIndex(1));
    assertEquals(Color.blue,colorButton().getBackground());
    Ui.drag(10,10,40,30);
    assertEquals(BLUE,pixel(imp,10,10));
    Ui.press(win.getNextImageButton,null);
    // b.png is the image that opened, so its box goes to b.txt; dragging from 10,10 to 40,30 gives
    // width 30 and height 20.
    assertEquals("1\t10\t10\t30\t20\tbig leaf",saved("b.txt").get(1));
  }

  @Test
  public void annotationsFolderIsShownAndMustDifferFromTheImages() throws Exception
  {
    start();
    assertEquals("     "+annotations.getPath(),win.annotationsLabel.getText());
    assertEquals(Color.blue,win.annotationsLabel.getForeground());
    // Using the images folder as the annotations folder is refused with this message.
    assertEquals("the input and output folders must be different !",press("Annotations",images));
  }

  @Test
  public void imagesFolderOpensTheLastImageWithItsBoxes() throws Exception
  {
    // With file null, no chooser is answered; the message is read and closed instead.
    assertEquals("Sorry. You must first specify where the annotation files are located!",press("Images",null));
    write(annotations,"b.txt",HEADER+"\n1\t10\t20\t30\t40\tcell\n");
    // before a model, boxes take ImageJ's selection colour
    press("Annotations",annotations);
    // Opens b.png, the last of a and b, and draws the box from b.txt, which spans (10,20) to
    // (40,60).
    press("Images",images);
    assertEquals(0xffff00,pixel(WindowManager.getCurrentImage(),10,20));
    // start() loads the model and chooses both folders again, so the same box is now drawn at both
    // corners in cell's red.
    ImagePlus imp = start();
    assertEquals("     "+images.getPath(),win.imagesLabel.getText());
    assertEquals("b.png",imp.getTitle());
    assertEquals(RED,pixel(imp,10,20));
    assertEquals(RED,pixel(imp,40,60));
    // The label shows b.png's root name, blue because b.txt exists.
    assertEquals("b",win.imageLabel.getText());
    assertEquals(Color.blue,win.imageLabel.getForeground());
  }

  @Test
  public void nextAndPreviousSaveWrapAndMarkSavedImagesBlue() throws Exception
  {
    String unset = "At least one of the images and annotations folders is not specified. Please specify it!";
    // Next before either folder is set shows this message and opens nothing.
    assertEquals(unset,Ui.press(win.getNextImageButton,null));
    start();
    // The label is red because b.png has no annotation file yet.
    assertEquals(Color.red,win.imageLabel.getForeground());
    Ui.drag(10,10,40,30);
    Ui.press(win.getNextImageButton,null);
    assertEquals(Arrays.asList(HEADER,"1\t10\t10\t30\t20\tcell"),saved("b.txt"));
    // Next from b, the last image, wraps round to a.
    assertEquals("a.png",WindowManager.getCurrentImage().getTitle());
    Ui.press(win.getPreviousImageButton,null);
    // a had no boxes, so leaving it by Previous wrote no a.txt.
    assertFalse(new File(annotations,"a.txt").exists());
    // Previous from a, the first image, wraps round to b.
    assertEquals("b.png",WindowManager.getCurrentImage().getTitle());
    assertEquals(Color.blue,win.imageLabel.getForeground());
    // b's saved box is read back and drawn again.
    assertEquals(RED,pixel(WindowManager.getCurrentImage(),10,10));
    // the first image's boxes are saved by Previous too
    Ui.press(win.getNextImageButton,null);
    Ui.drag(20,20,40,30);
    Ui.press(win.getPreviousImageButton,null);
    // The box from (20,20) to (40,30) has width 20 and height 10.
    assertEquals(Arrays.asList(HEADER,"1\t20\t20\t20\t10\tcell"),saved("a.txt"));
    // an image added to the folder since it was chosen opens, red
    IJ.saveAs(IJ.createImage("c","RGB white",100,80,1),"png",new File(images,"c.png").getPath());
    // c sorts after b, so Next from b reaches it even though c was added after the folder was
    // chosen.
    Ui.press(win.getNextImageButton,null);
    assertEquals("c.png",WindowManager.getCurrentImage().getTitle());
    assertEquals(Color.red,win.imageLabel.getForeground());
    // a new images folder with fewer images than the index of c opens its first
    File few = tmp.newFolder("few");
    Files.copy(new File(images,"a.png").toPath(),new File(few,"z.png").toPath());
    press("Images",few);
    // few holds z.png alone.
    assertEquals("z.png",WindowManager.getCurrentImage().getTitle());
  }

  @Test
  public void selectSavesAndOpensTheChosenImage() throws Exception
  {
    // a.png's box belongs to big leaf, so it will be drawn blue.
    write(annotations,"a.txt",HEADER+"\n1\t5\t5\t20\t20\tbig leaf\n");
    start();
    Ui.drag(10,10,40,30);
    // Select first saves the box drawn on b and then opens the chosen file.
    Ui.press(win.selectImageButton,new File(images,"a.png"));
    assertEquals(Arrays.asList(HEADER,"1\t10\t10\t30\t20\tcell"),saved("b.txt"));
    ImagePlus imp = WindowManager.getCurrentImage();
    assertEquals("a.png",imp.getTitle());
    assertEquals(BLUE,pixel(imp,5,5));
    // a file that is no image of the folder leaves the image shown
    Ui.press(win.selectImageButton,write(images,"notes.txt","hi"));
    assertEquals("a.png",WindowManager.getCurrentImage().getTitle());
  }

  @Test
  public void addDrawsTheRectangleUnderThePointerAndStoresTheBox() throws Exception
  {
    ImagePlus imp = start();
    ImageCanvas canvas = imp.getCanvas();
    // The pointer is pressed and dragged without a release, so the rectangle on screen follows it.
    Ui.mouse(canvas,MouseEvent.MOUSE_PRESSED,10,10);
    Ui.mouse(canvas,MouseEvent.MOUSE_DRAGGED,40,30);
    assertEquals(RED,pixel(imp,40,30));
    Ui.mouse(canvas,MouseEvent.MOUSE_DRAGGED,60,50);
    // The corner drawn at (40,30) is erased when the pointer moves on, so only the latest
    // rectangle stays.
    assertEquals(WHITE,pixel(imp,40,30));
    assertEquals(RED,pixel(imp,60,50));
    Ui.mouse(canvas,MouseEvent.MOUSE_RELEASED,60,50);
    Ui.press(win.getNextImageButton,null);
    // From 10,10 to 60,50 gives width 50 and height 40.
    assertEquals(Arrays.asList(HEADER,"1\t10\t10\t50\t40\tcell"),saved("b.txt"));
  }

  @Test
  public void removeDeletesTheBoxNearTheClick() throws Exception
  {
    // Box 1 spans x 10 to 30 and y 10 to 30; box 2 spans x 50 to 80 and y 10 to 40.
    write(annotations,"b.txt",HEADER+"\n1\t10\t10\t20\t20\tcell\n2\t50\t10\t30\t30\tbig leaf\n");
    ImagePlus imp = start();
    Ui.press(AnnotatorIJ.removeRadioButton,null);
    // A click at (15,25) is 5 from box 1's left edge and between its ends, so box 1 is removed.
    Ui.drag(15,25,15,25);
    assertEquals(WHITE,pixel(imp,10,10));
    Ui.press(win.getNextImageButton,null);
    // The remaining box is numbered 1 again.
    assertEquals(Arrays.asList(HEADER,"1\t50\t10\t30\t30\tbig leaf"),saved("b.txt"));
    // removing the last box empties the file
    Ui.press(win.getPreviousImageButton,null);
    // Previous from a has returned to b; (55,25) is 5 from the left edge of its one remaining box.
    Ui.drag(55,25,55,25);
    Ui.press(win.getNextImageButton,null);
    assertEquals(Arrays.asList(HEADER),saved("b.txt"));
  }

  @Test
  public void resizeShowsHandlesAndMovesTheDraggedEdges() throws Exception
  {
    // The box spans (20,20) to (60,50).
    write(annotations,"b.txt",HEADER+"\n1\t20\t20\t40\t30\tcell\n");
    ImagePlus imp = start();
    Ui.press(AnnotatorIJ.resizeRadioButton,null);
    ImageCanvas canvas = imp.getCanvas();
    Ui.mouse(canvas,MouseEvent.MOUSE_PRESSED,20,20);
    // Pressing on a corner in resize mode draws handles; the pixel at (16,16), 4 outside the
    // corner, turns red.
    assertEquals(RED,pixel(imp,16,16));
    Ui.mouse(canvas,MouseEvent.MOUSE_DRAGGED,10,12);
    Ui.mouse(canvas,MouseEvent.MOUSE_RELEASED,10,12);
    Ui.press(win.getNextImageButton,null);
    // Only the pressed corner moves, to (10,12); the far corner stays at (60,50), giving width 50
    // and height 38.
    assertEquals(Arrays.asList(HEADER,"1\t10\t12\t50\t38\tcell"),saved("b.txt"));
  }

  @Test
  public void toolButtonsSetTheImageJToolAndLeaveTheBoxes() throws Exception
  {
    ImagePlus imp = start();
    Ui.press(win.moveButton,null);
    assertEquals(Toolbar.HAND,Toolbar.getToolId());
    // A drag with the hand tool adds no box.
    Ui.drag(10,10,40,30);
    Ui.press(win.zoomButton,null);
    assertEquals(Toolbar.MAGNIFIER,Toolbar.getToolId());
    Ui.drag(10,10,40,30);
    // A drag with the magnifier zooms the canvas in.
    assertTrue(imp.getCanvas().getMagnification() > 1);
    Ui.press(win.selectButton,null);
    assertEquals(Toolbar.POINT,Toolbar.getToolId());
    Ui.press(win.getNextImageButton,null);
    // No b.txt exists, since neither drag made a box.
    assertFalse(new File(annotations,"b.txt").exists());
  }

  @Test
  public void quitClosesTheWindowAndLeavesImageJ() throws Exception
  {
    Ui.press(win.quitButton,null);
    // The Annotator window is disposed, but ImageJ's main window stays.
    assertFalse(win.isDisplayable());
    assertTrue(IJ.getInstance().isShowing());
  }

  @Test
  public void annotatesAnImageAlreadyOpen() throws Exception
  {
    // Closes the setUp window and images, so the image shown next becomes the current one.
    Ui.closeAll();
    ImagePlus imp = IJ.createImage("open","RGB white",100,80,1);
    imp.show();
    // The window is built on the open image directly rather than through the plugin. Only a model
    // is given, no folders, and boxes still draw.
    win = new AnnotatorIJ(imp);
    press("Model",model);
    Ui.drag(10,10,40,30);
    assertEquals(RED,pixel(imp,10,10));
  }

  @Test
  public void runShowsAnImageWithTheBoxesOfAFile() throws Exception
  {
    start();
    File boxes = write(tmp.getRoot(),"boxes.txt",HEADER+"\n1\t5\t5\t20\t20\tbig leaf\n");
    // run is called on the event thread with a bare image name and a box file kept outside the
    // annotations folder; a.png opens with that file's box.
    SwingUtilities.invokeAndWait(() -> win.run("a.png",boxes.getPath()));
    ImagePlus imp = WindowManager.getCurrentImage();
    assertEquals("a.png",imp.getTitle());
    assertEquals(BLUE,pixel(imp,5,5));
  }
}
