package com.widget.time;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solraren.ainuo.activitya.R;

/**
 * Stand-in (stubs/) for the wheel date-time picker: reads the date and time from the platform
 * pickers of R.layout.timepicker.
 */
public class WheelMain {
	public int screenheight;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private boolean hasSelectTime;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		datePicker = (DatePicker) view.findViewById(R.id.dp_timepicker_date);
		timePicker = (TimePicker) view.findViewById(R.id.tp_timepicker_time);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param month 0 for January, as Calendar gives it
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		datePicker.updateDate(year, month, day);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
	}

	/**
	 * The chosen moment as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time.
	 */
	public String getTime() {
		String date = String.format("%04d-%02d-%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", timePicker.getHour(), timePicker.getMinute());
	}
}
