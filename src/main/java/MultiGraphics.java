/*
 * Sends each drawing call to every registered Graphics target, in the order they were added. Each
 * target carries a flag that picks the canvas or the image form of a palette colour. Targets go
 * into fixed parallel arrays of ten slots through addGraphics, and reset clears them. Adding,
 * resetting and drawing lines also update a debug label that shows one digit per target.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

//======================================================================
// Multi Graphics
//======================================================================
class MultiGraphics {
    /**
     * Parallel arrays indexed together; only the first list_index entries are live.
     */
    private Graphics list[];
    private boolean colorList[]; // true = canvas color, false = image color
    private int list_index;
    private gdraw applet;

    public MultiGraphics( gdraw a ) {
	list = new Graphics[10];
	colorList = new boolean[10];
	list_index = 0;
	applet = a;
    }

    public void addGraphics(Component c, boolean onCanvas) {
	addGraphics( c.getGraphics(), onCanvas);
    }

    public void addGraphics(Image image, boolean onCanvas) {
	addGraphics( image.getGraphics(), onCanvas );
    }

    public void addGraphics(Graphics g, boolean onCanvas) {
	list[list_index] = g;
	colorList[list_index] = onCanvas;
	list_index++;
	// Two targets give the label "12".
	applet.setDebugLabel("+",true, "12345678".substring(0,list_index) );
    }
    public void reset() {
	// Only the count is cleared; old slots are overwritten by later adds.
	list_index = 0;
	applet.setDebugLabel("+",true, "12345678".substring(0,list_index) );
    }

    /**
     * Each target gets its own call to DrawingElement.drawThickLine with the same coordinates.
     */
    public void drawThickLine( int x1, int y1, int x2, int y2, int thickness ) {
	applet.setDebugLabel("-",false, "12345678".substring(0,list_index) );
	if (list_index > 0) {
	    for(int i = 0; i < list_index; i++) {
		DrawingElement.drawThickLine( list[i],  x1, y1, x2, y2, thickness );
	    }
	}
    }


    public void drawLine( int x1, int y1, int x2, int y2 ) {
	applet.setDebugLabel("-",false, "12345678".substring(0,list_index) );

	if (list_index > 0) {
	    for( int i = 0; i < list_index; i++ ) {
		list[i].drawLine( x1,y1, x2,y2 );
	    }
	}
    }

    public void drawString( String s, int x, int y ) {
	if (list_index > 0) {
	    for( int i = 0; i < list_index; i++ ) {
		list[i].drawString( s, x, y );
	    }
	}
    }

    /**
     * The same palette index can map to different colours: targets flagged for the canvas get the
     * DRAW_ON_CANVAS form, the rest get DRAW_ON_IMAGE.
     */
    public void setColor(int color_index) {
	if (list_index > 0) {
	    for( int i = 0; i < list_index; i++ ) {
		Graphics g = list[i];
		if ( colorList[i] ) {
		    g.setColor( applet.getDrawingColor(color_index, applet.DRAW_ON_CANVAS) );
		} else {
		    g.setColor( applet.getDrawingColor(color_index, applet.DRAW_ON_IMAGE) );
		}
	    }
	}
    }

    /**
     * The arguments go straight to Graphics.drawOval, so the third and fourth are width and
     * height, not a second corner; drawRect below works the same way.
     */
    public void drawOval( int x1, int y1, int x2, int y2 ) {
	if (list_index > 0) {
	    for( int i = 0; i < list_index; i++ ) {
		list[i].drawOval( x1,y1, x2,y2 );
	    }
	}
    }

    public void drawRect( int x1, int y1, int x2, int y2 ) {
	if (list_index > 0) {
	    for( int i = 0; i < list_index; i++ ) {
		list[i].drawRect( x1,y1, x2,y2 );
	    }
	}
    }

    public void drawImage(Image image, int left, int top, ImageObserver io ) {
	if (list_index > 0) {
	    for( int i = 0; i < list_index; i++ ) {
		list[i].drawImage( image, left, top, io );
	    }
	}
    }

}
