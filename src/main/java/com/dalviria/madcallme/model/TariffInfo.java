package com.dalviria.madcallme.model;

/** A package of minutes that can be bought. */
public class TariffInfo {
	private String name;
	private int minutes;
	private int bonus;
	private int price;
	private String currency;
	private String prodId;

	public void setName(String name) {
		this.name = name;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setProdId(String prodId) {
		this.prodId = prodId;
	}
}
