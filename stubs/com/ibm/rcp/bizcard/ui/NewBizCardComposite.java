/*
 * Stand-in for the business card service of the chat client, which no registry serves: a plain
 * card that shows, a line each, the values of the person's id, the profile that the service
 * fetched, the card's flags and its messages.
 */
package com.ibm.rcp.bizcard.ui;

import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardPart;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class NewBizCardComposite extends BusinessCardPart {
	private static final String[] ID_KEYS = { "name", "email", "stid", "stcomm", "notesId" };

	private IBCPersonId id = null;
	private BusinessCardConfig config = null;
	private boolean closable = false;

	public NewBizCardComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
	}

	public void init(IBCPersonId id, IBusinessCardContent content, BusinessCardConfig config) {
		this.id = id;
		this.config = config;
		updateContent(content);
	}

	public void updateContent(IBusinessCardContent content) {
		if (isDisposed()) {
			return;
		}
		Control[] lines = getChildren();
		for (int i = 0; i < lines.length; i++) {
			lines[i].dispose();
		}
		for (int i = 0; i < ID_KEYS.length; i++) {
			if (id.get(ID_KEYS[i]) != null) {
				addLine(ID_KEYS[i] + ": " + id.get(ID_KEYS[i]));
			}
		}
		if (content != null) {
			Map profile = new TreeMap(content.getContent());
			for (Iterator it = profile.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				addLine("profile " + key + ": " + profile.get(key));
			}
		}
		addLine("flags: 0x" + Integer.toHexString(config.getFlags()));
		for (Iterator it = config.getMessages().iterator(); it.hasNext();) {
			addLine("message: " + it.next());
		}
		layout();
	}

	private void addLine(String text) {
		new Label(this, SWT.NONE).setText(text);
	}

	public void setClosable() {
		closable = true;
	}

	public boolean getClosable() {
		return closable;
	}

	public boolean isMenuOpen() {
		return getMenu() != null && getMenu().isVisible();
	}
}
