package com.solralix.x63.utils;

import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarVoteRankModel;
import com.solralix.x63.entity.XFile;

/**
 * Hands the open post's photos, its video count and the loaded vote ranks to the screens opened
 * from it.
 */
public class DataCarryer {
	/**
	 * These are plain static fields, so every reader sees the last value written.
	 */
	public static ArrayList<XFile> picFiles;
	public static int videoSize;
	public static ArrayList<StarVoteRankModel> voteRankModels;
}
