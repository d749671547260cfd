/*
 * Provides the login screen, which supports either email and password or a social platform
 * authorised through ShareSDK. A password login is checked on the UI thread and then handed to a
 * LoginTask thread. A social login calls showUser, and its onComplete callback hands the converted
 * user to a LoginBySocialAuthorizeTask thread. Both threads call UserInfoService with the
 * activity's LoginHandler, which closes the loading dialog and then either shows an error or calls
 * jump to leave the screen. mAsyncCache is the state shared across this path: each login publishes
 * a fresh cache, and cancelling the loading dialog sets its early-exit flag.
 */
package com.telrolin.htsg.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.WelcomePageActivity;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.view.InputMonitorLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements
		PlatformActionListener {
	/**
	 * Turns login result messages into UI actions. The context passed in must be a LoginActivity,
	 * because the constructor casts it and reads the activity out of the weak reference once.
	 */
	static class LoginHandler extends BaseHandler {

		private LoginActivity activity;
		private WeakReference<LoginActivity> weakReference;

		public LoginHandler(Context context) {
			super(context);
			weakReference = new WeakReference<LoginActivity>((LoginActivity) context);
			activity = weakReference.get();
		}

		// 认证登录错误Code 4101
		public static final int AUTH_LOGIN_ERROR_CODE = 4101;
		// 登录成功Code 4356
		public static final int SUCCESS_CODE = 4356;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Codes 4103 and AUTH_LOGIN_ERROR_CODE are handled the same way. The dialog text comes
			// from the bundle's "errorMsg" key, which handleErrorMessage always sets.
			case 4103:
			case AUTH_LOGIN_ERROR_CODE:
				Bundle b = msg.getData();
				String errMsg = b.getString("errorMsg");

				this.activity.hideLoadingDialog();
				this.activity.showErrorDialog(errMsg);

				break;

			case SUCCESS_CODE:
				// isNewAdded is overwritten only when the key is present and otherwise keeps its
				// earlier value. For example, data {isNewAdded: 1} makes jump open
				// WelcomePageActivity.
				if (msg.getData() != null
						&& msg.getData().containsKey("isNewAdded")) {
					this.activity.isNewAdded = msg.getData()
							.getInt("isNewAdded");
				}
				this.activity.hideLoadingDialog();
				this.activity.jump();
				break;

			}
		}

	}

	/**
	 * Background thread for a social login, started from onComplete once the platform has returned
	 * the user's data.
	 */
	static class LoginBySocialAuthorizeTask extends Thread {

		private UserInfo userInfo;

		private AsyncTaskCache mCache;

		private LoginActivity activity;
		private WeakReference<LoginActivity> weakReference;

		public LoginBySocialAuthorizeTask(Context context, UserInfo userInfo) {
			this.weakReference = new WeakReference<LoginActivity>(
					(LoginActivity) context);
			this.activity = weakReference.get();
			this.userInfo = userInfo;
			// The cache authorizeLogin published with the loading dialog, so a cancel at any point
			// of the authorisation flags this same cache for early exit.
			this.mCache = this.activity.mAsyncCache;
		}

		@Override
		public void run() {
			super.run();

			// The blocking service call runs on this worker thread and receives the early-exit
			// cache and the result handler.
			activity.userInfoService.loginBySocialAccount(this.userInfo,
					mCache, this.activity.loginHandler);
		}
	}

	/**
	 * Background thread for an email and password login. Its constructor runs on the calling
	 * thread and publishes a new cache to mAsyncCache, so cancelLogin flags this login's cache.
	 */
	static class LoginTask extends Thread {

		private UserInfo userInfo;

		private AsyncTaskCache mCache;

		private LoginActivity activity;
		private WeakReference<LoginActivity> weakReference;

		public LoginTask(Context context, UserInfo userInfo) {

			this.weakReference = new WeakReference<LoginActivity>(
					(LoginActivity) context);
			this.activity = weakReference.get();
			this.userInfo = userInfo;
			this.mCache = new AsyncTaskCache();
			this.activity.mAsyncCache = this.mCache;
		}

		public void run() {
			super.run();

			activity.userInfoService.login(this.userInfo, mCache,
					this.activity.loginHandler);
		}
	}

	private ZTLoadingDialog loadingDialog;

	private LoginHandler loginHandler;

	private RelativeLayout secondLoginTip;

	private EditText mEmailEdit;

	private EditText mPasswordEdit;

	/**
	 * Written on the UI thread by authorizeLogin and the LoginTask constructor, and read by
	 * cancelLogin. Being volatile makes the newest cache visible across threads.
	 */
	private volatile AsyncTaskCache mAsyncCache;

	private Button loginBtn;

	private UserInfoService userInfoService;

	/**
	 * A value of 0 sends jump to NavigationActivity, and any other value sends it to
	 * WelcomePageActivity.
	 */
	private Integer isNewAdded = 0;

	/**
	 * Vertical coordinate (index 1 of getViewRawPoint), recorded once before the first draw. It is
	 * used to test whether the keyboard covers the login button.
	 */
	private int loginBtnOffsetTop = 0;

	/**
	 * Recorded together with loginBtnOffsetTop and used as the scroll target when the keyboard
	 * opens.
	 */
	private int secondTipOffsetTop = 0;

	private InputMonitorLayout imeMonitorLayout;

	private ScrollView scrollView;

	/**
	 * Set only in onComplete: 2 for SinaWeibo, 3 for Renren and 4 for QZone. A password login
	 * leaves it unchanged, so it is 0 unless a social login completed earlier.
	 */
	private int platformCode;

	private boolean hasMeasured = false;

	/**
	 * Leaving a non-empty field whose text is not an email shows the error tip. Leaving an empty
	 * field changes nothing, and gaining focus hides the tip.
	 */
	private View.OnFocusChangeListener mLoginCodeFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			EditText mLoginCodeText = (EditText) v;
			String loginCode = mLoginCodeText.getText().toString()+"";
			if (!hasFocus && loginCode != null
					&& !loginCode.equals("")) {
				if (!StringUtil.isEmail(loginCode)) {
					showLoginCodeErrorTip();
				}
			} else if (hasFocus) {
				hideLoginCodeErrorTip();
			}
		}

	};

	/**
	 * Same pattern as the email listener, except the check is validatePassword's minimum length.
	 */
	private View.OnFocusChangeListener mPasswordFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			EditText mPasswordText = (EditText) v;
			String password = mPasswordText.getText().toString();
			if (!hasFocus && password != null && !password.equals("")) {
				if (!validatePassword(password)) {
					showPasswordErrorTip();
				}
			} else if (hasFocus) {
				hidePasswordErrorTip();
			}

		}

	};

	/**
	 * Attached to both input fields, so typing in either one recolours the login button.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Both fields share this watcher, so temp refers to whichever field changed last. The
			// button colour is recomputed on every change.
			changeRegister();

		}

	};

	/**
	 * Fails when StringUtil.checkIsEmpty reports the value empty or it has fewer than 6
	 * characters. For example, "abc12" fails and "abc123" passes.
	 */
	private boolean validatePassword(String passwordValue) {

		if (StringUtil.checkIsEmpty(passwordValue) || passwordValue.length() < 6) {

			return false;

		} else {

			return true;

		}

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_profile_login_index);
		init();

	}

	/**
	 * Views are looked up before listeners are attached, and the handler is created here, before
	 * any login button can start a task.
	 */
	private void init() {

		this.userInfoService = UserInfoService.getInstance(this
				.getApplicationContext());
		this.imeMonitorLayout = (InputMonitorLayout) findViewById(R.id.relativeLayout_layout);
		this.scrollView = (ScrollView) findViewById(R.id.scrollview_content);
		this.secondLoginTip = (RelativeLayout) findViewById(R.id.relativeLayout_login_tip_2);

		this.mEmailEdit = (EditText) findViewById(R.id.edittext_login_code);
		this.mEmailEdit
				.setOnFocusChangeListener(mLoginCodeFocusChangeListener);

		mEmailEdit.addTextChangedListener(mTextWatcher);

		this.mPasswordEdit = (EditText) findViewById(R.id.edittext_password);
		this.mPasswordEdit.setOnFocusChangeListener(mPasswordFocusChangeListener);
		mPasswordEdit.addTextChangedListener(mTextWatcher);

		this.loginBtn = (Button) findViewById(R.id.button_login);

		this.loginHandler = new LoginHandler(this);

		// Runs before every draw but measures only the first time, after layout has placed the
		// views. Returning true lets the draw go ahead.
		ViewTreeObserver vto = this.secondLoginTip.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!LoginActivity.this.hasMeasured) {
					int[] loginBtnPoint = DimensUtil
							.getViewRawPoint(LoginActivity.this.loginBtn);
					int[] tipPoint = DimensUtil
							.getViewRawPoint(LoginActivity.this.secondLoginTip);
					LoginActivity.this.loginBtnOffsetTop = loginBtnPoint[1];
					LoginActivity.this.secondTipOffsetTop = tipPoint[1];

					LoginActivity.this.hasMeasured = true;
				}
				return true;
			}
		});
		this.imeMonitorLayout.setOnImeListener(new InputMonitorLayout.OnImeListener() {

			@Override
			public void onShow(ViewGroup layout) {

				// The keyboard shrinks the layout. If the layout's height is less than the
				// button's bottom edge (top offset plus height), the button is covered. For
				// example, height 800 against 760 + 96 = 856 causes a scroll.
				if (LoginActivity.this.imeMonitorLayout.getMeasuredHeight() < LoginActivity.this.loginBtnOffsetTop
						+ LoginActivity.this.loginBtn.getMeasuredHeight()) {
					// Posted to the scroll view's queue, so the scroll runs after this callback
					// returns rather than inside it.
					LoginActivity.this.scrollView.post(new Runnable() {
						public void run() {
							LoginActivity.this.scrollView
									.scrollTo(
											0,
											LoginActivity.this.secondTipOffsetTop - 10);
						}
					});
				}
			}

			@Override
			public void onDismiss(ViewGroup layout) {

				// When the keyboard closes, the content returns to the top.
				LoginActivity.this.scrollView.post(new Runnable() {
					public void run() {
						LoginActivity.this.scrollView.scrollTo(0, 0);
					}
				});
			}
		});
	}

	/**
	 * Only the text colour changes: white_f2f2f2 when both fields have text, blue_b1eefd
	 * otherwise. The button stays clickable, and login() repeats its own checks.
	 */
	private void changeRegister() {

		if (this.mEmailEdit.getText().length() > 0
				&& this.mPasswordEdit.getText().length() > 0) {

			loginBtn.setTextColor(getResources().getColor(R.color.white_f2f2f2));

		} else {

			loginBtn.setTextColor(getResources()
					.getColor(R.color.blue_b1eefd));

		}

	}

	/**
	 * Only sets the flag on the current cache and does not interrupt the worker thread. It does
	 * nothing before any login has published a cache.
	 */
	public void cancelLogin() {

		if (mAsyncCache != null) {
			mAsyncCache.setIsEarlyExit(true);
		}
	}

	/**
	 * ScreenManager pops its activities before the next screen starts. This activity then
	 * finishes, so Back does not return to it.
	 */
	public void jump() {

		ScreenManager.getScreenManager().popAllActivityExceptOne(null);

		if (this.isNewAdded == 0) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, NavigationActivity.class);
			startActivity(intent);
			finish();

			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("sharePlatformCode", platformCode);
			
			Intent intent = new Intent();
			
			// The platform code travels as an extra only when it is not 4 (QZone), so a QZone
			// login reaches WelcomePageActivity without sharePlatformCode.
			if(platformCode != 4){
				intent.putExtras(bundle);
			}

			intent.setClass(LoginActivity.this, WelcomePageActivity.class);

			startActivity(intent);
			finish();

			overridePendingTransition(R.anim.slide_in_top,
					R.anim.save_state);
		}

	}

	/**
	 * Builds a new dialog each time and replaces the field. Cancelling the dialog flags the
	 * current login's cache through cancelLogin.
	 */
	private void showLoadingDialog(String tip) {

		loadingDialog = new ZTLoadingDialog(this, tip, true);
		loadingDialog.showDialog();

		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

				cancelLogin();
			}
		});

	}

	/**
	 * Does nothing when no dialog has been created or the dialog is already hidden.
	 */
	private void hideLoadingDialog() {

		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.hideDialog();
			}
		}

	}

	/**
	 * Shows msg under a fixed title, with a single confirm button labelled by R.string.sure.
	 */
	public void showErrorDialog(String msg) {

		ZTDialogFragment dialog = new ZTDialogFragment();
		dialog.show(this, msg, "登陆失败", getString(R.string.sure), null, null,
				null, true);
	}

	/**
	 * Also called from onKeyDown with a null view, which this method never reads.
	 */
	public void back(View v) {

		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void showLoginCodeErrorTip() {

		Toast.makeText(
				getApplicationContext(),
				getString(R.string.email_format_incorrect),
				Toast.LENGTH_SHORT).show();
		findViewById(R.id.btn_login_code_error)
				.setVisibility(View.VISIBLE);

	}

	public void hideLoginCodeErrorTip() {

		findViewById(R.id.btn_login_code_error)
				.setVisibility(View.GONE);

	}

	public void showPasswordErrorTip() {

		Toast.makeText(getApplicationContext(), getString(R.string.password_requirement), Toast.LENGTH_SHORT).show();
		findViewById(R.id.btn_password_error)
				.setVisibility(View.VISIBLE);

	}

	public void hidePasswordErrorTip() {

		findViewById(R.id.btn_password_error)
				.setVisibility(View.GONE);

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP is set, and this screen finishes after starting registration.
	 */
	public void register(View v) {

		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Checks run in order (email not empty, email format, password not empty), and the first
	 * failure shows a toast and stops. Only when all pass is a UserInfo built with platform code 0
	 * and the push client id.
	 */
	public void login(View v) {

		String emailStr = this.mEmailEdit.getText().toString();
		String passwordStr = this.mPasswordEdit.getText().toString();

		if (!emailStr.equals("") && emailStr != null) {
			if (!StringUtil.isEmail(emailStr)) {
				
				showToast(LoginActivity.this,
						getString(R.string.email_format_incorrect));
				
			} else if (!passwordStr.equals("") && passwordStr != null) {

				UserInfo userInfo = new UserInfo();
				userInfo.setPlatformCode(0);
				userInfo.setLoginCode(emailStr);
				userInfo.setPassword(passwordStr);
				String pushToken = GexinPushClientIdKeeper
						.readPushClientId(this);
				userInfo.setPushToken(pushToken);
				// The dialog is shown before the task starts, so a fast result can always find a
				// dialog to hide.
				showLoadingDialog(getResources().getString(R.string.logining));
				
				UserSocialAccountKeeper.removeAllSocialAccount(this);
				new LoginTask(LoginActivity.this, userInfo).start();
				
			} else {

				showToast(LoginActivity.this, getString(R.string.password_null));

			}
		} else {

			showToast(LoginActivity.this, getString(R.string.email_null));

		}
	}

	/**
	 * Each social button maps to a ShareSDK platform name; this one and the next two map to
	 * "SinaWeibo", "QZone" and "Renren".
	 */
	public void loginSina(View v) {
		authorizeLogin("SinaWeibo");
	}

	public void loginTencent(View v) {
		authorizeLogin("QZone");
	}

	public void loginRenren(View v) {
		authorizeLogin("Renren");
	}

	/**
	 * The new cache is published before the dialog appears, so a cancel during authorisation flags
	 * it. showUser(null) asks the platform for the current user's profile, and the result arrives
	 * in onComplete, onError or onCancel.
	 */
	public void authorizeLogin(String socialName) {

		UserSocialAccountKeeper.removeAllSocialAccount(this);
		// 清除上一次成功认证
		mAsyncCache = new AsyncTaskCache();
		showLoadingDialog(getResources().getString(R.string.logining));
		
		ShareSDK.initSDK(this.getApplicationContext(), ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(this, socialName);
		weibo.setPlatformActionListener(this);
		weibo.showUser(null);

	}

	/**
	 * Sends a generic network-error text through the handler, which hides the loading dialog and
	 * shows it, instead of touching the dialogs here.
	 */
	public void handleErrorMessage() {

		Message msg = new Message();

		Bundle data = new Bundle();

		data.putString("errorMsg", "网络异常");
		msg.setData(data);

		msg.what = LoginHandler.AUTH_LOGIN_ERROR_CODE;
		loginHandler.sendMessage(msg);
	}

	/**
	 * An unrecognised platform name leaves platformCode at its previous value. The platform's
	 * response map is converted to a UserInfo before the worker thread starts.
	 */
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> res) {

		if (weibo.getName().equals("SinaWeibo"))
			this.platformCode = 2;

		if (weibo.getName().equals("QZone"))
			this.platformCode = 4;

		if (weibo.getName().equals("Renren"))
			this.platformCode = 3;
		
		
		// 对认证模块的User做字段兼容处理
		UserInfo userInfo = userInfoService.handleCompleteForAccountLogin(
				weibo, res, LoginActivity.this);

		new LoginBySocialAuthorizeTask(LoginActivity.this, userInfo).start();

	}

	/**
	 * The Throwable is not inspected; every platform error shows the same network-error message.
	 */
	public void onError(Platform weibo, int action, Throwable t) {
		handleErrorMessage();
	}

	/**
	 * Only hides the dialog. mAsyncCache is not flagged here.
	 */
	public void onCancel(Platform weibo, int action) {
		// 清除状态
		hideLoadingDialog();
	}

	/**
	 * Back is consumed and closes the screen with its animation. Other keys return false without
	 * calling super, so they are reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			back(null);
			flag = true;
			break;

		}

		return flag;
	}

}
