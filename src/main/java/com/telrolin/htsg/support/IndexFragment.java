/*
 * Builds the settings entry page: onCreateView inflates the layout, and init wires each button to
 * a method and hides the login-only rows when isOnline() is false. Slow work runs on Thread
 * subclasses: a cache size query, cache clearing, a guide reset and logout. These threads post
 * Message codes to the SupportIndexHandler that init stores in mHandler, and its handleMessage
 * changes the views in response. initAsyncTask, the base class hook, starts the size query and
 * reads mHandler through its thread. The isClearingCache and isCheckingUpdate flags each block a
 * second request while one is pending and are reset when its result arrives.
 */
package com.telrolin.htsg.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.FileUtil;
import com.telrolin.htsg.localcenter.BakIndexFragment;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.util.DiskLruCache;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.callario.cache.disc.impl.UnlimitedDiscCache;
import com.callario.core.ImageLoader;
import com.callario.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>IndexFragment：</b><br/>
 * 设置模块的入口页面。<br/>
 */
public class IndexFragment extends DelayInitFragment {
    private static final String		TAG						= "IndexActivity";

    /**
     * Set by clearHttpCache and cleared only in the handler's 6915 case, so a tap during a running
     * clear starts no second thread.
     */
    private boolean isClearingCache = false;
    
    /**
     * True from checkUpdate until updateListener gets an answer, so repeated taps do not stack
     * update requests.
     */
    private boolean isCheckingUpdate = false;
    
    /**
     * Holds the SupportIndexHandler made in init; each worker thread below posts its result here,
     * so view changes happen in handleMessage rather than on the worker thread.
     */
    private Handler mHandler;
    
    private boolean isReceiveMsg = false;
    
    private Integer pushAction;
    
    /**
     * Bundle key under which QueryReceiveMsgTask stores its push flag in the 6916 message.
     */
    private static final String EXTRAS_PUSH_VALID = "pushValid";

    /**
     * Set in onCreateView; init, updateHttpCacheSize, updateListener and the handler all look
     * views up in it, so none of them may run before it is assigned.
     */
    private View rootView;
    
    /**
     * RevertGuideTask reads this service from its own thread through the fragment reference.
     */
    private MaintainService maintainService;
    
    private UserInfoService userInfoService;

    private List<UserInfo> userAccountInfoList = new ArrayList<UserInfo>();

    /**
     * Shared loader instance whose memory and disc caches ClearHttpCacheTask empties.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zhitu_support_index, null);
        // init runs before the view is returned, so every listener is attached and the offline
        // rows are hidden before the page is first shown.
        init();
        return rootView;
    }

    /**
     * 初始化
     */
    private void init() {
        maintainService = MaintainService.getInstance(this.getActivity().getApplicationContext());
        userInfoService = UserInfoService.getInstance(this.getActivity());
        // Threads started later dereference mHandler, so it has to be assigned here before any
        // task is started.
        mHandler = new SupportIndexHandler(this);
        // When not online, only the login button is shown, while the friend row, setting title,
        // social block and logout button are hidden; no code in this class makes them visible
        // again.
        if(!isOnline()){
            rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.relativeLayout_friend).setVisibility(View.GONE);
            rootView.findViewById(R.id.setting_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.linearlayout_social).setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_login_out).setVisibility(View.GONE);
        }
        
        // showNavigatioMenu and showSecondaryMenu are inherited; these two rows only forward to
        // them.
        rootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigatioMenu();
            }
        });
        
        rootView.findViewById(R.id.relativeLayout_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondaryMenu();
            }
        });
        
        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOrRegister();
            }
        });
        
        //社交帐号设置
        rootView.findViewById(R.id.btn_social_account).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterSocialAccountSetting();
            }
        });
        
        //消息推送设置
        rootView.findViewById(R.id.btn_push_message_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterMessagePushSetting();
            }
        });

        rootView.findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                feedback();
            }
        });
        /**
         * 检测更新
         */
        rootView.findViewById(R.id.btn_checkUpdate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkUpdate();
            }
        });

        /**
         * 清除网络缓存
         */
        rootView.findViewById(R.id.btn_clearHttpCache).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is made per tap; the final local lets both button listeners dismiss
                // this same instance, and only the confirm button goes on to clearHttpCache.
                final ZTDialogFragment ztDialogFragment = new ZTDialogFragment();
                ztDialogFragment.show(getActivity(), "是否清除网络缓存", "", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ztDialogFragment.dismiss();
                        clearHttpCache();
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ztDialogFragment.dismiss();
                    }
                }, true);
            }
            
        });
        
        /**
         * 注销
         */
        rootView.findViewById(R.id.btn_login_out).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout runs only from the confirm button; cancel just closes the dialog.
                final ZTDialogFragment ztDialogFragment = new ZTDialogFragment();
                ztDialogFragment.show(getActivity(), "是否注销当前账号", "", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ztDialogFragment.dismiss();
                        loginOut();
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ztDialogFragment.dismiss();
                    }
                }, true);
            }
        });
        
        rootView.findViewById(R.id.btn_revertGuide).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guide flags are reset on a new thread; the handler opens the tour guide page
                // when the 6913 message arrives.
                new RevertGuideTask(IndexFragment.this).start();
            }
        });

        rootView.findViewById(R.id.btn_enterIntroduction).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enterIntroduction();
            }
        });

        /**
         * 版权
         */
        rootView.findViewById(R.id.btn_enterCopyright).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                enterAbout();
            }
        });

        /**
         * 应用推荐
         */
        rootView.findViewById(R.id.btn_enterApps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                startActivity(new Intent(getActivity(), com.telrolin.htsg.swop.IndexActivity.class));
            }
        });
    }

    /**
     * <B>方法名称：</B>loginOut<BR>
     * <B>概要说明：</B>退出登录<BR>
     */
    protected void loginOut() {
        // The user id and push client id are read now, in the constructor call, before
        // clearPushToken and clearLoginStatus below wipe local state, so the server logout thread
        // still gets them.
        LogoutTask logoutTask = new LogoutTask(getActivity(), UserInfoKeeper.readUserId(this.getActivity()), GexinPushClientIdKeeper.readPushClientId(this.getActivity()));
        logoutTask.start();

        // This also shows the clear progress bar; if a clear is already running, the flag makes
        // this call do nothing.
        clearHttpCache(); // 清除网络缓存

        userInfoService.clearPushToken(); // 清除PushToken

        UserSocialAccountKeeper.removeAllSocialAccount(getActivity()); // 删除所有的开放平台帐号授权信息

        UserInfoKeeper.clearLoginStatus(getActivity()); // 清除用户登录信息

        // 跳转至导航页面
        Intent intent = new Intent();
        // Goes to NavigationActivity with a slide-back animation; the hosting activity is not
        // finished here.
        intent.setClass(this.getActivity(), NavigationActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    // ------------------------------------点击事件------------------------------------//
    
    /**
     * <B>方法名称：</B>enterSocialAccountSetting<BR>
     * <B>概要说明：</B>进入社交账号设置页面，绑定社交平台<BR>
     */
    public void enterSocialAccountSetting() {
        // isLeaving is inherited; once this sets it, later calls to this or the other enter
        // methods start nothing, and no code in this class resets it.
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(this.getActivity(), SocialAccountActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
    
    /**
     * <B>方法名称：</B>enterMessagePushSetting<BR>
     * <B>概要说明：</B>进入消息推送设置页面<BR>
     */
    public void enterMessagePushSetting() {
        // Same isLeaving guard as enterSocialAccountSetting.
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), MessagePushActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * <B>方法名称：</B>enterAbout<BR>
     * <B>概要说明：</B>进入关于页面<BR>
     */
    public void enterAbout() {
        // Same isLeaving guard as the other enter methods.
        if(!isLeaving){
            isLeaving = true;
            Intent intent = new Intent(this.getActivity(), AboutActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void revertZoomTourGuide(){
        // Replaces the page with a new BakIndexFragment under the local-center title through the
        // inherited showNavigation; the handler calls this after RevertGuideTask finishes.
        showNavigation(getString(R.string.nav_localcenter_index), new BakIndexFragment());
    }

    public void enterIntroduction(){
        // The hosting activity is finished after the start, so back does not come back to this
        // page.
        Intent intent = new Intent(this.getActivity(), WelcomePageIntroductionActivity.class);
        startActivity(intent);
        this.getActivity().finish();
    }
    
    /**
     * 更新HTTP缓存的显示大小
     * @param size
     */
    public void updateHttpCacheSize(long size){
        // FileUtil.countByteSize turns bytes into display text; the handler calls this with 0
        // after a clear and with the summed size from QueryHttpCacheSizeTask.
        String sizeStr = FileUtil.countByteSize(size);
        TextView cacheSizeView = (TextView) rootView.findViewById(R.id.textview_http_cache);
        cacheSizeView.setText(sizeStr);
    }
    
    /**
     * <B>方法名称：</B>feedback<BR>
     * <B>概要说明：</B>用户反馈<BR>
     */
    public void feedback(){
        UMFeedbackService.setGoBackButtonVisible();
        // The listener is registered before the feedback screen opens, so the user name and id are
        // read and attached as remarks when the user submits, not now.
        UMFeedbackService.setFeedBackListener(new FeedBackListener() {
            @Override
            public void onSubmitFB(Activity arg0) {
                // 将用户名及ID加入意见反馈的附加内容中
                String userName = BaseApplication.getInstance().getUserName();
                // String.valueOf on a null Integer gives the text "null", so a missing id is sent
                // in that form.
                Integer userId = BaseApplication.getInstance().getUserId_2();
                Map<String, String> remarkMap = new HashMap<String, String>();
                remarkMap.put("用户名", userName);
                remarkMap.put("用户id", String.valueOf(userId));
                UMFeedbackService.setRemarkMap(remarkMap);
            }

            @Override
            public void onResetFB(Activity arg0, Map<String, String> arg1, Map<String, String> arg2) {

            }
        });
        UMFeedbackService.openUmengFeedbackSDK(getActivity());
    }

    /**
     * Gets the update check result; the flag and spinner are reset first, then the status picks a
     * dialog or toast, and statuses other than 0 to 3 match no case and show nothing.
     */
    private UmengUpdateListener updateListener = new UmengUpdateListener(){

        @Override
        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
            //先隐藏掉等待框
            isCheckingUpdate = false;
            // These two resets come before the activity check, so a later checkUpdate is not
            // blocked even if the page was left before the answer came.
            rootView.findViewById(R.id.progressBar_check_update).setVisibility(View.GONE);
            // The page may have been left before the answer came; then nothing is shown.
            if (getActivity() == null) return;
            switch (updateStatus) {
            case 0: // has update
                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                break;
            case 1: // has no update
                Toast.makeText(getActivity(), getString(R.string.support_index_no_update_tip), Toast.LENGTH_SHORT).show();
                break;
            case 2: // none wifi
                Toast.makeText(getActivity(), getString(R.string.support_index_no_wifi_tip), Toast.LENGTH_SHORT).show();
                break;
            case 3: // time out
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * 检测更新
     */
    public void checkUpdate(){
        if(!isCheckingUpdate){
            isCheckingUpdate = true;
            rootView.findViewById(R.id.progressBar_check_update).setVisibility(View.VISIBLE);
            // With auto popup off, the result reaches updateListener, which shows the update
            // dialog only for status 0.
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setUpdateListener(updateListener);
            UmengUpdateAgent.update(getActivity());
        }
    }

    /**
     * 清除网路缓存
     */
    public void clearHttpCache(){
        if(!isClearingCache){
            // The handler sets this back to false in its 6915 case, once ClearHttpCacheTask has
            // finished.
            isClearingCache = true;
            rootView.findViewById(R.id.progressBar_clear_cache).setVisibility(View.VISIBLE);
            ClearHttpCacheTask clearHttpCacheTask = new ClearHttpCacheTask(this);
            clearHttpCacheTask.start();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        userAccountInfoList.clear();
        userAccountInfoList = null;
    }

    @Override
    protected void initAsyncTask() {
        // Each call starts two new threads, whose results come back as messages 6914 and 6916.
        QueryHttpCacheSizeTask queryHttpCacheSizeTask = new QueryHttpCacheSizeTask(this);
        queryHttpCacheSizeTask.start();
        
        QueryReceiveMsgTask queryReceiveMsgTask = new QueryReceiveMsgTask(this);
        queryReceiveMsgTask.start();
    }
    
    /**
     * Posts message 6916 with pushValid set; the value put is always false, since isPushValid is
     * never changed.
     */
    static class QueryReceiveMsgTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;
        
        public QueryReceiveMsgTask(Fragment fragment) {
            super();
            weakReference = new WeakReference<IndexFragment>((IndexFragment)fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            Boolean isPushValid = false;

            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            msg.what = 6916;

            data.putBoolean(EXTRAS_PUSH_VALID, isPushValid);
            fragment.mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Clears the "http" disk cache and the image loader's memory and disc caches, then posts 6915
     * so the handler shows zero, resets isClearingCache and hides the progress bar.
     */
    static class ClearHttpCacheTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;
        // Taken while the page is shown: the thread may run after it is left.
        private Context context;
        
        public ClearHttpCacheTask(Fragment fragment) {
            super();
            weakReference = new WeakReference<IndexFragment>((IndexFragment)fragment);
            this.fragment = weakReference.get();
            // getActivity() is dereferenced here on the caller's thread, so the task must be built
            // while the fragment is attached.
            this.context = fragment.getActivity().getApplicationContext();
        }

        @Override
        public void run() {
            super.run();
            File cacheDir = DiskLruCache.getDiskCacheDir(context,
                    "http");
            // Same "http" directory and 10 * 1024 * 1024 = 10485760 size argument as
            // QueryHttpCacheSizeTask, so both open the same cache.
            DiskLruCache cache = DiskLruCache.openCache(context, cacheDir, 10 * 1024 * 1024);
            cache.clearCache();
            fragment.imageLoader.clearMemoryCache();
            fragment.imageLoader.clearDiscCache();
            fragment.mHandler.sendEmptyMessage(6915);
        }
    }
    
    /**
     * <b>类名称：</b>LogoutTask<br/>
     * <p/>
     * <b>类描述：</b>用户注销登录<br/>
     */
    static class LogoutTask extends Thread {
        /**
         * Stores only the values and context passed in, not the fragment, so the logout call needs
         * no fragment state.
         */
        private Integer userId;
        private String pushToken;
        private Context context;

        public LogoutTask(Context context, Integer userId, String pushToken) {
            super();
            this.userId = userId;
            this.pushToken = pushToken;
            this.context = context;
        }

        public void run() {
            super.run();
            // The service is fetched and logout runs on this worker thread, with the id and token
            // captured when the task was built.
            UserInfoService userInfoService = UserInfoService.getInstance(context);
            userInfoService.logout(userId, pushToken);
        }
    }
    
    static class QueryHttpCacheSizeTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;
        // Taken while the page is shown: the thread may run after it is left.
        private Context context;
        
        public QueryHttpCacheSizeTask(Fragment fragment) {
            super();
            weakReference = new WeakReference<IndexFragment>((IndexFragment)fragment);
            this.fragment = weakReference.get();
            // The application context is taken in the constructor, so getActivity() must not be
            // null when the task is built.
            this.context = fragment.getActivity().getApplicationContext();
        }

        @Override
        public void run() {
            super.run();
            File cacheDir = DiskLruCache.getDiskCacheDir(context,
                    "http");
            DiskLruCache cache = DiskLruCache.openCache(context, cacheDir, 10 * 1024 * 1024);
            File discCacheDir = StorageUtils.getCacheDirectory(context);
            UnlimitedDiscCache discCache = new UnlimitedDiscCache(discCacheDir);
            // Total of the http cache and the image disc cache in the app cache directory; for
            // example 3145728 + 2097152 = 5242880 bytes, which the handler passes to
            // updateHttpCacheSize.
            long size = cache.getCacheSize() + discCache.getCacheSize();

            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            msg.what = 6914;

            // Stored under "size", the key the handler's 6914 case reads back.
            data.putLong("size", size);
            fragment.mHandler.sendMessage(msg);
        }
    }
    
    static class RevertGuideTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;
        
        public RevertGuideTask(Fragment fragment) {
            super();
            weakReference = new WeakReference<IndexFragment>((IndexFragment)fragment);
            this.fragment = weakReference.get();
        }
        
        public void run() {
            super.run();
            // Both guide attributes get the same arguments 1 and 0; what they mean is up to
            // MaintainService.
            fragment.maintainService.getAndUpdateSysAttrByName("index_guide", 1, 0);
            fragment.maintainService.getAndUpdateSysAttrByName("zoomtour_guide", 1, 0);
            
            // Posted only after both updates return, so the guide page opens after both attributes
            // are written.
            fragment.mHandler.sendEmptyMessage(6913);
        }
    }
    
    /**
     * Dispatches worker results: 6914 shows a queried size, 6915 ends a cache clear, 6913 opens
     * the tour guide page; any other code, including 6916, falls to default and is ignored.
     */
    static class SupportIndexHandler extends BaseHandler{
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;

        public SupportIndexHandler(IndexFragment fragment) {
            super();
            weakReference = new WeakReference<IndexFragment>(fragment);
            this.fragment = weakReference.get();
        }
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // 更新HTTP缓存的大小
            case 6914:
                Bundle data = msg.getData();
                long size = data.getLong("size");
                fragment.updateHttpCacheSize(size);
                break;

            // 清除HTTP缓存成功
            case 6915:
                // Shows zero right away instead of querying again, since the clear has just
                // finished.
                fragment.updateHttpCacheSize(0);
                fragment.isClearingCache = false;
                fragment.rootView.findViewById(R.id.progressBar_clear_cache).setVisibility(View.GONE);
                break;

            case 6913:
                // A page left before the reset ended stays left.
                if (fragment.getActivity() != null)
                    fragment.revertZoomTourGuide();
                break;

            default:
                break;
            }
        }

    }
}
