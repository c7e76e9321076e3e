/*
 * Runs the tracker end to end. A PNG frame in a temporary folder serves as the webcam picture,
 * ColourTracker.main runs on a background thread, and the test talks to NetServer over a socket.
 * The tracker loop and the socket answers run apart from the test, so after each change to the
 * frame on disk the test polls with "Get coords" until the expected answer comes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.Test;

import standin.RegisterWebcam;

public class ColourTrackerTest {

    /** Moves a 640x480 webcam frame into the folder: a blue-grey scene with a red square, if any. */
    private static void writeFrame(File folder, boolean withObject) throws Exception {
        // The square covers x 200..279 and y 150..229. Its colour 0xE61414 is one that
        // ImageProcessorTest shows passing the red tolerances.
        BufferedImage frame = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = frame.createGraphics();
        g2.setColor(new Color(96, 128, 160));
        g2.fillRect(0, 0, 640, 480);
        if (withObject) {
            g2.setColor(new Color(230, 20, 20));
            g2.fillRect(200, 150, 80, 80);
        }
        // The frame is written under another name and then moved atomically, so frame.png is
        // swapped in one step and never appears half written.
        File written = new File(folder, "frame.tmp");
        ImageIO.write(frame, "png", written);
        Files.move(written.toPath(), new File(folder, "frame.png").toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    private static Socket connect() throws Exception {
        // Up to 300 tries 100 ms apart, about 30 seconds, while the tracker thread opens its
        // server port.
        for (int i = 0; i < 300; i++) {
            try {
                return new Socket("localhost", NetServer.PORT_NUM);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the tracker does not listen");
    }

    /** Asks until the answer comes, as the tracker needs a frame or two to see a change. */
    private static void askUntil(PrintWriter out, BufferedReader in, String command, String answer) throws Exception {
        String last = null;
        // At most 100 asks, about 10 seconds. Each ask reads exactly one reply line, so requests
        // and answers stay paired.
        for (int i = 0; i < 100; i++) {
            out.println(command);
            last = in.readLine();
            if (answer.equals(last)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("Last answer: " + last);
    }

    @Test
    public void servesTheBoundingBoxOfTheTrackedColour() throws Exception {
        File folder = Files.createTempDirectory("webcam").toFile();
        writeFrame(folder, true);
        RegisterWebcam.main(new String[] {"Test webcam", folder.getPath()});
        Thread tracker = new Thread(() -> {
            try {
                ColourTracker.main(new String[] {"Test webcam", "folder:" + folder, "320", "240", "ff0000"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, because ColourTracker.main loops forever and would otherwise keep the JVM alive
        // after the test.
        tracker.setDaemon(true);
        tracker.start();

        try (Socket socket = connect()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            assertEquals("Connected to the Java Colour Tracker.", in.readLine());
            // the 320x240 format: half the coordinates of the 640x480 frame
            askUntil(out, in, "Get coords", "Found object! Bounding coords are: 100,75,139,114");
            // Replacing the frame with one that has no square must empty the bounding box.
            writeFrame(folder, false);
            askUntil(out, in, "Get coords", "Object lost!");
            out.println("Where is it?");
            assertEquals("Unknown command", in.readLine());
        }
    }
}
