/*
 * Receives the minute count each time a BalanceView applies a balance.
 */
package com.dalviria.madcallme.screens.view;

public interface IBalanceViewChangeListener {
	public void availableMinutes(int minutes);
}
