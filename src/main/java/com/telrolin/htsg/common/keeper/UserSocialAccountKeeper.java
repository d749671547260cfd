/*
 * Maps the app's numeric platform codes to ShareSDK platform names and uses ShareSDK to check,
 * store and remove each platform's authorization. Codes 2, 3 and 4 map to SinaWeibo, Renren and
 * QZone, and any other code falls back to SinaWeibo. bindSocialAccount copies an account's id,
 * nickname, token and expiry from a server record into that platform's local ShareSDK store.
 */
package com.telrolin.htsg.common.keeper;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.pojo.UserSocialAccount;

import java.util.List;

public class UserSocialAccountKeeper {
	
	public static boolean isValid(Integer platformCode,Context c){
		boolean isValid = false;
		
		String weiboName = getWeiboNameByPlatformCode(platformCode);
		if(weiboName!=null){
			ShareSDK.initSDK(c, ShareConstants.enableStatistics);
			Platform weibo = ShareSDK.getPlatform(c, weiboName);
			// True only when ShareSDK holds a usable authorization for the mapped platform.
			if(weibo.isValid()) isValid = true;
		}
				
		return isValid;
	}
	
	/**
	 * 清除用户某个平台授权信息
	 * @param platformCode
	 * @param c
	 */
	public static void removeSocialAccount(Integer platformCode,Context c){
		String weiboName = getWeiboNameByPlatformCode(platformCode);
		if(weiboName!=null){
			// Unlike the name-based overload, this removes the account without checking isValid
			// first.
			Platform weibo = ShareSDK.getPlatform(c, weiboName);
			weibo.removeAccount();
		}
	}
	
	/**
	 * 从服务端同步用户授权并存储到SDK中
	 * @param ls
	 * @param c
	 */
	public static void bindSocialAccountList(List<UserSocialAccount> ls, Context c) {	
		// Entries are bound in list order, so a later entry for the same platform overwrites an
		// earlier one's stored values.
		for(UserSocialAccount uSA:ls){
			bindSocialAccount(uSA,c);			
		}		
	}
	
	/**
	 * 从服务端授权并存储到SDK中
	 * @param uSA
	 * @param c
	 */
	public static void bindSocialAccount(UserSocialAccount uSA, Context c) {
		ShareSDK.initSDK(c, ShareConstants.enableStatistics);
		String weiboName = getWeiboNameByPlatformCode(uSA.getPlatformCode());
		Platform weibo = ShareSDK.getPlatform(c, weiboName);	
						
		PlatformDb db  = weibo.getDb();
		// Writes the platform user id, nickname, token and expiry into the SDK's local store for
		// that platform.
		db.putUserId(uSA.getPlatformId());
        db.put("nickname", uSA.getPlatformName());
    	db.putToken(uSA.getPlatformToken()); 
        db.putExpiresIn(uSA.getPlatformTokenExpires());        
	}
	
	
	public static void removeSocialAccount(String weiboName,Context c){
		ShareSDK.initSDK(c, ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(c, weiboName);
		if(weibo.isValid()){
		    weibo.removeAccount();
		}
	}
	
	
	public static void removeAllSocialAccount(Context c) {
		ShareSDK.initSDK(c, ShareConstants.enableStatistics);
		// Only these three platforms are cleared, the same three that the code mappings below
		// cover.
		Platform sinaWeibo = ShareSDK.getPlatform(c, "SinaWeibo");
		Platform renren = ShareSDK.getPlatform(c, "Renren");
		Platform qZone = ShareSDK.getPlatform(c, "QZone");
		if(sinaWeibo.isValid()){
			sinaWeibo.removeAccount();
		}
		if(renren.isValid()){
			renren.removeAccount();
		}	
		if(qZone.isValid()){
			qZone.removeAccount();
		}	
	}
	
	public static Integer getPlatformCodeByWeiboName(String weiboName){
		// Example: "Renren" gives 3, and an unrecognised name gives 2. A null name throws at
		// equals.
		Integer platformCode = 2;
		if(weiboName.equals("SinaWeibo"))
			platformCode = 2;
		else if(weiboName.equals("Renren"))
			platformCode = 3;
		else if(weiboName.equals("QZone"))
			platformCode = 4;
		else
			platformCode = 2;
		return platformCode;
	}
	
	public static String getWeiboNameByPlatformCode(Integer platformCode){
		String weiboName = "SinaWeibo";
		// Switching on an Integer unboxes it, so a null platformCode throws NullPointerException.
		switch(platformCode){
			case 2:
				weiboName = "SinaWeibo";
				break;
			case 3:
				weiboName = "Renren";
				break;
			case 4:
				weiboName = "QZone";
				break;
			default:
				weiboName = "SinaWeibo";
		}
		return weiboName;
	}
	
	public static String getPlatformName(int platformCode){
		// Unknown codes give an empty string here, unlike getWeiboNameByPlatformCode, which falls
		// back to SinaWeibo.
		String platformName  =  "";
		switch(platformCode){
			case 2:
				platformName = "新浪微博";
				break;
			case 3:
				platformName = "人人网";
				break;
			case 4:
				platformName = "QQ";
				break;
			default:
				platformName = "";
		}
		return platformName;
	}
	

}
