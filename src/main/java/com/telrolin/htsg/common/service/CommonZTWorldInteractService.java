/*
 * Sends a user's actions on a world item to the server and turns each outcome into a message for
 * the caller's BaseHandler. The actions are report, keep, cancel keep, like, cancel like, delete,
 * add comment, reply and the two queries. Each public request method builds a ZTWorldInteractAPI
 * or ZTWorldAPI and passes an anonymous RequestListener. Every callback first checks the caller's
 * shared AtomicBoolean and does nothing once it is true. Otherwise it hands the result to
 * commontSuccess or commontFailed, or parses the JSON with the static helpers and posts the object
 * itself. The phone-like path also stores the world id through SquareDao so that hasLiked4Phone
 * can answer from the local database.
 */
package com.telrolin.htsg.common.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.api.zhitu.ZTWorldInteractAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.database.DBUtil;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.Comment;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.localcenter.dao.ZTWorldDao;
import com.telrolin.htsg.onlinesquare.dao.SquareDao;
import com.telrolin.htsg.profile.dao.UserInfoDao;
import com.weibo.sdk.android.WeiboException;

import java.io.IOException;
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

public class CommonZTWorldInteractService extends BaseService {

	/**
	 * Holds the application context taken by getInstance; it is used for every API call, for
	 * resource strings and for DAO lookup.
	 */
	private Context context ;
	/**
	 * Lazily created shared instance, set on the first getInstance call and returned by every
	 * later one.
	 */
	private static CommonZTWorldInteractService service;


	/**
	 * Protected, so code outside the package and its subclasses obtains the service through
	 * getInstance rather than building its own.
	 */
	protected CommonZTWorldInteractService(Context context) {
		super(context);
		this.context = context ;
	}

	/**
	 * Only the application context of the first context passed in is kept; later calls return that same instance and ignore
	 * their argument.
	 */
	public static CommonZTWorldInteractService getInstance(Context context){
		if(service==null){
			service = new CommonZTWorldInteractService(context.getApplicationContext());
		}
		return service;
	}
	
	/**
	 * Reports worldId on behalf of the current user, with null as the extra report argument.
	 * optType is passed unchanged to commontSuccess so the handler can tell which action finished.
	 */
	public void reportZTWorld(final Integer worldId,final AtomicBoolean asyncCache,
			final BaseHandler handler ,final Integer optType ) {
		// The user id comes from BaseApplication here and in the other write actions, while
		// queryWorldInteractInfo reads it from UserInfoKeeper instead.
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.report(context, userId, worldId, null, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				// When the caller has set asyncCache to true before the response arrives, the
				// outcome is dropped, so the handler receives no message at all for this request.
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					// Report, keep, cancel keep, like, cancel like and delete all succeed with the
					// same code 4364, so only optType and the message text tell them apart.
					commontSuccess(4364 , response , handler ,"举报成功" , optType );
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)  ,handler );
			}
		});
	}
	
	/**
	 * Keeps (collects) the world for the current user through ZTWorldInteractAPI.keep; its
	 * callbacks follow the same pattern as reportZTWorld.
	 */
	public void collectionZTWorld(final Integer worldId,final AtomicBoolean asyncCache,
			final BaseHandler handler ,final Integer optType ) {
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.keep(context, userId, worldId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					commontSuccess(4364 , response , handler ,"收藏成功" , optType);
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)  ,handler );
			}
		});
	}
	
	/**
	 * Undoes a keep through cancelKeep, and reports success with the same cancel text as
	 * cancelLikeZTWorld.
	 */
	public void cancelCollectionZTWorld(final Integer worldId,final AtomicBoolean asyncCache,
			final BaseHandler handler ,final Integer optType ) {
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.cancelKeep(context, userId, worldId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					commontSuccess(4364 , response , handler ,"取消成功" , optType );
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * Likes the world as the current user; unlike likeDirect4Phone, it records nothing locally.
	 */
	public void likeZTWorld(final Integer worldId,final AtomicBoolean asyncCache,
			final BaseHandler handler ,final Integer optType ) {
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.liked(context, userId, worldId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					commontSuccess(4364 , response , handler ,"喜欢成功" ,optType );
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)  ,handler );
			}
		});
	}
	
	/**
	 * Likes the world without sending a user id, and on success records the like locally so
	 * hasLiked4Phone can answer later without a request.
	 */
	public void likeDirect4Phone(final Integer worldId,final AtomicBoolean asyncCache,
			final BaseHandler handler,final Integer optType ) {
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.likeDirect4Phone(context, worldId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					// The row is written before the handler is notified, so a hasLiked4Phone check
					// made on receipt of 4364 already finds it. A dropped response, where
					// asyncCache is true, stores nothing.
					saveLiked4Phone(worldId);
					commontSuccess(4364 , response , handler ,"喜欢成功" , optType );
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)  ,handler );
			}
		});
	}
	
	/**
	 * Inserts one row holding world_id through SquareDao using a database handle from getSQLiteDB.
	 */
	public boolean saveLiked4Phone(Integer worldId){
		boolean hasLiked = false;
		SQLiteDatabase db = this.getSQLiteDB();
		try{
		SquareDao squareDao = SquareDao.getInstance(context);
		ContentValues cv = new ContentValues();
		cv.put("world_id", worldId);
		squareDao.saveLikedWorld4Phone(db,cv);			
		}finally{
			// Runs even when the insert throws, so the handle is returned on every path.
			DBUtil.releaseSQLiteDB(db);
		}
		
		return hasLiked;
	}
	
	/**
	 * Answers from the local table only: true when at least one row matches worldId. For example,
	 * worldId 12 saved twice gives a count of 2 and so true, and a world never saved gives 0 and
	 * false.
	 */
	public boolean hasLiked4Phone(Integer worldId){
		boolean hasLiked = false;
		SQLiteDatabase db = this.getSQLiteDB();
		Cursor cursor = null;
		try{
		SquareDao squareDao = SquareDao.getInstance(context);
		cursor = squareDao.queryLikedWorld4PhoneByWorldId(db,worldId);
		hasLiked = cursor.getCount()==0?false:true;			
		}finally{
			// Cursor stays null if the query throws before assignment; releaseResource receives
			// both so the database handle is released either way.
			DBUtil.releaseResource(cursor, db);
		}
		
		return hasLiked;
	}
	
	
	/**
	 * Removes the current user's like on the server; the local phone-like row written by
	 * saveLiked4Phone is left as it is.
	 */
	public void cancelLikeZTWorld(Integer worldId,final AtomicBoolean asyncCache,
			final BaseHandler handler ,final Integer optType ) {
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.cancelLiked(context, userId, worldId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					commontSuccess(4364 , response , handler ,"取消成功" ,optType );
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * Fetches the world together with the current user's interaction data. Result 0 yields a
	 * ZTWorldOnlineDto from the "htworld" object, sent as message 4357.
	 */
	public void queryWorldInteractInfo(Integer worldId,final AtomicBoolean asyncCache, final BaseHandler handler) {
		Integer userId = UserInfoKeeper.readUserId(context);
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.queryWorldInteract(context, userId, worldId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					try {
						JSONObject jsObject = new JSONObject(response);
						// getInt throws when "result" is absent, so a reply without it lands in
						// the JSONException branch and becomes 4102.
						int result = jsObject.getInt("result");
						switch(result){
							
						case 0:
							JSONObject worldObj = jsObject.getJSONObject("htworld");
							ZTWorldOnlineDto world = parseZTWorldOnlineFromJSON(worldObj);
							handler.obtainMessage(4357, world).sendToTarget();
							break ;
						default:
							// Any non-zero result is reported with the fixed network text, not
							// with a message from the server.
							commontFailed(4102 ,"网络异常" ,handler );
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * Loads a world by id through ZTWorldAPI.queryWorld with the flag false and no user id. It
	 * replies with the same 4357 message and ZTWorldOnlineDto as queryWorldInteractInfo.
	 */
	public void queryWorld(Integer worldId,final AtomicBoolean asyncCache, final BaseHandler handler) {
		ZTWorldAPI ztWorldAPI = new ZTWorldAPI();
		ztWorldAPI.queryWorld(context, worldId, false, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				// Logged before the asyncCache check, so responses that are then dropped still
				// appear in the log, under the tag queryWorldInteractInfo.
				Log.d("queryWorldInteractInfo", response);
				if (!asyncCache.get()){
					try {
						JSONObject jsObject = new JSONObject(response);
						int result = jsObject.getInt("result");
						switch(result){
							
						case 0:
							JSONObject worldObj = jsObject.getJSONObject("htworld");
							ZTWorldOnlineDto world = parseZTWorldOnlineFromJSON(worldObj);
							handler.obtainMessage(4357, world).sendToTarget();
							break ;
						default:
							commontFailed(4102 ,"网络异常" ,handler );
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * Deletes the comment identified by commentId, which is not a world id, on behalf of the
	 * current user.
	 */
	public void deleteComment(Integer commentId,final AtomicBoolean asyncCache,
			final BaseHandler handler ,final Integer optType ){
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.deleteComment(context, userId, commentId , new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					commontSuccess(4364 , response , handler ,"删除成功" , optType );
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * 添加评论
	 * @param worldId
	 * @param content
	 * @param asyncCache
	 * @param handler
	 */
	public void addComment(Integer worldId ,String content , final AtomicBoolean asyncCache,
			final BaseHandler handler ){
		// Posts a new comment. On success the parsed Comment, with its author, goes to the handler
		// instead of going through commontSuccess.
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.addComment(context, worldId, userId, content ,new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					try {
						JSONObject jsObj = new JSONObject(response);
						// optInt yields 0 when "result" is missing, so here, unlike the world
						// queries, a reply without the field takes the success branch.
						Integer result = jsObj.optInt("result");
						switch(result){
						case 0:
							JSONObject commmentObj = jsObj.optJSONObject("comment");
							Comment comment = parseCommentFromJSON(commmentObj);
							// Sends what 4364, the same code the simple actions use, but with a
							// Comment as obj, so a handler serving both must check the object's
							// type.
							Message msg = new Message();
							msg.what = 4364 ;
							msg.obj = comment ;
							handler.sendMessage(msg);
							break;
						default:
							// Failures use the server's "msg" text, whereas parse errors below
							// fall back to the fixed network text.
							commontFailed(4102 ,jsObj.optString("msg")  ,handler );
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * 回复评论
	 * @param worldId
	 * @param content
	 * @param reId
	 * @param asyncCache
	 * @param handler
	 */
	public void replyComment(Integer worldId ,String content ,Integer reId, final AtomicBoolean asyncCache,
			final BaseHandler handler ){
		// Replies to the comment reId in world worldId; the response is handled exactly like
		// addComment, including the 4364 message carrying the new Comment.
		Integer userId = BaseApplication.getInstance().getUserId_2();
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.replyComment(context, worldId, userId, content ,reId, new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				if (!asyncCache.get()){
					try {
						JSONObject jsObj = new JSONObject(response);
						Integer result = jsObj.optInt("result");
						switch(result){
						case 0:
							JSONObject commmentObj = jsObj.optJSONObject("comment");
							Comment comment = parseCommentFromJSON(commmentObj);
							Message msg = new Message();
							msg.what = 4364 ;
							msg.obj = comment ;
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4102 ,jsObj.optString("msg")  ,handler );
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	/**
	 * Loads one page of comments between sinceId and maxId, with a constant 1 passed before limit.
	 * It replies with 4353, the Comment list as obj and "totalCount" in the Bundle, which is 0
	 * when the field is absent.
	 */
	public void queryComments(Integer worldId,Integer sinceId,Integer maxId, Integer limit, final AtomicBoolean asyncCache,
			final BaseHandler handler){
		
		ZTWorldInteractAPI interactAPI = new ZTWorldInteractAPI();
		interactAPI.queryComments(context, worldId, sinceId , maxId , 1 ,limit ,new RequestListener(){
			
			@Override
			public void onIOException(IOException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onError(WeiboException e) {
				if (!asyncCache.get())
					commontFailed(4102 ,"网络异常" ,handler );
			}
			
			@Override
			public void onComplete(String response) {
				// The raw response is logged before the asyncCache check, so even abandoned
				// replies are written to the log.
				Log.d("queryComments", response);
				if (!asyncCache.get()){
					try {
						JSONObject jsObj = new JSONObject(response);
						Integer result = jsObj.optInt("result");
						switch(result){
						case 0:
							// A fresh list is used for each reply; if parsing throws partway
							// through, the partial list is discarded and only 4102 is sent.
							List<Comment> commentList = new ArrayList<Comment>();
							JSONArray commentArray = jsObj.optJSONArray("comments");
							parseCommentListFromJSON(commentList , commentArray);
							Message msg = new Message();
							msg.what = 4353 ;
							msg.obj = commentList ;
							Bundle data = new Bundle();
							data.putInt("totalCount", jsObj.optInt("totalCount"));
							msg.setData(data);
							handler.sendMessage(msg);
							break;
						default:
							commontFailed(4102 ,jsObj.optString("msg")  ,handler );
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					} catch (ParseException e) {
						e.printStackTrace();
						commontFailed(4102 ,"网络异常" ,handler );
					}
				}
			}
			
			@Override
			public void onPermissionError(WeiboException we) {
				if (!asyncCache.get())
					commontFailed(4103 ,context.getResources().getString(R.string.permission_error)   ,handler );
			}
		});
	}
	
	
	/**
	 * Appends one Comment per array entry to the caller's list, keeping array order. Each entry
	 * must carry a "userInfo" object. For example, with three entries where the third lacks it,
	 * two comments are added and then JSONException propagates.
	 */
	public static void parseCommentListFromJSON(
			List<Comment> commentList , JSONArray jsArray) throws JSONException, ParseException{
		// A new formatter is created per call; SimpleDateFormat is not thread-safe, so it is not
		// shared across the listener threads. It is reused for every entry and its user.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		int length = jsArray.length();
		for(int i=0;i<length;i++){
			// Despite its name, this holds one comment entry, not a world.
			JSONObject worldObj = jsArray.getJSONObject(i);
			Comment dto = buildCommentFromJSONObj(format, worldObj);
			
			JSONObject userObj = worldObj.getJSONObject("userInfo");
			UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(format, userObj);
			dto.setUserInfo(userInfo);
			commentList.add(dto);
		}
	}
	
	
	/***
	 * 将协议数据转为对象
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	public static ZTWorldOnlineDto parseZTWorldOnlineFromJSON(JSONObject jsonObject) throws JSONException, ParseException{
		// The world fields are built by ZTWorldDao and the author by UserInfoDao, both with the
		// same formatter. A missing "userInfo" throws JSONException and no dto is returned.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ZTWorldOnlineDto dto = ZTWorldDao.buildZTWorldOnlineDtoFromJSONObj(format, jsonObject);
		
		JSONObject userObj = jsonObject.getJSONObject("userInfo");
		UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(format, userObj);
		dto.setUserOnlineInfo(userInfo);
		
		return dto ;
	}
	
	/**
	 * 解析json为Comment对象
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 * @throws ParseException
	 */
	public static Comment parseCommentFromJSON(JSONObject jsonObject) throws JSONException, ParseException{
		// Builds the comment and then its required "userInfo" author. The caller's catch turns
		// either exception into the 4102 failure message.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Comment comment = buildCommentFromJSONObj(format, jsonObject);
		
		JSONObject userObj = jsonObject.getJSONObject("userInfo");
		UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(format, userObj);
		comment.setUserInfo(userInfo);
		
		return comment ;
	}
	
	/**
	 * The numeric fields use optInt, so a missing id, authorId, reId or worldId becomes 0 rather
	 * than an error. commentDate must parse with the given format, otherwise ParseException
	 * propagates to the caller.
	 */
	public static Comment buildCommentFromJSONObj(SimpleDateFormat format,JSONObject jsObj) throws ParseException, JSONException{
		Date commentDate = format.parse(jsObj.optString("commentDate"));
		Comment comment = new Comment(Integer.valueOf(jsObj.optInt("id")), Integer.valueOf(jsObj.optInt("authorId")), Integer.valueOf(jsObj.optInt("reId")), jsObj.optString("content"), commentDate, Integer.valueOf(jsObj.optInt("worldId")));
		
		return comment ;
	}
}
