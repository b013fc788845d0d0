/*
 * Edits one size combination in qc_size. onCreate takes "mode", "id" and "size" from the launching
 * intent and prefills the text field. The save button calls saveData and closes the screen only
 * when it reports success. saveData posts to the cloud on a background thread when online with a
 * nonzero IMPORT setting; otherwise it inserts or updates the local row.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

///////////////////////////////////////////////////////////////////////
//: AddSize.java
//
//   program 商品尺寸組合編輯
//
///////////////////////////////////////////////////////////////////////
public class AddSize extends Activity {
    		
	private int mMode = 0;   //0:新建, 1:修改
	private int mID = 0;
	private String mSize = null;
	
	/**
	 * Read at construction; a nonzero of_line combined with a network connection routes saves to
	 * the cloud.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT",3));   //遠端連接
	String mUid = Utilis.getIni(this, "SYS","IMPORT",2);            	 //遠端連接	
	    	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_size);
        
        String size;
	    this.setTitle("商品尺寸組合編輯");
        
        size = getIntent().getStringExtra("size");
        int id = getIntent().getIntExtra("id", 0);
        mMode = getIntent().getIntExtra("mode", 0);   //0:新建, 1:修改		
        
        // mID, mSize and the field are set only when mode 1 comes with a non-empty size; otherwise
        // mID stays 0.
        if ((mMode == 1) && (size!=null)) {
        	if (size.length()>0) {
        		mSize = size;
        		mID = id;
        		((EditText)findViewById(R.id.edit_size)).setText(size);
        	}
        }
        
        //接鈕
    	((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
    	((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());    	
    }
    
    class MenuClick implements View.OnClickListener {		
		public void onClick(View v) {
			int id = v.getId();			
			Utilis.runVibrate(AddSize.this);

			switch(id) {
				case R.id.btn_save:
					if (saveData()) finish();
					break;									
				case R.id.btn_exit:
					finish();
					break;					
			}					
		}	
    }        
    
    private boolean saveData() {
    	boolean succed = true;
    	
    	String size = ((EditText)findViewById(R.id.edit_size)).getText().toString();
		if ((size!=null) && (size.length()>0)){			
			// Full-width commas become ASCII commas before DBCloud.chkStr, so "S，M" is passed on
			// as "S,M".
			String chkSize = DBCloud.chkStr(size.replace("，", ","));
			ContentValues values = new ContentValues();
			values.put("SIZES", chkSize);		
			
			//遠端連接
		    if ( Utilis.haveInternet(this) && of_line != 0) {	
		    	StringBuffer bfstr = new StringBuffer();
		    	StringBuffer bfstrF = new StringBuffer();	    		    	
		    	bfstr.append(mUid).append(";");  
		    	bfstrF.append("UID").append(";");  
		    	bfstr.append(mID).append(";");  
		    	bfstrF.append("_ID").append(";");  	    	
		    	bfstr.append(chkSize);  
		    	bfstrF.append("SIZES");  	    		
		    	Toast.makeText(AddSize.this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
		    	Thread t = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(),bfstrF.toString(),4));
		    	t.start();
		    } else {	    	
				// Insert returns the new row id or -1, and update returns the number of changed
				// rows. A non-positive result reports failure and returns false, so the screen
				// stays open.
				if (mMode == 0) {
					SQLiteDatabase db = Utilis.getDB(this);
					long nR = db.insert("qc_size", null, values);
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
				    int nR = db.update("qc_size", values, "_ID=?", args);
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
		} else {
			// Empty input writes nothing and keeps the screen open.
			Toast.makeText(this,"請輸入尺寸", Toast.LENGTH_SHORT).show();
			succed = false;
		}
    	
    	return succed;
    }
    
}
