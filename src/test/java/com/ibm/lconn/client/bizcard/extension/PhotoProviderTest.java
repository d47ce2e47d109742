/*
 * Checks the photo provider that PhotoProvider returns. A first request for a person gives null
 * and later tells the listener the photo URL, while a repeat request answers from a cache.
 * Notifications are collected in a synchronized Vector because one test waits for them from a
 * retrying job. People are read again before each test. The tests also cover a configuration
 * setting that turns the provider off, updates pushed by BusinessCardService.putProfile until
 * close, and waiting while the card service is stopped.
 */
package com.ibm.lconn.client.bizcard.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.rcp.bizcard.api.BusinessCardService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PhotoProviderTest {
	Map people;
	final List<String> loaded = new Vector<String>();
	final UserDataListener listener = new UserDataListener() {
		// Records each notification as "name: url", so the order and values of calls compare as
		// one list.
		public void photoLoaded(Person person, String photoUrl) {
			loaded.add(person.getDisplayName() + ": " + photoUrl);
		}
	};

	@BeforeEach
	void readPeople() throws Exception {
		people = HostFixture.people("eve.contactId=eve@example.com\neve.displayName=Eve\n"
				+ "eve.profile.email=eve@example.com\neve.profile.photoUri=file:/tmp/eve%20roe.png\n"
				+ "fay.contactId=fay\nfay.displayName=Fay\nfay.directory.MailAddress=fay@example.com\n"
				+ "fay.directory.Name=Fay Poe\nfay.profile.email=fay@example.com\n"
				+ "fay.profile.photoUri=http://photos.example.com/fay.png\n"
				+ "gus.contactId=gus@example.com\ngus.displayName=Gus\ngus.profile.email=gus@example.com\n"
				+ "gus.profile.photoUri=file:/tmp/shared.png\nhal.contactId=hal@example.com\n"
				+ "hal.displayName=Hal\nhal.profile.email=hal@example.com\nhal.profile.photoUri=file:/tmp/shared.png\n");
	}

	@Test
	void providerHandsOnThePhotoThenAnswersFromTheCache() {
		UserDataProviderExt provider = new PhotoProvider().getUserDataProvider();
		Person eve = (Person) people.get("eve");
		// The first request gives null and delivers by the listener instead; a file: URI arrives
		// as a plain path with %20 decoded to a space.
		assertNull(provider.getPhotoUrl(eve, listener));
		assertEquals(List.of("Eve: /tmp/eve roe.png"), loaded);
		// The repeat request returns the cached path directly and adds no notification.
		assertEquals("/tmp/eve roe.png", provider.getPhotoUrl(eve, listener));
	}

	@Test
	void twoPeopleWithTheSamePhotoAreEachHandedIt() {
		UserDataProviderExt provider = new PhotoProvider().getUserDataProvider();
		assertNull(provider.getPhotoUrl((Person) people.get("gus"), listener));
		assertNull(provider.getPhotoUrl((Person) people.get("hal"), listener));
		// Both people share one photo URI, yet one notification per person is expected, each
		// naming its own person.
		assertEquals(List.of("Gus: /tmp/shared.png", "Hal: /tmp/shared.png"), loaded);
	}

	@Test
	void theManagedSettingTurnsTheProviderOff() {
		IEclipsePreferences settings = ConfigurationScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		try {
			// Checked values: "false" and the empty string both give no provider, "TRUE" gives
			// one, and with the key removed the default gives one again.
			settings.put("enable.st.photo.provider", "false");
			assertNull(new PhotoProvider().getUserDataProvider());
			settings.put("enable.st.photo.provider", "");
			assertNull(new PhotoProvider().getUserDataProvider());
			settings.put("enable.st.photo.provider", "TRUE");
			assertNotNull(new PhotoProvider().getUserDataProvider());
		} finally {
			// Removed in finally because the configuration scope is shared with every later test.
			settings.remove("enable.st.photo.provider");
		}
		assertNotNull(new PhotoProvider().getUserDataProvider());
	}

	@Test
	void anUpdaterHandsOnEachNewUrlOnceUntilItIsClosed() {
		UserDataProviderExt provider = new PhotoProvider().getUserDataProvider();
		Person fay = (Person) people.get("fay");
		// The profile map is taken from the service's directory by the person's key and changed in
		// place; putProfile then pushes it to each registered core whose id finds that same map.
		Map profile = (Map) BusinessCardService.getDirectory().get("fay");
		// For an http photo nothing arrives on request; the URL is delivered unchanged only once
		// putProfile fires.
		assertNull(provider.getPhotoUrl(fay, listener));
		BusinessCardService.putProfile("fay", profile);
		assertEquals(List.of("Fay: http://photos.example.com/fay.png"), loaded);

		// A changed URL is delivered as a second notification.
		profile.put("photoUri", "http://photos.example.com/fay2.png");
		BusinessCardService.putProfile("fay", profile);
		assertEquals("Fay: http://photos.example.com/fay2.png", loaded.get(1));

		// close unregisters the updater, so the third URL is not delivered and the count stays at
		// two.
		provider.close(fay, listener);
		profile.put("photoUri", "http://photos.example.com/fay3.png");
		BusinessCardService.putProfile("fay", profile);
		assertEquals(2, loaded.size());
	}

	@Test
	void aJobRetriesUntilTheCardServiceIsStarted() throws Exception {
		com.ibm.rcp.bizcard.Activator service = com.ibm.rcp.bizcard.Activator.getDefault();
		// The cache file is saved first because stop clears the service and its cache, and start
		// needs the file to reopen one.
		File cacheFile = service.getCacheFile();
		service.stop();
		try {
			// While the service is stopped the request gives null, and nothing is delivered within
			// 800 ms.
			assertNull(new PhotoProvider().getUserDataProvider().getPhotoUrl((Person) people.get("eve"), listener));
			Thread.sleep(800);
			assertEquals(0, loaded.size());
		} finally {
			// Restarted in finally so later tests find a running service even if an assertion
			// fails.
			service.start(cacheFile);
		}
		// Polls up to 50 times at 100 ms, about 5 seconds, for the retrying job to deliver once
		// the service is back.
		for (int i = 0; i < 50 && loaded.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of("Eve: /tmp/eve roe.png"), loaded);
	}
}
