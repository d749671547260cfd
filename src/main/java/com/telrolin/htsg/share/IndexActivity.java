/*
 * Lets the user pick which social platforms a world is shared to, write share text and choose
 * mentions, then returns a filled ShareInfo to the caller as the activity result. Startup loads
 * the world on a background thread and queues message 4353. IndexHandler turns each background
 * result into UI changes: lighting or dimming platform icons, showing the world's title image,
 * enabling the finish button, or opening the bind screen after an authorization. Each platform
 * button toggles its LightUp flag when the platform is ready, and otherwise starts authorization,
 * whose callbacks bind the account on another thread. The LightUp flags, mention arrays and text
 * counters are shared state that startShare and toMention read.
 */
package com.telrolin.htsg.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.ShareSDKAuthorizeActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.UserSocialAccount;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.BindShareActivity;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The authorize-complete callbacks overridden below are declared by ShareSDKAuthorizeActivity;
 * sinaWeiboAuthorize and renrenAuthorize come from it too.
 */
public class IndexActivity extends ShareSDKAuthorizeActivity{

    /**屏幕高、宽*/
    private DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * Useful flags mark a platform as ready. Sina and Renren are set from ShareSDK isValid in
	 * checkEnablePlatform, and each of the three is set to true by its authorize callback. While a
	 * flag is false, that platform's button starts authorization instead of toggling.
	 */
	private boolean isSinaWeiboUseful = false;
	private boolean isRenrenUseful = false;
	private boolean isQzoneUseful = false;
	/**
	 * LightUp flags hold the user's current selection. Each one is changed only by its lightUp or
	 * dim method, which also swaps the icon, and setUpSelectedPlatforms reads them.
	 */
	private boolean isSinaWeiboLightUp = false;
	private boolean isRenrenLightUp = false;
	private boolean isQzoneLightUp = false;
	private boolean isWXFriendLightUp = false;
	private boolean isWXTimeLineLightUp = false;
	/**
	 * Each background task replaces this with a fresh AtomicBoolean just before its service call
	 * and passes it to that call.
	 */
	private AtomicBoolean asyncCache;
	private UserInfoService userInfoService;
	private ZTWorldService worldService;
	private ZTWorldOnlineDto mZTWorld;
	private EditText mDescEditText;
	private TextView mDescCount;
	/**
	 * Platform code of the last bound account (message 4357), which jump reads. Codes used in this
	 * class: 1 WX timeline, 2 SinaWeibo, 3 Renren, 4 QZone, 5 WX friend.
	 */
	private int platformCode;
	/**
	 * Sent to MentionActivity and replaced by the lists it returns, so earlier picks carry over to
	 * the next visit.
	 */
	public ArrayList<FriendInfo> sinaFriendList=new ArrayList<FriendInfo>();
	public ArrayList<FriendInfo> renrenFriendList=new ArrayList<FriendInfo>();
	/**
	 * Budget shared by share text and mention text: remaining = maxTextCount - shareTextCount -
	 * mentionLenght, e.g. 100 - 30 - 15 = 55.
	 */
	private int maxTextCount=100;
	/**
	 * Length of the @-string built from the Sina mentions only; Renren mentions do not reduce the
	 * budget.
	 */
	private int mentionLenght=0;
	private int shareTextCount=0;
	private TextView mMaxCountTextView;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	private ImageView titleImageView;
	private static final String TAG = "IndexActivity";
	private ShareHelper mShareHelper;
	/**
	 * userName returned by MentionActivity and sent back to it on the next visit.
	 */
	private String searchStr;
	/**
	 * Both mention arrays stay null until MentionActivity returns RESULT_OK.
	 */
	private String [] sinaMetions;
	private String [] renrenMetions;
    /**
     * Read from the launching intent in init, so the intent must carry a "worldId" extra.
     */
    private Integer worldId;

    /**
     * Applies background and authorization results to the activity, one case per msg.what. The
     * activity reference is taken from the weak one once, at construction, and kept as a strong
     * field.
     */
    public static class IndexHandler extends BaseHandler{

    	public static final int COMMON_SUCCESS_LOCATION_UPDATE = 1;
    	private WeakReference<IndexActivity> mWeekReference;
    	private IndexActivity activity;
    	
    	public IndexHandler(IndexActivity activity) {
    		super(activity);
    		mWeekReference=new WeakReference<IndexActivity>(activity);
    		this.activity=mWeekReference.get();
		}

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Read for every message but used only by cases 4365 and 4364, which dim or light the
    		// icon for that code.
    		int platformCode=msg.getData().getInt("sharePlatformCode");
    		switch (msg.what) {
    		case 4357:
    			// 4357 carries the bound account. Its platform is selected, the loading dialog
    			// closes, and jump decides what to show next.
    			UserSocialAccount userSocialAccount=(UserSocialAccount)msg.obj;
    			activity.platformCode=userSocialAccount.getPlatformCode();
    			switch (activity.platformCode) {
    			case 2:
    				activity.lightUpSinaWeiboShareTip();
    				break;
    			case 3:
    				activity.lightUpRenRenShareTip();
    				break;
    			case 4:
    				activity.lightUpQzoneShareTip();
    				break;
    			default:
    				break;
    			}
    			activity.hiddenLoadingDialog();
    			activity.jump();
    			break;
    		// 4102 closes the loading dialog and shows the "errorMsg" string from the message
    		// data.
    		case 4102:
    			activity.hiddenLoadingDialog();
    			activity.showTipDialog(msg.getData().getString("errorMsg"));
    			break;
    		// 4365 only dims the icon; unlike 4364 below, it leaves the loading dialog as it is.
    		case 4365:
    			switch (platformCode) {
    			case 2:
    				activity.dimSinaWeiboShareTip();
    				break;
    			case 3:
    				activity.dimRenRenShareTip();
    				break;
    			case 4:
    				activity.dimQzoneShareTip();
    				break;
    			default:
    				break;
    			}
    			break;
    		// 4364 lights the icon for the code and closes the loading dialog.
    		case 4364:
    			switch (platformCode) {
    			case 2:
    				activity.lightUpSinaWeiboShareTip();
    				break;
    			case 3:
    				activity.lightUpRenRenShareTip();
    				break;
    			case 4:
    				activity.lightUpQzoneShareTip();
    				break;
    			default:
    				break;
    			}
    			activity.hiddenLoadingDialog();
    			break;
    		// 4363 carries the loaded world. It is stored before the finish button is enabled
    		// because startShare reads mZTWorld.
    		case 4363:
    			ZTWorldOnlineDto mZTWorld=(ZTWorldOnlineDto)msg.obj;
    			activity.initWorldInfo(mZTWorld);
    			activity.initFinishBtn();
    			break;
    		// 4353 is queued by init, so the readiness check and the button listeners run after
    		// the world query thread has started.
    		case 4353:
    			activity.checkEnablePlatform();
    			activity.initSharePlatform();
    			break;
    		}
    	}
    }
    /**
     * Keeps share text plus mentions within maxTextCount and refreshes the remaining-count view on
     * every edit.
     */
    private TextWatcher mTextWatcher=new TextWatcher() {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            shareTextCount=s.length();
            // The value can briefly go negative, e.g. 100 - 101 - 0 = -1, before the trim below
            // shortens the text.
            int number = maxTextCount - shareTextCount-mentionLenght;
            mDescCount.setText(String.valueOf(number));
            selectionStart = mDescEditText.getSelectionStart();
            selectionEnd = mDescEditText.getSelectionEnd();
            // Once the text is over what maxTextCount leaves after mentions, the character just
            // before the cursor is removed, together with any selected range.
            if (temp.length() > maxTextCount - mentionLenght) {
                // setText runs this watcher again with the shorter text, and the cursor is then
                // put back at the start position it had before the delete.
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                mDescEditText.setText(s);
                mDescEditText.setSelection(tempSelection);
            }
        }
    };
    /**
     * Clears the map, then adds an entry for each lit platform. Codes 2 and 3 map to their mention
     * arrays, and 4, 5 and 1 map to null. With Sina and WX timeline lit, the map ends as {2:
     * sinaMetions, 1: null}.
     */
    public void setUpSelectedPlatforms(Map<Integer, String[]> sharePlatforms) {
    	sharePlatforms.clear();
    	if(isSinaWeiboLightUp){
        	sharePlatforms.put(2, sinaMetions);
        }
        if(isRenrenLightUp){
        	sharePlatforms.put(3, renrenMetions);
        }
        if(isQzoneLightUp){
        	sharePlatforms.put(4, null);
        }
        if(isWXFriendLightUp){
        	sharePlatforms.put(5, null);
        }
        if (isWXTimeLineLightUp) {
        	sharePlatforms.put(1, null);
        } 
    }
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_share_index);
	    // The keyboard starts hidden, and the window resizes when it opens.
	    getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
	}
	private void init(){
		worldId = getIntent().getExtras().getInt("worldId");
		worldService=ZTWorldService.getInstance(getApplicationContext());
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mShareHelper=new ShareHelper(this);
		userInfoService=UserInfoService.getInstance(this);
		// The handler must exist before the query thread starts, since the thread hands mHandler
		// to the service.
		mHandler=new IndexHandler(this);
		// Placeholder image for loading, empty URI and failure; cached in memory and on disc; 200
		// ms fade-in.
		options=new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.zhitu_common_bg_image_loading) // resource or drawable
        .showImageForEmptyUri(R.drawable.zhitu_common_bg_image_loading) // resource or drawable
        .showImageOnFail(R.drawable.zhitu_common_bg_image_loading) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new FadeInBitmapDisplayer(200))
        .build();
		titleImageView=(ImageView)findViewById(R.id.image_title);
		mMaxCountTextView=(TextView)findViewById(R.id.textview_maxcount);
		// Starts by showing the full budget; onActivityResult lowers it once mentions are chosen.
		mMaxCountTextView.setText(String.valueOf(maxTextCount));
		mDescEditText=(EditText)findViewById(R.id.edittext_desc);
		mDescEditText.addTextChangedListener(mTextWatcher);
		mDescCount=(TextView)findViewById(R.id.textview_desccount);
		QueryZTWorldInfoTask task=new QueryZTWorldInfoTask(this,worldId);
		task.start();
		mHandler.sendEmptyMessage(4353);
	}
	
	/**
	 * Initializes ShareSDK and sets the Sina and Renren ready flags from isValid. QZone readiness
	 * is not tracked here: its button checks the "QQ" platform at click time.
	 */
	public void checkEnablePlatform() {
        ShareSDK.initSDK(this, ShareConstants.enableStatistics);
        Platform sinaWeibo=ShareSDK.getPlatform(this, "SinaWeibo");
        ShareSDK.getPlatform(this, "QZone");
        Platform renren=ShareSDK.getPlatform(this, "Renren");
        if(sinaWeibo.isValid()){
        	isSinaWeiboUseful = true;
        }else{
        	isSinaWeiboUseful = false;
        }
        if(renren.isValid()){
            isRenrenUseful = true;
        }else{
        	isRenrenUseful = false;
        }
    }
	
	public void initSharePlatform() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				 overridePendingTransition(R.anim.slide_in_left,
		                 R.anim.slide_out_right);
			}
		});
		// When Sina is ready the button toggles the selection. Otherwise it shows the loading
		// dialog and authorizes, and the result arrives in onSinaWeiboAuthorizeComplete.
		findViewById(R.id.btn_share_sina).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if(isSinaWeiboUseful){
					if (isSinaWeiboLightUp){
						dimSinaWeiboShareTip();
				    }else{
				    	lightUpSinaWeiboShareTip();
				    }
				}
				else{
					showLoadingDialog("授权中");
					sinaWeiboAuthorize();
				}
			}
		});
		// Opens MentionActivity for code 2 only after Sina is ready; before that, the same
		// authorization as the share button runs.
		findViewById(R.id.btn_mention_sina).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if (isSinaWeiboUseful) {
					toMention(2);
				} else {
					showLoadingDialog("授权中");
					sinaWeiboAuthorize();
				}
			}
		});
		// QZone has no authorization path here. It can be selected only while ShareSDK's "QQ"
		// platform is valid; otherwise a tip is shown.
		findViewById(R.id.btn_share_qzone).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if (isQzoneLightUp) {
					dimQzoneShareTip();
				} else {
					ShareSDK.initSDK(IndexActivity.this, ShareConstants.enableStatistics);
					Platform weibo=ShareSDK.getPlatform(IndexActivity.this, "QQ");
					if(weibo.isValid()){
						lightUpQzoneShareTip();
					}else {
						showTipDialog("QQ版本过低，请更新!");
					}
				}
			}
		});
		findViewById(R.id.btn_share_renren).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if(isRenrenUseful){
					if(isRenrenLightUp){
						dimRenRenShareTip();
					}else{
						lightUpRenRenShareTip();
					}
				}else{
					showLoadingDialog("授权中");
					renrenAuthorize();
				}
			}
		});
		// Both WX buttons toggle with no readiness check.
		findViewById(R.id.btn_share_wxtimeline).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if(isWXTimeLineLightUp){
					dimWXTimeLineShareTip();
				}else{
					lightUpWXTimeLineShareTip();
				}
			}
		});
		findViewById(R.id.btn_share_wxfriend).setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				if (isWXFriendLightUp) {
					dimWXFriendShareTip();
				} else {
					lightUpWXFriendShareTip();
				}
			}
		});
	}
	/**
	 * Sends the friend lists, current mentions, remaining budget and search string. The picks come
	 * back in onActivityResult under request code 12.
	 */
	protected void toMention(int sharePlatformCode) {
		Intent intent=new Intent();
		intent.setClass(IndexActivity.this,MentionActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("sharePlatformCode", sharePlatformCode);
		bundle.putSerializable("sina_fiend_list", sinaFriendList);
		bundle.putSerializable("renren_friend_list", renrenFriendList);
		bundle.putStringArrayList("sina_mention_list", StringUtil.StringArrayToArrayList(sinaMetions));
		bundle.putStringArrayList("renren_mention_list", StringUtil.StringArrayToArrayList(renrenMetions));
		bundle.putInt("remainCount", maxTextCount-shareTextCount-mentionLenght);
		bundle.putString("userName", searchStr);
		intent.putExtras(bundle);
		startActivityForResult(intent, 12);
	}
	
	/**
	 * Runs after a bind (message 4357). Code 4 only shows a tip; any other code opens
	 * BindShareActivity with bind_share_type "bind_share" and that code.
	 */
	public void jump() {
		Bundle b = new Bundle();
	    b.putString("bind_share_type", "bind_share");
	    b.putInt("sharePlatformCode", platformCode);
	    Intent intent = new Intent();
	    if (platformCode == 4) {
	        showTipDialog("授权成功");
	    } else {
	        intent.setClass(IndexActivity.this, BindShareActivity.class);
	        intent.putExtras(b);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	    }
	}
	/**
	 * Keeps the world for startShare and loads its title image into the header with the options
	 * built in init.
	 */
	public void initWorldInfo(ZTWorldOnlineDto mZTWorld) {
		this.mZTWorld=mZTWorld;
		imageLoader.displayImage(mZTWorld.getTitlePath(), titleImageView, options);
	}
	public void initFinishBtn() {
		// sharing needs the world, so the button works once it has loaded
		findViewById(R.id.btn_finish).setEnabled(true);
	}
	/**
	 * Needs mZTWorld, which is why the finish button is enabled only after message 4363. Builds a
	 * ShareInfo from the world and the typed text and fills its platform map from the current
	 * selection; no sharing happens in this activity.
	 */
	public void startShare(View view) {
		ShareInfo shareInfo=new ShareInfo(worldId);
		shareInfo.setWorldURL(mZTWorld.getWorldUrl());
		shareInfo.setCoverPath(mZTWorld.getCoverPath());
		shareInfo.setThumbPath(mZTWorld.getTitlePath());
		shareInfo.setLatitude(mZTWorld.getLatitude());
		shareInfo.setLongitude(mZTWorld.getLongitude());
		shareInfo.setWorldDesc(mZTWorld.getWorldDesc());
		shareInfo.setShareText(mDescEditText.getText().toString());
		shareInfo.setThumbPath(mZTWorld.getTitlePath());
		Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		setUpSelectedPlatforms(sharePlatforms);
		// the caller shares through its own ShareHelper (request code 2: "shareInfo", "shareTitlePath")
		Intent data = new Intent();
		data.putExtra("shareInfo", shareInfo);
		data.putExtra("shareTitlePath", mZTWorld.getTitlePath());
		setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * The Sina mention button turns red if either mention array has entries and gray if both are
	 * empty. Both arrays must be non-null, which holds once request 12 has returned RESULT_OK.
	 */
	public void updateMentionCounts() {
		Button sinaBtn=(Button)findViewById(R.id.btn_mention_sina);
		if(sinaMetions.length==0&&renrenMetions.length==0){
			sinaBtn.setTextColor(getResources().getColor(R.color.gray_595856));
		}else{
			sinaBtn.setTextColor(getResources().getColor(R.color.red));
		}
	}
	
	/**
	 * Each lightUp/dim pair keeps a flag and its icon in step, so selection changes should always
	 * go through these methods.
	 */
	private void lightUpSinaWeiboShareTip() {
		isSinaWeiboLightUp = true;
		ImageView loginView = (ImageView) findViewById(R.id.imageview_share_sina);
		loginView.setImageResource(R.drawable.zhitu_common_icon_at_light);
    }
    private void dimSinaWeiboShareTip() {
    	isSinaWeiboLightUp = false;
		ImageView loginView = (ImageView) findViewById(R.id.imageview_share_sina);
		loginView.setImageResource(R.drawable.zhitu_common_icon_at_dark);
	}
    private void lightUpQzoneShareTip() {
    	isQzoneLightUp = true;
    	ImageView loginView = (ImageView) findViewById(R.id.imageview_share_qzone);
    	loginView.setImageResource(R.drawable.zhitu_common_icon_at_light);
    }
    private void dimQzoneShareTip(){
    	isQzoneLightUp = false;
    	ImageView loginView = (ImageView) findViewById(R.id.imageview_share_qzone);
    	loginView.setImageResource(R.drawable.zhitu_common_icon_at_dark);
    }
    private void lightUpRenRenShareTip() {
    	isRenrenLightUp = true; 
		ImageView loginView = (ImageView) findViewById(R.id.imageview_share_renren);
		loginView.setImageResource(R.drawable.zhitu_common_icon_at_light);
    }
    private void dimRenRenShareTip() {
    	isRenrenLightUp = false;
		ImageView loginView = (ImageView) findViewById(R.id.imageview_share_renren);
		loginView.setImageResource(R.drawable.zhitu_common_icon_at_dark);
    }
    private void lightUpWXFriendShareTip(){
    	isWXFriendLightUp = true;
    	ImageView loginView = (ImageView) findViewById(R.id.imageview_share_wxfriend);
    	loginView.setImageResource(R.drawable.zhitu_common_icon_at_light);
    }
    private void dimWXFriendShareTip(){
    	isWXFriendLightUp = false;
    	ImageView loginView = (ImageView) findViewById(R.id.imageview_share_wxfriend);
    	loginView.setImageResource(R.drawable.zhitu_common_icon_at_dark);    	
    }
    private void lightUpWXTimeLineShareTip(){
    	isWXTimeLineLightUp = true;
    	ImageView loginView = (ImageView) findViewById(R.id.imageview_share_wxtimeline);
    	loginView.setImageResource(R.drawable.zhitu_common_icon_at_light);
    }
    private void dimWXTimeLineShareTip(){
    	isWXTimeLineLightUp = false;
    	ImageView loginView = (ImageView) findViewById(R.id.imageview_share_wxtimeline);
    	loginView.setImageResource(R.drawable.zhitu_common_icon_at_dark);
    }
    @Override
    public void showTipDialog(String info) {
    	// Shows the message for 1000 with the dialog background, centered on screen.
    	AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg msg = AppMsg.makeText(this, info, style);
		msg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
		msg.show();
    }

	/**
	 * Marks Sina ready. When the user is online, the result becomes a UserSocialAccount that is
	 * bound on a thread and reported back through the handler. When offline, only the loading
	 * dialog closes and the selection is left unchanged.
	 */
	@Override
	public void onSinaWeiboAuthorizeComplete(Platform platform,
			int action, HashMap<String, Object> res) {
		 isSinaWeiboUseful = true;
		 if (UserInfoKeeper.isOnline(this)) {
            UserSocialAccount userSocialAccount = userInfoService.handleCompleteForBindAccount(platform,res,this);
	        BindSocialAccountTask task= new BindSocialAccountTask(this, userSocialAccount);
	        task.start();
		 } else {
		 	hiddenLoadingDialog();
		 }
	}
	/**
	 * Same flow as the Sina callback, setting isQzoneUseful instead.
	 */
	@Override
	public void onQzoneAuthorizeComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		isQzoneUseful = true;
		if (UserInfoKeeper.isOnline(this)) {
            UserSocialAccount userSocialAccount = userInfoService.handleCompleteForBindAccount(platform,res,this);
            BindSocialAccountTask task= new BindSocialAccountTask(this, userSocialAccount);
            task.start();
        } else {
        	hiddenLoadingDialog();
        }
		
	}
	/**
	 * Same flow as the Sina callback, setting isRenrenUseful instead.
	 */
	@Override
	public void onRenRenAuthorizeComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		isRenrenUseful = true;
		if (UserInfoKeeper.isOnline(this)) {
            UserSocialAccount userSocialAccount = userInfoService .handleCompleteForBindAccount(platform,res,this);
            BindSocialAccountTask task=new BindSocialAccountTask(this, userSocialAccount);
            task.start();
		} else {
			hiddenLoadingDialog();
		}
	}
	  /**
	   * Request 5 re-runs the world query. Request 12 stores the mention picks, and only a
	   * RESULT_OK response changes any state.
	   */
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch(requestCode){
	        case 5:
	        	if (resultCode == RESULT_OK) {
	        		QueryZTWorldInfoTask task = new QueryZTWorldInfoTask(this, worldId);
	        		task.start();
	        	} 
	        	break;
	        case 12:
	        	if (resultCode == RESULT_OK) {
	        		sinaMetions=StringUtil.arrayListToStringArray(data.getExtras().getStringArrayList("sina_mention_list"));
	        		// Only Sina mentions set mentionLenght, and both count views are refreshed.
	        		// With a 15-character @-string and 30 typed characters, the max shows 85 and
	        		// the remaining count shows 55.
	        		mentionLenght=StringUtil.buildAtUsers(sinaMetions).length();
	        		mMaxCountTextView.setText(String.valueOf(maxTextCount-mentionLenght));
	        		mDescCount.setText(String.valueOf(maxTextCount-mentionLenght-shareTextCount));
	        		renrenMetions=StringUtil.arrayListToStringArray(data.getExtras().getStringArrayList("renren_mention_list"));
	        		sinaFriendList=(ArrayList<FriendInfo>)data.getExtras().getSerializable("sina_fiend_list");
	        		renrenFriendList=(ArrayList<FriendInfo>)data.getExtras().getSerializable("renren_friend_list");
	        		searchStr=data.getExtras().getString("userName");
	        		updateMentionCounts();
	        	}
	        	break;
	        }
	    }
	  /**
	   * Tears down the share widget only when the helper reports itself bound.
	   */
	  @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShareHelper != null && mShareHelper.getIsBound()) {
            mShareHelper.destroyShareWidget(this);
		}
	}
	/**
	 * Runs the world query off the main thread and passes mHandler to the service; the handler's
	 * 4363 case expects a ZTWorldOnlineDto in msg.obj.
	 */
	static class QueryZTWorldInfoTask extends Thread{

		private WeakReference<IndexActivity>  weakReference;
		private IndexActivity activity;
		private Integer worldId;
	    public QueryZTWorldInfoTask(Context context, Integer worldId) {
	        super();
	        // The context must be an IndexActivity for this cast to succeed, and the weak
	        // reference is read into a strong field once.
	        this.weakReference=new WeakReference<IndexActivity>((IndexActivity)context);
	        this.activity=weakReference.get();
	        this.worldId = worldId;
	    }
	    @Override
	    public void run() {
	        super.run();
	        AtomicBoolean b=new AtomicBoolean();
	        // The new flag is stored on the activity before the service call, replacing any flag
	        // from an earlier task.
	        activity.asyncCache=b;
	        activity.worldService.queryOnlineZTWorld(worldId,activity.asyncCache,activity.mHandler );
	    }
	    
	}
	 /**
	  * Binds the authorized account off the main thread; handler cases 4357 and 4102 handle a
	  * ShareSDK-related UserSocialAccount result or an error.
	  */
	 static class BindSocialAccountTask extends Thread{
			
			private WeakReference<IndexActivity> weakReference;
			private IndexActivity activity;
			private UserSocialAccount userSocialAccount;
			public BindSocialAccountTask(IndexActivity fragment,UserSocialAccount userSocialAccount) {
		        super();
		        this.weakReference=new WeakReference<IndexActivity>(fragment);
		        this.activity=weakReference.get();
		        this.userSocialAccount = userSocialAccount;
		    }
		    @Override
		    public void run() {
		        super.run();
		        AtomicBoolean b=new AtomicBoolean();
		        activity.asyncCache=b;
		        activity.userInfoService.bindSocialAccount(userSocialAccount,activity.asyncCache,activity.mHandler);
		    }
		    
		}
	/**
	 * A ShareHelper that keeps one ShareInfo, thumbnail path and share type, and starts sharing
	 * them once the share service connects.
	 */
	static class ShareHelperUpload extends ShareHelper{
		private WeakReference<IndexActivity> weakReference;
		private IndexActivity fragment;
		private ShareInfo shareInfo;
		private String thumbPath;
		private Integer shareType;
		public ShareHelperUpload(IndexActivity fragment,ShareInfo shareInfo,String thumbPath,Integer shareType) {
			super(fragment);
			this.weakReference=new WeakReference<IndexActivity>(fragment);
			this.fragment=weakReference.get();
			this.shareInfo=shareInfo;
			this.thumbPath=thumbPath;
			this.shareType=shareType;
		}
		@Override
		protected void onShareServiceConnected() {
			super.onShareServiceConnected();
			// Sharing starts only after connection, so the stored values are used when the service
			// is reachable; super runs first so the base helper's own setup is done.
			startShare(shareInfo, thumbPath, shareType);
		}

		@Override
		protected void onShareServiceDisconnected() {
			super.onShareServiceDisconnected();
		}

	}
}
