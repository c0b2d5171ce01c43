/*
 * An AWT List whose preferred width fits a date-and-time-shaped string in its current font, plus a
 * margin, while keeping the height that List itself prefers.
 */
package nu.daldevex.mandelbrot;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.List;

/*
  Egen List för att kalibrera kolumnstorlek
*/


class MyList extends List
{

    private static final long serialVersionUID = 1L;

    public MyList( int rows) 
    {
        super( rows);
    }

    public MyList()
    {
    }

    /**
     *  Bredden anpassas efter en datum- och tidssträng
     **/
    public Dimension getPreferredSize()
    {
        // Measuring needs a graphics context, so the list must already be displayable when layout
        // asks for its size.
        Graphics2D g = (Graphics2D)getGraphics();
        int w = (int)getFont().getStringBounds( "0000-00-00 00:00:00 ", 
                                                g.getFontRenderContext()
			       ).getWidth();
        g.dispose();
        Dimension d = super.getPreferredSize();
        return new Dimension( w+32, d.height);
    }
}
