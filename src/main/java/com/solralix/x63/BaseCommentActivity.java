/*
 * Gives comment screens their shared behaviour: loading pages of comments into two list groups,
 * posting text or voice comments, up-voting, and a per-comment popup menu for reply, delete and
 * report. GetCommentTask fetches a page, merges it into allComments, hands the merged set to
 * eCommentAdapter and passes group 1 of the page to commentListener, which updates the running
 * total in comments. Sending goes from initSend or genNewComment, which can first insert a
 * not-yet-confirmed row at the top of group 1 and keep it in newcomment. AddCommentTask then
 * confirms that row or removes it. Subclasses supply getSelectedIds and initClean.
 */
package com.solralix.x63;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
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

public abstract class BaseCommentActivity extends VoiceBaseActivity {
	
	/**
	 * Sent as the type parameter of each text comment posted from initSend.
	 */
	public int commentType;
	public StarPoint starPoint;
	public ExpandableCommentAdapter eCommentAdapter;
	public ExpandableListView eCommentList;
	public MessageAdapter msgAdapter;
	public View buyFlower,contentShare;
	/**
	 * Latest locally inserted row. While it is non-null, AddCommentTask.onPostExecute patches or
	 * removes it instead of only showing a toast.
	 */
	public Comment newcomment;
	public PopupWindow popupWindow;
	public LinearLayout recomment, delcomment,ding,layout;
	public View showComment,commLayout,bottomLayout,keyBoardView;
	
	public Comment currentReComment;//当前选择的评论
	
	/**
	 * Cids this screen has up-voted successfully; the vote button skips any comment whose cid is
	 * already here.
	 */
	public List<String> commentCids = new ArrayList<String>();

	/**
	 * Comments handed over by commentListener; its total is the comment count shown by the adapter
	 * and is raised by one for each confirmed new comment.
	 */
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Two lists, index 0 and index 1, matching the adapter's two groups; later pages are appended
	 * per index in GetCommentTask.
	 */
	public ArrayList<ArrayList<Comment>> allComments = new ArrayList<ArrayList<Comment>>();
	
	/**
	 * Posts one comment off the UI thread and reports the outcome on it; a null result from
	 * addComment means failure.
	 */
	public class AddCommentTask extends AsyncTask<String, String, Comment>{

		public AddCommentTask(Context context,int type,long id,String content,String pids,int ctype,String mid){
			this.context = context;
			this.type = type;
			this.id = id;
			this.content = content;
			this.pids = pids;
			this.ctype = ctype;
			this.mid = mid;
		}

		private Context context;
		private int type;
		private long id;
		private String content;
		private String pids;
		private int ctype;
		private String mid;
		
		@Override
		protected Comment doInBackground(String... params) {
			// The execute arguments are ignored; all input comes from the constructor.
			return addComment(type, id, content, pids, ctype,mid);
		}

		@Override
		protected void onPostExecute(Comment result) {
			super.onPostExecute(result);
			// A score toast appears only for a positive score: with score 5, "$var" in the
			// commentscore string becomes "5".
			if (result != null && result.getScore() > 0) {
				String str = SolraLixDragonApp.app.getString(R.string.commentscore).replace("$var", String.valueOf(result.getScore()));
				Toast.makeText(SolraLixDragonApp.app, str, Toast.LENGTH_LONG).show();
				
			}
			// A non-null newcomment means an optimistic row was already inserted into group 1, so
			// only the count, upload flag and cid are patched here instead of reloading the list;
			// a row the server did not take is removed again.
			if (newcomment != null) {
				if (result != null) {
					// The total is raised locally rather than reloaded, so it stays in step with
					// the row already shown.
					getComments().setTotal(getComments().getTotal() + 1);
					newcomment.setIsupload(true);
					newcomment.setCid(result.getCid());
					Analytic.onAnalyticEvent("Comment_send");
					eCommentAdapter.selected = eCommentAdapter.selected + 1;
					eCommentAdapter.setCommentCount(getComments().getTotal());
				} else {
					// On failure the optimistic row is taken out again and is not counted.
					eCommentAdapter.getDatas().get(1).getComments().remove(newcomment);
					Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
				eCommentAdapter.notifyDataSetChanged();
				// Scrolls back to group 1, where the new row sits at the top.
				eCommentList.setSelectedGroup(1);
				
			} else {
				if (result != null) {
					Toast.makeText(context, context.getString(R.string.com_success), Toast.LENGTH_SHORT).show();
					// Only type 0 posts log the Comment_image event.
					if (type == 0) {
						Analytic.onAnalyticEvent("Comment_image");
					}
				} else {
					Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();					
				}
			}
		}
		
	    /**
	     * Content depends on ctype: 400 sends the media id mid as content, 11000 sends the text
	     * unchanged, and any other ctype sends ParseMsgUtil's conversion of the text. Only status
	     * 200 with a non-empty attachment array yields a Comment, built from its first entry;
	     * otherwise null.
	     */
	    public Comment addComment(int type,long id,String content,String pids,int ctype,String mid){
	    	HashMap<String, String> paras = new HashMap<String, String>();
	        String url = Constants.ADDCOMMENT;

	        paras.put("uid", SolraLixDragonApp.myuserid);
	        paras.put("token", SolraLixDragonApp.token);

	        paras.put("id", String.valueOf(id));
	        paras.put("type",String.valueOf(type));
	        paras.put("ctype", String.valueOf(ctype));
	        if (ctype == 400) {
	        	//语音时content存放媒体id
	        	paras.put("content",mid);
			}else if (ctype == 11000) {
				paras.put("content", content);
			}else {
		        String msg = ParseMsgUtil.convertToString(content);
		        paras.put("content", msg);
			}
	        paras.put("pids",String.valueOf(pids));
	        paras.put("appid", Constants.PID);
	        JSONObject json =  ServerStub.JSONRequest(ServerStub.buildURL(paras,
	                url));

	        if(json!=null&&json.optInt("status")==200){
	        	JSONArray array = json.optJSONArray("attachment");
	        	if (array!=null && array.length()>0) {
		        	return Comment.oneFromJSON(array.optJSONObject(0));
				}
	        }
	        return null;
	    
	    }
	}
	/**
	 * Subclass hook; nothing in this class calls it.
	 */
	public abstract void initClean();
	/**
	 * Both broadcast hooks are left empty here.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {
		
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		
	}
	
	 /**
	  * Needs sendButton and commentText assigned first, since the click path reads both. Sending
	  * runs only inside LoginHelper's callback.
	  */
	 public void initSend(){
		 sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//先登录
					LoginHelper.login(BaseCommentActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The keyboard is hidden 200 ms later on a Timer thread. Each send
							// creates a new Timer.
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
					            public void run() {
					                InputMethodManager m = (InputMethodManager) commentText.getContext().
					                getSystemService(Context.INPUT_METHOD_SERVICE);
					                m.hideSoftInputFromWindow(sendButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					            }
					        }, 200); // 200 ms 后收起键盘
							// Only length is checked, so whitespace-only text still gets posted.
							if (commentText.getText().toString().length() == 0) {
								Toast.makeText(BaseCommentActivity.this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
							} else {
								StringBuffer sb = getSelectedIds();
								// Text comments use ctype 0 and an empty mid. pids comes from the
								// subclass's getSelectedIds.
								new AddCommentTask(BaseCommentActivity.this, commentType, commentMid, commentText.getText().toString(), sb.toString(), 0, "")
								.executeA(new String[]{null, null});
								// Adds an unconfirmed row only when isShowNew is set. Index 0 puts
								// it first in group 1, and newcomment keeps it for AddCommentTask
								// to confirm or remove.
								if (isShowNew) {
									newcomment = new Comment();
									newcomment.setContent(commentText.getText().toString());
									newcomment.setCtype(0);
									newcomment.setUser(SolraLixDragonApp.user);
									// The reply target is copied only while the chosen comment is
									// still marked selected.
									if (currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()) {
										newcomment.toUser = currentReComment.getUser();
									}
									eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
									eCommentAdapter.notifyDataSetChanged();
								}
							}
							// Cleared after both the task and the optimistic row have read the
							// text.
							commentText.setText("");
						}
					});
				}
			});
	 }
	 
	 public void setComments(ArrayList<Comment> comments){
		 this.comments = comments;
	 }
	 public ArrayList<Comment> getComments(){
		 return comments;
	 }
	 /**
	  * 回复的按钮 set selectedids
	  * */
	 public abstract StringBuffer getSelectedIds();
	 @Override
	 public void genNewChat(){
		 
		 
	 }
	 /**
	  * Voice path: calls upLoadRecordFile, broadcasts a "feedback" intent, and, when showNew is
	  * true, inserts a local voice row at the top of group 1.
	  */
	 @Override
	 public void genNewComment(boolean showNew){
		 upLoadRecordFile();
		 Intent feedIntent = new Intent("feedback");
		 sendBroadcast(feedIntent);
		 if (showNew) {
			newcomment = new Comment();
			MediaEntity mediaEntity = new MediaEntity();
			ArrayList<XFile> files = new ArrayList<XFile>();
			XFile xfile = new XFile();
			RPicture picture = new RPicture();
			// Points the row at the local recording, so it can play before any server copy exists.
			picture.setUrl(Utils.getBaseFilePath()+"/"+filename);
			// Uses the same "400-300" size key that GetCommentTask requests as mtfs.
			xfile.getMediaInfoHashMap().put("400-300", picture);
			files.add(xfile);
			mediaEntity.setMediaDetails(files);
			// Duration is in whole seconds, truncated: a commentTime 12,500 ms before now gives
			// 12.
			mediaEntity.setTimes((int)((System.currentTimeMillis() - commentTime)/1000));
			newcomment.setaContent(mediaEntity);
			newcomment.setCtype(400);
			// Stays false until an AddCommentTask with a server result sets it true.
			newcomment.setIsupload(false);
			newcomment.setUser(SolraLixDragonApp.user);
			newcomment.setSDcard(true);
			//选择回复人
			if (currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()) {
				newcomment.setToUser(currentReComment.getUser());
			}
			eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
			eCommentAdapter.notifyDataSetChanged();
		}
	 }
	 
	 /**
	  * Receives each loaded page's group 1. A page with total 0 changes nothing. Otherwise the
	  * server total replaces the stored total rather than adding to it, and the page's rows are
	  * appended.
	  */
	 public ContentActivity.GetCommentListener commentListener = new ContentActivity.GetCommentListener() {
		
		@Override
		public void onGetComment(ArrayList<Comment> comments) {
        	if (comments.getTotal()!=0) {
            	getComments().setTotal(comments.getTotal());
            	getComments().addAll(comments);
            	eCommentAdapter.setCommentCount(getComments().getTotal());
    			eCommentAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	
	/**
	 * Up-votes cmt by its cid. Success records the cid, raises the local upCount and refreshes the
	 * commentUpcount label if it is set.
	 */
	public class UpCommentTask extends AsyncTask<Void, Void, Boolean>{
		
		Comment cmt;
		
		
		public UpCommentTask(Comment cmt){
			this.cmt = cmt;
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

	        JSONObject json =  ServerStub.JSONRequest(ServerStub.buildURL(paras, url),
	                false);

	        if(json!=null&&json.optInt("status") ==200){
	        	return true;
	
	        }else{
	            return false;
	        }
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				
				commentCids.add(cmt.cid);
				cmt.upCount+=1;
				if(commentUpcount!=null){
					commentUpcount.setText(String.valueOf(cmt.upCount)+SolraLixDragonApp.app.getString(R.string.up));
				}
            	Toast.makeText(getApplicationContext(), SolraLixDragonApp.app.getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
			}else {
            	Toast.makeText(getApplicationContext(), SolraLixDragonApp.app.getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
			}
		}
		
	 }
	
	 /**
	  * The popup and its layout are built once and reused, and nothing happens while the popup is
	  * already showing. Each click handler re-reads the comment from the adapter by groupPosition
	  * and childPosition at click time, so it acts on whatever row is at that position then.
	  */
	 public void showCommentPopupWindow(final View v, final int groupPosition, final int childPosition) {
			final Comment comment = eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
			if (comment != null) {
				if (popupWindow == null) {
					layout = (LinearLayout) View.inflate(this, R.layout.popup_menu, null);
					popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setFocusable(true);
				    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_tran_bg));
				}
				
				if(!popupWindow.isShowing()){
					popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);  
					
					int[] outLocation = new int[2];
					v.getLocationOnScreen(outLocation);
					// Places the popup 15 scaled units above the row: with scalex 2 that is 30 px
					// above the row's top on screen.
					int top = (int)(outLocation[1] - 15 * SolraLixDragonApp.scalex);
					popupWindow.setContentView(layout);
					popupWindow.setAnimationStyle(R.style.AnimationPreview);
					// The popup width matches the tapped row's width.
					popupWindow.update(0, top, v.getWidth(), popupWindow.getHeight());
					popupWindow.setOutsideTouchable(true);
				    popupWindow.setTouchable(true);  
				    popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
				      
				        @Override  
				        public boolean onTouch(View v, MotionEvent event) {  
				            // A touch outside the popup closes it and is consumed.
				            if(event.getAction() == MotionEvent.ACTION_OUTSIDE){  
				                popupWindow.dismiss();  
				                return true;  
				            }  
				              
				            return false;  
				        }
				    }); 
					ding = (LinearLayout) layout.findViewById(R.id.ding);
					commentUpcount = (TextView) layout.findViewById(R.id.comment_upcount);
	            	commentUpcount.setText(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).upCount+SolraLixDragonApp.app.getString(R.string.up));

					
					ding.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LoginHelper.login(BaseCommentActivity.this, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// An already-voted cid does nothing and the popup stays open.
									if(!commentCids.contains(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).cid)){
										if(popupWindow!=null&&popupWindow.isShowing()){
											popupWindow.dismiss();
										}
										Analytic.onAnalyticEvent("Comment_Ding");
										new UpCommentTask(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition)).execute(new Void[]{null, null});

				            		}

								}
							});
						}
					});
					
					recomment = (LinearLayout) layout.findViewById(R.id.re_comment);
					delcomment = (LinearLayout) layout.findViewById(R.id.delete_comment);
					// On the user's own comment only delete shows. On others, reply, vote and
					// report show, and delete is hidden unless the user's rights contain 111.
					if (eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
						recomment.setVisibility(View.GONE);
						delcomment.setVisibility(View.VISIBLE);
						ding.setVisibility(View.GONE);
						layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
					}else {
						recomment.setVisibility(View.VISIBLE);
						if (!SolraLixDragonApp.user.getRights().contains(111)) {
							delcomment.setVisibility(View.GONE);
						}
						ding.setVisibility(View.VISIBLE);
						layout.findViewById(R.id.report_comment).setVisibility(View.VISIBLE);
					}
					
					delcomment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							DialogMag.build2ButtonDialog(BaseCommentActivity.this, getString(R.string.prompt), getString(R.string.del_sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removal goes through the adapter, which receives the group
									// index and the comment itself.
									eCommentAdapter.delComment(groupPosition, eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition));
									if(popupWindow!=null&&popupWindow.isShowing()){
										popupWindow.dismiss();
									}
								}
							}).show();
						}
					});
					recomment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							if (groupPosition >= 0 && childPosition >= 0) {
								// Stored so the next send in initSend or genNewComment can address
								// the reply to this comment's user.
								currentReComment = eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
								eCommentAdapter.recomment(eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition), groupPosition, childPosition);
								if (commentText != null) {
									// Prefills the input with "@" and the nickname, e.g. "@Ann".
									commentText.setText("@"+currentReComment.getUser().getNickname());
								}
								// The comment bar is swapped in and the keyboard raised only when
								// both layouts exist.
								if(bottomLayout!=null&&commLayout!=null){
									bottomLayout.setVisibility(View.GONE);
									commLayout.setVisibility(View.VISIBLE);
									showSoftInputKeyBoard();
								}
								if(popupWindow!=null&&popupWindow.isShowing()){
									popupWindow.dismiss();
								}
								
							}
						}
					});
				
					try {
						if (eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition).cid.equals(SolraLixDragonApp.user.getId())) {
							layout.findViewById(R.id.report_comment).setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
					layout.findViewById(R.id.report_comment).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(popupWindow!=null&&popupWindow.isShowing()){
								popupWindow.dismiss();
							}
							Comment comm = eCommentAdapter.getDatas().get(groupPosition).getComments().get(childPosition);
							DialogMag.showSingleChioceDlg(comm.cid, 11, BaseCommentActivity.this, true);
						}
					});
				}
			}
		}
	 
	 /**
	  * Builds the two empty group headers in order, hot first (index 0) then latest (index 1),
	  * each marked as having no data.
	  */
	 public ArrayList<CommentDate> fillCommentData(){
			ArrayList<CommentDate> datas = new ArrayList<CommentDate>();
			
			CommentDate one =  new CommentDate();
			one.setTitle(SolraLixDragonApp.app.getString(R.string.hot_comment));
			one.setHasData(false);
			datas.add(one);
			
			CommentDate last =  new CommentDate();
			last.setTitle(SolraLixDragonApp.app.getString(R.string.last_comment));
			last.setHasData(false);
			datas.add(last);
			
			return datas;
		}
	 
		/**
		 * Loads one page of at most 20 comments for sid, starting at start. A type of 0, which the
		 * four-argument constructor always leaves, is sent as 2.
		 */
		public class GetCommentTask extends AsyncTask<String, String, ArrayList<ArrayList<Comment>>>{
			
			Context context;
			String start;
			ContentActivity.GetCommentListener l;
			String sid;
			int type;
			
			
			public GetCommentTask(Context c,String start,ContentActivity.GetCommentListener l,String sid,int type){
				context = c;
				this.start = start;
				this.l = l;
				this.sid = sid;
				this.type = type;
			}
			
			public GetCommentTask(Context c,String start,ContentActivity.GetCommentListener l,String sid){
				context = c;
				this.start = start;
				this.l = l;
				this.sid = sid;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected ArrayList<ArrayList<Comment>> doInBackground(String... params) {
				HashMap<String, String>paras = new HashMap<String, String>();
				String url = Constants.GETHOTCOMMENT;
				if (type!=0) {
					paras.put("type", String.valueOf(type));
				}else {
					paras.put("type", String.valueOf(2));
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
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),false);
				// Comment.fromJSON_new turns the reply into the two-list structure read in
				// onPostExecute.
				return Comment.fromJSON_new(json);
			}

			@Override
			protected void onPostExecute(ArrayList<ArrayList<Comment>> result) {
				super.onPostExecute(result);
				if (result != null) {
					// The first page becomes allComments; later pages are appended group by group.
					// The adapter gets the merged set, but the listener gets only the new page's
					// group 1, so totals are not counted twice.
					if (allComments.size()>0) {
						allComments.get(0).addAll(result.get(0));
						allComments.get(1).addAll(result.get(1));
					}else {
						allComments = result;
					}
			        eCommentAdapter.setSrcData(allComments);
					l.onGetComment(result.get(1));
				}else {
					// On a null result an error dialog is built through DialogMag and the lists
					// stay unchanged.
					DialogMag.buildOKButtonDialog(context, context.getString(R.string.error), context.getString(R.string.error));
				}
			}
		}
		/**
		 * Hides the keyboard attached to view's window.
		 */
		public void hideSoftInputKeyBoard(View view){
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		public void showSoftInputKeyBoard(){
             
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput switches the keyboard state, so it shows the keyboard only if it was
            // hidden. Focus then moves to commentText when it exists.
            inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED); 
            if(commentText!=null){
            	commentText.setFocusable(true);
            	commentText.requestFocus();
            }

         }
}
