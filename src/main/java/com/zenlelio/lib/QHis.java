/*
 * Shows a history of item lines from the local qitems table as an expandable list: each group row
 * is an aggregate (quantity, total, average price, latest date) for one goods number or one user,
 * and its children are the individual lines behind it. nMode picks the row filter, the aggregate
 * column and the quantity label from parallel arrays, while mMode picks the date window (day,
 * week, month or custom), and SqlUserGoods holds the goods/user filter built once in onCreate.
 * getGroupData either posts the query parameters to a remote PHP endpoint on a background thread,
 * whose text reply mHandlerQhis parses on the UI thread, or runs the same queries against SQLite
 * directly. Both paths end by handing fresh group and child lists to ExpandItemAdapter, so the
 * adapter must exist before chkMode first loads data.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrero.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QHis extends Activity {

	/**
	 * Date window mode: 101 steps by one day, 102 by seven days, 103 by month, 104 asks for a
	 * range in a dialog. Starting at 102 makes the first chkMode call in onCreate open on the
	 * current week.
	 */
	private int mMode=102;
	/**
	 * Window bounds may hold slash-separated dates from the dialog or from DateUtil/Utilis.
	 * getGroupData turns slashes into dashes before it compares them with FORMDATE.
	 */
	private String mEndDay=null;
	private String mStartDay=null;
	private ExpandItemAdapter mExpandAdapter = null;
	/**
	 * 0 means the group key is GOODSNO, 1 means goods only and the key is USER, 2 means goods and
	 * user. A user-only filter (mGoods empty, mUser "A") leaves this at 0, so groups are still per
	 * GOODSNO.
	 */
	private int isGoodsUser=0;
	private DatePicker dp1;
	private DatePicker dp2;
	/**
	 * Dialog date state, written by the DatePicker listeners and read by the custom-range OK
	 * handler. Months here are 1-based, unlike Calendar and DatePicker.
	 */
	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;


	/**
	 * When this value is 1, prices and totals are shown as x's in modes 2 and 4, both in group
	 * rows and in child rows.
	 */
	private int PSWD=Utilis.toInt(Utilis.getIni(QHis.this,"SYS","DEPT",5));
	/**
	 * Names indexed by the TRADETYPE column of qcust/qfact, which supplies the second half of a
	 * group's G2 line when the customer or supplier is found locally.
	 */
	private String[] tradeStr=Utilis.getIni(this,"SYS","TRADENAME",9).split("!&!");
	/**
	 * Row filters indexed by nMode 1–6 (index 0 is a placeholder). They are always appended after
	 * SqlUserGoods, whose non-empty form ends in " and ", so the two join into one WHERE clause.
	 */
	private String[] SQLSTR={"",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='30' or QKIND='31') ",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='20' or QKIND='21') ",
			" ISCONFIRM='Y' and ISCHECK='N' and (QKIND='40' or QKIND='41') ",
			" ISCONFIRM='Y' and ISCHECK='N' and QKIND='10' ",

			" (ISCONFIRM='N' or ISCONFIRM='O') and ISCHECK='Y' and (QKIND='30' or QKIND='31') ",
			" ISCONFIRM='R' and ISCHECK='Y' and (QKIND='30' or QKIND='31') "};
	/**
	 * Aggregate quantity column per nMode for the group query. Modes 5 and 6 reuse UNIT30 with
	 * different filters.
	 */
	private String[] Qkinds={"",
			"sum(UNIT30)",
			"sum(UNIT20)",
			"sum(UNIT40)",
			"sum(UNIT10)",

			"sum(UNIT30)",
			"sum(UNIT30)"};
	/**
	 * Plain quantity column per nMode, used in the child query and sent to the server as SQLKIND.
	 */
	private String[] Qkind={"",
			"UNIT30",
			"UNIT20",
			"UNIT40",
			"UNIT10",

			"UNIT30",
			"UNIT30"};
	/**
	 * Label per nMode that prefixes every quantity text, e.g. Trade[2] + ":" + 5 + "件".
	 */
	private String[] Trade={"",
			"銷貨",
			"出貨",
			"員購",
			"進貨",

			"預購",
			"留貨"};
	/**
	 * Goods/user filter fragment built once in onCreate. It is either empty or ends in " and ", so
	 * it can sit directly before an SQLSTR entry.
	 */
	private String SqlUserGoods="";
	private int nKind=0;
	private int nMode=0;
	private String mUser=null;
	private String mGoods=null;

	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	/**
	 * Message code the download thread uses to hand the server reply to mHandlerQhis.
	 */
	protected static final int REFRESH_DATA = 1;
	private ExpandableListView mExpandListView = null;

	ExpandChildClick mChildClcik=new ExpandChildClick();
	/**
	 * A positive value, together with network access and IMPORT entry 3 equal to 1, sends
	 * getGroupData down the remote path.
	 */
	String mCloud=Utilis.getIni(QHis.this,"SYS","DEPT_SEND",4);
	/**
	 * Base URL built from IMPORT entries 1 and 2. uriAPI1 appends the script name to it.
	 */
	String clouds="http://"+Utilis.getIni(QHis.this,"SYS","IMPORT",1)+File.separator+Utilis.getIni(QHis.this,"SYS","IMPORT",2)+File.separator;
	String uriAPI1=clouds+"qrephisn.php";
	
    /**
     * The handler is created during Activity construction on the main thread, so handleMessage
     * runs on the UI thread. It may therefore touch the adapter, which the download thread must
     * not do.
     */
    Handler mHandlerQhis=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				String Hresult = null;
				// Only String payloads are parsed. Any other obj leaves Hresult null, and the list
				// keeps its previous content.
				if(msg.obj instanceof String){
					Hresult = (String)msg.obj;
				}
				if(Hresult!=null){
					Log.i("DOWNLOAD_His",Hresult);
					LinkedList<GroupData> groups = new LinkedList<GroupData>();
					LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
         		
					// Reply layout: everything after the marker "rep03;" is a series of group
					// blocks separated by ";HHHH\r\n". Inside a block, the header and each child
					// line are separated by ";SSSS\r\n", and fields by ";". A reply without the
					// terminator leaves groups and childs empty, which clears the list below.
					if(Hresult.indexOf("HHHH\r\n")>2){
					  	SQLiteDatabase db=Utilis.getDB(QHis.this);
					  	Hresult=Hresult.substring(Hresult.indexOf("rep03;") + 6);
					  	String[] LineH=Hresult.substring(0,Hresult.length()-6).split(";HHHH\r\n");
						for(int xx=0;xx<LineH.length;xx++){
							String[] LinesH=LineH[xx].substring(0,LineH[xx].length()-6).split(";SSSS\r\n");
							GroupData datah=new GroupData();
							// Header fields are read at the same positions as the local group
							// query's columns: 0 key, 1 name, 2 colors, 3 sizes, 4 pic, 5
							// quantity, 6 total, 7 average, 8 latest date, 9 ISCONFIRM, 10
							// ISCHECK.
							String[] Lineshh=LinesH[0].split(";");
							datah.SEARCH=Lineshh[0];
							// In mode 4 the key is looked up in qfact by FACTNO, otherwise in
							// qcust by CUSTNO. A local match supplies picture, discount and
							// mobile/trade-type text, and the reply's own fields are used only as
							// fallback.
							if(nMode!=4){//客戶
								Cursor csC=db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qcust where CUSTNO=?",new String[]{Lineshh[0]});
								if(csC.getCount()>0){
									csC.moveToFirst();
									datah.strPic=csC.getString(3);
									datah.strText1=Lineshh[1]+"("+csC.getString(1)+")";					
									datah.strTextG2=csC.getString(0)+"/"+tradeStr[csC.getInt(2)];				
								}else{
									datah.strPic=Lineshh[4];
									datah.strText1=Lineshh[1];
									datah.strTextG2=Lineshh[2]+"/"+Lineshh[3];
								}
								csC.close();
							}else{//廠商
								Cursor csC=db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qfact where FACTNO=?",new String[]{Lineshh[0]});
								if(csC.getCount()>0){
									csC.moveToFirst();
									datah.strPic=csC.getString(3);
									datah.strText1=Lineshh[1]+"("+csC.getString(1)+")";					
									datah.strTextG2=csC.getString(0)+"/"+tradeStr[csC.getInt(2)];				
								}else{
									datah.strPic=Lineshh[4];
									datah.strText1=Lineshh[1];
									datah.strTextG2=Lineshh[2]+"/"+Lineshh[3];
								}
								csC.close();
							}
							if((Lineshh[9]!=null&&Lineshh[9].equalsIgnoreCase("O"))||
								Lineshh[9].equalsIgnoreCase("N")&&Lineshh[10].equalsIgnoreCase("Y")){
								datah.strText2="預購:"+Lineshh[5]+"件";
							}else{
								if(Lineshh[9]!=null&&Lineshh[9].equalsIgnoreCase("Y")){
									datah.strText2="交易:"+Lineshh[5]+"件";
								}else{
									datah.strText2="保留:"+Lineshh[5]+"件";
								}
							}
												
							datah.strTextG1=Lineshh[0]+"/"+Lineshh[8];				
							datah.strMoney="均價:"+Math.round(Utilis.toDouble(Lineshh[7]));
							datah.strOriMoney="合計:"+Math.round(Utilis.toDouble(Lineshh[6]));
							datah.strText2=Trade[nMode]+":"+Lineshh[5]+"件";
							groups.add(datah);
						
							List<PxData> listData = new ArrayList<PxData>();
							// yy starts at 1 because piece 0 is the group header. Child fields
							// follow the local child query's columns: 0 FORMDATE, 1 GOODSNOS, 2
							// UNITPRICE, 3 PIC, 4 DISCOUNT, 5 UNIT1, 6 quantity, 7 SUBPRICE, 8
							// FORMNO.
							for(int yy=1;yy<LinesH.length;yy++){
								String[] Linesii=LinesH[yy].split(";");
	    						   PxData data=new PxData();
	                     		   // Holds the group key, not a date, the same as on the local
	                     		   // path.
	                     		   data.iFormdate=Lineshh[0];
	                     		   data.iGoods=Linesii[1]+"("+Linesii[5]+")";
	                     		   data.iName=Linesii[0];
	                     		   data.iCountry=Linesii[8];
	                     		   
	                     		   data.iPic=Linesii[3];
	                     		   data.iImpo=Trade[nMode]+":"+Linesii[6]+"件";
	                     		   data.iNumber=Linesii[4];
	                     		   data.iMoney="單價:"+Linesii[2];
	                     		   data.iCompany="小計:"+Linesii[7];
	                     		   listData.add(data);
							}
							// One child list is added per parsed group, keeping childs
							// index-aligned with groups as getChildrenCount requires.
							childs.add(listData);
						}               	   
						db.close();

					}
					// The adapter is refreshed even when nothing was parsed, so an unrecognised
					// reply shows an empty list.
					mExpandAdapter.setData(groups, childs);
					mExpandAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qhis);
        // Defaults apply when the launching Intent omits the extras: kind 30 and mode 0.
        nKind=getIntent().getIntExtra("QHis_kind",30);
        nMode=getIntent().getIntExtra("QHis_mode",0);
        mUser=getIntent().getStringExtra("QHis_User");
        mGoods=getIntent().getStringExtra("QHis_Goods");
        // The kind overrides the passed mode: 10 gives 4, 20 or 21 gives 2, 40 and above gives 3.
        // Any other kind keeps the mode from the Intent, e.g. kind 30 with mode 5 stays 5.
        if(nKind==10){
        	nMode=4;
        }else{
	        if(nKind==20||nKind==21){//出貨
	        	nMode=2;
	        }else{
		        if(nKind>=40)
		        	nMode=3;		        
	        }        	
        }
        // mGoods and mUser must be non-null, since length() is called on both. A goods value with
        // "-" after its first character, such as "A100-RED", matches the GOODSNOS column, while a
        // plain "A100" matches GOODSNO. sqlEscapeString quotes and escapes each value.
        if(mGoods.length()>0&&mGoods.indexOf("-")>0)
        	SqlUserGoods=" GOODSNOS="+DatabaseUtils.sqlEscapeString(mGoods)+" and ";
        else{
        	if(mGoods.length()>0)
        		SqlUserGoods=" GOODSNO="+DatabaseUtils.sqlEscapeString(mGoods)+" and ";
        }
       	if(mUser.length()>0)
       		SqlUserGoods=SqlUserGoods+" USER="+DatabaseUtils.sqlEscapeString(mUser)+" and ";	        	
        // Must follow the SqlUserGoods setup, because both read the same two extras.
        if(mGoods.length()>0&&mUser.length()>0){
        	isGoodsUser=2;
        }else{
        	if(mGoods.length()>0){
	        	isGoodsUser=1;
	        }
        }
        
        // The title lookup also sets the header image as a side effect.
        Button btn = (Button) findViewById(R.id.b_til1);
        btn.setText(getGoodsUserTitle(mGoods,mUser));
        // Highlights the button for the starting nMode. resetButton also hides the date controls
        // for modes 5 and 6.
        switch(nMode){
        	case 1:
        		resetButton(R.id.btn_sort_top1);
        		break;
        	case 2:
        		resetButton(R.id.btn_sort_top2);
        		break;
        	case 3:
        		resetButton(R.id.btn_sort_top3);
        		break;
        	case 4:
        		resetButton(R.id.btn_sort_top4);
        		break;
        	case 5:
        		resetButton(R.id.btn_sort_top5);
        		break;
        	case 6:
        		resetButton(R.id.btn_sort_top6);
        		break;
        }  
        
        // The adapter has to be attached before chkMode below, because chkMode loads data and
        // calls mExpandAdapter.
        mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expandh);
        mExpandAdapter = new ExpandItemAdapter(QHis.this);
        mExpandListView.setAdapter(mExpandAdapter);
        mExpandListView.setOnChildClickListener(mChildClcik);
       	((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_sort_top5)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_sort_top6)).setOnClickListener(new MainClick());
       	
       	((Button) findViewById(R.id.b_til2)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.b_til3)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_btn00)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_btn1h)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_btn2h)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_btn3h)).setOnClickListener(new MainClick());
       	((Button) findViewById(R.id.btn_exith)).setOnClickListener(new MainClick());
       	// With mMode still at 102, this loads the current week.
       	chkMode();	
			
		mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
					Utilis.runVibrate( QHis.this );
			      }
		});
     
    }
       
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Writes the current window bounds onto the previous/next buttons and puts the mode name in
	 * the title. An mMode outside 101–104 changes nothing.
	 */
	private void setCondition() {
		switch (mMode) {
		case 101:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[依每日]");
			break;
		case 102:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[依每週]");
			break;
		case 103:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[依每月]");
			break;
		case 104:
			((Button) findViewById(R.id.b_til2)).setText(mStartDay);
			((Button) findViewById(R.id.b_til3)).setText(mEndDay);
			this.setTitle(getString(R.string.app_name) + ":[自訂]");
			break;
		}

	}
	
	/**
	 * Builds one aggregate query over qitems from the date bounds and the nMode-indexed arrays. It
	 * then either sends the parameters to the server, where the result arrives later through
	 * mHandlerQhis, or runs the group query and one child query per group locally and fills the
	 * adapter at once.
	 */
	private void getGroupData(Context context,String LimitDayB,String LimitDayE,String condition,
			String ADDSQL) {
		// Null or empty bounds are left unchanged. Otherwise "2024/03/01"-style values become
		// dash-separated before they are compared as text with FORMDATE.
		if(LimitDayB!=null&&LimitDayB.length()>0)
			LimitDayB=LimitDayB.replace("/", "-");
		if(LimitDayE!=null&&LimitDayE.length()>0)
			LimitDayE=LimitDayE.replace("/", "-");
		
		StringBuffer bufCategory = new StringBuffer();
		
		if(mGroupList!=null){
			mGroupList.clear();
		}
		// When a goods filter exists the rows are grouped per user, otherwise per goods number,
		// and column 0 becomes each group's SEARCH key.
		if(isGoodsUser!=0){
			bufCategory.append("select USER,USERNAME,COLORS,SIZES,PIC,");
		}else{
			bufCategory.append("select GOODSNO,GOODSNAME,COLORS,SIZES,PIC,");			
		}
		// Column order 0–10 here is relied on by getDouble/getString indexes below and matches the
		// field positions the handler reads from the server reply.
		bufCategory.append(Qkinds[nMode]+",sum(SUBPRICE),avg(UNITPRICE),max(FORMDATE),ISCONFIRM,ISCHECK from qitems where ");							
		bufCategory.append(SqlUserGoods+SQLSTR[nMode]);
		// Modes 5 and 6 ignore the date window entirely, which is why resetButton hides the date
		// controls for them.
		if(nMode<5)
			bufCategory.append(" and FORMDATE >='"+LimitDayB+"' and FORMDATE <='"+LimitDayE+"'");
		if(isGoodsUser!=0)			
			bufCategory.append(" group by USER,USERNAME,COLORS,SIZES,PIC");
		else
			bufCategory.append(" group by GOODSNO,GOODSNAME,COLORS,SIZES,PIC");
		if(Utilis.haveInternet(context)&&Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3))==1
				&&Utilis.toInt(mCloud)>0){
					// Values and field names go into two parallel ";"-joined buffers, and the x-th
					// name is paired with the x-th value. No value may contain ";", or every later
					// pair would shift.
					StringBuffer bfstr=new StringBuffer();
					StringBuffer bfstrF=new StringBuffer();
					bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2)+";");
					bfstrF.append("UID;");
					bfstr.append(nMode+";");
					bfstrF.append("MODE;");
					bfstr.append(isGoodsUser+";");
					bfstrF.append("GOODSUSER;");
					bfstr.append(mUser+";");
					bfstrF.append("USER;");
					bfstr.append(mGoods+";");
					bfstrF.append("GOODSNO;");
					bfstr.append(LimitDayB+";");
					bfstrF.append("STARTDAY;");
					bfstr.append(LimitDayE+";");
					bfstrF.append("ENDDAY;");						
					bfstr.append(SqlUserGoods+SQLSTR[nMode]+";");
					bfstrF.append("SQLSTR;");
					bfstr.append(Qkind[nMode]+";");
					bfstrF.append("SQLKIND;");
					bfstr.append(bufCategory.toString());
					bfstrF.append("SQLADD");
					// Copied into final locals so the anonymous thread can capture them.
					final String[] fields = bfstr.toString().split(";");
					final String[] fieldFs = bfstrF.toString().split(";");
					// Network I/O runs off the UI thread, and the reply comes back through
					// mHandlerQhis. A non-200 status or any exception sends no message, so the
					// list keeps whatever it showed before.
					new Thread(){
						@Override
						public void run() {
							try {
								HttpPost httpRequest =new HttpPost(uriAPI1);
								Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI1);
								List<NameValuePair> params=new ArrayList<NameValuePair>(); 		
								for(int x=0;x<fields.length;x++){
									params.add(new BasicNameValuePair(fieldFs[x],fields[x]));  
								}
								try  
								{
								   httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
									   
								   HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
								   if (httpResponse.getStatusLine().getStatusCode() == 200)
								   {
								    String strResult = EntityUtils.toString(httpResponse.getEntity());	
								    // obtainMessage targets mHandlerQhis, so the parse in
								    // handleMessage happens on the UI thread.
								    mHandlerQhis.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
								   } 
								} catch (Exception e)
								{
								   e.printStackTrace();
								} 
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
		}else{
			// Local path: the same query is run against SQLite and the adapter is updated
			// synchronously.
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			SQLiteDatabase db=Utilis.getDB(context);
			try{				
		        Cursor cursorGroup = db.rawQuery(bufCategory.toString(), null);
	            if (cursorGroup !=null){
	            	if(cursorGroup.getCount()>0){
	            		cursorGroup.moveToFirst();
				        	for(int i=0;i<cursorGroup.getCount();i++){
				        		GroupData data=new GroupData();
				        		// Group key (USER or GOODSNO, depending on isGoodsUser). It is
				        		// later reused to filter that group's child rows.
				        		data.SEARCH=cursorGroup.getString(0);
				        		
											Cursor csC;
											// Same customer/supplier enrichment as in the handler:
											// mode 4 uses qfact and the others use qcust, falling
											// back to the row's own colors, sizes and picture.
											if(nMode!=4){					        		
												csC=db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qcust where CUSTNO=?",
														new String[]{String.valueOf(cursorGroup.getString(0))});
												if(csC.getCount()>0){
													csC.moveToFirst();
													data.strPic=csC.getString(3);
													data.strText1=cursorGroup.getString(1)+"("+csC.getString(1)+")";					
													data.strTextG2=csC.getString(0)+"/"+tradeStr[csC.getInt(2)];				
												}else{
													data.strPic=cursorGroup.getString(4);
													data.strText1=cursorGroup.getString(1);
													data.strTextG2=cursorGroup.getString(2)+"/"+cursorGroup.getString(3);
												}
											}else{
												csC=db.rawQuery("select MOBIL,DISCOUNT,TRADETYPE,PIC from qfact where FACTNO=?",
														new String[]{String.valueOf(cursorGroup.getString(0))});
												if(csC.getCount()>0){
													csC.moveToFirst();
													data.strPic=csC.getString(3);
													data.strText1=cursorGroup.getString(1)+"("+csC.getString(1)+")";
													data.strTextG2=csC.getString(0)+"/"+tradeStr[csC.getInt(2)];				
												}else{
													data.strPic=cursorGroup.getString(4);
													data.strText1=cursorGroup.getString(1);
													data.strTextG2=cursorGroup.getString(2)+"/"+cursorGroup.getString(3);
												}
											}
											// getDouble makes the quantity text show a decimal,
											// e.g. a sum of 3 appears as "3.0件", unlike the server
											// path, which prints the text as received.
											data.strText2=Trade[nMode]+":"+cursorGroup.getDouble(5)+"件";
											data.strTextG1=cursorGroup.getString(0)+"/"+cursorGroup.getString(8);
											data.strMoney="均價:"+Math.round(cursorGroup.getDouble(7));
											data.strOriMoney="合計:"+Math.round(cursorGroup.getDouble(6));
											csC.close();
											groups.add(data);
												
											cursorGroup.moveToNext();
				        	}
								}           
		        }    
		        // Second pass: one child query per group, run only after all groups are built.
		        if(groups.size()>0){		            
 					for(int i=0;i<groups.size();i++){   				
 						GroupData dataG=groups.get(i);
 						StringBuffer bufList = new StringBuffer();
 						String[] bufArgs = null;
 						if(bufList.length()>0) bufList.delete(0, bufList.toString().length());  							
 						bufList.append("select FORMDATE,GOODSNOS,UNITPRICE,PIC,DISCOUNT,UNIT1,"+Qkind[nMode]+",SUBPRICE,FORMNO,ISCONFIRM,ISCHECK from qitems WHERE ");
 						bufList.append(SqlUserGoods+SQLSTR[nMode]);
				
 						// isGoodsUser 0 filters children by GOODSNO and 1 by USER. For 2 no key
 						// filter is added and bufArgs stays null, so every group lists all rows
 						// matching SqlUserGoods and the mode filter.
 						if(isGoodsUser==0){
 							bufList.append(" and GOODSNO=?");
 							bufArgs=new String[]{String.valueOf(dataG.SEARCH)};
 						}else{
 							if(isGoodsUser==1){
 								bufList.append(" and USER=?");
 								bufArgs=new String[]{String.valueOf(dataG.SEARCH)};
 							}
 						}
 						// Same date rule as the group query, so children fall inside the same
 						// window as their group totals.
 						if(nMode<5)
 							bufList.append(" and FORMDATE >='"+LimitDayB+"' and FORMDATE <='"+LimitDayE+"'");
				 		Cursor cursor = db.rawQuery(bufList.toString(), bufArgs);	               	   

				 		List<PxData> listData = new ArrayList<PxData>();
				 		if(cursor !=null){
				 			if(cursor.getCount()>0){
				 				cursor.moveToFirst();
                     	
	               		   for(int k=0;k<cursor.getCount();k++){
	    						   PxData data=new PxData();
	                     		   // Stores the group key, as on the server path.
	                     		   data.iFormdate=groups.get(i).SEARCH;
	                     		   data.iGoods=cursor.getString(1)+"("+cursor.getString(5)+")";
	                     		   data.iName=cursor.getString(0);
	                     		   data.iCountry=cursor.getString(8);
	                     		   
	                     		   data.iPic=cursor.getString(3);
	                     		   data.iImpo=Trade[nMode]+":"+cursor.getString(6)+"件";
	                     		   data.iNumber=cursor.getString(4);
	                     		   data.iMoney="單價:"+cursor.getString(2);
	                     		   data.iCompany="小計:"+cursor.getString(7);
	                     		   listData.add(data);
	                     		   cursor.moveToNext();
	               		   }
				 				childs.add(listData);
				 			}
				 			cursor.close();
				 			cursorGroup.close();
				 		}
				 	}       	
		        }
			}catch(Exception ex){
				ex.printStackTrace();
			}	
			// The database is closed only after all cursors have been read.
			mExpandAdapter.setData(groups, childs);
			mExpandAdapter.notifyDataSetChanged();
			db.close();
		}
	}	

  	/**
  	 * Handles every button on the screen: date-mode buttons, previous/next, the six nMode buttons
  	 * and exit. Each handler vibrates first.
  	 */
  	private class MainClick implements View.OnClickListener {
  		@Override
  		public void onClick(View v) {
  			int id = v.getId();						
				Utilis.runVibrate( QHis.this );
  			switch (id) {
  				case R.id.btn_btn00:
		  				// chkMode resets the window to the current day, week or month for 101–103
		  				// and opens the range dialog for 104.
		  				mMode=101;
							chkMode();
							getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
							mExpandAdapter.notifyDataSetChanged();
							setCondition();
							break;
  				case R.id.btn_btn1h:
		  				mMode=102;
							chkMode();
							getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
							mExpandAdapter.notifyDataSetChanged();
							setCondition();
							break;
  				case R.id.btn_btn2h:	  				
		  				mMode=103;
							chkMode();
							getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
							mExpandAdapter.notifyDataSetChanged();
							setCondition();
				  		break;
  				case R.id.btn_btn3h:
		  				mMode=104;
							chkMode();
							getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
							mExpandAdapter.notifyDataSetChanged();
							setCondition();
							break;
  				// Steps the window back. Custom mode 104 has no case here, so the button does
  				// nothing in that mode.
  				case R.id.b_til2:
  					switch(mMode){
	  					case 101:
	  						// Daily mode moves both bounds by one day.
	  						mStartDay = DateUtil.addDate(mStartDay, -1);
									mEndDay = DateUtil.addDate(mEndDay, -1);
									getGroupData(QHis.this, mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
									break;
	  					case 102: 
	  						// Weekly mode moves both bounds by seven days, keeping the same span.
	  						mStartDay = DateUtil.addDate(mStartDay, -7);
									mEndDay = DateUtil.addDate(mEndDay, -7);
									getGroupData(QHis.this, mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
	  							break;
	  					case 103:  					
	  						// Monthly mode moves the start back a month and derives the end from
	  						// the new start plus one month, rather than shifting the old end.
	  						mStartDay = DateUtil.addMonth(mStartDay, -1, true);
									mEndDay = DateUtil.addMonth(mStartDay, 1);
									getGroupData(QHis.this, mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
	  							break;  	
  					}
  					break;
  				// Mirror of b_til2, stepping the window forward by the same amounts.
  				case R.id.b_til3:
  					switch(mMode){
	  					case 101:
	  						mStartDay = DateUtil.addDate(mStartDay, 1);
									mEndDay = DateUtil.addDate(mEndDay, 1);
									getGroupData(QHis.this, mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
									break;
	  					case 102:
	  						mStartDay = DateUtil.addDate(mStartDay, 7);
									mEndDay = DateUtil.addDate(mEndDay, 7);
									getGroupData(QHis.this, mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
	  							break;
	  					case 103:
	  						mStartDay = DateUtil.addMonth(mStartDay, 1, true);
									mEndDay = DateUtil.addMonth(mStartDay, 1);
									getGroupData(QHis.this, mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
	  							break;  						
  					}
  					break;
  				case R.id.btn_sort_top1:
  						// nMode must be set before resetButton, which reads it to decide whether
  						// the date controls stay visible. The current date window is kept.
  						nMode=1;
  						resetButton(R.id.btn_sort_top1);
						getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
  					mExpandAdapter.notifyDataSetChanged();
  					setCondition();
  					break;
  				case R.id.btn_sort_top2:
  						nMode=2;
  						resetButton(R.id.btn_sort_top2);
						getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
  					mExpandAdapter.notifyDataSetChanged();
  					setCondition();
  					break;
  				case R.id.btn_sort_top3:
  						nMode=3;
  						resetButton(R.id.btn_sort_top3);
						getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
  					mExpandAdapter.notifyDataSetChanged();
  					setCondition();
  					break;
  				case R.id.btn_sort_top4:
  						nMode=4;
  						resetButton(R.id.btn_sort_top4);
						getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
  					mExpandAdapter.notifyDataSetChanged();
  					setCondition();
  					break;
  				case R.id.btn_sort_top5:
  						nMode=5;
  						resetButton(R.id.btn_sort_top5);
						getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
  					mExpandAdapter.notifyDataSetChanged();
  					setCondition();
  					break;
  				case R.id.btn_sort_top6:
  						nMode=6;
  						resetButton(R.id.btn_sort_top6);
						getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
  					mExpandAdapter.notifyDataSetChanged();
  					setCondition();
  					break;		
  				case R.id.btn_exith:
				  	finish();
				  	break;
  			}
  		}
  	}
 
     /**
      * 自訂義group Adapter
      */

  	private class ExpandItemAdapter extends BaseExpandableListAdapter {	
     	
     	/**
     	 * Both lists are replaced wholesale by setData and must stay index-aligned: childs.get(i)
     	 * belongs to groups.get(i).
     	 */
     	LinkedList<GroupData> groups = new LinkedList<GroupData>();
     	LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
     	private Context context;

     	public ExpandItemAdapter(Context context) {
     		this.context = context;
     	}
     	   	
 		/**
 		 * Clears the old lists before adopting the new ones. Callers must pass freshly built
 		 * lists, never the adapter's own, or clear() would empty the data being installed.
 		 */
 		public void setData(LinkedList<GroupData> groups, LinkedList<List<PxData>> childs) {
 			
 			if (this.groups != null) 			
 				this.groups.clear();
 			
 			if (this.childs != null) 			
 				this.childs.clear();

 			this.groups = groups;
 			this.childs = childs;
 		}
 		
     	public PxData getData(int groupPosition, int childPosition) {
     		PxData data = this.childs.get(groupPosition).get(childPosition);
     		return data;
     	}
     	
     	@Override
     	public Object getChild(int groupPosition, int childPosition) {
     		PxData data = this.childs.get(groupPosition).get(childPosition);
     		return data;
     	}  

         @Override
         public long getChildId(int groupPosition, int childPosition) {
             // Ids are just positions. hasStableIds returns false, so the list does not rely on
             // them across data changes.
             return childPosition;
         }

         @Override
         public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                 ViewGroup parent) {
        	 	 PxData data = this.childs.get(groupPosition).get(childPosition);
        	 	 ViewHolder holder = null;
        	 	 LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     			
         		// Standard holder pattern: views are looked up once per inflated row and cached in
         		// the tag, and recycled rows reuse them.
         		if (convertView == null) {
         			convertView = inflater.inflate(R.layout.list_qhis, null);
         			holder=new ViewHolder();
         			holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
         			holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
         			holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
         			holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
         			holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
         			holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
         			holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
         			holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
         			convertView.setTag(holder);           
         		}else{
         			// Otherwise we just reuse the convertView we are passed
         			holder = (ViewHolder) convertView.getTag();        			
         		}

         		DecimalFormat df = new DecimalFormat("0.00");         
        	    // The picture path is loaded as a bitmap limited to 80x80 for each bind.
        	    holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic,80,80));
        	    
        	    holder.textName.setText(data.iName);
        	    holder.textGoodsNo.setText(data.iGoods);
        	    holder.textImpo.setText(data.iImpo);
         			//hide price
         			if((nMode==2||nMode==4)&&PSWD==1){
         				holder.textMoney.setText("xxxxxx");
         				holder.textCompany.setText("xxxxxxxx");
         			}else{
	        	    holder.textMoney.setText(data.iMoney);
	             	holder.textCompany.setText(data.iCompany);
         			}
         		holder.textCountry.setText(data.iCountry);
	          holder.textNumber.setText(data.iNumber);          

          return convertView;
         }

         @Override
         public int getChildrenCount(int groupPosition) {
             // Throws if childs has fewer entries than groups, which is why both loaders add one
             // child list per group.
             return childs.get(groupPosition).size();
         }

         @Override
         public Object getGroup(int groupPosition) {
           return groups.get(groupPosition);
           }

         @Override
         public int getGroupCount() {
             return groups.size();
         }

         @Override
         public long getGroupId(int groupPosition) {
             return groupPosition;
         }

         @Override
         public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        	GroupData data = groups.get(groupPosition);
        	
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	GroupViewHolder holder=null;
         	if (convertView == null) {
         			convertView = inflater.inflate(R.layout.plist_qhish, null);
         			holder = new GroupViewHolder();
         			holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
         			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
         			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
         			holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
         			holder.textOriMoney = (TextView) convertView.findViewById(R.id.textOriMoney);
         			holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
         			holder.textG2= (TextView) convertView.findViewById(R.id.textg2);
         			convertView.setTag(holder);           
         	}else{
         			// Otherwise we just reuse the convertView we are passed
         			holder = (GroupViewHolder) convertView.getTag();        			
         		}
				
        	  if(mMode==4)
        		  holder.imageIcon.setVisibility(View.GONE);
        	  else{
	        	// A non-empty strPic is resolved through Utilis.getResourceImage, and an empty one
	        	// falls back to the store icon. Errors are only logged, leaving the recycled
	        	// view's previous image.
	        	holder.imageIcon.setVisibility(View.VISIBLE);          
	        	try{
	        		if(data.strPic!=null&&data.strPic.length()>0)
					holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QHis.this,data.strPic));
	        		else
	        			holder.imageIcon.setImageResource(R.drawable.icon_store);
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
        	  }
              holder.text1.setText(data.strText1);
              holder.text2.setText(data.strText2);
          	// Same price masking as in child rows, applied to the group's average and total.
          	if((nMode==2||nMode==4)&&PSWD==1){
              	holder.textOriMoney.setText("xxxxxx");
              	holder.textMoney.setText("xxxxxx");
          	}else{
	              holder.textOriMoney.setText(data.strOriMoney);
	              holder.textMoney.setText(data.strMoney);
          	}

              holder.textG1.setText(data.strTextG1);
              holder.textG2.setText(data.strTextG2);

          return convertView;
         }

         @Override
         public boolean hasStableIds() {
             return false;
         }

         @Override
         public boolean isChildSelectable(int groupPosition, int childPosition) {
             return true;
         }
			

		private final class GroupViewHolder {
			ImageView 	imageIcon;
			TextView  	text1;		
			TextView  	text2;
			TextView  	textG1;
			TextView  	textG2;
			TextView  	textMoney;
			TextView  	textOriMoney;
		}
         
		private final class ViewHolder {			
			ImageView 	imageItem;	
			TextView  	textName;		
			TextView  	textGoodsNo;
			TextView  	textImpo;
			TextView  	textNumber;
			TextView  	textMoney;
			TextView  	textCountry;
			TextView  	textCompany;
		}


  } 
  
    /**
     * One group row. SEARCH is the group key used for the child query, and the str fields are
     * pre-formatted display text.
     */
    private class GroupData {
      private String strText1;
      private String strText2;
      private String strMoney;
      private String SEARCH;
      private String strOriMoney;
      private String strPic;
      private String strTextG1;
      private String strTextG2;
    }
    
    /**
     * One child row of pre-formatted text. iFormdate holds the group key.
     */
    private class PxData {
     private String iName;
     private String iCountry;
     private String iMoney;
     private String iImpo;
     private String iNumber;
     private String iCompany;
     private String iFormdate;
     private String iGoods;
     private String iPic;
  }
	
    /**
     * Returning false leaves normal child-click handling to the list after the vibration.
     */
    private class ExpandChildClick implements ExpandableListView.OnChildClickListener{
           	
        	@Override
        	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          	  int childPosition, long id){
					Utilis.runVibrate( QHis.this );
        		return false;
        	}
    }
    
	/**
	 * Marks the chosen nMode button yellow and the other five green. It must run after nMode is
	 * updated, because it hides the date controls for modes 5 and 6, whose queries skip the date
	 * filter.
	 */
	private void resetButton(int id) {	
		((Button) findViewById(R.id.btn_sort_top1))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top2))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top3))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top4))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top5))
				.setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top6))
				.setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
		switch (nMode) {
			case 5:
			case 6:
				((Button) findViewById(R.id.b_til2)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.b_til3)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btn_btn00)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btn_btn1h)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btn_btn2h)).setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btn_btn3h)).setVisibility(View.INVISIBLE);
				break;
			default:
				((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_btn00)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_btn1h)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_btn2h)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_btn3h)).setVisibility(View.VISIBLE);
				break;
			}
	}
	/**
	 * Builds the header title and sets the header image. The goods filter takes precedence over
	 * the user filter, and the result is an empty string when neither matches a local row.
	 */
	private String getGoodsUserTitle(String Goods,String User) {
		SQLiteDatabase db=Utilis.getDB(this);
		String listTitle="";
		Cursor cs =null;
    if(Goods.length()>0){
    	String GoodsStr="select distinct GOODSNO,GOODSNAME,COLOR,SIZE,PIC from qdetail where ";
    	// Only the part before "-" is looked up, e.g. "A100-RED" becomes "A100". The newest
    	// qdetail row by MID supplies the name, color and size.
    	if(Goods.indexOf("-")>0)Goods=Goods.substring(0,Goods.indexOf("-"));
			cs=db.rawQuery(GoodsStr+" GOODSNO=?"+" order by MID desc limit 1", new String[]{Goods});
      if(cs.getCount()>0){
	    	cs.moveToFirst();
	    	((ImageView)findViewById(R.id.i_cust)).setImageBitmap(Utilis.getLimitBitmap(cs.getString(4),80,80));
	    	listTitle=cs.getString(0)+"/"+cs.getString(1)+"追蹤("+cs.getString(2)+"/"+cs.getString(3)+")";
      }
		}else{
			if(User.length()>0&&mMode!=4&&Goods.length()<=0){
				// Looks the customer up by mUser, which holds the same value as User from
				// onCreate.
				cs=db.rawQuery("select CUSTNO,CUSTNAME,EMAIL,MOBIL,PIC from qcust where CUSTNO=?", new String[]{mUser});
				if(cs.getCount()>0){
					cs.moveToFirst();
					((ImageView)findViewById(R.id.i_cust)).setImageBitmap(Utilis.getLimitBitmap(cs.getString(4),80,80));
	    		listTitle=cs.getString(0)+"/"+cs.getString(1)+"追蹤("+cs.getString(2)+"/"+cs.getString(3)+")";				
				}
			}
		}
    
    db.close();
    if(cs!=null)
    	cs.close();
    return listTitle;
  }
	/**
	 * Sets the window for the current mMode and loads data. Modes 101–103 compute it from today,
	 * while 104 changes nothing until the dialog's OK is pressed; Cancel keeps the previous window
	 * and list.
	 */
	private void chkMode() {
		String[] rList = null;
		switch (mMode) {
		case 101:
			mStartDay = mEndDay = DateUtil.getCurrentDate();
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setText("下一日");
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til2)).setText("上一日");
			getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
			mExpandAdapter.notifyDataSetChanged();
			setCondition();
			break;
		case 102:
			// Utilis.getWeekDate returns "start~end", and splitting on "~" gives the two bounds.
			// getMonthDate below uses the same shape.
			rList = Utilis.getWeekDate().split("~");
			mStartDay = rList[0];
			mEndDay = rList[1];
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setText("下一週");
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til2)).setText("上一週");
			getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
			mExpandAdapter.notifyDataSetChanged();
			setCondition();
			break;
		case 103:
			rList = Utilis.getMonthDate().split("~");
			mStartDay = rList[0];
			mEndDay = rList[1];
			((Button) findViewById(R.id.b_til3)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til3)).setText("下個月");
			((Button) findViewById(R.id.b_til2)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_til2)).setText("上個月");											
			getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
			mExpandAdapter.notifyDataSetChanged();
			setCondition();
			break;
		case 104:
			new AlertDialog.Builder(this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The custom range is built in slash form from the dialog
									// fields. getGroupData later converts it to dashes.
									String YDate1 = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/"
											+ Utilis.formatDate(mDay1);
									String YDate2 = mYear2
											+ "/"
											+ Utilis.formatDate(mMonth2)
											+ "/"
											+ Utilis.formatDate(mDay2);
									mStartDay = YDate1;
									mEndDay = YDate2;
									getGroupData(QHis.this,mStartDay, mEndDay,SqlUserGoods+SQLSTR[nMode], null);
									mExpandAdapter.notifyDataSetChanged();
									setCondition();
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			break;
		}
	}
	/**
	 * Builds the range dialog content, defaulting both pickers to the current month, and writes
	 * every change back into the mYear/mMonth/mDay fields.
	 */
	private View makeDateDialog() {
		ScrollView sv = new ScrollView(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.search_date, null, false);
		sv.addView(view);
		Calendar c = Calendar.getInstance();
		// Start is day 1 of this month. Adding a month and then subtracting a day gives the last
		// day of this month, e.g. from 1 February in a non-leap year: 1 March, then 28 February.
		c.set(Calendar.DATE, 1);
		mYear1 = c.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added for the stored fields and subtracted again
		// when initialising the pickers.
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DATE);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DATE);
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});
		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}
		});
		return sv;

	}
}
