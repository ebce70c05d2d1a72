package com.solralix.service;

import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.PublishFtangTask;
import com.solralix.x63.utils.Utils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Publishes a photo post in the background: uploads the photo and, when one was recorded, the
 * voice note <base>/<voiceFileName>, then publishes them with the title (PublishFtangTask: mids =
 * the photo, mymids = the voice). Returns whether the uploads gave a photo mid.
 */
public class PubFantangCallable implements Callable<Boolean> {

	private XFile photo;
	private String voiceFileName;
	private String title;

	public PubFantangCallable(XFile photo, String voiceFileName, String title) {
		this.photo = photo;
		this.voiceFileName = voiceFileName;
		this.title = title;
	}

	@Override
	public Boolean call() throws Exception {
		// Type 300 is sent to the server as the upload type of the photo.
		photo.setType(300);
		String mids = new UploadFileThread(photo, null).call().getMid();
		// Without a photo mid nothing is published.
		if (mids == null || mids.length() == 0) {
			return false;
		}
		// Stays empty when no voice file exists; the post is still published with an empty mymids.
		String mymids = "";
		if (voiceFileName != null && new File(Utils.getBaseFilePath() + "/" + voiceFileName).exists()) {
			XFile voice = new XFile();
			voice.setFullPath(Utils.getBaseFilePath() + "/" + voiceFileName);
			voice.setType(400);
			mymids = new UploadFileThread(voice, null).call().getMid();
		}
		new PublishFtangTask(String.valueOf(Constants.SID), title, mids, mymids, 0,
				new PublishFtangTask.PublishCallback() {
					@Override
					public void onPostPublish(boolean issucc) {
					}
				}).executeA(new Void[] {});
		// True only says the photo was uploaded. The publish result goes to the empty callback and
		// is not reported.
		return true;
	}
}
