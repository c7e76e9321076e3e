package net.zalletro.mmi.constants;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jfree.ui.about.ProjectInfo;

public class ApplicationConstants {
    /** Constructor is private -> this is a constants store! */
    private ApplicationConstants() {
    }

    /** class logger */
    protected static Logger localLogger = LoggingManager.getLogger(ApplicationConstants.class.getName());

    /** Title of the main window */
    public static String UI_TITLE = "JVirtualKeyboard";

    /** Version of the program */
    public static String VERSION = "1.0";

    /** Project information shown in the about frame */
    public static ProjectInfo PROJECTINFO = new ProjectInfo(
            UI_TITLE,
            VERSION,
            "A printed keyboard watched by two webcams",
            null,
            "(C) zalletro.net",
            null,
            null);

    /**
     * Returns the text printed at startup.
     *
     * @return the startup banner
     */
    public static String getStartupText() {
        // Three lines: a rule of 30 '=' signs, the title and version after one space, and the rule
        // again, with no newline at the end.
        return "==============================\n"
             + " " + UI_TITLE + " " + VERSION + "\n"
             + "==============================";
    }

    /**
     * Plays an audio file and returns when it has been played. A failure (e.g. no sound device)
     * is logged and ignored.
     *
     * @param fileName the name of the audio file
     */
    public static void playAudioFile(String fileName) {
        // The stream is closed even when getting or opening the clip throws.
        try (AudioInputStream audioStream = AudioSystem.getAudioInputStream(new File(fileName))) {
            Clip clip = AudioSystem.getClip();
            clip.open(audioStream);
            clip.start();
            // drain blocks until the clip has played out, so the method returns only after the
            // sound ends and close does not cut it short.
            clip.drain();
            clip.close();
        } catch (Exception e) {
            // Any exception lands here, a missing file or an unsupported format as well. The check
            // skips building the message when WARN is off.
            if (localLogger.isEnabledFor(Level.WARN)) {
                localLogger.log(Level.WARN, "Playing audio file " + fileName + " failed: " + e);
            }
        }
    }
}
