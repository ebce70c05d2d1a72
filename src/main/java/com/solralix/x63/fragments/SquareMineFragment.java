/*
 * Builds the user's "mine" panel: a profile header, fixed settings and about entries, and optional
 * tiles chosen by menu item types and ad types. onCreateView binds the views and calls
 * setChildView, which shows the menu tiles and gives each an EveryViewClick. Three seconds later
 * requestAds fills ads, and setOtherView adds the ad tiles. onResume refreshes the header from
 * SolraLixDragonApp.user. A local broadcast rebuilds mMenuItems and runs setChildView again; its
 * receiver lives from onCreate to onDestroy, and onDestroy also clears the static cached instance.
 */
package com.solralix.x63.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.local.AppConfig;
import com.solralix.local.UpdateVersionSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.LockScreenActivity;
import com.solralix.x63.AboutActivity;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.FindModule;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.MoreScoreActivity;
import com.solralix.x63.PersonalInformationActivity;
import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.SettingActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.data.FindData;
import com.solralix.x63.entity.MenuItem;
import com.solralix.x63.entity.PushAd;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.GetAdListTask;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场页面我的
 *
 */
public class SquareMineFragment extends Fragment {
	/**
	 * The single cached instance behind getIntance. onDestroy sets it to null, so the next
	 * getIntance call builds a fresh fragment.
	 */
	private static SquareMineFragment mSquareMineFragment;
	/**
	 * The framework uses this constructor when it re-creates the fragment. In that case mMenuItems
	 * stays the empty list from its initializer, so setChildView shows no menu tiles until an
	 * update broadcast arrives.
	 */
	public SquareMineFragment(){}
	/**
	 * Keeps the caller's list object itself. The update receiver later clears and refills this
	 * same list.
	 */
	private SquareMineFragment(ArrayList<MenuItem> menuItems){
		this.mMenuItems=menuItems;
	}
	/**
	 * Returns the cached instance unless it is still added to another (older) square, so
	 * menuItems passed on later calls are ignored.
	 */
	public static SquareMineFragment getIntance(ArrayList<MenuItem> menuItems){
		if (mSquareMineFragment==null || mSquareMineFragment.isAdded()) {
			 mSquareMineFragment=new SquareMineFragment(menuItems);
		}
		return mSquareMineFragment;
	}
	private View mMyHostView;//主页
	/**
	 * Row containers, each holding tiles. A row is made visible when any of its tiles is shown,
	 * and init hides all four again.
	 */
	private View mClockEmojiView,mGroupSearch,mGoodLock,mMoreScroceView;
	private View mGroup,mClock,mSearch,mGood,mLock,mSetting,mAbout,mShortCut,mMoreScoAndShortCut;
	private ImageView mHeadFace,mMoreScroceImage;
	private TextView mNickName,mId;
	private View mMineMessage,mEmojiView,mInvitFriend;
	private ImageView mEmojiImage,mInvitImage,mClockImage;
	/**
	 * Launcher broadcast action that menu type 12 sends to ask the home screen for a shortcut.
	 */
	private String shortCutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
	private ArrayList<MenuItem> mMenuItems = new ArrayList<MenuItem>();
	GetAdListTask mTask;
	/**
	 * Ads gathered by requestAds. The list is only ever appended to, so it can hold entries from
	 * earlier requests.
	 */
	List<PushAd>ads = new ArrayList<PushAd>();
	private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the app-wide LocalBroadcastManager for the fragment's
		// whole lifetime, not just the view's. It must stay paired with the unregister in
		// onDestroy.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateListMenu, new IntentFilter("com.solralix.updatemenu"));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static lets getIntance create a new instance instead of returning this
		// destroyed one.
		mSquareMineFragment = null;
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateListMenu);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.square_mine_fragment, null);
		// The casts to LinearLayout check the layout's view types, even though these fields are
		// declared as plain View.
		mMyHostView=(LinearLayout) view.findViewById(R.id.square_mine_myhost);//布局分区
		mClockEmojiView=(LinearLayout) view.findViewById(R.id.square_mine_clockandemoji);
		mGroupSearch=(LinearLayout) view.findViewById(R.id.square_mine_groupandsearch);
		mGoodLock=(LinearLayout) view.findViewById(R.id.square_mine_goodandlock);
		mMoreScroceView=(LinearLayout) view.findViewById(R.id.square_mine_morescorce);
		mGroup=view.findViewById(R.id.square_mine_group);//每一个子控件
		mClock=view.findViewById(R.id.square_mine_clock);
		mSearch=view.findViewById(R.id.square_mine_search);
		mGood=view.findViewById(R.id.square_mine_good);
		mLock=view.findViewById(R.id.square_mine_lock);
		mSetting=view.findViewById(R.id.square_mine_set);
		mAbout=view.findViewById(R.id.square_mine_about);
		mHeadFace=(ImageView) view.findViewById(R.id.square_mine_headface);//用户头像
		mNickName=(TextView) view.findViewById(R.id.square_mine_name);//用户昵称
		mId=(TextView) view.findViewById(R.id.square_mine_id);//用户id
		mMineMessage=view.findViewById(R.id.square_mine_message);
		mEmojiView=view.findViewById(R.id.square_mine_emoji);
		mInvitFriend=view.findViewById(R.id.square_mine_invitefriend);//邀请好友
		mEmojiImage=(ImageView) view.findViewById(R.id.square_mine_emoji_image);
		mInvitImage=(ImageView) view.findViewById(R.id.square_mine_invitefriend_image);
		mMoreScroceImage=(ImageView) view.findViewById(R.id.square_mine_morescorce_image);
		mShortCut=view.findViewById(R.id.square_mine_shortcut);//快捷方式
		mMoreScoAndShortCut=view.findViewById(R.id.square_mine_morescorceandshortcut);
		mClockImage=(ImageView) view.findViewById(R.id.square_mine_clock_image);
		
		
		// Menu tiles appear as soon as the view is built, while ad tiles wait for the delayed
		// request below.
		setChildView();
		// The ad request runs 3000 ms after the view is created. Each newly created view posts
		// another request.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				requestAds();
			}
		}, 3000);

		//我的主页
		mMyHostView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),StubActivity.class);
				Bundle bundle = new Bundle();
                // Passes the current user's id as "guid" so HomepageFragment shows the user's own
                // page. StubActivity takes the fragment class from "fragmentclass" and its
                // arguments from "bundle".
                bundle.putString("guid", SolraLixDragonApp.user.getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				// With CLEAR_TOP, if StubActivity is already in the task, the activities above it
				// are finished and that copy is reused.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		//设置我的信息
		mMineMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMineInfo();
			}
		});

		mSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});

		mAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),AboutActivity.class);
				startActivity(it);
			}
		});
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the name, avatar and ID each time the fragment becomes visible, including
		// after returning from PersonalInformationActivity.
		setMineMessage();
	}
	/**
	 * Uses the ads already cached in FindModule.findData when that list is non-empty, and otherwise
	 * runs a GetAdListTask to load them. Results are appended to ads, not replacing it, and
	 * setOtherView walks the whole list.
	 */
	private void requestAds()
	{
		
        if(FindModule.findData != null && FindModule.findData.getAds().size() > 0) {
            ads.addAll(FindModule.findData.getAds());
            setOtherView();
        }else{
            // Network path, taken when the cache is missing or empty. Only a non-empty result
            // reaches setOtherView; onNoData leaves the tiles as they are.
            mTask = new GetAdListTask(new GetAdListTask.AdListListener() {
                public void onPostAdListData(FindData data) {
                    if (data != null && data.getAds().size() > 0) {
                        ads.addAll(data.getAds());
                        setOtherView();
                    }
                }

                public void onNoData() {
                }
            });
            mTask.executeA(null, null);
        }
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the row and tile views before this view hierarchy goes away.
		init();
		dLog.e("onDestroyView", "SquareMineFragment.onDestroyView");
	}
	/**
	 * Hides every row and the tiles that setChildView and setOtherView can reveal. mShortCut and
	 * mMoreScoAndShortCut are left as they are.
	 */
	private void init(){
		mClockEmojiView.setVisibility(View.GONE);
		mGroupSearch.setVisibility(View.GONE);
		mGoodLock.setVisibility(View.GONE);
		mMoreScroceView.setVisibility(View.GONE);
		mGroup.setVisibility(View.GONE);
		mClock.setVisibility(View.GONE);
		mSearch.setVisibility(View.GONE);
		mGood.setVisibility(View.GONE);
		mLock.setVisibility(View.GONE);
		mEmojiView.setVisibility(View.GONE);
		mInvitFriend.setVisibility(View.GONE);
	}
	//除了原始板块的接口View
	private void setOtherView(){
		if (ads!=null&&ads.size()!=0) {
			for (int i=0;i<ads.size();i++) {
				switch (ads.get(i).getType()) {
				case 1:
					if (mMoreScoAndShortCut.getVisibility() == View.GONE) {
						mMoreScoAndShortCut.setVisibility(View.VISIBLE);
					}
					mMoreScroceView.setVisibility(View.VISIBLE);
					// Loads the ad's icon, resolved through MiLaUtil.getOrigImageUrl, into the
					// tile asynchronously.
					Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(ads.get(i).getIcon())).into(mMoreScroceImage);
					mMoreScroceView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opening the score page goes through LoginHelper.login, with the
							// navigation passed in as its callback.
							LoginHelper.login(getActivity(), new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),MoreScoreActivity.class);
									startActivity(intent);
									Analytic.onAnalyticEvent("scroepage_from_newsAD");
									// After the page starts, logs the analytics event and resets
									// the unread-apps counter.
									UserNotifyTool.resetUnreadAppsNum();
								}
							});
						}
					});
					break;
				case 15:
					if (mGoodLock.getVisibility()==View.GONE) {
						mGoodLock.setVisibility(View.VISIBLE);
					}
					mInvitFriend.setVisibility(View.VISIBLE);
					Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(ads.get(i).getIcon())).into(mInvitImage);
					mInvitFriend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent15 = new Intent(getActivity(), StubActivity.class);
							Bundle bundle1 = new Bundle();
							intent15.putExtra("bundle", bundle1);
							intent15.putExtra("fragmentclass", InviteFriendFragment.class);
							startActivity(intent15);
						}
					});
					break;
				case 19:
					if (mClockEmojiView.getVisibility()==View.GONE) {
						mClockEmojiView.setVisibility(View.VISIBLE);
					}
					mEmojiView.setVisibility(View.VISIBLE);
					Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(ads.get(i).getIcon())).into(mEmojiImage);
					mEmojiView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent13 = new Intent(getActivity(), StubActivity.class);
							Bundle bundle1 = new Bundle();
							intent13.putExtra("bundle", bundle1);
							intent13.putExtra("fragmentclass", StickerStoreFragment.class);
							startActivity(intent13);
						}
					});
					break;

				default:
					break;
				}
			}
		}
	}
	/**
	 * 设置我的信息
	 */
	private void setMineInfo(){
		// getHasRegist() == 0 means unregistered. Such users are sent to LoginHelper.login with an
		// empty callback.
		if (SolraLixDragonApp.user.getHasRegist() == 0) {
			LoginHelper.login(getActivity(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}

		// The flag is read again here, so the info screen opens only if the user counts as
		// registered at this point. Otherwise nothing more happens.
		if (SolraLixDragonApp.user.getHasRegist()!=0) {
			setMineMessage();
			Intent intent = new Intent(getActivity(),PersonalInformationActivity.class);
			intent.putExtra("userinfo", SolraLixDragonApp.user);
			startActivityForResult(intent,333);
		}
	}
	/**
	 * 设置我的信息
	 */
	private void setMineMessage(){
		// The nickname is always set. The avatar and ID are filled in only for registered users.
		mNickName.setText(SolraLixDragonApp.user.getNickname());
		if (SolraLixDragonApp.user.getHasRegist()!=0) {

			// Rounds the avatar's corners in a Picasso Transformation. Picasso expects a
			// transformation that returns a new bitmap to recycle the source.
			Picasso.with(getActivity()).load(SolraLixDragonApp.user.getHeadimage()).transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					// The source is recycled only after the rounded copy has been made from it.
					if (source!=null) {
						source.recycle();
					}
					return bitmap;
				}
				@Override
				public String key() {
					return "";
				}
			}).into(mHeadFace);
			mId.setText("ID:"+SolraLixDragonApp.user.getId());
		}
	}
	/**
	 * Maps menu types to tiles: 3 group, 5 clock, 6 lock, 7 search, 8 good, 12 shortcut. Each case
	 * shows the tile's row if it is hidden, shows the tile, and binds an EveryViewClick that holds
	 * the item. The method only ever makes views visible, so on a rerun, tiles from earlier items
	 * stay shown.
	 */
	private void setChildView() {
		for (int i=0;i<mMenuItems.size();i++) {
			MenuItem item=mMenuItems.get(i);
			switch (item.getType()) {
			case 3:
				if (mGoodLock.getVisibility()==View.GONE) {
					mGoodLock.setVisibility(View.VISIBLE);
				}
				mGroup.setVisibility(View.VISIBLE);
				mGroup.setOnClickListener(new EveryViewClick(item));
				break;
			case 5:
				if (mClockEmojiView.getVisibility()==View.GONE) {
					mClockEmojiView.setVisibility(View.VISIBLE);
				}
				mClock.setVisibility(View.VISIBLE);
				// The black_clock placeholder is shown until the remote clock icon loads.
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(item.getIconUrl())).placeholder(R.drawable.black_clock).into(mClockImage);
				mClock.setOnClickListener(new EveryViewClick(item));
				break;
			case 6:
				if (mGoodLock.getVisibility()==View.GONE) {
					mGoodLock.setVisibility(View.VISIBLE);
				}
				mLock.setVisibility(View.VISIBLE);
				mLock.setOnClickListener(new EveryViewClick(item));
				break;
			case 7:
				if (mGroupSearch.getVisibility()==View.GONE) {
					mGroupSearch.setVisibility(View.VISIBLE);
				}
				mSearch.setVisibility(View.VISIBLE);
				mSearch.setOnClickListener(new EveryViewClick(item));
				break;
			case 8:
				if (mGoodLock.getVisibility()==View.GONE) {
					mGoodLock.setVisibility(View.VISIBLE);
				}
				mGood.setVisibility(View.VISIBLE);
				mGood.setOnClickListener(new EveryViewClick(item));
				break;
			case 12:
				if (mMoreScoAndShortCut.getVisibility()==View.GONE) {
					mMoreScoAndShortCut.setVisibility(View.VISIBLE);
				}
				mShortCut.setVisibility(View.VISIBLE);
				mShortCut.setOnClickListener(new EveryViewClick(item));
				break;
				default:
					break;
			}
		}
	}
	/**
	 * Decides what a tile does by reading the held item's type at click time, not by which view
	 * was tapped.
	 */
	class EveryViewClick implements OnClickListener{
		private MenuItem mMenuItem;
		EveryViewClick(MenuItem menuItem) {
			mMenuItem=menuItem;
		}
		@Override
		public void onClick(View v) {
			switch (mMenuItem.getType()) {
			case 4:
				dLog.i("TAG", "MENU_STARTRIP");
				Intent intent5 = new Intent(getActivity(), StubActivity.class);
				Bundle bundle2 = new Bundle();
				WebTab wb = new WebTab();
				wb.setName("行程");
				bundle2.putSerializable("webtab", wb);
				intent5.putExtra("bundle", bundle2);
				intent5.putExtra("fragmentclass", StarTripFragment.class);
				startActivity(intent5);
				break;
			case 7:
				// The tile bound for type 7 opens the user list in its "fans_list" mode.
				Intent intent4 = new Intent(getActivity(), UserListAcitvity.class);
				intent4.putExtra("from", "fans_list");
				startActivity(intent4);
				break;
			case 3:
				dLog.i("TAG", "MENU_GROUP_TRANSCTION");
				Intent groupTransctionIntent = new Intent(getActivity(), RecommendActivity.class);
				groupTransctionIntent.putExtra("url", Constants.MANAGE_URL);
				// The title is passed as a string resource id (an int), not as text.
				groupTransctionIntent.putExtra("title", R.string.group_transction);
				startActivity(groupTransctionIntent);
				break;
			case 6:
				dLog.i("TAG", "MENU_LOCKSCREEN");
				// The lock screen editor opens only through LoginHelper.login, with the editor
				// flag set to true.
				LoginHelper.login(getActivity(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent lockScreenIntent = new Intent(getActivity(), LockScreenActivity.class);
						lockScreenIntent.putExtra("editor", true);
						startActivity(lockScreenIntent);
					}
				});
				break;
			case 9:
				Intent discoverIntent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle3 = new Bundle();
				discoverIntent.putExtra("bundle", bundle3);
				discoverIntent.putExtra("fragmentclass", FindFragment.class);
				startActivity(discoverIntent);
				// After the find screen starts, the item's unread count is zeroed and the find
				// tips are cleared.
				mMenuItem.setUnreadCount(0);
				UserNotifyTool.clearFindTips();
				break;

			case 5:
				dLog.i("TAG", "MENU_ALARM");
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", AlarmListFragment.class);
				startActivity(intent);
				break;
			case 8:
				dLog.i("TAG", "MENU_TOMARKET");
				// Tries the store app's market URI first. Android throws ActivityNotFoundException
				// when no app handles it, and the code then falls back to the store's web page. If
				// that also fails, a toast is shown.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ SolraLixDragonApp.app.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + SolraLixDragonApp.app.getPackageName())));
					} catch (Exception e) {
						Toast.makeText(SolraLixDragonApp.app, "打开应该市场失败", Toast.LENGTH_SHORT).show();
					}
				}

				// Records the current version name whether or not a store screen opened.
				UpdateVersionSp.setVersion(UpdateVersionSp.getVersionName());
				break;
			case 11:
				//跳转到明星主app，如果没有下载则跳转到下载链接
				dLog.i("TAG", "MENU_APPSTARS");
				// The app id from metadata is checked against one literal and three AppConfig ids.
				// A match goes straight to gotoMainApp; any other id gets a two-button dialog
				// whose download button opens a download page in the browser.
				if (!(SolraLixDragonApp.metedataPid.equals("133")
						|| SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)
						|| SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)
						|| SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_TEST_APPID))) {
					Resources res = SolraLixDragonApp.app.getResources();
					DialogMag.build2ButtonDialog(getActivity(),
							res.getString(R.string.prompt),
							res.getString(R.string.download_mainapp_hint),
							res.getString(R.string.download),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse("http://download.example/mdown/appdown.html?apple=0&p=X133");
									intent.setData(content_url);
									startActivity(intent);
								}
							}
					).show();
				} else {
					SolraLixDragonApp.gotoMainApp(getActivity());
				}
				break;
			case 12:
				// The shortcut's name and icon URL are read from preferences keyed by
				// Constants.PID. A missing key yields an empty string.
				String appName = SolraLixDragonApp.preferences.getString(Constants.PID + "_appname", "");
				String appIcon = SolraLixDragonApp.preferences.getString(Constants.PID + "_iconurl", "");

				Intent shortcut = new Intent(shortCutAction);

				// The shortcut launches QuitActivity, carrying the app id and an isshortcut flag.
				Intent shortCutIntent = new Intent(SolraLixDragonApp.app, QuitActivity.class);
				shortCutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				shortCutIntent.putExtra("appid", Constants.PID);
				shortCutIntent.putExtra("isshortcut", true);

				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);

				// The icon file is looked up by the decimal hashCode of the icon URL string. For
				// example, the URL string "ab" gives 97*31+98 = 3105, so the lookup key is "3105".
				Bitmap bitmap = SolraLixDragonApp.getIconFromFile(Integer.toString(appIcon.hashCode()));
				dLog.e("TAGTAGTAG", Integer.toString(appIcon.hashCode()));
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);

				// Sent as a normal system broadcast through the activity, not through
				// LocalBroadcastManager, so the launcher process can receive it.
				getActivity().sendBroadcast(shortcut);

			default:
				break;
			}
		}
	}
	/**
	 * On the update broadcast, replaces mMenuItems with the freshly sorted MenuItem.menus and
	 * reruns setChildView, so newly added types get their tiles.
	 */
	BroadcastReceiver updateListMenu = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the registered filter already matches only this
			// action.
			if ("com.solralix.updatemenu".equals(intent.getAction())) {
				mMenuItems.clear();
				MenuItem.sortMenus();
				mMenuItems.addAll(MenuItem.menus);
				setChildView();
			}
		}
	};
}
