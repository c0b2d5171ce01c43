/*
 * Tests start-up through main. It checks the window title, visible controls, gray panels and a
 * first image as wide as the size picked in the choice. It also checks the size= argument, which
 * is refused for values below 300 or not a number, and lang=, which gives Swedish texts for sv_SE
 * and English for other languages. Gui.disposeAll restores the default locale that the language
 * tests change.
 */
package nu.daldevex.mandelbrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	@After
	public void tearDown() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void mainOpensTheWindowAndComputesTheFirstImage() throws Exception {
		Mandelbrot mw = Gui.start();
		assertEquals("Mandelbrot explorer", mw.getTitle());
		assertTrue(mw.btnSave.isShowing() && mw.btnSaveState.isShowing() && mw.sbMaxCount.isShowing());
		// gray panels, with the labels on their background
		assertEquals(Color.GRAY, mw.pInfo.getBackground());
		assertEquals(Color.GRAY, mw.xLab.getBackground());
		// the size picked from the screen is one of the bundle's sizes
		int size = mw.canvasSizes[mw.cSize.getSelectedIndex()];
		BufferedImage img = Gui.awaitImage(mw);
		assertEquals(size, img.getWidth());
		// c = 0 lies in the set; the corner c = -2.25-1.5i escapes at the first step
		assertEquals(0x000000, img.getRGB(size * 3 / 4, size / 2) & 0xFFFFFF);
		assertEquals(0x000087, img.getRGB(0, 0) & 0xFFFFFF);
	}

	@Test
	public void sizeArgumentResizesTheCanvasOrIsRefused() throws Exception {
		assertEquals(600, Gui.awaitImage(Gui.start("size=600")).getWidth());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to count the refusal messages.
		System.setOut(new PrintStream(printed, true));
		try {
			for (String arg : new String[] {"size=299", "size=big"}) {
				Mandelbrot mw = Gui.start(arg);
				// A refused size falls back to the size selected in the choice.
				assertEquals(mw.canvasSizes[mw.cSize.getSelectedIndex()], Gui.awaitImage(mw).getWidth());
			}
		} finally {
			System.setOut(out);
		}
		String message = "Illegal value of size, must be an integer >= 300";
		// Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts the
		// messages: exactly one per refused argument.
		assertEquals(2, printed.toString().split(message, -1).length - 1);
	}

	@Test
	public void langSvGivesSwedishTextsAndAbout() throws Exception {
		Mandelbrot mw = Gui.start("lang=sv_SE");
		assertEquals("Mandelbrotutforskaren", mw.getTitle());
		assertEquals("Zooma ut", mw.btnZoomaUt.getLabel());
		assertEquals("Max antal iterationer: 40", mw.iLab.getText());
		AboutDialog about = Gui.open(() -> Gui.fire(mw.btnAbout), AboutDialog.class);
		assertEquals("Om: Mandelbrotutforskaren", about.getTitle());
		assertTrue(about.taAbout.getText().startsWith("Mandelbrotutforskaren\n\nFönstret visar"));
	}

	@Test
	public void otherLanguagesGetEnglishTextsAndAbout() throws Exception {
		Mandelbrot mw = Gui.start("lang=de");
		assertEquals("Zoom out", mw.btnZoomaUt.getLabel());
		// Made directly, to show the dialog's language follows the locale and not the button.
		AboutDialog about = Gui.open(() -> new AboutDialog(mw), AboutDialog.class);
		assertEquals("About: Mandelbrot explorer", about.getTitle());
		assertTrue(about.taAbout.getText().startsWith("Mandelbrot explorer\n\nThe window shows"));
	}
}
