/*
 * Holds fixed resource lists: demo image file names, pairs of fractions between 0 and 1, cover
 * image addresses and an empty int array.
 */
package com.telrolin.htsg.common.constants;

public class ResourceProvider {
	
	/**
	 * These arrays are final only as references, so any caller can still overwrite an element for
	 * every other user of the array.
	 */
	public final static String[] DEMO_FILES = {"1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "5.jpg", "6.jpg"};
	public final static float[][] DEMO_COORDINATE = {{0f, 0f}, {0.65f, 0.48f}, {0.25f, 0.43f}, {0.48f, 0.43f}, {0.71f, 0.41f}, {0.92f, 0.46f}};
	
	public final static String[] LOCALCENTER_INDEX_COVER_LIST = {
		"http://oss.aliyuncs.com/photo-app/images/cover-1.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-2.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-3.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-4.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-5.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-6.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-7.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-8.jpg",
		"http://oss.aliyuncs.com/photo-app/images/cover-9.jpg"
		
	};
	/**
	 * Declared empty, so a loop over it runs zero times and any indexed read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static int INTRO_IMAGES[] = {}; 
	
}
