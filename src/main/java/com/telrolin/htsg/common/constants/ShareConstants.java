package com.telrolin.htsg.common.constants;

public class ShareConstants {

	/**
	 * Passed to ShareSDK.initSDK: whether the SDK may report usage statistics.
	 */
	public static final boolean enableStatistics = false;
}
