package net.zalletro.mmi.ui;

import java.util.Properties;

import javax.swing.JInternalFrame;
import javax.swing.event.EventListenerList;

/**
 * Base class of the configuration frames. Informs its ConfigFrameListeners when
 * a configuration is finished (OK) or canceled (Close).
 */
public class ConfigFrame extends JInternalFrame {

    /** Listeners informed about the end of the configuration */
    protected transient EventListenerList configFrameListenerList = new EventListenerList();

    public ConfigFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    /**
     * Listener-method to register a new ConfigFrameListener.
     *
     * @param listener
     * 		the listener to register
     */
    public void addConfigFrameListener(ConfigFrameListener listener) {
        configFrameListenerList.add(ConfigFrameListener.class, listener);
    }

    /**
     * Informs the listeners that the configuration is finished.
     *
     * @param props
     * 		the properties of the configuration
     */
    protected void fireConfigFinishedEvent(Properties props) {
        Object[] listeners = configFrameListenerList.getListenerList();
        // process the listeners last to first, notifying those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConfigFrameListener.class) {
                ((ConfigFrameListener) listeners[i + 1]).propertyActionFinished(props);
            }
        }
    }

    /**
     * Informs the listeners that the configuration is canceled.
     */
    protected void fireConfigCanceledEvent() {
        Object[] listeners = configFrameListenerList.getListenerList();
        // process the listeners last to first, notifying those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ConfigFrameListener.class) {
                ((ConfigFrameListener) listeners[i + 1]).propertyActionCanceled();
            }
        }
    }
}
