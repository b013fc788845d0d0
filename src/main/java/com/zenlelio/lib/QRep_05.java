/*
 * Shows one person's clock records for a month as a 16-row grid. Days 1–16 fill the left half and
 * days 17 onward the right half, and each day has an upper and a lower time cell. chkMode rebuilds
 * the placeholder grid for mStartDay's month, then getGroupData fills it from the local qemp
 * table. When importing is enabled and the network is up, getGroupData instead posts the same SQL
 * to a server on a background thread, and mHandlerQRC_02 applies the reply on the main thread. The
 * buttons step the month, pick another person from qcust, send the grid to a network barcode
 * printer, or close the screen.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QRep_05 extends Activity {

	protected static final int REFRESH_DATA = 1;
	
	ReportAdapter mAdapter=null;
	ListView mListView=null;
	TextView mTextDuration=null;
	String[] bttns;
	private String[] list;
	private int mRestoreChoice = 0;
	StringBuffer bfstr=new StringBuffer();
	StringBuffer bfstrF=new StringBuffer();
	String mWho="",mWhoName="";
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",7);
	/**
	 * Company settings split on "!&!"; the print routine uses element 0 as title text and element
	 * 8 to choose between that text and a logo line.
	 */
	private final String[] compStr=Utilis.getIni(this,"USER","COMPANY",9).split("!&!");
	
	String uriAPI=null;
	public ProgressDialog myDialog=null;

	
	/**
	 * Dates are sliced by fixed positions: characters 0–4 are the year, 5–7 the month and 8–10 the
	 * day. SQLday holds the "yyyy-MM" prefix used to match MOBIL.
	 */
	String mEndDay=null,mStartDay=null,SQLday=null;
	/**
	 * Day of week of mStartDay, advanced once per grid row by chkMode.
	 */
	int Wday=0;
	/**
	 * Indexed by DAY_OF_WEEK modulo 7, so Sunday (1) maps to index 1 and Saturday (7) wraps to
	 * index 0.
	 */
	private static final String WeekStr[]={"(六)","(日)","(一)","(二)","(三)","(四)","(五)","(六)"};
	String btns=null;
	int Wheight,Wwidth;
	ExpandableListView mExpandListView=null;
	int tableHeight=30;
	int tabless=6;
	HashMap<Integer,Integer> mCountRow=new HashMap<Integer,Integer>();
	HashMap<Integer,String> mCountCell=new HashMap<Integer,String>();
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.qrepclock);
		
        // Utilis.getMonthDate returns start and end joined by "~".
        String[] days=Utilis.getMonthDate().split("~");
		mStartDay=days[0];
		mEndDay=days[1];

        mWho=getIntent().getStringExtra("WHO");
        mWhoName=getIntent().getStringExtra("WHONAME");
        
        ((Button)findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
        ((TextView)findViewById(R.id.text_duration)).setOnClickListener(new MainClick());
        ((TextView)findViewById(R.id.text_duration)).setText(mWho+"/"+mWhoName);
    	((TextView)findViewById(R.id.text_momday)).setText(mStartDay.substring(0,7));
        ((Button)findViewById(R.id.btn_rprint)).setOnClickListener(new MainClick());
        ((Button)findViewById(R.id.btn_rexit)).setOnClickListener(new MainClick());

		mListView=(ListView)findViewById(R.id.list_clockitem);
		
		// The adapter starts empty; onResume's chkMode supplies its rows.
		mAdapter=new ReportAdapter(this);
		mListView.setAdapter(mAdapter);
		
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume reloads the records whenever the screen comes back.
		chkMode();
	}

	/**
	 * Fills the grid that chkMode already built, so rows must exist before this runs, because each
	 * record is stored by row index. The query is bounded only by the month prefix of
	 * mDurationFrom.
	 */
	public void getGroupData(Context context, String mDurationFrom, String mDurationTo,String condition, String conditionValue) {
    	if(mDurationFrom!=null && mDurationFrom.length()>0)	mDurationFrom=mDurationFrom.replace("/", "-");
    	if(mDurationTo!=null && mDurationTo.length()>0)	mDurationTo=mDurationTo.replace("/", "-");
    	
		// For example "yyyy-MM-dd" becomes "yyyy-MM", so LIKE 'yyyy-MM%' matches every MOBIL value
		// in that month.
		SQLday=mDurationFrom.substring(0, 7);
		// 單引號加倍,避免破壞SQL字串
		String who=mWho==null?null:mWho.replace("'", "''");
		String SQL="select * from qemp where QEMPID='"+who+"' and MOBIL like '"+SQLday+"%' order by MOBIL";

    	// The remote path is used only when internet is available and SYS/IMPORT item 3 equals 1.
    	// It returns before any data arrives, and the handler fills the grid later.
    	if(Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this,"SYS","IMPORT",3))==1){
			// These are fields reused on every call, so they are emptied first. They hold the
			// values and the parameter names in matching order, joined with ";".
			bfstr.delete(0, bfstr.toString().length());
			bfstrF.delete(0, bfstrF.toString().length());
			bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
			bfstrF.append("UID").append(";");
			// Neither the SQL nor the UID value may contain ";", since cloudClock splits both
			// buffers on it and pairs them by index.
			bfstr.append(SQL);
			bfstrF.append("SQLADD");
        	cloudClock(bfstr, bfstrF);
        	
    	}else{
			SQLiteDatabase db = Utilis.getDB(context);
			try{
				Cursor cs = db.rawQuery(SQL, null);
				if (cs != null && cs.getCount() > 0) {
					cs.moveToFirst();
					for(int i=0;i<cs.getCount();i++){
						// The day comes from MOBIL characters 8–10. Day 5 maps to index 4 in the
						// left half. Day 20 maps to index 3 in the right half, which chkMode
						// labelled 20 because index 3 holds i=4 and 4+16=20.
						int Di=Utilis.toInt(cs.getString(cs.getColumnIndex("MOBIL")).substring(8,10));
						int DD=0;
						if (Di>16) { DD=Di-17;  }
						else  { DD=Di-1; }
						RepData data=mAdapter.mList.get(DD);	
				
						// EMAIL goes to the upper cell and GMAIL to the lower cell of the chosen
						// half.
						if(Di>16){
							data.iRlu=cs.getString(cs.getColumnIndex("EMAIL"));
							data.iRld=cs.getString(cs.getColumnIndex("GMAIL"));
						}else{
							data.iLlu=cs.getString(cs.getColumnIndex("EMAIL"));
							data.iLld=cs.getString(cs.getColumnIndex("GMAIL"));
						}
						mAdapter.mList.set(DD,data);	
						cs.moveToNext();
					}
				}
				cs.close();
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
    	}
	}
	

	/**
	 * Resets the grid to 16 placeholder rows for mStartDay's month, then loads records. This must
	 * happen before getGroupData, which locates rows by index.
	 */
	private void chkMode(){
    	((TextView)findViewById(R.id.text_momday)).setText(mStartDay.substring(0,7));
    	
		int i,lastdayofmonth;
		
		// The day number of mEndDay decides which right-half rows get a label. For a value of 30,
		// i+16<=30 holds up to i=14, so rows 15 and 16 keep "__:__" on the right.
		lastdayofmonth=Utilis.toInt(mEndDay.substring(8, 10));
		if (mAdapter.mList!=null) mAdapter.mList.clear();

		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.YEAR,Integer.valueOf(mStartDay.substring(0,4)));
		calendar.set(Calendar.MONTH,Integer.valueOf(mStartDay.substring(5,7))-1);
		calendar.set(Calendar.DATE,Integer.valueOf(mStartDay.substring(8,10)));
		// If the start falls on Wednesday this is 4, so row 1 uses WeekStr[4]. Its right label
		// uses WeekStr[(4+16)%7]=WeekStr[6], the weekday 16 days later.
		Wday=calendar.get(Calendar.DAY_OF_WEEK);
		for(i=1;i<17;i++){
			RepData data=new RepData();
			// Prefixing "00" and keeping the last two characters zero-pads the day: 3 gives "003"
			// and then "03", and 12 gives "0012" and then "12".
			String RD="00"+i;
			data.iLla=RD.substring(RD.length()-2)+WeekStr[Wday%7];
			data.iLlu="__:__";
			data.iLld="__:__";
			if(i+16<=lastdayofmonth){
				RD="00"+(i+16);
				data.iRla=RD.substring(RD.length()-2)+WeekStr[(Wday+16)%7];
			}else{
				data.iRla="__:__";
			}
			data.iRlu="__:__";
			data.iRld="__:__";
			mAdapter.mList.add(data);
			Wday++;
		}
		//查詢打卡紀錄並且更新現有資料
		getGroupData(this,mStartDay, mEndDay,null,null);
		// This shows the placeholders right away; on the remote path the handler refreshes the
		// list again once the reply arrives.
		mAdapter.notifyDataSetChanged();
		
	}

	
	/**
	 * Posts the pairs to qrepclock02.php under the host and path from SYS/IMPORT items 1 and 2, on
	 * a new thread so the request stays off the main thread. Only a 200 reply body is passed on,
	 * as a REFRESH_DATA message; other replies and exceptions are only printed, which leaves the
	 * placeholders shown.
	 */
	private void cloudClock(StringBuffer bfstr,StringBuffer bfstrF){
		// The split happens before the thread starts, so the thread works on its own arrays even
		// if the next call reuses the buffers.
		final String[] fields=bfstr.toString().split(";");
		final String[] fieldFs=bfstrF.toString().split(";");
		new Thread() {
			@Override
			public void run() {
				try {
					try{
						String uriH="http://"+Utilis.getIni(QRep_05.this, "SYS", "IMPORT", 1)+File.separator+
								Utilis.getIni(QRep_05.this, "SYS", "IMPORT", 2)+File.separator;
						uriAPI=uriH+"qrepclock02.php";
						HttpPost httpRequest =new HttpPost(uriAPI);
						List <NameValuePair> params=new ArrayList <NameValuePair>();
						// fieldFs[x] names fields[x]; both arrays must have the same length.
						for(int x=0;x<fields.length;x++){
		    				params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
		    			}

		    			try {
		    				httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		    				HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
		    				if(httpResponse.getStatusLine().getStatusCode()==200){
		    					String strResult=EntityUtils.toString(httpResponse.getEntity());
			      				mHandlerQRC_02.obtainMessage(REFRESH_DATA,strResult).sendToTarget(); //傳給主執行緒
		    					
		    				}
		    			} catch (Exception e){
		    					e.printStackTrace();
		    			}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				} catch (Throwable e) {
					throw e;
				}
			}
		}.start();
	}

    
    /**
     * Runs on the main thread, so it may update mAdapter and the list, which the network thread
     * must not touch.
     */
    Handler mHandlerQRC_02 = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			String Hresult=null;
			
			switch (msg.what) {
    			case REFRESH_DATA:
		    			if (msg.obj instanceof String) {Hresult=(String) msg.obj;}
		    			if(Hresult!=null){
		    				Log.i("DOWNLOAD_6_mHandler_QEMP_CLOCK__00===", Hresult);
        
			    			// A reply is parsed only when "SSSS\r\n" occurs at position 3 or
			    			// later. Each piece between markers is one record with ";"-separated
			    			// fields: field 3 is a date whose characters 8–10 give the day, and
			    			// fields 4 and 6 are the upper and lower times.
			    			if(Hresult.indexOf("SSSS\r\n")>2){
			    				String Line[]=Hresult.split("SSSS\r\n");
			   
			    				for(int j=0;j<Line.length;j++){
			    					String[] Lines=Line[j].split(";");
			    					// Uses the same mapping as getGroupData: days 1–16 go to index
			    					// day−1 on the left, and days 17 onward go to index day−17 on
			    					// the right.
			    					int Di=Utilis.toInt(Lines[3].substring(8, 10));
			    					int DD=0;
			    					if (Di>16) { DD=Di-17;  }
			    					else  { DD=Di-1; }
			    					RepData data=mAdapter.mList.get(DD);	
			    					if(Di>16){
			    						data.iRlu=Lines[4];
			    						data.iRld=Lines[6];
			    					}else{
			    						data.iLlu=Lines[4];
			    						data.iLld=Lines[6];
			    					}
			    					mAdapter.mList.set(DD,data);	
			    					mAdapter.notifyDataSetChanged();
			    				}
							}	    				
		    				
						}
				 break;
			}
			
		}
    };
    
    
	
	/**
	 * One listener serves all five controls and dispatches on the view id. Every click first
	 * triggers Utilis.runVibrate.
	 */
	class MainClick implements View.OnClickListener 
	{
		public void onClick(View v) {
			int id=v.getId();
	    	Utilis.runVibrate(QRep_05.this);
	    	
			switch(id){
				case R.id.btn_prev_date:{
					
					// The end date is always derived from the new start, and then chkMode rebuilds
					// the grid and reloads.
					mStartDay=DateUtil.addMonth(mStartDay , -1,true);
					mEndDay=DateUtil.addMonth(mStartDay,1);
	              
	                chkMode();
					
					break;
				}
				case R.id.btn_next_date:{
					mStartDay=DateUtil.addMonth(mStartDay , 1,true);
					mEndDay=DateUtil.addMonth(mStartDay,1);
				
					chkMode();
					break;
				}
				// Lists the qcust rows with TR='40' as "CUSTNO/CUSTNAME" in a single-choice
				// dialog. OK switches mWho and mWhoName to the chosen entry and reloads. With no
				// rows, no dialog appears.
				case R.id.text_duration:{
           			String mySqlBuf=null;
					
        			SQLiteDatabase db = Utilis.getDB(QRep_05.this);
               		mySqlBuf="select CUSTNO,CUSTNAME from qcust where TR='40' order by CUSTNO";
					
					
					Cursor cs = db.rawQuery(mySqlBuf, null);
					
					if (cs.getCount() > 0){
						Toast.makeText(QRep_05.this, "共有幾個櫃員:"+cs.getCount(), Toast.LENGTH_SHORT).show();
						cs.moveToFirst();
						list=new String[cs.getCount()];
						for(int i=0;i<cs.getCount();i++){
							list[i]=cs.getString(0)+"/"+cs.getString(1);
							cs.moveToNext();
						}
						new AlertDialog.Builder(QRep_05.this)
						.setTitle("請選擇一個櫃員,進入出勤查詢")
						.setSingleChoiceItems(list, 0,
							       new DialogInterface.OnClickListener() {
							           @Override
							           public void onClick(DialogInterface dialog, int item) {
							        	   // mRestoreChoice is a field, so it keeps the last
							        	   // tapped index until OK reads it.
							        	   mRestoreChoice=item;
							        		
							           }
									} )
						.setPositiveButton(getString(R.string.str_ok),
							       new DialogInterface.OnClickListener() {
							           @Override
							           public void onClick(DialogInterface dialog, int which) {
							        	   // The entry is split at the first "/", so "C01/AB/C"
							        	   // gives who "C01" and name "AB/C".
							        	   mWho=list[mRestoreChoice].substring(0, list[mRestoreChoice].indexOf("/"));
							        	   mWhoName=list[mRestoreChoice].substring(list[mRestoreChoice].indexOf("/")+1);
							        	   ((TextView)findViewById(R.id.text_duration)).setText(mWho+"/"+mWhoName);
							        	   chkMode();
							           }
									} )
						.setNegativeButton(getString(R.string.str_cancel),
							       new DialogInterface.OnClickListener() {
							           @Override
							           public void onClick(DialogInterface dialog, int which) {
							           }
							       }).show();
					}
					db.close();
					cs.close();
					break;
				}
				
				// Builds printer command text line by line and tracks the running vertical
				// position in Loca. It then saves a copy to a file and sends the text to the
				// printer over a socket.
				case R.id.btn_rprint:{
					StringBuffer sPrintB=new StringBuffer();
					String sepa="\r\n";
					int Loca=0;
					
					// The four "XXXX" characters after "^Q" are a placeholder that is overwritten
					// once the total height is known.
					sPrintB.append("^QXXXX,0,0"+sepa);
					sPrintB.append("^W56"+sepa+"^H10"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
			        
					
					//標題位置=0
					Loca=Loca+20;
					// When compStr[8] is 0, compStr[0] is printed as a text title taking 72 units;
					// any other value prints a logo line taking 232.
					if(Utilis.toInt(compStr[8])==0){
						Loca=Loca+2;
						sPrintB.append("AZ,8,"+Loca+",2,2,0,0,"+compStr[0]+sepa);
						Loca=Loca+70;
					}else{
						Loca=Loca+2;
						sPrintB.append("Y8,"+Loca+",STYLEKEY"+sepa);		//LOGO
						Loca=Loca+230;
					}
					sPrintB.append("AZ,8,"+Loca+",1,2,0,0,"+mWho+"/"+mWhoName+" "+((TextView)findViewById(R.id.text_momday)).getText().toString()+" 打卡紀錄"+sepa);
					Loca=Loca+23;
					sPrintB.append("AZ,8,"+Loca+",1,2,0,0,------------------------------------"+sepa);  //36就是一行
					
					Loca=Loca+50;
					sPrintB.append("AZ,8,"+Loca+",1,2,0,0,日    上班  下班  日    上班  下班"+sepa);
			        Loca=Loca+20;
					sPrintB.append("AZ,8,"+Loca+",1,2,0,0,------------------------------------"+sepa);  //36就是一行
					// Each grid row adds 55 units: 30 before the text line and 25 before its
					// separator. The left half is printed at x 8, 80 and 155, and the right half
					// at 223, 295 and 370.
					for(int xx=0;xx<mAdapter.mList.size();xx++){
						RepData data=mAdapter.mList.get(xx);
						Loca=Loca+30;
						sPrintB.append("AZ,8,"+Loca+",1,2,0,0,"+data.iLla+sepa);
						sPrintB.append("AZ,80,"+Loca+",1,2,0,0,"+data.iLlu+sepa);
						sPrintB.append("AZ,155,"+Loca+",1,2,0,0,"+data.iLld+sepa);
						sPrintB.append("AZ,223,"+Loca+",1,2,0,0,"+data.iRla+sepa);
						sPrintB.append("AZ,295,"+Loca+",1,2,0,0,"+data.iRlu+sepa);
						sPrintB.append("AZ,370,"+Loca+",1,2,0,0,"+data.iRld+sepa);
						Loca=Loca+25;
						sPrintB.append("AZ,8,"+Loca+",1,2,0,0,------------------------------------"+sepa);  //36就是一行
					}
					Loca=Loca+110;
					sPrintB.append("AZ,20,"+Loca+",1,2,0,0,簽收人:____________________"+sepa);
					Loca=Loca+60;
					
					
					sPrintB.append("E"+sepa);
					// With 16 rows and a text title, Loca is 20+72+23+50+20+16×55+110+60=1235, and
					// 1235/7.2=171.5, truncated to 171. Padding gives "0000171", whose last four
					// characters are "0171". With a logo Loca is 1395, giving "0193".
					String lenS="0000"+(int)(Loca/7.2);		//換算成MM
					// Offsets 2 to 6 cover exactly the "XXXX" placeholder.
					sPrintB.replace(2,6,lenS.substring(lenS.length()-4,lenS.length()));
					
					
					// Any earlier file is deleted and rewritten, so it holds only the latest
					// printout.
					final String myBatchFile=myImportPath+File.separator+"zenlelio_barprint.txt";
					File myFile=new File(myBatchFile);
					if(myFile.exists()) {
						myFile.delete();	
					}
					try {
						BufferedWriter bw=new BufferedWriter(new FileWriter(myFile));
						if(sPrintB.toString()!=null && sPrintB.toString().length()>0){  //判斷有無內容
							bw.write(sPrintB.toString());
						}
						bw.close();
					} catch (IOException e) {
			            e.printStackTrace();
					}
					
					// The printer address and port come from SYS/BAR_IP items 4 and 5. The task
					// gets the finished text as a string, and its callback shows a toast for the
					// boolean result.
					final String address = Utilis.getIni(QRep_05.this,"SYS","BAR_IP",4); // Bar-IP
					final int port = Utilis.toInt(Utilis.getIni(QRep_05.this,"SYS","BAR_IP",5)); // Port
						// 啟動Async Task
					SocketAsyncTask sst= new SocketAsyncTask(address, port, sPrintB.toString(), result -> {
							if(result){
								// 在这里处理结果
								Toast.makeText(QRep_05.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(QRep_05.this, "傳送資訊到條碼機失敗!!", Toast.LENGTH_LONG).show();
							}
						});
					sst.execute();
					
					sPrintB.delete(0, sPrintB.toString().length());
					sPrintB.append("^QXXXX,0,0"+sepa);
			        sPrintB.append("^W80"+sepa+"^H7"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);
			 		break;
				}
				case R.id.btn_rexit:{
					finish();
					break;
				}
				
				
    			default:
    				break;
			}
		}
    }


	
	
	//======================= Adapter
	private class ReportAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		/**
		 * Holds the 16 rows built by chkMode in grid order; getGroupData and the handler find a
		 * day by its index here.
		 */
		public LinkedList<RepData> mList = new LinkedList<RepData>();

		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		
		public RepData getData(int Position){
			return mList.get(Position);
		}
		
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled row views and caches the six TextViews in a ViewHolder tag, so
		 * findViewById runs only once per inflated row.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_clock_rep1, null);
				holder = new ViewHolder();
				
				holder.text_lla = (TextView) convertView.findViewById(R.id.text_lla);
				holder.text_llu = (TextView) convertView.findViewById(R.id.text_llu);
				holder.text_lld = (TextView) convertView.findViewById(R.id.text_lld);
				holder.text_rla = (TextView) convertView.findViewById(R.id.text_rla);
				holder.text_rlu = (TextView) convertView.findViewById(R.id.text_rlu);
				holder.text_rld = (TextView) convertView.findViewById(R.id.text_rld);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat format=new DecimalFormat("0.00");
	
			RepData data;
			data = (RepData) mList.get(position);	
			holder.text_lla.setText(data.iLla);
			holder.text_llu.setText(data.iLlu);
			holder.text_lld.setText(data.iLld);
			holder.text_rla.setText(data.iRla);
			holder.text_rlu.setText(data.iRlu);
			holder.text_rld.setText(data.iRld);
			
			return convertView;
		}
		
		
		
		private class ViewHolder {
			TextView text_lla;
			TextView text_llu;
			TextView text_lld;
			TextView text_rla;
			TextView text_rlu;
			TextView text_rld;
			
		}
	}
	
	/**
	 * One grid row. iLla and iRla are the day labels of the left and right halves, and the other
	 * four fields are their upper and lower time cells, which start as "__:__".
	 */
	public class RepData{
		
		public String iLla;
		public String iLlu;
		public String iLld;
		public String iRla;
		public String iRlu;
		public String iRld;
		
	}
}
