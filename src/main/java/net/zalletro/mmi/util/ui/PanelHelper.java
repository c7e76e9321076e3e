package net.zalletro.mmi.util.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helper class for creation of user information panels.
 */
public class PanelHelper {

    /**
     * Log4j logger 
     */
    protected static Logger localLogger = LoggingManager.getLogger(PanelHelper.class.getName());

    /**
     * Private helper class constructor.
     */
    private PanelHelper() {
        // nothing to do here
    }

    /**
     * Creates a panel with a vertical grid layout.
     * 
     * @param title Panel title displayed in Border.
     * 
     * @return Panel with the vertical grid layout.
     */
    public static JPanel createVerticalPanel(String title) {
        JPanel panel = new JPanel();
        // Zero rows with one column lets GridLayout stack any number of children in a single
        // column.
        panel.setLayout(new GridLayout(0, 1));

        // Without a title the panel still gets the plain etched border.
        if (title != null) {
            panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
        } else {
            panel.setBorder(BorderFactory.createEtchedBorder());
        }
        return panel;
    }

    /**
     * Creates a new windows which contains a user predefined object (here a JPanel).
     * 
     * @param panel The panel to display in the new window
     * @param frameTitel The title of the created frame
     * @param dimension The Size of the frame as Dimension. If it is null, the frame is
     *          packed automatically to the size of his predefined views.
     * @param parentComp The component where it should be displayed relative to.
     *          ( for centering ).
     * @param addScrollPane If it is true, the panel is wrapped in a scroll pane.
     * @return the new JFrame object, or null if creating it failed.
     */
    public static JFrame createFrameForPanel(Component panel, String frameTitel, Dimension dimension, Component parentComp, boolean addScrollPane) {
        try {

            JFrame newWindow = new JFrame(frameTitel);
            // Inside a scroll pane the panel can be larger than the frame and is scrolled instead
            // of squeezed.
            if (addScrollPane) {
                JScrollPane scrollpane = new JScrollPane(panel);
                newWindow.getContentPane().add(scrollpane);
            } else {
                newWindow.getContentPane().add(panel);
            }
            // A given dimension takes precedence over pack. pack sizes the frame to the preferred
            // size of its content.
            if (dimension != null) {
                newWindow.setSize(dimension.width, dimension.height);
            } else {
                newWindow.pack();
            }

            /* Centering on the right position */

            if (parentComp != null) {
                // Without a parent the frame keeps its default location.
                newWindow.setLocationRelativeTo(parentComp);
            }

            // The frame is returned unshown, so the caller has to make it visible.
            return newWindow;
        } catch (Exception e) {

            // Any failure is logged at INFO without the exception and reported to the caller as
            // null.
            if (localLogger.isEnabledFor(Level.INFO)) {
                localLogger.log(Level.INFO, "Displaying Panel failed!");
            }

            return null;
        }

    }

    /**
     * Sets the layout constraints of a component, calls buildConstraints() and setConstraints()
     * 
     * @see PanelHelper#buildConstraints(int, int, int, int, int, int, int, int,
     *      Insets).
     * @see GridBagLayout#setConstraints(Component, GridBagConstraints).
     * 
     * @param newComp GUI component, to be added to the layout.
     * @param mainLayout The layout which the panel belongs to.
     * @param gridX Starting column.
     * @param gridY Starting row.
     * @param gridWidth Amount of columns.
     * @param gridHeight Amount of rows.
     * @param weightX Number of column weight.
     * @param weightY Number of row weight.
     * @param anchor Fill anchor direction in case of whitespace between
     *        components, defined by class constants.
     */
    public static void addElementToLayout(Component newComp, GridBagLayout mainLayout, int gridX, int gridY, int gridWidth, int gridHeight,
            int weightX, int weightY, int anchor) {
        // The short form uses fill NONE and zero insets. Both overloads take anchor before fill.
        addElementToLayout(newComp, mainLayout, gridX, gridY, gridWidth, gridHeight, weightX, weightY, anchor, GridBagConstraints.NONE, new Insets(0, 0,
                0, 0));
    }

    /**
     * Sets the layout constraints of a component, calls buildConstraints() and setConstraints()
     * 
     * @see PanelHelper#buildConstraints(int, int, int, int, int, int, int, int,
     *      Insets).
     * @see GridBagLayout#setConstraints(Component, GridBagConstraints).
     * 
     * @param newComp GUI component, to be added to the layout.
     * @param mainLayout The layout which the panel belongs to.
     * @param gridX Starting column.
     * @param gridY Starting row.
     * @param gridWidth Amount of columns.
     * @param gridHeight Amount of rows.
     * @param weightX Number of column weight.
     * @param weightY Number of row weight.
     * @param fill Resizing strategy for components, defined by class constants.
     * @param anchor Fill anchor direction in case of whitespace between
     *        components, defined by class constants.
     * @param insetValues New component insets.
     */
    public static void addElementToLayout(Component newComp, GridBagLayout mainLayout, int gridX, int gridY, int gridWidth, int gridHeight,
            int weightX, int weightY, int anchor, int fill, Insets insetValues) {
        try {
            GridBagConstraints mainConstraints = buildConstraints(gridX, gridY, gridWidth, gridHeight, weightX, weightY, anchor, fill, insetValues);
            // This only registers constraints. The caller still adds newComp to the container that
            // uses mainLayout. GridBagLayout keeps its own copy, so later changes to
            // mainConstraints have no effect.
            mainLayout.setConstraints(newComp, mainConstraints);

        } catch (Exception e) {

            if (localLogger.isEnabledFor(Level.INFO)) {
                localLogger.log(Level.INFO, "Adding an element to the panel layout failed!");
            }
        }
    }

    /**
     * Creates constraints for a layout.
     * 
     * @param gridX Starting column.
     * @param gridY Starting row.
     * @param gridWidth Amount of columns.
     * @param gridHeight Amount of rows.
     * @param weightX Number of column weight.
     * @param weightY Number of row weight.
     * @param anchor Fill anchor direction in case of whitespace between
     *        components.
     * @param fill Resizing strategy for components, defined by class constants.
     * @param insetValues New component insets.
     * 
     * @return GridBagConstraints, these contain the constraints which have been
     *         given per parameters.
     */
    public static GridBagConstraints buildConstraints(int gridX, int gridY, int gridWidth, int gridHeight, int weightX, int weightY, int anchor, int fill,
            Insets insetValues) {
        GridBagConstraints newConstraints = null;

        try {
            newConstraints = new GridBagConstraints();

            newConstraints.gridx = gridX;
            newConstraints.gridy = gridY;
            newConstraints.gridwidth = gridWidth;
            newConstraints.gridheight = gridHeight;
            // The int weights widen to the double fields. A weight of 0 gives the cell no share of
            // extra space on resize.
            newConstraints.weightx = weightX;
            newConstraints.weighty = weightY;
            newConstraints.anchor = anchor;
            newConstraints.fill = fill;
            newConstraints.insets = insetValues;

        } catch (Exception e) {

            if (localLogger.isEnabledFor(Level.INFO)) {
                localLogger.log(Level.INFO, "Creating layout constraints failed!");
            }
        }

        return newConstraints;
    }

}
