/*
 * Loads the home page's concern-world feed, either from the per-user HTTP cache or from the server
 * through ZTWorldAPI, and reports the outcome to a BaseHandler as messages. Both routes go through
 * the private buildConcernWorld, which refills the caller's list in place, optionally saves the
 * raw server JSON, and sends 4353 with totalCount and optType. An empty or unparseable reply goes
 * through buildConcernWorldFailed, which sends 4098 with optType. One shared instance comes from
 * getInstance.
 */
package com.telrolin.htsg.homepage.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.htsg.common.util.HttpCacheUtil;
import com.telrolin.htsg.localcenter.dao.ZTWorldDao;
import com.telrolin.htsg.profile.dao.UserInfoDao;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */

public class HomePageService extends CommonZTWorldInteractService
{
	private static final String TAG = HomePageService.class.getSimpleName();
	
	private Context context;
	private static HomePageService service;
	
	private HomePageService(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public static HomePageService getInstance(Context context)
	{
		// The application context of the first context passed in is kept; later callers' contexts are ignored.
		if (service == null)
		{
			service = new HomePageService(context.getApplicationContext());
		}
		return service;
	}
	
	/**
	 * Serves the feed from the cache key homepage_concern_world for the current user. When
	 * isCacheDataFailure returns false, the stored string is parsed exactly like a server reply,
	 * with isCached false so it is not written back. Otherwise the failure message goes out at
	 * once.
	 */
	public void buildCacheConcernWorld(final AtomicBoolean asyncCache,final List<ZTWorldOnlineDto> cacheList, final BaseHandler handler, final Integer optType)
	{
		Integer userId = BaseApplication.getInstance().getUserId_2();
		boolean isCache = HttpCacheUtil.isCacheDataFailure(userId,context,"homepage_concern_world");
		if (!isCache)
		{
			String result = (String) HttpCacheUtil.readObject(userId,context,"homepage_concern_world");
			buildConcernWorld(userId,optType, result, cacheList,false, handler);
		} else 
		{
			buildConcernWorldFailed(optType,handler);
		}
		
	}
	
	/**
	 * 从服务器端获取正在关注的人的志图
	 */
	public void buildConcernWorld(final Integer sinceId, final Integer maxId,final Integer limit, final AtomicBoolean asyncCache,final List<ZTWorldOnlineDto> cacheList, final BaseHandler handler, final boolean isCache, final Integer optType)
	{
		final Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		// Each callback first checks asyncCache and does nothing while it is true, so a caller can
		// silence a request already in flight. A permission error sends 4103 with the
		// permission_error text instead of the usual failure message.
		worldAPI.queryConcernWorld(context, userId,sinceId, maxId, 1,limit, new RequestListener()
		{

			@Override
			public void onIOException(IOException e)
			{

				if (!asyncCache.get()) buildConcernWorldFailed(optType,handler);

			}

			@Override
			public void onError(WeiboException e)
			{
				if (!asyncCache.get()) buildConcernWorldFailed(optType,handler);

			}

			@Override
			public void onComplete(String result)
			{
				if (!asyncCache.get())
					buildConcernWorld(userId,optType, result, cacheList, isCache, handler);
			}

			@Override
			public void onPermissionError(WeiboException e)
			{
				if (!asyncCache.get())
					commontFailed(4103,HomePageService.this.context.getResources().getString(R.string.permission_error),handler);
				
			}
		});
		
	}
	
	/**
	 * 解析关注人最新的志图
	 * 
	 */
	private synchronized void buildConcernWorld(Integer userId, Integer optType,String result,List<ZTWorldOnlineDto> cacheList, boolean isCached, BaseHandler handler)
	{
			// Both this method and buildConcernWorldFailed are synchronized on the same instance,
			// so the cache and network routes cannot interleave here. The list is cleared before
			// parsing, so after a failure the caller holds an empty or partly filled list and
			// never the old entries.
			cacheList.clear();
			try
			{
				JSONObject jsObj=new JSONObject(result);
				JSONArray jsArray = jsObj.getJSONArray("htworld");
				parseZTWorldOnlineListFromJSON(cacheList, jsArray, context);

				// An empty htworld array counts as a failure, so such a reply sends 4098 and is
				// never cached.
				if (cacheList.size() > 0)
				{
					if(isCached)
					{
						HttpCacheUtil.saveObject(userId,context, result,"homepage_concern_world");
					}
							
					// 通知Handler更新
					Message msg = new Message();
					msg.what = 4353;
					Bundle data=new Bundle();
					// totalCount falls back to 0 when it is absent. optType is unboxed by putInt,
					// so it must not be null.
					int totalCount = jsObj.optInt("totalCount",0);
					data.putInt("totalCount", totalCount);
					data.putInt("optType", optType);
					msg.setData(data);
					handler.sendMessage(msg);
				} else
				{
					// 通知Handler更新失败
					buildConcernWorldFailed(optType,handler);
				}
			} catch (JSONException e)
			{
				buildConcernWorldFailed(optType,handler);
			} catch (ParseException e)
			{
				buildConcernWorldFailed(optType,handler);
			}

	}
	
	/**
	 * 构建关注的人的志图出错
	 * @param optType 操作类型，在前台用来根据加载类型做相应的处理
	 * @param handler
	 */
	private synchronized void  buildConcernWorldFailed(Integer optType,BaseHandler handler)
	{
		// 通知Handler更新失败
		Message msg = new Message();
		msg.what = 4098;
		Bundle data=new Bundle();
		data.putInt("optType", optType);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	
	/**
	 * 从JSONArray中解析出ZTWorldOnlineDto对象列表
	 */
	public static void parseZTWorldOnlineListFromJSON(List<ZTWorldOnlineDto> cacheList,JSONArray jsArray,Context context) throws JSONException, ParseException
	{
		// Appends to cacheList without clearing it. Timestamps in each world and in its userInfo
		// object are read with this pattern. If an element lacks userInfo or fails to parse, the
		// exception escapes after earlier elements have already been added.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		CommonZTWorldInteractService commonZTWorldInteractService= CommonZTWorldInteractService.getInstance(context);
		for (int i = 0; i < jsArray.length(); i++)
		{
			JSONObject worldObj = jsArray.getJSONObject(i);

			ZTWorldOnlineDto dto = ZTWorldDao.buildZTWorldOnlineDtoFromJSONObj(format, worldObj);
			// The local like state is looked up only for worlds with a non-zero id, and only while
			// UserInfoKeeper reports the user offline. In every other case the DAO's value stands.
			if (dto.getId() != 0 && !UserInfoKeeper.isOnline(context))
			{
				boolean hasLiked4Phone = commonZTWorldInteractService.hasLiked4Phone(dto.getId());
				dto.setHasLiked4Phone(hasLiked4Phone);
			}
			JSONObject userObj = worldObj.getJSONObject("userInfo");
			UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(format, userObj);
			dto.setUserOnlineInfo(userInfo);
			cacheList.add(dto);
		}
	}
}
