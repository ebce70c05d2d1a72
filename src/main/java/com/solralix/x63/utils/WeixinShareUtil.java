/*
 * Builds WeChat share requests with the Tencent SDK and sends them through the caller's IWXAPI.
 * Each share method fills a WXMediaMessage with a thumbnail, title and description, attaches a web
 * page object with a URL or an app extension object with extInfo, and sends a SendMessageToWX.Req.
 * The request's scene is the caller's where value and its transaction is built from the current
 * time. Thumbnails come from the given bitmap shrunk by small, from a file decoded at reduced
 * size, or from the app icon when none is given. sendTextData differs: it posts plain text, always
 * to the timeline scene.
 */
package com.solralix.x63.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.http.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.HashMap;

public class WeixinShareUtil {

	

	/**
	 * Scales each axis separately to 150 pixels, so the aspect ratio is not kept: 600x300 uses
	 * factors 0.25 and 0.5 and yields 150x150.
	 */
	public static Bitmap small(Bitmap bitmap) { 
        Matrix matrix = new Matrix(); 
        int h=bitmap.getHeight(); 
        int w=bitmap.getWidth();
        matrix.postScale(150f/w, 150f/h); 
        Log.d("wx","w"+w+"h"+h);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,w,h,matrix,true); 
        return resizeBmp; 
}
	/**
	 * 分享app数据
	 * @param context
	 * @param api
	 */
	public static void shareAppData(Context context,IWXAPI api,StarPoint point,Bitmap bmp,int where){
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "solralix";
		
		WXMediaMessage msg = new WXMediaMessage();
	
		Resources res = context.getResources();
		if(bmp!=null){
			// A null bitmap falls back to the app icon decoded from resources, the same fallback
			// every share method here uses.
			msg.setThumbImage(small(bmp));
		}else{
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
		}
		msg.title = context.getString(R.string.app_name);

		// With a point, its title becomes the description, or a fixed Chinese news text when the
		// title is empty; without a point, a fixed invitation text is used.
		if(point!=null){
			if(point.getTitle().length()>0){
				msg.description = point.getTitle();
			}else{
				msg.description = "新闻分享";
			}
		}else{
			msg.description = "邀请好友";
		}
		
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "appdata" + System.currentTimeMillis();
		req.message = msg;
		// where is passed through unchanged as the WeChat scene, which selects the destination
		// (chat or timeline).
		req.scene = where;
		api.sendReq(req);
	}
	
	/**
	 * Reads "share_url", "title" and "content" from the map; HashMap.get returns null for a
	 * missing key, leaving that field null.
	 */
	public static void sharePartnerAppData(Context context,IWXAPI api,HashMap<String, String> point,Bitmap bmp,int where){
		String weburl = point.get("share_url");
    	WXWebpageObject appdata = new WXWebpageObject(weburl);
		
		WXMediaMessage msg = new WXMediaMessage();
	
		Resources res = context.getResources();
		if(bmp!=null){
			msg.setThumbImage(small(bmp));
		}else{
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
		}
		msg.title = point.get("title");

		msg.description = point.get("content");
		api.getWXAppSupportAPI();
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = ""+System.currentTimeMillis();
		req.message = msg;
		req.scene = where;
		api.sendReq(req);
	}
	
	/**
	 * 分享app数据
	 * @param context
	 * @param api
	 */
	public static void shareAppMusicData(Context context,IWXAPI api,String txt,Bitmap bmp,int where,String singid,int type){
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = "solralix";
		
		WXMediaMessage msg = new WXMediaMessage();
	
		Resources res = context.getResources();
		if(bmp!=null){
			msg.setThumbImage(small(bmp));
		}else{
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
		}
		
		// For a null or empty txt, the title comes from sharetxt2 with each "%@" replaced by the
		// app name, and the description is empty; otherwise a fixed Chinese title is used with txt
		// as the description.
		if(txt==null||txt.equals("")){
			msg.title = context.getString(R.string.sharetxt2).replace("%@", context.getString(R.string.app_name));
			msg.description = "";
		}else{
			msg.title = "分享一首精彩短歌,力挺一票";
			msg.description = txt;
		}
		
		// This overwrites the "solralix" set above. The result is "<type>_<singid>", e.g. "2_abc".
		appdata.extInfo = type+"_"+singid;
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "appdata" + System.currentTimeMillis();
		req.message = msg;
		req.scene = where;
		api.sendReq(req);
	}
	
	/**
	 * Web page share of a point, with a URL built from its id and Constants.PID. The title starts
	 * as the app name and is replaced by the point's title when that is non-null and non-empty;
	 * the title then also becomes the description.
	 */
	public static void sendToCircle(Context context,IWXAPI api,StarPoint point,Bitmap bmp,int where){
		String weburl = "http://www.starshare.example/starline/sd/"+point.getId()+"/"+Constants.PID+"/s.html";
    	WXWebpageObject appdata = new WXWebpageObject(weburl);
		
		WXMediaMessage msg = new WXMediaMessage();
	
		Resources res = context.getResources();
		if(bmp!=null){
			msg.setThumbImage(small(bmp));
		}else{
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
		}
		msg.title = SolraLixDragonApp.app.getString(R.string.app_name);

		
		if(point.getTitle()!=null&&point.getTitle().length()>0){
			msg.description = point.getTitle();
			msg.title = point.getTitle();
		}else{
			msg.description ="新闻分享";
		}
		
		api.getWXAppSupportAPI();
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = ""+System.currentTimeMillis();
		req.message = msg;
		req.scene = where;
		api.sendReq(req);
	}
	
/**
 * Builds the same request as sharePartnerAppData from the same three map keys.
 */
public static void sendPartnerToCircle(Context context,IWXAPI api,HashMap<String, String> point,Bitmap bmp,int where){
	String weburl = point.get("share_url");
	WXWebpageObject appdata = new WXWebpageObject(weburl);
	WXMediaMessage msg = new WXMediaMessage();

	Resources res = context.getResources();
	if(bmp!=null){
		msg.setThumbImage(small(bmp));
	}else{
		msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
	}
	msg.title = point.get("title");
	
	msg.description = point.get("content");
	api.getWXAppSupportAPI();
	msg.mediaObject = appdata;

	SendMessageToWX.Req req = new SendMessageToWX.Req();
	req.transaction = ""+System.currentTimeMillis();
	req.message = msg;
	req.scene = where;
	api.sendReq(req);    
}
	
	/**
	 * Invitation link to Constants.APP_URL. The thumbnail is decoded from file with inSampleSize
	 * 4, a quarter of each dimension (an 800x800 image gives 200x200), and is not passed through
	 * small.
	 */
	public static void shareInviteToWeiXin(Context context,IWXAPI api,File file,int where){
		String weburl = Constants.APP_URL;
    	WXWebpageObject appdata = new WXWebpageObject(weburl);
		
		WXMediaMessage msg = new WXMediaMessage();

		Resources res = context.getResources();
		if(file!=null){
			BitmapFactory.Options bop = new BitmapFactory.Options();
            bop.inSampleSize = 4;
			msg.setThumbImage(BitmapFactory.decodeFile(file.getPath(),bop));
		}else{
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
		}
		msg.title = "邀请好友";

		msg.description = "邀请好友";
		
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = ""+System.currentTimeMillis();
		req.message = msg;
		req.scene = where;
		api.sendReq(req);
	}
	
	/**
	 * The URL is built from Constants.PID and singid. txt only chooses the title; the description
	 * stays empty in both branches.
	 */
	public static void sendMusicDataToCircle(Context context,IWXAPI api,String txt,Bitmap bmp,int where,String singid){
		String pkUrl = "http://www.starshare.example/snap/spk/"+Constants.PID+"/"+singid+"/s.html";
    	WXWebpageObject appdata = new WXWebpageObject(pkUrl);
		
		WXMediaMessage msg = new WXMediaMessage();
	
		Resources res = context.getResources();
		if(bmp!=null){
			msg.setThumbImage(small(bmp));
		}else{
			msg.setThumbImage(BitmapFactory.decodeResource(res, R.drawable.icon));	
		}
		
		if(txt==null||txt.equals("")){
			msg.title = context.getString(R.string.sharetxt2).replace("%@", context.getString(R.string.app_name));
			msg.description = "";
		}else{
			msg.title = "分享一首精彩短歌,力挺一票";
			msg.description = "";
		}
		
		msg.mediaObject = appdata;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = ""+System.currentTimeMillis();
		req.message = msg;
		req.scene = where;
		api.sendReq(req);
	}
	
	/**
	 * Sets no thumbnail and no title; txt serves as both the object text and the description.
	 */
	public static void sendTextData(IWXAPI api,String txt){
		WXTextObject textObj = new WXTextObject();
		textObj.text = txt;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本消息
		msg.description = txt;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到朋友圈
		api.sendReq(req);
	Log.d("wx", "send text data");
	}

}
