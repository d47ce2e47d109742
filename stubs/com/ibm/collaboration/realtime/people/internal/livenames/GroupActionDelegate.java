/*
 * Stand-in for the chat client's API, which no registry serves: the base of the actions on a
 * person's menu, which keeps the current selection.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class GroupActionDelegate {
	protected ISelection selection = null;

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
}
