import java.awt.Point;

//======================================================================
// Pen: smooths the points of a line as the mouse gives them
//======================================================================
interface Pen {
    // begin a new line at the given point
    public void startLine( int x, int y );

    // the point to draw next, given where the mouse is now
    public Point nextPoint( int x, int y );
}
