/*
 * Shows one private conversation and sends new letters into it, keeping every entry in the
 * inherited letters list as a UserLetters that wraps a single Letter, oldest first. Server pages
 * are prepended by addOlder, while letters written here are appended by addMine before any network
 * call, so they show at once. Text and stickers go straight to send; pictures are first uploaded
 * by UploadFileThread and reach send through onUploadedUIUpdate; recorded voice reaches it through
 * onReceiveSendCast. Receivers registered in onCreate are released in onDestroy, while
 * PrivateLetterService and the sticker receiver are tied to onResume and onPause.
 */
package com.solralix.x63;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.PrivateLetterService;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.adapter.ChatAdapter;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.http.task.ChatTask;
import com.solralix.x63.utils.media.StreamingMediaPlayer;

import org.json.JSONObject;

/**
 * Private chat with one user ("userinfo"): the letters (NOTE_GETS, older ones on pull), sending
 * text, stickers, pictures and voice (SEND), and deleting one letter or all of them. New letters
 * come from PrivateLetterService's "privateletternew"; the letter list is told of sent letters
 * ("new_send_string") and of a cleared chat ("del_all_string").
 */
public class ChatActivity extends BaseChatActivity implements UploadFileThread.UploadUI {

	/**
	 * Used both as the broadcast action and as the extra key holding the sent UserLetters.
	 */
	public static final String NEW_SEND_STRING = "new_send_string";
	/**
	 * Letter ctype values; 300 also matches the mType given to picture files in
	 * beginUpImageReceiver.
	 */
	public final static int TYPE_WORD = 0;
	public final static int TYPE_PIC = 300;

	/**
	 * Required: onCreate reads its nickname immediately, and its id addresses every fetch, send
	 * and delete.
	 */
	private UserInfo toUser;
	private PullToRefreshListView chatListView;
	private ListView chatList;
	/**
	 * Holds only the most recent send, which is the only one onDestroy cancels.
	 */
	private ChatTask.SendTask sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chat_layout);
		if (mainApp) {
			findViewById(R.id.main_app_title).setVisibility(View.VISIBLE);
		}
		// The intent must carry "userinfo"; the next line dereferences it.
		toUser = (UserInfo) getIntent().getSerializableExtra("userinfo");
		((TextView) findViewById(R.id.content_title)).setText(toUser.getNickname());
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (android.widget.ImageView) findViewById(R.id.vu);
		chatListView = (PullToRefreshListView) findViewById(R.id.chat_list);
		chatAdapter = new ChatAdapter(this, mainApp);
		chatList = chatListView.getRefreshableView();
		chatList.setAdapter(chatAdapter);
		registerForContextMenu(chatList);
		chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The oldest shown letter's id is the paging cursor; with nothing shown it stays
				// 0, the same request as the first load.
				int id = 0;
				if (letters.size() > 0 && letters.get(0).getLetters().size() > 0) {
					id = letters.get(0).getLetters().get(0).getId();
				}
				new ChatTask.GetNoteTask(id, toUser.getId(), new ChatTask.onGetNoteListener() {
					@Override
					public void onGetNote(JSONObject result) {
						addOlder(result);
					}
				}).executeA(null, null);
			}
		});

		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		sendButton = (TextView) findViewById(R.id.send);
		initCommentButton(3);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager(), true);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentText.getText().toString();
				if (text.length() == 0) {
					Toast.makeText(ChatActivity.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// The letter is shown before the server answers; send state 2 is set just before
				// the send starts, and the send callbacks move it to 0 or 1.
				Letter letter = newMyLetter(TYPE_WORD);
				letter.setContent(text);
				UserLetters ul = addMine(letter);
				ul.setSendState(2);
				send(TYPE_WORD, text, ul);
				// The field is cleared only after the text was captured into the letter.
				commentText.setText("");
			}
		});

		// First load with cursor 0; the list is cleared so the reply replaces anything already
		// present, then the view jumps to the last letter, overriding the selection addOlder set.
		new ChatTask.GetNoteTask(0, toUser.getId(), new ChatTask.onGetNoteListener() {
			@Override
			public void onGetNote(JSONObject result) {
				letters.clear();
				addOlder(result);
				chatList.setSelection(letters.size());
			}
		}).executeA(null, null);

		// "privateletternew" only triggers takeNewLetters; the letters themselves come from
		// PrivateLetterFragment.letterMap.
		registerReceiver(newLetterReceiver, new IntentFilter("privateletternew"));
		IntentFilter imageFilter = new IntentFilter("com.solralix.chat.image.send");
		imageFilter.setPriority(1);
		// Only senders holding BROADCAST_PERMISSION reach this receiver; priority 1 places it
		// ahead of lower-priority receivers of the ordered broadcast.
		registerReceiver(beginUpImageReceiver, imageFilter, SolraLixDragonApp.BROADCAST_PERMISSION, null);
		// Picks up letters that arrived for this user before the screen opened.
		takeNewLetters();
	}

	private Letter newMyLetter(int ctype) {
		Letter letter = new Letter();
		// The local time in milliseconds, as a string, stands until the server confirms the
		// letter.
		letter.setTime(System.currentTimeMillis() + "");
		letter.setUploaded(false);
		letter.setCtype(ctype);
		letter.setMe(1);
		return letter;
	}

	/**
	 * Appends one outgoing letter from the app user and scrolls to the bottom; the returned
	 * wrapper is what the send and upload callbacks later update.
	 */
	private UserLetters addMine(Letter letter) {
		ArrayList<Letter> list = new ArrayList<Letter>();
		list.add(letter);
		UserLetters ul = new UserLetters();
		ul.setInfo(SolraLixDragonApp.user);
		ul.setLetters(list);
		letters.add(ul);
		chatAdapter.setLetters(letters);
		chatAdapter.notifyDataSetChanged();
		chatList.setSelection(letters.size());
		return ul;
	}

	/** Letters of the reply (a conversation, newest first) go before the ones shown. */
	private void addOlder(JSONObject result) {
		// A null reply means no more letters: only a toast is shown, yet the pull spinner is still
		// stopped below.
		if (result != null) {
			ArrayList<UserLetters> got = UserLetters.fillList(result);
			for (UserLetters ul : got) {
				// Letters the app user wrote (me == 1) are shown with the app user's own info.
				if (ul.getLetters().get(0).getMe() == 1) {
					ul.setInfo(SolraLixDragonApp.user);
				}
				ul.getLetters().get(0).setUploaded(true);
			}
			// The reply is newest first, so it is reversed before going in front. Example: three
			// letters shown and a reply [c, b, a] give a, b, c, then the three old ones.
			letters.addAll(0, ArrayList.reverse(got));
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();
			// Selecting index got.size() keeps the letter that was first before the page in view;
			// in the example, index 3.
			chatList.setSelection(got.size());
		} else {
			Toast.makeText(SolraLixDragonApp.app, R.string.no_more_data, Toast.LENGTH_SHORT).show();
		}
		chatListView.onRefreshComplete();
	}

	private void send(int ctype, String content, UserLetters ul) {
		sendTask = new ChatTask.SendTask(toUser.getId(), ctype, content, ul, new ChatTask.onSendListener() {
			@Override
			public void onSend(UserLetters result, UserLetters sent) {
				// Copies the server id into the local letter so later deletes address it, and
				// marks it uploaded.
				sent.getLetters().get(0).setUploaded(true);
				sent.getLetters().get(0).setId(result.getLetters().get(0).getId());
				sent.setSendState(0);
				chatAdapter.notifyDataSetChanged();
				// The copy carries the peer's info rather than the app user's, while sharing the
				// same letter list.
				UserLetters told = new UserLetters();
				told.setInfo(toUser);
				told.setLetters(sent.getLetters());
				Intent intent = new Intent(NEW_SEND_STRING);
				intent.putExtra(NEW_SEND_STRING, told);
				sendBroadcast(intent);
			}

			@Override
			public void onResult(int statuscode, UserLetters sent) {
				// Only a non-200 status marks the letter failed (state 1); a 200 leaves it to
				// onSend.
				if (statuscode != 200) {
					sent.setSendState(1);
					Toast.makeText(ChatActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
					chatAdapter.notifyDataSetChanged();
				}
			}
		});
		sendTask.executeA(null, null);
	}

	/** Moves this user's unread letters from PrivateLetterFragment.letterMap into the chat. */
	private void takeNewLetters() {
		// Removing from the static map hands each unread batch to this screen once; a second call
		// finds nothing.
		ArrayList<UserLetters> news = PrivateLetterFragment.letterMap.remove(toUser.getId());
		if (news != null && news.size() > 0) {
			for (UserLetters ul : news) {
				ul.getLetters().get(0).setUploaded(true);
			}
			// Appended after the shown letters, reversed like the pages in addOlder.
			letters.addAll(ArrayList.reverse(news));
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(letters.size());
			Intent intent = new Intent("com.solralix.x63.updatebubble.action");
			// Sent only when letters were taken, through the local broadcast manager.
			intent.putExtra("update_key", 102);
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
		}
	}

	BroadcastReceiver newLetterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			takeNewLetters();
		}
	};

	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			// Stickers use ctype 11000, and the sticker's adid, as a string, is the whole content
			// sent.
			Letter letter = newMyLetter(11000);
			letter.setItem(item);
			send(11000, item.getAdid() + "", addMine(letter));
		}
	};

	BroadcastReceiver beginUpImageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			XFile tem = (XFile) intent.getSerializableExtra("file");
			// The picture is resized before its local path is read for the preview.
			UploadImageActivity.resizePic(tem);
			XFile xFile = new XFile();
			xFile.setmType(300);
			RPicture rPicture = new RPicture();
			rPicture.setUrl(tem.getFullPath());
			// Both size keys point to the same local picture so the list can draw the letter
			// before upload.
			xFile.getMediaInfoHashMap().put("300-550", rPicture);
			xFile.getMediaInfoHashMap().put("300-150", rPicture);
			String path = tem.getFullPath();
			// Suffix is the text after the last dot, e.g. "/a/b.png" gives "png"; a path with no
			// dot gives "jpg".
			xFile.setSuffix(path.lastIndexOf(".") != -1 ? path.substring(path.lastIndexOf(".") + 1) : "jpg");
			Letter letter = newMyLetter(TYPE_PIC);
			letter.setPhotoFile(xFile);
			UserLetters ul = addMine(letter);
			// Runs on the app's shared executor; the result comes back through onUploadedUIUpdate.
			SolraLixDragonApp.app.executorService.submit(new UploadFileThread(ul, ChatActivity.this));
		}
	};

	@Override
	public void onUploadedUIUpdate(int status, UploadFileThread.Uploadable uploadable, XFile result) {
		UserLetters ul = (UserLetters) uploadable;
		// An empty or missing mid counts as a failed upload: state 1 and a toast, with no send.
		if (TextUtils.isEmpty(result.getMid())) {
			ul.setSendState(1);
			chatAdapter.notifyDataSetChanged();
			Toast.makeText(this, R.string.send_fail, Toast.LENGTH_SHORT).show();
		} else {
			// On success the uploaded file's mid becomes the letter content, sent with the
			// letter's own ctype (300 for pictures).
			send(ul.getLetters().get(0).getCtype(), result.getMid(), ul);
		}
	}

	/** A recorded voice letter (added by genNewChat) is uploaded: send it. */
	@Override
	public void onReceiveSendCast(Intent intent) {
		// A broadcast without "state" defaults to 3 and is ignored; only 10, and only while
		// newLetter is set, leads to a send.
		if (intent.getIntExtra("state", 3) == 10 && newLetter != null) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			// Adds the voice letter only if not yet listed, so one letter is never shown twice.
			if (!letters.contains(newLetter)) {
				letters.add(newLetter);
			}
			send(file.getType(), file.getMid(), newLetter);
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		// A missing state defaults to 2, which clears the played flag on the first letter of every
		// entry.
		if (intent.getIntExtra("state", 2) == 2) {
			for (UserLetters ul : letters) {
				ul.getLetters().get(0).setIsplayed(false);
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(toUser.getNickname());
		menu.add(0, 101, 0, R.string.del_letter);
		menu.add(0, 102, 0, R.string.delete_all);
		// The copy item appears only while the adapter's letterType is TYPE_WORD.
		if (chatAdapter.letterType == TYPE_WORD) {
			menu.add(0, 103, 0, R.string.copy_letter);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 101:
			// The adapter's ids are sent as a string; on success the entry at letterChoose is
			// dropped from the adapter's list.
			new ChatTask.DelLetterTask("" + chatAdapter.ids, new ChatTask.onDelLetterListener() {
				@Override
				public void onDelLetter(Boolean success) {
					if (success) {
						chatAdapter.getLetters().remove(chatAdapter.letterChoose);
						chatAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ChatActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}).executeA(null, null);
			break;
		case 102:
			new ChatTask.DelAllLetterTask(toUser.getId(), new ChatTask.onDelAllListener() {
				@Override
				public void onDelAll(boolean success) {
					if (success) {
						// On success the screen empties and the letter list is told which user's
						// chat was cleared.
						letters.clear();
						chatAdapter.setLetters(letters);
						chatAdapter.notifyDataSetChanged();
						Intent intent = new Intent("del_all_string");
						intent.putExtra("userid", toUser.getId());
						sendBroadcast(intent);
					} else {
						Toast.makeText(ChatActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}).executeA(null, null);
			break;
		case 103:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the content of the first letter of the chosen entry.
			cm.setText(chatAdapter.getItem(chatAdapter.letterChoose).getLetters().get(0).getContent());
			break;
		}
		// The super result is returned whichever item was handled.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service runs only while this screen is in the foreground; onPause stops it.
		startService(new Intent(this, PrivateLetterService.class));
		// Sticker sends arrive through the local broadcast manager and only while resumed.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver,
				new IntentFilter("com.solralix.action.motion.send"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopService(new Intent(this, PrivateLetterService.class));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the two receivers registered in onCreate; the sticker receiver was already
		// released in onPause.
		unregisterReceiver(newLetterReceiver);
		unregisterReceiver(beginUpImageReceiver);
		// The player is shared through getInstance, so playback ends together with the screen.
		StreamingMediaPlayer.getInstance().stopPlaying();
		chatAdapter.destory();
		if (sendTask != null) {
			sendTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides an open input panel and is consumed; only a second back reaches the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& InputViewUtil.isShow(this, findViewById(R.id.comment_layout), getSupportFragmentManager())) {
			InputViewUtil.hide(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
