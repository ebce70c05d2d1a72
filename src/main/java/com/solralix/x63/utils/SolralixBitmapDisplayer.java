package com.solralix.x63.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.solralix.x63.SolraLixDragonApp;

import java.util.HashMap;

/**
 * Bitmap helpers for the Picasso loads: round head images, sampled decoding of local files and
 * shared placeholders.
 */
public class SolralixBitmapDisplayer {
	/**
	 * Holds one entry per resource id for the life of the process. The HashMap is not
	 * synchronized.
	 */
	private static final HashMap<Integer, Drawable.ConstantState> placeHolders = new HashMap<Integer, Drawable.ConstantState>();

	/**
	 * A new round bitmap cut from the centre square of the source; the source is left untouched
	 * so the caller may recycle it.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap source) {
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Starts fully transparent, so the area outside the circle stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(0, 0, side, side), paint);
		// With SRC_IN the picture is drawn only where the oval already has pixels, which gives the
		// round cut.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For example, a 300x200 source gives side 200, left 50 and top 0.
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers reqWidth x
	 * reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// For example, 2000x1500 requested at 400x300 gives halves of 1000x750 and a sample of
			// 4. The decoded picture is 500x375, which still covers the request.
			while (halfHeight / sample >= reqHeight && halfWidth / sample >= reqWidth) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A placeholder drawable for a resource; drawables of the same resource share one bitmap.
	 */
	public static Drawable getPlaceDrawable(int res) {
		Drawable.ConstantState state = placeHolders.get(res);
		if (state == null) {
			state = SolraLixDragonApp.app.getResources().getDrawable(res).getConstantState();
			placeHolders.put(res, state);
		}
		// Each call returns its own drawable, with its own bounds, that shares the cached bitmap.
		return state.newDrawable(SolraLixDragonApp.app.getResources());
	}
}
