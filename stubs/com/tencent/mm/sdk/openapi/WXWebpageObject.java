// Stand-in for the WeChat SDK WXWebpageObject: a web page link as a message's media object.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
