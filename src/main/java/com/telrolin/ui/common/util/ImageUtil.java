package com.telrolin.ui.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import com.telrolin.htsg.R;

import java.io.IOException;

/**
 * Bitmap drawing helpers and EXIF orientation access.
 */
public class ImageUtil {
	/** EXIF orientation values for 0, 90, 180 and 270 degrees. */
	private static final int[] ORIENTATIONS = { ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_ROTATE_90,
			ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270 };

	/**
	 * A diameter x diameter circle of the bitmap's centre, inside a white ring border px wide.
	 */
	public static Bitmap getRoundedCornerBitmapWithBorder(Resources res, Bitmap bitmap, int diameter, int border) {
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = diameter / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(radius, radius, radius, paint);
		float scale = (diameter - 2f * border) / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(radius - bitmap.getWidth() * scale / 2, radius - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(radius, radius, radius - border, paint);
		return output;
	}

	/** A copy of the bitmap with its corners rounded to the radius in px. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		return output;
	}

	/** A new bitmap: the cover with the app name written in its lower right corner. */
	public static Bitmap drawWatermarkToCover(Context context, Bitmap cover) {
		Bitmap output = cover.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xccffffff);
		paint.setTextSize(output.getHeight() / 12f);
		paint.setTextAlign(Paint.Align.RIGHT);
		float margin = output.getHeight() / 24f;
		new Canvas(output).drawText(context.getString(R.string.app_name), output.getWidth() - margin,
				output.getHeight() - margin, paint);
		return output;
	}

	/** The card shown after binding a platform: avatar (may be null), user name and app name. */
	public static Bitmap drawWatermarkForBindShare(Context context, Bitmap avatar, String userName) {
		return drawBindShareCard(context, avatar, userName, 480);
	}

	/** The same card, at the size posted to the platform. */
	public static Bitmap drawWatermarkForBindShareToPlatform(Context context, Bitmap avatar, String userName) {
		return drawBindShareCard(context, avatar, userName, 640);
	}

	private static Bitmap drawBindShareCard(Context context, Bitmap avatar, String userName, int size) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(Color.WHITE);
		if (avatar != null) {
			canvas.drawBitmap(getRoundedCornerBitmapWithBorder(context.getResources(), avatar, size / 2, 0), size / 4f,
					size / 8f, null);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(size / 12f);
		canvas.drawText(userName, size / 2f, size * 3 / 4f, paint);
		paint.setColor(Color.GRAY);
		paint.setTextSize(size / 16f);
		canvas.drawText(context.getString(R.string.app_name), size / 2f, size * 7 / 8f, paint);
		return output;
	}

	/** The EXIF orientation as 0, 90, 180 or 270 degrees. */
	public static int getExifDregrees(ExifInterface exif) {
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		for (int i = 0; i < ORIENTATIONS.length; i++) {
			if (ORIENTATIONS[i] == orientation) {
				return i * 90;
			}
		}
		return 0;
	}

	public static int getRotateDegrees(int currentDegrees, int addDegrees) {
		return ((currentDegrees + addDegrees) % 360 + 360) % 360;
	}

	/** Writes the degrees (a multiple of 90) as the file's EXIF orientation. */
	public static void setRotateDregress(ExifInterface exif, int degrees) throws IOException {
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ORIENTATIONS[degrees / 90 % 4]));
		exif.saveAttributes();
	}
}
