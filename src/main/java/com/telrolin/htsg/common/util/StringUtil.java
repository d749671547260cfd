package com.telrolin.htsg.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.telrolin.htsg.common.pojo.FriendInfo;

/**
 * String helpers. Labels and push actions are kept as comma-separated text.
 */
public class StringUtil {

	private static final String SEPARATOR = ",";

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final Pattern LETTER_OR_NUM = Pattern.compile("^[A-Za-z0-9]+$");

	public static boolean checkIsEmpty(String str) {
		return str == null || str.equals("");
	}

	public static ArrayList<String> StringArrayToArrayList(String[] array) {
		return array == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(array));
	}

	public static String[] arrayListToStringArray(ArrayList<String> list) {
		return list == null ? new String[0] : list.toArray(new String[list.size()]);
	}

	/**
	 * Mention text "@a @b " put before a Sina post; null gives "".
	 */
	public static String buildAtUsers(String[] names) {
		StringBuilder sb = new StringBuilder();
		if (names != null) {
			for (String name : names) {
				sb.append("@").append(name).append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * Renren mention text: "@name(id) ".
	 */
	public static String buildAtUsers(FriendInfo friend) {
		return "@" + friend.getName() + "(" + friend.getId() + ") ";
	}

	public static void buildList(List<String> list, String labels) {
		for (String label : labels.split(SEPARATOR)) {
			if (label.length() > 0) {
				list.add(label);
			}
		}
	}

	/**
	 * Joins with commas; an empty or null list gives "".
	 */
	public static String buildString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				if (sb.length() > 0) {
					sb.append(SEPARATOR);
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}

	public static String buildStringByIntegerList(List<Integer> list) {
		List<String> strings = new ArrayList<String>();
		for (Integer i : list) {
			strings.add(String.valueOf(i));
		}
		return buildString(strings);
	}

	public static String intArrayToString(Integer[] array) {
		return buildStringByIntegerList(Arrays.asList(array));
	}

	public static String[] stringToStringArray(String str) {
		return str.split(SEPARATOR);
	}

	/**
	 * Display prefix for stored labels: "a,b" gives "#a# #b# "; none gives "".
	 */
	public static String stringFillLabel(String labels) {
		StringBuilder sb = new StringBuilder();
		if (labels != null) {
			for (String label : labels.split(SEPARATOR)) {
				if (label.trim().length() > 0) {
					sb.append("#").append(label.trim()).append("# ");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Shows the author part of "name : text" (up to the first " : ") in bold.
	 */
	public static CharSequence commentContentTextStyle(String content, Context context) {
		SpannableString text = new SpannableString(content);
		int end = content.indexOf(" : ");
		if (end > 0) {
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	public static String getShortCut(String str, int max) {
		return getShortCut(str, max, str);
	}

	/**
	 * Longer than max: the first max characters plus "..."; null or empty: emptyText.
	 */
	public static String getShortCut(String str, int max, String emptyText) {
		if (checkIsEmpty(str)) {
			return emptyText;
		}
		return str.length() > max ? str.substring(0, max) + "..." : str;
	}

	public static String getStringWithEmptyTip(String str, String tip) {
		return checkIsEmpty(str) ? tip : str;
	}

	/**
	 * The value rounded to the given number of decimals: (2.5f, 1) gives "2.5".
	 */
	public static String getStr(float value, int digits) {
		return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).toString();
	}

	public static int getStrLen(String str) {
		return str.length();
	}

	/**
	 * The suffix including the dot, e.g. ".jpg"; "" when there is none.
	 */
	public static String getSuffix(String path) {
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isLetterOrNum(String str) {
		return str != null && LETTER_OR_NUM.matcher(str).matches();
	}

	/**
	 * Full-width characters to half-width.
	 */
	public static String toDBC(String str) {
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
