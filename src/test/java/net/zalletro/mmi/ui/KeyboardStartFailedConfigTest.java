/*
 * Starts the keyboard with a path to a .sim file that does not exist. The main window must still
 * show, with Run and Save disabled because no configuration was loaded.
 */
package net.zalletro.mmi.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.zalletro.mmi.VirtualKeyboardStartup;

import org.junit.Test;

public class KeyboardStartFailedConfigTest extends KeyboardTestSupport {

    @Test
    public void startsWithoutRunAndSaveWhenTheConfigurationCannotBeRead() throws Exception {
        startKeyboard(new File("missing.sim").getAbsolutePath());

        VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
        assertTrue(mainFrame.isVisible());
        assertFalse(mainFrame.startDetectionAction.isEnabled());
        assertFalse(mainFrame.configSaveAction.isEnabled());
    }
}
