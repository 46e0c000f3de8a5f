/*
 * Holds a fixed table of holiday rules for one year and answers lookups against it. Each rule has
 * a name, a description, its days off and its make-up working days. Each rule's packed integer
 * dates are unpacked into ChnDate objects once, when the static table is built. The name, holiday
 * and workday lists are flattened on first request and cached in static fields, so later calls
 * return the same list instances. Lookups by name scan the rules in table order and take the first
 * match.
 */
package com.drarania.calendar.chndate;

import java.util.ArrayList;

public class Holiday
{
	/**
	 * One named rule: the dates off go in holidays and the extra working days in workdays, both
	 * kept in input order.
	 */
	private static class HolidayRule
	{
		public String name=null;
		public String desc=null;
		public ArrayList<ChnDate> holidays=null;
		public ArrayList<ChnDate> workdays=null;
		
		public HolidayRule(String _name, String _desc, int[] _holidays, int[] _workdays)
		{
			name = _name;
			desc = _desc;

			holidays = new ArrayList<ChnDate>();
			int i;
			for(i=0; i<_holidays.length; ++i)
			{
				int d = _holidays[i];
				// Splits a packed YYYYMMDD integer by division, e.g. 20120302 gives year 2012,
				// month (20120302 % 10000) / 100 = 3 and date 20120302 % 100 = 2.
				holidays.add(new ChnDate(d/10000, (d%10000)/100, d%100));
			}
			
			// An empty input array yields an empty list, not null.
			workdays = new ArrayList<ChnDate>();
			for(i=0; i<_workdays.length; ++i)
			{
				int d = _workdays[i];
				workdays.add(new ChnDate(d/10000, (d%10000)/100, d%100));
			}
		}
	}
	
	/**
	 * The year the table below covers; it is returned as is and not checked against the dates
	 * themselves.
	 */
	private static final int HOLIDAY_YEAR = 2012;
	public static int getHolidayYear()
	{
		return HOLIDAY_YEAR;
	}
	
	/*
	 * format: YYYYMMDD, month counted from 0
	 */
	private static final HolidayRule[] HOLIDAY_RULES = {
		new HolidayRule(
				"元旦", 
				"元旦放假安排",
				new int[]{
						20120001,
						20120002,
						20120003
				},
				new int[]{
						20120104
				}
		),
		
		new HolidayRule(
				"春节", 
				"春节放假安排",
				new int[]{
						20120022,
						20120023,
						20120024,
						20120025,
						20120026,
						20120027,
						20120028
				},
				new int[]{
						20120021,
						20120029
				}
		),
		
		new HolidayRule(
				"清明节", 
				"清明节放假安排",
				new int[]{
						20120302,
						20120303,
						20120304
				},
				new int[]{
						20120231,
						20120301
				}
		),
		
		new HolidayRule(
				"劳动节", 
				"劳动节放假安排",
				new int[]{
						20120329,
						20120330,
						20120401
				},
				new int[]{
						20120328
				}
		),
		
		new HolidayRule(
				"端午节", 
				"商行节放假安排",
				new int[]{
						20120522,
						20120523,
						20120524
				},
				new int[]{
				}
		),
		
		new HolidayRule(
				"中秋、国庆", 
				"中秋节、国庆节放假安排",
				new int[]{
						20120830,
						20120901,
						20120902,
						20120903,
						20120904,
						20120905,
						20120906,
						20120907
				},
				new int[]{
						20120829
				}
		)
	};
	
	private static ArrayList<String> allHolidayNames=null;
	public static ArrayList<String> getHolidayNames()
	{
		// Built only on the first call; later calls return the cached list.
		if(allHolidayNames==null)
		{
			allHolidayNames = new ArrayList<String>();
			for(int i=0; i<HOLIDAY_RULES.length; ++i)
			{
				HolidayRule hr = HOLIDAY_RULES[i];
				allHolidayNames.add(hr.name);
			}
		}
		
		return allHolidayNames;
	}
	
	/**
	 * Compares year, month and date fields rather than object identity. The first rule in table
	 * order whose holidays match wins, workdays never match, and an empty string means no holiday.
	 */
	public static String getHolidayNameByChnDate(ChnDate cd)
	{
		for(int i=0; i<HOLIDAY_RULES.length; ++i)
		{
			HolidayRule hr = HOLIDAY_RULES[i];
			for(int j=0; j<hr.holidays.size(); ++j)
				if( (hr.holidays.get(j).getYear()==cd.getYear()) &&
					(hr.holidays.get(j).getMonth()==cd.getMonth()) &&
					(hr.holidays.get(j).getDate()==cd.getDate()) )
					return hr.name;
		}
		
		return "";
	}
	
	private static ArrayList<ChnDate> allHolidays=null;
	public static ArrayList<ChnDate> getAllHolidays()
	{
		// Concatenates every rule's holidays in table order, adding the rules' own ChnDate
		// references.
		if(allHolidays==null)
		{
			allHolidays = new ArrayList<ChnDate>();
			for(int i=0; i<HOLIDAY_RULES.length; ++i)
			{
				HolidayRule hr = HOLIDAY_RULES[i];
				for(int j=0; j<hr.holidays.size(); ++j)
					allHolidays.add( hr.holidays.get(j) );
			}
		}
		
		return allHolidays;
	}
	

	private static ArrayList<ChnDate> allWorkdays=null;
	public static ArrayList<ChnDate> getAllWorkdays()
	{
		if(allWorkdays==null)
		{
			// Same flattening as getAllHolidays, over each rule's workdays.
			allWorkdays = new ArrayList<ChnDate>();
			for(int i=0; i<HOLIDAY_RULES.length; ++i)
				for(int j=0; j<HOLIDAY_RULES[i].workdays.size(); ++j)
				{
					allWorkdays.add( HOLIDAY_RULES[i].workdays.get(j) );
				}
		}
		
		return allWorkdays;
	}
	
	
	/**
	 * name must be non-null because equals is called on it; an unknown name gives null.
	 */
	public static String getHolidayDesc(String name)
	{
		for(int i=0; i<HOLIDAY_RULES.length; ++i)
		{
			if(name.equals(HOLIDAY_RULES[i].name))
				return HOLIDAY_RULES[i].desc;
		}
		
		return null;
	}
	
	/**
	 * Returns the rule's own list, so changes made by the caller alter the table; null if no rule
	 * has this name.
	 */
	public static ArrayList<ChnDate> getHolidayHolidays(String name)
	{
		for(int i=0; i<HOLIDAY_RULES.length; ++i)
		{
			if(name.equals(HOLIDAY_RULES[i].name))
				return HOLIDAY_RULES[i].holidays;
		}
		
		return null;
	}
	
	public static ArrayList<ChnDate> getHolidayWorkdays(String name)
	{
		for(int i=0; i<HOLIDAY_RULES.length; ++i)
		{
			if(name.equals(HOLIDAY_RULES[i].name))
				return HOLIDAY_RULES[i].workdays;
		}
		
		return null;
	}
	
}
