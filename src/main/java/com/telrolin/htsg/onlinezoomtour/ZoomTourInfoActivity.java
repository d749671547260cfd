/*
 * Subclasses AuthorizeActivity with empty Sina and WeiXin callbacks, so completing either
 * authorization does nothing here.
 */
package com.telrolin.htsg.onlinezoomtour;

import com.telrolin.htsg.common.AuthorizeActivity;
import com.telrolin.htsg.common.pojo.UserInfo;

/**
 * Online ZoomTour World Show 
 * ZoomTour详细显示 Activity
 */
public class ZoomTourInfoActivity extends AuthorizeActivity{

	@Override
	public void onSinaAuthComplete(UserInfo userInfo) {
	}

	@Override
	public void onWeiXinAuthComplete(boolean isTimeline) {
	}

}
