/*
 * Computes sales quantity and amount totals from the qhead table for three periods (the current
 * day, this Monday-to-Sunday week and this month) and shows them as three fixed list rows. The
 * constructor sets the document-kind filter mKind and then calls refresh. refresh queries the
 * database and fills the parallel arrays mDates and mScores. getView reads those arrays, together
 * with mImgs and mNames, by position. getWeekDate and getMonthDate build "start~end" strings that
 * refresh both displays and splits into the bounds of its range queries. refresh can be called
 * again to recompute the totals and redraw the list.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateAdapter extends BaseAdapter
{
	/** 報表圖示 */
	final private int[] mImgs = { R.drawable.img_date1, R.drawable.img_date2, R.drawable.img_date3 };
	/** 報表名稱 */
	private String[] mNames = null;
	private int nPart = 0;
	/** 單據別 */
	private String mKind = " and QKIND='30'";
	/** 日期區間 */
	private String[] mDates = new String[3];
	/** 統計 (數量, 金額) */
	private String[] mScores = new String[3];

	/**
	 * Reassigned in refresh to the result of splitting each "start~end" range, so its initial
	 * array is only used for the day step.
	 */
	private String strDays[] = new String[3];
	private List<Integer> subActionId = new ArrayList<Integer>();
	private List<Integer> subScore = new ArrayList<Integer>();

	/** 載入In容器 */
	private LayoutInflater mInflater;

	public DateAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mNames = new String[]{ context.getString(R.string.str_day_report), context.getString(R.string.str_week_report),
				               context.getString(R.string.str_month_report) };
		// A failure in refresh is logged and swallowed, so the adapter is still built. Any mScores
		// entries not yet reached stay null.
		try
		{
			mKind = " and (QKIND='31' or QKIND='30')";
			refresh(context);
		}
		catch (Exception e)
		{
			Log.i("DB", "DB_DIR_Exception: " + e.toString());
		}
	}

	public void refresh(Context context) 
	{
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer queryDay = new StringBuffer();
		int nScores[] = new int[2];//統計數量, 金額
		// 日期
		String FormD = DateUtil.getCurrentDate();
		// Characters 8-9 of the system-time string are parsed as a number. When that number is 5
		// or less, the day row uses the previous date instead of the current one.
		if (Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)) <= 5)
		{//算前一天
			FormD = DateUtil.addDate(FormD, -1);
		}
		// 今天 Text
		mDates[0] = FormD + "~" + FormD;
		// The display text keeps the slashes. The day queries compare against the same date with
		// its slashes turned into dashes.
		FormD = FormD.replace("/","-");
		strDays[0] = FormD;
		strDays[1] = FormD;
		nScores[0] = 0;
		nScores[1] = 0;

		// 日銷售總數量
		queryDay.append("Select sum(ATOT) From qhead where ISCONFIRM='Y' ").append(mKind).append(" and FORMDATE ='" + FormD + "'");
		// An aggregate query without GROUP BY returns exactly one row, so this check always
		// passes. The quantity is the sum of ATOT over confirmed documents whose FORMDATE is that
		// day.
		Cursor cur = db.rawQuery(queryDay.toString(), null);	
		if (cur.getCount() > 0)
		 {
			cur.moveToFirst();
			nScores[0] = cur.getInt(0);
		 }
		 cur.close();

		//日銷售總金額
		queryDay.delete(0, queryDay.toString().length());
		// The amount combines two sources: CASH+CARD+ATM of confirmed documents by FINEDATE, plus
		// ORDCASH+ORDCARD of checked documents by ORDDATE (the next query). For example, sums of
		// 100, 50 and 0, then 20 and 30, give "$:200".
		queryDay.append("Select sum(CASH),sum(CARD),sum(ATM) From qhead where ISCONFIRM='Y'").append(mKind)
				.append(" and FINEDATE ='" + FormD + "'");
		cur = db.rawQuery(queryDay.toString(), null);
		if (cur.getCount() > 0) 
		{
			cur.moveToFirst();
			nScores[1] = cur.getInt(0) + cur.getInt(1) + cur.getInt(2);
		}
		cur.close();
		// The builder is emptied before each new query so that statements never run together.
		queryDay.delete(0, queryDay.toString().length());
		queryDay.append("Select sum(ORDCASH),sum(ORDCARD) From qhead where ISCHECK='Y'").append(mKind)
		.append(" and ORDDATE ='" + FormD + "'");
		cur = db.rawQuery(queryDay.toString(), null);
		if (cur.getCount() > 0) 
		{
			cur.moveToFirst();
			nScores[1] = nScores[1] + cur.getInt(0) + cur.getInt(1);
	    }
		cur.close();
		// Text
		mScores[0] = "T:" + nScores[0] + " $:" + nScores[1];
		
		//Week date
		mDates[1] = getWeekDate();
		
		// Splitting "start~end" gives two parts. If the separator were missing, the length check
		// skips the week queries and mScores[1] keeps its previous value.
		strDays = mDates[1].split("~");
		if(strDays.length >= 2)
		{
    		nScores[0] = 0;
    		nScores[1] = 0;
			// 銷售總數量
			queryDay.delete(0, queryDay.toString().length());
			// Both bounds are inclusive, and each is converted from the display form by
			// DateUtil.toDBDate.
			queryDay.append("Select sum(ATOT) From qhead where ISCONFIRM='Y'").append(mKind)
			.append(" and FORMDATE >='" + DateUtil.toDBDate(strDays[0]) + "' and FORMDATE <= '" + DateUtil.toDBDate(strDays[1]) + "'");
			cur = db.rawQuery(queryDay.toString(), null);
			if (cur.getCount() > 0) 
			{
				cur.moveToFirst();
				nScores[0] = cur.getInt(0);
			}
		    cur.close();

		    //銷售總金額
    		queryDay.delete(0, queryDay.toString().length());
    		queryDay.append("Select sum(CASH),sum(CARD),sum(ATM) From qhead where ISCONFIRM='Y'").append(mKind)
    		.append(" and (FINEDATE >='" + DateUtil.toDBDate(strDays[0]) + "' and FINEDATE <= '" + DateUtil.toDBDate(strDays[1]) + "')");
    		cur = db.rawQuery(queryDay.toString(), null);
    		if (cur.getCount() > 0) 
    		{
    			cur.moveToFirst();
    			nScores[1] = cur.getInt(0) + cur.getInt(1) + cur.getInt(2);
    		}
		    cur.close();
		  		queryDay.delete(0, queryDay.toString().length());
		  		// As in the day step, checked-order payments are added on top of the confirmed
		  		// amount.
		  		queryDay.append("Select sum(ORDCASH),sum(ORDCARD) From qhead where ISCHECK='Y'").append(mKind)
		  		.append(" and (ORDDATE >='" + DateUtil.toDBDate(strDays[0]) + "' and ORDDATE <= '" + DateUtil.toDBDate(strDays[1]) + "')");
		  		cur = db.rawQuery(queryDay.toString(), null);
		  		if (cur.getCount() > 0) 
		  		{
		  			cur.moveToFirst();
		  			nScores[1] = nScores[1] + cur.getInt(0) + cur.getInt(1);
		  		}
		  	cur.close();
		    // Text
		    mScores[1] = "T:" + nScores[0] + " $:" + nScores[1];
		}
		
		//Month date
		mDates[2] = getMonthDate();
		
		// Repeats the week step on the month range and writes mScores[2].
		strDays = mDates[2].split("~");
		if(strDays.length >= 2)
		{
    		nScores[0] = 0;
    		nScores[1] = 0;
			// 銷售總數量
			queryDay.delete(0, queryDay.toString().length());
			queryDay.append("Select sum(ATOT) From qhead where ISCONFIRM='Y'").append(mKind)
			.append(" and FORMDATE >='" + DateUtil.toDBDate(strDays[0]) + "' and FORMDATE <= '" + DateUtil.toDBDate(strDays[1]) + "'");			
			cur = db.rawQuery(queryDay.toString(), null);
			if (cur.getCount() > 0) 
			{
				cur.moveToFirst();
				nScores[0] = cur.getInt(0);
			}
		    cur.close();

		    //銷售總金額
    		queryDay.delete(0, queryDay.toString().length());
    		queryDay.append("Select sum(CASH),sum(CARD),sum(ATM) From qhead where ISCONFIRM='Y'").append(mKind)
    		.append(" and (FINEDATE >='" + DateUtil.toDBDate(strDays[0]) + "' and FINEDATE <= '" + DateUtil.toDBDate(strDays[1]) + "')");
    		cur = db.rawQuery(queryDay.toString(), null);		
    		if (cur.getCount() > 0) 
    		{
    			cur.moveToFirst();
    			nScores[1] = cur.getInt(0) + cur.getInt(1) + cur.getInt(2);
    		}
		    cur.close();
		  		queryDay.delete(0, queryDay.toString().length());
		  		queryDay.append("Select sum(ORDCASH),sum(ORDCARD) From qhead where ISCHECK='Y'").append(mKind)
		  		.append(" and (ORDDATE >='" + DateUtil.toDBDate(strDays[0]) + "' and ORDDATE <= '" + DateUtil.toDBDate(strDays[1]) + "')");
		  		cur = db.rawQuery(queryDay.toString(), null);
		  		if (cur.getCount() > 0) 
		  		{
		  			cur.moveToFirst();
		  			nScores[1] = nScores[1] + cur.getInt(0) + cur.getInt(1);
		  		}
		  		cur.close();
		    // Text
		    mScores[2] = "T:" + nScores[0] + " $:" + nScores[1];
		}

		// Closing the database and notifying observers last makes the list redraw with all three
		// rows updated together.
		db.close();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDates.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_date_index, null);
			holder = new ViewHolder();
			holder.image1 = (ImageView) convertView.findViewById(R.id.icon_date);
			holder.textName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.textDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.textScore = (TextView) convertView.findViewById(R.id.tv_score);

			// 設置holder
			convertView.setTag(holder);
		}
		else
		{
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes all four arrays. getCount limits it to 0-2.
		holder.image1.setImageResource(mImgs[position]);
		holder.textName.setText(mNames[position]);
		holder.textDate.setText(mDates[position]);
		holder.textScore.setText(mScores[position]);
		return convertView;
	}

	/**
	 * A negative index returns without doing anything. Any other index leaves the data unchanged
	 * and only asks the list to redraw.
	 */
	public void removeitem(int nIndex)
	{
		if (nIndex < 0)
			return;

		notifyDataSetChanged();
		return;
	}

	/**
	 * Setting the date to 1 gives the first day of the month. Adding a month and then subtracting
	 * a day lands on the last day of the current month, for example day 30 in a 30-day month, and
	 * Calendar carries the year over in December.
	 */
	public static String getMonthDate()
	{
		StringBuffer sbuff = new StringBuffer();
		// 區分月份
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		int nYear1 = c.get(Calendar.YEAR);
		int nMonth1 = c.get(Calendar.MONTH) + 1;
		int nDay1 = c.get(Calendar.DAY_OF_MONTH);

		c.add(Calendar.MONTH, 1); // 本月最後一天
		c.add(Calendar.DAY_OF_MONTH, -1);
		int nYear2 = c.get(Calendar.YEAR);
		int nMonth2 = c.get(Calendar.MONTH) + 1;
		int nDay2 = c.get(Calendar.DAY_OF_MONTH);

		sbuff.append(nYear1).append("/");
		sbuff.append(Utilis.formatDate(nMonth1)).append("/");
		sbuff.append(Utilis.formatDate(nDay1)).append("~");

		sbuff.append(nYear2).append("/");
		sbuff.append(Utilis.formatDate(nMonth2)).append("/");
		sbuff.append(Utilis.formatDate(nDay2));
		return sbuff.toString();
	}

	public static String getWeekDate()
	{
		StringBuffer sbuff = new StringBuffer();
		// 區分星期
		Calendar c = Calendar.getInstance();
		// Setting DAY_OF_WEEK to MONDAY stays inside the calendar's current week, which in
		// Sunday-first locales begins on the Sunday. Moving a Sunday back to the Saturday makes it
		// pick the Monday six days earlier, so the range still ends on that Sunday.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
		{
			// 星期日因為是第一天 所以比較時要把他調成前一天
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		// 以星期一為一個禮拜的第一天來計算
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// getTime resolves the pending field change, so the reads below see the adjusted Monday.
		Date date = c.getTime();
		c.setTime(date);

		int nYear1 = c.get(Calendar.YEAR);
		int nMonth1 = c.get(Calendar.MONTH) + 1;
		int nDay1 = c.get(Calendar.DAY_OF_MONTH);

		sbuff.append(nYear1).append("/");
		sbuff.append(Utilis.formatDate(nMonth1)).append("/");
		sbuff.append(Utilis.formatDate(nDay1)).append("~");

		// The Monday plus six days is the Sunday that closes the week, rolling into the next month
		// or year when needed.
		c.add(Calendar.DAY_OF_MONTH, 6);
		int nYear2 = c.get(Calendar.YEAR);
		int nMonth2 = c.get(Calendar.MONTH) + 1;
		int nDay2 = c.get(Calendar.DAY_OF_MONTH);

		sbuff.append(nYear2).append("/");
		sbuff.append(Utilis.formatDate(nMonth2)).append("/");
		sbuff.append(Utilis.formatDate(nDay2));
		return sbuff.toString();
	}

	/**
	 * Builds a one-day "date~date" range for the current calendar day. The shift to the previous
	 * day that refresh applies is not made here.
	 */
	private String getDayDate()
	{
		StringBuffer sbuff = new StringBuffer();
		Calendar c = Calendar.getInstance();
		int nYear1 = c.get(Calendar.YEAR);
		int nMonth1 = c.get(Calendar.MONTH) + 1;
		int nDay1 = c.get(Calendar.DAY_OF_MONTH);

		sbuff.append(nYear1).append("/");
		sbuff.append(Utilis.formatDate(nMonth1)).append("/");
		sbuff.append(Utilis.formatDate(nDay1)).append("~");

		sbuff.append(nYear1).append("/");
		sbuff.append(Utilis.formatDate(nMonth1)).append("/");
		sbuff.append(Utilis.formatDate(nDay1));
		return sbuff.toString();
	}

	private class ViewHolder
	{
		ImageView image1;
		TextView textName;
		TextView textDate;
		TextView textScore;
	}
}
