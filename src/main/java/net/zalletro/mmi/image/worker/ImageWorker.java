/*
 * Single-step contract: doWork takes an image and returns the processed image.
 */
package net.zalletro.mmi.image.worker;

import java.awt.Image;

public interface ImageWorker {
    public Image doWork(Image image);
}
