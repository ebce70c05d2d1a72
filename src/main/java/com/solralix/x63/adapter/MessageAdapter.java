/*
 * Binds a list of notices to rows of the message_item layout and handles taps on those rows. The
 * adapter keeps the notices list and a parallel comments list, which addData rebuilds so that
 * index i of both lists refers to the same row. The reply and voice listeners index into that
 * comments list by row position. Taps on a row open a page chosen by notice and comment type, then
 * report an unread notice as read through MsgReadTask and redraw when the server answers 200. The
 * reply checkbox drives a multi-name selection bar and the comment input. The voice button drives
 * the StreamingMediaPlayer and each comment's playing flag.
 */
package com.solralix.x63.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solralix.x63.ContentActivity;
import com.solralix.x63.EateryContentActivity;
import com.solralix.x63.GroupNotifyActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.VoiceBaseActivity;
import com.solralix.x63.VoteDetailActivity;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.MsgReadTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	
	/**
	 * Starts as an empty list from the app's entity package, but the constructor replaces it with
	 * the caller's list. Because that is a stored reference, clearNotices and addData change the
	 * caller's list too.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	
	private Context mContext;
	
	/**
	 * Position of the row last toggled for reply, or -1 when no row has been toggled since the list
	 * was last cleared; used to
	 * unselect the earlier row when another row is picked.
	 */
	public int selected = -1;
	
	/**
	 * Position of the row whose voice comment was last started, or -1 before any playback since the
	 * list was last cleared; used to
	 * clear the playing flag on that row's comment when another row is played.
	 */
	public int played = -1;
	
	/**
	 * Obtained once through StreamingMediaPlayer.getInstance() and used by every
	 * VoiceClickListener to start and stop voice comments.
	 */
	private StreamingMediaPlayer audioStreamer; 
	
	/**
	 * Holds the most recent read-status task, so stopTask can cancel it; each row tap that starts
	 * a new task overwrites it.
	 */
	MsgReadTask task;
	
	/**
	 * Found inside selectedView, so the constructor needs a non-null selectedView; it shows the
	 * comma-separated nicknames of the selected comments.
	 */
	TextView showSelected;
	
	/**
	 * May be null; every use checks for that before changing its visibility.
	 */
	View commentLayout;
	
	View selectedView;

	/**
	 * Stores the caller's list and views as given; only showSelected is looked up here, by its id
	 * inside selectedView.
	 */
	public MessageAdapter(Context mContext,List<Notice> notices,View selectedView,View commentLayout) {
		this.mContext = mContext;
		this.notices = notices;
		this.selectedView = selectedView;
		this.commentLayout = commentLayout;
		audioStreamer = StreamingMediaPlayer.getInstance();
		showSelected = (TextView) selectedView.findViewById(R.id.show_selected);
		this.selectedView = selectedView;
	}
	/**
	 * Kept index-aligned with notices by addData, with null in the slot of any notice that has no
	 * comment; ReCommentViewClickListener and VoiceClickListener call comments.get(position) on
	 * that basis.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	
	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * Replaces the list without rebuilding it from notices, so the caller must keep it aligned
	 * with row positions.
	 */
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	/**
	 * Walks the comments list and returns a new list of those whose selected flag is set, skipping
	 * the null slots of notices without a comment.
	 */
	public ArrayList<Comment> getSelected() {
		ArrayList<Comment> selected = new ArrayList<Comment>();
		for (Comment comment : comments) {
			if (comment != null&&comment.isSelected()) {
				selected.add(comment);
			}
		}
		return selected;
	}

	public List<Notice> getNotices() {
		return notices;
	}

	/**
	 * Unlike addData, this does not rebuild comments, so the two lists stay aligned only if the
	 * caller aligns them.
	 */
	public void setNotices(List<Notice> notices) {
		this.notices = notices;
	}

	/**
	 * Resets selected and played to -1 as well, so later taps never clear flags at a row position
	 * that no longer exists.
	 */
	public void clearNotices() {
		notices.clear();
		comments.clear();
		selected = -1;
		played = -1;
	}
	
	/**
	 * Appends the new notices, then rebuilds comments from the whole notices list. Example: with
	 * notices A (comment c1) and B (no comment), adding C (comment c3) gives comments [c1, null,
	 * c3].
	 */
	public void addData(List<Notice> values) {
		notices.addAll(values);
		
		comments.clear();
		
		for (int i = 0; i < notices.size(); i++) {
			if (notices.get(i).getComment()!=null) {
				comments.add(notices.get(i).getComment());
			}else {
				comments.add(null);
			}
		}
	}

	public int getCount() {
		return notices.size();
	}

	public Object getItem(int position) {
		return notices.get(position);
	}

	/**
	 * Uses the row position itself as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(position,convertView, parent);
	}
	
	/**
	 * Uses the holder pattern: a new row is inflated once and its child views are cached in a
	 * Holder tag, while a recycled row reuses the tag. Each branch below sets visibility
	 * explicitly, because a recycled row still carries the state of whatever notice it showed
	 * last.
	 */
	private View getConvertView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
			holder.headface = (ImageView) convertView.findViewById(R.id.headface);
			holder.toUserHeadface = (ImageView) convertView.findViewById(R.id.to_user_headface);
			holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
			holder.toUser = (TextView) convertView.findViewById(R.id.to_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.reComment = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.reCommentLayout = (LinearLayout) convertView.findViewById(R.id.re_comment_layout);
			holder.voiceContent = (Button) convertView.findViewById(R.id.content_voice);
			holder.flower = (ImageView) convertView.findViewById(R.id.flower_icon);
			holder.emoji = (ImageView) convertView.findViewById(R.id.emoji);
			convertView.setTag(holder);
		}else {
			holder= (Holder) convertView.getTag();
		}
		// Resets the avatar before loading, so a recycled row does not show the previous notice's
		// picture while Picasso loads.
		holder.headface.setImageResource(R.drawable.default_circle_user_img);
		Notice notice = notices.get(position);
		// Notice types 77, 134, 139 and 146 get a plain layout: the sender's nickname, the notice
		// content in gray, and no date, title, voice area or reply target. The checkbox is set
		// INVISIBLE rather than GONE, so it keeps its space in the row.
		if(notice.getType() == 77||notice.getType() == 134||notice.getType() == 139 || notice.getType() == 146){
			holder.toUserHeadface.setVisibility(View.GONE);
			holder.reComment.setVisibility(View.INVISIBLE);
			holder.date.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			String showName;
			// Nicknames longer than 8 characters are cut to the first 8 plus "..."; for example, a
			// 10-character name "abcdefghij" becomes "abcdefgh...".
			if(notices.get(position).getUser().getNickname().length()>8)
				showName = notices.get(position).getUser().getNickname().substring(0, 8) + "...";
			else
				showName = notices.get(position).getUser().getNickname();
			SpannableStringBuilder html = ParseMsgUtil.convetToHtml(showName,
					mContext);				
			holder.nickName.setText(html, BufferType.SPANNABLE);
			
			String followedStr = notices.get(position).getContent();
			SpannableStringBuilder followedStrhtml = ParseMsgUtil.convetToHtml(followedStr,
					mContext);
			holder.content.setText(followedStrhtml, BufferType.SPANNABLE);
			
			holder.content.setVisibility(View.VISIBLE);
			holder.toUser.setVisibility(View.GONE);
			holder.flower.setVisibility(View.GONE);
			
			Picasso.with(SolraLixDragonApp.app)
			.load(notices.get(position).getUser().getHeadimage())
			.placeholder(R.drawable.default_circle_user_img)
			.transform(new Transformation() {
				
				@Override
				public Bitmap transform(Bitmap source) {
					// Returns a rounded-corner copy of the downloaded bitmap and recycles the
					// source, so only the copy is handed on to the ImageView.
					Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if(source!=null)
						source.recycle();
					return bmp;
				}
				
				@Override
				public String key() {
					return "";
				}
			})
			.into(holder.headface);
			holder.content.setTextColor(0xff848381);
			holder.emoji.setVisibility(View.GONE);
			
		}else{
			// Comment-style rows: the reply checkbox, date and thumbnail are shown here. The rest
			// of the layout depends on whether the notice carries a comment.
			holder.reCommentLayout.setVisibility(View.VISIBLE);
			holder.date.setVisibility(View.VISIBLE);
			holder.toUserHeadface.setVisibility(View.VISIBLE);
			holder.reComment.setVisibility(View.VISIBLE);
			
			// Every field below reads the attached comment; a notice without one keeps only the
			// visibility set just above.
			if (notices.get(position).getComment()!=null) {
				
				String showName;
				if (notices.get(position).getComment().getUser().getNickname().length()>8) {
					showName = notices.get(position).getComment().getUser().getNickname().substring(0, 8)+"...";
				}else {
					showName = notices.get(position).getComment().getUser().getNickname();
				}
				
				SpannableStringBuilder namehtml = ParseMsgUtil.convetToHtml(showName,
						mContext);				
				holder.nickName.setText(namehtml, BufferType.SPANNABLE);
				holder.date.setText(TimeUtil.getBeforeTimeStr(notices.get(position).getTime()));
				
				Picasso.with(SolraLixDragonApp.app)
				.load(notices.get(position).getComment().getUser().getHeadimage())
				.placeholder(R.drawable.default_circle_user_img)
				.transform(new Transformation() {
					
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if(source!=null)
							source.recycle();
						return bmp;
					}
					
					@Override
					public String key() {
						return "";
					}
				})
				.into(holder.headface);
				// Tapping the avatar opens the commenter's homepage. StubActivity receives the
				// user id under "guid" and the fragment class under "fragmentclass", with
				// CLEAR_TOP set.
				holder.headface.setOnClickListener((new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", notices.get(position).getComment().getUser().getId());
						intent.putExtra("bundle",bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						
					}
				}));
				
				// The comment's ctype picks the body. 0 shows the comment text; 9999 shows the
				// notice content in gray with the flower icon; 10000, 10001 and 10002 show the
				// notice content; 11000 (outside type 149) shows an emoji picture; any other ctype
				// shows the voice area.
				if (notices.get(position).getComment().getCtype() == 0) {
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					StringBuffer buffer = new StringBuffer();
					// A read status of 0 colors the text 0xffeb4b3f; any other status colors it
					// black, which is how a row changes after the read task sets the status to 10.
					if (notices.get(position).getReadStatus() == 0 ) {
						holder.content.setTextColor(0xffeb4b3f);
					}else {
						holder.content.setTextColor(Color.BLACK);
					}
					if (notices.get(position).getComment().getToUser() != null) {
						
						buffer.append(notices.get(position).getComment().getContent());
						SpannableStringBuilder html = ParseMsgUtil.convetToHtml(buffer.toString(),
								mContext);				
						holder.content.setText(html, BufferType.SPANNABLE);
					}else {
						buffer.append(notices.get(position).getComment().getContent());
						SpannableStringBuilder html = ParseMsgUtil.convetToHtml(buffer.toString(),
								mContext);				
						holder.content.setText(html, BufferType.SPANNABLE);
					}
					holder.flower.setVisibility(View.GONE);
					holder.emoji.setVisibility(View.GONE);
				}else if (notices.get(position).getComment().getCtype() == 9999) {
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setTextColor(0xff848381);
					String contentStr = notices.get(position).getContent();
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(contentStr,
							mContext);	
					holder.content.setText(html, BufferType.SPANNABLE);
					holder.flower.setVisibility(View.VISIBLE);
					holder.emoji.setVisibility(View.GONE);
				}else if (notices.get(position).getComment().getCtype() == 10000||notices.get(position).getComment().getCtype() == 10001||notices.get(position).getComment().getCtype() == 10002) {
					holder.voiceLayout.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);

					if (notices.get(position).getReadStatus() == 0 ) {
						holder.content.setTextColor(0xffeb4b3f);
					}else {
						holder.content.setTextColor(Color.BLACK);
					}
					String contentStr = notices.get(position).getContent();
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(contentStr,
							mContext);	
					holder.content.setText(html, BufferType.SPANNABLE);
					holder.flower.setVisibility(View.GONE);
					holder.emoji.setVisibility(View.GONE);
				}else {
					// The emoji picture is loaded from the "300-150" variant of the comment item's
					// picture.
					if (notices.get(position).getComment().getCtype() == 11000 && notices.get(position).getComment().getType() != 149) {
						holder.flower.setVisibility(View.GONE);
						holder.voiceLayout.setVisibility(View.GONE);
						holder.content.setVisibility(View.GONE);
						holder.emoji.setVisibility(View.VISIBLE);
						Picasso.with(SolraLixDragonApp.app)
						.load(notices.get(position).getComment().getItem().getPicture().getPicUrl("300-150"))
						.into(holder.emoji);
					}else {
						holder.flower.setVisibility(View.GONE);
						holder.voiceLayout.setVisibility(View.VISIBLE);
						holder.content.setVisibility(View.GONE);
						holder.emoji.setVisibility(View.GONE);	
					}
					
				}
				
				// Comment type 0 shows the album title string, and loads a thumbnail from the
				// notice file only when its media map has a "300-150" entry. Otherwise the start
				// point decides the row. With no start point, the thumbnail is hidden and the
				// title is emptied. A start point of type 2 shows its first photo when it has one,
				// plus its title. Any other start point shows only its title.
				if (notices.get(position).getComment().getType() == 0) {
					holder.toUserHeadface.setVisibility(View.VISIBLE);
					holder.title.setText(SolraLixDragonApp.app.getString(R.string.title_albums));
					holder.title.setVisibility(View.VISIBLE);
					if (notices.get(position).getXfile() != null) {
						if(notices.get(position).getXfile().getMediaInfoHashMap().get("300-150")!=null)
						Picasso.with(SolraLixDragonApp.app).load(notices.get(position).getXfile().getPicUrl("300-150")).into(holder.toUserHeadface);
					}
				}else {
					if (notices.get(position).getStartPoint() == null) {
						holder.toUserHeadface.setVisibility(View.GONE);
						holder.title.setText("");
					}else if (notices.get(position).getStartPoint().getType() == 2) {
						holder.toUserHeadface.setVisibility(View.VISIBLE);
						if (notices.get(position).getStartPoint().getPhotos().size()>0) {
							Picasso.with(SolraLixDragonApp.app).load(notices.get(position).getStartPoint().getPhotos().get(0).getPicUrl("300-150")).into(holder.toUserHeadface);
						}
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(SolraLixDragonApp.app.getString(R.string.title)+":"+notices.get(position).getStartPoint().getTitle());
					}else {
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(SolraLixDragonApp.app.getString(R.string.title)+":"+notices.get(position).getStartPoint().getTitle());
						holder.toUserHeadface.setVisibility(View.GONE);
					}
				}
				// The checkbox mirrors the comment's own selected flag, so the state survives row
				// recycling. The listener captures this row's position, so it can later clear the
				// row that was selected before.
				holder.reComment.setChecked(notices.get(position).getComment().isSelected());
				holder.reComment.setOnClickListener(new ReCommentViewClickListener(notices.get(position), position));
				// Type 149 hides the title and shows the notice content as plain text, replacing
				// any body chosen above.
				if (notices.get(position).getComment().getType() == 149) {
					holder.title.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(notices.get(position).getContent());
				}else {
					holder.title.setVisibility(View.VISIBLE);
				}
				
			}
			// The rest of this branch reads the comment, so it runs only when the notice has one.
			if (notices.get(position).getComment() != null) {
			StringBuffer buffer = new StringBuffer(notices.get(position).getComment().getUser().getNickname()+": ");
			
			// Loads the commenter's avatar only when its URL is non-null.
			if (notices.get(position).getComment().getUser().getHeadimage() != null)
				Picasso.with(SolraLixDragonApp.app)
				.load(notices.get(position).getComment().getUser().getHeadimage())
				.placeholder(R.drawable.default_circle_user_img)
				.transform(new Transformation() {
					
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if(source!=null)
							source.recycle();
						return bmp;
					}
					
					@Override
					public String key() {
						
						return "";
					}
				})
				.into(holder.headface);
			// A voice comment (ctype 400, outside type 149) shows the play button only after its
			// upload flag is set. The label is the duration followed by a quote mark, or 0" when
			// there is no audio content.
			if (notices.get(position).getComment().getCtype() == 400 && notices.get(position).getComment().getType() != 149) {
				if (notices.get(position).getComment().isIsupload()) {
					holder.voiceContent.setVisibility(View.VISIBLE);
					if (notices.get(position).getComment().getaContent() == null) {
						holder.voiceContent.setText("0\"");
					}else {
						holder.voiceContent.setText(notices.get(position).getComment().getaContent().getTimes()+ " \"");
					}
					// The background follows the comment's playing flag, which VoiceClickListener
					// flips before calling notifyDataSetChanged; that redraw is how the playing
					// image appears or clears.
					if (notices.get(position).getComment().isIsplayed()) {
						holder.voiceContent.setBackgroundResource(R.drawable.playing_com);
					}else {
						holder.voiceContent.setBackgroundResource(R.drawable.play_comment);
					}
					holder.voiceContent.setOnClickListener(new VoiceClickListener(notices.get(position), position));
				}else {
					holder.voiceContent.setVisibility(View.GONE);	
				}
				
			}else {
				holder.voiceContent.setVisibility(View.GONE);
				buffer.append(notices.get(position).getComment().getContent());
			}
			// With a reply target, the label is the recomment string plus the target's nickname,
			// cut to 8 characters plus "..." like the sender's name. Emoji visibility and the type
			// 149 content are set again here, since this path runs after the ctype branch.
			if (notices.get(position).getComment().getToUser() != null) {
				
				String toUserStr = SolraLixDragonApp.app.getString(R.string.recomment)+" "+(notices.get(position).getComment().getToUser().getNickname().length()>8?(notices.get(position).getComment().getToUser().getNickname().substring(0, 8)+"..."):notices.get(position).getComment().getToUser().getNickname());
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(toUserStr,
						mContext);	
				holder.toUser.setText(html, BufferType.SPANNABLE);
				holder.toUser.setVisibility(View.VISIBLE);
				if (notices.get(position).getComment().getCtype() == 11000 && notices.get(position).getComment().getType() != 149) {
					holder.emoji.setVisibility(View.VISIBLE);
				}else {
					holder.emoji.setVisibility(View.GONE);
				}
				
				if (notices.get(position).getComment().getType() == 149) {
					holder.content.setVisibility(View.VISIBLE);
					holder.content.setText(notices.get(position).getContent());
				}
			}else if (notices.get(position).getComment()!=null && notices.get(position).getComment().getCtype() != 9999) {
				holder.toUser.setText(SolraLixDragonApp.app.getString(R.string.spit));
				holder.toUser.setVisibility(View.VISIBLE);
			}else {
				holder.toUser.setVisibility(View.GONE);
			}
			}
		}
		// The listener is replaced on every bind, so a recycled row always opens the notice now at
		// this position.
		convertView.setOnClickListener(new ConvertViewClickListener(notices.get(position)));
		return convertView;
	}
	
	/**
	 * Caches the child views of one row so they are not looked up again on each bind.
	 */
	class Holder{
		ImageView headface;
		ImageView toUserHeadface;
		TextView nickName;
		TextView toUser;
		TextView content;
		LinearLayout voiceLayout;
		TextView date;
		TextView title;
		CheckBox reComment;
		LinearLayout reCommentLayout;
		Button voiceContent;
		ImageView flower;
		ImageView emoji;
	}
	
	/**
	 * Captures one notice. A tap first opens the page for its type, then reports the notice as
	 * read if it is still unread.
	 */
	class ConvertViewClickListener implements OnClickListener{

		Notice notice;
		
		ConvertViewClickListener(Notice notice) {
			this.notice = notice;
		}
		
		@Override
		public void onClick(View v) {
			// Type 11 navigation depends on the attached comment. Comment type 2 opens the start
			// point as "slm": EateryContentActivity when the start point type is 2,
			// ContentActivity otherwise, and nothing when there is no start point. Comment type 0
			// opens PictureBrowseActivity with a one-item file list. Comment type 229 opens the
			// vote by its id, and only when a vote is present.
			if(notice.getType() == 11 && notice.getComment() != null){
				Comment comm = notice.getComment();
				if(comm.getType() == 2){ //代表文章
					StarPoint sp = notice.getStartPoint();
					if(sp != null){
						if(sp.getType() == 2){ //代表是饭否
							Intent intent = new Intent(mContext,EateryContentActivity.class);
							intent.putExtra("slm", sp);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,ContentActivity.class);
							intent.putExtra("slm", sp);
							mContext.startActivity(intent);
						}
					}
				}else if(comm.getType() == 0){ //代表图片
					Intent intent = new Intent(mContext, PictureBrowseActivity.class);
					ArrayList<XFile> files = new ArrayList<XFile>();
					files.add(notice.getXfile());
					intent.putExtra("files",files);
					intent.putExtra("showinteract", true);
					mContext.startActivity(intent);
				}else if (comm.getType() == 229 && notice.getVote()!=null) {
					Intent intent = new Intent(mContext,VoteDetailActivity.class);
					intent.putExtra("id", notice.getVote().getVid());
					mContext.startActivity(intent);
				}
			}else if (notice.getType() == 134) {
				// no page is opened for this notice type
			}else if (notice.getType() == 139) {
				
				Intent intent = new Intent(mContext,GroupNotifyActivity.class);
				intent.putExtra("notice", notice);
				mContext.startActivity(intent);		
						
				
			}else if (notice.getType() == 146) {
				
				// The gift page URL is Constants.MGIFTS followed by the query uid, token and appid
				// from the app's current session, passed with the gift_box title resource id.
				Intent intent = new Intent(mContext, RecommendActivity.class);
				StringBuffer buffer = new StringBuffer();
				buffer.append(Constants.MGIFTS)
						.append("uid=").append(SolraLixDragonApp.myuserid)
						.append("&token=")
						.append(SolraLixDragonApp.token)
						.append("&appid=").append(Constants.PID);
				intent.putExtra("url", buffer.toString());
				intent.putExtra("title", R.string.gift_box);
				intent.putExtra("updata", true);
				mContext.startActivity(intent);		
			}else{
				//个人界面
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", notice.getUser().getId());
				intent.putExtra("bundle",bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
				
			
			// Only a notice with read status 0 is reported. When the server answers 200, the
			// notice is set to status 10 and the list redraws, so its text turns black. Any other
			// status leaves the notice unread, and the next tap reports it again.
			if (notice.getReadStatus() == 0) {
				task = new MsgReadTask(String.valueOf(notice.getId()), new MsgReadTask.MsgReadCallback() {
					
					@Override
					public void onPostMsgReadStatus(String ids, int status) {
						if (status == 200) {
							notice.setReadStatus(10);
							notifyDataSetChanged();
						}
					}
				});
				
				task.executeA(new Void[]{null,null});
			}
		}
	}
	
	StringBuffer idsBuffer;

	String ownerID;
	/**
	 * Toggles reply selection on a row. It also sets the MessageActivity's commentType, and it
	 * casts the context to Activity and FragmentActivity, so the adapter must be hosted by a
	 * MessageActivity.
	 */
	class ReCommentViewClickListener implements OnClickListener{
		
		Notice notice;
		
		int position;
		
		ReCommentViewClickListener(Notice notice,int position){
			this.notice = notice;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			((MessageActivity)mContext).commentType = notice.getComment().getType();
			notice.getComment().setSelected(!notice.getComment().isSelected());
			// Only the row remembered in selected is unselected, by its index in comments.
			// Example: with row 2 selected, tapping row 5 selects row 5, clears row 2 and sets
			// selected to 5. Tapping row 5 again only unchecks it.
			if (selected != -1 && selected != position) {
				comments.get(selected).setSelected(false);
				selected = position;
			}else{
				selected = position;
			}
			notifyDataSetChanged();
			// Builds the selected nicknames as "a,b," with a trailing comma. A non-empty result
			// opens the input view and shows the bar, and commentMid is set from the comment just
			// tapped. An empty result hides both the input view and the bar.
			if (showSelected != null) {
				StringBuffer sb = new StringBuffer();
				for (Comment com : comments) {
					if (com != null) {
						if (com.isSelected()) {
							sb.append(com.getUser().getNickname());
							sb.append(",");
						}
					}
				}
				if (sb.length() > 0) {
					
					if (commentLayout != null) {
						InputViewUtil.initInputView((Activity) mContext,commentLayout, ((FragmentActivity)mContext).getSupportFragmentManager());
						commentLayout.setVisibility(View.VISIBLE);
					}
					showSelected.setText(sb.toString());
					selectedView.setVisibility(View.VISIBLE);
					VoiceBaseActivity.commentMid = Integer.valueOf(notice.getComment().getMid());
				}else {
					if (commentLayout != null) {
						commentLayout.setVisibility(View.GONE);
					}
					selectedView.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Plays or stops a row's voice comment from the "400-100" URL of its first media detail, and
	 * does nothing when the comment has no audio content.
	 */
	class VoiceClickListener implements OnClickListener {
		Notice notice;

		int position;
		
		public VoiceClickListener(Notice notice, int position) {
			this.notice = notice;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(notice.getComment().getaContent() != null){
				// There are three cases. With no earlier playback, this row starts and is
				// remembered. When another row was played, its flag is cleared through
				// comments.get(played) and this row starts. A second tap on the same row restarts
				// playback when the player is neither playing nor preparing, and otherwise stops
				// it and clears the flag. Example: tap row 3 and then row 7, and played ends at 7
				// with row 3's flag cleared.
				if (played == -1) {
					played = position;
					notice.getComment().setIsplayed(true);
					audioStreamer.startPlaying(notice.getComment().getaContent().getMediaDetails().get(0).getPicUrl("400-100"), false,R.id.content_voice);
				}else if (played != position && played != -1) {
					notice.getComment().setIsplayed(true);
					comments.get(played).setIsplayed(false);
					played = position;
					audioStreamer.startPlaying(notice.getComment().getaContent().getMediaDetails().get(0).getPicUrl("400-100"), false,R.id.content_voice);
				}else {
					if (!audioStreamer.isPlaying() && !audioStreamer.isPreparing()) {
						notice.getComment().setIsplayed(true);
						audioStreamer.startPlaying(notice.getComment().getaContent().getMediaDetails().get(0).getPicUrl("400-100"), false,R.id.content_voice);
					}else {
						audioStreamer.stopPlaying();
						notice.getComment().setIsplayed(false);
					}
				}
				notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Cancels only the last read task, and only while its status is RUNNING. It passes true, so
	 * the worker thread is interrupted; callbacks of tasks that already finished are not affected.
	 */
	public void stopTask(){
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);
	}
	
}
