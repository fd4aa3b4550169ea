import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the Annotator window, run inside ImageJ as Plugins > Annotator starts it.
 */
public class AnnotatorTest
{
  private AnnotatorIJ win;

  @Before
  public void setUp() throws Exception
  {
    win = Ui.open();
  }

  @After
  public void tearDown()
  {
    Ui.closeAll();
  }

  private static String panelTitle(Component c)
  {
    return ((TitledBorder)((JComponent)c.getParent()).getBorder()).getTitle();
  }

  @Test
  public void startOpensTheWindowWithItsPanels()
  {
    assertTrue(IJ.getInstance().isShowing());
    assertTrue(win.isShowing());
    assertEquals("AD-Annotator 1.2 (for image annotation)",win.getTitle());
    assertEquals("Input / Output",panelTitle(Ui.find(win,JButton.class,"Model")));
    assertEquals("Annotations",panelTitle(Ui.find(win,JRadioButton.class,"add")));
    assertEquals("Images",panelTitle(Ui.find(win,JButton.class,"Select").getParent()));
    assertNotNull(Ui.find(win,JButton.class,"About Annotater"));
    assertNotNull(Ui.find(win,JButton.class,"Quit"));
  }
}
