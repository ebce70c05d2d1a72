/*
 * Shows a form that either creates a new group or edits an existing one, chosen by the integer
 * "action" extra. In the edit modes it reads the group from the "ftuan" extra, fills the name,
 * description, background and head image, and loads the member list through the inherited
 * getGroupMembers. Tapping an image slot opens UploadImageActivity, and the picked file comes back
 * as an ordered broadcast to uploadReceiver. That receiver previews the image, shows a waiting
 * dialog and uploads the file on a worker thread, storing the returned mid in background or
 * groupHead. The confirm button validates with check() and sends those mids with the text through
 * CreateGroupTask. When that task calls back, it sends a local group-update broadcast and
 * finishes; the receivers registered in onCreate are unregistered in onDestroy, which also cancels
 * any running task.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.UploadFileThread;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.emoji.EmojiEditText;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.BasePayTask;
import com.solralix.x63.http.task.CreateGroupTask;
import com.solralix.x63.http.task.DelOrQuitGroupTask;
import com.solralix.x63.http.task.GroupTopTask;
import com.solralix.x63.http.task.PayOrderTask;
import com.solralix.x63.http.task.SetPushMessageTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.MediaUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Implements UploadUI so the upload job started in uploadReceiver can report back through
 * onUploadedUIUpdate.
 */
public class CreateGroupActivity extends GroupMemberMainActivity implements UploadFileThread.UploadUI{
	private ImageView back;
	private TextView title;
	private TextView groupOk;
	private ImageView chatBgImage;
	private ImageView addBg;
	private ImageView addGroup;
	private ImageView addGroupFace;
	private EmojiEditText groupName;
	private EmojiEditText groupIntr;
	private ImageView groupFace;
	private ImageView groupNameClear;
	private ImageView groupIntrClear;
	private FrameLayout topLayout;
	private FrameLayout groupMemberLabel;
	private View groupMemberView;
	private FrameLayout receiveMsgLayout;
	private FrameLayout themeLabel;
	private Dialog waiting;
	private LinearLayout groupMemberLayout;
	/**
	 * One of the three mode constants below, read once in onCreate. It drives the title, which
	 * fields stay editable and what the confirm button sends.
	 */
	private int action;
	/**
	 * The click handlers set this flag and isGroupFace as a pair before opening the picker.
	 * uploadReceiver uses the pair to decide which slot a returned file fills, and ignores files
	 * while both are false.
	 */
	private boolean isBackground = false;
	private boolean isGroupFace = false;
	/**
	 * Null in create mode. Only the edit paths, plus delOrQuitResult and buy, dereference it.
	 */
	private Ftuan ftuan;
	/**
	 * Set by UploadOverReceiver to the mid of the first file in a completed upload batch.
	 */
	private String mid = "";
	/**
	 * Turned into the group's push-message flag (1 or 0) when a modify request completes.
	 */
	boolean receiveMsgIsCheck = false;
	AlertDialog alertDialog;
	private CreateGroupTask task;
	private DelOrQuitGroupTask delTask;
	private GroupTopTask topTask;
	private SetPushMessageTask setPushMsgTask;

	public static final int CREATE_GROUP = 0;
	public static final int MODIFY_GROUP_ADMIN = 1;
	public static final int MODIFY_GROUP = 2;
	/**
	 * Broadcast action that makes delMemberReceiver reload the member list.
	 */
	public static final String DEL_MEMBER = "com.solralix.group.delmember.action";

	/**
	 * Path of the image most recently previewed by uploadReceiver, for either slot.
	 */
	private String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.create_group);
		// A missing extra gives 0, which is CREATE_GROUP.
		action = getIntent().getIntExtra("action", 0);
		initViews();
		// The edit modes need ftuan from the extras before the member list can load and the fields
		// can be filled; create mode has no group yet, so the member list is hidden.
		if (action != CREATE_GROUP) {
			ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
			groupMemberView.setVisibility(View.VISIBLE);
			getGroupMembers(ftuan);
			fillView();
		}else {
			groupMemberView.setVisibility(View.GONE);
		}
		// The picked-image broadcast is delivered in priority order. Priority 2 lets this receiver
		// run before priority-1 receivers, and its abortBroadcast call then stops the file from
		// reaching them.
		IntentFilter intentFilter0 = new IntentFilter(
				"com.solralix.chat.image.send");
		intentFilter0.setPriority(2);
		// Only senders that hold the application's broadcast permission can reach this receiver.
		registerReceiver(uploadReceiver, intentFilter0, SolraLixDragonApp.BROADCAST_PERMISSION, null);

		// Upload-complete broadcast; UploadOverReceiver closes the waiting dialog when it arrives.
		IntentFilter intentFilter = new IntentFilter(
				"com.solralix.xingji.alluploaded");
		intentFilter.setPriority(1);
		registerReceiver(UploadOverReceiver, intentFilter, SolraLixDragonApp.BROADCAST_PERMISSION, null);
		IntentFilter delMemberFilter = new IntentFilter(DEL_MEMBER);
		registerReceiver(delMemberReceiver, delMemberFilter);

	}

	/**
	 * Images whose value starts with "http" load through Picasso with a placeholder; any other
	 * value is treated as a local path and decoded as a thumbnail. A null or empty value leaves
	 * the "add" button visible and the preview hidden.
	 */
	private void fillView() {
		ParseMsgUtil.setTextViewEmoji(ftuan.getName(), groupName);
		ParseMsgUtil.setTextViewEmoji(ftuan.getDescrp(), groupIntr);
		if (ftuan.getBackground()!=null&&!ftuan.getBackground().equals("")) {
			chatBgImage.setVisibility(View.VISIBLE);
			addBg.setVisibility(View.GONE);
			String imgurl = ftuan.getBackground();
			if (imgurl.startsWith("http")) {
				Picasso.with(SolraLixDragonApp.app).load(imgurl)
						.placeholder(R.drawable.loadingimage).into(chatBgImage);
			} else {
				Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
				chatBgImage.setImageBitmap(bitmap);
			}
		}
		if (ftuan.getHeadface()!=null&&!ftuan.getHeadface().equals("")) {
			groupFace.setVisibility(View.VISIBLE);
			addGroupFace.setVisibility(View.GONE);
			String imgurl = ftuan.getHeadface();
			if (imgurl.startsWith("http")) {
				Picasso.with(SolraLixDragonApp.app).load(imgurl)
						.placeholder(R.drawable.loadingimage).into(groupFace);
			} else {
				Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
				groupFace.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// All three receivers are registered unconditionally in onCreate, so each one is
		// unregistered here.
		super.onDestroy();
		unregisterReceiver(UploadOverReceiver);
		unregisterReceiver(uploadReceiver);
		unregisterReceiver(delMemberReceiver);
		// Only tasks whose status is still RUNNING are cancelled; finished or pending tasks are
		// left alone.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
		if (delTask != null && delTask.getStatus() == AsyncTask.Status.RUNNING) {
			delTask.cancel(true);
			delTask = null;
		}
		if (topTask != null && topTask.getStatus() == AsyncTask.Status.RUNNING) {
			topTask.cancel(true);
			topTask = null;
		}
		if (setPushMsgTask != null && setPushMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
			setPushMsgTask.cancel(true);
			setPushMsgTask = null;
		}
		if (mPayTask != null && mPayTask.getStatus() == AsyncTask.Status.RUNNING) {
			mPayTask.cancel(true);
			mPayTask = null;
		}
	}

	/**
	 * Every findViewById call has to come before the closing switch, because that switch changes
	 * title, groupOk, the clear buttons and both text fields.
	 */
	private void initViews() {
		chatBgImage = (ImageView) findViewById(R.id.backgroup_image);
		// Tapping the existing background preview opens the picker again for the background slot.
		chatBgImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBackground = true;
				isGroupFace = false;
				Intent intent = new Intent(CreateGroupActivity.this,
						UploadImageActivity.class);
				startActivity(intent);
			}
		});
		addGroup = (ImageView) findViewById(R.id.group_add);
		addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateGroupActivity.this,
						GroupMemberActivity.class);
				// Passes the current group, which is null in create mode.
				intent.putExtra("ftuan", ftuan);
				startActivity(intent);
			}
		});
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		groupMemberView = findViewById(R.id.group_member_list);
		addGroupFace = (ImageView) findViewById(R.id.addbackground);
		addGroupFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGroupFace = true;
				isBackground = false;
				Intent intent = new Intent(CreateGroupActivity.this,
						UploadImageActivity.class);
				startActivity(intent);
			}
		});
		groupFace = (ImageView) findViewById(R.id.group_face);
		groupFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isGroupFace = true;
				isBackground = false;
				Intent intent = new Intent(CreateGroupActivity.this,
						UploadImageActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		groupOk = (TextView) findViewById(R.id.group_ok);
		groupOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MODIFY_GROUP does nothing here; in that mode the button is hidden by the switch
				// below.
				switch (action) {
				case CREATE_GROUP:
					createGroupRequest();
					break;
				case MODIFY_GROUP_ADMIN:
					modifyGroupRequest();
					break;
				case MODIFY_GROUP:
					break;
				default:
					break;
				}
			}
		});
		addBg = (ImageView) findViewById(R.id.chat_backgroup);
		addBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBackground = true;
				isGroupFace = false;
				Intent intent = new Intent(CreateGroupActivity.this,
						UploadImageActivity.class);
				startActivity(intent);
			}
		});
		groupName = (EmojiEditText) findViewById(R.id.group_name);
		groupIntr = (EmojiEditText) findViewById(R.id.group_intr);
		groupNameClear = (ImageView) findViewById(R.id.group_name_clear);
		groupIntrClear = (ImageView) findViewById(R.id.group_intr_clear);
		groupMemberLayout = (LinearLayout) findViewById(R.id.group_member_layout);
		groupMemberLayout.setVisibility(View.GONE);
		
		// MODIFY_GROUP is read-only. The clear buttons and the confirm button are hidden, and both
		// fields lose focusability and their background.
		switch (action) {
		case CREATE_GROUP:
			title.setText(getResources().getString(R.string.create_group));
			break;
		case MODIFY_GROUP_ADMIN:
			title.setText(getResources().getString(R.string.group_setting));
			groupMemberLayout.setVisibility(View.VISIBLE);
			break;
		case MODIFY_GROUP:
			title.setText(getResources().getString(R.string.group_setting));
			groupMemberLayout.setVisibility(View.VISIBLE);
			groupNameClear.setVisibility(View.GONE);
			groupIntrClear.setVisibility(View.GONE);
			groupIntr.setFocusable(false);
			groupName.setFocusable(false);
			groupIntr.setBackgroundDrawable(null);
			groupName.setBackgroundDrawable(null);
			groupOk.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		clearText();
	}

	/**
	 * The parameter shadows the activity's action field: 0 means disband, and any other value
	 * means quit. The task starts only after the user confirms the two-button dialog.
	 */
	private void delOrQuitResult(final int action) {
		int hintSrc;
		if (action == 0)
			hintSrc = R.string.dis_group;
		else
			hintSrc = R.string.quit_group;
		DialogMag.build2ButtonDialog(this, getString(R.string.prompt),
				getString(hintSrc), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delTask = new DelOrQuitGroupTask(
								String.valueOf(ftuan.getId()), action,
								new DelOrQuitGroupTask.DelOrQuitGroupCallback() {
									@Override
									public void postOpertion(boolean isResult) {
										// The callback ignores isResult. It always broadcasts a
										// group update, tagged with opertion_type 0 only for a
										// disband, and then finishes.
										Intent intent = new Intent(
												"com.solralix.group.update.action");
										if (action == 0) {
											intent.putExtra("opertion_type", 0);
										}
										LocalBroadcastManager
												.getInstance(SolraLixDragonApp.app)
												.sendBroadcast(intent);
										finish();
									}
								}, CreateGroupActivity.this);
						delTask.executeA(null, null);
					}
				}).show();
	}

	/**
	 * The clear buttons only empty their field. Input is validated later in check().
	 */
	private void clearText() {
		groupNameClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupName.setText("");
			}
		});
		groupIntrClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupIntr.setText("");
			}
		});
	}

	/**
	 * background and groupHead hold server mids. They stay null until an upload thread stores a
	 * result, so a group created before any upload finishes is sent without images.
	 */
	private void createGroupRequest() {

		if (check()) {
			task = new CreateGroupTask(groupName.getText().toString(),
					groupIntr.getText().toString(), background, groupHead,
					new CreateGroupTask.CreateGroupCallback() {

						@Override
						public void postCreateGroup(Boolean isResult) {
							// Runs whatever isResult is: other screens are told to refresh, then
							// this screen closes.
							Intent intent = new Intent(
									"com.solralix.group.update.action");
							LocalBroadcastManager
									.getInstance(SolraLixDragonApp.app)
									.sendBroadcast(intent);
							CreateGroupActivity.this.finish();
						}
					}, CreateGroupActivity.this);
			task.executeA(null, null);
		}

	}

	/**
	 * background and groupHead hold the mids the server returns for uploaded images and go into
	 * the request. The two *Path fields hold the picked image's path, which is copied into ftuan
	 * after a modify.
	 */
	private String background;
	private String groupHead;
	private String backgroundPath;
	private String groupHeadPath;

	/**
	 * Expects an XFile in the "file" extra and does nothing without one. The flags chosen at tap
	 * time select the slot: for example, after a tap on addBg, isBackground is true and
	 * isGroupFace is false, so the first branch fills chatBgImage and later sets background.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final XFile file = (XFile) intent.getSerializableExtra("file");
			if (file != null) {
				if (isBackground && !isGroupFace) {
					chatBgImage.setVisibility(View.VISIBLE);
					addBg.setVisibility(View.GONE);
					filePath = file.getFullPath();
					backgroundPath = file.getFullPath();
					String imgurl = filePath;
					if (imgurl.startsWith("http")) {
						Picasso.with(SolraLixDragonApp.app).load(imgurl)
								.placeholder(R.drawable.loadingimage)
								.into(chatBgImage);
					} else {
						Bitmap bitmap = MediaUtils
								.generateLocalImgThumbnail(imgurl);
						chatBgImage.setImageBitmap(bitmap);
					}
					// Stops the ordered broadcast here, so lower-priority receivers never see this
					// file.
					abortBroadcast();
					waiting = DialogMag.buildDialog2(
							CreateGroupActivity.this,
							getString(R.string.prompt),
							getString(R.string.waiting));
					waiting.show();
					// Future.get blocks until the upload ends, so the wait runs on its own thread
					// instead of the UI thread. If the upload fails, the exception is printed and
					// background keeps its previous value.
					new Thread(new Runnable() {

						public void run() {
							Future<XFile> rslt = SolraLixDragonApp.app.executorService
									.submit(new UploadFileThread(file,
											CreateGroupActivity.this));
							try {
								XFile f = rslt.get();
								background = f.getMid();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if (isGroupFace && !isBackground) {
					groupFace.setVisibility(View.VISIBLE);
					addGroupFace.setVisibility(View.GONE);
					filePath = file.getFullPath();
					groupHeadPath = file.getFullPath();
					String imgurl = filePath;
					if (imgurl.startsWith("http")) {
						Picasso.with(SolraLixDragonApp.app).load(imgurl)
								.placeholder(R.drawable.loadingimage)
								.into(groupFace);
					} else {
						Bitmap bitmap = MediaUtils
								.generateLocalImgThumbnail(imgurl);
						groupFace.setImageBitmap(bitmap);
					}
					abortBroadcast();
					waiting = DialogMag.buildDialog2(
							CreateGroupActivity.this,
							getString(R.string.prompt),
							getString(R.string.waiting));
					waiting.show();
					new Thread(new Runnable() {

						public void run() {
							Future<XFile> rslt = SolraLixDragonApp.app.executorService
									.submit(new UploadFileThread(file,
											CreateGroupActivity.this));
							try {
								XFile f = rslt.get();
								groupHead = f.getMid();
							} catch (InterruptedException e) {
								e.printStackTrace();
							} catch (ExecutionException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

			}
		}

	};
	/**
	 * Re-reads ftuan from the intent that launched this activity, not from the broadcast, and then
	 * reloads the member list.
	 */
	private BroadcastReceiver delMemberReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
			getGroupMembers(ftuan);
		}
	};
	/**
	 * Closes any waiting dialog. A null or empty files list leaves mid unchanged.
	 */
	private BroadcastReceiver UploadOverReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (waiting != null) {
				waiting.dismiss();
			}
			@SuppressWarnings("unchecked")
			ArrayList<XFile> fs = (ArrayList<XFile>) intent
					.getSerializableExtra("files");

			if (fs != null && fs.size() > 0) {
				mid = fs.get(0).getMid();
			}
		}
	};

	/**
	 * Same validation as createGroupRequest, but this CreateGroupTask constructor also takes the
	 * group id, so the existing group is updated instead of a new one being made.
	 */
	private void modifyGroupRequest() {
		if (check()) {
			task = new CreateGroupTask(groupName.getText().toString(),
					groupIntr.getText().toString(), background, groupHead,
					String.valueOf(ftuan.getId()), new CreateGroupTask.CreateGroupCallback() {

						@Override
						public void postCreateGroup(Boolean isResult) {
							// opertion_type 4 goes out with the locally updated ftuan, so
							// listeners can replace their copy without fetching it again.
							Intent intent = new Intent(
									"com.solralix.group.update.action");
							intent.putExtra("opertion_type", 4);
							ftuan.setName(groupName.getText().toString());
							ftuan.setDescrp(groupIntr.getText().toString());
							// Paths are copied only when non-blank, so a slot the user never
							// touched keeps its old value in ftuan.
							if (backgroundPath != null
									&& !backgroundPath.trim().equalsIgnoreCase("")) {
								ftuan.setBackground(backgroundPath);
							}
							if (groupHeadPath != null
									&& !groupHeadPath.trim().equalsIgnoreCase("")) {
								ftuan.setHeadface(groupHeadPath);
							}
							if (receiveMsgIsCheck) {
								ftuan.setPushMessage(1);
							} else {
								ftuan.setPushMessage(0);
							}
							intent.putExtra("ftuan", ftuan);
							LocalBroadcastManager
									.getInstance(SolraLixDragonApp.app)
									.sendBroadcast(intent);
							// The caller receives result code 999 with the new name, head,
							// background and description; head and back are null if that slot was
							// never picked.
							Intent result = new Intent();
							result.putExtra("name", groupName.getText()
									.toString());
							result.putExtra("head", groupHeadPath);
							result.putExtra("back", backgroundPath);
							result.putExtra("intr", groupIntr.getText()
									.toString());
							setResult(999, result);
							CreateGroupActivity.this.finish();
						}
					}, CreateGroupActivity.this);
			task.executeA(null, null);
		}
	}

	/**
	 * Each failed rule shows a toast with the matching hint and returns false. Text is trimmed
	 * first, so a name of three spaces counts as empty. After trimming, a name may have at most 16
	 * characters and a description at most 256, in either branch: a 17-character name fails, and a
	 * 16-character one passes.
	 */
	private boolean check() {
		if (groupName.getText().toString() == null
				|| groupName.getText().toString().trim().equals("")) {
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.group_name_hint),
					Toast.LENGTH_SHORT).show();
		} else if (groupIntr.getText().toString() == null
				|| groupIntr.getText().toString().trim().equals("")) {
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.group_intr_hint),
					Toast.LENGTH_SHORT).show();
		} else {
			if (SolraLixDragonApp.internationalVersion) {
				if (groupName.getText().toString().trim().length() > 16) {
					Toast.makeText(
							SolraLixDragonApp.app,
							SolraLixDragonApp.app
									.getString(R.string.group_name_hint),
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (groupIntr.getText().toString().trim().length() > 256) {
					Toast.makeText(
							SolraLixDragonApp.app,
							SolraLixDragonApp.app
									.getString(R.string.group_intr_hint),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				if (groupName.getText().toString().trim().length() > 16) {
					Toast.makeText(
							SolraLixDragonApp.app,
							SolraLixDragonApp.app
									.getString(R.string.group_name_hint),
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (groupIntr.getText().toString().trim().length() > 256) {
					Toast.makeText(
							SolraLixDragonApp.app,
							SolraLixDragonApp.app
									.getString(R.string.group_intr_hint),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Closes the waiting dialog whatever the status is. UploadOverReceiver also closes it, so
	 * whichever signal arrives first ends the wait.
	 */
	@Override
	public void onUploadedUIUpdate(int status, UploadFileThread.Uploadable f, XFile result) {
		if (waiting != null) {
			waiting.dismiss();
		}
	}
	/**
	 * Logs an analytics event, then starts a PayOrderTask against the group-extension URL for this
	 * group's id.
	 */
	private void buy(int xpType) {
		Analytic.onAnalyticEvent("buy_groupmember");
		mPayTask = new PayOrderTask(xpType, Constants.EXTEND_GROUP_URL, String.valueOf(ftuan.getId()), "", "", new BasePayTask.PayResult() {
			
			@Override
			public void onPostPayResult(Xpurchase purachase, int resultCode) {
				Toast.makeText(SolraLixDragonApp.app, "饭团扩容成功!", Toast.LENGTH_LONG).show();
				
			}
		});
		
		mPayTask.executeA(null, null);
	}
	/**
	 * Kept in a field so onDestroy can cancel it while it is still running.
	 */
	PayOrderTask mPayTask = null;
	int maxMembers;
}
