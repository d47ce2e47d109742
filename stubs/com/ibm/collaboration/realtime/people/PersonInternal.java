/*
 * Stand-in for the chat client's API, which no registry serves: the person that the client's
 * own selections hold.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;

import java.util.Map;

public class PersonInternal extends Person {

	public PersonInternal(Map values, DirectoryInfo directoryInfo, Location location) {
		super(values, directoryInfo, location);
	}
}
