/*
 * Turns each received alarm broadcast into a launch of ShowAlarmActivity that carries the
 * broadcast's extras.
 */
package com.drarania.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle dataBundle = intent.getExtras();
		Intent it= new Intent(context, ShowAlarmActivity.class);
		it.putExtras(dataBundle);
		// A receiver's Context is not an Activity, so starting one needs a new task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
