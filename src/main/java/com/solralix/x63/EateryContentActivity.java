/*
 * Shows one post's detail screen: a header with the title, author badges, photos and an optional
 * voice clip, above a two-group expandable comment list that loads more comments as the user
 * scrolls to the bottom. onCreate reads the post from the launching intent, builds the header, and
 * starts the first comment page, the read-mark request and the detail fetch. Many fields used
 * here, such as starPoint, eCommentAdapter, mTask and the comment input views, are inherited from
 * BaseContentActivity and shared by the tasks, receivers and click handlers. getStarInitTask's
 * result replaces starPoint and repaints the header. A successful title edit sends a verify
 * broadcast through sendVertifyBoardCast.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.local.UpdateVersionSp;
import com.solralix.widget.HorizontalListView;
import com.solralix.widget.SNSView;
import com.solralix.x63.adapter.ContentPicAdapter;
import com.solralix.x63.adapter.ExpandableCommentAdapter;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.CommentDate;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.fragments.MainFtangFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.AdminInspectTask;
import com.solralix.x63.utils.DIYAppUtil;
import com.solralix.x63.utils.DataCarryer;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.DialogMag.TitleChangelistener;
import com.solralix.x63.utils.FontSizeUtil;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.WidgetUtils;
import com.solralix.x63.utils.media.StreamingMediaPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered as the comment list's scroll listener, so stopping a scroll at the bottom is what
 * triggers the next page of comments.
 */
public class EateryContentActivity extends BaseContentActivity implements OnScrollListener{
	
	/**
	 * The same list instance is handed to ContentPicAdapter and DetailPhotoOnClickListener, so it
	 * must be refilled in place and never reassigned.
	 */
	private ArrayList<XFile> pics = new ArrayList<XFile>();
	
	private TextView admin_name, ftagName ;
	private ImageView head_image, topFlag;
	private TextView time;
	private HorizontalListView hListView;
	private ImageView task_man_icon, changeTitle;
	private ImageView user_gender, user_vip;
	private TextView level;
	/**
	 * View id of the player control most recently reported as started by onReceiveStateCast; the
	 * header voice button compares against it to choose between pause/resume and a fresh start.
	 */
	private int nowviewid;
	private AdminInspectTask adminInspectTask;
	private getStarInitTask initTask;
	Button contentVoice;
	EditText title ;
	ListView lv;
	int fGroupIndex;
	int fChildIndex;
	public static final String DEL_SUCCESS = "del_success";
	public static final int TYPE_CHANGE = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;
	PopupWindow morePopupWindow;
	 ChangeTitleTask changeTitleTask;
	PasspsTask delpsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		starPoint = (StarPoint) getIntent().getSerializableExtra("slm");
		// -1 is the value when the caller passed no list position.
		fGroupIndex = getIntent().getIntExtra("group_index", -1);
		fChildIndex = getIntent().getIntExtra("child_index", -1);
		setContentView(R.layout.content);

		isShowNew = true;
		commentMid = Integer.valueOf(starPoint.getId());
		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		sendButton = (TextView) findViewById(R.id.send);
		selectedView = findViewById(R.id.recommend);
		showSelected = (TextView) findViewById(R.id.show_selected);
		clearView = findViewById(R.id.clear);
		initCommentButton(1);
		commentType = 2;
		initSend();
		initClean();
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);

		// Inflated with no parent and attached later through addHeaderView; initHeadView reads its
		// child views, so this must come first.
		header =  ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.eatery_listview_head, null);

		// Besides finding views, initHeadView starts the detail fetch, so starPoint must already
		// be set here.
		initHeadView();
		initMenuView(2);

		final ImageView more = (ImageView) findViewById(R.id.more);
		
		// The first-time icon stays until a logged-in user opens the menu, because the flag is
		// only cleared inside the login callback.
		if (UpdateVersionSp.isFirstOpenDetailMoreMenu()) {
			more.setImageResource(R.drawable.news_detail_first);
		} else {
			more.setImageResource(R.drawable.news_detail_normal);
		}
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoginHelper.login(EateryContentActivity.this, new View.OnClickListener() {
					public void onClick(View v) {
						showMoreItem(more, 2);
						more.setImageResource(R.drawable.news_detail_normal);
						UpdateVersionSp.setHadOpenDetailMoreMenu();
					}
				});
			}
		});

		// First page of comments starts at offset "0"; later pages reuse mTask with the loaded
		// count as the offset.
		mTask = new GetCommentTask(this, "0", commentListener, starPoint
				.getId());
		mTask.executeA(new String[] { null, null });

		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout),
				getSupportFragmentManager());
		
		NewsReadTask newsReadTask=new NewsReadTask(this);
		newsReadTask.executeA(new Void[]{null,null});
		
		// Creates the shared messaging SDK handle on the application class and registers the app
		// key every time this screen is created.
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY,true);
		SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
		FontSizeUtil.setFontSize((TextView) findViewById(R.id.content_title) , 20 , 25);
		
		requestVisitors(starPoint.getId(), "0", header, 2);
		
		eCommentList = (ExpandableListView) findViewById(R.id.comment_list);
		eCommentList.addHeaderView(header);
		eCommentList.setHeaderDividersEnabled(false);
        eCommentAdapter = new ExpandableCommentAdapter(this, fillCommentData(), "content", false, selectedView, starPoint.getUser());
		eCommentList.setAdapter(eCommentAdapter);
		eCommentList.setOnScrollListener(this);
		eCommentList.setItemsCanFocus(true);

		// Group 1 holds the comment list that paging, the motion receiver and changeComHead all
		// read and modify.
		eCommentList.expandGroup(0);
		eCommentList.expandGroup(1);
		setOnCommentItemClickListener();
		
		// The handler's single message, about one second after creation, carries out the intent's
		// task_item and show_comment requests.
		handler.sendEmptyMessageDelayed(0, 1000);

		flowerLayout = findViewById(R.id.flower_layout);
		flowerList = (ListView) findViewById(R.id.flower_list) ;
		
		initBottomViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so motion-send broadcasts are only
		// handled while the screen is in the foreground.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver,	
				new IntentFilter("com.solralix.action.motion.send"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}
	
	/**
	 * Reads the launching intent each time a message arrives: task_item opens the inspection popup
	 * with spid and position (default 0), and show_comment clicks the inherited showComment view.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(getIntent().getBooleanExtra("task_item", false)){
				showInspectView(getIntent().getStringExtra("spid"), getIntent().getIntExtra("position", 0));
			}
			boolean performShowComment = getIntent().getBooleanExtra("show_comment", false);
			if(performShowComment){
				showComment.performClick();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message so it cannot open a popup or click a view after
		// destruction.
		handler.removeMessages(0);
		// Only the task currently referenced by each field is cancelled; mTask is replaced on
		// every page load, so only the latest one is reached.
		if(initTask!=null){
			initTask.cancel(true);
			initTask = null;
		}
		
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		
		if(eCommentAdapter != null) {
			eCommentAdapter.destory();
		}
		System.gc();
	}

	/**
	 * Called after a comment is removed: lowers both the stored total and the adapter's selected
	 * counter by one, e.g. a total of 12 becomes 11 and the header count redraws as 11.
	 */
	public void changeComHead() {
		getComments().setTotal(getComments().getTotal()-1);
		eCommentAdapter.selected -- ;
		eCommentAdapter.setCommentCount(getComments().getTotal());
		eCommentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows a waiting dialog, fetches the post details with getStarPoint, then dismisses the
	 * dialog and repaints the header from the result.
	 */
	public class getStarInitTask extends com.solralix.x63.http.AsyncTask<Void, StarPoint, StarPoint>{
		Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 dialog = DialogMag.buildDialog2(EateryContentActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			dialog.show();
		}
		@Override
		protected StarPoint doInBackground(Void... params) {
			
			return getStarPoint();
		}
		@Override
		protected void onPostExecute(StarPoint result) {
			super.onPostExecute(result);
			dialog.dismiss();
			updateUI(result);
		}

		/**
		 * A null result, which getStarPoint returns on any failed request, leaves the header and
		 * starPoint unchanged.
		 */
		private void updateUI(StarPoint result) {
			if(result != null){
				starPoint = result;
				
				WidgetUtils.setEmojiText(title, result.getTitle());
				// spDate is parsed as epoch milliseconds. A future date shows the top flag
				// drawable; a past date with best or top nonzero shows the good icon; a past date
				// with both zero hides the flag.
				long timeValue = Long.parseLong(result.getSpDate());
				if (timeValue <= System.currentTimeMillis()
						&&result.getBest() == 0&&  result.getTop() ==0) {
					topFlag.setVisibility(View.GONE);
				} else {
					topFlag.setVisibility(View.VISIBLE);
					if (timeValue > System.currentTimeMillis())
						topFlag.setImageResource(R.drawable.tl_news_top_flag);
					else
						topFlag.setImageResource(R.drawable.tl_news_good_icon);
				}
				title.setHint(R.string.photo_title);
				starDown.setText(""+ result.getDownCount());
				starUp.setText(String.valueOf(result.getUpCount()));
				time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(result.getSpDate())));
				// Tag id 0 hides the label; the text is still looked up, and an id missing from
				// ftangsMap yields null text.
				if (result.getFtagid()==0) 
					ftagName.setVisibility(View.GONE);
				else
					ftagName.setVisibility(View.VISIBLE);
				ftagName.setText(SolraLixDragonApp.ftangsMap.get(result.getFtagid()));
				
				// Genders 1 and 2 pick their icons; any other value leaves the icon as it was.
				if(result.getUser().getGender() == 1){
					user_gender.setImageResource(R.drawable.male_icon);
				}
				else if(result.getUser().getGender() == 2){
					user_gender.setImageResource(R.drawable.female_icon);
				}
				// Each of the three listed codes selects its own badge drawable and shows it; any
				// other code hides the badge.
				switch (result.getUser().getRcode()) {
				case 1999:
					task_man_icon.setImageResource(R.drawable.user_admin_icon);
					task_man_icon.setVisibility(View.VISIBLE);
					break;
				case 1100:
					task_man_icon.setImageResource(R.drawable.user_master_icon);
					task_man_icon.setVisibility(View.VISIBLE);
					break;
				case 1110:
					task_man_icon.setImageResource(R.drawable.user_editor_icon);
					task_man_icon.setVisibility(View.VISIBLE);
					break;
				default:
					task_man_icon.setVisibility(View.GONE);
					break;
				}

				admin_name.setText(result.getUser().getNickname());
				level.setText("LV"+String.valueOf(result.getUser().getUser_level()));
				if(result.getUser().getVip() == 0){
					user_vip.setVisibility(View.GONE);
				}
				else{
					user_vip.setVisibility(View.VISIBLE);
				}
				// The carried photo list is only overwritten when the result has photos, so an
				// empty result keeps the previous value.
				if(result.getPhotos() != null && result.getPhotos().size()>0)
				DataCarryer.picFiles = result.getPhotos();
				
				// Refilled in place so the adapter and the photo click listener, which hold this
				// same list, see the new pictures.
				pics.clear();
				pics.addAll(StarPoint.getAllPictures(result));
				adapter.notifyDataSetChanged();
				
				// The transformation builds a rounded copy and recycles the source afterwards, as
				// Picasso requires when a transformation returns a new bitmap.
				Picasso.with(SolraLixDragonApp.app).load(result.getUser().getHeadimage())
				.placeholder(R.drawable.default_circle_user_img)
				.transform(new Transformation() {
					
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
				}).into(head_image);
				adapter.notifyDataSetChanged();
				
				// Shows the voice button only when the post has a clip, labelled with the first
				// clip's getTimes value.
				if (result.getMyVoices().size()>0) {
					contentVoice.setVisibility(View.VISIBLE);
					contentVoice.setText(result.getMyVoices().get(0).getTimes()+"");
				}else {
					contentVoice.setVisibility(View.GONE);
				}
			}
		}

	    /**
	     * Requests the post by uid, token and spid plus fixed format strings; only status 200
	     * produces a StarPoint, filled from the "attachment" object, and anything else returns
	     * null.
	     */
	    StarPoint getStarPoint() {
	        StarPoint sp = null;
	        HashMap<String, String> paras = new HashMap<String, String>();
	        String url = Constants.GETSPD;
	        paras.put("uid", SolraLixDragonApp.myuserid);
	        paras.put("token", SolraLixDragonApp.token);
	        paras.put("spid", "" + starPoint.getId());
	        paras.put("pmtfs", "300-150,300-0,300-250");
			paras.put("mmtfs", "400-300");
			paras.put("mvmtfs", "400-300");
			paras.put("vmtfs", "200-100,300-250,300-150,200-102");
	        JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true,false);
	        if (json != null && json.optInt("status") == 200) {
	            json = json
	                    .optJSONObject("attachment");
	             sp = new StarPoint();
	            sp.fillThis(json);
	        }
	        return sp;
	    }
	}
	
	/**
	 * Handles a motion item chosen in the input panel: posts it as a comment of type 11000 with
	 * the currently selected ids, and when isShowNew is set inserts a local copy at the top of
	 * group 1.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			AddCommentTask addCommentTask = new AddCommentTask(EateryContentActivity.this, 2, commentMid, item.getAdid(),
					EateryContentActivity.this.getSelectedIds().toString(),11000,"");
			addCommentTask.executeA(new String[] { null, null });
			
			if(EateryContentActivity.this.isShowNew) {
				newcomment = new Comment();
				newcomment.setItem(item);
				newcomment.setCtype(11000);
				newcomment.setUser(SolraLixDragonApp.user);
				// The local copy is addressed to the selected comment's author only when a reply
				// target exists, has a user and is still selected.
				if(currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()){
					newcomment.toUser = currentReComment.getUser();
				}
				eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
				eCommentAdapter.notifyDataSetChanged();
				
			}
		}
		
	};


	/**
	 * Binds every header view, wires its click handlers, shows the title editor only to users
	 * holding one of three rights codes, then starts the detail fetch and the flower listener for
	 * this post.
	 */
	private void initHeadView(){
		title = (EditText) header.findViewById(R.id.title);
		title.setFocusable(false);
		topFlag = (ImageView) header.findViewById(R.id.top_flag);
		changeTitle = (ImageView) header.findViewById(R.id.change_title);
		
		time = (TextView) header.findViewById(R.id.admin_time);
		head_image = (ImageView) header.findViewById(R.id.head_image);

		admin_name = (TextView) header.findViewById(R.id.admin_name);
		task_man_icon = (ImageView) header.findViewById(R.id.task_man_icon);
		user_gender = (ImageView) header.findViewById(R.id.user_gender);
		user_vip = (ImageView) header.findViewById(R.id.user_vip);
		level = (TextView) header.findViewById(R.id.level);
		ftagName = (TextView) header.findViewById(R.id.ftag_name);


		starUp = (TextView) header.findViewById(R.id.up_star);
		starDown = (TextView) header.findViewById(R.id.down_star);

		upLayout = header.findViewById(R.id.up_layout);
		downLayout = header.findViewById(R.id.down_layout);
		
		hListView = (HorizontalListView) header.findViewById(R.id.pic_pager_layout);
		//限用踩
		DIYAppUtil.setViewGone(starDown);
		adapter = new ContentPicAdapter(pics, hListView);
		hListView.setAdapter(adapter);
		// Receives the same pics list the adapter uses, so taps map to the pictures currently
		// displayed.
		hListView.setOnItemClickListener(new DetailPhotoOnClickListener(EateryContentActivity.this, pics, starPoint));
		
		flower = (ImageView) header.findViewById(R.id.flower);
		egg = (ImageView) header.findViewById(R.id.egg);
		contentVoice = (Button) header.findViewById(R.id.voice_content);
		
		// Scales the layout's declared height by the app-wide factor, e.g. 200 px with a scale of
		// 1.5 becomes 300 px.
		hListView.getLayoutParams().height = (int) (hListView.getLayoutParams().height*SolraLixDragonApp.auto_fit_scale);
		
		// When the player is playing and the header button started it, taps toggle pause[0]
		// between pause and resume; otherwise the first clip starts from its "400-300" URL and the
		// button shows the pause drawable.
		contentVoice.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(starPoint!=null&&starPoint.getMyVoices().size()>0){
					if ((StreamingMediaPlayer.getInstance().isPlaying())&&nowviewid==R.id.voice_content) {
						if (!pause[0]) {
							contentVoice.setBackgroundResource(R.drawable.eatery_play);
							StreamingMediaPlayer.getInstance().pausePlaying(R.id.voice_content);
							pause[0]=true;
						}else if (pause[0]) {
							contentVoice.setBackgroundResource(R.drawable.eatery_pause);
							StreamingMediaPlayer.getInstance().resumePlaying(R.id.voice_content);
							pause[0]=false;
						}
					}else{
						contentVoice.setBackgroundResource(R.drawable.eatery_pause);
						MediaEntity v= starPoint.getMyVoices().get(0);
						StreamingMediaPlayer.getInstance().startPlaying(
								v.getMediaDetails().get(0).getPicUrl(400+"-"+300),true, R.id.voice_content);
					}
				}
			}
		});
		
		head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(starPoint!=null) {
					Intent intent = new Intent(EateryContentActivity.this, StubActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("guid", starPoint.getUser().getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					// CLEAR_TOP reuses an existing StubActivity in the task and closes the
					// activities above it instead of stacking another.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		ftagName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EateryContentActivity.this, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ftagid", starPoint.getFtagid());
				bundle.putString("ftagname", SolraLixDragonApp.ftangsMap.get(starPoint.getFtagid()));
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", MainFtangFragment.class);
				startActivity(intent);
			}
		});
		// Rights 102, 0 or 104 each enable title editing; any other set keeps the title
		// unfocusable and hides the edit icon.
		java.util.ArrayList<Integer>rightList=SolraLixDragonApp.user.getRights();
		if (rightList.contains(102)||rightList.contains(0)
				||rightList.contains(104)) {
			changeTitle.setVisibility(View.VISIBLE);
			title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogMag.TitleClick(title, EateryContentActivity.this, starPoint.getTop(), starPoint.getBest(), changelistener);
				}
			});
		}else {
			title.setFocusable(false);
			changeTitle.setVisibility(View.GONE);
		}
	
	// The detail fetch refreshes the header with server values over whatever the intent's
	// StarPoint held; refresh() starts the same task again.
	initTask = new getStarInitTask();
	initTask.executeA(new Void[]{null,null});
	
	setFlowerListener(starPoint.getId(), 0);
	}
	/**
	 * An empty title only shows the photo_title hint as a toast; a non-empty title is sent by
	 * ChangeTitleTask.
	 */
	TitleChangelistener changelistener = new TitleChangelistener() {
		public void onTitleChange() {
			if(title.getText().toString()!=null&&title.getText().toString().length()>0) {
				changeTitleTask = new ChangeTitleTask(EateryContentActivity.this, passspListener);
				changeTitleTask.executeA(new Void[]{null,null});
			}else {
				Toast.makeText(EateryContentActivity.this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shared waiting dialog, created lazily by ChangeTitleTask and reused by later edits.
	 */
	Dialog dialog;
	public interface  OnPassspListener {
		
		void  onPasssp();
	}
	
	OnPassspListener passspListener = new OnPassspListener() {
		public void onPasssp() {	
			delpsTask = new PasspsTask(true);
			delpsTask.executeA(new Void[]{null,null});
		}
	};
	/**
	 * 更改标题
	 */
	public class  ChangeTitleTask extends com.solralix.x63.http.AsyncTask<Void, Void, Boolean> {

		Context context;
		OnPassspListener listener;
		public ChangeTitleTask(Context context,OnPassspListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built once, so repeated title edits show and dismiss the same dialog.
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(EateryContentActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			}
			dialog.show();
		}

		/**
		 * Posts the edited title with the user, app and post ids; only a response with status 200
		 * counts as success.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean ispassSp = false;
			HashMap<String, String> paraMap = new HashMap<String, String>();
			String getUrl = Constants.UPDATETITLE;
			paraMap.put("uid", SolraLixDragonApp.myuserid);
			paraMap.put("token", SolraLixDragonApp.token);
			paraMap.put("appid", Constants.PID);
			paraMap.put("sid", Constants.SID);
			paraMap.put("spid", starPoint.getId());
			paraMap.put("title", title.getText().toString());
			JSONObject json = ServerStub.postJSON(getUrl,
					ServerStub.buildParams(paraMap));
			if (json != null && json.optInt("status") == 200) {
				ispassSp = true;
			} else {
				ispassSp = false;
			}
			return ispassSp;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// On success the verify broadcast carries the post id so other screens can pick up the
			// change.
			if (result) {
				Toast.makeText(context, context.getText(R.string.save_success),
						Toast.LENGTH_SHORT).show();
				sendVertifyBoardCast(false, starPoint.getId());
				
			} else {
				Toast.makeText(context, context.getText(R.string.pass_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 标记为已读
	 */
	public class NewsReadTask extends com.solralix.x63.http.AsyncTask<Void, Void, Integer> {
		/**
		 * Marks the post as read on the server; doInBackground returns -1 when no JSON comes back,
		 * otherwise the response status, and no onPostExecute uses it.
		 */
		Context context;
		public NewsReadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paraMap = new HashMap<String, String>();
			String getUrl = Constants.NEWSREADED;
			paraMap.put("uid", SolraLixDragonApp.myuserid);
			paraMap.put("token", SolraLixDragonApp.token);
			paraMap.put("spid", "" + starPoint.getId());
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paraMap, getUrl), false);
			if (json == null) {
				return -1;
			}
			return json.optInt("status");
		}
	}

	/**
	 * Left empty; paging depends only on scroll-state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops with the last row visible, the loaded count is
		// below the total and no load is running. E.g. 20 loaded of 57 requests offset "20".
		if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1){
			if(eCommentAdapter !=null
					&&eCommentAdapter.getDatas()!=null
					&&eCommentAdapter.getDatas().get(1)!=null
					&&eCommentAdapter.getDatas().get(1).getComments() != null
					&&eCommentAdapter.getDatas().get(1).getComments().size() < getComments().getTotal()
					&& mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new GetCommentTask(EateryContentActivity.this, ""+eCommentAdapter.getDatas().get(1).getComments().size(), commentListener, starPoint
						.getId());
				mTask.executeA(new String[] { null, null });
			}
		}
	}


	/**
	 * Re-fetches the post details and repaints the header through a new getStarInitTask.
	 */
	@Override
	public void refresh() {
		initTask = new getStarInitTask();
		initTask.executeA(new Void[]{null,null});
	}

	public interface GetCommentListener {
		public void onGetComment(ArrayList<Comment> result);
	}

	/**
	 * Opens the moderation popup over the whole window. Dismissing it by any route, including the
	 * close button and an outside touch, finishes this activity through the dismiss listener.
	 */
	private void showInspectView(final String spid, final int position) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.inspect_pop, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		Drawable dr = getResources().getDrawable(R.drawable.inspect_pop_up);
		popupWindow.setBackgroundDrawable(dr);
		if(!popupWindow.isShowing()){
			popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			popupWindow.setContentView(layout);
			
			if(SolraLixDragonApp.ispad){
				// On a pad the popup is 400x300, centred horizontally with its top 420 px above
				// the bottom, e.g. a 1280x800 screen places it at x 440, y 380.
				popupWindow.update((SolraLixDragonApp.screenwidth - 400)/2, SolraLixDragonApp.screenheight - 420, 400, 300);
			}else{
				if (SolraLixDragonApp.screenheight<800) {
					// Phones shorter than 800 px get half the screen height: at 720 px the top is
					// 720 - 240 - 120 = 360 and the height is 360; taller screens get a third,
					// e.g. 1280 px gives top 734 and height 426.
					popupWindow.update(20, (SolraLixDragonApp.screenheight- (SolraLixDragonApp.screenheight/3)-120), SolraLixDragonApp.screenwidth - 40, (SolraLixDragonApp.screenheight/2));
				}else {
					popupWindow.update(20, (SolraLixDragonApp.screenheight- (SolraLixDragonApp.screenheight/3)-120), SolraLixDragonApp.screenwidth - 40, (SolraLixDragonApp.screenheight/3));
				}
				
			}
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					EateryContentActivity.this.finish();
					
				}
			});

		}

		final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.select_radio);
		final EditText inspectContent = (EditText) layout.findViewById(R.id.inspect_content);
		layout.findViewById(R.id.submit_top).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one moderation request runs at a time; a tap while one is running just
				// shows the wait toast.
				if(adminInspectTask != null && adminInspectTask.getStatus() == AsyncTask.Status.RUNNING){
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.running_wait), Toast.LENGTH_SHORT).show();
				}else{
					// Submit needs non-blank text; the ignore button below has no such check.
					if (inspectContent.getText().toString().trim().equals("")) {
						Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
					} else {
						// The first radio maps to 3, the second to 2 and the third to 1; with
						// nothing checked the level stays 0, the same value the ignore button
						// sends.
						int level = 0;
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.level_1:
							level = 3;
							break;
						case R.id.level_2:
							level = 2;
							break;
						case R.id.level_3:
							level = 1;
							break;
						}
						adminInspectTask = new AdminInspectTask(spid, String.valueOf(level), inspectContent.getText().toString(), new AdminInspectTask.InspectCallback() {

							@Override
							public void postInspectResult(boolean msg) {
								// On success the popup is dismissed, which already finishes the
								// activity, and the position is broadcast so the task list can
								// update; the isFinishing guard avoids a second finish call.
								if(msg){
									popupWindow.dismiss();
									Intent intent = new Intent("com.solralix.x63.task");
									intent.putExtra("position", position);
									SolraLixDragonApp.app.sendBroadcast(intent);
									if(!EateryContentActivity.this.isFinishing())
										EateryContentActivity.this.finish();
								}
							}
						});
						adminInspectTask.executeA(new Void[] { null, null });
					}
				}
			}
		});
		layout.findViewById(R.id.inspect_ignore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(adminInspectTask != null && adminInspectTask.getStatus() == AsyncTask.Status.RUNNING){
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.running_wait), Toast.LENGTH_SHORT).show();
				}else{
					adminInspectTask = new AdminInspectTask(spid, "0", inspectContent.getText().toString(), new AdminInspectTask.InspectCallback() {

						@Override
						public void postInspectResult(boolean msg) {
							if(msg){
								popupWindow.dismiss();
								Intent intent = new Intent("com.solralix.x63.task");
								intent.putExtra("position", position);
								SolraLixDragonApp.app.sendBroadcast(intent);
								if(!EateryContentActivity.this.isFinishing())
									EateryContentActivity.this.finish();
							}
						}
					});
					adminInspectTask.executeA(new Void[] { null, null });
				}
			}
		});
		layout.findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Only state 10 (default 3) acts: it posts a comment of type 400 that carries the sent file's
	 * mid and no item id.
	 */
	@Override
	public void onReceiveSendCast(Intent intent){
		int state = intent.getIntExtra("state", 3);
		if(state == 10){
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			AddCommentTask addCommentTask = new AddCommentTask(this, 2, Integer.valueOf(starPoint.getId()), "",
					sb.toString(),400,String.valueOf(file.getMid()));
			addCommentTask.executeA(new String[] { null, null });
		}
	}
	
	/**
	 * Player state broadcasts, with state defaulting to 2 and viewid to R.id.ctrl. For the comment
	 * voice view, state 1 records it as current and state 2 clears every comment's played flag.
	 * For the header button, state 1 records it and clears the flags, and state 2 resets the
	 * button to the play drawable.
	 */
	@Override
	public void onReceiveStateCast(Intent intent){
		int state = intent.getIntExtra("state", 2);
		int viewid = intent.getIntExtra("viewid", R.id.ctrl);
		Log.d("player", "state "+state);
		
		if (viewid==R.id.content_voice) {
			if (state==1) {
				nowviewid = viewid;
			}else if (state == 2) {
				for (Comment eachComment : getComments()) {
					eachComment.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			}
		}else if (viewid==R.id.voice_content) {
			if (state == 1) {
				nowviewid = viewid;
				for (Comment eachComment : getComments()) {
					eachComment.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			}else if (state == 2) {
				if (starPoint.getMyVoices().size()>0) {
					contentVoice.setBackgroundResource(R.drawable.eatery_play);
				}
				
			}
		}
	}
	/**
	 * pause[0] is true while the header clip has been paused by its button; only that click
	 * handler sets and clears it.
	 */
	boolean []pause = {false};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the SNS single-sign-on handler when one is pending.
		if (SNSView.mSsoHandler != null) {
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置回复的点击事件.
	 */
	public void setOnCommentItemClickListener() {
		eCommentList.setOnGroupClickListener(new OnGroupClickListener() {  //一级评论的点击事件
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups 0 and 1, expanded in onCreate,
				// can never be collapsed by a tap.
				return true;
			}
		});
		eCommentList.setOnChildClickListener(new OnChildClickListener() {   //二级评论的点击事件，即点击评论列表的事件

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				showCommentPopupWindow(view,groupPosition,childPosition);
				// Returning false after opening the comment popup lets the list's default
				// child-click handling continue.
				return false;
			}
		});

	}


	
}
