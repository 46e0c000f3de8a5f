package com.drarania.calendar.chndate;

import com.nlf.calendar.Fu;
import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.ShuJiu;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A solar date with its Chinese calendar view. The month is 0-based and the setters are lenient
 * like java.util.Calendar's set: a day or month out of range rolls into the next or previous one.
 * The lunar arithmetic is done by the cn.6tail lunar library.
 */
public class ChnDate
{
	public static class Festival
	{
		public String name=null;

		public Festival(String _name)
		{
			name = _name;
		}
	}

	static
	{
		// The library's month and day name tables hold message keys until its I18n has loaded.
		I18n.init();
	}

	private final GregorianCalendar solar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	private Lunar lunar=null;

	public ChnDate(int year, int month, int date)
	{
		solar.clear();
		solar.set(year, month, date);
	}

	public int getYear()
	{
		return solar.get(GregorianCalendar.YEAR);
	}

	public int getMonth()
	{
		return solar.get(GregorianCalendar.MONTH);
	}

	public int getDate()
	{
		return solar.get(GregorianCalendar.DATE);
	}

	/**
	 * 0 is Sunday, 6 is Saturday.
	 */
	public int getDay()
	{
		return solar.get(GregorianCalendar.DAY_OF_WEEK) - 1;
	}

	public void setYear(int year)
	{
		solar.set(GregorianCalendar.YEAR, year);
	}

	public void setMonth(int month)
	{
		solar.set(GregorianCalendar.MONTH, month);
	}

	public void setDate(int date)
	{
		solar.set(GregorianCalendar.DATE, date);
	}

	private Lunar lunar()
	{
		Solar s = Solar.fromYmd(getYear(), getMonth()+1, getDate());
		if(lunar==null || !lunar.getSolar().toYmd().equals(s.toYmd()))
			lunar = s.getLunar();
		return lunar;
	}

	/**
	 * 正月 … 冬月 腊月, with 闰 before a leap month.
	 */
	public String getYinliMonth()
	{
		return lunar().getMonthInChinese() + "月";
	}

	/**
	 * 初一 … 三十.
	 */
	public String getYinliDate()
	{
		return lunar().getDayInChinese();
	}

	/**
	 * The year and zodiac change at the lunar New Year.
	 */
	public String getGanzhiYear()
	{
		return lunar().getYearInGanZhi();
	}

	/**
	 * The month changes on the day of each 节.
	 */
	public String getGanzhiMonth()
	{
		return lunar().getMonthInGanZhi();
	}

	public String getGanzhiDate()
	{
		return lunar().getDayInGanZhi();
	}

	public String getShengXiao()
	{
		return lunar().getYearShengXiao();
	}

	/**
	 * The solar term's name on its day, else null.
	 */
	public String getJieqi()
	{
		String jieqi = lunar().getJieQi();
		return jieqi.length()==0 ? null : jieqi;
	}

	/**
	 * 初伏 中伏 末伏 or 一九 … 九九 on the first day of that period, else null.
	 */
	public String getJiuFu()
	{
		Fu fu = lunar().getFu();
		if(fu!=null && fu.getIndex()==1)
			return fu.getName();
		ShuJiu shuJiu = lunar().getShuJiu();
		if(shuJiu!=null && shuJiu.getIndex()==1)
			return shuJiu.getName();
		return null;
	}

	public ArrayList<Festival> getFestivalsSolar()
	{
		return toFestivals(lunar().getSolar().getFestivals());
	}

	public ArrayList<Festival> getFestivalsLunar()
	{
		return toFestivals(lunar().getFestivals());
	}

	private static ArrayList<Festival> toFestivals(List<String> names)
	{
		ArrayList<Festival> festivals = new ArrayList<Festival>();
		for(int i=0; i<names.size(); ++i)
			festivals.add(new Festival(names.get(i)));
		return festivals;
	}

	public String[] getYi()
	{
		return lunar().getDayYi().toArray(new String[0]);
	}

	public String[] getJi()
	{
		return lunar().getDayJi().toArray(new String[0]);
	}

	/**
	 * The lunar month number of a name such as 正月 or 闰四月, negative for a leap month.
	 */
	private static int parseMonth(String month)
	{
		String name = month.replace("闰", "").replace("月", "");
		for(int i=1; i<LunarUtil.MONTH.length; ++i)
			if(LunarUtil.MONTH[i].equals(name))
				return month.startsWith("闰") ? -i : i;
		throw new IllegalArgumentException(month);
	}

	/**
	 * The month of that lunar year; a leap month the year lacks falls back to the plain month.
	 */
	private static LunarMonth getLunarMonth(int lunarYear, String month)
	{
		int m = parseMonth(month);
		LunarMonth lunarMonth = LunarMonth.fromYm(lunarYear, m);
		return lunarMonth!=null ? lunarMonth : LunarMonth.fromYm(lunarYear, Math.abs(m));
	}

	/**
	 * The solar date of a lunar date; 三十 in a 29-day month gives that month's last day.
	 */
	public static ChnDate getChnDateFromYinli(int lunarYear, String month, String day)
	{
		LunarMonth lunarMonth = getLunarMonth(lunarYear, month);
		int d = getChnDatesStringInChnMonth(lunarYear, month).indexOf(day) + 1;
		if(d<1)
			d = lunarMonth.getDayCount();
		Solar s = Lunar.fromYmd(lunarYear, lunarMonth.getMonth(), d).getSolar();
		return new ChnDate(s.getYear(), s.getMonth()-1, s.getDay());
	}

	/**
	 * That lunar year's month names in order, a leap month after its month.
	 */
	public static ArrayList<String> getChnMonths(int lunarYear)
	{
		ArrayList<String> months = new ArrayList<String>();
		List<LunarMonth> lunarMonths = LunarYear.fromYear(lunarYear).getMonthsInYear();
		for(int i=0; i<lunarMonths.size(); ++i)
		{
			LunarMonth m = lunarMonths.get(i);
			months.add((m.isLeap() ? "闰" : "") + LunarUtil.MONTH[Math.abs(m.getMonth())] + "月");
		}
		return months;
	}

	/**
	 * The day names of that month, 初一 to 廿九 or 三十.
	 */
	public static ArrayList<String> getChnDatesStringInChnMonth(int lunarYear, String month)
	{
		ArrayList<String> dates = new ArrayList<String>();
		int count = getLunarMonth(lunarYear, month).getDayCount();
		for(int i=1; i<=count; ++i)
			dates.add(LunarUtil.DAY[i]);
		return dates;
	}
}
