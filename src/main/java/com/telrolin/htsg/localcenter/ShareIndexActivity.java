/*
 * Lists share platform names from a string array resource and routes an authorized share to
 * SharePreviewActivity. worldId and optType are read from the starting intent and passed along
 * unchanged. The initShare2* methods start Sina or WeChat authorization through AuthorizeActivity,
 * and its completion callbacks call share2*. Those call sharePreview with platform code 2, 1 or 5,
 * which opens the preview and closes this screen. enterIndex and the back key close the screen
 * without sharing, and isLeaving lets only the first exit or share go ahead.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.AuthorizeActivity;
import com.telrolin.htsg.common.pojo.UserInfo;

import java.lang.ref.WeakReference;

public class ShareIndexActivity extends AuthorizeActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "ShareIndexActivity";
	private ListView platformListView;
	private SharePlatformListViewAdapter platformListViewAdapter;
	private Integer optType;
	private Integer worldId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_share_index);
		init();
	}

	public void init() {
		// The starting intent must carry extras; a missing key reads as 0 through getInt.
		worldId = getIntent().getExtras().getInt("worldId");
		optType = getIntent().getExtras().getInt("optType");
		platformListView = (ListView) findViewById(R.id.listview_share_platform);
		platformListViewAdapter = new SharePlatformListViewAdapter(this);
		platformListView.setAdapter(platformListViewAdapter);
	}

	public void enterIndex(View view) {
		if (!isLeaving) {
			isLeaving = true;
			// optType 2 finishes without setting a result, and every other value, including a
			// missing 0, sets RESULT_CANCELED explicitly.
			switch (optType) {
			case 2:
				this.finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			default:
				this.setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			}
		}
	}

	/**
	 * Called with code 1 (WeChat timeline), 2 (Sina) or 5 (WeChat friends); this screen finishes
	 * right after starting the preview, so the preview does not return here.
	 */
	public void sharePreview(int sharePlatformCode) {
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(this, SharePreviewActivity.class);
			intent.putExtra("optType", optType);
			intent.putExtra("sharePlatformCode", sharePlatformCode);
			intent.putExtra("worldId", worldId);
			this.startActivity(intent);
			this.finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	public void share2Sina() {
		sharePreview(2);
	}

	public void share2Weixin() {
		sharePreview(1);
	}

	public void share2WeixinFriends() {
		sharePreview(5);
	}

	/**
	 * Adapter over the localcenter_share_platforms array; each row is a single TextView with a
	 * fixed height and its position as id.
	 */
	static class SharePlatformListViewAdapter extends BaseAdapter {

		private WeakReference<ShareIndexActivity> weakReference;
		private ShareIndexActivity activity;
		private LayoutInflater inflater;
		private String[] platforms;
		@SuppressWarnings("unused")
		private AbsListView.LayoutParams mParams;

		public SharePlatformListViewAdapter(Context context) {
			weakReference = new WeakReference<ShareIndexActivity>((ShareIndexActivity) context);
			activity = weakReference.get();
			inflater = LayoutInflater.from(activity);
			platforms = activity.getResources().getStringArray(R.array.localcenter_share_platforms);
			int height = activity.getResources().getDimensionPixelSize(R.dimen.localcenter_share_platform_list_item_height);
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		}

		@Override
		public int getCount() {
			return platforms.length;
		}

		@Override
		public Object getItem(int position) {
			return platforms[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because simple_list_item_1 is a TextView, and recycled views come
			// from this same adapter.
			TextView item = (TextView) (convertView != null ? convertView
					: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
			// Applied on every call, overriding the layout's own height with the dimension read in
			// the constructor.
			item.setLayoutParams(mParams);
			item.setText(platforms[position]);
			return item;
		}

	}

	/**
	 * Starts Sina authorization; onSinaAuthComplete then goes to share2Sina.
	 */
	public void initShare2Sina(View view) {
		initSinaAuth(null);
	}

	/**
	 * true selects the timeline, so onWeiXinAuthComplete maps it to code 1 and false to code 5.
	 */
	public void initShare2Weixin(View view) {
		initWeiXinAuth(true);
	}

	public void initSHare2WeixinFriends(View view) {
		initWeiXinAuth(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs enterIndex and then still passes the key on to super.onKeyDown instead of
			// consuming it.
			enterIndex(null);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSinaAuthComplete(UserInfo userInfo) {
		share2Sina();
	}

	@Override
	public void onWeiXinAuthComplete(boolean isTimeline) {
		if (isTimeline) {
			share2Weixin();
		} else {
			share2WeixinFriends();
		}
	}
}
