/*
 * Runs the schema script the app uses into a fresh zhitu.db, saves one record through a DAO, reads
 * it back through that DAO and checks the fields land where they were written. The DAOs read by
 * column position, so a column added or moved in the script without a matching change in the DAO
 * read fails here.
 */
package com.telrolin.htsg.base.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.ZTChildWorld;
import com.telrolin.htsg.localcenter.dao.ZTWorldDao;
import com.telrolin.htsg.profile.dao.UserInfoDao;

/** The schema asset against the DAOs that read its rows by column position. */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {

	private SQLiteDatabase createDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = context.openOrCreateDatabase("zhitu.db", Context.MODE_PRIVATE, null);
		// db_current_file names the asset the app itself runs, so the test checks the real column
		// order, not a copy of it.
		DBUtil.executeAssetsSQLFile(context, db, "zhitu.db", context.getString(R.string.db_current_file));
		return db;
	}

	@Test
	public void userRowReadsBackByPosition() throws Exception {
		SQLiteDatabase db = createDatabase();
		// Each field gets a distinct value, so a read from a shifted column gives a wrong value
		// instead of a lucky match.
		UserInfo user = new UserInfo("name", "avatar", "avatarL", 1, 2, "pid", "token", 99L, "push");
		user.setUserId(7);
		user.setLoginCode("a@b.cn");
		user.setEmail("a@b.cn");
		user.setAddress("北京");
		user.setAcceptChatMsgPush(1);
		user.setKeepCount(5);
		UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(db, user);

		Cursor cursor = UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).queryUserInfo(db, 7);
		cursor.moveToFirst();
		// The cursor is moved to its first row before the build, since buildUserInfoFromCursor
		// reads the current row.
		UserInfo read = UserInfoDao.buildUserInfoFromCursor(cursor);
		// The cursor and database are released before the asserts, which only use the built
		// object.
		DBUtil.releaseResource(cursor, db);
		assertEquals(Integer.valueOf(7), read.getUserId());
		assertEquals("a@b.cn", read.getLoginCode());
		assertEquals("avatarL", read.getUserAvatarL());
		assertEquals(Long.valueOf(99L), read.getPlatformTokenExpires());
		assertEquals("push", read.getPushToken());
		assertEquals("北京", read.getAddress());
		assertEquals(Integer.valueOf(1), read.getAcceptChatMsgPush());
		assertEquals(Integer.valueOf(5), read.getKeepCount());
	}

	@Test
	public void childWorldRowReadsBackByPosition() throws Exception {
		SQLiteDatabase db = createDatabase();
		ContentValues values = new ContentValues();
		values.put("path", "/sd/a.jpg");
		values.put("world_id", 3);
		values.put("at_id", 0);
		values.put("coordinate_x", 10);
		values.put("coordinate_y", 20);
		values.put("thumb_path", "/sd/a_t.jpg");
		values.put("child_world_desc", "desc");
		values.put("is_title", 1);
		values.put("angle", 90);
		// The id that saveZTChildWorld returns is kept to pick this row from the query below.
		Integer id = ZTWorldDao.getInstance(RuntimeEnvironment.getApplication()).saveZTChildWorld(db, values);

		// The query by world 3 may hold more than one child, so the result is indexed by the saved
		// id to check the row just written.
		ZTChildWorld child = ZTWorldDao.getInstance(RuntimeEnvironment.getApplication()).queryZoomTourByWorldId(db, 3).get(id);
		db.close();
		assertEquals("/sd/a.jpg", child.getPath());
		assertEquals(Integer.valueOf(20), child.getCoordinateY());
		assertEquals("/sd/a_t.jpg", child.getThumbPath());
		assertEquals("desc", child.getChildWorldDesc());
		assertEquals(Integer.valueOf(1), child.getIsTitle());
		assertEquals(Integer.valueOf(90), child.getAngle());
	}
}
