/*
 * Stand-in for the chat client's API, which no registry serves: where a person is, as the
 * person shares it.
 */
package com.ibm.collaboration.realtime;

import java.util.Map;

public class Location {
	private final Map fields;

	/**
	 * @param fields city, state, postalCode, countryName, phoneNumber, timeZoneId (a text such
	 *            as "(GMT+05:30) Kolkata") and actualTimeZoneId (a zone id)
	 */
	public Location(Map fields) {
		this.fields = fields;
	}

	public String getCity() {
		return (String) fields.get("city");
	}

	public String getState() {
		return (String) fields.get("state");
	}

	public String getPostalCode() {
		return (String) fields.get("postalCode");
	}

	public String getCountryName() {
		return (String) fields.get("countryName");
	}

	public String getPhoneNumber() {
		return (String) fields.get("phoneNumber");
	}

	public String getTimeZoneId() {
		return (String) fields.get("timeZoneId");
	}

	public String getActualTimeZoneId() {
		return (String) fields.get("actualTimeZoneId");
	}
}
