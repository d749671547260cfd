/*
 * Shows one photo world's saved location on a Baidu map: onCreate reads the ZTWorldOnlineDto
 * passed as the "worldInfo" extra, init builds the map, marker overlay and image loader, and
 * loadZTTitleView pins a tip view with the location text and title image at that point. init must
 * run before loadZTTitleView, because it creates mMapView, locTipView and mImageWorker, which
 * loadZTTitleView uses. gPoint, set in loadZTTitleView, is shared with the inner OverlayTest,
 * which re-centres on it after a tap. The lifecycle methods pass pause, resume and destroy on to
 * the map view and image worker.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.pojo.ZTOverlayItem;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 说明：对照片自定义位置进行查看
 *
 */
public class WorldLoctionActivity extends BaseActivity {
	
	/**
	 * mMapView and gPoint belong to this instance; the inner OverlayTest reaches them through it.
	 */
	MapView mMapView = null;
	/**
	 * Taken from mMapView in init; used for the starting zoom and for centring on gPoint.
	 */
	public MapController mMapController = null;
	public OverlayTest ov = null;
	/**
	 * Never read here; OverlayTest declares its own list with the same name.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	
	private LayoutInflater inflater;
	/**
	 * Anchors locTipView to gPoint with BOTTOM_CENTER, so the bottom middle of the tip view sits
	 * on the location.
	 */
	private MapView.LayoutParams mLocTextParams;
	private View locTipView;
	/**
	 * Location in microdegrees, built in loadZTTitleView and reused by OverlayTest.onTap.
	 */
	GeoPoint gPoint;
	
	private Location worldLocation;
	private Handler handler; 
	
	private ZTWorldOnlineDto ztWorldOnlineDto;
	
	private ImageResizer mImageWorker;
	private ImageCache mImageCache;
	
	private Bitmap sourcebitmap;
	
	private DisplayMetrics mDisplayMetrics;
	
	private Integer worldId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager is kept on the application and built only once; it is created before
		// setContentView inflates the layout that holds the MapView.
		BaseApplication app = (BaseApplication)this.getApplication();
	    if (app.mBMapManager == null) {
	        app.mBMapManager = new BMapManager(this);
	        app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new BaseApplication.MyGeneralListener());
	    }
		setContentView(R.layout.zhitu_localcenter_loction_world);
		
		handler = new WorldLocationHandler(this);
        
        // Requires extras with a "worldInfo" entry; without extras, getExtras() returns null and
        // this line throws.
        ztWorldOnlineDto = (ZTWorldOnlineDto)this.getIntent().getExtras().getSerializable("worldInfo");
        worldId = ztWorldOnlineDto.getId();
		
		// worldLocation must be set before loadZTTitleView, which reads its latitude and
		// longitude.
		worldLocation =  new Location(ztWorldOnlineDto.getLocationDesc(),ztWorldOnlineDto.getLocationAddr(),ztWorldOnlineDto.getLatitude(),ztWorldOnlineDto.getLongitude());
		init();
		
		loadZTTitleView(ztWorldOnlineDto);
	}
	
	public void init(){	
		inflater = LayoutInflater.from(WorldLoctionActivity.this);
		locTipView = inflater.inflate(R.layout.zhitu_localcenter_location_show, null);	
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		mMapController = mMapView.getController();
		
		//设置是否响应长按
		mMapView.setLongClickable(true);
		//启用放大缩小
		mMapView.setBuiltInZoomControls(true);
		//缩放到最大级别
		mMapController.setZoom(mMapView.getMaxZoomLevel());
		//允许点击地图
		mMapController.enableClick(true);
		
		Drawable mMarker = getResources().getDrawable(R.drawable.zhitu_localcenter_album_bg_bucket);
		//清除所有的Overlay，否则在多次切换活动的时候会多次显示
		mMapView.getOverlays().clear();
		ov = new OverlayTest(mMarker,WorldLoctionActivity.this,mMapView);
		mMapView.getOverlays().add(ov);
		
		//-----------------------------------config imagecache cutter param---------------------------------------------------------------
		mDisplayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	    
		// Set up cache and worker fragments
	    ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams("zhitu_title_world");
	 // Set memory cache to 1/8 of mem class
	 		mParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(WorldLoctionActivity.this) / 8;
	 		mImageCache = ImageCache.findOrCreateCache(this, mParams);

	 		mImageWorker =
	 				new ImageFetcherCutter(getApplicationContext(), getResources().getDimensionPixelSize(R.dimen.localcenter_location_zt_width), getResources()
	 						.getDimensionPixelSize(R.dimen.localcenter_location_zt_height));
	 		mImageWorker.setImageCache(mImageCache);
	 		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
	}
	
	public void loadZTTitleView(ZTWorldOnlineDto ztWorldOnlineDto){
		// Degrees are scaled to integer microdegrees, and the cast truncates, e.g. 31.2304567
		// becomes 31230456.
		gPoint = new GeoPoint((int)(worldLocation.getLatitude() * 1E6),(int) (worldLocation.getLongitude() * 1E6));
		// The tip view is removed before it is added again below; a view can have only one parent,
		// and adding it a second time would throw.
		mMapView.removeView(locTipView);
		//显示textView
		mLocTextParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,gPoint, MapView.LayoutParams.BOTTOM_CENTER);
		locTipView.setVisibility(View.VISIBLE);
		TextView locTextView = (TextView)locTipView.findViewById(R.id.textview_location_name);
		locTextView.setText(ztWorldOnlineDto.getLocationDesc());
		//显示视图
		ImageView titleView =(ImageView)locTipView.findViewById(R.id.imageview_titleview);
		// Loads the title image asynchronously into the tip view, showing the loading drawable
		// until it arrives.
		mImageWorker.loadImage(ztWorldOnlineDto.getTitlePath(),titleView);
		
		mMapView.addView(locTipView,mLocTextParams);
		// Centres on the same point the tip view is anchored to, at the maximum zoom that init
		// set.
		mMapController.setCenter(gPoint);
		mMapView.refresh();
	}
	
	/**
	 * Marker overlay whose tap handler zooms this page's map and shows the item title in a
	 * toast.
	 */
	class OverlayTest extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Context mContext = null;

		Toast mToast = null;
		
		public OverlayTest(Drawable mark, Context context, MapView mapView) {
			super(mark, mapView);
			this.mContext = context;
		}
		
		
		@Override
		protected boolean onTap(int index) {
			
			// Items in this overlay must be ZTOverlayItem, or this cast throws ClassCastException.
			ZTOverlayItem item = (ZTOverlayItem) getItem(index);
			int curLeval = (int)mMapView.getZoomLevel();
			int maxLevel = mMapView.getMaxZoomLevel();
			// At zoom level exactly 12 the map jumps to one level below the maximum and re-centres
			// on gPoint; at any other level it zooms in one step.
			switch(curLeval){
				case 12:
					mMapView.getController().setZoom(maxLevel - 1);
					mMapView.getController().setCenter(gPoint);
					break;
				default:
					mMapView.getController().zoomIn();
					break;
			}
			mMapView.refresh();
			// One Toast is reused, so repeated taps update its text instead of stacking new
			// toasts.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, item.getTitle(),
						Toast.LENGTH_SHORT);
			} else {
				mToast.setText(item.getTitle());
			}
			mToast.show();
			return true;
		}
 
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Returning false leaves taps on empty map space unconsumed.
			super.onTap(pt, mapView);
			return false;
		}
	}
	
	/**
	 * 返回上一页
	 * 
	 * @param view
	 */
	public void back(View view) {
		// isLeaving makes repeated back taps or key presses call finish only once.
		if (!isLeaving) {
			isLeaving = true;
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is routed through back(null), so it shares the isLeaving guard.
			back(null);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}


/**
 * 本页面的消息处理Handler
 *
 */
class WorldLocationHandler extends BaseHandler {
	private WeakReference<WorldLoctionActivity> weakReference;
	private WorldLoctionActivity activity;
	

	public WorldLocationHandler(Context context) {
		super(context);
		// The context passed in must be a WorldLoctionActivity, or this cast throws.
		weakReference = new WeakReference<WorldLoctionActivity>((WorldLoctionActivity) context);
		activity = weakReference.get();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message is dropped after the base class has handled it.
		switch (msg.what) {
		default:
			return;
	}
  }
 }

	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy.
		mMapView.destroy();
		if(null != sourcebitmap && !sourcebitmap.isRecycled()){
			sourcebitmap.recycle();
		}
		mImageCache.clearCaches();
		BaseApplication app = (BaseApplication)this.getApplication();
        app.onTerminate();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Tells the image worker to stop pending loads while the page is hidden; onResume turns
		// this off again.
		mImageWorker.setExitTasksEarly(true);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mImageWorker.setExitTasksEarly(false);
		mMapView.onResume();
		super.onResume();
	}
	
}
