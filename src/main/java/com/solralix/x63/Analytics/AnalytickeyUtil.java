/*
 * Maps a payment type code to its buy event: 402 video, 403 photo, 404 music, 200 emoji, 300 group
 * member; any other code sends nothing.
 */
package com.solralix.x63.Analytics;

public class AnalytickeyUtil {
	public static void setBuyEventByType(int payType) {
		switch (payType) {
		case 402://视频下载
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_VIDEO);
			break;
		case 403://图片下载
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_PHOTO);
			break;
		case 404://音乐下载
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_MUSIC);
			break;
		case 200://购买表情
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_EOMJI);
			break;
		case 300://购买群member
			Analytic.onAnalyticEvent(AnalyticKey.ACTION_BUY_GROUPMEMBER);

		default:
			break;
		}
	}

}
