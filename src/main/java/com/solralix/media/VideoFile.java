package com.solralix.media;

import java.io.Serializable;

/**
 * A video handed to PlayerActivity: its name and its duration as "mm:ss" (or "h:mm:ss").
 */
public class VideoFile implements Serializable {

	private static final long serialVersionUID = 7204176032508734051L;

	private String name;

	/**
	 * Already formatted text, such as "03:25", not a number of seconds.
	 */
	private String formatedDuration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormatedDuration() {
		return formatedDuration;
	}

	public void setFormatedDuration(String formatedDuration) {
		this.formatedDuration = formatedDuration;
	}
}
