// Stand-in for the ShareSDK WeChat moments platform class: only its ShareParams, which the app fills and hands
// to Platform.share (the platform itself comes from ShareSDK.getPlatform by name "WechatMoments").
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static class ShareParams extends Platform.ShareParams {
	}
}
