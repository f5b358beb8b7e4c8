import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A class which abstracts I/O operations into disk files or web pages.
 * An operation my be set up as input (reading) or output (writing)
 * and always has a character oriented stream (a BufferedReader or a
 * PrintWriter).
 */  
class DrawingFile {
    URLConnection connection;
    OutputStream outStream;
    InputStream inStream;
    BufferedReader reader;
    PrintWriter writer;
    URL urlbase = null;
    String urlstring = null, protocol = null, host = null, fileName = null;
    URL url = null;
    boolean temporaryFile = false;
    gdraw applet;

    public void setTemporaryFile() {
        temporaryFile = true;
    }

    public boolean isTemporaryFile() {
        return temporaryFile;
    }

    /**
     * Return true if this object is open for output
     */
    public boolean isOpenForOutput() {
	return writer != null;
    }

    boolean outputGoing;
    /**
     * Return true if output has been started (with openForOutput())
     * but not completed (with closeOutput)
     */
    public boolean outputIsGoing() {
	return outputGoing;
    }

    /**
     * Return true if this object is open for input
     */
    public boolean isOpenForInput() {
	return reader != null;
    }

    /**
     * @return the OutputStream for output operations
     */
    public OutputStream getOutputStream() {
	return outStream;
    }

    /**
     * @return the PrintWriter for output operations
     */
    public PrintWriter getWriter() {
	return writer;
    }

    /**
     * @return the BufferedReader for input operations
     */
    public BufferedReader getReader() {
	return reader;
    }

    public DrawingFile(gdraw applet, String protocol, String host, String fileName) {
	this.protocol = protocol;
	this.host = host;
	this.applet = applet;
	this.fileName = fileName;

    }

    public DrawingFile(gdraw applet, String urlstring) {
	this.urlstring = urlstring;
	this.applet = applet;
    }

    public DrawingFile(gdraw applet, URL urlbase, String fileName) {
	this.urlbase = urlbase;
	this.fileName = fileName;
	this.applet = applet;
    }

    public String toString() {
	if (isLocalFile()) {
	    return fileName; 
	} 

	try {
	    // getURL must run first so url is set; if it fails, the message is built from whichever
	    // source getURL would have used.
	    getURL();
	    return url.toExternalForm();
	} catch (MalformedURLException mue) {
	    mue.printStackTrace();
	    if (urlstring != null) {
		return "Malformed URL: " + urlstring;
	    } else if (urlbase != null) {
		return "Malformed URL: " + urlbase + "/" + fileName;
	    }
	    return "Malformed URL: " + protocol + "//" + host + fileName;
	}
    }

    public boolean isLocalFile() {
        // Only the protocol/host constructor can yield a local file: protocol must be "file" and
        // host null. A "file:" URL string or a base URL is opened as a URL connection instead.
        return urlstring == null && urlbase == null && protocol != null && 
	       protocol.equals("file") && host == null;
    }

    public File getFileObject() {
	if (isLocalFile()) {
	    return new File(fileName);
	} 
	return null;
    }

    //--  http output methods

    String boundary = "------------------------------314156704321893";
    URLConnection conn;

    // Open a multipart/form-data upload connection to an http server
    public boolean openHttpOutput() {
	try {
	    if (applet.debug)
		System.out.println("open http: sending back update" + url + "Protocol " + url.getProtocol());
	    // Relies on url having been set by getURL, which openForOutput calls first. Any failure,
	    // including a missing url, is caught and reported as false.
	    conn = url.openConnection();
	    if (applet.debug)
		System.out.println("conn " +conn + (conn instanceof HttpURLConnection));
	    // Output must be enabled and headers set before getOutputStream, since that call connects.
	    // Caching is off so the server's reply is always fresh.
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    conn.setUseCaches(false);
	    conn.setRequestProperty("Content-Type", 
	        "multipart/form-data; boundary=" +boundary);
	    outStream = conn.getOutputStream();
	    writer = new PrintWriter(outStream);
	    // Each part is "--", the boundary and CRLF, then its headers, a blank line and the value.
	    // The fixed fields event=Update and type=Applet always come before any part added by
	    // setOutputType.
	    writer.print("--");
	    writer.print(boundary);
	    writer.print("\r\n");
	    writer.print("Content-Disposition: form-data; name=\"event\"\r\n\r\n");
	    writer.print("Update\r\n");
	    writer.print("--");
	    writer.print(boundary);
	    writer.print("\r\n");
	    writer.print("Content-Disposition: form-data; name=\"type\"\r\n\r\n");
	    writer.print("Applet\r\n");
	    return true;
	} catch (Exception e) {
	    System.out.println("failed to open http connection");
	    showMsg("Failed to open connection for uploading data");
	    return false;
	}

    }

    // Finish the multipart body, close the http connection and
    // return the server's (trimmed) reply, or null on failure.
    public String closeHttpOutput() {
	// No writer means output was never opened or has already been closed.
	if (writer == null) {
	    return null;
	}
	if (applet.debug)
	    System.out.println("closing http");
	// The closing delimiter is the boundary followed by "--".
	writer.print("--");
	writer.print(boundary);
	writer.print("--\r\n");
	if (applet.debug)
	    System.out.println("close conn a " + conn);
	String result = null;
	char buf[] = null;
	int l = 0;
	try {
	writer.flush();
	// The writer is cleared here so isOpenForOutput is false even if reading the reply fails.
	writer.close(); writer = null;
	outStream.close();
	if (applet.debug)
	    System.out.println("close conn b " + conn);
	// The request body must be fully closed before getInputStream sends it and waits for the
	// reply.
	InputStreamReader r = new InputStreamReader(conn.getInputStream());
	// The reply is read until it ends or fills 2000 chars, however many reads it arrives in;
	// anything longer is not read. An empty reply gives l = 0.
	buf = new char[2000];
	try {
	for (int n; l < buf.length && (n = r.read(buf, l, buf.length - l)) > 0; l += n)
	    ;
	} finally {
	r.close();
	}
	} catch (Exception e) { 
	    System.out.println("Exception while closing http output");
	    e.printStackTrace();
	    writer = null;
	    return null;
	}
	if (applet.debug)
	    System.out.println("closed\n");
        result = (new String(buf, 0, l)).trim();
	if (applet.debug)
	    System.out.println("done sending back update; result = [" + result + "]");
	return result;
    }

    /**
     * Open this interface for output. The open fails (and returns false)
     * if unable to open the connection. 
     * @param append true to append to an existing local file.
     * @return true if output was successful, false otherwise
     */
    public boolean openForOutput(boolean append) {
	// Cleared first so a failed open leaves it false; it is set only after the open succeeds.
	outputGoing = false;
	try {
	    if (isLocalFile()) {
		// The FILEIO permission is asserted before any local file access.
		PolicyEngine.assertPermission(PermissionID.FILEIO);
	        outStream = new FileOutputStream(fileName, append);
	        writer = new PrintWriter(new OutputStreamWriter(outStream));
	    } else {
		getURL();
		if (applet.debug) {
		    System.out.println("opening url for output: [" + url.getProtocol() + "][" + url.getHost() + "]" + url.getFile());
		}
		if (!openHttpOutput()) {
		    return false;
		}
	    }
        } catch (Exception e) {
	    e.printStackTrace();
	    showMsg("Unable to open output " +this);
	    return false;
	}
	outputGoing = true;
	return true;
    }

    /**
     * Make this line no longer available for output. 
     */
    public void closeOutput() {
	if (isLocalFile()) {
	    closeLocalFile();
	} else {
	    // The server's reply is discarded here; use suspendOutput to get it.
	    closeHttpOutput();
	}

	outputGoing = false;
    }

    /**
     * Make this line no longer available for output. The PrintWriter
     * is undefined after this call, but it's possible to reuse this
     * object with an open call.
     */
    private void closeLocalFile() {
	if (writer != null) {
	try {
	writer.close();
	} catch (Exception e) {
	System.out.println("Exception while closing output file - exception ignored");
	e.printStackTrace();
	}
	try {
	outStream.close();
	} catch (Exception e) {
	System.out.println("Exception while closing output file -- exception ignored");
	e.printStackTrace();
	}
	}
	// Cleared even if closing threw, so the object can be opened again.
	writer = null;
    }

    /**
     * For http this finishes the current upload and returns the reply. A local file stays open and
     * gives null. outputGoing is left unchanged either way.
     */
    public String suspendOutput() {
	if (isLocalFile()) {
	    return null;
	} else {
	    return closeHttpOutput();
	}
    }

    /**
     * Setup the stream for a specific type of output
     * @param output - the type of output (the form field name), e.g. "append text" for text from a comment pane
     * @param filename - the filename if appropriate (null otherwise)
     * @param mimetype - the mime type of the output (e.g. 'application/data')
     */
    public void setOutputType(String output, String filename, String mimetype) {
	if (isLocalFile() && (!output.equals("append text") || filename != null || mimetype != null)) {
	    System.out.println("unable to write this type of output ( " + output + ", " + filename + ", " + mimetype + " to local file (" + fileName + ")");
	}
	// A local file takes no part headers: the caller's text follows what is already written.
	if (isLocalFile()) {
	    return;
	}
	// For http each call starts a new part, and the caller writes its body next. The writer must
	// already be open.
	writer.print("--");
	writer.print(boundary);
	writer.print("\r\n");
	writer.print("Content-Disposition: form-data; name=\"" + output + "\"");
	if (filename != null) {
	    writer.print(" filename= \"" + filename +"\"");
	}
	// A blank line ends the part headers. filename and Content-Type appear only when they are
	// non-null.
	writer.print("\r\n");
	if (mimetype != null) 
	    writer.print("Content-Type: " + mimetype + "\r\n");
	writer.print("\r\n");
    }

    public URL getURL() throws MalformedURLException {
	// The URL is built once and cached, so later changes to the source fields are ignored. The URL
	// string takes precedence over the base URL, which takes precedence over
	// protocol/host/fileName.
	if (url == null) {
	    if (urlstring != null) {
		if (applet.debug)
		    System.out.println("input url: [" +urlstring + "]");
		url = new URL(urlstring);
	    } else if (urlbase != null) {
		url = new URL(urlbase, fileName);
	    } else {
		url = new URL(protocol, host, fileName);
	    }
	}
	return url;
    }

    /**
     * Open an interface for input. This method returns true if successful,
     * false otherwise. A BufferedReader will be available if successful. 
     *
     * @return true if successful, false otherwise.
     */
    public boolean openForInput() {
	try {
	    if (isLocalFile()) {

		PolicyEngine.assertPermission(PermissionID.FILEIO);
	        System.out.println("attempting to open file [" + fileName + "]");
    	        inStream = new FileInputStream(fileName);
	    } else {
		getURL();
		connection = url.openConnection();
		inStream = connection.getInputStream();
	    }
            reader = new BufferedReader(new InputStreamReader(inStream));
	    return true;
        } catch (Exception e) {
	    e.printStackTrace();
	    showMsg("Unable to open input " +this);
	    return false;
	}
    }

    /**
     * Make this line no longer available for input. 
     * After this call, the BufferedReader is undefined, however,
     * it's possible to reuse this object with another open call.
     */
    public void closeInput() {
	if (reader != null) {
	try {
	reader.close();
	} catch (Exception e) {
	    System.out.println("Exception while closing input file reader- exception ignored");
	    e.printStackTrace();
	}
	}
	// Both fields are cleared even if a close threw, so isOpenForInput becomes false and the
	// object can be reopened.
	reader = null;
	if (inStream != null) {
	try {
	inStream.close();
	} catch (Exception e) {
	    System.out.println("Exception while closing input file stream - exception ignored");
	    e.printStackTrace();
	}
	}
	inStream = null;
    }

    private void showMsg(String s) {
	showMsg(s, null);
    }

    private void showMsg(String s, String s1) {
        Frame f = applet.getFrame();
        ConfirmDialog dialog = new ConfirmDialog(f, s, s1, false);
        dialog.setLocation(50, 50);
	// The dialog is always built but is shown only while the applet is running.
	if (applet.appletIsGoing()) {
	    dialog.show();
	}
    }

}
