package net.zalletro.mmi.ui;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.zalletro.mmi.VirtualKeyboardStartup;

/**
 * Starts the JVirtualKeyboard as its main does, on two stand-in cameras whose frames the tests draw.
 */
public abstract class KeyboardTestSupport {

    /** frame folders of camera #1 and camera #2 */
    protected static File cam1;
    protected static File cam2;

    protected static void startKeyboard(String... args) throws Exception {
        cam1 = Files.createTempDirectory("cam1").toFile();
        cam2 = Files.createTempDirectory("cam2").toFile();
        // Both folders are listed, comma separated, before main looks for cameras.
        System.setProperty("jmds.cameras", cam1 + "," + cam2);
        VirtualKeyboardStartup.main(args);
    }

    /** a finger crossing the band of CONFIG (20% to 40% from the image bottom) */
    protected static final Rectangle FINGER = new Rectangle(300, 200, 60, 200);
    /** a finger tip on the region of CONFIG mapped to "q" */
    protected static final Rectangle FINGER_TIP_ON_Q = new Rectangle(205, 205, 40, 40);

    /** a configuration as the configuration frames store it: camera #1 watches the threshold, #2 the keyboard */
    protected static final String CONFIG = "threshold.camera=1\nthreshold.format=0\nthreshold.contrast=20\n"
            + "threshold.brightness=0\nthreshold.detect.brightness.high=255\nthreshold.detect.brightness.low=200\n"
            + "threshold.detect.border.high=40\nthreshold.detect.border.low=20\n"
            + "overview.camera=2\noverview.format=0\noverview.contrast=20\noverview.brightness=0\n"
            + "overview.detect.brightness.high=255\noverview.detect.brightness.low=200\noverview.detect.regions=2\n"
            + "overview.detect.regions.0.x=200.0\noverview.detect.regions.0.y=200.0\n"
            + "overview.detect.regions.0.width=50.0\noverview.detect.regions.0.height=50.0\noverview.detect.regions.0.key=q\n"
            + "overview.detect.regions.1.x=260.0\noverview.detect.regions.1.y=200.0\n"
            + "overview.detect.regions.1.width=50.0\noverview.detect.regions.1.height=50.0\noverview.detect.regions.1.key=w\n";

    /** Writes CONFIG to a new .sim file. */
    protected static File writeConfig() throws Exception {
        File file = File.createTempFile("config", ".sim");
        // ISO-8859-1 is the encoding Properties.load reads from a byte stream.
        Files.write(file.toPath(), CONFIG.getBytes("ISO-8859-1"));
        return file;
    }

    /**
     * Writes a 640x480 frame: a dark scene with a bright blob, if any, where the camera shows it
     * (camera #2 is mounted upside down: the program turns its pictures by 180 degrees).
     */
    protected static void writeFrame(File folder, String name, Rectangle blob) throws Exception {
        BufferedImage frame = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = frame.createGraphics();
        g2.setColor(new Color(50, 50, 50));
        g2.fillRect(0, 0, 640, 480);
        if (blob != null) {
            g2.setColor(new Color(250, 250, 250));
            if (folder.equals(cam2)) {
                // The blob is drawn turned by 180 degrees, so the program's own turn puts it back.
                // For example, FINGER_TIP_ON_Q lands at x 640-205-40 = 395, y 480-205-40 = 235.
                g2.fillRect(640 - blob.x - blob.width, 480 - blob.y - blob.height, blob.width, blob.height);
            } else {
                g2.fill(blob);
            }
        }
        // moved in at once, as the camera may read the folder at any time
        File written = new File(folder, name + ".tmp");
        ImageIO.write(frame, "png", written);
        Files.move(written.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The wait gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        // The condition runs on the EDT, where Swing components are changed, so it reads their
        // current state.
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for: " + what);
            }
            Thread.sleep(50);
        }
    }

    protected static <T> T onEdt(Callable<T> call) throws Exception {
        // On the EDT itself, invokeAndWait would throw, so the call runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // The checked exception is wrapped; invokeAndWait rethrows it inside an
                // InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    protected static void onEdt(Runnable run) throws Exception {
        // There is no EDT check here, so this must not be called from the EDT.
        SwingUtilities.invokeAndWait(run);
    }

    /** The colour the preview panel shows at a point of the 640x480 camera picture. */
    protected static Color previewColor(JComponent preview, int x, int y) throws Exception {
        return onEdt(() -> {
            BufferedImage shown = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = shown.createGraphics();
            preview.paint(g2);
            g2.dispose();
            // The 640x480 point is scaled to the panel size. For example, with a 320x240 panel,
            // (300,200) becomes (150,100).
            return new Color(shown.getRGB(x * preview.getWidth() / 640, y * preview.getHeight() / 480));
        });
    }

    /** The open internal frame of the given class. */
    protected static <T extends JInternalFrame> T internalFrame(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> findFrame(type) != null);
        return onEdt(() -> findFrame(type));
    }

    private static <T extends JInternalFrame> T findFrame(Class<T> type) {
        for (JInternalFrame frame : VirtualKeyboardStartup.getDesktopPane().getAllFrames()) {
            // Hidden frames still on the desktop are skipped.
            if (type.isInstance(frame) && frame.isVisible()) {
                return type.cast(frame);
            }
        }
        return null;
    }

    /** Answers the open confirmation dialog with the button of the given text. */
    protected static void answerDialog(String buttonText) throws Exception {
        waitFor("confirmation dialog", () -> findDialogButton(buttonText) != null);
        onEdt(() -> findDialogButton(buttonText).doClick());
    }

    private static AbstractButton findDialogButton(String text) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                AbstractButton button = findButton(window, text, false);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** the button of the given text inside a JOptionPane of the container */
    private static AbstractButton findButton(Container container, String text, boolean inOptionPane) {
        // Once inside a JOptionPane, every nested button qualifies. Buttons elsewhere with the
        // same text, such as menu items, are not picked.
        inOptionPane |= container instanceof JOptionPane;
        for (Component component : container.getComponents()) {
            // Buttons that are not showing are skipped.
            if (inOptionPane && component instanceof AbstractButton && component.isShowing()
                    && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton button = findButton((Container) component, text, inOptionPane);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
