/*
 * Binds comment groups to an expandable list: each CommentDate is a group, and its Comment list
 * supplies the child rows. getGroupView labels group 0 as hot comments and every other group as
 * latest comments. It shows the shared commentCount on group 0's header when that group has
 * comments, and otherwise on later non-empty headers. getChildView chooses a voice button, a
 * sticker image or spanned text from the comment's ctype. Voice clicks share the played and
 * playedComment fields with the player from StreamingMediaPlayer.getInstance(), so starting one
 * clip clears the previous clip's played flag. recomment marks a reply target through selected,
 * and delComment starts a DelCommentTask that removes the comment locally only after the server
 * answers status 200.
 */
package com.solralix.x63.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gifview.GifViewThreads;
import com.solralix.widget.GIFView;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.VoiceBaseActivity;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.CommentDate;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.loadBmpFromNetTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.FontSizeUtil;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.LoadGifThumbFromNet;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.WidgetUtils;
import com.solralix.x63.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExpandableCommentAdapter extends BaseExpandableListAdapter{

	private Context context;
	private List<CommentDate> datas;
	/**
	 * When this equals "message", ignoring case, every child row opens ContentActivity for its
	 * comment's mid. Any other value leaves rows without a click handler.
	 */
	String ownerID;
	private StreamingMediaPlayer audioStreamer;
	boolean textWhite;
	/**
	 * Label inside selectedView, found by R.id.show_selected. It stays null when no selectedView
	 * was passed, and recomment then skips the whole label update.
	 */
	private TextView showSelected;
	View commentLayout;
	View selectedView;
	LayoutInflater inflater;

	/**
	 * Child index of the row last chosen by recomment, or -1 before any choice. recomment uses it
	 * to find the previously flagged row in the same group.
	 */
	public int selected = -1;
	/**
	 * Child index of the comment whose voice clip was last started, or -1 when none has been
	 * started. The comment itself is kept in playedComment, which the click handler clears, so a
	 * row of another group or a changed list is never read through this index.
	 */
	public int played = -1;
	private Comment playedComment;
	/**
	 * Total shown in the group headers through the com_count string's $var placeholder. It is set
	 * from outside and never derived from datas.
	 */
	private int commentCount = 0;
	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	GifViewThreads gifViewThreads = new GifViewThreads();
	/**
	 * Latest delete request. delComment overwrites it on each call, so destory can cancel only the
	 * most recent request.
	 */
	DelCommentTask task = null;
	/**
	 * Set only by the six-argument constructor. While it is null, getChildView hides the score
	 * line of task comments.
	 */
	private UserInfo user;
	/**
	 * Keeps the passed list itself, so updateData and successful deletes change the caller's list
	 * too. selectedView may be null; showSelected and selectedView then stay null.
	 */
	public ExpandableCommentAdapter(Context context, ArrayList<CommentDate> datas, 
			String owner, boolean textWhite, View selectedView){
		this.context = context;
		this.datas = datas;
		this.ownerID = owner;
		this.textWhite = textWhite;
		if (selectedView != null) {
			showSelected = (TextView) selectedView.findViewById(R.id.show_selected);
			this.selectedView = selectedView;
		}
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Delegates to the five-argument constructor, then stores the user whose nickname appears in
	 * the score line of ctype 10000 to 10002 comments.
	 */
	public ExpandableCommentAdapter(Context context, ArrayList<CommentDate> datas, 
			String owner, boolean textWhite, View selectedView,UserInfo userInfo){
		this(context , datas,owner,textWhite,selectedView);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		audioStreamer = StreamingMediaPlayer.getInstance();
		this.user=userInfo;
	}

	private int type;
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	

	/**
	 * Return whether the child at the specified position can be selected.
	 * 
	 * @return true if the row at the specified position is selectable; false otherwise
	 * @see #areAllItemsEnabled()
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	 public boolean areAllItemsEnabled() {
	        return true;
	    }

	
	public List<CommentDate> getDatas() {
		return datas;
	}

	public void setDatas(List<CommentDate> datas) {
		this.datas = datas;
	}

	/**
	 * Walks groups in order, then children in order, and collects every comment whose selected
	 * flag is set. Groups with a null comment list are skipped, and an empty result means nothing
	 * is flagged.
	 */
	public ArrayList<Comment> getSelected(){
		ArrayList<Comment> selected = new ArrayList<Comment>();
		for(int i = 0 ; i < datas.size() ; i++){
			if(datas.get(i).getComments() != null){
				for(Comment comment : datas.get(i).getComments()){
					if(comment.isSelected()){
						selected.add(comment);
					}
				}
			}
		}

		return selected;
	}


	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A null comment list counts as zero children, so the list never asks getChild for rows of
		// such a group.
		return datas.get(groupPosition).getComments() == null ? 0 : datas.get(groupPosition).getComments().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).getComments().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the child position only, so the same id repeats across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.pic_top_group_item, null);
		}

		TextView titleView = (TextView) convertView.findViewById(R.id.pic_top_group);
		TextView countView = (TextView) convertView.findViewById(R.id.comment_count);

		// An empty group hides its title, so a group without comments shows no header text.
		if(datas.get(groupPosition).getComments().size() == 0){
			titleView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.VISIBLE);
		}

		// Example: with 3 hot comments, group 0 shows the count and group 1 hides it. With group 0
		// empty and 5 comments in group 1, group 1 shows the count instead.
		if(groupPosition == 0){

			if(datas.get(groupPosition).getComments().size() > 0){
				countView.setVisibility(View.VISIBLE);
			}else{
				countView.setVisibility(View.GONE);
			}

			titleView.setText(R.string.hot_comment);



		}else{
			titleView.setText(R.string.last_comment);


			if(datas.get(0).getComments().size() > 0){
				countView.setVisibility(View.GONE);
			}else{
				if(datas.get(groupPosition).getComments().size() > 0){
					countView.setVisibility(View.VISIBLE);
				}else{
					countView.setVisibility(View.GONE);
				}
			}
		}

		// The count text is set on every header, visible or not, by replacing $var in
		// R.string.com_count with commentCount.
		countView.setText(SolraLixDragonApp.app.getString(R.string.com_count)
				.replace("$var", ""+commentCount));

		return convertView;
	}

	loadBmpFromNetTask loadtask;

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		// A recycled convertView keeps whatever the previous row showed, so the branches below set
		// the visibility of the content widgets again on every bind.
		final Comment comment = datas.get(groupPosition).getComments().get(childPosition);
		final Holder holder ;
		// Holder caches the findViewById results in the view's tag, so reused views skip both the
		// inflation and the lookups.
		if(convertView == null){

			convertView = inflater.inflate(R.layout.comment_item, null); 
			holder = new Holder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.headFace = (ImageView) convertView.findViewById(R.id.head_img);

			holder.content_voice = (Button) convertView.findViewById(R.id.content_voice);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.com_uploading);
			holder.toName = (TextView) convertView.findViewById(R.id.to_name);
			holder.upCount = (TextView) convertView.findViewById(R.id.comment_upcount);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.commentGifView = (GIFView) convertView.findViewById(R.id.comment_gif);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		if(ownerID.equalsIgnoreCase("message")){
			// The listener captures this row's comment. The intent carries a StarPoint holding
			// only the comment's mid, under the key "slm".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Comment comm = comment;
					StarPoint sp = new StarPoint();
					sp.setId(comm.getMid());
					Intent intent = new Intent(context,ContentActivity.class);
					intent.putExtra("slm", sp);
					context.startActivity(intent);
				}
			});
		}
		// getTime must be a numeric string, because Long.parseLong throws NumberFormatException
		// for non-numeric text.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(comment.getTime())));
		holder.upCount.setText(String.valueOf(comment.upCount));
		holder.headFace.setTag(comment.getUser().getHeadimage());
		// Opens the commenter's homepage. StubActivity receives HomepageFragment as the fragment
		// class and the user id as "guid" inside a bundle. The cast for the slide animation
		// requires context to be an Activity.
		holder.headFace.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", comment.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});

		// Builds the "nickname: " text, which is passed through ParseMsgUtil.convetToHtml near the
		// end of this method.
		StringBuffer buffer = new StringBuffer(comment.getUser().getNickname());
		buffer.append(": ");


		if(comment.getUser().getHeadimage() != null){
			try{
				// The avatar is loaded with a rounded-corner transform that recycles the source
				// bitmap after building the copy. Any exception raised while setting up the load
				// is swallowed, so row binding continues.
				Picasso.with(SolraLixDragonApp.app).load(comment.getUser().getHeadimage()).transform(new Transformation() {
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if(source!=null){
							source.recycle();
						}
						return bmp;
					}
			
					@Override
					public String key() {
						return "";
					}
				}).placeholder(R.drawable.default_circle_user_img).into(holder.headFace);
			}catch(Exception e){
			}
		}

		// ctype 400 marks a voice clip. While isIsupload is false, the progress bar takes the
		// place of the play button.
		if(comment.getCtype() == 400){

			holder.imgView.setVisibility(View.GONE);
			holder.commentGifView.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			if(comment.isIsupload()){
				holder.content_voice.setVisibility(View.VISIBLE);
				holder.bar.setVisibility(View.GONE);

				// The duration label shows 0" when aContent is missing, and otherwise getTimes()
				// followed by a space and ".
				if(comment.getaContent() == null){
					holder.content_voice.setText("0\"");
				}else{
					holder.content_voice.setText((comment.getaContent().getTimes()) +" \"");
				}
				// The background follows the comment's isplayed flag, which the click handler
				// below changes before calling notifyDataSetChanged.
				if(comment.isIsplayed()){
					holder.content_voice.setBackgroundResource(R.drawable.playing_com);
				}else{
					holder.content_voice.setBackgroundResource(R.drawable.play_comment);
				}
				holder.content_voice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// There are three cases. If no clip has started (played is -1), this clip
						// starts. If playedComment is a different comment, that comment loses its
						// flag and this clip starts. If it is the same comment, the click stops
						// playback while the player is playing or preparing, and restarts it
						// otherwise. Example: tapping A starts A, tapping B unflags A and starts
						// B, and tapping B again stops B. The clip URL comes from the first media
						// detail's "400-300" variant.
						if(comment.getaContent() != null){

							if(played == -1){

								played = childPosition;
								playedComment = comment;
								comment.setIsplayed(true);
								audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);

							}else if(playedComment != comment && played != -1){

								comment.setIsplayed(true);
								playedComment.setIsplayed(false);
								played = childPosition;
								playedComment = comment;
								audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
							}
							else {
								if(audioStreamer.isPlaying()||audioStreamer.isPreparing()){
									audioStreamer.stopPlaying();
									comment.setIsplayed(false);
								}else{

									comment.setIsplayed(true);
									audioStreamer.startPlaying(comment.getaContent().getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
								}

							}
							// Redraws every row so each voice button's background matches the new
							// isplayed flags.
							notifyDataSetChanged();
						}

					}
				});
			}else{
				holder.content_voice.setVisibility(View.GONE);
				holder.bar.setVisibility(View.VISIBLE);
			}

		}else if(comment.getCtype() == 11000){
			holder.bar.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.content_voice.setVisibility(View.GONE);
			final MotionItem item = comment.getItem();
			holder.imgView.setVisibility(View.GONE);

			if(item.getPicture().getSuffix().equalsIgnoreCase("gif")){
				LoadGifThumbFromNet.loadThumbFromNet(context,false, 
						holder.commentGifView, null, item.getPicture(), holder.bar, new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// A free sticker opens its big picture directly. Any other sticker
								// goes through LoginHelper.login first, and its callback checks
								// the sticker's version. A version of 0 shows sticker_get_fail. A
								// VIP sticker opens StickerDetailActivity, with vip_sticker set,
								// only when the current user's vip is 0. A non-VIP sticker opens
								// the detail screen only when isItemAvailable is false. In every
								// other case the click does nothing more.
								if(Sticker.isItemFree(item.getAid())){
									item.gotoBigPic(context);
								}else{
									LoginHelper.login((Activity) context, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											final long version = Sticker.getItemVersion(item.getAid());
											if(version!=0){
												if(Sticker.isItemVip(item.getAid())){
													if(SolraLixDragonApp.user.getVip()==0){
														Intent intent = new Intent(context, StickerDetailActivity.class);
														intent.putExtra("aid",  item.getAid());
														intent.putExtra("aid_version", version);
														intent.putExtra("vip_sticker", true);
														context.startActivity(intent);
													}
												}else{
													if(!Sticker.isItemAvailable(item.getAid())){
														Intent intent = new Intent(context, StickerDetailActivity.class);
														intent.putExtra("aid",  item.getAid());
														intent.putExtra("aid_version", version);
														context.startActivity(intent);
													}
												}
											}else{
												Toast.makeText(SolraLixDragonApp.app, R.string.sticker_get_fail, Toast.LENGTH_SHORT).show();
											}
										}
									}, true);
								}
							}
						});

			}else{
				holder.imgView.setVisibility(View.VISIBLE);
				holder.commentGifView.setVisibility(View.GONE);
				// Non-gif stickers load the "300-0" variant of the picture.
				String imgurl = item.getPicture().getPicUrl("300-0");

				if(imgurl.startsWith("http")){
					Picasso.with(SolraLixDragonApp.app).load(imgurl).placeholder(R.drawable.loading_motion).into(holder.imgView);
				}else{
					Picasso.with(SolraLixDragonApp.app).load(imgurl).placeholder(R.drawable.loading_motion).into(holder.imgView);
				}

				holder.imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same rule as the gif click handler above: free stickers open directly,
						// and the rest pass through login and the version and VIP checks.
						if(Sticker.isItemFree(item.getAid())){
							item.gotoBigPic(context);
						}else{
							LoginHelper.login((Activity) context, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final long version = Sticker.getItemVersion(item.getAid());
									if(version!=0){
										if(Sticker.isItemVip(item.getAid())){
											if(SolraLixDragonApp.user.getVip()==0){
												Intent intent = new Intent(context, StickerDetailActivity.class);
												intent.putExtra("aid",  item.getAid());
												intent.putExtra("aid_version", version);
												intent.putExtra("vip_sticker", true);
												context.startActivity(intent);
											}
										}else{
											if(!Sticker.isItemAvailable(item.getAid())){
												Intent intent = new Intent(context, StickerDetailActivity.class);
												intent.putExtra("aid",  item.getAid());
												intent.putExtra("aid_version", version);
												context.startActivity(intent);
											}
										}
									}else{
										Toast.makeText(SolraLixDragonApp.app, R.string.sticker_get_fail, Toast.LENGTH_SHORT).show();
									}
								}
							}, true);
						}
					}
				});
			}

		}else{

			// Any other ctype is plain text. Types 10000, 10001 and 10002 prefix the content with
			// taskman_read, taskman_addgood and taskman_top respectively before span conversion.
			holder.imgView.setVisibility(View.GONE);
			holder.commentGifView.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.bar.setVisibility(View.GONE);
			holder.content_voice.setVisibility(View.GONE);
			if(comment.getCtype() == 10000){
				SpannableStringBuilder contentStr = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.taskman_read)+comment.getContent(),context);
				holder.contentText.setText(contentStr, TextView.BufferType.SPANNABLE);
			}else if(comment.getCtype() == 10001){
				SpannableStringBuilder contentStr = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.taskman_addgood)+comment.getContent(),context);
				holder.contentText.setText(contentStr, TextView.BufferType.SPANNABLE);
			}else if(comment.getCtype() == 10002){
				SpannableStringBuilder contentStr = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.taskman_top)+comment.getContent(),context);
				holder.contentText.setText(contentStr, TextView.BufferType.SPANNABLE);
			}
			else{
				SpannableStringBuilder contentStr = ParseMsgUtil.convetToHtml(comment.getContent(),context);
				holder.contentText.setText(contentStr, TextView.BufferType.SPANNABLE);
			}

		}

		// A comment title takes priority over a reply target. When a comment has neither, the line
		// is hidden.
		if(comment.getCommentTitle() != null){

			holder.toName.setText(SolraLixDragonApp.app.getString(R.string.come_from) + comment.getCommentTitle());
			holder.toName.setVisibility(View.VISIBLE);
		}else if(comment.getToUser() != null){
			holder.toName.setText(SolraLixDragonApp.app.getString(R.string.recomment)+":" + comment.getToUser().getNickname());
			holder.toName.setVisibility(View.VISIBLE);
		}
		else{
			holder.toName.setVisibility(View.GONE);
		}

		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(buffer.toString(),context);
		holder.name.setText(html, TextView.BufferType.SPANNABLE);
		WidgetUtils.setVipRedFont(holder.name, comment.getUser().getVip());
		// The score line appears only for ctype 10000 to 10002 when a user was supplied. Nicknames
		// longer than 8 characters are cut to their first 8 plus "...", so a 10-character name
		// loses its last 2 characters.
		if((comment.getCtype() == 10000 ||comment.getCtype() == 10001 ||comment.getCtype() == 10002)&&user!=null){
			holder.score.setVisibility(View.VISIBLE);
			SpannableStringBuilder name = ParseMsgUtil.convetToHtml(SolraLixDragonApp.app.getString(R.string.give)+(user.getNickname().length()>8?(user.getNickname().toString().substring(0,8)+"..."):user.getNickname().toString())+"+"+comment.getScore()+SolraLixDragonApp.app.getString(R.string.score),context);
			holder.score.setText(name, TextView.BufferType.SPANNABLE);
		}else{
			holder.score.setVisibility(View.GONE);
		}

		FontSizeUtil.setFontSize(holder.name);
		FontSizeUtil.setFontSize(holder.upCount, 12, 18);
		FontSizeUtil.setFontSize(holder.time, 10, 13);
		FontSizeUtil.setFontSize(holder.toName, 10, 13);
		return convertView;
	}

	/**
	 * Stops the GIF threads, cancels the delete request if it has not finished, and drops the
	 * reference to it.
	 */
	public void destory(){
		if(gifViewThreads != null){

			gifViewThreads.destory();
		}
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){

			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Replaces the comment lists of groups 0 and 1 by position, so both datas and values need at
	 * least two entries. It does not call notifyDataSetChanged, so the caller must refresh the
	 * list.
	 */
	public void setSrcData(ArrayList<ArrayList<Comment>> values) {

		datas.get(0).setComments(values.get(0));
		datas.get(1).setComments(values.get(1));
	}

	/**
	 * A new comment goes to the top of group 1, which must already hold a non-null list. The list
	 * is then redrawn.
	 */
	public void updateData(Comment comment){
		datas.get(1).getComments().add(0, comment);
		notifyDataSetChanged();
	}

	/**
	 * Replaces task with a new request. The two null strings are the task parameters, and
	 * doInBackground never reads them.
	 */
	public void delComment(int groupPosition,Comment comment){

		task = new DelCommentTask(groupPosition, comment);
		task.executeA(new String[]{null,null});
	}

	public class DelCommentTask extends com.solralix.x63.http.AsyncTask<String, String, Integer>{

		private Comment comment;
		private int groupId;
		private Dialog waiting;
		public DelCommentTask(int groupId,Comment comment){

			this.comment = comment;
			this.groupId = groupId;
		}

		@Override
		protected Integer doInBackground(String... strings) {

			String url;
			HashMap<String, String> paras = new HashMap<String, String>();
			// A user whose rights contain 111 and who is deleting someone else's comment uses
			// TASKMAN_DELCOMMENT with cids and sid. Everyone else, including anyone deleting their
			// own comment, uses DELCOMMENT with cid. Both paths then add uid and token.
			if(SolraLixDragonApp.user.getRights().contains(111)&&!comment.getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)){
				url = Constants.TASKMAN_DELCOMMENT;
				paras.put("cids", comment.getCid());
				paras.put("sid", Constants.SID);
			}else{
				url = Constants.DELCOMMENT;
				paras.put("cid", comment.getCid());
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			JSONObject result = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
			// A null response yields status 0, which onPostExecute treats as a failure like every
			// value other than 200.
			int status = 0;
			if (result != null) {
				status = result.optInt("status");
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			if (integer == 200) {
				// Removal is by object rather than index, so the comment is still found if rows
				// shifted during the request. ContentActivity is then told to refresh its comment
				// header.
				datas.get(groupId).getComments().remove(comment);
				notifyDataSetChanged();
				if(context instanceof ContentActivity){
					((ContentActivity)context).changeComHead();
				}
			}else{
				Toast.makeText(context, R.string.del_fail,Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				waiting = DialogMag.buildDialog2(context,
						context.getString(R.string.prompt), context.getString(R.string.waiting));
				waiting.show();
			}
		}

	}

	/**
	 * Flags comment as the reply target and unflags the previous one in the same group, using
	 * selected as the old index. The bound check skips the unflag when the old index is past the
	 * end of the current group. Example: with selected at 2, tapping child 5 clears child 2's flag
	 * and stores 5, and tapping child 5 again only keeps it flagged.
	 */
	public void recomment(Comment comment,int groupPosition,int childPosition){
		comment.setSelected(true);

		if(selected != -1 && selected != childPosition  && selected < datas.get(groupPosition).getComments().size()){

			datas.get(groupPosition).getComments().get(selected).setSelected(false);

			selected = childPosition;
		}else{
			selected = childPosition;
		}
		notifyDataSetChanged();
		if(showSelected != null){
			StringBuffer sb = new StringBuffer();
			sb.append(SolraLixDragonApp.app.getString(R.string.recomment)+ " " + comment.getUser().getNickname());

			if(sb.length() > 0){

				if(commentLayout != null){
					commentLayout.setVisibility(View.VISIBLE);
				}
				showSelected.setText(sb.toString());
				selectedView.setVisibility(View.VISIBLE);
				// Stores the comment's mid as an int. Integer.valueOf throws NumberFormatException
				// when mid is not a decimal number.
				VoiceBaseActivity.commentMid = Integer.valueOf(comment.getMid());
			}else{

				if(commentLayout != null){
					commentLayout.setVisibility(View.GONE);
				}
				selectedView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * View lookups for one comment_item row, stored as that row's tag and reused whenever the row
	 * is recycled.
	 */
	class Holder{

		TextView score;
		ImageView imgView;
		ImageView headFace;
		TextView name;
		Button content_voice;
		TextView time;
		ProgressBar bar;
		TextView toName;
		TextView upCount;
		TextView contentText;
		GIFView commentGifView;

	}
}
