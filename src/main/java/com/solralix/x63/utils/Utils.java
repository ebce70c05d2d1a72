/*
 * Static Android helpers for decoding downsampled bitmaps from bytes, files, URLs and resources,
 * and for building storage paths rooted at external storage when it is mounted or at the app cache
 * directory otherwise. Saving images follows two paths: saveImageToLocalDir and saveWallPaper copy
 * an existing file through copyfile, while saveBitmap renders a Drawable through drawableToBitmap.
 * Both paths end in addImageAsApplication, which registers the result with MediaStore. The path
 * helpers all call getBaseFilePath, so each call re-checks storage state and needs
 * SolraLixDragonApp.app to be set. Unit conversion, size formatting, image URL building and
 * WebView setup complete the class.
 */
package com.solralix.x63.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.HttpClients;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class Utils {
	
   public static int KEY = 20120822;
   
	/*
	 * Decode a downsampled bitmap from the image data
	 */
	public static Bitmap getFromByteArray(byte[] data) throws Exception{
			
			// The first stream is used only to read image bounds; decodeStream with
			// inJustDecodeBounds returns no bitmap but fills outWidth and outHeight.
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inPurgeable = true;
			BitmapFactory.decodeStream(bais,null,o);
			
			bais.close();
			
			int scale = 1;
			// The power of two is rounded, not floored, so the longest side can end above
			// IMAGE_MAX_SIZE. With a longest side of 1200: 300/1200=0.25, log ratio 2, scale 4
			// gives 300. With 500: 0.6, log ratio about 0.74, rounds to 1, scale 2 gives 250. With
			// 400: 0.75, log ratio about 0.42, rounds to 0, scale 1 keeps 400.
			if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
						(double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			
			// A fresh stream is needed because the bounds pass has already consumed the first one.
			ByteArrayInputStream bais1 = new ByteArrayInputStream(data);
			// Returns null when the bytes are not a decodable image.
			Bitmap b = BitmapFactory.decodeStream(bais1, null, o2);
			bais1.close();
			
			return b;
	}
	
	public static interface OnBoolResultListener{
		public void OnBoolResult(boolean bl);
	}
	
	public static interface OnIntResultListener{
		public void OnIntResult(int rt);
	}
	
	/**
	 * Posts with a null body and reads the response whatever its status; a non-200 code is only
	 * logged. Any exception while reading or decoding is printed and the method returns null.
	 */
	public static Bitmap getURLBitmap(String uriPic,Context context) {
		
		dLog.d("url", uriPic);
		
		Bitmap bitmap = null;
		HttpClients mHc=new HttpClients(uriPic,context);
		mHc.openConnection();
		mHc.postRequest(null);
		
		int responseCode = mHc.getResponseCode();
		if (responseCode != 200) {
			dLog.d("responseCode", "responseCode value:" + responseCode);
		}
		if(!mHc.isValid()) {
		}
			
		try {
			InputStream bis  = mHc.getInputStream();
			if (bis != null) {
				byte data[] = read(bis);
				bitmap = Utils.getFromByteArray(data);
				// The stream is closed through mHc, and only after a successful read and decode.
				mHc.closeInputStream(bis);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
		
	}
		
	    //把本地的路径变成Bitmap
		public static Bitmap getBitmapFromFile(String filePath, int targeth, int targetW) {
			// A null path returns null without touching the file system.
			if (null != filePath) {
				BitmapFactory.Options options = null;
				// If either target side is zero or negative, options stays null and the file
				// decodes at full size.
				if (targetW > 0 && targeth > 0) {
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, options);

					int minSideLength = Math.min(targetW, targeth);
					// Passes the smaller target side and the target pixel count; for a 480x800
					// target that is 480 and 384000.
					options.inSampleSize = CameraUtil.computeSampleSize(options, minSideLength, targetW * targeth);
					// Reset so that the second decodeFile call produces pixels instead of bounds
					// only.
					options.inJustDecodeBounds = false;

					options.inInputShareable = true;
					options.inPurgeable = true;
				}
				Bitmap b = null;

				try {
					b = BitmapFactory.decodeFile(filePath, options);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();

				}

				return b;

			}

			return null;
		}
		
		
	public static Bitmap getLocalBitmap(String path, Context context) {

		Bitmap bitmap = null;
				
		try {
			
				// The whole file is read into memory and then downsampled like any byte array; any
				// failure returns null.
				FileInputStream fis =new FileInputStream(path);
				
				byte data [] = read(fis);
				fis.close();
				
				bitmap = Utils.getFromByteArray(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return bitmap;
		
	}
    
	/**
	 * The target for the longest decoded side in getFromByteArray.
	 */
	private static final int IMAGE_MAX_SIZE = 300;
	
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	/**
	 * Neither stream is flushed or closed here; the caller owns both.
	 */
	public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = inputStream.read(b)) != -1) {
            outputStream.write(b, 0, read);
        }
    }
	
	public static boolean checkSDCard(){
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			//have sdcard
			return true;
		}
		return false;
	}
	
	  /**
	   * Reads until end of stream without closing it. On IOException it returns the bytes read so
	   * far, possibly none.
	   */
	  public static byte[] read(InputStream in){
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
          int len = 0;
          byte[] buffer = new byte[1024];
          try {
	          while((len = in.read(buffer)) != -1) {
	                  baos.write(buffer, 0, len);
	          }
          } catch (IOException e) {

        	  e.printStackTrace();
          }
          byte[] b = baos.toByteArray();
          
          return b;
	  }
  
    /**
     * The root is evaluated on every call, so paths built at different times can sit under
     * different roots if the storage state changes.
     */
    public static String getBaseFilePath(){
    	StringBuilder sb = new StringBuilder();
    	if(checkSDCard()){
    		sb.append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("ixingji");
    	}else{
    		sb.append(SolraLixDragonApp.app.getCacheDir().getAbsolutePath());
    	}
    	 return sb.toString();
    }
    
    public static String getComposePath(){
    	StringBuilder sb = new StringBuilder();	
   		// Constants.PID is appended with no separator, forming one folder name.
   		sb.append(getBaseFilePath()).append(File.separator).append("compose").append(Constants.PID);
   	 	return sb.toString();
    }
    
    public static String getPictempPath(){
    	 StringBuilder sb = new StringBuilder();	
    	 sb.append(getBaseFilePath()).append(File.separator).append("pictemp");
    	 return sb.toString();
    }
    
    public static String getResPath(){
    	StringBuilder sb = new StringBuilder();	
   		sb.append(getBaseFilePath()).append(File.separator).append("res");
   	 	return sb.toString();
    }
    
    public static String getMediaPath(){
    	StringBuilder sb = new StringBuilder();	
   		sb.append(getBaseFilePath()).append(File.separator).append("media");
   	 	return sb.toString();
    }
    
    public static String getCachePath(){
    	StringBuilder sb = new StringBuilder();	
   		sb.append(getBaseFilePath()).append(File.separator).append("cache");
   	 	return sb.toString();
    }
    
    public static String getLockScreenPath(){
    	StringBuilder sb = new StringBuilder();	
   		sb.append(getBaseFilePath()).append(File.separator).append("lockscreen").append(SolraLixDragonApp.metedataPid);
   		// This is the only path getter that creates its folder. mkdir makes one level, so the base
   		// folder must already exist, and its result is not checked.
   		File f = new File(sb.toString());
   		if(!f.exists())
   			f.mkdir();
   	 	return f.getPath();
    }
    
    public static String getDownloadPicPath(){
    	StringBuilder sb = new StringBuilder();	
    	// Always under external storage with no mount check; the save methods call checkSDCard
    	// before using it.
    	sb.append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("ishDownload");
    	return sb.toString();
    }
    
    public static String getDownloadMediaPath(){
    	StringBuilder sb = new StringBuilder();	
    	sb.append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("ish_media");
    	return sb.toString();
    }
    
    public static void initImageCacheDir(){
        // mkdirs also creates the base folder when it is missing.
        File cacheDir = new File(getBaseFilePath(),"image");
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}

    }
    
	public static String makeFilenameByTime(Context context, long milSecond){   
		   // "hh" is the 12-hour field with no AM/PM marker, so 01:00 and 13:00 give the same
		   // name.
		   final String FORMAT = "yyyy_MM_dd_hh_mm_ss";
		   String data = DateFormat.format(FORMAT, milSecond).toString();
		   return data;
	}   
    
    /*
     * Sleeps only in debug builds
     */
    public static void TestSleep(long milSecond){
    	// Does nothing unless dLog.DEBUG is true.
    	if(dLog.DEBUG){
    		try {
				Thread.sleep(milSecond);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }

    public static void RealSleep(long milSecond){
    	// The monitor is a newly boxed Long that no other code can reach, so wait ends only on
    	// timeout or interrupt. An argument of 0 waits with no timeout, and a negative one throws
    	// IllegalArgumentException.
    	Long l = new Long(milSecond);
    	synchronized(l){
	    	try{
	    		l.wait(milSecond);
			}catch(InterruptedException ex){
				ex.printStackTrace();
			}
    	}
    }
	
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
         final float scale = context.getResources().getDisplayMetrics().density;
         // Adding 0.5 rounds non-negative results to the nearest pixel: 3dp at density 1.5 gives
         // 4.5+0.5, which is 5. Negative values truncate toward zero instead.
         return (int) (dpValue * scale + 0.5f);
    } 
    
    public static void initWebView(WebView wb){
    	
        wb.getSettings().setPluginState(WebSettings.PluginState.ON);
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setAppCacheEnabled(true);
        // The WebView app cache shares the same root as the app's other files.
        wb.getSettings().setAppCachePath(getBaseFilePath());
        wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wb.getSettings().setDomStorageEnabled(true);	

    }
    
    /*
     * 根据资源  编织 bitmap对象
     */
    public static Bitmap buidlBitmapFromResource(Resources res, int resId){
		Bitmap bmp = BitmapFactory.decodeResource(res, resId);
		Matrix matrix = new Matrix(); 
		float scaleRatio;
		if(SolraLixDragonApp.ispad){
			// On pads the width is reduced by 60 before halving and dividing by 240.
			scaleRatio = (SolraLixDragonApp.screenwidth - 60)/2/240f;
		} else {
			scaleRatio = SolraLixDragonApp.screenwidth / 2 / 240f;
			// On phones an image wider than 232 is scaled so its width becomes
			// screenwidth/2*232/240. With screenwidth 720 and a 464-wide image: 1.5/2=0.75, which
			// gives 348.
			if (bmp != null && bmp.getWidth() > 232) {
				scaleRatio /= (float) bmp.getWidth() / 232f;
			}
		}
		matrix.postScale(scaleRatio, scaleRatio);  //长和宽放大缩小的比例
		Bitmap resultBmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
		// The decoded source is released, and the scaled copy is returned.
		bmp.recycle();
		return resultBmp;
	}
	
	/*
	 * 查询资源大小
	 * 
	 * 可以得到[宽/长]之类的 大小
	 */
	public static BitmapFactory.Options getResourceSize(Resources res, int resId){
		 // Decodes bounds only, so no pixel memory is allocated; read the size from outWidth and
		 // outHeight.
		 BitmapFactory.Options o = new BitmapFactory.Options();
		 o.inJustDecodeBounds = true;
		 o.inPurgeable = true;
		 BitmapFactory.decodeResource(res, resId, o);
		 return o;
	}
	
	/**
	 * Copies the cached file for thumbUrl into the download folder, using imageFormat as the
	 * extension. If the cache file is missing it logs and returns.
	 */
	public static void saveImageToLocalDir(Context context, String thumbUrl, String imageFormat) {
		dLog.i("save", "saveImageToLocalDir out");
		if (Utils.checkSDCard()) {
			File fromFile = new File(OfflineUtil.makeCacheBitmapPath(thumbUrl));
			if (!fromFile.exists()) {
				dLog.i("save", "not exist cache file");
				return;
			}

			File toFile = new File(getDownloadPicPath() + File.separator
					+ TimeUtil.getDownloadPicName() + "." + imageFormat);
			copyfile(context.getApplicationContext(), fromFile, toFile, false);
		} else {
			Toast.makeText(context, R.string.not_found_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	public static void saveWallPaper(Context context) {
		if (Utils.checkSDCard()) {
			File fromFile;
			if (SolraLixDragonApp.ispad) {
				// The source file depends on the device kind: "11_" plus PID on pads, or the
				// splash value plus "_" plus PID on phones.
				fromFile = new File(getResPath() + File.separator + "11_" + Constants.PID);
			} else {
				fromFile = new File(getResPath() + File.separator + SolraLixDragonApp.splash + "_" + Constants.PID);
			}
			File toFile = new File(getDownloadPicPath() + File.separator
					+ TimeUtil.getDownloadPicName() + ".jpg");
			copyfile(context.getApplicationContext(), fromFile, toFile, false);
		} else {
			// Without a Context able to show a Toast here, the message is sent as a local
			// broadcast on the "com.solralix.toast" action with the text in the "str" extra.
			Intent intent = new Intent("com.solralix.toast");
			intent.putExtra("str", context.getString(R.string.not_found_sdcard));
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
		}
	}

	public static void copyfile(Context context, File fromFile, File toFile, Boolean rewrite) {
		// Returns silently if the source is missing or is not a regular file.
		if (!fromFile.exists() || !fromFile.isFile()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// An existing target is never overwritten. Instead, the "downloaded" text goes out on the
		// toast broadcast action and nothing is written.
		if (toFile.exists()) {
			String str = context.getString(R.string.downloaded);// 已下载该文件
			Intent intent = new Intent("com.solralix.toast");
			intent.putExtra("str", str);
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);

		} else {

			try {
				FileInputStream fosfrom = new FileInputStream(fromFile);
				FileOutputStream fosto = new FileOutputStream(toFile);

				byte bt[] = new byte[1024];
				int c;
				// Copies in 1 KB chunks until read returns no more bytes.
				while ((c = fosfrom.read(bt)) > 0) {
					fosto.write(bt, 0, c); // 将内容写到新文件当中
				}
				fosfrom.close();
				fosto.close();
				// "$var" in the success text is replaced with the target folder. The toast and the
				// MediaStore insert run only after both streams close without an exception.
				Toast.makeText(context, SolraLixDragonApp.app.getString(R.string.download_pictrue_success_hint).replace("$var", toFile.getParent()),Toast.LENGTH_SHORT).show();
				addImageAsApplication(context.getContentResolver(), toFile);

			} catch (Exception e) {

			}

		}
	}

	// 向相册中添加相片
	public static void addImageAsApplication(ContentResolver cr, File file) {
		// DATE_TAKEN is the file name before ".jpg", so the name must contain ".jpg"; otherwise
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, file.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, file.getName().substring(0,
				file.getName().indexOf(".jpg")));
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());

		// ...add it to the media database.
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	}

	public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		// 取 drawable 的长宽
		int w = drawable.getIntrinsicWidth();
		// A drawable with no intrinsic size reports -1, and createBitmap then throws.
		int h = drawable.getIntrinsicHeight();

		// 取 drawable 的颜色格式
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		// 建立对应 bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// 建立对应 bitmap 的画布
		Canvas canvas = new Canvas(bitmap);
		// draw() paints within the drawable's bounds, so they are set to the bitmap's full area
		// first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// 把 drawable 内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}

	public static void saveBitmap(Context context, Drawable bm) throws IOException {
		if (!Utils.checkSDCard()) {
			Toast.makeText(context, R.string.not_found_sdcard, Toast.LENGTH_LONG).show();
		} else {
			File f = new File(getDownloadPicPath() + File.separator
					+ TimeUtil.getDownloadPicName() + ".jpg");

			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			// An IOException from createNewFile propagates to the caller.
			f.createNewFile();
			Bitmap bitmap = Utils.drawableToBitmap(context, bm);
			FileOutputStream fOut = null;

			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The bytes are PNG, and quality 100 has no effect on PNG. The ".jpg" name is what
			// addImageAsApplication parses.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			
			String str = SolraLixDragonApp.app.getString(R.string.download_pictrue_success_hint).replace("$var", f.getParent());
			// The success toast is shown before the stream is flushed and closed.
			Toast.makeText(context, str,Toast.LENGTH_SHORT).show();
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			addImageAsApplication(context.getContentResolver(), f);
		}

	}
	
	public static File saveBitmapToLocal(Bitmap bm) {
			// Writes to the temp folder without checking storage state and returns the File
			// object.
			File f = new File(getPictempPath() + File.separator
					+ TimeUtil.getDownloadPicName() + ".jpg");

			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}

			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileOutputStream fOut = null;

			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return f;
	}
	
	
	public static String makePicUrl(String picPath,String mid, int width,int height,int type,int quality, String format){
		// A null or empty format falls back to "png". picPath must end with a separator because
		// "c/" is appended directly; ("p/","42",100,80,1,90,null) gives "p/c/42_100_80_1_90.png".
		String suffix = TextUtils.isEmpty(format)?"png":format;
		StringBuilder sb=new StringBuilder();
		sb.append(picPath);
		sb.append("c/").append(mid).append("_");
		sb.append(width).append("_");
		sb.append(height).append("_");
		sb.append(type).append("_");
		sb.append(quality).append(".").append(suffix);
		return sb.toString();
	}
	
	public static String changeText(boolean flag,String changeStr,String str){
		StringBuffer newStr=new StringBuffer();
		// With flag true, ("new","x") gives "[new]x"; with flag false, it gives just "x".
		if (flag)
			newStr.append("[").append(changeStr).append("]").append(str);
		else
			newStr.append(str);
		return newStr.toString();

	}
	
	public static String getFileFormatSize(long size){
		// Sizes of 1 MB or more print in megabytes, smaller ones in kilobytes. 1572864 gives
		// "1.5m", 1536 gives "1.5k" and 0 gives "0.0k". doubleValue drops trailing zeros, so 2.50
		// prints as "2.5".
		double d=size/1024.0/1024.0;
		String s=null;
		 if(d>=1){
		  BigDecimal  bg   =   new   BigDecimal(d);
		    String strm=String.valueOf(bg.setScale(2,BigDecimal.ROUND_HALF_DOWN).doubleValue());
		    s=strm+"m";
		}else{
			d=size/1024.0;
			BigDecimal  bg   =   new   BigDecimal(d);
			String strk=String.valueOf(bg.setScale(2,BigDecimal.ROUND_HALF_DOWN).doubleValue());
			 s=strk+"k";
		}
		 return s;
		
	}
	
public static int dp2px(int dp){
	
	// Same rounding as dip2px, but it uses the application's resources, so no Context is needed.
	return (int) (SolraLixDragonApp.app.getResources().getDisplayMetrics().density*dp + 0.5f);

}

/**
 * Callback that reports a single done-or-not result.
 */
public interface TaskStatusListener{
	void onTaskComplete(boolean done);
}
}
