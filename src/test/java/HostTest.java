/*
 * Runs gdraw as an applet through AppletHost, whose document base is a page URL on UploadServer,
 * and UploadServer serves and stores files in the test's temporary directory. The relative input,
 * photo and output names therefore resolve against that server. The test checks that gdraw is not
 * standalone, that it shows the photo and the loaded line, and that Send writes drawing.txt back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** gdraw as an applet in the stand-in for the browser, against the stub server */
class HostTest
{
    @TempDir File dir;

    @AfterEach void close() throws Exception { GdrawHarness.closeAll(); }

    @Test void photoAndDrawingComeFromTheDocumentBaseAndSendPostsThere() throws Exception
    {    GdrawHarness.photo(dir, 200, 100, Color.green);
         // Colour -65536 is Color.red's RGB, at thickness 3, from (20,30) to (180,30), so (100,30)
         // must read red.
         String line = "Line -65536 3 20 30 180 30";
         Files.writeString(new File(dir, "drawing.txt").toPath(), line + "\n");
         // Port 0 lets the system choose a free port, which is read back from getAddress().
         HttpServer server = UploadServer.start(0, dir);
         try
         {    AppletHost.main(new String[] { "http://" + server.getAddress().getHostString() + ":"
                                             + server.getAddress().getPort() + "/page.html",
                                             "input=drawing.txt", "photo=photo.png", "output=upload" });
              gdraw applet = GdrawHarness.started();
              assertFalse(applet.isStandAlone());
              assertEquals(200, applet.getCanvasWidth());
              assertEquals(Color.green, GdrawHarness.shown(applet, 10, 10));
              assertEquals(Color.red, GdrawHarness.shown(applet, 100, 30));
              assertEquals(1, applet.getDrawing().numelements());

              // Deleting the loaded file first means the file read afterwards can only come from
              // the upload.
              Files.delete(new File(dir, "drawing.txt").toPath());
              SendTest.sendAs(applet, "Ann", "ann@example.org");
              // The reply dialog appears only after the post has been answered, so the file is
              // complete by then.
              GdrawHarness.waitFor(ConfirmDialog.class);
              assertEquals(line + "\n", Files.readString(new File(dir, "drawing.txt").toPath()));
         }
         finally
         {    server.stop(0);
         }
    }
}
