/*
 * Deletes the detection region under a mouse click from both the panel and the enclosing
 * ConfigOverviewFrame.
 */
package net.zalletro.mmi.ui.preview;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import net.zalletro.mmi.image.detection.OverviewDetectRegion;
import net.zalletro.mmi.ui.ConfigOverviewFrame;

public class PreviewRegionDeleteState extends PreviewState {
	public PreviewRegionDeleteState(PreviewPanel panel, Cursor cursor) {
		super("RegionDel", panel, cursor);
		if(cursor == null) {
			this.cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
		}
	}

	public PreviewState mouseClicked(MouseEvent e) {
		Point point = e.getPoint();
		Rectangle2D currentRegion;
		Vector<OverviewDetectRegion>regions = panel.getDetectRegions();

		// Walking from the end removes the most recently added region, the one painted on top,
		// when regions overlap; the hit test uses panel coordinates, the same ones the regions are
		// stored in.
		for(int i = regions.size() -1 ;i >= 0; i--) { // Remove first detect region after first hit
			currentRegion = regions.get(i).getRect();
			if (currentRegion.contains(point.getX(), point.getY())) {
				Container cont = panel.getRootPane().getParent();
				if(cont instanceof ConfigOverviewFrame) {
					ConfigOverviewFrame conf = (ConfigOverviewFrame)cont;
					conf.removeDetectRegion(regions.get(i));
					panel.removeDetectRegion(regions.get(i));
				}
				// At most one region is affected per click, even when the frame check fails.
				break;
			}
		}
		return super.mouseClicked(e);
	}
}
