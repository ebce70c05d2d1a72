package com.solralix.x63;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.AccountNumListAdapter;
import com.solralix.x63.entity.ShowUserInfo;

import java.util.ArrayList;

/**
 * The account signed in on this device: shows it (marked active), lets the user sign in with
 * another account, or log out (the device then registers again by its IMSI).
 */
public class AccountNumManage extends AnalyticBaseActivity {

	private ArrayList<ShowUserInfo> accounts = new ArrayList<ShowUserInfo>();
	private AccountNumListAdapter adapter;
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
		refresh();
	}

	private void refresh() {
		accounts.clear();
		if (SolraLixDragonApp.user.getHasRegist() != 0) {
			SolraLixDragonApp.user.setActive(1);
			accounts.add(SolraLixDragonApp.user);
		}
		adapter.notifyDataSetChanged();
	}
}
