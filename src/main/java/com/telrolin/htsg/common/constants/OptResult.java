/*
 * Defines integer states 1 to 4 for an operation from its start to success, failure or cancel,
 * plus string values for reporting its result.
 */
package com.telrolin.htsg.common.constants;

public class OptResult {
	
	public final static int INIT_OPT = 1;
	public final static int OPT_SUCCESS = 2;
	public final static int OPT_FAILED = 3;
	public final static int OPT_CANCEL = 4;
	
	public final static String SUCCESS = "optSuccess";
	public final static String FAILED = "optFailed";
	public final static String OPT_RESULT = "optResult";
	
}
