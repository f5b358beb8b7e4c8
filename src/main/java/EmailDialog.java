import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A dialog box which asks for a name and an email address
 */
class EmailDialog extends Dialog implements ActionListener {

    TextField name, email;
    Checkbox cc;
    Button sendButton, cancelButton;
    boolean doSend;
    Label msg1, msg2;

    /**
     * Construct a dialog window which asks for a name,
     * an email address, and whether to send an email copy.
     *
     * @param parent the Frame which owns this dialog
     * @param msgi1  first message line to be displayed (default text if both are empty)
     * @param msgi2  second message line to be displayed
     */
    EmailDialog(Frame parent, String msgi1, String msgi2) {
        super(parent, "Email", true);
        setLayout(new BorderLayout());
	msg1 = new Label("Your drawing and comments will be emailed to the group secretary");
	msg2 = new Label("Please enter your name and email address so that the secretary can know who is sending this message");
	if (msgi1 == null) msgi1 = "";
	if (msgi2 == null) msgi2 = "";
	// The default text is replaced only if at least one message is non-empty. Then both are set,
	// so ("Hi", null) shows "Hi" and a blank second line.
	if (!msgi1.equals("") || !msgi2.equals("")) {
	    msg1.setText(msgi1);
	    msg2.setText(msgi2);
	}
	Label name_label = new Label("Name:");
        name = new TextField(60);
	Label email_label = new Label("Email address:");
        email = new TextField(60);
	cc = new Checkbox("Send a copy of this message to me (requires email address)");


	// The BorderLayout is replaced here before any component is added, so only GridBagLayout is in
	// effect.
	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.fill=GridBagConstraints.HORIZONTAL;
	c.anchor=GridBagConstraints.WEST;
	// REMAINDER ends the row: each label takes one cell and its field fills the rest.
	c.gridwidth =   GridBagConstraints.REMAINDER;
	c.insets = new Insets(0, 0, 0, 0);
	add(msg1, c);
	add(msg2, c);
	c.gridwidth = 1;
	add(name_label, c);
	c.gridwidth =   GridBagConstraints.REMAINDER;
	add(name, c);
	c.gridwidth = 1;
	add(email_label, c);
	c.gridwidth =   GridBagConstraints.REMAINDER;
	add(email, c);
	c.fill=GridBagConstraints.NONE;
	// Column 1 puts the checkbox under the text fields rather than under the labels.
	c.gridx = 1;
	add(cc, c);


        Panel p = new Panel();
        p.setLayout(new FlowLayout());
	sendButton = new Button("Send");
        p.add(sendButton);
        sendButton.addActionListener(this);
        cancelButton = new Button("Cancel");
        p.add(cancelButton);
        cancelButton.addActionListener(this);
	c.fill=GridBagConstraints.NONE;
	// RELATIVE undoes gridx=1 so the button panel sits on its own row, right-aligned with a
	// 20-pixel margin.
	c.gridx = GridBagConstraints.RELATIVE;
	c.anchor=GridBagConstraints.EAST;
	c.gridwidth =   GridBagConstraints.REMAINDER;
	c.insets = new Insets(20,20,20,20);
	add(p, c);


	pack();
    }   

    /**
     * @return the String entered for the name.
     */
    public String name() {
        return name.getText();
    }

    /**
     * @return the String entered for the email address
     */
    public String email() {
	return email.getText();
    }

    /**
     * @return true if a copy of email was requested, false otherwise.
     */
    public boolean ccRequested() {
	return cc.getState();
    }

    /**
     * Return true if Send was requested, false otherwise.
     */
    public boolean sendRequested() {
	return doSend;
    }

    /**
     * Display this window.
     */
    public void show(String msgi1, String msgi2) {
	// Unlike the constructor, no default text or null handling is applied here.
	msg1.setText(msgi1);
	msg2.setText(msgi2);
	show();
    }

    /**
     * Center this window on the screen
     * before displaying it.
     */
    public void show() {
	// Packing first makes the centering use the current preferred size. For example, a 500x200
	// dialog on a 1024x768 screen lands at (262, 284).
	pack();
        Dimension size = getSize();
	Toolkit tk = Toolkit.getDefaultToolkit();
  	Dimension scrDim = tk.getScreenSize();

        int x = scrDim.width/2 - size.width/2;
        int y = scrDim.height/2 - size.height/2;
	System.out.println("CD: " +x +" "+y+" " +scrDim.width+" "+scrDim.height+" " + getParent());
        setBounds(x, y, size.width, size.height);
        super.show();
    }

    /**
     * Process a user input.
     */
    public void actionPerformed(ActionEvent evt) {
	// doSend is never reset when the dialog is shown, so closing it without a button keeps the
	// previous answer. Because the dialog is modal, show returns once it is hidden, and
	// sendRequested is valid from then on.
	if (evt.getSource() == sendButton) {
	    doSend = true;
	    setVisible(false);
	} else if (evt.getSource() == cancelButton) {
	    doSend = false;
	    setVisible(false);
	}
    }
}
