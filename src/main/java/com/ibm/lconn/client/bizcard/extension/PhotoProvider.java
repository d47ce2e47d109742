/*
 * Decides on each call whether to hand out a photo provider. It reads the managed setting
 * enable.st.photo.provider under the plug-in's node, defaulting to "true", and logs the choice at
 * FINE level.
 */
package com.ibm.lconn.client.bizcard.extension;

import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExtension;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

public class PhotoProvider implements UserDataProviderExtension{

	public UserDataProviderExt getUserDataProvider() {

		ManagedSettingsScope scope = new ManagedSettingsScope();
		String enable = scope.getNode(Activator.PLUGIN_ID).get ("enable.st.photo.provider", "true");
		
		if (enable == null || enable.equals("")) {
			return null;
		}
		
		// Only "true", in any letter case, enables the provider; values such as "yes" or "1"
		// return null.
		if (Boolean.valueOf(enable)) {
			logFine("Photo provider is enabled, returning valid provider");
			return new PhotoProviderImple();
		}
		
		logFine("Photo provider is not enabled");
		return null;		
	}

	private void logFine(String s) {
		Activator.getLogger().fine(s);
	}	
}
