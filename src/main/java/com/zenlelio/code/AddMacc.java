/*
 * Lets the user create or edit one row of the qc_macc table (a code QNOM, a text TXT, IOKEY fixed
 * to "0", and a picture path PIC) and attach a picture from the camera or the gallery. onCreate
 * reads the mode and id from the Intent, loads an existing row through getData, and wires the
 * picture view and the three buttons to MenuClick. Tapping the picture opens a two-item dialog
 * that starts eventImgCapture or eventImgFile, and their results return to onActivityResult, which
 * scales, rotates and shows the image and records its path in mImagePath. Saving runs saveData,
 * which validates the input and then either posts the record to the cloud on a background thread
 * or inserts or updates the local row.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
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
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlelio.format.AccData;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddMacc extends Activity {
	//1010代表onActivityResult中相簿的requestCode
    private int captureRequestCode = 1010;
    //1009代表onActivityResult中相機的requestCode
    private final int pictureRequestCode = 1009;
    /**
     * mMode 0 means a new record; any other value edits the row whose _ID is mID. Both come from
     * the Intent extras "mode" and "id", and btn_next resets both to 0 after a successful save.
     */
    private int mMode=0,mID=0 ;
	/**
	 * Set only by the gallery branch of onActivityResult; the camera branches declare local
	 * variables of the same name instead.
	 */
	private int rotationInDegrees = 0;  
	/**
	 * Fallback angle used by exifToDegrees for every orientation except 90, 180 and 270. onCreate
	 * reads it from the ini key SYS/BACKOUT, item 8.
	 */
	private static int nPicDegree = 0;
	
	/**
	 * Item 3 of SYS/IMPORT; when it is nonzero and a connection exists, saveData sends the record
	 * to the cloud instead of writing it locally.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	/**
	 * Item 2 of SYS/IMPORT, sent as the UID field at the front of the cloud payload.
	 */
	String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);	
	String edpic="";
	
	AccData mData = null;
	ImageView OutPhoto = null;
	Uri mImageCaptureUri=null;
	
    private String mImagePath=null;
    /**
     * Folder for both camera and gallery images: the external storage root followed by item 8 of
     * the ini key SYS/YEAR.
     */
    final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 8);
	
	public final String SAVE_FOLDER = filepath + File.separator;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
            super.onActivityResult(requestCode, resultCode, data);
            // input picture and need crop picture
            if(requestCode == captureRequestCode && resultCode == RESULT_OK)
            {
                    // Target file for the copied gallery image, named Macc_ plus the current
                    // system time from DateUtil, inside SAVE_FOLDER.
                    edpic=filepath + File.separator + "Macc_" + DateUtil.getSystemTime() + ".jpg";
                    Uri selectedImageUri = data.getData();
                    Bitmap bitmap = null;
                    Bitmap mBitmap = null;
                    try 
                    {
                            ParcelFileDescriptor parcelFileDescriptor =
                        		getContentResolver().openFileDescriptor(selectedImageUri, "r");
                        final FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                        bitmap = BitmapFactory.decodeFileDescriptor(fd);
                        parcelFileDescriptor.close();
                        // The folder must exist before the FileOutputStream below can create edpic
                        // in it.
                        new File(SAVE_FOLDER).mkdirs();

                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        FileOutputStream out = null;                        
                        try {
                        	out = new FileOutputStream(edpic);  //為裁減完畢圖檔檔名 
							} catch (FileNotFoundException e) {
								e.printStackTrace();  
							}
                        try {
                        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        	out.close();
                        	// The copy is re-read from disk and scaled to a 210 by 280 bitmap,
                        	// which is what createBitmap below crops from.
                        	mBitmap=Utilis.getScaleBitmap(edpic, 210, 280);    //剪裁成長型

                        	// rotate the scaled picture by its EXIF orientation and save it again
                        	try {  					
								// The file was just written by Bitmap.compress, which writes no
								// EXIF tags, so this read normally yields ORIENTATION_NORMAL and
								// the angle comes from nPicDegree.
								ExifInterface exif = new ExifInterface(edpic);
								int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
								rotationInDegrees = exifToDegrees(orientation);				
		                        Matrix matrix = new Matrix(); matrix.preRotate(rotationInDegrees);
		                        // With an angle of 90, the 210 by 280 source comes out 280 by 210,
		                        // and that rotated bitmap overwrites edpic.
		                        bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);

		                        FileOutputStream ou = new FileOutputStream(edpic);
		                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ou);
		                        ou.close();
		                        
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									// On any I/O failure the unrotated scaled bitmap is shown
									// instead. If the failure happened before scaling, mBitmap is
									// still null and the check below shows nothing.
									bitmap = mBitmap;
								} catch (IOException en) {
									en.printStackTrace();
									bitmap = mBitmap;
								} 
						} catch (IOException e) {
								e.printStackTrace();
								bitmap = mBitmap;
						}
						
                    	} catch (FileNotFoundException e) {
                    	e.printStackTrace();
                    	bitmap = mBitmap;
                    } catch (IOException e) {
                    	e.printStackTrace();
                    	bitmap = mBitmap;
                    }

                    // mImagePath only changes when a bitmap with real height was produced, so a
                    // failed pick keeps the previous picture path.
                    if (bitmap != null && bitmap.getHeight() > 0)       					
    					{
    						mImagePath=edpic;
    						OutPhoto.setImageBitmap(bitmap);
    					} 
            }            

            // input picture
            else if (requestCode == pictureRequestCode && resultCode == RESULT_OK) 
            {	    	
                // This branch runs when the camera returned an Intent. The picture itself is read
                // from mImageCaptureUri, the file that eventImgCapture passed as EXTRA_OUTPUT.
                if(data!=null){
                	try {                    	
                    	if (mImageCaptureUri != null) 
                        {
                            Bitmap bitmap = null;
                            // The camera wrote the full picture to mImageCaptureUri.
                            mImageCaptureUri.getPath();
                            String OutPhotoURI=mImageCaptureUri.getPath();      		
                            // Loads a small preview bounded by 80 by 80 from the camera file. The
                            // file on disk is left unchanged in this branch.
                            bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
                            
                            if (bitmap != null) 
        					{
        						ExifInterface exif = new ExifInterface(OutPhotoURI);
        						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        						int rotationInDegrees = exifToDegrees(orientation);   
        						
                                Matrix matrix = new Matrix(); matrix.preRotate(rotationInDegrees);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);                        		                        
                        		mImagePath=OutPhotoURI;
                        		
                        		OutPhoto.setImageBitmap(bitmap);
                        	}                                                		                        	
                        } 
            		} 
            		catch (Exception e) {}
            	}
                else
                {               	
                	// This branch runs when the camera returned no Intent, which is common when
                	// EXTRA_OUTPUT is given. It rotates the preview and then overwrites the camera
                	// file with it, so the stored file becomes the small rotated image.
                	try {                                	
                		String OutPhotoURI=mImageCaptureUri.getPath();   
                		Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 80, 80);
                		                		
                		if (bitmap != null) 
    					{            						
                            Matrix matrix = new Matrix();                            
    						ExifInterface exif = new ExifInterface(OutPhotoURI);
    						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    						int rotationInDegrees = exifToDegrees(orientation); 
    						matrix.preRotate(rotationInDegrees);
    						
    						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        		                        	
                        	mImagePath=OutPhotoURI;  
                        	OutPhoto.setImageBitmap(bitmap);
                    	    ByteArrayOutputStream output = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                            
                            FileOutputStream out = null;                        
                            try {                       		
    							out = new FileOutputStream(mImagePath);
    						} catch (FileNotFoundException e) {
    							e.printStackTrace();  
    						}
                            try {
    							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    							out.close();
    							
    						} catch (IOException e) {
    							e.printStackTrace();
    						}                            
    					} 
                	} 
                	catch (Exception e) {}

                	// Reloads the file written just above and shows it without rotating again,
                	// since the saved pixels are already turned. Any exception in either block is
                	// swallowed, leaving the view as it was.
                	try {                                	
                		String OutPhotoURI=mImageCaptureUri.getPath();   
                		Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
                		if (bitmap != null) 
    					{                            	
                        	mImagePath=OutPhotoURI;  
                        	OutPhoto.setImageBitmap(bitmap);                        	
                    	}           		                        	
                	} 
                	catch (Exception e) {}            		
                }
            }
    }

    /**
     * Maps an EXIF orientation tag to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives 180,
     * ROTATE_270 gives 270. NORMAL, mirrored and undefined tags all return nPicDegree.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }            
        return nPicDegree;
    }
	
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  // Keeps the camera target Uri across activity recreation, because the system may destroy
	  // this activity while the camera app is in front.
	  outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	 }

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Restores the camera target before anything else, so a result that arrives after recreation
	  // can still find its file.
	  if (savedInstanceState != null)
		  mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
	  setContentView(R.layout.add_macc);
	  setTitle("常用收入支出科目編輯");	 	  	 
	  
	  mID=getIntent().getIntExtra("id",0);
	  mMode=getIntent().getIntExtra("mode",0);
	  // Loaded here, and exifToDegrees reads it on every later call.
	  nPicDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
	  OutPhoto = (ImageView) this.findViewById(R.id.img_acc);	  
	  
	  //設定收支代號input字元限制  
	    InputFilter[] FilterArray;
		FilterArray = new InputFilter[1];
		// Limits the code field to 4 characters, matching the 0001-9999 range that saveData asks
		// for.
		FilterArray[0] = new InputFilter.LengthFilter(4);
		((EditText) findViewById(R.id.edit_accno)).setFilters(FilterArray);
	  
	   if(mMode==0)
       {
		   mData=new AccData();
	    }
	   else
	   {	
			getData(mID);
			// getData leaves mData null when no row has this id, so the fields stay empty in that
			// case.
			if(mData!=null)
			{
				OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.icon));
				((EditText) findViewById(R.id.edit_accno)).setText(mData.acc_nom);
				((EditText) findViewById(R.id.edit_accname)).setText(""+mData.acc_txt);
				// Keeps the stored icon path, so saving without picking a new picture writes the
				// same PIC value back.
				mImagePath=mData.icon;
			}
	   }
	   
	   // Each view gets its own MenuClick instance; onClick tells them apart by view id.
	   OutPhoto.setOnClickListener(new MenuClick());
	   ((Button) findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
	   ((Button) findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());	   
	   ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}
	
     /**
      * Returns the file path stored in the MediaStore DATA column for a content Uri, or the Uri's
      * own path when the query returns no cursor. It returns null for a null Uri.
      */
     public String getPath(Uri uri)
     {       
             if( uri == null ) return null;
             
             String[] projection = { MediaStore.Images.Media.DATA };
             Cursor cursor = managedQuery(uri, projection, null, null, null);
             if( cursor != null )
             {                       
                     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                     
                     cursor.moveToFirst();

                     return cursor.getString(column_index);
             }

             return uri.getPath();
     }
	
	private boolean saveData()
	{
		boolean status = true;
		String accno = DBCloud.chkStr(((EditText) findViewById(R.id.edit_accno)).getText().toString().trim());
		String accname = DBCloud.chkStr(((EditText) findViewById(R.id.edit_accname)).getText().toString());
		Cursor cs=null;
		ContentValues value = new ContentValues();	 	  
		SQLiteDatabase db = Utilis.getDB(this);
			
		// Checks run in this order: code present and nonzero, code not already used, text present,
		// then default picture. Each failure closes the database and returns false, so the buttons
		// keep the screen open. A code that Utilis.toInt turns into 0 is rejected.
		if(accno == null || accno.length() <= 0 || Utilis.toInt(accno)==0){
			Toast.makeText(this, "請輸入收支代號0001-9999", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		} 
		if (mMode==0 || (mMode==1 && !accno.equalsIgnoreCase(mData.acc_nom))) {
			// Matches the whole code, ignoring case. The check runs for new records (mode 0)
			// and when editing changed the code.
			cs=db.rawQuery("Select * from qc_macc where QNOM = ? COLLATE NOCASE limit 1", new String[] { accno });
			if (cs.getCount()>0) {
				Toast.makeText(this, "收支代碼不可重複!!", Toast.LENGTH_SHORT).show();
				db.close();
				cs.close();
				return false;
			}
			cs.close();cs=null;
		}
		if(accname == null || accname.length() <= 0)
		{
			Toast.makeText(this, "請輸入科目內容", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}
		// With no picture chosen, a fixed placeholder image under the external storage root is
		// stored as PIC.
		if(mImagePath==null || mImagePath.length()<=0)
			mImagePath=Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/img_additem.png";		//如當時終有出現白紙照片的物品，則補上

		// 連線時送往雲端編輯, 否則寫入本機
		if(Utilis.haveInternet(this) && of_line!=0){
			// Builds two parallel semicolon-joined strings, values and field names, in the same
			// order. For example, uid u, id 5, code 0012, text Food and path p give
			// u;5;5;0012;Food;0;p against UID;_ID;ID;QNOM;TXT;IOKEY;PIC. mID fills both _ID and
			// ID.
			StringBuffer bfstr = new StringBuffer(); StringBuffer bfstrF = new StringBuffer();
		
			bfstr.append(mUid).append(";"); bfstrF.append("UID").append(";");
			bfstr.append(mID).append(";");  bfstrF.append("_ID").append(";");
			bfstr.append(mID).append(";");  bfstrF.append("ID").append(";");
			bfstr.append(accno).append(";"); bfstrF.append("QNOM").append(";");
			bfstr.append(accname).append(";"); bfstrF.append("TXT").append(";");
			bfstr.append("0").append(";"); bfstrF.append("IOKEY").append(";");
			bfstr.append(mImagePath); bfstrF.append("PIC"); 
			
			Toast.makeText(this, "正前往雲端編輯_收支代碼中,請稍候....", Toast.LENGTH_SHORT).show();									
			// The post runs on its own thread and its result is not awaited, so this path always
			// returns true and btn_save closes the screen right away.
			Thread thread = new Thread(new DBCloud.sendPostRunnableQC(this,bfstr.toString(),bfstrF.toString(),8));				
			thread.start();							
		}		
		else {				
		  value.put("QNOM", accno);
		  value.put("TXT", accname);	
		  value.put("IOKEY", "0");
		  // The local row stores whatever Utilis.makeSPics returns for the path, while the cloud
		  // payload carries mImagePath itself.
		  value.put("PIC", Utilis.makeSPics(this, mImagePath));
			
		  if(mMode==0)
			{
				if (db.insert("qc_macc", null, value) > 0)
				{
					status = true;
					Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					status = false;
					Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
				}
			}
			else 
			{
				String[] args = { String.valueOf(mID) };
				// Edit mode updates by primary key; zero rows affected, for example when the row
				// has been deleted, is reported as failure.
				int success=db.update("qc_macc", value, "_ID" + "=?", args);
				
				if (success > 0)
				{
					status = true;
					Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					status = false;
					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				}
			} 
		  	value.clear();
		  }
		  db.close();
	    return status;
	}
	
	public void getData(int id){
		  SQLiteDatabase db = Utilis.getDB(this);
		  // The id is an int, so concatenating it into the SQL yields a plain numeric comparison.
		  final Cursor cursor = db.rawQuery("select * from qc_macc where "+"_ID"+"="+id, null);        
		  if (cursor != null) {
		   try {
		    if(cursor.getCount()>0){
		     cursor.moveToFirst();
		     mData=new AccData();
		     mData.id=cursor.getInt(cursor.getColumnIndex("_ID"));
		     mData.icon=cursor.getString(cursor.getColumnIndex("PIC"));
		     mData.acc_nom=cursor.getString(cursor.getColumnIndex("QNOM"));
		     mData.acc_txt=cursor.getString(cursor.getColumnIndex("TXT"));
		     mData.acc_iokey=cursor.getString(cursor.getColumnIndex("IOKEY"));
		    }
		   } catch (Exception e) {
		    e.printStackTrace();
		   } finally {
		    cursor.close();
		   }
		  }
		  db.close();
	}
	
	/** Event Precess of ImageCapture **/
	 private void eventImgCapture() 
	 {
	     // Take a picture with the camera
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 File file;		 
         File folder = new File(SAVE_FOLDER);
        
         if (!folder.exists())
              folder.mkdirs();
         // The camera target is created empty under SAVE_FOLDER with a millisecond timestamp in
         // its name. Its Uri is stored in mImageCaptureUri before launching, because
         // onActivityResult reads the picture from that field.
         file = new File(SAVE_FOLDER, "Macc_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
         if (!file.exists()) {
              try {
                   file.createNewFile();
                 } catch (Exception ex) {}
        }  
        mImageCaptureUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        
	     try {    
                 intent.putExtra("return-data", true);
                 // A missing camera app raises ActivityNotFoundException, which is swallowed here,
                 // so the tap does nothing.
                 startActivityForResult(intent, pictureRequestCode);  		//大圖要拷貝成縮圖
	          } catch (ActivityNotFoundException e) {
	     } catch (Exception ex) {}
	 }
	
	  private void eventImgFile() {		
			Intent intent = new Intent();	
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			//onActivityResult
			startActivityForResult(Intent.createChooser(intent,"Select Picture"), captureRequestCode);		//小圖,需裁減
		}
	
	/**
	 * Handles clicks for the picture view and the save, next and exit buttons, dispatching on the
	 * view id after a vibration. Save closes the screen only when saveData succeeds. Next keeps
	 * the screen open and switches to new-record mode, leaving the entered text in the fields. The
	 * picture view opens a dialog whose index 0 starts the camera and index 1 the gallery.
	 */
	class MenuClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			int menuId = view.getId();
			Utilis.runVibrate(AddMacc.this);		//動作震動
			
			switch(menuId)
			{
			case R.id.btn_save:			//存檔後回上一頁
				if (saveData()) { finish(); }			
				break;				

			case R.id.btn_next:			//存檔後繼續                                  
				if (saveData()) {
					mMode=0;
					mID=0;
					Toast.makeText(AddMacc.this, "下一筆資料記錄開始", Toast.LENGTH_SHORT).show();
				}				
				break;	
				
			case R.id.btn_exit:		//離開
				finish();								
				break;																			

			case R.id.img_acc:						
				DialogUtilis.showDialog(AddMacc.this, "請選擇以下功能", -1, new String[] { "拍照", "相本" }, new IDialog() {
					@Override
					public void onDialogFinish(int which, String value) {
						switch (which)
						{
						case 0:		//拍照 
							eventImgCapture();
							break;	
							
						case 1:		//相本
							eventImgFile();			
							break;	
						}
					}
				});				
				break;								
			}
		}
	}		
}
