// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// Only the URI schemes are used: Scheme.FILE + "://" + path gives "file://<path>", the form that
// universal-image-loader reads (likewise "drawable://<resource id>").
package com.callario.core.download;

import java.util.Locale;

public interface ImageDownloader {

	enum Scheme {
		FILE, DRAWABLE;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}
}
