package com.telrolin.htsg.base;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.callario.core.ImageLoader;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;

/**
 * The application: holds the logged-in user's id, name and platform for the session (falling
 * back to the stored login after a process restart or a logout) and the Baidu map manager that
 * the map screens share.
 */
public class BaseApplication extends Application {
	private static final String TAG = "BaseApplication";
	private static BaseApplication instance;

	/** Created by the first map screen; onTerminate destroys it. */
	public BMapManager mBMapManager;
	private Integer userId;
	private String userName;
	private Integer platformCode;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(this);
	}

	@Override
	public void onTerminate() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	/** -1 when nobody is logged in. */
	public Integer getUserId_2() {
		return userId != null && UserInfoKeeper.isOnline(this) ? userId : UserInfoKeeper.readUserId(this);
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName != null && UserInfoKeeper.isOnline(this) ? userName : UserInfoKeeper.readUserName(this);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getPlatformCode() {
		return platformCode != null && UserInfoKeeper.isOnline(this) ? platformCode : UserInfoKeeper.readPlatformCode(this);
	}

	public void setPlatformCode(Integer platformCode) {
		this.platformCode = platformCode;
	}

	/** Reports the map engine's network and key errors. */
	public static class MyGeneralListener implements MKGeneralListener {
		public void onGetNetworkState(int iError) {
			Toast.makeText(instance, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

		public void onGetPermissionState(int iError) {
			Log.e(TAG, "map key refused: " + iError);
		}
	}
}
