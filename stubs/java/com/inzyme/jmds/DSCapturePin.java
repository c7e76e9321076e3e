/*
 * STAND-IN for JMDS (com.inzyme.jmds), the Windows DirectShow bridge, and its webcams:
 * the output pin of a stand-in camera. It shows the image files (PNG, JPEG) of its folder in name
 * order, one file per frame, looping, and lists the folder afresh for every frame.
 */
package com.inzyme.jmds;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.media.Format;
import javax.media.format.RGBFormat;

public class DSCapturePin {

    public static final float FRAME_RATE = 15f;

    protected File folder;
    protected Format[] formats;
    protected Format activeFormat;
    /** the number of frames taken so far: the place in the folder */
    protected long frameCount = 0;

    /**
     * @param folder the folder whose images the camera sees
     */
    public DSCapturePin(File folder) {
        this.folder = folder;
        this.formats = new Format[] {rgbFormat(640, 480), rgbFormat(320, 240)};
        this.activeFormat = formats[0];
    }

    protected static RGBFormat rgbFormat(int width, int height) {
        return new RGBFormat(new Dimension(width, height), width * height, Format.intArray, FRAME_RATE,
                32, 0xFF0000, 0x00FF00, 0x0000FF);
    }

    public Format[] getFormats() {
        return formats;
    }

    Format getActiveFormat() {
        return activeFormat;
    }

    /**
     * Chooses one of the pin's formats.
     *
     * @return the chosen format, or null if the pin does not offer the format
     */
    Format setActiveFormat(Format format) {
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].matches(format)) {
                activeFormat = formats[i];
                return activeFormat;
            }
        }
        return null;
    }

    /**
     * Takes the next frame: the next image of the folder, scaled to the given size,
     * as packed RGB pixels. An empty folder gives a black frame.
     */
    synchronized int[] takeFrame(Dimension size) throws IOException {
        BufferedImage frame = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g)"));
        if (files != null && files.length > 0) {
            Arrays.sort(files);
            File file = files[(int) (frameCount++ % files.length)];
            BufferedImage image = ImageIO.read(file);
            if (image == null) {
                throw new IOException("Cannot read image " + file);
            }
            Graphics2D g2 = frame.createGraphics();
            g2.drawImage(image, 0, 0, size.width, size.height, null);
            g2.dispose();
        }
        return ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
    }
}
