/*
 * Lets the user write a reply to the comment passed in the intent and sends it on a background
 * thread. Tapping finish shows a loading dialog and builds the text from the replied-to user's
 * name and the typed words. It then starts optReCommentTask, which calls the service with the
 * activity's handler. The handler hides the dialog for any message, and only for code 4364 does it
 * close the screen with RESULT_OK. The back button closes with RESULT_CANCELED, and the back key
 * does the same unless it first closes an open face panel.
 */
package com.telrolin.htsg.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.Comment;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.face.FaceRelativeLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 回复评论。
 */
public class ReplyCommentActivity extends BaseActivity{
	private static final String TAG = "IndexActivity";

	private ReplyCommentHandler mHandler;
	
	/**
	 * 描述编辑框。
	 */
	private EditText mDescEditText;

	/**
	 * 弱网遮罩loading。
	 */
	private ZTLoadingDialog loadingDialog;

	
	/**
	 * 直图评论实体对象，用于保存被回复者信息等
	 */
	private Comment replyComment;

	private AtomicBoolean asyncCache;
	
	private CommonZTWorldInteractService commonZTWorldInteractService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up the edit text and the face
		// panel.
		setContentView(R.layout.zhitu_message_reply_comment_index);
		// 改变窗口软键盘显示模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		init();
		initListenr();
	}
	
	private void init() {
		commonZTWorldInteractService = CommonZTWorldInteractService.getInstance(getApplicationContext());
		/** 获取被回复的评论 */
		Bundle bundle = getIntent().getExtras();
		// The extras must carry a Serializable Comment under "comment". Its user name, world id
		// and id are all read later when replying.
		replyComment = (Comment) bundle.getSerializable("comment");
		// The handler is created here, before any task can start, because the task passes mHandler
		// to the service.
		mHandler = new ReplyCommentHandler(this);
		mDescEditText = (EditText) findViewById(R.id.edittext_desc);
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).setCustomEdit(mDescEditText);
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).initCustomViewListener();
	}

	/**
	 * 初始化监听事件
	 */
	public void initListenr(){
		
		/** 返回 **/
		findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 执行后退过程，返回动画 **/
				back(Activity.RESULT_CANCELED);
			}
		});
		
		/** 完成 **/
		findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown before the thread starts so that it covers the whole wait.
				// Only the handler hides it.
				ReplyCommentActivity.this.showLoadingDialog("回复中");
				replyComment();
			}
		});
	}
	
	/**
	 * 后退
	 * @param resultCode
	 */
	private void back(int resultCode){
			/** 设置该Activity结果，返回前一个界面 **/
			setResult(resultCode);
			/** 关闭当前Screen，执行onDestroy()方法 **/
			finish();
			/** 设置切换效果 **/
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * 回复评论
	 */
	private void replyComment() {
		/** 在回复内容前加上被回复者用户名 */
		String content = " @" + replyComment.getUserInfo().getUserName() + " : "+  mDescEditText.getText().toString();
		// Example: replying to user "userA" with "hi" sends " @userA : hi".
		new optReCommentTask(this, content).start();
	}
	
	/**
	 * 显示tips
	 * @param msg
	 */
	public void showTipDialog(String msg) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, msg, style);
		// Sized to its content and centered in the screen.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		appMsg.setLayoutParams(layoutParams);
		appMsg.show();
	}
	
	/**
	 * 弱网环境遮罩
	 * @param msg
	 */
	public void showLoadingDialog(String msg) {
		loadingDialog = new ZTLoadingDialog(this, msg, true);
		loadingDialog.showDialog();
	}
	
	/**
	 * 隐藏遮罩
	 */
	public void hiddenLoadingDialog() {
		// The handler calls this for every message, so the check skips hiding when no dialog
		// exists or it is already hidden.
		if((loadingDialog != null) && loadingDialog.isShowing()){
			loadingDialog.hideDialog();
		}
	}

	@Override
	/** KeyDown 事件捕获**/ 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Log.d("KEYCODE_BACK", "KEYCODE_BACK");
			/**表情弹窗是否展示**/
			boolean isShowFace = ((FaceRelativeLayout)findViewById(R.id.FaceRelativeLayout)).hideCustomFaceView();
			// hideCustomFaceView returns true when the face panel was open. In that case the key
			// is used only to close the panel.
			if(isShowFace){
				ret = true;
				break;
			}
			
			// There is no break after this call, so control falls into default and super.onKeyDown
			// also handles the key. Its result becomes the return value.
			back(Activity.RESULT_CANCELED);
		}
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	///////////////////////////////////////////// Handler //////////////////////////////////////////////////

	/**
	 * 内部静态类，用于处理UI显示
	 */
	public static class ReplyCommentHandler extends BaseHandler {

		private WeakReference<ReplyCommentActivity> mWeekReference;

		public ReplyCommentHandler(ReplyCommentActivity mActivity) {
			super(mActivity);
			this.mWeekReference = new WeakReference<ReplyCommentActivity>(
					mActivity);
			// The activity reference is taken once, here, and used for every later message.
			activity = mWeekReference.get();
		}

		public static final int COMMON_SUCCESS_LOCATION_UPDATE = 1;

		private ReplyCommentActivity activity;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any code other than 4364 only hides the dialog, so the screen stays open and the
			// user can send again.
			switch (msg.what) {
			/** 回复评论成功 */
			case 4364:
				activity.hiddenLoadingDialog();
				activity.back(Activity.RESULT_OK);
				break;
			default:
				activity.hiddenLoadingDialog();
				break;
			}
		}
	}
	
	//////////////////////////////////////////////////////// Task //////////////////////////////////////////////
	
	/**
	 * 回复评论任务
	 */
	static class optReCommentTask extends Thread {

		private WeakReference<ReplyCommentActivity> weakReference;
		private ReplyCommentActivity fragment;
		private String content;

		/**
		 * 回复评论任务
		 * @param fragment
		 */
		public optReCommentTask(ReplyCommentActivity fragment, String content) {
			this.weakReference = new WeakReference<ReplyCommentActivity>(
					fragment);
			this.fragment = weakReference.get();
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			// A new flag, false by default, is made for each reply request.
			fragment.asyncCache = new AtomicBoolean();
			// The reply is posted to the replied comment's world, with that comment's id as its
			// target.
			fragment.commonZTWorldInteractService.replyComment(
					fragment.replyComment.getWorldId(), 
					this.content, 
					fragment.replyComment.getId(), 
					fragment.asyncCache, 
					fragment.mHandler);
		}
	}
	
}
