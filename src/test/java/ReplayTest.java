/*
 * Starts gdraw on a records file from the test resources with autoreplay on and waits until the
 * replay sets the caption to "The end". It then checks the class of each replayed element in
 * order, a step title, how a text record prints, the screen colours and the next ID. A second test
 * gives a missing input file and checks that elementOf returns null for malformed lines.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** load a drawing file and replay it */
class ReplayTest
{
    @AfterEach void close() throws Exception { GdrawHarness.closeAll(); }

    /**
     * The path is resolved on the classpath beside ReplayTest and passed as a plain file path.
     */
    static final String RECORDS = ReplayTest.class.getResource("records.txt").getPath();

    @Test void loadedRecordsAreReplayedInOrder() throws Exception
    {    gdraw applet = GdrawHarness.start("input=" + RECORDS, "autoreplay=true");
         Label caption = (Label)applet.getComponentOfObject("caption");
         // Waits at most 100 times 50 ms, about 5 seconds, for the replay to finish.
         for(int tries = 0; !caption.getText().equals("The end") && tries < 100; tries++) Thread.sleep(50);
         GdrawHarness.idle(applet);
         Drawing drawing = applet.getDrawing();
         Class[] kinds = { SpeedDrawingElement.class, StepDrawingElement.class, LineDrawingElement.class,
                           PauseDrawingElement.class, LassoDrawingElement.class, ChoiceDrawingElement.class,
                           TextDrawingElement.class, LineDrawingElement.class, CaptionDrawingElement.class };
         assertEquals(kinds.length, drawing.numelements());
         for(int i = 0; i < kinds.length; i++) assertEquals(kinds[i], drawing.elementAt(i).getClass());
         assertEquals("First step", ((StepDrawingElement)drawing.elementAt(1)).getStepTitle());
         // The text after the colour keeps its space when printed.
         assertEquals("Text 4 30 150 16 Bold blue two words", drawing.elementAt(6).toString());
         assertEquals("The end", caption.getText());
         assertEquals(Color.red, GdrawHarness.shown(applet, 100, 50));
         assertEquals(Color.white, GdrawHarness.shown(applet, 60, 50));
         // The loaded Text record carries 4, and newID() then gives 5.
         assertEquals(5, applet.newID());
    }

    @Test void linesThatDoNotParseAreSkipped() throws Exception
    {    gdraw applet = GdrawHarness.start("input=/nonexistent/drawing.txt");
         assertEquals(0, applet.getDrawing().numelements());
         // Covers an empty line, an unknown kind, a non-number, too few fields, a bare keyword and
         // a Text record with its text missing. The line itself is the failure message.
         String[] bad = { "", "Bogus 1 2", "Line 12 x 4", "Line -1 3 5", "Lasso 1", "Pause",
                          "Speed fast", "Step", "Choice one", "Caption", "Text 1 2 3 16 Plain black" };
         for(String line : bad) assertNull(applet.elementOf(line), line);
    }
}
