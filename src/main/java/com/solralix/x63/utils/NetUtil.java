/*
 * Reports the device's connectivity through the platform ConnectivityManager and TelephonyManager,
 * and rewrites request URLs to carry uid, token, app id and a random _r value. One shared
 * instance, built lazily from the application object, serves the static helpers isWifi and is3G.
 * Those helpers compare the labels that getNetState returns.
 */
package com.solralix.x63.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;

import java.util.Random;

public class NetUtil {
	private static NetUtil instance;
	private Context context;

	/**
	 * Private, so instances come only through getInstance.
	 */
	private NetUtil(Context context) {
		this.context = context;
	}

	public boolean checkNetwork() {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}
	
	/**
	 * 获取无线连接类型
	 */
	public  String getNetState() {
	    // Returns "none" without an active network and "2g" or "3g" for mobile links. For other
	    // networks it returns the platform's type name, which isWifi matches against "wifi" or
	    // "wi-fi".
	    String netType = "none";
	    // 获取网络连接管理的示例
	    ConnectivityManager conMan = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);

	    if (conMan.getActiveNetworkInfo() == null) {
	        return netType;
	    } else {

	        netType = conMan.getActiveNetworkInfo().getTypeName();
	        if (netType != null) {
	            if (netType.equalsIgnoreCase("mobile")) {
	                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getApplicationContext()
	                        .getSystemService(Context.TELEPHONY_SERVICE);
	                int network_type = mTelephonyMgr.getNetworkType();
	                // Only GPRS, EDGE, 1xRTT and CDMA count as 2g; every other mobile type,
	                // including newer ones, is reported as "3g".
	                if (network_type == TelephonyManager.NETWORK_TYPE_GPRS ||
	                        network_type == TelephonyManager.NETWORK_TYPE_EDGE ||
	                        network_type == TelephonyManager.NETWORK_TYPE_1xRTT ||
	                        network_type == TelephonyManager.NETWORK_TYPE_CDMA) {
	                    return "2g";
	                } else {
	                     return "3g";
	                }

	            }
	        }
	    }
	    return netType;
	}
	
	public static boolean isWifi(Context ctx) {
		String type = getInstance(ctx).getNetState();
		return type.equalsIgnoreCase("wifi") || type.equalsIgnoreCase("wi-fi");
	}
	
	public static boolean is3G(Context ctx) {
		String type = getInstance(ctx).getNetState();
		return type.equalsIgnoreCase("3g");
	}
	
	public static NetUtil getInstance(Context context) {
		if (instance == null) {
			// The argument is ignored; the instance always holds SolraLixDragonApp.app, so it is
			// not tied to the caller's context.
			instance = new NetUtil(SolraLixDragonApp.app);
		}
		return instance;
	}

	public String getNetwork() {
		// Unlike getNetState, this returns an empty string when there is no active network.
		String network = "";
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			network = cwjManager.getActiveNetworkInfo().getTypeName();
		return network;
	}
	
	public static  String urlPattern(String url,String uid,String token){
		StringBuffer sb=new StringBuffer();
		// Without a query string, uid, token and appid are appended after a new "?".
		if (!url.contains("?")) {
			sb.append(url).append("?uid="+uid+"&token="+token).append("&appid=").append(Constants.PID).append("&_r=").append(System.currentTimeMillis()+String.valueOf(new Random().nextInt(9000-1)+1000));
		}else {
			
			sb.append(url.subSequence(0, url.indexOf("?") + 1));
			
			String params[] = url.substring(url.indexOf("?") + 1).split("&");
			boolean uidAppend = false;
			boolean tAppend = false;
			for (int i = 0; i < params.length; i++) {
				String[] par = params[i].split("=");
				// A parameter with no "=" gets an empty value, so it is written as "name=".
				if (par.length==1) {
					String na = par[0];
					par = new String[2];
					par[0] = na;
					par[1] = "";
				}
				if (par[0].equals("uid")) {
					par[1] = uid;
				}
				if (par[0].equals("token")&&!tAppend) {
					par[1] = token;
				}
				
				if (par[0].equals("uid")||par[0].equals("token")) {
					if (par[0].equals("uid")&&!uidAppend) {
						sb.append(par[0]).append("=");
						// An empty value writes "name=" followed by the "&" separator.
						if (par[1]!=null&&!par[1].equals("")) {
							sb.append(par[1]);
						}
						sb.append("&");
					}
					if (par[0].equals("token")&&!tAppend) {
						sb.append(par[0]).append("=");
						if (par[1]!=null&&!par[1].equals("")) {
							sb.append(par[1]);
						}
						sb.append("&");
					}
				}else {
					sb.append(par[0]).append("=");
					if (par[1]!=null&&!par[1].equals("")) {
						sb.append(par[1]);
					}
					sb.append("&");
				}
				
				if (par[0].equals("uid")) {
					uidAppend= true;
				}
				if (par[0].equals("token")) {
					tAppend = true;
				}
			}
			if (!uidAppend) {
				sb.append("uid=").append(uid).append("&");
			}
			if (!tAppend) {
				sb.append("token=").append(token).append("&");
			}
			// This removes the trailing "&".
			if (sb.length()>0) {
				sb.deleteCharAt(sb.length()-1);
			}
			
		}
		// _r is the current time in milliseconds followed by a number from 1000 to 9998 appended
		// as text, since a long plus a String concatenates.
		sb.append("&_r=").append(System.currentTimeMillis()+String.valueOf(new Random().nextInt(9000-1)+1000));
		
		dLog.d("web_url", sb.toString());
		
		return sb.toString();
	}

}
