/*
 * Sends friend and recommendation requests from one application-wide singleton; each public method
 * starts one call on FriendManageAPI or UserOperationsAPI and passes an anonymous RequestListener.
 * Results reach the caller only through its BaseHandler, either via commontSuccess and
 * commontFailed from BaseService or via a Message built here with what 4353. In most methods a
 * reply succeeds only when its JSON field result is 0; other results, JSON or parse errors, I/O
 * errors and Weibo SDK errors become code 4098, and permission errors become 4103. The caller's
 * AtomicBoolean is read inside the callbacks, and while it is true nothing is delivered.
 */
package com.telrolin.htsg.friend.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.telrolin.api.zhitu.FriendManageAPI;
import com.telrolin.api.zhitu.UserOperationsAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.friend.dao.FrindManagerDao;
import com.telrolin.htsg.profile.dao.UserInfoDao;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendManagerService  extends BaseService{

	
	private static final String TAG = "UserInfoService";
	/**
	 * Shared instance, set by the first getInstance call and never reset.
	 */
	private static FriendManagerService service;
	private FrindManagerDao dao;
	/**
	 * Application Context from getInstance; it goes to every API call and is used to load the
	 * permission_error string.
	 */
	private Context context;

	/**
	 * Private so instances come only from getInstance; it also makes sure the DAO singleton
	 * exists, built from the same application Context.
	 */
	private FriendManagerService(Context context) {
		super(context);
		this.context = context;
		dao = FrindManagerDao.getInstance(context);
	}

	/**
	 * Created once and not synchronized; the application Context of the first call's Context is kept, so every later
	 * caller gets an instance bound to that Context.
	 */
	public static FriendManagerService getInstance(Context context) {
		if (service == null) {
			service = new FriendManagerService(context.getApplicationContext());
		}
		return service;
	}

	/**
	 * 关注
	 * @param userId
	 * @param concernId
	 * @param asyncCache
	 * @param handler
	 */
	public void concern(final Integer userId,final Integer concernId,final AtomicBoolean asyncCache, final BaseHandler handler,final Integer optType){
		// A new API object per call; the method returns nothing, so its outcome reaches the caller
		// only through handler.
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		friendManageAPI.concern(context, userId, concernId, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				// asyncCache is read when the callback runs, not when the request starts, so
				// setting it true at any point before the reply arrives suppresses the message.
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}

			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}

			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						// getInt throws JSONException when result is missing or not a number,
						// which the catch below reports as the generic network failure.
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							// On success the raw response text and optType are passed on unchanged
							// under code 4364.
							commontSuccess(4364, arg0,
									handler, "关注成功",optType);
							break;
						default:
							// Any non-zero result reports the server's msg text; if msg is absent,
							// getString throws and the catch sends the generic text instead.
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					// Permission errors use their own code 4103 and the localized permission_error
					// string instead of the fixed Chinese text.
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}

	/**
	 * 取消关注
	 * @param userId
	 * @param concernId
	 * @param asyncCache
	 * @param handler
	 */
	public void cancelConcern(final Integer userId,final Integer concernId,final AtomicBoolean asyncCache, final BaseHandler handler,final Integer optType){
		// Same flow as concern; only the API call and the success text differ.
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		friendManageAPI.cancelConcern(context, userId, concernId, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							commontSuccess(4364, arg0,
									handler, "取消成功",optType);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	
	/**
	 * 批量关注
	 * @param userId
	 * @param concernIds
	 * @param asyncCache
	 * @param handler
	 */
	public void batchConcern(final Integer userId, String concernIds, final AtomicBoolean asyncCache, final BaseHandler handler,final Integer optType){
		// concernIds is one String passed through as is; its format is left to
		// FriendManageAPI.batchConcern and is not checked here.
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		friendManageAPI.batchConcern(context, userId, concernIds, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							commontSuccess(4364, arg0,
									handler, "批量关注成功",optType);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	
	/**
	 * 批量取消关注
	 * @param userId
	 * @param concernIds
	 * @param asyncCache
	 * @param handler
	 */
	public void batchCancelConcern(final Integer userId, String concernIds, final AtomicBoolean asyncCache, final BaseHandler handler){
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		friendManageAPI.batchCancelConcern(context, userId, concernIds, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
			}
			
			@Override
			public void onComplete(String arg0) {
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
			}
		});
	}

	/**
	 * 查询智图官方推荐用户列表
	 * @param maxId
	 * @param limit
	 * @param asyncCache
	 * @param handler
	 */
	public void queryRecommend(Integer maxId, Integer limit,
			final AtomicBoolean asyncCache, final BaseHandler handler){
		UserOperationsAPI friendManageAPI = new UserOperationsAPI();
		// maxId and limit are forwarded unchanged, with the literal 1 in the same position as in
		// queryConcerns and queryFollows.
		friendManageAPI.queryRecommendUser(context, maxId, 1, limit, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						List<UserOnlineInfo> list = new ArrayList<UserOnlineInfo>();
						
						// A new SimpleDateFormat per response, so callbacks never share a
						// formatter; the entry builder below receives it and can throw
						// ParseException.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							// getJSONArray throws when userInfo is missing, so a success result
							// without that array is reported as a failure; an empty array still
							// sends an empty list.
							JSONArray concerns = jsonObject.getJSONArray("userInfo");
							for(int i = 0; i < concerns.length(); i++){
								// One bad entry aborts the whole list: the exception skips
								// sendMessage and only the failure reaches the handler.
								UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromRecommendJSONObj(format, concerns.getJSONObject(i));
								list.add(userInfo);
							}
							// Built here rather than through commontSuccess so that the list
							// travels in obj and the source tag in the data Bundle.
							Message msg = new Message();
							msg.obj = list;
							msg.what = 4353;
							Bundle data = new Bundle();
							// friend_ZT here versus friend_social in queryPlatformRecommendUser
							// lets a handler that gets 4353 from both tell the two lists apart.
							data.putString("friend_type", "friend_ZT");
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					} catch (ParseException e) {
						// ParseException from the entry builder is reported with the same generic
						// text as malformed JSON.
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * 查询平台推荐用户
	 * @param asyncCache
	 * @param handler
	 */
	public void queryPlatformRecommendUser(final AtomicBoolean asyncCache, final BaseHandler handler){
		
		UserOperationsAPI friendManageAPI = new UserOperationsAPI();
		// No paging arguments are sent, only the Context and the listener.
		friendManageAPI.queryPlatformRecommendUser(context, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						List<UserOnlineInfo> list = new ArrayList<UserOnlineInfo>();
						
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							JSONArray concerns = jsonObject.getJSONArray("userInfo");
							for(int i = 0; i < concerns.length(); i++){
								// Entries are built with the platform builder, while
								// queryRecommend uses buildUserOnlineInfoFromRecommendJSONObj.
								UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromPlatformRecommendJSONObj(format, concerns.getJSONObject(i));
								list.add(userInfo);
							}
							Message msg = new Message();
							msg.obj = list;
							msg.what = 4353;
							Bundle data = new Bundle();
							data.putString("friend_type", "friend_social");
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * Fills the caller's friendList in place and sends it under "friendList" in the message's
	 * data, so the caller can read it there or keep this same list instance.
	 */
	public void querySquareRecommend(final List<UserOnlineInfo> friendList,final AtomicBoolean asyncCache, final BaseHandler handler, final int optType){
		
		UserOperationsAPI friendManageAPI = new UserOperationsAPI();
		friendManageAPI.querySquareRecommend(context, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				// Logging runs before the asyncCache check, so the raw reply is written to the log
				// even when delivery is suppressed.
				Log.d("querySquareRecommend", "" + arg0);
				if (!asyncCache.get()) {
					try {						
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							JSONArray concerns = jsonObject.getJSONArray("userInfo");
							// Clearing only after userInfo is found keeps the old contents when
							// that array is missing; a failure inside the loop leaves the list
							// holding the entries parsed up to that point.
							friendList.clear();
							for(int i = 0; i < concerns.length(); i++){
								UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromPlatformRecommendJSONObj(format, concerns.getJSONObject(i));
								friendList.add(userInfo);
							}
							// msg.obj stays unset here; the bundle carries optType and friendList.
							Message msg = new Message();
							msg.what = 4353;
							Bundle data = new Bundle();
							// optType is echoed back unchanged so the handler can match this reply
							// to the request that carried it.
							data.putInt("optType", optType);
							// The caller must pass a Serializable List such as ArrayList; any
							// other list makes this cast throw ClassCastException, which neither
							// catch handles.
							data.putSerializable("friendList", (Serializable) friendList);
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * 查询关注列表
	 * @param userId
	 * @param sinceId
	 * @param maxId
	 * @param limit
	 * @param asyncCache
	 * @param handler
	 */
	public void queryConcerns(final Integer userId, Integer sinceId, Integer maxId, 
			Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler){
		
		// joinId is read once when the request starts; the same value is sent to the server and
		// used below to decide how each entry is flagged.
		final Integer joinId = BaseApplication.getInstance().getUserId_2();
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		// sinceId, maxId and limit are forwarded unchanged with the literal 1.
		friendManageAPI.queryConcerns(context, userId, joinId, sinceId, maxId, 1, limit, new RequestListener() {
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						List<Friend> list = new ArrayList<Friend>();
						Integer totalCount = 0;
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							
							// totalCount is required in a success reply; without it getInt throws
							// and only the failure is sent.
							totalCount = jsonObject.getInt("totalCount");
							JSONArray concerns = jsonObject.getJSONArray("concerns");
							for(int i = 0; i < concerns.length(); i++){
								JSONObject concern = concerns.getJSONObject(i);
								// For this list concernId is the first id argument and userId the
								// sixth; queryFollows passes the two the other way round.
								Friend friend = new Friend(concern.getInt("concernId"), 
										concern.getString("userName"), concern.getString("userAvatar"),
										concern.getString("userAvatarL"), concern.optInt("sex",0), concern.getInt("userId"), concern.getInt("isMututal"));
								friend.setId(concern.getInt("id"));
								// only the logged-in user's own list is local
								if(userId == null ? joinId != null : !userId.equals(joinId)){
									// Example: userId 7 with joinId 5 marks every entry non-local
									// and leaves the concerned and fan flags unset; userId 5 with
									// joinId 5, or both null, marks every entry concerned and,
									// where isMututal is 1, also a fan.
									friend.setLocal(false);
								}else{
									friend.setConcerned(true);
									if(concern.getInt("isMututal") == 1){
										friend.setFans(true);
									}
								}
								list.add(friend);
							}
							// The data Bundle holds only totalCount; the Friend list goes in obj.
							Message msg = new Message();
							msg.obj = list;
							msg.what = 4353;
							Bundle data = new Bundle();
							data.putInt("totalCount", totalCount);
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					} 
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * 查询粉丝列表
	 * @param userId
	 * @param sinceId
	 * @param maxId
	 * @param limit
	 * @param asyncCache
	 * @param handler
	 */
	public void queryFollows(final Integer userId, Integer sinceId, Integer maxId, 
			Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler){
		
		// Same request shape and joinId handling as queryConcerns, against the follows list.
		final Integer joinId = BaseApplication.getInstance().getUserId_2();
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		friendManageAPI.queryFollows(context, userId, joinId, sinceId, maxId, 1, limit, new RequestListener() {
			
			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}
			
			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						List<Friend> list = new ArrayList<Friend>();
						Integer totalCount = 0;
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							
							totalCount = jsonObject.getInt("totalCount");
							JSONArray concerns = jsonObject.getJSONArray("follows");
							for(int i = 0; i < concerns.length(); i++){
								JSONObject concern = concerns.getJSONObject(i);
								// Here userId is the first id argument and concernId the sixth,
								// the reverse of queryConcerns.
								Friend friend = new Friend(concern.getInt("userId"), 
										concern.getString("userName"), concern.getString("userAvatar"),
										concern.getString("userAvatarL"), concern.optInt("sex",0), concern.getInt("concernId"), concern.getInt("isMututal"));
								friend.setId(concern.getInt("id"));
								// Unlike queryConcerns, entries of the caller's own list get no
								// concerned or fan flag; only the non-local mark depends on
								// joinId.
								if(userId == null ? joinId != null : !userId.equals(joinId)){
									friend.setLocal(false);
								}
								list.add(friend);
							}
							Message msg = new Message();
							msg.obj = list;
							msg.what = 4353;
							Bundle data = new Bundle();
							data.putInt("totalCount", totalCount);
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
		
	}
	
	/**
	 * Searches users by name and sends them to handler as Friend objects; minId and limit go to
	 * the server unchanged, together with joinId read from BaseApplication when the call starts.
	 */
	public void search(String userName, Integer minId, Integer limit, 
			final AtomicBoolean asyncCache, final BaseHandler handler){
		
		final Integer joinId = BaseApplication.getInstance().getUserId_2();
		FriendManageAPI friendManageAPI = new FriendManageAPI();
		friendManageAPI.search(context, userName, joinId, minId, limit, new RequestListener(){

			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}

			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4098, "网络异常", handler);
				}
			}

			@Override
			public void onComplete(String arg0) {
				if (!asyncCache.get()) {
					try {
						List<Friend> list = new ArrayList<Friend>();
						
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch(resultCode){
						case 0:
							JSONArray userInfos = jsonObject.getJSONArray("userInfo");
							for(int i = 0; i < userInfos.length(); i++){
								JSONObject userInfo = userInfos.getJSONObject(i);
								// The four-argument constructor gets only id, isMututal, name and
								// avatar; no local, concerned or fan flag is set on these results.
								Friend friend = new Friend(userInfo.getInt("id"), userInfo.getInt("isMututal"), userInfo.getString("userName"), 
										userInfo.getString("userAvatar"));
								list.add(friend);
							}
							// No Bundle is attached, so unlike the other list queries the handler
							// receives only the list in obj under what 4353.
							Message msg = new Message();
							msg.obj = list;
							msg.what = 4353;
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4098, jsonObject.getString("msg"),
									handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, "网络异常", handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
			
		});
	}
}
