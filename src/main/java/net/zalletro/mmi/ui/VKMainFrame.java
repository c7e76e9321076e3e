package net.zalletro.mmi.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import net.zalletro.mmi.ui.action.AboutShowAction;
import net.zalletro.mmi.ui.action.ConfigEditOverviewAction;
import net.zalletro.mmi.ui.action.ConfigEditThresholdAction;
import net.zalletro.mmi.ui.action.ConfigLoadAction;
import net.zalletro.mmi.ui.action.ConfigSaveAction;
import net.zalletro.mmi.ui.action.QuitAction;
import net.zalletro.mmi.ui.action.RunDetectionAction;
import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Logger;

/**
 * VKMainFrame
 */
public class VKMainFrame extends JFrame implements WindowListener {
	protected static Logger localLogger = LoggingManager.getLogger(VKMainFrame.class.getName());
	
    // UI-Gravity Definitions
    protected JPanel toolBarPanel = new JPanel(); 
    protected JMenuBar menuBar = new JMenuBar();
    protected BorderLayout mainLayout = new BorderLayout();

    // Menu File
    protected JMenu fileMenu = null;
    protected ConfigLoadAction configLoadAction = null;
    protected ConfigSaveAction configSaveAction = null;
    protected QuitAction quitAction = null;

    // Menu Config
    protected JMenu configMenu = null;
    protected ConfigEditOverviewAction configEditOverviewAction = null;
    protected ConfigEditThresholdAction configEditThresholdAction = null;
    
    // Menu Run
    protected JMenu runMenu = null;
    protected RunDetectionAction startDetectionAction = null;
    
    // Menu About
    protected JMenu aboutMenu = null;
    protected AboutShowAction aboutShowAction = null;
    
    /**
     * currentState stays null until initUI sets STARTUP. firstConfigState records which single
     * step finished first. setMenuState never clears it, so after a return to STARTUP, a step that
     * differs from it completes the configuration at once.
     */
    protected MenuState currentState = null;
    protected MenuState firstConfigState = null;
    
    // States of Menus
    public static enum MenuState {STARTUP, CONFIG_OVERVIEW_DONE, CONFIG_THRESHOLD_DONE, CONFIG_COMPLETE_DONE};
    
    /**
     * Constructor, sets up the UI
     */
    public VKMainFrame(String title) {
        // DO_NOTHING_ON_CLOSE together with this frame as its own window listener routes the title
        // bar close button through the confirmation in windowClosing.
        super(title);
        
        // listen to window events, so we can catch the "x"
        this.addWindowListener(this);
        
        // Set BorderLayout for main frame
        this.getContentPane().setLayout(mainLayout);
        
        // set UI Properties
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        initUI();
    }
    
    /**
     * Creates the UI
     */
    protected void initUI() {
        
        /////////////
        // fileMenu
        
        // create menu
        fileMenu = new JMenu("File");
        
        // create actions
        configLoadAction = new ConfigLoadAction("Load Configuration from File", new ImageIcon("icons/config_load.png"));
        // SHORT_DESCRIPTION becomes the tooltip of both the menu item and the toolbar button. Icon
        // paths are relative to the working directory. A missing file gives an empty icon, not an
        // exception.
        configLoadAction.putValue(Action.SHORT_DESCRIPTION, "Load Configuration from File");
        configSaveAction = new ConfigSaveAction("Save Configuration to File", new ImageIcon("icons/config_save.png"));
        configSaveAction.putValue(Action.SHORT_DESCRIPTION, "Save Configuration to File");
        quitAction = new QuitAction("Quit", new ImageIcon("icons/quit.png"));
        quitAction.putValue(Action.SHORT_DESCRIPTION, "Quit Program");
        
        // add actions to menu
        fileMenu.add(configLoadAction);
        fileMenu.add(configSaveAction);
        fileMenu.add(quitAction);
        
        // add menu to menubar
        menuBar.add(fileMenu);
        
        // create toolbar
        JToolBar fileToolbar = new JToolBar("File");
        // Toolbar buttons share the action objects with the menu items, so setEnabled in
        // setMenuState changes both at once.
        fileToolbar.add(configLoadAction);
        fileToolbar.add(configSaveAction);
        fileToolbar.add(quitAction);
        toolBarPanel.add(fileToolbar);

        //////////////
        // configMenu
        
        // create menu
        configMenu = new JMenu("Configuration");
        
        // create actions
        configEditThresholdAction = new ConfigEditThresholdAction("Configure Threshold Camera", new ImageIcon("icons/config_threshold_edit.png"));
        configEditThresholdAction.putValue(Action.SHORT_DESCRIPTION, "Configure Threshold Camera");
        configEditOverviewAction = new ConfigEditOverviewAction("Configure Overview Camera", new ImageIcon("icons/config_overview_edit.png"));
        configEditOverviewAction.putValue(Action.SHORT_DESCRIPTION, "Configure Overview Camera");
        
        // add actions to menu
        configMenu.add(configEditThresholdAction);
        configMenu.add(configEditOverviewAction);
        
        // add menu to menubar
        menuBar.add(configMenu);

        // create toolbar
        JToolBar configToolbar = new JToolBar("Config");
        configToolbar.add(configEditThresholdAction);
        configToolbar.add(configEditOverviewAction);
        toolBarPanel.add(configToolbar);

        //////////////
        // runMenu
        
        // create menu
        runMenu = new JMenu("Run");
        
        // create actions
        startDetectionAction = new RunDetectionAction("Start Detection", new ImageIcon("icons/detection_start.png"));
        startDetectionAction.putValue(Action.SHORT_DESCRIPTION, "Start Detection");
        
        runMenu.add(startDetectionAction);
        
        // add menu to menubar
        menuBar.add(runMenu);
        
        // create toolbar
        JToolBar runToolbar = new JToolBar("Run");
        runToolbar.add(startDetectionAction);
        toolBarPanel.add(runToolbar);
        
        //////////////
        // aboutMenu
        
        // create menu
        aboutMenu = new JMenu("About");
        
        // create actions
        aboutShowAction = new AboutShowAction("About JVirtualKeyboard", new ImageIcon("icons/virtual_keyboard_logo.png"), this);
        // setMenuState only switches the load, save, config edit and detection actions, so quit
        // and about stay enabled in every state. All of these actions must exist before the
        // STARTUP call below, or it throws NullPointerException.
        aboutShowAction.putValue(Action.SHORT_DESCRIPTION, "About");

        // add actions to menu
        aboutMenu.add(aboutShowAction);
        
        // add menu to menubar
        menuBar.add(aboutMenu);
        
        // when init is complete, switch menu to startup state
        setMenuState(MenuState.STARTUP);
        
        // create menubar
        setJMenuBar(menuBar);
        
        // init toolbarPanel
        toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // add toolbar to north gravity
        getContentPane().add(toolBarPanel, BorderLayout.NORTH);
        
    }
    
    /**
     * Switch the states of the application to a new value.
     * As some states could have no effect or side effects
     * on the GUI state, this must be done in this central function.
     * 
     * @param newState new state, that shall be set
     */
    public void setMenuState(MenuState newState) {
        
        // a single configuration step after a complete configuration keeps it complete
        if (currentState == MenuState.CONFIG_COMPLETE_DONE && newState != MenuState.STARTUP) {
            // Once complete, repeating a single camera configuration keeps detection and saving
            // enabled. Only STARTUP leaves the complete state.
            newState = MenuState.CONFIG_COMPLETE_DONE;
        }
        
        // if CONFIG_OVERVIEW_DONE is set as new state, but CONFIG_THRESHOLD_DONE was already set before in state machine, then switch to CONFIG_COMPLETE_DONE
        if (newState == MenuState.CONFIG_OVERVIEW_DONE) {
            // The first single step is only remembered. Repeating the same step, for example
            // overview twice, stays a single step.
            if (firstConfigState == null) {
                firstConfigState = newState;
            } else if (firstConfigState != newState) {
                // The other step finishing later means both cameras are configured. For example,
                // threshold followed by overview gives CONFIG_COMPLETE_DONE.
                newState = MenuState.CONFIG_COMPLETE_DONE;
            }
        } else if (newState == MenuState.CONFIG_THRESHOLD_DONE) {
            if (firstConfigState == null) {
                firstConfigState = newState;
            } else if (firstConfigState != newState) {
                newState = MenuState.CONFIG_COMPLETE_DONE;
            }
        }
        
        // distinguish the different types of the state
        switch (newState) {
        
            // menu set in the Startup state. Allow configuration and disable all the rest
            case STARTUP:
                configLoadAction.setEnabled(true);
                configSaveAction.setEnabled(false);
                configEditOverviewAction.setEnabled(true);
                configEditThresholdAction.setEnabled(true);
                startDetectionAction.setEnabled(false);
                break;
                
            // a single configuration step (threshold or overview) has successfully finished,
            // save that, but do nothing (its maybe the first in the application, and so 
            // the second could follow later)
            case CONFIG_OVERVIEW_DONE:
                // startDetectionAction is not touched and stays disabled from STARTUP. This case
                // cannot follow CONFIG_COMPLETE_DONE, because such a request was turned into
                // CONFIG_COMPLETE_DONE above. A null newState makes the switch throw
                // NullPointerException.
                if (currentState!=null && currentState!=MenuState.CONFIG_COMPLETE_DONE) {
                    configLoadAction.setEnabled(true);
                    configSaveAction.setEnabled(false);
                    configEditOverviewAction.setEnabled(true);
                    configEditThresholdAction.setEnabled(true);
                }
                break;

            // a single configuration step (threshold or overview) has successfully finished,
            // save that, but do nothing (its maybe the first in the application, and so 
            // the second could follow later)
            case CONFIG_THRESHOLD_DONE:
                if (currentState!=null && currentState!=MenuState.CONFIG_COMPLETE_DONE) {
                    configLoadAction.setEnabled(true);
                    configSaveAction.setEnabled(false);
                    configEditOverviewAction.setEnabled(true);
                    configEditThresholdAction.setEnabled(true);
                }
                break;

            // a complete configuration has finished. Enable the detection, and the configuration again
            case CONFIG_COMPLETE_DONE:
                // Saving and detection become available only in this state.
                configLoadAction.setEnabled(true);
                configSaveAction.setEnabled(true);
                configEditOverviewAction.setEnabled(true);
                configEditThresholdAction.setEnabled(true);
                startDetectionAction.setEnabled(true);
                break;
        }
        
        // last but not least save the current state
        currentState = newState;
    }
    
    public void windowClosing(WindowEvent event) {
        // Only this frame's own close request asks for confirmation.
        if (event.getWindow() == this) {
            // close keyboard
            int closeOption = JOptionPane.showOptionDialog(this,
                    "Close " + this.getTitle() + "?", "Close Confirmation",
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, null, null);
            // Choosing No or dismissing the dialog (CLOSED_OPTION) keeps the program running.
            if (closeOption == JOptionPane.YES_OPTION) {
                dispose();
                // Ends the whole JVM, including any other open windows.
                System.exit(0);
            }
        }
    }

    // EMPTY REIMPLEMENTATIONS OF THE OTHER WINDOW ACTIONS
    
    /**
     * @param arg0
     */
    public void windowActivated(WindowEvent arg0) {
        // Empty implementation, do nothing
    }

    /**
     * @param arg0
     */
    public void windowClosed(WindowEvent arg0) {
        // Empty implementation, do nothing
    }

    /**
     * @param arg0
     */
    public void windowDeactivated(WindowEvent arg0) {
        // Empty implementation, do nothing
    }

    /**
     * @param arg0
     */
    public void windowDeiconified(WindowEvent arg0) {
        // Empty implementation, do nothing
    }

    /**
     * @param arg0
     */
    public void windowIconified(WindowEvent arg0) {
        // Empty implementation, do nothing
    }

    /**
     * @param arg0
     */
    public void windowOpened(WindowEvent arg0) {
        // Empty implementation, do nothing
    }

}// VKMainFrame
