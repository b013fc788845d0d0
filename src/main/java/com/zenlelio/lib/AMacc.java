/*
 * Lets a user create or edit one row of the qmacc table, either a daily settlement row (QNOM
 * "0000", mMode 0) or an income/expense row (any other mMode), with an optional photo. onCreate
 * reads the intent extras. In edit mode (ADDEDIT 1) it loads the row through getData; for new rows
 * it builds a fresh header through iniHead, which in mode 0 runs only after the date and store
 * dialog from chkDateDeptno is confirmed. MenuClick starts picker activities whose results come
 * back in onActivityResult and update the shared mData, and watcherPrice copies the amount fields
 * into mData as they are typed. saveData writes mData back and, for income/expense rows, also
 * refreshes or creates that day's settlement row for the same store. The fields aDEPTNO, aFORMDATE
 * and aCTIME are the keys shared by these queries and updates.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.zenlelio.main.QCustff;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Field initializers below call Utilis.getIni with this activity as context, so they run when the
 * activity object is constructed, before onCreate.
 */
public class AMacc extends Activity {
	/**
	 * When this value is 1, saveData calls DBCloud.aa1_aa0_update_qmacc after writing to the local
	 * database.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);
	
	/**
	 * Fallback rotation returned by exifToDegrees for any orientation other than the three rotate
	 * values. It is static so that the static exifToDegrees can read it, and onCreate sets it from
	 * SYS/BACKOUT field 8.
	 */
	private static int nPicDegree = 0;
	
	/**
	 * The split must yield at least two parts, because indexes 0 and 1 are read at construction.
	 * Part 1 is also stored as acc_devise by iniHead.
	 */
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	String mBankn = deptStr[0] + deptStr[1];
	private String[] mAccDept;
	/**
	 * Prefix of newly generated FORMNO values: mBankn, then "8", then the first two characters of
	 * DateUtil.getCurrentYearFormat1(). For example, mBankn "T1" and a year string starting "11"
	 * give "T1811". iniHead appends a flow number to it.
	 */
	String msFno = mBankn + "8" + DateUtil.getCurrentYearFormat1().substring(0, 2);
	/**
	 * Request codes for startActivityForResult, each handled by one case in onActivityResult.
	 * CAPTURE is used by the gallery picker in eventImgFile, and TPICTURE by the camera in
	 * eventImgCapture.
	 */
	private final int ITEM_MACC = 1002;
	private final int CAPTURE = 1010;  //相本
	private final int TPICTURE = 1009; //拍照
	private final int RESULT_QEMPFF = 8888;
	private final int RESULT_QDEPTNO = 7777;
	
	/**
	 * 0 selects the settlement layout (linearLayoutm) and QNOM "0000"; any other value selects the
	 * income/expense layout (linearLayouti).
	 */
	private int mMode = 0;
	/**
	 * 0 means a new record, which saveData inserts; 1 means an existing record, which saveData
	 * updates. The date and store buttons only act when this is 0.
	 */
	private int maddedit = 0;
	/**
	 * Fields with the "a" prefix hold the current values used as query and update keys; fields
	 * with the "o" prefix keep the values captured when the header was built or loaded.
	 */
	private String aFORMDATE = "";
	private String oFORMDATE = "";
	private String aFORMNO = "";
	private String oFORMNO = "";
	private String aCTIME = "";
	private String aDEPTNO = "";
	private String oDEPTNO = "";
	private String aDEPTNAME = "";
	private String oDEPTNAME = "";
	boolean sd = false;
	private int apart = 0; //一般=0(一般可修改部門名稱),報送=1(不可修改部門名稱)
	/**
	 * Sent back to the caller as the extra QMacc_modify. Pickers set it to 1 on change, and the
	 * save and exit buttons both force it to 1 before finishing.
	 */
	private int modify = 0;
	
	/**
	 * Placeholder values; makeDateDialog replaces them with the default date before the dialog
	 * shows. mMonth is kept 1-based, unlike Calendar and DatePicker.
	 */
	private int mYear = 1990;
    private int mMonth = 11;
    private int mDay = 9;
	DatePicker dp1;
	/**
	 * Filled only for new mode-0 records; it backs the store spinner in makeDateDialog through the
	 * parallel array mAccDept.
	 */
	private LinkedList<deptDataMacc> mDeptAccList = null;
	private int mSpinnerDept = 0;
	//照片旋轉角度
	private int rotationInDegrees = 0;
    /** Photo */
	String edpic = "drawable/icon";
    /** mData */
    MAccData mData = null;
    
    public AMacc() {
		super();
	}    
	/** 拍照↓ */
    ImageView OutPhoto = null;
    Uri mImageCaptureUri = null;
    private String mImagePath = null;
    /**
     * Folder for photo files: the external storage root followed by SYS/YEAR field 8. Camera shots
     * go to SAVE_FOLDER, and gallery copies are written into the same folder.
     */
    final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 8);
    public final String SAVE_FOLDER = filepath + File.separator;
    
    /**
     * Handles each picker result by request code and updates mData, edpic and the matching
     * buttons. Results other than RESULT_OK are ignored.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap;
        switch (requestCode) { 
		case CAPTURE :
			if (resultCode == RESULT_OK){				
				// The new file name is chosen before decoding, so each gallery pick writes a new
				// AMacc_<system time>.jpg.
				edpic = filepath + File.separator + "AMacc_" + DateUtil.getSystemTime() + ".jpg";
				Bitmap mBitmap = null;
				Bitmap newBitmap = null;
				FileOutputStream fos = null;
				
				Uri selectedImageUri = data.getData();
				
				try 
				{  
					// Opens the picked content Uri for reading and decodes the whole image. If
					// decoding returns null, the break leaves the switch with the current photo
					// unchanged.
					ParcelFileDescriptor parcelFileDescriptor = 
							getContentResolver().openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					parcelFileDescriptor.close();  
					if (image == null) break;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				    try {
				    	// The full-quality copy must be on disk before the next steps, because
				    	// getScaleBitmap and ExifInterface both read the file by path rather than
				    	// from the in-memory image.
				    	fos = new FileOutputStream(edpic);
					} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							throw e1;
					}
				    try {
						image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						mBitmap = Utilis.getScaleBitmap(edpic,210,280); //設定比例檔案型式,防止輸入檔案過大導致程式當掉.
					    try 
					    {
					    	// The orientation tag is read from the copy just written; when the tag
					    	// is absent, the default 1 makes exifToDegrees return nPicDegree. The
					    	// rotated 210x280 bitmap then overwrites the same file, so the saved
					    	// photo matches what is shown.
					    	ExifInterface exif = new ExifInterface(edpic);
					        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION , 1);
					        rotationInDegrees = exifToDegrees(rotation);
					        Matrix matrix = new Matrix();
					        matrix.preRotate(rotationInDegrees);
					        newBitmap = Bitmap.createBitmap(mBitmap , 0, 0, 210,280, matrix, true);				   
							fos = new FileOutputStream(edpic);
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
							bitmap = newBitmap;
						} 
					    catch (FileNotFoundException e) {
					    	e.printStackTrace();
					    	bitmap = mBitmap;
					    }
					    catch (IOException e) {
							e.printStackTrace();
							bitmap = mBitmap;
						}
					} catch (IOException e) {
							e.printStackTrace();
							bitmap = mBitmap;
					}
				}        
				catch (FileNotFoundException e) 
				{ e.printStackTrace(); bitmap = mBitmap; } 
				catch (IOException e) 
				{ e.printStackTrace(); bitmap = mBitmap; }
				// mImagePath and the ImageView change only when a bitmap with positive height was
				// produced.
				if(bitmap!=null && bitmap.getHeight()>0){
					mImagePath = edpic;
					OutPhoto.setImageBitmap(bitmap);
				}			
			} 
			break;
		// The camera writes to mImageCaptureUri (set as EXTRA_OUTPUT in eventImgCapture), so both
		// branches below read the photo from that file path instead of from the returned data.
		case TPICTURE:
			if (resultCode == RESULT_OK){				
				Bundle extras2 = null;                
				// When the result carries extras, an 80x80-limited bitmap is rotated by its EXIF
				// angle into an 80x80 bitmap, shown, and its path becomes both mImagePath and
				// edpic. Any exception just leaves the switch.
				if(data != null) {
					try{
						extras2 = data.getExtras();			
						if(extras2 != null){    
							String OutPhotoURI = mImageCaptureUri.getPath();
							bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);	
							if(bitmap!=null){
								ExifInterface exif = new ExifInterface(OutPhotoURI);
						        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION , 1);
						        int rotationInDegrees = exifToDegrees(rotation);
						        Matrix matrix = new Matrix();
						        matrix.preRotate(rotationInDegrees);
						        bitmap = Bitmap.createBitmap(bitmap , 0, 0, 80, 80, matrix, true);
								mImagePath = OutPhotoURI;
								edpic = OutPhotoURI;
								OutPhoto.setImageBitmap(bitmap);
							}
						}break;
					}catch (Exception ex){break;}
				}
				else { 
					try{
						String OutPhotoURI = mImageCaptureUri.getPath();
						bitmap = Utilis.getLimitBitmap(OutPhotoURI, 80, 80);	
						if(bitmap!=null){
							Matrix matrix = new Matrix();
							ExifInterface exif = new ExifInterface(OutPhotoURI);
					        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION , 1);
					        int rotationInDegrees = 0;
					        rotationInDegrees =	exifToDegrees(rotation);
					        matrix.preRotate(rotationInDegrees);
					        bitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							mImagePath = OutPhotoURI;
							OutPhoto.setImageBitmap(bitmap);	
							ByteArrayOutputStream stream = new ByteArrayOutputStream();	
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);						
					        FileOutputStream fos = null;
						    try {
						    	  fos = new FileOutputStream(mImagePath);
							} catch (FileNotFoundException e1) {
									e1.printStackTrace();
							}
						    try {
						    	  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);		  
								  fos.close();
							} catch (IOException e) {
									e.printStackTrace();
							}
						}					
					}
					catch (Exception ex){}
					// Reloads the now-rotated file and sets edpic, which the block above does not,
					// so saveData stores the camera path.
					try{
						String OutPhotoURI = mImageCaptureUri.getPath();
						bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);	
						if(bitmap!=null){
							mImagePath = OutPhotoURI;
							edpic = OutPhotoURI;
							OutPhoto.setImageBitmap(bitmap);
						}
					}
					catch (Exception ex){
						}
				}
			}
			break;
		case RESULT_QEMPFF:
			if(resultCode == RESULT_OK){
				// QCustff returns the chosen code as qcust_key. It is applied only when it differs
				// from the current employee id and exists in qcust with TR '40'; otherwise nothing
				// changes and no message is shown.
				String aKey = data.getStringExtra("qcust_key");
				if(!(mData.acc_empid.equalsIgnoreCase(aKey))){
					SQLiteDatabase db = Utilis.getDB(this);
	    			Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME from qcust where CUSTNO=? and TR='40'", new String[]{String.valueOf(aKey)});
	    			if(cs.getCount()>0){
						cs.moveToFirst();
						mData.acc_empid = aKey;
						mData.acc_empname = cs.getString(1);
						modify = 1;								
						Toast.makeText(this, aKey+"已成功更新櫃員", Toast.LENGTH_SHORT).show();
						((Button)findViewById(R.id.btn_empid)).setText(mData.acc_empid);
						((Button)findViewById(R.id.btn_empname)).setText(mData.acc_empname);	
	    			}
	    			cs.close();
	    			db.close();
				}
			}
			break;
		case RESULT_QDEPTNO:
			if(resultCode == RESULT_OK){
				String aKey = data.getStringExtra("qcust_key");
				// Looks the chosen code up in qcust with TR '20'. aDEPTNO is updated along with
				// mData, so the settlement lookups in saveData use the new store.
				if(!mData.acc_empid.equalsIgnoreCase(aKey)){
					SQLiteDatabase db = Utilis.getDB(this);
	    			Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME from qcust where CUSTNO=? and TR='20'", new String[]{String.valueOf(aKey)});
	    			if(cs.getCount()>0){
	    				cs.moveToFirst();
						mData.acc_deptno = aKey;
						mData.acc_deptname = cs.getString(1);
						aDEPTNO = aKey;
						modify = 1;								
						Toast.makeText(AMacc.this, oDEPTNO+"已成功更新門市"+aKey, Toast.LENGTH_SHORT).show();
						((Button)findViewById(R.id.btn_deptno)).setText(mData.acc_deptno);
						((Button)findViewById(R.id.btn_deptname)).setText(mData.acc_deptname);	
	    			}
	    			cs.close();
	    			db.close();
				}
			}
			break;
		case ITEM_MACC:
		    if (resultCode == RESULT_OK) {
		    	// CodeList returns the category code and text. A non-empty QNOM is what saveData
		    	// requires before it writes anything.
		    	mData.acc_qnom = data.getStringExtra("QNOM");
	    		mData.acc_qatype = data.getStringExtra("QNOM_TXT");
	    		((Button)findViewById(R.id.btn_anom)).setText(mData.acc_qnom);
	    		((Button)findViewById(R.id.btn_atype)).setText(mData.acc_qatype);
		    }
		    break;
		}	
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.fmacc);
		setTitle("收支結算");		
		// String extras that are absent come back null; the add path in mode 0 overwrites the
		// store and date through the dialog, while other paths use these values as given.
		aFORMDATE = getIntent().getStringExtra("FORMDATE");
		aFORMNO   = getIntent().getStringExtra("FORMNO");
		aDEPTNO  = getIntent().getStringExtra("DEPTNO");
		aDEPTNAME = getIntent().getStringExtra("DEPTNAME");
		aCTIME    = getIntent().getStringExtra("CTIME");
		apart = getIntent().getIntExtra("PART",0);//0=一般可修改,1=報送不可修改						
		maddedit =getIntent().getIntExtra("ADDEDIT", 0);//0=新增登記表,1=修改登記表		
		mMode = getIntent().getIntExtra("MODE", 0);		 //0=BACK,1=COUNTER
	    OutPhoto = (ImageView) findViewById(R.id.imageV1);
	    nPicDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT",8));
	    // Only one of the two input layouts stays visible: income/expense (linearLayouti) or
	    // settlement (linearLayoutm).
	    if(mMode==0)((LinearLayout)findViewById(R.id.linearLayouti)).setVisibility(View.GONE);
		else ((LinearLayout)findViewById(R.id.linearLayoutm)).setVisibility(View.GONE);
		
		if(maddedit==1) //edit existing record
		{	
			// getData loads the row into mData and resets the key fields from it; if no row
			// matches, the activity closes before any view is filled.
			boolean limm = getData(aDEPTNO, aFORMDATE,aCTIME);
			if(!limm){ finish(); return; }
  	    	((Button)findViewById(R.id.btn_fno)).setText(mData.acc_formno);
	    	((Button)findViewById(R.id.btn_date)).setText(mData.acc_formdate);
	    	((Button)findViewById(R.id.btn_atype)).setText(mData.acc_qatype);
	    	((Button)findViewById(R.id.btn_anom)).setText(mData.acc_qnom);
	    	((Button)findViewById(R.id.btn_deptno)).setText(mData.acc_deptno);		
	    	((Button)findViewById(R.id.btn_deptname)).setText(mData.acc_deptname);
	    	((Button)findViewById(R.id.btn_empid)).setText(mData.acc_empid);
	    	((Button)findViewById(R.id.btn_empname)).setText(mData.acc_empname);
	    	((EditText)findViewById(R.id.edit_psmacc)).setText(mData.acc_ps);
			
		    // The watchers are attached only after the fields are filled, so filling them here
		    // does not trigger recalculation or the toast.
		    if(mMode!=0)
		    {
		    	//0=BACK,1=STORE
		    	((Button)findViewById(R.id.ibtn_title)).setText("[收支] 登記表   [按我可以開錢櫃]");
		    	((Button)findViewById(R.id.btn_date)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_atype)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_anom)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_deptno)).setOnClickListener(new MenuClick());		
		    	((Button)findViewById(R.id.btn_deptname)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_deptname)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_empid)).setOnClickListener(new MenuClick());		
		    	((Button)findViewById(R.id.btn_empname)).setOnClickListener(new MenuClick());	
		    	((EditText)findViewById(R.id.edit_out)).setText(""+mData.acc_mout);
		    	((EditText)findViewById(R.id.edit_into)).setText(""+mData.acc_minto);						
		    	((EditText)findViewById(R.id.edit_out)).addTextChangedListener(watcherPrice);
		    	((EditText)findViewById(R.id.edit_into)).addTextChangedListener(watcherPrice);
		    }
		    else
		    {
		    	((Button)findViewById(R.id.btn_date)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_atype)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_anom)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_deptno)).setOnClickListener(new MenuClick());		
		    	((Button)findViewById(R.id.btn_deptname)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_empid)).setOnClickListener(new MenuClick());		
		    	((Button)findViewById(R.id.btn_empname)).setOnClickListener(new MenuClick());		    	
		    	((Button)findViewById(R.id.ibtn_title)).setText("[結算] 登記表   [按我可以開錢櫃]");
		    	((EditText)findViewById(R.id.edit_mout)).setText(""+mData.acc_mout);
		    	((EditText)findViewById(R.id.edit_minto)).setText(""+mData.acc_minto);
				((EditText)findViewById(R.id.edit_before)).setText(""+mData.acc_mbefore);
				((EditText)findViewById(R.id.edit_balance)).setText(""+mData.acc_mbalance);
				((EditText)findViewById(R.id.edit_between)).setText(""+mData.acc_mbetween);
				((EditText)findViewById(R.id.edit_after)).setText(""+mData.acc_mafter);
								
		        ((EditText)findViewById(R.id.edit_mout)).addTextChangedListener(watcherPrice);
		    	((EditText)findViewById(R.id.edit_minto)).addTextChangedListener(watcherPrice);
				((EditText)findViewById(R.id.edit_before)).addTextChangedListener(watcherPrice);
				((EditText)findViewById(R.id.edit_balance)).addTextChangedListener(watcherPrice);
				((EditText)findViewById(R.id.edit_between)).addTextChangedListener(watcherPrice);	
		    	}

		    // The stored PIC value is turned into an image through Utilis.getResourceImage.
		    OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.acc_pic));//pic show
	    	OutPhoto.setOnClickListener(new MenuClick());    	
		}
		else //new record
		{
			if(mMode==0)
			{
				// Builds "number/name" strings for the spinner. The "無/無" placeholder keeps the
				// two-part format, so the split in the spinner listener always yields two parts.
				mDeptAccList = getDeptList.getDeptData(this);//門市
            	if (mDeptAccList.size()>0) 
                {
            		mAccDept = new String[mDeptAccList.size()];
            		for (int i=0;i < mDeptAccList.size();i++)
            		   mAccDept[i] = mDeptAccList.get(i).dept_no + "/" + mDeptAccList.get(i).dept_name;
                } 
            	else
            		mAccDept = new String[]{"無/無"};
				// iniHead runs only from this dialog's OK button, after the chosen date and store
				// have no existing settlement row.
				chkDateDeptno();//day and deptno search
			}
			else//store editor edit
			{
				// Income/expense rows start directly from the store and date passed in the intent.
				iniHead();//結算登記表
			}		
		}
		((Button)findViewById(R.id.ibtn_title)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_saveacc)).setOnClickListener(new MenuClick());
    	((Button)findViewById(R.id.btn_exitacc)).setOnClickListener(new MenuClick());	
	}		

	/**
	 * One listener class is shared by every clickable view and switches on the view id; each click
	 * vibrates first.
	 */
	class MenuClick implements View.OnClickListener {
		public void onClick(View v) { 
			int id = v.getId();
			Utilis.runVibrate(AMacc.this);//震動時間
			switch (id) {	
			case R.id.imageV1:				
				// Choice 0 starts the camera and choice 1 the gallery; the photo comes back
				// through onActivityResult.
				DialogUtilis.showDialog(AMacc.this, "請選擇以下功能",-1,new String[]{"拍照","相本"},
			        new IDialog(){ 
					public void onDialogFinish(int pos, String choice) {
						switch(pos){
							case 0:
								eventImgCapture();break;
							case 1:
								eventImgFile();break;
						}
					}
			    });break;
			case R.id.btn_anom:
			case R.id.btn_atype:
				// Only income/expense rows can pick a category; settlement rows keep QNOM "0000"
				// from iniHead or the stored row.
				if(mMode!=0) //mMode - STORE ,choice item of account 
				{
					Intent intent =new Intent();
					intent.setClass(AMacc.this, CodeList.class);
					intent.putExtra("code_mode",7);
					intent.putExtra("edit_mode",1);
	    			startActivityForResult(intent,ITEM_MACC);
				}
				break;	
			case R.id.btn_date:
				// The date is editable only on new income/expense rows. acc_formdate is parsed by
				// fixed positions as yyyy-MM-dd (0-4, 5-7, 8-10), and Calendar months are 0-based,
				// hence the -1.
				if(mMode!=0 && maddedit==0) 
				{
					mYear = Utilis.toInt(mData.acc_formdate.substring(0, 4));
					mMonth = Utilis.toInt(mData.acc_formdate.substring(5, 7));
					mDay = Utilis.toInt(mData.acc_formdate.substring(8,10)); 					
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR,mYear);
					c.set(Calendar.MONTH,mMonth - 1);
					c.set(Calendar.DATE,mDay);					
					DateUtil.showDateDialog(AMacc.this,"請輸入正確交易日期",c,new IDateDialog(){
						public void onDateDialogFinish(String date, int year,
								int month, int day) {
							if(!mData.acc_formdate.equalsIgnoreCase(date))
							{
								mData.acc_formdate  = date; 
								aFORMDATE = date;
								Toast.makeText(AMacc.this, oFORMDATE+"單據日期已改為:"+aFORMDATE, Toast.LENGTH_SHORT).show();
						    	((Button)findViewById(R.id.btn_date)).setText(mData.acc_formdate);
						    	modify = 1; 
						    } 
						}
					});					
				}				
				break;
				//門市
			case R.id.btn_deptno:
			case R.id.btn_deptname:
				// The store can be changed only when apart is 0, the row is income/expense, and it
				// is new.
				if((apart==0 && mMode != 0) && maddedit==0)
	    		{	
	    			Intent intent = new Intent();
	    			intent.putExtra("qcustf_qkind", 20);//門市代碼
	    			intent.putExtra("qcustf_mode", 0);
					intent.putExtra("qcustf_key", "");								
					intent.putExtra("pos_dept",   Utilis.getIni(AMacc.this, "SYS", "DEPT", 6)); 
	    			intent.setClass(AMacc.this, QCustff.class);
	    			startActivityForResult(intent,RESULT_QDEPTNO);//Activity 回復返回值
	    		}break;		
	    	// The employee can be changed in every mode and on both new and existing rows.
	    	case R.id.btn_empid:		
			case R.id.btn_empname:				
	    		{
	    			Intent intent = new Intent();
	    			intent.putExtra("qcustf_qkind", 40);//櫃員
	    			intent.putExtra("qcustf_mode", 0);
					intent.putExtra("qcustf_key", "");				
					intent.putExtra("pos_dept",   Utilis.getIni(AMacc.this, "SYS", "DEPT", 6)); 
	    			intent.setClass(AMacc.this, QCustff.class);
	    			startActivityForResult(intent,RESULT_QEMPFF);//Activity 回復返回值
	    		}break;	
			case R.id.ibtn_title: 
				// The cash drawer opens only when SYS/BAR_IP field 7 parses to 9600 or 9100; any
				// other value shows a message instead.
				if(Utilis.toInt(Utilis.getIni(AMacc.this, "SYS", "BAR_IP", 7))==9600 ||
						Utilis.toInt(Utilis.getIni(AMacc.this, "SYS", "BAR_IP", 7))==9100)
				{	
					Utilis.openCashDraw(AMacc.this);
				}
				else
				Toast.makeText(AMacc.this, "電子錢櫃,尚未連結,無法開櫃", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btn_exitacc:	
				// Exit reports modify 1 even when nothing changed, together with RESULT_CANCELED.
				modify = 1;
		    	Intent intentE = new Intent();
		    	intentE.putExtra("QMacc_modify", modify);
			  	setResult(RESULT_CANCELED, intentE);
				finish();break;
			case R.id.btn_saveacc:	
				// A false result covers both an empty category (checked before any write) and a
				// failed insert or update; both show the same message and keep the screen open.
				if(saveData()){
					modify = 1;
			    	Intent intentS = new Intent();
			    	intentS.putExtra("QMacc_modify", modify);
				  	setResult(RESULT_OK, intentS);
					finish();
				}
				else
				Toast.makeText(AMacc.this, "好像收支類別,尚未輸入!!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}	
	/**
	 * Creates the folder and an empty file named with the current milliseconds, then passes its
	 * Uri as EXTRA_OUTPUT. The TPICTURE case reads the photo back through mImageCaptureUri. If no
	 * camera activity can be started, the exception is swallowed and nothing happens.
	 */
	private void eventImgCapture(){	
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
		File folder = new File(SAVE_FOLDER);
        if(!folder.exists()){
        	folder.mkdirs();
        }
        File photo = new File(SAVE_FOLDER, "AMacc_"+String.valueOf(System.currentTimeMillis())+".jpg");
        if(!photo.exists()){
        	try { photo.createNewFile(); } catch (Exception e2) { }
        }        
		mImageCaptureUri =Uri.fromFile(photo);		
		i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);	
		try {	
			i.putExtra("return-data", true);	
			startActivityForResult(i, TPICTURE);	
			} 		
		catch (ActivityNotFoundException e) 
			{
			} catch (Exception e) 
			{
			}
	}
	
	/**
	 * The picked image Uri returns under the CAPTURE request code and is copied into filepath
	 * there.
	 */
	private void eventImgFile(){	
		Intent intent = new Intent();       
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);        
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), CAPTURE);		
		}
	
	//修改照片旋轉方向使用
	private static int exifToDegrees(int exifOrientation)
    {
        // Maps the EXIF rotate values (ORIENTATION_ROTATE_90, _180, _270) to degrees. Every other
        // value, including normal, flipped and undefined, yields nPicDegree.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) 
        { 
            return 90;
        } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) 
        {  
            return 180;
        } 
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) 
        {   
            return 270;
        }
        return nPicDegree;
      }//end of exifToDegree
	
	/**
	 * Resolves a Uri to a file path through the MediaStore DATA column. A null Uri yields null,
	 * and a query that returns no cursor falls back to uri.getPath().
	 */
	public String getPath(Uri uri) {
	    if (uri == null) {
	        return null;
	    }
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if (cursor != null) {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }
	    return uri.getPath();
	} //other visiting entry path to finding where is the photo	
	
	/**
	 * OK rebuilds aFORMDATE from mYear, mMonth and mDay and checks qmacc for a settlement row
	 * (QNOM '0000') with that date and aDEPTNO. If one exists, or the dialog is cancelled, the
	 * activity finishes with RESULT_CANCELED and modify 0; otherwise iniHead builds the new
	 * header.
	 */
	public void chkDateDeptno(){//初始化日期
	    new AlertDialog.Builder(this)
        .setTitle("請選擇要結算的日期&門市)")
        .setView(makeDateDialog())
        .setPositiveButton(getString(R.string.str_ok),
               new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                	  
            		  // Built here again rather than taken from the DatePicker listener, so the OK
            		  // path always uses this hyphenated form with Utilis.formatDate applied to
            		  // month and day.
            		  aFORMDATE = mYear + "-" + Utilis.formatDate(mMonth) + "-" + Utilis.formatDate(mDay);
            		  SQLiteDatabase db = Utilis.getDB(AMacc.this);  
            		  sd = true;
            		  Cursor cs = db.rawQuery("select distinct FORMNO from qmacc where FORMDATE=?  and DEPTNO=? and QNOM='0000'", new String[]{aFORMDATE, String.valueOf(aDEPTNO)});
            		  if(cs.getCount()>0){
            		      cs.moveToFirst();
            		      sd = false;
            		      Toast.makeText(AMacc.this, "結算日期及門市已存在,不可新增,請重新選擇...", Toast.LENGTH_SHORT).show();
            		    }
            		  cs.close();
            		  db.close();              		    
            		  if(sd) iniHead();
            		  else{
            			  modify = 0;
            	    	  Intent intentS = new Intent();
            	    	  intentS.putExtra("QMacc_modify", modify);
            		  	  setResult(Activity.RESULT_CANCELED, intentS);
            			  finish();
            		  	} 
                  }
        })
        .setNegativeButton(getString(R.string.str_cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
		    	  modify = 0;
		    	  Intent intentS = new Intent();
		    	  intentS.putExtra("QMacc_modify", modify);
			  	  setResult(Activity.RESULT_CANCELED, intentS);
				  finish();
              }
        })
        .show();   
  }
	
	/**
	 * Inflates the dialog view with a store spinner and a DatePicker, both initialised from the
	 * default date and the current store.
	 */
	private View makeDateDialog() {
		View view = getLayoutInflater().inflate(R.layout.search_date_macc, null);
	    Calendar c = Calendar.getInstance();	    
	    String FormD = DateUtil.getCurrentDate(); //抓出年月日yyyy-mm-dd    
	    // When the two characters at positions 8-9 of DateUtil.getSystemTime() parse to 5 or less,
	    // the default date moves back one day through DateUtil.addDate.
	    if(Utilis.toInt(DateUtil.getSystemTime().substring(8, 10))<= 5){ //小於5時為隔日FormDate=day of one-1
	    		FormD = DateUtil.addDate(FormD, -1); 
	    		}
	    mYear = Utilis.toInt(FormD.substring(0, 4));
		mMonth = Utilis.toInt(FormD.substring(5, 7));
		mDay = Utilis.toInt(FormD.substring(8,10)); 							
		c.set(Calendar.YEAR , mYear);
		c.set(Calendar.MONTH, mMonth - 1);
		c.set(Calendar.DATE , mDay);
			
	    // Preselects the spinner entry matching the intent's store; getDeptIndex returns 0 when
	    // nothing matches.
	    mSpinnerDept = getDeptIndex(mDeptAccList,aDEPTNO+"/"+aDEPTNAME);        
        ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter<CharSequence>(
        		this, android.R.layout.simple_spinner_item,mAccDept);        
        adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item); 
        Spinner account = (Spinner) view.findViewById(R.id.spinnerDept);
        account.setAdapter(adapterAccount);
        account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            // Splitting the "number/name" entry keeps aDEPTNO and aDEPTNAME in step with the
            // spinner for the existence check and iniHead.
            public void onItemSelected(AdapterView adapterView, View view, int position, long id){       	
        		mSpinnerDept = position;
        		String datx[] = mAccDept[mSpinnerDept].split("/");
        		aDEPTNO = datx[0];
        		aDEPTNAME = datx[1];
            } 
            public void onNothingSelected(AdapterView arg0) {}
        }); 
        account.setSelection(mSpinnerDept);//spinner
        dp1 = (DatePicker) view.findViewById(R.id.dp1_acc);
        // DatePicker months are 0-based, so 1 is added back. The string built here is replaced by
        // the one built on OK.
        dp1.init(mYear, mMonth-1, mDay, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, 
										int dayOfMonth) {
				mYear = year; mMonth = monthOfYear + 1;mDay = dayOfMonth;
				aFORMDATE = mYear + "-"+mMonth+"-"+mDay;
			}
		});
	    return view;	
	    }
	/**
	 * Builds a new mData for a new row from the current key fields and copies them into the o*
	 * fields. Mode 0 fixes QNOM "0000"; other modes leave QNOM empty so a category must be picked
	 * before saving. It then fills the views for the active mode.
	 */
	private boolean iniHead(){ //初始化"結算表頭"
		 boolean success = true;
		 //結算表頭
 		 mData = new MAccData();
	 	 mData.acc_bankname = mBankn;
	 	 mData.acc_deptno = aDEPTNO; oDEPTNO = aDEPTNO; 
	 	 mData.acc_deptname = aDEPTNAME;oDEPTNAME =aDEPTNAME;
	 	 mData.acc_devise = deptStr[1];	 	 
	 	 mData.acc_formno = aFORMNO;oFORMNO = aFORMNO;
    	 mData.acc_formdate = aFORMDATE; oFORMDATE = aFORMDATE;
    	 if(mMode==0){
    		 mData.acc_qnom = "0000";
    		 mData.acc_qatype = "結算";
    	 }
    	 else{
    		 mData.acc_qnom = "";
    		 mData.acc_qatype = "請按我收支類別"; 
    	 }
		 //流水號碼
		 SQLiteDatabase db = Utilis.getDB(this);
		 Cursor cs = null;
    	 // When no form number was passed, it takes the highest existing FORMNO with the msFno
    	 // prefix, parses its suffix and adds 1, or uses 1 when none exists. For example, with
    	 // msFno "T1811" and a top value "T18110041", the suffix 41 becomes 42 and is passed
    	 // through Utilis.formatFlow. A failure closes the activity.
    	 if(oFORMNO.length()<=0){
    		 try{
    		 cs = db.rawQuery("select distinct FORMNO from qmacc where FORMNO like ? order by FORMNO desc limit 1", new String[]{msFno + "%"});
    		 int flowNumber =1;
    		 if(cs.getCount()>0){
    			 cs.moveToFirst();
    			 String getFno = cs.getString(0);
    			 flowNumber = Utilis.toInt(getFno.substring(msFno.length()))+1;
    		 }	
    		 mData.acc_formno = msFno + Utilis.formatFlow(flowNumber);
    		 aFORMNO = mData.acc_formno;
    		 }catch(Exception e){
    			 success = false;
    			 e.printStackTrace();
    			 cs.close();    			 
    			 db.close();    			 
    			 finish();
    		 }
    	 }    	 
    	//單據日期
    	modify = 1;
    	oFORMDATE = aFORMDATE;    
    	mData.acc_formdate = oFORMDATE;
    	//建立時間
    	mData.acc_ctime = DateUtil.getSystemTime().substring(2, 14);
    	aCTIME = mData.acc_ctime;
    	mData.acc_isconfirm="Y";
    	// New rows default to the employee stored under INIH; the employee picker can change it.
    	mData.acc_empid   = Utilis.getIni(this,"INIH","EMPID",3); 
    	mData.acc_empname = Utilis.getIni(this,"INIH","EMPNAME",3); 
    	
    	((Button)findViewById(R.id.btn_fno)).setText(mData.acc_formno);
    	((Button)findViewById(R.id.btn_date)).setText(mData.acc_formdate);
    	((Button)findViewById(R.id.btn_atype)).setText(mData.acc_qatype);
    	((Button)findViewById(R.id.btn_anom)).setText(mData.acc_qnom);
    	((Button)findViewById(R.id.btn_deptno)).setText(mData.acc_deptno);		
    	((Button)findViewById(R.id.btn_deptname)).setText(mData.acc_deptname);
    	((Button)findViewById(R.id.btn_empid)).setText(mData.acc_empid);
    	((Button)findViewById(R.id.btn_empname)).setText(mData.acc_empname);
    	
    	if(mMode!=0)
	    {
	    		((Button)findViewById(R.id.ibtn_title)).setText("[收支] 登記表   [按我可以開錢櫃]");
		    	((Button)findViewById(R.id.btn_date)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_atype)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_anom)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_deptno)).setOnClickListener(new MenuClick());		
		    	((Button)findViewById(R.id.btn_deptname)).setOnClickListener(new MenuClick());
		    	((Button)findViewById(R.id.btn_empid)).setOnClickListener(new MenuClick());		
		    	((Button)findViewById(R.id.btn_empname)).setOnClickListener(new MenuClick());				
		    	((EditText)findViewById(R.id.edit_out)).setText(""+mData.acc_mout);
		    	((EditText)findViewById(R.id.edit_into)).setText(""+mData.acc_minto);		    	
		    	((EditText)findViewById(R.id.edit_out)).addTextChangedListener(watcherPrice);
		    	((EditText)findViewById(R.id.edit_into)).addTextChangedListener(watcherPrice);
	    	}
	    	else
	    	{
	 		     // Settlement rows get live totals before their fields are filled: getQheadSums
	 		     // sets acc_mbetween and acc_ps, and getQmaccIO sets acc_minto. The database is
	 		     // closed only after both calls.
	 		     getQheadSums(db); getQmaccIO(db);//DB		    
			     ((Button)findViewById(R.id.btn_date)).setOnClickListener(new MenuClick());
				 ((Button)findViewById(R.id.btn_atype)).setOnClickListener(new MenuClick());
				 ((Button)findViewById(R.id.btn_anom)).setOnClickListener(new MenuClick());
			     ((Button)findViewById(R.id.btn_deptno)).setOnClickListener(new MenuClick());		
			     ((Button)findViewById(R.id.btn_deptname)).setOnClickListener(new MenuClick());
			     ((Button)findViewById(R.id.btn_empid)).setOnClickListener(new MenuClick());		
			     ((Button)findViewById(R.id.btn_empname)).setOnClickListener(new MenuClick());
			     ((Button)findViewById(R.id.ibtn_title)).setText("[結算] 登記表   [按我可以開錢櫃]");
			     ((EditText)findViewById(R.id.edit_mout)).setText(""+mData.acc_mout);
				 ((EditText)findViewById(R.id.edit_minto)).setText(""+mData.acc_minto);
				 ((EditText)findViewById(R.id.edit_before)).setText(""+mData.acc_mbefore);
				 ((EditText)findViewById(R.id.edit_balance)).setText(""+mData.acc_mbalance);
				 ((EditText)findViewById(R.id.edit_between)).setText(""+mData.acc_mbetween);
				 ((EditText)findViewById(R.id.edit_after)).setText(""+mData.acc_mafter);		

				 ((EditText)findViewById(R.id.edit_mout)).addTextChangedListener(watcherPrice);
				 ((EditText)findViewById(R.id.edit_minto)).addTextChangedListener(watcherPrice);
				 ((EditText)findViewById(R.id.edit_before)).addTextChangedListener(watcherPrice);
				 ((EditText)findViewById(R.id.edit_balance)).addTextChangedListener(watcherPrice);
				 ((EditText)findViewById(R.id.edit_between)).addTextChangedListener(watcherPrice);
	    	}
		db.close();
		//明細部分 
		((EditText)findViewById(R.id.edit_psmacc)).setText(mData.acc_ps);
		OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.acc_pic));//pic show
		OutPhoto.setOnClickListener(new MenuClick());
		return success;
		}//end of iniHead()
		
		/**
		 * Sums qhead for aDEPTNO on aFORMDATE, excluding TR 'Y2'. A row counts either when
		 * confirmed and unchecked with FINEDATE on the date, or when unconfirmed and checked with
		 * ORDDATE on the date.
		 */
		public void getQheadSums(SQLiteDatabase db){
			String sCash ="";
			StringBuffer bufCategory = new StringBuffer();
			bufCategory.append("select ").append("sum(CASH),sum(ORDCASH),sum(CARD),sum(ORDCARD),sum(ATM),sum(TRCASH)").append(" from qhead where DEPTNO=?");
			bufCategory.append(" and TR<>'Y2'").append(" and ((ISCONFIRM ='Y' and ISCHECK='N' and FINEDATE = ?");
			bufCategory.append(") or  (ISCONFIRM ='N' and ISCHECK='Y' and ORDDATE=?))");
			Cursor cs = db.rawQuery(bufCategory.toString(), new String[]{String.valueOf(aDEPTNO), String.valueOf(aFORMDATE), String.valueOf(aFORMDATE)});			
			// An aggregate query always returns one row, and getDouble on a NULL sum gives 0, so
			// acc_ps is rewritten with the four subtotals even when nothing matched. acc_mbetween
			// becomes sum(CASH) plus sum(ORDCASH).
			if(cs.getCount() > 0){
				cs.moveToFirst();
				sCash = "票刷:"+cs.getDouble(2)+" "+"預刷:"+cs.getDouble(3)+" "+"匯款: "+cs.getDouble(4)+" "+"代墊款: "+cs.getDouble(5); 
				mData.acc_ps = sCash;
				mData.acc_mbetween = cs.getDouble(0) + cs.getDouble(1);
			}
			cs.close();
		}
		/**
		 * Net income of the day's non-settlement rows for the store, excluding TR 'Y2'. For
		 * example, MINTO totalling 500 and MOUT totalling 120 set acc_minto to 380.
		 */
		public void getQmaccIO(SQLiteDatabase db){
			StringBuffer bufCategory = new StringBuffer();
			//Minto-收入,,MOUT-支出,
			bufCategory.append("select ").append("sum(MINTO),sum(MOUT)").append(" from qmacc where FORMDATE = ?").append(" and DEPTNO=? and QNOM<>'0000' and TR<>'Y2'");
			Cursor cs = db.rawQuery(bufCategory.toString(), new String[]{String.valueOf(aFORMDATE), String.valueOf(aDEPTNO)});
			if(cs.getCount() > 0){
				cs.moveToFirst();
				 mData.acc_minto = cs.getDouble(0) - cs.getDouble(1);
				}
			cs.close();
		}
	/**
	 * Writes mData to qmacc and returns whether the main insert or update succeeded. An empty QNOM
	 * returns false before the database is opened. TR is always written as "0", and the memo is
	 * read from edit_psmacc just before the write.
	 */
	private boolean saveData(){ //存取及修改資料
		boolean succed = true;
		Integer iZero = 0;
		int length = mData.acc_qnom.length();//取得結算内容長度
		if(length<=0) return false;
		
		SQLiteDatabase db = Utilis.getDB(this);
		int success = 0;	
		mData.acc_tr = "0";
		mData.acc_bankname = mBankn;		
		//明細部分 
		mData.acc_ps = ((EditText)findViewById(R.id.edit_psmacc)).getText().toString();	
		//存資料
		ContentValues value = new ContentValues();
    	value.put("TR",mData.acc_tr);
    	value.put("ID",mData.id);
    	value.put("QKIND",mData.acc_qkind);
    	value.put("FORMNO",mData.acc_formno);
    	value.put("FORMDATE",mData.acc_formdate);    	
    	value.put("CTIME",mData.acc_ctime);
    	value.put("UTIME",mData.acc_ctime);
    	value.put("ISCONFIRM",mData.acc_isconfirm);
    	value.put("QATYPE",mData.acc_qatype);
    	value.put("QNOM",mData.acc_qnom);
    	value.put("QNOI",mData.acc_qnoi);    	
    	value.put("PS",mData.acc_ps);  
    	value.put("MOUT",mData.acc_mout);
    	value.put("MINTO",mData.acc_minto);
    	value.put("MBEFORE",mData.acc_mbefore);
    	value.put("MBALANCE",mData.acc_mbalance);
    	value.put("MBETWEEN",mData.acc_mbetween);
    	value.put("MAFTER",mData.acc_mafter);
    	value.put("DEPTNO",mData.acc_deptno);
    	value.put("DEPTNAME",mData.acc_deptname);
    	value.put("DEVISE",mData.acc_devise);
    	value.put("ATMNO",mData.acc_atmno);
    	value.put("ATMNAME",mData.acc_atmname);
    	value.put("ATMDATE",mData.acc_atmname);
    	value.put("EMPID",mData.acc_empid);
    	value.put("EMPNAME",mData.acc_empname);    		
    	value.put("PIC",edpic);
    	value.put("BANKNAME",mData.acc_bankname);
    	// New rows are inserted. Existing rows are updated by store, date and creation time, and
    	// mode 0 also requires QNOM '0000' so only the settlement row matches.
    	if(maddedit==0){
    		if(db.insert("qmacc", null, value)>0){
				Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show(); 					
			}
			else{
				Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show(); 
				succed=false;
			}
    	}	
    	else{
    		if(mMode==0){
    			String[] args = {aDEPTNO,aFORMDATE,aCTIME,"0000"};
    			success = db.update("qmacc", value, "DEPTNO=? and FORMDATE=? and CTIME=? and QNOM=?", args );
    		}
    		else{
    			String[] args = {aDEPTNO,aFORMDATE,aCTIME};
    			success = db.update("qmacc", value, "DEPTNO=? and FORMDATE=? and CTIME=?", args );
    		}
    		if(success>0){
    			Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show(); 					
    		}
    		else{
    			Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show(); 
    			succed=false;
    		}
    	}
    	value.clear();
    	
    	//更新或新增當日結算登記表
    	if(mMode!=0)
    	{
    		Cursor cs = db.rawQuery("select * from qmacc where FORMDATE=?"
	  				  +"  and DEPTNO=? and QNOM='0000'", new String[]{String.valueOf(aFORMDATE), String.valueOf(aDEPTNO)});
    		if(cs.getCount()>0){
    			// Recomputes the settlement MINTO as the net of all non-settlement rows. MAFTER is
    			// recomputed only when the stored MBETWEEN and MOUT are both nonzero. For example,
    			// MBEFORE 1000, MBETWEEN 300, net 380, MOUT 50 and MBALANCE 20 give 1650.
    			Cursor csi = db.rawQuery("select sum(MINTO)-sum(MOUT) from qmacc where FORMDATE=?"
		  				  +"  and DEPTNO=? and QNOM<>'0000' and TR<>'Y2'", new String[]{String.valueOf(aFORMDATE), String.valueOf(aDEPTNO)});
    			if(csi.getCount()>0){
    				csi.moveToFirst();
    				double dInto = csi.getDouble(0);
    					value.put("TR","0");    					
    					value.put("MINTO",dInto);
    					cs.moveToFirst();
						if(cs.getDouble(cs.getColumnIndex("MBETWEEN"))!=0 &&
							cs.getDouble(cs.getColumnIndex("MOUT"))	!=0 ){
    	    				double dAfter = cs.getDouble(cs.getColumnIndex("MBEFORE")) 
    				    				   +cs.getDouble(cs.getColumnIndex("MBETWEEN")) 
    				    				   + dInto - cs.getDouble(cs.getColumnIndex("MOUT"))
    				    				   +cs.getDouble(cs.getColumnIndex("MBALANCE"));
    						value.put("MAFTER",dAfter);						
						}
    					String[] args = {aDEPTNO,aFORMDATE,"0000"};
		      			db.update("qmacc", value, "DEPTNO=? and FORMDATE=? and QNOM=?", args );					
    			}  			
    		}
    		else {
    			// New settlement row: CTIME gets a trailing "1" so its key differs from the
    			// income/expense row just saved with the same time. MINTO is this row's income
    			// minus its outgoing, and the other amounts start at zero.
    			value.clear();
    			value.put("TR",mData.acc_tr);
    	    	value.put("ID",mData.id);
    	    	value.put("QKIND",mData.acc_qkind);
    	    	value.put("FORMNO",mData.acc_formno);
    	    	value.put("FORMDATE",mData.acc_formdate);    	
    	    	value.put("CTIME",mData.acc_ctime+"1");
    	    	value.put("UTIME",mData.acc_ctime);
    	    	value.put("ISCONFIRM",mData.acc_isconfirm);
    	    	value.put("QATYPE","結算");
    	    	value.put("QNOM","0000");
    	    	value.put("QNOI",mData.acc_qnoi);    	
    	    	value.put("PS","");  
    	    	value.put("MOUT",iZero);//支出
    	    	value.put("MINTO",mData.acc_minto-mData.acc_mout);//收入
    	    	value.put("MBEFORE",iZero);
    	    	value.put("MBALANCE",iZero);
    	    	value.put("MBETWEEN",iZero);
    	    	value.put("MAFTER",iZero);
    	    	value.put("DEPTNO",mData.acc_deptno);
    	    	value.put("DEPTNAME",mData.acc_deptname);
    	    	value.put("DEVISE",mData.acc_devise);
    	    	value.put("ATMNO",mData.acc_atmno);
    	    	value.put("ATMNAME",mData.acc_atmname);
    	    	value.put("ATMDATE",mData.acc_atmname);
    	    	value.put("EMPID",mData.acc_empid);
    	    	value.put("EMPNAME",mData.acc_empname);    		
    	    	value.put("PIC","drawable/icon");
    	    	value.put("BANKNAME",mData.acc_bankname);
    			db.insert("qmacc", null, value);
    		}
    	} 	
    	//同步作業
		if(of_line == 1){ 
			DBCloud.aa1_aa0_update_qmacc(this);
		}	
    	db.close();	
		return succed;		
		}
	
	/**
	 * Loads one qmacc row into a new mData and resets the key fields from it. The query binds the
	 * fields aCTIME, aDEPTNO and aFORMDATE, which onCreate passes in as the same values. Mode 0
	 * matches only QNOM '0000' and other modes only other QNOM values. It returns false when
	 * nothing matches or reading fails.
	 */
	public boolean getData(String gDEPTNO, String gFORMDATE, String gCTIME){
		 boolean success = false;
    	 SQLiteDatabase db = Utilis.getDB(this);
    	 Cursor cursor;
    	 if(mMode==0) 
    		   cursor = db.rawQuery("select * from qmacc where CTIME=?" 
    				   			+" and DEPTNO=? and FORMDATE=? and QNOM='0000'", new String[]{String.valueOf(aCTIME), String.valueOf(aDEPTNO), String.valueOf(aFORMDATE)});
    	 else 
    		   cursor = db.rawQuery("select * from qmacc where CTIME=?" 
		  				  		+" and DEPTNO=? and FORMDATE=? and QNOM<>'0000'", new String[]{String.valueOf(aCTIME), String.valueOf(aDEPTNO), String.valueOf(aFORMDATE)});

    		try {
    			if(cursor != null){
    				if(cursor.getCount() > 0){
    					cursor.moveToFirst();
    					mData = new MAccData();
    					mData.acc_tr    = cursor.getString(cursor.getColumnIndex("TR")); 
    			    	mData.id        = cursor.getInt(cursor.getColumnIndex("ID")); 
    					mData.acc_qkind = cursor.getString(cursor.getColumnIndex("QKIND")); 
    					mData.acc_formno   = cursor.getString(cursor.getColumnIndex("FORMNO"));
    					oFORMNO=aFORMNO   = mData.acc_formno;
    					mData.acc_formdate = cursor.getString(cursor.getColumnIndex("FORMDATE"));
    					oFORMDATE=aFORMDATE = mData.acc_formdate;
    					mData.acc_ctime    = cursor.getString(cursor.getColumnIndex("CTIME"));  	
    					aCTIME = mData.acc_ctime;
    					mData.acc_utime    = cursor.getString(cursor.getColumnIndex("UTIME"));
    					mData.acc_isconfirm = cursor.getString(cursor.getColumnIndex("ISCONFIRM"));
    					mData.acc_qatype  = cursor.getString(cursor.getColumnIndex("QATYPE"));
    					mData.acc_qnom    = cursor.getString(cursor.getColumnIndex("QNOM"));
    			    	mData.acc_qnoi    = cursor.getString(cursor.getColumnIndex("QNOI"));
    					mData.acc_ps      = cursor.getString(cursor.getColumnIndex("PS"));
    					mData.acc_mout    = cursor.getDouble(cursor.getColumnIndex("MOUT"));
    					mData.acc_minto   = cursor.getDouble(cursor.getColumnIndex("MINTO"));
    					mData.acc_mbefore = cursor.getDouble(cursor.getColumnIndex("MBEFORE"));
    					mData.acc_mbalance= cursor.getDouble(cursor.getColumnIndex("MBALANCE"));
    					mData.acc_mbetween= cursor.getDouble(cursor.getColumnIndex("MBETWEEN"));
    					mData.acc_mafter  = cursor.getDouble(cursor.getColumnIndex("MAFTER"));
    					mData.acc_deptno  = cursor.getString(cursor.getColumnIndex("DEPTNO"));
    					oDEPTNO=aDEPTNO= mData.acc_deptno;
    					mData.acc_deptname= cursor.getString(cursor.getColumnIndex("DEPTNAME"));
    					aDEPTNAME = mData.acc_deptname;
    					mData.acc_devise  = cursor.getString(cursor.getColumnIndex("DEVISE"));    					
    					mData.acc_atmno   = cursor.getString(cursor.getColumnIndex("ATMNO"));
    					mData.acc_atmname = cursor.getString(cursor.getColumnIndex("ATMNAME"));
    					mData.acc_atmdate = cursor.getString(cursor.getColumnIndex("ATMDATE"));   					
    					mData.acc_empid    = cursor.getString(cursor.getColumnIndex("EMPID"));
    					mData.acc_empname  = cursor.getString(cursor.getColumnIndex("EMPNAME")); 
    			    	mData.acc_pic = cursor.getString(cursor.getColumnIndex("PIC"));  //存取照片路徑  	
    			    	edpic = mData.acc_pic; //照片路徑 
    					mData.acc_bankname = cursor.getString(cursor.getColumnIndex("BANKNAME"));    					
    					modify = 0; 
    					// Settlement rows replace the stored MBETWEEN, PS and MINTO with live
    					// totals, so the screen shows current sums rather than those saved
    					// earlier.
    					if(mMode==0){
    						getQheadSums(db); getQmaccIO(db);}
    					success = true;   				
    				}    			
    			}
    		} catch (Exception e) { 
            	e.printStackTrace();
            }
        db.close();
        cursor.close();
		return success; 
	}
	
	/**
	 * Runs on every keystroke in the watched amount fields and re-reads all of them into mData.
	 */
	private TextWatcher watcherPrice = new TextWatcher() {
        public void afterTextChanged(Editable s) {   }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {         }
        public void onTextChanged(CharSequence s, int start, int before, int count){
			if(mMode==0){
				mData.acc_mout     = Utilis.toDouble(((EditText)findViewById(R.id.edit_mout)).getText().toString());
	        	mData.acc_minto    = Utilis.toDouble(((EditText)findViewById(R.id.edit_minto)).getText().toString());
	        	mData.acc_mbefore  = Utilis.toDouble(((EditText)findViewById(R.id.edit_before)).getText().toString());
	        	mData.acc_mbalance = Utilis.toDouble(((EditText)findViewById(R.id.edit_balance)).getText().toString());
	        	mData.acc_mbetween = Utilis.toDouble(((EditText)findViewById(R.id.edit_between)).getText().toString());	        	
	        	// For example, before 1000, between 300, balance 20, into 380 and out 50 give
	        	// 1650. edit_after has no watcher, so writing the result there does not re-enter
	        	// this method.
	        	mData.acc_mafter   = mData.acc_mbefore + mData.acc_mbetween+ mData.acc_mbalance + mData.acc_minto - mData.acc_mout;
	        	((EditText)findViewById(R.id.edit_after)).setText(""+mData.acc_mafter);
	        	Toast.makeText(AMacc.this, "結算表_運算成功"+mData.acc_mafter, Toast.LENGTH_SHORT).show();	
			}
	        else{
	            // Income/expense rows only copy the two amounts; the settlement total is
	            // recomputed later in saveData.
	            mData.acc_mout     = Utilis.toDouble(((EditText)findViewById(R.id.edit_out)).getText().toString());
	    	    mData.acc_minto    = Utilis.toDouble(((EditText)findViewById(R.id.edit_into)).getText().toString());
	    	    Toast.makeText(AMacc.this, mData.acc_mout+"收支表_運算成功"+mData.acc_minto, Toast.LENGTH_SHORT).show();
	    		}
        }
    };//eof TextWatch
	
	/**
	 * Holds one qmacc row, with a field for each column saveData writes. It is an inner class, so
	 * its constructor can read the outer mBankn; iniHead overwrites most of the defaults below.
	 */
	public class MAccData{		
		public String acc_tr;
		/** NO */
    	public int id = 0;
    	/** 分類號碼 */
    	public String acc_qkind = "80";
    	/** 流水號碼 */
    	public String acc_formno = "";
    	/** formdate */
    	public String acc_formdate= "";
    	/** CTIME */
    	public String acc_ctime= "";
    	/** utime */	
	    public String acc_utime = ""; 
	    /** isconfirm */
	    public String acc_isconfirm = "Y";	      
    	/** AType */
    	public String acc_qatype = "結算";
    	/** arfcode Nom*/
    	public String acc_qnom = "0000";
    	/** QNOI*/
    	public String acc_qnoi = "";
    	/** 摘要 memo */
    	public String acc_ps = "";    	  	
    	/** mout */
    	public double acc_mout=0;
    	/** minto */
    	public double acc_minto=0;
        /** mbefore */
    	public double acc_mbefore = 0;
    	/** mbalance */
    	public double acc_mbalance = 0;
    	/** mbetween */
    	public double acc_mbetween = 0;
    	/** mafter  */
    	public double acc_mafter=0;    			
    	/** DeptNo */     
		public String acc_deptno = "AA";
    	/** DeptName */
    	public String acc_deptname = "/總公司";
    	/** Devise */
    	public String acc_devise = "1"; 
	    /** atmNo */
	    public String acc_atmno = "";
	    /** atmName */
	    public String acc_atmname = "";
	    /** atmdate */
	    public String acc_atmdate = "";	    
	    /** Empid */
        public String acc_empid = "A11";
    	/** EmpName */
    	public String acc_empname  = "A11";
    	/** PIC */
        public String acc_pic = "drawable/icon";      
        /** BANKNAME */
    	public String acc_bankname;
    	
    	public MAccData(){  
    		acc_bankname = mBankn;
    	}
	}
	//讀取門市清單
	private static class getDeptList{
        /**
         * Returns stores from qcust with TR '20' and STATE not '2', ordered by CUSTNO. The list is
         * empty when none match or reading fails, and the cursor is closed in every case.
         */
        private static LinkedList<deptDataMacc> getDeptData(Context context) {
            LinkedList<deptDataMacc> list = new LinkedList<deptDataMacc>();
            SQLiteDatabase db = Utilis.getDB(context);
            if (db != null){
                Cursor cursor = db.rawQuery("select CUSTNO,CUSTNAME from qcust where TR='20' and STATE<>'2' order by CUSTNO", null);
                try {
                     if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int i = 0;
                        while (i < cursor.getCount()) {
                        	deptDataMacc data = new deptDataMacc();
                            data.dept_no = cursor.getString(0);
                            data.dept_name = cursor.getString(1);
                            list.add(data);
                            i++;
                            cursor.moveToNext();
                            }
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }finally{cursor.close();}
                }
            db.close();
          	return list;
           }  
      }
	
	/**
	 * Returns the index of the first entry whose dept_no matches by ==, or 0 when none does or the
	 * search throws, so the spinner then starts on the first store.
	 */
	public static int getDeptIndex(LinkedList<deptDataMacc> list, String nDeptno){		
		int iDeptNo=0;
		boolean bFind=false;			
		try{
			int i=0;
			while(i<list.size() && !bFind){
				if ((list.get(i).dept_no==nDeptno)){ 
					bFind=true;
					iDeptNo=i;
				}
				i++;
			}
			}catch(Exception e) {	
				e.printStackTrace();
			}
			 return iDeptNo;
		}
	//門市資料
	private static class deptDataMacc{
        /**
         * Defaults apply only until getDeptData fills both fields from the cursor.
         */
        public String dept_no   = "AA";
        public String dept_name = "Compay";
    }
}//eof Amacc
