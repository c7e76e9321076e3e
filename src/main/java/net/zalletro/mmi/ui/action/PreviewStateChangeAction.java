package net.zalletro.mmi.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import net.zalletro.mmi.ui.preview.PreviewPanel;
import net.zalletro.mmi.ui.preview.PreviewState;

/**
 * Switches a preview panel to one fixed state. Panel and state can be replaced later through the
 * setters.
 */
public class PreviewStateChangeAction extends AbstractAction {

  protected PreviewPanel panel = null;
  
  protected PreviewState state = null;
  

  /**
   * Full constructor.
   * @param title of button
   * @param icon associated with button
   */
  public PreviewStateChangeAction(String title, Icon icon, PreviewPanel panel, PreviewState state) {
    super(title, icon);
    
    this.panel = panel;
    this.state = state;
  }

  
  /**
   * Action to be performed.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e) {
    // If either the panel or the state is null, a click does nothing instead of throwing.
    if (this.state != null && this.panel != null) {
      this.panel.setState(this.state);
    }
  }

  
  /**
   * @return Returns the panel.
   */
  public PreviewPanel getPanel() {
    return this.panel;
  }

  
  /**
   * @param panel The panel to set.
   */
  public void setPanel(PreviewPanel panel) {
    this.panel = panel;
  }

  
  /**
   * @return Returns the state.
   */
  public PreviewState getState() {
    return this.state;
  }

  
  /**
   * @param state The state to set.
   */
  public void setState(PreviewState state) {
    this.state = state;
  }
}
