/*
 * Runs the chat screen for one group, the Ftuan passed in the launching intent, keeping the
 * activity's letters list and ChatAdapter in step with the server. History arrives through
 * GetFTNoteTask: first the latest page, which replaces the list, then older pages on
 * pull-to-refresh, which are prepended. Text, sticker, voice and picture messages are each
 * appended at once as a pending UserLetters and then sent with TuanSendTask. On success the entry
 * gets the server id and a TUAN_NEW_SEND_STRING local broadcast carries the sent message out; on
 * failure it gets send state 1. Pictures first go through UploadFileThread, which calls back into
 * onUploadedUIUpdate with the uploaded file's mid. Receivers and FanTuanService are tied to the
 * lifecycle: some are set up in onCreate and released in onDestroy, the others in onResume and
 * onPause.
 */
package com.solralix.x63;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.service.FanTuanService;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.adapter.ChatAdapter;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Fmessage;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.FtuanNewsConversation;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.GroupListFragment;
import com.solralix.x63.http.task.ChatTask;
import com.solralix.x63.utils.MediaUtils;
import com.solralix.x63.utils.dLog;
import com.solralix.x63.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Implements UploadUI so that an UploadFileThread submitted from beginUpImageReceiver can report
 * the finished upload back to onUploadedUIUpdate.
 */
public class TuanChatActivity extends BaseChatActivity implements UploadFileThread.UploadUI  {

	/**
	 * The group on show. It is read from the "ftuan" extra in onCreate and replaced when
	 * updateReveiver gets operation type 4.
	 */
	Ftuan ftuan;
	PullToRefreshListView chatListView;
	ListView chatList;
	TextView contentTitle;
	/**
	 * Holds only the latest history request; it is reassigned for the first load and for each
	 * pull-to-refresh.
	 */
	ChatTask.GetFTNoteTask getNoteTask;
	ImageView backgroundView;
	TextView tuanNum;
	/**
	 * Action of the broadcast that newLetterReceiver sends after handling an incoming-message
	 * broadcast, unless it returned early on a duplicate.
	 */
	public static final String NEW_STRING = "new_string";
	/**
	 * Serves as both the action and the extra key of the local broadcast that carries an
	 * FtuanNewsConversation for each message the server accepted.
	 */
	public static final String TUAN_NEW_SEND_STRING = "tuan_new_send_string";

	/**
	 * Content type codes stored with Letter.setCtype and passed as the type argument of
	 * TuanSendTask; stickers use the literal 11000 instead.
	 */
	public final static int TYPE_WORD = 0;
	public final static int TYPE_PIC = 300;
	public final static int TYPE_VOICE = 400;
	/**
	 * Per-group preference keyed by the group name plus "isshowname", defaulting to true; onResume
	 * reads it again so a change made while this screen was paused takes effect.
	 */
	private boolean isShowName ;

	private Vibrator vibrator;

	/**
	 * Only the most recent send is kept here, because each new send overwrites it; onDestroy
	 * cancels whichever task was stored last.
	 */
	ChatTask.TuanSendTask sendTask;

	/**
	 * Wires the views, the send button and the pull-to-refresh to the group from the intent,
	 * starts the first history load and registers three receivers that onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chat_layout);
		if (mainApp) {
			findViewById(R.id.main_app_title).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.setting).setVisibility(View.VISIBLE);
		// The extra must be present, because every later line dereferences ftuan; without it the
		// next line fails with a NullPointerException.
		ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
		isShowName = SolraLixDragonApp.preferences.getBoolean(ftuan.getName() + "isshowname", true);
		backgroundView = (ImageView)findViewById(R.id.background_image);
		tuanNum = (TextView)findViewById(R.id.tuan_num);
		// "$" becomes the current member count and "#" the maximum; for example, a template "$/#"
		// with 12 of 50 members shows "12/50".
		tuanNum.setText(getString(R.string.tuan_num).toString().replace("$", ""+ftuan.getCurrMember()).replace("#", ""+ftuan.getMaxMember()));
		tuanNum.setVisibility(View.VISIBLE);
		// A background is loaded only when it is non-null and non-empty; any exception Picasso
		// throws while setting up the load is swallowed and the view keeps its current image.
		if(ftuan.getBackground()!=null &&  !ftuan.getBackground().equalsIgnoreCase("")){
			try {
				Picasso.with(SolraLixDragonApp.app).
				load(ftuan.getBackground()).
				placeholder(R.drawable.loadingimage).
				into(backgroundView);
			} catch (Exception e) {
			}
		}
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TuanChatActivity.this, GroupInfoActivity.class);
				intent.putExtra("ftuan", ftuan);
				intent.putExtra("ismember", true);
				dLog.e("TuanChatActivity", ""+mainApp);
				intent.putExtra("main_app", mainApp);
				startActivity(intent);
			}
		});
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		contentTitle = (TextView) findViewById(R.id.content_title);
		contentTitle.setText(ftuan.getName());
		chatListView = (PullToRefreshListView) findViewById(R.id.chat_list);
		// The adapter gets the id from ftuan.getUserInfo(), the show-name flag and mainApp when it
		// is built; onResume updates the flag later.
		chatAdapter = new ChatAdapter(this, ftuan.getUserInfo().getId(), isShowName, mainApp);
		chatList = chatListView.getRefreshableView();
		chatList.setAdapter(chatAdapter);
		chatList.setBackgroundResource(android.R.color.transparent);
		chatListView.setBackgroundResource(android.R.color.transparent);
		chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override 
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});



		chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				int id =1;
				if (chatAdapter.getLetters().size() > 0
						&& chatAdapter.getLetters().get(0).getLetters().size() > 0) {
					id = chatAdapter.getLetters().get(0).getLetters().get(0).getId();
				}
				getNoteTask = new ChatTask.GetFTNoteTask(id, new ChatTask.onGetNoteListener() {
					@Override
					public void onGetNote(JSONObject result) {
						setChatList(result);
					}
				}, String.valueOf(ftuan.getId()), ftuan.getAppId());
				getNoteTask.execute(null, null);
			}
		});

		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		commentText.setHint("");
		sendButton = (TextView) findViewById(R.id.send);
		initCommentButton(3);
		
		InputViewUtil.initInputView(TuanChatActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager(), true);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; text made of spaces alone is still
				// sent.
				if (commentText.getText().toString().length() == 0) {
					Toast.makeText(
							TuanChatActivity.this,
							TuanChatActivity.this
							.getString(R.string.comment_null),
							Toast.LENGTH_SHORT).show();
				} else {
					// The message is shown before the server answers, with send state 2 while
					// pending; onSend sets it to 0 on success or 1 on failure.
					Letter letter = new Letter();
					newLetter = new UserLetters();
					letter.setTime("" + System.currentTimeMillis());
					letter.setCtype(TYPE_WORD);
					letter.setContent(commentText.getText().toString());
					letter.setMe(1);
					ArrayList<Letter> letters = new ArrayList<Letter>();
					letters.add(letter);
					newLetter.setLetters(letters);
					newLetter.setInfo(SolraLixDragonApp.user);
					newLetter.setSendState(2);
					chatAdapter.getLetters().add(newLetter);
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(TuanChatActivity.this.letters.size());

					// The callbacks act on the newLetter passed back to them, not on the field of
					// the same name, which a later send may already have replaced.
					ChatTask.onSendListener sendTextListener = new ChatTask.onSendListener() {

						@Override
						public void onSend(UserLetters result, UserLetters newLetter) {
							if(result!=null && newLetter.getLetters().size() > 0){
								newLetter.getLetters().get(0).setUploaded(true);
								newLetter.setSendState(0);
								// Copying the server id onto the local letter lets the id
								// comparison in newLetterReceiver recognise this message if it
								// later comes back as an incoming one.
								newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
								chatAdapter.notifyDataSetChanged();
								chatList.setSelection(chatAdapter.getLetters().size());

								FtuanNewsConversation newsConversation = new FtuanNewsConversation();
								newsConversation.setFtid(String.valueOf(ftuan.getId()));
								ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
								// The reply is cast to Fmessage so it can be wrapped in a
								// one-message conversation for the local broadcast.
								messages.add((Fmessage)result);
								newsConversation.setMessages(messages);

								Intent intent = new Intent(TUAN_NEW_SEND_STRING);
								intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
								LocalBroadcastManager
								.getInstance(SolraLixDragonApp.app)
								.sendBroadcast(intent);
								
								
							}else{
								Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
								newLetter.setSendState(1);
								chatAdapter.notifyDataSetChanged();
							}

						}

						@Override
						public void onResult(int result, UserLetters newLetter) {
							// For result code 450 the has_del_group message is shown and the
							// screen closes.
							if(result==450){
								Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
								finish();
							}

						}
					};

					sendTask = new ChatTask.TuanSendTask(ftuan.getId()+"", TYPE_WORD, commentText
							.getText().toString(), newLetter,
							sendTextListener);
					sendTask.executeA(null, null);

					// The text is cleared only after it has been copied into both the letter and
					// the task.
					commentText.setText("");

				}
			}
		});
		ChatTask.onGetNoteListener onGetNoteListener = new ChatTask.onGetNoteListener() {
			@Override
			public void onGetNote(JSONObject result) {
				firstSetChatList(result);
			}
		};

		// The first load passes id 0 and goes through firstSetChatList, which replaces the list
		// rather than prepending to it.
		getNoteTask = new ChatTask.GetFTNoteTask(0, onGetNoteListener, String.valueOf(ftuan.getId()), ftuan.getAppId());
		getNoteTask.execute(null, null);

		// The two local receivers listen for incoming group messages and for group updates; the
		// picture receiver below is a global one.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
		registerReceiver(newLetterReceiver, new IntentFilter("fantuannew"));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
		registerReceiver(updateReveiver, new IntentFilter("com.solralix.group.update.action"));
		IntentFilter imageIntentFilter = new IntentFilter("com.solralix.chat.image.send");
		imageIntentFilter.setPriority(1);
		// Because this broadcast uses the app permission, only senders holding
		// BROADCAST_PERMISSION reach this receiver; priority 1 sets its order among
		// ordered-broadcast receivers.
		registerReceiver(beginUpImageReceiver, imageIntentFilter, SolraLixDragonApp.BROADCAST_PERMISSION, null);

		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	}

	/**
	 * Starts FanTuanService with the group id on every resume and registers the sticker receiver;
	 * onPause undoes both, so stickers are only handled while the screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = new Intent(TuanChatActivity.this, FanTuanService.class);
		intent.putExtra("ftid", ftuan.getId()+"");
		intent.putExtra("main_app", mainApp);
		startService(intent);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
		.registerReceiver(sendMotionReceiver,
				new IntentFilter("com.solralix.action.motion.send"));
		isShowName = SolraLixDragonApp.preferences.getBoolean(ftuan.getName() + "isshowname", true);
		chatAdapter.setShowOtherName(isShowName);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a sticker letter of type 11000 from the MotionItem extra and sends the item's adid as
	 * the content, following the same success and failure handling as text.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent
					.getSerializableExtra("motionitem");
			Letter letter = new Letter();
			letter.setTime(System.currentTimeMillis() + "");
			letter.setUploaded(false);
			letter.setCtype(11000);
			letter.setItem(item);
			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			newLetter = new UserLetters();
			newLetter.setInfo(SolraLixDragonApp.user);
			newLetter.setLetters(letters);
			chatAdapter.getLetters().add(newLetter);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(TuanChatActivity.this.letters.size());
			ChatTask.onSendListener sendStickerListener = new ChatTask.onSendListener() {

				@Override
				public void onSend(UserLetters result,
						UserLetters newLetter) {
					if (result != null) {
						newLetter.getLetters().get(0).setUploaded(true);
						newLetter.setSendState(0);
						newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
						chatAdapter.notifyDataSetChanged();
						FtuanNewsConversation newsConversation = new FtuanNewsConversation();
						newsConversation.setFtid(String.valueOf(ftuan.getId()));
						ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
						messages.add((Fmessage)result);
						newsConversation.setMessages(messages);

						Intent intent = new Intent(TUAN_NEW_SEND_STRING);
						intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
						LocalBroadcastManager
						.getInstance(SolraLixDragonApp.app)
						.sendBroadcast(intent);
						chatList.setSelection(TuanChatActivity.this.letters.size());
					}else{
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
						newLetter.setSendState(1);
						chatAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onResult(int result, UserLetters newLetter) {
					if(result==450){
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
						finish();
					}

				}
			};

			// Reads the field newLetter, which was set a few lines earlier in this same call.
			sendTask = new ChatTask.TuanSendTask(ftuan.getId()+"", 11000, TuanChatActivity.this.newLetter.getLetters()
					.get(0).getItem().getAdid()+"", TuanChatActivity.this.newLetter,
					sendStickerListener);
			sendTask.executeA(null, null);
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent(TuanChatActivity.this, FanTuanService.class);
		stopService(intent);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
		.unregisterReceiver(sendMotionReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("程序切到后台onStop");
	}

	/**
	 * Delete (item 101) is offered only when the id from ftuan.getUserInfo() equals the current
	 * user id; copy (item 103) is offered only when the adapter's letterType is TYPE_WORD.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(ftuan.getName());
		if(ftuan.getUserInfo().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)){
			menu.add(0, 101, 0, R.string.del_letter);
		}
		if(chatAdapter.letterType == TYPE_WORD){
			menu.add(0, 103, 0, R.string.copy_letter);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 101:
			ChatTask.onDelLetterListener onDelLetterListener = new ChatTask.onDelLetterListener() {

				@Override
				public void onDelLetter(Boolean result) {
					if (result) {
						chatAdapter
						.getLetters()
						.remove(chatAdapter.letterChoose);
						chatAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(
								TuanChatActivity.this,
								SolraLixDragonApp.app
								.getString(R.string.delete_fail),
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			ChatTask.DelFtuanTask delFtuanTask = new ChatTask.DelFtuanTask((""+chatAdapter.ids), ftuan.getId()+"", onDelLetterListener);
			delFtuanTask.executeA(null, null);
			break;
		case 102:
			ChatTask.onDelAllListener onDelAllListener = new ChatTask.onDelAllListener() {

				@Override
				public void onDelAll(boolean result) {
					if(result){
						// On success a new empty list replaces the old one, and a global
						// "del_all_string" broadcast carries the group id under the key "userid".
						letters = new ArrayList<UserLetters>();
						chatAdapter.setLetters(letters);
						chatAdapter.notifyDataSetChanged();
						Intent intent = new Intent("del_all_string");
						intent.putExtra("userid", ftuan.getId());
						sendBroadcast(intent);
					}else{
						Toast.makeText(
								TuanChatActivity.this,
								SolraLixDragonApp.app.getString(R.string.delete_fail),
								Toast.LENGTH_SHORT).show();
					}

				}
			};
			ChatTask.DelAllLetterTask delAllLetterTask =  new ChatTask.DelAllLetterTask(""+ftuan.getId(), onDelAllListener);
			delAllLetterTask.executeA(null, null);
			break;
		case 103:
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the content of the first letter of the chosen entry.
			cm.setText(chatAdapter
					.getItem(chatAdapter.letterChoose).
					getLetters().get(0).getContent());
			break;
		}
		return super.onContextItemSelected(item);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		boolean play =false;
		if(play){
			StreamingMediaPlayer.getInstance().stopPlaying();
		}

		// Unregisters the three receivers registered in onCreate; the sticker receiver was already
		// released in onPause.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
		unregisterReceiver(newLetterReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).
		unregisterReceiver(updateReveiver);
		unregisterReceiver(beginUpImageReceiver);
		if (chatAdapter != null) {
			chatAdapter.destory();
		}
		if(sendTask != null){
			sendTask.cancel(true);
			sendTask = null;
		}
	}

	/**
	 * Handles an older page. The parsed "list" is reversed and inserted at index 0, ahead of
	 * everything already loaded, and the stored total is replaced by this page's total.
	 */
	public void setChatList(JSONObject result) {
		if (result != null) {
			ArrayList<Fmessage> list = Fmessage.parseJson(result.optJSONArray("list"));
			letters.addAll(0, ArrayList.reverse(list));
			letters.setTotal(list.getTotal());
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();
			// If 20 older entries were inserted, selecting index 20 brings back the entry that was
			// at the top before the refresh. The selection runs 100 ms later instead of straight
			// away.
			chatList.postDelayed(new Runnable() {

				@Override
				public void run() {
					chatList.setSelection(list.size());
				}
			}, 100);
		}else{
			// A null result means no page could be read; the refresh indicator is still reset
			// below, so the pull header never stays stuck.
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
		}
		if (chatListView != null) {
			chatListView.onRefreshComplete();
		}
	}

	/**
	 * The first load replaces the list with a new reversed page and scrolls to its end.
	 */
	public void firstSetChatList(JSONObject result) {
		if (result != null) {
			ArrayList<Fmessage> list = Fmessage.parseJson(result.optJSONArray("list"));
			letters = new ArrayList<UserLetters>();
			letters.addAll(0, ArrayList.reverse(list));
			letters.setTotal(list.getTotal());
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(letters.size());
		}else{
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
		}
		if (chatListView != null) {
			chatListView.onRefreshComplete();
		}
	}

	/**
	 * Incoming messages are not read from the intent but from GroupListFragment.ftuanMap under
	 * this group's id.
	 */
	BroadcastReceiver newLetterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(GroupListFragment.ftuanMap.containsKey(ftuan.getId()+"")){
				if(GroupListFragment.ftuanMap.get(ftuan.getId()+"").getMessages().get(0).getLetters()!=null
						&&GroupListFragment.ftuanMap.get(ftuan.getId()+"").getMessages().get(0).getLetters().size()>0){
					//以收到的第一条消息为基准 遍历本地存储的聊天记录
					//如果找到相同ID的letter 直接返回 说明本地已经存有
					//收到的消息 否则 执行新增加消息操作
					ArrayList<Fmessage> fmessages = GroupListFragment.ftuanMap.get(ftuan.getId()+"").getMessages();
					// If any loaded entry's first letter has the same id as the first incoming
					// letter, the receiver returns; that also skips the NEW_STRING broadcast at
					// the end.
					for (int i = 0; i < letters.size(); i++) {
						if(fmessages.size() >0 && fmessages.get(0).getLetters().size()>0 && fmessages.get(0).getLetters().get(0).getId() == letters.get(i).getLetters().get(0).getId()){
							return;
						}
					}
					

					letters.addAll(ArrayList.reverse(fmessages));
					chatAdapter.setLetters(letters);
					chatAdapter.notifyDataSetChanged();
					// The map entry is removed once it has been appended, so a later broadcast
					// does not add it again.
					GroupListFragment.ftuanMap.remove(ftuan.getId()+"");
					// 新消息来了 判断用户是否已经在 精确的聊天界面 如果不是 震动提醒
					if (chatList.getLastVisiblePosition() - 1 == chatAdapter
							.getLetters().size() - fmessages.size() || chatList.getLastVisiblePosition() == chatAdapter
							.getLetters().size()- fmessages.size()) {
						chatList.setSelection(letters.size());
					}else{
						vibrator.vibrate(300);
					}
				}
			}

			Intent newIntent = new Intent(NEW_STRING);
			sendBroadcast(newIntent);
		}

	};

	/**
	 * Builds a local picture letter, shows it at once and submits the upload to the app executor;
	 * the send happens later in onUploadedUIUpdate.
	 */
	BroadcastReceiver beginUpImageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Letter letter = new Letter();
			letter.setTime(System.currentTimeMillis() + "");
			letter.setUploaded(false);
			letter.setCtype(TYPE_PIC);
			XFile xFile = new XFile();
			xFile.setmType(300);
			RPicture rPicture = new RPicture();
			XFile tem = (XFile) intent.getSerializableExtra("file");
			UploadImageActivity.resizePic(tem);
			rPicture.setUrl(tem.getFullPath());
			// The same RPicture, pointing at the local file, is stored under both map keys so the
			// row can show the picture before the upload finishes.
			xFile.getMediaInfoHashMap().put(300+"-550", rPicture);
			xFile.getMediaInfoHashMap().put(300+"-150", rPicture);
			// The suffix is taken after the last dot of the full path, for example "png" for
			// "/sdcard/a/b.png"; a path with no dot keeps "jpg".
			String suffix = "jpg";
			int suffixLocation = -1;
			if (tem != null && tem.getFullPath() != null) {
				suffixLocation = tem.getFullPath().lastIndexOf(".");
			}
			if (suffixLocation != -1) {
				suffix = tem.getFullPath().substring(suffixLocation + 1, tem.getFullPath().length());
			}
			xFile.setSuffix(suffix);
			letter.setPhotoFile(xFile);
			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			// Uses a local UserLetters rather than the field, and hands that same object to
			// UploadFileThread, which passes it back as the uploadable.
			UserLetters newLetter = new UserLetters();
			newLetter.setInfo(SolraLixDragonApp.user);
			newLetter.setLetters(letters);
			chatAdapter.getLetters().add(newLetter);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(TuanChatActivity.this.letters.size());

			SolraLixDragonApp.app.executorService.submit(new UploadFileThread(newLetter, TuanChatActivity.this));
		}

	};

	/**
	 * Operation type 0 closes the screen and type 4 swaps in the new group and refreshes the title
	 * and background. The two reads use different defaults (-1 and 0), so an intent without the
	 * extra triggers neither.
	 */
	private BroadcastReceiver updateReveiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("opertion_type", -1) == 0) {
				finish();
			}
			if (intent.getIntExtra("opertion_type", 0) == 4) {
				ftuan = (Ftuan) intent.getSerializableExtra("ftuan");
				if (contentTitle != null) {
					contentTitle.setText(ftuan.getName());
				}
				if (backgroundView != null) {
					if(!ftuan.getBackground().equals("")){
						String imgurl = ftuan.getBackground();
						// Values starting with "http" are loaded by Picasso; anything else is
						// treated as a local path and decoded to a screen-sized thumbnail.
						if(imgurl.startsWith("http")){
							try {
								Picasso.with(SolraLixDragonApp.app).
								load(ftuan.getBackground()).
								placeholder(R.drawable.loadingimage).
								into(backgroundView);
							} catch (Exception e) {
							}
						}else {
							Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl, SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
							backgroundView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}

	};

	/**
	 * Only state 10 (the default is 3) triggers a send. It sends the file's type and mid, and uses
	 * the field newLetter as the pending entry to update.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {
		int state = intent.getIntExtra("state", 3);
		if (state == 10) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			ChatTask.onSendListener sendAudioListener = new ChatTask.onSendListener() {

				@Override
				public void onSend(UserLetters result,
						UserLetters newLetter) {
					if(result != null && newLetter.getLetters().size() > 0){
						newLetter.getLetters().get(0).setUploaded(true);
						newLetter.setSendState(0);
						newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
						chatAdapter.notifyDataSetChanged();
						chatList.setSelection(letters.size());

						FtuanNewsConversation newsConversation = new FtuanNewsConversation();
						newsConversation.setFtid(String.valueOf(ftuan.getId()));
						ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
						messages.add((Fmessage)result);
						newsConversation.setMessages(messages);

						Intent intent = new Intent(TUAN_NEW_SEND_STRING);
						intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
						LocalBroadcastManager
						.getInstance(SolraLixDragonApp.app)
						.sendBroadcast(intent);


					}else{
						newLetter.setSendState(1);
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
						chatAdapter.notifyDataSetChanged();
						chatList.setSelection(letters.size());
					}
				}

				@Override
				public void onResult(int result, UserLetters newLetter) {
					if(result==450){
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
					}
				}
			};

			sendTask = new ChatTask.TuanSendTask(ftuan.getId()+"", file.getType(), file.getMid(), newLetter,
					sendAudioListener);
			sendTask.executeA(null, null);
		}

	}

	/**
	 * State 2, which is also the default when the extra is missing, clears the played flag on the
	 * first letter of every loaded entry; the list is refreshed in every case.
	 */
	@Override
	public void onReceiveStateCast(Intent intent) {
		int state = intent.getIntExtra("state", 2);
		if (state == 2) {
			for (UserLetters userLetters : letters) {
				userLetters.getLetters().get(0).setIsplayed(false);
			}
		}
		chatAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// Back first closes the input panel if it is showing, and only closes the screen when the
		// panel is already hidden.
		if(keyCode == KeyEvent.KEYCODE_BACK && InputViewUtil.isShow(TuanChatActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager())){
			InputViewUtil.hide(TuanChatActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager());
			consume = true;
		}else{
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * The status argument is not read here. The uploadable must be the UserLetters built in
	 * beginUpImageReceiver, and the server mid from the uploaded XFile is sent with TuanSendTask.
	 */
	@Override
	public void onUploadedUIUpdate(int status,
			UploadFileThread.Uploadable uploadable, XFile iDlResourceResult) {
		ChatTask.onSendListener sendAudioListener = new ChatTask.onSendListener() {

			@Override
			public void onSend(UserLetters result,
					UserLetters newLetter) {
				if(result != null){
					newLetter.getLetters().get(0).setUploaded(true);
					newLetter.setSendState(0);
					newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(letters.size());

					FtuanNewsConversation newsConversation = new FtuanNewsConversation();
					newsConversation.setFtid(String.valueOf(ftuan.getId()));
					ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
					messages.add((Fmessage)result);
					newsConversation.setMessages(messages);

					Intent intent = new Intent(TUAN_NEW_SEND_STRING);
					intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
					LocalBroadcastManager
					.getInstance(SolraLixDragonApp.app)
					.sendBroadcast(intent);
				
				}else{
					newLetter.setSendState(1);
					Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(letters.size());
				}
			}

			@Override
			public void onResult(int result, UserLetters newLetter) {
				if(result==450){
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
				}
			}
		};

		UserLetters letters = ((UserLetters)uploadable);
		int type = TYPE_WORD;
		// The type comes from the first letter, for example TYPE_PIC for an uploaded picture; with
		// no letters it stays TYPE_WORD.
		if(letters.getLetters()!=null && letters.getLetters().size()>0){
			type = letters.getLetters().get(0).getCtype();
		}
		// An empty mid means there is nothing to send: only a toast is shown, and the entry keeps
		// whatever send state it already had.
		if(TextUtils.isEmpty(iDlResourceResult.getMid())){
			Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
		}else{
			sendTask = new ChatTask.TuanSendTask(ftuan.getId()+"", type, iDlResourceResult.getMid(), letters,
					sendAudioListener);
			sendTask.executeA(null, null);
		}


	}

}
