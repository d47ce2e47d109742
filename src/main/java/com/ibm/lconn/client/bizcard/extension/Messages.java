package com.ibm.lconn.client.bizcard.extension;

import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills these fields from the messages bundle at class load, so field names must match the
 * bundle keys.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.lconn.client.bizcard.extension.messages"; //$NON-NLS-1$

	public static String str_client_common_feature_notimplemented;
	public static String str_generic_error;
	
	static { NLS.initializeMessages(BUNDLE_NAME, Messages.class); }

	/**
	 * Logs the tag as an unknown image tag and returns it unchanged.
	 * 
	 * @param tag Tag to report
	 * @return the tag as given
	 */
	public static String getImageKey(String tag, boolean disabled)
	{
		// "err.unknownimagetag" is a bundle key resolved by the logger, with the tag as its
		// parameter. The disabled flag has no effect.
		Activator.getLogger().log(Level.SEVERE, "err.unknownimagetag", tag);
		return tag;
	}
}
