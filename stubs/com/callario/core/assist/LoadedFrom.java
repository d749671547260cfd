// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// Where a displayed bitmap came from; the names match universal-image-loader's LoadedFrom.
package com.callario.core.assist;

public enum LoadedFrom {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
