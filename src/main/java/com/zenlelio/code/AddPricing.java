/*
 * Edits one pricing-strategy row of qc_defpri, which holds a country and six price fields P0 to
 * P5. onCreate first loads every qc_country row into parallel lists. In mode 1 it then loads the
 * row named by the "id" extra; in mode 0 it builds a fresh PriceData from the stored defaults or
 * from the first country. mData carries the chosen country and its rate. Changing P0 by typing,
 * through the calculator dialog or by picking a new country rewrites P1 as P0 times that rate.
 * saveData either posts the values to the cloud on a background thread or inserts or updates the
 * local table, depending on connectivity and the IMPORT setting.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.PricingAdapter;
import com.zenlelio.format.DefaultData;
import com.zenlelio.lib.Calculator;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.HashMap;

///////////////////////////////////////////////////////////////////////
//: AddPricing.java
//
//   program 訂價策略編輯
//
///////////////////////////////////////////////////////////////////////
public class AddPricing extends Activity {
    	
	/**
	 * Request code for the country picker; onActivityResult ignores results carrying any other
	 * code.
	 */
	private final int COUNTRY_CODE = 1001;
	/**
	 * Also reset to 0 after a "next" save, so the following save inserts a new row instead of
	 * updating.
	 */
	private int mMode = 0;   //0:新建, 1:修改
	/**
	 * _ID of the row being edited, 0 when creating; it is also sent as the _ID field in the cloud
	 * payload.
	 */
	private int mID = 0;
	/**
	 * Null until onCreate builds it, and left null in mode 1 when mID is 0 or no row matches;
	 * refreshCost then does nothing and saveData refuses to save.
	 */
	private PricingAdapter.PriceData mData = null;	
	
	/**
	 * Both settings are read when the instance is constructed; a nonzero of_line together with a
	 * network connection sends saves to the cloud instead of the local database.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT",3));   //遠端連接
	String mUid = Utilis.getIni(this, "SYS","IMPORT",2);            	 //遠端連接	
	    	
	/**
	 * Index i of mCountryId, mCountryList, mCountryIcon and mCountryRate all describe the same
	 * qc_country row, in _ID order; this map goes from a country id to that index.
	 */
	private HashMap<Integer,Integer> mCountryIdList = new HashMap<Integer,Integer>();
	private ArrayList<Integer> mCountryId = new ArrayList<Integer>();
	private ArrayList<String> mCountryList = new ArrayList<String>();		
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	private ArrayList<Double> mCountryRate = new ArrayList<Double>();
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stores the picked id and rate in mData, shows the picked icon and recomputes P1 with the
        // new rate. Missing extras fall back to id 1 and rate 1.00. If mData is null the
        // assignment throws and the exception is only logged.
        if (requestCode == COUNTRY_CODE) {
			if (resultCode == RESULT_OK) {
	    		String pid = data.getStringExtra("country_pic");
	    		int id = data.getIntExtra("country_id", 1);
	    		double dRate = data.getDoubleExtra("country_rate", 1.00);
	    		try{
	    			mData.rate = dRate;
	    			mData.nCountry = id;
			    	ImageView img = (ImageView)findViewById(R.id.img_country);
					img.setImageDrawable(Utilis.getResourceImage(this, pid));
					refreshCost();
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
			}
        }
    }      

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pricing);
        setTitle("訂價策略編輯");

        mID = getIntent().getIntExtra("id",0);
        mMode = getIntent().getIntExtra("mode",0);            //0:新建, 1:修改
        
        // Must run before getData and the default lookup below, because both translate a country
        // id into an index of the country lists.
        getCountryData(this);

    	if (mMode == 1) {
        	// Mode 1 with id 0 skips loading, leaving mData null.
        	if (mID != 0) getData(this);
    	} else {    		
    		//預設值
    		DefaultData def = DBUtil.Default.getDefaultData(this);
       		mData = new PricingAdapter.PriceData();
    		// With stored defaults, the country comes from them and the rate is the default's bill
    		// rate rather than the qc_country rate.
    		if ( def != null) {
    			mData.nCountry = def.nCountry;
    			mData.country = def.country;
		    	int findex = mCountryId.indexOf(mData.nCountry);
		    	if ( findex >= 0){
			    	ImageView ima = (ImageView)findViewById(R.id.img_country);
		    		ima.setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(findex)));
		    	}		    	
    			mData.rate = def.dBillRate;
    		}else{
		    	// Without defaults the first country row is used, so qc_country must hold at least
		    	// one row; get(0) on an empty list throws.
		    	ImageView ima = (ImageView)findViewById(R.id.img_country);
	    		ima.setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(0)));
       			mData.country = mCountryList.get(0);
       			mData.nCountry = mCountryId.get(0);
    		}
    	}
    	
       	// The edit fields are filled before the P0 watcher is attached below, so loading a stored
       	// row does not overwrite its saved P1 with P0 times the rate.
       	if ((mData != null) && (mMode == 1)){
	    	// A country id missing from qc_country leaves the icon as the layout has it.
	    	int findex = mCountryId.indexOf(mData.nCountry);
	    	if (findex >= 0) {
	    	String pid = mCountryIcon.get(findex);
	    	
	    	ImageView ima = (ImageView)findViewById(R.id.img_country);
			ima.setImageDrawable(Utilis.getResourceImage(this,pid));
	    	}
												    	
		    ((EditText)findViewById(R.id.edit_p0)).setText(""+mData.p0);
		    ((EditText)findViewById(R.id.edit_p1)).setText(""+mData.p1);
		    ((EditText)findViewById(R.id.edit_p2)).setText(""+mData.p2);
		    ((EditText)findViewById(R.id.edit_p3)).setText(""+mData.p3);		    
		    ((EditText)findViewById(R.id.edit_p4)).setText(""+mData.p4);
		    ((EditText)findViewById(R.id.edit_p5)).setText(""+mData.p5);		    
	    }
    	
    	//P0 變動時重算 P1
    	((EditText)findViewById(R.id.edit_p0)).addTextChangedListener(watcherPrice);
    	
    	//接鈕
    	((Button)findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());  		
    	((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
    	((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());    	
    	//國家圖示
    	((ImageView)findViewById(R.id.img_country)).setOnClickListener(new MenuClick());
    }     
       
	//計算機事件
	NumberClick mNumberListener = new NumberClick();
	/**
	 * Vibrates, then opens the calculator for the clicked view's id; showComputer reads and writes
	 * findViewById(id) as an EditText, so this listener may only be attached to EditText views.
	 */
	class NumberClick implements View.OnClickListener {	
		public void onClick(View v) {
			int id = v.getId();			
			Utilis.runVibrate(AddPricing.this);
			showComputer(id);
		}
    }	
  
    class MenuClick implements View.OnClickListener {		
		public void onClick(View v) {
			int id = v.getId();			
			Utilis.runVibrate(AddPricing.this);
			
			// The country icon opens CodeList for a result handled in onActivityResult. Save
			// closes the screen only on success, and exit closes it without saving.
			switch(id) {
				case R.id.img_country:						
					Intent intent = new Intent();
					intent.setClass(AddPricing.this, CodeList.class);
					intent.putExtra("code_mode",0);
					intent.putExtra("edit_mode",1);
					startActivityForResult(intent, COUNTRY_CODE);									
					break;
				case R.id.btn_next:
					if (saveData()){
						// Switches to insert mode while keeping the field contents, so another
						// save adds a second row with the same entries unless they are edited; mID
						// is not reset.
						mMode = 0;
						Toast.makeText(AddPricing.this,"下一筆資料記錄開始",Toast.LENGTH_SHORT).show();
					}					
					break;
				case R.id.btn_save:
					if (saveData()){
						finish();
					}					
					break;							
				case R.id.btn_exit:
					finish();
					break;					
			}					
		}	
    }
   
    //▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲取出▲▲▲▲▲▲▲▲▲▲▲▲▲▲
	public void getData(Context act){
		SQLiteDatabase db =Utilis.getDB(act);
		// Reads the single row whose _ID equals mID; if none matches, mData keeps its previous
		// value.
		Cursor cursor = db.rawQuery("select * from qc_defpri where _id="+mID, null );			
		if (cursor!=null){
			try{						
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					
			    	mData = new PricingAdapter.PriceData();
			    	mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
			    	mData.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
			    	
			    	// A country id absent from qc_country gets the name "NO" and rate 1.00, so P1
			    	// then simply follows P0.
			    	int findex = mCountryId.indexOf(mData.nCountry);
			    	if (findex<0) {
			    		mData.country = "NO";
			    		mData.rate = 1.00;
			    	} else {
				    	mData.country = mCountryList.get(findex);
				    	mData.rate = mCountryRate.get(findex);
			    	}
			    	
			    	// Prices are read as ints, so a stored fractional value loses its fraction
			    	// here.
			    	mData.p0 = cursor.getInt(cursor.getColumnIndex("P0"));
			    	mData.p1 = cursor.getInt(cursor.getColumnIndex("P1"));
			    	mData.p2 = cursor.getInt(cursor.getColumnIndex("P2"));
			    	mData.p3 = cursor.getInt(cursor.getColumnIndex("P3"));	
			    	mData.p4 = cursor.getInt(cursor.getColumnIndex("P4"));
			    	mData.p5 = cursor.getInt(cursor.getColumnIndex("P5"));			
				}				
			} catch(Exception e) {
				e.printStackTrace();			
			} finally {
				cursor.close();
			}			
		}
		// The handle is closed after the cursor, also when the query returned nothing.
		db.close();		
	}	

	public void getCountryData(Context act){		
		// The lists are filled in one pass in _ID order, with one element per row in each list,
		// keeping their indexes aligned.
		if (mCountryIcon!=null) mCountryIcon.clear();
		if (mCountryList!=null) mCountryList.clear();
		
		SQLiteDatabase db =Utilis.getDB(act);
		Cursor cursor = db.rawQuery("select _ID,NAME,PIC,RATE from qc_country order by _ID",null );
		if (cursor!=null){
			try{						
				if (cursor.getCount()>0) {
					cursor.moveToFirst();
					int id;
			    	// Each iteration reads the current row and then advances, so the loop visits
			    	// exactly getCount rows.
			    	for(int cut=0;cut<cursor.getCount();cut++){
			    		id = cursor.getInt(cursor.getColumnIndex("_ID"));			    		
			    		mCountryIdList.put(id,cut);
			    		mCountryId.add(id);
			    		
			    		String pic = cursor.getString(cursor.getColumnIndex("PIC"));
			    		String name = cursor.getString(cursor.getColumnIndex("NAME"));
			    		Double rate = cursor.getDouble(cursor.getColumnIndex("RATE"));
			    		
				    	mCountryIcon.add(pic);
				    	mCountryList.add(name);
				    	mCountryRate.add(rate);
				    	
				    	cursor.moveToNext();
				    }		    	
				}				
			} catch(Exception e) {
				e.printStackTrace();			
			} finally {
				cursor.close();
			}			
		}			
		db.close();
	}		
	    
	//產生計算機
    private void showComputer(final int vid) {    	
		// Builds a calculator dialog seeded with the field's current text; OK writes the result
		// back into the field with id vid, and Cancel leaves it untouched.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View calcu = getLayoutInflater().inflate(R.layout.dlg_computer,null);
		final Calculator calu = new Calculator(this,calcu);
		final TextView print = (TextView)calcu.findViewById(R.id.text_print);
		
		String strValue = ((EditText)findViewById(vid)).getText().toString();
		if ((strValue!=null) && (strValue.length()>0)){
			print.setText(strValue);
		}	
				
		dialog.setView(calcu);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
			    // resultNumber runs first so the display holds the computed value. Any text still
			    // showing an operator after its first character becomes 0: "12+3" turns into "0",
			    // while "-5" is kept because indexOf returns 0. An empty result also becomes "0".
			    calu.resultNumber();			     
			    EditText edit = (EditText) findViewById(vid);
			    try {			    	
				    String result = print.getText().toString();
				    if ((result==null) || (result.length()<=0)) {
				    	print.setText("0");
				    } else {
					    if (result.indexOf("+")>0) {
							print.setText("0");
					    } else  if (result.indexOf("-")>0) {
					    	print.setText("0");
					    } else if (result.indexOf("×")>0) {
							print.setText("0");
					    } else  if (result.indexOf("÷")>0) {
					    	print.setText("0");
					    }				    	
				    }
									
					edit.setText(print.getText().toString());
					
					// Setting edit_p0's text already fires the watcher; this call recomputes P1
					// once more from the final value.
					if (vid == R.id.edit_p0 ) {
				    	refreshCost();
					}					
			    } catch(Exception e) {
			    	e.printStackTrace();
				}
			    calu.clear();
		     }
		});
		
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {}
		});
		dialog.show();	
	}  
    
    /**
     * Recomputes P1 on every change to P0, including each keystroke and every programmatic
     * setText.
     */
    TextWatcher watcherPrice = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
			refreshCost();
		}    	
    };
    
	//計算結果	
	private void refreshCost(){
		// P1 is P0 times mData.rate, truncated toward zero by the int cast. Rate 1.5 with P0 "3"
		// gives 4.5, shown as 4; rate 0.25 with P0 "1000" gives 250.
		if (mData == null) return;
		double d0 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p0)).getText().toString());
		double d1 = mData.rate * d0;
	    ((EditText)findViewById(R.id.edit_p1)).setText(""+(int)d1);	
	}
		
    //▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲存檔▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲
	private boolean saveData(){
		boolean succed = true;
		if (mData == null) {
			Toast.makeText(this,"修改資料失敗", Toast.LENGTH_SHORT).show();
			return false;
		}
				
		// All six fields are parsed as doubles, and DEFPRI is stored with the same value as P0.
		double p0 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p0)).getText().toString());
		double p1 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p1)).getText().toString());
		double p2 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p2)).getText().toString());
		double p3 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p3)).getText().toString());
		double p4 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p4)).getText().toString());
		double p5 = Utilis.toDouble(((EditText)findViewById(R.id.edit_p5)).getText().toString());
					
		ContentValues values = new ContentValues();
		values.put("DEFPRI", p0);
		values.put("COUNTRY",mData.nCountry);	
		values.put("P0", p0);
		values.put("P1", p1);
		values.put("P2", p2);
		values.put("P3", p3);				
		values.put("P4", p4);	
		values.put("P5", p5);		
				
		//遠端連接
	    if ( Utilis.haveInternet(this) && of_line != 0) {	
	    	StringBuffer bfstr = new StringBuffer();
	    	StringBuffer bfstrF = new StringBuffer();	    		    	
	    	bfstr.append(mUid).append(";");  
	    	bfstrF.append("UID").append(";");  
	    	bfstr.append(mID).append(";");  
	    	bfstrF.append("_ID").append(";");  	    	
	    	bfstr.append(p0).append(";");  
	    	bfstrF.append("DEFPRI").append(";");  
	    	bfstr.append(mData.nCountry).append(";");  
	    	bfstrF.append("COUNTRY").append(";");  
	    	bfstr.append(p0).append(";");  
	    	bfstrF.append("P0").append(";");  
	    	bfstr.append(p1).append(";");  
	    	bfstrF.append("P1").append(";");  
	    	bfstr.append(p2).append(";");  
	    	bfstrF.append("P2").append(";");  
	    	bfstr.append(p3).append(";");  
	    	bfstrF.append("P3").append(";");  	    	
	    	bfstr.append(p4).append(";");  
	    	bfstrF.append("P4").append(";");  
	    	bfstr.append(p5);  
	    	bfstrF.append("P5");  	    			
	    	Toast.makeText(AddPricing.this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
	    	Thread t = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(),bfstrF.toString(),5));
	    	t.start();
	    } else {	    	
		    // Mode 0 inserts, and SQLite returns the new row id or -1. Otherwise the row with _ID
		    // mID is updated, returning the count of changed rows, so 0 means nothing matched.
		    // Either non-positive result makes saveData return false.
		    if (mMode==0) {
				SQLiteDatabase db = Utilis.getDB(this);
				long nR = db.insert("qc_defpri", null, values);
				if (nR > 0){
					Toast.makeText(this,"存取資料成功", Toast.LENGTH_SHORT).show();					
				} else{
					Toast.makeText(this,"存取資料失敗", Toast.LENGTH_SHORT).show();
					succed = false;					
				}
				db.close();				
			} else {
				SQLiteDatabase db = Utilis.getDB(this);
			    String[] args = {String.valueOf(mID)};
			    int nR = db.update("qc_defpri", values, "_ID=?", args);
				if (nR > 0){
					Toast.makeText(this,"修改資料成功", Toast.LENGTH_SHORT).show();	
				} else{
					Toast.makeText(this,"修改資料失敗", Toast.LENGTH_SHORT).show();	
					succed = false;					
				}
				db.close();					
			}		    	
	    }
		values.clear();
		return succed;	
	}	
}
