package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.File;
import java.util.Calendar;

/**
 * Stock-count screen. nCondition is the mode: 0 idle, 1 entering a new sheet's header, 2 sheet
 * list, 3 counting. nDept selects the sheet kind: 0 warehouse, 1 by user or department, 2 by
 * supplier.
 */
public class QpandnFF extends Activity {
	private static final String[] deptStr = {"","","","","","","","",""};
	String[] Pndnddlist;
	ReportAdapter mAdapter = null;
	EditText pInput;
	String goodO = "", goodOName = "", goodOPic = "";
	String aExtWord = "";
	private int mRestoreChoice = 0;
	
	int nPart = 0, nDept = 1, nSuccess = 0, nCompares = 1, nTradetype = 5, nPandnK = 0, nDiscount=100; 
	int nID = 0, nCondition = 0, nState = 0, chkIn = 0, findP = 0, nPrice = 0, nAcost = 0;
	int nAstk = 0, nAimn = 0, nAstn = 0, nAadn = 0, nLstk = 0, tLastStkn = 0;
	double tLastStkm = 0;
	private LinearLayout mLayoutRoot = null;
	private int mChoiceMode = 1;

	String aInput = null;
	public ProgressDialog myDialog = null;

	/**
	 * Count sheets (table qpandn) live in this file. Movements (table qitems) come from the
	 * database returned by Utilis.getDB.
	 */
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio/data/" +20123+ "/qmtrio.sdb";
	boolean isNew = true;
	private int mYear = 0, mMonth = 0, mDay = 0;
	String Ldate = "2012-03-14",  Ddate = null, mWho = null, mLocDD="A區";
	
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String sepa = ",", sepaE = "，";
			Utilis.runVibrate(QpandnFF.this);
			switch (v.getId()) {
			case R.id.btn_reset:
				// Zeroing the provisional count is offered only while counting. Only the second
				// button (pos 1) zeroes it.
				if (nCondition == 3) {
					DialogUtilis.showDialog(QpandnFF.this,
							"確定暫盤要歸零,再重新盤點?", -1,
							new String[] { "取消歸零","當真歸零!起手無回大丈夫!"},
							new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 1:
										zeroPin("", 0);
										break;
									}
								}
							});
				}
				break;
				
			case R.id.btn_dpndn:
				if (nSuccess > 0) {
					// Ddate must be "yyyy-MM-dd", like Ldate; e.g. "2012-03-14" gives 2012, 3 and
					// 14.
					mYear = Utilis.toInt(Ddate.substring(0, 4));
					mMonth = Utilis.toInt(Ddate.substring(5, 7));
					mDay = Utilis.toInt(Ddate.substring(8, 10));

					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, mYear);
					// Calendar months start at 0, so March (3) is stored as 2.
					c.set(Calendar.MONTH, mMonth - 1);
					c.set(Calendar.DAY_OF_MONTH, mDay);
					Utilis.showDateDialog(QpandnFF.this, "請輸入本次盤點日期", c,
						new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date,int year, int month, int day) {
								((Button) findViewById(R.id.btn_dpndn)).setText(date);
								nCompares = Utilis.compareTime(Ldate, date); 
								// A result of 0 or more means the chosen date is not after the
								// last count date. Ddate stays unchanged and nCompares blocks
								// sheet creation.
								if (nCompares >= 0) {
									Toast.makeText(QpandnFF.this,
										"本次盤點日須比上次盤點日還大",Toast.LENGTH_SHORT).show();
								} else {
									Ddate = date;
									reCountBG();
								}
							}
						});
				} else {
					Toast.makeText(QpandnFF.this, "請補正其他資訊!!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_add:
				boolean newone = false;
				// A new sheet can be started only from the list, and not while closed sheets
				// (nState 2) are shown. A warehouse sheet is allowed only when the list is empty.
				if (nCondition == 2) { 
					if (nState != 2) {
						if (nDept == 0) {
							if (mAdapter.mList.size() <= 0) {
								newone = true;								
							} else {
								Toast.makeText(QpandnFF.this, "總倉盤表已存在,不可以新增盤表!!", Toast.LENGTH_SHORT).show();
							}
						} else {
							newone = true;
						}
					}
					if (newone) {
						nCondition = 1;
						setCondition();
						getCust();
					} else {
						nCondition = 2;
						setCondition();
					}
				} else if (nCondition == 1) {
					// Creation needs a valid header (nSuccess > 0) and a count date later than
					// Ldate (nCompares < 0). Otherwise the screen just returns to the list.
					if (nSuccess > 0 && nCompares < 0) {
						   myDialog = ProgressDialog.show(QpandnFF.this, "建立盤表清冊中.....", "請稍候.............", true);
						   tLastStkn=0;
						   tLastStkm=0;
						   Toast.makeText(QpandnFF.this, "Begin Create step02!!", Toast.LENGTH_SHORT).show();
						   File fileQmtrio = new File(mDBPath);
						   SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
						   SQLiteDatabase db =Utilis.getDB(QpandnFF.this);
						   String buf="";
						   StringBuffer mySqlBuf = new StringBuffer();
						   Cursor csm;
						   // For an existing sheet chain, the previous closed sheet (state 2,
						   // dated Ldate) seeds the new one. A brand-new chain starts from
						   // movements alone.
						   if (!isNew) {
							   // carry the counted stock of the previous closed sheet over as the new starting stock
							   csm = mdb.rawQuery("select APANN,APANM  from qpandn where ID==3 and USER=? and PNDNFKIND="+nDept+" and PNDNSTATE=2 and PNDNADAY=?", new String[] { String.valueOf(mWho), String.valueOf(Ldate) });
							   // ID 3 is the sheet's header row. If the previous header is
							   // missing, the carried totals stay at the zeros set above.
							   if (csm.getCount() > 0) {
								   csm.moveToFirst();
								   tLastStkn  = csm.getInt(0);
								   tLastStkm  = csm.getDouble(1);
								   csm.close();
							   }
							   csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNSTATE=2 and PNDNADAY=? and APANN<>0", new String[] { String.valueOf(mWho), String.valueOf(Ldate) });
							   // Item rows take IDs from 11 upward, which is why the queries
							   // filter on ID>10. nID ends at 11 or more only if something was
							   // carried over.
							   nID = 10;
							   ContentValues valueI;
							   if (csm.getCount() > 0) {
								   csm.moveToFirst();
								   for (int i = 0; i < csm.getCount(); i++) {
									   valueI    = new ContentValues();
								   	   nID++;
									   buf = csm.getString(csm.getColumnIndex("DATA"));
									   // DATA holds entries separated by a full-width comma. Each
									   // entry is a list of at least 11 ASCII-comma fields; fewer
									   // fields throw here.
									   String[] fieldA = buf.split(sepaE);
									   buf = "";										
									   for (int ij = 0; ij < fieldA.length; ij++) {
										   String[] fieldB = fieldA[ij].split(sepa);
										   // Fields 0-2 are kept and fields 3, 4 and 7-9 are
										   // zeroed. Field 4 moves to fields 6 and 10, and its
										   // negation goes to field 5. E.g. field 4 "7" gives
										   // fields 5,6,10 = "-7","7","7".
										   fieldB[10] = fieldB[4];
										   fieldB[6] = fieldB[4];
										   fieldB[5] = "" + Utilis.toInt(fieldB[4]) * -1;
										   StringBuffer nBufB = new StringBuffer();
										   for (int k = 0; k < 10; k++) {
											if (k>2 && k != 5 && k != 6) fieldB[k] = "0";
											nBufB.append(fieldB[k] + sepa);
										   }
										   nBufB.append(fieldB[10]);
										   fieldA[ij] = nBufB.toString();
										   buf = buf + fieldA[ij] + sepaE;
									   }
									   valueI.put("PNDNFKIND", csm.getInt(csm.getColumnIndex("PNDNFKIND")));
									   valueI.put("PNDNPKIND", csm.getInt(csm.getColumnIndex("PNDNPKIND")));
									   valueI.put("PNDNCKIND", csm.getInt(csm.getColumnIndex("PNDNCKIND")));
									   // The carried row is reopened (state 0) under the new date,
									   // and its old date becomes PNDNBDAY. Its counted quantity
									   // becomes both last stock and expected stock. APANN
									   // restarts at 0, so the difference is minus that quantity.
									   valueI.put("PNDNSTATE", 0);
									   valueI.put("ID",        nID);
									   valueI.put("USER",      csm.getString(csm.getColumnIndex("USER")));
									   valueI.put("USERNAME",  csm.getString(csm.getColumnIndex("USERNAME")));
									   valueI.put("PNDNBDAY",  csm.getString(csm.getColumnIndex("PNDNADAY")));
									   valueI.put("PNDNADAY",  Ddate);
									   valueI.put("GOODSNO",   csm.getString(csm.getColumnIndex("GOODSNO")));
									   valueI.put("GOODSNAME", csm.getString(csm.getColumnIndex("GOODSNAME")));
									   valueI.put("PIC", 		 csm.getString(csm.getColumnIndex("PIC")));
									   valueI.put("UNITPRICE", csm.getInt(csm.getColumnIndex("UNITPRICE")));
									   valueI.put("DISCOUNT",  csm.getDouble(csm.getColumnIndex("DISCOUNT")));
									   valueI.put("ACOST",     csm.getDouble(csm.getColumnIndex("ACOST")));
									   valueI.put("EXPRICE",   csm.getDouble(csm.getColumnIndex("EXPRICE")));
									   valueI.put("DATA", 	   buf);
									   valueI.put("DATA0",     "");
									   valueI.put("PNDNDD",    "");
									   valueI.put("DEPTSNO",   "");
									   valueI.put("PARTSNO",   "");
									   valueI.put("LASTSTKN",  csm.getInt(csm.getColumnIndex("APANN")));
									   valueI.put("LASTSTKM",  csm.getDouble(csm.getColumnIndex("APANM")));
									   valueI.put("AINN", 	  	 0);
									   valueI.put("AINM", 	  	 0);
									   valueI.put("ASTN", 	  	 0);
									   valueI.put("ASTM", 	  	 0);
									   valueI.put("ASTKN",     csm.getInt(csm.getColumnIndex("APANN")));
									   // Sheets by user or department carry the quantity but not
									   // the amount into ASTKM.
									   if (nDept != 1) {
										   valueI.put("ASTKM",     csm.getDouble(csm.getColumnIndex("APANM")));
									   } else {
										   valueI.put("ASTKM",     0);
									   }
									   valueI.put("APANN", 		 0);
									   valueI.put("APANM", 		 0);
									   valueI.put("ADEFN", "" + csm.getInt(csm.getColumnIndex("APANN")) * -1);
									   valueI.put("ADEFM", "" + csm.getDouble(csm.getColumnIndex("APANM")) * -1);
									   valueI.put("CDT",       "");
									   valueI.put("APIN", 0);
									   mdb.insert("qpandn", null, valueI);	
									   csm.moveToNext();
								   }
								   if (nID>=11) {
									   // merge the confirmed movements since the last count into the carried-over rows
									   if (mySqlBuf.toString().length() > 0) mySqlBuf.delete(0, mySqlBuf.toString().length());
									   if (nDept!=1) {
										   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC) from qitems ");
										   // The window is after Ldate up to and including Ddate,
										   // so a movement on the last count date belongs to the
										   // earlier sheet. Dates compare as text, which orders
										   // correctly only in "yyyy-MM-dd" form.
										   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
										   if (nDept == 0) {
											mySqlBuf.append(" and DEPTNO=?");
										   } else {
											mySqlBuf.append(" and SUPPLY=?");
										   }
										   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE");
										   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho) });
										   if (cs.getCount() > 0) {
											  cs.moveToFirst();
											  goodO = cs.getString(0);
											  goodOName = cs.getString(13);
											  goodOPic  = cs.getString(14);
											  buf = "";
											  findP = 0;
											  // Columns 4-8 are max(P1) and min(P2)..min(P5), so
											  // nTradetype 1-5 picks that price; the default 5
											  // reads column 8, min(P5).
											  nPrice = cs.getInt(nTradetype + 3);
											  nAcost = cs.getInt(4);
											  nAstk = 0;
											  nAimn = 0;
											  nAstn = 0;
											  nAadn = 0;
											  nLstk = 0;
											  // A row already present for this GOODSNO on the new
											  // date (e.g. just carried over) is extended instead
											  // of duplicated. findP 1 tells bufSave to reuse it.
											  csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
											  if (csm.getCount() > 0) {
												 csm.moveToFirst();
												 buf = csm.getString(csm.getColumnIndex("DATA"));
												 findP=1;
												 nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
											  }
											  // Rows are merged per GOODSNO while consecutive rows
											  // share it, case-insensitively. A change of GOODSNO
											  // saves the finished group first. The first row
											  // always matches goodO, so nothing empty is saved on
											  // entry.
											  for (int ii = 0; ii < cs.getCount(); ii++) {
												  if (cs.getString(0).equalsIgnoreCase(goodO)) {
													  chkIn=0;
													  buf = bufAdd(db, cs, buf);
												  } else {
													  if (buf.length() > 0) {
														 // Only a newly inserted row consumes an ID; reused
														 // rows keep theirs.
														 if (findP==0) nID++;
														 bufSave(QpandnFF.this, mdb, buf, findP);
													  }
													  goodO = cs.getString(0);
													  goodOName = cs.getString(13);
													  goodOPic  = cs.getString(14);
													  buf = "";
													  findP = 0;
													  nPrice = cs.getInt(nTradetype + 3);
													  nAcost = cs.getInt(4);
													  nAstk = 0;
													  nAimn = 0;
													  nAstn = 0;
													  nAadn = 0;
													  nLstk = 0;
													  chkIn = 0;
													  csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(cs.getString(0)) });
													  if (csm.getCount() > 0) {
														  csm.moveToFirst();
														  buf = csm.getString(csm.getColumnIndex("DATA"));
														  findP = 1;
														  nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
													  }
												  		  buf = bufAdd(db, cs, buf);
												  }
												  // The last group has no following row to trigger its
												  // save, so it is saved here.
												  if (ii==cs.getCount()-1 && buf.length()>0) {
													 if (findP==0) nID++;
													 bufSave(QpandnFF.this, mdb, buf, findP);
												  }
												  cs.moveToNext();
											  }
										   }
										   if (cs.toString().length() > 0) cs.close();
									   } else {
										   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC) from qitems ");
										   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
										   // Sheets by user or department match mWho against
										   // either USER or DEPTNO.
										   mySqlBuf.append(" and (USER=? or DEPTNO=?)");
										   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE");
										   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho), String.valueOf(mWho) });
										   if (cs.getCount() > 0) {
												cs.moveToFirst();
												goodO = cs.getString(0);
												goodOName = cs.getString(13);
												goodOPic  = cs.getString(14);
												buf = "";
												findP = 0;
												nPrice = cs.getInt(nTradetype + 3);
												nAcost = cs.getInt(4);
												nAstk = 0;
												nAimn = 0;
												nAstn = 0;
												nAadn = 0;
												nLstk = 0;
												csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
												if (csm.getCount() > 0) {
													csm.moveToFirst();
													buf = csm.getString(csm.getColumnIndex("DATA"));
													findP=1;
													nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
												}
												for (int ii = 0; ii < cs.getCount(); ii++) {
													 if (cs.getString(0).equalsIgnoreCase(goodO)) {
														 chkIn=0;
														 buf = bufAdd(db, cs, buf);
													 } else {
														 if (buf.length() > 0) {
															 if (findP==0) nID++;
															 bufSave(QpandnFF.this, mdb, buf, findP);
														 }
														 goodO = cs.getString(0);
														 goodOName = cs.getString(13);
														 goodOPic  = cs.getString(14);
														 buf = "";
														 findP = 0;
														 nPrice = cs.getInt(nTradetype + 3);
														 nAcost = cs.getInt(4);
														 nAstk = 0;
														 nAimn = 0;
														 nAstn = 0;
														 nAadn = 0;
														 nLstk = 0;
														 chkIn = 0;
														 csm = mdb.rawQuery("select *  from qpandn where ID>10 and USER=? and PNDNFKIND="+nDept+" and PNDNADAY=? and GOODSNO=?", new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
														 if (csm.getCount() > 0) {
															csm.moveToFirst();
															buf = csm.getString(csm.getColumnIndex("DATA"));
															findP=1;
															nLstk  = csm.getInt(csm.getColumnIndex("LASTSTKN"));
														 }
														 buf = bufAdd(db, cs, buf);
													 }
													 if (ii==cs.getCount()-1 && buf.length()>0) {
														if (findP==0) nID++;
														bufSave(QpandnFF.this, mdb, buf, findP);
													 }
												 cs.moveToNext();
											   }
										     }
										     if (cs.toString().length() > 0) cs.close();
									   }
								   }
							   }
							   if (csm.toString().length()>0) csm.close();
						   }
						   // This runs when nothing was carried over: either a new chain, or no
						   // previous rows with a nonzero count.
						   if (nID <= 10) {
							   // no carried-over sheet: build the sheet from the confirmed movements only
							   nID = 10;
							   if (nDept!=1) {
								   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC) from qitems ");
								   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
								   if (nDept == 0) {
									   mySqlBuf.append(" and DEPTNO=?");
								   } else {
									   mySqlBuf.append(" and SUPPLY=?");
								   }
								   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE");
								   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho) });
								   if (cs.getCount() > 0) {
									   cs.moveToFirst();
									   buf = "";
									   goodO = cs.getString(0);
									   goodOName = cs.getString(13);
									   goodOPic  = cs.getString(14);
									   nPrice = cs.getInt(nTradetype + 3);
									   nAcost = cs.getInt(4);
									   nAstk = 0;
									   nAimn = 0;
									   nAstn = 0;
									   nAadn = 0;
									   nLstk = 0;
									   chkIn = 0;
									   for (int ii = 0; ii < cs.getCount(); ii++) {
										   // Every group here is new (findP 0), so each save takes
										   // the next ID.
										   if (!cs.getString(0).equalsIgnoreCase(goodO)) {
									   		   nID++;
									   		   bufSave(QpandnFF.this, mdb, buf, 0);
									   		   nPrice = cs.getInt(nTradetype + 3);
									   		   nAcost = cs.getInt(4);
									   		   nAstk = 0;
									   		   nAimn = 0;
									   		   nAstn = 0;
									   		   nAadn = 0;
									   		   nLstk = 0;
									   		   chkIn = 0;
									   		   buf = "";
									   		   goodO = cs.getString(0);
									   		   goodOName = cs.getString(13);
									   		   goodOPic  = cs.getString(14);
										   }
										   buf = bufAdd(db, cs, buf);
	
										   if (ii == cs.getCount() - 1) {
											   nID++;
											   bufSave(QpandnFF.this, mdb, buf, 0);
										   }
										   cs.moveToNext();
									   }
								   }
								   if (cs.toString().length() > 0) cs.close();
							   } else {
								   mySqlBuf.delete(0,mySqlBuf.toString().length());
								   mySqlBuf.append("select GOODSNO,COLOR,UNIT1,SIZE,max(P1),min(P2),min(P3),min(P4),min(P5),sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(GOODSNAME),max(PIC) from qitems ");
								   mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
								   mySqlBuf.append(" and (USER=? or DEPTNO=?)");
								   // Unlike the other movement queries, this one is sorted, so
								   // equal GOODSNO values arrive together.
								   mySqlBuf.append(" group by GOODSNO,COLOR,UNIT1,SIZE order by GOODSNO,COLOR,UNIT1,SIZE");
								   Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(Ldate), String.valueOf(Ddate), String.valueOf(mWho), String.valueOf(mWho) });
								   if (cs.getCount() > 0) {
									   cs.moveToFirst();
									   goodO = cs.getString(0);
									   goodOName = cs.getString(13);
									   goodOPic  = cs.getString(14);
									   buf = "";
									   findP = 0;
									   nPrice = cs.getInt(nTradetype + 3);
									   nAcost = cs.getInt(4);
									   nAstk = 0;
									   nAimn = 0;
									   nAstn = 0;
									   nAadn = 0;
									   nLstk = 0;
									   for (int ii = 0; ii < cs.getCount(); ii++) {
										   if (!cs.getString(0).equalsIgnoreCase(goodO)) {
														   nID++;
									   					   bufSave(QpandnFF.this, mdb, buf, 0);
									   					   nPrice = cs.getInt(nTradetype + 3);
									   					   nAcost = cs.getInt(4);
									   					   nAstk = 0;
									   					   nAimn = 0;
									   					   nAstn = 0;
									   					   nAadn = 0;
									   					   nLstk = 0;
									   					   chkIn = 0;
									   					   buf = "";
									   					   goodO = cs.getString(0);
									   					   goodOName = cs.getString(13);
									   					   goodOPic  = cs.getString(14);
									   				   }
									   				   buf = bufAdd(db, cs, buf);
										   			   if (ii==cs.getCount()-1) {
										   					   nID++;
										   					   bufSave(QpandnFF.this, mdb, buf, 0);
									   				   }
									   				   cs.moveToNext();
									   }
								   }
								   if (cs.toString().length() > 0) cs.close();
									
							   }
						   }
						   db.close();
						   // write the sheet's header row (ID 3) with the totals of its item rows
						   StringBuffer mSQL = new StringBuffer();
						   // The header totals cover only item rows in the current nState. nState
						   // is reset to 0 only afterwards.
						   mSQL.append("select sum(AINN),sum(AINM),sum(ASTN),sum(ASTM),sum(ASTKN),sum(ASTKM),sum(ADEFN),sum(ADEFM) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept+" and PNDNSTATE="+nState+" and  ID>10");
						   csm = mdb.rawQuery(mSQL.toString(), new String[] { String.valueOf(mWho), String.valueOf(Ddate) });
						   if (csm.getCount()>0) {
								csm.moveToFirst();
								// Expected stock is taken as the negated sum of the differences.
								// This equals the summed expected stock while nothing is counted;
								// e.g. ADEFN -4 and -6 give ASTKN 10.
								int cAin = csm.getInt(0), cAim = csm.getInt(1), cAstn = csm.getInt(2), cAstm =csm.getInt(3), cAstkn = csm.getInt(6) * -1;
								double  cAstkm = csm.getInt(7) * -1;
								ContentValues valueI = new ContentValues();
								valueI.put("PNDNFKIND", ""+nDept);
								valueI.put("PNDNPKIND", ""+nTradetype);
								valueI.put("PNDNCKIND", ""+nPandnK);
								nState=0;
								valueI.put("PNDNSTATE", nState);
								valueI.put("ID", 3);
								valueI.put("USER", 	      mWho);
								valueI.put("USERNAME",  ((Button) findViewById(R.id.btn_pndnname)).getText().toString());
								valueI.put("PNDNBDAY",  Ldate);
								valueI.put("PNDNADAY",  Ddate);
								valueI.put("GOODSNO",   ""); 
								valueI.put("GOODSNAME", "");
								valueI.put("PIC",       "");
								valueI.put("UNITPRICE", 0);
								valueI.put("DISCOUNT", 	nDiscount);
								valueI.put("ACOST", 		0);
								valueI.put("DATA", 	     "");
								valueI.put("DATA0", 	   "");
								valueI.put("PNDNDD",     "");
								valueI.put("DEPTSNO",    "");
								valueI.put("PARTSNO",    "");
								valueI.put("LASTSTKN", tLastStkn);
								valueI.put("LASTSTKM", tLastStkm);
								valueI.put("AINN", 	  cAin);
								valueI.put("AINM", 	  cAim);
								valueI.put("ASTN", 	  cAstn);
								valueI.put("ASTM", 	  cAstm);
								valueI.put("ASTKN", 	cAstkn);
								valueI.put("ASTKM", 	cAstkm);
								valueI.put("APANN", 		0);
								valueI.put("APANM", 		0);
								// With APANN 0, the header difference is minus the expected stock,
								// matching the item rows.
								valueI.put("ADEFN", 		cAstkn * -1);
								valueI.put("ADEFM", 		(-1.0 * cAstkm));
								valueI.put("APIN", 0);
								mdb.insert("qpandn", null, valueI);
							}		   
						   mdb.close();
						   myDialog.dismiss();
					}
					// The screen returns to the list whether or not a sheet was written.
					nCondition = 2;
					setCondition();
					// Lists other than the warehouse one are shown for all users.
					if (nDept != 0) mWho = "";
					getGroupData(QpandnFF.this, mWho, nState);
					mAdapter.notifyDataSetChanged();	
				}
				break;
			case R.id.btn_savein:
				if (nCondition == 3) {
					StringBuffer mLst = new StringBuffer();
					mLayoutRoot.removeAllViews();
	           	    File fileQmtrio = new File(mDBPath);
	           	    SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                	int ii=0;
                	StringBuffer mSQL = new StringBuffer();
                	mSQL.append("select PNDNDD,sum(ASTKN),sum(APANN),sum(APIN),sum(ADEFN) from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept+" and ID>10 group by PNDNDD ");
                	Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { String.valueOf(mWho), String.valueOf(Ddate) });
                	if (csm.getCount()>0) {
                		csm.moveToFirst();
                	    for (ii=0;ii<csm.getCount();ii++) {
                	    	// Each value is padded with underscores, then cut to a fixed width (12
                	    	// for the location, 5 for counts) so the columns line up. Longer
                	    	// values are truncated. "@@" separates the entries for the split
                	    	// below.
                	    	String qPadndd =csm.getString(0)+"____________";
                	    	String qStkn   =csm.getString(1)+"______";
                	    	String qPann   =csm.getString(2)+"______";
                	    	String qPin    =csm.getString(3)+"______";
                	    	String qDefn   =csm.getString(4)+"______";
                	    	mLst.append(qPadndd.substring(0,12)+"   應盤:"+qStkn.substring(0,5)+"\r\n   已盤:"+qPann.substring(0,5)+" 暫盤:"+qPin.substring(0,5)+" 盤差:"+qDefn.substring(0,5)+"@@");
                	        csm.moveToNext();
                	    }
                     	// Entries follow the order of the PNDNDD groups.
                     	Pndnddlist = mLst.toString().split("@@");
                     	String msgTitle="請選擇要顯示以下哪一個櫃位的盤點清冊";
                     	if ((Pndnddlist!=null)&& (Pndnddlist.length > 0) ) {
                            AlertDialog.Builder sortDlg = new AlertDialog.Builder(QpandnFF.this);
                            sortDlg.setTitle(msgTitle)
                                   .setSingleChoiceItems(Pndnddlist,0,new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int item) {
                                    	  // Records the selected entry; the OK button reads it.
                                    	  mRestoreChoice=item;
                                      }
                                   })
                                   .setPositiveButton(getString(R.string.str_ok),new DialogInterface.OnClickListener() {

                                      public void onClick(DialogInterface dialog,int which) {
                                   	    // The location is recovered up to the first "__". This
                                   	    // works only for PNDNDD values of at most 10 characters
                                   	    // that contain no "__".
                                   	    mLocDD=Pndnddlist[mRestoreChoice].substring(0,Pndnddlist[mRestoreChoice].indexOf("__"));
                                        // Single quotes are doubled because the location is put
                                        // into SQL as a literal.
                                        aExtWord=" and PNDNDD='"+mLocDD.replace("'", "''")+"'";
                                        ((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
                                        getDetailData(QpandnFF.this, mWho);
                                        mAdapter.notifyDataSetChanged();
                                      }
                                    })
                                    .setNegativeButton("還原",new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,int which) {
                                        // Clearing the filter shows every location again.
                                        aExtWord="";
                                        getDetailData(QpandnFF.this, mWho);
                                        mAdapter.notifyDataSetChanged();
                                      }
                                    }).show();
                           }
					    }
				} else if (nCondition == 2) {
					// Toggles the list between open (0) and closed (2) sheets. The button text
					// names the view it will switch to.
					if (nState == 2) {
						((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
						nState = 0;
					} else {
						((Button) findViewById(R.id.btn_savein)).setText("回到現在");
						nState = 2;
					}
					nCondition = 2;
					setCondition();
					getGroupData(QpandnFF.this, mWho, nState);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.btn_disc:
				DialogUtilis.showComputer(QpandnFF.this, v.getId());
				reCountBG();
				break;
			case R.id.btn_save:
				if (nCondition == 3) {
					zeroPin("", 12);
				} 
				
				break;
			case R.id.btn_pdd:
					if (nCondition == 3) {
						LayoutInflater factory = LayoutInflater.from(QpandnFF.this);
						final View v1 = factory.inflate(R.layout.register, null);
						final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
						TextView txtView = (TextView) v1.findViewById(R.id.TextView01);
					    txtView.setText("盤點時,系統為了資料安全起見,將正在盤點的商品放在(暫存區),並將商品的區域位置製作標籤,視為櫃位");
						edtReg.setText(mLocDD);
						new AlertDialog.Builder(QpandnFF.this).setTitle("請輸入正在盤點的櫃位:").setView(v1)
						.setNeutralButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										mLocDD = edtReg.getText().toString();
										((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
									}
								}).show();
					}
				break;
			case R.id.layout_deptpndn:
				nDept = 1;
				nState = 0;
				nCondition = 2;
				setCondition();
				mWho = "";
				getGroupData(QpandnFF.this, mWho, nState);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.layout_factpndn:
				nDept = 2;
				nState = 0;
				nCondition = 2;
				setCondition();
				mWho = "";
				getGroupData(QpandnFF.this, mWho, nState);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.pbtn_input:
				aInput = pInput.getText().toString().toUpperCase();
				catched();
				break;
			case R.id.layout_aapndn:
				// Only nPart 0 may count the warehouse.
				if (nPart == 0) {
					nDept = 0;
					nState = 0;
					nCondition = 2;
					setCondition();
					mWho = deptStr[5];
					getGroupData(QpandnFF.this, mWho, nState);
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(QpandnFF.this, "只有總倉,才可以進行總倉盤點", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_exitpndn:
				finish();
				break;
			case R.id.btn_cmd:
				// Cycles 1 → -1 → 0 → 1; the label shows the active mode.
				if (mChoiceMode == 0) {
					mChoiceMode = 1;
					((Button) findViewById(R.id.btn_cmd)).setText("盤進(+)");
				} else if (mChoiceMode == 1) {
					mChoiceMode = -1;
					((Button) findViewById(R.id.btn_cmd)).setText("盤退(-)");
				} else if (mChoiceMode == -1) {
					mChoiceMode = 0;
					((Button) findViewById(R.id.btn_cmd)).setText("僅查詢");
				}
				break;
			case R.id.btn_exit:
				// Leaving header entry or counting returns to the list, and leaving the list
				// returns to idle.
				if (nCondition == 1
						|| nCondition == 3) {
					if (nDept != 0) mWho = "";
					nCondition = 2;
					setCondition();
				} else if (nCondition == 2) {
					nCondition = 0;
					setCondition();
				}
				getGroupData(QpandnFF.this, mWho, nState);
				mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_pndnno:
				nDept = 1;
				nState = 0;
				nCondition = 1;
				setCondition();
				getCust();
				break;
			}
		}
	}
}
