/*
 * Shows a non-modal window containing readme text loaded from the classpath. The Swedish file is
 * chosen when the default locale language is "sv", and the English file otherwise. The constructor
 * builds the window, fills a read-only text area from getReadme, places the window over the owner
 * and shows it. Closing the window disposes it.
 */
package nu.daldevex.mandelbrot;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Skapar dialog för visning av about-text
 */


public class AboutDialog extends Dialog {
	 	
	private static final long serialVersionUID = 1L;
	TextArea taAbout = new TextArea("", 5, 5, TextArea.SCROLLBARS_VERTICAL_ONLY);
	String strAbout = "About not found";


	public AboutDialog(Frame owner) {
		super(owner,"",false); // non-modal
		setSize( 500, 420 );
		
		addWindowListener( 
			new WindowAdapter() {
			public void windowClosing( WindowEvent we ) {
				dispose(); 
			}
		} 
		); 
		
		if ( Locale.getDefault().getLanguage().equals("sv") ) {
			setTitle("Om: " + owner.getTitle());
			strAbout =  getReadme("res/readme_sv.txt");
		}
		else {
			setTitle("About: " + owner.getTitle());
			strAbout = getReadme("res/readme.txt");
		}
		
		taAbout.setText(strAbout);		

		taAbout.setEditable(false);
		this.add(taAbout,BorderLayout.CENTER);

		setLocationRelativeTo(owner);
		setVisible(true);
	    // Runs after the dialog is shown, so the scroll position is set on the visible text area.
	    taAbout.setCaretPosition(0);         	 // to top
	}
	
	
	/**
	 * Reads the resource line by line and rejoins the lines with "\n". It returns "unable to read
	 * utf-8" if the encoding is rejected, and on an IOException returns the text read up to that
	 * point.
	 */
	String getReadme(String filename) {
		InputStream in = this.getClass().getClassLoader().getResourceAsStream(filename);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader( new InputStreamReader( in, "UTF8" ) );
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "unable to read utf-8";
		}
		
		String ss = "", s;

		try {
			while ((s = reader.readLine()) != null) {
			   ss += s + "\n";
			}
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}		 
		return ss;
	}
}
