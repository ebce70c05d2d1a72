/*
 * Shows the international star apps as a list; tapping one switches to that star's app. The list
 * comes from a bundled asset through the parent's readLocalAppList, which fills the shared apps
 * list and calls update.
 */
package com.solralix.x63;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solralix.x63.adapter.InternationalStarListAdapter;

/**
 * The international (India) board: a list of star covers; a tap switches to that star's square.
 */
public class IndiaMainBoardActivity extends InternationalMainBoardActivity {

	private InternationalStarListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent sets no content view, so asking for a window feature after super.onCreate
		// still works.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.international_mainboard);
		ListView list = (ListView) findViewById(R.id.star_list);
		// The adapter shares the inherited apps list, so refilling that list shows up once update
		// is called.
		adapter = new InternationalStarListAdapter(apps, this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SolraLixDragonApp.switchApp(IndiaMainBoardActivity.this, apps.get(position).getPid());
			}
		});
		// Must run after the adapter is created, because readLocalAppList ends by calling update.
		readLocalAppList("international_star_app_list.json");
	}

	@Override
	public void update() {
		adapter.notifyDataSetChanged();
	}
}
