package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;

public class QpandnF extends Activity
{
	/**
	 * Settings string split on "!&!". Parts 0, 1 and 5 are read, so it needs at least six parts.
	 */
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	int of_line = Utilis.toInt(importStr[2]);
	String bankn = deptStr[0] + deptStr[1];
	int nDept = 1;
	int nTradetype = 5;
	private ArrayList<String> mCountryList = new ArrayList<>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<>();
	private ArrayList<String> mTypeList = new ArrayList<>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<>();
	public ProgressDialog myDialog = null;
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "zenlelio/data/20123/qmtrio.sdb";
	String mWhoName = null;
	String mFormno = "";
	public class RepDataPan
	{
		public String iFormno;
		public String iFormdate;
		public String iName;
		public String iNumber;
		public String iUnit2;
		public String iCompany;
		public String iMoney;
		public String iImpo;
		public String iGoods;
		public String iPic;
		public String iCountry;
		public int iSort;
	}
	/**
	 * Posts one count sheet from qpandn into qitems (one row per color/size) and qhead. Returns
	 * the last insert's row id, or -1 if nothing was inserted. datas.iName must split on "~" into
	 * at least two parts; part 1 is the form date.
	 */
	private double SaveinQQ(RepDataPan datas, String WHO, int pMode)
	{
		double result = -1;
		String[] LIMITD = datas.iName.split("~");
		String pKind = "30";
		// Modes 0 to 3 pick the kind; any other mode keeps "30".
		switch (pMode)
		{
		case 0: // 退貨
			pKind = "31";
			break;
		case 1: // 進貨
			pKind = "20";
			break;
		case 2: // 愛心店退貨
			pKind = "30";
			break;
		case 3: // 庫存
			pKind = "10";
			break;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		// Removes this date's earlier count-posted rows of the same kind, so posting again
		// replaces them. Mode 1 matches on USER, modes 0, 2 and 3 on DEPTNO, and other modes
		// delete nothing.
		String SQLDEL = "delete from qitems where FORMDATE=? and EMPID='PAN' and QKIND='" + pKind + "'";
		if (pMode == 1)
		{ // 進貨
			db.execSQL(SQLDEL + " and USER=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		else if (pMode == 0)
		{ // 退貨
			db.execSQL(SQLDEL + " and DEPTNO=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		else if (pMode == 2)
		{ // 愛心退貨
			db.execSQL(SQLDEL + " and DEPTNO=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		else if (pMode == 3)
		{ // 庫存
			db.execSQL(SQLDEL + " and DEPTNO=?", new Object[] { LIMITD[1], String.valueOf(WHO) });
		}
		StringBuffer SQLb = new StringBuffer();
		// qpandn lives in this separate file at mDBPath, while qitems and qhead live in the
		// Utilis.getDB database. Both are closed at the end.
		SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);

		SQLb.append("select GOODSNO,UNITPRICE,DISCOUNT,EXPRICE,DATA,CDT,ID from qpandn where USER=? and PNDNFKIND=" + nDept);
		// Only rows with ID above 10 are item lines. ID 3 is the summary row written further down.
		SQLb.append(" and PNDNADAY=? and ID>10");
		Cursor cursorx = mdb.rawQuery(SQLb.toString(), new String[] { String.valueOf(WHO), LIMITD[1] });
		Toast.makeText(this, WHO + " TOOT_REC!! =" + cursorx.getCount(), Toast.LENGTH_SHORT).show();

		myDialog = ProgressDialog.show(this, "盤好過帳中.....", "請稍候.............", true);
		if (cursorx.getCount() > 0)
		{
			String msFno;
			cursorx.moveToFirst();
			int ii1;
			boolean insertQitems = false;
			double tMoney = 0, tCost = 0, tExtPrice = 0; // 累計總金額
			int tTot = 0, tTotm = 0, tTotp = 0; // 累計累計數量m 取回+p 配出
			// Prefix is deptStr[0] + deptStr[1], then the first digit of the kind ("31" gives
			// "3"), then two characters of the year.
			msFno = deptStr[0] + deptStr[1] + pKind.substring(0, 1) + DateUtil.getCurrentYearFormat1().substring(0, 2);
			// 本次過帳的單號，不寫回欄位
			String mFormno = getNFormno(msFno);

			String CDT = DateUtil.getSystemTime().substring(2, 14);
			for (ii1 = 0; ii1 < cursorx.getCount(); ii1++)
			{
				double uPrice = cursorx.getDouble(1);
				double uDisc = cursorx.getDouble(2);
				// For returns and purchases, price and discount come from the latest confirmed
				// purchase (QKIND 20) of this user on or before the form date. Otherwise the
				// qpandn values stand.
				if (pMode < 2)
				{
					Cursor csi = db.rawQuery("select UNITPRICE,DISCOUNT from qitems where GOODSNO=?"
							+ " and QKIND='20' and USER=? and ISCONFIRM='Y' and FORMDATE<=? order by FORMDATE desc LIMIT 1",
							new String[] { String.valueOf(cursorx.getString(0)), String.valueOf(WHO), LIMITD[1] });
					if (csi.getCount() > 0)
					{
						csi.moveToFirst();
						uPrice = csi.getDouble(0);
						uDisc = csi.getDouble(1);
					}
					csi.close();
				}
				StringBuffer mySqlBuf = new StringBuffer();
				mySqlBuf.append("select * from qdetail ");
				mySqlBuf.append(" where GOODSNO=? ");
				mySqlBuf.append("order by BATCH desc LIMIT 1");
				// Goods data comes from the highest-BATCH qdetail row. Goods with no qdetail row
				// are skipped entirely.
				Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(cursorx.getString(0)) });
				if (cs.getCount() > 0)
				{
					int ij;
					cs.moveToFirst();
					// 來源機主,供應商,找商品
					String iSTATE = cs.getString(cs.getColumnIndex("STATE"));
					String iSUPPLY = cs.getString(cs.getColumnIndex("SUPPLY"));
					String iSOURCENO = cs.getString(cs.getColumnIndex("SOURCENO"));
					String iGOODSNO = cursorx.getString(0); // GOODSNO
					String iGOODSNAME = cs.getString(cs.getColumnIndex("GOODSNAME"));
					String iCOLORNO = cs.getString(cs.getColumnIndex("COLORNO"));
					String iUNIT = cs.getString(cs.getColumnIndex("UNIT"));
					String iCOLOR = cs.getString(cs.getColumnIndex("COLOR"));
					String iSIZE = cs.getString(cs.getColumnIndex("SIZE"));
					String iPIC = cs.getString(cs.getColumnIndex("PIC"));
					String iSEASON = cs.getString(cs.getColumnIndex("SEASON"));
					String iBATCH = cs.getString(cs.getColumnIndex("BATCH"));
					String iYEAR = cs.getString(cs.getColumnIndex("UNIT2"));
					double iP0 = cs.getDouble(cs.getColumnIndex("P0"));
					double iP1 = cs.getDouble(cs.getColumnIndex("P1"));
					double iP2 = cs.getDouble(cs.getColumnIndex("P2"));
					double iP3 = cs.getDouble(cs.getColumnIndex("P3"));
					double iP4 = cs.getDouble(cs.getColumnIndex("P4"));
					double iP5 = cs.getDouble(cs.getColumnIndex("P5"));
					double iBILLRATE = cs.getDouble(cs.getColumnIndex("BILLRATE"));
					String iTYPE;
					int gtype = cs.getInt(cs.getColumnIndex("GOODSTYPE"));
					// Maps the type id to its name through the lists filled by getTypeData. If the
					// id is not listed, or the lists were never loaded, the raw column text is
					// kept.
					int index = this.mTypeIdList.indexOf(gtype);
					String s0 = "";
					if (index >= 0)
					{
						iTYPE = this.mTypeList.get(index);
					}
					else
					{
						iTYPE = cs.getString(cs.getColumnIndex("GOODSTYPE"));
					}
					String iCOUNTRY;
					int gcountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
					int cindex = this.mCountryIdList.indexOf(gcountry);
					if (cindex >= 0)
					{
						iCOUNTRY = this.mCountryList.get(cindex);
					}
					else
					{
						iCOUNTRY = cs.getString(cs.getColumnIndex("COUNTRY"));
					}
					// DATA holds entries split by the full-width comma. Each entry splits by ","
					// into at least six fields: 0 color, 1 UNIT1, 2 size, 4 and 5 quantities.
					String[] FIELDA = cursorx.getString(4).split("，"); // 拆尺寸顏色到FIELDA到字串
					for (ij = 0; ij < FIELDA.length; ij++)
					{
						String[] FIELDB = FIELDA[ij].split(",");
						// Only entries with a nonzero quantity produce a row.
						if ((Utilis.toInt(FIELDB[5]) != 0 && pMode <= 3) || (Utilis.toInt(FIELDB[4]) != 0 && pMode > 3))
						{
							int UnitS;
							ContentValues value = new ContentValues();
							value.put("TR", pKind); // TRA
							value.put("QKIND", pKind); // QKIND
							value.put("ID", iSTATE); // ID
							if (pMode == 1 || pMode == 3)
							{ // 進貨 庫存
								value.put("DEPTNO", deptStr[5]);
								value.put("USER", WHO);
							}
							else if (pMode == 0 || pMode == 2)
							{ // 退貨 愛心退
								value.put("DEPTNO", WHO);
								value.put("USER", "Z" + WHO);
							}
							value.put("USERNAME", mWhoName); // USERNAME
							value.put("SUPPLY", iSUPPLY); // SUPPLY
							value.put("FORMDATE", LIMITD[1]); // FORMDATE
							value.put("FORMNO", mFormno); // FORMNO
							value.put("CREATEDATETIME", CDT); // CDT
							value.put("ISCONFIRM", "Y"); // ISCONFIRM
							value.put("ISCHECK", "N"); // ISCHECK
							value.put("EMPID", "PAN"); // EMPID
							value.put("EMPNAME", "盤"); // EMPNAME
							value.put("TRADETYPE", s0 + nTradetype);
							value.put("SOURCENO", iSOURCENO); // SOURCENO
							value.put("GOODSNO", iGOODSNO); // GOODSNO
							value.put("GOODSTYPE", iTYPE); // TYPE
							value.put("GOODSNAME", iGOODSNAME); // GOODSNAME
							value.put("UNIT2", iCOLORNO); // 色號

							if (pMode == 0 || pMode == 2)
							{ // 退貨 愛心退
								// Returns are stored as negative quantities.
								UnitS = Utilis.toInt(FIELDB[5]) * -1;
							}
							else if (pMode >= 4)
							{ // 盤 缺 or 盤 剩
								UnitS = Utilis.toInt(FIELDB[4]);
							}
							else
							{ // 庫存 進貨
								UnitS = Utilis.toInt(FIELDB[5]);
							}
							// Negative quantities add to tTotp as positives, positive ones pull
							// tTotm down. For example, -3 and 4 give tTotp 3 and tTotm -4.
							if (UnitS < 0)
							{
								tTotp -= UnitS;
							}
							else
							{
								tTotm -= UnitS;
							}
							// DISCOUNT is a percentage: price 500, discount 80, 2 units gives 800.
							// With -2 units it gives -800.
							double aMoney = Math.round(uPrice * uDisc * UnitS / 100); // 成交金額
							double aCost = UnitS * iP1; // 成本
							tMoney += aMoney;
							tCost += aCost;
							value.put("UNITPRICE", uPrice); // UNITPRICE
							value.put("DISCOUNT", uDisc); // DISCOUNT
							value.put("ACOST", aCost); // ACOST
							value.put("SUBPRICE", aMoney); // SUBPRICE
							switch (pMode)
							{
							case 0: // 退貨 => UNIT30
								value.put("UNIT30", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT20", 0);
								break;
							case 1: // 進貨 => UNIT20
								value.put("UNIT20", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT30", 0);
								break;
							case 2: // UNIT30
								value.put("UNIT30", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT20", 0);
								break;
							case 3: // UNIT10
								value.put("UNIT10", UnitS);
								value.put("UNIT20", 0);
								value.put("UNIT30", 0);
								break;
							case 4: // UNIT20
								value.put("UNIT20", UnitS);
								value.put("UNIT10", 0);
								value.put("UNIT30", 0);
								break;
							case 5: // UNIT10
								value.put("UNIT10", Utilis.toInt(FIELDB[4]));
								value.put("UNIT20", 0);
								value.put("UNIT30", 0);
								break;
							}
							value.put("HANDNO", "+1");
							value.put("UNIT", 0);// UNIT 商品來源
							value.put("UNIT40", 0);
							value.put("P0", iP0);
							value.put("P1", iP1); // 進價
							value.put("P2", iP2); // P2
							value.put("P3", iP3); // P3
							value.put("P4", iP4); // P4
							value.put("P5", iP5); // P5
							value.put("ORDDATE", iUNIT);
							value.put("FINEDATE", s0);
							value.put("RATE", iBILLRATE); // 稅率
							value.put("COLORS", iCOLOR); // 顏色
							value.put("SIZES", iSIZE); // SIZE
							value.put("PIC", iPIC); // PIC
							value.put("SEASON", iSEASON);
							value.put("BATCH", iBATCH); // 批號
							value.put("COUNTRY", iCOUNTRY); // 產地
							value.put("YEAR", iYEAR);
							tExtPrice += cursorx.getDouble(3); // 自訂售價累計
							value.put("GOODSNOS", cursorx.getString(0) + "-" + FIELDB[0] + "-" + FIELDB[2]);
							value.put("COLOR", FIELDB[0]);
							value.put("SIZE", FIELDB[2]);
							value.put("UNIT1", FIELDB[1]);
							value.put("RATEPRICE", 0); // 未稅單價
							value.put("REALSUM", 0); // 未稅總額
							result = db.insert("qitems", null, value);
							insertQitems = true;
						}
					}
				}
				cs.close();
				cursorx.moveToNext();
			}
			String s0 = "";
			// The head is written only if a total is nonzero, the last item insert did not return
			// -1, and at least one item row was inserted.
			if ((tMoney != 0 || tCost != 0 || tTot != 0) && result >= 0 && insertQitems)
			{
				// /////////////////////寫head////////////////////////////
				ContentValues value = new ContentValues();
				value.put("TR", pKind); // TR
				value.put("QKIND", pKind); // QKIND
				value.put("ID", pKind); // ID
				if (pMode == 1 || pMode == 3)
				{ // 進貨 庫存
					value.put("DEPTNO", deptStr[5]);
					value.put("USER", WHO);
				}
				else if (pMode == 0 || pMode == 2)
				{ // 退貨 愛心退
					value.put("DEPTNO", WHO);
					value.put("USER", "Z" + WHO);
				}
				value.put("USERNAME", mWhoName); // USERNAME
				value.put("FORMDATE", LIMITD[1]); // FORMDATE
				value.put("FORMNO", mFormno); // FORMNO
				if (tTotm == 0)
				{
					value.put("HANDNO", "+" + tTotp);
				}
				else
				{
					// With the totals above this reads "+3 -4". tTotm already carries its minus
					// sign.
					value.put("HANDNO", "+" + tTotp + " " + tTotm);
				}
				value.put("CREATEDATETIME", CDT); // CDT
				value.put("ISCONFIRM", "Y"); // ISCONFIRM
				value.put("ISCHECK", "N"); // ISCHECK
				value.put("EMPID", "PAN"); // EMPID
				value.put("EMPNAME", "盤"); // EMPNAME
				value.put("TRADETYPE", s0 + nTradetype);
				value.put("ATOT", tTotp + tTotm); // ATOT 盤總額度 總+丶－
				value.put("ASUM", tMoney); // ASUM 進銷總額 總+丶－
				value.put("BSUM", tMoney); // BSUM
				value.put("COSTS", tCost); // COSTS
				value.put("CASH", 0); // CASH
				value.put("CARD", 0); // CARD
				value.put("ORDCASH", 0); // ORDCASH
				value.put("ORDCARD", 0); // ORDCARD
				value.put("TURESUM", 0); // TURESUM
				value.put("DISMONEY", tExtPrice); // DISMONEY
				value.put("BANKNO", "1");
				value.put("BANKNAME", bankn);
				value.put("ATMDATE", s0);
				value.put("ATM", 0);
				value.put("TRCASH", 0);
				value.put("PS", s0);
				value.put("PS1", s0);
				value.put("PS2", s0);
				value.put("FINEDATE", s0);
				value.put("ORDDATE", s0);
				value.put("ISLIST", s0);
				value.put("BILLRATE", 0); // 稅率
				result = db.insert("qhead", null, value);
				Toast.makeText(this, WHO + " 盤點表已成功過帳!! ", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// With no head written, DEPTSNO in qpandn is set to an empty form number below.
				mFormno = "";
			}
			int tSTKN = 0, tPANN = 0, tDEFN = 0;
			double tSTKM = 0, tPANM = 0, tDEFM = 0;
			// Sums all non-summary rows of this user and day. An aggregate without GROUP BY always
			// returns one row.
			Cursor csm = mdb.rawQuery(" select sum(ASTKN),sum(ASTKM),sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM) from qpandn"
					+ " where USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=? and ID<>3 ",
					new String[] { String.valueOf(WHO), LIMITD[1] });
			if (csm.getCount() > 0)
			{
				csm.moveToFirst();
				tSTKN = csm.getInt(0);
				tSTKM = csm.getDouble(1);
				tPANN = csm.getInt(2);
				tPANM = csm.getDouble(3);
				// Difference is count minus stock: stock 10, counted 8 gives -2.
				tDEFN = csm.getInt(2) - csm.getInt(0);
				tDEFM = csm.getDouble(3) - csm.getDouble(1);
			}
			csm.close();
			Toast.makeText(this, WHO + " 盤點表已成功過帳!! ", Toast.LENGTH_SHORT).show();
			// update 盤點主檔
			mdb.execSQL("update qpandn set PNDNSTATE='2',TR='Y1',DEPTSNO=?,BANKNAME=?,CDT=?,SDT=? "
					+ "where USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=?",
					new Object[] { mFormno, bankn, DateUtil.getSystemTime().substring(2, 14), DateUtil.getSystemTime().substring(2, 14),
							String.valueOf(WHO), LIMITD[1] });
			SystemClock.sleep(2000);
			// update 盤點資料存檔狀態
			mdb.execSQL("update qpandn set ASTKN=" + tSTKN + ",ASTKM=" + tSTKM + ",APANN=" + tPANN + ",APANM=" + tPANM + ",ADEFN=" + tDEFN + ",ADEFM="
					+ tDEFM + " where USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=? and ID=3",
					new Object[] { String.valueOf(WHO), LIMITD[1] });
			// Cloud sync runs only with a connection and of_line equal to 1.
			if (Utilis.haveInternet(this))
			{
				if (of_line == 1)
				{
					DBCloud.aa1_aa0_pan_update(this, WHO, LIMITD[1], bankn, nDept);
				}
			}
			if (Utilis.haveInternet(this))
			{
				if (of_line == 1)
				{
					DBCloud.aa1_aa0_update_HI(this);
				}
			}
		}
		myDialog.dismiss();
		db.close();
		mdb.close();
		cursorx.close();
		return result;
	}
	/**
	 * Builds the next form number for a prefix: the largest qhead FORMNO with that prefix, suffix
	 * plus one. A suffix of 7 gives 8 before Utilis.formatFlow pads it. With no match the flow
	 * number stays 0.
	 */
	private String getNFormno(String formf)
	{
		String formFlow;
		int flowNumber = 0;
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cursor = null;
		try
		{
			String SQLquery = "select FORMNO from qhead where FORMNO like ? order by FORMNO DESC limit 1";

			cursor = db.rawQuery(SQLquery, new String[] { formf + "%" });
			if (cursor != null)
			{
				try
				{
					if (cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						// Whatever follows the prefix is read as the number; a parse error is only
						// logged.
						flowNumber = Utilis.toInt(cursor.getString(cursor.getColumnIndex("FORMNO")).substring(formf.length())) + 1;

					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				cursor.close();
			}
			else
			{
				flowNumber = 1;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (db != null)
		{
			db.close();
		}

		formFlow = formf + Utilis.formatFlow(flowNumber);
		return formFlow;
	}
	/**
	 * Reloads country names and ids into two parallel lists in _ID order, so index i of one
	 * matches index i of the other. Read errors are swallowed and leave the lists partly filled.
	 */
	public void getCountryData(Context context)
	{
		if (mCountryIdList != null)
		{
			mCountryIdList.clear();
		}
		if (mCountryList != null)
		{
			mCountryList.clear();
		}
		int id;
		String name;
		SQLiteDatabase dbs = Utilis.getDB(context);
		String s = "select NAME,_ID from qc_country order by _ID";
		Cursor cursor = dbs.rawQuery(s, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++)
					{
						id = cursor.getInt(cursor.getColumnIndex("_ID"));
						name = cursor.getString(cursor.getColumnIndex("NAME"));
						mCountryIdList.add(id);
						mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e)
			{

			}
			finally
			{
				cursor.close();
			}

		}

		dbs.close();

	}
	/**
	 * Same as getCountryData for goods types, feeding the GOODSTYPE lookup in SaveinQQ.
	 */
	public void getTypeData(Context context)
	{
		if (mTypeList != null)
		{
			mTypeList.clear();
		}
		if (mTypeIdList != null)
		{
			mTypeIdList.clear();
		}
		String name;
		int id;
		SQLiteDatabase dbs = Utilis.getDB(context);
		String s = "select GOODTYPE,_ID from qc_type order by _ID";
		Cursor cursor = dbs.rawQuery(s, null);
		if (cursor != null)
		{
			try
			{
				if (cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++)
					{
						name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						id = cursor.getInt(cursor.getColumnIndex("_ID"));
						mTypeList.add(name);
						mTypeIdList.add(id);
						cursor.moveToNext();
					}
				}
			} catch (Exception e)
			{

			}
			finally
			{
				cursor.close();
			}

		}

		dbs.close();
	}
}
