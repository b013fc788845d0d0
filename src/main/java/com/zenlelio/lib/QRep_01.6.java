package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zenlelio.format.ItemData;
import com.fenrero.main.R;

public class QRep_01 extends Activity {
	ReportAdapter mAdapter = null;
	TextView mTextDuration = null;
	/**
	 * 102 makes the first chkMode call show the weekly range.
	 */
	int mMode = 102;
	int mGroupMode;

	String mEndDay;
	String mStartDay;
	String mLimitDay;
	String[] deptStr;
	String SQLADD;
	String[] mode_E;
	private int mYear1, mYear2, mMonth1, mMonth2, mDay1, mDay2;
	DatePicker dp1;
	DatePicker dp2;
	int WeiLa;

	String[][] ColNoSiz;
	String[] ColorSplit, SizeSplit;
	ItemData detailData;

	/**
	 * Paints all four sort buttons green, then paints the one with id idx yellow. idx should be
	 * one of those four ids.
	 */
	private void resetButton(int idx) {  //sort button
		Button sb = (Button) findViewById(R.id.btn_sort_top1);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(R.id.btn_sort_top3);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(R.id.btn_sort_top2);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(R.id.btn_sort_top4);
		sb.setBackgroundResource(R.drawable.keypad_green);
		sb = (Button) findViewById(idx);
		sb.setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * mStartDay and mEndDay must hold at least 10 characters, with the year at 0–3, month at 5–6
	 * and day at 8–9. DatePicker months are 0-based, hence the -1 on init and the +1 in the
	 * listeners. The listeners keep mYear1..mDay2 current for the OK handlers.
	 */
	private View makeDateDialog() {
		ScrollView sv = new ScrollView(this);
		LayoutInflater inf = LayoutInflater.from(this);
		View m = inf.inflate(R.layout.search_date, null, false);
		sv.addView(m);
		mYear1 = Utilis.toInt(mStartDay.substring(0, 4));
		mMonth1 = Utilis.toInt(mStartDay.substring(5, 7));
		mDay1 = Utilis.toInt(mStartDay.substring(8, 10));
		mYear2 = Utilis.toInt(mEndDay.substring(0, 4));
		mMonth2 = Utilis.toInt(mEndDay.substring(5, 7));
		mDay2 = Utilis.toInt(mEndDay.substring(8, 10));
		dp1 = (DatePicker) m.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear1 = year;
						mMonth1 = monthOfYear + 1;
						mDay1 = dayOfMonth;
					}
				});
		dp2 = (DatePicker) m.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
					}
				});
		return sv;
	}

	private void makeF(SQLiteDatabase db, String mBATCH, int Total) {
		for (int j = 0; j < ColorSplit.length; j++) {    // build count list: sizes by ",", colors by fullwidth comma
			for (int k = 0; k < SizeSplit.length; k++) {
				detailData.mCountList += ColNoSiz[j][k];
				if (k < SizeSplit.length - 1)
					detailData.mCountList += ",";
			}
			if (j < ColorSplit.length - 1)
				detailData.mCountList += "\uff0c";
		}
		detailData.batch = mBATCH;
		detailData.nTotalCount = Total;
		db.insert("qdetail", null, makeV(mBATCH));
	}

	/**
	 * Resets the count grid to one row per colour (fullwidth-comma list) and one column per size
	 * (comma list), every cell "0". This must run before makeF, which reads ColorSplit, SizeSplit
	 * and ColNoSiz. An empty list still splits into one element, so the grid is never 0 wide.
	 */
	private void makeE() {

		ColorSplit = detailData.mColorsNo.split("\uff0c");
		SizeSplit = detailData.mSizes.split(",");
		detailData.mCountList = ""; // clear
		ColNoSiz = new String[ColorSplit.length][SizeSplit.length];
		for (int x = 0; x < ColorSplit.length; x++) {
			for (int y = 0; y < SizeSplit.length; y++) {
				ColNoSiz[x][y] = "0";
			}
		}
	}

	/**
	 * Returns the newest qdetail row for the goods number. If there is none, it copies fields from
	 * the newest qitems row. If neither table has the number, the ItemData comes back with no
	 * database fields set.
	 */
	private ItemData makeD(SQLiteDatabase db, String Goods) {

		String SQLdetail = "select * from qdetail where GOODSNO=?"
				+ " order by MID DESC LIMIT 1";
		Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
		ItemData tData;
		if (csd.getCount() > 0) {
			csd.moveToFirst();
			tData = DBUtil.CItem.parseData(csd, true);
		} else {
			// no detail yet: build one from the latest item record
			tData = new ItemData();
			Cursor td = db.rawQuery("select distinct * from qitems where GOODSNO=?"
					+ " order by CREATEDATETIME DESC LIMIT 1", new String[] { String.valueOf(Goods) });
			if (td.getCount() > 0) {
				td.moveToFirst();
				// The batch is the start date followed by the end date, each with "-" removed and
				// its first three characters dropped. A "yyyy-MM-dd" date gives 8 digits minus 3 =
				// 5, so the batch is 10 characters. Dates with "/" separators, as the date dialog
				// writes them, keep their separators and give 7 characters each.
				tData.batch = mStartDay.replaceAll("-", "").substring(3)
						+ mEndDay.replaceAll("-", "").substring(3);
				tData.nTR = 30;
				tData.supply = td.getString(td.getColumnIndex("SUPPLY"));
				tData.nCountry = 0;
				tData.sourceNo = td.getString(td.getColumnIndex("SOURCENO"));
				tData.GoodsNo = td.getString(td.getColumnIndex("GOODSNO"));
				tData.nGoodsType = td.getInt(td.getColumnIndex("GOODSTYPE"));
				tData.goodsname = td.getString(td.getColumnIndex("GOODSNAME"));
				tData.nUnit1 = td.getString(td.getColumnIndex("EMPID"));
				tData.nUnit2 = td.getString(td.getColumnIndex("YEAR"));
				tData.nUnit = td.getInt(td.getColumnIndex("UNIT"));
				tData.batch = mStartDay.replaceAll("-", "").substring(3)
						+ mEndDay.replaceAll("-", "").substring(3);
				tData.dBill = 0;
				tData.dBillRate = td.getDouble(td.getColumnIndex("RATE"));
				tData.dAddCost = 0;
				tData.dP0 = td.getDouble(td.getColumnIndex("P0"));
				tData.dP1 = td.getDouble(td.getColumnIndex("P1"));
				tData.dP2 = td.getDouble(td.getColumnIndex("P2"));
				tData.dP3 = td.getDouble(td.getColumnIndex("P3"));
				tData.dP4 = td.getDouble(td.getColumnIndex("P4"));
				tData.dP5 = td.getDouble(td.getColumnIndex("P5"));
				tData.nSeason = td.getInt(td.getColumnIndex("SEASON"));
				tData.time = td.getString(td.getColumnIndex("FORMDATE"));
				tData.nState = td.getInt(td.getColumnIndex("STATE"));
				tData.pic1 = td.getString(td.getColumnIndex("PIC"));
				// This keeps the text after the last "/". With no "/", lastIndexOf gives -1, so
				// the whole value is kept.
				tData.pic2 = tData.pic1.substring(tData.pic1.lastIndexOf("/") + 1);
				tData.nQualityID = 0;
				tData.nWashID = 0;
				tData.nTotalCount = 1;
				tData.nAccountId = 0;
				tData.mColors = td.getString(td.getColumnIndex("COLORS"));
				// The colour-number list is read from UNIT2. makeE splits it on fullwidth commas.
				tData.mColorsNo = td.getString(td.getColumnIndex("UNIT2"));
				tData.mCountList = "";
				tData.mSizes = td.getString(td.getColumnIndex("SIZES"));
			}
		}
		return tData;
	}

	private ContentValues makeV(String mBATCH) {
		ContentValues v = new ContentValues();
		v.put("SUPPLY", detailData.supply);
		v.put("SOURCENO", detailData.sourceNo);
		v.put("GOODSNO", detailData.GoodsNo);
		v.put("GOODSTYPE", detailData.nGoodsType);
		v.put("GOODSNAME", detailData.goodsname);
		v.put("UNIT1", detailData.nUnit1);
		v.put("UNIT2", detailData.nUnit2);
		v.put("BILL", DateUtil.getSystemTime().substring(2, 12));
		v.put("BILLRATE", detailData.dBillRate);
		v.put("ADDCOST", detailData.dAddCost);
		v.put("COUNTRY", detailData.nCountry);
		v.put("BATCH", mBATCH);
		v.put("P0", detailData.dP0);
		v.put("P1", detailData.dP1);
		v.put("P2", detailData.dP2);
		v.put("P3", detailData.dP3);
		v.put("P4", detailData.dP4);
		v.put("P5", detailData.dP5);
		v.put("PS", detailData.mPS);
		v.put("SEASON", detailData.nSeason);
		v.put("STATE", detailData.nState);
		v.put("PIC", detailData.pic1);
		v.put("PICTURE", detailData.pic2);
		v.put("WASH_ID", detailData.nWashID);
		v.put("QUALITY_ID", detailData.nQualityID);
		v.put("ACCOUNT", detailData.nAccountId);
		v.put("CREATEDATETIME", DateUtil.getCurrentDateDb());
		v.put("IMPO", detailData.nTotalCount);
		v.put("COLOR", detailData.mColors);
		v.put("COLORNO", detailData.mColorsNo);
		v.put("INLIST", detailData.mCountList);
		v.put("SIZE", detailData.mSizes);
		// TR is always written as 30, not taken from detailData.nTR.
		v.put("TR", 30);
		return v;
	}

	private void chkMode() {
		switch (mMode) {
		case 101:
			// daily
			mStartDay = mEndDay = DateUtil.getCurrentDate();

			getGroupData(this, mStartDay, mEndDay, null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("\u4e0b\u4e00\u65e5");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("\u4e0a\u4e00\u65e5");
			setTitle(getString(R.string.app_name) + ":[\u6bcf\u65e5]"
					+ mode_E[mGroupMode]);
			break;

		case 102:
			// weekly
			String s = Utilis.getWeekDate();
			String[] ss = s.split("~");
			// The fields are assigned inside the argument list, so mStartDay and mEndDay are
			// updated before getGroupData runs.
			getGroupData(this, mStartDay = ss[0], mEndDay = ss[1],
					null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("\u4e0b\u4e00\u9031");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("\u4e0a\u4e00\u9031");
			setTitle(getString(R.string.app_name) + ":[\u6bcf\u9031]"
					+ mode_E[mGroupMode]);
			break;

		case 103:
			// monthly
			s = Utilis.getMonthDate();
			ss = s.split("~");
			getGroupData(this, mStartDay = ss[0], mEndDay = ss[1],
					null, null);
			mAdapter.notifyDataSetChanged();
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("\u4e0b\u500b\u6708");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("\u4e0a\u500b\u6708");
			setTitle(getString(R.string.app_name) + ":[\u6bcf\u6708]"
					+ mode_E[mGroupMode]);
			break;

		case 104:
			getIntent().getIntExtra("accountid", 0);
			new AlertDialog.Builder(this).setTitle("\u92b7\u8ca8\u55ae \u641c\u5c0b(\u8d77\u59cb\u3001\u7d50\u675f\u65e5\u671f)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String s = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									String s2 = mYear2
											+ "/"
											+ Utilis.formatDate(mMonth2)
											+ "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = s;
									mEndDay = s2;
									// The range is clamped only when WeiLa is nonzero and the
									// group mode is neither 3 nor 5. A start earlier than
									// mLimitDay becomes mLimitDay, and the end is recomputed from
									// it with addDate(…, 7), discarding the chosen end date.
									if (mGroupMode != 5
											&& mGroupMode != 3
											&& WeiLa != 0) {
										if (DateUtil.compareTime(mStartDay,
												mLimitDay) < 0) {
											mStartDay = mLimitDay;
											mEndDay = DateUtil.addDate(
													mStartDay, 7);
										}
									}
									mTextDuration.setText(getString(R.string.str_duration)
											+ " : " + mStartDay + "~" + mEndDay);
									mTextDuration
											.setText(mStartDay + "~" + mEndDay);
									getGroupData(QRep_01.this, mStartDay, mEndDay,
											null, null);
									mAdapter.notifyDataSetChanged();
									setTitle(getString(R.string.app_name)
											+ ":[\u65e5\u671f\u7bc4\u570d]"
											+ mode_E[mGroupMode]);
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case 105:
			new AlertDialog.Builder(this).setTitle("\u9810\u8cfc\u55ae \u641c\u5c0b(\u8d77\u59cb\u3001\u7d50\u675f\u65e5\u671f)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String s = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									String s2 = mYear2
											+ "/"
											+ Utilis.formatDate(mMonth2)
											+ "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = s;
									mEndDay = s2;
									mTextDuration.setText(getString(R.string.str_duration)
											+ " : " + mStartDay + "~" + mEndDay);
									setTitle(getString(R.string.app_name)
											+ ":[\u65e5\u671f\u7bc4\u570d]"
											+ mode_E[mGroupMode]);
									getGroupData(QRep_01.this, mStartDay, mEndDay,
											null, null);
									mAdapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;

		case 108:
			// toggle the department filter
			if (SQLADD.length() <= 0) {
				// Single quotes are doubled so a department name cannot end the SQL string literal
				// early. Each mode-108 call flips SQLADD between this clause and empty.
				SQLADD = " and DEPTNO='" + String.valueOf(deptStr[0]).replace("'", "''") + "' ";

			} else
				SQLADD = "";
			getGroupData(this, mStartDay, mEndDay, null,
					null);

			mAdapter.notifyDataSetChanged();

			break;
		}
		// The dialogs in 104 and 105 do not block, so this runs right after show(), before any
		// dates are picked. The OK handlers refresh the data themselves.
		setCondition();
	}
}
