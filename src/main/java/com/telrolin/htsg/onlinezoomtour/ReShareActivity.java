/*
 * Lets the user edit a caption and share or re-share a world entry to Sina Weibo or WeChat, chosen
 * by an integer platform code from the launching intent. init reads the intent extras, sets up an
 * image cache and fetcher for the title thumbnail, then sets the platform's text limit and the
 * prefilled caption. commitShare shows a cancelable progress dialog and starts a ReShareTask
 * thread, which calls the world service with the shared AsyncTaskCache and the handler.
 * ReShareHandler turns messages 4356 and 4101 into calls to reShareSuccess or reShareFailed. For
 * the WeChat codes, success then sends a webpage message through the WeChat API and closes the
 * page.
 */
package com.telrolin.htsg.onlinezoomtour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.SinaAccessTokenKeeper;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.SinaMentionActivity;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.lang.ref.WeakReference;

public class ReShareActivity extends BaseActivity {
	private static final String Tag = "ReShareActivity";
	/**
	 * Used both to create and to register the WeChat API client for codes 1 and 5.
	 */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Read once from the "sharePlatformCode" extra; 1 and 5 take the WeChat paths and 2 the Sina
	 * path.
	 */
	private Integer platformCode;
	private ShowWorldDto showWorldDto;
	private ZTWorldService worldService;
	/**
	 * Only assigned for code 2; for the other codes it stays 0 when passed to setImageResource.
	 */
	private int platformIconRes;
	private EditText mDescEditText;
	private Handler mHandler;
	/**
	 * Starts as the localized tip; for a first Sina share initShareInfo appends the URL prefix and
	 * world URL before the text fills the edit box.
	 */
	private String reShareTip;
	private ProgressDialog mDialog;
	private String titlePath;
	/**
	 * Caption limit used by the text watcher and by setAtUsers truncation; it stays null until
	 * initSharePlatformInfo matches a known code.
	 */
	private Integer maxTextCount;
	private TextView mDescCount;
	private TextView mMaxTextCount;
	private ImageCache mImageCache;
	private ImageResizer mImageWorker;
	private ImageView titleImageView;

	/**
	 * Shared with the running ReShareTask and the service; setting its early-exit flag is how a
	 * share is cancelled, and commitShare swaps in a fresh instance per attempt.
	 */
	private AsyncTaskCache mTaskCache = new AsyncTaskCache();
	public Oauth2AccessToken sinaAccessToken;
	public IWXAPI weixinAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_square_reshare);
		init();
	}

	public void init() {
		worldService = ZTWorldService.getInstance(getApplicationContext());
		mHandler = new ReShareHandler((Context) this);
		// A missing extra makes getInt return 0, which falls into the default branches everywhere.
		platformCode = getIntent().getExtras().getInt("sharePlatformCode");
		showWorldDto = (ShowWorldDto) getIntent().getExtras().getSerializable(
				"zoomtourInfo");
		reShareTip = getString(R.string.onlinesquare_reshare_tip);
		
		// Pixel size handed to ImageFetcherCutter as the target size of the title thumbnail.
		int imageSize = getResources().getDimensionPixelSize(
				R.dimen.localcenter_share_title);
		ImageCache.ImageCacheParams mCacheParams = new ImageCache.ImageCacheParams(
				"zhitu_share_title");
		mImageCache = new ImageCache(this, mCacheParams);
		mImageWorker = new ImageFetcherCutter(this, imageSize);
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_empty_photo);

		mDescEditText = (EditText) findViewById(R.id.edittext_desc);
		// The watcher is attached before initShareInfo calls setText, so the prefilled text is
		// counted too.
		mDescEditText.addTextChangedListener(mTextWatcher);
		mDescCount = (TextView) findViewById(R.id.textview_desccount);
		
		mMaxTextCount= (TextView) findViewById(R.id.textview_maxcount);
		titleImageView= (ImageView) findViewById(R.id.image_title);
		// Must run before initShareInfo, because the setText there fires the watcher, which reads
		// maxTextCount.
		initSharePlatformInfo(platformCode);
		initShareInfo(platformCode, showWorldDto);

	}

	public void initSharePlatformInfo(int platformCode) {
		ImageView platformIcon = (ImageView) findViewById(R.id.image_platform_icon);
		switch (platformCode) {
		// Codes 1 and 5 share this setup and differ only in the scene chosen in
		// showReShareWeixinDialog; the @-users row is hidden because mentions only feed the Sina
		// caption.
		case 1:
			weixinAPI= WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
			weixinAPI.registerApp(WEIXIN_APP_ID);
			
			maxTextCount = getResources().getInteger(
					R.integer.localcenter_share_weixin_max_count);
			mMaxTextCount.setText(String.valueOf(maxTextCount));
			findViewById(R.id.relativeLayout_at_users).setVisibility(View.GONE);
			
			break;
		case 2:
			platformIconRes = R.drawable.zhitu_support_icon_sina;
			// This token is what ReShareTask later passes to share2Sina or reShare2Sina.
			sinaAccessToken = SinaAccessTokenKeeper
					.readAccessToken(ReShareActivity.this);
			
			maxTextCount = getResources()
					.getInteger(R.integer.localcenter_share_max_count);
			mMaxTextCount.setText(String.valueOf(maxTextCount));
			findViewById(R.id.relativeLayout_at_users).setVisibility(View.VISIBLE);
		
			break;
		case 5:
			weixinAPI= WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
			weixinAPI.registerApp(WEIXIN_APP_ID);
			
			maxTextCount = getResources().getInteger(
					R.integer.localcenter_share_weixin_max_count);
			mMaxTextCount.setText(String.valueOf(maxTextCount));
			findViewById(R.id.relativeLayout_at_users).setVisibility(View.GONE);
			
			break;

		default:
			break;
		}
		platformIcon.setImageResource(platformIconRes);

	}

	public void initShareInfo(int platformCode, ShowWorldDto showWorldDto) {
		// shareTag为空代表的是分享状态，不为空则为此时是重新分享状态
		switch (platformCode) {
		case 2:
			//新浪分享，需要在内容中带上访问地址
			String shareTag=showWorldDto.getShareTag();
			if(StringUtil.checkIsEmpty(shareTag)){
				String urlSuffix=getString(R.string.localcenter_share_tip_prefix);
				reShareTip+=urlSuffix+showWorldDto.getWorldURL();
			}
			break;
		default:
			break;
		}
		mDescEditText.setText(reShareTip);
		// Puts the cursor at the end of the prefilled text.
		mDescEditText.setSelection(reShareTip.length());

		// Prefers the thumbnail path and falls back to the full title path; the same value is
		// later the disk-cache key in showReShareWeixinDialog.
		titlePath = showWorldDto.getTitleThumbPath();
		if (StringUtil.checkIsEmpty(titlePath)) {
			titlePath = showWorldDto.getTitlePath();
		}
		mImageWorker.loadImage(titlePath, titleImageView);
	}

	protected void showSaveLoadingDialog(Integer platformCode) {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.reshare_loading) + " ...");
		// Cancelling only sets the early-exit flag on the current task cache through
		// cancelReShare.
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelReShare();

			}
		});
		mDialog.show();
	}

	public void cancelReShare() {
		mTaskCache.setIsEarlyExit(true);
		Toast.makeText(getApplicationContext(),
				getString(R.string.onlinesquare_reshare_cancel),
				Toast.LENGTH_SHORT).show();

	}

	public void back(View view) {
		// isLeaving comes from BaseActivity and stops repeated taps or back presses from finishing
		// twice.
		if (!isLeaving) {
			isLeaving = true;

			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

		}
	}

	/**
	 * 关闭页面
	 */
	public void close() {
		if (!isLeaving) {
			isLeaving = true;
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	public void commitShare(View view) {
		String desc = mDescEditText.getText().toString();

		// Flags the previous attempt's cache before replacing it, so an older task still running
		// sees the exit flag while the new task gets an unflagged cache.
		mTaskCache.setIsEarlyExit(true);
		mTaskCache = new AsyncTaskCache();

		showSaveLoadingDialog(platformCode);
		// The task reads this activity's fields from its own thread.
		new ReShareTask((Context) this, desc).start();
	}

	public void reShareSuccess() {
		// Relies on the progress dialog created in commitShare.
		mDialog.dismiss();
		
		// Sina finishes with a toast and slide-out; for WeChat a successful service call leads on
		// to sending the WeChat request.
		switch (platformCode) {
		case 2:
			Toast.makeText(getApplicationContext(),
					getString(R.string.onlinesquare_reshare_success),
					Toast.LENGTH_SHORT).show();
			back(null);
			break;
		case 1:
			showReShareWeixinDialog();
			break;
		case 5:
			showReShareWeixinDialog();
			break;
			
		default:
			break;
		}

	}

	public void reShareFailed(String errorMsg) {
		mDialog.dismiss();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setTitle(getString(R.string.tip));
		alertDialog.setMessage(getString(R.string.onlinesquare_reshare_failed)
				+ " : " + errorMsg);
		alertDialog.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}
	
	/**
	 * 发送微信分享请求，并关闭页面
	 */
	public void showReShareWeixinDialog(){
		String desc = mDescEditText.getText().toString();
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = showWorldDto.getWorldURL();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = desc;
		// Reads the thumbnail back from the disk cache under titlePath, the key loadImage used.
		msg.thumbData = Util.bmpToByteArray(mImageCache.getBitmapFromDiskCache(titlePath), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond time suffix makes each transaction string distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Code 1 sends scene 1; code 5 falls to scene 0.
		if(platformCode==1){
			req.scene = 1;
		}else{
			req.scene = 0;
		}
		
		weixinAPI.sendReq(req);
		
		close();
	}

	public void getAtUsers(View view) {
		// The same guard blocks a second launch of the mention picker.
		if (!isLeaving) {
			isLeaving = true;

			Intent intent = new Intent(ReShareActivity.this,
					SinaMentionActivity.class);
			// Request code 12 is matched in onActivityResult.
			startActivityForResult(intent, 12);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);

		}
	}

	public void setAtUsers(String[] names) {
		// Each name is prepended as "@name " before the current text and the result is cut to
		// maxTextCount; names {a, b}, text "hi" and a limit of 6 give "@a @b hi" (8 chars) cut to
		// "@a @b ". An empty array leaves the text unchanged.
		if (names.length > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				builder.append("@").append(names[i]).append(" ");
			}
			builder.append(mDescEditText.getText().toString());
			String newDesc;
			if(builder.length()>maxTextCount){
				newDesc=builder.substring(0, maxTextCount);
			}else{
				newDesc=builder.toString();
			}
			
			mDescEditText.setText(newDesc);
			// Moves the cursor back to the start, after the mentions.
			mDescEditText.setSelection(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 12:
			// 选择要@的用户
			if (resultCode == Activity.RESULT_OK) {
				String[] names = data.getExtras()
						.getStringArray("commonNames");
				setAtUsers(names);

			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Routes the back key through back() for its animation and guard, and returns true so the
		// key is consumed.
		case KeyEvent.KEYCODE_BACK:
			back(null);
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the title image caches created in init.
		mImageCache.clearCaches();
	}
	
	static class ReShareHandler extends BaseHandler {
		private WeakReference<ReShareActivity> weakReference;
		private ReShareActivity activity;

		public ReShareHandler(Context context) {
			super(context);
			weakReference = new WeakReference<ReShareActivity>(
					(ReShareActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 4356 means success; 4101 carries the failure text under "errorMsg" in the message
			// data; other codes get only BaseHandler's handling.
			case 4356:
				activity.reShareSuccess();
				break;
			case 4101:
				String errorMsg = msg.getData().getString("errorMsg");
				activity.reShareFailed(errorMsg);
				break;
			}
		}
	}

	static class ReShareTask extends Thread {
		private WeakReference<ReShareActivity> weakReference;
		private ReShareActivity activity;
		private String desc;

		public ReShareTask(Context context, String desc) {
			weakReference = new WeakReference<ReShareActivity>(
					(ReShareActivity) context);
			activity = weakReference.get();
			this.desc = desc;
		}

		@Override
		public void run() {
			super.run();
			// Runs off the UI thread and only picks the service call; results return through
			// activity.mHandler.
			switch (activity.platformCode) {
			case 2:
				// 先判断此World，是否为分享Tag，如果能从该属性中获取，则已经分享到过sina,只需要转发即可
				String shareTag = activity.showWorldDto.getShareTag();
				// An empty tag means a first share, whose desc already holds the link added by
				// initShareInfo.
				if (StringUtil.checkIsEmpty(shareTag)) {
					activity.worldService.share2Sina(activity.mTaskCache,
							activity.sinaAccessToken, desc,
							activity.showWorldDto, activity.mHandler);
				} else {
					activity.worldService.reShare2Sina(activity.mTaskCache,
							activity.sinaAccessToken, desc,
							activity.showWorldDto, activity.mHandler);
				}
				break;
			// Both WeChat codes call reShare2Weixin without the caption; the caption is used later
			// as the message title in showReShareWeixinDialog.
			case 1:
				activity.worldService.reShare2Weixin(activity.mTaskCache,
						activity.showWorldDto, activity.mHandler);
				break;
			case 5:
				activity.worldService.reShare2Weixin(activity.mTaskCache,
						activity.showWorldDto, activity.mHandler);
				break;
			default:
				break;
			}

		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp; // 记住输入字符串
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// s is the edit box's own Editable, so temp later reports the text after the change.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining characters, which can drop below zero briefly; with a limit of 140, 141
			// characters show -1 before the trim below.
			int number = maxTextCount - s.length();
			mDescCount.setText(String.valueOf(number));

			selectionStart = mDescEditText.getSelectionStart();
			selectionEnd = mDescEditText.getSelectionEnd();
			// Over the limit, the character before the cursor through the selection end is deleted
			// and the text reset, and that setText runs the watcher again to recount.
			if (temp.length() > maxTextCount) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				mDescEditText.setText(s);
				mDescEditText.setSelection(tempSelection);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
}
