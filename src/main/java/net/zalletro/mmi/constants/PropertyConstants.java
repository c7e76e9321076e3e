/*
 * Holds the property key strings for the configuration in two groups, one for the overview camera
 * and one for the threshold camera. Each group has its own camera, format, contrast and brightness
 * keys.
 */
package net.zalletro.mmi.constants;

public class PropertyConstants {
    /** Constructor is private -> this is a constants store! */
    private PropertyConstants() {
    }

    /** Overview keyboard setup constants */
    public static String CONFIG_PROP_OVERVIEW_CAMERA = "overview.camera";
    public static String CONFIG_PROP_OVERVIEW_FORMAT = "overview.format";
    public static String CONFIG_PROP_OVERVIEW_CONTRAST = "overview.contrast";
    public static String CONFIG_PROP_OVERVIEW_BRIGHTNESS = "overview.brightness";
    /**
     * The high and low keys form a pair of brightness bounds used for detection on the overview
     * camera.
     */
    public static String CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_HIGH = "overview.detect.brightness.high";
    public static String CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_LOW = "overview.detect.brightness.low";
    /**
     * Only the overview group has a regions key, and only the threshold group has border keys.
     */
    public static String CONFIG_PROP_OVERVIEW_DETECT_REGIONS = "overview.detect.regions";
    /**
     * These five are bare names with no dotted prefix. They name the parts of one detect region:
     * the x, y, width and height of its rectangle and the key it maps to, matching the rectangle
     * and mapped key kept by OverviewDetectRegion.
     */
    public static String CONFIG_PROP_OVERVIEW_DETECT_REGIONS_X = "x";
    public static String CONFIG_PROP_OVERVIEW_DETECT_REGIONS_Y = "y";
    public static String CONFIG_PROP_OVERVIEW_DETECT_REGIONS_WIDTH = "width";
    public static String CONFIG_PROP_OVERVIEW_DETECT_REGIONS_HEIGHT = "height";
    public static String CONFIG_PROP_OVERVIEW_DETECT_REGIONS_KEY = "key";

    /** threshold camera setup constants */
    public static String CONFIG_PROP_THRESHOLD_CAMERA = "threshold.camera";
    public static String CONFIG_PROP_THRESHOLD_FORMAT = "threshold.format";
    public static String CONFIG_PROP_THRESHOLD_CONTRAST = "threshold.contrast";
    public static String CONFIG_PROP_THRESHOLD_BRIGHTNESS = "threshold.brightness";
    /** key detection on camera constants */
    public static String CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_HIGH = "threshold.detect.brightness.high";
    public static String CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_LOW = "threshold.detect.brightness.low";
    /**
     * The border high and low keys are a second pair of bounds, used only on the threshold camera.
     */
    public static String CONFIG_PROP_THRESHOLD_DETECT_BORDER_HIGH = "threshold.detect.border.high";
    public static String CONFIG_PROP_THRESHOLD_DETECT_BORDER_LOW = "threshold.detect.border.low";
}
