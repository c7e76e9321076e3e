package net.zalletro.mmi.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import net.zalletro.mmi.util.ui.PanelHelper;

/**
 * Class holds the frame, that shows the strings read by the virtual keyboard.
 */
public class VKTextFrame extends JInternalFrame implements RunDetectionTextListener, ActionListener {
    
    // UI components
    protected JTextArea textArea = null;
    protected JButton closeButton = null;
    protected JButton clearButton = null;
    
    // define the margin of the frame
    protected static int DETECTION_FRAME_MARGIN_WIDTH = 20;
    /**
     * Pixels added to the packed size on each side of the sum, not per edge.
     */
    protected static int DETECTION_FRAME_MARGIN_HEIGHT = 20;
    
    public VKTextFrame(String frameTitle, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(frameTitle, resizable, closable, maximizable, iconifiable);
        
        initUI();
    }
    
    private void initUI() {
        JPanel mainPanel = new JPanel(); 
        GridBagLayout mainLayout = new GridBagLayout();
        mainPanel.setLayout(mainLayout);
        
        // create the text area, that will show the detected characters
        textArea = new JTextArea();
        textArea.setEditable(false);
        // pack below sizes the frame from this fixed preferred size, not from the amount of text.
        textArea.setPreferredSize(new Dimension(300, 100));
        Border etchedBorder = BorderFactory.createEtchedBorder();
        textArea.setBorder(etchedBorder);
        mainPanel.add(textArea);
        // Only the text area has weights, so it takes the extra space when the frame is resized.
        PanelHelper.addElementToLayout(textArea, mainLayout,
                0, 0, 1, 1,
                50, 50,
                GridBagConstraints.CENTER);
        
        // create close button that hides the frame
        closeButton = new JButton("Close");
        closeButton.setPreferredSize(new Dimension(95, 25));
        mainPanel.add(closeButton);
        // Both buttons share cell (0,1). The EAST and WEST anchors place them at opposite ends of
        // that row.
        PanelHelper.addElementToLayout(closeButton, mainLayout,
                0, 1, 1, 1,
                   0, 10,
                GridBagConstraints.EAST);
        closeButton.addActionListener(this);
        
        // create clear button that delete all contents of the text area
        clearButton = new JButton("Clear");
        clearButton.setPreferredSize(new Dimension(95, 25));
        mainPanel.add(clearButton);
        PanelHelper.addElementToLayout(clearButton, mainLayout,
                0, 1, 1, 1,
                   0, 10,
                GridBagConstraints.WEST);
        clearButton.addActionListener(this);
        
        // register panel and show all contents
        mainPanel.setOpaque(true);
        setContentPane(mainPanel);
        
        // pack must run before getSize, or the size read below is zero. For example, a packed size
        // of 320x160 becomes 340x180.
        pack();
        
        // get current size
        Dimension currentSize = getSize();
        
        // set preferred size with some margin to current size
        setSize(new Dimension(
                (int)(currentSize.getWidth() + DETECTION_FRAME_MARGIN_WIDTH), 
                (int)(currentSize.getHeight() + DETECTION_FRAME_MARGIN_HEIGHT)));
    }
    
    /**
     * @see net.zalletro.mmi.ui.RunDetectionTextListener#keyStrokeDetected(java.lang.String)
     */
    public void keyStrokeDetected(String newText) {
        // get current text from text area
        String oldText = textArea.getText();
        
        // append new text
        textArea.setText(oldText + newText);
    }
    
    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        
        // Only the two buttons register this listener. Any other source is ignored.
        Object source = event.getSource();
        
        // Did action come from a button
        if (source instanceof JButton) {
            JButton button = (JButton) source;
            
            // Did source come from closeButton?
            if (button == closeButton) {
                // We close the window
                setVisible(false);
            }
            else if (button == clearButton) {
                // delete all contents of the text area by setting an empty text
                textArea.setText(""); //$NON-NLS-1$
            }
        }
    }
}
