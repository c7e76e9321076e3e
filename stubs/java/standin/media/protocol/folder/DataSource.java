/*
 * STAND-IN webcam for the Java Colour Tracker: there is no webcam and no native JMF capture pack
 * here. This JMF capture data source, for locators "folder:<folder>", serves the image files of
 * the folder as frames, through the JMDS stand-in camera of stubs/. RegisterWebcam registers it.
 */
package standin.media.protocol.folder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.media.CaptureDeviceInfo;
import javax.media.MediaLocator;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;

import com.inzyme.jmds.DSCapturePin;
import com.inzyme.jmds.DSDataSource;

public class DataSource extends DSDataSource implements CaptureDevice {

    /** the camera pin of each folder: like a device driver, it keeps the chosen format */
    protected static Map<String, DSCapturePin> pins = new HashMap<String, DSCapturePin>();

    public DataSource() {
        super(null);
    }

    public void setLocator(MediaLocator locator) {
        super.setLocator(locator);
        synchronized (pins) {
            pin = pins.computeIfAbsent(locator.getRemainder(), folder -> new DSCapturePin(new File(folder)));
        }
    }

    public CaptureDeviceInfo getCaptureDeviceInfo() {
        return new CaptureDeviceInfo(getLocator().toString(), getLocator(), pin.getFormats());
    }

    public FormatControl[] getFormatControls() {
        return new FormatControl[] {formatControl};
    }
}
