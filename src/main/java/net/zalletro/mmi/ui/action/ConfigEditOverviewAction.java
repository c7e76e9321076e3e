/*
 * Shows the overview camera configuration frame inside the desktop pane, creating it on the first
 * invocation and reusing it afterwards. The action registers itself as the frame's
 * ConfigFrameListener and registers the frame with the ConfigManager singleton for config changes.
 * A finished edit comes back through propertyActionFinished, is written into ConfigManager, and
 * moves the main frame's menu state to CONFIG_OVERVIEW_DONE.
 */
package net.zalletro.mmi.ui.action;

import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;
import net.zalletro.mmi.ui.ConfigFrameListener;
import net.zalletro.mmi.ui.ConfigOverviewFrame;
import net.zalletro.mmi.ui.VKMainFrame;
import net.zalletro.mmi.util.logging.LoggingManager;
import net.zalletro.mmi.util.ui.InternalFrameFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConfigEditOverviewAction extends AbstractAction implements ConfigFrameListener {

  protected static Logger localLogger = LoggingManager.getLogger(ConfigEditOverviewAction.class.getName());
  
  /**
   * Stays null until the first actionPerformed; both listener callbacks use it, so
   * propertyActionCanceled needs the frame to exist already.
   */
  protected ConfigOverviewFrame configFrame = null;
  
  
  /**
   * Full constructor.
   * @param title of button
   * @param icon associated with button
   */
  public ConfigEditOverviewAction(String title, Icon icon) {
    super(title, icon);
  }

  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Editing overview config ...");
    }
    
    // Both listener registrations sit inside this check, so repeated clicks do not add them again.
    if (this.configFrame == null) {
      this.configFrame = new ConfigOverviewFrame("Overview Camera - Configuration", false, false, false, false);
      this.configFrame.addConfigFrameListener(this);
      ConfigManager.getInstance().addConfigChangeListener(this.configFrame);
      
      InternalFrameFactory factory = new InternalFrameFactory(VirtualKeyboardStartup.getDesktopPane());
      // Placed at the desktop's top-left corner with the frame's own current size.
      factory.initInternalFrame(this.configFrame, 0, 0, this.configFrame.getWidth(), this.configFrame.getHeight());
    }
    
    this.configFrame.setVisible(true);
  }


  public void propertyActionCanceled() {
    this.configFrame.setVisible(false);
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Editing overview config canceled");
    }
  }


  /**
   * Stores the edited properties in the shared ConfigManager first, then updates the main frame's
   * menu to mark the overview step as done.
   */
  public void propertyActionFinished(Properties props) {
    ConfigManager.getInstance().setProperties(props);
    
    VKMainFrame mainFrame = VirtualKeyboardStartup.getMainFrame();
    mainFrame.setMenuState(VKMainFrame.MenuState.CONFIG_OVERVIEW_DONE);
    
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Editing overview config finished");
    }
  }
}
