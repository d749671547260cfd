/*
 * Common base activity for the app's screens. Each instance registers a receiver for a finish
 * broadcast in onCreate and unregisters it in onDestroy, so sending that action closes every live
 * subclass screen. It sets up the crash handler, pauses and resumes two analytics agents with the
 * lifecycle, and keeps isLeaving true between onPause and onResume. Logout clears local login
 * state at once, removes the push token remotely on a background thread, then returns to the
 * navigation screen.
 */
package com.telrolin.htsg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.CrashHandler;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/** 公用Activity
 * 
 *
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * True from onPause until the next onResume.
	 */
	protected boolean isLeaving = false;
	private CrashHandler crashHandler;
	
	public BaseActivity(){
		// The crash handler singleton is fetched at construction but initialized with the
		// application context only in onCreate.
		this.crashHandler = CrashHandler.getInstance();
	}

	private BaseBroadcastReceiver receiver;
	 class BaseBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any live subclass instance receiving this action finishes itself.
			if("com.telrolin.htsg.base.ACTION_FINISH_OTHER".equals(intent.getAction())){
				finish();
			}
		}
	}
	
	/**
	 * 注销登录Task
	 *
	 */
	static class LogoutTask extends Thread {
		private Context context;
		private Integer userId;
		private String pushToken;
		
		public LogoutTask(Context context, Integer userId, String pushToken) {
			this.userId = userId;
			this.pushToken = pushToken;
			this.context = context;
		}
		
		@Override
		public void run() {
			super.run();
			// 移除远程推送Token
			UserInfoService userInfoService = UserInfoService.getInstance(context);
			// Runs off the UI thread with the ids captured when the task was built.
			userInfoService.logout(userId, pushToken);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrolin.htsg.base.ACTION_FINISH_OTHER");
		// This registration is paired with unregisterReceiver in onDestroy; each onCreate must be
		// matched there.
		registerReceiver(receiver, filter);
		// 初始化异常处理，获取异常信息
		crashHandler.init(getApplicationContext());
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		isLeaving = true;
		//统计探针 strat
		MobileProbe.onPause(this); 
		//统计探针 end
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		isLeaving = false;
		MobclickAgent.onResume(this);
		//统计探针 strat
		MobileProbe.onResume(this); 
		//统计探针 end
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	
	/*
	 * 居中显示Toast
	 */
	public void showToast(Context context,String msg){
		Toast toast= Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// Centers the toast instead of using the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}
	
	
	/** 启动登录/注册页面 */
	protected void loginOrRegister() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public int getStatusBarHeight() { 
		int statusBarHeight = 0; 
		try { 
		// Looks up the internal status_bar_height dimension id by reflection and resolves it to
		// pixels; any failure leaves the result at 0.
		Class<?> c = Class.forName("com.android.internal.R$dimen"); 
		Object o = c.newInstance(); 
		Field field = c.getField("status_bar_height"); 
		int x = Integer.parseInt(field.get(o).toString()); 
		statusBarHeight = getResources().getDimensionPixelSize(x); 
		} catch (Exception e) { 
		} 
		return statusBarHeight; 
	}
	
	/**
	 * 注销登录
	 */
	protected void loginOut() {
		// 清除登录状态
		new LogoutTask(this, UserInfoKeeper.readUserId(this), GexinPushClientIdKeeper.readPushClientId(this)).start();
		// The LogoutTask above already captured the user id and push id, so clearing the local
		// stores here does not affect it.
		UserInfoService.getInstance(this).clearPushToken();
		UserInfoKeeper.clearLoginStatus(this);
				
		Intent intent = new Intent(this, NavigationActivity.class);
		// 传递请求码
		intent.putExtra("request_code", 23);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public void showPermissionDialog(String msg){
		
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		// Confirming logs out; cancelling calls cancelPermissionDialog, an empty hook subclasses
		// can override.
		dialogFragment.show(this, msg, "登录错误", "确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				loginOut();
			}
		}, "取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				cancelPermissionDialog();
			}
		},true);
	}
	
	protected void cancelPermissionDialog(){

	}
	
}
