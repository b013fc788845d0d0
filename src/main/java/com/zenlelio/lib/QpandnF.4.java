package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;
import java.io.File;

public class QpandnF extends Activity {
	Button mBTaadm,mBTaadn,mBTastkm,mBTastkn,mBTastm,mBTain,mBTastn,mBTaim;
	ReportAdapter mAdapter=null;
	String goodO="";
	private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",9).split("!&!");
	int of_line=Utilis.toInt(importStr[2]);
	String bankn=deptStr[0]+deptStr[1];
	String aExtWord="";
	int tabless=8;
	int nPart=0,nDept=1,nTradetype=5,nPandnK=0,nKind=1,locations=0,nCondition=0,nState=0;
	int Wwidth,Wheight;
	ListView mListView=null;
	private LinearLayout lTableView=null,mLayoutRoot=null;

	int tableHeight=30;
	String aInput=null,mDBPath=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator
			+"zenlelio/data/20123/qmtrio.sdb";
	String Ldate="2012-03-14",Ddate=null;
	String[] menu_E,menu_LE;
	String[] mTradeTypeStr={"外幣價","成本價","中盤價","批發價","網購價","零售價","歷史價"};
	EditText pInput;
	String mWho=null,mWhoName=null,mItem=null,mItemName=null,mFormno="";
	/**
	 * One list row. Fields change meaning by view: iFormdate is the user in sheet lists and the
	 * goods key in the detail view.
	 */
	public class RepDataPan{
		public String iName,iFormdate,iCountry,
		              iGoods,iMoney,iImpo,iNumber,iUnit2,iFormno,iCompany,iPic;
		public int iSort;
	}	
	RepDataPan datas;	

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pandnf);
        setTitle(getString(R.string.app_name_version));
        lTableView=(LinearLayout)findViewById(R.id.tableview);
        mLayoutRoot=(LinearLayout)findViewById(R.id.root);
		final DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);	
        Wwidth=dm.widthPixels;                                    
        Wheight=dm.heightPixels;
        // The row height is 1/22 of the screen height; 1280 px gives 58.
        tableHeight=Wheight/22;
        // Widths up to 800 px get one column per 80 px plus 2 (720 px gives 11); wider screens get
        // one per 120 px plus 1 (1080 px gives 10).
        if(Wwidth<=800) tabless=Wwidth/80+2; else tabless=Wwidth/120+1;;
        // nPart becomes 1 when DEPT field 0 differs, ignoring case, from field 5.
        if(!deptStr[0].equalsIgnoreCase(deptStr[5])) nPart=1;	         
//      SpinP 設定
        ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter<CharSequence>(this,
	        	android.R.layout.simple_spinner_item,mTradeTypeStr);
	    adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
	    Spinner SpinPri=(Spinner)findViewById(R.id.spinner_pri);
	    SpinPri.setAdapter(adapterAccount);
		SpinPri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				nTradetype=position;
				// Position 0 (外幣價) is never kept, so nTradetype stays within 1..6.
				if(nTradetype<=0) nTradetype=1;
				reCountBG();
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});										                  	
	    if(nPandnK==0) ((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP0); else 
	    	if(nPandnK==1) ((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP1);
	    	else ((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP2);
        ((LinearLayout)findViewById(R.id.layout_deptpndn)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_aapndn)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_factpndn)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.layout_exitpndn)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_pndnno)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_disc)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_dpndn)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_cmd)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_pdd)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_add)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_savein)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_reset)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((ImageButton)findViewById(R.id.pbtn_input)).setOnClickListener(new MainClick());
        ((LinearLayout)findViewById(R.id.line_input)).setVisibility(View.GONE);
        
        pInput=(EditText)findViewById(R.id.pedIn);
        mBTain=(Button)findViewById(R.id.btn_ainn);
        mBTaim=(Button)findViewById(R.id.btn_ainm);
        mBTastn=(Button)findViewById(R.id.btn_astn);
        mBTastm=(Button)findViewById(R.id.btn_astm);
        mBTastkn=(Button)findViewById(R.id.btn_astkn);
        mBTastkm=(Button)findViewById(R.id.btn_astkm);
        mBTaadn=(Button) findViewById(R.id.btn_aadn);
        mBTaadm=(Button) findViewById(R.id.btn_aadm);
    	mListView=(ListView) findViewById(R.id.list_pditem);
    	
        mAdapter=new ReportAdapter(this);
    	mListView.setAdapter(mAdapter);
    	// The list stays hidden until setCondition, called last in onCreate with nCondition 0,
    	// sets up the view.
    	mListView.setVisibility(View.GONE);
        getCountryData(this);
        getTypeData(this);
    	mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,  
					int arg2, long arg3) {
				locations=arg2;
				datas=(RepDataPan)mAdapter.getItem(locations);
				mItem=datas.iFormdate;
				mItemName=datas.iGoods;
				mFormno=datas.iFormno;
				if(nCondition==2){
					// In the sheet list (nCondition 2) iName holds "A~B": A goes to Ldate, the
					// earlier cut-off, and B to Ddate, the count date. A row without "~" throws
					// here.
					String[] mDdate=datas.iName.split("~");
					mWho=datas.iFormdate;
					mWhoName=datas.iGoods;				
					Ddate=mDdate[1];
					Ldate=mDdate[0];			
					Utilis.runVibrate(QpandnF.this);
					DialogUtilis.showDialog(QpandnF.this,"請選擇以下功能",-1,menu_LE, 
					new IDialog() {
						public void onDialogFinish(int pos, String choice) {
							String s="'";							
							switch (pos) {
							case 0:
								DialogUtilis.showDialog(QpandnF.this,"確定整張單刪除?",
								-1,new String[]{"取消刪除",datas.iGoods+"的盤點清冊  \u7576\u771f刪除!!"},
								new IDialog() {
									public void onDialogFinish(int pos, String choice) {
										SQLiteDatabase mdb;
										switch (pos) {
											case 1:
												// A posted sheet with of_line set is deleted through
												// goCloud(8) and needs a network. Otherwise rows are
												// deleted locally by user, kind and date.
												if(of_line!=0&&nState==2){
												 if(Utilis.haveInternet(QpandnF.this)){	
													 goCloud(8);
												 }else Toast.makeText(QpandnF.this, mWho+"/"+mWhoName+
						                         				" 刪除失敗,請檢查網路品質!!! ", Toast.LENGTH_SHORT).show();
												}else{
												 mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
												 StringBuffer SQLb=new StringBuffer();
												 // PNDNFKIND must equal nDept, so only this
												 // department's sheet for that user and date is
												 // removed.
												 SQLb.append("delete from qpandn where USER=? and PNDNFKIND="+nDept);
											 	 SQLb.append(" and PNDNADAY=?");
												 mdb.execSQL(SQLb.toString(), new Object[] { mWho, Ddate });			
												 mdb.close();
												 // A posted sheet also drops its qhead form, unless
												 // the form number is the literal "FORMNO".
												 if(nState==2&&!mFormno.equalsIgnoreCase("FORMNO")) 
													 goDelQhead(mFormno);
												}
												// The list reloads after either path so removed
												// sheets disappear.
												getGroupData(QpandnF.this, mWho,nState, null, null);
												mAdapter.notifyDataSetChanged();
										    break;
										    default:
										    break;
										}					
									}
								});		
							break;
							case 1:{
						 	 // Recounting is refused for posted sheets (nState 2) and while Ldate
						 	 // still holds its initial value, before any sheet row has set it.
						 	 if(nState==2||Ldate.equalsIgnoreCase("2012-03-14")) break;					
							 SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);			    
							 String mDBPath1=Environment.getExternalStorageDirectory().getAbsolutePath()+
							 Utilis.getIni(QpandnF.this,"SYS","YEAR", 4);							 
							 // The year database is attached as cwdb so its qitems can feed qmtrs
							 // in the same connection.
							 pdb.execSQL("attach database ? as cwdb", new String[] { mDBPath1 });					 
							 Cursor cs=pdb.rawQuery("select distinct ID from qmtrs", null);		
							 // qmtrs is a scratch table; it is emptied before each rebuild so
							 // stale totals never mix in.
							 if(cs.getCount()>0) pdb.execSQL("delete from qmtrs");	
							 cs.close();
							 // Stock per goods is UNIT10 - UNIT20 - UNIT30 - UNIT40, summed over
							 // confirmed items up to Ldate. The filter depends on nDept: 2 goes by
							 // SUPPLY without kind 21, 1 goes by DEPTNO, and others go by DEPTNO
							 // without kind 21.
							 String SQL="insert into qmtrs (GOODSNO,ID)"+
										" select a.GOODSNOS,sum(a.UNIT10)-sum(a.UNIT20)-sum(a.UNIT30)-sum(a.UNIT40)"+
										" from cwdb.qitems as a";
							 if(nDept==2)  SQL+=" where a.SUPPLY=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";
							 else if(nDept==1) SQL+=" where a.DEPTNO=? and a.ISCONFIRM='Y'";
							 else SQL+=" where a.DEPTNO=? and a.QKIND<>'21' and a.ISCONFIRM='Y'";							 
							 SQL+=" and a.FORMDATE<=? group by a.GOODSNOS ";
							 pdb.execSQL(SQL, new Object[] { mWho, Ldate });
							 SystemClock.sleep(1000);
							 // For nDept 1 a second row per goods is added, holding the UNIT20 of
							 // kinds 20/21 for the same user. The lookup below sums ID per
							 // GOODSNO, so both rows add together.
							 if(nDept==1){
							  SQL="insert into qmtrs (GOODSNO,ID) " +
							 		"select a.GOODSNOS,sum(a.UNIT20) from cwdb.qitems as a" +
							 		" where a.USER =? and (a.QKIND='20' or a.QKIND='21') " +
							 		" and a.ISCONFIRM='Y' and a.FORMDATE<=? group by a.GOODSNOS";
							  pdb.execSQL(SQL, new Object[] { mWho, Ldate });
							 }
							 cs=pdb.rawQuery(("select USER,PNDNADAY,GOODSNO,DATA,ID,UNITPRICE from QPANDN where PNDNADAY=?" +
									" and USER=? order by GOODSNO").toString(), new String[] { Ddate, mWho });
							 int acLastStk=0,cLastStk,acAin=0,acAadn=0,acAstn=0,acAstkn=0,acApndefn=0,acApan=0,acAupn=0,cAin,cAadn,cAstn,cAstkn,
								 cApndefn,cApan,cAupn,mPri;
							 double acLastStkm=0,acAim=0,acAadm=0,acAstm=0,acAstkm=0,acApndefm=0,acApam=0,cLastStkm,cAim,
							 cAadm,cAstm,cAstkm,cApndefm,cApam,cLastStkm1;
                             if(cs.getCount()>0){        
                              while(cs.moveToNext()){                            	                         	
                            	String  mUser=cs.getString(0);
   						 	    String  mPndnadat=cs.getString(1);
   						 	    String  mGoodsno=cs.getString(2);
   						 	    String  mData=cs.getString(3);
   						 	    String  mID=cs.getString(4);
   						 	    mPri=cs.getInt(5);   						 	       	
   						 	    // DATA holds records split by the full-width comma "，", each with
   						 	    // comma-separated fields 0..10. Only records with a "," past
   						 	    // position 0 and longer than 10 chars survive into aaData. Each is
   						 	    // rebuilt from its first 11 fields and ends with "，".
   						 	    if(mData.indexOf("，")>0){
   						 	      String[] gData=mData.split("，");
   						 	      cLastStk=0;cLastStkm=0;cAin=0;cAim=0;cAadn=0;cAadm=0;cAstn=0;cAstm=0;cAstkn=0;cAstkm=0;cApndefn=0;cApndefm=0;
   						 	      cApan=0;cApam=0;cAupn=0;String aaData="",s1="，",mGoodS;
   						 	    for(int ii=0;ii<gData.length;ii++){
   						 	    if(gData[ii].indexOf(",")>0&&gData[ii].length()>10){
   						 	      String[] aData=gData[ii].split(",");
   						 	      // The key must match qitems.GOODSNOS as inserted into qmtrs:
   						 	      // goods number, field 0 and field 2 joined by "-".
   						 	      mGoodS=mGoodsno+"-"+aData[0]+"-"+aData[2];
   						 	      String SQLmtrs="select sum(ID) from qmtrs where GOODSNO=? group by GOODSNO";
   						 	      Cursor CSmtr=pdb.rawQuery(SQLmtrs, new String[] { mGoodS });
							 		  if(CSmtr.getCount()>0){
							 			CSmtr.moveToFirst();
							 			int lastStk=CSmtr.getInt(0);
							 			// When the stock rebuilt in qmtrs differs from field 10,
							 			// field 10 takes it and field 6 is recomputed as field10 +
							 			// field9 - field8 - field7. For example 20 + 5 - 2 - 3
							 			// gives 20.
							 			if(lastStk!=Utilis.toInt(aData[10])){
							 				aData[10]=""+lastStk;
							 				aData[6]=""+(lastStk+Utilis.toInt(aData[9])-Utilis.toInt(aData[8])-Utilis.toInt(aData[7]));						 				
							 			}		    	  	 	
							 		  }
							 		  CSmtr.close();
							 		  // Field 5 is field4 - field6, the counted quantity minus the
							 		  // expected one. For example 18 counted against 20 expected
							 		  // gives -2.
							 		  aData[5]=""+(Utilis.toInt(aData[6])-Utilis.toInt(aData[4]))*-1;						 		
   						 	    	  // c* totals cover one row and ac* totals cover the whole
   						 	    	  // sheet. Amounts are quantity times mPri, the row's
   						 	    	  // UNITPRICE read as an int.
   						 	    	  cLastStk+=Utilis.toInt(aData[10]);
   						 	    	  acLastStk+=Utilis.toInt(aData[10]);
   						 	    	  cLastStkm+=Utilis.toInt(aData[10])*mPri;
   						 	    	  acLastStkm+=Utilis.toInt(aData[10])*mPri;
   						 	    	  cAin+=Utilis.toInt(aData[9]);
   						 	    	  acAin+=Utilis.toInt(aData[9]);
   						 	    	  cAim+=Utilis.toDouble(aData[9])*mPri;
   						 	    	  acAim+=Utilis.toInt(aData[9])*mPri;
   						 	    	  cAadn+=Utilis.toInt(aData[8]);
   						 	    	  acAadn+=Utilis.toInt(aData[8]);
   						 	    	  cAadm+=Utilis.toDouble(aData[8])*mPri;
   						 	    	  acAadm+=Utilis.toInt(aData[8])*mPri;
   						 	    	  cAstn+=Utilis.toInt(aData[7]);
   						 	    	  acAstn+=Utilis.toInt(aData[7]);
   						 	    	  cAstm+=Utilis.toDouble(aData[7])*mPri;
   						 	    	  acAstm+=Utilis.toInt(aData[7])*mPri;
   						 	    	  cAstkn+=Utilis.toInt(aData[6]);
   						 	    	  acAstkn+=Utilis.toInt(aData[6]);
   						 	    	  cAstkm+=Utilis.toDouble(aData[6])*mPri;
   						 	    	  acAstkm+=Utilis.toInt(aData[6])*mPri;
   						 	    	  cApndefn+=Utilis.toInt(aData[5]);
   						 	    	  acApndefn+=Utilis.toInt(aData[5]);
   						 	    	  cApndefm+=Utilis.toDouble(aData[5])*mPri;
   						 	    	  acApndefm+=Utilis.toInt(aData[5])*mPri;
   						 	    	  cApan+=Utilis.toInt(aData[4]);
   						 	    	  acApan+=Utilis.toInt(aData[4]);
   						 	    	  cApam+=Utilis.toDouble(aData[4])*mPri;
   						 	    	  acApam+=Utilis.toInt(aData[4])*mPri;
   						 	    	  cAupn+=Utilis.toInt(aData[3]);
   						 	    	  acAupn+=Utilis.toInt(aData[3]);   						          						 	    				  						 				
   						 	    	  for(int x=0;x<10;x++) aaData+=aData[x]+",";
   						 	    	  aaData+=aData[10]+s1;
   						 	    }
   						 	    }
	   						 	 // A row is rewritten only when its rebuilt DATA differs from the
	   						 	 // stored one.
	   						 	 if(!mData.equalsIgnoreCase(aaData)){
	   						 		StringBuffer Bdata=new StringBuffer();
	   						 		cLastStkm1=cAstkm;
	   						 		Bdata.append("update qpandn set DATA=?,LASTSTKN='"+cLastStk+"',LASTSTKM='"+cLastStkm+"',ASTKN='"+cAstkn+
	   						 				"',ASTKM='"+cLastStkm1+"',ADEFN="+cApndefn+",ADEFM="+cApndefm);
	   						 	    Bdata.append(" where  USER=? and PNDNADAY=? and ID=? and GOODSNO=?");
	   						 	    pdb.execSQL(Bdata.toString(), new Object[] { aaData, mUser, mPndnadat, mID, mGoodsno });	   						 		
	   						 	 }
   						 	    }
   						 }
                           }else s="'";	
                          cs.close();
                          StringBuffer Udata=new StringBuffer();
                          Udata.append("update qpandn set ");
                          Udata.append("PNDNFKIND='"+nDept+s);
                          Udata.append(",AINN='"+acAin+s);
                          Udata.append(",AINM='"+acAim+s);
                          Udata.append(",ASTN='"+acAstn+s);
                          Udata.append(",ASTM='"+acAstm+s);
                          Udata.append(",ASTKN='"+acAstkn+s);
                          Udata.append(",ASTKM='"+acAstkm+s);
                          Udata.append(",APANN='"+acApan+s);
                          Udata.append(",APANM='"+acApam+s);
                          Udata.append(",ADEFN='"+acApndefn+s); 
                          Udata.append(",ADEFM='"+acApndefm+s);
                          Udata.append(",CDT='"+DateUtil.getSystemTime().substring(2,14)+s);
                          Udata.append(",APIN='"+acAupn+s);
                          Udata.append(",SDT='"+DateUtil.getSystemTime().substring(2,14)+s);
             			  Udata.append(",BANKNAME=?");
             			  Udata.append(",TR='Y1'");
             			  // Only the ID=3 row of the sheet receives the totals. CDT and SDT take
             			  // characters 2..13 of the system time.
             			  Udata.append(" where PNDNADAY=? and USER=? and ID=3");
             		      pdb.execSQL(Udata.toString(), new Object[] { bankn, Ddate, mWho });
                          pdb.close();                     
                          getGroupData(QpandnF.this, mWho,nState, null, null);
                          mAdapter.notifyDataSetChanged();                             						    												
							}
							break;
							case 2:
							 if(nState!=2)
							  DialogUtilis.showDialog(QpandnF.this,"確定已盤好的要歸零,再重新盤點?",
								-1,new String[]{"取消歸零","\u7576\u771f歸零!起手無回大丈夫!"},
								new IDialog() {
									public void onDialogFinish(int pos, String choice) {
										 switch (pos) {
											case 1:											
												zeroPin("",1);
											break;
									        default:
									        break;
										    }					
									}
								});		
							else 
								DialogUtilis.showDialog(QpandnF.this,"已過帳的歷史盤表,要取消過帳?",
							    -1,new String[]{"返回","\u7576\u771f取消過帳!起手無回大丈夫!"},
							    new IDialog() {
								   public void onDialogFinish(int pos, String choice) {
									 SQLiteDatabase mdb;
								 	 switch (pos) {
										case 1:
											 // Un-posting follows the same cloud/local split as
											 // deletion; locally PNDNSTATE goes back to 0.
											 if(of_line!=0&&nState==2){
						                     	if(Utilis.haveInternet(QpandnF.this)){
												 goCloud(10);
						                     	}else Toast.makeText(QpandnF.this, mWho+"/"+mWhoName+
						                         		" 刪除失敗,請檢查網路品質!!! ", Toast.LENGTH_SHORT).show();
											}else{
											 mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
						 					 StringBuffer SQLb=new StringBuffer();
										 	 SQLb.append("update qpandn set PNDNSTATE=0 where USER=? and PNDNFKIND="+nDept);
										 	 SQLb.append(" and PNDNADAY=? ");
										 	 mdb.execSQL(SQLb.toString(), new Object[] { mWho, Ddate });			
											 mdb.close();
											 if(nState==2&&!mFormno.equalsIgnoreCase("FORMNO")) 
				                     		  goDelQhead(mFormno);	
											}
											 // After un-posting, the view returns to unposted
											 // sheets (state 1, condition 2).
											 nState=1;
											 nCondition=2;
											 setCondition();
											 getGroupData(QpandnF.this, mWho,nState, null, null);
											 mAdapter.notifyDataSetChanged();
									    break;
									    default:
									    break;
									}					
								}
							});							
							break;
							case 3:
							  if(nState!=2) { //假設全符合					
								  DialogUtilis.showDialog(QpandnF.this,"已盤同應盤量,先假設全部符合?",
									-1,new String[]{"返回","\u7576\u771f讓已盤同應盤量!"},
									new IDialog() {
										public void onDialogFinish(int pos, String choice) {
											 switch (pos) {
												case 1:											
													zeroPin("",2);
												break;
										        default:
										        break;
											    }					
										}
									});		
							}else{
							Toast.makeText(QpandnF.this, mWho+"/"+mWhoName+
			                    ""+" 對帳請款單建立中!!請稍後!!! ", Toast.LENGTH_SHORT).show(); 
						    SQLiteDatabase dbc = Utilis.getDB(QpandnF.this);
							Cursor cus=null;
						    // The customer's trade type picks the price column P<n> used in the
						    // stock-use query; 3 is used when no TR='20' record exists.
						    cus=dbc.rawQuery("select TRADETYPE from qcust where CUSTNO=? and TR='20'", new String[] { mWho });
						    if(cus.getCount()>0) { cus.moveToFirst();nTradetype=cus.getInt(0);}
						    else nTradetype=3;
						    cus.close();dbc.close();								
							// The cloud path leaves here; the local path builds the text report
							// below.
							if(Utilis.haveInternet(QpandnF.this)&&of_line!=0&&nState==2){
								goCloud(7);
								break;
							}
							 File fileQmtrio = new File(mDBPath);
						     SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
						     SQLiteDatabase db=Utilis.getDB(QpandnF.this);		             
							 StringBuffer mySqlBuf=new StringBuffer();
							 StringBuffer myPanData=new StringBuffer();							 
							 // Report lines end in a marker: SETPAGE ends a section, HH20/HH30 a
							 // form, II30 an item line. _pan000 replaces the body when no posted
							 // summary row exists.
							 myPanData.append("_panok;"+"SETPAGE"+"\r\n");	
							 mySqlBuf.append("select PNDNADAY,PNDNBDAY,LASTSTKN,LASTSTKM,AINN,AINM,ASTKN,ASTKM,ASTN,ASTM,APANN,APANM,ADEFN,ADEFM from qpandn where USER=?");
							 mySqlBuf.append(" and PNDNADAY=? and PNDNBDAY=? and PNDNSTATE=2 and ID=3");
							 Cursor csm=mdb.rawQuery(mySqlBuf.toString(), new String[] { mWho, Ddate, Ldate });
							 if(csm.getCount()>0){
								csm.moveToFirst();
								// All 14 summary columns, 0..13, are written in select order.
								for(int x=0;x<=13;x++) myPanData.append(csm.getString(x)+";");
								myPanData.append("SETPAGE"+"\r\n");
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								//Sale
								mySqlBuf.append("select FORMDATE,FORMNO,HANDNO,BSUM from qhead where USER=?");
								// Forms are taken after Ldate and up to and including Ddate.
								mySqlBuf.append(" and FORMDATE>? and FORMDATE<=?");
								mySqlBuf.append(" and ISCONFIRM='Y' and (QKIND='20' or QKIND='21') order by FORMDATE,FORMNO");
								Cursor cs=db.rawQuery(mySqlBuf.toString(), new String[] { mWho, Ldate, Ddate });
								if(cs.getCount()>0)
								 while(cs.moveToNext()){
									 for(int x=0;x<=3;x++) myPanData.append(cs.getString(x)+";");
									  myPanData.append("HH20"+"\r\n");
								 }
								 cs.close();
								myPanData.append("SETPAGE"+"\r\n");
								//Stock Use
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select FORMDATE,FORMNO,HANDNO,BSUM from qhead where DEPTNO=?");
								mySqlBuf.append(" and FORMDATE>? and FORMDATE<=?");
								mySqlBuf.append(" and ISCONFIRM='Y' and (QKIND='30' or QKIND='31') order by FORMDATE,FORMNO");
								Cursor cs1=db.rawQuery(mySqlBuf.toString(), new String[] { mWho, Ldate, Ddate });
								if(cs1.getCount()>0)
								 while(cs1.moveToNext()){
									 int sumDef=0;
									 Cursor csi=db.rawQuery("select GOODSNO,sum(UNIT30),UNITPRICE,DISCOUNT,sum(SUBPRICE),sum((UNIT30*P"+
									 		nTradetype+")-SUBPRICE),P"+
											 nTradetype+" from qitems where FORMNO=? and DEPTNO=?" +
											 " and (QKIND='30' or QKIND='31') group by GOODSNO,UNITPRICE,DISCOUNT,P"+nTradetype,
											 new String[] { cs1.getString(1), mWho });
									 if(csi.getCount()>0)
						        	 while(csi.moveToNext()){		
						        		myPanData.append(csi.getString(0)+";");
						        		myPanData.append(csi.getString(1)+";");
						        		myPanData.append(csi.getString(2)+";");
						        		myPanData.append(csi.getString(3)+";"); 
						        		myPanData.append(csi.getString(4)+";");
						        		// Only items with DISCOUNT 100 get the price difference
						        		// and price columns. Their subtotals add to sumDef; other
						        		// items get blanks.
						        		if(csi.getInt(3)!=100){ 
						        			myPanData.append(" ;");
						        			myPanData.append(" ;");
						        		}else{
						        		 myPanData.append(csi.getString(5)+";");
						        		 myPanData.append(csi.getString(6)+";");
						        		 sumDef+=csi.getInt(4);
						        		}
						        		myPanData.append("II30"+"\r\n");
						        	 }
									 csi.close();
									for(int x=0;x<=3;x++) myPanData.append(cs1.getString(x)+";");
									   // A nonzero sumDef replaces the form's BSUM in its header
									   // line.
									   if(sumDef!=0) 	
										myPanData.append(sumDef+";");
									   else
										myPanData.append(cs1.getString(3)+";");
						            myPanData.append("HH30"+"\r\n");
								}
								cs1.close();
								myPanData.append("SETPAGE"+"\r\n");
							 }else myPanData.append("_pan000"+"\r\n");								
							mdb.close();csm.close();db.close();
							if(myPanData.toString().indexOf(";SETPAGE")>0) qadff(myPanData.toString(),0);
						}
						break;
					   case 4:						
						if(nState!=2) 
                        	DialogUtilis.showDialog(QpandnF.this,"確定暫盤要歸零,再重新盤點?",
							-1,new String[]{"取消歸零","\u7576\u771f歸零!起手無回大丈夫!"},
							new IDialog() {
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 1:											
										zeroPin("",0);
									break;
									default:
									break;
									}					
								}
							});											
						 else reportPanDetail(QpandnF.this, mWho,2);						
						break;
						case 5:
						 if(nState!=2) zeroPin("",12);
						break;						
						case 6:// 盤點轉銷售					
					  	// Posting to a sales form needs an unposted sheet, nDept other than 2, and
					  	// no "暫盤:" left in iMoney.
					  	if(nState!=2&&nDept!=2&&datas.iMoney.indexOf("暫盤:")<0)
						 DialogUtilis.showDialog(QpandnF.this,"請選擇盤點過帳的方式:",
								 -1,new String[]{"盤差轉盤售單","盤差轉盤退單","返回"},
					    		 new IDialog() {
									public void onDialogFinish(int pos, String choice) {
									 switch (pos) {
										case 0:
											// SaveinQQ mode: nDept 1 uses 0 (sale) or 1 (return);
											// other departments use 2 or 3.
											if(nDept==1) SaveinQQ(datas,mWho,0);
											else SaveinQQ(datas,mWho,2);
										break;
										case 1:
											if(nDept==1) SaveinQQ(datas,mWho,1);
											else SaveinQQ(datas,mWho,3);
										break;						
								        default:
								        break;
								    	}					
									}
						  });else Toast.makeText(QpandnF.this, mWho+
	                     	" 盤點表,請檢查暫盤是否全部轉入已盤!! ", Toast.LENGTH_SHORT).show();
						break;
						case 7:
						 if(nState!=2) zeroPin("",11);
						default:
					}					
				}
			});
		 	}else{
				// In the goods detail view (nCondition 3) iFormdate holds the goods key. Zeroing
				// acts on that one item, and option 3 opens its history in QHis.
				if(nCondition==3&&nState!=2){
				 Utilis.runVibrate(QpandnF.this);
				  DialogUtilis.showDialog(QpandnF.this,"請選擇以下功能",-1,menu_LE, 
					new IDialog() {
						public void onDialogFinish(int pos, String choice) {
							switch ( pos ) {
								case 0: 
									zeroPin(datas.iFormdate,0);
								break ;
								case 1: 
									zeroPin(datas.iFormdate,1);
								break ;
								case 2: 
									zeroPin(datas.iFormdate,2);
								break ;	
								case 3: 
									Intent intent = new Intent();
 					     			intent.putExtra("QHis_kind", 20);
 					     			intent.putExtra("QHis_mode", 1);
 					     			intent.putExtra("QHis_User","");
 					     			intent.putExtra("QHis_Goods", datas.iFormdate);
 					     			intent.setClass(QpandnF.this,QHis.class);
 					     			startActivity(intent);						
								break ;									
								default:
							}						
						}
					});				
				}else return false;
			}
			// Returning true consumes the long click so the plain click listener does not also
			// fire; the false above leaves it unconsumed.
			return true;			
			}
		});
    	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long ids) {
				locations=position;	
				datas=(RepDataPan)mAdapter.getItem(locations);
				Utilis.runVibrate(QpandnF.this);
				// In the detail view, unposted sheets read DATA fresh from qpandn; posted sheets
				// show the copy kept in iUnit2.
				if(nCondition==3){
					if(nState!=2){
						goodO=datas.iFormdate;
		    		   SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
					   StringBuffer mSQL=new StringBuffer();
					   mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+nDept);
					   mSQL.append(" and GOODSNO=?");
					   Cursor   csm=mdb.rawQuery(mSQL.toString(), new String[] { mWho, Ddate, goodO });
					   if(csm.getCount()>0){
						 csm.moveToFirst(); 
						 disPlayTable(csm.getString(csm.getColumnIndex("DATA")));	 
					   }		 
					   csm.close();			
					   mdb.close();
				   }else disPlayTable(datas.iUnit2);//有記錄歷史
				}else {
				if(nState!=2){
				String[] mDdate=datas.iName.split("~");
				mWho=datas.iFormdate;
				mWhoName=datas.iGoods;		
				mFormno=datas.iFormno;
				Ddate=mDdate[1];
				Ldate=mDdate[0];			
					DialogUtilis.showDialog(QpandnF.this,"請選擇以下功能",-1,menu_E, 
					new IDialog() {
						public void onDialogFinish(int pos, String choice) {							
							switch (pos) {
								case 0:
									nKind=0;									
								break;
								case 1:
									nKind=1;									
								break;
								case 2:
									nKind=2;									
								break;
								case 3:
									nKind=3;									
								break;
								case 4:
									nKind=4;									
								break;
								case 5:
									nKind=5;									
								break;
								case 6:
									nKind=6;									
								break;
								case 7:
									nKind=7;									
								break;
								case 8:
									nKind=-2;									
								break;
								case 9:
									nKind=-3;									
								break;								
								case 10:									
									nKind=-1;
								break;						
								default:
							}
							// Menu positions 0..7 become nKind and open the detail view. Positions
							// 8 and 9 only print reports, and 10 leaves nKind at 0 without
							// changing the view.
							if(nKind>=0){							
						     nCondition=3;
						 	 setCondition(); 
						 	 aExtWord="";
						 	 getDetailData(QpandnF.this,mWho);
						 	 mAdapter.notifyDataSetChanged();
							}else if(nKind==-1) nKind=0;
							else if(nKind==-2) reportPanDetail(QpandnF.this, mWho,0);	
							else if(nKind==-3) reportPanDetail(QpandnF.this, mWho,1);	
						}
					});
			  }else{//查詢歷史清冊
					String[] mDdate=datas.iName.split("~");
					mWho=datas.iFormdate;
					mWhoName=datas.iGoods;		
					mFormno=datas.iFormno;
					Ddate=mDdate[1];
					Ldate=mDdate[0];
					nKind=1;
			 		getDetailData(QpandnF.this,mWho);
			 		mAdapter.notifyDataSetChanged();
				}				
			}
			}
    	});
	    //Listener對盤點設定	
		pInput.setOnKeyListener(new View.OnKeyListener(){			
    	public boolean onKey(View v, int keyCode, KeyEvent event) {  
    	 // Only ACTION_DOWN is handled, so each press acts once. Enter passes the upper-cased
    	 // input to catched(), Back asks before finishing, and other keys fall through to default
    	 // handling.
    	 if(event.getAction()==KeyEvent.ACTION_DOWN){	    		
    	 if(keyCode==KeyEvent.KEYCODE_ENTER){
    		String xx=pInput.getText().toString(); 
    	 	aInput=xx.toUpperCase();
    		catched();
    		return true;
    	 }else if(keyCode==KeyEvent.KEYCODE_BACK){    	    		    
			 new AlertDialog.Builder(QpandnF.this)
			 .setTitle(getString(R.string.str_msg))
			 .setMessage("是否結束盤點作業")
			 .setPositiveButton(getString(R.string.str_ok), 
			 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {finish();}
			 })
			 .setNegativeButton(getString(R.string.str_cancel), 
			 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {}
			 }).show();			 
			 return true;
		     }
	       }
	       return false;
	      }
	    });  
	
	    pInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        	public void onFocusChange(View view, boolean hasFocus) {
        		if (hasFocus) pInput.getSelectionStart(); 
        	}	         
	    });	
	    // Focus on the list is handed to pInput so typed or scanned codes always land in the input
	    // field.
	    mListView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
        	public void onFocusChange(View view, boolean hasFocus) {
        		if (hasFocus)  pInput.requestFocus();
        	}	         
	    });
    nCondition=0;										
    setCondition();
  }
}
