/*
 * Tests rules that need no window: LogScrollbar maps values between its bounds onto a logarithmic
 * internal scale, and Ksystem derives its level from the view width and writes that level into its
 * state string.
 */
package nu.daldevex.mandelbrot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Scrollbar;

import org.junit.Test;

public class RulesTest {

	@Test
	public void maxIterationScrollbarIsLogarithmicBetweenItsBounds() {
		LogScrollbar sb = new LogScrollbar(Scrollbar.HORIZONTAL, 40, 10, 40, 9000);
		assertEquals(40, sb.getValue());
		sb.setValue(9000);
		assertEquals(9000, sb.getValue());
		// 100 steps between the bounds, each about 5.6 % larger than the one before
		assertEquals(50, sb.convertToInternal(600));
		for (int value = 40; value <= 9000; value += 97) {
			sb.setValue(value);
			// Each value comes back rounded to the nearest step, within 3 % of what was set.
			assertTrue(value + " gave " + sb.getValue(), Math.abs(sb.getValue() - value) <= value * 0.03);
		}
		try {
			new LogScrollbar(Scrollbar.HORIZONTAL, 40, 10, 0, 9000);
			throw new AssertionError("a minimum of 0 has no logarithm");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void levelFollowsTheWidthAndTheStateStringHoldsIt() {
		assertEquals(0, new Ksystem(-2.25, 0.75, -1.5, 1.5).getLevel());
		// The level argument 7 is ignored: a width of 3 gives level 0, 0.3 gives 1 and 0.03 gives
		// 2, and the state string writes 1.
		assertEquals(1, new Ksystem(-0.9, -0.6, -0.15, 0.15, 7).getLevel());
		assertEquals(2, new Ksystem(-0.765, -0.735, -0.015, 0.015).getLevel());
		assertEquals("-0.9,-0.6,-0.15,0.15,1", new Ksystem(new double[] {-0.9, -0.6, -0.15, 0.15, 7}).toStateString());
	}
}
