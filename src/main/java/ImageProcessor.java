import java.awt.image.BufferedImage;

import net.zalletro.mmi.image.detection.BoundingBox;

/**
 * Finds the tracked colour in the frames of the webcam. Every pixel is converted
 * to HSI; those whose hue, saturation and intensity are near the tracked colour's
 * belong to the object, and the object's bounding box is the box around them.
 *
 */
public class ImageProcessor {

    /** Largest hue difference (degrees) of a pixel of the object. */
    public static final int HUE_TOLERANCE = 20;
    /** Largest saturation and intensity difference (percent) of a pixel of the object. */
    public static final int SATURATION_INTENSITY_TOLERANCE = 30;

    /** The tracked colour in HSI, packed as hue << 16, saturation << 8 and intensity. */
    private int trackedColour;

    /** The bounding box of the object in the last frame; empty if it was not in view. */
    private BoundingBox objectBoundingBox = new BoundingBox();

    /**
     * @param trackedRGB The colour to track, as packed RGB.
     */
    public ImageProcessor(int trackedRGB) {
        trackedColour = ColourSpaceConversions.RGBtoHSI(trackedRGB);
    }

    /**
     * Looks for the tracked colour in a frame and stores the object's bounding box.
     * @param frame The current frame; null (no frame yet) is left out.
     */
    public void processImage(BufferedImage frame) {
        if (frame == null) {
            return;
        }
        int x1 = frame.getWidth();
        int y1 = frame.getHeight();
        int x2 = -1;
        int y2 = -1;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (isTrackedColour(ColourSpaceConversions.RGBtoHSI(frame.getRGB(x, y)))) {
                    x1 = Math.min(x1, x);
                    y1 = Math.min(y1, y);
                    x2 = Math.max(x2, x);
                    y2 = Math.max(y2, y);
                }
            }
        }
        objectBoundingBox = (x2 < 0) ? new BoundingBox() : new BoundingBox(x1, y1, x2, y2);
    }

    /**
     * Checks whether a HSI pixel is near the tracked colour.
     */
    public boolean isTrackedColour(int hsi) {
        int hueDifference = Math.abs((hsi >> 16) - (trackedColour >> 16));
        hueDifference = Math.min(hueDifference, 360 - hueDifference);
        return hueDifference <= HUE_TOLERANCE
            && Math.abs(((hsi >> 8) & 0xFF) - ((trackedColour >> 8) & 0xFF)) <= SATURATION_INTENSITY_TOLERANCE
            && Math.abs((hsi & 0xFF) - (trackedColour & 0xFF)) <= SATURATION_INTENSITY_TOLERANCE;
    }

    /**
     * @return The bounding box of the object in the last frame; empty if it was not in view.
     */
    public BoundingBox getObjectBoundingBox() {
        return objectBoundingBox;
    }
}
