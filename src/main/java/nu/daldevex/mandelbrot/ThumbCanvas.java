package nu.daldevex.mandelbrot;

import java.awt.Image;

// En canvas där den egna bildyta ska ritas upp
// När setThumb(Image) anropas, uppdateras canvasen med bild av state.

class ThumbCanvas extends java.awt.Canvas {
	private static final long serialVersionUID = 1L;
	Image thumb;

	public ThumbCanvas() {
		// A null background makes AWT use the parent's background.
		this.setBackground(null);
	}

	public void setThumb(Image t) {
		thumb = t;
		repaint();
	}

	public java.awt.Dimension getMinimumSize() {
		// The image is drawn at (1,1), leaving a one pixel margin at the top and left.
		return new java.awt.Dimension(122, 122);
	}

	public void paint(java.awt.Graphics g) {
		if (thumb != null)
			g.drawImage(thumb, 1, 1, this);
		else
			System.out.println("tumnagel null");
	}

	public java.awt.Dimension getPreferredSize() {
		return new java.awt.Dimension(122, 122);
	}
}
