/*
 * Base fragment for a comment screen that keeps comments in two groups, index 0 and index 1,
 * titled by the hot_comment and last_comment strings. GetCommentTask fetches pages from the
 * server, merges them into allComments, passes them to the adapter and hands group 1 to
 * commentListener, which updates the running total. Sending text in initSend, or finishing a
 * recording in genNewComment, starts an upload and can put a local placeholder at the top of group
 * 1. AddCommentTask later marks that placeholder as uploaded through the shared newcomment field.
 * A popup on a comment offers upvote (UpCommentTask), reply, delete and report, and commentCids
 * records which comments this fragment has already upvoted.
 */
package com.solralix.x63.fragments.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.adapter.ExpandableCommentAdapter;
import com.solralix.x63.adapter.MessageAdapter;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.CommentDate;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseCommentFragment extends VoiceBaseFragment {
	public ExpandableCommentAdapter eCommentAdapter;
	/**
	 * Holds the cids of comments upvoted successfully here; the upvote click checks it, so the
	 * same comment is not sent again while this fragment lives.
	 */
	public List<String> commentCids=new ArrayList<String>();
	/**
	 * Its getTotal is the server count: commentListener sets it from each fetched page and
	 * AddCommentTask adds one per confirmed send.
	 */
	public ArrayList<Comment> comments=new ArrayList<Comment>();
	
    public LinearLayout ding,recomment,delcomment;
    public PopupWindow popupWindow;
    public ExpandableListView eCommentList;
    public LinearLayout layout;
    public MessageAdapter msgAdapter;
    /**
     * The most recent local placeholder, replaced each time one is made; AddCommentTask only marks
     * it uploaded when this is non-null.
     */
    public Comment newcomment;
    public View commLayout,bottomLayout,showComment,contentShare;
    public StarPoint starPoint;
    /**
     * The comment chosen through the reply menu; new comments are addressed to its user only while
     * it has a user and is selected.
     */
    public Comment currentReComment;
    public int commentType;
    /**
     * Two lists, matching the two groups built by fillCommentData; GetCommentTask appends each
     * later page to them.
     */
    public ArrayList<ArrayList<Comment>> allComments = new ArrayList<ArrayList<Comment>>();
    public View keyBoardView,buyFlower;
    public ContentActivity.GetCommentListener commentListener = new ContentActivity.GetCommentListener() {
		
		@Override
		public void onGetComment(ArrayList<Comment> commentList) {
			// A page whose total is 0 changes nothing. For example, a total of 35 sets comments'
			// total to 35, appends the page and shows 35 in the adapter.
			if (commentList.getTotal()!=0)
			{
				getComments().setTotal(commentList.getTotal());
				getComments().addAll(commentList);
				eCommentAdapter.setCommentCount(getComments().getTotal());
				eCommentAdapter.notifyDataSetChanged();
			}
		}
	};
	public abstract StringBuffer getSelectedIds();
	public abstract void initClean();
	@Override
	public void genNewComment(boolean show)
	{
		// The upload and the feedback broadcast happen even when show is false; only the local
		// placeholder depends on show.
		upLoadRecordFile();
    	Intent i=new Intent("feedback");
    	getActivity().sendBroadcast(i);
    	if (show==false) {
			return;
		}
    	newcomment=new Comment();
    	MediaEntity medias=new MediaEntity();
    	ArrayList<XFile>  xs = new ArrayList<XFile>();
    	XFile x=new XFile();
    	RPicture rpictrue = new RPicture();
    	// The placeholder points at the local file, under the same 400-300 key that GetCommentTask
    	// requests. It is flagged as not uploaded and on the SD card, so it can be shown before
    	// the server confirms it.
    	rpictrue.setUrl(Utils.getBaseFilePath()+"/"+filename);
    	x.getMediaInfoHashMap().put("400-300", rpictrue);
    	xs.add(x);
    	medias.setMediaDetails(xs);
    	// Duration in whole seconds since commentTime; for example, 12,800 ms elapsed gives 12.
    	medias.setTimes((int)((System.currentTimeMillis()-commentTime)/1000));
    	newcomment.setaContent(medias);
    	newcomment.setCtype(400);
    	newcomment.setIsupload(false);
    	newcomment.setUser(SolraLixDragonApp.user);
    	newcomment.setSDcard(true);
    	// The reply target is copied only when all three checks pass.
    	if (currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()==true)
    	{
    		newcomment.setToUser(currentReComment.getUser());
    	}
    	
		// Inserted at position 0 of group 1, so the adapter data must already hold at least two
		// groups, as fillCommentData provides.
		eCommentAdapter.getDatas().get(1).getComments().add(0,newcomment);
		
		
		eCommentAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void genNewChat()
	{
	}
	
	//关掉系统的键盘
	public void hideSoftInputKeyBoard(View rootView)
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0); //强制隐藏键盘
	}
	
	public void showSoftInputKeyBoard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it opens when hidden; focus then moves to
		// the input box if it exists.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		if (commentText!=null)
		{
			commentText.setFocusable(true);
			commentText.requestFocus();
		}
	}
	
	public void initSend()
	{
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Everything in the send path runs inside the LoginHelper.login callback.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override

					public void onClick(View v) {
						//发送后收取输入法
						Timer timer = new Timer();
						// Hides the keyboard 200 ms later from a Timer thread; flag 2 is
						// InputMethodManager.HIDE_NOT_ALWAYS.
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								InputMethodManager m = (InputMethodManager) commentText.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								m.hideSoftInputFromWindow(sendButton.getWindowToken(), 2);
							}
							
						},200);

						// Empty text only shows a toast and sends nothing.
						if(commentText.getText().toString().length() == 0)
						{
							Toast.makeText(getActivity(), getActivity().getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
						}
						else
						{
							StringBuffer sb = getSelectedIds();
							// Sends ctype 0, so addComment converts the text with ParseMsgUtil;
							// the empty mid is used only when ctype is 400.
							new AddCommentTask(getActivity(),commentType, commentMid,
									commentText.getText().toString(), sb.toString(), 0,"").executeA(null, null);
							// When isShowNew is false nothing is inserted locally, and
							// AddCommentTask takes its placeholder branch only if an earlier
							// newcomment is still set.
							if (isShowNew)
							{
								newcomment=new Comment();
								newcomment.setContent(commentText.getText().toString());
								newcomment.setCtype(0);
					    		newcomment.setUser(SolraLixDragonApp.user);
					    		if (currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()==true)
					    		{
					    			newcomment.toUser=currentReComment.getUser();
					    		}
						    	eCommentAdapter.getDatas().get(1).getComments().add(0,newcomment);
						    	eCommentAdapter.notifyDataSetChanged();
							}
						}

						// Cleared after the text has been read, whether or not it was sent.
						commentText.setText("");
					}
				});
				
			}
		});
	}
	
	public void setComments(ArrayList<Comment> cs)
	{
		this.comments=cs;
	}
	
	public ArrayList<Comment> getComments()
	{
		return comments;
	}
	/**
	 * Upvotes one comment on a background thread; it counts as success only when the response has
	 * status 200.
	 */
	public class UpCommentTask extends AsyncTask<Void, Void, Boolean>
    {
    	
    	Comment cmt;
    	public UpCommentTask(Comment cmt)
    	{
    		this.cmt=cmt;
    	}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.UPCOMMENT;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("cid", cmt.cid);
			
			JSONObject json = ServerStub.JSONRequest(ServerStub
					.buildURL(paras, url), false);
			if (json != null) {
				if (json.optInt("status") == 200)
				{
					return true;
				}
			}
			
			return false;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result==true)
			{
				// On success the cid is recorded and the local count rises. For example, 4 becomes
				// 5, and the popup label reads 5 followed by the up string.
				commentCids.add(cmt.cid);
				cmt.upCount++;
				if (commentUpcount!=null)
				{
					commentUpcount.setText(cmt.upCount+SolraLixDragonApp.app.getString(R.string.up));
				}
				Toast.makeText(getActivity(), SolraLixDragonApp.app.getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getActivity(), SolraLixDragonApp.app.getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
		}
    }
	
	
	

	/**
	 * Builds the popup once and reuses it, showing it only when it is not already visible. Each
	 * time it is shown, its listeners are bound again to this group and child position.
	 */
	public void showCommentPopupWindow(View view,final int groupPosition,final int childPosition) {
		
		// The position lookup runs before the null check, so both positions must be valid indices
		// into the adapter data.
		final Comment comment=eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
		if (comment != null) {
			if (popupWindow == null) {
				
				layout = (LinearLayout) View.inflate(getActivity(),
						R.layout.popup_menu, null);
				popupWindow=new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				popupWindow.setFocusable(true);
				popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_tran_bg));
			}

			if (!popupWindow.isShowing()) {
				// Shown at 0,0 first and then moved and sized by the update call below.
				popupWindow.showAtLocation(view, 0, 0, 0);

				int[] array = new int[2];
				view.getLocationOnScreen(array);
				// Places the popup 15 scaled units above the anchor; for example, an anchor top of
				// 600 with scalex 2 gives y = 570.
				int y= (int) (array[1] - 15.0F *SolraLixDragonApp.scalex);
				
				popupWindow.setContentView(layout);
				popupWindow.setAnimationStyle(R.style.AnimationPreview);
				popupWindow.update(0, y, view.getWidth(),
						popupWindow.getHeight());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				// Touches outside dismiss the popup and are consumed; every other event returns
				// false and goes on to the popup.
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 这里如果返回true的话，touch事件将被拦截
						// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindow.dismiss();
							return true;
						}
						return false;
					}
				});
				
				
				ding=(LinearLayout) layout.findViewById(R.id.ding);
				commentUpcount = (TextView)layout.findViewById(R.id.comment_upcount);
				commentUpcount.setText(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).upCount+SolraLixDragonApp.app.getString(R.string.up));
				ding.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The upvote request is sent only if this cid is not yet in
								// commentCids; otherwise the click does nothing and the popup
								// stays open.
								if(!commentCids.contains(eCommentAdapter.getDatas()
										.get(groupPosition).getComments()
										.get(childPosition).cid))
								{
									if (popupWindow!=null&&popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
									Analytic.onAnalyticEvent("Comment_Ding");
									new UpCommentTask(eCommentAdapter.getDatas()
											.get(groupPosition).getComments()
											.get(childPosition)).execute(null,null);
									
								}
							}
						});
					}
				});
				
				recomment=(LinearLayout) layout.findViewById(R.id.re_comment);
				delcomment=(LinearLayout) layout.findViewById(R.id.delete_comment);
				
				// The author of the comment, matched by user id ignoring case, sees only delete.
				// Others see reply, upvote and report, and delete is hidden unless their rights
				// contain 111.
				if(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid))
				{ 
					recomment.setVisibility(View.GONE);
					delcomment.setVisibility(View.VISIBLE);
					ding.setVisibility(View.GONE);
					layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
				}
				else {
					recomment.setVisibility(View.VISIBLE);
					if(!SolraLixDragonApp.user.getRights().contains(111))
					{
						delcomment.setVisibility(View.GONE);
					}
					ding.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.report_comment).setVisibility(View.VISIBLE);
				}
				
				delcomment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogMag.build2ButtonDialog(getActivity(), getActivity().getString(R.string.prompt), 
								getActivity().getString(R.string.del_sure), new DialogInterface.OnClickListener() 
								{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Runs only after the user confirms the two-button dialog;
										// the adapter removes the comment from the given group.
										eCommentAdapter.delComment(groupPosition,eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition));
										if (popupWindow!=null&&popupWindow.isShowing()) {
											popupWindow.dismiss();
										}
									}
								}).show();
					}
				});
				
				recomment.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Negative positions skip the reply entirely.
						if (groupPosition>=0&&childPosition>=0)
						{
							currentReComment=eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
							eCommentAdapter.recomment(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition),groupPosition,childPosition);
							if (commentText!=null)
							{
								// Prefills the box with an @ mention; for example, nickname Ann
								// gives "@Ann".
								commentText.setText("@"+currentReComment.getUser().getNickname());
							}
							// Swaps the bottom bar for the comment input and opens the keyboard,
							// but only when both layouts exist.
							if (bottomLayout!=null&&commLayout!=null) 
							{
								bottomLayout.setVisibility(View.GONE);
								commLayout.setVisibility(View.VISIBLE);
								showSoftInputKeyBoard();
							}
							if (popupWindow!=null&&popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					}
				});
				
				// Any exception from this lookup is swallowed, so the popup still finishes setting
				// up.
				try {
					if(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).cid.equals(SolraLixDragonApp.user.getId()))
					{
						layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				
				layout.findViewById(R.id.report_comment).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (popupWindow!=null&&popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						Comment comm=eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
						// Opens the report choice dialog with the comment's cid and the value 11.
						DialogMag.showSingleChioceDlg(comm.cid, 11, getActivity(), true);
					}
				});
				
					
				
			}
		}
	}	
	
	
	
	/**
	 * Posts one comment; the result is the first element of the response's attachment array, or
	 * null.
	 */
	public class AddCommentTask extends AsyncTask<String,String ,Comment>
	{

		private Context context;
		private int ctype;
		private String pids;
		private String content;
		private String mid;
		private int type;
		private long id;

		/**
		 * 发表评论
		 */
		public AddCommentTask(Context context, int type, long id, String content,
				String pids, int ctype,String mid) {
			this.context = context;
			this.type = type;
			this.id = id;
			this.content = content;
			this.pids = pids;
			this.ctype = ctype;
			this.mid=mid;
		}
		@Override
		protected Comment doInBackground(String... params) {
			
			
			return 
					addComment(type, id, content, pids, ctype,mid);

		}

		@Override
		protected void onPostExecute(Comment result) {
			super.onPostExecute(result);
			
			// A positive score shows a long toast with $var replaced; for example, a score of 5
			// puts "5" in the message.
			if (result!=null&&result.getScore()>0) {
				
				String scoreMessage = SolraLixDragonApp.app.getString(R.string.commentscore).replace("$var", String.valueOf(result.getScore()));
				Toast.makeText(SolraLixDragonApp.app, scoreMessage, Toast.LENGTH_LONG).show();
			}
			
			// newcomment is set only when a local placeholder was inserted; it is then marked
			// uploaded and given the server cid, and the total grows by one, once the server
			// returned a comment.
			if (newcomment!=null&&result!=null)
			{
				// Placeholder path: the total rises by one, the placeholder gets the server cid,
				// and the list jumps to group 1.
				getComments().setTotal(getComments().getTotal()+1);
				newcomment.setIsupload(true);
				newcomment.setCid(result.getCid());
				Analytic.onAnalyticEvent("Comment_send");
				eCommentAdapter.selected=eCommentAdapter.selected+1;
				eCommentAdapter.setCommentCount(getComments().getTotal());
				eCommentAdapter.notifyDataSetChanged();
				eCommentList.setSelectedGroup(1);
			}
			else if (result!=null) 
			{
				Toast.makeText(context, context.getString(R.string.com_success), Toast.LENGTH_SHORT).show();
				if (type==0) {
					Analytic.onAnalyticEvent("Comment_image");
				}
			}
			else 
			{
				// A null result covers a failed request, a status other than 200 and an empty
				// attachment array alike.
				Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}
			
		}

		public Comment addComment(int type, long id, String content,
				String pids, int ctype,String mid) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.ADDCOMMENT;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("id", String.valueOf(id));
			paras.put("type", String.valueOf(type));
			paras.put("ctype", String.valueOf(ctype));
			
			// The content depends on ctype: 400 sends mid, 11000 sends content unchanged, and any
			// other value sends content converted by ParseMsgUtil.
			if (ctype==400) {
				paras.put("content", mid);
			}else if(ctype==11000)
			{
				paras.put("content", content);
			}
			else {
				String msg=ParseMsgUtil.convertToString(content);
				paras.put("content", msg);
			}
			paras.put("pids", String.valueOf(pids));
			paras.put("appid",Constants.PID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url));
			if (json!=null&&json.optInt("status")==200) {
				JSONArray cmts=json.optJSONArray("attachment");
				if (cmts!=null&&cmts.length()>0) {
					return Comment.oneFromJSON(cmts.optJSONObject(0));
				}
			}
			return null;
		}
	}
	
	/**
	 * Both groups start empty with hasData false. Their order matters, because index 1 is where
	 * local comments are inserted and what commentListener receives.
	 */
	public  ArrayList<CommentDate> fillCommentData()
	{
		ArrayList<CommentDate> firsts=new ArrayList<CommentDate>();
		CommentDate firstDate=new CommentDate();
		firstDate.setTitle( SolraLixDragonApp.app.getString(R.string.hot_comment));
		firstDate.setHasData(false);
		firsts.add(firstDate);
		
		CommentDate secondDate=new CommentDate();
		secondDate.setTitle( SolraLixDragonApp.app.getString(R.string.last_comment));
		secondDate.setHasData(false);
		firsts.add(secondDate);
		return firsts;
	}
	@Override
	public  void onReceiveStateCast(Intent intent) {
		
	}
	@Override
	public void onReceiveSendCast(Intent intent) {
		
	}
    
	
	 /**
	  * Fetches one page of 20 comments for sid, starting at the start offset, and merges it into
	  * allComments.
	  */
	 public class GetCommentTask extends AsyncTask<String, String, ArrayList<ArrayList<Comment>>> {
			Context context;
			String start;
			ContentActivity.GetCommentListener l;
			String sid;
			int type;
			public GetCommentTask(Context context, String start, ContentActivity.GetCommentListener l,String sid) {
				this.context=context;
				this.start = start;
				this.l = l;
				this.sid=sid;
			}
			public GetCommentTask(Context context, String start, ContentActivity.GetCommentListener l,String sid,int type) {
				this.context=context;
				this.start = start;
				this.l = l;
				this.sid=sid;
				this.type=type;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<ArrayList<Comment>> doInBackground(String... params) {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = Constants.GETHOTCOMMENT;
				// The four-argument constructor leaves type at 0, so the request then uses type 2.
				if (type!=0) {
					paras.put("type",String.valueOf(type));
				}else {
					paras.put("type",String.valueOf(2));
				}
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("ctype", "-1");
				paras.put("id", sid);
				paras.put("start", start);
				paras.put("size", "20");
				paras.put("mtfs", "400-300");
				paras.put("appid", Constants.PID);
				paras.put("pmtfs", "300-0,300-150");
				JSONObject json = ServerStub.JSONRequest(ServerStub
						.buildURL(paras, url),false);
				// fromJSON_new supplies the nested lists; onPostExecute reads indices 0 and 1 from
				// any non-null result.
				return Comment.fromJSON_new(json);
			}

			@Override
			protected void onPostExecute(ArrayList<ArrayList<Comment>> result) {
				super.onPostExecute(result);
				if (result != null) {
					// Later pages are appended to the existing groups; the first page replaces
					// allComments outright.
					if (allComments.size()>0) {
						allComments.get(0).addAll(result.get(0));
						allComments.get(1).addAll(result.get(1));
					}else {
						allComments=result;
					}
					
					eCommentAdapter.setSrcData(allComments);
					// Only group 1 goes to the listener, so the running total follows that group's
					// page.
					l.onGetComment(result.get(1));
				} else {// 请求失败
					// A null result opens an OK dialog that uses the error string for both title
					// and message.
					DialogMag.buildOKButtonDialog(context, context.getString(R.string.error), context.getString(R.string.error));
				}
			}
		}
}
