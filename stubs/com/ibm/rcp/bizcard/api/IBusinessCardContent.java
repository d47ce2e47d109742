/*
 * Stand-in for the business card service of the chat client, which no registry serves: what the
 * service fetched for a person.
 */
package com.ibm.rcp.bizcard.api;

import java.util.Map;

public interface IBusinessCardContent {

	/**
	 * @return the person's profile fields, photoUri among them
	 */
	public Map getContent();
}
