/*
 * Shows one post: its author, title, body, pictures, optional music clip and a paged, expandable
 * list of comments, inside a portrait screen without a title bar. onCreate reads the post from the
 * "slm" extra and builds the views. It then starts getStarInitTask, which fetches the full post
 * and fills the header, and GetCommentTask, which loads the first comment page into group 1 of the
 * adapter. Two broadcast receivers and the player state callbacks keep the music controls and the
 * comments' played flags in step with the shared StreamingMediaPlayer. Posts made with emoji
 * motions, or sent files, become comments through AddCommentTask.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.widget.HorizontalListView;
import com.solralix.widget.SNSView;
import com.solralix.x63.adapter.ContentPicAdapter;
import com.solralix.x63.adapter.ExpandableCommentAdapter;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.AdUtils;
import com.solralix.x63.utils.DIYAppUtil;
import com.solralix.x63.utils.DataCarryer;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.FontSizeUtil;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.MediaUtils;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WidgetUtils;
import com.solralix.x63.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Also listens to the comment list's scroll so more comments load once the last row comes into
 * view.
 */
public class ContentActivity extends BaseContentActivity implements AbsListView.OnScrollListener{

	public static final int TYPE_CHANGE = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;

	private ImageView authorImage;
	private TextView authorName;
	private View authorView;
	private ImageButton ctrl;
	
	/**
	 * Holds the latest header fetch so onDestroy can cancel it; refresh replaces it with a new
	 * task.
	 */
	getStarInitTask initTask;
	
	private EditText title;
	private TextView time;
	private ProgressBar progressbar;
	Button contentVoice;
	private TextView musicTimeView;
	private TextView musicNameView;
	View musicLayout;
	/**
	 * ArrayList here is the project's entity type, not java.util's; only element 0 of musics is
	 * played or shown.
	 */
	private ArrayList<XFile> pics = new ArrayList<XFile>();
	private ArrayList<XFile> musics = new ArrayList<XFile>();
	private HorizontalListView hListView;

	/**
	 * Id of the view that last took over the shared player. The ctrl button compares against it to
	 * decide whether to start over or to pause and resume.
	 */
	private int nowviewid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The "slm" extra must hold a StarPoint; onCreate dereferences it at once, and its id must
		// parse as an integer for commentMid.
		starPoint = (StarPoint)getIntent().getSerializableExtra("slm");
		verify = getIntent().getBooleanExtra("verify", false);
		setContentView(R.layout.content);

		isShowNew = true;
		commentMid = Integer.valueOf(starPoint.getId());
		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		sendButton = (TextView) findViewById(R.id.send);
		selectedView = findViewById(R.id.recommend);
		showSelected = (TextView)findViewById(R.id.show_selected);
		clearView = findViewById(R.id.clear);
		initCommentButton(1);
		commentType = 2;//设置发评论的时候的类型

		initSend();
		initClean();

		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The header is inflated before any lookups because initHeadView reads all of its views
		// from it.
		header = mInflater.inflate(R.layout.content_head_new, null);
		initHeadView();
		initMenuView(verify?3:1);
		
		eCommentList = (ExpandableListView)findViewById(R.id.comment_list);
		// The header is added before setAdapter, which older ExpandableListView versions require.
		eCommentList.addHeaderView(header);
		eCommentList.setHeaderDividersEnabled(false);
		eCommentAdapter = new ExpandableCommentAdapter(this, fillCommentData(),"content" , false,selectedView,starPoint.getUser());
		eCommentList.setAdapter(eCommentAdapter);
		eCommentList.setOnScrollListener(this);
		eCommentList.setItemsCanFocus(true);
		// Assumes fillCommentData yields at least two groups; group 1 is the comment group that
		// paging and new comments work on.
		eCommentList.expandGroup(0);
		eCommentList.expandGroup(1);
		setOnCommentItemClickListener();
		// Loads the first page of comments, starting at offset "0"; onScrollStateChanged later
		// swaps in tasks for later pages.
		mTask = new GetCommentTask(this, "0",
				commentListener, starPoint.getId())
				.executeA(new String[] { null, null });
		new NewsReadTask(this).executeA(new Void[]{null,null});
		// Registered with the context, not locally, and paired with the unregister in onDestroy,
		// so progress updates arrive even while paused.
		registerReceiver(audioProgress, new IntentFilter("updateprogress"));
		//注册微信Api
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this,Constants.WEIXINKEY, true);
		SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
		FontSizeUtil.setFontSize((TextView)findViewById(R.id.content_title), 20, 25);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
		requestVisitors(starPoint.getId(), "0", header, 2);
		flowerLayout = findViewById(R.id.flower_layout);
		flowerList = (ListView)findViewById(R.id.flower_list);
		initBottomViews();
	}
	
	/**
	 * Receives player progress in milliseconds, while the bar's max is set in seconds from
	 * getTimes(). A progress of 65000 sets the bar to 65 and shows 1:05 against the clip length
	 * times 1000.
	 */
	private BroadcastReceiver audioProgress = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressbar != null && musics.size() > 0) {
				int progress = intent.getIntExtra("progress", 0);
				Log.d("player", "progress "+progress);
				progressbar.setProgress(progress / 1000);
				musicTimeView.setText(MediaUtils.formatDurationFromMs(progress) + "/"
						+ MediaUtils.formatDurationFromMs(musics.get(0).getTimes() * 1000));
			}
		}
	};
	/**
	 * Handles an emoji motion chosen in the input view: it posts it as a comment of type 11000 and
	 * may show it at once.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent
			.getSerializableExtra("motionitem");
			// The motion's adid is sent as the comment content, along with the currently selected
			// ids.
			new AddCommentTask(ContentActivity.this, 2,
			VoiceBaseActivity.commentMid, item.getAdid(),
			getSelectedIds().toString(), 11000, "")
			.executeA(new String[] { null, null });
			// Adds the comment locally before the server replies, at index 0 of group 1 so it
			// shows first.
			if(isShowNew){
				newcomment = new Comment();
				newcomment.setItem(item);
				newcomment.setCtype(11000);
				newcomment.setUser(SolraLixDragonApp.user);
				// The comment becomes a reply only when a comment being replied to exists, has a
				// user and is selected.
				if (currentReComment != null && currentReComment.user != null && currentReComment.isSelected()) {
					newcomment.toUser = currentReComment.getUser();
				}
				eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
				eCommentAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so motion sends are handled only while this
		// screen is in front.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver,
		new IntentFilter("com.solralix.action.motion.send"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the shared player is also stopped so audio does
		// not outlive the screen.
		unregisterReceiver(audioProgress);
		StreamingMediaPlayer.getInstance().stopPlaying();
		// Only a fetch that is still running is cancelled; a finished one is left alone.
		if (initTask!=null&&initTask.getStatus() == AsyncTask.Status.RUNNING) {
			initTask.cancel(true);
			initTask = null;
		}
		if (eCommentAdapter!=null) {
			eCommentAdapter.destory();
		}
	}
	private void initHeadView() {

		authorName = (TextView)header.findViewById(R.id.author_name);
		authorImage = (ImageView)header.findViewById(R.id.author_image);
		authorView = header.findViewById(R.id.publisher_layout);

		hListView = (HorizontalListView)header.findViewById(R.id.pic_pager_layout);
		title = (EditText)header.findViewById(R.id.news_title);
		title.setFocusable(false);
		time = (TextView)header.findViewById(R.id.time);
		newsContent = (TextView)header.findViewById(R.id.news_content);

		FontSizeUtil.setFontSize(title, 20, 25);
		FontSizeUtil.setFontSize(time, 10, 15);

		// Integer division runs first: a 1920 pixel screen gives 1920/5 = 384, times 2 = 768
		// pixels.
		hListView.getLayoutParams().height = SolraLixDragonApp.screenheight/5*2;
		flower = (ImageView)header.findViewById(R.id.flower);
		egg = (ImageView)header.findViewById(R.id.egg);
		starUp = (TextView)header.findViewById(R.id.up_star);
		starDown = (TextView)header.findViewById(R.id.down_star);
		upLayout = header.findViewById(R.id.up_layout);
		downLayout = header.findViewById(R.id.down_layout);
		DIYAppUtil.setViewGone(starDown);
		
		// The adapter and the click listener share the pics list, so updateUI refills it in place
		// instead of replacing it.
		adapter=new ContentPicAdapter(pics, hListView);
		hListView.setAdapter(adapter);
		hListView.setOnItemClickListener(new DetailPhotoOnClickListener(this,pics,starPoint));

		musicLayout = header.findViewById(R.id.music_layout);
		ctrl = (ImageButton) header.findViewById(R.id.ctrl);
		progressbar = (ProgressBar) header.findViewById(R.id.player_seekbar);
		musicTimeView = (TextView) header.findViewById(R.id.duration);
		musicNameView = (TextView)header.findViewById(R.id.music_title);
		contentVoice = (Button) header.findViewById(R.id.voice_content);
		// Opens a context menu for the body text and unregisters the view right after, so only a
		// long press shows it.
		newsContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ContentActivity.this.registerForContextMenu(v);
				ContentActivity.this.openContextMenu(v);
				ContentActivity.this.unregisterForContextMenu(v);
				return true;
			}
		});
		// Plays, pauses or resumes the first music clip. The pause flag and nowviewid decide which
		// one happens.
		ctrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (musics.size() > 0) {
					// Starts over when nothing is playing, preparing or paused, or when another
					// view owns the player. First tap starts the clip, second pauses it (pause
					// true), third resumes it because pause is true and nowviewid is still ctrl.
					if ((!StreamingMediaPlayer.getInstance().isPlaying() && !StreamingMediaPlayer.getInstance().isPreparing() && !pause[0])
							|| (nowviewid!=R.id.ctrl)) {
						ctrl.setBackgroundResource(R.drawable.music_parse);
						MediaEntity v = (MediaEntity) musics.get(0);
						StreamingMediaPlayer.getInstance().startPlaying(v.getMediaDetails().get(0).getPicUrl("400-100"), true,R.id.ctrl);
						nowviewid = R.id.ctrl;
					} else {
						if (StreamingMediaPlayer.getInstance().isPlaying() && !pause[0]) {
							ctrl.setBackgroundResource(R.drawable.music_play);
							StreamingMediaPlayer.getInstance().pausePlaying(R.id.ctrl);
							pause[0] = true;
						} else if (pause[0]) {
							ctrl.setBackgroundResource(R.drawable.music_parse);
							StreamingMediaPlayer.getInstance().resumePlaying(R.id.ctrl);
							pause[0] = false;
						}
					}
				}

			}
		});
		// Fetches the full post after every header view is bound, because updateUI writes to all
		// of them.
		initTask = new getStarInitTask();
		initTask.executeA(new Void[]{null,null});
		setFlowerListener(starPoint.getId(),0);
		AdUtils.showAd((LinearLayout)header.findViewById(R.id.ad_layout), this, SolraLixDragonApp.pushAds);
	}
	
	/**
	 * Shows a waiting dialog, fetches the post details off the UI thread, then fills the header
	 * with them.
	 */
	public class getStarInitTask extends com.solralix.x63.http.AsyncTask<Void, StarPoint, StarPoint>{

		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogMag.buildDialog2(ContentActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			dialog.show();
		}
		@Override
		protected StarPoint doInBackground(Void... params) {
			return getStarPoint();
		}
		@Override
		protected void onProgressUpdate(StarPoint... values) {
			super.onProgressUpdate(values);
			// Guards against an empty publish; only the first value is used.
			if(values==null || values.length == 0) return;
			updateUI(values[0]);
		}
		@Override
		protected void onPostExecute(final StarPoint result) {
			super.onPostExecute(result);
			// The dialog is closed before updateUI, so it goes away even when the fetch returned
			// null.
			dialog.dismiss();
			updateUI(result);
		}
		/**
		 * A null result leaves the header unchanged. Otherwise it sets the author, title, body,
		 * counts and date, then the pictures and music.
		 */
		private void updateUI(final StarPoint result){
			if (result!=null) {
				WidgetUtils.setEmojiText(authorName, result.getUser().getNickname());
				try {
					Picasso.with(SolraLixDragonApp.app).load(result.getUser().getHeadimage()).transform(
							new Transformation() {

								@Override
								public Bitmap transform(Bitmap source) {
									Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
									if (source!=null) {
										source.recycle();
									}
									return bmp;
								}

								@Override
								public String key() {
									return "";
								}
							}
							).into(authorImage);
					} catch (Exception e) {
					}
				// A tap on the author opens StubActivity hosting HomepageFragment, with the
				// author's id under "guid" in a nested bundle.
				authorView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ContentActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", result.getUser().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						ContentActivity.this.startActivity(intent);
					}
				});
				// The fetched post replaces the one from the intent, so later calls such as
				// refresh and the voice state checks see full data.
				starPoint = result;
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(Utils.changeText(SolraLixDragonApp.debug, result.getId(), result.getTitle()), ContentActivity.this);
				title.setText(html, TextView.BufferType.SPANNABLE);
				title.setHint(R.string.photo_title);

				result.getContent().replace("\u3000", " ");
				newsContent.setMovementMethod(LinkMovementMethod.getInstance());
				newsContent.setText(Html.fromHtml(result.getContent()));
				starDown.setText(""+result.getDownCount());
				starUp.setText(""+result.getUpCount());
				starUp.setText(String.valueOf(result.getUpCount()));
				// spDate must be epoch milliseconds as a numeric string; Long.parseLong throws on
				// anything else.
				time.setText(format.format(new Date(Long.parseLong(result.getSpDate()))));
				// Video count and photo files are kept in static DataCarryer fields for other
				// screens, and only when non-empty.
				if((result.getVideos()!=null&&result.getVideos().size()>0)||(result.getPhotos()!=null&&result.getPhotos().size()>0)){
					if (result.getVideos()!=null&&result.getVideos().size()>0) {
						DataCarryer.videoSize = result.getVideos().size();
					}
					if (result.getPhotos()!=null&&result.getPhotos().size()>0) {
						DataCarryer.picFiles = result.getPhotos();
					}
				}
				// Pictures are cleared and refilled; the strip is hidden when the post has none.
				pics.clear();
				pics.addAll(StarPoint.getAllPictures(result));
				adapter.notifyDataSetChanged();
				if(pics.size() == 0)
					hListView.setVisibility(View.GONE);
				else
					hListView.setVisibility(View.VISIBLE);
				// The music layout and its progress bar are set up only when the post has at least
				// one clip.
				musics.addAll(result.getMusics());
				if(musics.size() > 0)
					musicLayout.setVisibility(View.VISIBLE);
				else
					musicLayout.setVisibility(View.GONE);
				if (musics.size() > 0) {
					progressbar.setMax(musics.get(0).getTimes());
					musicTimeView.setText("0:00" + "/" + MediaUtils.formatDurationFromMs(musics.get(0).getTimes() * 1000));
					musicNameView.setText(musics.get(0).getName());
				}
			}
		}
		/**
		 * Runs on the background thread. It builds the detail request from the post id and the
		 * size lists for photos, music and video, and returns null unless the reply has status
		 * 200.
		 */
		StarPoint getStarPoint() {
			StarPoint point =null;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.GETSPD;
			paras.put("spid", ""+starPoint.getId());
			paras.put("pmtfs", "300-150,300-0,300-250");
			paras.put("mmtfs", "400-300,400-100,300-250");
			// Pads send a different order of video sizes and add imagetype 100.
			if(SolraLixDragonApp.ispad){
				paras.put("vmtfs", "200-100,300-250,200-102,300-150");
				paras.put("imagetype", "100");
			}else{
				paras.put("vmtfs", "200-100,300-250,300-150,200-102");
			}
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url), true, false);
			// The post fields come from the "attachment" object of the reply.
			if(json!=null&&json.optInt("status") == 200){
				json = json.optJSONObject("attachment");
				point =  new StarPoint();
				point.fillThis(json);
			}
			return point;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops at the last row, fewer comments than the
		// total are loaded, and no comment load is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&&eCommentAdapter!=null
				&&eCommentAdapter.getDatas().get(1)!=null
				&&eCommentAdapter.getDatas().get(1).getComments()!=null
				&&eCommentAdapter.getDatas().get(1).getComments().size()<getComments().getTotal()
				&&mTask.getStatus()!=AsyncTask.Status.RUNNING) {
			// The offset is the number of comments already loaded: with 20 of 45 shown, the next
			// request starts at "20".
			mTask = new GetCommentTask(this, ""+eCommentAdapter.getDatas().get(1).getComments().size(),
						commentListener, starPoint.getId())
						.executeA(new String[] { null, null });
			eCommentAdapter.getDatas();
		} 
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	/**
	 * A state of 10 means a file was sent. It is posted as a comment of type 400 whose content is
	 * the file's mid; the default of 3 ignores intents without a state.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {
		int state = intent.getIntExtra("state", 3);
		if(state == 10){
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			new AddCommentTask(this,
					commentType, Integer.valueOf(starPoint.getId()), "", sb.toString(), 400,
					String.valueOf(file.getMid())).executeA(new String[]{null,null});
		}
	}
	/**
	 * Player state callbacks, routed by the view that owns playback; a missing viewid counts as
	 * ctrl and a missing state as 2.
	 */
	@Override
	public void onReceiveStateCast(Intent intent) {
		int state = intent.getIntExtra("state", 2);
		int viewid = intent.getIntExtra("viewid", R.id.ctrl);
		Log.d("player", "state "+state);
		// For ctrl, state 1 takes ownership and clears every comment's played flag, and state 2
		// resets the music row to its start.
		if (viewid == R.id.ctrl) {
			if(state == 1){
				nowviewid = viewid;
				for (Comment com : getComments()) {
					com.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			}else if (state == 2) {
				if (musics.size() > 0) {
					ctrl.setBackgroundResource(R.drawable.music_play);
					progressbar.setProgress(0);
					musicTimeView.setText("0:00" + "/" + MediaUtils.formatDurationFromMs(musics.get(0).getTimes() * 1000));
				}
				
			}
		}else 
			if (viewid == R.id.content_voice) {
				// When a content_voice view starts playing, the music row is reset because ctrl no
				// longer owns the player.
				if (state == 1) {
					nowviewid = viewid;
					if (musics.size() > 0) {
					ctrl.setBackgroundResource(R.drawable.music_play);
					progressbar.setProgress(0);
					musicTimeView.setText("0:00" + "/" + MediaUtils.formatDurationFromMs(musics.get(0).getTimes() * 1000));
				}
				}else 
					if (state == 2) {
					for (Comment com : getComments()) {
						com.setIsplayed(false);
					}
					eCommentAdapter.notifyDataSetChanged();
				}
			}else if(viewid == R.id.voice_content){
				// For voice_content, state 1 takes ownership and clears the comments' played
				// flags; state 2 restores the play icon if the post has voices.
				if (state == 1) {
					nowviewid = viewid;
					for (Comment com : getComments()) {
						com.setIsplayed(false);
					}
					eCommentAdapter.notifyDataSetChanged();
				}else if(state == 2){
					if (starPoint.getMyVoices().size()>0) {
						contentVoice.setBackgroundResource(R.drawable.play_comment);
					}
				}
			}
	}

	/**
	 * Paused flag for the ctrl clip, read and flipped by its click listener.
	 */
	boolean[] pause = {false};
	
	/**
	 * Updates the header after one comment is removed: total 10 becomes 9, and the adapter's
	 * selected count also drops by one.
	 */
	public void changeComHead() {
		getComments().setTotal(getComments().getTotal()-1);
		eCommentAdapter.selected = eCommentAdapter.selected-1;
		eCommentAdapter.setCommentCount(getComments().getTotal());
		eCommentAdapter.notifyDataSetChanged();
	}
	/**
	 * Fetches the post again and redraws the header.
	 */
	@Override
	public void refresh() {
		initTask = new getStarInitTask();
		initTask.executeA(new Void[]{null,null});
	}
	/**
	 * Passes the result on to SNSView's SSO handler when one exists, so its sign-in flow can
	 * finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(SNSView.mSsoHandler!=null){
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Callback through which comment loads hand back their list.
	 */
	public interface GetCommentListener{
		void onGetComment(ArrayList<Comment> comments);
	}

	/**
	 * Groups always stay expanded; long presses are not consumed, and taps on a comment open its
	 * popup.
	 */
	public void setOnCommentItemClickListener() {
		eCommentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 这里要阻止用户合起评论和回复组
				return true;
			}
		});
		// Returning false leaves long presses to any other handler.
		eCommentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}

		});
		// The popup gets the group and child positions so it can find the tapped comment.
		eCommentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
						int groupPosition, int childPosition, long id) {
				showCommentPopupWindow(view, groupPosition,childPosition);
				return false;
			}
		});
	}
}
