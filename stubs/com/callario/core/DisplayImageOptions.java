// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// Options for a display: built into universal-image-loader's DisplayImageOptions; a com.callario
// BitmapDisplayer is handed on with the LoadedFrom value of the same name.
package com.callario.core;

import com.callario.core.assist.LoadedFrom;
import com.callario.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions uil;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions uil) {
		this.uil = uil;
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder uil =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		public Builder showImageOnLoading(int imageRes) {
			uil.showStubImage(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			uil.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			uil.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			uil.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisc(boolean cacheOnDisc) {
			uil.cacheOnDisc(cacheOnDisc);
			return this;
		}

		public Builder displayer(final BitmapDisplayer displayer) {
			uil.displayer((bitmap, imageView, loadedFrom) ->
					displayer.display(bitmap, imageView, LoadedFrom.valueOf(loadedFrom.name())));
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(uil.build());
		}
	}
}
