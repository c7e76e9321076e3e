package net.zalletro.mmi;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import net.zalletro.mmi.util.logging.LoggingManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Singleton holding one Properties table. Listeners are notified after setProperties and after a
 * successful load, never after save.
 */
public class ConfigManager {
	
	// class logger
	protected static Logger localLogger = LoggingManager.getLogger(ConfigManager.class.getName());
    
	// singleton
	protected static ConfigManager theInstance = new ConfigManager();
	
	// our config table
	protected Properties mainProps = null;
	
	// our listeners
	protected transient EventListenerList configListenerList = new EventListenerList();

	private ConfigManager() {
		super();
	}
	
	/**
	 * Returns the singleton instance of the ConfigManager.
	 *  
	 * @return ConfigManager
	 * 		the ConfigManager instance
	 */
    public static ConfigManager getInstance() {
        return theInstance;
    }	
    
    /**
     * Merges: keys in newProps overwrite existing ones, and keys absent from newProps are kept.
     */
    public void setProperties(Properties newProps) {
    	
    	// avoid null pointer 
    	if (this.mainProps == null) { 
    		this.mainProps = new Properties();
    	}
    	
    	// merge properties into one table
    	mainProps.putAll(newProps);
    	
    	// issue listener
    	fireConfigChangedEvent();
    }
    
    public Properties getProperties() {
    	return this.mainProps;
    }
    
    public boolean loadConfig(String configFileName) {
    	
    	// TODO: add username to filename
    	
    	// init props table as new; it replaces the current one once the file is read
    	Properties loadedProps = new Properties();
    	
    	// try to read the config from the specified file
    	try (FileInputStream configFile = new FileInputStream(configFileName)) {
    		loadedProps.load(configFile);

    	} catch (Exception e) {
    		if (localLogger.isEnabledFor(org.apache.log4j.Level.INFO)) {
    			localLogger.log(org.apache.log4j.Level.INFO, "Failed to load configuration from: " + configFileName);
    		}
    		return false;
    	}
    	// Replaces rather than merges, so keys missing from the file are dropped.
    	this.mainProps = loadedProps;
    	
		// load all observers and pass config
		Object[] listeners = configListenerList.getListenerList();
		// process the listeners last to first, notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ConfigManagerChangeListener.class) {
				((ConfigManagerChangeListener)listeners[i+1]).configChanged(mainProps);
		    }       
		}    
		
		return true;
	}
    
    public boolean saveConfig(String configFileName) {
    	
    	// write the current configuration to a file
    	try (FileOutputStream configFile = new FileOutputStream(configFileName)) {
    		// A null table throws here. The catch turns that into a false return.
    		this.mainProps.store(configFile, "");
    		return true;
    	} catch (Exception e) {
    		if (localLogger.isEnabledFor(org.apache.log4j.Level.INFO)) {
    			localLogger.log(org.apache.log4j.Level.INFO, "Failed to save configuration to: " + configFileName);
    		}     		
    	}
    	return false;
    }

	/**
	 * Listener-method to register a new ConfigManagerChangeListener.
	 * 
	 * @param listener
	 * 		the listener to register
	 */
	public void addConfigChangeListener(ConfigManagerChangeListener listener) {
	    configListenerList.add(ConfigManagerChangeListener.class, listener);
	}	
	
	/**
	 * Listener-method to remove an already added ConfigManagerChangeListener.
	 * 
	 * @param listener
	 * 		the listener to remove
	 */
	public void removeConfigChangeListener(ConfigManagerChangeListener listener) {
		configListenerList.remove(ConfigManagerChangeListener.class, listener);
	}
	
	/**
	 * Fires the ConfigManagerChangeEvent.
	 *
	 */
	protected void fireConfigChangedEvent() {
		// Listeners receive the live table rather than a copy, so their changes alter the config.
		Object[] listeners = configListenerList.getListenerList();
		// process the listeners last to first, notifying those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ConfigManagerChangeListener.class) {
				((ConfigManagerChangeListener)listeners[i+1]).configChanged(this.mainProps);
		    }       
		}    
	}
}
