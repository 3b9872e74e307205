/*
 * Clips the image's normal drawing to the largest circle centred in the view, then strokes a ring
 * along that circle's edge. The setters only store the ring's colour and width and invalidate, so
 * the next onDraw uses them.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle, with a ring of frameColor and frameWidth around it.
 */
public class CircleImageView extends ImageView {
	private int frameColor = Color.WHITE;
	private int frameWidth = 4;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
		invalidate();
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		// The save and restore around this clip keep the ring drawn below from being cut by it.
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(frameColor);
		framePaint.setStrokeWidth(frameWidth);
		// A stroke straddles its path, so pulling the radius in by half the width keeps the ring
		// inside the view; radius 50 with width 4 draws it at 48.
		canvas.drawCircle(cx, cy, radius - frameWidth / 2f, framePaint);
	}
}
