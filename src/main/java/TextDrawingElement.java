/*
 * Holds one block of possibly multi-line text on the drawing canvas: its id, position, font,
 * colour and content. It is built either from a parsed "Text" record or fresh by the app, and
 * toString writes the same record back, escaping backslashes and newlines so the text stays on one
 * line. drawText renders the lines and records their size, and drawOutline uses that size to
 * compute the bounding box that hits tests, so hits sees a current box only after drawOutline has
 * run. Once deactivate is called, drawing and hit tests do nothing.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

final class TextDrawingElement extends DrawingElement
{
    private gdraw app;
    private Color color;
    private String colorName;
    /**
     * One StringBuffer per line of fullText, rebuilt by splitText on every drawText call.
     */
    private Vector textLines = new Vector();
    private StringBuffer fullText;
    private int locx, locy;
    private boolean show_while_drawing;
    private boolean cursorPresent = false;
    /**
     * Width of the widest line and total height of all lines, set by drawText and read by
     * drawOutline.
     */
    private int textWidth, textHeight;
    /**
     * Bounding box in pixels, set by drawOutline and tested by hits; all zero until drawOutline
     * first runs.
     */
    private int xmin, xmax, ymin, ymax;
    private int id;
    private boolean active = true;
    private int fontSize;
    private int fontStyle;
    private String fontName = "Courier";
    /**
     * Colour of the brief flash drawn on an unselected outline when motion is set.
     */
    Color motionColor = Color.cyan;

    public
    TextDrawingElement(gdraw app, StringTokenizer st, int scrollx, int scrolly)
	    throws NoSuchElementException, NumberFormatException
    {
	this.app = app;
	/* Input:     "Text <id> <x> <y> <fontsize> <fontstyle> <colorname> <text>\n" */
	id = Integer.parseInt(st.nextToken());
	// The current scroll offset is subtracted from the record coordinates, so locx and locy are
	// relative to the visible area.
	locx = Integer.parseInt(st.nextToken()) - scrollx;
	locy = Integer.parseInt(st.nextToken()) - scrolly;
	fontSize = Integer.parseInt(st.nextToken());
	setFontStyle(st.nextToken());
	// Underscores in the record stand for spaces in the colour name, the reverse of what toString
	// writes.
	setColor((st.nextToken()).replace('_', ' '));
	show_while_drawing = false;
	// The nextToken call with an empty delimiter set returns the whole rest of the record as one
	// token, so the text may contain spaces.
	StringBuffer sb = new StringBuffer();
	{
	    /* Undo the escaping of backslashes and newlines done by toString() */
	    String txt = st.nextToken("");
	    // drop the one space after the colour name, as CaptionDrawingElement does
	    if (txt.startsWith(" ")) txt = txt.substring(1);
	    int i = 0;
	    while (i < txt.length())
	    {
		char ch = txt.charAt(i);
		// A backslash pair becomes one backslash and backslash-n becomes a newline; after any
		// other character the backslash is dropped and i still points at that character, so the
		// next pass copies it. Example: a, backslash, n, b gives a, newline, b.
		if (ch == '\\')
		{
		    i++;
		    if (txt.charAt(i) == '\\')
		    {
			sb.append("\\");
			i++;
		    }
		    else if (txt.charAt(i) == 'n')
		    {
			sb.append('\n');
			i++;
		    }
		}
		else
		{
		    sb.append(txt.charAt(i));
		    i++;
		}
	    }
	}
	fullText = sb;
    }

    private void
    splitText()
    {
	StringBuffer sb = new StringBuffer ();
	// The first buffer is added before the loop, so empty text gives one empty line and text
	// ending in a newline gives a trailing empty line. Example: "ab\ncd" yields "ab" and "cd".
	textLines.setSize(0);
	textLines.addElement (sb);
	for (int i = 0; i < fullText.length (); i++)
	{
	    if (fullText.charAt (i) == '\n')
	    {
		sb = new StringBuffer ();
		textLines.addElement (sb);
	    }
	    else
	    {
		sb.append (fullText.charAt (i));
	    }
	}
    }

    public String
    toString()
    {
	int k;
	StringBuffer sb = new StringBuffer("Text ");
	sb.append(id);
	sb.append(" ");
	sb.append(locx);
	sb.append(" ");
	sb.append(locy);
	sb.append(" ");
	sb.append(fontSize);
	sb.append(" ");
	sb.append(getFontStyle ());
	sb.append(" ");
	// Spaces become underscores so the colour name stays one token when the record is parsed back.
	sb.append(colorName.replace(' ', '_'));
	sb.append(" ");
	/* append the text, escaping backslashes and newlines */
	for (k=0; k < fullText.length(); ++k)
	{
	    if (fullText.charAt(k) == '\\')
	    {
		sb.append("\\\\");
	    }
	    else
	    if (fullText.charAt(k) == '\n')
	    {
		sb.append("\\n");
	    }
	    else
	    {
		sb.append(fullText.charAt(k));
	    }
	}
	return sb.toString();
    }

    public void setApplet (gdraw applet)
    {
	this.app = applet;
    }

    public TextDrawingElement (gdraw a, int fs, String style, String cname,
			   int x, int y)
    {
	app = a;
	// A fresh element takes a new id from the app and starts with empty text.
	id = app.newID ();
	setColor (cname);
	show_while_drawing = true;
	fullText = new StringBuffer ();
	locx = x;
	locy = y;
	fontSize = fs;
	setFontStyle(style);
    }

    public void
    setFontStyle(String style)
    {
	// Any string other than Bold or Italic gives plain; getFontStyle maps the constant back to the
	// same three names.
	if (style.equals("Bold"))
	    fontStyle = Font.BOLD;
	else
	if (style.equals("Italic"))
	    fontStyle = Font.ITALIC;
	else
	    fontStyle = Font.PLAIN;
    }

    public String
    getFontStyle()
    {
	if (fontStyle == Font.BOLD)
	    return "Bold";
	if (fontStyle == Font.ITALIC)
	    return "Italic";
	return "Plain";
    }

    public void setFontSize (int fs)
    {
	fontSize = fs;
    }

    public int getFontSize ()
    {
	return fontSize;
    }

    public void setColor (String cname)
    {
	colorName = cname;
	color = app.colorNamed (cname);
	// Unknown names draw in black, but colorName keeps the given name, so toString still writes
	// it.
	if (color == null) color = Color.black;
    }

    public String getColorName (){
	return colorName;
    }
    
    public void
    deactivate()
    {
	active = false;
    }

    public int getID ()
    {
	return id;
    }

    public void
    drawOutline (Graphics g, boolean always, TextDrawingElement mdel, TextDrawingElement selected, boolean motion)
    {
	if (! active) return;
	if (always || this == selected)
	{
	    // The font is set before measuring so the metrics match the font the text is drawn in.
	    g.setFont(new Font (fontName, fontStyle, fontSize));
	    FontMetrics fm = g.getFontMetrics ();
	    int h = fm.getHeight ();
	    int d = fm.getMaxDescent ();
	    int th = h;
	    int tw = fm.charWidth ('X');
	    // Empty or not yet drawn text still gets a box at least one line high and one X wide.
	    if (textHeight > th) th = textHeight;
	    if (textWidth > tw) tw = textWidth;
	    // The box pads the text by 2 pixels; locy is the first baseline, so the top sits one line
	    // height above it and the bottom adds the descent. Example: locx 10, locy 50, h 15, d 4,
	    // text 80 by 30 gives x 8 to 92 and y 33 to 71.
	    xmin = locx - 2;
	    xmax = xmin + tw + 4;
	    ymin = locy - h - 2;
	    ymax = ymin + th + d + 4;
	    g.setColor (Color.cyan);
	    int tux = 3, tuy = 3;
	    if (this == selected)
	    {
		// A selected element gets left and top edges plus three dashed 3-pixel segments continuing
		// past the bottom-left and top-right corners.
		g.drawLine (xmin, ymin, xmin, ymax);
		g.drawLine (xmin, ymin, xmax, ymin);
		g.drawLine (xmin, ymax+tuy, xmin, ymax+2*tuy);
		g.drawLine (xmin, ymax+3*tuy, xmin, ymax+4*tuy);
		g.drawLine (xmin, ymax+5*tuy, xmin, ymax+6*tuy);
		g.drawLine (xmax+tux, ymin, xmax+2*tux, ymin);
		g.drawLine (xmax+3*tux, ymin, xmax+4*tux, ymin);
		g.drawLine (xmax+5*tux, ymin, xmax+6*tux, ymin);

		int tot=1; 
		// With motion the first pass is drawn in blue, held 50 ms, then redrawn in cyan, giving a
		// brief flash.
		if (motion) {
		    g.setColor (Color.blue); // should be default color?
		    tot = 2;
		}
		
		for (int i=0; i<tot; ++i) // draw and delay
		{
		    // Each pass thickens the edges and dashes by drawing them again 1 and 2 pixels further
		    // out.
		    g.drawLine (xmin-1, ymin-1, xmin-1, ymax);
		    g.drawLine (xmin-1, ymin-1, xmax, ymin-1);
		    g.drawLine (xmin-1, ymax+tuy, xmin-1, ymax+2*tuy);
		    g.drawLine (xmin-1, ymax+3*tuy, xmin-1, ymax+4*tuy);
		    g.drawLine (xmin-1, ymax+5*tuy, xmin-1, ymax+6*tuy);
		    g.drawLine (xmax+tux, ymin-1, xmax+2*tux, ymin-1);
		    g.drawLine (xmax+3*tux, ymin-1, xmax+4*tux, ymin-1);
		    g.drawLine (xmax+5*tux, ymin-1, xmax+6*tux, ymin-1);

		    g.drawLine (xmin-2, ymin-2, xmin-2, ymax);
		    g.drawLine (xmin-2, ymin-2, xmax, ymin-2);
		    g.drawLine (xmin-2, ymax+tuy, xmin-2, ymax+2*tuy);
		    g.drawLine (xmin-2, ymax+3*tuy, xmin-2, ymax+4*tuy);
		    g.drawLine (xmin-2, ymax+5*tuy, xmin-2, ymax+6*tuy);
		    g.drawLine (xmax+tux, ymin-2, xmax+2*tux, ymin-2);
		    g.drawLine (xmax+3*tux, ymin-2, xmax+4*tux, ymin-2);
		    g.drawLine (xmax+5*tux, ymin-2, xmax+6*tux, ymin-2);

		    if (i+1 < tot)
		    {
			try
			{
			    Thread.sleep (50);
			}
			catch (InterruptedException e)
			{}
			g.setColor (Color.cyan);
		    }
		}
	    }
	    else
	    {
		// Unselected boxes get a full rectangle, then the left and top edges are redrawn one pixel
		// out, first in motionColor for 50 ms when motion is set.
		g.drawRect (xmin, ymin, xmax-xmin, ymax-ymin);
		if (motion)
		{
		    g.setColor(motionColor);
		    g.drawLine (xmin-1, ymin-1, xmin-1, ymax);
		    g.drawLine (xmin-1, ymin-1, xmax, ymin-1);
		    try
		    {
			Thread.sleep (50);
		    }
		    catch (InterruptedException e)
		    {}
		}

		if (selected == this)
		    g.setColor (Color.cyan);
		else
		    g.setColor (Color.gray);
		g.drawLine (xmin-1, ymin-1, xmin-1, ymax);
		g.drawLine (xmin-1, ymin-1, xmax, ymin-1);
	    }
	}
    }

    public boolean
    hits(int px, int py)
    {
	if (! active) return false;
	// Inclusive test against the box from the last drawOutline call.
	return px >= xmin && px <= xmax && py >= ymin && py <= ymax;
    }

    public void
    drawText (Graphics g, boolean xor, boolean cp)
    {
	if (! active) return;
	g.setFont(new Font (fontName, fontStyle, fontSize));

	// In XOR mode drawing the same text twice erases it again.
	if (xor)
	{
	    g.setColor (Color.black);
	    g.setXORMode(Color.white); 
	}
	else
	{
	    g.setColor (color);
	}
	FontMetrics fm = g.getFontMetrics ();
	int h = fm.getHeight ();
	int ch = fm.charWidth ('X');
	splitText();
	int maxw = 0;
	for (int i = 0; i < textLines.size (); i++)
	{
	    String s = (textLines.elementAt (i)).toString ();
	    // Each line is drawn one font height below the previous one, starting at the baseline
	    // locy.
	    g.drawString (s, locx, locy + (i * h));
	    int sw = fm.stringWidth (s);
	    if (sw > maxw) maxw = sw;
	}
	textWidth = maxw;
	textHeight = h * textLines.size ();
	// Restores normal painting so later drawing on the same Graphics is not XORed.
	g.setPaintMode(); 
    }
    public void resetCursorPresent() {
      cursorPresent = false;
    }

    public void
    setText(String s)
    {
	// Line split and measured size are not updated until the next drawText.
	fullText = new StringBuffer(s);
    }

    public String
    getText() {
      return (fullText.toString()); 
    }
      
    public void
    moveLocation(int dx, int dy)
    {
	locx += dx;
	locy += dy;
    }

    public void
    setLocation(int x, int y)
    {
	locx = x;
	locy = y;
    };
}

;
