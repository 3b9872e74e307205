/*
 * Draws the current month as a seven-column, six-row grid and fills a coloured circle behind each
 * day listed by setChuqinDate. Each onDraw reads the month again from the clock, so the grid
 * follows the date with no call from outside.
 */
package com.solraren.ainuo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This month as a grid of weeks (Sunday first); the days given to setChuqinDate are marked.
 */
public class CalendarView extends View {
	private List<String> chuqinDays = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param days the days of this month attended, such as "3" or "12"
	 */
	public void setChuqinDate(List<String> days) {
		chuqinDays = days;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) puts day 1 in column
		// 3; day 10 then falls in cell 12, which is column 5 of row 1.
		int firstColumn = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 6f;
		paint.setTextSize(cellHeight / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int day = 1; day <= days; day++) {
			int cell = firstColumn + day - 1;
			float cx = (cell % 7 + 0.5f) * cellWidth;
			float cy = (cell / 7 + 0.5f) * cellHeight;
			if (chuqinDays.contains(String.valueOf(day))) {
				paint.setColor(Color.rgb(230, 123, 113));
				canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) / 2.5f, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.DKGRAY);
			}
			// Lowering the baseline by a third of the text size brings the digits roughly to the
			// middle of the cell at cy.
			canvas.drawText(String.valueOf(day), cx, cy + paint.getTextSize() / 3, paint);
		}
	}
}
