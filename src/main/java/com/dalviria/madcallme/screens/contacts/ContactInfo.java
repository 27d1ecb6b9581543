package com.dalviria.madcallme.screens.contacts;

import java.util.Locale;

/** One phone number of a contact of the device. */
public class ContactInfo {
	private long id;
	private String name;
	private String phone;
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The name in lower case, "" without one. */
	public String getLowerCaseName() {
		return name == null ? "" : name.toLowerCase(Locale.getDefault());
	}

	/** The number without spaces, dashes or brackets: "+" and digits only. */
	public String getClearPhone() {
		return phone == null ? "" : phone.replaceAll("[^\\+\\d]", "");
	}
}
