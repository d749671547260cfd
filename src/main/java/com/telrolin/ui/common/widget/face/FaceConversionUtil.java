package com.telrolin.ui.common.widget.face;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.telrolin.htsg.R;

/**
 * Emoji are written in text as codes in brackets, e.g. "[微笑]": the codes are the string-array
 * face_codes, and the n-th code (from 1) is shown by the drawable zhitu_face_n.
 */
public class FaceConversionUtil {

	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** code -> drawable id (0 when the drawable is missing), in panel order */
	private Map<String, Integer> faces;

	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	Map<String, Integer> getFaces(Context context) {
		if (faces == null) {
			faces = new LinkedHashMap<String, Integer>();
			String[] codes = context.getResources().getStringArray(R.array.face_codes);
			for (int i = 0; i < codes.length; i++) {
				faces.put(codes[i], context.getResources().getIdentifier("zhitu_face_" + (i + 1), "drawable",
						context.getPackageName()));
			}
		}
		return faces;
	}

	/**
	 * The text with each known emoji code drawn as its picture, size by size pixels. Null gives an
	 * empty string.
	 */
	public SpannableString getExpressionString(Context context, String text, int size) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = CODE.matcher(spannable);
		while (matcher.find()) {
			Integer resId = getFaces(context).get(matcher.group());
			if (resId != null && resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
