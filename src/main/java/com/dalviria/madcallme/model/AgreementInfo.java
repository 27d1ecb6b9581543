package com.dalviria.madcallme.model;

/** The terms of use, in full and in short. */
public class AgreementInfo {
	private String fullInfo;
	private String shortInfo;

	public void setFullInfo(String fullInfo) {
		this.fullInfo = fullInfo;
	}

	public void setShortInfo(String shortInfo) {
		this.shortInfo = shortInfo;
	}
}
