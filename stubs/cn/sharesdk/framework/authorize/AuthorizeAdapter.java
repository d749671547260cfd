// Stand-in for the ShareSDK AuthorizeAdapter: the hook that lets an app restyle the SDK's sign-in
// page. The stand-in shows no sign-in page, so it never calls onCreate.
package cn.sharesdk.framework.authorize;

import android.view.ViewGroup;

public class AuthorizeAdapter {
	public void onCreate() {
	}

	public ViewGroup getTitleLayout() {
		return null;
	}

	public String getPlatformName() {
		return null;
	}

	public void disablePopUpAnimation() {
	}
}
