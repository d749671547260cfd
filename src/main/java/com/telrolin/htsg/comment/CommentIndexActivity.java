/*
 * Shows the comments on one world item, chosen by the worldId extra, as a pull-up-to-load list,
 * and lets a signed-in user add a comment, reply to one, or delete their own. Each network action
 * runs on a short worker thread that calls CommonZTWorldInteractService with the activity's
 * mHandler. Results come back as messages whose what code decides whether the list is extended, a
 * new comment is put on top, or a row is removed. commentList is the shared state: the adapter
 * reads it for every row, LoadMoreTask reads its last id to build the next page, and position and
 * reId record which row a reply or delete targets.
 */
package com.telrolin.htsg.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Comment;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.htsg.common.util.AnimationUtil;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.face.FaceRelativeLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommentIndexActivity extends BaseActivity {

	public static final String TAG = "CommentIndex";

	private CommonZTWorldInteractService commonZTWorldInteractService;

	private UserInfoService userService;

	/**
	 * Page size passed with every comment query.
	 */
	private static final Integer limit = 10;

	/**
	 * Delay in milliseconds before showSoft raises the keyboard.
	 */
	private static final int time = 500;

	private Integer worldId;

	private List<Comment> commentList = new ArrayList<Comment>();

	private boolean isLoading = false;

	private ZTLoadingDialog loadingDialog;

	private ZTLoadingDialog optDialog;

	private PullToRefreshListView mListView;

	private CommentListViewAdapter mListViewAdapter;

	private DisplayImageOptions avatarOptions;

	private EditText editText;

	private Button sendBtn;

	private RelativeLayout replyLayout;

	private TextView replyText;

	private InputMethodManager inputManager;

	/**
	 * Id of the comment being replied to; set by replyComment and by the menu's reply button, and
	 * read by optReCommentTask when the reply is sent.
	 */
	private Integer reId = 0;

	/**
	 * Index into commentList of the row last chosen for a reply or the option menu; the removal
	 * paths in mHandler and delecteSuccess remove the comment at this index.
	 */
	private Integer position = null;

	/**
	 * Overwritten from the totalCount value of each page message.
	 */
	private Integer totalCount = 0;

	/**
	 * Flag handed to the service by the most recent task; each task replaces it with a fresh
	 * AtomicBoolean.
	 */
	private AtomicBoolean asyncCache;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view; initListener then
		// needs the sendBtn and editText that init assigns.
		setContentView(R.layout.zhitu_homepage_comment_index);
		ScreenManager.getScreenManager().pushActivity(this);
		init();
		initListener();
	}

	public void init() {
		commonZTWorldInteractService = CommonZTWorldInteractService.getInstance(this);
		userService = UserInfoService.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		// getExtras must not be null here; Bundle.getInt gives 0 when the worldId key is absent.
		worldId = bundle.getInt("worldId");
		editText = (EditText) findViewById(R.id.edittext_comment);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		sendBtn = (Button) findViewById(R.id.btn_send_comment);
		inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 配置PullToRefresh
		mListView = (PullToRefreshListView) findViewById(R.id.refreshlist_comment);
		mListViewAdapter = new CommentListViewAdapter(CommentIndexActivity.this);

		// Loading, empty-URI and failure states all show the same empty-avatar drawable, and
		// loaded avatars are cached in memory and on disc and drawn with rounded corners of radius
		// 10.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull-up header with the current date and time before the next page is
				// requested.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// isLoading is raised here and cleared in fetchSuccess or in the 4102 branch of
				// mHandler.
				isLoading = true;
				LoadMoreTask task = new LoadMoreTask(CommentIndexActivity.this);
				task.start();
			}

		});
		mListView.setAdapter(mListViewAdapter);
		// Only pull-up is enabled, so onPullDownToRefresh never fires; new comments are instead
		// inserted at the top by optSuccess.
		mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		replyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_recomment);
		replyText = (TextView) findViewById(R.id.textview_reply_name);
		// The first page is requested before the login check below, so comments load even when the
		// reply bar is hidden.
		initLoadData();

		// 是否显示底部回复按钮部局
		if (!UserInfoKeeper.isOnline(CommentIndexActivity.this)) {
			// Signed-out users get no input bar, and the list's bottom padding that made room for
			// it is removed.
			findViewById(R.id.relativeLayout_comment_btn_layout).setVisibility(View.GONE);
			findViewById(R.id.framelayout_listview).setPadding(0, 0, 0, 0);
		} else {
			// edit text raise
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Every callback re-evaluates the button; beforeTextChanged sees the text as it was
			// before the edit, and the later callbacks correct it.
			changeSendBtnState(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			changeSendBtnState(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			changeSendBtnState(s);
		}
	};

	private void initListener() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Empty input does nothing; otherwise the field is cleared at once and the sending
				// dialog stays up until mHandler hides it.
				if (content.length() > 0) {
					editText.setText("");
					showOptingDialog("发送中");
					// isReply reads the reply bar's visibility, so it must run before the bar is
					// hidden at the end of this block.
					if (isReply()) {
						// replyText already holds "@name", so replying "hi" to user amy sends "
						// @amy : hi", while a plain comment "hi" is sent as " : hi".
						content = " " + replyText.getText() + " : " + content;
						reComment(content);
					} else {
						content = " : " + content;
						addComment(content);
					}
					replyLayout.setVisibility(View.GONE);

				}
			}
		});
		editText.addTextChangedListener(mTextWatcher);
		findViewById(R.id.image_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replyLayout.setVisibility(View.GONE);
			}
		});
	}

	public void showTipDialog(String tip) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(CommentIndexActivity.this, tip, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	private void changeSendBtnState(CharSequence s) {
		// Any non-empty text enables sending in the light colour; empty text disables it and shows
		// the blue colour.
		if ((s.length() > 0) && (!s.equals(""))) {
			sendBtn.setTextColor(getResources().getColor(R.color.white_f2f2f2));
			sendBtn.setClickable(true);
		} else {
			sendBtn.setTextColor(getResources().getColor(R.color.blue_84e7fd));
			sendBtn.setClickable(false);
		}
	}

	public boolean isReply() {
		// The reply bar's visibility is the only record of reply mode.
		return replyLayout.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * Row tap path: enters reply mode for the comment at index and opens the keyboard through the
	 * face layout, not through showSoft.
	 */
	public void replyComment(int index) {
		position = index;
		replyLayout.setVisibility(View.VISIBLE);
		replyText.setText("@" + commentList.get(index).getUserInfo().getUserName());
		editText.setText("");
		reId = commentList.get(index).getId();
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).showKeyBoard();
	}

	public void showOptDialog(final int index, View view) {
		position = index;
		final PopupListMenuDialogFragment listMenuDialogFragment = new PopupListMenuDialogFragment();
		listMenuDialogFragment.addButton(0, "回复", new OnClickListener() {

			@Override
			public void onClick(View v) {
				listMenuDialogFragment.dismiss();
				replyLayout.setVisibility(View.VISIBLE);
				replyText.setText("@" + commentList.get(index).getUserInfo().getUserName());
				editText.setText("");
				// Puts the cursor at the end of the input so typing starts the reply.
				editText.setSelection(editText.getText().toString().length());
				reId = commentList.get(index).getId();
				showSoft();
			}
		});
		// The delete button is added only when the comment's author id equals the stored user id,
		// so other users' comments offer only reply and cancel.
		if (commentList.get(index).getUserInfo().getId().equals(UserInfoKeeper.readUserId(this))) {
			listMenuDialogFragment.addButton(2, "删除", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The comment id is read at click time from commentList, so it follows the
					// list as it is when the button is pressed.
					optDelecteCommentTask task = new optDelecteCommentTask(CommentIndexActivity.this, commentList.get(
							index).getId());
					task.start();
				}
			});
		}
		listMenuDialogFragment.addButton(1, "取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				listMenuDialogFragment.dismiss();
			}
		});
		listMenuDialogFragment.show(this, null, true);
	}

	public void back() {
		// Hides the keyboard first, so it does not stay open over the previous screen, then
		// reports RESULT_OK to the caller and closes this screen through ScreenManager with a
		// slide-down transition.
		hideSorft();
		setResult(RESULT_OK);
		ScreenManager.getScreenManager().popActivity(this);
		overridePendingTransition(R.anim.save_state, R.anim.slide_out_bottom);
	}

	public void hideSorft() {
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(CommentIndexActivity.this, OtherHomeIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	static class CommentListViewAdapter extends BaseAdapter {

		private WeakReference<CommentIndexActivity> weakReference;

		// 定义LayoutParams
		private AbsListView.LayoutParams mParams;

		private CommentIndexActivity activity;

		/**
		 * The adapter holds the activity and reads its commentList, imageLoader and avatarOptions
		 * fields directly on every call.
		 */
		public CommentListViewAdapter(CommentIndexActivity activity) {
			weakReference = new WeakReference<CommentIndexActivity>(activity);
			this.activity = weakReference.get();
		}

		@Override
		public int getCount() {
			return activity.commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The comment is looked up by position on every call, so rows always match the current
			// contents of commentList.
			final Comment comment = activity.commentList.get(position);
			View view = null;

			if (convertView == null) {
				view = View.inflate(activity, R.layout.zhitu_common_comment_list_item_middle, null);
			} else {
				view = convertView;
			}

			// Listeners are set again on each bind, so a recycled row always acts on its current
			// position and comment.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserInfoKeeper.isOnline(activity)) {
						activity.replyComment(position);
					}
				}
			});

			// 头像
			ImageView avatar = (ImageView) view.findViewById(R.id.image_avatar);
			// A missing or failing avatar URI falls back to the empty-avatar drawable set in
			// avatarOptions.
			activity.imageLoader.displayImage(comment.getUserInfo().getUserAvatar(), avatar, activity.avatarOptions);
			avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UserInfoKeeper.isOnline(activity)) {
						activity.showOtherHome(comment.getUserInfo().getId());
					}
				}
			});

			// 标题
			TextView title = (TextView) view.findViewById(R.id.textview_title);

			// The user name is joined directly to the content; comments sent from this screen
			// begin with " : " or " @name : ", so the joined text reads as name, separator,
			// message.
			String content = comment.getUserInfo().getUserName() + comment.getContent();
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
					activity,
					StringUtil.commentContentTextStyle(content, activity).toString(),
					(int) (title.getTextSize() + 10));
			title.setText(spannableString);

			// 时间
			TextView subTitle = (TextView) view.findViewById(R.id.textview_subtitle);
			subTitle.setText(DateUtil.getShortDate(comment.getCommentDate()));

			return view;
		}
	}

	public void showOptingDialog(String msg) {
		optDialog = new ZTLoadingDialog(CommentIndexActivity.this, msg, true);
		optDialog.showDialog();
	}

	public void hiddenOptingDialog() {
		if (optDialog != null && optDialog.isShowing()) {
			optDialog.hideDialog();
		}
	}

	/**
	 * Appends a later page to the list; on the first page it takes the result list itself and
	 * closes the initial loading dialog.
	 */
	public void fetchSuccess(List<Comment> result) {
		if (commentList.size() > 0) {
			commentList.addAll(result);
		} else {
			// Replacing the list reference is safe for the adapter because it reads
			// activity.commentList on every call.
			commentList = result;
			hideLoadingDialog();
		}
		isLoading = false;
		mListView.onRefreshComplete();
		mListViewAdapter.notifyDataSetChanged();
	}

	private void showLoadingDialog() {
		loadingDialog = new ZTLoadingDialog(CommentIndexActivity.this, null, true,
				R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	private void initLoadData() {
		showLoadingDialog();
		isLoading = true;
		LoadMoreTask task = new LoadMoreTask(CommentIndexActivity.this);
		task.start();
	}

	static class LoadMoreTask extends Thread {

		private WeakReference<CommentIndexActivity> weakReference;

		private CommentIndexActivity activity;

		private int size;

		private Integer maxId = 0;

		public LoadMoreTask(CommentIndexActivity activity) {
			super();
			weakReference = new WeakReference<CommentIndexActivity>(activity);
			this.activity = weakReference.get();
			// size and maxId are captured here on the calling thread; with a last comment of id
			// 57, maxId becomes 56 and the query asks for up to 10 comments with offset 0.
			size = this.activity.commentList.size();
			if (size > 0) {
				maxId = this.activity.commentList.get(size - 1).getId() - 1;
			}
		}

		@Override
		public void run() {
			super.run();
			Integer offset = 0;
			Integer maxId = this.maxId;
			// size and maxId were read from commentList on the UI thread when the task was
			// created, so this worker thread does not read the list itself.
			int size = this.size;
			// Only later pages wait one second before querying; the first load, with an empty
			// list, queries at once.
			if (size > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Results arrive on mHandler rather than being returned from queryComments.
			activity.asyncCache = new AtomicBoolean(false);
			activity.commonZTWorldInteractService.queryComments(activity.worldId, offset, maxId, limit,
					activity.asyncCache, activity.mHandler);
		}

	}

	private BaseHandler mHandler = new BaseHandler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A page of comments arrives in msg.obj, with totalCount in its data bundle.
			case 4353:
				totalCount = msg.getData().getInt("totalCount");
				fetchSuccess((List<Comment>) msg.obj);
				break;
			// Clears the loading state and the pull-up indicator without changing the list.
			case 4102:
				hideLoadingDialog();
				hiddenOptingDialog();
				isLoading = false;
				mListView.onRefreshComplete();
				break;
			// Closes both dialogs and shows the errorMsg string from the data bundle.
			case 4103:
				hideLoadingDialog();
				hiddenOptingDialog();
				Bundle bundle = msg.getData();
				String msgStr = bundle.getString("errorMsg");
				showPermissionDialog(msgStr);
				break;
			case 4364:
				hiddenOptingDialog();
				hideSorft();
				// A non-null Comment is a newly added comment or reply and goes to the top of the
				// list; a null obj removes the row at position and shows the successMsg text.
				if (msg.obj != null) {
					showTipDialog("添加评论成功");
					optSuccess((Comment) msg.obj);
				} else {
					commentList.remove(commentList.get(position));
					mListViewAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					showTipDialog(msg.getData().getString("successMsg"));
				}
				break;
			default:
				break;
			}
		}

	};

	static class optDelecteCommentTask extends Thread {
		private WeakReference<CommentIndexActivity> weakReference;

		private CommentIndexActivity activity;

		private Integer commentId;

		public optDelecteCommentTask(CommentIndexActivity activity, Integer commentId) {
			super();
			weakReference = new WeakReference<CommentIndexActivity>(activity);
			this.activity = weakReference.get();
			this.commentId = commentId;
		}

		@Override
		public void run() {
			super.run();
			activity.asyncCache = new AtomicBoolean();
			// The result of the deletion comes back through mHandler.
			activity.commonZTWorldInteractService.deleteComment(commentId, activity.asyncCache, activity.mHandler, 5);
		}
	}

	static class optReCommentTask extends Thread {
		private WeakReference<CommentIndexActivity> weakReference;

		private CommentIndexActivity activity;

		private String content;

		public optReCommentTask(CommentIndexActivity activity, String content) {
			super();
			weakReference = new WeakReference<CommentIndexActivity>(activity);
			this.activity = weakReference.get();
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			activity.asyncCache = new AtomicBoolean();
			// reId is read when the thread runs, so it is the id chosen by the most recent reply
			// selection.
			activity.commonZTWorldInteractService.replyComment(activity.worldId, content, activity.reId,
					activity.asyncCache, activity.mHandler);
		}
	}

	static class optAddCommentTask extends Thread {
		private WeakReference<CommentIndexActivity> weakReference;
		private CommentIndexActivity activity;
		private String content;

		public optAddCommentTask(CommentIndexActivity activity, String content) {
			super();
			weakReference = new WeakReference<CommentIndexActivity>(activity);
			this.activity = weakReference.get();
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			activity.asyncCache = new AtomicBoolean();
			activity.commonZTWorldInteractService.addComment(activity.worldId, content, activity.asyncCache,
					activity.mHandler);
		}
	}

	private void optSuccess(Comment comment) {
		// New comments go to index 0 and the list scrolls to the top so the user sees them.
		commentList.add(0, comment);
		mListViewAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
		mListView.getRefreshableView().setSelection(0);// 跳转到头上
	}

	private void delecteSuccess(final String msgStr) {
		// Maps position to a child view using the first visible index; with n 0 and position 3 the
		// child index is 5, and with n 4 and position 6 it is 6 - (4 - 2) = 4.
		int n = mListView.getRefreshableView().getFirstVisiblePosition();
		View view = null;
		if (n == 0) {
			view = mListView.getRefreshableView().getChildAt(position + 2);
		} else if (n >= 1) {
			view = mListView.getRefreshableView().getChildAt(position - (n - 2));
		}

		AnimationListener al = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				commentList.remove(commentList.get(position));
				mListViewAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				showTipDialog(msgStr);
			}
		};
		// The row collapses over 200 ms, and only after that is the comment removed from
		// commentList and the list redrawn.
		AnimationUtil.collapse(view, al, 200);
	}

	private void showSoft() {
		// A one-shot Timer waits time (500 ms) before asking for the keyboard, so the menu dialog
		// has time to dismiss.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				inputManager.showSoftInput(editText, 0);
			}
		}, time);
	}

	private void addComment(String content) {
		optAddCommentTask task = new optAddCommentTask(this, content);
		task.start();
	}

	private void reComment(String content) {
		optReCommentTask task = new optReCommentTask(this, content);
		task.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open emoticon panel; only when none was open does it leave the
			// screen.
			if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()) {
				b = true;
				break;
			}
			back();
			b = true;
			break;
		default:
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scroll listener is set again on each resume; its two true flags pause image loading
		// while the list is scrolling and flinging.
		applyScrollListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
