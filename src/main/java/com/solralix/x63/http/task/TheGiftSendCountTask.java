package com.solralix.x63.http.task;

import com.solralix.x63.http.Constants;

import java.util.HashMap;

/**
 * The gift senders of the square sid for one gift kind (xpType), ranked by how many they sent;
 * same reply and listener as GetSenderTask.
 */
public class TheGiftSendCountTask extends GetSenderTask {

	private int xpType;

	public TheGiftSendCountTask(int start, String sid, int xpType, GetSenderListener listener) {
		super(start, sid, listener);
		this.xpType = xpType;
	}

	@Override
	protected String getUrl() {
		// Only the endpoint differs from GetSenderTask.
		return Constants.GETGIFTSENDCOUNT;
	}

	@Override
	protected HashMap<String, String> getParas() {
		HashMap<String, String> paras = super.getParas();
		// xptype is added on top of every parameter the parent builds.
		paras.put("xptype", String.valueOf(xpType));
		return paras;
	}
}
