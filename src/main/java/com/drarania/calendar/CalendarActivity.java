/*
 * Runs a month-calendar screen with four parts: a title bar holding today, holiday-toggle and
 * year/month buttons; a panel for the selected day showing its number, lunar and ganzhi dates,
 * good-for and avoid lists and reminder buttons; a weekday header; and a three-page ViewPager of
 * CalendarContentLayout months. The selected day is held both in chnDate and in the static
 * curShow* fields, with the month 0-based. Controls that change the day update these fields, then
 * call showChnMsg to refresh the panel and, where the month can change, showChnDate to refresh the
 * pages. init places every view once, by scaling Calendar.ScreenWidth and ScreenHeight against a
 * 640 by 920 layout, from a message posted after onCreate. The pager keeps the previous, shown and
 * next months on pages 0, 1 and 2, and returns to page 1 after each swipe.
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
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.drarania.calendar.chndate.ChnDate;
import com.drarania.calendar.chndate.Holiday;
import com.drarania.calendar.db.DBHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * setOnChangeActivity must be given a listener before either reminder button is tapped, because
 * the click handlers call it without checking.
 */
public class CalendarActivity extends Activity {

    private AbsoluteLayout calendarLayout;
    private AbsoluteLayout titleLayout;
    private ImageView titleBGIV;
    private Button titleTotayBtn;
    private AbsoluteLayout.LayoutParams titleTotayBtnParams;
    private Button titleTotayCancelVacation;
    private AbsoluteLayout.LayoutParams titleTotayCancelVacationParams;
    private Button titleTotayShowVacation;
    private Button titleYearMonthBtn;
    private ImageView titleYearMonthIV;
    private AbsoluteLayout.LayoutParams titleYearMonthBtnParams;
    private AbsoluteLayout todayMsgLayout;
    private TextView todayMsgD;
    private TextView todayMsgLunarDate;
    private TextView todayMsgLunarMsg;
    private TextView todayMsgOkMsg;
    private TextView todayMsgOkTV;
    private TextView todayMsgNoMsg;
    private TextView todayMsgNoTv;
    private TextView todayMsgYMW;
    private ImageView todayMsgLine1;
    private ImageView todayMsgLine2;
    private TableLayout calendarTitleLayout;
    private TableRow calendarTitleTableRow;
    private View calendarLineView;
    private ViewPager mViewPager;
    private Button todayMsgAddBtn;
    private Button todayMsgStarBtn;
    private CalendarButton calendarBtn;
    private List<View> mListViews;
    private CalendarContentLayout calendarContentLayout1;
    private CalendarContentLayout calendarContentLayout2;
    private CalendarContentLayout calendarContentLayout3;
    private MyDatePicker datePicker;
    private AlertDialog.Builder showDatePickerBuilder;
    private AlertDialog datePickerDialog;
    private AwesomePagerAdapter awesomeAdapter;
    /**
     * Weekday labels from index 0, Sunday, to 6. They are used for the header row and are indexed
     * by chnDate.getDay() in the panel, so that value has to lie in 0..6.
     */
    private String[] dayStr = { "日", "一", "二", "三", "四", "五", "六" };
    private OnActivityChangedListener changedListener;
    /**
     * Today's date, captured once in onCreate with a 0-based month. The today button returns to
     * these values even if the screen stays open past midnight.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDate;
    /**
     * The day being shown, with a 0-based month. Being static, these values outlive this activity
     * instance and are shared by every instance in the process; onCreate treats curShowYear 0 as
     * not yet set.
     */
    public static int curShowYear;
    public static int curShowMonth;
    public static int curShowDate;
	private Date date;
	/**
	 * The only date showChnMsg reads, so it has to be updated before each call to that method.
	 */
	private ChnDate chnDate;
    /**
     * Reused date objects handed to the three pages; showChnDate and the pager overwrite them from
     * curShow* before each use.
     */
    private ChnDate prevChnDate;
    private ChnDate curChnDate;
    private ChnDate nextChnDate;
    private ChnDate vacationChnDate;
	/**
	 * Column 1 of every reminder row, rebuilt on each showChnMsg call and passed to the middle
	 * page.
	 */
	private ArrayList<String> notepadArray;
	/**
	 * Top y of the pager, just under the weekday header. It is computed in init and applied in
	 * setPagerAdapter.
	 */
	private int pagerAdapterY;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_layout);
        calendarLayout = (AbsoluteLayout) findViewById(R.id.calendar_layout);
        // Kept hidden until the handler has run init, so views are not seen before they are
        // positioned.
        calendarLayout.setVisibility(View.INVISIBLE);
        date = new Date();
        // Date.getYear() counts from 1900 and getMonth() is 0-based, so April 2012 gives 112 and
        // 3, which become ChnDate(2012, 3, day).
        if(curShowYear==0){
        	chnDate = new ChnDate(date.getYear() + 1900, date.getMonth() , date.getDate());
        }else{
        	chnDate = new ChnDate(curShowYear, curShowMonth , curShowDate);
        }
        curChnDate = new ChnDate(2012, 3, 20);	
        prevChnDate = new ChnDate(2012, 3, 20);
        nextChnDate = new ChnDate(2012, 3, 20);
        // Copies the starting day back so the statics and chnDate agree before init reads them.
        curShowYear = chnDate.getYear();
        curShowMonth = chnDate.getMonth();
        curShowDate = chnDate.getDate();
        vacationChnDate = new ChnDate(2012, 3, 20);
        todayYear = date.getYear() + 1900;
        todayMonth = date.getMonth();
        todayDate = date.getDate();
        // init runs 50 ms later from the handler instead of inside onCreate. Several placements in
        // init use getHeight(), which stays 0 until the views have been laid out.
        timer.schedule(task, 50);
    }
    
    Timer timer = new Timer();
    /**
     * Created during field initialisation on the main thread, so handleMessage, and therefore
     * init, runs on the UI thread, where views may be changed.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				init();
		        calendarLayout.setVisibility(View.VISIBLE);
				break;
			}

		};
	};
	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and never touches views itself.
	 */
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
     * Finds and sizes every view, attaches listeners, builds the weekday header and the three
     * month pages, then fills the panel and the pager. It must run only once, because each call
     * appends another set of header cells to the row.
     */
    private void init() {
        titleLayout = (AbsoluteLayout) findViewById(R.id.title_layout);
        AbsoluteLayout.LayoutParams titleLayoutParams = (AbsoluteLayout.LayoutParams) titleLayout.getLayoutParams();
        titleLayout.setLayoutParams(titleLayoutParams);

        titleBGIV = (ImageView) findViewById(R.id.title_bg_iv);
        AbsoluteLayout.LayoutParams titleBGIVParams = (AbsoluteLayout.LayoutParams) titleBGIV.getLayoutParams();
        // The title is 88/920 of the screen height. An 800 px tall screen gives 800*88/920 = 76
        // after integer division, and later rows stack below this.
        titleBGIVParams.height = Calendar.ScreenHeight * 88 /920;
        titleBGIV.setLayoutParams(titleBGIVParams);

        titleTotayBtn = (Button) findViewById(R.id.title_totay_btn);
        titleTotayBtnParams = (AbsoluteLayout.LayoutParams) titleTotayBtn.getLayoutParams();
        titleTotayBtnParams.x = 5;
        titleTotayBtnParams.width = Calendar.ScreenWidth * 90 / 640;
        titleTotayBtnParams.height = Calendar.ScreenHeight * 62 / 920;
        // Centres the button in the title. With a title of 76 and a button height of 800*62/920 =
        // 53, y = (76 - 53) / 2 = 11.
        titleTotayBtnParams.y = (titleBGIVParams.height - titleTotayBtnParams.height) / 2;
        titleTotayBtn.setLayoutParams(titleTotayBtnParams);
        titleTotayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets to the date captured in onCreate, then refreshes both the panel and all
                // three pages.
                curShowYear = todayYear;
                curShowMonth = todayMonth;
                curShowDate = todayDate;
                chnDate.setDate(todayDate);
                chnDate.setMonth(todayMonth);
                chnDate.setYear(todayYear);
                showChnMsg();
                showChnDate();
                // Reports a main_click event labelled today through MobclickAgent; the other
                // buttons report their own labels the same way.
                MobclickAgent.onEvent(CalendarActivity.this,"main_click", "today");
            }
        });

        titleTotayCancelVacation = (Button) findViewById(R.id.title_totay_cancel_vacation);
        // Starts hidden. It and the show-holiday button share one spot and swap visibility when
        // either is tapped.
        titleTotayCancelVacation.setVisibility(View.INVISIBLE);
        titleTotayCancelVacationParams = (AbsoluteLayout.LayoutParams) titleTotayCancelVacation.getLayoutParams();
        // 121/640 of the width, enlarged by 12/10. On a 480 px screen, 480*121/640 = 90, then
        // 90*12/10 = 108, so x = 480 - 108 - 3 = 369 leaves a 3 px right margin.
        titleTotayCancelVacationParams.width = Calendar.ScreenWidth * 121 / 640 * 12 / 10;
        titleTotayCancelVacationParams.x = Calendar.ScreenWidth - titleTotayCancelVacationParams.width - 3;
        titleTotayCancelVacationParams.height = (Calendar.ScreenHeight * 53 / 920) * 12 / 10;
        titleTotayCancelVacationParams.y = titleTotayBtnParams.y;
        titleTotayCancelVacation.setLayoutParams(titleTotayCancelVacationParams);
        titleTotayCancelVacation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideVacationDate();
                MobclickAgent.onEvent(CalendarActivity.this,"main_click", "holiday_hide");
            }
        });

        titleTotayShowVacation = (Button) findViewById(R.id.title_totay_show_vacation);
        // Reuses the cancel button's LayoutParams object, so both buttons occupy exactly the same
        // rectangle.
        titleTotayShowVacation.setLayoutParams(titleTotayCancelVacationParams);
        titleTotayShowVacation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showVacationDate();
                MobclickAgent.onEvent(CalendarActivity.this,"main_click", "holiday_show");
            }
        });


        titleYearMonthBtn = (Button) findViewById(R.id.title_year_month_btn);
        titleYearMonthBtnParams = (AbsoluteLayout.LayoutParams)titleYearMonthBtn.getLayoutParams();
        // Takes the width left after two holiday-button widths. With 108 each on a 480 px screen
        // the width is 264, and x = (480 - 264 - 25) / 2 = 95.
        titleYearMonthBtnParams.width = Calendar.ScreenWidth - titleTotayCancelVacationParams.width *2;
        titleYearMonthBtnParams.x = (Calendar.ScreenWidth - titleYearMonthBtnParams.width - 25) / 2;
        titleYearMonthBtnParams.y = 5;
        titleYearMonthBtn.setLayoutParams(titleYearMonthBtnParams);
		titleYearMonthBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new builder and a new picker are created on every tap, and the picker starts
				// at the shown day.
				showDatePickerBuilder = new AlertDialog.Builder(CalendarActivity.this);
				showDatePickerBuilder.setTitle(curShowYear + "年 "
						+ (curShowMonth+1) + "月 ");
				
				datePicker = new MyDatePicker(CalendarActivity.this);
				datePicker.init(curShowYear, curShowMonth, curShowDate,
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Keeps the dialog title in step with the picker. datePickerDialog
								// is assigned as soon as show() returns, which happens before any
								// user change can fire this listener.
								datePickerDialog.setTitle(year + "年 "
										+ (monthOfYear+1) + "月 ");
							}
						});
				showDatePickerBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Writes the picked day into chnDate, reads it back into the
								// statics so they hold whatever ChnDate stored, then refreshes the
								// panel and the pages.
								chnDate.setYear(datePicker.getYear());
								chnDate.setMonth(datePicker.getMonth());
								chnDate.setDate(datePicker.getDayOfMonth());
								curShowYear = chnDate.getYear();
								curShowMonth = chnDate.getMonth();
								curShowDate = chnDate.getDate();
								showChnMsg();
								showChnDate();
							}
						});
				showDatePickerBuilder
						.setNegativeButton(R.string.cancel, null);
				datePickerDialog = showDatePickerBuilder.setView(datePicker).show();
			}
		});
        titleYearMonthIV = (ImageView) findViewById(R.id.title_year_month_iv);
        AbsoluteLayout.LayoutParams titleYearMonthIVParams = (AbsoluteLayout.LayoutParams) titleYearMonthIV.getLayoutParams();
        titleYearMonthIVParams.width = Calendar.ScreenWidth * 20 / 640;
        titleYearMonthIVParams.height = Calendar.ScreenHeight * 17 / 920;
        // Integer division happens before the multiplication: 480 / 3 * 2 = 320.
        titleYearMonthIVParams.x = Calendar.ScreenWidth /3 * 2;
        // Centred on the year/month button's height at this moment, then moved 2 px lower.
        titleYearMonthIVParams.y = titleYearMonthBtnParams.y + (titleYearMonthBtn.getHeight()-titleYearMonthIVParams.height) / 2 + 2;
        titleYearMonthIV.setLayoutParams(titleYearMonthIVParams);

        todayMsgLayout = (AbsoluteLayout) findViewById(R.id.today_msg_layout);
        AbsoluteLayout.LayoutParams todayMsgLayoutParams = (AbsoluteLayout.LayoutParams)todayMsgLayout.getLayoutParams();
        // The panel sits directly under the title bar and is 157/920 of the screen height tall.
        todayMsgLayoutParams.y = titleBGIVParams.height;
        todayMsgLayoutParams.height = Calendar.ScreenHeight * 157 / 920;
        todayMsgLayout.setLayoutParams(todayMsgLayoutParams);

        todayMsgD = (TextView) findViewById(R.id.today_msg_d);
        AbsoluteLayout.LayoutParams todayMsgDParams = (AbsoluteLayout.LayoutParams)todayMsgD.getLayoutParams();
        // Centres the day number vertically in the panel using its measured height.
        todayMsgDParams.y = (todayMsgLayoutParams.height - todayMsgD.getHeight()) / 2;
        todayMsgDParams.width = Calendar.ScreenWidth * 180 / 640 +5;
        todayMsgD.setLayoutParams(todayMsgDParams);

        todayMsgYMW = (TextView) findViewById(R.id.today_msg_y_m_w);
	AbsoluteLayout.LayoutParams todayMsgYMWParams = (AbsoluteLayout.LayoutParams)todayMsgYMW.getLayoutParams();
        todayMsgYMWParams.y = ((todayMsgLayoutParams.height - todayMsgD.getHeight()) / 2 - todayMsgYMW.getHeight()) / 2;
        // This is the value kept: the year-month-weekday line ends 6 px inside the top of the day
        // number.
        todayMsgYMWParams.y = todayMsgDParams.y - todayMsgYMW.getHeight()+6;
        todayMsgYMWParams.width = todayMsgDParams.width;
        todayMsgYMW.setLayoutParams(todayMsgYMWParams);

        todayMsgLunarDate = (TextView) findViewById(R.id.today_msg_lunar_date);
        AbsoluteLayout.LayoutParams todayMsgLunarDateParams = (AbsoluteLayout.LayoutParams)todayMsgLunarDate.getLayoutParams();
        todayMsgLunarDateParams.y = todayMsgDParams.y + todayMsgD.getHeight() + ((todayMsgLayoutParams.height - todayMsgD.getHeight()) / 2  - todayMsgYMW.getHeight()) / 2;
        // The value kept here starts the lunar date 6 px above the bottom of the day number.
        todayMsgLunarDateParams.y = todayMsgDParams.y + todayMsgD.getHeight() -6;
        todayMsgLunarDateParams.width = todayMsgDParams.width;
        todayMsgLunarDate.setLayoutParams(todayMsgLunarDateParams);
        
        todayMsgLunarMsg = (TextView) findViewById(R.id.today_msg_lunar_msg);
        AbsoluteLayout.LayoutParams todayMsgLunarMsgParams = (AbsoluteLayout.LayoutParams)todayMsgLunarMsg.getLayoutParams();
        // The right column begins 10 px past the day-number column. The lunar message, both
        // dividers and both text rows share this x.
        todayMsgLunarMsgParams.x = todayMsgDParams.width + 10;
        todayMsgLunarMsgParams.y = todayMsgYMWParams.y + 2;
        todayMsgLunarMsg.setLayoutParams(todayMsgLunarMsgParams);

        todayMsgLine1 = (ImageView) findViewById(R.id.today_msg_line1);
        AbsoluteLayout.LayoutParams todayMsgLine1Params = (AbsoluteLayout.LayoutParams) todayMsgLine1.getLayoutParams();
        todayMsgLine1Params.x = todayMsgLunarMsgParams.x ;
        todayMsgLine1Params.width = Calendar.ScreenWidth - todayMsgDParams.width - 10;
        todayMsgLine1Params.y = todayMsgLunarMsgParams.y + todayMsgLunarMsg.getHeight() + 1;
        // The first divider is at one third of the panel height and the second at two thirds. Each
        // label row starts 2 px below its divider.
        todayMsgLine1Params.y = todayMsgLayoutParams.height / 3;
        todayMsgLine1.setLayoutParams(todayMsgLine1Params);

        todayMsgOkTV = (TextView)findViewById(R.id.today_msg_ok_tv);
        AbsoluteLayout.LayoutParams todayMsgOkTVParams = (AbsoluteLayout.LayoutParams) todayMsgOkTV.getLayoutParams();
        todayMsgOkTVParams.x = todayMsgLunarMsgParams.x;
        todayMsgOkTVParams.y = todayMsgLunarMsgParams.y + todayMsgLunarMsg.getHeight() + 2;
        todayMsgOkTVParams.y = todayMsgLine1Params.y + 2;
        todayMsgOkTV.setLayoutParams(todayMsgOkTVParams);
        TextPaint tp = todayMsgOkTV.getPaint(); 
        // Fake bold draws the label heavier without switching to a bold typeface.
        tp.setFakeBoldText(true);

        todayMsgOkMsg = (TextView)findViewById(R.id.today_msg_ok_msg);
        AbsoluteLayout.LayoutParams todayMsgOkMsgParams = (AbsoluteLayout.LayoutParams)todayMsgOkMsg.getLayoutParams();
        // The message text sits 25 px right of its label and 1 px lower.
        todayMsgOkMsgParams.x = todayMsgOkTVParams.x + 25;
        todayMsgOkMsgParams.y = todayMsgOkTVParams.y + 1;
        todayMsgOkMsg.setLayoutParams(todayMsgOkMsgParams);

        todayMsgLine2 = (ImageView) findViewById(R.id.today_msg_line2);
        AbsoluteLayout.LayoutParams todayMsgLine2Params = (AbsoluteLayout.LayoutParams) todayMsgLine2.getLayoutParams();
        todayMsgLine2Params.x = todayMsgLunarMsgParams.x ;
        todayMsgLine2Params.width = Calendar.ScreenWidth / 2;
        todayMsgLine2Params.y = todayMsgOkTVParams.y + todayMsgOkTV.getHeight();
        todayMsgLine2Params.y = todayMsgLayoutParams.height / 3 * 2;
        todayMsgLine2.setLayoutParams(todayMsgLine2Params);
        
        todayMsgNoTv = (TextView)findViewById(R.id.today_msg_no_tv);
        AbsoluteLayout.LayoutParams todayMsgNoTvParams = (AbsoluteLayout.LayoutParams) todayMsgNoTv.getLayoutParams();
        todayMsgNoTvParams.x = todayMsgLunarMsgParams.x;
        todayMsgNoTvParams.y = todayMsgOkTVParams.y + todayMsgOkTV.getHeight();
        todayMsgNoTvParams.y = todayMsgLine2Params.y + 2;
        todayMsgNoTv.setLayoutParams(todayMsgNoTvParams);	
        tp = todayMsgNoTv.getPaint(); 
        tp.setFakeBoldText(true);

        todayMsgNoMsg = (TextView)findViewById(R.id.today_msg_no_msg);
        AbsoluteLayout.LayoutParams todayMsgNoMsgParams = (AbsoluteLayout.LayoutParams)todayMsgNoMsg.getLayoutParams();
        todayMsgNoMsgParams.x = todayMsgOkTVParams.x + 25;
        todayMsgNoMsgParams.y = todayMsgNoTvParams.y + 1;
        todayMsgNoMsg.setLayoutParams(todayMsgNoMsgParams);
        
        todayMsgAddBtn = (Button)findViewById(R.id.today_msg_add_btn);
        AbsoluteLayout.LayoutParams todayMsgAddBtnParams = (AbsoluteLayout.LayoutParams) todayMsgAddBtn.getLayoutParams();
        // The button is square and sized from the screen height. It sits 5 px from the panel's
        // right and bottom edges.
        todayMsgAddBtnParams.width = Calendar.ScreenHeight * 85 / 920 ;
        todayMsgAddBtnParams.height = todayMsgAddBtnParams.width;
        todayMsgAddBtnParams.x = Calendar.ScreenWidth - todayMsgAddBtnParams.width - 5;
        todayMsgAddBtnParams.y = todayMsgLayoutParams.height - todayMsgAddBtnParams.height - 5;
        todayMsgAddBtn.setLayoutParams(todayMsgAddBtnParams);
        todayMsgAddBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 // Asks the listener to switch to the add-reminder screen using the key
				 // addNotepadItem.
				 changedListener.onChangeActivity("addNotepadItem");
				 MobclickAgent.onEvent(CalendarActivity.this,"main_click", "reminder_add");
			}
        });

        todayMsgStarBtn = (Button)findViewById(R.id.today_msg_star_btn);
        AbsoluteLayout.LayoutParams todayMsgStarBtnParams = (AbsoluteLayout.LayoutParams) todayMsgStarBtn.getLayoutParams();
        todayMsgStarBtnParams.width = todayMsgAddBtnParams.width;
        todayMsgStarBtnParams.height = todayMsgAddBtnParams.width;
        todayMsgStarBtnParams.x = todayMsgAddBtnParams.x - todayMsgStarBtnParams.width - 5;
        todayMsgStarBtnParams.y = todayMsgAddBtnParams.y;
        todayMsgStarBtn.setLayoutParams(todayMsgAddBtnParams);
        todayMsgStarBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
	        	 // The star button appears only when the shown day has a reminder, and it asks the
	        	 // listener for the reminder list.
	        	 changedListener.onChangeActivity("showNotepadItem");
	        	 MobclickAgent.onEvent(CalendarActivity.this,"main_click", "reminder_list");
			}
        	
        });
        
        calendarTitleLayout = (TableLayout) findViewById(R.id.calendar_title_layout);
        calendarTitleTableRow = (TableRow) findViewById(R.id.calendar_title);
        // All seven header buttons share this one params object, and all separators share the line
        // params.
        TableRow.LayoutParams weekTitleParams = new TableRow.LayoutParams();
        weekTitleParams.height = Calendar.ScreenHeight * 46 / 920;    
        TableRow.LayoutParams weekTitleLineParams = new TableRow.LayoutParams();
        weekTitleLineParams.width = 1;
        weekTitleLineParams.height = weekTitleParams.height;
        // Each day label is followed by a 1 px wide separator, so the row gets 14 children,
        // including a separator after the last label.
        for (int index=0;index < dayStr.length;index++) {
            Button weekTitleBtn = new Button(this);
            weekTitleBtn.setText(dayStr[index]);
            weekTitleBtn.setPadding(1, 1, 1, 1);
            weekTitleBtn.setTextColor(0xff999999);
            weekTitleBtn.setBackgroundResource(R.drawable.d8);
            weekTitleBtn.setLayoutParams(weekTitleParams);
            calendarTitleTableRow.addView(weekTitleBtn);
            calendarLineView = new View(this);
            calendarLineView.setBackgroundResource(R.color.calendar_line);
            calendarLineView.setLayoutParams(weekTitleLineParams);
            calendarTitleTableRow.addView(calendarLineView);
        }

        AbsoluteLayout.LayoutParams calendarTitleLayoutParams = (AbsoluteLayout.LayoutParams) calendarTitleLayout.getLayoutParams();
    	// Places the header directly below the panel.
    	calendarTitleLayoutParams.y = todayMsgLayoutParams.y + todayMsgLayoutParams.height;
        calendarTitleLayout.setLayoutParams(calendarTitleLayoutParams);     

        // The pager starts 1 px below the header row.
        pagerAdapterY = calendarTitleLayoutParams.y + weekTitleParams.height + 1;

        
        // Page 0 shows the previous month, page 1 the shown month and page 2 the next month. Only
        // the middle page gets a date-change listener and the reminder list.
        calendarContentLayout1 = new CalendarContentLayout(this);
        calendarContentLayout2 = new CalendarContentLayout(this);
        calendarContentLayout2.setOnChangeDate(new CalendarContentLayout.OnDateChangedListener() {
			
			// Ignores dateText, rebuilds chnDate from the static curShow* fields, then refreshes
			// only the panel and not the pages.
			public void onChangeDate(final String dateText) {
			             chnDate.setDate(curShowDate);
			             chnDate.setMonth(curShowMonth);
                         chnDate.setYear(curShowYear);
                         showChnMsg();
			}
		});
        calendarContentLayout3 = new CalendarContentLayout(this);
        
        // Fills the panel before setPagerAdapter. showChnMsg also passes the reminder list to the
        // middle page.
        showChnMsg();
        setPagerAdapter();
    }

    /**
     * Stores the receiver of the reminder buttons' requests; a later call replaces it.
     */
    public void setOnChangeActivity(OnActivityChangedListener listener) {
        changedListener = listener;
    }   
    
 
    /**
     * Fills the pages before the adapter is attached. The adapter's constructor registers itself
     * on mViewPager, so that field has to be set first. Starting on item 1 leaves one page on each
     * side to swipe to.
     */
    private void setPagerAdapter() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        showChnDate();
        mListViews = new ArrayList<View>();
        mListViews.add(calendarContentLayout1);
        mListViews.add(calendarContentLayout2);
        mListViews.add(calendarContentLayout3);
        awesomeAdapter = new AwesomePagerAdapter();
        mViewPager.setAdapter(awesomeAdapter);

        AbsoluteLayout.LayoutParams mViewPagerParams = (AbsoluteLayout.LayoutParams) mViewPager.getLayoutParams();
        mViewPagerParams.y = pagerAdapterY;
        mViewPager.setLayoutParams(mViewPagerParams);
        mViewPager.setCurrentItem(1);
    }

    /**
     * Serves the three fixed pages and listens to its own pager. onPageSelected moves the shown
     * month as soon as a side page is chosen, and onPageScrollStateChanged refills the pages and
     * returns to the middle page once scrolling stops.
     */
    private class AwesomePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        public AwesomePagerAdapter() {
            mViewPager.setOnPageChangeListener(this);
            // Matches the setCurrentItem(1) call in setPagerAdapter.
            currentItem = 1;
            isAutoScroll = false;
        }

        // Once a swipe settles on a side page, jump back to the middle page and refill all three months
        public void onPageScrollStateChanged(int state) {
            // Only the idle state counts. isAutoScroll is set before the programmatic jump and
            // stays true until a side page is selected again, so further idle events cause no
            // second refill.
            if(state==ViewPager.SCROLL_STATE_IDLE){
                if (!isAutoScroll) {
                    Log.e("calendar", "start autoscroll");
                    if (currentItem==0) {
                        curChnDate.setYear(curShowYear);
                        curChnDate.setMonth(curShowMonth);
                        curChnDate.setDate(curShowDate);
                        // The middle page gets the new month before the non-animated jump, so the
                        // view that appears at position 1 already shows that month.
                        calendarContentLayout2.showChnDate(curChnDate);
                        Log.e("calendar", "scroll to 1");
                        isAutoScroll = true;
                        // Passing false switches pages without animation. It selects position 1,
                        // which onPageSelected only records.
                        mViewPager.setCurrentItem(1, false);
                        prevChnDate.setYear(curShowYear);
                        prevChnDate.setMonth(curShowMonth-1);
                        prevChnDate.setDate(curShowDate);
                        // Same clamp as in showChnDate: if the previous month lacks this day, its
                        // last day is used instead.
                        if (prevChnDate.getDate() != curShowDate) prevChnDate.setDate(0);
                        calendarContentLayout1.showChnDate(prevChnDate);
                        nextChnDate.setYear(curShowYear);
                        nextChnDate.setMonth(curShowMonth+1);
                        nextChnDate.setDate(curShowDate);
                        if (nextChnDate.getDate() != curShowDate) nextChnDate.setDate(0);
                        calendarContentLayout3.showChnDate(nextChnDate);
                    } else if (currentItem == 2) {
                        nextChnDate.setYear(curShowYear);
                        nextChnDate.setMonth(curShowMonth+1);
                        nextChnDate.setDate(curShowDate);
                        if (nextChnDate.getDate() != curShowDate) nextChnDate.setDate(0);
                        calendarContentLayout3.showChnDate(nextChnDate);
                        Log.e("calendar", "scroll to 1");
                        isAutoScroll = true;
                        mViewPager.setCurrentItem(1, false);
                        prevChnDate.setYear(curShowYear);
                        prevChnDate.setMonth(curShowMonth-1);
                        prevChnDate.setDate(curShowDate);
                        if (prevChnDate.getDate() != curShowDate) prevChnDate.setDate(0);
                        calendarContentLayout1.showChnDate(prevChnDate);
                        curChnDate.setYear(curShowYear);
                        curChnDate.setMonth(curShowMonth);
                        curChnDate.setDate(curShowDate);
                        calendarContentLayout2.showChnDate(curChnDate);
                        
                    }
                }
            }
        }
 
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * The last selected position, read when scrolling goes idle.
         */
        private int currentItem;
        /**
         * True from the jump back to page 1 until the next selection of a side page.
         */
        private boolean isAutoScroll;
        /**
         * Keeps the day and moves chnDate one month back or forward; a day past the end of a
         * shorter month, which ChnDate rolls into the next one, becomes that month's last day
         * (setDate(0)). curShowMonth, curShowYear and curShowDate are then read back from chnDate,
         * not computed here, so they take whatever ChnDate holds after a January or December step.
         */
        public void onPageSelected(int position) {
            currentItem = position;
            // Selecting either side page re-arms the idle handler.
            if (position != 1) {
                isAutoScroll = false;
            }
            // Example: with March 31 shown, a swipe to page 0 sets month 1 with day 31; the day no
            // longer reads 31, so setDate(0) gives February's last day, 28 or 29.
            if (position==0) {
                chnDate.setDate(curShowDate);
                chnDate.setYear(curShowYear);
                chnDate.setMonth(curShowMonth-1);
                if (chnDate.getDate() != curShowDate) chnDate.setDate(0);
                curShowMonth = chnDate.getMonth();
                curShowYear = chnDate.getYear();
                curShowDate = chnDate.getDate();
                // Only the panel is refreshed here; the pages are refilled when the scroll
                // settles.
                showChnMsg();
            } else if(position==2){
                chnDate.setDate(curShowDate);
                chnDate.setYear(curShowYear);
                chnDate.setMonth(curShowMonth+1);
                if (chnDate.getDate() != curShowDate) chnDate.setDate(0);
                curShowMonth = chnDate.getMonth();
                curShowYear = chnDate.getYear();
                curShowDate = chnDate.getDate();
                showChnMsg();
            } 
        }
 
        public void finishUpdate(View container) {
        }
 
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
 
        /**
         * Returning null means the pager saves no adapter state. After the activity is recreated,
         * the shown month comes from the static curShow* fields read in onCreate.
         */
        public Parcelable saveState() {
            return null;
        }
 
        public void startUpdate(View container) {
        }
 
        @Override
        public int getCount() {
            // Always 3, the size of mListViews.
            return mListViews.size();
        }
 
        /**
         * Adds the page at index 0 of the pager and returns the view itself as the key, so
         * isViewFromObject matches pages by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        /**
         * Removes the page from the pager; it stays in mListViews and is added again when needed.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Pads a value to two digits for display: 4 gives 04, and 12 stays 12.
     */
    private String getDubNumValue(int value) {
        return (value < 10) ? "0" + value : value + "";
    }

    /**
     * Redraws the panel from chnDate and reloads every reminder from the database on each call.
     * The add button shows by default, and the star button replaces it when any reminder row
     * matches the shown day.
     */
    private void showChnMsg() {
        todayMsgAddBtn.setVisibility(View.VISIBLE);
        todayMsgStarBtn.setVisibility(View.INVISIBLE);
        DBHelper dbHelper = new DBHelper(this);
        // The helper is opened on each call and closed at the end, after the cursor.
        dbHelper.open(this);
        Cursor mCursor = dbHelper.loadAll();
        mCursor.moveToFirst();
        notepadArray = new ArrayList<String>();
        while (!mCursor.isAfterLast()) {
        	// Column 1 is compared with an unpadded key built from chnDate, with the month made
        	// 1-based. For example, 0-based month 3, day 5 of 2012 gives 2012年4月5日.
        	if(mCursor.getString(1).equals(chnDate.getYear() +"年"+ (chnDate.getMonth()+1) +"月"+ chnDate.getDate()+"日")){
        		todayMsgAddBtn.setVisibility(View.INVISIBLE);
        		todayMsgStarBtn.setVisibility(View.VISIBLE);
        	}
                // Every row is added whether or not it matches, so the middle page receives all
                // reminder dates.
                notepadArray.add(mCursor.getString(1));
                mCursor.moveToNext();
        }
        mCursor.close();
        dbHelper.close();
        calendarContentLayout2.setNotepadArray(notepadArray);
        todayMsgLunarMsg.setText(chnDate.getGanzhiYear() + "年" + "[" + chnDate.getShengXiao() + "年]" + chnDate.getGanzhiMonth() + "月" + chnDate.getGanzhiDate() + "日");
        titleYearMonthBtn.setText(chnDate.getYear() + "年"+getDubNumValue(chnDate.getMonth()+1)+"月");
        // Unlike the reminder key above, the month is zero-padded here, and the weekday label
        // comes from dayStr.
        todayMsgYMW.setText(chnDate.getYear() + "-" + getDubNumValue(chnDate.getMonth()+1) + " 星期"+dayStr[chnDate.getDay()]);
        todayMsgD.setText(getDubNumValue(chnDate.getDate()));
        todayMsgLunarDate.setText("农历 " + chnDate.getYinliMonth() + " " + chnDate.getYinliDate());
        String msg = "";
        // Keeps at most the first four good-for entries, joined by commas; with six entries, only
        // a,b,c,d is shown.
        String[] yijiArray = chnDate.getYi();
        if (yijiArray != null) {
        for (int index = 0;index < yijiArray.length;index++) {
            if (index < 4) {
                msg += yijiArray[index] + ",";
            }
        }
        // Drops the trailing comma. This step is skipped for an empty array, where msg is empty
        // and substring(0, -1) would throw.
        if (yijiArray.length > 0) {
            msg = msg.substring(0, msg.length() - 1);
        }
        // This call is inside the null check, so if getYi() returns null the previous text stays
        // on screen.
        todayMsgOkMsg.setText(msg);
        }
        msg = "";
        yijiArray = chnDate.getJi();
        if (yijiArray != null) {
        for(int index = 0;index < yijiArray.length;index++) {
            if (index < 4) {
                msg += yijiArray[index] + ",";
            }
        }
        if (yijiArray.length > 0) {
            msg = msg.substring(0, msg.length() - 1);
        }
        }
        // This call is outside the null check, so a null from getJi() clears the avoid line.
        todayMsgNoMsg.setText(msg);
    }

    /**
     * Refills all three pages from the curShow* fields, keeping the day and shifting the month by
     * −1, 0 and +1; a day that a shorter month lacks becomes its last day.
     */
    private void showChnDate() {
        // Example: with March 31 shown, page 0 gets February's last day, page 1 gets March 31 and
        // page 2 gets April 30.
        prevChnDate.setYear(curShowYear);
        prevChnDate.setMonth(curShowMonth-1);
        prevChnDate.setDate(curShowDate);
        if (prevChnDate.getDate() != curShowDate) prevChnDate.setDate(0);
        calendarContentLayout1.showChnDate(prevChnDate);
        curChnDate.setYear(curShowYear);
        curChnDate.setMonth(curShowMonth);
        curChnDate.setDate(curShowDate);
        calendarContentLayout2.showChnDate(curChnDate);
        nextChnDate.setYear(curShowYear);
        nextChnDate.setMonth(curShowMonth+1);
        nextChnDate.setDate(curShowDate);
        if (nextChnDate.getDate() != curShowDate) nextChnDate.setDate(0);
        calendarContentLayout3.showChnDate(nextChnDate);   	
    }

   
    /**
     * Swaps the buttons whatever the year, but the middle page marks holidays only when the shown
     * year equals Holiday.getHolidayYear().
     */
    private void showVacationDate() {
        titleTotayCancelVacation.setVisibility(View.VISIBLE);
        titleTotayShowVacation.setVisibility(View.INVISIBLE);
        if (curShowYear == Holiday.getHolidayYear()) {
            calendarContentLayout2.showVacationDate();
        }
    }

    /**
     * Reverse of showVacationDate, with the same year check applied to the middle page only.
     */
    private void hideVacationDate() {
        titleTotayShowVacation.setVisibility(View.VISIBLE);
        titleTotayCancelVacation.setVisibility(View.INVISIBLE);
        if (curShowYear == Holiday.getHolidayYear()) {
            calendarContentLayout2.hideVacationDate();
        }
    }

    /**
     * Receives the string keys addNotepadItem and showNotepadItem from the two reminder buttons.
     */
    public interface OnActivityChangedListener {
        void onChangeActivity(String activity);
    }

}
