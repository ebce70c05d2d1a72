package com.solralix.x63;

import android.os.Bundle;
import android.view.KeyEvent;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.data.MainAppData;
import com.solralix.x63.entity.AppInfo;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;

import java.util.ArrayList;
import java.util.List;

/**
 * Board of star apps for the international builds. It sets no content (subclasses request
 * window features after super.onCreate); readLocalAppList fills apps from a bundled JSON list and
 * then calls update().
 */
public class InternationalMainBoardActivity extends AnalyticBaseActivity {

	/**
	 * Owned here and shared with subclass adapters, so it is refilled in place, never replaced.
	 */
	protected List<AppInfo> apps = new ArrayList<AppInfo>();
	protected boolean fromBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromBoard = getIntent().getBooleanExtra("from_board", false);
	}

	/** Reads {"attachment":[AppInfo…]} from the asset and shows it. */
	public void readLocalAppList(String assetName) {
		MainAppData data = new MainAppData();
		data.parseNoType(ServerStub.AssetJSONRequest(getAssets(), assetName));
		// Clear, then add, so a second call replaces the list instead of appending to it.
		apps.clear();
		apps.addAll(data.getAllList());
		update();
	}

	/**
	 * Hook for subclasses, called after apps changes; empty here.
	 */
	public void update() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes this board directly; it asks through the quit dialog and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogMag.buildQuitDialog(this, System.currentTimeMillis());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
