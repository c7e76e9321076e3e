/*
 * Drives the main frame's About and Quit actions in the keyboard UI, which is started once for the
 * whole class. The about test reads every label text out of the shown AboutFrame. The quit test
 * installs a SecurityManager that records System.exit instead of letting it stop the JVM, answers
 * each confirmation dialog, and checks that only Yes exits.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.security.Permission;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.zalletro.mmi.VirtualKeyboardStartup;

import org.jfree.ui.about.AboutFrame;
import org.junit.BeforeClass;
import org.junit.Test;

public class AboutAndQuitTest extends KeyboardTestSupport {

    @BeforeClass
    public static void start() throws Exception {
        startKeyboard();
    }

    /**
     * Collects label texts depth first. A JLabel is taken as a whole and its children are not
     * searched.
     */
    private static String labelTexts(Container container) {
        StringBuilder texts = new StringBuilder();
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                texts.append(((JLabel) component).getText()).append('\n');
            } else if (component instanceof Container) {
                texts.append(labelTexts((Container) component));
            }
        }
        return texts.toString();
    }

    private static AboutFrame aboutFrame() {
        // Frame.getFrames also lists hidden frames, hence the isShowing check.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof AboutFrame && frame.isShowing()) {
                return (AboutFrame) frame;
            }
        }
        return null;
    }

    @Test
    public void aboutShowsTheProjectInformation() throws Exception {
        onEdt(() -> VirtualKeyboardStartup.getMainFrame().aboutShowAction.actionPerformed(null));
        waitFor("about frame", () -> aboutFrame() != null);
        String texts = onEdt(() -> labelTexts(aboutFrame()));
        assertTrue(texts, texts.contains("JVirtualKeyboard"));
        assertTrue(texts, texts.contains("1.0"));
        assertTrue(texts, texts.contains("zalletro"));
    }

    @Test
    public void quitAsksAndExitsOnlyOnYes() throws Exception {
        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        // An array so that the anonymous security manager can write the status.
        int[] exitStatus = {-1};
        // checkPermission allows everything, so the manager blocks nothing but exit. checkExit
        // records the status and throws, which stops the exit and keeps the JVM running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit caught by the test");
            }
        });
        try {
            // the menu's Quit and the window's close button both ask first
            SwingUtilities.invokeLater(() -> mainFrame.quitAction.actionPerformed(null));
            answerDialog("No");
            SwingUtilities.invokeLater(() -> mainFrame.dispatchEvent(new WindowEvent(mainFrame, WindowEvent.WINDOW_CLOSING)));
            answerDialog("No");
            // Running an empty task on the EDT waits until the events queued before it, including
            // the handling of both No answers, have run.
            onEdt(() -> { });
            assertEquals(-1, exitStatus[0]);
            assertTrue(mainFrame.isShowing());

            SwingUtilities.invokeLater(() -> mainFrame.quitAction.actionPerformed(null));
            answerDialog("Yes");
            waitFor("exit", () -> exitStatus[0] == 0);
        } finally {
            // Removed in finally so that later tests can exit normally.
            System.setSecurityManager(null);
        }
    }
}
