/*
 * Stand-in for the business card service of the chat client, which no registry serves: a card
 * that the service builds, as a control.
 */
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.internal.BusinessCardCore;

import org.eclipse.swt.widgets.Composite;

public abstract class BusinessCardPart extends Composite implements BusinessCardCore {

	public BusinessCardPart(Composite parent, int style) {
		super(parent, style);
	}
}
