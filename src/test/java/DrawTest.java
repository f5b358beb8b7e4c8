/*
 * Starts gdraw through GdrawHarness as main() would, drives it with Choice selections, mouse
 * strokes and button presses, and checks two things: the Drawing model, through its element counts
 * and record strings, and the colours a Robot reads off the screen. Each test opens its own frame,
 * and close() disposes every window afterwards. Photos are written as PNGs into the test's
 * temporary directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** start, draw, erase, undo and redo, through gdraw as main() joins it */
class DrawTest
{
    /**
     * JUnit makes a new directory for each test, so each test writes its own photo.png into it.
     */
    @TempDir File dir;

    /**
     * shown() reads real screen pixels, so a window left open could cover the next test's canvas.
     */
    @AfterEach void close() throws Exception { GdrawHarness.closeAll(); }

    static void choose(gdraw applet, String control, String item)
    {    ((Choice)applet.getComponentOfObject(control)).select(item);
    }

    /**
     * Scaling takes min(400/800, 400/600) = 0.5, giving a 400x300 canvas. The photo's 20-pixel
     * black square at (390..410, 290..310) lands on (195..205, 145..155), so (200,150) reads black
     * and (20,20) reads green.
     */
    @Test void largePhotoIsScaledDownToTheCanvas() throws Exception
    {    File photo = GdrawHarness.photo(dir, 800, 600, Color.green);
         gdraw applet = GdrawHarness.start("photo=" + photo, "maxCanvasWidth=400", "maxCanvasHeight=400");
         assertEquals(400, applet.getCanvasWidth());
         assertEquals(300, applet.getCanvasHeight());
         assertEquals(0.5, applet.getScalefactor());
         assertEquals(Color.green, GdrawHarness.shown(applet, 20, 20));
         assertEquals(Color.black, GdrawHarness.shown(applet, 200, 150));
    }

    /**
     * Fits the canvas to a photo smaller than the default limit, then shows that without a photo
     * the canvas takes the given maximum size and is white.
     */
    @Test void smallPhotoSizesTheCanvasAndNoPhotoLeavesItWhite() throws Exception
    {    File photo = GdrawHarness.photo(dir, 200, 100, Color.green);
         gdraw applet = GdrawHarness.start("photo=" + photo);
         assertEquals(200, applet.getCanvasWidth());
         assertEquals(100, applet.getCanvasHeight());
         // Closes the first frame before starting the second, so started() picks up the new
         // applet.
         GdrawHarness.closeAll();
         applet = GdrawHarness.start("maxCanvasWidth=300", "maxCanvasHeight=200");
         assertEquals(300, applet.getCanvasWidth());
         assertEquals(Color.white, GdrawHarness.shown(applet, 150, 100));
    }

    /**
     * GdrawHarness.line moves in 5-pixel steps: (250-50)/5 = 40 steps give 41 points along y=100.
     * The whole drag must still end up as one element.
     */
    @Test void dragDrawsALineThatStaysAfterARepaint() throws Exception
    {    gdraw applet = GdrawHarness.start();
         choose(applet, "color", "red");
         choose(applet, "thickness", "3");
         GdrawHarness.line(applet, 50, 100, 250, 100);
         assertEquals(1, applet.getDrawing().numelements());
         // The record begins with the kind, the colour's RGB int (red is -65536), the thickness
         // and then the points.
         assertTrue(applet.getDrawing().elementAt(0).toString().startsWith("Line " + Color.red.getRGB() + " 3 50 100 "));
         // A 3-pixel stroke covers y=101 but not y=103, and idle() has repainted the canvas before
         // the reads.
         assertEquals(Color.red, GdrawHarness.shown(applet, 150, 101));
         assertEquals(Color.white, GdrawHarness.shown(applet, 150, 103));
    }

    /**
     * The photo's black square sits at (140..160, 90..110), so the crossing point (100,50) shows
     * green only if the eraser brings the photo back.
     */
    @Test void eraseLetsThePhotoShowAgain() throws Exception
    {    File photo = GdrawHarness.photo(dir, 300, 200, Color.green);
         gdraw applet = GdrawHarness.start("photo=" + photo);
         choose(applet, "thickness", "5");
         GdrawHarness.line(applet, 20, 50, 280, 50);
         assertEquals(Color.black, GdrawHarness.shown(applet, 100, 50));
         choose(applet, "tool", "Erase");
         GdrawHarness.line(applet, 100, 10, 100, 90);
         assertEquals(Color.green, GdrawHarness.shown(applet, 100, 50));
         assertEquals(Color.black, GdrawHarness.shown(applet, 200, 50));
         // The eraser is stored as a Line record with "erase" in place of the colour, and it keeps
         // thickness 5 from the earlier choice. The first 19 characters cover the kind, the
         // thickness and the first point.
         assertEquals("Line erase 5 100 10", applet.getDrawing().elementAt(1).toString().substring(0, 19));
    }

    /**
     * Without a photo, erasing leaves the white background rather than a photo.
     */
    @Test void eraseWithoutAPhotoLeavesWhite() throws Exception
    {    gdraw applet = GdrawHarness.start();
         GdrawHarness.line(applet, 20, 50, 280, 50);
         choose(applet, "tool", "Erase");
         GdrawHarness.line(applet, 100, 10, 100, 90);
         assertEquals(Color.white, GdrawHarness.shown(applet, 100, 50));
         assertEquals(Color.black, GdrawHarness.shown(applet, 200, 50));
    }

    /**
     * Undo hides the y=150 line and redo brings it back. After another undo, a new line at y=100
     * is drawn, and the redo that follows must not bring the y=150 line back.
     */
    @Test void undoRedoAndANewStrokeDropsTheRedoHistory() throws Exception
    {    gdraw applet = GdrawHarness.start();
         GdrawHarness.line(applet, 20, 50, 280, 50);
         GdrawHarness.line(applet, 20, 150, 280, 150);
         GdrawHarness.press(applet, "undo");
         assertEquals(1, applet.getDrawing().numelements());
         assertEquals(Color.white, GdrawHarness.shown(applet, 100, 150));
         assertEquals(Color.black, GdrawHarness.shown(applet, 100, 50));
         GdrawHarness.press(applet, "redo");
         assertEquals(2, applet.getDrawing().numelements());
         assertEquals(Color.black, GdrawHarness.shown(applet, 100, 150));
         GdrawHarness.press(applet, "undo");
         GdrawHarness.line(applet, 20, 100, 280, 100);
         // Checks size() at this point, not numelements().
         assertEquals(2, applet.getDrawing().size());
         GdrawHarness.press(applet, "redo");
         assertEquals(Color.white, GdrawHarness.shown(applet, 100, 150));
    }
}
