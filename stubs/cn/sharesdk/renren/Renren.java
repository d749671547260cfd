// Stand-in for the ShareSDK Renren platform class: only its ShareParams, which the app fills and hands
// to Platform.share (the platform itself comes from ShareSDK.getPlatform by name "Renren").
package cn.sharesdk.renren;

import cn.sharesdk.framework.Platform;

public class Renren {
	public static class ShareParams extends Platform.ShareParams {
	}
}
