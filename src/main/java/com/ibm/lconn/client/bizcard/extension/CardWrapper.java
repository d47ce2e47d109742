/*
 * Supplies the business card extension point with a new STBizCardExtension, built on the given
 * parent composite with the given style bits.
 */
package com.ibm.lconn.client.bizcard.extension;

import com.ibm.collaboration.realtime.people.ui.BusinessCardExt;
import com.ibm.collaboration.realtime.people.ui.BusinessCardExtension;

import org.eclipse.swt.widgets.Composite;

public class CardWrapper implements BusinessCardExtension {

	public BusinessCardExt getCard(Composite parent, int style) {
		return new STBizCardExtension(parent, style);
	}	
	
}
