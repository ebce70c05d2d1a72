/*
 * Shows a picture list as rows of three tiles. getCount turns the picture count into a row count,
 * and getView takes that row's slice of the shared list and fills a reused row of tile views. Each
 * tile shows its win count and a Picasso thumbnail. The first tile of the first row also gets
 * crown markers. Tapping a tile opens PictureBrowseActivity with the whole list and that tile's
 * absolute index.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.PicturePKer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopPicAdapter extends BaseAdapter {
	/**
	 * Backing list read by getCount, getView and the click handlers; resetData, setpictures and
	 * the constructor store the caller's reference rather than a copy.
	 */
	private List<PicturePKer> pictures = new ArrayList<PicturePKer>();
	private Context fragment;
	/**
	 * Tiles per row; used for the row count, the slice bounds and how many tile views each row
	 * inflates.
	 */
	private int maxcol = 3;
	/**
	 * Subtracted from the screen width before it is split among the tiles.
	 */
	private int marginWidth;
	PopupWindow popupWindow;


	/**
	 * Swaps in the new list and calls notifyDataSetChanged so the list redraws with the new row
	 * count.
	 */
	public void resetData(List<PicturePKer> photos) {
		pictures = photos;
		notifyDataSetChanged();
	}



	public TopPicAdapter(Context fragment, List<PicturePKer> pictures,
			int marginWidth) {
		this.fragment = fragment;
		this.pictures = pictures;
		this.marginWidth = marginWidth;
	}

	public List<PicturePKer> getpictures() {
		return pictures;
	}

	public void setpictures(ArrayList<PicturePKer> pictures) {
		this.pictures = pictures;
	}

	@Override
	public int getCount() {
		// Ceiling division of pictures into rows: 7 pictures give (7+2)/3 = 3 rows and 6 give 8/3
		// = 2, while a null or empty list gives 0.
		return pictures == null || pictures.size() <= 0 ? 0
				: (pictures.size() + maxcol - 1) / maxcol;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ChildListHolder childHolder = null;
		// Tile views are built only for a new row view; recycled rows reuse the ones stored in the
		// holder.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(fragment);
			convertView = inflater.inflate(R.layout.top_pic_child, null);
			childHolder = new ChildListHolder();
			childHolder.viewGroup = (ViewGroup) convertView
					.findViewById(R.id.h_group_view);
			childHolder.impImage=(ImageView)convertView.findViewById(R.id.show_imp_crown);
			for (int i = 0; i < maxcol; i++) {
				View v = inflater.inflate(R.layout.pic_top_item, null);
				childHolder.viewGroup.addView(v);
				final ImageView view1 = (ImageView) v.findViewById(R.id.img);
				ImageView view2 = (ImageView) v.findViewById(R.id.img_bg);
				ViewGroup.LayoutParams params = v.getLayoutParams();
				// Tile width is the usable width split three ways: screen 1080 and margin 60 give
				// (1080-60)/3 = 340, and height 340*4/3 = 453 with integer division.
				params.width = (SolraLixDragonApp.screenwidth * 1 - marginWidth)
						/ maxcol;
				params.height = params.width * 4 / 3;

				// The first and middle tiles get right padding 3 and the last tile gets 8, so the
				// row ends with the same inset it starts with.
				if (i == 0)
					v.setPadding(8, 14, 3, 14);
				if (i != 0 && i != maxcol - 1)
					v.setPadding(8, 14, 3, 14);
				if (i == maxcol - 1)
					v.setPadding(8, 14, 8, 14);

				v.setLayoutParams(params);
			}
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildListHolder) convertView.getTag();
		}
		// fill data
		final List<PicturePKer> rowPictures = new ArrayList<PicturePKer>();
		// Row slice bounds: with 7 pictures, row 2 gives start 6 and end 9, clamped to 7, so it
		// holds only picture 6.
		int start = position * maxcol;
		int end = start + maxcol;
		if (end > pictures.size())
			end = pictures.size();
		rowPictures.clear();
		for (int i = start; i < end; i++) {
			rowPictures.add(pictures.get(i));
		}
		int childCount = childHolder.viewGroup.getChildCount();
		// Every tile is hidden first so a recycled full row does not show stale tiles in a short
		// last row; INVISIBLE keeps their space, so the remaining tiles stay aligned.
		for (int i = 0; i < childCount && i < maxcol; i++) {
			View child = childHolder.viewGroup.getChildAt(i);
			child.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < childCount && i < maxcol && i < rowPictures.size(); i++) {
			final PicturePKer picture = rowPictures.get(i);
			// Absolute position in pictures, captured for the click handler.
			final int index = start + i;
			View v = childHolder.viewGroup.getChildAt(i);
			v.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) v.findViewById(R.id.img);
			imageView.setVisibility(View.VISIBLE);
			TextView tv = (TextView) v.findViewById(R.id.fav_count);
			tv.setText(String.valueOf(picture.getWinNum())+SolraLixDragonApp.app.getString(R.string.human));
			final ImageView topIcon = (ImageView) v.findViewById(R.id.best_win);

			// the crown is shown only on the first picture of the first row
			if (i == 0 && position == 0) {
				childHolder.impImage.setVisibility(View.VISIBLE);
				topIcon.setVisibility(View.VISIBLE);
		        // Moves the crown 30 pixels in from the tile's right edge and 5 pixels above its
		        // top.
		        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)childHolder.impImage.getLayoutParams();
		        params.leftMargin=v.getLayoutParams().width-30;
		        params.topMargin=-5;
			} else {
				topIcon.setVisibility(View.GONE);
				// Row 0 keeps the crown for its other tiles, while every other row hides it, which
				// clears a crown left on a recycled row 0 view.
				if (position != 0) {
					childHolder.impImage.setVisibility(View.GONE);
				}
			}
			imageView.setBackgroundResource(R.drawable.loadingimage);
			String key="300-300";
			// When the media map has no "300-300" entry, no load starts and the tile keeps the
			// loading background.
			if (picture.getMediaInfoHashMap().get(key)!=null) {
				imageView.setTag(picture.getPicUrl(key));
					// Any exception from Picasso is swallowed, so the tile keeps its loading
					// background.
					try {
						Picasso
						.with(SolraLixDragonApp.app)
						.load(picture.getPicUrl(key))
						.placeholder(R.drawable.loadingimage)
						.into(imageView);
					} catch (Exception e) {
					}
				

			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(fragment,
							PictureBrowseActivity.class);
					// The list must be an ArrayList at click time, or this cast throws
					// ClassCastException.
					intent.putExtra("files", (ArrayList<PicturePKer>) pictures);
					intent.putExtra("index", index);
					intent.putExtra("showlike", true);
					fragment.startActivity(intent);
				}
			});

		}
		
		return convertView;
	}

	class ChildListHolder {
		ViewGroup viewGroup;
		ImageView impImage;
	}

}
