/*
 * STAND-IN webcam for the Java Colour Tracker: registers the stand-in webcam (a folder of images,
 * see standin.media.protocol.folder.DataSource) with JMF, as JMF's registry tool does for a real
 * webcam. Run it once before the tracker:
 *     RegisterWebcam <device name> <folder>
 * JMF keeps its registry in a jmf.properties file of a classpath folder; this step creates an empty
 * one in the folder of its own classes if there is none, so that JMF commits the registry there.
 */
package standin;

import java.io.File;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.MediaLocator;
import javax.media.PackageManager;

import com.inzyme.jmds.DSCapturePin;

public class RegisterWebcam {

    public static void main(String[] args) throws Exception {
        File classFolder = new File(RegisterWebcam.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        new File(classFolder, "jmf.properties").createNewFile();

        Vector prefixes = PackageManager.getProtocolPrefixList();
        if (!prefixes.contains("standin")) {
            prefixes.add("standin");
            PackageManager.setProtocolPrefixList(prefixes);
            PackageManager.commitProtocolPrefixList();
        }

        CaptureDeviceInfo oldDevice = CaptureDeviceManager.getDevice(args[0]);
        if (oldDevice != null) {
            CaptureDeviceManager.removeDevice(oldDevice);
        }
        CaptureDeviceManager.addDevice(new CaptureDeviceInfo(args[0], new MediaLocator("folder:" + args[1]),
                new DSCapturePin(new File(args[1])).getFormats()));
        CaptureDeviceManager.commit();
        System.out.println("Registered " + args[0] + " (folder:" + args[1] + ")");
    }
}
