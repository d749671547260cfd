// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// universal-image-loader's UnlimitedDiscCache as a com.callario DiscCacheAware, plus the size of its files.
package com.callario.cache.disc.impl;

import com.callario.cache.disc.DiscCacheAware;

import java.io.File;

public class UnlimitedDiscCache extends com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache
		implements DiscCacheAware {

	public UnlimitedDiscCache(File cacheDir) {
		super(cacheDir);
	}

	/** Total bytes of the files in the cache directory. */
	public long getCacheSize() {
		long size = 0;
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}
}
