package com.gallanex.social.datasource.dataobjects;

/** A friend with a birthday; shown keeps the dates ("y-m-d;...") its notification went out. */
public class Friends {
	private String id;
	private String first_name;
	private String last_name;
	private String nickname;
	private int b_day;
	private int b_month;
	private String shown = "";

	public Friends(String id, String first_name, String last_name, String nickname, int b_day, int b_month, String shown) {
		this.id = id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.nickname = nickname;
		this.b_day = b_day;
		this.b_month = b_month;
		this.shown = shown == null ? "" : shown;
	}

	public String getId() {
		return id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getNickname() {
		return nickname;
	}

	public int getB_day() {
		return b_day;
	}

	public int getB_month() {
		return b_month;
	}

	public String getShown() {
		return shown;
	}

	private static String date(int year, int month, int day) {
		return year + "-" + month + "-" + day + ";";
	}

	public boolean wasShown(int year, int month, int day) {
		return shown.contains(date(year, month, day));
	}

	public void addShown(int year, int month, int day) {
		if (!wasShown(year, month, day)) shown += date(year, month, day);
	}
}
