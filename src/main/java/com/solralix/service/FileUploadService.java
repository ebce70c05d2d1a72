package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.NetUtil;

import java.util.ArrayList;

/**
 * Uploads the files it is started with: a single "file" (voice notes, pictures) is reported by
 * the broadcast FileUploadService.action with "state" 10 and the file with its mid (-3: no
 * network, 3: failed); a list "files" is reported, when all are done, by the ordered broadcast
 * "com.solralix.xingji.alluploaded" with the files and their mids.
 */
public class FileUploadService extends Service {

	public static String action = "com.solralix.fileupload.action";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				XFile file = (XFile) intent.getSerializableExtra("file");
				ArrayList<XFile> files = (ArrayList<XFile>) intent.getSerializableExtra("files");
				if (file != null) {
					Intent result = new Intent(action);
					if (!NetUtil.getInstance(SolraLixDragonApp.app).checkNetwork()) {
						result.putExtra("state", -3);
					} else {
						XFile up = upload(file);
						result.putExtra("state", up.getMid() == null || up.getMid().length() == 0 ? 3 : 10);
						result.putExtra("file", up);
					}
					sendBroadcast(result);
				}
				if (files != null) {
					for (XFile f : files) {
						f.setMid(upload(f).getMid());
					}
					Intent all = new Intent("com.solralix.xingji.alluploaded");
					all.putExtra("files", files);
					sendOrderedBroadcast(all, SolraLixDragonApp.BROADCAST_PERMISSION);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private XFile upload(XFile file) {
		try {
			XFile up = new UploadFileThread(file, null).call();
			file.setMid(up.getMid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
}
