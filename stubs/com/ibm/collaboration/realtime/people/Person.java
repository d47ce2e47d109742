/*
 * Stand-in for the chat client's API, which no registry serves: a live name that is a person,
 * with the directory's attributes and the location that the person shares.
 */
package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.Map;

public class Person extends LiveName {
	private final DirectoryInfo directoryInfo;
	private final Location location;

	public Person(Map values, DirectoryInfo directoryInfo, Location location) {
		super(values);
		this.directoryInfo = directoryInfo;
		this.location = location;
	}

	public DirectoryInfo getDirectoryInfo() {
		return directoryInfo;
	}

	public Location getLocation() {
		return location;
	}
}
