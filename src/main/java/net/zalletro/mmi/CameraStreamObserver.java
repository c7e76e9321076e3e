package net.zalletro.mmi;

import java.awt.Image;

/**
 * Implemented by stream consumers. All three callbacks come from CameraManager, and
 * newImageAvailable runs on the stream thread.
 */
public interface CameraStreamObserver {
	
	/**
	 * This method is called when the stream has started.
	 */
	public void streamStarted( );
	
	/**
	 * This method is called when the stream has stopped.
	 */	
	public void streamStopped( );

	/**
	 * This method is called when a new image is available for processing
	 * @param image
	 * 		the image which was taken
	 * @param imageNumber
	 * 		the number of the image
	 */
	public void newImageAvailable(Image image, long imageNumber);	
}
