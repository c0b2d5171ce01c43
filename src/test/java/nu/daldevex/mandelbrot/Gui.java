package nu.daldevex.mandelbrot;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Starts the program as its main does and drives it on the event thread, as a user's input would.
 */
class Gui {

	static final Locale START_LOCALE = Locale.getDefault();

	static Mandelbrot start(String... args) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		Mandelbrot.main(args);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof Mandelbrot && !before.contains(f)) {
				awaitImage((Mandelbrot) f);
				return (Mandelbrot) f;
			}
		}
		throw new AssertionError("no window");
	}

	/**
	 * The image of the current canvas once it is calculated. The canvas calculates when it is
	 * painted; a paint that the display drops now and then is asked for again every few seconds,
	 * as the next mouse move over the canvas would.
	 */
	static BufferedImage awaitImage(Mandelbrot mw) throws Exception {
		for (int i = 1; i <= 400; i++) {
			BufferedImage img = edt(() -> mw.mCan.getBufferedImage(false));
			if (img != null) return img;
			Thread.sleep(50);
			if (i % 60 == 0) edt(() -> mw.mCan.repaint());
		}
		throw new AssertionError("no image");
	}

	static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		EventQueue.invokeAndWait(task);
		return task.get();
	}

	static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static void press(Button b) throws Exception {
		edt(() -> fire(b));
	}

	/** A press of the button; called on the event thread. */
	static void fire(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static void dispatch(Component c, java.awt.AWTEvent e) throws Exception {
		edt(() -> c.dispatchEvent(e));
	}

	static void mouse(Mandelbrot mw, int id, int x, int y) throws Exception {
		dispatch(mw.mCan, new MouseEvent(mw.mCan, id, 0, 0, x, y, id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false));
	}

	/** Picks the size in the side panel's choice. */
	static void chooseSize(Mandelbrot mw, int size) throws Exception {
		int index = Mandelbrot.indexOf(size, mw.canvasSizes);
		mw.cSize.select(index);
		dispatch(mw.cSize, new ItemEvent(mw.cSize, ItemEvent.ITEM_STATE_CHANGED, mw.cSize.getItem(index), ItemEvent.SELECTED));
	}

	/** Runs an action that shows a window, modal or not, and returns the window once it shows. */
	static <D extends Window> D open(Runnable action, Class<D> type) throws Exception {
		EventQueue.invokeLater(action);
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void close(Window w) throws Exception {
		dispatch(w, new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
	}

	static void disposeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		Locale.setDefault(START_LOCALE);
	}
}
