/*
 * Stand-in for the chat client's API, which no registry serves: what the client asks for a
 * photo provider.
 */
package com.ibm.collaboration.realtime.people.ui;

public interface UserDataProviderExtension {

	public UserDataProviderExt getUserDataProvider();
}
