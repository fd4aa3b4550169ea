/*
 * Checks the box list on its own, with no window: how boxes are stored from two corners, how a
 * point near an edge or a rectangle inside a box finds it, which new boxes are refused, and how
 * tab-separated annotation files are read and written. Each test builds a fresh Annotations, and
 * the file tests work in a temporary folder that the rule removes after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void boxesAreFoundByBorderOrByContainedRectangle()
  {
    Annotations annotations = new Annotations();
    annotations.add(50,60,10,10,"small");
    annotations.add(0,0,100,100,"big");
    // corners stored sorted
    assertEquals(10,annotations.getXmin(0),0);
    assertEquals(60,annotations.getYmax(0),0);
    // within 10 units of an edge, between its ends; the first box in the list wins
    assertEquals(0,annotations.getAnnotation(30,15));
    assertEquals(1,annotations.getAnnotation(30,95));
    // (30,90) is exactly 10 from the big box's bottom edge and is not found, so the distance must
    // be under 10.
    assertEquals(-1,annotations.getAnnotation(30,90));
    // (108,-5) is 8 from the right edge x=100 but lies beyond that edge's ends 0 and 100.
    assertEquals(-1,annotations.getAnnotation(108,-5));
    // a rectangle, corners in any order, belongs to the first box that contains it
    assertEquals(0,annotations.getAnnotation(40,40,20,20));
    assertEquals(1,annotations.getAnnotation(5,5,60,60));
    assertEquals(-1,annotations.getAnnotation(90,90,110,110));
  }

  @Test
  public void nestingIsRefusedEitherWay()
  {
    Annotations annotations = new Annotations();
    annotations.add(10,10,50,50,"cell");
    assertFalse(annotations.isPossible(0,0,100,100));
    assertFalse(annotations.isPossible(30,30,20,20));
    // A partial overlap is accepted; only containment, either way round, is refused.
    assertTrue(annotations.isPossible(30,30,70,70));
  }

  @Test
  public void loadSkipsHeaderAndBlankLinesAndKeepsTheRestAsName() throws Exception
  {
    File file = tmp.newFile("a.txt");
    Files.write(file.toPath(),"ID\tBX\tBY\tWidth\tHeight\tName\n\n3 10 20 30 40 big cell\n4\t1\t2\t3\t4\t\n".getBytes());
    Annotations annotations = new Annotations();
    annotations.load(file.getPath());
    assertArrayEquals(new String[]{"big cell",""},annotations.getNames());
    // The ID column is ignored: "3 10 20 30 40" gives corners (10,20) and (40,60), and the
    // tab-ended line gives an empty name.
    assertArrayEquals(new float[]{40,4},annotations.getXmaxs(),0);
    assertArrayEquals(new float[]{60,6},annotations.getYmaxs(),0);
  }

  @Test
  public void saveTruncatesSkipsEmptyBoxesAndNumbersFromOne() throws Exception
  {
    Annotations annotations = new Annotations();
    annotations.add((float)0.5,(float)1.7,(float)30.9,(float)21.2,"a");
    annotations.add(5,5,(float)5.9,20,"thin");
    annotations.add(2,3,12,13,"b");
    File file = new File(tmp.getRoot(),"a.txt");
    annotations.save(file.getPath());
    // Width 30.9-0.5=30.4 truncates to 30 and height 21.2-1.7=19.5 to 19; the thin box is 0.9
    // wide, truncates to 0 and is left out, so b takes ID 2.
    assertEquals(Arrays.asList("ID\tBX\tBY\tWidth\tHeight\tName","1\t0\t1\t30\t19\ta","2\t2\t3\t10\t10\tb"),
		 Files.readAllLines(file.toPath()));
  }
}
