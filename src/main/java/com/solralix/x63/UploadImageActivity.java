/*
 * Acts as a content-less step between a caller and the camera or gallery. It reads the "from",
 * "home" and "useservice" extras, then either starts CameraUtil's album or camera flow at once or,
 * when "from" is missing, shows a two-item context menu on an empty stub view. The result comes
 * back to onActivityResult, which builds or receives an XFile and hands it to upLoadRecordFile.
 * That method may start FileUploadService and announces the file by broadcast. The static
 * resizePic and convertGifPic write a decoded copy as a JPEG beside the original and repoint the
 * XFile at it.
 */
package com.solralix.x63;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.solralix.pictureselect.PictureDetail;
import com.solralix.service.FileUploadService;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.CameraUtil;
import com.solralix.x63.utils.SolralixBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UploadImageActivity extends Activity {

	/**
	 * Action of the broadcast sent by upLoadRecordFile; receivers get the XFile under "file" and a
	 * START or COMPLETE value under "state".
	 */
	public static final String CHAT_IMAGE_ACTION = "com.solralix.chat.image.send";

	/**
	 * Values for the "from" extra; a missing extra yields TAKE_UNKNOWN, which selects the
	 * context-menu flow in onPostCreate instead of launching a picker in onCreate.
	 */
	public static final int TAKE_PIC = 0;
	public static final int TAKE_ALBUM = 1;

	public static final int TAKE_UNKNOWN = -1;

	/**
	 * Values for the "state" extra; only START is sent in this class.
	 */
	public static final int START = 0;
	public static final int COMPLETE = 1;

	/**
	 * Passed as both target width and height to decodeSampledBitmapFromFile by resizePic and
	 * convertGifPic.
	 */
	private static final int PICSIZE = 1024;

	private boolean useService = false;

	private XFile xFile;

	/**
	 * Set once a menu item is chosen, so that closing the context menu does not finish the
	 * activity.
	 */
	private boolean selected = false;

	private int from;

	private boolean homeBg = false;

	private CameraUtil cameraUtil;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.empty);

		from = getIntent().getIntExtra("from", TAKE_UNKNOWN);
		homeBg = getIntent().getBooleanExtra("home", false);

		this.useService = getIntent().getBooleanExtra("useservice", false);

		view = findViewById(R.id.stub);
		cameraUtil = new CameraUtil();
		if (from == TAKE_ALBUM) {

			cameraUtil.albumPic(this, 300);

		} else if (from == TAKE_PIC) {
			cameraUtil.startShoot(this, 300);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		// The view is registered, opened and unregistered around each click, so the context menu
		// only appears through this click; the click itself is posted 100 ms later rather than run
		// inside onPostCreate.
		if (from == TAKE_UNKNOWN) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					registerForContextMenu(v);
					openContextMenu(v);
					unregisterForContextMenu(v);

				}
			});
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.performClick();

				}
			}, 100);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// Dismissing the menu without picking an item finishes the activity, since no picker
		// result will arrive.
		if (!selected)
			finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 1 opens the album and item 2 the camera, matching onCreateContextMenu below;
		// UserAlbumsActivity uses the opposite ids.
		switch (item.getItemId()) {
		case 1:
			cameraUtil.albumPic(this, 300);
			selected = true;
			break;
		case 2:
			cameraUtil.startShoot(this, 300);
			selected = true;
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.add(Menu.NONE, 1, Menu.NONE, R.string.my_album);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.take_photo);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 100 is handled as a camera result: the XFile returned by takePhotoOK is tagged with
		// type 300 and uploaded.
		if (requestCode == 100) {

			if (resultCode == Activity.RESULT_OK) {
				xFile = cameraUtil.takePhotoOK(UploadImageActivity.this);

				xFile.setType(300);
				upLoadRecordFile(xFile);

				Log.d("capture", "shoot one");

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel),
						Toast.LENGTH_LONG).show();

				// On cancel, this finishes early only when no XFile exists yet; the finish at the
				// end of the method runs in every case.
				if (xFile == null) {
					Log.d("capture", "xfile null");
					finish();
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else if (requestCode == 200) {

			if (resultCode == Activity.RESULT_OK) {

				@SuppressWarnings("unchecked")
				ArrayList<PictureDetail> pics = (ArrayList<PictureDetail>) data
						.getSerializableExtra("picture_list");
				// Only the first picked picture is used.
				xFile = new XFile();
				xFile.setFullPath(pics.get(0).getPath());
				xFile.setSize(pics.get(0).getSize());
				
				int index = -1;
				
				// Example: for "/sd/a.GIF", lastIndexOf finds the dot and the suffix is "GIF",
				// which equalsIgnoreCase matches below; a path without a dot keeps the default
				// "jpg".
				if (xFile != null && xFile.getFullPath() != null)
					index = xFile.getFullPath().lastIndexOf(".");
				String suffix = "jpg";
				if (index != -1)
					suffix = xFile.getFullPath().substring(index + 1,
							xFile.getFullPath().length());

				// A GIF whose size is over 1,000,000 (in getSize's units) is rejected with a toast
				// and not uploaded; any other file is uploaded.
				if (suffix.equalsIgnoreCase("gif")
						&& xFile.getSize() > 1 * 1000 * 1000) {
					Toast.makeText(UploadImageActivity.this,
							getString(R.string.gif_too_big), Toast.LENGTH_LONG)
							.show();
				} else {

					upLoadRecordFile(xFile);
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		// A separate if rather than another else branch: for code 300 the "type" extra, defaulting
		// to 200, overwrites the type of the current xFile before it goes to getLatestFile.
		if (requestCode == 300) {
			if (resultCode == Activity.RESULT_OK) {
				int videotype = data.getIntExtra("type", 200);
				xFile.setType(videotype);
				cameraUtil.getLatestFile(this, xFile);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.video_cancel),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
			}
		}
		finish();

	}

	public static void resizePic(XFile xFile) {

		Bitmap bm = SolralixBitmapDisplayer.decodeSampledBitmapFromFile(
				xFile.getFullPath(), PICSIZE, PICSIZE);
		int width = bm.getWidth();
		int height = bm.getHeight();
		xFile.setWidth(width);
		xFile.setHeight(height);
		// very long or very wide images are left as they are
		if (height * 1.0 / width > 3 || width * 1.0 / height > 3)
			return;

		File file = new File(xFile.getFullPath() + ".jpg");

		// A failed createNewFile is only logged; FileOutputStream below still opens the path, and
		// if that fails the XFile keeps its old path.
		if (!file.exists()) {

			try {
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		try {

			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			// The path is repointed only after a successful write, e.g. "/p/a.png" becomes
			// "/p/a.png.jpg".
			xFile.setFullPath(xFile.getFullPath() + ".jpg");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same conversion as resizePic, without the aspect-ratio check and without recording width or
	 * height, so every image that decodes is rewritten.
	 */
	public static void convertGifPic(XFile xFile) {
		Bitmap bm = SolralixBitmapDisplayer.decodeSampledBitmapFromFile(
				xFile.getFullPath(), PICSIZE, PICSIZE);

		File file = new File(xFile.getFullPath() + ".jpg");

		if (!file.exists()) {

			try {
				file.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		try {

			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			xFile.setFullPath(xFile.getFullPath() + ".jpg");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	protected void upLoadRecordFile(XFile xFile) {
		if (useService) {
			Intent it = new Intent(this, FileUploadService.class);
			it.putExtra("file", xFile);
			startService(it);
		}
		// The same intent goes to the ordered broadcast, limited to receivers holding the app's
		// broadcast permission, and, when "home" was set, to the local broadcast manager.
		Intent i = new Intent(UploadImageActivity.CHAT_IMAGE_ACTION);
		i.putExtra("state", UploadImageActivity.START);
		i.putExtra("file", xFile);
		sendOrderedBroadcast(i, SolraLixDragonApp.BROADCAST_PERMISSION);
		if (homeBg)
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
					.sendBroadcast(i);

	}

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			@SuppressWarnings("unchecked")
			ArrayList<XFile> fs = (ArrayList<XFile>) intent
					.getSerializableExtra("files");
			if (fs != null && fs.size() > 0) {

				fs.get(0).getMid();
				if (fs.size() > 1)
					fs.get(1).getMid();
				
			}
			// abortBroadcast stops this ordered broadcast from reaching lower-priority receivers.
			abortBroadcast();
		}
	};
}
