// Stand-in for the WeChat SDK's text payload (no WeChat SDK is served here).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
