package net.zalletro.mmi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Properties;
import java.util.Vector;

import javax.media.Format;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

import net.zalletro.mmi.Camera;
import net.zalletro.mmi.CameraManager;
import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.ConfigManagerChangeListener;
import net.zalletro.mmi.constants.ApplicationConstants;
import net.zalletro.mmi.constants.PropertyConstants;
import net.zalletro.mmi.image.detection.OverviewAlarmListener;
import net.zalletro.mmi.image.detection.OverviewDetectRegion;
import net.zalletro.mmi.image.detection.OverviewImageProcessor;
import net.zalletro.mmi.image.detection.ThresholdAlarmListener;
import net.zalletro.mmi.image.detection.ThresholdImageProcessor;
import net.zalletro.mmi.image.worker.BorderImageWorker;
import net.zalletro.mmi.image.worker.ColorImageWorker;
import net.zalletro.mmi.ui.preview.PreviewPanel;
import net.zalletro.mmi.util.ui.PanelHelper;

/**
 * Frame showing preview pictures from the cameras and also control elements to modify the 
 * detection parameters.
 * 
 * Represents the main screen for the user interaction during the detection run.
 */
public class RunDetectionFrame extends JInternalFrame implements ActionListener, ConfigManagerChangeListener {

	/** Button which starts the full preview stream */
	protected JButton startStreamButton = null;
	/** Button to take a overview image. */
	protected JButton takeOverviewImageButton = null;
	/** Button which closes the frame */
	protected JButton closeButton = null;
	
	/** Preview component to show the preview for the threshold camera. */
	protected PreviewPanel thresholdPreviewPanel = null;
	/** Preview component to show the preview for the overview camera. */
	protected PreviewPanel overviewPreviewPanel = null;
	
	/** 
	 * Image worker for the overview camera which checks the current threshold and must overtake or undercut the defines value.
	 */
	protected ColorImageWorker workerOverviewThreshold = new ColorImageWorker(255, 255, Color.RED);
	/** CheckBox to enable or disable the worker thresholdOverview */
	protected JCheckBox workerOverviewThresholdCheckBox = null;
	/** Enabled state of the worker workerOverviewThreshold */
	protected boolean workerOverviewThresholdEnabled = false;
	
	/**
	 *  Image processor for the overview camera which check the current color values for areas the are defined by rectangles.
	 */
	protected OverviewImageProcessor processorOverview = new OverviewImageProcessor(0, 100, Color.YELLOW, Color.GREEN);
	/** CheckBox to enable or disable the worker processorOverview */
	protected JCheckBox processorOverviewCheckBox = null;
	/** Label which shows the value for the processorOverview */
	protected JLabel processorOverviewAlarmLabel = null;
	/** Enabled state of the worker processorOverview */
	protected boolean processorOverviewEnabled = false;
	/** CheckBox to selected wether the detect region in the preview panel should be shown or not. */
	protected JCheckBox overviewShowRegionCheckBox = null;
	
	/** 
	 * Image worker for the threshold camera which displays the borders of the detected objects in the video stream.
	 */
	protected BorderImageWorker workerThresholdBorder = new BorderImageWorker(0, 0, Color.RED);
	/** CheckBox to enable or disable the worker thresholdBorder */
	protected JCheckBox workerThresholdBorderCheckBox = null;
	/** Enabled state of the worker thresholdBorder */
	protected boolean workerThresholdBorderEnabled = false;
	
	/** 
	 * Image worker for the threshold camera which checks the current threshold and must overtake or undercut the defines values.
	 */
	protected ColorImageWorker workerThresholdThreshold = new ColorImageWorker(255, 255, Color.RED);
	/** CheckBox to enable or disable the worker thresholdThreshold */
	protected JCheckBox workerThresholdThresholdCheckBox = null;
	/** Enabled state of the worker thresholdThreshold */
	protected boolean workerThresholdThresholdEnabled = false;
	
	/** 
	 * Image processor for the threshold camera which calculates the average color and the thickness of the edge lines 
	 * and verifies if they are overtaking or undercutting the defined thresholds.
	 */
	protected ThresholdImageProcessor processorThreshold = new ThresholdImageProcessor(0, 100, 0.0f, 0.0f, Color.YELLOW);
	/** CheckBox to enable or disable the worker processorThreshold */
	protected JCheckBox processorThresholdCheckBox = null;
	/** Label which shows the value for the processorThreshold */
	protected JLabel processorThresholdAlarmLabel = null;
	/** Enabled state of the worker processorThreshold */
	protected boolean processorThresholdEnabled = false;
	
	/** Object to manage the appearing of the alarms */
	protected AlarmManager alarmManager = new AlarmManager();
	
	/** Property index for the camera used for the threshold detection */
	protected int propThresholdCamIndex = -1;
	/** Property index for the format used with detection images */
	protected int propThresholdFormatIndex = -1;
	/** Property value for contrast value of the threshold camera */
	protected int propThresholdContrast = -1;	
	/** Property value for brightness of the threshold camera */
	protected int propThresholdBrightness = -1;
	/** Property value for the brightness limit for the threshold detection */
	protected int propThresholdBrightnessHigh = -1;
	/** Property value for the brightness limit for the threshold detection */
	protected int propThresholdBrightnessLow = -1;
	/** Property value for the border limit for the threshold detection */
	protected int propThresholdBorderHigh = -1;
	/** Property value for the border limit for the threshold detection */
	protected int propThresholdBorderLow = -1;
	
	/** Property index for the camera used for the overview detection */
	protected int propOverviewCamIndex = -1;
	/** Property index for the format used with detection images */
	protected int propOverviewFormatIndex = -1;
	/** Property value for contrast value of the overview camera */
	protected int propOverviewContrast = -1;
	/** Property value for brightness of the overview camera */
	protected int propOverviewBrightness = -1;
	/** Property value for the brightness limit for the overview detection */
	protected int propOverviewBrightnessHigh = -1;
	/** Property value for the brightness limit for the overview detection */
	protected int propOverviewBrightnessLow = -1;
	/** Property value for a list of the current defined regions to detect */
	protected Vector<OverviewDetectRegion> propOverviewRegions = null;	
	
	/** Factor to transform the contrast value to a value the camera understands */
	protected float contrastFactor = 0.05f;
	/** Factor to transform the brightness value to a value the camera understands */
	protected float brightnessFactor = 2.0f;
	
	/** Listeners added to the frame and which will receive text messages */
	protected transient EventListenerList textListenerList = new EventListenerList();
	
	/**
	 * These values are added to the packed frame size in initUI.
	 */
	protected static int DETECTION_FRAME_MARGIN_WIDTH  = 20;
	protected static int DETECTION_FRAME_MARGIN_HEIGHT = 20;
	
	/**
	 * Creates a new frame to list the detection run.
	 * @param aTitle Title of the frame.
	 * @param resizable Flag to enable resize state of the frame.
	 * @param closable Flag to enable if the frame is closable.
	 * @param maximizable Flag to enable/disable the maximum state of the frame.
	 * @param iconifiable Flag to enable the iconifiable state of the frame.
	 */
	public RunDetectionFrame(String aTitle, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(aTitle, resizable, closable, maximizable, iconifiable);	
	
		//remove all image workers
    	CameraManager.getInstance().clearImageWorkerList(1);
    	// Both lists are cleared before configChanged has read the camera indices, so fixed
    	// indices are used here instead of the configured ones.
    	CameraManager.getInstance().clearImageWorkerList(2);
		
    	//read the parameter and apply them
    	configChanged(ConfigManager.getInstance().getProperties());
		
		// initUI must follow configChanged: the threshold stream it starts needs
		// propThresholdCamIndex, and it adds the regions that configChanged collected while the
		// preview panel was still null. It must also come before the listener registration below,
		// because AlarmManager writes to labels that are created in initUI.
		initUI();
		
		//register the alarm manager as listener to the overview processor
		processorOverview.addOverviewAlarmListener(alarmManager);
		//register the alarm manager as listener to the threshold processor
		processorThreshold.addThresholdAlarmListener(alarmManager);
	}
	
	/**
	 * Inits the user interface of the frame.
	 */
	private void initUI() {
		JPanel mainPanel = new JPanel();
		GridBagLayout mainLayout = new GridBagLayout();
		mainPanel.setLayout(mainLayout);
		
		//create the preview panel which will show the snapshot and the detect regions
		overviewPreviewPanel = new PreviewPanel(null);
    	mainPanel.add(overviewPreviewPanel);
    	PanelHelper.addElementToLayout(overviewPreviewPanel, mainLayout, 0, 0, 2, 1, 50, 50, GridBagConstraints.CENTER);
		
    	//add all the detect regions to the preview panel
		if (propOverviewRegions != null) {
			for (int i = 0; i < propOverviewRegions.size(); i++) {
	    		OverviewDetectRegion currentRegion = propOverviewRegions.get(i);
	    		overviewPreviewPanel.addDetectRegion(currentRegion);
	    	}
		}
		
		//create the overview controls
		JPanel overviewPanel = new JPanel();
		overviewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Overview Settings"));
		GridBagLayout overviewLayout = new GridBagLayout();
		overviewPanel.setLayout(overviewLayout);
		overviewPanel.setPreferredSize(new Dimension(300, 100));
    	
    	overviewShowRegionCheckBox = new JCheckBox("Enable Regions");
    	// The checkbox mirrors the panel's current setting rather than a field of this frame, so
    	// the panel's default decides its initial state.
    	overviewShowRegionCheckBox.setSelected(overviewPreviewPanel.isShowDetectRegionsEnable());
    	overviewShowRegionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    	overviewPanel.add(overviewShowRegionCheckBox);
    	PanelHelper.addElementToLayout(overviewShowRegionCheckBox, overviewLayout, 0, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
    	overviewShowRegionCheckBox.addActionListener(this);    	
    	
    	workerOverviewThresholdCheckBox = new JCheckBox("Enable Detection");
    	workerOverviewThresholdCheckBox.setSelected(workerOverviewThresholdEnabled);
    	workerOverviewThresholdCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    	overviewPanel.add(workerOverviewThresholdCheckBox);
    	PanelHelper.addElementToLayout(workerOverviewThresholdCheckBox, overviewLayout, 0, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
    	workerOverviewThresholdCheckBox.addActionListener(this);
    	
    	processorOverviewCheckBox = new JCheckBox("Enable Processor");
    	processorOverviewCheckBox.setSelected(processorOverviewEnabled);
    	processorOverviewCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    	overviewPanel.add(processorOverviewCheckBox);
    	PanelHelper.addElementToLayout(processorOverviewCheckBox, overviewLayout, 1, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
    	processorOverviewCheckBox.addActionListener(this);
    	
    	processorOverviewAlarmLabel = new JLabel(" ");
    	processorOverviewAlarmLabel.setPreferredSize(new Dimension(150, 25));
    	processorOverviewAlarmLabel.setBorder(BorderFactory.createEtchedBorder());
    	processorOverviewAlarmLabel.setHorizontalAlignment(JLabel.CENTER);
    	overviewPanel.add(processorOverviewAlarmLabel);
    	PanelHelper.addElementToLayout(processorOverviewAlarmLabel, overviewLayout, 1, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
    	
    	takeOverviewImageButton = new JButton("Take Overview Image");
    	takeOverviewImageButton.setPreferredSize(new Dimension(145, 25));
    	overviewPanel.add(takeOverviewImageButton);
    	PanelHelper.addElementToLayout(takeOverviewImageButton, overviewLayout, 2, 0, 1, 1, 25, 25, GridBagConstraints.WEST);
    	takeOverviewImageButton.addActionListener(this);
    	
    	mainPanel.add(overviewPanel);
    	PanelHelper.addElementToLayout(overviewPanel, mainLayout, 0, 1, 2, 1, 50, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
    	
    	//create the threshold panel
    	thresholdPreviewPanel = new PreviewPanel(null);
    	// Streaming starts as soon as the panel exists, before the frame is shown.
    	// setVisible(true) stops the stream and starts it again.
    	CameraManager.getInstance().startImageStreamFromCamera(propThresholdCamIndex, thresholdPreviewPanel);
    	mainPanel.add(thresholdPreviewPanel);
    	PanelHelper.addElementToLayout(thresholdPreviewPanel, mainLayout, 2, 0, 2, 1, 50, 50, GridBagConstraints.CENTER);
    	
    	//create the threshold controls
    	JPanel thresholdPanel = new JPanel();
		thresholdPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Threshold Settings"));
		GridBagLayout thresholdLayout = new GridBagLayout();
		thresholdPanel.setLayout(thresholdLayout);
		thresholdPanel.setPreferredSize(new Dimension(300, 100));
		
    	workerThresholdBorderCheckBox = new JCheckBox("Enable Borders");    	
    	workerThresholdBorderCheckBox.setSelected(workerThresholdBorderEnabled);
    	workerThresholdBorderCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    	thresholdPanel.add(workerThresholdBorderCheckBox);
    	PanelHelper.addElementToLayout(workerThresholdBorderCheckBox, thresholdLayout, 0, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
    	workerThresholdBorderCheckBox.addActionListener(this);    	
    	
    	workerThresholdThresholdCheckBox = new JCheckBox("Enable Detection");
    	workerThresholdThresholdCheckBox.setSelected(workerThresholdThresholdEnabled);
    	workerThresholdThresholdCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    	thresholdPanel.add(workerThresholdThresholdCheckBox);
    	PanelHelper.addElementToLayout(workerThresholdThresholdCheckBox, thresholdLayout, 0, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
    	workerThresholdThresholdCheckBox.addActionListener(this);
    	
    	processorThresholdCheckBox = new JCheckBox("Enable Processor");
    	processorThresholdCheckBox.setSelected(processorThresholdEnabled);
    	processorThresholdCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    	thresholdPanel.add(processorThresholdCheckBox);
    	PanelHelper.addElementToLayout(processorThresholdCheckBox, thresholdLayout, 1, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
    	processorThresholdCheckBox.addActionListener(this);
    	
    	processorThresholdAlarmLabel = new JLabel(" ");
    	processorThresholdAlarmLabel.setPreferredSize(new Dimension(150, 25));
    	processorThresholdAlarmLabel.setBorder(BorderFactory.createEtchedBorder());
    	processorThresholdAlarmLabel.setHorizontalAlignment(JLabel.CENTER);
    	thresholdPanel.add(processorThresholdAlarmLabel);
    	PanelHelper.addElementToLayout(processorThresholdAlarmLabel, thresholdLayout, 1, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
		
		startStreamButton = new JButton("Start Threshold Stream");
		startStreamButton.setPreferredSize(new Dimension(145, 25));
		thresholdPanel.add(startStreamButton);
		PanelHelper.addElementToLayout(startStreamButton, thresholdLayout, 2, 0, 1, 1, 25, 25, GridBagConstraints.WEST);
		startStreamButton.addActionListener(this);
		
		mainPanel.add(thresholdPanel);
		PanelHelper.addElementToLayout(thresholdPanel, mainLayout, 2, 1, 2, 1, 50, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
		
		//create the close button
		closeButton = new JButton("Close");
		closeButton.setPreferredSize(new Dimension(95, 25));
		mainPanel.add(closeButton);
		PanelHelper.addElementToLayout(closeButton, mainLayout, 0, 2, 4, 1, 100, 10, GridBagConstraints.CENTER);
		closeButton.addActionListener(this);
		
        mainPanel.setOpaque(true);
        setContentPane(mainPanel);
        pack();
        
        // The fixed margins are added to the packed size. For example, a packed 600 x 400 frame
        // becomes 620 x 420.
        Dimension currentSize = getSize();
        setSize(new Dimension(
        		(int) currentSize.getWidth()  + DETECTION_FRAME_MARGIN_WIDTH,
        		(int) currentSize.getHeight() + DETECTION_FRAME_MARGIN_HEIGHT));
	}
	
	/**
	 * @see net.zalletro.mmi.ConfigManagerChangeListener#configChanged(Properties)
	 */
	public void configChanged(Properties props) {
		// A null property set leaves every setting and the running stream untouched.
		if (props == null) {
			return;
		}
		
		//stop the camera
		CameraManager.getInstance().stopImageStreamFromCamera();
		
		// Each of these keys must be present and hold an integer. A missing value makes
		// Integer.valueOf throw, which leaves the fields read so far updated and the rest
		// unchanged.
		propThresholdCamIndex = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_CAMERA));
    	propThresholdFormatIndex = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_FORMAT));
    	propThresholdContrast = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_CONTRAST));
		propThresholdBrightness = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_BRIGHTNESS));
		propThresholdBrightnessHigh = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_HIGH));
		propThresholdBrightnessLow = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_LOW));
		propThresholdBorderHigh = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BORDER_HIGH));
		propThresholdBorderLow = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BORDER_LOW));

		// The worker objects are updated in place, so workers already registered with the camera
		// manager use the new limits without being added again.
		workerThresholdBorder.setBorderUpperLimit(propThresholdBorderHigh);
		workerThresholdBorder.setBorderLowerLimit(propThresholdBorderLow);
		
		workerThresholdThreshold.setColorHigh(propThresholdBrightnessHigh);
		workerThresholdThreshold.setColorLow(propThresholdBrightnessLow);
		
		processorThreshold.setBorderUpperLimit(propThresholdBorderHigh);
		processorThreshold.setBorderLowerLimit(propThresholdBorderLow);
		processorThreshold.setColorHigh(propThresholdBrightnessHigh);
		processorThreshold.setColorLow(propThresholdBrightnessLow);
		
		propOverviewCamIndex = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_OVERVIEW_CAMERA));
		propOverviewFormatIndex = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_OVERVIEW_FORMAT));
		propOverviewContrast = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_OVERVIEW_CONTRAST));
		propOverviewBrightness = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_OVERVIEW_BRIGHTNESS));
		propOverviewBrightnessHigh = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_HIGH));
		propOverviewBrightnessLow = Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_LOW));
		
		//clear the current list with detect regions
    	processorOverview.clearRegionList();
		// On the first call, made from the constructor before initUI, the panel is still null. The
		// regions are then only collected in propOverviewRegions, and initUI adds them to the
		// panel later.
		if (overviewPreviewPanel != null) {
			overviewPreviewPanel.clearDetectRegions();
		}
		
    	//read the registered regions from the property vector
		propOverviewRegions = new Vector<OverviewDetectRegion>();
		// The region count defaults to 0 when the key is absent, so a config without regions
		// yields an empty list. A zero or negative count skips the loop.
		int numberOfRegions = Integer.valueOf(props.getProperty(
				PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS, String.valueOf(0)));
		for (int i = 0; i < numberOfRegions; i++) {
			
			// Each region is stored under keys with a per-index prefix. For example, index 2 reads
			// the regions key followed by ".2." and the sub key. Indices must run without gaps
			// from 0 to count-1. A missing coordinate makes Double.valueOf throw and aborts the
			// rest of the update.
			String regionPreString = PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS + "." + i + ".";
			double rectX = Double.valueOf(props.getProperty(
					regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_X));
			double rectY = Double.valueOf(props.getProperty(
					regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_Y));
			double rectWidth = Double.valueOf(props.getProperty(
					regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_WIDTH));
			double rectHeight = Double.valueOf(props.getProperty(
					regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_HEIGHT));
			// getProperty returns null when this entry is absent, and the region is still created
			// with that null key.
			String mappedKey = props.getProperty(
					regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_KEY);
			
			Rectangle2D rect = new Rectangle2D.Double(rectX, rectY, rectWidth, rectHeight);
    		OverviewDetectRegion currentRegion = new OverviewDetectRegion(rect, mappedKey);
    		propOverviewRegions.add(currentRegion);    		
        	processorOverview.addDetectRegion(currentRegion);
        	if (overviewPreviewPanel != null) {
        		overviewPreviewPanel.addDetectRegion(currentRegion);
        	}
		}
		workerOverviewThreshold.setColorHigh(propOverviewBrightnessHigh);
		workerOverviewThreshold.setColorLow(propOverviewBrightnessLow);
		
		processorOverview.setColorHigh(propOverviewBrightnessHigh);
		processorOverview.setColorLow(propOverviewBrightnessLow);
		
		// The stream stopped at the start of this method stays stopped here. It is restarted
		// elsewhere, for example by initUI, setVisible or the buttons.
		Camera thresholdCam = CameraManager.getInstance().getCamera(propThresholdCamIndex);
		Camera overviewCam = CameraManager.getInstance().getCamera(propOverviewCamIndex);
		
		// The stored format index must lie within the camera's format array. Otherwise an
		// ArrayIndexOutOfBoundsException is thrown after all detection limits have already been
		// applied.
		Format thresholdSelectedFormat = thresholdCam.getFormats()[propThresholdFormatIndex]; 
		thresholdCam.setActiveFormat(thresholdSelectedFormat);
		// Stored values are scaled before they reach the camera. For example, brightness 50
		// becomes 50 * 2.0 = 100.0, and contrast 20 becomes 20 * 0.05 = 1.0.
		thresholdCam.setImageBrightness(propThresholdBrightness * brightnessFactor);
		thresholdCam.setImageContrast(propThresholdContrast * contrastFactor);
		
		// The same index rule applies to the overview camera's format array.
		Format overviewSelectedFormat = overviewCam.getFormats()[propOverviewFormatIndex]; 
		overviewCam.setActiveFormat(overviewSelectedFormat);
		overviewCam.setImageBrightness(propOverviewBrightness * brightnessFactor);
		overviewCam.setImageContrast(propOverviewContrast * contrastFactor);
	}

	/**
	 * Actionhandler for the buttons and the checkboxes.
	 * 
	 * @param e ActionEvent which contains the information of the event object
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox) source;
			// Sources are compared by identity, so each checkbox maps to exactly one setter. The
			// region checkbox only changes the panel display and registers no worker.
			if (cb == workerOverviewThresholdCheckBox) {
				setOverviewThresholdWorkerEnabled(cb.isSelected());
			} else if (cb == processorOverviewCheckBox) {
				setOverviewProcessorEnabled(cb.isSelected());
			} else if (cb == workerThresholdBorderCheckBox) {
				setThresholdBorderWorkerEnabled(cb.isSelected());
			}  else if (cb == workerThresholdThresholdCheckBox) {
				setThresholdThresholdWorkerEnabled(cb.isSelected());
			}  else if (cb == processorThresholdCheckBox) {
				setThresholdProcessorEnabled(cb.isSelected());
			}  else if (cb == overviewShowRegionCheckBox) {
				overviewPreviewPanel.setShowDetectRegionsEnabled(cb.isSelected());
			} 
		} else if (source instanceof JButton) {
			JButton button = (JButton) source; 
			if (button == closeButton) {
				// The stream is stopped before hiding. setVisible(false) then stops it again and
				// unregisters the enabled workers.
				CameraManager.getInstance().stopImageStreamFromCamera();
				setVisible(false);
			} else if (button == startStreamButton) {
				CameraManager.getInstance().startImageStreamFromCamera(propThresholdCamIndex , thresholdPreviewPanel);
			} else if (button == takeOverviewImageButton) {
				// This follows the same stop, grab and restart sequence as setVisible and
				// thresholdCrossed. The threshold stream is always restarted afterwards, whatever
				// was streaming before.
				CameraManager.getInstance().stopImageStreamFromCamera();
				Image singleImage = CameraManager.getInstance().getSingleImageFromCamera(propOverviewCamIndex);
				overviewPreviewPanel.setImage(singleImage);
				CameraManager.getInstance().startImageStreamFromCamera(propThresholdCamIndex , thresholdPreviewPanel);
			}
		}		
	}
	
	@Override
	public void setVisible(boolean aFlag) {
		super.setVisible(aFlag);
		
		// On show, the frame takes a fresh overview snapshot, restarts the threshold stream and
		// registers every enabled worker. The limits are reapplied from the current property
		// fields.
		if (aFlag) {
			CameraManager.getInstance().stopImageStreamFromCamera();
			//take a overview picture and show it on the screen
			Image singleImage = CameraManager.getInstance().getSingleImageFromCamera(propOverviewCamIndex);
			overviewPreviewPanel.setImage(singleImage);
			//start the camera stream again for the preview
    		CameraManager.getInstance().startImageStreamFromCamera(propThresholdCamIndex, thresholdPreviewPanel);
    		
    		// The limits are set again before registering, so each worker starts with the values
    		// last read by configChanged.
    		if (workerOverviewThresholdEnabled) {
    			workerOverviewThreshold.setColorHigh(propOverviewBrightnessHigh);
    			workerOverviewThreshold.setColorLow(propOverviewBrightnessLow);
				CameraManager.getInstance().addImageWorker(propOverviewCamIndex, workerOverviewThreshold);
			}
			if (processorOverviewEnabled) {
				processorOverview.setColorHigh(propOverviewBrightnessHigh);
				processorOverview.setColorLow(propOverviewBrightnessLow);
				CameraManager.getInstance().addImageWorker(propOverviewCamIndex, processorOverview);
			}
			if (workerThresholdBorderEnabled) {
				workerThresholdBorder.setBorderUpperLimit(propThresholdBorderHigh);
				workerThresholdBorder.setBorderLowerLimit(propThresholdBorderLow);
				CameraManager.getInstance().addImageWorker(propThresholdCamIndex, workerThresholdBorder);
			}
			if (workerThresholdThresholdEnabled) {
				workerThresholdThreshold.setColorHigh(propThresholdBrightnessHigh);
				workerThresholdThreshold.setColorLow(propThresholdBrightnessLow);
				CameraManager.getInstance().addImageWorker(propThresholdCamIndex, workerThresholdThreshold);
			}
			if (processorThresholdEnabled) {
				processorThreshold.setBorderUpperLimit(propThresholdBorderHigh);
				processorThreshold.setBorderLowerLimit(propThresholdBorderLow);
				processorThreshold.setColorHigh(propThresholdBrightnessHigh);
				processorThreshold.setColorLow(propThresholdBrightnessLow);
				CameraManager.getInstance().addImageWorker(propThresholdCamIndex, processorThreshold);
			}
    		
		} else {
			// On hide, only workers whose flag is set are removed, matching what the show branch
			// and the enable setters registered. The flags themselves are kept, so the next show
			// registers the same set again.
			CameraManager.getInstance().stopImageStreamFromCamera();
			
			if (workerOverviewThresholdEnabled) {
				CameraManager.getInstance().removeImageWorker(propOverviewCamIndex, workerOverviewThreshold);
			}
			if (processorOverviewEnabled) {
				CameraManager.getInstance().removeImageWorker(propOverviewCamIndex, processorOverview);
			}
			if (workerThresholdBorderEnabled) {
				CameraManager.getInstance().removeImageWorker(propThresholdCamIndex, workerThresholdBorder);
			}
			if (workerThresholdThresholdEnabled) {
				CameraManager.getInstance().removeImageWorker(propThresholdCamIndex, workerThresholdThreshold);
			}
			if (processorThresholdEnabled) {
				CameraManager.getInstance().removeImageWorker(propThresholdCamIndex, processorThreshold);
			}
		}
	}

	/**
	 * Activates or deactivates the overview image worker. If the state has changed, the worker will be added too
	 * the pool of workers of camera which reveived the overview image or removed from the pool.
	 * 
	 * <i>Default value is false</i>
	 * 
	 * @param enabled new enabled state of the overview image worker.
	 */
	public void setOverviewThresholdWorkerEnabled(boolean enabled) {
		// Acting only on a state change keeps repeated calls from adding or removing the worker
		// twice. The worker is registered under the camera index current at that moment.
		if (workerOverviewThresholdEnabled != enabled) {
			if (enabled) {
				CameraManager.getInstance().addImageWorker(propOverviewCamIndex, workerOverviewThreshold);
			} else {
				CameraManager.getInstance().removeImageWorker(propOverviewCamIndex, workerOverviewThreshold);
			}
			workerOverviewThresholdEnabled = enabled;
		}
	}
	
	/**
	 * Returns the current active state of the overview image worker.
	 * 
	 * @return true if the overview image worker is enabled
	 */
	public boolean isOverviewThresholdWorkerEnabled() {
		return workerOverviewThresholdEnabled;
	}
	
	/**
	 * Activates or deactivates the overview image processor. If the state has changed, the processor will be added too
	 * the pool of processor of camera which reveived the overview image or removed from the pool.
	 * 
	 * <i>Default value is false</i>
	 * 
	 * @param enabled new enabled state of the overview image processor.
	 */
	public void setOverviewProcessorEnabled(boolean enabled) {
		// The same change-only rule applies here, keyed on the overview camera index current at
		// the call.
		if (processorOverviewEnabled != enabled) {
			if (enabled) {
				CameraManager.getInstance().addImageWorker(propOverviewCamIndex, processorOverview);
			} else {
				CameraManager.getInstance().removeImageWorker(propOverviewCamIndex, processorOverview);
			}
			processorOverviewEnabled = enabled;
		}
	}
	
	/**
	 * Returns the current active state of the overview image processor.
	 * 
	 * @return true if the overview image processor is enabled
	 */
	public boolean isOverviewProcessorEnabled() {
		return processorOverviewEnabled;
	}
	
	/**
	 * Activates or deactivates the threshold border worker. If the state has changed, the worker will be added too
	 * the pool of workers of camera which reveived the threshold image or removed from the pool.
	 * 
	 * <i>Default value is false</i>
	 * 
	 * @param enabled new enabled state of the threshold border worker.
	 */
	public void setThresholdBorderWorkerEnabled(boolean enabled) {
		// The same change-only rule applies here, keyed on the threshold camera index current at
		// the call.
		if (workerThresholdBorderEnabled != enabled) {
			if (enabled) {
				CameraManager.getInstance().addImageWorker(propThresholdCamIndex, workerThresholdBorder);
			} else {
				CameraManager.getInstance().removeImageWorker(propThresholdCamIndex, workerThresholdBorder);
			}
			workerThresholdBorderEnabled = enabled;
		}
	}
	
	/**
	 * Returns the current active state of the threshold border worker.
	 * 
	 * @return true if the threshold border worker is enabled
	 */
	public boolean isThresholdBorderWorkerEnabled() {
		return workerThresholdBorderEnabled;
	}
	
	/**
	 * Activates or deactivates the threshold image worker. If the state has changed, the worker will be added too
	 * the pool of workers of camera which reveived the threshold image or removed from the pool.
	 * 
	 * <i>Default value is false</i>
	 * 
	 * @param enabled new enabled state of the threshold image worker.
	 */
	public void setThresholdThresholdWorkerEnabled(boolean enabled) {
		// The same change-only rule applies here, keyed on the threshold camera index current at
		// the call.
		if (workerThresholdThresholdEnabled != enabled) {
			if (enabled) {
				CameraManager.getInstance().addImageWorker(propThresholdCamIndex, workerThresholdThreshold);
			} else {
				CameraManager.getInstance().removeImageWorker(propThresholdCamIndex, workerThresholdThreshold);
			}
			workerThresholdThresholdEnabled = enabled;
		}
	}
	
	/**
	 * Returns the current active state of the threshold image worker.
	 * 
	 * @return true if the threshold image worker is enabled
	 */
	public boolean isThresholdThresholdWorkerEnabled() {
		return workerThresholdThresholdEnabled;
	}
	
	/**
	 * Activates or deactivates the threshold image processor. If the state has changed, the processor will be added too
	 * the pool of processor of camera which reveived the threshold image or removed from the pool.
	 * 
	 * <i>Default value is false</i>
	 * 
	 * @param enabled new enabled state of the threshold image processor.
	 */
	public void setThresholdProcessorEnabled(boolean enabled) {
		// The same change-only rule applies here, keyed on the threshold camera index current at
		// the call.
		if (processorThresholdEnabled != enabled) {
			if (enabled) {
				CameraManager.getInstance().addImageWorker(propThresholdCamIndex, processorThreshold);
			} else {
				CameraManager.getInstance().removeImageWorker(propThresholdCamIndex, processorThreshold);
			}
			processorThresholdEnabled = enabled;
		}
	}
	
	/**
	 * Returns the current active state of the threshold image processor.
	 * 
	 * @return true if the threshold image processor is enabled
	 */
	public boolean isThresholdProcessorEnabled() {
		return processorThresholdEnabled;
	}
	
	/**
	 * Notify all registered listeners if a key stroke has been detected.
	 * 
	 * @param keyLabel The unique label string of the fired key stroke
	 */
	protected void fireKeyStrokeReceived(String keyLabel) {
	    // EventListenerList stores alternating entries of listener class and listener, which is
	    // why the loop starts at length-2 and steps by 2. An empty list notifies nobody.
	    Object [] listeners = textListenerList.getListenerList();
	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = listeners.length-2; i>=0; i-=2) {
	       // Only entries registered under RunDetectionTextListener.class are called, so other
	       // listener types held in the list are skipped.
	       if (listeners[i] == RunDetectionTextListener.class) {
	          ((RunDetectionTextListener)listeners[i+1]).keyStrokeDetected(keyLabel);
	       }
	    }
	}
	
	/**
	 * Adds a listener which will be notified if a key stroke appears
	 * 
	 * @param listener listener which implements the notification method
	 */
	public void addTextListener(RunDetectionTextListener listener) {
		// EventListenerList does not check for duplicates, so a listener added twice is notified
		// twice.
		textListenerList.add(RunDetectionTextListener.class, listener);
	}
	
	/**
	 * Removes a listener which will be notified if a key stroke appears
	 * 
	 * @param listener listener which implements the notification method
	 */
	public void removeTextListener(RunDetectionTextListener listener) {
		// This removes one registration of the listener. A listener that was never added is
		// ignored.
		textListenerList.remove(RunDetectionTextListener.class, listener);
	}
	
	/**
	 * Logic controller to manage the alarms of the overview image processor and the threshold image processor.
	 * Class implements the interfaces of the processor and will take the correct actions which depends on the state of the alarm. 
	 */
	class AlarmManager implements OverviewAlarmListener, ThresholdAlarmListener {
		
		/**
		 * As an inner class it reaches the frame's labels, camera indices and preview panels
		 * directly. It is created by the field initializers, before those labels exist, so it must
		 * not be registered with the processors before initUI has run.
		 */
		public AlarmManager() {
		}
		
		/**
		 * @see OverviewAlarmListener#keyStrokeDetected(OverviewDetectRegion)
		 */
		public void keyStrokeDetected(OverviewDetectRegion region) {
			//show the mapped key of the detected region in the alarm label
			processorOverviewAlarmLabel.setText(region.getMappedKey());
			//find all listeners interested in the key stroke and notifiy them
			fireKeyStrokeReceived(region.getMappedKey());
		}
		
		/**
		 * Removes registered alarm.
		 *  
		 * @see OverviewAlarmListener#keyStrokeLeft()
		 */
		public void keyStrokeLeft() {
			// The label is cleared to an empty string, unlike the single space it starts with. Its
			// preferred size of 150 x 25 keeps the layout stable either way.
			processorOverviewAlarmLabel.setText("");
		}

		/**
		 * Stops the camera stream, takes a single image from the overview camera and shows it on the screen.
		 * Starts the threshold camera stream again.
		 * 
		 * @see ThresholdAlarmListener#thresholdCrossed()
		 */
		public void thresholdCrossed() {
			//show the crossed state in the alarm label
			processorThresholdAlarmLabel.setText("CROSSED");
			
			//play a little alarm before we take the image
			ApplicationConstants.playAudioFile("sounds/ui_begin.wav");
			
			// Every crossing replaces the overview snapshot. The threshold stream is stopped, one
			// overview image is grabbed and the stream is started again, with the two sounds
			// played around the capture.
			CameraManager.getInstance().stopImageStreamFromCamera();

			// This grab uses the overview camera index held when the alarm fires, so a config
			// change takes effect on the next crossing.
			Image image = CameraManager.getInstance().getSingleImageFromCamera(propOverviewCamIndex);
			
			//play a little alarm after we take the picture
			ApplicationConstants.playAudioFile("sounds/ui_end.wav");
			
			overviewPreviewPanel.setImage(image);
			
			CameraManager.getInstance().startImageStreamFromCamera(propThresholdCamIndex, thresholdPreviewPanel);

		}
		
		/**
		 * Removes registered alarm.
		 *  
		 * @see ThresholdAlarmListener#thresholdLeft()
		 */
		public void thresholdLeft() {
			// This mirrors keyStrokeLeft for the threshold label. Only the text is cleared, and
			// the streams and snapshot stay as they are.
			processorThresholdAlarmLabel.setText("");
		}
	}
	
}
