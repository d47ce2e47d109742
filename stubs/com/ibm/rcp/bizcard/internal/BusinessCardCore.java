/*
 * Stand-in for the business card service of the chat client, which no registry serves: what
 * the service hands a person's content to.
 */
package com.ibm.rcp.bizcard.internal;

import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;

public interface BusinessCardCore {

	public void init(IBCPersonId id, IBusinessCardContent content, BusinessCardConfig config);

	/**
	 * @param content the person's content, or null when the directory has none
	 */
	public void updateContent(IBusinessCardContent content);

	public void setClosable();

	public boolean isMenuOpen();
}
