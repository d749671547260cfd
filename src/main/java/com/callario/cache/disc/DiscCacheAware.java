package com.callario.cache.disc;

import java.io.File;

/**
 * Interface for disc cache
 * 
 */
public interface DiscCacheAware {

	/** Returns file of cached image */
	File get(String imageUri);

	/** Saves image file in cache */
	void put(String imageUri, File imageFile);

	/** Cleans up cache dir of all entries */
	void clear();
}
