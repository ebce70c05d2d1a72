/*
 * Builds the square screen: a tab strip over a pager of server-defined tabs, inside a DrawerLayout
 * whose left drawer holds the navigation header and the "mine" fragment. onCreate builds the
 * drawer, shows any tabs already held in SolraLixDragonApp.tabs, registers three receivers and
 * starts GetSquareTask. The task replaces the shared tab list, the title and the prices, then
 * calls setTabs to rebuild the strip and the adapter. The receivers reload the square, refresh tab
 * pages, or update the unread bubble on the tab with tagtype 20. onDestroy unregisters the
 * receivers and cancels the task.
 */
package com.solralix.x63;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.service.NewsService;
import com.solralix.widget.ListenerLayout;
import com.solralix.x63.adapter.SquareAdapter;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.fragments.SquareMineFragment;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The star's square: a pager over the server tabs (SolraLixDragonApp.tabs) under a strip of tab
 * views, and the left drawer holding the navigation header and the "mine" page with the menus.
 */
public class SquareActivity extends LeftNaviActivity {

	/**
	 * Created in code by initDrawer rather than inflated, so it exists only after that call.
	 */
	private DrawerLayout drawer;
	private ViewPager pager;
	private LinearLayout tabLayout;
	/**
	 * One view per tab, index-aligned with SolraLixDragonApp.tabs as of the last setTabs call; the
	 * adapter is handed this same list.
	 */
	private ArrayList<ListenerLayout> tabViews = new ArrayList<ListenerLayout>();
	private GetSquareTask squareTask;
	/**
	 * Key under which the unread group-news count is looked up in unreadNewsCount.
	 */
	private static final String FANTUAN = "饭团";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initNaviView must run first, because initDrawer moves middle_layout and left_layout out
		// of the content frame.
		initNaviView();
		initDrawer();

		((TextView) findViewById(R.id.square_title)).setText(Constants.NAME);
		findViewById(R.id.square_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isDrawerOpen(GravityCompat.START)) {
					drawer.closeDrawer(GravityCompat.START);
				} else {
					drawer.openDrawer(GravityCompat.START);
				}
			}
		});
		tabLayout = (LinearLayout) findViewById(R.id.square_tabs);
		pager = (ViewPager) findViewById(R.id.square_pager);
		// squareAdapter is not declared in this class; later loads feed it the tabs and the image
		// URLs.
		squareAdapter = new SquareAdapter(getSupportFragmentManager(), this);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		pager.setAdapter(squareAdapter);
		// Tabs kept from an earlier load show at once; otherwise the strip stays empty until
		// GetSquareTask finishes.
		if (SolraLixDragonApp.tabs.size() > 0) {
			setTabs();
		}

		// Two local broadcasts plus one system broadcast whose action includes the package name;
		// onDestroy unregisters all three.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateMainReceiver, new IntentFilter("update.main.action"));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(refreshReceiver, new IntentFilter("refreshAction"));
		registerReceiver(newNumReceiver, new IntentFilter("newnum.refresh" + getPackageName()));

		squareTask = new GetSquareTask();
		// The arguments are null; doInBackground ignores its params.
		squareTask.executeA(null, null);
		// the level table, the outside-service keys and the square id
		SolraLixDragonApp.getMainAppSinaKey();
		SolraLixDragonApp.startInitAboutUserInfos();
		startService(new Intent(this, NewsService.class));
	}

	/**
	 * Moves the square (set as content by initNaviView) into a DrawerLayout whose left drawer is
	 * left_layout with the navigation header on top and the "mine" page below it.
	 */
	private void initDrawer() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// A view can have only one parent, so the content is detached before the DrawerLayout
		// takes it.
		content.removeView(middle_layout);
		drawer = new DrawerLayout(this);
		drawer.addView(middle_layout, new DrawerLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout left = (LinearLayout) left_layout;
		left.setOrientation(LinearLayout.VERTICAL);
		// The header is inserted at index 0, above anything already in left_layout.
		left.addView(mLeftTitle, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout mineLayout = new FrameLayout(this);
		mineLayout.setId(R.id.square_mine_container);
		// Height 0 with weight 1 makes the mine container fill the space below the header.
		left.addView(mineLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
				SolraLixDragonApp.screenwidth * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
		// START gravity marks this child as the left drawer; the first child, which has no
		// gravity, is the content.
		lp.gravity = Gravity.START;
		drawer.addView(left, lp);
		setContentView(drawer);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.square_mine_container, SquareMineFragment.getIntance(menus));
		// Allowing state loss lets this commit go through even after the activity state has been
		// saved.
		ft.commitAllowingStateLoss();
	}

	private void setTabs() {
		// The strip is rebuilt from scratch, so the number of tabs can change from one load to the
		// next.
		tabLayout.removeAllViews();
		tabViews.clear();
		for (int i = 0; i < SolraLixDragonApp.tabs.size(); i++) {
			final int index = i;
			ListenerLayout tab = new ListenerLayout(this);
			tab.setIndexId(i);
			tab.getTitleText().setText(SolraLixDragonApp.tabs.get(i).getShowName());
			tab.setPadding(20, 0, 20, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListenerLayout l = tabViews.get(index);
					// Tapping the tab already shown refreshes its page when getRi is set; any
					// other tap switches pages.
					if (pager.getCurrentItem() == index && l.getRi() != null) {
						l.getRi().refresh();
					} else {
						pager.setCurrentItem(index);
					}
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tabViews.add(tab);
		}
		squareAdapter.setTabViews(tabViews);
		squareAdapter.setTabs(SolraLixDragonApp.tabs);
		// the pages of an earlier load must be in place before the adapter removes them
		getSupportFragmentManager().executePendingTransactions();
		squareAdapter.notifyDataSetChanged();
		// The rebuilt views get their underline set to match the page currently shown.
		selectTab(pager.getCurrentItem());
		updateFantuanBubble();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.size(); i++) {
			// Exactly one underline is visible; a position outside the list hides them all.
			tabViews.get(i).getBottomLine().setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Shows the unread group-news count on the group-list tab (tagtype 20). */
	private void updateFantuanBubble() {
		// Null when no count has been stored; it is treated as zero.
		Integer count = SolraLixDragonApp.unreadNewsCount.get(FANTUAN);
		// Bounded by both lists, so a size mismatch never reads past either one.
		for (int i = 0; i < tabViews.size() && i < SolraLixDragonApp.tabs.size(); i++) {
			if (SolraLixDragonApp.tabs.get(i).getTagtype() == 20) {
				setBubble(i, count == null ? 0 : count);
			}
		}
	}

	private void setBubble(int index, int count) {
		// -1, the default when the broadcast carries no index, and any other out-of-range index
		// are ignored.
		if (index < 0 || index >= tabViews.size()) {
			return;
		}
		TextView news = tabViews.get(index).getNewsText();
		if (count > 0) {
			// Counts above 99 show as "N": 100 gives "N" and 42 gives "42".
			news.setText(count > 99 ? "N" : String.valueOf(count));
			news.setBackgroundResource(R.drawable.new_bubble);
			news.setVisibility(View.VISIBLE);
		} else {
			news.setVisibility(View.INVISIBLE);
		}
	}

	BroadcastReceiver updateMainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only one load runs at a time: a broadcast that arrives while a task is running is
			// dropped, and a finished task is replaced by a new one.
			if (squareTask == null || squareTask.getStatus() != android.os.AsyncTask.Status.RUNNING) {
				squareTask = new GetSquareTask();
				squareTask.executeA(null, null);
			}
		}
	};

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// refreshAction comes in three kinds: clear one tab's bubble, refresh the pages for a
			// named hall, or recount the group-news bubble.
			if (intent.getBooleanExtra("clear_top_bubble_key", false)) {
				setBubble(intent.getIntExtra("clear.top.bubble.index", -1), 0);
			} else if (intent.getStringExtra("dining_hall") != null) {
				String name = intent.getStringExtra("dining_hall");
				for (int i = 0; i < tabViews.size(); i++) {
					// Refreshes the tagtype 20 tab together with every tab whose name matches the
					// hall name.
					if (SolraLixDragonApp.tabs.get(i).getTagtype() == 20 || name.equals(SolraLixDragonApp.tabs.get(i).getName())) {
						if (tabViews.get(i).getRi() != null) {
							tabViews.get(i).getRi().refresh();
						}
					}
				}
			} else {
				updateFantuanBubble();
			}
		}
	};

	BroadcastReceiver newNumReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateFantuanBubble();
		}
	};

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateMainReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(refreshReceiver);
		unregisterReceiver(newNumReceiver);
		if (squareTask != null) {
			squareTask.cancel(true);
		}
	}

	/**
	 * Loads the square of the current star: its name, fans count and tabs, the title and circle
	 * images given to every tab page, and the store prices. The offline copy is used when the
	 * server cannot be reached.
	 */
	class GetSquareTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			SolraLixDragonApp.getFans();
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETSQUARE), true, true);
			// No reply, or any status other than 200, yields null, which leaves the current tabs
			// and title unchanged.
			if (json != null && json.optInt("status") == 200) {
				return json.optJSONObject("attachment");
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject attachment) {
			super.onPostExecute(attachment);
			if (attachment == null) {
				return;
			}
			// The tabs are parsed into a local list first, so the shared list is cleared and
			// refilled only after parsing succeeds.
			ArrayList<WebTab> tabs = new ArrayList<WebTab>();
			JSONArray array = attachment.optJSONArray("tabs");
			for (int i = 0; array != null && i < array.length(); i++) {
				WebTab tab = new WebTab();
				tab.fillThis(array.optJSONObject(i));
				tabs.add(tab);
			}
			JSONArray prices = attachment.optJSONArray("prices");
			for (int i = 0; prices != null && i < prices.length(); i++) {
				StorePrice price = new StorePrice();
				price.fillThis(prices.optJSONObject(i));
				// Prices are keyed by type: a later entry with the same type overwrites the
				// earlier one, and types missing from this reply keep their old value.
				SolraLixDragonApp.storePriceMap.put(price.getType(), price);
			}
			// The list and the name map are cleared and refilled together so that name lookups
			// match the tabs; a duplicate name keeps the last tab.
			SolraLixDragonApp.tabs.clear();
			SolraLixDragonApp.tabNameMap.clear();
			for (WebTab tab : tabs) {
				SolraLixDragonApp.tabs.add(tab);
				SolraLixDragonApp.tabNameMap.put(tab.getName(), tab);
			}
			((TextView) findViewById(R.id.square_title)).setText(attachment.optString("name"));
			squareAdapter.setTitleImageUrl(attachment.optString("titleImage"));
			squareAdapter.setCircleImageUrl(attachment.optString("circleImage"));
			SolraLixDragonApp.qrcode = attachment.optString("qrcode");
			// Runs last, after the adapter has the new image URLs and the shared tab list has been
			// replaced.
			setTabs();
		}
	}
}
