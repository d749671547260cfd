/*
 * Fetches a user's friends, or friend-name suggestions, from a social platform through ShareSDK
 * and turns the reply into a list of FriendInfo sent to a BaseHandler. Each public method first
 * initialises ShareSDK, gets the named Platform and sets an action listener on it, and only then
 * issues the request, so the reply reaches that listener. Success is posted as message 4353 with
 * the list under the key "friend". Errors and cancellations are posted as 4098. Each private
 * parser reads the JSON keys of one platform's reply, and the caller chooses one by platform name.
 */
package com.telrolin.htsg.share.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. Only the application Context of the first getInstance call's Context reaches BaseService;
 * contexts passed later are ignored.
 */
public class ShareSDKService extends BaseService {
	/**
	 * Stays set for the life of the process once getInstance has filled it on the first call.
	 */
	private static ShareSDKService service = null;

	private ShareSDKService(Context context) {
		super(context);
	}

	public static ShareSDKService getInstance(Context context) {
		if (service == null)
			service = new ShareSDKService(context.getApplicationContext());
		return service;
	}

	// 每页数量
	public static final int PAGE_COUNT = 20;

	// 搜索好友
	public void searchFriendList(Context context, final String key,
			final String platformName, final BaseHandler mHandler,
			final AtomicBoolean mAsyncCache) {
		ShareSDK.initSDK(context, ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(context, platformName);
		// The listener is set before the request at the end of this method, so its callbacks
		// handle this search's reply.
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// mAsyncCache works as a cancel flag: once the caller sets it to true, all three
				// callbacks drop their result and the handler hears nothing.
				if (!mAsyncCache.get())
					commontFailed(4098, "网络错误", mHandler);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				if (!mAsyncCache.get()) {
					// Only the SinaWeibo branch builds a reply; for Renren or any other platform
					// name this callback posts no message.
					if (platformName == "SinaWeibo") {

						ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();
						JSONUtil jsonUtil;
						JSONObject object;
						try {
							jsonUtil = new JSONUtil();
							object = new JSONObject(jsonUtil.fromHashMap(res));
							// Each entry of the "fakelist" array becomes one FriendInfo with its
							// uid, its nickname and an empty avatar string; a missing key throws,
							// which ends the loop but keeps the entries already read.
							JSONArray array = object.getJSONArray("fakelist");
							for (int i = 0; i < array.length(); i++) {
								friendList.add(new FriendInfo(Integer.valueOf(array
										.getJSONObject(i).getInt("uid")), array
										.getJSONObject(i).getString("nickname"),
										""));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Posted even after a parse failure, so the caller gets 4353 with a
						// possibly empty list rather than an error.
						Message msg = new Message();
						msg.what = 4353;
						Bundle data = new Bundle();
						data.putSerializable("friend", friendList);
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else if (platformName == "Renren") {

					}
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				if (!mAsyncCache.get())
					commontFailed(4098, "网络错误", mHandler);
			}
		});
		// Only SinaWeibo issues a request here, asking for at most PAGE_COUNT suggestions matching
		// key; for any other name the listener is set but no request is made.
		if (platformName == "SinaWeibo") {
			String url = "https://api.weibo.com/2/search/suggestions/at_users.json";
			String method = "GET";
			short customerAction = 2;
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("q", key);
			values.put("count", PAGE_COUNT);
			values.put("type", 0);
			weibo.customerProtocol(url, method, customerAction, values, null);
		}
	}

	// 获取好友列表
	public void getFriendList(Context context, final String platformName,
			final int page, final BaseHandler mHandler) {
		// Sets the listener and then sends the request, in the same order as searchFriendList, but
		// with no cancel flag, so every error or cancel reaches mHandler as 4098.
		ShareSDK.initSDK(context, ShareConstants.enableStatistics);
		final Platform weibo = ShareSDK.getPlatform(context, platformName);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			// 异常
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// The Throwable's message travels under "errorMsg"; onCancel below sends 4098 with
				// an empty Bundle instead.
				t.printStackTrace();
				Message msg = new Message();
				msg.what = 4098;
				Bundle data = new Bundle();
				data.putString("errorMsg", t.getMessage());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// 完成
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// Each platform is handed to its own parser; a QZone reply posts no message.
				if (platformName == "SinaWeibo") { // 新浪
					getFriendSinaOnComplete(res, mHandler);
				} else if (platformName == "QZone") {
				} else if (platformName == "TencentWeibo") {
					getFriendTencentOnComplete(res, mHandler);
				} else if (platformName == "Renren") {
					// page is passed through so the Renren result names the page it answers.
					getFriendRenrenOnComplete(res, mHandler, page);
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Message msg = new Message();
				msg.what = 4098;
				Bundle data = new Bundle();
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		});
		if (platformName == "SinaWeibo") {
			// Sina uses the SDK's own listFriend, called with 20, the same as PAGE_COUNT, and with
			// page.
			weibo.listFriend(20, page, null);
		} else if (platformName == "QZone") {
			String url = "https://graph.qq.com/relation/get_fanslist";
			String method = "POST";
			short customerAction = 2;
			HashMap<String, Object> values = new HashMap<String, Object>();
			// QZone receives page unchanged as startindex, with reqnum PAGE_COUNT.
			values.put("startindex", page);
			values.put("reqnum", PAGE_COUNT);
			weibo.customerProtocol(url, method, customerAction, values, null);
		} else if (platformName == "Renren") {
			String url = "https://api.renren.com/v2/user/friend/list";
			String method = "GET";
			short customerAction = 2;
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("userId", weibo.getDb().getUserId());
			values.put("pageSize", PAGE_COUNT);
			// Renren counts pages from 1, so page is zero-based here: page 0 requests pageNumber 1
			// and page 2 requests pageNumber 3. userId is read from the Platform's stored account
			// data.
			values.put("pageNumber", page + 1);
			weibo.customerProtocol(url, method, customerAction, values, null);
		}
	}

	// 获取新浪好友列表
	private void getFriendSinaOnComplete(HashMap<String, Object> res,
			BaseHandler mHandler) {
		// These defaults survive when parsing fails before the cursors are read; the handler then
		// gets next_cursor -1 and previous_cursor 0 with an empty list.
		int nextCursor = -1;
		int preCursor = 0;
		ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();
		JSONUtil jsonUtil;
		JSONObject object;
		try {
			jsonUtil = new JSONUtil();
			object = new JSONObject(jsonUtil.fromHashMap(res));
			JSONArray array = object.getJSONArray("users");
			nextCursor = object.getInt("next_cursor");
			preCursor = object.getInt("previous_cursor");
			for (int i = 0; i < array.length(); i++) {
				// Each user becomes FriendInfo(id, screen_name, profile_image_url); a missing key
				// ends the loop but keeps the earlier entries.
				friendList.add(new FriendInfo(Integer.valueOf(array.getJSONObject(i).getInt(
						"id")), array.getJSONObject(i).getString("screen_name"),
						array.getJSONObject(i).getString("profile_image_url")));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The cursors are sent with the list, so the caller has Sina's paging position.
		Message msg = new Message();
		msg.what = 4353;
		Bundle data = new Bundle();
		data.putSerializable("friend", friendList);
		data.putInt("next_cursor", nextCursor);
		data.putInt("previous_cursor", preCursor);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	// 获取腾讯好友列表
	private void getFriendTencentOnComplete(HashMap<String, Object> res,
			BaseHandler mHandler) {
		ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();
		JSONUtil jsonUtil;
		JSONObject object;
		try {
			jsonUtil = new JSONUtil();
			object = new JSONObject(jsonUtil.fromHashMap(res));
			// Tencent keeps friends under "info", and each entry gives id, nick, and head as the
			// avatar.
			JSONArray array = object.getJSONArray("info");
			for (int i = 0; i < array.length(); i++) {
				friendList.add(new FriendInfo(Integer.valueOf(array.getJSONObject(i).getInt(
						"id")), array.getJSONObject(i).getString("nick"), array
						.getJSONObject(i).getString("head")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 4353;
		Bundle data = new Bundle();
		data.putSerializable("friend", friendList);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	// 获取人人好友列表
	private void getFriendRenrenOnComplete(HashMap<String, Object> res,
			BaseHandler mHandler, int page) {
		ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();
		JSONUtil jsonUtil;
		JSONObject object;
		try {
			jsonUtil = new JSONUtil();
			object = new JSONObject(jsonUtil.fromHashMap(res));
			JSONArray array = object.getJSONArray("response");
			for (int i = 0; i < array.length(); i++) {
				// Only the first entry of a friend's avatar array is used; an empty avatar array
				// throws JSONException and ends the loop at that friend.
				String avatar = array.getJSONObject(i)
						.getJSONArray("avatar")
						.getJSONObject(0).getString("url");
				friendList.add(new FriendInfo(
						Integer.valueOf(array.getJSONObject(i).getInt("id")), array
								.getJSONObject(i).getString("name"), avatar));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = 4353;
		Bundle data = new Bundle();
		data.putSerializable("friend", friendList);
		// page is sent back unchanged, still zero-based as the caller passed it.
		data.putInt("page", page);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
}
