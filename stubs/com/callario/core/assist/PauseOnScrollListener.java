// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// universal-image-loader's PauseOnScrollListener on its singleton (the one ImageLoader wraps); the loader
// is initialised from the list's context first, as pause and resume need it.
package com.callario.core.assist;

import android.widget.AbsListView;

import com.callario.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.assist.PauseOnScrollListener {
	private final ImageLoader imageLoader;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		super(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		this.imageLoader = imageLoader;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		imageLoader.init(view.getContext());
		super.onScrollStateChanged(view, scrollState);
	}
}
