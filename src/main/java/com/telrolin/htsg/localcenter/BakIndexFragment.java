/*
 * Runs the home list screen: a header with a cover image and a scrolling list of saved worlds, one
 * card per world. Work that reads storage runs on short-lived threads. Each thread posts a Message
 * to ZTWorldIndexHandler, whose handleMessage updates worldDtoList, the cover and the tips. Card
 * taps store the chosen position, world id and row view in the currentOpt* fields and open an
 * editing screen for a result. onActivityResult then reads those fields back, patches the matching
 * list entry in place and refreshes the adapter, or reloads the whole list. The inherited
 * isLeaving flag admits only one navigation until a result or stopCache clears it.
 */
package com.telrolin.htsg.localcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.maintain.service.ZTWorldMaintainService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationCacheFragment;
import com.telrolin.htsg.onlinesquare.SquarePushActivity;
import com.telrolin.htsg.support.WelcomePageIntroductionActivity;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimerTask;

public class BakIndexFragment extends DelayInitFragment implements NavigationCacheFragment{

	public static final String TAG = "IndexFragment";
	public static final int DIALOG_REQUEST_CODE_DELETE = 1;
	private View rootView;
	
	private FragmentActivity activity;
	private ListView mListView;
	private TitleWorldListViewAdapter worldListAdapter;
	private LayoutInflater inflater;
	private View header;
	private View guideView;
	private ImageView coverImageView;
	
	/**
	 * The world id, list position and row view chosen by the last card action. They link the
	 * launch of a sub-screen to the onActivityResult case that patches worldDtoList, and the 4355
	 * handler case animates currentOptTitle.
	 */
	private Integer currentOptWorldId;
	private Integer currentOptPostion;
	private View currentOptTitle;
	/**
	 *异步任务变量
	 */
	private ZTWorldIndexHandler mHandler;
	/**
	 * Passed to checkSquarePushIsUpdate together with mHandler; it is kept for the fragment's
	 * lifetime.
	 */
	private AsyncTaskCache mAsyncTaskCache = new AsyncTaskCache();
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Image cache and cropping worker for the card title images. The cropped size matches the
	 * image area computed in init.
	 */
	private ImageCache mImageCache;
	private ImageResizer mImageWorker;
	/**
	 * A separate cache and worker for the header cover, sized to screen width by header height.
	 */
	private ImageCache mCoverCache;
	private ImageResizer mCoverWorker;
	/**
	 * 总列表数据
	 */
	private ArrayList<ZTWorldDto> worldDtoList = new ArrayList<ZTWorldDto>();
	private ZTWorldService worldService;
	private ZTWorldMaintainService worldMaintainService;
	private MaintainService maintainService;
	/**
	 * Pixel heights computed once in init and read by the adapter. They size the card, its image
	 * area and the whole row.
	 */
	private int mTitleMainHeight;
	private int mTitleImageHeight;
	private int mTitleHeight;
	
	/**
	 * Slide-out animation played on a deleted card's row. Its listener refreshes the adapter once
	 * the slide ends.
	 */
	private Animation deleteAmin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because init and every navigation method need a Context and the window manager.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with no parent, so the container's layout params are not applied.
		// init must run after this line because it looks up views inside rootView.
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.zhitu_localcenter_index, null);
		init();
		return rootView;
	}

	/**
	 * Builds the services, the layout sizes, the list with its header, both image workers and the
	 * click listeners. It loads no data; initAsyncTask does that later.
	 */
	protected void init() {
		//初始化各对象
		worldService = ZTWorldService.getInstance(activity.getApplicationContext());
		worldMaintainService = ZTWorldMaintainService.getInstance(activity.getApplicationContext());
		maintainService = MaintainService.getInstance(activity.getApplicationContext());
		mHandler = new ZTWorldIndexHandler(this);
		mDisplayMetrics = new DisplayMetrics();
		// The real display size drives every card dimension and both cache sizes below.
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		inflater = LayoutInflater.from(activity);
		
		int padding = getResources().getDimensionPixelSize(R.dimen.localcenter_index_titleworld_padding_left);
		int spacing = getResources().getDimensionPixelSize(R.dimen.localcenter_index_titleworld_spacing);
		int optLayoutHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_index_titleworld_opt_layout_height);
		// Example with width 1080, padding 20, spacing 10, option bar 100 and date row 40: main
		// width 1040, image width 1020, main height 832 (0.8 × 1040, truncated), image height 832
		// − 20 − 100 = 712, row height 832 + 20 + 40 = 892.
		int titleMainWidth = mDisplayMetrics.widthPixels - (padding * 2);
		int titleImageWidth = (titleMainWidth - (spacing * 2));
		mTitleMainHeight = (int) (titleMainWidth * 0.8);
		mTitleImageHeight = mTitleMainHeight-(spacing * 2) - optLayoutHeight;
		mTitleHeight = mTitleMainHeight + padding + getResources().getDimensionPixelSize(R.dimen.localcenter_index_titleworld_create_time_height);
		
		mListView = (ListView) rootView.findViewById(R.id.listview);
		mListView.setDivider(null);
		header = inflater.inflate(R.layout.zhitu_localcenter_index_header, mListView, false);
		// The header is added before setAdapter, which older ListView versions require. Passing
		// false makes the header non-selectable, and adapter positions still start at 0 for the
		// first world.
		mListView.addHeaderView(header, null, false);
		
		coverImageView = (ImageView) header.findViewById(R.id.image_index_cover);
		
		worldListAdapter = new TitleWorldListViewAdapter(this);
		mListView.setAdapter(worldListAdapter);
		// Loaded once and shared. Only one card can be animating its removal at a time.
		deleteAmin = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
		deleteAmin.setAnimationListener(deleteAminListener);
		
        ImageCache.ImageCacheParams mParams= new ImageCache.ImageCacheParams("zhitu_title_world");
        // Evaluated left to right as int, so the product of width, height and memory class is
        // divided by 8 only at the end. Example: 1080 × 1920 × 64 / 8 = 16,588,800.
        mParams.memCacheSize = mDisplayMetrics.widthPixels * mDisplayMetrics.heightPixels * Utils.getMemoryClass(activity)/8;
        
        mImageCache = ImageCache.findOrCreateCache(activity, mParams);
        mImageWorker = new ImageCutter(activity, titleImageWidth, mTitleImageHeight);
        mImageWorker.setImageCache(mImageCache);
        mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
		
        int coverHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_index_header_height);
        ImageCache.ImageCacheParams mCoverCacheParams = new ImageCache.ImageCacheParams("zhitu_index_cover");
        // Room for roughly one cover of screen width by header height.
        mCoverCacheParams.memCacheSize = mDisplayMetrics.widthPixels * coverHeight;
        mCoverCache = ImageCache.findOrCreateCache(activity, mCoverCacheParams);
        
        mCoverWorker = new ImageCutter(activity, mDisplayMetrics.widthPixels,coverHeight);
        mCoverWorker.setImageCache(mCoverCache);
        mCoverWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
		
        /**
         * 反馈store
         */
        UmengUpdateAgent.setUpdateListener(updateListener);// 注册自动更新监听器
        // Starts the library's update check with the listener registered just above. It also turns
        // on alert-dialog notices for new feedback replies.
        UmengUpdateAgent.update(activity);
        UMFeedbackService.enableNewReplyNotification(activity, NotificationType.AlertDialog);
        
        /**
         * 一些按钮的公共事件侦听器
         */
        coverImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeHeader();
			}
		});
		
        // The create button and the create layout open different things: a new-world editor and
        // the navigation menu.
        rootView.findViewById(R.id.btn_create).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createWorld();
			}
		});
		
        rootView.findViewById(R.id.relativelayout_create).setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		showNavigatioMenu();
        	}
        });
	}



	@Override
	public void startCache() {
		// Called when navigation caches this fragment. Hiding the root and making the image worker
		// exit early stops pending title loads while the screen is off.
		rootView.setVisibility(View.GONE);
		mImageWorker.setExitTasksEarly(true);
	}



	@Override
	public void stopCache() {
		// Reverses startCache. notifyDataSetChanged rebinds the visible rows so skipped image
		// loads are requested again, and isLeaving is cleared because returning from the cache
		// counts as arriving back.
		rootView.setVisibility(View.VISIBLE);
		mImageWorker.setExitTasksEarly(false);
		worldListAdapter.notifyDataSetChanged();
		isLeaving = false;
	}



	@Override
	protected void initAsyncTask() {
        // The four threads run at once and may finish in any order. Each one reports back only
        // through mHandler.
        new QueryCoverTask(this).start();
        new CheckIsGuideTask(this).start();
		new FetchAllWorldInfoTask(this, false).start();
		new CheckSquarePushIsUpdateTask(this).start();
	}

	public void enterSupport(View view){
		// Blocks a second tap from starting another activity before a result or stopCache resets
		// isLeaving.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(activity, com.telrolin.htsg.support.IndexActivity.class);
			startActivityForResult(intent,9);
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	/**
	 * 创建一个新的点图
	 */
	public void createWorld(){
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(activity, EditableZoomTourActivity.class);
			// optType 2 opens the editor for a new world; updateWorld passes 1 with a worldId.
			// Request code 1 makes onActivityResult reload the list.
			intent.putExtra("optType", 2);
			startActivityForResult(intent,1);
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	public void enterSquare(View view){
		if (!isLeaving) {
			isLeaving = true;
			// The update dot and the header tip are hidden before the square opens. It is opened
			// with startActivity, so no result comes back.
			hideSquarePushUpdateTip();
			Intent intent = new Intent(activity, SquarePushActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.show, R.anim.hide);
		}
	}
	
	
	/**
	 * 更新点图
	 * @param worldId
	 */
	public void updateWorld(Integer worldId){
		Intent intent = new Intent(activity, EditableZoomTourActivity.class);
		intent.putExtra("optType", 1);
		intent.putExtra("worldId", worldId);
		// Request code 5 leads to a full reload that also clears the title image cache, because
		// the title image may have changed.
		startActivityForResult(intent,5);
	}
	
	/**
	 * 更新点图名称
	 */
	public void editWorldLabel(Integer worldId,Integer position){
		if (!isLeaving) {
			isLeaving = true;
			// The position is saved here because the edit screen returns only the new value. Case
			// 3 in onActivityResult writes it back to worldDtoList at this index.
			currentOptPostion = position;
			currentOptWorldId = worldId;
			Intent intent = new Intent(activity, UpdateWorldLabelActivity.class);
			intent.putExtra("worldId", currentOptWorldId);
			intent.putExtra("optType", 1);
			startActivityForResult(intent, 3);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * 更新点图描述
	 * @param position
	 * @param worldId
	 */
	public void editWorldDesc(Integer position,Integer worldId){
		if (!isLeaving) {
			isLeaving = true;
			currentOptPostion = position;
			currentOptWorldId = worldId;
			Intent intent = new Intent(activity, UpdateWorldDescActivity.class);
			intent.putExtra("worldId", currentOptWorldId);
			intent.putExtra("optType", 1);
			startActivityForResult(intent, 4);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * 打开点图操作菜单
	 * @param worldId
	 * @param position
	 * @param currentOptTitle
	 */
	public void optWorld(Integer worldId,Integer position,View currentOptTitle){
		// Stores the row view so the delete handler case can animate that exact card.
		currentOptWorldId = worldId;
		currentOptPostion = position;
		this.currentOptTitle = currentOptTitle;
		showPopupMenu();
	}
	

	
	public void showPopupMenu(){
		// A two-button menu. Each button's listener only dismisses the dialog.
		final PopupListMenuDialogFragment popupMenu = new PopupListMenuDialogFragment();
		popupMenu.addButton(0, "分享", new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
			}
		});
		popupMenu.addButton(1, "取消", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupMenu.dismiss();
			}
		});
		// Shown with the host activity and a null title.
		popupMenu.show(activity, null, true);
	}
	
	
	/**
	 *更新封面 
	 */
	public void changeHeader(){
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(activity, IndexCoverListActivity.class);
			startActivityForResult(intent, 10);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * 更新点图地理位置
	 * @param position
	 * @param worldId
	 */
	public void updateWorldLocation(Integer position,Integer worldId,String name,String addr,double latitude,double longitude){
		if (!isLeaving) {
			isLeaving = true;
			currentOptPostion = position;
			currentOptWorldId = worldId;
			Location location = new Location(name, addr, latitude, longitude);
			Intent intent = new Intent(activity, UpdateWorldLocationActivity.class);
			intent.putExtra("worldId", currentOptWorldId);
			intent.putExtra("location", location);
			startActivityForResult(intent, 11);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	public void changeCover(String coverPath){
		// A null path leaves the current cover in place. The worker crops the image to screen
		// width by header height.
		if (coverPath != null) {
			mCoverWorker.loadImage(coverPath, coverImageView);
		}
	}
	
	public void showSquarePushUpdateTip(){
	}
	
	/**
	 * 隐藏云端点图更新的通知dot
	 */
	public void hideSquarePushUpdateTip(){
		// Hides both the update dot and the header's new-push tip.
		rootView.findViewById(R.id.image_square_update_tip).setVisibility(View.GONE);
		View newSquarePushTip = header.findViewById(R.id.framelayout_new_square_push);
		newSquarePushTip.setVisibility(View.GONE);
	}
	
	
	/**
	 * 隐藏云端点图更新的通知文件
	 */
	public void hideSquarePushUpdateTextTip(){
		View newSquarePushTip = header.findViewById(R.id.framelayout_new_square_push);
		Animation mAmination = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		// The fade lasts 2000 ms. fillAfter keeps the view faded, because its visibility is never
		// set to GONE here.
		mAmination.setDuration(2000L);
		mAmination.setFillAfter(true);
		newSquarePushTip.startAnimation(mAmination);
	}
	
	public void showDeleteDialog(){
	}
	
	public void showGuide(){
	}
	
	/**
	 * 隐藏引导层
	 * @param view
	 */
	public void hideGuide(View view){
		view.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result means the launched screen has closed, so navigation is unlocked again before
		// the request is dispatched.
		isLeaving = false;
		switch(requestCode){
			case 1://创建点图
				// The list reloads only when the editor returns result code 0 with no data Intent.
				// Any other outcome from the create screen leaves the list untouched.
				if (resultCode == 0 && data == null) {
					new FetchAllWorldInfoTask(this, false).start();
				}
				break;
			case 2://稍候加载数据
				// Reloads the list without clearing the image cache, whatever the result code.
				new FetchAllWorldInfoTask(this, false).start();
				break;
			case 3://更新点图名称
				if (resultCode == Activity.RESULT_OK) {
					String label = data.getExtras().getString("worldLabel");
					// Uses currentOptPostion from editWorldLabel. The entry is changed in place
					// rather than reloaded, so only the label changes on screen.
					worldDtoList.get(currentOptPostion).setWorldLabel(label);
					worldListAdapter.notifyDataSetChanged();
				}
				break;
			case 4://更新点图描述
				if (resultCode == Activity.RESULT_OK) {
					String worldDesc = data.getExtras().getString("worldDesc");
					ZTWorldDto dto = worldDtoList.get(currentOptPostion);
					dto.setWorldDesc(worldDesc);
					// The short description shown on the card is derived again from the new full
					// description by the service.
					dto.setWorldShortDesc(worldService.getWorldDescShort(worldDesc));
					worldListAdapter.notifyDataSetChanged();
				}
				break;
			case 5://更新点图
				if (resultCode == Activity.RESULT_OK) {
					// Passes true, so FetchAllWorldInfoTask clears mImageCache before reloading
					// and no stale title image is shown.
					new FetchAllWorldInfoTask(this, true).start();
				}
				break;
			case 9://进入支持界面
				if (resultCode == 2) {
					//进入欢迎引导页
					startActivity(new Intent(activity, WelcomePageIntroductionActivity.class));
					activity.finish();
				}else if(resultCode == 1){
					new CheckIsGuideTask(this).start(); 
				}
				break;
			case 10://更新封面
				if (resultCode == Activity.RESULT_OK) {
					String coverPath = data.getExtras().getString("path");
					changeCover(coverPath);
				}
				break;
			case 11://跟新地理位置
				if (resultCode == Activity.RESULT_OK) {
					Location location = (Location) data.getExtras().getSerializable("location");
					// Writes every location field back into the entry at currentOptPostion. The
					// short name falls back to the set-location prompt string when the name is
					// empty.
					ZTWorldDto dto = worldDtoList.get(currentOptPostion);
					dto.setLocationName(location.getName());
					dto.setLocationAddr(location.getAddress());
					dto.setLocationShortName(StringUtil.getStringWithEmptyTip(location.getName(), getString(R.string.localcenter_index_set_location_tip)));
					dto.setLatitude(location.getLatitude());
					dto.setLongitude(location.getLongitude());
					worldListAdapter.notifyDataSetChanged();
				}
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes image loading paused in onPause. Rebinding the rows requests any images skipped
		// meanwhile.
		mImageWorker.setExitTasksEarly(false);
		worldListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops queued title image work while the fragment is not visible.
		mImageWorker.setExitTasksEarly(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears both caches and sets worldDtoList to null. getCount then returns 0, and the 4353
		// handler case drops a list that arrives after this point.
		mImageCache.clearCaches();
		mCoverCache.clearCaches();
		worldDtoList.clear();
		worldDtoList = null;
	}
	
	/**
	 * 铜牌点图title的适配器
	 */
	static class TitleWorldListViewAdapter extends BaseAdapter {

		/**
		 * The fragment is read from the weak reference once, in the constructor. All later calls
		 * go through the plain activity field.
		 */
		private WeakReference<BakIndexFragment> weakReference;
		private BakIndexFragment activity;
		/**
		 * Dates are formatted as year, month and day with Chinese unit characters, using a CHINA
		 * locale.
		 */
		private SimpleDateFormat format;
		/**
		 * Every row gets the fixed height mTitleHeight. The background button fills the whole row.
		 */
		private AbsListView.LayoutParams mParams;
		private RelativeLayout.LayoutParams mBgParams;
		
		public TitleWorldListViewAdapter(BakIndexFragment fragment) {
			weakReference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakReference.get();
			format = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.mTitleHeight);
			mBgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		
		@Override
		public int getCount() {
			// Returns 0 once onDestroy has set the list to null. Header rows are not counted here.
			return activity.worldDtoList != null ? activity.worldDtoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return activity.worldDtoList != null ? activity.worldDtoList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return activity.worldDtoList != null ? activity.worldDtoList.get(position).getId() : 0;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			
			// The position is a direct index into worldDtoList, because the header offset is
			// handled by the ListView.
			final ZTWorldDto worldDto = activity.worldDtoList.get(position);
			View titleView;
			// Heights are set only on newly inflated rows. Recycled rows keep the sizes set when
			// they were first built.
			if (convertView == null) {
				titleView = activity.inflater.inflate(R.layout.zhitu_localcenter_index_title_world, null);
				titleView.setLayoutParams(mParams);
				titleView.findViewById(R.id.btn_titleworld_bg).setLayoutParams(mBgParams);
				//设置背景的高度
				View titleMain = titleView.findViewById(R.id.framelayout_titleworld_main);
				RelativeLayout.LayoutParams mMainParams = (RelativeLayout.LayoutParams) titleMain.getLayoutParams();
				mMainParams.height = activity.mTitleMainHeight;
				titleMain.setLayoutParams(mMainParams);
				//设置图片的高度
				View titleImage = titleView.findViewById(R.id.relativeLayout_title_image);
				LinearLayout.LayoutParams mImageParams = (LinearLayout.LayoutParams) titleImage.getLayoutParams();
				mImageParams.height = activity.mTitleImageHeight;
				titleImage.setLayoutParams(mImageParams);
			}else{
				titleView = convertView;
			}
			
			//获取和点图有关的信息
			final int worldId = worldDto.getId();
			String label = worldDto.getWorldLabel();
			String labelShort = worldDto.getWorldShortDesc();
			final String desc = worldDto.getWorldDesc();
			String titlePath = worldDto.getTitlePath();
			
			final String locationName = worldDto.getLocationName();
			String locationNameShort = worldDto.getLocationShortName();
			final String locationAddr = worldDto.getLocationAddr();
			final double latitude = worldDto.getLatitude();
			final double longitude = worldDto.getLongitude();
			String modifiedDate = format.format(worldDto.getDateModified());
			
			
			
			// Tapping the card background opens the full editor for this world.
			titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					activity.updateWorld(worldId);
				}
			});
			
			TextView titleDate = (TextView) titleView.findViewById(R.id.textview_titleworld_create_time);
			titleDate.setText(modifiedDate);
			
			//第一排，点图的描述
			Button titleDesc = (Button) titleView.findViewById(R.id.btn_titleworld_desc);
			titleDesc.setText(desc);
			titleDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.editWorldDesc(position,worldId);
				}
			});
			
			//第二排，点图的label
			TextView titleLabelText = (TextView) titleView.findViewById(R.id.textview_titleworld_label);
			titleLabelText.setText(label);
			titleView.findViewById(R.id.relativeLayout_titleworld_label).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.editWorldLabel(worldId,position);
				}
			});
			//第三排，点图的位置
			TextView titleLoc = (TextView) titleView.findViewById(R.id.textview_titleworld_location);
			titleLoc.setText(locationNameShort);
			titleView.findViewById(R.id.relativeLayout_titleworld_location).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.updateWorldLocation(position, worldId, locationName, locationAddr, latitude, longitude);
				}
			});
			//第四排，点图更多选项按钮
			final View deleteAnimView = titleView;
			titleView.findViewById(R.id.linearlayout_titleworld_more_opt).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.optWorld(worldId, position,deleteAnimView);
				}
			});
			final ImageView imageView = (ImageView) titleView.findViewById(R.id.titleworld_img);
			// The image view is tagged with the world id so each view carries the world it was
			// last bound to.
			imageView.setTag(R.id.tag_id, worldId);
			// A null title path clears the drawable, so a recycled row never keeps the previous
			// world's image.
			if (titlePath != null) {
				activity.mImageWorker.loadImage(titlePath, imageView);
			} else {
				imageView.setImageDrawable(null);
			}
			return titleView;
		}
		
	}
	
	/**
	 * 删除点图的异步任务
	 */
	static class DeleteWorldTask extends Thread{
		
		/**
		 * Deletes one world in the background and reports the list position back to the handler.
		 */
		private WeakReference<BakIndexFragment> weakReference;
		private BakIndexFragment activity;
		
		private Integer worldId;
		private Integer position;
		public DeleteWorldTask (BakIndexFragment fragment,Integer worldId,Integer position){
			weakReference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakReference.get();
			this.worldId = worldId;
			this.position = position;
		}
		
		@Override
		public void run() {
			super.run();
			// The delete runs on this thread. The removal from the list and the animation happen
			// later on the handler.
			activity.worldService.deleteZTWorldById(worldId);
			Message msg = new Message();
			// 4353, 4354 and 4355 are handled in ZTWorldIndexHandler; 4355 reads the position from
			// the Bundle.
			msg.what = 4355;
			Bundle data = new Bundle();
			data.putInt("position", position);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 查询封面路径
	 */
	static class QueryCoverTask extends Thread{
		/**
		 * Looks up the stored cover path off the main thread and posts it as
		 * FETCH_DATA_COVER_FINISH.
		 */
		private WeakReference<BakIndexFragment> weakreference;
		private BakIndexFragment activity;
		
		public QueryCoverTask(BakIndexFragment fragment){
			weakreference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakreference.get();
		}
		
		@Override
		public void run() {
			super.run();
			// A null path reaches changeCover, which then keeps the current image.
			String coverPath = activity.maintainService.getLatestLocalcenterCoverPath();
			Message msg = new Message();
			msg.what = ZTWorldIndexHandler.FETCH_DATA_COVER_FINISH;
			Bundle data = new Bundle();
			data.putString("path",coverPath );
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 获取所有点图信息
	 */
	static class FetchAllWorldInfoTask extends Thread{
		
		private WeakReference<BakIndexFragment> weakReference;
		private BakIndexFragment activity;
		/**
		 * When true, the title image cache is emptied before the reload so edited images are
		 * decoded again.
		 */
		private boolean isClearCache;
		
		public FetchAllWorldInfoTask(BakIndexFragment fragment,boolean isClearCache){
			weakReference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakReference.get();
			this.isClearCache = isClearCache;
		}
		
		@Override
		public void run() {
			super.run();
			// This runs before getAllZTWorld, so no reload can read the old cached images first.
			if (isClearCache) {
				activity.mImageCache.clearCaches();
			}
			// The service receives mHandler so it can send results back as messages. The 4353 case
			// reads the list from them under the key worldInfo.
			activity.worldService.getAllZTWorld(activity.mHandler);
		}
	}
	
	/**
	 * 获取是否是引导的异步任务
	 */
	static class CheckIsGuideTask extends Thread {
		private WeakReference<BakIndexFragment> weakreference;
		private BakIndexFragment activity;
		public CheckIsGuideTask(BakIndexFragment fragment){
			weakreference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakreference.get();
		}
		@Override
		public void run() {
			super.run();
			// The guide message is posted only when the returned value is 0.
			int zoomtourGuide = activity.maintainService.getAndUpdateSysAttrByName("index_guide", 0, 1);
			if (zoomtourGuide == 0) {
				activity.mHandler.sendEmptyMessage(ZTWorldIndexHandler.FETCH_DATA_GUIDE);
			}
		}
	}
	
	/**
	 * 查询广场上是否有更新的点图
	 */
	static class CheckSquarePushIsUpdateTask extends Thread {
		private WeakReference<BakIndexFragment> weakReference;
		private BakIndexFragment activity;
		public CheckSquarePushIsUpdateTask(BakIndexFragment fragment){
			weakReference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakReference.get();
		}
		@Override
		public void run() {
			super.run();
			// The service reports back through mHandler; 4354 is the case that reacts to the
			// square check.
			activity.worldMaintainService.checkSquarePushIsUpdate(activity.mAsyncTaskCache, activity.mHandler);
		}
		
	}
	
	/**
	 * 初始化题图主题的异步处理
	 */
	static class ZTWorldIndexHandler extends BaseHandler {
		
		/**
		 * Message codes used besides the numeric 4353–4355 cases. HIDE_TIP is private and is
		 * posted by tipTask.
		 */
		private static final int HIDE_TIP = 0xF000;
		public static final int FETCH_DATA_COVER_FINISH = 0x1801;
		public static final int FETCH_DATA_GUIDE = 0X1802;
		private WeakReference<BakIndexFragment> weakReference;
		private BakIndexFragment activity;
		/**
		 * Like the tasks, the handler reads the fragment once and keeps it in a plain field.
		 */
		public ZTWorldIndexHandler(BakIndexFragment fragment){
			weakReference = new WeakReference<BakIndexFragment>(fragment);
			activity = weakReference.get();
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// A list result is dropped when worldDtoList is null, which happens after
				// onDestroy.
				case 4353://点图列表加载完成
					if (activity.worldDtoList == null) {
						break;
					}
					activity.worldDtoList.clear();
					// The old list is cleared, then the field is swapped for the list sent in the
					// message. The adapter reads the field on every call, so it sees the new list
					// right away.
					activity.worldDtoList = (ArrayList<ZTWorldDto>) msg.getData().getSerializable("worldInfo");
					activity.worldListAdapter.notifyDataSetChanged();
					// Moves the list back to the first row, the header, after each reload.
					activity.mListView.setSelection(0);
					break;
				case 4354://广场更新检查完成
					activity.showSquarePushUpdateTip();
					break;
				case 4355://删除点图完成
					// The item is removed from the data before the animation starts. The adapter
					// is notified only when deleteAmin ends.
					Integer position0 = msg.getData().getInt("position");
					ZTWorldDto dto = activity.worldDtoList.get(position0);
					activity.worldDtoList.remove(dto);
					// Needs currentOptTitle from optWorld. It animates the row view that was
					// tapped.
					activity.currentOptTitle.startAnimation(activity.deleteAmin);
					break;
				// Forwards the looked-up path; a null path leaves the current cover.
				case ZTWorldIndexHandler.FETCH_DATA_COVER_FINISH:
					String path = msg.getData().getString("path");
					activity.changeCover(path);
					break;
				case ZTWorldIndexHandler.FETCH_DATA_GUIDE:
					activity.showGuide();
					break;
				// Fades out the new-push text tip in the header.
				case HIDE_TIP:
					activity.hideSquarePushUpdateTextTip();
					break;
			}
		}
	}
	
	/**
	 * When the slide-out ends, the adapter refreshes so the deleted world's card disappears.
	 */
	private AnimationListener deleteAminListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			worldListAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Registered with the update agent in init before the update check starts.
	 */
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			switch (updateStatus) {
			
			}
		}
	};
	
	/**
	 * The timer thread only posts HIDE_TIP, so the fade itself runs inside handleMessage.
	 */
	private TimerTask tipTask = new TimerTask() {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(ZTWorldIndexHandler.HIDE_TIP);
		}
	};
	
	
}
