/*
 * Builds scenes of light rectangles on a dark background, feeds them to the threshold and overview
 * processors, and records what their listeners report. The threshold processor gets a new instance
 * per scene, so each list holds that scene's verdict alone. The overview processor is reused
 * across frames, and a shared slot keeps the region it last reported, or null.
 */
package net.zalletro.mmi.image.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules of the threshold and overview processors: colour range, band, blob shape and regions.
 */
public class ImageProcessorsTest {

    /**
     * The background value 40 lies below the 200..255 range both processors use, and the blobs at
     * 240 lie inside it, so only the rectangles count as object pixels.
     */
    private static BufferedImage scene(int width, int height, Rectangle... blobs) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(new Color(40, 40, 40));
        g2.fillRect(0, 0, width, height);
        g2.setColor(new Color(240, 240, 240));
        for (Rectangle blob : blobs) {
            g2.fill(blob);
        }
        return image;
    }

    /** what the threshold processor reports for a scene, band 20% to 40% from the bottom of 640x480 */
    private static List<String> thresholdEvents(BufferedImage image) {
        List<String> events = new ArrayList<String>();
        // Range 200 to 255, band 20% to 40% from the bottom, marks painted yellow.
        ThresholdImageProcessor processor = new ThresholdImageProcessor(200, 255, 20f, 40f, Color.YELLOW);
        processor.addThresholdAlarmListener(new ThresholdAlarmListener() {
            public void thresholdCrossed() {
                events.add("crossed");
            }

            public void thresholdLeft() {
                events.add("left");
            }
        });
        // doWork paints its mark into the given image, which the tests then read back.
        processor.doWork(image);
        return events;
    }

    @Test
    public void thresholdAlarmsForAFingerShapedBlobInTheBandOnly() {
        // the band spans the rows 288 to 383
        BufferedImage crossing = scene(640, 480, new Rectangle(300, 200, 60, 200));
        // The 60x200 blob covers rows 200..399, so it runs through the whole band.
        assertEquals("[crossed]", thresholdEvents(crossing).toString());
        // The yellow mark sits on the band's top row at the blob's left edge.
        assertEquals(Color.YELLOW.getRGB(), crossing.getRGB(300, 288));
        // a hooked finger: its short arm starts inside the band and joins the long arm at the bottom
        BufferedImage hooked = scene(640, 480, new Rectangle(300, 330, 20, 70), new Rectangle(300, 360, 60, 40),
                new Rectangle(340, 200, 20, 200));
        // The long arm at x 340..359 crosses the band, and the mark lands on its right edge at row
        // 288.
        assertEquals("[crossed]", thresholdEvents(hooked).toString());
        assertEquals(Color.YELLOW.getRGB(), hooked.getRGB(359, 288));
        // This blob ends at row 249, above the band's first row at 288.
        assertEquals("[left]", thresholdEvents(scene(640, 480, new Rectangle(300, 100, 60, 150))).toString());
        // a long bar across the band and a speck have no finger's shape
        assertEquals("[left]", thresholdEvents(scene(640, 480, new Rectangle(100, 300, 400, 20))).toString());
        assertEquals("[left]", thresholdEvents(scene(640, 480, new Rectangle(300, 300, 3, 3))).toString());
        // An empty scene still reports left rather than nothing.
        assertEquals("[left]", thresholdEvents(scene(640, 480)).toString());
    }

    /**
     * Static so the anonymous listener can write to it. overviewProcessor clears it, so each
     * processor starts from null.
     */
    private static OverviewDetectRegion[] detectedRegion = new OverviewDetectRegion[1];

    private static OverviewImageProcessor overviewProcessor(OverviewDetectRegion... regions) {
        OverviewImageProcessor processor = new OverviewImageProcessor(200, 255, Color.YELLOW, Color.GREEN);
        for (OverviewDetectRegion region : regions) {
            processor.addDetectRegion(region);
        }
        detectedRegion[0] = null;
        processor.addOverviewAlarmListener(new OverviewAlarmListener() {
            public void keyStrokeDetected(OverviewDetectRegion region) {
                detectedRegion[0] = region;
            }

            public void keyStrokeLeft() {
                detectedRegion[0] = null;
            }
        });
        return processor;
    }

    @Test
    public void overviewFindsTheRegionMostCoveredByTheBlobAtAnyImageSize() {
        // regions are given on the 640x480 preview
        OverviewDetectRegion a = new OverviewDetectRegion(new Rectangle2D.Double(100, 100, 50, 50), "a");
        OverviewDetectRegion b = new OverviewDetectRegion(new Rectangle2D.Double(150, 100, 50, 50), "b");
        OverviewImageProcessor processor = overviewProcessor(a, b);

        // Against a (x 100..149) the blob overlaps 10x30 = 300 pixels, and against b (x 150..199)
        // it overlaps 30x30 = 900, so b wins.
        processor.doWork(scene(640, 480, new Rectangle(140, 110, 40, 30)));
        assertEquals("b", detectedRegion[0].getMappedKey());
        // At half size the blob maps to x 120..149 and y 110..139 on the preview, wholly inside a.
        processor.doWork(scene(320, 240, new Rectangle(60, 55, 15, 15)));
        assertEquals("a", detectedRegion[0].getMappedKey());
        // a blob beside the regions
        processor.doWork(scene(640, 480, new Rectangle(400, 300, 40, 40)));
        // No region is reported for a blob that touches none of them.
        assertNull(detectedRegion[0]);
        // the blob leaves the picture
        processor.doWork(scene(640, 480, new Rectangle(140, 110, 40, 30)));
        // An empty frame after a detection must clear the slot again.
        processor.doWork(scene(640, 480));
        assertNull(detectedRegion[0]);
    }

    @Test
    public void overviewIgnoresBlobsOfTheWrongShape() {
        OverviewDetectRegion a = new OverviewDetectRegion(new Rectangle2D.Double(100, 100, 50, 50), "a");
        OverviewImageProcessor processor = overviewProcessor(a);
        // A 5x5 speck lying inside a.
        processor.doWork(scene(640, 480, new Rectangle(110, 110, 5, 5)));
        assertNull(detectedRegion[0]);
        // A 200x10 bar lying across a's rows.
        processor.doWork(scene(640, 480, new Rectangle(50, 120, 200, 10)));
        assertNull(detectedRegion[0]);
    }
}
