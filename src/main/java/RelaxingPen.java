/*
 * Smooths pen input by moving each output point only part of the way from the previous output
 * toward the new input, with lambda as the weight of the input.
 */
import java.awt.Point;

//======================================================================
// RelaxingPen
//======================================================================
class RelaxingPen implements Pen {
    double lambda;
    int prevx, prevy;

    // lambda is the weight of the new point (near 0.0 means slow)
    public RelaxingPen( double lambda ) {
	this.lambda = lambda;
    }

    /**
     * Must be called before nextPoint to seed the previous position.
     */
    public void startLine( int x, int y ) {
	prevx = x;
	prevy = y;
    }

    public Point nextPoint( int x, int y ) {
	// With lambda 0.25, starting at 0 and moving toward 100: 25, then 0.75*25+25 = 43.75, cut to
	// 43. The int cast truncates toward zero.
	int nextx = (int)((1-lambda)*prevx + lambda*x);
	int nexty = (int)((1-lambda)*prevy + lambda*y);

	prevx = nextx;
	prevy = nexty;

	return new Point(nextx, nexty);
    }
}
