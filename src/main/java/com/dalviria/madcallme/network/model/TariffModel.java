/*
 * Plain holder of four tariff strings, with the price kept as text rather than as a number.
 */
package com.dalviria.madcallme.network.model;

public class TariffModel {

	public String name;
	public String description;
	public String price;
	public String productId;

}
