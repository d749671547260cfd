/*
 * Lets the user edit an invitation for one friend and publish it on the platform picked by the
 * integer extra "sharePlatformCode": 2 uses Sina Weibo, 3 uses Renren. The text is prefilled with
 * mentions built from the "friend" extra followed by the invite_desc resource, and a watcher shows
 * how many of 140 characters remain and trims input past that limit. The finish button shows a
 * loading dialog and calls invite; the activity is its own PlatformActionListener, so each
 * callback hides the dialog, success closes with RESULT_OK, and an error shows a message and keeps
 * the screen open.
 */
package com.telrolin.htsg.friend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InviteDescActivity extends BaseActivity implements
		PlatformActionListener {
	private static final String TAG = "IndexActivity";
	private EditText mDescEditText;
	private TextView mDescCount;
	private TextView mMaxCountTextView;
	/**
	 * Unboxed by both switches; values other than 2 and 3 fall to their default branches.
	 */
	private Integer platformCode;
	private InviteHandler mHandler;
	/**
	 * Limit shown in mMaxCountTextView and enforced by mTextWatcher.
	 */
	private int maxTextCount = 140;
	private ZTLoadingDialog loadingDialog;
	private FriendInfo friend;
	/**
	 * Set to the current text length on every edit.
	 */
	private int shareTextCount = 0;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.zhitu_friend_invite_desc);
		init();
		initListenr();
	}

	private void init() {
		// Bundle.getInt yields 0 when the key is absent.
		platformCode = getIntent().getExtras().getInt("sharePlatformCode");
		friend = (FriendInfo) getIntent().getExtras().getSerializable("friend");
		mHandler = new InviteHandler(this);

		mMaxCountTextView = (TextView) findViewById(R.id.textview_maxcount);
		mMaxCountTextView.setText(String.valueOf(maxTextCount));

		mDescEditText = (EditText) findViewById(R.id.edittext_desc);
		mDescEditText.addTextChangedListener(mTextWatcher);

		mDescCount = (TextView) findViewById(R.id.textview_desccount);

		initInviteDesc();
	}

	private void initInviteDesc() {
		String inviteDesc = "";
		switch (platformCode) {
		case 2:
			// Code 2 builds mentions from the name alone; code 3 passes the whole FriendInfo to a
			// different StringUtil overload.
			inviteDesc = StringUtil.buildAtUsers(new String[] {friend.getName() });
			break;
		case 3:
			inviteDesc = StringUtil.buildAtUsers(friend);
			break;
		default:
			break;
		}

		inviteDesc += getResources().getString(R.string.invite_desc);
		mDescEditText.setText(inviteDesc);
		// Puts the cursor after the prefilled text.
		mDescEditText.setSelection(inviteDesc.length());
	}

	public void initListenr() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back(Activity.RESULT_CANCELED);
					}
				});
		findViewById(R.id.btn_finish).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is hidden only by the platform callbacks below.
						showLoadingDialog(getResources().getString(
								R.string.sending));
						invite();
					}
				});
	}

	private void back(int result_code) {
		// Result is set before finish so the caller receives it.
		setResult(result_code);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 监听Edit的字数变化的类
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The CharSequence received before the change; afterTextChanged tests its length
			// against the limit.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			shareTextCount = s.length();// 正在分享的文字数量
			// Computed before any trimming, so 141 characters briefly shows -1.
			int number = maxTextCount - shareTextCount;
			mDescCount.setText(String.valueOf(number));
			selectionStart = mDescEditText.getSelectionStart();
			selectionEnd = mDescEditText.getSelectionEnd();
			if (temp.length() > maxTextCount) {
				// Removes the character just before the cursor plus any selected range.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				// setText runs this watcher again, which recomputes the remaining count for the
				// trimmed text, for example 0 after trimming 141 characters to 140.
				mDescEditText.setText(s);
				mDescEditText.setSelection(tempSelection);
			}
		}
	};

	private void invite() {
		// The SDK is initialised before getPlatform is called.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		Platform platform = null;
		switch (platformCode) {
		case 2:
			platform = ShareSDK.getPlatform(this, "SinaWeibo");
			platform.setPlatformActionListener(this);
			SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
			sinaParams.text = mDescEditText.getText().toString();
			platform.share(sinaParams);
			break;
		case 3:
			platform = ShareSDK.getPlatform(this, "Renren");
			platform.setPlatformActionListener(this);
			String url = "https://api.renren.com/v2/status/put";
			String method = "POST";
			short customerAction = 0;
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("content", mDescEditText.getText().toString());
			// Renren is reached through a custom POST call whose only parameter is the status
			// content.
			platform.customerProtocol(url, method, customerAction, values, null);
			break;
		default:
			break;
		}
	}

	public void showTipDialog(String desc) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, desc, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	public void showLoadingDialog(String msg) {
		loadingDialog = new ZTLoadingDialog(this, msg, true);
		loadingDialog.showDialog();
	}

	public void hiddenLoadingDialog() {
		// Guards against no dialog having been created and against hiding one twice.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCancel(Platform platform, int arg1) {
		// Cancelling only hides the dialog; the user stays on this screen.
		hiddenLoadingDialog();
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		hiddenLoadingDialog();
		back(Activity.RESULT_OK);
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		hiddenLoadingDialog();
		// On error the screen stays open with the text intact, so the user can send again.
		showTipDialog("网络异常");
	}

	public static class InviteHandler extends BaseHandler {
		private WeakReference<InviteDescActivity> mWeekReference;
		public final static int COMMON_SUCCESS_LOCATION_UPDATE = 1;
		private InviteDescActivity activity;

		public InviteHandler(InviteDescActivity activity) {
			super(activity);
			mWeekReference = new WeakReference<InviteDescActivity>(activity);
			this.activity = mWeekReference.get();
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		};
	}

}
