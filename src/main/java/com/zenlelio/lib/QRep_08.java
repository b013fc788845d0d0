/*
 * Shows a read-only list of changed or deleted records for the configured department and year.
 * onCreate sends UID, QDEPT and QYEARS to a PHP endpoint on a background thread, but only when the
 * IMPORT setting is 1 and the device is online; otherwise the screen closes. The reply goes to
 * mHandlerQDR_81 on the UI thread. A reply carrying the "_okok" marker starts an FTP download of a
 * semicolon-delimited CSV file, which is parsed into RepData rows in ReportAdapter.mList and drawn
 * with the list_posh layout. The four spare buttons are hidden, and only the exit button acts.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.ArrayList;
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

public class QRep_08 extends Activity{
	int Wwidth,Wheight;
	String[] bttns;
	DatePicker dp1,dp2;	
	ReportAdapter mAdapter = null;	
	TextView mTextDuration = null;
	/**
	 * Read once, when the activity object is built; only the value 1 enables the online query, and
	 * any other value makes onCreate finish at once.
	 */
	int of_line=Utilis.toInt(Utilis.getIni(QRep_08.this,"SYS","IMPORT",3));
	/**
	 * Labels picked by the first digit of CSV field 4; index 0 is blank, and a digit above 4
	 * throws, which ends the parse.
	 */
	String[] Mknd={"","廠進","出貨","銷貨","員購"};		
	String clouds="http://"+Utilis.getIni(QRep_08.this,"SYS","IMPORT",1)+ File.separator +Utilis.getIni(QRep_08.this,"SYS","IMPORT",2)+ File.separator,uriAPI1=clouds+"qrep08_1.php";
	protected static final int REFRESH_DATA=1;
	/**
	 * Department key made by joining DEPT entries 1 and 2; it is sent as QDEPT and is also part of
	 * the CSV file name, so both uses must agree.
	 */
	String bankn=Utilis.getIni(QRep_08.this,"SYS","DEPT",1)+Utilis.getIni(QRep_08.this,"SYS","DEPT",2);
	public ProgressDialog myDialog = null;		
	final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(QRep_08.this,"SYS","YEAR",7);	
	int nKind=30;
	String btns=null;			
	ListView mListView = null;		
	ExpandableListView mExpandListView = null;		
	int tableHeight= 30;
	int tabless = 6;
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep08);		
		mTextDuration = (TextView) findViewById(R.id.text_duration);
    	Button button01   = (Button) findViewById(R.id.btn_exit);button01.setOnClickListener(new MainClick());	
    	((Button) findViewById(R.id.btn_btn1)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn2)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn3)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btn_btn4)).setVisibility(View.INVISIBLE);
		
	    mListView  = (ListView) findViewById(R.id.list_item);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);	
		if(Utilis.haveInternet(this) && of_line==1) {
			
			// Values and parameter names are built as two parallel ';'-joined strings and then
			// split back, so index x of each array forms one pair; a value containing ';' would
			// shift every later pair.
			StringBuffer bfstr=new StringBuffer();		StringBuffer bfstrF=new StringBuffer();
	   		bfstr.append(Utilis.getIni(QRep_08.this,"SYS","IMPORT",2)).append(";");bfstrF.append("UID").append(";");
	   		bfstr.append(bankn).append(";");bfstrF.append("QDEPT").append(";");
	   		bfstr.append(Utilis.getIni(QRep_08.this,"SYS","YEAR",1)+Utilis.getIni(QRep_08.this,"SYS","YEAR",2));bfstrF.append("QYEARS");
			// split drops trailing empty strings, so an empty QYEARS value leaves fields with two
			// entries while fieldFs keeps three.
			final String[] fields=bfstr.toString().split(";");         final String[]  fieldFs=bfstrF.toString().split(";");
			// Modal spinner; it is dismissed in the worker's finally block whatever the outcome.
			myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
			new Thread(){
				@Override
			    public void run() {
			      try{ 		            	
				      HttpPost httpRequest =new HttpPost(uriAPI1);
				      Log.i("DOWNLOAD_2","呼叫執行緒PHP___到此一遊"+uriAPI1);
				      List<NameValuePair> params=new ArrayList<NameValuePair>();	            			             
			          // The loop is bounded by fields.length, so a dropped trailing empty value
			          // simply leaves out its parameter name.
			          for(int x=0;x<fields.length;x++)params.add(new BasicNameValuePair(fieldFs[x],fields[x]));
			          try{		            	
				              httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				              HttpResponse httpResponse =new DefaultHttpClient().execute(httpRequest);
				              // Only a 200 reply is passed on; other statuses and exceptions just
				              // log, and the list stays empty.
				              if(httpResponse.getStatusLine().getStatusCode()==200){
				            	  String strResult=EntityUtils.toString(httpResponse.getEntity());
				            	  // Hands the body to the handler, so the adapter is only updated
				            	  // from the handler's side.
				            	  mHandlerQDR_81.obtainMessage(REFRESH_DATA,strResult).sendToTarget();
				              }
				         }catch(Exception e){
				        	 e.printStackTrace();
				         }
			      }catch(Exception e){e.printStackTrace();
			      }finally{myDialog.dismiss();}
			   }
			}.start();		
		}else finish();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
    class MainClick implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
		    // Every click vibrates before the switch runs; only btn_exit has an action.
		    int id = v.getId();       Utilis.runVibrate(QRep_08.this);
	    	switch(id) {		    				    
		    	case R.id.btn_exit:QRep_08.this.finish();break;
	        }
	    }
    }	
	// 定义我们的Handler 事件   
    Handler mHandlerQDR_81 = new Handler() {
	// Only REFRESH_DATA is handled; other message codes are ignored.
	@Override		    	  
        public void handleMessage(Message msg) 
            {String Hresult=null;
            switch (msg.what) {
              case REFRESH_DATA:
	                if (msg.obj instanceof String) Hresult = (String) msg.obj;	                
	                Log.i("DOWNLOAD_5","QRep_08_1"+Hresult);
	                // The marker must appear after index 2, so a null reply, or one that starts
	                // with the marker, is ignored.
	                if(Hresult!=null && Hresult.indexOf("_okok")>2) {
	                	// Cleared before the download, so a failed transfer shows an empty list
	                	// rather than old rows.
	                	if (mAdapter.mList != null) mAdapter.mList.clear();
	                	
	                	String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(QRep_08.this,"SYS","YEAR",7)+File.separator+"AA0_"+bankn+"_QHEAD_DEL.csv";
            			File localFileH = new File(FileH); 
            			
						// The server path is the local path with the external-storage root plus
						// /zenlelio/ swapped for /, e.g. <root>/zenlelio/q/AA0_X_QHEAD_DEL.csv
						// becomes /q/AA0_X_QHEAD_DEL.csv; a path without that prefix is sent
						// unchanged.
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/", "/");
						// FTP on port 21, with host, user and password taken from IMPORT entries
						// 1, 4 and 5; the lambda receives whether the transfer succeeded.
						DBCloud.ftpDownloadAndSaveFile(QRep_08.this,Utilis.getIni(QRep_08.this,"SYS","IMPORT",1),21, Utilis.getIni(QRep_08.this,"SYS","IMPORT",4),Utilis.getIni(QRep_08.this,"SYS","IMPORT",5), serverFileH, localFileH,success1 -> {
						        try {
						        	if (success1 && localFileH.exists()) {
				                		int ch;StringBuilder buffersT=new StringBuilder();		String encodout="UTF8";
				                	    FileInputStream fis=new FileInputStream(localFileH);		InputStreamReader isr=new InputStreamReader(fis,encodout); Reader in=new BufferedReader(isr);
				                		while ((ch = in.read()) > -1) {buffersT.append((char)ch);				                			
				                			if(buffersT.toString().indexOf("SSSS\r\n")>0){
				                				// Removes the trailing CRLF, so the last field of
				                				// the split is the SSSS marker itself.
				                				String fields=buffersT.toString().substring(0, buffersT.toString().length()-2);	
				                				String[] arrayField = fields.toString().split(";"); 
				                				
	                							RepData data = new RepData();	                							
	                							// Needs at least 16 fields: 0-1 top-left, 10-11
	                							// top-right, 5-7 middle-left, 12 middle-right, 8-9
	                							// bottom-left, 14, 15 and 4 bottom-middle, 2-3
	                							// bottom-right; a shorter record throws and stops
	                							// parsing of the rest of the file.
	                							data.iFormdate = arrayField[1];
	                							data.iTopLeft = arrayField[0]+"/No: "+arrayField[1];
	                							data.iTopRight ="應"+arrayField[10]+"/現"+arrayField[11];	                				
	                				   			data.iMLeft = arrayField[5]+"店/"+arrayField[6]+"/"+arrayField[7];
	                				   			data.iMRight = "ATM刷"+arrayField[12];	                				   			
	                				   			data.iDLeft = "經手"+arrayField[8]+"/"+arrayField[9];
	                				   			// A flag of Y2 in any case picks the 刪了 label, and
	                				   			// anything else picks 改了; e.g. field 4 "2..." with
	                				   			// field 15 "y2" gives field 14 + "刪了:" + Mknd[2].
	                				   			if(!arrayField[15].equalsIgnoreCase("Y2")) data.iDMiddle = arrayField[14]+"改了:"+Mknd[Utilis.toInt(arrayField[4].substring(0, 1))];
	                				   			else data.iDMiddle = arrayField[14]+"刪了:"+Mknd[Utilis.toInt(arrayField[4].substring(0, 1))];
	                				   			// Field 3 must have at least 10 characters, or
	                				   			// substring throws.
	                				   			data.iDRight = "("+arrayField[3].substring(0, 10)+")"+arrayField[2];
	                				   			mAdapter.mList.add(data);
	                				   			// Emptied so the next record is matched from a clean
	                				   			// buffer; without this, the marker test would
	                				   			// succeed on every later character.
	                				   			buffersT.delete(0, buffersT.toString().length());
	                			            }
	                				   }
				                		in.close();			                	    
			            		}			            	
						        } catch (Exception e) {		        		
						            Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());		        		
						        }
						    	// Runs whether parsing succeeded or not, so the cleared or partly
						    	// filled list is always redrawn.
						    	mAdapter.notifyDataSetChanged();
	        		        });
						
						
	                }
	                break;	              	                	              
		    }  
        }
  }; 	
    
    
    private class ReportAdapter extends BaseAdapter {
		/**
		 * Filled only by the handler; getView reads it by position.
		 */
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;
		public ReportAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		//傳回一個 RepData物件
		public RepData getData(int Position) {
			return mList.get(Position);
		}
		public int getCount() {
			return mList.size();/*傳到View上的資料筆數 */
		}
		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			/*用來初始元件項目 */
			ViewHolder holder;
			// A row view is inflated only once; the holder stored in its tag saves the
			// findViewById calls when the view is reused.
			if (convertView == null) {
				/*　把list_posh的view資源給convertView*/
				convertView = mInflater.inflate(R.layout.list_posh, null);
				/*新增一個存放元件的容器*/
				holder = new ViewHolder();
				/*把convertView的元件放在容器裡*/
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);holder.imageItem.setVisibility(View.GONE);
				holder.textTopLeft = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textTopRight = (TextView) convertView.findViewById(R.id.text_pimpo);	
				holder.textMLeft = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMRight = (TextView) convertView.findViewById(R.id.text_pmoney);	
				holder.textDMiddle = (TextView) convertView.findViewById(R.id.text_pnumber);	
				holder.textDLeft= (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textDRight = (TextView) convertView.findViewById(R.id.text_pcompany);
				/*綑綁這個元件容器*/ 
				convertView.setTag(holder);
			} else{
				/*把ViewHolder容器物件拿出來給holder*/
				holder = (ViewHolder) convertView.getTag();
			}
			new DecimalFormat("0.00");
			/*　傳入第position個 RepData物件的資料給 data */
			RepData data = mList.get(position);
			/*　設定每個items的對像*/
			holder.textTopLeft.setText(data.iTopLeft);	
			holder.textMLeft.setText(data.iMLeft);
			holder.textDLeft.setText(data.iDLeft);
			holder.textDRight.setText(data.iDRight);
			holder.textMRight.setText(data.iMRight);
			holder.textDMiddle.setText(data.iDMiddle);
			holder.textTopRight.setText(data.iTopRight);
	
			return convertView;
		}


		private class ViewHolder {
			/*這邊則是宣告元件物件*/
			ImageView imageItem;		
			TextView textTopLeft;
			TextView textTopRight;			
			TextView textMLeft;
			TextView textMRight;
			TextView textDLeft;
			TextView textDRight;
			TextView textDMiddle;						
		}
	}
	public class RepData {
		public String iTopLeft;		
		public String iTopRight;	
		public String iMLeft;
		public String iMRight;
		public String iDLeft;
		public String iDRight;
		public String iDMiddle;
		public int iSort;	
		public String iUnit2,iFormdate;
		public String iPic;
	}	
}
