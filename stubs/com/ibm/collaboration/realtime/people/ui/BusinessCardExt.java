/*
 * Stand-in for the chat client's API, which no registry serves: the business card control that
 * the client shows for a person.
 */
package com.ibm.collaboration.realtime.people.ui;

import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.swt.graphics.Point;

public interface BusinessCardExt {

	public void setIsHover(boolean isHover);

	public void setClosable(boolean closable);

	public void setSimple();

	public void addContent(String status);

	public void setLiveName(LiveName live);

	public LiveName getLiveName();

	public void setLookupName(String name);

	public Point getTotalSize();
}
