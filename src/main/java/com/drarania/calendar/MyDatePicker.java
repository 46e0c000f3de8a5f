package com.drarania.calendar;

import android.content.Context;
import android.widget.DatePicker;

/**
 * The date picker of the calendar page's year/month dialog.
 */
public class MyDatePicker extends DatePicker {
	public MyDatePicker(Context context) {
		super(context);
	}
}
