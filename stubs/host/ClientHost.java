/*
 * Host example: plays the chat client's part for the plug-in, and no more. It starts Equinox
 * over the class path with Atomos, the core Eclipse bundles, the Display, the plug-in's
 * Activator and the business card service stand-in, reads a people file, and runs one command:
 *
 *   card <person> [hover|closable|simple]   a window with the person's card (setLiveName)
 *   lookup <name> [hover|closable|simple]   the same through setLookupName
 *   photo <person>                          the person's photo from the photo provider
 *   copy <person>                           "copy contact info", then the clipboard's text
 *
 * System properties: osgi.instance.area and osgi.configuration.area (by default under
 * target/), host.seconds (how long a card window stays; until closed when unset).
 */
package host;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.ui.BusinessCardExt;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.lconn.client.bizcard.extension.Activator;
import com.ibm.lconn.client.bizcard.extension.CardWrapper;
import com.ibm.lconn.client.bizcard.extension.CopyContactInfoActionDelegate;
import com.ibm.lconn.client.bizcard.extension.PhotoProvider;
import com.ibm.rcp.bizcard.api.BusinessCardService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.atomos.Atomos;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

public class ClientHost {
	private static final List CORE_BUNDLES = Arrays.asList(new String[] {
			"org.eclipse.equinox.common", "org.eclipse.equinox.preferences", "org.eclipse.core.jobs" });

	private static Framework framework = null;

	/**
	 * Starts the platform once, on the calling thread, which becomes the UI thread.
	 */
	public static synchronized Display start() throws Exception {
		if (framework == null) {
			File configuration = new File(System.getProperty("osgi.configuration.area", "target/configuration"));
			Map props = new HashMap();
			props.put("osgi.instance.area", System.getProperty("osgi.instance.area", "target/instance"));
			props.put("osgi.configuration.area", configuration.getPath());
			framework = Atomos.newAtomos().newFramework(props);
			framework.start();
			Bundle[] bundles = framework.getBundleContext().getBundles();
			for (int i = 0; i < bundles.length; i++) {
				if (CORE_BUNDLES.contains(bundles[i].getSymbolicName())) {
					bundles[i].start();
				}
			}
			Display.getDefault();
			new Activator().start(framework.getBundleContext());
			new com.ibm.rcp.bizcard.Activator().start(new File(configuration, "bizcard.cache"));
		}
		return Display.getDefault();
	}

	/**
	 * Reads lines such as "alice.displayName", "alice.directory.Title", "alice.location.city"
	 * and "alice.profile.photoUri" into people, and each profile into the card service.
	 * 
	 * @return each person by the name before the first dot
	 */
	public static Map readPeople(Properties file) {
		Map parts = new HashMap();
		for (Enumeration e = file.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String[] names = key.split("\\.", 3);
			String part = names.length == 3 ? names[0] + "." + names[1] : names[0];
			if (!parts.containsKey(part)) {
				parts.put(part, new HashMap());
			}
			((Map) parts.get(part)).put(names[names.length - 1], file.getProperty(key));
		}
		Map people = new HashMap();
		for (Enumeration e = file.propertyNames(); e.hasMoreElements();) {
			String name = ((String) e.nextElement()).split("\\.")[0];
			if (!people.containsKey(name)) {
				people.put(name, new PersonInternal(part(parts, name, ""),
						new DirectoryInfo(part(parts, name, ".directory")),
						new Location(part(parts, name, ".location"))));
				BusinessCardService.putProfile(name, part(parts, name, ".profile"));
			}
		}
		return people;
	}

	private static Map part(Map parts, String name, String part) {
		Map values = (Map) parts.get(name + part);
		return values == null ? new HashMap() : values;
	}

	/**
	 * Asks the plug-in for a card in the given shell, in the given mode (hover, closable, simple
	 * or none).
	 */
	public static BusinessCardExt card(Shell shell, int style, String mode) {
		BusinessCardExt card = new CardWrapper().getCard(shell, style);
		if ("hover".equals(mode)) {
			card.setIsHover(true);
		} else if ("closable".equals(mode)) {
			card.setClosable(true);
		} else if ("simple".equals(mode)) {
			card.setSimple();
		}
		return card;
	}

	private static void photo(Person person) throws InterruptedException {
		UserDataProviderExt provider = new PhotoProvider().getUserDataProvider();
		if (provider == null) {
			System.out.println("the photo provider is turned off (enable.st.photo.provider)");
			return;
		}
		UserDataListener listener = new UserDataListener() {
			public void photoLoaded(Person p, String photoUrl) {
				System.out.println("photoLoaded: " + p.getDisplayName() + ": " + photoUrl);
			}
		};
		System.out.println("getPhotoUrl: " + provider.getPhotoUrl(person, listener));
		Thread.sleep(1000);
		System.out.println("getPhotoUrl: " + provider.getPhotoUrl(person, listener));
		provider.close(person, listener);
	}

	public static void main(String[] args) throws Exception {
		Display display = start();
		try {
			Properties file = new Properties();
			file.load(new FileInputStream(args[0]));
			Person person = (Person) readPeople(file).get(args[2]);
			String mode = args.length > 3 ? args[3] : "";
			if ("photo".equals(args[1])) {
				photo(person);
			} else if ("copy".equals(args[1])) {
				CopyContactInfoActionDelegate delegate = new CopyContactInfoActionDelegate();
				Action action = new Action() {
				};
				delegate.selectionChanged(action, new StructuredSelection(new PersonSelection(person)));
				delegate.run(action);
				Clipboard clipboard = new Clipboard(display);
				System.out.println(clipboard.getContents(TextTransfer.getInstance()));
				clipboard.dispose();
			} else {
				final Shell shell = new Shell(display);
				shell.setLayout(new FillLayout());
				BusinessCardExt card = card(shell, SWT.BORDER, mode);
				if ("lookup".equals(args[1])) {
					card.setLookupName(args[2]);
				} else {
					card.setLiveName(person);
				}
				shell.pack();
				shell.open();
				int seconds = Integer.getInteger("host.seconds", 0).intValue();
				if (seconds > 0) {
					display.timerExec(seconds * 1000, new Runnable() {
						public void run() {
							shell.dispose();
						}
					});
				}
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}
		} finally {
			display.dispose();
			framework.stop();
		}
	}
}
