// Stand-in for the Umeng UmengUpdateListener: the result of an update check (0 update, 1 none,
// 2 not on Wi-Fi, 3 timeout).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
