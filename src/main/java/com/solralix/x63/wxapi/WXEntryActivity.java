/*
 * Receives requests and responses from the WeChat SDK: onCreate builds the API with the app key
 * and passes the launching intent to handleIntent, which calls back onReq or onResp on this
 * activity. Every callback path finishes the activity; a show-message request first opens
 * QuitActivity, passing the message's extInfo when it is present.
 */
package com.solralix.x63.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solralix.x63.QuitActivity;
import com.solralix.x63.http.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY, false);
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		
		switch (req.getType()) {
		// get message from WeChat
		case 3:
			Log.d("WX", "getmessage");
            finish();
            break;
		// show message from WeChat
		case 4:
		    // The cast requires the shown message to carry a WXAppExtendObject; its extInfo is
		    // forwarded as the snapsing extra, along with flags marking the launch as coming from
		    // another app.
		    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
		    WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
			Intent intent = new Intent(this,QuitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(obj.extInfo!=null){
				String singid = obj.extInfo;
				intent.putExtra("snapsing", singid);
				intent.putExtra("fromother_type", 1);
				intent.putExtra("fromother", true);
			}
			startActivity(intent);   			
			finish();
		    Log.d("WX", "showmessage " + obj.extInfo);
		    break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		finish();
	}
	
  
}
