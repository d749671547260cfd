// Stand-in for the Weibo Android SDK's util.Utility: base-62 text of bytes, and the Wi-Fi check.
package com.weibo.sdk.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigInteger;

public class Utility {
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// The bytes as one unsigned number written in base 62.
	public static String encodeBase62(byte[] data) {
		BigInteger n = new BigInteger(1, data);
		BigInteger base = BigInteger.valueOf(62);
		StringBuilder sb = new StringBuilder();
		do {
			BigInteger[] qr = n.divideAndRemainder(base);
			sb.append(DIGITS.charAt(qr[1].intValue()));
			n = qr[0];
		} while (n.signum() > 0);
		return sb.reverse().toString();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
