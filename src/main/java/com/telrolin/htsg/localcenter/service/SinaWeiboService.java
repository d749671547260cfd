/*
 * Reads Sina Weibo data with a caller's OAuth token: a page of a user's friends, and nicknames for
 * @-mentions matching a keyword. Results are appended to lists the caller owns, and each outcome
 * is posted to a Handler as a Message code, with a Bundle where there is data. getFriendsInfo may
 * chain two requests, first resolving the current user's uid and then calling getFriends, so the
 * friends page is requested only after a successful uid lookup.
 */
package com.telrolin.htsg.localcenter.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.service.BaseService;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.SearchAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboService extends BaseService {

    private SinaWeiboService(Context context) {
        super(context);
    }

    /**
     * Created on the first getInstance call from the application Context and reused afterwards.
     */
    private static SinaWeiboService service;

    public static SinaWeiboService getInstance(Context context) {
        if (service == null) {
            service = new SinaWeiboService(context.getApplicationContext());
        }
        return service;
    }

    /**
     * 获取新浪微博好友信息
     * 
     * @param accessToken
     * @param uid
     * @param cursor
     * @param limit
     * @param userInfoList
     * @param handler
     */
    public void getFriendsInfo(final Oauth2AccessToken accessToken, long uid, final int cursor, final int limit,
            final List<UserInfo> userInfoList, final Handler handler) {
        // A uid of 0 means the current user's uid is looked up first from the token; any other
        // value goes straight to getFriends.
        if (uid == 0) {
            // 获取当前用户uid
            AccountAPI accountAPI = new AccountAPI(accessToken);
            accountAPI.getUid(new RequestListener() {
                @Override
                public void onIOException(IOException e) {
                    Message msg = new Message();
                    // Uid lookup failures use 4098, while failures of the friends request itself
                    // use 4097, so the handler can tell which step failed; both carry the same
                    // network_error text.
                    msg.what = 4098;
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMsg", context.getString(R.string.network_error));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void onError(WeiboException e) {
                    Message msg = new Message();
                    msg.what = 4098;
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMsg", context.getString(R.string.network_error));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                @Override
                public void onComplete(String result) {
                    try {
                        JSONObject jsObject = new JSONObject(result);
                        // The looked-up uid replaces the 0 that was passed in, and the success
                        // message of getFriends reports it under id.
                        long id = jsObject.getLong("uid");
                        getFriends(accessToken, id, cursor, limit, userInfoList, handler);
                    } catch (JSONException e) {
                        // A malformed uid response is only printed, so no message reaches the
                        // handler and getFriends is not called.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            getFriends(accessToken, uid, cursor, limit, userInfoList, handler);
        }

    }

    public void getFriends(final Oauth2AccessToken accessToken, final long uid,
            final int cursor, int limit,
            final List<UserInfo> userInfoList, final Handler handler) {
        FriendshipsAPI friendShipAPI = new FriendshipsAPI(accessToken);
        // The last argument, true, is passed as is, and no early-exit flag is checked in any of
        // these callbacks.
        friendShipAPI.friends(uid, limit, cursor, true, new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                Message msg = new Message();
                msg.what = 4097;
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg",
                        context.getString(R.string.network_error));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(WeiboException e) {
                Message msg = new Message();
                msg.what = 4097;
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg",
                        context.getString(R.string.network_error));
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onComplete(String result) {
                try {
                    JSONObject jsObject = new JSONObject(result);
                    JSONArray users = jsObject.getJSONArray("users");
                    // Users are appended to userInfoList without clearing it, so calling again
                    // with the returned cursor adds the next page after the previous ones.
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        UserInfo userInfo = new UserInfo(
                                user.getString("screen_name"),
                                user.getString("profile_image_url"));
                        userInfoList.add(userInfo);
                    }
                    Message msg = new Message();
                    msg.what = 4353;
                    Bundle bundle = new Bundle();
                    // next_cursor and total_number are read after the loop; if either is missing,
                    // getInt throws and no message is sent, even though the users were already
                    // added.
                    bundle.putInt("cursor", jsObject.getInt("next_cursor"));
                    bundle.putLong("id", uid);
                    bundle.putInt("totalCount",
                            jsObject.getInt("total_number"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据关键字查找出当前用户所有@过的好友
     * 
     * @param mTaskCache
     * @param accessToken
     * @param key
     * @param searchList
     * @param handler
     */
    public void searchAtUsers(final AsyncTaskCache mTaskCache, 
            final Oauth2AccessToken accessToken, final String key,
            final List<String> searchList, final Handler handler) {
        SearchAPI searchAPI = new SearchAPI(accessToken);
        // At most 10 matches are requested, with FRIEND_TYPE.ATTENTIONS and RANGE.ATTENTIONS
        // passed as the filter.
        searchAPI.atUsers(key, 10, WeiboAPI.FRIEND_TYPE.ATTENTIONS, WeiboAPI.RANGE.ATTENTIONS,
                new RequestListener() {

                    @Override
                    public void onIOException(IOException e) {
                        // Each callback skips all work once the task cache reports an early exit;
                        // failures send 5634 with the network_error text.
                        if (!mTaskCache.getIsEarlyExit()) {
                            Message msg = new Message();
                            msg.what = 5634;
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMsg",
                                    context.getString(R.string.network_error));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(WeiboException e) {
                        if (!mTaskCache.getIsEarlyExit()) {
                            Message msg = new Message();
                            msg.what = 5634;
                            Bundle bundle = new Bundle();
                            bundle.putString("errorMsg",
                                    context.getString(R.string.network_error));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete(String result) {
                        if (!mTaskCache.getIsEarlyExit()) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String name = jsonArray.getJSONObject(i)
                                            .getString("nickname");
                                    // Names that StringUtil.checkIsEmpty reports as empty and
                                    // names equal to key are left out; e.g. key "li" with results
                                    // "li" and "lin" adds only "lin". searchList is not cleared
                                    // here, so names from earlier searches stay unless the caller
                                    // removes them.
                                    if (!StringUtil.checkIsEmpty(name)
                                            && !name.equals(key)) {
                                        searchList.add(name);
                                    }
                                }
                                // 5633 carries no data, because the names are delivered through
                                // searchList, which is filled before this message is sent.
                                handler.sendEmptyMessage(5633);
                            } catch (JSONException e) {
                                // If the response is not a JSON array or an element lacks
                                // nickname, the error is only printed, and neither 5633 nor 5634
                                // is sent.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
}
