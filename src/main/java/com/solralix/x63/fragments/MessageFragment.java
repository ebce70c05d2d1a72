/*
 * Shows a pull-to-refresh list of notices fetched with GetNoticeTask, and wires the comment, voice
 * and send widgets of its layout into the hosting MessageActivity, which it must be, since
 * getActivity() is cast to it. onCreateView builds the list and adapter, hands views to the
 * activity, shows a loading dialog and requests the first page. A pull refresh requests type 0,
 * which replaces the list, while stopping on the last row requests type 1 with the last notice id,
 * which appends. Two receivers run alongside: one posts a picked motion item as a comment through
 * the activity, the other drops a notice whose id a broadcast carries.
 */
package com.solralix.x63.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.NotifyBroadcastReceiver;
import com.solralix.x63.R;
import com.solralix.x63.VoiceBaseActivity;
import com.solralix.x63.adapter.MessageAdapter;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.http.task.GetNoticeTask;

import java.util.Iterator;
import java.util.List;

public class MessageFragment extends Fragment implements android.widget.AbsListView.OnScrollListener{
	
	View view;	
	PullToRefreshListView pullToRefreshListView;
	ListView messageList;
	Button comment;
	Button commentChoice;
	public View commentLayout;
	View selectedView;
	EditText commentText;
	/**
	 * Backing list handed to MessageAdapter; the empty-state checks in onResume and the paging id
	 * in onScrollStateChanged read this field.
	 */
	private List<Notice> notices=new ArrayList<Notice>();
	private ProgressDialog dialog;
	private MessageAdapter msgAdapter;
	private LinearLayout mNull_message;

	ArrayList<Comment>comments=new ArrayList<Comment>();
	boolean commentVoice=true;

	public static MessageFragment newInstance(){
		MessageFragment f=new MessageFragment();		
		return f;
	}

	/**
	 * Reads the serialized MotionItem under key motionitem and posts it through the activity's
	 * AddCommentTask with the current comment type, VoiceBaseActivity.commentMid and the selected
	 * ids, passing 11000 and an empty string as the last two arguments.
	 */
	BroadcastReceiver sendMotionReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item=(MotionItem)intent.getSerializableExtra("motionitem");
			((MessageActivity)getActivity()).new AddCommentTask(SolraLixDragonApp.app, ((MessageActivity)getActivity()).commentType, VoiceBaseActivity.commentMid, 
					item.getAdid(), ((MessageActivity)getActivity()).getSelectedIds().toString(), 11000,"").executeA(null,null);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Repeats the empty-state check so the placeholder matches the list each time the fragment
		// comes back to the foreground.
		if(notices.size() == 0){
			mNull_message.setVisibility(View.VISIBLE);
		}else {
			mNull_message.setVisibility(View.GONE);
		}
		
		// Registered here and unregistered in onPause, so motion broadcasts are handled only while
		// the fragment is resumed.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver,
				new IntentFilter("com.solralix.action.motion.send"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registrations made at the end of onCreateView.
		getActivity().unregisterReceiver(notifyReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_fragment, null);
		selectedView = view.findViewById(R.id.recommend);
		commentLayout = view.findViewById(R.id.comment_layout);
		mNull_message = (LinearLayout) view.findViewById(R.id.null_message);
		pullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.message_listview);
		
		
		pullToRefreshListView.setLoadingViewBackgroundColor(0xfff2f2f2);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Type 0 makes the callback clear the adapter before adding, so a pull replaces
				// the whole list.
				startRequest("0", 0);
				
				//清除类型11和77的缓存通知
				java.util.ArrayList<Notice> notice11 = NotifyBroadcastReceiver.noticesMap.get(11);
				if(notice11 != null) {
					NotifyBroadcastReceiver.noticesMap.remove(Integer.valueOf(11));
				}
				java.util.ArrayList<Notice> notice77 = NotifyBroadcastReceiver.noticesMap.get(77);
				if(notice77 != null) {
					NotifyBroadcastReceiver.noticesMap.remove(Integer.valueOf(77));
				}	
				// Sends update_key 102 so receivers of the updatebubble action can refresh once
				// the cached notices of types 11 and 77 are gone.
				Intent intent = new Intent("com.solralix.x63.updatebubble.action");
				intent.putExtra("update_key", 102);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				
			}
		});
		msgAdapter = new MessageAdapter(getActivity(), notices,selectedView,commentLayout);
		if(notices.size() == 0){
			mNull_message.setVisibility(View.VISIBLE);
		}else {
			mNull_message.setVisibility(View.GONE);
		}
		
		messageList = pullToRefreshListView.getRefreshableView();
		messageList.setClickable(true);
		messageList.setAdapter(msgAdapter);
		messageList.setOnScrollListener(this);
		((MessageActivity)getActivity()).comments=comments;
		((MessageActivity)getActivity()).msgAdapter = msgAdapter;
		((MessageActivity)getActivity()).vu=(ImageView)view.findViewById(R.id.vu);
		((MessageActivity)getActivity()).micStatus=view.findViewById(R.id.mic_status);
		((MessageActivity)getActivity()).timeLeft=(TextView)view.findViewById(R.id.time_left);
		((MessageActivity)getActivity()).clearView=view.findViewById(R.id.clear);
		((MessageActivity)getActivity()).showSelected=(TextView)view.findViewById(R.id.show_selected);
		((MessageActivity)getActivity()).comment=(ImageButton) view.findViewById(R.id.comment);
		((MessageActivity)getActivity()).commentText=(EditText)view.findViewById(R.id.comment_text);
		((MessageActivity)getActivity()).sendButton=(TextView)view.findViewById(R.id.send);
		((MessageActivity)getActivity()).selectedView = selectedView;
		((MessageActivity)getActivity()).initCommentButton(1);
		((MessageActivity)getActivity()).initSend();
		((MessageActivity)getActivity()).initClean();
		// Dismissed by the first postNotices callback; the key listener returns true for every
		// key, so only Back has an effect, and it closes the dialog.
		dialog =ProgressDialog.show(getActivity(), "", SolraLixDragonApp.app.getString(R.string.loading));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					break;
				default:
					break;
				}
				return true;
			}
		});
		// Initial page, loaded the same way as a pull refresh.
		startRequest("0", 0);
		view.findViewById(R.id.comment_layout).setVisibility(View.GONE);
		// Both actions share one receiver, and either one removes the matching notice from the
		// list.
		getActivity().registerReceiver(notifyReceiver, new IntentFilter("com.solralix.action.invited"));
		getActivity().registerReceiver(notifyReceiver, new IntentFilter("com.solralix.action.apply"));
		return view;
	}
	
	private GetNoticeTask noticeTask;
	
	/**
	 * Callers pass "0" with type 0 for a full reload, or the last notice id with type 1 for the
	 * next page. The new task replaces noticeTask, which onDestroy and the scroll check read. The
	 * comment bar and selection view are hidden at once, before any result arrives.
	 */
	private void startRequest(String lastId,int type) {
		noticeTask = new GetNoticeTask(new GetNoticeTask.GetNoticesCallback() {
			
			@Override
			public void postNotices(List<Notice> notices,int re_type) {
				// Only re_type 0 clears; any other value appends, so 20 shown rows plus 10
				// returned notices give 30 rows.
				if(re_type == 0 ){
					msgAdapter.clearNotices();
				}
				msgAdapter.addData(notices);
				msgAdapter.notifyDataSetChanged();
				if(msgAdapter.getCount() == 0){
					mNull_message.setVisibility(View.VISIBLE);
				}else {
					mNull_message.setVisibility(View.GONE);
				}
				// Ends both the pull spinner and the first-load dialog, whichever path started the
				// request.
				if (pullToRefreshListView != null) {
					pullToRefreshListView.onRefreshComplete();
				}
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		},type);
		noticeTask.executeA(lastId);
		if(commentLayout!=null&&selectedView!=null){
			commentLayout.setVisibility(View.GONE);
			selectedView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(msgAdapter!=null){
			msgAdapter.stopTask();
		}
		// Stops only an in-flight fetch; a finished or pending task is left as is.
		if(noticeTask!=null&&noticeTask.getStatus()==AsyncTask.Status.RUNNING){
			noticeTask.cancel(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped with the last row visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// Skips paging when the list is empty, since there is no last id, or while a fetch is
			// still running, so only one request is in flight at a time. noticeTask is set because
			// onCreateView already started one.
			if(msgAdapter!=null&&msgAdapter.getNotices().size()>0&&noticeTask.getStatus()!=AsyncTask.Status.RUNNING){
				startRequest(String.valueOf(notices.get(notices.size()-1).getId()),1);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a notice extra is ignored. Otherwise the first adapter notice
			// with an equal id is removed and the method returns at once, so the iterator is never
			// advanced after the list has changed.
			final Notice notice = (Notice) intent.getSerializableExtra("notice");
			if(notice != null){
				List<Notice> notices =  msgAdapter.getNotices();
				for (Iterator iterator = notices.iterator(); iterator.hasNext();) {
					Notice notice2 = (Notice) iterator.next();
					if(notice2.getId().equals(notice.getId())){
						notices.remove(notice2);
						msgAdapter.notifyDataSetChanged();
						if(notices.size() == 0){
							mNull_message.setVisibility(View.VISIBLE);
						}else {
							mNull_message.setVisibility(View.GONE);
						}
						return;
					}
				}
			}
		}
	};

}
