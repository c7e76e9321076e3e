/*
 * STAND-IN for JMDS (com.inzyme.jmds), the Windows DirectShow bridge, and its webcams:
 * the description of a stand-in camera (see DSCaptureDeviceManager).
 */
package com.inzyme.jmds;

public class DSCaptureDeviceInfo {

    protected String name;
    protected DSCapturePin[] pins;

    DSCaptureDeviceInfo(String name, DSCapturePin[] pins) {
        this.name = name;
        this.pins = pins;
    }

    public String getName() {
        return name;
    }

    public DSCapturePin[] getPins() {
        return pins;
    }
}
