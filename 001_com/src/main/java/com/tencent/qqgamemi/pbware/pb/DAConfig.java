package com.tencent.qqgamemi.pbware.pb;

import com.tencent.component.ComponentContext;

import java.io.File;

/**
 * This class is a config class for DataAccess module.
 *
 */
public class DAConfig {
	/** This variable should be used in this module when generates log.*/
    public static final String LOG_TAG = "DataAccess";
	
    /**
     * Get the directory for pb cache, creating it if needed.
     *
     * @return Directory for Protocol Buffer cache
     */
    public static File getPbCacheDir() {
    	File file = ComponentContext.getContext().getCacheDir();
    	File cache = new File(file, "pbcache");
    	if (!cache.exists()) {
    		cache.mkdir();
    	}
    	return cache;
    }
}
