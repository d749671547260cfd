/*
 * Shows whether each of three ShareSDK platforms (SinaWeibo, Renren, QZone) is authorized, and
 * lets the user authorize or revoke each one. When an authorization callback from the superclass
 * fires, it stores a platform code, turns the result into a UserSocialAccount through
 * UserInfoService, and binds it on a background thread. Unbinding also runs on a background
 * thread. Both tasks hand mHandler to the service, and the handler applies the result: it hides
 * the loading dialog, swaps the login and logout buttons, and after a bind either shows a tip or
 * opens BindShareActivity. platformCode is shared between the callbacks and jump(), so jump()
 * always acts on the most recent authorization.
 */
package com.telrolin.htsg.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.ShareSDKAuthorizeActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.pojo.UserSocialAccount;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.LoadingDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocialAccountActivity extends ShareSDKAuthorizeActivity {
	
	/**
	 * Each bind or unbind task replaces this with a fresh AtomicBoolean that it also passes to the
	 * service, so only the latest task's flag is kept here.
	 */
	public AtomicBoolean mAsyncCache;
	/**
	 * Set to 2 (SinaWeibo), 3 (Renren) or 4 (QZone) by the authorization callbacks before the bind
	 * task starts; jump() reads it later to pick its branch.
	 */
	private int platformCode;
	private UserInfoService userInfoService;

	private LoadingDialogFragment loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_social_account);
		init();
	}

	public void init() {
		
		// The inherited mHandler must exist before any task starts, because both task types pass
		// it to UserInfoService for their results.
		mHandler = new SocialAccountHandler(this);
		userInfoService = UserInfoService.getInstance(this.getApplicationContext());
		
		View btnBack=findViewById(R.id.relativeLayout_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	SocialAccountActivity.this.back();

            }
        });
		
        
        // Runs after the content view is set, because it toggles views found by id in that layout.
        initUserSocialAccountStatus();
        
        
		
	}
	

	public void back()
	{
		// The isLeaving guard makes the back button and the back key finish the activity only
		// once, even if both fire.
		if (!isLeaving) {
			isLeaving = true;
			this.finish();  
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
 
	}
	
	/**
	 * The bundle is built in both branches but used only outside QZone. For example, after a Sina
	 * bind (code 2) BindShareActivity gets bind_share_type and sharePlatformCode 2; after a QZone
	 * bind (code 4) only a tip dialog is shown and nothing is opened.
	 */
	public void jump() {
		Bundle bundle = new Bundle();
		bundle.putString("bind_share_type", "bind_share");
		bundle.putInt("sharePlatformCode", platformCode);
		Intent jumpIntent = new Intent();
		if (platformCode == 4){
			showTipDialog("授权成功");
		} else {
			jumpIntent.setClass(SocialAccountActivity.this, BindShareActivity.class);
			jumpIntent.putExtras(bundle); 
			startActivity(jumpIntent);
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public void initUserSocialAccountStatus(){
		
		// Checks each platform in turn, so all three rows reflect ShareSDK's stored state when the
		// screen opens.
		isValid("SinaWeibo");
		isValid("Renren");
		isValid("QZone");
	}
	
	/**
	 * Returns nothing. It initializes ShareSDK before getPlatform, then asks the platform whether
	 * it holds a valid authorization and shows the logout or login button to match.
	 */
	private void isValid(String weiboName)
	{
		ShareSDK.initSDK(this,ShareConstants.enableStatistics);
		Platform platform = ShareSDK.getPlatform(this, weiboName);
		if(platform.isValid()){
			btnLoginHidden(weiboName);	
		} else {
			btnLoginVisible(weiboName);
		}
	}
	
	public void sinaAccountLogin(View view)
	{
		// The loading dialog stays up until the handler receives a bind result (4357) or an error
		// (4102).
		this.showLoadingDialog("授权中");
		sinaWeiboAuthorize();
	}
	
	public void renrenAccountLogin(View view)
	{
		this.showLoadingDialog("授权中");
		renrenAuthorize();
	}
	
	public void qzoneAccountLogin(View view)
	{
		this.showLoadingDialog("授权中");
		qzoneAuthorize();
	}
	
	public void sinaAccountLoginOut(View view)
	{
		this.showLoadingDialog("解除授权中");
		// The service call runs on a background thread; a successful result returns through
		// mHandler as 4364 and carries the platform code.
		new UnBindSocialAccountTask(this,"SinaWeibo").start();
	}
	
	public void renrenAccountLoginOut(View view)
	{
		this.showLoadingDialog("解除授权中");
		new UnBindSocialAccountTask(this,"Renren").start();
	}
	
	public void qzoneAccountLoginout(View view)
	{
		this.showLoadingDialog("解除授权中");
		new UnBindSocialAccountTask(this,"QZone").start();
	}
	
	/**
	 * Removes the locally stored account first, then resets that platform's row to its login
	 * state.
	 */
	public void accountLogout(String weiboName)
	{
	
		UserSocialAccountKeeper.removeSocialAccount(weiboName, this);
		btnLoginVisible(weiboName);
	}

	/**
	 * Stores the account locally, then maps its platform code back to a platform name to choose
	 * the row. If a platform name is present, it overwrites the nickname that btnLoginHidden just
	 * wrote with that name, shortened by getShortCut(…, 5).
	 */
	public void onAuthComplete(UserSocialAccount userSocialAccount ) {
		//将新授权的社交账号保存到手机并显示到页面
		
		UserSocialAccountKeeper.bindSocialAccount(userSocialAccount, this);
		String weiboName = UserSocialAccountKeeper.getWeiboNameByPlatformCode(userSocialAccount.getPlatformCode());
		btnLoginHidden(weiboName);
		 
		if(userSocialAccount != null && StringUtil.checkIsEmpty(userSocialAccount.getPlatformName()) == false){
			TextView textView = null;
			if(weiboName.equals("SinaWeibo")) {
				textView = (TextView)findViewById(R.id.textview_sina_account_name);
			}
			else if(weiboName.equals("Renren")) {
				textView = (TextView)findViewById(R.id.textview_renren_account_name);
			}
			else if(weiboName.equals("QZone")) {
				textView = (TextView)findViewById(R.id.textview_qzon_account_name);
			}
	        	        
	        textView.setText(" / "+StringUtil.getShortCut(userSocialAccount.getPlatformName(), 5));
		}
	}
	
	/**
	 * Swaps the login button for the logout button and shows the nickname from ShareSDK's platform
	 * store, passed through getShortCut(…, 5). A name other than the three known ones changes no
	 * view.
	 */
	public void btnLoginHidden(String weiboName)
	{
		ShareSDK.initSDK(this.getApplicationContext(),ShareConstants.enableStatistics);
		Platform platform = ShareSDK.getPlatform(this, weiboName);
		if(weiboName.equals("SinaWeibo")) {
			findViewById(R.id.btn_sina_login).setVisibility(View.GONE);
			findViewById(R.id.btn_sina_logout).setVisibility(View.VISIBLE);
			TextView textView = (TextView)findViewById(R.id.textview_sina_account_name);
			textView.setText(" / "+StringUtil.getShortCut(platform.getDb().get("nickname"), 5));
		}
		else if(weiboName.equals("Renren")) {
			findViewById(R.id.btn_renren_login).setVisibility(View.GONE);
			findViewById(R.id.btn_renren_logout).setVisibility(View.VISIBLE);
			TextView textView = (TextView)findViewById(R.id.textview_renren_account_name);
			textView.setText(" / "+StringUtil.getShortCut(platform.getDb().get("nickname"), 5));
		}
		else if(weiboName.equals("QZone")) {
			findViewById(R.id.btn_qzon_login).setVisibility(View.GONE);
			findViewById(R.id.btn_qzon_logout).setVisibility(View.VISIBLE);
			TextView textView = (TextView)findViewById(R.id.textview_qzon_account_name);
			textView.setText(" / "+StringUtil.getShortCut(platform.getDb().get("nickname"), 5));
		}
	}
	
	/**
	 * The reverse of btnLoginHidden: shows the login button, hides the logout button and clears
	 * the account-name text.
	 */
	public void btnLoginVisible(String weiboName)
	{
		if(weiboName.equals("SinaWeibo")) {
			findViewById(R.id.btn_sina_login).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_sina_logout).setVisibility(View.GONE);
			TextView textView = (TextView)findViewById(R.id.textview_sina_account_name);
			textView.setText(null);
		}
		else if(weiboName.equals("Renren")) {
			findViewById(R.id.btn_renren_login).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_renren_logout).setVisibility(View.GONE);
			TextView textView = (TextView)findViewById(R.id.textview_renren_account_name);
			textView.setText(null);
		}
		else if(weiboName.equals("QZone")) {
			findViewById(R.id.btn_qzon_login).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_qzon_logout).setVisibility(View.GONE);
			TextView textView = (TextView)findViewById(R.id.textview_qzon_account_name);
			textView.setText(null);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// The back key goes through back() so the same once-only guard and slide animation apply;
		// returning true consumes the key event.
		case KeyEvent.KEYCODE_BACK:
			back();
			ret = true;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onSinaWeiboAuthorizeComplete(Platform platform, int status,
			HashMap<String, Object> res) {
		// The code is set before the task starts so that jump(), called from the handler after the
		// bind, sees the matching platform.
		platformCode = 2;
		UserSocialAccount userSocialAccount = userInfoService.handleCompleteForBindAccount( platform, res,this);
		new BindSocialAccountTask( this, userSocialAccount).start();
	}
	
	@Override
	protected void onQzoneAuthorizeComplete(Platform platform, int status,
			HashMap<String, Object> res) {
		platformCode = 4;
		UserSocialAccount userSocialAccount = userInfoService.handleCompleteForBindAccount( platform, res,this);
		new BindSocialAccountTask( this, userSocialAccount).start();
	}
	
	@Override
	protected void onRenRenAuthorizeComplete(Platform platform, int status,
			HashMap<String, Object> res) {
		platformCode = 3;
		UserSocialAccount userSocialAccount = userInfoService.handleCompleteForBindAccount( platform, res,this);
		new BindSocialAccountTask( this, userSocialAccount).start();
	}
	
	/**
	 * Holds the activity through a WeakReference and does nothing if it has already been
	 * collected. The service reports the bind outcome through the activity's handler.
	 */
	static class BindSocialAccountTask extends Thread {

		private WeakReference<SocialAccountActivity> weakReference;
		private UserSocialAccount userSocialAccount;

		public BindSocialAccountTask(SocialAccountActivity fragment, UserSocialAccount userSocialAccount) {
			weakReference = new WeakReference<SocialAccountActivity>(fragment);
			this.userSocialAccount = userSocialAccount;
		}

		@Override
		public void run() {
			super.run();
			SocialAccountActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			// A new flag for each task, also published on the activity as mAsyncCache.
			AtomicBoolean asyncCache = new AtomicBoolean();
			activity.mAsyncCache = asyncCache;
			activity.userInfoService.bindSocialAccount(userSocialAccount, asyncCache, activity.mHandler);
		}
	}
	
	static class UnBindSocialAccountTask extends Thread {

		private WeakReference<SocialAccountActivity> weakReference;
		private String weiboName;

		public UnBindSocialAccountTask(SocialAccountActivity fragment, String weiboName) {
			weakReference = new WeakReference<SocialAccountActivity>(fragment);
			this.weiboName = weiboName;
		}

		@Override
		public void run() {
			super.run();
			SocialAccountActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			AtomicBoolean asyncCache = new AtomicBoolean();
			activity.mAsyncCache = asyncCache;
			// The unbind request carries only the stored user id and the platform code mapped from
			// the platform name.
			UserSocialAccount userSocialAccount = new UserSocialAccount();
			userSocialAccount.setUserId(UserInfoKeeper.readUserId(activity));
			userSocialAccount.setPlatformCode(UserSocialAccountKeeper.getPlatformCodeByWeiboName(weiboName));
			activity.userInfoService.unBindSocialAccount(userSocialAccount, asyncCache, activity.mHandler);
		}
	}
	
	/**
	 * The activity is resolved from the weak reference once, in the constructor, and that field is
	 * used for every message.
	 */
	static class SocialAccountHandler extends BaseHandler {

		private WeakReference<SocialAccountActivity> weakReference;
		private SocialAccountActivity activity;
		
		public SocialAccountHandler(Context context) {
			super(context);
			weakReference = new WeakReference<SocialAccountActivity>((SocialAccountActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			switch (msg.what) {
			// bind
			case 4357:
				
				activity.hiddenLoadingDialog();
							
				// For this message, obj is expected to hold the bound UserSocialAccount.
				UserSocialAccount userSocialAccount = (UserSocialAccount) msg.obj; 
				activity.onAuthComplete(userSocialAccount);
			    
			    activity.jump();
				break;

			case 4102:
				activity.hiddenLoadingDialog();
				// A tip is shown only when the data bundle has errorMsg; otherwise the dialog is
				// just hidden.
				if(msg.getData().containsKey("errorMsg"))
			    	activity.showTipDialog(msg.getData().getString("errorMsg"));
				break;
			// unbind
			case 4364:
				activity.hiddenLoadingDialog();
				
				// commonFlag holds the platform code, which is mapped back to a platform name so
				// the right row is reset.
				Integer platformCode = msg.getData().getInt("commonFlag");
			    activity.accountLogout(UserSocialAccountKeeper.getWeiboNameByPlatformCode(platformCode));
				
				activity.showTipDialog(msg.getData().getString("successMsg"));
				break;

			}
		}
	}

}
