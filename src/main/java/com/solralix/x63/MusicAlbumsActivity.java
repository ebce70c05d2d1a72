/*
 * Shows a user's album photos in a full-screen swipe gallery, starting at the page given in the
 * intent, with save, set-as-wallpaper, and owner-only delete actions. Image URLs are built by
 * MiLaUtil.getImageUrl from the intent's version, length and uid, and fill the photos list behind
 * a UrlPagerAdapter. Save, delete and wallpaper are handled by one lazily created
 * PictureActionUtil, which reports back through pictureUI. After a deletion it rebuilds the list
 * or closes the screen, and it broadcasts an update action. Touch callbacks fade the download bar
 * in and out against the logo, and ZoomOutPageTransformer shrinks and fades pages while they
 * swipe.
 */
package com.solralix.x63;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.data.AlbumsData;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.fragments.AlbumsItemFragment;
import com.solralix.x63.http.task.GetAlbumsInfoTask;
import com.solralix.x63.utils.PictureActionUtil;
import com.solralix.x63.utils.dLog;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;

public class MusicAlbumsActivity extends AnalyticBaseFragmentActivity {

	GalleryViewPager pager;
	GetAlbumsInfoTask mAlbumsInfoTask;
	
	View download, del, setScreenWall;
	TextView tip;
	PictureActionUtil pictureAction;
	
	/**
	 * These start from the intent extras; deleteAction later replaces version, length and index
	 * with the album's state after a deletion.
	 */
	private int version, length, index;
	private String uid;
	View musicAlbumsLogo, setSplash;
	int currentPos = 0;
	/**
	 * URL list that the adapter reads; deleteAction clears and refills this same instance so the
	 * adapter keeps its reference.
	 */
	List<String> photos = new ArrayList<String>();
	private UrlPagerAdapter adapter;
	View downloadContainer;
	private final String TAG = "MusicAlbumsActivity";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.picture_);
		
		Intent mIntent = getIntent();
		version = mIntent.getIntExtra("version", 0);
		length = mIntent.getIntExtra("length", 0);
		index = mIntent.getIntExtra("index", 0);
		uid = mIntent.getStringExtra("uid");
		pager = (GalleryViewPager) findViewById(R.id.vPager);
		// Only one page on each side is kept alive, which limits how many full images are held at
		// once.
		pager.setOffscreenPageLimit(1);
		tip = (TextView) findViewById(R.id.tip);
		download = findViewById(R.id.download);
		del = findViewById(R.id.del);
		setScreenWall = findViewById(R.id.set_srceen_layout);
		setScreenWall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper is created on first use here, in saveImage and in deleteImage, always
				// with pictureUI as its callback.
				if(pictureAction == null){
					pictureAction = new PictureActionUtil(MusicAlbumsActivity.this,
							pictureUI);
				}
				pictureAction.setScreenWall(findViewById(R.id.comment_layout),getCurrentBitmap());
			}
		});
		// The delete button appears only when the album's uid equals the signed-in user's id.
		if(uid.equals(SolraLixDragonApp.user.getId())){
			del.setVisibility(View.VISIBLE);
		}else{
			del.setVisibility(View.GONE);
		}
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(MusicAlbumsActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {

						dLog.d(TAG,"download.click");
						saveImage();
					}
				});
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion starts only from the dialog's positive button; the negative button just
				// closes the dialog.
				new AlertDialog.Builder(MusicAlbumsActivity.this)
				.setTitle(R.string.del_sure)
				.setMessage(R.string.del_sure)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteImage();
							}
						})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
			}
		});

		// One URL is built per index from 0 to length-1, so a length of 0 leaves the pager empty.
		for(int i = 0;i < length;i++){
			photos.add(MiLaUtil.getImageUrl(version, i,uid));
		}
		
		adapter = new UrlPagerAdapter(this,photos);

		pager.setAdapter(adapter);
		// The counter is 1-based: index 2 in a five-photo album shows "3/5".
		tip.setText((index+1)+"/"+photos.size());
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int index) {
				// currentPos mirrors the selected page, but saveImage and deleteImage read
				// pager.getCurrentItem() directly.
				currentPos = index;
				if(uid.equals(SolraLixDragonApp.user.getId())){
					del.setVisibility(View.VISIBLE);
				}else{
					del.setVisibility(View.GONE);
				}
				tip.setText((index+1)+"/"+photos.size());
				tip.setVisibility(View.VISIBLE);
			}
		});

		// The screen opens with the logo hidden and the download bar visible.
		musicAlbumsLogo = findViewById(R.id.music_albums_logo);
		musicAlbumsLogo.setVisibility(View.GONE);
		downloadContainer = findViewById(R.id.download_container);
		downloadContainer.setVisibility(View.VISIBLE);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
	}
	

	private Bitmap getCurrentBitmap() {
		// The bitmap comes from the view the pager marks as current; null is returned when that
		// view or its bitmap is missing.
		TouchImageView view = pager.mCurrentView;
		return view != null && view.getImageBitmap() != null
				? view.getImageBitmap() : null;
	}

	/**
	 * Touch handler for album item pages; it toggles between the logo and the download bar.
	 */
	AlbumsItemFragment.CallActivity callAct = new AlbumsItemFragment.CallActivity() {

		@Override
		public void onTouch() {
			// When the logo is showing, the download bar fades in, and animRunnable is scheduled
			// to fade it out again after 5000 ms.
			if(musicAlbumsLogo.getVisibility() == View.VISIBLE) {
				musicAlbumsLogo.setVisibility(View.GONE);
				downloadContainer.setVisibility(View.VISIBLE);
				if(alphaIn == null) {
					alphaIn =AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
				}
				if(alphaOut == null) {
					alphaOut =AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_out);
				}
				// The alphaOut listener swaps the views back when the fade-out ends, whether that
				// fade-out comes from the timer or from a later touch.
				alphaOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						downloadContainer.setVisibility(View.GONE);
						musicAlbumsLogo.setVisibility(View.VISIBLE);
					}
				});
				downloadContainer.setAnimation(alphaIn);
				downloadContainer.startAnimation(alphaIn);
				// An earlier pending fade-out is removed first, so repeated touches restart the 5
				// second timer instead of stacking timers.
				downloadContainer.removeCallbacks(animRunnable);
				downloadContainer.postDelayed(animRunnable, 5000);
			} else {

				// When the bar is showing, a touch fades it out immediately instead of waiting for
				// the timer.
				downloadContainer.clearAnimation();
				downloadContainer.setAnimation(alphaOut);
				downloadContainer.startAnimation(alphaOut);
			}
		}
	};
	Animation alphaIn = null;
	Animation alphaOut = null;

	Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			downloadContainer.clearAnimation();
			downloadContainer.setAnimation(alphaOut);
			downloadContainer.startAnimation(alphaOut);
		}
	};

	/**
	 * Progress view shown by deleteImage and hidden again by deleteAction.
	 */
	private void showProgress(String dialogTxt) {
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.progresstxt);
		tv.setVisibility(View.VISIBLE);
		tv.setText(dialogTxt);
	}

	private void hideProgress() {
		findViewById(R.id.progress).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.progresstxt);
		tv.setVisibility(View.GONE);
	}
	PictureActionUtil.PictureActionUIInterface pictureUI = new PictureActionUtil.PictureActionUIInterface() {

		@Override
		public void likeAction(int num, boolean status) {
		}
		
		@Override
		public void deleteAction(final AlbumsData albumsInfo) {
			// A length of 0 means the last photo is gone, so the screen closes and other screens
			// are told to refresh through the local broadcast.
			if(albumsInfo.getLength() == 0){
				MusicAlbumsActivity.this.finish();
				Intent intent = new Intent("com.solralix.update.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}else{
				// index takes the page that was current when the delete finished, which is the
				// position the removed photo occupied.
				index = pager.getCurrentItem();
				version = albumsInfo.getVersion();
				length = albumsInfo.getLength();
				// Notifying right after clear lets the adapter drop its old pages before the new
				// URLs are added; the second notify then shows the rebuilt list.
				photos.clear();
				adapter.notifyDataSetChanged();
				for(int i = 0;i < albumsInfo.getLength();i++){
					photos.add(MiLaUtil.getImageUrl(albumsInfo.getVersion(), i,uid));
				}
				adapter.notifyDataSetChanged();
				// index is the page the photo was deleted from; when it equals the new size it has
				// moved past the end, so the pager moves to the new last photo.
				if(index == photos.size()){
					pager.setCurrentItem(photos.size()-1);
				}else{
					pager.setCurrentItem(index);
					tip.setText((index+1)+"/"+photos.size());
				}
				// Progress is hidden only in this branch; in the empty-album branch the activity
				// finishes instead.
				hideProgress();
				Intent intent = new Intent("com.solralix.update.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				
			}
			
		}
	};

	private void saveImage() {
		if(pictureAction == null){
			pictureAction = new PictureActionUtil(MusicAlbumsActivity.this,
					pictureUI);
		}
		
		// This local copy hides the currentPos field, and the URL is rebuilt from version and the
		// pager position in the same way the photos list was built.
		int currentPos = pager.getCurrentItem();
		String imageUrl = MiLaUtil.getImageUrl(version, currentPos,uid);
		pictureAction.save(imageUrl);
	}

	private void deleteImage() {
		if (pictureAction == null) {
			pictureAction = new PictureActionUtil(MusicAlbumsActivity.this,
					pictureUI);
		}
		// The delete request is issued first and the progress view shown after it; deleteAction
		// hides the progress again.
		pictureAction.delete(pager.getCurrentItem(), version);
		showProgress(SolraLixDragonApp.app.getString(R.string.deleting_pic));
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is cancelled only while it is running, and the reference is cleared afterwards.
		if (mAlbumsInfoTask != null
				&& mAlbumsInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAlbumsInfoTask.cancel(true);
			mAlbumsInfoTask = null;
		}
		if(pictureAction != null){
			// showDown is called only on a helper that was actually created.
			pictureAction.showDown();
		}
	}

	/**
	 * Pages at or near the centre are scaled and faded with a factor between 0.85 and 1; pages
	 * more than one width away are made invisible.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Example: position 0.1 on a 1080x1920 page gives scaleFactor 0.9, vertMargin 96
				// and horzMargin 54, so the page is shifted right by 54 - 48 = 6 pixels.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// The shift pushes the shrunken page toward the centre; the sign is mirrored
				// depending on which side the page is on.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				// Alpha goes linearly from 0.5 at scale 0.85 to 1 at scale 1; for example, a scale
				// of 0.9 gives 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67.
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

}
