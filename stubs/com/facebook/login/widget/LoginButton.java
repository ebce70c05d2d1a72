// Stand-in for the Facebook SDK's sign-in button (sign-in is not rebuilt here). A click signs in as a
// local test identity, so the app's own code after a Facebook sign-in runs.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
	public static final String TEST_TOKEN = "fb-local-test";

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Facebook");
		}
	}

	/**
	 * The manager goes unused; the SDK reports through it.
	 */
	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
				callback.onSuccess(new LoginResult(new AccessToken(TEST_TOKEN, "local", expires)));
			}
		});
	}
}
