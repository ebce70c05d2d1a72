/*
 * Shows the signed-in user's profile and lets the user change the nickname, signature, head image
 * and background picture. On start, a UserInfoTask fetches the profile and fillHeaderViews fills
 * the views and attaches their click handlers. Text edits go through a dialog, then a UserInfoTask
 * call, and back into fillHeaderViews. Image edits run as a chain: showChooser records the target
 * view, the context menu starts the camera or album, onActivityResult builds xFile and starts
 * FileUploadService, and uploadReceiver reports the uploaded file and shows it. The fields view,
 * xFile, type, tempValue and waiting carry state between these steps.
 */
package com.solralix.x63;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.pictureselect.PictureDetail;
import com.solralix.service.FileUploadService;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.task.UserInfoTask;
import com.solralix.x63.http.task.UserInfoTask.UserCallBack;
import com.solralix.x63.utils.CameraUtil;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.MediaUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserInfoActivity extends AnalyticBaseActivity {
	/**
	 * The file last taken or picked; uploadReceiver reads it to show the new image, and the
	 * camera-cancel branch uses its null state to decide whether to close.
	 */
	private XFile xFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.userinfo_fragment);

		// Only senders holding the app's broadcast permission reach this receiver; onDestroy
		// unregisters it, so the two must stay paired.
		registerReceiver(uploadReceiver, new IntentFilter(
				"com.solralix.xingji.alluploaded"), SolraLixDragonApp.BROADCAST_PERMISSION, null);
	}

	CameraUtil cameraUtil;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		id = (TextView) findViewById(R.id.id);
		nick = (EditText) findViewById(R.id.nick);
		city = (TextView) findViewById(R.id.city);
		sign = (EditText) findViewById(R.id.sign);

		cameraUtil = new CameraUtil();

		headface = (ImageView) findViewById(R.id.headface);
		bg = (ImageView) findViewById(R.id.background_image);
		// Op 0 requests the full profile of the current user; the trailing false is passed
		// unchanged to every task in this class.
		new UserInfoTask(0, new UserCallBack() {

			@Override
			public void getUser(ShowUserInfo userInfo) {
				fillHeaderViews(userInfo);
				// Any exception while copying level and code into the shared user is printed and
				// dropped; the views are already filled by then.
				try {
					SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
					SolraLixDragonApp.user.setRcode(userInfo.getRcode());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}, false).executeA(SolraLixDragonApp.myuserid);
	}

	private Dialog waiting;

	/**
	 * Handles both fetch results (opType 0) and modify results (opType 1), and each call also
	 * re-attaches the four click handlers, replacing earlier ones.
	 */
	private void fillHeaderViews(ShowUserInfo userInfo) {

		if (userInfo != null && userInfo.getOpType() == 0) {
			id.setText(userInfo.getId());
			SpannableStringBuilder content = ParseMsgUtil.convetToHtml(
					userInfo.getNickname(), UserInfoActivity.this);
			nick.setText(content, TextView.BufferType.SPANNABLE);
			// A signature that trims to empty shows the modify-sign hint text instead, so the
			// field is never blank.
			content = ParseMsgUtil.convetToHtml((""
					.equals(userInfo.getSign().trim()) ? getString(R.string.modify_sign_tip)
					: userInfo.getSign()), UserInfoActivity.this);
			sign.setText(content);

			// Image load failures are swallowed, so the city line below is still set.
			try {
				Picasso.with(SolraLixDragonApp.app)
						.load(userInfo.getHeadimage())
						.placeholder(R.drawable.loadingimage).into(headface);
				Picasso.with(SolraLixDragonApp.app).load(userInfo.getBackpic())
						.placeholder(R.drawable.default_home_bg).into(bg);
			} catch (Throwable e) {
			}

			city.setText(userInfo.getLocation());
		} else if (userInfo != null && userInfo.getOpType() == 1) {
			if (userInfo.isModifySuccess()) {
				switch (userInfo.getModifyType()) {
				case 0:

					nick.setText(tempValue);
					SolraLixDragonApp.user.setNickname(tempValue);
					break;
				case 1:
					sign.setText(tempValue);
					SolraLixDragonApp.user.setSign(tempValue);
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(this,
						SolraLixDragonApp.app.getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			nick.setText("");
			sign.setText("");
			headface.setImageResource(R.drawable.head_face_bg);
			bg.setImageResource(R.drawable.default_home_bg);
			Toast.makeText(this,
					SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}

		// The last argument is the modify type sent to the server and later switched on in this
		// method: 1 for the signature, 0 for the nickname.
		sign.setOnClickListener(new UserViewClickListener(
				SolraLixDragonApp.app.getString(R.string.input_new_sign),
				"sign", 1));
		nick.setOnClickListener(new UserViewClickListener(
				SolraLixDragonApp.app.getString(R.string.input_new_username),
				"nick", 0));
		headface.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooser(headface);
			}
		});
		bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooser(bg);
			}
		});
	}

	/**
	 * Stores the target first, because the upload callback later draws into this view and reads
	 * its tag. Registering only for this call and unregistering right after keeps a long press on
	 * the image from opening the menu.
	 */
	public void showChooser(ImageView view) {
		this.view = view;
		this.registerForContextMenu(view);
		this.openContextMenu(this.view);
		unregisterForContextMenu(view);
	}

	private ImageView view;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the ones onContextItemSelected switches on.
		menu.add(0, 1, 0, R.string.take_photo);
		menu.add(0, 2, 0, R.string.my_album);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			// Both choices record 300 in type; only the camera branch of onActivityResult copies
			// it into the new XFile.
			cameraUtil.startShoot(this, 300);
			type = 300;
			break;
		case 2:
			cameraUtil.albumPic(this, 300);
			type = 300;
			break;
		}

		return super.onContextItemSelected(item);
	}

	private int type;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
	}

	/**
	 * Fires when the upload service broadcasts that all files are uploaded; the "files" extra uses
	 * the same key the activity put on the service intent.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			@SuppressWarnings("unchecked")
			ArrayList<XFile> fs = (ArrayList<XFile>) intent
					.getSerializableExtra("files");

			// Only the first file's mid is reported, since each upload started here holds exactly
			// one file.
			if (fs != null && fs.size() > 0) {
				String mids = fs.get(0).getMid();
				UserInfoTask task = new UserInfoTask(1,
						new UserCallBack() {
							@Override
							public void getUser(ShowUserInfo userInfo) {
								// Closes the waiting dialog opened in onActivityResult whatever
								// the result.
								if (waiting != null && waiting.isShowing()) {
									waiting.dismiss();
								}
								if (xFile != null) {
									String imgurl = xFile.getFullPath();
									// Paths starting with "http" are loaded through Picasso; any
									// other path is treated as a local file and shown as a
									// thumbnail.
									if (imgurl.startsWith("http")) {
										Picasso.with(SolraLixDragonApp.app)
												.load(imgurl)
												.placeholder(
														R.drawable.loadingimage)
												.into(view);
									} else {
										Bitmap bitmap = MediaUtils
												.generateLocalImgThumbnail(imgurl);
										view.setImageBitmap(bitmap);
									}
									// The shared user only takes the new images and signature when
									// the server confirms the change.
									if (userInfo != null && userInfo.isModifySuccess()) {
										SolraLixDragonApp.user.setHeadimage(userInfo
												.getHeadimage());
										SolraLixDragonApp.user.setBackpic(userInfo
												.getBackpic());
										SolraLixDragonApp.user.setSign(userInfo.getSign());
									}
									
									//上传图片后更新用户等级
									Intent intent2 = new Intent("com.solralix.update.scoreaction");
									LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent2);
								}
							}
						}, false);
				// The view's tag is sent as the first request parameter, the uploaded mid as the
				// second, and "-1" as the modify type.
				String url = (String) view.getTag();
				task.executeA(url, mids,"-1");
			}
		}
	};

	/**
	 * Opens a dialog to edit one text field; lblMsg is the prompt, requestParam names the field
	 * for the server and modifytype selects the length limit and the later update.
	 */
	class UserViewClickListener implements OnClickListener {

		UserViewClickListener(String lblMsg, String requestParam, int type) {
			super();
			this.lblMsg = lblMsg;
			this.requestParam = requestParam;
			this.modifytype = type;
		}

		String lblMsg;
		String requestParam;
		int modifytype;

		@Override
		public void onClick(View v) {
			View textEntryView = LayoutInflater.from(UserInfoActivity.this)
					.inflate(R.layout.modify_user_info, null);
			TextView nickView = (TextView) textEntryView
					.findViewById(R.id.userinfo_view);
			final EditText editNickView = (EditText) textEntryView
					.findViewById(R.id.userinfo_edit);
			nickView.setText(lblMsg);
			new AlertDialog.Builder(UserInfoActivity.this)
					.setTitle(R.string.modify_userinfo).setView(textEntryView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (editNickView.getText().toString()
											.trim().equals("")) {
										Toast.makeText(UserInfoActivity.this,
												R.string.empty_msg,
												Toast.LENGTH_SHORT).show();
									} else if (editNickView.getText()
											.toString().trim().equals("")) {
										Toast.makeText(UserInfoActivity.this,
												R.string.empty_msg,
												Toast.LENGTH_SHORT).show();
									} else {
										// The limits apply to trimmed text: for a nickname,
										// "abcdefghi" has length 9 > 8 and is rejected, while a
										// signature may reach 20 characters. The return leaves the
										// dialog without sending anything.
										if (modifytype == 0) {
											if (editNickView.getText()
													.toString().trim()
													.length() > 8) {
												Toast.makeText(
														UserInfoActivity.this,
														R.string.nickname_index_outof_bounds,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
										} else {
											if (editNickView.getText()
													.toString().trim()
													.length() > 20) {
												Toast.makeText(
														UserInfoActivity.this,
														R.string.sign_index_outof_bounds,
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
										}
										// Saved before the request so fillHeaderViews can write
										// the accepted text when the modify result arrives.
										tempValue = editNickView.getText()
												.toString().trim();
										UserInfoTask task = new UserInfoTask(1,
												new UserCallBack() {

													@Override
													public void getUser(
															ShowUserInfo userInfo) {
														if (userInfo != null) {
															// Score, code, level and signature are copied from
															// any non-null reply, even before fillHeaderViews
															// checks whether the modify succeeded.
															SolraLixDragonApp.user
																	.setScore(userInfo
																			.getScore());
															SolraLixDragonApp.user
																	.setRcode(userInfo
																			.getRcode());
															SolraLixDragonApp.user.setUser_level(userInfo.getUser_level());
															SolraLixDragonApp.user
																	.setSign(userInfo
																			.getSign());
														}
														fillHeaderViews(userInfo);
														// Sent after every reply, null included, so
														// listeners refresh the score display.
														Intent intent = new Intent("com.solralix.update.scoreaction");
														LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
													}
												}, false);
										// The trimmed text is converted by
										// ParseMsgUtil.convertToMsg before sending, the reverse of
										// the convetToHtml used for display.
										task.executeA(
												requestParam,
												ParseMsgUtil.convertToMsg(
														editNickView.getText()
																.toString()
																.trim(),
														SolraLixDragonApp.app),
												String.valueOf(modifytype));
									}
								}
							})
					.setNegativeButton(R.string.cancel, null).create().show();
		}
	};

	/**
	 * Starts empty so a modify result that arrives before any edit writes an empty string rather
	 * than null.
	 */
	private String tempValue = "";

	private EditText sign;

	private EditText nick;

	private TextView city;

	private ImageView bg;

	private ImageView headface;

	private TextView id;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 100 is the camera result and 200 the album result; both go on to the same
		// upload and waiting-dialog steps.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				// The captured file is first confirmed, then its details are read into the new
				// xFile before the upload starts.
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				Log.d("capture", "shoot one");
				// The service intent is built and started on a separate thread, so the waiting
				// dialog below may appear before the service starts.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ArrayList<XFile> fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(UserInfoActivity.this,
								FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				waiting = DialogMag
						.buildDialog2(
								UserInfoActivity.this,
								UserInfoActivity.this.getString(R.string.prompt),
								UserInfoActivity.this
										.getString(R.string.waiting));
				waiting.show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(UserInfoActivity.this,
						UserInfoActivity.this.getString(R.string.photo_cancel),
						Toast.LENGTH_LONG).show();
				// A cancelled shot closes the screen only when no image has been picked yet in
				// this activity.
				if (xFile == null) {
					Log.d("capture", "xfile null");
					UserInfoActivity.this.finish();
				}
			} else {
				Toast.makeText(UserInfoActivity.this, UserInfoActivity.this
						.getString(R.string.photo_error), Toast.LENGTH_LONG)
						.show();
				UserInfoActivity.this.finish();
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<PictureDetail> list = (ArrayList<PictureDetail>) data
						.getSerializableExtra("picture_list");
				xFile = new XFile();
				// Only the first picture in the returned list is used; its path and size fill the
				// new XFile.
				xFile.setFullPath(list.get(0).getPath());
				xFile.setSize(list.get(0).getSize());
				new Thread(new Runnable() {

					@Override
					public void run() {

						ArrayList<XFile> fs = new ArrayList<XFile>();
						fs.add(xFile);
						Intent it = new Intent(UserInfoActivity.this,
								FileUploadService.class);
						it.putExtra("files", fs);
						startService(it);
					}
				}).start();
				waiting = DialogMag
						.buildDialog2(
								UserInfoActivity.this,
								UserInfoActivity.this.getString(R.string.prompt),
								UserInfoActivity.this
										.getString(R.string.waiting));
				waiting.show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(UserInfoActivity.this,
						UserInfoActivity.this.getString(R.string.album_cancel),
						Toast.LENGTH_LONG).show();
				// Unlike the camera case, a cancelled album pick always closes the screen.
				UserInfoActivity.this.finish();
			} else {
				Toast.makeText(UserInfoActivity.this,
						UserInfoActivity.this.getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
				UserInfoActivity.this.finish();
			}
		}
	}
}
