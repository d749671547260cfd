/*
 * Manages panorama works on the device and their online counterparts. Local saves write a work row
 * and a tree of child panorama rows inside one SQLite transaction, and reads rebuild that tree as
 * a map from panorama id to ZoomTourDto, with the title panorama also stored under key -1. Share
 * code turns the tree into JSON whose file paths are resolved to cloud storage records, and
 * cloudStorageWorldFile uploads a file only when no record exists for its storage name. Network
 * methods report through a Handler using integer message codes and send nothing once the caller's
 * early-exit flag is set. Local methods take a handle from getSQLiteDB and release or close it in
 * finally; overloads that accept a handle leave releasing it to the caller.
 */
package com.telrolin.htsg.localcenter.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.aliyun.android.oss.http.HttpContentType;
import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.api.zhitu.ZTWorldMaintainAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.ActivityDto;
import com.telrolin.htsg.common.pojo.CloudStorageFile;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.ZTChildWorld;
import com.telrolin.htsg.common.pojo.ZTWorld;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.pojo.ZoomTourThumbDto;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.service.FileUploadService;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.dao.ZTWorldDao;
import com.telrolin.htsg.maintain.dao.CloudStorageFileDao;
import com.telrolin.htsg.maintain.service.ZTWorldMaintainService;
import com.telrolin.htsg.onlinesquare.service.SquareService;
import com.telrolin.ui.common.util.ImageFetcher;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourThumbInfo;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地作品service
 * 
 */
public class ZTWorldService extends BaseService {

	public static final float SHARE_STANDARD_WIDTH = 640f;
	public static final float SHARE_STANDARD_HEIGHT = 960f;
	private static ZTWorldService service;
	private CloudStorageFileDao storageFileDao;
	private ZTWorldDao worldDao;
	private FileUploadService fileUploadService;
	private Context context;
	private static final String TAG = "ZTWorldService";
	/**
	 * Maximum length passed to StringUtil.getShortCut by getWorldDescShort.
	 */
	public static final int WORLD_DESC_SHORT_CUT_LEN = 18;
	public static final int WORLD_LOC_NAME_SHORT_CUT_LEN = 9;
    /**
     * These six codes choose the cloud folder in cloudStorageWorldFile; codes 3 and 5 share the
     * cover folder and are the only ones whose storage name is also built from the watermark
     * version and the type.
     */
    public static final int STORAGE_TYPE_WORLD_IMG = 0;			//图片存储类型
	public static final int STORAGE_TYPE_WORLD_THUMB = 1;        //缩略图存储类型
	public static final int STORAGE_TYPE_WORLD_TITLE_THUMB = 2;  //封面存储类型
	public static final int STORAGE_TYPE_WORLD_COVER = 3;	//作品封面存储类型
	public static final int STORAGE_TYPE_WORLD_TITLE = 4;	//作品大图封面存储类型
	public static final int STORAGE_TYPE_WORLD_COVER_WITHOUT_WATERMARK = 5;	//作品封面存储水印去除类型
	
	/**
	 * Mutable at run time; cloudStorageWorldFile passes its current value into the storage name of
	 * both cover types, so the name a cover is looked up and recorded under depends on the value
	 * at the moment of the call.
	 */
	public static int WORLD_COVER_WATERMARK_VERSION = 0;//作品封面水印版本号

	/**
	 * Keeps the Context and the DAO and upload singletons obtained for it; getInstance passes the
	 * application Context here, so no Activity is held.
	 */
	private ZTWorldService(Context context) {
		super(context);
		this.context = context;
		storageFileDao = CloudStorageFileDao.getInstance(context);
		worldDao = ZTWorldDao.getInstance(context);
		fileUploadService = FileUploadService.getInstance(context);
	}

	public static ZTWorldService getInstance(Context context) {
		// Creation is not synchronized. The application Context of the first Context passed in is kept in the static field
		// and used for every later call.
		if (service == null) {
			service = new ZTWorldService(context.getApplicationContext());
		}
		return service;
	}

	/**
	 * Fetches one work from the server. Each callback first checks asyncCache and does nothing if
	 * it is already true. Success (result 0) sends 4363 with a ZTWorldOnlineDto in obj; a nonzero
	 * result sends 4102 with the server's "msg"; transport and parse failures send 4102 with a
	 * fixed text, and permission errors send 4103.
	 */
	public void queryOnlineZTWorld(Integer worldId,
			final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldAPI ztWorldAPI = new ZTWorldAPI();
		ztWorldAPI.queryWorld(context, worldId, true, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4102,
							"网络异常", handler);
				}
			}

			@Override
			public void onError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(4102,
							"网络异常", handler);
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncCache.get()) {
					commontFailed(
							4103,
							context.getResources().getString(
									R.string.permission_error), handler);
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
							// The format is handed to the DAO builder to parse the date strings
							// inside "htworld"; a ParseException from it is reported the same way
							// as a network failure.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
							ZTWorldOnlineDto dto = ZTWorldDao
									.buildZTWorldOnlineDtoFromJSONObj(format,
											jsonObject.getJSONObject("htworld"));
							handler.obtainMessage(4363,
									dto).sendToTarget();
							break;
						default:
							commontFailed(
									4102,
									jsonObject.getString("msg"), handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(
								4102,
								"网络异常", handler);
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(
								4102,
								"网络异常", handler);
					}
				}
			}
		});
	}

	/**
	 * Fetches the latest activities and sends them as a List<ActivityDto> in obj under 4357, with
	 * the same asyncCache check and failure codes as queryOnlineZTWorld.
	 */
	public void queryLatestActivity(final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldMaintainAPI ztWorldAPI = new ZTWorldMaintainAPI();
		ztWorldAPI.queryLatestActivity(context, new RequestListener() {

			@Override
			public void onIOException(IOException arg0) {
				if(!asyncCache.get()){
					commontFailed(4102,
							"网络异常", handler);
				}
			}

			@Override
			public void onError(WeiboException arg0) {
				if(!asyncCache.get()){
				commontFailed(4102,
						"网络异常", handler);
				}
			}

			@Override
			public void onPermissionError(WeiboException arg0) {
				if(!asyncCache.get()){
					commontFailed(
							4103,
							context.getResources().getString(
									R.string.permission_error), handler);
				}
			}

			@Override
			public void onComplete(String arg0) {
				if(!asyncCache.get()){
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						Integer resultCode = jsonObject.getInt("result");
						switch (resultCode) {
						case 0:
							// An empty "activity" array still yields a success message with an
							// empty list; a missing array throws JSONException and becomes 4102.
							List<ActivityDto> activityList = new ArrayList<ActivityDto>();
							JSONArray avtivitys = jsonObject.getJSONArray("activity");
							for (int i = 0; i < avtivitys.length(); i++) {
								activityList.add(SquareService.buildActivityDtoForSquare(avtivitys.getJSONObject(i)));
							}
							handler.obtainMessage(4357, activityList).sendToTarget();
							break;
						default:
							commontFailed(4102, jsonObject.getString("msg"), handler);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4102, "网络异常", handler);
					}
				}
			}
		});
	}

	/**
	 * 保存本地作品
	 * 
	 * @param zoomTourMap
	 * @param titleId
	 * @param titlePath
	 * @throws ZTException
	 */
	public Integer saveZTWorld(Map<Integer, ZoomTourDto> zoomTourMap, Integer titleId,
			String titlePath) throws ZTException {
		ZoomTourDto dto = zoomTourMap.get(titleId);
		// One timestamp feeds both date_added and date_modified, so a new work starts with equal
		// values.
		Date date = new Date();
		ContentValues worldValues = new ContentValues();
		worldValues.put("date_added",
				date.getTime());
		worldValues.put("date_modified",
				date.getTime());
		worldValues.put("title_path",
				titlePath);
		worldValues.put("is_synced", 0);
		// The title panorama is one of the map's entries, so child_count counts the others: a map
		// of 4 panoramas stores 3.
		worldValues.put("child_count", zoomTourMap.size() - 1);
		
		Integer worldId;
		SQLiteDatabase sqliteDB = getSQLiteDB();
		// The work row and every child row are written in one transaction; any exception skips
		// setTransactionSuccessful, so endTransaction rolls all of them back before the error is
		// rethrown as ZTException.
		sqliteDB.beginTransaction();
		try {
			worldId = worldDao.saveZTWorld(sqliteDB, worldValues);
			batchSaveChildWorld(sqliteDB, worldId, zoomTourMap,
					titleId);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ZTException(e);
		} finally {
			sqliteDB.endTransaction();
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
		// worldId is only assigned inside try, so reaching this line means the transaction
		// committed.
		return worldId;
	}

	/**
	 * 保存作品下全景缩略图
	 * 
	 * @param worldId
	 *            作品id
	 * @param zoomTourMap
	 *            作品的全部缩图信息
	 * @param titleId
	 *            封面全景图的id
	 */
	public void batchSaveChildWorld(SQLiteDatabase sqliteDB, Integer worldId,
			Map<Integer, ZoomTourDto> zoomTourMap, Integer titleId) {

		ZoomTourDto titleDto = zoomTourMap.get(titleId);
		titleDto.setIsTitle(1);
		ZoomTourThumbDto titleThumbDto = new ZoomTourThumbDto(
				titleDto.getId(), 0, 0, null, null,-1);
		// 保存标题数据，子级为根节点
		Integer atId = saveChildWorld(sqliteDB, worldId, 0, titleDto, titleThumbDto);
		// 遍历保存子级的全景缩略图
		saveChildWorld(sqliteDB, worldId, zoomTourMap, titleDto, atId);
	}

	/**
	 * 递归调用保存作品全部全景缩图信息
	 * 
	 * @param worldId
	 *            作品id
	 * @param zoomTourMap
	 *            作品全景图集合
	 * @param parentDto
	 *            当前全景图（单位信息）
	 * @param atId
	 *            当前全景图保存后的id
	 */
	public void saveChildWorld(SQLiteDatabase sqliteDB, Integer worldId,
			Map<Integer, ZoomTourDto> zoomTourMap, ZoomTourDto parentDto, Integer atId) {
		Map<Integer, ZoomTourThumbDto> thumbMap = parentDto.getThumbMap();
		Set<Integer> thumbKeies = thumbMap.keySet();
		for (Integer thumbId : thumbKeies) {
			ZoomTourThumbDto thumbDto = thumbMap.get(thumbId);
			ZoomTourDto dto = zoomTourMap.get(thumbId);
			// 保存子级作品（调用保存作品方法）
			Integer childId = saveChildWorld(sqliteDB, worldId, atId, dto, thumbDto);
			// 以新的工程全景图为父节点递归调用
			saveChildWorld(sqliteDB, worldId, zoomTourMap, dto, childId);
		}
	}

	/**
	 * 保存作品下全景缩略图
	 * 
	 * @param worldId
	 *            作品id
	 * @param atId
	 *           父级全景id
	 * @param dto
	 *            全景图信息
	 * @param thumbDto
	 *            全景缩图信息
	 * */
	public Integer saveChildWorld(SQLiteDatabase sqliteDB, Integer worldId, Integer atId,
			ZoomTourDto dto, ZoomTourThumbDto thumbDto) {
		ContentValues values = new ContentValues();
		values.put("world_id",
				worldId);
		values.put("child_world_desc",
				dto.getChildWorldDesc());
		values.put("coordinate_x",
				thumbDto.getCoordinateX());
		values.put("coordinate_y",
				thumbDto.getCoordinateY());
		values.put("at_id",
				atId);
		values.put("path",
				dto.getPath());
		values.put("thumb_path",
				thumbDto.getThumbPath());
		values.put("is_title",
				dto.getIsTitle());
		values.put("angle",
				thumbDto.getAngle());

		return worldDao.saveZTChildWorld(sqliteDB, values);
	}



	/**
	 * 获取本地全部作品（本地中心）
	 */
	public void getAllZTWorld(Handler handler) {

		// Placeholder texts are read once and reused for every row, instead of once per row.
		String emptyDescTip = context.getString(R.string.localcenter_index_set_desc_tip);
		String emptyLabelTip = context.getString(R.string.localcenter_index_world_label);
		String emptyLocTip = context.getString(R.string.localcenter_index_set_location_tip);
		// One Calendar serves all rows; getTime returns a new Date on each call, so dates already
		// held by earlier dtos do not change when it is reset.
		Calendar ca = Calendar.getInstance();
		
		SQLiteDatabase sqliteDB = getSQLiteDB();
		Cursor cursor = worldDao.queryAllZTWorld(sqliteDB);
		ArrayList<ZTWorldDto> dtoList = new ArrayList<ZTWorldDto>();
		try {
			while (cursor != null && cursor.moveToNext()) {
				ZTWorldDto dto = buildZTWorldDtoFromCursor(cursor, ca,
						emptyDescTip, emptyLabelTip, emptyLocTip);
				dtoList.add(dto);
			}
			Message msg = new Message();
			msg.what = 4353;
			Bundle data = new Bundle();
			data.putSerializable("worldInfo", dtoList);
			msg.setData(data);
			handler.sendMessage(msg);
		} finally {
			DBUtil.releaseResource(cursor, sqliteDB);
		}
	}
	
	/**
	 * 获取本地全部作品（草稿箱）
	 */
	public void getAllZTWorld(Handler handler, List<Pair<String, List<ZTWorldDto>>> draftsPair) {

		// The caller's list is cleared and filled in place; the message sent at the end carries it
		// in obj.
		draftsPair.clear();
		String emptyDescTip = context.getString(R.string.localcenter_index_set_desc_tip);
		String emptyLabelTip = context.getString(R.string.localcenter_index_world_label);
		String emptyLocTip = context.getString(R.string.localcenter_index_set_location_tip);
		Calendar ca = Calendar.getInstance();
		
		SQLiteDatabase sqliteDB = getSQLiteDB();
		Cursor cursor = worldDao.queryAllZTWorld(sqliteDB);
		try {
			while (cursor != null && cursor.moveToNext()) {
				ZTWorldDto dto = buildZTWorldDtoFromCursor(cursor, ca,
						emptyDescTip, emptyLabelTip, emptyLocTip);
				String period = DateUtil.getPeriodWithCurrent(dto.getDateModified());
				// The first row has no previous group to compare with, so it always opens one.
				if(draftsPair.size() == 0){
					draftsPair.add(new Pair<String, List<ZTWorldDto>>(period, new ArrayList<ZTWorldDto>()));
					draftsPair.get(0).second.add(dto);
				}else {
					if(!draftsPair.get(draftsPair.size() - 1).first.equals(period)){
						draftsPair.add(new Pair<String, List<ZTWorldDto>>(period, new ArrayList<ZTWorldDto>()));
					}
					draftsPair.get(draftsPair.size() - 1).second.add(dto);
				}
			}
			Message msg = new Message();
			msg.what = 4353;
			msg.obj = draftsPair;
			handler.sendMessage(msg);
		} finally {
			DBUtil.releaseResource(cursor, sqliteDB);
		}
	}

	/**
	 * 根据作品id获取
	 * 
	 * @param id
	 * @return
	 */
	@Deprecated
	public ZTWorldDto getZTWorldById(Integer id) {

		ZTWorldDto dto = null;
		SQLiteDatabase sqliteDB = getSQLiteDB();
		Cursor cursor = null;
		String emptyDescTip = context.getString(R.string.localcenter_index_set_desc_tip);
		String emptyLabelTip = context.getString(R.string.localcenter_index_world_label);
		String emptyLocTip = context.getString(R.string.localcenter_index_set_location_tip);
		Calendar ca = Calendar.getInstance();
		try {
			cursor =  worldDao.queryZTWorldById(sqliteDB, id);
			if(cursor != null && cursor.moveToFirst()){
				dto = buildZTWorldDtoFromCursor(cursor, ca, emptyDescTip, emptyLabelTip, emptyLocTip);
			}
		} finally {
			DBUtil.releaseResource(cursor, sqliteDB);
		}
		
		return dto; 
	}

	/**
	 * Wraps the handle-taking overload and releases the handle it opened.
	 */
	public ZTWorldDto getZTWorldWithoutEmptyTipById(Integer id) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			return getZTWorldWithoutEmptyTipById(sqliteDB, id);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * Column indices are fixed by the DAO's query: 0 id, 1 name, 2 description, 3 label, 4 and 5
	 * added and modified times in milliseconds, 12 location name, and 6 to 11, 13 and 16 passed by
	 * position to the ZTWorldDto constructor. Description, label and location name go through
	 * StringUtil.getStringWithEmptyTip with their placeholder texts, while the short description
	 * is cut from the raw column 2 by getWorldDescShort, so it shows the placeholder only when
	 * that column is null or empty.
	 */
	private ZTWorldDto buildZTWorldDtoFromCursor(Cursor cursor, Calendar ca,
			String emptyDescTip, String emptyLabelTip, String emptyLocTip) {
		ZTWorldDto dto;
		String worldDesc = StringUtil.getStringWithEmptyTip(cursor.getString(2), emptyDescTip);
		String worldLabel = StringUtil.getStringWithEmptyTip(cursor.getString(3), emptyLabelTip);
		String worldLoc = cursor.getString(12);
		String worldLocNameShort = StringUtil.getStringWithEmptyTip(worldLoc, emptyLocTip);

		
		Long dateAddedTime = cursor.getLong(4);
		ca.setTimeInMillis(dateAddedTime);
		Date dateAdded = ca.getTime();
		Long dateModifiedTime = cursor.getLong(5);
		ca.setTimeInMillis(dateModifiedTime);
		Date dateModified = ca.getTime();
		dto = new ZTWorldDto(cursor.getInt(0),
				cursor.getString(1), worldDesc, getWorldDescShort(cursor.getString(2), emptyDescTip), 
				worldLabel, dateAdded, dateModified, 
				cursor.getString(6), cursor.getString(7), cursor.getString(8), 
				cursor.getInt(9), cursor.getDouble(10), 
				cursor.getDouble(11), worldLoc, worldLocNameShort, cursor.getString(13),cursor.getInt(16));
		return dto;
	}

	/**
	 * Variant used for sharing: description and label come straight from columns 2 and 3, the
	 * short description is null, and the cover and title thumbnail paths are then set to their
	 * cloud storage paths. Returns null when no row matches. Only the cursor is released; the
	 * handle stays open for the caller.
	 */
	public ZTWorldDto getZTWorldWithoutEmptyTipById(SQLiteDatabase sqliteDB, Integer id) {

		ZTWorldDto dto = null;
		String emptyLabelTip = context.getString(R.string.localcenter_index_world_label);
		String emptyLocTip = context.getString(R.string.localcenter_index_set_location_tip);
		Calendar ca = Calendar.getInstance();
		Cursor cursor = worldDao.queryZTWorldById(sqliteDB, id);
		try{
			if (cursor != null && cursor.moveToNext()) {
				String worldLabel = StringUtil.getStringWithEmptyTip(cursor.getString(3), emptyLabelTip);
				String worldLoc = cursor.getString(12);
				String worldLocNameShort = StringUtil.getStringWithEmptyTip(worldLoc, emptyLocTip);

				Long dateAddedTime = cursor.getLong(4);
				ca.setTimeInMillis(dateAddedTime);
				Date dateAdded = ca.getTime();
				Long dateModifiedTime = cursor.getLong(5);
				ca.setTimeInMillis(dateModifiedTime);
				Date dateModified = ca.getTime();
				dto = new ZTWorldDto(cursor.getInt(0),
						cursor.getString(1), cursor.getString(2), null, 
						cursor.getString(3), dateAdded, dateModified, 
						cursor.getString(6), cursor.getString(7), cursor.getString(8), 
						cursor.getInt(9), cursor.getDouble(10), 
						cursor.getDouble(11), worldLoc, worldLocNameShort, cursor.getString(13));
				setCoverAndTitleThumb(sqliteDB, dto);
			}
		}finally{
			DBUtil.releaseCursor(cursor);
		}
		
		return dto;
	}

	/**
	 * Looks up cloud paths by storage name rather than local path: for a title path p, the cover
	 * is named from p + ".cover.jpg" and the title thumbnail from p + ".tthumb.jpg", both combined
	 * with the title file's own modification time. Editing the title file changes that time and so
	 * the names looked up. For a nonexistent file, File.lastModified returns 0 and that value is
	 * used.
	 */
	private void setCoverAndTitleThumb(SQLiteDatabase sqliteDB, ZTWorldDto dto) {
		String titlePath = dto.getTitlePath();
		File titleFile = new File(titlePath);
		long lastModified = titleFile.lastModified();
		String coverPath = titlePath + ".cover.jpg";
		String coverName = FileUploadService.buildStorageFileName(coverPath, lastModified);
		String coverCloudPath = storageFileDao.queryStoragePathByName(sqliteDB, coverName);
		dto.setCoverPath(coverCloudPath);
		
		String titleThumbPath = titlePath + ".tthumb.jpg";
		String titleThumbName = FileUploadService.buildStorageFileName(titleThumbPath, lastModified);
		String titleThumbCloudPath = storageFileDao.queryStoragePathByName(sqliteDB, titleThumbName);
		dto.setTitleThumbPath(titleThumbCloudPath);
	}

	/**
	 * 更新作品内容
	 * 
	 * @param zoomTourMap
	 * @param titleId
	 *            封面多全景图Id
	 * @param titlePath
	 *            封面多全景图缩略图路径
	 * @param worldId
	 *            作品Id
	 */
	public void updateZTWorld(Map<Integer, ZoomTourDto> zoomTourMap,
			Integer titleId, String titlePath, Integer worldId) {
		Date date = new Date();
		SQLiteDatabase sqliteDB = getSQLiteDB();
		sqliteDB.beginTransaction();
		try {
			worldDao.deleteZTChildWorldByWorldId(sqliteDB, worldId);

			ContentValues worldValues = new ContentValues();
			worldValues.put("date_modified",
					date.getTime());
			worldValues.put("title_path",
					titlePath);
			worldValues.put("is_synced", 0);
			worldValues.putNull("world_url");
			worldValues.put("child_count", zoomTourMap.size() - 1);
			worldDao.updateZTWorldAttr(sqliteDB, worldValues, worldId);

			batchSaveChildWorld(sqliteDB, worldId, zoomTourMap,
					titleId);
			sqliteDB.setTransactionSuccessful();
		} finally {
			sqliteDB.endTransaction();
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * Removes the work row and its child rows together; if either delete throws, both are rolled
	 * back.
	 */
	public void deleteZTWorldById(Integer id) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		sqliteDB.beginTransaction();
		try {
			worldDao.delectZTWorld(sqliteDB, id);
			worldDao.deleteZTChildWorldByWorldId(sqliteDB, id);
			sqliteDB.setTransactionSuccessful();
		} finally {
			sqliteDB.endTransaction();
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * 修改作品描述
	 */
	public void updateZTWorldDesc(Integer id, String desc) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		ContentValues values = new ContentValues();
		values.put("world_desc", desc);
		try {
			worldDao.updateZTWorldAttr(sqliteDB, values, id);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * 修改作品标签
	 */
	public void updateZTWorldLabel(Integer id, String label) {
		String labelEmptyTip = context.getString(R.string.localcenter_index_world_label);
		if(label != null && !label.trim().equals(labelEmptyTip)){
			SQLiteDatabase sqliteDB = getSQLiteDB();
			ContentValues values = new ContentValues();
			values.put("world_label", label);
			try {
				worldDao.updateZTWorldAttr(sqliteDB, values, id);
			} finally {
				DBUtil.releaseSQLiteDB(sqliteDB);
			}
		}
	}

	/**
	 * 根据作品Id获取作品下的全部全景图
	 * 
	 * @param worldId
	 *            作品ID
	 * @return 作品下的全部全景图
	 */
	public Map<Integer, ZoomTourDto> getZoomTourInfoByWorldId(Integer worldId) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			return getZoomTourInfoByWorldId(sqliteDB, worldId);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}
	
	/**
	 * Rebuilds the tree from child rows: each row becomes a ZoomTourDto keyed by its row id and
	 * also a thumb added to the dto of its at_id parent; a row with at_id 0 has no parent. The
	 * DAO's map need not yield parents first, so a parent met after its child is created with only
	 * an id and filled in when its own row arrives. The title panorama is finally stored again
	 * under key -1, so the map holds one entry per row plus that alias.
	 */
	public Map<Integer, ZoomTourDto> getZoomTourInfoByWorldId(SQLiteDatabase sqliteDB, Integer worldId) {
		// Stays 0 if no row is flagged as title, in which case key -1 receives whatever get(0)
		// returns.
		Integer titleId = 0;
		Map<Integer, ZoomTourDto> zoomTourMap = new HashMap<Integer, ZoomTourDto>();
		Map<Integer, ZTChildWorld> childWorldMap = worldDao.queryZoomTourByWorldId(sqliteDB, worldId);
		Set<Integer> keies = childWorldMap.keySet();
		for (Integer childId : keies) {
			ZTChildWorld childWorld = childWorldMap.get(childId);
			// 本级id
			Integer tourId = childWorld.getId();
			// 本级描述信息
			String childWorldDesc = childWorld.getChildWorldDesc();
			// 本级全景图路径
			String path = childWorld.getPath();
			// 本级是否为封面图
			Integer isTitle = childWorld.getIsTitle();
			if (isTitle == 1) {
				titleId = tourId;
			}

			// 将全景图信息添加到集合中
			ZoomTourDto zoomTourDto = zoomTourMap.get(tourId);
			if (zoomTourDto == null) {
				zoomTourDto = new ZoomTourDto(childWorld.getId(),
						childWorldDesc, worldId, path, isTitle);
				zoomTourMap.put(tourId, zoomTourDto);
			} else {
				// A null is_title marks an entry made earlier for a child's parent; filling it in
				// keeps the thumbs already added to it.
				if(zoomTourDto.getIsTitle() == null){
					zoomTourDto.setId(tourId);
					zoomTourDto.setChildWorldDesc(childWorldDesc);
					zoomTourDto.setWorldId(worldId);
					zoomTourDto.setPath(path);
					zoomTourDto.setIsTitle(isTitle);
				}
			}

			// 将全景图的缩略图、上一级全景图id等信息录入。
			ZoomTourThumbDto thumbDto = new ZoomTourThumbDto(
					childWorld.getId(), childWorld.getCoordinateX(),
					childWorld.getCoordinateY(), childWorld.getThumbPath(),
					childWorld.getPath(),childWorld.getAngle());
			Integer atId = childWorld.getAtId();
			ZoomTourDto parentZoomTour = zoomTourMap.get(atId);
			if (atId != 0) {
				if (parentZoomTour == null) {
					parentZoomTour = new ZoomTourDto();
					parentZoomTour.setId(atId);
					zoomTourMap.put(atId, parentZoomTour);
				}
				parentZoomTour.addThumb(thumbDto);
			}

		}
		ZoomTourDto titleDto = zoomTourMap.get(titleId);
		// Consumers tell the alias apart by its key: the share builders skip -1 when writing
		// children.
		zoomTourMap.put(-1, titleDto);
		return zoomTourMap;
	}
	
	/**
	 * A non-empty description is cut by StringUtil.getShortCut to WORLD_DESC_SHORT_CUT_LEN (18);
	 * null or "" returns emptyTip instead.
	 */
	public String getWorldDescShort(String worldDesc, String emptyTip){
		String worldDescShort;
		if (worldDesc != null && !worldDesc.equals("")) {
			worldDescShort = StringUtil.getShortCut(worldDesc,
					WORLD_DESC_SHORT_CUT_LEN);
		} else {
			worldDescShort = emptyTip;
		}
		return worldDescShort;
	}
	
	/**
	 * Same, with the description placeholder read from resources.
	 */
	public String getWorldDescShort(String worldDesc){
		String emptyTip = context.getString(R.string.localcenter_index_set_desc_tip);
		return getWorldDescShort(worldDesc, emptyTip);
	}

	/**
	 * Maps each child row to a ZTChildWorld using the DAO query's column order;
	 * getCloudStorageFilesByWorldId reads columns 6 and 7 of the same query as image and thumb
	 * paths. Only the cursor is released; the handle belongs to the caller.
	 */
	public List<ZTChildWorld> getChildWorldsByWorldId(SQLiteDatabase sqliteDB,
			Integer worldId) {
		List<ZTChildWorld> childWorldList  = new ArrayList<>();
		Cursor cursor = worldDao.queryChildWorldsByWorldId(sqliteDB, worldId);
		try {
			while (cursor != null && cursor.moveToNext()) {
				Integer childId = cursor.getInt(0);
				ZTChildWorld childWorld = new ZTChildWorld(childId, cursor
						.getString(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getString(6),
						cursor.getString(7), cursor.getInt(8), cursor.getInt(9));
				childWorldList.add(childWorld);
			}
		} finally {
			DBUtil.releaseCursor(cursor);
		}
		return childWorldList;
	}

	/**
	 * 分享作品数据
	 * 
	 * @param shareInfo
	 *            分享信息（含作品ID）
	 * @return 作品的JSON串
	 */
	public String getZTWorldJSONInfo(ShareInfo shareInfo, int screenWidth,
			int screenHeight, Integer platformCode) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		String json = null;
		try {
			if (shareInfo.getWorldId() != null) {
				json = getZTWorldJSONInfo(sqliteDB, shareInfo, screenWidth,
						screenHeight, platformCode);
			}
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
		return json;
	}

	/**
	 * Builds the share JSON: work fields at the top, an empty "titleThumbPath", and "childs", an
	 * object mapping each panorama id as a string to the array from buildChildJSONArray. The -1
	 * alias writes no child entry and sets "title" to the title panorama's id, e.g.
	 * {"id":5,...,"childs":{"12":[...],"13":[...]},"title":"12"}. shareInfo's total file size
	 * grows by every file referenced.
	 */
	public String getZTWorldJSONInfo(SQLiteDatabase sqliteDB,
			ShareInfo shareInfo, int screenWidth, int screenHeight,
			Integer platformCode) {
		JSONObject jsonObj = null;
		try {
			// 添加本地化工程数据
			ZTWorldDto worldDto = getZTWorldWithoutEmptyTipById(sqliteDB, shareInfo.getWorldId());
			jsonObj = new JSONObject();
			jsonObj.put("id", worldDto.getId());
			jsonObj.put("worldName", worldDto.getWorldName());
			jsonObj.put("worldLabel", worldDto.getWorldLabel());
			jsonObj.put("worldDesc", worldDto.getWorldDesc());
			jsonObj.put("titleThumbPath", "");
			jsonObj.put("latitude", worldDto.getLatitude());
			jsonObj.put("longitude", worldDto.getLongitude());
			jsonObj.put("locationDesc", worldDto.getLocationName());
			JSONObject childsJsonObj = new JSONObject();

			Map<Integer, ZoomTourDto> zoomtourMap = getZoomTourInfoByWorldId(sqliteDB, shareInfo.getWorldId());
			Set<Integer> keies = zoomtourMap.keySet();
			Iterator<Integer> it = keies.iterator();
			while (it.hasNext()) {
				int key = it.next();
				ZoomTourDto zoomtourDto = zoomtourMap.get(key);
				int atId = zoomtourDto.getId();

				if (key != -1) {
					JSONArray childArray = buildChildJSONArray(sqliteDB,
							zoomtourDto, screenWidth, screenHeight, shareInfo);
					childsJsonObj.put(String.valueOf(atId), childArray);
				} else {
					jsonObj.put("title", String.valueOf(atId));
				}
			}

			jsonObj.put("childs", childsJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The stored path was already passed through JSONObject.quote, so toString emits escaped
		// quotes around it; the first replace strips those. The next replaces remove escaped
		// backslashes and the escapes before '/', leaving line-break and other control escapes
		// in place. Quotes and backslashes typed into the description or label are dropped the
		// same way.
		return jsonObj.toString().replace("\\\"", "").replace("\\\\", "").replace("\\/", "/");
	}

	/**
	 * 分享作品数据
	 * 
	 * @param shareInfo
	 *            分享信息（含作品ID）
	 * @return 作品的JSON串
	 */
	public String getZTWorldJSONInfo(ShareInfo shareInfo) {
		DisplayMetrics mMetrics = Utils.getDisplayMetrics(context);
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			return getZTWorldJSONInfo(sqliteDB, shareInfo, mMetrics.widthPixels, mMetrics.heightPixels);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * Returns the DAO's title child id for the work, opening and releasing its own handle.
	 */
	public Integer getTitleChildIdByWorldId(Integer worldId) {
		Integer titleId = null;
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			titleId = worldDao.queryTitleIdByWorldId(sqliteDB, worldId);
			return titleId;
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * Returns only the "childs" object of the share JSON, without work fields or "title", passed
	 * through the same replace calls.
	 */
	public String getZTWorldJSONInfo(SQLiteDatabase sqliteDB, ShareInfo shareInfo, int screenWidth, int screenHeight) {
		JSONObject childsJsonObj = new JSONObject();
		try {
			Map<Integer, ZoomTourDto> zoomtourMap = getZoomTourInfoByWorldId(sqliteDB, shareInfo.getWorldId());
			Set<Integer> keies = zoomtourMap.keySet();
			Iterator<Integer> it = keies.iterator();
			while (it.hasNext()) {
				int key = it.next();
				ZoomTourDto zoomtourDto = zoomtourMap.get(key);
				int atId = zoomtourDto.getId();

				if (key != -1) {
					JSONArray childArray = buildChildJSONArray(sqliteDB, zoomtourDto, screenWidth, screenHeight, shareInfo);
					childsJsonObj.put(String.valueOf(atId), childArray);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childsJsonObj.toString().replace("\\\"", "").replace("\\\\", "").replace("\\/", "/");
	}

	/**
	 * The first element describes the panorama itself: its cloud path (quoted), width, height and
	 * description. Each further element describes one outgoing link: target id "toId", cloud
	 * thumbnail path, this panorama's id as "atId", coordinates as whole percentages of the screen
	 * size, and angle. Each referenced file's size is added to shareInfo's total, so after a full
	 * build the total is the sum over all panoramas and thumbnails.
	 */
	private JSONArray buildChildJSONArray(SQLiteDatabase sqliteDB,
			ZoomTourDto zoomtourDto, int screenWidth, int screenHeight,
			ShareInfo shareInfo) throws JSONException {
		JSONArray childArray = new JSONArray();
		CloudStorageFile stroageFile;
		JSONObject childJSON = new JSONObject();
		String cloudStorageName = FileUploadService.buildStorageFileName(zoomtourDto.getPath());
		// When no storage name can be built from the path, the not-found image URL is used with
		// size 0 and no dimensions.
		if(cloudStorageName != null){
			stroageFile = storageFileDao.queryCloudStorageFileByName(sqliteDB, cloudStorageName);
		}else {
			stroageFile = new CloudStorageFile(FileUploadService.IMAG_NOTFOUND_URL, 0, 0);
		}
		shareInfo.setTotalFileSize(shareInfo.getTotalFileSize() + stroageFile.getSize());
		childJSON.put("path", JSONObject.quote(stroageFile.getStoragePath()));
		childJSON.put("width", stroageFile.getWidth());
		childJSON.put("height", stroageFile.getHeight());
		childJSON.put("childWorldDesc", zoomtourDto.getChildWorldDesc());
		childArray.put(childJSON);

		Map<Integer, ZoomTourThumbDto> thumbsMap = zoomtourDto
				.getThumbMap();
		Set<Integer> keies = thumbsMap.keySet();
		Iterator<Integer> it = keies.iterator();
		while (it.hasNext()) {
			ZoomTourThumbDto child = thumbsMap.get(it.next());
			JSONObject thumbJsonObj = new JSONObject();
			thumbJsonObj.put("toId", child.getId());
			CloudStorageFile storageThumbFile;
			String thumbPath = child.getThumbPath();
			File thumbFile = new File(thumbPath);
			// A thumbnail is looked up by its local path plus ".thumb.jpg" and the local file's
			// modification time; if the local file no longer exists, the not-found URL with size 0
			// is used.
			if (thumbFile.exists()) {
				String cloudStorageThumbName = FileUploadService.buildStorageFileName(thumbPath + ".thumb.jpg", thumbFile.lastModified());
				storageThumbFile = storageFileDao.queryCloudStorageFileByName(sqliteDB, cloudStorageThumbName);
			} else {
				storageThumbFile = new CloudStorageFile(FileUploadService.IMAG_NOTFOUND_URL, 0, 0);
			}
			shareInfo.setTotalFileSize(shareInfo.getTotalFileSize() + storageThumbFile.getSize());
			thumbJsonObj.put("thumbPath", storageThumbFile.getStoragePath());
			thumbJsonObj.put("atId", zoomtourDto.getId());
			int coorX = child.getCoordinateX();
			int coorY = child.getCoordinateY();
			// Pixel positions become rounded percentages of the screen: x 320 on a 1080-wide
			// screen gives 320/1080*100 = 29.6, stored as 30. parseZoomTourDtoFromJSONObject turns
			// percentages back into pixels against the viewer's content size.
			int shareCoorX = Math.round(((float) coorX / screenWidth) * 100);
			int shareCoorY = Math.round(((float) coorY / screenHeight) * 100);
			thumbJsonObj.put("coordinatex", shareCoorX);
			thumbJsonObj.put("coordinatey", shareCoorY);
			thumbJsonObj.put("angle", child.getAngle());
			childArray.put(thumbJsonObj);
		}
		return childArray;
	}

	/**
	 * Returns five arrays in fixed order: index 0 the children's image paths (column 6), 1 their
	 * thumb paths (column 7), then the title thumbnail, cover and title entries, each holding the
	 * work's title path (column 6), or null if the work row is absent. Child arrays are sized by
	 * the row count and filled by cursor position, so they follow the query order.
	 */
	public List<String[]> getCloudStorageFilesByWorldId(Integer worldId) {
		List<String[]> pathList = new ArrayList<String[]>();
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			Cursor childCurosr = worldDao.queryChildWorldsByWorldId(sqliteDB, worldId);
			int childCount = childCurosr.getCount();
			String[] imagePaths = new String[childCount];
			String[] thumbPaths = new String[childCount];
			while (childCurosr != null && childCurosr.moveToNext()) {
				int index = childCurosr.getPosition();
				imagePaths[index] = childCurosr.getString(6);
				thumbPaths[index] = childCurosr.getString(7);
			}
			DBUtil.releaseCursor(childCurosr);
			pathList.add(imagePaths);
			pathList.add(thumbPaths);

			String[] titleThumbPaths = new String[1];
			String[] titlePaths = new String[1];
			String[] coverPath = new String[1];
			Cursor worldCursor = worldDao.queryZTWorldById(sqliteDB, worldId);
			if(worldCursor != null && worldCursor.moveToFirst()){
				String titlePath = worldCursor.getString(6);
				titleThumbPaths[0] =  titlePath;
				titlePaths[0] =  titlePath;
				coverPath[0] =  titlePath;
			}
			
			pathList.add(titleThumbPaths);
			pathList.add(coverPath);
			pathList.add(titlePaths);
			DBUtil.releaseCursor(worldCursor);
			DBUtil.releaseSQLiteDB(sqliteDB);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}

		return pathList;
	}
	
	/**
	 * 传输world相关文件到云存储
	 * @param storageType world文件的不同类型
	 * @param oriPath world文件所在原始路径
	 * @param cachePath world文件所在缓存路径（加密路径）
	 * @param lastModefied world文件修改时间
	 * @param width world图片的宽
	 * @param height world图片的高
	 * @param size world图片的size
	 * @param fileEntity 传输内容
	 * @return 云存储路径
	 * @throws ZTException 
	 */
	public String cloudStorageWorldFile(int storageType, String oriPath, String cachePath, 
			long lastModefied, int width, int height, long size, FileEntity fileEntity) throws ZTException {
		
		String fileName;
		//根据不同文件类型生成不同的文件摘要
		if(storageType == STORAGE_TYPE_WORLD_COVER_WITHOUT_WATERMARK ||
				storageType == STORAGE_TYPE_WORLD_COVER){
			fileName = FileUploadService.buildStorageFileName(oriPath, lastModefied, WORLD_COVER_WATERMARK_VERSION, storageType);
		}
		else {
			fileName = FileUploadService.buildStorageFileName(oriPath, lastModefied);
		}
		String cloudStroagePath = storageFileDao.queryStoragePathByName(fileName);
		if(cloudStroagePath == null){
			String storageRootPath = null;
			// storageType must be one of the six constants; any other value leaves the root folder
			// null.
			switch (storageType) {
			case STORAGE_TYPE_WORLD_IMG:
				storageRootPath = "android/image/";
				break;
			case STORAGE_TYPE_WORLD_THUMB:
				storageRootPath = "android/thumbnail/";
				break;
			case STORAGE_TYPE_WORLD_TITLE_THUMB:
				storageRootPath = "android/titlethumbnail/";
				break;
			case STORAGE_TYPE_WORLD_COVER:
			case STORAGE_TYPE_WORLD_COVER_WITHOUT_WATERMARK:
				storageRootPath = "android/cover/";
				break;
			case STORAGE_TYPE_WORLD_TITLE:
				storageRootPath = "android/title/";
				break;
			}
			// The suffix is taken from cachePath, not from oriPath.
			String suffix = StringUtil.getSuffix(cachePath);
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/", Locale.CHINA);
			String dateStr = format.format(date);
			String objectKey = new StringBuilder(storageRootPath)
				.append(dateStr)
				.append(FileUploadService.encryptFileName(fileName))
				.append(suffix)
				.toString();
			// The content type is JPG for every storage type.
			cloudStroagePath = fileUploadService.uploadFile(objectKey, HttpContentType.JPG.toString(), fileEntity);
			storageFileDao.saveCloudStorageFile(fileName, cloudStroagePath, width, height, size);
		}
		return cloudStroagePath;
	}
	
	/**
	 * Sina share as a chain of asynchronous steps, each started from the previous step's next:
	 * read the uid, read the user, send the share JSON with the user's name and avatar, post the
	 * text plus the returned URL with the cover image and location, then report the post id back.
	 * A failing Step sends 4620 with its own string and the chain stops. The work is marked synced
	 * as soon as the server returns it, before the post. location must be non-null; a null
	 * latitude or longitude is sent as "".
	 */
	@Deprecated
	public void shareZTWorld2SinaWeibo(AsyncTaskCache asyncTaskCache, Oauth2AccessToken accessToken,
			Integer worldId, String coverPath, String titleThumbPath,
			int platformCode, String shareText, Location location, RequestListener listener, Handler handler) {
		// one step: its answer goes on to the next; a failure shows the screen's error (4620) with the step's text
		abstract class Step implements RequestListener, com.weibo.sdk.android.net.RequestListener {
			/**
			 * Resource id of the text sent with 4620 when this step fails.
			 */
			final int errorRes;

			Step(int errorRes) {
				this.errorRes = errorRes;
			}

			abstract void next(JSONObject answer) throws JSONException;

			/**
			 * next runs only while the task has not exited early; a reply that is not JSON, or
			 * lacks a key next reads, is reported as this step's failure.
			 */
			public void onComplete(String response) {
				try {
					if (!asyncTaskCache.getIsEarlyExit()) next(new JSONObject(response));
				} catch (JSONException e) {
					onError(null);
				}
			}

			/**
			 * Transport and permission failures lead to the same 4620 report as server errors.
			 */
			public void onIOException(IOException e) {
				onError(null);
			}

			public void onPermissionError(WeiboException e) {
				onError(e);
			}

			public void onError(WeiboException e) {
				if (!asyncTaskCache.getIsEarlyExit()) {
					Message msg = handler.obtainMessage(4620);
					msg.getData().putString("errorMsg", context.getString(errorRes));
					handler.sendMessage(msg);
				}
			}
		}
		// the steps that the sharing dialog counts (4614-4619): the Sina user, the world on the server, the post, its tag
		handler.sendEmptyMessage(4614);
		new AccountAPI(accessToken).getUid(new Step(R.string.localcenter_share_error_get_user_info) {
			void next(JSONObject uid) throws JSONException {
				new UsersAPI(accessToken).show(uid.getLong("uid"), new Step(R.string.localcenter_share_error_get_user_info) {
					void next(JSONObject user) throws JSONException {
						handler.sendEmptyMessage(4615);
						DisplayMetrics metrics = Utils.getDisplayMetrics(context);
						String json = getZTWorldJSONInfo(new ShareInfo(worldId), metrics.widthPixels, metrics.heightPixels, platformCode);
						ZTWorldAPI api = new ZTWorldAPI();
						api.shareWorld(context, json, user.getString("name"), user.getString("profile_image_url"), titleThumbPath, platformCode,
								new Step(R.string.localcenter_share_error_sync_data) {
							void next(JSONObject world) throws JSONException {
								// The server's id for the shared work is kept for the last step,
								// where shareCallback sends it with the post's "idstr".
								int shareId = world.getInt("worldId");
								updateWorldSync(worldId);
								handler.sendEmptyMessage(4616);
								new StatusesAPI(accessToken).uploadUrlText(shareText + world.getString("url"), coverPath,
										location.getLatitude() == null ? "" : location.getLatitude().toString(),
										location.getLongitude() == null ? "" : location.getLongitude().toString(),
										new Step(R.string.network_error) {
									void next(JSONObject status) throws JSONException {
										handler.sendEmptyMessage(4617);
										api.shareCallback(context, shareId, coverPath, titleThumbPath, status.getString("idstr"),
												new Step(R.string.localcenter_share_error_sync_data) {
											void next(JSONObject result) {
												// The last two progress codes are sent together, as
												// no further request follows.
												handler.sendEmptyMessage(4618);
												handler.sendEmptyMessage(4619);
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}


	/**
	 * 分享到微信
	 * 
	 * @param asyncTaskCache
	 *            异步线程是否提前结束标志
	 * @param worldId
	 *            作品ID
	 * @param coverPath
	 *            封面图路径
	 * @param titleThumbPath
	 *            封面图的云存储路径
	 * @param platformCode
	 *            判断分享平台
	 * @param shareText
	 *            需要分享的文字
	 * @param handler
	 */
	@Deprecated
	public void shareZTWorld2Weixin(AsyncTaskCache asyncTaskCache, 
			Integer worldId, String coverPath, String titleThumbPath,
			int platformCode, String shareText, Location location,final Handler handler) {
		// Uploads the share JSON with a fixed author name and avatar from resources, then hands
		// the returned URL back instead of posting: success sends 4616 and then 4621 carrying
		// "shareText" and "shareURL". Transport and server errors send 4620 with the sync-data
		// text, permission errors 4103, and a reply without "url" or "worldId" 4620 through
		// commontFailed. The JSON is built with platform code 1, while platformCode itself goes to
		// shareWorld.
		DisplayMetrics mMetrics = Utils.getDisplayMetrics(context);
		ShareInfo shareInfo = new ShareInfo(worldId);
		String json = getZTWorldJSONInfo(shareInfo, mMetrics.widthPixels,
				mMetrics.heightPixels, 1);
		
		String authorName = context.getString(R.string.localcenter_share_weixin_user_name);
		String authorAvatar = context.getString(R.string.maintain_avatar_notfound_link);
		handler.sendEmptyMessage(4615);
		ZTWorldAPI ztworldApi = new ZTWorldAPI();
		ztworldApi.shareWorld(context, json, authorName, authorAvatar, titleThumbPath, platformCode,
				new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						if(!asyncTaskCache.getIsEarlyExit()){
							Message msg = new Message();
							msg.what = 4620;
							Bundle data = new Bundle();
							data.putString("errorMsg", context.getString(R.string.localcenter_share_error_sync_data));
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onError(WeiboException arg0) {
						if(!asyncTaskCache.getIsEarlyExit()){
							Message msg = new Message();
							msg.what = 4620;
							Bundle data = new Bundle();
							data.putString("errorMsg", context.getString(R.string.localcenter_share_error_sync_data));
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onPermissionError(WeiboException arg0) {
						if (!asyncTaskCache.getIsEarlyExit()) {
							commontFailed(
									4103,
									context.getResources().getString(
											R.string.permission_error),
									handler);
						}
					}

					@Override
					public void onComplete(String result) {
						if (!asyncTaskCache.getIsEarlyExit()) {
							try {
								JSONObject jsObject = new JSONObject(result);
								String worldURL = jsObject.getString("url");
								Integer shareId = jsObject.getInt("worldId");
								String microblog = shareText;
								handler.sendEmptyMessage(4616);
								Message msg = new Message();
								msg.what = 4621;
								Bundle data = new Bundle();
								data.putString("shareText", microblog);
								data.putString("shareURL", worldURL);
								msg.setData(data);
								handler.sendMessage(msg);
								// The world is marked synced only once the reply has been parsed.
								updateWorldSync(worldId);
							} catch (JSONException e) {
								e.printStackTrace();
								commontFailed(4620, context.getString(R.string.localcenter_share_error_sync_data), handler);
							}
						}
					}
				});
	}



	/**
	 * Sets is_synced to 1; updateZTWorld is what sets it back to 0.
	 */
	public void updateWorldSync(Integer worldId) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		try {
			ContentValues values = new ContentValues();
			values.put("is_synced", 1);
			worldDao.updateZTWorldAttr(sqliteDB, values, worldId);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	public void reShare2Sina(AsyncTaskCache taskCache,
			Oauth2AccessToken accessToken, String desc,
			ShowWorldDto showWorldDto, Handler handler) {
		

	}

	public void share2Sina(AsyncTaskCache taskCache,
			Oauth2AccessToken accessToken, String desc,
			ShowWorldDto showWorldDto, Handler handler) {

	}

	@Deprecated
	public void reShare2Weixin(AsyncTaskCache taskCache,
			ShowWorldDto showWorldDto, Handler handler) {

	}

	/**
	 * 获取指定作品的全景图信息集合
	 * @param zoomtourSource	作品的全景图集合
	 * @param worldId	作品id
	 * @param limit	每页最大条目数
	 */
	@Deprecated
	public void getFirstPageZoomtourInfo(final AsyncTaskCache asyncTaskCache, final Map<Integer, ZoomTourDto> zoomtourSource,
			Integer worldId, Integer limit, Handler handler){
		// Loads the first page of up to limit panoramas of an online work, parses them against the
		// screen size, downloads each image into zoomtourSource, stores the title panorama under
		// -1 and sends 4865 with the ShowWorldDto and the whole source map. Network failures send
		// 4097; a JSON error is only printed, so no message follows. zoomtourSource must be a
		// HashMap, since it is cast to one for the bundle.
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		final DisplayMetrics metrics = Utils.getDisplayMetrics(context);
		worldAPI.queryHTWorld(context, worldId, limit, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncTaskCache.getIsEarlyExit()) {
					commontFailed(
							4103,
							context.getResources().getString(
									R.string.permission_error),
							handler);
				}
			}
			@Override
			public void onIOException(IOException e) {
				if(!asyncTaskCache.getIsEarlyExit()){
					Message msg = new Message();
					msg.what = 4097;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncTaskCache.getIsEarlyExit()){
					Message msg = new Message();
					msg.what = 4097;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncTaskCache.getIsEarlyExit()){
					JSONObject worldJSONObj;
					try {
						worldJSONObj = new JSONObject(result).getJSONObject("htworld");
						ShowWorldDto showWorldDto = ZTWorldMaintainService.buildShowWorldDtoFromJSONObject(worldJSONObj);
						Integer titleId = worldJSONObj.getInt("title");
						JSONArray jsonArray = worldJSONObj.getJSONArray("childs");
						Map<Integer, ZoomTourDto> zoomtourMap = 
								parseZoomTourInfoFromJSONArray(context, metrics.widthPixels, metrics.heightPixels, jsonArray);
						
						addZoomTourInfo2Source(asyncTaskCache, zoomtourSource, zoomtourMap, handler);

						// If this page lacks the title id, key -1 is set to null.
						ZoomTourDto titleZoomTourDto = zoomtourMap.get(titleId);
						zoomtourSource.put(-1, titleZoomTourDto);
						
						// Checked again because the downloads above can take long and the caller
						// may have exited meanwhile.
						if(!asyncTaskCache.getIsEarlyExit()){
							Message msg = new Message();
							msg.what = 4865;
							Bundle bundle = new Bundle();
							bundle.putSerializable("worldInfo", showWorldDto);
							bundle.putSerializable("zoomtourInfo", (HashMap<Integer, ZoomTourDto>)zoomtourSource);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取封面全景图所有子作品
	 * @param contentWidth	内容宽
	 * @param contentHeight	内容高
	 * @param asyncTaskCache	异步缓存
	 * @param zoomtourSource	所有全景图信息集合
	 * @param worldId	作品id
	 * @param limit	最大值
	 * @param handler
	 */
	public void queryTitleChildWorldPage(final int contentWidth, final int contentHeight, 
			final AsyncTaskCache asyncTaskCache, final Map<Integer, ZoomTourDto> zoomtourSource,
			Integer worldId, Integer limit, Handler handler){
		// Same flow for the title panorama's children, converted against the given content size;
		// success sends 4865 with only the source map, and every failure, bad JSON included, sends
		// 4869's sibling code 4868.
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		
		worldAPI.queryTitleChildWorldPage(context, worldId, limit, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncTaskCache.getIsEarlyExit()) {
					commontFailed(
							4103,
							context.getResources().getString(
									R.string.permission_error),
							handler);
				}
			}
			@Override
			public void onIOException(IOException e) {
				if(!asyncTaskCache.getIsEarlyExit()){
					Message msg = new Message();
					msg.what = 4868;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncTaskCache.getIsEarlyExit()){
					Message msg = new Message();
					msg.what = 4868;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncTaskCache.getIsEarlyExit()){
					JSONObject worldJSONObj;
					try {
						worldJSONObj = new JSONObject(result).getJSONObject("htworld");
						Integer titleId = worldJSONObj.getInt("title");
						JSONArray jsonArray = worldJSONObj.getJSONArray("childs");
						Map<Integer, ZoomTourDto> zoomtourMap = 
								parseZoomTourInfoFromJSONArray(context, contentWidth, contentHeight, jsonArray);
						
						addZoomTourInfo2Source(asyncTaskCache, zoomtourSource, zoomtourMap, handler);

						ZoomTourDto titleZoomTourDto = zoomtourMap.get(titleId);
						zoomtourSource.put(-1, titleZoomTourDto);
						
						if(!asyncTaskCache.getIsEarlyExit()){
							Message msg = new Message();
							msg.what = 4865;
							Bundle bundle = new Bundle();
							bundle.putSerializable("zoomtourInfo", (HashMap<Integer, ZoomTourDto>)zoomtourSource);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4868, context.getString(R.string.network_error), handler);
					}
				}
			}
		});
	}

	/**
	 * 一次性获取最多limit条目的数据
	 * @param contentWidth	内容宽
	 * @param contentHeight	内容高
	 * @param asyncTaskCache	异步缓存
	 * @param zoomtourSource	所有全景图信息集合
	 * @param worldId	作品id
	 * @param tourInfo	指定的全景图信息
	 * @param limit	最大值
	 * @param handler
	 */
	public void addMoreZoomtourInfo(int contentWidth, int contentHeight,
			final AsyncTaskCache asyncTaskCache,
			final Map<Integer, ZoomTourDto> zoomtourSource,
			Integer worldId, final ZoomTourThumbInfo tourInfo, Integer limit, Handler handler){
		// Loads a page of up to limit panoramas below tourInfo's panorama and merges them into
		// zoomtourSource without touching key -1. Success sends 4867 carrying tourInfo back under
		// "zoomtourThumbInfo"; every failure, bad JSON included, sends 4869.
		ZTWorldAPI worldAPI = new ZTWorldAPI();
		
		worldAPI.queryChildWorldPage(context, worldId, tourInfo.getTourId(), limit, new RequestListener() {
			
			@Override
			public void onPermissionError(WeiboException arg0) {
				if (!asyncTaskCache.getIsEarlyExit()) {
					commontFailed(
							4103,
							context.getResources().getString(
									R.string.permission_error),
							handler);
				}
			}
			@Override
			public void onIOException(IOException e) {
				if(!asyncTaskCache.getIsEarlyExit()){
					Message msg = new Message();
					msg.what = 4869;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(WeiboException e) {
				if(!asyncTaskCache.getIsEarlyExit()){
					Message msg = new Message();
					msg.what = 4869;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", context.getString(R.string.network_error));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onComplete(String result) {
				if(!asyncTaskCache.getIsEarlyExit()){
					JSONObject worldJSONObj;
					try {
						worldJSONObj = new JSONObject(result).getJSONObject("htworld");
						JSONArray jsonArray = worldJSONObj.getJSONArray("childs");
						Map<Integer, ZoomTourDto> zoomtourMap = 
								parseZoomTourInfoFromJSONArray(context, contentWidth, contentHeight, jsonArray);
						
						addZoomTourInfo2Source(asyncTaskCache, zoomtourSource, zoomtourMap, handler);

						if(!asyncTaskCache.getIsEarlyExit()){
							Message msg = new Message();
							msg.what = 4867;
							Bundle bundle = new Bundle();
							bundle.putSerializable("zoomtourThumbInfo", tourInfo);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4869, context.getString(R.string.network_error), handler);
					}
				}
			}
		});
	}

	
	/**
	 * Downloads each parsed panorama's image and puts the dto into zoomtourSource, replacing any
	 * entry with the same id, then sends 4866 with whole-percent progress: with 3 entries, 33, 66
	 * and 100. An empty map sends nothing, so the division never runs with a zero total. Once the
	 * early-exit flag is set the loop stops and the remaining entries are not merged.
	 */
	public void addZoomTourInfo2Source(final AsyncTaskCache asyncTaskCache,
			final Map<Integer, ZoomTourDto> zoomtourSource,
			final Map<Integer, ZoomTourDto> zoomtourMap, Handler handler){
		int totalProgress = zoomtourMap.size();
		int progress = 0;
		Set<Integer> keies = zoomtourMap.keySet();
		Iterator<Integer> it = keies.iterator();
		while(it.hasNext() && !asyncTaskCache.getIsEarlyExit()){
			Integer key = it.next();
			ZoomTourDto zoomtourDto = zoomtourMap.get(key);
			//设置全景图的路径(预加载bitmap)
			preloadingZoomtourImages(zoomtourDto);
			zoomtourSource.put(key, zoomtourDto);
			progress++;
			Message msg = new Message();
			msg.what = 4866;
			Bundle bundle = new Bundle();
			bundle.putSerializable("progress", progress * 100 / totalProgress);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 预加载全景图的大量数据
	 * @param zoomtourDto
	 */
	public void preloadingZoomtourImages(ZoomTourDto zoomtourDto){
		String urlString = zoomtourDto.getPath();
		try{
			zoomtourDto.setPath(ImageFetcher.downloadBitmapUnCatchException(context,urlString).getAbsolutePath());
		}catch (IOException e) {
			try{
				zoomtourDto.setPath(ImageFetcher.downloadBitmapUnCatchException(context,FileUploadService.IMAG_NOTFOUND_URL).getAbsolutePath());
			}catch (IOException ex) {
				zoomtourDto.setPath(null);
			}
		}
	}

	/**
	 * Converts a "childs" array into a map by panorama id; a later element with the same id
	 * replaces an earlier one. Thumb centres are kept between the thumb radius (half the
	 * zoomtour_part_thumb_size dimension) and the content size minus that radius, so a whole thumb
	 * stays inside: a 100 px thumb on 1080 px wide content allows x from 50 to 1030. A JSON error
	 * stops the loop and returns the entries parsed so far.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, ZoomTourDto> parseZoomTourInfoFromJSONArray(Context context, int contentWidth, int contentHeight, JSONArray jsonArray){
		Map<Integer, ZoomTourDto> zoomtourMap = new HashMap<Integer, ZoomTourDto>();
		int thumbRadius = context.getResources().getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size)/2;
		int maxY = contentHeight  - thumbRadius;
		int maxX = contentWidth - thumbRadius;
		try {
			for(int i=0;i<jsonArray.length();i++){
				ZoomTourDto zoomtourDto = parseZoomTourDtoFromJSONObject(contentWidth, contentHeight, thumbRadius, maxX, maxY, jsonArray.getJSONObject(i));
				zoomtourMap.put(zoomtourDto.getId(), zoomtourDto);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zoomtourMap;
	}
	
	/**
	 * Same conversion, keeping array order and duplicates in a list.
	 */
	public static List<ZoomTourDto> parseZoomTourInfoListFromJSONArray(Context context, int contentWidth, int contentHeight, JSONArray jsonArray){
		List<ZoomTourDto> zoomTourDtoList = new ArrayList<ZoomTourDto>();
		int thumbRadius = context.getResources().getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size)/2;
		int maxY = contentHeight  - thumbRadius;
		int maxX = contentWidth - thumbRadius;
		try {
			for(int i=0;i<jsonArray.length();i++){
				ZoomTourDto zoomtourDto = parseZoomTourDtoFromJSONObject(contentWidth, contentHeight, thumbRadius, maxX, maxY, jsonArray.getJSONObject(i));
				zoomTourDtoList.add(zoomtourDto);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zoomTourDtoList;
	}
	
	/**
	 * Each element holds the panorama in "child" and its links in "thumbs". Percent coordinates
	 * become pixels against the content size and are then clamped: coordinatex 30 on 1080 px gives
	 * 1080*30/100 = 324, kept as is; coordinatex 2 gives 21.6, rounded to 22 and raised to a
	 * radius of 50. Reading the percentage into a float keeps the fraction until Math.round.
	 */
	public static ZoomTourDto parseZoomTourDtoFromJSONObject(int contentWidth, int contentHeight, int thumbRadius,
			int maxX, int maxY, JSONObject jsonObject) throws JSONException{
		JSONObject zoomtourJSON = jsonObject.getJSONObject("child");
		JSONArray thumbJSONArray = jsonObject.getJSONArray("thumbs");
		ZoomTourDto zoomtourDto = new ZoomTourDto(zoomtourJSON.getInt("id"), zoomtourJSON.getString("childWorldDesc"), 
				zoomtourJSON.getInt("worldId"), zoomtourJSON.getString("path"), zoomtourJSON.getInt("isTitle"));
		for(int k = 0;k<thumbJSONArray.length();k++){
			JSONObject thumbJSON = thumbJSONArray.getJSONObject(k);
			float coorX = thumbJSON.getInt("coordinatex");
			float coorY = thumbJSON.getInt("coordinatey");
			ZoomTourThumbDto thumbDto = new ZoomTourThumbDto(thumbJSON.getInt("toId"), 
					filterCoordinate(maxX, thumbRadius, Math.round(contentWidth * coorX / 100)), 
					filterCoordinate(maxY, thumbRadius, Math.round(contentHeight * coorY / 100)),
					thumbJSON.getString("thumbPath"), thumbJSON.getInt("angle"));
			zoomtourDto.addThumb(thumbDto);
		}
		return zoomtourDto;
	}

	/**
	 * Builds a ZTWorldDto from a work JSON object with both dates set to now, empty short
	 * description and short location name, 0 in the int position, and "locationAddr" optional
	 * (null when absent). Any other absent key prints the error and returns null.
	 */
	public static ZTWorldDto parseZTWorldDtoFomrJSONObject(JSONObject jsonObject) {
		ZTWorldDto world = null;
		try {
			world = new ZTWorldDto(jsonObject.getInt("id"), 
					jsonObject.getString("worldName"), 
					jsonObject.getString("worldDesc"), 
					"", jsonObject.getString("worldLabel"),
					new Date(), new Date(), 
					jsonObject.getString("titlePath"), 
					jsonObject.getString("titleThumbPath"), 
					jsonObject.getString("coverPath"), 
					0, 
					jsonObject.getDouble("latitude"), 
					jsonObject.getDouble("longitude"), 
					jsonObject.getString("locationDesc"), 
					"", 
					jsonObject.optString("locationAddr", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return world;
	}

	/**
	 * Clamps coor into [min, max]: with min 50 and max 1030, 20 becomes 50 and 1100 becomes 1030.
	 * If max is below min, values under min become min and all others become max.
	 */
	private static int filterCoordinate(int max, int min, int coor) {
		if(coor < min || coor > max){
			if(coor < min){
				coor = min;
			}else {
				coor = max;
			}
		}
		return coor;
	}

	/**
	 * 修改作品位置信息
	 */
	public void updateWorldLocation(Integer worldId, String name, String addr, Double latidute, Double longitude) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		ContentValues values = new ContentValues();
		values.put("latitude", latidute);
		values.put("longitude", longitude);
		values.put("location_name", name);
		values.put("location_addr", addr);
		try {
			worldDao.updateZTWorldAttr(sqliteDB, values, worldId);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}

	/**
	 * 根据作品id获取作品实体
	 */
	public ZTWorld getWorldById(Integer worldId) {
		ZTWorld world = null;
		SQLiteDatabase sqliteDB = getSQLiteDB();
		Cursor cursor = null;
		try{
			cursor = worldDao.queryZTWorldById(sqliteDB, worldId);
			if(cursor != null && cursor.moveToNext()){
				world = ZTWorldDao.buildZTWorldByCursor(cursor);
			}
		}finally{
			DBUtil.releaseResource(cursor, sqliteDB);
		}
		return world;
	}

	/**
	 * 修改作品分享信息
	 * @param shareId
	 * @param worldURL
	 * @param titleThumbPath
	 */
	public void updateWorldShareInfo(Integer id, Integer shareId, String worldURL, String coverPath, String titleThumbPath) {
		SQLiteDatabase sqliteDB = getSQLiteDB();
		ContentValues values = new ContentValues();
		values.put("share_id", shareId);
		values.put("world_url", worldURL);
		values.put("cover_path", coverPath);
		values.put("title_thumb_path", titleThumbPath);
		try {
			worldDao.updateZTWorldAttr(sqliteDB, values, id);
		} finally {
			DBUtil.releaseSQLiteDB(sqliteDB);
		}
	}
	/**
	 * 根据作品Id查询子世界数量
	 * @param worldId
	 * @return
	 */
	public int  getChildWorldCount(Integer worldId){
		int  childCount =-1;
		Cursor childCurosr = null;
		if(worldId != null){
			SQLiteDatabase sqliteDB = getSQLiteDB();
			try{
				childCurosr = worldDao.queryChildWorldsByWorldId(sqliteDB, worldId);
		        childCount = childCurosr.getCount();
			}catch(Exception e){
				return    childCount;
			}finally{
				if(childCurosr!=null)
					childCurosr.close();
				sqliteDB.close();
			}
		}
		return childCount;
	}
}
