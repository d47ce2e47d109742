/*
 * Stand-in for the chat client's API, which no registry serves: what the client asks for a
 * business card control.
 */
package com.ibm.collaboration.realtime.people.ui;

import org.eclipse.swt.widgets.Composite;

public interface BusinessCardExtension {

	public BusinessCardExt getCard(Composite parent, int style);
}
