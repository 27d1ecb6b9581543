package com.dalviria.madcallme.model;

/** The newest version the server offers and where to download it. */
public class UpdateStatus {
	private String version;
	private String link;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
