package net.zalletro.mmi.util.properties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * This is a caching PropertyReader class for putting key-value properties in
 * a cache (by a given filename). So reading repeatedly a File is repressed.
 * It is written in a singleton pattern.
 */
public class PropertyCache {
	
	/**
	 * This map holds inside the property objects in the first reading.
	 * The Key is the filename.
	 */
	protected LinkedHashMap<String, Properties> propertyMap= new LinkedHashMap<String, Properties>();
    
    /** This is the singleton object. */
    protected static PropertyCache theInstance = new PropertyCache();
    
    // For debugging statements
    protected static boolean isLogging=false;  // This are for debug messages on System output.

	/**
	 * It is not possible to create instances directly.
	 */
	protected PropertyCache()
	{
		if(isLogging) System.out.println("Creating PropertyCache");
	}

	/**
	 * For the singleton pattern.
	 * @return the instance of the PropertyCache
	 */
	public static PropertyCache getInstance()
	{
		return theInstance;
	}
	
	/*----------------------- public method ---------------------------*/
	/**
	 * Returns the Properties of the given filename.<br/>
	 * The properties are loaded up for the first time<br/>
	 * and every further call will be responsed from the cache.
	 * @param fileName is the name of the property file.
	 * @return the properties.
	 */
	public static Properties getProperties(String fileName)
	{
		// The cache key is the file name string exactly as passed, so two different paths to the
		// same file are loaded and cached separately.
		if(getInstance().propertyMap.containsKey(fileName))
		{
			if(isLogging) System.out.println("Get file ["+fileName+"] from cache");
			return getInstance().propertyMap.get(fileName);
		}
		else
		{
			if(isLogging) System.out.println("Open new file ["+fileName+"]");
			Properties propsIn= new Properties();
			// The stream is closed by try-with-resources even when load throws.
			try (FileInputStream inputStream = new FileInputStream(fileName)) {
				propsIn.load (inputStream);
			} 
			catch (FileNotFoundException e)
			{ if(isLogging) System.err.println("Caught FileNotFoundException loading file: "+fileName); }            
			catch (IOException e) 
			{
				if(isLogging)
				{
					System.err.println("Caught IOException loading file: "+fileName);
					System.err.println("Using default properties"); 
				}
			}
			// A missing or unreadable file is cached too, as an empty or partly loaded Properties,
			// so later calls never retry that file.
			getInstance().propertyMap.put(fileName,propsIn);
			return propsIn;
		}
	}
	/**
	 * Returns the value of the given filename and key.
	 * @param fileName is the name of the property file.
	 * @param key is the key of the property.
	 * @return the value.
	 */
	public static final String getProperty(String fileName, String key)
	{
		// Returns null when the key is absent, which includes every key of a file that failed to
		// load.
		return getProperties(fileName).getProperty(key);
	}
}
