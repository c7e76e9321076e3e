package net.zalletro.mmi;

import com.inzyme.jmds.DSCaptureDeviceInfo;
import com.inzyme.jmds.DSCaptureDeviceManager;
import com.inzyme.jmds.DSDataSource;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.util.Vector;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.VideoFormat;
import javax.media.protocol.PushBufferStream;
import javax.media.util.BufferToImage;

import net.zalletro.mmi.image.worker.ImageWorker;
import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Singleton for exactly two cameras, addressed by index 1 or 2. Activating one deactivates the
 * other, so at most one is connected through this class.
 */
public class CameraManager {
	
	// class logger
	protected static Logger localLogger = LoggingManager.getLogger(CameraManager.class.getName());
    
	// singleton
	protected static CameraManager theInstance = new CameraManager();
	
	// our cam objects
	protected Camera cam1 = null;
	protected Camera cam2 = null; 
	
	// the stream manager thread
	protected volatile ImageStreamThread streamThread = null;
	
	// The lists holding the ImageWorkers; one list for each camera.
	// The lists are synchronized to avoid clients adding new ImageWorkers while
	// the current list is being looped.
	protected Vector<ImageWorker> imageWorkerListCam1 = new Vector<ImageWorker>();
	protected Vector<ImageWorker> imageWorkerListCam2 = new Vector<ImageWorker>();
	
	// the index of the camera with the image to be rotated
	protected int rotateCameraIndex = 2;
	
	/**
	 * Constructor; no direct instantiation.
	 */
	private CameraManager() {
		super();
	}
	
	/**
	 * Returns the singleton instance of the CameraManager.
	 *  
	 * @return CameraManager
	 * 		the CameraManager instance
	 */
    public static CameraManager getInstance() {
        return theInstance;
    }
    
    public boolean detectCameras() {
    	
    	// return our video capture devices
        DSCaptureDeviceInfo[] devices = DSCaptureDeviceManager.getCaptureDevices();
        
        // both cameras are needed
        if (devices.length < 2) return false;
        
        // log the device names
        if (localLogger.isEnabledFor(org.apache.log4j.Level.INFO)) {
        	localLogger.log(org.apache.log4j.Level.INFO, "Using camera devices: ");
        	localLogger.log(org.apache.log4j.Level.INFO, "\t #0: " + devices[0].getName());
        	localLogger.log(org.apache.log4j.Level.INFO, "\t #1: " + devices[1].getName());        
        }

        // init the Camera devices
        this.cam1 = new Camera(devices[0]);
        this.cam2 = new Camera(devices[1]);

        // TODO: check if there are two valid, usable video capture devices plugged in
        // TODO: check which camera is '#0' and '#1' respectively ??
   	
    	return true;
    }
    
    /**
     * Activates a given camera.
     * 
     * @param camIndex
     * 		index of the camera
     */
    public void activateCamera(int camIndex) {
    	
    	// check for valid camera index
    	if ((camIndex < 1) || (camIndex > 2)) return;

    	// base init
		boolean isConnected = false;
		boolean isStarted   = false;

		// get the [connection/stream] state of the current camera  
		if (camIndex == 1){
			isConnected = this.cam1.isConnected();
			isStarted = this.cam1.isStarted();
		} else if (camIndex == 2) {
			isConnected = this.cam2.isConnected();
			isStarted = this.cam2.isStarted();
		}
		
		// connect to camera and start the stream, if neccessary
    	try {
    		// ensure that only one camera is connected at a time
    		if (!isConnected || !isStarted) { 
	    		if (camIndex == 1) {
	    			deactivateCamera(2);
	    			this.cam1.connect();
	    			this.cam1.start();
	    		} else if (camIndex == 2) {
	    			deactivateCamera(1);
	    			this.cam2.connect();
	    			this.cam2.start();
	    		}  
	    		// Waits only after a (re)start, not when the camera was already running.
	    		Thread.sleep(200L); // short delay after starting the stream
    		}

    	} catch (Exception e) {
        	// Failures are only logged, so callers cannot tell whether activation worked.
        	if (localLogger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
        		localLogger.log(org.apache.log4j.Level.ERROR, "Failed to activate Camera #1: " + e.getMessage());
        	}			
    	} 
    }
    
    /**
     * Deactivates the given camera.
     * 
     * @param camIndex
     * 		index of the camera
     */
    public void deactivateCamera(int camIndex) {    
    	if ((camIndex < 1) || (camIndex > 2)) return;
    	
    	// The stream is stopped before disconnecting. If stop throws, disconnect is not reached.
    	try {
    		if (camIndex == 1) {
    			this.cam1.stop();
    			this.cam1.disconnect();
    		} else if (camIndex == 2) {
    			this.cam2.stop();  
    			this.cam2.disconnect();
    		}
    	} catch (Exception e) {
    		if (localLogger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
    			localLogger.log(org.apache.log4j.Level.ERROR, "Failed to activate Camera #" + camIndex + ": " + e.getMessage());
    		}
    	}
    }

    /**
     * Gets a single image from the specified camera.
     * 
     * @param camIndex
     * 		index of the camera
     * @return
     * 		the image or <code>null</code> on failure
     */
	public Image getSingleImageFromCamera(int camIndex) {
    	
		try {
			// check for valid camera index
			if (camIndex < 1 || camIndex > 2) return null;

			// get our image - log first ...
			if (localLogger.isEnabledFor(org.apache.log4j.Level.INFO)) {
				localLogger.log(org.apache.log4j.Level.INFO, "Retrieving single image from Camera #" + camIndex);
			}
			// This also deactivates the other camera if it was active.
			activateCamera(camIndex);
		
		    // get the correct camera object and relevant properties
			Camera cam = null;
			if (camIndex == 1) cam = this.cam1;
			else cam = this.cam2;

			// get the correct data source for the camera
			DSDataSource dataSource = null;
			PushBufferStream stream = null;
			Format format = null;

			if  (camIndex == 1) { 
				dataSource = this.cam1.getDataSource();
			} else if (camIndex == 2) {
				dataSource = this.cam2.getDataSource();	
			}			 

			// get the first stream of the data source
			stream = dataSource.getStreams()[0];
			format = stream.getFormat();
		    
			// try to build an image from the buffer
	        Buffer imageBuffer = new Buffer ( ); 
	        stream.read(imageBuffer);
	        
	        // create image from buffer
	        BufferToImage bufferToImage = new BufferToImage((VideoFormat) format);
	        Image newImage = bufferToImage.createImage(imageBuffer);	
			
			// apply properties and workers to image
            double rotationAngle = 0.0d;
            if (camIndex == this.rotateCameraIndex) {
            	rotationAngle = 1.0d * Math.PI;
            }
	        // A null image stays null here and is handed on to the workers as null.
	        newImage = applyPropertiesToImage(newImage, cam.getImageBrightness(), cam.getImageContrast(), rotationAngle);
	        
	        // get the correct imageworker list
	        Vector<ImageWorker> imageWorkerList = null;
	        
	        if (camIndex == 1)
	        	imageWorkerList = imageWorkerListCam1;
	        else
	        	imageWorkerList = imageWorkerListCam2;	        
	        
	        // synchronize the list (can also be the other list)
	        synchronized (imageWorkerList) {
		        // now run the image workers
		        if (imageWorkerList.size() > 0) {
		            // Workers run in list order, and each gets the previous worker's output.
		            for (int i = 0; i < imageWorkerList.size(); i++) {
		            	ImageWorker currentWorker = imageWorkerList.get(i);
		            	// CHECK: do all workers handle incoming null-image?
		            	newImage = currentWorker.doWork(newImage); 
		            }
		        }	        	
	        }

	        return newImage;		        
			
		} catch (IOException e) {	
	        if (localLogger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
	        	localLogger.log(org.apache.log4j.Level.ERROR, "Failed to read image from Camera #" + camIndex + ": " + e.getMessage());
	        }	        
	        // make sure camera is deactivated
	        deactivateCamera(camIndex);
	        return null;		
		}
	}
	
    /**
     * Starts an image stream from the specified camera.
     * 
     * @param camIndex
     * 		index of the camera
     * @param observer 
     * 		the camera stream observer to push the image stream to
     */    
    public void startImageStreamFromCamera(int camIndex, CameraStreamObserver observer) {
    	
    	try {
	    	// check for valid camera index
	    	if (camIndex < 1 || camIndex > 2) return;
	    	
			// get our image 
			if (localLogger.isEnabledFor(org.apache.log4j.Level.INFO)) {
				localLogger.log(org.apache.log4j.Level.INFO, "Starting image stream from Camera #" + camIndex);
			}    	
			activateCamera(camIndex);
	        
			// if there is already another stream running, stop it
			if (streamThread != null) {
				streamThread.getCameraStreamObserver().streamStopped();
				streamThread = null;
			}
			
			// flag the manager thread to run
			streamThread = new ImageStreamThread(camIndex, observer );
			// Fired before the thread starts, so the observer sees it before any
			// newImageAvailable.
			streamThread.getCameraStreamObserver().streamStarted ( );
			streamThread.start();
			
    	} catch (Exception e) {	
	        if (localLogger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
	        	localLogger.log(org.apache.log4j.Level.ERROR, "Failed to init imagestream from Camera #" + camIndex + ": " + e.getMessage());
	        }
			// The observer gets streamStopped only if the thread object was already created.
			if (streamThread != null) {
				streamThread.getCameraStreamObserver().streamStopped();
				streamThread = null;
			} 
			// make sure camera is deactivated
			deactivateCamera(camIndex);
    	}
    }
 
    /**
     * Stops the image stream from camera.
     */
    public void stopImageStreamFromCamera() {

    	try {
	        if (streamThread != null) {
	           	if (localLogger.isEnabledFor(org.apache.log4j.Level.INFO)) {
	        		localLogger.log(org.apache.log4j.Level.INFO, "Stopping image stream from Camera #" + streamThread.getCameraIndex());        		
	        	}
	           	// Read before the field is cleared below.
	           	int camIndex = streamThread.getCameraIndex();
	            streamThread.getCameraStreamObserver().streamStopped();
	            // Ends the run loop, but the thread is not joined. A frame already in progress can
	            // still reach the observer after streamStopped.
	            streamThread = null;
	            // make sure camera is deactivated
	            deactivateCamera(camIndex);
	        } 
    	} catch (Exception e) {
    		if (localLogger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
    			localLogger.log(org.apache.log4j.Level.ERROR, "Failed to stop imagestream from Camera: " + e.getMessage());
    		}
    	}
    }
  
    /**
     * Applies the manipulation parameters to the image and returns it.
     * 
     * @param image
     * 		the image to apply parameters to
     * @param imageBrightness
     * 		the brightness to apply
     * @param imageContrast
     * 		the contrast to apply
     * @param rotationAngle 
     * 		angle to rotate clockwise around the image center
     * @return
     * 		the manipulated image or <code>null</code> if none was given
     */
    public Image applyPropertiesToImage (Image image, float imageBrightness, float imageContrast, double rotationAngle) {
    	
    	// very failsafe
    	if (image == null) return null;
    	
    	// get image
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // The input must be a BufferedImage, otherwise this cast throws.
        BufferedImage	srcImage = (BufferedImage) image;
        // The output always has the input's size and type TYPE_3BYTE_BGR, whatever the source
        // type.
        BufferedImage destImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

        // apply brightness and contrast
        float scaleFactor = imageContrast;
        float offset = imageBrightness;
        RescaleOp rescale = new RescaleOp(scaleFactor, offset, null);

        Graphics2D g2 = (Graphics2D)destImage.getGraphics();
        // Set before drawing so the whole frame turns around its centre. The centre uses integer
        // division: width 641 gives 320.
        g2.rotate(rotationAngle, width/2, height/2);
        g2.drawImage(srcImage, rescale, 0, 0);
        g2.dispose();
    	
    	return destImage;
    }   	
    
    /**
     * Returns the wrapper of the camera and its properties.
     * 
     * @param camIndex
     * 		index of the camera
     * @return
     * 		the wrapper object
     */
    public Camera getCamera(int camIndex) {
    	
    	// Also returns null before detectCameras has created the cameras.
    	if (camIndex < 1 || camIndex > 2) return null;    	
    	
    	if (camIndex == 1) return this.cam1;
    	else if (camIndex == 2) return this.cam2;
    	
    	return null;
   }
    
    /**
     * Swaps the vector references for the ImageWorkers of Camera 1 and Camera 2.
     */
    public void swapImageWorkerLists() {
    	
    	// first: synchronize both lists so no changes happen during the swap
    	synchronized(imageWorkerListCam1) {
    		synchronized(imageWorkerListCam2) {   		
		        Vector<ImageWorker> tmpWorkerList = imageWorkerListCam1;
		        imageWorkerListCam1 = imageWorkerListCam2;
		        imageWorkerListCam2 = tmpWorkerList;
    		}
    	}
    }
    
    /**
     * Adds an ImageWorker to the internal list of the given camera.
     * 
     * @param worker
     * 		the worker to add
     */
    public void addImageWorker(int camIndex, ImageWorker worker) {

    	// TODO: derive from an ImageProcessor interface to validate method in that way?
    	
        // get the correct imageworker list
        Vector<ImageWorker> imageWorkerList = null;
        
        // Any index other than 1 selects camera 2's list.
        if (camIndex == 1)
        	imageWorkerList = imageWorkerListCam1;
        else
        	imageWorkerList = imageWorkerListCam2;
        
        // do not add already registered image workers
        if (imageWorkerList.contains(worker)) return;
        
        // synchronize current imageWorkerList
    	synchronized(imageWorkerList) {
    		// processors see the camera image before the workers paint their marks on it
    		imageWorkerList.add((worker instanceof CameraStreamObserver) ? 0 : imageWorkerList.size(), worker);
    	}
    }

    /**
     * Removes an already added ImageWorker from the internal list of the
     * given camera.
     * 
     * @param worker
     * 		the worker to remove
     */
    public void removeImageWorker(int camIndex, ImageWorker worker) {
    	// As in addImageWorker, any index other than 1 means camera 2.
    	if (camIndex == 1) { 
    		synchronized(imageWorkerListCam1) {
    			imageWorkerListCam1.remove(worker);    			
    		}
    	} else {
    		synchronized(imageWorkerListCam2) {
    			imageWorkerListCam2.remove(worker);
    		}
    	}
    }
    
    /**
     * Clears the list of previously added ImageWorkers of the given camera.
     */
    public void clearImageWorkerList(int camIndex) {
       	if (camIndex == 1) {
    		synchronized(imageWorkerListCam1) {
    			imageWorkerListCam1.clear();    			
    		}    		
    	} else {
    		synchronized(imageWorkerListCam2) {
    			imageWorkerListCam2.clear();
    		}
    	}    	
    }
    
    /**
     * Returns the index of the current video format in the list of formats.
     * 
     * @param cameraIndex
     * 		index of the camera
     * @return
     * 		the index or <code>-1</code> if none was found
     */
    public static int getActiveVideoFormatIndex(int cameraIndex) {
        Format[] formats = CameraManager.getInstance().getCamera(cameraIndex).getFormats();
        // This reads the live FormatControl value, compared by equals against the pin-0 list read
        // at construction.
        Format activeFormat = CameraManager.getInstance().getCamera(cameraIndex).getActiveFormat();
        
    	// find index of active format
    	for (int i=0; i<formats.length; i++) {
    		if (formats[i].equals(activeFormat)) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Returns all video formats the camera can deliver as array of strings.
     * 
     * @param cameraIndex
     * 		index of the camera
     * @return
     * 		the array of format names
     */
    public static String[] getVideoFormatNames(int cameraIndex) {
    	
        Format[] formats = CameraManager.getInstance().getCamera(cameraIndex).getFormats();
        String[] formatNames = new String[formats.length];

    	for (int i=0; i<formats.length; i++) {
    		// Every format is assumed to be a VideoFormat. Example: encoding "rgb", 640x480, 29.97
    		// fps gives "RGB [640x480] 29 fps", because the rate is truncated.
    		VideoFormat currentFormat = (VideoFormat) formats[i];
    		Dimension formatSize = currentFormat.getSize(); 
    		formatNames[i] = currentFormat.getEncoding().toUpperCase() 
    		                 + " [" + ((int) formatSize.getWidth()) + "x" + ((int) formatSize.getHeight()) + "] "
    		                 + ((int) currentFormat.getFrameRate()) + " fps";
    	}
    
    	return formatNames;
    }    
    
    /**
     * This class reads the images from the camera (or additional filters)
     * and pushes them to the observer.
     */
    class ImageStreamThread extends Thread 
    {

    	// internal
    	protected int camIndex = -1;
    	protected Camera cam = null;
    	protected CameraStreamObserver observer = null;
    	protected DSDataSource dataSource = null;
    	protected PushBufferStream stream = null;
    	protected Buffer imageBuffer = null;
    	protected BufferToImage bufferToImage = null;
    	protected long imageNumber = 0;
        
        /**
         * Constructor.
         * 
         * @param camIndex
         * 		index of the camera to use for streaming
         * @param observer 
         * 		the stream observer to push the image stream to
         */
        public ImageStreamThread(int camIndex, CameraStreamObserver observer) {
        	this.camIndex = camIndex;
        	this.cam = getCamera(this.camIndex);
        	this.dataSource = this.cam.getDataSource();
        	this.stream = this.dataSource.getStreams()[0];
        	// keep the observer to push images to
        	this.observer = observer;
        	// init Buffer to hold new image;
        	this.imageBuffer = new Buffer();
        }
             
		/**
		 * Reads images and pushes them to the observer as long as this is
		 * the active stream thread.
		 */
        public void run() 
        {
        	try {
	    		// as long as we have a thread, do something
	            Thread thisThread = Thread.currentThread();
	            Image newImage = null;
	    		
	        	// main thread
				while (thisThread == streamThread) {
		            // create the format object from the current format, otherwise we won't have an image 
		            this.bufferToImage = new BufferToImage((VideoFormat) this.stream.getFormat());
				    
			        // read the buffer from the stream
			        this.stream.read(this.imageBuffer);			   
			        // The first frame is numbered 1. Numbering restarts with each new thread.
			        this.imageNumber++;
			        
			        // convert to image
			        newImage = this.bufferToImage.createImage(this.imageBuffer);
			        
		            // apply properties and workers to image
	                double rotationAngle = 0.0d;
	                if (this.camIndex == rotateCameraIndex) {
	                	rotationAngle = 1.0d * Math.PI;
	                }			        
			        newImage = applyPropertiesToImage(newImage, this.cam.getImageBrightness(), this.cam.getImageContrast(), rotationAngle);
			        
			        // get the correct imageworker list
			        Vector<ImageWorker> imageWorkerList = null;
			        
			        if (this.camIndex == 1)
			        	imageWorkerList = imageWorkerListCam1;
			        else
			        	imageWorkerList = imageWorkerListCam2;			        
			        
			        // synchronize the list (can also be the other list)
			        synchronized (imageWorkerList) {
				        // now run the image workers
				        if (imageWorkerList.size() > 0) {
				            for (int i = 0; i < imageWorkerList.size(); i++) {
				            	ImageWorker currentWorker = imageWorkerList.get(i);
				            	// CHECK: do all workers handle incoming null-image?
				            	newImage = currentWorker.doWork(newImage); 
				            }
				        }			        	
			        }

			        // inform the observer
			        this.observer.newImageAvailable(newImage, this.imageNumber);
				}

        	} catch (IOException e) {
        		e.printStackTrace();
        		// the stream ended: stop it, so the observer and the manager know
        		if (streamThread == this) stopImageStreamFromCamera();
        	}
        }  
        
        public CameraStreamObserver getCameraStreamObserver() {
        	return this.observer;
        }
        
        public int getCameraIndex() {
        	return this.camIndex;
        }
    }
}
