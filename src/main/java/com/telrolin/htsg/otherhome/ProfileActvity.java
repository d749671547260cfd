/*
 * Shows another user's profile screen. onCreate registers the activity with ScreenManager, binds
 * the views, opens a loading dialog and, when the intent carries a nonzero "userId", starts
 * LoadUserInfoTask. That thread creates the shared cancel flag and asks ProfileService for the
 * profile. The result comes back as a Message to OtherInfoHandler, which closes the dialog and
 * then fills the views, shows a toast or shows a permission dialog. onDestroy sets the flag so
 * that service callbacks which check it stop posting messages.
 */
package com.telrolin.htsg.otherhome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.otherhome.service.ProfileService;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProfileActvity  extends BaseActivity {
	
	/**
	 * Passed to the service so that its results reach this activity through handleMessage.
	 */
	private OtherInfoHandler otherInfoHandler ;
	//异步开关
	private AtomicBoolean mAsyncTaskCache;
	/** 用户信息服务*/
	private ProfileService otherInfoService;
	private UserInfoService userService;
	private ZTLoadingDialog loadingDialog;
	
	//主标题
	private TextView mainTitle ;
	//用户名
	private TextView userName;
	//性别
	private TextView sex;
	// 生日
	private TextView birthday;
	//星座
	private TextView constellation;
	// 地址
	private TextView address;
	private ImageView sinaImage;
	private ImageView renrenImage;
	private ImageView qqImage;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with popActivity in back, which removes this same instance from the screen stack.
		ScreenManager.getScreenManager().pushActivity(this);
		setContentView(R.layout.zhitu_otherhome_profile);
		init();
		// The dialog is opened before loading starts so that both the missing-id branch and the
		// handler have a dialog to close.
		showWaitDialog(getResources().getString(R.string.loading));
		loadUserInfo();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		otherInfoHandler = new OtherInfoHandler(this);
		userService = UserInfoService.getInstance(getApplicationContext());
		otherInfoService = new ProfileService(this);
		mainTitle = (TextView) findViewById(R.id.textview_main_title);
		userName=(TextView)findViewById(R.id.textview_username);
		sex = (TextView) findViewById(R.id.textview_sex);
		birthday = (TextView) findViewById(R.id.textview_birthday);
		constellation = (TextView) findViewById(R.id.textview_constellation);
		address = (TextView) findViewById(R.id.textview_address);
		sinaImage = (ImageView) findViewById(R.id.imageview_sina);
		renrenImage = (ImageView) findViewById(R.id.imageview_renren);
		qqImage = (ImageView) findViewById(R.id.imageview_qq);

	}
	
	/**
	 * 显示第三方绑定账户
	 */
	private void showBindAccount(List<Integer> bindsocialAccounts){
		// 新浪、人人、QQ 的绑定标识
		Integer[] accountCodes = new Integer[]{2,3,4};
		// The three arrays are parallel: index i links an account code, its image view and its
		// pair of drawables, where column 1 means bound and column 0 is the dark unbound icon. For
		// example, the list [3] gives the second image its normal icon and the other two their
		// dark icons.
		ImageView[] accountImages = new ImageView[]{sinaImage,renrenImage,qqImage};
		int[][] drawableIds = new int[][]{
				{R.drawable.zhitu_support_icon_sina_dark,R.drawable.zhitu_support_icon_sina},
				{R.drawable.zhitu_support_icon_renren_dark,R.drawable.zhitu_support_icon_renren},
				{R.drawable.zhitu_support_icon_qq_dark,R.drawable.zhitu_support_icon_qq}};
		for(int i=0;i<accountCodes.length;i++){
			if(bindsocialAccounts.contains(accountCodes[i])){
				accountImages[i].setBackgroundDrawable(getResources().getDrawable(drawableIds[i][1]));
				
			}else{
				accountImages[i].setBackgroundDrawable(getResources().getDrawable(drawableIds[i][0]));
			}
		}
	}
	
	/**
	 * 用户信息加载异步服务
	 */
	private void loadUserInfo(){
		// A missing extra yields 0, which counts as no user, so the dialog is closed and the views
		// stay empty.
		Integer userId = getIntent().getIntExtra("userId", 0);
		if(userId==null || userId ==0){
			hideWaitDialog();
		}else{
			new LoadUserInfoTask(this, userId).start();
		}
	}
	
	/**
	 * 显示用户信息加载窗口
	 */
	private void showWaitDialog(String text){
		// Each call builds a new dialog and replaces the reference, so hideWaitDialog only affects
		// the latest one.
		loadingDialog = new ZTLoadingDialog(this, text, true);
    	loadingDialog.showDialog();
	}
	
	/**
	 * 关闭窗口
	 */
	private void hideWaitDialog(){
		// The guard lets this run when no dialog was created or it is already hidden.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.hideDialog();
		}
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		ScreenManager.getScreenManager().popActivity(this);
		overridePendingTransition(
				R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		// Null when the task thread has not run yet, so there is nothing to cancel.
		if(mAsyncTaskCache != null){
			mAsyncTaskCache.set(true);
		}
		super.onDestroy();
	}
	
	/**
	 * 绑定UI数据
	 */
	private void fillWidget(UserOnlineInfo userOnlineInfo){
		if(userOnlineInfo !=null){
			mainTitle.setText(userOnlineInfo.getUserName());
			userName.setText(userOnlineInfo.getUserName());
			sex.setText(getSexStr(userOnlineInfo.getSex()));
			address.setText(userOnlineInfo.getAddress());
			String birthdayValue = userOnlineInfo.getBirthday();
			// Birthday and constellation are set only for a non-empty date. The constellation is
			// derived from the Calendar that DateUtil parses from the same string.
			if(!StringUtil.checkIsEmpty(birthdayValue)){
				birthday.setText(birthdayValue);
				String constellationValue = DateUtil.date2Constellation(DateUtil.getCalendar(birthdayValue));
				constellation.setText(constellationValue);
			}
			showBindAccount(userOnlineInfo.getSocialAccounts());
		}
	}
	
	/**
	 * 性别
	 * @param sexValue
	 * @return
	 */
	private String getSexStr(int sexValue){
		// Any value other than 1 or 2 leaves the sex field blank.
		String sexStr = "";
		switch (sexValue) {

		case 1:
			sexStr = "男";
			break;

		case 2:
			sexStr = "女";
			break;

		}
		return sexStr;
	}
	
	
	
	
	
	/**
	 * 用户信息加载异步服务
	 */
	public static class LoadUserInfoTask extends Thread {
		private ProfileActvity otherInfoActvity;
		private Integer userId ;
		

		public LoadUserInfoTask(ProfileActvity otherInfoActvity,Integer userId) {
			WeakReference<ProfileActvity> weakActivity = new WeakReference<ProfileActvity>(otherInfoActvity);
			this.otherInfoActvity = weakActivity.get();
			this.userId = userId;
		}

		@Override
		public void run() {
			// A fresh false flag is created for each run and handed to the service together with
			// the handler. The service call itself is made on this worker thread.
			otherInfoActvity.mAsyncTaskCache = new AtomicBoolean(false);
			otherInfoActvity.otherInfoService.getUserOnlineInfo(userId, false, otherInfoActvity.otherInfoHandler,otherInfoActvity.mAsyncTaskCache);
		}

	}
	
	/**
	 * 处理
	 */
	public static class OtherInfoHandler extends BaseHandler {

		private WeakReference<ProfileActvity> weakActivity;

		public OtherInfoHandler(ProfileActvity actvity) {
			this.weakActivity = new WeakReference<ProfileActvity>(actvity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are dropped once the activity has been collected or is finishing, so no
			// view or dialog is touched after close.
			ProfileActvity actvity = weakActivity.get();
			if(actvity == null || actvity.isFinishing()){
				return;
			}
			// These codes match what ProfileService sends: failures (4099 network, 4098 server) carry their text under
			// "errorMsg" in the data bundle, and success carries a UserOnlineInfo in obj. Other
			// codes are ignored.
			switch (msg.what) {

			//加载用户信息失败
			case 4099:
			case 4098:
				actvity.hideWaitDialog();
				String errorMsg = msg.getData().getString("errorMsg");
				Toast.makeText(actvity.getApplicationContext(), errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			//权限错误
			case 4103:
				// For a permission failure the text goes to a dialog instead of a toast.
				actvity.hideWaitDialog();
				actvity.showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			//加载 对方信息成功 更新View
			case 4615:
				// The views are filled before the dialog is hidden, so the user never sees empty
				// fields after loading ends.
				actvity.fillWidget((UserOnlineInfo)msg.obj);
				actvity.hideWaitDialog();
				break;
			default:
				break;
			}
		}
	}
	
}
