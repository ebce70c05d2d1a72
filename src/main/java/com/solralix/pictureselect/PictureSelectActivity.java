/*
 * Loads the gallery images still on disk into pictures once in onCreate, shows them in a grid, and
 * returns a list. In single mode a tap returns a one-item list at once. In multi mode taps toggle
 * entries in selected up to MAX_SELECT, and the done button returns them. The adapter reads both
 * lists directly, so each change to selected is followed by updateDone and notifyDataSetChanged.
 * Back finishes without setting a result.
 */
package com.solralix.pictureselect;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the phone's gallery. Extra "select_mode" 1 lets the user tick up to
 * MAX_SELECT pictures and confirm; otherwise a tap returns that picture. The result (RESULT_OK)
 * carries "picture_list", an ArrayList of PictureDetail.
 */
public class PictureSelectActivity extends Activity {
	public static final int MAX_SELECT = 9;

	/**
	 * Grid positions index this list.
	 */
	private final ArrayList<PictureDetail> pictures = new ArrayList<PictureDetail>();
	/**
	 * Holds the same objects as pictures. PictureDetail does not override equals, so contains and
	 * remove match by identity.
	 */
	private final ArrayList<PictureDetail> selected = new ArrayList<PictureDetail>();
	private boolean multi;
	private Button done;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_select_activity);
		// A missing extra, or any value other than 1, means single mode.
		multi = getIntent().getIntExtra("select_mode", 0) == 1;
		((TextView) findViewById(R.id.picture_title)).setText("选择图片");
		findViewById(R.id.picture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		done = (Button) findViewById(R.id.picture_done);
		done.setVisibility(multi ? View.VISIBLE : View.GONE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.size() > 0) {
					returnPictures(selected);
				}
			}
		});
		// Runs before any tap so the button starts at 0 of MAX_SELECT and disabled.
		updateDone();
		loadPictures();
		GridView grid = (GridView) findViewById(R.id.picture_grid);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PictureDetail picture = pictures.get(position);
				if (!multi) {
					ArrayList<PictureDetail> one = new ArrayList<PictureDetail>();
					one.add(picture);
					returnPictures(one);
					return;
				}
				// Tapping a selected picture always unselects it, even at the cap. At 9 selected,
				// a new tap only shows the toast.
				if (selected.contains(picture)) {
					selected.remove(picture);
				} else if (selected.size() < MAX_SELECT) {
					selected.add(picture);
				} else {
					Toast.makeText(PictureSelectActivity.this, "最多选择" + MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateDone();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void updateDone() {
		done.setText("完成(" + selected.size() + "/" + MAX_SELECT + ")");
		// Disabled while nothing is selected; the click listener checks the size again.
		done.setEnabled(selected.size() > 0);
	}

	private void returnPictures(ArrayList<PictureDetail> list) {
		Intent data = new Intent();
		// Passes a new list, so the extra is separate from selected.
		data.putExtra("picture_list", new ArrayList<PictureDetail>(list));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The gallery's pictures that still exist on disk, newest first.
	 */
	private void loadPictures() {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// The query can return null; the grid then stays empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows whose file is gone, so no grid cell or result points to a deleted
				// file.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				PictureDetail picture = new PictureDetail();
				picture.setPath(path);
				// Column indexes follow the projection order: 0 path, 1 size, 2 width, 3 height.
				picture.setSize(cursor.getLong(1));
				picture.setWidth(cursor.getInt(2));
				picture.setHeight(cursor.getInt(3));
				pictures.add(picture);
			}
		} finally {
			// Closed in finally even if a getter throws.
			cursor.close();
		}
	}

	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.picture_select_item, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.picture_item_img);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.picture_item_check);
			PictureDetail picture = pictures.get(position);
			// Loads a 200x200 centre-cropped thumbnail.
			Picasso.with(PictureSelectActivity.this).load(new File(picture.getPath())).resize(200, 200).centerCrop()
					.into(img);
			// Both are set on every bind, because a recycled convertView keeps the previous row's
			// state.
			check.setVisibility(multi ? View.VISIBLE : View.GONE);
			check.setChecked(selected.contains(picture));
			return convertView;
		}
	}
}
