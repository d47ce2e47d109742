/*
 * Stand-in for the business card service of the chat client, which no registry serves. Its
 * directory holds each person's profile, as the host loads it; a card or core asks for a person
 * and is registered, and gets the person's profile again whenever the directory changes, until
 * it is closed.
 */
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;
import com.ibm.rcp.bizcard.ui.NewBizCardComposite;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class BusinessCardService {
	/** the values that find a person, in the order they are tried */
	public static final String[] LOOKUP_KEYS = { "email", "notesId", "stid", "name" };

	private static final Hashtable directory = new Hashtable();
	private static final Hashtable cores = new Hashtable();

	public static BusinessCardPart getPart(Composite parent, int style, IBCPersonId id,
			BusinessCardConfig config) {
		NewBizCardComposite part = new NewBizCardComposite(parent, style);
		cores.put(part, id);
		part.init(id, fetch(id), config);
		return part;
	}

	public static void initPerson(BusinessCardCore core, IBCPersonId id, BusinessCardConfig config) {
		cores.put(core, id);
		core.updateContent(fetch(id));
	}

	public static void close(IBCPersonId id, BusinessCardCore core) {
		cores.remove(core);
	}

	/**
	 * Adds or replaces a profile, and hands it to each registered core of that person.
	 */
	public static void putProfile(String key, Map profile) {
		directory.put(key, profile);
		Iterator it = new ArrayList(cores.keySet()).iterator();
		while (it.hasNext()) {
			BusinessCardCore core = (BusinessCardCore) it.next();
			IBCPersonId id = (IBCPersonId) cores.get(core);
			if (id != null && find(id) == profile) {
				core.updateContent(fetch(id));
			}
		}
	}

	public static Map getDirectory() {
		return directory;
	}

	private static IBusinessCardContent fetch(IBCPersonId id) {
		final Map profile = find(id);
		if (profile == null) {
			return null;
		}
		IBusinessCardContent content = new IBusinessCardContent() {
			public Map getContent() {
				return profile;
			}
		};
		BusinessCardCache cache = BusinessCardCache.getInstance();
		if (cache != null) {
			cache.put(id, content);
		}
		return content;
	}

	/**
	 * @return the profile that holds the id's email, else its notesId, stid or name
	 */
	private static Map find(IBCPersonId id) {
		for (int i = 0; i < LOOKUP_KEYS.length; i++) {
			Object value = id.get(LOOKUP_KEYS[i]);
			Iterator it = directory.values().iterator();
			while (value != null && it.hasNext()) {
				Map profile = (Map) it.next();
				if (value.equals(profile.get(LOOKUP_KEYS[i]))) {
					return profile;
				}
			}
		}
		return null;
	}
}
