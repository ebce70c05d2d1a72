/*
 * Walks the market list held on SolraLixDragonApp and reads the id and key of each entry whose
 * type is 101, 102 or 103; entries of any other type are passed over.
 */
package com.solralix.x63.utils;

import android.content.Context;

import com.solralix.x63.SolraLixDragonApp;

public class OfferWallUtils {
	
	public static final String TAG  = "offerwall";
	
	public static void showOfferWall(Context context, int type, int kid){
	}
	
	//逐个读取已配置市场的 id 和 key
	public static void checkAll(Context context){
		// Indexes the shared list on every pass, so it must not shrink while this loop runs.
		for(int i = 0;i < SolraLixDragonApp.markets.size() ; i ++){
			switch (SolraLixDragonApp.markets.get(i).getType()) {
				case 101:
					SolraLixDragonApp.markets.get(i).getId();
					SolraLixDragonApp.markets.get(i).getMkey();
					break;
				case 102:
					SolraLixDragonApp.markets.get(i).getId();
					SolraLixDragonApp.markets.get(i).getMkey();
					break;
				case 103:
					SolraLixDragonApp.markets.get(i).getId();
					SolraLixDragonApp.markets.get(i).getMkey();
					break;
				default:
					break;
			}
		}
	}
	
	public static void checkByType(int type , Context context, int kid){
	}
}
