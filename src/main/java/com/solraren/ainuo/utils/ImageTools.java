/*
 * Draws 300-pixel square bitmaps, either a two-colour percentage ring or a filled circle, each
 * with text centred by drawCenteredText.
 */
package com.solraren.ainuo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ImageTools {
	private static final int SIZE = 300;

	/**
	 * 出勤率圆环：num percent of the ring drawn, the percentage written in its middle.
	 */
	public static Bitmap createBitmapByNum(int num) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(30);
		// The 30-pixel stroke is centred on this 20-pixel inset, so the ring spans 5 to 35 pixels
		// in from each edge and stays inside the bitmap.
		RectF ring = new RectF(20, 20, SIZE - 20, SIZE - 20);
		paint.setColor(Color.rgb(145, 204, 186));
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.rgb(230, 123, 113));
		// Starts at the top and sweeps clockwise in proportion, e.g. num 75 gives 270 degrees; num
		// is not clamped.
		canvas.drawArc(ring, -90, 360f * num / 100, false, paint);
		drawCenteredText(canvas, num + "%", Color.rgb(230, 123, 113));
		return bitmap;
	}

	/**
	 * A round badge of bgColor with text written in its middle.
	 */
	public static Bitmap createBitmapByString(String text, int textColor, int bgColor) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(bgColor);
		canvas.drawCircle(SIZE / 2, SIZE / 2, SIZE / 2, paint);
		drawCenteredText(canvas, text, textColor);
		return bitmap;
	}

	private static void drawCenteredText(Canvas canvas, String text, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(60);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the glyphs sit centred on the middle.
		canvas.drawText(text, SIZE / 2, SIZE / 2 - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
