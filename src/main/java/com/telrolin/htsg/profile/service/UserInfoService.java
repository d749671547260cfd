/*
 * Wraps the app's user-account operations: registration, password and social-platform login,
 * binding social accounts, profile, label and signature edits, push preferences and avatar upload.
 * Most network methods build a UserInfoAPI, pass it a RequestListener, and in each callback first
 * check the caller's early-exit flag (an AsyncTaskCache or an AtomicBoolean). If the flag is set
 * the callback returns silently; otherwise it parses the JSON "result" field and posts a success
 * code or an "errorMsg" bundle to the caller's Handler. Successful login and registration write
 * state in a fixed order: the local user row through UserInfoDao, the keepers' stored login
 * status, then the BaseApplication fields through updateLoginStatus, and only after that the
 * success message. Local reads open a database with the inherited getSQLiteDB and release it
 * through DBUtil, and the single instance keeps the application context and DAOs for the life of
 * the process.
 */
package com.telrolin.htsg.profile.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.aliyun.android.oss.http.HttpContentType;
import com.telrolin.api.zhitu.UserInfoAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.UserSocialAccount;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.service.FileUploadService;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.dao.ZTWorldDao;
import com.telrolin.htsg.profile.dao.UserInfoDao;
import com.telrolin.htsg.profile.pojo.ProfileInfo;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息service封装
 * 
 */
public class UserInfoService extends BaseService{
	/**服务单实例*/
	private static UserInfoService service;
	/**上下文*/
	private Context context;
	/**用户信息dao*/
	private UserInfoDao userInfoDao;
	/**知途世界数据dao*/
	private ZTWorldDao worldDao;
	/**文件上传服务*/
	private FileUploadService fileUploadService;
	
	/**
	 * Private so that getInstance is the only way in; it grabs the DAO and upload-service
	 * instances once, and every method then shares them.
	 */
	private UserInfoService(Context context){
		super(context);
		this.context=context;
		userInfoDao=UserInfoDao.getInstance(context);
		worldDao=ZTWorldDao.getInstance(context);
		fileUploadService=FileUploadService.getInstance(context);
	}
	
	/**
	 * 获取用户信息服务单实例
	 * @param context	上下文
	 * @return
	 */
	public static UserInfoService getInstance(Context context){
		// The first caller's application context is kept for the life of the process, and later calls ignore
		// the context they pass.
		if(service==null){
			service=new UserInfoService(context.getApplicationContext());
		}
		return service;
	}
	
	/**
	 * 删除推送token
	 */
	public void clearPushToken(){
		// Builds a bare UserInfo holding only the stored user id and a null push token, and hands
		// it to the DAO. No request goes to the server, so only the local record is cleared.
		UserInfo userInfo=new UserInfo();
		userInfo.setUserId(UserInfoKeeper.readUserId(context));
		userInfo.setPushToken(null);
		userInfoDao.clearToken(userInfo);
		
	}
	
	/**
	 * 注册用户信息
	 * @param userInfo	用户信息实体
	 * @param handler	消息处理器
	 */
	public void registerUserInfo(final UserInfo userInfo, final Handler handler,final AsyncTaskCache asyncCache){
		// Sends the fields of the caller's UserInfo to the register endpoint. On success the
		// server's copy is merged back into that same object and persisted. Every failure and
		// every rejected result reaches the handler as code 4098 with an "errorMsg" text.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		String loginCode=userInfo.getLoginCode();
		String password=userInfo.getPassword();
		String userName=userInfo.getUserName();
		String userAvatar=userInfo.getUserAvatar();
		String userAvatarL=userInfo.getUserAvatarL();
		String pushToken=userInfo.getPushToken();
		userInfoAPI.register(context, loginCode, password, userName,userAvatar,userAvatarL,pushToken, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				// When getIsEarlyExit is true the caller no longer wants the result, so nothing is
				// posted to the handler. Every callback in the reporting methods below repeats
				// this check before doing anything else.
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4098, "登陆失败，网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4098, "登陆失败，网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				// Permission failures go through the inherited commontFailed with code 4103 and
				// the permission_error string resource, not through noticeFailure. The other
				// methods that report errors handle this case the same way.
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			@Override
			public void onComplete(String result) {
				if(asyncCache.getIsEarlyExit())return;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					// If the "result" key is missing or not an int, getInt throws, and the catch
					// below reports "系统错误" with 4098.
					Integer resultCode=jsonObj.getInt("result");
					switch (resultCode) {
					case 3://账号已经存在
						noticeFailure(4098, "账号已经存在", handler);
						break;
					case 4://昵称已经存在
						noticeFailure(4098, "用户名已经存在", handler);
						break;
					case 0://成功
						// fillUserInfo overwrites the caller's object with server values,
						// including the new user id. Everything after this line reads ids and
						// names from that merged object.
						JSONObject userInfoObj=jsonObj.getJSONObject("userInfo");
						fillUserInfo(userInfo,userInfoObj);
						userInfoDao.saveOrUpdateUserInfo(userInfo);//保存用户信息
						UserInfoKeeper.keepLoginStatus(context, userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserAvatar(),userInfo.getPlatformCode());
						updateLoginStatus(userInfo.getUserId(),userInfo.getUserName(),userInfo.getPlatformCode());
						// The success message goes out only after the DAO row, the keeper and the
						// application fields are all written, so a handler reacting to 4356 sees
						// consistent login state.
						handler.sendEmptyMessage(4356);
						break;
					default:
						noticeFailure(4098, "系统错误", handler);
						break;
					}
				} catch (JSONException e) {
					// This also covers a success response that lacks "userInfo" or
					// "acceptKeepPush", because both are read with throwing getters.
					noticeFailure(4098, "系统错误", handler);
				}
			}
		});	
	}
	/**
	 * 更新用户推送token
	 * @param userId	用户ID
	 * @param pushToken 推送token
	 */
	public void updatePushToken(Integer userId,String pushToken){
		// Sends the token and discards the outcome: all four callbacks are empty, so no result,
		// error or handler message comes back from this call.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.updatePushToken(context, userId, pushToken, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException e) {
				
			}
			
			@Override
			public void onIOException(IOException e) {
			}
			
			@Override
			public void onError(WeiboException e) {
			}
			
			@Override
			public void onComplete(String response) {
			}
		});
	}
	
	/**
	 * 注销登陆
	 * @param userId	用户ID
	 * @param pushToken 推送Token
	 */
	public void logout(Integer userId,String pushToken){
		// Works like updatePushToken: the request is sent, every callback is empty, and nothing
		// local is cleared here.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.logout(context, userId, pushToken, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException e) {
				
			}
			
			@Override
			public void onIOException(IOException e) {
			}
			
			@Override
			public void onError(WeiboException e) {
			}
			
			@Override
			public void onComplete(String response) {
			}
		});
	}
	
	/**
	 * 检测用户用户名是否已经存在
	 * @param userName	用户名
	 * @param handler	消息处理器
	 */
	public void checkUserName(String userName,final Handler handler,final AsyncTaskCache asyncCache){
		// Unlike the other checks, both outcomes carry the server's "msg" text under "errorMsg".
		// With result 0 the message code is 4353; with any other value, for example 1, it is 4098.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.checkUserNameExists(context, userName, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
			}
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4098, "登陆失败，网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4098, "登陆失败，网路连接异常", handler);
			}
			
			@Override
			public void onComplete(String response) {
				if(asyncCache.getIsEarlyExit())return;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(response);
					Integer resultCode=jsonObj.getInt("result");
					// "msg" is read before the switch, so a response without it fails the parse
					// even when result is 0, and the handler gets 4098 with "系统错误".
					String msgStr=jsonObj.getString("msg");
					
					Message msg=new Message();
					Bundle data=new Bundle();
					switch (resultCode) {
					case 0:
						msg.what=4353;
						break;
					default:
						msg.what=4098;
						break;
					}
					data.putString("errorMsg", msgStr);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					noticeFailure(4098, "系统错误", handler);
				}
			}
		});	
	}
	
	/**
	 * 登陆
	 * @param userInfo	用户信息
	 * @param handler	用户信息处理器
	 */
	public void login(final UserInfo userInfo,final AsyncTaskCache asyncCache,final BaseHandler handler){
		// Logs in with the login code and password. Result 1 and result 2 become 4101 failures
		// with their own texts. Any other result is treated as success and must carry both
		// "userInfo" and "socialAccount".
		UserInfoAPI userAPI=new UserInfoAPI();
		String loginCode=userInfo.getLoginCode();
		String password=userInfo.getPassword();
		String pushToken=userInfo.getPushToken();	
		userAPI.login(context, loginCode, password,pushToken, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4101, "登陆失败，网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4101, "登陆失败，网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onComplete(String result) {
				if(asyncCache.getIsEarlyExit())return;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					int resultCode=jsonObj.getInt("result");
					switch (resultCode) {
					case 1:
						noticeFailure(4101, "账号错误", handler);
						return;
					case 2:
						noticeFailure(4101, "密码错误", handler);
						return;
					// The default branch takes result 0 and any unlisted value alike, for example
					// 5. Its only guard is that the required JSON keys exist.
					default:
						JSONObject userInfoObj=jsonObj.getJSONObject("userInfo");
						fillUserInfo(userInfo, userInfoObj);
						
						// The social list is parsed before anything is persisted. A malformed
						// entry therefore aborts the whole login, and no local state is written.
						JSONArray socialArray=jsonObj.getJSONArray("socialAccount");
						List<UserSocialAccount> socialAccnts=parseSocialAccountFromJSON(socialArray);
						// This runs in the same order as registration: user row, social-account
						// keeper, login-status keeper, then application fields. Only after all
						// four does the handler receive 4356.
						userInfoDao.saveOrUpdateUserInfo(userInfo);//登陆成功保存用户信息
						UserSocialAccountKeeper.bindSocialAccountList(socialAccnts,context);//保存绑定的社交网络账号列表
						UserInfoKeeper.keepLoginStatus(context, userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserAvatar(),userInfo.getPlatformCode());//保存登陆状态
						updateLoginStatus(userInfo.getUserId(),userInfo.getUserName(),userInfo.getPlatformCode());
						handler.sendEmptyMessage(4356);
						break;
					}
				} catch (JSONException e) {
					// Any JSON problem, including a missing social list, is reported to the user
					// as "账号错误" rather than as a network or system error.
					noticeFailure(4101, "账号错误", handler);
					return;
				}
				
			}
		});
	}
	
	/**
	 * 填充用户信息
	 * @param destUserInfo 目的用户信息实体
	 * @param userInfoObj  用户信息JSON数据
	 * @throws JSONException
	 */
	private void fillUserInfo(UserInfo destUserInfo,JSONObject userInfoObj) throws JSONException{
		// A null target or a null source makes this a no-op, so the caller keeps whatever values
		// it already had.
		if(destUserInfo==null||userInfoObj==null)
			return;
		
		// optInt yields 0 and optString yields "" for absent keys. A server reply missing "sex",
		// for example, leaves sex as 0, not null.
		destUserInfo.setUserId(userInfoObj.optInt("id"));
		destUserInfo.setPlatformCode(userInfoObj.optInt("platformCode"));
		destUserInfo.setPlatformToken(userInfoObj.optString("platformToken"));
		destUserInfo.setUserName(userInfoObj.optString("userName"));
		destUserInfo.setUserAvatar(userInfoObj.optString("userAvatar"));
		destUserInfo.setUserAvatarL(userInfoObj.optString("userAvatarL"));
		destUserInfo.setSex(userInfoObj.optInt("sex"));
		destUserInfo.setEmail(userInfoObj.optString("email"));
		destUserInfo.setPushToken(userInfoObj.optString("pushToken"));
		destUserInfo.setAddress(userInfoObj.optString("address"));
		destUserInfo.setAcceptSysPush(userInfoObj.optInt("acceptSysPush"));
		destUserInfo.setAcceptCommentPush(userInfoObj.optInt("acceptCommentPush"));
		destUserInfo.setAcceptReplyPush(userInfoObj.optInt("acceptReplyPush"));
		destUserInfo.setAcceptLikedPush(userInfoObj.optInt("acceptLikedPush"));
		// This is the only field read with getInt. A missing "acceptKeepPush" throws JSONException
		// to the caller, which each caller turns into its own failure message.
		destUserInfo.setAcceptKeepPush(userInfoObj.getInt("acceptKeepPush"));
		destUserInfo.setAcceptConcernPush(userInfoObj.optInt("acceptConcernPush"));
		destUserInfo.setAcceptMsgPush(userInfoObj.optInt("acceptMsgPush"));
		// The JSON key "acceptUmsgPush" feeds the chat-message flag, so the field name and the
		// server key differ here.
		destUserInfo.setAcceptChatMsgPush(userInfoObj.optInt("acceptUmsgPush"));
		destUserInfo.setConcernCount(userInfoObj.optInt("concernCount"));
		destUserInfo.setFollowCount(userInfoObj.optInt("followCount"));
		destUserInfo.setWorldCount(userInfoObj.optInt("worldCount"));
		destUserInfo.setLikedCount(userInfoObj.optInt("likedCount"));
		destUserInfo.setKeepCount(userInfoObj.optInt("keepCount"));
	}
	
	/**
	 * 登陆用户
	 * @param userInfo
	 * @param asyncCache
	 * @param handler
	 */
	public void loginBySocialAccount(final UserInfo userInfo,final AsyncTaskCache asyncCache, final BaseHandler handler){
		// Sends the platform identity collected by handleCompleteForAccountLogin. The server
		// answers with the app's own user record, which is merged and persisted as in login. No
		// result code is checked; success depends only on the JSON parsing cleanly.
		UserInfoAPI userAPI=new UserInfoAPI();
		Integer platformCode=userInfo.getPlatformCode();
		String platformToken=userInfo.getPlatformToken();
		Long platformTokenExpires=userInfo.getPlatformTokenExpires();
		String platformId=userInfo.getPlatformId();
		String userName=userInfo.getUserName();
		String userAvatar=userInfo.getUserAvatar();
		String userAvatarL=userInfo.getUserAvatarL();
		Integer sex=userInfo.getSex();
        String pushToken=userInfo.getPushToken();
		userAPI.loginBySocialAccount(context, platformCode, platformToken, 
				platformTokenExpires, platformId, userName, userAvatar,userAvatarL,sex, pushToken,new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4101, "登陆失败，网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.getIsEarlyExit())return;
				noticeFailure(4101, "登陆失败，网路连接异常", handler);
			}
			
			@Override
			public void onComplete(String result) {
				if(asyncCache.getIsEarlyExit())return;
				Integer isNewAdded=0;
				JSONObject jsonObj;
				List<UserSocialAccount> socialAccnts;
				try {
					jsonObj = new JSONObject(result);
					JSONObject userInfoObj=jsonObj.getJSONObject("userInfo");
					// isNewAdded is read with getInt before the merge, so a reply without it fails
					// before the caller's object is touched.
					isNewAdded=userInfoObj.getInt("isNewAdded");
					fillUserInfo(userInfo, userInfoObj);
					
					JSONArray socialArray=jsonObj.getJSONArray("socialAccount");
					socialAccnts=parseSocialAccountFromJSON(socialArray);
				} catch (JSONException e) {
					noticeFailure(4101, "登陆失败，网路连接异常", handler);
					return;
				}
				// The persistence steps sit outside the try, so they run only when every parse
				// step above has succeeded. A parse failure returns before any local state
				// changes.
				userInfoDao.saveOrUpdateUserInfo(userInfo);//登陆成功保存用户信息
				UserSocialAccountKeeper.bindSocialAccountList(socialAccnts,context);//保存绑定的社交网络账号列表
				UserInfoKeeper.keepLoginStatus(context, userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserAvatar(),userInfo.getPlatformCode());//保存登陆状态
				updateLoginStatus(userInfo.getUserId(),userInfo.getUserName(),userInfo.getPlatformCode());
				
				Message msg=new Message();
				msg.what=4356;
				Bundle data=new Bundle();
				// isNewAdded is passed through unchanged in the success bundle, letting the
				// handler tell a freshly created account from an existing one.
				data.putInt("isNewAdded", isNewAdded);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 解析社交网络账号JSONArray数据
	 * @param jsArray
	 * @return
	 * @throws JSONException 
	 */
	public static List<UserSocialAccount> parseSocialAccountFromJSON(JSONArray jsArray) throws JSONException{
		// Every field is read with a throwing getter, so one entry with a missing key or wrong
		// type aborts the whole list. An empty array yields an empty list, and a null array throws
		// NullPointerException on length().
		List<UserSocialAccount> list=new ArrayList<UserSocialAccount>();
		for(int i=0;i<jsArray.length();i++){
			JSONObject jsObj=jsArray.getJSONObject(i);
			UserSocialAccount account=new UserSocialAccount(jsObj.getInt("platformCode"),jsObj.getString("platformId"),
					jsObj.getString("platformName"),jsObj.getString("platformAvatar"),
					jsObj.getString("platformAvatarL"),jsObj.getString("platformToken"),
					jsObj.getLong("platformTokenExpires"),jsObj.getInt("userId"));
			list.add(account);
		}
		return list;
	}
	
	/**
	 * 绑定社交网络账号
	 * @param userSocialAccount	社交网络账号信息
	 */
	public void bindSocialAccount(final UserSocialAccount userSocialAccount,final AtomicBoolean asyncCache,final BaseHandler handler){
		// Registers a social account against the user id it carries. Failures use 4102. On success
		// the handler receives the same UserSocialAccount object as the message obj, so the caller
		// can store it without re-reading the response.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.bindSocialAccount(context, userSocialAccount.getUserId(),
				userSocialAccount.getPlatformCode(), userSocialAccount.getPlatformToken(),
				userSocialAccount.getPlatformTokenExpires(), userSocialAccount.getPlatformId(),
				userSocialAccount.getPlatformName(), userSocialAccount.getPlatformAvatar(),
				userSocialAccount.getPlatformAvatarL(),new RequestListener() {
					
					@Override
					public void onIOException(IOException e) {
						// Here the early-exit flag is an AtomicBoolean; true means the callback is
						// dropped without posting anything.
						if(asyncCache.get())return;
						noticeFailure(4102, "绑定失败，网路连接异常", handler);
					}

					@Override
					public void onPermissionError(WeiboException e) {
						if(asyncCache.get())return;
						commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
		    		}
					
					@Override
					public void onError(WeiboException e) {
						if(asyncCache.get())return;
						noticeFailure(4102, "绑定失败，网路连接异常", handler);
					}
					
					@Override
					public void onComplete(String response) {
						if(asyncCache.get())return;
						JSONObject result;
						try {
							result = new JSONObject(response);
							Integer resultCode=result.getInt("result");
							switch (resultCode) {
							case 0://绑定成功

								handler.obtainMessage(4357, userSocialAccount).sendToTarget();
								
								break;
							default:
								// Server rejections show the server's own "msg" text. A reply
								// lacking "msg" throws, and the catch posts the network-error text
								// instead.
								noticeFailure(4102, result.getString("msg"), handler);
								break;
							}
						} catch (JSONException e) {
							noticeFailure(4102, "绑定失败，网路连接异常", handler);
						}
					}
		});
	}
	
	/**
	 * 解除绑定社交网络账号
	 * @param userSocialAccount
	 * @param asyncCache
	 * @param handler
	 */
	public void unBindSocialAccount(final UserSocialAccount userSocialAccount,final AtomicBoolean asyncCache,final BaseHandler handler){
		// Sends only the user id and platform code. On result 0 the handler gets 4364 with a
		// "successMsg" and a "commonFlag" holding the platform code.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.unBindSocialAccount(context, userSocialAccount.getUserId(),
				userSocialAccount.getPlatformCode(), new RequestListener() {
				
				@Override
				public void onIOException(IOException e) {
					if(asyncCache.get())return;
					noticeFailure(4102, "解除失败，网路连接异常", handler);
				}

				@Override
				public void onPermissionError(WeiboException e) {
					if(asyncCache.get())return;
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
	    		}
			
				@Override
				public void onError(WeiboException e) {
					if(asyncCache.get())return;
					noticeFailure(4102, "解除失败，网路连接异常", handler);
				}
				
				@Override
				public void onComplete(String response) {
					if(asyncCache.get())return;
					JSONObject result;
					try {
						result = new JSONObject(response);
						Integer resultCode=result.getInt("result");
						switch (resultCode) {
						case 0://解除绑定成功
							Message msg=new Message();
							msg.what=4364;
							Bundle data=new Bundle();
							data.putString("successMsg", "解除成功");
							// commonFlag carries the unbound platform's code (2, 3 or 4 as
							// assigned in the handleComplete methods), so one handler can tell
							// which binding went away.
							data.putInt("commonFlag", userSocialAccount.getPlatformCode());
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							noticeFailure(4102, result.getString("msg"), handler);
							break;
						}
					} catch (JSONException e) {
						noticeFailure(4102, "解除失败，网路连接异常", handler);
					}
			}
		});
	}
	
	
	/**
	 * 处理社交网络账号微博登陆回调函回复数据,创建社交网络账号
	 * @param weibo	   授权的微博平台
	 * @param res	   回复信息
	 * @return
	 */
	public UserSocialAccount handleCompleteForBindAccount(Platform weibo,
			HashMap<String, Object> res,Context context) {
		// Turns a ShareSDK authorization result into a UserSocialAccount. Token, expiry, id and
		// nickname come from the platform's stored db. The avatar URLs come from the response map
		// under keys that differ per platform name.
		String userName=weibo.getDb().get("nickname");// 获取用户昵称
		String platformToken=weibo.getDb().getToken();// 获取用户accessToken
		Long expiresTime=weibo.getDb().getExpiresTime();	
		String platformId=weibo.getDb().getUserId();
		String userAvatar=null;
		String userAvatarL=null;
		// Stays -1 when the platform name matches none of "SinaWeibo", "QZone" or "Renren"; the
		// avatars then remain null as well.
		Integer platformCode=-1;
	
		if(weibo.getName().equals("SinaWeibo")){
			userAvatar=(String) res.get("profile_image_url");
			userAvatarL=(String) res.get("avatar_large");
			platformCode=2;
		}else if(weibo.getName().equals("QZone")){
			userAvatar=(String) res.get("figureurl_qq_1"); 
			userAvatarL=(String) res.get("figureurl_qq_2");
			platformCode=4;
		}else if(weibo.getName().equals("Renren")){
			// The "avatar" entry is a list of maps tagged by "size". "TINY" supplies the small URL
			// and "HEAD" the large one, and a later map with the same size overwrites an earlier
			// one.
			ArrayList<HashMap<String,Object>> maps=(ArrayList<HashMap<String, Object>>) res.get("avatar");
			for(HashMap<String,Object> map:maps){
				if(map.get("size").equals("TINY")){
					userAvatar=(String) map.get("url");
				}else if(map.get("size").equals("HEAD")){
					userAvatarL=(String) map.get("url");
				}
			}
			platformCode=3;
		}
		UserSocialAccount userSocialAccount=new UserSocialAccount(platformCode, platformId,
				userName, userAvatar,userAvatarL, platformToken, expiresTime,UserInfoKeeper.readUserId(context));
		return userSocialAccount;
	}
	
	
	/**
	 * 处理social请求回复数据,创建用戶对象
	 * @param weibo	   授权的微博平台
	 * @param res	   回复信息
	 * @param context  当前上下文
	 * @return
	 */
	public UserInfo handleCompleteForAccountLogin(Platform weibo,
			HashMap<String, Object> res,Context context) {
		// Builds the UserInfo used for social login from the same sources as
		// handleCompleteForBindAccount, adding sex and the stored push client id. Unknown platform
		// names give platformCode -1 and sex 0.
		String userName=weibo.getDb().get("nickname");// 获取用户昵称
		String platformToken=weibo.getDb().getToken();// 获取用户accessToken
		Long expiresTime=weibo.getDb().getExpiresTime();//获取用户accessToken过期时间	
		String platformId=weibo.getDb().getUserId();//获取用户社交网络平台Id
		String userAvatar=null;//用户回复头像
		String userAvatarL=null;//用户大回复头像
		Integer platformCode=-1;//用户平台代码
		Integer sex=0;//用户性别
		
		if(weibo.getName().equals("SinaWeibo")){
			userAvatar=(String) res.get("profile_image_url");
			userAvatarL=(String) res.get("avatar_large");
			platformCode=2;
			String gender=(String) res.get("gender");
			// A response without "gender" passes null to the converter, and its equals call then
			// throws NullPointerException.
			sex=convertSexFromSinaGender(gender);
		}else if(weibo.getName().equals("QZone")){
			userAvatar=(String) res.get("figureurl_qq_1"); 
			userAvatarL=(String) res.get("figureurl_qq_2");
			platformCode=4;
			String gender=(String) res.get("gender");
			sex=convertSexFromQZoneGender(gender);
		}else if(weibo.getName().equals("Renren")){
			ArrayList<HashMap<String,Object>> maps=(ArrayList<HashMap<String, Object>>) res.get("avatar");
			for(HashMap<String,Object> map:maps){
				if(map.get("size").equals("TINY")){
					userAvatar=(String) map.get("url");
				}else if(map.get("size").equals("HEAD")){
					userAvatarL=(String) map.get("url");
				}
			}
			platformCode=3;
			// Renren puts sex one level down, inside the "basicInformation" map, not at the top of
			// the response.
			String gender=(String) ((HashMap<String,Object>)res.get("basicInformation")).get("sex");
			sex=convertSexFromRenrenGender(gender);
		}
		// The push client id is read here, so the later social-login request registers this
		// device's push id along with the account.
		String pushToken=GexinPushClientIdKeeper.readPushClientId(context);
		
		// This constructor takes its arguments in a fixed order; swapping the two avatar strings
		// or the token and id strings would still compile.
		UserInfo userInfo=new UserInfo(userName, userAvatar, userAvatarL, sex, platformCode, platformId,
				platformToken, expiresTime, pushToken);
		return userInfo;
	}
	
	
	/**
	 * 通知请求失败
	 * @param errMsg	异常信息
	 * @param handler	异常处理器
	 */
	private void noticeFailure(Integer what,String errMsg,Handler handler){
		// This is the single failure format used throughout: the given code as what, and the text
		// under the "errorMsg" bundle key that handlers read.
		Message msg=new Message();
		msg.what=what;
		Bundle data=new Bundle();
		data.putString("errorMsg", errMsg);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	

	/**
	 * 获取用户信息
	 * @param handler
	 */
	public void getUserInfo(Handler handler,Integer userId){		
		// Reads the local user row and the count of local world records from one database handle,
		// then posts both as 4357. It runs synchronously on the calling thread.
		SQLiteDatabase sqliteDB=getSQLiteDB();
		Cursor cursor=null;
		UserInfo userInfo=null;
		Integer worldCount=0;
		try{
			cursor=userInfoDao.queryUserInfo(sqliteDB, userId);
			if(cursor!=null&&cursor.moveToNext()){
				userInfo=UserInfoDao.buildUserInfoFromCursor(cursor);
			}
			//获取知途世界数量
			if(cursor!=null){
				// The first cursor is closed by hand before the variable is reused. The finally
				// block only sees the second cursor, so without this the user cursor would stay
				// open.
				cursor.close();
			}
			cursor=worldDao.queryAllZTWorld(sqliteDB);
			// worldCount is the row count of the full world query; with no stored worlds it is 0.
			worldCount=cursor.getCount();
		}finally{
			DBUtil.releaseResource(cursor, sqliteDB);
		}
		
		//加载本地数据到页面
		Message msg=new Message();
		msg.what=4357;
		Bundle data=new Bundle();
		// userInfo is still null when no row matched, and the handler must accept a null
		// "userInfo" entry.
		data.putSerializable("userInfo", userInfo);
		data.putInt("worldCount", worldCount);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	
	/**
	 * 获取用户信息
	 * @param userId  用户Id
	 * @return
	 */
	public UserInfo getUserInfo(Integer userId){		
		// This is the synchronous form of the local lookup. The cursor and database are released
		// in finally even if building the object throws.
		SQLiteDatabase sqliteDB=getSQLiteDB();
		Cursor cursor=userInfoDao.queryUserInfo(sqliteDB, userId);
		UserInfo userInfo=null;
		try{
			if(cursor!=null&&cursor.moveToNext()){
				userInfo=UserInfoDao.buildUserInfoFromCursor(cursor);
			}
		}finally{
			DBUtil.releaseResource(cursor, sqliteDB);
		}
		// It returns null when the id has no local row, for example before the first successful
		// login has saved one.
		return userInfo;
	}

	/**
	 * 查询用户在线信息
	 * @param userId 用户ID
	 * @param asyncCache 异步缓存
	 * @param handler 消息处理器
	 */
	public void getUserOnlineInfo(Integer userId, final AtomicBoolean asyncCache, final BaseHandler handler) {
		UserInfoAPI userAPI=new UserInfoAPI();
		// The logged-in user's id is sent as joinId alongside the profile being viewed, so the
		// server can answer relative to the viewer.
		Integer joinId=UserInfoKeeper.readUserId(context);
		userAPI.queryProfile(context, userId, joinId, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.get())return;
				noticeFailure(4102, "网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.get())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.get())return;
				noticeFailure(4102, "网路连接异常", handler);
			}
			
			@Override
			public void onComplete(String result) {
				// The raw response is logged before the early-exit check, so it appears in the log
				// even when the result is then dropped.
				Log.d("queryProfile", result);
				if(asyncCache.get())return;
				try {
					// A fresh formatter is made on every call. The "yyyy-MM-dd HH:mm:ss" pattern
					// is what buildUserOnlineInfoFromJSONObj uses to parse dates in the reply.
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
					JSONObject resultObj=new JSONObject(result);
					Integer resultCode=resultObj.getInt("result");
					switch (resultCode) {
					case 0:
						JSONObject userObj=resultObj.getJSONObject("userInfo");
						// On success the parsed UserOnlineInfo travels as the message obj with
						// code 4615, not in a bundle.
						UserOnlineInfo userInfo=UserInfoDao.buildUserOnlineInfoFromJSONObj(format, userObj);
						handler.obtainMessage(4615, userInfo).sendToTarget();
						break;
					default:
						noticeFailure(4102, resultObj.getString("msg"), handler);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					noticeFailure(4102, "网路连接异常", handler);
				} catch (ParseException e) {
					e.printStackTrace();
					noticeFailure(4102, "网路连接异常", handler);
				}
			}
		});
	}
	

	
	
	/**
	 * 从Sina兼容性别转换成用户性别
	 * @param gender
	 * @return
	 */
	public static Integer convertSexFromSinaGender(String gender){
		  // "m" gives 1, "f" gives 2, and anything else, for example "n", gives 0. The comparison
		  // is case-sensitive, so "M" also gives 0.
		  Integer sex=0;
		  if(gender.equals("m")){
			  sex=1;
		  }else if(gender.equals("f")){
			  sex=2;
		  }
		  return sex;
	}
	
	/**
	 * 从QZone兼容性别转换成用户性别
	 * @param gender
	 * @return
	 */
	public static Integer convertSexFromQZoneGender(String gender){
		  Integer sex=0;
		  // Same 1/2/0 scale as the Sina converter, but matched against the literal strings 男 and
		  // 女.
		  if(gender.equals("男")){
			  sex=1;
		  }else if(gender.equals("女")){
			  sex=2;
		  }
		  return sex;
	}
	
	/**
	 * 从Renren兼容性别转换成用户性别
	 * @param gender
	 * @return
	 */
	public static Integer convertSexFromRenrenGender(String gender){
		  Integer sex=0;
		  // Matches the exact upper-case words "MALE" and "FEMALE"; "male" in lower case falls
		  // through to 0.
		  if(gender.equals("MALE")){
			  sex=1;
		  }else if(gender.equals("FEMALE")){
			  sex=2;
		  }
		  return sex;
	}
	
	/**
	 * 用户信息云存储类型: avatar
	 */
	public final static int STORAGE_TYPE_AVATAR_IMG=0;
	/**
	 * cloudStorageWorldFile files type 1 under "avatar/s/" and type 0 under "avatar/m/".
	 */
	public final static int STORAGE_TYPE_AVATAR_THUMB=1;
	
	/**
	 * 知途世界文件云存储
	 * @param storageType   存储类的类型
	 * @param oriPath	    源路径
	 * @param cachePath     缓存路径
	 * @param lastModefied  最后修改时间
	 * @param width			宽度
	 * @param height		高度
	 * @param fileEntity	文件实体数据
	 * @return
	 */
	public String cloudStorageWorldFile(int storageType,String oriPath,String cachePath,long lastModefied,int width,int height,FileEntity fileEntity) throws ZTException{
		// Builds an object key from the storage type, the current hour and an encoded name, then
		// uploads the entity through FileUploadService. The name comes from the source path and
		// last-modified time before encoding, so the same file yields the same encoded part.
		String fileName=FileUploadService.buildStorageFileName(oriPath, lastModefied);
		String storageRootPath=null;
			//根据存储类型制定路径
			switch (storageType) {
			case STORAGE_TYPE_AVATAR_IMG://头像链接
				storageRootPath="avatar/m/";
				break;
			case STORAGE_TYPE_AVATAR_THUMB://缩略图链接
				storageRootPath="avatar/s/";
				break;
			default:
				break;
			}
			String suffix=StringUtil.getSuffix(cachePath);
			Date date=new Date();
			// The pattern gives year/month/day/hour folders, so uploads made in the same hour land
			// in the same folder.
			SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd/HH/",Locale.CHINA);
			String dateStr=format.format(date);
			// The key is the root folder, then the date folders, then the encoded name, then the
			// cache file's suffix. For type 1 it reads "avatar/s/" followed by the year, month,
			// day and hour folders, the encoded name and the suffix.
			String objectKey=new StringBuilder(storageRootPath).append(dateStr)
				.append(FileUploadService.encryptFileName(fileName)).append(suffix).toString();
			// The content type is always JPG, whatever the suffix. The returned string is whatever
			// uploadFile returns, and a ZTException from it propagates to the caller.
			return fileUploadService.uploadFile(objectKey, HttpContentType.JPG.toString(), fileEntity);
	}
	

	/**
	 * 更新application登陆状态
	 * @param userId
	 * @param userName
	 * @param platformCode
	 */
	public static void updateLoginStatus(Integer userId,String userName,Integer platformCode){
		// This mirrors the values just stored by UserInfoKeeper into the application singleton, so
		// code reading BaseApplication sees the new login without reloading preferences.
		BaseApplication.getInstance().setUserId(userId);
		BaseApplication.getInstance().setUserName(userName);
		BaseApplication.getInstance().setPlatformCode(platformCode);
	}

	/**
	 * 更新用户信息
	 * @param profileInfo
	 * @param handler
	 * @param asyncCache
	 */
	public void updateProfile(final ProfileInfo profileInfo,final Handler handler, final AtomicBoolean asyncCache) {
		// Sends all editable profile fields, including old and new password, in one request. Only
		// on result 0 is the local state changed, in the order DAO row, keeper name and avatar,
		// then application user name, before 4354 is posted.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.updateProfile(context, profileInfo.getUserId(), profileInfo.getUserName(), 
				profileInfo.getUserAvatar(), profileInfo.getUserAvatarL(), profileInfo.getSex(), profileInfo.getEmail(), 
				profileInfo.getAddress(), profileInfo.getOldPassword(),profileInfo.getNewPassword(), 
				profileInfo.getBirthday(),profileInfo.getUserLabel(), new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.get())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.get())return;
				noticeFailure(4099, "更新失败，网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.get())return;
				noticeFailure(4099, "更新失败，网路连接异常", handler);
			}
			
			@Override
			public void onComplete(String result) {
				if(asyncCache.get())return;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					Integer resultCode=jsonObj.getInt("result");
					switch (resultCode) {
					case 0:
						
						//更新本地数据库用户信息
						userInfoDao.updateUserInfo(profileInfo);
						
						//修改登陆相关信息
						UserInfoKeeper.keepUserName(context, profileInfo.getUserName());
						// Only the name and avatar are re-kept in the login store, because those
						// are the profile fields keepLoginStatus also records.
						UserInfoKeeper.keepUserAvatar(context, profileInfo.getUserAvatar());
						
						//更新application中的用户名
						BaseApplication.getInstance().setUserName(profileInfo.getUserName());
						
						//通知更新成功
						handler.sendEmptyMessage(4354);
						break;
					default:
						String errorMsg=jsonObj.getString("msg");
						// Server errors are prefixed with "更新失败，". A result of 2 with msg X, for
						// example, shows the user the prefix followed by X.
						noticeFailure(4099, "更新失败，"+errorMsg, handler);
						break;
					}
				} catch (JSONException e) {
					noticeFailure(4099, "更新失败,未知原因", handler);
				}
			}
		});
	}

	/**
	 * 更新用户标签
	 * @param userId
	 * @param userLabel
	 * @param handler
	 * @param asyncCache
	 */
	public void updateUserLabel(final Integer userId,final String userLabel, final Handler handler, final AtomicBoolean asyncCache) {
		// The request carries only the label. userId is used afterwards, to update the local row
		// once the server accepts the change.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.updateUserLabel(context, userLabel, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.get())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.get())return;
				noticeFailure(4099, "更新失败，网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.get())return;
				noticeFailure(4099, "更新失败，网路连接异常", handler);
			}
			
			@Override
			public void onComplete(String response) {
				if(asyncCache.get())return;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(response);
					Integer resultCode=jsonObj.getInt("result");
					// "msg" is read before the switch, so a success reply without it is reported
					// as "更新失败,数据异常" and the local label is not updated.
					String msg=jsonObj.getString("msg");
					
					switch (resultCode) {
					case 0:
						// The local copy changes only after the server confirms it, so a failed
						// request leaves the old label on screen.
						userInfoDao.updateUserLabel(userId, userLabel);//更新用户标签
						handler.sendEmptyMessage(4354);//发送更新成功信息
						break;
					default:
						noticeFailure(4099, "更新失败，"+msg, handler);
						break;
					}
				} catch (JSONException e) {
					noticeFailure(4099, "更新失败,数据异常", handler);
				}
			}
		});
	}


	/**
	 * 更新用户信息签名
	 * @param userId
	 * @param signature
	 * @param handler
	 * @param asyncCache
	 */
	public void updateSignature(final Integer userId,final String signature, final Handler handler, final AtomicBoolean asyncCache) {
		// This follows the same pattern as updateUserLabel, except that userId is also sent to the
		// server. The local signature is written only on result 0.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.updateSignature(context, userId, signature, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.get())return;
				noticeFailure(4099, "更新失败，网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.get())return;
				noticeFailure(4099, "更新失败，网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.get())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onComplete(String result) {
				if(asyncCache.get())return;
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					Integer resultCode=jsonObj.getInt("result");
					String msg=jsonObj.getString("msg");
					
					switch (resultCode) {
					case 0:
						// A missing "msg" key would throw before this line, so a success reply
						// must include it for the local signature to be saved.
						userInfoDao.updateSignature(userId, signature);//更新用户签名
						handler.sendEmptyMessage(4354);//发送更新成功信息
						break;
					default:
						noticeFailure(4099, "更新失败，"+msg, handler);
						break;
					}
				} catch (JSONException e) {
					noticeFailure(4099, "更新失败,未知原因", handler);
				}
			}
		});
	}

	/**
	 * 接受消息推送
	 * @param userInfo
	 * @param actions
	 * @param handler
	 * @param asyncCache
	 */
	public void acceptMessagePush(final UserInfo userInfo,final String actions,final Handler handler,final AtomicBoolean asyncCache) {
		// Enables the listed push categories. Any completed response sets the matching flags on
		// the caller's UserInfo to 1, saves the whole object, and passes the raw response to
		// commontSuccess with 4364.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.acceptPush(context, userInfo.getUserId(), actions, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.get())return;
				noticeFailure(4102, "网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.get())return;
				noticeFailure(4102, "网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.get())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onComplete(String response) {
				if(asyncCache.get())return;
				// The caller's object is changed in place, so the screen holding it sees the new
				// flags even before the saved row is read back.
				fillMessageUserInfo(userInfo, actions, 1);
				
				userInfoDao.saveOrUpdateUserInfo(userInfo);
				
				//正常返回
				commontSuccess(4364, response, handler, "设置成功", 1);
			}
		});
	}
	
	/**
	 * 屏蔽消息推送
	 * @param userInfo
	 * @param actions
	 * @param handler
	 * @param asyncCache
	 */
	public void shieldPushMessagePush(final UserInfo userInfo,final String actions, final Handler handler, final AtomicBoolean asyncCache) {
		// This mirrors acceptMessagePush but writes 0 into the listed flags, so the two methods
		// differ only in the endpoint and that value.
		UserInfoAPI userInfoAPI=new UserInfoAPI();
		userInfoAPI.shieldPush(context, userInfo.getUserId(), actions, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(asyncCache.get())return;
				noticeFailure(4102, "网路连接异常", handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				if(asyncCache.get())return;
				noticeFailure(4102, "网路连接异常", handler);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(asyncCache.get())return;
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
    		}
			
			@Override
			public void onComplete(String response) {
				if(asyncCache.get())return;
				fillMessageUserInfo(userInfo, actions, 0);
				
				userInfoDao.saveOrUpdateUserInfo(userInfo);
				
				//正常返回
				commontSuccess(4364, response, handler, "设置成功", 1);
			}
		});
	}

	/**
	 * 填充用户推送信息值
	 * @param userInfo
	 * @param actions
	 */
	private void fillMessageUserInfo(UserInfo userInfo,String actions,Integer value) {
		// Each action string is an integer from 1 to 8 naming one push flag. If actions yields "2"
		// and "5" with value 0, the comment and keep flags become 0 and the others stay unchanged.
		String[] actionsArray=StringUtil.stringToStringArray(actions);
		for(String str:actionsArray){
			// Integer.valueOf throws NumberFormatException for a non-numeric piece, and that would
			// escape from the network callback.
			switch (Integer.valueOf(str)) {
			case 1:
				userInfo.setAcceptSysPush(value);
				break;
			case 2:
				userInfo.setAcceptCommentPush(value);
				break;
			case 3:
				userInfo.setAcceptReplyPush(value);
				break;
			case 4:
				userInfo.setAcceptLikedPush(value);
				break;
			case 5:
				userInfo.setAcceptKeepPush(value);
				break;
			case 6:
				userInfo.setAcceptConcernPush(value);
				break;
			case 7:
				userInfo.setAcceptMsgPush(value);
				break;
			case 8:
				userInfo.setAcceptChatMsgPush(value);
				break;
			// Numbers outside 1 to 8 are ignored, so an unknown action neither fails nor changes
			// any flag.
			default:
				break;
			}
		}
	}
}
