// Stand-in for the WeChat SDK's response base class (no WeChat SDK is served here).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public static final int ERR_UNSUPPORT = -5;

	public int errCode;
	public String transaction;

	public BaseResp(int errCode, String transaction) {
		this.errCode = errCode;
		this.transaction = transaction;
	}
}
