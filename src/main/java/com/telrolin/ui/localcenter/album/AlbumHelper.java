package com.telrolin.ui.localcenter.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.CloudStorageFile;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.util.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers that place app folders under mounted external storage and write bitmaps into them
 * as JPEG or PNG files.
 */
public class AlbumHelper {

	/** Zhitu */
	public static final String ZHITU_DIR = "zhitu";
	public static final String ZHITU_ALBUM_DIR = "zhitu_album";
	public static final String ZHITU_ALBUM_THUMB_DIR = "zhitu_album_thumb";
	public static final String ZHITU_IMAGES_DIR = "images";
	public static final String ZHITU_DEMO_DIR = "demo";
	/** cache */
	public static final String ZHITU_CACHE = "cache";
	/** fixed file directories */
	private final static String CAMERA_DIR = "/DCIM/";

	/** file suffix */
	public static final String JPEG_FILE_SUFFIX = ".jpg";
	public static final String JPEG_FILE_PREFIX = "IMG_";
	public static final String PNG_FILE_SUFFIX = ".png";
	public static final String THUMB_SUFFIX = ".thumb.jpg";
	public static final String COVER_SUFFIX = ".cover.jpg";
	public static final String TITLE_SUFFIX = ".title.jpg";
	public static final String TITLE_THUMB_SUFFIX = ".tthumb.jpg";
	public static final String BIND_SHARE_SUFFIX = ".bind.jpg";

	/** the compress quality when writing image file */
	private static final int mCompressQuality = 85;
	/** the compress format when writing image file */
	private static final Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Returns the text from the last dot on, dot included, or null for a null path or one with no
     * dot; "a/b.c.jpg" gives ".jpg", and a dot in a folder name counts too.
     */
    public static String getFileSuffix(String filePath) {
        String suffix = null;
        if (filePath != null) {
            int dotIndex = filePath.lastIndexOf(".");
            if (dotIndex != -1) {
                suffix = filePath.substring(dotIndex);
            }
        }
        return suffix;
    }

	/**
	 * get Zhitu album dir
	 * 
	 * @return
	 */
	public static File getZhituAlbum() {
		// mkdir makes only the last level, so this relies on getZhituDir having made the zhitu
		// folder first.
		File zhituAlbumDir = new File(getZhituDir() + File.separator + ZHITU_ALBUM_DIR);
		if (!zhituAlbumDir.exists()) {
			zhituAlbumDir.mkdir();
		}
		return zhituAlbumDir;
	}

	/**
	 * get Zhitu cache dir
	 * 
	 * @return
	 */
	public static File getZhituCacheDir() {
		File zhituAlbumDir = new File(getZhituDir() + File.separator + ZHITU_CACHE);
		if (!zhituAlbumDir.exists()) {
			zhituAlbumDir.mkdir();
		}
		return zhituAlbumDir;
	}

	/**
	 * get Zhitu demo dir
	 * 
	 * @return
	 */
	public static File getZhituDemoDir() {
		File zhituAlbumDir = new File(getZhituDir() + File.separator + ZHITU_DEMO_DIR);
		if (!zhituAlbumDir.exists()) {
			zhituAlbumDir.mkdir();
		}
		return zhituAlbumDir;
	}

	/**
	 * get Zhitu's Images Directory
	 * 
	 * @return
	 */
	public static File getZhituImagesDir() {
		File zhituImagesDir = new File(getZhituDir() + File.separator + ZHITU_IMAGES_DIR);
		if (!zhituImagesDir.exists()) {
			zhituImagesDir.mkdir();
		}
		return zhituImagesDir;
	}

	/**
	 * process the image path to thumb album dir
	 * @param ctx
	 * @param zhitu_path
	 * @param imagePath
	 * @param screenWidth
	 * @param screenHeight
	 * @return the thumb path
	 */
	public static String processImageToAlbumThumbDir(Context ctx, String zhitu_path, String imagePath, int screenWidth,
			int screenHeight) {
		String destThumbPath = "";
		File zhituThumbAlbum = new File(zhitu_path + File.separator + ZHITU_ALBUM_THUMB_DIR);
		if (!zhituThumbAlbum.exists()) {
			zhituThumbAlbum.mkdir();
		}
		// The name comes from the source path's hash, so one source always maps to one thumb file;
		// a negative hash keeps its minus sign, e.g. "-123.thumb.jpg".
		destThumbPath = zhituThumbAlbum.getAbsolutePath() + File.separator + imagePath.hashCode() + THUMB_SUFFIX;
		File destThumb = new File(destThumbPath);

		try {
			// An existing thumb is returned as is, without decoding the source again.
			if (!destThumb.exists()) {
				Bitmap scale = ImageCutter.decodeCuttingBitmapFromFile(imagePath, screenWidth, screenHeight);
				if (!writeBitmapToFile(scale, destThumbPath, true)) {
					destThumb.delete();
					destThumbPath = "";
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			destThumb.delete();
			destThumbPath = "";
		} catch (IOException ioe) {
			ioe.printStackTrace();
			destThumb.delete();
			destThumbPath = "";
		}
		return destThumbPath;
	}

	/**
	 * create the image as a rotated bitmap
	 * 
	 * @param imagePath
	 * @param degree
	 * @return
	 */
	public static Bitmap createRotateBitmap(String imagePath, float degree) {
		Bitmap returnBitmap = null;
		if (imagePath == null) {
			return returnBitmap;
		}
		// Decodes at full size, so memory use follows the source dimensions.
		Bitmap photo = BitmapFactory.decodeFile(imagePath);
		if (photo != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			// Angles other than right angles give a larger bitmap that holds the rotated corners;
			// filtering smooths the result.
			returnBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
		}
		return returnBitmap;
	}

    /**
     * write the bitmap to file
     * @param quality
     * @param bitmap
     * @param filePath
     * @param isRecycle
     * @return
     * @throws IOException
     */
    public static boolean writeBitmapToFile(int quality, Bitmap bitmap, String filePath, boolean isRecycle) throws IOException {
        OutputStream os = null;
        boolean isComplete = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(filePath), 8 * 1024);
            isComplete = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            if (bitmap!=null&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
        } finally {
            if (null != os) {
                os.close();
                os = null;
            }
        }
        return isComplete;
    }

	public static boolean writeBitmapToFileAsPNGFormat(Bitmap bitmap, String filePath, boolean isRecycle)
			throws IOException {
		OutputStream os = null;
		boolean isComplete = false;
		try {
			os = new BufferedOutputStream(new FileOutputStream(filePath), 8 * 1024);
			// PNG is lossless, so compress ignores the quality value of 100.
			isComplete = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			if (bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		} finally {
			if (null != os) {
				os.close();
				os = null;
			}
		}
		return isComplete;
	}

	/**
	 * write the bitmap to file
	 * 
	 * @param bitmap
	 * @param filePath
	 * @param isRecycle
	 * @return boolean 是否保存成功
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static boolean writeBitmapToFile(Bitmap bitmap, String filePath, boolean isRecycle)
			throws IOException, FileNotFoundException {
		// 85 matches the quality used by the cache writers.
		return writeBitmapToFile(85, bitmap, filePath, isRecycle);
	}

	/**
	 * Returns null when external storage is not mounted; otherwise makes the zhitu folder if
	 * absent.
	 */
	public static File getZhituDir() {
		File zhituDir = null;
		File sdDir = getExternalStorageDirectory();
		if (sdDir != null) {
			String sdDirPath = getExternalStorageDirectory().getAbsolutePath();
			zhituDir = new File(sdDirPath + File.separator + ZHITU_DIR);
			if (!zhituDir.exists()) {
				zhituDir.mkdir();
			}

		}
		return zhituDir;
	}

	public static File getExternalStorageDirectory() {
		// Only a read-write mount counts; a read-only card gives null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

		if (sdCardExist) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/**
	 * save the image data to the image file
	 * 
	 * @param imgData
	 */
	public static String saveImageData(byte[] imgData) {
		String imageFilePath = null;
		BufferedOutputStream os = null;
		try {
			File newFile = createImageFile();

			imageFilePath = newFile.getAbsolutePath();

			os = new BufferedOutputStream(new FileOutputStream(newFile));
			os.write(imgData);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			imageFilePath = null;
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return imageFilePath;
	}

	/**
	 * create the image file in the album dir
	 * 
	 * @return
	 * @throws IOException
	 */
	private static File createImageFile() throws IOException {
		// Names have one-second resolution, so a save in the same second as an existing file gets a
		// numbered suffix.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp;

		File albumF = getAlbumDir();
		if (albumF == null) {
			throw new IOException("External storage is not mounted");
		}
		File imageF = new File(albumF.getAbsolutePath() + File.separator + imageFileName + JPEG_FILE_SUFFIX);
		for (int i = 1; imageF.exists(); i++) {
			imageF = new File(albumF.getAbsolutePath() + File.separator + imageFileName + "_" + i + JPEG_FILE_SUFFIX);
		}
		return imageF;
	}

	/**
	 * Only builds the path; no file is created on disk.
	 */
	public static String createTitleFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp;

		File albumF = getZhituDir();
		if (albumF == null) {
			throw new IOException("External storage is not mounted");
		}
		File imageF = new File(albumF.getAbsolutePath() + File.separator + imageFileName + TITLE_SUFFIX);
		return imageF.getAbsolutePath();
	}

	
	/**
	 * get the directory to save photos
	 * 
	 * @return
	 */
	private static File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// The doubled separators from CAMERA_DIR collapse when File normalizes the path.
			storageDir = new File(getExternalStorageDirectory() + File.separator + CAMERA_DIR + File.separator + "Camera");

			if (!storageDir.exists()) {
				if (!storageDir.mkdirs()) {
					// Checks again after a failed mkdirs in case the folder appeared meanwhile;
					// only then falls back to the zhitu album.
					if (!storageDir.exists()) {
						storageDir = getZhituAlbum();
					}
				}
			}

		}

		// Null when storage is not mounted.
		return storageDir;
	}

	/**
	 * convert to thumb for zhitu
	 * 
	 * @param path
	 * @return
	 */
	public static CloudStorageFile processImageToCache(String path, int requiredWidth, int requiredHeight) {
		Bitmap cache = ImageResizer.decodeScaleSampledBitmapFromFile(path, requiredWidth, requiredHeight);
		File dir = AlbumHelper.getZhituCacheDir();
		
		// Keyed by the source path's hash plus the JPEG suffix that matches the written data, so
		// processing one source again overwrites its cache file.
		String cachePath = dir + "/" + path.hashCode() + JPEG_FILE_SUFFIX;
		return processBitmapToCache(cache, cachePath, requiredWidth, requiredHeight);
	}

	/**
	 * convert to cover for zhitu
	 * 
	 * @param path
	 * @return
	 */
	public static CloudStorageFile processCoverToCache(Context ctx, String path, int requiredWidth, int requiredHeight,boolean isSenior) {
		// Bounding the decode to 640 by 960 limits memory before the cut to the required size.
		Bitmap scale = ImageResizer.decodeScaleSampledBitmapFromFile(path, 640, 960);

		
		Bitmap cache = ImageCutter.decodeCuttingBitmapFromFileNoScale(scale, requiredWidth, requiredHeight);
		File dir = AlbumHelper.getZhituCacheDir();
		String cachePath = dir + "/" + path.hashCode() + COVER_SUFFIX;
		if(isSenior){
			// The source is recycled right after, so the watermark call must hand back a separate
			// bitmap.
			Bitmap cacheWithWatermark = ImageUtil.drawWatermarkToCover(ctx, cache);
			cache.recycle();
			cache = cacheWithWatermark;
		}
		
		return processBitmapToCache(cache, cachePath, requiredWidth, requiredHeight);
	}

	/**
	 * convert to thumb for title zhitu
	 * 
	 * @param path
	 * @return
	 */
	public static CloudStorageFile processTitleThumbToCache(String path, int requiredWidth, int requiredHeight) {
		Bitmap cache = ImageResizer.decodeScaleSampledBitmapFromFile(path, requiredWidth, requiredHeight);
		File dir = AlbumHelper.getZhituCacheDir();
		String cachePath = dir + "/" + path.hashCode() + TITLE_THUMB_SUFFIX;
		return processBitmapToCache(cache, cachePath, requiredWidth, requiredHeight);
	}

	/**
	 * convert to title for title zhitu
	 * 
	 * @param path
	 * @return
	 */
	public static CloudStorageFile processTitleToCache(String path, int requiredWidth, int requiredHeight) {
		Bitmap scale = ImageResizer.decodeScaleSampledBitmapFromFile(path, 640, 960);

		Bitmap cache = ImageCutter.decodeCuttingBitmapFromFileNoScale(scale, requiredWidth, requiredHeight);
		File dir = AlbumHelper.getZhituCacheDir();
		String cachePath = dir + "/" + path.hashCode() + TITLE_SUFFIX;
		return processBitmapToCache(cache, cachePath, requiredWidth, requiredHeight);
	}

	/**
	 * convert to cut thumb for zhitu, written with quality 90
	 * 
	 * @param path
	 * @return
	 */
	public static CloudStorageFile processThumbToCache(String path, int requiredWidth, int requiredHeight) {
		Bitmap cache = ImageCutter.decodeCuttingBitmapFromFile(path, requiredWidth, requiredHeight);
		File dir = AlbumHelper.getZhituCacheDir();
		String cachePath = dir + "/" + path.hashCode() + THUMB_SUFFIX;
		return processBitmapToCache(90, cache, cachePath, requiredWidth, requiredHeight);
	}

	/**
	 * process the bitmap to cache file, return the storage file
	 * 
	 * @param bitmap
	 * @param cachePath
	 * @param width
	 * @param height
	 * @return
	 */
	private static CloudStorageFile processBitmapToCache(Bitmap bitmap, String cachePath, int width, int height) {

		return processBitmapToCache(85, bitmap, cachePath, width, height);

	}

	private static CloudStorageFile processBitmapToCache(int quality,Bitmap bitmap, String cachePath, int width, int height) {

		boolean isWritten = false;
		try {
			// Write errors are logged; a failed write removes the file and gives null.
			isWritten = writeBitmapToFile(quality, bitmap, cachePath, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!isWritten) {
			new File(cachePath).delete();
			return null;
		}
		// Reports the bitmap's own size, which may differ from the requested width and height.
		CloudStorageFile dto = new CloudStorageFile(cachePath, bitmap.getWidth(), bitmap.getHeight());
		return dto;
	}
	
	
	/**
     * write the bind share bitmap to cache file, return the cache path
     * 
     * @param ctx
     * @param bitmap
     * @return
     */
    public static String processBindShareToCache(Context ctx , Bitmap bitmap) {
        File dir = AlbumHelper.getZhituCacheDir();
        // One file per user id, overwritten by each call.
        String cachePath = dir + "/" + "bind_share"+UserInfoKeeper.readUserId(ctx)+ BIND_SHARE_SUFFIX;
        boolean isWritten = false;
        try {
            isWritten = writeBitmapToFile(100, bitmap, cachePath, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!isWritten) {
            new File(cachePath).delete();
            return null;
        }

        return cachePath;
    }

	/** save the file to zhitu album */
	public static File saveFile2ZhituAlbum(File file) {
		File destFile = null;

		String srcPath = file.getAbsolutePath();
		String suffix = StringUtil.getSuffix(srcPath);
		// A source already copied keeps the same hash-based name and is returned without copying
		// again.
		String destPath = getZhituAlbum().getAbsolutePath() + File.separator + srcPath.hashCode() + suffix;
		BufferedOutputStream out = null;
		InputStream in=null;
		try {
			destFile = new File(destPath);
			if (!destFile.exists()) {
				destFile.createNewFile();
			} else
				return destFile;
			in = new FileInputStream(file);
			out = new BufferedOutputStream(new FileOutputStream(destFile), 8 * 1024);
			
			int read = in.read();
			while (read != -1) {
				out.write(read);
				read = in.read();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The file made above is removed when the copy fails.
			destFile.delete();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			destFile.delete();
			return null;
		}finally{
			try {
                if (out!=null)
				    out.close();
				if (in!=null)
				    in.close();
			} catch (IOException e) {
			}
		}
		return destFile;
	}

}
