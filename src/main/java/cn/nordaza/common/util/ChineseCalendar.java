package cn.nordaza.common.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also reads and steps its date on the Chinese lunar calendar. Fields
 * 801, 802 and 803 are the lunar year (numbered as the Gregorian year it starts in), the lunar
 * month (1 to 12) and the lunar day (1 to 30). The conversion is ICU's ChineseCalendar.
 */
public class ChineseCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 1L;

	public static final int CHINESE_YEAR = 801;
	public static final int CHINESE_MONTH = 802;
	public static final int CHINESE_DATE = 803;

	/**
	 * ICU counts its extended year from 2637 BC, so 2026 is its year 4663.
	 */
	private static final int ICU_YEAR_OFFSET = 2637;
	private static final String NUMBERS = "一二三四五六七八九";
	private static final String MONTHS = "正二三四五六七八九十冬腊";

	public ChineseCalendar() {
		super();
	}

	public ChineseCalendar(Calendar cal) {
		super();
		setTimeInMillis(cal.getTimeInMillis());
	}

	/**
	 * With lunar true, year, month (1 to 12) and day are a lunar date and the calendar is set to
	 * its Gregorian day; otherwise they are a Gregorian date as in set(year, month, day).
	 */
	public ChineseCalendar(boolean lunar, int year, int month, int day) {
		super();
		clear();
		if (lunar) {
			android.icu.util.ChineseCalendar cc = lunar();
			cc.clear();
			cc.set(android.icu.util.Calendar.EXTENDED_YEAR, year + ICU_YEAR_OFFSET);
			cc.set(android.icu.util.Calendar.MONTH, month - 1);
			cc.set(android.icu.util.Calendar.DAY_OF_MONTH, day);
			setTimeInMillis(cc.getTimeInMillis());
		} else {
			set(year, month, day);
		}
	}

	private android.icu.util.ChineseCalendar lunar() {
		android.icu.util.ChineseCalendar cc = new android.icu.util.ChineseCalendar(
				android.icu.util.TimeZone.getTimeZone(getTimeZone().getID()));
		cc.setTimeInMillis(getTimeInMillis());
		return cc;
	}

	@Override
	public int get(int field) {
		switch (field) {
		case CHINESE_YEAR:
			return lunar().get(android.icu.util.Calendar.EXTENDED_YEAR) - ICU_YEAR_OFFSET;
		case CHINESE_MONTH:
			return lunar().get(android.icu.util.Calendar.MONTH) + 1;
		case CHINESE_DATE:
			return lunar().get(android.icu.util.Calendar.DAY_OF_MONTH);
		default:
			return super.get(field);
		}
	}

	/**
	 * On 801 and 802 the date moves by lunar years or lunar months and keeps its lunar day (the
	 * last day of a shorter month instead of a 30th that it lacks).
	 */
	@Override
	public void add(int field, int amount) {
		if (field == CHINESE_YEAR || field == CHINESE_MONTH) {
			android.icu.util.ChineseCalendar cc = lunar();
			cc.add(field == CHINESE_YEAR ? android.icu.util.Calendar.EXTENDED_YEAR
					: android.icu.util.Calendar.MONTH, amount);
			setTimeInMillis(cc.getTimeInMillis());
		} else {
			super.add(field, amount);
		}
	}

	/**
	 * The Chinese name of a lunar field: 803 gives the day (初一, 十五, 廿三, 三十), 802 the month
	 * (正月, 闰四月, 腊月); any other field its number.
	 */
	public String getChinese(int field) {
		switch (field) {
		case CHINESE_MONTH:
			boolean leap = lunar().get(android.icu.util.Calendar.IS_LEAP_MONTH) == 1;
			return (leap ? "闰" : "") + MONTHS.charAt(get(CHINESE_MONTH) - 1) + "月";
		case CHINESE_DATE:
			int day = get(CHINESE_DATE);
			if (day % 10 == 0) {
				return "初二三".charAt(day / 10 - 1) + "十";
			}
			return "初十廿".charAt(day / 10) + "" + NUMBERS.charAt(day % 10 - 1);
		default:
			return String.valueOf(get(field));
		}
	}

	/**
	 * The lunar month and day, such as 农历腊月廿八.
	 */
	public String getChineseDateString() {
		return "农历" + getChinese(CHINESE_MONTH) + getChinese(CHINESE_DATE);
	}
}
