/*
 * Starts the keyboard once for the class and checks two behaviours of the desktop. The first is
 * that a frame dragged next to another one docks against it, and that frames are pulled back
 * inside when the desktop gets narrower. The second is that the confirm frame closes only when its
 * dialog is answered "Yes". Swing calls run on the event thread through onEdt. State changes that
 * happen later are polled with waitFor.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import net.zalletro.mmi.VirtualKeyboardStartup;
import net.zalletro.mmi.util.ui.CustomDesktopPane;
import net.zalletro.mmi.util.ui.InternalFrameFactory;

import org.junit.BeforeClass;
import org.junit.Test;

public class DesktopTest extends KeyboardTestSupport {

    @BeforeClass
    public static void start() throws Exception {
        startKeyboard();
    }

    @Test
    public void framesDockToEachOtherAndStayOnAShrinkingDesktop() throws Exception {
        CustomDesktopPane desktop = VirtualKeyboardStartup.getDesktopPane();
        InternalFrameFactory factory = new InternalFrameFactory(desktop);
        // The left frame spans x 0 to 200, so its east edge is at x = 200. The right frame starts
        // far away at x = 500, so only the drag below can bring it near.
        JInternalFrame left = onEdt(() -> factory.createInternalFrame("left", 0, 0, 200, 200));
        JInternalFrame right = onEdt(() -> factory.createInternalFrame("right", 500, 0, 200, 200));
        onEdt(() -> {
            left.setVisible(true);
            right.setVisible(true);
            // dragged to 10 pixels beside the left frame's east edge: docked to it
            desktop.getDesktopManager().beginDraggingFrame(right);
            desktop.getDesktopManager().dragFrame(right, 210, 0);
            desktop.getDesktopManager().endDraggingFrame(right);
        });
        // Docking moves the dragged frame from x = 210 back to 0 + 200 = 200, so the two frames
        // touch with no gap.
        assertEquals(200, right.getX());

        // At width 300, the right frame (x 200 to 400) sticks 100 pixels past the edge. The
        // condition below needs x + 200 <= 300, for example x = 100 or less.
        onEdt(() -> desktop.setSize(300, desktop.getHeight()));
        waitFor("frame moved onto the desktop", () -> right.getX() + right.getWidth() <= 300);
    }

    @Test
    public void theConfirmFrameAsksBeforeItCloses() throws Exception {
        CustomDesktopPane desktop = VirtualKeyboardStartup.getDesktopPane();
        JInternalFrame frame = onEdt(() -> new InternalFrameFactory(desktop).createConfirmInternalFrame("confirm", 0, 0));
        onEdt(() -> frame.setVisible(true));

        // Posted with invokeLater rather than onEdt. Waiting on the close action would block until
        // the dialog is answered, and the test thread must stay free to click the answer.
        SwingUtilities.invokeLater(() -> frame.doDefaultCloseAction());
        answerDialog("No");
        // After "No", the frame is still one of the desktop's frames.
        assertTrue(onEdt(() -> Arrays.asList(desktop.getAllFrames()).contains(frame)));

        SwingUtilities.invokeLater(() -> frame.doDefaultCloseAction());
        answerDialog("Yes");
        // Polled, because the frame is removed on the event thread after the "Yes" click returns.
        waitFor("frame closed", () -> !Arrays.asList(desktop.getAllFrames()).contains(frame));
        assertFalse(frame.isVisible());
    }
}
