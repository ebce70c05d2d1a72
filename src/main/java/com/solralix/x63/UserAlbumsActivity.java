/*
 * Shows a user's album as a grid of square thumbnails whose URLs are built from an album length,
 * version and user id, taken from intent extras or fetched by UserInfoTask. When the shown user is
 * the signed-in one, an extra first cell opens a menu to shoot or pick photos. A camera shot is
 * sent to FileUploadService and completed by the "alluploaded" broadcast; album picks are uploaded
 * on the app's executor and completed through mHandler. Both paths end in AddMusicImageTask, whose
 * new version and length refresh the grid before local update broadcasts go out.
 */
package com.solralix.x63;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.pictureselect.PictureDetail;
import com.solralix.service.FileUploadService;
import com.solralix.service.UploadFileThread;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.data.AddImageData;
import com.solralix.x63.data.CycleImageItem;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.task.AddMusicImageTask;
import com.solralix.x63.http.task.UserInfoTask;
import com.solralix.x63.utils.CameraUtil;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * @comment 相册界面
 */
public class UserAlbumsActivity extends AnalyticBaseActivity {

	private GridView albums_thumbs;
	private AlbumsAdapter mAdapter;
	/**
	 * Together with uid these define the grid: one URL per index 0 to albumLength - 1, each built
	 * with albumVersion.
	 */
	private int albumLength;
	private int albumVersion;

	CameraUtil cameraUtil;

	/**
	 * True when the caller passed album data in extras, which skips the initial UserInfoTask
	 * fetch.
	 */
	boolean hasVersion;

	/**
	 * Set from the chosen menu item and copied onto the XFile after a camera result; both items
	 * set 300.
	 */
	private int type;

	private ProgressDialog waiting;

	private XFile xFile;

	/**
	 * Backing list for AlbumsAdapter; for the owner, index 0 is an empty placeholder for the add
	 * cell, so album index i sits at position i + 1.
	 */
	List<CycleImageItem> photos = new ArrayList<CycleImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.upload_albums);

		IntentFilter filternew = new IntentFilter(
				"com.solralix.xingji.alluploaded");
		// Only broadcasts from senders holding the app's broadcast permission are accepted; this
		// receiver and the local one below are unregistered in onDestroy.
		registerReceiver(uploadReceiver, filternew, SolraLixDragonApp.BROADCAST_PERMISSION, null);

		hasVersion = getIntent().getBooleanExtra("has_version", false);
		if (hasVersion) {
			// Missing extras default to 0, which gives an album with no images.
			albumLength = getIntent().getIntExtra("length", 0);
			albumVersion = getIntent().getIntExtra("version", 0);
			uid = getIntent().getStringExtra("uid");
		}
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
				.registerReceiver(updateUserInfo,
						new IntentFilter("com.solralix.update.action"));

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		albums_thumbs = (GridView) findViewById(R.id.albums_thumbs);
		mAdapter = new AlbumsAdapter();
		albums_thumbs.setAdapter(mAdapter);
		cameraUtil = new CameraUtil();
		// update() calls notifyDataSetChanged on mAdapter, so both paths reach it only after the
		// adapter is created above.
		if (hasVersion) {
			update();
		} else {
			new UserInfoTask(0, new UserInfoTask.UserCallBack() {

				@Override
				public void getUser(ShowUserInfo user) {

					albumLength = user.getAlbumLength();
					albumVersion = user.getAlbumVersion();
					uid = user.getId();
					update();

				}
			}, false).executeA(new String[] { SolraLixDragonApp.myuserid });
		}
	}

	/**
	 * Starts as a non-null "" so that uid.equals calls work before user info arrives.
	 */
	String uid = "";

	/**
	 * Rebuilds the list from scratch on each call, so repeated refreshes do not duplicate cells.
	 * Example: the owner with albumLength 3 gets 4 cells, the add cell followed by URLs for
	 * indices 0, 1 and 2.
	 */
	private void update() {
		photos.clear();
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			// placeholder entry for the "add" button
			CycleImageItem one = new CycleImageItem();
			photos.add(one);
		}
		for (int i = 0; i < albumLength; i++) {
			CycleImageItem image = new CycleImageItem();
			image.setUrl(MiLaUtil.getImageUrl(albumVersion, i, uid));
			photos.add(image);
		}
		mAdapter.notifyDataSetChanged();
	}

	class AlbumsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SolraLixDragonApp.app)
						.inflate(R.layout.albums_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.thumb_item);

				convertView.setTag(holder);

				// Four columns share the screen width minus 25 dp; e.g. with screenwidth 1080 and
				// dip2px returning 75, each cell is (1080 - 75) / 4 = 251 px after integer
				// division. The size is set only on inflation and kept when a view is recycled.
				int width = (SolraLixDragonApp.screenwidth - Utils.dip2px(
						SolraLixDragonApp.app, 25.0F)) / 4;
				holder.imageView.getLayoutParams().width = width;
				holder.imageView.getLayoutParams().height = width;

			} else {
				holder = (Holder) convertView.getTag();
			}

			// Listeners are reassigned on every call because a recycled view may have served
			// another position.
			if (position == 0 && uid.equals(SolraLixDragonApp.user.getId())) {
				holder.imageView.setImageResource(R.drawable.add_accountnum);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showChooser((ImageView) v);
					}
				};
				holder.imageView.setOnClickListener(onClickListener);

			} else {
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(UserAlbumsActivity.this,
								MusicAlbumsActivity.class);

						it.putExtra("version", albumVersion);
						it.putExtra("length", albumLength);
						// The owner's grid has the add cell at position 0, so the album index is
						// one less than the position; other users' grids start at index 0.
						if (uid.equals(SolraLixDragonApp.user.getId()))
							it.putExtra("index", position - 1);
						else
							it.putExtra("index", position);
						it.putExtra("uid", uid);

						startActivity(it);

					}
				});

				Picasso.with(SolraLixDragonApp.app)
						.load(photos.get(position).getUrl())
						.placeholder(R.drawable.loadingimage)
						.into(holder.imageView);

			}

			return convertView;
		}

	}

	class Holder {

		ImageView imageView;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
				.unregisterReceiver(updateUserInfo);
	}

	/**
	 * The view is registered only while the menu opens, so it has no context menu at other times.
	 */
	public void showChooser(ImageView view) {
		registerForContextMenu(view);
		openContextMenu(view);
		unregisterForContextMenu(view);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.take_photo);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.my_album);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 1 starts the camera and item 2 the album, the reverse of UploadImageActivity's menu
		// ids.
		switch (item.getItemId()) {
		case 1:
			cameraUtil.startShoot(this, 300);
			type = 300;
			break;
		case 2:
			cameraUtil.albumPic(this, 300, 1);
			type = 300;
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 100 is handled as a camera result, code 200 as a list of pictures picked from the
		// album.
		if (requestCode == 100) {

			if (resultCode == Activity.RESULT_OK) {

				xFile = new XFile();
				xFile.setType(type);

				cameraUtil.takePhotoOK(this);

				cameraUtil.getLatestFile(this, xFile);

				Log.d("capture", "shoot one");
				// The service gets a one-element "files" list; the waiting dialog shown below
				// stays up until uploadReceiver gets the completion broadcast.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<XFile> fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(UserAlbumsActivity.this,
								FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();

				waiting = DialogMag.buildDialog2(UserAlbumsActivity.this,
						getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.photo_cancel),
						Toast.LENGTH_LONG).show();

				if (xFile == null) {
					Log.d("capture", "xfile null");
				}
			} else {
				Toast.makeText(this, getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 200) {

			if (resultCode == Activity.RESULT_OK) {

				@SuppressWarnings("unchecked")
				ArrayList<PictureDetail> pics = (ArrayList<PictureDetail>) data
						.getSerializableExtra("picture_list");

				// Only the path of each picked picture is copied into a new XFile.
				final ArrayList<XFile> files = new ArrayList<XFile>();
				for (PictureDetail pic : pics) {
					XFile file = new XFile();
					file.setFullPath(pic.getPath());

					files.add(file);

				}

				new Thread(new Runnable() {

					@Override
					public void run() {
						ArrayList<Future<XFile>> futures = new ArrayList<Future<XFile>>();
						ArrayList<XFile> uploaded = new ArrayList<XFile>();

						// All uploads are submitted before any is awaited, so they can run in
						// parallel on the shared executor; results are then collected in
						// submission order.
						for (XFile file : files) {
							Future<XFile> future = SolraLixDragonApp.app.executorService
									.submit(new UploadFileThread(file, null));
							futures.add(future);
						}
						int i = 0;
						for (Future<XFile> future : futures) {
							try {
								// Message 10 before each wait shows arg1 + 1 as the picture
								// number; i advances only on success, so after a failed upload
								// (message 13) the next number repeats.
								Message msg = new Message();
								msg.what = 10;
								msg.arg1 = i;
								mHandler.sendMessage(msg);
								XFile result = future.get();
								uploaded.add(result);
								i++;
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(13);
							}
						}

						// join the uploaded ids as a comma separated list
						StringBuffer sb = new StringBuffer();
						for (XFile file : uploaded) {
							if (!TextUtils.isEmpty(file.getMid())) {
								sb.append(file.getMid());
								sb.append(",");
							}
						}
						// Drops the trailing comma: mids "a", "" and "b" give "a,b," and then
						// "a,b"; if no file has a mid the result is "".
						if (sb.length() > 0)
							sb.deleteCharAt(sb.length() - 1);
						// Written on the worker thread and read by the handler when message 12
						// arrives.
						mids = sb.toString();
						mHandler.sendEmptyMessage(12);
					}
				}).start();

				waiting = DialogMag.buildDialog2(UserAlbumsActivity.this,
						getString(R.string.prompt),
						getString(R.string.waiting));
				waiting.show();

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.album_cancel),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	String mids = "";

	/**
	 * Created with the field initialisers when the activity is constructed, so upload-thread
	 * messages are handled on the main thread: 10 updates progress, 12 registers the uploaded ids,
	 * 13 reports a failed upload.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// The dialog is only updated while it exists and is shown and the activity is not
				// finishing.
				if (waiting != null && !isFinishing() && waiting.isShowing()) {
					waiting.setMessage(getString(R.string.uploading_pic)
							.replace("$var", (msg.arg1 + 1) + ""));
				}
				break;
			case 12:
				if (waiting != null && !isFinishing() && waiting.isShowing()) {
					waiting.setMessage(getString(R.string.waiting));
				}

				// The result carries the album's new version and length, which update() turns into
				// the refreshed grid.
				AddMusicImageTask task = new AddMusicImageTask(mids,
						new AddMusicImageTask.AddImageResult() {

							@Override
							public void onAddImageResult(AddImageData data) {

								if (waiting != null && !isFinishing()) {
									waiting.dismiss();
									waiting = null;
								}

								Toast.makeText(SolraLixDragonApp.app,
										R.string.upload_success,
										Toast.LENGTH_SHORT).show();

								albumVersion = data.getVersion();
								albumLength = data.getLength();
								update();
								Intent scoreit = new Intent(
										"com.solralix.update.scoreaction");
								LocalBroadcastManager
										.getInstance(SolraLixDragonApp.app)
										.sendBroadcast(scoreit);

								// This local action also reaches this activity's own
								// updateUserInfo receiver, which fetches user info and rebuilds
								// the grid again.
								Intent it = new Intent(
										"com.solralix.update.action");
								LocalBroadcastManager
										.getInstance(SolraLixDragonApp.app)
										.sendBroadcast(it);

							}
						});
				task.executeA(new Void[] { null, null });
				break;
			case 13:
				Toast.makeText(SolraLixDragonApp.app, R.string.upload_pic_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Completes the camera path: when the "alluploaded" broadcast carries files, the first file's
	 * mid is registered with the same result handling as message 12, except that the dialog is
	 * dismissed before the task runs rather than when it returns.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			@SuppressWarnings("unchecked")
			ArrayList<XFile> fs = (ArrayList<XFile>) intent
					.getSerializableExtra("files");
			if (fs != null && fs.size() > 0) {
				String mids = fs.get(0).getMid();

				if (waiting != null && waiting.isShowing()) {
					waiting.dismiss();
				}

				AddMusicImageTask task = new AddMusicImageTask(mids,
						new AddMusicImageTask.AddImageResult() {

							@Override
							public void onAddImageResult(AddImageData data) {

								Toast.makeText(SolraLixDragonApp.app,
										R.string.upload_success,
										Toast.LENGTH_SHORT).show();

								albumVersion = data.getVersion();
								albumLength = data.getLength();
								update();
								Intent scoreit = new Intent(
										"com.solralix.update.scoreaction");
								LocalBroadcastManager
										.getInstance(SolraLixDragonApp.app)
										.sendBroadcast(scoreit);

								Intent it = new Intent(
										"com.solralix.update.action");
								LocalBroadcastManager
										.getInstance(SolraLixDragonApp.app)
										.sendBroadcast(it);

							}
						});
				task.executeA(new Void[] { null, null });

			}

		}
	};

	BroadcastReceiver updateUserInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Runs on each local update action: refetches the user identified by myuserid and
			// rebuilds the grid from that data, replacing uid with that user's id.
			new UserInfoTask(0, new UserInfoTask.UserCallBack() {

				@Override
				public void getUser(ShowUserInfo user) {

					albumLength = user.getAlbumLength();
					albumVersion = user.getAlbumVersion();
					uid = user.getId();
					update();

				}
			}, false).executeA(new String[] { SolraLixDragonApp.myuserid });

		}
	};

}
