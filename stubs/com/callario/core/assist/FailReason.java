// Stand-in for the missing parts of the com.callario image loader; hands on to universal-image-loader 1.8.6.
// Why a load failed: universal-image-loader's FailReason (type and cause).
package com.callario.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(FailType type, Throwable cause) {
		super(type, cause);
	}
}
