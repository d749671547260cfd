/*
 * Fetches and deletes worlds through ZTWorldAPI and reports each outcome to a BaseHandler as a
 * Message. The two list queries share one success path. It clears the caller's list, fills it from
 * the htworld array and then posts a code carrying only totalCount, so the handler reads the items
 * from the list it passed in. Every callback first reads the caller's AtomicBoolean and does
 * nothing once it is true, which lets a caller drop late responses. parseZTWorldOnlineListFromJSON
 * is public and static, so it can be used without the service.
 */
package com.telrolin.htsg.localcenter.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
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
 * 
 * 项目名称 : HTSG <br>
 * 描述 : 知图世界在线访问 <br>
 */
public class OnlineZTWorldService extends CommonZTWorldInteractService {

    private final static String TAG = "OnlineZTWorldService";
    /**
     * Holds the application Context from getInstance, which is used for the ZTWorldAPI calls and
     * for the permission error string.
     */
    private Context context;

    private OnlineZTWorldService(Context context) {
        super(context);
        this.context = context;
    }

    private static OnlineZTWorldService service;

    public static OnlineZTWorldService getInstance(Context context) {
        if (service == null) {
            service = new OnlineZTWorldService(context.getApplicationContext());
        }
        return service;
    }

    public void buildUserZTWorld(final Integer userId, Integer sinceId, Integer maxId, Integer limit,
            final AtomicBoolean asyncCache, final List<ZTWorldOnlineDto> cacheList, final BaseHandler handler) {
        ZTWorldAPI worldAPI = new ZTWorldAPI();
        // The literal 1 between maxId and limit is passed as is; buildCollectionZTWorld passes the
        // same value.
        worldAPI.queryMyWorld(context, userId, sinceId, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                // The flag is read at callback time, and IOException and WeiboException both end
                // in the same generic list failure message.
                if (!asyncCache.get()) {
                    buildFetchWorldListFailed(handler);
                }
            }

            @Override
            public void onError(WeiboException e) {
                if (!asyncCache.get()) {
                    buildFetchWorldListFailed(handler);
                }
            }

            @Override
            public void onComplete(String result) {
                if (!asyncCache.get()) {
                    buildFetchWorldListSuccess(userId, result, cacheList, handler);
                }
            }

            @Override
            public void onPermissionError(WeiboException e) {
                if (!asyncCache.get()) {
                    // Permission errors get their own code, 4103, with a localized text instead of
                    // the list failure code.
                    commontFailed(4103,
                            context.getResources().getString(R.string.permission_error), handler);
                }
            }
        });
    }

    public void delecteZTWorld(Integer userId, Integer worldId, final AtomicBoolean asyncCache, final BaseHandler handler,
            final Integer optType) {
        ZTWorldAPI worldAPI = new ZTWorldAPI();
        worldAPI.deleteWorld(context, userId, worldId, new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                if (!asyncCache.get()) {
                   // Both network and API errors send 4102 with a fixed text, so the handler
                   // cannot tell them apart.
                   commontFailed(4102, "网络异常", handler);
                }
            }

            @Override
            public void onError(WeiboException e) {
                if (!asyncCache.get()) {
                    commontFailed(4102, "网络异常", handler);
                }
            }

            @Override
            public void onComplete(String result) {
                if (!asyncCache.get()) {
                    // optType is not read here; it is handed to commontSuccess together with 4364,
                    // the raw result and a fixed success text.
                    commontSuccess(Integer.valueOf(4364), result, handler, "删除成功", optType);
                }
            }

            @Override
            public void onPermissionError(WeiboException e) {
                if (!asyncCache.get()) {
                    commontFailed(4103,
                            context.getResources().getString(R.string.permission_error), handler);
                }
            }
        });
    }

    public void buildCollectionZTWorld(final Integer userId, Integer sinceId, Integer maxId, Integer limit,
            final AtomicBoolean asyncCache, final List<ZTWorldOnlineDto> cacheList, final BaseHandler handler) {
        ZTWorldAPI worldAPI = new ZTWorldAPI();
        // Follows the same flow as buildUserZTWorld but calls the queryKeepWorld endpoint; both
        // feed buildFetchWorldListSuccess, so their lists and messages have the same shape.
        worldAPI.queryKeepWorld(context, userId, sinceId, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException e) {
                if (!asyncCache.get()) {
                    buildFetchWorldListFailed(handler);
                }
            }

            @Override
            public void onError(WeiboException e) {
                if (!asyncCache.get()) {
                    buildFetchWorldListFailed(handler);
                }
            }

            @Override
            public void onComplete(String result) {
                if (!asyncCache.get()) {
                    buildFetchWorldListSuccess(userId, result, cacheList, handler);
                }
            }

            @Override
            public void onPermissionError(WeiboException e) {
                if (!asyncCache.get()) {
                    commontFailed(4103,
                            context.getResources().getString(R.string.permission_error), handler);
                }
            }
        });
    }

    
    /**
     * Synchronized on the singleton, so two responses never clear and refill lists at the same
     * time. The list is cleared before parsing, so if parsing throws part way through, it holds
     * only the items read before the error.
     */
    private synchronized void buildFetchWorldListSuccess(final Integer userId, String result,
            List<ZTWorldOnlineDto> cacheList, BaseHandler handler) {
        cacheList.clear();
        try {
            JSONObject jsObj = new JSONObject(result);
            JSONArray jsArray = jsObj.getJSONArray("htworld");
            parseZTWorldOnlineListFromJSON(cacheList, jsArray);
            if (cacheList.size() >= 0) {
                // 直接通知
                Message msg = new Message();
                msg.what = 4353;
                Bundle data = new Bundle();
                // Because optInt is used, a response without totalCount still succeeds and sends
                // 0.
                int totalCount = jsObj.optInt("totalCount", 0) ;
                data.putInt("totalCount", totalCount);
                msg.setData(data);
                handler.sendMessage(msg);
            } else {
                // 返回失败
                buildFetchWorldListFailed(handler);
            }
        } catch (JSONException e) {
            buildFetchWorldListFailed(handler);
        } catch (ParseException e) {
            buildFetchWorldListFailed(handler);
        }
    }
 
    private synchronized void  buildFetchWorldListFailed(BaseHandler handler) {
        Message msg = new Message();
        msg.what = 4098;
        handler.sendMessage(msg);
    }

    
    /**
     * 将jsonArray 转换为ZTWorldOnlineDto
     * 
     * @param worldList
     * @param jsArray
     * @throws JSONException
     * @throws ParseException
     */
    public static void parseZTWorldOnlineListFromJSON(List<ZTWorldOnlineDto> worldList, JSONArray jsArray)
            throws JSONException, ParseException {
        // One SimpleDateFormat is made per call and shared by every element of the array, because
        // SimpleDateFormat keeps mutable parsing state and is not meant for concurrent use.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0, n = jsArray.length(); i < n; i++) {
            JSONObject worldObj = jsArray.getJSONObject(i);
            ZTWorldOnlineDto dto = ZTWorldDao.buildZTWorldOnlineDtoFromJSONObj(format, worldObj);

            // Every element must contain a userInfo object; a missing one throws JSONException and
            // stops the loop, leaving earlier items already appended. The list is only appended to
            // here, never cleared.
            JSONObject userObj = worldObj.getJSONObject("userInfo");
            UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(format, userObj);
            dto.setUserOnlineInfo(userInfo);
            worldList.add(dto);
        }
    }
}
