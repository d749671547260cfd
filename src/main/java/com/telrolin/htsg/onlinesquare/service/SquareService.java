/*
 * Fetches square, activity and topic lists from the network API or the HTTP cache, parses the JSON
 * into DTOs and reports back to a BaseHandler through Messages. Every network callback acts only
 * while asyncCache is false, so setting it silences the request. Success sends what 4353 (4357 for
 * topics) and network or parse failures send 4098 with the network-error text. Permission errors
 * go through commontFailed with 4103. The label-index path, from cache or network, goes through
 * the synchronized buildSquarePushCache, which fills caller-owned lists and saves the raw response
 * only on request. Static builders turn single JSON objects or ZTWorldOnlineDto values into DTOs.
 */
package com.telrolin.htsg.onlinesquare.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.telrolin.api.zhitu.ZTWorldMaintainAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.ActivityDto;
import com.telrolin.htsg.common.pojo.LabelInfo;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.SquarePush;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.util.HttpCacheUtil;
import com.telrolin.htsg.homepage.service.HomePageService;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SquareService extends BaseService{
	private static SquareService service;
	/**
	 * Set once in the constructor. Used for resource strings and passed to every API call.
	 */
	private Context context;
	
	private SquareService(final Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Lazily created singleton. The application context from the first call is kept and used for every request
	 * and string lookup.
	 */
	public static SquareService getInstance(Context context){
		if(service == null){
			service = new SquareService(context.getApplicationContext());
		}
		return service;
	}

	/**
	 * Requests the page between sinceId and maxId, with a fixed 1 as the fourth API argument. It
	 * reports the parsed ShowWorldDto list in obj and the server's totalCount in the data Bundle.
	 */
	public void buildSquarePush(Integer sinceId, Integer maxId, Integer limit,
			final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldMaintainAPI worldAPI = new ZTWorldMaintainAPI();
		worldAPI.querySquarePush(context, sinceId, maxId, 1, limit, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				// While asyncCache is true, this and every other callback here returns without
				// sending anything, so the handler hears nothing from the request.
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<ShowWorldDto> worldList = new ArrayList<ShowWorldDto>();
						// getJSONArray throws when htworld is missing, which ends in the 4098
						// failure below. An empty array gives an empty list and a normal 4353
						// message.
						JSONArray htworlds = jsonObj.getJSONArray("htworld");
						for(int i=0;i<htworlds.length();i++){
							ShowWorldDto dto = buildShowWorldDtoFromJSONObject(htworlds.getJSONObject(i));
							worldList.add(dto);
						}
						Message msg = new Message();
						msg.what = 4353;
						msg.obj = worldList;
						Bundle data = new Bundle();
						// getInt throws if totalCount is absent. The catch below then sends the
						// network error.
						data.putInt("totalCount", jsonObj.getInt("totalCount"));
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.network_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(!asyncCache.get()){
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}

	/**
	 * Same flow as buildSquarePush, but the success message carries no data Bundle, so a handler
	 * must not expect totalCount for this request.
	 */
	public void queryRandomSquarePush(boolean isRandom, Integer limit,
			final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldMaintainAPI worldAPI = new ZTWorldMaintainAPI();
		worldAPI.queryRandomSquarePush(context, isRandom, limit, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<ShowWorldDto> worldList = new ArrayList<ShowWorldDto>();
						JSONArray htworlds = jsonObj.getJSONArray("htworld");
						for(int i=0;i<htworlds.length();i++){
							ShowWorldDto dto = buildShowWorldDtoFromJSONObject(htworlds.getJSONObject(i));
							worldList.add(dto);
						}
						Message msg = new Message();
						msg.what = 4353;
						msg.obj = worldList;
						// obj holds the list, possibly empty, and nothing else is attached.
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.network_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(!asyncCache.get()){
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}

	/**
	 * Like buildSquarePush but paged by start and filtered by squareLabel. totalCount is read
	 * leniently here.
	 */
	public void querySquarePushV2(Integer maxId, Integer start,
			Integer squareLabel, Integer limit, final AtomicBoolean asyncCache,
			final BaseHandler handler) {
		ZTWorldMaintainAPI worldAPI = new ZTWorldMaintainAPI();
		worldAPI.querySquarePushV2(context, maxId, start, squareLabel, limit, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<ShowWorldDto> worldList = new ArrayList<ShowWorldDto>();
						JSONArray htworlds = jsonObj.getJSONArray("htworld");
						for(int i=0;i<htworlds.length();i++){
							ShowWorldDto dto = buildShowWorldDtoFromJSONObject(htworlds.getJSONObject(i));
							worldList.add(dto);
						}
						Message msg = new Message();
						msg.what = 4353;
						msg.obj = worldList;
						Bundle bundle = new Bundle();
						// optInt gives 0 when totalCount is absent or not a number, so the list is
						// still delivered instead of failing.
						bundle.putInt("totalCount", jsonObj.optInt("totalCount"));
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.network_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(!asyncCache.get()){
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}

	/**
	 * Parses into ZTWorldOnlineDto instead of ShowWorldDto. A ParseException from the shared
	 * parser is also sent as the network error.
	 */
	public void queryActivityWorld(Integer activityId, Integer sinceId,
			Integer maxId, Integer start, Integer limit,
			final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldMaintainAPI worldAPI = new ZTWorldMaintainAPI();
		worldAPI.queryActivityWorld(context, activityId, sinceId, maxId, start, limit, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<ZTWorldOnlineDto> worldList = new ArrayList<ZTWorldOnlineDto>();
						JSONArray htworlds = jsonObj.getJSONArray("htworld");
						// The shared parser appends into worldList in place. The list reaches the
						// handler only if parsing finishes without an exception.
						HomePageService.parseZTWorldOnlineListFromJSON(worldList, htworlds, context);
						Message msg = new Message();
						msg.what = 4353;
						msg.obj = worldList;
						Bundle bundle = new Bundle();
						bundle.putInt("totalCount", jsonObj.optInt("totalCount"));
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.network_error), handler);
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.network_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(!asyncCache.get()){
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * Loads the label-index response from the HTTP cache and runs it through the same parser as
	 * the network path. When isCacheDataFailure reports true, the 4098 failure with optType is
	 * sent instead.
	 */
	public void queryCacheSquarePushLabel(final AtomicBoolean asyncCache, final List<ActivityDto> activityList,
			final List<ShowWorldDto> worldCacheList, final List<Pair<String, List<ShowWorldDto>>> squareCachePairList,
			BaseHandler handler, Integer optType){
		// -1 keys this cache entry. The network path saves under the same -1, so the two paths
		// meet on one entry.
		Integer userId = -1;
		boolean isCache = HttpCacheUtil.isCacheDataFailure(userId, context, "square_lastest_square_v2");
		if(!isCache){
			String result = (String) HttpCacheUtil.readObject(userId, context, "square_lastest_square_v2");
			// isCached is false here, so data just read from the cache is not written back.
			buildSquarePushCache(userId, optType, result, activityList, worldCacheList, squareCachePairList, false, handler);
		}else{
			buildSquarePushFailed(optType, handler);
		}
	}

	/**
	 * Fetches the label index from the network and parses it into the same kind of caller-owned
	 * lists. isCache decides whether a usable response is saved. Network errors go through
	 * buildSquarePushFailed so the failure carries optType, while permission errors use
	 * commontFailed without it.
	 */
	public void querySquarePushLabelIndex(final List<ActivityDto> activityList,
			final List<ShowWorldDto> worldList,
			final List<Pair<String, List<ShowWorldDto>>> squarePairList,
			final AtomicBoolean asyncCache, final BaseHandler handler,final boolean isCache, final Integer optType) {
		ZTWorldMaintainAPI worldAPI = new ZTWorldMaintainAPI();
		worldAPI.querySquarePushIndex(context, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(!asyncCache.get()){
					buildSquarePushFailed(optType, handler);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncCache.get()){
					buildSquarePushFailed(optType, handler);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					// The same -1 user id as the cache read, so a saved response is the one
					// queryCacheSquarePushLabel later finds.
					buildSquarePushCache(-1, optType, result, activityList, worldList,
							squarePairList, isCache, handler);
				}
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(!asyncCache.get()){
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * Fills the three caller-owned lists in place. The success message carries optType and the
	 * three lists, so a handler can put them in place on its own thread. The method is
	 * synchronized because cache and network results can fill the same lists.
	 */
	private synchronized void buildSquarePushCache(Integer userId, Integer optType, String result, 
			List<ActivityDto> activityList,
			List<ShowWorldDto> worldCacheList,
			List<Pair<String, List<ShowWorldDto>>> squareCachePairList,
			boolean isCached, BaseHandler handler){
		// Clearing first means each call replaces earlier contents. A parse failure partway leaves
		// whatever was added before it.
		activityList.clear();
		worldCacheList.clear();
		squareCachePairList.clear();
		try {
			JSONObject jsonObj = new JSONObject(result);
			List<LabelInfo> labelInfos = new ArrayList<LabelInfo>();
			JSONArray labels = jsonObj.getJSONArray("labelInfo");
			for(int i = 0; i < labels.length(); i++){
				JSONObject json = labels.getJSONObject(i);
				// optInt and optString give 0 and empty text for missing keys, so a label without
				// an id gets id 0.
				labelInfos.add(new LabelInfo(json.optInt("id"), json.optString("labelName"), json.optString("labelDesc")));
			}
			JSONArray avtivitys = jsonObj.getJSONArray("activity");
			for(int i = 0; i < avtivitys.length(); i++){
				activityList.add(buildActivityDtoForSquare(avtivitys.getJSONObject(i)));
			}
			JSONArray htworlds = jsonObj.getJSONArray("htworld");
			for(int i=0;i<htworlds.length();i++){
				// Each world's squareLabel is matched against the labels parsed just above, so
				// labelInfo must be parsed before htworld.
				ShowWorldDto dto = buildShowWorldDtoForSquare(htworlds.getJSONObject(i), labelInfos);
				// superb worlds form their own list, the rest with a known label are grouped by label
				if(dto.getSuperb().equals(1)){
					worldCacheList.add(dto);
				}else if(dto.getLabelInfo() != null){
					sortShowWorldDto(squareCachePairList, dto);
				}
			}
			// All three lists must be non-empty for success. For example, a response with superb
			// worlds and labelled worlds but an empty activity array is reported as a failure and
			// is not cached.
			if(worldCacheList.size() > 0 && squareCachePairList.size() > 0 && activityList.size() > 0){
				if(isCached){
					// Only the raw response string is stored, and only after it produced usable
					// lists, so the cache never holds a response that would fail this check.
					HttpCacheUtil.saveObject(userId, context, result, "square_lastest_square_v2");
				}
				Message msg = new Message();
				msg.what = 4353;
				Bundle data = new Bundle();
				data.putInt("optType", optType);
				// The casts need the caller's list implementations to be Serializable; otherwise
				// they throw ClassCastException.
				data.putSerializable("activityList", (Serializable) activityList);
				data.putSerializable("worldList", (Serializable) worldCacheList);
				data.putSerializable("squarePairList", (Serializable) squareCachePairList);
				msg.setData(data);
				handler.sendMessage(msg);
			}else{
				buildSquarePushFailed(optType, handler);
			}
		}catch (JSONException e) {
			Log.d("JSONException", e.getMessage());
			// Any missing labelInfo, activity or htworld array lands here and sends the optType
			// failure.
			buildSquarePushFailed(optType, handler);
		}
	}
	
	/**
	 * Failure message for the label-index paths. optType lets the handler tell which request
	 * failed, and errorMsg carries the network-error text.
	 */
	private synchronized void buildSquarePushFailed(Integer optType, BaseHandler handler){
		Message msg = new Message();
		msg.what = 4098;
		Bundle data = new Bundle();
		data.putInt("optType", optType);
		data.putString("errorMsg", context.getString(R.string.network_error));
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Fetches the newest topics up to limit and sends them as SquarePush objects under what 4357,
	 * a code separate from the world lists' 4353.
	 */
	public void queryLatestSquarePushTopic(Integer limit,
			final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldMaintainAPI worldAPI = new ZTWorldMaintainAPI();
		worldAPI.queryLatestSquarePushTopic(context, limit, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncCache.get()){
					Message msg = new Message();
					msg.what = 4098;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncCache.get()){
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<SquarePush> worldList = new ArrayList<SquarePush>();
						JSONArray topics = jsonObj.getJSONArray("topics");
						for(int i=0;i<topics.length();i++){
							// The builder uses getInt and getString, so one topic missing id,
							// topic, topicPath or topicPathHd fails the whole response with 4098.
							SquarePush dto = buildSquarePushFromJSONObject(topics.getJSONObject(i));
							worldList.add(dto);
						}
						Message msg = new Message();
						msg.what = 4357;
						msg.obj = worldList;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.network_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException e) {
				if(!asyncCache.get()){
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * Groups dto under its label name, keeping groups in the order labels are first seen. For
	 * example, worlds w1, w2, w3 labelled A, B, A give [(A,[w1,w3]), (B,[w2])]. dto must have a
	 * label info. The empty-list branch does the same as the not-found branch.
	 */
	public void sortShowWorldDto(List<Pair<String, List<ShowWorldDto>>> squarePairList, ShowWorldDto dto){
		String label = dto.getLabelInfo().getLabelName();
		if(squarePairList.size() == 0){
			squarePairList.add(new Pair<String, List<ShowWorldDto>>(label, new ArrayList<ShowWorldDto>()));
			squarePairList.get(0).second.add(dto);
		}else{
			boolean isAdded = false;
			for(Pair<String, List<ShowWorldDto>> pair : squarePairList){
				if(pair.first.equals(label)){
					pair.second.add(dto);
					isAdded = true;
				}
			}
			if(!isAdded){
				List<ShowWorldDto> list = new ArrayList<ShowWorldDto>();
				list.add(dto);
				squarePairList.add(new Pair<String, List<ShowWorldDto>>(label, list));
			}
		}
	}
	
	/**
	 * Builds a full ShowWorldDto from one world object. Dates use the yyyy-MM-dd pattern.
	 * longitude and latitude are read with getString and size with getLong, so those keys must be
	 * present or JSONException is thrown.
	 */
	public static ShowWorldDto buildShowWorldDtoFromJSONObject(JSONObject jsonObj) throws JSONException{
		// A new formatter per call, because SimpleDateFormat keeps parse state and cannot be
		// shared across threads without locking.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		Date dateAdded=null, dateModified=null;
		Double longitude=0.0, latitude=0.0;
		try {
			// "2014-03-05" parses to midnight of that day. A missing key gives empty text, which
			// throws ParseException. dateAdded then stays null, and dateModified is never tried
			// and stays null too.
			dateAdded = format.parse(jsonObj.optString("dateAdded"));
			dateModified = format.parse(jsonObj.optString("dateModified"));
		} catch (ParseException e) {
		}
		// Coordinates stay 0.0 unless both values are non-empty. Example: longitude "116.4" with
		// latitude "" gives 0.0 and 0.0.
		if(!jsonObj.getString("longitude").equals("") && !jsonObj.getString("latitude").equals("")){
			longitude = Double.parseDouble(jsonObj.optString("longitude"));
			latitude = Double.parseDouble(jsonObj.optString("latitude"));
		}
		return new ShowWorldDto(jsonObj.optInt("id"), jsonObj.optInt("recommendId"), jsonObj.optString("worldName"), jsonObj.optString("worldDesc"),
				jsonObj.optString("worldLabel"),dateAdded, dateModified, jsonObj.optString("titleThumbPath"), jsonObj.optString("authorName"),
				jsonObj.optString("authorAvatar"), jsonObj.optInt("clickCount"), jsonObj.optInt("likeCount"), jsonObj.optInt("commentCount"),
				jsonObj.optString("coverPath"), jsonObj.optString("titlePath"), jsonObj.optInt("platformCode"),
				longitude, latitude, jsonObj.optString("locationDesc"), jsonObj.optString("worldURL"), jsonObj.getLong("size"));
	}
	
	/**
	 * Every field uses an opt accessor, so absent keys become empty text or 0 and no lookup here
	 * throws.
	 */
	public static ActivityDto buildActivityDtoForSquare(JSONObject jsonObj) throws JSONException{
		ActivityDto dto = new ActivityDto(jsonObj.optString("activityName"), jsonObj.optString("activityDesc"), 
				jsonObj.optString("titlePath"), jsonObj.optString("titleThumbPath"), jsonObj.optInt("objType"), jsonObj.optInt("objId"),
				jsonObj.optInt("serial"));
		return dto;
	}
	
	/**
	 * Builds the slim square DTO and attaches the LabelInfo whose id equals squareLabel. With no
	 * match, setLabelInfo is never called. A missing squareLabel reads as 0 and matches only a
	 * label with id 0. If several labels share the id, the last one wins.
	 */
	public static ShowWorldDto buildShowWorldDtoForSquare(JSONObject jsonObj, List<LabelInfo> labelInfos) throws JSONException{
		Integer labelId = jsonObj.optInt("squareLabel");
		ShowWorldDto dto = new ShowWorldDto(jsonObj.optInt("id"), jsonObj.optString("titleThumbPath"), 
				jsonObj.optString("titlePath"), jsonObj.optInt("superb"), labelId);
		for(LabelInfo labelInfo : labelInfos){
			if(labelInfo.getId().equals(labelId)){
				dto.setLabelInfo(labelInfo);
			}
		}
		return dto;
	}
	
	/**
	 * A malformed date leaves dateAdded null. A missing dateAdded key throws JSONException from
	 * getString instead. The second and last constructor arguments are always null.
	 */
	public static SquarePush buildSquarePushFromJSONObject(JSONObject jsonObj) throws JSONException{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		Date dateAdded=null;
		try {
			dateAdded = format.parse(jsonObj.getString("dateAdded"));
		} catch (ParseException e) {
		}
		SquarePush dto = new SquarePush(jsonObj.getInt("id"), null, dateAdded, jsonObj.getString("topic"),
				jsonObj.getString("topicPath"), jsonObj.getString("topicPathHd"), null);
		return dto;
	}
	
	/**
	 * Copies fields from an online DTO. getUserOnlineInfo, getLongitude and getLatitude must be
	 * non-null, since each is dereferenced. No recommendId is passed, unlike the JSON builder.
	 */
	public static ShowWorldDto buildShowWorldDtoFromZTWorldOnlineDto(ZTWorldOnlineDto ztdto)throws JSONException{

		ShowWorldDto dto = new ShowWorldDto(ztdto.getId(), ztdto.getWorldName(), ztdto.getWorldDesc(),
				ztdto.getWorldLabel(),ztdto.getDateAdded(), ztdto.getDateModified(), ztdto.getTitleThumbPath(), 
				ztdto.getUserOnlineInfo().getUserName(), ztdto.getUserOnlineInfo().getUserAvatar(), ztdto.getClickCount(),
				ztdto.getLikeCount(), ztdto.getCommentCount(), ztdto.getCoverPath(), ztdto.getTitlePath(), 
				ztdto.getPlatformCode(), ztdto.getLongitude().doubleValue(), ztdto.getLatitude().doubleValue(), 
				ztdto.getLocationDesc(), ztdto.getWorldUrl(), ztdto.getSize());
		return dto;
}
	
}
