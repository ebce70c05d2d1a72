/*
 * Lays out a grid board of icons centred on the screen and places each icon's view over the cells
 * it covers. getBoardRect must run first, because it stores the column count, row count and square
 * cell size in static fields that getIconRect then reads. makePage and remakePage therefore call
 * it before placing views. makePage inflates and adds one view per icon, while remakePage moves
 * existing views to the cells for a new orientation and returns matching slide animations.
 */
package com.solralix.x63.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.entity.Icon;

import java.util.ArrayList;
import java.util.Arrays;

public class LayoutUtil {

	/**
	 * col, row and iconsize are shared by every caller and are overwritten on each getBoardRect
	 * call.
	 */
	public static int col = 3;
	public final static int GAP = 0;
	public static int row = 4;

	public static int iconsize = 0;

	public static Rect getBoardRect(int orient, int screenw, int screenh) {
		// Landscape uses 4 columns by 3 rows and forces the width to be the longer side; portrait
		// uses 3 by 4 and keeps the given sizes.
		if (orient == Configuration.ORIENTATION_LANDSCAPE) {
			col = 4;
			row = 3;

			if (screenw < screenh) {
				int temp = screenh;
				screenh = screenw;
				screenw = temp;
			}
		} else {
			col = 3;
			row = 4;
		}

		iconsize = 0;

		int iconw = screenw / col;
		int iconh = screenh / row;

		// Cells are square: the smaller of the column width and row height, less 10 pixels. On a
		// 720 by 1280 portrait screen, 720/3=240 and 1280/4=320, so iconsize is 230. The board is
		// then 690 by 920, offset by 15 and 180, giving Rect(15, 180, 705, 1100).
		if (iconw > iconh) {
			iconsize = iconh;
			iconsize -= 10;
		} else {
			iconsize = iconw;
			iconsize -= 10;
		}

		int boardw = iconsize * col + (col - 1) * GAP;
		int boardh = iconsize * row + (row - 1) * GAP;

		int offx = (screenw - boardw) / 2;
		int offy = (screenh - boardh) / 2;

		return new Rect(offx, offy, offx + boardw, offy + boardh);
	}

	public static Rect getIconRect(int orient, Integer[] indexs) {
		Rect rect = null;
		if (indexs == null || indexs.length == 0) {
			rect = new Rect(0, 0, 0, 0);
		} else {
			// Sorting reorders the caller's array. The rectangle runs from the smallest index's
			// cell to the largest index's cell, so the last index should be the block's
			// bottom-right corner. With col 3 and iconsize 230, indexes {4, 0, 1, 3} give left 0,
			// top 0, right (4%3+1)*230=460 and bottom (4/3+1)*230=460.
			Arrays.sort(indexs);
			// 获取图标的偏移量
			int top = (indexs[0] / col) * (iconsize + GAP);
			int left = (indexs[0] % col) * (iconsize + GAP);
			int bottom = (indexs[indexs.length - 1] / col + 1) * (iconsize + GAP) + GAP
					;

			int right = (indexs[indexs.length - 1] % col + 1)
					* (iconsize + GAP) + GAP;

			rect = new Rect(left, top, right, bottom);
		}

		return rect;
	}

	/**
	 * 重新布置页面，实现切换时的过渡动画
	 */
	public static Animation[] remakePage(Context context, int orient,
			int screenw, int screenh, RelativeLayout container, View[] items,
			ArrayList<Icon> icons) {
		Animation[] animations = new Animation[items.length];
		if (orient == Configuration.ORIENTATION_LANDSCAPE && screenw < screenh) {
			int temp = screenh;
			screenh = screenw;
			screenw = temp;
		}

		Rect boardrect = getBoardRect(orient, screenw, screenh);

		MarginLayoutParams containerparams = (MarginLayoutParams) container
				.getLayoutParams();
		containerparams.leftMargin = boardrect.left;
		containerparams.topMargin = boardrect.top;
		containerparams.width = boardrect.width();
		containerparams.height = boardrect.height();

		container.setLayoutParams(containerparams);

		// items is indexed in parallel with icons, so it needs at least icons.size() entries. Any
		// extra entries get no new position and leave a null animation.
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = icons.get(i);
			Rect iconrect = null;
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				Integer[] horiarray = new Integer[icon.getHoripos().size()];
				icon.getHoripos().toArray(horiarray);

				iconrect = getIconRect(orient, horiarray);
			} else {
				Integer[] vertarray = new Integer[icon.getVertpos().size()];
				icon.getVertpos().toArray(vertarray);

				iconrect = getIconRect(orient, vertarray);
			}
			Log.d("layoututil", iconrect.toString());

			View item = items[i];

			ImageView img = (ImageView) item.findViewById(R.id.img);
			img.setImageResource(R.drawable.sample);

			img.setScaleType(ScaleType.CENTER_CROP);

			MarginLayoutParams params = (MarginLayoutParams) item
					.getLayoutParams();
			// The old margins are read before they are replaced so the animation can start from
			// the view's previous place.
			int oldleft = params.leftMargin;
			int oldtop = params.topMargin;
			params.leftMargin = iconrect.left;
			params.topMargin = iconrect.top;
			params.width = iconrect.width();
			params.height = iconrect.height();

			item.setLayoutParams(params);
			items[i] = item;

			// 记录页面变换时发生偏移的图标，设置动画
			TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, oldleft - iconrect.left,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
					TranslateAnimation.ABSOLUTE, oldtop - iconrect.top,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0F);

			// The slide starts at the old-minus-new offset and ends at zero. Fill-before applies
			// that starting offset before the animation begins, so the view does not jump to its
			// new place first.
			anim.setDuration(700);
			anim.setFillEnabled(true);
			anim.setFillBefore(true);
			animations[i] = anim;
			Log.d("layoututil", anim.toString());
		}

		return animations;
	}

	/**
	 * 初始页面布局
	 */
	public static View[] makePage(Context context, int orient, int screenw,
			int screenh, RelativeLayout container, ArrayList<Icon> icons,
			int[][] array) {
		View[] views = new View[icons.size()];
		if (orient == Configuration.ORIENTATION_LANDSCAPE && screenw < screenh) {
			int temp = screenh;
			screenh = screenw;
			screenw = temp;
		}

		Rect boardrect = getBoardRect(orient, screenw, screenh);
		MarginLayoutParams containerparams = (MarginLayoutParams) container
				.getLayoutParams();
		containerparams.leftMargin = boardrect.left;
		containerparams.topMargin = boardrect.top;
		containerparams.width = boardrect.width();
		containerparams.height = boardrect.height();
		container.setLayoutParams(containerparams);

		LayoutInflater inf = LayoutInflater.from(context);
		for (int i = 0; i < icons.size(); i++) {
			Icon icon = icons.get(i);
			Rect iconrect = null;
			if (orient == Configuration.ORIENTATION_LANDSCAPE) {
				Integer[] horiarray = new Integer[icon.getHoripos().size()];
				icon.getHoripos().toArray(horiarray);

				iconrect = getIconRect(orient, horiarray);
			} else {
				Integer[] vertarray = new Integer[icon.getVertpos().size()];
				icon.getVertpos().toArray(vertarray);

				iconrect = getIconRect(orient, vertarray);
			}
			Log.d("layoututil", iconrect.toString());

			View view = inf.inflate(R.layout.board_item, null);

			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(R.drawable.sample);
			img.setScaleType(ScaleType.CENTER_CROP);
			// The view is added before its layout params are read because it was inflated without
			// a parent and has none until the container supplies them.
			container.addView(view);
			MarginLayoutParams p = (MarginLayoutParams) view.getLayoutParams();
			p.leftMargin = iconrect.left;
			p.topMargin = iconrect.top;
			p.width = iconrect.width();
			p.height = iconrect.height();
			view.setLayoutParams(p);

			views[i] = view;
		}

		return views;
	}

	public static void setLevelText(Context mActivity, TextView levelText,
			int level) {

		LinearLayout.LayoutParams levelLayoutParams = (LinearLayout.LayoutParams) levelText
				.getLayoutParams();
		// Two-digit levels get a 7dp left margin and shorter ones 9dp, each less one pixel; the
		// label must sit in a LinearLayout.
		if (level > 9) {
			levelLayoutParams.leftMargin = Utils
					.dip2px(mActivity, 7f) - 1;
		} else {
			levelLayoutParams.leftMargin = Utils
					.dip2px(mActivity, 9f) - 1;
		}
		levelText.setLayoutParams(levelLayoutParams);
		levelText.setText(String.valueOf(level));
	}
}
