/*
 * Event listener interface with two no-argument callbacks, for a threshold being crossed and left.
 */
package net.zalletro.mmi.image.detection;

import java.util.EventListener;

public interface ThresholdAlarmListener extends EventListener {
	public void thresholdCrossed();
	public void thresholdLeft();
}
