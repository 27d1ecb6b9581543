/*
 * Callback that NavigationPanel invokes when its back button is clicked.
 */
package com.dalviria.madcallme.screens.view;

public interface IBackPressedListener {
	public void back();
}
