/*
 * Callback contract with two outcomes: propertyActionFinished hands over the edited Properties,
 * and propertyActionCanceled reports that editing was abandoned.
 */
package net.zalletro.mmi.ui;

import java.util.EventListener;
import java.util.Properties;

/**
 * Listener for editing configuration features.
 */
public interface ConfigFrameListener extends EventListener {
    public void propertyActionFinished(Properties properties);
    public void propertyActionCanceled();
}
