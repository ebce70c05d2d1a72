/*
 * Shows a paged list of notices with pull-to-refresh and load-more, and shows a placeholder when
 * the list is empty. GetNoticeTask fetches pages: type 0 replaces the adapter's contents, and type
 * 1 appends the page after the last notice's id. The host, via LetYouDo, receives the comment
 * list, adapter and views before the first request. Two receivers change the list: one removes a
 * notice broadcast by id, and one posts a selected motion item as a comment through the host
 * MessageActivity.
 */
package com.solralix.x63.fragments.message;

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
import android.widget.LinearLayout;
import android.widget.ListView;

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

import java.util.List;

public class NewMessageFragment extends Fragment implements AbsListView.OnScrollListener{

	private LinearLayout mNull_message;
	View view;
	PullToRefreshListView pullToRefreshListView;
	ListView messageList;
	private MessageAdapter msgAdapter;
	private GetNoticeTask noticeTask;
	private List<Notice> notices = new java.util.ArrayList<Notice>();
	private ProgressDialog dialog;
	Button comment;
	ArrayList<Comment> comments = new ArrayList<Comment>();
	boolean commentVoice = true;
	Button commentChoice;
	EditText commentText;
	View selectedView;
	public View commentLayout;
	/**
	 * Host callback set by newInstance; if it is null when the view is built, the activity is used
	 * instead when it implements LetYouDo.
	 */
	private LetYouDo mLetYouDo ;

	public static NewMessageFragment newInstance(LetYouDo mLetYouDo){
		
		NewMessageFragment mFragment = new NewMessageFragment();
		mFragment.mLetYouDo = mLetYouDo;
		
		return mFragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(notices.size() == 0){

			mNull_message.setVisibility(View.VISIBLE);
		}else {

			mNull_message.setVisibility(View.GONE);
		}
		// Registered here and unregistered in onPause, so motion items are only posted while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the two registerReceiver calls in onCreateView.
		getActivity().unregisterReceiver(notifyReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mview = inflater.inflate(R.layout.message_fragment, null);
		selectedView = mview.findViewById(R.id.recommend);
		commentLayout = mview.findViewById(R.id.comment_layout);
		mNull_message = (LinearLayout) mview.findViewById(R.id.null_message);
		pullToRefreshListView = (PullToRefreshListView) mview.findViewById(R.id.message_listview);
			pullToRefreshListView.setLoadingViewBackgroundColor(0xfff2f2f2);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// A pull restarts from id "0" with type 0, so the callback clears the
							// adapter before adding the fresh page.
							startRequest("0", 0);
							java.util.ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(11);
							if(notice != null){
								NotifyBroadcastReceiver.noticesMap.remove(11);
							}
							java.util.ArrayList<Notice> notice_comment = NotifyBroadcastReceiver.noticesMap.get(77);
							if(notice_comment != null){
								NotifyBroadcastReceiver.noticesMap.remove(77);
							}
							// Tells local listeners to update their badge after the cached notices
							// under keys 11 and 77 have been dropped.
							Intent it = new Intent("com.solralix.x63.updatebubble.action");
							it.putExtra("update_key", 102);
							LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(it);
						
						}
					});
		msgAdapter = new MessageAdapter(getActivity(), notices, selectedView, commentLayout);
		if(notices.size() == 0){

			mNull_message.setVisibility(View.VISIBLE);
		}else {

			mNull_message.setVisibility(View.GONE);
		}
		messageList = pullToRefreshListView.getRefreshableView();
		messageList.setClickable(true);
		messageList.setAdapter(msgAdapter);
		messageList.setOnScrollListener(this);
		
		// The host is wired before the first request so that it holds the adapter and views that
		// the callbacks will touch.
		if (mLetYouDo == null && getActivity() instanceof LetYouDo) {
			mLetYouDo = (LetYouDo) getActivity();
		}
		if (mLetYouDo != null) {
			mLetYouDo.initComments(comments);
			mLetYouDo.initAdapter(msgAdapter);
			mLetYouDo.initFindView(mview);
			mLetYouDo.initSelectedView(selectedView);
			mLetYouDo.initAll();
		}
		
		dialog = ProgressDialog.show(
				getActivity(),
				"",
				SolraLixDragonApp.app
						.getString(R.string.loading));
		// Returning true consumes every key, so only Back does anything, and it only dismisses the
		// dialog; the running request continues.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface interface1, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					interface1.dismiss();
				}
				return true;
			}
		});
		startRequest("0", 0);
		mview.findViewById(R.id.comment_layout).setVisibility(View.GONE);
		// The same receiver is registered for both actions, so an invitation or an application
		// broadcast both remove the matching notice.
		getActivity().registerReceiver(notifyReceiver, new IntentFilter("com.solralix.action.invited"));
		getActivity().registerReceiver(notifyReceiver, new IntentFilter("com.solralix.action.apply"));
		
		
		return mview;
	}
	/**
	 * nid is the id to page from ("0" for the first page), and type is passed to the task and
	 * returned as re_type. The comment layout and selected view are hidden as soon as the request
	 * starts.
	 */
	private void startRequest(String nid, int type) {
		noticeTask = new GetNoticeTask(new GetNoticeTask.GetNoticesCallback() {

			@Override
			public void postNotices(List<Notice> notices, int re_type) {
				// Only a fresh load (0) clears the list; a load-more (1) keeps the existing rows
				// and appends. Either way the placeholder follows the adapter count, the pull
				// spinner stops and the loading dialog closes.
				if (re_type == 0) {
					msgAdapter.clearNotices();
				}
				msgAdapter.addData(notices);
				msgAdapter.notifyDataSetChanged();
				if(msgAdapter.getCount() == 0){

					mNull_message.setVisibility(View.VISIBLE);
				}else {

					mNull_message.setVisibility(View.GONE);
				}
				if (pullToRefreshListView != null) {
					pullToRefreshListView.onRefreshComplete();
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, type);
		noticeTask.executeA(new String[]{nid});
		if(commentLayout!=null&&selectedView!=null){
			
			commentLayout.setVisibility(View.GONE);
			selectedView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (msgAdapter != null) {
			msgAdapter.stopTask();
		}
		// Stops a fetch in flight so its callback does not update a destroyed view.
		if (noticeTask != null
				&& noticeTask.getStatus() == AsyncTask.Status.RUNNING) {
			noticeTask.cancel(true);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more fires only once scrolling stops with the final row visible, the adapter is not
		// empty and no fetch is running, which prevents overlapping page requests.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (msgAdapter != null && msgAdapter.getNotices().size() > 0) {
					if (noticeTask.getStatus() != AsyncTask.Status.RUNNING) {
						// Example: if the last notice has id 57, the request is ("57", 1), and
						// that page is appended below the current rows.
						startRequest(String.valueOf(notices.get(notices.size()-1).getId()), 1);
					}

				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		

	}
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// The comment is sent for the host's current comment type and selected ids with the
			// item's ad id; the host must be a MessageActivity or the cast throws.
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			((MessageActivity)getActivity()).new AddCommentTask(SolraLixDragonApp.app, ((MessageActivity)getActivity()).commentType, VoiceBaseActivity.commentMid, item.getAdid(), ((MessageActivity)getActivity()).getSelectedIds().toString(), 11000, "").executeA(new String[]{null,null});
		};
	};
	/**
	 * Implemented by the host, which receives the shared comment list, the adapter, the root view
	 * and the selected view, and then initAll, in that order.
	 */
	public interface LetYouDo {

		public void initComments(ArrayList<Comment> comments);

		public void initAdapter(MessageAdapter adapter);
		public void initFindView(View v);
		public void initSelectedView(View v);
		public void initAll();
	}

	private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			Notice notice = (Notice) intent.getSerializableExtra("notice");
			if(notice != null){
				List<Notice> notices = msgAdapter.getNotices();;
				// Matches by id, not by reference, so a copy of the notice received through the
				// broadcast still finds its row.
				for(Notice n : notices){
					if(n.getId().equals(notice.getId())){
						notices.remove(n);
						msgAdapter.notifyDataSetChanged();
						if(notices.size() == 0){

							mNull_message.setVisibility(View.VISIBLE);
						}else {

							mNull_message.setVisibility(View.GONE);
						}
						// Leaving right after the remove stops the for-each loop from moving on
						// over the changed list, which would throw
						// ConcurrentModificationException.
						return;
					}
				}
			}
			
		}
	};
	
}
