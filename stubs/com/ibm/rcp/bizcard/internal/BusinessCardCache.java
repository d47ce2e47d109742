/*
 * Stand-in for the business card service of the chat client, which no registry serves: the
 * content fetched for each person in this session, found by the person's email, else notesId,
 * stid or name, and written through to the cache's file.
 */
package com.ibm.rcp.bizcard.internal;

import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class BusinessCardCache {
	private static BusinessCardCache instance = null;

	private final File file;
	private final Hashtable entries = new Hashtable();

	private BusinessCardCache(File file) {
		this.file = file;
	}

	/**
	 * @return the open cache, or null while none is open
	 */
	public static BusinessCardCache getInstance() {
		return instance;
	}

	/**
	 * Opens an empty cache in the given file.
	 */
	public static void open(File file) {
		file.delete();
		instance = new BusinessCardCache(file);
	}

	public static void close() {
		instance = null;
	}

	public File getFile() {
		return file;
	}

	public IBusinessCardContent getFromCache(IBCPersonId id) {
		return (IBusinessCardContent) entries.get(key(id));
	}

	public synchronized void put(IBCPersonId id, IBusinessCardContent content) {
		String key = key(id);
		entries.put(key, content);
		Properties saved = new Properties();
		Map profile = content.getContent();
		for (Iterator it = profile.keySet().iterator(); it.hasNext();) {
			Object field = it.next();
			saved.put(key + "/" + field, String.valueOf(profile.get(field)));
		}
		try {
			OutputStream out = new FileOutputStream(file, true);
			saved.store(out, null);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the cache " + file + ": " + e);
		}
	}

	private static String key(IBCPersonId id) {
		for (int i = 0; i < BusinessCardService.LOOKUP_KEYS.length; i++) {
			Object value = id.get(BusinessCardService.LOOKUP_KEYS[i]);
			if (value != null) {
				return BusinessCardService.LOOKUP_KEYS[i] + "=" + value;
			}
		}
		return "";
	}
}
