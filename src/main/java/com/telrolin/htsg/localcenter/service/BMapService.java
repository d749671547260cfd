/*
 * Wraps two PoiAPI calls, one creating a point of interest and one searching near a coordinate,
 * and turns each asynchronous outcome into an android.os.Message sent to a Handler supplied by the
 * caller. Each call builds a fresh PoiAPI and an anonymous RequestListener, so requests share
 * nothing apart from the singleton itself. Results reach the caller only through Message.what
 * codes and Bundle keys, so callers must match on those exact values.
 */
package com.telrolin.htsg.localcenter.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telrolin.api.baidu.PoiAPI;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class BMapService extends BaseService {

    private  final static String TAG ="BMapService" ; 
    private BMapService(Context context) {
        super(context);
    }

    /**
     * Set once by getInstance and then reused for the life of the process.
     */
    private static BMapService bMapService ;

    /**
     * 单例模式
     * 
     * @return BMapService
     */
    public static BMapService getInstance(Context context) {
        // Lazy singleton with no locking. The application Context of the first call's Context is kept, and contexts
        // passed on later calls are ignored.
        if (bMapService == null) {
            bMapService = new BMapService(context.getApplicationContext());
        }
        return bMapService;
    }

    /**
     * 发起百度知途用户创建POI 请求
     * 
     * @param taskCache
     * @param name
     * @param addr
     * @param latidute
     * @param longitude
     * @param handler
     */
    public void createPOI(final AsyncTaskCache taskCache, final String name ,
            final String addr , final double latidute , final double longitude ,
            final Handler handler) {
        // A new PoiAPI is made for each call, so concurrent requests stay independent; the
        // listener below captures the final parameters so the success message can send them back.
        PoiAPI poiAPI = new PoiAPI();
        poiAPI.createPOI(name,addr,latidute,longitude,
                new RequestListener() {
                     
                    @Override
                    public void onIOException(IOException e) {
                        // The early-exit flag is read when the response arrives, not when the
                        // request starts, so a caller that has left after sending gets no message;
                        // the same check guards all three callbacks here.
                        if (!taskCache.getIsEarlyExit()) {
                            Message msg = new Message();
                            // 4101 is the failure code for both network and API errors, so the
                            // handler can tell them apart only through the errorMsg text.
                            msg.what = 4101;
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMsg", e.getMessage());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(WeiboException e) {
                        if (!taskCache.getIsEarlyExit()) {
                            Message msg = new Message();
                            msg.what = 4101;
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMsg", e.getMessage());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete(String result) {
                        if (!taskCache.getIsEarlyExit()) { 
                            Message msg=new Message();
                            // On success the response body is ignored and the request's own inputs
                            // are sent back; e.g. name "A", addr "B", 30.5 and 114.3 arrive as
                            // commonName "A", path "B", latitude 30.5 and longitude 114.3.
                            msg.what = 4356;
                            Bundle data=new Bundle();
                            data.putString("commonName", name);
                            data.putString("path", addr);
                            data.putDouble("latitude", latidute);
                            data.putDouble("longitude", longitude);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }

                    }
                });
    }
    
        /**
         * 查找周边信息
         * @param key
         * @param latitude
         * @param longitude
         * @param radius
         * @param handler
         */
        public void searchNearby(String key , double latitude,double longitude,int radius, 
                final Handler handler) {
            // Unlike createPOI, none of these callbacks check an early-exit flag, so every outcome
            // is posted to the handler.
            PoiAPI poiAPI = new PoiAPI();
            poiAPI.searchNearBy(key, latitude, longitude, radius, new RequestListener() {

                @Override
                public void onIOException(IOException e) {
                    Message msg = new Message();
                    // 4098 marks failure for both IOException and WeiboException, with the
                    // exception message under errorMsg.
                    msg.what = 4098;
                    Bundle data = new Bundle();
                    data.putString("errorMsg", e.getMessage());
                    msg.setData(data);
                    handler.sendMessage(msg);

                }

                @Override
                public void onError(WeiboException e) {
                    Message msg = new Message();
                    msg.what = 4098;
                    Bundle data = new Bundle();
                    data.putString("errorMsg", e.getMessage());
                    msg.setData(data);
                    handler.sendMessage(msg);
                    
                }

                @Override
                public void onComplete(String result) {
                    Message msg=new Message();
                    msg.what= 4353;
                    Bundle data=new Bundle();
                    // The raw response string is passed through unparsed under commonContent, and
                    // decoding it is left to the handler.
                    data.putString("commonContent", result);
                    msg.setData(data);
                    handler.sendMessage(msg); 
                }

            });
        }
        
         
}
