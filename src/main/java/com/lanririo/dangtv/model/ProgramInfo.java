package com.lanririo.dangtv.model;

/**
 * The logged-in account (AppController.getSettings()). Getter names are the code's own:
 * getTitle = full name, getSubtitle = phone, getImageUri = email, getChannelName = VIP flag,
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

	/** Full name. */
	public String getTitle() {
		return fullName;
	}

	public void setTitle(String fullName) {
		this.fullName = fullName;
	}

	/** Phone. */
	public String getSubtitle() {
		return phone;
	}

	public void setSubtitle(String phone) {
		this.phone = phone;
	}

	/** Email. */
	public String getImageUri() {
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
