/*
 * Drives the month page. openOn sets CalendarActivity's static curShowYear, curShowMonth and
 * curShowDate, with the month 0-based, then launches, so the page opens on that date; it may run
 * more than once in a test and each run relaunches. cell reads a day cell of the middle month
 * grid, swipeTo moves the ViewPager and checks it settles back on item 1, and saveReminder writes
 * a row straight into the store. The tests cover the today block, grid days and colours, lunar
 * labels, reminder marks, swiping across months and year ends, tapping a day, the today button and
 * year/month dialog, the 2012 holiday labels and the add and star buttons.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drarania.calendar.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;

public class CalendarPageTest extends AppTestBase {

	/**
	 * Set by openOn so page() always reads the current activity of the latest launch.
	 */
	private Calendar calendar;

	private CalendarActivity openOn(int year, int month, int date) {
		CalendarActivity.curShowYear = year;
		CalendarActivity.curShowMonth = month;
		CalendarActivity.curShowDate = date;
		calendar = launch();
		return page();
	}

	private CalendarActivity page() {
		return (CalendarActivity) current(calendar);
	}

	private String text(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	/** Cell i (0-41) of the middle month page. */
	private CalendarButton cell(int i) {
		CalendarContentLayout grid = ReflectionHelpers.getField(page(), "calendarContentLayout2");
		TableLayout table = grid.findViewById(R.id.calendar_content_tablelayout);
		// Day cells sit at even child indexes of even rows, so cell i is row i/7*2, child i%7*2;
		// e.g. cell 22 is row 6, child 2.
		return (CalendarButton) ((TableRow) table.getChildAt(i / 7 * 2)).getChildAt(i % 7 * 2);
	}

	private static String lunarLabel(CalendarButton cell) {
		return ((TextView) cell.findViewById(R.id.calendar_button_chndate)).getText().toString();
	}

	private static int dateColor(CalendarButton cell) {
		return ((TextView) cell.findViewById(R.id.calendar_button_date)).getCurrentTextColor();
	}

	private static void saveReminder(String date) {
		// The weekday, lunar text and time are fixed; these tests only read the date.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.save(date, "星期一", "正月初一", "拜年", "09:00", "不重复", "阳历");
		db.close();
	}

	private void swipeTo(int item) {
		ViewPager pager = page().findViewById(R.id.viewpager);
		pager.setCurrentItem(item);
		// One second of looper time runs the page animation; the two computeScroll calls finish
		// the scroller, after which the pager must be back on item 1 with the new month loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void todayBlockShowsTheShownDate() {
		openOn(2012, 0, 23);
		assertEquals("23", text(R.id.today_msg_d));
		assertEquals("2012-01 星期一", text(R.id.today_msg_y_m_w));
		assertEquals("农历 正月 初一", text(R.id.today_msg_lunar_date));
		// The two dots in each position match the month and day pillars, which the test does not
		// fix.
		assertTrue(text(R.id.today_msg_lunar_msg).matches("壬辰年\\[龙年\\]..月..日"));
		assertEquals("2012年01月", text(R.id.title_year_month_btn));
		assertEquals("宜", text(R.id.today_msg_ok_tv));
		// Yi and ji are comma-separated lists, each expected to hold one to four entries.
		int yi = text(R.id.today_msg_ok_msg).split(",").length;
		int ji = text(R.id.today_msg_no_msg).split(",").length;
		assertTrue(yi >= 1 && yi <= 4 && ji >= 1 && ji <= 4);
	}

	@Test
	public void monthGridLaysOutDaysLabelsAndReminderMarks() {
		saveReminder("2012年2月10日");
		openOn(2012, 1, 4);
		// 2012-02-01 is a Wednesday: the three cells before it are January's, greyed
		assertEquals("29", cell(0).getDateText());
		assertEquals(0xFFBBBBBB, dateColor(cell(0)));
		assertEquals("1", cell(3).getDateText());
		assertEquals(0xFF000000, dateColor(cell(3)));
		// February 2012 has 29 days, so cell 31 holds the 29th (3+28) and cell 32 is 1 March,
		// greyed again.
		assertEquals("29", cell(31).getDateText());
		assertEquals("1", cell(32).getDateText());
		assertEquals(0xFFBBBBBB, dateColor(cell(32)));
		// the selected day, a solar term on it, and the reminder mark
		assertEquals(R.drawable.d9_1, shadowOf(cell(6).getBackground()).getCreatedFromResId());
		assertEquals("立春", lunarLabel(cell(6)));
		// Cell 9 is 7 February, 正月十六, because 正月初一 fell on 23 January.
		assertEquals("十六", lunarLabel(cell(9)));
		// Cell 24 is 22 February, the first day of the next lunar month, whose label is the month
		// name rather than 初一.
		assertEquals("二月", lunarLabel(cell(24)));
		// The saved reminder on 10 February falls in cell 12 (3+9); cell 13, a day with none,
		// keeps the mark hidden.
		assertEquals(View.VISIBLE, cell(12).findViewById(R.id.calendar_button_notepad_sign).getVisibility());
		assertEquals(View.INVISIBLE, cell(13).findViewById(R.id.calendar_button_notepad_sign).getVisibility());

		openOn(2012, 0, 5);
		// January 2012 starts on a Sunday, so cell 22 is the 23rd, where the festival name takes
		// the place of 初一.
		assertEquals("春节", lunarLabel(cell(22)));
	}

	@Test
	public void swipingMovesAMonthAcrossYearEnds() {
		openOn(2012, 11, 5);
		// From December 2012, item 2 is January 2013, whose 1st is a Tuesday and so sits in cell
		// 2.
		swipeTo(2);
		assertEquals("2013年01月", text(R.id.title_year_month_btn));
		assertEquals("1", cell(2).getDateText());
		swipeTo(0);
		// Two backward swipes from January 2013 reach November 2012, whose 1st is a Thursday in
		// cell 4.
		swipeTo(0);
		assertEquals("2012年11月", text(R.id.title_year_month_btn));
		assertEquals("1", cell(4).getDateText());

		// the 31st goes to the last day of a shorter month
		openOn(2012, 0, 31);
		swipeTo(2);
		assertEquals("2012年02月", text(R.id.title_year_month_btn));
		assertEquals("29", text(R.id.today_msg_d));
	}

	@Test
	public void tappingADaySelectsIt() {
		openOn(2012, 0, 5);
		// Cell 22 is 23 January; the tap writes the new date into the statics and redraws the
		// today block.
		cell(22).performClick();
		assertEquals(2012, CalendarActivity.curShowYear);
		assertEquals(0, CalendarActivity.curShowMonth);
		assertEquals(23, CalendarActivity.curShowDate);
		assertEquals("农历 正月 初一", text(R.id.today_msg_lunar_date));
		assertEquals(R.drawable.d9_1, shadowOf(cell(22).getBackground()).getCreatedFromResId());
	}

	@Test
	public void todayButtonAndDatePickerDialog() {
		openOn(2012, 0, 5);
		page().findViewById(R.id.title_totay_btn).performClick();
		Date today = new Date();
		// The day text is zero-padded to two digits.
		assertEquals(String.format("%02d", today.getDate()), text(R.id.today_msg_d));

		page().findViewById(R.id.title_year_month_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((MyDatePicker) shadowOf(dialog).getView()).updateDate(2013, 4, 10);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2013年05月", text(R.id.title_year_month_btn));
		assertEquals("10", text(R.id.today_msg_d));

		page().findViewById(R.id.title_year_month_btn).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((MyDatePicker) shadowOf(dialog).getView()).updateDate(2015, 1, 1);
		// The negative button drops the picker's date and leaves May 2013 shown.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2013年05月", text(R.id.title_year_month_btn));
	}

	@Test
	public void holidaysShowOnlyIn2012() {
		openOn(2012, 0, 5);
		View show = page().findViewById(R.id.title_totay_show_vacation);
		View cancel = page().findViewById(R.id.title_totay_cancel_vacation);
		show.performClick();
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.INVISIBLE, show.getVisibility());
		// Cell 23 is 24 January, a day off; cell 22 keeps the festival name; cell 28 is 29
		// January, a working day.
		assertEquals("放假", lunarLabel(cell(23)));
		assertEquals("春节", lunarLabel(cell(22)));
		assertEquals("上班", lunarLabel(cell(28)));
		cancel.performClick();
		assertEquals(View.VISIBLE, show.getVisibility());
		// Cancel puts back the lunar day name for 24 January.
		assertEquals("初二", lunarLabel(cell(23)));

		openOn(2013, 0, 5);
		// For 2013 the buttons still swap, but no cell gets a holiday or working-day label.
		page().findViewById(R.id.title_totay_show_vacation).performClick();
		assertEquals(View.VISIBLE, page().findViewById(R.id.title_totay_cancel_vacation).getVisibility());
		for (int i = 0; i < 42; i++) {
			assertNotEquals("放假", lunarLabel(cell(i)));
			assertNotEquals("上班", lunarLabel(cell(i)));
		}
	}

	@Test
	public void addOpensTheEditorAndStarTheDaysReminders() {
		openOn(2012, 0, 24);
		assertEquals(View.INVISIBLE, page().findViewById(R.id.today_msg_star_btn).getVisibility());
		page().findViewById(R.id.today_msg_add_btn).performClick();
		NotepadItemActivity editor = (NotepadItemActivity) current(calendar);
		// The editor opens on the page's date, with month and day not zero-padded.
		assertEquals("2012年1月24日",
				((TextView) editor.findViewById(R.id.note_item_tx_date_btn)).getText().toString());

		saveReminder("2012年1月23日");
		saveReminder("2012年1月25日");
		openOn(2012, 0, 23);
		// With a reminder on the shown date the add button hides and the star takes its place.
		assertEquals(View.INVISIBLE, page().findViewById(R.id.today_msg_add_btn).getVisibility());
		page().findViewById(R.id.today_msg_star_btn).performClick();
		NotepadActivity list = (NotepadActivity) current(calendar);
		ListView rows = list.findViewById(R.id.nodepad_listView);
		// Two entries fit only one date header and its one reminder, so the reminder on the 25th
		// is not listed.
		assertEquals(2, rows.getAdapter().getCount());
	}
}
