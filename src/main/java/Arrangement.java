import java.awt.Dimension;
import java.util.Vector;

// Holds an arrangement of DrawingElements spatially arranged
class Arrangement {

    // members
    Vector elts = new Vector();	// drawing elements
    int width = 0;		// the desired width
    int height = 0;		// and height, in pixels

    /**
     * Starts as "horizontal"; setDirection stores any string without checking it.
     */
    String direction = "horizontal";

    public void setDirection(String s) {
	direction = s;
    }

    public String getDirection() {
	return direction;
    }

    public Object elementAt(int i) {
	return (elts.elementAt(i));
    }

    public void addElement(Object h) {
	elts.addElement(h);
    }

    public int nelts() {
	return elts.size();
    }

    public void setSize(int w, int h) {
	width = w;
	height = h;
    }

    /**
     * Returns a new Dimension each call, so changing the result leaves width and height alone.
     */
    public Dimension getSize() {
	return new Dimension(width, height);
    }
}
