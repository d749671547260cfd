// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// The cache directory that universal-image-loader's default configuration keeps its disc cache in.
package com.callario.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}
}
