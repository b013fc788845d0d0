/*
 * Adds or edits one color record in qc_color, holding a name (TXT), a code (NO) and a color (PIC)
 * stored as a "0X" hex string. Intent extras set the row id, the swatch color, the mode (1 edits
 * an existing row) and the prefilled name and code. Saving checks the inputs and that the code is
 * unique. It then either hands the record to a DBCloud background thread, when there is an
 * internet connection and of_line is nonzero, or inserts or updates the local row. A long press on
 * save rewrites every stored PIC that lacks "0X" into hex form.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlelio.lib.ColorPickerDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class AddColor extends Activity{
    
    /**
     * mMode 1 means edit, any other value means add; mID is the row edited and the _ID sent to the
     * cloud; mColor is the swatch color and the picker's start value.
     */
    private int mMode=0,mID=0,mColor=0;
    /**
     * Saved as PIC. An edit starts from the stored PIC; the picker and the long-press conversion
     * change it, so a new color saved without picking stores this value.
     */
    private String hexColor="0XFFC7C7C7";
    
    /**
     * These initializers run when the activity is constructed, before onCreate. A nonzero of_line
     * together with internet access sends saves to the cloud, and mUid is the first field of that
     * payload.
     */
    int of_line =Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));        
    String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);
    
    /**
     * Holds the code the record had when opened for editing, so saving with the same code is not
     * reported as a duplicate.
     */
    private String mColorNumber=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_color);
		this.setTitle("產品顏色編輯");
		mID = getIntent().getIntExtra("id", 0);	
		// With no color extra, the swatch starts as opaque red, Color.rgb(255, 0, 0).
		mColor = getIntent().getIntExtra("color", Color.rgb(255,000, 0));
		mMode= getIntent().getIntExtra("mode", 0);
		if(mMode==1){
			SQLiteDatabase db = Utilis.getDB(this);
			Cursor cursor = db.rawQuery("Select PIC from qc_color where _ID=?", new String[]{String.valueOf(mID)});
			if(cursor.moveToFirst() && cursor.getString(0)!=null) hexColor = cursor.getString(0);
			cursor.close();
			db.close();
		}
		String colorName = getIntent().getStringExtra("color_name");
		String colorNumber = getIntent().getStringExtra("color_number");
		
		
		((ImageView) findViewById(R.id.img_color)).setBackgroundColor(mColor);
        ((ImageView) findViewById(R.id.img_color)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 Utilis.runVibrate(AddColor.this);
					ColorPickerDialog d = new ColorPickerDialog(AddColor.this,new ColorPickerDialog.OnColorChangedListener() {
						     @Override
						     public void colorChanged(int color) {
						         ((ImageView) findViewById(R.id.img_color)).setBackgroundColor(color);
						         mColor=color;
						         // Builds the hex form from the ARGB int; for example, opaque red
						         // 0xFFFF0000 becomes "0XFFFF0000". Because toHexString drops
						         // leading zeros, a fully transparent color gets fewer than eight
						         // digits.
						         hexColor = "0X"+Integer.toHexString(mColor).toUpperCase();
						     }
						 }, mColor);
						d.show();
			}
        	
        });
        InputFilter[] FilterArray = new InputFilter[1];
    	InputFilter[] FilterArray1= new InputFilter[1];
    	// FilterArray1 limits the name field to 6 characters, and FilterArray limits the code
    	// field to 2.
    	FilterArray1[0] = new InputFilter.LengthFilter(6);
        FilterArray[0] = new InputFilter.LengthFilter(2);
        ((EditText) findViewById(R.id.edit_name)).setFilters(FilterArray1);
        ((EditText) findViewById(R.id.edit_number)).setFilters(FilterArray);
        if(colorName!=null && colorName.length()>0){
        	((EditText) findViewById(R.id.edit_name)).setText(colorName);
        }
		if(colorNumber!=null && colorNumber.length()>0){
			mColorNumber = colorNumber;
        	((EditText) findViewById(R.id.edit_number)).setText(colorNumber);
        }
       
        
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
        ((Button) findViewById(R.id.btn_save)).setOnLongClickListener(new MainLongClick());
     
	}
	/**
	 * Returns true only after a successful local write, or after the cloud thread has started; on
	 * false the caller keeps the activity open so the user can correct the input.
	 */
	private boolean saveData(){
		final String KEY1 = ((EditText)findViewById(R.id.edit_name)).getText().toString();
		final String KEY2 = ((EditText)findViewById(R.id.edit_number)).getText().toString();
		String name = DBCloud.chkStr(KEY1);
		String no = DBCloud.chkStr(KEY2);
		boolean bRetn=true;
		
		if(!(name!=null&&name.length()>0)){
			Toast.makeText(AddColor.this, "請輸入顏色名稱", Toast.LENGTH_SHORT).show();	
			return false;
		}
		if(!(no!=null&&no.length()>0)){
			Toast.makeText(AddColor.this, "請輸入顏色代碼", Toast.LENGTH_SHORT).show();	
			return false;
		}
		// When editing, the uniqueness check runs only if the code differs from the original,
		// ignoring case; when adding, it always runs.
		if(mMode==1){
			if((!no.equalsIgnoreCase(mColorNumber))&&isColorUsed(no)){
				Toast.makeText(AddColor.this, "此顏色代碼已經使用", Toast.LENGTH_SHORT).show();	
				return false;
			}
		}
		else {
			if(isColorUsed(no)){
				Toast.makeText(AddColor.this, "此顏色代碼已經使用", Toast.LENGTH_SHORT).show();	
				return false;
			}
		}
		ContentValues values=new ContentValues();
		values.put("TXT", name);
		values.put("NO", no);
		values.put("PIC", hexColor);

		// The cloud branch sends two parallel ';'-joined strings, one of values and one of field
		// names, in the same order: UID, _ID, NO, TXT, PIC. For example, "u1;5;01;Red;0XFFFF0000"
		// goes with "UID;_ID;NO;TXT;PIC". The local table is not written here, and bRetn stays
		// true.
		if(Utilis.haveInternet(this)&&of_line!=0){
			Thread mThread;
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			
			bfstr.append(mUid).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mID).append(";");
			bfstrF.append("_ID").append(";");
			bfstr.append(no).append(";");
			bfstrF.append("NO").append(";");
			bfstr.append(name).append(";");
			bfstrF.append("TXT").append(";");
			bfstr.append(hexColor);
			bfstrF.append("PIC");
		    Toast.makeText(AddColor.this, "正前往雲端編輯中,請稍候....", Toast.LENGTH_SHORT).show();	
		    mThread = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(),bfstrF.toString(),3));
			mThread.start();
		}
		else {
			if(mMode==0){
				SQLiteDatabase db = Utilis.getDB(this);
	        	// SQLiteDatabase.insert returns the new row id, or -1 on failure, so any positive
	        	// result counts as saved.
	        	if((db.insert("qc_color", null, values))>0) Toast.makeText(AddColor.this, "存取資料成功", Toast.LENGTH_SHORT).show();
	        	else {
	        		Toast.makeText(AddColor.this, "存取資料失敗", Toast.LENGTH_SHORT).show();
	        		bRetn=false;
	        	}
	        	db.close();
			}
			else {
				SQLiteDatabase db = Utilis.getDB(this);
				String[] param ={String.valueOf(mID)};
				// Updates by _ID; if no row is affected, this reports a failure and the activity
				// stays open.
				int iRes=db.update("qc_color", values, "_ID=?", param);
				
				if(iRes>0) Toast.makeText(AddColor.this, "修改資料成功", Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(AddColor.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
			        bRetn=false;
				}
			    db.close();
			}
		}
		values.clear();
		return bRetn;
	}
	/**
	 * LIKE without wildcards matches the whole number, ignoring case. A null
	 * database also counts as used, which blocks the save.
	 */
	private boolean isColorUsed(String colorName){
    	boolean bResult=false;
    	SQLiteDatabase db = Utilis.getDB(this);
    	if(db!=null){
    	    try {
    	    	// LIMIT 1 is enough, since any match means the code is taken; an exception leaves
    	    	// the result false.
    	    	Cursor cursor = db.rawQuery("Select * from qc_color where NO like ? limit 1",new String[]{colorName});
    	    	
    	    	if(cursor!=null){
    	    		if(cursor.getCount()>0)bResult=true;
    	    		cursor.close();
    	    	}
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    }	
    	}
    	else {
    		bResult=true;
    	}
    	db.close();
    	return bResult;
    	
    }
    /**
     * Exit closes the screen without saving; save closes it only when saveData succeeds.
     */
    class MenuClick implements View.OnClickListener { 
		@Override
		public void onClick(View v) {
			int id = v.getId();
			 Utilis.runVibrate(AddColor.this);
			switch (id) {  
			    case R.id.btn_exit:
			    	finish();
			    	break;		    	
				case R.id.btn_save:
					if(saveData())finish();
					break;
				
			}
		}
	}
    /**
     * Returning true consumes the long press, so the save button's normal click does not also
     * fire.
     */
    class MainLongClick implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AddColor.this);
			switch (id) {
			case R.id.btn_save:
				// converts colors stored as plain integers into the "0X..." hex form
				SQLiteDatabase db = Utilis.getDB(AddColor.this);
				try {
					Cursor cursor = db.rawQuery("Select * from qc_color", null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							while (cursor.moveToNext()) {
								// A PIC without "0X" is read as an integer color; for example,
								// "-65536" becomes "0XFFFF0000". A null PIC throws, which the
								// catch below handles, and the scan ends there.
								if (cursor.getString(cursor.getColumnIndex("PIC")).indexOf("0X") <0) {
									String Cno = cursor.getString(cursor.getColumnIndex("NO"));
									// This conversion overwrites the mColor and hexColor fields,
									// so a later save made without using the picker stores the
									// last converted value.
									mColor = cursor.getInt(cursor.getColumnIndex("PIC"));
							        hexColor = "0X"+Integer.toHexString(mColor).toUpperCase();
								    ContentValues values = new ContentValues();
									values.put("PIC", hexColor);
									String[] param = { String.valueOf(Cno) };
									// The update is keyed by NO, so every row sharing that code
									// gets the same PIC.
									db.update("qc_color", values, "NO=?", param);
								}
								
							}
							// The success toast appears whenever the table has rows, even if no
							// row needed converting.
							Toast.makeText(AddColor.this, "修改資料成功",Toast.LENGTH_SHORT).show();
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.close();
				break;
				
			}
			return true;
		}
	}
	

}
