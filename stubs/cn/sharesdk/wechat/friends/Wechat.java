// Stand-in for the ShareSDK WeChat friends platform class: only its ShareParams, which the app fills and hands
// to Platform.share (the platform itself comes from ShareSDK.getPlatform by name "Wechat").
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static class ShareParams extends Platform.ShareParams {
	}
}
