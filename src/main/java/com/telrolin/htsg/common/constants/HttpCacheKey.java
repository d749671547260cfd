/*
 * Builds cache key strings by joining a private area prefix to a name, so "homepage_" plus
 * "concern_world" gives "homepage_concern_world"; only the joined keys are public.
 */
package com.telrolin.htsg.common.constants;

public class HttpCacheKey {

	private final static String HOME_PAGE_PREFIX = "homepage_";
	private final static String SQUARE_PREFIX = "square_";
	
	public final static String HOMEPAGE_CONCERN_WORLD = HOME_PAGE_PREFIX + "concern_world";
	public final static String SQUARE_LASTEST_SQUARE = SQUARE_PREFIX + "lastest_square";
	public final static String SQUARE_LASTEST_SQUARE_V2 = SQUARE_PREFIX + "lastest_square_v2";
	
}
