package net.zalletro.mmi.image.detection;

/**
 * Shape checks for blobs that occur on a keystroke image.
 */
public class Blob {
    /** Constants */
    public static double BLOB_THRESHOLD_RATIO_UPPER_LIMIT = 1.5;
    public static double BLOB_THRESHOLD_RATIO_LOWER_LIMIT = 0.5;
    public static double BLOB_THRESHOLD_MIN_SIZE = 5.0;

    public static double BLOB_OVERVIEW_RATIO_UPPER_LIMIT = 2.0;
    public static double BLOB_OVERVIEW_RATIO_LOWER_LIMIT = 0.1;
    public static double BLOB_OVERVIEW_MIN_SIZE = 10.0;

    /**
     * Checks if a blob on the threshold camera has the right shape to be detected.
     */
    public static boolean isThresholdBlob(BoundingBox theBoundingBox) {
	double blobWidth = theBoundingBox.getX2() - theBoundingBox.getX1();
	double blobHeight = theBoundingBox.getY2() - theBoundingBox.getY1();
	// A zero height gives an infinite or NaN ratio, which fails both limits, so the blob is
	// rejected.
	double ratio = Math.abs((blobWidth) / (blobHeight));

	// Example: a 10 x 8 box has a ratio of 1.25 and passes; a 10 x 40 box (0.25) fails here but
	// passes the overview check.
	if (ratio <= BLOB_THRESHOLD_RATIO_UPPER_LIMIT && ratio >= BLOB_THRESHOLD_RATIO_LOWER_LIMIT) {
	    // Math.abs lets an inverted box through the ratio test, but its negative width fails this
	    // size test.
	    if (blobWidth >= BLOB_THRESHOLD_MIN_SIZE && blobHeight >= BLOB_THRESHOLD_MIN_SIZE) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Checks if a blob on the overview camera has the right shape to be detected.
     */
    public static boolean isOverviewBlob(BoundingBox theBoundingBox) {
	double blobWidth = theBoundingBox.getX2() - theBoundingBox.getX1();
	double blobHeight = theBoundingBox.getY2() - theBoundingBox.getY1();
	double ratio = Math.abs((blobWidth) / (blobHeight));

	if (ratio <= BLOB_OVERVIEW_RATIO_UPPER_LIMIT && ratio >= BLOB_OVERVIEW_RATIO_LOWER_LIMIT) {
	    if (blobWidth >= BLOB_OVERVIEW_MIN_SIZE && blobHeight >= BLOB_OVERVIEW_MIN_SIZE) {
		return true;
	    }
	}
	return false;
    }
}
