// Stand-in for a browser's applet container, which is not to be had here. It gives gdraw what a
// browser gives an applet (its parameters, document base and code base, images through the
// Toolkit), holds it in a Frame, calls init() and start(), and stop() and destroy() when the
// window closes. Nothing more of a browser is rebuilt.
// Start: java -cp target/classes AppletHost <document base URL> name=value ...

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletHost implements AppletStub, AppletContext
{
    private final URL documentBase;
    private final Hashtable<String, String> parameters = new Hashtable<>();
    private final Applet applet;
    private boolean active = false;

    AppletHost(URL documentBase, Applet applet)
    {    this.documentBase = documentBase;
         this.applet = applet;
    }

    public static void main(String[] args) throws Exception
    {    final AppletHost host = new AppletHost(new URL(args[0]), new gdraw());
         for(int i = 1; i < args.length; i++)
         {    int eq = args[i].indexOf('=');
              if(eq > 0) host.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
         }
         host.applet.setStub(host);
         final Frame frame = new Frame("gdraw");
         frame.add("Center", host.applet);
         frame.pack();
         frame.addWindowListener(new WindowAdapter()
         {    public void windowClosing(WindowEvent e)
              {    host.active = false;
                   host.applet.stop();
                   host.applet.destroy();
                   frame.dispose();
              }
         });
         host.applet.init();
         frame.pack();
         frame.setVisible(true);
         host.active = true;
         host.applet.start();
    }

    // AppletStub

    public boolean isActive() { return active; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return documentBase; }
    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { System.out.println("showDocument " + url); }
    public void showDocument(URL url, String target) { showDocument(url); }
    public void showStatus(String status) { System.out.println("status " + status); }
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
