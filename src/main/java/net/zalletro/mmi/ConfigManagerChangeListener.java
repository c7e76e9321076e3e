package net.zalletro.mmi;

import java.util.EventListener;
import java.util.Properties;

/**
 * Interface for the config change to be recognized.
 */
public interface ConfigManagerChangeListener extends EventListener {
	
	/**
	 * The props argument is the manager's own table, not a copy.
	 */
	public void configChanged(Properties props);
}
