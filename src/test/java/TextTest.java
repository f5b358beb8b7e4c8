/*
 * Tests the Text tool. A click places a text element, then key presses edit it: Enter adds a line
 * and Backspace deletes. A drag that starts on the text moves it, and undo removes it. A text
 * loaded from a file can be dragged the same way, and an empty text stops responding to hits after
 * the next paint. SendTest reuses click and key.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** write text on the drawing and move it */
class TextTest
{
    @AfterEach void close() throws Exception { GdrawHarness.closeAll(); }

    /**
     * Selects Text and waits for idle before the test clicks.
     */
    static gdraw startWithTextTool(String... args) throws Exception
    {    gdraw applet = GdrawHarness.start(args);
         ((Choice)applet.getComponentOfObject("tool")).select("Text");
         GdrawHarness.idle(applet);
         return applet;
    }

    /**
     * The press and release come at the same point with no drag, so the Text tool places a new
     * text.
     */
    static void click(gdraw applet, int x, int y) throws Exception
    {    Component c = applet.getImageCanvas();
         GdrawHarness.mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
         GdrawHarness.mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
         GdrawHarness.idle(applet);
    }

    /**
     * Sends only KEY_PRESSED events, carrying the character as keyChar. Each one is dispatched in
     * turn, like mouse().
     */
    static void key(Component c, int code, char ch)
    {    KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch);
         EventQueue.invokeLater(() -> c.dispatchEvent(e));
    }

    @Test void typedTextShowsAndMovesWithADrag() throws Exception
    {    gdraw applet = startWithTextTool();
         Component c = applet.getImageCanvas();
         // Typing "hi", Enter, "x", Backspace and "y" leaves "hi\ny", stored with an escaped
         // newline.
         click(applet, 100, 100);
         for(char ch : "hi".toCharArray()) key(c, KeyEvent.getExtendedKeyCodeForChar(ch), ch);
         key(c, KeyEvent.VK_ENTER, '\n');
         key(c, KeyEvent.VK_X, 'x');
         key(c, KeyEvent.VK_BACK_SPACE, '\b');
         key(c, KeyEvent.VK_Y, 'y');
         GdrawHarness.idle(applet);
         assertEquals(1, applet.getDrawing().numelements());
         assertEquals("Text 1 100 100 16 Plain black hi\\ny", applet.getDrawing().elementAt(0).toString());

         // The press at (105,95) hits the text. The drag ends 50 right and 30 down, moving
         // (100,100) to (150,130).
         GdrawHarness.stroke(applet, 105, 95, 125, 105, 155, 125);
         assertEquals(1, applet.getDrawing().numelements());
         assertEquals("Text 1 150 130 16 Plain black hi\\ny", applet.getDrawing().elementAt(0).toString());

         // The text is still one element after the move, and one undo removes it entirely.
         GdrawHarness.press(applet, "undo");
         assertEquals(0, applet.getDrawing().numelements());
    }

    @Test void aLoadedTextIsPickedAndDragged(@TempDir File dir) throws Exception
    {    File input = new File(dir, "drawing.txt");
         Files.writeString(input.toPath(), "Text 4 50 120 16 Bold green Two\\nlines\n");
         gdraw applet = startWithTextTool("input=" + input);
         // A drag of 30 right and 30 down moves the loaded text from (50,120) to (80,150).
         GdrawHarness.stroke(applet, 55, 115, 70, 130, 85, 145);
         assertEquals(1, applet.getDrawing().numelements());
         assertEquals("Text 4 80 150 16 Bold green Two\\nlines", applet.getDrawing().elementAt(0).toString());
    }

    @Test void anEmptyTextIsDeactivatedAfterTheNextPaint() throws Exception
    {    gdraw applet = startWithTextTool();
         click(applet, 100, 100);
         TextDrawingElement empty = (TextDrawingElement)applet.getDrawing().elementAt(0);
         // The new empty text still answers a hit near its point.
         assertTrue(empty.hits(101, 95));
         // Clicking elsewhere starts a second text. After that paint, the pending field is null
         // and the empty text no longer answers hits.
         click(applet, 200, 200);
         assertEquals(2, applet.getDrawing().numelements());
         assertNull(applet.inactivateUponPaint);
         assertFalse(empty.hits(101, 95));
    }
}
