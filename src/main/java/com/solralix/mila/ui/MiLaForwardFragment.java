package com.solralix.mila.ui;

/**
 * The square's MiLa tab (tag type 21): the MiLa singing ranking, whose every tap forwards to the
 * MiLa app (or its download page).
 */
public class MiLaForwardFragment extends MiLaSongRankFragment {

	/**
	 * Takes no arguments; all behaviour comes from MiLaSongRankFragment.
	 */
	public static MiLaForwardFragment newInstance() {
		return new MiLaForwardFragment();
	}
}
