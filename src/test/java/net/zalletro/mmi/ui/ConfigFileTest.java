/*
 * Saves and loads configuration files through the main frame's actions, picking the file in the
 * real JFileChooser as a user would. Each action starts with invokeLater because its dialog is
 * modal. The test then finds the showing chooser by searching every window's components, checks
 * its file filter, approves a file and waits for the dialog to close. Only then does it check
 * ConfigManager, the open frames and the menu actions.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigFileTest extends KeyboardTestSupport {

    @BeforeClass
    public static void start() throws Exception {
        startKeyboard();
        writeFrame(cam1, "1.png", null);
        writeFrame(cam2, "1.png", null);
    }

    /**
     * Depth first; returns the first JFileChooser found, or null.
     */
    private static JFileChooser findChooser(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JFileChooser) {
                return (JFileChooser) component;
            }
            if (component instanceof Container) {
                JFileChooser chooser = findChooser((Container) component);
                if (chooser != null) {
                    return chooser;
                }
            }
        }
        return null;
    }

    private static JFileChooser openChooser() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && findChooser(window) != null) {
                return findChooser(window);
            }
        }
        return null;
    }

    /** Performs the action and picks the file in its file dialog, as the user does. */
    private static void chooseFile(Action action, File file) throws Exception {
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        waitFor("file dialog", () -> openChooser() != null);
        // The chooser is used on the EDT, as Swing components expect.
        onEdt(() -> {
            JFileChooser chooser = openChooser();
            assertTrue(chooser.getFileFilter().accept(file));
            assertFalse(chooser.getFileFilter().accept(new File("notes.txt")));
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Waiting for the dialog to close keeps the next openChooser call from finding this
        // dialog.
        waitFor("file dialog closed", () -> openChooser() == null);
    }

    @Test
    public void saveWritesTheConfiguration() throws Exception {
        Properties config = new Properties();
        config.load(new StringReader(CONFIG));
        ConfigManager.getInstance().setProperties(config);
        // The .sim suffix lets the file pass the dialog's filter.
        File file = File.createTempFile("saved", ".sim");

        chooseFile(VirtualKeyboardStartup.getMainFrame().configSaveAction, file);

        Properties saved = new Properties();
        saved.load(new FileInputStream(file));
        // Properties equality compares every key and value, so a missing or changed entry fails.
        assertEquals(config, saved);
    }

    @Test
    public void loadReadsTheConfigurationIntoTheOpenFramesAndEnablesRun() throws Exception {
        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        // The threshold frame is opened first, so the load has to update a frame that is already
        // open.
        onEdt(() -> mainFrame.configEditThresholdAction.actionPerformed(null));
        ConfigThresholdFrame frame = internalFrame(ConfigThresholdFrame.class);

        chooseFile(mainFrame.configLoadAction, writeConfig());

        assertEquals("2", ConfigManager.getInstance().getProperties().getProperty("overview.camera"));
        // onEdt returns the slider value as read on the EDT.
        assertEquals(200, (int) onEdt(() -> frame.detectColorLowSlider.getValue()));
        assertEquals(40, (int) onEdt(() -> frame.detectBorderHighSlider.getValue()));
        assertTrue(mainFrame.startDetectionAction.isEnabled());
    }

    @Test
    public void aFileThatCannotBeReadEnablesNothing() throws Exception {
        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        // Reset to STARTUP so that a load done by another test cannot leave run enabled.
        onEdt(() -> mainFrame.setMenuState(VKMainFrame.MenuState.STARTUP));

        // A .sim name the filter accepts but that no test creates, so reading it fails.
        chooseFile(mainFrame.configLoadAction, new File(cam1, "missing.sim"));

        assertFalse(mainFrame.startDetectionAction.isEnabled());
    }
}
