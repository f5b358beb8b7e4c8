import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

// Hold an element which holds caption text for the drawing.

final class CaptionDrawingElement extends DrawingElement {
    private gdraw app;		// the applet
    
    // Initialize the applet pointer.
    public void setApplet(gdraw app) {
	this.app = app;
    }
    
    private Vector textLines = new Vector();
    private StringBuffer fullText;

    // split up the text so that each line can be separated when
    // drawn.
    private void splitText() {
	// Always leaves at least one line, even for empty text. A trailing newline adds a final empty
	// line, and "ab\ncd" gives "ab" and "cd".
	StringBuffer cur = new StringBuffer();
	textLines.setSize(0);
	textLines.addElement(cur);
	for (int i = 0; i < fullText.length(); ++i) {
	    if (fullText.charAt(i) == '\n') {
		cur = new StringBuffer();
		textLines.addElement(cur);
	    } else {
		cur.append(fullText.charAt(i));
	    }
	}
    }

    // Return a String representing this element.
    public String toString() {
	// Backslash and newline are written as \\ and \n, the two escapes the tokenizer constructor
	// turns back into characters.
	StringBuffer result = new StringBuffer("Caption ");
	for (int i = 0; i < fullText.length(); ++i) {
	    if (fullText.charAt(i) == '\\') {
		result.append("\\\\");
	    } else if (fullText.charAt(i) == '\n') {
		result.append("\\n");
	    } else {
		result.append(fullText.charAt(i));
	    }
	}
	
	return result.toString();
    }

    // Return a CaptionDrawingElement representing a given StringTokenizer.
    public CaptionDrawingElement(gdraw app, StringTokenizer tok)
	throws NoSuchElementException, NumberFormatException
    {
	this.app = app;

	// Scan the rest of the token.
	// Convert \\ and \n
	      
	StringBuffer text = new StringBuffer();
	// An empty delimiter set makes the rest of the input one token. Throws NoSuchElementException
	// if nothing is left.
	String buffer = tok.nextToken("");
	// Drops only the one space after the keyword, so any further leading spaces stay part of the
	// caption.
	if (buffer.startsWith(" ")) {
	    buffer = buffer.substring(1);
	}
	int i = 0;
	while (i < buffer.length()) {
	    if (buffer.charAt(i) == '\\') {
		++i;
		if (buffer.charAt(i) == '\\') {
		    text.append("\\");
		    ++i;
		} else if (buffer.charAt(i) == 'n') {
		    text.append('\n');
		    ++i;
		}
	    } else {
		text.append(buffer.charAt(i));
		++i;
	    }
	}

	fullText = text;
    }

    // Set the text.
    public void setText(String s) {
	fullText = new StringBuffer(s);
    }

    public String getText() {
	return fullText.toString();
    }
}
