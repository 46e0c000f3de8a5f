/*
 * Three cascading spinners pick a year, then a month and a date from lists ChnDate supplies for
 * that year. The year list comes from a string-array resource; selecting a year rebuilds the month
 * adapter, and selecting a month rebuilds the date adapter, each time reselecting the value passed
 * to initYMD when the new list holds it. The getters return whatever was last selected.
 */
package com.drarania.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drarania.calendar.chndate.ChnDate;

import java.util.ArrayList;

public class ChnDatePicker extends LinearLayout {
	private String[] yearValue;
	private ArrayList<String> monthValue;
	private ArrayList<String> dateValue;
	private Context context;

	private Spinner year,month,date;

	private int curYearValue;
	private String curMonthValue,curDateValue;
	/**
	 * Kept after initYMD, so when the user later picks another year the month equal to initM is
	 * selected again if that year lists it.
	 */
	private String initY,initM,initD;

	public ChnDatePicker(Context context) {
		this(context, null);
	}

	public ChnDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.chndatepicker_layout, this, true);
		
		yearValue = getResources().getStringArray(R.array.year_value);

		ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(
				context, R.array.year_value,
				android.R.layout.simple_spinner_item);

		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		year = (Spinner) findViewById(R.id.chndatepicker_year_spinner);
		year.setAdapter(yearAdapter);
		year.setOnItemSelectedListener(yearSelect);

		month = (Spinner) findViewById(R.id.chndatepicker_month_spinner);
		month.setOnItemSelectedListener(monthSelect);
		
		
		date = (Spinner) findViewById(R.id.chndatepicker_date_spinner);
		date.setOnItemSelectedListener(dateSelect);
	}
	private AdapterView.OnItemSelectedListener dateSelect=new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			curDateValue = dateValue.get(position);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private AdapterView.OnItemSelectedListener yearSelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Every entry of year_value must parse as an integer, or this throws
			// NumberFormatException.
			curYearValue = Integer.parseInt(yearValue[position]);
			monthValue = ChnDate.getChnMonths(curYearValue);

			ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_dropdown_item, monthValue);

			month.setAdapter(monthAdapter);

			// If initM is not in the new list, no selection is made and the spinner keeps its
			// default position.
			for(int i=0;i<monthValue.size();i++){
				if(monthValue.get(i).equals(initM)){
					month.setSelection(i);
					break;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	

	private AdapterView.OnItemSelectedListener monthSelect = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			curMonthValue = monthValue.get(position);
			
			dateValue = ChnDate.getChnDatesStringInChnMonth(curYearValue, curMonthValue);
			ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_dropdown_item, dateValue);
			date.setAdapter(dateAdapter);
			for (int i = 0; i < dateValue.size(); i++) {
				if (dateValue.get(i).equals(initD)) {
					date.setSelection(i);
					break;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Only the year is selected here; month and date follow through the selection listeners, which
	 * compare initM and initD as exact strings.
	 */
	public void initYMD(String y, String m, String d) {
		initY = y;
		initM = m;
		initD = d;

		for (int i = 0; i < yearValue.length; i++) {
			if (yearValue[i].equals(initY)) {
				year.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Returns 0 until a year has been selected; getMonth and getDate return null until their
	 * spinners have reported a selection.
	 */
	public int getYear() {
		return curYearValue;
	}

	public String getMonth() {
		return curMonthValue;
	}
	public String getDate(){
		return curDateValue;
	}

}
