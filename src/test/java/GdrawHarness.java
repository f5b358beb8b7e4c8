import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/** Starts gdraw as main() does and drives it with events posted to its components */
class GdrawHarness
{
    /** starts gdraw with name=value parameters and waits for its first paint */
    static gdraw start(String... args) throws Exception
    {    gdraw.main(args);
         return started();
    }

    /** the gdraw of the newest Frame, once it has painted */
    static gdraw started() throws Exception
    {    Frame[] frames = Frame.getFrames();
         gdraw applet = (gdraw)frames[frames.length - 1].getComponent(0);
         idle(applet);
         return applet;
    }

    /** closes every window */
    static void closeAll() throws Exception
    {    EventQueue.invokeAndWait(() -> {
             for(Window w : Window.getWindows()) w.dispose();
         });
    }

    /** waits until the events posted so far are handled and the canvas is painted */
    static void idle(gdraw applet) throws Exception
    {    EventQueue.invokeAndWait(() -> {});
         applet.getImageCanvas().repaintAndWait();
         EventQueue.invokeAndWait(() -> {});
    }

    static void post(AWTEvent e)
    {    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    /** a mouse event for the component, dispatched in turn (the queue would merge drags) */
    static void mouse(Component c, int id, int x, int y)
    {    MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                                       x, y, 1, false, MouseEvent.BUTTON1);
         EventQueue.invokeLater(() -> c.dispatchEvent(e));
    }

    /** a press, drags through the points and a release at the last one, on the canvas */
    static void stroke(gdraw applet, int... xy) throws Exception
    {    Component c = applet.getImageCanvas();
         mouse(c, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
         for(int i = 2; i < xy.length; i += 2) mouse(c, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
         mouse(c, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
         idle(applet);
    }

    /** a straight stroke in steps of 5 pixels */
    static void line(gdraw applet, int x1, int y1, int x2, int y2) throws Exception
    {    int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 5;
         int[] xy = new int[2 * (steps + 1)];
         for(int i = 0; i <= steps; i++)
         {    xy[2 * i] = x1 + (x2 - x1) * i / steps;
              xy[2 * i + 1] = y1 + (y2 - y1) * i / steps;
         }
         stroke(applet, xy);
    }

    /** presses the button of that control name */
    static void press(gdraw applet, String name) throws Exception
    {    Button b = (Button)applet.getComponentOfObject(name);
         post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
         idle(applet);
    }

    /** waits for a window of that class to show */
    static <T extends Window> T waitFor(Class<T> type) throws Exception
    {    for(int tries = 0; tries < 100; tries++)
         {    for(Window w : Window.getWindows())
                   if(type.isInstance(w) && w.isVisible()) return type.cast(w);
              Thread.sleep(50);
         }
         throw new AssertionError("no " + type.getName() + " showed");
    }

    /** the texts of the labels in a window */
    static String labels(Container c)
    {    StringBuilder texts = new StringBuilder();
         for(Component child : c.getComponents())
         {    if(child instanceof Label) texts.append(((Label)child).getText()).append("\n");
              if(child instanceof Container) texts.append(labels((Container)child));
         }
         return texts.toString();
    }

    /** the colour shown on the screen at a point of the canvas */
    static Color shown(gdraw applet, int x, int y) throws Exception
    {    Point p = applet.getImageCanvas().getLocationOnScreen();
         return new Robot().getPixelColor(p.x + x, p.y + y);
    }

    /** writes a photo of one colour with a black square at its centre */
    static File photo(File dir, int w, int h, Color c) throws Exception
    {    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
         java.awt.Graphics g = image.getGraphics();
         g.setColor(c);
         g.fillRect(0, 0, w, h);
         g.setColor(Color.black);
         g.fillRect(w / 2 - 10, h / 2 - 10, 20, 20);
         File f = new File(dir, "photo.png");
         ImageIO.write(image, "png", f);
         return f;
    }
}
