package com.solralix.x63.fragments;

import android.os.Bundle;

import com.solralix.x63.adapter.VisitorListAdapter;
import com.solralix.x63.entity.Freaders;
import com.solralix.x63.http.task.FreaderTask;

/**
 * The readers and flower givers of the post spid, each with the flowers sent, loaded through
 * FreaderTask as the post's reader strip is.
 */
public class FlowersFragement extends PagedUserListFragment {
	private String spid;
	private int type;

	public static FlowersFragement newInstance(Bundle bundle) {
		FlowersFragement fragment = new FlowersFragement();
		fragment.setArguments(bundle);
		fragment.guid = bundle.getString("guid");
		fragment.spid = bundle.getString("spid");
		fragment.type = bundle.getInt("type");
		return fragment;
	}

	@Override
	protected VisitorListAdapter buildAdapter() {
		return new VisitorListAdapter(true, users, getActivity(), guid);
	}

	@Override
	protected void load() {
		// The offset is the number of readers already shown, so each page continues after the last
		// one; 0 and type are passed to FreaderTask as given.
		new FreaderTask(spid, String.valueOf(users.size()), 0, new FreaderTask.FreadersCallback() {
			@Override
			public void postFreaders(Freaders freaders) {
				// A reply that arrives after the fragment is detached is dropped.
				if (getActivity() != null) {
					onPage(freaders.getfUsers());
				}
			}
		}, type).executeA(null, null);
	}
}
