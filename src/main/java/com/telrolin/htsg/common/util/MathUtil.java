/*
 * Static helpers for paging arithmetic, byte-size labels and random numbers. The methods share
 * nothing except the KILO and MILLION constants, so any of them can be called alone.
 */
package com.telrolin.htsg.common.util;

import java.util.Random;

public class MathUtil {
	public static final int KILO = 1024;
	public static final int MILLION = KILO * KILO;

	public MathUtil() {
	}

	public static boolean checkHasMorePage(int nextPage, int totalCount, int limit) {
		// The float division is rounded up, so 61 items with limit 30 give 3 pages: nextPage 3
		// returns true and nextPage 4 returns false.
		int totalPage = (int) Math.ceil((float) totalCount / limit);
		return nextPage <= totalPage;
	}

	public static int getPageByTotal(int limit, int total) {
		int page = 0;

		// Integer ceiling division: total 61, limit 30 gives q=2, r=1, so 3 pages. A zero limit
		// throws ArithmeticException.
		int r = total % limit;
		int q = total / limit;

		if (r > 0) {
			page = q + 1;
		} else {
			page = q;
		}

		return page;
	}

	public static String getSizeStr(Long sizeValue) {
		String totalSizeStr = null;
		// Null, zero and negative sizes return null rather than a label.
		if (sizeValue != null && sizeValue > 0L) {
			if (sizeValue < KILO) {
				totalSizeStr = sizeValue + "B";
			} else if (sizeValue < MILLION) {
				// Integer division truncates, so 1536 bytes gives "1KB"; the round cannot change
				// an already whole value.
				long result = sizeValue / KILO;
				int size = Math.round(result);

				totalSizeStr = size + "KB";
			} else {
				float sizeFloat = sizeValue.floatValue() / MILLION;
				totalSizeStr = StringUtil.getStr(sizeFloat, 1) + "MB";
			}
		}
		return totalSizeStr;
	}

	public static Integer random(Integer max) {
		Random random = new Random();
		// max must be positive or nextInt throws IllegalArgumentException; the result lies in 0 to
		// max-1.
		Integer randomInt = random.nextInt(max);
		return randomInt;
	}
}
