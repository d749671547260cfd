/*
 * Shows five push-notification switches, loads the user's current push settings off the UI thread,
 * and sends an accept or shield request whenever a switch changes. onCreate binds the views and
 * listeners, then starts FetchUserInfoTask. That task asks UserInfoService for the user and posts
 * the result to MessagePushHandler as message 4357. The handler calls initBtnState, which stores
 * the UserInfo and sets every switch. A toggle goes through optTask, which starts one of two
 * request threads. Each thread passes the stored userInfo, the action codes, the handler and a
 * fresh AtomicBoolean to the service. userInfo stays null until the fetch result has been handled.
 */
package com.telrolin.htsg.support;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.view.SlipButton;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessagePushActivity extends BaseActivity {
    private UserInfoService userInfoService;
    private MessagePushHandler mHandler;
    private SlipButton commentBtn;
    private SlipButton fansBtn;
    private SlipButton praiseBtn;
    private SlipButton chatMsgBtn;
    private SlipButton privateMsgBtn;

    private UserInfo userInfo;
    /**
     * Replaced by each request thread with a new flag just before it calls the service, so it
     * always refers to the flag of the most recently started request.
     */
    private AtomicBoolean asyncCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhitu_support_message_push);
        init();
        initListener();
        // Runs the fetch on its own thread; the result comes back only through mHandler, so the
        // switches keep their layout state until then.
        new FetchUserInfoTask(MessagePushActivity.this).start();
    }

    private void init() {
        userInfoService = UserInfoService.getInstance(this);
        // Must be assigned before FetchUserInfoTask starts, because that thread reads
        // activity.mHandler to deliver its result.
        mHandler = new MessagePushHandler(this);
        commentBtn = (SlipButton) findViewById(R.id.btn_new_comment);
        fansBtn = (SlipButton) findViewById(R.id.btn_new_fans);
        praiseBtn = (SlipButton) findViewById(R.id.btn_praise);
        privateMsgBtn = (SlipButton) findViewById(R.id.btn_msg);
        chatMsgBtn = (SlipButton) findViewById(R.id.btn_chat_msg);
    }

    private void initListener() {
        commentBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // The comment switch is the only one that sends two action codes in one request;
                // the other four send a single code each.
                optTask(StringUtil.intArrayToString(new Integer[]{2, 3}), CheckState);

            }
        });
        fansBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                optTask(StringUtil.intArrayToString(new Integer[]{6}), CheckState);
            }
        });

        praiseBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                optTask(StringUtil.intArrayToString(new Integer[]{4}), CheckState);
            }
        });

        privateMsgBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                optTask(StringUtil.intArrayToString(new Integer[]{7}), CheckState);
            }
        });
        chatMsgBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                optTask(StringUtil.intArrayToString(new Integer[]{8}), CheckState);
            }
        });
    }

    /**
     * Runs on the handler's thread. A switch ends up checked only when its setting equals 1. For
     * example, comment push 1 with reply push 0 leaves the comment switch unchecked, because it
     * needs both to be 1.
     */
    private void initBtnState(UserInfo userInfo) {
        // Kept so that later toggle tasks can pass the fetched user to the service.
        this.userInfo = userInfo;

        if (userInfo.getAcceptCommentPush().equals(1) && userInfo.getAcceptReplyPush().equals(1)) {
            commentBtn.setCheck(true);
        } else {
            commentBtn.setCheck(false);
        }
        if (userInfo.getAcceptConcernPush().equals(1)) {
            fansBtn.setCheck(true);
        } else {
            fansBtn.setCheck(false);
        }
        if (userInfo.getAcceptLikedPush().equals(1)) {
            praiseBtn.setCheck(true);
        } else {
            praiseBtn.setCheck(false);
        }
        if (userInfo.getAcceptMsgPush().equals(1)) {
            privateMsgBtn.setCheck(true);
        } else {
            privateMsgBtn.setCheck(false);
        }
        if (userInfo.getAcceptChatMsgPush().equals(1)) {
            chatMsgBtn.setCheck(true);
        } else {
            chatMsgBtn.setCheck(false);
        }
    }

    /**
     * Picks the request from the new switch state. For example, turning the fans switch on starts
     * AcceptMessagePushTask with the string built from {6}, while turning it off starts
     * ShieldPushMessagePushTask with the same string.
     */
    private void optTask(String actions, boolean isAcceptMessage) {
        if (isAcceptMessage) {
            new AcceptMessagePushTask(MessagePushActivity.this, actions).start();
        } else {
            new ShieldPushMessagePushTask(MessagePushActivity.this, actions).start();
        }
    }

    public void back(View v) {
        // isLeaving is set before finish, so repeated back presses or taps finish the screen and
        // play the slide transition only once.
        if (!isLeaving) {
            isLeaving = true;
            finish();
            // Called right after finish so the exit uses the left/right slide animations instead
            // of the default one.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    //显示错误
    public void showTipDialog(String tip) {
        AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
        AppMsg appMsg = AppMsg.makeText(MessagePushActivity.this, tip, style);
        appMsg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        appMsg.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back is routed through back(null) and reported as handled, so the default back
            // handling does not also finish the activity.
            case KeyEvent.KEYCODE_BACK:
                back(null);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Turns results posted from the worker threads into UI updates by switching on the message
     * code; codes not matched by a case are ignored.
     */
    static class MessagePushHandler extends BaseHandler {
        public static final int DYNAMIC_SUCCESS_FETCH = 1;
        public static final int DYNAMIC_FAILED_FETCH = 2;
        public static final int SIGNATURE_EDIT_DONE = 3;
        public static final int SIGNATURE_EDIT_IN = 4;

        private WeakReference<MessagePushActivity> weakReference;
        private MessagePushActivity activity;

        public MessagePushHandler(MessagePushActivity fragment) {
            weakReference = new WeakReference<MessagePushActivity>(fragment);
            // The activity is read from the weak reference once, here, and that field is used for
            // every later message.
            activity = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by FetchUserInfoTask with the UserInfo in obj.
                case 4357:
                    UserInfo userInfo = (UserInfo) msg.obj;
                    activity.initBtnState(userInfo);
                    break;
                case 4102:
                    // Error text travels in the message's data bundle under the key "errorMsg".
                    String errorMessage = msg.getData().getString("errorMsg");
                    activity.showTipDialog(errorMessage);
                    break;
                case 4103:
                    // Uses the same "errorMsg" key as the error case but shows it with the
                    // inherited permission dialog.
                    activity.showPermissionDialog(msg.getData().getString("errorMsg"));
                    break;
            }
        }
    }

    //屏蔽推送
    static class ShieldPushMessagePushTask extends Thread {
        private WeakReference<MessagePushActivity> weakReference;
        private MessagePushActivity fragment;
        private String actions;

        public ShieldPushMessagePushTask(MessagePushActivity fragment, String actions) {
            this.weakReference = new WeakReference<MessagePushActivity>(fragment);
            this.fragment = weakReference.get();
            this.actions = actions;
        }

        @Override
        public void run() {
            super.run();
            // Each request gets its own flag, which is stored on the activity and also handed to
            // the service with this request.
            AtomicBoolean asyncCache = new AtomicBoolean();
            fragment.asyncCache = asyncCache;
            // The handler is passed so the service can report back; any results it posts are
            // handled by MessagePushHandler.
            fragment.userInfoService.shieldPushMessagePush(fragment.userInfo, actions, fragment.mHandler, asyncCache);
        }
    }

    //接收推送
    static class AcceptMessagePushTask extends Thread {
        private WeakReference<MessagePushActivity> weakReference;
        private MessagePushActivity fragment;
        private String actions;

        public AcceptMessagePushTask(MessagePushActivity fragment, String actions) {
            this.weakReference = new WeakReference<MessagePushActivity>(fragment);
            this.fragment = weakReference.get();
            this.actions = actions;
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean();
            fragment.asyncCache = asyncCache;
            // Mirrors the shield task, except that it calls acceptMessagePush for the same action
            // string.
            fragment.userInfoService.acceptMessagePush(fragment.userInfo, actions, fragment.mHandler, asyncCache);
        }
    }

    static class FetchUserInfoTask extends Thread {
        private WeakReference<MessagePushActivity> weakReference;
        private MessagePushActivity activity;

        public FetchUserInfoTask(MessagePushActivity fragment) {
            this.weakReference = new WeakReference<MessagePushActivity>(fragment);
            this.activity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            // Blocking call on this worker thread; the user id comes from UserInfoKeeper, read
            // with the activity as context.
            UserInfo userInfo = activity.userInfoService.getUserInfo(UserInfoKeeper.readUserId(activity));
            // obtainMessage puts code 4357 in what and the user in obj; sendToTarget queues the
            // message to mHandler, where initBtnState applies it.
            activity.mHandler.obtainMessage(4357, userInfo).sendToTarget();
        }
    }
}
