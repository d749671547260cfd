/*
 * Turns one app entry of a JSON reply into an AppInfo. It also keeps a lazily created shared
 * instance bound to the application Context.
 */
package com.telrolin.htsg.swop.dao;

import android.content.Context;

import com.telrolin.htsg.common.dao.BaseDao;
import com.telrolin.htsg.swop.pojo.AppInfo;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDao extends BaseDao{
	
	private static AdDao dao;
	
	public AdDao(Context context){
		super(context);
	}
	
	public static AdDao getInstance(Context context){
        if(dao==null){
        	dao = new AdDao(context.getApplicationContext());
        }
        return dao;  
	}
	
	public static AppInfo buildAppInfoFromJSONObj(JSONObject jsonObj) throws JSONException, ParseException{
		// optInt and optString never throw on a missing key; they give 0 or an empty string
		// instead.
		AppInfo appInfo = new AppInfo(
    			jsonObj.optInt("id"),
    			jsonObj.optString("appName"),
    			jsonObj.optString("appIcon"),
    			jsonObj.optString("appDesc"),
    			jsonObj.optString("url"));
		return appInfo;
	}


}
