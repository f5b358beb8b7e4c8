/*
 * Lays out components by walking a tree of Arrangements, whose entries are component names,
 * Integer gaps and nested Arrangements, each stacked vertically or horizontally. It always reports
 * the fixed width and height it was given. layoutContainer runs two passes over the tree. The
 * measuring pass stores each arrangement's size with setSize. The placing pass centres the content
 * in the panel and reads those stored sizes to centre each child across the stacking direction, so
 * measuring must come first.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

//======================================================================
// SizedPanelLayout
//======================================================================
class SizedPanelLayout implements LayoutManager {
    /**
     * When null, layoutContainer returns without moving anything.
     */
    Arrangement arrangement;
    int width, height;
    int defaultVertGap, defaultHorizGap;

    gdraw applet;

    public void addLayoutComponent(String name, Component comp) {}
    public void removeLayoutComponent(Component comp) {}
    /**
     * Minimum and preferred sizes are the fixed constructor values, whatever the contents.
     */
    public Dimension minimumLayoutSize(Container parent) {
	return new Dimension(width, height);
    }
    public Dimension preferredLayoutSize(Container parent) {
	return new Dimension(width, height);
    }

    public SizedPanelLayout( gdraw gd, Arrangement arr, int w, int h, int vgap, int hgap ) {
	applet = gd;
	arrangement = arr;
	defaultVertGap = vgap;
	defaultHorizGap = hgap;
	width = w;
	height = h;
    }
    public void layoutContainer( Container parent ) {
	System.out.println(
		"<<<< layout container "+
		parent+Thread.currentThread()+
		" run action "+applet.getRunAction() );
	if ( arrangement == null ) {
	    return;
	}
	
	// first pass measures, second pass places the components centered
	Dimension dim = 
	    layoutArrangement( arrangement, 0, 0, false );

	// A 400-wide panel with 300 of content gives an offset of 50. Content larger than the panel
	// gives a negative offset, which is clamped to 0 so the content starts at the left or top
	// edge.
	int justifyx = (width - dim.width)/2;
	int justifyy = (height - dim.height)/2;
	if ( justifyx < 0 ) {
	    justifyx = 0;
	}
	if ( justifyy < 0 ) {
	    justifyy = 0;
	}
	
	dim = layoutArrangement( arrangement, justifyx,justifyy, true );
	
	System.out.println(">>>> layout container done "+parent+Thread.currentThread() );
    }

    /**
     * arrX and arrY are this arrangement's top-left corner and move along the stacking direction.
     * Any direction other than "vertical", in any case, stacks horizontally. Returns the measured
     * extent.
     */
    private Dimension layoutArrangement( Arrangement arrangement, int arrX, int arrY, boolean place ) {
	int wdth = 0;
	int hght = 0;
	boolean first = true;
	boolean arr_vertical = arrangement.getDirection().equalsIgnoreCase("vertical");
	for( int i = 0; i<arrangement.nelts(); i++ ) {
	    Object obj = arrangement.elementAt(i);
	    // An explicit gap sets first, so the next item gets no default gap on top of it.
	    if ( obj instanceof Integer ) {
		if ( arr_vertical ) {
		    arrY += ((Integer)obj).intValue();
		    hght += ((Integer)obj).intValue();
		} else {
		    arrX += ((Integer)obj).intValue();
		    wdth += ((Integer)obj).intValue();
		}
		if (applet.debug) {
		    System.out.println("gap "+obj);
		}
		first = true;
	    } else if ( obj instanceof Arrangement ) {
		// The default gap goes only between items that are not already separated by an explicit
		// gap.
		if ( !first ) {
		    if ( arr_vertical ) {
			arrY += defaultVertGap;
			hght += defaultVertGap;
		    } else {
			arrX += defaultHorizGap;
			wdth += defaultHorizGap;
		    }
		}
		// justification:
		int sub_arrX = 0;
		int sub_arrY = 0;
		if ( place ) {
		    // This size was stored by setSize during the measuring pass.
		    Dimension sub_arr_dim = ((Arrangement)obj).getSize();
		    if ( arr_vertical ) {  
			// Centred across the stack: a 200-wide column with a 120-wide child gives an x offset
			// of 40.
			sub_arrX = (arrangement.getSize().width - sub_arr_dim.width)/2;
		    } else {  
			sub_arrY = (arrangement.getSize().height - sub_arr_dim.height)/2;
		    }
		    if ( sub_arrX < 0 ) {
			sub_arrX = 0;
		    }
		    if ( sub_arrY < 0 ) {
			sub_arrY = 0;
		    }
		}
		// In the measuring pass both offsets stay 0, so only the returned size matters.
		Dimension sub_dim = layoutArrangement( (Arrangement)obj, arrX+sub_arrX,arrY+sub_arrY, place );
		if ( arr_vertical ) {  
		    arrY += sub_dim.height;
		    hght += sub_dim.height;
		    // Along the stack sizes add up; across it the largest child sets the extent.
		    if ( wdth < sub_dim.width ) {
			wdth = sub_dim.width;
		    }
		} else {  
		    arrX += sub_dim.width;
		    wdth += sub_dim.width;
		    if ( hght < sub_dim.height ) {
			hght = sub_dim.height;
		    }
		}
	    } else { // obj instanceof String
		if ( !first ) {
		    if ( arr_vertical ) {
			arrY += defaultVertGap;
			hght += defaultVertGap;
		    } else {
			arrX += defaultHorizGap;
			wdth += defaultHorizGap;
		    }
		}
		String name = (String)obj;
		Component comp = applet.getComponentOfObject(name);
		// A name with no component is logged and takes no space, but it still counts as an item
		// for the default gap that follows.
		if ( comp == null ) {
		    System.out.println("Component "+name+" not found");
		} else {
		    Dimension d = comp.getPreferredSize();
		    if ( place ) {
			int compX = 0;
			int compY = 0;
			if ( arr_vertical ) {  
			    compX = (arrangement.getSize().width - d.width)/2;
			} else {  
			    compY = (arrangement.getSize().height - d.height)/2;
			}
			if ( compX < 0 ) {
			    compX = 0;
			}
			if ( compY < 0 ) {
			    compY = 0;
			}
			if (applet.debug) {
			    System.out.println(
				    "arr "+arrangement.getSize()+
				    " comp "+d );
				}
			// Each component is placed at its preferred size.
			comp.setBounds( arrX+compX, arrY+compY, d.width, d.height);
		    }
		    if ( arr_vertical ) {
			arrY += d.height;
			hght += d.height;
			if ( wdth < d.width ) {
			    wdth = d.width;
			}
		    } else {
			arrX += d.width;
			wdth += d.width;
			if ( hght < d.height ) {
			    hght = d.height;
			}
		    }
		}		
		first = false;
	    }
	}
	// Stored so the placing pass can centre this arrangement inside its parent.
	arrangement.setSize( wdth, hght );
	return new Dimension(wdth,hght);
    }
}
