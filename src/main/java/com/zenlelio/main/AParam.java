package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.DefaultData;
import com.zenlelio.lib.AccountUtil;
import com.zenlelio.lib.Calculator;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class AParam extends Activity {
	/**
	 * Request code for the country picker; onActivityResult tells it apart from 1020, the supplier
	 * picker.
	 */
	private int COUNTRY_CODE=1001;
	//---------- Item -----------------
	private ArrayList<String> mCountryList=new ArrayList<String>();
	private ArrayList<String> mCountryIcon=new ArrayList<String>();
	private ArrayList<Integer> mCountryId=new ArrayList<Integer>();
	private LinkedList<ManageAccount.AccountData> mAccountList=null;
	private String []mAccount;
	private DefaultData mData=null;
	/**
	 * The position in this list is saved as PRODUCT, so reordering entries changes what stored
	 * values mean.
	 */
	private String []mProductStrs=new String[]{"自訂_空白",
			"來源編號 + 流水號",
			"廠商編號 + 來源編號",
			"廠商編號 + 流水號",
			"批號  + 流水號",
			"與來源編號同",
			"廠商編號 + 批號 + 流水號",
			"年度季別+流水號"};

	/**
	 * The position is saved as ITEMFIRST, so the order must stay fixed.
	 */
	private String []mFirstStrs=new String[]{"拍照","廠商編號","來源編號",
			"商品編號","商品類別",
			"進價"};

	/**
	 * SEASON is stored as an index into this array, so it must be 0 to 4.
	 */
	private String []mSeason=new String[]{"春天","夏天","秋天","冬天","四季"};
	/**
	 * onCreate replaces this with fifty years starting at 2012.
	 */
	private String []mYear=new String[]{"2012","2013","秋天","冬天"};
	
	private int mSpinnerProduct=0;
	private int mSpinnerAccount=0;
	private int mSpinnerFirst=0;
	
	/**
	 * Index 0 holds the year and index 1 the season, matching how it is saved. onCreate overwrites
	 * both values.
	 */
	int[]getYS={0,2017};
    //-----------------------------------
    private MainClick mClickListener=new MainClick();
    //-------------------------------------------------------
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode,Intent data){  
    	super.onActivityResult(requestCode, resultCode, data);
    	if(requestCode==COUNTRY_CODE){
        	if(resultCode==Activity.RESULT_OK){
        		int id=data.getIntExtra("country_id", 0);
        		String pid=data.getStringExtra("country_pic");
        		String name=data.getStringExtra("country_name");
        		double rate=data.getDoubleExtra("country_rate", 0.0);
        		try{
        			// The country id is compared before the assignment below. Supplier ids are
        			// listed per country (see countryid in MainClick), so the supplier field is
        			// cleared only when the country actually changes.
        			if(mData.nCountry!=id){
		        		((EditText)findViewById(R.id.edit_supply)).setText("");// reset factid
        			}
	        		mData.nCountry=id;
        			((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, pid));
        			((EditText)findViewById(R.id.edit_country)).setText(name);
	        		((EditText)findViewById(R.id.edit_billrate)).setText(""+rate);
        		}catch(Exception ex){
        			ex.printStackTrace();
        		}
        	}
        }else if(requestCode==1020){
	    	if(resultCode==Activity.RESULT_OK){
        		String factid=data.getStringExtra("fact_id");
        		if(factid!=null && factid.length()>0){
	        		((EditText)findViewById(R.id.edit_supply)).setText(factid);
        		}
        		}
	    	}
    	}

    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.param_layout);
    	// Years 2012 to 2061. getYearSelect returns index 0 for any year outside this range, so
    	// that year shows as 2012.
    	mYear=new String[50];
    	int addyear=2012;
    	for(int i=0;i<50;i++){
    		mYear[i]=""+(addyear+i);
    		}
    	 
    	// This must run before getData, which looks up the country name in mCountryList.
    	getCountryData(this);
    	getData();
    	if(mData==null){
    		mData=new DefaultData();
    		}else{
    		((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this, mCountryIcon.get(mData.nCountry-1)));
    		((EditText)findViewById(R.id.edit_country)).setText(mData.country);
    		((EditText)findViewById(R.id.edit_billrate)).setText(""+mData.dBillRate);
    		((EditText)findViewById(R.id.edit_batch)).setText(mData.batch);
    		((EditText)findViewById(R.id.edit_supply)).setText(mData.factno);
    		// The HID field accepts a single character.
    		InputFilter []FilterArray={new InputFilter.LengthFilter(1)};
    		((EditText)findViewById(R.id.edit_hid)).setFilters(FilterArray);
    		((EditText)findViewById(R.id.edit_hid)).setText(mData.nHid);
    		// Any state other than 0 or 1 selects the third radio button.
    		if(mData.nItemState==0){
    			(((RadioGroup)findViewById(R.id.group_state))).check(R.id.radio_state_1);
    			}else if(mData.nItemState==1){
    			(((RadioGroup)findViewById(R.id.group_state))).check(R.id.radio_state_2);
    			}else{
    			(((RadioGroup)findViewById(R.id.group_state))).check(R.id.radio_state_3);
    			}
    		
    		// A value outside 0 to 2 leaves the group as the layout sets it.
    		if(mData.nSourceNumber==0){
    			(((RadioGroup)findViewById(R.id.group_source))).check(R.id.radio_source_1);
    			}else if(mData.nSourceNumber==1){
    			(((RadioGroup)findViewById(R.id.group_source))).check(R.id.radio_source_2);
    			}else if(mData.nSourceNumber==2){
    			(((RadioGroup)findViewById(R.id.group_source))).check(R.id.radio_source_3);
    			}
    		
    		((EditText)findViewById(R.id.edit_season)).setText(mYear[getYearSelect(mData.nYear)]+","+mSeason[mData.nSeason]);
    		((EditText)findViewById(R.id.edit_employ)).setText(mData.employ);
    		}//if
    	getYS[0]=mData.nYear;
    	getYS[1]=mData.nSeason;
    	// read account 
    	mAccountList=DBUtil.CAccount.getAccountData(this);
    	if(mAccountList.size()>0){
    		mAccount=new String[mAccountList.size()];
    		for(int i=0;i<mAccountList.size();i++){
    			mAccount[i]=mAccountList.get(i).strShowInfo;
    			}
    		}else{//if
    		mAccount=new String[]{"無"};
    		}//if
    	// select item account
    	mSpinnerAccount=AccountUtil.getAccountIndex(mAccountList, mData.nAccountId);
    	// Spinner positions follow mAccountList order, which saveData relies on when it reads the
    	// account id.
    	ArrayAdapter<CharSequence> adapterAccount=new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,mAccount);
        adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        Spinner account=(Spinner)findViewById(R.id.spin_account);
        account.setAdapter(adapterAccount);
        account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position,long id) {
            	mSpinnerAccount=position;
            }
            @Override
            public void onNothingSelected(AdapterView arg0){
            }
        });//spinner account
        account.setSelection(mSpinnerAccount);
      
    	// -- item product ---------
    	ArrayAdapter<CharSequence> adapter=new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,mProductStrs);
        adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        Spinner product=(Spinner)findViewById(R.id.spin_product);
        product.setAdapter(adapter);
        product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position,long id) {
            	mSpinnerProduct=position;
            }
            @Override
            public void onNothingSelected(AdapterView arg0){
            }
        });//spinner
        product.setSelection(mData.nItemProduct);
        // The field is set directly because the selection listener may not fire until the spinner
        // is laid out.
        mSpinnerProduct=mData.nItemProduct;
       
        // --- first item ----
        ArrayAdapter<CharSequence> adapterFirst=new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,mFirstStrs);//adapterFirst
        adapterFirst.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
        Spinner itemSpinner=(Spinner)findViewById(R.id.spin_item_sort);
        itemSpinner.setAdapter(adapterFirst);
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position,long id) {
            	mSpinnerFirst=position;
            }
            @Override
            public void onNothingSelected(AdapterView arg0){
            }
        });//spinner
        itemSpinner.setSelection(mData.nItemFirst);
        mSpinnerFirst=mData.nItemFirst;
        
    	// add listener
    	((EditText)findViewById(R.id.edit_supply)).setOnClickListener(mClickListener);
    	((EditText)findViewById(R.id.edit_country)).setOnClickListener(mClickListener);
    	((EditText)findViewById(R.id.edit_billrate)).setOnClickListener(mClickListener);
    	((EditText)findViewById(R.id.edit_season)).setOnClickListener(mClickListener);
    	((Button)findViewById(R.id.btn_save)).setOnClickListener(mClickListener);
    	((Button)findViewById(R.id.btn_exit)).setOnClickListener(mClickListener);
    	}//onCreate-------------------
    
    /**
     * This opens the calculator preloaded with the text of field vid. OK writes the result back to
     * that field; Cancel leaves it unchanged.
     */
    private void showComputer(final int vid){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		View root=getLayoutInflater().inflate(R.layout.dlg_computer, null);
		final Calculator calu=new Calculator(this,root);
		final TextView print=(TextView)root.findViewById(R.id.text_print);
		print.setText(((EditText)findViewById(vid)).getText().toString());
		dialog.setView(root);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calu.resultNumber();
				EditText edit=(EditText)(findViewById(vid));
				try{
					String result=print.getText().toString();
					// An empty result is written back as 0.
					if(result==null  || result.length()<=0){
						print.setText("0");
						}else{
						// An operator found after the first character means the text is still an
						// expression, not a number, so 0 is written. For example, "5+2" becomes 0,
						// while "-3" is kept because its minus sign is at index 0.
						if(result.indexOf("+")>0){
							print.setText("0");
							}else if(result.indexOf("-")>0){
							print.setText("0");
							}else if(result.indexOf("×")>0){
							print.setText("0");
							}else if(result.indexOf("÷")>0){
							print.setText("0");
							}
						}
					edit.setText(print.getText().toString());
					}catch(Exception ex){
					}
				calu.clear();
				}
			});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				}
			});
		dialog.show();
	}
    
    public void getCountryData(Context context){//getCountryData
    	if(mCountryIcon!=null){
    		mCountryIcon.clear();
    		}
    	if(mCountryList!=null){
    		mCountryList.clear();
    		}
    	
    	SQLiteDatabase db=Utilis.getDB(context);
    	// Rows are read in _ID order, so list positions line up with ids as described in onCreate.
    	Cursor cursor=db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
    	if(cursor!=null){
    		try{
    			if(cursor.getCount()>0){
	    			cursor.moveToFirst();
	    			for(int i=0;i<cursor.getCount();i++){
	    				String pic=cursor.getString(cursor.getColumnIndex("PIC"));
	    				String name=cursor.getString(cursor.getColumnIndex("NAME"));
	    				mCountryId.add(cursor.getInt(cursor.getColumnIndex("_ID")));
	    				mCountryIcon.add(pic);
	    				mCountryList.add(name);
	    				cursor.moveToNext();
	    				}
    				}
    			}catch(Exception ex){
    			}finally{
    			cursor.close();
    			}
    		}
    	db.close();
    	}//getCountryData 
    
    private int getYearSelect(int year){
    	int index=0;
    	boolean bFind=false;
    	String strYear=""+year;
    	// The loop stops at the first match. Index 0 is returned when no year matches.
    	for(int i=0;i<50 && !bFind;i++){
    		if(mYear[i].equalsIgnoreCase(strYear)){
    			bFind=true;
    			index=i;
    			}
    		}
    	return index;
    	}
    
    /**
     * Only the first row of qc_default is read. If the table is empty, mData stays null and
     * onCreate creates defaults.
     */
    private void getData(){
    	SQLiteDatabase db=Utilis.getDB(this);
    	Cursor cursor=null;
    	if(db!=null){
    		cursor=db.rawQuery("select * from qc_default",null);
    		if(cursor!=null){
    			try{
	    			if(cursor.getCount()>0){
	    				cursor.moveToFirst();
	    				mData=new DefaultData();
	    				mData.nCountry=cursor.getInt(cursor.getColumnIndex("COUNTRY"));
	    				// This has the same _ID-to-index assumption as in onCreate.
	    				mData.country=mCountryList.get(mData.nCountry-1);
	    				mData.dBillRate=cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
	    				mData.batch=cursor.getString(cursor.getColumnIndex("BATCH"));
	    				mData.factno=cursor.getString(cursor.getColumnIndex("FACTNO"));
	    				mData.nItemState=cursor.getInt(cursor.getColumnIndex("STATE"));
	    				mData.nSourceNumber=cursor.getInt(cursor.getColumnIndex("SOURCENO"));
	    				mData.nItemProduct=cursor.getInt(cursor.getColumnIndex("PRODUCT"));
	    				mData.nItemFirst=cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
	    				mData.nSeason=cursor.getInt(cursor.getColumnIndex("SEASON"));
	    				mData.nYear=cursor.getInt(cursor.getColumnIndex("YEAR"));
	    				mData.employ=cursor.getString(cursor.getColumnIndex("EMPLOY"));
	    				mData.nAccountId=cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
	    				mData.nHid=cursor.getString(cursor.getColumnIndex("HID"));
	    				// getYS is kept in step with the loaded year and season.
	    				getYS[0]=mData.nYear;
	    				getYS[1]=mData.nSeason;
	    				}
    				}catch(Exception ex){
    				ex.printStackTrace();
    				}finally{
    				cursor.close();
    				}
    			}
    		db.close();
    		}
    	}
    
    /**
     * Returns false when the supplier number or batch is empty, or when no row is updated.
     */
    private boolean saveData(){
    	String factno=((EditText)findViewById(R.id.edit_supply)).getText().toString();
    	Double billrate=Utilis.toDouble(((EditText)findViewById(R.id.edit_billrate)).getText().toString());
    	String batch=((EditText)findViewById(R.id.edit_batch)).getText().toString();
    	String employ=((EditText)findViewById(R.id.edit_employ)).getText().toString();
    	String hid=((EditText)findViewById(R.id.edit_hid)).getText().toString();
    	((EditText)findViewById(R.id.edit_season)).getText().toString();
    	int nState=0;
    	int nSourceNo=0;
    	// read item state
		int checkStateId=(((RadioGroup)findViewById(R.id.group_state)).getCheckedRadioButtonId());
		switch(checkStateId){
			case R.id.radio_state_1:
				nState=0;
				break;
			case R.id.radio_state_2:
				nState=1;
				break;
			case R.id.radio_state_3:
				nState=2;
				break;
			}
		
		// read source state
		int checkSourceId=(((RadioGroup)findViewById(R.id.group_source)).getCheckedRadioButtonId());
		switch(checkSourceId){
			case R.id.radio_source_1:
				nSourceNo=0;
				break;
			case R.id.radio_source_2:
				nSourceNo=1;
				break;
			case R.id.radio_source_3:
				nSourceNo=2;
				break;
			}
		
		// The supplier number is checked first, so when both fields are empty only its message is
		// shown.
		if(factno!=null && factno.length()>0){
    		if(batch!=null && batch.length()>0){
    		}else{
    		Toast.makeText(this, "請輸入批號", Toast.LENGTH_SHORT).show();
    		return false;
    		}
    	}else{
    	Toast.makeText(this, "請輸入廠商編號", Toast.LENGTH_SHORT).show();
    	return false;
    	}
		
		SQLiteDatabase db=Utilis.getDB(this);
		ContentValues value=new ContentValues();
		value.put("FACTNO",factno);
		value.put("COUNTRY",mData.nCountry);
		value.put("BATCH",batch);
		value.put("BILLRATE",billrate);
		value.put("STATE",nState);
		value.put("SOURCENO",nSourceNo);
		value.put("PRODUCT",mSpinnerProduct);
		value.put("ITEMFIRST",mSpinnerFirst);
		// Season and year come from getYS, which the season picker sets, not from the edit_season
		// text.
		value.put("SEASON",getYS[1]);
		value.put("YEAR",getYS[0]);
		value.put("EMPLOY",employ);
		value.put("ACCOUNT",(mAccountList.size()>0)?mAccountList.get(mSpinnerAccount).nID:mData.nAccountId);
		value.put("HID",hid);
		try{
			// The empty where clause updates every row, since qc_default is treated as holding one
			// row. A result of 0 means no row exists yet.
			int success=db.update("qc_default",value,"",new String[]{});
			if(success>0){
				Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
				}else{
				Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				return false;
				}
			}catch(Exception ex){
			ex.printStackTrace();
			}
		db.close();
		return true;
    	}
    //----------------------------------------------------
    class MainClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			// Every click vibrates, including Save and Exit.
			Utilis.runVibrate(AParam.this);
			switch(id){
				case R.id.btn_save:
					// The screen closes only when the save succeeds, so the user can correct the
					// missing field.
					if(saveData()){
						AParam.this.finish();
						}
					break;
				case R.id.btn_exit:
					AParam.this.finish();
					break;
				case R.id.edit_supply:
					Intent intent=new Intent();
					intent.setClass(AParam.this, AccountList.class);
					intent.putExtra("mode", 2);
					intent.putExtra("countryid", mData.nCountry);
					// The chosen fact_id comes back to onActivityResult under code 1020.
					startActivityForResult(intent,1020);
					break;
				case R.id.edit_country:
					Intent intent1=new Intent();
					intent1.setClass(AParam.this,CodeList.class);
					intent1.putExtra("code_mode", 0);
					intent1.putExtra("edit_mode", 1);
					startActivityForResult(intent1, COUNTRY_CODE);
					break;
				case R.id.edit_billrate:
					showComputer(id);
					break;
				case R.id.edit_season:
					// The current year and season are passed in, and getYS is replaced by what the
					// picker returns.
					getYS=DateUtil.showSeason(AParam.this,id,"",getYS[0],getYS[1],0);
					break;
				}//switch
			
			}
    	}
    }
