/*
 * Snaps a dragged JInternalFrame against its neighbours. dragFrame first clamps the requested
 * position to the desktop pane's size. It then asks checkForDocking about each other visible frame
 * and moves the frame flush against the edge it is near, before the default manager performs the
 * drag. checkForDocking builds a band of dockMargin thickness beside the facing edges of both
 * frames. It reports the first pair of bands that overlap, testing north, south, west, then east.
 * CustomDesktopPane installs this manager on its pane.
 */
package net.zalletro.mmi.util.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Docking DesktopManager.
 * It is possible to dock JInternalFrames horizontally and vertically.
 */
public class DockingDesktopManager extends DefaultDesktopManager {
	
	/**
	 * maximal distance for docking.
	 */
	protected int dockMargin = 18;
	
	/**
	 * Return codes of checkForDocking naming the static frame's edge to dock to; the switch in
	 * dragFrame relies only on their being distinct.
	 */
	protected static final int FRAMEEDGE_NORTH = 100;
    protected static final int FRAMEEDGE_SOUTH = 200;
    protected static final int FRAMEEDGE_WEST = 300;
    protected static final int FRAMEEDGE_EAST = 400;
    protected static final int FRAMEEDGE_NONE = 500;
    
    /* (non-Javadoc)
	 * @see javax.swing.DesktopManager#dragFrame(javax.swing.JComponent, int, int)
	 */
    public void dragFrame(JComponent f, int x, int y){
		if (f instanceof JInternalFrame) {
			JInternalFrame frame = (JInternalFrame)f;
			JDesktopPane desk = frame.getDesktopPane();
			Dimension d = desk.getSize();
			// Make sure we are still on the desktop
			if (x < 0) { // too far left?
				x=0;
			} else {
				// When the frame is wider than the desktop this yields a negative x, putting its
				// right edge on the desktop's right edge.
				if(x+frame.getWidth() > d.width) // too far right ?
					x=d.width-frame.getWidth();
			}
			if(y<0)// too far up?
				y=0;
			else {
				if(y+frame.getHeight() > d.height)
					y=d.height-frame.getHeight();
			}
			
			// Both can be negative here only if the frame is larger than the desktop in both
			// directions; then no docking is tried.
			if (x >= 0 || y >= 0) {
			
			        JInternalFrame[] otherFrames = desk.getAllFrames();
                    int result = FRAMEEDGE_NONE;
                                
                    // Each match rewrites x or y at once, so later frames in getAllFrames order
                    // are tested against the snapped position, and a later match on the same axis
                    // wins.
                    for(int frameIndex = 0; frameIndex < otherFrames.length; frameIndex++){
                        
                        boolean doAdjustment = true;
                    
                        // getAllFrames includes the dragged frame, which must not dock against its
                        // own bounds.
                        if(otherFrames[frameIndex].equals(frame)){
                        
                            doAdjustment = false;
                        }
                    
                        // Hidden frames are skipped so nothing snaps to an invisible edge.
                        if (!otherFrames[frameIndex].isVisible()) {
                        
                            doAdjustment = false;
                        }

                
                        if (doAdjustment) {
                                            
                            result = checkForDocking(x, y, frame,
                                                      otherFrames[frameIndex], this.dockMargin);
                            
                            switch (result) {
                                // Each case puts the facing edges flush, e.g. NORTH with static y
                                // 200 and moving height 100 gives y 100, the moving bottom on the
                                // static top.
                                case FRAMEEDGE_NORTH: {
                                    y = otherFrames[frameIndex].getY()
                                            - frame.getHeight();
                                    break;
                                }
                                case FRAMEEDGE_EAST: {
                                        x = otherFrames[frameIndex].getX()
                                            + otherFrames[frameIndex].getWidth();
                                    break;
                                }
                                case FRAMEEDGE_SOUTH: {
                                    y = otherFrames[frameIndex].getY()
                                            + otherFrames[frameIndex].getHeight();
                                    break;
                                }
                                case FRAMEEDGE_WEST: {
                                        x = otherFrames[frameIndex].getX()
                                            - frame.getWidth();
                                    break;
                                }
                                default :
                                    break;
                            }
                        }                    
                    }
				}
		}
                // Runs for every component; non-internal frames keep the requested coordinates,
                // internal frames move to the clamped and possibly snapped position.
                super.dragFrame(f, x, y);
    }
/**
 * Checking docking of two JInternalFrames.
 * @param x moving frame coordinate
 * @param y moving frame coordinate
 * @param movingFrame frame which will be moved
 * @param staticFrame fixed frame
 * @param dockMargin margin on which docking takes place in each orientation.
 * @return the edge of the static frame to dock to, or FRAMEEDGE_NONE.
 */
    protected int checkForDocking(int x,int y,
                                                JInternalFrame movingFrame, JInternalFrame staticFrame,
                                                int dockMargin)
        {
            Rectangle movingRectangle = new Rectangle();
            Rectangle staticRectangle = new Rectangle();
            int movingRectX = 0;
            int movingRectY = 0;
            int movingRectWidth = 0;
            int movingRectHeight = 0;

            int staticRectX = 0;
            int staticRectY = 0;
            int staticRectWidth = 0;
            int staticRectHeight = 0;

            // North Edge testing
            movingRectX = x;
            // North test: a dockMargin-high band just below the moving frame's bottom, as wide as
            // the moving frame.
            movingRectY = y + movingFrame.getHeight();
            movingRectWidth = movingFrame.getWidth();
            movingRectHeight = dockMargin;
            movingRectangle.setRect(movingRectX, movingRectY, movingRectWidth, movingRectHeight );
            
            staticRectX = staticFrame.getX();
            // Rectangle.intersects needs a positive overlap, so with margin 18 this matches when
            // the moving bottom lies strictly between 36 and 0 pixels above the static top and the
            // frames overlap horizontally; e.g. bottom 180 against top 200 gives bands 180 to 198
            // and 182 to 200, so NORTH.
            staticRectY = staticFrame.getY() - dockMargin;
            staticRectWidth = staticFrame.getWidth();
            staticRectHeight = dockMargin;
            staticRectangle.setRect(staticRectX, staticRectY, staticRectWidth, staticRectHeight );
                        
            if (staticRectangle.intersects(movingRectangle) ) { 
                return FRAMEEDGE_NORTH;
            }

            // South Edge testing
            movingRectX = x;
            // South test mirrors north: it matches when the moving top lies more than 0 and less
            // than twice dockMargin below the static bottom.
            movingRectY = y - dockMargin;
            movingRectWidth = movingFrame.getWidth();
            movingRectHeight = dockMargin;
            movingRectangle.setRect(movingRectX, movingRectY, movingRectWidth, movingRectHeight );
            
            staticRectX = staticFrame.getX();
            staticRectY = staticFrame.getY() + staticFrame.getHeight();
            staticRectWidth = staticFrame.getWidth();
            staticRectHeight = dockMargin;
            staticRectangle.setRect(staticRectX, staticRectY, staticRectWidth, staticRectHeight );
            
            if (staticRectangle.intersects(movingRectangle) ) { 
                return FRAMEEDGE_SOUTH;
            }

            // West Edge testing
            movingRectX = x + movingFrame.getWidth();
            movingRectY = y;
            // West test: matches when the moving right edge is less than twice dockMargin before
            // the static left edge and the frames overlap vertically.
            movingRectWidth = dockMargin;
            movingRectHeight = movingFrame.getHeight();
            movingRectangle.setRect(movingRectX, movingRectY, movingRectWidth, movingRectHeight );
            
            staticRectX = staticFrame.getX() - dockMargin;
            staticRectY = staticFrame.getY();
            staticRectWidth = dockMargin;
            staticRectHeight = staticFrame.getHeight();
            staticRectangle.setRect(staticRectX, staticRectY, staticRectWidth, staticRectHeight );
                    
            if (staticRectangle.intersects(movingRectangle) ) { 
                return FRAMEEDGE_WEST;
            }

            // East Edge testing
            movingRectX = x - dockMargin;
            // East test: matches when the moving left edge is less than twice dockMargin past the
            // static right edge.
            movingRectY = y;
            movingRectWidth = dockMargin;
            movingRectHeight = movingFrame.getHeight();
            movingRectangle.setRect(movingRectX, movingRectY, movingRectWidth, movingRectHeight );
            
            staticRectX = staticFrame.getX() + staticFrame.getWidth();
            staticRectY = staticFrame.getY();
            staticRectWidth = dockMargin;
            staticRectHeight = staticFrame.getHeight();
            staticRectangle.setRect(staticRectX, staticRectY, staticRectWidth, staticRectHeight );
           
            if (staticRectangle.intersects(movingRectangle) ) { 
                return FRAMEEDGE_EAST;
            }
            
            // Frames that already touch or overlap along an axis never match that axis's two
            // tests, so they end up here.
            return FRAMEEDGE_NONE;        
        }    
}
