/*
 * Stand-in for the business card service of the chat client, which no registry serves: the
 * service's plug-in, which the host starts and which opens the service's cache.
 */
package com.ibm.rcp.bizcard;

import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;

import java.io.File;
import java.util.Map;

public class Activator {
	private static Activator plugin = null;

	/**
	 * @return the started service, or null while it is not started
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public void start(File cacheFile) {
		BusinessCardCache.open(cacheFile);
		plugin = this;
	}

	public void stop() {
		plugin = null;
		BusinessCardCache.close();
	}

	/**
	 * @return where the service's content comes from: its directory
	 */
	public Map getExtensionsLoader() {
		return BusinessCardService.getDirectory();
	}

	/**
	 * @return the open cache's file, or null while no cache is open
	 */
	public File getCacheFile() {
		BusinessCardCache cache = BusinessCardCache.getInstance();
		return cache == null ? null : cache.getFile();
	}
}
