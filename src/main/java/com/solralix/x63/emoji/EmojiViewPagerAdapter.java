/*
 * Splits all emoji codes from the parser's map into pages of 17 and hands each page to an
 * EmojiPageFragment with the delete code appended. getCount rebuilds the flattened list that
 * getItem slices, so getCount must run before getItem can see current data.
 */
package com.solralix.x63.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EmojiViewPagerAdapter extends FragmentStatePagerAdapter implements Serializable{

	private static final long serialVersionUID = -4393393706200326679L;

	private ArrayList<String> allemos = new ArrayList<String>();
	FragmentManager fm;
	EmojiParser emojiParser;
	HashMap<String, ArrayList<String>> emos;
	
	public EmojiViewPagerAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.fm = fm;
		this.emojiParser = EmojiParser.getInstance(context);
		emos = emojiParser.getEmoMap();
	}

	@Override
	public Fragment getItem(int pos) {
		ArrayList<String> selectemos = new ArrayList<String>();
		// For example, 40 codes give pages 0 to 2 holding 17, 17 and 6 codes, each followed by
		// 9999.
		if ((pos+1)*17<=allemos.size()) {
			selectemos.addAll(allemos.subList(pos*17, (pos+1)*17));
		}else{
			selectemos.addAll(allemos.subList(pos*17, allemos.size()));
		}
		
		selectemos.add("9999");
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("emos", selectemos);
		EmojiPageFragment fragment = EmojiPageFragment.newInstance(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		allemos.clear();
		int allsum = 0;
		// Page order follows the HashMap's iteration order over its values.
		for (ArrayList<String> list:emos.values()) {
			allsum+=list.size();
			allemos.addAll(list);
		}
		int page = allsum/17;
		if (allsum%17!=0) {
			page += 1;
		}
		return page;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// After the base removal, the fragment is also removed in a separate transaction; any
		// error from the commit is ignored.
		super.destroyItem(container, position, object);
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = (Fragment) object;
		transaction.remove(fragment);
		try {
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page be recreated after notifyDataSetChanged.
		return POSITION_NONE;
	}
}
