/*
 * Feeds picture thumbnails for a list of PictureDetail entries. Every thumbnail has a fixed height
 * taken from the screen height and the scale. Its width follows the picture's aspect ratio when
 * the picture has dimensions, and otherwise matches the height so the thumbnail is square. Each
 * item's delete control removes its entry from the shared list, refreshes the adapter and sends an
 * empty message with what 9 to the given handler.
 */
package com.solralix.x63.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.pictureselect.PictureDetail;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class HListFileAdapter extends BaseAdapter{
		/**
		 * The constructor replaces this with the caller's list by reference, so deletions made
		 * here also change the caller's list.
		 */
		public ArrayList<PictureDetail> files = new ArrayList<PictureDetail>();
		private Handler mHandler;
		/**
		 * Divisor for the screen height: a scale of 8 on a 1600-pixel-high screen gives
		 * 200-pixel-high thumbnails.
		 */
		private float sizeScale;

		public HListFileAdapter(ArrayList<PictureDetail> files , float scale , Handler handler) {
			this.files = files;
			this.mHandler = handler;
			this.sizeScale = scale;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the PictureDetail at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.hlist_editor_item, null);
				holder.multiItemPic = (ImageView) convertView.findViewById(R.id.hlist_pic_item);
				holder.deletePic = convertView.findViewById(R.id.delete_pic);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Any exception while sizing or loading, such as a position past the end of the list,
			// is swallowed and the view keeps whatever it showed before.
			try {
				PictureDetail pd = files.get(position);
				int vHeight = (int) (SolraLixDragonApp.screenheight / sizeScale);
				int vWidth = vHeight;
				int pHeight = pd.getHeight();
				int pWidth = pd.getWidth();
				// Worked example: vHeight 200 and a picture 3000 wide by 4000 high give postScale
				// 4000/200 = 20 and vWidth 3000/20 = 150; a zero dimension leaves the square 200
				// by 200.
				if (pHeight != 0 && pWidth != 0) {
					float postScale = pHeight * 1.0f / vHeight;
					vWidth = (int) (pWidth / postScale);
				}
				holder.multiItemPic.getLayoutParams().width = vWidth;
				holder.multiItemPic.getLayoutParams().height = vHeight;
				Picasso.with(SolraLixDragonApp.app)
				.load(new File(files.get(position).getPath()))
				.resize(vWidth, vHeight).centerCrop().into(holder.multiItemPic);
			} catch (Exception e) {
			}

			// The listener is set again on every bind, so a recycled view always deletes the entry
			// at its current position.
			holder.deletePic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					files.remove(position);
					// Removal shifts the later entries down, so the refresh rebinds them with
					// their new positions.
					notifyDataSetChanged();
					mHandler.sendEmptyMessage(9);
				}
			});
			return convertView;
		}

		class Holder {
			ImageView multiItemPic;
			View deletePic;
		}
	}
