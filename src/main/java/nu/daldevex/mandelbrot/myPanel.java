package nu.daldevex.mandelbrot;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Panel;

// Panel with fixed insets whose preferred width fits a line of
// 24 digits in the current font, plus margins.
class myPanel extends Panel
{
	private static final long serialVersionUID = 1L;

	public Insets getInsets()
	{
		return new Insets(0, 10, 10, 10);
	}

	// width from the rendered test string, height from the layout
	public java.awt.Dimension getPreferredSize()
	{
		// Must be called while the panel is displayable, since the font render context comes from
		// its graphics context.
		Graphics2D g = (Graphics2D)getGraphics();
		int w = (int)getFont().getStringBounds
			("000000000000000000000000", 
			 g.getFontRenderContext()
			).getWidth();
		g.dispose();
		
		java.awt.Dimension d = super.getPreferredSize();
		// Adds 20 pixels, which is the 10 pixel left and right insets.
		return new java.awt.Dimension(w + 20, d.height);
	}
}
