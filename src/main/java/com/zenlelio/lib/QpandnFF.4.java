package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.fenrero.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class QpandnFF  extends Activity {
	int Wwidth; private String[] eachItem;private String[] eachField;
	Button mBTaadm;Button mBTaadn;Button mBTaim;Button mBTain;
	Button mBTastkm;Button mBTastkn;Button mBTastm;Button mBTastn;
	ReportAdapter mAdapter = null;  //用于配置listview
	String aExtWord="";	int tabless=8;
	int nDept=1;int nTradetype=5;int nKind=1;int nDiscount=100;int nState=0;
	int cLstkn=0,cLstkm=0;
	LinkedList<String> mSizeLink= new LinkedList<String>();
    private LinearLayout mLayoutRoot = null;
    HashMap<Integer, Integer> mCountRow = new HashMap<Integer,Integer>();
    HashMap<Integer, String> mCountCell = new HashMap<Integer,String>();
    int tableHeight=30;
	String mDBPath=Environment.getExternalStorageDirectory().getAbsolutePath()
			+File.separator+"zenlelio/data/20123/qmtrio.sdb";
	String  SD_PATH=Environment.getExternalStorageDirectory().getAbsolutePath();
	String Ldate="2012-03-14"; String Ddate=null;String mWho=null;
	public class RepData{
		public int iSort;
		public String iGoods;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iImpo;
		public String iMoney;
		public String iCompany;
		public String iUnit2;
		public String iPic; 
		public String iFormdate;
	}
private void getGroupData(Context context,String aWho,int xState) {
	if (this.mAdapter.mList != null) {this.mAdapter.mList.clear();} 
	SQLiteDatabase mdb =SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
	  StringBuffer mSQL=new StringBuffer();
      int xx;
     RepData makeData;
	  SQLiteDatabase db=Utilis.getDB(this);
	  // Result columns: 0 USER, 1 USERNAME, 2 PNDNADAY, 3 PNDNBDAY, 4-13 the sums in the order
	  // listed. The getString and getDouble calls below use these positions.
	  mSQL.append("select USER,USERNAME,PNDNADAY,PNDNBDAY,")
		  .append("sum(ASTKN),sum(ASTKM),sum(ASTN),sum(ASTM),sum(APANN),sum(APANM),sum(ADEFN),sum(ADEFM),sum(EXPRICE),sum(APIN)")
		  .append(" from qpandn where  ID=3 and PNDNFKIND="+nDept+" and PNDNSTATE="+xState);
      if (aWho.length()>0){mSQL.append(" and USER='"+String.valueOf(mWho).replace("'","''")+"'");}
	  mSQL.append(" group by USER,USERNAME,PNDNADAY,PNDNBDAY");
      Cursor csm =mdb.rawQuery(mSQL.toString(), null);
      Toast.makeText(QpandnFF.this, mWho+"_State_"+xState+"_"+csm.getCount()+"盤點表_nDept"+nDept, Toast.LENGTH_SHORT).show();
      if (csm.getCount()>0)
      {  csm.moveToFirst();
      for (xx=0; xx<csm.getCount(); xx++)
       {makeData=new RepData();
        // This default picture stays when the qfact or qcust lookup finds no row.
        makeData.iPic=SD_PATH+File.separator+"zenlelio/para/04.jpg";
        Cursor cs;
        // When nDept is 2 the picture comes from qfact by FACTNO; otherwise it comes from qcust by
        // CUSTNO.
        if(nDept==2)
        	{cs =db.rawQuery("select PIC from qfact where FACTNO='"+String.valueOf(csm.getString(0)).replace("'","''")+"'", null);}
        else
        	{cs =db.rawQuery("select PIC from qcust where CUSTNO='"+String.valueOf(csm.getString(0)).replace("'","''")+"'", null);}
        if (cs.getCount()>0)
        {cs.moveToFirst();
        makeData.iPic=cs.getString(0);
        }
        makeData.iGoods=csm.getString(0)+"/"+csm.getString(1);
        makeData.iName=csm.getString(3)+"~"+csm.getString(2);
        makeData.iNumber= "補價:"+csm.getDouble(12);
        makeData.iCountry= "本銷:"+csm.getString(6)+"/"+csm.getDouble(7);
        makeData.iImpo= "應盤"+csm.getString(4)+"/"+csm.getDouble(5);
        // A non-zero APIN sum switches the cell to show the temporary count next to the counted
        // quantity.
        if(csm.getInt(13)!=0)
        {makeData.iMoney= "暫盤:"+csm.getString(13)+"/已盤:"+ csm.getString(8);}
         else
        {makeData.iMoney= "已盤:"+csm.getString(8)+"/"+csm.getDouble(9);}
        makeData.iCompany= "盤差:"+csm.getString(10)+"/"+csm.getDouble(11);
        makeData.iFormdate=csm.getString(0);
        this.mAdapter.mList.add(makeData);
        csm.moveToNext();
       }
 	  }
     db.close();mdb.close();csm.close();
}
private void getDetailData(Context context,String aWho){
	 if (this.mAdapter.mList != null) {this.mAdapter.mList.clear();}
		 File fileG = new File(mDBPath);
	     SQLiteDatabase mdb =SQLiteDatabase.openOrCreateDatabase(fileG, null); 
	     StringBuffer mSQL=new StringBuffer();
	     int xx;
	     RepData makeData;
		  mSQL.append("select * from qpandn where USER='"+String.valueOf(aWho).replace("'","''") +"' and PNDNADAY='"+String.valueOf(Ddate).replace("'","''")+"'")
			  .append(" and PNDNFKIND="+nDept+" and PNDNSTATE="+nState); 
			  // nKind narrows the rows by ID range and count state; any other value adds no filter
			  // beyond ID.
			  switch (nKind)
			  {case 0:
					  mSQL.append(" and  ID>100000 and ID<200000 and APIN<>0");break;
			   case 1:
					  mSQL.append(" and  ID>10");break;
			   case 2:
				      mSQL.append(" and  ID>10 and ID<200000");
				      mSQL.append(" and  ADEFN<>0");break;
			   case 3:
			  	      mSQL.append(" and  ID>10 and ID<200000 ");
			  	      mSQL.append(" and  ADEFN=0 and ((APANN+APIN)=ASTKN)");break;
			   case 5:
			  	      mSQL.append(" and  ID>10 and ID<200000");
			  	      mSQL.append(" and  APANN=0 and APIN=0 and PNDNDD=''");break;
			   case 4:
				      mSQL.append(" and  ID>10 and ID<200000");
				      mSQL.append(" and  APANN<>0 and PNDNDD>''");break;
			   case 6:
				      mSQL.append(" and  ((ID>80000 and ID<100000) or (ID>180000 and ID<200000)) ");break;
			   case 7:
			  	      mSQL.append(" and  ((ID>50000 and ID<80000) or (ID>150000 and ID<180000)) ");break;
			 default:break;}
		  // aExtWord is appended as raw SQL, so it has to start with its own " and ".
		  if (aExtWord.length()>0){mSQL.append(aExtWord);}
		  mSQL.append(" order by GOODSNO");
	      Cursor csm =mdb.rawQuery(mSQL.toString(), null);
	      
	      if (csm.getCount()>0)
	      {  csm.moveToFirst();
	      for (xx=0; xx<csm.getCount(); xx++)
	       {makeData=new RepData();
	       // Columns are looked up by name here because the query uses select *.
	       makeData.iPic=csm.getString(csm.getColumnIndex("PIC"));
	        makeData.iGoods=csm.getString(csm.getColumnIndex("PNDNDD"));
	        makeData.iName=csm.getString(csm.getColumnIndex("GOODSNO"))+"/"+csm.getString(csm.getColumnIndex("GOODSNAME"));
	        makeData.iCountry="單價:"+csm.getString(csm.getColumnIndex("UNITPRICE"));
	        makeData.iNumber= "補價:"+csm.getString(csm.getColumnIndex("EXPRICE"));
	        makeData.iImpo= "應盤"+csm.getString(csm.getColumnIndex("ASTKN"))+"/"+csm.getString(csm.getColumnIndex("ASTKM"));
	        
	        // Only rows with ID above 100000 show APIN as a temporary count.
	        if(csm.getInt(csm.getColumnIndex("ID"))>100000)
	        {makeData.iMoney= "暫盤:"+csm.getInt(csm.getColumnIndex("APIN"))+"/已盤:"+ csm.getString(csm.getColumnIndex("APANN"))+"/"+csm.getString(csm.getColumnIndex("APANM"));}
	         else
	        {makeData.iMoney= "已盤:"+csm.getString(csm.getColumnIndex("APANN"))+"/"+csm.getDouble(csm.getColumnIndex("APANM"));}
	        makeData.iCompany= "盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+"/"+csm.getDouble(csm.getColumnIndex("ADEFM"));
	        makeData.iFormdate=csm.getString(csm.getColumnIndex("GOODSNO"));
	        this.mAdapter.mList.add(makeData);
	        csm.moveToNext();
	       }
	}
	 mdb.close();
	 csm.close();
}
private void reCountBG(){
	int cAin = 0,cAim = 0,cAstn = 0, cAstm = 0,cAadn = 0, cAadm = 0,cAstkn = 0, cAstkm = 0	;
	// The discount is read from the button text as a percentage, so 100 leaves prices unchanged.
	nDiscount=Utilis.toInt(((Button)findViewById(R.id.btn_disc)).getText().toString());
	StringBuffer mySqlBuf=new StringBuffer();
	mySqlBuf.append("select sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(P1),min(P2),min(P3),min(P4),min(P5) from qitems ");
	mySqlBuf.append(" where FORMDATE>'"+String.valueOf(Ldate).replace("'","''")+"' and FORMDATE<='"+String.valueOf(Ddate).replace("'","''")+"' and ISCONFIRM='Y'");
	mySqlBuf.toString();
	SQLiteDatabase db=Utilis.getDB(this);
	Cursor cs;
	if (nDept==0)
	{
		mySqlBuf.append(" and DEPTNO='"+String.valueOf(mWho).replace("'","''")+"' group by GOODSNO");
		cs =db.rawQuery(mySqlBuf.toString(), null);	
		if (cs.getCount()>0)
			{cs.moveToFirst();
			for (int x=0; x<cs.getCount(); x++)
			{  cAin=cAin+cs.getInt(0);
			   // Column nTradetype+3 picks the price for the trade type: columns 0-3 are the UNIT
			   // sums, 4 is max(P1), and 5-8 are min(P2)..min(P5). With nTradetype 5 this reads
			   // column 8, min(P5).
			   cAim=cAim+(cs.getInt(0)*cs.getInt(nTradetype+3)*nDiscount/100);
			   cAadn=cAadn+cs.getInt(1);
			   cAadm=cAadm+cs.getInt(1)*cs.getInt(nTradetype+3)*nDiscount/100;
			   cAstn=cAstn+cs.getInt(2);
			   cAstm=cAstm+cs.getInt(2)*cs.getInt(nTradetype+3)*nDiscount/100;
			   // Stock left for a goods row is what came in (UNIT10) minus the three outgoing unit
			   // sums.
			   cAstkn=cAstkn+cs.getInt(0)-(cs.getInt(1)+cs.getInt(2)+cs.getInt(3));
			   cAstkm=cAstkm+(cs.getInt(0)-(cs.getInt(1)+cs.getInt(2)+cs.getInt(3)))
			           *cs.getInt(nTradetype+3)*nDiscount/100;
			   cs.moveToNext();
			}
		}
	}
	else if(nDept==1)
	  {mySqlBuf.append(" and DEPTNO='"+String.valueOf(mWho).replace("'","''")+"' group by GOODSNO");
		cs =db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount()>0)
		{cs.moveToFirst();
			 for (int x=0; x<cs.getCount(); x++)
		{
		 // In this branch UNIT20 is taken off the incoming count. The second query below adds back
		 // the UNIT20 of this user's own QKIND 2 forms.
		 cAin=cAin-cs.getInt(1);
		 cAim=cAim-cs.getInt(1)*cs.getInt(nTradetype+3)*nDiscount/100;
		 cAstn=cAstn+cs.getInt(2)+cs.getInt(3);
		 cAstm=cAstm+(cs.getInt(2)+cs.getInt(3))*cs.getInt(nTradetype+3)*nDiscount/100;
		 cAstkn=cAstkn-(cs.getInt(1)+(cs.getInt(2)+cs.getInt(3)));
		 cAstkm=cAstkm-(cs.getInt(1)+(cs.getInt(2)+cs.getInt(3)))
		          *cs.getInt(nTradetype+3)*nDiscount/100;
			 cs.moveToNext();
		 }}
		// second pass: items of the user's own QKIND 2 forms
		mySqlBuf.delete(0,mySqlBuf.toString().length()-0);
		mySqlBuf.append("select sum(UNIT20),max(P1),min(P2),min(P3),min(P4),min(P5) from qitems ");
		mySqlBuf.append(" where FORMDATE>'"+String.valueOf(Ldate).replace("'","''")+"' and FORMDATE<='"+String.valueOf(Ddate).replace("'","''")+"' and ISCONFIRM='Y'");
		mySqlBuf.append(" and USER='"+String.valueOf(mWho).replace("'","''")+"' and QKIND like '2%'  group by GOODSNO");
		cs =db.rawQuery(mySqlBuf.toString(), null);
		if (cs.getCount()>0)
		{cs.moveToFirst();
		 for (int x=0; x<cs.getCount(); x++)
		{   cAin=cAin+cs.getInt(0);
			// This query has only one sum column before the prices, so nTradetype indexes the
			// price directly. With nTradetype 5 that is column 5, min(P5), the same price the
			// first pass used.
			cAim=cAim+cs.getInt(0)*cs.getInt(nTradetype)*nDiscount/100;
			cAstkn=cAstkn+cs.getInt(0);
			cAstkm=cAstkm+cs.getInt(0)*cs.getInt(nTradetype)*nDiscount/100;
			cs.moveToNext();
		}}}
	else//SUPPLY
	{mySqlBuf.append(" and SUPPLY='"+String.valueOf(mWho).replace("'","''")+"'  group by GOODSNO");
	cs =db.rawQuery(mySqlBuf.toString(), null);
	if (cs.getCount()>0)
	{cs.moveToFirst();
     for (int x=0; x<cs.getCount(); x++)
	 {  cAin=cAin+cs.getInt(0);
		cAim=cAim+(cs.getInt(0)*cs.getInt(nTradetype+3)*nDiscount/100);
		cAstn=cAstn+cs.getInt(2)+cs.getInt(3);
		cAstm=cAstm+(cs.getInt(2)+cs.getInt(3))*cs.getInt(nTradetype+3)*nDiscount/100;
		cAstkn=cAstkn+cs.getInt(0)-(cs.getInt(2)+cs.getInt(3));
		cAstkm=cAstkm+(cs.getInt(0)-(cs.getInt(2)+cs.getInt(3)))
		           *cs.getInt(nTradetype+3)*nDiscount/100;
		 cs.moveToNext();}
	  }
	}
	mBTain.setText(cAin+"");mBTaim.setText(cAim+"");mBTastn.setText(cAstn+"");mBTastm.setText(cAstm+"");
	// cLstkn and cLstkm are added on top of the counted stock before it is shown.
	mBTastkn.setText(cLstkn+cAstkn+"");mBTastkm.setText(cLstkm+cAstkm+"");
	mBTaadn.setText(cAadn+"");mBTaadm.setText(cAadm+"");
	db.close();
	cs.close();
}
private void disPlayTable(String mData)
{   mLayoutRoot.removeAllViews();
    mSizeLink.clear();mCountRow.clear();mCountCell.clear();
    mSizeLink.add("代碼");	mSizeLink.add("顏色");	mSizeLink.add("尺寸");	mSizeLink.add("暫盤");
	mSizeLink.add("已盤");	mSizeLink.add("盤差");	mSizeLink.add("應盤");	mSizeLink.add("本銷");
	if (nDept==0)
	{  mSizeLink.add("本出");}
	else if (nDept==1)
	{  mSizeLink.add("轉出");}
	else
		{  mSizeLink.add("保留");}
	mSizeLink.add("本進");
	mSizeLink.add("上存");
    // Cells are keyed row*100+column. Row 0 is the header, so keys 0..10 hold the 11 labels and
    // data row 1 uses 100..110.
    mCountRow.put(0, 0);int i,k;
    for(k=0;k<11;k++)
    	{mCountCell.put(k, mSizeLink.get(k));}
	// Rows in mData are split on the full-width comma and fields on the ASCII comma. Every row
	// must hold at least 11 fields, or the inner loop indexes past eachField. An empty mData still
	// gives one empty row and fails the same way.
	eachItem=mData.split("，");
	for(i=0;i<eachItem.length;i++)
	{
	 mCountRow.put(i+1, (i+1)*100);
	 eachField=eachItem[i].split(",");
	 for(k=0;k<11;k++)
		{mCountCell.put((i+1)*100+k, eachField[k]);}
	}
	ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
    table.removeAll(table);
    // The loop runs to eachItem.length inclusive to give one header row plus one row per item.
    for (i = 0; i <= eachItem.length; i++) {
        TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
       for (k = 0; k < titles.length; k++) {if (k<=2)
                  {     titles[k] = new TableAdapter.TableCell(Wwidth/tabless-tabless,tableHeight, 0);
                   }
                  else
                  {
                	  titles[k] = new TableAdapter.TableCell(Wwidth/(tabless-2)-tabless,tableHeight, 0);
                  }}
        table.add(new TableAdapter.TableRow(titles));
    }
    // Every row uses the cell layout of row 0; TableRowView gets the row index i to tell the rows
    // apart.
    TableAdapter.TableRow tableRow=table.get(0);
    for (i = 0; i <= eachItem.length; i++) {
    TableRowView row = new TableRowView(QpandnFF.this,tableRow,i);
    mLayoutRoot.addView(row);}
	
}
}
