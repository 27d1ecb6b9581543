/*
 * Mutable holder of three integer balance figures, all zero by default so parsers only need to
 * overwrite the keys a response carries.
 */
package com.dalviria.madcallme.network.model;

public class BalanceModel {

	public int credits;
	public int minutePrice;
	public int minutes;

	public BalanceModel() {
		credits = 0;
		minutePrice = 0;
		minutes = 0;
	}

	/**
	 * The arguments come in the order credits, price, minutes, and minutesPrice is stored in
	 * minutePrice.
	 */
	public BalanceModel(int credits, int minutesPrice, int minutes) {
		this.credits = credits;
		this.minutePrice = minutesPrice;
		this.minutes = minutes;
	}

}
