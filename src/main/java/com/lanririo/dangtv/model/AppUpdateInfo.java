package com.lanririo.dangtv.model;

/**
 * The server's update info ("app_version"), built by JsonModelParser.parseAppUpdate.
 */
public class AppUpdateInfo {
	private int versionCode;
	private String title;
	private String content;
	private String packageName;
	private String publisher;
	private String url;
	private boolean cancelable;
	private boolean finish;

	public AppUpdateInfo(int versionCode, String title, String content, String packageName,
			String publisher, String url, boolean cancelable, boolean finish) {
		this.versionCode = versionCode;
		this.title = title;
		this.content = content;
		this.packageName = packageName;
		this.publisher = publisher;
		this.url = url;
		this.cancelable = cancelable;
		this.finish = finish;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** The title as the server sends it, HTML markup included. */
	public String getTitleHtml() {
		return title;
	}

	/** The content as the server sends it, HTML markup included. */
	public String getContentHtml() {
		return content;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getUrl() {
		return url;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	/** The server's "is_finish": the update is forced and the app closes. */
	public boolean isForced() {
		return finish;
	}
}
