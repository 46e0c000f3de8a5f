/*
 * Shows a month calendar screen: a title bar, a panel describing one selected day, a row of
 * weekday headers, and a three-page ViewPager holding the previous, selected and next month.
 * onCreate only records dates and schedules a timer. The timer posts a message whose handler, on
 * the main thread, runs init to size and place every view from Calendar.ScreenWidth and
 * Calendar.ScreenHeight, then reveals the layout. The selected date is kept both in chnDate and in
 * the static curShowYear, curShowMonth and curShowDate. The today button, the date dialog and a
 * swipe each update both, call showChnMsg to refresh the day panel, and call setPagerAdapter to
 * rebuild the pages around the new date.
 */
package com.drarania.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.drarania.calendar.chndate.ChnDate;
import com.drarania.calendar.db.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All view references are fields because init assigns them once, and the click handlers,
 * showChnMsg and the pager adapter read them later.
 */
public class CalendarActivity_04_17 extends Activity {

	private AbsoluteLayout calendarLayout;

	// 标题栏
	private AbsoluteLayout titleLayout;
	private ImageView titleBGIV;
	// 今天按钮
	private Button titleTotayBtn;
	private AbsoluteLayout.LayoutParams titleTotayBtnParams;
	// 显示农历假期按钮
	private Button titleTotayShowVacation;
	private AbsoluteLayout.LayoutParams titleTotayCancelVacationParams;
	// 取消农历显示按钮
	private Button titleTotayCancelVacation;

	// 标题年月显示按钮
	private Button titleYearMonthBtn;
	private AbsoluteLayout.LayoutParams titleYearMonthBtnParams;
	private ImageView titleYearMonthIV;

	// 时间菜单
	private AbsoluteLayout todayMsgLayout;
	private Button todayMsgAddBtn;
	private Button todayMsgStarBtn;
	private TextView todayMsgD;
	private TextView todayMsgYMW;
	private TextView todayMsgLunarDate;
	private TextView todayMsgLunarMsg;
	private ImageView todayMsgLine1;
	private TextView todayMsgOkTV;
	private TextView todayMsgOkMsg;
	private ImageView todayMsgLine2;
	private TextView todayMsgNoTv;
	private TextView todayMsgNoMsg;

	// 星期栏目
	private TableLayout calendarTitleLayout;
	private TableRow calendarTitleTableRow;
	private View calendarLineView;

	// 日历
	private ArrayList<String> NotepadArray;
	private TableRow calendarContentTableRow;

	/**
	 * The day shown in the day panel. Listeners and onPageSelected change it in place, and the
	 * static fields are set to match after each change.
	 */
	private ChnDate chnDate;
	/**
	 * Reused dates for the middle, previous and next pages. setPagerAdapter overwrites the year,
	 * month and day of each before handing it to a content layout, so the values given in onCreate
	 * are not shown as they stand.
	 */
	private ChnDate curChnDate;
	private ChnDate prevChnDate;
	private ChnDate nextChnDate;

	private ViewPager mViewPager;
	private List<View> mListViews;

	/**
	 * Static, so the selected date outlives this activity instance within the process. onCreate
	 * treats curShowYear == 0 as no saved date and starts from the device date instead. Months are
	 * 0-based, as Date.getMonth returns them.
	 */
	public static int curShowYear;
	public static int curShowMonth;
	public static int curShowDate;

	private ChnDate vacationChnDate;

	private LayoutInflater mInflater;
	private AwesomePagerAdapter awesomeAdapter;

	/**
	 * Toggle read only by onPageSelected; the adapter constructor resets it to 0.
	 */
	private int curViewPagerID;

	/**
	 * Two sets of three pages. setPagerAdapter uses layouts 1 to 3 for the R.id.viewpager pager
	 * and 4 to 6 for any other id, each set in previous, current, next order.
	 */
	private CalendarContentLayout calendarContentLayout1;
	private CalendarContentLayout calendarContentLayout2;
	private CalendarContentLayout calendarContentLayout3;
	private CalendarContentLayout calendarContentLayout4;
	private CalendarContentLayout calendarContentLayout5;
	private CalendarContentLayout calendarContentLayout6;
	private Date date;

	/**
	 * Device date captured once in onCreate; the today button jumps back to these values.
	 */
	private int todayYear;
	private int todayMonth;
	private int todayDate;

	/**
	 * Weekday labels indexed 0 to 6. They are used for the header row and, through
	 * chnDate.getDay(), for the weekday shown in the day panel.
	 */
	private String[] dayStr = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Top y of the pager. init computes it as just below the weekday header, and every
	 * setPagerAdapter call reuses it.
	 */
	private int pagerAdapterY;

	private AlertDialog.Builder showDatePickerBuilder;
	private AlertDialog datePickerDialog;
	private MyDatePicker datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_layout);
		calendarLayout = (AbsoluteLayout) findViewById(R.id.calendar_layout);
		calendarLayout.setVisibility(View.INVISIBLE);

		// One Date snapshot feeds both the start date and the today fields, so the two agree.
		// getYear counts years since 1900, hence the + 1900.
		date = new Date();
		if (curShowYear == 0) {
			chnDate = new ChnDate(date.getYear() + 1900, date.getMonth(), date
					.getDate());
		} else {
			chnDate = new ChnDate(curShowYear, curShowMonth, curShowDate);
		}
		curChnDate = new ChnDate(2012, 3, 20);
		prevChnDate = new ChnDate(2012, 3, 20);
		nextChnDate = new ChnDate(2012, 3, 20);
		// The statics are read back from chnDate rather than copied from the inputs, so they hold
		// whatever values ChnDate reports.
		curShowYear = chnDate.getYear();
		curShowMonth = chnDate.getMonth();
		curShowDate = chnDate.getDate();

		vacationChnDate = new ChnDate(2012, 3, 20);

		todayYear = date.getYear() + 1900;
		todayMonth = date.getMonth();
		todayDate = date.getDate();

		// 稍后在主线程中初始化界面
		timer.schedule(task, 50);

	}

	/**
	 * Created when the activity is constructed; onCreate schedules task on it 50 ms later. The
	 * task runs on the timer's own thread, where views must not be touched, so it only posts a
	 * message.
	 */
	Timer timer = new Timer();

	/**
	 * Created during construction on the main thread, so its messages are handled there. Message 1
	 * runs init and only afterwards makes the root layout visible, so views are never seen before
	 * they are sized. init reads getHeight() of several views, which report 0 until a layout pass
	 * has run, so the delay also gives the first layout time to happen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				init();
				calendarLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	TimerTask task = new TimerTask() {
		public void run() {

			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			// The one task has run, so the timer's thread ends.
			timer.cancel();

		}
	};

	/**
	 * Looks up, sizes and positions every view, then builds the pages. Sizes scale from a 640 by
	 * 920 reference: a value v becomes ScreenWidth*v/640 or ScreenHeight*v/920, multiplying before
	 * dividing so integer division drops only the remainder. Order matters: later views take x, y
	 * or height from params set earlier, the content layouts must exist before showChnMsg runs,
	 * and setPagerAdapter needs pagerAdapterY.
	 */
	private void init() {
		// 标题栏
		titleLayout = (AbsoluteLayout) findViewById(R.id.title_layout);
		AbsoluteLayout.LayoutParams titleLayoutParams = (AbsoluteLayout.LayoutParams) titleLayout
				.getLayoutParams();

		titleLayout.setLayoutParams(titleLayoutParams);

		titleBGIV = (ImageView) findViewById(R.id.title_bg_iv);
		AbsoluteLayout.LayoutParams titleBGIVParams = (AbsoluteLayout.LayoutParams) titleBGIV
				.getLayoutParams();
		// On a 1280-pixel-high screen this is 1280*88/920 = 122.
		titleBGIVParams.height = Calendar.ScreenHeight * 88 / 920;
		titleBGIV.setLayoutParams(titleBGIVParams);

		// 回到今天
		titleTotayBtn = (Button) findViewById(R.id.title_totay_btn);
		titleTotayBtnParams = (AbsoluteLayout.LayoutParams) titleTotayBtn.getLayoutParams();

		titleTotayBtnParams.x = 5;
		titleTotayBtnParams.width = Calendar.ScreenWidth * 90 / 640;
		titleTotayBtnParams.height = Calendar.ScreenHeight * 62 / 920;
		// Centres the button vertically in the title bar. On a 720x1280 screen the width is 101,
		// the height 86, and y = (122-86)/2 = 18.
		titleTotayBtnParams.y = (titleBGIVParams.height - titleTotayBtnParams.height) / 2;
		titleTotayBtn.setLayoutParams(titleTotayBtnParams);
		// Resets the selection to the device date captured in onCreate, and refreshes the panel
		// before rebuilding the pages so that showChnMsg sees the new chnDate.
		titleTotayBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				chnDate.setYear(todayYear);
				chnDate.setMonth(todayMonth);
				chnDate.setDate(todayDate);
				curShowYear = todayYear;
				curShowMonth = todayMonth;
				curShowDate = todayDate;
				showChnMsg();

				// The shown pager is rebuilt around the new date.
				if (mViewPager.getId() == R.id.viewpager) {
					setPagerAdapter(R.id.viewpager);
				} else {
					mListViews.add(calendarContentLayout5);

					calendarContentLayout5.showChnDate(chnDate);
				}
				// Records an analytics event with the label today; the hide, show, add and list
				// buttons log their own labels the same way.
				MobclickAgent.onEvent(CalendarActivity_04_17.this, "main_click", "today");
			}
		});

		// 隐藏农历节日
		titleTotayCancelVacation = (Button) findViewById(R.id.title_totay_cancel_vacation);
		// The hide button starts hidden. Its params are also given to the show button below, so
		// both sit in the same spot.
		titleTotayCancelVacation.setVisibility(View.INVISIBLE);
		titleTotayCancelVacationParams = (AbsoluteLayout.LayoutParams) titleTotayCancelVacation
				.getLayoutParams();
		// Width and height scale to 1.2 times the reference size, and the order of integer steps
		// matters. With width 720: 720*121/640 = 136, then 136*12/10 = 163, and x = 720-163-3 =
		// 554, against the right edge. With height 1280: 1280*53/920 = 73, then 87.
		titleTotayCancelVacationParams.width = Calendar.ScreenWidth * 121 / 640 * 12 / 10;
		titleTotayCancelVacationParams.x = Calendar.ScreenWidth
				- titleTotayCancelVacationParams.width - 3;
		titleTotayCancelVacationParams.height = Calendar.ScreenHeight * 53 / 920 * 12 / 10;
		// Shares the today button's y so both title buttons line up.
		titleTotayCancelVacationParams.y = titleTotayBtnParams.y;
		titleTotayCancelVacation.setLayoutParams(titleTotayCancelVacationParams);
		titleTotayCancelVacation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideVacationDate();
				MobclickAgent.onEvent(CalendarActivity_04_17.this, "main_click", "holiday_hide");
			}
		});

		// 显示农历假期
		titleTotayShowVacation = (Button) findViewById(R.id.title_totay_show_vacation);
		titleTotayShowVacation.setLayoutParams(titleTotayCancelVacationParams);
		titleTotayShowVacation.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showVacationDate();
				MobclickAgent.onEvent(CalendarActivity_04_17.this, "main_click", "holiday_show");
			}
		});

		// 标题日期按钮
		titleYearMonthBtn = (Button) findViewById(R.id.title_year_month_btn);
		titleYearMonthBtnParams = (AbsoluteLayout.LayoutParams) titleYearMonthBtn
				.getLayoutParams();
		// The year-month button fills the width left after two vacation-button widths. With 720
		// that is 720-2*163 = 394, and x = (720-394-25)/2 = 150.
		titleYearMonthBtnParams.width = Calendar.ScreenWidth
				- 2 * titleTotayCancelVacationParams.width;
		titleYearMonthBtnParams.x = (Calendar.ScreenWidth - titleYearMonthBtnParams.width - 25) / 2;
		titleYearMonthBtnParams.y = 5;
		titleYearMonthBtn.setLayoutParams(titleYearMonthBtnParams);
		// Builds a new dialog with a MyDatePicker on every click, starting at the selected date.
		// The title shows the year and the 1-based month.
		titleYearMonthBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showDatePickerBuilder = new AlertDialog.Builder(
						CalendarActivity_04_17.this);
				showDatePickerBuilder.setTitle(curShowYear + "年 "
						+ (curShowMonth + 1) + "月 ");

				datePicker = new MyDatePicker(CalendarActivity_04_17.this);

				datePicker.init(curShowYear, curShowMonth, curShowDate,
						new DatePicker.OnDateChangedListener() {

							// datePickerDialog is assigned when the dialog is shown at the end of
							// this click handler, and the picker only reports user changes after
							// that, so the title can be updated here.
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								datePickerDialog.setTitle(year + "年 "
										+ (monthOfYear + 1) + "月 ");

							}
						});
				showDatePickerBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							// Copies the picker's year, month and day into chnDate and reads the
							// statics back from chnDate. It then refreshes the panel and pages the
							// same way as the today button.
							public void onClick(
									DialogInterface dialog,
									int which) {
								chnDate.setYear(datePicker.getYear());
								chnDate.setMonth(datePicker.getMonth());
								chnDate.setDate(datePicker.getDayOfMonth());
								curShowYear = chnDate.getYear();
								curShowMonth = chnDate.getMonth();
								curShowDate = chnDate.getDate();
								showChnMsg();

								if (mViewPager.getId() == R.id.viewpager) {
									setPagerAdapter(R.id.viewpager);
								} else {
									mListViews.add(calendarContentLayout5);

									calendarContentLayout5
											.showChnDate(chnDate);
								}

							}
						});

				// Cancel passes a null listener, so it only closes the dialog and the old
				// selection stays.
				showDatePickerBuilder.setNegativeButton(R.string.cancel, null);
				datePickerDialog = showDatePickerBuilder.setView(datePicker).show();

			}
		});

		titleYearMonthIV = (ImageView) findViewById(R.id.title_year_month_iv);
		AbsoluteLayout.LayoutParams titleYearMonthIVParams = (AbsoluteLayout.LayoutParams) titleYearMonthIV
				.getLayoutParams();
		titleYearMonthIVParams.width = Calendar.ScreenWidth * 20 / 640;
		titleYearMonthIVParams.height = Calendar.ScreenHeight * 17 / 920;
		// Integer division comes first: with width 720, 720/3 = 240, times 2 = 480.
		titleYearMonthIVParams.x = Calendar.ScreenWidth / 3 * 2;
		// Centres the arrow vertically on the year-month button using the button's current height.
		titleYearMonthIVParams.y = titleYearMonthBtnParams.y
				+ (titleYearMonthBtn.getHeight() - titleYearMonthIVParams.height)
				/ 2 + 2;
		titleYearMonthIV.setLayoutParams(titleYearMonthIVParams);

		// 时间菜单
		todayMsgLayout = (AbsoluteLayout) findViewById(R.id.today_msg_layout);
		AbsoluteLayout.LayoutParams todayMsgLayoutParams = (AbsoluteLayout.LayoutParams) todayMsgLayout
				.getLayoutParams();
		// The day panel starts right under the title bar and is 1280*157/920 = 218 pixels high on
		// a 1280 screen.
		todayMsgLayoutParams.y = titleBGIVParams.height;
		todayMsgLayoutParams.height = Calendar.ScreenHeight * 157 / 920;
		todayMsgLayout.setLayoutParams(todayMsgLayoutParams);

		todayMsgD = (TextView) findViewById(R.id.today_msg_d);
		AbsoluteLayout.LayoutParams todayMsgDParams = (AbsoluteLayout.LayoutParams) todayMsgD
				.getLayoutParams();
		// Centres the day number in the panel using its current measured height.
		todayMsgDParams.y = (todayMsgLayoutParams.height - todayMsgD.getHeight()) / 2;
		todayMsgDParams.width = Calendar.ScreenWidth * 180 / 640;
		todayMsgD.setLayoutParams(todayMsgDParams);

		todayMsgYMW = (TextView) findViewById(R.id.today_msg_y_m_w);
		AbsoluteLayout.LayoutParams todayMsgYMWParams = (AbsoluteLayout.LayoutParams) todayMsgYMW
				.getLayoutParams();
		todayMsgYMWParams.y = ((todayMsgLayoutParams.height - todayMsgD
				.getHeight()) / 2 - todayMsgYMW.getHeight()) / 2;
		// The final y places the year-month-weekday line just above the day number, overlapping it
		// by 6 pixels.
		todayMsgYMWParams.y = todayMsgDParams.y - todayMsgYMW.getHeight() + 6;
		todayMsgYMWParams.width = todayMsgDParams.width;
		todayMsgYMW.setLayoutParams(todayMsgYMWParams);

		todayMsgLunarDate = (TextView) findViewById(R.id.today_msg_lunar_date);
		AbsoluteLayout.LayoutParams todayMsgLunarDateParams = (AbsoluteLayout.LayoutParams) todayMsgLunarDate
				.getLayoutParams();
		todayMsgLunarDateParams.y = todayMsgDParams.y
				+ todayMsgD.getHeight()
				+ ((todayMsgLayoutParams.height - todayMsgD.getHeight()) / 2 - todayMsgYMW
						.getHeight()) / 2;
		// The final y places the lunar date just below the day number, again overlapping it by 6
		// pixels.
		todayMsgLunarDateParams.y = todayMsgDParams.y + todayMsgD.getHeight() - 6;
		todayMsgLunarDateParams.width = todayMsgDParams.width;
		todayMsgLunarDate.setLayoutParams(todayMsgLunarDateParams);

		todayMsgLunarMsg = (TextView) findViewById(R.id.today_msg_lunar_msg);
		AbsoluteLayout.LayoutParams todayMsgLunarMsgParams = (AbsoluteLayout.LayoutParams) todayMsgLunarMsg
				.getLayoutParams();
		// The right-hand text, the two divider lines and the two bold labels all start 5 pixels
		// right of the day column, which is 180/640 of the screen width.
		todayMsgLunarMsgParams.x = todayMsgDParams.width + 5;
		todayMsgLunarMsgParams.y = todayMsgYMWParams.y + 2;
		todayMsgLunarMsg.setLayoutParams(todayMsgLunarMsgParams);

		todayMsgLine1 = (ImageView) findViewById(R.id.today_msg_line1);
		AbsoluteLayout.LayoutParams todayMsgLine1Params = (AbsoluteLayout.LayoutParams) todayMsgLine1
				.getLayoutParams();
		todayMsgLine1Params.x = todayMsgDParams.width + 5;
		todayMsgLine1Params.width = Calendar.ScreenWidth - todayMsgDParams.width - 10;
		todayMsgLine1Params.y = todayMsgLunarMsgParams.y
				+ todayMsgLunarMsg.getHeight() + 1;

		// The final y values split the panel into thirds. With a height of 218, line1 sits at 72
		// and line2 at 218/3*2 = 144, and each bold label sits 2 pixels under its line.
		todayMsgLine1Params.y = todayMsgLayoutParams.height / 3;
		todayMsgLine1.setLayoutParams(todayMsgLine1Params);

		todayMsgOkTV = (TextView) findViewById(R.id.today_msg_ok_tv);
		AbsoluteLayout.LayoutParams todayMsgOkTVParams = (AbsoluteLayout.LayoutParams) todayMsgOkTV
				.getLayoutParams();
		todayMsgOkTVParams.x = todayMsgDParams.width + 5;
		todayMsgOkTVParams.y = todayMsgLunarMsgParams.y
				+ todayMsgLunarMsg.getHeight() + 2;
		todayMsgOkTVParams.y = todayMsgLine1Params.y + 2;
		todayMsgOkTV.setLayoutParams(todayMsgOkTVParams);
		// The TextView draws with this paint, so bolding it here changes how that view renders its
		// text.
		TextPaint tp = todayMsgOkTV.getPaint();
		tp.setFakeBoldText(true);

		todayMsgOkMsg = (TextView) findViewById(R.id.today_msg_ok_msg);
		AbsoluteLayout.LayoutParams todayMsgOkMsgParams = (AbsoluteLayout.LayoutParams) todayMsgOkMsg
				.getLayoutParams();
		todayMsgOkMsgParams.x = todayMsgOkTVParams.x + 20;
		todayMsgOkMsgParams.y = todayMsgOkTVParams.y + 1;
		todayMsgOkMsg.setLayoutParams(todayMsgOkMsgParams);

		todayMsgLine2 = (ImageView) findViewById(R.id.today_msg_line2);
		AbsoluteLayout.LayoutParams todayMsgLine2Params = (AbsoluteLayout.LayoutParams) todayMsgLine2
				.getLayoutParams();
		todayMsgLine2Params.x = todayMsgDParams.width + 5;
		todayMsgLine2Params.width = Calendar.ScreenWidth / 2;
		todayMsgLine2Params.y = todayMsgOkTVParams.y + todayMsgOkTV.getHeight();
		todayMsgLine2Params.y = todayMsgLayoutParams.height / 3 * 2;

		todayMsgLine2.setLayoutParams(todayMsgLine2Params);

		todayMsgNoTv = (TextView) findViewById(R.id.today_msg_no_tv);
		AbsoluteLayout.LayoutParams todayMsgNoTvParams = (AbsoluteLayout.LayoutParams) todayMsgNoTv
				.getLayoutParams();
		todayMsgNoTvParams.x = todayMsgDParams.width + 5;
		todayMsgNoTvParams.y = todayMsgOkTVParams.y + todayMsgOkTV.getHeight();
		todayMsgNoTvParams.y = todayMsgLine2Params.y + 2;
		todayMsgNoTv.setLayoutParams(todayMsgNoTvParams);
		tp = todayMsgNoTv.getPaint();
		tp.setFakeBoldText(true);

		todayMsgNoMsg = (TextView) findViewById(R.id.today_msg_no_msg);
		AbsoluteLayout.LayoutParams todayMsgNoMsgParams = (AbsoluteLayout.LayoutParams) todayMsgNoMsg
				.getLayoutParams();
		todayMsgNoMsgParams.x = todayMsgOkTVParams.x + 20;
		todayMsgNoMsgParams.y = todayMsgNoTvParams.y + 1;
		todayMsgNoMsg.setLayoutParams(todayMsgNoMsgParams);

		todayMsgAddBtn = (Button) findViewById(R.id.today_msg_add_btn);
		AbsoluteLayout.LayoutParams todayMsgAddBtnParams = (AbsoluteLayout.LayoutParams) todayMsgAddBtn
				.getLayoutParams();
		// A square button sized from screen height: 1280*85/920 = 118. It sits 5 pixels from the
		// right and bottom of the panel, so on a 720-wide screen x = 597 and y = 218-118-5 = 95.
		todayMsgAddBtnParams.width = Calendar.ScreenHeight * 85 / 920;
		todayMsgAddBtnParams.height = todayMsgAddBtnParams.width;
		todayMsgAddBtnParams.x = Calendar.ScreenWidth - todayMsgAddBtnParams.width - 5;
		todayMsgAddBtnParams.y = todayMsgLayoutParams.height
				- todayMsgAddBtnParams.height - 5;
		todayMsgAddBtn.setLayoutParams(todayMsgAddBtnParams);
		// changedListener must have been set through setOnChangeActivity before this button is
		// clicked; the command string is the only data passed.
		todayMsgAddBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changedListener
						.onChangeActivity("addNotepadItem");
				MobclickAgent.onEvent(CalendarActivity_04_17.this, "main_click", "reminder_add");
			}

		});
		todayMsgStarBtn = (Button) findViewById(R.id.today_msg_star_btn);
		AbsoluteLayout.LayoutParams todayMsgStarBtnParams = (AbsoluteLayout.LayoutParams) todayMsgStarBtn
				.getLayoutParams();
		todayMsgStarBtnParams.width = todayMsgAddBtnParams.width;
		todayMsgStarBtnParams.height = todayMsgAddBtnParams.width;
		todayMsgStarBtnParams.x = todayMsgAddBtnParams.x
				- todayMsgStarBtnParams.width - 5;
		todayMsgStarBtnParams.y = todayMsgAddBtnParams.y;
		todayMsgStarBtn.setLayoutParams(todayMsgAddBtnParams);
		// Only one of the add and star buttons is visible at a time; showChnMsg picks which one.
		todayMsgStarBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				changedListener
						.onChangeActivity("showNotepadItem");
				MobclickAgent.onEvent(CalendarActivity_04_17.this, "main_click", "reminder_list");
			}

		});

		// 星期栏目
		calendarTitleLayout = (TableLayout) findViewById(R.id.calendar_title_layout);
		calendarTitleTableRow = (TableRow) findViewById(R.id.calendar_title);
		// One LayoutParams object is shared by all seven header buttons, and another by all seven
		// 1-pixel divider views.
		TableRow.LayoutParams weekTitleParams = new TableRow.LayoutParams();
		weekTitleParams.height = Calendar.ScreenHeight * 46 / 920;
		TableRow.LayoutParams weekTitleLineParams = new TableRow.LayoutParams();
		weekTitleLineParams.width = 1;
		weekTitleLineParams.height = weekTitleParams.height;

		// Each weekday adds a button and then a divider, so the row ends with 14 children, the
		// last being a divider after the final label.
		for (int i = 0; i < dayStr.length; i++) {
			Button weekTitleBtn = new Button(this);
			weekTitleBtn.setText(dayStr[i]);
			weekTitleBtn.setPadding(1, 1, 1, 1);
			weekTitleBtn.setTextColor(0xFF999999);
			weekTitleBtn.setBackgroundResource(R.drawable.d8);
			weekTitleBtn.setLayoutParams(weekTitleParams);
			calendarTitleTableRow.addView(weekTitleBtn);
			calendarLineView = new View(this);
			calendarLineView.setBackgroundResource(R.color.calendar_line);
			calendarLineView.setLayoutParams(weekTitleLineParams);
			calendarTitleTableRow.addView(calendarLineView);
		}
		AbsoluteLayout.LayoutParams calendarTitleLayoutParams = (AbsoluteLayout.LayoutParams) calendarTitleLayout
				.getLayoutParams();
		// The header row goes directly under the day panel; with the numbers above, y = 122 + 218
		// = 340.
		calendarTitleLayoutParams.y = todayMsgLayoutParams.y
				+ todayMsgLayoutParams.height;
		calendarTitleLayout.setLayoutParams(calendarTitleLayoutParams);

		// 日
		pagerAdapterY = calendarTitleLayoutParams.y + weekTitleParams.height
				+ 1;

		// The pager starts one pixel below the header row: 340 + 64 + 1 = 405 on a 1280-high
		// screen, since 1280*46/920 = 64. All six content layouts must exist before showChnMsg,
		// which hands the notepad list to layouts 2 and 5.
		calendarContentLayout1 = new CalendarContentLayout(this);
		calendarContentLayout2 = new CalendarContentLayout(this);
		calendarContentLayout3 = new CalendarContentLayout(this);

		calendarContentLayout4 = new CalendarContentLayout(this);
		calendarContentLayout5 = new CalendarContentLayout(this);
		calendarContentLayout6 = new CalendarContentLayout(this);

		showChnMsg();
		// Builds the first three pages. This call must follow the six constructors above and the
		// pagerAdapterY assignment.
		setPagerAdapter(R.id.viewpager);

	}

	/**
	 * Callback for the add and list buttons; the receiver decides what each command string does.
	 */
	public interface OnActivityChangedListener {
		public void onChangeActivity(String command);
	}

	private OnActivityChangedListener changedListener;

	public void setOnChangeActivity(OnActivityChangedListener changedListener) {
		this.changedListener = changedListener;
	}

	/**
	 * Rebuilds the pager from scratch. The R.id.viewpager pager is hidden first and then the one
	 * with the given id is shown, so when the id differs only that one is visible. A new
	 * three-page list is built around the statics: previous month at 0, selected month at 1, next
	 * month at 2. A new adapter is set, the pager is moved to pagerAdapterY, and page 1 is
	 * selected.
	 */
	private void setPagerAdapter(int id) {
		// ViewPager
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setVisibility(View.GONE);
		mViewPager.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(id);
		mViewPager.setVisibility(View.VISIBLE);

		mListViews = new ArrayList<View>();
		if (id == R.id.viewpager) {
			prevChnDate.setYear(curShowYear);
			prevChnDate.setMonth(curShowMonth - 1);
			prevChnDate.setDate(curShowDate);
			// Whenever the day read back from prevChnDate differs from curShowDate after the month
			// change, setDate(0) is applied instead, the same rule onPageSelected uses for a
			// swipe.
			if (prevChnDate.getDate() != curShowDate) prevChnDate.setDate(0);
			mListViews.add(calendarContentLayout1);
			calendarContentLayout1.showChnDate(prevChnDate);

			curChnDate.setYear(curShowYear);
			curChnDate.setMonth(curShowMonth);
			curChnDate.setDate(curShowDate);
			mListViews.add(calendarContentLayout2);
			calendarContentLayout2.showChnDate(curChnDate);

			nextChnDate.setYear(curShowYear);
			nextChnDate.setMonth(curShowMonth + 1);
			nextChnDate.setDate(curShowDate);
			if (nextChnDate.getDate() != curShowDate) nextChnDate.setDate(0);
			mListViews.add(calendarContentLayout3);
			calendarContentLayout3.showChnDate(nextChnDate);

		} else {
			prevChnDate.setYear(curShowYear);
			prevChnDate.setMonth(curShowMonth - 1);
			prevChnDate.setDate(curShowDate);
			mListViews.add(calendarContentLayout4);
			calendarContentLayout4.showChnDate(prevChnDate);

			curChnDate.setYear(curShowYear);
			curChnDate.setMonth(curShowMonth);
			curChnDate.setDate(curShowDate);
			mListViews.add(calendarContentLayout5);
			calendarContentLayout5.showChnDate(curChnDate);

			nextChnDate.setYear(curShowYear);
			nextChnDate.setMonth(curShowMonth + 1);
			nextChnDate.setDate(curShowDate);
			mListViews.add(calendarContentLayout6);
			calendarContentLayout6.showChnDate(nextChnDate);
		}
		// Must follow the findViewById above, because the adapter's constructor registers itself
		// on mViewPager and resets curViewPagerID to 0.
		awesomeAdapter = new AwesomePagerAdapter();
		mViewPager.setAdapter(awesomeAdapter);

		AbsoluteLayout.LayoutParams mViewPagerParams = (AbsoluteLayout.LayoutParams) mViewPager
				.getLayoutParams();
		mViewPagerParams.y = pagerAdapterY;
		mViewPager.setLayoutParams(mViewPagerParams);

		// Puts the selected month in the middle, leaving one page to swipe to on each side.
		mViewPager.setCurrentItem(1);
	}

	/**
	 * Serves the views in mListViews and listens for page changes on the pager it was created for.
	 * Each instance lasts until the next setPagerAdapter call replaces it.
	 */
	private class AwesomePagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		public AwesomePagerAdapter() {
			curViewPagerID = 0;
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int page) {
			Toast.makeText(CalendarActivity_04_17.this, page + "=",
					Toast.LENGTH_LONG).show();
			// curViewPagerID alternates between 0 and 1; setPagerAdapter's own selection of page 1
			// sets it to 1, so each swipe that follows moves the static date a month back (page 0)
			// or forward (page 2) and rebuilds the pager around it with a new adapter.
			if (curViewPagerID == 0) {
				curViewPagerID = 1;
			} else {
				curViewPagerID = 0;
				chnDate.setDate(curShowDate);
				chnDate.setYear(curShowYear);
				// page - 1 maps pages 0, 1 and 2 to month offsets -1, 0 and +1; for example,
				// curShowMonth 5 on page 2 gives setMonth(6). The statics are then read back from
				// chnDate, so they match whatever year and month it reports.
				chnDate.setMonth(curShowMonth + page - 1);
				// A day that month lacks, which ChnDate rolls on, becomes its last day.
				if (chnDate.getDate() != curShowDate) chnDate.setDate(0);
				curShowMonth = chnDate.getMonth();
				curShowYear = chnDate.getYear();
				curShowDate = chnDate.getDate();
				// The panel is refreshed before the rebuild, and the rebuild replaces this adapter
				// with a new one.
				showChnMsg();
				setPagerAdapter(R.id.viewpager);
			}
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// This is 3 right after each setPagerAdapter call, which fills mListViews with three
			// views.
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);
			// The page view itself is returned as the key, which is why isViewFromObject compares
			// by identity.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * Removes the view at the same mListViews position that instantiateItem added.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}
	}

	private void showVacationDate() {
	}

	private void hideVacationDate() {
	}

	/**
	 * Pads 0 to 9 with a leading zero, so 7 becomes 07 and 12 stays 12; used for the month and
	 * day.
	 */
	private String getDubNumValue(int value) {
		return value < 10 ? "0" + value : value + "";
	}

	/**
	 * Refreshes the day panel and the notepad list from chnDate. init must already have found the
	 * panel views and created layouts 2 and 5.
	 */
	private void showChnMsg() {
		// Defaults to the add button; a stored row for the selected day swaps in the star button
		// below.
		todayMsgAddBtn.setVisibility(View.VISIBLE);
		todayMsgStarBtn.setVisibility(View.INVISIBLE);

		// Opens the database on each call and closes it before returning; every row from loadAll
		// is read.
		DBHelper mDbHelper = new DBHelper(this);
		mDbHelper.open(this);
		Cursor c = mDbHelper.loadAll();
		c.moveToFirst();
		NotepadArray = new ArrayList<String>();
		while (!c.isAfterLast()) {
			// Column 1 is compared with the selected day written as year, 年, 1-based month, 月,
			// day, 日, without zero padding. For month index 3 and day 5, the part after the year
			// must be 4月5日 to match.
			if (c.getString(1).equals(chnDate.getYear() + "年"
					+ (chnDate.getMonth() + 1) + "月" + chnDate.getDate() + "日")) {
				todayMsgAddBtn.setVisibility(View.INVISIBLE);
				todayMsgStarBtn.setVisibility(View.VISIBLE);
			}
			// Every row's column 1 is kept, whether it matches or not, and the list goes to the
			// middle pages (layouts 2 and 5).
			NotepadArray.add(c.getString(1));
			c.moveToNext();
		}
		c.close();
		mDbHelper.close();

		calendarContentLayout2.setNotepadArray(NotepadArray);
		calendarContentLayout5.setNotepadArray(NotepadArray);
		todayMsgLunarMsg.setText(chnDate.getGanzhiYear() + "年["
				+ chnDate.getShengXiao() + "年]" + chnDate.getGanzhiMonth()
				+ "月" + chnDate.getGanzhiDate() + "日");
		titleYearMonthBtn.setText(chnDate.getYear() + "年"
				+ getDubNumValue(chnDate.getMonth() + 1) + "月");
		// chnDate.getDay() indexes dayStr, so it must return a value from 0 to 6, with 0 for the
		// first label.
		todayMsgYMW.setText(chnDate.getYear() + "-"
				+ getDubNumValue(chnDate.getMonth() + 1) + " 星期"
				+ dayStr[chnDate.getDay()]);
		todayMsgD.setText(getDubNumValue(chnDate.getDate()));
		todayMsgLunarDate.setText("农历 " + chnDate.getYinliMonth() + " "
				+ chnDate.getYinliDate());

		// At most four entries are joined with commas, then the trailing comma is cut. Six entries
		// a to f give a,b,c,d. An empty array gives an empty string, because the cut only happens
		// when the length is above 0.
		String msg = "";
		String[] yijiArray = chnDate.getYi();
		// When getYi returns null this label is not set, so it keeps its previous text.
		if (yijiArray != null) {
			for (int i = 0; i < yijiArray.length; i++) {
				if (i < 4) {
					msg += yijiArray[i] + ",";
				}
			}
			if (yijiArray.length > 0)
				msg = msg.substring(0, msg.length() - 1);
			todayMsgOkMsg.setText(msg);
		}

		msg = "";
		yijiArray = chnDate.getJi();
		if (yijiArray != null) {
			for (int i = 0; i < yijiArray.length; i++) {
				if (i < 4) {
					msg += yijiArray[i] + ",";
				}
			}
			if (yijiArray.length > 0)
				msg = msg.substring(0, msg.length() - 1);
		}
		// Unlike the label above, this one is set even when the array is null, to an empty string.
		todayMsgNoMsg.setText(msg);

	}

}
