/*
 * Shows a preview of one world before it is shared to a chosen platform, lets the user edit the
 * description, label, location and mentioned users, then uploads the world's files and posts it.
 * init reads the world id, operation type and platform code from the intent extras, sets the
 * platform's text limit and tip, and starts QueryZWorldTask, whose result comes back through
 * ShareHandler to fill the form. commitShare starts ShareTask on a background thread: if the world
 * is not yet synced it uploads every image, thumbnail, title thumbnail and cover through
 * cloudStorageWorldFile, then hands the post to ZTWorldService. Background steps reach the UI only
 * by sending message codes to ShareHandler, which drives the upload and share progress dialogs.
 * Background work for one commit shares one AsyncTaskCache, whose early-exit flag is set by the
 * cancel buttons, by upload errors and in onDestroy.
 */
package com.telrolin.htsg.localcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.SinaAccessTokenKeeper;
import com.telrolin.htsg.common.pojo.CloudStorageFile;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.entity.FileEntity;

/**
 * 预览分享
 */
public class SharePreviewActivity extends BaseActivity {

    private final static String TAG = "SharePreviewActivity";

    /**
     * Bundle key under which CloudStorageFileOutStream sends the current file's upload percentage,
     * read back by ShareHandler for message 4612.
     */
    public static final String EXTRAS_PROGRESS_KEY = "total";

    /**
     * Used for the database query, for each file upload and for the final post to the platform.
     */
    private ZTWorldService worldService;

    // 图片和缓存处理
    private ImageResizer mImageWorker;
    /**
     * Cache for the title preview; weixinShareDialog later reads the title bitmap from its disk
     * cache under titlePath, and onDestroy clears it.
     */
    private ImageCache mImageCache;

    // 传递过来的值
    private Integer worldId = 0;
    /**
     * Filled in place by initWorldShareInfo and updateWorldLocation; the same object is sent to
     * the location screen and to the share service.
     */
    private Location worldLocation = new Location();
    /**
     * Set from the record only when the world is already synced, otherwise from the cloud path of
     * the first uploaded cover; passed to the share service.
     */
    private String coverPath;
    /**
     * Local path used as the key both for loading the preview image and for reading the WeChat
     * thumbnail back from the disk cache.
     */
    private String titlePath;
    /**
     * Set the same way as coverPath, from the record when synced or from the first uploaded title
     * thumbnail.
     */
    private String titleThumbPath;
    /**
     * Only carried back to ShareIndexActivity when returning.
     */
    private Integer optType;

    // 前端展现，输入框控件
    private EditText mDescEditText;
    private TextView mMaxCountTextView; // 最大限制
    private TextView mDescCount; // 还剩多少个字

    // 地理位置，标签
    private TextView mLocationTextView;
    private TextView mLabelTextView;

    // 异步框的处理
    private AsyncTaskCache asyncTaskCache = new AsyncTaskCache();

    // share dailog
    private ProgressDialog mShareDialog;
    /**
     * Shown during file uploads and dismissed when the share dialog opens or an error is shown.
     */
    private ProgressDialog mUploadDialog;

    /**
     * 2 takes the Weibo path in initSharePlatformInfo, postBlog and initPostText; 1 and 5 take the
     * WeChat path.
     */
    private Integer platformCode;
    private Handler shareHandler;

    private ImageView titleImageView;
    /**
     * Only platform 2 assigns an icon here; for the other codes it keeps its initial value.
     */
    private int platformIconRes = 0;
    /**
     * Only set for platform 2; initPostText appends it to the text at post time.
     */
    private String shareTipPrefix;
    private String shareTip;
    private String shareText;
    /**
     * Starts at 140 and is replaced per platform in initSharePlatformInfo; the counter, the
     * watcher and setAtUsers all measure against it.
     */
    private int maxTextCount = 140;

    /**
     * True once the record says synced or ShareTask finishes its uploads; when true ShareTask
     * skips uploading, so a later commit goes straight to posting.
     */
    private boolean isSynced = false;

    // 微信操作
    public IWXAPI weixinAPI;

    // 新浪操作
    public Oauth2AccessToken sinaAccessToken;

    // 计数用
    private long singleFileSize = 0;
    /**
     * Bytes of the current file written so far; reset per file in cloudStorageWorldFile and raised
     * by CloudStorageFileOutStream.
     */
    private long singleFileUploadedCount = 0;
    // 已经上传完成的文件，图片队列
    private int totalUploaded = 0;
    /**
     * Number of files in the four upload arrays; totalUploaded is raised by ShareHandler once per
     * file started and shown against this total.
     */
    private int totalUploadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhitu_localcenter_share_preview);
        // Everything, including the views and the handler, is set up in init, so the layout must
        // be set before it runs.
        init();
    }

    /**
     * The extras bundle is read directly, so this screen expects to be started with worldId,
     * optType and sharePlatformCode; getInt gives 0 for a missing key.
     */
    public void init() {
        // ---------------图片处理初始化---------------------------------
        worldService = ZTWorldService.getInstance(getApplicationContext());

        // 初始化各平台
        worldId = getIntent().getExtras().getInt("worldId");

        if (worldId != null) {
            optType = getIntent().getExtras().getInt("optType");

            platformCode = getIntent().getExtras().getInt("sharePlatformCode");
            // Must run before the max-count label is filled below, because it replaces
            // maxTextCount with the platform's limit.
            initSharePlatformInfo(platformCode);

            // imageview的的属性设置
            int imageSize = getResources().getDimensionPixelSize(
                    R.dimen.localcenter_share_title);

            ImageCache.ImageCacheParams mCacheParams = new ImageCache.ImageCacheParams(
                    "zhitu_share_title");
            mImageCache = new ImageCache(this, mCacheParams);

            // ImageCutter produces images of the title dimension, and the empty-photo drawable is
            // shown until the load completes.
            mImageWorker = new ImageCutter(this, imageSize);
            mImageWorker.setImageCache(mImageCache);
            mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_empty_photo);

            // ---------------初始化一个shareHandler---------------------------------
            shareHandler = new ShareHandler(this);

            // ---------------界面操作面初始化---------------------------------
            titleImageView = (ImageView) findViewById(R.id.image_title);

            mMaxCountTextView = (TextView) findViewById(R.id.textview_maxcount);
            mMaxCountTextView.setText(String.valueOf(maxTextCount));

            mDescEditText = (EditText) findViewById(R.id.edittext_desc);

            // 监控输入字数，并设定最大字数
            mDescEditText.addTextChangedListener(mTextWatcher);

            mDescCount = (TextView) findViewById(R.id.textview_desccount);
            mLabelTextView = (TextView) findViewById(R.id.textview_label);
            mLocationTextView = (TextView) findViewById(R.id.textview_location);

            // ---------------加载数据---------------------------------
            // 启动一个异步线程进行初始化,查询对应的数据库
            new QueryZWorldTask(this, worldId).start();
        }
    }

    /**
     * Fills the form from the loaded record on the UI thread. With a non-empty description the
     * share tip is appended and the result is shortened by StringUtil.getShortCut to maxTextCount
     * minus 3; if that leaves 80 characters with a limit of 140, the counter shows 60. With an
     * empty description only the tip is shown.
     */
    public void initWorldShareInfo(ZTWorldDto worldDto) {
        // 1.如果描述不为空，则描述＋分享说明，并加载位置信息
        // 2.如果描述为空，则描述以分享说明为初始显示
        String worldDesc = worldDto.getWorldDesc();

        if (worldDesc != null && !worldDesc.equals("")) {
            // add info , and remove desc to max length
            worldDesc = worldDesc + shareTip;
            worldDesc = StringUtil.getShortCut(worldDesc, maxTextCount - 3);
            mDescEditText.setText(worldDesc);
            // Places the cursor after the last character so typing continues at the end.
            mDescEditText.setSelection(worldDesc.length());
            mDescCount.setText(String.valueOf(maxTextCount - worldDesc.length()));
        } else {
            // add info desc to max length
            mDescEditText.setText(shareTip);
            mDescEditText.setSelection(shareTip.length());
            mDescCount.setText(String.valueOf(maxTextCount - shareTip.length()));
        }

        // 加载标签信息
        String worldLabel = worldDto.getWorldLabel();
        if (worldLabel != null && !worldLabel.equals("")) {
            mLabelTextView.setText(worldLabel);
        }

        // 是否同步的标识，
        int synced = worldDto.getIsSynced();
        // For an unsynced world coverPath and titleThumbPath stay unset here; uploadFiles fills
        // them with the cloud paths of the first cover and title thumbnail.
        if (synced == 0) {
            isSynced = false;
        } else {
            isSynced = true;
            // load cover and titleThumbPath
            coverPath = worldDto.getCoverPath();
            titleThumbPath = worldDto.getTitleThumbPath();
        }
        // load titlePath
        titlePath = worldDto.getTitlePath();

        // 加载地理位置信息
        String address = worldDto.getLocationName();
        // With no address the prompt text is shown and worldLocation keeps its empty fields.
        if (StringUtil.checkIsEmpty(address)) {
            mLocationTextView.setText("点击设置地理位置");
        } else {
            mLocationTextView.setText(address);
            worldLocation.setName(address);
            worldLocation.setAddress(worldDto.getLocationAddr());
            worldLocation.setLatitude(worldDto.getLatitude());
            worldLocation.setLongitude(worldDto.getLongitude());
        }

        // ---------------加载图片---------------------------------
        mImageWorker.loadImage(titlePath, titleImageView);

    }

    /**
     * Sets the tip, the text limit, the icon and the mentioned-users row for the chosen platform;
     * an unlisted code leaves the tip and the limit at their previous values.
     */
    public void initSharePlatformInfo(int shareType) {
        ImageView platformIcon = (ImageView) findViewById(R.id.image_platform_icon);
        switch (shareType) {
            case 2:
                shareTip = getString(R.string.localcenter_share_tip);
                maxTextCount = SharePreviewActivity.this.getResources()
                        .getInteger(R.integer.localcenter_share_max_count);
                shareTipPrefix = getString(R.string.localcenter_share_tip_prefix);
                // Leaves room for the prefix that initPostText appends at post time and 20 further
                // characters; with a resource limit of 140 and a 10-character prefix the user gets
                // 110.
                maxTextCount = maxTextCount - shareTipPrefix.length() - 20;
                platformIconRes = R.drawable.zhitu_support_icon_sina;
                // The row for adding mentioned users is visible only on the Weibo path.
                findViewById(R.id.relativeLayout_at_users).setVisibility(
                        View.VISIBLE);
                // 分享界面被销毁之前保存的token
                sinaAccessToken = SinaAccessTokenKeeper.readAccessToken(this);
                break;
            // Codes 1 and 5 get the same setup; they differ only in the scene chosen in
            // weixinShareDialog.
            case 1:
                shareTip = getString(R.string.localcenter_share_weixin_tip);
                maxTextCount = SharePreviewActivity.this.getResources()
                        .getInteger(R.integer.localcenter_share_weixin_max_count);
                findViewById(R.id.relativeLayout_at_users).setVisibility(
                        View.GONE);

                // 微信分享初始化
                weixinAPI = WXAPIFactory.createWXAPI(SharePreviewActivity.this,
                        "YOUR_WEIXIN_APP_ID");
                weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
                break;
            case 5:
                shareTip = getString(R.string.localcenter_share_weixin_tip);
                maxTextCount = SharePreviewActivity.this.getResources()
                        .getInteger(R.integer.localcenter_share_weixin_max_count);
                findViewById(R.id.relativeLayout_at_users).setVisibility(
                        View.GONE);

                // 微信分享初始化
                weixinAPI = WXAPIFactory.createWXAPI(SharePreviewActivity.this,
                        "YOUR_WEIXIN_APP_ID");
                weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");
                break;
            default:
                break;
        }

        platformIcon.setImageResource(platformIconRes);
    }

    // ---------------------页面操作--------------------------------------

    /**
     * 返回上一级
     *
     * @param view
     */
    public void backToShareIndex(View view) {
        // The flag is set before navigating so a second tap during the transition starts nothing.
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(SharePreviewActivity.this,
                    ShareIndexActivity.class);
            // Passes the same world and operation type back so the share index reopens on this
            // world.
            intent.putExtra("optType", optType);
            intent.putExtra("worldId", worldId);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * 更新世界的地理位置
     *
     * @param view
     */
    public void updateWorldLocation(View view) {
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(SharePreviewActivity.this,
                    UpdateWorldLocationActivity.class);
            intent.putExtra("worldId", worldId);

            intent.putExtra("location", worldLocation);
            // Request code 11 is matched in onActivityResult, which copies the chosen location
            // back.
            startActivityForResult(intent, 11);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    /**
     * Copies the fields into the existing worldLocation rather than replacing it, so every holder
     * of that object sees the new values.
     */
    public void updateWorldLocation(Location location) {
        // update for location
        worldLocation.setName(location.getName());
        worldLocation.setAddress(location.getAddress());
        worldLocation.setLatitude(location.getLatitude());
        worldLocation.setLongitude(location.getLongitude());

        mLocationTextView.setText(location.getName());
    }

    /**
     * 进行提交
     *
     * @param view
     */
    public void commitShare(View view) {
        // 先停止所有的任务
        asyncTaskCache.setIsEarlyExit(true);

        // 重新建立新的队列
        asyncTaskCache = new AsyncTaskCache();

        // 启动一个线程
        new ShareTask(this).start();

    }

    /**
     * Runs the upload and the post on a background thread, holding the activity obtained from the
     * weak reference at construction. It checks the captured cache's flag between steps, so a
     * cancel or error stops it before the next stage.
     */
    static class ShareTask extends Thread {

        private WeakReference<SharePreviewActivity> weakReference;
        private SharePreviewActivity activity;
        private AsyncTaskCache cache;

        public ShareTask(Context context) {
            weakReference = new WeakReference<SharePreviewActivity>(
                    (SharePreviewActivity) context);
            activity = weakReference.get();
            cache = activity.asyncTaskCache;
        }

        @Override
        public void run() {
            // Sends 4622 first so the upload dialog exists before any per-file progress message
            // arrives.
            super.run();

            // 先同步
            if (!activity.isSynced) {
                // 展现上传对话框
                activity.shareHandler
                        .sendEmptyMessage(4622);

                // 获取所有需要上传的文件
                List<String[]> cloudStorageFiles = activity.worldService
                        .getCloudStorageFilesByWorldId(activity.worldId);

                // 拿出所有需要上传的文件
                String[] images = cloudStorageFiles.get(0);
                // The service returns four arrays in a fixed order: images, thumbnails, title
                // thumbnails and covers.
                String[] thumbs = cloudStorageFiles.get(1);
                String[] titleThumbs = cloudStorageFiles.get(2);
                String[] coverImages = cloudStorageFiles.get(3);

                // 统计需要上传的文件总数
                activity.updateTotalUploadFileCount(images, thumbs,
                        titleThumbs, coverImages);

                // 前检查
                if (cache.getIsEarlyExit())
                    return;

                // Returns early without error if the flag is set while uploading, leaving isSynced
                // false so a later commit uploads again.
                activity.uploadFiles(cache, images, thumbs,
                        titleThumbs, coverImages);

                if (cache.getIsEarlyExit())
                    return;

                // 后检查，先更新一下进度条
                activity.isSynced = true;
                activity.shareHandler
                        .sendEmptyMessage(4610);

                try {
                    // The pause keeps the finished upload bar on screen briefly before 4624
                    // replaces it with the share dialog.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (cache.getIsEarlyExit())
                return;

            // 初始化分享对话框
            activity.shareHandler
                    .sendEmptyMessage(4624);

            // The post is started from this background thread; the service reports its steps back
            // through shareHandler.
            activity.postBlog(cache);
        }
    }

    /**
     * Called by ShareHandler on message 4619. Yes returns to the share index for this world; No
     * finishes this screen.
     */
    public void shareSuccess() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder
                .setMessage(getString(R.string.localcenter_share_continue_tip));
        dialogBuilder.setTitle(R.string.localcenter_share_success);

        dialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 先对话框消失
                        dialog.dismiss();
                        backToShareIndex(null);
                    }
                });

        dialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isLeaving) {
                            isLeaving = true;
                            // 先对话框消失
                            dialog.dismiss();
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                        }

                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The horizontal bar shows one file at a time: 4609 resets it to 0, 4612 moves it by percent
     * and 4610 or 4611 set it to 100. Cancel raises the flag of the cache current at that moment,
     * which is the one ShareTask captured, and back and outside taps cannot dismiss it.
     */
    public void initUploadDialog() {
        mUploadDialog = new ProgressDialog(this);
        mUploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mUploadDialog.setTitle(getResources().getString(R.string.localcenter_share_zhitu_uploading_title));
        mUploadDialog.setMessage(getResources().getString(R.string.localcenter_share_uploading));
        mUploadDialog.setIcon(android.R.drawable.ic_dialog_alert);
        mUploadDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        asyncTaskCache.setIsEarlyExit(true);
                        dialog.dismiss();
                    }
                });
        mUploadDialog.setCancelable(false);
        mUploadDialog.show();
    }

    /**
     * Closes the upload dialog if it is still up and opens a five-step bar; ShareHandler moves it
     * to 1 on 4614, 2 on 4615, 3 on 4616, 4 on 4617 and 4621, and 5 on 4618.
     */
    public void initPostBlogDialog() {
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }

        mShareDialog = new ProgressDialog(this);
        mShareDialog.setIcon(platformIconRes);
        mShareDialog.setMax(5);
        mShareDialog.setProgress(0);
        mShareDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mShareDialog
                .setTitle(getResources().getString(R.string.localcenter_share_zhitu_sharing));
        mShareDialog
                .setMessage(getString(R.string.localcenter_share_getting_user_info));
        // 取消按钮
        mShareDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
                        .getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        asyncTaskCache.setIsEarlyExit(true);
                        dialog.dismiss();
                    }
                });
        mShareDialog.setCancelable(false);
        mShareDialog.show();
    }

    /**
     * Uses coverPath and titleThumbPath as they stand, from the record when synced or from the
     * uploads; the Weibo call also takes the stored access token.
     */
    public void postBlog(AsyncTaskCache cache) {
        initPostText();
        if (platformCode == 2) {
            worldService.shareZTWorld2SinaWeibo(cache, sinaAccessToken, worldId, coverPath, titleThumbPath,
                    platformCode, shareText, worldLocation, null, shareHandler);
        } else {
            worldService.shareZTWorld2Weixin(cache, worldId, coverPath, titleThumbPath,
                    platformCode, shareText, worldLocation, shareHandler);
        }
    }

    /**
     * Takes the current text from the edit box; only platform 2 gets the prefix appended, the
     * WeChat codes send the text unchanged.
     */
    public void initPostText() {

        shareText = mDescEditText.getText().toString();

        switch (platformCode) {
            // 新浪微博
            case 2:
                shareText = shareText + shareTipPrefix;
                break;
        }
    }

    /**
     * 根据错误消息展现对话框
     *
     * @param errorMsg
     */
    public void showErrorMsg(String errorMsg) {
        // 停止所有后台任务
        asyncTaskCache.setIsEarlyExit(true);

        errorMsg = getString(R.string.localcenter_share_error_suffix)
                + errorMsg;

        // 关闭所有对话框
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        } else if (mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }

        // 弹出错误对话框
        AlertDialog.Builder buider = new AlertDialog.Builder(this);
        buider.setTitle(getString(R.string.localcenter_share_failed));
        buider.setMessage(errorMsg);
        buider.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        buider.create().show();
    }

    /**
     * Request code 12 is matched in onActivityResult, which passes the chosen names to setAtUsers.
     */
    public void getAtUsers(View view) {
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(this, SinaMentionActivity.class);
            startActivityForResult(intent, 12);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    public void setAtUsers(String[] names) {
        if (names.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                builder.append("@").append(names[i]).append(" ");
            }
            builder.append(mDescEditText.getText().toString());

            String textStr = "";
            if (builder.length() > maxTextCount) {
                textStr = builder.substring(0, maxTextCount);
            } else {
                textStr = builder.toString();
            }
            mDescEditText.setText(textStr);
            // The cursor goes to the start, where the added names now are.
            mDescEditText.setSelection(0);
        }
    }

    /**
     * Request code 3 is matched in onActivityResult, which shows the returned label.
     */
    public void updateWorldLabel(View view) {
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(this, UpdateWorldLabelActivity.class);
            intent.putExtra("worldId", worldId);
            intent.putExtra("optType", 1);
            startActivityForResult(intent, 3);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    String label = data.getExtras().getString("worldLabel");
                    mLabelTextView.setText(label);
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {// update for location
                    Location location = (Location) data.getExtras()
                            .getSerializable("location");
                    updateWorldLocation(location);
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    String[] names = data.getExtras()
                            .getStringArray("commonNames");
                    setAtUsers(names);
                }
                break;
        }
    }

    /**
     * The back key is consumed, so this screen is left only through its own buttons and dialogs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 屏蔽返回键
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁缓存的图片
        mImageCache.clearCaches();

        // 提前结束所有的异步操作
        asyncTaskCache.setIsEarlyExit(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops pending image loads while paused; onResume allows them again.
        mImageWorker.setExitTasksEarly(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImageWorker.setExitTasksEarly(false);
    }

    // --------------------共用方法---------------------------------------

    /**
     * 查询世界的分享信息
     */
    static class QueryZWorldTask extends Thread {

        private WeakReference<SharePreviewActivity> weakReference;
        private SharePreviewActivity activity;
        private Integer worldId;

        public QueryZWorldTask(Context context, Integer worldId) {
            weakReference = new WeakReference<SharePreviewActivity>(
                    (SharePreviewActivity) context);
            activity = weakReference.get();

            this.worldId = worldId;
        }

        @Override
        public void run() {
            super.run();
            ZTWorldDto worldDto = activity.worldService
                    .getZTWorldWithoutEmptyTipById(worldId);
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.what = 4353;
            msg.setData(data);

            // add worldDto to the message
            data.putSerializable("worldInfo", worldDto);

            activity.shareHandler.sendMessage(msg);
        }

    }

    /**
     * Sums the lengths of all four arrays and resets the started counter, so a new commit counts
     * from zero again.
     */
    public void updateTotalUploadFileCount(String[] images, String[] thumbs,
                                           String[] titleThumbs, String[] coverImages) {
        totalUploadCount = images.length + thumbs.length + titleThumbs.length
                + coverImages.length;
        totalUploaded = 0;
    }

    /**
     * 上传文件，逐个上传，上传过程中判断上传是否结束
     */
    public void uploadFiles(AsyncTaskCache cache, String[] images,
                            String[] thumbs, String[] titleThumbs, String[] coverImages) {

        for (String imagePath : images) {
            // 如完全不需要进行
            if (cache.getIsEarlyExit())
                return;

            cloudStorageWorldFile(imagePath, 0);

            shareHandler
                    .sendEmptyMessage(4610);
        }

        // 上传缩略图
        for (String thumbImagePath : thumbs) {
            if (cache.getIsEarlyExit())
                return;

            cloudStorageWorldFile(thumbImagePath, 1);

            shareHandler
                    .sendEmptyMessage(4610);
        }

        // 上传标题缩略图
        for (String titleThumbImagePath : titleThumbs) {
            if (cache.getIsEarlyExit())
                return;

            String titleThumbCloudStoragePath = cloudStorageWorldFile(
                    titleThumbImagePath, 2);

            shareHandler
                    .sendEmptyMessage(4610);

            // 记录第一个标题缩略图的云端路径
            if (titleThumbImagePath.equals(titleThumbs[0])) {
                if (titleThumbCloudStoragePath != null) {
                    titleThumbPath = titleThumbCloudStoragePath;
                }
            }
        }

        for (String coverImagePath : coverImages) {
            if (cache.getIsEarlyExit())
                return;

            String coverCloudStoragePath = cloudStorageWorldFile(coverImagePath, 3);

            shareHandler
                    .sendEmptyMessage(4610);

            // 记录第一个封面的云端路径
            if (coverImagePath.equals(coverImages[0])) {
                if (coverCloudStoragePath != null) {
                    coverPath = coverCloudStoragePath;
                }
            }

        }
    }

    /**
     * 逐个上传文件，
     *
     * @param localStoragePath
     * @param storageFileType
     */
    private String cloudStorageWorldFile(String localStoragePath,
                                         int storageFileType) {
        String result = null;

        shareHandler
                .sendEmptyMessage(4609);

        // 判断路径是否为空
        if (localStoragePath == null) {
            // 更新进度条
            shareHandler
                    .sendEmptyMessage(4611);
            return null;
        }

        // 判断文件是否存在
        File originalFile = new File(localStoragePath);
        if (!originalFile.exists()) {
            // 更新进度条
            shareHandler
                    .sendEmptyMessage(4611);
            return null;
        }

        String absolutePath = originalFile.getAbsolutePath();
        long lastModified = originalFile.lastModified();
        CloudStorageFile cacheCloudFile = null;
        switch (storageFileType) {
            case 0:
                // 步骤1，获取操作后的文件
                cacheCloudFile = AlbumHelper.processImageToCache(localStoragePath,
                        640, 960);
                break;
            case 1:
                cacheCloudFile = AlbumHelper.processThumbToCache(
                        localStoragePath, 150, 150);
                absolutePath = absolutePath + ".thumb.jpg";
                break;
            case 2:
                cacheCloudFile = AlbumHelper.processTitleThumbToCache(
                        localStoragePath, 400, 300);
                absolutePath = absolutePath + ".tthumb.jpg";
                break;
            case 3:
                // 这里面需要进行切割图片
                int childCount = worldService.getChildWorldCount(worldId);
                // A world with two or more child worlds has its cover cut, with the last argument
                // true; otherwise it is processed uncut.
                if (childCount >= 2) {
                    cacheCloudFile = AlbumHelper.processCoverToCache(this,
                            localStoragePath, 640, 960, true);
                } else {
                    cacheCloudFile = AlbumHelper.processCoverToCache(this,
                            localStoragePath, 640, 960, false);
                }
                absolutePath = absolutePath + ".cover.jpg";
                break;
        }

        // 该文件需要上传云端的缓存路径
        File cloudStorageFile = null;

        try {
            if (cacheCloudFile == null) {
                throw new ZTException("cache file not written");
            }
            // The processed copy is what gets uploaded, not the original; the finally block
            // deletes it afterwards.
            cloudStorageFile = new File(cacheCloudFile.getStoragePath());
            FileEntity fileEntity = new UploadFileEntity(this,
                    cloudStorageFile, "UTF-8");
            // Reset before the call because the entity's stream reports progress as
            // singleFileUploadedCount against singleFileSize while the service sends it.
            singleFileUploadedCount = 0;
            singleFileSize = fileEntity.getContentLength();

            result = worldService.cloudStorageWorldFile(storageFileType,
                    absolutePath, cloudStorageFile.getAbsolutePath(),
                    lastModified, cacheCloudFile.getWidth(),
                    cacheCloudFile.getHeight(), cloudStorageFile.length(),
                    fileEntity);

        } catch (ZTException exception) {
            // Only the first failure raises the flag and sends 4620, so one error dialog is shown
            // even if later files also fail; the result stays null.
            if (!asyncTaskCache.getIsEarlyExit()) {
                asyncTaskCache.setIsEarlyExit(true);
                Message msg = new Message();
                msg.what = 4620;
                Bundle data = new Bundle();
                data.putString("errorMsg",
                        getString(R.string.network_error));
                msg.setData(data);
                shareHandler.sendMessage(msg);
            }
        } finally {
            // 回收资源
            if (cloudStorageFile != null) {
                cloudStorageFile.delete();
            }
        }

        // 更新进度条
        shareHandler
                .sendEmptyMessage(4610);

        return result;
    }

    /**
     * 刷新总上传进度
     *
     * @param count
     */
    public void refreshTotalUploadedCount(int count) {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.localcenter_share_uploading))
                .append(getString(R.string.page)).append(count).append(getString(R.string.zhang))
                .append(getString(R.string.left_parenthesis))
                .append(getString(R.string.total))
                .append(totalUploadCount).append(getString(R.string.zhang))
                .append(getString(R.string.right_parenthesis));
        mUploadDialog.setMessage(builder.toString());
    }


    /**
     * Called on message 4621 with the title and URL the service returned. The thumbnail is read
     * from the disk cache under titlePath, the key used when the preview was loaded, and the
     * transaction id is made from the current time. After the request is sent the share dialog
     * closes and the screen returns to the share index.
     */
    public void weixinShareDialog(String shareTitle, String shareURL) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareURL;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;


        Bitmap thumb = mImageCache.getBitmapFromDiskCache(titlePath);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;

        // 平台1分享到场景1，其余分享到场景0
        if (platformCode.intValue() == 1) {
            req.scene = 1;
        } else {
            req.scene = 0;
        }
        weixinAPI.sendReq(req);

        // 关闭分享进度条
        mShareDialog.dismiss();

        // 成功返回上一个界面
        backToShareIndex(null);
    }

    // --------------------共用方法--------------------------------------------------

    // ---------------------一些用到的事件---------------------

    private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the text as it was passed to beforeTextChanged, checked against the limit in
        // afterTextChanged.
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        // The counter shows maxTextCount minus the current length. When the length check passes it
        // deletes from one character before the cursor to the end of the selection, writes the
        // text back and puts the cursor at the old start.
        public void afterTextChanged(Editable s) {
            int number = maxTextCount - s.length();
            mDescCount.setText(String.valueOf(number));
            selectionStart = mDescEditText.getSelectionStart();
            selectionEnd = mDescEditText.getSelectionEnd();
            if (temp.length() > maxTextCount) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                mDescEditText.setText(s);
                mDescEditText.setSelection(tempSelection);
            }
        }
    };

    /**
     * Runs every UI step for the background threads on the thread that created it, the UI thread
     * in init. Upload codes drive mUploadDialog, share codes drive mShareDialog, 4353 fills the
     * form, 4620 shows an error and 4621 sends the WeChat request.
     */
    public static class ShareHandler extends BaseHandler {

        private WeakReference<SharePreviewActivity> mWeekReference;

        public ShareHandler(SharePreviewActivity context) {
            super(context);
            mWeekReference = new WeakReference<SharePreviewActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SharePreviewActivity activity = mWeekReference.get();
            switch (msg.what) {
                // 以下是文件上传！--------------------
                // 初始化窗口
                case 4622:
                    activity.initUploadDialog();
                    break;
                // 每个上传文件的初始准备
                case 4609:
                    // Resets the per-file bar and pre-increments the started count, so the first
                    // file shows as 1.
                    activity.mUploadDialog.setProgress(0);
                    activity.refreshTotalUploadedCount(++activity.totalUploaded);
                    break;
                // 每个上传文件的成功
                case 4610:
                    activity.mUploadDialog.setProgress(100);
                    break;
                // 每个上传文件的失败
                case 4611:
                    activity.mUploadDialog.setProgress(100);
                    break;
                // 每个上传文件单独的上传进度条
                case 4612:
                    Long total = msg.getData().getLong(EXTRAS_PROGRESS_KEY);
                    // The percent arrives as a long and is set directly as the bar position on the
                    // 0 to 100 scale.
                    activity.mUploadDialog.setProgress(total.intValue());
                    break;
                // 以下是分享过程！--------------------
                // 初始化发表对话框
                case 4624:
                    activity.initPostBlogDialog();
                    break;
                case 4615:
                    activity.mShareDialog.setProgress(2);
                    activity.mShareDialog.setMessage(activity
                            .getString(R.string.localcenter_share_get_user_info_success));
                    break;
                case 4616:
                    activity.mShareDialog.setProgress(3);
                    activity.mShareDialog.setMessage(activity
                            .getString(R.string.localcenter_share_sync_data_success));
                    break;
                case 4617:
                    activity.mShareDialog.setProgress(4);
                    break;

                case 4618:
                    activity.mShareDialog.setMessage(activity
                            .getString(R.string.localcenter_share_success));
                    activity.mShareDialog.setProgress(5);
                    break;
                case 4619:
                    activity.mShareDialog.dismiss();
                    activity.shareSuccess();
                    break;
                case 4614:
                    activity.mShareDialog.setProgress(1);
                    break;
                // 分配一个数字，来表示这是页面初始化成功！
                case 4353:
                    // 获取当前的ZTWorldDto到当前的容器里
                    ZTWorldDto worldDto = (ZTWorldDto) msg.getData()
                            .getSerializable("worldInfo");
                    // Arrives once, from QueryZWorldTask, with the world record.
                    activity.initWorldShareInfo(worldDto);
                    break;
                case 4620:
                    String erroMsg = msg.getData().getString("errorMsg");
                    activity.showErrorMsg(erroMsg);
                    break;
                // 获得信息
                case 4621:
                    String shareText = msg.getData().getString("shareText");
                    String shareURL = msg.getData().getString("shareURL");
                    activity.weixinShareDialog(shareText, shareURL);
                    activity.mShareDialog.setProgress(4);
                    break;
            }
        }

    }

    /**
     * Wraps the output stream while the file is written, so every byte sent is counted toward the
     * current file's progress.
     */
    static class UploadFileEntity extends FileEntity {

        private WeakReference<SharePreviewActivity> weakReference;
        private SharePreviewActivity activity;

        public UploadFileEntity(Context context, File file, String contentType) {
            super(file, contentType);
            weakReference = new WeakReference<SharePreviewActivity>(
                    (SharePreviewActivity) context);
            activity = weakReference.get();
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new CloudStorageFileOutStream(activity, outstream));

        }
    }

    /**
     * Forwards writes straight to the wrapped stream and counts the bytes on the activity. The
     * array write is overridden because FilterOutputStream's own version writes one byte at a time
     * through write(int), which here would count and report each byte separately.
     */
    static class CloudStorageFileOutStream extends FilterOutputStream {

        private OutputStream out;
        private WeakReference<SharePreviewActivity> weakReference;
        private SharePreviewActivity activity;

        public CloudStorageFileOutStream(Context context, OutputStream out) {
            super(out);
            this.out = out;
            weakReference = new WeakReference<SharePreviewActivity>(
                    (SharePreviewActivity) context);
            activity = weakReference.get();
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            out.write(buffer, offset, length);
            activity.singleFileUploadedCount += length;
            updateProgress();
        }

        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            activity.singleFileUploadedCount++;
            updateProgress();
        }

        /**
         * Percent is uploaded bytes times 100 divided by the file size, in whole numbers: 30,000
         * of 120,000 bytes gives 25. A message is sent for every write call.
         */
        private void updateProgress() {
            long total = (activity.singleFileUploadedCount * 100)
                    / activity.singleFileSize;

            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.what = 4612;
            bundle.putLong(EXTRAS_PROGRESS_KEY, total);
            msg.setData(bundle);
            activity.shareHandler.sendMessage(msg);
        }
    }

}
