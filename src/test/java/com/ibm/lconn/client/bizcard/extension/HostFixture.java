/*
 * Both helpers share the host's start-up; people() calls start() first, so a test class may read
 * people before anything else is set up.
 */
package com.ibm.lconn.client.bizcard.extension;

import host.ClientHost;

import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.widgets.Display;

/**
 * Starts the platform through the host example's own start-up, and reads people as the host does.
 */
class HostFixture {

	static Display start() throws Exception {
		return ClientHost.start();
	}

	/**
	 * @param lines a people file's lines
	 */
	static Map people(String lines) throws Exception {
		start();
		Properties file = new Properties();
		file.load(new StringReader(lines));
		return ClientHost.readPeople(file);
	}
}
