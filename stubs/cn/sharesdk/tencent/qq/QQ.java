// Stand-in for the ShareSDK QQ platform class: only its ShareParams, which the app fills and hands
// to Platform.share (the platform itself comes from ShareSDK.getPlatform by name "QQ").
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
	public static class ShareParams extends Platform.ShareParams {
	}
}
