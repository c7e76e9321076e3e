/*
 * Lets the user drag out a rectangle on the preview and, if it is large enough, turns it into a
 * detection region. A press anchors the start, each drag recomputes the rectangle and shows it on
 * the panel, and release clears it and registers the region.
 */
package net.zalletro.mmi.ui.preview;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import net.zalletro.mmi.image.detection.OverviewDetectRegion;
import net.zalletro.mmi.ui.ConfigOverviewFrame;

public class PreviewRegionAddState extends PreviewState {
	
	protected boolean isDragging = false;
	
	protected Rectangle2D dragRectangle = null;
	protected Color rectangleColor = Color.LIGHT_GRAY;
	
	protected Point startDragLocation = null;
	protected Point endDragLocation = null;
	
	protected double minWidth = 10;
	protected double minHeight = 10;
	
	public PreviewRegionAddState(PreviewPanel panel, Cursor cursor) {
		super("RegionAdd", panel, cursor);
		// With no cursor given, the crosshair replaces the base class's default cursor.
		if(cursor == null) {
			this.cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
		}
	}
	
	public PreviewState mousePressed(MouseEvent e) {
		startDragLocation = e.getPoint();

		// A new object on every press means the rectangle handed to a region on release is not
		// reused by the next drag.
		dragRectangle = new Rectangle2D.Double(startDragLocation.getX(), startDragLocation.getY(), 0, 0);

		return super.mousePressed(e);
	}
	
	public PreviewState mouseDragged(MouseEvent e) {
		isDragging = true;
		Point mouseLocation = e.getPoint();
		double width = mouseLocation.getX() - startDragLocation.getX();
		double height = mouseLocation.getY() - startDragLocation.getY();
		Point newStartLocation = new Point();

		// Dragging left or up gives a negative extent, so it is made positive and the corner is
		// moved back; a start of (100,80) and a mouse at (60,120) give x=60, y=80, width 40 and
		// height 40.
		if(width < 0) {
			width = width * -1;
			newStartLocation.x = startDragLocation.x - (int)(width);
		} else {
			newStartLocation.x = startDragLocation.x;
		}

		if(height < 0) {
			height = height * -1;
			newStartLocation.y = startDragLocation.y - (int)(height);
		} else {
			newStartLocation.y = startDragLocation.y;
		}

		dragRectangle.setRect(newStartLocation.getX(), newStartLocation.getY(), width, height);

		panel.setDragRectangle(dragRectangle, rectangleColor);
		return super.mouseDragged(e);
	}

	public PreviewState mouseReleased(MouseEvent e) {
		if(isDragging) {
			endDragLocation = e.getPoint();
			panel.setDragRectangle(null, rectangleColor);
			
			
			// Both sides must exceed 10 pixels, so a click or tiny drag adds nothing. The region
			// is added only when the root pane sits in a ConfigOverviewFrame, which keeps the
			// panel and frame lists in step.
			if(dragRectangle.getWidth() > minWidth && dragRectangle.getHeight() > minHeight) {
				OverviewDetectRegion selectedRegion = new OverviewDetectRegion(this.dragRectangle,
						ConfigOverviewFrame.getKeyToMap());
				
				Container cont = panel.getRootPane().getParent();
				if(cont instanceof ConfigOverviewFrame) {
					panel.addDetectRegion(selectedRegion);
					ConfigOverviewFrame conf = (ConfigOverviewFrame)cont;
					conf.addDetectRegion(selectedRegion);
				}
			}
			
		}
		
		return super.mouseReleased(e);
	}
}
