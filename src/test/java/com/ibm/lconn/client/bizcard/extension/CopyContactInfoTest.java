/*
 * Hands one fixture person at a time to CopyContactInfoActionDelegate as a selection and checks
 * the text it builds. That text holds the card lines, the person's local time from the zone the
 * person shares, and the directory's labelled fields. Running the action must put that same text
 * on the clipboard. People are read once for the class, while each test instance gets its own
 * delegate and a plain Action.
 */
package com.ibm.lconn.client.bizcard.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CopyContactInfoTest {
	static Display display;
	static Map people;
	final CopyContactInfoActionDelegate delegate = new CopyContactInfoActionDelegate();
	final Action action = new Action() {
	};

	@BeforeAll
	static void readPeople() throws Exception {
		display = HostFixture.start();
		// Properties values unescape \t and \n, so Company holds a tab and Title a line break; the
		// expected text shows each as a single space, as in Example Corp and Lead Engineer.
		people = HostFixture.people("gus.displayName=Gus Lee\ngus.statusMessage=Out until noon\n"
				+ "gus.directory.Company=Example\\tCorp\ngus.directory.Title=Lead\\nEngineer\n"
				+ "gus.directory.Telephone=+1 555 0100\ngus.directory.Location=Building 5\n"
				+ "gus.directory.MailAddress=gus@example.com\ngus.directory.Address=1 Main St\n"
				+ "gus.location.city=Pune\ngus.location.state=MH\ngus.location.postalCode=411001\n"
				+ "gus.location.countryName=India\ngus.location.timeZoneId=(GMT+05:30) Kolkata\n"
				+ "hal.displayName=Hal\nhal.directory.Telephone=+1 555 0101\nhal.directory.Location=Building 6\n"
				+ "hal.location.phoneNumber=+44 20 5555\nhal.location.timeZoneId=GMT-0800\n"
				+ "ida.displayName=Ida\nida.location.actualTimeZoneId=Asia/Tokyo\n"
				+ "jon.displayName=Jon\njon.location.timeZoneId=Mars Time\n");
	}

	/**
	 * Wraps the person in a PersonSelection inside a StructuredSelection, the shape the delegate
	 * reads, and returns the text it built.
	 */
	String copy(String name) {
		delegate.selectionChanged(action, new StructuredSelection(new PersonSelection((Person) people.get(name))));
		return delegate.getAllText();
	}

	/**
	 * Compares with the current time in the zone put for "<time>", allowing for a minute that turns.
	 */
	static void assertTimed(String expected, String zone, String actual) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a");
		// Formats in the person's zone, not the default one, so the expected time is independent
		// of the machine's zone.
		format.setTimeZone(TimeZone.getTimeZone(zone));
		String before = format.format(new Date());
		String after = format.format(new Date());
		assertTrue(actual.equals(expected.replace("<time>", before)) || actual.equals(expected.replace("<time>", after)),
				actual);
	}

	@Test
	void runCopiesTheContactInfoToTheClipboard() {
		String text = copy("gus");
		// The event is null; only the action and the stored selection are used here.
		delegate.runWithEvent(action, null);
		// A Clipboard holds a native resource and must be disposed, hence the finally.
		Clipboard clipboard = new Clipboard(display);
		try {
			assertEquals(text, clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
		assertTrue(text.startsWith("Gus Lee\n"));
	}

	@Test
	void textHoldsTheCardLinesAndEachZonesTimeWhateverTheDefaultZone() {
		// TimeZone.setDefault changes the zone for the whole JVM, so the saved default is restored
		// in finally.
		TimeZone zone = TimeZone.getDefault();
		// one of the two keeps daylight saving time at any date
		String[] defaults = { "America/New_York", "Australia/Sydney" };
		try {
			for (int i = 0; i < defaults.length; i++) {
				TimeZone.setDefault(TimeZone.getTimeZone(defaults[i]));
				// "(GMT+05:30) Kolkata" must give the time at a fixed GMT+05:30 offset, "GMT-0800"
				// at GMT-08:00, and actualTimeZoneId Asia/Tokyo is a zone id; "Mars Time" is not a
				// zone and is shown as given, with no time.
				assertTimed("Gus Lee\nExample Corp / Lead Engineer\n+1 555 0100 / Pune, MH, 411001, India / <time>\n"
						+ "Out until noon\nE-mail:\ngus@example.com\nTelephone:\n+1 555 0100\nAddress:\n1 Main St",
						"GMT+05:30", copy("gus"));
				// A location phone number takes the summary line's phone slot, while the
				// directory's Telephone and Location still follow as labelled fields.
				assertTimed("Hal\n+44 20 5555 / <time>\nTelephone:\n+1 555 0101\nLocation:\nBuilding 6",
						"GMT-08:00", copy("hal"));
				assertTimed("Ida\n<time>", "Asia/Tokyo", copy("ida"));
				assertEquals("Jon\nMars Time", copy("jon"));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	void aSelectionHoldingNoPersonKeepsThePreviousText() {
		String text = copy("jon");
		// An empty selection neither clears the last text nor disables the action.
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertEquals(text, delegate.getAllText());
		assertTrue(action.isEnabled());
	}
}
