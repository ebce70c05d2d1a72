// Stand-in for the WeChat SDK's factory (no WeChat SDK is served here). There is no WeChat app on this
// device: registering fails, nothing is sent (sendReq reports false), and an intent handed back to the app
// carries no WeChat message, so the handler is told the request was not supported.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Any intent reports ERR_UNSUPPORT here; the real SDK reads its message.
				handler.onResp(new BaseResp(BaseResp.ERR_UNSUPPORT, null));
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
