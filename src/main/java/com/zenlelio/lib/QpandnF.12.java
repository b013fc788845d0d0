package com.zenlelio.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.fenrero.main.R;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class QpandnF extends Activity   {
	ReportAdapter mAdapter = null;
	String goodO="",goodOName="",goodOPic="";
	String[] compStr=Utilis.getIni(QpandnF.this,"USER","COMPANY",9).split("!&!");
	String bankn = deptStr[0] + deptStr[1];
	StringBuffer sPrintB = new StringBuffer();
	int nDept=1;
	int nTradetype=5;
	int nPandnK = 0,nDiscount = 100,nID = 0;
	int nCondition=0;
	int nState=0,chkIn=0,findP=0;
	int nPrice=0,nAcost=0,nAstk=0,nAimn=0,nAstn=0,nAadn=0,nLstk=0;
	int tLastStkn=0; double tLastStkm=0;
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio/data/20123/qmtrio.sdb";
	String myFilePath = SD_PATH + pathName + "/qpandnf_01.csv";
	String Ldate = "2012-03-14",Ddate = null;
	String mWho = null, mWhoName = null;
    // Rebuild qpandn rows from zpandn, recheck their totals and append a summary row
	private void getStart() {
        File fileQmtrio = new File(mDBPath);
	    SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
	    // Flags zpandn rows whose goods already have a qpandn row for this day and user, so the
	    // first pass merges into the stored DATA and the second pass (XID=0) handles only goods
	    // with no row yet.
	    String SQL = "update zpandn set XID=1 where GOODSNO in (select distinct GOODSNO from qpandn where PNDNADAY=? and USER=?)";
	    pdb.execSQL(SQL, new Object[]{Ddate, mWho});
	    StringBuffer mySqlBuf = new StringBuffer(); String buf="";int ii=0;Cursor cs;
			if(mySqlBuf.toString().length()>0){mySqlBuf.delete(0, mySqlBuf.toString().length());}
			mySqlBuf.append("select GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,sum(UNIT10),sum(UNIT20),sum(UNIT21),sum(UNIT34),GOODSNAME,PIC from zpandn ");
			mySqlBuf.append(" where XID=1");
			mySqlBuf.append(" group by GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,GOODSNAME,PIC");
			mySqlBuf.append(" order by GOODSNO,COLORNO,COLOR,SIZE");
			cs = pdb.rawQuery(mySqlBuf.toString(), null);
			if(cs.getCount()>0) {
				buf="";nLstk=0;cs.moveToFirst();
				// Preloads the stored DATA and LASTSTKN for the first goods, so bufAdd adds to
				// them instead of starting empty.
				Cursor csp = pdb.rawQuery("select DATA,LASTSTKN from qpandn where GOODSNO=? and PNDNADAY=? and USER=?",new String[]{cs.getString(0), Ddate, mWho});
					if(csp.getCount()>0) {csp.moveToFirst();buf = csp.getString(0);nLstk = csp.getInt(1);}
				goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);findP=1;
				// nTradetype 5 reads column 8, the P5 price. nAcost is P1.
				nPrice = cs.getInt(nTradetype+3);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;
						for(ii = 0; ii < cs.getCount(); ii ++) {
							// Grouping relies on the query ordering by GOODSNO. A change of goods
							// number (ignoring case) flushes the finished group before a new one
							// starts.
							if(cs.getString(0).equalsIgnoreCase(goodO)){
								buf = bufAdd(cs,buf);
							} else {
								if(buf.length() > 0){
									bufSave(QpandnF.this,pdb,buf,findP);
								}
								buf = "";
									csp = pdb.rawQuery("select DATA,LASTSTKN from qpandn where GOODSNO=? and PNDNADAY=? and USER=?",new String[]{cs.getString(0), Ddate, mWho});
									if(csp.getCount()>0) {csp.moveToFirst();buf = csp.getString(0);nLstk = csp.getInt(1);}
								goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);findP=1;
								nPrice = cs.getInt(nTradetype+3);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;
								buf = bufAdd(cs, buf);
							}
							// The last row has no following goods to trigger a flush, so the final
							// group is saved here.
							if(ii == cs.getCount()-1) {
								if(buf.length() > 0){
									bufSave(QpandnF.this,pdb,buf,findP);
								}
							}
							cs.moveToNext();
						}
						csp.close();
				cs.close();
			}
        if(mySqlBuf.toString().length()>0){mySqlBuf.delete(0, mySqlBuf.toString().length());}
		mySqlBuf.append("select GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,sum(UNIT10),sum(UNIT20),sum(UNIT21),sum(UNIT34),GOODSNAME,PIC from zpandn ");
		mySqlBuf.append(" where XID=0");
		mySqlBuf.append(" group by GOODSNO,COLORNO,COLOR,SIZE,P1,P2,P3,P4,P5,GOODSNAME,PIC");
		mySqlBuf.append(" order by GOODSNO,COLORNO,COLOR,SIZE");
		cs = pdb.rawQuery(mySqlBuf.toString(), null);
		if(cs.getCount()>0) {
			cs.moveToFirst();
			goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);
			buf = "";findP=0;
			nPrice = cs.getInt(nTradetype+3);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;nLstk=0;
			for(ii = 0; ii < cs.getCount(); ii ++) {
				if(cs.getString(0).equalsIgnoreCase(goodO)){
					buf = bufAdd(cs,buf);
				} else {
					if(buf.length() > 0){
						// nID counts only newly created goods rows.
						nID += 1;
						bufSave(QpandnF.this,pdb,buf,findP);
					}
					goodO = cs.getString(0);goodOName = cs.getString(13);goodOPic = cs.getString(14);
					buf = "";findP=0;
					nPrice = cs.getInt(nTradetype+3);nAcost = cs.getInt(4);nAstk = 0;nAimn = 0;nAstn = 0;nAadn = 0;nLstk=0;
					buf = bufAdd(cs, buf);
				}
				if(ii==cs.getCount()-1) {
					if(buf.length() > 0){
						nID += 1;
						bufSave(QpandnF.this,pdb,buf,findP);
					}
				}
				cs.moveToNext();
			}
		}
		// Recheck each saved row against the stock in qmtrs and update it if its totals changed
		String SQL1 = "select USER,PNDNADAY,GOODSNO,DATA,ID,UNITPRICE from QPANDN where PNDNADAY=? and USER=? order by GOODSNO";
        int cLastStk,cAin,cAadn,cAstn,cAstkn,cApndefn,cApan,cAupn,mPri,acLastStk;
        double cLastStkm,cAim,cAadm,cAstm,cAstkm,cApndefm,cApam,acLastStkm,acAim,acAadm,acAstm,acApam,acAstkm,acApndefm;
        int acAin,acAadn,acAstn,acAstkn,acApndefn,acApan,acAupn;
		cs = pdb.rawQuery(SQL1.toString(),new String[]{Ddate, mWho});
		StringBuffer Bdata = new StringBuffer();
			acLastStk = 0;acLastStkm = 0;acAin = 0;acAim = 0;acAadn = 0;acAadm = 0;acAstn = 0;
			acAstm = 0;acAstkn = 0;acAstkm = 0;acApndefn = 0;acApndefm = 0;acApan = 0;acApam = 0;acAupn = 0;
			if(cs.getCount()>0) {
				// The cursor starts before the first row, so moveToNext visits every row.
				while(cs.moveToNext()) {
					String mUser = cs.getString(0);String mPndnadat = cs.getString(1);String mGoodsno = cs.getString(2);String mData = cs.getString(3);
						String mID = cs.getString(4);mPri = cs.getInt(5);
					// Rows with no full-width separator after position 0 are skipped, and this
					// includes a DATA of "".
					if(mData.indexOf("，") > 0) {
						String[] gData = mData.split("，");
							cLastStk = 0;cLastStkm = 0;cAin = 0;cAim = 0;cAadn = 0;cAadm = 0;cAstn = 0;
							cAstm = 0;cAstkn = 0;cAstkm = 0;cApndefn = 0;cApndefm = 0;cApan = 0;cApam = 0;cAupn = 0;
							String aaData = "";
							for(ii=0; ii < gData.length; ii ++) {
								// Segments of 10 characters or fewer, or with no comma after
								// position 0, are left out of aaData. A row that is rewritten
								// loses them.
								if(gData[ii].indexOf(",") > 0 && gData[ii].length() > 10) {
									String[] aData = gData[ii].split(",");
								// The stock refresh is skipped only when Ldate equals this one
								// fixed date.
								if(!Ldate.contentEquals("2012-03-02")) {
									   String mGoodS = mGoodsno+"-"+aData[0]+"-"+aData[2];
									   String SQLmtrs = "select sum(ID) from qmtrs where GOODSNO=? group by GOODSNO";
									   // Last stock is sum(ID) in qmtrs for
									   // "GOODSNO-COLORNO-SIZE". If it differs, field 10 takes it
									   // and field 6 is recomputed. For example 7+10-3-2 gives 12.
									   Cursor CSmtr = pdb.rawQuery(SQLmtrs,new String[]{mGoodS});if(CSmtr.getCount()>0) {CSmtr.moveToFirst();int lastStk = CSmtr.getInt(0);if(lastStk != Utilis.toInt(aData[10])){aData[10] = lastStk+"";aData[6] = lastStk+Utilis.toInt(aData[9])-Utilis.toInt(aData[8])-Utilis.toInt(aData[7])+"";}}CSmtr.close();
								}
									// Field 5 becomes field 4 minus field 6, so 0 and 12 give -12.
									aData[5] = "" + (Utilis.toInt(aData[6]) - Utilis.toInt(aData[4])) * -1;
									cLastStk += Utilis.toInt(aData[10]);acLastStk += Utilis.toInt(aData[10]);
									// Amounts are quantities times the row's UNITPRICE. The c*
									// totals are per row and the ac* totals cover the whole day.
									cLastStkm += Utilis.toInt(aData[10])*mPri;acLastStkm += Utilis.toInt(aData[10])*mPri;
									cAin += Utilis.toInt(aData[9]);acAin += Utilis.toInt(aData[9]);
									cAim += Utilis.toDouble(aData[9])*mPri;acAim += Utilis.toInt(aData[9])*mPri;
									cAadn += Utilis.toInt(aData[8]);acAadn += Utilis.toInt(aData[8]);
									cAadm += Utilis.toDouble(aData[8])*mPri;acAadm += Utilis.toInt(aData[8])*mPri;
									cAstn += Utilis.toInt(aData[7]);acAstn += Utilis.toInt(aData[7]);
									cAstm += Utilis.toDouble(aData[7])*mPri;acAstm += Utilis.toInt(aData[7])*mPri;
									cAstkn += Utilis.toInt(aData[6]);acAstkn += Utilis.toInt(aData[6]);
									cAstkm += Utilis.toDouble(aData[6])*mPri;acAstkm += Utilis.toInt(aData[6])*mPri;
									cApndefn += Utilis.toInt(aData[5]);acApndefn += Utilis.toInt(aData[5]);
									cApndefm += Utilis.toDouble(aData[5])*mPri;acApndefm += Utilis.toInt(aData[5])*mPri;
									cApan += Utilis.toInt(aData[4]);acApan += Utilis.toInt(aData[4]);
									cApam += Utilis.toDouble(aData[4])*mPri;acApam += Utilis.toInt(aData[4])*mPri;
									cAupn += Utilis.toInt(aData[3]);acAupn += Utilis.toInt(aData[3]);
									  for(int x=0; x < 10; x ++) {
										  aaData += String.valueOf( aData[x] ) + ",";
									  }
								  aaData += String.valueOf(aData[10]) + "，";
								}
							}
							// The row is written only when the rebuilt DATA differs, so unchanged
							// rows keep their stored totals.
							if(!mData.equalsIgnoreCase(aaData)) {
								Bdata = new StringBuffer();
								Bdata.append("update qpandn set DATA=?,LASTSTKN='" + cLastStk + "',LASTSTKM='" + cLastStkm + "',"
												+ "ASTKN='" + cAstkn + "',ASTKM='" + cAstkm + "',ADEFN=" + cApndefn + ",ADEFM=" + cApndefm);
									Bdata.append(" where  USER=? and PNDNADAY=? and ID=? and GOODSNO=?");
								pdb.execSQL(Bdata.toString(), new Object[]{aaData, mUser, mPndnadat, mID, mGoodsno});
							}
					}
				}
			}
			cs.close();
		// Adds one summary row with ID 3, an empty GOODSNO and DEPTSNO "FORMNO", carrying the
		// day's ac* totals. UNITPRICE takes nState, which is 0 here.
		ContentValues valueI = new ContentValues();
		valueI.put("PNDNFKIND", "" + nDept);valueI.put("PNDNPKIND", "" + nTradetype);valueI.put("PNDNCKIND", "" + nPandnK);nState = 0;
		valueI.put("PNDNSTATE", nState);valueI.put("ID", 3);
		valueI.put("USER", mWho);valueI.put("USERNAME", ((Button)findViewById(R.id.btn_pndnname)).getText().toString());valueI.put("PNDNBDAY", Ldate);valueI.put("PNDNADAY", Ddate);valueI.put("GOODSNO", "");valueI.put("GOODSNAME", "");valueI.put("PIC", "");valueI.put("UNITPRICE", nState);valueI.put("DISCOUNT", nDiscount);valueI.put("ACOST", 0);valueI.put("DATA", "");valueI.put("DATA0", "");valueI.put("PNDNDD", "");valueI.put("DEPTSNO", "FORMNO");valueI.put("PARTSNO", "");
		valueI.put("LASTSTKN", tLastStkn);valueI.put("LASTSTKM", tLastStkm);valueI.put("AINN", acAin);valueI.put("AINM", acAim);valueI.put("ASTN", acAstn);valueI.put("ASTM", acAstm);
		valueI.put("ASTKN", acAstkn);valueI.put("ASTKM", acAstkm);valueI.put("APANN", acApan);valueI.put("APANM", acApam);valueI.put("ADEFN", acApndefn);valueI.put("ADEFM", acApndefm);valueI.put("CDT", DateUtil.getSystemTime().substring(2,14));valueI.put("APIN", acAupn);valueI.put("SDT", DateUtil.getSystemTime().substring(2,14));valueI.put("BANKNAME", bankn);valueI.put("TR", "Y0");
		pdb.insert("qpandn", null, valueI);
		pdb.close();
		nCondition = 2;
		setCondition();
		// For any department other than 0, the reload runs with an empty user.
		if(nDept!=0){ mWho=""; }
		getGroupData(QpandnF.this,mWho,nState,null,null);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Acts only when ";SETPAGE" appears after position 0. Mode 0 opens MkqrSt. Any other mode
	 * exports sPrintB, not buff.
	 */
	private void qadff(String buff,int mode){
		if(buff.indexOf(";SETPAGE")>0) {
			String qkindStr = mWhoName + "  自:" + Ldate + " 到: " + Ddate + " 對帳請款單 ";
			Toast.makeText(QpandnF.this,mWhoName + " 對帳請款單建立中!!請稍後!!! ",Toast.LENGTH_SHORT).show();
			if(mode == 0) {
				Intent intent = new Intent();
					intent.putExtra("SERCH", compStr[0]+" VS "+mWhoName);
					intent.putExtra("QKIND", qkindStr);
					intent.putExtra("MODE", 14);
					intent.putExtra("DEPTNO", mWho);
					intent.putExtra("BUFSTR",buff);
					intent.putExtra("BUFTITLE","1;2;3");
					intent.putExtra("STARTDAY",Ldate);
					intent.putExtra("ENDDAY",Ddate);
				intent.setClass(QpandnF.this, MkqrSt.class);
				startActivity(intent);
			} else {
				// Write failures are swallowed, and the share below still runs on whatever file
				// exists.
				try {
					Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));
					try {
						out.write(sPrintB.toString());
					} finally {
						out.close();
					}
				} catch (Exception ex) {
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/jpeg");
				// The FileProvider authority must be the package name plus ".provider", or
				// getUriForFile throws.
				Uri U = FileProvider.getUriForFile(QpandnF.this,QpandnF.this.getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
				String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=API_KEY";
					send.putExtra(Intent.ACTION_SENDTO, uriText);
					send.putExtra(Intent.EXTRA_STREAM, U);
				startActivity(Intent.createChooser(send, uriText));
			}
		}
	}
	private String bufAdd(Cursor cs,String buf){
		StringBuffer nBufB = new StringBuffer();
		String[] fieldA,fieldB;
		String sepaE="，",sepa=",";
		// Column map: 9 is sum(UNIT10), 10 is sum(UNIT20), 11 is sum(UNIT21) and 12 is
		// sum(UNIT34). Column 4 is P1.
		int ij=0,k=0,Aimn=cs.getInt(10),Astsn=cs.getInt(12),Aadn=cs.getInt(11),Aimn10=cs.getInt(9);
			nAstn += Astsn;
			chkIn=0;
			// nDept picks which sums count as "in". With nDept 0 stock grows by
			// UNIT10-UNIT20-UNIT34, with 2 by UNIT10-UNIT34 (and nAadn stays 0), and with 1 by
			// UNIT21-UNIT20-UNIT34. Any other nDept leaves these totals unchanged.
			if(nDept==0) {nAstk += Aimn10 - Aimn - Astsn;nAadn += Aimn;nAimn += Aimn10;	} 
			else if(nDept==2) {nAstk += Aimn10 - Astsn;nAimn += Aimn10;nAadn = 0;} 
			else if(nDept==1) {nAadn += Aimn;nAimn += Aadn;nAstk += Aadn - Aimn - Astsn;}
				nAcost = cs.getInt(4);
				if(buf.length() > 0){
					fieldA = buf.split(sepaE);
					for(ij=0; ij < fieldA.length; ij ++){
						fieldB = fieldA[ij].split(sepa);
						// A segment matches on COLORNO and SIZE (fields 0 and 2). Only the first
						// match is updated.
						if(cs.getString(1).equalsIgnoreCase(fieldB[0])  && cs.getString(3).equalsIgnoreCase(fieldB[2])) {
							int f9=Utilis.toInt(fieldB[9]),f10=Utilis.toInt(fieldB[10]),f7=Utilis.toInt(fieldB[7]),f8=Utilis.toInt(fieldB[8]);
							if(nDept==0) {
								fieldB[9]=f9+Aimn10+"";
								fieldB[8]=f8+Aimn+"";
							} else if(nDept==1) {
								fieldB[9]=f9+Aadn+"";
								fieldB[8]=f8+Aimn+"";
							} else if(nDept==2) {
								fieldB[9]=f9+Aimn10+"";
								fieldB[8]="0";
							}
							// Field 6 is always rebuilt as 10+9-8-7 and field 5 as its negative.
							// For example 0+10-3-2 gives 5 and -5.
							fieldB[7]=f7+Astsn+"";fieldB[6]=Utilis.toInt(fieldB[10])+Utilis.toInt(fieldB[9])-Utilis.toInt(fieldB[8])-Utilis.toInt(fieldB[7])+"";fieldB[5]=Utilis.toInt(fieldB[6])*-1+"";
							for(k=0; k < 10; k ++){
								nBufB.append(fieldB[k] + sepa);
							}
							nBufB.append(fieldB[10]);
							fieldA[ij]=nBufB.toString();
							chkIn=1;
							break ;
						}
					}
					// buf is rebuilt only when a segment matched. Every segment then ends with
					// "，", including the last one.
					if(chkIn>0) {
						buf = "";
						for(ij=0; ij < fieldA.length; ij ++){
							buf += fieldA[ij] + sepaE;
						}
					}
				}
				// A new segment has 11 fields: COLORNO, COLOR, SIZE, 0, 0, -stock, stock, UNIT34,
				// out, in, 0. With nDept 0, UNIT10=10, UNIT20=3 and UNIT34=2, this gives
				// "...,0,0,-5,5,2,3,10,0，".
				if(chkIn<1){
					StringBuffer buff=new StringBuffer();
					buff.append(cs.getString(1) + sepa).append(cs.getString(2) + sepa)
						.append(cs.getString(3) + sepa).append("0" + sepa).append("0" + sepa);
					if(nDept==0) {buff.append((Aimn10-Aimn-Astsn)*-1 + sepa).append((Aimn10-Aimn-Astsn) + sepa).append(Astsn + sepa).append(Aimn + sepa).append(Aimn10 + sepa);}
					else if(nDept==1) {buff.append((Aadn-Aimn-Astsn)*-1 + sepa).append((Aadn-Aimn-Astsn) + sepa).append(Astsn + sepa).append(Aimn + sepa).append(Aadn + sepa);}
					else if(nDept==2) {buff.append((Aimn10-Astsn)*-1 + sepa).append((Aimn10-Astsn) + sepa).append(Astsn + sepa).append("0" + sepa).append(Aimn10 + sepa);}
						buff.append("0" + sepaE);
					buf += buff.toString();
					chkIn=1;
				}
		return buf;
	}
}
