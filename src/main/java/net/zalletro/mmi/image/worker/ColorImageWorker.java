package net.zalletro.mmi.image.worker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Paints every pixel whose red, green and blue values all lie in the inclusive range [low, high]
 * with the paint color. Alpha is not tested. The image is changed in place.
 */
public class ColorImageWorker implements ImageWorker {
	protected int colorBorderLow = 0;
    protected int colorBorderHigh = 255;
    
    protected Color color = Color.RED;
    
    public ColorImageWorker(int lowBorder, int highBorder, Color color) {
    	this.colorBorderLow = lowBorder;
    	this.colorBorderHigh = highBorder;
    	this.color = color;
    }

	/**
	 * @return the colorBorderHigh
	 */
	public int getColorHigh() {
		return colorBorderHigh;
	}

	/**
	 * @param highBorder the colorBorderHigh to set
	 */
	public void setColorHigh(int highBorder) {
		this.colorBorderHigh = highBorder;
	}

	/**
	 * @return the colorBorderLow
	 */
	public int getColorLow() {
		return colorBorderLow;
	}

	/**
	 * @param lowBorder the colorBorderLow to set
	 */
	public void setColorLow(int lowBorder) {
		this.colorBorderLow = lowBorder;
	}

	public void setPaintColor(Color color) {
		this.color = color;
	}
	
	public Color getPaintColor() {
		return color;
	}

    public Image doWork(Image image) {
    	
    	if (image==null)
            return image;

        // check border parameters first
        if (colorBorderLow >= colorBorderHigh) {
            // Equal limits also return the image unchanged, so a range of a single value cannot be
            // selected.
            return image;
        }

        // The image must be a BufferedImage, or the cast below throws ClassCastException.
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        
        // access the image as buffered image to read its pixels
        BufferedImage bImage = (BufferedImage)image;

        // get graphics from image
        Graphics2D g2 = (Graphics2D) bImage.getGraphics();

        // set color to paint with
        g2.setColor(color);
        
        // for all pixels do
        for (int x=0; x<width; ++x) {
        	for (int y=0; y<height; ++y) {
        		// Each pixel is read before its own 1x1 fill, and a fill touches no other pixel,
        		// so painting while scanning does not affect later reads.
        		int argb = bImage.getRGB(x, y);
        		// getRGB gives packed ARGB. For example, 0xFF336699 gives red 51, green 102 and
        		// blue 153.
        		int red = (argb>>16)&0xFF;
        		int green = (argb>>8)&0xFF;
        		int blue = (argb)&0xFF;
        		
        		// check, if the pixel is inside the selected color range
        		if (red>=colorBorderLow && green>=colorBorderLow && blue>=colorBorderLow) {
        			if (red<=colorBorderHigh && green<=colorBorderHigh && blue<=colorBorderHigh) {
        				// to be in range, so set the new color
        				g2.fillRect(x, y, 1, 1);
        			}
        		}
        	}
        }
        g2.dispose();
        return bImage;
    }
}
