/*
 * Tests CameraManager's picture adjustments on a tiny image, and its camera detection with a
 * single configured camera.
 */
package net.zalletro.mmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class CameraManagerTest {

    @Test
    public void contrastBrightnessAndRotationChangeThePicture() {
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x204060);
        CameraManager manager = CameraManager.getInstance();

        BufferedImage same = (BufferedImage) manager.applyPropertiesToImage(image, 0f, 1f, 0);
        assertEquals(0x204060, same.getRGB(0, 0) & 0xFFFFFF);
        BufferedImage changed = (BufferedImage) manager.applyPropertiesToImage(image, 10f, 2f, 0);
        // Each channel becomes c * 2 + 10: 0x20 goes to 0x4A, 0x40 to 0x8A and 0x60 to 0xCA.
        assertEquals(0x4A8ACA, changed.getRGB(0, 0) & 0xFFFFFF);
        BufferedImage turned = (BufferedImage) manager.applyPropertiesToImage(image, 0f, 1f, Math.PI);
        // A half turn of the 4x2 image moves pixel (0,0) to (3,1).
        assertEquals(0x204060, turned.getRGB(3, 1) & 0xFFFFFF);
    }

    @Test
    public void detectionFailsWithOneCamera() {
        // The property stays set for the rest of the tests in this JVM.
        System.setProperty("jmds.cameras", "stubs/cam1");
        assertFalse(CameraManager.getInstance().detectCameras());
    }
}
