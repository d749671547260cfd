/*
 * Runs world shares in the background as an Android service. Each share request gets a ShareTask
 * thread. When the world has no URL yet, that thread uploads the world's image files one by one,
 * syncs the world's data to the server to get an id and URL, and then posts to the selected social
 * platforms through ShareSDK. Posting is a fixed chain (Sina Weibo, Renren, WeChat Moments, WeChat
 * friends, then Qzone), where each step starts the next from its listener callback, or directly
 * when its platform is not selected. Every stage reports through Message codes to
 * ShareWorldHandler, which turns them into broadcasts keyed by worldId, while each request's
 * ShareInfo carries the shared counters, uploaded paths and the isStoped flag the stages check
 * before going on.
 */
package com.telrolin.htsg.share;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.CloudStorageFile;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.ZTWorld;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.weibo.sdk.android.WeiboException;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareService extends Service {
	
	private static final String TAG = "ShareWorldService";
	private final IBinder mBinder = new ShareWorldBinder();
	/**
	 * True between onBind and onUnbind; checkAndStop will not stop the service while it is set.
	 */
	private boolean mIsBind = false;
	private ZTWorldService worldService;
	private UserInfoService userService;
	private ShareWorldHandler shareHandler;
	
	/**
	 * Read once in onCreate and used by syncWorld to look up the sharing user.
	 */
	private Integer userId;	
	
	public static final String SHARE_TEXT_PREFIX = "不一样的多图分享，点击体验";
	public static final String SHARE_TEXT_ARROW = ">>> ";
	public static final String SHARE_TEXT_SUFFIX = " (来自@织图)";
	/**
	 * Maps worldId to the position of that world's ShareInfo in shareInfoList. Within this class
	 * the list is only appended to or has an element replaced in place, so a position stored here
	 * stays valid.
	 */
	private SparseIntArray shareInfoIndex = new SparseIntArray();
	private List<ShareInfo> shareInfoList = new ArrayList<ShareInfo>();
	
	/**
	 * Target width and height handed to AlbumHelper for each storage type in uploadFile: full
	 * images, square thumbs and title thumbs each have a pair, while covers and titles share the
	 * 640 by 426 pair.
	 */
	public static final int UPLOAD_WORLD_IMAGE_WIDTH = 640;
	public static final int UPLOAD_WORLD_IMAGE_HEIGHT = 960;
	
	public static final int UPLOAD_WORLD_THUMB_WIDTH = 150;
	public static final int UPLOAD_WORLD_THUMB_HEIGHT = 150;
	
	public static final int UPLOAD_WORLD_TITLE_THUMB_WIDTH = 225;
	public static final int UPLOAD_WORLD_TITLE_THUMB_HEIGHT = 150;
	
	public static final int UPLOAD_WORLD_TITLE_WIDTH = 640;
	public static final int UPLOAD_WORLD_TITLE_HEIGHT = 426;
	
	
	
	/**
	 * Returned from onBind so that clients bound in this package can reach the service instance
	 * and call share or cancel directly.
	 */
	public class ShareWorldBinder extends Binder{
		ShareService getService(){
			return ShareService.this;
		}
	}
	
	/**
	 * Marks the service as bound, which keeps checkAndStop from stopping it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		mIsBind = true;
		return mBinder;
	}
	
	/**
	 * Clearing the flag before checkAndStop lets the service stop at once when nothing is running.
	 * If a share is still running, the handler retries the stop after that share's success or
	 * failure message.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		mIsBind = false;
		checkAndStop(); 
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		worldService = ZTWorldService.getInstance(getApplicationContext());
		userService = UserInfoService.getInstance(getApplicationContext());
		shareHandler = new ShareWorldHandler(this);	
		userId = UserInfoKeeper.readUserId(this);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				"zhitu_title_world");
	}
	
	/**
	 * Registers the request and starts its thread. For a world already in the list, the old
	 * ShareInfo is flagged stopped so its thread and callbacks halt at their next check, and the
	 * new one takes the same slot, so shareInfoIndex needs no update. For example, sharing world 7
	 * twice leaves one entry for world 7, the second ShareInfo, at the index given the first time.
	 */
	public void share(ShareInfo shareInfo) {
		int worldId = shareInfo.getWorldId();
		// -1 marks a world that has no entry in the list yet
		Integer index = shareInfoIndex.get(worldId, -1);
		if (index.intValue() == -1) {
			shareInfoList.add(shareInfo);
			shareInfoIndex.put(worldId, shareInfoList.size() - 1);
		} else {
			shareInfoList.get(index).setIsStoped(true);
			shareInfoList.remove(index.intValue());
			shareInfoList.add(index.intValue(), shareInfo);
		}
		new ShareTask(this, shareInfo).start();
	}

	/**
	 * True if any ShareInfo in the list is not flagged stopped; an empty list gives false. Shares
	 * that finish or fail flag themselves stopped, so they stop counting here.
	 */
	public boolean hasRunningTask() {
		boolean has = false;
		for (ShareInfo si : shareInfoList) {
			if (!si.getIsStoped()) {
				has = true;
				break;
			}
		}
		return has;
	}
	
	/**
	 * Called from onUnbind, from cancel and from the handler after a share ends or fails. The
	 * service stays up while it is bound or while any share is still running.
	 */
	public void checkAndStop() {
		if (!mIsBind && !hasRunningTask()) {
			stopSelf();
		}
	}
	
	
	/**
	 * Only flags the ShareInfo; the running thread and platform callbacks notice the flag at their
	 * next check. The worldId is expected to have gone through share before.
	 */
	public void cancel(Integer worldId) {
		int index = shareInfoIndex.get(worldId);
		ShareInfo si = shareInfoList.get(index);
		si.setIsStoped(true);
		if (!mIsBind) {
			checkAndStop();
		}
	}
	
	/**
	 * 上传一个文件
	 */
	private String uploadFile(ShareInfo shareInfo, String filePath, int type) {

		// Turns one source file into a cache file for its storage type, uploads it and returns the
		// storage key. It returns null when the path is null or missing, or when the upload
		// failed. A skipped file still counts as a finished step for progress. A failure instead
		// flags the whole share stopped and reports it, unless the share was already stopped.
		int worldId = shareInfo.getWorldId();
		initUploadOneFile(worldId, filePath);
		if (filePath == null) {
			skipUploadOneFile(shareInfo, filePath);
			return null;
		}
		File ori = new File(filePath);
		if (!ori.exists()) {
			skipUploadOneFile(shareInfo, filePath);
			return null;
		}
		// This path is passed to the storage call as the file's original path. Derived variants
		// get a suffix so they differ from the source: /sdcard/a.jpg as a thumb becomes
		// /sdcard/a.jpg.thumb.jpg, while type 0 keeps the plain path.
		String oriPath = ori.getAbsolutePath();
		long lastModified = ori.lastModified();
		CloudStorageFile csf = null;
		// storage types: 0 image, 1 thumb, 2 title thumb, 3 page cover, 4 title, 5 system cover
		switch (type) {
		case 0:
			csf = AlbumHelper.processImageToCache(filePath,
					UPLOAD_WORLD_IMAGE_WIDTH, UPLOAD_WORLD_IMAGE_HEIGHT);
			break;
		case 1:
			csf = AlbumHelper.processThumbToCache(filePath,
					UPLOAD_WORLD_THUMB_WIDTH, UPLOAD_WORLD_THUMB_HEIGHT);
			oriPath += ".thumb.jpg";
			break;
		case 2:
			csf = AlbumHelper.processTitleThumbToCache(filePath,
					UPLOAD_WORLD_TITLE_THUMB_WIDTH,
					UPLOAD_WORLD_TITLE_THUMB_HEIGHT);
			oriPath += ".tthumb.jpg";
			break;
		// Types 3 and 5 use the same cover processing and suffix and differ only in the final flag
		// passed to processCoverToCache.
		case 3:
			csf = AlbumHelper.processCoverToCache(this, filePath,
					UPLOAD_WORLD_TITLE_WIDTH, UPLOAD_WORLD_TITLE_HEIGHT, true);
			oriPath += ".cover.jpg";
			break;
		case 4:
			csf = AlbumHelper.processTitleToCache(filePath,
					UPLOAD_WORLD_TITLE_WIDTH, UPLOAD_WORLD_TITLE_HEIGHT);
			oriPath += ".title.jpg";
			break;
		case 5:
			csf = AlbumHelper.processCoverToCache(this, filePath,
					UPLOAD_WORLD_TITLE_WIDTH, UPLOAD_WORLD_TITLE_HEIGHT, false);
			oriPath += ".cover.jpg";
			break;
		// Any other type leaves csf null, which the try block below reports as a failed upload.
		default:
			break;
		}

		try {
			if (csf == null) {
				throw new ZTException("cache file not written");
			}
			File cache = new File(csf.getStoragePath());
			String filePathKey = upload(shareInfo, csf, lastModified, oriPath,
					cache, type);
			finishUploadOneFile(shareInfo, filePath);
			return filePathKey;
		} catch (ZTException e) {
			if (!shareInfo.getIsStoped()) {
				uploadFileFailed(shareInfo);
			}
			return null;
		}
	}

	/**
	 * Wraps the cache file in an entity that counts bytes as they are written, resets the per-file
	 * counters and hands everything to the world service. The cache file is deleted in the finally
	 * block whether the call returns or throws, so each processed copy lives for one attempt only.
	 */
	private String upload(ShareInfo uploadInfo, CloudStorageFile csf,
			long lastModified, String oriPath, File cache,int type)
			throws ZTException {
		try {
			org.apache.http.entity.FileEntity entity = new UploadFileEntity(
					this, cache, "UTF-8", uploadInfo);

			uploadInfo.setSingleFileUploadedSize(0);
			// The single-file size is the divisor in CloudStorageFileOutStream's percentage, so it
			// is set before the entity is written.
			uploadInfo.setSingleFileSize(entity.getContentLength());
			return this.worldService.cloudStorageWorldFile(type,
					oriPath, cache.getAbsolutePath(), lastModified, csf.getWidth(),
					csf.getHeight(), cache.length(), entity);
		} finally {// delete caches
			cache.delete();
		}
	}

	/**
	 * Sets the number of steps that updateProgress divides by and restarts the finished count.
	 * ShareTask calls it once, before any file or platform step.
	 */
	public void updateTotalCount(ShareInfo uploadInfo, int totalCount) {
		uploadInfo.setTotalCount(totalCount);
		uploadInfo.setFinishedCount(0);

	}

	/**
	 * Uploads the five file groups in this order: images, thumbs, title thumbs, covers, titles.
	 * The stop flag is checked before each file, so a cancel or an earlier failure ends the loops.
	 * In the last three groups, a key is kept in ShareInfo only for a file whose path equals the
	 * group's first path. If that upload fails, the value copied in by setUpShareInfoFromZTWorld
	 * stays.
	 */
	private void uploadFiles(ShareInfo uploadInfo, String[] images,
			String[] thumbs, String[] titleThumbs, String[] covers,
			String[] titles) {
		String titleThumbPath = null;
		String coverPath = null;
		String titlePath = null;

		for (String image : images) {
			if (uploadInfo.getIsStoped()) {
				return;
			}
			uploadFile(uploadInfo, image, 0);
		}

		for (String thumb : thumbs) {
			if (uploadInfo.getIsStoped()) {
				return;
			}
			uploadFile(uploadInfo, thumb, 1);
		}

		for (String titleThumb : titleThumbs) {
			if (uploadInfo.getIsStoped()) {
				return;
			}
			String filePathKey = uploadFile(uploadInfo, titleThumb, 2);

			if ((filePathKey != null) && titleThumb.equals(titleThumbs[0])) {
				titleThumbPath = filePathKey;
				uploadInfo.setTitleThumbPath(titleThumbPath);
			}
		}

		for (String cover : covers) {
			if (uploadInfo.getIsStoped()) {
				return;
			}
			String filePathKey;
			// A world with two or more child worlds gets type 3 covers, otherwise type 5. The
			// count is read again for each cover.
			if (worldService.getChildWorldCount(uploadInfo.getWorldId()) >= 2) {
				filePathKey = uploadFile(uploadInfo, cover, 3);
			} else {
				filePathKey = uploadFile(uploadInfo, cover, 5);
			}
			if (filePathKey != null && cover.equals(covers[0])) {
				coverPath = filePathKey;
				uploadInfo.setCoverPath(coverPath);
			}
		}

		for (String title : titles) {
			if (uploadInfo.getIsStoped()) {
				return;
			}
			String filePathKey = uploadFile(uploadInfo, title, 4);
			if (filePathKey != null && title.equals(titles[0])) {
				titlePath = filePathKey;
				uploadInfo.setTitlePath(titlePath);
			}

		}
	}

	public void initUploadOneFile(int worldId, String filePath) {
	}

	public void updateUploadOneFileProgress(int idx, long progress) {

	}

	/**
	 * Skipped files advance progress the same way uploaded ones do, so the finished count can
	 * still reach the file total when some paths are missing.
	 */
	public void skipUploadOneFile(ShareInfo shareInfo, String filePath) {
		finishUploadOneFile(shareInfo, filePath);
	}

	public void finishUploadOneFile(ShareInfo shareInfo, String filePath) {
		updateProgress(shareInfo);
	}

	/**
	 * Flags the share stopped first so uploadFiles returns at its next check. It then sends
	 * message 4102, which the handler turns into a failure broadcast and a stop attempt.
	 */
	public void uploadFileFailed(ShareInfo shareInfo) {
		shareInfo.setIsStoped(true);
		Message msg = new Message();
		msg.what = 4102;
		Bundle data = new Bundle();
		data.putString("errorMsg", "图片上传失败");
		data.putInt("worldId",shareInfo.getWorldId());
		msg.setData(data);
		shareHandler.sendMessage(msg);
	}

	/**
	 * Runs one share request on its own thread. The ShareInfo it holds is the same object kept in
	 * the service's list, so flags set by cancel or by the failure paths are seen here.
	 */
	static class ShareTask extends Thread {
		private WeakReference<ShareService> weakReference;
		private ShareService service;
		private ShareInfo shareInfo;
		public ShareTask(Context context,ShareInfo shareInfo) {
			weakReference = new WeakReference<ShareService>((ShareService) context);
			this.service = weakReference.get();
			this.shareInfo = shareInfo;
		}

		@Override
		public void run() {
			super.run();
			// A ShareInfo that already carries a URL skips upload and sync, and only its platform
			// posts count as steps.
			if(shareInfo.getWorldURL()!=null){
				//说明世界已经同步
				int totalCount = shareInfo.getSharePlatforms().size();
				service.updateTotalCount(shareInfo, totalCount);
				service.shareToPlatforms(shareInfo);
			}else{
				//后台继续同步和分享
				ZTWorld ztworld = service.worldService.getWorldById(shareInfo.getWorldId());
				service.setUpShareInfoFromZTWorld(shareInfo,ztworld);
				String worldURL = ztworld.getWorldUrl();
				if(worldURL==null){
					// The list holds five path arrays in the order read below, which matches
					// storage types 0 to 4 in uploadFile.
					List<String[]> allPaths = service.worldService.getCloudStorageFilesByWorldId(shareInfo.getWorldId());
					String[] images = allPaths.get(0);
					String[] thumbs = allPaths.get(1);
					String[] titleThumbs = allPaths.get(2);
					String[] covers = allPaths.get(3);
					String[] titles = allPaths.get(4);
					// Total steps are every file plus every selected platform. For example, 3
					// images, 3 thumbs, 1 title thumb, 1 cover, 1 title and 2 platforms give 11,
					// so the first finished file reports 1*100/11 = 9 percent.
					int totalCount = images.length + thumbs.length
							+ titleThumbs.length + covers.length + titles.length
							+shareInfo.getSharePlatforms().size();
					service.updateTotalCount(shareInfo, totalCount);
					if (!shareInfo.getIsStoped()) {
						service
								.uploadFiles(shareInfo, images, thumbs, titleThumbs,
										covers, titles);
						// Sync runs only if no upload failed and the share was not cancelled,
						// since uploadFileFailed flags the share stopped.
						if(!shareInfo.getIsStoped()){
							String childs = service.worldService.getZTWorldJSONInfo(shareInfo);
							Log.i(TAG, "childs" + childs);
							Integer titleId = service.worldService.getTitleChildIdByWorldId(shareInfo.getWorldId());
							service.syncWorld(ztworld,shareInfo,titleId,childs);
						}							
					}
				}else{
					// The world was synced before, so its stored URL is copied onto the ShareInfo
					// and only the platform posts remain.
					int totalCount = shareInfo.getSharePlatforms().size();
					service.updateTotalCount(shareInfo, totalCount);
					shareInfo.setWorldURL(ztworld.getWorldUrl());
					service.shareToPlatforms(shareInfo);
				}
			}
		}

	}

	/**
	 * Counts one more finished step and computes an integer percentage of totalCount. A message
	 * goes out only when that percentage rises: with a total of 300, steps 1 and 2 give 0 and send
	 * nothing, while step 3 gives 1 and sends one update.
	 */
	public void updateProgress(ShareInfo shareInfo) {			
		int totalFinish = shareInfo.getFinishedCount();		
		totalFinish++;
		shareInfo.setFinishedCount(totalFinish);
		int progress = totalFinish * 100/ shareInfo.getTotalCount().intValue();
		int currentProgress = shareInfo.getProgress();
		if (currentProgress < progress) {
			shareInfo.setProgress(progress);
			Message msg = new Message();
			msg.what = 4610;
			Bundle data = new Bundle();
			data.putInt("worldId", shareInfo.getWorldId());
			data.putInt("progress", progress);
			msg.setData(data);
			shareHandler.sendMessage(msg);
		}
	}

	/**
	 * Announces that posting to a platform has begun. Unlike the failure and success messages, it
	 * also carries the ShareInfo itself, which the handler forwards in its broadcast.
	 */
	public void shareToPlatform(Integer sharePlatformCode, ShareInfo shareInfo) {
		Message msg = new Message();
		msg.what = 4625;
		Bundle data = new Bundle();
		data.putInt("worldId", shareInfo.getWorldId());
		data.putInt("sharePlatformCode", sharePlatformCode);
		data.putString("commonName",
				getPlatformNameByPlatformCode(sharePlatformCode));
		data.putSerializable("share_info", shareInfo);
		msg.setData(data);
		shareHandler.sendMessage(msg);
	}

	public void shareToPlatformFailed(Integer sharePlatformCode,
			ShareInfo shareInfo) {
		Message msg = new Message();
		msg.what = 4626;
		Bundle data = new Bundle();
		data.putInt("sharePlatformCode", sharePlatformCode);
		data.putInt("worldId", shareInfo.getWorldId());
		data.putString("commonName",
				getPlatformNameByPlatformCode(sharePlatformCode));
		msg.setData(data);
		shareHandler.sendMessage(msg);
	}

	public void shareToPlatformSuccess(Integer sharePlatformCode,
			ShareInfo shareInfo) {
		Message msg = new Message();
		msg.what = 4631;
		Bundle data = new Bundle();
		data.putInt("sharePlatformCode", sharePlatformCode);
		data.putInt("worldId", shareInfo.getWorldId());
		data.putString("commonName",
				getPlatformNameByPlatformCode(sharePlatformCode));
		msg.setData(data);
		shareHandler.sendMessage(msg);
	}

	/**
	 * Follows the same failure path as uploadFileFailed with a different message. Flagging the
	 * share stopped makes the later platform steps skip, and the handler broadcasts the failure
	 * and tries to stop the service.
	 */
	public void syncDataFailed(ShareInfo shareInfo) {
		shareInfo.setIsStoped(true);
		Message msg = new Message();
		msg.what = 4102;
		Bundle data = new Bundle();
		data.putInt("worldId", shareInfo.getWorldId());
		data.putString("errorMsg", "同步数据失败");
		msg.setData(data);
		shareHandler.sendMessage(msg);

	}

	/**
	 * Returns the display string for a platform code, or null for any code not listed, which then
	 * travels as a null commonName.
	 */
	private String getPlatformNameByPlatformCode(Integer code) {
		String name = null;
		// platform codes: 1 moments, 2 sina weibo, 3 renren, 4 qzone, 5 wechat
		switch (code) {
		case 1:
			name = getString(R.string.wechatmoments);
			break;
		case 2:
			name = getString(R.string.sinaweibo);
			break;
		case 3:
			name = getString(R.string.renren);
			break;
		case 4:
			name = getString(R.string.qzone);
			break;
		case 5:
			name = getString(R.string.wechat);
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Ends the share: the stopped flag makes hasRunningTask ignore it, and message 4357 makes the
	 * handler broadcast success and call checkAndStop.
	 */
	public void shareSuccess(ShareInfo shareInfo) {
		shareInfo.setIsStoped(true);
		Message msg = new Message();
		msg.what = 4357;
		Bundle data = new Bundle();
		data.putInt("worldId", shareInfo.getWorldId());
		msg.setData(data);
		shareHandler.sendMessage(msg);

	}
	
	/**
	 * Announces the sync, then posts to the server the world's metadata, the uploaded cover, title
	 * and title thumb keys, and the child JSON. The listener runs once the request ends. A
	 * response is parsed for htworld.id and htworld.worldURL, which are stored on the ShareInfo
	 * and through updateSyncInfo before the platform chain starts. Any error or unparseable
	 * response reports a sync failure. Every callback does nothing if the share was stopped in the
	 * meantime.
	 */
	public void syncWorld(final ZTWorld ztworld,final ShareInfo shareInfo,Integer titleId,String childs) {
		Message msg = new Message();
		msg.what = 4629;
		Bundle data = new Bundle();
		data.putInt("worldId", shareInfo.getWorldId());
		msg.setData(data);
		shareHandler.sendMessage(msg);

		UserInfo ui = userService.getUserInfo(userId);
		ZTWorldAPI apiPrefix=new ZTWorldAPI();
		apiPrefix.shareWorld(
				this.getApplicationContext(), 
				ui.getUserId(),
				ztworld.getWorldName(),
				ztworld.getWorldDesc(),
				ztworld.getWorldLabel(),				
				shareInfo.getCoverPath(),
				shareInfo.getTitlePath(),
				shareInfo.getTitleThumbPath(),
				ztworld.getLongitude(),
				ztworld.getLatitude(),
				ztworld.getLocationName(),
				ztworld.getLocationAddr(),
				null,
				null,
				titleId,
				childs,
				shareInfo.getTotalFileSize(),				
				shareInfo.getActivityIds(),
				new RequestListener() {
					@Override
					public void onIOException(IOException e) {
						if (!shareInfo.getIsStoped()) {
							syncDataFailed(shareInfo);
						}
					}
					
					@Override
					public void onError(WeiboException e) {
						if (!shareInfo.getIsStoped()) {
							syncDataFailed(shareInfo);
						}
					}
					
					@Override
					public void onComplete(String msg) {
						if (!shareInfo.getIsStoped()) {
							Integer shareWorldId = 0;
							String shareWorldURL = null;
							try {
								JSONObject response = new JSONObject(msg);
								JSONObject result = response.getJSONObject("htworld");
								shareWorldId = result.getInt("id");
								shareWorldURL = result.getString("worldURL");
							} catch (JSONException e) {
								syncDataFailed(shareInfo);
								return;
							} 
							shareInfo.setShareId(shareWorldId);
							shareInfo.setWorldURL(shareWorldURL);
							updateSyncInfo(shareInfo);
							shareToPlatforms(shareInfo);
						}
					}
					
					@Override
					public void onPermissionError(WeiboException e) {
						if (!shareInfo.getIsStoped()) {
							syncDataFailed(shareInfo);
						}
					}
				});
	}
	
	/**
	 * Writes the server id, the URL and the uploaded cover and title thumb keys back through the
	 * world service under this worldId.
	 */
	public void updateSyncInfo(ShareInfo shareInfo) {
		worldService.updateWorldShareInfo(shareInfo.getWorldId(), shareInfo.getShareId(), shareInfo.getWorldURL(), shareInfo.getCoverPath(), shareInfo.getTitleThumbPath());
	}

	/**
	 * 分享的起点
	 */
	public void shareToPlatforms(ShareInfo shareInfo) {
		// Enters the platform chain at its first step, Sina Weibo, which passes on to the others.
		// With no selected platform, the share finishes at once.
		Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		if(sharePlatforms.size()>0){
			shareToSinaWeibo(shareInfo);
		}else{
			shareSuccess(shareInfo);
		}
	}
	
	/**
	 * Copies location, description and the stored cover path from the world; the title thumb slot
	 * is filled from the world's title path. Upload results later overwrite the cover and title
	 * thumb slots.
	 */
	public void setUpShareInfoFromZTWorld(final ShareInfo shareInfo,final ZTWorld ztworld){
		shareInfo.setLongitude(ztworld.getLongitude());
		shareInfo.setLatitude(ztworld.getLatitude());
		shareInfo.setWorldDesc(ztworld.getWorldDesc());
		shareInfo.setCoverPath(ztworld.getCoverPath());
		shareInfo.setTitleThumbPath(ztworld.getTitlePath());
	}

	/**
	 * 新浪微博分享接口
	 * 
	 * @param shareInfo
	 */
	public void shareToSinaWeibo(final ShareInfo shareInfo) {
		// First link of the chain, code 2. Each listener outcome moves on to Renren while the
		// share is still running, and a cancelled post reports neither success nor failure. If
		// Weibo is not selected or the share is stopped, Renren is called directly.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		final Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		if((sharePlatforms.containsKey(2))&&(!shareInfo.getIsStoped())){
			shareToPlatform(2, shareInfo);
			Platform sinaweibo = ShareSDK.getPlatform(this, "SinaWeibo");
			
			sinaweibo.setPlatformActionListener(new PlatformActionListener() {
								
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					if ( !shareInfo.getIsStoped()) {
						shareToPlatformFailed(2, shareInfo);
						shareToRenren(shareInfo);
					}
					
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					if (!shareInfo.getIsStoped()) {
						shareToPlatformSuccess(2, shareInfo);
						shareToRenren(shareInfo);
					}
					
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					if (!shareInfo.getIsStoped()) {
						shareToRenren(shareInfo);
					}
				}
			});
			
			SinaWeibo.ShareParams mParams = new SinaWeibo.ShareParams();
			String coverPath = shareInfo.getCoverPath();
			Double longitude = shareInfo.getLongitude();
			Double latitude = shareInfo.getLatitude();
			// Location is attached only when both coordinates are known.
			if ((longitude!=null)&&(latitude!=null)) {
				mParams.latitude = latitude.floatValue();
				mParams.longitude = longitude.floatValue();
			}
			if(!StringUtil.checkIsEmpty(coverPath)){
				mParams.imageUrl=coverPath;
			}
			// The text is the share text, or the default prefix if there is none, followed by the
			// arrow, the world URL and the suffix. For example, share text Hi gives Hi>>> then the
			// URL then (来自@织图). Mentions stored for code 2 are put in front.
			String text;
			if (shareInfo.getShareText()!=null) {
				text = shareInfo.getShareText()+SHARE_TEXT_ARROW+shareInfo.getWorldURL()+SHARE_TEXT_SUFFIX; 
			} else {
				text = SHARE_TEXT_PREFIX+SHARE_TEXT_ARROW+shareInfo.getWorldURL()+SHARE_TEXT_SUFFIX;
				}
			String [] mentions = sharePlatforms.get(2);
			if(mentions!=null){
				text= StringUtil.buildAtUsers(mentions)+text;
			}
			mParams.text = text;
			sinaweibo.share(mParams);
		}else{
			shareToRenren(shareInfo);
		}
	}
	
	
	/**
	 * qq空间分享接口
	 * 
	 * @param shareInfo
	 */
	public void shareToQzone(final ShareInfo shareInfo) {
		// Last link, code 4, called just before shareSuccess. Nothing follows its listener, which
		// only reports the outcome. When Qzone is not selected or the share is stopped, nothing is
		// posted.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		final Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		if((sharePlatforms.containsKey(4))&&(!shareInfo.getIsStoped())){
			shareToPlatform(4, shareInfo);
			Platform qzone = ShareSDK.getPlatform(this, "QQ");
			qzone.setPlatformActionListener(new PlatformActionListener() {
								
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					// shareSuccess has already marked the share stopped; the post's result is still reported
					shareToPlatformFailed(4,shareInfo);
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					shareToPlatformSuccess(4,shareInfo);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					//do nothing
				}
			});
			QQ.ShareParams mParams = new QQ.ShareParams();
			String text = shareInfo.getShareText();
			mParams.title = SHARE_TEXT_PREFIX;
			mParams.titleUrl = shareInfo.getWorldURL();
			mParams.text = text;
			mParams.imageUrl = shareInfo.getCoverPath();
			qzone.share(mParams);
		}
	}
	
	
	
	
	
	/**
	 * 人人分享接口
	 * 
	 * @param shareInfo
	 */
	public void shareToRenren(final ShareInfo shareInfo) {
		// Second link, code 3. Every outcome moves on to WeChat Moments while the share is
		// running, and an unselected platform or a stopped share jumps there directly.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		final Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		if((sharePlatforms.containsKey(3))&&(!shareInfo.getIsStoped())){
			shareToPlatform(3, shareInfo);
			Platform renren = ShareSDK.getPlatform(this,"Renren");		
			renren.setPlatformActionListener(new PlatformActionListener() {
								
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					if ( !shareInfo.getIsStoped()) {
						shareToPlatformFailed(3,shareInfo);	
						shareToWeixinTimeline(shareInfo);
					}					
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {	
					if ( !shareInfo.getIsStoped()) {	
						shareToPlatformSuccess(3,shareInfo);
						shareToWeixinTimeline(shareInfo);
					}					
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					if (!shareInfo.getIsStoped()) {
						shareToWeixinTimeline(shareInfo);
					}
				}
			});
			String imgUrl = shareInfo.getCoverPath();
			String title = SHARE_TEXT_PREFIX;
			String text = shareInfo.getShareText();			
			
			// The text falls back from the share text to the world description to the default
			// prefix, skipping each one that is null or empty. Mentions stored for code 3 are then
			// put in front.
			if(text==null || text.equals("")){
				if(shareInfo.getWorldDesc() != null && !shareInfo.getWorldDesc().equals("")){
					text = shareInfo.getWorldDesc();						
				}else{
					text = SHARE_TEXT_PREFIX;
				}				
			}
			
			String [] mentions = sharePlatforms.get(3);
			if(mentions!=null){
				text= StringUtil.buildAtUsers(mentions)+text;
			}
            Renren.ShareParams shareParams = new Renren.ShareParams();
            shareParams.title = title;
            shareParams.text = text;
            shareParams.titleUrl = shareInfo.getWorldURL();
            shareParams.comment = "分享";
            shareParams.imageUrl = imgUrl;
			renren.share(shareParams);
		}else{
			shareToWeixinTimeline(shareInfo);
		}
	}
	
	
	/**
	 * 微信朋友圈分享接口
	 * 
	 * @param shareInfo
	 */
	private void shareToWeixinTimeline(final ShareInfo shareInfo) {
		// Third link, code 1. It passes on to WeChat friends in the same way as the earlier links.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		final Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		if((sharePlatforms.containsKey(1))&&(!shareInfo.getIsStoped())){
			shareToPlatform(1, shareInfo);
			Platform wechatmoments = ShareSDK.getPlatform(this, "WechatMoments");			
			wechatmoments.setPlatformActionListener(new PlatformActionListener() {
								
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					if ( !shareInfo.getIsStoped()) {
						shareToPlatformFailed(1, shareInfo);
						shareToWeixinFriends(shareInfo);
					}					
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					if (!shareInfo.getIsStoped()) {
						shareToPlatformSuccess(1, shareInfo);
						shareToWeixinFriends(shareInfo);
					}
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					if (!shareInfo.getIsStoped()) {
						shareToWeixinFriends(shareInfo);
					}
				}
			});
			WechatMoments.ShareParams mParams = new WechatMoments.ShareParams();
			String text = shareInfo.getShareText();
			if(text==null || text.equals("")){
				if(shareInfo.getWorldDesc() != null && !shareInfo.getWorldDesc().equals("")){
					text = shareInfo.getWorldDesc();						
				}else{
					text = SHARE_TEXT_PREFIX;
				}
				
			}
			// 编辑中的分享取缩略图
			if (shareInfo.getShareType().equals(ShareHelper.EDIT_SHARE)) {
				// For an edit share the thumb value is used as a local image path; the else branch
				// passes the same value as an image URL.
				mParams.imagePath = shareInfo.getThumbPath();
			} else {
				mParams.imageUrl = shareInfo.getThumbPath();
			}
			
			mParams.url = shareInfo.getWorldURL();
			mParams.text = text;
			mParams.title = SHARE_TEXT_PREFIX;
			mParams.shareType = 4;
			wechatmoments.share(mParams);
		}else{
			shareToWeixinFriends(shareInfo);
		}
	}
	
	/**
	 * 微信好友分享接口
	 * 
	 * @param shareInfo
	 */
	private void shareToWeixinFriends(final ShareInfo shareInfo) {
		// Fourth link, code 5. Every way out of it, whether a listener outcome or a skip, runs
		// shareToQzone and then shareSuccess, so the overall success broadcast goes out without
		// waiting for the Qzone post.
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		final Map<Integer, String[]> sharePlatforms = shareInfo.getSharePlatforms();
		if((sharePlatforms.containsKey(5))&&(!shareInfo.getIsStoped())){
			shareToPlatform(5, shareInfo);
			Platform wechat = ShareSDK.getPlatform(this, "Wechat");
			wechat.setPlatformActionListener(new PlatformActionListener() {
								
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					if (!shareInfo.getIsStoped()) {
						shareToPlatformFailed(5, shareInfo);
						shareToQzone(shareInfo);
						shareSuccess(shareInfo);
					}		
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					if ( !shareInfo.getIsStoped()) {
						shareToPlatformSuccess(5, shareInfo);
						shareToQzone(shareInfo);
						shareSuccess(shareInfo);
					}
		
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					if (!shareInfo.getIsStoped()) {
						shareToQzone(shareInfo);
						shareSuccess(shareInfo);
					}
				}
			});
			Wechat.ShareParams mParams = new Wechat.ShareParams();
			String text = shareInfo.getShareText();
			if(text==null || text.equals("")){
				if(shareInfo.getWorldDesc() != null && !shareInfo.getWorldDesc().equals("")){
					text = shareInfo.getWorldDesc();						
				}else{
					text = SHARE_TEXT_PREFIX;
				}
				
			}
			// 编辑中的分享取缩略图
			if (shareInfo.getShareType().equals(ShareHelper.EDIT_SHARE)) {
				mParams.imagePath = shareInfo.getThumbPath();
			} else {
				mParams.imageUrl = shareInfo.getThumbPath();
			}
			mParams.url = shareInfo.getWorldURL();
			mParams.text = text;
			mParams.title = SHARE_TEXT_PREFIX;
			mParams.shareType = 4;
			wechat.share(mParams);
		}else{
			shareToQzone(shareInfo);
			shareSuccess(shareInfo);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	public List<ShareInfo> getShareInfoList() {
		return shareInfoList;
	}

	/**
	 * File entity for one cache file. Its writeTo wraps the output stream so each written byte is
	 * counted against the ShareInfo's single-file counters.
	 */
	static class UploadFileEntity extends FileEntity {

		private WeakReference<ShareService> weakReference;
		private ShareService service;
		private ShareInfo uploadInfo;

		public UploadFileEntity(Context context, File file, String contentType,
				ShareInfo uploadInfo) {
			super(file, contentType);
			weakReference = new WeakReference<ShareService>(
					(ShareService) context);
			this.service = weakReference.get();
			this.uploadInfo = uploadInfo;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			super.writeTo(new CloudStorageFileOutStream(service, outstream,
					uploadInfo));
		}

	}

	/**
	 * Forwards writes to the wrapped stream and adds their size to the ShareInfo's uploaded byte
	 * count after each write.
	 */
	static class CloudStorageFileOutStream extends FilterOutputStream {
		private OutputStream out;
		private ShareInfo uploadInfo;

		private WeakReference<ShareService> weakReference;
		private ShareService service;

		public CloudStorageFileOutStream(Context context, OutputStream out,
				ShareInfo uploadInfo) {
			super(out);
			this.out = out;
			weakReference = new WeakReference<ShareService>(
					(ShareService) context);
			this.service = weakReference.get();
			this.uploadInfo = uploadInfo;
		}

		/**
		 * Overridden so an array write reaches the wrapped stream in one call and is counted once
		 * by its length, instead of going through the FilterOutputStream default, which writes one
		 * byte at a time.
		 */
		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			out.write(buffer, offset, count);
			long size = uploadInfo.getSingleFileUploadedSize();
			uploadInfo.setSingleFileUploadedSize(size + count);
			updateProgress();
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			long size = this.uploadInfo.getSingleFileUploadedSize();
			this.uploadInfo.setSingleFileUploadedSize(size + 1);
			updateProgress();
		}

		/**
		 * Computes the percentage of the current file written. For example, 51200 of 204800 bytes
		 * gives 25. The result is passed on with the share's worldId.
		 */
		private void updateProgress() {
			long progress = this.uploadInfo.getSingleFileUploadedSize() * 100
					/ this.uploadInfo.getSingleFileSize();
			this.service.updateUploadOneFileProgress(uploadInfo.getWorldId(), progress);
		}

	}

	/**
	 * Turns the service's message codes into broadcasts that each carry the worldId. Progress and
	 * commonName are read for every message and are 0 and null when the sender did not set them.
	 * Failure and overall success also call checkAndStop, so an unbound service can end.
	 */
	private static class ShareWorldHandler extends BaseHandler {

		private WeakReference<ShareService> weakReference;
		private ShareService service;
		
		public ShareWorldHandler(Context context) {
			super(context);			
			weakReference = new WeakReference<ShareService>((ShareService) context);
			this.service = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			Bundle bundle = msg.getData();
			Integer worldId = bundle.getInt("worldId");
			int progress = bundle.getInt("progress");
			String commonName = bundle.getString("commonName");
			intent.putExtra("worldId", worldId);
			switch (msg.what) {
			case 4610: // upload progress
				intent.setAction("com.telrolin.htsg.maintain.SHARE_UPDATE_PROGRESS");
				intent.putExtra("progress", progress);
				service.sendBroadcast(intent);
				break;
			case 4102: // upload or sync failed
				intent.setAction("com.telrolin.htsg.maintain.SHARE_WORLD_FAILED");
				final String errorMsg = bundle.getString("errorMsg");
				intent.putExtra("errorMsg", errorMsg);
				service.sendBroadcast(intent);
				service.checkAndStop();
				break;
			case 4625: // posting to a platform
				intent.setAction("com.telrolin.htsg.maintain.SHARE_POST_BLOG");
				Integer code = bundle.getInt("sharePlatformCode");
				ShareInfo shareInfo = (ShareInfo) bundle.getSerializable("share_info");
				intent.putExtra("share_info", shareInfo);
				intent.putExtra("commonName", commonName);
				intent.putExtra("sharePlatformCode", code);
				service.sendBroadcast(intent);
				break;
			case 4626: // platform post failed
				intent.setAction("com.telrolin.htsg.maintain.SHARE_POST_BLOG_FAILED");
				intent.putExtra("commonName", commonName);
				service.sendBroadcast(intent);
				break;
			case 4631: // platform post succeeded
				intent.setAction("com.telrolin.htsg.maintain.SHARE_POST_BLOG_SUCCESS");
				intent.putExtra("commonName", commonName);
				service.sendBroadcast(intent);
				break;	
			case 4629: // syncing world data
				intent.setAction("com.telrolin.htsg.maintain.SHARE_SYNC_DATA");
				service.sendBroadcast(intent);
				break;
			case 4357: // whole share finished
				intent.setAction("com.telrolin.htsg.maintain.SHARE_WORLD_SUCCESS");
				service.sendBroadcast(intent);
				service.checkAndStop();
				break;
			default:
				break;
			}
		}
	}			

}
