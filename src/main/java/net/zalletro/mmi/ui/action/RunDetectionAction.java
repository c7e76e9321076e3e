/*
 * Shows the detection frame and, below it, a text frame inside the desktop pane, creating each
 * once and reusing both on later clicks. The detection frame is registered with the ConfigManager
 * singleton for config changes, and the text frame is added as its text listener. Because both
 * registrations happen only at creation, each link is made just once.
 */
package net.zalletro.mmi.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.VirtualKeyboardStartup;
import net.zalletro.mmi.ui.RunDetectionFrame;
import net.zalletro.mmi.ui.VKTextFrame;
import net.zalletro.mmi.util.logging.LoggingManager;
import net.zalletro.mmi.util.ui.InternalFrameFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RunDetectionAction extends AbstractAction {

  protected static Logger localLogger = LoggingManager.getLogger(RunDetectionAction.class.getName());
  
  protected RunDetectionFrame runFrame = null;
  
  protected VKTextFrame textFrame = null;
  
  
  /**
   * Full constructor.
   * @param title of button
   * @param icon associated with button
   */
  public RunDetectionAction(String title, Icon icon) {
    super(title, icon);
  }

  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    if (localLogger.isEnabledFor(Level.INFO)) {
      localLogger.log(Level.INFO, "Starting detection ...");
    }
    
    if (this.runFrame == null) {
      this.runFrame = new RunDetectionFrame("VirtualKeyboard Detection", false, false, false, false);
      ConfigManager.getInstance().addConfigChangeListener(this.runFrame);
      
      InternalFrameFactory factory = new InternalFrameFactory(VirtualKeyboardStartup.getDesktopPane());
      factory.initInternalFrame(this.runFrame, 0, 0, this.runFrame.getWidth(), this.runFrame.getHeight());
    }
    
    // Must follow the detection frame's creation, since the text frame's position is computed from
    // that frame's size.
    if (this.textFrame == null) {
      this.textFrame = new VKTextFrame("Virtual Keyboard Text", false, false, false, false);
      
      InternalFrameFactory factory = new InternalFrameFactory(VirtualKeyboardStartup.getDesktopPane());
      // Centers the text frame horizontally under the detection frame: with a 640x480 detection
      // frame and a 300 wide text frame, x = 320 - 150 = 170 and y = 480.
      factory.initInternalFrame(this.textFrame, this.runFrame.getWidth() / 2 - this.textFrame.getWidth() / 2, this.runFrame.getHeight(), this.textFrame.getWidth(), this.textFrame.getHeight());
      
      this.runFrame.addTextListener(this.textFrame);
    }
    
    this.runFrame.setVisible(true);
    this.textFrame.setVisible(true);
  }
}
