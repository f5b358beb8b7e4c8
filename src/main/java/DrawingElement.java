import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

// Hold an element which is used to complete a drawing. Subclasses
// can be line, lasso, text.

abstract class DrawingElement {
    
    // Static definitions
    final static int DRAW_TEMPORARY_LASSO = 3;
    /**
     * Lasso targets: permanent draws into the original image, temporary into the user work,
     * screen-only into neither.
     */
    final static int DRAW_PERMANENT_LASSO = 4;
    final static int DRAW_SCREEN_LASSO_ONLY = 5;

    // deal with erasures -- extract region of image and create a mask
    // which is set temporarily for displaying on the canvas.

    public static void showErasures(gdraw app, int x1, int y1, int x2, int y2) {
	System.out.println("show er" + x1 + " " + y1 + " " + x2 + " " + y2);
	Image orig = app.getOriginal();
	// Locks the original image, as just_draw_line does, so erasure display and line drawing never
	// interleave.
	synchronized (orig) {
	    // Okay, first extract region from the original image

	    int w = Math.abs(x2 - x1) + 4;
	    int h = Math.abs(y2 - y1) + 4;
	    int x = x2 < x1 ? x2 - 2 : x1 - 2;
	    int y = y2 < y1 ? y2 - 2 : y1 - 2;
	    int maxw = app.getCanvasWidth();
	    int maxh = app.getCanvasHeight();
	    // Taken before clamping, so a box lying wholly left of or above the canvas is rejected
	    // below.
	    int right = x + w;
	    int bottom = y + h;
	    if (x < 0) {
		x = 0;
	    }
	    if (y < 0) {
		 y = 0;
	     }
	    // Clamps the box to the canvas so the pixel reads stay in range.
	    if (x + w > maxw) {
		w = maxw - x;
	    }
	    if (y + h > maxh) {
		h = maxh - y;
	    }


	    if (w <= 0 || h <= 0 || right <= 0 || bottom <= 0) {
		// outside bounds of image
		return ;
	    }

	    // Create an image which will be modified to contain the
	    // temporary mask. One for the full image, and one for the mask
	    // extracted from it. Also save a region of the image.
	    Image maskedImage = app.createImage(new MemoryImageSource(w, h, app.getImagePixels(), y * maxw + x, maxw));
	    Image masker = null;
	    
	// Extract the pixels of interest from the full image.
	int []pixels = new int[w * h];
	// Scan width w packs the grabbed rows tightly into pixels.
	PixelGrabber grabber = new PixelGrabber(orig, x, y, w, h, pixels, 0, w);
	try {
	    grabber.grabPixels();
	} catch (InterruptedException e) {
	    // why would anything interrupt this?
	}

	// Create a filtered image which can be used to combine with another
	// image to produce transparency
	masker = app.createImage(new MemoryImageSource(w, h,pixels, 0, w));
	TransparentFilter filter = new TransparentFilter(app);
	Image filteredimage = app.createImage(new FilteredImageSource(masker.getSource(), filter));

	Graphics backg = app.getImageCanvas().getGraphics();
	System.out.println("show err"+x+" "+y+" "+w+" "+h);
	
	// Masked region first, then the filtered overlay on top. The back buffer gets the same pair so
	// both stay alike.
	backg.drawImage(maskedImage, x, y, null);

	// Modulate the foreground by an image which combines black with what is under
	// the mask. (filtered image has color key stored for each pixel).
	
	// Now modulate the combination
	backg.drawImage(filteredimage, x, y, null);

	Graphics bbg = app.getBackBufferGraphics();
	if (bbg != null) {
	    bbg.drawImage(maskedImage, x, y, null);
	    bbg.drawImage(filteredimage, x, y, null);

	    bbg.dispose();
	}
	
	backg.dispose();
	}
    }

    // Draw a line in the given colormap index. If updateWork, draw
    // simultaneously into the user work so that the line can be undone.
    public static void just_draw_line(gdraw app, int x1, int y1, 
				      int x2, int y2, 
				      int colormap_index, int lineWidth,
				      boolean updateWork,
				      boolean deferErasure,
				      Graphics backg,
				      Graphics other_backg)
    {
	double scale_factor;
	app.getPhoto();
	
	// With useFilter off, a negative index is replaced here, so the erase branch below is reached
	// only with useFilter on or if this lookup yields -1.
	if (colormap_index < 0 && !app.useFilter) {
	    // erase/xor case
	    colormap_index = app.getColorIndex(Color.white);
	}
	
	// Scales into image coordinates, truncating: factor 1.5 turns 7 into 10.
	scale_factor = app.getScalefactor();
	if (scale_factor != 1.0) {
	    x2 = (int)(scale_factor * x2);
	    y2 = (int)(scale_factor * y2);
	    x1 = (int)(scale_factor * x1);
	    y1 = (int)(scale_factor * y1);
	}
	
	Image original = app.getOriginal();
	synchronized (original) {
	    if (colormap_index == -1) { 	// erase
		// draw the line into the original image
		
		Graphics g = original.getGraphics();
		g.setColor(app.getImageEraseColor());
		DrawingElement.drawThickLine(g, x1, y1, x2, y2, lineWidth);
		
		g.dispose();
		
		// Without updateWork the user work is left unchanged and marked defective instead.
		if (updateWork) {
		    // destructive to the work
		    g = app.getUserWork().getGraphics();
		    g.setColor(app.getImageEraseColor());
		    DrawingElement.drawThickLine(g, x1, y1, x2, y2, lineWidth);
		    g.dispose();
		} else {
		    // completely destroy
		    app.setUserWorkDefective();
		}
		
		// full canvas background
		if (updateWork) {
		    // canvas and backbuffer if available
		    if (!app.useFilter) { // draw onto foreground/bufferimage
			Graphics background = app.getImageCanvas().getGraphics();
			background.setColor(Color.white);
			DrawingElement.drawThickLine(background, x1, y1, x2, y2, lineWidth);
			background.dispose();
			
			if (other_backg != null) {
			    other_backg.setColor(Color.white);
			    DrawingElement.drawThickLine(other_backg, x1, y1, x2, y2, lineWidth);
			}
		    } else {
			// With deferErasure and no incremental display, the region is only collected for
			// later. Otherwise it is shown now.
			if (deferErasure && !app.showIncrementalErasures) {
			    app.addToErasureRegion(x1, y1, x2, y2);
			} else {
			    // deal with erasures -- extract region of image and
			    // create a mask which is set temporarily for displaying on the
			    // canvas.
			    showErasures(app, x1, y1, x2, y2);
			}
		    }
		}
	    } else {		  // non-erase
		// Information may be already erased behind the drawn pen region foreground
		// case can happen if showIncrementalErasures is true
		
		app.showErasures();
		app.multi_graph.setColor(colormap_index);
		app.multi_graph.drawThickLine(x1, y1, x2, y2, lineWidth);
		
		// backg is drawn only when replayDrawOnCanvas is set; other_backg whenever given.
		if (backg != null && app.replayDrawOnCanvas) {
		    backg.setColor(app.getDrawingColor(colormap_index, app.DRAW_ON_CANVAS));
		    DrawingElement.drawThickLine(backg, x1, y1, x2, y2, lineWidth);
		}

		if (other_backg != null) {
		    other_backg.setColor(app.getDrawingColor(colormap_index, app.DRAW_ON_CANVAS));
		    DrawingElement.drawThickLine(other_backg, x1, y1, x2, y2, lineWidth);
		}
	    }
	}
    }

    // Draw a line whatever way is cheapest to update/redraw
    public static void cheap_just_draw_line(gdraw app, int x1, int y1, 
					    int x2, int y2, 
					    int lineWidth,
					    boolean updateWork,
					    boolean deferErasure,
					    Graphics backg,
					    Graphics other_backg)
    {
	double scale_factor;
	
	app.getPhoto();
	
	scale_factor = app.getScalefactor();
	if (scale_factor != 1.0) {
	    x2 = (int)(scale_factor * x2);
	    y2 = (int)(scale_factor * y2);
	    x1 = (int)(scale_factor * x1);
	    y1 = (int)(scale_factor * y1);
	}

	// Optimized

	if (backg != null) {
	    DrawingElement.drawThickLine(backg, x1, y1, x2, y2, lineWidth);
	}
	if (other_backg != null) {
	    DrawingElement.drawThickLine(other_backg, x1, y1, x2, y2, lineWidth);
	}
    }

    // Draw a lasso.
    public static void draw_lasso(gdraw app, int x1, int y1, int x2, int y2,
				  int lineWidth,
				  int lasso_id,
				  boolean showLasso,
				  Graphics backg)
    {
	Graphics g;
	double scale_factor;
	
	scale_factor = app.getScalefactor();
	if (scale_factor != 1.0) {
	    x2 = (int)(scale_factor * x2);
	    y2 = (int)(scale_factor * y2);
	    x1 = (int)(scale_factor * x1);
	    y1 = (int)(scale_factor * y1);
	}
	
	

	// Create the lasso in the given image
	if (lasso_id == DrawingElement.DRAW_PERMANENT_LASSO) {
	    g = app.getOriginal().getGraphics();
	} else if (lasso_id == DrawingElement.DRAW_TEMPORARY_LASSO) {
	    g = app.getUserWork().getGraphics();
	} else if (lasso_id == DrawingElement.DRAW_SCREEN_LASSO_ONLY) {
	    g = null;
	} else {
	    System.out.println("draw_lasso: unknown lasso type " + lasso_id);
	    return ;
	}
	
	// The lasso goes into the target image in the erase colour; on screen it is cyan.
	if (g != null) {
	    // paint with erase color
	    g.setColor(app.getImageEraseColor()); 
	    DrawingElement.drawThickLine(g, x1, y1, x2, y2, lineWidth);
	    g.dispose();
	}

	
	if (showLasso) {

	    // Without a given backg, the back buffer is drawn too and the canvas graphics fetched.
	    if (backg == null) {
		Graphics backbuf = app.getBackBufferGraphics();
		if (backbuf != null) {
		    backbuf.setColor(Color.cyan);
		    DrawingElement.drawThickLine(backbuf, x1, y1, x2, y2, lineWidth);
		    backbuf.dispose();
		}
		backg = app.getImageCanvas().getGraphics();
	    
	    }

	    if (backg != null) {
		backg.setColor(Color.cyan);
		DrawingElement.drawThickLine(backg, x1, y1, x2, y2, lineWidth);
		// Disposes backg even when the caller passed it in, so the caller must not reuse it.
		backg.dispose();
	    }
	}
    }

    

    // Draw a thick line (of width 1 - 5 pixels)
    public static void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int pen_width) {
	
	// The cases fall through on purpose. Width 5 draws 9 lines at offsets of 2, 1 and 0, width 3
	// draws 5, and width 1 draws 1. Any other width draws nothing.
	switch (pen_width) {
	case 5:
	    g.drawLine(x1 - 2, y1, x2 - 2, y2);
	    g.drawLine(x1 + 2, y1, x2 + 2, y2);
	    g.drawLine(x1, y1 - 2, x2, y2 - 2);
	    g.drawLine(x1, y1 + 2, x2, y2 + 2);
	case 3:
	    g.drawLine(x1 - 1, y1, x2 - 1, y2);
	    g.drawLine(x1 + 1, y1, x2 + 1, y2);
	    g.drawLine(x1, y1 - 1, x2, y2 - 1);
	    g.drawLine(x1, y1 + 1, x2, y2 + 1);
	case 1:
	    g.drawLine(x1, y1, x2, y2);
	}
    }


    // Specific element-specific functions

    // Initialize the applet pointer.
    public abstract void setApplet(gdraw app);
}
