/*
 * Lets the user pick a place for a subclass to save: it shows the device position on a Baidu map,
 * lists nearby places, and offers keyword search plus creating a new place. init wires a
 * LocationClient whose fix sets myGeoPoint, seeds poiInfoList with a current-location row, and
 * asks for nearby places both from the client and from BMapService on a worker thread; worker
 * results come back through UpdateLocationHandler on the main thread and are appended to
 * poiInfoList and the POI overlay. Taps on the map, overlays or list rows go through
 * selectLocation, which records the current* fields, and showLocationName, which animates the map
 * and then pins locTipView. Tapping the tip view or a list row hands the choice to saveLocation;
 * the search list's last row opens a dialog that creates a place via CreatePOITask.
 */
package com.telrolin.htsg.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.localcenter.service.BMapService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 位置更新Activity
*/
public abstract class UpdateLocationActivity extends BaseActivity {

	
	private static final String TAG = UpdateLocationActivity.class.getSimpleName();
	/**
	 * True while the search panel replaces the nearby list; startSearch sets it, stopSearch clears
	 * it, and both search() and the back key read it to pick their branch.
	 */
	private boolean isSearching = false;
	
	protected BMapService mBMapService;
	protected Handler mHandler;

	protected LocationClient mLocationClient;
	protected LocationData locData;
	protected MyLocationOverlay myLocationOverlay;
	protected PoiOverlay mPOIOverlay;
	protected PoiOverlay mSearchPoiOverlay;
	/**
	 * Makes onBeforeLocateSuccess run only for the first fix; later fixes still rebuild the list
	 * and call locateSuccess.
	 */
	protected boolean isLocated;
	protected String myLocationName;
	protected String myLocationAddr;
	protected GeoPoint myGeoPoint;
	/**
	 * Marker text stored in the address of the current-location row; selectLocation and the list
	 * listeners compare addresses against it to recognise that row and use its name as the address
	 * instead.
	 */
	protected String currentLocationTip;
	
	/**
	 * Last selection, set only by selectLocation; the tip view's click passes these three fields
	 * to saveLocation.
	 */
	protected String currentName;
	protected String currentAddr;
	protected GeoPoint currentGeoPoint;
	
	public static final int SEARCH_DISTANCE = 50000;
	
	/**
	 * Radius handed both to the LocationClient POI request and to BMapService.searchNearby, so
	 * both nearby sources cover the same area.
	 */
	public static final int POI_DISTANCE = 5000;
	public static final int POI_NUMBER = 20;
	
	protected DisplayMetrics mMetrics = new DisplayMetrics();
	protected MapController mMapController;
	protected ListView mListView;
	protected BaseAdapter mListViewAdapter;
	protected ListView mSearchListView;
	protected LocationListViewAdapter mSearchListViewAdapter;
	protected EditText mSearchEditText;
	protected ProgressDialog createPOILoadingDialog;

	protected LayoutInflater inflater;
	protected View locTipView;
	protected MapView mMapView;
	protected MapView.LayoutParams mLocTextParams;
	protected MKSearch mkSearch;
	/**
	 * Backs mListView and mPOIOverlay; after each fix it starts with the current-location row,
	 * later entries are appended by the two nearby sources, and addPOIToOverlay inserts created
	 * places in front of it.
	 */
	protected ArrayList<MKPoiInfo> poiInfoList = new ArrayList<MKPoiInfo>();
	/**
	 * Backs the search list; while the search text is non-empty its last entry is the create-place
	 * row added by updateSearchListFooter, and search results are inserted before it.
	 */
	protected ArrayList<MKPoiInfo> mSearchPoiInfoList = new ArrayList<MKPoiInfo>();
	/**
	 * Each new request flags the previous cache for early exit and replaces it, and onDestroy
	 * flags whichever cache is current, so work tied to an old request can stop.
	 */
	protected AsyncTaskCache createPOITaskCache = new AsyncTaskCache();
	protected AsyncTaskCache queryPOIFromDatabox = new AsyncTaskCache();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared BMapManager is created once per application and reused; onDestroy destroys
		// and nulls it, so the next onCreate builds a fresh one before the map layout is set.
		super.onCreate(savedInstanceState);
		BaseApplication app = (BaseApplication)this.getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(this);
            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new BaseApplication.MyGeneralListener());
        }
        setContentView(R.layout.zhitu_localcenter_location_update);
		init();
		
	}

	/**
	 * The map view is set up even without network; in that case only the failure layout is shown
	 * and mHandler, mkSearch, the overlays and the lists stay unset, which is why onClickMapPoi
	 * checks mHandler before using it.
	 */
	public void init() {
		initMapView();
		if (!Utils.checkNetworkConnection(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			locateFailed();
		} else {
			mBMapService = BMapService.getInstance(getApplicationContext());
			mHandler = new UpdateLocationHandler(this);
			getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
			currentLocationTip = getString(R.string.localcenter_updateloc_current_location_tip);

			mkSearch = new MKSearch();
			// Binds the keyword search to the shared manager; its results arrive in
			// mkSearchListener.onGetPoiResult.
			mkSearch.init(BaseApplication.getInstance().mBMapManager,mkSearchListener);
			
			mMapController = mMapView.getController();
			
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(mLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			// Repeats fixes at this interval (3600000 ms, one hour); requestLocation below asks
			// for a fix at once so the screen does not wait for the first period.
			option.setScanSpan(3600000);
			// GPS优先
			option.setPriority(1);
			option.setPoiNumber(POI_NUMBER);
			option.setPoiExtraInfo(true);
			option.setPoiDistance(POI_DISTANCE);
			mLocationClient.setLocOption(option);
			// The client must be started before requestLocation, otherwise the request has no
			// running client to go to.
			mLocationClient.start();
			mLocationClient.requestLocation();
			
			myLocationOverlay = new MyLocationOverlay (mMapView) {
				@Override
				protected boolean dispatchTap() {
					LocationData locData = myLocationOverlay.getMyLocation();
					// Converts degrees to the integer micro-degree form GeoPoint takes, e.g.
					// latitude 39.915 becomes 39915000; the fraction beyond six places is dropped
					// by the int cast.
					GeoPoint geoPoint = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
					// The location name doubles as the address because the device position has no
					// separate address here.
					selectLocation(myLocationName, myLocationName, geoPoint);
					showLocationName(myLocationName, geoPoint, true);
					return true;
				}
			};
			// Nearby places and search results use two overlay instances with the same tap
			// behaviour, so animationToMyLocation can drop the search overlay while keeping the
			// nearby one.
			mPOIOverlay = new PoiOverlay(this, mMapView) {

				@Override
				protected boolean onTap(int i) {
					MKPoiInfo poiInfo = getPoi(i);
					selectLocation(poiInfo.name, poiInfo.address, poiInfo.pt);
					showLocationName(poiInfo.name, poiInfo.pt, false);
					return true;
				}
			};
			mSearchPoiOverlay = new PoiOverlay(this, mMapView) {

				@Override
				protected boolean onTap(int i) {
					MKPoiInfo poiInfo = getPoi(i);
					selectLocation(poiInfo.name, poiInfo.address, poiInfo.pt);
					showLocationName(poiInfo.name, poiInfo.pt, false);
					return true;
				}
			};
			
			// This one LocationData object is mutated by mLocationListener on every fix and set
			// again on the overlay, so the overlay follows the device.
			locData = new LocationData();
			myLocationOverlay.setData(locData);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
			mMapView.refresh();
			
			inflater = LayoutInflater.from(this);
			locTipView = inflater.inflate(R.layout.zhitu_localcenter_location_update_tip, null);
			// The pinned tip acts as the confirm button: tapping it saves whatever selectLocation
			// last recorded.
			locTipView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveLocation(currentName, currentAddr, currentGeoPoint);
				}
			});
			
			mListView = (ListView) findViewById(R.id.listview);
			// Both adapters share their activity's lists rather than copies, so code that changes
			// poiInfoList or mSearchPoiInfoList must call notifyDataSetChanged on the matching
			// adapter.
			mListViewAdapter = new LocationListViewAdapter(this, poiInfoList);
			mListView.setAdapter(mListViewAdapter);
			mListView.setOnItemLongClickListener(mPoiListItemLongClickListener);
			mListView.setOnItemClickListener(mPoiListItemClickListener);
			
			mSearchListView = (ListView) findViewById(R.id.listview_location_search);
			mSearchListViewAdapter = new LocationListViewAdapter(this, mSearchPoiInfoList);
			mSearchListView.setAdapter(mSearchListViewAdapter);
			mSearchListView.setOnItemLongClickListener(mSearchPoiListItemLongClickListener);
			mSearchListView.setOnItemClickListener(mSearchPoiListItemClickListener);
			
			mSearchEditText = (EditText) findViewById(R.id.edittext_location_search);
			mSearchEditText.addTextChangedListener(mTextWatcher);
			
		}
	}
	
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapView.setLongClickable(true);
		mMapView.regMapViewListener(BaseApplication.getInstance().mBMapManager, mMapListener);
		// 不显示卫星图
		mMapView.setSatellite(false);
		// Starts at zoom level 16; the built-in controls below let the user change it.
		mMapView.getController().setZoom(16);
		mMapView.getController().enableClick(true);
		// 设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
	}

	/**
	 * Reveals the list and search button and hides the loading placeholders; called on every fix,
	 * not only the first.
	 */
	private void locateSuccess() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		findViewById(R.id.framelayout_listview).setVisibility(View.VISIBLE);
		findViewById(R.id.image_mapview_loading).setVisibility(View.GONE);
		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the list and search button so an offline screen offers nothing that would reach the
	 * uninitialised fields.
	 */
	private void locateFailed() {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		findViewById(R.id.btn_search).setVisibility(View.GONE);
		findViewById(R.id.framelayout_listview).setVisibility(View.GONE);
	}
	
	/**
	 * Subclass hook run once, on the first fix, before locateSuccess makes the list visible.
	 */
	public abstract void onBeforeLocateSuccess();
	
	/**
	 * 保存位置
	 * @param name 名称
	 * @param addr 地址
	 * @param geoPoint 经纬度
	 */
	public abstract void saveLocation(String name,String addr,GeoPoint geoPoint);
	
	/**
	 * Runs worker-thread results and animation-end callbacks on the main thread, where the views
	 * and lists may be touched; it keeps the activity obtained at construction.
	 */
	static class UpdateLocationHandler extends BaseHandler {
		private WeakReference<UpdateLocationActivity> weakReference;
		private UpdateLocationActivity activity;

		public UpdateLocationHandler(Context context) {
			super(context);
			weakReference = new WeakReference<UpdateLocationActivity>((UpdateLocationActivity) context);
			activity = weakReference.get();
		}
		
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        Bundle data = msg.getData();
	        String content;
	        switch (msg.what) {
	        // 附近位置查询完成
	        case 4353:
		        content = data.getString("commonContent");
		        // The JSON text carries a content array that setDataboxPOI parses into list rows.
		        activity.setDataboxPOI(content);
		        break;
	        // 显示位置名称
	        case 4357:
	        	// Second step of showLocationName: this message is sent when the map animation
	        	// ends, carrying the micro-degree coordinates packed by the first overload.
	        	activity.showLocationName(data.getString("commonName"), 
	        			data.getInt("latitude"), data.getInt("longitude"), 
	        			data.getBoolean("commonFlag"));
	        	break;
	        // 创建位置成功
	        case 4356:
	        	String name = data.getString("commonName");
		        String addr = data.getString("path");
		        double latitude = data.getDouble("latitude");
		        double longitude = data.getDouble("longitude");
		        // A created place is put at the top of the list and the map, then the search panel
		        // closes so the user sees it among the nearby places.
		        activity.addPOIToOverlay(name, addr, latitude, longitude);
		        activity.stopSearch();
		        Toast.makeText(activity.getApplicationContext(), 
	                    activity.getString(R.string.localcenter_updateloc_create_success), Toast.LENGTH_SHORT).show();
		        activity.hideCreatePOILoadingDialog();
	        	break;
	        // 创建位置失败
	        case 4101:
	            Toast.makeText(activity.getApplicationContext(), 
	                    activity.getString(R.string.localcenter_updateloc_create_failed), Toast.LENGTH_SHORT).show();
	            activity.hideCreatePOILoadingDialog();
	        	break;
	        }
	    }
	}
	
	/**
	 * Ignored while the search panel is already open, so repeated taps do not reset the search
	 * text.
	 */
	public void search(View v) {
		if (!isSearching) {
			startSearch();
		}
	}
	
	public void back(View v) {
        // isLeaving guards against finishing twice when back is triggered repeatedly.
        if (!isLeaving) {
            isLeaving = true;
            finish();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }
	
	public void startSearch() {
		isSearching = true;
		// Setting the text fires mTextWatcher; with empty text that recentres the map on the
		// device and restores the nearby overlays before the panel opens.
		mSearchEditText.setText(null);
		mSearchPoiInfoList.clear();
		mSearchListViewAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.GONE);
		findViewById(R.id.relativeLayout_to_search).setVisibility(View.GONE);
		findViewById(R.id.relativeLayout_search).setVisibility(View.VISIBLE);
		mSearchListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only swaps the panels back; the back key also calls animationToMyLocation to reset the
	 * selection and overlays.
	 */
	public void stopSearch() {
		isSearching = false;
		findViewById(R.id.relativeLayout_to_search).setVisibility(View.VISIBLE);
		findViewById(R.id.relativeLayout_search).setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mSearchListView.setVisibility(View.GONE);
	}
	
	protected void selectLocation(String name, String addr, GeoPoint geoPoint){
		currentName = name;
		// For the current-location row the address equals the marker text, so the name is stored
		// as the address; e.g. a row with name "X" and address currentLocationTip yields
		// currentAddr "X".
		if(currentLocationTip.equals(addr)){
			currentAddr = name;
		}else{
			currentAddr = addr;
		}
		currentGeoPoint = geoPoint;
	}
	
	private MKMapViewListener mMapListener = new MKMapViewListener() {
		
		@Override
		public void onMapMoveFinish() {
		}
		
		@Override
		public void onMapAnimationFinish() {
		}
		
		@Override
		public void onGetCurrentMap(Bitmap b) {
		}
		
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
			// showLocationName posts through mHandler, which is only created when init had a
			// network connection.
			if (mapPoiInfo != null && mHandler != null) {
				GeoPoint geoPoint = mapPoiInfo.geoPt;
				showLocationName(mapPoiInfo.strText, geoPoint,false);
				// A map POI supplies only its text, so it serves as both name and address.
				selectLocation(mapPoiInfo.strText, mapPoiInfo.strText, geoPoint);
			}
		}
	};
	
	protected void showLocationName(String name, GeoPoint geoPoint, boolean commonFlag) {
		// 动画结束后由handler显示位置名称
		Message msg = mHandler.obtainMessage(4357);
		Bundle data = new Bundle();
		data.putInt("latitude", geoPoint.getLatitudeE6());
		data.putInt("longitude", geoPoint.getLongitudeE6());
		data.putString("commonName", name);
		data.putBoolean("commonFlag", commonFlag);
		msg.setData(data);
		mMapController.animateTo(geoPoint, msg);
    }
	
	private void showLocationName(String name, int latitudeE6, int longitudeE6, boolean commonFlag) {
		GeoPoint geoPoint = new GeoPoint(latitudeE6, longitudeE6);
		// The tip view is removed before being re-added, since adding a view that already has a
		// parent throws; the layout params are created once and only their anchor point moves.
		mMapView.removeView(locTipView);
		if (mLocTextParams == null) {
			mLocTextParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
					MapView.LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
		} else {
			mLocTextParams.point = geoPoint;
		}
		locTipView.setVisibility(View.VISIBLE);
		View v = locTipView.findViewById(R.id.textview_location_title);
		// commonFlag shows the title line of the tip; callers set it for the device's own position
		// and for created places.
		if (commonFlag) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
		TextView locTextView = (TextView) locTipView.findViewById(R.id.textview_location_name);
		locTextView.setText(name);
		mMapView.addView(locTipView, mLocTextParams);
    }
	
	/**
	 * Shared by the nearby list and the search list; it renders each place's name and address and
	 * reads the activity's inflater, so it must be created after init sets that field.
	 */
	static class LocationListViewAdapter extends BaseAdapter {
		private WeakReference<UpdateLocationActivity> weakReference;
		private UpdateLocationActivity activity;
		private ArrayList<MKPoiInfo> mPoiInfoList;
		private AbsListView.LayoutParams mParams;

		public LocationListViewAdapter(Context context, ArrayList<MKPoiInfo> poiInfoList) {
			weakReference = new WeakReference<UpdateLocationActivity>((UpdateLocationActivity) context);
			activity = weakReference.get();
			mPoiInfoList = poiInfoList;
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
					AbsListView.LayoutParams.WRAP_CONTENT);
		}
		
		public AbsListView.LayoutParams getParams() {
			return mParams;
		}
		@Override
		public int getCount() {
			return mPoiInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPoiInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MKPoiInfo poiInfo = mPoiInfoList.get(position);
			View view;
			// Reuses the recycled row when one is given; only new rows are inflated and given
			// full-width params.
			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_localcenter_location_update_item, null);
				view.setLayoutParams(mParams);
			} else {
				view = convertView;
			}
			
			TextView textView = (TextView) view.findViewById(R.id.textview_location_name);
			textView.setText(poiInfo.name);
			
			TextView addrView = (TextView) view.findViewById(R.id.textview_location_addr);
			addrView.setText(poiInfo.address);
			return view;
		}

	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }  
        
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        }

        @Override  
        public void afterTextChanged(Editable edit) {
            // Each edit restarts the result list: it is cleared, the create-place row is added for
            // non-empty text, then a nearby search is started whose results are inserted ahead of
            // that row.
            String name = edit.toString();
            mSearchPoiInfoList.clear();
            updateSearchListFooter(name);
            // Empty input, or input rejected by StringUtil.checkIsEmpty, runs no search and
            // recentres on the device instead.
            if (name.length()<= 0 || StringUtil.checkIsEmpty(name)) {
            	mSearchPoiInfoList.clear();
    			mSearchListViewAdapter.notifyDataSetChanged();
    			animationToMyLocation();
        	} else {
        		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    			// The progress bar shown here is hidden again in onGetPoiResult, whether or not
    			// results arrive.
    			mkSearch.poiSearchNearBy(name, myGeoPoint, 50000);
        	}
        }  
    };
    
    private MKSearchListener mkSearchListener = new MKSearchListener(){

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
				int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int result, int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Results are dropped when the field was emptied while the search ran, and the map
			// goes back to the device position.
			if (res != null && !StringUtil.checkIsEmpty(mSearchEditText.getText().toString())) {
				ArrayList<MKPoiInfo> searchInfos = res.getAllPoi();
				if (searchInfos != null && searchInfos.size() > 0) {
					for (MKPoiInfo poiInfo : searchInfos) {
						// Inserting each result at index 0 reverses their order and keeps the
						// create row last: results A, B, C with create row F give C, B, A, F.
						mSearchPoiInfoList.add(0, poiInfo);
					}
					
					// The first result returned by the search is selected and pinned on the map,
					// although it ends up last among the results in the list.
					selectLocation(res.getPoi(0).name, res.getPoi(0).address, res.getPoi(0).pt);
					showLocationName(res.getPoi(0).name, res.getPoi(0).pt, false);
				}
				mSearchPoiOverlay.setData(mSearchPoiInfoList);
				mMapView.getOverlays().add(mSearchPoiOverlay);
				mMapView.refresh();
			} else {
				animationToMyLocation();
			}
			
			mSearchListViewAdapter.notifyDataSetChanged();
			findViewById(R.id.progressBar).setVisibility(View.GONE);
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}
    	
    };
    
    /**
     * Resets the selection to the device position and rebuilds the overlays as device marker plus
     * nearby places, dropping any search overlay.
     */
    private void animationToMyLocation() {
    	selectLocation(myLocationName, myLocationAddr, myGeoPoint);
		showLocationName(myLocationName, myGeoPoint, true);
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.getOverlays().add(mPOIOverlay);
		mMapView.refresh();
    }
    
    /**
     * A long press previews a nearby row on the map without saving it; commonFlag is true only for
     * the current-location row.
     */
    private AdapterView.OnItemLongClickListener mPoiListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			MKPoiInfo poiInfo = poiInfoList.get(position);
			selectLocation(poiInfo.name, poiInfo.address, poiInfo.pt);
			boolean commonFlag = false;
			if(currentLocationTip.equals(poiInfo.address)){
				commonFlag = true;
			}
			showLocationName(poiInfo.name, poiInfo.pt, commonFlag);
			return true;
		}
    };
    
    private AdapterView.OnItemClickListener mPoiListItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A short press saves at once; the current-location row's marker address is replaced
			// by its name before saveLocation.
			MKPoiInfo poiInfo = poiInfoList.get(position);
			String addr = poiInfo.address;
			if(currentLocationTip.equals(poiInfo.address)){
				addr = poiInfo.name;
			}
			saveLocation(poiInfo.name, addr, poiInfo.pt);
		}
    };
    
    private AdapterView.OnItemLongClickListener mSearchPoiListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean result = false;
			// 最后一项为创建位置的入口
			if (position != mSearchPoiInfoList.size() - 1) {
				MKPoiInfo poiInfo = mSearchPoiInfoList.get(position);
				selectLocation(poiInfo.name, poiInfo.address, poiInfo.pt);
				boolean commonFlag = false;
				if(currentLocationTip.equals(poiInfo.address)){
					commonFlag = true;
				}
				showLocationName(poiInfo.name, poiInfo.pt, commonFlag);
				result = true;
			}
				
			return result;
		}
    };
    
    private AdapterView.OnItemClickListener mSearchPoiListItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == mSearchPoiInfoList.size() - 1) {
				// The create row's name is the search text, so the dialog offers to create a place
				// named after what the user typed.
				TextView nameText = (TextView)view.findViewById(R.id.textview_location_name);
				buildCreatePOIDialog(String.valueOf(nameText.getText()));
			} else {
				MKPoiInfo poiInfo = mSearchPoiInfoList.get(position);
				String addr = poiInfo.address;
				if(currentLocationTip.equals(poiInfo.address)){
					addr = poiInfo.name;
				}
				saveLocation(poiInfo.name, addr, poiInfo.pt);
			}
			
		}
    };
    
    private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Each fix rebuilds the nearby list: it is cleared, the current-location row is
				// added, and the client POI request and the worker query append their results as
				// they arrive.
				poiInfoList.clear();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				myLocationOverlay.setData(locData);
				mLocationClient.requestPoi();
				
				myLocationName = location.getAddrStr();
				myGeoPoint = new GeoPoint((int)(locData.latitude * 1e6), (int)(locData.longitude * 1e6));
				// The previous nearby query's cache is flagged for early exit and replaced with a
				// fresh one, which onDestroy flags in turn. Started once myGeoPoint is set, which it reads.
				queryPOIFromDatabox.setIsEarlyExit(true);
				queryPOIFromDatabox = new AsyncTaskCache();
				new QueryPOIFromDataboxTask(UpdateLocationActivity.this).start();
				MKPoiInfo poiInfo = new MKPoiInfo();
				poiInfo.hasCaterDetails = false;
				poiInfo.address = currentLocationTip;
				poiInfo.ePoiType = 0;
				poiInfo.name = myLocationName;
				// The uid is taken from the current time; rows made within the same millisecond
				// get equal uids.
				poiInfo.uid = String.valueOf(System.currentTimeMillis());
				poiInfo.city = location.getCity();
				poiInfo.pt = myGeoPoint;
				poiInfoList.add(poiInfo);
				mListViewAdapter.notifyDataSetChanged();
				selectLocation(myLocationName, myLocationName, myGeoPoint);
				showLocationName(myLocationName, myGeoPoint, true);
				mMapView.refresh();
				
				// The hook runs once, but locateSuccess runs on every fix, so the list stays
				// visible after later fixes.
				if (!isLocated) {
					isLocated = true;
					onBeforeLocateSuccess();
				}
				locateSuccess();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				if (poiLocation.hasPoi()) {
					setPOIOverlay(poiLocation.getPoi());
				}
			}
		}
    	
    };

    /**
     * Queries BMapService for places near the device off the main thread; it converts myGeoPoint
     * back to degrees, e.g. 39915000 becomes 39.915, uses an empty keyword, and delivers results
     * through the activity's handler.
     */
    static class QueryPOIFromDataboxTask extends Thread {
    	private WeakReference<UpdateLocationActivity> weakReference;
    	private UpdateLocationActivity activity;
    	
		public QueryPOIFromDataboxTask(Context context) {
			weakReference = new WeakReference<UpdateLocationActivity>((UpdateLocationActivity) context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			if (activity.myGeoPoint != null) {
				double lat = (double) activity.myGeoPoint.getLatitudeE6() / 1e6;
				double lng = (double) activity.myGeoPoint.getLongitudeE6() / 1e6;
				activity.mBMapService.searchNearby("", lat, lng, 
						POI_DISTANCE, activity.mHandler);
			}
		}
    	
    }

    /**
     * Creates a place at the device position myGeoPoint, not at the current selection; it passes
     * the current createPOITaskCache, so cancelling the loading dialog can flag it, and the
     * outcome arrives through the handler.
     */
    static class CreatePOITask extends Thread {
    	private WeakReference<UpdateLocationActivity> weakReference;
    	private UpdateLocationActivity activity;
    	private String name;
    	private String addr;
    	
		public CreatePOITask(Context context, String name, String addr) {
			weakReference = new WeakReference<UpdateLocationActivity>((UpdateLocationActivity) context);
			activity = weakReference.get();
			this.name = name;
			this.addr = addr;
		}
		
		@Override
		public void run() {
			super.run();
			double latitude = activity.myGeoPoint.getLatitudeE6() / 1E6;
			double longitude = activity.myGeoPoint.getLongitudeE6() / 1E6;
			activity.mBMapService.createPOI(activity.createPOITaskCache, name, addr, 
        			latitude , longitude, activity.mHandler);
		}
    	
    }
    
    /**
     * Parses the client's POI JSON: array p, with y read as latitude and x as longitude; entries
     * are appended so the current-location row stays first.
     */
    private void setPOIOverlay(String poiString) {
		try {
			JSONObject jo = new JSONObject(poiString);
			JSONArray ja = jo.getJSONArray("p");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject eJo = ja.getJSONObject(i);
				GeoPoint geoPoint = new GeoPoint((int)(eJo.getDouble("y") * 1e6), (int)(eJo.getDouble("x") * 1e6));
				MKPoiInfo poiInfo = new MKPoiInfo();
				poiInfo.hasCaterDetails = false;
				poiInfo.address = eJo.getString("addr");
				poiInfo.ePoiType = 0;
				poiInfo.name = eJo.getString("name");
				poiInfo.uid = String.valueOf(System.currentTimeMillis());
				poiInfo.pt = geoPoint;
				
				poiInfoList.add(poiInfo);
			}
			mListViewAdapter.notifyDataSetChanged();
			mMapView.getOverlays().clear();
			mPOIOverlay.setData(poiInfoList);
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.getOverlays().add(mPOIOverlay);
			mMapView.refresh();
		} catch (Exception ex) {
		}
	}

    /**
     * Parses the BMapService reply: array content with latitude, longitude, addr and name; entries
     * are appended after any already present.
     */
    private void setDataboxPOI(String content) {
        try {
            JSONObject jo = new JSONObject(content);
            JSONArray ja = jo.getJSONArray("content");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject eJo = ja.getJSONObject(i);
                GeoPoint geoPoint = new GeoPoint((int)(eJo.getDouble("latitude") * 1e6), (int)(eJo.getDouble("longitude") * 1e6));
                MKPoiInfo poiInfo = new MKPoiInfo();
                poiInfo.hasCaterDetails = false;
                poiInfo.address = eJo.getString("addr");
                poiInfo.ePoiType = 0;
                poiInfo.name = eJo.getString("name");
                poiInfo.uid = String.valueOf(System.currentTimeMillis());
                poiInfo.pt = geoPoint;
                poiInfoList.add(poiInfo);
            }
            mListViewAdapter.notifyDataSetChanged();
            try {
	            // The map refresh is guarded separately, so a failure here leaves the
	            // already-refreshed list in place.
	            if (mMapView != null && mMapView.getOverlays() != null) {
	                mMapView.getOverlays().clear();
	                mPOIOverlay.setData(poiInfoList);
	                mMapView.getOverlays().add(myLocationOverlay);
	                mMapView.getOverlays().add(mPOIOverlay);
	                mMapView.refresh();
	            }
            } catch (Exception exx) {
            	
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void addPOIToOverlay(String name, String addr, double latitude, double longitude) {
        MKPoiInfo poiInfo = new MKPoiInfo();
        poiInfo.name = name; 
        poiInfo.address = addr; 
        poiInfo.pt = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
        poiInfo.uid = String.valueOf(System.currentTimeMillis());
        // Inserted at index 0, ahead of the current-location row, so the newly created place heads
        // the list.
        poiInfoList.add(0, poiInfo);
        mPOIOverlay.setData(poiInfoList);
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(myLocationOverlay);
        mMapView.getOverlays().add(mPOIOverlay);
        mMapView.refresh();
        mListViewAdapter.notifyDataSetChanged();
        showLocationName(name, poiInfo.pt, true);
    }
    
    private void buildCreatePOIDialog(final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tip));
        // The confirmation message embeds the typed name in single quotes.
        builder.setMessage("确定要创建位置：'" + name + "'吗？");
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before creation starts, so the loading dialog shown next
                // is the only one visible.
                createPOIOnMyLocation(name);
            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    private void showCreatePOILoadingDialog(){
        // The loading dialog is created once and reused; its cancel listener reads
        // createPOITaskCache when cancelled, so it flags whichever cache the latest request
        // installed.
        if(createPOILoadingDialog == null){
            createPOILoadingDialog = new ProgressDialog(this);
            createPOILoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    createPOITaskCache.setIsEarlyExit(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.localcenter_updateloc_cancel_create), Toast.LENGTH_SHORT).show();
                }
            });
        }
        createPOILoadingDialog.setMessage(getString(R.string.save_loading));
        createPOILoadingDialog.show();
    }
    
    private void hideCreatePOILoadingDialog(){
        createPOILoadingDialog.dismiss();
    }
    
    private void createPOIOnMyLocation(final String name) {
        // Flags and replaces the previous cache before starting, so a pending earlier creation is
        // asked to stop; the device's location name is used as the new place's address.
        createPOITaskCache.setIsEarlyExit(true);
        createPOITaskCache = new AsyncTaskCache();
        showCreatePOILoadingDialog();
        new CreatePOITask(this, name, myLocationName).start();
    }
    
    /**
     * Adds the create-place row for non-empty text, e.g. text "Cafe" gives name "Cafe" and an
     * address of the create tip followed by "Cafe"; clicks on the last row never save this row.
     */
    private void updateSearchListFooter(final String searchText) {
        if (!StringUtil.checkIsEmpty(searchText)) {
            MKPoiInfo createPoiInfo = new MKPoiInfo();
            createPoiInfo.address = getString(R.string.localcenter_updateloc_click_to_create_tip) + searchText;
            createPoiInfo.name = searchText;
            createPoiInfo.ePoiType = 0;
            createPoiInfo.pt = new GeoPoint(0, 0);
            createPoiInfo.uid = String.valueOf(System.currentTimeMillis());
            mSearchPoiInfoList.add(createPoiInfo);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// In search mode back closes the panel and restores the device-centred map instead of
        	// leaving the screen.
        	if (isSearching) {
        		stopSearch();
        		animationToMyLocation();
        	} else {
        		back(null);
        	}
            result = true;
            break;

        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
	
	@Override
	protected void onPause() {
		// The map view follows the activity lifecycle through these forwarded calls.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Both caches are flagged so pending worker results can stop before the activity goes
		// away.
		createPOITaskCache.setIsEarlyExit(true);
		queryPOIFromDatabox.setIsEarlyExit(true);
		
		if (mLocationClient != null)
			mLocationClient.stop();
		mMapView.destroy();
		BaseApplication app = (BaseApplication)this.getApplication();
		// The shared manager is destroyed and nulled here, so onCreate must create it again for
		// the next instance.
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		super.onDestroy();
	}

}
