// Stand-in for QQ's sign-in activity (Tencent tauth SDK; sign-in is not rebuilt here). Instead of QQ's
// authorization page it offers one button that signs in as a local test identity: it sends the broadcast
// "com.tencent.auth.BROWSER" with the extras the real page hands back (access_token, expires_in), so the
// app's own code after a QQ sign-in runs (the server then binds the account).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class TAuthView extends Activity {
	public static final String TEST_TOKEN = "qq-local-test";
	public static final String TEST_EXPIRES_IN = "7776000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button login = new Button(this);
		login.setText("QQ登录(本机测试身份)");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent("com.tencent.auth.BROWSER");
				it.putExtra("access_token", TEST_TOKEN);
				// A fixed lifetime (7776000 s = 90 days); the real page passes QQ's.
				it.putExtra("expires_in", TEST_EXPIRES_IN);
				sendBroadcast(it);
			}
		});
		setContentView(login);
	}
}
