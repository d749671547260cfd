/*
 * Shows a full-width dialog anchored to the bottom of the screen, with an optional title, a grid
 * of image buttons and a cancel button. Callers add buttons with addButtonInfo before show. show
 * puts the title and negative text into fresh arguments and adds the fragment under TAG. build
 * inflates the grid and links it to an adapter that reads the same buttonInfos list, so the
 * buttons appear in the order they were added. Each grid button runs its listener and then
 * dismisses the dialog; the cancel button only dismisses.
 */
package com.telrolin.ui.common.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.telrolin.htsg.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出底部的选择框
 * 使用说明:
 * <ul>
 * <li>1 不设置title 就不要设置ARG_TITLE</li>
 * </ul>
 *
 * */
public class PopupGridMenuDialogFragment extends BaseDialogFragment {

	/***************************************************
	 * 静态变量
	 ***************************************************/
	public static final String TAG = "popuu_list_menu_dialog";

	// 窗口弹出的消息
	protected static String ARG_MESSAGE = "message";
	protected static String ARG_TITLE = "title";
	// 正面按钮文字
	protected static String ARG_POSITIVE_BUTTON = "positive_button";
	// 反面按钮文字
	protected static String ARG_NEGATIVE_BUTTON = "negative_button";
	
	/***************************************************
	 * 成员变量
	 ***************************************************/
	private List<ButtonInfo> buttonInfos = new ArrayList<ButtonInfo>();
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ZT_BottomDialog);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
	 * 增加建议按钮
	 * @param resId : 图片资源ID
	 * @param onClickListener : 点击监听事件
	 */
	public void addButtonInfo(int resId, View.OnClickListener onClickListener){
		// Call this before the grid is built. Entries live only in this field, not in the
		// arguments bundle. The listener must not be null, because a click calls it without a
		// check.
		buttonInfos.add(new ButtonInfo(resId, onClickListener));
	}
	

	/**
	 * 显示方法
	 */
	public void show(FragmentActivity activity, String title, String negativeButtonText, boolean cancelable) {
        //显示对话框内容
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_NEGATIVE_BUTTON, negativeButtonText);
        // The arguments are set before show so that build can read ARG_TITLE from them.
        this.setArguments(args);
        setCancelable(cancelable);
        show(activity.getSupportFragmentManager(), TAG);
    }

	/**
	 * 自定义内容的继承类
	 */
    @Override
    protected Builder build(Builder builder) {
    	ViewGroup mContentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_popupgriddialog, null);
		GridView mGridView = (GridView) mContentView.findViewById(R.id.gridview_popup_menu);
		// The grid relies only on getCount and getView from this adapter; getItem and getItemId
		// return fixed placeholder values.
		mGridView.setAdapter(adapter);
		
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        mContentView.setLayoutParams(layoutParams);
		
        String title = getArguments().getString(ARG_TITLE);
        // Null and empty titles both leave textview_title in its layout-defined state.
        if(!TextUtils.isEmpty(title)){
            TextView mTipView = (TextView) mContentView.findViewById(R.id.textview_title);
            mTipView.setText(title);
            mTipView.setVisibility(View.VISIBLE);
        }
        
		//写入
        builder.setView(mContentView);
        // The cancel button dismisses without calling any caller listener.
        mContentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
        return builder;
	}
	
    private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ButtonInfo info = buttonInfos.get(position);
			View view;
			// Reuses a recycled cell when the grid offers one. The background and listener are set
			// again on every call, so a reused cell shows the button for its new position.
			if(convertView == null){
				view = getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_popupgriddialog_part_button, null);
			}else{
				view = convertView;
			}
			
			View btn = view.findViewById(R.id.btn_item);
			btn.setBackgroundResource(info.resId);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener runs first, and the dialog closes afterwards.
					info.onClickListener.onClick(v);
					dismiss();
				}
			});
			return view;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public int getCount() {
			return buttonInfos.size();
		}
	};
	
	/**
	 * 按钮信息
	 */
	private class ButtonInfo{
		private View.OnClickListener onClickListener;
		/**
		 * The resource ID is applied as the button's background drawable.
		 */
		private Integer resId;

		public ButtonInfo(Integer resId, View.OnClickListener onClickListener){
			this.onClickListener = onClickListener;
			this.resId = resId;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public Integer getResId() {
			return resId;
		}

		public void setResId(Integer resId) {
			this.resId = resId;
		}
		
	}
}
