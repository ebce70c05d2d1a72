package com.solralix.x63.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.MenuItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The left drawer's menu rows: icon (a drawable, or a server image id), name and an unread bubble.
 * A tap closes the drawer through CloseMenu and is passed on to the list's OnItemClickListener.
 */
public class MenuItemAdapter extends BaseAdapter {

	public interface CloseMenu {
		void closeMenu();
	}

	private Context context;
	private List<MenuItem> menus;
	private CloseMenu closeMenu;

	public MenuItemAdapter(Context context, List<MenuItem> menus, CloseMenu closeMenu) {
		this.context = context;
		this.menus = menus;
		this.closeMenu = closeMenu;
	}

	/**
	 * Sets the bubble of the menu of that type.
	 */
	public void updateUnreadCount(int type, int count) {
		for (MenuItem item : menus) {
			if (item.getType() == type) {
				item.setUnreadCount(count);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return menus.get(position).getType();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.menus_row_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_row_icon);
			holder.name = (TextView) convertView.findViewById(R.id.menu_row_name);
			holder.unread = (TextView) convertView.findViewById(R.id.menu_row_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MenuItem item = menus.get(position);
		holder.name.setText(item.getMenuName());
		if (item.getIconRes() != 0) {
			holder.icon.setImageResource(item.getIconRes());
		} else {
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getOrigImageUrl(item.getIconUrl())).into(holder.icon);
		}
		if (item.getUnreadCount() > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(item.getUnreadCount() > 99 ? "99+" : String.valueOf(item.getUnreadCount()));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeMenu != null) {
					closeMenu.closeMenu();
				}
				if (parent instanceof AdapterView) {
					((AdapterView<?>) parent).performItemClick(v, position, getItemId(position));
				}
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView icon;
		TextView name;
		TextView unread;
	}
}
