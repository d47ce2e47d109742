/*
 * Stand-in for the business card service of the chat client, which no registry serves: a
 * listener to a card; the project names it and calls none of it.
 */
package com.ibm.rcp.bizcard.ui;

public interface IBusinessCardListener {
}
