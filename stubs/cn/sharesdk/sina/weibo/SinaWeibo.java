// Stand-in for the ShareSDK Sina Weibo platform class: only its ShareParams, which the app fills and hands
// to Platform.share (the platform itself comes from ShareSDK.getPlatform by name "SinaWeibo").
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static class ShareParams extends Platform.ShareParams {
	}
}
