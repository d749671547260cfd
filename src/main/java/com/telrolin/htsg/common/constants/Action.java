/*
 * Defines the action name strings that components exchange to signal base-level events and the
 * outcomes of maintenance operations. Each value is built by joining PACKAGE_NAME, an area prefix
 * from its nested class and an upper-case name, so every action in Base or Maintain shares that
 * area's namespace. The nested classes hold only static constants and are reached as Action.Base.X
 * or Action.Maintain.X without creating instances.
 */
package com.telrolin.htsg.common.constants;

public class Action {
	
	/**
	 * The trailing dot matters because the area prefixes are appended directly: "com.telrolin.htsg."
	 * + "base." gives "com.telrolin.htsg.base.".
	 */
	public final static String PACKAGE_NAME = "com.telrolin.htsg.";
	
	/**
	 * Base and Maintain are inner, not static nested, classes; Java accepts static final fields in
	 * them here because each one is a constant expression, and a non-constant static field would
	 * be rejected before Java 16.
	 */
	public class Base {
		
		public final static String PREFIX = PACKAGE_NAME + "base.";
		public final static String ACTION_UPDATE_MESSAGE = PREFIX + "ACTION_UPDATE_MESSAGE";
		public final static String ACTION_FINISH_HOME = PREFIX + "ACTION_FINISH_HOME";
		public final static String ACTION_FINISH_OTHER = PREFIX + "ACTION_FINISH_OTHER";
		
	}
	
	public class Maintain {
		
		public final static String PREFIX = PACKAGE_NAME + "maintain.";
		/**
		 * Most operations come as a stem plus _FAILED and _SUCCESS variants. The full value here
		 * is "com.telrolin.htsg.maintain.BIND_SHARE_CONCERN_ZT".
		 */
		public final static String BIND_SHARE_CONCERN_ZT = PREFIX + "BIND_SHARE_CONCERN_ZT";
		public final static String BIND_SHARE_CONCERN_ZT_FAILED = PREFIX + "BIND_SHARE_CONCERN_ZT_FAILED";
		public final static String BIND_SHARE_CONCERN_ZT_SUCCESS = PREFIX + "BIND_SHARE_CONCERN_ZT_SUCCESS";
		public final static String BIND_SHARE_POST_BLOG = PREFIX + "BIND_SHARE_POST_BLOG";
		public final static String BIND_SHARE_POST_BLOG_FAILED = PREFIX + "BIND_SHARE_POST_BLOG_FAILED";
		public final static String BIND_SHARE_POST_BLOG_SUCCESS = PREFIX + "BIND_SHARE_POST_BLOG_SUCCESS";
		public final static String DOWNLOAD_CHILD_WORLD_SUCCESS = PREFIX + "DOWNLOAD_CHILD_WORLD_SUCCESS";
		public final static String DOWNLOAD_CHILD_WORLD_FAILED = PREFIX + "DOWNLOAD_CHILD_WORLD_FAILED";
		public final static String DOWNLOAD_WORLD_SUCCESS = PREFIX + "DOWNLOAD_WORLD_SUCCESS";
		public final static String DOWNLOAD_WORLD_FAILED = PREFIX + "DOWNLOAD_WORLD_FAILED";
		public final static String SHARE_POST_BLOG = PREFIX + "SHARE_POST_BLOG";
		public final static String SHARE_POST_BLOG_FAILED = PREFIX + "SHARE_POST_BLOG_FAILED";
		public final static String SHARE_POST_BLOG_SUCCESS = PREFIX + "SHARE_POST_BLOG_SUCCESS";
		public final static String SHARE_SYNC_DATA = PREFIX + "SHARE_SYNC_DATA";
		public final static String SHARE_SYNC_DATA_FAILED = PREFIX + "SHARE_SYNC_DATA_FAILED";
		public final static String SHARE_UPLOAD_SUCCESS = PREFIX + "SHARE_UPLOAD_SUCCESS";
		public final static String SHARE_UPDATE_PROGRESS = PREFIX + "SHARE_UPDATE_PROGRESS";
		public final static String SHARE_WORLD_SUCCESS = PREFIX + "SHARE_WORLD_SUCCESS";
		public final static String SHARE_WORLD_FAILED = PREFIX + "SHARE_WORLD_FAILED";
		/**
		 * Kept apart from SHARE_WORLD_FAILED so a receiver can tell a permission failure from
		 * other failures; matching on the plain failure string alone will not catch this one.
		 */
		public final static String SHARE_WORLD_FAILED_PERMISSION = PREFIX + "SHARE_WORLD_FAILED_PERMISSION";
		
	}
	
}
