/*
 * setUp starts a fresh window for each test and keeps its canvas size n for mouse coordinates. The
 * tests dispatch mouse and side-panel events on the event thread, then check the canvas bounds,
 * level, maxcount, labels and pixels. The start view is x from -2.25 to 0.75 and y from -1.5 to
 * 1.5, with level 0 and maxcount 40. Each click zooms ten times into a square centred on the point
 * and raises the level, with maxcount going 40, 90, 180.
 */
package nu.daldevex.mandelbrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Hover, zoom, reset, colours, max iterations and image size, as the side panel and mouse drive them. */
public class ViewTest {

	Mandelbrot mw;
	int n;

	@Before
	public void setUp() throws Exception {
		mw = Gui.start();
		n = mw.mCan.IMG_SIZE;
	}

	@After
	public void tearDown() throws Exception {
		Gui.disposeAll();
	}

	void mouse(int id, int x, int y) throws Exception {
		Gui.mouse(mw, id, x, y);
	}

	/**
	 * setValue fires no adjustment event, so one carrying the value is dispatched as a drag would
	 * send it.
	 */
	void moveColourOffset(int value) throws Exception {
		mw.sbColOffset.setValue(value);
		Gui.dispatch(mw.sbColOffset, new AdjustmentEvent(mw.sbColOffset, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
	}

	/**
	 * The whole image as one array, so two views can be compared with Arrays.equals.
	 */
	int[] pixels() throws Exception {
		BufferedImage img = Gui.awaitImage(mw);
		return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
	}

	/**
	 * Besides the canvas values, the level and max-iteration labels must match them.
	 */
	void assertView(double xmin, double xmax, double ymin, double ymax, int level, int maxCount) {
		assertEquals(xmin, mw.mCan.xmin, 1e-12);
		assertEquals(xmax, mw.mCan.xmax, 1e-12);
		assertEquals(ymin, mw.mCan.ymin, 1e-12);
		assertEquals(ymax, mw.mCan.ymax, 1e-12);
		assertEquals(level, mw.mCan.getLevel());
		assertEquals(maxCount, mw.mCan.getMaxCount());
		assertEquals("Level: " + level, mw.nivaLab.getText());
		assertEquals("Max iterations: " + maxCount, mw.iLab.getText());
	}

	/** The colour of a screen pixel of the canvas once the repaints are done. */
	int onScreen(Robot robot, int x, int y) throws Exception {
		Point at = Gui.edt(() -> mw.mCan.getLocationOnScreen());
		// The hover square is drawn on screen, not into the buffered image, so the Robot reads the
		// screen after a sync, an idle event queue and a short pause.
		Gui.edt(() -> Toolkit.getDefaultToolkit().sync());
		robot.waitForIdle();
		Thread.sleep(300);
		return robot.getPixelColor(at.x + x, at.y + y).getRGB() & 0xFFFFFF;
	}

	@Test
	public void hoverShowsThePointAndTheZoomSquare() throws Exception {
		// Column 3/4 and the middle row are c = 0, which never escapes, so the count reaches
		// maxcount 40.
		mouse(MouseEvent.MOUSE_MOVED, n * 3 / 4, n / 2);
		assertEquals("x = 0.0", mw.xLab.getText());
		assertEquals("y = 0.0", mw.yLab.getText());
		assertEquals("Iterations: 40", mw.nLab.getText());
		// Near the right edge the part of the square inside the image stays, framed in inverted
		// colours, and the square it leaves is painted over.
		BufferedImage img = Gui.awaitImage(mw);
		Robot robot = new Robot();
		// The square is n/10 wide around the mouse, so its left edge is n/20 left of the pointer.
		int left = n - 5 - n / 20, y = n / 2;
		mouse(MouseEvent.MOUSE_MOVED, n - 5, y);
		assertEquals((img.getRGB(left, y) ^ 0xFFFFFF) & 0xFFFFFF, onScreen(robot, left, y));
		mouse(MouseEvent.MOUSE_MOVED, n / 4, n / 4);
		assertEquals(img.getRGB(left, y) & 0xFFFFFF, onScreen(robot, left, y));
	}

	@Test
	public void clickZoomsIntoTheSquare() throws Exception {
		int[] before = pixels();
		mouse(MouseEvent.MOUSE_CLICKED, n / 2, n / 2);
		// The centre pixel is x = -0.75; a tenth of the width 3 is 0.3, so -0.9 to -0.6 and y from
		// -0.15 to 0.15.
		assertView(-0.9, -0.6, -0.15, 0.15, 1, 90);
		assertEquals("xmin = -0.9", mw.xminLab.getText());
		assertFalse(Arrays.equals(before, pixels()));
	}

	@Test
	public void zoomOutGoesUpALevelAroundTheCentre() throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, n / 2, n / 2);
		mouse(MouseEvent.MOUSE_CLICKED, n / 2, n / 2);
		// Again around -0.75, the width 0.03 gives -0.765 to -0.735 at level 2.
		assertView(-0.765, -0.735, -0.015, 0.015, 2, 180);
		Gui.press(mw.btnZoomaUt);
		// Zoom out widens ten times around the centre: 0.03 becomes 0.3, level 1.
		assertView(-0.9, -0.6, -0.15, 0.15, 1, 90);
		// ten times wider is wider than 2: back to the start view
		Gui.press(mw.btnZoomaUt);
		assertView(-2.25, 0.75, -1.5, 1.5, 0, 40);
		assertEquals(0x000087, Gui.awaitImage(mw).getRGB(0, 0) & 0xFFFFFF);
	}

	@Test
	public void resetGoesBackToTheStart() throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, n / 3, n / 3);
		Gui.press(mw.btnSwapCol);
		// The zoom, colour mode and offset are all changed first, so reset must undo each one.
		moveColourOffset(5);
		Gui.press(mw.btnReset);
		assertView(-2.25, 0.75, -1.5, 1.5, 0, 40);
		assertEquals(0, mw.sbColOffset.getValue());
		assertEquals(0, mw.mCan.getColorOffset());
		assertEquals("Colour offset: 0", mw.fargLab.getText());
		assertEquals(0, mw.mCan.getColorMode());
		assertEquals(0x000087, Gui.awaitImage(mw).getRGB(0, 0) & 0xFFFFFF);
	}

	@Test
	public void changeColoursCyclesTheSixModes() throws Exception {
		// the corner escapes at once: blue 135 in RGB, moved to the other channels by the modes
		int[] corner = {0x000087, 0x008700, 0x000087, 0x008700, 0x870000, 0x870000};
		// Seven passes, so the sixth press brings the mode back to 0 and the label counts modulo
		// 6; the point c = 0 stays black in every mode.
		for (int mode = 0; mode <= 6; mode++) {
			assertEquals("Change colours (" + mode % 6 + ")", mw.btnSwapCol.getLabel());
			BufferedImage img = Gui.awaitImage(mw);
			assertEquals(corner[mode % 6], img.getRGB(0, 0) & 0xFFFFFF);
			assertEquals(0, img.getRGB(n * 3 / 4, n / 2) & 0xFFFFFF);
			Gui.press(mw.btnSwapCol);
		}
	}

	@Test
	public void colourOffsetRecoloursAtOnce() throws Exception {
		int[] before = pixels();
		for (int value : new int[] {5, -3}) {
			moveColourOffset(value);
			assertEquals("Colour offset: " + value, mw.fargLab.getText());
		}
		// tenths of maxcount - 1, truncated toward zero: 39 * -3 / 10
		assertEquals(-11, mw.mCan.getColorOffset());
		// The offset changes colours only, not maxcount.
		assertEquals(40, mw.mCan.getMaxCount());
		assertFalse(Arrays.equals(before, pixels()));
	}

	@Test
	public void maxIterationsTakeEffectOnRedraw() throws Exception {
		int[] before = pixels();
		// The internal position for 200 is sent as a drag would, since the scrollbar works on the
		// log scale.
		int internal = mw.sbMaxCount.convertToInternal(200);
		Gui.dispatch(mw.sbMaxCount, new AdjustmentEvent(mw.sbMaxCount, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, internal));
		int chosen = mw.sbMaxCount.getValue();
		// the log scale moves in steps of about 5 %
		assertEquals(200, chosen, 10);
		assertEquals("Max iterations: " + chosen, mw.iLab.getText());
		// The canvas keeps 40 until Redraw is pressed.
		assertEquals(40, mw.mCan.getMaxCount());
		Gui.press(mw.btnRitaOm);
		assertEquals(chosen, mw.mCan.getMaxCount());
		assertFalse(Arrays.equals(before, pixels()));
	}

	@Test
	public void sizeChoiceMakesANewCanvasWithTheSameView() throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, n / 2, n / 2);
		// The new 600 pixel canvas keeps the level 1 view reached by the click.
		Gui.chooseSize(mw, 600);
		assertEquals(600, Gui.awaitImage(mw).getWidth());
		assertEquals(600, mw.mCan.getWidth());
		assertView(-0.9, -0.6, -0.15, 0.15, 1, 90);
	}
}
