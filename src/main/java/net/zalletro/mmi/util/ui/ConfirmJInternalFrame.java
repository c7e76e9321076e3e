package net.zalletro.mmi.util.ui;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * JInternalFrame which asks for confirmation before it closes.
 */
public class ConfirmJInternalFrame extends JInternalFrame {

    /**
     * Constructor.
     * @param title The frame title.
     * @param resizable Flag to enable resize state of the frame.
     * @param closable Flag to enable if the frame is closable.
     * @param maximizable Flag to enable/disable the maximum state of the frame.
     * @param iconifiable Flag to enable the iconifiable state of the frame.
     */
    public ConfirmJInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);

        // we catch the "x" ourselves
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent event) {
                int closeOption = JOptionPane.showInternalOptionDialog(ConfirmJInternalFrame.this,
                        "Close " + getTitle() + "?", "Close Confirmation",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, null, null);
                if (closeOption == JOptionPane.YES_OPTION) {
                    dispose();
                }
            }
        });
    }
}
