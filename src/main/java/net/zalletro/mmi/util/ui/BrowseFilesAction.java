package net.zalletro.mmi.util.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;

import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Action class for browsing file and directories. Can be used for file dependent operations.
 */
public class BrowseFilesAction extends AbstractAction {

    /**
     * Property for the BrowseFiles dialog.
     */
    public enum BrowseFilesProperty
    {
        OPEN_DIALOG, SAVE_DIALOG
    }
        
    /**
     * Log4j logger.
     */
    protected static Logger localLogger = LoggingManager.getLogger(BrowseFilesAction.class.getName());
    
    /**
     * File filter.
     */
    protected CustomFileFilter filter = null;
    
    /**
     * File listener.
     */	
    protected BrowseFilesListener listener = null; 

    /**
     * Parent component.
     */
    protected Component parentComponent = null;
    
    /**
     * Property of dialog.
     */    
    protected BrowseFilesProperty property = null;
    
    /**
     * Constructor.
     * 
     * @param prop Open- or save-dialog type.
     * @param title Name of the action.
     * @param icon Icon of the action.
     * @param filter File filter.
     * @param listener File listener.
     * @param parentComponent Parent component.
     */
    public BrowseFilesAction(BrowseFilesProperty prop, 
    		                 String title, 
    		                 Icon icon,
    		                 CustomFileFilter filter,
    		                 BrowseFilesListener listener,
    		                 Component parentComponent)
    {
        super(title, icon);
        
        this.property = prop;
        this.filter = filter;
        this.listener = listener;
        this.parentComponent = parentComponent;
    }

    /**
     * Shows a modal chooser and hands an approved file to the listener. Cancel, or an error in the
     * chooser, leaves the listener uncalled.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {     
        try
        {
            //default path is the working directory
            String cwd = System.getProperties().getProperty("user.dir");
        
            // Starts in the working directory of the process, taken from user.dir.
            JFileChooser chooser = new JFileChooser(cwd);
            // Without a filter the chooser keeps its default accept-all filter.
            if(this.filter != null){
                chooser.setFileFilter(this.filter);
            }
            
            int returnValue = -1;
            
            // Any other value, including null, opens a save dialog.
            if(this.property == BrowseFilesProperty.OPEN_DIALOG){
                returnValue = chooser.showOpenDialog(this.parentComponent);
            }
            else
            {
                returnValue = chooser.showSaveDialog(this.parentComponent);
            }

            // Only APPROVE_OPTION reaches the listener. For a save dialog the chosen file need not
            // exist yet.
            if( returnValue == JFileChooser.APPROVE_OPTION )
            {
                File selectedFile = chooser.getSelectedFile();
                if(localLogger.isEnabledFor(Level.INFO)){ localLogger.log(Level.INFO,"Selected file:"+selectedFile.getName());};
                // A null listener throws here and ends in the catch below, so the failure is only
                // logged.
                this.listener.receivedFile(selectedFile); 
            }
           
        } catch (Exception ex)
        {
            if(localLogger.isEnabledFor(Level.ERROR)){ localLogger.log(Level.ERROR,"Performing BrowseFilesAction failed !",ex);};
        }
        
    }
}
