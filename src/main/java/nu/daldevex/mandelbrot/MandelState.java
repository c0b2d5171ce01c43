/*
 * Holds one saved view (bounds, level, maxcount, colour offset, colour mode, step, date and
 * thumbnail) and converts it to and from a single tab-separated line. The fields are the date, a
 * comma-separated list of numbers, and a Base64 PNG thumbnail. The static methods build that line
 * directly from a live MandelCanvas, while the instance methods use stored fields. Bookmark files
 * hold one such line per view. saveStateToFile appends a single line, and saveAllStatesToFile
 * rewrites the whole file from an array.
 */
package nu.daldevex.mandelbrot;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class MandelState {

	Ksystem ksyst;
	String datum;
	Image thumb;
	String strThumb = ""; // thumb encoded with Base64
	
	int maxcount=Mandelbrot.MAX_COUNT_INIT, fargoffset=0;
	double steg = 1.0;
	int fargMode = 0;

	public MandelState() { }
	
	/**
	 * Expects exactly the line format the stateToString methods write. A line with fewer than
	 * three tab fields or nine numbers throws while parsing.
	 */
	public MandelState(String state) {
		// Datum \t xmin,xmax,ymin,ymax,niva,maxcount,colOffset,colMode,steg \t thumb
		String parts[] = state.split("\t");
		this.datum = parts[0];
		String values[] = parts[1].split(",");
		this.ksyst =  new Ksystem(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]), Double.parseDouble(values[3]), Integer.parseInt(values[4]));
		this.maxcount = Integer.parseInt(values[5]);
		this.fargoffset = Integer.parseInt(values[6]);
		this.fargMode = Integer.parseInt(values[7]);
		this.steg = Double.parseDouble(values[8]);
		this.strThumb = parts[2];
		// If the image can't be read, the stack trace is printed and thumb stays unset, while
		// strThumb still keeps the text.
		byte[] decodedBytes = Base64.decodeBase64(parts[2]);
		ByteArrayInputStream bis = new ByteArrayInputStream(decodedBytes);
		try {
			this.thumb = ImageIO.read(bis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes a 120x120 scaled copy of the canvas image as Base64 PNG. Returns an empty string if
	 * writing fails.
	 */
	public static String canvasToString(MandelCanvas mc)
	{
		Image img = mc.getBufferedImage(false).getScaledInstance(120, 120, Image.SCALE_DEFAULT);
		
		// The scaled Image is drawn into a BufferedImage because ImageIO.write only accepts
		// rendered images.
		BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D bGr = bimage.createGraphics();
	    bGr.drawImage(img, 0, 0, null);
	    bGr.dispose();
	    
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String sImg = "";
		
		try {
			ImageIO.write(bimage, "png", baos);
			sImg = Base64.encodeBase64String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sImg;
	}
	
	public String thumbToBase64String()
	{
		BufferedImage bimage = new BufferedImage(this.thumb.getWidth(null), this.thumb.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D bGr = bimage.createGraphics();
	    bGr.drawImage(this.thumb, 0, 0, null);
	    bGr.dispose();
	    
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String sImg = "";
		
		try {
			ImageIO.write(bimage, "png", baos);
			sImg = Base64.encodeBase64String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sImg;
	}
	
	/**
	 * Uses the scrollbar offset and the current time as the date, so its fields match what the
	 * parsing constructor reads.
	 */
	public static String stateToString(MandelCanvas mc) {
		int co = mc.parent.sbColOffset.getValue();
		String strState = (DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)).format(new Date());
		strState += "\t";
		strState += mc.getCurrentKsystem().toStateString();
		strState += "," + mc.maxcount+","+co+","+mc.fargMode+","+mc.steg;
		strState += "\t";
		strState += canvasToString(mc);
		return strState;
	}
	
	public String stateToString() {
		String strState = datum;
		strState += "\t";
		strState += this.ksyst.toStateString();
		strState += "," + this.maxcount+","+this.fargoffset+","+this.fargMode+","+this.steg;
		strState += "\t";
		// Reuses the stored Base64 text, so a parsed state is written back without re-encoding the
		// thumbnail.
		strState += this.strThumb;
		return strState;
	}
	
	public String toString() {
		String strState = "";
		strState += this.ksyst.toStateString();
		strState += "maxcount="+this.maxcount+", fargoffset="+this.fargoffset+", fargMode="+this.fargMode+", steg="+this.steg;
		return strState;
	}

	/**
	 * The FileWriter opens in append mode, so each call adds one line to the existing file.
	 */
	public static void saveStateToFile(MandelCanvas mc, String filePathAndName) {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(filePathAndName, true)));
			
			out.println(stateToString(mc));
			
		} catch (IOException e) {
			System.err.println(e);
			return;
		} finally {
			if (out != null) out.close();
		}
	}

	
	/**
	 * Overwrites the file, writing the array from its last element to its first and skipping null
	 * slots.
	 */
	public static void saveAllStatesToFile(MandelState[] mss, String filePathAndName) {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(filePathAndName)));
			
			for (int i=mss.length-1; i>=0; i--) {
				if (mss[i] != null) {
					out.println(mss[i].stateToString());
				}
			}
			
		} catch (NullPointerException e) {
			
		} catch (IOException e) {
			System.err.println("Could not write to bookmark file ");
			e.printStackTrace();
		} finally {
			if (out != null) out.close();
		}
	}
	
}
