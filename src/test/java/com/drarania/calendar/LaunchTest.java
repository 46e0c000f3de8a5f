/*
 * Checks how the app starts: StartActivity, opened from the launcher intent, finishes after its
 * 2-second splash and starts Calendar, which fills the ScreenWidth and ScreenHeight statics and
 * shows the calendar tab. pushOpened builds StartActivity from an intent with a push channel and
 * JSON data and returns what it starts, so the last test can show which channels and data open a
 * view intent.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenOpensCalendarOnTheCalendarTab() {
		StartActivity start = startLauncher();
		Calendar calendar = openCalendar(start);
		assertTrue(start.isFinishing());
		// The splash shows a "time out" toast on this path.
		assertEquals("time out", ShadowToast.getTextOfLatestToast());
		DisplayMetrics metrics = calendar.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, Calendar.ScreenWidth);
		// The height is only bounded by the display's, since part of the screen may go to system
		// bars.
		assertTrue(Calendar.ScreenHeight > 0 && Calendar.ScreenHeight <= metrics.heightPixels);
		assertTrue(current(calendar) instanceof CalendarActivity);
	}

	private static Intent pushOpened(String channel, String data) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("com.parse.Channel", channel)
						.putExtra("com.parse.Data", data)).setup().get();
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void pushOnAPromotionChannelOpensItsUrl() {
		String data = "{\"url\": \"http://127.0.0.1/promo\", \"alert\": \"新品\"}";
		for (String channel : new String[] { "promotion_cn", "promotion_en", "test" }) {
			Intent view = pushOpened(channel, data);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://127.0.0.1/promo", view.getDataString());
		}
		// A channel outside the three, or data that does not parse as JSON, starts nothing.
		assertNull(pushOpened("other", data));
		assertNull(pushOpened("test", "not json"));
	}
}
