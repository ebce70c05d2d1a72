/*
 * Opens the camera or an album picker on creation, chosen by the "from" extra, and turns the
 * returned image into xFile, shown upright in the shoot view. Camera (100) and album (200) results
 * create a new xFile, while code 300 only updates the existing one and counts shots. If the
 * compose directory holds files, a toggle overlays a gesture-scalable image on the photo frame,
 * and makeComposeBitmap saves a snapshot of that frame beside the original. initComposeLayout
 * finds views by id, so a layout holding them must be set first.
 */
package com.solralix.x63;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.pictureselect.PictureDetail;
import com.solralix.widget.gestureImageView.GestureImageView;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.CameraUtil;
import com.solralix.x63.utils.OfflineUtil;
import com.solralix.x63.utils.Utils;

public class PicTakeActivity extends VoiceBaseActivity {

	public static final int TAKE_PIC = 0;
	public static final int TAKE_ALBUM = 1;
	public static final int RESULT_SHOOT_ERROR = 22;
	public static final int MEDIA_TYPE_IMAGE = 1;

	ImageView shoot;
	/**
	 * Incremented only by request code 300 results; while it is zero, a cancelled request shows a
	 * toast.
	 */
	int shootCount;

	protected GestureImageView gestureImageView;
	CameraUtil cameraUtil;

	/**
	 * type is passed to CameraUtil and stamped on each new xFile (300 if the extra is absent);
	 * from selects the camera when 0, the default, and the album for any other value.
	 */
	int type,from;

	protected ViewGroup composeLayout;

	/**
	 * Names found in the compose directory at creation; null or empty hides the compose toggle.
	 */
	private String[] composeImagePaths;
	private TextView composeView;

	private ViewGroup thumbs_layout;
	private View composeLayer;
	protected boolean compose = false;
	
	protected XFile xFile;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		cameraUtil = new CameraUtil();

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 300);
		from = intent.getIntExtra("from", 0);

		if (from==0) {
			cameraUtil.startShoot(this, type);
		}else {
			cameraUtil.albumPic(this, type);
		}

		composeImagePaths = OfflineUtil
		.getFileNamesInDir(Utils.getComposePath());

	}


	/**
	 * Finds composeLayout (the photo's frame in the subclass's layout), on which setComposeLayout
	 * adds or removes the gesture view.
	 */
	protected void initComposeLayout(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Built here but attached to composeLayout only by setComposeLayout; zoom is bounded to
		// 0.1x through 10x.
		gestureImageView = new GestureImageView(this);
		gestureImageView.setLayoutParams(params);
		gestureImageView.setMinScale(0.1f);
		gestureImageView.setMaxScale(10.0f);



		composeLayout = (ViewGroup)findViewById(R.id.compose_layout);
		thumbs_layout = (ViewGroup)findViewById(R.id.compose_thumb_layout);

		composeLayer = findViewById(R.id.compose_layer);


		composeView = (TextView)findViewById(R.id.compose_trigger);
		composeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each tap flips the mode, so add and remove calls alternate and the gesture view
				// is never added twice.
				compose = !compose;

				setComposeLayout();

			}
		});

		if (composeImagePaths==null||composeImagePaths.length==0) {
			composeView.setVisibility(View.GONE);
			compose = false;
		}

		// Applies the starting state, so the layer and thumbnails begin hidden unless compose is
		// already true.
		setComposeLayout();

	}



	private void setComposeLayout(){
		if (compose) {
			composeView.setText(R.string.disablecompose);
			composeLayer.setVisibility(View.VISIBLE);
			composeLayout.addView(gestureImageView);
			thumbs_layout.setVisibility(View.VISIBLE);
		}else {
			composeView.setText(R.string.enablecompse);
			composeLayer.setVisibility(View.GONE);
			composeLayout.removeView(gestureImageView);
			thumbs_layout.setVisibility(View.GONE);

		}
	}


	/**
	 * Needs a non-null xFile and a laid-out composeLayout. It renders the frame, overlay included,
	 * from the drawing cache, then swaps the last four characters of the path for "compose.jpg":
	 * "/x/a.jpg" becomes "/x/acompose.jpg". xFile keeps the new path.
	 */
	protected void makeComposeBitmap(){
		composeLayout.setDrawingCacheEnabled(true);

		Bitmap bitmap = composeLayout
		.getDrawingCache();

		StringBuffer sb = new StringBuffer(xFile.getFullPath());

		sb.replace(sb.length() - 4, sb.length(), "compose.jpg");

		xFile.setFullPath(sb.toString());

		OfflineUtil.saveBitmapDirect(bitmap,
				xFile.getFullPath());
	}



	@Override
	protected void onResume() {
		super.onResume();
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: OK creates xFile from the newest captured file and displays it; cancel
		// closes only if no earlier image exists; any other code closes with an error toast.
		if (requestCode == 100) {//拍照		
			if (resultCode==Activity.RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				fitShootView();
				Log.d("capture", "shoot one");
			}else if (resultCode==Activity.RESULT_CANCELED) {
				if (shootCount==0) {
					Toast.makeText(this, getString(R.string.photo_cancel), Toast.LENGTH_LONG).show();
				}
				if (xFile==null) {
					Log.d("capture", "xfile null");
					finish();
				}
			}else {
				Toast.makeText(this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
				finish();

			}
		}else if (requestCode==200) {//相册选图
			if (resultCode==Activity.RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				// The picker returns PictureDetail items under "picture_list"; only the first path
				// is used, as a file Uri.
				cameraUtil.getAlbumFile(this, Uri.fromFile(new File(((ArrayList<PictureDetail>) data.getSerializableExtra("picture_list")).get(0).getPath())), xFile);
				fitShootView();
			}else if (resultCode==Activity.RESULT_CANCELED) {
				if (shootCount==0) {
					Toast.makeText(this, getString(R.string.album_cancel), Toast.LENGTH_LONG).show();
				}
				finish();
			}else {
				Toast.makeText(this, getString(R.string.album_error), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		// OK writes the returned "type" extra (200 if absent) onto the current xFile and reloads
		// it from the newest file without redisplaying. Errors here leave the activity open. The
		// codes differ, so at most one branch runs.
		if (requestCode==300) {
			if (resultCode==Activity.RESULT_OK) {
				int videotype = data.getIntExtra("type", 200);
				xFile.setType(videotype);
				cameraUtil.getLatestFile(this, xFile);
				shootCount++;
			}else if (resultCode==Activity.RESULT_CANCELED) {
				if (shootCount==0) {
					Toast.makeText(this, getString(R.string.video_cancel), Toast.LENGTH_LONG).show();
				}				
			}else {
				Toast.makeText(this, getString(R.string.photo_error), Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		
		shoot.setImageBitmap(null);
	}

	/**
	 * Loads xFile scaled to the screen. A landscape bitmap is rotated 90 degrees into a new one
	 * and the source is recycled, returning true: 1920x1080 becomes 1080x1920. Portrait or square
	 * images are shown as decoded and return false, as does any exception.
	 */
	public boolean fitShootView(){

		Bitmap bitmap = cameraUtil.getBitmapFromFile(xFile, SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
		try {
			if (bitmap.getWidth()>bitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				if (bitmap != null) {

					Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					bitmap.recycle();
					bitmap = null;
					shoot.setImageBitmap(bitmap2);				
					
					return true;

				}	
			}
			shoot.setImageBitmap(bitmap);
		} catch (java.lang.Exception e) {
		}

		return false;
	}

	/**
	 * The broadcast, comment and chat hooks of the base class do nothing here.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {

	}

	@Override
	public void onReceiveStateCast(Intent intent) {

	}

	@Override
	public void genNewComment(boolean showNew) {

	}

	@Override
	public void genNewChat() {
		
	}

}
