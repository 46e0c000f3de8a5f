/*
 * Tests the notepad tab and reminder editor against the DBHelper store and the alarms scheduled
 * through the shared AlarmManager. The first opening of the list adds a yearly lunar new-year
 * reminder as row 1, so the ids of new rows start at 2 and a row count equals the id of the last
 * row. A row's first alarm uses the row id as request code; a yearly row also gets one alarm for
 * each later year through 2048, coded (id+1)*1000 + (year - first year - 1), e.g. id 4 from 2030
 * gives 5000 for 2031 and 5017 for 2048. Helpers write rows straight into the store, open the list
 * or editor, fill the editor through its own dialogs and spinners, and convert a local date and
 * time to epoch seconds.
 */
package com.drarania.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarania.calendar.chndate.ChnDate;
import com.drarania.calendar.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReminderTest extends AppTestBase {

	private Calendar calendar;

	private static void idle() {
		// A short advance of looper time lets spinner selections and dialog clicks take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Rows of the store as "title date time loop lf", in id order. */
	private static List<String> rows() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor cur = db.loadAll();
		List<String> rows = new ArrayList<String>();
		while (cur.moveToNext()) {
			// Column 4 is the title, 1 the date, 5 the time, 6 the repeat and 7 the solar or lunar
			// kind.
			rows.add(cur.getString(4) + " " + cur.getString(1) + " " + cur.getString(5) + " " + cur.getString(6) + " " + cur.getString(7));
		}
		cur.close();
		db.close();
		return rows;
	}

	private static void save(String date, String title, String loop) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		// Rows written here get no alarm, since only the editor schedules them; the time is fixed
		// at 08:30 and the kind is solar.
		db.save(date, "星期一", "正月初一", title, "08:30", loop, "阳历");
		db.close();
	}

	private NotepadActivity openList() {
		calendar = launch();
		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		// Waiting for a first child works even with an empty store, because the first-run new-year
		// reminder is added on opening.
		waitFor(() -> ((ListView) current(calendar).findViewById(R.id.nodepad_listView)).getChildCount() > 0);
		return (NotepadActivity) current(calendar);
	}

	private NotepadItemActivity openNewEditor() {
		openList().findViewById(R.id.notepad_title_add_btn).performClick();
		return (NotepadItemActivity) current(calendar);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog clickForDialog(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void select(android.app.Activity activity, int spinner, int position) {
		select(activity.getWindow().getDecorView(), spinner, position);
	}

	/**
	 * Takes a View so spinners inside a dialog's picker can be set as well as the editor's.
	 */
	private static void select(View parent, int spinner, int position) {
		((Spinner) parent.findViewById(spinner)).setSelection(position);
		idle();
	}

	/** Fills a new solar reminder through the editor's own dialogs and spinners. */
	private static void fill(NotepadItemActivity editor, String title, int year, int month, int day, int repeat) {
		((EditText) editor.findViewById(R.id.note_item_title_et)).setText(title);
		AlertDialog dialog = clickForDialog(editor, R.id.note_item_tx_date_btn);
		((DatePicker) shadowOf(dialog).getView()).updateDate(year, month, day);
		ok(dialog);
		dialog = clickForDialog(editor, R.id.note_item_tx_time_btn);
		TimePicker time = (TimePicker) shadowOf(dialog).getView();
		time.setCurrentHour(9);
		time.setCurrentMinute(5);
		ok(dialog);
		select(editor, R.id.note_item_cf_spinner, repeat);
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(year, month, day, hour, minute, 0);
		// Calendar.getInstance keeps the current milliseconds, which set leaves alone; the
		// division by 1000 drops them so the result compares with triggerAtTime / 1000.
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void firstRunAddsTheLunarNewYearReminderOnce() {
		openList();
		List<String> rows = rows();
		assertEquals(1, rows.size());
		Date today = new Date();
		// Date counts years from 1900; this lunar year's 正月初一 is used unless it is today or
		// earlier, in which case next year's is.
		ChnDate newYear = ChnDate.getChnDateFromYinli(today.getYear() + 1900, "正月", "初一");
		if (at(newYear.getYear(), newYear.getMonth(), newYear.getDate(), 0, 0) <= at(today.getYear() + 1900, today.getMonth(), today.getDate(), 0, 0)) {
			newYear = ChnDate.getChnDateFromYinli(today.getYear() + 1900 + 1, "正月", "初一");
		}
		String date = newYear.getYear() + "年" + (newYear.getMonth() + 1) + "月" + newYear.getDate() + "日";
		// The stored date is not zero-padded, the time is midnight, the repeat yearly and the kind
		// lunar.
		assertEquals("新年快乐 " + date + " 00:00 每年 阴历", rows.get(0));
		List<Integer> codes = alarmCodes();
		assertTrue(codes.contains(1));
		// Besides code 1 there is one alarm for each year after the new year's through 2048; e.g.
		// a new year in 2026 gives 22 codes, 2000 to 2021.
		assertEquals(2048 - newYear.getYear(), codes.size() - 1);
		assertTrue(codes.contains(2000) && codes.contains(2000 + 2048 - newYear.getYear() - 1));
		assertEquals(at(newYear.getYear(), newYear.getMonth(), newYear.getDate(), 0, 0),
				alarm(1).triggerAtTime / 1000);

		calendar.findViewById(R.id.bom_menu_calendar).performClick();
		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		// Reopening the tab must not add the new-year row a second time.
		assertEquals(1, rows().size());
	}

	@Test
	public void listGroupsRowsUnderDateHeadersAndOpensThemForEditing() {
		save("2030年3月4日", "开_会", "每周");
		save("2030年3月4日", "复诊", "不重复");
		NotepadActivity list = openList();
		ListView view = list.findViewById(R.id.nodepad_listView);
		// Two date headers and three reminders: the two on 2030-3-4 and the new-year one.
		assertEquals(5, view.getAdapter().getCount());
		View header = view.getChildAt(0);
		assertEquals("2030-3-4 星期一 正月初一", ((TextView) header.findViewById(R.id.notepad_item_time)).getText().toString());
		assertEquals("2条", ((TextView) header.findViewById(R.id.notepad_item_num)).getText().toString());

		view.getChildAt(1).findViewById(R.id.notepad_listitem_contain).performClick();
		// A short idle lets the tap open the editor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		NotepadItemActivity editor = (NotepadItemActivity) current(calendar);
		assertEquals("开_会", text(editor, R.id.note_item_title_et));
		assertEquals("2030年3月4日", text(editor, R.id.note_item_tx_date_btn));
		assertEquals("08:30", text(editor, R.id.note_item_tx_time_btn));
		// 每周 is repeat position 1 and 阳历 is kind position 0.
		assertEquals(1, ((Spinner) editor.findViewById(R.id.note_item_cf_spinner)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) editor.findViewById(R.id.note_item_lf_spinner)).getSelectedItemPosition());
	}

	private ListView rowsView() {
		idle();
		return current(calendar).findViewById(R.id.nodepad_listView);
	}

	private void check(int row) {
		((CheckBox) rowsView().getChildAt(row).findViewById(R.id.notepad_listitem_cb)).setChecked(true);
	}

	/**
	 * Switching tabs away and back reloads the list from the store.
	 */
	private NotepadActivity reopenList() {
		calendar.findViewById(R.id.bom_menu_calendar).performClick();
		calendar.findViewById(R.id.bom_menu_nodepad).performClick();
		waitFor(() -> rowsView().getChildCount() > 0);
		return (NotepadActivity) current(calendar);
	}

	@Test
	public void deleteModeRemovesCheckedRowsAlarmsAndEmptyHeaders() {
		openList();
		// Taken after the first run, so it counts only the new-year reminder's alarms.
		int yearly = alarms().getScheduledAlarms().size();
		save("2030年3月4日", "开会", "每周");
		save("2030年3月4日", "复诊", "不重复");
		NotepadActivity list = reopenList();
		assertEquals(5, rowsView().getAdapter().getCount());

		// cancel leaves every row
		list.findViewById(R.id.notepad_title_del_btn).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.notepad_title_finish_btn).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.notepad_title_add_btn).getVisibility());
		check(3);
		// Cancel must untick and hide the boxes and restore the title buttons, deleting nothing.
		list.findViewById(R.id.notepad_title_cancel_btn).performClick();
		assertEquals(View.INVISIBLE, list.findViewById(R.id.notepad_title_finish_btn).getVisibility());
		CheckBox box = rowsView().getChildAt(3).findViewById(R.id.notepad_listitem_cb);
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertTrue(!box.isChecked());

		list.findViewById(R.id.notepad_title_del_btn).performClick();
		check(1);
		check(3);
		// Each ticked box puts one id into the adapter's selection.
		assertEquals(2, ((ListViewAdapter) rowsView().getAdapter()).getSelIDArray().size());
		list.findViewById(R.id.notepad_title_finish_btn).performClick();
		assertEquals(2, rowsView().getAdapter().getCount());
		// The remaining header counts one reminder, and a header left with none is removed.
		assertEquals("1条", ((TextView) rowsView().getChildAt(0).findViewById(R.id.notepad_item_num)).getText().toString());
		assertEquals("复诊", ((TextView) rowsView().getChildAt(1).findViewById(R.id.notepad_listitem_title)).getText().toString());
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("复诊 "));
		// the yearly new-year reminder (row 1) loses all its alarms
		assertTrue(yearly > 1);
		// Rows saved through save() have no alarms, so a count of 0 shows the deleted reminder's
		// whole yearly series was cancelled.
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void editorSavesSolarRemindersWithTheirAlarms() {
		// Daily and weekly alarms repeat by interval in ms; yearly and one-off alarms have
		// interval 0, yearly ones repeating through separate alarms instead.
		long[] intervals = { 24 * 3600 * 1000L, 7 * 24 * 3600 * 1000L, 0, 0 };
		String[] loops = { "每天", "每周", "每年", "不重复" };
		NotepadItemActivity editor = openNewEditor();
		Date today = new Date();
		// A new editor starts on today's date.
		assertEquals((today.getYear() + 1900) + "年" + (today.getMonth() + 1) + "月" + today.getDate() + "日",
				text(editor, R.id.note_item_tx_date_btn));
		for (int repeat = 0; repeat < 4; repeat++) {
			if (repeat > 0) {
				current(calendar).findViewById(R.id.notepad_title_add_btn).performClick();
				editor = (NotepadItemActivity) current(calendar);
			}
			// Month 4 is May, so reminders land on 6 to 9 May 2030, one per repeat kind.
			fill(editor, "体检" + repeat, 2030, 4, 6 + repeat, repeat);
			editor.findViewById(R.id.notepad_title_item_save_btn).performClick();
			assertTrue(current(calendar) instanceof NotepadActivity);
			List<String> rows = rows();
			assertEquals("体检" + repeat + " 2030年5月" + (6 + repeat) + "日 09:05 " + loops[repeat] + " 阳历",
					rows.get(rows.size() - 1));
			// No rows are deleted in this test, so the new row's id, and its alarm's request code,
			// equals the row count.
			ShadowAlarmManager.ScheduledAlarm alarm = alarm(rows.size());
			assertEquals(at(2030, 4, 6 + repeat, 9, 5), alarm.triggerAtTime / 1000);
			assertEquals(intervals[repeat], alarm.interval);
		}
		// the yearly one (id 4) rings on its date every year, through 2048
		assertEquals(at(2031, 4, 8, 9, 5), alarm(5000).triggerAtTime / 1000);
		assertEquals(at(2048, 4, 8, 9, 5), alarm(5017).triggerAtTime / 1000);
		assertNull(alarm(5018));
	}

	@Test
	public void editingARowUpdatesItAndReplacesItsAlarm() {
		save("2030年3月4日", "开会", "每天");
		openList();
		// first yearly, then once: the new title rings, and the yearly alarms go with the change
		for (int day = 9; day <= 10; day++) {
			NotepadItemActivity editor = openEditorFor(1);
			fill(editor, "改期" + day, 2030, 2, day, day == 9 ? 2 : 3);
			editor.findViewById(R.id.notepad_title_item_save_btn).performClick();
			List<String> rows = rows();
			assertEquals(2, rows.size());
			assertEquals("改期" + day + " 2030年3月" + day + "日 09:05 " + (day == 9 ? "每年" : "不重复") + " 阳历", rows.get(0));
			// Saving an edit replaces the row's alarm instead of adding a second one with code 1.
			assertEquals(1, alarmCodes().stream().filter(code -> code == 1).count());
			assertEquals(at(2030, 2, day, 9, 5), alarm(1).triggerAtTime / 1000);
			// The alarm's intent carries the new title in the dataKey extra.
			assertEquals("改期" + day, shadowOf(alarm(1).operation).getSavedIntent().getStringExtra("dataKey"));
			// Code 2000, the first of a yearly series, exists only while the row is yearly;
			// switching to one-off removes it.
			assertEquals(day == 9, alarm(2000) != null);
		}
	}

	private NotepadItemActivity openEditorFor(int row) {
		reopenList();
		rowsView().getChildAt(row).findViewById(R.id.notepad_listitem_contain).performClick();
		idle();
		return (NotepadItemActivity) current(calendar);
	}

	@Test
	public void lunarYearlyReminderGetsAnAlarmEachYear() {
		NotepadItemActivity editor = openNewEditor();
		Date today = new Date();
		ChnDate lunarToday = new ChnDate(today.getYear() + 1900, today.getMonth(), today.getDate());
		String solarText = text(editor, R.id.note_item_tx_date_btn);
		// Kind position 1 is lunar, which turns the date text into lunar year, month and day
		// names.
		select(editor, R.id.note_item_lf_spinner, 1);
		assertEquals(lunarToday.getYear() + "年" + lunarToday.getYinliMonth() + lunarToday.getYinliDate(),
				text(editor, R.id.note_item_tx_date_btn));
		select(editor, R.id.note_item_lf_spinner, 0);
		// Switching back to solar must restore the exact solar text shown before.
		assertEquals(solarText, text(editor, R.id.note_item_tx_date_btn));
		select(editor, R.id.note_item_lf_spinner, 1);

		((EditText) editor.findViewById(R.id.note_item_title_et)).setText("生日");
		AlertDialog dialog = clickForDialog(editor, R.id.note_item_tx_date_btn);
		idle();
		ChnDatePicker picker = (ChnDatePicker) shadowOf(dialog).getView();
		// The year spinner starts at 1901, so position 2028-1901 = 127 is 2028.
		select(picker, R.id.chndatepicker_year_spinner, 2028 - 1901);
		Spinner months = picker.findViewById(R.id.chndatepicker_month_spinner);
		// 2028 has a leap fifth month, so its list holds 13 names with 闰五月 right after 五月.
		assertEquals(13, months.getAdapter().getCount());
		assertEquals("五月", months.getAdapter().getItem(4));
		assertEquals("闰五月", months.getAdapter().getItem(5));
		select(picker, R.id.chndatepicker_month_spinner, 5);
		// Position 0 is 初一.
		select(picker, R.id.chndatepicker_date_spinner, 0);
		ok(dialog);
		assertEquals("2028年闰五月初一", text(editor, R.id.note_item_tx_date_btn));
		select(editor, R.id.note_item_cf_spinner, 2);
		editor.findViewById(R.id.notepad_title_item_save_btn).performClick();

		ChnDate leap = ChnDate.getChnDateFromYinli(2028, "闰五月", "初一");
		List<String> rows = rows();
		int id = rows.size();
		assertTrue(rows.get(id - 1).startsWith("生日 2028年" + (leap.getMonth() + 1) + "月" + leap.getDate() + "日 "));
		assertTrue(rows.get(id - 1).endsWith(" 每年 阴历"));
		// The time was left at the editor's default, so the expected alarm time is read back from
		// its text.
		String[] time = text(editor, R.id.note_item_tx_time_btn).split(":");
		assertEquals(at(2028, leap.getMonth(), leap.getDate(), Integer.parseInt(time[0]), Integer.parseInt(time[1])),
				alarm(id).triggerAtTime / 1000);
		for (int year = 2029; year <= 2048; year++) {
			// Years without a leap fifth month fall back to 五月初一 inside getChnDateFromYinli, so
			// each later alarm is checked against that date.
			ChnDate d = ChnDate.getChnDateFromYinli(year, "闰五月", "初一");
			assertEquals(at(d.getYear(), d.getMonth(), d.getDate(), Integer.parseInt(time[0]), Integer.parseInt(time[1])),
					alarm(id * 1000 + 1000 + year - 2029).triggerAtTime / 1000);
		}
		// The last code is id*1000+1000+19, for 2048; the next one must not exist.
		assertNull(alarm(id * 1000 + 1000 + 2048 - 2028));
	}

	@Test
	public void editorRefusesPastDatesAndEmptyTitles() {
		NotepadItemActivity editor = openNewEditor();
		fill(editor, "", 2030, 0, 1, 3);
		editor.findViewById(R.id.notepad_title_item_save_btn).performClick();
		// An empty title is refused before the date is checked.
		assertEquals("请填写主题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		fill(editor, "旧事", 2020, 0, 1, 3);
		editor.findViewById(R.id.notepad_title_item_save_btn).performClick();
		assertEquals("不能添加过期提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither attempt saved a row: only the first-run reminder is stored and the editor stays
		// open.
		assertEquals(1, rows().size());
		assertTrue(current(calendar) instanceof NotepadItemActivity);
		editor.findViewById(R.id.notepad_title_item_cancel_btn).performClick();
		assertTrue(current(calendar) instanceof NotepadActivity);
	}
}
