/*
 * setup only constructs an AnnotatorIJ and returns -1; both run methods do nothing.
 */
import ij.ImagePlus;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

public class Annotator_ implements PlugInFilter
{
  public int setup(String arg, ImagePlus imp)
  {
    new AnnotatorIJ();
    return -1;
  }

  public void run(ImagePlus imp)
  {
  }

  public void run(ImageProcessor ip)
  {
  }
}
