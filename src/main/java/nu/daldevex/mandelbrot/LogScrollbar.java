/*
 * Provides a scrollbar whose public value follows an exponential scale. Internally the bar runs
 * over 0 to 100, and getValue and setValue map to and from minimum..maximum through minimum *
 * e^(rate * internal). The constructor checks the range, derives base and rate, and stores the
 * converted starting value.
 */
package nu.daldevex.mandelbrot;

import java.awt.HeadlessException;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;

public class LogScrollbar extends Scrollbar {

	private static final long serialVersionUID = 1L;
		private double base;
	    private double rate;

        public LogScrollbar(final int orientation, 
                   	  final int value,
                      final int visible,   
                      final int minimum, 
                      final int maximum ) throws HeadlessException {

        	super(orientation);
        	
           	// Minimum must be positive because it is used as a divisor and as a log argument; the
           	// value must lie within the range.
           	if(minimum <= 0 || minimum >= maximum ||                
           		value > maximum || value < minimum) throw
                new IllegalArgumentException();

            this.base = minimum;
 
            /* rate olika med max och offset 0-100 */
            this.rate = Math.log
                ( maximum / base ) / (100) ;
            
            // The upper bound is 100 + visible because an AWT scrollbar value stops at maximum
            // minus visible, so the thumb can still reach 100.
            super.setValues(this.convertToInternal(value), 
                     visible, 
                     0, 
                     100+visible);

        }

        /**
         * Rounds to the nearest internal step, so external values between steps snap to a
         * neighbour.
         */
        int convertToInternal(final int value) {
           return (int)(Math.round
              (Math.log(value / base) / this.rate ));
        }

        int convertToExternal(final int value) {
           return (int)(Math.round(this.base
              * Math.exp( this.rate * value )));
        }
        
        String getEquation() {
           return " y = " + this.base  + "e^("
              + this.rate  + "*x)";
        }
  
        public int getValue() {
           return convertToExternal(super.getValue());
        }

        public void setValue(final int newValue) {
           super.setValue(convertToInternal(newValue));
        }
        
        @Override
		protected void processAdjustmentEvent(AdjustmentEvent e) {
			// Stores the raw internal position before listeners are notified, so a getValue call
			// made from a listener converts the new position.
			super.setValue(e.getValue());
			super.processAdjustmentEvent(e);			
		}        

}
