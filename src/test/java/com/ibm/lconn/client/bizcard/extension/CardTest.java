/*
 * Drives the business card control that ClientHost builds for a mode, feeding it a live name or a
 * lookup name and reading back the label texts of the part it shows. A shared Display and one
 * fixture person are set up once for the class. Every shell is disposed after each test, and since
 * each card gets its own shell, no card outlives its test. The tests cover which identity lines
 * appear, hiding email by an instance preference, the flags of each mode, one-shot messages, hover
 * sizing, replacing the part, and what dispose does to the part and the display's mouse filters.
 */
package com.ibm.lconn.client.bizcard.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.bizcard.ui.NewBizCardComposite;
import com.ibm.rcp.realtime.livenames.LiveName;

import host.ClientHost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CardTest {
	static Display display;
	static LiveName ann;

	@BeforeAll
	static void start() throws Exception {
		display = HostFixture.start();
		// The people file's keys are prefixed by each person's key, and get("ann") picks that
		// person as a LiveName.
		ann = (LiveName) HostFixture.people("ann.contactId=ann\nann.displayName=Ann\n"
				+ "ann.directory.MailAddress=ann@example.com\nann.directory.Name=Ann Doe\n"
				+ "ann.profile.email=ann@example.com\nann.profile.photoUri=file:/tmp/ann.png\n").get("ann");
	}

	@AfterEach
	void closeShells() {
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++) {
			shells[i].dispose();
		}
	}

	/**
	 * A fresh Shell is the parent every time; the mode string is passed on, and the empty string
	 * is the default card.
	 */
	static STBizCardExtension card(String mode) {
		return (STBizCardExtension) ClientHost.card(new Shell(display), SWT.BORDER | SWT.H_SCROLL, mode);
	}

	/**
	 * Reads each child of the card's part in child order; every child is cast to Label, so any
	 * other control there makes this throw.
	 */
	static List<String> lines(STBizCardExtension card) {
		List<String> lines = new ArrayList<String>();
		Control[] labels = card._bizPart.getChildren();
		for (int i = 0; i < labels.length; i++) {
			lines.add(((Label) labels[i]).getText());
		}
		return lines;
	}

	@Test
	void cardShowsTheLiveNameItIsGiven() {
		STBizCardExtension card = card("");
		card.setLiveName(ann);
		// getLiveName must give back the very object that was set.
		assertSame(ann, card.getLiveName());
		// Name and email come from the directory entries, the profile lines from the profile
		// entries; 0x41 is the default mode's 64 | 1.
		assertEquals(List.of("name: Ann Doe", "email: ann@example.com", "profile email: ann@example.com",
				"profile photoUri: file:/tmp/ann.png", "flags: 0x41"), lines(card));
		// Of the two style bits passed in, only BORDER reaches the part and H_SCROLL is dropped.
		assertEquals(SWT.BORDER, card._bizPart.getStyle() & (SWT.BORDER | SWT.H_SCROLL));
	}

	@Test
	void idComesFromTheContactIdOfALiveNameUnlessEmailIsHidden() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("contactId", "cy@example.com");
		values.put("displayName", "Cy");
		values.put("communityId", "example.com");
		STBizCardExtension card = card("");
		card.setLiveName(new LiveName(values));
		assertEquals(List.of("name: Cy", "email: cy@example.com", "stid: cy@example.com", "stcomm: example.com",
				"flags: 0x41"), lines(card));

		// With the instance preference hiddenEmail set to true only the email line goes; stid
		// still carries the same value. It is removed in finally so later tests see the default.
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.ibm.lconn.client.base");
		preferences.putBoolean("hiddenEmail", true);
		try {
			card.setLiveName(new LiveName(values));
			assertEquals(List.of("name: Cy", "stid: cy@example.com", "stcomm: example.com", "flags: 0x41"),
					lines(card));
		} finally {
			preferences.remove("hiddenEmail");
		}
	}

	@Test
	void lookupNameGivesANotesIdOrAnEmail() {
		STBizCardExtension card = card("");
		// A Notes distinguished name is shown with its CN=, OU= and O= prefixes dropped, e.g. CN=A
		// B/OU=X/O=Y becomes A B/X/Y, and is kept whole as notesId.
		card.setLookupName("CN=A B/OU=X/O=Y");
		assertEquals(List.of("name: A B/X/Y", "notesId: CN=A B/OU=X/O=Y", "flags: 0x41"), lines(card));
		// An email as lookup name finds the fixture person's profile, giving the same lines as the
		// live name except that the name line keeps the lookup text.
		card.setLookupName("ann@example.com");
		assertEquals(List.of("name: ann@example.com", "email: ann@example.com", "profile email: ann@example.com",
				"profile photoUri: file:/tmp/ann.png", "flags: 0x41"), lines(card));
	}

	@Test
	void eachModeGivesItsFlags() {
		String[] modes = { "", "simple", "hover", "closable" };
		// Paired by index with modes; each includes 64, so e.g. "hover" expects 64 | 0x109,
		// printed as flags: 0x149, and "simple" 64 | 0x20, printed as 0x60.
		int[] flags = { 64 | 1, 64 | 0x20, 64 | 0x109, 64 | 0x111 };
		for (int i = 0; i < modes.length; i++) {
			STBizCardExtension card = card(modes[i]);
			card.setLookupName("CN=A B/OU=X/O=Y");
			// toHexString prints lower case with no leading zeros, the form the card's flags line
			// is compared in; the mode is the failure message.
			assertTrue(lines(card).contains("flags: 0x" + Integer.toHexString(flags[i])), modes[i]);
		}
	}

	@Test
	void messagesReachTheNextCardOnly() {
		STBizCardExtension card = card("");
		// The message is shown on the next card only: the second setLiveName builds a part without
		// it.
		card.addContent("Back at three");
		card.setLiveName(ann);
		assertTrue(lines(card).contains("message: Back at three"));
		card.setLiveName(ann);
		assertFalse(lines(card).contains("message: Back at three"));
	}

	@Test
	void onlyAHoverCardGivesItsSizeAtLeast300Wide() {
		STBizCardExtension hover = card("hover");
		hover.setLookupName("CN=A B/OU=X/O=Y");
		// Only a hover card reports a size, at least 300 wide; the default card gives null.
		assertTrue(hover.getTotalSize().x >= 300);
		STBizCardExtension plain = card("");
		plain.setLookupName("CN=A B/OU=X/O=Y");
		assertNull(plain.getTotalSize());
	}

	@Test
	void aNewCardDisposesThePreviousPart() {
		STBizCardExtension card = card("");
		card.setLiveName(ann);
		Control first = card._bizPart;
		// Setting a new lookup name replaces the part: the old one is disposed, a new one takes
		// its place, and the card keeps a single child.
		card.setLookupName("CN=A B/OU=X/O=Y");
		assertTrue(first.isDisposed());
		assertNotSame(first, card._bizPart);
		assertEquals(1, card.getChildren().length);
	}

	/**
	 * Fires a synthetic mouse event of the given type at (5, 5) straight to the shell's listeners;
	 * button 0 is used for a move, where no button changes.
	 */
	static void mouse(Shell shell, int type, int button) {
		Event event = new Event();
		event.button = button;
		event.x = 5;
		event.y = 5;
		shell.notifyListeners(type, event);
	}

	@Test
	void draggingAHoverCardMakesItsPartClosableAndKeepsIt() {
		final STBizCardExtension card = card("hover");
		card.setLiveName(ann);
		final NewBizCardComposite part = (NewBizCardComposite) card._bizPart;
		// A press and release with no move between them leaves the part not closable; a press, a
		// move and a release count as a drag and make it closable.
		mouse(card.getShell(), SWT.MouseDown, 1);
		mouse(card.getShell(), SWT.MouseUp, 1);
		assertFalse(part.getClosable());
		mouse(card.getShell(), SWT.MouseDown, 1);
		mouse(card.getShell(), SWT.MouseMove, 0);
		mouse(card.getShell(), SWT.MouseUp, 1);
		assertTrue(part.getClosable());

		// Captures, at the moment the card is disposed, whether its part was already gone; after a
		// drag the part is expected to outlive the card.
		final boolean[] disposedWithCard = new boolean[1];
		card.addDisposeListener(e -> disposedWithCard[0] = part.isDisposed());
		card.dispose();
		assertFalse(disposedWithCard[0]);
	}

	@Test
	void disposingTheCardRemovesItsFiltersAndDisposesItsPart() throws Exception {
		// Display.filters is not public in SWT, so reflection is used to ask whether any filter is
		// registered for an event type.
		Method filters = Display.class.getDeclaredMethod("filters", int.class);
		filters.setAccessible(true);
		final STBizCardExtension card = card("hover");
		card.setLiveName(ann);
		final Control part = card._bizPart;
		// A hover card with a name registers a MouseDown filter; after dispose none remains for
		// down, up or move, and the part goes with the card.
		assertTrue((Boolean) filters.invoke(display, SWT.MouseDown));

		final boolean[] disposedWithCard = new boolean[1];
		card.addDisposeListener(e -> disposedWithCard[0] = part.isDisposed());
		card.dispose();
		assertTrue(disposedWithCard[0]);
		assertFalse((Boolean) filters.invoke(display, SWT.MouseDown));
		assertFalse((Boolean) filters.invoke(display, SWT.MouseUp));
		assertFalse((Boolean) filters.invoke(display, SWT.MouseMove));
	}
}
