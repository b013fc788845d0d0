package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.LinearLayout;

import java.io.File;

public class QpandnFF extends Activity {
	
	public class RepData { 
	 	public String iPic;
		public String iGoods;
		public String iUnit2;
	 	public String iName;
	 	public String iCountry;
	 	public String iNumber;
	 	public String iImpo;
		public String iFormdate;
		public String iMoney;
		public String iCompany;
		public int    iSort;
	} 
	
	RepData datas;
	ReportAdapter mAdapter = null;
	String goodO = "";
	int nDept = 1;
	int locations = 0;
	int nAstk = 0;
	int nAadn = 0;
	int nAdefn = 0;
	double nAdefm = 0.0;
	int nPin = 0;
	private LinearLayout mLayoutRoot = null;
	String mColorno = null;
	String mySize = null;
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio/data/20123/qmtrio.sdb";
	String Ddate = null;
	String mWho = null;
	String mLocDD = "A\u5340";
	
	/**
	 * Rewrites each entry in DATA for every matching row according to mode, stores that row's
	 * totals, then refreshes the summary row ID=3. An empty goodNo covers all rows and reloads the
	 * list. Otherwise only that goods number is updated, and the adapter entry at locations is
	 * replaced.
	 */
	private void zeroPin(String goodNo, int mode) {
		mLayoutRoot.removeAllViews();
		File fileQmtrio = new File(mDBPath);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
		Cursor cursor;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept);
		// IDs above 100000 mark rows touched by counting. Modes 0 and 12 visit only those rows;
		// other modes visit every row above 10.
		if(mode>0&&mode!=12)sql.append(" and ID>10"); else sql.append(" and ID>100000"); 
		if (goodNo.length() > 0)sql.append(" and GOODSNO=?");
		String[] args = goodNo.length() > 0
				? new String[]{String.valueOf(mWho), String.valueOf(Ddate), goodNo}
				: new String[]{String.valueOf(mWho), String.valueOf(Ddate)};
		cursor = db.rawQuery(sql.toString(), args);
        if (cursor.getCount() > 0) {
        	int tApann=0,tAdefn=0,tApin=0;
        	double tApanm=0.00,tAdefm=0.00;
    		int rowId;
    		String data,bGood;
            cursor.moveToFirst();
            for (int ii = 0; ii < cursor.getCount(); ii++) {
            	// Totals restart for each row, since each update carries only that row's entries.
            	tApann=0;tApanm=0.00;tAdefn=0;tAdefm=0.00;tApin=0;
            	StringBuffer cdata = new StringBuffer();
        		data = cursor.getString(cursor.getColumnIndex("DATA"));
        		bGood = cursor.getString(cursor.getColumnIndex("GOODSNO"));
        		rowId = cursor.getInt(cursor.getColumnIndex("ID"));
        		// DATA holds entries separated by a full-width comma. Each entry has at least 11
        		// ASCII-comma fields: color number, color name, size, pending, counted,
        		// difference, then strs[6], which is subtracted below.
        		String records[] = data.split("，");
        		records[0].split(",");
                
        		for(int ij=0;ij<records.length;ij++){
        			String strs[] = records[ij].split(",");
        			// mode 0 clears the pending count, 1 the counted one, 2 moves the difference, 12 commits pending into counted
        			if(mode==0){
        			    strs[3]="0";
        			    // Dropping the 100000 offset unmarks the row, so modes 0 and 12 skip it
        			    // next time.
        			    if(rowId>100000)rowId=rowId-100000;
        			}else if(mode==1){
        				strs[4]="0";
        				if(rowId>100000)rowId=rowId-100000;
        			}else if(mode==2){
        				// Example: pending 5 with stored difference 3 becomes pending 2. With
        				// counted 2 and strs[6] 4, the new difference is 0.
        				strs[3]=""+(Utilis.toInt(strs[3])-Utilis.toInt(strs[5]));
        				if(rowId<100000)rowId=rowId+100000;
        			}else if(mode==12){
        				// Example: counted 4 with pending 3 becomes counted 7 and pending 0.
        				strs[4]=""+(Utilis.toInt(strs[4])+Utilis.toInt(strs[3]));
        				strs[3]="0";
        				if(rowId>100000)rowId=rowId-100000;
        			}
        			// Difference is counted + pending - strs[6], recomputed in every mode.
        			strs[5] = ""+(Utilis.toInt(strs[4])+Utilis.toInt(strs[3])-Utilis.toInt(strs[6]));
        			nAdefn = Utilis.toInt(strs[5]);
        			// DISCOUNT is a percentage, e.g. 3 × 200 × 85 / 100 = 510.0.
        			nAdefm = nAdefn * (cursor.getInt(cursor.getColumnIndex("UNITPRICE")) * cursor.getDouble(cursor.getColumnIndex("DISCOUNT")) / 100);
        			tAdefn = tAdefn + nAdefn;
        			tAdefm = tAdefm + nAdefm;
        			tApann = tApann + Utilis.toInt(strs[4]);
        			tApanm = tApanm + Utilis.toInt(strs[4])*(cursor.getDouble(cursor.getColumnIndex("UNITPRICE")) * cursor.getDouble(cursor.getColumnIndex("DISCOUNT")) / 100);
        			tApin = tApin + Utilis.toInt(strs[3]);
        			// Exactly fields 0 to 10 are written back, so an entry with fewer fields
        			// throws here. The trailing full-width comma is dropped again by String.split
        			// on the next read.
        			for (int ik = 0; ik < 10; ik++)cdata.append(strs[ik]+",");
        			cdata.append(strs[10]+"，");
        		}
        		StringBuffer bdata = new StringBuffer();
				bdata.append("update qpandn set DATA=?"+
						",APIN="+tApin+",APANN="+tApann+",APANM="+tApanm+
						",ADEFN="+tAdefn+",ADEFM="+tAdefm+
						",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"',ID="+rowId);
				if(mode==2)bdata.append(",PNDNDD=?");
				bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and GOODSNO=?");
				if(mode==2)db.execSQL(bdata.toString(), new Object[]{cdata.toString(), mLocDD, String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(bGood)});
				else db.execSQL(bdata.toString(), new Object[]{cdata.toString(), String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(bGood)});
        		if(goodNo.length() > 0){
    				QpandnFF.RepData data2 = new QpandnFF.RepData();
    				data2.iPic = datas.iPic;
    				data2.iGoods = mLocDD;
    				data2.iName = datas.iName; 
    				data2.iCountry = datas.iCountry;
    				data2.iNumber = datas.iNumber;
    				data2.iImpo = datas.iImpo;
    				data2.iMoney = "暫盤:"+tApin+"/"+"已盤:"+tApann;
    				data2.iCompany = "盤差:"+tAdefn+"/"+tAdefm;
    				data2.iFormdate = datas.iFormdate;
    				// locations must be this goods number's position in the list, because only
    				// that entry is replaced.
    				this.mAdapter.mList.set(locations, data2); 
    			}
				cursor.moveToNext();
			}
        	if(goodNo.length() <= 0)getDetailData(QpandnFF.this, mWho);
        	this.mAdapter.notifyDataSetChanged();
        	// store the summed totals in the summary row (ID=3)
            sql.delete(0, sql.toString().length());
        	// ID>10 keeps the summary row ID=3 out of its own sums.
        	sql.append("select sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(APIN) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept+" and ID>10");
            cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	int qApann = cursor.getInt(0);
            	double qApanm = cursor.getDouble(1);
            	int qAdefn = cursor.getInt(2);
            	double qAdefm = cursor.getDouble(3);
            	int qPin = cursor.getInt(4);
            	sql.delete(0, sql.toString().length());
            	sql.append("update qpandn set APIN="+qPin+",APANN="+qApann+",APANM="+qApanm+
            			",ADEFN="+qAdefn+",ADEFM="+qAdefm+",CDT='"+
            			DateUtil.getSystemTime().substring(2, 14)+"'").
            			append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and ID=3");
            	db.execSQL(sql.toString(), new Object[]{String.valueOf(mWho), String.valueOf(Ddate)});
            }
        }
        cursor.close();
        db.close();
	}

	/**
	 * Adds addplus to the pending count of mColorno/mySize in the single row for goodO, or appends
	 * a new entry. Returns DATA, which is empty unless exactly one row matched.
	 */
	private String searched(int addplus) {
		String data = "";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
		Cursor cursor;
		StringBuffer str = new StringBuffer();
		str.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept);
		str.append(" and GOODSNO=?");
		cursor = db.rawQuery(str.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO)});
        if (cursor.getCount() == 1) {
        	cursor.moveToFirst();
        	int rowId = cursor.getInt(cursor.getColumnIndex("ID"));
        	// The offset marks the row so zeroPin modes 0 and 12 pick it up.
        	if(rowId<100000)rowId = rowId+100000;
    		data = cursor.getString(cursor.getColumnIndex("DATA"));
			int successed=-1;
			String records[] = data.split("，");
	        String strs[] = records[0].split(",");
        	for(int ij=0;ij<records.length;ij++){
				strs = records[ij].split(",");
				if (strs[0].equalsIgnoreCase(mColorno) && strs[2].equalsIgnoreCase(mySize)) {
					successed = ij;
					break;
				}
			}
        	StringBuffer bdata = new StringBuffer();
        	boolean changed = false;
			if (successed >= 0){//means only need changed the input values
				if(addplus!=0){
					strs[3] = ""+(Utilis.toInt(strs[3])+addplus);
					strs[5] = ""+(Utilis.toInt(strs[5])+addplus);//ADEFN
					bdata.append(strs[0]);
					for (int ik = 1; ik < 11; ik++)bdata.append(","+strs[ik]);
					records[successed]=bdata.toString();
					bdata.delete(0, bdata.toString().length());
					for (int ij = 0; ij < records.length; ij++)bdata.append(records[ij] + "，");
					data = bdata.toString();
					changed = true;
				}
			} else {
				// Color "00" or size "F" never creates a new entry.
				if((!mColorno.equalsIgnoreCase("00"))&&(!mySize.equalsIgnoreCase("F"))){
				// append a new color/size entry
				data = data + mColorno + ",";
				data = data + ColorGetname(this, mColorno)+",";
				data = data + mySize + ",";
				// A new entry starts with pending 1 and difference 1, and every other count at 0.
				data = data + "1,0,1,0,0,0,0,0，";
				changed = true;
				}
			}
			if (changed) {
			// recalculate the difference and store the row
			nAstk = cursor.getInt(cursor.getColumnIndex("ASTKN"));
			nAadn = cursor.getInt(cursor.getColumnIndex("APANN"));
			nPin = cursor.getInt(cursor.getColumnIndex("APIN"));
			nPin = nPin+addplus;
			// Example: stock 10, counted 4, pending 3 gives a difference of 3.
			nAdefn = nAstk - (nAadn + nPin);
			nAdefm = nAdefn * (cursor.getDouble(cursor.getColumnIndex("UNITPRICE")) * cursor.getDouble(cursor.getColumnIndex("DISCOUNT")) / 100);
			bdata.delete(0, bdata.toString().length());
			bdata.append("update qpandn set DATA=?"+
			",APIN="+nPin+",ADEFN="+nAdefn+",ADEFM="+nAdefm+
			",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"',ID="+rowId+",PNDNDD=?");
			bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and GOODSNO=?");
			db.execSQL(bdata.toString(), new Object[]{data, mLocDD, String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO)});
			}
			
			disPlayTable(data);
			
        }
        db.close();
        cursor.close();
        return data;
	}
	
	/**
	 * Returns the fixed default name when the color number has no row.
	 */
	private String ColorGetname(Context context, String key) {
		String Colname = "多色";
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			Colname = cs.getString(1);
		}
		db.close();
		cs.close();
		return Colname;
	}
	
	/**
	 * Returns 0 when the color number has no row.
	 */
	private int ColorGetnumber(Context context, String key) {
		int number = 0;
		SQLiteDatabase db = Utilis.getDB(context);
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		db.close();
		cs.close();
		return number;
	}

}
