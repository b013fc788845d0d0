/*
 * Shows the qcust customer rows for one trade group and one delivery mode (album, SMS or email),
 * lets the user tick rows, and then either saves the ticks into flag columns or passes the ticked
 * rows to a sending screen. onCreate reads the mode and kind from the launching Intent and lists
 * rows already flagged in the mode's first column through showCheckBoxListView; if no row is
 * flagged, it seeds that column for every row and finishes. The header button steps through the
 * mode's three flag columns, the save dialog writes ticks through mListener1, and the send button
 * serializes the ticked rows to a file whose path it hands to Mkqr or Qsms_one. The field list is
 * the shared state: showCheckBoxListView replaces it, and the adapter, item clicks, buttons and
 * dialog all read or change its item_cb values.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CopyOfDEMO extends Activity{
	Button tv=null;
	ListView lv=null;	
	Button btn_selectAll=null;
	Button btn_send=null;
	Button btn_save=null;
	Button btn_calcel=null;
	Button btn_exit=null;
	private MyAdapter1 adapter1;
	/**
	 * Rebuilt from the ticked rows on each send; this is the object that gets serialized to the
	 * list file.
	 */
	private List< HashMap<String, Object> > albun_list=null;
	/**
	 * Directory under external storage, created in onCreate if missing; the send button writes
	 * cu_albun.lst inside it.
	 */
	final String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio";
	/**
	 * Holds the latest query cursor; showCheckBoxListView reads it to the end before the caller
	 * closes it.
	 */
	Cursor cs;
	int version=1;
	int records = 0;
	/**
	 * Slots 8 and 9 are overwritten with the mode's first column and the column being shown
	 * whenever the view changes.
	 */
	String[] f1={"CUSTNO","CUSTNAME","MOBIL","DISCOUNT","EMAIL","COUNTRY","PIC","TRADETYPE","C1","C2"};
	/**
	 * qcust flag column names. The row is picked by dismode (0 album, 1 SMS, 2 email, as the
	 * trailing labels say) and the column by dispk, so displays[1][2] is S3.
	 */
	String[][] displays={{"C1","C2","C3"},{"S1","S2","S3"},{"M1","M2","M3"}};//{"相册相关","短信相关","Email相关"};	
	/**
	 * mCountryList and mCountryIdList are parallel: entry i of one names the _ID at entry i of the
	 * other, both in _ID order as getCountryData loads them.
	 */
	private ArrayList<String> mCountryList =new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList =new ArrayList<Integer>();
	/**
	 * Six trade labels, filled from resources in onCreate. The array is static, so every instance
	 * shares it. A TRADETYPE of t selects entry t-1.
	 */
	private static final String[] tradeStr=new String[]{"","","","","",""};
	private List<HashMap<String,Object>> list = null;
	/**
	 * dismode comes from the Qcustf extra and must be 0, 1 or 2, because it indexes displays and
	 * dismodeS; dispk, from 0 to 2, is the column now shown.
	 */
	int dismode=0;	
	String mKind=null;
	int dispk=0;
	Bundle bundle;
	/**
	 * Header labels per mode and column; onCreate replaces these starting values with string
	 * resources before any of them is shown.
	 */
	String[][] dismodeS={{"00","01","02"},{"10","11","12"},{"20","21","22"}};
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainact);
        // Creating the directory here means the send button's FileOutputStream does not fail for
        // want of a parent folder.
        File myFilepath=new File(filepath);
		if (!myFilepath.exists()) {
			myFilepath.mkdirs();
		}
         // tv is a Button used as the header: its label names the column shown, and clicking it
         // moves to the next column.
         tv = (Button)findViewById(R.id.tv);
         lv = (ListView)findViewById(R.id.lv);
         btn_selectAll=(Button)findViewById(R.id.selectall);
         btn_send=(Button)findViewById(R.id.btn_send);
         btn_save=(Button)findViewById(R.id.btn_save);
         btn_calcel=(Button)findViewById(R.id.cancel);
         btn_exit=(Button)findViewById(R.id.btn_exit);
         // A missing Qcustf extra defaults to 1 (SMS). Qcust_qkind must be present and non-empty,
         // because its first character is taken below; that character plus "0" gives the TR
         // filter, so kind "B3" matches TR='B0'.
         this.dismode=this.getIntent().getIntExtra("Qcustf", 1);
         this.mKind=this.getIntent().getStringExtra("Qcust_qkind");
         
         dismodeS[0][0]=getResources().getText(R.string.str_album_send1).toString();
         dismodeS[0][1]=getResources().getText(R.string.str_album_send2).toString();
         dismodeS[0][2]=getResources().getText(R.string.str_album_send3).toString();
         dismodeS[1][0]=getResources().getText(R.string.str_sms_send1).toString();
         dismodeS[1][1]=getResources().getText(R.string.str_sms_send2).toString();
         dismodeS[1][2]=getResources().getText(R.string.str_sms_send3).toString();
         dismodeS[2][0]=getResources().getText(R.string.str_mail_send1).toString();
         dismodeS[2][1]=getResources().getText(R.string.str_mail_send2).toString();
         dismodeS[2][2]=getResources().getText(R.string.str_mail_send3).toString();
         
         tradeStr[0]=getResources().getText(R.string.str_trade_0).toString();
         tradeStr[1]=getResources().getText(R.string.str_trade_1).toString();
         tradeStr[2]=getResources().getText(R.string.str_trade_2).toString();
         tradeStr[3]=getResources().getText(R.string.str_trade_3).toString();
         tradeStr[4]=getResources().getText(R.string.str_trade_4).toString();
         tradeStr[5]=getResources().getText(R.string.str_trade_5).toString();

         // The country lists must be loaded before showCheckBoxListView, which looks up each row's
         // COUNTRY in them.
         getCountryData(this);
         dispk=0;
         // Starts on the mode's first column; for example, dismode 2 shows dismodeS[2][0] and
         // filters on M1.
         tv.setText(dismodeS[dismode][0]);
     	SQLiteDatabase db = Utilis.getDB(this);
         f1[8]=displays[dismode][0];
         f1[9]=displays[dismode][dispk];
      	StringBuffer buf = new StringBuffer();
      	buf.append("Select * from qcust");
         buf.append(" where "+displays[dismode][0]+"=1 and TR='"+mKind.substring(0, 1)+"0"+"'");
      	// Lists only the rows whose first flag column for this mode is 1 and whose TR matches the
      	// kind.
      	cs =db.rawQuery(buf.toString(), null);
      	int records = cs.getCount();
      	if (records!=0){
      		// showCheckBoxListView consumes the whole cursor into list before the database and
      		// cursor are closed.
      		showCheckBoxListView(cs);
      		db.close();
      		cs.close();
      	} else{
      		buf.delete(0, buf.toString().length());
      		buf.append("Select * from qcust");
      		buf.append(" where TR='"+mKind.substring(0, 1)+"0"+"'");
      		buf.append(" order by CUSTNAME ");
      		cs =db.rawQuery(buf.toString(), null);
      		cs.getCount();
      		ContentValues value=new ContentValues();
      		// One ContentValues object is reused; each pass overwrites its single column key, so
      		// each update writes only that column.
      		while(cs.moveToNext())
            {
                String[] f3={cs.getString(cs.getColumnIndex("CUSTNO"))};
                // Seeding rules by mode. Album needs the PIC path to name an existing file. SMS
                // needs a MOBIL of at least 10 characters. Email needs an EMAIL longer than 10
                // characters, so a 10-character address gets 0.
                if (dismode==0){
            	    File dbFileSrc = new File(cs.getString(cs.getColumnIndex("PIC")));
            	    if (dbFileSrc.exists()){
            		    value.put(displays[dismode][0], "1");
            	    }else{
            		    value.put(displays[dismode][0], "0");
            	    }	
                }else if(dismode ==1){
            	    if (cs.getString(cs.getColumnIndex("MOBIL")).length()>=10){
                    value.put(displays[dismode][0], "1");
            	    }else{
            		    value.put(displays[dismode][0], "0");
            	    }
            }else if(dismode ==2){
            	    if (cs.getString(cs.getColumnIndex("EMAIL")).length()>10){
                    value.put(displays[dismode][0], "1");
            	    }else{
            		    value.put(displays[dismode][0], "0");
            	    }
            }
            db.update("qcust", value, "CUSTNO=?", f3);
            }
      	   db.close();
      	   cs.close();
      	   // finish() does not return from onCreate, so the listeners below are still attached
      	   // before the activity closes.
      	   finish();
      	}
         
      	 btn_selectAll.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
                     // 遍历list的长度，设置选项为true
                     for(int i=0;i<list.size();i++){
                    	 	HashMap<String, Object> map=list.get(i);
                    	 	if(map!=null){
                             map.put("item_cb", true);
                     	 }
                        list.listIterator(i);
                     }
                     adapter1.notifyDataSetChanged();
                 }
          });

         btn_calcel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
              // 遍历list的长度，设置选项为false
                     for(int i=0;i<list.size();i++){
                    	    HashMap<String, Object> map=list.get(i);
                    	    if(map!=null){
                             map.put("item_cb", false);
                    	     }
                        list.listIterator(i);
                     }
                     adapter1.notifyDataSetChanged();
             }
         });

         btn_save.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
           	    // Offers two choices: index 0 copies the ticks to the mode's second column and
           	    // index 1 to the third, both handled by mListener1. The cancel button only closes
           	    // the dialog.
           	    String[] dlgMenu =  {getResources().getText(R.string.str_m_tovip).toString(),
          			       getResources().getText(R.string.str_m_totmp).toString()};
           	    AlertDialog dlgMode = new AlertDialog.Builder(CopyOfDEMO.this)
	      	       .setTitle(getResources().getText(R.string.str_m_tosel).toString())
	      	       .setItems(dlgMenu, mListener1)
	         	   .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener(){
	   				@Override
	   				public void onClick(DialogInterface dialog, int which) {
	   				}
	   				}
	          	    )      
	        	   .show();
       }
    });
         
         btn_exit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
           	  // Closes the screen without saving; ticks not saved through the dialog stay only in
           	  // memory.
           	  finish();
         }});
         
         tv.setOnClickListener(new View.OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		 // Advances dispk to the next flag column of this mode that has at least one
        		 // flagged row, and wraps to column 0 when none is left. For example, from dispk 0
        		 // with no S2 rows but some S3 rows, dispk goes to 1 (empty, closed) and then to 2
        		 // (shown).
        		 boolean serched=false;
        		 while(dispk<2){
        			 dispk++;
        			 f1[8]=displays[dismode][0];
        			 f1[9]=displays[dismode][dispk];
        		     	 SQLiteDatabase db = Utilis.getDB(CopyOfDEMO.this);
              	   StringBuffer buf = new StringBuffer();
              	   buf.append("Select * from qcust");
                 buf.append(" where "+displays[dismode][dispk]+"=1 and TR='"+mKind.substring(0, 1)+"0"+"'");
              	   cs =db.rawQuery(buf.toString(), null);
        			 if (cs.getCount()!=0){
        				 // Inside the loop dispk is always at least 1, so this branch sets the
        				 // str_m_sav label; str_m_ins is set only in the wrap-around branch.
        				 if (dispk==0) btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
                         else btn_save.setText(getResources().getText(R.string.str_m_sav).toString());
        				 tv.setText(dismodeS[dismode][dispk]);
        				 // Clearing empties the rows the current adapter points at;
        				 // showCheckBoxListView then builds a new list and a new adapter.
        				 list.clear();
        				 serched=true;
        				 showCheckBoxListView(cs);
        				 break;
        			 }else{
              		    db.close();
              		    cs.close();
        		     }
        		 }
        		 // Reached when no later column had rows, or when dispk was already 2 so the loop
        		 // was skipped. It goes back to column 0, which is listed even if it is empty.
        		 if (serched==false){
        			 dispk=0;
    		     	 SQLiteDatabase db = Utilis.getDB(CopyOfDEMO.this);
              	   StringBuffer buf = new StringBuffer();
              	   buf.append("Select * from qcust");
               buf.append(" where "+displays[dismode][dispk]+"=1 and TR='"+mKind.substring(0, 1)+"0"+"'");
              	   cs =db.rawQuery(buf.toString(), null);
              	   btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
 		           tv.setText(dismodeS[dismode][dispk]);
				       list.clear();
				       showCheckBoxListView(cs);
          		       db.close();
          		       cs.close();        			 
        		 }		 
        	 }
       });

         btn_send.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          	// Every mode uses the same file name, so each send overwrites the previous list.
          	final String myFilePath=filepath+"/cu"+"_albun.lst";
              new File(myFilePath);
            	// Row map keys, in the order showCheckBoxListView fills them; index 7 is the
            	// checkbox state and index 8 is the PIC path.
            	String[] keyString={"item_tv","item_tv1","item_tv2","item_tv3","item_tv4","item_tv5","item_iv","item_cb","item_tv6"};
                albun_list = new ArrayList< HashMap<String, Object> >();
                HashMap<String, Object> maps;
            	// SMS and email modes copy the number, name, mobile and email. Album mode stores
            	// the same item_tv2 and item_tv4 values under eprice and esize and adds item_tv3
            	// as ecolor. Both build ebars as a comma list in the form
            	// number,name,mobile,email.
            	if (dismode>0){
                for(int i=0;i<list.size();i++){
                	HashMap<String, Object> map=list.get(i);
                	maps = new HashMap<String, Object>();
                	if(map!=null){
                		// The unboxing here relies on showCheckBoxListView and the click handlers
                		// always storing a Boolean under item_cb.
                		if ((Boolean)map.get(keyString[7])==true){
                		   maps.put("eno", (String)map.get(keyString[0]));
                		   maps.put("ename", (String)map.get(keyString[1]));
                		   maps.put("emobil", (String)map.get(keyString[2]));
                		   maps.put("eemail", (String)map.get(keyString[4]));
                		   maps.put("ebars", (String)map.get(keyString[0])+","
                		                    +(String)map.get(keyString[1])+","
                		                    +(String)map.get(keyString[2])+","
                		                    +(String)map.get(keyString[4]));
                		   maps.put("epics", (String)map.get(keyString[8]));
                		   albun_list.add(maps);
                		}
                	}
                }
            	}else{
                    for(int i=0;i<list.size();i++){
                    	HashMap<String, Object> map=list.get(i);
                    	maps = new HashMap<String, Object>();
                    	if(map!=null){
                    		if ((Boolean)map.get(keyString[7])==true){
                    		   maps.put("eno", (String)map.get(keyString[0]));
                    		   maps.put("ename", (String)map.get(keyString[1]));
                    		   maps.put("eprice", (String)map.get(keyString[2]));
                    		   maps.put("ecolor", (String)map.get(keyString[3]));
                    		   maps.put("esize", (String)map.get(keyString[4]));
                    		   maps.put("ebars", (String)map.get(keyString[0])+","
                    		                    +(String)map.get(keyString[1])+","
                    		                    +(String)map.get(keyString[2])+","
                    		                    +(String)map.get(keyString[4]));
                    		   maps.put("epics", (String)map.get(keyString[8]));
                    		   albun_list.add(maps);
                    		}
                    	}
                    }
            	}
                // The file is written on every send; with no checked rows it holds an empty list.
                if (albun_list != null){
      			FileOutputStream istream;
      			try {
      				// Writes the whole ArrayList of String maps as one serialized object. Any I/O
      				// failure is caught silently, so the next screen may read an older file or
      				// none.
      				istream = new FileOutputStream(myFilePath);
      				ObjectOutputStream os=new ObjectOutputStream(istream);
      				   if (albun_list != null){
      					   os.writeObject(albun_list);
      				   } 
      				   os.close();
      				   istream.close();
      			} catch (Exception e) {}
                }
                // The target screen receives only the file path plus a tag in one comma string:
                // ",Cust,2" for Mkqr in album mode, and ",sms" or ",email" for Qsms_one.
                if (dismode==0){
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
            	    bundle=new Bundle();
            	    bundle.putString("Mkqrs", myFilePath+",Cust,2");
		    intent.setClass(CopyOfDEMO.this, Mkqr.class);
		    intent.putExtras(bundle);
		    startActivity(intent);                	
                }else if(dismode ==1){
                    Intent intent = new Intent();
            	    bundle=new Bundle();
            	    bundle.putString("Qsms", myFilePath+",sms");
		    intent.setClass(CopyOfDEMO.this, Qsms_one.class);
		    intent.putExtras(bundle);
		    startActivity(intent);
                }else if(dismode ==2){
                    Intent intent = new Intent();
            	    bundle=new Bundle();
            	    bundle.putString("Qsms", myFilePath+",email");
		    intent.setClass(CopyOfDEMO.this, Qsms_one.class);
		    intent.putExtras(bundle);
		    startActivity(intent);
                }
          }
      });
		}
	
	  /**
	   * Reloads the parallel country lists from qc_country in _ID order. On an empty table the
	   * lists stay empty and rows show no country name; a read error stops the filling without any
	   * report.
	   */
	  public void getCountryData(Context context){
		  if (mCountryIdList!=null) mCountryIdList.clear();
			if (mCountryList!=null)  mCountryList.clear();
		  	SQLiteDatabase dbc = Utilis.getDB(context);
		  	StringBuffer buf0 = new StringBuffer();
			buf0.append("select _ID,NAME,PIC from qc_country order by _ID");
			Cursor cursor = dbc.rawQuery(buf0.toString(), null);
			try {
				if (cursor!=null){
					if (cursor.getCount()>0)
					{
						// Steps by count rather than by the result of moveToNext, so each of the
						// getCount rows is read once.
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) 
						{
							int id = cursor.getInt(cursor.getColumnIndex("_ID"));
							String name = cursor.getString(cursor.getColumnIndex("NAME"));
					    	mCountryIdList.add(id);
					    	mCountryList.add(name);
					    	cursor.moveToNext();
						}
					}
				}
			} catch (Exception e){
			}
			dbc.close();
    		cursor.close();
	  }
	  
   
	/**
	 * Builds a new row list from the cursor's current position to its end, so callers must pass a
	 * freshly queried cursor. The ListView and its item-click handler are bound to that new list.
	 */
	public void showCheckBoxListView(Cursor css){
	    list = new ArrayList<HashMap<String, Object>>();
	    HashMap<String, Object> map;
	    while(css.moveToNext())
	    {
	        map = new HashMap<String, Object>();
		    map.put("item_tv", css.getString(css.getColumnIndex("CUSTNO")));
		    map.put("item_tv1", css.getString(css.getColumnIndex("CUSTNAME")));
		    map.put("item_tv2", css.getString(css.getColumnIndex("MOBIL")));
		    int gtrade=css.getInt(css.getColumnIndex("TRADETYPE"));
		    // Only a country index above 0 adds the name: a COUNTRY not in the list (-1) and the
		    // first country in _ID order both give just the trade text. TRADETYPE must be 1 to 6;
		    // with 2 and DISCOUNT 90, item_tv3 reads name + tradeStr[1] + "(90)" + the discount
		    // label.
		    int findex=mCountryIdList.indexOf(css.getInt(css.getColumnIndex("COUNTRY")));
            if (findex>0) {
                map.put("item_tv3", mCountryList.get(findex)+tradeStr[gtrade-1]+
            		"("+css.getString(css.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount));
            }else {
                map.put("item_tv3", tradeStr[gtrade-1]+
            		"("+css.getString(css.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount));
            }
	        map.put("item_tv4", css.getString(css.getColumnIndex("EMAIL")));
	        map.put("item_tv5", css.getString(css.getColumnIndex("BANKNAME")));
	        map.put("item_iv", null);
		    // The checkbox starts ticked when the column being viewed, displays[dismode][dispk],
		    // holds "1" in either letter case.
		    map.put("item_cb", css.getString(css.getColumnIndex(displays[dismode][dispk])).equalsIgnoreCase("1"));
	        map.put("item_tv6", css.getString(css.getColumnIndex("PIC")));
	        list.add(map);
		    // The adapter and listener are recreated for each row over the same list, so after the
		    // loop the last adapter shows every row. With no rows, the ListView keeps its previous
		    // adapter.
		    adapter1=new MyAdapter1(this, list, R.layout.mainlist,
	                new String[]{"item_tv","item_tv1","item_tv2","item_tv3","item_tv4","item_tv5","item_iv","item_cb","item_tv6"},
	                new int[]{R.id.item_tv,R.id.item_tv1,R.id.item_tv2,R.id.item_tv3,R.id.item_tv4,R.id.item_tv5,R.id.item_iv,R.id.item_cb,R.id.item_tv6});
	        lv.setAdapter(adapter1);
	        // Item点击事件
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View view, int position,
	                    long arg3) {
	                // getView always stores a ViewHolder as the row's tag, so this cast holds.
	                MyAdapter1.ViewHolder holder = (MyAdapter1.ViewHolder) view.getTag();
	                // 改变CheckBox的状态
	                holder.cb.toggle();
	                // 将CheckBox的选中状况记录下来
	            	HashMap<String, Object> map=list.get(position);
	                if(map!=null){
	                 	if(holder.cb.isChecked()==true){       				  
	                        map.put("item_cb", true);
	                 	}else{
                            map.put("item_cb",false);
	                 	}
	                     list.listIterator(position);
	                 }
	            }
	        });
	    }
	}

	 /**
	  * Handles the save dialog choice: 0 writes the mode's second flag column and 1 the third, for
	  * each listed row by CUSTNO. While column 0 is shown, only ticked rows are set to 1 and
	  * unticked rows are left alone; while column 1 or 2 is shown, every row is rewritten to 1 or
	  * 0. For example, dismode 1, dispk 0 and choice 0 set S2=1 on ticked rows only.
	  */
	 private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
  	  @Override
  	  public void onClick(DialogInterface dialog, int which) {
      	      String[] keyString={"item_tv","item_tv1","item_tv2","item_tv3","item_tv4","item_tv5","item_iv","item_cb","item_tv6"};
			  SQLiteDatabase db = Utilis.getDB(CopyOfDEMO.this);	
			  ContentValues value=new ContentValues(); 
        	  switch(which){
        	  case 0://to vip
	              for(int i=0;i<list.size();i++){
	             	HashMap<String, Object> map=list.get(i);
	             	if(map!=null){
	             		String[] f3={(String)map.get(keyString[0])};//{"C1","C2","C3"},{"S1","S2","S3"},{"M1","M2","M3"}
	             		String[] v1=new String[1];
	             		value.clear();
		             	if (dispk==0){
		             		if ((Boolean)map.get(keyString[7])==true){
			             		v1[0]="1";
			         		    value.put(displays[dismode][1], "1");
		         		        db.update("qcust", value, "CUSTNO=?", f3);
		             		}
		             	}else{
		             		if ((Boolean)map.get(keyString[7])==true){
			             		value.put(displays[dismode][1], "1");
		             		} else value.put(displays[dismode][1], "0");
		         		    db.update("qcust", value, "CUSTNO=?", f3);
		             	}
	             	}
                 }
	             break;
        	  case 1://to tmp
	              for(int i=0;i<list.size();i++){
	             	HashMap<String, Object> map=list.get(i);
	             	if(map!=null){
	             		String[] f3={(String)map.get(keyString[0])};//{"C1","C2","C3"},{"S1","S2","S3"},{"M1","M2","M3"}
	             		String[] v1=new String[1];
	             		value.clear();
		             	if (dispk==0){
		             		if ((Boolean)map.get(keyString[7])==true){
			             		v1[0]="1";
			         		    value.put(displays[dismode][2], "1");
		         		        db.update("qcust", value, "CUSTNO=?", f3);
		             		}
		             	}else{
		             		if ((Boolean)map.get(keyString[7])==true){
			             		v1[0]="1";
			             		value.put(displays[dismode][2], "1");
		             		}else{
		             			value.put(displays[dismode][2], "0");
		             			v1[0]="0";
		             		}
		         		    db.update("qcust", value, "CUSTNO=?", f3);
		             	}  
	              	}
	              }
	              break;
	           default:break;
          }
  		  // The database is closed only after every row's update has run.
  		  db.close();
  	      value.clear();
     }
  };
    /***************************************************************************/

	public static class MyAdapter1 extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<HashMap<String, Object>> list = null;
		private String[] keyString = null;

		// 存放控件
		private int[] idValue = null;
		private String itemString = null;		
		private Bitmap itemBitmap = null;
		private Boolean itemBoolean = true;
		
		// 用来控制CheckBox的选中状况
		public static HashMap<Integer, Boolean> isSelected;
		
		public MyAdapter1(Context context, List<HashMap<String, Object>> list,
				int resource, String[] from, int[] to) {
			this.context = context;
			this.list = list;
			keyString = new String[from.length];
			idValue = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, idValue, 0, to.length);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; the item click handler works from position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int res = 0;
			// res is fixed at 0, so every call builds a new ViewHolder, finds the views again and
			// stores the holder as the tag; only the inflated convertView is reused.
			if (res == 0) {
				holder = new ViewHolder();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.mainlist,null);
				}				
				holder.tv = (TextView)convertView.findViewById(R.id.item_tv);
				holder.tv1 = (TextView)convertView.findViewById(R.id.item_tv1);
				holder.tv2 = (TextView)convertView.findViewById(R.id.item_tv2);
				holder.tv3 = (TextView)convertView.findViewById(R.id.item_tv3);
				holder.tv4 = (TextView)convertView.findViewById(R.id.item_tv4);
				holder.tv5 = (TextView)convertView.findViewById(R.id.item_tv5);
				holder.iv = (ImageView)convertView.findViewById(R.id.item_iv);
				holder.cb = (CheckBox)convertView.findViewById(R.id.item_cb);
				holder.tv6 = (TextView)convertView.findViewById(R.id.item_tv6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, Object> map = list.get(position);
			if (map != null) {
				itemString = (String) map.get(keyString[0]);
				holder.tv.setText(itemString);				
				itemString = (String) map.get(keyString[1]);
				holder.tv1.setText(itemString);				
				itemString = (String) map.get(keyString[2]);
				holder.tv2.setText(itemString);				
				itemString = (String) map.get(keyString[3]);
				holder.tv3.setText(itemString);
				itemString = (String) map.get(keyString[4]);
				holder.tv4.setText(itemString);
				itemString = (String) map.get(keyString[5]);
				holder.tv5.setText(itemString);
				
        	    itemString = (String) map.get(keyString[8]);
        	    // A non-empty path without "drawable/" is decoded with a 30 by 30 limit. A failed
        	    // decode leaves the image as it was, which on a reused view may be another row's
        	    // image. Empty, null or drawable paths show R.drawable.m053.
        	    if (itemString != null && itemString.length() > 0) {
        	    	    if (itemString.indexOf("drawable/") < 0) {
        	    	        Bitmap bmp = Utilis.getLimitBitmap(itemString, 30, 30);
            		        if (bmp != null) {
            			      holder.iv.setImageBitmap(bmp);
               		        }
        	    	    } else {
                			holder.iv.setImageResource(R.drawable.m053);
        	    	    }
        	      }else {
        		          holder.iv.setImageResource(R.drawable.m053);
        	      }
        	    
	        	// The checkbox is reset from item_cb on every bind, which is why clicks and the
	        	// select buttons must update the map and not only the view.
	        	itemBoolean = (Boolean) map.get(keyString[7]);
	        	holder.cb.setChecked(itemBoolean);				
	        	itemString = (String) map.get(keyString[8]);
				holder.tv6.setText(itemString);				
			}
			return convertView;
		}

		/**
		 * Holds the found views of one row; the item click handler reads cb from it to toggle that
		 * row's checkbox.
		 */
		public class ViewHolder {
			public TextView tv = null;
			public TextView tv1 = null;
			public TextView tv2 = null;
			public TextView tv3 = null;
			public TextView tv4 = null;
			public TextView tv5 = null;
			public CheckBox cb = null;
			public ImageView iv = null;
			public TextView tv6 = null;
		}
	}
	  		
	    /**
	     * These lifecycle overrides only pass through to the superclass; all setup happens in
	     * onCreate.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
	    }
	    
	 
	    @Override
	    protected void onPause() {
	        super.onPause();
	    }
		
	    @Override
    	protected void onDestroy() {
 	        super.onDestroy();
 	    }
 
  
}
