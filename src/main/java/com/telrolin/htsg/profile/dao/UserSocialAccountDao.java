/*
 * Reads the user_social_account table through a SQLiteDatabase that the caller passes to each
 * method. One method answers whether any row exists for a platform id. The other returns an open
 * cursor over a user's rows. A single instance is shared through getInstance.
 */
package com.telrolin.htsg.profile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.dao.BaseDao;

/**
 * Singleton DAO; the application Context of the first getInstance call's Context is the one kept, and later contexts
 * are ignored.
 */
public class UserSocialAccountDao extends BaseDao {

    private static UserSocialAccountDao dao;


    private UserSocialAccountDao(Context context) {
        super(context);
    }

    public static UserSocialAccountDao getInstance(Context context) {
        if (dao == null)
            dao = new UserSocialAccountDao(context.getApplicationContext());
        return dao;
    }

    /**
     * 检查某第三方用户是否有保存过
     */
    public boolean checkSocialAccount(SQLiteDatabase sqliteDB, String platformId) {
        boolean isSaved = false;
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            selection = "platform_id=?";
            selectionArgs = new String[]{String.valueOf(platformId)};
            // Null columns select every column; only whether a first row exists matters, so an
            // empty result leaves isSaved false.
            cursor = sqliteDB.query("user_social_account", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                isSaved = true;
            }
        } finally {
            // Runs even when query throws, so the cursor is released while the exception still
            // reaches the caller.
            DBUtil.releaseCursor(cursor);
        }
        return isSaved;
    }

    /**
     * 获取用户第三方社交账号
     */
    public Cursor queryUserSocialAccountInfo(SQLiteDatabase sqliteDB, Integer userId) {
        String selection;
        String[] selectionArgs;

        selection = "user_id=?";
        selectionArgs = new String[]{String.valueOf(userId)};
        // The cursor is returned open and the caller must close it; a null userId becomes the
        // literal text "null" through String.valueOf.
        Cursor cursor = sqliteDB.query("user_social_account", null, selection, selectionArgs, null, null, null);
        return cursor;
    }
}
