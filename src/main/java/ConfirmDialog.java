import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Create a dialog box which is either model or modeless. 
// A model dialog box has an OK and Cancel button.
// A modeless dialog box has a Dismiss button, which simply causes
// the box to go away.


class ConfirmDialog extends Dialog implements ActionListener, Runnable {
    Button firstButton, secondButton;
    Button thirdButton;
    /**
     * 0 until a button is pressed, then 1, 2 or 3 for the first, second or third button.
     */
    int choice = 0;
    

    // create a dialog box, parameter parent is parent, str
    // is message to display, modality indicates if modal
    ConfirmDialog(Frame parent, String str1, String str2, boolean modal) {
	// A modal box gets title "Query" with OK and Cancel. A modeless box gets "Message" and only
	// Dismiss.
	super(parent, (modal ? "Query" : "Message"), modal);

	if (modal) {
	    finishConstructing(str1, str2, "OK", "Cancel", null);
	} else {
	    System.out.println("non-modal dialog");
	    finishConstructing(str1, str2, "Dismiss", null, null);
	}
    }

    ConfirmDialog(Frame parent, String str1, String str2,
		  String title, String lab1, String lab2)
    {
	super(parent, title, true);
	finishConstructing(str1, str2, lab1, lab2, null);
    }

    ConfirmDialog(Frame parent, String str1, String str2, String title, String lab1, String lab2,String lab3)
    {
	super(parent, title, true);
	finishConstructing(str1, str2, lab1, lab2, lab3);
    }

    private void finishConstructing(String str1, String str2,
				    String lab1, String lab2,
				    String lab3)
    {
	setLayout(new BorderLayout());
	// A null second string shows a single label. Otherwise the two labels are stacked.
	if (str2 == null) {
	    add("Center", new Label(str1));
	} else {
	    Panel top = new Panel();
	    top.setLayout(new BorderLayout());
	    top.add("North", new Label(str1));
	    top.add("South", new Label(str2));
	    add("Center", top);
	}
	Panel bottom = new Panel();
	bottom.setLayout(new FlowLayout());
	firstButton = new Button(lab1);
	bottom.add(firstButton);
	firstButton.addActionListener(this);
	// A null label leaves its button field null, so actionPerformed never matches it.
	if (lab2 != null) {
	    secondButton = new Button(lab2);
	    bottom.add(secondButton);
	    secondButton.addActionListener(this);
	}
	if (lab3 != null) {
	    thirdButton = new Button(lab3);
	    bottom.add(thirdButton);
	    thirdButton.addActionListener(this);
	}
	add("South", bottom);
	pack();
    }


    // Return boolean indicating if the OK button has been pressed,
    // or the Dismiss button. 
    public boolean ok() {
	// True for the first button, which is Dismiss on a modeless box as well as OK.
	return choice == 1;
    }

    /**
     * The choice survives hiding, so reset it before showing the same dialog again.
     */
    public void resetChoice() {
	choice = 0;
    }

    public int getChoice() {
	return choice;
    }

    /**
     * A modal show blocks until the dialog is hidden. Running it on another thread lets the caller
     * go on and read the choice later.
     */
    public void showInNewThread() {
        new Thread(this).start();
    }

    // Show the dialog.
    public void run() {
        show();
    }

    public void show() {
	// Center the dialog
	pack();
	Dimension dialogSize = getSize();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	// Centres on the screen, not the parent. A 200x100 box on a 1024x768 screen goes to (412,
	// 334). A box larger than the screen gets a negative origin.
	int dlgX = (screenSize.width / 2) - (dialogSize.width / 2);
	int dlgY = (screenSize.height / 2) - (dialogSize.height / 2);
	System.out.println("CD: " + dlgX + " " + dlgY + " " + screenSize.width + " " + screenSize.height + " " + getParent());
	setBounds(dlgX, dlgY, dialogSize.width, dialogSize.height);
	System.out.println("loc " + getLocation());
	super.show();
	System.out.println("loc " + getLocation());
    }


    // Handle OK,Cancel button presses
    public void actionPerformed(ActionEvent ev) {
	// Hiding the dialog is what releases a blocked modal show.
	if (ev.getSource() == firstButton) {
	    choice = 1;
	    setVisible(false);
	} else if (ev.getSource() == secondButton) {
	    choice = 2;
	    setVisible(false);
	} else if (ev.getSource() == thirdButton) {
	    choice = 3;
	    setVisible(false);
	}
    }
}
