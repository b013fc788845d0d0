/*
 * Shows customers of one trade kind in a checkbox list, for picking recipients of a picture, text
 * message or email send. onCreate reads the mode and kind from the intent, then queries the qcust
 * table for rows whose mode column is 1. If none match, it first writes that column for every
 * customer from their picture, mobile or email data, then finishes. The title button steps through
 * the mode's three columns and reloads the list each time. The save dialog copies the checkboxes
 * into the second or third column, and send serializes the checked rows to a file for the next
 * screen.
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

/**
 * Every handler reads the shared fields list, dismode and dispk, so the shown rows, the checkbox
 * column and the column saved to all come from the same mode and step.
 */
public class CustActivity extends Activity{

	Button tv = null;
	ListView lv = null;
	Button btn_selectAll = null;
	Button btn_send = null;
	Button btn_save = null;
	Button btn_calcel = null;
	Button btn_exit = null;
	private  MyAdapter1  adapter1;
	private List<HashMap<String, Object>> albun_list = null;
	/**
	 * Directory that holds cu_albun.lst; onCreate creates it before any send writes there.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio";
	
	int version = 1;
	int records = 0;
	Bundle bundle;
	/**
	 * Cursor shared by onCreate and the title handler; each query replaces it before
	 * showCheckBoxListView reads it.
	 */
	Cursor cs;

	String columnNames[] = {"CUSTNO","CUSTNAME","MOBIL","DISCOUNT",
							"EMAIL","COUNTRY","PIC","TRADETYPE",
							"C1","C2"};
	/**
	 * One row per mode (0, 1, 2). Column 0 holds the flag onCreate derives, and columns 1 and 2
	 * are the lists the save dialog writes; dispk picks the one being shown.
	 */
	String displays[][] = {{"C1","C2","C3"},
			 			   {"S1","S2","S3"},
			 			   {"M1","M2","M3"}
			};
	/**
	 * Filled from string resources in onCreate; a row's TRADETYPE of 1 to 6 picks entry
	 * TRADETYPE-1.
	 */
	private static final String[] tradeStr = {"","","","","",""};
	/**
	 * Parallel to mCountryIdList: a country's name sits at the same index as its _ID, as
	 * getCountryData fills them.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    /**
     * Row maps behind the list view, rebuilt by showCheckBoxListView; the checkbox state lives in
     * each map's item_cb.
     */
    private List<HashMap<String, Object>> list = null;
    
	/**
	 * Setup order matters: dismode and mKind must be set and the country lists loaded before the
	 * first query, because showCheckBoxListView reads them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainact);
		File myFilepath = new File(filepath);
		if (!myFilepath.exists()) 
			myFilepath.mkdirs();
		tv = (Button)findViewById(R.id.tv);
		lv = (ListView)findViewById(R.id.lv);
		btn_selectAll = (Button)findViewById(R.id.selectall);
		btn_send = (Button)findViewById(R.id.btn_send);
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_calcel = (Button)findViewById(R.id.cancel);
		btn_exit = (Button)findViewById(R.id.btn_exit);

		// dismode defaults to 1 when the intent lacks Qcustf; mKind has no default, so its first
		// character is needed for the TR filter below.
		this.dismode = this.getIntent().getIntExtra("Qcustf", 1);
		this.mKind = this.getIntent().getStringExtra("Qcust_qkind");
		dismodeS[0][0]=getResources().getText(R.string.str_album_send1).toString();
		dismodeS[0][1]=getResources().getText(R.string.str_album_send2).toString();
		dismodeS[0][2]=getResources().getText(R.string.str_album_send3).toString();
		dismodeS[1][0]=getResources().getText(R.string.str_sms_send1).toString();
		dismodeS[1][1]=getResources().getText(R.string.str_sms_send2).toString();
		dismodeS[1][2]=getResources().getText(R.string.str_sms_send3).toString();
		dismodeS[2][0]=getResources().getText(R.string.str_mail_send1).toString();
		dismodeS[2][1]=getResources().getText(R.string.str_mail_send2).toString();
		dismodeS[2][2]=getResources().getText(R.string.str_mail_send3).toString();
		
		tradeStr[0]= getResources().getText(R.string.str_trade_0).toString();
		tradeStr[1]= getResources().getText(R.string.str_trade_1).toString();
		tradeStr[2]= getResources().getText(R.string.str_trade_2).toString();
		tradeStr[3]= getResources().getText(R.string.str_trade_3).toString();
		tradeStr[4]= getResources().getText(R.string.str_trade_4).toString();
		tradeStr[5]= getResources().getText(R.string.str_trade_5).toString();
		getCountryData(this);
		dispk = 0;
		tv.setText(dismodeS[dismode][dispk]);
		SQLiteDatabase db = Utilis.getDB(CustActivity.this);
		columnNames[8] = displays[dismode][0];columnNames[9] = displays[dismode][dispk];
		StringBuffer  buf=new StringBuffer();
		buf.append("Select * from qcust");
		// Example: dismode 1 and mKind "B..." give "Select * from qcust where S1=1 and TR='B0'".
		buf.append(" where "+displays[dismode][0]+"=1 and TR='"+
					           mKind.substring(0, 1) + "0'");
		cs = db.rawQuery(buf.toString(), null);
		int records = cs.getCount();
		// Rows found: list them. None found: the else branch derives the flag column for this kind
		// and closes the screen.
		if(records != 0){
			showCheckBoxListView(cs);
			db.close();
			cs.close();
		    } else {
		    // Reuses the same buffer, emptied, for the unfiltered query of all customers of this
		    // kind.
		    buf.delete(0,buf.toString().length());
			buf.append("Select * from qcust");
			buf.append(" where TR='"+mKind.substring(0,1) + "0'");
			buf.append(" order by CUSTNAME ");
			cs = db.rawQuery(buf.toString(), null);
			records = cs.getCount();
			// One ContentValues serves every row; each pass puts the same key, which overwrites
			// the previous value, so the update only ever writes the flag column.
			ContentValues value = new ContentValues();
			while( cs.moveToNext() ){
				String[] whereArgs = { cs.getString(cs.getColumnIndex("CUSTNO"))};
				// Picture mode: the flag is 1 only when the file named in PIC exists on the
				// device.
				if(dismode == 0){
					File imageFile = new File(cs.getString(cs.getColumnIndex("PIC")));
					if(imageFile.exists())
			    	       value.put(displays[dismode][0],"1");
			    	      else
			    	       value.put(displays[dismode][0],"0");
					}
					else
						if(dismode == 1){
							// Text mode: a MOBIL of 10 or more characters counts, so "0912345678"
							// gives 1 and a 9-character number gives 0.
							if(cs.getString(cs.getColumnIndex("MOBIL")).length()>=10)
								   value.put(displays[dismode][0],"1");
								  else
									   value.put(displays[dismode][0],"0");
							}
							else if(dismode == 2){
								             // Email mode uses a strict bound: an EMAIL of 11 or
								             // more characters gives 1, and exactly 10 gives 0.
								             if(cs.getString(cs.getColumnIndex("EMAIL")).length()> 10)
								            	 value.put(displays[dismode][0],"1");
									         else
							            	     value.put(displays[dismode][0],"0"); 
                                  }
								 db.update("qcust", value, "CUSTNO=?", whereArgs);	
								}
								   db.close();
								   cs.close();
								   // The activity finishes after writing the flags, so the list
								   // only appears on a later launch, when the query above finds
								   // rows.
								   this.finish();
								}
		
		// Marks every row as checked in the maps, then has the adapter rebind so the checkboxes
		// follow; btn_calcel below does the same with false.
		btn_selectAll.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {      
	            for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = list.get(i);
					if (map != null) {
						map.put("item_cb", true);
					}
                    list.listIterator(i);
				}
                adapter1.notifyDataSetChanged();
            }                 
        });   
		
		btn_calcel.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {      
	            for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = list.get(i);
					if (map != null) {
						map.put("item_cb", false);
					}
                    list.listIterator(i);
				}
                adapter1.notifyDataSetChanged();
            }                 
        });   

		// Saving goes through a two-item dialog; mListener1 gets the chosen index, 0 or 1, and the
		// list to write.
		btn_save.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) { 				
        		String dlgMenu[] = new  String[2]; 
        		dlgMenu[0] = getResources().getText(R.string.str_m_tovip).toString();
        		dlgMenu[1] = getResources().getText(R.string.str_m_totmp).toString();
        		new AlertDialog.Builder(CustActivity.this)
        				.setTitle(getResources().getText(R.string.str_m_tosel).toString())
        				.setItems(dlgMenu, mListener1)
        				.setPositiveButton(R.string.str_cancel,
    							new DialogInterface.OnClickListener() {
    								// Empty handler: the button only dismisses the dialog, and
    								// nothing is written.
    								public void onClick(DialogInterface dialog,
    										int which) {
    								}
    							}).show();
            }                 
        });   

		btn_exit.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {   
            	finish();
            }                 
        });   

		// Steps dispk to the next column of the current mode that has rows. After dispk 2, or when
		// no later column has rows, it goes back to column 0.
		tv.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {   		    		 
            	boolean serched = false;
            	// Example for dismode 1 at dispk 0: it tries S2, then S3 if S2 is empty, and if
            	// both are empty it falls back to S1 below.
            	while(dispk < 2){
                  dispk++;		
        		  columnNames[8] = displays[dismode][0];columnNames[9] = displays[dismode][dispk];
        		  SQLiteDatabase db = Utilis.getDB(CustActivity.this);
        		  StringBuffer  buf=new StringBuffer();
        	      buf.append("Select * from qcust");
        	      buf.append(" where " + displays[dismode][dispk] + "=1 "
        	    		                + "and TR='" + mKind.substring(0,1) + "0'");
        	      cs = db.rawQuery(buf.toString(), null);
        	      // Empty column: the loop skips it and tries the next dispk.
        	      if(cs.getCount()==0){
        	    	  db.close();cs.close();
        	    	  continue;
        	      }else{
        		      if(dispk == 0)
        		    	  btn_save.setText(getResources().getText(R.string.str_m_ins).toString());
        		      else
         		    	  btn_save.setText(getResources().getText(R.string.str_m_sav).toString());  
        		      tv.setText(dismodeS[dismode][dispk]); 
                      // Empties the old list before the new one is built, because
                      // showCheckBoxListView only sets an adapter when the cursor has rows.
                      list.clear();
                      serched = true;
        		      showCheckBoxListView(cs);
        		      break;
        	         }
            	}
            	// Fallback to column 0, whose rows onCreate already found. The save button text
            	// goes back to the column-0 label.
            	if(serched ==false){
            	      dispk = 0;
            	      SQLiteDatabase db = Utilis.getDB(CustActivity.this);
            	      StringBuffer  buf=new StringBuffer();
            	      buf.append("Select * from qcust"); 
            	      buf.append(" where " + displays[dismode][dispk] + "=1 "
            	    		                  + "and TR='" + mKind.substring(0,1) + "0'");
            	      cs = db.rawQuery(buf.toString(), null);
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
            public void onClick(View v) {   
		       		// Collects the checked rows into new maps, one per row; keyString maps
		       		// positions to the row-map keys built by showCheckBoxListView.
		       		String myFilePath = filepath + "/cu_albun.lst";
		       		File f_src = new File(myFilePath);
		    		String[] keyString =
	    				new String[] { "item_tv", "item_tv1", "item_tv2","item_tv3",
		    			     "item_tv4", "item_tv5", "item_iv", "item_cb", "item_tv6" };
		    		albun_list = new ArrayList<HashMap<String, Object>>();
		    		// Text and email modes keep contact fields. Picture mode keeps the same row
		    		// values under the eprice, ecolor and esize keys.
		    		if(dismode > 0){
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, Object> map = (HashMap<String, Object>) list.get(i);
						HashMap<String, Object> maps = new HashMap<String, Object>();
						if (map != null) {
							boolean cbox = (Boolean)map.get(keyString[7]);
							if(cbox== true ){
								maps.put("eno", (String) map.get(keyString[0]));
								maps.put("ename", (String) map.get(keyString[1]));
								maps.put("emobil", (String) map.get(keyString[2]));
								maps.put("eemail", (String) map.get(keyString[4]));
								maps.put("ebars", (String) map.get(keyString[0])+","
												+(String) map.get(keyString[1])+","
												+(String) map.get(keyString[2])+","
												+(String) map.get(keyString[4]));
								maps.put("epics", (String) map.get(keyString[8]));
								albun_list.add(maps);
							}
						}
					}
		    		}
		    		else{
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = (HashMap<String, Object>) list.get(i);
							HashMap<String, Object> maps = new HashMap<String, Object>();
							if (map != null) {
								boolean cbox = (Boolean)map.get(keyString[7]);
								if(cbox== true ){
									maps.put("eno", (String) map.get(keyString[0]));
									maps.put("ename", (String) map.get(keyString[1]));
									// In picture mode eprice carries MOBIL, ecolor the country and
									// trade text, and esize EMAIL.
									maps.put("eprice", (String) map.get(keyString[2]));
									maps.put("ecolor", (String) map.get(keyString[3]));
									maps.put("esize", (String) map.get(keyString[4]));
									maps.put("ebars", (String) map.get(keyString[0])+","
													+(String) map.get(keyString[1])+","
													+(String) map.get(keyString[2])+","
													+(String) map.get(keyString[4]));
									maps.put("epics", (String) map.get(keyString[8]));
									albun_list.add(maps);
								}
							}
						}				
		    		}
		    		// Checked rows are written as one serialized ArrayList of HashMaps to
		    		// cu_albun.lst. With nothing checked, an empty list is written, and the next
		    		// screen below is still started with its path.
		    		if( albun_list != null){
						try {
							FileOutputStream istream = new FileOutputStream(myFilePath);
							ObjectOutputStream  os = new ObjectOutputStream(istream);
							if(albun_list != null)
									{
								os.writeObject(albun_list);
									}
							os.close();
							istream.close();
			   			}catch(Exception e){
							   ;
						}
					  }
					// The file path is passed inside a comma-separated extra: "Mkqrs" gets Mkqr's
					// seven fields, path + ",Cust,2,,,,0" (no user or dates, xMode 0) for mode 0,
					// and "Qsms" gets path + ",sms" or ",email" for modes 1 and 2.
					if(dismode == 0 ){
						  Bundle ed1 = new Bundle();
						  Intent intent=new Intent();
						  Bundle bundle= new Bundle();
						  bundle.putString("Mkqrs",myFilePath+",Cust,2,,,,0");
						  intent.setClass(CustActivity.this, Mkqr.class);
						  intent.putExtras(bundle);
						  startActivity(intent); 
					}
					else if(dismode == 1 ){
    			            Intent intent=new Intent();
    			  		    bundle= new Bundle();
   	 		                bundle.putString("Qsms",myFilePath+",sms");
    			            intent.setClass(CustActivity.this,Qsms_one.class);
    			            intent.putExtras(bundle);
    			            startActivity(intent);
					}
					else if(dismode == 2 ){
	    			    Intent intent=new Intent();
	    			    bundle= new Bundle();
	    	 		    bundle.putString("Qsms",myFilePath+",email");
	    			    intent.setClass(CustActivity.this,Qsms_one.class);
	    			    intent.putExtras(bundle);
	    			    startActivity(intent);
					}
			 }           
         });   
	}	
	
	/**
	 * Clears and refills the two parallel country lists in _ID order; showCheckBoxListView later
	 * turns a customer's COUNTRY id into a name through them.
	 */
	public void getCountryData(Context context){
		if(mCountryIdList != null ) mCountryIdList.clear() ;
		if(mCountryList != null ) mCountryList.clear() ;	
	    SQLiteDatabase dbc = Utilis.getDB(context);   
	    // PIC is selected but not read; rows are read by index, with moveToFirst before the loop
	    // and moveToNext after each row.
	    Cursor cursor = dbc.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
	    if (cursor != null) { 
	       try { 
	           if (cursor.getCount() > 0) { 
	              cursor.moveToFirst(); 
	              for (int i = 0; i < cursor.getCount(); i++) { 
	                 int id = cursor.getInt(cursor.getColumnIndex("_ID"));
	                 String name = cursor.getString(cursor.getColumnIndex("NAME"));
	                 mCountryIdList.add(id);
	                 mCountryList.add(name);
	                 cursor.moveToNext(); 
	               } 
	            }  
	          } catch (Exception e) {} 
	     }
	     dbc.close();
	     cursor.close();
	}

  /**
   * Builds a fresh list with one map per cursor row, leaving the cursor at its end. The caller
   * still owns the cursor and closes it.
   */
  public void showCheckBoxListView(Cursor cursor) {
		list = new ArrayList<HashMap<String, Object>>();	
		while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();	
				map.put("item_tv", cursor.getString(cursor.getColumnIndex("CUSTNO"))); 
				map.put("item_tv1", cursor.getString(cursor.getColumnIndex("CUSTNAME")));
				map.put("item_tv2",cursor.getString(cursor.getColumnIndex("MOBIL")));
				int gtrade = cursor.getInt(cursor.getColumnIndex("TRADETYPE"));
			    // indexOf finds the position of the COUNTRY id in mCountryIdList, or -1 when the
			    // id is not present.
			    int cindex= mCountryIdList.indexOf(cursor.getInt(cursor.getColumnIndex("COUNTRY")));
			    // Only an index above 0 adds a country name, so the first country by _ID is left
			    // out just like an unknown one.
			    if(cindex >0 )
			    	map.put("item_tv3",mCountryList.get(cindex) + tradeStr[gtrade-1]
						+"("+cursor.getString(cursor.getColumnIndex("DISCOUNT"))+")"
			    		+      getResources().getText(R.string.str_discount));
			    else
			 	    map.put("item_tv3",tradeStr[gtrade-1]
						+"("+cursor.getString(cursor.getColumnIndex("DISCOUNT"))+")"
						+	getResources().getText(R.string.str_discount));	
				map.put("item_tv4",cursor.getString(cursor.getColumnIndex("EMAIL")));
				map.put("item_tv5",cursor.getString(cursor.getColumnIndex("BANKNAME")));
				map.put("item_iv", null);
				// Checked when the shown column, displays[dismode][dispk], holds "1" in any letter
				// case; any other text leaves the box clear.
				map.put("item_cb",(cursor.getString(cursor.getColumnIndex(displays[dismode][dispk])).equalsIgnoreCase("1") ? true:false));
				map.put("item_tv6", cursor.getString(cursor.getColumnIndex("PIC")));
				list.add(map);
				// The adapter and item listener are rebuilt on every row. The one built last
				// covers the whole list, and with no rows the list view keeps its earlier adapter.
				adapter1 = new MyAdapter1(this,list,
					R.layout.mainlist, new String[] { "item_tv", 
						"item_tv1", "item_tv2","item_tv3","item_tv4",
						"item_tv5", "item_iv","item_cb","item_tv6" }, 
						new int[] {R.id.item_tv,R.id.item_tv1, R.id.item_tv2,
						R.id.item_tv3,R.id.item_tv4,R.id.item_tv5,R.id.item_iv,
						R.id.item_cb,R.id.item_tv6 });
				lv.setAdapter(adapter1);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Row clicks reach the checkbox through the ViewHolder that getView stores
						// as the row's tag. The toggled state is then copied into the row's map so
						// later actions see it.
						MyAdapter1.ViewHolder holder = (MyAdapter1.ViewHolder) view.getTag();
						holder.cb.toggle();
						HashMap<String, Object> map = (HashMap<String, Object>) list.get(position);
						if (map != null) {
							if (holder.cb.isChecked() == true) {	
								map.put("item_cb", true);
							} else {
								map.put("item_cb", false);			
							}
							list.listIterator(position);
						}
					}
				});
		}
	}

	/**
	 * Binds the row maps to the mainlist layout by key position, so the from array must keep the
	 * order used in showCheckBoxListView. The bound keys are 0 to 5 for text, 7 for the checkbox
	 * and 8 for the picture path.
	 */
	static  public class MyAdapter1 extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;
		private List<HashMap<String, Object>> list = null;
		private String[] keyString = null;
		private String itemString = null;
		private Bitmap itemBitmap = null;
		private Boolean itemBoolean = true;

		private int[] idValue = null;

		/**
		 * Copies the key and id arrays into its own arrays but keeps a reference to the caller's
		 * list, so changes to the maps show after notifyDataSetChanged.
		 */
		public MyAdapter1(Context context,
				List<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			this.context = context;
			this.list = data;
			keyString = new String[from.length];
			idValue = new int[to.length];
			System.arraycopy(from, 0, keyString, 0, from.length);
			System.arraycopy(to, 0, idValue, 0, to.length);
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Every item reports id 0; callers here use the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public static HashMap<Integer, Boolean> isSelected;
		/**
		 * Binds one row from its map and returns convertView, building it from the layout when the
		 * list passes none.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// viewHolder is always null at this point, so a new holder is made on every call and
			// the child views are looked up again, whether or not convertView is reused.
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.mainlist, null);
				}
				viewHolder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.item_tv1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.item_tv2);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.item_tv3);
				viewHolder.tv4 = (TextView) convertView.findViewById(R.id.item_tv4);
				viewHolder.tv5 = (TextView) convertView.findViewById(R.id.item_tv5);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.item_iv);
				viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				viewHolder.tv6 = (TextView) convertView.findViewById(R.id.item_tv6);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, Object> map = list.get(position);
			if (map != null) {
				itemString = (String) map.get(keyString[0]);
				viewHolder.tv.setText(itemString);
				itemString = (String) map.get(keyString[1]);
				viewHolder.tv1.setText(itemString);
				itemString = (String) map.get(keyString[2]);
				viewHolder.tv2.setText(itemString);
				itemString = (String) map.get(keyString[3]);
				viewHolder.tv3.setText(itemString);
				itemString = (String) map.get(keyString[4]);
				viewHolder.tv4.setText(itemString);
				itemString = (String) map.get(keyString[5]);
				viewHolder.tv5.setText(itemString);
				itemString = (String) map.get(keyString[8]);
				// A non-empty PIC path without "drawable/" is loaded as a bitmap through
				// Utilis.getLimitBitmap with 30 and 30. If that returns null, the image view is
				// left unchanged.
				if(itemString != null && itemString.length() >0){
					// A path containing "drawable/", an empty path and a null path all show the
					// m053 drawable instead.
					if(itemString.indexOf("drawable/") <0){
					  Bitmap bmp = Utilis.getLimitBitmap(itemString,30,30);
	                  if(bmp != null)
	                	    viewHolder.iv.setImageBitmap(bmp);
					}else
						viewHolder.iv.setImageResource(R.drawable.m053);
				 }
				 else
					 viewHolder.iv.setImageResource(R.drawable.m053);				
				// Unboxes item_cb, which showCheckBoxListView and the select handlers always set
				// to a Boolean.
				itemBoolean = (Boolean) map.get(keyString[7]);
				viewHolder.cb.setChecked(itemBoolean);
				itemString = (String) map.get(keyString[8]);
				viewHolder.tv6.setText(itemString);
			}
			return convertView;
		}

		/**
		 * Holds one row's views; it is stored as the row's tag and read back by the item click
		 * listener.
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
	protected void onResume() {
		super.onResume();
	}
	
	protected void onPause() {			
		super.onPause();
	}
	protected void onDestroy() {		
		super.onDestroy();
		 
	}

	/**
	 * Mode index from the Qcustf extra. It picks a row of displays and dismodeS, which field sets
	 * the flag in onCreate, and which screen the send button starts.
	 */
	int dismode = 0;
	String mKind = null;
	/**
	 * Column step 0 to 2 within the mode's row; it changes only in onCreate and the title button
	 * handler.
	 */
	int dispk = 0;	
	
	/**
	 * Placeholder texts, all replaced from string resources in onCreate before tv shows them.
	 */
	String dismodeS[][] = { {"00","01","02"},
			                {"10","11","12"},
			                {"20","21","22"}
	                      };

	/**
	 * Writes the checkbox states of the shown list into the mode's column 1 (choice 0) or column 2
	 * (choice 1) of qcust, matching rows by CUSTNO.
	 */
	private DialogInterface.OnClickListener mListener1 =
			new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
	                String[] keyString =
    				new String[] { "item_tv", "item_tv1", "item_tv2","item_tv3",
	    			     "item_tv4", "item_tv5", "item_iv", "item_cb", "item_tv6" };                    
					HashMap<String, Object> map = null;
					SQLiteDatabase dbs = Utilis.getDB(CustActivity.this);
					ContentValues value = new ContentValues();	
					// which is the dialog item index, and only 0 and 1 exist. value is cleared per
					// row, so each update writes just the target column.
					switch (which) {	
					case 0:							
						for (int i = 0; i < list.size(); i++) {
							map = (HashMap<String, Object>) list.get(i);
							if (map != null) {
								String[] whereArgs ={(String) map.get(keyString[0])};
								String[] flag= new String[1];
								value.clear();
								// When the list shows column 0, the save only adds: checked rows
								// get "1" and unchecked rows are left as they are.
								if(dispk == 0){
									if ((Boolean) map.get(keyString[7])==true) {
										flag[0]="1";
						    			value.put(displays[dismode][1],"1");
						    		    dbs.update("qcust", value, "CUSTNO=?", whereArgs);			    				
									}
								  }
								  else {
									  // From column 1 or 2, every shown row is overwritten with
									  // "1" or "0". Example: viewing S2 and choosing item 1 makes
									  // S3 match the checkboxes exactly.
									  if((Boolean) map.get(keyString[7])==true){
							    	                 value.put(displays[dismode][1],"1");
									  }
									  else {
						    			     value.put(displays[dismode][1],"0");
									  }
	    				              dbs.update("qcust", value, "CUSTNO=?", whereArgs);
							     }
								}
							}
							break;
	                    // Same rules as choice 0, aimed at displays[dismode][2].
	                    case 1:
					           for (int i = 0; i < list.size(); i++) {
						              map = (HashMap<String, Object>) list.get(i);
						              if (map != null) {
							            String[] whereArgs ={(String) map.get(keyString[0])};
							            String[] flag= new String[1];
							            value.clear();
							            if(dispk == 0){
							        	   if ((Boolean) map.get(keyString[7])==true) {
							        		        flag[0]="1";
						                            value.put(displays[dismode][2],"1");
						    		                dbs.update("qcust", value, "CUSTNO=?", whereArgs);			    				
									       }
								          }
								          else {
								        	   if((Boolean) map.get(keyString[7])==true){
								        		       flag[0]="1";
							    	                   value.put(displays[dismode][2],"1");
								                }
									             else {
						    			                 value.put(displays[dismode][2],"0");
									                     flag[0]="0";
									            }
	    				                        dbs.update("qcust", value, "CUSTNO=?", whereArgs);
							                }
								        }
						          }
					        	break;
					    }
								// One database handle serves all the updates of a save and is
								// closed once, after the switch.
								dbs.close();
								value.clear();				    	 
					}
	};
}
