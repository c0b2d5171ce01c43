/*
 * Tests the saved-view list and the bookmark line format. The first test deletes the bookmarks
 * file, saves two views through the dialog opened by the main window's button, then selects, loads
 * and deletes entries, checking the file on disk after each change. The second test builds one
 * line by hand and checks it is parsed and written back unchanged. tearDown disposes every window,
 * so each test starts a fresh program.
 */
package nu.daldevex.mandelbrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

public class BookmarkTest {

	@After
	public void tearDown() throws Exception {
		Gui.disposeAll();
	}

	/**
	 * The button is fired through Gui.open, which queues it with invokeLater and polls until the
	 * dialog shows, so a modal dialog holding the event thread cannot block the test.
	 */
	SavedStateDialog open(Mandelbrot mw) throws Exception {
		return Gui.open(() -> Gui.fire(mw.btnSaveState), SavedStateDialog.class);
	}

	@Test
	public void savedViewsAreListedLoadedDeletedAndKept() throws Exception {
		Mandelbrot mw = Gui.start();
		Path file = Paths.get(Mandelbrot.stateFile);
		assertTrue(file.endsWith(".mandelbrot_bookmarks.properties"));
		// Removing the file first makes the list start empty whatever earlier runs saved.
		Files.deleteIfExists(file);
		int n = mw.mCan.IMG_SIZE;
		// The click zooms to level 1 and the colour press sets colour mode 1, so the first saved
		// view is level 1, maxcount 90, colour mode 1.
		Gui.mouse(mw, MouseEvent.MOUSE_CLICKED, n / 2, n / 2);
		Gui.press(mw.btnSwapCol);

		SavedStateDialog dialog = open(mw);
		assertEquals(0, dialog.lstStates.getItemCount());
		// nothing to load or delete
		Gui.press(dialog.btnLoad);
		Gui.press(dialog.btnDelete);
		Gui.press(dialog.btnSave);
		Gui.close(dialog);
		Gui.press(mw.btnZoomaUt);
		dialog = open(mw);
		Gui.press(dialog.btnSave);
		// One line per saved view, written as soon as Save is pressed.
		assertEquals(2, Files.readAllLines(file).size());

		// newest first: the start view, then the zoomed one
		assertEquals(2, dialog.lstStates.getItemCount());
		assertEquals(0, dialog.mState[0].ksyst.getLevel());
		SavedStateDialog shown = dialog;
		Gui.edt(() -> shown.lstStates.select(1));
		// select alone fires no item event, so one is dispatched to make the dialog refresh its
		// labels and thumbnail.
		Gui.dispatch(dialog.lstStates, new ItemEvent(dialog.lstStates, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
		assertEquals(-0.9, Double.parseDouble(dialog.lblXmin.getText().substring(" xmin = ".length())), 1e-12);
		assertEquals(" level = 1", dialog.lblLevel.getText());
		assertEquals(dialog.mState[1].thumb, dialog.cThumb.thumb);
		// Thumbnails are stored 120 pixels wide.
		assertEquals(120, dialog.cThumb.thumb.getWidth(null));

		// Load copies the selected bookmark into the canvas: bounds, level, maxcount and colour
		// mode as they were saved.
		Gui.press(dialog.btnLoad);
		assertEquals(-0.9, mw.mCan.xmin, 1e-12);
		assertEquals(1, mw.mCan.getLevel());
		assertEquals(90, mw.mCan.getMaxCount());
		assertEquals(1, mw.mCan.getColorMode());

		Gui.edt(() -> shown.lstStates.select(0));
		// Index 0 is the start view, so the file keeps only the zoomed level 1 line.
		Gui.press(dialog.btnDelete);
		List<String> lines = Files.readAllLines(file);
		assertEquals(1, lines.size());
		assertEquals(1, new MandelState(lines.get(0)).ksyst.getLevel());
		Gui.close(dialog);

		// A new dialog rereads the file, and closing it without changes leaves the lines as they
		// were.
		SavedStateDialog again = Gui.open(() -> new SavedStateDialog(mw, "again"), SavedStateDialog.class);
		assertEquals(1, again.lstStates.getItemCount());
		assertEquals(1, again.mState[0].ksyst.getLevel());
		Gui.close(again);
		assertEquals(lines, Files.readAllLines(file));
	}

	@Test
	public void bookmarkLineIsParsedAndWrittenBackUnchanged() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(60, 60, 0xFF123456);
		ImageIO.write(image, "png", png);
		String thumb = Base64.getEncoder().encodeToString(png.toByteArray());
		// Date, tab, nine comma-separated values, tab, then the Base64 of a 120x120 PNG with one
		// marked pixel; the values are the four bounds, level, maxcount, colour offset, colour
		// mode and step.
		String line = "2026-12-17 10:00:00\t-1.4,-1.1,-0.15,0.15,1,90,5,2,5.0E-4\t" + thumb;
		MandelState state = new MandelState(line);
		assertEquals("2026-12-17 10:00:00", state.datum);
		assertEquals(-1.1, state.ksyst.x_max, 0);
		assertEquals(0.15, state.ksyst.y_max, 0);
		assertEquals(90, state.maxcount);
		assertEquals(5, state.fargoffset);
		assertEquals(2, state.fargMode);
		assertEquals(5.0E-4, state.steg, 0);
		assertNotNull(state.thumb);
		// The round trip must give the same string, including the thumbnail text.
		assertEquals(line, state.stateToString());
		byte[] encoded = Base64.getDecoder().decode(state.thumbToBase64String());
		// Decoding the written thumbnail gives back the marked pixel, so the image survives the
		// round trip.
		assertEquals(0xFF123456, ImageIO.read(new ByteArrayInputStream(encoded)).getRGB(60, 60));
	}
}
