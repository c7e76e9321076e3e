/*
 * Shows the latest camera frame stretched to fill the panel, outlines each detection region with
 * its mapped key as a label, and XOR-fills a rectangle while one is being dragged. Frames arrive
 * through newImageAvailable or setImage, and each of these stores the image and asks for a
 * repaint. Region rectangles are kept in panel (mouse) coordinates, and paintComponent converts
 * them so they land in the same place at any scale. Mouse events go to the current PreviewState,
 * and its return value becomes the next state.
 */
package net.zalletro.mmi.ui.preview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;

import net.zalletro.mmi.CameraStreamObserver;
import net.zalletro.mmi.image.detection.OverviewDetectRegion;

public class PreviewPanel extends JPanel implements CameraStreamObserver, MouseListener, MouseMotionListener {

    /**
     * Current image size
     */
    protected Dimension currentImageSize = null;


    /**
     * The image to display
     */
    protected Image image = null;


    /**
     * Draw a region selection rectange (Drag and drop)
     */
    protected Rectangle2D regionSelectionRect = null;
    protected Color regionSelectionColor = null;


    /**
     * Selected regions for checking
     */
    protected Vector<OverviewDetectRegion> selectedRegionRects = new Vector<OverviewDetectRegion>();
    protected Color selectedRegionColor = Color.WHITE;
    protected Color regionKeyColor = Color.GREEN;
    protected boolean showRegionSelectionEnabled = true;


    /**
     * Reference to current living preview state
     */
    protected PreviewState state = null;


    /**
     * Registers the panel as its own mouse listener so that events reach the state; a null image
     * paints nothing until one is set.
     */
    public PreviewPanel(Image image) {
        this.image = image;
        this.setPreferredSize(new Dimension(640, 480));
        addMouseListener(this);
        addMouseMotionListener(this);
    }


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        AffineTransform transform = new AffineTransform();

        // Resize image if necessary
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        boolean isScaled = false;
        // Each axis is stretched on its own, so the aspect ratio is not kept; for a 640x480 panel
        // and a 320x240 frame both factors are 2.0.
        if (getHeight() != image.getHeight(null)
                || getWidth() != image.getWidth(null)) {
            double xScale = (double) getWidth() / (double) imageWidth;
            double yScale = (double) getHeight() / (double) imageHeight;
            transform.scale(xScale, yScale);
            isScaled = true;
        }

        // From here on, everything drawn is in image pixels and multiplied by the transform, which
        // is why overlay rectangles are first divided by the same factors.
        g2.transform(transform);
        g2.drawImage(image, 0, 0, null);


        // Draw selected region rectanngles if any and enabled
        if (showRegionSelectionEnabled) {
            for (int i = 0; i < selectedRegionRects.size(); i++) {
                OverviewDetectRegion currentRegion;
                currentRegion = selectedRegionRects.get(i);
                Rectangle2D rect = currentRegion.getRect();
                rect = scaleRectangle(rect, transform);
                g2.setColor(regionKeyColor);
                // The label sits 5 image pixels above the top edge, so at scale 2.0 it appears 10
                // screen pixels above it.
                g2.drawString(currentRegion.getMappedKey(), (int) rect.getX(), (int) (rect.getY() - 5));
                g2.setColor(selectedRegionColor);
                g2.drawRect((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
            }
        }

        // Draw region choosing rectangle if any
        Rectangle2D rectToDraw;
        if (regionSelectionRect != null) {
            // In XOR mode the fill is combined with the frame pixels instead of covering them, so
            // the image under the drag rectangle stays visible.
            g2.setXORMode(regionSelectionColor);
            rectToDraw = scaleRectangle(regionSelectionRect, transform);
            g2.fill(rectToDraw);
        }

    }

    /**
     * Scale a rectangle according to a given AffineTransform.
     *
     * @param   rect - The rectangle to scale
     * @param   transform - The transform describing scaling
     */
    protected Rectangle2D scaleRectangle(Rectangle2D rect, AffineTransform transform) {

        double xScale = transform.getScaleX();
        double yScale = transform.getScaleY();

        double rectX = rect.getX();
        double rectY = rect.getY();
        double rectWidth = rect.getWidth();
        double rectHeight = rect.getHeight();

        rectX = rectX / xScale;
        rectY = rectY / yScale;
        rectWidth = rectWidth / xScale;
        rectHeight = rectHeight / yScale;

        return new Rectangle2D.Double(rectX, rectY, rectWidth, rectHeight);
    }


    public void setImage(Image image) {
        this.image = image;
        repaint();
    }


    /**
     * Only stores the values and does not repaint, so the rectangle shows on the next paint, such
     * as the one a new frame triggers; null removes it.
     */
    public void setDragRectangle(Rectangle2D regionSelectionRect, Color regionSelectionColor) {
        this.regionSelectionRect = regionSelectionRect;
        this.regionSelectionColor = regionSelectionColor;
    }

    /**
     * DETECT REGION METHODS
     */
    public void addDetectRegion(OverviewDetectRegion selectedRegion) {
        selectedRegionRects.add(selectedRegion);
    }

    /**
     * Vector.set throws if id is outside 0 to size-1.
     */
    public void setDetectRegion(int id, OverviewDetectRegion newRegion) {
        selectedRegionRects.set(id, newRegion);
    }

    public void removeDetectRegion(OverviewDetectRegion selectedRegion) {
        selectedRegionRects.remove(selectedRegion);
    }

    public void clearDetectRegions() {
        selectedRegionRects.clear();
    }

    /**
     * Returns the field itself, so changes made through it show on the next paint.
     */
    public Vector<OverviewDetectRegion> getDetectRegions() {
        return selectedRegionRects;
    }

    public boolean isShowDetectRegionsEnable() {
        return showRegionSelectionEnabled;
    }

    public void setShowDetectRegionsEnabled(boolean showRegionSelectionEnabled) {
        this.showRegionSelectionEnabled = showRegionSelectionEnabled;
    }

    /**
     * STATE METHODS
     */
    public PreviewState getState() {
        return state;
    }

    public void setState(PreviewState state) {
        this.state = state;
    }




    /**
     * Only the latest image is kept; imageNumber is not used.
     */
    public void newImageAvailable(Image image, long imageNumber) {
        this.image = image;
        repaint();
    }

    public void streamStarted() {}

    public void streamStopped() {}

    /**
     * MOUSE EVENT METHODS
     */

    /**
     * The component's mouse events are delegated to the supplied state
     */
    public void mouseClicked(MouseEvent e) {
        // Assigning the returned state lets a state switch the panel to another mode; with no
        // state set, mouse input is ignored.
        if (state != null) {
            this.state = state.mouseClicked(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (state != null) {
            this.state = state.mouseEntered(e);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (state != null) {
            this.state = state.mouseExited(e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (state != null) {
            this.state = state.mousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (state != null) {
            this.state = state.mouseReleased(e);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (state != null) {
            this.state = state.mouseDragged(e);
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (state != null) {
            this.state = state.mouseMoved(e);
        }
    }
}
