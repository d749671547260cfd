/*
 * Shows a one-to-one chat with the user passed in the "otherInfo" extra. History loads ten
 * messages at a time, newer messages are polled every 15 seconds, and typed messages show at once
 * while they are sent in the background. Background Thread subclasses call MessageManagerService
 * or UserInfoService with mHandler, whose reply codes route results back: 4353 into fetchSuccess,
 * 4364 to give a sent message its id, 4357 to set the sender, and 4102, 4103 and 4365 to end a
 * load or show an error. msgList is shared by the adapter, the tasks and the handler. isLoading
 * and isRefresh keep one query in flight and tell fetchSuccess whether a batch is older history or
 * newer messages.
 */
package com.telrolin.htsg.privatemsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.PrivateMsgDto;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.message.service.MessageManagerService;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.face.FaceRelativeLayout;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrivateMessageActivity extends BaseActivity {

	/**
	 * Page size for each history query made by LoadMoreTask.
	 */
	private static final Integer limit = 10;
	private PullToRefreshListView mListView;
	/**
	 * Ordered from the oldest message at index 0 to the newest at the end: older pages are
	 * prepended, and polled or sent messages are appended.
	 */
	private List<PrivateMsgDto> msgList = new ArrayList<PrivateMsgDto>();

	private ChatMsgViewAdapter mAdapter;
	/**
	 * True while a history or polling query is in flight. It is set before a task starts and
	 * cleared by the 4353, 4102 or 4103 replies, so pulls and timer ticks don't start a second
	 * query.
	 */
	private boolean isLoading = false;
	/**
	 * True only while the in-flight query is the polling one from pullDownRefresh. fetchSuccess
	 * reads it to append instead of prepend, then clears it.
	 */
	private boolean isRefresh = false;

	private View loading;
	/**
	 * Taken from the "totalCount" int in a 4353 reply's data; a reply without that key gives 0.
	 */
	private Integer totalCount = 0;
	/**
	 * Stays true until the first batch arrives or a pull or error clears it; that batch scrolls to
	 * the bottom and may start polling.
	 */
	private boolean isFirstLoad = true;
	private MessageManagerService messageManagerService;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions;
	/**
	 * The chat partner; its id is the recipient for sends and the peer for every query.
	 */
	private UserOnlineInfo otherInfo;

	private Button sendBtn;
	private DisplayMetrics mDisplayMetrics;
	private EditText editText;
	// 接收消息id 
	private Integer sinceId =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_private_msg_chat_index);
		ScreenManager.getScreenManager().pushActivity(this);
		this.init();
		initListener();

	}

	public void init() {
		messageManagerService = MessageManagerService.getInstance(this);
		userService = UserInfoService.getInstance(this);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		Bundle extras = getIntent().getExtras();
		// The extras must hold a serializable UserOnlineInfo under "otherInfo"; with no extras at
		// all, getExtras returns null and this line throws.
		otherInfo = (UserOnlineInfo) extras.getSerializable("otherInfo");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(otherInfo.getUserName());

		// Avatars show the empty-avatar drawable while loading, for an empty URI and on failure,
		// are cached in memory and on disk, and are drawn with rounded corners.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		editText = (EditText) findViewById(R.id.edittext_comment);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		mListView = (PullToRefreshListView) findViewById(R.id.refreshlist_comment);
		sendBtn = (Button) findViewById(R.id.btn_send_comment);
		// Keeps the keyboard hidden on entry despite the focus request above, and resizes the
		// window when the keyboard shows.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mAdapter = new ChatMsgViewAdapter(PrivateMessageActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setMode(Mode.PULL_FROM_START);
		loading = findViewById(R.id.progressBar_loading);
		// When called from onCreate the flag still holds its initial true, so the spinner shows
		// and the first page loads into an empty list.
		if (isFirstLoad) {
			showLoading();
			initLoadData();
			// until the 4357 reply arrives, the sender is the login the app keeps
			senderInfo = new UserOnlineInfo(UserInfoKeeper.readUserId(this), UserInfoKeeper.readUserName(this),
					UserInfoKeeper.readUserAvatar(this), null, null, null, null, null);
			new FetchUserInfoTask(this).start();
		}

		// The tip layout appears only the first time any chat opens, because the kept flag is set
		// right away.
		if (!UserInfoKeeper.readChatTip(this)) {
			UserInfoKeeper.keepChatTip(this, true);
			findViewById(R.id.relativeLayout_tip).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Empty input only closes the face panel and keyboard. Otherwise the text goes to
	 * SendMessageTask and a local row with comMeg true is appended, which the adapter draws with
	 * the right-hand layout; its id stays null until the 4364 reply.
	 */
	private void send() {
		String contString = editText.getText().toString();
		if (contString.length() > 0) {
			new SendMessageTask(this, contString).start();

			// The message is appended locally as soon as the send task starts, without waiting for
			// the server reply. senderInfo comes from the 4357 reply to FetchUserInfoTask, or from the kept login before it.
			PrivateMsgDto entity = new PrivateMsgDto();
			entity.setComMeg(true);
			entity.setContent(contString);
			entity.setSenderInfo(senderInfo);
			entity.setSenderId(senderInfo.getId());
			entity.setRecipientId(otherInfo.getId());
			entity.setRecipientInfo(otherInfo);
			
			entity.setMsgDate(new Date());
			msgList.add(entity);
			mAdapter.notifyDataSetChanged();
			// Clearing the field fires mTextWatcher, which makes the send button unclickable
			// again.
			editText.setText("");
			// 发表评论后，定位到列表最后一行
			mListView.getRefreshableView().setSelection(
					mListView.getRefreshableView().getCount() - 1);

		}

		FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) this
				.findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout.hideFaceView();
		this.hideSorft();

	}

	/**
	 * Opens the profile of the tapped avatar's sender, passing the id as the int extra "userId".
	 */
	private void showOtherHome(Integer userId) {

		Intent intent = new Intent();

		intent.setClass(this, OtherHomeIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);

		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * beforeTextChanged passes the old text, but onTextChanged and afterTextChanged follow with
	 * the new text, so the button's final state matches the field.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			changeSendBtnState(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			changeSendBtnState(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			changeSendBtnState(s);
		}

	};

	/**
	 * A pull from the start loads older pages and is skipped while isLoading, so it cannot overlap
	 * a poll or another page load.
	 */
	private void initListener() {

		this.findViewById(R.id.relativeLayout_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						back();
					}
				});
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				send();

			}
		});

		editText.addTextChangedListener(mTextWatcher);

		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (!isLoading) {
							isLoading = true;
							isFirstLoad = false;	
							new LoadMoreTask(PrivateMessageActivity.this).start();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// NOT USED
					}

				});

	}



	/**
	 * Hides the keyboard, reports RESULT_OK to the caller and removes this screen through
	 * ScreenManager with a slide to the right.
	 */
	public void back() {

		this.hideSorft();
		setResult(Activity.RESULT_OK);
		ScreenManager.getScreenManager().popActivity(this);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);

	}

	public void hideSorft() {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Shows the tip as a centered, wrap-content AppMsg on the dialog background; used for send
	 * errors and the end of history.
	 */
	public void showTipDialog(String tip) {
		AppMsg appMsg;
		AppMsg.Style mNullSwipeStyle = new AppMsg.Style(
				1000, R.drawable.sdl_dialog_bg);
		appMsg = AppMsg.makeText(this, tip, mNullSwipeStyle);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * Enables the button with the light text color when the field holds at least one character,
	 * whitespace included; otherwise it is greyed out and unclickable.
	 */
	private void changeSendBtnState(CharSequence s) {
		if (s.length() > 0 && !s.equals("")) {
			sendBtn.setTextColor(getResources().getColor(R.color.white_f2f2f2));
			sendBtn.setClickable(true);
		} else {
			sendBtn.setTextColor(getResources().getColor(R.color.blue_84e7fd));
			sendBtn.setClickable(false);
		}
	}

	/**
	 * Rows are read straight from the activity's msgList, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	static class ChatMsgViewAdapter extends BaseAdapter {
		private static final String TAG = ChatMsgViewAdapter.class
				.getSimpleName();
		
		private WeakReference<PrivateMessageActivity> weakReference;
		private PrivateMessageActivity fragment;

		/**
		 * Type 0 is for rows with comMeg true, such as locally sent ones, drawn with the right
		 * layout; type 1 is for the rest, drawn with the left layout.
		 */
		public interface IMsgViewType {
			int IMVT_COM_MSG = 0;
			int IMVT_TO_MSG = 1;
		}

		public ChatMsgViewAdapter(PrivateMessageActivity fragment) {
			weakReference = new WeakReference<PrivateMessageActivity>(fragment);
			this.fragment = weakReference.get();
			 
		}

		public int getCount() {
			return fragment.msgList.size();
		}

		public Object getItem(int position) {
			return fragment.msgList.get(position);
		}

		/**
		 * Uses the position as the id, so ids shift whenever older pages are prepended.
		 */
		public long getItemId(int position) {
			return position;
		}

		public int getItemViewType(int position) {
			PrivateMsgDto entity = fragment.msgList.get(position);
			return entity.isComMeg() ? IMsgViewType.IMVT_COM_MSG
					: IMsgViewType.IMVT_TO_MSG;
		}

		/**
		 * Two types let the ListView recycle a left row only into a left row, so a convertView
		 * always has the layout that matches isComMsg.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			final PrivateMsgDto entity = fragment.msgList.get(position);

			boolean isComMsg = entity.isComMeg();

			ViewHolder viewHolder;
			if (convertView == null) {
				if (!isComMsg) {
					convertView = fragment.getLayoutInflater().inflate(
							R.layout.zhitu_chatting_item_msg_text_left, null);
				} else {
					convertView = fragment.getLayoutInflater().inflate(
							R.layout.zhitu_chatting_item_msg_text_right, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				viewHolder.isComMsg = isComMsg;
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.iv_userhead);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every row gets the time label, but it is shown only on the first row or when the
			// message is at least 5 minutes after the row above.
			viewHolder.tvSendTime.setText(entity.getMsgDate()
					.toLocaleString());

			if (position == 0) {
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			} else {

				if (compareDate(entity.getMsgDate(),
						fragment.msgList.get(position - 1).getMsgDate(), 5)) {
					viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvSendTime.setVisibility(View.GONE);
				}
			}

			// The content goes through FaceConversionUtil with a size 10 px larger than the text
			// size.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(fragment, entity.getContent(),
							(int) (viewHolder.tvContent.getTextSize() + 10));

			viewHolder.tvContent.setText(spannableString);
			fragment.imageLoader.displayImage(entity.getSenderInfo().getUserAvatarL(),
					viewHolder.avatar, fragment.avatarOptions);
			
			// A fresh listener on every bind makes a recycled row open the profile of the sender
			// it now shows.
			viewHolder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					fragment.showOtherHome(entity.getSenderInfo().getId());

				}
			});

			return convertView;
		}

		/**
		 * Returns true when msgDate is at least minutes*60 seconds after oldMsgDate, with seconds
		 * truncated first. With 5 minutes, a gap of 299.9 s gives 299 < 300, so false; a gap of
		 * 300 s gives true; a negative gap is always false.
		 */
		private boolean compareDate(Date msgDate, Date oldMsgDate,
				Integer minutes) {

			long now = msgDate.getTime();
			long old = oldMsgDate.getTime();
			long deltime = (now - old) / 1000;

			if (deltime >= minutes * 60) {
				return true;
			}
			return false;
		}

		/**
		 * isComMsg records which layout the holder was built for.
		 */
		static class ViewHolder {
			public TextView tvSendTime;
			public TextView tvContent;
			public boolean isComMsg = true;
			public ImageView avatar;
		}
	}

	/**
	 * Timer tick: asks for messages after sinceId unless a poll or a page load is still running,
	 * in which case the tick is dropped.
	 */
	public void pullDownRefresh() {
		if (!isRefresh && !isLoading) {

			isLoading = true;
			isRefresh = true;
			new LoadPullDownRefreshTask(this).start();
		}
	}

	/**
	 * Empties the list first so LoadMoreTask sees size 0 and queries with maxId 0 and no delay.
	 */
	public void initLoadData() {
		this.msgList.clear();
		isLoading = true;
		new LoadMoreTask(this).start();
	}

	/**
	 * Merges a batch into msgList, ends the loading indicators, then scrolls according to which
	 * kind of query produced the batch.
	 */
	public void fetchSuccess(List<PrivateMsgDto> list) {

		hiddenLoading();
		if (msgList.size() == 0) {
		}

		// Polled batches keep their order at the end. History batches go in one by one at index 0,
		// which reverses them: list [X] with batch [C, B, A] becomes [A, B, C, X].
		for (PrivateMsgDto entity : list) {
			if (isRefresh) {
				msgList.add(entity);
			} else {
				msgList.add(0, entity);
			}
		}

		isLoading = false;
		mListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();

		// First batch: scroll to the newest row, keep its id as sinceId and start polling. An
		// empty first batch leaves polling to the first send reply.
		if (isFirstLoad) {
			isFirstLoad = false;
			if(msgList.size()>0){
				mListView.getRefreshableView().setSelection(
						msgList.size() - 1);
				sinceId = msgList.get(msgList.size() - 1).getId();
				startTimer();
			}
			
		} else {

			if (isRefresh) {

				// 刷新，定位到最后一条消息
				isRefresh = false;

				if (list.size() == 0) {
				} else {

					if (msgList.size() > 0) {

						mListView.getRefreshableView().setSelection(
								msgList.size() - 1);
						// Moves sinceId to the newest row, which comes from this non-empty batch,
						// so the next poll asks only for later messages.
						sinceId = msgList.get(msgList.size() - 1).getId();
						
					} else {

						// 定位到第一条评论的位置
						mListView.getRefreshableView().setSelection(0);
					}
				}

			} else {

				// 加载更早的消息，保持原来的位置
				if (list.size() > 0) {
					// Keeps the reader in place: after N rows are prepended, the row that was
					// first sits at position N, so 10 older messages give selection 10.
					mListView.getRefreshableView().setSelection(list.size());
				} else {
					mListView.getRefreshableView().setSelection(0);

					// An empty older page scrolls to the top and shows a tip that there is nothing
					// more.
					showTipDialog("没有更多了");
				}
			}
		}
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	
	/**
	 * Holds the flag of the most recently started service task; each task replaces it with a new
	 * AtomicBoolean before its call.
	 */
	private AtomicBoolean asyncCache;

	/**
	 * Requests the logged-in user's profile; the 4357 case takes the reply.
	 */
	static class FetchUserInfoTask extends Thread {
		private WeakReference<PrivateMessageActivity> weakReference;
		private PrivateMessageActivity activity;

		public FetchUserInfoTask(PrivateMessageActivity fragment) {
			weakReference = new WeakReference<PrivateMessageActivity>(fragment);
			this.activity = weakReference.get();

		}

		@Override
		public void run() {
			super.run();
			activity.userService.getUserInfo(activity.mHandler,
					UserInfoKeeper.readUserId(activity));
		}
	}

	/**
	 * Sends the captured text to the chat partner; the handler's 4364 and 4365 cases take the
	 * reply.
	 */
	static class SendMessageTask extends Thread {
		private WeakReference<PrivateMessageActivity> weakReference;
		private PrivateMessageActivity fragment;
		// 发送时的内容，输入框随后会被清空
		private String content;
		public SendMessageTask(PrivateMessageActivity fragment, String content) {
			weakReference = new WeakReference<PrivateMessageActivity>(fragment);
			this.fragment = weakReference.get();
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.messageManagerService.sendMsg(fragment.otherInfo.getId(), 
					content, fragment.asyncCache, fragment.mHandler);
		}
	}
	
	/**
	 * Asks for messages after sinceId; the reply comes back as 4353 while isRefresh is set, so
	 * fetchSuccess appends it.
	 */
	static class LoadPullDownRefreshTask extends Thread {
		private WeakReference<PrivateMessageActivity> weakReference;
		private PrivateMessageActivity fragment;
		public LoadPullDownRefreshTask(PrivateMessageActivity fragment) {
			weakReference = new WeakReference<PrivateMessageActivity>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.messageManagerService.queryReceiveMsg(fragment.otherInfo.getId(),
					fragment.sinceId, fragment.asyncCache,
					fragment.mHandler);
		}
	}
	
	/**
	 * Loads one page of up to limit messages older than the head of msgList.
	 */
	static class LoadMoreTask extends Thread {
		private WeakReference<PrivateMessageActivity> weakReference;
		private PrivateMessageActivity fragment;
		public LoadMoreTask(PrivateMessageActivity fragment) {
			weakReference = new WeakReference<PrivateMessageActivity>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			Integer maxId = 0;

			if (fragment.msgList.size() > 0) {
				if (fragment.msgList.get(0).getId() == null) {
					// only messages still awaiting their send reply are held, so there is nothing older
					fragment.mHandler.obtainMessage(4353, new ArrayList<PrivateMsgDto>()).sendToTarget();
					// The empty reply still goes through fetchSuccess, which clears isLoading,
					// ends the pull indicator and shows the no-more tip.
					return;
				}
				// maxId is one below the oldest shown id: a head id of 120 gives 119. Only these
				// later pages wait a second before querying.
				maxId = fragment.msgList.get(0).getId()-1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

			}

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.messageManagerService.queryMsg(fragment.otherInfo.getId(),
					maxId, limit, fragment.asyncCache,
					fragment.mHandler);
		}
	}

	/**
	 * Set in init and used by FetchUserInfoTask.
	 */
	private UserInfoService userService;
	/**
	 * The author of locally appended messages: first built from the kept login, then replaced by
	 * the 4357 reply.
	 */
	private UserOnlineInfo senderInfo;
	/**
	 * Service replies and timer ticks arrive here by their what code; list and view changes for
	 * them are made here, not on the task threads.
	 */
	private BaseHandler mHandler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case -1:
				pullDownRefresh();
				break;
			case 4353:

				if (msg.getData() != null) {
					totalCount = msg.getData().getInt("totalCount");
				}

				fetchSuccess((List<PrivateMsgDto>) msg.obj);
				break;
			// Ends a load that brings no data by clearing every load flag and indicator, so the
			// next pull or tick can query again.
			case 4102:
				isFirstLoad = false;
				isLoading = false;
				isRefresh = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				break;
			case 4364:
				// the sent message's id, for the paging of older history; polling starts with the conversation
				for (PrivateMsgDto m : msgList) if (m.getId() == null) { m.setId(msg.getData().getInt("id")); break; }
				if (mTimer == null) startTimer();
				break;
			case 4365:
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			case 4357:
				UserInfo userInfo = (UserInfo) msg.getData().getSerializable(
						"userInfo");

				senderInfo = new UserOnlineInfo(userInfo.getUserId(),
						userInfo.getUserName(), userInfo.getUserAvatar(),
						userInfo.getUserAvatarL(), null, null, null, null);
				break;
			// Same as 4102, and also shows the error text in a permission dialog.
			case 4103:
				isFirstLoad = false;
				isLoading = false;
				isRefresh = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			default:
				break;
			}

		}

	};
	
	/**
	 * Created by the first startTimer and nulled by stopTimer; the 4364 case checks it so that it
	 * starts polling at most once.
	 */
	private Timer mTimer = null;
	/**
	 * Matches the handler's case -1, which runs pullDownRefresh.
	 */
	private final int TOAST_MSG_TIMER = -1;

	
	
	/**
	 * The first tick comes after 100 ms and then every 15 s, on a daemon Timer thread. Each call
	 * schedules one more periodic task on the same Timer.
	 */
	public void startTimer(){
		if(mTimer == null){
			mTimer = new Timer(true);
		}
		
		 
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(TOAST_MSG_TIMER);
			}
		}, 100, 15000);
		
		
		
	}
	
	/**
	 * cancel drops every task scheduled on the Timer; nulling the field lets a later startTimer
	 * create a new one.
	 */
	public void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer= null;
		}
	}
	

	/**
	 * Takes a View so it can serve as a click handler; it hides the first-run tip.
	 */
	public void hideTip(View v) {
		findViewById(R.id.relativeLayout_tip).setVisibility(View.GONE);
	}
	
	@Override
	protected void finalize() throws Throwable {
		stopTimer();
	}
	
	/**
	 * Stops polling so that no tick posts to the handler after the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
 
	}
	
	/**
	 * Back first closes the face panel when hideFaceView reports true, and otherwise leaves
	 * through back(). Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		boolean eventAction;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		
		FaceRelativeLayout mFaceRelativeLayout = (FaceRelativeLayout) this
				.findViewById(R.id.FaceRelativeLayout);
		if (mFaceRelativeLayout.hideFaceView()){
			return true;
		}else{
			this.back();
		}
		eventAction = true;
		break;
 
		default:
			eventAction = super.onKeyDown(keyCode, event);
			break;
 
		}
		return eventAction;
	}

	
}
