package com.ibm.lconn.client.bizcard.extension;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. The constructor stores the instance so the static helpers below can reach the
 * image registry; until the plug-in is constructed getDefault returns null.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.lconn.client.bizcard.extension"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	private static Logger _logger = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
	}
	
	/**
	 * Returns a cached image for a plug-in relative path, creating and registering it on first
	 * request. Returns null before the plug-in exists, for a null name, or when no descriptor is
	 * found. Images put in the registry are owned by it, so callers must not dispose them.
	 */
	public static Image getImage(String filename) {
		Image i;
		if (plugin == null) return null;
		
		if (filename == null)
			return null;
		else {
			i = plugin.getImageRegistry().get(filename);
			if (i != null)
				return i;		
		}
		
		if (filename != null) {
			ImageDescriptor imgDesc = getImageDescriptor(filename);
			if (imgDesc != null) {
				i = imgDesc.createImage();
				plugin.getImageRegistry().put(filename, i);
				return i;
			}
		}
		return null;		
	}
	
	/**
	 * Creates one shared logger on first call, named after this package, whose resource bundle is
	 * the package name plus its last segment.
	 */
	public static Logger getLogger()
    {
		if (_logger == null)
		{
	        final String pkgname = Activator.class.getPackage().getName();
	        // Example: package "com.ibm.lconn.client.bizcard.extension" gives bundle
	        // "com.ibm.lconn.client.bizcard.extension.extension".
	        _logger = Logger.getLogger(pkgname, (new StringBuffer()).append(pkgname).append(".").append(pkgname.substring(pkgname.lastIndexOf('.') + 1)).toString());
		}
        return _logger;
    }
	
}
