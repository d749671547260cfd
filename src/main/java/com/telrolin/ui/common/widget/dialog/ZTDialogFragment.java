package com.telrolin.ui.common.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telrolin.htsg.R;

/**
 * The app's two-button dialog (a ZTDialog) kept by a fragment. A null or empty title hides the
 * title, a null button text hides that button, and a button click runs its listener (if any) and
 * then closes the dialog. setContentView puts a view in place of the message.
 */
public class ZTDialogFragment extends DialogFragment {

	public static final String TAG = "zt_dialog";

	private String message;
	private String title;
	private String positiveText;
	private String negativeText;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	private View contentView;

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	public void show(FragmentActivity activity, String message, String title, String positiveText,
			View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener,
			boolean cancelable) {
		this.message = message;
		this.title = title;
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
		this.negativeText = negativeText;
		this.negativeListener = negativeListener;
		setCancelable(cancelable);
		show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * The listeners and the content view can't be kept over a rotation, so a fragment that the
	 * system recreates closes instead of showing an empty dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ZTDialog dialog = new ZTDialog(getActivity());
		dialog.set(message, title, positiveText, closing(positiveListener), negativeText, closing(negativeListener));
		return dialog;
	}

	private View.OnClickListener closing(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismissAllowingStateLoss();
			}
		};
	}

	/**
	 * The dialog has built its content once it is shown, so the parts are adjusted here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (TextUtils.isEmpty(title)) {
			dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		}
		if (positiveText == null) {
			dialog.findViewById(R.id.dialog_left_btn).setVisibility(View.GONE);
		}
		if (negativeText == null) {
			dialog.findViewById(R.id.dialog_right_btn).setVisibility(View.GONE);
		}
		if (contentView != null && contentView.getParent() == null) {
			View messageView = dialog.findViewById(R.id.dialog_message);
			ViewGroup parent = (ViewGroup) messageView.getParent();
			int index = parent.indexOfChild(messageView);
			parent.removeView(messageView);
			parent.addView(contentView, index);
		}
	}
}
