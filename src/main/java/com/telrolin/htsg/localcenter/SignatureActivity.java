/*
 * Edits the user's signature, capped at numLimit characters with a live used/limit counter. The
 * text watcher trims any overflow in place and is detached while it edits, so its own changes do
 * not call it again. Save shows a cancellable loading dialog and starts UpdateSignatureTask. That
 * thread calls UserInfoService.updateSignature with signatureHandler and a fresh AtomicBoolean.
 * The handler hides the dialog on each outcome it handles: 4354 returns the text with RESULT_OK,
 * 4099 shows a toast and 4103 shows a permission dialog. Cancelling the dialog sets the current
 * flag through cancelUpdate.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SignatureActivity extends BaseActivity {

	public static String TAG = SignatureActivity.class.getSimpleName();

	private UserInfoService userInfoService;
	private SignatureHandler signatureHandler;
	private ZTLoadingDialog loadingDialog;
	/**
	 * Atomic because cancelUpdate sets it on the main thread while the same object is held by the
	 * worker thread's service call.
	 */
	private AtomicBoolean mAsyncTaskCache;

	private EditText signatureEdit;

	/**
	 * Shows characters used over the limit, for example "12/30".
	 */
	private TextView numStatisTxt;

	// 最大可录入的数量
	private int numLimit = 30;

	/**
	 * Holds the activity only weakly and drops any message that arrives after the activity is gone
	 * or finishing.
	 */
	static class SignatureHandler extends BaseHandler {

		private WeakReference<SignatureActivity> weakReference;

		public SignatureHandler(SignatureActivity activity) {
			this.weakReference = new WeakReference<SignatureActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SignatureActivity activity = weakReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 4354:
				activity.hideWaitDialog();
				// Returns the field's current text, not the string the task sent.
				String signatureValue = activity.signatureEdit.getEditableText().toString();
				Intent intent = new Intent();
				intent.putExtra("signature", signatureValue);
				activity.setResult(RESULT_OK, intent);
				activity.finish();
				break;
			case 4099:
				activity.hideWaitDialog();
				String errorMsg = bundle.getString("errorMsg");
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 4103:
				activity.hideWaitDialog();
				// Passes the server's errorMsg on to showPermissionDialog instead of a toast.
				activity.showPermissionDialog(bundle.getString("errorMsg"));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Runs the service call off the main thread, reading the activity's handler and current flag
	 * when run starts.
	 */
	static class UpdateSignatureTask extends Thread {

		private SignatureActivity activity;
		private String signature;
		private Integer userId;

		public UpdateSignatureTask(Integer userId, String signature, SignatureActivity activity) {
			this.activity = new WeakReference<SignatureActivity>(activity).get();
			this.signature = signature;
			this.userId = userId;
		}

		@Override
		public void run() {
			// A new flag is created for each save before the task starts. cancelUpdate sets whichever
			// flag is current and does nothing before the first one exists.
			activity.userInfoService.updateSignature(userId, signature, activity.signatureHandler, activity.mAsyncTaskCache);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_signature);
		init();
		// The watcher is attached in init before this setText, so an incoming signature longer
		// than the limit is trimmed and the counter is set here.
		String signature = getIntent().getStringExtra("signature");
		if (signature != null) {
			signatureEdit.setText(signature);
		}
		// Focuses the field, then asks for the keyboard 200 ms later through a runnable posted on
		// the view.
		showInputMethod(signatureEdit);
	}

	private void init() {
		signatureHandler = new SignatureHandler(this);
		userInfoService = UserInfoService.getInstance(this);

		signatureEdit = (EditText) findViewById(R.id.edittext_signature);
		numStatisTxt = (TextView) findViewById(R.id.textview_number_statistics);

		signatureEdit.addTextChangedListener(mTextWatcher);
	}

	private void showInputMethod(final View v) {
		v.requestFocus();
		v.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(signatureEdit, 0);
			}
		}, 200);
	}

	private void hideInputMethod(final View v) {
		v.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}, 200);
	}

	private void updateNumStatisTxt(int consumeNum) {
		String str = consumeNum + "/" + numLimit;
		numStatisTxt.setText(str);
	}

	/**
	 * No result is set, so the caller gets RESULT_CANCELED.
	 */
	public void cancel(View v) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Each save builds a new dialog; cancelling it sets the running save's flag through
	 * cancelUpdate.
	 */
	private void showWaitDialog(final String tip) {
		loadingDialog = new ZTLoadingDialog(this, tip, true);
		loadingDialog.showDialog();
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SignatureActivity.this.cancelUpdate();
			}
		});
	}

	public void cancelUpdate() {
		if (mAsyncTaskCache != null) {
			mAsyncTaskCache.set(true);
		}
	}

	private void hideWaitDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * The dialog is shown before the task starts, so each handled result finds it there to hide.
	 */
	public void save(View v) {
		showWaitDialog(getResources().getString(R.string.saving));
		updateSignature();
	}

	private void updateSignature() {
		Integer userId = BaseApplication.getInstance().getUserId_2();
		String signature = signatureEdit.getText().toString();
		// A new flag for every save means a cancel from an earlier save does not mark this one.
		mAsyncTaskCache = new AtomicBoolean(false);
		new UpdateSignatureTask(userId, signature, this).start();
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion, so trimming starts just before the
			// cursor.
			editStart = signatureEdit.getSelectionStart();
			editEnd = signatureEdit.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			signatureEdit.removeTextChangedListener(mTextWatcher);
			// Deletes the character before the cursor until the text fits; for example, with 30
			// characters and 3 more typed at index 10, the cursor is at 13, and the loop removes
			// indexes 12, 11 and 10, leaving 30 characters with the cursor at 10.
			while (s.toString().length() > numLimit) {
				if (editStart < 1) {
					// With the cursor at the start, the excess is cut from the end.
					s.delete(numLimit, s.length());
					editStart = 0;
					break;
				}
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Puts the cursor where the trimming stopped, or at 0 after the cut from the end.
			signatureEdit.setSelection(editStart);
			// 恢复监听器
			signatureEdit.addTextChangedListener(mTextWatcher);
			// Counts the trimmed text, so the counter never shows more than numLimit.
			updateNumStatisTxt(s.toString().length());
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the keyboard 200 ms later through the same posted delay used to show it.
		hideInputMethod(signatureEdit);
	}

}
