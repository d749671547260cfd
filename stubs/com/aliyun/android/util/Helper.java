// Stand-in for the Aliyun OSS Android SDK's Helper: dates in the HTTP (RFC 1123, GMT) form.
package com.aliyun.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Helper {

	public static String getGMTDate() {
		return getGMTDate(new Date());
	}

	/** Null for a null date, so that an unset header (e.g. Expires) is left out. */
	public static String getGMTDate(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}
