/*
 * Collects an email and a password typed twice on the first registration page. The inputs are
 * checked when focus leaves a field and again when the register button is tapped. On success the
 * values are stored in the hosting RegisterActivity and RegisterInfoFragment is shown. The page
 * can also sign in through a social platform: authorizeLogin asks ShareSDK for the user,
 * onComplete turns the result into a UserInfo and starts a thread that logs in through
 * UserInfoService, and the outcome comes back as a Message to RegisterHandler. The handler then
 * shows an error dialog or calls jump, which picks the next activity from isNewAdded and
 * platformCode.
 */
package com.telrolin.htsg.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.navigation.NavigationCacheFragment;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.BindShareActivity;
import com.telrolin.htsg.support.RecommendActivity;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Must be hosted by RegisterActivity, because onCreate and init cast getActivity() to it; any
 * other host fails with a ClassCastException.
 */
public class RegisterAccountFragment extends Fragment implements
		NavigationCacheFragment, PlatformActionListener {

	private EditText email; // 登录账号
	private EditText password; // 密码
	private EditText repassword; // 确认密码

	private ZTLoadingDialog loadingDialog;
	private AsyncTaskCache mAsyncCache;// 缓存任务管理
	private RelativeLayout backBtn; // 返回按钮
	private Button doneBtn; // 注册按扭

	/**
	 * Set in onComplete from the platform name (2, 4 or 3) and read in jump; if the name matches
	 * none of the three it keeps its previous value, 0 at first.
	 */
	private int platformCode;

	private Resources resources;

	private UserInfoService userInfoService;
	private View rootView;
	/**
	 * Defaults to 0, which makes jump open NavigationActivity; only a 4356 message carrying an
	 * isNewAdded extra changes it.
	 */
	private Integer isNewAdded = 0;
	private RegisterActivity activity;
	private RegisterHandler registerHandler;

	/**
	 * A format error is reported only when focus leaves a non-empty email field while both
	 * password fields are also filled, so a half-filled form raises no toast; regaining focus
	 * hides the error tip.
	 */
	private OnFocusChangeListener mEmailFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText emailText = (EditText) v;
			String emailStr = emailText.getText().toString();
			if (!emailStr.equals("") && emailStr != null) {
				if ((!hasFocus) && (emailStr != null)
						&& (!password.getText().toString().equals(""))
						&& (!repassword.getText().toString().equals(""))&&(!StringUtil.isEmail(emailStr))) {
					activity.showToast(activity, resources.getString(R.string.email_format_incorrect));
					showLoginCodeErrorTip();
				} else {
					if (hasFocus) {
						hideLoginCodeErrorTip();
					}
				}
			}
		}
	};

	/**
	 * 密码框获取、失去焦点事件
	 */
	private OnFocusChangeListener mPasswordFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			String editStr = editText.getText().toString();
			// Same pattern as the email listener: validatePassword runs only on focus loss, and
			// only when the email and confirmation fields are non-empty.
			if (!editStr.equals("") && editStr != null){
				if ((!hasFocus) && (editStr != null)
						&& (!email.getText().toString().equals(""))
						&& (!repassword.getText().toString().equals(""))
						&& (!validatePassword(editStr))) {
					activity.showToast(activity, resources
							.getString(R.string.password_requirement));
					showPasswordErrorTip();
				} else {
					if (hasFocus) {
						hidePasswordErrorTip();
					}
				}
			} 
		}
	};
	
	private OnFocusChangeListener mRepasswordFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			String editStr = editText.getText().toString();
			// The password is read when the confirmation field's focus changes, so a later edit to
			// the password is not compared until this field loses focus again.
			String passStr = password.getText().toString();
			if (!editStr.equals("") && editStr != null){
				if ((!hasFocus) && (editStr != null)
						&& (!email.getText().toString().equals(""))
						&& (!repassword.getText().toString().equals(""))
						&& (!editStr.equals(passStr))) {
					activity.showToast(activity, resources
							.getString(R.string.password_inconsistent));
					showRepasswordErrorTip();
				} else {
					if (hasFocus) {
						hideRepasswordErrorTip();
					}
				}
			}
		}
	};

	/**
	 * 文本框改变监听事件
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button colour is refreshed after every change.
			changeRegister();

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is assigned here and again in init, so the listeners can use it once the view
		// exists.
		activity = (RegisterActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.zhitu_profile_register_index, null);
		// init must run before initListener, because the listeners are attached to the views that
		// init looks up.
		init();
		initListener();
		return rootView;
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		userInfoService = UserInfoService.getInstance(activity);
		email = (EditText) rootView.findViewById(R.id.register_email);
		password = (EditText) rootView.findViewById(R.id.register_password);
		repassword = (EditText) rootView.findViewById(R.id.register_repassword);
		backBtn = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_back);
		doneBtn = (Button) rootView.findViewById(R.id.register_done);
		
		activity = (RegisterActivity)getActivity();
		resources = getActivity().getResources();
		// registerHandler is the target for the results of UserInfoService.loginBySocialAccount
		// and for handleErrorMessage.
		registerHandler = new RegisterHandler(this);
		
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		email.setOnFocusChangeListener(mEmailFocusChangeListener);
		email.addTextChangedListener(mTextWatcher);
		password.setOnFocusChangeListener(mPasswordFocusChangeListener);
		password.addTextChangedListener(mTextWatcher);
		repassword.setOnFocusChangeListener(mRepasswordFocusChangeListener);
		repassword.addTextChangedListener(mTextWatcher);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.back();
			}
		});
		doneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				registerInfo();
			}
		});
	}

	/**
	 * 下一步
	 */
	public void registerInfo() {
		// Checks run in order and stop at the first failure, each showing one toast: empty email,
		// bad email format, empty password, length outside 6–16 or characters rejected by
		// StringUtil.isLetterOrNum, then a mismatch with the confirmation. Example: a valid email
		// with the password "abc12" (5 characters) gives the password_requirement toast, and the
		// confirmation is never compared.
		String emailStr = email.getText().toString();
		String passwordStr = password.getText().toString();
		String repasswordStr = repassword.getText().toString();

		if (emailStr.equals("") || emailStr == null) {
			activity.showToast(activity, resources
					.getString(R.string.email_null));
		} else if(!StringUtil.isEmail(emailStr)){
			activity.showToast(activity, resources.getString(R.string.email_format_incorrect));
		
		}else if (passwordStr.equals("") || passwordStr == null) {
			activity.showToast(activity, resources
					.getString(R.string.password_null));
		} else if (passwordStr.length() < 6
				|| passwordStr.length() > 16
				|| !StringUtil.isLetterOrNum(passwordStr)) {
			activity.showToast(activity, resources
					.getString(R.string.password_requirement));
		} else if (!passwordStr.equals(repasswordStr)) { // 密码不一致
			activity.showToast(activity, resources.getString(R.string.password_inconsistent));
		}else {
			next();
		}
	}

	/**
	 * 下一步,页面跳转
	 */
	public void next() {
		// The activity keeps these values and writes them into its saved state, so they survive a
		// restore.
		activity.setLoginCode(email.getText().toString());
		activity.setPassword(password.getText().toString());
		// 将页面切换到注册信息页面
		switchFragment(getString(R.string.pro_register_info), new RegisterInfoFragment());
	}

	/**
	 * 验证密码
	 * 
	 * @param passwordValue
	 * 
	 * @return true，false
	 */
	private boolean validatePassword(String passwordValue) {
		// Same rule as the password branch of registerInfo, plus an emptiness check through
		// StringUtil.checkIsEmpty; lengths of exactly 6 and 16 both pass.
		return !StringUtil.checkIsEmpty(passwordValue)
				&& StringUtil.isLetterOrNum(passwordValue)
				&& passwordValue.length() >= 6
				&& passwordValue.length() <= 16;
	}

	private void changeRegister() {
		// 改变注册按扭的颜色
		if (email.getText().length() > 0
				&& password.getText().length() > 0
				&& repassword.getText().length() > 0) {
			doneBtn.setTextColor(getResources()
					.getColor(R.color.white_f2f2f2));
		} else {
			doneBtn.setTextColor(getResources().getColor(
					R.color.blue_b1eefd));
		}
	}

	/**
	 * 显示邮箱提示信息
	 */
	public void showLoginCodeErrorTip() {
		// Each tip method looks its view up in rootView, so it needs onCreateView to have run
		// first.
		rootView.findViewById(R.id.btn_register_email_error).setVisibility(
				View.VISIBLE);
	}

	/**
	 * 隐藏邮箱提示信息
	 */
	public void hideLoginCodeErrorTip() {
		rootView.findViewById(R.id.btn_register_email_error)
				.setVisibility(View.GONE);
	}

	/**
	 * 显示密码提示信息
	 */
	public void showPasswordErrorTip() {
		rootView.findViewById(R.id.btn_register_password_error).setVisibility(
				View.VISIBLE);
	}

	/**
	 * 隐藏密码提示信息
	 */
	public void hidePasswordErrorTip() {
		rootView.findViewById(R.id.btn_register_password_error).setVisibility(
				View.GONE);
	}
	
	public void showRepasswordErrorTip() {
		rootView.findViewById(R.id.btn_register_repassword_error).setVisibility(
				View.VISIBLE);
	}
	
	public void hideRepasswordErrorTip() {
		rootView.findViewById(R.id.btn_register_repassword_error).setVisibility(
				View.GONE);
	}
	
	/**
	 * The three login methods differ only in the platform name they hand to ShareSDK.
	 */
	public void loginSina() {

		authorizeLogin("SinaWeibo");
		
	}

	public void loginTencent() {

		authorizeLogin("QZone");

		
	}

	public void loginRenren() {

		authorizeLogin("Renren");

		
	}

	public void authorizeLogin(String socialName) {
		// The dialog is shown first so that cancelling it can flag mAsyncCache through
		// cancelLogin.
		showLoadingDialog(getResources().getString(R.string.logining));

		// 解除社交账号
		UserSocialAccountKeeper.removeAllSocialAccount(getActivity());

		ShareSDK.initSDK(activity.getApplicationContext(),
				ShareConstants.enableStatistics);
		// 获取社交账号平台并获取用户信息
		Platform weibo = ShareSDK.getPlatform(activity, socialName);
		weibo.setPlatformActionListener(this);
		// Requests the user info; the answer arrives later through this fragment's onComplete,
		// onError or onCancel.
		weibo.showUser(null);
	}

	public void jump() {
		// When isNewAdded is 0, NavigationActivity opens. Otherwise platformCode 4 opens
		// RecommendActivity with no extras, and any other code opens BindShareActivity with the
		// bind type and platform code as extras. Every path finishes the activity with the same
		// slide animation.
		if (isNewAdded == 0) {
			Intent intent = new Intent();
			intent.setClass(activity, NavigationActivity.class);
			startActivity(intent);
			activity.finish();
			
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			Bundle data = new Bundle();
			data.putString("bind_share_type",
					"login_soucial_account");
			data.putInt("sharePlatformCode", platformCode);

			Intent intent = new Intent();
			if(platformCode == 4) {
				intent.setClass(activity, RecommendActivity.class);
			} else {
				intent.setClass(activity, BindShareActivity.class);
				intent.putExtras(data);
			}
			
			startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * 显示加载进度
	 * 
	 * @param tip
	 */
	private void showLoadingDialog(String tip) {
		// Each call creates a new dialog and replaces the field. Cancelling it calls cancelLogin,
		// which only has an effect once the login thread has stored mAsyncCache.
		loadingDialog = new ZTLoadingDialog(getActivity(), tip, true);
		loadingDialog.showDialog();
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelLogin();
			}
		});
	}

	/**
	 * 隐藏加载进度
	 */
	private void hideLoadingDialog() {
		// Does nothing when no dialog exists yet or it is no longer showing.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.hideDialog();
			}
		}
	}
	
	/**
	 * 处理错误信息
	 */
	public void handleErrorMessage() {
		// Builds a 4101 message, which RegisterHandler treats like other failures: it hides the
		// dialog and shows the errorMsg text in an error dialog.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("errorMsg", "网络异常");
		msg.setData(data);
		msg.what = 4101;
		registerHandler.sendMessage(msg);
	}

	/**
	 * 取消正在登录的请求
	 */
	public void cancelLogin() {
		if (mAsyncCache != null) {
			// Only marks the cached task for early exit; how the running login reacts is up to
			// AsyncTaskCache and UserInfoService.
			mAsyncCache.setIsEarlyExit(true);
		}
	}

	/**
	 * 4101 and 4103 carry an errorMsg extra shown in an error dialog. 4356 ends the login, first
	 * copying an isNewAdded extra if present, then calling jump. Other codes are ignored after the
	 * base handling.
	 */
	static class RegisterHandler extends BaseHandler {
		private WeakReference<RegisterAccountFragment> weakReference;
		private RegisterAccountFragment activity;

		public RegisterHandler(RegisterAccountFragment context) {
			weakReference = new WeakReference<RegisterAccountFragment>(context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4103:
			case 4101:
				String errMsg = msg.getData().getString("errorMsg");
				activity.hideLoadingDialog();
				activity.showErrorDialog(errMsg);
				break;
			case 4356:
				if (msg.getData() != null
						&& msg.getData().containsKey("isNewAdded")) {
					activity.isNewAdded = msg.getData()
							.getInt("isNewAdded");
				}
				activity.hideLoadingDialog();
				activity.jump();
				break;
			}
		}
	}

	/**
	 * 显示错误信息
	 * 
	 * @param msg
	 */
	public void showErrorDialog(String msg) {
		ZTDialogFragment dialog = new ZTDialogFragment();
		// Shown through the hosting activity with a fixed title and only a confirm button label.
		dialog.show(activity, msg, "登陆失败", getString(R.string.sure), null,
				null, null, true);
	}

	private void switchFragment(String navId, Fragment fragment) {
		// Returns without switching when the fragment is detached or hosted by another activity.
		if (getActivity() == null || !(getActivity() instanceof RegisterActivity)) {
			return;
		}

		RegisterActivity fca = (RegisterActivity) getActivity();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the email field's window token before the page changes.
		imm.hideSoftInputFromWindow(email.getWindowToken(),0);
		// Passing true selects the forward slide animation in switchContent.
		fca.switchContent(navId, fragment, true);
		
	}

	/**
	 * Both NavigationCacheFragment hooks are empty, so this page does no work on cache start or
	 * stop.
	 */
	@Override
	public void startCache() {

	}

	@Override
	public void stopCache() {

	}

	@Override
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		if (weibo.getName().equals("SinaWeibo")) {
			platformCode = 2;
		} else if (weibo.getName().equals("QZone")) {
			platformCode = 4;
		} else if (weibo.getName().equals("Renren")) {
			platformCode = 3;
		}
		// The callback itself only converts the ShareSDK result into a UserInfo; the login request
		// runs on a new thread.
		UserInfo userInfo = userInfoService.handleCompleteForAccountLogin(weibo, res,
				getActivity());

		new LoginBySocialAuthorizeTask(this, userInfo).start();

	}

	
	/**
	 * Runs the social login on its own thread; results reach the fragment only as registerHandler
	 * messages.
	 */
	static class LoginBySocialAuthorizeTask extends Thread {
		private WeakReference<RegisterAccountFragment> weakReference;
		private RegisterAccountFragment activity;
		private UserInfo userInfo;

		public LoginBySocialAuthorizeTask(RegisterAccountFragment context,
				UserInfo userInfo) {
			weakReference = new WeakReference<RegisterAccountFragment>(context);
			activity = weakReference.get();
			this.userInfo = userInfo;
		}

		@Override
		public void run() {
			super.run();

			AsyncTaskCache mCache = new AsyncTaskCache();
			// The cache is handed to the fragment before the login starts, so cancelLogin can flag
			// it while the request is running.
			activity.mAsyncCache = mCache;
			activity.userInfoService.loginBySocialAccount(userInfo, mCache,
					activity.registerHandler);
		}
	}

	@Override
	public void onError(Platform weibo, int action, Throwable t) {
		handleErrorMessage();
	
	}

	@Override
	public void onCancel(Platform weibo, int action) {
		// A cancelled authorization only closes the dialog; no toast or error dialog appears.
		hideLoadingDialog();
		
	}
}
