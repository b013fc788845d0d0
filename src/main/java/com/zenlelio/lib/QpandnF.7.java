package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlelio.adapter.TableAdapter;
import com.fenrero.main.R;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class QpandnF extends Activity {
	int Wwidth;
	RepDataPan datas;
	private String[] eachField;
	private String[] eachItem;
	Button mBTaadm;
	Button mBTaadn;
	Button mBTaim;
	Button mBTain;
	Button mBTastkm;
	Button mBTastkn;
	Button mBTastm;
	Button mBTastn;
	ReportAdapter mAdapter = null;

	int of_line=Utilis.toInt(importStr[2]);
	String bankn=deptStr[0]+deptStr[1];
	String aExtWord="";
	int tabless=8;

    int nDept=1;
	int nTradetype=5;
	int nKind= 1;
	int locations=0;
	int nDiscount=100;
	int nState=0;
	int nAdefn=0;
	double nAdefm=0.0;
	int cLstkn=0;
	int cLstkm=0;
	LinkedList<String> mSizeLink = new LinkedList<String>();
	private LinearLayout mLayoutRoot = null;

	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer,String> mCountCell = new HashMap<Integer,String>();
	int tableHeight=30;
	String mDBPath=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator
	        +"zenlelio/data/20123/qmtrio.sdb";
	String Ldate="2012-03-14";
	String Ddate=null;
	String mWho=null;
	String mLocDD="A區";
	String mFormno="";

    public  class RepDataPan  
    {
        public    String  iCompany;
        public    String  iCountry;
        public    String  iFormdate;
        public    String  iFormno;
        public    String  iGoods;
        public    String  iImpo;
        public    String  iMoney;
        public    String  iName;
        public    String  iNumber;
        public    String  iPic;
        public    int     iSort;
        public    String  iUnit2;
    }

    // Loads the stock-take rows of one user and day into the list, from the cloud when online.
    private void getDetailData(Context a_context, String aWho) {
        if( mAdapter.mList!=null) mAdapter.mList.clear();
	    	if(Utilis.haveInternet(QpandnF.this) && of_line !=0 && nState==2)
	    	{
	    		goCloud(6);
	    	}
	    	else
	    	{
		        SQLiteDatabase mdb=SQLiteDatabase.openOrCreateDatabase(new File(mDBPath),null); 
		       
		        StringBuffer mSQL=new StringBuffer();
				mSQL.append("select * from qpandn where USER=? and PNDNADAY=?")
		            .append(" and PNDNFKIND="+nDept+" and PNDNSTATE="+nState);
						    	
		            switch(nKind){
		                case 0:
		                	  mSQL.append(" and  ID>100000 and ID<200000 and APIN<>0");
		                	  
		                	  break;
		                case 1: 
		                	 mSQL.append(" and  ID>10");
		                	break;           
		                case 2:
		               	   mSQL.append(" and  ID>10 and ID<200000");
		               	   mSQL.append(" and  ADEFN<>0");
		               	   break;
		                case 3:
			               	   mSQL.append(" and  ID>10 and ID<200000 ");
			               	   mSQL.append(" and  ADEFN=0 and ((APANN+APIN)=ASTKN)");
			               	   break;
		                case 4:
		               	    mSQL.append(" and  ID>10 and ID<200000");
		            	    mSQL.append(" and  APANN<>0 and PNDNDD>''");
		            	    break;
		                case 5:
		               	    mSQL.append(" and  ID>10 and ID<200000");
		            	    mSQL.append(" and  APANN=0 and APIN=0 and PNDNDD=''");
		            	    break;
		                case 6:
		               	 mSQL.append(" and  ((ID>80000 and ID<100000) or (ID>180000 and ID<200000)) ");
		               	 break;
		                case 7:
	               	         mSQL.append(" and  ((ID>50000 and ID<80000) or (ID>150000 and ID<180000)) ");
	               	         break;
	               
		          }
		        if(aExtWord.length()>0) mSQL.append(aExtWord);
		        mSQL.append(" order by GOODSNO");
		        Cursor csm=mdb.rawQuery(mSQL.toString(),new String[]{aWho, Ddate});      
		        if(csm.getCount()>0)
		        {
		            csm.moveToFirst();
		           for(int xx=0;xx<csm.getCount();xx++)
		            {
		        	RepDataPan data=new RepDataPan();
		            data.iPic=csm.getString(csm.getColumnIndex("PIC"));
		        	data.iGoods=csm.getString(csm.getColumnIndex("PNDNDD"));
		        	data.iName=csm.getString(csm.getColumnIndex("GOODSNO"))+"/"+csm.getString(csm.getColumnIndex("GOODSNAME"));
		        	data.iCountry="單價:"+csm.getString(csm.getColumnIndex("UNITPRICE"));
		        	data.iNumber="補價:"+csm.getString(csm.getColumnIndex("EXPRICE"));
		            data.iImpo="應盤"+csm.getString(csm.getColumnIndex("ASTKN"))+"/"+csm.getString(csm.getColumnIndex("ASTKM"));
		            data.iUnit2=csm.getString(csm.getColumnIndex("DATA"));	
		        	if(csm.getInt(csm.getColumnIndex("ID"))>100000) 
		        		data.iMoney="暫盤:"+csm.getInt(csm.getColumnIndex("APIN"))+
		        		    "/已盤:"+csm.getString(csm.getColumnIndex("APANN"))+
		        		    "/"+csm.getString(csm.getColumnIndex("APANM"));
		        	else
			        	data.iMoney="已盤:"+csm.getString(csm.getColumnIndex("APANN"))
                                    +"/"+csm.getDouble(csm.getColumnIndex("APANM"));
			        data.iCompany="盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+
			                "/"+csm.getDouble(csm.getColumnIndex("ADEFM"));
			        data.iFormdate=csm.getString(csm.getColumnIndex("GOODSNO"));
			        data.iFormno=csm.getString(csm.getColumnIndex("DEPTSNO"));
			        mAdapter.mList.add(data);			  
			      
		            csm.moveToNext();
		           }		  

	           }
	        mdb.close();
	        csm.close();
	        }
	    }

    // Recomputes the in/out/stock totals for the period and shows them on the buttons.
    private void reCountBG() {


        if(Utilis.haveInternet(QpandnF.this) && of_line !=0 )
            goCloud(0);
        else {
            int cAin = 0;
            int cAim = 0;
            int cAstn = 0;
            int cAstm = 0;
            int cAadn = 0;
            int cAadm = 0;
            int cAstkn = 0;
            int cAstkm = 0;
            int nDisc = nDiscount;

            nDiscount = Utilis.toInt(((Button) findViewById(R.id.btn_disc)).getText().toString());
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),")
                    .append("max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE,DISCOUNT from qitems ");
            mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
           SQLiteDatabase db = Utilis.getDB(QpandnF.this);
            Cursor cs;
            if (nDept == 0)
            {
                mySqlBuf.append(" and DEPTNO=? group by GOODSNO");
                cs = db.rawQuery(mySqlBuf.toString(), new String[]{Ldate, Ddate, mWho});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    for (int x = 0; x < cs.getCount(); x++) {
                        cAin = cAin + cs.getInt(0);
                        cAim = cAim + (cs.getInt(0) * cs.getInt(nTradetype + 3)) * nDisc / 100;
                        cAadn = cAadn + cs.getInt(1);
                        cAadm = cAadm + (cs.getInt(1) * cs.getInt(nTradetype + 3)) * nDisc / 100;
                        cAstn = cAstn + cs.getInt(2);
                        cAstm = cAstm + (cs.getInt(2) * cs.getInt(nTradetype + 3)) * nDisc / 100;
                        cAstkn = cAstkn + (cs.getInt(0) - (cs.getInt(1) + cs.getInt(2) + cs.getInt(3)));
                        cAstkm = cAstkm + (cs.getInt(0) - (cs.getInt(1) + cs.getInt(2) + cs.getInt(3))) * cs.getInt(nTradetype + 3) * nDisc / 100;
                        cs.moveToNext();
                    }
                }
            } else {
                if (nDept == 1)
                {
                    mySqlBuf.append(" and DEPTNO=? group by GOODSNO");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{Ldate, Ddate, mWho});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for (int x = 0; x < cs.getCount(); x++) {
                            cAin = cAin - cs.getInt(1);
                            cAim = cAim - ((cs.getInt(1) * cs.getInt(nTradetype + 3)) * nDisc / 100);
                            cAstn = cAstn + cs.getInt(2) + cs.getInt(3);
                            cAstm = cAstm + (((cs.getInt(2) + cs.getInt(3)) * cs.getInt(nTradetype + 3)) * nDisc / 100);
                            cAstkn = cAstkn - (cs.getInt(1) + (cs.getInt(2) + cs.getInt(3)));
                            cAstkm = cAstkm - ((cs.getInt(1) + (cs.getInt(2) + cs.getInt(3))) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cs.moveToNext();

                        }

                    }
                    mySqlBuf.delete(0, mySqlBuf.toString().length());
                    mySqlBuf.append("select sum(UNIT20),max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE,DISCOUNT from qitems ");
                    mySqlBuf.append(" where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'");
                    mySqlBuf.append(" and USER=? and QKIND like '2%'");
                    mySqlBuf.append(" group by GOODSNO");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{Ldate, Ddate, mWho});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for (int x = 0; x < cs.getCount(); x++) {
                            cAin = cAin + cs.getInt(0);
                            cAim = cAim + ((cs.getInt(0) * cs.getInt(nTradetype)) * nDisc / 100);
                            cAstkn = cAstkn + cs.getInt(0);
                            cAstkm = cAstkm + (cs.getInt(0) * cs.getInt(nTradetype)) * nDisc / 100;
                            cs.moveToNext();
                        }
                    }
                } else
                {
                    mySqlBuf.append(" and SUPPLY=?  group by GOODSNO");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{Ldate, Ddate, mWho});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for (int x = 0; x < cs.getCount(); x++) {

                            cAin = cAin + cs.getInt(0);
                            cAim = cAim + (cs.getInt(0) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cAstn = cs.getInt(2) + cAstn + cs.getInt(3);
                            cAstm = cAstm + ((cs.getInt(2) + cs.getInt(3)) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cAstkn = cAstkn + ((cs.getInt(0) - (cs.getInt(2) + cs.getInt(3))));
                            cAstkm = cAstkm + ((cs.getInt(0) - (cs.getInt(2) + cs.getInt(3))) * cs.getInt(nTradetype + 3) * nDisc / 100);
                            cs.moveToNext();
                        }
                    }

                }


            }
            mBTain.setText("" + cAin);
            mBTaim.setText("" + cAim);
            mBTastn.setText("" + cAstn);
            mBTastm.setText("" + cAstm);
            mBTastkn.setText("" + (cLstkn + cAstkn));
            mBTastkm.setText("" + (cLstkm + cAstkm));
            mBTaadn.setText("" + cAadn);
            mBTaadm.setText("" + cAadm);
            db.close();
            cs.close();
        }
    }

    // Builds the size/colour table from the DATA string: rows split by "，", cells by ",".
    private void disPlayTable(String mData){
      mLayoutRoot.removeAllViews();
      mSizeLink.clear();
      mCountRow.clear();	    	  
      mCountCell.clear();
      mSizeLink.add("代碼");
      mSizeLink.add("顏色");	    	  
      mSizeLink.add("尺寸");
  	  mSizeLink.add("暫盤");
  	  mSizeLink.add("已盤");
  	  mSizeLink.add("盤差");	    	  
  	  mSizeLink.add("應盤");
  	  mSizeLink.add("本銷");
  	  if(nDept==0) mSizeLink.add("本出");
        else if(nDept==1)  mSizeLink.add("轉出");
            else mSizeLink.add("保留");
  	  
  	  mSizeLink.add("本進");
  	  mSizeLink.add("上存");
      mCountRow.put(0,0);
      for(int k = 0; k<11; k++){
    	  mCountCell.put(k, mSizeLink.get(k));
      } 
      eachItem=mData.split("，");
      for(int i=0; i<eachItem.length; i++){
        mCountRow.put(i+1, (i+1)*100);
        eachField=eachItem[i].split(",");
        for(int k = 0; k<11; k++){
        mCountCell.put((i+1)*100+k, eachField[k]);
        }
      }
     ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
     table.removeAll(table);
     for(int i=0; i<=eachItem.length; i++){
          TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
          for(int k = 0; k<titles.length; k++){
              if(k<=2)    titles[k] = new TableAdapter.TableCell( Wwidth/tabless-tabless,tableHeight,0);
	      else   titles[k] = new TableAdapter.TableCell( Wwidth/(tabless-2)-tabless,tableHeight,0);
          }
          table.add(new TableAdapter.TableRow(titles));
      }
      TableAdapter.TableRow  tableRow = table.get(0);
      for(int i=0; i<=eachItem.length; i++){
          TableRowView row = new TableRowView(this, tableRow, i);
          mLayoutRoot.addView(row);
      }   
    }

    // Adjusts the counted quantities of one good (or all goods when aGood is empty)
    // according to aMode, rewrites the rows and the day's totals; mode 11 closes the stock-take.
    private void zeroPin(String aGood, int aMode) {
        mLayoutRoot.removeAllViews();
        File fileQmtrio = new File(mDBPath);
        SQLiteDatabase mdb=SQLiteDatabase.openOrCreateDatabase(fileQmtrio,null);
            StringBuffer mSQL=new StringBuffer();
            StringBuffer Cdata = null;
            StringBuffer Bdata = null;
            mSQL.append("select * from qpandn where USER=? and PNDNADAY=?")
                .append(" and PNDNFKIND=" + nDept);
            if(aMode>0 && aMode!=12)
                mSQL.append(" and ID>10");
            else
                mSQL.append(" and ID>100000");
            int aGoodLen=aGood.length();
            String[] selArgs;
            if(aGoodLen>0) {
                mSQL.append(" and GOODSNO=?");
                selArgs=new String[]{mWho, Ddate, aGood};
            } else
                selArgs=new String[]{mWho, Ddate};
            Cursor csm=mdb.rawQuery(mSQL.toString(),selArgs);
            if(csm.getCount()>0)
            {
                csm.moveToFirst();
                String Adata="";
                String bGood="";
                int aID=0;
                for(int row=0;row<csm.getCount();row++)
                {
                    Cdata=new StringBuffer();
                	 Adata=csm.getString(csm.getColumnIndex("DATA"));
                    bGood=csm.getString(csm.getColumnIndex("GOODSNO"));
                 	aID= csm.getInt(csm.getColumnIndex("ID"));
                	int tApann=0;
                	double tApanm=0;
                	int tAdefn=0;
                	double tAdefm=0;
                	int tApin=0;

                    String[] fieldA=Adata.split("，");
                	String[] fieldB=fieldA[0].split(",");
                	
                	for(int fieldIndex=0;fieldIndex<fieldA.length;fieldIndex++)
                	{
                		fieldB=fieldA[fieldIndex].split(",");
                        if(aMode==0) {
                            fieldB[3] = "0";
                            if(aID>100000) aID-=100000;
                        } else if(aMode==1) {
                            fieldB[4] = "0";
                            if(aID>100000) aID-=100000;
                        } else if(aMode==2) {
                            fieldB[3] = "" + (Utilis.toInt(fieldB[3]) - Utilis.toInt(fieldB[5]));
                            if(aID<100000) aID+=100000;
                        } else if(aMode==11) {
                            // counts stay as they are
                        } else if(aMode==12 ){
                            fieldB[4] = "" + (Utilis.toInt(fieldB[4]) + Utilis.toInt(fieldB[3]));
                            fieldB[3] = "0";
                            if(aID>100000) aID-=100000;
                        }
                		fieldB[5]=""+(Utilis.toInt(fieldB[4])+Utilis.toInt(fieldB[3])-Utilis.toInt(fieldB[6]));
                		nAdefn=Utilis.toInt(fieldB[5]);
                        nAdefm=nAdefn*(csm.getInt(csm.getColumnIndex("UNITPRICE"))*csm.getDouble(csm.getColumnIndex("DISCOUNT"))/100);
                		tAdefn+=nAdefn;
                		tAdefm+=nAdefm;
                		
                		tApann+=Utilis.toInt(fieldB[4]);
                		tApanm+=(Utilis.toInt(fieldB[4])*(csm.getDouble(csm.getColumnIndex("UNITPRICE"))*csm.getDouble(csm.getColumnIndex("DISCOUNT"))/100));
                		tApin+=Utilis.toInt(fieldB[3]);
            	        for(int colIndex=0;colIndex<10;colIndex++)
                        {
                           Cdata.append(fieldB[colIndex]+",");

                        }
                        Cdata.append(fieldB[10]+"，");
                	}

            	    Bdata=new StringBuffer();
            	    Bdata.append("update qpandn set DATA=?,APIN="+tApin+",APANN="+tApann+",APANM="+tApanm+",ADEFN="+tAdefn+",ADEFM="+tAdefm+",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"',ID="+aID);
            	    if(aMode==2) Bdata.append(",PNDNDD=?");
            	    Bdata.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and GOODSNO=?");
                    if(aMode==2)
                        mdb.execSQL(Bdata.toString(), new Object[]{Cdata.toString(), mLocDD, mWho, Ddate, bGood});
                    else
                        mdb.execSQL(Bdata.toString(), new Object[]{Cdata.toString(), mWho, Ddate, bGood});

                    if(aGood.length()>0){
                    RepDataPan data=new RepDataPan();
                    data.iPic=datas.iPic;
                    data.iGoods=mLocDD;

		        	data.iName=datas.iName;
		        	data.iCountry=datas.iCountry;
		        	data.iNumber=datas.iNumber;
		            data.iImpo=datas.iImpo;
		            data.iUnit2=Cdata.toString();
		            data.iMoney="暫盤:"+tApin+"/已盤:"+tApann;
			        data.iCompany="盤差:"+tAdefn+"/"+tAdefm;
			        data.iFormdate=datas.iFormdate;

			        data.iFormno=datas.iFormno;
			        

			        mAdapter.mList.set(locations, data);
                    
		           }
	            csm.moveToNext();
                 
                }
                if(aGood.length()<=0) getDetailData(QpandnF.this, mWho);
                mAdapter.notifyDataSetChanged();
                mSQL.delete(0, mSQL.toString().length());
                mSQL.append("select sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(APIN) from qpandn where USER=? and PNDNADAY=?")
                    .append(" and PNDNFKIND="+nDept+" and ID>10");
                csm=mdb.rawQuery(mSQL.toString(),new String[]{mWho, Ddate});
                if(csm.getCount()>0)
                {
                	csm.moveToFirst();
                	
                    int qApann=csm.getInt(0);
                    double qApanm=csm.getDouble(1);
                    int qAdefn=csm.getInt(2);
                    double qAdefm=csm.getDouble(3);
                    int qPin=csm.getInt(4);
                    if(aMode==12) qPin=0;
                   	mSQL.delete(0, mSQL.toString().length());
                	mSQL.append("update qpandn set APIN="+qPin+",APANN="+qApann+",APANM="+qApanm+",ADEFN="+qAdefn+",ADEFM="+qAdefm+",CDT='"+DateUtil.getSystemTime().substring(2, 14)+"'");
                	mSQL.append(" where  USER=? and PNDNADAY=? and PNDNFKIND="+nDept+" and ID=3");
                    mdb.execSQL(mSQL.toString(), new Object[]{mWho, Ddate});

                   if(aMode==11)
                   {
                	   mSQL.delete(0, mSQL.toString().length());
                	   mSQL.append("update qpandn set PNDNSTATE='2',TR='Y1',DEPTSNO=?,BANKNAME=?,CDT='" + DateUtil.getSystemTime().substring(2, 14) + "',SDT='"+DateUtil.getSystemTime().substring(2, 14)+"'");  
                       mSQL.append(" where USER=? and PNDNFKIND="+nDept+" and PNDNADAY=?");
                       mdb.execSQL(mSQL.toString(), new Object[]{mFormno, bankn, mWho, Ddate}); 
                       if(Utilis.haveInternet(QpandnF.this) && of_line==1)
                    	   DBCloud.aa1_aa0_pan_update(QpandnF.this, mWho,Ddate,bankn,nDept);
                       mWho="";
                       getGroupData(QpandnF.this, "", nState, null, null);
                       mAdapter.notifyDataSetChanged(); 
                   }
               }
            }
        csm.close();
        mdb.close();
    }

}
