/*
 * Pairs a drawer menu label with its icon resource id.
 */
package com.cylerix.smartvpns.models;

public class NavigationDrawerMenuItem {

	public Integer icoId = null;
	public String menuItem = null;
	
	public NavigationDrawerMenuItem( int id, String item) {
		icoId = id;
		menuItem = item;
	}
}
