/*
 * A single day cell of the month grid: it shows a date label, a secondary label and a notepad
 * marker, and stores the year, month, day of month and weekday it stands for.
 * CalendarContentLayout fills these on every redraw and reads them back on a click, so the stored
 * numbers, not the visible text, drive date selection.
 */
package com.drarania.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class CalendarButton extends AbsoluteLayout{
	/**
	 * Day-number label and secondary label; setTypeface changes both together.
	 */
	private TextView calendarButtonDate,calendarButtonChndate;	
	private OnTargetClickListener changedListener;
	private int year;
	private int month;
	/**
	 * Day of the month; day below is the weekday index, where the grid treats 0 and 6 as weekend.
	 */
	private int date;
	private int day;
	private boolean signBoo;
	/**
	 * Set by CalendarContentLayout when a solar term, jiufu or festival label is drawn in red; the
	 * vacation overlay then keeps that label text.
	 */
	private boolean festivalsJieqiJiufu;
	
	private View calendarButtonNotepadSign,calendarButtonMask;
	
	public CalendarButton(Context context){
		this(context,null);
	}
	
	public CalendarButton(Context context,AttributeSet attributeSet){
		super(context,attributeSet);
		LayoutInflater.from(context).inflate(R.layout.calendar_button_layout, this, true);
		
		calendarButtonDate=(TextView) findViewById(R.id.calendar_button_date);
		calendarButtonChndate=(TextView) findViewById(R.id.calendar_button_chndate);
		
		calendarButtonNotepadSign=findViewById(R.id.calendar_button_notepad_sign);
		// With a ScreenWidth of 1080 the marker becomes 54 by 54 pixels, so Calendar.ScreenWidth
		// has to be set before any button is built.
		AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams) calendarButtonNotepadSign.getLayoutParams();
		// notepad sign is a square sized relative to the screen width
		layoutParams.width=Calendar.ScreenWidth/20;
		layoutParams.height=layoutParams.width;
		calendarButtonNotepadSign.setLayoutParams(layoutParams);
		
		initTargetClick();
	}
	
	public void setTypeface(Typeface typeface){
		calendarButtonDate.setTypeface(typeface);
		calendarButtonChndate.setTypeface(typeface);
	}
	
	public static interface OnTargetClickListener{
		public void onTargetClick(CalendarButton v);
	}
	
	/**
	 * Passes the whole button so the listener can read its stored date; a listener must be set
	 * before the first click, since it is called without a check.
	 */
	private void initTargetClick(){
		setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changedListener.onTargetClick(CalendarButton.this);
					}
				});
	}
	
	public void setOnTargetClickListener(OnTargetClickListener dateChangedlistener) {
		changedListener = dateChangedlistener;
	}
	
	public void setYear(int tempyear){
		year=tempyear;
	}
	
	public int getYear(){
		return year;
	}
	
	public void setMonth(int tempmonth){
		month=tempmonth;
	}
	
	public int  getMonth(){
		return month;
	}
	
	public void setDate(int tempdate){
		date=tempdate;
	}
	
	public int getDate(){
		return date;
	}
	
	public void setDay(int tempday){
		day=tempday;
	}
	
	public int getDay(){
		return day;
	}
	
	public void setNotepadSign(boolean boo){
		signBoo=boo;
		if (signBoo) {
			calendarButtonNotepadSign.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the marker's space, so hiding it does not shift the
			// labels.
			calendarButtonNotepadSign.setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean getNotepadSign(){
		return signBoo;
	}
	
	public void setFestivalsJieqiJiufu(boolean boo){
		festivalsJieqiJiufu=boo;
	}
	
	public boolean getFestivalsJieqiJiufu(){
		return festivalsJieqiJiufu;
	}
	
	public void setChndateText(String chndateText){
		calendarButtonChndate.setText(chndateText);
	}
	
	public void setChndateColor(int color){
		calendarButtonChndate.setTextColor(color);
	}
	
	public void setAlpha(int alpha){
	}
	
	public void setDateText(String dateText) {
		calendarButtonDate.setText(dateText);
	}
	
	public String getDateText(){
		return String.valueOf(calendarButtonDate.getText());
	}

	public void setDateColor(int color) {
		calendarButtonDate.setTextColor(color);
	}

}
