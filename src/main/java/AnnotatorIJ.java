/*
 * Runs a Swing control window for drawing, deleting and resizing labelled rectangles on images
 * shown in ImageJ windows, one image at a time from a chosen folder. actionPerformed handles the
 * buttons: it sets the folders, loads a model of object names and colours, and switches between
 * add, remove and resize modes and the hand, point and zoom tools. Mouse listeners on the image
 * canvas turn presses, drags and releases into edits of an Annotations list, and draw shows them
 * by restoring the pixels from an untouched copy, then painting the rectangles. Leaving an image
 * saves its annotations to a text file named after the image's root name; the next image's file is
 * then loaded.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.plugin.BrowserLauncher;
import ij.process.ImageProcessor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import utilities.Folder;
import utilities.Path;

/**
 * One instance serves as the listener for every widget and for each image canvas it opens, so all
 * events go through the methods below and share its fields.
 */
public class AnnotatorIJ extends JFrame implements ActionListener, MouseListener, MouseMotionListener
{

                     String    defaultDirectory         = "     " + System.getProperty("user.dir");
/**
 * "." means the folder has not been chosen yet; browsing is refused while either folder still
 * holds it.
 */
private              String    imagesFolder             = ".";                                               // Default directory
/**
 * Static, so every instance of this window shares the same annotations folder.
 */
private static       String    annotationsFolder        = ".";                                                 // Default directory

	final JLabel modelLabel       = new JLabel("  undefined");
	final JLabel imagesLabel      = new JLabel("  undefined");
	final JLabel annotationsLabel = new JLabel("  undefined");
	final JLabel emptyLabel       = new JLabel("");
	final JLabel imageLabel = new JLabel("Undefined");

	private JButton      modelButton                = new JButton("Model");
	private JButton      imagesButton               = new JButton("Images");
	private JButton      annotationsButton          = new JButton("Annotations");
	private JButton      colorButton                = new JButton(""); 
	private JLabel       modelNameLabel             = new JLabel("no model");
	private JFileChooser modelFileChooser;
	private JFileChooser imagesFolderChooser;
	private JFileChooser annotationsFolderChooser;
	private JFileChooser fileChooser;
	/**
	 * Static, so every instance shares these buttons; they are not in a ButtonGroup, and
	 * actionPerformed keeps exactly one selected by hand.
	 */
	static JRadioButton  addRadioButton    = new JRadioButton("add");
	static JRadioButton  removeRadioButton = new JRadioButton("remove");
	static JRadioButton  resizeRadioButton = new JRadioButton("resize");


	/**
	 * Placeholder until a model loads; mouseReleased takes the label of a new rectangle from this
	 * array at TheCurrentObjectId, so it must stay parallel to the combo box items and TheColors.
	 */
	String nameObjects[] = {"empty"};
	final JLabel  objectsLabel = new JLabel("  Objects : ");
	final JComboBox jcomboObjects = new JComboBox(nameObjects);


	final JButton   moveButton = new JButton("");
	final JButton   selectButton = new JButton("");
	final JButton   zoomButton = new JButton("");

	final JButton   selectImageButton = new JButton("Select");
	final JButton   getPreviousImageButton = new JButton("<");
	final JButton   getNextImageButton = new JButton(">");
	final JButton   moreButton = new JButton("Advanced setting");
	final JButton   quitButton = new JButton("Quit");	
	final JButton   aboutButton = new JButton("About Annotater");
	final JButton   homeButton = new JButton("Goto Home");


	//For resizing Regions Of Interest
	private static int NoSelected = 0;
	/**
	 * Handle codes: 1 to 9 for the positions that getLandMark tests, and 0 for none; getLandMark
	 * never returns the middle-middle code.
	 */
	private static int FrameDownerLeft   = 1;
	private static int FrameMiddleLeft   = 2;
	private static int FrameUpperLeft    = 3;
	private static int FrameDownerMiddle = 4;
	private static int FrameMiddleMiddle = 5;
	private static int FrameUpperMiddle  = 6;
	private static int FrameDownerRight  = 7;
	private static int FrameMiddleRight  = 8;
	private static int FrameUpperRight   = 9;
	/**
	 * Handle grabbed at the last press in resize mode; mouseReleased sets it to -1, which matches
	 * no handle code.
	 */
	private int SelectedLandmark = NoSelected;
	/**
	 * Handle line width and box scale in image pixels, recomputed by each draw from the canvas
	 * magnification.
	 */
	private int LandMarkWidth = 0;
	/**
	 * Last pointer position seen by setPlot; an axis is processed only when the pointer has moved
	 * at least one pixel along it since then.
	 */
	private int LandMarkX = 0;
	private int LandMarkY = 0;

	/**
	 * Working copy of the selected rectangle: getLandMark loads it on press, setPlot edits it on
	 * each drag and writes it back through Annotations.update.
	 */
	int RoiXmin = 0;
	int RoiYmin = 0;
	int RoiHeight = 0;
	int RoiWidth = 0;

	private ImageIcon moveoffIcon = new ImageIcon(getClass().getResource("/resources/move_off.png"));
	private ImageIcon moveonIcon = new ImageIcon(getClass().getResource("/resources/move_on.png"));
	private ImageIcon selectoffIcon = new ImageIcon(getClass().getResource("/resources/select_off.png"));
	private ImageIcon selectonIcon = new ImageIcon(getClass().getResource("/resources/select_on.png"));
	private ImageIcon zoomoffIcon = new ImageIcon(getClass().getResource("/resources/zoom_off.png"));
	private ImageIcon zoomonIcon = new ImageIcon(getClass().getResource("/resources/zoom_on.png"));

	/**
	 * Press point (min) and latest drag or release point (max) in image pixel coordinates, not
	 * screen coordinates; all four are -1 right after an image loads.
	 */
	private int Xmin = 0;
	private int Ymin = 0;
	private int Xmax = 0;
	private int Ymax = 0;

	/**
	 * TheInputImage is an untouched duplicate used to wipe the drawing; TheDisplayedImage is the
	 * open window that rectangles are painted into.
	 */
	private ImagePlus   TheInputImage      = null;
	private ImagePlus   TheDisplayedImage = null;
	private String      TheDisplayedImageName = null;
	private ImageCanvas TheCanvas;
	private Objects     TheObjects = new Objects();	
	/**
	 * Colours in the same order as the model's names; null until a model with objects is loaded.
	 */
	private Color[]   TheColors = null;	
	/**
	 * Index of the object chosen in the combo box; -1 until a model loads, which blocks adding
	 * rectangles.
	 */
	private int         TheCurrentObjectId = -1;

	private Annotations TheAnnotations = new Annotations();
	/**
	 * Index into TheAnnotations of the rectangle being resized, -1 for none.
	 */
	private int         TheSelectedAnnotation     = -1;

	/**
	 * Root name of the shown image, used to build its annotation file name; null until the first
	 * image is shown.
	 */
	String              CurrentRootName = null;
	/**
	 * Index of the shown image in the filtered folder listing; Next and Previous move it out of
	 * range on purpose and getImage wraps it back.
	 */
	int Current = -1;


	/**
	 * Mode codes: Action holds Add, Remove or Resize, ImageAction holds Move, Select or Zoom; the
	 * Integer constants are unboxed when compared with those int fields.
	 */
	public static Integer Add = 0;
	public static Integer Remove = 1;
	public static Integer Resize = 2;
	public static Integer Move = 3;
	public static Integer Select = 4;
	public static Integer Zoom = 5;

	int Action = Add;
	int ImageAction = Select;

	private Map<String,Boolean> ISMap = new HashMap<String,Boolean>();  // set the state of images (true: annotation partially done; false: annotation un-done) 

	/**
	 * Builds only the control window; nothing is drawn because there is no canvas until an image
	 * is loaded.
	 */
	public AnnotatorIJ() 
	{	
		initialize();
	}

	public AnnotatorIJ(ImagePlus imp) 
	{	
		// The duplicate keeps the pristine pixels that resetImageProcessor copies back before
		// every redraw; the given image itself is painted on.
		TheInputImage = imp.duplicate();
		TheDisplayedImage = imp;
		TheCanvas = TheDisplayedImage.getCanvas();
		TheCanvas.addMouseListener(this);
		TheCanvas.addMouseMotionListener(this);

		// initialize builds the window before draw so that draw can use the fields that it
		// prepares.
		initialize();
		draw();
	}

	/**
	 * Dispatches on the event source by equality through one if-else chain, so each widget must be
	 * registered in initialize to reach here.
	 */
	public void actionPerformed(ActionEvent e) 
	{		
		if (e.getSource().equals(selectImageButton)) 
		{			
			// Both folders are needed: getImage lists the images folder and saves to the
			// annotations folder.
			if( imagesFolder.equals(".") || annotationsFolder.equals(".") )
			{
				IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
				return;
			}			
			this.fileChooser.setDialogTitle("Select an image");
			// Only the chosen file's name is passed on, and getImage(String) looks it up in the
			// images folder, so a file picked elsewhere loads only if a file with that name exists
			// there.
			this.fileChooser.setCurrentDirectory(this.imagesFolderChooser.getSelectedFile());
			int returnVal = fileChooser.showOpenDialog(this);			
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{				
				File file = fileChooser.getSelectedFile();
				getImage(file.getName());    
			} 			
		}
		else if (e.getSource().equals(getPreviousImageButton)) 
		{
			if( imagesFolder.equals(".") || annotationsFolder.equals(".") )
			{
				IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
				return;
			}	

			getPreviousImage();
		}
		else if (e.getSource().equals(getNextImageButton)) 
		{					
			if( imagesFolder.equals(".") || annotationsFolder.equals(".") )
			{
				IJ.showMessage("At least one of the images and annotations folders is not specified. Please specify it!");
				return;
			}	

			getNextImage();
		}
		else if (e.getSource().equals(moreButton)) 
		{			
		}
		else if (e.getSource().equals(quitButton)) 
		{			
			this.dispose();
		}
		else if (e.getSource().equals(imagesButton)) 
		{			
			// The annotations folder must come first because updateImageStatus reads it to mark
			// already annotated images.
			if( annotationsFolder.equals(".") )
			{
				IJ.showMessage("Sorry. You must first specify where the annotation files are located!");
			}
			else
			{
				imagesFolderChooser.setDialogTitle("Define the images directory");
				int returnVal = imagesFolderChooser.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION) 
				{
					File file = imagesFolderChooser.getSelectedFile();  

					// Folders are compared as path strings, so two different strings for the same
					// directory are not caught.
					if(!annotationsFolder.equals(file.getPath()))
					{
						imagesFolder = file.getPath();   		
						imagesLabel.setText("     " + imagesFolder);			
						imagesLabel.setForeground(java.awt.Color.blue);
						// Marks every image root as not annotated, then updateImageStatus flips to
						// true the roots that have a text file; the order matters since that step
						// only replaces keys already present.
						setImageStatus(); 														
						if(!annotationsFolder.equals(""))
						{
							updateImageStatus();
						}						
						// With Current still -1 this shows the last image of the folder; an old
						// Current past the new folder's size wraps to 0.
						getImage();	
					}
					else
					{
						IJ.showMessage("the input and output folders must be different !");
					}
				}  
			}
		}
		else if (e.getSource().equals(annotationsButton)) 
		{			
			annotationsFolderChooser.setDialogTitle("Define the annotations directory");
			int returnVal = annotationsFolderChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				File file = annotationsFolderChooser.getSelectedFile();  
				// A new annotations folder does not refresh ISMap, so the label colours still
				// reflect the folder read when the images folder was chosen.
				if(!file.getPath().equals(imagesFolder))
				{
					annotationsFolder = file.getPath(); 				
					annotationsLabel.setText("     " + annotationsFolder);			
					annotationsLabel.setForeground(java.awt.Color.blue);
				}
				else
				{
						IJ.showMessage("the input and output folders must be different !");
				}
			}  
		}
		else if (e.getSource().equals(modelButton)) 
		{			
			modelFileChooser.setDialogTitle("Define the model file");
			// Opens in the directory of the previously chosen model file; before any choice the
			// selected file is null and the chooser uses its default directory.
			modelFileChooser.setCurrentDirectory(modelFileChooser.getSelectedFile());
			int returnVal = modelFileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				File file = modelFileChooser.getSelectedFile();  
				modelLabel.setText("     " + file.getAbsolutePath()); 
				modelLabel.setForeground(java.awt.Color.blue);
				
				// setObjects changes nothing when the loaded model has no objects, so the previous
				// object list and colours stay in use.
				getObjects(file.getAbsolutePath());				
				setObjects();
			}  
		}  
		else if (e.getSource().equals(aboutButton)) 
		{
			try 
			{
				BrowserLauncher.openURL("http://software.example/projects/annotator/wiki");
			} 
			catch (IOException e1) 
			{
				// Only the IOException of the browser launch is reported; the message is the sole
				// feedback.
				IJ.showMessage("Your web brower can not be opened !!!");
			}
		}			
		else if (e.getSource().equals(homeButton)) 
		{			
			try 
			{
				BrowserLauncher.openURL("http://software.example/pages-logiciels/?page_id=523");
			} 
			catch (IOException e1) 
			{
				IJ.showMessage("Your web brower can not be opened !!!");
			}
		}					
		else if (e.getSource().equals(addRadioButton)) 
		{			
			// Each radio branch clears the other two by hand and records the mode that the mouse
			// handlers read.
			addRadioButton.setSelected(true);
			removeRadioButton.setSelected(false);
			resizeRadioButton.setSelected(false);
			Action = Add;
		}	 
		else if (e.getSource().equals(removeRadioButton)) 
		{			
			addRadioButton.setSelected(false);
			removeRadioButton.setSelected(true);
			resizeRadioButton.setSelected(false);
			Action = Remove;
		}
		else if (e.getSource().equals(resizeRadioButton)) 
		{			
			addRadioButton.setSelected(false);
			removeRadioButton.setSelected(false);
			resizeRadioButton.setSelected(true);
			Action = Resize;
		}// ANNOTATION
		else if (e.getSource().equals(this.jcomboObjects)) 
		{					
			// Returns when no model colours exist or the combo box has no selection, as can happen
			// while setObjects rebuilds the item list.
			if( (TheColors == null) || (this.jcomboObjects.getSelectedIndex() < 0) ) return;
			this.colorButton.setBackground(TheColors[ this.jcomboObjects.getSelectedIndex() ]);	
			TheCurrentObjectId = jcomboObjects.getSelectedIndex(); // this obtains the index of selected Objectss.
		} 
	     
		else if (e.getSource().equals(moveButton)) 
		{			
			// Each tool button records the mode, swaps the three icons so only its own shows on,
			// and selects the matching ImageJ tool.
			ImageAction = Move;

			moveButton.setIcon(moveonIcon);
			selectButton.setIcon(selectoffIcon);  
			zoomButton.setIcon(zoomoffIcon); 
			
			IJ.setTool("hand");			
		}
		else if (e.getSource().equals(selectButton)) 
		{			
			ImageAction = Select;
			
			moveButton.setIcon(moveoffIcon);
			selectButton.setIcon(selectonIcon);    
			zoomButton.setIcon(zoomoffIcon);

			IJ.setTool("point"); 
		}
		else if (e.getSource().equals(zoomButton)) 
		{			
			ImageAction = Zoom;

			moveButton.setIcon(moveoffIcon);
			selectButton.setIcon(selectoffIcon);    
			zoomButton.setIcon(zoomonIcon);
			
			IJ.setTool("zoom"); 
		}

	
	}

	public void mousePressed(MouseEvent e) 
	{	
		// In hand and zoom modes the press is left to ImageJ's own tool and no annotation is
		// touched; the tool is set again in case another was picked meanwhile.
		if(ImageAction == Move)
		{
			IJ.setTool("hand"); 
			return;
		}
		
		if(ImageAction == Zoom)
		{			
			IJ.setTool("zoom"); 
			return;
		}
		
		IJ.setTool("point");

		// offScreenX and offScreenY turn window coordinates into image pixels, taking the current
		// zoom and scroll into account.
		Xmin = TheCanvas.offScreenX( e.getX() );
		Ymin = TheCanvas.offScreenY( e.getY() );		
		
		if( Action == Remove )
		{
			// Deletes the rectangle found under the press point and redraws at once; the selection
			// is cleared so the resize handles do not point at a shifted index.
			TheSelectedAnnotation = TheAnnotations.getAnnotation( Xmin, Ymin );  
			TheAnnotations.remove(TheSelectedAnnotation);
			TheSelectedAnnotation = -1;
			draw();
		}

		if( Action == Resize )
		{
			// A hit on a rectangle also makes getLandMark copy its bounds into the Roi fields,
			// which setPlot then edits during the drag.
			TheSelectedAnnotation = TheAnnotations.getAnnotation( Xmin, Ymin );  
			if(TheSelectedAnnotation > -1)
			{
				SelectedLandmark = getLandMark( Xmin, Ymin );
			}			
			draw();
		}

	}

	public void mouseReleased(MouseEvent e) 
	{
		if(ImageAction == Move)
		{			
			return;
		}
		
		if(ImageAction == Zoom)
		{			
			return;
		}
		// The release point closes the rectangle started at the press point in mousePressed.
		Xmax = TheCanvas.offScreenX( e.getX() );
		Ymax = TheCanvas.offScreenY( e.getY() );

		if( Action == Add )
		{
			// A rectangle is added only when an object is chosen, so nothing is recorded before a
			// model is loaded; its label is the chosen object's name.
			if( TheCurrentObjectId > -1 ) {TheAnnotations.add( Xmin, Ymin, Xmax, Ymax, nameObjects[TheCurrentObjectId] );}	
		}

		SelectedLandmark = -1;
	}

	public void mouseDragged(MouseEvent e) 
	{		
		if(ImageAction == Move)
		{
			
			return;
		}
		
		if(ImageAction == Zoom)
		{
			
			return;
		}
		// Each drag updates the moving corner; in add mode draw paints it as a rubber band, in
		// resize mode setPlot moves the grabbed handle.
		Xmax = TheCanvas.offScreenX( e.getX() );
		Ymax = TheCanvas.offScreenY( e.getY() );

		if( Action == Add )
		{
			draw();
		}

		if( Action == Resize )
		{		
			setPlot( Xmax, Ymax );
		}		
	}

	public void mouseExited(MouseEvent e) 
	{
			    
	}

	public void mouseClicked(MouseEvent e) 
	{
			    
	}

	public void mouseEntered(MouseEvent e) 
	{
			    
	}

	public void mouseMoved(MouseEvent e)
	{


	}

	private void draw()
	{
		// Handles grow as the view shrinks so they stay visible: at magnification 0.25 the width
		// is int(4 + 0.5) = 4; at 1.0 it is int(1.5) = 1, raised to the floor of 2.
		double sf = TheCanvas.getMagnification();
		LandMarkWidth = (int) (1.0 / sf + 0.5);	
		if(LandMarkWidth<2) LandMarkWidth=2;

		// Copying back the pristine pixels first erases every rectangle from the last draw, so
		// moved or removed rectangles leave no trace.
		ImageProcessor ip = resetImageProcessor();
		ip.setLineWidth(LandMarkWidth);

		float[] xmins = TheAnnotations.getXmins() ;
		float[] ymins = TheAnnotations.getYmins() ;
		float[] widths = TheAnnotations.getWidths() ;
		float[] heights = TheAnnotations.getHeights() ;
		String[] names = TheAnnotations.getNames() ;

		int i, n = xmins.length;
		// Draws every saved rectangle in its object's colour; coordinates are cast from float to
		// int.
		for(i=0; i< n; i++)
		{			
			// The color is looked up by the annotation's object name.
			ip.setColor( getColor(names[i]) );		
			ip.drawRect( (int) xmins[i], (int) ymins[i], (int) widths[i], (int) heights[i] );
		}


		if( Action == Add )
		{// After (re)initialisation...
			// Xmin stays -1 from image load until the first press, so no rubber band is painted
			// before the user starts one.
			if( Xmin > -1 && TheCurrentObjectId > -1 ) // a rectangle is in construction
			{	
				ip.setColor( TheColors[ TheCurrentObjectId ] );
				// The four cases turn any drag direction into a top-left corner and a positive
				// size: pressing at (50,40) and dragging to (20,70) gives x 20, y 40, width 30,
				// height 30.
				if(Xmin < Xmax) // build from up left corrner  to right down corner
				{
					if(Ymin < Ymax)
					{
						ip.drawRect( Xmin, Ymin, Xmax-Xmin, Ymax-Ymin);
					}
					else
					{
						ip.drawRect( Xmin, Ymax, Xmax-Xmin, Ymin-Ymax);
					}
				}
				else
				{
					if(Ymin < Ymax)
					{
						ip.drawRect( Xmax, Ymin, Xmin-Xmax, Ymax-Ymin);
					}
					else
					{
						ip.drawRect( Xmax, Ymax, Xmin-Xmax, Ymin-Ymax);
					}
				}
			} // end if rectangle
		}

		else if( Action == Resize )
		{

			if(TheSelectedAnnotation > -1) 
			{

				// Bounds of the selected rectangle, used to centre eight handle boxes on its
				// corners and edge midpoints.
				int xmin   = (int) xmins[ TheSelectedAnnotation ] ;
				int ymin   = (int) ymins[ TheSelectedAnnotation ] ;
				int width  = (int) widths[ TheSelectedAnnotation ] ;
				int height = (int) heights[ TheSelectedAnnotation ] ;

				ip.setColor( getColor(names[TheSelectedAnnotation ]) );		

				// Each box is 4*LandMarkWidth wide centred on its point; with width 2 it spans
				// from 4 pixels before to 4 after, the same area that getLandMark tests.
				ip.drawRect( xmin          -2*LandMarkWidth, ymin            -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin          -2*LandMarkWidth, ymin+height/2   -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin          -2*LandMarkWidth, ymin+height     -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin+width/2  -2*LandMarkWidth, ymin            -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin+width/2  -2*LandMarkWidth, ymin+height     -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin+width    -2*LandMarkWidth, ymin            -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin+width    -2*LandMarkWidth, ymin+height/2   -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );
				ip.drawRect( xmin+width    -2*LandMarkWidth, ymin+height     -2*LandMarkWidth, 4*LandMarkWidth, 4*LandMarkWidth );

			}


		}// end if Resize
		// Puts the painted processor back into the image and repaints both window and canvas so
		// the change is visible.
		TheDisplayedImage.setProcessor(ip);
		TheDisplayedImage.repaintWindow();		
		TheCanvas.repaint();
	}

	/**
	 * The loaded model's colour for an object name, or ImageJ's selection colour when no model is
	 * loaded or the model lacks that name.
	 */
	private Color getColor(String name)
	{
		int index = TheObjects.getIndex(name);
		if( (TheColors == null) || (index < 0) ) return ij.gui.Roi.getColor();
		return TheColors[index];
	}

	private ImageProcessor resetImageProcessor()
	{
		// Copies pixel values one by one from the pristine copy into the displayed processor; both
		// images must share the same size.
		int height = TheInputImage.getHeight();
		int width = TheInputImage.getWidth();

		ImageProcessor ip = TheDisplayedImage.getProcessor();
		ImageProcessor iip = TheInputImage.getProcessor();
		for(int y=0; y<height; y++)
		{
			for(int x=0; x<width; x++)
			{
				ip.set(x, y, iip.get(x,y));
			}
		}
		return ip;
	}

	private void getImage() 
	{
		// Next and Previous have already moved Current when this runs, but CurrentRootName still
		// names the image being left, so the save goes to that image's file; it is null until an
		// image is shown. An empty annotation list is written only over an existing file.
		if( (CurrentRootName != null) && (TheAnnotations != null) && ((TheAnnotations.getSize() > 0) || new File(annotationsFolder, CurrentRootName + ".txt").exists()) )
		{
			// The file is the root name plus ".txt" in the annotations folder.
			String afname =  CurrentRootName + ".txt";
			afname = utilities.Path.getAbsoluteFilename(annotationsFolder, afname);			 
			TheAnnotations.save(afname);
			// replace only changes a root already in ISMap, marking this image as annotated for
			// its blue label next time.
			ISMap.replace(CurrentRootName,true);
		}

		List<String> names = new ArrayList<String> () ;

		// collecte all names of image files',
		File[] list =  utilities.Folder.getFilesList(new File(imagesFolder));
		int listsize = list.length;
		int i;
		for(i=0; i<listsize; i++)
		{
			if ( list[i].isFile() ) 
			{
				String name = list[i].getName();	
				String rname = utilities.Path.getRootName(name);
				if (!rname.equals(""))
				{
					String extension = utilities.Path.getExtension(name);
					if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")
							|| extension.equals("tif") || extension.equals("tiff") || extension.equals("png") ||
							extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF")
							|| extension.equals("TIF") || extension.equals("TIFF") || extension.equals("PNG"))
					{
						names.add( list[i].getName() );  
					}
				} 
			}    
		}
		int size = names.size();
		// An images folder with no such files leaves everything as it is, including the open
		// image.
		if( size == 0) return;
		// A Current below zero, from the first load or from Previous at index 0, wraps to the last
		// image. A Current at or past size, from Next on the last image or from a new images
		// folder with fewer images, wraps to 0. With 5 images, Next from index 4 gives 5 and then 0.
		if( Current < 0 ) Current = size - 1; // at first launching !
		if( Current >= size ) Current = 0;    // process the loop 
		
		// The previous image window is closed before the next opens, so only one annotation window
		// stays open.
		if(TheDisplayedImage != null) TheDisplayedImage.close();	

		String fname =  utilities.Path.getAbsoluteFilename(imagesFolder, names.get(Current) );
		
		CurrentRootName = utilities.Path.getRootName( names.get(Current) );

		if (Current > -1) 
		{		
			String afname =  CurrentRootName + ".txt";
			afname = utilities.Path.getAbsoluteFilename(annotationsFolder, afname);
			// Loads the new image's annotations into the shared list, replacing those just saved.
			TheAnnotations.load(afname);
			
			imageLabel.setText( CurrentRootName );		
			// ISMap is filled by setImageStatus when the images folder is chosen; an image added
			// since then is not a key and shows red. Blue marks an image whose annotations were
			// saved or found on disk; red marks one not yet annotated.
			if( Boolean.TRUE.equals(ISMap.get(CurrentRootName)) )
			{				
				imageLabel.setForeground(java.awt.Color.BLUE);
			}	
			else
			{
				imageLabel.setForeground(java.awt.Color.RED);
			}
			
		} 
		else
		{
			imageLabel.setForeground(java.awt.Color.BLACK);
			imageLabel.setText( "undefined" );	
		}
		
		TheDisplayedImageName = utilities.Path.getRootName(fname);
		// The file is read fresh from disk and duplicated, giving draw a clean copy to restore
		// from.
		TheDisplayedImage = new ImagePlus( fname );
		TheInputImage = TheDisplayedImage.duplicate();

		// display it
		TheDisplayedImage.show();		
		// Each window has its own canvas, so the listeners are attached again for every image
		// shown.
		TheCanvas = TheDisplayedImage.getCanvas();
		TheCanvas.addMouseListener(this);
		TheCanvas.addMouseMotionListener(this);	

		// Clears the press points and selection so draw shows no rubber band or handles left from
		// the previous image.
		Ymax = -1;
		Ymin = -1;
		Xmax = -1;
		Xmin = -1; 
		TheSelectedAnnotation = -1;

		draw();
	}

	/**
	 * Shows the named image from the images folder, saving the current annotations first; it is
	 * used by the Select button.
	 */
	private void getImage(String filename) 
	{

		// Saves when an image has been indexed, under the same rule as getImage(): a non-empty
		// list, or an existing file that may need emptying.
		if(  (Current > -1) && (TheAnnotations != null) && ((TheAnnotations.getSize() > 0) || new File(annotationsFolder, CurrentRootName + ".txt").exists()) )
		{  
			String afname =  CurrentRootName + ".txt";
			afname = utilities.Path.getAbsoluteFilename(annotationsFolder, afname);			 
			TheAnnotations.save(afname); 
			ISMap.replace(CurrentRootName,true);  
		}


		// collecte all names of image files',
		List<String> names = new ArrayList<String> () ;
		File[] list =  utilities.Folder.getFilesList(new File(imagesFolder));
		int listsize = list.length;
		int i;
		for(i=0; i<listsize; i++)
		{
			if ( list[i].isFile() ) 
			{
				String name = list[i].getName();	
				String rname = utilities.Path.getRootName(name);
				if (!rname.equals(""))
				{
					String extension = utilities.Path.getExtension(name);
					if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")
							|| extension.equals("tif") || extension.equals("tiff") || extension.equals("png") ||
							extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF")
							|| extension.equals("TIF") || extension.equals("TIFF") || extension.equals("PNG"))
					{
						names.add( list[i].getName() );  	
					}
				} 
			}    
		}
		int size = names.size();
		if( size == 0) return;
		// A file that is not an image of the images folder leaves the current image shown.
		if( !names.contains(filename) ) return;

		// Sets Current to the chosen name's position so Next and Previous continue from it.
		for(i=0; i<size; i++) // search the source index 
		{
			if( names.get(i).equals(filename) ) 
			{
				Current = i;
				// Setting i to size stops at the first match.
				i = size;
			}
		}
		//shutdown the previous window		

		if(TheDisplayedImage != null) TheDisplayedImage.close();	


		CurrentRootName = utilities.Path.getRootName(filename);

		if (Current > -1) 
		{		
			String afname =  CurrentRootName + ".txt";
			afname = utilities.Path.getAbsoluteFilename(annotationsFolder, afname);		
			TheAnnotations.load(afname);
			imageLabel.setText( CurrentRootName );		
			if( Boolean.TRUE.equals(ISMap.get(CurrentRootName)) )
			{				
				imageLabel.setForeground(java.awt.Color.BLUE);
			}		
			else
			{
				imageLabel.setForeground(java.awt.Color.RED);
			}
			
		} 
		else
		{		
			imageLabel.setText( "undefined" );	
			imageLabel.setForeground(java.awt.Color.BLACK);
		}

		String fname =  utilities.Path.getAbsoluteFilename(imagesFolder, filename);
		TheDisplayedImageName = utilities.Path.getRootName(fname);
		TheDisplayedImage = new ImagePlus( fname );
		TheInputImage = TheDisplayedImage.duplicate();

		// display it
		TheDisplayedImage.show();		
		TheCanvas = TheDisplayedImage.getCanvas();
		TheCanvas.addMouseListener(this);
		TheCanvas.addMouseMotionListener(this);	

		Ymax = -1;
		Ymin = -1;
		Xmax = -1;
		Xmin = -1; 
		TheSelectedAnnotation = -1;
		

		draw();
		
	}

	/**
	 * Loads the model file into TheObjects; setObjects must run after it to refresh the combo box
	 * and colours.
	 */
	private void getObjects(String filename)
	{	
		TheObjects.load(filename);
	}

	/**
	 * Returns the handle code under (x, y) for the selected rectangle and, as a needed side
	 * effect, copies its bounds into the Roi fields used by setPlot.
	 */
	private int getLandMark(int x, int y)
	{
		RoiXmin = (int) TheAnnotations.getXmin(TheSelectedAnnotation);
		RoiYmin = (int) TheAnnotations.getYmin(TheSelectedAnnotation);
		RoiHeight = (int) TheAnnotations.getHeight(TheSelectedAnnotation);		
		RoiWidth = (int) TheAnnotations.getWidth(TheSelectedAnnotation);

		// Each test box matches a box painted by draw: with RoiXmin 100 and LandMarkWidth 2, x
		// must lie strictly between 96 and 104.
		int xmin = RoiXmin - 2*LandMarkWidth;
		int xmax = xmin + 4*LandMarkWidth;
		int ymin = RoiYmin - 2*LandMarkWidth;
		int ymax = ymin + 4*LandMarkWidth;

		// Handles are tested in a fixed order and the first hit wins, so on a rectangle smaller
		// than the boxes the left and lower handles take precedence over those that overlap them.
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameDownerLeft;	    

		xmin = RoiXmin - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin + RoiHeight/2 - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameMiddleLeft;

		xmin = RoiXmin - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin + RoiHeight - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameUpperLeft;

		xmin = RoiXmin + RoiWidth/2 - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameDownerMiddle;

		xmin = RoiXmin + RoiWidth/2 - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin + RoiHeight - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameUpperMiddle;

		xmin = RoiXmin + RoiWidth - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameDownerRight;

		xmin = RoiXmin + RoiWidth - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin + RoiHeight/2 - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameMiddleRight;

		xmin = RoiXmin + RoiWidth - 2*LandMarkWidth;
		xmax = xmin + 4*LandMarkWidth;
		ymin = RoiYmin + RoiHeight - 2*LandMarkWidth;
		ymax = ymin + 4*LandMarkWidth;
		if(x > xmin && x < xmax && y > ymin && y < ymax) return FrameUpperRight;	    

		// A press inside a rectangle but off every handle gives NoSelected, and setPlot then
		// changes nothing.
		return NoSelected;


	} // end getLandMark


	/**
	 * Opens a named image from the images folder without saving or loading annotations, without
	 * updating the label and without resetting the press points.
	 */
	private void showImage(String filename) 
	{

		// collecte all names of image files',
		List<String> names = new ArrayList<String> () ;
		File[] list =  utilities.Folder.getFilesList(new File(imagesFolder));
		int listsize = list.length;
		int i;
		for(i=0; i<listsize; i++)
		{
			if ( list[i].isFile() ) 
			{
				String name = list[i].getName();	
				String rname = utilities.Path.getRootName(name);

				if (!rname.equals(""))
				{
					String extension = utilities.Path.getExtension(name);
					if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")
							|| extension.equals("tif") || extension.equals("tiff") || extension.equals("png") ||
							extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF")
							|| extension.equals("TIF") || extension.equals("TIFF") || extension.equals("PNG"))
					{
						names.add( list[i].getName() );  
						
					}
				} 
			} 
			 
		}

		int size = names.size();
		if( size == 0) return;
		
		// When the name is not among the listed images Current keeps its old value, but the file
		// is still opened below.
		for(i=0; i<size; i++) // search the source index 
		{
			if( names.get(i).equals(filename) ) 
			{
				Current = i;
				i = size;
			}
		}
	
		//shutdown the previous window	
		if(TheDisplayedImage != null) TheDisplayedImage.close();	

		String fname =  utilities.Path.getAbsoluteFilename(imagesFolder, filename);
		TheDisplayedImageName = utilities.Path.getRootName(fname);
		TheDisplayedImage = new ImagePlus( fname );
		TheInputImage = TheDisplayedImage.duplicate();
		// display it
		TheDisplayedImage.show();		
		TheCanvas = TheDisplayedImage.getCanvas();
		TheCanvas.addMouseListener(this);
		TheCanvas.addMouseMotionListener(this);	
		
		draw();
	}

	/**
	 * Only moves the index; getImage saves the current annotations, wraps the index and shows the
	 * image.
	 */
	private void getNextImage() 
	{
		Current++;
		getImage( );
	}

	/**
	 * Stepping back from index 0 gives -1, which getImage wraps to the last image.
	 */
	private void getPreviousImage()
	{
		Current--;
		getImage( );	
	}
	
	/**
	 * Loads the logo from the class path resources.
	 */
	protected Image getSoftLogo()
	{
		return Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/AgroDeep.gif"));		
	}
	

	/**
	 * Moves the grabbed handle to (x, y): horizontal and vertical moves are handled apart, so
	 * edge-midpoint handles change one axis only and corners change both.
	 */
	private void setPlot(int x, int y) 
	{
		if(SelectedLandmark == NoSelected) return;

		boolean move = false;

		// Any change of at least one pixel counts as movement, since coordinates are integers.
		int dx = Math.abs(LandMarkX - x); 

		if(dx >= 1) 
		{
			int xmin = RoiXmin;
			int xmax = RoiXmin + RoiWidth;

			// Left handles move the left edge while keeping the right edge fixed.
			if( (SelectedLandmark == FrameDownerLeft || SelectedLandmark == FrameMiddleLeft || SelectedLandmark == FrameUpperLeft)  ) 
			{

				// The edge moves only while it stays left of the right edge: with RoiXmin 10 and
				// width 40, x 20 gives RoiXmin 20 and width 30, while x 55 is ignored.
				if(x < xmax) 
				{	
					move = true;	
					RoiXmin = x;
					RoiWidth = xmax - x;
				}
			}
			else if( (SelectedLandmark == FrameDownerRight || SelectedLandmark == FrameMiddleRight || SelectedLandmark == FrameUpperRight) )
			{ 	

				// Right handles keep RoiXmin and change only the width, and only while x stays
				// right of the left edge, so the width never reaches zero.
				if(x > xmin)
				{  
					move = true;
					RoiWidth = x- RoiXmin;
				}

			}
			LandMarkX = x;
		}

		int dy = Math.abs(LandMarkY - y); 

		if(dy >= 1) 
		{
			int ymin = RoiYmin;
			int ymax = RoiYmin + RoiHeight;

			// The same rule applies vertically: handles on the ymin side move RoiYmin with the
			// opposite edge fixed, those on the far side change only the height.
			if((SelectedLandmark == FrameDownerLeft || SelectedLandmark == FrameDownerMiddle || SelectedLandmark == FrameDownerRight) )
			{			
				if(y < ymax) 
				{		
					move = true;	
					RoiYmin = y;
					RoiHeight = ymax - y;
				}
			}
			else if( (SelectedLandmark == FrameUpperLeft || SelectedLandmark == FrameUpperMiddle || SelectedLandmark == FrameUpperRight ) )
			{ 	
				if(y > ymin) 
				{  
					move = true;
					RoiHeight = y - RoiYmin;
				}
			}	
			
			LandMarkY = y;
		}
		if(move)
		{
			// Only a real change is written back and redrawn, which avoids a full redraw for
			// rejected moves.
			TheAnnotations.update(TheSelectedAnnotation, RoiXmin, RoiYmin, RoiWidth, RoiHeight);
			draw();
		}
	}

	/**
	 * Fills the combo box and colour list from a loaded model, choosing its first object; a model
	 * without objects is ignored.
	 */
	private void setObjects() 
	{	
		if(TheObjects.isNotEmpty()) // the model is loaded !
		{
			nameObjects = TheObjects.getNames();
			jcomboObjects.removeAllItems();

			int i;  
			for(i=0; i<nameObjects.length; i++) 
			{
				jcomboObjects.addItem(nameObjects[i]);  
			}			
			

			// Colours are assigned before the first item is selected so the combo box event
			// handler and the colour button see the new array.
			TheColors = TheObjects.getColors();	

			// Assumes the model has at least one colour; the first object becomes the one used for
			// new rectangles.
			jcomboObjects.setSelectedIndex(0);			
			colorButton.setBackground(TheColors[0]);
			TheCurrentObjectId = 0;

			String str = TheObjects.getName();
			str += "'model";
			modelNameLabel.setText(str);
		}
	}

	/**
	 * Builds and shows the control window: sets choosers and defaults, registers this instance as
	 * listener on every control and lays out the panels.
	 */
	private void initialize() 
	{
		ij.IJ.run("Line Width...", "line=0");

		setFont(new Font("Dialog", Font.PLAIN, 10));
		setTitle("AD-Annotator 1.2 (for image annotation)");	
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/AgroDeep24-annotator.png")));

		// Runs before the combo box listener is added below, so this selection fires no handled
		// event.
		jcomboObjects.setSelectedIndex(0);

		modelFileChooser = new JFileChooser();
		modelFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		imagesFolderChooser = new JFileChooser();
		imagesFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		annotationsFolderChooser = new JFileChooser();
		annotationsFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		colorButton.setBackground(new Color(238, 238, 238));

		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		modelLabel.setForeground(Color.red);
		imagesLabel.setForeground(Color.red);
		annotationsLabel.setForeground(Color.red);

		addRadioButton.setSelected(true);
		removeRadioButton.setSelected(false);
		resizeRadioButton.setSelected(false);

		aboutButton.setFont(new Font("Helvetica", Font.ITALIC, 10));	
		aboutButton.setForeground(java.awt.Color.darkGray);

		homeButton.setFont(new Font("Helvetica", Font.ITALIC, 10));	
		homeButton.setForeground(java.awt.Color.darkGray);
 
		moveButton.setBackground(new Color(238, 238, 238));
		moveButton.setIcon( moveoffIcon);
		selectButton.setBackground(new Color(238, 238, 238));		
		selectButton.setIcon( selectonIcon);    	
		zoomButton.setBackground(new Color(238, 238, 238));
		zoomButton.setIcon( zoomoffIcon);

		modelButton.addActionListener(this);
		imagesButton.addActionListener(this);
		annotationsButton.addActionListener(this);
		jcomboObjects.addActionListener(this);
		addRadioButton.addActionListener(this);
		removeRadioButton.addActionListener(this);
		resizeRadioButton.addActionListener(this);

		moveButton.addActionListener(this); 		
		selectButton.addActionListener(this);
		zoomButton.addActionListener(this); 	

		selectImageButton.addActionListener(this);
		getPreviousImageButton.addActionListener(this);
		getNextImageButton.addActionListener(this);
		moreButton.addActionListener(this);
		quitButton.addActionListener(this);	
		aboutButton.addActionListener(this);
		homeButton.addActionListener(this);	

		// Input and output panel: each choose button sits beside the label that shows its chosen
		// path, red until set.
		JPanel ioPanel = new JPanel( new GridLayout(3, 2) );
		ioPanel.add(modelButton);
		ioPanel.add(modelLabel);
		ioPanel.add(annotationsButton);
		ioPanel.add(annotationsLabel);
		ioPanel.add(imagesButton);
		ioPanel.add(imagesLabel);		
		ioPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(java.awt.Color.BLUE,1,true), 
				"Input / Output", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD, 14), java.awt.Color.BLUE ));

		// Annotation panel: the mode radio buttons in the left column, the model name, object list
		// and colour swatch on the right.
		JPanel objectsPanel = new JPanel( new GridLayout(3, 2) );
		objectsPanel.add(addRadioButton);		
		objectsPanel.add(modelNameLabel);
		objectsPanel.add(removeRadioButton);
		objectsPanel.add(jcomboObjects);
		objectsPanel.add(resizeRadioButton);		
		objectsPanel.add(colorButton);
		objectsPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(java.awt.Color.ORANGE,1,true), 
				"Annotations", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD, 14), java.awt.Color.ORANGE ));

		JPanel subactionPanel = new JPanel( new GridLayout(1, 3) );
		subactionPanel.add(selectButton);
		subactionPanel.add(moveButton);
		subactionPanel.add(zoomButton);
		
		JPanel downPanel = new JPanel( new GridLayout(1, 1) );
		downPanel.add( selectImageButton, "Select");

		JPanel upPanel = new JPanel( new GridLayout(1, 2) );
		upPanel.add( getPreviousImageButton, "Previous");		
		upPanel.add( getNextImageButton, "Next");

		// Image panel: current image name, tool buttons, the file select button and the previous
		// and next buttons.
		JPanel imgPanel = new JPanel( new GridLayout(2, 2) );
		imgPanel.add(imageLabel);
		imgPanel.add(subactionPanel);		
		imgPanel.add(downPanel);
		imgPanel.add(upPanel);
		imgPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(java.awt.Color.BLACK,1,true), 
				"Images", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Helvetica", Font.BOLD, 14), java.awt.Color.BLACK ));

		JPanel actPanel = new JPanel( new GridLayout(1, 2) );
		actPanel.add(aboutButton, "About");
		actPanel.add(quitButton, "Quit");

		JPanel startPanel = new JPanel( new GridLayout(3, 1) );
		startPanel.add(ioPanel);
		startPanel.add(objectsPanel);
		startPanel.add(imgPanel);
		
		JPanel endPanel = new JPanel( new GridLayout(1, 1) );
		endPanel.add(actPanel);

		JPanel mainPanel = new JPanel( new BorderLayout() );
		mainPanel.add( startPanel, "North" );
		mainPanel.add( endPanel, "South" );
		// The window keeps a fixed preferred and minimum size of 400 by 360 pixels.
		mainPanel.setPreferredSize(new Dimension(400, 360));
		mainPanel.setMinimumSize(new Dimension(400, 360));
		
		mainPanel.setOpaque(true);
		setContentPane(mainPanel);

		pack();
		// The window is shown only after pack, once the layout is complete.
		setVisible(true); 

	}

	/**
	 * True only when SelectedLandmark holds one of the nine frame codes; NoSelected and -1 give
	 * false.
	 */
	private boolean isFrameSelected() 
	{
		if(SelectedLandmark != FrameDownerLeft && SelectedLandmark != FrameMiddleLeft && SelectedLandmark != FrameUpperLeft
				&& SelectedLandmark != FrameDownerMiddle && SelectedLandmark != FrameMiddleMiddle && SelectedLandmark != FrameUpperMiddle
				&& SelectedLandmark != FrameDownerRight && SelectedLandmark != FrameMiddleRight && SelectedLandmark != FrameUpperRight)
		{ 
			return false;
		}
		return true;	    
	}

	/**
	 * Adds each image root of the images folder to ISMap as not annotated, using the same image
	 * filter as getImage; roots from a folder chosen earlier stay as keys.
	 */
	private void setImageStatus() 
	{

		// collecte all names of image files',
		File[] list =  utilities.Folder.getFilesList(new File(imagesFolder));
		int listsize = list.length;
		int i;
		for(i=0; i<listsize; i++)
		{
			if ( list[i].isFile() ) 
			{
				String name = list[i].getName();	
				String rname = utilities.Path.getRootName(name);
				if (!rname.equals(""))
				{
					String extension = utilities.Path.getExtension(name);
					if (extension.equals("bmp") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("gif")
							|| extension.equals("tif") || extension.equals("tiff") || extension.equals("png") ||
							extension.equals("BMP") || extension.equals("JPG") || extension.equals("JPEG") || extension.equals("GIF")
							|| extension.equals("TIF") || extension.equals("TIFF") || extension.equals("PNG"))
					{
						// Images sharing a root name with different extensions give one key.
						ISMap.put( rname, false ); 
					}
				} 
			} 
			 
		} 
	}

	/**
	 * Marks as annotated every image root that has a ".txt" file in the annotations folder.
	 */
	private void updateImageStatus() 
	{

		// collecte all names of annotation files
		File[] list =  utilities.Folder.getFilesList(new File(annotationsFolder));
		int listsize = list.length;
		int i;
		
		for(i=0; i<listsize; i++)
		{
			if ( list[i].isFile() ) 
			{
				String name = list[i].getName();	
				String rname = utilities.Path.getRootName(name);
				if (!rname.equals(""))
				{
					String extension = utilities.Path.getExtension(name);
					
					if(extension.equals("txt"))
					{
						// replace ignores roots that are not already keys, so annotation files
						// without a matching image add no entry.
						ISMap.replace( rname, true ); 
					}
				} 
			} 
			
		} 	
	}

	/**
	 * Loads annotations from the given text file, then shows the named image from the images
	 * folder; if that folder holds no image files nothing is shown.
	 */
	public void run(String filename, String textfilename) 
	{
		TheAnnotations.load(textfilename);
		showImage(filename);
	}
}
