/*
 * Renders the Mandelbrot set into a square canvas and handles browsing it with the mouse.
 * calculate() runs the escape-time iteration for every pixel and stores the counts in antIter.
 * iFarg() turns each count, scaled by maxcount and fargoffset, into a colour in pix, from which
 * storBild is built. Moving the mouse shows a preview square of the area a click would zoom to. A
 * click calls zoomIn(), which narrows xmin..ymax to that square, raises niva and maxcount, and
 * recalculates. ritaOmBild() recolours from the stored counts when only colour settings change, so
 * no recalculation is needed.
 */
package nu.daldevex.mandelbrot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.math.BigDecimal;

public class MandelCanvas extends Canvas implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = 1L;
	
	Mandelbrot parent; // Referens till framen (for att uppdatera etiketter osv...)
	
	/**
	 * Side of the image in pixels; the preview square is one tenth of it, which is why each zoom
	 * step scales the view by exactly ten.
	 */
	int IMG_SIZE = 900;
	int SQR_SIZE = 90;
	
	double xmin = -2.25; 
	double xmax =  0.75;
	double ymin = -1.5;
	double ymax =  1.5;
	/**
	 * Width of one pixel in the complex plane, 3/900 at start; it is used as the step for both x
	 * and y, so the view is kept square.
	 */
	double steg = (xmax-xmin) / IMG_SIZE;
	
	/**
	 * Zoom level, 0 for the full view. rutX/rutY is the preview square's centre and starts
	 * off-canvas, so the first clearing repaint touches nothing visible.
	 */
	int niva = 0;
	int rutX = -100, rutY = -100;
	
	/**
	 * Count subtracted before scaling to a percentage, so colours spread over fargoffset..maxcount
	 * instead of 0..maxcount.
	 */
	int fargoffset = 0;
	int fargMode = 0;
	
	int maxcount = Mandelbrot.MAX_COUNT_INIT;
	
	private static final int maxNivaAnt = 13;
	
	/**
	 * Values of fargMode; each names the order in which iFarg's three colour bands are packed into
	 * red, green and blue.
	 */
	private static final int RGB = 0;
	private static final int RBG = 1;
	private static final int GRB = 2;
	private static final int GBR = 3;
	private static final int BRG = 4;
	private static final int BGR = 5;
	
	private Image storBild;
	private Image radBild;
	private Image ruta;
	/**
	 * antIter is indexed [column][row]. pix holds the same pixels row by row as ARGB ints.
	 */
	private int[][] antIter = new int[IMG_SIZE][IMG_SIZE];
	public int[] pix = new int[IMG_SIZE*IMG_SIZE];
	private int[] rutPixels = new int[SQR_SIZE*SQR_SIZE];
	
	/**
	 * Bounds saved per zoom level, index 0 being the initial view; 14 slots cover levels
	 * 0..maxNivaAnt.
	 */
	Ksystem[] ksyst = new Ksystem[14];
	
	public int getMaxCount() { return maxcount; }
	public int getColorOffset() { return fargoffset; }
	public int getLevel() { return niva; }
	public int getColorMode() { return fargMode; }
	public void setMaxCount(int m) { maxcount = m; parent.updateMaxcount(maxcount); }
	public void setColorOffset(int co) { fargoffset = co; }
	
	/**
	 * Going from level n to n+1 adds entry n, and going back subtracts the same entry. Example: 0
	 * to 1 adds 50 and 1 to 0 removes 50.
	 */
	private int[] maxcountadjust = new int[] {50, 90, 140, 200, 270, 350, 440, 540, 650, 770, 900, 1040, 1190, 1350};
	public int incMaxcount() { return maxcount+maxcountadjust[niva-1]; }
	public int decMaxcount() { return maxcount-maxcountadjust[niva]; }
	
	/**
	 * Clearing storBild makes the next paint() recalculate. maxcount and the colour offset are
	 * left as they are; resetCanvas restores those too.
	 */
	public void initCanvas() {
		xmin = -2.25; 
	    xmax =  0.75;
	    ymin = -1.5;
	    ymax =  1.5;
	    niva = 0;
	    steg = (xmax-xmin) / IMG_SIZE;
	    fargMode = 0;
	    storBild = null;
	    radBild = null;
	    repaint();
	}
	
	public void resetCanvas() {
	    initCanvas();
	    
	    setMaxCount(Mandelbrot.MAX_COUNT_INIT);
	    setColorOffset(0);
	    
	    parent.updateColOffset(0);
	    parent.updateLabels();
	}
	
	/**
	 * The offset stored is the scrollbar setting, not fargoffset; jumpTo(MandelState) converts it
	 * back. Returns null when there is no image yet.
	 */
	public MandelState toMandelState() {
		MandelState ms = new MandelState();
		ms.fargMode = this.fargMode;
		ms.fargoffset = parent.sbColOffset.getValue();
		ms.ksyst = getCurrentKsystem();
		ms.maxcount = this.maxcount;
		ms.steg = this.steg;
		
		try {
			ms.thumb = getBufferedImage(false).getScaledInstance(120, 120, Image.SCALE_DEFAULT);
		} catch (NullPointerException npe) {
			return null;
		}
		return ms;
	}
	
	public void jumpTo(Ksystem ks) {
		   xmin = ks.x_min;
		   xmax = ks.x_max;
		   ymin = ks.y_min;
		   ymax = ks.y_max;
		   
		   niva = ks.getLevel();
		   steg = (xmax-xmin)/IMG_SIZE;

		   parent.updateLabels();
		   calculate();
	}
	
	public void jumpTo(MandelState ms) {
		   xmin = ms.ksyst.x_min;
		   xmax = ms.ksyst.x_max;
		   ymin = ms.ksyst.y_min;
		   ymax = ms.ksyst.y_max;
		   
		   niva = ms.ksyst.getLevel();
		   // Scrollbars are set first, and fargoffset is then derived by the parent from the saved
		   // offset and maxcount.
		   parent.sbColOffset.setValue(ms.fargoffset);
		   parent.sbMaxCount.setValue(ms.maxcount);
		   maxcount = ms.maxcount;
		   fargMode = ms.fargMode;
		   fargoffset = parent.getOffset(ms.fargoffset, ms.maxcount);
		   steg = (xmax-xmin)/IMG_SIZE;

		   parent.updateLabels();
		   calculate();
	}
	
	
	/**
	 * Grows the view tenfold around its centre. Example: a level-1 width of 0.3 becomes 3, which
	 * is over 2, so the full initial view is restored instead.
	 */
	public void zoomOut() {
		if (niva < 1) return;
		
		niva--;
		steg*=10;
		setMaxCount(decMaxcount());
		fargoffset = parent.getOffset(); 
		
	    double x1 = -(xmax-xmin)*5 + (xmax+xmin)/2;
	    double x2 =  (xmax-xmin)*5 + (xmax+xmin)/2;
	    double y1 = -(ymax-ymin)*5 + (ymax+ymin)/2;
	    double y2 =  (ymax-ymin)*5 + (ymax+ymin)/2;

	    if (x2-x1>2) { 
	      x1 = -2.25; 
	      x2 =  0.75; 
	      y1 = -1.5; 
	      y2 =  1.5; 
	    }
	    System.out.println("pre: "+x1+","+x2+","+y1+","+y2);
	    xmin = x1;
	    xmax = x2;
	    ymin = y1;
	    ymax = y2;
	    
	    parent.updateLabels();
	    calculate();
	}
	
	
	/**
	 * The SQR_SIZE square around the click becomes the new view. Example: in the 900-pixel start
	 * view (width 3), a click at x=450 gives xmin = -2.25+3*405/900 = -0.9 and xmax = -0.6, a
	 * width of 0.3.
	 */
	public void zoomIn(int X, int Y) {		
	    double xmin0 = xmin;
	    double xmax0 = xmax;
	    double ymin0 = ymin;
	    double ymax0 = ymax;
	    double d = (double)SQR_SIZE/2;
	    double s = IMG_SIZE;
	    xmin= xmin0 + (xmax0-xmin0)*(X-d)/s;
	    xmax= xmin0 + (xmax0-xmin0)*(X+d)/s;
	    ymin= ymin0 + (ymax0-ymin0)*(Y-d)/s;
	    ymax= ymin0 + (ymax0-ymin0)*(Y+d)/s;
	    
	    niva++;
	    steg*=0.1;
	    setMaxCount(incMaxcount());
	    fargoffset = parent.getOffset(); 
	    
	    // Spara k-systemet for nivan
	    if (niva <= maxNivaAnt) {
		    ksyst[niva] = new Ksystem(xmin, xmax, ymin, ymax);
	    }
	    System.out.println("To: "+ksyst[niva]);
	    
	    parent.updateLabels();
	    calculate();
	}
	
	
	/**
	 * This handles three cases. If nothing changed it just repaints. If only colours or the offset
	 * changed, it recolours from antIter and draws row by row. If maxcount changed, it
	 * recalculates in full. The preview square is dropped afterwards.
	 */
	public void ritaOmBild(boolean nyaFarger, int maxIter, int colorOffset) {
	    
	    if (maxcount == maxIter && colorOffset == fargoffset && !nyaFarger) {
	    	repaint();
	    } else {
	    	if (nyaFarger || (colorOffset != fargoffset && maxIter == maxcount)) {
	    		setColorOffset(colorOffset);

	    		Graphics yta = this.getGraphics();

	    		for (int i=0; i<IMG_SIZE; i++) {
	    			for (int j=0; j<IMG_SIZE; j++) {
	    				pix[i*IMG_SIZE+j] =  iFarg( (100*(antIter[j][i]-fargoffset))/(maxcount-fargoffset) );
	    			}
	    			MemoryImageSource radMis = new MemoryImageSource(IMG_SIZE, 1, pix, i*IMG_SIZE, IMG_SIZE);
	    			radBild = createImage(radMis);
	    			yta.drawImage(radBild,0,i,this);
	    		}
	    		MemoryImageSource mis = new MemoryImageSource(IMG_SIZE, IMG_SIZE, pix, 0, IMG_SIZE);
	    		storBild = createImage(mis);
	    		yta.dispose();

	    	} else if (maxcount != maxIter) {
	    		fargoffset = colorOffset;
	    		setMaxCount(maxIter);
	    		calculate();
	    	}
	    }
	    ruta = null;
	}
	
	
	public void ritaOmBild() {
		ritaOmBild(false, maxcount, fargoffset);
	}

	
	/**
	 * Overridden so AWT's default background clear is skipped before painting.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	public void paint(Graphics g) {
	    // With no image yet, which is the case first and after initCanvas, painting triggers the
	    // calculation.
	    if (storBild != null) {
	      g.drawImage(storBild,0,0,this);
	      // Rita eventuellt ut rutan
	      if (ruta != null && niva < maxNivaAnt) {
	    	  g.drawImage(ruta, rutX-SQR_SIZE/2, rutY-SQR_SIZE/2, this);
	      }
	    } else {
	    	calculate();
	    }
	}

	
	public void swapColorMode() {
	    int c, o;
	    
	    // Steps through the six channel orders, wrapping from BGR back to RGB.
	    fargMode = (fargMode+1) % 6;
	    
	    try {
	    	c = parent.getMaxCount();
	    	o = parent.getColOffset();
	    } catch (NumberFormatException nfe) { return; }
	    
	    ritaOmBild(true, c, o);
	    parent.updateLabels();
	}

	
	public void mouseDragged(MouseEvent mDrEvnt) {
		// Just a dummy
	}
	public void mouseEntered(MouseEvent me) {
		// Just a dummy
	}
	public void mouseExited(MouseEvent me) {
		// Just a dummy
	}
	public void mousePressed(MouseEvent me) {
		// Just a dummy
	}
	public void mouseReleased(MouseEvent me) {
		// Just a dummy
	}
	public void mouseMoved(MouseEvent mMoEv) {
		int X = mMoEv.getX();
		int Y = mMoEv.getY();

		// Gor en ruta
		if (X <= IMG_SIZE+SQR_SIZE/2 && Y <= IMG_SIZE+SQR_SIZE/2) {
			int dx = SQR_SIZE, dy = SQR_SIZE;
			
			// Klipp rutan vid nedre/hogra kanten
			if (X>IMG_SIZE-SQR_SIZE/2) dx = IMG_SIZE-X+SQR_SIZE/2;
			if (Y>IMG_SIZE-SQR_SIZE/2) dy = IMG_SIZE-Y+SQR_SIZE/2;
			
			for (int j=0; j<SQR_SIZE; j++) 
				for (int i=0; i<SQR_SIZE; i++) {
					// Cells outside the image get 0xFFFFFF, whose alpha is zero in the default
					// ARGB model, so they show as transparent.
					if ((Y-SQR_SIZE/2+j)*IMG_SIZE+X-SQR_SIZE/2+i < 0
							|| X-SQR_SIZE/2+i < 0
							|| (Y-SQR_SIZE/2+j)*IMG_SIZE+X-SQR_SIZE/2+i >= IMG_SIZE*IMG_SIZE
							|| i >= dx
							|| j >= dy) {
						rutPixels[j*SQR_SIZE+i] = 0xFFFFFF;
					} else {
						// Ramen ritas med inverterade farger
						if (i%SQR_SIZE == 0 || (i+1)%SQR_SIZE == 0 || j == 0 || j == SQR_SIZE-1) {
							rutPixels[j*SQR_SIZE+i] = 0xFFFFFF ^ pix[(Y-SQR_SIZE/2+j)*IMG_SIZE+X-SQR_SIZE/2+i]; 
						} else {
							rutPixels[j*SQR_SIZE+i] = pix[(Y-SQR_SIZE/2+j)*IMG_SIZE+X-SQR_SIZE/2+i];
						}
					}
				}
			MemoryImageSource rutMis = new MemoryImageSource(SQR_SIZE, SQR_SIZE, rutPixels, 0, SQR_SIZE);
			ruta = createImage(rutMis);
			
			// The old square's area is repainted too, so no outline is left behind.
			repaint(rutX-SQR_SIZE/2, rutY-SQR_SIZE/2, SQR_SIZE, SQR_SIZE);
			rutX = X;
			rutY = Y;
			repaint(X-SQR_SIZE/2, Y-SQR_SIZE/2, SQR_SIZE, SQR_SIZE);
		}
		
		// Maps the pixel to plane coordinates with the same linear formula zoomIn uses.
		if (X >= 0 && X < IMG_SIZE && Y >= 0 && Y < IMG_SIZE) {
			// Visa koordinater och antal iterationer
			parent.xLab.setText(parent.res.getString("X")+avrunda(X*(xmax-xmin)/IMG_SIZE+xmin));
			parent.yLab.setText(parent.res.getString("Y")+avrunda(Y*(ymax-ymin)/IMG_SIZE+ymin));
			parent.nLab.setText(parent.res.getString("NO_OF_ITER")+antIter[X][Y]);
		}
	}
	

	public void mouseClicked(MouseEvent mClEv) {
		int X = mClEv.getX();
		int Y = mClEv.getY();
	 
		// Clicks are ignored at level maxNivaAnt, so niva never exceeds 13 and ksyst stays in
		// range.
		if(X >= 0 && X < IMG_SIZE && Y >= 0 && Y < IMG_SIZE && niva < maxNivaAnt) {
			zoomIn(X,Y);
		}
	}
	
	public MandelCanvas(Mandelbrot mandelbrot) {
		parent = mandelbrot;
				
		this.setPreferredSize(new Dimension(IMG_SIZE, IMG_SIZE));
		addMouseListener( this );
		addMouseMotionListener(this);
		ksyst[0] = new Ksystem(xmin, xmax, ymin, ymax);
		repaint();
	}
	
	/**
	 * Keeps SQR_SIZE at one tenth of size so zoom steps stay tenfold. The arrays are reallocated
	 * because the field initialisers sized them for 900.
	 */
	public MandelCanvas(Mandelbrot mandelbrot, int size) {
		parent = mandelbrot;
		
		this.setPreferredSize(new Dimension(size, size));
		IMG_SIZE = size;
		SQR_SIZE = size/10;
		antIter = new int[IMG_SIZE][IMG_SIZE];
		pix = new int[IMG_SIZE*IMG_SIZE];
		rutPixels = new int[SQR_SIZE*SQR_SIZE];
		addMouseListener( this );
		addMouseMotionListener(this);
		initCanvas();
		
		ksyst[0] = new Ksystem(xmin, xmax, ymin, ymax);
		repaint();
	}
	
	/**
	 * Takes a percentage 0..100 and picks a band from its tens digit and a shade within the band
	 * from its units digit. Example: 35 gives band 3 with eco 5, so green is 80+45 = 125 and blue
	 * is 255 before reordering.
	 */
	private int iFarg(int count) {
		int f, f1, f2, f3, tco, eco; // tco: tiotalsav, eco : entalsav...
		if (count<=0) count = 0;
	    tco = count / 10;
	    eco = count % 10;
	    // Faerga...
	    switch(tco) {
	    case 0 :
	    	f1 = 0; f2 = 0; f3 = 135; break;
	    case 1 :
	    	f1 = 0; f2 = 0; f3 = 135+eco*6; break;
	    case 2 :
	    	f1 = 0; f2 = 0; f3 = 190+eco*7; break;
	    case 3 :
	    	f1 = 0; f2 = 80+eco*9; f3 = 255; break;
	    case 4 :
	    	f1 = 0; f2 = 170+eco*8; f3 = 255; break;
	    case 5 :
	    	f1 = 0; f2 = 255; f3 = 255-eco*14; break;
	    case 6 :
	    	f1 = 0; f2 = 255; f3 = 128-eco*14; break;
	    case 7 :
	    	f1 = eco*28; f2 = 255; f3 = 0; break;
	    case 8 :
	    	f1 = 255; f2 = 255-eco*14; f3 = 0; break;
	    case 9 :
	    	f1 = 255; f2 = 128-eco*14; f3 = eco*28; break;
	    // A value of 100, meaning the count reached maxcount, lands here and is drawn black.
	    default :
	    	f1 = 0; f2 = 0; f3 = 0;
	    }
	    switch(fargMode) {
	    case RGB : f = 256*256*f1 + 256*f2 + f3; break;
	    case RBG : f = 256*256*f1 + 256*f3 + f2; break;
	    case GRB : f = 256*256*f2 + 256*f1 + f3; break;
	    case GBR : f = 256*256*f2 + 256*f3 + f1; break;
	    case BRG : f = 256*256*f3 + 256*f1 + f2; break;
	    case BGR : f = 256*256*f3 + 256*f2 + f1; break;
	    default : f = 0; // Bara for att kompilatorn inte ska klaga...
	    }
	    // Adding 0xFF000000 makes each pixel fully opaque.
	    return -16777216 + f; // Alfakanalen : FF000000
	}
	
	/**
	 * Scans rows top-down (y from ymin by steg) and, inside each row, columns left to right. It
	 * colours each finished row into pix and finally builds storBild.
	 */
	private void calculate() {
	    int i, j, counter;
	    double x,y;
	    double x_new, y_new, x_old, y_old;
	    Graphics yta;
	
	    x = xmin;
	    y = ymin;
	    counter=0;
	
	    long start = System.currentTimeMillis();
	    
	    yta = this.getGraphics();
	    
	    for(i=0; i<IMG_SIZE; i++) {
	    	for(j=0; j<IMG_SIZE; j++) {
	    		x_old = y_old = 0;
	    		counter = 0;
	    		// Iterates z = z*z + c from z = 0 until |z|^2 exceeds 4 or maxcount is reached, so
	    		// each count lies between 1 and maxcount.
	    		do {
	    			x_new = x_old*x_old - y_old*y_old + x;
	    			y_new = 2*x_old*y_old + y;
	    			counter++;
	    			x_old = x_new;
	    			y_old = y_new;
	    		} while ((x_new*x_new + y_new*y_new<=4) && (counter<maxcount));
	    		antIter[j][i] = counter;
	    		x += steg;
	    	}
	    	for (j=0; j<IMG_SIZE; j++) {
	    		pix[i*IMG_SIZE+j] = iFarg((100*(antIter[j][i]-fargoffset))/(maxcount-fargoffset));
	    	}
	    	// Draws progress while calculating: the five rows before row i. getGraphics is null
	    	// while the canvas is not displayable, so this drawing is skipped then.
	    	if (yta != null && i%5==0 && i > 0) {
	    		// At row i it draws rows i-5..i-1. Rows after the last multiple of five appear
	    		// only once storBild is repainted at the end.
	    		MemoryImageSource radMis = new MemoryImageSource(IMG_SIZE, 5, pix, (i-5)*IMG_SIZE, IMG_SIZE);
	    		radBild = createImage(radMis);
	    		yta.drawImage(radBild,0,i-5,this);
	    	}
			x = xmin;
			y += steg;
	    }
	    if (yta != null) yta.dispose();
	    long stop = System.currentTimeMillis();
	    System.out.println("Time: "+Long.toString(stop-start)+" ms");
	    
	    MemoryImageSource mis = new MemoryImageSource(IMG_SIZE, IMG_SIZE, pix, 0, IMG_SIZE);
	    storBild = createImage(mis);
	    repaint();
	    parent.updateLabels();
		ruta = null;
	}
   
	/**
	 * Rounds half-up to 14 decimals through BigDecimal for the coordinate labels.
	 */
	private double avrunda(double tal) {

	    BigDecimal bd = new BigDecimal(tal);
	    bd = bd.setScale(14, BigDecimal.ROUND_HALF_UP);

	    return bd.doubleValue();
	}

	/**
	 * Copies storBild into an RGB image. With includeInfo, a black strip below holds the view
	 * string and a credit line, one text line high or two if they don't fit together. Returns null
	 * when there is no image.
	 */
	public BufferedImage getBufferedImage(boolean includeInfo) {
	    Image image = storBild;
	    BufferedImage bimage = null;
    	String strK = Ksystem.toString(this);
    	String strS = " Software from http://mandelbrot-software.example ";
    	Graphics g = getGraphics();
    	int h = 0, w = 0; // infostrangshojd...
    	Font fn = g.getFont().deriveFont(10f);
    	FontMetrics fm = g.getFontMetrics(fn);
	    if (includeInfo) {
	    	g.setFont(fn);
	    	h = fm.getHeight();
	    	w = fm.stringWidth(strK+strS);
	    	// Gor infoladen dubbelt sa hoj om texten inte ryms pa en rad...
	    	if (w > IMG_SIZE-10) h*=2;
	    }
	    g.dispose();

	    // Create a buffered image with room for the info text
	    
	    try {
		    bimage = new BufferedImage(image.getWidth(null), image.getHeight(null)+h, BufferedImage.TYPE_INT_RGB);
	    } catch (NullPointerException npe)
	    {
	    	return null;
	    }
	
	    // Copy image to buffered image
	    g = bimage.createGraphics();
	
	    // Paint the image onto the buffered image
	    g.drawImage(image, 0, 0, null);
	    
	    if (includeInfo) {
	    	g.setColor(Color.black);
	    	g.fillRect(0, IMG_SIZE, IMG_SIZE, h);
	    	g.setColor(Color.white);
	    	g.setFont(fn);
	    	// On one line the view string is left-aligned and the credit right-aligned. Otherwise
	    	// the view string sits on the upper line and the credit on the lower one.
	    	if (w<IMG_SIZE-10) {
	    		g.drawString(strK, 0, IMG_SIZE+h-fm.getDescent());
	    		g.drawString(strS, IMG_SIZE-fm.stringWidth(strS), IMG_SIZE+h-fm.getDescent());
	    	}
		    else {
		    	g.drawString(strK, 0, IMG_SIZE+h-fm.getHeight()-fm.getDescent());
		    	g.drawString(strS, 0, IMG_SIZE+h-fm.getDescent());
		    }
		    
	    }
	    g.dispose();

	    return bimage;
	}

	public Ksystem getCurrentKsystem() {
		return new Ksystem(xmin, xmax, ymin, ymax);
	}
}
