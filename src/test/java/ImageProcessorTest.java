/*
 * Tests the RGB to HSI conversion, the pixel test and the bounding box search of ImageProcessor
 * with single pixels and small images, with no camera involved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import net.zalletro.mmi.image.detection.BoundingBox;

import org.junit.Test;

public class ImageProcessorTest {

    /**
     * Packs HSI the way isTrackedColour unpacks it: hue from bit 16 up, and saturation and
     * intensity in one byte each.
     */
    private static int hsi(int hue, int saturation, int intensity) {
        return (hue << 16) + (saturation << 8) + intensity;
    }

    @Test
    public void convertsRgbToHueSaturationAndIntensity() {
        // Hue is in degrees and saturation and intensity in percent, the same units as the
        // ImageProcessor tolerances.
        assertEquals(hsi(0, 100, 100), ColourSpaceConversions.RGBtoHSI(0xFF0000));
        assertEquals(hsi(120, 100, 100), ColourSpaceConversions.RGBtoHSI(0x00FF00));
        assertEquals(hsi(240, 100, 100), ColourSpaceConversions.RGBtoHSI(0x0000FF));
        // A grey has hue 0, the same hue as pure red, so only saturation tells them apart.
        assertEquals(hsi(0, 0, 50), ColourSpaceConversions.RGBtoHSI(0x808080));
        assertEquals(hsi(0, 0, 0), ColourSpaceConversions.RGBtoHSI(0x000000));
    }

    @Test
    public void keepsPixelsNearTheTrackedColourOnly() {
        ImageProcessor red = new ImageProcessor(0xFF0000);
        assertTrue(red.isTrackedColour(ColourSpaceConversions.RGBtoHSI(0xE61414)));
        // hue wraps around at 360 degrees
        assertTrue(red.isTrackedColour(ColourSpaceConversions.RGBtoHSI(0xFF0028)));
        assertFalse(red.isTrackedColour(ColourSpaceConversions.RGBtoHSI(0xFF8000)));
        // White has saturation 0 against red's 100, beyond the tolerance of 30.
        assertFalse(red.isTrackedColour(ColourSpaceConversions.RGBtoHSI(0xFFFFFF)));
        // Dark red keeps hue 0 and full saturation, so only its intensity can fail.
        assertFalse(red.isTrackedColour(ColourSpaceConversions.RGBtoHSI(0x500000)));
        // Pink keeps the red hue, so it must fail on saturation or intensity.
        assertFalse(red.isTrackedColour(ColourSpaceConversions.RGBtoHSI(0xFF8080)));
    }

    @Test
    public void theBoundingBoxSpansAllPixelsOfTheColourAndIsEmptyWithoutThem() {
        ImageProcessor processor = new ImageProcessor(0x0000FF);
        BufferedImage frame = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
        frame.setRGB(10, 60, 0x0000FF);
        // Both pixels match blue, and the corners come from different pixels: x1 and y2 from
        // (10,60), y1 and x2 from (70,5).
        frame.setRGB(70, 5, 0x1010F0);
        processor.processImage(frame);
        BoundingBox box = processor.getObjectBoundingBox();
        assertEquals("10,5,70,60", box.getX1() + "," + box.getY1() + "," + box.getX2() + "," + box.getY2());

        // An all-black image has no matching pixel, so x2 stays -1 and the box becomes the empty
        // (0,0,0,0).
        processor.processImage(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB));
        assertTrue(processor.getObjectBoundingBox().isEmpty());
    }
}
