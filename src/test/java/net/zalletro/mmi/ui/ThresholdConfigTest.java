/*
 * Configures the threshold camera with no configuration loaded. Camera #1 shows FINGER, a bright
 * bar at x 300 to 360, y 200 to 400. The test sets the colour range and band, and checks the
 * alarm, the red marking and the band marking. It then checks that removing the finger clears the
 * alarm, that contrast brightens the picture, and that format 1 gives 320x240 frames. Finally it
 * restarts a stopped stream with Start Stream, stores everything with OK and closes the frame.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.Properties;

import javax.media.format.VideoFormat;

import net.zalletro.mmi.CameraManager;
import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;

import org.junit.Test;

public class ThresholdConfigTest extends KeyboardTestSupport {

    @Test
    public void configuresTheThresholdCamera() throws Exception {
        startKeyboard();
        writeFrame(cam1, "1.png", FINGER);
        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        onEdt(() -> mainFrame.configEditThresholdAction.actionPerformed(null));
        ConfigThresholdFrame frame = internalFrame(ConfigThresholdFrame.class);
        // (330, 250) lies inside FINGER. A red value above 200 shows the bright bar has reached
        // the live preview.
        waitFor("live preview", () -> previewColor(frame.previewPanel, 330, 250).getRed() > 200);

        // colour range and band, with their marks and the processor
        onEdt(() -> {
            frame.detectColorLowSlider.setValue(200);
            frame.detectColorHighSlider.setValue(255);
            frame.detectBorderLowSlider.setValue(20);
            frame.detectBorderHighSlider.setValue(40);
            frame.showBorderCheckBox.doClick();
            frame.showColorDetectionCheckBox.doClick();
            frame.showThresholdProcessingCheckBox.doClick();
        });
        waitFor("ALARM", () -> "ALARM".equals(frame.thresholdProcessingAlarmLabel.getText()));
        waitFor("finger marked red", () -> previewColor(frame.previewPanel, 330, 250).equals(Color.RED));
        // With border sliders of 20 and 40, the band covers rows 480 − 192 = 288 to 480 − 96 =
        // 384. Point (100, 330) lies inside the band and (100, 100) outside it, so the band mark
        // makes their colours differ.
        assertFalse(previewColor(frame.previewPanel, 100, 330).equals(previewColor(frame.previewPanel, 100, 100)));

        // the finger leaves the band
        writeFrame(cam1, "1.png", null);
        // With no finger, the alarm label becomes empty.
        waitFor("alarm cleared", () -> "".equals(frame.thresholdProcessingAlarmLabel.getText()));

        // image settings change the picture, the format the frame size
        int darkBefore = previewColor(frame.previewPanel, 100, 100).getRed();
        onEdt(() -> frame.contrastSlider.setValue(40));
        waitFor("more contrast", () -> previewColor(frame.previewPanel, 100, 100).getRed() > darkBefore + 30);
        onEdt(() -> frame.formatBox.setSelectedIndex(1));
        // Format index 1 is 320x240, and the active camera format must follow the box.
        assertEquals(new Dimension(320, 240),
                ((VideoFormat) CameraManager.getInstance().getCamera(1).getActiveFormat()).getSize());

        // Start Stream brings the picture back after the stream stopped
        CameraManager.getInstance().stopImageStreamFromCamera();
        writeFrame(cam1, "1.png", FINGER);
        onEdt(() -> frame.startStreamButton.doClick());
        waitFor("ALARM again", () -> "ALARM".equals(frame.thresholdProcessingAlarmLabel.getText()));

        // OK stores the settings, Close hides the frame
        onEdt(() -> frame.okButton.doClick());
        Properties props = ConfigManager.getInstance().getProperties();
        assertEquals("1", props.getProperty("threshold.camera"));
        // The format is stored as the box index, "1", not as a size.
        assertEquals("1", props.getProperty("threshold.format"));
        assertEquals("200", props.getProperty("threshold.detect.brightness.low"));
        assertEquals("20", props.getProperty("threshold.detect.border.low"));
        assertEquals("40", props.getProperty("threshold.detect.border.high"));
        // OK also advances the main frame's menu state.
        assertEquals(VKMainFrame.MenuState.CONFIG_THRESHOLD_DONE, mainFrame.currentState);
        onEdt(() -> frame.closeButton.doClick());
        assertFalse(frame.isVisible());
    }
}
