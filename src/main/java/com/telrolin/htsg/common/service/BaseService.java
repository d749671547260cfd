/*
 * Gives services a shared Context, a private SQLite database handle, and helpers that turn
 * outcomes into Handler messages. Failures are sent as a Message whose Bundle holds an "errorMsg"
 * string, and successes as one holding "successMsg". The five-argument commontSuccess parses a
 * JSON reply first and then takes one of these two paths based on its "result" field.
 */
package com.telrolin.htsg.common.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {
	protected Context context;

	public BaseService(Context context) {
		this.context = context;
	}

	/**
	 * 获取数据库（始终打开zhitu.db，参数未使用）
	 * @param dbname
	 * @return
	 */
	public SQLiteDatabase getSQliteDB(String dbname) {
		// Opened in private mode, so openOrCreateDatabase creates the file on first use and later
		// calls reuse it.
		SQLiteDatabase sqLiteDatabase = this.context.openOrCreateDatabase("zhitu.db",Context.MODE_PRIVATE,null);
		return sqLiteDatabase;
	}
	
	/**
	 * 获取默认数据库
	 * @return
	 */
	public SQLiteDatabase getSQLiteDB() {
		return getSQliteDB("zhitu.db");
	}

	/**
	 * 通用服务层异常处理
	 * 
	 * @param what
	 * @param errMsg
	 * @param handler
	 */
	public void commontFailed(Integer what, String errMsg, Handler handler) {
		// The handler must be non-null; sendMessage queues the message for the handler's thread,
		// where the receiver reads the text with getData().getString("errorMsg").
		Message msg = new Message();
		msg.what = what;
		Bundle b = new Bundle();
		b.putString("errorMsg", errMsg);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * 当服务层简单处理，直接返回成功之后，发送的一个通用message
	 * 
	 * @param what
	 * @param msgStr
	 * @param handler
	 */
	public void commontSuccess(Integer what, String msgStr, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		Bundle b = new Bundle();
		b.putString("successMsg", msgStr);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	/**
	 * 当服务层简单处理，直接返回成功之后，发送的一个通用message,该方法增加对opt类型的返回显示
	 * @param what
	 * @param result
	 * @param handler
	 * @param okMsg
	 * @param optType
	 */
	public void commontSuccess(Integer what, String result, Handler handler,
			String okMsg, Integer optType) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(result);
			Integer resultCode = jobj.getInt("result");
			// Only a result of 0 counts as success. Any other code is reported with what 4102 and
			// the reply's "msg". A reply that fails to parse, lacks "result", or lacks "msg" on
			// the failure path is reported as "网络异常".
			switch (resultCode) {
			case 0:
				Message msg = Message.obtain();
				msg.what = what;
				Bundle b = new Bundle();
				b.putString("successMsg", okMsg);
				b.putInt("optType", optType);
				if (optType.equals(8) || optType.equals(9)) {
					// For optType 8 or 9 the reply's isMututal is copied, and optInt yields 0 when
					// the key is absent.
					b.putInt("isMututal", jobj.optInt("isMututal"));
				}
				msg.setData(b);
				handler.sendMessage(msg);
				break;
			default:
				this.commontFailed(4102, jobj
						.getString("msg"), handler);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.commontFailed(4102, "网络异常", handler);
		}
	}
}
