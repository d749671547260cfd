/*
 * Edits a world's location by reusing the map picker of UpdateLocationActivity and returning the
 * chosen place to the caller. init adds the world's id and its current Location from the intent.
 * onBeforeLocateSuccess puts that stored place at the top of the inherited list and selects it.
 * When the picker calls saveLocation, UpdateWorldLocationTask builds a Location on a worker thread
 * and posts it with code 4354. UpdateWorldLocationHandler then hands it to updateSuccess, which
 * finishes with RESULT_OK and the place under the location extra.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.UpdateLocationActivity;
import com.telrolin.htsg.common.pojo.Location;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;

import java.lang.ref.WeakReference;

public class UpdateWorldLocationActivity extends UpdateLocationActivity {

	private ZTWorldService worldService;
	private Handler handler;

	private Integer worldId;
	private Location worldLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void init() {
		super.init();
		
		worldService = ZTWorldService.getInstance(getApplicationContext());
		handler = new UpdateWorldLocationHandler(this);
		Bundle data = getIntent().getExtras();
		worldId = data.getInt("worldId");
		// Stored location read later by onBeforeLocateSuccess; it arrives as a serializable
		// Location under the location extra.
		worldLocation = (Location) data.getSerializable("location");
	}

	@Override
	public void saveLocation(String locationName, String locationAddress,
			GeoPoint point) {
		// GeoPoint holds microdegrees, so dividing by 1e6 gives degrees, e.g. a latitude of
		// 39904200 becomes 39.9042.
		new UpdateWorldLocationTask(this, worldId, locationName,
				locationAddress,
				Double.valueOf((double) point.getLatitudeE6() / 1e6),
				Double.valueOf((double) point.getLongitudeE6() / 1e6)).start();
	}

	@Override
	public void onBeforeLocateSuccess(){
		String worldLocName = worldLocation.getName();
		String worldLocAddr = worldLocation.getAddress();
		Double worldLatitude = worldLocation.getLatitude();
		Double worldLongtitude = worldLocation.getLongitude();

		// The stored place is shown only when it has a name and both coordinates; otherwise the
		// list stays as the base class built it.
		if (!StringUtil.checkIsEmpty(worldLocName) && worldLatitude != null
				&& worldLongtitude != null) {

			// Degrees go back to microdegrees by multiplying by 1E6 and casting to int, e.g.
			// 39.9042 gives 39904200.
			GeoPoint worldGeo = new GeoPoint(
					(int) (worldLatitude * 1E6),
					(int) (worldLongtitude * 1E6));
			MKPoiInfo poiInfo = new MKPoiInfo();
			poiInfo.hasCaterDetails = false;
			poiInfo.ePoiType = 0;
			poiInfo.pt = worldGeo;
			poiInfo.name = worldLocName;
			poiInfo.address = worldLocAddr;
			// Fake one.
			poiInfo.uid = String.valueOf(System.currentTimeMillis());
			// Inserted at index 0 so the world's current place heads the list;
			// notifyDataSetChanged makes the list show it.
			poiInfoList.add(0,poiInfo);
			mListViewAdapter.notifyDataSetChanged();

			// Selects the stored place and shows its name at its point on the map.
			selectLocation(worldLocName, worldLocAddr, worldGeo);
			showLocationName(worldLocName, worldGeo, false);
		}
	}

	public void updateSuccess(Location location) {

		// isLeaving stops a second result from finishing the activity twice.
		if (!isLeaving) {
			isLeaving = true;

			Intent intent = new Intent();
			intent.putExtra("location", location);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static class UpdateWorldLocationTask extends Thread {
		private WeakReference<UpdateWorldLocationActivity> weakReference;
		private UpdateWorldLocationActivity activity;

		private Integer worldId;
		private String worldLocName;
		private String worldLocAddr;
		private Double worldLatitude;
		private Double worldLongitude;

		public UpdateWorldLocationTask(Context context, Integer worldId,
				String worldLocName, String worldLocAddr,
				Double worldLatitude, Double worldLongitude) {
			this.weakReference=new WeakReference<UpdateWorldLocationActivity>(
					(UpdateWorldLocationActivity)context);
			this.activity=this.weakReference.get();
			this.worldId = worldId;
			this.worldLocName = worldLocName;
			this.worldLocAddr = worldLocAddr;
			this.worldLatitude = worldLatitude;
			this.worldLongitude = worldLongitude;
		}

		/**
		 * Packs the picked name, address and degree coordinates into a Location and posts it under
		 * code 4354, so the new place reaches the caller through updateSuccess.
		 */
		public void run() {
			super.run();
			Location loc = new Location(worldLocName,
					worldLocAddr,worldLatitude, worldLongitude);
			Message msg = new Message();
			msg.what = 4354;
			Bundle data = new Bundle();
			data.putSerializable("location", loc);
			msg.setData(data);
			activity.handler.sendMessage(msg);
		}
	}

	static class UpdateWorldLocationHandler extends BaseHandler {
		private WeakReference<UpdateWorldLocationActivity> weakReference;
		private UpdateWorldLocationActivity activity;

		public UpdateWorldLocationHandler(Context context) {
			super(context);
			weakReference = new WeakReference<UpdateWorldLocationActivity>(
					(UpdateWorldLocationActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only code 4354 is handled, the one UpdateWorldLocationTask posts.
			switch (msg.what) {
			case 4354:
				Location loc = (Location) msg.getData().getSerializable(
						"location");
				activity.updateSuccess(loc);
				break;
			default:
				break;
			}
		}
	}
}
