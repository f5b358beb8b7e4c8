import java.awt.Dimension;
import java.awt.Insets;
import java.awt.ScrollPane;

//======================================================================
// ScrollPaneA
//======================================================================
class ScrollPaneA extends ScrollPane {
    int topBottomInsets;
    int leftRightInsets;
    gdraw m_applet;

    public ScrollPaneA( gdraw app ) {
	m_applet = app;
    }
    
    //The purpose of the following method is to set the size sufficiently 
    //so that if the width is less than the maximum, the scrollbars
    //will completely occupy the top and bottom.  Or if the height
    //is less than the maximum, the scrollbars will completely occupy
    //the right and left.  Or if both are less than the maximum,
    //there will be no scrollbars.
    public Dimension getPreferredSize() {
	int max_width = m_applet.m_max_canvas_width;
	int max_height = m_applet.m_max_canvas_height;

	int width = m_applet.getCanvasWidth() + leftRightInsets;
	int height = m_applet.getCanvasHeight() + topBottomInsets;
	
	boolean horizScroll = false;
	boolean vertScroll = false;
	// Adding one scrollbar takes space from the other axis and may force the second scrollbar too.
	// The loop repeats until nothing changes. It always ends, because each flag only ever turns
	// on.
	for (boolean modified = true; modified; ){
	    modified = false;
	    if (!vertScroll) {
		int w = 0;
		if (horizScroll) {
		    w = getHScrollbarHeight();
		}
		if (height + w > max_height) {
		    vertScroll = true;
		    modified = true;
		}
	    }
	    if (!horizScroll) {
		int w = 0;
		if (vertScroll) {
		    w = getVScrollbarWidth();
		}
		if (width + w > max_width) {
		    horizScroll = true;
		    modified = true;
		}
	    }
	}
	
	//If both are less than the maximum,
	//there will be no scrollbars (horizScroll == vertScroll == false).
	
	// Now expand the size (if necessary) so that there will be 
	// complete occupancy of the edges by the scrollbars:

	if (horizScroll) {
	    height += getHScrollbarHeight();
	}
	if (vertScroll) {
	    width += getVScrollbarWidth();
	}

	// The result is capped at the maximum in each direction.
	int w = (width < max_width ? width : max_width);
	int h = (height < max_height ? height : max_height);
	return new Dimension(w, h);
    }
  
    /**
     * Insets are only known once the peer exists. Before this runs they are 0, so the layout is
     * redone with the measured values.
     */
    public void addNotify() {
	super.addNotify();
	// calculate insets sizes:
	Insets insets = getInsets();
	topBottomInsets = insets.top + insets.bottom;
	leftRightInsets = insets.left + insets.right;
	invalidate();
	validate();
    }
}
