package net.zalletro.mmi.ui;

import java.util.EventListener;

/**
 * Listener interface for detected keystrokes.
 */
public interface RunDetectionTextListener extends EventListener {

    /**
     * Called, if a new keystroke has been generated from the dectector.
     * 
     * @param newText
     */
    public void keyStrokeDetected(String newText);
}
