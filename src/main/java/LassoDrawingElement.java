import java.awt.Point;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

//----------------
// LassoDrawingElement
//----------------
final class LassoDrawingElement extends DrawingElement {
    private Vector<Point> points = new Vector<Point>();
    private gdraw app;

    public void setApplet( gdraw applet ) {
	app = applet;
    }

    // the closed polygon of points
    public LassoDrawingElement(gdraw a, Vector polygon) {
	app = a;
	points.addAll(polygon);
    }

    // read "x y x y ..." after the keyword
    public LassoDrawingElement(gdraw a, StringTokenizer t) throws NoSuchElementException, NumberFormatException {
	app = a;
	while(t.hasMoreTokens()) {
	    // a missing y throws NoSuchElementException
	    int x = Integer.parseInt(t.nextToken());
	    int y = Integer.parseInt(t.nextToken());
	    points.addElement(new Point(x, y));
	}
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer("Lasso");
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
     * Shows the polygon again on the screen, segment by segment, closing it at the end. Replay can
     * stop partway when shouldReplayContinue is false.
     */
    public void redraw() {
	for(int i = 1; i <= points.size() && points.size() > 1; i++) {
	    Point start = points.elementAt(i - 1);
	    Point end = points.elementAt(i % points.size());
	    DrawingElement.draw_lasso(app, start.x, start.y, end.x, end.y, 1,
				      DrawingElement.DRAW_SCREEN_LASSO_ONLY, true, null);
	    app.replayContinuing(2, 1.0);
	    if ( !app.shouldReplayContinue() ) {
		break;
	    }
	}
    }
}
