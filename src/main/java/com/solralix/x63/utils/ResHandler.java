/*
 * Manages locally stored image resources. checkResVersion compares an icon's version with the one
 * held by the app's database operator and queues a download when they differ. copyCache2Res then
 * copies the downloaded cache file into the resource directory and records the new version.
 * getDrawableByName reads that file back, first seeding it from bundled assets if it is absent.
 * Resource files are named imageId + "_" + Constants.PID in Utils.getResPath().
 */
package com.solralix.x63.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.AsyncRes;
import com.solralix.x63.http.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResHandler{
	
	public static final String LOGTAG="resh";
	public static final String RNAME="rn";  //资源名字
	public static final String RURL="ru";  //资源URL
	public static final String RVERSION="rv";  //资源版本
	public static final String RGROUP="rg"; //资源分组
	public static final int DEFAULT_VER=-1;
	public static final String POSTFIX=".ish";
	public final static String RNAME_SPLASH = "10";//欢迎页的key
	public final static String RNAME_SPLASH_HORIZONTAL = "11";//横屏欢迎页的key
	/**
	 * Buffer size in bytes used by every stream copy loop in this class.
	 */
	static final int BLOCK_SIZE=8192;
	public final static String SOHU_SPLASH = "151";
	public final static String PUTIAN_SPLASH = "32";
	
	/**
	 * 检查资源是否需要更新，如果需要，添加下载信息
	 * @param icon
	 */
	public static void checkResVersion(AsyncRes icon){
		// A null image id skips the check, so nothing is queued.
		String name=icon.getImageId();
		dLog.d(LOGTAG, "resname:"+name);
		if(name!=null){
			int oldver=SolraLixDragonApp.getDbOperator().getResVersion(name);
			dLog.d(LOGTAG, "check "+name+" oldver:"+oldver+" now:"+icon.getVersion());
			// Any difference, newer or older, queues a download; e.g. stored 3 and icon 4 calls
			// addDownload.
			if(oldver!=icon.getVersion()){
				SolraLixDragonApp.getDbOperator().addDownload(name, icon);
			}
		}
	}
	
	public static Drawable getDrawableByName(final String rname){
		// For example, rname "10" with PID "32" resolves to <resPath>/10_32.
		final String fullpath=Utils.getResPath()+File.separator+rname+"_"+Constants.PID;
		Bitmap b=null;
		Drawable d=null;
		File file = new File(fullpath);
		// When the file is missing it is seeded from assets. For two PID values a fixed
		// PID-specific asset is copied in place of rname, so that file holds the same bytes
		// whatever rname was asked for.
		if(!file.exists()){
			if(Constants.PID.equalsIgnoreCase(PUTIAN_SPLASH)){  //莆田
				copyAsset2Storage(file,PUTIAN_SPLASH);
			}else if(Constants.PID.equalsIgnoreCase("1000030") || Constants.PID.equalsIgnoreCase(SOHU_SPLASH)){  //搜狐
				copyAsset2Storage(file,SOHU_SPLASH);
			}else{
				copyAsset2Storage(file,rname);
			}
		}
		// Decoding is scaled to the screen size; an OutOfMemoryError is swallowed, leaving b null
		// and the method returning null.
		try{
			b=MediaUtils.generateLocalImgThumbnail(fullpath, SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
		}catch(OutOfMemoryError e){
		}
		if(b!=null)
			try{
				// The scaled bitmap is used only to detect a nine-patch chunk. Without a chunk,
				// the file is decoded again at full size by createFromPath. Any Throwable leaves d
				// null.
				byte[] chunk=b.getNinePatchChunk();
				if(chunk!=null)
					d = new NinePatchDrawable(b, chunk, new Rect(), null);
				else
					d=Drawable.createFromPath(fullpath);
			}catch(Throwable e){
				
			}
		return d;
	}
	
	public static void copyCache2Res(AsyncRes icon){
		dLog.d(LOGTAG, "copyCache2Res");
		File cachefile=new File(Utils.getCachePath()+File.separator+icon.getCacheFilename());
		if(cachefile.exists()){
			File resfile=new File(Utils.getResPath()+File.separator+icon.getImageId()+"_"+Constants.PID);
			File resFileOld=new File(Utils.getResPath()+File.separator+icon.getImageId()+"_"+Constants.PID+"_old");
			// Only the first previous copy is kept as _old. If _old already exists, the current
			// file is deleted instead, so the older _old survives.
			if(resfile.exists()&&!resFileOld.exists()){
				resfile.renameTo(resFileOld);
			}else if(resfile.exists()&&resFileOld.exists()){
				
				resfile.delete();
			}
			try {
				resfile.createNewFile();
				FileInputStream fis=new FileInputStream(cachefile);
				FileOutputStream fos = new FileOutputStream(resfile);
				byte buffer[] = new byte[BLOCK_SIZE];
				while(true){
		        	 int len = fis.read(buffer, 0, buffer.length);
		        	 if(len == -1)
		        		 break;
		        	 fos.write(buffer, 0, len);
		         }
				// The new version is recorded only after every byte is copied. An IOException
				// earlier skips the update.
				SolraLixDragonApp.getDbOperator().updateResVersion(icon.getImageId(),icon.getVersion());
				fis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Reads the whole asset into memory; returns "" if opening or reading throws IOException.
	 */
	public static String readAssetString(String name) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = SolraLixDragonApp.app.getAssets().open(name);
			byte[] buffer = new byte[BLOCK_SIZE];
			while (true) {
				int len = is.read(buffer, 0, buffer.length);
				if (len == -1)
					break;
				else
					baos.write(buffer, 0, len);
			}
			byte contentb[] = baos.toByteArray();
			// Bytes are decoded with the platform default charset.
			return new String(contentb);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	/**
	 * Creates a single-level resource directory if needed, then writes the named asset into file.
	 * The same File is returned even after an IOException, when it may be empty or partly written.
	 */
	static File  copyAsset2Storage(File file,String name){
		try {
			File mydir = new File(Utils.getResPath());
			if (!mydir.exists()) {
				mydir.mkdir();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = SolraLixDragonApp.app.getAssets().open(name);
			byte buffer[] = new byte[BLOCK_SIZE];
			while (true) {
				int len = is.read(buffer, 0, buffer.length);
				if (len == -1)
					break;
				fos.write(buffer, 0, len);
			}
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
		
	}
	
}
