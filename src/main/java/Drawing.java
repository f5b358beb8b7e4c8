import java.util.Vector;

// Hold a drawing made of from DrawingElements.

class Drawing {
    
    // hold the drawingelements
    Vector elts = new Vector();
    /**
     * Count of live elements. Entries from n up to size() are undone ones kept for redo.
     */
    int n = 0;		// current position

    // Add an element to the drawing
    public void addElement(DrawingElement elt) {
	// Adding a new element discards the redo history first.
	elts.setSize(n);
	elts.addElement(elt);
	++n;
    }
    
    // Return an element from the drawing
    public DrawingElement elementAt(int i) {
	return (DrawingElement) elts.elementAt(i);
    }

    public int size() {
	// Includes undone elements. Use numelements for the live count.
	return elts.size();
    }

    // number of elements not undone.
    public int numelements() {
	return n;
    }

    // truncate, leaving n elements
    public void setSize(int n) {
	elts.setSize(n);
	this.n = n;
    }

    // The undo manager
 
    // undo; a trailing question box (ChoiceDrawingElement) is undone
    // together with everything back to and including the previous lasso
    public void undo() {

	// First go back past the choice to the previous lasso
	if (n > 0 && (elts.elementAt(n - 1) instanceof ChoiceDrawingElement)) {
	    // For [Lasso, x, Choice] with n=3, this stops at n=1 and the step below leaves 0. Without
	    // a lasso, n reaches 0.
	    while (n > 0 && !(elts.elementAt(n - 1) instanceof LassoDrawingElement)) {
		--n;
	    }
	}
	if (n > 0) {
	    --n;
	}
    }
    
    public void redo() {
	if (n < elts.size()) {
	    ++n;
	}
	// Redoing a lasso goes on to its choice. For [Lasso, x, Choice] with n=0, n ends at 3. With no
	// later choice, only the lasso comes back.
	if (n > 0 && elts.elementAt(n - 1) instanceof LassoDrawingElement) {
	    // Alright, run forwards until the next choice is found
	    int i = n;
	    while (i < elts.size() && !(elts.elementAt(i - 1) instanceof ChoiceDrawingElement)) {
		++i;
	    }
	    if (elts.elementAt(i - 1) instanceof ChoiceDrawingElement) {
		n = i;
	    }
	}
    }
}
