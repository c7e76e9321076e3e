/*
 * Lets the user choose a target file with the .sim extension and writes the current configuration
 * there through the ConfigManager singleton. actionPerformed runs a BrowseFilesAction in save mode
 * with this object as its listener, and the chosen file arrives in receivedFile.
 */
package net.zalletro.mmi.ui.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.util.logging.LoggingManager;
import net.zalletro.mmi.util.ui.BrowseFilesAction;
import net.zalletro.mmi.util.ui.BrowseFilesListener;
import net.zalletro.mmi.util.ui.CustomFileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConfigSaveAction extends AbstractAction implements BrowseFilesListener {

  protected static Logger localLogger = LoggingManager.getLogger(ConfigSaveAction.class.getName());
  
  
  /**
   * Full constructor.
   * @param title of button
   * @param icon associated with button
   */
  public ConfigSaveAction(String title, Icon icon) {
    super(title, icon);
  }

  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Saving config to file ...");
    }
    
    CustomFileFilter fileFilter = new CustomFileFilter();
    fileFilter.addExtension("sim");
    
    BrowseFilesAction filesAction = new BrowseFilesAction(BrowseFilesAction.BrowseFilesProperty.SAVE_DIALOG, "", null, fileFilter, this, null);
    // Called with a null event, so the save dialog opens right away within this action.
    filesAction.actionPerformed(null);
  }


  public void receivedFile(File file) {
    // Writes to the absolute path; unlike loading, no menu state is touched, and the log line
    // below follows whatever saveConfig does.
    ConfigManager.getInstance().saveConfig(file.getAbsolutePath());
    
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Saving config finished: " + file.getAbsolutePath());
    }
  }
}
