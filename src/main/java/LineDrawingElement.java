/*
 * Holds one stroke: a colour (null meaning erase), a thickness and an ordered list of points. It
 * turns itself into a text line and can be rebuilt from one. The tokenizer constructor reads the
 * colour token, then the thickness, then x/y pairs shifted by dx and dy; when asked, it draws each
 * new segment as it goes. redraw replays every segment through the app's back buffer, and the
 * canvas too when the app asks, and stops early when the app says the replay should not continue.
 * drawIncrement draws only the newest segment, so points must be appended through addPoint for
 * drawing as you go to work.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

//----------------
// LineDrawingElement
//----------------
final class LineDrawingElement extends DrawingElement {
    /**
     * Points in drawing order; each pair of neighbours forms one segment.
     */
    private Vector<Point> points = new Vector<Point>();
    private Color color;                   // note that color can be null
    private int colorIndex;                // note that colorIndex can be -1
    private int thickness;
    /**
     * Set by both constructors or setApplet; redraw and drawIncrement use it every time, toString
     * only when the colour is not null.
     */
    private gdraw app;
  
    public void setApplet( gdraw applet ) {
	app = applet;
    }

    // this routine always writes the RGB colour value as a
    // number (no colour names).
    public String toString() {
	StringBuffer buffer = new StringBuffer("Line ");
	if (color == null ) {
	    buffer.append("erase");
	} else {
	    // The hex form includes alpha, so opaque red gives "#ffff0000". The decimal form of an
	    // opaque colour is negative, for example -65536. The constructor reads both forms back.
	    if ( app.printHexColors ) {
		buffer.append("#").append(Integer.toHexString(color.getRGB()));
	    } else {
		buffer.append(color.getRGB());
	    }
	}
	buffer.append(" ");
	buffer.append(thickness);
	// Each point adds " x y", giving "Line <colour> <thickness> x1 y1 x2 y2 ...".
	for(int i = 0; i < points.size(); i++) {
	    Point point = points.elementAt(i);
	    buffer.append(" ");
	    buffer.append(point.x);
	    buffer.append(" ");
	    buffer.append(point.y);
	}
	return buffer.toString();
    }
    
    /**
     * Tokens are read in order: colour, thickness, then x/y pairs. A pair with no y throws
     * NoSuchElementException and a token that is not a number throws NumberFormatException. dx and
     * dy are taken off every coordinate.
     */
    public LineDrawingElement(gdraw a, StringTokenizer t, boolean draw, 
		int dx, int dy ) throws NoSuchElementException, NumberFormatException {
	
	app = a;
	
	// Set color
	String color_string = t.nextToken();
	
	if (color_string.equals("erase") ) {
	    color = null;
	    colorIndex = -1;
	} else {
	    // hex ("#...") or decimal RGB value
	    if ( color_string.startsWith("#") ) {
		// Parsed as a long because an opaque hex value such as ffff0000 (4294901760) is too big
		// for an int. Taking off 2^32 gives the same 32-bit pattern: 4294901760 - 4294967296 =
		// -65536.
		long color_long = Long.parseLong(color_string.substring(1), 16);
		if ( color_long > Integer.MAX_VALUE ) {
		    color_long = color_long - 4294967296L;
		}
		// Color(int) keeps only the low 24 bits, so the colour is opaque whatever alpha the text
		// held.
		color = new Color((int)(color_long));
	    } else {
		color = new Color(Integer.parseInt(color_string));
	    }
	    
	    colorIndex = app.getColorIndex(color);
	}

	thickness = Integer.parseInt(t.nextToken());
    
	while(t.hasMoreTokens()) {
	    int x = Integer.parseInt(t.nextToken()) - dx;
	    int y = Integer.parseInt(t.nextToken()) - dy;
	    // Passes onCanvas as false, and draws only when the caller's draw flag is set.
	    addPoint(new Point(x, y), draw, false);
	}
    }
    
    /**
     * Starts with no points; an empty list draws nothing and serializes as just "Line <colour>
     * <thickness>".
     */
    public LineDrawingElement(gdraw a, Color c, int t) {
	app = a;
	color = c;
	if (color == null) {
	    colorIndex = -1;
	} else {
	    colorIndex = a.getColorIndex(color);
	}
	thickness = t;
    }
    
    /**
     * When true, a coloured line is drawn with the cheaper helper and a colour set once. An erase
     * line then shows the erasures after its segments.
     */
    boolean fast_redraw = false;

    public void redraw( boolean onCanvas, int offset ) {
	Graphics canvasG = null;
	// With one point there are no segments, but the back-buffer Graphics is still fetched and
	// disposed.
	if (points.size() > 0) {
	    Point start = points.elementAt(0);
	    Graphics bbG = app.getBackBufferGraphics();
	    // The cheap draw call takes no colour, so in fast mode the back buffer's colour is set
	    // once here, after pending erasures are shown.
	    if ( fast_redraw && colorIndex != -1 ) {
		// show erasures, then draw in the canvas drawing color
		app.showErasures();
		if ( bbG != null )
		    bbG.setColor( app.getDrawingColor(colorIndex, app.DRAW_ON_CANVAS) );
	    }
	    for(int i = 1; i < points.size(); i++) {
		Point point = points.elementAt(i);
		// Shows the current segment and the next point if there is one, for example "0 0 10 5 20
		// 5".
		if ( app.compThere(app.lineCoordDisplay) ) {
		    String info = ""+start.x+" "+start.y+" "+point.x+" "+point.y;
		    if ( i+1 < points.size() ) {
			Point nextPoint = points.elementAt(i+1);
			info = info+" "+nextPoint.x+" "+nextPoint.y;
		    }
		    app.lineCoordDisplay.setText(info);
		}
		// The canvas Graphics is fetched only once, at the first segment and only when replaying
		// onto the canvas; it is disposed after the loop.
		if ( app.replayDrawOnCanvas && canvasG == null ) {
		    canvasG = app.getImageCanvas().getGraphics();
		}
		if ( fast_redraw && colorIndex != -1 ) {
		    DrawingElement.cheap_just_draw_line(app, start.x, start.y, point.x, point.y, 
				    thickness, onCanvas, true, canvasG, bbG );
		} else {
		    DrawingElement.just_draw_line(app, start.x, start.y, point.x, point.y, 
				    colorIndex, thickness, onCanvas, true, canvasG, bbG );
		}
		// Reports progress after each segment. debugreplayi keeps the index of the last segment
		// drawn. Breaking leaves the remaining segments undrawn.
		app.replayContinuing(2,1.0);
		app.debugreplayi = i;
		if ( !app.shouldReplayContinue() ) {
		    break;
		}
		start = point;
	    }
	    if ( fast_redraw && colorIndex == -1 ) {
		// erasing (drawing in background color): show the erasures afterwards
		app.showErasures();
	    }
	    // Both Graphics objects were obtained in this method, so they are disposed here.
	    if ( bbG != null ) { bbG.dispose(); }
	    if ( canvasG != null ) { canvasG.dispose(); }
	}
    }
    
    /**
     * Draws only the segment between the last two points, with its own back-buffer Graphics; it
     * does nothing with fewer than two points.
     */
    public void drawIncrement(boolean onCanvas) {
	int size = points.size();
	if (size > 1) {
	    Point start = points.elementAt(size - 2);
	    Point end = points.elementAt(size - 1);
	    Graphics bbG = app.getBackBufferGraphics();
	    DrawingElement.just_draw_line(app, start.x, start.y, end.x, end.y, colorIndex, thickness, 
		onCanvas, false, null, bbG );
	    if ( bbG != null ) { bbG.dispose(); }
	}
    }
    
    /**
     * The public form always draws the new segment.
     */
    public void addPoint(Point point, boolean onCanvas) {
	addPoint(point, true, onCanvas);
    }
    
    private void addPoint(Point point, boolean draw, boolean onCanvas) {
	points.addElement(point);
	if (draw) {
	    drawIncrement(onCanvas);
	}
    }
}
