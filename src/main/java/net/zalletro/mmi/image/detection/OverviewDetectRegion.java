package net.zalletro.mmi.image.detection;

import java.awt.geom.Rectangle2D;

public class OverviewDetectRegion {
    /** area of the region */
    protected Rectangle2D rect = null;
    /** string representation of key that was triggered */
    protected String mappedKey = "";

    /**
     * Creates a region mapped to a key.
     */
    public OverviewDetectRegion(Rectangle2D theRect, String theMappedKey) {
	// Both arguments are stored as given, without copying or null checks, so later changes to the
	// rectangle by the caller show here.
	rect = theRect;
	mappedKey = theMappedKey;
    }

    /**
     * @return Returns the mappedKey.
     */
    public String getMappedKey() {
	return mappedKey;
    }

    /**
     * @param theMappedKey The mappedKey to set.
     */
    public void setMappedKey(String theMappedKey) {
	mappedKey = theMappedKey;
    }

    /**
     * @return Returns the rect.
     */
    public Rectangle2D getRect() {
	return rect;
    }

    /**
     * @param theRect The rect to set.
     */
    public void setRect(Rectangle2D theRect) {
	rect = theRect;
    }

}
