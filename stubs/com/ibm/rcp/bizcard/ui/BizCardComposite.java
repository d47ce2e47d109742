/*
 * Stand-in for the business card service of the chat client, which no registry serves: the
 * control that holds a card.
 */
package com.ibm.rcp.bizcard.ui;

import org.eclipse.swt.widgets.Composite;

public class BizCardComposite extends Composite {

	public BizCardComposite(Composite parent, int style) {
		super(parent, style);
	}
}
