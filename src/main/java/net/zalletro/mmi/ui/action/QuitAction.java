package net.zalletro.mmi.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

import net.zalletro.mmi.constants.ApplicationConstants;
import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The Class QuitAction.
 */
public class QuitAction extends AbstractAction {

  /** The local logger for retrieving the appropriate
   * appender, to create the appropriate categories */
  protected static Logger localLogger = LoggingManager.getLogger(QuitAction.class.getName());
  
  /**
   * Full constructor.
   * @param title of button
   * @param icon associated with button
   */
  public QuitAction(String title, Icon icon) {
      super(title, icon);
  }

  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    // A null parent centers the dialog on the screen, and null options give the standard Yes and
    // No buttons.
    int confirm = JOptionPane.showOptionDialog(null, 
                                               "Close " + ApplicationConstants.UI_TITLE + "?", 
                                               "Close Confirmation", JOptionPane.YES_NO_OPTION, 
                                               JOptionPane.QUESTION_MESSAGE, null, null, null);

    // Choosing No or closing the dialog returns a value other than YES_OPTION, so the program
    // keeps running.
    if (confirm == JOptionPane.YES_OPTION) {
      if (localLogger.isEnabledFor(Level.INFO)) {
        localLogger.log(Level.INFO, "Exiting program ...");
      }
      // Ends the whole JVM at once with status 0. No other cleanup runs in this class.
      System.exit(0);
    }
  }
}
