package com.telrolin.htsg.navigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.RoundedBitmapDisplayer;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.message.service.MessageManagerService;
import com.telrolin.htsg.share.ShareListFragment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The left menu: the user's avatar and name, one row per top page, and the unread counters that
 * the pages' badges read. menuStrs holds the nav ids in menu order (R.array.nav_menu); entry 2
 * is the square, where a guest starts; the last is the share list.
 */
public class NavigationMenuFragment extends BaseNavigationFragment {
	/** The rows, in the order of menuStrs. */
	private static final int[] MENU_ITEM_IDS = { R.id.textview_menu_homepage, R.id.textview_menu_localcenter,
			R.id.textview_menu_square, R.id.linearlayout_menu_message, R.id.linearlayout_menu_primessage,
			R.id.textview_menu_support, R.id.textview_menu_share_list };

	public String[] menuStrs;
	private View[] menuItems = new View[MENU_ITEM_IDS.length];
	private ImageView avatarView;
	private TextView userNameView;
	private TextView messageCountView;
	private TextView chatCountView;
	private DisplayImageOptions avatarOptions;
	/** Set on destroy, so a late count reply is dropped. */
	private AtomicBoolean asyncCache = new AtomicBoolean(false);
	private Integer commentCount = 0;
	private Integer likedCount = 0;
	private Integer followCount = 0;
	private Integer privateMsgCount = 0;
	private Integer chatMsgCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuStrs = getResources().getStringArray(R.array.nav_menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhitu_navigation_menu, container, false);
		avatarView = (ImageView) view.findViewById(R.id.imageview_menu_avatar);
		userNameView = (TextView) view.findViewById(R.id.textview_menu_username);
		messageCountView = (TextView) view.findViewById(R.id.textview_menu_message_count);
		chatCountView = (TextView) view.findViewById(R.id.textview_menu_primessage_count);
		for (int i = 0; i < menuItems.length; i++) {
			final String navId = menuStrs[i];
			menuItems[i] = view.findViewById(MENU_ITEM_IDS[i]);
			menuItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFragment(navId);
				}
			});
		}
		// A guest's header leads to the login screen.
		view.findViewById(R.id.linearlayout_menu_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOnline()) {
					loginOrRegister();
				}
			}
		});
		avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		if (isOnline()) {
			initUserInfo(new UserInfo(UserInfoKeeper.readUserName(getActivity()),
					UserInfoKeeper.readUserAvatar(getActivity())));
		} else {
			initUserInfo(new UserInfo(getString(R.string.nav_menu_login), null));
		}
		changeItemStyle(menuStrs[0]);
		initMessageCount();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		asyncCache.set(true);
	}

	/**
	 * Shows the page for navId (a new instance, unless the activity keeps it cached). The switch
	 * is done when this returns. An id outside the menu shows the share list.
	 */
	public void switchFragment(String navId) {
		Fragment page;
		switch (Arrays.asList(menuStrs).indexOf(navId)) {
		case 0:
			page = new com.telrolin.htsg.homepage.IndexFragment();
			break;
		case 1:
			page = new com.telrolin.htsg.localcenter.IndexFragment();
			break;
		case 2:
			page = new com.telrolin.htsg.onlinesquare.IndexFragment();
			break;
		case 3:
			page = new com.telrolin.htsg.message.IndexFragment();
			break;
		case 4:
			page = new com.telrolin.htsg.privatemsg.IndexFragment();
			break;
		case 5:
			page = new com.telrolin.htsg.support.IndexFragment();
			break;
		default:
			page = new ShareListFragment();
		}
		changeItemStyle(navId);
		showNavigation(navId, page);
	}

	public void showShareListFragment() {
		switchFragment(getString(R.string.nav_share_list));
	}

	/** Highlights the row of navId; other rows are cleared. */
	public void changeItemStyle(String navId) {
		int selected = getResources().getColor(R.color.navigation_menu_item_selected);
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i].setBackgroundColor(menuStrs[i].equals(navId) ? selected : Color.TRANSPARENT);
		}
	}

	public void initUserInfo(UserInfo userInfo) {
		userNameView.setText(userInfo.getUserName());
		ImageLoader.getInstance().displayImage(userInfo.getUserAvatar(), avatarView, avatarOptions);
	}

	/** Fetches the unread counts when logged in, then redraws the badges. */
	public void initMessageCount() {
		if (isOnline()) {
			final Context context = getActivity().getApplicationContext();
			new Thread() {
				@Override
				public void run() {
					MessageManagerService.getInstance(context).queryUnreadMsgCount(asyncCache, mHandler);
				}
			}.start();
		}
	}

	/**
	 * Redraws the menu's counts (messages = comments + likes + notices; chats) and the homepage's
	 * badges when it is the page shown.
	 */
	public void handleMessageCount() {
		showCount(messageCountView, commentCount + likedCount + privateMsgCount);
		showCount(chatCountView, chatMsgCount);
		Fragment content = ((NavigationActivity) getActivity()).getmContentFrag();
		if (content instanceof com.telrolin.htsg.homepage.IndexFragment) {
			((com.telrolin.htsg.homepage.IndexFragment) content).initCount();
		}
	}

	/** pushType as in the push messages: 2 comments, 4 likes, 6 fans, 7 notices, 8 chats. */
	public void clearMessageCount(int pushType) {
		switch (pushType) {
		case 2:
			commentCount = 0;
			break;
		case 4:
			likedCount = 0;
			break;
		case 6:
			followCount = 0;
			break;
		case 7:
			privateMsgCount = 0;
			break;
		case 8:
			chatMsgCount = 0;
			break;
		}
		handleMessageCount();
	}

	private void showCount(TextView view, int count) {
		view.setText(String.valueOf(count));
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Integer getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(Integer likedCount) {
		this.likedCount = likedCount;
	}

	public Integer getFollowCount() {
		return followCount;
	}

	public void setFollowCount(Integer followCount) {
		this.followCount = followCount;
	}

	public Integer getPrivateMsgCount() {
		return privateMsgCount;
	}

	public void setPrivateMsgCount(Integer privateMsgCount) {
		this.privateMsgCount = privateMsgCount;
	}

	public Integer getChatMsgCount() {
		return chatMsgCount;
	}

	public void setChatMsgCount(Integer chatMsgCount) {
		this.chatMsgCount = chatMsgCount;
	}

	/** 4353 carries the counts fetched by initMessageCount; failures leave them as they are. */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 4353) {
				Bundle data = msg.getData();
				commentCount = data.getInt("commentCount");
				likedCount = data.getInt("likedCount");
				followCount = data.getInt("followCount");
				privateMsgCount = data.getInt("msgCount");
				chatMsgCount = data.getInt("userMsgCount");
				handleMessageCount();
			}
		}
	};
}
