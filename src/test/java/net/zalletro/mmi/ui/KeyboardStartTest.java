/*
 * Starts the keyboard once with the CONFIG file while capturing its console output. It then checks
 * the title, the menus, the loaded icons, the loaded settings and the enabled actions. A second
 * test drives the menu states of a separate main frame directly.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MediaTracker;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.Action;
import javax.swing.ImageIcon;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyboardStartTest extends KeyboardTestSupport {

    /**
     * Static so that start and the tests share it. It holds everything printed during startup.
     */
    private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void start() throws Exception {
        PrintStream out = System.out;
        // Auto-flush makes each println reach the buffer at once. The finally block restores the
        // real System.out even when startup throws, so later output is not swallowed.
        System.setOut(new PrintStream(printed, true));
        try {
            startKeyboard(writeConfig().getPath());
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void startsWithTheGivenConfigurationAndEnablesRunAndSave() throws Exception {
        assertTrue(printed.toString().contains("JVirtualKeyboard"));

        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        assertTrue(mainFrame.isVisible());
        assertEquals("JVirtualKeyboard", mainFrame.getTitle());
        assertTrue(VirtualKeyboardStartup.getDesktopPane().isShowing());
        // Menus are checked by position: "File" at index 0 through "About" at index 3.
        String[] menus = {"File", "Configuration", "Run", "About"};
        for (int i = 0; i < menus.length; i++) {
            assertEquals(menus[i], mainFrame.getJMenuBar().getMenu(i).getText());
        }
        Action[] actions = {mainFrame.configLoadAction, mainFrame.configSaveAction, mainFrame.quitAction,
            mainFrame.configEditThresholdAction, mainFrame.configEditOverviewAction, mainFrame.startDetectionAction,
            mainFrame.aboutShowAction};
        for (Action action : actions) {
            // COMPLETE means the icon image loaded. A missing image gives a different status. An
            // action without an ImageIcon fails here with a cast or null error.
            assertEquals(MediaTracker.COMPLETE, ((ImageIcon) action.getValue(Action.SMALL_ICON)).getImageLoadStatus());
        }

        // CONFIG sets overview.camera=2, so this value shows the file given on the command line
        // was read.
        assertEquals("2", ConfigManager.getInstance().getProperties().getProperty("overview.camera"));
        assertTrue(mainFrame.startDetectionAction.isEnabled());
        assertTrue(mainFrame.configSaveAction.isEnabled());
    }

    @Test
    public void menuStateNeedsBothCamerasConfiguredBeforeRunAndSave() throws Exception {
        VKMainFrame frame = onEdt(() -> new VKMainFrame("test"));
        // Two threshold steps in a row still leave Run and Save disabled. A repeated threshold
        // state does not count for the overview one.
        frame.setMenuState(VKMainFrame.MenuState.CONFIG_THRESHOLD_DONE);
        frame.setMenuState(VKMainFrame.MenuState.CONFIG_THRESHOLD_DONE);
        assertFalse(frame.startDetectionAction.isEnabled());
        assertFalse(frame.configSaveAction.isEnabled());
        frame.setMenuState(VKMainFrame.MenuState.CONFIG_OVERVIEW_DONE);
        assertTrue(frame.startDetectionAction.isEnabled());
        assertTrue(frame.configSaveAction.isEnabled());
        // configuring a camera again keeps the configuration complete
        frame.setMenuState(VKMainFrame.MenuState.CONFIG_THRESHOLD_DONE);
        frame.setMenuState(VKMainFrame.MenuState.CONFIG_THRESHOLD_DONE);
        assertTrue(frame.configSaveAction.isEnabled());
    }
}
