package com.solralix.x63.data;

import java.io.Serializable;

/**
 * One image url of a picture cycle.
 */
public class CycleImageItem implements Serializable {

	/**
	 * Fixed, so the serialized form does not depend on a computed id.
	 */
	private static final long serialVersionUID = -4106393542209863342L;

	private String url;

	public CycleImageItem() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
