/*
 * Builds a fixed six-by-seven grid of CalendarButton cells and redraws it for the month a ChnDate
 * points at, giving each cell a lunar date, solar term, jiufu or festival label and a notepad
 * marker. showChnDate walks one shared ChnDate day by day across all 42 cells and copies each
 * position into a button through setCurDatePro. curShowYear, curShowMonth and curShowDate hold the
 * selected day and decide highlighting and which cells count as the shown month. A vacation mode
 * overlays holiday and workday marks and ignores cell clicks until hideVacationDate redraws.
 */
package com.drarania.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.drarania.calendar.chndate.ChnDate;
import com.drarania.calendar.chndate.Holiday;

import java.util.ArrayList;

public class CalendarContentLayout extends TableLayout {

	private final Context mcontext;
	private ChnDate chnDate;
	/**
	 * Scratch references reused by the drawing loops; they hold whichever row, cell or separator
	 * was last touched.
	 */
	private TableRow calendarContentTableRow;
	private View calendarLineView;
	private CalendarButton calendarBtn;
	/**
	 * Each row has 14 children, cells at even indices and separators at odd ones, which every loop
	 * below relies on.
	 */
	private ArrayList<TableRow> calendarRowList;
	private TableLayout calendarContentLayout;
	/**
	 * While true, clicks are ignored and showChnDate reapplies the overlay after each redraw.
	 */
	private boolean showVacationBoo = false;
	private OnDateChangedListener changedListener;
	
	/**
	 * showChnDate reloads these from the ChnDate it is given, overwriting what the setters stored.
	 */
	private int curShowYear,curShowMonth,curShowDate;
	private ArrayList<String> notepadArray;
	
	public CalendarContentLayout(Context context) {
		this(context, null);
	}

	public CalendarContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		LayoutInflater.from(context).inflate(R.layout.calendar_content_layout, this, true);

		calendarContentLayout = (TableLayout) findViewById(R.id.calendar_content_tablelayout);
		initUI();
	}
	
	public void initUI() {
		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams();
		tableLayoutParams.width = Calendar.ScreenWidth;
		tableLayoutParams.height = 1;

		TableRow.LayoutParams buttonLayoutParams = new TableRow.LayoutParams();
		// On a 1920-pixel-high screen a cell is 1920*88/920 = 183 pixels after integer division;
		// one params object is shared by all 42 cells.
		int buttonHeight = Calendar.ScreenHeight * 88 / 920;
		buttonLayoutParams.height = buttonHeight;

		TableRow.LayoutParams hLineLayoutParams = new TableRow.LayoutParams();
		hLineLayoutParams.width = 1;
		hLineLayoutParams.height = buttonHeight;

		calendarRowList = new ArrayList<TableRow>();

		// 6 rows of 7 day buttons, each button followed by a 1px separator view
		for (int i = 0; i < 6; i++) {
			calendarContentTableRow = new TableRow(mcontext);
			calendarRowList.add(calendarContentTableRow);
			
			TableLayout.LayoutParams tableRowLayoutParams = new TableLayout.LayoutParams();
			tableRowLayoutParams.width = Calendar.ScreenWidth;
			tableRowLayoutParams.height = Calendar.ScreenHeight * 88 / 920;
			calendarContentTableRow.setLayoutParams(tableRowLayoutParams);

			calendarContentLayout.addView(calendarContentTableRow);
			
			for (int j = 0; j < 7; j++) {
				calendarBtn = new CalendarButton(mcontext);
				calendarBtn.setPadding(1, 1, 1, 1);
				calendarBtn.setBackgroundResource(R.drawable.d9_0);
				calendarBtn.setLayoutParams(buttonLayoutParams);
				// Copies the cell's stored date into chnDate and the static CalendarActivity
				// fields, notifies changedListener and redraws, so clicking a cell of a
				// neighbouring month switches the grid to that month. chnDate and changedListener
				// must both be set before the first click.
				calendarBtn.setOnTargetClickListener(new CalendarButton.OnTargetClickListener() {
					@Override
					public void onTargetClick(CalendarButton v) {
						if (!showVacationBoo) {
							chnDate.setMonth(v.getMonth());
							chnDate.setDate(v.getDate());
							chnDate.setYear(v.getYear());
							CalendarActivity.curShowDate=v.getDate();
							CalendarActivity.curShowMonth=v.getMonth();
							CalendarActivity.curShowYear=v.getYear();
							changedListener.onChangeDate("");
							showChnDate(chnDate);
						}
					}
				});

				calendarContentTableRow.addView(calendarBtn);

				calendarLineView = new View(mcontext);
				calendarLineView.setBackgroundResource(R.color.calendar_line);
				calendarLineView.setLayoutParams(hLineLayoutParams);
				calendarContentTableRow.addView(calendarLineView);
			}
			
			View tableLine = new View(mcontext);
			tableLine.setLayoutParams(tableLayoutParams);
			calendarContentLayout.addView(tableLine);
		}
	}
	
	
	
	public void setCurShowYear(int y){
		curShowYear=y;
	}
	
	public void setCurShowMonth(int m){
		curShowMonth=m;
	}
	
	public int getCurShowMonth(){
		return curShowMonth;
	}
	
	public void setCurShowDate(int d){
		curShowDate=d;
	}
	
	
	
	
	
	public void setNotepadArray(ArrayList<String> notepadArr){
		notepadArray=notepadArr;
	}
	
	public interface OnDateChangedListener{
		public void onChangeDate(String target);
	}
	
	public void setOnChangeDate(OnDateChangedListener dateChangeListener) {
		this.changedListener = dateChangeListener;
	}
	
	/**
	 * The given ChnDate is kept as chnDate and mutated: it is moved to the 1st to find the start
	 * column, then stepped cell by cell, ending on the last cell's date.
	 */
	public void showChnDate(ChnDate nowChnDate) {
		chnDate = nowChnDate;
		curShowYear=chnDate.getYear();
		curShowMonth=chnDate.getMonth();
		curShowDate=chnDate.getDate();
		int chnDay;
		chnDate.setDate(1);
		// chnDay is both the weekday of the 1st and its column; with chnDay 3, columns 0 to 2 get
		// preceding days and the 1st lands in column 3.
		chnDay = chnDate.getDay();
		
		// trailing days of the previous month in the first row
		calendarContentTableRow = calendarRowList.get(0);
		// Child index j is column*2, so only even j are cells; each steps the date back by one,
		// filling columns chnDay-1 down to 0. With chnDay 0 the loop does not run.
		for (int j = chnDay * 2 - 1; j >= 0; j--) {
			if (j % 2 == 0) {
				chnDate.setDate(chnDate.getDate() - 1);
				calendarBtn = (CalendarButton) calendarContentTableRow.getChildAt(j);
				calendarBtn.setDateColor(0xFFBBBBBB);
				calendarBtn.setChndateColor(0xFFBBBBBB);
				calendarBtn.setBackgroundColor(0xFFE5E5E5);
				setCurDatePro(calendarBtn);
			}
		}

		// The backward walk only ran when chnDay > 0, and only then is the month moved forward by
		// one before the shown month is filled from the 1st.
		chnDate.setDate(1);
		if (chnDay > 0) {
			chnDate.setMonth(chnDate.getMonth() + 1);	
		}
		
		for (int k = chnDay * 2; k < 14; k++) {
			calendarContentTableRow = calendarRowList.get(0);
			if (k % 2 == 0) {
				// Column k/2 holds date k/2 - chnDay + 1; with chnDay 3, k = 6 gives the 1st and k
				// = 12 the 4th.
				chnDate.setDate(k/2 - chnDay + 1);
				calendarBtn = (CalendarButton) calendarContentTableRow.getChildAt(k);
				calendarBtn.setChndateColor(0xFFBBBBBB);
				if (chnDate.getDay() == 0 || chnDate.getDay() == 6) {
					calendarBtn.setDateColor(0xFF426BC3);
				}
				else {
					calendarBtn.setDateColor(0xFF000000);
				}
				calendarBtn.setBackgroundResource(R.drawable.d9_0);
				// This part of row 0 only holds the 1st onward, so comparing the date alone finds
				// the selected day.
				if (curShowDate == chnDate.getDate()) {
					calendarBtn.setBackgroundResource(R.drawable.d9_1);
					calendarBtn.setDateColor(0xFFFFFFFF);
					calendarBtn.setChndateColor(0xFFFFFFFF);
				}
				setCurDatePro(calendarBtn);
			}
		}

		for (int i = 1; i < 6; i++) {
			calendarContentTableRow = calendarRowList.get(i);
			for (int j = 0; j < 14; j++) {
				if (j % 2 == 0) {
					// Continues from the last date of row 0 (7 - chnDay); cells whose month no
					// longer equals curShowMonth get the out-of-month style and no highlight.
					chnDate.setDate(chnDate.getDate() + 1);
					calendarBtn = (CalendarButton) calendarContentTableRow.getChildAt(j);
					calendarBtn.setChndateColor(0xFFBBBBBB);
					if (curShowMonth== chnDate.getMonth()) {
						if (chnDate.getDay() == 0 || chnDate.getDay() == 6) {
							calendarBtn.setDateColor(0xFF426BC3);							
						}
						else {
							calendarBtn.setDateColor(0xFF000000);
						}

						calendarBtn.setBackgroundResource(R.drawable.d9_0);
						
						if (curShowDate == chnDate.getDate()) {
							calendarBtn.setBackgroundResource(R.drawable.d9_1);
							calendarBtn.setDateColor(0xFFFFFFFF);
							calendarBtn.setChndateColor(0xFFFFFFFF);
						}
					} else {
						calendarBtn.setDateColor(0xFFBBBBBB);
						calendarBtn.setBackgroundColor(0xFFE5E5E5);
					}
					setCurDatePro(calendarBtn);
				}
			}			
		}
		// The loops above reset every cell's colors and background, so the overlay has to be drawn
		// again.
		if (showVacationBoo) {
			showVacationDate();
		}
		
	}
	
	/**
	 * Label priority: a solar term, then a jiufu label over it, then the first short solar
	 * festival name over both; lunar festivals only if none applied, else the lunar date, or the
	 * lunar month when that date is 初一. Red text and the festival flag go only to cells of
	 * curShowMonth other than the selected date.
	 */
	private void setCurDatePro(CalendarButton tempCalendarBtn) {
		int day = chnDate.getDay();
		int date = chnDate.getDate();
		int year = chnDate.getYear();
		int month = chnDate.getMonth();
		String yinliDate = chnDate.getYinliDate();
		tempCalendarBtn.setDateText(String.valueOf(date));
		tempCalendarBtn.setDate(date);
		tempCalendarBtn.setMonth(month);
		tempCalendarBtn.setYear(year);
		tempCalendarBtn.setDay(day);
		// Cleared first so a flag from the previous redraw does not survive on a reused cell.
		tempCalendarBtn.setFestivalsJieqiJiufu(false);
		ArrayList<ChnDate.Festival> solarFestivals = chnDate.getFestivalsSolar();
		ArrayList<ChnDate.Festival> lunarFestivals = chnDate.getFestivalsLunar();
		boolean festivals_boo = false;
		String tempJieqistr = chnDate.getJieqi();
		String jiufustr = chnDate.getJiuFu();
		if (tempJieqistr != null) {
			festivals_boo = true;
			tempCalendarBtn.setChndateText(tempJieqistr);
			if (month == curShowMonth) {
				if (curShowDate != date) {
					tempCalendarBtn.setChndateColor(0xFFD23433);
					tempCalendarBtn.setFestivalsJieqiJiufu(true);
				}
			}
		}
		if (jiufustr!=null) {
			festivals_boo = true;
			tempCalendarBtn.setChndateText(jiufustr);
			if (month == curShowMonth) {
				if (curShowDate != date) {
					tempCalendarBtn.setChndateColor(0xFFD23433);
					tempCalendarBtn.setFestivalsJieqiJiufu(true);
				}
			}
		}
		// only festival names shorter than 4 characters fit on the button
		for (int i = 0; i < solarFestivals.size(); i++) {
			if (solarFestivals.get(i).name.length() < 4) {
				festivals_boo = true;
				tempCalendarBtn.setChndateText(solarFestivals.get(i).name);
				if (month == curShowMonth) {
					if (curShowDate != date) {
						tempCalendarBtn.setChndateColor(0xFFD23433);
						tempCalendarBtn.setFestivalsJieqiJiufu(true);
					}
				}
				break;
			}
		}
		if (!festivals_boo) {
			for (int i = 0; i < lunarFestivals.size(); i++) {
				if (lunarFestivals.get(i).name.length() < 4) {
					festivals_boo = true;
					tempCalendarBtn.setChndateText(lunarFestivals.get(i).name);
					if (month == curShowMonth) {
						if (curShowDate != date) {
							tempCalendarBtn.setChndateColor(0xFFD23433);
							tempCalendarBtn.setFestivalsJieqiJiufu(true);
						}
					}
					break;
				}
			}
		}
		
		if (!festivals_boo) {
			if (yinliDate.equals("初一")) {
				tempCalendarBtn.setChndateText(String.valueOf(chnDate.getYinliMonth()));
			}
			else {					
				tempCalendarBtn.setChndateText(String.valueOf(chnDate.getYinliDate()));
			}
		}
		// Cleared, then set only on an exact key match; month 0 and date 5 build a key ending in
		// 1月5日.
		String reminderDates="";
		tempCalendarBtn.setNotepadSign(false);
		if (notepadArray!=null) {
			for (int i = 0; i < notepadArray.size(); i++) {
				reminderDates = notepadArray.get(i);
				String selectDates=year+"年"+(month+1)+"月"+date+"日";
				if (reminderDates.equals(selectDates)) {
					tempCalendarBtn.setNotepadSign(true);
					break;
				}
			}
		}
	}

	/**
	 * Only cells of curShowMonth are restyled, matched by month and date alone; the lists are used
	 * only when Holiday's year equals curShowYear, otherwise the cells just get plain weekday or
	 * weekend colors. A holiday match wins over a workday match.
	 */
	public void showVacationDate() {
		showVacationBoo = true;
		
		int curHolidayYear=Holiday.getHolidayYear();
		ArrayList<ChnDate> holidays = null;
		ArrayList<ChnDate> workdays = null;
		if (curHolidayYear==curShowYear) {
			holidays=Holiday.getAllHolidays();
			workdays=Holiday.getAllWorkdays();
		}else {
			holidays=new ArrayList<ChnDate>();
			workdays=new ArrayList<ChnDate>();
		}

		for (int i = 0; i < 6; i++) {
			calendarContentTableRow = calendarRowList.get(i);
			for (int j = 0; j < 14; j++) {
				if (j % 2 == 0) {
					calendarBtn = (CalendarButton) calendarContentTableRow.getChildAt(j);
					if (calendarBtn.getMonth()==curShowMonth) {//当前月的设置
						if (calendarBtn.getMonth()==curShowMonth && calendarBtn.getDate()==curShowDate) {//选中日的设置
							// showChnDate drew the selected cell's labels highlighted; this resets
							// its secondary label before the holiday and workday checks.
							calendarBtn.setChndateColor(0xFFBBBBBB);
						}
						
						if (calendarBtn.getDay()==0 || calendarBtn.getDay()==6) {//周末
							calendarBtn.setDateColor(0xFF426BC3);							
						}
						else {
							calendarBtn.setDateColor(0xFF000000);
						}

						calendarBtn.setBackgroundResource(R.drawable.d9_0);
						
						boolean holdayWorkday=false;
						if (holidays!=null) {
							for (int m = 0; m < holidays.size(); m++) {
								if (calendarBtn.getMonth()==holidays.get(m).getMonth() && calendarBtn.getDate()==holidays.get(m).getDate()) {
									holdayWorkday=true;
									if (!calendarBtn.getFestivalsJieqiJiufu()) {
										calendarBtn.setChndateText("放假");
									}
									
									calendarBtn.setDateColor(0xFFFFFFFF);
									calendarBtn.setChndateColor(0xFFFFFFFF);
									calendarBtn.setBackgroundResource(R.drawable.d9_1);
								}
							}
						}
						if (workdays!=null) {
							if (!holdayWorkday) {
								for (int m = 0; m < workdays.size(); m++) {
									if (calendarBtn.getMonth()==workdays.get(m).getMonth() && calendarBtn.getDate()==workdays.get(m).getDate()) {
										calendarBtn.setChndateText("上班");
										calendarBtn.setDateColor(0xFFFFFFFF);
										calendarBtn.setChndateColor(0xFFFFFFFF);
										calendarBtn.setBackgroundColor(0xFF999999);
									}
								}
							}
							
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * chnDate still sits on the last cell from the previous redraw, so it is moved back to the
	 * selected day first; this needs an earlier showChnDate call.
	 */
	public void hideVacationDate(){
		showVacationBoo=false;
		calendarContentLayout.setBackgroundColor(0xFF999999);
		chnDate.setDate(curShowDate);
		chnDate.setYear(curShowYear);
		chnDate.setMonth(curShowMonth);
		for (int i = 0; i < 6; i++) {
			calendarContentTableRow = calendarRowList.get(i);
			for (int j = 0; j < 14; j++) {
				if (j % 2 == 0) {
					calendarBtn = (CalendarButton) calendarContentTableRow
							.getChildAt(j);
					calendarBtn.setChndateColor(0xFFBBBBBB);
					
				}else {
					calendarLineView = calendarContentTableRow.getChildAt(j);
					calendarLineView.setBackgroundResource(R.color.calendar_line);
				}
			}
		}
		showChnDate(chnDate);
	}
}
