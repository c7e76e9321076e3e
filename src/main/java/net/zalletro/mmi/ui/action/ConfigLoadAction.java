/*
 * Lets the user pick a configuration file with the .sim extension and loads it through the
 * ConfigManager singleton. actionPerformed builds the filter and runs a BrowseFilesAction in open
 * mode with this object as its listener. The chosen file then arrives in receivedFile, which loads
 * it and, only when loading reports success, marks the main frame's menu as CONFIG_COMPLETE_DONE.
 */
package net.zalletro.mmi.ui.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;
import net.zalletro.mmi.ui.VKMainFrame;
import net.zalletro.mmi.util.logging.LoggingManager;
import net.zalletro.mmi.util.ui.BrowseFilesAction;
import net.zalletro.mmi.util.ui.BrowseFilesListener;
import net.zalletro.mmi.util.ui.CustomFileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConfigLoadAction extends AbstractAction implements BrowseFilesListener {

  protected static Logger localLogger = LoggingManager.getLogger(ConfigLoadAction.class.getName());
  
  
  /**
   * Full constructor.
   * @param title of button
   * @param icon associated with button
   */
  public ConfigLoadAction(String title, Icon icon) {
    super(title, icon);
  }

  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Loading config from file ...");
    }
    
    CustomFileFilter fileFilter = new CustomFileFilter();
    fileFilter.addExtension("sim");
    
    BrowseFilesAction filesAction = new BrowseFilesAction(BrowseFilesAction.BrowseFilesProperty.OPEN_DIALOG, "", null, fileFilter, this, null);
    // Invoked directly with a null event, so the dialog opens as part of this action rather than
    // from a separate user gesture.
    filesAction.actionPerformed(null);
  }


  public void receivedFile(File file) {
    if (ConfigManager.getInstance().loadConfig(file.getAbsolutePath())) {
      VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
      mainFrame.setMenuState(VKMainFrame.MenuState.CONFIG_COMPLETE_DONE);
    }
    
    // The finished message is logged whether or not loading succeeded.
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Loading config finished: " + file.getAbsolutePath());
    }
  }
}
