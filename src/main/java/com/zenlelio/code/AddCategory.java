/*
 * Edits one product category row in the local qc_type table, creating a new row when the "mode"
 * extra is 0 and editing the row whose _ID is the "id" extra otherwise. onCreate fills the form
 * from the stored row or from default data, and click listeners open a country picker, a season
 * dialog, a calculator dialog and a camera or gallery chooser. Those sub-screens report back
 * through onActivityResult, which updates mData and mImagePath. saveData then either posts the
 * values to the cloud on a background thread or inserts or updates the local row, depending on
 * connectivity and the of_line setting.
 */
package com.zenlelio.code;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.DefaultData;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.TypeData;
import com.zenlelio.lib.Calculator;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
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
import java.util.ArrayList;

public class AddCategory extends Activity {
	/**
	 * Fallback rotation that exifToDegrees returns when a photo has no 90/180/270 orientation tag;
	 * onCreate loads it from the SYS/BACKOUT setting.
	 */
	private static int nPicDegree=0;
	/**
	 * Request codes that onActivityResult uses to tell the country picker result (COUNTRY_CODE)
	 * from the gallery pick (CAPTURE); TPICTURE marks the camera result.
	 */
	private int COUNTRY_CODE=1001,CAPTURE=1010;
	private final int TPICTURE=1009;
	/**
	 * mMode 0 means insert and any other value means update the row with _ID mID; the Next button
	 * resets both to 0 after a save.
	 */
	private int mMode=0,mID=0,rotationInDegrees=0;
	/**
	 * Path of the JPEG written for a gallery pick, rebuilt with a fresh timestamp on each pick.
	 */
	String edpic="";
	TypeData mData=null;
	
	/**
	 * Three lists filled together by getCountryData, one entry per qc_country row in _ID order, so
	 * one index gives a country's id, name and icon.
	 */
	private ArrayList<Integer> mCountryId=new ArrayList<Integer>();
	private ArrayList<String> mCountryList=new ArrayList<String>();
	private ArrayList<String> mCountryIcon=new ArrayList<String>();
	//spinner
	private String[] mSeason=new String[]{"春天","夏天","秋天","冬天","四季"};
	/**
	 * Index into mSeason that the season dialog preselects; it matches the SEASON column value of
	 * the row being edited.
	 */
	private int mSpinnerPos1=0;
	//圖片選取ID
	ImageView OutPhoto=null;
	Uri mImageCaptureUri=null;
	/**
	 * Image path that saveData stores as PIC; it stays null until a picture is chosen or an
	 * existing row is loaded, and saveData then uses a default image.
	 */
	private String mImagePath=null;
	/* 建立暫存照片檔案的路徑 */
	final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this, "SYS", "YEAR", 8);
	/**
	 * Folder for camera output files; eventImgCapture creates it if it is missing.
	 */
	public final String SAVE_FOLDER = filepath + File.separator;
	
	/**
	 * Dispatches on the request code: the country pick updates mData, while the gallery and camera
	 * results each produce a bitmap for OutPhoto and set mImagePath only when a bitmap was
	 * obtained.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==COUNTRY_CODE	&& resultCode==RESULT_OK){
			//傳回國別代碼，圖示，名稱
			int id=data.getIntExtra("country_id", 0);
			String pid=data.getStringExtra("country_pic");
			String name=data.getStringExtra("country_name");
			try {
				// Only the numeric country id goes into mData, and saveData writes only nCountry;
				// the name is just shown in the edit field.
				mData.nCountry=id;
				((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this,pid));
				((EditText)findViewById(R.id.edit_country)).setText(name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode==CAPTURE	&& resultCode==RESULT_OK){
			// A gallery image is copied into the app's own folder so the stored path points to a
			// file this activity wrote, e.g. filepath + "/Cate_<time>.jpg".
			edpic = filepath + File.separator+"Cate_" +DateUtil.getSystemTime()			 + ".jpg";
			Uri selectedImage;
			Bitmap cam_image = null;
			Bitmap scaled_image = null;
			selectedImage = data.getData(); // 取得相片uri
				try {
					// The picked image is read through the content resolver because a gallery
					// content URI need not map to a plain file path.
					ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImage, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					cam_image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

					parcelFileDescriptor.close();
					
					//將相片存回檔案
	                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	                cam_image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	                FileOutputStream filePath=null;
					try {
						// mkdirs makes sure the target folder exists before the FileOutputStream
						// opens edpic; if opening still fails, filePath stays null and the next
						// compress call throws.
						new File(filepath).mkdirs();
						filePath = new FileOutputStream(edpic);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
	                //寫入檔案
	                try {
						cam_image.compress(Bitmap.CompressFormat.JPEG,100, filePath);
						filePath.close();					
						// The full-size copy is re-read scaled toward 210x280 before rotation, so
						// the rotated copy saved back is small.
						scaled_image=Utilis.getScaleBitmap(edpic, 210, 280);

						try {
							//依EXIF旋轉圖檔
							ExifInterface exif = new ExifInterface(edpic);
							// The orientation is read from the file just written; a missing or
							// normal tag makes exifToDegrees fall back to nPicDegree.
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							rotationInDegrees = exifToDegrees(orientation);
							Matrix matrix = new Matrix();
							matrix.preRotate(rotationInDegrees);
							// The crop rectangle is fixed at 210x280, so the scaled bitmap has to
							// be at least that size; the rotated result then overwrites edpic.
							cam_image = Bitmap.createBitmap(scaled_image, 0, 0, 210, 280, matrix, true);
							try {
								filePath = new FileOutputStream(edpic);
								cam_image.compress(Bitmap.CompressFormat.JPEG, 100, filePath);
								filePath.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// On any failure after scaling, the unrotated scaled bitmap is
								// shown instead; before scaling it is still null, so nothing is
								// shown.
								cam_image = scaled_image;
							}					
						} catch(IOException e){
							e.printStackTrace();
							cam_image = scaled_image;
						}
					}catch(IOException e){
						e.printStackTrace();
						cam_image = scaled_image;
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					cam_image = scaled_image;
				} catch (IOException e){
					e.printStackTrace();
					cam_image = scaled_image;
				}
			    // Only a decoded non-empty bitmap replaces the preview and becomes the saved path;
			    // otherwise the previous picture is kept.
			    if(cam_image!=null && cam_image.getHeight()>0){
					mImagePath=edpic;
					OutPhoto.setImageBitmap(cam_image);
			    }
		}else{
			// The camera result is read from the file at mImageCaptureUri, which eventImgCapture
			// passed as EXTRA_OUTPUT, not from the returned intent's extras.
			if(requestCode==TPICTURE	&& resultCode==RESULT_OK){
				if(data!=null){
			        //若有資料則可取出圖檔並設定到ImageView
					try {
				        // When the camera returns data, the file is only shown rotated; the file
				        // on disk is not rewritten.
				        if(mImageCaptureUri != null){
				        	mImageCaptureUri.getPath();
				            String OutPhotoURI=mImageCaptureUri.getPath();

				            // The preview is decoded limited to about 80x80 so a full camera photo
				            // is never loaded for a thumbnail.
				            Bitmap bitmap=Utilis.getLimitBitmap(mImageCaptureUri.getPath(),80,80);

							if(bitmap!=null){						            
				            	Matrix matrix = new Matrix();
								ExifInterface exif = new ExifInterface(OutPhotoURI);
								int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
								int d=exifToDegrees(orientation);
								matrix.preRotate(d);	
								Bitmap b=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					            mImagePath=OutPhotoURI;
					            OutPhoto.setImageBitmap(b);		    	    
							}
				        }           			
					}catch(Exception e){}						
			
				}else{
			        try {
			            // When the camera returns no data, the rotated bitmap is written back over
			            // the captured file so that the stored image is already upright.
			            String OutPhotoURI=mImageCaptureUri.getPath();
			        	Bitmap bitmap=Utilis.getLimitBitmap(OutPhotoURI,80,80);		   			
			        	
						if(bitmap!=null){
							
				            Matrix matrix = new Matrix();
							ExifInterface exif = new ExifInterface(OutPhotoURI);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							int d=exifToDegrees(orientation);
							matrix.preRotate(d);		 
							Bitmap b=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				            
               
				            // The stored path is the captured file itself, so the rewrite below
				            // changes what saveData will upload or store.
				            mImagePath=OutPhotoURI;
                			OutPhoto.setImageBitmap(b);	
                			//再存入檔案
                         ByteArrayOutputStream stream = new ByteArrayOutputStream();
                         // Only the second compress into filePath writes to disk; the byte stream
                         // result is not used afterwards.
                         b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                         FileOutputStream filePath=null;
         					try {
         						filePath = new FileOutputStream(mImagePath);
         					} catch (FileNotFoundException e) {
         						e.printStackTrace();
         					}
         	                //寫入檔案
         	                try {
         						b.compress(Bitmap.CompressFormat.JPEG,100, filePath);
         						filePath.close();					
         					}catch(IOException e){
         						e.printStackTrace();
         					}
                		 }
			        } catch (Exception e) {
			        }
				
					// The file is decoded again after the rewrite, so the preview ends up showing
					// what is now on disk; this also runs when the rotated block above failed.
					try {
			            String OutPhotoURI=mImageCaptureUri.getPath();        
			        	Bitmap bitmap=Utilis.getLimitBitmap(mImageCaptureUri.getPath(),80,80);
									        
			            if(bitmap!=null){
				            mImagePath=OutPhotoURI;
				        	OutPhoto.setImageBitmap(bitmap);
			        	}					        	
					} catch (Exception e) {
					}				
				}
	        }	
		}
	}
	//取得影像旋轉角度
	private static int exifToDegrees(int exifOrientation) {        
		// Maps the EXIF orientation tag to clockwise degrees; every other tag, including
		// ORIENTATION_NORMAL, returns nPicDegree, e.g. 0 when the setting is 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }            
		return nPicDegree;
	}
	//------------------------------------------------- Main Form
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The capture URI is kept across recreation so that a TPICTURE result arriving in a new
		// instance can still locate the photo file.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URI is restored before the layout is built, since onActivityResult for the camera
		// runs after onCreate and needs it.
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		setContentView(R.layout.add_category);
		setTitle("商品類別資料編輯");
		mID=getIntent().getIntExtra("id", 0);
		mMode=getIntent().getIntExtra("mode", 0);
		// nPicDegree is static, so this setting also affects any other instance that calls
		// exifToDegrees.
		nPicDegree=Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
		OutPhoto=(ImageView)findViewById(R.id.img_icon);
		// Mode 0 prepares a blank record from default data; any other mode loads the existing row
		// by mID.
		switch(mMode){
		case 0:
			getCountryData(this);
			DefaultData mDefault=DBUtil.Default.getDefaultData(this);
			mData=new TypeData();
			// With defaults present, their country and season are used; the season index must be 0
			// to 4 because it indexes mSeason directly.
			if(mDefault!=null){
				mData.nCountry=mDefault.nCountry;
				mData.country=mDefault.country;
				// The icon is looked up by list position, so a default country id missing from
				// qc_country leaves the default flag image in place.
				int idx=mCountryId.indexOf(mData.nCountry);
				if(idx>=0)
					((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(idx)));
				mData.nSeason=mDefault.nSeason;
				mData.season=mSeason[mData.nSeason];
			}else{
				//假如沒有資料那預設為第一筆國別
				mData.country=mCountryList.get(0);
				// Without defaults the first qc_country row is used, so at least one country row
				// must exist or get(0) throws.
				mData.nCountry=mCountryId.get(0);
				mData.season=("春天");
				mData.nSeason=0;
				((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(0)));
			}
			((EditText)findViewById(R.id.edit_season)).setText(""+mData.season);
			((EditText)findViewById(R.id.edit_country)).setText(""+mData.country);
			break;
		default:
			// getData leaves mData null when no row has that _ID, which leaves every field empty.
			getData(mID);
			if(mData!=null){
				// The country icon is found by the position of the country id in mCountryId.
				OutPhoto.setImageDrawable(Utilis.getResourceImage(this,mData.icon));
				int cidx=mCountryId.indexOf(mData.nCountry);
				if(cidx>=0)
					((ImageView)findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this,mCountryIcon.get(cidx)));
				((EditText)findViewById(R.id.edit_desc)).setText(mData.desc);
				
				((EditText)findViewById(R.id.edit_season)).setText(""+mData.season);
				((EditText)findViewById(R.id.edit_country)).setText(""+mData.country);
				((EditText)findViewById(R.id.edit_addcost)).setText(""+mData.nAddcost);
				
				// Preselects the stored season in the season dialog.
				mSpinnerPos1=mData.nSeason;
				
				// Keeping the stored PIC value means saving without choosing a new picture keeps
				// the current image.
				mImagePath=mData.icon;
			}
			break;		
		}
		
		OutPhoto=(ImageView)findViewById(R.id.img_icon);
		OutPhoto.setOnClickListener(new MenuClick());
		
		((EditText)findViewById(R.id.edit_addcost)).setOnClickListener(new NumberClick());
		
		((EditText)findViewById(R.id.edit_country)).setOnClickListener(new MenuClick());
		((EditText)findViewById(R.id.edit_season)).setOnClickListener(new MenuClick());
		
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());		
		((Button)findViewById(R.id.btn_next)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}
	//---------------------------Click Compute Input
	//電腦
    int of_line=Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    
    /**
     * of_line and mUid come from the SYS/IMPORT setting; a non-zero of_line enables cloud saving
     * and mUid is sent as the UID field.
     */
    String mUid=Utilis.getIni(this, "SYS", "IMPORT", 2);
	/**
	 * Shows a calculator dialog and, on OK, copies its display text into the EditText whose id is
	 * vid.
	 */
	private void showComputer(final int vid){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dlg_computer, null);
		
		new Calculator(this,view);
		final TextView print=(TextView)view.findViewById(R.id.text_print);		
		 
		dialog.setView(view);
		dialog.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText edit=(EditText)findViewById(vid);
						try{
							String str=print.getText().toString();
							if(str!=null && str.length()>0){
								// An operator after the first character marks an unfinished
								// expression and resets the value to "0": "12+3" gives 0, while
								// "-5" has "-" at index 0 and is kept.
								if(str.indexOf("+")>0){
									print.setText("0");
								}else if(str.indexOf("-")>0){
									print.setText("0");
								}else if(str.indexOf("×")>0){
									print.setText("0");
								}else if(str.indexOf("÷")>0){
									print.setText("0");
								}
							}else{
								print.setText("0");
							}
							// Empty text also becomes "0", so the target field is never left blank
							// by this dialog.
							edit.setText(print.getText().toString());
						}catch (Exception e){}
						
					}
				});		
		dialog.setNegativeButton("Cancel", 
			new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {		
				}
			});		
		dialog.show();
	}	
	//取得圖片路徑
	public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }
        // Resolves a media URI to a file path through the MediaStore DATA column, reading the
        // first row of the query.
        String[] projection = { MediaStore.Images.Media.DATA };
        //查詢
        Cursor cursor = managedQuery( uri, projection, null, null, null );
        if( cursor != null ) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        // When the query returns no cursor, the URI's own path is used, which suits file URIs.
        return uri.getPath();
    }
	//----------------------------Save Data
	private boolean saveData(){
		// is_ok only turns false on a failed local insert or update; the cloud branch returns true
		// as soon as its thread starts.
		boolean is_ok=true;
		String desc=((EditText)findViewById(R.id.edit_desc)).getText().toString().trim();
		String acc=((EditText)findViewById(R.id.edit_addcost)).getText().toString();
		desc=DBCloud.chkStr(desc);
		// Both description and cost must be non-empty; on failure a toast is shown and nothing is
		// written.
		if(desc==null || desc.length()<=0){
			Toast.makeText(this, "請輸入描述", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(acc==null || acc.length()<=0){
			Toast.makeText(this, "請輸入管銷", Toast.LENGTH_SHORT).show();
			return false;
		}
        //沒有圖片時使用預設圖檔
        if(mImagePath==null || mImagePath.length()<=0){
             // Falls back to a fixed image on external storage when no picture was chosen.
             mImagePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
        }

		ContentValues values=new ContentValues();
		values.put("GOODTYPE", desc );
		values.put("COUNTRY", mData.nCountry);
		values.put("SEASON", mData.nSeason);
		values.put("ADDCOST", acc);	
        // The local row stores PIC as returned by Utilis.makeSPics, while the cloud path below
        // sends the raw mImagePath.
        values.put("PIC",Utilis.makeSPics(this,mImagePath));
		//有網路
		if(Utilis.haveInternet(this)	&& of_line!=0){
			// Builds two parallel semicolon-separated strings, values and field names in the same
			// order, e.g. "u1;5;5;Tea;2;0;10;/p.jpg" with
			// "UID;_ID;ID;GOODTYPE;COUNTRY;SEASON;ADDCOST;PIC".
			StringBuffer bfstr=new StringBuffer();
			StringBuffer bfstrF=new StringBuffer();
			bfstr.append(mUid).append(";");  bfstrF.append("UID").append(";");
			bfstr.append(mID).append(";");  bfstrF.append("_ID").append(";");
			bfstr.append(mID).append(";");  bfstrF.append("ID").append(";");
			bfstr.append(desc).append(";");  bfstrF.append("GOODTYPE").append(";");
			bfstr.append(mData.nCountry).append(";"); bfstrF.append("COUNTRY").append(";");
			bfstr.append(mData.nSeason).append(";"); bfstrF.append("SEASON").append(";");
	
			bfstr.append(acc).append(";");  bfstrF.append("ADDCOST").append(";");
			// PIC is the last field, so neither string gets a trailing semicolon.
			bfstr.append(mImagePath);
			bfstrF.append("PIC");		
			
			Toast.makeText(this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();
			//傳送給服務器
			Thread t=new Thread(new DBCloud.sendPostRunnableQC(this,bfstr.toString(),bfstrF.toString(),2));
			// The upload runs on its own thread so the UI thread is not blocked; its outcome is
			// not reported back to saveData.
			t.start();
		}else{
			//離線時存入本機資料庫
			if(mMode==0){
				// In insert mode the new row gets its own _ID; insert returns -1 on failure, so
				// rid>0 marks success.
				SQLiteDatabase db=Utilis.getDB(this);
				long rid=db.insert("qc_type", null, values);
				if(rid>0){
					Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
					is_ok=false;
				}
				db.close();
			}else{
				SQLiteDatabase db=Utilis.getDB(this);
				String[] sStrId = {String.valueOf(mID)};				
				// Updates the row whose _ID equals mID; zero affected rows counts as failure, e.g.
				// when that row was deleted.
				int rid=db.update("qc_type", values, "_ID=?", sStrId);
				if(rid>0){
					Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					is_ok=false;
				}
				db.close();				
			}
		}
		values.clear();
		return is_ok;
	}
	//-----------------------------------------------
	public void getData(int id){
		// Loads countries first, because the country name is resolved from the row's COUNTRY id by
		// its position in mCountryId.
		getCountryData(this);
		SQLiteDatabase db=Utilis.getDB(this);
		// id is an int, so concatenating it into the SQL cannot add other SQL text.
		Cursor cursor=db.rawQuery("select * from qc_type where _ID="+id,null);
		if(cursor!=null){
			try{
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					
					mData=new TypeData();
					mData.id=cursor.getInt(cursor.getColumnIndex("_ID"));
					mData.icon=cursor.getString(cursor.getColumnIndex("PIC"));
					mData.desc=cursor.getString(cursor.getColumnIndex("GOODTYPE"));
					mData.nCountry=cursor.getInt(cursor.getColumnIndex("COUNTRY"));
					// Country names are looked up by the position of COUNTRY in mCountryId.
					int cidx=mCountryId.indexOf(mData.nCountry);
					// A COUNTRY id not found in qc_country yields an empty name instead of
					// throwing.
					mData.country=cidx>=0?mCountryList.get(cidx):"";
					mData.nSeason=cursor.getInt(cursor.getColumnIndex("SEASON"));
					// A SEASON value outside 0 to 4 throws here; the catch below logs it and
					// leaves the remaining fields unset.
					mData.season=mSeason[mData.nSeason];					
					mData.nAddcost=cursor.getInt(cursor.getColumnIndex("ADDCOST"));
				}
			}catch (Exception e){
				e.printStackTrace();
			}finally{
				cursor.close();
			}
		}
		db.close();			
	}
	//取得國別資料
	public void getCountryData(Context context){
		// Reads every qc_country row ordered by _ID and appends the id, name and icon to the three
		// parallel lists.
		if(mCountryList!=null)
			mCountryList.clear();
		SQLiteDatabase db=Utilis.getDB(context);
		Cursor cursor=db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID",null);
		if(cursor!=null){
			try{
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount(); i++){
						String str= cursor.getString(cursor.getColumnIndex("NAME"));
						String pic=cursor.getString(cursor.getColumnIndex("PIC"));
						int id=cursor.getInt(cursor.getColumnIndex("_ID"));			
						
						// The three lists are appended together so that one index always refers to
						// the same country.
						mCountryId.add(id);
						mCountryIcon.add(pic);
						mCountryList.add(str);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {		
			}finally{
				cursor.close();
			}				
		}
		db.close();		
	}	
	//--------------------------------------------------------------------------------
	class NumberClick implements  View.OnClickListener {		
		/**
		 * Every view using this listener opens the calculator targeting itself, after a vibration.
		 */
		public void onClick(final View v) {
			int id=v.getId();
			Utilis.runVibrate(AddCategory.this);
			switch(id){
			default:
				showComputer(id);
				break;
			}
		}
	}
	/**
	 * Dispatches clicks from the buttons, the country and season fields and the picture view,
	 * vibrating first.
	 */
	class MenuClick implements  View.OnClickListener {		
		public void onClick(final View v) {
			int id=v.getId();
			Utilis.runVibrate(AddCategory.this);
			switch(id){
			case R.id.btn_exit:	
				finish();
				break;			
			case R.id.btn_save:				
				if(saveData()){					
					finish();
				}
				break;
			case R.id.btn_next:				
				if(saveData()){
					// After a successful save the form switches to insert mode, so the next save
					// adds a new row while the current field values stay as a starting point.
					mMode=0;
					mID=0;
					Toast.makeText(AddCategory.this, "下一筆資料記錄開始", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.edit_country:
				Intent intent=new Intent();
				intent.setClass(AddCategory.this, CodeList.class);	 
				intent.putExtra("code_mode", 0);
				intent.putExtra("edit_mode", 1);
				// The picker returns country_id, country_pic and country_name, which
				// onActivityResult reads under COUNTRY_CODE.
				startActivityForResult(intent, COUNTRY_CODE);	
				break;				
			case R.id.edit_season:{
				DialogUtilis.showDialog(AddCategory.this, "請選擇季節", mSpinnerPos1, mSeason,
						new IDialog() {
							public void onDialogFinish(int nPos, String choice) {
								// Both the preselection index and the value saved as SEASON are
								// updated from the chosen position.
								mSpinnerPos1=nPos;
								mData.nSeason=nPos;
								((EditText)findViewById(R.id.edit_season)).setText(choice);
							}
						});	
				break;
			}
			case R.id.img_icon:
				DialogUtilis.showDialog(AddCategory.this, "請選擇以下功能", -1,
						new String[]{"拍照","相本" },
						new IDialog() {
							public void onDialogFinish(int pos, String choice) {
								// Position 0 takes a photo and position 1 picks from the gallery.
								switch(pos){
								case 0:
									eventImgCapture();
									break;									
								case 1:
									eventImgFile();
									break;	

								default:
									break;
								}
							}
						});					
				break;		
			}
		}
	}
	
	/**
	 * Creates an empty Cate_<millis>.jpg file in SAVE_FOLDER and asks a camera app to write into
	 * it; the result arrives under TPICTURE.
	 */
	private void eventImgCapture() {
		Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");

		String mfilename = "";
		//use standard intent to capture an image
		File folder = new File(this.SAVE_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// The millisecond timestamp keeps successive capture files from overwriting each other.
		mfilename ="Cate_" +String.valueOf(System.currentTimeMillis()) + ".jpg";
		File mfile = new File(this.SAVE_FOLDER, mfilename);
		//判斷檔案是否存在
		if ( !mfile.exists() ){
			try {
				mfile.createNewFile();
			} catch (Exception e) {
			} 
		} //if
		// The URI is kept in a field because onActivityResult reads the photo back from this file,
		// and onSaveInstanceState preserves it.
		mImageCaptureUri = Uri.fromFile(mfile);
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,	mImageCaptureUri);
		try {			
			mIntent.putExtra("return-data", true);	
			//啟動相機app 
			startActivityForResult(mIntent, TPICTURE);
		} catch (ActivityNotFoundException ex){
		} catch (Exception ex){
		}
	
	}
	/**
	 * Lets the user pick any image through a chooser; the result comes back under CAPTURE and is
	 * copied into the app folder by onActivityResult.
	 */
	private void eventImgFile(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);  
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), CAPTURE);			
	}	

}
