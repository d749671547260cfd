/*
 * Receives broadcasts from the Gexin push SDK and branches on the integer action in their extras.
 * For pass-through messages it decodes the payload bytes as JSON and builds a notification title
 * and text from the action code and sender. It then sends an in-app local broadcast carrying the
 * action and posts a system notification that opens NavigationActivity. For a client id event it
 * stores the id when it has changed and uploads it for the current user on a separate thread
 * through UpdatePushTokenTask. No state is shared between broadcasts apart from the fixed
 * notification id.
 */
package com.telrolin.htsg.base.gxpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.UserInfoService;

import org.json.JSONException;
import org.json.JSONObject;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

    /**
     * Every notification is posted under this same id, so a new push replaces the one still shown
     * instead of stacking up.
     */
    private int NAFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    handlerMessage(context, data);
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                // 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
                String cid = bundle.getString("clientid");
                // Only a client id that differs from the stored one is saved and uploaded. The
                // save happens first, so a repeated delivery of the same id does nothing.
                if (!cid.equals(GexinPushClientIdKeeper.readPushClientId(context)) ||
                        GexinPushClientIdKeeper.readPushClientId(context).equals(null)) {
                    GexinPushClientIdKeeper.keepPushClientId(context, cid);
                    new UpdatePushTokenTask(context, UserInfoKeeper.readUserId(context), cid).start();
                }
                break;
            case 10004:
                bundle.getString("cell");
                break;
            default:
                break;
        }

    }

    /**
     * 接收服务器推送的信息
     *
     * @param context
     * @param result
     */
    private void handlerMessage(Context context, String result) {
        try {
            // getInt and getString throw JSONException when action, user or msg is missing, and
            // the catch below then skips both the broadcast and the notification.
            JSONObject jsObj = new JSONObject(result);
            Integer action = jsObj.getInt("action"); // 动作判断
            String userName = jsObj.getString("user"); // 消息的发送人
            String msg = jsObj.getString("msg"); // 内容
            String title = "织图";
            // 根据动作值定义title
            switch (action) {
                case 1:
                    title += "(" + "有新的提示" + ")";
                    break;
                case 2:
                    title += "(" + "有新的评论" + ")";
                    msg = userName + msg;
                    break;
                case 3:
                    title += "(" + "有新的回复" + ")";
                    msg = userName + msg;
                    break;
                case 4:
                    title += "(" + "有新的赞" + ")";
                    msg = " 赞了你的织图";
                    msg = userName + msg;
                    break;
                case 6:
                    title += "(" + "有新的粉丝" + ")";
                    msg = " 关注了你 ";
                    msg = userName + msg;
                    break;
                case 8:
                    title += "(" + "有新的消息" + ")";
                    break;

                default:
                    break;
            }
            // Both calls run for every parsed message, including actions that have no case above.
            sendUpdateMessage(context, action);
            sendNotification(context, title, msg, action);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * 通知handler更新主页上的消息提示
     *
     * @param context
     * @param action
     */
    private void sendUpdateMessage(Context context, Integer action) {
        // Sent through LocalBroadcastManager, so it reaches only receivers registered with that
        // manager inside this app.
        Intent intent = new Intent("com.telrolin.htsg.base.ACTION_UPDATE_MESSAGE");
        intent.putExtra("pushAction", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 广播notification
     *
     * @param context
     * @param title
     * @param msg
     */
    private void sendNotification(Context context, String title, String msg, Integer action) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "1条新消息请查看"; // 状态栏显示的通知文本提示
        long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示
        Notification notification =
                new Notification(icon, tickerText, when);
        // Vibration and sound use the system defaults; lights are not set.
        notification.defaults = Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击清除按钮或点击通知后会自动消失

        CharSequence contentTitle = title; // 通知栏标题
        CharSequence contentText = msg; // 通知栏内容
        Intent notificationIntent = new Intent(context,
                NavigationActivity.class);

        notificationIntent.putExtra("pushAction", action);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping the notification delivers the latest pushAction.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 该通知要启动的Intent
        notification.setLatestEventInfo(context, contentTitle, contentText,
                contentIntent); // 设置通知的事件信息

        mNotificationManager.notify(NAFICATION_ID, notification); // 把Notification传递给NotificationManager

    }

    /**
     * Sends the client id to the server on its own thread, keeping that work off the thread
     * running onReceive.
     */
    static class UpdatePushTokenTask extends Thread {

        private Integer userId;
        private String pushToken;
        private Context context;

        public UpdatePushTokenTask(Context context, Integer userId, String pushToken) {
            this.userId = userId;
            this.pushToken = pushToken;
            this.context = context;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing, so this call has no effect.
            super.run();

            // 向服务器注册clientId
            UserInfoService userInfoService = UserInfoService
                    .getInstance(context);
            userInfoService.updatePushToken(userId, pushToken);
        }
    }
}
