/*
 * STAND-IN for JMDS (com.inzyme.jmds), the Windows DirectShow bridge, and its webcams.
 * Neither is available here: each stand-in camera serves the image files of a folder as frames.
 * The folders are named by the system property "jmds.cameras" (comma separated), by default
 * stubs/cam1 and stubs/cam2.
 */
package com.inzyme.jmds;

import java.io.File;

public class DSCaptureDeviceManager {

    /** the folders of the stand-in cameras, unless the system property names others */
    public static final String DEFAULT_CAMERAS = "stubs/cam1,stubs/cam2";

    private DSCaptureDeviceManager() {
    }

    /**
     * Returns the video capture devices: one stand-in camera per configured folder.
     */
    public static DSCaptureDeviceInfo[] getCaptureDevices() {
        String[] folders = System.getProperty("jmds.cameras", DEFAULT_CAMERAS).split(",");
        DSCaptureDeviceInfo[] devices = new DSCaptureDeviceInfo[folders.length];
        for (int i = 0; i < folders.length; i++) {
            File folder = new File(folders[i].trim());
            devices[i] = new DSCaptureDeviceInfo("Stand-in camera " + folder.getPath(),
                    new DSCapturePin[] {new DSCapturePin(folder)});
        }
        return devices;
    }
}
