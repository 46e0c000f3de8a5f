/*
 * Checks the bottom menu of the Calendar window. Each tab shows its page as the group's current
 * activity, moves the highlight to 0, ScreenWidth/3 or ScreenWidth/3*2 and swaps its image to the
 * _1 drawable while the others show _0. Back from the notepad or about tab returns to the calendar
 * tab, the editor returns to the tab it was opened from, and back on the calendar page arms exit
 * for about three seconds.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainWindowTest extends AppTestBase {

	private static int highlightX(Calendar calendar) {
		// The highlight is placed by the x of its AbsoluteLayout params.
		return ((AbsoluteLayout.LayoutParams) calendar.findViewById(R.id.bom_menu_bg).getLayoutParams()).x;
	}

	private static int background(Calendar calendar, int id) {
		// The resource id a background was created from tells which tab image is shown.
		return shadowOf(calendar.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void back(Calendar calendar) {
		// The key goes to the Calendar window, the group that holds the tab pages.
		calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchPageHighlightAndImages() {
		Calendar calendar = launch();
		assertEquals(0, highlightX(calendar));
		assertEquals(R.drawable.d13_1, background(calendar, R.id.bom_menu_calendar));

		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		assertTrue(current(calendar) instanceof NotepadActivity);
		// Integer division; e.g. a width of 480 puts the highlight at 160 for the second tab and
		// 320 for the third.
		assertEquals(Calendar.ScreenWidth / 3, highlightX(calendar));
		assertEquals(R.drawable.d14_1, background(calendar, R.id.bom_menu_nodepad));
		assertEquals(R.drawable.d13_0, background(calendar, R.id.bom_menu_calendar));

		calendar.findViewById(R.id.bom_menu_ad).performClick();
		assertTrue(current(calendar) instanceof AboutSatActivity);
		assertEquals(Calendar.ScreenWidth / 3 * 2, highlightX(calendar));
		assertEquals(R.drawable.d15_1, background(calendar, R.id.bom_menu_ad));

		calendar.findViewById(R.id.bom_menu_calendar).performClick();
		assertTrue(current(calendar) instanceof CalendarActivity);
		assertEquals(0, highlightX(calendar));
	}

	@Test
	public void backReturnsToTheTabItCameFrom() {
		Calendar calendar = launch();
		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		back(calendar);
		assertTrue(current(calendar) instanceof CalendarActivity);

		calendar.findViewById(R.id.bom_menu_ad).performClick();
		back(calendar);
		assertTrue(current(calendar) instanceof CalendarActivity);

		// editor opened from the reminder tab returns there
		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		current(calendar).findViewById(R.id.notepad_title_add_btn).performClick();
		assertTrue(current(calendar) instanceof NotepadItemActivity);
		back(calendar);
		assertTrue(current(calendar) instanceof NotepadActivity);

		// editor opened from the calendar page returns to the calendar tab
		calendar.findViewById(R.id.bom_menu_calendar).performClick();
		// The calendar page builds its layout after it is shown, so the add button is tapped only
		// once the layout is visible.
		waitFor(() -> current(calendar).findViewById(R.id.calendar_layout).isShown());
		current(calendar).findViewById(R.id.today_msg_add_btn).performClick();
		assertTrue(current(calendar) instanceof NotepadItemActivity);
		back(calendar);
		assertTrue(current(calendar) instanceof CalendarActivity);
	}

	@Test
	public void backOnTheCalendarPageArmsExitForThreeSeconds() {
		Calendar calendar = launch();
		back(calendar);
		assertEquals("再按一次后退键退出应用", ShadowToast.getTextOfLatestToast());
		// The first back only arms exit: it shows the toast and sets systemExitBoo.
		assertTrue(ReflectionHelpers.<Boolean>getField(calendar, "systemExitBoo"));
		long armed = System.currentTimeMillis();
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(calendar, "systemExitBoo"));
		// The flag clears by itself; 2900 ms allows timer slack below the three seconds it stays
		// armed.
		assertTrue(System.currentTimeMillis() - armed >= 2900);
	}
}
