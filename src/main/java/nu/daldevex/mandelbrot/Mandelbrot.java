/*
 * Builds the main AWT window: a Mandelbrot canvas in the centre and, to its east, a control column
 * with a size choice, colour-offset and iteration scrollbars, coordinate labels and action
 * buttons. main reads the size= and lang= arguments and then opens the window on the event thread.
 * The constructor loads the resource bundle and the stored preferences, picks a canvas size and
 * packs the frame. The frame is the listener for both scrollbars, every button, the size choice
 * and its own window events, and it dispatches each event by its source to the canvas held in
 * mCan. updateLabels, updateMaxcount and updateColOffset copy canvas state back into the controls,
 * and windowClosing stores the canvas size and image directory before exiting.
 */
package nu.daldevex.mandelbrot;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
   Fönster som visar Mandelbrotmängden
*/
public class Mandelbrot extends Frame implements AdjustmentListener, WindowListener, ActionListener, ItemListener {

    private static final long serialVersionUID = 1L;

    /**
     * Localized strings; every label and button text is read from here, so the constructor exits
     * the process when the bundle cannot be found.
     */
    protected ResourceBundle res;

    /**
     * Starting iteration limit, used both as the initial sbMaxCount position and in the first iLab
     * text.
     */
    static final int MAX_COUNT_INIT = 40;

    /**
     * The current canvas; changeSize replaces it with a new instance, so other code must not keep
     * its own reference to the old one.
     */
    MandelCanvas mCan;

    /**
     * Created on the first save-state click and only shown again on later clicks; changeSize sets
     * it to null so that the next click builds a new one.
     */
    SavedStateDialog stateDialog;

    Button btnSave;

    Panel pSave;

    Panel pAdjust = new Panel();

    Panel pInfo = new Panel();

    Panel pButtons = new Panel();

    Panel pContainer = new myPanel();

    String senasteDir = "";

    Scrollbar sbColOffset;

    LogScrollbar sbMaxCount;

    Label xLab, yLab, xminLab, xmaxLab, yminLab, ymaxLab, nivaLab, iLab, nLab,
            fargLab, sizeLab;

    Button btnZoomaUt, btnRitaOm, btnSwapCol, btnReset, btnAbout,
            btnSaveState;

    Choice cSize = new Choice();

    /**
     * Parsed from the "sizes" resource in list order, so index i here matches item i of cSize.
     */
    int[] canvasSizes;

    /**
     * Ends with a file separator because saveImage joins directory and file name by plain
     * concatenation; a stored preference replaces it in the constructor.
     */
    public String saveImgDir = System.getProperty("user.home") + (System.getProperty("file.separator"));

    /**
     * 0 means no stored size. It stays 0 when the canvas was sized from the screen, so
     * windowClosing then stores 0 and the next start measures the screen again.
     */
    int canvasSize = 0;

    Preferences applicationPrefs;

    /**
     * Keeps "-" unless the constructor can derive a path from the class loader root.
     */
    public static String stateFile = "-";

    public static void main( String[] args) throws Exception
    {
        // -1 means no size argument was given.
        int size = -1;
        if( args != null) {
            for( int idx = 0; idx < args.length; idx++) {
                if( args[idx].startsWith("size=")) {
                    try {
                        size = Integer.parseInt( args[idx].substring(5));
                    } catch( NumberFormatException nfe) {
                        // An unparsable size becomes 1, which openWindow rejects as below 300
                        // instead of treating it as absent.
                        size = 1;
                    }
                } else if( args[idx].startsWith("lang=")) {
                    String lang = args[idx].substring(5);
                    // For example, "sv_SE" gives language and country, "sv" gives language only,
                    // and any other number of parts is ignored; the default must be set before the
                    // constructor loads the bundle with Locale.getDefault().
                    String[] ll = lang.split("_");
                    if( ll.length == 1)
                        Locale.setDefault( new Locale(ll[0]));
                    else if( ll.length == 2)
                        Locale.setDefault( new Locale(ll[0], ll[1]));
                }
            }
        }
        // The window is built and resized on the event thread. Built from here, its layout could
        // race with the event thread's and leave the canvas out of the packed window.
        final int newSize = size;
        EventQueue.invokeAndWait(() -> openWindow(newSize));
    }

    /**
     *  Öppna fönstret, med storlek size om den är angiven (annars -1).
     **/
    private static void openWindow( int size)
    {
        // The constructor already shows the window at its default size, so a valid size argument
        // rebuilds the canvas afterwards: size=600 is applied even if 600 is not in the size list,
        // while size=250 only prints the message.
        Mandelbrot mw = new Mandelbrot();
        System.out.println( mw.getLocale().getDisplayCountry() + ", " + 
                            mw.getLocale().getLanguage());
        if( size >= 0) {
            if( size < 300) {
                System.out.println( "Illegal value of size, must be an integer >= 300");
            } else {
                mw.changeSize(size);
            }
        }
    }

    public Mandelbrot()
    {
        super("Mandelbrot");
        try {
            // A missing icon is only logged, and the window opens without it.
            ImageIcon iid = new ImageIcon(
                getClass().getClassLoader().getResource("res/mandelikon.gif"));
            setIconImage( iid.getImage());
        } catch( Exception e) {
            System.err.println("1: " + e.toString()); 
        }
        try {
            // Läs in strängar från strängfil, baserat på klientens region-inställningar
            res = ResourceBundle.getBundle("res/MandelResource", Locale.getDefault());
        } catch( MissingResourceException mre) {
            System.err.println(mre.getMessage());
            System.exit(1);
        }
        // Läs preferenser
        applicationPrefs = Preferences.userNodeForPackage(Mandelbrot.class);
        canvasSize = applicationPrefs.getInt("canvassize", 0);
        saveImgDir = applicationPrefs.get("saveimgdir", saveImgDir);
        System.out.println("Prefs:" + canvasSize + ", " + saveImgDir);
        try {
            // If getResource(".") finds no root, the exception is caught and stateFile keeps "-".
            stateFile = ClassLoader.getSystemClassLoader().getResource(".").getPath()
                          + ".mandelbrot_bookmarks.properties";
            System.out.println("Bookmark file: " + stateFile);
        } catch( Exception e) {
          e.printStackTrace();
        }
        setTitle(res.getString("TITLE"));
        xLab = new Label(res.getString("X"));
        yLab = new Label(res.getString("Y"));
        xminLab = new Label(res.getString("XMIN") + "-2.25");
        xmaxLab = new Label(res.getString("XMAX") + "0.75");
        yminLab = new Label(res.getString("YMIN") + "-1.5");
        ymaxLab = new Label(res.getString("YMAX") + "1.5");
        nivaLab = new Label(res.getString("LEVEL") + "0");
        iLab = new Label(res.getString("MAX_NO_ITER") + " " + MAX_COUNT_INIT);
        nLab = new Label(res.getString("NO_OF_ITER"));
        fargLab = new Label(res.getString("COLOR_OFFSET"));
        btnZoomaUt = new Button(res.getString("ZOOM_OUT"));
        btnRitaOm = new Button(res.getString("REDRAW"));
        btnSwapCol = new Button(res.getString("CHANGE_COLORS"));
        btnReset = new Button(res.getString("RESET"));
        btnSaveState = new Button(res.getString("SAVE_STATE"));
        btnAbout = new Button(res.getString("ABOUT"));
        // With a visible amount of 1, the reachable positions run from -10 to 10.
        sbColOffset = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, -10, 11);
        sbMaxCount = new LogScrollbar(Scrollbar.HORIZONTAL, MAX_COUNT_INIT, 10, 40, 9000);
        sbColOffset.addAdjustmentListener(this);
        sbMaxCount.addAdjustmentListener(this);
        // Hämta storlekar att plocka från
        String[] cs = res.getString("sizes").split(",", 0);
        canvasSizes = new int[cs.length];
        for( int i = 0; i < cs.length; i++) {
          canvasSizes[i] = Integer.parseInt(cs[i]);
        }
        for( int s = 0; s < canvasSizes.length; s++) {
            cSize.add(canvasSizes[s] + "x" + canvasSizes[s]);
        }
        cSize.addItemListener(this);
        sizeLab = new Label( res.getString("SELECTSIZE"));
        pContainer.setLayout(new BorderLayout( 0, 0));
        pAdjust.setLayout(new GridLayout(0, 1, 0, 4));
        pAdjust.add(sizeLab);
        pAdjust.add(cSize);
        pAdjust.add(fargLab);
        pAdjust.add(sbColOffset);
        pAdjust.add(btnSwapCol);
        pAdjust.add(iLab);
        pAdjust.add(sbMaxCount);
        pAdjust.add(btnRitaOm);
        pContainer.add( pAdjust, BorderLayout.NORTH);
        pInfo.setLayout(new GridLayout( 0, 1, 0, 0));
        pInfo.add(xminLab);
        pInfo.add(xmaxLab);
        pInfo.add(yminLab);
        pInfo.add(ymaxLab);
        pInfo.add(xLab);
        pInfo.add(yLab);
        pInfo.add(nivaLab);
        pInfo.add(nLab);
        pContainer.add( pInfo, BorderLayout.CENTER);
        pButtons.setLayout(new GridLayout(0, 1, 0, 3));
        pButtons.add(btnZoomaUt);
        pButtons.add(btnReset);
        pButtons.add(btnAbout);
        pButtons.add(btnSaveState);
        pContainer.add( pButtons, BorderLayout.SOUTH);
        btnRitaOm.addActionListener(this);
        btnZoomaUt.addActionListener(this);
        btnSwapCol.addActionListener(this);
        btnReset.addActionListener(this);
        btnAbout.addActionListener(this);
        btnSaveState.addActionListener(this);
        btnSave = new Button(res.getString("SAVE"));
        btnSave.addActionListener(this);
        pButtons.add(btnSave);
        setLayout(new BorderLayout( 0, 0));
        add( pContainer, BorderLayout.EAST);
        addWindowListener(this);
        // A stored size is used only if it is still in the size list; otherwise the first entry is
        // used.
        if( canvasSize > 0) {
            int s = indexOf( canvasSize, canvasSizes);
            if( s > -1) {
                mCan = new MandelCanvas( this, canvasSize);
                cSize.select(s);
            } else {
                mCan = new MandelCanvas( this, canvasSizes[0]);
                cSize.select(0);
            }
        } else {
            mCan = createCanvas();
        }
        add(mCan, BorderLayout.CENTER);
        // Runs after every component has been added, so the whole tree receives the grey
        // background.
        traverseAllComponents(this);
        pack();
        setVisible(true);
        // The user cannot resize the window; size changes go through changeSize, which packs
        // again.
        setResizable(false);
        System.out.println( getWidth() + "x" + getHeight());
    }

    /**
     *  Skapa MandelCanvas utifrån tillgänglig skärmyta.
     *  Fönstrets kanter dras av från den minsta av bredd och höjd.
     **/
    private MandelCanvas createCanvas()
    {
        // Picks the largest square canvas that fits the usable screen area. The frame is packed
        // first so that its insets are known, and the borders are subtracted along the shorter
        // screen axis, because that axis limits the square.
        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int max = Math.min( r.width, r.height);
        pack();
        Insets i = this.getInsets();
        if( r.width < r.height)
            // Vänster- och högerkant
            max = max - i.left - i.right;
        else
            max = max - i.top - i.bottom;
        System.out.println("max-screen=" + max);
          // Hitta lämplig storlek genom jämförelse med angivna storlekar
        int s;
        // Stops at the first s whose next entry is not below max. For example, with sizes
        // 400,600,800,1000 and max 900: 900>600 gives s=1, 900>800 gives s=2, and 900>1000 fails,
        // so 800 is chosen; with max 1002, s reaches the last index and 1000 is chosen.
        for( s = 0; 
             s + 1 < canvasSizes.length && max > canvasSizes[s+1]; 
             s++) {};
        cSize.select(s);
        return new MandelCanvas( this, canvasSizes[s]);
    }

    /**
     * Hjälpmetod som sätter bakgrundsfärg på alla komponenter i container c.
     **/
    public static void traverseAllComponents(Container c) 
    {
        // Panels and the frame, which are Containers, become grey. Labels get a null background,
        // so they inherit their parent's grey, and other leaf components keep their own colours.
        c.setBackground( Color.GRAY);
        Component[] cs = c.getComponents();
        for( int idx = 0; idx < cs.length; idx++) {
            if( cs[idx] instanceof Container) {
                // recurse
                traverseAllComponents((Container)cs[idx]);
            } else if( cs[idx] instanceof Label) {
                cs[idx].setBackground(null);
            }
        }
    }

    /**
     *  Uppdaterar maxcount- dvs. sbMaxCount- och iLab-värdena
     **/
    public void updateMaxcount( int m)
    {
        // setValue does not fire adjustmentValueChanged, so the label has to be updated here as
        // well.
        sbMaxCount.setValue(m);
        iLab.setText(res.getString("MAX_NO_ITER") + " " + m);
    }

    /**
     * Uppdaterar colOffset- dvs. sbColOffset- och fargLab-värdena
     **/
    public void updateColOffset( int co)
    {
        // co is the raw scrollbar position from -10 to 10, not the converted offset that getOffset
        // returns.
        sbColOffset.setValue(co);
        fargLab.setText(res.getString("COLOR_OFFSET") + " " + co);
    }

    /**
     *  Hämta maxcount.
     **/
    public int getMaxCount()
    {
        return sbMaxCount.getValue();
    }

    /**
     *  Hämta colOffset.
     **/
    public int getColOffset()
    {
        // Gives the same result as getOffset().
        return getOffset( sbColOffset.getValue(), getMaxCount());
    }

    /**
     *  Updatera text i etiketter.
     **/
    public void updateLabels()
    {
        int value = sbColOffset.getValue();
        fargLab.setText(res.getString("COLOR_OFFSET") + " " + value);
        sbColOffset.setValue(value);
        // Takes the iteration limit from the canvas, so the scrollbar and label follow the canvas
        // rather than the other way round.
        iLab.setText(res.getString("MAX_NO_ITER") + " " + mCan.getMaxCount());
        sbMaxCount.setValue(mCan.getMaxCount());
        nivaLab.setText(res.getString("LEVEL") + mCan.getLevel());
        // Coordinates are rounded to 14 decimals before display.
        xminLab.setText(res.getString("XMIN") + avrunda(mCan.xmin));
        xmaxLab.setText(res.getString("XMAX") + avrunda(mCan.xmax));
        yminLab.setText(res.getString("YMIN") + avrunda(mCan.ymin));
        ymaxLab.setText(res.getString("YMAX") + avrunda(mCan.ymax));
        btnSwapCol.setLabel( res.getString("CHANGE_COLORS") + " (" + mCan.getColorMode() + ")");
    }

    /**
     *  Konvertera från sbColOffset-värde N till faktisk offset.
     **/
    public int getOffset( int N, int maxC)
    {
        // Scales position N from -10 to 10 into a share of maxC-1, with integer division
        // truncating toward zero. For example, N=3 and maxC=41 give 40*3/10=12, and N=-3 and
        // maxC=40 give -117/10=-11.
        return (maxC - 1) * N / 10;
    }

    public int getOffset()
    {
        return getOffset( sbColOffset.getValue(), getMaxCount());
    }

    // Scrollbar
    public void adjustmentValueChanged( AdjustmentEvent ae)
    {
        // A colour-offset change redraws the canvas at once, while a new iteration limit only
        // updates its label and takes effect when the redraw button calls ritaOmBild.
        if( ae.getSource() == sbColOffset) {
            fargLab.setText(res.getString("COLOR_OFFSET") + " " + sbColOffset.getValue());
            mCan.ritaOmBild( true, getMaxCount(), getOffset());
        } else if( ae.getSource() == sbMaxCount) {
            iLab.setText(res.getString("MAX_NO_ITER") + " " + sbMaxCount.getValue());
        }
    }

    // Komponenter
    public void actionPerformed(ActionEvent ae)
    {
        if( ae.getSource() == btnSave) {
            // Öppna en fildialogruta för att ange destination för bildsparning
            ImageSaveDialog saveDialog = new ImageSaveDialog( this,
                                                   res.getString("SAVE") + " png/bmp",
                                                   saveImgDir);
            // A null file name is treated as no choice, and nothing is saved or remembered.
            if( saveDialog.getFile() != null) {
                saveImage( saveDialog.getDirectory(), saveDialog.getFile());
                // The chosen directory becomes the default for the next save and is written to the
                // preferences when the window closes.
                saveImgDir = saveDialog.getDirectory();
            }
        } else if( ae.getSource() == btnReset) {
            mCan.resetCanvas();
        } else if( ae.getSource() == btnZoomaUt) {
            mCan.zoomOut();
        } else if( ae.getSource() == btnSwapCol) {
            mCan.swapColorMode();
        } else if( ae.getSource() == btnRitaOm) {
            fargLab.setText(res.getString("COLOR_OFFSET") + " " + sbColOffset.getValue());
            mCan.ritaOmBild( false, getMaxCount(), getOffset());
        } else if( ae.getSource() == btnAbout) {
            new AboutDialog( this);
        } else if( ae.getSource() == btnSaveState) {
            if( stateDialog == null) {
                stateDialog = new SavedStateDialog( this, res.getString("SAVE_STATE"));
            } else {
                stateDialog.setVisible(true);
            }
        }
    }

    /**
    * Spara canvasen som en bild (PNG eller BMP).
    * @param dir katalognamn för sparad fil
    * @param name filnamn (med ändelsen png eller bmp) för den sparade bilden
    **/
    void saveImage(String dir, String name)
    {
        String ext = "";
        // Requires more than four characters, so "a.png" is the shortest accepted name. The last
        // three letters, lowercased, choose the format: "Bild.PNG" gives "png".
        boolean validExt = name.length() > 4;
        if( validExt) {
            ext = name.substring( name.length()-3).toLowerCase();
            validExt = ext.equals("png") || ext.equals("bmp");
        }
        if( !validExt) {
            new MessageDialog( this, res.getString("ERROR"),
                                     res.getString("MSG_INVALID_FILETYPE"));
        } else {
            try {
                BufferedImage image = mCan.getBufferedImage( true);
                // dir must end with a separator, because the path is built by plain concatenation.
                File f = new File( dir + name);
                // ImageIO.write returns false when no writer exists for the format, which is
                // reported separately from an I/O exception.
                if( ImageIO.write( image, ext, f)) {
                    new MessageDialog( this, res.getString("SAVED_IMAGE_TITLE"),
                                             res.getString("SAVED_IMAGE") + "\n" +
                                             dir + name +  "\n("+ (f.length()/1000) +" kB)");
                } else {
                    new MessageDialog( this, res.getString("ERROR"),
                                             res.getString("NOT_SAVED") + ext); 
                }
            } catch( Exception e) {
                System.out.println( res.getString("NOT_SAVED") + e);
                new MessageDialog( this, res.getString("ERROR"),
                                         res.getString("NOT_SAVED") + e);
            }
        }
    }

    /**
     * Hantera eventuell uppdatering av preferenser vid avslut
     **/
    public void windowClosing(WindowEvent we)
    {
        // Preferences are written before System.exit, because nothing runs after the process ends.
        applicationPrefs.putInt("canvassize", canvasSize);
        applicationPrefs.put("saveimgdir", saveImgDir);
        dispose();
        System.exit(0);
    }

    public void windowOpened(WindowEvent we)
    {}

    public void windowDeactivated(WindowEvent we)
    {}

    public void windowDeiconified(WindowEvent we)
    {}

    public void windowActivated(WindowEvent we)
    {}

    public void windowClosed(WindowEvent we)
    {}

    public void windowIconified(WindowEvent we)
    {}

    private double avrunda(double d) 
    {
        // new BigDecimal(double) holds the exact binary value, for example
        // 0.1000000000000000055... for 0.1, and rounding half-up to 14 decimals turns that back
        // into 0.1 for the labels.
        BigDecimal bd = new BigDecimal(d);
        bd=bd.setScale(14, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    // Choice (storleksändring)
    public void itemStateChanged(ItemEvent ie)
    {
        if( ie.getSource() == cSize) {
           // The selected index maps straight into canvasSizes, because both were built from the
           // same list in the same order.
           System.out.println("ny storlek: " + canvasSizes[cSize.getSelectedIndex()]);
           changeSize( canvasSizes[cSize.getSelectedIndex()]);
        }
    }

     /**
      *  Ändra storlek = storleken på MandelCanvas
      *  @param newSize heltal som anger ny storlek
      **/
     public void changeSize( int newSize)
     {
        // The view is captured before the canvas is replaced so that the new canvas can jump back
        // to it.
        MandelState ms = mCan.toMandelState();
        stateDialog = null; // Se till att den räknas ut på nytt
        canvasSize = newSize;
        this.remove(mCan);
        mCan = new MandelCanvas( this, canvasSize);
        // add without a constraint puts the canvas in BorderLayout's centre, where the constructor
        // placed the old one.
        this.add(mCan);
        this.pack();
        // When no state is available, the new canvas keeps its initial view.
        if( ms != null) {
            mCan.jumpTo(ms);
        }
     }

    /**
     *  Sök reda på index för angiven nål i array.
     *  @param needle: det att söka efter (nål)
     *  @param haystack: arrayen bland vilka nålen söks (höstack)
     *  @return index (0, 1, ...) om nålen finns i höstack, annars -1
     **/
    public static int indexOf( int needle, int[] haystack)
    {
      // Linear scan that returns the first match, so with duplicates the earliest index wins.
      for( int i = 0; i < haystack.length; i++)
        if( haystack[i] == needle) return i;
      return -1;
    }
}
