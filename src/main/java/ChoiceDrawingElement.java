import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// Hold an element which records a choice made on the drawing.

final class ChoiceDrawingElement extends DrawingElement {
    private int choice;
    private gdraw app;		// the applet
    
    // Initialize the applet pointer.
    public void setApplet(gdraw app) {
	this.app = app;
    }
    
    public ChoiceDrawingElement(gdraw app, int choice) {

	this.choice = choice;
	this.app = app;
    }

    // Return a ChoiceDrawingElement representing a given StringTokenizer.
    public ChoiceDrawingElement(gdraw app, StringTokenizer tok)
	throws NoSuchElementException, NumberFormatException
    {
	this.app = app;
	// Throws NoSuchElementException if no token remains, NumberFormatException if it is not an
	// integer.
	choice = Integer.parseInt(tok.nextToken());
    }

    public int getChoice() {
	return choice;
    }


    // Return a String representing this element.
    public String toString() {
	// Gives "Choice 2" for choice 2, the number the tokenizer constructor reads back.
	StringBuffer result = new StringBuffer("Choice ");
	result.append(choice);
	
	return result.toString();
    }
}
