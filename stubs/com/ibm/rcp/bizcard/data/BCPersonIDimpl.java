/*
 * Stand-in for the business card service of the chat client, which no registry serves: the
 * values that name a person, in the order they were set.
 */
package com.ibm.rcp.bizcard.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class BCPersonIDimpl implements IBCPersonId {
	private final Map values = new LinkedHashMap();

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String toString() {
		return values.toString();
	}
}
