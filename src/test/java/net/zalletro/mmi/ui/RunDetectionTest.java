/*
 * Runs detection with the CONFIG file. Camera #1 (threshold) starts empty and camera #2 (overview)
 * shows a finger tip on "q". The first test checks that a key is typed only once camera #1 sees a
 * finger crossing the band, and that "Take Overview Image" reads the keyboard again at once. The
 * second test feeds a keystroke directly and uses the text frame's Clear and Close buttons.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import net.zalletro.mmi.VirtualKeyboardStartup;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunDetectionTest extends KeyboardTestSupport {

    @BeforeClass
    public static void start() throws Exception {
        startKeyboard(writeConfig().getPath());
        writeFrame(cam1, "1.png", null);
        writeFrame(cam2, "1.png", FINGER_TIP_ON_Q);
    }

    @Test
    public void aFingerCrossingTheBandTypesTheKeyUnderIt() throws Exception {
        onEdt(() -> VirtualKeyboardStartup.getMainFrame().startDetectionAction.actionPerformed(null));
        RunDetectionFrame runFrame = internalFrame(RunDetectionFrame.class);
        VKTextFrame textFrame = internalFrame(VKTextFrame.class);
        onEdt(() -> {
            // Each doClick toggles one of the run frame's display check boxes.
            runFrame.workerThresholdBorderCheckBox.doClick();
            runFrame.workerThresholdThresholdCheckBox.doClick();
            runFrame.processorThresholdCheckBox.doClick();
            runFrame.workerOverviewThresholdCheckBox.doClick();
            runFrame.processorOverviewCheckBox.doClick();
        });
        // Half a second with no finger in the band: nothing may be typed yet.
        Thread.sleep(500);
        assertEquals("", onEdt(() -> textFrame.textArea.getText()));

        writeFrame(cam1, "1.png", FINGER);
        waitFor("key typed", () -> textFrame.textArea.getText().length() > 0);
        // Accepts one or more "q", not exactly one.
        assertTrue(onEdt(() -> textFrame.textArea.getText()).matches("q+"));
        writeFrame(cam1, "1.png", null);

        // Take Overview Image looks at the keyboard at once
        writeFrame(cam2, "1.png", new Rectangle(265, 205, 40, 40));
        onEdt(() -> runFrame.takeOverviewImageButton.doClick());
        // Only the end is checked, because the earlier "q" text stays in the area.
        waitFor("key w", () -> textFrame.textArea.getText().endsWith("w"));

        onEdt(() -> runFrame.closeButton.doClick());
        assertFalse(runFrame.isVisible());
    }

    @Test
    public void theTextFrameClearsAndCloses() throws Exception {
        onEdt(() -> VirtualKeyboardStartup.getMainFrame().startDetectionAction.actionPerformed(null));
        RunDetectionFrame runFrame = internalFrame(RunDetectionFrame.class);
        VKTextFrame textFrame = internalFrame(VKTextFrame.class);
        // The keystroke goes straight to the frame's listeners, without any camera frame.
        onEdt(() -> runFrame.fireKeyStrokeReceived("x"));
        assertTrue(onEdt(() -> textFrame.textArea.getText()).endsWith("x"));
        onEdt(() -> textFrame.clearButton.doClick());
        assertEquals("", onEdt(() -> textFrame.textArea.getText()));
        onEdt(() -> textFrame.closeButton.doClick());
        assertFalse(textFrame.isVisible());
    }
}
