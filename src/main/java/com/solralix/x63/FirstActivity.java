/*
 * Lets a user sign in through one of several social login providers and hands each result on to
 * SNSView for account binding. onCreate shows or hides each provider button according to app-wide
 * flags and intent extras, and wires each button to SNSView.SNSLogin with a numeric provider id.
 * Facebook sign-in reports through a CallbackManager. Other providers report back either through
 * onActivityResult, routed by the last chosen snsid, or by reopening this activity with an OAuth
 * callback URI. That URI is exchanged for a Twitter access token on a background thread.
 */
package com.solralix.x63;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.solralix.widget.SNSView;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.utils.DIYAppUtil;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.dLog;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * 第三方登录界面
 *
 */
public class FirstActivity extends AnalyticBaseActivity {
    /**
     * Request code used when waiting on another screen; onActivityResult finishes this activity
     * when a result with this code, or with code 1, comes back as RESULT_OK.
     */
    final static public int FINISH = 110;
    final static public int LOGIN_OK = 0;
    final static public int LOGIN_NORESPONSE = -1;

    // 第三方登录id
    public int snsid;
    public static final boolean FAST_REG = true;
    AccessToken accessToken;
    LoginButton faceImage;
    ImageView solraLix;
    LayoutInflater inflater;
    /**
     * Static, so the Twitter client and request token outlive this activity instance; the
     * callback-URI branch of onCreate reads both without a null check, so they must be set before
     * the activity is reopened with that URI.
     */
    public static Twitter twitter;
    public static RequestToken requestToken;
    public static StringBuffer answer = new StringBuffer();

    public interface LoginListener {
        void OnLogin();
    }

    Button twitterImage;
    Button renrenImage;
    Button sinaImage;
    Button qqImage;
    EditText userName;
    EditText passWord;
    Button btnLogin;
    LoginListener listener = new LoginListener() {
        @Override
        public void OnLogin() {
        }
    };

    Button right;

    Button funGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏

        setContentView(R.layout.login);

        // The main_app extra defaults to false, so the title bar stays hidden unless a caller asks
        // for it.
        boolean mainApp = getIntent().getBooleanExtra("main_app", false);
        if (mainApp) {
            findViewById(R.id.main_title).setVisibility(View.VISIBLE);
        }

        // Must be created before registerCallback below; the Facebook result reaches the callback
        // only because onActivityResult forwards every result to this manager.
        mCallbackManager = CallbackManager.Factory.create();
        sinaImage = (Button) findViewById(R.id.sina);
        qqImage = (Button) findViewById(R.id.tenxun);
        renrenImage = (Button) findViewById(R.id.renren);
        // The international build hides two provider buttons outright; otherwise
        // loginTypeCondition decides whether provider 0 is shown.
        if (SolraLixDragonApp.internationalVersion) {
            sinaImage.setVisibility(View.GONE);
            renrenImage.setVisibility(View.GONE);
        } else {
            if (SolraLixDragonApp.loginTypeCondition()) {
                sinaImage.setVisibility(View.GONE);
            }
            renrenImage.setVisibility(View.VISIBLE);
        }
        faceImage = (LoginButton) findViewById(R.id.facebook);

        twitterImage = (Button) findViewById(R.id.twitter);

        // 屏蔽renren登录
        DIYAppUtil.setViewGone(renrenImage);

        // 屏蔽facebook登录
        DIYAppUtil.setViewGone(faceImage);
        // 屏蔽twitter登录
        DIYAppUtil.setViewGone(twitterImage);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sinaImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // snsid records which provider was started so onActivityResult can route its
                // result; the id always matches the first argument passed to SNSLogin (0, 2, 1 or
                // 8).
                snsid = 0;
                SolraLixDragonApp.bind = false;
                SNSView.SNSLogin(0, FirstActivity.this, false);
                Analytic.onAnalyticEvent("login_with_sina");
            }
        });

        qqImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snsid = 2;
                SolraLixDragonApp.bind = false;
                SNSView.SNSLogin(2, FirstActivity.this, false);
                Analytic.onAnalyticEvent("login_with_qq");
            }
        });

        renrenImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snsid = 1;
                SolraLixDragonApp.bind = false;
                SNSView.SNSLogin(1, FirstActivity.this, false);
                Analytic.onAnalyticEvent("login_with_renren");
            }
        });


        // On success the LoginResult is handed to SNSView.initface; errors and cancellations only
        // show a toast and write a log line.
        faceImage.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Toast.makeText(FirstActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                dLog.e("facebook", "登录成功");
                dLog.e("facebook", loginResult.getAccessToken().toString());
                SNSView.initface(FirstActivity.this, loginResult);

            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(FirstActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                dLog.e("facebook", e.toString());
            }

            @Override
            public void onCancel() {
                Toast.makeText(FirstActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
                dLog.e("facebook", "登录取消");
            }
        });


        twitterImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                snsid = 8;
                SolraLixDragonApp.bind = false;
                SNSView.SNSLogin(8, FirstActivity.this, false);
                Analytic.onAnalyticEvent("login_with_twitter");
            }
        });
        // An onesns value of 0 leaves only the provider-0 button among the provider buttons; the
        // default of -1 changes nothing here.
        int onesns = getIntent().getIntExtra("onesns", -1);
        if (onesns == 0) {
            qqImage.setVisibility(View.GONE);
            renrenImage.setVisibility(View.GONE);
            faceImage.setVisibility(View.GONE);
            twitterImage.setVisibility(View.GONE);
        }
        // Reached when the activity is reopened by an OAuth redirect; only URIs with the expected
        // prefix are handled, and the verifier is read from the oauth_verifier query parameter.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String URL = uri.toString();
            if (URL.startsWith("oauth://m.ixingji.com")) {
                final String verifier = uri.getQueryParameter("oauth_verifier");
                try {
                    // The token exchange is a network call, so it runs off the main thread; any
                    // failure is only printed, and no bind task is started.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                                final String token = accessToken.getToken();
                                final String acstokensec = accessToken.getTokenSecret();
                                // BindSNSTask is created and executed on the UI thread, using
                                // provider id 8 together with the token and its secret.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        //获取完成
                                        SNSView.snsTask = new SNSView.BindSNSTask(FirstActivity.this, SNSView.bindTaskStatus, token, 8, acstokensec);
                                        SNSView.snsTask.execute(new String[]{null, null});
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void addShortCut() {
        // The "first" flag defaults to true, so the install-shortcut broadcast is sent only once
        // per install; committing false afterwards turns later calls into no-ops.
        SharedPreferences sp = getSharedPreferences("shortcut", Context.MODE_PRIVATE);
        if (sp.getBoolean("first", true)) {
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            shortcut.putExtra("duplicate", false);
            // The shortcut launches QuitActivity in this package with the MAIN action and LAUNCHER
            // category, not this activity.
            String appClass = getPackageName() + ".QuitActivity";
            ComponentName comp = new ComponentName(getPackageName(), appClass);

            Intent intent2 = new Intent().setComponent(comp);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.setAction(Intent.ACTION_MAIN);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            sendBroadcast(shortcut);

            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("first", false);
            edit.commit();
        }
    }

    /**
     * A RESULT_OK for request code FINISH or 1 closes this screen, and the same result is still
     * forwarded to the login handlers below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == FINISH || requestCode == 1) {
                finish();
            }
        }
        // Provider 0 completes its sign-in through SNSView's SSO handler, which needs the raw
        // result; other snsid values skip this step.
        if (snsid == 0 && SNSView.mSsoHandler != null) {
            SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } else if (snsid == 7) {

        }
        // Always forwarded, whatever snsid holds, because the Facebook button does not set snsid.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SNSView.onDestory();
    }

    /**
     * Shows a dialog with the package name and the current user id.
     */
    public void SysLog() {
        DialogMag.buildOKButtonDialog(FirstActivity.this, getString(R.string.prompt),
                "packageName = " + this.getPackageName() + " Uid = "
                        + SolraLixDragonApp.myuserid);
    }

    /**
     * Declared here but assigned in onCreate before any callback can use it.
     */
    private CallbackManager mCallbackManager;

}
