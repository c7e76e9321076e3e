/*
 * Opens an AboutFrame filled with the project info, placed relative to the parent component given
 * at construction; every invocation builds a fresh frame.
 */
package net.zalletro.mmi.ui.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.zalletro.mmi.constants.ApplicationConstants;
import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jfree.ui.about.AboutFrame;

public class AboutShowAction extends AbstractAction {

  protected static Logger localLogger = LoggingManager.getLogger(AboutShowAction.class.getName());
  
  /**
   * Anchor for positioning the about frame; a null value makes setLocationRelativeTo center it on
   * the screen.
   */
  protected Component parent = null;
  
  /**
   * Full constructor.
   * @param text of button
   * @param icon associated with button
   */
  public AboutShowAction(String text, Icon icon, Component parent) {
    super(text, icon);
    this.parent = parent;
  }

  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    try {
      if (localLogger.isEnabledFor(Level.INFO)) {
        localLogger.log(Level.INFO, "Opening about frame");
      }

      AboutFrame about = new AboutFrame("About", ApplicationConstants.PROJECTINFO);

      // Packing first gives the frame its final size, which setLocationRelativeTo needs in order
      // to center it.
      about.pack();
      about.setLocationRelativeTo(this.parent);
      about.setVisible(true);
      
    } catch (Exception ex) {
      if (localLogger.isEnabledFor(Level.ERROR)) {
        localLogger.log(Level.ERROR, "Showing About Window Action: actionPerformed() failed !", ex);
      }
    }
  }
}
