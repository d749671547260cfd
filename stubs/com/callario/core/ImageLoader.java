// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// The single ImageLoader wraps the universal-image-loader singleton, which it initialises with the default
// configuration (for the application of the first context it meets); BaseApplication calls init at start.
package com.callario.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.callario.core.assist.FailReason;
import com.callario.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {
	private static final ImageLoader INSTANCE = new ImageLoader();

	private final com.nostra13.universalimageloader.core.ImageLoader uil =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static ImageLoader getInstance() {
		return INSTANCE;
	}

	/** Initialises the universal-image-loader singleton once, with the default configuration. */
	public synchronized void init(Context context) {
		if (!uil.isInited()) {
			uil.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		init(imageView.getContext());
		uil.displayImage(uri, imageView, options == null ? null : options.uil);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		init(imageView.getContext());
		uil.displayImage(uri, imageView, options == null ? null : options.uil, adapt(listener));
	}

	/** Needs an earlier displayImage (which initialises the loader), as its one caller has. */
	public void loadImage(String uri, ImageLoadingListener listener) {
		uil.loadImage(uri, adapt(listener));
	}

	/** Before the first displayImage the loader holds nothing to clear. */
	public void clearMemoryCache() {
		if (uil.isInited()) {
			uil.clearMemoryCache();
		}
	}

	public void clearDiscCache() {
		if (uil.isInited()) {
			uil.clearDiscCache();
		}
	}

	private static com.nostra13.universalimageloader.core.assist.ImageLoadingListener adapt(
			final ImageLoadingListener listener) {
		return new com.nostra13.universalimageloader.core.assist.ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				listener.onLoadingFailed(imageUri, view, new FailReason(failReason.getType(), failReason.getCause()));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}
}
