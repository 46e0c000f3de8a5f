/*
 * Edits one reminder. The intent's dataKey either names a new item or carries a stored record,
 * which fills the title field, the solar or lunar date button, the time button and the repeat and
 * calendar spinners. The date and time buttons hold the working state as text, and the pickers,
 * the calendar spinner and the save handler all parse and rewrite that text, so its "Y年M月D日",
 * lunar and "HH:MM" formats must stay in step. Saving rejects past days and empty titles, inserts
 * or updates the row through DBHelper, then schedules AlarmReceiver broadcasts keyed by the row id
 * and returns through the listener set by setOnChangeActivity. Most views are resized in onCreate
 * as fractions of 640 pixels wide and 920 high.
 */
package com.drarania.calendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.adview.AdViewTargeting;
import com.drarania.calendar.chndate.ChnDate;
import com.drarania.calendar.db.DBHelper;

import java.util.Date;

/**
 * Implements AdViewInterface only to receive the ad view's click and display callbacks, which it
 * ignores.
 */
public class NotepadItemActivity extends Activity implements AdViewInterface {
	/**
	 * Calendar labels indexed by lfArrayID, 0 solar and 1 lunar; the chosen label is stored with
	 * the record and read back as record field [5].
	 */
	private static final String[] LFARRAY = { "阳历", "阴历" };
	/**
	 * Repeat labels indexed by cfArrayID: 0 daily, 1 weekly, 2 yearly, 3 once. The label is stored
	 * and read back as field [3], and the index picks the alarm schedule on save.
	 */
	private static final String[] CFARRAY = { "每天", "每周", "每年", "不重复" };
	private ImageView titleBGIV;
	private Button titleCancelBtn;
	private Button titleSaveBtn;
	private View itemTitleH;
	private View itemLFH;
	private View itemTXH;
	private View itemCFH;
	private View itemBomH;
	private View.OnClickListener itemTXDateClickListener;
	private AbsoluteLayout titleLayout;
	private EditText itemTitleET;
	private Spinner itemLFSpinner;
	private Spinner itemCFSpinner;
	private Button itemTXDateBtn;
	private Button itemTXTimeBtn;
	/**
	 * Split form of the incoming dataKey; a length of 1 marks a new item, and onCreate and the
	 * save handler test that length to choose between new and edit.
	 */
	private String[] dataKeyArray;
	/**
	 * 0 while the date button shows solar text, 1 while it shows lunar text; the calendar spinner,
	 * the date dialog, matchAlarmManagerDate and the save handler all branch on it to parse that
	 * text.
	 */
	private int lfArrayID;
	private int cfArrayID;
	/**
	 * Working values for the time dialog only; saving reads the time button's text instead.
	 */
	private int timeHourValue;
	private int timeMinuteValue;
	private DBHelper db;
	private AlertDialog.Builder saveErrorBuilder;
	private AlertDialog.Builder showDatePickerBuilder;
	private AlertDialog.Builder showTimePickerBuilder;
	private AlertDialog datePickerDialog;
	private AlertDialog timePickerDialog;
	private DatePicker datePicker;
	private ChnDatePicker chnDatePicker;
	private TimePicker timePicker;
	/**
	 * Holds the alarm's start moment; before saving, only its hour and minute are read, to fill
	 * the time button.
	 */
	private java.util.Calendar androidCalendar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notepad_item_layout);

		// Starts at the current moment, so a new item's time button shows the present hour and
		// minute.
		androidCalendar = java.util.Calendar.getInstance();

		Bundle bundle = this.getIntent().getExtras();
		String dataKey = bundle.getString("dataKey");
		// dataKey is either a single token or an underscore-joined record. A single token means a
		// new item. A record holds [0] title, [1] "Y年M月D日", [2] "H:M", [3] repeat label, [4]
		// database id and [5] calendar label. Only the last five underscores split, so a title may
		// hold "_" itself.
		dataKeyArray = dataKey.split("_(?=(?:[^_]*_){0,4}[^_]*$)");
		lfArrayID = 0;
		if (dataKeyArray.length > 1) {
			int addYear = Integer.parseInt(dataKeyArray[1].substring(0,
					dataKeyArray[1].indexOf("年")));
			int addMonth = Integer.parseInt(dataKeyArray[1].substring(
					dataKeyArray[1].indexOf("年") + 1, dataKeyArray[1]
							.indexOf("月")));
			int addDate = Integer.parseInt(dataKeyArray[1].substring(
					dataKeyArray[1].indexOf("月") + 1, dataKeyArray[1]
							.indexOf("日")));
			int addHours = Integer.parseInt(dataKeyArray[2].substring(0,
					dataKeyArray[2].indexOf(":")));
			int addMinutes = Integer.parseInt(dataKeyArray[2].substring(
					dataKeyArray[2].indexOf(":") + 1));

			// Maps the stored repeat label back to its index; a label matching none of 每周, 每年 or
			// 不重复 becomes 0, daily.
			if (CFARRAY[1].equals(dataKeyArray[3]))
				cfArrayID = 1;
			else if (CFARRAY[2].equals(dataKeyArray[3]))
				cfArrayID = 2;
			else if (CFARRAY[3].equals(dataKeyArray[3]))
				cfArrayID = 3;
			else
				cfArrayID = 0;

			// Any calendar label other than 阴历 leaves lfArrayID at 0, solar.
			if (dataKeyArray[5].equals(LFARRAY[1]))
				lfArrayID = 1;

			// Only the hour and minute set here are read afterwards, by the time button; the save
			// handler sets the date fields again before scheduling.
			androidCalendar.set(addYear, addMonth, addDate, addHours,
					addMinutes, 0);
		} else
			cfArrayID = 0;

		titleBGIV = (ImageView) this.findViewById(R.id.title_item_bg_iv);
		AbsoluteLayout.LayoutParams titleBGIVParams = (AbsoluteLayout.LayoutParams) titleBGIV
				.getLayoutParams();
		// Heights scale with the screen as a fraction of 920 and widths as a fraction of 640, with
		// integer division: on an 800-pixel-high screen the title bar is 800*88/920 = 76.
		titleBGIVParams.height = Calendar.ScreenHeight * 88 / 920;
		titleBGIV.setLayoutParams(titleBGIVParams);

		TextView titleItemTV = (TextView) this.findViewById(R.id.title_item_tv);
		AbsoluteLayout.LayoutParams titleItemTVParams = (AbsoluteLayout.LayoutParams) titleItemTV
				.getLayoutParams();
		titleItemTVParams.height = titleBGIVParams.height;
		titleItemTV.setLayoutParams(titleItemTVParams);

		titleCancelBtn = (Button) this
				.findViewById(R.id.notepad_title_item_cancel_btn);
		AbsoluteLayout.LayoutParams titleCancelBtnParams = (AbsoluteLayout.LayoutParams) titleCancelBtn
				.getLayoutParams();
		titleCancelBtnParams.x = 5;
		// The 12/10 factor enlarges the scaled size by a fifth; on a 480 by 800 screen the width
		// is 480*81/640 = 60, then 72, and the height 46, then 55.
		titleCancelBtnParams.width = Calendar.ScreenWidth * 81 / 640 * 12 / 10;
		titleCancelBtnParams.height = Calendar.ScreenHeight * 53 / 920 * 12
				/ 10;
		// Centres the button vertically in the title bar, one pixel lower: (76 - 55) / 2 + 1 = 11
		// in the example above.
		titleCancelBtnParams.y = (titleBGIVParams.height - titleCancelBtnParams.height)
				/ 2 + 1;
		titleCancelBtn.setLayoutParams(titleCancelBtnParams);
		titleCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the notepad screen without saving; changedListener must have been set
				// through setOnChangeActivity before this click.
				changedListener.onChangeActivity("notepad");
			}
		});

		db = new DBHelper(this);
		// One builder serves both save errors; each branch sets its own message before showing it.
		saveErrorBuilder = new AlertDialog.Builder(this);
		saveErrorBuilder.setTitle("保存失败");
		saveErrorBuilder.setPositiveButton(R.string.ok, null);

		titleSaveBtn = (Button) this
				.findViewById(R.id.notepad_title_item_save_btn);
		AbsoluteLayout.LayoutParams titleSaveBtnParams = (AbsoluteLayout.LayoutParams) titleSaveBtn
				.getLayoutParams();
		titleSaveBtnParams.width = Calendar.ScreenWidth * 81 / 640 * 12 / 10;
		// Right-aligns the save button with the same 5-pixel margin the cancel button has on the
		// left.
		titleSaveBtnParams.x = Calendar.ScreenWidth - titleSaveBtnParams.width
				- 5;
		titleSaveBtnParams.height = Calendar.ScreenHeight * 53 / 920 * 12 / 10;
		titleSaveBtnParams.y = titleCancelBtnParams.y;
		titleSaveBtn.setLayoutParams(titleSaveBtnParams);
		titleSaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The past-date check runs before the empty-title check, so a past date with no
				// title reports only the date error.
				if (matchAlarmManagerDate()) {
					saveErrorBuilder.setMessage("不能添加过期提醒").show();
				} else if (String.valueOf(itemTitleET.getText()).equals(""))
					saveErrorBuilder.setMessage("请填写主题").show();
				else {
					final String[] weekStr = { "日", "一", "二", "三", "四", "五", "六" };
					final String dateBtnTxt = String.valueOf(itemTXDateBtn
							.getText());
					final String timeBtnTxt = String.valueOf(itemTXTimeBtn
							.getText());
					// Time comes from the button text, "HH:MM", not from timeHourValue, so a
					// cancelled time dialog leaves the saved time unchanged.
					final int hours = Integer.parseInt(timeBtnTxt.substring(0,
							timeBtnTxt.indexOf(":")));
					final int minutes = Integer.parseInt(timeBtnTxt
							.substring(timeBtnTxt.indexOf(":") + 1));
					String yearTmp = "";
					String ylmonthTmp = "";
					String yldateTmp = "";
					ChnDate chnDate;
					String saveTitle = "";
					// Both branches end with chnDate holding the solar date, which gives the
					// weekday, the lunar month and day strings and the alarm date.
					if (lfArrayID == 0) {
						saveTitle = dateBtnTxt;
						yearTmp = dateBtnTxt.substring(0, dateBtnTxt
								.indexOf("年"));
						int month = Integer.parseInt(dateBtnTxt.substring(
								dateBtnTxt.indexOf("年") + 1, dateBtnTxt
										.indexOf("月")));
						int date = Integer.parseInt(dateBtnTxt.substring(
								dateBtnTxt.indexOf("月") + 1, dateBtnTxt
										.indexOf("日")));
						// ChnDate takes a zero-based month, hence month - 1.
						chnDate = new ChnDate(Integer.parseInt(yearTmp),
								month - 1, date);
					} else {
						// 合并阳历
						yearTmp = dateBtnTxt.substring(0, dateBtnTxt
								.indexOf("年"));
						// The lunar month label keeps its trailing 月 and the day label is
						// everything after it; the yearly lunar loop below reuses these two
						// strings for every later year.
						ylmonthTmp = dateBtnTxt.substring(dateBtnTxt
								.indexOf("年") + 1, dateBtnTxt.indexOf("月") + 1);
						yldateTmp = dateBtnTxt.substring(dateBtnTxt
								.indexOf("月") + 1);
						chnDate = ChnDate.getChnDateFromYinli(Integer
								.parseInt(yearTmp), ylmonthTmp, yldateTmp);
						// The record always stores the solar date, with the month made one-based
						// again, so field [1] parses the same way whichever calendar was chosen.
						saveTitle = chnDate.getYear() + "年"
								+ (chnDate.getMonth() + 1) + "月"
								+ chnDate.getDate() + "日";
					}

					// The database stays open from here until db.close below; onPause closes it as
					// well.
					db.open(NotepadItemActivity.this);
					int dbID = 0;
					// A new item is inserted; otherwise the row whose id is field [4] is updated
					// in place.
					if (dataKeyArray.length <= 1) {
						db.save(
								saveTitle,
								"星期" + weekStr[chnDate.getDay()],
								"" + chnDate.getYinliMonth()
										+ chnDate.getYinliDate(),
								String.valueOf(itemTitleET.getText()),
								String.valueOf(itemTXTimeBtn.getText()),
								CFARRAY[cfArrayID], LFARRAY[lfArrayID]);
						// The new row's id is taken from column 0 of the last row loadAll returns,
						// so this relies on the insert appearing last in that cursor.
						Cursor cur = db.loadAll();
						cur.moveToFirst();
						while (cur.isAfterLast() == false) {
							dbID = cur.getInt(0);
							cur.moveToNext();
						}
						cur.close();
					} else {
						db.update(
								saveTitle,
								"星期" + weekStr[chnDate.getDay()],
								"" + chnDate.getYinliMonth()
										+ chnDate.getYinliDate(),
								String.valueOf(itemTitleET.getText()),
								String.valueOf(itemTXTimeBtn.getText()),
								CFARRAY[cfArrayID], LFARRAY[lfArrayID],
								Integer.parseInt(dataKeyArray[4]));
						// Editing reuses the stored id, so the PendingIntent has the same request
						// code and intent as before, and the alarm set below replaces the earlier
						// one. The separate yearly alarms set earlier are cancelled here.
						dbID = Integer.parseInt(dataKeyArray[4]);
						// Cancels 50 consecutive request codes from dbID*1000 +
						// Calendar.YiLiBaseTXNum, the range the yearly loops fill; an item
						// starting in year Y uses 2048 - Y of them, so 50 covers items from year
						// 1998 on. These intents carry no extras, which PendingIntent matching
						// ignores, so they match alarms set with extras.
						for (int wloop = 0; wloop < 50; wloop++)
							((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(
									NotepadItemActivity.this, dbID * 1000 + Calendar.YiLiBaseTXNum + wloop,
									new Intent(NotepadItemActivity.this, AlarmReceiver.class), 0));
					}
					db.close();

					// chnDate's month is zero-based like java.util.Calendar's, so it passes
					// straight through.
					androidCalendar.set(chnDate.getYear(), chnDate.getMonth(),
							chnDate.getDate(), hours, minutes, 0);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The receiver gets the title as dataKey and the row id as piKey.
					bundle.putString("dataKey", String.valueOf(itemTitleET
							.getText()));
					bundle.putInt("piKey", dbID);
					intent.putExtras(bundle);
					intent.setClass(NotepadItemActivity.this,
							AlarmReceiver.class);
					// Request code dbID marks this item's main alarm; FLAG_UPDATE_CURRENT replaces
					// the extras of a matching PendingIntent, so an edited title reaches the
					// receiver.
					PendingIntent pi = PendingIntent.getBroadcast(
							NotepadItemActivity.this, dbID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					// A year has no fixed length, so yearly alarms are set one a year, as below.
					if (cfArrayID == 0)
						am.setRepeating(AlarmManager.RTC_WAKEUP,
								androidCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
					else if (cfArrayID == 1)
						am.setRepeating(AlarmManager.RTC_WAKEUP,
								androidCalendar.getTimeInMillis(),
								7 * AlarmManager.INTERVAL_DAY, pi);
					else if (cfArrayID == 2
							&& lfArrayID == 1) {
						// 阴历每年日期不同，逐年单独设置提醒
						am.set(AlarmManager.RTC_WAKEUP, androidCalendar
								.getTimeInMillis(), pi);
						// Lunar dates fall on a different solar day each year, so a separate
						// one-shot alarm is set for each year through 2048. Request codes start at
						// dbID*1000+1000 so they differ from the first alarm's code, dbID. For
						// dbID 3 saved in 2012, the years 2013, 2014 … 2048 use codes 4000, 4001 …
						// 4035, each at the chosen time.
						int yiliTxNum = dbID * 1000;
						// Each pass moves to the next solar year and converts the same lunar month
						// and day labels into that year's solar date before setting the alarm.
						while (chnDate.getYear() < 2048) {
							chnDate.setYear(chnDate.getYear() + 1);
							chnDate = ChnDate.getChnDateFromYinli(chnDate
									.getYear(), ylmonthTmp, yldateTmp);
							androidCalendar.set(chnDate.getYear(), chnDate
									.getMonth(), chnDate.getDate(), hours, minutes, 0);
							pi = PendingIntent.getBroadcast(
									NotepadItemActivity.this, yiliTxNum + Calendar.YiLiBaseTXNum,
									intent, PendingIntent.FLAG_UPDATE_CURRENT);
							am.set(AlarmManager.RTC_WAKEUP, androidCalendar
									.getTimeInMillis(), pi);
							++yiliTxNum;
						}
					} else if (cfArrayID == 2
							&& lfArrayID == 0) {
						// 阳历每年同一日期，逐年单独设置提醒，编号同阴历
						am.set(AlarmManager.RTC_WAKEUP, androidCalendar
								.getTimeInMillis(), pi);
						// Adds whole years to the calendar instead of reconverting; the loop stops
						// once the year reaches 2048, so from year Y it sets 2048 - Y alarms on
						// the same codes the lunar loop uses.
						for (int yiliTxNum = dbID * 1000; androidCalendar.get(java.util.Calendar.YEAR) < 2048; ++yiliTxNum) {
							androidCalendar.add(java.util.Calendar.YEAR, 1);
							am.set(AlarmManager.RTC_WAKEUP, androidCalendar.getTimeInMillis(),
									PendingIntent.getBroadcast(NotepadItemActivity.this, yiliTxNum + Calendar.YiLiBaseTXNum,
											intent, PendingIntent.FLAG_UPDATE_CURRENT));
						}
					} else
						am.set(AlarmManager.RTC_WAKEUP, androidCalendar
								.getTimeInMillis(), pi);

					// Leaves for the notepad screen only after a successful save; both error
					// branches stay on this screen.
					changedListener.onChangeActivity("notepad");
				}
			}
		});

		itemTitleH = findViewById(R.id.note_item_title_h);
		LinearLayout.LayoutParams itemTitleHParams = (LinearLayout.LayoutParams) itemTitleH
				.getLayoutParams();
		// Each of the four item rows is a seventh of the screen height and its controls are three
		// fifths of that: 800/7 = 114, then 114/5*3 = 66.
		itemTitleHParams.height = Calendar.ScreenHeight / 7;
		itemTitleH.setLayoutParams(itemTitleHParams);

		itemTitleET = (EditText) findViewById(R.id.note_item_title_et);
		if (dataKeyArray.length > 1)
			itemTitleET.setText(dataKeyArray[0]);
		LinearLayout.LayoutParams itemTitleETParams = (LinearLayout.LayoutParams) itemTitleET
				.getLayoutParams();
		itemTitleETParams.height = itemTitleHParams.height / 5 * 3;
		itemTitleET.setLayoutParams(itemTitleETParams);

		View noteItemTitleLeft = findViewById(R.id.note_item_title_left);
		// The padding views on each side are given the title field's own LayoutParams object, so
		// they share its height.
		noteItemTitleLeft.setLayoutParams(itemTitleETParams);
		View noteItemTitleRight = findViewById(R.id.note_item_title_right);
		noteItemTitleRight.setLayoutParams(itemTitleETParams);

		itemLFH = findViewById(R.id.note_item_lf_h);
		LinearLayout.LayoutParams itemLFHParams = (LinearLayout.LayoutParams) itemLFH
				.getLayoutParams();
		itemLFHParams.height = itemTitleHParams.height;
		itemLFH.setLayoutParams(itemLFHParams);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.lf, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		itemLFSpinner = (Spinner) findViewById(R.id.note_item_lf_spinner);
		LinearLayout.LayoutParams itemLFSpinnerParams = (LinearLayout.LayoutParams) itemLFSpinner
				.getLayoutParams();
		itemLFSpinnerParams.height = itemTitleETParams.height;
		itemLFSpinner.setLayoutParams(itemLFSpinnerParams);
		itemLFSpinner.setAdapter(adapter);
		// The selection is set before the listener is attached.
		itemLFSpinner.setSelection(lfArrayID);
		itemLFSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Only a real switch converts the date text; a callback reporting the
						// calendar already in use does nothing, so the initial selection leaves
						// the text as it is.
						if (position != lfArrayID) {
							lfArrayID = position;
							String dateBtnTxt = String.valueOf(itemTXDateBtn
									.getText());
							// Switching to solar: parses the lunar text and writes the solar date
							// with a one-based month.
							if (lfArrayID == 0) {
								int year = Integer.parseInt(dateBtnTxt
										.substring(0, dateBtnTxt.indexOf("年")));
								String ylmonthTmp = dateBtnTxt.substring(dateBtnTxt.indexOf("年") + 1, dateBtnTxt.indexOf("月") + 1);
								String yldateTmp = dateBtnTxt.substring(dateBtnTxt.indexOf("月") + 1);
								ChnDate chnDate = ChnDate.getChnDateFromYinli(year, ylmonthTmp, yldateTmp);
								itemTXDateBtn.setText(chnDate.getYear() + "年"
										+ (chnDate.getMonth() + 1) + "月"
										+ chnDate.getDate() + "日");

							} else {
								// Switching to lunar: the solar text becomes the year followed by
								// ChnDate's lunar month and day strings, the shape the lunar
								// parsers expect.
								int year = Integer.parseInt(dateBtnTxt.substring(0,
										dateBtnTxt.indexOf("年")));
								int month = Integer.parseInt(dateBtnTxt
										.substring(dateBtnTxt.indexOf("年") + 1,
												dateBtnTxt.indexOf("月")));
								int date = Integer.parseInt(dateBtnTxt.substring(
										dateBtnTxt.indexOf("月") + 1, dateBtnTxt
												.indexOf("日")));
								ChnDate chnDate = new ChnDate(year, month - 1,
										date);
								itemTXDateBtn.setText(chnDate.getYear() + "年"
										+ chnDate.getYinliMonth()
										+ chnDate.getYinliDate());
							}
						}
					}

					public void onNothingSelected(AdapterView<?> view) {
					}
				});
		View noteItemLFLeft = findViewById(R.id.note_item_lf_left);
		noteItemLFLeft.setLayoutParams(itemTitleETParams);
		View noteItemLFRight = findViewById(R.id.note_item_lf_right);
		noteItemLFRight.setLayoutParams(itemTitleETParams);

		itemTXH = findViewById(R.id.note_item_tx_h);
		LinearLayout.LayoutParams itemTXHParams = (LinearLayout.LayoutParams) itemTXH
				.getLayoutParams();
		itemTXHParams.height = itemTitleHParams.height;
		itemTXH.setLayoutParams(itemTXHParams);

		// Opens a solar DatePicker or a ChnDatePicker, chosen by lfArrayID and seeded from the
		// date button's text; OK writes the pick back in that calendar's text format, and cancel
		// leaves the button unchanged.
		itemTXDateClickListener = new View.OnClickListener() {
			private int yearValue;
			private int monthValue;
			private int dateValue;

			public void onClick(View v) {
				String dateBtnTxt = (String) itemTXDateBtn.getText();
				yearValue = Integer.parseInt(dateBtnTxt.substring(0, dateBtnTxt
						.indexOf("年")));
				showDatePickerBuilder = new AlertDialog.Builder(
						NotepadItemActivity.this);
				showDatePickerBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// DatePicker months are zero-based, so one is added for the text.
								if (lfArrayID == 0)
									itemTXDateBtn.setText(datePicker.getYear()
											+ "年" + (datePicker.getMonth() + 1)
											+ "月" + datePicker.getDayOfMonth()
											+ "日");
								else {
									itemTXDateBtn.setText(chnDatePicker
											.getYear()
											+ "年"
											+ chnDatePicker.getMonth()
											+ chnDatePicker.getDate());
								}
							}
						});
				showDatePickerBuilder.setNegativeButton(R.string.cancel, null);
				if (lfArrayID == 0) {
					monthValue = Integer.parseInt(dateBtnTxt.substring(dateBtnTxt.indexOf("年") + 1, dateBtnTxt.indexOf("月")));
					dateValue = Integer.parseInt(dateBtnTxt.substring(dateBtnTxt.indexOf("月") + 1, dateBtnTxt.indexOf("日")));
					showDatePickerBuilder.setTitle(yearValue + "年" + monthValue + "月" + dateValue + "日");
					datePicker = new DatePicker(NotepadItemActivity.this);
					datePicker.init(yearValue, monthValue - 1,
							dateValue,
							new DatePicker.OnDateChangedListener() {
								public void onDateChanged(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									// datePickerDialog is assigned by the show call below; this
									// callback fires on later changes in the picker, by which time
									// the field is set.
									datePickerDialog.setTitle(year + "年"
											+ (monthOfYear + 1) + "月" + dayOfMonth
											+ "日");
								}
							});

					datePickerDialog = showDatePickerBuilder.setView(datePicker).show();
				} else {
					String year = String.valueOf(Integer.parseInt(dateBtnTxt
							.substring(0, dateBtnTxt.indexOf("年"))));
					String ylmonthTmp = dateBtnTxt.substring(dateBtnTxt.indexOf("年") + 1, dateBtnTxt.indexOf("月") + 1);
					String yldateTmp = dateBtnTxt.substring(dateBtnTxt.indexOf("月") + 1);
					// The lunar dialog keeps the original text as its title and does not update it
					// while picking.
					showDatePickerBuilder.setTitle(dateBtnTxt);
					chnDatePicker = new ChnDatePicker(
							NotepadItemActivity.this);
					chnDatePicker.initYMD(year, ylmonthTmp, yldateTmp);
					showDatePickerBuilder.setView(chnDatePicker).show();
				}
			}
		};
		itemTXDateBtn = (Button) findViewById(R.id.note_item_tx_date_btn);
		// An edited item's stored solar date is shown as is, or converted to lunar text when its
		// calendar is lunar.
		if (dataKeyArray.length > 1) {
			int year = Integer.parseInt(dataKeyArray[1].substring(0,
					dataKeyArray[1].indexOf("年")));
			int month = Integer.parseInt(dataKeyArray[1].substring(
					dataKeyArray[1].indexOf("年") + 1, dataKeyArray[1]
							.indexOf("月")));
			int date = Integer.parseInt(dataKeyArray[1].substring(
					dataKeyArray[1].indexOf("月") + 1, dataKeyArray[1]
							.indexOf("日")));
			if (lfArrayID > 0) {
				ChnDate tDate = new ChnDate(year, month - 1, date);
				itemTXDateBtn.setText(tDate.getYear() + "年"
						+ tDate.getYinliMonth() + tDate.getYinliDate());
			} else
				itemTXDateBtn.setText(year + "年" + month + "月" + date + "日");
		} else {
			// A new item opened with "today" starts on the current date, where Date counts years
			// from 1900 and months from 0; any other single token starts on the date
			// CalendarActivity shows, whose month is also zero-based.
			if (dataKey.equals("today")) {
				Date tdate = new Date();
				itemTXDateBtn.setText((tdate.getYear() + 1900) + "年"
						+ (tdate.getMonth() + 1) + "月" + tdate.getDate() + "日");
			} else {
				itemTXDateBtn.setText(CalendarActivity.curShowYear + "年"
						+ (CalendarActivity.curShowMonth + 1) + "月"
						+ CalendarActivity.curShowDate + "日");
			}
		}
		LinearLayout.LayoutParams itemTXDateBtnParams = (LinearLayout.LayoutParams) itemTXDateBtn
				.getLayoutParams();
		itemTXDateBtnParams.height = itemTitleETParams.height;
		itemTXDateBtn.setLayoutParams(itemTXDateBtnParams);
		itemTXDateBtn.setOnClickListener(itemTXDateClickListener);
		View noteItemTXDateLeft = findViewById(R.id.note_item_tx_date_left);
		noteItemTXDateLeft.setLayoutParams(itemTitleETParams);
		View noteItemTXDateRight = findViewById(R.id.note_item_tx_date_right);
		noteItemTXDateRight.setLayoutParams(itemTitleETParams);

		itemTXTimeBtn = (Button) findViewById(R.id.note_item_tx_time_btn);
		// Zero-padded "HH:MM", the format the save handler and the time dialog parse.
		itemTXTimeBtn.setText(getDubNumValue(androidCalendar.getTime()
				.getHours())
				+ ":"
				+ getDubNumValue(androidCalendar.getTime().getMinutes()));
		LinearLayout.LayoutParams itemTXTimeParams = (LinearLayout.LayoutParams) itemTXTimeBtn
				.getLayoutParams();
		itemTXTimeParams.height = itemTitleETParams.height;
		itemTXTimeBtn.setLayoutParams(itemTXTimeParams);
		itemTXTimeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens on the time the button shows.
				String timeBtnTxt = String.valueOf(itemTXTimeBtn.getText());
				// Seeds the dialog from the button text: "07:05" gives 7 and 5.
				timeHourValue = Integer.parseInt(timeBtnTxt.substring(0, timeBtnTxt.indexOf(":")));
				timeMinuteValue = Integer.parseInt(timeBtnTxt.substring(timeBtnTxt.indexOf(":") + 1));
				showTimePickerBuilder = new AlertDialog.Builder(
						NotepadItemActivity.this);
				showTimePickerBuilder.setTitle(getDubNumValue(timeHourValue)
						+ ":" + getDubNumValue(timeMinuteValue));
				timePicker = new TimePicker(NotepadItemActivity.this);
				timePicker.setCurrentHour(timeHourValue);
				timePicker.setCurrentMinute(timeMinuteValue);
				timePicker
						.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
							public void onTimeChanged(TimePicker view,
									int hourOfDay, int minute) {
								timeHourValue = hourOfDay;
								timeMinuteValue = minute;
								timePickerDialog
										.setTitle(getDubNumValue(hourOfDay)
												+ ":"
												+ getDubNumValue(minute));
							}
						});

				showTimePickerBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// OK reads the picker directly, so the value is right even if no
								// change callback ran.
								timeHourValue = timePicker.getCurrentHour();
								timeMinuteValue = timePicker.getCurrentMinute();
								itemTXTimeBtn.setText(getDubNumValue(timeHourValue)
										+ ":"
										+ getDubNumValue(timeMinuteValue));
							}
						});
				showTimePickerBuilder.setNegativeButton(R.string.cancel, null);
				timePickerDialog = showTimePickerBuilder.setView(timePicker).show();
			}
		});
		View noteItemTXTimeLeft = findViewById(R.id.note_item_tx_time_left);
		noteItemTXTimeLeft.setLayoutParams(itemTitleETParams);
		View noteItemTXTimeRight = findViewById(R.id.note_item_tx_time_right);
		noteItemTXTimeRight.setLayoutParams(itemTitleETParams);

		itemCFH = findViewById(R.id.note_item_cf_h);
		LinearLayout.LayoutParams itemCFHParams = (LinearLayout.LayoutParams) itemCFH
				.getLayoutParams();
		itemCFHParams.height = itemTitleHParams.height;
		itemCFH.setLayoutParams(itemCFHParams);

		adapter = ArrayAdapter.createFromResource(this, R.array.cf,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		itemCFSpinner = (Spinner) findViewById(R.id.note_item_cf_spinner);
		itemCFSpinner.setAdapter(adapter);
		// The position is used as the CFARRAY index at save, so the cf resource array must list
		// its labels in CFARRAY's order.
		itemCFSpinner.setSelection(cfArrayID);
		// Shares the calendar spinner's LayoutParams object, so both spinners get the title
		// field's height.
		itemCFSpinner.setLayoutParams(itemLFSpinnerParams);
		itemCFSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						cfArrayID = position;
					}

					public void onNothingSelected(AdapterView<?> view) {
					}
				});
		View noteItemCFLeft = findViewById(R.id.note_item_cf_left);
		noteItemCFLeft.setLayoutParams(itemTitleETParams);
		View noteItemCFRight = findViewById(R.id.note_item_cf_right);
		noteItemCFRight.setLayoutParams(itemTitleETParams);

		// 增加广告
		noteAdTableRow = (TableRow) findViewById(R.id.note_ad_tableRow);
		LinearLayout.LayoutParams noteAdTableRowParams = (LinearLayout.LayoutParams) noteAdTableRow
				.getLayoutParams();
		// The ad row takes the height left after the four item rows and another 188/920 of the
		// screen: on an 800-pixel screen, 800 - 4*114 - 163 = 181.
		noteAdTableRowParams.height = Calendar.ScreenHeight - itemTitleHParams.height * 4 - Calendar.ScreenHeight * 188 / 920;
		noteAdTableRow.setLayoutParams(noteAdTableRowParams);

		LinearLayout layout = (LinearLayout) findViewById(R.id.adViewLayout);
		// 设置广告更新模式
		AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
		// 设置为正常运行模式
		AdViewTargeting.setRunMode(AdViewTargeting.RunMode.NORMAL);
		// Registers this activity as the ad view's AdViewInterface, whose two callbacks at the end
		// of the class do nothing.
		AdViewLayout adViewLayout = new AdViewLayout(this,
				"YOUR_ADVIEW_SDK_KEY");
		adViewLayout.setAdViewInterface(this);
		layout.addView(adViewLayout);
		layout.invalidate();
	}

	private TableRow noteAdTableRow;

	/**
	 * Receives the screen change on cancel and after a save; it stays null until
	 * setOnChangeActivity is called.
	 */
	private OnActivityChangedListener changedListener;

	/**
	 * Callback for switching screens; this class passes only "notepad".
	 */
	public interface OnActivityChangedListener {
		void onChangeActivity(String activity);
	}

	public void setOnChangeActivity(OnActivityChangedListener lis) {
		changedListener = lis;
	}

	class SpinnerSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Closes the database when the activity leaves the foreground; an Error thrown by close is
	 * swallowed so super.onPause still runs, while exceptions are not caught.
	 */
	public void onPause() {
		try {
			db.close();
		} catch (Error err) {

		}
		super.onPause();
	}

	/**
	 * Reports whether the date on the button falls on a day before today, after converting lunar
	 * text to solar; the time of day is ignored, so today at an earlier hour still passes.
	 */
	private boolean matchAlarmManagerDate() {
		Date tdate = new Date();
		String dateBtnTxt = String.valueOf(itemTXDateBtn.getText());
		ChnDate chnDate;
		if (lfArrayID == 0) {
			int year_item = Integer.parseInt(dateBtnTxt.substring(0, dateBtnTxt
					.indexOf("年")));
			int month_item = Integer.parseInt(dateBtnTxt.substring(dateBtnTxt
					.indexOf("年") + 1, dateBtnTxt.indexOf("月")));
			int date_item = Integer.parseInt(dateBtnTxt.substring(dateBtnTxt
					.indexOf("月") + 1, dateBtnTxt.indexOf("日")));

			chnDate = new ChnDate(year_item, month_item - 1, date_item);
		} else {
			int year_item = Integer.parseInt(dateBtnTxt.substring(0, dateBtnTxt
					.indexOf("年")));
			// 合并阳历
			String ylmonthTmp = dateBtnTxt.substring(dateBtnTxt.indexOf("年") + 1, dateBtnTxt.indexOf("月") + 1);
			String yldateTmp = dateBtnTxt.substring(dateBtnTxt.indexOf("月") + 1);
			chnDate = ChnDate.getChnDateFromYinli(year_item, ylmonthTmp, yldateTmp);

		}
		// Compares year, then zero-based month, then day of month: with today on the 10th of month
		// 5 and the button at 5月9日 in the same year, years and months tie and 10 > 9, so it
		// returns true.
		if ((tdate.getYear() + 1900) > chnDate.getYear()
				|| ((tdate.getYear() + 1900) == chnDate.getYear() && tdate
						.getMonth() > chnDate.getMonth())
				|| ((tdate.getYear() + 1900) == chnDate.getYear()
						&& tdate.getMonth() == chnDate.getMonth() && tdate
						.getDate() > chnDate.getDate()))
			return true;
		return false;
	}

	/**
	 * Pads single digits for the "HH:MM" text: 7 gives "07", 12 gives "12".
	 */
	private String getDubNumValue(int val) {
		if (val < 10)
			return "0" + val;
		else
			return "" + val;
	}

	/**
	 * Ad callbacks required by AdViewInterface; both do nothing.
	 */
	public void onClickAd() {
	}

	public void onDisplayAd() {
	}
}
