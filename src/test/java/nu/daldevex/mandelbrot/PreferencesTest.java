/*
 * Checks that closing the main window stores the chosen canvas size and image folder in the
 * package's user preferences, and that the next start reads them back. The close ends in
 * System.exit, which NoExit turns into a SecurityException that is caught on the event thread.
 * tearDown clears the preference node so later tests start from the defaults.
 */
package nu.daldevex.mandelbrot;

import static org.junit.Assert.assertEquals;

import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class PreferencesTest {

	@After
	public void tearDown() throws Exception {
		Gui.disposeAll();
		Preferences.userNodeForPackage(Mandelbrot.class).clear();
	}

	/** Lets the window's close run up to its System.exit, which it turns into an exception. */
	static class NoExit extends SecurityManager {
		/**
		 * Every other permission is allowed, so only exit is stopped.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void closingStoresSizeAndImageFolderForTheNextStart() throws Exception {
		Mandelbrot mw = Gui.start();
		Gui.chooseSize(mw, 600);
		mw.saveImgDir = "/tmp/mandelbrot-images/";
		System.setSecurityManager(new NoExit());
		try {
			Gui.edt(() -> {
				try {
					mw.dispatchEvent(new WindowEvent(mw, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException exit) {
					// the program ends here
				}
			});
		} finally {
			// Removed in finally so later tests run without the manager even if the close fails.
			System.setSecurityManager(null);
		}
		Mandelbrot next = Gui.start();
		assertEquals(600, Gui.awaitImage(next).getWidth());
		assertEquals("600x600", next.cSize.getSelectedItem());
		assertEquals("/tmp/mandelbrot-images/", next.saveImgDir);
	}
}
