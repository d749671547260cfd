/*
 * Runs app-list queries through AdOperationsAPI and turns each outcome into a Message on the
 * caller's Handler. A page arrives as what 4353 with a List of AppInfo. Network and data failures
 * arrive as 4098 with an errorMsg Bundle entry, and other failures go through commontFailed. Each
 * callback first checks the caller's AtomicBoolean and stays silent while it is true, which is how
 * IndexActivity stops replies after it is destroyed.
 */
package com.telrolin.htsg.swop.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telrolin.api.zhitu.AdOperationsAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.swop.dao.AdDao;
import com.telrolin.htsg.swop.pojo.AppInfo;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the application Context of the first Context it is given. Later getInstance calls return that same instance whatever
 * Context they pass.
 */
public class AdService extends BaseService{
	private static AdService service;
	/**
	 * Holds the application Context when the instance comes from getInstance; it is used for the
	 * API call and for resource strings.
	 */
	private Context context;
	
	public AdService(Context context) {
		super(context);
		this.context = context;
	}
	
	 public static AdService getInstance(Context context){
		 if(service==null){
			 service = new AdService(context.getApplicationContext());
		 }
		 return service;
	 }
	 
	 
	 /**
	  * maxId, start and limit go to the API unchanged; IndexActivity passes nulls for maxId and
	  * start to request the first page.
	  */
	 public void queryAppLink(Integer maxId,Integer start,Integer limit,final Handler handler,final AtomicBoolean exited){
		final AdOperationsAPI adOperations = new AdOperationsAPI();
		adOperations.queryAppLink(context,maxId,start,limit,
				new RequestListener() {
	
			@Override
			public void onPermissionError(WeiboException e) {
				if(!exited.get()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error),handler);
				}
			}
			@Override
			public void onIOException(IOException e) {
				if(!exited.get()) {
					noticeFailure(4098, "加载失败，网路连接异常",handler);
				
				}
			}
			@Override
			public void onError(WeiboException e) {
				if(!exited.get()) {
					noticeFailure(4098, "加载失败，网路连接异常",handler);
					
				}
			}
			@Override
			public void onComplete(String jsonStr) {
				if(!exited.get()) {
					try {
						JSONObject result = new JSONObject(jsonStr);
						Integer resultCode = result.getInt("result");
						switch(resultCode){
							case 0:
								List<AppInfo> appInfos = new ArrayList<AppInfo>();
								JSONArray appArray = result.getJSONArray("app");
		    					for (int i = 0; i < appArray.length(); i++) { 
		    			            JSONObject obj = appArray.getJSONObject(i); 
		    			            AppInfo appInfo = AdDao.buildAppInfoFromJSONObj(obj);
		    			            appInfos.add(appInfo);
		    			        }
		    					// Checked again because the flag may have flipped while the array
		    					// was being parsed.
		    					if(!exited.get()) {
		    						Message msg = Message.obtain();
		    						msg.what = 4353;
		    						msg.obj = appInfos;
		    						Bundle bd = new Bundle();
		    						// getInt throws if totalCount is missing, so such a reply ends
		    						// as a 4098 data failure even though the list was built.
		    						bd.putInt("app_total_count", result.getInt("totalCount"));
		    						msg.setData(bd);
		    						handler.sendMessage(msg);
		    					}
		    					break;
		    				default:
		    					// Any non-zero result code forwards the server's msg text.
		    					commontFailed(4098, result.getString("msg"),handler);
		    					break;
							}
					} catch (JSONException e) {
						e.printStackTrace();
						noticeFailure(4098, "加载失败，数据异常",handler);
					} catch (ParseException e) {
						e.printStackTrace();
						noticeFailure(4098, "加载失败，数据异常",handler);
					}
				}
			}
		});
	 }
	 
	 /**
	  * The code goes into what and the text into the errorMsg Bundle entry, which IndexActivity's
	  * 4098 case shows as a toast.
	  */
	 private void noticeFailure(Integer successExcp,String errorMsg,Handler handler){
			Message msg = new Message();
			msg.what = successExcp;
			Bundle bd = new Bundle();
			bd.putString("errorMsg", errorMsg);
			msg.setData(bd);
			handler.sendMessage(msg);
		}
}
