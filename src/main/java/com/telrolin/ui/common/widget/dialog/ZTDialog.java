/*
 * Builds a two-button alert dialog with a title and message from one shared layout, in two
 * independent ways. An instance inflates the layout in its constructor, installs it with no
 * padding and keeps the four views, so set can fill in texts and click listeners before or after
 * showing. The static build method inflates its own copy, fills it, wraps it in a plain
 * AlertDialog and shows it at once; it does not create a ZTDialog.
 */
package com.telrolin.ui.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrolin.htsg.R;

public class ZTDialog extends AlertDialog {

    private Button leftBtn;
    private Button rightBtn;
    private TextView titleView;
    private TextView messageView;

    public ZTDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * Without an explicit theme the custom dialog style is used.
     */
    public ZTDialog(Context context) {
        super(context, R.style.ZT_CustomDialog);
        init();
    }


    private void init(){
        //按钮和内容
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.zhitu_common_dialog_layout,null);
        // Zero spacing on all four sides lets the custom layout fill the dialog.
        this.setView(contentView, 0, 0, 0, 0);

        //dialog内容
        titleView = (TextView)contentView.findViewById(R.id.dialog_title);
        messageView = (TextView)contentView.findViewById(R.id.dialog_message);
        leftBtn = (Button)contentView.findViewById(R.id.dialog_left_btn);
        rightBtn = (Button)contentView.findViewById(R.id.dialog_right_btn);
    }

    /**
     * Message comes before title in the argument order; each call replaces the texts and listeners
     * set before.
     */
    public void set(String message, String title,
                           String leftButtonText, View.OnClickListener onLeftClickListener,
                           String rightButtonText, View.OnClickListener onRightClickListener) {

        titleView.setText(title);
        messageView.setText(message);
        leftBtn.setText(leftButtonText);
        rightBtn.setText(rightButtonText);
        leftBtn.setOnClickListener(onLeftClickListener);
        rightBtn.setOnClickListener(onRightClickListener);
    }


    public static AlertDialog build(Context context, String message, String title,
                           String leftButtonText, View.OnClickListener onLeftClickListener,
                           String rightButtonText, View.OnClickListener onRightClickListener) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.zhitu_common_dialog_layout,null);
        TextView titleView = (TextView)contentView.findViewById(R.id.dialog_title);
        TextView messageView = (TextView)contentView.findViewById(R.id.dialog_message);
        Button leftBtn = (Button)contentView.findViewById(R.id.dialog_left_btn);
        Button rightBtn = (Button)contentView.findViewById(R.id.dialog_right_btn);


        titleView.setText(title);
        messageView.setText(message);
        leftBtn.setText(leftButtonText);
        rightBtn.setText(rightButtonText);
        leftBtn.setOnClickListener(onLeftClickListener);
        rightBtn.setOnClickListener(onRightClickListener);

        // The builder uses the context's default dialog theme, not the custom style of the
        // constructors.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setView(contentView);
        // 返回已显示的那个dialog,以便调用者可以关闭它
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }
}
