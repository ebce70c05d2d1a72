package com.solralix.x63.entity;

import java.io.Serializable;

/**
 * An update check result: status 2 or 3 means a newer version (ver, desc) can be had at url.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = -4079536377155434473L;

	/**
	 * Nothing is parsed here. Until the setters run, url, desc and ver are null and status is 0,
	 * which is neither update state (2 or 3).
	 */
	private String url;

	private int status;

	private String desc;

	private String ver;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@Override
	public String toString() {
		return "Version [url=" + url + ", status=" + status + ", desc=" + desc + ", ver=" + ver + "]";
	}
}
