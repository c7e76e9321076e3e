/*
 * Configures the overview camera with no configuration loaded. Camera #1 shows a dark scene and
 * camera #2 a finger tip on the "q" area. The test drives the ConfigOverviewFrame end to end:
 * choose the camera and brightness range, see the finger tip marked red, draw a region and rename
 * its key, and watch the processor label follow the finger. It then toggles the region outlines,
 * stores the settings with OK, saves and reloads them, deletes the region and closes the frame.
 * Each step depends on the state left by the one before it.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;
import net.zalletro.mmi.ui.preview.PreviewPanel;

import org.junit.Test;

public class OverviewConfigTest extends KeyboardTestSupport {

    /**
     * Dispatches a synthetic left-button event straight to the panel. The handlers run on the
     * calling thread, so callers wrap it in onEdt.
     */
    private static void mouse(PreviewPanel panel, int id, int x, int y) {
        panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void configuresTheOverviewCameraAndItsRegions() throws Exception {
        startKeyboard();
        writeFrame(cam1, "1.png", null);
        writeFrame(cam2, "1.png", FINGER_TIP_ON_Q);
        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        onEdt(() -> mainFrame.configEditOverviewAction.actionPerformed(null));
        ConfigOverviewFrame frame = internalFrame(ConfigOverviewFrame.class);
        PreviewPanel preview = frame.previewPanel;
        onEdt(() -> {
            // Index 1 is camera #2; OK stores it later as overview.camera "2".
            frame.camBox.setSelectedIndex(1);
            frame.detectColorLowSlider.setValue(200);
            frame.detectColorHighSlider.setValue(255);
        });
        // Point (225, 225) is the centre of FINGER_TIP_ON_Q (205 + 40 / 2). The blob's brightness
        // of 250 falls inside the 200 to 255 range, so the marked pixel turns red.
        waitFor("finger tip marked", () -> previewColor(preview, 225, 225).equals(Color.RED));
        // the frame's picture shows the preview where the panel sits in it
        Color framed = onEdt(() -> {
            BufferedImage shown = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = shown.createGraphics();
            frame.paint(g2);
            g2.dispose();
            // Scales the image point (225, 243) to panel pixels, then converts it into the frame's
            // coordinates. y = 243 still lies inside the blob's rows 205 to 245.
            Point at = SwingUtilities.convertPoint(preview, 225 * preview.getWidth() / 640,
                    243 * preview.getHeight() / 480, frame);
            return new Color(shown.getRGB(at.x, at.y));
        });
        assertEquals(Color.RED, framed);

        // Add: drag a rectangle, it gets the next key
        onEdt(() -> {
            frame.regionPanel.addButton.doClick();
            // Press at (200, 200) and release at (250, 250), giving a 50x50 rectangle like region
            // 0 of CONFIG. The first region drawn gets key "a".
            mouse(preview, MouseEvent.MOUSE_PRESSED, 200, 200);
            mouse(preview, MouseEvent.MOUSE_DRAGGED, 230, 230);
            mouse(preview, MouseEvent.MOUSE_DRAGGED, 250, 250);
            mouse(preview, MouseEvent.MOUSE_RELEASED, 250, 250);
        });
        TableModel table = frame.regionPanel.getTableModel();
        assertEquals(1, table.getRowCount());
        // Column 2 of the region table holds the key.
        assertEquals("a", table.getValueAt(0, 2));

        // the key is edited in the table; the processor shows it while the finger is on the region
        onEdt(() -> {
            // Renaming the key in the table to "q" must reach the processor, which then reports
            // "q" while the tip is on the region.
            table.setValueAt("q", 0, 2);
            frame.showOverviewProcessingCheckBox.doClick();
        });
        waitFor("key q", () -> "q".equals(frame.overviewProcessingAlarmLabel.getText()));
        // The blob at (400, 300) lies outside the region, and the label then shows a single space.
        writeFrame(cam2, "1.png", new java.awt.Rectangle(400, 300, 40, 40));
        waitFor("key left", () -> " ".equals(frame.overviewProcessingAlarmLabel.getText()));

        // Enable Regions shows the region outlines
        Color outline = previewColor(preview, 200, 230);
        onEdt(() -> frame.showRegionCheckBox.doClick());
        waitFor("regions hidden", () -> !previewColor(preview, 200, 230).equals(outline));

        // OK stores camera, colours and regions
        onEdt(() -> frame.okButton.doClick());
        Properties props = ConfigManager.getInstance().getProperties();
        assertEquals("2", props.getProperty("overview.camera"));
        assertEquals("200", props.getProperty("overview.detect.brightness.low"));
        // Only the one drawn region is stored, with index 0.
        assertEquals("1", props.getProperty("overview.detect.regions"));
        assertEquals("q", props.getProperty("overview.detect.regions.0.key"));
        assertEquals(200.0, Double.parseDouble(props.getProperty("overview.detect.regions.0.x")), 0.0);
        // the configuration loaded again: the processor still watches camera #2
        File saved = File.createTempFile("overview", ".sim");
        ConfigManager.getInstance().saveConfig(saved.getPath());
        // Loading runs on the event thread. The frame is rewritten afterwards so the reloaded
        // processor sees the finger tip again on camera #2.
        onEdt(() -> ConfigManager.getInstance().loadConfig(saved.getPath()));
        writeFrame(cam2, "1.png", FINGER_TIP_ON_Q);
        waitFor("key q after loading", () -> "q".equals(frame.overviewProcessingAlarmLabel.getText()));

        // Delete: a click into the region removes it
        onEdt(() -> {
            frame.regionPanel.delButton.doClick();
            // The click at (225, 225) falls inside the region. Both the table and the preview lose
            // it.
            mouse(preview, MouseEvent.MOUSE_CLICKED, 225, 225);
        });
        assertEquals(0, table.getRowCount());
        assertEquals(0, preview.getDetectRegions().size());

        onEdt(() -> frame.closeButton.doClick());
        assertFalse(frame.isVisible());
    }
}
