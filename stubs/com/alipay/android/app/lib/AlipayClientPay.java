// Stand-in for Alipay's client payment (billing is not rebuilt here): no payment can be made, so every
// order is reported unpaid.
package com.alipay.android.app.lib;

import android.app.Activity;

import com.solralix.x63.AlipayRechareActivity.ClinetPayResultListener;

public class AlipayClientPay {
	private final ClinetPayResultListener listener;

	public AlipayClientPay(Activity activity, String orderId, ClinetPayResultListener listener) {
		this.listener = listener;
	}

	public void getPayOrderInfo() {
		listener.payError(true);
	}
}
