/*
 * Bitmap post-processing for loaded images. getRoundedBitmap crops the centred square and masks it
 * to a circle, getRoundedBlodBitmap draws a white ring on that result, and zoomBitmap rescales; a
 * null bitmap passes through all three as null.
 */
package com.zallevan.offcieautomation.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Image helpers for the loader's callbacks; a null bitmap (an empty image url) gives null.
 */
public class ImageTool {

	/**
	 * The bitmap cut to a circle (its shorter side as the diameter).
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shift moves the source's centre to the square's centre: a 200x100 bitmap gives size
		// 100 and a shift of (-50, 0), so the circle drawn at (100, 50) with radius 50 fills the
		// 100x100 output.
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * The round bitmap with a white ring around it (avatars and logos).
	 */
	public static Bitmap getRoundedBlodBitmap(Bitmap bitmap) {
		Bitmap output = getRoundedBitmap(bitmap);
		if (output == null) {
			return null;
		}
		int size = output.getWidth();
		// The ring is a thirtieth of the width but never under 2 px: 90 px gives 3, 30 px gives 2.
		float border = Math.max(2f, size / 30f);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border);
		paint.setColor(Color.WHITE);
		// A stroke is centred on its path, so a radius of (size - border) / 2 keeps the whole ring
		// inside the bitmap.
		canvas.drawCircle(size / 2f, size / 2f, (size - border) / 2f, paint);
		return output;
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
