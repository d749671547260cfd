/*
 * Shows a list of apps loaded in pages from AdService. Each row has a logo, a name, a description
 * and a button that opens the app's download link. onCreate sets the layout, then finds the view
 * and creates the services, registers the pull listener, and only then sets the adapter and starts
 * the first load, because each step uses what the one before created. Loads run on plain threads
 * that call AdService.queryAppLink with mHandler, and mHandler appends each page to appInfos. The
 * shared AtomicBoolean exited is false while a request is in flight and true when idle or
 * destroyed; it gates new loads and silences late replies.
 */
package com.telrolin.htsg.swop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.swop.pojo.AppInfo;
import com.telrolin.htsg.swop.service.AdService;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IndexActivity extends BaseActivity {
	public static final String TAG = "IndexActivity";
	
	private PullToRefreshListView appListView;
	private AppListAdapter appListAdapter;
	/**
	 * Backing list for the adapter. mHandler only ever appends to it, and the load-more task reads
	 * its last entry to pick the next page.
	 */
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();
	private AdService adService;

	private ImageLoader imageLoader;
	private DisplayImageOptions logoImageOptions;
	/**
	 * Starts false and becomes true only when mHandler finishes a message or onDestroy runs, so
	 * pull-ups made before the first reply start nothing.
	 */
	private AtomicBoolean exited = new AtomicBoolean();

	/**
	 * Page size for load-more requests; the first load passes 10 directly.
	 */
	private int pageLimit = 10;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_swop_index);
		init();
	}
	
	private void init(){
		this.initInstance();
		this.initListener();
		this.initExtra();
	}
	
	private void initInstance(){
		appListView = (PullToRefreshListView) findViewById(R.id.listview_app);

		imageLoader = ImageLoader.getInstance();
		logoImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
				.showImageOnFail(R.drawable.zhitu_common_bg_title_load_error)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(200)).build();

		appListAdapter = new AppListAdapter(this);
		adService = AdService.getInstance(this);

	}

	private void initListener(){
		appListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i(TAG, "onPullUpToRefresh");
				
				// only start loading when no request is running
				if(exited.get()){
					// The task casts this Context to IndexActivity, so the list view must carry
					// the activity as its context.
					new AppInfoLoadMoreTask(refreshView.getContext()).start();
				}
			}

		});
		
	}
	
	private void initExtra(){
			appListView.setAdapter(appListAdapter);
			// Only the pull-up gesture is enabled, which is why the pull-down callback can stay
			// empty.
			appListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			new AppInfoLoadTask(this).start();
	}
	

	/**
	 * onBackPressed routes here too, so the hardware back key gets the same slide transition.
	 */
	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onBackPressed() {
		back(null);
	}

	static class AppListAdapter extends BaseAdapter {
		private IndexActivity activity;

		public AppListAdapter(Context context) {
			WeakReference<IndexActivity> ref = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = ref.get();
		}

		public int getCount() {
			// A null list counts as zero rows rather than throwing.
			return activity.appInfos!=null ? activity.appInfos.size() : 0;
		}

		public Object getItem(int position) {
			return activity.appInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, final ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.zhitu_swop_app_item, null);
			}

			ImageView logoView = (ImageView) view
					.findViewById(R.id.imageview_app_logo);
			TextView name = (TextView) view.findViewById(R.id.textview_app_name);
			TextView describe = (TextView) view
					.findViewById(R.id.textview_app_describe);
			Button downloadBtn = (Button) view
					.findViewById(R.id.btn_app_download);

			final AppInfo appInfo = activity.appInfos.get(position);
			activity.imageLoader.displayImage(appInfo.getLogoPath(), logoView,
					activity.logoImageOptions);

			name.setText(appInfo.getName());
			describe.setText(appInfo.getDescribe());

			// The listener is set on every bind, so a recycled row opens the URL of the item now
			// shown, not the one it first displayed.
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = appInfo.getDownloadPath();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						parent.getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "no activity for download path: " + url, e);
					}
				}
			});

			return view;
		}

	}
	
	
	
	public static class AppInfoLoadMoreTask extends Thread{
		private IndexActivity activity;
		
		public AppInfoLoadMoreTask(Context context) {
			WeakReference<IndexActivity> ref = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = ref.get();
		}
		
		@Override
		public void run() {
			super.run();
			try {
				// Waits 1.5 seconds before querying; an interrupt only prints the trace and the
				// load continues.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Cleared before the query so further pull-ups are ignored until mHandler sets it
			// back.
			activity.exited.set(false);
			// With nothing loaded yet, it asks for the first page, just like the initial load.
			if (activity.appInfos.isEmpty()) {
				activity.adService.queryAppLink(null, null, activity.pageLimit,activity.mHandler,activity.exited);
				return;
			}
			AppInfo lastAppInfo = activity.appInfos.get(activity.appInfos.size()-1);
			// Nothing is older than id 1, and a maxId of 0 asks for the first page again, so the
			// reply is an empty page without a query.
			if (lastAppInfo.getAppId() <= 1) {
				// An empty message has a null obj, so mHandler appends nothing but still ends the
				// refresh and resets exited.
				activity.mHandler.sendEmptyMessage(4353);
				return;
			}
			// 以最后一项的id减1作为maxId
			activity.adService.queryAppLink(lastAppInfo.getAppId()-1, 1, activity.pageLimit,activity.mHandler,activity.exited);
		}
		
	}
	
	
	public static class AppInfoLoadTask extends Thread{
		private IndexActivity activity;
		
		public AppInfoLoadTask(Context context) {
			WeakReference<IndexActivity> ref = new WeakReference<IndexActivity>(
					(IndexActivity) context);
			activity = ref.get();
		}
		
		@Override
		public void run() {
			super.run();
			activity.exited.set(false);
			activity.adService.queryAppLink(null, null, 10,activity.mHandler,activity.exited);
		}
		
	}
	
	
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the pull indicator stops on success, on an empty page and
			// on error alike.
			appListView.onRefreshComplete();
			switch (msg.what) {
			case 4353:
				List<AppInfo> newAppInfos = (List<AppInfo>)msg.obj;
				if(newAppInfos!=null) {
					if(newAppInfos.size()>0) {
						appInfos.addAll(newAppInfos);
						appListAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 4098:
				// The key matches the one AdService.noticeFailure writes into the Bundle.
				String errorMsg = msg.getData().getString("errorMsg");
				Toast.makeText(IndexActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			}
			// Reset last, so a new pull-up can start only after this reply has been applied.
			exited.set(true);
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		// Makes AdService callbacks that arrive after destruction skip posting to mHandler.
		exited.set(true);
	};

}
