// Stand-in for the WeChat SDK's request base class (no WeChat SDK is served here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
