/*
 * Stand-in for the chat client's API, which no registry serves: the settings that an
 * administrator manages, kept in Eclipse's configuration scope.
 */
package com.ibm.rcp.managedsettings;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ManagedSettingsScope {

	public IEclipsePreferences getNode(String qualifier) {
		return ConfigurationScope.INSTANCE.getNode(qualifier);
	}
}
