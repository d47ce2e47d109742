/*
 * Stand-in for the business card service of the chat client, which no registry serves: who a
 * card is for.
 */
package com.ibm.rcp.bizcard.data;

public interface IBCPersonId {

	/**
	 * @param key name, email, stid, stcomm, notesId or com.ibm.bizcard.livename
	 */
	public Object get(String key);
}
