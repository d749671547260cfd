/*
 * Sends requests through MessageMenageAPI and turns each JSON reply into an Android Message for
 * the caller's BaseHandler. The replies carry unread counters, or comment, like, chat and
 * private-message lists. Every request method builds a fresh MessageMenageAPI and hands it a
 * RequestListener. On a reply, the listener either sends a Message or reports through the
 * inherited commontFailed with code 4102, 4365 or 4103. A success Message has what 4353, or 4364
 * for sendMsg, with a parsed list in obj and counters in its Bundle. Before anything reaches the
 * handler, each callback checks the caller's AtomicBoolean and stays silent when it is true. The
 * static parse and build helpers share one SimpleDateFormat per list and work without an instance.
 */
package com.telrolin.htsg.message.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.telrolin.api.zhitu.MessageMenageAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.ChatDto;
import com.telrolin.htsg.common.pojo.Comment;
import com.telrolin.htsg.common.pojo.LikedDto;
import com.telrolin.htsg.common.pojo.PrivateMsgDto;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.service.BaseService;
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

public class MessageManagerService extends BaseService {

    /**
     * Application Context saved by the constructor. It is used for every API call, for the
     * permission_error string, and by private-message parsing to read the current user id through
     * UserInfoKeeper.
     */
    private Context context;
    /**
     * The single shared instance. getInstance fills it on first use and returns it afterwards, so
     * all callers share the Context stored in it.
     */
    private static MessageManagerService service;
    private static final String TAG = "MessageManagerService";

    /**
     * Private, so an instance can only come from getInstance, which passes an application Context
     * here rather than the caller's own Context.
     */
    private MessageManagerService(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Created lazily. The application Context of the Context passed on the first call is kept for the life of the instance,
     * and the Context argument of later calls is ignored.
     */
    public static MessageManagerService getInstance(Context context) {
        if(service == null) {
            service = new MessageManagerService(context.getApplicationContext());
        }
        return service;
    }


    /**
     * Reads the unread counters. A reply with result 0 gives the handler what 4353 and a Bundle of
     * five ints. The handler gets what 4102 for network errors or a nonzero result, and 4103 for
     * permission errors.
     */
    public void queryUnreadMsgCount(final AtomicBoolean asyncCache, final BaseHandler handler) {

        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryUnreadMsgCount(context, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                // The flag is read when the callback runs, not when the request starts. Setting it
                // at any moment before the reply arrives therefore suppresses this message as well
                // as the success one.
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        // optInt returns 0 when "result" is missing or not a number, so such a
                        // reply takes the success branch. Any other value goes to default with the
                        // reply's "msg" text, which is an empty string if absent.
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            Message msg = new Message();
                            msg.what = 4353;
                            Bundle data =new Bundle();
                            // Each counter falls back to 0 through optInt. A reply that lacks, for
                            // example, likedCount still delivers likedCount = 0 instead of failing
                            // the whole message.
                            data.putInt("commentCount", obj.optInt("commentCount"));
                            data.putInt("likedCount", obj.optInt("likedCount"));
                            data.putInt("followCount", obj.optInt("followCount"));
                            data.putInt("msgCount", obj.optInt("msgCount"));
                            data.putInt("userMsgCount", obj.optInt("userMsgCount"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            // The failure text is the server's own "msg" string, not the fixed
                            // network-error text. The handler sees the same code 4102 for both and
                            // can only tell them apart by the text.
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only printed here. No Message reaches
                        // the handler on this path.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                // Permission failures get their own code 4103 and a localized text from resources.
                // This keeps them distinct from the 4102 network and server failures above.
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });

    }

    /**
     * Loads one page of comments bounded by sinceId and maxId, at most limit items, with a
     * constant 1 passed as the API's fourth argument. Success sends the List<Comment> in obj and
     * totalCount in the Bundle.
     */
    public void queryComments(Integer sinceId, Integer maxId, Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler) {

        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryComment(context, sinceId, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            // If "comments" is missing, an empty JSONArray is passed instead. The
                            // parser then loops zero times and the handler still gets what 4353
                            // with an empty list and the totalCount.
                            List<Comment> commentList = new ArrayList<Comment>();
                            // The message is sent only after the whole array has parsed. A JSON or
                            // date error in any item is reported to the handler as a failure.
                            parseCommentListFromJSON(commentList, obj.optJSONArray("comments") != null ? obj.optJSONArray("comments") : new JSONArray());

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = commentList;
                            Bundle data =new Bundle();
                            data.putInt("totalCount", obj.optInt("totalCount"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Bad JSON and an unparseable date both end here. Each reuses the 4102
                        // code and the same text as a network failure, so the handler treats them
                        // alike.
                        commontFailed(4102, "网络异常", handler);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        commontFailed(4102, "网络异常", handler);
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });

    }

    /**
     * The parameters arrive as maxId, limit, start but go to the API as maxId, start, limit. Keep
     * that mapping when either signature changes. Success adds strangerMsgCount and maxId to the
     * Bundle alongside totalCount.
     */
    public void queryConcernChat(Integer maxId, Integer limit, Integer start, final AtomicBoolean asyncCache, final BaseHandler handler) {

        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryConcernChat(context, maxId, start, limit, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            List<ChatDto> chatList = new ArrayList<ChatDto>();
                            // On success "msg" holds the chat array, while on a nonzero result the
                            // default branch reads the same key as error text. A missing array
                            // becomes an empty one, giving an empty list.
                            parseChatListFromJSON(chatList, obj.optJSONArray("msg") != null ? obj.optJSONArray("msg") : new JSONArray());

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = chatList;
                            Bundle data =new Bundle();
                            data.putInt("totalCount", obj.optInt("totalCount"));
                            // The explicit default of 0 matches what optInt returns anyway. A
                            // reply without strangerMsgCount or maxId thus reports 0 for each.
                            data.putInt("strangerMsgCount", obj.optInt("strangerMsgCount",0));
                            data.putInt("maxId", obj.optInt("maxId",0));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        // A JSON or date parse error here is only printed. The handler receives
                        // neither a success nor a failure Message for this request.
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });

    }

    /**
     * Loads the chat list from queryStrangerChat, paged by maxId and limit, with a constant 1 as
     * the API's third argument. It is handled like queryConcernChat, except the Bundle carries
     * only totalCount.
     */
    public void queryStrangerChat(Integer maxId, Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler) {

        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryStrangerChat(context, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            List<ChatDto> chatList = new ArrayList<ChatDto>();
                            // The fallback to an empty JSONArray is needed because
                            // parseChatListFromJSON calls length() on the array it gets.
                            parseChatListFromJSON(chatList, obj.optJSONArray("msg") != null ? obj.optJSONArray("msg") : new JSONArray());

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = chatList;
                            Bundle data =new Bundle();
                            data.putInt("totalCount", obj.optInt("totalCount"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });

    }

    /**
     * Loads like records bounded by sinceId and maxId, at most limit items. Each item in "likeds"
     * must carry userInfo and htworld objects. Without them getJSONObject throws, and that error
     * is only printed below.
     */
    public void queryLiked(Integer sinceId, Integer maxId, Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler) {

        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryLiked(context, sinceId, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            List<LikedDto> likedList = new ArrayList<LikedDto>();
                            // The raw optJSONArray result is passed through as is. The parser
                            // reads it from the first length() call, so the reply is expected to
                            // include "likeds".
                            parseLikedListFromJSON(likedList, obj.optJSONArray("likeds"));

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = likedList;
                            Bundle data =new Bundle();
                            data.putInt("totalCount", obj.optInt("totalCount"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });
    }

    /**
     * Loads received private messages bounded by sinceId and maxId, at most limit items. Success
     * sends the List<PrivateMsgDto> in obj and totalCount in the Bundle. Failures follow the same
     * 4102/4103 scheme as the other queries.
     */
    public void queryReceivePrivateMsg(Integer sinceId, Integer maxId, Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler) {
        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryReceivePrivateMsg(context, sinceId, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            List<PrivateMsgDto> msgList = new ArrayList<PrivateMsgDto>();
                            // The Context is passed so the parser can read the stored user id and
                            // flag each message as sent by the current user or not.
                            parsePrivateMsgListFromJSON(msgList, obj.optJSONArray("msg"), context);

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = msgList;
                            Bundle data =new Bundle();
                            data.putInt("totalCount", obj.optInt("totalCount"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });
    }



    /**
     * Deletes the chat with otherId up to maxId. Success goes through commontSuccess with code
     * 4364 and the server's "msg" text. Any failure here, including bad JSON, uses 4365, except
     * permission errors, which keep 4103.
     */
    public void deleteChat(Integer maxId, Integer otherId, final AtomicBoolean asyncCache, final BaseHandler handler) {  
        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.deleteChat(context, maxId, otherId, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4365, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4365, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            // A missing or non-numeric "result" again counts as 0. Such a reply is
                            // reported as a successful delete, with an empty message text if "msg"
                            // is absent.
                            commontSuccess(4364, obj
                                    .optString("msg"), handler);
                            break;
                        default:
                            commontFailed(4365, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike most queries above, a malformed body in this method still
                        // produces a failure Message. The handler therefore always hears back
                        // unless the flag is set.
                        commontFailed(4365, "网络异常", handler);
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });
    }

    /**
     * Loads the messages exchanged with otherId, paged by maxId and limit, with a constant 1 as
     * the API's fourth argument. The reply is parsed with the same private-message parser and
     * delivered as what 4353 plus totalCount.
     */
    public void queryMsg(Integer otherId, Integer maxId, Integer limit, final AtomicBoolean asyncCache, final BaseHandler handler) {
        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryMsg(context, otherId, maxId, 1, limit, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            List<PrivateMsgDto> msgList = new ArrayList<PrivateMsgDto>();
                            parsePrivateMsgListFromJSON(msgList, obj.optJSONArray("msg"), context);

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = msgList;
                            Bundle data =new Bundle();
                            data.putInt("totalCount", obj.optInt("totalCount"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });
    }

    /**
     * Fetches messages from otherId newer than sinceId, with no page size. The success Message
     * carries only the list in obj and no Bundle. Message.getData creates an empty Bundle on
     * demand, so a handler reading totalCount here gets 0.
     */
    public void queryReceiveMsg(Integer otherId, Integer sinceId, final AtomicBoolean asyncCache, final BaseHandler handler) {
        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.queryReceiveMsg(context, otherId, sinceId, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4102, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            List<PrivateMsgDto> msgList = new ArrayList<PrivateMsgDto>();
                            parsePrivateMsgListFromJSON(msgList, obj.optJSONArray("msg"), context);

                            Message msg = new Message();
                            msg.what = 4353;
                            msg.obj = msgList;
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4102, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });
    }

    /**
     * Posts content to otherId. Success sends what 4364 with the new message's "id" in the Bundle,
     * or 0 if the reply lacks it. Network, server and JSON failures all use 4365, and permission
     * errors use 4103.
     */
    public void sendMsg(Integer otherId, String content, final AtomicBoolean asyncCache, final BaseHandler handler) {
        MessageMenageAPI messageAPI = new MessageMenageAPI();

        messageAPI.sendMsg(context, otherId, content, new RequestListener() {

            @Override
            public void onIOException(IOException arg0) {
                if(!asyncCache.get())
                    commontFailed(4365, "网络异常", handler);
            }

            @Override
            public void onError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4365, "网络异常", handler);
            }

            @Override
            public void onComplete(String arg0) {
                // This log runs before the flag check. Every completed reply body is therefore
                // written to the debug log, even when the caller has suppressed delivery.
                Log.d("sendMsg",arg0);
                if(!asyncCache.get()) {
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        Integer result = obj.optInt("result");
                        switch (result) {
                        case 0:
                            Message msg = new Message();
                            msg.what = 4364;
                            Bundle data =new Bundle();
                            data.putInt("id", obj.optInt("id"));
                            msg.setData(data);
                            handler.sendMessage(msg);
                            break;
                        default:
                            commontFailed(4365, obj
                                    .optString("msg"), handler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is reported as 4365 with the network-error text. A
                        // caller waiting on the send always gets an answer unless the flag is set.
                        commontFailed(4365, "网络异常", handler);
                    }

                }
            }

            @Override
            public void onPermissionError(WeiboException arg0) {
                if(!asyncCache.get())
                    commontFailed(4103, context.getResources()
                            .getString(R.string.permission_error), handler);
            }

        });
    }

    /**
     * Appends one Comment per array item, in array order, to the caller's list. Each item needs
     * userInfo and htworld objects, because getJSONObject throws if either is missing or not an
     * object, and a commentDate matching the pattern. If item 3 of 5 fails, items 1 and 2 stay in
     * the list when the exception propagates.
     */
    public static void parseCommentListFromJSON(List<Comment> commentList, JSONArray jsArray) throws JSONException, ParseException {
        // One formatter is built per call and reused for every item and by UserInfoDao. Dates are
        // read with the pattern shown, in the device's default time zone, as SimpleDateFormat does
        // unless told otherwise.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for(int i = 0; i < jsArray.length(); i++) {
            JSONObject worldObj = jsArray.getJSONObject(i);
            Comment dto = buildCommentFromJSONObj(sdf, worldObj);

            JSONObject userObj = worldObj.getJSONObject("userInfo");
            UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(sdf, userObj);

            JSONObject htworld = worldObj.getJSONObject("htworld");
            ZTWorldOnlineDto worldDto = buildZTWorldOnlineDtoFromJSONObj(htworld);
            dto.setUserInfo(userInfo);
            dto.setZtWorldOnlineDto(worldDto);

            commentList.add(dto);
        }
    }

    /**
     * Appends one ChatDto per item, in order. Each item must contain an otherInfo object, which
     * becomes the dto's other-user info. A failing item stops the loop with earlier items already
     * added.
     */
    public static void parseChatListFromJSON(List<ChatDto> chatList, JSONArray jsArray) throws JSONException, ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for(int i = 0; i < jsArray.length(); i++) {
            JSONObject worldObj = jsArray.getJSONObject(i);
            ChatDto dto = buildChatMsgFromJSONObj(sdf, worldObj);

            JSONObject userObj = worldObj.getJSONObject("otherInfo");
            UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(sdf, userObj);
            dto.setOtherInfo(userInfo);

            chatList.add(dto);
        }
    }


    /**
     * A missing commentDate yields an empty string, which parse rejects with ParseException, so
     * the whole list fails. Missing numeric fields become 0 and a missing content becomes an empty
     * string.
     */
    public static Comment buildCommentFromJSONObj(SimpleDateFormat sdf, JSONObject jsObj) throws ParseException, JSONException {
        Date commentDate = sdf.parse(jsObj.optString("commentDate"));
        return new Comment(jsObj.optInt("id"),jsObj.optInt("authorId"),
                jsObj.optInt("reId"),jsObj.optString("content"), commentDate,
                jsObj.optInt("worldId"));
    }

    /**
     * Appends one LikedDto per item, following the same steps as the comment parser. The date
     * comes from likedDate, user info from userInfo, and the world covers from htworld, and both
     * objects are required.
     */
    public static void parseLikedListFromJSON(List<LikedDto> likedList, JSONArray jsArray) throws JSONException, ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for(int i = 0; i < jsArray.length(); i++) {
            JSONObject worldObj = jsArray.getJSONObject(i);
            LikedDto dto = buildLikedFromJSONObj(sdf, worldObj);

            JSONObject userObj = worldObj.getJSONObject("userInfo");
            UserOnlineInfo userInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(sdf, userObj);

            JSONObject htworld = worldObj.getJSONObject("htworld");
            ZTWorldOnlineDto worldDto = buildZTWorldOnlineDtoFromJSONObj(htworld);
            dto.setUserInfo(userInfo);
            dto.setZtWorldOnlineDto(worldDto);

            likedList.add(dto);
        }
    }

    /**
     * Appends one PrivateMsgDto per item. It sets the own-message flag, then attaches sender info
     * and, when present, recipient info. senderInfo is required, while recipientInfo is optional.
     */
    public static void parsePrivateMsgListFromJSON(List<PrivateMsgDto> msgList, JSONArray jsArray, Context context) throws JSONException, ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for(int i = 0; i < jsArray.length(); i++) {
            JSONObject worldObj = jsArray.getJSONObject(i);
            PrivateMsgDto dto = buildPrivateMsgFromJSONObj(sdf, worldObj);

            // messages sent by the logged-in user are marked as own messages
            if(dto.getSenderId().equals(UserInfoKeeper.readUserId(context))) {
                dto.setComMeg(true);
            } else {
                dto.setComMeg(false);
            }

            JSONObject senderObj = worldObj.getJSONObject("senderInfo");
            UserOnlineInfo senderInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(sdf, senderObj);
            dto.setSenderInfo(senderInfo);

            // has() guards the optional object. When recipientInfo is absent the dto's recipient
            // info is simply not set, and parsing goes on instead of throwing.
            if(worldObj.has("recipientInfo")) {
                JSONObject recipientObj = worldObj.getJSONObject("recipientInfo");
                UserOnlineInfo recipientInfo = UserInfoDao.buildUserOnlineInfoFromJSONObj(sdf, recipientObj);
                dto.setRecipientInfo(recipientInfo);
            }

            msgList.add(dto);
        }
    }

    /**
     * Builds a LikedDto from id, userId, likedDate and worldId. A missing likedDate makes parse
     * throw ParseException, while missing ints become 0.
     */
    public static LikedDto buildLikedFromJSONObj(SimpleDateFormat sdf, JSONObject jsObj) throws ParseException, JSONException {
        Date likedDate = sdf.parse(jsObj.optString("likedDate"));
        return new LikedDto(
                jsObj.optInt("id"),jsObj.optInt("userId"),
                likedDate,
                jsObj.optInt("worldId"));
    }

    /**
     * Maps the flat message fields to PrivateMsgDto in constructor order. Missing ints such as
     * objType or objId become 0, missing strings become empty, and a missing or badly shaped
     * msgDate throws ParseException.
     */
    public static PrivateMsgDto buildPrivateMsgFromJSONObj(SimpleDateFormat sdf, JSONObject jsObj) throws ParseException, JSONException {
        Date msgDate = sdf.parse(jsObj.optString("msgDate"));
        return new PrivateMsgDto(
                jsObj.optInt("id"),jsObj.optInt("senderId"),
                jsObj.optInt("recipientId"),jsObj.optInt("converseIndex"),
                jsObj.optString("content"),
                jsObj.optInt("objType"),
                jsObj.optInt("objId"),
                jsObj.optString("objMeta"),
                jsObj.optString("thumbPath"),
                msgDate);
    }

    /**
     * unreadCount comes first in the constructor, ahead of the message fields. The date is read
     * from msgDate, like private messages, so the same pattern applies.
     */
    public static ChatDto buildChatMsgFromJSONObj(SimpleDateFormat sdf, JSONObject jsObj) throws ParseException, JSONException {
        Date msgDate = sdf.parse(jsObj.optString("msgDate"));
        return new ChatDto(jsObj.optInt("unreadCount"),
                jsObj.optInt("id"),jsObj.optInt("userId"),
                jsObj.optInt("otherId"), jsObj.optString("content"),
                jsObj.optInt("objType"), jsObj.optInt("objId"), 
                jsObj.optString("objMeta"),jsObj.optString("thumbPath"),msgDate);
    }

    /**
     * Only optString is used, so missing coverPath, titlePath or titleThumbPath become empty
     * strings. Nothing in this body fails on an incomplete object.
     */
    public static ZTWorldOnlineDto buildZTWorldOnlineDtoFromJSONObj(JSONObject jsObj)
            throws ParseException, JSONException {
        ZTWorldOnlineDto dto = new ZTWorldOnlineDto();
        dto.setCoverPath(jsObj.optString("coverPath"));
        dto.setTitlePath(jsObj.optString("titlePath"));
        dto.setTitleThumbPath(jsObj.optString("titleThumbPath"));
        return dto;
    }
}
