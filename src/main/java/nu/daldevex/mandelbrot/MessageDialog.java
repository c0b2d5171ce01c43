/*
 * Shows a modal message dialog owned by a frame, with the text in a read-only, vertically
 * scrolling area and an OK button. All the work happens in the constructor: since the dialog is
 * modal, its final setVisible(true) blocks until OK or the close box disposes it, so callers just
 * construct it and carry on afterwards.
 */
package nu.daldevex.mandelbrot;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Liten dialogruta som ersätter messagebox. */

public class MessageDialog extends Dialog
{
    private static final long serialVersionUID = 1L;

    TextArea taMessage = new TextArea( "", 5, 5, TextArea.SCROLLBARS_VERTICAL_ONLY);
    Button btnOK = new Button("OK");

    public MessageDialog( Frame owner, String title, String message)
    {
        super(owner, title, true);
        setSize(350, 150);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we)
            {
                dispose();
            } 
        });
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            {
                dispose();
            }
        });
        taMessage.setText(message);
        taMessage.setEditable(false);
        setLayout(new BorderLayout(0, 5));
        add( taMessage, BorderLayout.CENTER);
        add( btnOK, BorderLayout.SOUTH);
        // Must come before setVisible, because that call only returns once the dialog has been
        // closed.
        setLocationRelativeTo(owner);
        setVisible(true);
    }
}
