/*
 * Shows a modal progress dialog whose content is a spinner layout of fixed square size, with an
 * optional tip text under it. Every show overload funnels into the four-argument version. That
 * version stores the tip in a fresh arguments bundle, keeps the cancel listener in a field, sets
 * cancelability and adds the fragment under TAG. build later reads the tip back from the
 * arguments, and onCancel passes a user cancel on to the listener.
 */
package com.telrolin.ui.common.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolin.htsg.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

/**
 * 进度菊花对话框
 * */
public class LoadingDialogFragment extends BaseDialogFragment {
    /**
     * Kept only in this field, not in the arguments, so it stays null unless show or
     * setOnCancelledListener set it; onCancel checks for null before calling it.
     */
    private OnLoadingDialogCancelledListener onCancelledListener;

    public void setOnCancelledListener(OnLoadingDialogCancelledListener onCancelledListener) {
        this.onCancelledListener = onCancelledListener;
    }

    public interface OnLoadingDialogCancelledListener {
        void onCancelled();
    }

    /**
     * Fragment标签
     */
    public static final String TAG = "loading_dialog";

    /**
     * 提示内容
     */
    public static final String  ARG_MESSAGE = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog only supplies the loading style; the visible content is set in build.
        return new Dialog(getActivity(), R.style.ZT_LoadingDialog);
    }

    /**
     * 显示LoadingDialog
     *
     * @param activity FragmentActivity
     */
    public void show(FragmentActivity activity, boolean isCancelable) {
    	show(activity, null, isCancelable, null);
    }
    
    /**
     * 显示LoadingDialog
     *
     * @param activity FragmentActivity
     */
    public void show(FragmentActivity activity, String  tip, boolean isCancelable) {
    	show(activity, tip, isCancelable, null);
    }
    
    /**
     * 显示LoadingDialog, 默认可取消
     *
     * @param activity FragmentActivity
     */
    public void show(FragmentActivity activity, OnLoadingDialogCancelledListener onCancelledListener) {
    	show(activity, null, true, onCancelledListener);
    }
    
    /**
     * 显示LoadingDialog, 默认可取消
     *
     * @param activity FragmentActivity
     */
    public void show(FragmentActivity activity, String  tip, OnLoadingDialogCancelledListener onCancelledListener) {
    	show(activity, tip, true, onCancelledListener);
    }
    
    /**
     * 显示LoadingDialog
     *
     * @param activity FragmentActivity
     */
    public void show(FragmentActivity activity, String  tip, boolean isCancelable, OnLoadingDialogCancelledListener onCancelledListener) {
    	// A fresh bundle replaces any earlier arguments, so a null tip clears the tip from a
    	// previous show. Arguments are set before show adds the fragment because build reads
    	// ARG_MESSAGE from them.
    	Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, tip);
        setOnCancelledListener(onCancelledListener);
        this.setArguments(args);
        setCancelable(isCancelable);
        show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * 构建LoadingDialog内容
     *
     * @param builder Builder
     */
    @Override
    public Builder build(Builder builder) {

        // The view is inflated without a parent, so the square size from common_loadin_dialog_size
        // has to be set on it explicitly.
        View mContentView = getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_loading_dialog, null);
        //设置当前view的大小
        int size = getActivity().getResources().getDimensionPixelOffset(R.dimen.common_loadin_dialog_size);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                size, size));

        String tip = getArguments().getString(ARG_MESSAGE);
        // Null and empty tips both leave textview_tip in its layout-defined state, so only the
        // spinner is shown.
        if(!TextUtils.isEmpty(tip)){
            TextView mTipView = (TextView) mContentView.findViewById(R.id.textview_tip);
            mTipView.setText(tip);
            mTipView.setVisibility(View.VISIBLE);
        }
        
        builder.setView(mContentView);
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is reached only through cancellation; a plain dismiss does not pass through
        // onCancel.
        super.onCancel(dialog);
        if (onCancelledListener != null) {
            onCancelledListener.onCancelled();
        }
    }
}
