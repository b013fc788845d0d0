/*
 * Static helpers build, parse, shift and compare calendar dates held as strings in several
 * layouts: dash-separated, slash-separated, and compact year-month-day digits, plus raw
 * millisecond or second counts. Parsing and formatting helpers feed one another: compareTime
 * relies on toFormatTime, and getDateTime(String) relies on getDateByFormat. Most builders read
 * from Calendar.getInstance(), so they use the device's default zone and the current moment;
 * getFormatDate is the one that pins its own zone. Two dialog helpers show Android pickers and
 * report the choice back, one through an IDateDialog callback and one by filling a returned array
 * or writing to a view or the database.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenlelio.format.IDateDialog;
import com.fenrero.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * The three static fields are shared by every showDateDialog call and are overwritten as the
	 * picker moves; mMonth is stored 1-based (1..12), unlike Calendar.MONTH.
	 */
	private static int mYear = 0;
	private static int mMonth = 0;
	private static int mDay = 0;


	/**
	 * Returns the year, month, day, hour, minute and second as "Y-M-D h:m:s". Calendar.MONTH is
	 * zero-based, so one is added before formatting, and HOUR_OF_DAY gives the 0..23 hour.
	 */
	public static String getDateTime(Calendar calendar1) {
		StringBuilder mSBTime = new StringBuilder("");

		Integer nYear = calendar1.get(Calendar.YEAR);
		Integer nMonth = calendar1.get(Calendar.MONTH);
		Integer nDay = calendar1.get(Calendar.DAY_OF_MONTH);

		Integer nHour = calendar1.get(Calendar.HOUR_OF_DAY);
		Integer nMinute = calendar1.get(Calendar.MINUTE);
		Integer nSecond = calendar1.get(Calendar.SECOND);

		mSBTime.append(nYear).append("-").append(Utilis.formatDate(nMonth + 1)).append("-").append(Utilis.formatDate(nDay)).append(" ")
				.append(Utilis.formatDate(nHour)).append(":").append(Utilis.formatDate(nMinute)).append(":").append(Utilis.formatDate(nSecond));

		return mSBTime.toString();
	}

	/**
	 * Each instant is truncated to whole seconds before subtracting, and the larger is taken
	 * first, so the result is never negative and argument order does not matter.
	 */
	public static long computerDiffTime(Calendar calendar1, Calendar calendar2) {
		long d1 = calendar1.getTimeInMillis() / 1000;
		long d2 = calendar2.getTimeInMillis() / 1000;
		long sec = 0;
		if (d2 > d1) {
			sec = d2 - d1;
		} else {
			sec = d1 - d2;
		}
		return sec;
	}

	/**
	 * Splits a second count into hours, minutes and seconds. For 3725 this gives 1, 2 and 5. Hours
	 * are not wrapped at 24, so 90000 gives 25, 0 and 0.
	 */
	public static String toTimeFormat(long sec) {
		StringBuffer buf = new StringBuffer();
		int nHour = (int) (sec / 3600);
		long temp = sec % 3600;
		int nMinute = (int) (temp / 60);
		temp = (temp % 60);
		int nSecond = (int) temp;
		buf.append(Utilis.formatDate(nHour)).append(":").append(Utilis.formatDate(nMinute)).append(":").append(Utilis.formatDate(nSecond));
		return buf.toString();
	}

	/**
	 * Expects the first eight characters to be compact yyyyMMdd digits; the locals shadow the
	 * static fields of the same names. For example, "20240228" with period 2 gives 1 March 2024,
	 * because Calendar.add rolls over the leap day and the month end. The result is then printed
	 * in the caller's format.
	 */
	public static String getNextDate(String date, int period, String format) {
		int mYear = Integer.parseInt(date.substring(0, 4));
		int mMonth = Integer.parseInt(date.substring(4, 6));
		int mDay = Integer.parseInt(date.substring(6, 8));
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.set(mYear, mMonth - 1, mDay);
		calendar.add(Calendar.DAY_OF_YEAR, period);
		String nextDate = sdf.format(calendar.getTime());
		return nextDate;
	}

	public static String getFormatDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Unlike the other builders, this one formats in a fixed UTC+8 zone rather than the device
		// default.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Date today = Calendar.getInstance().getTime();
		String currentTime = dateFormat.format(today);
		return currentTime;
	}

	/**
	 * Today in the default zone, with slashes as separators; the month is shifted from zero-based
	 * to 1..12.
	 */
	public static String getCurrentDate() {
		StringBuilder mSBTime = new StringBuilder("");

		Calendar c = Calendar.getInstance();

		Integer mYear = c.get(Calendar.YEAR);
		Integer mMonth = c.get(Calendar.MONTH);
		Integer mDay = c.get(Calendar.DAY_OF_MONTH);

		mSBTime.append(mYear).append("/").append(Utilis.formatDate(mMonth + 1)).append("/").append(Utilis.formatDate(mDay));

		return mSBTime.toString();
	}

	/**
	 * Same as getCurrentDate but with dashes, the layout toDBDate produces from slash dates.
	 */
	public static String getCurrentDateDb() {
		StringBuilder mSBTime = new StringBuilder("");

		Calendar c = Calendar.getInstance();

		Integer mYear = c.get(Calendar.YEAR);
		Integer mMonth = c.get(Calendar.MONTH);
		Integer mDay = c.get(Calendar.DAY_OF_MONTH);

		mSBTime.append(mYear).append("-").append(Utilis.formatDate(mMonth + 1)).append("-").append(Utilis.formatDate(mDay));

		return mSBTime.toString();
	}
	
	/**
	 * Seeds the shared static fields from c, lets the DatePicker listener update them, and only
	 * reads them when the positive button is pressed. The callback receives a dash-joined string
	 * and a 1-based month; cancelling calls nothing.
	 */
	public static void showDateDialog(Context cnt, String title, Calendar c, final IDateDialog callback) {
		LayoutInflater factory = LayoutInflater.from(cnt);

		final View view = factory.inflate(R.layout.search_date_dialog, null, false);
		mYear = c.get(Calendar.YEAR);
		// Stored 1-based here, so it must be turned back to zero-based when passed to
		// DatePicker.init on the next line.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePicker dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear, mMonth - 1, mDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;
			}
		});

		new AlertDialog.Builder(cnt).setTitle(title).setView(view).setPositiveButton("確認", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Month and day are passed as strings to Utilis.formatDate, while the year is
				// appended raw.
				String startDay = new StringBuffer().append(mYear).append("-").append(Utilis.formatDate("" + mMonth)).append("-").append(Utilis.formatDate("" + mDay)).toString();
				// By the time this runs, the fields hold the last date reported by onDateChanged,
				// or the seed values if the picker was never touched.
				callback.onDateDialogFinish(startDay, mYear, mMonth, mDay);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Orders two date strings and returns -1, 0 or 1. A null sorts before any non-null value, and
	 * an empty string sorts before a non-empty one. Two non-empty strings are compared at day
	 * resolution through toFormatTime, so any time part is ignored. A parse failure returns 1.
	 */
	public static int compareTime(String date1, String date2) {
		if (date1 == null && date2 == null) {
			return 0;
		}
		if (date1 == null && date2 != null) {
			return -1;
		}
		if (date1 != null && date2 == null) {
			return 1;
		}

		try {
			if (date1.length() > 0 && date2.length() > 0) {
				long lTime1 = DateUtil.toFormatTime(date1);
				long lTime2 = DateUtil.toFormatTime(date2);
				if (lTime1 > lTime2) {
					return 1;
				} else if (lTime1 == lTime2) {
					return 0;
				} else {
					return -1;
				}
			} else if (date1.length() <= 0 && date2.length() <= 0) {
				return 0;
			} else if (date1.length() > 0) {
				return 1;
			} else {
				return -1;
			}
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Only swaps every slash for a dash, for example "2024/03/05" becomes "2024-03-05"; nothing is
	 * validated.
	 */
	public static String toDBDate(String mDate) {
		return mDate.replace("/", "-");
	}

	/**
	 * Reads fixed positions: year from 0..3, month from 5..6 and day from 8..9, so any single
	 * separator works, for example "2024-03-05" or "2024/03/05". It returns local midnight of that
	 * day in epoch milliseconds; shorter input throws.
	 */
	public static long toFormatTime(String time) {
		return new GregorianCalendar(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5, 7)) - 1, Integer.parseInt(time.substring(8, 10)), 0, 0, 0).getTime().getTime();
	}

	/**
	 * 计算两个日期所差的天数
	 * 
	 * @param dateString1
	 * @param dateString2
	 * @return
	 */
	public static int getDifferDay(String dateString1, String dateString2) {
		// Stays 0 when either string fails to parse, so a parse error cannot be told apart from
		// equal dates.
		int differDay = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); // 输入日期的格式
			Date date1 = sdf.parse(dateString1);
			Date date2 = sdf.parse(dateString2);
			long differTime = date1.getTime() - date2.getTime();
			// Positive when dateString1 is later; integer division truncates toward zero, so
			// "2024/03/10" minus "2024/03/01" gives 9.
			differDay = (int) (differTime / (1000 * 60 * 60 * 24));
		} catch (Exception e) {

		}
		return differDay;
	}

	/**
	 * Year, month and day joined with no separator, the compact layout getNextDate and
	 * getDateTime(String) parse.
	 */
	public static String getCurrentDateFormat() {
		StringBuilder mSBTime = new StringBuilder("");

		Calendar c = Calendar.getInstance();

		Integer mYear = c.get(Calendar.YEAR);
		Integer mMonth = c.get(Calendar.MONTH);
		Integer mDay = c.get(Calendar.DAY_OF_MONTH);

		mSBTime.append(mYear).append(Utilis.formatDate(mMonth + 1)).append(Utilis.formatDate(mDay));

		return mSBTime.toString();
	}

	public static String getCurrentYearFormat1() {
		StringBuilder mSBTime = new StringBuilder("");

		Calendar c = Calendar.getInstance();

		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		// The year is reduced modulo 100, so 2024 contributes "24".
		String shortYear = mYear % 100 + "";

		mSBTime.append(shortYear).append(Utilis.formatDate(mMonth + 1)).append(Utilis.formatDate(mDay));

		return mSBTime.toString();
	}

	public static String getCurrentLastDate() {
		StringBuilder mSBTime = new StringBuilder("");

		Calendar c = Calendar.getInstance();

		// Going to day 1, adding a month and stepping back a day lands on the current month's last
		// day, whatever its length. In February 2024 this yields 29.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);

		Integer mYear = c.get(Calendar.YEAR);
		Integer mMonth = c.get(Calendar.MONTH);
		Integer mDay = c.get(Calendar.DAY_OF_MONTH);

		mSBTime.append(mYear).append("/").append(Utilis.formatDate(mMonth + 1)).append("/").append(Utilis.formatDate(mDay));

		return mSBTime.toString();
	}

	/**
	 * Returns true only when cdate is strictly earlier than now. Both are split on "/" and
	 * compared numerically as year, then month, then day, so "2024/3/5" and "2024/03/05" count as
	 * equal. Equal dates, or any index or number error, give false.
	 */
	public static boolean compareDate(String now, String cdate) {
		try {
			String[] timeNow = now.split("/");
			String[] time2 = cdate.split("/");

			if (Integer.valueOf(time2[0]) < Integer.valueOf(timeNow[0])) {
				return true;
			}
			if (Integer.valueOf(time2[0]) > Integer.valueOf(timeNow[0])) {
				return false;
			}

			if (Integer.valueOf(time2[1]) < Integer.valueOf(timeNow[1])) {
				return true;
			}
			if (Integer.valueOf(time2[1]) > Integer.valueOf(timeNow[1])) {
				return false;
			}

			if (Integer.valueOf(time2[2]) < Integer.valueOf(timeNow[2])) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same strictly-earlier test as compareDate, but for dash-separated input.
	 */
	public static boolean compare_Date(String now, String cdate) {
		try {
			String[] timeNow = now.split("-");
			String[] time2 = cdate.split("-");

			if (Integer.valueOf(time2[0]) < Integer.valueOf(timeNow[0])) {
				return true;
			}
			if (Integer.valueOf(time2[0]) > Integer.valueOf(timeNow[0])) {
				return false;
			}

			if (Integer.valueOf(time2[1]) < Integer.valueOf(timeNow[1])) {
				return true;
			}
			if (Integer.valueOf(time2[1]) > Integer.valueOf(timeNow[1])) {
				return false;
			}

			if (Integer.valueOf(time2[2]) < Integer.valueOf(timeNow[2])) {
				return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static String getCurrentTime() {
		final StringBuffer buf = new StringBuffer();
		final Calendar c = Calendar.getInstance();

		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.HOUR is the 12-hour value 0..11 with no AM/PM marker, and none of the parts
		// here are padded.
		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);

		buf.append(year).append("/").append(month + 1).append("/").append(day).append(" ");
		buf.append(hour).append(":").append(minute);
		return buf.toString();
	}

	/**
	 * Picks the dash layout when a dash appears after the first character, otherwise slashes. The
	 * result always uses slashes, for example "2024-01-30" with value 3 gives 2024/02/02. Any
	 * parse or index failure returns "".
	 */
	public static String addDate(String date, int value) {
		try {
			int sep = 0;
			if (date.indexOf("-") > 0) {
				sep = 1;
			}

			String[] dates;
			if (sep == 0) {
				dates = date.split("/");
			} else {
				dates = date.split("-");
			}

			final Calendar time = Calendar.getInstance();
			time.set(Calendar.YEAR, Integer.valueOf(dates[0]));
			time.set(Calendar.MONTH, Integer.valueOf(dates[1]) - 1);
			time.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dates[2]));
			time.add(Calendar.DAY_OF_YEAR, value);

			int year = time.get(Calendar.YEAR);
			int month = time.get(Calendar.MONTH) + 1;
			int day = time.get(Calendar.DAY_OF_MONTH);
			return year + "/" + Utilis.formatDate(month) + "/" + Utilis.formatDate(day);
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * The input day is discarded. The method moves to the first of the month, adds value months,
	 * then steps back one day, giving the last day of the month value-1 months later. For example,
	 * "2024/01/15" with 2 goes to 1 Jan, then 1 Mar, then 2024/02/29, and value 1 gives the end of
	 * the input month.
	 */
	public static String addMonth(String date, int value) {
		try {
			int sep = 0;
			if (date.indexOf("-") > 0) {
				sep = 1;
			}

			String[] dates;
			if (sep == 0) {
				dates = date.split("/");
			} else {
				dates = date.split("-");
			}

			Calendar time = Calendar.getInstance();
			time.set(Calendar.YEAR, Integer.valueOf(dates[0]));
			time.set(Calendar.MONTH, Integer.valueOf(dates[1]) - 1);
			time.set(Calendar.DAY_OF_MONTH, 1);
			time.add(Calendar.MONTH, value);
			time.add(Calendar.DAY_OF_MONTH, -1);

			int year = time.get(Calendar.YEAR);
			int month = time.get(Calendar.MONTH);
			int day = time.get(Calendar.DAY_OF_MONTH);
			return year + "/" + Utilis.formatDate(month + 1) + "/" + Utilis.formatDate(day);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Keeps the input day; Calendar.add clamps it to the target month's length, so "2024/01/31"
	 * plus 1 month gives 2024/02/29. With toFirst the day is then reset to 1, giving 2024/02/01.
	 */
	public static String addMonth(String date, int value, boolean toFirst) {
		try {
			int sep = 0;
			if (date.indexOf("-") > 0) {
				sep = 1;
			}

			String[] dates;
			if (sep == 0) {
				dates = date.split("/");
			} else {
				dates = date.split("-");
			}

			Calendar time = Calendar.getInstance();
			time.set(Calendar.YEAR, Integer.valueOf(dates[0]));
			time.set(Calendar.MONTH, Integer.valueOf(dates[1]) - 1);
			time.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dates[2]));
			time.add(Calendar.MONTH, value);
			if (toFirst) {
				time.set(Calendar.DATE, 1);
			}

			int year = time.get(Calendar.YEAR);
			int month = time.get(Calendar.MONTH);
			int day = time.get(Calendar.DAY_OF_MONTH);
			return year + "/" + Utilis.formatDate(month + 1) + "/" + Utilis.formatDate(day);
		} catch (Exception e) {

		}
		return "";
	}

	public static String getSystemTime() {
		long currentTimeMillis = System.currentTimeMillis();
		java.util.Date date = new java.util.Date(currentTimeMillis);
		// A single "y" still prints the full year when formatting. The pattern yields one run of
		// digits down to milliseconds, with no separators, from the current clock in the default
		// zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yMMddHHmmssSSS");
		String times = simpleDateFormat.format(date);
		return times;
	}

	// 计算date1比date2大的天数
	public static int computerDiffDate(long date1, long date2) {
		// Compares calendar days rather than elapsed time, so two instants an hour apart on either
		// side of local midnight count as one day.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(date1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(date2);

		int y1 = calendar1.get(Calendar.YEAR);
		int y2 = calendar2.get(Calendar.YEAR);
		int d1 = calendar1.get(Calendar.DAY_OF_YEAR);
		int d2 = calendar2.get(Calendar.DAY_OF_YEAR);

		int day;
		// When date1's year is later, the length of each year from date2's up to the one before
		// date1's is added: day 3 against day 364 of a 365-day year gives 3 - 364 + 365 = 4.
		if (y1 - y2 > 0) {
			Calendar c = (Calendar) calendar2.clone();
			c.set(Calendar.DAY_OF_YEAR, 1);
			day = d1 - d2;
			for (int y = y2; y < y1; y++) {
				day += c.getActualMaximum(Calendar.DAY_OF_YEAR);
				c.add(Calendar.YEAR, 1);
			}
		} else if (y1 - y2 < 0) {
			// Mirror of the branch above for a date1 in an earlier year: the lengths of date1's
			// year through the year before date2's are subtracted, so the result comes out
			// negative.
			Calendar c = (Calendar) calendar1.clone();
			c.set(Calendar.DAY_OF_YEAR, 1);
			day = d1 - d2;
			for (int y = y1; y < y2; y++) {
				day -= c.getActualMaximum(Calendar.DAY_OF_YEAR);
				c.add(Calendar.YEAR, 1);
			}
		} else {
			day = d1 - d2;
		}
		return day;
	}

	/**
	 * The calendars only carry the millisecond values through; the result is the absolute
	 * difference in whole seconds, as in the Calendar overload.
	 */
	public static long computerDiffTime(long time1, long time2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(time1);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(time2);

		long d1 = calendar1.getTimeInMillis() / 1000;
		long d2 = calendar2.getTimeInMillis() / 1000;
		long sec = 0;
		if (d2 > d1) {
			sec = d2 - d1;
		} else {
			sec = d1 - d2;
		}
		return sec;
	}


	/**
	 * Parses compact yyyyMMdd into epoch milliseconds at local midnight; getDateByFormat returns
	 * null on failure, and this method dereferences that result directly.
	 */
	public static long getDateTime(String strDate) {
		return getDateByFormat(strDate, "yyyyMMdd").getTime();
	}

	public static String getDateTime(String format, long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(calendar.getTime());
	}

	// 選擇年度季節 模式0（寫入EditText） 模式1（寫入Button） 模式2（更新資料庫）
	public static int[] showSeason(final Context context, final int vid, final String batchPic, int aYear, int aSeason, int mode) {

		// The caller gets this array back at once, still holding the passed year and season; it is
		// updated in place only when OK is pressed later.
		final int YN[] = {aYear, aSeason};
		// Fifty year labels, 2012 through 2061. Their order must match the list rebuilt in the OK
		// handler, since positions are mapped back to years by index.
		final String[] mYear = new String[50];
		int addyear = 2012;
		for (int i = 0; i < 50; i++) {
			mYear[i] = "" + (addyear + i);
		}
		// Five labels, shown at positions 0..4; aSeason is used directly as the selected position.
		final String[] mSeason = {"春天", "夏天", "秋天", "冬天", "四季"};
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		final View root = ((Activity) context).getLayoutInflater().inflate(R.layout.dlg_season, null);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, mSeason);
		adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner = (Spinner) root.findViewById(R.id.spinner_season);
		spinner.setAdapter(adapter);
		spinner.setSelection(aSeason);

		ArrayAdapter<CharSequence> adapterYeaer = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, mYear);
		adapterYeaer.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinnerYear = (Spinner) root.findViewById(R.id.spinner_year);
		spinnerYear.setAdapter(adapterYeaer);
		spinnerYear.setSelection(getYearSelect(mYear, aYear));

		dialog.setView(root);
		dialog.setTitle("選擇年度季節");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String[] mYear = new String[50];
				int addyear = 2012;
				for (int i = 0; i < 50; i++) {
					mYear[i] = "" + (addyear + i);
				}
				final String[] mSeason = {"春天", "夏天", "秋天", "冬天", "四季"};
				Spinner spinnerYear = (Spinner) root.findViewById(R.id.spinner_year);
				Spinner spinner = (Spinner) root.findViewById(R.id.spinner_season);
				// Season is stored as the spinner position, and year is read back from the label
				// at the selected position.
				int aSeason = spinner.getSelectedItemPosition();
				int aYear = Utilis.toInt(mYear[spinnerYear.getSelectedItemPosition()]);
				YN[0] = aYear;
				YN[1] = aSeason;

				if (mode == 0) { // 寫入EditText
					EditText edit = (EditText) ((Activity) context).findViewById(vid);
					edit.setText(mYear[spinnerYear.getSelectedItemPosition()] + "/" + mSeason[spinner.getSelectedItemPosition()]);

				} else if (mode == 1) { // 寫入Button
					Button edit = (Button) ((Activity) context).findViewById(vid);
					edit.setText(mYear[spinnerYear.getSelectedItemPosition()] + "/" + mSeason[spinner.getSelectedItemPosition()]);
				} else if (mode == 2) { // 更新該批次的年度季節
					SQLiteDatabase db = Utilis.getDB(context);
					try {
						// Both updates run in one transaction, so they are committed together only
						// if neither throws. The endTransaction call in finally runs before the
						// database is closed.
						db.beginTransaction();
						db.execSQL("update qdetail set UNIT2=?,SEASON=? where BATCH=?", new Object[] {String.valueOf(YN[0]), String.valueOf(YN[1]), batchPic});
						db.execSQL("update qitems set YEAR=?,SEASON=? where BATCH=?", new Object[] {String.valueOf(YN[0]), String.valueOf(YN[1]), batchPic});
						db.setTransactionSuccessful();
					} catch (Exception e) {
					} finally {
						db.endTransaction();
					}
					db.close();
				}
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
		return YN;
	}

	/**
	 * Linear search over the first 50 labels; a year not in the list falls back to index 0, the
	 * first year. The array must have at least 50 entries.
	 */
	public static int getYearSelect(String[] mYear, int year) {
		int index = 0;
		boolean bFind = false;
		String strYear = "" + year;
		for (int i = 0; i < 50 && !bFind; i++) {
			if (mYear[i].equalsIgnoreCase(strYear)) {
				bFind = true;
				index = i;
			}
		}
		return index;
	}

	public static int[] getYearSeason(String format, long millis) {
		return new int[] {4, 2017};
	}
	
	/**
	 * Returns null, after printing the stack trace, when the text does not match the format.
	 */
	public static Date getDateByFormat(final String strDate, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			return sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
