/*
 * Bridges the world-square screens to remote APIs and local SQLite tables. It requests square
 * pushes, labelled world pages, single worlds and comments, parses the JSON replies into DTOs, and
 * reports to a caller's Handler as Message codes, with lists in obj and extras in a Bundle.
 * Replies arrive through RequestListener callbacks, which fill caller-owned lists or SparseArrays.
 * Where an AsyncTaskCache is passed, they first check its early-exit flag and stay silent if it is
 * set. Local state goes through shared DAO singletons: a square push is stored only when its push
 * count rises, and a like is stored only after the server accepts it.
 */
package com.telrolin.htsg.maintain.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.api.zhitu.ZTWorldCommentAPI;
import com.telrolin.api.zhitu.ZTWorldMaintainAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.DownloadStatusInfo;
import com.telrolin.htsg.common.pojo.DownloadWorldInfo;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.SquarePush;
import com.telrolin.htsg.common.pojo.ZTWorldComment;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.pojo.ZoomTourThumbDto;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.JSONUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.maintain.dao.DownloadWorldInfoDao;
import com.telrolin.htsg.maintain.dao.LikedWorldsDao;
import com.telrolin.htsg.maintain.dao.SquarePushDao;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTWorldMaintainService extends BaseService {
	private static final String TAG = "ZTWorldMaintainService";
	/**
	 * 服务实例
	 */
	private static ZTWorldMaintainService service;	
	/**
	 * Always the application context, because getInstance passes context.getApplicationContext();
	 * callbacks use it for string resources and API calls.
	 */
	private Context context;
	/**
	 * Static, but assigned in the private constructor; because getInstance builds one instance,
	 * these are set once and shared by all instance methods.
	 */
	private static SquarePushDao squarePushDao;
	private static LikedWorldsDao likedWorldsDao;
	private static DownloadWorldInfoDao downloadWorldDao;
	private static MaintainService maintainService;
	private ZTWorldMaintainService(Context context) {
		super(context);
		this.context = context;
		squarePushDao = SquarePushDao.getInstance(context);
		likedWorldsDao = LikedWorldsDao.getInstance(context);
		downloadWorldDao = DownloadWorldInfoDao.getInstance(context);
		maintainService = MaintainService.getInstance(context);
	}
	
	/**
	 * Lazily created singleton: the first caller's application context is kept, and later calls ignore their
	 * context argument. There is no synchronization.
	 */
	public static ZTWorldMaintainService getInstance(Context context) {
		if (service == null) {
			service = new ZTWorldMaintainService(context.getApplicationContext());
		}
		return service;
	}
	
	public void getLatestSquarePush(final SquarePush squarePush, final Handler handler, final AsyncTaskCache taskCache,
			final String tag) {}
	
	/**
	 * 查询最新广场推送
	 * 
	 * @param squarePush
	 * @param worldList
	 * @param handler
	 */
	public void getLatestSquarePush(final SquarePush squarePush, final List<ShowWorldDto> worldList,
			final Handler handler, final AsyncTaskCache taskCache) {
		ZTWorldMaintainAPI maintainAPI = new ZTWorldMaintainAPI();
		// The query is asynchronous, so this method returns at once. Each callback checks
		// taskCache first, so a caller that has flagged early exit receives no message.
		maintainAPI.queryLatestSquarePush(context, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				if (!taskCache.getIsEarlyExit()) {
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
				if (!taskCache.getIsEarlyExit()) {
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
				if (!taskCache.getIsEarlyExit()) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						JSONObject squareObj = jsonObj.getJSONObject("squarePush");
						// stuffSquarePush catches its own JSON and date errors. A malformed
						// squarePush object therefore fills squarePush only partly, and still
						// continues to the world list below.
						stuffSquarePush(squarePush, squareObj);
						// The list is cleared only after "squarePush" has been read. If that key
						// is missing, the JSONException skips the clear, and the list stays as it
						// was; the handler gets 4098.
						worldList.clear();
						// Example: three entries in htworlds give a cleared list of three DTOs,
						// sent as what 4353 with worldLabel 4 in the Bundle.
						JSONArray htworlds = jsonObj.getJSONArray("htworlds");
						for (int i = 0; i < htworlds.length(); i++) {
							// A JSONException from any single world aborts the whole loop, unlike
							// the per-item skip in getHTWorldByLabelName, and the handler gets
							// 4098.
							ShowWorldDto dto = buildShowWorldDtoFromJSONObject(htworlds.getJSONObject(i));
							worldList.add(dto);
						}
						Message msg = new Message();
						msg.what = 4353;
						msg.obj = worldList;
						Bundle data = new Bundle();
						data.putInt("worldLabel", 4);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.server_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!taskCache.getIsEarlyExit()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * 按照标签分页查询智途世界
	 * 
	 * @param labelTag
	 * @param page
	 * @param limit
	 * @param worldList
	 * @param handler
	 */
	public void getHTWorldByLabelName(final int labelTag, final int page, final int limit,
			final List<ShowWorldDto> worldList, final Handler handler, final AsyncTaskCache taskCache) {
		ZTWorldMaintainAPI worldMainAPI = new ZTWorldMaintainAPI();
		// Only tags 1 to 3 map to a label name; any other tag yields a null label, which is passed
		// to the API unchanged.
		String label = getLabelNameByTag(labelTag);
		worldMainAPI.queryHTWorldByGroup(context, label, page, limit, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				if (!taskCache.getIsEarlyExit()) {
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
				if (!taskCache.getIsEarlyExit()) {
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
				if (!taskCache.getIsEarlyExit()) {
					try {
						// Page 1 replaces the list and later pages append. The clear runs before
						// parsing, so if page 1 fails to parse, the list is left empty and the
						// handler gets 4098.
						if (page == 1) {
							worldList.clear();
						}
						JSONObject jsonObj = new JSONObject(result);
						// Both "rows" and "total" are required; a missing key fails the whole page
						// through the outer catch.
						JSONArray htworlds = jsonObj.getJSONArray("rows");
						int totalCount = jsonObj.getInt("total");
						for (int i = 0; i < htworlds.length(); i++) {
							JSONObject worldJSObj = htworlds.getJSONObject(i);
							// The inner try isolates each row, so one unparsable world is dropped
							// while the rest are kept. Example: page 2 with 10 rows where one
							// lacks "worldId" appends 9 DTOs and still reports the server's total.
							try {
								ShowWorldDto dto = buildShowWorldDtoFromJSONObject(worldJSObj);
								// Replaces the id that buildShowWorldDtoFromJSONObject read from
								// "id" with the row's "worldId", so list ids are world ids.
								dto.setId(worldJSObj.getInt("worldId"));
								worldList.add(dto);
							} catch (JSONException e) {
								// 跳过无法解析的世界
							}
						}
						Message msg = new Message();
						msg.what = 4353;
						// obj is the caller's own list, now updated, not a copy. The Bundle
						// carries labelTag, total and page so the receiver can tell which label
						// and page arrived and whether more remain.
						msg.obj = worldList;
						Bundle data = new Bundle();
						data.putInt("worldLabel", labelTag);
						data.putInt("totalCount", totalCount);
						data.putInt("page", page);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4098, context.getString(R.string.server_error), handler);
					}
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!taskCache.getIsEarlyExit()) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			}
		});
	}
	
	/**
	 * Maps a UI tag to the server's group name: 1, 2 and 3 give the three names below. Any other
	 * value falls through the switch and returns null.
	 */
	private static String getLabelNameByTag(int labelTag) {
		String label = null;
		switch (labelTag) {
		case 1:
			label = "其他";
			break;
		case 2:
			label = "旅行";
			break;
		case 3:
			label = "场景";
			break;
		}
		return label;
	}
	
	/**
	 * 根据智途世界id获取智途世界内容
	 * 
	 * @param worldId
	 * @param handler
	 */
	public void getZTWorldById(final Integer worldId, final Handler handler) {
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		// Unlike the square and label queries, this takes no AsyncTaskCache, so every callback
		// always posts to the handler.
		worldAPI.queryHTWorldById(context, worldId, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				Message msg = new Message();
				msg.what = 4097;
				Bundle data = new Bundle();
				data.putString("errorMsg", context.getString(R.string.network_error));
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(WeiboException e) {
				Message msg = new Message();
				msg.what = 4097;
				Bundle data = new Bundle();
				data.putString("errorMsg", context.getString(R.string.network_error));
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(String result) {
				try {
					// The world sits under the "htworld" key and is sent in the Bundle as a
					// Serializable under "zoomtourInfo" with what 5377.
					ShowWorldDto dto = buildShowWorldDtoFromJSONObject(new JSONObject(result).getJSONObject("htworld"));
					Message msg = new Message();
					msg.what = 5377;
					Bundle data = new Bundle();
					data.putSerializable("zoomtourInfo", dto);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
			}
		});
	}
	/**
	 * 获取智途世界评论
	 * 
	 * @param commentList
	 * @param worldId
	 * @param start
	 * @param limit
	 * @param startId
	 * @param handler
	 */
	public void getZTWorldComment(final List<ZTWorldComment> commentList, Integer worldId, Integer start, Integer limit,
			final Integer startId, final Handler handler, final boolean isRefresh) {
		ZTWorldCommentAPI commentAPI = new ZTWorldCommentAPI();
		commentAPI.queryWorldComment(context, worldId, start, limit, startId, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				Message msg = new Message();
				msg.what = 4097;
				Bundle data = new Bundle();
				data.putString("errorMsg", context.getString(R.string.network_error));
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(WeiboException e) {
				Message msg = new Message();
				msg.what = 4097;
				Bundle data = new Bundle();
				data.putString("errorMsg", context.getString(R.string.network_error));
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(String result) {
				// With isRefresh the list is cleared before parsing, so a refresh that then fails
				// to parse leaves it empty; without it, new comments append to the existing list.
				if (isRefresh) {
					commentList.clear();
				}
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONArray jsonArray = jsonObj.getJSONArray("comments");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject commentJSON = jsonArray.getJSONObject(i);
						ZTWorldComment comment = buildZTWorldCommentFromJSONObject(commentJSON);
						commentList.add(comment);
					}
					Message msg = new Message();
					msg.what = 4353;
					msg.obj = commentList;
					// The total is only read and sent when startId is 0, taken here as the first
					// load. Later pages carry no Bundle, and a missing "total" is not an error for
					// them.
					if (startId == 0) {
						Bundle data = new Bundle();
						data.putInt("totalCount", jsonObj.getInt("total"));
						msg.setData(data);
					}
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					commontFailed(4097, context.getString(R.string.server_error), handler);
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
			}

		});
	}
	
	public void saveWorldCommentAndCommentWeibo(final Oauth2AccessToken accessToken, final String platformShareTag,
			final Integer platformCode, final Integer worldId, final String content, final Handler handler) {
		Long.parseLong(platformShareTag);
	}

	public void saveWorldCommentAndUpdateWeibo(final Oauth2AccessToken accessToken, final Integer platformCode, final Integer worldId,
			final String titlePath, final String content, final String worldURL, final Handler handler) {
		
	}
	
	public void saveWorldComment(final Oauth2AccessToken accessToken, final String shareTag, final Integer platformCode,
			final Integer worldId, final String content, final Handler handler) {
		
	}
	/**
	 * 检查是否推荐广场是否有更新
	 * 
	 * @param handler
	 */
	public void checkSquarePushIsUpdate(final AsyncTaskCache taskCache, final Handler handler) {
		// Read from the local table before any request is made. With nothing stored, 4354 is sent
		// at once and the server is not queried.
		final SquarePush lastSquarePush = squarePushDao.queryLatestSquarePush();
		if (lastSquarePush == null) {
			handler.sendEmptyMessage(4354);
		} else {
			ZTWorldMaintainAPI maintainAPI = new ZTWorldMaintainAPI();
			maintainAPI.queryLatestSquarePush(context, new RequestListener() {
				@Override
				public void onIOException(IOException e) {
					if (!taskCache.getIsEarlyExit()) {
						Message msg = new Message();
						msg.what = 4097;
						Bundle data = new Bundle();
						data.putString("errorMsg", context.getString(R.string.network_error));
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onError(WeiboException e) {
					if (!taskCache.getIsEarlyExit()) {
						Message msg = new Message();
						msg.what = 4097;
						Bundle data = new Bundle();
						data.putString("errorMsg", context.getString(R.string.network_error));
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onComplete(String result) {
					if (!taskCache.getIsEarlyExit()) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							JSONObject squareObj = jsonObj.getJSONObject("squarePush");
							Integer squarePushTimes = squareObj.getInt("squarePushTimes");
							// Only a strictly higher push count counts as an update. Example:
							// stored 5, server 6 sends 4354; server 5 or lower sends nothing at
							// all, so the handler hears only about updates or errors.
							if (squarePushTimes > lastSquarePush.getSquarePushTimes()) {
								handler.sendEmptyMessage(4354);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onPermissionError(WeiboException arg0) {
					commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
				}
			});
		}
	}
	
	/**
	 * 保存广场推荐
	 * 
	 * @param squarePush
	 */
	public void saveSquarePush(SquarePush squarePush) {
		// One database handle serves both the lookup and the insert, and the finally block
		// releases it even if either throws.
		SQLiteDatabase sqliteDB = getSQLiteDB();
		SquarePush latestPush = squarePushDao.queryLatestSquarePush(sqliteDB);
		try {
			// 如果更新广场推荐不存在或者大于当前存储的广场推荐
			if (latestPush == null || squarePush.getSquarePushTimes() > latestPush.getSquarePushTimes()) {
				ContentValues values = new ContentValues();
				values.put("square_push_times", squarePush.getSquarePushTimes());
				values.put("square_push_date", squarePush.getSquarePushDate().getTime());
				values.put("topic", squarePush.getTopic());
				values.put("topic_path", squarePush.getTopicPath());
				values.put("topic_path_hd", squarePush.getTopicPathHD());
				squarePushDao.save(sqliteDB, "ztmaintain_squarepush", values);
			}
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}
	
	/**
	 * 组装最新广场推荐详情
	 * 
	 * @param squarePush
	 * @param jsonObj
	 */
	private void stuffSquarePush(SquarePush squarePush, JSONObject jsonObj) {
		// A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
		// is shared between callbacks.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			// The date is parsed first, so a bad or missing date leaves every field of squarePush
			// unset. A missing key further down leaves the fields before it already assigned.
			Date squarePushDate = format.parse(jsonObj.getString("squarePushDate"));
			squarePush.setId(jsonObj.getInt("id"));
			squarePush.setSquarePushTimes(jsonObj.getInt("squarePushTimes"));
			squarePush.setSquarePushDate(squarePushDate);
			squarePush.setTopic(jsonObj.getString("topic"));
			squarePush.setTopicPath(jsonObj.getString("topicPath"));
			squarePush.setTopicPathHD(jsonObj.getString("topicPathHD"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断传入的智途世界id是不是已经被赞过了
	 * 
	 * @param worldId
	 * @return
	 */
	public boolean checkIsLikedTheWorld(Integer worldId) {
		// True when the liked-worlds query returns at least one row for this id, whatever the
		// platform code. Cursor and database are released in finally.
		boolean isLiked = false;
		Cursor cursor = null;
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			cursor = likedWorldsDao.queryLikedWorldsMetaByWorldId(sqliteDB, worldId);
			if (cursor.getCount() > 0) {
				isLiked = true;
			}
		} finally {
			DBUtil.releaseResource(cursor, sqliteDB);
		}
		return isLiked;
	}

	/**
	 * 保存赞（智途世界）
	 * 
	 * @param showWorldDto
	 */
	public void saveLikedWorld(final Oauth2AccessToken accessToken, final ShowWorldDto showWorldDto, final Handler handler) {
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		final int worldId = showWorldDto.getId();
		final int platformCode = showWorldDto.getPlatformCode();
		// The server's like count is raised first; the local record depends on the reply, so a
		// network failure stores nothing locally.
		worldAPI.updateLikeCountForPhone(context, worldId, new RequestListener() {
			@Override
			public void onIOException(IOException result) {
				Message msg = new Message();
				msg.what = 4099;
				Bundle data = new Bundle();
				data.putString("errorMsg", context.getString(R.string.network_error));
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(WeiboException result) {
				Message msg = new Message();
				msg.what = 4099;
				Bundle data = new Bundle();
				data.putString("errorMsg", context.getString(R.string.network_error));
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(String result) {
				// 云服务端推荐数+1成功，才保存本地赞
				if (JSONUtil.isOptSuccess(result)) {
					// Resolves to the two-argument overload below, autoboxing the captured ints,
					// so the local row is written only when JSONUtil reports success.
					saveLikedWorld(worldId, platformCode);
					handler.sendEmptyMessage(4354);
				} else {
					Message msg = new Message();
					msg.what = 4099;
					Bundle data = new Bundle();
					data.putString("errorMsg", context.getString(R.string.server_error));
					msg.setData(data);
					handler.sendMessage(msg);
				}
				// 向新浪微博发送赞
				postLike2Sina(accessToken, showWorldDto);
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				commontFailed(4103, context.getResources().getString(R.string.permission_error), handler);
			}
		});
	}
	
	public void postLike2Sina(final Oauth2AccessToken accessToken, final ShowWorldDto showWorldDto) {
		// Posts only with a non-null token whose session is still valid; otherwise it returns
		// without doing anything.
		if (accessToken != null && accessToken.isSessionValid()) {
			String shareTag = showWorldDto.getShareTag();
			String shareTip = context.getString(R.string.onlinesquare_reshare_tip);
			String suffix = context.getString(R.string.localcenter_share_tip_prefix);
			// The message is the reshare tip, then the share prefix, then the world URL, joined
			// with no separators.
			String desc = shareTip + suffix + showWorldDto.getWorldURL();
			// An empty shareTag sends the text through share2Sina; a present one goes through
			// reShare2Sina.
			if (StringUtil.checkIsEmpty(shareTag)) {
				share2Sina(accessToken, desc, showWorldDto);
			} else {
				reShare2Sina(accessToken, desc, showWorldDto);
			}
		}
	}

	public void reShare2Sina(final Oauth2AccessToken accessToken, final String desc, final ShowWorldDto showWorldDto) {}

	public void share2Sina(final Oauth2AccessToken accessToken, final String desc, final ShowWorldDto showWorldDto) {}

	/**
	 * 存储已赞的世界
	 * 
	 * @param worldId
	 */
	public void saveLikedWorld(Integer worldId, Integer platformCode) {
		ContentValues values = new ContentValues();
		values.put("world_id", worldId);
		values.put("platform_code", platformCode);
		// liked_date is the current time in epoch milliseconds; the DAO opens its own database
		// access here, unlike the handle-passing saves.
		values.put("liked_date", new Date().getTime());
		likedWorldsDao.save("ztmaintain_liked_worlds", values);
	}
	
	/**
	 * 将JSONObject转换为ShowWorldDto对象
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	public static ShowWorldDto buildShowWorldDtoFromJSONObject(JSONObject jsonObj) throws JSONException {
		// Static, so other services can parse world JSON without the singleton. Every key except
		// "size" is required and throws JSONException when absent.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date dateAdded = null;
		Date dateModified = null;
		// A parse failure leaves both dates null, or only dateModified null if dateAdded had
		// already parsed.
		try {
			dateAdded = format.parse(jsonObj.getString("dateAdded"));
			dateModified = format.parse(jsonObj.getString("dateModified"));
		} catch (ParseException e) {
			// 日期解析失败时忽略
		}
		Double longitude = 0.0d;
		Double latitude = 0.0d;
		// Coordinates default to 0.0 unless both strings are non-empty. Example: longitude "" with
		// latitude "30.5" gives 0.0 for both.
		if (!jsonObj.getString("longitude").equals("") && !jsonObj.getString("latitude").equals("")) {
			longitude = Double.parseDouble(jsonObj.getString("longitude"));
			latitude = Double.parseDouble(jsonObj.getString("latitude"));
		}
		ShowWorldDto dto = new ShowWorldDto(Integer.valueOf(jsonObj.getInt("id")), jsonObj.getString("worldName"),
				jsonObj.getString("worldDesc"), jsonObj.getString("worldLabel"), dateAdded, dateModified,
				jsonObj.getString("titleThumbPath"), jsonObj.getString("authorName"), jsonObj.getString("authorAvatar"),
				Integer.valueOf(jsonObj.getInt("clickCount")), Integer.valueOf(jsonObj.getInt("likeCount")),
				Integer.valueOf(jsonObj.getInt("commentCount")), jsonObj.getString("shareTag"), jsonObj.getString("coverPath"),
				jsonObj.getString("titlePath"), Integer.valueOf(jsonObj.getInt("platformCode")), longitude.doubleValue(),
				latitude.doubleValue(), jsonObj.getString("locationDesc"), jsonObj.getString("worldURL"), Long.valueOf(jsonObj.optLong("size")));
		return dto;
	}
	
	/**
	 * Returns null when any required key is missing or has the wrong type, because the
	 * JSONException is caught and only printed. The date is kept as its raw string.
	 */
	public ZTWorldComment buildZTWorldCommentFromJSONObject(JSONObject jsonObj) {
		ZTWorldComment comment = null;
		try {
			comment = new ZTWorldComment(Integer.valueOf(jsonObj.getInt("id")), Integer.valueOf(jsonObj.getInt("worldId")),
					jsonObj.getString("authorName"), jsonObj.getString("authorAvatar"), jsonObj.getString("authorTag"),
					null, Integer.valueOf(jsonObj.getInt("platformCode")), jsonObj.getString("shareTag"),
					jsonObj.getString("content"));
			comment.setCommentDateStr(jsonObj.getString("commentDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comment;
	}
	
	/**
	 * Fills the caller's three SparseArrays under worldId and updates downloadStatus, all inside
	 * the callback, so the caller must wait before reading them. Any failure sets both error and
	 * pending.
	 */
	public void initDownloadWorld(final Integer worldId, final SparseArray<ZTWorldDto> worldInfoArray, 
			final SparseArray<Map<Integer, ZoomTourDto>> worldZoomTourArray, final DownloadStatusInfo downloadStatus,
			final SparseArray<List<String>> downloadPathArray) {
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		final DisplayMetrics metrics = Utils.getDisplayMetrics(context);
		worldAPI.queryHTWorld(context, worldId, 100, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
				downloadStatus.setError(true);
				downloadStatus.setPending(true);
			}
			
			@Override
			public void onError(WeiboException e) {
				downloadStatus.setError(true);
				downloadStatus.setPending(true);
			}
			
			@Override
			public void onComplete(String result) {
				try {
					JSONObject worldJSONObj = new JSONObject(result).getJSONObject("htworld");
					// The title zoom tour's id, used below to alias it under key -1.
					int titleId = worldJSONObj.getInt("title");
					List<String> downloadPathList = new ArrayList<String>();
					ZTWorldDto world = ZTWorldService.parseZTWorldDtoFomrJSONObject(worldJSONObj);
					worldInfoArray.put(worldId, world);
					JSONArray jsonArray = worldJSONObj.getJSONArray("childs");
					Map<Integer, ZoomTourDto> zoomtourMap = ZTWorldService.parseZoomTourInfoFromJSONArray(context,
							metrics.widthPixels, metrics.heightPixels, jsonArray);
					// -1 指向标题智途
					zoomtourMap.put(-1, zoomtourMap.get(titleId));
					worldZoomTourArray.put(worldId, zoomtourMap);
					Set<Integer> keies = zoomtourMap.keySet();
					Iterator<Integer> it = keies.iterator();
					while (it.hasNext()) {
						int key = it.next();
						ZoomTourDto dto = zoomtourMap.get(key);
						// The -1 alias is skipped so the title's path is listed once. Example:
						// tours 3, 7 and 9 with title 7 give keys -1, 3, 7 and 9, three download
						// paths and a total of 3.
						if (key != -1) {
							downloadPathList.add(dto.getPath());
						}
						Map<Integer, ZoomTourThumbDto> thumbMap = dto.getThumbMap();
						// Runs for every key, the -1 alias included. The alias shares its thumb
						// map with the title entry, so that map is rewritten twice with the same
						// values.
						updateZoomTourThumbPath(thumbMap, zoomtourMap);
					}
					downloadPathArray.put(worldId, downloadPathList);
					downloadStatus.setTotal(downloadPathList.size());
				} catch (JSONException e) {
					e.printStackTrace();
					downloadStatus.setError(true);
					downloadStatus.setPending(true);
				}
			}
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				
			}
		});
	}
	
	/**
	 * Sets each thumb's path and thumbPath to the path of the zoom tour whose id the thumb holds.
	 * Entries under key -1 and null entries are left alone.
	 */
	private void updateZoomTourThumbPath(Map<Integer, ZoomTourThumbDto> thumbMap, Map<Integer, ZoomTourDto> zoomtourMap) {
		Set<Integer> keies = thumbMap.keySet();
		Iterator<Integer> it = keies.iterator();
		while (it.hasNext()) {
			int key = it.next();
			if (key != -1) {
				ZoomTourThumbDto thumbDto = thumbMap.get(key);
				if (thumbDto != null) {
					Integer id = thumbDto.getId();
					// Each thumb id must be a key of zoomtourMap for its path to be read.
					ZoomTourDto zoomtourDto = zoomtourMap.get(id);
					String path = zoomtourDto.getPath();
					thumbDto.setPath(path);
					thumbDto.setThumbPath(path);
				}
			}
		}
	}
	
	public void saveDownloadWorldInfo(DownloadWorldInfo downloadWorld) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			ContentValues values = new ContentValues();
			values.put("world_id", downloadWorld.getWorldId());
			values.put("download_date", downloadWorld.getDownloadDate().getTime());
			// The boolean is stored as the integer 1 or 0.
			int isFinished = 0;
			if (downloadWorld.getIsFinished()) {
				isFinished = 1;
			}
			values.put("is_finished", isFinished);
			Long id = downloadWorldDao.save(sqliteDB, "ztmaintain_download_world_info", values);
			// The row id the DAO returns for the insert is written back into the caller's object,
			// narrowed from long to int.
			downloadWorld.setId(id.intValue());
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}
	
	public void updateDownloadInfoFinished(Integer worldId) {
		// Delegates directly to the DAO, which manages its own database access.
		downloadWorldDao.updateDownloadInfoFinished(worldId);
	}
}
