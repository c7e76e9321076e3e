import java.awt.Dimension;

/**
 * The Java Colour Tracker: tracks a coloured object in the frames of a webcam and
 * serves its coordinates to the clients of the NetServer.
 *
 * Usage: ColourTracker deviceName locatorURL width height colour (RGB in hex, e.g. ff0000)
 */
public class ColourTracker {

    /** Finds the tracked colour in the frames; the NetServer asks it for the bounding box. */
    ImageProcessor imageProcessor;

    public ColourTracker(int trackedRGB) {
        imageProcessor = new ImageProcessor(trackedRGB);
    }

    /**
     * Logs a message of the application.
     */
    public void log(String message) {
        System.out.println(message);
    }

    public static void main(String[] args) throws Exception {
        CameraController camera = new CameraController(args[0], args[1],
            new Dimension(Integer.parseInt(args[2]), Integer.parseInt(args[3])));
        ColourTracker app = new ColourTracker(Integer.parseInt(args[4], 16));
        new NetServer(app);
        while (true) {
            app.imageProcessor.processImage(camera.getFrame());
        }
    }
}
