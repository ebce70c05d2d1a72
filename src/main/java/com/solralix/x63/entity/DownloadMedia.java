package com.solralix.x63.entity;

import org.json.JSONObject;

/**
 * A media the user bought for download: the atom of its file, its goods type (402 video, 403
 * photo, 404 audio) and when it was bought.
 */
public class DownloadMedia extends XFile {

	private static final long serialVersionUID = 3404683590806012291L;

	private int xpType;

	private long createTime;

	public int getXpType() {
		return xpType;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Fills from a media atom with {xpType, createTime}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// The atom fields are read first, then the two purchase fields from the same object; both
		// are 0 when missing.
		fillAtom(json);
		xpType = json.optInt("xpType");
		createTime = json.optLong("createTime");
	}
}
