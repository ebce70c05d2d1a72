/*
 * Rebuilds a banner column from a list of PushAd entries, adding one full-width ImageView per
 * usable ad, with its picture loaded by Picasso and a click handler.
 */
package com.solralix.x63.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.entity.PushAd;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the server's detail-page ads (type 0 with a link) as banner pictures; a tap opens the
 * link in RecommendActivity. The layout is hidden when there is none.
 */
public class AdUtils {

	public static void showAd(LinearLayout layout, final Activity activity, List<PushAd> ads) {
		// Clearing first lets the same layout be refilled without stacking old banners.
		layout.removeAllViews();
		for (final PushAd ad : ads) {
			if (ad.getType() != 0 || TextUtils.isEmpty(ad.getUrl())) {
				continue;
			}
			ImageView image = new ImageView(activity);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Full width with adjustViewBounds lets each banner's height follow its image.
			layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// The ad's icon field supplies the banner picture, passed through
			// MiLaUtil.getOrigImageUrl.
			Picasso.with(activity).load(MiLaUtil.getOrigImageUrl(ad.getIcon()))
					.placeholder(SolralixBitmapDisplayer.getPlaceDrawable(R.drawable.loadingimage)).into(image);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(activity, RecommendActivity.class);
					it.putExtra("title", ad.getName());
					it.putExtra("url", ad.getUrl());
					activity.startActivity(it);
					Analytic.onAnalyticEvent("detailContentAd");
				}
			});
		}
		// Visibility follows the children actually added, so an empty list, or one whose ads were
		// all skipped, hides the layout.
		layout.setVisibility(layout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
