/*
 * Tests Send in three ways. With a file output, the drawing's records are written, followed by the
 * comments, and loading that file and sending again reproduces the same records. With an HTTP
 * output, an EmailDialog collects a name and address, the post goes to UploadServer, and a
 * ConfirmDialog shows the reply. Two more tests cover an empty reply and a refused connection;
 * HostTest reuses sendAs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** save the drawing to a file, or send it with comments to a server */
class SendTest
{
    @TempDir File dir;

    @AfterEach void close() throws Exception { GdrawHarness.closeAll(); }

    static void select(gdraw applet, String control, String item)
    {    ((Choice)applet.getComponentOfObject(control)).select(item);
    }

    /**
     * This text is what Send writes as the comments.
     */
    static void comment(gdraw applet, String text)
    {    ((TextArea)applet.getComponentOfObject("comments")).setText(text);
    }

    /** presses Send and fills the email dialog */
    static void sendAs(gdraw applet, String name, String email) throws Exception
    {    GdrawHarness.post(new ActionEvent(applet.getComponentOfObject("send"), ActionEvent.ACTION_PERFORMED, "Send"));
         // The dialog opens after the posted action is handled, so waitFor polls for it.
         EmailDialog dialog = GdrawHarness.waitFor(EmailDialog.class);
         dialog.name.setText(name);
         dialog.email.setText(email);
         GdrawHarness.post(new ActionEvent(dialog.sendButton, ActionEvent.ACTION_PERFORMED, "Send"));
    }

    /**
     * Produces five records: blue line, erase, lasso, answer A and text. The comments make a sixth
     * line, so the file has 6 lines.
     */
    @Test void savedDrawingLoadsAndSavesAgainTheSame() throws Exception
    {    File first = new File(dir, "first.txt");
         gdraw applet = GdrawHarness.start("output=" + first, "question=Q", "answer1=A", "answer2=B");
         select(applet, "color", "blue");
         GdrawHarness.line(applet, 20, 50, 280, 50);
         select(applet, "tool", "Erase");
         GdrawHarness.line(applet, 100, 10, 100, 90);
         select(applet, "tool", "Lasso");
         Component c = applet.getImageCanvas();
         for(int i = 0; i < LassoTest.SQUARE.length; i += 2)
              GdrawHarness.mouse(c, i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED, LassoTest.SQUARE[i], LassoTest.SQUARE[i + 1]);
         // Answers the question with the first button while the button is still held, then
         // releases at the start point.
         GdrawHarness.post(new ActionEvent(GdrawHarness.waitFor(ConfirmDialog.class).firstButton, ActionEvent.ACTION_PERFORMED, "A"));
         GdrawHarness.mouse(c, MouseEvent.MOUSE_RELEASED, 50, 50);
         select(applet, "tool", "Text");
         TextTest.click(applet, 200, 150);
         // Enter sends the newline and every other character goes by its extended key code.
         for(char ch : "a b\nc".toCharArray()) TextTest.key(c, ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch), ch);
         comment(applet, "looks fine");
         // With a file output, no email dialog opens, so the file is read as soon as idle()
         // returns.
         GdrawHarness.press(applet, "send");
         List<String> lines = Files.readAllLines(first.toPath());
         assertEquals(6, lines.size());
         // The typed newline is stored as a backslash and an n, so the record stays on one line,
         // and it keeps the blue chosen for the line.
         assertEquals("Text 1 200 150 16 Plain blue a b\\nc", lines.get(4));
         assertEquals("looks fine", lines.get(5));
         // Keeps the 5 records and drops the comments line.
         List<String> saved = lines.subList(0, 5);
         GdrawHarness.closeAll();

         File second = new File(dir, "second.txt");
         // The second run loads the first file and sends with no comments typed, so its final line
         // is left out of the comparison.
         applet = GdrawHarness.start("input=" + first, "output=" + second);
         GdrawHarness.press(applet, "send");
         List<String> again = Files.readAllLines(second.toPath());
         assertEquals(saved, again.subList(0, again.size() - 1));
    }

    /**
     * UploadServer stores each posted field as a file named after the field and replies with the
     * field lengths.
     */
    @Test void sendPostsTheDrawingAndCommentsToTheServer() throws Exception
    {    HttpServer server = UploadServer.start(0, dir);
         try
         {    gdraw applet = GdrawHarness.start("output=http://" + server.getAddress().getHostString() + ":"
                                               + server.getAddress().getPort() + "/upload");
              GdrawHarness.line(applet, 20, 50, 80, 50);
              comment(applet, "first\nsecond");
              sendAs(applet, "Ann", "ann@example.org");
              ConfirmDialog reply = GdrawHarness.waitFor(ConfirmDialog.class);
              String line = applet.getDrawing().elementAt(0).toString();
              assertTrue(GdrawHarness.labels(reply).contains("name=3 email=15 cc=5 drawing=" + (line.length() + 1)
                                                             + " append_text=12"));
              assertEquals(line + "\n", Files.readString(new File(dir, "drawing.txt").toPath()));
              assertEquals("Ann", Files.readString(new File(dir, "name.txt").toPath()));
              assertEquals("first\nsecond", Files.readString(new File(dir, "append_text.txt").toPath()));
         }
         finally
         {    server.stop(0);
         }
    }

    /**
     * A server bound to loopback reads the body and answers 200 with length -1, meaning no body.
     */
    @Test void anEmptyReplyFromTheServerIsShown() throws Exception
    {    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
         server.createContext("/", exchange -> {
             exchange.getRequestBody().readAllBytes();
             exchange.sendResponseHeaders(200, -1);
             exchange.close();
         });
         server.start();
         try
         {    gdraw applet = GdrawHarness.start("output=http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
              GdrawHarness.line(applet, 20, 50, 80, 50);
              sendAs(applet, "Ann", "ann@example.org");
              // With no body, the dialog shows only the heading and an empty reply.
              assertEquals("The server answered:\n\n", GdrawHarness.labels(GdrawHarness.waitFor(ConfirmDialog.class)));
         }
         finally
         {    server.stop(0);
         }
    }

    @Test void aServerThatRefusesGivesTheFailureMessage() throws Exception
    {    int port;
         // Binds a free port and closes it again, so nothing listens there and the connection is
         // refused.
         try(ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
         gdraw applet = GdrawHarness.start("output=http://localhost:" + port + "/upload");
         GdrawHarness.line(applet, 20, 50, 80, 50);
         sendAs(applet, "Ann", "ann@example.org");
         ConfirmDialog message = GdrawHarness.waitFor(ConfirmDialog.class);
         assertEquals("Failed to open connection for uploading data\n", GdrawHarness.labels(message));
         // Lets pending events run before checking that the failed send left the line in place.
         EventQueue.invokeAndWait(() -> {});
         assertEquals(1, applet.getDrawing().numelements());
         // Calls DrawingFile directly: opening the refused URL returns false, and no output is
         // then going.
         DrawingFile out = new DrawingFile(applet, "http://localhost:" + port + "/upload");
         assertFalse(out.openForOutput(false));
         assertFalse(out.outputIsGoing());
    }
}
