package com.lanririo.dangtv.model;

/**
 * The logged-in account (AppController.getSettings()). getChannelName = VIP flag,
 * isLive = end VIP date text.
 */
public class ProgramInfo {
	private int id;
	private String fullName;
	private String phone;
	private String email;
	private String deviceName;
	private boolean isVip;
	private String endVipDate;

	public ProgramInfo(int id, String fullName, String phone, String email, String deviceName,
			boolean isVip, String endVipDate) {
		this.id = id;
		this.fullName = fullName;
		this.phone = phone;
		this.email = email;
		this.deviceName = deviceName;
		this.isVip = isVip;
		this.endVipDate = endVipDate;
	}

	public int getId() {
		return id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	/** VIP account: ads are hidden. */
	public boolean getChannelName() {
		return isVip;
	}

	/** End VIP date text. */
	public String isLive() {
		return endVipDate;
	}
}
