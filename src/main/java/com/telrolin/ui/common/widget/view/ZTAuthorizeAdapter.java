/*
 * Customizes the share SDK's authorization page: hides the last child of its title bar and, for
 * platforms other than SinaWeibo and Renren, turns off the pop-up animation.
 */
package com.telrolin.ui.common.widget.view;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ZTAuthorizeAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		// 隐藏标题栏的最后一个子控件
		View ivLogo;
		int count = getTitleLayout().getChildCount();
		ivLogo = getTitleLayout().getChildAt(count - 1);
		ivLogo.setVisibility(View.GONE);

		// 不显示弹出框动画
		String name = getPlatformName();
		if ("SinaWeibo".equals(name) || "Renren".equals(name)) {
			initUi(name);
		} else {
			disablePopUpAnimation();
		}
	}

	private void initUi(String name) {

	}
}
