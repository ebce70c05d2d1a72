/*
 * Search screen with two pages that share one text field: group search at index 0 and friend
 * search at index 1. Tapping a tab label or swiping both switch the page, toggle which underline
 * view shows and clear the data of the other page. Submitting the field does no searching here. It
 * broadcasts the text locally to an action chosen by the current page, for whichever receiver
 * listens on that action.
 */
package com.solralix.x63;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.fragments.MainSearchFriendsFragment;
import com.solralix.x63.fragments.MainSearchGroupFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchActivity extends AnalyticBaseFragmentActivity {
	
	private ViewPager viewPager;
	private TextView personSearch;
	private TextView groupSearch;
	private EditText editText;
	private MainSearchGroupFragment groupFragment;
	private MainSearchFriendsFragment friendsFragment;
	private TextView midUnder;
	private TextView rightUnder;
	/**
	 * The order sets the page indices that the listeners rely on: group fragment first, friends
	 * second.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private boolean mIsMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.groupsearch);
		// The ismain extra shows the main title and is passed to both fragments.
		mIsMain = getIntent().getBooleanExtra("ismain", false);
		if(mIsMain){
			findViewById(R.id.main_title).setVisibility(View.VISIBLE);
		}
		editText = (EditText)findViewById(R.id.search_edit);
		personSearch = (TextView)findViewById(R.id.search_person);
		groupSearch = (TextView)findViewById(R.id.search_group);
		groupFragment = new MainSearchGroupFragment(mIsMain);
		fragmentList.add(groupFragment);
		friendsFragment = MainSearchFriendsFragment.newInstance(mIsMain);
		fragmentList.add(friendsFragment);
		midUnder = (TextView)findViewById(R.id.search_mid);
		rightUnder = (TextView)findViewById(R.id.search_right);
		
		personSearch.setOnClickListener(listener);
		groupSearch.setOnClickListener(listener);
		viewPager = (ViewPager)findViewById(R.id.search_viewpager);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		SearchViewPagerAdapter adapter = new SearchViewPagerAdapter(fragmentManager,fragmentList);
		viewPager.setAdapter(adapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 0 shows rightUnder and page 1 shows midUnder; every page change also
				// empties the text field and clears the other page's data.
				switch (arg0) {
				case 0:
					midUnder.setVisibility(TextView.GONE);
					rightUnder.setVisibility(TextView.VISIBLE);
					editText.getText().clear();
					friendsFragment.clearData();
					break;
				case 1:
					midUnder.setVisibility(TextView.VISIBLE);
					rightUnder.setVisibility(TextView.GONE);
					editText.getText().clear();
					groupFragment.clearData();
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || keyEvent != null
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                	//隐藏软键盘
    				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		        // Blank or whitespace-only text is refused with a toast and reported as
    		        // handled, so nothing is broadcast.
    		        if(editText.getText() == null || editText.getText().toString().trim().equals("")){
    		        	Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.empty_msg), Toast.LENGTH_SHORT).show();
    		        	return true;
    		        }
                	int currentIndex = viewPager.getCurrentItem();
                	Intent intent = new Intent();
                	// The untrimmed text is sent, so leading and trailing spaces reach the
                	// receiver unchanged.
                	intent.putExtra("key", editText.getText().toString());
                	// Page 0 sends to the group action and page 1 to the friend action, both
                	// through the local broadcast manager so only this process receives them.
                	switch (currentIndex) {
					case 0:
						intent.setAction("com.solralix.search.group.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						break;
					case 1:
						intent.setAction("com.solralix.search.friend.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						break;

					default:
						break;
					}
                }
                
                // Return true if you have consumed the action, else false.
                return false;
            }
        });
		
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Tab clicks set the underline views themselves and also call setCurrentItem, which
			// fires onPageSelected when the page actually changes and clears the field and data
			// again.
			case R.id.search_person:
				midUnder.setVisibility(midUnder.VISIBLE);
				rightUnder.setVisibility(rightUnder.GONE);
				viewPager.setCurrentItem(1);
				groupFragment.clearData();
				break;
			case R.id.search_group:
				midUnder.setVisibility(midUnder.GONE);
				rightUnder.setVisibility(rightUnder.VISIBLE);
				viewPager.setCurrentItem(0);
				friendsFragment.clearData();
				break;


			default:
				break;
			}
		}
	};
	
	/**
	 * Serves fragments straight from the shared list, by position.
	 */
	class SearchViewPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> list;
		
		public SearchViewPagerAdapter(FragmentManager fm,List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			// Fixed at two pages; this must match fragmentList's size, or getItem would read past
			// the end of the list.
			return 2;
		}
		
	}
}
