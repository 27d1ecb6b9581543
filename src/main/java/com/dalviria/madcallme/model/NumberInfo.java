package com.dalviria.madcallme.model;

public class NumberInfo {
	private String number;
	private Long pricePerMinute;
	private String currency;
	private String dtmf;

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number
	 *            the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return the pricePerMinute
	 */
	public Long getPricePerMinute() {
		return pricePerMinute;
	}

	/**
	 * @param pricePerMinute
	 *            the pricePerMinute to set
	 */
	public void setPricePerMinute(Long pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @return the dtmf
	 */
	public String getDtmf() {
		return dtmf;
	}

	/**
	 * @param dtmf
	 *            the dtmf to set
	 */
	public void setDtmf(String dtmf) {
		this.dtmf = dtmf;
	}

}
