/*
 * Tests image saving. saveImage writes png or bmp, case-insensitively, as the canvas image with a
 * black info strip below it, and it reports the result in a MessageDialog. Other extensions and a
 * missing folder give an error dialog instead. The save button opens ImageSaveDialog, whose accept
 * filter lists only png and bmp names in folders not starting with a dot.
 */
package nu.daldevex.mandelbrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveImageTest {

	/**
	 * A fresh folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void pngAndBmpAreWrittenWithTheInfoStripOtherNamesRefused() throws Exception {
		Mandelbrot mw = Gui.start();
		BufferedImage shown = Gui.awaitImage(mw);
		int n = shown.getWidth();
		String dir = tmp.getRoot().getPath() + File.separator;
		for (String name : new String[] {"view.png", "view.BMP"}) {
			// saveImage shows a modal dialog, so it runs through Gui.open rather than blocking on
			// the event thread.
			MessageDialog saved = Gui.open(() -> mw.saveImage(dir, name), MessageDialog.class);
			assertEquals("Saved", saved.getTitle());
			assertTrue(saved.taMessage.getText().startsWith("The image was saved:\n" + dir + name + "\n("));
			Gui.close(saved);
			BufferedImage img = ImageIO.read(new File(dir, name));
			assertEquals(n, img.getWidth());
			assertTrue(img.getHeight() > n);
			// The top n rows are the canvas image itself; the strip makes the file taller.
			assertEquals(shown.getRGB(n / 2, n - 1), img.getRGB(n / 2, n - 1));
			// the strip below the image is black with white text
			assertEquals(0, img.getRGB(n / 2, n) & 0xFFFFFF);
		}
		MessageDialog error = Gui.open(() -> mw.saveImage(dir, "view.jpg"), MessageDialog.class);
		assertEquals("Error", error.getTitle());
		assertEquals("The file name must end in .png or .bmp", error.taMessage.getText());
		Gui.close(error);
		// A refused name writes no file.
		assertFalse(new File(dir, "view.jpg").exists());
		// A folder that does not exist makes the write fail and gives the "not saved" message.
		MessageDialog failed = Gui.open(() -> mw.saveImage(dir + "missing" + File.separator, "view.png"), MessageDialog.class);
		assertEquals("Error", failed.getTitle());
		assertTrue(failed.taMessage.getText().startsWith("The image was not saved: "));
		Gui.close(failed);
	}

	@Test
	public void saveButtonOpensTheFileDialogThatListsImagesOnly() throws Exception {
		Mandelbrot mw = Gui.start();
		mw.saveImgDir = tmp.getRoot().getPath() + File.separator;
		ImageSaveDialog dialog = Gui.open(() -> Gui.fire(mw.btnSave), ImageSaveDialog.class);
		assertEquals("Save image png/bmp", dialog.getTitle());
		File dir = tmp.getRoot();
		assertTrue(dialog.accept(dir, "a.png") && dialog.accept(dir, "B.BMP"));
		assertFalse(dialog.accept(dir, "a.jpg") || dialog.accept(dir, "png") || dialog.accept(new File(dir, ".hidden"), "a.png"));
		Gui.edt(() -> dialog.setVisible(false));
	}
}
