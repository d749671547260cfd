/*
 * Shows a full-width dialog anchored to the bottom of the screen, with an optional title and a
 * vertical stack of text buttons. Callers queue buttons with addButton and then call show, which
 * puts the title into fresh arguments and adds the fragment under TAG. build inflates the
 * container and hides the title area when the title is empty. It then adds one button per queued
 * entry in insertion order, inflating each from a layout chosen by its type. Clicking any button
 * runs its listener and then dismisses the dialog.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.util.DimensUtil;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出底部的选择框
 * 使用说明:
 * <ul>
 * <li>1 title为空时不显示标题</li>
 * <li>2 在buttoninfos中增加所有Button, 排序关系按照实际添加顺序</li>
 * </ul>
 *
 * */
public class PopupListMenuDialogFragment extends BaseDialogFragment {

	/***************************************************
	 * 静态变量
	 ***************************************************/
	public static final String TAG = "popuu_list_menu_dialog";
	public static final String TITLE = "title";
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
	 * The type selects only which layout getButton inflates; any other value falls back to the
	 * common layout.
	 */
	public static final int BUTTON_TYPE_NORMAL = 0;//普通按钮
	public static final int BUTTON_TYPE_CANCEL = 1;//取消按钮
	public static final int BUTTON_TYPE_SPECIAL = 2;//特殊的按钮

	/**
	 * 增加建议按钮
	 * @param buttonType : 按钮类型
	 * @param text : 显示文字
	 * @param onClickListener : 点击监听事件
	 */
	public void addButton(int buttonType, String text, View.OnClickListener onClickListener){
		// Buttons appear in the order they are added, so add them before the dialog builds. The
		// listener must not be null, because a click calls it without a check.
		buttonInfos.add(new ButtonInfo(buttonType, text, onClickListener));
	}
	

	/**
	 * 显示方法
	 */
	public void show(FragmentActivity activity, String title, boolean cancelable) {
        //显示对话框内容
		Bundle args = new Bundle();
		args.putString(TITLE, title);
        // The arguments are set before show so that build can read TITLE from them.
        this.setArguments(args);
        setCancelable(cancelable);
        show(activity.getSupportFragmentManager(), TAG);
    }

	/**
	 * 自定义内容的继承类
	 */
    @Override
    protected Builder build(Builder builder) {
    	ViewGroup mContentView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_popuplistdialog, null);
		
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(layoutParams);
		
        // Top margin of the first button: 0 under a visible title, or 14dp when the title area is
        // hidden.
        int moveTopPx = 0;
        String title = getArguments().getString(TITLE);
        View titleContent = mContentView.findViewById(R.id.linearlayout_title_content);
        TextView mTipView = (TextView) mContentView.findViewById(R.id.textview_title);
        // With no title, the whole title container is hidden, not just the text view.
        if(!TextUtils.isEmpty(title)){
            mTipView.setText(title);
            mTipView.setVisibility(View.VISIBLE);
        }else{
        	//如果标题为空, 则将标题隐藏
        	titleContent.setVisibility(View.GONE);
        	//同时增加上的距离 像素
        	moveTopPx = DimensUtil.convertDipToPixel(getActivity(), 14);
        }
        
        int btn_width = getActivity().getResources().getDimensionPixelSize(R.dimen.common_popup_menu_btn_width);
        int btn_height = getActivity().getResources().getDimensionPixelSize(R.dimen.common_popup_menu_btn_height);
        
        // Spacing example: with no title and three buttons the top margins are 14dp, 10dp and
        // 10dp; with a title they are 0dp, 10dp and 10dp. Both switch branches give 10dp, so the
        // button type does not change spacing.
        for(int i=0; i<buttonInfos.size(); i++){
        	Button btn = getButton(buttonInfos.get(i));
        	// Every button gets the fixed width and height from the dimension resources, whatever
        	// its type.
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btn_width, btn_height);
        	if(i != 0){
        		switch(buttonInfos.get(i).buttonType){
        			case BUTTON_TYPE_CANCEL:
        				moveTopPx = DimensUtil.convertDipToPixel(getActivity(), 10);
        				break;
        			default:
        				moveTopPx = DimensUtil.convertDipToPixel(getActivity(), 10);
        				break;
        		}
        	}
    		lp.setMargins(0, moveTopPx, 0, 0);
    		// Buttons are appended after the title area inside the content view, in list order.
    		mContentView.addView(btn, lp);
        }
        
		//写入
        builder.setView(mContentView);
        return builder;
	}
	
	/**
	 * Each layout is inflated on its own and cast to Button, so each of the three layouts must
	 * have a Button as its root.
	 */
	private Button getButton(final ButtonInfo buttonInfo){
		Button button;
		switch(buttonInfo.getButtonType()){
			case BUTTON_TYPE_CANCEL:
				button = (Button) getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_pupoplistdialog_part_button_cancel, null);
				break;
			case BUTTON_TYPE_SPECIAL:
				button = (Button) getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_pupuplistdialog_part_botton_special, null);
				break;
			default:
				button = (Button) getActivity().getLayoutInflater().inflate(R.layout.zhitu_common_pupuplistdialog_part_botton_common, null);
				break;
		}
		button.setText(buttonInfo.getText());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's listener runs first, and the dialog closes afterwards.
				buttonInfo.getOnClickListener().onClick(v);
				dismiss();
			}
		});
		return button;
	}
	
	/**
	 * 按钮信息
	 */
	private class ButtonInfo{
		private View.OnClickListener onClickListener;
		private Integer buttonType;
		private String text;

		public ButtonInfo(Integer buttonType, String text, View.OnClickListener onClickListener){
			this.buttonType = buttonType;
			this.text = text;
			this.onClickListener = onClickListener;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public Integer getButtonType() {
			return buttonType;
		}

		public String getText() {
			return text;
		}
		
	}
}
