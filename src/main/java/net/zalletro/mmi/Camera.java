package net.zalletro.mmi;

import com.inzyme.jmds.DSCaptureDeviceInfo;
import com.inzyme.jmds.DSCapturePin;
import com.inzyme.jmds.DSDataSource;

import java.io.IOException;

import javax.media.Format;
import javax.media.control.FormatControl;

/**
 * Wraps one JMDS capture device. The flags make connect, start, stop and disconnect no-ops when
 * already in the requested state.
 */
public class Camera {
	
    protected DSCaptureDeviceInfo deviceInfo = null;
    protected DSDataSource dataSource = null;
    protected boolean isConnected = false;
    protected boolean streamStarted = false;
    /**
     * Not applied here; CameraManager uses contrast as the scale and brightness as the offset of a
     * RescaleOp.
     */
    protected float imageBrightness = 1.0f;
    protected float imageContrast = 1.0f;
    protected Format activeFormat = null;
    protected Format[] formats = null;
    
	/**
	 * The default constructor.
	 * 
	 * @param device
	 * 			the CaptureDeviceInfo from JMDS
	 */
	public Camera(DSCaptureDeviceInfo device) {
		super();
		
		this.deviceInfo = device;
		// Only the first pin is used, so the device must report at least one pin.
		DSCapturePin[] pins = device.getPins();
		this.formats = pins[0].getFormats();
		this.dataSource = new DSDataSource(pins[0]);		
	}
    
	/**
	 * Connects to the camera.
	 * 
	 * @throws IOException on connection failure (i.e. camera not available)
	 */
	public void connect() throws IOException {
		if (isConnected) return;
		
		this.dataSource.connect();
		// Set only after connect returns, so a failed connect leaves the flag false and a later
		// call tries again.
		isConnected = true;
		
        // re-apply a previously selected format
        if (activeFormat != null)
        {
            // Restores the format chosen before the last disconnect, or set before the first
            // connect.
            setActiveFormat(activeFormat);
        }
	}
	
	/**
	 * Disconnects from the camera.
	 */
	public void disconnect() {
		if (!isConnected) return;	
		
		dataSource.disconnect();
		isConnected = false;			
	}
	
	/**
	 * Returns the connected state.
	 * 
	 * @return
	 * 		<code>true</code> if camera is connected; otherwise <code>false</code>
	 */
	public boolean isConnected() {
		return this.isConnected;
	}
	
    public void start() throws IOException
    {
        if (streamStarted) return;

        dataSource.start();
        // Set only once start returns without an exception.
        streamStarted = true;
    }	
    
    public void stop() throws IOException
    {
        if (!streamStarted) return;

        dataSource.stop();
        streamStarted = false;
    }
	
	public boolean isStarted() {
		return this.streamStarted;
	}
	
	/**
	 * Returns the data source.
	 * 
	 * @return
	 * 		the data source from JMDS
	 */
	public DSDataSource getDataSource() {
		return dataSource;
	}
	
	/**
	 * Returns the capture device info.
	 *  
	 * @return
	 * 		the capture device info from JMDS
	 */
	public DSCaptureDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}	
	
	/**
	 * Sets the image brightness to be applied before streaming and manipulation.
	 * 
	 * @param imageBrightness
	 * 		the image brightness
	 */
	public void setImageBrightness(float imageBrightness) {
		this.imageBrightness = imageBrightness;
	}	
	
	/**
	 * Gets the image brightness set to be applied before streaming and manipulation.
	 * 
	 * @return
	 * 		the image brightness
	 */		
	public float getImageBrightness() {
		return this.imageBrightness;
	}
	
	/**
	 * Sets the image contrast to be applied before streaming and manipulation.
	 * 
	 * @param imageContrast
	 * 		the image contrast
	 */
	public void setImageContrast(float imageContrast) {
		this.imageContrast = imageContrast;
	}	
	
	/**
	 * Gets the image contrast set to be applied before streaming and manipulation.
	 * 
	 * @return
	 * 		the image Contrast
	 */		
	public float getImageContrast() {
		return this.imageContrast;
	}	
    
	public Format[] getFormats() {
		return formats;			
	}

    public Format getActiveFormat() {
        // Queries the live control on each call, so this can differ from the remembered
        // activeFormat field.
        FormatControl formatControl = (FormatControl) dataSource.getControl(FormatControl.class.getName());
        return formatControl.getFormat();
    }
 
    public Format setActiveFormat(Format format) {
        FormatControl formatControl = (FormatControl) dataSource.getControl(FormatControl.class.getName());
        // Remembers what the control returns, not the requested format, so connect re-applies the
        // accepted one.
        activeFormat = formatControl.setFormat(format);
        return activeFormat;
     }	
}
