package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Opens the app the way Android does: the manifest's launcher intent starts StartActivity, whose
 * own navigation starts Calendar.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetStatics() {
		CalendarActivity.curShowYear = 0;
		Calendar.DateData = false;
		Calendar.ShowDateData = false;
	}

	/**
	 * Host set-up: on a device every context reaches the one system AlarmManager; under Robolectric
	 * each context has its own, so every activity is given the application's.
	 */
	@Before
	public void shareAlarmManager() {
		Application app = RuntimeEnvironment.getApplication();
		Object alarmManager = app.getSystemService(Context.ALARM_SERVICE);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
				ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
				context.setSystemService(Context.ALARM_SERVICE, alarmManager);
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	protected static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	protected static List<Integer> alarmCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		return codes;
	}

	/** The scheduled alarm whose PendingIntent has this request code, or null. */
	protected static ShadowAlarmManager.ScheduledAlarm alarm(int code) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == code) {
				return alarm;
			}
		}
		return null;
	}

	protected static StartActivity startLauncher() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.drarania.calendar");
		return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
	}

	/** Launches the app and returns the main window once its calendar page has laid itself out. */
	protected static Calendar launch() {
		return openCalendar(startLauncher());
	}

	/** Lets the splash's 2-s delay pass and opens what it starts. */
	protected static Calendar openCalendar(StartActivity start) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(Calendar.class.getName(), next.getComponent().getClassName());
		Calendar calendar = Robolectric.buildActivity(Calendar.class, next).setup().get();
		waitFor(() -> current(calendar) instanceof CalendarActivity
				&& current(calendar).findViewById(R.id.calendar_layout).isShown());
		return calendar;
	}

	protected static Activity current(Calendar calendar) {
		return calendar.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the main looper until the condition holds; the app's timers post from their own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
