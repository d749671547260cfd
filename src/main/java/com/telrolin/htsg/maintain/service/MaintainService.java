/*
 * Business logic for the personal center, backed by SQLite. It reads and writes integer system
 * attributes, stores third-party social accounts, and records cover image paths. It also runs the
 * Weibo authorization flow, which fetches the uid, then the user profile, saves the account row
 * and posts the result to a Handler. The class is a process-wide singleton that holds three DAOs
 * obtained when it is built. Methods that need several statements on one handle open it with
 * getSQLiteDB and release it in a finally block.
 */
package com.telrolin.htsg.maintain.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.pojo.SocialAccount;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.maintain.dao.LocalcenterCoverListDao;
import com.telrolin.htsg.maintain.dao.SocialAccountDao;
import com.telrolin.htsg.maintain.dao.SysAttributeDao;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心模块业务逻辑类
 * 
 */
public class MaintainService extends BaseService{
	private static final String TAG = "MaintainService";
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static MaintainService service;
	
	private SysAttributeDao sysAttrDao;//系统属性dao
    private SocialAccountDao socialAccountDao;//第三方社交账号dao
    private LocalcenterCoverListDao coverListDao;//封面dao
	 
	/**
	 * Each DAO is fetched through its own getInstance with the same application context.
	 */
	private MaintainService(Context context) {
		super(context);
		
		sysAttrDao = SysAttributeDao.getInstance(context);
    	socialAccountDao = SocialAccountDao.getInstance(context);
    	coverListDao = LocalcenterCoverListDao.getInstance(context);
	}

	/**
	 * The first caller's application context is kept. Contexts passed on later calls are ignored.
	 */
	public static MaintainService getInstance(Context context){
    	if(service==null){
    		// The application context is stored so that the long-lived singleton never holds on to
    		// the caller's Activity.
    		service = new MaintainService(context.getApplicationContext());
    	}
    	
    	return service;
    }

	/**
	 * 根据名称查询系统属性值
	 * @param attrName
	 * @return
	 */
    public Integer getSysAttrByName(String attrName){
    	return sysAttrDao.queryAttrValueByName(attrName);
    }
    
    /**
     * 根据参数名称更新系统属性值，只有当参数原值等于指定的原值才可以更新
     * @param attrName
     * @param oriValue
     * @param updateValue
     * @return
     */
    public Integer getAndUpdateSysAttrByName(String attrName,Integer oriValue,Integer updateValue){
    	// The returned value is the one read before any write, not updateValue.
    	Integer result = 0;
    	
    	SQLiteDatabase db = getSQLiteDB();
        // The read and the conditional write share one handle, which is released in finally even
        // if either call throws.
        try {
        	result = sysAttrDao.queryAttrValueByName(db, attrName);
			// This is a compare-and-set. With stored 3, oriValue 3 and updateValue 5, it writes 5
			// and returns 3. With stored 4, nothing is written and 4 is returned. If both the
			// stored value and oriValue are null, that counts as a match.
			if(result == null ? oriValue == null : result.equals(oriValue)){
				ContentValues values = new ContentValues();
				values.put("attr_value", updateValue);
				
				sysAttrDao.updateAttrValue(db, values, attrName);
			}
		} finally{
			DBUtil.releaseSQLiteDB(db);
		}
        
        return result;
    }
    
    public void updateSysAttr(Integer attrValue,String attrName){
    	ContentValues values = new ContentValues();
		values.put("attr_value", attrValue);
		
		// The update is unconditional and uses the DAO overload that takes no database handle.
		sysAttrDao.updateAttrValue(values, attrName);
    }
    
	/**
	 * 保存微博授权绑定或更新时返回的账号信息
	 * @param accessToken
	 * @param platformCode
	 * @param handler
	 */
	public void saveSinaAuthorizeAccountInfo(Oauth2AccessToken accessToken, final Integer platformCode, final Handler handler){
		// There are two chained requests: the uid from getUid is needed before UsersAPI.show can
		// be called. Each failure path reports through sendGetUserInfoFailed.
		AccountAPI accoutApi = new AccountAPI(accessToken);
		accoutApi.getUid(new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				sendGetUserInfoFailed(platformCode, handler);
			}
			
			@Override
			public void onError(WeiboException e) {
				sendGetUserInfoFailed(platformCode, handler);
			}
			
			@Override
			public void onComplete(String result) {
				try {
					// The uid arrives as a JSON string field and is parsed into the long that
					// show() expects.
					long uid = Long.parseLong(new JSONObject(result).getString("uid"));
					
					UsersAPI userApi = new UsersAPI(accessToken);
					userApi.show(uid,
							new RequestListener() {
								@Override
								public void onError(WeiboException e) {
									sendGetUserInfoFailed(platformCode, handler);
								}

								@Override
								public void onIOException(IOException e) {
									sendGetUserInfoFailed(platformCode, handler);
								}

								@Override
								public void onComplete(String result) {
									try {
										JSONObject jsObject = new JSONObject(result);
										String userName = jsObject.getString("name");
										String userAvatar = jsObject.getString("profile_image_url");
										// The string form of the user id is what gets stored in
										// the user_id column.
										String userId = jsObject.getString("idstr");

										// 保存账号信息
										saveOrUpdateAuthorizeAccountInfo(platformCode, userName, userAvatar, userId);

										Message msg = new Message();
										// The success message carries the platform code, name and
										// avatar, but not the user id.
										msg.what = 4356;

										Bundle bundle = new Bundle();
										bundle.putInt("sharePlatformCode", platformCode);
										bundle.putString("userName", userName);
										bundle.putString("userAvatar", userAvatar);

										msg.setData(bundle);

										handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();

										sendGetUserInfoFailed(platformCode, handler);
									}
								}
					});
				} catch (JSONException e) {
					// A response that fails to parse prints the stack trace and sends 4102 to the
					// handler.
					e.printStackTrace();
					
					sendGetUserInfoFailed(platformCode, handler);
				}
			}
		});
	}
	
	/** Sends 4102 with the get-user-info error text and the platform code. */
	private void sendGetUserInfoFailed(Integer platformCode, Handler handler) {
		Message msg = new Message();
		msg.what = 4102;

		Bundle bundle = new Bundle();
		// The error text comes from the string resources of the context held by BaseService.
		bundle.putString("errorMsg", context.getString(R.string.localcenter_share_error_get_user_info));
		bundle.putInt("sharePlatformCode", platformCode);
		msg.setData(bundle);

		handler.sendMessage(msg);
	}
	
	/**
	 * 保存登录账号信息
	 * @param userInfo
	 */
	public void saveZhituAccountInfo(UserInfo userInfo){
		SQLiteDatabase db = this.getSQLiteDB();
		try {
			// Only the user id is passed; whatever is stored or checked is decided inside the DAO.
			socialAccountDao.checkLoginAccount(db, userInfo.getUserId());
		} finally{
			DBUtil.releaseSQLiteDB(db);
		}
	}
	
	/**
	 * 保存第三方授权并绑定成功的账号信息
	 * @param platformCode
	 * @param userName
	 * @param userAvatar
	 * @param userId
	 */
	public void saveOrUpdateAuthorizeAccountInfo(Integer platformCode,String userName,String userAvatar,String userId){
		SQLiteDatabase db = this.getSQLiteDB();
		
		try {
			// At most one account per platform code is kept, so the lookup by code decides between
			// insert and update.
			UserInfo userInfo = socialAccountDao.queryAuthorizeAccountInfo(db, platformCode);
			if(userInfo == null){//数据库无记录，保存
				ContentValues values = new ContentValues();
				values.put("user_name", userName);
				values.put("user_avatar", userAvatar);
				values.put("platform_code", platformCode);
				values.put("user_id", userId);
				
				socialAccountDao.save(db, "maintain_social_account", values);
			}else{//数据库有记录更新
				ContentValues values = new ContentValues();
				values.put("user_name", userName);
				values.put("user_avatar", userAvatar);
				values.put("user_id", userId);
				
				// The update is keyed on platform_code and leaves that column as it is, changing
				// only name, avatar and user id.
				db.update("maintain_social_account", values, "platform_code=?", new String[]{String.valueOf(platformCode)});
			}
		} finally{
			DBUtil.releaseSQLiteDB(db);
		}
	}
	
	/**
	 * 查询所有账号信息，封装成<平台code，账号信息>的形式
	 * @return
	 */
	public SparseArray<SocialAccount> getAllSocialAccount(){
		SparseArray<SocialAccount> accountArray = new SparseArray<SocialAccount>();
		
		SQLiteDatabase db = this.getSQLiteDB();
		Cursor cursor = null;
		try {
			cursor = socialAccountDao.queryAllSocialAccountInfo(db);
			// A null cursor ends the loop at once, and the method returns an empty array.
			while(cursor!=null && cursor.moveToNext()){
				// Column 3 serves both as the key and as the fourth constructor argument. Columns
				// 0 to 4 are passed to SocialAccount in index order.
				Integer platformCode = cursor.getInt(3);
				
				// The stored name is shortened with getShortCut at length 5 before it reaches the
				// SocialAccount.
				String userName = StringUtil.getShortCut(cursor.getString(1), 5);
				
				SocialAccount account = new SocialAccount(cursor.getInt(0),
						userName, cursor.getString(2), platformCode, cursor.getString(4));
				
				// If two rows share a platform code, the later row overwrites the earlier one in
				// the SparseArray.
				accountArray.put(platformCode, account);
			}
		} finally{
			// The cursor and the database are released together, including when the query or a
			// read throws.
			DBUtil.releaseResource(cursor, db);
		}
		
		return accountArray;
	}
	
	/**
	 * 获取最新的封面存放路径
	 * @return
	 */
	public String getLatestLocalcenterCoverPath(){
		return coverListDao.queryLatestCoverPath();
	}
	
	/**
	 * 保存封面存放路径
	 * @param coverPath
	 */
	public void saveLocalcenterCoverPath(String coverPath){
		ContentValues values = new ContentValues();
		values.put("cover_path", coverPath);
		// Epoch milliseconds from the current time are stored with each path.
		values.put("date_added", new Date().getTime());
		
		// A new row is inserted on every call; earlier paths are not removed here.
		coverListDao.save("maintain_localcenter_cover_list", values);
	}
}
