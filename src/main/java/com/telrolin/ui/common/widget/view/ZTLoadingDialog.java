/*
 * Loading dialog with an optional tip line; the constructors record tip, cancelability and which
 * text color to use, and onCreate applies them to an inflated layout.
 */
package com.telrolin.ui.common.widget.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrolin.htsg.R;

public class ZTLoadingDialog extends ProgressDialog {

	private String tip;
	private TextView title;
	private boolean isCancelable;
	private boolean isTransparent = false;

	public ZTLoadingDialog(Context context, String tip, boolean isCancelable) {
		super(context);
		this.tip = tip;
		this.isCancelable = isCancelable;
		isTransparent = false;
	}
	
	public ZTLoadingDialog(Context context, String tip, boolean isCancelable,int theme) {
		super(context,theme);
		this.tip = tip;
		this.isCancelable = isCancelable;
		// The themed constructor marks the dialog transparent, which onCreate turns into gray text
		// instead of white.
		isTransparent = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.zhitu_common_custom_loading_dialog, null);
		title = (TextView) view.findViewById(R.id.textview_title);
		// A null tip hides the text view; any other tip, even an empty one, is shown.
		if (tip != null) {
			title.setText(tip);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		if (isTransparent) {
			title.setTextColor(getContext().getResources().getColor(R.color.gray_73706c));
		}else {
			title.setTextColor(getContext().getResources().getColor(R.color.white));
		}
		
		// Applied in onCreate, so cancelability follows the value given at construction.
		if (isCancelable) {
			setCancelable(true);
		} else {
			setCancelable(false);
		}
		setContentView(view);
	}

	public void showDialog() {
		show();
	}

	public void hideDialog() {
		dismiss();
	}
	
	
	/**
	 * Sets the whole window's opacity, from 0 transparent to 1 opaque; writing the attributes back
	 * is what makes the change take effect.
	 */
	public void setAlpha(float alpha){
		Window wd=getWindow();  
        WindowManager.LayoutParams lp = wd.getAttributes(); 
        lp.alpha = alpha; 
        wd.setAttributes(lp); 
	}

}
