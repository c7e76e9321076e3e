package net.zalletro.mmi.image.detection;

import java.util.EventListener;

/**
 * keyStrokeLeft carries no region, so listeners must keep the region from keyStrokeDetected
 * themselves.
 */
public interface OverviewAlarmListener extends EventListener {
    /**
     * Called when a keystroke was detected in a region of the overview camera.
     *
     * @param theDetectRegion The region in which the keystroke was detected.
     */
    void keyStrokeDetected(OverviewDetectRegion theDetectRegion);

    /**
     * Called when the detected keystroke is gone.
     */
    void keyStrokeLeft();
}
