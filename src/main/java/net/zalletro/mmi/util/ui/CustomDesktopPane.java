package net.zalletro.mmi.util.ui;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Logger;

/**
 * This JDesktopPane contains the custom DockingDesktopManager.
 * The DragMode is set to DragMode.OUTLINE.
 */
public class CustomDesktopPane extends JDesktopPane implements ComponentListener{

    /** Log4j logger */
    protected static Logger localLogger = LoggingManager.getLogger(CustomDesktopPane.class.getName());
    
    /**
     * Default Constructor. Sets as {@link javax.swing.DesktopManager} the {@link DockingDesktopManager}.
     */
    public CustomDesktopPane() {
        super();
            
        setDesktopManager(new DockingDesktopManager());
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        // The pane listens to its own resizes so that frames are pulled back inside after it
        // shrinks.
        this.addComponentListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e) {
        
        // Frames are only shifted left or up, never resized, and never past 0. A frame larger than
        // the desktop stays partly outside.
        Dimension desktopSize = e.getComponent().getSize();
        JInternalFrame[] frames = this.getAllFrames();
        
        Rectangle2D frameBounds = null;
        double frameMaxX = 0;
        double frameMaxY = 0;
        double newFrameX = 0;
        double newFrameY = 0;
        double xDifference = 0;
        double yDifference = 0;
        
        for(int frameIndex = 0; frameIndex<frames.length;frameIndex++){
            
            //get frameBounds for each open frame           
            frameBounds = frames[frameIndex].getBounds();            
            if(frameBounds != null){
                            
                //check if the windows exceeds the desktoppane Dimensions
                frameMaxX = frameBounds.getX()+frameBounds.getWidth();
                frameMaxY = frameBounds.getY()+frameBounds.getHeight();
                
                newFrameX = frameBounds.getX();
                newFrameY = frameBounds.getY();
                
                // A positive difference is the number of pixels by which the frame overhangs the
                // right or lower border.
                xDifference = frameMaxX-desktopSize.getWidth();
                yDifference = frameMaxY-desktopSize.getHeight();
                
                //move the window back onto the desktop as far as possible
                
                if(xDifference>0 && newFrameX>0){   //window exceeds the right border
                    
                    // Example: desktop 800 wide, frame at x=600 with width 300. The overflow is
                    // 100, so x becomes 500. With x=50 and width 900 the overflow of 150 exceeds
                    // x, so x becomes 0.
                    if(newFrameX > xDifference){    //shifting left is enough
                    
                        newFrameX = newFrameX - xDifference;
                        xDifference = 0;
                        
                    } else {                    //window is moved to the left border
                        
                        xDifference = xDifference - newFrameX;
                        newFrameX = 0;
                    }                    
                }
                
                // A frame already at y 0 or less is not moved vertically, and likewise for x
                // above.
                if(yDifference>0 && newFrameY>0){   //window exceeds the lower border
                    
                    if(newFrameY > yDifference){    //shifting up is enough
                                            
                        newFrameY = newFrameY - yDifference;
                        yDifference = 0;
                        
                    } else {                    //window is moved to the top border
                        
                        yDifference = yDifference - newFrameY;
                        newFrameY = 0;
                    }                   
                }
                
                // setLocation is called only when a coordinate changed, so frames that already fit
                // are not moved.
                if(newFrameX != frameBounds.getX() || newFrameY != frameBounds.getY()){
                    
                    frames[frameIndex].setLocation((int)newFrameX,(int)newFrameY);
                }
                
            }
        }
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e) {
        // not needed
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e) {
        // not needed
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        // not needed
        
    }
}
