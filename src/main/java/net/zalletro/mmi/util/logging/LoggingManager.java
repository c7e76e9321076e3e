/*
 * Holds the process-wide Log4j setup: setProperties configures Log4j from the given properties and
 * creates the LogManager that getLogger uses to hand out named loggers. Until that succeeds,
 * getLogger returns null.
 */
package net.zalletro.mmi.util.logging;

import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Returns single instance to configure custom Log4j based logging.
 * Singleton.
 *
 */
public class LoggingManager {

	protected static LoggingManager theInstance = new LoggingManager();
	protected static LogManager logManager = null;
	protected static Properties props = null;
	
	/**
	 * Failure messages go to standard output only when this is true; it starts false, so failures
	 * are silent by default.
	 */
	protected static boolean isLogging = false;
	
	private LoggingManager() {
	}
	
	public static void setProperties(Properties props) {
		LoggingManager.props = props;
		init();
	}
	
	protected static void init() {
		try {
			PropertyConfigurator.configure(props);
			// If configuration throws, logManager keeps its earlier value, which is null on the
			// first call.
			logManager = new LogManager();
		} catch (Exception e) {
			if(isLogging)
				System.out.println("[FATAL] - LoggingManager - Creating logging manager failed");
		}
	}
	
	public static Logger getLogger(String loggerName) {
		if(logManager != null) {
			Logger newLogger = null;
			try {
				newLogger = logManager.getLogger(loggerName);
			} catch (Exception e) {
				if(isLogging)
					System.out.println("[FATAL] - LoggingManager - Retrieving/Creating new logger " +
							loggerName + " failed");
			}
			return newLogger;
		} else {
			if(isLogging)
				System.out.println("[FATAL] - LoggingManager - Cannot create a logger named: " + loggerName +
					". No properties for configuration set !");
		}
		
		return null;
	}
	
	public static LoggingManager getInstance() {
		return theInstance;
	}
}
