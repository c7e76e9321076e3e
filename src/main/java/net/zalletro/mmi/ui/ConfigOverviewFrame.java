/*
 * Builds an internal frame for setting up an overview camera: choosing one of two cameras and a
 * video format, tuning contrast and brightness, setting low and high bounds for color detection,
 * and managing detection regions that each map to a key. Stored properties flow into the widgets
 * through configChanged, and the OK button writes widget state back under the same keys. Each
 * region is held by the image processor, the region table and the preview panel, which loading and
 * editing keep in step. setVisible starts or stops the stream and attaches or detaches the enabled
 * image workers.
 */
package net.zalletro.mmi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.zalletro.mmi.Camera;
import net.zalletro.mmi.CameraManager;
import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.ConfigManagerChangeListener;
import net.zalletro.mmi.constants.PropertyConstants;
import net.zalletro.mmi.image.detection.OverviewAlarmListener;
import net.zalletro.mmi.image.detection.OverviewDetectRegion;
import net.zalletro.mmi.image.detection.OverviewImageProcessor;
import net.zalletro.mmi.image.worker.ColorImageWorker;
import net.zalletro.mmi.ui.action.PreviewStateChangeAction;
import net.zalletro.mmi.ui.preview.PreviewPanel;
import net.zalletro.mmi.ui.preview.PreviewRegionAddState;
import net.zalletro.mmi.ui.preview.PreviewRegionDeleteState;
import net.zalletro.mmi.util.ui.PanelHelper;

/**
 * Listens to its own widgets, to config changes, to edits of the region table and to alarms from
 * the overview processor.
 */
public class ConfigOverviewFrame extends ConfigFrame
	implements ActionListener, ChangeListener, ConfigManagerChangeListener, TableModelListener, OverviewAlarmListener {
	/**
	 * 1-based index of the camera whose stream and workers this frame controls; camBox positions
	 * are 0-based, so camera N sits at combo index N-1.
	 */
	protected int currentCameraIndex = 1;
	
	protected JComboBox camBox = null;
	protected JComboBox formatBox = null;
	protected PreviewPanel previewPanel = null;
	protected RegionPanel regionPanel = null;
	
	protected JSlider brightnessSlider = null;
	protected JSlider contrastSlider = null;
	/**
	 * Slider-to-camera scale: stateChanged sends slider value times this factor and the
	 * camera-switch code divides by it, so slider 20 sends 40.0 and a camera brightness of 40.0
	 * shows as slider 20.
	 */
	protected float brightnessFactor = 2.0f;
	/**
	 * Same scale for contrast: slider 20 sends 20 * 0.05 = 1.0, and a camera contrast of 1.0 maps
	 * back to slider 20.
	 */
	protected float contrastFactor   = 0.05f;
	
	/**
	 * Both detection bounds run from 0 to 255, and each change goes to the threshold worker and
	 * the overview processor alike.
	 */
	protected JSlider detectColorLowSlider = null;
	protected JSlider detectColorHighSlider = null;
	
	protected JCheckBox showRegionCheckBox = null;
	protected JCheckBox showColorDetectionCheckBox = null;
	protected JCheckBox showOverviewProcessingCheckBox = null;
	
	protected JLabel overviewProcessingAlarmLabel = null;
	
	protected JButton okButton = null;
	protected JButton closeButton = null;
	protected JButton startStreamButton = null;
	
	protected static int CONFIG_OVERVIEW_FRAME_MARGIN_WIDTH  = 20;
	protected static int CONFIG_OVERVIEW_FRAME_MARGIN_HEIGHT = 20;
	
	/**
	 * Pool of key names handed out in turn by getKeyToMap; 26 letters plus 11 digit characters
	 * give 37 entries before the index wraps.
	 */
	protected static String KEYS_TO_MAP = "abcdefghijklmnopqrstuvwxyz01234567890";
	/**
	 * Static, so the position in the pool is shared by all instances of this class.
	 */
	protected static int KEYS_TO_MAP_INDEX = 0;
	
	/**
	 * Attached to the current camera's worker list while thresholdImageWorkerEnabled is true;
	 * setVisible and stateChanged load its low and high bounds from the detection sliders.
	 */
	protected ColorImageWorker thresholdImageWorker = new ColorImageWorker(255, 255, Color.RED);
	/**
	 * Records whether thresholdImageWorker is registered, so the setter adds or removes it only on
	 * a real change; it starts true, so the constructor attaches the worker.
	 */
	protected boolean thresholdImageWorkerEnabled = true;
	
	/**
	 * Starts detached; setOverviewImageProcessorEnabled also registers this frame as its alarm
	 * listener, which is what drives the alarm label.
	 */
	protected OverviewImageProcessor overviewImageProcessor = new OverviewImageProcessor (0, 100, Color.YELLOW, Color.GREEN);
	protected boolean overviewImageProcessorEnabled = false;
	
	
	/**
	 * Order matters: initUI must create the widgets before configChanged writes stored values into
	 * them, and the table listener is added only afterwards, so the regions loaded here do not
	 * pass through tableChanged.
	 */
	public ConfigOverviewFrame (String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super (title, resizable, closable, maximizable, iconifiable);
		initUI ();
		configChanged (ConfigManager.getInstance ().getProperties ());
		
		regionPanel.getTableModel ().addTableModelListener (this);
		
		if (thresholdImageWorkerEnabled) {
			CameraManager.getInstance ().addImageWorker (currentCameraIndex, thresholdImageWorker);
		}
		
		if (overviewImageProcessorEnabled) {
			CameraManager.getInstance ().addImageWorker (currentCameraIndex, overviewImageProcessor);
		}
	}
	
	
	private void initUI () {
		JPanel mainPanel = new JPanel ();
		GridBagLayout mainLayout = new GridBagLayout ();
		mainPanel.setLayout (mainLayout);
		
		// Both cameras are looked up here because their device names label the camera combo box,
		// so two cameras must be available when the frame is built.
		Camera cam1 = CameraManager.getInstance ().getCamera (1);
		Camera cam2 = CameraManager.getInstance ().getCamera (2);
		
		// The preview starts from a single still frame of camera 1 and then receives its live
		// stream; camera 1 matches the initial currentCameraIndex.
		previewPanel = new PreviewPanel (CameraManager.getInstance ().getSingleImageFromCamera (1));
		CameraManager.getInstance ().startImageStreamFromCamera (1, previewPanel);		
		mainPanel.add (previewPanel);
		PanelHelper.addElementToLayout (previewPanel, mainLayout, 0, 0, 1, 4, 50, 100, GridBagConstraints.CENTER);
		
		
		
		
		
		JPanel settingsPanel = new JPanel ();
		settingsPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Camera Settings"));
		GridBagLayout gbl = new GridBagLayout ();
		settingsPanel.setLayout (gbl);
		settingsPanel.setPreferredSize (new Dimension (300, 100));
		
		JLabel camLabel = new JLabel ("Camera");
		String cam1Name = "Cam #1 (" + cam1.getDeviceInfo ().getName () + ")";
		String cam2Name = "Cam #2 (" + cam2.getDeviceInfo ().getName () + ")";
		String[] camNames = new String[] {cam1Name, cam2Name};
		camBox = new JComboBox<> (camNames);
		camBox.setSelectedIndex (0);
		currentCameraIndex = 1;
		// The listener is attached after the initial selection, so selecting index 0 here does not
		// run actionPerformed.
		camBox.addActionListener (this);
		
		PanelHelper.addElementToLayout (camLabel, gbl, 0, 0, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 10, 0, 10));
		settingsPanel.add (camLabel);
		settingsPanel.add (camBox);
		PanelHelper.addElementToLayout (camBox, gbl, 1, 0, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5));		
		
		
		JLabel formatLabel = new JLabel ("Format");
		// Format names and the selected entry come from the current camera; the format branch of
		// actionPerformed later uses the combo index directly into that camera's getFormats array.
		String[] formatNames = CameraManager.getVideoFormatNames (currentCameraIndex);
		formatBox = new JComboBox<> (formatNames);
		formatBox.setSelectedIndex (CameraManager.getActiveVideoFormatIndex (currentCameraIndex));
		formatBox.addActionListener (this);
		
		settingsPanel.add (formatLabel);
		PanelHelper.addElementToLayout (formatLabel, gbl, 0, 1, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 10, 0, 10));
		settingsPanel.add (formatBox);
		PanelHelper.addElementToLayout (formatBox, gbl, 1, 1, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5));		

		mainPanel.add (settingsPanel);
		PanelHelper.addElementToLayout (settingsPanel, mainLayout, 1, 0, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0));
		
		
		
		
		
		
		JPanel imagePanel = new JPanel ();
		imagePanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Image Settings"));
		gbl = new GridBagLayout ();
		imagePanel.setLayout (gbl);
		imagePanel.setPreferredSize (new Dimension (300, 150));
		
		JLabel contrastLabel = new JLabel ("Contrast");
		contrastSlider = new JSlider (JSlider.HORIZONTAL, 0, 100, 1);
		// The change listener is in place before setValue below, so the start value reaches camera
		// 1 at once: (int)(1.0 / 0.05f) truncates to 19, since 0.05f widened to double is slightly
		// above 0.05, giving a contrast of about 0.95.
		contrastSlider.addChangeListener (this);
		contrastSlider.setMajorTickSpacing (25);
		contrastSlider.setMinorTickSpacing (5);
		contrastSlider.setPaintTicks (true);
		contrastSlider.setPaintLabels (true);
		contrastSlider.setValue ((int)(1.0 / contrastFactor));
		
		imagePanel.add (contrastLabel);
		PanelHelper.addElementToLayout (contrastLabel, gbl, 0, 0, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 10, 0, 10));
		imagePanel.add (contrastSlider);
		PanelHelper.addElementToLayout (contrastSlider, gbl, 1, 0, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5));		
		
		
		JLabel brightnessLabel = new JLabel ("Brightness");
		brightnessSlider = new JSlider (JSlider.HORIZONTAL, 0, 100, 1);
		// Likewise the brightness start value is (int)(1.0 / 2.0) = 0, so the camera brightness is
		// set to 0 * 2.0 = 0.0 while the frame is built.
		brightnessSlider.addChangeListener (this);
		brightnessSlider.setMajorTickSpacing (25);
		brightnessSlider.setMinorTickSpacing (5);
		brightnessSlider.setPaintTicks (true);
		brightnessSlider.setPaintLabels (true);
		brightnessSlider.setValue ((int)(1.0 / brightnessFactor));
		
		imagePanel.add (brightnessLabel);
		PanelHelper.addElementToLayout (brightnessLabel, gbl, 0, 1, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 10, 0, 10));
		imagePanel.add (brightnessSlider);
		PanelHelper.addElementToLayout (brightnessSlider, gbl, 1, 1, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5));		
		
		mainPanel.add (imagePanel);
		PanelHelper.addElementToLayout (imagePanel, mainLayout, 1, 1, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0));
				
		
		
		
		
		JPanel detectColorPanel = new JPanel ();
		detectColorPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Color Detection Settings"));
		gbl = new GridBagLayout ();
		detectColorPanel.setLayout (gbl);
		detectColorPanel.setPreferredSize (new Dimension (300, 150));
		
		JLabel detectColorLowLabel = new JLabel ("Lower Border");
		detectColorLowSlider = new JSlider (JSlider.HORIZONTAL, 0, 255, 1);
		// With the listener added first, setValue(255) on both bound sliders sends 255 as low and
		// high bound to the threshold worker and the overview processor during construction.
		detectColorLowSlider.addChangeListener (this);
		detectColorLowSlider.setMajorTickSpacing (50);
		detectColorLowSlider.setMinorTickSpacing (25);
		detectColorLowSlider.setPaintTicks (true);
		detectColorLowSlider.setPaintLabels (true);
		detectColorLowSlider.setValue (255);
		
		detectColorPanel.add (detectColorLowLabel);
		PanelHelper.addElementToLayout (detectColorLowLabel, gbl, 0, 0, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 10, 0, 10));
		detectColorPanel.add (detectColorLowSlider);
		PanelHelper.addElementToLayout (detectColorLowSlider, gbl, 1, 0, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5));		
				
		
		JLabel detectColorHighLabel = new JLabel ("Upper Border");
		detectColorHighSlider = new JSlider (JSlider.HORIZONTAL, 0, 255, 1);
		detectColorHighSlider.addChangeListener (this);
		detectColorHighSlider.setMajorTickSpacing (50);
		detectColorHighSlider.setMinorTickSpacing (25);
		detectColorHighSlider.setPaintTicks (true);
		detectColorHighSlider.setPaintLabels (true);
		detectColorHighSlider.setValue (255);
		
		detectColorPanel.add (detectColorHighLabel);
		PanelHelper.addElementToLayout (detectColorHighLabel, gbl, 0, 1, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 10, 0, 10));
		detectColorPanel.add (detectColorHighSlider);
		PanelHelper.addElementToLayout (detectColorHighSlider, gbl, 1, 1, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets (0, 5, 0, 5));		
		
		mainPanel.add (detectColorPanel);
		PanelHelper.addElementToLayout (detectColorPanel, mainLayout, 1, 2, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0));
		
		
		
		
		
		// RegionPanel's own setup hands previewPanel to its Add and Delete actions, so it must be
		// created after previewPanel.
		regionPanel = new RegionPanel ();
		regionPanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Detection Region Settings"));
		regionPanel.setPreferredSize (new Dimension (300, 280));
		mainPanel.add (regionPanel);
		PanelHelper.addElementToLayout (regionPanel, mainLayout, 2, 0, 1, 2, 50, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0));
		
		
		
		
		
		JPanel activePanel = new JPanel ();
		activePanel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createEtchedBorder (), "Visual Settings"));
		gbl = new GridBagLayout ();
		activePanel.setLayout (gbl);
		activePanel.setPreferredSize (new Dimension (300, 100));
		
		showRegionCheckBox = new JCheckBox ("Enable Regions");
		showRegionCheckBox.setBorder (BorderFactory.createEmptyBorder (0, 10, 0, 0));
		// The checkboxes start from the current state of what they control instead of a fixed
		// default.
		showRegionCheckBox.setSelected (previewPanel.isShowDetectRegionsEnable ());
		activePanel.add (showRegionCheckBox);
		PanelHelper.addElementToLayout (showRegionCheckBox, gbl, 0, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
		showRegionCheckBox.addActionListener (this);
		
		showColorDetectionCheckBox = new JCheckBox ("Enable Detection");
		showColorDetectionCheckBox.setBorder (BorderFactory.createEmptyBorder (0, 10, 0, 0));
		showColorDetectionCheckBox.setSelected (thresholdImageWorkerEnabled);
		activePanel.add (showColorDetectionCheckBox);
		PanelHelper.addElementToLayout (showColorDetectionCheckBox, gbl, 0, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
		showColorDetectionCheckBox.addActionListener (this);
		
		showOverviewProcessingCheckBox = new JCheckBox ("Enable Processor");
		showOverviewProcessingCheckBox.setBorder (BorderFactory.createEmptyBorder (0, 10, 0, 0));
		showOverviewProcessingCheckBox.setSelected (overviewImageProcessorEnabled);
		activePanel.add (showOverviewProcessingCheckBox);
		PanelHelper.addElementToLayout (showOverviewProcessingCheckBox, gbl, 1, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
		showOverviewProcessingCheckBox.addActionListener (this);
		
		// The blank text is the idle state that keyStrokeLeft restores; keyStrokeDetected replaces
		// it with the region's key.
		overviewProcessingAlarmLabel = new JLabel (" ");
		overviewProcessingAlarmLabel.setPreferredSize (new Dimension (120, 25));
		overviewProcessingAlarmLabel.setBorder (BorderFactory.createEtchedBorder ());
		overviewProcessingAlarmLabel.setHorizontalAlignment (SwingConstants.CENTER);
		activePanel.add (overviewProcessingAlarmLabel);
		PanelHelper.addElementToLayout (overviewProcessingAlarmLabel, gbl, 1, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
		
		mainPanel.add (activePanel);
		PanelHelper.addElementToLayout (activePanel, mainLayout, 2, 2, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 0, 0, 0));
		
		
		
		
		
		okButton = new JButton ("OK");
		okButton.setPreferredSize (new Dimension (75, 25));
		mainPanel.add (okButton);
		PanelHelper.addElementToLayout (okButton, mainLayout, 1, 3, 1, 1, 0, 10, GridBagConstraints.EAST);
		okButton.addActionListener (this);
		
		
		
		closeButton = new JButton ("Close");
		closeButton.setPreferredSize (new Dimension (75, 25));
		mainPanel.add (closeButton);
		PanelHelper.addElementToLayout (closeButton, mainLayout, 2, 3, 1, 1, 0, 10, GridBagConstraints.WEST);
		closeButton.addActionListener (this);
		
		
		startStreamButton = new JButton ("Start Stream");
		startStreamButton.setPreferredSize (new Dimension (95, 25));
		mainPanel.add (startStreamButton);
		PanelHelper.addElementToLayout (startStreamButton, mainLayout, 2, 3, 1, 1, 0, 10, GridBagConstraints.CENTER);
		startStreamButton.addActionListener (this);
		
		
		mainPanel.setOpaque (true);		
		setContentPane (mainPanel);		
		
		mainLayout.layoutContainer (mainPanel);
		
		// pack sizes the frame to its layout, then 20 pixels are added each way, e.g. a packed
		// 900x600 becomes 920x620.
		pack ();
		Dimension currentSize = getSize ();		
		setSize (new Dimension ((int)currentSize.getWidth   () + CONFIG_OVERVIEW_FRAME_MARGIN_WIDTH, 
								(int)currentSize.getHeight  () + CONFIG_OVERVIEW_FRAME_MARGIN_HEIGHT));		
	}
	
	
	
	/**
	 * Loads a property set into the widgets and rebuilds all region lists; a null set leaves
	 * everything as it is. Numeric entries go through Integer.valueOf or Double.valueOf, so a
	 * malformed value throws NumberFormatException partway through, after the stream has been
	 * stopped.
	 */
	@Override
	public void configChanged (Properties props) {	
		if (props == null) {
			return;
		}
		
		// This method does not restart the stream itself; the camera and format selections below
		// can reach actionPerformed, whose branches start it again.
		CameraManager.getInstance ().stopImageStreamFromCamera ();

		// the camera property is 1-based, the combo box index 0-based
		camBox.setSelectedIndex (
			Integer.valueOf (
				props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_CAMERA, 
					String.valueOf (currentCameraIndex))) - 1);
		
		// Format, contrast, brightness and detection entries default to the widgets' present
		// values, so a missing key leaves that widget unchanged; slider changes go through
		// stateChanged to the camera and detection workers.
		formatBox.setSelectedIndex (
			Integer.valueOf(
				props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_FORMAT, 
					String.valueOf (formatBox.getSelectedIndex ()))));		
					
		contrastSlider.setValue (
			Integer.valueOf (
				props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_CONTRAST, 
					String.valueOf (contrastSlider.getValue ()))));
		
		brightnessSlider.setValue (
			Integer.valueOf (
				props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_BRIGHTNESS, 
					String.valueOf (brightnessSlider.getValue ()))));
		
		detectColorHighSlider.setValue (
			Integer.valueOf (
				props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_HIGH, 
					String.valueOf (detectColorHighSlider.getValue ()))));
		
		detectColorLowSlider.setValue (
			Integer.valueOf (
				props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_LOW, 
					String.valueOf (detectColorLowSlider.getValue ()))));
		
		
		// All three region holders are emptied before rebuilding, so regions from an earlier load
		// do not stay behind; clearData on the table fires no model event.
		overviewImageProcessor.clearRegionList ();
		regionPanel.clearDetectRegions ();
		previewPanel.clearDetectRegions ();
		
		
		// With no count property the default 0 skips the loop and leaves no regions.
		int numberOfRegions = Integer.valueOf (props.getProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS, 
			String.valueOf (0)));
		
		for (int i = 0; i < numberOfRegions; i++) {
			// Keys follow the pattern regions key, dot, index, dot, field, the same layout the OK
			// button writes; index 2 gives the regions key plus ".2." followed by the X, Y, width,
			// height or key suffix.
			String regionPreString = PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS + "." + i + ".";
			
			// A missing coordinate gives null here and Double.valueOf then throws; a missing key
			// property only leaves mappedKey null.
			double rectX = Double.valueOf (props.getProperty (
				regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_X));
			double rectY = Double.valueOf (props.getProperty (
				regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_Y));
			double rectWidth = Double.valueOf (props.getProperty (
				regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_WIDTH));
			double rectHeight = Double.valueOf (props.getProperty (
				regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_HEIGHT));
			String mappedKey = props.getProperty (
				regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_KEY);
			
			
			
			Rectangle2D rect = new Rectangle2D.Double (rectX, rectY, rectWidth, rectHeight);
			OverviewDetectRegion currentRegion = new OverviewDetectRegion (rect, mappedKey);
			
			// The same region object is passed to all three holders. The table row is added first,
			// and once tableChanged is registered its key-cell update runs before
			// previewPanel.addDetectRegion for this region, which is the case the id guard in
			// tableChanged returns on.
			regionPanel.addDetectRegion (currentRegion);
			overviewImageProcessor.addDetectRegion (currentRegion);
			previewPanel.addDetectRegion (currentRegion);
		}
	}

	/**
	 * Dispatches first on the source's type, then on the exact widget.
	 */
	@Override
	public void actionPerformed (ActionEvent e) {
		Object source = e.getSource ();
		if (source instanceof JComboBox) {
			if (source == camBox) {
				// Combo index 0 is camera 1; re-selecting the active camera does nothing.
				int selectedIndex = camBox.getSelectedIndex () + 1;
				if (selectedIndex != currentCameraIndex) {		
					CameraManager.getInstance ().stopImageStreamFromCamera ();
					CameraManager.getInstance ().startImageStreamFromCamera (selectedIndex, previewPanel);
				
					// currentCameraIndex is updated before the sliders move, because their
					// setValue calls reach stateChanged, which writes to the camera at
					// currentCameraIndex; in the other order the new camera's values would be sent
					// to the old camera.
					currentCameraIndex = selectedIndex;
				
					Camera newCamera = CameraManager.getInstance ().getCamera (selectedIndex);
					float newBrightness = newCamera.getImageBrightness ();
					float newContrast   = newCamera.getImageContrast ();
					
					// Camera values are scaled back to slider positions, e.g. brightness 40.0 /
					// 2.0 = 20 and contrast 1.0 / 0.05 = 20; the cast drops any fraction.
					brightnessSlider.setValue ((int)(newBrightness / brightnessFactor));
					contrastSlider.setValue ((int)(newContrast / contrastFactor));
										
					String[] formatNames = CameraManager.getVideoFormatNames (selectedIndex);
					// The listener is detached while the list is rebuilt, since removeAllItems,
					// addItem and setSelectedIndex can fire action events that would otherwise run
					// the format branch against a half-filled list.
					formatBox.removeActionListener (this);
					formatBox.removeAllItems ();
					for (int i = 0; i < formatNames.length; i++) {
						formatBox.addItem (formatNames[i]);
					}
					formatBox.setSelectedIndex (CameraManager.getActiveVideoFormatIndex (selectedIndex));
					formatBox.addActionListener (this);
					CameraManager.getInstance ().swapImageWorkerLists ();
				}	
				
			} else if (source == formatBox) {
				// The combo index picks from the camera's getFormats array, relying on
				// getVideoFormatNames listing formats in that order; the format is swapped between
				// stopping and restarting the stream.
				int selectedIndex = formatBox.getSelectedIndex ();
				Format selectedFormat = CameraManager.getInstance ().getCamera (currentCameraIndex).getFormats ()[selectedIndex];
				CameraManager.getInstance ().stopImageStreamFromCamera ();
				
				CameraManager.getInstance ().getCamera (currentCameraIndex).setActiveFormat (selectedFormat);
				
				CameraManager.getInstance ().startImageStreamFromCamera (currentCameraIndex, previewPanel);
			}
		} else if (source instanceof JButton) {
			if (source == okButton) {
				// Builds a fresh property set from the widgets using the same keys configChanged
				// reads, so configChanged can load it back; the camera is stored 1-based.
				Properties props = new Properties ();
				
				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_CAMERA, 
					String.valueOf (currentCameraIndex));
				
				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_FORMAT, 
					String.valueOf (formatBox.getSelectedIndex ()));
				
				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_CONTRAST, 
					String.valueOf (contrastSlider.getValue ()));
				
				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_BRIGHTNESS, 
					String.valueOf (brightnessSlider.getValue ()));

				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_HIGH, 
					String.valueOf (detectColorHighSlider.getValue ()));

				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_BRIGHTNESS_LOW, 
					String.valueOf (detectColorLowSlider.getValue ()));	
				
				
				// Regions come from the preview panel's list, whose order also fixes the numbered
				// keys below.
				Vector<OverviewDetectRegion> regions = previewPanel.getDetectRegions ();
				
				props.setProperty (PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS, String.valueOf (regions.size ()));
				
				for (int i = 0; i < regions.size (); i++) {
					OverviewDetectRegion currentRegion = regions.get (i);
					
					String regionPreString = PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS + "." + i + ".";
					
					props.setProperty (
							regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_X, 
							String.valueOf (currentRegion.getRect ().getX ()));
					
					props.setProperty (
							regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_Y, 
							String.valueOf (currentRegion.getRect ().getY ()));
					
					props.setProperty (
							regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_WIDTH, 
							String.valueOf (currentRegion.getRect ().getWidth ()));
					
					props.setProperty (
							regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_HEIGHT, 
							String.valueOf (currentRegion.getRect ().getHeight ()));
					
					// String.valueOf turns a null key into the text "null".
					props.setProperty (
							regionPreString + PropertyConstants.CONFIG_PROP_OVERVIEW_DETECT_REGIONS_KEY, 
							String.valueOf (currentRegion.getMappedKey ()));
				}
				
				// The set goes to ConfigManager and to the finished-event listeners first, then
				// the stream is restarted on the saved camera.
				ConfigManager.getInstance ().setProperties (props);
				
				fireConfigFinishedEvent (props);
				
				CameraManager.getInstance ().stopImageStreamFromCamera ();
				CameraManager.getInstance ().startImageStreamFromCamera (currentCameraIndex, previewPanel);
				
				return;
			} else if (source == closeButton) {
				// Cancelling writes nothing; it stops the stream and reports cancellation.
				CameraManager.getInstance ().stopImageStreamFromCamera ();				
				fireConfigCanceledEvent ();
				
			} else if (source == startStreamButton) {
				// Starts the stream without stopping it first, unlike the other branches.
				CameraManager.getInstance ().startImageStreamFromCamera (currentCameraIndex, previewPanel);
			}
		} else if (source instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox)source;
			if (cb == showRegionCheckBox) {
				// Region display affects only previewPanel; the other two boxes attach or detach
				// image workers through their setters.
				previewPanel.setShowDetectRegionsEnabled (cb.isSelected ());
			} else if (cb == showColorDetectionCheckBox) {
				setThresholdImageWorkerEnabled (cb.isSelected ());
			} else if (cb == showOverviewProcessingCheckBox) {
				setOverviewImageProcessorEnabled (cb.isSelected ());
			}
		}		
	}

	
	/**
	 * Contrast and brightness values are scaled for the camera, e.g. slider 40 gives contrast 40 *
	 * 0.05 = 2.0 or brightness 80.0, while detection bounds pass through unscaled; the bounds go
	 * to both workers whether enabled or not, so they are current when switched on.
	 */
	@Override
	public void stateChanged (ChangeEvent e) {
		Object source = e.getSource ();
		if (source instanceof JSlider) {
			float value = ((JSlider)source).getValue ();
			
			if (source == contrastSlider) {
				CameraManager.getInstance ().getCamera (currentCameraIndex).setImageContrast (value * contrastFactor);
			} else if (source == brightnessSlider) {
				CameraManager.getInstance ().getCamera (currentCameraIndex).setImageBrightness (value * brightnessFactor);
			} else if (source == detectColorLowSlider) {
				thresholdImageWorker.setColorLow ((int)value);
				overviewImageProcessor.setColorLow ((int)value);
			} else if (source == detectColorHighSlider) {
				thresholdImageWorker.setColorHigh ((int)value);
				overviewImageProcessor.setColorHigh ((int)value);
			}
		}
	}
	
	
	/**
	 * Reacts only to edits of a single cell in the Key column (index 2). Whole-table events from
	 * fireTableDataChanged carry column -1 and are skipped, as are the ID renumbering updates in
	 * column 0.
	 */
	@Override
	public void tableChanged (TableModelEvent e) {
		int firstRow = e.getFirstRow ();
		int mColIndex = e.getColumn ();
		if (e.getType() == TableModelEvent.UPDATE && firstRow != -1 && mColIndex != - 1) {
			if (mColIndex == 2) {
				// The ID in column 0 serves as the position in the preview's region list, which
				// holds only while IDs match row order; removeRow renumbers them after a deletion
				// to keep that.
				int id = (Integer)regionPanel.getTableModel ().getValueAt (firstRow, 0);
				String changedKey = (String)regionPanel.getTableModel ().getValueAt (firstRow, 2);
				// Skips rows whose region is not yet in the preview list, such as a row just added
				// during configChanged.
				if (previewPanel.getDetectRegions ().size () <= id) {
					return;
				}
				OverviewDetectRegion changedRegion = previewPanel.getDetectRegions ().get (id);
				// The region with its new key is written back into the preview panel at the same
				// index.
				changedRegion.setMappedKey (changedKey);
				previewPanel.setDetectRegion (id, changedRegion);
			}
		}
	}
	


	/**
	 * Called by the overview processor while this frame is its alarm listener; shows the key of
	 * the region that raised the alarm.
	 */
	@Override
	public void keyStrokeDetected (OverviewDetectRegion region) {
		overviewProcessingAlarmLabel.setText (region.getMappedKey ());
	}
	

	@Override
	public void keyStrokeLeft () {
		overviewProcessingAlarmLabel.setText (" ");
	}
	
	
	/**
	 * Showing restarts the stream on the current camera and attaches the enabled workers with
	 * bounds taken from the sliders; hiding stops the stream and detaches them. The enabled flags
	 * stay as they are, so the next show attaches the same workers again.
	 */
	@Override
	public void setVisible (boolean aFlag) {
		super.setVisible (aFlag);
		if (aFlag) {
			CameraManager.getInstance ().stopImageStreamFromCamera ();
			CameraManager.getInstance ().startImageStreamFromCamera (currentCameraIndex, previewPanel);
			
			if (thresholdImageWorkerEnabled) {
				thresholdImageWorker.setColorHigh (detectColorHighSlider.getValue ());
				thresholdImageWorker.setColorLow (detectColorLowSlider.getValue ());

				CameraManager.getInstance ().addImageWorker (currentCameraIndex, thresholdImageWorker);
			}
			
			if (overviewImageProcessorEnabled) {
				overviewImageProcessor.setColorHigh (detectColorHighSlider.getValue ());
				overviewImageProcessor.setColorLow (detectColorLowSlider.getValue ());
				
				CameraManager.getInstance ().addImageWorker (currentCameraIndex, overviewImageProcessor);
			}			
		} else {
			CameraManager.getInstance ().stopImageStreamFromCamera ();
			
			if (thresholdImageWorkerEnabled) {
				CameraManager.getInstance ().removeImageWorker (currentCameraIndex, thresholdImageWorker);
			}
			if (overviewImageProcessorEnabled) {
				CameraManager.getInstance ().removeImageWorker (currentCameraIndex, overviewImageProcessor);
			}
		}
	}
	
	
	/**
	 * A call with the current state does nothing, so this method never adds or removes the worker
	 * twice; the flag changes only after CameraManager was updated.
	 */
	public void setThresholdImageWorkerEnabled (boolean enabled) {
		if (thresholdImageWorkerEnabled != enabled) {
			if (enabled) {
				CameraManager.getInstance ().addImageWorker (currentCameraIndex, thresholdImageWorker);
			} else {
				CameraManager.getInstance ().removeImageWorker (currentCameraIndex, thresholdImageWorker);
			}
			thresholdImageWorkerEnabled = enabled;
		}
	}
	
	
	public boolean isThresholdImageWorkerEnabled () {
		return this.thresholdImageWorkerEnabled;
	}
	
	
	/**
	 * Enabling also subscribes this frame to the processor's alarms and disabling unsubscribes it,
	 * so the alarm label follows the processor only while it is enabled.
	 */
	public void setOverviewImageProcessorEnabled (boolean enabled) {
		if (overviewImageProcessorEnabled != enabled) {
			if (enabled) {
				overviewImageProcessor.addOverviewAlarmListener (this);
				CameraManager.getInstance ().addImageWorker (currentCameraIndex, overviewImageProcessor);
			} else {
				overviewImageProcessor.removeOverviewAlarmListener (this);
				CameraManager.getInstance ().removeImageWorker (currentCameraIndex, overviewImageProcessor);
			}
			overviewImageProcessorEnabled = enabled;
		}
	}
	
	
	public boolean isOverviewImageProcessorEnabled () {
		return this.overviewImageProcessorEnabled;
	}
	
	
	/**
	 * Registers a region with the processor and the table, but not with the preview panel.
	 */
	public void addDetectRegion (OverviewDetectRegion newRegion) {
		overviewImageProcessor.addDetectRegion (newRegion);
		regionPanel.addDetectRegion (newRegion);
	}
	

	/**
	 * Removes from the processor and the table; the table row is found by comparing rectangles
	 * with the preview panel's list.
	 */
	public void removeDetectRegion (OverviewDetectRegion newRegion) {
		overviewImageProcessor.removeDetectRegion (newRegion);
		regionPanel.removeDetectRegion (newRegion);
	}
	
	/**
	 * Returns the pool character at the current index, then advances with modulo: at index 36, the
	 * last entry, the next index is (36 + 1) % 37 = 0, so the following call starts again at 'a'.
	 */
	public static String getKeyToMap () {
		String key = String.valueOf (KEYS_TO_MAP.charAt (KEYS_TO_MAP_INDEX));
		KEYS_TO_MAP_INDEX = (KEYS_TO_MAP_INDEX + 1) % KEYS_TO_MAP.length ();
		return key;
	}
	
	
	/**
	 * Inner class, so it reaches the frame's previewPanel and regionPanel; holds the region table
	 * and the Add and Delete buttons, whose actions are built from previewPanel with a
	 * PreviewRegionAddState or PreviewRegionDeleteState.
	 */
	class RegionPanel extends JPanel {
		protected JTable table = null;
		
		protected JButton addButton = null;
		protected JButton delButton = null;
		
		
		public RegionPanel () {
			initUI ();
		}
		
		
		private void initUI () {
			GridBagLayout layout = new GridBagLayout ();
			setLayout (layout);
			
			RegionTableModel model = new RegionTableModel ();
			table = new JTable (model);
			table.setRowSelectionAllowed (true);
			
			// The ID and Key columns hold short values and are capped at 30 pixels wide.
			TableColumn columnID = table.getColumnModel ().getColumn (0);
			columnID.setMaxWidth (30);

			TableColumn columnKey = table.getColumnModel ().getColumn (2);
			columnKey.setMaxWidth (30);
			
			table.setPreferredScrollableViewportSize (new Dimension (280, 200));
			JScrollPane scrollPane = new JScrollPane (table);
			
			add (scrollPane);
			PanelHelper.addElementToLayout (scrollPane, layout, 0, 0, 2, 1, 0, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets (0, 5, 0, 5));
			
			addButton = new JButton (new PreviewStateChangeAction ("Add", null, previewPanel, new PreviewRegionAddState (previewPanel, null)));
			addButton.setPreferredSize (new Dimension (75, 25));
			add (addButton);
			PanelHelper.addElementToLayout (addButton, layout, 0, 1, 1, 1, 50, 20, GridBagConstraints.EAST);			
			
			delButton = new JButton (new PreviewStateChangeAction ("Delete", null, previewPanel, new PreviewRegionDeleteState (previewPanel, null)));
			delButton.setPreferredSize (new Dimension (75, 25));
			add (delButton);
			PanelHelper.addElementToLayout (delButton, layout, 1, 1, 1, 1, 50, 20, GridBagConstraints.WEST);
		}		
		
		
		public TableModel getTableModel () {
			return table.getModel ();
		}
		
		
		/**
		 * Appends one row at index currentNumberOfRows, and setValueAt grows the model for the
		 * first cell. The ID written is that row index, so the third region gets ID 2. The ID cell
		 * is set before the key cell because the key update can reach tableChanged, which reads
		 * the ID.
		 */
		public void addDetectRegion (OverviewDetectRegion region) {
			TableModel model = table.getModel ();
			int currentNumberOfRows = model.getRowCount ();
			
			Rectangle2D rect = region.getRect ();
			// Coordinates are cut to whole numbers for display only, e.g. x 10.7, y 20, width
			// 100.2, height 50 give "[10, 20] [100x50]".
			String rectString =
				"[" + (int)rect.getX () + ", " + (int)rect.getY ()
					+ "] [" + (int)rect.getWidth () + "x" + (int)rect.getHeight () + "]";
						
			
			model.setValueAt (currentNumberOfRows, currentNumberOfRows, 0);
			model.setValueAt (rectString, currentNumberOfRows, 1);
			model.setValueAt (region.getMappedKey (), currentNumberOfRows, 2);

			table.updateUI ();
			regionPanel.repaint ();
		}
		
		
		/**
		 * Finds the region's position in the preview list by rectangle equality, scanning from the
		 * end, and removes the table row at that position; this relies on table rows and the
		 * preview list sharing order. Only the last matching rectangle is removed, and with no
		 * match no row is removed.
		 */
		public void removeDetectRegion (OverviewDetectRegion region) {
			Vector<OverviewDetectRegion> regions = previewPanel.getDetectRegions ();
			
			for (int i = regions.size () - 1; i >= 0; i--) {
				Rectangle2D currentRegion = regions.get(i).getRect ();				
				if (currentRegion.equals (region.getRect ())) {
					RegionTableModel model = (RegionTableModel)table.getModel ();
					model.removeRow (i);
					break;
				}
			}
			
			table.updateUI ();
			regionPanel.repaint ();
		}
		
		
		/**
		 * Empties the rows without firing a model event.
		 */
		public void clearDetectRegions () {
			RegionTableModel model = (RegionTableModel)table.getModel ();
			model.clearData ();
		}
	}
	
	
	/**
	 * Each row is an Object[3] of ID, dimension text and key, kept in a Vector; only the Key
	 * column is editable, and a JTable edit there goes through setValueAt and fires the cell
	 * update that tableChanged turns into a new mapped key.
	 */
	class RegionTableModel extends AbstractTableModel {
		protected String[] colNames = {"ID", "Dimensions", "Key"};
		
		protected Vector<Object[]> data = new Vector<Object[]> ();
		
		public RegionTableModel () {
			super ();
		}

		@Override
		public int getColumnCount () {
			return colNames.length;
		}

		@Override
		public int getRowCount () {
			return data.size ();
		}

		public void clearData () {
			data.clear ();
		}
		
		/**
		 * Rows at or past the end are ignored; after removal the IDs of later rows drop by one,
		 * e.g. IDs 0,1,2,3 with row 1 removed become 0,1,2. Each renumbering fires a column-0
		 * update that tableChanged ignores, and a final full-data event refreshes the table.
		 */
		public void removeRow (int row) {
			if (row >= data.size ()) {
				return;
			}
			
			data.remove (row);
			
			// renumber the IDs of the following rows
			for (int i = row; i < data.size (); i++) {
				setValueAt ((Integer)getValueAt (i, 0) - 1, i, 0);
			}
			
			fireTableDataChanged ();
		}

		@Override
		public Object getValueAt (int row, int col) {
			// Vector.get throws when row is out of range.
			Object[] rowObjects = data.get(row);
			return rowObjects[col];
		}

		public Class<?> getColumnClass (int c) {
			if (c == 0) {
				return Integer.class;	// ID
			} else if (c == 1)  {
				return String.class;	// Dimensions
			} else if (c == 2) {
				return String.class;	// Key
			}
			return Object.class;
		}

		public boolean isCellEditable (int row, int col) {
			// Key is editable
			if (col == 2) {
				return true;
			}
			return false;
		}
		
		public String getColumnName (int col) {
			return colNames[col];
		}

		/*
		 * Appends empty rows as needed so that the given row exists.
		 */
		public void setValueAt (Object value, int row, int col) {
			// With 2 rows and row 4 requested, three new rows (2, 3 and 4) are appended, their
			// cells null until set; only the given cell then changes and gets an update event.
			while (row >= data.size ()) {
				data.add (new Object[getColumnCount ()]);
			}
			Object[] rowObjects = data.get (row);
			rowObjects[col] = value;			
			fireTableCellUpdated (row, col);
		}
	}
}
