package com.solralix.x63.fragments.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.NotifyBroadcastReceiver;
import com.solralix.x63.R;
import com.solralix.x63.VoiceBaseActivity;
import com.solralix.x63.adapter.MessageAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.fragments.TaskFragment;
import com.solralix.x63.utils.Utils;

public class SquareMessageFragment extends BaseCommentFragment{

	PrivateLetterFragment letterFragment;
	public NewMessageFragment messageFragment;
	ImageView back, systemMess, commentBack;
	TextView messageTab, letterTab, taskTab;
	public TaskFragment taskFragment;
	private View view;
	private int wich;

	/**
	 * Called on the "updatebubble" local broadcast. It redraws the badges against the current
	 * notice map while the fragment is alive.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			setupBubble();
		}

	};
	/**
	 * Reads "wich" from the bundle to choose the tab shown first: 0 for messages, 1 for letters, 2
	 * for tasks. A missing key gives 0, so the message tab opens by default.
	 */
	public  static SquareMessageFragment getInstance(Bundle bundle){
		SquareMessageFragment fragment = new SquareMessageFragment(bundle);
		fragment.wich = bundle.getInt("wich");
		return fragment;
	}
	private SquareMessageFragment(Bundle b){

	}
	public SquareMessageFragment(){

	}

	/**
	 * Recomputes all three tab badges from the static NotifyBroadcastReceiver.noticesMap. Each
	 * badge is shown only for a positive count and set to GONE otherwise, so calling this again
	 * after the map changes cannot leave an old count visible.
	 */
	private void setupBubble(){
		// notice types counted on the message tab
		int [] types = {11, 77, 139, 146};
		int msgcount = 0;
		for (int type : types) {
			java.util.ArrayList<Notice> notice =  NotifyBroadcastReceiver.noticesMap.get(type);
			if(notice != null){
				msgcount = msgcount + notice.size();
			}
		}
		// For example, lists of sizes 2 and 3 under types 11 and 139, with 77 and 146 absent, give
		// a badge of "5".
		if(msgcount > 0){
			TextView messagenew = (TextView) view.findViewById(R.id.message_new);
			messagenew.setText(msgcount+"");
			view.findViewById(R.id.message_new).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.message_new).setVisibility(View.GONE);
		}
		// Task badge: the size of the type-135 list, hidden when that list is absent or empty.
		if(NotifyBroadcastReceiver.noticesMap.get(135) != null && NotifyBroadcastReceiver.noticesMap.get(135).size()>0){
			TextView tasknew = (TextView) view.findViewById(R.id.task_new);
			tasknew.setText(NotifyBroadcastReceiver.noticesMap.get(135).size()+"");
			view.findViewById(R.id.task_new).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.task_new).setVisibility(View.GONE);
		}
		// The chat badge shows when notice type 122 has entries or any private-letter conversation
		// is pending; its count adds up the sizes of every list in
		// PrivateLetterFragment.letterMap.
		if((NotifyBroadcastReceiver.noticesMap.get(122) != null && NotifyBroadcastReceiver.noticesMap.get(122).size()>0 )|| PrivateLetterFragment.letterMap.size()>0){
			int count = 0;
			for(Integer key : NotifyBroadcastReceiver.noticesMap.keySet()){
				if(key == 122){
					count = count + NotifyBroadcastReceiver.noticesMap.get(key).size();
				}
			}
			for(String key : PrivateLetterFragment.letterMap.keySet()){
				count = count + PrivateLetterFragment.letterMap.get(key).size();
			}
			TextView chatNew = (TextView) view.findViewById(R.id.chat_new);
			// Counts up to 98 are shown as digits, and 99 or more collapse to "N" so the badge
			// text stays one or two characters wide.
			if(count < 99){
				chatNew.setText(count+"");
			}else{
				chatNew.setText("N");
			}
			view.findViewById(R.id.chat_new).setVisibility(View.VISIBLE);
		}else
			view.findViewById(R.id.chat_new).setVisibility(View.GONE);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in a field because setupBubble and showTab look up the badge and tab
		// views through it after onCreateView returns.
		view = inflater.inflate(R.layout.message_list_fragment, null);
		back = (ImageView) view.findViewById(R.id.back);
		messageTab = (TextView)view.findViewById(R.id.message);
		letterTab = (TextView)view.findViewById(R.id.letter);
		taskTab = (TextView)view.findViewById(R.id.admin_task);
		messageTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int [] types = {11, 77, 139, 146};
				for (int type : types) {
					java.util.ArrayList<Notice> notice =  NotifyBroadcastReceiver.noticesMap.get(type);
					if(notice != null){
						NotifyBroadcastReceiver.noticesMap.remove(type);
					}
				}
				view.findViewById(R.id.message_new).setVisibility(View.GONE);

				showTab(0);
				// Every child is hidden before the chosen one is shown, so exactly one child stays
				// visible whichever tab was active before.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.hide(letterFragment);
				ft.hide(messageFragment);
				ft.hide(taskFragment);
				ft.show(messageFragment);
				// commitAllowingStateLoss lets the switch go through even if it happens after the
				// activity's state has been saved.
				ft.commitAllowingStateLoss();
			}
		});
		letterTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the type-122 list in place rather than removing it from the map.
				java.util.ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(122);
				if(notice != null)
				notice.clear();
				view.findViewById(R.id.chat_new).setVisibility(View.GONE);

				showTab(1);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.hide(letterFragment);
				ft.hide(messageFragment);
				ft.hide(taskFragment);
				ft.show(letterFragment);
				ft.commitAllowingStateLoss();
			}
		});
		taskTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				showTab(2);
				ft.hide(letterFragment);
				ft.hide(messageFragment);
				ft.hide(taskFragment);
				ft.show(taskFragment);
				ft.commitAllowingStateLoss();
			}
		});

		// The three child fragments are created and added together on every onCreateView, and tabs
		// switch by show and hide rather than by replace.
		letterFragment = PrivateLetterFragment.newInstance(new Bundle());

		// letYouDo passes the child's views, adapter and comments back to this fragment, which is
		// how msgAdapter and the comment widgets in BaseCommentFragment get set.
		messageFragment = NewMessageFragment.newInstance(letYouDo);
		taskFragment = TaskFragment.newInstance();
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.add(R.id.container_fragment, letterFragment);
		ft.add(R.id.container_fragment, messageFragment);
		ft.add(R.id.container_fragment, taskFragment);

		if(wich == 0){
			ft.hide(letterFragment);
			ft.hide(taskFragment);
			ft.show(messageFragment);
			int [] types = {11, 77, 139, 146};
			for (int type : types) {
				java.util.ArrayList<Notice> notice =  NotifyBroadcastReceiver.noticesMap.get(type);
				if(notice != null){
					NotifyBroadcastReceiver.noticesMap.remove(type);
				}
			}
			view.findViewById(R.id.message_new).setVisibility(View.GONE);
		}else if(wich == 1){
			ft.show(letterFragment);
			ft.hide(taskFragment);
			ft.hide(messageFragment);
			java.util.ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(122);
			if(notice != null)
				NotifyBroadcastReceiver.noticesMap.remove(122);
		}else if(wich == 2){
			ft.show(taskFragment);
			ft.hide(letterFragment);
			ft.hide(messageFragment);
			java.util.ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(135);
			if(notice != null)
				NotifyBroadcastReceiver.noticesMap.remove(135);
		}
		// Runs after the transaction is built so the highlighted tab matches the child being
		// shown.
		showTab(wich);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commitAllowingStateLoss();
		// The badges are drawn after the starting tab's notices are cleared, so the opening tab
		// never shows its own badge.
		setupBubble();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(receiver, new IntentFilter("com.solralix.x63.updatebubble.action"));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(receiver, new IntentFilter("com.solralix.x63.updatebubble.action"));
		return view;
	}

	/**
	 * Highlights the tab at index whitch. The task tab row is shown only when the user's rights
	 * contain 110. Values outside 0 to 2 leave the tab styles as they are and only reset the
	 * labels.
	 */
	private void showTab(int whitch){
		if(SolraLixDragonApp.user.getRights().contains(110)){
			view.findViewById(R.id.task_tab_layout).setVisibility(View.VISIBLE);
			if(whitch == 0){
				messageTab.setBackgroundResource(R.drawable.notify_tab_on);
				messageTab.setTextColor(Color.BLACK);
				letterTab.setBackgroundResource(R.drawable.message_tab_m);
				letterTab.setTextColor(Color.WHITE);
				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if(whitch == 1){
				letterTab.setBackgroundResource(R.drawable.message_tab_m_on);
				letterTab.setTextColor(Color.BLACK);
				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if(whitch == 2){
				taskTab.setBackgroundResource(R.drawable.task_tab_on);
				taskTab.setTextColor(Color.BLACK);
				letterTab.setBackgroundResource(R.drawable.message_tab_m);
				letterTab.setTextColor(Color.WHITE);
				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
			}

			messageTab.setText(R.string.notify_text);
			letterTab.setText(R.string.private_letter_text);
			taskTab.setText(R.string.task_text);

		}else{
			view.findViewById(R.id.task_tab_layout).setVisibility(View.GONE);
			if(whitch == 0){
				messageTab.setBackgroundResource(R.drawable.notify_tab_on);
				messageTab.setTextColor(Color.BLACK);
				letterTab.setBackgroundResource(R.drawable.task_tab);
				letterTab.setTextColor(Color.WHITE);
				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if(whitch == 1){
				letterTab.setBackgroundResource(R.drawable.task_tab_on);
				letterTab.setTextColor(Color.BLACK);
				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if(whitch == 2){
				taskTab.setBackgroundResource(R.drawable.task_tab_on);
				taskTab.setTextColor(Color.BLACK);
				letterTab.setBackgroundResource(R.drawable.task_tab);
				letterTab.setTextColor(Color.WHITE);
				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
			}

			messageTab.setText(R.string.notify_text);
			letterTab.setText(R.string.private_letter_text);
			taskTab.setText(R.string.task_text);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver so the broadcast no longer calls setupBubble on a fragment that
		// has been destroyed.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(receiver);
	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		// Only state 10 triggers an upload, and a missing extra defaults to 3, which does nothing.
		int state = intent.getIntExtra("state", 3);
		if(state == 10){
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			// Posts a comment of type 400 that links the uploaded file's mid to the comma-joined
			// ids of the selected comments.
			new AddCommentTask(getActivity(), this.commentType, VoiceBaseActivity.commentMid, "", sb.toString(), 400, String.valueOf(file.getMid())).executeA(new String[]{null,null});
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		// State 2, which is also the default when the extra is missing, resets every comment's
		// played flag so no playback indicator stays on.
		int state = intent.getIntExtra("state", 2);
		if(state == 2){
			for(Comment comment : msgAdapter.getComments()){
				comment.setIsplayed(false);
			}
			msgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the upload and sends the "feedback" broadcast first. For voice it then builds a local
	 * comment that points at the recorded file on the SD card, marked as not yet uploaded, with
	 * its duration in whole seconds since commentTime.
	 */
	@Override
	public void genNewComment(boolean isvoice) {
		upLoadRecordFile();
		Intent feedIntent = new Intent("feedback");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.sendBroadcast(feedIntent);
		if(isvoice){
			newcomment = new Comment();
			MediaEntity mediaEntity = new MediaEntity();
			java.util.ArrayList<XFile> medias = new java.util.ArrayList<XFile>();
			XFile xfile = new XFile();
			RPicture picture = new RPicture();
			picture.setUrl(Utils.getBaseFilePath()+"/"+filename);
			xfile.getMediaInfoHashMap().put("400-300", picture);
			medias.add(xfile);
			mediaEntity.setMediaDetails(medias);
			mediaEntity.setTimes((int) ((System.currentTimeMillis() - commentTime) / 1000L));

			newcomment.setaContent(mediaEntity);

			newcomment.setCtype(400);
			newcomment.setIsupload(false);
			newcomment.setUser(SolraLixDragonApp.user);
			newcomment.setSDcard(true);
			// The reply target is set only when a re-comment exists, has a user and is still
			// selected.
			if(currentReComment != null && currentReComment.user!= null && currentReComment.isSelected()){
				newcomment.setToUser(currentReComment.getUser());
			}

		}
	}

	@Override
	public void genNewChat() {

	}

	/**
	 * Joins the cids of the selected comments with commas and drops the trailing comma. For
	 * example, cids 5 and 9 give "5,9", and no selection gives an empty buffer.
	 */
	@Override
	public StringBuffer getSelectedIds() {
		java.util.ArrayList<Comment> comments = msgAdapter.getSelected();
		StringBuffer sb =new StringBuffer();
		for(Comment com : comments){
			sb.append(com.getCid());
			sb.append(",");
		}
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb;
	}

	@Override
	public void initClean() {
		// Deselects every comment, skipping null entries, and hides both the comment bar and the
		// selection bar.
		clearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for(Comment com : msgAdapter.getComments()){
					if(com != null){
						com.setSelected(false);
					}
				}
				if(messageFragment.commentLayout != null){
					messageFragment.commentLayout.setVisibility(View.GONE);
				}
				selectedView.setVisibility(View.GONE);
			}
		});
	}
	private NewMessageFragment.LetYouDo letYouDo = new NewMessageFragment.LetYouDo() {

		@Override
		public void initSelectedView(View selected) {
			selectedView = selected;
		}

		@Override
		public void initFindView(View view) {
			vu = (ImageView) view.findViewById(R.id.vu);
			micStatus = view.findViewById(R.id.mic_status);
			timeLeft = (TextView) view.findViewById(R.id.time_left);
			clearView = view.findViewById(R.id.clear);
			showSelected = (TextView) view.findViewById(R.id.show_selected);
			comment = (ImageButton) view.findViewById(R.id.comment);
			commentText = (EditText) view.findViewById(R.id.comment_text);
			sendButton = (TextView) view.findViewById(R.id.send);
		}

		@Override
		public void initComments(ArrayList<Comment> comment) {
			comments = comment;

		}

		@Override
		public void initAll() {
			initCommentButton(1);
			initSend();
			initClean();

		}

		@Override
		public void initAdapter(MessageAdapter Adapter) {
			msgAdapter = Adapter;

		}
	};

}
