/*
 * Builds an internal configuration window for threshold detection on one of two cameras, with a
 * live preview fed by CameraManager. The frame listens to all of its own controls. Image sliders
 * are scaled into camera contrast and brightness. Detection sliders push their bounds into a red
 * color overlay, a red border overlay and a yellow threshold processor, and check boxes add or
 * remove those three from the current camera's worker list. The enabled flags and
 * currentCameraIndex are the shared state, and each add or remove uses the camera index current at
 * that moment. Settings round-trip through eight property keys: OK writes them to ConfigManager
 * and configChanged reads them back into the controls.
 */
package net.zalletro.mmi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.media.Format;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalletro.mmi.Camera;
import net.zalletro.mmi.CameraManager;
import net.zalletro.mmi.ConfigManager;
import net.zalletro.mmi.ConfigManagerChangeListener;
import net.zalletro.mmi.constants.PropertyConstants;
import net.zalletro.mmi.image.detection.ThresholdAlarmListener;
import net.zalletro.mmi.image.detection.ThresholdImageProcessor;
import net.zalletro.mmi.image.worker.BorderImageWorker;
import net.zalletro.mmi.image.worker.ColorImageWorker;
import net.zalletro.mmi.ui.preview.PreviewPanel;
import net.zalletro.mmi.util.ui.PanelHelper;

/**
 * Because the frame is the listener for every control, each handler first checks the event source
 * type and then compares the source by identity with the stored control fields.
 */
public class ConfigThresholdFrame extends ConfigFrame implements ActionListener, ChangeListener, ConfigManagerChangeListener, ThresholdAlarmListener {

    /**
     * 1-based camera number, 1 or 2. The camera combo box index is always this value minus one,
     * and every stream start and worker add or remove uses it.
     */
    protected int currentCameraIndex = 1;
    protected JComboBox camBox = null;
    protected JComboBox formatBox = null;
    /**
     * Passed to every startImageStreamFromCamera call, so whichever camera is streaming draws into
     * this one panel.
     */
    protected PreviewPanel previewPanel = null;
    protected JSlider brightnessSlider = null;
    protected JSlider contrastSlider = null;
    protected JSlider detectColorLowSlider = null;
    protected JSlider detectColorHighSlider = null;
    protected JSlider detectBorderLowSlider = null;
    protected JSlider detectBorderHighSlider = null;
    protected JCheckBox showColorDetectionCheckBox = null;
    protected JCheckBox showBorderCheckBox = null;
    protected JCheckBox showThresholdProcessingCheckBox = null;
    protected JLabel thresholdProcessingAlarmLabel = null;
    protected JButton okButton = null;
    protected JButton closeButton = null;
    protected JButton startStreamButton = null;

    /**
     * Scale from contrast slider to camera: camera contrast = slider value * 0.05. The 0..100
     * slider therefore spans 0.0 to 5.0, and slider 40 gives 2.0.
     */
    protected float contrastFactor = .05f;
    /**
     * Scale from brightness slider to camera: camera brightness = slider value * 2, so 0..100
     * spans 0 to 200, and slider 50 gives 100.
     */
    protected float brightnessFactor = 2f;
    /**
     * Extra pixels added to the packed width and height at the end of initUI.
     */
    protected static int CONFIG_THRESHOLD_FRAME_MARGIN_WIDTH = 20;
    protected static int CONFIG_THRESHOLD_FRAME_MARGIN_HEIGHT = 20;

    /**
     * Red overlay whose color bounds follow the two color detection sliders. Its flag records
     * whether the setter has put it on the current camera's worker list.
     */
    protected ColorImageWorker thresholdImageWorker = new ColorImageWorker(255, 255, Color.RED);
    protected boolean thresholdImageWorkerEnabled = false;
    /**
     * Red overlay whose limits follow the two border detection sliders. Its flag works the same
     * way as the color overlay's.
     */
    protected BorderImageWorker borderImageWorker = new BorderImageWorker(0, 0, Color.RED);
    protected boolean borderImageWorkerEnabled = false;
    /**
     * Receives the same color and border bounds as both overlays, so the alarm reacts to the range
     * the overlays show. It reports back through thresholdCrossed and thresholdLeft.
     */
    protected ThresholdImageProcessor thresholdImageProcessor = new ThresholdImageProcessor(0, 100, 0f, 0f, Color.YELLOW);
    protected boolean thresholdImageProcessorEnabled = false;

    /**
     * initUI has to run before configChanged, because configChanged writes into the combo boxes
     * and sliders that initUI creates. Stored properties then override the defaults that initUI
     * set.
     */
    public ConfigThresholdFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
        this.initUI();
        this.configChanged(ConfigManager.getInstance().getProperties());
        if (this.thresholdImageWorkerEnabled) {
            CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.thresholdImageWorker);
        }
        if (this.borderImageWorkerEnabled) {
            CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.borderImageWorker);
        }
    }

    /**
     * Starts streaming camera 1 as soon as the preview exists, before any stored settings are
     * applied. Cameras 1 and 2 are both fetched and dereferenced for their device names, so both
     * must exist when the frame is built.
     */
    private void initUI() {
        JPanel mainPanel = new JPanel();
        GridBagLayout mainLayout = new GridBagLayout();
        mainPanel.setLayout(mainLayout);

        Camera cam1 = CameraManager.getInstance().getCamera(1);
        Camera cam2 = CameraManager.getInstance().getCamera(2);

        // Preview Panel
        this.previewPanel = new PreviewPanel(CameraManager.getInstance().getSingleImageFromCamera(1));
        CameraManager.getInstance().startImageStreamFromCamera(1, previewPanel);
        mainPanel.add(this.previewPanel);
        PanelHelper.addElementToLayout(previewPanel, mainLayout, 0, 0, 1, 4, 50, 100, GridBagConstraints.CENTER);

        // Settings
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Camera Settings"));
        GridBagLayout settingsLayout = new GridBagLayout();
        settingsPanel.setLayout(settingsLayout);
        settingsPanel.setPreferredSize(new Dimension(300, 100));
        mainPanel.add(settingsPanel);
        PanelHelper.addElementToLayout(settingsPanel, mainLayout, 1, 0, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
        JLabel camLabel = new JLabel("Camera");
        // Combo entry i names camera i + 1, which is why actionPerformed adds one to the selected
        // index.
        String cam1Name = "Cam #1 (" + cam1.getDeviceInfo().getName() + ")";
        String cam2Name = "Cam #2 (" + cam2.getDeviceInfo().getName() + ")";
        String[] camNames = new String[]{cam1Name, cam2Name};
        this.camBox = new JComboBox(camNames);
        // Selection and currentCameraIndex are set before the listener is attached, so this
        // initial selection does not reach actionPerformed.
        this.camBox.setSelectedIndex(0);
        this.currentCameraIndex = 1;
        this.camBox.addActionListener(this);
        PanelHelper.addElementToLayout(camLabel, settingsLayout, 0, 0, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        settingsPanel.add(camLabel);
        settingsPanel.add(this.camBox);
        PanelHelper.addElementToLayout(this.camBox, settingsLayout, 1, 0, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));
        JLabel formatLabel = new JLabel("Format");
        // The format list and its selection come from the camera active now. actionPerformed
        // rebuilds both when the camera changes.
        String[] formatNames = CameraManager.getVideoFormatNames(this.currentCameraIndex);
        this.formatBox = new JComboBox(formatNames);
        this.formatBox.setSelectedIndex(CameraManager.getActiveVideoFormatIndex(this.currentCameraIndex));
        this.formatBox.addActionListener(this);
        settingsPanel.add(formatLabel);
        PanelHelper.addElementToLayout(formatLabel, settingsLayout, 0, 1, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        settingsPanel.add(this.formatBox);
        PanelHelper.addElementToLayout(this.formatBox, settingsLayout, 1, 1, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));

        // Image Settings
        JPanel imagePanel = new JPanel();
        imagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Image Settings"));
        GridBagLayout imageLayout = new GridBagLayout();
        imagePanel.setLayout(imageLayout);
        imagePanel.setPreferredSize(new Dimension(300, 150));
        mainPanel.add(imagePanel);
        PanelHelper.addElementToLayout(imagePanel, mainLayout, 1, 1, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
        JLabel contrastLabel = new JLabel("Contrast");
        // The listener is attached before setValue, so the setValue below already fires
        // stateChanged. (int)(1.0 / 0.05f) truncates: the float 0.05f is slightly above 0.05, the
        // quotient lands just under 20, the slider is set to 19, and camera 1 gets contrast 19 *
        // 0.05 = 0.95.
        this.contrastSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 1);
        this.contrastSlider.addChangeListener(this);
        this.contrastSlider.setMajorTickSpacing(25);
        this.contrastSlider.setMinorTickSpacing(5);
        this.contrastSlider.setPaintTicks(true);
        this.contrastSlider.setPaintLabels(true);
        this.contrastSlider.setValue((int) (1.0 / this.contrastFactor));
        imagePanel.add(contrastLabel);
        PanelHelper.addElementToLayout(contrastLabel, imageLayout, 0, 0, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        imagePanel.add(this.contrastSlider);
        PanelHelper.addElementToLayout(contrastSlider, imageLayout, 1, 0, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));
        JLabel brightnessLabel = new JLabel("Brightness");
        // setValue below fires stateChanged as well. (int)(1.0 / 2f) is 0, so the slider moves
        // from 1 to 0 and camera 1 brightness is set to 0 * 2 = 0.
        this.brightnessSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 1);
        this.brightnessSlider.addChangeListener(this);
        this.brightnessSlider.setMajorTickSpacing(25);
        this.brightnessSlider.setMinorTickSpacing(5);
        this.brightnessSlider.setPaintTicks(true);
        this.brightnessSlider.setPaintLabels(true);
        this.brightnessSlider.setValue((int) (1.0 / this.brightnessFactor));
        imagePanel.add(brightnessLabel);
        PanelHelper.addElementToLayout(brightnessLabel, imageLayout, 0, 1, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        imagePanel.add(this.brightnessSlider);
        PanelHelper.addElementToLayout(brightnessSlider, imageLayout, 1, 1, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));

        // Color detection 
        JPanel detectColorPanel = new JPanel();
        detectColorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Color Detection Settings"));
        GridBagLayout detectColorLayout = new GridBagLayout();
        detectColorPanel.setLayout(detectColorLayout);
        detectColorPanel.setPreferredSize(new Dimension(300, 150));
        mainPanel.add(detectColorPanel);
        PanelHelper.addElementToLayout(detectColorPanel, mainLayout, 1, 2, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
        JLabel detectColorLowLabel = new JLabel("Lower Border");
        // Color bounds run 0..255. Moving the slider from 1 to 255 after the listener is attached
        // pushes 255 into both the overlay and the processor.
        this.detectColorLowSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 255, 1);
        this.detectColorLowSlider.addChangeListener(this);
        this.detectColorLowSlider.setMajorTickSpacing(50);
        this.detectColorLowSlider.setMinorTickSpacing(25);
        this.detectColorLowSlider.setPaintTicks(true);
        this.detectColorLowSlider.setPaintLabels(true);
        this.detectColorLowSlider.setValue(255);
        detectColorPanel.add(detectColorLowLabel);
        PanelHelper.addElementToLayout(detectColorLowLabel, detectColorLayout, 0, 0, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        detectColorPanel.add(this.detectColorLowSlider);
        PanelHelper.addElementToLayout(detectColorLowSlider, detectColorLayout, 1, 0, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));
        JLabel detectColorHighLabel = new JLabel("Upper Border");
        // Starts at 255 like the lower bound, so both color bounds are 255 until settings or the
        // user change them.
        this.detectColorHighSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 255, 1);
        this.detectColorHighSlider.addChangeListener(this);
        this.detectColorHighSlider.setMajorTickSpacing(50);
        this.detectColorHighSlider.setMinorTickSpacing(25);
        this.detectColorHighSlider.setPaintTicks(true);
        this.detectColorHighSlider.setPaintLabels(true);
        this.detectColorHighSlider.setValue(255);
        detectColorPanel.add(detectColorHighLabel);
        PanelHelper.addElementToLayout(detectColorHighLabel, detectColorLayout, 0, 1, 1, 1, 20, 50, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        detectColorPanel.add(this.detectColorHighSlider);
        PanelHelper.addElementToLayout(detectColorHighSlider, detectColorLayout, 1, 1, 1, 1, 80, 50, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));

        // Border detection 
        JPanel detectBorderPanel = new JPanel();
        detectBorderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Border Detection Settings"));
        GridBagLayout detectBorderLayout = new GridBagLayout();
        detectBorderPanel.setLayout(detectBorderLayout);
        detectBorderPanel.setPreferredSize(new Dimension(300, 150));
        mainPanel.add(detectBorderPanel);
        PanelHelper.addElementToLayout(detectBorderPanel, mainLayout, 2, 0, 1, 2, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));
        JLabel detectBorderLowLabel = new JLabel("Lower Border");
        // Border limits run 0..100 on vertical sliders. Setting 100 after the listener is attached
        // pushes 100 into the border overlay and the processor.
        this.detectBorderLowSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 1);
        this.detectBorderLowSlider.addChangeListener(this);
        this.detectBorderLowSlider.setMajorTickSpacing(25);
        this.detectBorderLowSlider.setMinorTickSpacing(5);
        this.detectBorderLowSlider.setPaintTicks(true);
        this.detectBorderLowSlider.setPaintLabels(true);
        this.detectBorderLowSlider.setValue(100);
        detectBorderPanel.add(detectBorderLowLabel);
        PanelHelper.addElementToLayout(detectBorderLowLabel, detectBorderLayout, 5, 1, 1, 1, 20, 20, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        detectBorderPanel.add(this.detectBorderLowSlider);
        PanelHelper.addElementToLayout(detectBorderLowSlider, detectBorderLayout, 5, 2, 1, 4, 20, 10, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));
        JLabel detectBorderHighLabel = new JLabel("Upper Border");
        // Starts at 100 like the lower limit, so both border limits begin at 100.
        this.detectBorderHighSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 1);
        this.detectBorderHighSlider.addChangeListener(this);
        this.detectBorderHighSlider.setMajorTickSpacing(25);
        this.detectBorderHighSlider.setMinorTickSpacing(5);
        this.detectBorderHighSlider.setPaintTicks(true);
        this.detectBorderHighSlider.setPaintLabels(true);
        this.detectBorderHighSlider.setValue(100);
        detectBorderPanel.add(detectBorderHighLabel);
        PanelHelper.addElementToLayout(detectBorderHighLabel, detectBorderLayout, 6, 1, 1, 1, 20, 20, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10));
        detectBorderPanel.add(this.detectBorderHighSlider);
        PanelHelper.addElementToLayout(detectBorderHighSlider, detectBorderLayout, 6, 2, 1, 4, 20, 10, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5));

        // Visual settings
        JPanel activePanel = new JPanel();
        activePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Visual Settings"));
        GridBagLayout activeLayout = new GridBagLayout();
        activePanel.setLayout(activeLayout);
        activePanel.setPreferredSize(new Dimension(300, 100));
        mainPanel.add(activePanel);
        PanelHelper.addElementToLayout(activePanel, mainLayout, 2, 2, 1, 1, 50, 10, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0));

        // Each check box starts from its enabled flag. Through actionPerformed it calls the
        // matching setter, which does the actual add or remove.
        this.showBorderCheckBox = new JCheckBox("Enable Borders");
        this.showBorderCheckBox.setSelected(this.borderImageWorkerEnabled);
        this.showBorderCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        activePanel.add(this.showBorderCheckBox);
        PanelHelper.addElementToLayout(this.showBorderCheckBox, activeLayout, 0, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
        this.showBorderCheckBox.addActionListener(this);

        this.showColorDetectionCheckBox = new JCheckBox("Enable Detection");
        this.showColorDetectionCheckBox.setSelected(this.thresholdImageWorkerEnabled);
        this.showColorDetectionCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        activePanel.add(this.showColorDetectionCheckBox);
        PanelHelper.addElementToLayout(this.showColorDetectionCheckBox, activeLayout, 0, 1, 1, 1, 50, 50, GridBagConstraints.WEST);
        this.showColorDetectionCheckBox.addActionListener(this);

        this.showThresholdProcessingCheckBox = new JCheckBox("Enable Processor");
        this.showThresholdProcessingCheckBox.setSelected(this.thresholdImageProcessorEnabled);
        this.showThresholdProcessingCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        activePanel.add(this.showThresholdProcessingCheckBox);
        PanelHelper.addElementToLayout(this.showThresholdProcessingCheckBox, activeLayout, 1, 0, 1, 1, 50, 50, GridBagConstraints.WEST);
        this.showThresholdProcessingCheckBox.addActionListener(this);

        // Text is switched between ALARM and empty by the threshold callbacks. The fixed preferred
        // size keeps the layout steady when the text changes.
        this.thresholdProcessingAlarmLabel = new JLabel(" ");
        this.thresholdProcessingAlarmLabel.setPreferredSize(new Dimension(120, 25));
        this.thresholdProcessingAlarmLabel.setBorder(BorderFactory.createEtchedBorder());
        this.thresholdProcessingAlarmLabel.setHorizontalAlignment(SwingConstants.CENTER);
        activePanel.add(this.thresholdProcessingAlarmLabel);
        PanelHelper.addElementToLayout(this.thresholdProcessingAlarmLabel, activeLayout, 1, 1, 1, 1, 50, 50, GridBagConstraints.WEST);

        this.okButton = new JButton("OK");
        this.okButton.setPreferredSize(new Dimension(75, 25));
        mainPanel.add(this.okButton);
        PanelHelper.addElementToLayout(this.okButton, mainLayout, 1, 3, 1, 1, 0, 10, GridBagConstraints.EAST);
        this.okButton.addActionListener(this);

        this.closeButton = new JButton("Close");
        this.closeButton.setPreferredSize(new Dimension(75, 25));
        mainPanel.add(this.closeButton);
        PanelHelper.addElementToLayout(this.closeButton, mainLayout, 2, 3, 1, 1, 0, 10, GridBagConstraints.WEST);
        this.closeButton.addActionListener(this);

        // Starts the stream for the current camera into the preview without changing any worker
        // registration.
        this.startStreamButton = new JButton("Start Stream");
        this.startStreamButton.setPreferredSize(new Dimension(95, 25));
        mainPanel.add(this.startStreamButton);
        PanelHelper.addElementToLayout(this.startStreamButton, mainLayout, 2, 3, 1, 1, 0, 10, GridBagConstraints.CENTER);
        this.startStreamButton.addActionListener(this);

        mainPanel.setOpaque(true);
        this.setContentPane(mainPanel);
        // After layout and pack, the frame grows by the margin constants; a packed 900x600 frame
        // becomes 920x620.
        mainLayout.layoutContainer(mainPanel);
        this.pack();
        Dimension currentSize = this.getSize();
        this.setSize(new Dimension((int) currentSize.getWidth() + CONFIG_THRESHOLD_FRAME_MARGIN_WIDTH, (int) currentSize.getHeight() + CONFIG_THRESHOLD_FRAME_MARGIN_HEIGHT));
    }

    @Override
    public void configChanged(Properties props) {
        if (props == null) {
            return;
        }

        // The stream is stopped before the controls are rewritten, so any restart comes from the
        // camera or format handlers.
        CameraManager.getInstance().stopImageStreamFromCamera();
        // the stored camera number is 1-based, the combo box index 0-based
        this.camBox.setSelectedIndex(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_CAMERA, String.valueOf(this.currentCameraIndex))) - 1);
        // The stored format is the 0-based combo index written by the OK handler, not a camera
        // number.
        formatBox.setSelectedIndex(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_FORMAT, String.valueOf(this.formatBox.getSelectedIndex()))));
        // Each slider setValue that changes the value fires stateChanged, so the restored numbers
        // reach the camera and the detectors immediately.
        this.contrastSlider.setValue(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_CONTRAST, String.valueOf(this.contrastSlider.getValue()))));
        this.brightnessSlider.setValue(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_BRIGHTNESS, String.valueOf(this.brightnessSlider.getValue()))));
        // The upper color bound is restored before the lower one, and the upper border limit
        // before the lower one.
        this.detectColorHighSlider.setValue(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_HIGH, String.valueOf(this.detectColorHighSlider.getValue()))));
        this.detectColorLowSlider.setValue(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_LOW, String.valueOf(this.detectColorLowSlider.getValue()))));
        this.detectBorderHighSlider.setValue(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BORDER_HIGH, String.valueOf(this.detectBorderHighSlider.getValue()))));
        this.detectBorderLowSlider.setValue(Integer.valueOf(props.getProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BORDER_LOW, String.valueOf(this.detectBorderLowSlider.getValue()))));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof JComboBox) {
            if (source == this.camBox) {
                // Combo index 0 means camera 1.
                int selectedIndex = this.camBox.getSelectedIndex() + 1;
                // Re-selecting the camera already in use, such as the programmatic selection from
                // configChanged with an unchanged value, does nothing. The stream is restarted
                // only on a real switch.
                if (selectedIndex != this.currentCameraIndex) {
                    CameraManager.getInstance().stopImageStreamFromCamera();
                    CameraManager.getInstance().startImageStreamFromCamera(selectedIndex, this.previewPanel);
                    // currentCameraIndex is updated before the sliders move. The stateChanged
                    // calls those moves trigger therefore write to the new camera, not the old
                    // one. A camera brightness of 100 divided by 2 puts the slider at 50, and
                    // stateChanged writes back 50 * 2 = 100.
                    this.currentCameraIndex = selectedIndex;
                    Camera newCamera = CameraManager.getInstance().getCamera(selectedIndex);
                    // update sliders from camera properties (contrast, brightness)
                    float newBrightness = newCamera.getImageBrightness();
                    float newContrast = newCamera.getImageContrast();
                    this.brightnessSlider.setValue((int) (newBrightness / this.brightnessFactor));
                    this.contrastSlider.setValue((int) (newContrast / this.contrastFactor));
                    // set format list
                    String[] formatNames = CameraManager.getVideoFormatNames(selectedIndex);
                    // The listener is detached while the list is rebuilt. Otherwise
                    // removeAllItems, addItem and setSelectedIndex would run the format handler,
                    // stopping the stream and switching format on intermediate selections.
                    this.formatBox.removeActionListener(this);
                    this.formatBox.removeAllItems();
                    for (int i = 0; i < formatNames.length; i++) {
                        this.formatBox.addItem(formatNames[i]);
                    }
                    this.formatBox.setSelectedIndex(CameraManager.getActiveVideoFormatIndex(selectedIndex));
                    this.formatBox.addActionListener(this);
                    // This is the last step of a camera switch, after the stream, the sliders and
                    // the format list already point at the new camera.
                    CameraManager.getInstance().swapImageWorkerLists();
                    return;
                }
            } else if (source == formatBox) {
                // The combo index is used directly as an index into getFormats(), so the listed
                // names must line up one-to-one with that array.
                int selectedIndex = this.formatBox.getSelectedIndex();
                Format selectedFormat = CameraManager.getInstance().getCamera(this.currentCameraIndex).getFormats()[selectedIndex];
                // The stream is stopped around setActiveFormat and restarted so the preview picks
                // up the new format.
                CameraManager.getInstance().stopImageStreamFromCamera();
                CameraManager.getInstance().getCamera(this.currentCameraIndex).setActiveFormat(selectedFormat);
                CameraManager.getInstance().startImageStreamFromCamera(this.currentCameraIndex, this.previewPanel);
            }
        } else if (source instanceof JButton) {
            if (source == this.okButton) {
                // Writes the same eight keys that configChanged reads. The camera is 1-based and
                // the format is the 0-based combo index. The rest are raw slider positions, not
                // the scaled camera values; contrast is stored as 19, not 0.95.
                Properties props = new Properties();
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_CAMERA, String.valueOf(this.currentCameraIndex));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_FORMAT, String.valueOf(this.formatBox.getSelectedIndex()));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_CONTRAST, String.valueOf(this.contrastSlider.getValue()));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_BRIGHTNESS, String.valueOf(this.brightnessSlider.getValue()));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_HIGH, String.valueOf(this.detectColorHighSlider.getValue()));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BRIGHTNESS_LOW, String.valueOf(this.detectColorLowSlider.getValue()));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BORDER_HIGH, String.valueOf(this.detectBorderHighSlider.getValue()));
                props.setProperty(PropertyConstants.CONFIG_PROP_THRESHOLD_DETECT_BORDER_LOW, String.valueOf(this.detectBorderLowSlider.getValue()));
                // ConfigManager holds the new settings before listeners of the finished event are
                // told. The stream is then restarted for the saved camera.
                ConfigManager.getInstance().setProperties(props);
                this.fireConfigFinishedEvent(props);
                CameraManager.getInstance().stopImageStreamFromCamera();
                CameraManager.getInstance().startImageStreamFromCamera(this.currentCameraIndex, this.previewPanel);
            } else if (source == this.closeButton) {
                // Nothing is written to ConfigManager on close. Contrast and brightness already
                // pushed to the cameras by the sliders stay applied.
                CameraManager.getInstance().stopImageStreamFromCamera();
                this.fireConfigCanceledEvent();
            } else if (source == this.startStreamButton) {
                CameraManager.getInstance().startImageStreamFromCamera(this.currentCameraIndex, this.previewPanel);
            }
        } else if (source instanceof JCheckBox) {
            // Each setter ignores a value equal to its current flag, so a repeated event cannot
            // add a worker twice.
            JCheckBox cb = (JCheckBox) source;
            if (cb == this.showBorderCheckBox) {
                this.setBorderImageWorkerEnabled(cb.isSelected());
            } else if (cb == this.showColorDetectionCheckBox) {
                this.setThresholdImageWorkerEnabled(cb.isSelected());
            } else if (cb == this.showThresholdProcessingCheckBox) {
                this.setThresholdImageProcessorEnabled(cb.isSelected());
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (source instanceof JSlider) {
            float value = ((JSlider) source).getValue();
            if (source == this.contrastSlider) {
                // Contrast slider 40 gives 40 * 0.05 = 2.0 on the current camera.
                CameraManager.getInstance().getCamera(this.currentCameraIndex).setImageContrast(value * this.contrastFactor);
            } else if (source == this.brightnessSlider) {
                CameraManager.getInstance().getCamera(this.currentCameraIndex).setImageBrightness(value * this.brightnessFactor);
            } else if (source == this.detectColorLowSlider) {
                // Color bounds go to both the overlay and the processor even when either is
                // disabled, so whichever is enabled later already holds the current range.
                this.thresholdImageWorker.setColorLow((int) value);
                this.thresholdImageProcessor.setColorLow((int) value);
            } else if (source == this.detectColorHighSlider) {
                this.thresholdImageWorker.setColorHigh((int) value);
                this.thresholdImageProcessor.setColorHigh((int) value);
            } else if (source == this.detectBorderLowSlider) {
                // Border limits are shared the same way between the border overlay and the
                // processor.
                this.borderImageWorker.setBorderLowerLimit((int) value);
                this.thresholdImageProcessor.setBorderLowerLimit((int) value);
            } else if (source == this.detectBorderHighSlider) {
                this.borderImageWorker.setBorderUpperLimit((int) value);
                this.thresholdImageProcessor.setBorderUpperLimit((int) value);
            }
        }
    }

    @Override    
    public void thresholdCrossed() {
        this.thresholdProcessingAlarmLabel.setText("ALARM");
    }

    @Override    
    public void thresholdLeft() {
        // Clears the label; the initial text was a single space, this is empty.
        this.thresholdProcessingAlarmLabel.setText("");
    }

    @Override
    public void setVisible(boolean aFlag) {

        // The superclass makes the visibility change before any stream or worker calls.
        super.setVisible(aFlag);
        if (aFlag) {
            CameraManager.getInstance().stopImageStreamFromCamera();
            CameraManager.getInstance().startImageStreamFromCamera(this.currentCameraIndex, this.previewPanel);
            // Bounds are copied from the sliders again before the add, so the worker matches the
            // controls even if they changed while it was off the list.
            if (this.thresholdImageWorkerEnabled) {
                this.thresholdImageWorker.setColorHigh(this.detectColorHighSlider.getValue());
                this.thresholdImageWorker.setColorLow(this.detectColorLowSlider.getValue());
                CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.thresholdImageWorker);
            }
            if (this.borderImageWorkerEnabled) {
                this.borderImageWorker.setBorderUpperLimit(this.detectBorderHighSlider.getValue());
                this.borderImageWorker.setBorderLowerLimit(this.detectBorderLowSlider.getValue());
                CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.borderImageWorker);
            }
            if (this.thresholdImageProcessorEnabled) {
                this.thresholdImageProcessor.setColorHigh(this.detectColorHighSlider.getValue());
                this.thresholdImageProcessor.setColorLow(this.detectColorLowSlider.getValue());
                this.thresholdImageProcessor.setBorderUpperLimit(this.detectBorderHighSlider.getValue());
                this.thresholdImageProcessor.setBorderLowerLimit(this.detectBorderLowSlider.getValue());
                CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.thresholdImageProcessor);
            }
        } else {
            // Removal uses currentCameraIndex, so it targets the camera that is current when the
            // frame is hidden.
            CameraManager.getInstance().stopImageStreamFromCamera();
            if (this.thresholdImageWorkerEnabled) {
                CameraManager.getInstance().removeImageWorker(this.currentCameraIndex, this.thresholdImageWorker);
            }
            if (this.borderImageWorkerEnabled) {
                CameraManager.getInstance().removeImageWorker(this.currentCameraIndex, this.borderImageWorker);
            }
            if (this.thresholdImageProcessorEnabled) {
                CameraManager.getInstance().removeImageWorker(this.currentCameraIndex, this.thresholdImageProcessor);
            }
        }
    }

    /**
     * Acts only on a real change, so it never adds the same worker twice and only removes one
     * after an enable. The add or remove targets the camera current at call time.
     */
    public void setThresholdImageWorkerEnabled(boolean enabled) {
        if (this.thresholdImageWorkerEnabled != enabled) {
            if (enabled) {
                CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.thresholdImageWorker);
            } else {
                CameraManager.getInstance().removeImageWorker(this.currentCameraIndex, this.thresholdImageWorker);
            }
            this.thresholdImageWorkerEnabled = enabled;
        }
    }

    public boolean isThresholdImageWorkerEnabled() {
        return this.thresholdImageWorkerEnabled;
    }

    /**
     * Same rules as the color overlay setter, applied to the border overlay.
     */
    public void setBorderImageWorkerEnabled(boolean enabled) {
        if (this.borderImageWorkerEnabled != enabled) {
            if (enabled) {
                CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.borderImageWorker);
            } else {
                CameraManager.getInstance().removeImageWorker(this.currentCameraIndex, this.borderImageWorker);
            }
            this.borderImageWorkerEnabled = enabled;
        }
    }

    public boolean isBorderImageWorkerEnabled() {
        return this.borderImageWorkerEnabled;
    }

    /**
     * The frame subscribes to alarms before the processor is added and unsubscribes before it is
     * removed. The alarm label therefore follows the processor for as long as the flag is true.
     */
    public void setThresholdImageProcessorEnabled(boolean enabled) {
        if (this.thresholdImageProcessorEnabled != enabled) {
            if (enabled) {
                this.thresholdImageProcessor.addThresholdAlarmListener(this);
                CameraManager.getInstance().addImageWorker(this.currentCameraIndex, this.thresholdImageProcessor);
            } else {
                this.thresholdImageProcessor.removeThresholdAlarmListener(this);
                CameraManager.getInstance().removeImageWorker(this.currentCameraIndex, this.thresholdImageProcessor);
            }
            this.thresholdImageProcessorEnabled = enabled;
        }
    }

    public boolean isThresholdImageProcessorEnabled() {
        return this.thresholdImageProcessorEnabled;
    }
}
