/*
 * Stand-in for the business card service of the chat client, which no registry serves: how a
 * card is shown (its flags) and the messages that it shows.
 */
package com.ibm.rcp.bizcard.api;

import java.util.ArrayList;
import java.util.List;

public class BusinessCardConfig {
	private final int flags;
	private final List messages = new ArrayList();

	public BusinessCardConfig(int flags) {
		this.flags = flags;
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	public int getFlags() {
		return flags;
	}

	public List getMessages() {
		return messages;
	}
}
