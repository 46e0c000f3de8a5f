/*
 * Exercises ChnDate, which maps a Gregorian date to its lunar month and day, ganzhi year, month
 * and day, zodiac, solar terms, festivals, fu and nine-day periods and yi/ji lists, and which also
 * maps a lunar month and day back to a Gregorian date. The tests pin known 2012–2013 dates,
 * leap-month listing and fallback, round trips over 2012–2048, and setter rollover. Months passed
 * to ChnDate are zero-based.
 */
package com.drarania.calendar.chndate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

public class ChnDateTest {

	/**
	 * Adds one to the month, so new ChnDate(2012, 4, 21) prints 2012-5-21.
	 */
	private static String solar(ChnDate d) {
		return d.getYear() + "-" + (d.getMonth() + 1) + "-" + d.getDate();
	}

	@Test
	public void knownDatesHaveTheirLunarView() {
		// Month 0 is January, so this is 23 January 2012, the first day of the lunar year.
		ChnDate newYear = new ChnDate(2012, 0, 23);
		assertEquals("正月", newYear.getYinliMonth());
		assertEquals("初一", newYear.getYinliDate());
		assertEquals("壬辰", newYear.getGanzhiYear());
		assertEquals("龙", newYear.getShengXiao());
		assertEquals("辛丑", newYear.getGanzhiMonth());
		assertEquals("癸未", newYear.getGanzhiDate());
		assertEquals(1, newYear.getDay());
		assertEquals("春节", newYear.getFestivalsLunar().get(0).name);
		assertEquals("元旦节", new ChnDate(2012, 0, 1).getFestivalsSolar().get(0).name);

		ChnDate guyu = new ChnDate(2012, 3, 20);
		assertEquals("三月三十", guyu.getYinliMonth() + guyu.getYinliDate());
		assertEquals("谷雨", guyu.getJieqi());
		ChnDate newYear2013 = new ChnDate(2013, 1, 10);
		assertEquals("正月初一", newYear2013.getYinliMonth() + newYear2013.getYinliDate());
	}

	@Test
	public void yearAndZodiacChangeAtNewYearAndMonthAtEachJie() {
		ChnDate eve = new ChnDate(2012, 0, 22);
		assertEquals("辛卯", eve.getGanzhiYear());
		assertEquals("兔", eve.getShengXiao());
		// The ganzhi month changes between 3 and 4 February 2012, not at the lunar new year on 23
		// January.
		assertEquals("辛丑", new ChnDate(2012, 1, 3).getGanzhiMonth());
		assertEquals("壬寅", new ChnDate(2012, 1, 4).getGanzhiMonth());
		assertEquals("甲申", new ChnDate(2012, 0, 24).getGanzhiDate());
	}

	@Test
	public void leapMonthIsListedAfterItsMonth() {
		ArrayList<String> months = ChnDate.getChnMonths(2012);
		assertEquals(13, months.size());
		assertEquals("四月", months.get(3));
		assertEquals("闰四月", months.get(4));
		assertEquals("腊月", months.get(12));
		assertEquals(12, ChnDate.getChnMonths(2013).size());
		// The leap fourth month of 2012 lists 29 days, while the 三月 list has a thirtieth entry at
		// index 29.
		assertEquals(29, ChnDate.getChnDatesStringInChnMonth(2012, "闰四月").size());
		assertEquals("三十", ChnDate.getChnDatesStringInChnMonth(2012, "三月").get(29));
		ChnDate leap = ChnDate.getChnDateFromYinli(2012, "闰四月", "初一");
		assertEquals("2012-5-21", solar(leap));
		assertEquals("闰四月", leap.getYinliMonth());
	}

	@Test
	public void lunarDateRoundTripsAndFallsBack() {
		ChnDate d = new ChnDate(2012, 8, 30);
		assertEquals("2012-9-30", solar(ChnDate.getChnDateFromYinli(2012, d.getYinliMonth(), d.getYinliDate())));
		// 2013 has no leap month: 闰四月 falls back to 四月
		assertEquals(solar(ChnDate.getChnDateFromYinli(2013, "四月", "初一")),
				solar(ChnDate.getChnDateFromYinli(2013, "闰四月", "初一")));
		// 2012's 闰四月 has 29 days: 三十 gives its last day
		assertEquals(solar(ChnDate.getChnDateFromYinli(2012, "闰四月", "廿九")),
				solar(ChnDate.getChnDateFromYinli(2012, "闰四月", "三十")));
		// The day after 腊月三十 must be 正月初一 in every year. This holds even when that month has 29
		// days, because 三十 then falls back to 廿九.
		for (int year = 2012; year <= 2048; year++) {
			ChnDate eve = ChnDate.getChnDateFromYinli(year, "腊月", "三十");
			ChnDate next = new ChnDate(eve.getYear(), eve.getMonth(), eve.getDate() + 1);
			assertEquals("正月初一", next.getYinliMonth() + next.getYinliDate());
		}
	}

	@Test
	public void settersRollOverLikeCalendar() {
		ChnDate d = new ChnDate(2012, 0, 1);
		// Day 0 rolls back to the last day of the previous month and year. Day 30 of February
		// 2012, which has 29 days, lands on 1 March.
		d.setDate(0);
		assertEquals("2011-12-31", solar(d));
		d = new ChnDate(2012, 1, 28);
		d.setDate(30);
		assertEquals("2012-3-1", solar(d));
		d = new ChnDate(2012, 0, 15);
		d.setMonth(-1);
		assertEquals("2011-12-15", solar(d));
		d = new ChnDate(2012, 11, 15);
		d.setMonth(12);
		assertEquals("2013-1-15", solar(d));
	}

	@Test
	public void jiuFuOnlyOnAPeriodsFirstDay() {
		assertEquals("初伏", new ChnDate(2012, 6, 18).getJiuFu());
		assertNull(new ChnDate(2012, 6, 19).getJiuFu());
		assertEquals("一九", new ChnDate(2012, 11, 21).getJiuFu());
		assertNull(new ChnDate(2012, 3, 21).getJieqi());
	}

	@Test
	public void dayHasYiAndJi() {
		ChnDate d = new ChnDate(2012, 0, 1);
		assertTrue(d.getYi().length > 0);
		assertTrue(d.getJi().length > 0);
		assertEquals("祭祀", d.getYi()[0]);
	}
}
