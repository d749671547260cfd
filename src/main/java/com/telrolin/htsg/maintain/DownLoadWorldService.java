/*
 * Runs world downloads in a background service driven by start commands whose download_status
 * extra picks add (4), start (5) or pause (6) for a worldId. Adding puts a status entry for the
 * world and runs an init task that fills its info, zoom tour map and ordered list of image paths.
 * When that task's result comes back on the main thread, it starts a download task unless the
 * world was paused or init failed. The download task fetches each path from the saved index
 * onward, copies it to the album, records the local path and broadcasts progress. After the last
 * item it rewrites the zoom tour paths to local ones, saves the world and broadcasts success or
 * failure. Either end removes the world from every array, and the service stops itself once no
 * world is left.
 */
package com.telrolin.htsg.maintain;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.pojo.DownloadStatusInfo;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.pojo.ZoomTourThumbDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.maintain.service.ZTWorldMaintainService;
import com.telrolin.ui.common.util.ImageFetcher;
import com.telrolin.ui.localcenter.album.AlbumHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public class DownLoadWorldService extends  Service {

	private static final String TAG = "DownLoadWorldService";

	/**
	 * Fills the init arrays for a world and marks its download record finished once the world is
	 * saved.
	 */
	private ZTWorldMaintainService worldMaintainService;

	/**
	 * Writes the downloaded world as a local world: pictures, title, description, label and
	 * location.
	 */
	private ZTWorldService worldService;

	// key:原始路径hashcode value:实际路径
	private SparseArray<String> imagePathArray = new SparseArray<String>();

	/**
	 * Keyed by worldId and filled by initDownloadWorld; saveWorld reads the description, label and
	 * location from it.
	 */
	private SparseArray<ZTWorldDto> worldInfoArray = new SparseArray<ZTWorldDto>();

	/**
	 * key:worldId
	 */
	private SparseArray<Map<Integer, ZoomTourDto>> worldZoomTourArray = new SparseArray<Map<Integer, ZoomTourDto>>();

	// 下载状态数组
	private SparseArray<DownloadStatusInfo> downloadStatusArray = new SparseArray<DownloadStatusInfo>();

	/**
	 * Keyed by worldId: the ordered source paths of the world's images, whose position is the
	 * downloadIndex kept in the status entry.
	 */
	private SparseArray<List<String>> downloadPathArray = new SparseArray<List<String>>();

	/**
	 * Holds the task now running for a world, either the init kind or the download kind;
	 * stopDownload cancels only the download kind.
	 */
	private SparseArray<AsyncTask> downloadTaskArray = new SparseArray<AsyncTask>();

	// A download task ends its world through this, on the main thread, where the commands use the
	// same arrays.
	private Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	/**
	 * Runs from onCreate, so both singletons exist before any command can start a task.
	 */
	public void init() {
		worldMaintainService = ZTWorldMaintainService
				.getInstance(getApplicationContext());

		worldService = ZTWorldService.getInstance(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing download_status reads as 0 and falls to the default branch, so such a command
		// does nothing.
		Bundle bundle = intent.getExtras();

		int downloadStatus = bundle.getInt("download_status");
		int worldId = bundle.getInt("worldId");

		switch (downloadStatus) {
		case 4:
			addDownload(worldId);
			break;
		case 5:

			startDownload(worldId);
			break;
		case 6:

			stopDownload(worldId);
			break;
		default:

		}

		// Worlds are kept in memory only: a sticky restart would bring a null intent and nothing to resume.
		return START_NOT_STICKY;
	}

	/**
	 * A world that already has a status entry (initializing, running or paused) only gets the
	 * repeat toast.
	 */
	public void addDownload(Integer worldId) {

		DownloadStatusInfo downloadStatusInfo = downloadStatusArray
				.get(worldId);

		if (downloadStatusInfo == null) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.maintain_downloading_world),
					Toast.LENGTH_SHORT).show();

			// Putting the entry first makes a second add during init take the repeat branch, and
			// gives the init task the object it fills.
			downloadStatusArray.put(
					worldId,
					new DownloadStatusInfo(worldId,
							0, 0, 0, false, false));

			AddDownloadTask task = new AddDownloadTask(this);

			try {
				task.execute(worldId);
				// Recorded only once execute has accepted the task.
				this.downloadTaskArray.put(worldId, task);
			} catch (RejectedExecutionException e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.maintain_download_too_much_task_tip),
						Toast.LENGTH_SHORT).show();
				// A rejected task leaves no state behind, and the service stops if no other world
				// is kept.
				removeDownload(worldId);
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.maintain_download_repeat_tip),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An unknown world goes through addDownload, whose init ends by calling back here; a known
	 * world resumes from its stored index.
	 */
	public void startDownload(Integer worldId) {

		if (this.downloadStatusArray.get(worldId) == null) {
			addDownload(worldId);
		} else {
			// Drops the finished init task or the cancelled download task before the new one is
			// recorded.
			this.downloadTaskArray.remove(worldId);
			// Cleared before the task starts, or its first check may still see the pause and end it.
			this.downloadStatusArray.get(worldId).setPending(false);

			DownloadTask task = new DownloadTask(this);

			try {
				task.execute(worldId);
				this.downloadTaskArray.put(worldId, task);
			} catch (RejectedExecutionException e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.maintain_download_too_much_task_tip),
						Toast.LENGTH_SHORT).show();
				// On rejection the world's whole state goes too, including the stored index of a
				// paused world.
				removeDownload(worldId);
			}
		}
	}

	/**
	 * Pausing cancels a download task without interrupting it. The running loop sees the cancel
	 * before its next item and returns, so the item in progress still completes, and a resumed task
	 * goes on after it. An init task is not cancelled: a world paused during init stays queued.
	 */
	public void stopDownload(Integer worldId) {

		AsyncTask task = downloadTaskArray.get(worldId);
		if (task != null) {
			downloadTaskArray.remove(worldId);
			if (task instanceof DownloadTask) {
				task.cancel(false);
			}
		}

		DownloadStatusInfo downloadStatusInfo = downloadStatusArray
				.get(worldId);

		if (downloadStatusInfo != null) {
			// The pending flag also keeps AddDownloadTask.onPostExecute from starting the download
			// when a pause arrives during init.
			downloadStatusInfo.setPending(true);
		}

	}

	/**
	 * imagePathArray is keyed by path, not by world, so its entries stay until the service is
	 * destroyed.
	 */
	public void removeDownload(Integer worldId) {
		stopDownload(worldId);

		worldInfoArray.remove(worldId);
		downloadStatusArray.remove(worldId);
		downloadPathArray.remove(worldId);
		worldZoomTourArray.remove(worldId);

		stopIfNoTaskExists();
	}

	/**
	 * removeDownload has already removed this world's status, so the size counts only other worlds,
	 * paused ones too: their state lives here until they are resumed and end.
	 */
	public void stopIfNoTaskExists() {
		// 没有任务，停止服务
		if (downloadStatusArray.size() == 0) {
			stopSelf();
		}
	}

	/**
	 * Walks one world's path list from its stored index; per-item broadcasts go out from the
	 * worker thread, while the world's end is posted to the main thread.
	 */
	static class DownloadTask extends AsyncTask<Integer, Void, Void> {

		private WeakReference<DownLoadWorldService> weakReference;

		private DownLoadWorldService service;

		public DownloadTask(Context context) {
			weakReference = new WeakReference<DownLoadWorldService>(
					(DownLoadWorldService) context);
			service = weakReference.get();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			Integer worldId = params[0];

			List<String> downloadPathList = service.downloadPathArray
					.get(worldId);

			// The index is the first item not yet copied: with 10 paths and a pause after 3 items
			// it is 3, and the loop runs items 3 to 9.
			int downloadIndex = service.downloadStatusArray.get(worldId)
					.getDownloadIndex();

			int len = downloadPathList.size();

			for (int i = downloadIndex; i < len; i++) {

				// Checked before each item, so a pause takes effect between items, never in the
				// middle of one.
				if (service.downloadStatusArray.get(worldId).isPending() || isCancelled()) {
					return null;
				}

				String downloadPath = downloadPathList.get(i);

				int progress;

				try {
					// Moves the stored index and progress forward before it returns.
					progress = service.downloadChildWorld(service, downloadPath,
							worldId, i, len);
				} catch (IOException e) {
					
					//下载子世界失败
					service.handler.post(new Runnable() {
						@Override
						public void run() {
							service.downloadChildWorldFailed(worldId);
						}
					});
					// One failed item fails the whole world; returning here skips the save.
					return null;
				}

				service.downloadChildWorldSuccess(worldId, progress);
			}

			// A pause after the last item keeps the state; a later start finds index equal to len,
			// runs no items and goes straight to the save.
			if (!service.downloadStatusArray.get(worldId).isPending() && !isCancelled()) {
				//下载子世界完成
				final boolean saved = service.saveWorld(worldId);
				// saveWorld runs on the worker thread; only the handling of its result is posted.
				service.handler.post(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							service.downloadWorldSuccess(worldId);
						} else {
							service.downloadWorldFailed(worldId);
						}
					}
				});
			}

			return null;
		}

	}

	/**
	 * Runs initDownloadWorld off the main thread, then on the main thread either starts the
	 * download or fails the world.
	 */
	static class AddDownloadTask extends AsyncTask<Integer, Void, Integer> {

		private WeakReference<DownLoadWorldService> weakReference;

		private DownLoadWorldService service;

		public AddDownloadTask(Context context) {
			weakReference = new WeakReference<DownLoadWorldService>(
					(DownLoadWorldService) context);
			service = weakReference.get();
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			Integer worldId = params[0];

			Intent intent = new Intent();
			// Announces the world as added, with progress 0, before init begins.
			intent.setAction("com.telrolin.htsg.maintain.DOWNLOAD_WORLD_SUCCESS");
			intent.putExtra("download_status", 4);
			intent.putExtra("worldId", worldId);
			intent.putExtra("progress", 0);
			service.sendBroadcast(intent);

			try {
				service.worldMaintainService.initDownloadWorld(worldId,
						service.worldInfoArray, service.worldZoomTourArray,
						service.downloadStatusArray.get(worldId),
						service.downloadPathArray);
			} catch (RuntimeException e) {
				// Only a RuntimeException from init is caught; the error flag is what
				// onPostExecute reads to fail the world.
				DownloadStatusInfo downloadStatusInfo = service.downloadStatusArray
						.get(worldId);
				downloadStatusInfo.setError(true);
				downloadStatusInfo.setPending(false);
			}

			return worldId;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			DownloadStatusInfo downloadStatusInfo = service.downloadStatusArray
					.get(result);

			// 真正开始下载操作
			if (!downloadStatusInfo.isError()) {
				
				if (!downloadStatusInfo.isPending()) {
					// The status entry exists by now, so startDownload takes its resume branch and
					// launches a DownloadTask from index 0.
					service.startDownload(result);
				}
			} else {
				//初始化信息下载失败
				service.downloadWorldFailed(result);
			}
		}

	}

	/**
	 * Progress uses integer division: item i=2 of len=8 gives 3*100/8 = 37, and the last item
	 * always gives 100.
	 */
	private int downloadChildWorld(Context context, String path,
			int worldId, int i, int len) throws IOException {

		File file = ImageFetcher.downloadBitmapUnCatchException(context,
				path);

		File saveFile = AlbumHelper.saveFile2ZhituAlbum(file);

		// Keyed by the source path's hashCode, so the update methods find the local file from the
		// same path string.
		imagePathArray.put(path.hashCode(), saveFile.getAbsolutePath());

		// The index moves past this item only after its copy has been saved.
		downloadStatusArray.get(worldId).setDownloadIndex(i+1);
		int progress = ((i + 1) * 100/len);
		downloadStatusArray.get(worldId).setProgress(progress);

		return progress;
	}

	/**
	 * Broadcasts per-item progress with status 0; it is called on the download task's worker
	 * thread.
	 */
	private void downloadChildWorldSuccess(int worldId, int progress) {

		Intent intent = new Intent();
		intent.setAction("com.telrolin.htsg.maintain.DOWNLOAD_CHILD_WORLD_SUCCESS");
		intent.putExtra("download_status", 0);
		intent.putExtra("worldId", worldId);
		intent.putExtra("progress", progress);
		sendBroadcast(intent);

	}

	/**
	 * A failed item is reported just like a failed world.
	 */
	private void downloadChildWorldFailed(int worldId) {

		downloadWorldFailed(worldId);

	}

	/**
	 * Clears the world's state, which may stop the service, then broadcasts status 2.
	 */
	private void downloadWorldSuccess(int worldId) {

		this.removeDownload(worldId);

		Intent intent = new Intent();
		intent.setAction("com.telrolin.htsg.maintain.DOWNLOAD_WORLD_SUCCESS");
		intent.putExtra("download_status", 2);
		intent.putExtra("worldId", worldId);
		sendBroadcast(intent);
	}

	/**
	 * Shared end for a failed init, a failed item and a failed save: clears the state and
	 * broadcasts status 3.
	 */
	private void downloadWorldFailed(int worldId) {

		this.removeDownload(worldId);

		Intent intent = new Intent();
		intent.setAction("com.telrolin.htsg.maintain.DOWNLOAD_WORLD_FAILED");
		intent.putExtra("download_status", 3);
		intent.putExtra("worldId", worldId);
		sendBroadcast(intent);
	}

	/**
	 * Replaces the source path of each zoom tour and of its thumbs with the local copy recorded
	 * during download, so the saved world points at local files.
	 */
	private void updateWorldImagePath(int worldId) {

		Map<Integer, ZoomTourDto> zoomtourMap = worldZoomTourArray.get(worldId);
		Set<Integer> keies = zoomtourMap.keySet();
		Iterator<Integer> it = keies.iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			// -1 为标题项，不替换路径
			if (key != -1) {
				ZoomTourDto zoomtourDto = zoomtourMap.get(key);
				String path = zoomtourDto.getPath();

				// 替换图片路径
				zoomtourDto.setPath(imagePathArray.get(path.hashCode()));

				Map<Integer, ZoomTourThumbDto> thumbMap = zoomtourDto
						.getThumbMap();
				updateZoomtourThumbDtoPath(thumbMap);
			}
		}
	}

	// False when saveZTWorld fails: the world's details are then not written and its download stays unfinished.
	private boolean saveWorld(int worldId) {
		
		// Must run first, since the title path passed to saveZTWorld is read back from the
		// rewritten map.
		updateWorldImagePath(worldId);

		ZTWorldDto worldDto = worldInfoArray.get(worldId);

		Map<Integer, ZoomTourDto> zoomTourMap = worldZoomTourArray.get(worldId);

		// Key -1 is not a real item. Its id names the zoom tour used as the title; it stays in
		// the map, as in the editor's, since saveZTWorld counts it out of the pictures.
		ZoomTourDto titleDto = zoomTourMap.get(-1);

		// The title's id is then used as a key into the same map to fetch the title picture's
		// path.
		int titleId = titleDto.getId();

		int localWorldId = 0;

		try {

			localWorldId = worldService.saveZTWorld(zoomTourMap, titleId,
					zoomTourMap.get(titleId).getPath());

		} catch (ZTException e) {
			return false;
		}

		/**
		 * 更新世界描述
		 */
		worldService.updateZTWorldDesc(localWorldId, worldDto.getWorldDesc());

		/**
		 * 更新世界标签
		 */
		worldService.updateZTWorldLabel(localWorldId, worldDto.getWorldLabel());

		/**
		 * 更新世界位置
		 */
		worldService.updateWorldLocation(localWorldId,
				worldDto.getLocationName(), worldDto.getLocationAddr(),
				worldDto.getLatitude(), worldDto.getLongitude());

		/**
		 * 更新已下载状态
		 */
		worldMaintainService.updateDownloadInfoFinished(worldId);
		return true;
	}

	/**
	 * Both the thumb path and the full picture path of each thumb are swapped for their local
	 * copies.
	 */
	private void updateZoomtourThumbDtoPath(
			Map<Integer, ZoomTourThumbDto> thumbMap) {

		Set<Integer> keies = thumbMap.keySet();
		Iterator<Integer> it = keies.iterator();
		while (it.hasNext()) {
			Integer key = it.next();

			ZoomTourThumbDto zoomtourThumbDto = thumbMap.get(key);

			String thumbPath = zoomtourThumbDto.getThumbPath();
			// 替换图片路径
			zoomtourThumbDto.setThumbPath(imagePathArray.get(thumbPath
					.hashCode()));
			
			String path = zoomtourThumbDto.getPath();
			// 替换图片路径		
			zoomtourThumbDto.setPath(imagePathArray.get(path
					.hashCode()));
		}

	}

	/**
	 * Called from onDestroy; the arrays are cleared and set to null, so no method of this instance
	 * may use them afterwards.
	 */
	public void releaseResource() {

		imagePathArray.clear();
		imagePathArray = null;
		worldInfoArray.clear();
		worldInfoArray = null;
		downloadStatusArray.clear();
		downloadStatusArray = null;
		downloadPathArray.clear();
		downloadPathArray = null;
		downloadTaskArray.clear();
		downloadTaskArray = null;
		worldZoomTourArray.clear();
		worldZoomTourArray = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResource();
	}
}
