/*
 * Stand-in for the chat client's API, which no registry serves: a person's attributes in the
 * directory, such as Name, MailAddress, Company, Title, Telephone, Location and Address.
 */
package com.ibm.collaboration.realtime.contacts.search;

import java.util.Map;

public class DirectoryInfo {
	private final Map attributes;

	public DirectoryInfo(Map attributes) {
		this.attributes = attributes;
	}

	public boolean hasKey(String key) {
		return attributes.containsKey(key);
	}

	public Object get(String key) {
		return attributes.get(key);
	}

	public Map getAttributes() {
		return attributes;
	}
}
