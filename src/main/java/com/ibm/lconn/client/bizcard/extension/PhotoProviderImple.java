/*
 * Supplies photo URLs for people by reading business card data. getPhotoUrl builds a business card
 * id from the person and returns the cached photoUri when it is present. On a cache miss it starts
 * a fetch whose PhotoUpdater later pushes the URL to the listener through photoLoaded. If the
 * bizcard bundle or its cache file is not ready, a job repeats the whole call after 500 ms.
 * Updaters are kept per listener in a shared map, guarded by synchronizing on it, and close tears
 * down the updaters for one person.
 */
package com.ibm.lconn.client.bizcard.extension;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;
import com.ibm.rcp.bizcard.ui.IBusinessCardListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class PhotoProviderImple implements UserDataProviderExt {

	/* (non-Javadoc)
	 *
	 * @see com.ibm.collaboration.realtime.people.ui.UserDataProvider#getPhotoUrl(com.ibm.collaboration.realtime.people.Person,
	 *      com.ibm.collaboration.realtime.people.ui.UserDataListener) */
	public String getPhotoUrl(Person person, UserDataListener listener) {

	    BCPersonIDimpl id = getId(person);
        if (id == null)
            return null;

		com.ibm.rcp.bizcard.Activator activator = com.ibm.rcp.bizcard.Activator.getDefault();

		if (activator != null)
		    activator.getExtensionsLoader();
		else
            if (logger.isLoggable(Level.WARNING))
	            logger.warning("com.ibm.rcp.bizcard bundle has not started!");

		// A null return tells the caller nothing is available yet. The retry job calls getPhotoUrl
		// again on a worker thread, and while the cache file is still missing each attempt
		// schedules another one 500 ms later.
		if (activator == null || activator.getCacheFile()==null) {
			// not ready yet, retry later
			new GetPhotoLaterJob(person, listener, this).schedule(500);	//500 msec
			if (activator != null && logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "without cacheFile: " + activator.getCacheFile());
			return null;
		}

		if (activator != null && logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,	"Get cacheFile: " + activator.getCacheFile());

		BusinessCardCache cache = BusinessCardCache.getInstance();
		if (cache == null)
			return null;
		IBusinessCardContent content = cache.getFromCache(id);
		// On a miss the URL is not returned here. It arrives later through the PhotoUpdater that
		// fetchPhoto registers, which calls listener.photoLoaded.
		if (content == null || content.getContent() == null) {
			logFine("Photo is not in cache, attempting to get the photo.");
			fetchPhoto(person, listener);
			return null;
		}

		Object photourl = content.getContent().get("photoUri");
		if (photourl != null) {
			String url = photourl.toString();

			try {
				// UTF-8 is always supported, so the catch only keeps the raw string. File URLs are
				// decoded once, in truncateURLProtocol.
				if (!url.startsWith("file:/"))
					url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logFine("Unable to decode: " + url);
			}

			String truncatedURL = truncateURLProtocol(url);

			logFine("Photo is in cache, returning: " + truncatedURL);

			return truncatedURL;
		} else
			return null;

	}

    /**
     * Only file URLs are changed. For example, on Windows "file:/C:/a%20b.jpg" decodes to
     * "file:/C:/a b.jpg" and loses six characters, giving "C:/a b.jpg". Elsewhere
     * "file:/home/u/p.jpg" loses five characters, giving "/home/u/p.jpg". Null and non-file URLs
     * come back unchanged.
     */
    private String truncateURLProtocol(String url) {
        if (url != null && url.startsWith("file:/")) {
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logFine("Unable to decode: " + url);
			}
		    //win has different file path uri..
			if (SWT.getPlatform().startsWith("win"))
			    url = url.substring(6); // file:/
			else
	            url = url.substring(5);	// file:
		}
        return url;
    }

    /**
     * Directory data wins when it has both MailAddress and Name. Otherwise the contact id is used
     * as stid, and also as email only when it contains "@". The Person object itself is stored
     * under the livename key in every case.
     */
    private BCPersonIDimpl getId(Person person) {
        BCPersonIDimpl id = new BCPersonIDimpl();

		DirectoryInfo di = person.getDirectoryInfo();
        if (di != null && di.hasKey("MailAddress") && di.hasKey("Name")) {
            id.set("email", (String) di.get("MailAddress"));
            id.set("name", (String) di.get("Name"));
        } else {
			String contactid = person.getContactId();
			if (contactid.indexOf("@") != -1)
				id.set("email", contactid);
			id.set("stid", contactid);
			id.set("name", person.getDisplayName());

			if (person.getCommunityId() != null)
				id.set("stcomm", person.getCommunityId());
		}
		id.set("com.ibm.bizcard.livename", person);
        return id;
    }

    /**
     * Maps each listener to a Set of its PhotoUpdaters. It is read and written only inside
     * synchronized (map), in fetchPhoto and close.
     */
    HashMap map = new HashMap();

	/**
	 * Holds the provider so that run can repeat getPhotoUrl with the same person and listener.
	 */
	private static class GetPhotoLaterJob extends Job {

		private Person p;
		private UserDataListener listener;
        private UserDataProviderExt dataProvider;

		public GetPhotoLaterJob(Person p, UserDataListener listener, UserDataProviderExt dataProvider) {
			super("Get PhotoLaterJob");
            this.p = p;
			this.listener = listener;
			this.dataProvider = dataProvider;
		}

		/**
		 * A null result means either the cache file is still missing, in which case another job
		 * was scheduled, or the photo was not cached, in which case a fetch was started. Either
		 * way nothing is delivered from this run.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			String photoUrl = dataProvider.getPhotoUrl(p, listener);
			if (photoUrl != null)
			    listener.photoLoaded(p, photoUrl);

			return Status.OK_STATUS;
		}
	}

	/**
	 * Closes every updater of this listener whose person equals the given one and removes it from
	 * the set. The set itself is kept.
	 */
	public void close(Person person, UserDataListener listener) {
		synchronized (map) {
			Set updaters = (Set)map.get(listener);
			if (updaters != null)
				for (Iterator it = updaters.iterator(); it.hasNext();) {
					PhotoUpdater updater = (PhotoUpdater) it.next();
					if (updater.person != null && updater.person.equals(person)) {
						// The id is rebuilt from the person in the same way as the one fetchPhoto
						// passed to initPerson.
						BusinessCardService.close(getId(person), updater);
						it.remove();
					}
				}
		}
	}

	/**
	 * Each call adds a new updater. PhotoUpdater does not override equals, so the HashSet keeps
	 * repeated fetches for the same person apart until close removes them. The updater is
	 * registered before initPerson, so close can find it as soon as the request starts.
	 */
	private void fetchPhoto(Person person, UserDataListener listener) {
		PhotoUpdater updater = new PhotoUpdater(person, listener);
		synchronized (map) {
			Set updaters = (Set)map.get(listener);
			if (updaters == null) {
				updaters = new HashSet();
				map.put(listener, updaters);
			}
			updaters.add(updater);
		}
		BusinessCardService.initPerson(updater, getId(person), new BusinessCardConfig(64));
	}

	/**
	 * The UI methods of BusinessCardCore are no-ops: there is no shell or menu location, and the
	 * menu is never open. Only updateContent does any work. The class is an inner class so that it
	 * can use truncateURLProtocol and logFine.
	 */
	private class PhotoUpdater implements BusinessCardCore {

		Person person;
		UserDataListener listener;
		/**
		 * The last URL this updater delivered; starts empty, so the first non-blank URL always
		 * passes the duplicate check.
		 */
		String _previousPhotoUrl = "";

		public PhotoUpdater(Person person, UserDataListener listener) {
			this.person = person;
			this.listener = listener;
		}

		public void addBusinessCardListener(IBusinessCardListener cardListener) {
		}

		public Control getMenuLocation() {
			return null;
		}

		public Shell getShell() {
			return null;
		}

		public void init(IBCPersonId id,
				IBusinessCardContent content,
				BusinessCardConfig config) {}

		public boolean isMenuOpen() {
			return false;
		}

		public void removeBusinessCardListener(
				IBusinessCardListener cardListener) {}

		public void setClosable() {}

		public void setMenu(Menu menu) {}

		/**
		 * Blank or missing photoUri is ignored. A URL equal to the last one this updater delivered
		 * is skipped.
		 */
		public void updateContent(IBusinessCardContent content) {

		    if (content == null || content.getContent() == null)
				return;

            String photoUrl = (String) content.getContent().get("photoUri");

            if (photoUrl == null || photoUrl.trim().equals("")) {
            	logFine("Photo URL WAS NULL >> Return ");
            	return;
            }

            // Unlike getPhotoUrl, this path URL-decodes only file URLs. Other URLs are delivered
            // exactly as received.
            photoUrl = truncateURLProtocol(photoUrl);

            // Locking on the updater makes the compare-and-set atomic, so two concurrent updates
            // that carry the same URL result in a single photoLoaded call.
            synchronized (this) {
                if (_previousPhotoUrl.equals(photoUrl)) {
                    logFine("Return >> Photo URL WAS SAME to previous url .." + photoUrl);
                    return;
                }
                _previousPhotoUrl = photoUrl;
            }


            if (photoUrl != null){
            	logFine("New Photo Path from BusinessCardService: " + photoUrl);
                listener.photoLoaded(person, photoUrl);
            }
		}
	}

    /**
     * Used only for the readiness warnings and cache-file messages in getPhotoUrl. logFine writes
     * through a different logger.
     */
    static final Logger logger = Logger.getLogger(PhotoProviderImple.class.getName());
    /**
     * Messages are dropped silently when Activator.getLogger() returns null.
     */
    private void logFine(String str) {

        if (Activator.getLogger() != null)
            Activator.getLogger().fine(str);
    }

}
