/*
 * Starts the application. main loads logging settings from a properties file and builds a logger,
 * and only if that works does it run the constructor. The constructor sets the native look and
 * feel, checks the cameras, builds a full-screen frame around a desktop pane and may load a
 * configuration file. The frame and pane sit in static fields so other code can reach them through
 * the two getters once the constructor has run. The constructor calls the logger without a null
 * check, so main must set it first.
 */
package net.zalletro.mmi;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JPanel;
import javax.swing.UIManager;

import net.zalletro.mmi.constants.ApplicationConstants;
import net.zalletro.mmi.ui.VKMainFrame;
import net.zalletro.mmi.util.logging.LoggingManager;
import net.zalletro.mmi.util.properties.PropertyCache;
import net.zalletro.mmi.util.ui.CustomDesktopPane;
import net.zalletro.mmi.util.ui.PanelHelper;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class VirtualKeyboardStartup {
    /** Logger instance */
    protected static Logger localLogger = null;
    /** MainFrame instance */
    protected static VKMainFrame mainFrame = null;
    /** MainDesktopPane instance */
    protected static CustomDesktopPane mainDesktopPane = null;

    /**
     * fileName holds the raw program arguments; a configuration is loaded only when exactly one is
     * given.
     */
    public VirtualKeyboardStartup(String[] fileName) {
	// set L&F to native
	String nativeLF = UIManager.getSystemLookAndFeelClassName();
	try {
	    // If this fails, Swing keeps its default look and feel and startup goes on after the error
	    // is logged.
	    UIManager.setLookAndFeel(nativeLF);
	} catch (Exception e) {
	    if (localLogger.isEnabledFor(Level.ERROR)) {
		localLogger.log(Level.ERROR, "Failed to install the native look and feel !");
	    }
	}

	// camera setup
	if (localLogger.isEnabledFor(Level.INFO)) {
	    localLogger.log(Level.INFO, "Detecting both cameras ...");
	}
	// A failed detection ends the process before any window is built, with exit status 0.
	if (!CameraManager.getInstance().detectCameras()) {
	    if (localLogger.isEnabledFor(Level.ERROR)) {
		localLogger.log(Level.ERROR, "Camera detection failed !");
	    }
	    System.exit(0);
	} else {
	    if (localLogger.isEnabledFor(Level.INFO)) {
		localLogger.log(Level.INFO, "Camera detection successfull");
	    }
	}

	// create desktoppane and initial frame
	mainDesktopPane = new CustomDesktopPane();
	// The pane gets a fixed 1400 by 1000 size, while the frame is sized to the whole screen.
	mainDesktopPane.setSize(1400, 1000);
	mainFrame = new VKMainFrame(ApplicationConstants.UI_TITLE);
	mainFrame.setMenuState(VKMainFrame.MenuState.STARTUP);
	mainFrame.move(0, 0);
	mainFrame.resize(Toolkit.getDefaultToolkit().getScreenSize());

	// combine mainFrame and desktop pane
	JPanel mainPanel = PanelHelper.createVerticalPanel(null);
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(mainDesktopPane);
	mainFrame.getContentPane().add(mainPanel);
	mainFrame.setVisible(true);

	// load configuration if a configuration file was given
	if (fileName.length == 1) {
	    if (localLogger.isEnabledFor(Level.INFO)) {
		localLogger.log(Level.INFO, "Loading configuration from file: " + fileName[0]);
	    }
	    if (ConfigManager.getInstance().loadConfig(fileName[0])) {
		VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
		mainFrame.setMenuState(VKMainFrame.MenuState.CONFIG_COMPLETE_DONE);
	    }
	}
    }

    /**
     * Returns null until the constructor has run.
     */
    public static CustomDesktopPane getDesktopPane() {
	return mainDesktopPane;
    }

    public static VKMainFrame getMainFrame() {
	return mainFrame;
    }

    public static void main(String[] args) {
	try {
	    // The properties path is relative, so it is resolved against the process working
	    // directory.
	    LoggingManager.setProperties(PropertyCache.getProperties("./mmi.properties"));
		
	    localLogger = LoggingManager.getLogger(VirtualKeyboardStartup.class.getName());

		
	    if (localLogger != null) {
		if (localLogger.isEnabledFor(Level.INFO)) {
		    // The startup text is printed only when INFO logging is enabled.
		    System.out.println(ApplicationConstants.getStartupText());
		    localLogger.log(Level.INFO, "Starting VirtualKeyboard ...");
		}
		new VirtualKeyboardStartup(args);
	    } else {
		System.err.println("[FATAL] - LoggingManager and/or Logger initialization failed - Aborting !");
	    }
	} catch (Exception e) {
	    if (localLogger != null) {
		if (localLogger.isEnabledFor(Level.ERROR)) {
		    localLogger.log(Level.ERROR, "Running Startup failed!", e);
		}
	    } else {
		System.err.println("[FATAL] - Running Startup failed !");
		e.printStackTrace();
	    }
	}
    }
}
