/*
 * Applies a time chosen in a time picker by writing the hour and minute into the UpdateTime
 * calendar and passing the resulting instant to saveTimeDiff. Only those two fields change, so the
 * date and seconds keep whatever values the calendar already held; picking 14:05 on a calendar at
 * 30 seconds gives 14:05:30 on the same day.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class UpdateTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final UpdateTime updateTime;

	UpdateTimeSetListener(UpdateTime updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		updateTime.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		updateTime.calendar.set(Calendar.MINUTE, minute);
		updateTime.saveTimeDiff(updateTime.calendar.getTimeInMillis());
	}

}
