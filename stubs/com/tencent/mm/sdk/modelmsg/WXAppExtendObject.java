// Stand-in for the WeChat SDK's app-extend payload (no WeChat SDK is served here).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
