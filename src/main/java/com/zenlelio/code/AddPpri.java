/*
 * Adds or edits one price-comparison record (original price, special price, year, season, picture)
 * in the local qc_ppri table, or sends it to the cloud. onCreate reads the mode and id from the
 * intent, then fills mData from qc_default defaults (new record) or from the existing row (edit).
 * Each tap goes through MenuClick: the picture opens a camera or gallery request, whose result
 * onActivityResult turns into a rotated preview and a file path in mImagePath. Save and next call
 * saveData, which validates the inputs and then posts to the cloud on a background thread or
 * inserts/updates locally. getYS carries the chosen year and season from onCreate and the season
 * dialog into saveData, and mImageCaptureUri survives recreation through onSaveInstanceState.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.PpriData;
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

public class AddPpri extends Activity {

	/**
	 * Request code for a gallery pick; onActivityResult matches it to copy the chosen image into
	 * filepath.
	 */
	private int CAPTURE = 1010;
	/**
	 * Request code for a camera capture written to mImageCaptureUri.
	 */
	private final int TPICTURE = 1009;
	/**
	 * 0 means a new record that saveData inserts; any other value updates row mID. btn_next resets
	 * it to 0.
	 */
	private int mMode = 0;
	private int mID = 0;
	/**
	 * Static fallback rotation that exifToDegrees returns for orientations other than 90, 180 and
	 * 270; loaded from the ini in onCreate, so all instances share it.
	 */
	private static int nPicDegree = 0;
	/**
	 * Set only by the gallery branch; the camera branches use locals of the same name.
	 */
	private int rotationInDegrees = 0;  
	String edpic = "";
	PpriData mData=null;
	
	/**
	 * Season labels indexed by the stored season number, so a season must be 0 to 4 for the
	 * year/season text to be built.
	 */
	private String [] mSeason = new String[]{"春天","夏天","秋天","冬天","四季"};
	/**
	 * Replaced in onCreate by 50 consecutive years.
	 */
	private String [] mYear = new String[]{"2012","2013","2014","2015"};
	/**
	 * A nonzero value, together with a working connection, makes saveData use the cloud path
	 * instead of the local table.
	 */
	int of_line=Utilis.toInt(Utilis.getIni(this,"SYS", "IMPORT", 3));
	String mUid=Utilis.getIni(this,"SYS", "IMPORT", 2);
	/**
	 * Index 0 is the year and index 1 the season; onCreate overwrites both from mData, and the
	 * season dialog replaces the whole array.
	 */
	int[] getYS = new int[]{0,2017};
	ImageView OutPhoto=null;
	Uri mImageCaptureUri=null;
	
	private String mImagePath=null;
	/**
	 * Folder under external storage taken from the ini; both gallery copies and camera files are
	 * written here.
	 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR", 8);
	public final String SAVE_FOLDER = filepath + File.separator;	
	
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	  super.onActivityResult(requestCode, resultCode, data); 
      if (requestCode == CAPTURE && resultCode == Activity.RESULT_OK) {  
            // Timestamped destination for the copied gallery image.
            edpic =filepath + File.separator + "Ppri_" + DateUtil.getSystemTime() + ".jpg";
            new File(filepath).mkdirs();
            Bitmap mBitmap = null;
            
            Bitmap bitmap=null;  
            Uri selectedImageUri =data.getData() ;  
            try {  
                    ParcelFileDescriptor parcelFileDescriptor=getContentResolver().openFileDescriptor(selectedImageUri, "r");  
                    FileDescriptor fileDescriptor=parcelFileDescriptor.getFileDescriptor();  
                    // Decodes the full-size image through a file descriptor, so content URIs
                    // without a file path still work.
                    bitmap=BitmapFactory.decodeFileDescriptor(fileDescriptor);  
                    parcelFileDescriptor.close();  
                    ByteArrayOutputStream bytearryoutputstream=new ByteArrayOutputStream();  
                    
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearryoutputstream);  
                    FileOutputStream fout=null;  
                    try {  
                            // Writes the full-size copy at JPEG quality 100 so it can be reloaded
                            // scaled and its EXIF read from a real file.
                            fout=new FileOutputStream(edpic);  
                    } catch (FileNotFoundException e) {  
                            e.printStackTrace();  
                    }  
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fout);  
                    fout.close();  
                    
                    // Reloads the copy scaled to 210 by 280 for preview and storage.
                    mBitmap = Utilis.getScaleBitmap(edpic, 210, 280);
                    
    				//Auto adjust pic
    				ExifInterface exif;
    				exif = new ExifInterface(edpic);
    				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);  
    				rotationInDegrees = exifToDegrees(rotation);
    				
    				Matrix matrix = new Matrix();
    				matrix.preRotate(rotationInDegrees);
    				// Rotates the scaled bitmap by the EXIF angle; e.g. ORIENTATION_ROTATE_90
    				// gives a 90 degree turn.
    				bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280, matrix, true);
    				
    				try {  
    					// Overwrites the copy with the rotated, scaled version so the saved file
    					// matches the preview.
    					fout=new FileOutputStream(edpic);  
    					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);  
            			fout.close();
    				} catch (FileNotFoundException e) {  
    					e.printStackTrace();
    					bitmap = mBitmap;
    				}
            } catch (FileNotFoundException e) {  
                    // on any failure fall back to the scaled bitmap
                    e.printStackTrace();  
                    bitmap = mBitmap;
            }catch(IOException e){  
                    e.printStackTrace();  
                    bitmap = mBitmap;
            }       
            
            // mImagePath changes only when a usable bitmap was produced, so a failed pick keeps
            // the previous picture.
            if (bitmap!= null && bitmap.getHeight()>0){
            	mImagePath=edpic;
            	OutPhoto.setImageBitmap(bitmap);  
            }
      } else if (requestCode == TPICTURE && resultCode == Activity.RESULT_OK){//處理拍照圖片
        	// With EXTRA_OUTPUT the camera may return no data; the photo is then read from the
        	// file prepared in eventImgCapture.
        	if (data==null){
        		       	
        		try {  
    				String OutPhotoURI = mImageCaptureUri.getPath();
    				// Loads a reduced bitmap through Utilis.getLimitBitmap with a limit of 80 by
    				// 80.
    				Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 80, 80);
    				if (bitmap !=null){
    					Matrix matrix = new Matrix();  
    					ExifInterface exif=null;
    					exif = new ExifInterface(OutPhotoURI);
    					int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);  
    					int rotationInDegrees = exifToDegrees(rotation);
    					
    					matrix.preRotate(rotationInDegrees);
    					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    					mImagePath = OutPhotoURI;
    					OutPhoto.setImageBitmap(bitmap);
    					
						//Write		
						ByteArrayOutputStream bytearryoutputstream=new ByteArrayOutputStream();  							
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearryoutputstream);  							
						FileOutputStream fout=null;  
						try {  
							// Rewrites the captured file with the rotated bitmap, so the EXIF turn
							// is baked into the pixels.
							fout=new FileOutputStream(mImagePath);  
						} catch (FileNotFoundException e) {  
							e.printStackTrace();  
						}  
						try {  								
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fout);  
							fout.close();  							
						} catch (IOException e) {  
							e.printStackTrace();  
						}
    				}
    			}catch (Exception e) {  
    			}
    			// Runs even when the block above failed: it reloads the capture file and shows it
    			// as stored, setting mImagePath again if it decodes.
    			try{
    				String OutPhotoURI = mImageCaptureUri.getPath();
    				Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 80, 80);
    				if (bitmap !=null){
    					mImagePath = OutPhotoURI;
    					OutPhoto.setImageBitmap(bitmap);
    				}
    			}catch (Exception e) {
    			}
        	} else {
	        	// Assigned only when the capture file decodes; any exception leaves the preview
	        	// and mImagePath unchanged.
	        	Bitmap bitmap;
	        	try {
	        		
	        		// The same output file is read and rotated for the preview only;
	        		// the file on disk is not rewritten.
	        		if (mImageCaptureUri != null ) {
	        			String OutPhotoURI = mImageCaptureUri.getPath();
	        			Bitmap photo = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 80, 80);
	        			if (photo != null ) {
			     			
	        				ExifInterface exif;
	        				exif = new ExifInterface(OutPhotoURI);
	        				int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);  
	        				int rotationInDegrees = exifToDegrees(rotation);
	        				Matrix matrix = new Matrix();
	        				matrix.preRotate(rotationInDegrees);
	        				bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
		        			
	        				mImagePath =OutPhotoURI;
		     				OutPhoto.setImageBitmap(bitmap);
	        			}
	        		}
	        		
			    } catch (Exception ex){
			    }
        	}
      }
	}
	  
	/**
	 * Maps EXIF orientation tags to degrees for Matrix.preRotate; normal, flipped or missing tags
	 * fall through to nPicDegree.
	 */
	private static int exifToDegrees(int exifOrientation) {  
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }  
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }  
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }             
		return nPicDegree;    
	}  

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output URI so the TPICTURE result can still find the file if the
		// activity was recreated while the camera was open.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		setContentView(R.layout.add_ppri);
		this.setTitle("過季商品對照價格編輯");
		
		// Both extras default to 0, so a plain launch opens in new-record mode.
		mID=getIntent().getIntExtra("id", 0);
		mMode=getIntent().getIntExtra("mode", 0);
		
		nPicDegree =Utilis.toInt(Utilis.getIni(this,"SYS", "BACKOUT", 8));
		
		// Builds year labels from 2012 upward: i = 0 gives "2012" and i = 49 gives "2061".
		mYear = new String[50];
		int addyear=2012;
		for (int i=0;i<50;i++){
			mYear[i]=""+(addyear+i);
		}
		
		OutPhoto=(ImageView)findViewById(R.id.img_ppri);
		
		if (mMode==0){
			mData= new PpriData();
			// Needs mData created first, because getDefData writes its fields directly.
			getDefData();
			//e.g. 2012/春天
			((EditText)findViewById(R.id.edit_year)).setText(mData.year+"/"+mSeason[Utilis.toInt(mData.season)]);
			((EditText)findViewById(R.id.edit_year)).setOnClickListener(new MenuClick());
		} else {
			getData(mID);
			if (mData!=null){
				// In edit mode the preview starts from the stored PIC value, and mImagePath keeps
				// it so saving without a new photo leaves the picture as it was.
				OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.icon));
				((EditText)findViewById(R.id.edit_bpri)).setText(mData.bpri);
				((EditText)findViewById(R.id.edit_apri)).setText(""+mData.apri);
				((EditText)findViewById(R.id.edit_year)).setText(mData.year+"/"+mSeason[Utilis.toInt(mData.season)]);
				((EditText)findViewById(R.id.edit_year)).setOnClickListener(new MenuClick());
				mImagePath=mData.icon;
			}
		}
		// When getData finds no row, mData stays null and getYS keeps its initial values.
		if (mData!=null){
			getYS[0]=Utilis.toInt(mData.year);
			getYS[1]=Utilis.toInt(mData.season);
		}
		
		// Every clickable view shares the MenuClick logic, which dispatches on the view id.
		OutPhoto.setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());	
	}
	
    /**
     * Looks up the file path of a media URI through the MediaStore DATA column of the first row,
     * falling back to the URI path when no cursor is returned.
     */
    public String getPath(Uri uri) {  
        // just some safety built in   
        if( uri == null ) {  
            return null;  
        }  
        // try to retrieve the image from the media store first  
        // this will only work for images selected from gallery  
        String[] projection = { MediaStore.Images.Media.DATA };  
        Cursor cursor = managedQuery(uri, projection, null, null, null);  
        if( cursor != null ){  
            int column_index = cursor  
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
            cursor.moveToFirst();  
            return cursor.getString(column_index);  
        }  
        // this is our fallback here  
        return uri.getPath();  
    }   
	
    /**
     * Copies SEASON and YEAR from the first row of qc_default into mData; an empty table or
     * missing database leaves mData's defaults.
     */
    private void getDefData() {	    	
    	SQLiteDatabase db = Utilis.getDB(this);
		if (db==null) { return; }
		
		Cursor c = db.rawQuery("select * from qc_default" , null);
		if (c!=null) {
			try{
				if (c.getCount()>0){
					c.moveToFirst();
					mData.season = c.getString(c.getColumnIndex("SEASON"));
					mData.year = c.getString(c.getColumnIndex("YEAR"));
				}
			} catch (Exception ex){
				ex.printStackTrace();
			} finally{ if (c!=null) { c.close(); } }
		}
		db.close();
	}
    
	/**
	 * Checks run in order (original price, special price, year, season), and each failure shows a
	 * toast, closes the database and returns false so the activity stays open.
	 */
	private boolean saveData(){
		boolean succed=true;
		boolean ins_cloud=false;
				
		String xbpri = DBCloud.chkStr(((EditText)findViewById(R.id.edit_bpri)).getText().toString().trim());
		String xapri = DBCloud.chkStr(((EditText)findViewById(R.id.edit_apri)).getText().toString().trim());		
		String xyear = ""+getYS[0];
		String xseason = ""+getYS[1];
		
		// Opened before validation, so every early return must close it.
		SQLiteDatabase db = Utilis.getDB(this);
		// The original price must be non-empty and convert to a nonzero number through
		// Utilis.toInt.
		if (xbpri==null || xbpri.length()<=0 || Utilis.toInt(xbpri)==0){
			Toast.makeText(this, "請輸入原價", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}
		if (xapri==null || xapri.length()<=0){
			Toast.makeText(this, "請輸入特價", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}
		if (xyear==null || xyear.length()<=0){
			Toast.makeText(this, "請輸入年度", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}
		if (xseason==null || xseason.length()<=0){
			Toast.makeText(this, "請輸入季節", Toast.LENGTH_SHORT).show();
			db.close();
			return false;
		}
		
		if (mImagePath==null || mImagePath.length()<=0){
			// With no picture chosen, a default image path under external storage is saved
			// instead.
			mImagePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
		}
		
		//check update with cloud
		if (Utilis.haveInternet(this) && of_line!=0){
			ins_cloud=true;
		} else {
			ins_cloud=false;
		}		
		
		if (ins_cloud){
			// Builds two parallel semicolon-separated strings, values and field names in the same
			// order, e.g. "uid;5;5;300;199;2014;2;path" against
			// "UID;_ID;ID;BPRI;APRI;YEAR;SEASON;PIC".
			StringBuffer bfstr = new StringBuffer();
			StringBuffer bfstrF= new StringBuffer();
			bfstr.append(mUid).append(";");
			bfstrF.append("UID").append(";");
			bfstr.append(mID).append(";");
			bfstrF.append("_ID").append(";");
			bfstr.append(mID).append(";");
			bfstrF.append("ID").append(";");
			bfstr.append(xbpri).append(";");
			bfstrF.append("BPRI").append(";");
			bfstr.append(xapri).append(";");
			bfstrF.append("APRI").append(";");
			bfstr.append(xyear).append(";");
			bfstrF.append("YEAR").append(";");
			bfstr.append(xseason).append(";");
			bfstrF.append("SEASON").append(";");
			bfstr.append(mImagePath);
			bfstrF.append("PIC");
			
		 	Toast.makeText(this, "正前往雲端編輯_對照表中,請稍候....",Toast.LENGTH_SHORT).show();	
			// The post runs on a new thread and saveData returns true without waiting for it, so
			// the screen can close before the upload ends.
			Thread t= new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(), bfstrF.toString(), 69));
			t.start();	
		 	
		} else {
		    ContentValues value = new ContentValues();
		    value.put("BPRI", xbpri);
		    value.put("APRI", xapri);
		    value.put("YEAR", xyear);
		    value.put("SEASON", xseason);
		    // PIC stores what Utilis.makeSPics returns for the image path, not the raw path.
		    value.put("PIC", Utilis.makeSPics(this, mImagePath));
		    if (mMode==0){
			    // insert returns the new row id, or -1 on failure, so only a positive id counts as
			    // success.
			    long nret = db.insert("qc_ppri", null, value);
			    if (nret>0) {
			    	Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
			    } else {
			    	Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
			    	succed=false;
			    }
		    } else {
		    	String clientID[]={String.valueOf(mID)};
	 		    // update returns the number of matching rows; 0 means no row with this _ID
	 		    // existed.
	 		    int nret = db.update("qc_ppri", value, "_ID=?", clientID);
	 		    if (nret >0 ){
	 		    	Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
	 		    } else {
	 		    	Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
	 		    	succed=false;
	 		    }
		    }
		    value.clear();
		}
		db.close();
		return succed;
	}
	
    /**
     * Loads row _id into a new mData; if no row matches, mData keeps its previous value, which is
     * null in edit mode.
     */
    public void getData(int _id){
		SQLiteDatabase db = Utilis.getDB(this);

		Cursor c = db.rawQuery("select * from qc_ppri where _ID=" + _id , null);
		if (c!=null){
			try{
				if (c.getCount()>0){
					c.moveToFirst();
					mData = new PpriData();
					mData.id = c.getInt(c.getColumnIndex("_ID"));
					mData.icon = c.getString(c.getColumnIndex("PIC"));
					mData.bpri = c.getString(c.getColumnIndex("BPRI"));
					mData.apri = c.getString(c.getColumnIndex("APRI"));
					mData.year = c.getString(c.getColumnIndex("YEAR"));
					mData.season = c.getString(c.getColumnIndex("SEASON"));						
				}			
			} catch (Exception ex){
				ex.printStackTrace();
			} finally {
				if (c!=null) { c.close(); }
			}
		}
		db.close();
	}

    //======================Picture===================================
    private void eventImgCapture() {
		Intent i= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File folder = new File(SAVE_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// Names the capture file with the current milliseconds and creates it empty so the camera
		// has a file URI to write into.
		File apkfile = new File(SAVE_FOLDER, "Ppri_"+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!apkfile.exists()) { try {apkfile.createNewFile();} catch (Exception e) {}; }
		// Stored in the field because the camera result may carry no data, and onActivityResult
		// reads the photo back from this URI.
		mImageCaptureUri = Uri.fromFile(apkfile);
		
		i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);	
        try {
        	i.putExtra("return-data", true);
            // Failures to start the camera, including no camera app, are swallowed, so the tap
            // does nothing.
            startActivityForResult(i, TPICTURE);
        } catch (ActivityNotFoundException ex) { 
        } catch (Exception ex){
        } 
		
    }
    
    private void eventImgFile() {
    	Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);      
		// The chooser result comes back under CAPTURE and is copied into the app folder.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),CAPTURE);
    }
	 
    class MenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {			
			int id = v.getId();
			// Vibrates on every tap before dispatching.
			Utilis.runVibrate(AddPpri.this);
			
			switch (id){
			case R.id.btn_exit:
				finish();			
				break;
			case R.id.btn_save:
				if (saveData()){
					finish();
				}
				break;
			// After a successful save the screen switches to insert mode with id 0, so the next
			// save adds a new row while the fields keep their values.
			case R.id.btn_next:
				if (saveData()){
					mMode=0;
					mID=0;
					Toast.makeText(AddPpri.this, "下一筆資料記錄開始", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.edit_year:
				// The dialog returns a new year/season pair that saveData reads.
				getYS = DateUtil.showSeason(AddPpri.this, id, "", getYS[0], getYS[1], 0);
				break;
			case R.id.img_ppri:
				DialogUtilis.showDialog(AddPpri.this,"請選擇以下功能", -1, new String[]{"拍照","相本"}, new IDialog() {					
					@Override
					public void onDialogFinish(int selectvalue, String selectdata) {
						// Choice 0 opens the camera and choice 1 the gallery, in the order of the
						// dialog labels.
						switch (selectvalue){
						case 0:
							eventImgCapture();
							break;
						case 1:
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
