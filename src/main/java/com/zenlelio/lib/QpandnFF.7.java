package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.fenrero.main.R;
import java.util.ArrayList;
import java.util.HashMap;

public class QpandnFF extends Activity {
	RepData datas;
	ReportAdapter mAdapter = null;
	String goodO = "";
	String goodOName = "";
	String goodOPic = "";
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    private ArrayList<String> mTypeList = new ArrayList<String>();
    private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
    private int mChoiceMode = 1;
	String aInput = null;
	int nDept = 1;
	int nTradetype = 5;
	int nPandnK = 0;
	int locations = 0;
	int nDiscount = 100;
	int nID = 0;
	int nState = 0;
	int chkIn = 0;
	int nPrice = 0;
	int nAcost = 0;
	int nAstk = 0;
	int nAimn = 0;
	int nAstn = 0;
	int nAadn = 0;
	int nLstk = 0;
	int nAdefn = 0;
	double nAdefm = 0.0;
	int nPin = 0;
	ListView mListView = null;
	String mColorno = null;
	String mySize = null;
	String Ddate = null;
	String Ldate = "2012-03-14";
	String mWho = null;
	String mLocDD = "A區";
	
	//報表
	public class RepData {
		public String iPic;
		public String iGoods;
		public String iName;
		public String iUnit2;
		public String iCountry;
		public String iNumber;
		public String iImpo;
		public String iMoney;
		public String iCompany;
		public String iFormdate;
		public int iSort;
	}
	
    // next form number: the given prefix followed by the highest existing flow number plus one
    private String getNFormno(String formf)
    {
    	int flowNumber = 0;
    	SQLiteDatabase db = Utilis.getDB(this);
    	try {
    		Cursor cursor = db.rawQuery("select FORMNO from qhead where FORMNO like ? order by FORMNO DESC limit 1", new String[] { formf + "%" });
    		if (cursor!=null)
    		{
    			try {
    				// When no form has the prefix, the number stays 0; only a null cursor yields
    				// 1.
    				if (cursor.getCount()>0)
    				{
    					cursor.moveToFirst();
    					// For example, prefix "P" with highest "P0007" gives 7 + 1 = 8.
    					flowNumber = Utilis.toInt(cursor.getString(cursor.getColumnIndex("FORMNO")).substring(formf.length())) + 1;
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			cursor.close();
    		} else {
    			flowNumber = 1;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if (db!=null) db.close();
    	return formf + Utilis.formatFlow(flowNumber);
    }
    
    public void getCountryData(Context context)
    {
    	if (mCountryIdList!=null) mCountryIdList.clear();
    	if (mCountryList!=null) mCountryList.clear();
    	SQLiteDatabase dbs = Utilis.getDB(context);
    	Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
    	if (cursor!=null)
    	{
    		try {
    			if (cursor.getCount()>0)
    			{
    				cursor.moveToFirst();
    				for (int i=0;i<cursor.getCount();i++)
    				{
    					int id = cursor.getInt(cursor.getColumnIndex("_ID"));
    					String name = cursor.getString(cursor.getColumnIndex("NAME"));
    					// The id and name lists stay parallel, index for index. An exception
    					// returns with whatever rows were read so far.
    					mCountryIdList.add(id);
    					mCountryList.add(name);
    					cursor.moveToNext();
    				}
    			}
    		} catch (Exception e) {
    			cursor.close();
    			dbs.close();
    			return;
    		} catch (Error e) {
    			cursor.close();
    			throw e;
    		}
    		cursor.close();
    	}
    	dbs.close();
    }
    
    public void getTypeData(Context context)
    {
    	if (mTypeList!=null) mTypeList.clear();
    	if (mTypeIdList!=null) mTypeIdList.clear();
    	SQLiteDatabase dbs = Utilis.getDB(context);
    	Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
    	if (cursor!=null)
    	{
    		try {
    			if (cursor.getCount()>0)
    			{
    				cursor.moveToFirst();
    				for (int i=0;i<cursor.getCount();i++)
    				{
    					String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
    					int id = cursor.getInt(cursor.getColumnIndex("_ID"));
    					mTypeList.add(name);
    					mTypeIdList.add(id);
    					cursor.moveToNext();
    				}
    			}
    		} catch (Exception e) {
    			cursor.close();
    			dbs.close();
    			return;
    		} catch (Error e) {
    			cursor.close();
    			throw e;
    		}
    		cursor.close();
    	}
    	dbs.close();
    }
    
    // merges the current row's counts into the color/size buffer and updates the running totals
    private String bufAdd(SQLiteDatabase db, Cursor cs, String buf)
    {
    	StringBuffer nBufB = new StringBuffer();
    	String sepaE = "，";
    	String sepa = ",";
    	int Aimn = cs.getInt(10);
    	int Astsn = cs.getInt(11) + cs.getInt(12);
    	int Aadn = 0;
    	// These running totals add up on every call and are not reset here, so they must be zeroed
    	// before a new goods number is summed.
    	nAstn = nAstn + Astsn;
    	chkIn = 0;
    	if (nDept==0)
    	{
    		nAstk = nAstk + cs.getInt(9) - Aimn - Astsn;
    		nAadn = nAadn + Aimn;
    		nAimn = nAimn + cs.getInt(9);
    	} else if (nDept==2) {
    		nAstk = nAstk + cs.getInt(9) - Astsn;
    		nAimn = nAimn + cs.getInt(9);
    		nAadn = 0;
    	} else if (nDept==1) {
    		// For nDept 1 the incoming count is reduced by the confirmed kind 20 and 21 quantities
    		// of this goods, color and size. Only items dated after Ldate, up to and including
    		// Ddate, count.
    		Cursor csi = db.rawQuery("select sum(UNIT20) from qitems where GOODSNO=?  and COLOR=? and SIZE=? and ISCONFIRM='Y' and DEPTNO=? and (QKIND='21' or QKIND='20') and FORMDATE>? and FORMDATE<=?",
    				new String[] { String.valueOf(cs.getString(0)), String.valueOf(cs.getString(1)), String.valueOf(cs.getString(3)), String.valueOf(mWho), String.valueOf(Ldate), String.valueOf(Ddate) });
    		if (csi.getCount()>0)
    		{
    			csi.moveToFirst();
    			Aadn = csi.getInt(0);
    			Aimn = Aimn - Aadn;
    			nAadn = nAadn + Aadn;
    		}
    		nAimn = nAimn + Aimn;
    		nAstk = nAstk + Aimn - Aadn - Astsn;
    		csi.close();
    	}
    	// Only the last row's cost is kept.
    	nAcost = cs.getInt(4);
    	if (buf.length()>0)
    	{
    		// The buffer holds one record per color and size. Records end in a full-width comma
    		// and fields are split by an ASCII comma. Every record must carry 11 fields, or the
    		// index reads below fail.
    		String[] fieldA = buf.split(sepaE);
    		for (int ij=0;ij<fieldA.length;ij++)
    		{
    			String[] fieldB = fieldA[ij].split(sepa);
    			// A row merges into the record whose color (field 0) and size (field 2) match,
    			// ignoring case. Otherwise a new record is appended further down.
    			if (cs.getString(1).equalsIgnoreCase(fieldB[0]) && cs.getString(3).equalsIgnoreCase(fieldB[2]))
    			{
    				if (nDept==0)
    				{
    					fieldB[9] = "" + (cs.getInt(9) + Utilis.toInt(fieldB[9]));
    					fieldB[8] = "" + (cs.getInt(10) + Utilis.toInt(fieldB[8]));
    				} else if (nDept==1) {
    					fieldB[9] = "" + (Utilis.toInt(fieldB[9]) + Aimn);
    					fieldB[8] = "" + (Utilis.toInt(fieldB[8]) + Aadn);
    				} else if (nDept==2) {
    					fieldB[9] = "" + (cs.getInt(9) + Utilis.toInt(fieldB[9]));
    					fieldB[8] = "0";
    				}
    				fieldB[7] = "" + (Utilis.toInt(fieldB[7]) + Astsn);
    				// Field 6 is field 10 plus field 9, less fields 8 and 7, and field 5 is its
    				// negation. For example, 0 + 10 - 3 - 2 gives 5 and -5.
    				fieldB[6] = "" + (Utilis.toInt(fieldB[10]) + Utilis.toInt(fieldB[9]) - Utilis.toInt(fieldB[8]) - Utilis.toInt(fieldB[7]));
    				fieldB[5] = "" + (Utilis.toInt(fieldB[6]) * -1);
    				for (int k=0;k<10;k++)
    				{
    					nBufB.append(fieldB[k] + sepa);
    				}
    				nBufB.append(fieldB[10]);
    				fieldA[ij] = nBufB.toString();
    				chkIn = 1;
    				break;
    			}
    		}
    		if (chkIn>0)
    		{
    			buf = "";
    			// The rebuilt buffer again ends with a full-width comma, which split drops on the
    			// next call.
    			for (int ij=0;ij<fieldA.length;ij++)
    			{
    				buf = buf + fieldA[ij] + sepaE;
    			}
    		}
    	}
    	if (chkIn<1)
    	{
    		StringBuffer buff = new StringBuffer();
    		buff.append(cs.getString(1) + sepa).append(cs.getString(2) + sepa).append(cs.getString(3) + sepa).append("0" + sepa).append("0" + sepa);
    		if (nDept==0)
    		{
    			// A new record starts with field 10 at 0, so field 6 here is field 9 minus fields
    			// 8 and 7, the same as after a merge.
    			buff.append((cs.getInt(9) - cs.getInt(10) - Astsn) * -1 + sepa).append((cs.getInt(9) - cs.getInt(10) - Astsn) + sepa).append(Astsn + sepa).append(cs.getInt(10) + sepa).append(cs.getInt(9) + sepa);
    		} else if (nDept==1) {
    			buff.append((Aimn - Aadn - Astsn) * -1 + sepa).append((Aimn - Aadn - Astsn) + sepa).append(Astsn + sepa).append(Aadn + sepa).append(Aimn + sepa);
    		} else if (nDept==2) {
    			buff.append((cs.getInt(9) - Astsn) * -1 + sepa).append((cs.getInt(9) - Astsn) + sepa).append(Astsn + sepa).append("0" + sepa).append(cs.getInt(9) + sepa);
    		}
    		buff.append("0" + sepaE);
    		buf = buf + buff.toString();
    		chkIn = 1;
    	}
    	return buf;
    }
    
    // inserts a new qpandn row when nfindF is 0, otherwise updates the existing one
    private void bufSave(Context context, SQLiteDatabase mdb, String buf, int nfindF)
    {
    	ContentValues valueI = new ContentValues();
    	if (nfindF==0)
    	{
    		valueI.put("PNDNFKIND", "" + nDept);
    		valueI.put("PNDNPKIND", "" + nTradetype);
    		valueI.put("PNDNCKIND", "" + nPandnK);
    		valueI.put("PNDNSTATE", Integer.valueOf(0));
    		if (nAstk>0)
    		{
    			valueI.put("ID", Integer.valueOf(nID));
    		} else {
    			// Goods whose stock total is not positive are stored under nID plus 50000.
    			valueI.put("ID", Integer.valueOf(nID + 50000));
    		}
    		valueI.put("USER", mWho);
    		// Requires the btn_pndnname button in the current layout.
    		valueI.put("USERNAME", ((Button) findViewById(R.id.btn_pndnname)).getText().toString());
    		valueI.put("PNDNBDAY", Ldate);
    		valueI.put("PNDNADAY", Ddate);
    		valueI.put("GOODSNO", goodO);
    		valueI.put("GOODSNAME", goodOName);
    		valueI.put("PIC", goodOPic);
    		valueI.put("UNITPRICE", Integer.valueOf(nPrice));
    		valueI.put("DISCOUNT", Integer.valueOf(nDiscount));
    		valueI.put("ACOST", Integer.valueOf(nAcost));
    		valueI.put("DATA", buf);
    		valueI.put("DATA0", "");
    		valueI.put("PNDNDD", "");
    		valueI.put("DEPTSNO", "");
    		valueI.put("PARTSNO", "");
    		valueI.put("LASTSTKN", Integer.valueOf(0));
    		valueI.put("LASTSTKM", Integer.valueOf(0));
    		valueI.put("AINN", Integer.valueOf(nAimn));
    		// Amounts are quantity times unit price times the discount percentage over 100,
    		// truncated by integer division: 3 × 250 × 85 / 100 = 637.
    		valueI.put("AINM", Integer.valueOf(nAimn * nPrice * nDiscount / 100));
    		valueI.put("ASTN", Integer.valueOf(nAstn));
    		valueI.put("ASTM", Integer.valueOf(nAstn * nPrice * nDiscount / 100));
    		valueI.put("ASTKN", Integer.valueOf(nAstk));
    		if (nDept==1)
    		{
    			// For nDept 1 this column holds the nAadn count, not an amount.
    			valueI.put("ASTKM", Integer.valueOf(nAadn));
    		} else {
    			valueI.put("ASTKM", Integer.valueOf(nAstk * nPrice * nDiscount / 100));
    		}
    		valueI.put("APANN", Integer.valueOf(0));
    		valueI.put("APANM", Integer.valueOf(0));
    		// The difference is the negated stock count.
    		valueI.put("ADEFN", Integer.valueOf(nAstk * -1));
    		valueI.put("ADEFM", Integer.valueOf(nAstk * -1 * nPrice * nDiscount / 100));
    		valueI.put("APIN", Integer.valueOf(0));
    		mdb.insert("qpandn", null, valueI);
    	} else {
    		StringBuffer SQLTXT = new StringBuffer();
    		// The update adds nLstk to the stock count. It matches rows by user, nDept, PNDNADAY
    		// and goods number, with ID above 10. The bound values must stay in the order of the
    		// question marks: DATA, USER, PNDNADAY, GOODSNO.
    		SQLTXT.append("update qpandn set DATA=?,").append("AINN=" + nAimn + ",")
    			.append("AINM=" + nAimn * nPrice * nDiscount / 100 + ",").append("ASTN=" + nAstn + ",")
    			.append("ASTM=" + nAstn * nPrice * nDiscount / 100 + ",").append("ASTKN=" + (nAstk + nLstk) + ",");
    		if (nDept==1)
    		{
    			SQLTXT.append("ASTKM=" + nAadn + ",");
    		} else {
    			SQLTXT.append("ASTKM=" + (nAstk + nLstk) * nPrice * nDiscount / 100 + ",");
    		}
    		SQLTXT.append("ADEFN=" + (nAstk + nLstk) * -1 + ",")
    			.append("ADEFM=" + (nAstk + nLstk) * -1 * nPrice * nDiscount / 100 + ",").append("APIN=0")
    			.append(" where ID>10 and USER=? and PNDNFKIND=" + nDept + " and PNDNADAY=? and GOODSNO=?");
    		mdb.execSQL(SQLTXT.toString(), new Object[] { String.valueOf(buf), String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
    	}
    }
	
 /**
  * SERCH disables counting by short click; PLUS and MILUS are the step each short click applies.
  */
 public interface ChoiceMode {
     static final int SERCH = 0;
     static final int PLUS = 1;
     static final int MILUS = -1;
 }
 
 class Clickable implements View.OnClickListener {
     private int mRow;
     private int mCell;
     
     Clickable(int row, int cell) {
         mRow = row;
         mCell = cell;
     }

     @Override
     public void onClick(View v) {
         v.getId();
         // Rows below 1, search mode and state 2 sheets are refused, as the toast says.
         if (mRow<1 || mChoiceMode==0 || nState==2) { 
         	 Toast.makeText(QpandnFF.this, "[查詢]或[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
         } else {
	         // mRow must be a key of mCountRow, or unboxing the null result throws. mCountCell
	         // holds the color at the base index and the size two after it.
	         int myy = mCountRow.get(mRow);
	         mColorno = mCountCell.get(myy+0);
	         mySize = mCountCell.get(myy+2); 
	         aInput = goodO+"-"+mColorno+"-"+mySize; 
	         // The choice mode, 1 or -1, is passed to searched as the step.
	         searched(mChoiceMode); 
	         Toast.makeText(QpandnFF.this, "點選的:"+aInput+" 暫盤累進"+mChoiceMode, Toast.LENGTH_SHORT).show();
	         RepData hu = new RepData();
	         hu.iPic = datas.iPic;
	         hu.iGoods = mLocDD;
	         hu.iName = datas.iName;
	         hu.iCountry = datas.iCountry;
	         hu.iNumber = datas.iNumber;
	   	     hu.iImpo = datas.iImpo;
	   	     // The list item at locations is rebuilt with the totals as they stand after searched,
	   	     // and shows the location in place of the goods field.
	   	     hu.iMoney = "暫盤:"+nPin+"/已盤:"+nAadn;
	   	     hu.iCompany = "盤差:"+nAdefn+"/"+nAdefm;
	   	     hu.iFormdate =datas.iFormdate;
	   	     mAdapter.mList.set(locations, hu);
	         mAdapter.notifyDataSetChanged();
	         mListView.setSelection(locations);
         }
     }
 };
 
 class ClickableLong implements View.OnLongClickListener {
     private int mRow;
     private int mCell;
     ClickableLong(int row, int cell) {
         mRow = row;
         mCell = cell;
     }

     @Override
     public boolean onLongClick(View v) {
         v.getId();
         // Unlike a short click, a long click is allowed in search mode.
         if (mRow<1 || nState==2) { 
         	Toast.makeText(QpandnFF.this, "[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
         } else {
	    	 LayoutInflater inflater = LayoutInflater.from(QpandnFF.this);
	         final View v1 = inflater.inflate(R.layout.fnumber, null);
	         final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
			 edtReg.setText("");
			 new AlertDialog.Builder(QpandnFF.this)
			 .setTitle("")
			 .setView(v1)
			 .setNeutralButton("開始加或減", new DialogInterface.OnClickListener() {
				@Override 
		         public void onClick(DialogInterface dialog, int which) {   
			         // Empty or zero input just closes the dialog; a negative amount is passed to
			         // searched as is.
			         if (edtReg.length()>0 && Utilis.toInt(edtReg.getText().toString())!=0)
			         {
				         int myy = mCountRow.get(mRow);
				         int moreorless = Utilis.toInt(edtReg.getText().toString());
				         mColorno = mCountCell.get(myy+0);
				         mySize = mCountCell.get(myy+2); 
				         aInput = goodO+"-"+mColorno+"-"+mySize; 
				         searched(moreorless); 
				         Toast.makeText(QpandnFF.this, "點選的:"+aInput+" 暫盤累加減"+moreorless, Toast.LENGTH_SHORT).show();
				         RepData hu = new RepData();
				         hu.iPic = datas.iPic;
				         hu.iGoods = mLocDD;
				         hu.iName = datas.iName;
				         hu.iCountry = datas.iCountry;
				         hu.iNumber = datas.iNumber;
				         hu.iImpo = datas.iImpo;
				   	     hu.iMoney = "暫盤:"+nPin+"/已盤:"+nAadn;
				   	     hu.iCompany = "盤差:"+nAdefn+"/"+nAdefm;
				   	     hu.iFormdate =datas.iFormdate;
				   	     mAdapter.mList.set(locations, hu);
				   	     mAdapter.notifyDataSetChanged();
				   	     mListView.setSelection(locations);
			    	}
		         }
			 })	
			.setNegativeButton("離開", new DialogInterface.OnClickListener() { 
		           public void onClick(DialogInterface dialog, int whichButton) {
		        	   
		           }
		       }).show();			 	    	 
	       }
            return true;
         }
     };
}
