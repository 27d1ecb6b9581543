package com.dalviria.madcallme.model;

import java.util.List;

/** The minutes left and the tariffs on offer. */
public class BalanceInfo {
	private List<TariffInfo> tariffs;
	private int minutes;

	public void setTariffs(List<TariffInfo> tariffs) {
		this.tariffs = tariffs;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
