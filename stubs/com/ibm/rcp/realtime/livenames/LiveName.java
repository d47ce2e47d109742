/*
 * Stand-in for the chat client's API, which no registry serves: a name that the client shows
 * live, with its values as the host read them.
 */
package com.ibm.rcp.realtime.livenames;

import java.util.Map;

public class LiveName {
	protected final Map values;

	/**
	 * @param values contactId, displayName, communityId, id, name, status and statusMessage
	 */
	public LiveName(Map values) {
		this.values = values;
	}

	public String getContactId() {
		return (String) values.get("contactId");
	}

	public String getDisplayName() {
		return (String) values.get("displayName");
	}

	public String getCommunityId() {
		return (String) values.get("communityId");
	}

	public String getId() {
		return (String) values.get("id");
	}

	public String getName() {
		return (String) values.get("name");
	}

	public String getStatus() {
		return (String) values.get("status");
	}

	public String getStatusMessage() {
		return (String) values.get("statusMessage");
	}
}
