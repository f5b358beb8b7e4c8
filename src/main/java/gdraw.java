import java.applet.Applet;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/** The drawing applet. A person draws over a background photo, erases, lassoes a region and
    answers a question about it, writes and moves text, undoes and redoes, replays a recorded
    drawing and sends it with comments. It creates the other parts (ImageCanvas, Drawing,
    MultiGraphics, the pen and the controls) and holds the drawing state. It also runs on its
    own from a command line (see main) */

public class gdraw extends Applet implements ActionListener, ItemListener, Runnable
{
    /*  ------------------------------------------------------------------------------  */
    /*  settings, read once in init() from the applet parameter of the same name  */
    /*  ------------------------------------------------------------------------------  */

    public boolean debug;
    public boolean debugPaint;
    public boolean printHexColors;
    public boolean useAbsoluteImagePath;
    /** the images hold colour indexes, which realRGB maps back to the real colours */
    public boolean useWorkaround;
    public boolean showIncrementalErasures;
    public boolean replayDrawOnCanvas;
    public boolean maskToBounds;
    public boolean enableText;
    public boolean suppressCursorChanges;
    /** the photo is drawn when this is above zero */
    public int fadeAlpha;

    /** set by ImageCanvas.loadImage: a photo is loaded and erasures let it show */
    public boolean useFilter = false;
    /** set by ImageCanvas.loadImage: the canvas takes the size of the drawing bounds */
    public boolean adjustToBounds = false;

    /** the largest canvas */
    public int m_max_canvas_width;
    public int m_max_canvas_height;
    private int m_canvas_width;
    private int m_canvas_height;

    /** bounds of the drawing on the canvas; drawingWidth < 0 until they are set */
    public int drawingLeft = 0, drawingTop = 0, drawingRight = 0, drawingBottom = 0;
    public int drawingWidth = -1, drawingHeight = -1;

    /** the drawing to load (parameter "input"), or null */
    public DrawingFile input;

    /** draws on the canvas (canvas colours) and into the images (image colours) at once */
    public MultiGraphics multi_graph;

    /** where getDrawingColor is asked for a colour */
    public static final int DRAW_ON_CANVAS = 0;
    public static final int DRAW_ON_IMAGE = 1;

    /** the real RGB of each colour index, for useWorkaround */
    public int[] realRGB = new int[256];

    /** the text that the next paint deactivates */
    public TextDrawingElement inactivateUponPaint = null;

    /** the segment that a replay has reached */
    public int debugreplayi;

    /** shows the coordinates being replayed (made when debug) */
    public Label lineCoordDisplay;

    /** distance in pixels at which a lasso comes back to its first point */
    static final int LASSO_CLOSE_DISTANCE = 5;

    /** font of new texts */
    static final int TEXT_FONT_SIZE = 16;
    static final String TEXT_FONT_STYLE = "Plain";

    /** milliseconds of one replay tick at speed 1 */
    static final int REPLAY_TICK_MILLIS = 10;

    /** the AWT colour names that colorNamed knows */
    static final String[] COLOR_NAMES = { "black", "blue", "cyan", "darkGray", "gray", "green",
        "lightGray", "magenta", "orange", "pink", "red", "white", "yellow" };
    static final Color[] COLORS = { Color.black, Color.blue, Color.cyan, Color.darkGray,
        Color.gray, Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink,
        Color.red, Color.white, Color.yellow };

    /*  ------------------------------------------------------------------------------  */
    /*  state  */
    /*  ------------------------------------------------------------------------------  */

    private boolean m_standalone = false;
    private Vector m_params = new Vector();   // pvPairs of the command line
    private boolean m_going = false;
    private String m_run_action = "none";

    private String m_image_source;
    private String m_photo;
    private Hashtable m_photo_cache = new Hashtable();
    private String m_output;
    private String m_question;
    private String m_answer1, m_answer2, m_answer3;
    private boolean m_autoreplay;
    private boolean m_auto_replay_started = false;

    private ImageCanvas m_canvas;
    private ScrollPaneA m_scroll;
    private Drawing m_drawing;
    private RelaxingPen m_pen;

    /** the drawing in the image colours, erased parts in the erase colour */
    private Image m_original;
    /** the original with the temporary marks of the lasso being made */
    private Image m_user_work;
    private boolean m_user_work_defective = false;
    private Rectangle m_erasure_region = null;

    private Vector m_colors = new Vector();   // the colour map

    private Vector m_polygon = null;          // points of the lasso being made
    private boolean m_lasso_left = false;     // the lasso has gone away from its first point
    private Point m_lasso_end = null;         // where the last lasso closed

    private TextDrawingElement m_text = null; // the text picked or being written
    private int m_text_x, m_text_y;           // where the text was last dragged to
    private int m_next_id = 1;

    private boolean m_replaying = false;      // a replay is being shown
    private int m_replay_index = -1;          // the element a shown replay has reached
    private double m_speed = 1.0;

    // the controls, each a specVector holding name, state and component
    private Vector m_controls = new Vector();
    private Choice m_tool, m_color_choice, m_thickness;
    private Button m_undo, m_redo, m_send;
    private TextArea m_comments;
    private Label m_caption;
    private Label m_debug_label;

    /*  ------------------------------------------------------------------------------  */
    /*  start  */
    /*  ------------------------------------------------------------------------------  */

    /** standalone start: the arguments are name=value parameters */
    public static void main(String[] args)
    {    final gdraw applet = new gdraw();
         applet.m_standalone = true;
         for(int i = 0; i < args.length; i++)
         {    int eq = args[i].indexOf('=');
              if(eq < 0) continue;
              String name = args[i].substring(0, eq);
              String value = args[i].substring(eq + 1);
              pvPair pair = applet.parameterPair(name);
              if(pair == null) applet.m_params.addElement(new pvPair(name, value));
              else pair.storeValue(value);
         }
         final Frame frame = new Frame("gdraw");
         frame.add("Center", applet);
         frame.pack();
         frame.addWindowListener(new WindowAdapter()
         {    public void windowClosing(WindowEvent e)
              {    applet.stop();
                   applet.destroy();
                   frame.dispose();
                   System.exit(0);
              }
         });
         applet.init();
         frame.pack();
         frame.setVisible(true);
         applet.start();
    }

    /** standalone parameters come from the command line, else from the browser */
    public String getParameter(String name)
    {    if(!isStandAlone()) return super.getParameter(name);
         pvPair pair = parameterPair(name);
         return (pair == null) ? null : (String)pair.getValue();
    }

    /** the command-line parameter of that name, or null */
    private pvPair parameterPair(String name)
    {    for(int i = 0; i < m_params.size(); i++)
         {    pvPair p = (pvPair)m_params.elementAt(i);
              if(p.getProperty().equals(name)) return p;
         }
         return null;
    }

    /** the parameter, or def when it is not given */
    private String parameter(String name, String def)
    {    String value = getParameter(name);
         return (value == null) ? def : value;
    }

    public boolean isStandAlone() { return m_standalone; }

    public void init()
    {    m_run_action = "init";
         debug = parameter("debug", "false").equals("true");
         debugPaint = parameter("debugPaint", "false").equals("true");
         printHexColors = parameter("printHexColors", "false").equals("true");
         useAbsoluteImagePath = parameter("useAbsoluteImagePath", "false").equals("true");
         useWorkaround = parameter("useWorkaround", "false").equals("true");
         showIncrementalErasures = parameter("showIncrementalErasures", "false").equals("true");
         replayDrawOnCanvas = parameter("replayDrawOnCanvas", "false").equals("true");
         maskToBounds = parameter("maskToBounds", "false").equals("true");
         enableText = parameter("enableText", "true").equals("true");
         suppressCursorChanges = parameter("suppressCursorChanges", "false").equals("true");
         fadeAlpha = Integer.parseInt(parameter("fadeAlpha", "255"));
         m_max_canvas_width = Integer.parseInt(parameter("maxCanvasWidth", "500"));
         m_max_canvas_height = Integer.parseInt(parameter("maxCanvasHeight", "400"));
         m_canvas_width = m_max_canvas_width;
         m_canvas_height = m_max_canvas_height;
         m_image_source = parameter("imageSource", "file");
         m_photo = getParameter("photo");
         m_output = getParameter("output");
         m_question = getParameter("question");
         m_answer1 = getParameter("answer1");
         m_answer2 = getParameter("answer2");
         m_answer3 = getParameter("answer3");
         m_autoreplay = parameter("autoreplay", "false").equals("true");
         String input_name = getParameter("input");
         if(input_name != null)
         {    if(isStandAlone()) input = new DrawingFile(this, "file", null, input_name);
              else input = new DrawingFile(this, getDocumentBase(), input_name);
         }
         int erase_rgb = getImageEraseColor().getRGB() & 0xFFFFFF;
         realRGB[erase_rgb & 0xFF] = erase_rgb;

         m_drawing = new Drawing();
         m_pen = new RelaxingPen(0.5);
         multi_graph = new MultiGraphics(this);

         // the controls
         m_canvas = new ImageCanvas(this, Color.white, true, true);
         m_canvas.init();
         m_scroll = new ScrollPaneA(this);
         m_scroll.add(m_canvas);
         addControl("canvas", null, m_scroll);
         m_tool = new Choice();
         m_tool.add("Draw");
         m_tool.add("Erase");
         m_tool.add("Lasso");
         m_tool.add("Text");
         addControl("tool", "Draw", m_tool);
         m_color_choice = new Choice();
         for(int i = 0; i < COLOR_NAMES.length; i++)
         {    // cyan is the erase colour that the images key out
              if(COLORS[i] != getImageEraseColor()) m_color_choice.add(COLOR_NAMES[i]);
         }
         addControl("color", "black", m_color_choice);
         m_thickness = new Choice();
         m_thickness.add("1");
         m_thickness.add("3");
         m_thickness.add("5");
         addControl("thickness", "1", m_thickness);
         m_undo = new Button("Undo");
         addControl("undo", null, m_undo);
         m_redo = new Button("Redo");
         addControl("redo", null, m_redo);
         m_send = new Button("Send");
         addControl("send", null, m_send);
         m_caption = new WideLabel();
         addControl("caption", null, m_caption);
         m_comments = new TextArea(4, 60);
         addControl("comments", null, m_comments);
         if(debug)
         {    m_debug_label = new WideLabel();
              addControl("debug", null, m_debug_label);
              lineCoordDisplay = new WideLabel();
              addControl("coords", null, lineCoordDisplay);
         }

         Arrangement row = new Arrangement();
         row.addElement("tool");
         row.addElement("color");
         row.addElement("thickness");
         row.addElement("undo");
         row.addElement("redo");
         row.addElement("send");
         Arrangement arrangement = new Arrangement();
         arrangement.setDirection("vertical");
         arrangement.addElement("canvas");
         arrangement.addElement(row);
         arrangement.addElement("caption");
         arrangement.addElement("comments");
         if(debug)
         {    arrangement.addElement("debug");
              arrangement.addElement("coords");
         }
         setLayout(new SizedPanelLayout(this, arrangement,
                   Integer.parseInt(parameter("width", "" + (m_max_canvas_width + 40))),
                   Integer.parseInt(parameter("height", "" + (m_max_canvas_height + 200))), 5, 5));

         // the canvas is never larger than the largest canvas
         m_original = new BufferedImage(m_max_canvas_width, m_max_canvas_height, BufferedImage.TYPE_INT_RGB);
         m_user_work = new BufferedImage(m_max_canvas_width, m_max_canvas_height, BufferedImage.TYPE_INT_RGB);
         clearImages();
         m_canvas.loadImage();
         if(m_canvas.m_loaded) m_photo_cache.put(m_photo, m_canvas.m_Image);
         readInput();
         m_run_action = "none";
    }

    public void start()
    {    multi_graph.reset();
         multi_graph.addGraphics(m_canvas, true);
         multi_graph.addGraphics(m_original, false);
         multi_graph.addGraphics(m_user_work, false);
         m_going = true;
         // a loaded drawing shows at once, unless it is to be replayed
         if(!m_autoreplay) replay(false);
    }

    public void stop()
    {    m_going = false;
    }

    public boolean appletIsGoing() { return m_going; }

    /** a label wide enough for the captions and notes it is given later */
    private class WideLabel extends Label
    {    public Dimension getPreferredSize()
         {    return new Dimension(m_max_canvas_width, super.getPreferredSize().height);
         }
    }

    private void addControl(String name, String state, Component comp)
    {    specVector spec = new specVector(0, 1);
         spec.storeName(name);
         spec.storeState(state);
         spec.storeComponent(comp);
         m_controls.addElement(spec);
         add(comp);
         if(state != null) ((Choice)comp).select(state);
         if(comp instanceof Button) ((Button)comp).addActionListener(this);
         if(comp instanceof Choice) ((Choice)comp).addItemListener(this);
    }

    /** the control of that name, for SizedPanelLayout */
    public Component getComponentOfObject(String name)
    {    for(int i = 0; i < m_controls.size(); i++)
         {    specVector spec = (specVector)m_controls.elementAt(i);
              if(spec.getName().equals(name)) return spec.getComponent();
         }
         return null;
    }

    /** names the action being run */
    public String getRunAction() { return m_run_action; }

    public void actionPerformed(ActionEvent e)
    {    if(e.getSource() == m_undo)
         {    m_run_action = "undo";
              m_drawing.undo();
              m_text = null;
              replay(false);
         }
         else if(e.getSource() == m_redo)
         {    m_run_action = "redo";
              m_drawing.redo();
              m_text = null;
              replay(false);
         }
         else if(e.getSource() == m_send)
         {    m_run_action = "send";
              send();
         }
         m_run_action = "none";
    }

    public void itemStateChanged(ItemEvent e)
    {    // the outlines of the texts show only with the Text tool
         m_canvas.repaint();
    }

    /*  ------------------------------------------------------------------------------  */
    /*  canvas, bounds and windows  */
    /*  ------------------------------------------------------------------------------  */

    public int getCanvasWidth() { return m_canvas_width; }
    public int getCanvasHeight() { return m_canvas_height; }
    public void setCanvasWidth(int w) { m_canvas_width = w; }
    public void setCanvasHeight(int h) { m_canvas_height = h; }

    public void setDrawingBounds(int left, int top, int width, int height)
    {    drawingLeft = left;
         drawingTop = top;
         drawingWidth = width;
         drawingHeight = height;
         drawingRight = left + width;
         drawingBottom = top + height;
    }

    public double getScalefactor() { return m_canvas.scalefactor; }
    public ImageCanvas getImageCanvas() { return m_canvas; }
    public Graphics getBackBufferGraphics() { return m_canvas.getBackBufferGraphics(); }

    /** validate the top-level window after the canvas changed size */
    public void validateTopWindow()
    {    Container top = this;
         while(top.getParent() != null) top = top.getParent();
         top.validate();
    }

    /** the Frame that holds the applet, for dialogs */
    public Frame getFrame()
    {    Container c = getParent();
         while(c != null && !(c instanceof Frame)) c = c.getParent();
         return (Frame)c;
    }

    /** true for a component that exists */
    public boolean compThere(Component c) { return c != null; }

    public void setDebugLabel(String tag, boolean log)
    {    setDebugLabel(tag, log, "");
    }

    public void setDebugLabel(String tag, boolean log, String detail)
    {    if(!debug) return;
         if(log) System.out.println("debug " + tag + " " + detail);
         if(m_debug_label != null) m_debug_label.setText(tag + " " + detail);
    }

    /** user actions on the canvas are off while a replay is shown or a paint is pending */
    public void checkUserActions()
    {    if(m_canvas == null) return;
         if(m_replaying || m_canvas.waitingForPainting()) m_canvas.noUserCanvasActions();
         else m_canvas.restoreUserCanvasActions();
    }

    /*  ------------------------------------------------------------------------------  */
    /*  photo  */
    /*  ------------------------------------------------------------------------------  */

    public String getImageSource() { return m_image_source; }
    public void setImageSource(String s) { m_image_source = s; }
    public String getPhotoString() { return m_photo; }
    public void setPhotoString(String s) { m_photo = s; }

    /** the last name of a path with / or \ */
    public String getFinalNameFromPath(String path)
    {    int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
         return path.substring(i + 1);
    }

    /** puts a photo loaded before under that name back into the canvas */
    public boolean setImageFromMemoryCache(String photo)
    {    Image image = (photo == null) ? null : (Image)m_photo_cache.get(photo);
         if(image == null) return false;
         m_canvas.m_Image = image;
         m_canvas.m_loaded = true;
         return true;
    }

    public int[] getImagePixels() { return m_canvas.m_Image_pixels; }
    public Image getPhoto() { return m_canvas.getPhoto(); }

    /*  ------------------------------------------------------------------------------  */
    /*  images that hold the drawing  */
    /*  ------------------------------------------------------------------------------  */

    public Image getOriginal() { return m_original; }
    public Image getUserWork() { return m_user_work; }

    /** the colour that TransparentFilter keys out */
    public Color getImageEraseColor() { return Color.cyan; }

    public void setUserWorkDefective() { m_user_work_defective = true; }
    public boolean userWorkIsDefective() { return m_user_work_defective; }

    public void moveOriginalToUserWork()
    {    synchronized(m_original)
         {    Graphics g = m_user_work.getGraphics();
              g.drawImage(m_original, 0, 0, null);
              g.dispose();
         }
         m_user_work_defective = false;
    }

    /** fills both images with the erase colour: nothing drawn */
    private void clearImages()
    {    synchronized(m_original)
         {    Graphics g = m_original.getGraphics();
              g.setColor(getImageEraseColor());
              g.fillRect(0, 0, m_max_canvas_width, m_max_canvas_height);
              g.dispose();
         }
         moveOriginalToUserWork();
    }

    /** paints the drawing so far onto g; erased parts let what is under them show */
    public void userDrawing(Graphics g)
    {    synchronized(m_original)
         {    g.drawImage(createImage(new FilteredImageSource(m_user_work.getSource(),
                                                               new TransparentFilter(this))), 0, 0, null);
         }
    }

    public void addToErasureRegion(int x1, int y1, int x2, int y2)
    {    Rectangle r = new Rectangle(Math.min(x1, x2), Math.min(y1, y2),
                                     Math.abs(x2 - x1), Math.abs(y2 - y1));
         m_erasure_region = (m_erasure_region == null) ? r : m_erasure_region.union(r);
    }

    /** shows and clears the region gathered by addToErasureRegion */
    public void showErasures()
    {    Rectangle r = m_erasure_region;
         m_erasure_region = null;
         if(r != null) DrawingElement.showErasures(this, r.x, r.y, r.x + r.width, r.y + r.height);
    }

    /*  ------------------------------------------------------------------------------  */
    /*  colours and tools  */
    /*  ------------------------------------------------------------------------------  */

    /** the chosen colour */
    public Color getColor() { return colorNamed(m_color_choice.getSelectedItem()); }

    /** the AWT colour of that name, null for an unknown name */
    public Color colorNamed(String name)
    {    for(int i = 0; i < COLOR_NAMES.length; i++)
         {    if(COLOR_NAMES[i].equalsIgnoreCase(name)) return COLORS[i];
         }
         return null;
    }

    /** the index of the colour in the colour map, added if new */
    public int getColorIndex(Color c)
    {    int index = m_colors.indexOf(c);
         if(index < 0)
         {    m_colors.addElement(c);
              index = m_colors.size() - 1;
              realRGB[index] = c.getRGB() & 0xFFFFFF;
         }
         return index;
    }

    public Color getDrawingColor(int index, int where)
    {    if(where == DRAW_ON_IMAGE && useWorkaround) return new Color(index);
         return (Color)m_colors.elementAt(index);
    }

    public Pen getCurrentPen() { return m_pen; }
    public int getThickness() { return Integer.parseInt(m_thickness.getSelectedItem()); }
    public boolean getEraser() { return m_tool.getSelectedItem().equals("Erase"); }
    public boolean isLasso() { return m_tool.getSelectedItem().equals("Lasso"); }
    public boolean doingText() { return enableText && m_tool.getSelectedItem().equals("Text"); }

    /** adds a point to the lasso being made; it closes when it comes back near its first point */
    public void addToPolygon(int x, int y, int lassoType, boolean show)
    {    if(m_polygon == null)
         {    // the release that closed the last lasso does not begin a new one
              if(m_lasso_end != null && m_lasso_end.distance(x, y) <= LASSO_CLOSE_DISTANCE) return;
              m_lasso_end = null;
              m_polygon = new Vector();
              m_lasso_left = false;
         }
         if(m_polygon.size() > 0)
         {    Point last = (Point)m_polygon.lastElement();
              DrawingElement.draw_lasso(this, last.x, last.y, x, y, 1, lassoType, show, null);
         }
         m_polygon.addElement(new Point(x, y));
         Point first = (Point)m_polygon.firstElement();
         if(first.distance(x, y) > LASSO_CLOSE_DISTANCE)
         {    m_lasso_left = true;
              return;
         }
         if(!m_lasso_left) return;

         // closed
         DrawingElement.draw_lasso(this, x, y, first.x, first.y, 1, lassoType, show, null);
         saveElement(new LassoDrawingElement(this, m_polygon), false);
         m_polygon = null;
         m_lasso_end = new Point(x, y);
         // the temporary marks go when the stroke ends
         setUserWorkDefective();
         if(m_question != null)
         {    ConfirmDialog question = new ConfirmDialog(getFrame(), m_question, null, "Question",
                                                         m_answer1, m_answer2, m_answer3);
              question.show();
              if(question.getChoice() > 0)
              {    saveElement(new ChoiceDrawingElement(this, question.getChoice()), false);
              }
         }
    }

    /*  ------------------------------------------------------------------------------  */
    /*  drawing  */
    /*  ------------------------------------------------------------------------------  */

    /** adds the element to the Drawing, and repaints when asked */
    public void saveElement(DrawingElement element, boolean repaint)
    {    m_drawing.addElement(element);
         if(repaint) m_canvas.repaint();
    }

    /** drops the redo history */
    public void truncateDrawing()
    {    m_drawing.setSize(m_drawing.numelements());
    }

    /** a text id not used yet */
    public int newID() { return m_next_id++; }

    /** the drawing made so far */
    Drawing getDrawing() { return m_drawing; }

    /*  ------------------------------------------------------------------------------  */
    /*  text  */
    /*  ------------------------------------------------------------------------------  */

    /** a press on a text picks it; a press elsewhere starts a new text */
    public void textMouseDown(int x, int y)
    {    m_text_x = x;
         m_text_y = y;
         TextDrawingElement hit = textAt(x, y);
         if(hit != null)
         {    m_text = hit;
              m_canvas.repaint();
              return;
         }
         if(m_text != null && m_text.getText().length() == 0) inactivateUponPaint = m_text;
         m_text = new TextDrawingElement(this, TEXT_FONT_SIZE, TEXT_FONT_STYLE,
                                         m_color_choice.getSelectedItem(), x, y);
         saveElement(m_text, true);
         m_canvas.requestFocus();
    }

    /** drags the picked text */
    public void textMouseDrag(int x, int y)
    {    if(m_text == null) return;
         m_text.moveLocation(x - m_text_x, y - m_text_y);
         m_text_x = x;
         m_text_y = y;
         m_canvas.repaint();
    }

    public void textMouseUp(int x, int y)
    {    textMouseDrag(x, y);
    }

    /** shows over a text that it can be moved */
    public void textMouseMove(int x, int y)
    {    boolean over = textAt(x, y) != null;
         m_canvas.setCursor(Cursor.getPredefinedCursor(over ? Cursor.MOVE_CURSOR : Cursor.TEXT_CURSOR));
    }

    /** the topmost live text at the point, or null */
    private TextDrawingElement textAt(int x, int y)
    {    for(int i = m_drawing.numelements() - 1; i >= 0; i--)
         {    DrawingElement e = m_drawing.elementAt(i);
              if(e instanceof TextDrawingElement && ((TextDrawingElement)e).hits(x, y)) return (TextDrawingElement)e;
         }
         return null;
    }

    /** keys typed on the canvas go into the text being written */
    public boolean keyDown(Event e, int key)
    {    if(e.target != m_canvas || m_text == null || !doingText()) return false;
         String text = m_text.getText();
         if(key == Event.BACK_SPACE)
         {    if(text.length() > 0) text = text.substring(0, text.length() - 1);
         }
         else if(key == Event.ENTER || key == '\r')
         {    text = text + "\n";
         }
         else if(e.id == Event.KEY_PRESS && key >= ' ' && key != Event.DELETE)
         {    text = text + (char)key;
         }
         else return false;
         m_text.setText(text);
         m_canvas.repaint();
         return true;
    }

    /** draws the live texts (those reached, while a replay is shown) and, with the Text tool, their outlines */
    public void paintText(Graphics g)
    {    // texts are kept in drawing coordinates, as lines are
         Graphics2D g2 = (Graphics2D)g.create();
         g2.scale(getScalefactor(), getScalefactor());
         int n = (m_replay_index >= 0) ? m_replay_index + 1 : m_drawing.numelements();
         for(int i = 0; i < n; i++)
         {    DrawingElement e = m_drawing.elementAt(i);
              if(e instanceof TextDrawingElement)
              {    TextDrawingElement t = (TextDrawingElement)e;
                   t.drawText(g2, false, false);
                   // with the Text tool every text is outlined, which works out the box that picks it
                   if(doingText()) t.drawOutline(g2, true, null, m_text, false);
              }
         }
         g2.dispose();
    }

    /*  ------------------------------------------------------------------------------  */
    /*  load and replay  */
    /*  ------------------------------------------------------------------------------  */

    /** reads the drawing of parameter input into the Drawing */
    private void readInput()
    {    if(input == null || !input.openForInput()) return;
         try
         {    String line;
              while((line = input.getReader().readLine()) != null)
              {    DrawingElement element = elementOf(line);
                   if(element != null) m_drawing.addElement(element);
              }
         }
         catch(IOException e)
         {    e.printStackTrace();
         }
         input.closeInput();
    }

    /** the element of one record line, or null for a line that does not parse */
    DrawingElement elementOf(String line)
    {    StringTokenizer st = new StringTokenizer(line);
         try
         {    String kind = st.nextToken();
              if(kind.equals("Line")) return new LineDrawingElement(this, st, false, 0, 0);
              if(kind.equals("Lasso")) return new LassoDrawingElement(this, st);
              if(kind.equals("Caption")) return new CaptionDrawingElement(this, st);
              if(kind.equals("Choice")) return new ChoiceDrawingElement(this, st);
              if(kind.equals("Pause")) return new PauseDrawingElement(this, st);
              if(kind.equals("Speed")) return new SpeedDrawingElement(this, st);
              if(kind.equals("Step")) return new StepDrawingElement(this, st);
              if(kind.equals("Text"))
              {    TextDrawingElement text = new TextDrawingElement(this, st, 0, 0);
                   m_next_id = Math.max(m_next_id, text.getID() + 1);
                   return text;
              }
         }
         catch(NoSuchElementException e) {}
         catch(NumberFormatException e) {}
         System.out.println("skipping drawing line: " + line);
         return null;
    }

    /** starts the replay of the loaded drawing once, after the first paint, with autoreplay */
    public synchronized void maybeStartAutoReplay(boolean painted, boolean force)
    {    if(m_auto_replay_started || !appletIsGoing() || !(force || (painted && m_autoreplay))) return;
         m_auto_replay_started = true;
         new Thread(this).start();
    }

    /** the replay thread */
    public void run()
    {    m_run_action = "replay";
         replay(true);
         m_run_action = "none";
    }

    /** clears the drawing back to the photo and draws the live elements again in order; shown
        as a replay (paced, texts appearing as they are reached) or at once */
    private void replay(boolean shown)
    {    m_speed = 1.0;
         clearImages();
         if(shown)
         {    m_replaying = true;
              m_replay_index = 0;
              checkUserActions();
              m_canvas.repaintAndWait();
         }
         for(int i = 0; i < m_drawing.numelements() && shouldReplayContinue(); i++)
         {    DrawingElement e = m_drawing.elementAt(i);
              if(shown) m_replay_index = i;
              if(e instanceof LineDrawingElement) ((LineDrawingElement)e).redraw(true, 0);
              else if(e instanceof LassoDrawingElement) ((LassoDrawingElement)e).redraw();
              else if(e instanceof TextDrawingElement && shown) m_canvas.repaintAndWait();
              else if(e instanceof StepDrawingElement)
                   m_caption.setText(((StepDrawingElement)e).getStepTitle());
              else if(e instanceof CaptionDrawingElement)
                   m_caption.setText(((CaptionDrawingElement)e).getText());
              else if(e instanceof SpeedDrawingElement) m_speed = ((SpeedDrawingElement)e).getSpeed();
              else if(e instanceof PauseDrawingElement && shown) sleep(((PauseDrawingElement)e).getPause());
         }
         showErasures();
         m_replaying = false;
         m_replay_index = -1;
         checkUserActions();
         m_canvas.repaint();
    }

    /** paces a replay that is being shown, by the speed of the last Speed record */
    public void replayContinuing(int ticks, double factor)
    {    if(m_replaying && m_speed > 0) sleep((long)(ticks * factor * REPLAY_TICK_MILLIS / m_speed));
    }

    private void sleep(long millis)
    {    try
         {    Thread.sleep(millis);
         }
         catch(InterruptedException e) {}
    }

    /** false once the applet stops */
    public boolean shouldReplayContinue() { return m_going; }

    /*  ------------------------------------------------------------------------------  */
    /*  save and send  */
    /*  ------------------------------------------------------------------------------  */

    /** one record line for each live element */
    private void writeDrawing(PrintWriter writer)
    {    for(int i = 0; i < m_drawing.numelements(); i++)
         {    writer.println(m_drawing.elementAt(i).toString());
         }
    }

    /** puts the drawing and the comments where parameter output names: a local file when
        standalone, else a URL, asking name and email address first */
    private void send()
    {    if(m_output == null)
         {    System.out.println("send: no output given");
              return;
         }
         DrawingFile out;
         if(!isStandAlone()) out = new DrawingFile(this, getDocumentBase(), m_output);
         else if(m_output.startsWith("http:")) out = new DrawingFile(this, m_output);
         else out = new DrawingFile(this, "file", null, m_output);

         if(out.isLocalFile())
         {    if(!out.openForOutput(false)) return;
              writeDrawing(out.getWriter());
              out.setOutputType("append text", null, null);
              out.getWriter().println(m_comments.getText());
              out.closeOutput();
              return;
         }

         EmailDialog email = new EmailDialog(getFrame(), null, null);
         email.show();
         if(!email.sendRequested() || !out.openForOutput(false)) return;
         PrintWriter writer = out.getWriter();
         out.setOutputType("name", null, null);
         writer.print(email.name() + "\r\n");
         out.setOutputType("email", null, null);
         writer.print(email.email() + "\r\n");
         out.setOutputType("cc", null, null);
         writer.print(email.ccRequested() + "\r\n");
         out.setOutputType("drawing", "drawing.txt", "application/data");
         writeDrawing(writer);
         writer.print("\r\n");
         out.setOutputType("append text", null, null);
         writer.print(m_comments.getText() + "\r\n");
         String reply = out.suspendOutput();
         if(reply != null) new ConfirmDialog(getFrame(), "The server answered:", reply, false).show();
    }
}
