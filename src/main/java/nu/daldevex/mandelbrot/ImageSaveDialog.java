/*
 * Opens a save-mode file dialog that starts in the given directory and lists only .png and .bmp
 * names.
 */
package nu.daldevex.mandelbrot;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

/**
 * Skapar dialog för att spara bildfil
 */


public class ImageSaveDialog extends FileDialog implements FilenameFilter {

	private static final long serialVersionUID = 1L;

	ImageSaveDialog(Frame owner, String title, String initDir) {
		super(owner,title, FileDialog.SAVE);
		
        setFilenameFilter(this);			
        
        setDirectory(initDir);
		setVisible(true);		
    }

	public boolean accept(File dir, String name) {
		String ext = ""; 
		try {
			// Names shorter than four characters throw here; the empty catch leaves ext empty, so
			// they are rejected.
			ext = name.substring(name.length()-4).toLowerCase();		
		}
		catch(Exception e) {}
		
		// Also hides matching files whose parent directory name starts with a dot.
		if ( (ext.equals(".png") || ext.equals(".bmp")) && !dir.getName().startsWith(".")) {
			return true;
		}
		else {
			return false;
		}
	}	
}
