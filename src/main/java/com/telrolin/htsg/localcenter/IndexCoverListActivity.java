/*
 * Shows a list of cover images from a fixed URL list and lets the user pick one, then saves the
 * pick as the local-center cover. Tapping a row toggles currentSelectPosition, which the adapter
 * reads to draw the selection overlay. The finish button starts DownloadCoverFileTask on a worker
 * thread. That task downloads the image, copies it into the album images directory and records the
 * path through MaintainService. It then posts message 4356 to CoverListHandler, which calls
 * saveSelectCoverSuccess to return the path with RESULT_OK. init must run before the adapter,
 * fetcher or handler are used, because it creates all three and sets coverHeight and coverList.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.constants.ResourceProvider;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcher;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.localcenter.album.AlbumHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class IndexCoverListActivity extends BaseActivity {

	/**
	 * Receives the message that DownloadCoverFileTask posts after a successful save and passes the
	 * saved path to saveSelectCoverSuccess, which ends the screen.
	 */
	static class CoverListHandler extends BaseHandler {

		private WeakReference<IndexCoverListActivity> weakReference;
		/**
		 * The activity is taken from the weak reference once, in the constructor, and kept here;
		 * handleMessage uses this field directly.
		 */
		private IndexCoverListActivity activity;

		public CoverListHandler(Context context) {
			super(context);
			this.weakReference = new WeakReference<IndexCoverListActivity>((IndexCoverListActivity) context);
			this.activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 4356 is the only code handled, and the "path" key matches the bundle built at the
			// end of DownloadCoverFileTask.run; other codes are ignored.
			case 4356:
				Bundle data = msg.getData();
				String path = data.getString("path");
				activity.saveSelectCoverSuccess(path);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Worker thread for the chosen cover; it downloads the URL to a cache file, copies it into the
	 * album images directory under the same file name, stores that path and notifies the handler.
	 * Because it runs off the main thread, every view change goes through runOnUiThread or the
	 * handler.
	 */
	static class DownloadCoverFileTask extends Thread {

		private WeakReference<IndexCoverListActivity> weakReference;
		private IndexCoverListActivity activity;
		private String urlString;

		public DownloadCoverFileTask(Context context, String path) {
			this.weakReference = new WeakReference<IndexCoverListActivity>((IndexCoverListActivity) context);
			this.activity = weakReference.get();
			this.urlString = path;
		}

		@Override
		public void run() {
			super.run();
			File cacheFile = null;
			try {
				// An IOException is only printed, leaving cacheFile null so the failure branch
				// below handles it.
				cacheFile = ImageFetcher.downloadBitmapUnCatchException(activity, urlString);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (cacheFile == null) {
				// the download failed: the finish button comes back for another try
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.hideSaveLoading();
					}
				});
				return;
			}
			File zhituImagesDir = AlbumHelper.getZhituImagesDir();
			// The cover keeps the cache file's name, so a cache file named abc.jpg becomes abc.jpg
			// inside the album images directory.
			String coverPath = zhituImagesDir.getAbsolutePath() + "/" + cacheFile.getName();
			File coverFile = new File(coverPath);
			boolean copyFailed = false;
			// When a file with that name already exists, the copy is skipped, copyFailed stays
			// false and the existing file is used as the cover.
			if (!coverFile.exists()) {
				FileInputStream fin = null;
				FileOutputStream fout = null;
				try {
					fin = new FileInputStream(cacheFile);
					fout = new FileOutputStream(coverFile);
					// Copies in 1024-byte chunks and writes only the b bytes each read returned,
					// since the last read is usually shorter than the buffer.
					byte[] buffer = new byte[1024];
					int b = 0;
					while ((b = fin.read(buffer)) != -1) {
						fout.write(buffer, 0, b);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					copyFailed = true;
				} catch (IOException e) {
					e.printStackTrace();
					copyFailed = true;
				} finally {
					try {
						if (fout != null) {
							fout.close();
						}
						if (fin != null) {
							fin.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
			if (copyFailed) {
				// the copy failed: drop any partial file and bring the finish button back
				coverFile.delete();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.hideSaveLoading();
					}
				});
				return;
			}
			// 刷新到用户数据中
			activity.maintainService.saveLocalcenterCoverPath(coverPath);
			// The path goes back through the handler rather than a direct call, so
			// saveSelectCoverSuccess runs where mHandler delivers messages instead of on this
			// worker thread.
			Message msg = new Message();
			msg.what = 4356;
			Bundle data = new Bundle();
			data.putString("path", coverPath);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}

	}

	/**
	 * Adapter over activity.coverList; each row is full width and coverHeight tall, its image
	 * comes from mImageFetcher, and only the row at currentSelectPosition shows the foreground
	 * overlay.
	 */
	static class CoverListViewAdapter extends BaseAdapter {

		private WeakReference<IndexCoverListActivity> weakReference;
		private IndexCoverListActivity activity;
		private LayoutInflater mInflater;
		private AbsListView.LayoutParams mParams;

		public CoverListViewAdapter(Context context) {
			this.weakReference = new WeakReference<IndexCoverListActivity>((IndexCoverListActivity) context);
			this.activity = weakReference.get();
			this.mInflater = LayoutInflater.from(activity);
			this.mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.coverHeight);
		}

		@Override
		public int getCount() {
			return activity.coverList.length;
		}

		@Override
		public Object getItem(int position) {
			return activity.coverList[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click listener works from position, never from id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Only newly inflated rows get mParams, because inflating with a null parent leaves no
			// list layout params; recycled rows already carry them.
			if (itemView == null) {
				itemView = mInflater.inflate(R.layout.zhitu_localcenter_index_cover_list_item, null);
				itemView.setLayoutParams(mParams);
			}
			ImageView coverImage = (ImageView) itemView.findViewById(R.id.image_cover_list_item);
			// Loaded on every call, including for recycled rows, so a reused view never keeps the
			// previous row's cover.
			activity.mImageFetcher.loadImage(activity.coverList[position], coverImage);
			// With no selection, currentSelectPosition is -1, so no row matches and every overlay
			// is hidden.
			if (position == activity.currentSelectPosition) {
				itemView.findViewById(R.id.relativelayout_cover_list_item_foreground).setVisibility(View.VISIBLE);
			} else {
				itemView.findViewById(R.id.relativelayout_cover_list_item_foreground).setVisibility(View.GONE);
			}
			return itemView;
		}

	}

	private ListView mListView;

	// 记录屏幕参数
	private DisplayMetrics mMetrics = new DisplayMetrics();

	private MaintainService maintainService;
	private Handler mHandler;

	private CoverListViewAdapter mCoverListViewAdapter;
	/**
	 * Points straight at ResourceProvider.LOCALCENTER_INDEX_COVER_LIST; currentSelectPosition is
	 * an index into it, and the adapter count is its length.
	 */
	private String[] coverList;
	/**
	 * Pixel height from a dimension resource, used both as the row height and as the target height
	 * given to ImageFetcherCutter.
	 */
	private int coverHeight;

	private ImageFetcherCutter mImageFetcher;
	private ImageCache mImageCache;

	/**
	 * 当前选中的图片位置
	 */
	private int currentSelectPosition = -1;

	/**
	 * Tapping the selected row clears it, and tapping any other row moves the selection there; for
	 * example, tapping row 2 twice goes 2 then -1. The adapter is then redrawn to move the
	 * overlay.
	 */
	private AdapterView.OnItemClickListener coverListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (currentSelectPosition == position) {
				currentSelectPosition = -1;
			} else {
				currentSelectPosition = position;
			}
			mCoverListViewAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_index_cover_list);
		init();
	}

	/**
	 * Order matters: the screen metrics are read first because the fetcher size and cache size use
	 * them, and coverHeight is set before the adapter constructor reads it.
	 */
	public void init() {
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		maintainService = MaintainService.getInstance(getApplicationContext());
		mHandler = new CoverListHandler(this);
		coverList = ResourceProvider.LOCALCENTER_INDEX_COVER_LIST;
		coverHeight = getResources().getDimensionPixelSize(R.dimen.localcenter_index_header_height);
		// 实例化ImageFetcher
		mImageFetcher = new ImageFetcherCutter(this, mMetrics.widthPixels, coverHeight);
		// 实例化缓存对象
		ImageCache.ImageCacheParams mCacheParams = new ImageCache.ImageCacheParams("zhitu_index_cover");
		// 初始化缓存对象
		mCacheParams.memCacheSize = mMetrics.widthPixels * mMetrics.heightPixels;
		// The memory cache size is width times height of the screen, so a 1080 by 1920 display
		// gives 2073600.
		mImageCache = ImageCache.findOrCreateCache(this, mCacheParams);
		// 设置mImageFetcher对应的图片缓存对象
		mImageFetcher.setImageCache(mImageCache);
		// 设置默认的图片
		mImageFetcher.setLoadingImage(R.drawable.zhitu_common_bg_image_loading);
		// 设置图片加载完成后显示的渐变动画
		mImageFetcher.setImageFadeIn(true);

		mCoverListViewAdapter = new CoverListViewAdapter(this);
		mListView = (ListView) findViewById(R.id.listview_cover_list);
		// Without a network connection the adapter and click listener are never attached, so the
		// list stays empty and finish can only show the select-a-cover tip.
		if (Utils.checkNetworkConnection(getApplicationContext())) {
			mListView.setAdapter(mCoverListViewAdapter);
			mListView.setOnItemClickListener(coverListItemClickListener);
		}

	}

	/**
	 * isLeaving stops a second tap or back press from finishing the screen again.
	 */
	public void cancel(View view) {
		if (!isLeaving) {
			isLeaving = true;
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	public void finish(View view) {
		// -1 means nothing is selected.
		if (currentSelectPosition != -1) {
			// The finish button is hidden while the task runs so it cannot start a second
			// download; hideSaveLoading brings it back on failure or on success.
			showSaveLoading();
			new DownloadCoverFileTask(this, coverList[currentSelectPosition]).start();
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.localcenter_index_cover_list_select_cover_tip), Toast.LENGTH_SHORT).show();
		}
	}

	public void showSaveLoading() {
		findViewById(R.id.btn_finish).setVisibility(View.GONE);
		findViewById(R.id.progressBar_finish).setVisibility(View.VISIBLE);
	}

	public void hideSaveLoading() {
		findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);
		findViewById(R.id.progressBar_finish).setVisibility(View.GONE);
	}

	/**
	 * Hides the spinner, then returns the saved path under the "path" extra with RESULT_OK, unless
	 * the screen is already leaving.
	 */
	public void saveSelectCoverSuccess(String path) {
		hideSaveLoading();
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.putExtra("path", path);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through cancel, returning RESULT_CANCELED, and the key is consumed.
			cancel(null);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Together with onResume, this toggles the fetcher's early-exit flag; onResume also
		// redraws the list so covers skipped while paused get loaded.
		mImageFetcher.setExitTasksEarly(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mCoverListViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the caches of the ImageCache that init found or created.
		mImageCache.clearCaches();
	}

}
