/*
 * Tests the Lasso tool. When a question parameter is given, dragging a path back to its start
 * opens a ConfirmDialog, and the chosen answer is stored as a Choice element after the Lasso
 * element. Without a question, only the Lasso element is stored. A third test builds a Drawing
 * directly from parsed records to show how undo and redo treat an answer, its lasso and the
 * elements between them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** lasso a region and answer the question about it */
class LassoTest
{
    /**
     * Disposes the dialogs as well as the frame, since a ConfirmDialog may still be open.
     */
    @AfterEach void close() throws Exception { GdrawHarness.closeAll(); }

    // a square from (50,50) round to its start; the pen smooths the points
    static final int[] SQUARE = { 50, 50, 100, 50, 150, 50, 150, 100, 150, 150, 100, 150, 50, 150,
                                  50, 100, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };

    static void lassoTool(gdraw applet)
    {    ((Choice)applet.getComponentOfObject("tool")).select("Lasso");
    }

    /**
     * The question opens while the button is still held, during the drags, and the release comes
     * only after an answer has been posted.
     */
    @Test void closingALassoAsksTheQuestionAndKeepsTheAnswer() throws Exception
    {    gdraw applet = GdrawHarness.start("question=Which?", "answer1=One", "answer2=Two", "answer3=Three");
         lassoTool(applet);
         Component c = applet.getImageCanvas();
         GdrawHarness.mouse(c, MouseEvent.MOUSE_PRESSED, SQUARE[0], SQUARE[1]);
         for(int i = 2; i < SQUARE.length; i += 2) GdrawHarness.mouse(c, MouseEvent.MOUSE_DRAGGED, SQUARE[i], SQUARE[i + 1]);
         // Polls for up to 100 times 50 ms, because the dialog appears after the queued drags are
         // handled.
         ConfirmDialog question = GdrawHarness.waitFor(ConfirmDialog.class);
         assertEquals("Three", question.thirdButton.getLabel());
         GdrawHarness.post(new ActionEvent(question.secondButton, ActionEvent.ACTION_PERFORMED, "Two"));
         GdrawHarness.mouse(c, MouseEvent.MOUSE_RELEASED, 50, 50);
         GdrawHarness.idle(applet);
         Drawing drawing = applet.getDrawing();
         assertEquals(2, drawing.numelements());
         // The stored points match each new point being placed halfway between the last stored
         // point and the pointer: (50+100)/2 = 75, then (75+150)/2 = 112.
         assertTrue(drawing.elementAt(0).toString().startsWith("Lasso 50 50 75 50 112 50 "));
         // "Choice 2" records the second button, labelled by answer2.
         assertEquals("Choice 2", drawing.elementAt(1).toString());
    }

    /**
     * stroke() includes the release and waits for idle, and no dialog opens here.
     */
    @Test void withoutAQuestionOnlyTheLassoIsKept() throws Exception
    {    gdraw applet = GdrawHarness.start();
         lassoTool(applet);
         GdrawHarness.stroke(applet, SQUARE);
         assertEquals(1, applet.getDrawing().numelements());
         assertTrue(applet.getDrawing().elementAt(0) instanceof LassoDrawingElement);
    }

    @Test void undoAndRedoTakeAnAnswerWithItsLasso() throws Exception
    {    gdraw applet = GdrawHarness.start();
         // Builds a separate Drawing; the applet only parses the records.
         Drawing drawing = new Drawing();
         drawing.addElement(applet.elementOf("Line 0 1 0 0 5 5"));
         drawing.addElement(applet.elementOf("Lasso 0 0 9 0 9 9"));
         drawing.addElement(applet.elementOf("Line 0 1 1 1 6 6"));
         drawing.addElement(applet.elementOf("Choice 3"));
         // A single undo removes the Choice, the Line before it and its Lasso, leaving 1 element;
         // redo restores all 3.
         drawing.undo();
         assertEquals(1, drawing.numelements());
         drawing.redo();
         assertEquals(4, drawing.numelements());
         drawing.undo();
         drawing.undo();
         assertEquals(0, drawing.numelements());
         drawing.redo();
         assertEquals(1, drawing.numelements());
    }
}
