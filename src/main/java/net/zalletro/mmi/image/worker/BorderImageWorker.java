/*
 * Marks a horizontal band across an image by filling a full-width rectangle in XOR mode with the
 * paint color. Its limits are percentages of the height counted from the bottom, and the image is
 * drawn on in place and returned.
 */
package net.zalletro.mmi.image.worker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;

public class BorderImageWorker implements ImageWorker {
    protected int borderHighValue = 0;

    protected int borderLowValue = 0;

    protected Color color = Color.RED;

    public BorderImageWorker(int yLowValue, int yHighValue, Color color) {
        this.borderHighValue = yHighValue;
        this.borderLowValue = yLowValue;
        this.color = color;
    }

    public Color getPaintColor() {
        return color;
    }

    public void setPaintColor(Color color) {
        this.color = color;
    }

    /**
     * @return the highValue
     */
    public int getBorderUpperLimit() {
        return borderHighValue;
    }

    /**
     * @param highValue the highValue to set
     */
    public void setBorderUpperLimit(int highValue) {
        this.borderHighValue = highValue;
    }

    /**
     * @return the lowValue
     */
    public int getBorderLowerLimit() {
        return borderLowValue;
    }

    /**
     * @param lowValue the lowValue to set
     */
    public void setBorderLowerLimit(int lowValue) {
        this.borderLowValue = lowValue;
    }

    public Image doWork(Image image) {
        if (image == null) {
            return image;
        }

        // Equal or inverted limits leave no band, so the image comes back untouched.
        if (borderLowValue >= borderHighValue) {
            return image;
        }

        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // get graphics from image
        Graphics2D g2 = (Graphics2D) image.getGraphics();	

        // set drawing mode
        g2.setXORMode(color);

        int drawYLow = (int)(borderLowValue/100.0*height);
        int drawYHigh = (int)(borderHighValue/100.0*height);
        // Image rows grow downward, so the upper limit, counted from the bottom, becomes the
        // rectangle's top row.
        int revDrawYHigh = height - drawYHigh;

        // Example: height 200 with limits 10 and 30 gives rows 20 and 60 from the bottom, so the
        // fill starts at row 140 and spans 40 rows.
        g2.fillRect(0, revDrawYHigh, width, Math.abs(drawYHigh-drawYLow));
        g2.dispose();

        return image;
    }
}
