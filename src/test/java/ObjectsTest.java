/*
 * Loads a small model from a temporary file and checks three things: names and colours keep file
 * order, the model takes its file's root name, and a failed load leaves it empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void loadKeepsFileOrderAndNamesTheModel() throws Exception
  {
    File file = tmp.newFile("plants.txt");
    // The blank line is skipped, and a tab separates fields as well as spaces do.
    Files.write(file.toPath(),"255 0 0 cell\n\n0 128 255\tbig leaf\n".getBytes());
    Objects objects = new Objects();
    objects.load(file.getPath());
    assertArrayEquals(new String[]{"cell","big leaf"},objects.getNames());
    assertArrayEquals(new Color[]{Color.RED,new Color(0,128,255)},objects.getColors());
    assertEquals("plants",objects.getName());
    assertEquals(1,objects.getIndex("big leaf"));
    assertEquals(-1,objects.getIndex("stem"));
    // missing.txt does not exist, so the model loaded before is cleared.
    objects.load(new File(tmp.getRoot(),"missing.txt").getPath());
    assertFalse(objects.isNotEmpty());
  }
}
