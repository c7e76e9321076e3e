import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.media.Buffer;
import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FormatControl;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.util.BufferToImage;

/**
 * This class captures frames from the webcam for processing.
 *
 */
public class CameraController  {

    private Player player;

    /**
     * Creates the video capture device.
     * @param cameraName Name of the capture device.
     * @param locatorURL The capture devices address.
     * @param imgSize The required image resolution.
     */
    public CameraController(String cameraName, String locatorURL, Dimension imgSize) throws Exception {

        // Try to create a player using the device details
        System.out.println("Initialising video capture device: " + cameraName);
        try {
            // Retrieve the information about the capture device
            CaptureDeviceInfo deviceInfo = CaptureDeviceManager.getDevice(cameraName);

            // Initialise the video format for the capture device by trying to match
            // the video format with the required image resolution
            VideoFormat videoFormat = null;
            // Every listed format is cast to VideoFormat, so a non-video format throws and reaches
            // the catch below.
            Format[] formats = deviceInfo.getFormats();
            for (int a = 0; a < formats.length; a++) {
                // Only an exact width and height match is taken, and the first match wins. If
                // nothing matches, videoFormat stays null.
                if (((VideoFormat) formats[a]).getSize().equals(imgSize)) {
                    videoFormat = (VideoFormat) formats[a];
                    break;
                }
            }

            // Create the datasource from the MediaLocator
            DataSource ds = Manager.createDataSource(new MediaLocator(locatorURL));

            // Initialise the video capture driver
            FormatControl[] formatControls = ((CaptureDevice) ds).getFormatControls();
            int a;
            int b;
            // There is no break, so every control that reports a matching format has it set,
            // possibly more than once.
            for (a = 0; a < formatControls.length; a++) {
                if (formatControls[a] != null) {
                    Format[] vidFormats = formatControls[a].getSupportedFormats();
                    if (vidFormats != null) {
                        for (b = 0; b < vidFormats.length; b++) {

                            // Check to see if our chosen format matches to this one
                            if (vidFormats[b].matches(videoFormat)) {

                                // Set the video format to our chosen format.
                                formatControls[a].setFormat(videoFormat);
                            }
                        }
                    }
                }
            }

            // Need to disconnect the capture device before creating the player for it.            
            deviceInfo = ((CaptureDevice) ds).getCaptureDeviceInfo();
            ((CaptureDevice) ds).disconnect();

            // Create the new player
            player = Manager.createRealizedPlayer(deviceInfo.getLocator());
            // Started before the wait so the device is already streaming when the first frame is
            // grabbed.
            player.start();

            // Wait for a couple of seconds to initialise the webcam
            try {
                // Blocks the constructor for three seconds. An interrupt ends the wait early and
                // is swallowed.
                Thread.sleep(3000);
            }
            catch (InterruptedException e) {
                //no problem here.
            }
        }
        catch (Exception e) {
            // The original exception is rethrown after logging, so callers still see its cause.
            System.out.println("Error Initialising video capture device!");
            throw e;
        }
    }

    /**
     * Called when the client is shutting down. Stops the capture of the device.
     */
    public void shutdown() {
        // The player is always set here, because a failed constructor throws instead of returning.
        player.close();
        player.deallocate();
    }

    /**
     * Returns the current frame from the capture device
     * @return The current image from the capture device (webcam).
     */
    public BufferedImage getFrame() {

        FrameGrabbingControl fgc = (FrameGrabbingControl) player.
            getControl("javax.media.control.FrameGrabbingControl");
        Buffer buf = fgc.grabFrame();

        // Convert the grabbed frame into a buffered image
        Image img = (new BufferToImage((VideoFormat) buf.getFormat())).
            createImage(buf);

        // A frame may be unavailable just after start-up. Callers must handle a null return.
        if (img == null) {
            System.out.println("Error: Capture device doesnt appear to be initialised yet.");
            return null;
        }

        // The frame is copied into TYPE_INT_RGB so callers get packed 0xRRGGBB ints, as RGBtoHSI
        // expects.
        BufferedImage bufferedImage = new BufferedImage(img.getWidth(null),
            img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufferedImage.createGraphics();
        // A null transform draws at the origin with no scaling.
        g.drawImage(img, null, null);

        return bufferedImage;
    }


    /**
     * Retrieves the component which handles the GUI for the player.
     *
     * @return The Visual Component for the player.
     */
    public Component getVisualComponent() {
        return player.getVisualComponent();
    }

}
