import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.net.URL;

/** Draws the current state of the drawing, updates it as requested (using the "userDrawing"
    method of its parent gdraw) and handles mouse events (mouseDown, mouseUp, mouseDrag),
    passing them on to the text handling of the parent when text is being edited */

class ImageCanvas extends Panel implements Runnable
{    public final int imageLoadRetries = 1;
    public double scalefactor = 1.0;   // scale factor from initial point (image size) to current
    
    private int m_first_time = 0;
    
    /** the m_Image that was loaded */
    public Image m_Image;
    
    private Image photoImage;
    private Image fadedImage;
    
    /** pixels of the image (if loaded, scaled to drawing size) */
    public int[] m_Image_pixels;
    
    /** true if an image has been successfully loaded */
    public boolean m_loaded = false;
    
    private boolean faded_ready = false;
    
    /** the parent applet */
    private gdraw m_applet;
    
    /* line currently being drawn */
    private LineDrawingElement m_current_line;    
    
    private boolean doubleBuffering;
    Image backBuffer = null;
    private Object backBufferSyncObject = new Object();
    /** the back buffer is actively being used */
    public boolean back_buffer_active = false;
    
    /** set once something has been painted */
    public boolean somethingToLookAt = false;
    private Rectangle fullClipBounds; 

    /** the pixel grabber that was used to grab the image */
    PixelGrabber m_image_pg;
    
    /** a paint is pending */
    private boolean m_waiting_for_painting = false;
    private boolean firstRepaintStarted = false;
    private boolean nonDrawing = false;
    
    /** manages the form graphics */
    private MultiGraphics m_multi_graph;
    
    /** determines whether the user is allowed to mouse this window (if so, we allow
        mouseDown etc) */ 
    private boolean m_user_actions = false;
    
    /** allows mouse drawing even while user actions are turned off */ 
    private boolean m_shadow_actions = false;
    
    /** if this is true the user is pressing the mouse */
    private boolean m_mouse_down = false;
    
    /** if user is not allowed to mouse this window, we show a 
     *  "wait" cursor so they know they can't
     */
    private boolean m_wait_cursor = false;
    
    /** the "wait" cursor that represents "can't edit right now" */
    private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    
    /** the cursor it gets changed to when the user can mouse this window */
    private Cursor drawingCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    
    /** the color of the window background */
    private Color m_background_color;
    
    /*  ------------------------------------------------------------------------------  */
    /*  methods  */
    /*  ------------------------------------------------------------------------------  */
    
    public Image getBackBuffer()
    {     synchronized (backBufferSyncObject)
			 {
			 	 return backBuffer;
			 }
		}
    
    public void allowShadowActions(boolean val) { m_shadow_actions = val; }
    
    /**
     * Every cursor change goes through here and is dropped while the applet suppresses cursor
     * changes.
     */
    public void setCursor(Cursor c)
    {  if(!m_applet.suppressCursorChanges)
       { super.setCursor(c); }
    }

    public void addNotify()
    {    super.addNotify();
         // Applied once the native peer exists.
         setCursor(waitCursor);
    }

    /** set the canvas to not allow the user to mouse it */
    public void noUserCanvasActions()
    {    if(nonDrawing) return;
         // A non-drawing canvas is left untouched by this call.
         m_user_actions = false;
         setCursor(waitCursor);
         m_wait_cursor = true;
    }

    /** set the canvas to allow the user to mouse it*/
    public void restoreUserCanvasActions()
    {    if(!nonDrawing) m_user_actions = true;
         // While the mouse is down the wait cursor stays, and setMouseDown(false) restores it
         // later.
         if(!mouseIsDown()) restoreCursor();
    }
    
    private void restoreCursor()
    {    m_wait_cursor = false;
         setCursor(drawingCursor);
    }

    /** returns whether a paint is pending */
    public synchronized boolean waitingForPainting()
    {    return m_waiting_for_painting;
    }
    
    /** sets whether a paint is pending and lets the applet recheck user actions */
    public synchronized void setWaitingForPainting(boolean val)
    {    m_waiting_for_painting = val;
         // While the mouse is held, the recheck is left to setMouseDown(false) on release.
         if(!mouseIsDown())
         {    m_applet.checkUserActions();
         }
    }
    
    // set whether user is pressing the mouse
    private synchronized void setMouseDown(boolean val)
    {    m_mouse_down = val;
         m_applet.checkUserActions();
         // The wait cursor is cleared on release only when user actions are allowed again, since
         // restoreUserCanvasActions skips the cursor while the mouse is down.
         if(!val && m_user_actions & m_wait_cursor) restoreCursor();
    }
    
    // returns true if the mouse is currently down
    private synchronized boolean mouseIsDown()
    {  return(m_mouse_down); }

    /** create a new ImageCanvas
        @param parent the applet this is a subcomponent of
        @param bg the background color
        @param is_double_buffered whether area should be double buffered
        (drawn to an offscreen buffer then displayed), otherwise single-buffered
        @param allow_drawing whether the user may draw on the canvas
     */
    public ImageCanvas(gdraw parent, Color bg, boolean is_double_buffered, boolean allow_drawing)
    {    m_applet = parent;
         // Runs before nonDrawing is assigned, so the early return cannot fire here. The canvas
         // always starts with user actions off and the wait cursor set.
         noUserCanvasActions();
         
				  this.doubleBuffering = is_double_buffered;
				  nonDrawing = !allow_drawing;
				  if(m_applet.debug) System.out.println("canvas drawing enabled: " + allow_drawing);
				 
				  m_background_color = bg;
				  setBackground(m_background_color);
				 
					setFont(new Font("Helvetica", Font.PLAIN, 12));
    }
    
    /** return the preferred size for this window (read preferred window width and height from parent) */
    public Dimension getPreferredSize()
    { return new Dimension(m_applet.getCanvasWidth(), m_applet.getCanvasHeight()); }
    
    /**
     * The older AWT size method forwards to getPreferredSize, so both report the parent's canvas
     * size.
     */
    public Dimension preferredSize() { return getPreferredSize(); }
    
    /** return the minimum size for this window (same as the preferred size) */
    public Dimension getMinimumSize()
    { return getPreferredSize(); }
    
    public Dimension minimumSize() { return getMinimumSize(); }
    
    /** set where to get form graphics data from */
    public void setMultiGraph(MultiGraphics new_form_graphics)
    {  m_multi_graph = new_form_graphics; }
    
    /** method called to initialize after initial creation (standard) */
    public void init()
    {    setSize(m_applet.getCanvasWidth(), m_applet.getCanvasHeight());
         fullClipBounds = new Rectangle(0,0,m_applet.getCanvasWidth(), m_applet.getCanvasHeight());  
    }

    /** return the insets for the border of this window */
    public Insets insets()
    { return(new Insets(0,0,0,0)); }

    /** update the display. Calls paint() */
    public void update(Graphics g)
    {    paint(g);
    }
    
    public Color getBackgroundColor()
    {  return m_background_color;
    }

    /*  -------------------------------------------------------------------------  */

    private String previous_string = "";
		
		public boolean waitForImage(Image img, String img_descr)
		{ return waitForImage(img, -1, img_descr);
		}
		  
		// wait for image with or without a timeout
		// a timeout of zero or less waits without a time limit;
		// a negative one also retries while the load is aborted
		// returns whether image was successfully loaded
		
		public boolean waitForImage(Image img, int timeout_millisecs, String img_descr)
		{  MediaTracker tr = new MediaTracker(this);
		   // A negative timeout repeats the wait for as long as the load ends ABORTED. A zero
		   // timeout waits without a limit but does not retry.
		   do{
		        {    Runtime r = Runtime.getRuntime();
		             r.gc();
					       System.out.println("waitForImage"
				         + " Total memory " + r.totalMemory()
				         + " Free memory " + r.freeMemory());
		        }
		    
		        try
		        {    tr.addImage(img,0);
		             if(timeout_millisecs > 0)
		             { tr.waitForID(0, timeout_millisecs); }
		             else
		             { tr.waitForID(0); }
		        }
		        catch(InterruptedException e)
		        {    e.printStackTrace();
		             return false;
		        }
		   }while(timeout_millisecs < 0 && (tr.statusID(0,false) & MediaTracker.ABORTED) != 0 );
		   
		   // Only an ERRORED status makes this return false. A wait that timed out or was aborted
		   // without error returns true. Being interrupted returns false.
		   int status = tr.statusID(0,false);
		   if((status & MediaTracker.ERRORED) != 0)
		   { System.out.println("waitForImage: Error loading " + img_descr); }
		   
		   System.out.println("status " +  status + 
		                              " L " + MediaTracker.LOADING +
		                              " A " + MediaTracker.ABORTED +
		                              " E " + MediaTracker.ERRORED +
		                              " C " + MediaTracker.COMPLETE
				     + " Error " + tr.isErrorID(0)
				     + " check " + tr.checkID(0)
		           );
		    
		   return !tr.isErrorAny();      
		}

		
    /** gets the m_Image (if any) specified in the parameters and stores it in "m_Image" */
    public void loadImage()
    {	String image_source = m_applet.getImageSource();
	    String photo_str = m_applet.getPhotoString();
	    if(m_applet.debug)
      { System.out.println( "loadImage str ["
          + photo_str + "] prev [" + previous_string + "]" + m_loaded ); }
	  
	    // "none" as the source, or no photo string, both mean that no image is wanted.
	    if(image_source.equals("none") || photo_str == null)
	    {   photo_str = "";  }
	        
	    if(photo_str != "")
	    {  System.out.println("loadImage: Attempting to load background image "
                                   + photo_str);
	    }
	    else { System.out.println("loadImage: no background image requested");  }
	    
	    String simple_name = m_applet.getFinalNameFromPath(photo_str);
      imagePixelsReady = false;
      scalefactor = 1.0;
	    m_loaded = false;
	    URL test_img_file = null;
	    
	    // see if source is in cache
	    boolean from_cache = m_applet.setImageFromMemoryCache(photo_str);
	    
	    // Sources are tried in order, stopping at the first that loads: next to the input file or
	    // URL, then photo_str as a local file path, then relative to the document base, then the
	    // same path on the document base's host.
	    if(!photo_str.equals("") && !from_cache)
	    {
	    if(!m_applet.isStandAlone())
	    { if(m_applet.input != null)
	      {    File f = m_applet.input.getFileObject();
	           if(f != null)
	           {    File photo_file = new File(f.getParent(), simple_name);
                try
		            { test_img_file = new URL("file","",photo_file.toString().replace('\\','/'));
                  System.out.println("trying image url (from input as file) " + test_img_file);
		            }
		            catch(Exception e)
		            {   System.out.println("failed to create url from input (as file) for photo "
		                                   + photo_file.toString());
		                test_img_file = null;
		            }
	           }
	           else
	           {    try
		             { URL input_url = m_applet.input.getURL();
		               test_img_file = new URL(input_url, simple_name);
		               System.out.println("trying image url (from input as url) " + test_img_file);
		             }
		             catch(Exception e)
		             {   System.out.println("failed to create url from input (as url) for photo "
		                                   + m_applet.input.toString());
		                 test_img_file = null;
		             }
	          }
	          
	          if(test_img_file != null)
	          {    m_Image = m_applet.getImage(test_img_file);
	               m_loaded = waitForImage(m_Image, "background image");
	          }
	      }
    
	      if( m_loaded == false
	              && ( image_source.equals("file")
                       ||
                  (image_source.equals("here") && m_applet.input != null && m_applet.input.isLocalFile())
                  ) 
              )
        {	try
	        { test_img_file = new URL("file", "", photo_str.replace('\\', '/'));
            System.out.println("trying image file url: " + test_img_file);
            m_Image = m_applet.getImage(test_img_file);
            m_loaded = waitForImage(m_Image, "background image");
	        }
	        catch(Exception e)
	        {   e.printStackTrace();
	            m_Image = null;
	            m_loaded = false;
	        }
        }
    
	      if(m_loaded == false)
	      {    try
	           {    String search_file_name = photo_str;
	                if(image_source.equals("file"))
	                {   search_file_name = simple_name; }
	                // For "file" sources only the final name is looked up relative to the document
	                // base; other sources keep the full photo_str.
	                test_img_file = new URL(m_applet.getDocumentBase(), search_file_name);
	                if(m_applet.useAbsoluteImagePath) 
	                { m_applet.setPhotoString(test_img_file.toExternalForm()); }
	                System.out.println("trying image file url: " + test_img_file);
	                m_Image = m_applet.getImage(test_img_file);
	                m_loaded = waitForImage(m_Image, "background image");
                  
	                if(m_loaded == false)
                  { URL dburl = m_applet.getDocumentBase();
                    // Keeps the resolved path and query but forces the document base's protocol,
                    // host and port.
                    URL new_url = new URL(dburl.getProtocol(), dburl.getHost(), dburl.getPort(), test_img_file.getFile());
                    
                    System.out.println("trying image file url: " + test_img_file);
                    m_Image = m_applet.getImage(new_url);
                    m_loaded = waitForImage(m_Image, "background image");
                  }
                  
	           }
	           catch(Exception e)
	           {    e.printStackTrace();
	                m_Image = null;
	                m_loaded = false;
	           }
	      }
	    }
	    else // standalone
	    { System.out.println("standalone");
	      m_Image = Toolkit.getDefaultToolkit().getImage(photo_str);
	      m_loaded = waitForImage(m_Image, "background image");
	    }
    
	    // Any failed attempt leaves no image, photo image or pixel array behind.
	    if(m_Image == null || m_loaded == false)
	    {   m_loaded = false;   // didn't load
	        m_Image = null;
	        photoImage = null;
	        m_Image_pixels = null;
	    }
        
	    if(test_img_file != null) 
	      System.out.println("Loaded image from url: " + test_img_file);
	    }
    
	    if(m_loaded)
	    {    m_applet.adjustToBounds = true;
	         int i_width = m_Image.getWidth(null);
	         int i_height = m_Image.getHeight(null);
	         
	         // if didn't set drawing bounds previously set them here
	         // to current width, height
	         // and shrink them if the image is smaller
	         if(m_applet.drawingWidth < 0)
	         { m_applet.setDrawingBounds(0,0,i_width,i_height); }
	         // Shrinks the drawing bounds to fit the image. For example, a 300 px wide image with
	         // drawingLeft 20 and drawingRight 400 gives a width of 280.
	         if(i_width < m_applet.drawingRight)
	         { m_applet.setDrawingBounds(m_applet.drawingLeft, m_applet.drawingTop,
	                                 i_width-m_applet.drawingLeft, m_applet.drawingHeight);
	         }
	         if(i_height < m_applet.drawingBottom)
	         { m_applet.setDrawingBounds(m_applet.drawingLeft, m_applet.drawingTop,
	                                 m_applet.drawingWidth, i_height-m_applet.drawingTop);
	         }
	         
	         setScalefactor();
	        
	         // The image is rescaled to the scaled drawing's right and bottom edges, so its pixels
	         // line up with canvas coordinates. getScaledInstance is asynchronous, which is why it
	         // is waited for again.
	         if(m_applet.drawingRight != i_width
	                    || m_applet.drawingBottom != i_height)
	         {    m_Image = m_Image.getScaledInstance(m_applet.drawingRight,
	                                    m_applet.drawingBottom, Image.SCALE_DEFAULT);
	              m_loaded = waitForImage(m_Image, "scaled background image");
	              if(m_loaded == false)
	              { System.out.println("scaling failed"); }
	              else
	              { System.out.println("scaled "
                             + m_Image.getWidth(null)
                             + " " + m_Image.getHeight(null));
	              }
	         }
        }
	    else
	    { System.out.println("drawing width "
              + m_applet.drawingWidth
              + " " + m_applet.drawingRight);
	    	
	      if(m_applet.drawingWidth < 0)
	      { m_applet.setDrawingBounds(0,0,m_applet.m_max_canvas_width,m_applet.m_max_canvas_height); }
	     
	      System.out.println("drawing width " + m_applet.drawingWidth
              + " " + m_applet.drawingRight);
	      setScalefactor();
    
	    }
	    
	    // Dropped so the next paint builds a buffer at the canvas size setScalefactor may have
	    // just changed.
	    deleteBackBuffer();
	     
	    if(m_loaded)
	    { imageLoadedRoutine();
	      m_applet.useFilter = true;
	      System.out.println("image loaded");
	    }
		  else 
		  { m_applet.setImageSource("none"); 
          m_applet.useFilter = false;
          System.out.println("no image loaded");
      }
    invalidate();
    m_applet.validateTopWindow();
    repaint();
    
    }

    /**
     * Shrinks the drawing to fit the maximum canvas and sizes the canvas. The factor is multiplied
     * into scalefactor, so callers reset it to 1.0 first, as loadImage does.
     */
    private void setScalefactor()
    {    int max_cw = m_applet.m_max_canvas_width;
	       int max_ch = m_applet.m_max_canvas_height;
	        
	       System.out.println("set scalefactor: " + m_applet.drawingRight + " " + max_cw
	        + " " + m_applet.drawingBottom + " " + max_ch);
	        
        if(m_applet.drawingRight > max_cw || m_applet.drawingBottom > max_ch)
        {     // scale by whichever side overflows the canvas the most
              // Cross-multiplied ratio test, so no division is needed. For a drawing of 800x400 on
              // a 400x400 canvas, 320000 > 160000 gives a factor of 400/800 = 0.5.
              if(((double)m_applet.drawingRight)*max_ch > ((double)m_applet.drawingBottom)*max_cw)
              { scalefactor *= (double)max_cw / m_applet.drawingRight; }
              else
              { scalefactor *= (double)max_ch / m_applet.drawingBottom; }
              
	        // Casting to int truncates: 0.5 applied to 801 gives 400.
	        m_applet.drawingLeft = (int)(m_applet.drawingLeft*scalefactor);
	        m_applet.drawingRight = (int)(m_applet.drawingRight*scalefactor);
	        m_applet.drawingTop = (int)(m_applet.drawingTop*scalefactor);
	        m_applet.drawingBottom = (int)(m_applet.drawingBottom*scalefactor);
	        m_applet.drawingWidth = (int)(m_applet.drawingWidth*scalefactor);
	        m_applet.drawingHeight = (int)(m_applet.drawingHeight*scalefactor);
        }
        
	      if(m_applet.adjustToBounds)
	      {   m_applet.setCanvasWidth(m_applet.drawingWidth);
                  m_applet.setCanvasHeight(m_applet.drawingHeight);
		  }else {
		    m_applet.setCanvasWidth(m_applet.m_max_canvas_width);
	        m_applet.setCanvasHeight(m_applet.m_max_canvas_height);
	      }
      
        // Resets the window size and the full clip bounds used by repaint to the new canvas size.
        init();  // reset window size!
    }

    /** grab the pixels of the loaded image and create the photo image from them */
    private void imageLoadedRoutine()
    { 
    	int i_width = m_Image.getWidth(null);
      int i_height = m_Image.getHeight(null);
      System.out.println("Image width "
                             + i_width
                             + "  height "
                             + i_height);
        
        // When the pixels are already marked ready, the existing m_Image_pixels are reused rather
        // than grabbed again.
        if(!imagePixelsReady)   
        {    // get the pixels of the image
             m_Image_pixels = new int[i_width*i_height];
             // Scan size equals the width, so the pixel of (x,y) is at y*i_width + x in the array.
             m_image_pg = new PixelGrabber(m_Image, 0, 0, i_width, i_height, m_Image_pixels, 0, i_width);
            imagePixelsReady = false;
             try{    m_image_pg.grabPixels();
                    imagePixelsReady = true;
             } 
             catch(InterruptedException e)
             { System.out.println("pixel grabbing interrupted");
               e.printStackTrace(); 
             }
        }
         
        // photoImage is built from the grabbed pixel array, so it reflects whatever that array
        // holds.
        photoImage = createImage(new MemoryImageSource(i_width,i_height,m_Image_pixels,0,i_width));
    }
    
    public boolean imagePixelsReady;
    private boolean flush_faded = false;

    /** paints the image (if any). Should only be called by paint, but visible
        just in case */
    public void drawImage(Graphics g)
    {

        if(m_applet.debug)
        { System.out.println("drawImage " + m_loaded + imagePixelsReady); }

				// Pixels still not ready at paint time are grabbed again on the painting thread
				// before drawing.
				if(m_loaded && !imagePixelsReady)
				{		photoImage.flush();
						System.out.println("drawImage: pixels not ready");
            try{ m_image_pg.grabPixels();
                 imagePixelsReady = true;
            } 
            catch(InterruptedException e)
            { System.out.println("draw image pixel grabbing interrupted");
              e.printStackTrace(); 
            }
            
				}
							
				int x = 0;
				int y = 0;
				
				// The photo is drawn only when fadeAlpha is positive; otherwise the area is filled
				// white.
				if(m_loaded && m_applet.fadeAlpha > 0)
	      {     if(m_applet.debugPaint == true) System.out.println("drawing unfaded image....");
	            g.drawImage(photoImage, x, y, this);
        }
   			else 
   			{  if(m_applet.maskToBounds == true)
				   {  g.setColor(Color.black);
				      // With masking on, everything outside the drawing bounds stays black.
				      g.fillRect(0,0,m_applet.getCanvasWidth(), m_applet.getCanvasHeight());
					 	g.setColor(Color.white);
					 	g.fillRect(m_applet.drawingLeft,m_applet.drawingTop,
					               m_applet.drawingWidth,m_applet.drawingHeight);
					 	System.out.println("mask to " + m_applet.drawingLeft
					                    + " " + m_applet.drawingTop
					                    + " " + m_applet.drawingWidth
					                    + " " + m_applet.drawingHeight);
         }
         else
         {    g.setColor(Color.white);
              g.fillRect(0,0,m_applet.getCanvasWidth(), m_applet.getCanvasHeight());
         }
			   if(m_applet.debug) System.out.println("drawImage height"+ m_applet.getCanvasHeight());
				        
      }
   }
    
    private boolean paintRequested = false;
    private boolean painting = false;
    private Rectangle clipUnion;
    
    Pen currentLinePen;
    
    /** Ensure the whole drawing area is repainted, repainting in a separate thread */
    public void repaint()
    {    // repaints the entire area.
        schedulePaint(fullClipBounds);
    }

    /** When Java wants to paint a component, it calls that component's paint method.
        This paint method copies the back buffer if there is one, otherwise it
        schedules a repaint of the clip area */    
    public void paint(Graphics g)
    {    if(backBuffer != null)
    		 { m_applet.setDebugLabel("p",true); 
    		   // A finished back buffer is copied directly, without redrawing the layers.
    		   g.drawImage(backBuffer,0,0,null);
    		 }
    	   else 
    	   { m_applet.setDebugLabel("s",true); 
    	     // With no back buffer, the AWT paint call is turned into a scheduled paint of its
    	     // clip area on the painting thread instead of drawing here.
    	     schedulePaint(g.getClipBounds());
    	   }
    }

    // Sets state appropriately and begins a new painting thread
    // if no painting thread is currently active.
    
    private synchronized void schedulePaint(
        Rectangle clipRect)
    {    paintRequested = true;
        // Requests arriving while a paint is running are merged into one clip rectangle, so a
        // burst of repaints becomes a single pass over their union.
        if (clipUnion == null)
            clipUnion = clipRect;
        else
            clipUnion = clipUnion.union(clipRect);
        // At most one painting thread runs at a time. The flag is cleared only inside
        // regionToPaint, under the same lock, so a request made after the worker's last check
        // always starts a new thread.
        if (!painting) {
            painting = true;
            (new Thread(this)).start();
        }
    }
   
    /** request a repaint and wait for the painting to be done */ 
    public synchronized void repaintAndWait() 
    {    repaint();
         // The method is synchronized on this canvas, so wait() releases the monitor that
         // schedulePaint and regionToPaint need. It returns once the worker runs out of work.
         try
         {    wait();  /* wait for notify */
         }
         catch (Exception ex){}
    }
    
    // Return the region that needs to be repainted; or, if there's no
    // region to paint, set painting to false, and notify anyone
    // waiting for the painting to be done.
    
    private synchronized Rectangle regionToPaint()
    {    if (paintRequested)
         {    paintRequested = false;
              // The union is handed over and reset in one step, so a later request starts a fresh
              // rectangle.
              Rectangle r = clipUnion;
              clipUnion = null;
              return r;
         }
         else
         {    painting = false;
              // Wakes repaintAndWait callers. This happens only when the worker finds no pending
              // request, so waiters resume after every queued region has been painted.
              notifyAll();
              return null;
         }
    }

    /** method for painting of the canvas to be run on a separate thread */
    public void run()
    { 
      /* loop: so long as more painting is requested, can execute */
      
    	if(m_applet.debug)System.out.println("<<<<< CANVAS RUN " + Thread.currentThread());
      
    	Rectangle rect;
    	
      // Keeps painting until regionToPaint reports nothing pending; that same call clears the
      // painting flag.
      while ((rect = regionToPaint()) != null)
      {    Graphics g = null;
           try
          {    g = getGraphics();
               if(m_applet.debugPaint) System.out.println("calling doPaint");
               g.setClip(rect.x, rect.y, rect.width, rect.height);
               doPaint(g);
          } 
          catch (Exception ex)
          {    System.out.println("Exception while painting");
               ex.printStackTrace();
          }
          finally
          {    if(g != null) g.dispose();
               setWaitingForPainting(false);
               // Runs for every painted region, even when doPaint throws, so the graphics is
               // disposed and the pending flag and the one-shot element to deactivate are always
               // cleared.
               if(m_applet.inactivateUponPaint != null)
               {   m_applet.inactivateUponPaint.deactivate();
                   m_applet.inactivateUponPaint = null;
               }
               
               if(m_applet.debugPaint)System.out.println("paint run done");
               
          }
      }
      if(m_applet.debug) System.out.println(">>>>>> CANVAS RUN DONE " + Thread.currentThread());
    } 

    public Graphics getBackBufferGraphics()
    {  synchronized (backBufferSyncObject) 
        {	if(backBuffer != null) 	
        	{ return backBuffer.getGraphics(); }
        	return null;
        }
    }
    
    /** deletes the back buffer (if any) */
    public void deleteBackBuffer()
    {  synchronized (backBufferSyncObject)
	   {  backBuffer = null;
	   }
    }

    /** painting worker method (double buffered if enabled) */
    public void doPaint(Graphics display_graphics)
    {   Graphics gr;
        
        // The back buffer is created lazily at the current canvas size. deleteBackBuffer forces it
        // to be rebuilt after the canvas size changes.
        synchronized (backBufferSyncObject) 
        {   if (doubleBuffering && backBuffer == null )
                backBuffer = createImage(m_applet.getCanvasWidth(), m_applet.getCanvasHeight());

            if (backBuffer != null )
            {    gr = backBuffer.getGraphics(); // get the Graphics from the Image
                back_buffer_active = true;
            }
	        else
            {    gr = display_graphics;
            }
        }
        
    		 try
    		 {  if(m_applet.debugPaint) { System.out.println("g " + display_graphics + " gg " + gr
                                + " back buffer " + backBuffer);}
    		 	// Layer order matters: background image first, then user shapes, then text, each
    		 	// drawn over the one before.
    		 	drawImage(gr);
    			m_applet.userDrawing(gr); // draw shapes
                if(m_applet.enableText) m_applet.paintText(gr);
                
                if (gr != display_graphics)
                { // copy the back buffer to the screen
                    if(m_applet.debugPaint) System.out.println("copying back to front");
                    display_graphics.drawImage(backBuffer, 0, 0, null);
                    if(m_applet.debugPaint) System.out.println("...done");
                    // Only the back buffer's graphics are disposed here; the display graphics
                    // belong to the caller.
                    gr.dispose();
                }
            }
        	finally
        	{	synchronized (backBufferSyncObject) 
                { back_buffer_active = false; }
                
            // Set, and auto replay offered, even when painting failed part way.
            somethingToLookAt = true;
            m_applet.maybeStartAutoReplay(true, false);
    	}
    }
    
    /** gets the photo image (if an image is loaded) */
    public Image getPhoto()
    { if(m_loaded)
      { return photoImage; }
      return null;
    }
      
    /*  ---------------------------------------------------------------------  */
    /* handles receiving mouse events  */
    /*  ---------------------------------------------------------------------  */

    /** mouse dragged. If the mouse is not down, acts like "mouseDown" first
    */

    public boolean mouseDrag(Event e, int x, int y)
    {  int o_x = x;
       int o_y = y;
       // Screen coordinates are divided by scalefactor to get drawing coordinates. With
       // scalefactor 0.5, a drag at x=100 maps to 200.
       if(scalefactor != 1.0)
       { o_x = (int)(x/scalefactor);
         o_y = (int)(y/scalefactor);
       }
       if(m_applet.doingText())
       {    m_applet.textMouseDrag(o_x,o_y);
            return(true);
       }
    
    
       // The raw coordinates are passed on because mouseDown applies the scaling itself.
       if(!mouseIsDown())
       { mouseDown(e, x, y); }
    
       // Still false if mouseDown refused the press, in which case the drag adds nothing.
       if(mouseIsDown())
       {    Point p = currentLinePen.nextPoint(o_x,o_y);
            
            if(m_applet.isLasso())
            { m_applet.addToPolygon(p.x,p.y,DrawingElement.DRAW_TEMPORARY_LASSO,true); }
            else
            {    m_current_line.addPoint(p, true);
            }
        }
        
        return(true);
    }

    /** mouse down. Starts a new line (or lasso polygon) with the current pen,
     * or passes the event on when text is being edited
     */

    public boolean mouseDown(Event evt, int x, int y)
    {
    	int o_x = x;
    	int o_y = y;
    	if(scalefactor != 1.0)
    	{ o_x = (int)(x/scalefactor);
    	  o_y = (int)(y/scalefactor);
    	}
    	// Runs on every press, including presses that go to text editing.
    	m_applet.truncateDrawing();
    if(m_applet.doingText())
    {    m_applet.textMouseDown(o_x,o_y);
        return(true); 
    }

    // Shadow actions allow drawing even while user actions are switched off.
    if(m_user_actions == true || m_shadow_actions == true)
    {    setMouseDown(true);   
              
              currentLinePen = m_applet.getCurrentPen();
              currentLinePen.startLine(o_x,o_y);

              if(m_applet.isLasso())
              {	m_applet.addToPolygon(o_x,o_y,DrawingElement.DRAW_TEMPORARY_LASSO,true); }
              else
              { Color c;
                // A null color marks the line as an eraser stroke.
                if(m_applet.getEraser())
                { c = null; }
                else
                { c = m_applet.getColor(); }
                
                
                m_current_line = new LineDrawingElement(m_applet,c,
                                                       m_applet.getThickness());
                
                m_current_line.addPoint(new Point(o_x,o_y), true);
                  
              }
              
    
        }
        return(true);
    }


    /** mouse moved. Passed on to text editing when text is being edited
    */

    public boolean mouseMove(Event e, int x, int y)
    {  if(m_applet.doingText())
       {    m_applet.textMouseMove((int)(x/scalefactor),(int)(y/scalefactor));  }
       return(true);
    }


    boolean first_mouse_up = true;
    int mouse_up_counter = 0;

    final int too_much_stuff = 20;

    /** mouse up. See "mouseDown" for details */
    public boolean mouseUp(Event evt, int x, int y)
    {    int o_x = x;
         int o_y = y;
         if(scalefactor != 1.0)
         { o_x = (int)(x/scalefactor);
            o_y = (int)(y/scalefactor);
         }
         
         if(m_applet.doingText())
         {    m_applet.textMouseUp(o_x,o_y);  
            }
         else
         {    if(mouseIsDown() == true)
              {    setMouseDown(false);
                  
                   if(m_applet.isLasso())
                   { m_applet.addToPolygon(o_x,o_y,DrawingElement.DRAW_TEMPORARY_LASSO,true); }
                   else
                   {   m_current_line.addPoint(new Point(o_x,o_y), true);

                        // Only lines are saved on release; a lasso just receives its last point.
                        m_applet.saveElement(m_current_line, true);    
                    }
                   
                   // Runs after every completed stroke or lasso.
                   if(m_applet.userWorkIsDefective()) {m_applet.moveOriginalToUserWork();}
            }
            
        }
        // With text enabled, every release repaints, including text-editing releases.
        if(m_applet.enableText)
        { repaint();
				}
        return true;
    }
}
