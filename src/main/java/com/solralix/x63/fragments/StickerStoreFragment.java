/*
 * Lists stickers from the shared Sticker.stickers list under a store title and opens a detail
 * screen when a row is tapped. onCreateView copies that list into the fragment's own stickers
 * field, filters it in the international version and attaches StickerStoreAdapter, which reads the
 * same field for its count and rows. Each row shows a name, a description, a cover image and a
 * purchase badge. The badge's text and background depend on the sticker's VIP, free and available
 * flags, the current user's VIP flag and the price entry stored under key 200.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.entity.StorePrice;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

public class StickerStoreFragment extends Fragment {

	/**
	 * Declared as java.util.ArrayList but built from the entity package's ArrayList class. The
	 * adapter reads only this field, so whatever it holds after onCreateView is what the list
	 * shows.
	 */
	public java.util.ArrayList<Sticker> stickers = new ArrayList<Sticker>();
	ListView listView;

	/**
	 * Ignores the bundle and builds the same empty fragment as the no-argument constructor.
	 */
	public StickerStoreFragment(Bundle b) {

	}

	public StickerStoreFragment() {
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.title_list, null);
		((TextView) v.findViewById(R.id.title))
				.setText(R.string.sticker_store);
		listView = (ListView) v.findViewById(R.id.comment_list);
		// Copies the shared sticker list, so the filter below removes entries from this copy and
		// leaves Sticker.stickers untouched. The copy is cleared first, so a recreated view does
		// not hold duplicates.
		stickers.clear();
		stickers.addAll(Sticker.stickers);
		if (SolraLixDragonApp.internationalVersion) {
			// international version keeps only free, non-VIP stickers
			Iterator<Sticker> iter = stickers.iterator();
			Sticker sk = null;
			while (iter.hasNext()) {
				sk = iter.next();
				// A sticker with vip 0 and free 1 is kept; any other combination, such as vip 0
				// with free 0, is removed. Removal goes through the iterator, because removing
				// from the list while iterating it would throw ConcurrentModificationException.
				if ((sk.getVip() == 0 && sk.getFree() == 1)) {
					continue;
				}

				iter.remove();
			}
		}
		listView.setAdapter(new StickerStoreAdapter());
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	class StickerStoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return stickers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Sticker; getView reads the sticker from the
			// stickers field instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A row is inflated and its four views are cached in a Holder tag only on first use.
			// Recycled rows reuse that tag, so every field below must be set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						SolraLixDragonApp.app).inflate(
						R.layout.sticker_store_item, null);
				holder = new Holder();
				holder.title = (TextView) convertView
						.findViewById(R.id.sticker_title);
				holder.intro = (TextView) convertView
						.findViewById(R.id.sticker_intro);
				holder.buyStatus = (TextView) convertView
						.findViewById(R.id.sticker_buy_status);
				holder.frontCover = (ImageView) convertView
						.findViewById(R.id.sticker_frontcover);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Sticker sticker = stickers.get(position);
			holder.title.setText(sticker.getName());
			holder.intro.setText(sticker.getDescribe());
			// The cover URL comes through a chain of getters and the "300-350" map entry. Any
			// exception along that chain, such as a missing entry, is swallowed, and the cover
			// then gets no new load for this bind.
			try {
				Picasso.with(SolraLixDragonApp.app)
						.load(sticker.getCoverItem().getPicture()
								.getMediaInfoHashMap().get("300-350").getUrl())
						.placeholder(R.drawable.loadingimage)
						.into(holder.frontCover);
			} catch (Exception e) {
			}
			// Badge checks run in this order: VIP, free, already available, then price. For a VIP
			// sticker both branches show the same VIP text and differ only in background: the
			// unfollow style when the user is VIP, the follow style otherwise.
			if (sticker.getVip() != 0) {
				if (SolraLixDragonApp.user.getVip() == 1) {
					holder.buyStatus.setText(R.string.vip_sticker);
					holder.buyStatus
							.setBackgroundResource(R.drawable.user_btn_unfollow);
				} else {
					holder.buyStatus.setText(R.string.vip_sticker);
					holder.buyStatus
							.setBackgroundResource(R.drawable.user_btn_follow);
				}
			} else if (sticker.getFree() == 1) {
				holder.buyStatus.setText(R.string.sticker_free);
				holder.buyStatus
						.setBackgroundResource(R.drawable.user_btn_unfollow);
			} else if (sticker.getAvailable() == 1) {
				holder.buyStatus.setText(R.string.sticker_had_pay);
				holder.buyStatus
						.setBackgroundResource(R.drawable.user_btn_unfollow);
			} else {
				// Price entry 200 is read from the app-wide map. Without it the badge shows the
				// failure text but still gets the follow background. With it, a VIP user sees
				// getvPrice and other users see getPrice, each followed by the app_rice string.
				StorePrice sp = SolraLixDragonApp.storePriceMap.get(200);
				if (sp == null) {
					holder.buyStatus.setText(R.string.sticker_get_fail);
				} else {
					if (SolraLixDragonApp.user.getVip() == 1) {
						holder.buyStatus.setText(sp.getvPrice()
								+ SolraLixDragonApp.app.getString(R.string.app_rice));
					} else {
						holder.buyStatus.setText(sp.getPrice()
								+ SolraLixDragonApp.app.getString(R.string.app_rice));
					}
				}
				holder.buyStatus
						.setBackgroundResource(R.drawable.user_btn_follow);
			}
			// A new listener is set on every bind and captures this row's final sticker, so a
			// recycled row never opens the sticker it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							StickerDetailActivity.class);
					intent.putExtra("aid", sticker.getAid());
					intent.putExtra("aid_version", sticker.getAid_version());
					// Only a vip value of exactly 1 adds the vip_sticker extra, while the badge
					// above treats any nonzero vip as VIP.
					if (sticker.getVip() == 1) {
						intent.putExtra("vip_sticker", true);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Row view cache, stored as the row's tag so findViewById runs only once per inflated row.
	 */
	class Holder {

		TextView title;
		ImageView frontCover;
		TextView intro;
		TextView buyStatus;
	}
}
