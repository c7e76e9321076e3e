package net.zalletro.mmi.util.ui;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * This class can be used to create default JInternalFrames with no problems about 
 * berhavior skills.
 */
public class InternalFrameFactory {

    /*
     * This are the references to the desktopPane.
     */
    protected JDesktopPane desktopPane = null;
    
    /* constants */    
    /** Default frame width. */
    public static final int DEFAULT_FRAMEWIDTH = 300;
    /** Default frame height. */
    public static final int DEFAULT_FRAMEHEIGHT = 300;  
    
    /**
     * Default Constructor.
     */
    public InternalFrameFactory() {
        // With this constructor setDesktopPane must be called before any frame is created, because
        // initInternalFrame dereferences desktopPane.
        this.desktopPane=null;
    }
    
    /**
     * Constructor.
     * @param desktopPane JDesktopPane in which the InternalFrame can placed.
     */
    public InternalFrameFactory(JDesktopPane desktopPane) {
        super();
        this.setDesktopPane(desktopPane);
        
    }

    
    /**
     * Creates a new internal frame and does the common initialization for it.
     * The size is DEFAULT_FRAMEWIDTH*DEFAULT_FRAMEHEIGHT.
     * It is placed at position (xPos,yPos).
     * @param title The frame title.
     * @param xPos The x position on the underlying desktopPane.
     * @param yPos The y position on the underlying desktopPane.
     * @result the new JInternalFrame.
     */
    public JInternalFrame createInternalFrame(String title, int xPos, int yPos){
        return createInternalFrame(title,xPos,yPos,DEFAULT_FRAMEWIDTH,DEFAULT_FRAMEHEIGHT);
    }
    
    /**
     * Creates a new internal frame and does the common initialization for it.
     * The size is width*height.
     * It is placed at position (xPos,yPos).
     * @param title The frame title.
     * @param xPos The x position on the underlying desktopPane.
     * @param yPos The y position on the underlying desktopPane.
     * @param width Frame width.
     * @param height Frame height.
     * @result the new JInternalFrame.
     */
    public JInternalFrame createInternalFrame(String title, int xPos, int yPos, int width, int height){
        /* Build window */
        JInternalFrame newInternalFrame = new JInternalFrame(title, // title
                                                             true,  // resizable
                                                             true, // closable
                                                             true,  // maximizable
                                                             true); // iconifiable

        // Plain and confirmation frames share the same size, placement and selection steps.
        initInternalFrame(newInternalFrame,xPos,yPos, width, height);
        
        return newInternalFrame;
    }
    
    /**
     * Creates a new confirmation internal frame and does the common initialization for it.
     * The size is DEFAULT_FRAMEWIDTH*DEFAULT_FRAMEHEIGHT.
     * It is placed at position (xPos,yPos).
     * @param title The frame title.
     * @param xPos The x position on the underlying desktopPane.
     * @param yPos The y position on the underlying desktopPane.
     * @result the new ConfirmJInternalFrame.
     */
    public JInternalFrame createConfirmInternalFrame(String title, int xPos, int yPos){
        return createConfirmInternalFrame(title,xPos,yPos,DEFAULT_FRAMEWIDTH,DEFAULT_FRAMEHEIGHT);
    }
    
    /**
     * Creates a new confirmation internal frame and does the common initialization for it.
     * The size is width*height.
     * It is placed at position (xPos,yPos).
     * @param title The frame title.
     * @param xPos The x position on the underlying desktopPane.
     * @param yPos The y position on the underlying desktopPane.
     * @param width Frame width.
     * @param height Frame height.
     * @result the new ConfirmJInternalFrame.
     */
    public JInternalFrame createConfirmInternalFrame(String title, int xPos, int yPos,int width, int height){
                        
        /* Build window */
        JInternalFrame newInternalFrame = new ConfirmJInternalFrame(title, // title
                                                                    true,  // resizable
                                                                    true,  // closable
                                                                    true,  // maximizable
                                                                    true); // iconifiable

        initInternalFrame(newInternalFrame,xPos,yPos, width, height);
        
        return newInternalFrame;
        
    }
    
    /**
     * Do the common initialization for new frames.
     * @param newInternalFrame Frame to initialize.
     * @param xPos The x position on the underlying desktopPane.
     * @param yPos The y position on the underlying desktopPane.
     * @param width Frame width.
     * @param height Frame height.
     */
    public void initInternalFrame(JInternalFrame newInternalFrame, int xPos, int yPos, int width, int height){
        
        // The size is set first because the position check below uses width and height.
        newInternalFrame.setSize(width,height); 
       
        /* Calculate frame position */
        int diff = (xPos + width) - this.desktopPane.getWidth();
        
        // Example: pane 800 wide, xPos 600, width 300. diff is 100, so xPos becomes 500. Only
        // right and lower overflow is corrected, and negative input positions stay as given.
        if( diff > 0 ){
            xPos -= diff;
        }
        
        // A frame taller than the pane, or a pane not yet laid out with height 0, ends with a
        // negative y.
        diff = (yPos + height) - this.desktopPane.getHeight();
        
        if( diff > 0 ){
            yPos -= diff;
        }
        
        newInternalFrame.setLocation(xPos,yPos);
        
        /* Show Frame */
        try
        {
            newInternalFrame.setEnabled(true);
            // setSelected can be vetoed with PropertyVetoException. The veto is ignored and the
            // frame is still added.
            newInternalFrame.setSelected(true);
        } catch (PropertyVetoException e)
        {
            /* ignore this exception */
        } 
        // The frame is added last, after size, location and selection are set.
        this.desktopPane.add(newInternalFrame);
           
    }
    
    /**
     * Returns the current DesktopPane.
     * @result underlying desktopPane.
     */    
    public JDesktopPane getDesktopPane() {
        return desktopPane;
    }
    
    /**
     * Sets the underlying desktopPane. All further calls to createInternalFrame()
     * will place the internal frame on this desktopPane.
     * 
     * @param pane the desktopPane to set
     */
    public void setDesktopPane(JDesktopPane pane) {
        this.desktopPane = pane;
    }
    
        
}
