package com.telrolin.ui.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A directory of files, one per key (file name = prefix + URL-encoded key, so a URL's suffix
 * stays at the end). When the files pass the size limit, the least recently used are deleted.
 */
public class DiskLruCache {
	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;
	private final long mMaxCacheByteSize;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private int mCompressQuality = 70;

	private DiskLruCache(File cacheDir, long maxByteSize) {
		mCacheDir = cacheDir;
		mMaxCacheByteSize = maxByteSize;
	}

	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		cacheDir.mkdirs();
		return new DiskLruCache(cacheDir, maxByteSize);
	}

	/** uniqueName under the external cache directory, or the internal one without storage. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = context.getExternalCacheDir();
		return new File(cacheDir != null ? cacheDir : context.getCacheDir(), uniqueName);
	}

	public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
	}

	public boolean containsKey(String key) {
		return getFile(key).exists();
	}

	/** The cached file's path, or null. */
	public String get(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return file.getAbsolutePath();
	}

	public void put(String key, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(mCompressFormat, mCompressQuality, bytes);
		try {
			put(key, new ByteArrayInputStream(bytes.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Stores the stream's bytes under the key and returns the file. */
	public File put(String key, InputStream in) throws IOException {
		File file = getFile(key);
		// Written aside and renamed, so a reader never sees a half-written file.
		File tmp = File.createTempFile("tmp_", null, mCacheDir);
		try (OutputStream out = new FileOutputStream(tmp)) {
			in.transferTo(out);
		} catch (IOException e) {
			tmp.delete();
			throw e;
		}
		tmp.renameTo(file);
		trimToSize();
		return file;
	}

	public void remove(String key) {
		getFile(key).delete();
	}

	public void clearCache() {
		for (File file : listFiles()) {
			file.delete();
		}
	}

	public long getCacheSize() {
		long size = 0;
		for (File file : listFiles()) {
			size += file.length();
		}
		return size;
	}

	private synchronized void trimToSize() {
		long size = getCacheSize();
		File[] files = listFiles();
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		for (int i = 0; size > mMaxCacheByteSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private File getFile(String key) {
		return new File(mCacheDir, CACHE_FILENAME_PREFIX + URLEncoder.encode(key, StandardCharsets.UTF_8));
	}

	private File[] listFiles() {
		File[] files = mCacheDir.listFiles();
		return files != null ? files : new File[0];
	}
}
