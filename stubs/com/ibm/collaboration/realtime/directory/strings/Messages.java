/*
 * Stand-in for the chat client's API, which no registry serves: the directory's labels.
 */
package com.ibm.collaboration.realtime.directory.strings;

public class Messages {
	public static String email = "E-mail:";
	public static String telephone = "Telephone:";
	public static String address = "Address:";
	public static String location = "Location:";
}
