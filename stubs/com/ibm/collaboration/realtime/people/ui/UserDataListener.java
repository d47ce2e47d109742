/*
 * Stand-in for the chat client's API, which no registry serves: told of a person's photo once
 * it is loaded.
 */
package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.people.Person;

public interface UserDataListener {

	public void photoLoaded(Person person, String photoUrl);
}
