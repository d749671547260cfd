/*
 * Builds and runs SQLite statements for the zhitu_world table and its child table
 * zhitu_child_world, and turns rows and JSON into world objects. There is one instance, created
 * from the application context. Callers pass in an open SQLiteDatabase and keep ownership of it.
 * The query methods that return a Cursor leave it open for the caller to close;
 * queryZoomTourByWorldId, queryZTWorlCountdByTitleThumbPath and queryTitleIdByWorldId read their
 * cursor and release it in a finally block. The static builders read cursor columns by position,
 * so they depend on the table's column order.
 */
package com.telrolin.htsg.localcenter.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;
import com.telrolin.htsg.common.pojo.ZTChildWorld;
import com.telrolin.htsg.common.pojo.ZTWorld;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTWorldDao extends BaseDao {
	/**
	 * The singleton keeps the application context of the context from the first getInstance call.
	 */
	private static ZTWorldDao dao = null;

	private ZTWorldDao(Context context) {
		super(context);
	}

	/**
	 * 
	 * 获取调用Dao的唯一实例
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static ZTWorldDao getInstance(Context context) {
		// Lazy creation without synchronization; the first caller's application context is kept.
		if (null == dao) {
			dao = new ZTWorldDao(context.getApplicationContext());
		}
		return dao;
	}

	/**
	 * 插入Zoom Tour 对象（最外层的无Icon的Zoom Tour）
	 * 
	 * @param sqliteDB
	 * @param values
	 * @return
	 */
	public Integer saveZTWorld(SQLiteDatabase sqliteDB, ContentValues values) {
		// insert returns the new row id, or -1 on failure, which is then returned as the Integer
		// -1.
		Long id = sqliteDB.insert("zhitu_world", null,
				values);
		return id.intValue();
	}

	/**
	 * 插入ZoomTour Child Object
	 * 
	 * @param sqliteDB
	 * @param values
	 * @return
	 */
	public Integer saveZTChildWorld(SQLiteDatabase sqliteDB, ContentValues values) {
		Long id = sqliteDB.insert("zhitu_child_world", null,
				values);
		return id.intValue();
	}

	/**
	 * 查询全部的Zoom Tour列表
	 * 
	 * @param sqliteDB
	 * @return
	 */
	public Cursor queryAllZTWorld(SQLiteDatabase sqliteDB) {
		// Newest modification first.
		String orderBy = "date_modified" + " desc";
		Cursor cursor = sqliteDB.query("zhitu_world",
				null, null, null, null, null, orderBy);
		return cursor;
	}

	/**
	 * 通过ID查询SQLITE中的ZOOMTOUR，通常只会有一条数据
	 * 
	 * @param sqliteDB
	 * @param id
	 * @return
	 */
	public Cursor queryZTWorldById(SQLiteDatabase sqliteDB, Integer id) {
		StringBuilder selection = new StringBuilder();
		selection.append("_id").append("=?");
		// The id is bound as a parameter, so a null id throws at id.toString().
		Cursor cursor = sqliteDB.query("zhitu_world",
				null, selection.toString(), new String[] { id.toString() }, null,
				null, null);
		return cursor;
	}

	/**
	 * 更新ZOOMTOUR记录
	 * 
	 * @param sqliteDB
	 * @param values
	 * @param id
	 * @return
	 */
	public Integer updateZTWorldAttr(SQLiteDatabase sqliteDB, ContentValues values,
			Integer id) {
		StringBuilder where = new StringBuilder();
		where.append("_id").append("=?");
		// Returns how many rows matched the id, 0 if none.
		int count = sqliteDB.update("zhitu_world", values,
				where.toString(), new String[] { id.toString() });
		return count;
	}

	/**
	 * 删除Zoom Tour
	 * 
	 * @param sqliteDB
	 * @param id
	 */
	public void delectZTWorld(SQLiteDatabase sqliteDB, Integer id) {
		StringBuilder where = new StringBuilder();
		where.append("_id").append("=?");
		sqliteDB.delete("zhitu_world", where.toString(),
				new String[] { id.toString() });
	}

	/**
	 * 删除World关联的所有ChildWorld
	 * 
	 * @param sqliteDB
	 * @param worldId
	 */
	public void deleteZTChildWorldByWorldId(SQLiteDatabase sqliteDB, Integer worldId) {
		StringBuilder where = new StringBuilder();
		where.append("world_id").append("=?");
		// String.valueOf turns a null worldId into the text "null" instead of throwing.
		sqliteDB.delete("zhitu_child_world",
				where.toString(), new String[] { String.valueOf(worldId) });
	}

	/**
	 * 通过引用的主键，查询引用子Zoom Tour<br/>
	 * select * from zhitu_child_world where world_id=xxx
	 * 
	 * @param sqliteDB
	 * @param worldId
	 * @return
	 */
	public Map<Integer, ZTChildWorld> queryZoomTourByWorldId(SQLiteDatabase sqliteDB,Integer worldId) {
		StringBuilder selection = new StringBuilder();
		selection.append("world_id").append("=?");

		ZTChildWorld childWorld;
		Map<Integer, ZTChildWorld> childWorldMap = new HashMap<Integer, ZTChildWorld>();

		Cursor cursor = null;
		try {
			cursor = sqliteDB
					.query("zhitu_child_world",
							null, selection.toString(),
							new String[] { String.valueOf(worldId) }, null, null,
							null);
			// A null projection returns every column in table order, so indexes 0 to 9 below
			// follow the zhitu_child_world column order, with _id first.
			while (null != cursor && cursor.moveToNext()) {
				Integer childId = cursor.getInt(0);
				childWorld = new ZTChildWorld(childId, cursor.getString(1),
						cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
						cursor.getInt(5), cursor.getString(6),
						cursor.getString(7), cursor.getInt(8), cursor.getInt(9));
				// Keyed by each child's _id; if there are no rows, an empty map is returned.
				childWorldMap.put(childId, childWorld);
			}
		} finally {
			// Runs even if reading a row throws, so the cursor is always released.
			DBUtil.releaseCursor(cursor);
		}
		
		return childWorldMap;
	}
	
	public Cursor queryChildWorldsByWorldId(SQLiteDatabase sqliteDB,Integer worldId){
		StringBuilder selection = new StringBuilder();
		selection.append("world_id").append("=?");
		Cursor cursor = sqliteDB
				.query("zhitu_child_world",
						null, selection.toString(),
						new String[] { String.valueOf(worldId) }, null, null,
						null);
		return cursor;
	}
	
	/**
	 * 依照标题缩略图路径，查询是否有重复数据的Counter值
	 * @param sqliteDB
	 * @param titleThumbPath
	 */
	public int queryZTWorlCountdByTitleThumbPath(SQLiteDatabase sqliteDB,String titleThumbPath){
		StringBuilder selection = new StringBuilder();
		selection.append("title_thumb_path").append("=?");
		Cursor cursor = null;
		int count = 0;
		try{
			cursor = sqliteDB.query("zhitu_world", null, selection.toString(), new String[]{String.valueOf(titleThumbPath)}, null, null, null);
			// The count is the number of rows with this thumbnail path; 0 means no existing row
			// uses it.
			count = cursor.getCount();
		}finally{
			DBUtil.releaseCursor(cursor);
		}
		return count;
	}
	
	/**
	 * 通过WORLD_ID查询TITLE ID<br/>
	 * select _id from zhitu_child_world where world_id=xxx and is_title=1
	 * @param sqliteDB
	 * @param worldId
	 * @return
	 */
	public int queryTitleIdByWorldId(SQLiteDatabase sqliteDB,Integer worldId){
		// Stays 0 when no child row is marked as the title.
		Integer titleId = 0;
		StringBuilder selection = new StringBuilder();
		selection.append("world_id").append("=? and ").append("is_title").append("=?");
		String column[] = {"_id"};
		
		Cursor cursor = null;
		try{
			// is_title is bound as the text "1"; only the first matching row is read.
			cursor = sqliteDB.query("zhitu_child_world", column, selection.toString(), new String[]{String.valueOf(worldId),String.valueOf(1)}, null, null, null);
			if(null != cursor && cursor.moveToNext()){
				titleId = cursor.getInt(0);
			}
		}finally{
			DBUtil.releaseCursor(cursor);
		}
		
		return titleId;
	}
	
	
	/**
	 * 通过Cursor创建一个ZoomTour对象
	 * @param cursor
	 * @return
	 */
	public static ZTWorld buildZTWorldByCursor(Cursor cursor){
		// The cursor must already be on a row; it is neither moved nor closed, and columns 0 to 15
		// are mapped by position.
		ZTWorld zt = new ZTWorld(cursor.getInt(0),
				cursor.getString(1), cursor.getString(2),
				cursor.getString(3),cursor.getLong(4), cursor.getLong(5), 
				cursor.getString(6), cursor.getString(7),
				cursor.getString(8), cursor.getInt(9), 
				cursor.getDouble(10),cursor.getDouble(11),
				cursor.getString(12), cursor.getString(13),
				cursor.getInt(14), cursor.getString(15));
		return zt;
	}
	
	/**
	 * 通过JSONObj创建一个ZTWorldOnlineDto
	 * @param sdf // SDF对象
	 * @param jsObj // 含有ZoomTour信息的JSONObj对象
	 * @return
	 * @throws ParseException
	 * @throws JSONException
	 */
	public static ZTWorldOnlineDto buildZTWorldOnlineDtoFromJSONObj(SimpleDateFormat sdf,JSONObject jsObj) 
			throws ParseException, JSONException{
		// optString returns an empty string for a missing key, which sdf.parse rejects with a
		// ParseException, so both dates are effectively required.
		Date dateAdded = sdf.parse(jsObj.optString("dateAdded"));
		Date dateModified = sdf.parse(jsObj.optString("dateModified"));
		
		ZTWorldOnlineDto ztDto = new ZTWorldOnlineDto(
				jsObj.optInt("id"), jsObj.optString("shortLink"),jsObj.optString("worldName"), jsObj.optString("worldDesc"), 
				jsObj.optString("worldLabel"), dateAdded, dateModified,
				jsObj.optString("coverPath"),jsObj.optString("titlePath"), jsObj.optString("titleThumbPath"),
				jsObj.optInt("platformCode"), jsObj.optDouble("latitude"),jsObj.optDouble("longitude"),
				jsObj.optString("locationDesc"), jsObj.optString("locationAddr"), jsObj.optString("worldURL"),
				jsObj.optInt("clickCount"), jsObj.optInt("likeCount"),jsObj.optInt("keepCount"),
				jsObj.optInt("commentCount"), jsObj.optInt("liked"),jsObj.optInt("keep"),
				jsObj.optInt("valid"), jsObj.optInt("shield"),jsObj.optLong("size"),jsObj.optInt("childCount"));

		// interactId is set only when the key is present, so a missing key leaves the DTO's own
		// default in place.
		if(jsObj.has("interactId")){
			ztDto.setInteractId(jsObj.optInt("interactId"));
		}
		return ztDto;
	}
}
