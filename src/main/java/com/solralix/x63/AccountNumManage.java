/*
 * Lists the accounts stored in AppDB and lets the user switch between them, add one or log out.
 * refresh rebuilds the list from the database on every resume. Tapping an inactive row runs
 * SwitchAccountTask, which fetches that account's profile with its stored token. On success it
 * makes that account the app's user, broadcasts updates and refreshes the list. Log out, after
 * confirmation, ends the current session and registers again by IMSI, refreshing once registration
 * reports back.
 */
package com.solralix.x63;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solralix.local.UserInfoSp;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.AccountNumListAdapter;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AdminInfo;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The accounts signed in on this device (the current one marked active): a tap on another one
 * switches to it (its profile is fetched again with its stored token), "add" signs in with another
 * account, "log out" leaves the current one (the device then registers again by its IMSI; the
 * signed-in accounts stay listed for switching back).
 */
public class AccountNumManage extends AnalyticBaseActivity {

	/**
	 * This list is shared with the adapter. It is cleared and refilled in place, so the adapter
	 * keeps seeing the same object.
	 */
	private ArrayList<ShowUserInfo> accounts = new ArrayList<ShowUserInfo>();
	private AccountNumListAdapter adapter;
	/**
	 * Passed on to FirstActivity when adding an account.
	 */
	private boolean mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.accountnum_manage);
		mainApp = getIntent().getBooleanExtra("main_app", false);
		ListView list = (ListView) findViewById(R.id.account_list);
		adapter = new AccountNumListAdapter(accounts);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShowUserInfo account = accounts.get(position);
				// Tapping the active account does nothing.
				if (account.getActive() == 0) {
					new SwitchAccountTask(account.getId()).execute((Void) null);
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.account_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountNumManage.this, FirstActivity.class);
				intent.putExtra("main_app", mainApp);
				startActivity(intent);
			}
		});
		findViewById(R.id.account_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountNumManage.this).setTitle(R.string.AlertDialog_titel)
						.setMessage(R.string.AlertDialog_message)
						.setPositiveButton(R.string.AlertDialog_PositiveButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SolraLixDragonApp.logoutAction();
								new SolraLixDragonApp.RegTask(new SolraLixDragonApp.RegTaskListener() {
									@Override
									public void onReg() {
										refresh();
									}
								}).execute(SolraLixDragonApp.imsi, null);
								// The list is emptied at once; the RegTask callback refills it
								// when registration finishes.
								accounts.clear();
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.AlertDialog_NegativeButton, null).create().show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up accounts added through FirstActivity.
		refresh();
	}

	private void refresh() {
		accounts.clear();
		for (ShowUserInfo account : AppDB.getInstance().getAccounts(1)) {
			// A row is marked active only when the current user is registered and the row's id
			// equals myuserid. Every other row gets 0 and so can be tapped to switch.
			boolean current = SolraLixDragonApp.user.getHasRegist() != 0 && account.getId().equals(SolraLixDragonApp.myuserid);
			account.setActive(current ? 1 : 0);
			accounts.add(account);
		}
		adapter.notifyDataSetChanged();
	}

	/** Makes the stored account uid the device's user: its profile and login keys from the server (USERINFO). */
	private class SwitchAccountTask extends AsyncTask<Void, Void, Boolean> {
		private final String uid;
		private final String token;

		SwitchAccountTask(String uid) {
			this.uid = uid;
			// The token is read from AppDB when the task is created in the click handler, not when
			// it runs.
			this.token = AppDB.getInstance().getAccountToken(uid);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", uid);
			paras.put("token", token);
			paras.put("hmtfs", "300-200,300-150,300-150");
			paras.put("guid", uid);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.USERINFO), false);
			// A null reply, a status other than 200 or a missing attachment all count as failure,
			// and then no global state changes.
			JSONObject attachment = json == null || json.optInt("status") != 200 ? null : json.optJSONObject("attachment");
			if (attachment == null) {
				return false;
			}
			// Global state is only touched after a valid reply: relation data is cleared, then the
			// uid and stored token become the session's.
			SolraLixDragonApp.clearRelationUserInfo();
			SolraLixDragonApp.myuserid = uid;
			SolraLixDragonApp.token = token;
			ShowUserInfo user = new ShowUserInfo();
			AdminInfo.fromLoginJson(user, attachment);
			user.fillThis(attachment);
			// setId runs after filling from the reply, so the id is the requested uid whatever the
			// reply contains.
			user.setId(uid);
			user.setActive(1);
			SolraLixDragonApp.user = user;
			UserInfoSp.updateAcountInfoToDb(user);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (!ok) {
				Toast.makeText(SolraLixDragonApp.app, R.string.loginfail, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success, three broadcasts tell other screens to update, then the list is rebuilt
			// so the switched-to row shows as active.
			SolraLixDragonApp.sendUpdateUIBroadCast();
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("com.solralix.group.update.action"));
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("update.main.action"));
			refresh();
		}
	}
}
