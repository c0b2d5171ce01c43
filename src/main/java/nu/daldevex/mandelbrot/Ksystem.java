/*
 * Holds a rectangle of the complex plane as x and y bounds, and formats it as rounded display text
 * or as a comma-separated state string. Both formats end with a zoom level estimated from the x
 * width, not the stored level field.
 */
package nu.daldevex.mandelbrot;

import java.math.BigDecimal;

/**
 * Hanterar koordinater i komplexa talplanet
 */
public class Ksystem {
	double x_min;
	double x_max;
	double y_min;
	double y_max;
	private int level;

	public Ksystem(double x_min2, double x_max2, double y_min2, double y_max2) {
		x_min = x_min2;
		x_max = x_max2;
		y_min = y_min2;
		y_max = y_max2;	
	}	
	
	public Ksystem(double x_min2, double x_max2, double y_min2, double y_max2, int lvl) {
		x_min = x_min2;
		x_max = x_max2;
		y_min = y_min2;
		y_max = y_max2;	
		level = lvl;
	}

	/**
	 * Expects at least five elements in the same order toStateString writes them: x_min, x_max,
	 * y_min, y_max, level.
	 */
	public Ksystem(double[] p) {
		x_min = p[0];
		x_max = p[1];
		y_min = p[2];
		y_max = p[3];
		level = (int)p[4];
	}

	/**
	 * 	calculates level
	 * 	not exact
	 */
	public int getLevel() {
		// Example: width 3 gives log10(1) = 0, and width 0.003 gives log10(1000) = 3.
		return (int) Math.round( Math.log10(3.0 / (x_max - x_min)) );
	}
	
	public String toString() {
		return " " + avrunda(x_min) + " < x < " + avrunda(x_max) + " & " + 
				avrunda(y_min)	+ " < y < " + avrunda(y_max) + " " + getLevel();		
	}
	
	public String toStateString() {
		// Writes unrounded bounds so that parsing the string restores the exact region.
		return x_min + "," + x_max + "," + y_min + "," + y_max + "," + getLevel();
	}
	
	public static String toString(MandelCanvas mc) {
		return " " + avrunda(mc.xmin) + " < x < " + avrunda(mc.xmax) + " & " + 
				avrunda(mc.ymin)	+ " < y < " + avrunda(mc.ymax);		
	}	

	private static double avrunda(double d) {
		BigDecimal bd = new BigDecimal(d);
		// Keeps 14 decimal places, rounding half up, before converting back to double.
		bd = bd.setScale(14,BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

}
