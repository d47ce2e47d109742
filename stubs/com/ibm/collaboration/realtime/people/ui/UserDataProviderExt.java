/*
 * Stand-in for the chat client's API, which no registry serves: gives the client each person's
 * photo.
 */
package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;

public interface UserDataProviderExt {

	public String getPhotoUrl(Person person, UserDataListener listener);

	public void close(Person person, UserDataListener listener);
}
