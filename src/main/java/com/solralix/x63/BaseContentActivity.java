/*
 * Runs the shared detail-screen behaviour on top of the comment activity it extends: the bottom
 * bar, the share menus, the flower and egg reactions, the visitor strip, flower and media
 * purchases, and the moderator "more" popup. A subclass must assign the public views (starUp,
 * starDown, upLayout, downLayout, flowerLayout, flowerList, header, egg, flower) before it calls
 * initBottomViews, initMenuView and setFlowerListener, because those methods attach listeners to
 * them straight away. Most actions go through LoginHelper.login first and only then run their
 * click body. Network work is done by the nested task classes, whose result callbacks update the
 * shared starPoint and the count labels. Paid actions run a PayOrderTask and then refresh the
 * counts or queue a download.
 */
package com.solralix.x63;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.local.UpdateVersionSp;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.Analytics.AnalytickeyUtil;
import com.solralix.x63.adapter.ContentPicAdapter;
import com.solralix.x63.download.DownloadManager;
import com.solralix.x63.download.DownloadUtil;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Comment;
import com.solralix.x63.entity.CommentDate;
import com.solralix.x63.entity.FlowerPriceItem;
import com.solralix.x63.entity.FlowerXpurchase;
import com.solralix.x63.entity.Freaders;
import com.solralix.x63.entity.Fuser;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.fragments.DownloadParentFragment;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.fragments.PaySelectFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.http.task.AddGoodTask;
import com.solralix.x63.http.task.AddGoodTask.AddGoodCallback;
import com.solralix.x63.http.task.BasePayTask.PayResult;
import com.solralix.x63.http.task.FreaderTask;
import com.solralix.x63.http.task.FreaderTask.FreadersCallback;
import com.solralix.x63.http.task.GetFlowerListTask;
import com.solralix.x63.http.task.GetFlowerListTask.FlowerListListener;
import com.solralix.x63.http.task.PayOrderTask;
import com.solralix.x63.http.task.PushNewsTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WeixinShareUtil;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BaseContentActivity extends BaseCommentActivity {

	/**
	 * Label showing starPoint's up (flower) count; buyFlower and DoactionTask rewrite it after a
	 * successful action.
	 */
	public TextView starUp;

	/**
	 * Label showing the egg count as plain digits; every handler that changes it parses this text
	 * with Integer.valueOf, so it must hold a number or be empty.
	 */
	public TextView starDown;


	/**
	 * "More" icon; initMenuView shows it, and onKeyDown uses its non-null state to decide whether
	 * the menu key opens the popup.
	 */
	public ImageView menuView;

    /**
     * Content adapter whose first image (getfImage) is captured as the thumbnail for the Weixin
     * shares.
     */
    public ContentPicAdapter adapter;

	public ImageView egg;

	public ImageView flower;

	/**
	 * Last visitor response; showVisitors reads its total count for the ninth "more" tile, so it
	 * must be set before fusers is rendered.
	 */
	public Freaders freadersEntry;

	public View upLayout;

	public View downLayout;
	
	/**
	 * Set on the first egg throw and never cleared, so only one egg action per activity instance
	 * reaches the server.
	 */
	private boolean action = false;
	
	public View flowerLayout;
	
	public ListView flowerList;
	
	FlowerListAdapter flowerAdapter;
	
	/**
	 * Visitor users shown in the strip; requestVisitors replaces its contents on every response.
	 */
	public List<Fuser> fusers = new ArrayList<Fuser>();
	
	/**
	 * List type passed to FreaderTask and to the full visitor list screen; it starts at 2 and
	 * requestVisitors overwrites it.
	 */
	private int freaderListType = 2;
	
	GetFlowerListTask getFlowerTask;
	
	Dialog waitFlowerListDlg;
	
	Dialog dialog;
	
	/**
	 * Unused here; subclasses may keep their running request in it.
	 */
	public com.solralix.x63.http.AsyncTask mTask;
	
    public boolean verify;
    public int mtype;
	
	/**
	 * Origin and menu type constants; showMoreItem compares its type argument with C_TYPE, E_TYPE,
	 * R_TYPE and S_TYPE to decide which popup entries appear.
	 */
	public static final int FROM_TIMELINE = 0;
	public static final int FROM_MUSIC = 1;
	public static final int C_TYPE = 1;
	public static final int E_TYPE = 2;
	public static final int R_TYPE = 3;
	public static final int S_TYPE = 4;
	
	
	 /**
	  * Broadcast action sent by DelPageTask after the server confirms a removal.
	  */
	 public static final String DEL_SUCCESS = "del_success";

    /**
     * View holding the visitor strip; buyFlower and DoactionTask pass it to requestVisitors to
     * redraw the strip after a change.
     */
    public View  header;
	
	
	
	/**
	 * Cached flower price list; once it holds items, the gift button opens the list without
	 * another network request.
	 */
	List<FlowerPriceItem> items = new ArrayList<FlowerPriceItem>();
	


	
	/**
	 * Binds the bottom bar: it swaps the comment entry for the keyboard toggle, looks up the bar
	 * views, then wires share, comment and gift; flowerLayout and flowerList must already be set
	 * because initBuyFlower uses them.
	 */
	public void initBottomViews(){
	
		keyBoardView = findViewById(R.id.key_icon);

		comment.setVisibility(View.GONE);
		keyBoardView.setVisibility(View.VISIBLE);
		
		
		commLayout = findViewById(R.id.comment_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		contentShare = findViewById(R.id.bottom_support);
		showComment = findViewById(R.id.bottom_comment);
		buyFlower = findViewById(R.id.bottom_gift);

		share();
		showComment();

		initBuyFlower();
	}
	
	

	/**
	 * The comment button and the keyboard icon flip between the bottom bar and the comment input,
	 * so only one of the two layouts is visible at a time.
	 */
	private void showComment(){

		showComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomLayout.setVisibility(View.GONE);
				commLayout.setVisibility(View.VISIBLE);
				showSoftInputKeyBoard();
			}
		});

		keyBoardView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                bottomLayout.setVisibility(View.VISIBLE);
                commLayout.setVisibility(View.GONE);
                // Also hides the input container (the emoji panel area) so that returning to the
                // bar leaves nothing open below it.
                findViewById(R.id.input_container).setVisibility(View.GONE);
                hideSoftInputKeyBoard(v);
			}
		});
	}
	
	/**
	 * Stores the menu type that openMenu later passes to showMoreItem; the icon shows the
	 * first-time variant until the popup has been opened once.
	 */
	public void initMenuView(int type) {
		mtype = type;
		menuView = (ImageView) findViewById(R.id.more);
		if(UpdateVersionSp.isFirstOpenDetailMoreMenu()){
			menuView.setImageResource(R.drawable.news_detail_first);
		}else{
			menuView.setImageResource(R.drawable.news_detail_normal);
		}
		menuView.setVisibility(View.VISIBLE);
		menuView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseContentActivity.this,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openMenu();
					}
				});
			}
		});
	}
	
	/**
	 * Opening the menu swaps the icon back to normal and records that it was opened, so later
	 * screens show the normal icon.
	 */
	private void openMenu(){
		
		showMoreItem(menuView, mtype);
		menuView.setImageResource(R.drawable.news_detail_normal);
		UpdateVersionSp.setHadOpenDetailMoreMenu();
	}
	
	/**
	 * Loads the first page of visitors for spid and redraws the strip inside parent; the start
	 * argument is not sent, since the request always asks from "0".
	 */
	public void requestVisitors(String spid,String start,View parent,int type){
		freaderListType = type;
		new FreaderTask(spid, "0", 0, new FreadersCallback() {
			
			@Override
			public void postFreaders(Freaders freaders) {
				freadersEntry = freaders;
				fusers.clear();
				fusers.addAll(freaders.getfUsers());
				showVisitors(parent, spid, type);
				
			}
		}, type).executeA(null,null);
	}

	
	/**
	 * Draws up to nine visitor tiles; when there are nine or more users the ninth tile (index 8)
	 * becomes a "more" tile that opens the full list, and an empty list shows the no-visitors tip
	 * instead.
	 */
	private void showVisitors(View parent,final String spid,final int type){
		LinearLayout vistorLayout = (LinearLayout) parent.findViewById(R.id.vistor_list);
		vistorLayout.removeAllViews();
		if(fusers.size() != 0){
			vistorLayout.setVisibility(View.VISIBLE);
			((TextView)parent.findViewById(R.id.no_visitor_tip)).setVisibility(View.GONE);
			LayoutInflater mInflater = LayoutInflater.from(this);
			for(int i = 0; i < 9 && i < fusers.size(); i ++){
				final int position = i;
				View view = mInflater.inflate(R.layout.vistor_g_item, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.vistor_img);
				final TextView count = (TextView)view.findViewById(R.id.more_visitor_count);
				TextView flowerCount = (TextView) view.findViewById(R.id.flower_count);
				LayoutParams vlp = new LayoutParams(0, 0);
				// Tile width is an avatar of screen/12 plus a gap scaled from a 480px baseline;
				// for a 1080px screen that is 90 + (int)22.5 = 112px, with a 22px left margin.
				vlp.width = SolraLixDragonApp.screenwidth/12 + (int)(10*(SolraLixDragonApp.screenwidth/480.0));
				vlp.height = LayoutParams.WRAP_CONTENT;
				vlp.topMargin = 10;
				vlp.bottomMargin = 10;
				vlp.leftMargin = (int)(10*(SolraLixDragonApp.screenwidth/480.0));
				
				count.setVisibility(View.GONE);
				imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth/12;
				imageView.getLayoutParams().height = SolraLixDragonApp.screenwidth/12;
				flowerCount.getLayoutParams().width = SolraLixDragonApp.screenwidth/12;
				flowerCount.setVisibility(View.GONE);
				// On the ninth tile the flower count is kept as INVISIBLE (taking space but not
				// drawn) unless there are exactly nine users, in which case index 8 still shows
				// its count.
				if(i == 8 && fusers.size() != 9){
					flowerCount.setVisibility(View.INVISIBLE);
				}else{
					flowerCount.setText(WidgetUtils.getTenThouandsCountStr(fusers.get(i).getFlowerCount()));
					flowerCount.setVisibility(View.VISIBLE);
					flowerCount.setTextColor(0xFF999999);
					flowerCount.setGravity(Gravity.CENTER);
				}
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// the ninth slot opens the full visitor list
							if(position == 8){
								Intent intent = new Intent(BaseContentActivity.this, UserListAcitvity.class);
								intent.putExtra("from", "freaders");
								intent.putExtra("spid", spid);
								intent.putExtra("guid",SolraLixDragonApp.myuserid);
								intent.putExtra("type",freaderListType);
								startActivity(intent);
							}else{
								Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("guid", fusers.get(position).getId());
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass", HomepageFragment.class);
								startActivity(intent);
							}
						}
					});
		
				vistorLayout.addView(view, vlp);
				// Bubble number for the "more" tile from the total count T: T-8 below 9 shows T-8
				// (T=12 gives 4); 9 to 99 shows T-7 (T=20 gives 13); above 99 the last branch wins
				// and shows "N".
				if(i == 8){
					if(freadersEntry.getFreaderCount()-8 >= 9){
						count.setText(String.valueOf(freadersEntry.getFreaderCount()-7));
						count.setBackgroundResource(R.drawable.new_bubble);
					}
					if(freadersEntry.getFreaderCount()-8 > 99){
						count.setBackgroundResource(R.drawable.new_bubble);
						count.setText("N");
					}
					
					if(freadersEntry.getFreaderCount()-8 < 9){
						count.setText(String.valueOf(freadersEntry.getFreaderCount()-8));
						count.setBackgroundResource(R.drawable.new_bubble);
					}
					
					
					imageView.setScaleType(ScaleType.CENTER_INSIDE);
					imageView.setImageResource(R.drawable.news_more_icon);
					count.setVisibility(View.VISIBLE);
				}else{
				try{
						// Loads the avatar with a rounded-corner transform; the source bitmap is
						// recycled after rounding because the transform returns a new bitmap, and
						// any load exception is dropped so one bad URL does not stop the loop.
						Picasso.with(SolraLixDragonApp.app).load(fusers.get(i).getHeadimage()).
				placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						  Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
				          if(source != null){
				                source.recycle();
				            }
				           return bmp;
					}

					@Override
					public String key() {
						// All tiles use the same cache key for this transform.
						return "";
					}
				}).into(imageView);
				}catch (Exception e) {
				}
					
					
				}
			}
		}else{
			((TextView)parent.findViewById(R.id.no_visitor_tip)).setVisibility(View.VISIBLE);
			((TextView)parent.findViewById(R.id.no_visitor_tip)).setText(R.string.no_freaders);
			vistorLayout.setVisibility(View.GONE);
		}
	}
	
	 /**
	  * Handles the share context menu built in onCreateContextMenu: most entries require login and
	  * then open ShareActivity with an sns id, the two Weixin entries send directly, and the last
	  * uses the system chooser. Anything thrown in the switch is caught, and the superclass result
	  * is always returned.
	  */
	 @Override
	  public boolean onContextItemSelected(MenuItem item) {
	  try {
	  switch (item.getItemId()) {
	  case Menu.FIRST:
		 // The second argument to login matches the snsid put into the intent (0 here, 5, 1 and 2
		 // below), so login and share target the same network.
		 LoginHelper.login(BaseContentActivity.this,0,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseContentActivity.this, ShareActivity.class);
				intent.putExtra("starpoint", starPoint);
				intent.putExtra("snsid", 0);
				startActivity(intent);
			}
				 });

	  
	    // The analytics event is sent when the entry is tapped, even if the login callback never
	    // runs.
	    Analytic.onAnalyticEvent("share_with_weibo");
	    break;
	  case Menu.FIRST + 1:
		  
		  LoginHelper.login(BaseContentActivity.this,5,new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseContentActivity.this, ShareActivity.class);
					intent.putExtra("starpoint", starPoint);
					intent.putExtra("snsid", 5);
					startActivity(intent);
				}
					 });

		    Analytic.onAnalyticEvent("share_with_qzone");
	    break;
	  case Menu.FIRST + 2:
		  
		  LoginHelper.login(BaseContentActivity.this,1,new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseContentActivity.this, ShareActivity.class);
					intent.putExtra("starpoint", starPoint);
					intent.putExtra("snsid", 1);
					startActivity(intent);
				}
					 });
	  
	    Analytic.onAnalyticEvent("share_with_renren");
	   
	    break;
	  case Menu.FIRST + 3:
		  // Uses the drawing cache of the adapter's first image as the thumbnail; when there is no
		  // adapter or image, bmp stays null and the share goes without a picture.
		  Bitmap bmp = null;
		  if(adapter != null){
			  ImageView imageView = adapter.getfImage();
			  if(imageView != null){
				  imageView.setDrawingCacheEnabled(true);
				  bmp = imageView.getDrawingCache();
			  }
		   }
		   WeixinShareUtil.shareAppData(BaseContentActivity.this,
					SolraLixDragonApp.api, starPoint,bmp,0);
   	    Analytic.onAnalyticEvent("share_with_weixin");
	    break;
	  case Menu.FIRST + 4:


		 LoginHelper.login(BaseContentActivity.this,2,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseContentActivity.this, ShareActivity.class);
					intent.putExtra("starpoint", starPoint);
					intent.putExtra("snsid", 2);
					startActivity(intent);
				}
			});
	    Analytic.onAnalyticEvent("share_with_qqweibo");
	    break;
	  case Menu.FIRST + 5:
		  Bitmap bmp1 = null;
		  if(adapter != null){
			  ImageView imageView1 = adapter.getfImage();
			  if(imageView1 != null){
				  imageView1.setDrawingCacheEnabled(true);
				  bmp1 = imageView1.getDrawingCache();
			  }
		   } 
		  // Same thumbnail capture as the Weixin entry, but sent to the friends circle with scene
		  // value 1 instead of 0.
		  WeixinShareUtil.sendToCircle(BaseContentActivity.this, SolraLixDragonApp.api, starPoint,bmp1,1);
		  Analytic.onAnalyticEvent("share_with_weixinpengyou");
		  break;
	  case Menu.FIRST + 6:
		  
	   ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
	   
	   
	
	    break;
	  case Menu.FIRST + 7:
		  // Plain-text share through the system chooser, repeating the message built in openShare.
		  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
          intent.setType("text/plain");
          String msg = SolraLixDragonApp.app.getString(R.string.news_recommend);
          if (starPoint != null) {
          	// Share link is base URL + post id + "/" + PID + "/s.html"; without a starPoint only
          	// the recommend text is sent.
          	String weburl = Constants.NEWS_SHARE_URL + starPoint.getId() + "/" + Constants.PID+"/s.html";
          	msg += ":" + weburl;
              
          }
          intent.putExtra(Intent.EXTRA_TEXT, msg);
          startActivity(Intent.createChooser(intent, SolraLixDragonApp.app.getString(R.string.select_share)));
	  
	  
	  break;
	  }
	  } catch (Throwable e) {
	  
	  }
	  return super.onContextItemSelected(item);
	 }


	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v,
	  ContextMenuInfo menuInfo) {
		  menu.add(0, Menu.FIRST, 0, R.string.sharetosina);
		  menu.add(0, Menu.FIRST+1, 0, R.string.sharetoqqspace);
		  menu.add(0, Menu.FIRST+4, 0, R.string.sharetoqqweibo);
		  menu.add(0, Menu.FIRST + 2, 0, R.string.sharetorenren);
		  menu.add(0, Menu.FIRST + 3, 0, R.string.sharetoweixin);
		  menu.add(0, Menu.FIRST + 5, 0, R.string.sharetoweixinquan);
		  menu.add(0, Menu.FIRST + 7, 0, R.string.sys_share);
		  super.onCreateContextMenu(menu, v, menuInfo);
	
	  }




	private void share() {
		contentShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openShare(v);
			}
		});
	}


	/**
	 * International builds, or when loginTypeCondition holds, skip the network list and go
	 * straight to the system text chooser. Otherwise the view is registered just long enough to
	 * open the context menu, so a later long-press on it does not reopen the menu.
	 */
	public void openShare(View view){
		if (SolraLixDragonApp.internationalVersion || SolraLixDragonApp.loginTypeCondition()) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		       intent.setType("text/plain");
		       String msg = SolraLixDragonApp.app.getString(R.string.news_recommend);
		       if (starPoint != null) {
		       	String weburl = Constants.NEWS_SHARE_URL + starPoint.getId() + "/" + Constants.PID+"/s.html";
		       	msg += ":" + weburl;
		           
		       }
		       intent.putExtra(Intent.EXTRA_TEXT, msg);
		       startActivity(Intent.createChooser(intent, SolraLixDragonApp.app.getString(R.string.select_share)));
		       return;
        }
		registerForContextMenu(view);
		openContextMenu(view);
		unregisterForContextMenu(view);
	}


	
	@Override
	public void onReceiveStateCast(Intent intent) {
		
	}



	@Override
	public void onReceiveSendCast(Intent intent) {
		
	}

	/**
	 * After a recording is sent this uploads the file and broadcasts "feedback"; with showNew it
	 * also puts a local placeholder comment at the top of the second comment group so the user
	 * sees it before the server list refreshes.
	 */
	@Override
	public void genNewComment(boolean showNew) {
		upLoadRecordFile();
		Intent feedIntent = new Intent("feedback");
		sendBroadcast(feedIntent);
		
		if(showNew){
		newcomment = new Comment();
		MediaEntity mediaEntity = new MediaEntity();
		com.solralix.x63.entity.ArrayList<XFile> files = new com.solralix.x63.entity.ArrayList<XFile>();
		XFile xfile = new XFile();
		RPicture picture = new RPicture();
		picture.setUrl(Utils.getBaseFilePath() + "/"+ filename);
		// The local recording path is stored under the "400-300" key in the media map, the same
		// key used when reading media elsewhere in this file.
		xfile.getMediaInfoHashMap().put("400-300", picture);
		files.add(xfile);
		mediaEntity.setMediaDetails(files);
		// Duration in whole seconds since recording started; 4500 ms elapsed gives 4.
		mediaEntity.setTimes((int)((System.currentTimeMillis() - commentTime)/1000));
		newcomment.setaContent(mediaEntity);
		newcomment.setCtype(400);
		newcomment.setIsupload(false);
		newcomment.setUser(SolraLixDragonApp.user);
		newcomment.setSDcard(true);
		// The reply target is attached only when the comment being replied to is still selected.
		if(currentReComment != null && currentReComment.user != null){
			if(currentReComment.isSelected())
			newcomment.setToUser(currentReComment.getUser());
		}

		
		// Index 1 is the group that initClean clears, so this placeholder joins those comments and
		// can be deselected the same way.
		eCommentAdapter.getDatas().get(1).getComments().add(0,newcomment);
		eCommentAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void genNewChat() {
		


	}



	@Override
	public StringBuffer getSelectedIds() {
		com.solralix.x63.entity.ArrayList<Comment> selectComments = eCommentAdapter.getSelected();
		StringBuffer sb = new StringBuffer();
		for(Comment com : selectComments){
			sb.append(com.getCid());
			sb.append(",");
		}
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb;
	}
	
	@Override
	public void initClean(){


		// Clearing unselects every comment in group 1 and the reply target, then hides the
		// selection bar and empties its text.
		clearView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				for(com.solralix.x63.entity.Comment com : eCommentAdapter.getDatas().get(1).getComments()){
					com.setSelected(false);
				}
				if(currentReComment != null)
				currentReComment.setSelected(false);
				eCommentAdapter.notifyDataSetChanged();
				showSelected.setText("");
				selectedView.setVisibility(View.GONE);
			}
		});
	
	}

	

	
	
	/**
	 * Flies the flower or egg icon upward from the up counter: it fades from 0.5 to 1, doubles in
	 * size, slides 400px up and moves horizontally to rest at its own spot, in 700 ms. It is
	 * hidden again when the animation ends.
	 */
	public void startRequestAnimation(final View view){
	
		// false lets each child keep its own interpolator, so the sideways move is linear while
		// the rise speeds up.
		AnimationSet set = new AnimationSet(false);
		int[] location = new int[2];
		starUp.getLocationInWindow(location);
		int x = location[0];
		TranslateAnimation translateAnimationX;
		if(view == flower){
			// Horizontal start offset from the up label's window x: with a 1080px screen and
			// x=200, the flower starts at -540+200 = -340 and the egg at 540-200-25 = 315 relative
			// to its final position.
			translateAnimationX = new TranslateAnimation(-SolraLixDragonApp.screenwidth/2 + x, 0, 0, 0);
		}else{
			translateAnimationX = new TranslateAnimation(SolraLixDragonApp.screenwidth/2 - x - 25, 0, 0, 0);
		}
        translateAnimationX.setInterpolator(new LinearInterpolator());
		
		int y = 400;
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, -y);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());

		AlphaAnimation aani = new AlphaAnimation(0.5f, 1.0f);
		 ScaleAnimation sani = new ScaleAnimation(1f, 2f, 1f, 2f, ScaleAnimation.RELATIVE_TO_SELF,
				 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		set.addAnimation(aani); 
		set.addAnimation(sani);
		
		set.addAnimation(translateAnimationX);
		set.addAnimation(translateAnimationY); 
		 set.setDuration(700);
		 set.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {

				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);
				}
			});
		 view.setVisibility(View.VISIBLE);
		view.startAnimation(set);
	
	}

	
	
	
	/**
	 * Wires the up and down buttons behind login; both always play the animation, but the server
	 * request is sent only when type is 0 (timeline).
	 */
	public void setFlowerListener(final String sid,final int type){
		upLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseContentActivity.this, new OnClickListener() {
					public void onClick(View v) {
						startRequestAnimation(flower);
						if(type == 0)
						new DoactionTask(BaseContentActivity.this, DoactionTask.DOACTION_TIMELINE_UP, sid).executeA(null,null);
					}
				});
			}
		});

		downLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseContentActivity.this, new OnClickListener() {
					public void onClick(View v) {
							// The action flag is set before the request finishes, so even a failed
							// egg throw blocks further throws and shows the already-done toast.
							if(!action){
						action =true;
						startRequestAnimation(egg);
						if(type == 0)
						new DoactionTask(BaseContentActivity.this, DoactionTask.DOACTION_TIMELINE_DOWN, sid).executeA(null,null);
							}else{
								Toast.makeText(BaseContentActivity.this, SolraLixDragonApp.app.getString(R.string.hascommented), Toast.LENGTH_SHORT).show();
							}
						
					}
				});
			}
		});
	}
	
	
	
	/**
	 * In international builds the gift button is hidden but its listener is still attached. On tap
	 * the adapter is created once, and the cached price list is shown at once or fetched behind a
	 * wait dialog.
	 */
	private void initBuyFlower(){
		if(SolraLixDragonApp.internationalVersion){
			buyFlower.setVisibility(View.GONE);
		}
		buyFlower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(BaseContentActivity.this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(flowerAdapter == null){
							flowerAdapter = new FlowerListAdapter();
							flowerList.setAdapter(flowerAdapter);
						}
						if(items.size() > 0){
							showFlowerList();
						}else{
							waitFlowerListDlg = DialogMag.buildDialog2(BaseContentActivity.this,SolraLixDragonApp.app.getString(R.string.prompt), SolraLixDragonApp.app.getString(R.string.loading_flower_list));
							waitFlowerListDlg.show();
							getFlowerTask = new GetFlowerListTask(new FlowerListListener() {
								
								@Override
								public void onPostFlowerList(List<FlowerPriceItem> items) {
									// Dismisses only while the activity is still alive, because
									// the callback can arrive after finish.
									if(waitFlowerListDlg != null && !isFinishing()){
										waitFlowerListDlg.dismiss();
									}
									// The overlay is shown before the items are copied in;
									// notifyDataSetChanged then fills the visible list.
									showFlowerList();
									BaseContentActivity.this.items.clear();
									BaseContentActivity.this.items.addAll(items);
									flowerAdapter.notifyDataSetChanged();
								}

								@Override
								public void onError() {
									if(waitFlowerListDlg != null && !isFinishing()){
										waitFlowerListDlg.dismiss();
									}
									Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_SHORT).show();
								}
							});
							getFlowerTask.execute(null,null);
						}
					}
				});
			}
		});
		
		
		// Tapping the dimmed overlay around the list closes it.
		flowerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideFlowerList();
			}
		});
	}
	
	
	
	/**
	 * Balance check first: if the price is above the user's remaining coins, a dialog offers the
	 * recharge screen. Otherwise a confirm dialog starts a PayOrderTask for the flowers on this
	 * post.
	 */
	private void buyFlower(final int count,final int xpType,final int price){
		if(price > SolraLixDragonApp.user.getXcoinRest()){
			DialogMag.build2ButtonDialog(this, SolraLixDragonApp.app.getString(R.string.prompt), 
					"余额不足,确定要去充值吗?", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", PaySelectFragment.class);
					startActivity(intent);
				}
			}).show();
		}else{
		DialogMag.build2ButtonDialog(BaseContentActivity.this, SolraLixDragonApp.app.getString(R.string.prompt), 
				"确定要献花吗?将会花费您"+price+SolraLixDragonApp.app.getString(R.string.app_rice),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			
			payTask = new PayOrderTask(xpType,Constants.BUY_FLOWER,starPoint.getId(),new PayResult() {
				
				@Override
				public void onPostPayResult(Xpurchase xpurchas,int code) {
					// On status 200 the local up count grows by the number of flowers bought, the
					// visitor strip is reloaded, and the egg label is lowered by the purchase's
					// delEgg, never below zero: 3 eggs with delEgg 5 shows 0.
					if(code == 200){
						starPoint.setUpCount(starPoint.getUpCount() + count);
						starUp.setText(String.valueOf(starPoint.getUpCount()));
						requestVisitors(starPoint.getId(),"0",header,freaderListType);
						if(xpurchas != null){
							int delEgg = ((FlowerXpurchase)xpurchas).getDelEgg();
							if(starDown.getText().toString() != null && starDown.getText().toString().length() > 0){
								int cEgg = Integer.valueOf(starDown.getText().toString());
								cEgg -= delEgg;
								if(cEgg < 0){
									starDown.setText("0");
								}else{
								starDown.setText(String.valueOf(cEgg));
								}
							}
						}
						hideFlowerList();
						Toast.makeText(SolraLixDragonApp.app, "献花成功!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SolraLixDragonApp.app, "献花失败!", Toast.LENGTH_SHORT).show();
					}
				}
			},1000);
			payTask.executeA(null,null);
			
			
			}
		}).show();
		}
	}
	
	
	PayOrderTask payTask;
	
	
	/**
	 * Adapter over the cached items list; getItem returns the position, and each row's click buys
	 * that row's count at its price.
	 */
	class FlowerListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled rows through the Holder tag so the views are looked up only once per
			// row view.
			if(convertView == null){
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.flower_list_item, null);
				holder = new Holder();
				holder.count = (TextView) convertView.findViewById(R.id.flower_count);
				holder.price = (TextView) convertView.findViewById(R.id.flower_price);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			final FlowerPriceItem item = items.get(position);
			holder.count.setText(String.valueOf(item.getFlowerCount()));
			holder.price.setText(String.valueOf(item.getPrice()) + "米");
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buyFlower(item.getFlowerCount(),item.getXptype(),item.getPrice());
				}
			});
			
			return convertView;
		}
		
	}
	
	class Holder{
		TextView count;
		TextView price;
	}
	
	Animation aminOut;
	Animation aminIn;
	
	/**
	 * Fades the flower overlay out and sets it GONE when the animation ends; the animation is
	 * loaded once and reused, and its listener is replaced on each call.
	 */
	void hideFlowerList(){
		if(flowerLayout != null){
			if(aminOut == null){
			aminOut = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_out);
			aminOut.setDuration(300);
			}
			flowerLayout.startAnimation(aminOut);
			aminOut.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					flowerLayout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	
	void showFlowerList(){
		// Made visible before the fade-in starts, because an animation on a GONE view is not
		// drawn.
		flowerLayout.setVisibility(View.VISIBLE);
		if(aminIn == null){
		aminIn = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
		aminIn.setDuration(300);
		}
		flowerLayout.startAnimation(aminIn);
		aminIn.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	/**
	 * Cancels the flower purchase and price list tasks so their callbacks do not touch this
	 * finished activity; mPayTask is not cancelled here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(payTask != null){
			payTask.cancel(true);
		}
		if(getFlowerTask != null){
			getFlowerTask.cancel(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(findViewById(R.id.comment_layout) != null &&  InputViewUtil.isShow(BaseContentActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager())){
				InputViewUtil.hide(BaseContentActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager());
				return true;
			}else{
				View propsview = findViewById(R.id.star_trip_props_view);
				if(propsview != null && propsview.getVisibility() == View.VISIBLE){
					propsview.setVisibility(View.GONE);
					return true;
				}else if(flowerLayout != null && flowerLayout.getVisibility() == View.VISIBLE){
					flowerLayout.setVisibility(View.GONE);
					return true;
				}
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			if(menuView != null){
				LoginHelper.login(BaseContentActivity.this,new OnClickListener() {
						@Override
						public void onClick(View v) {
							 if(popupWindow != null && popupWindow.isShowing()){
								 popupWindow.dismiss();
							 }else{
								 	openMenu();
							 }				
						}
				});
				// Consumed at once, even though the login callback may open the menu later.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	PopupWindow morePopupWindow;
	
	/**
	 * Acts as a toggle: the first call builds and shows the popup under view, and a call while it
	 * exists dismisses it and clears the field. Each entry closes the popup by nulling the field
	 * so the next tap builds it again.
	 */
	public void showMoreItem(final View view,final int type){
		

		
		LinearLayout layout = (LinearLayout) View.inflate(BaseContentActivity.this, R.layout.more_menu_pop, null);
		if(morePopupWindow == null){
			morePopupWindow = new PopupWindow(layout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			 morePopupWindow.showAsDropDown(view);
			 morePopupWindow.setOutsideTouchable(true);
		View report = layout.findViewById(R.id.detail_report);
		// Report is hidden in R_TYPE; otherwise it opens a single-choice dialog for this post with
		// the value 58.
		if (type == R_TYPE) {
			report.setVisibility(View.GONE);
		}else{
			report.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
				DialogMag.showSingleChioceDlg(starPoint.getId(), 58, BaseContentActivity.this,false);
				morePopupWindow.dismiss();
				morePopupWindow = null;
			}
		});
		}
		
		
			// Add-to-best appears only for rights code 111, on someone else's post, in E_TYPE. An
			// already-best post shows the checked state and gets no click handler.
			if(SolraLixDragonApp.user.getRights().contains(111) && !SolraLixDragonApp.user.getId().equals(starPoint.getUser().getId()) && type == E_TYPE){
				layout.findViewById(R.id.add_good).setVisibility(View.VISIBLE);
				if(starPoint.getBest()==1){
					((TextView)layout.findViewById(R.id.good_text)).setText(getString(R.string.has_addgood));
					((ImageView)layout.findViewById(R.id.add_good_icon)).setImageResource(R.drawable.pop_best_check);
				}else{
					((TextView)layout.findViewById(R.id.good_text)).setText(getString(R.string.addgood));
					((ImageView)layout.findViewById(R.id.add_good_icon)).setImageResource(R.drawable.pop_best);
					View addGood = layout.findViewById(R.id.add_good);
					addGood.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View paramView) {
							LoginHelper.login(BaseContentActivity.this, new OnClickListener() {
								@Override
								public void onClick(View v) {
									showInspectWindow();
									morePopupWindow.dismiss();
									morePopupWindow = null;

								}
							} );
						}
					});
				}
			}
			// The push entry is shown only for rights code 102 in C_TYPE; its click handler is
			// attached further down in every case.
			if(SolraLixDragonApp.user.getRights().contains(102) && type == C_TYPE){
			    layout.findViewById(R.id.push_news).setVisibility(View.VISIBLE);
			}else{
				layout.findViewById(R.id.push_news).setVisibility(View.GONE);
			}
			
			View del = layout.findViewById(R.id.del);
			// Rights code 0 or 200 makes delete run PasspsTask(false) through the delete endpoint.
			if(SolraLixDragonApp.user.getRights().contains(0) || SolraLixDragonApp.user.getRights().contains(200)){
				del.setVisibility(View.VISIBLE);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						new PasspsTask(false).executeA(null,null);
					}
				});
			}
			// Set after the rights check, so when the owner is viewing in E_TYPE this DelPageTask
			// handler replaces the one above.
			if(SolraLixDragonApp.user.getId().equals(starPoint.getUser().getId()) && type == E_TYPE){
				del.setVisibility(View.VISIBLE);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						new DelPageTask(BaseContentActivity.this,starPoint).executeA(null,null);
						morePopupWindow.dismiss();
						morePopupWindow = null;
					}
				});
			}

			layout.findViewById(R.id.push_news).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
					DialogMag.build2ButtonDialog(BaseContentActivity.this, SolraLixDragonApp.app.getString(R.string.prompt),
							SolraLixDragonApp.app.getString(R.string.push_news_hint),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs on the thread pool executor so the push does not queue behind
							// other tasks that use the default serial executor.
							new PushNewsTask(starPoint.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null);
						}
					}).show();
					morePopupWindow.dismiss();
					morePopupWindow = null;
				}
			});
			
			View editNews = layout.findViewById(R.id.edit_news);
			// Editing (rights 102 or 0) opens the publish screen with request code 100;
			// onActivityResult calls refresh when the result code is 200.
			if(SolraLixDragonApp.user.getRights().contains(102) || SolraLixDragonApp.user.getRights().contains(0)){
				editNews.setVisibility(View.VISIBLE);
				editNews.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BaseContentActivity.this, PublishNewsActivity.class);
						intent.putExtra("starpoint", starPoint);
						 if(type == R_TYPE){
						        intent.putExtra("verify", true);
						      }
						startActivityForResult(intent, 100);
						morePopupWindow.dismiss();
						morePopupWindow = null;
					}
				});
			}
			
					View passNews = layout.findViewById(R.id.pass_news);
					// Pass/approve is offered only in R_TYPE to rights 101 or 0, and runs
					// PasspsTask(true).
					if((SolraLixDragonApp.user.getRights().contains(101) || SolraLixDragonApp.user.getRights().contains(0)) && type == R_TYPE){
						passNews.setVisibility(View.VISIBLE);
						passNews.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new PasspsTask(true).executeA(null,null);
								morePopupWindow.dismiss();
								morePopupWindow = null;
							}
						});
					}

					View publishNews=layout.findViewById(R.id.news_detail_publish);
					// The publish entry is hidden in S_TYPE, but its listener is set in every
					// type.
					if (type== S_TYPE) {
						publishNews.setVisibility(View.GONE);
					}else{
						publishNews.setVisibility(View.VISIBLE);
					}
					publishNews.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BaseContentActivity.this, PublishNewsActivity.class);
							startActivity(intent);
							morePopupWindow.dismiss();
							morePopupWindow = null;
						}

					});
			
	    showDownload(layout.findViewById(R.id.download));
		}else{
			morePopupWindow.dismiss();
			morePopupWindow  = null;
		}
	}
	
	
	/**
	 * Shows the download entry outside international builds when the first music, or else the
	 * first video, has a valid media file. When both exist, the video listener is set second and
	 * replaces the music one.
	 */
	private void showDownload(View download){
		if(!SolraLixDragonApp.internationalVersion){
			if(starPoint.getMusics().size() > 0 && DownloadUtil.isValidate(starPoint.getMusics().get(0), 
					"400-300")){
				final MediaEntity mediaEntity = starPoint.getMusics().get(0);
				download.setVisibility(View.VISIBLE);
				download.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(BaseContentActivity.this, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Music is checked with key 404 and format "400-300"; a result of
								// 1 shows an already-downloaded toast, 2 opens the download
								// screen, 4 goes to the paid flow, and any other value does
								// nothing.
								int result = checkHasDownload(mediaEntity, 404,
										0, "400-300", 
										"300-250");
								switch (result) {
								case 1:
									Toast.makeText(SolraLixDragonApp.app, 
											Utils.getDownloadMediaPath()+"目录下以有此文件,无需重新下载!", 
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(SolraLixDragonApp.app, "已经加入下载队列!", 
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle);
									intent.putExtra("fragmentclass", DownloadParentFragment.class);
									startActivity(intent);
									break;
								case 4:
									checkBalance(404,
											mediaEntity, 400, 
											"400-300", 
											"300-250");
									break;
								}
							}
						});
						
					}
				});
			}
			
			if(starPoint.getVideos().size() > 0 && DownloadUtil.isValidate(starPoint.getVideos().get(0), 
					"200-102")){
				final MediaEntity mediaEntity = starPoint.getVideos().get(0);
				download.setVisibility(View.VISIBLE);
				download.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginHelper.login(BaseContentActivity.this, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The video path repeats the music flow with key 402, format
								// "200-102" and type 200.
								int result = checkHasDownload(mediaEntity, 402,
										0, "200-102", 
										"300-250");
								switch (result) {
								case 1:
									Toast.makeText(SolraLixDragonApp.app, 
											Utils.getDownloadMediaPath()+"目录下以有此文件,无需重新下载!", 
											Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(SolraLixDragonApp.app, "已经加入下载队列!", 
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
									Bundle bundle = new Bundle();
									intent.putExtra("bundle", bundle);
									intent.putExtra("fragmentclass", DownloadParentFragment.class);
									startActivity(intent);
									break;
								case 4:
									checkBalance(402,
											mediaEntity, 200, 
											"200-102", 
											"300-250");
									break;
								}
							}
						});
					}
				});
			}
		}
	}
	
	
	/**
	 * Builds the download check from the first media detail: the stored id is mid plus the URL's
	 * suffix and the display name is the post title plus that suffix. A missing thumbnail gives an
	 * empty thumbnail URL.
	 */
	private int checkHasDownload(MediaEntity mediaEntity,int type,int price,String format,String thumbsFormat){
		HashMap<String, RPicture> map = mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap();
		RPicture mediaInfo = map.get(format);
		RPicture thumbsInfo = map.get(thumbsFormat);
		String thumbsUrl = "";
		if(thumbsInfo != null){
			thumbsUrl = thumbsInfo.getUrl();
		}
		String mid = mediaEntity.getMediaDetails().get(0).getMid() + DownloadUtil.getSuffix(mediaInfo.getUrl());
		String name = starPoint.getTitle() + DownloadUtil.getSuffix(mediaInfo.getUrl());
		return DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).downloadCheck(name, type, price, 
				mediaInfo.getUrl(), mediaInfo.getSize(), thumbsUrl, mid);
	}
	
	
	/**
	 * Looks up the store price by key; a missing entry shows a failure toast. VIP users
	 * (getVip()==1) pay vPrice and others pay price, so vPrice 80 and price 100 cost a VIP 80. Too
	 * little balance offers recharge, otherwise a confirm dialog leads to buy.
	 */
	private void checkBalance(int key,final MediaEntity mediaEntity,final int type,final String format,final String thumbsFormat){
		final StorePrice sp = SolraLixDragonApp.storePriceMap.get(key);
		if(sp == null){
			Toast.makeText(SolraLixDragonApp.app, "获取商品信息失败!", Toast.LENGTH_LONG).show();
		}else{
			int price;
			if(SolraLixDragonApp.user.getVip() == 1){
				 price = sp.getvPrice();
			}else{
				price =  sp.getPrice();
			}
			if(price > SolraLixDragonApp.user.getXcoinRest()){
				DialogMag.build2ButtonDialog(this, "提示", "余额不足,要去充值吗?", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", PaySelectFragment.class);
						startActivity(intent);
					}
				}).show();
			}else{
				final int xpType = sp.getType();
				String message = "确定要下载文件吗,将会花费您"+price+"米!";
				DialogMag.build2ButtonDialog(this, "下载文件",message , new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buy(xpType,mediaEntity, type, 
								(SolraLixDragonApp.user.getVip() == 1)?sp.getvPrice():sp.getPrice(), 
								format, thumbsFormat);
					}
				}).show();
			}
		}
	}
	
	
	
	/**
	 * Records the purchase event, then pays for the first media id on this post; status 200 starts
	 * the download and any other status shows a failure toast.
	 */
	private void buy(final int xpType,final MediaEntity mediaEntity,final int type,final int price,
			final String format,final String thumbsFormat){
		AnalytickeyUtil.setBuyEventByType(xpType);
		mPayTask = new PayOrderTask(xpType,Constants.DOWNLOAD_MEDIA,null,mediaEntity.getMediaDetails().get(0).getMid(),starPoint.getId(),new PayResult() {
			
			@Override
			public void onPostPayResult(Xpurchase xpurchas,int code) {
				if(code == 200){
					download(mediaEntity, xpType, price, format, thumbsFormat);
				}else{
					Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mPayTask.executeA(null,null);
	}
	
	/**
	 * Queues the item with DownloadManager and opens the download screen so the user can see it in
	 * progress.
	 */
	private void download(final MediaEntity mediaEntity,final int type,final int price,
			final String format,final String thumbsFormat){
		RPicture thumbsPicture = mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap().get(thumbsFormat);
		DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(
				DownloadUtil.getDownloadItem(mediaEntity, type, price, format, (thumbsPicture == null)?"":thumbsPicture.getUrl(), starPoint.getTitle()));
		Intent intent = new Intent(BaseContentActivity.this,StubActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", DownloadParentFragment.class);
		startActivity(intent);
	}

	
	
	PayOrderTask mPayTask = null;

	
	
	
	
	/**
	 * Sends a single up or down action for a post; the server's status code becomes the result,
	 * and -1 means no response.
	 */
	public class DoactionTask extends com.solralix.x63.http.AsyncTask<Void, Boolean, Integer> {
		public static final int DOACTION_MUSIC_UP = 7;
		public static final int DOACTION_MUSIC_DOWN = 8;
		public static final int DOACTION_TIMELINE_UP = 2;
		public static final int DOACTION_TIMELINE_DOWN = 3;
		String sid;
		int type;
		Context context;

		public DoactionTask(Context context, int type,String sid) {
			this.context = context;
			this.type = type;
			this.sid = sid;
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Success on an up type raises the local up count and adds the current user to the
			// supporters. The label and visitor strip are refreshed only when the label already
			// shows text.
			if (result == 200) {
				if(type == DOACTION_MUSIC_UP || type == DOACTION_TIMELINE_UP){
					starPoint.setUpCount(starPoint.getUpCount() + 1);
					starPoint.getLastSupportUsers().add(SolraLixDragonApp.user);
					if(starUp.getText().toString() != null && starUp.getText().toString().length() > 0){
					starUp.setText(String.valueOf(starPoint.getUpCount()));
					requestVisitors(sid,"0",header,freaderListType);
					Analytic.onAnalyticEvent("detail_ding");
					}
				}
				if(type == DOACTION_MUSIC_DOWN || type == DOACTION_TIMELINE_DOWN){
					if(starDown.getText().toString() != null && starDown.getText().toString().length() > 0){
						starDown.setText(""+(Integer.valueOf(starDown.getText().toString())+1));
					}
				}
			
			}else {
				Toast.makeText(context, SolraLixDragonApp.app.getString(R.string.publish_fail), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			// an "offset" reported by the server lowers the shown egg count by one
			if (values.length > 0) {
				// An offset in the reply lowers the shown egg count by one without going below
				// zero: "1" becomes "0", and "0" stays "0".
				if (values[0]) {
					if(starDown.getText().toString() != null && starDown.getText().toString().length() > 0){
						int cai = Integer.valueOf(starDown.getText().toString());
						if(--cai >= 0){
							starDown.setText("" + cai);
						}
					}
				}
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url;
			url = Constants.DOACTION;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", sid);
			paras.put("count", "1");
			paras.put("type", String.valueOf(type));
			paras.put("pid", Constants.PID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
			if(json != null){
				JSONObject attach = json.optJSONObject("attachment");
				if(attach != null){
					 
					// optBoolean returns false when "offset" is missing, so publishProgress is
					// still called and onProgressUpdate changes nothing.
					boolean cai = attach.optBoolean("offset");
					
					publishProgress(cai);
				}
			}
			return json == null ? -1 : json.optInt("status");
		}

	}
	
	/**
	 * Reports to the server that the current post was read; the returned status is not used by any
	 * callback here.
	 */
	public class NewsReadTask extends com.solralix.x63.http.AsyncTask<Void, Void, Integer> {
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
			HashMap<String, String> paras = new HashMap<String, String>();
			String url;
			url = Constants.NEWSREADED;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", starPoint.getId()+"");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
			return json == null ? -1 : json.optInt("status");
		}
		

	}
	
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		if(resultcode == 200){
			refresh();
		}
	}
	
	public void refresh(){
		
	}

	
	
	/**
	 * Removes one post through the remove endpoint behind a waiting dialog. On status 200 it
	 * broadcasts DEL_SUCCESS and finishes the activity, otherwise it shows the delete-failed
	 * toast.
	 */
	public class DelPageTask extends com.solralix.x63.http.AsyncTask<Void, Integer, Integer> {
        private Context mContext;
        private Dialog waiting;
        private StarPoint removeFile;
        public DelPageTask(Context context,StarPoint removeFile) {
                mContext = context;
                this.removeFile = removeFile;
               
        }
    
        @Override
        protected void onPostExecute(Integer rslt) {
                super.onPostExecute(rslt);
                if (waiting != null && waiting.isShowing()) {
                        waiting.dismiss();
                }
                if (rslt != null && rslt == 200) {
                        Intent intent = new Intent(DEL_SUCCESS);
                        mContext.sendBroadcast(intent);
                        finish();
                } else {            
                        Toast.makeText((Activity) mContext,((Activity) mContext).getString(R.string.del_fail),
                                        Toast.LENGTH_SHORT).show();
                }
        }
    
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                waiting = DialogMag.buildDialog2((Activity) mContext, mContext.getString(R.string.prompt),
                                mContext.getString(R.string.waiting));
                waiting.show();
        }
    
        @Override
        protected Integer doInBackground(Void... voids) {
                HashMap<String, String> paras = new HashMap<String, String>();
                String url = Constants.REMOVEPOINT;
                paras.put("uid", SolraLixDragonApp.myuserid);
                paras.put("token", SolraLixDragonApp.token);
                paras.put("spids", removeFile.getId() + "");
                JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
                // null means no response; onPostExecute checks for null before comparing with 200
                // to avoid an unboxing exception.
                return json == null ? null : json.optInt("status");
        }
    }
	
	
	/**
	 * isPass true approves the post through the pass endpoint, false deletes it through the delete
	 * endpoint. Either way success sends the verify broadcast and finishes, while failure only
	 * shows a toast.
	 */
	public class PasspsTask extends com.solralix.x63.http.AsyncTask<Void, Void, Boolean> {
		
		boolean isPass;

		public PasspsTask(boolean isPass) {
			this.isPass = isPass;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared dialog is created and shown only while the field is still null.
			if(dialog == null){
				dialog = DialogMag.buildDialog2(BaseContentActivity.this, getString(R.string.prompt),
						getString(R.string.waiting));
				dialog.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url;
				if (isPass) {
					url = Constants.PASSSPS;
				}else{
					url = Constants.DELSPS;
				}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("spids", starPoint.getId());
			paras.put("sid", Constants.SID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),
					false);
			if (json != null && json.optInt("status")==200) {
				return true;
				 
			}
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss(); 
			}
			if (isPass) {
				
			if (result) {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getText(R.string.save_success), Toast.LENGTH_SHORT)
				.show();
				
				sendVertifyBoardCast(false, starPoint.getId());
				finish();
			}else{
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getText(R.string.pass_fail), Toast.LENGTH_SHORT)
				.show();
			}
			}else {
				if (result) {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getText(R.string.del_success), Toast.LENGTH_SHORT).show();
					// Only the delete branch sets RESULT_OK before finishing.
					setResult(Activity.RESULT_OK);
					sendVertifyBoardCast(true, starPoint.getId());
					finish();
				}else{
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getText(R.string.del_fail), Toast.LENGTH_SHORT)
					.show();
				}
			}
		}

	}

	
	
	 /**
	  * Popup for marking the post as best: it collects a reason and a "top" flag and sends
	  * AddGoodTask. It is sized 400x300 centred on pads, or on phones width-40 wide and a half or
	  * third of the screen high; a 1080x1920 phone gives y 860 and 1040x640.
	  */
	 private void showInspectWindow() {
		 PopupWindow popupWindow;
			LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.add_good_layout, null);
			
			popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.inspect_pop_up));
			if(!popupWindow.isShowing()){
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
				popupWindow.setContentView(layout);
				if(SolraLixDragonApp.ispad){
					popupWindow.update((SolraLixDragonApp.screenwidth-400)/2, (SolraLixDragonApp.screenheight-200)/2, 400, 300);
				}else{
					if(SolraLixDragonApp.screenheight < 800){
						popupWindow.update((20), (SolraLixDragonApp.screenheight-200)/2, SolraLixDragonApp.screenwidth-40, SolraLixDragonApp.screenheight/2);
					}else{
						popupWindow.update((20), (SolraLixDragonApp.screenheight-200)/2, SolraLixDragonApp.screenwidth-40, SolraLixDragonApp.screenheight/3);
					}
				}

				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchable(true);
				popupWindow.setTouchInterceptor(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean flag = false;
						// Touches outside the popup dismiss it and are consumed.
						if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
							popupWindow.dismiss();
							flag = true;
						}
						return flag;
					}
				});
			}
			
			TextView maxBest = (TextView) layout.findViewById(R.id.max_best);
			maxBest.setText(SolraLixDragonApp.app.getString(R.string.master_addhot_hint).replace("$var", String.valueOf(SolraLixDragonApp.maxBest)));
			final EditText addGoodReasonView = (EditText) layout.findViewById(R.id.add_good_reason);
			final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.top);
			View submit = layout.findViewById(R.id.submit_top);
			submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A blank reason after trimming only shows a toast and keeps the popup open.
					if(addGoodReasonView.getText().toString().trim().equals("")){
						Toast.makeText(SolraLixDragonApp.app, R.string.empty_msg, Toast.LENGTH_SHORT).show();
					}else {
						new AddGoodTask(starPoint.getId(), checkbox.isChecked()?"1":"0", addGoodReasonView.getText().toString().trim(), new AddGoodCallback() {
							
							@Override
							public void postAddGoodResult(boolean addGood) {
								if(addGood){
									// Only the local best flag changes on success; the popup is
									// dismissed right away without waiting for the result.
									starPoint.setBest(1);
								}
							}
						}).executeA(null,null);;
						popupWindow.dismiss();
						
					}
				}
			});
			View cancel = layout.findViewById(R.id.close_pop);
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
		}

}
