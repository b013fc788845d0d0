/*
 * Activity for creating or editing one goods row in the qdetail table. onCreate loads the country
 * list, the qc_default row and, in edit mode, the stored row, then fills the form; in add mode it
 * also derives source and goods numbers from the defaults. While the form is open in add mode,
 * TextWatchers rebuild the goods number from the supplier, source, batch and season fields
 * according to nItemProduct. Pickers, camera, gallery and voice screens are started with request
 * codes, and onActivityResult routes their results into mData, mPrice and the form fields.
 * saveData writes everything back and can open the income screen, and several helpers index lists
 * by "country id minus one", so getCountryData must run before getDefaultData or getData.
 */
package com.zenlelio.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.DefaultData;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
import com.zenlelio.lib.AccountUtil;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.AsyncImageFileLoader;
import com.zenlelio.lib.AsyncImageFileLoader.ImageCallback;
import com.zenlelio.lib.Calculator;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.Show_imagebig;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AItem extends Activity {

	/**
	 * The record being worked on: onCreate, getData, the search result handlers and the list
	 * dialog replace it, while the watchers, result handlers and saveData read and change its
	 * fields.
	 */
	private ItemData mData;    //商品的屬性
	/**
	 * Starts from the item_mode extra; saveData switches it to EDIT after a full add, and onCreate
	 * drops it back to ADD for an edit record that has no goods number.
	 */
	private int mMode = 0;  //0 新增,1 修改
	private int mModeD = 0;     //記錄主畫面的功能,永遠不變
	/**
	 * Read from the item_from extra; btn_save uses it to decide what goes back to the caller:
	 * below 1 returns the batch, 2 returns goods number and batch, anything else returns nothing.
	 */
	private int nWhere = 0;   //==0 from ALl || 1 AScan==> 判斷回傳值        
	
	/**
	 * Rotation last derived from the orientation tag while storing a gallery picture.
	 */
	private int rotationInDegrees = 0;	
	
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them. TPICTURE and
	 * TPICTUREP also serve as permission request codes in eventImgCapture.
	 */
	private final int APSWD = 1001;
	private final int ITEM_CATEGORY = 1002;
	private final int PRICING_CODE = 1003;	
	private final int ELEEMENTS_CODE = 1004;
	private final int RESULT_INCOME = 1005;
	private final int COUNTRY_CODE = 1006;
	/**
	 * Camera request for the main item photo; TPICTUREP below is the second photo shown in
	 * OutPhotoP.
	 */
	private final int TPICTURE = 1009;	
	private final int TPICTUREP = 1109;	
	private final int SELECT_PICTURE = 1010;	
	private final int ASUPPLY = 1020;
	private final static int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private final static int VOICE_RECOGNITION_REQUEST_CODE_PS = 1235;
	private final int SERCHGOODS = 1200;	
		
	/**
	 * Portrait target frame for item photos; adjustImageSize and the gallery path scale pictures
	 * to 270 by 360.
	 */
	private int targetWidth = 270;
	private int targetHeight = 360;
	/**
	 * Size used when cropping the scaled gallery bitmap; both branches of the width test assign
	 * the same target values.
	 */
	private int bmWidth = 270;
	private int bmHeight = 360;
	/**
	 * When 1, exifToDegrees returns 90 whatever the tag says. Only the gallery path sets it, from
	 * the picture's shape, and because it is static it stays in force for later camera shots until
	 * the next gallery pick resets it to 0.
	 */
	private static int rotateN = 0;

	private int mCountry = 0;
	private int mType = 0;	
	/**
	 * Labels for the unit spinner; the selected position is stored directly as mData.nUnit, so
	 * index and value coincide.
	 */
	private String[] beUNIT = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9","10","11","12"};	
	/**
	 * System settings split on "!&!": refreshCost reads entry 5 as the pricing mode and entry 8 as
	 * colon-separated price multipliers.
	 */
	private String[] sysSettings = Utilis.getIni(this, "SYS", "SDB", 9).split("!&!");	
	/**
	 * Send settings split on "!&!"; entry 8 equal to "1" lets an edit save start the cloud
	 * transfer screen.
	 */
	private String[] DSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split("!&!");	
	/**
	 * Price base per tier. The pricing result fills slots 0 and 2 to 5, and edit mode stores the
	 * saved tier price minus the add-on cost, so refreshCost can add a changed add-on cost back.
	 */
	private double[] mPrice = new double[]{0,0,0,0,0,0,0};
	/**
	 * Row id from the item_mid extra; 0 or less means saveData inserts, otherwise it updates that
	 * MID.
	 */
	private int mMid=0;
	private String mFactPhone = "";
	private String mBatch = "";
	/**
	 * Season labels indexed by getYS[1], so the season value must stay within 0 to 4.
	 */
	private String[] mSeason = new String[] {"春天", "夏天", "秋天", "冬天","四季"};
	/**
	 * Year and season index shared by the season button, the number generators and saveData;
	 * getDefaultData or getData overwrite these starting values.
	 */
	private int[] getYS = new int[]{2017,0};	
	/**
	 * UNIT1 value written with every save, built from two entries of the DEPT ini section.
	 */
	private String mUnit1 = Utilis.getIni(this, "SYS", "DEPT", 1)+Utilis.getIni(this, "SYS", "DEPT", 2);
	/**
	 * When 1, the income screen opened after a save is AIncomePc instead of AIncome.
	 */
	private int isOnkey = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 8));
	/**
	 * When 0, a new row gets SPOSS 0; any other value stores 1.
	 */
	private int isSendUp = Utilis.toInt(Utilis.getIni(this, "SYS", "DATA_SEND", 8));
	/**
	 * When 1 and the device is online, an edit save may start MakeTransDetail.
	 */
	private int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	Bitmap mBitmap = null;	

	private DefaultData mDefaultData = null;
	private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	private ArrayList<String> mTypeList = new ArrayList<String>();
	private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
	private String[] mAccount;
	private LinkedList<ManageAccount.AccountData> mAccountList = null;
	private int mSpinnerAccount = 0;	
	
	/**
	 * Formats with at most one, two or three decimals; for example 12.3456 shows as "12.346" with
	 * myformat3 and "12.35" with myformat2, and trailing zeros are dropped.
	 */
	DecimalFormat myformat1 = new DecimalFormat("#.#");
	DecimalFormat myformat2 = new DecimalFormat("#.##");	
	DecimalFormat myformat3 = new DecimalFormat("#.###");		
	
	/**
	 * Parts of the purchase date (month counted from 1) used to seed the date dialog; they stay 0
	 * until a date is parsed or picked.
	 */
	private int mStartYear = 0;
	private int mStartMonth = 0;
	private int mStartDay = 0;		
	/**
	 * 1 once the user chose to append to an existing goods number found by search. It relaxes the
	 * duplicate check in saveData to "same goods number in the same batch", keeps the count lists
	 * on insert and stops mode 7 numbering in the watchers.
	 */
	private int mADD = 0;
	/**
	 * Last search input or the SQL text returned by searchGoodsItem, handed to AShowSearch by
	 * Searched.
	 */
	private String mSearch = "";
	/**
	 * Registration result from AppUtil.isRegSucceed; firstAction runs only when it is below 6 and
	 * not 3 or 4.
	 */
	int isPass = 0;
	ImageView OutPhoto = null;	
	ImageView OutPhotoP = null;		
	Uri mImageCaptureUri = null;
	private String mImagePath = null;
	private String mImagePathP = null;
	/**
	 * Photo root on external storage plus an ini path; pictures go to SAVE_FOLDER, then the batch,
	 * then mtr_ and the system time with a .jpg extension.
	 */
	public final String SAVE_FOLDER = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7)+ File.separator;	
	/**
	 * Rotation from the BACKOUT ini entry that exifToDegrees returns for any tag other than 90,
	 * 180 or 270, including a normal one.
	 */
	private static int nPicDegree = 0;	
	/**
	 * List inside the search-result dialog; CItemAdapter's image callback looks up rows in it by
	 * tag, so it must be set before the adapter loads images.
	 */
	private ListView mDialogListView = null;

	/**
	 * Registered on the batch field only outside edit mode. Each change stores the upper-cased
	 * batch in mBatch, regenerates the goods number for product mode 4, and in source-from-batch
	 * mode copies the batch into the source field, which in turn fires watcherSource.
	 */
	private TextWatcher watcherBatch = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mBatch = ((EditText) findViewById(R.id.edit_batch)).getText().toString().toUpperCase();
			if(mDefaultData.nItemProduct==4) {
				((EditText) findViewById(R.id.edit_goods_number)).setText(AppUtil.getItemNo(AItem.this,2,mBatch));
			}
			// Source mode 1 means the source number is the batch itself; an empty batch clears it.
			if(mDefaultData.nSourceNumber==1) {
				if(mBatch!=null && mBatch.length()>0) mData.sourceNo = mBatch.toString();
				else mData.sourceNo = "";
				((EditText) findViewById(R.id.edit_source_number)).setText(mData.sourceNo);
				try{
					if(mDefaultData.nItemProduct==1) {
						((EditText) findViewById(R.id.edit_goods_number)).setText(AppUtil.getItemNo(AItem.this,1,mData.sourceNo));
					}else if(mDefaultData.nItemProduct==2) {
						// Mode 2 joins supplier and source, so supplier "AB" with source "123"
						// gives "AB123"; an empty batch blanks the goods number instead.
						if(mBatch!=null && mBatch.length()>0) {
							((EditText) findViewById(R.id.edit_goods_number)).setText(mData.supply+mData.sourceNo);
						}else {
							((EditText) findViewById(R.id.edit_goods_number)).setText("");
						}
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}
	};

	/**
	 * Keeps mData.sourceNo equal to the source field and rebuilds the goods number by
	 * nItemProduct: 1 through AppUtil.getItemNo kind 1, 2 supplier plus source, 5 source alone, 6
	 * supplier, a dot, then source, 7 year and season prefix plus source. Other modes leave it
	 * untouched.
	 */
	private TextWatcher watcherSource = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s!=null && s.length()>0) mData.sourceNo = s.toString();
			else mData.sourceNo = "";
			try{
				if(mDefaultData.nItemProduct==1) {
					((EditText) findViewById(R.id.edit_goods_number)).setText(AppUtil.getItemNo(AItem.this,1,mData.sourceNo));
				}else if(mDefaultData.nItemProduct==2) {
					if(s!=null && s.length()>0) {
						((EditText) findViewById(R.id.edit_goods_number)).setText(mData.supply+mData.sourceNo);
					}else {
						((EditText) findViewById(R.id.edit_goods_number)).setText("");
					}
				}else if(mDefaultData.nItemProduct==5) {
					((EditText) findViewById(R.id.edit_goods_number)).setText(mData.sourceNo);
				}else if(mDefaultData.nItemProduct==6) {
					((EditText) findViewById(R.id.edit_goods_number)).setText(mData.supply+"."+mData.sourceNo);
				}else if(mDefaultData.nItemProduct==7 && mADD==0) {
					// Uses the default year, not getYS[0]; substring(2) drops the first two year
					// digits, so year digits ending in 31 with season 2 give the prefix "312" and
					// source "0005" becomes "3120005".
					String Stile = ""+mDefaultData.nYear+mData.nSeason;
					((EditText) findViewById(R.id.edit_goods_number)).setText(Stile.substring(2)+mData.sourceNo);
				}
			}catch(Exception e){e.printStackTrace();}
		}
	};

	/**
	 * Keeps mData.supply equal to the supplier field, including the clear done by a country
	 * change. Mode 2 rebuilds supplier plus source, mode 3 asks AppUtil.getItemNo kind 3 for a
	 * number based on the supplier or blanks it, and mode 6 gives supplier, a dot, then source.
	 */
	private TextWatcher watcherSupply = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Logs every supplier change with its new text.
			Log.d("TAG", "[TextWatcher][onTextChanged]" + s);
			if(s!=null && s.length()>0) mData.supply = s.toString();
			else mData.supply = "";
			try{
				if(mDefaultData.nItemProduct==2) {
					((EditText) findViewById(R.id.edit_goods_number)).setText(mData.supply+mData.sourceNo);
				}else if(mDefaultData.nItemProduct==3) {
					if(s!=null && s.length()>0) {
						((EditText) findViewById(R.id.edit_goods_number)).setText(AppUtil.getItemNo(AItem.this,3,mData.supply));
					}else {
						((EditText) findViewById(R.id.edit_goods_number)).setText("");
					}
				}else if(mDefaultData.nItemProduct==6) {
					((EditText) findViewById(R.id.edit_goods_number)).setText(mData.supply+"."+mData.sourceNo);
				}
			}catch(Exception e){e.printStackTrace();}
		}
	};

	/**
	 * Attached to the season button's text, so it fires whenever setSeason relabels the button
	 * after onCreate. In mode 7 without appending it asks for a new number from the year and
	 * season prefix and splits it into goods and source numbers.
	 */
	private TextWatcher watcherSeason = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
				if(mDefaultData.nItemProduct==7 && mADD==0) {
					// Built from getYS rather than the defaults, so the season button's latest
					// choice drives the prefix.
					String Stile = ""+getYS[0]+getYS[1];
					String productNo = AppUtil.getItemNo(AItem.this,7,Stile.substring(2));
					// Everything after the first three characters becomes the source number; a
					// shorter number throws, the catch below swallows it and both fields stay
					// unchanged.
					String sourceNo = productNo.substring(3);
					mData.sourceNo = sourceNo;
					mData.GoodsNo = productNo;
					((EditText) findViewById(R.id.edit_goods_number)).setText(productNo);
					((EditText) findViewById(R.id.edit_source_number)).setText(sourceNo);
				}
			}catch(Exception e){e.printStackTrace();}
		}
	};

	/**
	 * Routes every child-screen result. The RESULT_INCOME test and the camera test at the end
	 * stand outside the else-if chain, so they are checked for every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_INCOME && resultCode == RESULT_OK) {
			
			// The income screen returns sizes, colors, color numbers, per-size count list and
			// total quantity; an edit-mode save writes them to the row.
			int total = data.getIntExtra("item_impo", 0);
			mData.mSizes = data.getStringExtra("item_size");
			mData.mColors = data.getStringExtra("item_color");
			mData.mColorsNo = data.getStringExtra("item_colorno");		
			mData.mCountList = data.getStringExtra("item_countlist");	
			mData.nTotalCount = total;
		}
				
		// A new country sets its exchange rate and icon and recomputes cost. Picking a different
		// country also clears the supplier, because suppliers are chosen per country, and in add
		// mode that clear runs watcherSupply.
		if (requestCode == COUNTRY_CODE) {
			if (resultCode == RESULT_OK) {
				String pid = data.getStringExtra("country_pic");
				int id = data.getIntExtra("country_id", 1);
				double rate = data.getDoubleExtra("country_rate", 0);								
				try{
					((EditText) findViewById(R.id.edit_rate)).setText(""+rate);
					if (mCountry != id) {
						((EditText) findViewById(R.id.edit_supply)).setText("");					
					}
					mCountry = id;
					mData.nCountry = mCountry;
					
					((ImageView) findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(this,pid));
					// Mode 0 recalculates cost from the new rate, then the price tiers.
					refreshCost(0);
				}catch(Exception e){e.printStackTrace();}
			}					
		} 
		else if (requestCode == ASUPPLY){
			if (resultCode == RESULT_OK) {
				String factid = data.getStringExtra("qfact_key");
				mFactPhone = data.getStringExtra("fact_ph");		
				if (factid != null && factid.length() > 0) {
					((EditText) findViewById(R.id.edit_supply)).setText(factid);
					((EditText) findViewById(R.id.edit_psf)).setText(mFactPhone);											
				}
			}			
		}		
		else if(requestCode == PRICING_CODE) {
			if (resultCode == RESULT_OK) {
				double price0 = data.getDoubleExtra("p0", 0);
				double price2 = data.getDoubleExtra("p2", 0);	
				double price3 = data.getDoubleExtra("p3", 0);					
				double price4 = data.getDoubleExtra("p4", 0);
				double price5 = data.getDoubleExtra("p5", 0);						
				this.mPrice[0]=price0;
				// Slot 1 is the cost tier and is always derived.
				this.mPrice[1]=0;
				this.mPrice[2]=price2;	
				this.mPrice[3]=price3;				
				this.mPrice[4]=price4;
				this.mPrice[5]=price5;						
				((EditText) findViewById(R.id.edit_inprice)).setText(myformat3.format(price0));
				((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(price2));
				((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(price3));
				((EditText) findViewById(R.id.edit_netprice)).setText(myformat2.format(price4));
				((EditText) findViewById(R.id.edit_retailprice)).setText(myformat2.format(price5));
				refreshCost(0);					
			}		
		} 
		else if (requestCode == ELEEMENTS_CODE) {
			if (resultCode == RESULT_OK) {
				int wid = data.getIntExtra("wash_id", 1);
				int qid = data.getIntExtra("quality_id", 1);				
				try{					
					mData.nWashID = wid;
					mData.nQualityID = qid;
				}catch(Exception e){e.printStackTrace();}
			}				
		}
		else if (requestCode == ITEM_CATEGORY) {
			if (resultCode == RESULT_OK) {
				String	name = data.getStringExtra("category_name");
				int id = data.getIntExtra("type_id", 1);
				double addcost = data.getDoubleExtra("type_addcost", 0);
				try{
					mType = id;											
					if (name != null && name.length() > 0) {
						((EditText) findViewById(R.id.edit_cate)).setText(name);
						if (((EditText) findViewById(R.id.edit_itemname)).getText().toString().length() == 0 || mMid<= 0) {
							((EditText) findViewById(R.id.edit_itemname)).setText(name);
						}
						((EditText) findViewById(R.id.edit_addcost)).setText("" + addcost);
						refreshCost(0);
					}
				}catch(Exception e){e.printStackTrace();}
			}				
		}		
		
		else if (requestCode == SELECT_PICTURE) {								
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				// A missing path or the placeholder image path means no own photo yet, so a new
				// file name is made under the batch folder rather than overwriting the
				// placeholder.
				if(this.mImagePath==null || this.mImagePath.equalsIgnoreCase(
						Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png")){
					File folder = new File(SAVE_FOLDER + mBatch);
					if (!folder.exists()) {
						folder.mkdirs();
					}						
					this.mImagePath =  SAVE_FOLDER+mBatch+File.separator+"mtr_"+DateUtil.getSystemTime()+".jpg";								
				}
				bmWidth = this.targetWidth;
				bmHeight = this.targetHeight;
				rotateN = 0;
				String uriImagePath = null;
				// Content URIs are resolved to a file path through Utilis; other URIs use their
				// path directly. After a successful copy the path is replaced by mImagePath before
				// the orientation tag is read.
				if(selectedImageUri.toString().indexOf("content://")>=0){
					uriImagePath = Utilis.getRealPathFromURI(this, selectedImageUri);	
				}else{
					uriImagePath = selectedImageUri.getPath();
				}	
				try {
					// Decodes the full picture through a read-only descriptor, so both content and
					// file URIs work.
					ParcelFileDescriptor parcelFileDescriptor = 	getContentResolver().openFileDescriptor(selectedImageUri, "r");
					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
					Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
					parcelFileDescriptor.close();		
					FileOutputStream fos=null;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						fos = new FileOutputStream(this.mImagePath);
						// Re-encoded as JPEG at quality 100; a null bitmap leaves an empty file
						// behind.
						if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}finally {   
					    if (fos != null) fos.close(); 
					} 

				// Bounds-only decode reads the copy's size without loading pixels; the toast shows
				// that size.
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(this.mImagePath,option);
				Toast.makeText(this, "bmWidth="+option.outWidth+"__bmHeight="+option.outHeight, Toast.LENGTH_SHORT).show();
				// Only pictures wider than 1000 pixels are examined. A landscape one, such as 4000
				// by 3000, sets rotateN to 1 so exifToDegrees forces a 90 degree turn, and a
				// portrait one clears it.
				if(option.outWidth>1000){
					if(option.outWidth>option.outHeight) {
						bmWidth = this.targetWidth;
						bmHeight = this.targetHeight;
						rotateN = 1;
					}else {
						bmWidth = this.targetWidth;
						bmHeight = this.targetHeight;
						rotateN = 0;										    	
				    }
				}	
				// Scaled by Utilis to the 270 by 360 frame.
				this.mBitmap = Utilis.getScaleBitmap(this.mImagePath, bmWidth, bmHeight);
				uriImagePath = this.mImagePath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}	
				try{
				// The copy was written from a decoded bitmap, and Bitmap.compress writes no
				// orientation tag, so the rotation here normally comes from rotateN or nPicDegree.
				ExifInterface exif = new ExifInterface(uriImagePath);
            	int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);         	   
             	rotationInDegrees = exifToDegrees(rotation); 
             	Matrix matrix = new Matrix();
             	if (rotationInDegrees != 0) {matrix.preRotate(rotationInDegrees);}
		     	// Takes a bmWidth by bmHeight region from the scaled bitmap's top-left corner and
		     	// applies the rotation; a 90 degree turn makes a 270 by 360 frame 360 by 270.
		     	Bitmap bitm = Bitmap.createBitmap(this.mBitmap, 0, 0, bmWidth, bmHeight, matrix, true);
		     	try
		     	{
		     	    // Writes the rotated result over the copy, so the saved file matches what is
		     	    // shown.
		     	    FileOutputStream fos1 = new FileOutputStream(this.mImagePath);
					bitm.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
		     	    fos1.close();
		     	    this.mBitmap = bitm;
		     	}
		     	catch (FileNotFoundException e) {e.printStackTrace();}
				}catch(IOException e){}
		     	// Shows the result in the main photo even if rotation failed, as long as a scaled
		     	// bitmap exists.
		     	if(this.mBitmap!=null)OutPhoto.setImageBitmap(this.mBitmap);
			}
		}		
		else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Speech results arrive as alternatives; the user picks one in a list dialog, and the
			// choice replaces the item name.
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				String[] voices = new String[matches.size()];
				for (int i = 0; i < voices.length; i++) {
					voices[i] = matches.get(i);
				}
				DialogUtilis.showDialog(this, "請選擇語音資料", -1, voices, new IDialog() {
					public void onDialogFinish(int pos, String choice) {
						((EditText) findViewById(R.id.edit_itemname)).setText(choice);
					}										
				});
			}
		}		
		else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_PS
							&& resultCode == RESULT_OK) {
						// Same choice dialog as the item name case, but the chosen text goes into
						// the remarks field.
						ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						if (matches.size() > 0) {
							String[] voices = new String[matches.size()];
							for (int i = 0; i < voices.length; i++) {
								voices[i] = matches.get(i);
							}
							DialogUtilis.showDialog(this, "請選擇語音資料", -1, voices, new IDialog() {
								public void onDialogFinish(int pos, String choice) {
									((EditText) findViewById(R.id.edit_ps)).setText(choice);
								}										
							});
						}
		 }
		else if (requestCode == SERCHGOODS) {
			if (resultCode == RESULT_OK) {
				int mid = data.getIntExtra("search_mid", 0);
				if(mid>0 && mADD==1){
					ItemData newData = DBUtil.CItem.getData(this, mid,true);
					if(newData!=null){
						this.mData = newData;
						this.setAllData(false);
						this.mADD = 1;
						Toast.makeText(this, "可以進行[存入],視為追加商品", Toast.LENGTH_SHORT).show();	
						((EditText) findViewById(R.id.edit_cate)).requestFocus();	
					}else{
						Toast.makeText(this, "發生載入時的錯誤！", Toast.LENGTH_SHORT).show();
						this.mADD = 0;
					}					
				}else{
					Toast.makeText(this, "發生載入時的錯誤！", Toast.LENGTH_SHORT).show();
					this.mADD = 0;
				}
			}
		}	
	
		else if (requestCode == APSWD){
			if(resultCode== RESULT_OK){
				if(this.isPass<6 && this.isPass!=3 && this.isPass!=4){ firstAction(); }	
			}else{
				finish();
			}
		}		
		// Camera result: the captured file is read through mImageCaptureUri at the target size,
		// rotated by the tag of the file just written, and shown in the view that matches the
		// request code.
		if(requestCode == TPICTURE || requestCode == TPICTUREP) {
			if (resultCode == RESULT_OK) {	
				Bitmap bitmap = adjustImageSize(mImageCaptureUri,targetWidth, targetHeight);
				bitmap = rotateImage(bitmap, (requestCode == TPICTURE) ? this.mImagePath : this.mImagePathP);
				if (requestCode == TPICTURE) {OutPhoto.setImageBitmap(bitmap);} 
				else {OutPhotoP.setImageBitmap(bitmap);}							
			}
		}		
	}
	
	/**
	 * Reads the orientation tag from the file, turns it into degrees through exifToDegrees (which
	 * also honours rotateN and nPicDegree) and, for a non-zero angle, rotates the bitmap and
	 * overwrites the file with it. On an IOException the bitmap comes back unrotated.
	 */
	private Bitmap rotateImage(Bitmap bitmap, String imagePath) {			
		try {
					ExifInterface exif = new ExifInterface(imagePath);			
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					int rotationInDegrees = exifToDegrees(orientation);
					if (rotationInDegrees != 0) {
						Matrix matrix = new Matrix();
						matrix.preRotate(rotationInDegrees);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

						// Save the rotated bitmap to the original image path
						FileOutputStream fos = new FileOutputStream(imagePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					}			
		} catch (IOException e) {
					e.printStackTrace();
				}
	
			return bitmap;
	}
	
	/**
	 * Two-pass decode: the first pass reads only the size, and the second decodes with a sample
	 * size of min(width/desired, height/desired) using integer division, then stretches to the
	 * exact size. Returns null when the URI cannot be opened.
	 */
	private Bitmap adjustImageSize(Uri imageUri, int desiredWidth, int desiredHeight) {
		try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
	
				// Determine the scale factor to apply
				int scaleFactor = Math.min(options.outWidth / desiredWidth, options.outHeight / desiredHeight);
	
				// Decode the image with the scaling factor applied
				options.inJustDecodeBounds = false;
				// For a 3000 by 4000 shot both quotients are 11; the decoder rounds the sample
				// size down to a power of two, 8, so it decodes 375 by 500. Quotients of 0 or 1
				// decode at full size.
				options.inSampleSize = scaleFactor;
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
	
				// Scale the bitmap to the desired dimensions
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
	
				return resizedBitmap;
		} catch (FileNotFoundException e) {
					e.printStackTrace();
		} catch (IOException e) {
					e.printStackTrace();
		}
	
			return null;
	}

	/**
	 * Maps an orientation tag to degrees: the 90 case and rotateN come first, so with rotateN 1 a
	 * 180 or 270 tag still yields 90. Every other tag, including normal, returns nPicDegree.
	 */
	private static int exifToDegrees(int exifOrientation) {
		// rotateN==1 forces a 90 degree rotation for wide pictures
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 || rotateN == 1) {
			return 90;
		}
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
	        	return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
	        	return 270;
			default:
	        	return nPicDegree;
		 }
	} 
	

	/**
	 * Setup order matters: the country list must load before defaults and record data, which look
	 * up names by id. The form is filled before watchers are attached, so those setText calls do
	 * not regenerate numbers, and firstAction runs last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AItem", "onCreate");
		setContentView(R.layout.item_layout);		
        ((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_income)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_remind)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_season)).setOnClickListener(new MainClick());                
        ((TextView) findViewById(R.id.btn_ps)).setOnClickListener(new MainClick());        
        OutPhoto = (ImageView) findViewById(R.id.img_item);	
        OutPhotoP = (ImageView) findViewById(R.id.img_post);	 
        ((RelativeLayout) findViewById(R.id.layout_img_item)).setOnLongClickListener(new MainLongClick());
        OutPhotoP.setOnLongClickListener(new MainLongClick());      
        ((TextView) findViewById(R.id.itemname_btn)).setOnLongClickListener(new MainLongClick());   
        ((TextView) findViewById(R.id.btn_ps)).setOnLongClickListener(new MainLongClick());  
        ((RelativeLayout) findViewById(R.id.layout_img_item)).setOnClickListener(new MainClick());  
        OutPhotoP.setOnClickListener(new MainClick());  
 		// The result gates both the first-step prompt here and the one after the password screen.
 		this.isPass = AppUtil.isRegSucceed(this, 1);		
 		// Length limits of 10, 13 and 14 characters are applied only in add mode, to the supplier,
 		// source, goods number and batch fields.
 		InputFilter[] FilterArray10 = new InputFilter[1];
 		FilterArray10[0] = new InputFilter.LengthFilter(10);
		InputFilter[] FilterArray13 = new InputFilter[1];
		FilterArray13[0] = new InputFilter.LengthFilter(13);    	
		InputFilter[] FilterArray14 = new InputFilter[1];
		FilterArray14[0] = new InputFilter.LengthFilter(14);  
        // Fills mCountryList and mCountryIcon ordered by _ID; getDefaultData below reads
        // mCountryList.
        this.getCountryData(this);
				
        // Both fields start from the same extra; only mMode changes later.
        this.mMode = this.getIntent().getIntExtra("item_mode", ItemMode.ADD);
        this.mModeD = this.getIntent().getIntExtra("item_mode", ItemMode.ADD);
		this.nWhere = this.getIntent().getIntExtra("item_from", 0);
		this.mMid = this.getIntent().getIntExtra("item_mid", 0);
		
		// Sets mDefaultData, mBatch, getYS and the default supplier phone.
		this.getDefaultData();
		nPicDegree = Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));

		// Edit mode: loads the row by MID and shows it with its own batch. Each non-zero tier
		// price is stored in mPrice minus the add-on cost, so a wholesale price of 500 with add-on
		// 20 keeps 480 and a later add-on change shifts the tier accordingly.
		if(this.mMode==ItemMode.EDIT){					
			this.getData(this.mMid, null);
			setAllData(true);
			if(mData.dP2!=0)this.mPrice[2]=this.mData.dP2-this.mData.dAddCost;
			if(mData.dP3!=0)this.mPrice[3]=this.mData.dP3-this.mData.dAddCost;
			if(mData.dP4!=0)this.mPrice[4]=this.mData.dP4-this.mData.dAddCost;
			if(mData.dP5!=0)this.mPrice[5]=this.mData.dP5-this.mData.dAddCost;
			// Only a record with a goods number stays in edit mode; the income button is
			// relabelled and the stored date, split on dashes, seeds the date dialog.
			if(mData.GoodsNo!=null && mData.GoodsNo.length()>0) {
				((Button) findViewById(R.id.btn_income)).setText("展開");
				if(mData.time != null && mData.time.length()>0) {
					String[] times = mData.time.split("-");
					if(times.length>=3) {
						this.mStartYear = Utilis.toInt(times[0]);
						this.mStartMonth = Utilis.toInt(times[1]);
						this.mStartDay = Utilis.toInt(times[2]);					
					}
				}
			}else {
				// A row without a goods number is completed like a new one; saveData still updates
				// it in place because mMid is positive.
				this.mMode = ItemMode.ADD;
			}
		}
		else{	
			// Add mode: a new record is seeded from the defaults. The country icon is taken at
			// index country id minus one, which assumes ids start at 1 and follow the list order.
			mData = new ItemData();
			this.mCountry = this.mDefaultData.nCountry;
			mData.nCountry = mCountry;
			mData.nAccountId = this.mDefaultData.nAccountId;
			((ImageView) findViewById(R.id.img_country)).setImageDrawable(Utilis.getResourceImage(
					this,this.mCountryIcon.get(this.mCountry-1)));	
			mData.nUnit2 = String.valueOf(this.mDefaultData.nYear);
			mData.nSeason = this.mDefaultData.nSeason;
			getYS[0] = Utilis.toInt(mData.nUnit2);
			getYS[1] = mData.nSeason;
			// Relabels the season button before watcherSeason is attached, so no number is
			// generated here.
			this.setSeason(findViewById(R.id.btn_season));
			this.mBatch = this.mDefaultData.batch;
			mData.nUnit = 1;
			((EditText) findViewById(R.id.edit_rate)).setText(""+this.mDefaultData.dBillRate);					
			// The inline comment's two cases: 0 leaves the source blank, 1 uses the default batch;
			// other values also leave it blank.
			String sourceNo="",GoodsNo="";
			switch(this.mDefaultData.nSourceNumber){//0:無;1:批號
				case 0:
					sourceNo = "";
					break;
				case 1:
					sourceNo = ""+this.mBatch.toUpperCase();
					break;
			}	
			mData.sourceNo = sourceNo.toUpperCase();	

			// The goods number scheme chosen by nItemProduct; these are the same schemes the
			// watchers reapply when the fields change, and unknown modes leave the number blank.
			switch(this.mDefaultData.nItemProduct){
				case 0:
					GoodsNo = "";
					break;
				case 1:
					GoodsNo = AppUtil.getItemNo(this,1,sourceNo);
					break;
				case 2:
					GoodsNo = (this.mDefaultData.factno+sourceNo).toUpperCase();
					break;
				case 3:
					GoodsNo = AppUtil.getItemNo(this,3,this.mDefaultData.factno);
					break;
				case 4:
					GoodsNo = AppUtil.getItemNo(this,2,this.mDefaultData.batch);
					break;
				case 5:
					GoodsNo = sourceNo;
					break;	
				case 6:
			    	// Two year digits from DateUtil's year format are handed to AppUtil.getItemNo
			    	// kind 6 to get the source number; the goods number is then the default
			    	// supplier, a dot and that source.
			    	String ye = DateUtil.getCurrentYearFormat1().substring(1,3);
			    	sourceNo = AppUtil.getItemNo(this,6,ye);
			    	mData.sourceNo = sourceNo.toUpperCase();
			        GoodsNo = this.mDefaultData.factno+"."+mData.sourceNo;										
				    break;					
				case 7:
					// Mode 7 asks for a number from the year digits after the first two plus the
					// season, and the source number is everything after its first three
					// characters.
					GoodsNo = AppUtil.getItemNo(this,7,(""+getYS[0]+getYS[1]).substring(2));
			    	sourceNo = GoodsNo.substring(3);
			        mData.sourceNo = sourceNo;
				    break;				
			}			
			((EditText) findViewById(R.id.edit_supply)).setFilters(FilterArray10);			
			((EditText) findViewById(R.id.edit_source_number)).setFilters(FilterArray13);	
			((EditText) findViewById(R.id.edit_goods_number)).setFilters(FilterArray14);	
			((EditText) findViewById(R.id.edit_batch)).setFilters(FilterArray13);					
			mData.GoodsNo = GoodsNo.toUpperCase();
			((EditText) findViewById(R.id.edit_supply)).setText(this.mDefaultData.factno.toUpperCase());
			mData.supply = this.mDefaultData.factno.toUpperCase();
			((EditText) findViewById(R.id.edit_source_number)).setText(""+sourceNo.toUpperCase());
			((EditText) findViewById(R.id.edit_goods_number)).setText(""+GoodsNo.toUpperCase());
			((EditText) findViewById(R.id.edit_batch)).setText(this.mBatch);				
			((EditText) findViewById(R.id.edit_cate)).setText("");
			((EditText) findViewById(R.id.edit_cost)).setText("0");
			((EditText) findViewById(R.id.edit_inprice)).setText("0");
			((EditText) findViewById(R.id.edit_itemname)).setText("");
			((EditText) findViewById(R.id.edit_addcost)).setText("0");
			((EditText) findViewById(R.id.edit_midprice)).setText("0");
			((EditText) findViewById(R.id.edit_netprice)).setText("0");
			((EditText) findViewById(R.id.edit_retailprice)).setText("0");
			((EditText) findViewById(R.id.edit_wholeprice)).setText("0");	
			// A new record is dated today in database format; the same string feeds the title.
			this.mData.time = DateUtil.getCurrentDateDb();
			((EditText) findViewById(R.id.edit_datetime)).setText(mData.time);
			((EditText) findViewById(R.id.edit_psf)).setText(mFactPhone);
			((EditText) findViewById(R.id.edit_ps)).setText("");
			setTitleName(mData.time);
		}
		// Account choices for the spinner. With no accounts a single placeholder entry is shown,
		// and saveData then keeps mData.nAccountId instead of reading the spinner.
		this.mAccountList = DBUtil.CAccount.getAccountData(this);
		if (this.mAccountList.size() > 0) {
			mAccount = new String[this.mAccountList.size()];
			for (int i = 0; i < this.mAccountList.size(); i++) {
				mAccount[i] = this.mAccountList.get(i).strShowInfo;
			}
		} else {
			mAccount = new String[] {"無"};
		}
		// Converts the stored account id into a spinner position through AccountUtil.
		this.mSpinnerAccount = AccountUtil.getAccountIndex(this.mAccountList, mData.nAccountId);
		ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, mAccount);
		adapterAccount.setDropDownViewResource(R.layout.sst_simple_dropdown_item);

		Spinner account = (Spinner) findViewById(R.id.spin_account);
		account.setAdapter(adapterAccount);
		account.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view,
					int position, long id) {
				mSpinnerAccount = position;
			}

			public void onNothingSelected(AdapterView arg0) {
			}
		});

		account.setSelection(this.mSpinnerAccount); //Default										 

		// Unit spinner: the selected position is copied straight into mData.nUnit, and the initial
		// selection comes from the record or the value 1 set above.
		ArrayAdapter<CharSequence> adapterUNIT = new ArrayAdapter<CharSequence>(this, 
				android.R.layout.simple_spinner_item, beUNIT);
		adapterUNIT.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinnerUNIT = (Spinner) findViewById(R.id.spin_unit);
		spinnerUNIT.setAdapter(adapterUNIT);
		spinnerUNIT.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				mData.nUnit = position;
			}
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		spinnerUNIT.setSelection(mData.nUnit);
		
		((EditText) findViewById(R.id.edit_inprice)).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {								
				int id = v.getId();
				Utilis.runVibrate(AItem.this);
				showComputer(id);
				return false;
			}
		});		
		((EditText) findViewById(R.id.edit_inprice)).setOnClickListener(new View.OnClickListener() {										
			public void onClick(View v) {					     						
				Intent intent = new Intent();
				intent.setClass(AItem.this, CodeList.class);
				intent.putExtra("code_mode", 4);
				intent.putExtra("edit_mode", 1);							
			    intent.putExtra("edit_country", mData.nCountry);						
				startActivityForResult(intent, PRICING_CODE);
			}							
		});				

		
		((EditText) findViewById(R.id.edit_supply)).setOnKeyListener(new OnKeyListener() { 
			public boolean onKey(View v, int keyCode, KeyEvent event) { 
				if (event.getAction() == KeyEvent.ACTION_DOWN) { 
					if (keyCode == KeyEvent.KEYCODE_ENTER){ 
						if(((EditText) findViewById(R.id.edit_supply)).getText().toString().length()>0){
							((EditText) findViewById(R.id.edit_source_number)).requestFocus();return true;
						}
					}								 
				} 
				return false; 
			} 
		});	
		
		((EditText) findViewById(R.id.edit_source_number)).setOnKeyListener(new OnKeyListener() { 
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) { 
					if (keyCode == KeyEvent.KEYCODE_ENTER){
						if(((EditText) findViewById(R.id.edit_source_number)).getText().toString().length()>0){
							((EditText) findViewById(R.id.edit_source_number)).setText(""+((EditText) findViewById(R.id.edit_source_number)).getText().toString().toUpperCase());
							// The lookup uses the goods number field, not the source text, because
							// the watchers have already derived it.
							mSearch = ((EditText) findViewById(R.id.edit_goods_number)).getText().toString();
							if(mMode==ItemMode.ADD){
								// searchGoodsItem returns an empty string when nothing matches.
								String search = searchGoodsItem("GOODSNO",mSearch,0);//2nd 使用的字串,3rd=0:完全相等;1:LIKE
								if(search!=null && search.length()>0){
									Searched(search);
									return true;
								}else{
									((EditText) findViewById(R.id.edit_batch)).requestFocus();return true;
								}
							}else{
								((EditText) findViewById(R.id.edit_batch)).requestFocus();return true;
							}					
						} 
					} 
								 
				} 
				return false; 
			} 
		});					

		
		// Edit mode shows the goods number with a locked background and no dialog; add mode opens
		// the number and search dialog on tap.
		if(mMode==ItemMode.EDIT) ((EditText) findViewById(R.id.edit_goods_number)).setBackgroundResource(R.drawable.keypad_edit_no);
		else  ((EditText) findViewById(R.id.edit_goods_number)).setOnClickListener(new MainClick());			
		((EditText) findViewById(R.id.edit_addcost)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_midprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_netprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_rate)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_retailprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_wholeprice)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_cost)).setOnClickListener(new NumberClick());
		((EditText) findViewById(R.id.edit_batch)).setOnClickListener(new MainClick());
		((EditText) findViewById(R.id.edit_supply)).setOnLongClickListener(new MainLongClick());		
		((EditText) findViewById(R.id.edit_datetime)).setOnClickListener(new MainClick());	

		((EditText) findViewById(R.id.edit_cate)).setOnClickListener(new View.OnClickListener() {										
			// Category picker (code_mode 1), filtered by the current season and country; the
			// result returns as ITEM_CATEGORY.
			public void onClick(View v) {					     						
				Intent intent = new Intent();
				intent.setClass(AItem.this, CodeList.class);
				intent.putExtra("code_mode", 1);				
				intent.putExtra("edit_mode", 1);							
			    intent.putExtra("edit_season", getYS[1]);
			    intent.putExtra("edit_country", mData.nCountry);						
				startActivityForResult(intent, ITEM_CATEGORY);
			}							
		});				

		((ImageView) findViewById(R.id.img_country)).setOnClickListener(new MainClick());			
		((ImageView) findViewById(R.id.pic_batch)).setOnClickListener(new MainClick());	
		
		// Watchers attach only outside edit mode, which also covers an edit record switched back
		// to ADD for lack of a goods number.
		if(mMode!=ItemMode.EDIT){
			((EditText) findViewById(R.id.edit_source_number)).addTextChangedListener(watcherSource);	
			((EditText) findViewById(R.id.edit_supply)).addTextChangedListener(watcherSupply);	
			((EditText) findViewById(R.id.edit_batch)).addTextChangedListener(watcherBatch);
			((Button) findViewById(R.id.btn_season)).addTextChangedListener(watcherSeason);				
	    }
		// In add mode the first input step is prompted automatically, subject to the same
		// registration check as after the password screen.
		if(mMode==ItemMode.ADD) {
			if(this.isPass<6 && this.isPass!=3 && this.isPass!=4){
				firstAction();//開啟程式第一部的實行	
			}

		}			
		 
	}
	
	/**
	 * Long presses start photo capture for the main or second picture, voice input for the item
	 * name or remarks, and the supplier picker. Returning false leaves the event unconsumed, so
	 * the view's click listener may also run on release.
	 */
	class MainLongClick implements OnLongClickListener {	
		public boolean onLongClick(View v) {								
			int id = v.getId();
			Utilis.runVibrate(AItem.this);
			switch (id) {
				case R.id.layout_img_item:
					eventImgCapture(TPICTURE);
					break;
				case R.id.img_post:
					eventImgCapture(TPICTUREP);
					break;	
				case R.id.itemname_btn:					
			        startVoiceRecognitionActivity();
					break;	    	  												
				case R.id.edit_supply:					     						
					// The supplier picker gets the current country, matching the rule that a
					// country change clears the supplier.
					Intent intent = new Intent();
					intent.setClass(AItem.this, Qfactff.class);
					intent.putExtra("mode", 1);	
					intent.putExtra("countryid", mCountry);
					startActivityForResult(intent, ASUPPLY);
					break;
	 			case R.id.btn_ps:				
					startVoiceRecognitionActivity_ps();
					break;	    	  																		
	    	  } 			    	  
			return false;	    	  	
		}												
	}			
	
	/**
	 * Shared tap handler for buttons and fields; each case maps a view id to a picker, dialog or
	 * action, and ids without a case do nothing.
	 */
	class MainClick implements OnClickListener {	
		public void onClick(View v) {								
			int id = v.getId();
	    	Utilis.runVibrate(AItem.this);
			switch (id) {
			// Reloads the current main photo file, scaled and turned by its orientation tag
			// through Utilis; any failure is ignored and the view keeps its image.
			case R.id.pic_batch:
				try {
					Bitmap bitmap = Utilis.getScaleBitmap(mImagePath, targetWidth, targetHeight);
					if (bitmap != null) {
				    	ExifInterface exif = new ExifInterface(mImagePath);
					   	int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
						bitmap = Utilis.exifToDegrees(mImagePath, bitmap, rotation);
						OutPhoto.setImageBitmap(bitmap);
					}
				} catch (Exception e) {}					
				break; 
			// Country picker (code_mode 0); its result returns as COUNTRY_CODE.
			case R.id.img_country:
				Intent intent = new Intent();
				intent.setClass(AItem.this, CodeList.class);
				intent.putExtra("code_mode", 0);				
				intent.putExtra("edit_mode", 1);												
				startActivityForResult(intent, COUNTRY_CODE);
				break;
			// Opens the number dialog prefilled with the current goods number.
			case R.id.edit_goods_number:				

				String goods = ((EditText) findViewById(R.id.edit_goods_number)).getText().toString();	
				showItemDialog(AItem.this,R.id.edit_goods_number, goods);
				break;	
			case R.id.edit_source_number:								    								
				String source = ((EditText) findViewById(R.id.edit_source_number)).getText().toString();
				DialogUtilis.showSourceItem(AItem.this,R.id.edit_source_number, source);		
				break;	
		    // Seeds the calendar with the stored date when one is known; MONTH is zero-based in
		    // Calendar, hence the minus one. A picked date updates the field, the title and the
		    // stored parts.
		    case R.id.edit_datetime:
		    	Calendar c = Calendar.getInstance();	    
		    	if(mStartYear!=0) {
		    		c.set(Calendar.YEAR, mStartYear);
		    		c.set(Calendar.MONTH,  mStartMonth - 1);
		    		c.set(Calendar.DAY_OF_MONTH, mStartDay);		    		
		    	}
 					DateUtil.showDateDialog(AItem.this, "請選擇採購日期", c, new IDateDialog() {
						public void onDateDialogFinish(String date, int year, int month, int day) {
							if (date != null && date.length() > 0) {
								((EditText) findViewById(R.id.edit_datetime)).setText(date);
								setTitleName(date);
								mStartYear = year;
								mStartMonth = month;
								mStartDay = day;
							}
						}										
					});		    	
					break;	
				// Takes whatever year and season array DateUtil.showSeason returns.
				case R.id.btn_season:
					getYS = DateUtil.showSeason(AItem.this, id, "",
							getYS[0],getYS[1], 1);					
					break;	    						
				case R.id.btn_new:					
					eventImgFile();
					break;
				case R.id.btn_exit:
					finish();
					break;
				// Passes the current wash and quality ids, substituting 1 for unset ones.
				case R.id.btn_remind:				
		    	  	Intent int_remind = new Intent();
					int_remind.setClass(AItem.this, AElements.class);
					if(mData.nWashID<=0) int_remind.putExtra("wash_id", 1);
					else int_remind.putExtra("wash_id", mData.nWashID);
					if(mData.nQualityID<=0) int_remind.putExtra("quality_id", 1);
					else int_remind.putExtra("quality_id", mData.nQualityID);																		
					startActivityForResult(int_remind, ELEEMENTS_CODE);
					break;
				// Fills the remarks with a measurement template only when they are empty, so
				// existing text is never overwritten.
				case R.id.btn_ps:				
					if(((EditText) findViewById(R.id.edit_ps)).getText().toString().length()<=0){
						((EditText) findViewById(R.id.edit_ps)).setText("胸圍: 腰圍: 臀圍: 下擺: 袖長: 腋圍: 袖圍: 肩寬: 全長:");	
					}
					break;	    		
				// The screen closes only after a successful save. With nWhere 2 a result is set
				// only when batch, goods number and supplier are filled and a category is chosen;
				// otherwise the caller receives no result.
				case R.id.btn_save:
					if(saveData()){
						Intent intent2_save = new Intent();
						if(nWhere<1){
							intent2_save.putExtra("item_batch",((EditText) findViewById(R.id.edit_batch)).getText().toString());
							setResult(RESULT_OK, intent2_save);
						}
						else if(nWhere==2 && ((EditText) findViewById(R.id.edit_batch)).getText().toString().length()>0 &&
							((EditText) findViewById(R.id.edit_goods_number)).getText().toString().length()>0 &&	
							((EditText) findViewById(R.id.edit_supply)).getText().toString().length()>0 && mType>0){
							intent2_save.putExtra("item_goodsno",((EditText) findViewById(R.id.edit_goods_number)).getText().toString());
							intent2_save.putExtra("item_batch",mBatch);
							setResult(RESULT_OK, intent2_save);												
						}
						finish();
					}
					break;	
	    		// In edit mode with a stored MID this button saves first and opens the income
	    		// screen for sizes and counts, with the unit cost as unit price, when goods
	    		// number, category and batch are all present. In add mode it starts voice input
	    		// for the item name.
	    		case R.id.btn_income:
	    			if(mMode==1 && mMid>0) {		    			
	    				if(saveData()){
							// These fields reflect the save just done, because the edit branch of
							// saveData copies goods number, type and batch into mData.
							if(mData.GoodsNo!=null && mData.GoodsNo.length()>0 && mData.nGoodsType>0 && mData.batch!=null && mData.batch.length()>0){
								Intent int_income = new Intent();
								int_income.putExtra("mid", mMid);	
								int_income.putExtra("batch", mData.GoodsNo);				
								int_income.putExtra("item_mode", 1);
								int_income.putExtra("cong", 0);
								int_income.putExtra("unit",mData.nUnit);
								int_income.putExtra("size", mData.mSizes);
								int_income.putExtra("colorno", mData.mColorsNo);	
								int_income.putExtra("color", mData.mColors);	
								int_income.putExtra("countlist", mData.mCountList);	
								int_income.putExtra("mkind", "20");
								int_income.putExtra("unitprice", mData.dP0);
								int_income.putExtra("discount",100);				
								if(isOnkey==1) int_income.setClass(AItem.this, AIncomePc.class);
								else int_income.setClass(AItem.this, AIncome.class);			
								startActivityForResult(int_income, RESULT_INCOME);	
							}
		    			}else{
							Toast.makeText(AItem.this, "請先補充完整資料!!再展開!!", 0).show();	
							break;
		    			}
		    			
	    			}else{
	    				startVoiceRecognitionActivity();//語音	    						    							
	    			}
	    			break;		    				    			

	    	  } 			    	  
	      }												
    }		
	/**
	 * Tap handler for the numeric fields; it opens the calculator for the tapped field.
	 */
	class NumberClick implements OnClickListener {	
		public void onClick(View v) {				
			int id = v.getId();
			Utilis.runVibrate(AItem.this);	
			showComputer(id);
		}												
	}		
	
	/**
	 * After a 500 ms delay the Timer thread posts nItemFirst to a Handler bound to the thread that
	 * called firstAction, so the view work runs on the UI thread. Values 0 to 5 select the first
	 * step: camera, supplier, source field with keyboard, goods number field, category, or price
	 * list. Other values do nothing.
	 */
	private void firstAction() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {	
					case 0:
						eventImgCapture(TPICTURE); 
						break;	
					case 1:
						Intent intent = new Intent();
						intent.setClass(AItem.this, Qfactff.class);
						intent.putExtra("mode", 1);	
						intent.putExtra("countryid", mCountry);
						startActivityForResult(intent, ASUPPLY);
						Toast.makeText(AItem.this, "請先輸入廠商編號", Toast.LENGTH_SHORT).show();										
						break;							
					case 2:
						((EditText) findViewById(R.id.edit_source_number)).setFocusableInTouchMode(true);
						((EditText) findViewById(R.id.edit_source_number)).requestFocus();
						InputMethodManager m = (InputMethodManager) AItem.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(AItem.this, "請先輸入來源編號", Toast.LENGTH_SHORT).show();										
						break;	
					case 3:
						((EditText) findViewById(R.id.edit_goods_number)).setFocusableInTouchMode(true);
						((EditText) findViewById(R.id.edit_goods_number)).requestFocus();
						InputMethodManager m1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						m1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(AItem.this, "請先輸入商品編號", Toast.LENGTH_SHORT).show();										
						break;								
					case 4:
						Intent intent2 = new Intent();
						intent2.setClass(AItem.this, CodeList.class);
						intent2.putExtra("code_mode", 1);				
						intent2.putExtra("edit_mode", 1);							
					    intent2.putExtra("edit_season", getYS[1]);
					    intent2.putExtra("edit_country", mData.nCountry);						
						startActivityForResult(intent2, ITEM_CATEGORY);
						Toast.makeText(AItem.this, "請先選擇類別", Toast.LENGTH_SHORT).show();										
						break;							
					case 5:
						Toast.makeText(AItem.this, "請先輸入進價", Toast.LENGTH_SHORT).show();										
						Intent intent3 = new Intent();
						intent3.setClass(AItem.this, CodeList.class);
						intent3.putExtra("code_mode", 4);
						intent3.putExtra("edit_mode", 1);							
					    intent3.putExtra("edit_country", mData.nCountry);						
						startActivityForResult(intent3, PRICING_CODE);
						break;		
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(mDefaultData.nItemFirst);
				}
			}, 500);
    }	
	
	/**
	 * Refreshes the category list, then copies mData into every field. With true the stored batch
	 * replaces the field; with false the batch typed on screen is kept and written into mData,
	 * which lets an appended item take the current batch. Ending with setSeason fires
	 * watcherSeason in add mode.
	 */
	public void setAllData(boolean bSomeDataOverride) {
		this.getTypeData(this);
		if(mData==null) return;
		((EditText) findViewById(R.id.edit_supply)).setText(mData.supply);	
		((EditText) findViewById(R.id.edit_source_number)).setText(mData.sourceNo);
		((EditText) findViewById(R.id.edit_goods_number)).setText(mData.GoodsNo);
		((EditText) findViewById(R.id.edit_inprice)).setText(myformat3.format(mData.dP0));
		((EditText) findViewById(R.id.edit_cost)).setText(myformat3.format(mData.dP1));
		((EditText) findViewById(R.id.edit_itemname)).setText(mData.goodsname);
		((EditText) findViewById(R.id.edit_addcost)).setText(myformat2.format(mData.dAddCost));
		((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(mData.dP2));
		((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(mData.dP3));
		((EditText) findViewById(R.id.edit_netprice)).setText(myformat2.format(mData.dP4));
		((EditText) findViewById(R.id.edit_retailprice)).setText(myformat2.format(mData.dP5));	
		((EditText) findViewById(R.id.edit_rate)).setText(""+mData.dBillRate);	
		((EditText) findViewById(R.id.edit_psf)).setText(mFactPhone);
		((EditText) findViewById(R.id.edit_datetime)).setText(mData.time);
		((EditText) findViewById(R.id.edit_ps)).setText(mData.mPS);
		// States 0 to 2 select the first three radio buttons; any other value selects the fourth.
		if (mData.nState == 0) {
			((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);
		} else if (mData.nState == 1) {
			((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_2);
		} else if (mData.nState == 2) {
			((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_3);
		} else {
			((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_4);
		}		
        setTitleName(mData.time);
		if(bSomeDataOverride) {
			((EditText) findViewById(R.id.edit_batch)).setText(mData.batch);	
		}else {
			mData.batch = ((EditText) findViewById(R.id.edit_batch)).getText().toString();
		}
		this.mBatch = this.mData.batch;
		((ImageView) findViewById(R.id.img_country)).setImageDrawable(
				Utilis.getResourceImage(this,this.mCountryIcon.get(this.mData.nCountry-1)));		
		this.mType = this.mData.nGoodsType;			
		this.mCountry = this.mData.nCountry;	
		getYS[0] = Utilis.toInt(mData.nUnit2);
		getYS[1] = mData.nSeason;	
		// The category name shows only if the stored type id still exists in qc_type; otherwise
		// the field keeps its text.
		int index = mTypeIdList.indexOf(mData.nGoodsType);
		if (index >= 0) {
			((EditText) findViewById(R.id.edit_cate)).setText(mTypeList.get(index));
		}
		// A non-empty picture path is shown and adopted as the current path only if it decodes;
		// the second picture is limited to 600 by 1200 and also kept in mBitmap.
		if(mData.pic1!=null && mData.pic1.length()>0){
			Bitmap bitmap = Utilis.getLimitBitmap(mData.pic1, targetWidth, targetHeight);
			if(bitmap!=null) {
				this.mImagePath = mData.pic1;
				OutPhoto.setImageBitmap(bitmap);	
			}
		}
		if(mData.pic2!=null && mData.pic2.length()>0){
			Bitmap bitmap = Utilis.getLimitBitmap(mData.pic2, 600, 1200);
			this.mBitmap = bitmap;
			if(bitmap!=null) {
			   this.mImagePathP = mData.pic2;
			   OutPhotoP.setImageBitmap(bitmap);	
			}
		}		
		this.setSeason(findViewById(R.id.btn_season));
	}	
	

	
	/**
	 * Loads one row by MID, or by a goods number substring when mid is 0 or less; with several
	 * matches the last row is used. Size, color, count and account data are read only on a MID
	 * lookup. Afterwards the supplier's phone is fetched from qfact by mData.supply.
	 */
	public void getData(int mid,String goodsno) {
		SQLiteDatabase db = Utilis.getDB(this);		
		try{
			Cursor cursor = null;
			if(mid>0) {
				cursor = db.rawQuery("select * from qdetail where MID="+mid, null);
			}else if(goodsno!=null && goodsno.length()>0){
				cursor = db.rawQuery("select * from qdetail where GOODSNO like ?", new String[]{"%"+goodsno+"%"});
			}
			if(cursor!=null){
				try{
                   if(cursor.getCount() > 0) {
					cursor.moveToLast();
					ItemData data = new ItemData();
					data.nTR = cursor.getInt(cursor.getColumnIndex("TR"));
					data.nMid = cursor.getInt(cursor.getColumnIndex("MID"));					
					data.supply = cursor.getString(cursor.getColumnIndex("SUPPLY"));
					data.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
					// Country name at index id minus one, so ids must follow the list order.
					data.country = this.mCountryList.get(data.nCountry-1);					
					data.sourceNo = cursor.getString(cursor.getColumnIndex("SOURCENO"));
					data.GoodsNo = cursor.getString(cursor.getColumnIndex("GOODSNO"));
					data.nGoodsType = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));					
					data.goodsname = cursor.getString(cursor.getColumnIndex("GOODSNAME"));
					data.nUnit1 = cursor.getString(cursor.getColumnIndex("UNIT1"));
					data.nUnit2 = cursor.getString(cursor.getColumnIndex("UNIT2")); //年
					data.nUnit = cursor.getInt(cursor.getColumnIndex("UNIT"));			
					data.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
					data.dBill = cursor.getDouble(cursor.getColumnIndex("BILL"));	
					data.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));	
					data.dAddCost = cursor.getDouble(cursor.getColumnIndex("ADDCOST"));
					data.dP0 = cursor.getDouble(cursor.getColumnIndex("P0"));
					data.dP1 = cursor.getDouble(cursor.getColumnIndex("P1"));
					data.dP2 = cursor.getDouble(cursor.getColumnIndex("P2"));
					data.dP3 = cursor.getDouble(cursor.getColumnIndex("P3"));
					data.dP4 = cursor.getDouble(cursor.getColumnIndex("P4"));
					data.dP5 = cursor.getDouble(cursor.getColumnIndex("P5"));
					data.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
					data.mPS = cursor.getString(cursor.getColumnIndex("PS"));
					data.time = cursor.getString(cursor.getColumnIndex("CREATEDATETIME"));
					data.nState = cursor.getInt(cursor.getColumnIndex("STATE"));

					data.pic1 = cursor.getString(cursor.getColumnIndex("PIC"));		
					// The stored picture paths become the current ones, so a later save keeps them
					// unless a new photo is taken.
					this.mImagePath = data.pic1;
					data.pic2 = cursor.getString(cursor.getColumnIndex("PICTURE"));		
					this.mImagePathP = data.pic2;
					data.nQualityID = cursor.getInt(cursor.getColumnIndex("QUALITY_ID"));
					data.nWashID = cursor.getInt(cursor.getColumnIndex("WASH_ID"));
					this.mBatch = cursor.getString(cursor.getColumnIndex("BATCH"));
					getYS[0] = Utilis.toInt(data.nUnit2);
					getYS[1] = data.nSeason;
					if(mid>0){
						data.nTotalCount = cursor.getInt(cursor.getColumnIndex("IMPO"));	
						data.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
						data.mSizes = cursor.getString(cursor.getColumnIndex("SIZE"));
						data.mColors = cursor.getString(cursor.getColumnIndex("COLOR"));
						data.mColorsNo = cursor.getString(cursor.getColumnIndex("COLORNO"));
						data.mCountList = cursor.getString(cursor.getColumnIndex("INLIST"));
					}
					// mData is replaced only when a row was found; otherwise the previous record
					// stays.
					mData = data;		
				}
			}catch(Exception e){e.printStackTrace();
			}finally {cursor.close();}
		   }
	   }catch(Exception e){e.printStackTrace();}	
	   // String.valueOf on a null supplier yields "null", so a record without a supplier matches
	   // no phone and mFactPhone becomes empty.
	   Cursor supplyCs = db.rawQuery("select MOBIL from qfact where FACTNO=?", new String[]{String.valueOf(this.mData.supply)});
		if (supplyCs.getCount() > 0) {
			supplyCs.moveToFirst();
			this.mFactPhone = supplyCs.getString(0);
		} else {
			this.mFactPhone ="";
		}
		supplyCs.close();	
		db.close();		
	}	

	
	/**
	 * Rebuilds the parallel name and icon lists in _ID order; element i matches the row with the
	 * i-th smallest id, and callers index them by id minus one. Read errors are swallowed, leaving
	 * the lists possibly short.
	 */
	public void getCountryData(Context context) {
		ArrayList<String> mCountryIcon = this.mCountryIcon;
		if(mCountryIcon!=null)mCountryIcon.clear();
		ArrayList<String> mCountryList = this.mCountryList;
		if(mCountryList!=null)mCountryList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		String query = "select NAME,PIC from qc_country order by _ID";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int k = 0; k < cursor.getCount(); k++) {
						String pic = cursor.getString(cursor.getColumnIndex("PIC"));
						String name = cursor.getString(cursor.getColumnIndex("NAME"));
						this.mCountryIcon.add(pic);
						this.mCountryList.add(name);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}	

	/**
	 * Rebuilds parallel lists of category names and ids in _ID order; setAllData finds a name by
	 * indexOf on the id list.
	 */
	public void getTypeData(Context context) {
		ArrayList<String> mTypeList = this.mTypeList;
		if(mTypeList!=null)mTypeList.clear();
		ArrayList<Integer> mTypeIdList = this.mTypeIdList;	
		if(mTypeIdList!=null)mTypeIdList.clear();
		SQLiteDatabase db = Utilis.getDB(context);
		String query = "select GOODTYPE,_ID from qc_type order by _ID";

		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int k = 0; k < cursor.getCount(); k++) {
						String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
						int id = cursor.getInt(cursor.getColumnIndex("_ID"));
						this.mTypeList.add(name);
						this.mTypeIdList.add(id);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}	
	
	/**
	 * Reads the first qc_default row into mDefaultData and also seeds mBatch and getYS, then looks
	 * up the default supplier's phone in qfact. With no row mDefaultData stays unset.
	 */
	private void getDefaultData() {
		SQLiteDatabase db = Utilis.getDB(this);	
		if(db!=null){
			Cursor cursor = db.rawQuery("select * from qc_default", null);
			if (cursor != null) {
				try {
					if(cursor.getCount() > 0) {
						cursor.moveToFirst();
						this.mDefaultData = new DefaultData();
						this.mDefaultData.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
						this.mDefaultData.country = this.mCountryList.get(mDefaultData.nCountry-1);
						this.mDefaultData.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
						this.mDefaultData.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
						this.mDefaultData.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));
						this.mDefaultData.nItemState = cursor.getInt(cursor.getColumnIndex("STATE"));
						this.mDefaultData.nSourceNumber = cursor.getInt(cursor.getColumnIndex("SOURCENO"));
						this.mDefaultData.nItemProduct = cursor.getInt(cursor.getColumnIndex("PRODUCT"));	
						this.mDefaultData.nItemFirst = cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));	
						this.mDefaultData.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
						this.mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));	
						this.mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
						this.mDefaultData.nAccountId = cursor.getInt(cursor.getColumnIndex("ACCOUNT"));	
						this.mBatch = this.mDefaultData.batch;
						getYS[0] = mDefaultData.nYear;
						getYS[1] = mDefaultData.nSeason;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
			Cursor supplyCs = db.rawQuery("select MOBIL from qfact where FACTNO=?", new String[]{String.valueOf(this.mDefaultData.factno)});
			if (supplyCs.getCount() > 0) {
				supplyCs.moveToFirst();
				this.mFactPhone = supplyCs.getString(0);
			} else {
				this.mFactPhone ="";
			}
			db.close();	
		}
	}
		
	/**
	 * Asks the media store for the file path column through CursorLoader, running loadInBackground
	 * on the calling thread.
	 */
	private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
	}		
	
	/**
	 * An empty where clause makes SQLiteDatabase.update change every row of qc_default, so the
	 * defaults follow the latest added item's country, batch, season, year and rate.
	 */
	private void updateDefault(SQLiteDatabase db,int country, double mBillRate, String batch) {
		ContentValues value = new ContentValues();
		value.put("COUNTRY", country);			
		value.put("BATCH", batch);
		value.put("SEASON", this.getYS[1]);
		value.put("YEAR", this.getYS[0]);
		value.put("BILLRATE", mBillRate);
		db.update("qc_default", value,"", null);							
	}
	
	/**
	 * Saves the form. In add mode it checks for duplicate goods numbers, inserts or updates the
	 * row, updates defaults and may open the income screen; in edit mode it updates the row,
	 * spreads shared values to other rows with the same goods number and to qitems, and may start
	 * the cloud transfer. It returns false on a duplicate or failed write.
	 */
	private boolean saveData() {
		Integer bol = new Integer(1);
		// Maps the checked radio button to state 0 to 3; with none checked the previous state is
		// kept.
		switch (((RadioGroup) findViewById(R.id.group_state)).getCheckedRadioButtonId()) {
			case R.id.radio_state_1:
				mData.nState = 0;
				break;
			case R.id.radio_state_2:
				mData.nState = 1;
				break;
			case R.id.radio_state_3:
				mData.nState = 2;
				break;
			case R.id.radio_state_4:
				mData.nState = 3;
				break;
		}			
		SQLiteDatabase db = Utilis.getDB(this);
		String supply = ((EditText) findViewById(R.id.edit_supply)).getText().toString().toUpperCase();
		String SourceNo = ((EditText) findViewById(R.id.edit_source_number)).getText().toString().toUpperCase();
		String GoodsNo = ((EditText) findViewById(R.id.edit_goods_number)).getText().toString().toUpperCase();		
		double dP0 = Utilis.toDouble(((EditText) findViewById(R.id.edit_inprice)).getText().toString());
		double dP1 = Utilis.toDouble(((EditText) findViewById(R.id.edit_cost)).getText().toString());
		double dP2 = Utilis.toDouble(((EditText) findViewById(R.id.edit_midprice)).getText().toString());
		double dP3 = Utilis.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString());
		double dP4 = Utilis.toDouble(((EditText) findViewById(R.id.edit_netprice)).getText().toString());	
		double dP5 = Utilis.toDouble(((EditText) findViewById(R.id.edit_retailprice)).getText().toString());	
		double dBillRate = Utilis.toDouble(((EditText) findViewById(R.id.edit_rate)).getText().toString());	
		double dAddCost = Utilis.toDouble(((EditText) findViewById(R.id.edit_addcost)).getText().toString());
		String itemname = ((EditText) findViewById(R.id.edit_itemname)).getText().toString();	
		this.mBatch = ((EditText) findViewById(R.id.edit_batch)).getText().toString().toUpperCase();
		String time = ((EditText) findViewById(R.id.edit_datetime)).getText().toString();	
		String mPS = ((EditText) findViewById(R.id.edit_ps)).getText().toString();
		// The spinner position indexes mAccountList; with no accounts the record's own account id
		// is kept.
		int nAccountId = (this.mAccountList.size() > 0) ? this.mAccountList.get(mSpinnerAccount).nID : mData.nAccountId;

		// A goods number identical to the supplier, such as "ab" with supplier "AB", counts as no
		// goods number and skips the duplicate checks.
		if(GoodsNo.equalsIgnoreCase(supply)) {GoodsNo = "";}
	    // A brand-new item may not reuse any existing goods number, while an appended item (mADD
	    // 1) is refused only when the same goods number already exists in the same batch.
	    if (this.mMode ==ItemMode.ADD && this.mADD==0 && GoodsNo!=null && GoodsNo.length()>0) {
		    Cursor csC = db.rawQuery("select GOODSNO from qdetail where GOODSNO=?", new String[]{GoodsNo});
		    if(csC.getCount()>0){
				Toast.makeText(AItem.this,"新增的主貨號重複了,請檢查或重新輸入 !!", 0).show();		
				db.close();csC.close();	
				return false;   		   	
		    }
		}else if (this.mMode ==ItemMode.ADD && GoodsNo!=null && GoodsNo.length()>0) {	
		    Cursor csC = db.rawQuery("select GOODSNO from qdetail where GOODSNO=? and BATCH=?", new String[]{GoodsNo, this.mBatch});
		    if(csC.getCount()>0){
				Toast.makeText(AItem.this,"新增的主貨號不可以在同一張批號,請檢查或重新輸入 !!", 0).show();		
				db.close();csC.close();	
				return false;   		   	
		    }			
		}
		ContentValues value = new ContentValues();
		String supply1 = DBCloud.chkStrB(supply);
		value.put("SUPPLY", supply1);
		value.put("SOURCENO", DBCloud.chkStrB(SourceNo));
		value.put("GOODSNO", DBCloud.chkStrB(GoodsNo));
		value.put("GOODSTYPE", this.mType);			
		value.put("GOODSNAME", DBCloud.chkStrB(itemname));
		value.put("UNIT1",this.mUnit1);	
		value.put("UNIT2",""+this.getYS[0]);
		// BILL is ten characters of the system time starting at index 2.
		value.put("BILL",DateUtil.getSystemTime().substring(2, 12));
		value.put("BILLRATE",dBillRate);
		value.put("ADDCOST",dAddCost);
		value.put("COUNTRY",mCountry);	
		value.put("BATCH",this.mBatch);
		value.put("P0",dP0);
		value.put("P1",dP1);
		value.put("P2",dP2);
		value.put("P3",dP3);	
		value.put("P4",dP4);
		value.put("P5",dP5);
		// CREATEDATETIME is always today's date, not the date shown in the date field.
		value.put("CREATEDATETIME",DateUtil.getCurrentDateDb());				
		value.put("PS",DBCloud.chkStrB(mPS));
		value.put("SEASON",this.getYS[1]);	
		value.put("STATE",mData.nState);	
		value.put("UNIT",mData.nUnit);
		// Without a photo the placeholder image path is stored, which the gallery path later
		// recognises as "no own photo".
		if(this.mImagePath==null || this.mImagePath.length()<=0) {
			this.mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
		}
		value.put("PIC",this.mImagePath);		
		Utilis.checkPicSize(this.mImagePath);
		if(this.mImagePathP==null || this.mImagePathP.length()<=0) {
			this.mImagePathP = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
		}
		value.put("PICTURE",this.mImagePathP);			
		Utilis.checkPicSize(this.mImagePathP);
		value.put("WASH_ID",(this.mData.nWashID<=0)?1:this.mData.nWashID);	
		value.put("QUALITY_ID",(this.mData.nQualityID<=0)?1:this.mData.nQualityID);	
		value.put("ACCOUNT",nAccountId);		
		String Inlist = mData.mCountList;
		
		// Add mode: defaults are updated first, the row gets TR 1004 and the stock flags, and the
		// count columns start at 0.
		if (this.mMode == ItemMode.ADD) {
			updateDefault(db,this.mCountry,dBillRate,mBatch);  //更新預設值											
			value.put("TR", 1004);	
			if(this.isSendUp==0) value.put("SPOSS", 0);
			else value.put("SPOSS", bol);
			value.put("IM_OUTSTK", bol);
			value.put("IM_POSSTK", bol);
			// A new item gets a single mixed color, size F and count list "0"; an appended item
			// keeps the found item's sizes and colors with its counts zeroed.
			if (this.mADD == 0) {
				value.put("COLORNO", "00");
				value.put("COLOR", "混色");
				value.put("SIZE", "F");
				value.put("INLIST", "0");	
				Inlist = "0";

			} else {
				value.put("SIZE", mData.mSizes);
				value.put("COLOR", mData.mColors);
				value.put("COLORNO", mData.mColorsNo);	
				// Every digit 1 to 9 becomes 0, then runs of zeros are shortened, so "3,12,5"
				// becomes "0,00,0" and then "0,0,0".
				Inlist = Inlist.replace("1", "0");
				Inlist = Inlist.replace("2", "0");
				Inlist = Inlist.replace("3", "0");
				Inlist = Inlist.replace("4", "0");
				Inlist = Inlist.replace("5", "0");
				Inlist = Inlist.replace("6", "0");
				Inlist = Inlist.replace("7", "0");
				Inlist = Inlist.replace("8", "0");
				Inlist = Inlist.replace("9", "0");
				Inlist = Inlist.replace("00", "0");
				Inlist = Inlist.replace("000", "0");	
				value.put("INLIST", Inlist);										
			}												
			value.put("IMPO", "0");
			value.put("IMPOS", "0");
			value.put("OUTPO", "0");
			value.put("OUTPOS", "0");								
			value.put("SPOS", "0");
			value.put("ORD", "0");
			long result = 0;
			// A record that already has a MID is updated rather than inserted, for example an edit
			// record without a goods number.
			if (this.mMid <= 0) {				
				result = db.insert("qdetail", null, value);	
			} else {		
				String[] args = { String.valueOf(this.mMid) };			
				result = db.update("qdetail", value, "MID=?", args);	
			}		
			if (result <= 0) {
				Toast.makeText(AItem.this, "存取明細資料失敗", 0).show();
				db.close();return false;
			} else {
				Toast.makeText(AItem.this, "存取明細資料成功", 0).show();
				// The income screen opens only when supplier, goods number, category and batch are
				// all set; otherwise the save simply succeeds.
				if(supply1!=null && supply1.length()>0 && GoodsNo!=null && GoodsNo.length()>0 && this.mType>0 && this.mBatch.length()>0){
					if (this.mMid <= 0) {				
						// The inserted row's id is taken as the highest MID in qdetail.
						Cursor cursor = db.rawQuery("Select MID from qdetail" + " order by MID desc limit 1", null);
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();		
								this.mMid = cursor.getInt(cursor.getColumnIndex("MID"));			
							}		
							cursor.close();	
						}				
					}
					// From now on the form is in edit mode, so a second save updates this row
					// instead of inserting it.
					this.mMode = ItemMode.EDIT;
					Intent int_income = new Intent();
					int_income.putExtra("mid", this.mMid);	
					int_income.putExtra("batch", GoodsNo);			
					int_income.putExtra("item_mode", 1);
					int_income.putExtra("cong", 0);
					int_income.putExtra("unit",mData.nUnit);
					// Missing size, color number and color data fall back to "F", "YN" and the
					// mixed-color label before the income screen opens.
					if(mData.mSizes!=null && mData.mSizes.length()>0) {
						int_income.putExtra("size", mData.mSizes);
					}else {
						int_income.putExtra("size", "F");
					}
					if(mData.mColorsNo!=null && mData.mColorsNo.length()>0) {
						int_income.putExtra("colorno", mData.mColorsNo);	
					}else {
						int_income.putExtra("colorno", "YN");	
					}
					if(mData.mColors!=null && mData.mColors.length()>0) {
						int_income.putExtra("color", mData.mColors);	
					}else {
						int_income.putExtra("color", "混色");	
					}
					int_income.putExtra("countlist", Inlist);	
					int_income.putExtra("mkind", "20");
					int_income.putExtra("unitprice", mData.dP0);
					int_income.putExtra("discount",100.0);				
					if(isOnkey==1) int_income.setClass(AItem.this, AIncomePc.class);
					else int_income.setClass(AItem.this, AIncome.class);			
					startActivity(int_income);	
				}	
			}		
		}else {			
			// Edit mode: TR becomes 1006 unless the row still has 1004, and the size, color, count
			// list and total from mData are written with the rest.
			String[] args = { String.valueOf(this.mMid) };	
			if(mData.nTR!=1004)  value.put("TR", 1006);
			value.put("SIZE", mData.mSizes);
			value.put("COLOR", mData.mColors);
			value.put("COLORNO", mData.mColorsNo);	
			value.put("INLIST", mData.mCountList);	
			value.put("IMPO", mData.nTotalCount);
			int success = db.update("qdetail", value, "MID=?", args);
			if (success <= 0){
				Toast.makeText(AItem.this, "修改資料失敗", 0).show(); 
				db.close();return false;
			}
			else{
				Toast.makeText(AItem.this, "修改資料成功", 0).show();	
				this.mData.GoodsNo = GoodsNo;
				this.mData.nGoodsType = this.mType;
				this.mData.batch = this.mBatch;	
				// The where arguments are the goods number followed by the new values; the update
				// below touches only rows with that goods number where at least one of name,
				// picture, type or a price differs.
				String[] where = new String[] {GoodsNo, DBCloud.chkStrB(itemname), this.mImagePath,
						String.valueOf(this.mType), String.valueOf(dP0), String.valueOf(dP1),
						String.valueOf(dP2), String.valueOf(dP3), String.valueOf(dP4), String.valueOf(dP5)};	
				ContentValues value1 = new ContentValues();
				value1.put("GOODSNAME", DBCloud.chkStrB(itemname));
				value1.put("PIC", this.mImagePath);
				value1.put("PICTURE", this.mImagePathP);				
				value1.put("GOODSTYPE", this.mType);
				value1.put("P0", dP0);
				value1.put("P1", dP1);
				value1.put("P2", dP2);
				value1.put("P3", dP3);
				value1.put("P4", dP4);
				value1.put("P5", dP5);							
				db.update("qdetail", value1, "GOODSNO=? and (GOODSNAME<>? or PIC<>? or GOODSTYPE<>? or P0<>? or P1<>? or P2<>? or P3<>? or P4<>? or P5<>? )", where);
				String mImagePath = this.mImagePath; 
				String COLORS = mData.mColors;
				String SIZES = mData.mSizes;
				String UNIT2 = mData.mColorsNo;	
				String GoodsName = DBCloud.chkStrB(itemname);							
				// Mirrors picture, colors, sizes, name and prices into qitems rows with the same
				// goods number when any differs; UNIT2 there receives the color numbers, and null
				// values are bound as the text "null".
				db.execSQL("update qitems set "+ 				
		            " PIC=?" +
		            ", COLORS=?" +
		            ", SIZES=?" +
		            ", UNIT2=?" +
		            ", GOODSNAME=?" +					
		            ", P0=?" +
		            ",P1=?" +
		            ",P2=?" +
		            ", P3=?" +		            
		            ", P4=?" +
		            ", P5=?" +
		            " where GOODSNO=? and ( "+
		            "PIC<>?" +
		            " or COLORS<>?" +
		            " or SIZES<>?" +
		            " or UNIT2<>?" +
		            " or GOODSNAME<>?" +					
		            " or P0<>?" +
		            " or P1<>?" +
		            " or P2<>?" +
		            " or P3<>?" +
		            " or P4<>?" +
		            " or P5<>?" +
		            " )",
		            new Object[]{String.valueOf(mImagePath), String.valueOf(COLORS), String.valueOf(SIZES),
		            		String.valueOf(UNIT2), String.valueOf(GoodsName),
		            		dP0, dP1, dP2, dP3, dP4, dP5,
		            		String.valueOf(GoodsNo),
		            		String.valueOf(this.mImagePath), String.valueOf(mData.mColors), String.valueOf(mData.mSizes),
		            		String.valueOf(mData.mColorsNo), String.valueOf(DBCloud.chkStrB(itemname)),
		            		String.valueOf(dP0), String.valueOf(dP1), String.valueOf(dP2),
		            		String.valueOf(dP3), String.valueOf(dP4), String.valueOf(dP5)});	
				// Only when online, with offline mode set to 1 and send entry 8 equal to "1",
				// MakeTransDetail is started for this batch and goods number.
				if(Utilis.haveInternet(this) && this.of_line==1) {//on line						
					if(this.DSend[8].equalsIgnoreCase("1")) {
						Toast.makeText(this, "單品異動雲端!!", 0).show();	
						Intent intent_mtr = new Intent();
						intent_mtr.setClass(this, MakeTransDetail.class);	
						intent_mtr.putExtra("make_batch", this.mBatch);
						intent_mtr.putExtra("make_mode", 0);
						intent_mtr.putExtra("make_kind", 0);
						intent_mtr.putExtra("make_user",GoodsNo);
						intent_mtr.putExtra("make_01",1);
						startActivity(intent_mtr);								
					}	
				}	
			}
		}
		// With a supplier and batch present, the defaults take this supplier, country, season,
		// batch and rate; the phone from the form is kept and the supplier is created when DBUtil
		// reports it missing.
		if(supply1.length()>0 && this.mBatch.length()>0) {
	        ContentValues valueDefault = new ContentValues();
	        valueDefault.put("FACTNO",supply1);
	        valueDefault.put("COUNTRY",mCountry);
	        valueDefault.put("SEASON",this.getYS[1]);
	        valueDefault.put("BATCH",this.mBatch);
	        valueDefault.put("BILLRATE",dBillRate);     			
	        try{db.update("qc_default", valueDefault, "", new String[]{}); }catch (Exception e) {e.printStackTrace();} 
	        this.mFactPhone = ((EditText) findViewById(R.id.edit_psf)).getText().toString();
		    if(!DBUtil.CFact.isQFactExist(this, supply1, this.mFactPhone,10)) {
			    DBUtil.CFact.createNewFact(this, supply1, this.mFactPhone, 
					    this.mCountry,10);
		    }  
		}		
	    db.close();
	    return true;
	}
 	
	 
 	/**
 	 * Dialog to compose or search a goods number. OK writes the two number parts joined into the
 	 * target field, and "search number" writes the first part and runs a LIKE search. The name
 	 * search button and Enter in either field also search; any hit sets mADD to 1 and opens
 	 * AShowSearch, whose pick returns as SERCHGOODS.
 	 */
 	private void showItemDialog(Activity activity,final int vid,String itemNumber) {
 		LayoutInflater inflater = activity.getLayoutInflater();
 		final View root = inflater.inflate(R.layout.dlg_product_number, null);
 		
 		AlertDialog d = new AlertDialog.Builder(activity)
 		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 				try{
 					String source = ((EditText) root.findViewById(R.id.edit_source_1)).getText().toString();
 					String flow = ((EditText) root.findViewById(R.id.edit_source_2)).getText().toString();							
 					source = source+flow;									
 					try{		
 						View view = activity.findViewById(vid);
 						if(view instanceof EditText)((EditText) view).setText(source);
 						if(view instanceof TextView)((TextView) view).setText(source);
 					}catch(Exception e){
 						e.printStackTrace();
 					}
 				}catch(Exception e){}
 			}
 		})
 		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int which) {
 			}
 		})
 		.setPositiveButton("搜尋編號", new DialogInterface.OnClickListener() {										
 			public void onClick(DialogInterface dialog, int which) {
 				String source = ((EditText) root.findViewById(R.id.edit_source_1)).getText().toString();
 				try{
 					if(source==null || source.length()<=0){Toast.makeText(activity,"商品號碼不能為空",0).show();return;}
 					String flow = ((EditText) root.findViewById(R.id.edit_source_2)).getText().toString();									
 					try{	
 						View view = activity.findViewById(vid);
 						if(view instanceof EditText)((EditText) view).setText(source);
 						if(view instanceof TextView)((TextView) view).setText(source);
 					}catch(Exception e){
 						e.printStackTrace();
 					}
 				}catch(Exception e){}
 				String search = searchGoodsItem("GOODSNO",source,1);//2nd 使用的字串,3rd=0:完全相等;1:LIKE
 				if(search!=null && search.length()>0){
 					mADD = 1;
 					Intent intent = new Intent();
 					intent.setClass(AItem.this, AShowSearch.class);
 					intent.putExtra("search_item", search);
 					startActivityForResult(intent, SERCHGOODS);
 				}
 			}
 		})
 		.create();
 		// Prefills the number part and copies the current item name into the name search field.
 		if(itemNumber!=null && itemNumber.length()>0) ((EditText) root.findViewById(R.id.edit_source_1)).setText(itemNumber);
 		((EditText) root.findViewById(R.id.edit_source_1)).setFocusable(true);
 		((EditText) root.findViewById(R.id.edit_source_1)).setFocusableInTouchMode(true); 
 		String goodsname = ((EditText) findViewById(R.id.edit_itemname)).getText().toString();
		if(goodsname!=null && goodsname.length()>0) {
			((EditText) root.findViewById(R.id.edit_source_3)).setText(goodsname);
		} 		
 		((Button) root.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {										
 			public void onClick(View v) {	
 				String goodsname = ((EditText) root.findViewById(R.id.edit_source_3)).getText().toString();
 				try{
 					if(goodsname==null || goodsname.length()<=0){Toast.makeText(activity,"商品名稱不能為空",0).show();return;}				
 					String search = searchGoodsItem("GOODSNAME",goodsname,1);//2nd 使用的字串,3rd=0:完全相等;1:LIKE
 					if(search!=null && search.length()>0){
 						mADD = 1;
 						Intent intent = new Intent();
 						intent.setClass(AItem.this, AShowSearch.class);
 						intent.putExtra("search_item", search);
 						startActivityForResult(intent, SERCHGOODS);
 					}
 				}catch(Exception e){
 					e.printStackTrace();
 				}
 				// The name search closes the dialog whether or not anything was found.
 				d.dismiss();	      
 			}
 		});
 		((EditText) root.findViewById(R.id.edit_source_1)).setOnKeyListener(new OnKeyListener() { 
 			public boolean onKey(View v, int keyCode, KeyEvent event) {
 				// The Enter handlers are active unless the screen was opened with item_mode 2.
 				if (mMode != 2) {
 					if (event.getAction() == KeyEvent.ACTION_DOWN) { 
 						if (keyCode == KeyEvent.KEYCODE_ENTER) {
 							if(((EditText) root.findViewById(R.id.edit_source_1)).getText().toString().length()>0){
 								String source = ((EditText) root.findViewById(R.id.edit_source_1)).getText().toString().toUpperCase();
 								String search = searchGoodsItem("GOODSNO",source,1);//2nd 使用的字串,3rd=0:完全相等;1:LIKE
 								if(search!=null && search.length()>0){
 									mADD = 1;
 									d.dismiss();	     	
 									Intent intent = new Intent();
 									intent.setClass(AItem.this, AShowSearch.class);
 									intent.putExtra("search_item", search);
 									startActivityForResult(intent, SERCHGOODS);
 								}
 								return true;
 							}
 						}			
 					} 
 				}
 				return false;
 			} 
 		});	
 		((EditText) root.findViewById(R.id.edit_source_3)).setOnKeyListener(new OnKeyListener() { 
 			public boolean onKey(View v, int keyCode, KeyEvent event) {
 				if (mMode != 2) {
 					if (event.getAction() == KeyEvent.ACTION_DOWN) { 
 						if (keyCode == KeyEvent.KEYCODE_ENTER){
 							if(((EditText) root.findViewById(R.id.edit_source_3)).getText().toString().length()>0){
 								String source = ((EditText) root.findViewById(R.id.edit_source_3)).getText().toString().toUpperCase();
 								String search = searchGoodsItem("GOODSNAME",source,1);//2nd 使用的字串,3rd=0:完全相等;1:LIKE
 								if(search!=null && search.length()>0){
 									d.dismiss();	   	
 									mADD = 1;
 									Intent intent = new Intent();
 									intent.setClass(AItem.this, AShowSearch.class);
 									intent.putExtra("search_item", search);
 									startActivityForResult(intent, SERCHGOODS);
 								}				
 								return true;
 							}
 						}								 
 					} 
 				}
 				return false;
 			} 
 		});
 		// Sets the number part again from itemNumber, so a null or empty value leaves it blank,
 		// and clears the second part.
 		String goodno = itemNumber;
 		((EditText) root.findViewById(R.id.edit_source_1)).setText(goodno);
 		((EditText) root.findViewById(R.id.edit_source_2)).setText("");
 		d.setView(root);
 		d.show();	
 	}	

 	/**
 	 * Row adapter for the search-result dialog using the view-holder pattern. Pictures load
 	 * through AsyncImageFileLoader and are placed by tag lookup in mDialogListView, because a
 	 * recycled row may already show another item. getItem returns null, so the click handler reads
 	 * the list directly.
 	 */
 	public class CItemAdapter extends BaseAdapter { 
 		private List<ItemData> mListData = null;
		private LayoutInflater mInflater;
		private AsyncImageFileLoader asyncImageFileLoader;
		
	    private class ViewHolder { 
	    	TextView textGoodsNo;
	    	TextView textImpo;
	    	TextView textName;    	
	    	TextView textNumber;			
	    	TextView textMoney;
	    	TextView textCountry;
	    	TextView textCompany;
			ImageView imageItem;
	    } 
	    
	    	public CItemAdapter(Context cnt, List<ItemData> listData) { 
			super();
			
			this.mInflater = LayoutInflater.from(cnt);
			this.mListData = listData;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}
		@Override
		public int getCount() {
			return this.mListData.size();
		}

		@Override
		public Object getItem(int position) {			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) { 
				holder = new ViewHolder();	
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder.imageItem =  (ImageView) convertView.findViewById(R.id.img_pic);    	
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_goodsno);
			    holder.textImpo = (TextView) convertView.findViewById(R.id.text_impo);
			    holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			    holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
			    holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
		    	holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);
		    	holder.textCompany = (TextView) convertView.findViewById(R.id.text_company);
				convertView.setTag(holder);     
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemData data = this.mListData.get(position);	
			// The tag combines picture path and position, so two rows with the same picture still
			// get distinct tags.
			String tag = data.pic1 + position;
			holder.imageItem.setTag(tag);
			try {						
				Bitmap cachedImage = asyncImageFileLoader.loadBitmap(data.pic1,70,96, tag, new ImageCallback() {
					@Override
					public void imageCallback(Bitmap imageBitmap,String imageFile, String tag) {
						final ImageView imageViewByTag = (ImageView) mDialogListView.findViewWithTag(tag);
						if (imageViewByTag != null) {
							if (imageBitmap != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						} else {
							Log.e("zenlelio", "error ImageView null : " + position);
						}
					}
				});
				// A bitmap already cached is shown at once; otherwise the callback sets it when
				// loading finishes.
				if (cachedImage != null) {holder.imageItem.setImageBitmap(cachedImage);}	
			} catch (Exception e) {e.printStackTrace();}
			holder.textName.setText(data.goodsname);
			holder.textGoodsNo.setText(data.GoodsNo);
			holder.textImpo.setText("總件數 "+data.nTotalCount);
			// Amount equals total quantity times unit cost, so 12 pieces at 85.5 show " $1026".
			holder.textMoney.setText(" $"+myformat2.format(data.nTotalCount*data.dP1));
			holder.textCountry.setText(data.country);
			holder.textCompany.setText(data.supply);
			holder.textNumber.setText(data.sourceNo);
			
			
			return convertView;				
		}
 	}	
 	
	/**
	 * Shows up to the given items in a dialog titled with their count; tapping one replaces mData,
	 * refills the form while keeping the batch typed on screen, and closes the dialog.
	 */
	private void showSearchResult(final List<ItemData> listData) {
		LayoutInflater i = getLayoutInflater();
		View root = i.inflate(R.layout.dlg_search_item, null);		
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("搜尋結果共 (" + listData.size() + ") 筆").setView(root)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						try{
							d.dismiss();
						}catch(Exception e){e.printStackTrace();}
					}					
				}).create();
		
		mDialogListView = (ListView) root.findViewById(R.id.list_item);	
		CItemAdapter adapter = new CItemAdapter(this, listData);
	    mDialogListView.setAdapter(adapter);
	    mDialogListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {		
					mData = listData.get(position);					
					if(mData!=null){
						setAllData(false);
						Toast.makeText(AItem.this, "恢復此商品編號資料", 0).show();																	
					}
					dialog.dismiss();						
		}});		
		dialog.show();
	}
	
	/**
	 * The title is the app name followed by the date with dashes replaced by slashes, in
	 * parentheses.
	 */
	private void setTitleName(String date) {
		StringBuffer buf = new StringBuffer();
		buf.append(this.getString(R.string.app_name)).append(" (").append(date.replace("-", "/")).append(")");
		this.setTitle(buf.toString());
	}
	
	/**
	 * Mode values from the item_mode extra; other values pass through unchanged.
	 */
	public interface ItemMode {
		int ADD = 0;
		int EDIT = 1;
	}

	/**
	 * Calculator dialog seeded with the field's text. OK evaluates, and if an operator still
	 * appears after the first character (an unfinished expression such as "3+") the field gets 0,
	 * while a leading minus like "-5" is kept. Price fields then recompute the dependent tiers.
	 */
	private void showComputer(final int vid){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final View root = getLayoutInflater().inflate(R.layout.dlg_computer,null);
	  	final Calculator calu = new Calculator(this, root);
		final TextView print = (TextView)root.findViewById(R.id.text_print);
		String strValue = ((EditText) findViewById(vid)).getText().toString();
    	if(strValue!=null && strValue.length()>0) print.setText(strValue);
		dialog.setView(root);
		dialog.setPositiveButton("OK",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				 calu.resultNumber();
				 EditText edit = (EditText)findViewById(vid);
				 try{
					 String result = print.getText().toString();
					 if(result!=null && result.length()>0){
						 if(result.indexOf("+")>0) print.setText("0");
						 else if(result.indexOf("-")>0) print.setText("0");
						 else if(result.indexOf("×")>0) print.setText("0");
						 else if(result.indexOf("÷")>0) print.setText("0");
					 }
					 else{
						 print.setText("0");
					 }
					 edit.setText(print.getText().toString());
					 switch (vid) {
						case R.id.edit_inprice:
						case R.id.edit_addcost:
						case R.id.edit_rate:
							refreshCost(0);
							break;
						case R.id.edit_cost:
							refreshCost(1);
							break;
						case R.id.edit_wholeprice:
							refreshCost(2);
							break;
						default: 
							break;	
					 } 
				 }catch(Exception e){e.printStackTrace();}	
				 calu.clear();
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
		});		 
		dialog.show();
	}
	
	/**
	 * Mode 0 recalculates cost as purchase price times rate plus add-on cost, for example 10 times
	 * 4.5 plus 3 gives 48. Pricing mode "1" rebuilds middle and wholesale from mPrice plus add-on
	 * cost; mode "2" derives them from cost. Both derive the net and retail tiers from wholesale,
	 * rounded up to a multiple of 10.
	 */
	private void refreshCost(int mode){//mode: 0:進價/匯率/附加成本變動 ; 1:成本變動 ; 2:大盤變動
		double d0 = Utilis.toDouble(((EditText) findViewById(R.id.edit_inprice)).getText().toString()); //進價
		double rate = Utilis.toDouble(((EditText) findViewById(R.id.edit_rate)).getText().toString()); //匯率
		double addcost = Utilis.toDouble(((EditText) findViewById(R.id.edit_addcost)).getText().toString()); //附加成本
		if(mode==0) {
			double d1 = d0*rate+addcost; //成本				
			((EditText) findViewById(R.id.edit_cost)).setText(myformat3.format(d1));	
		}
		if(sysSettings[5].equalsIgnoreCase("1")){ 
 			if(mode<2) {
 				// Only tiers that already hold a positive value are rebuilt, so a blank tier stays
 				// blank.
 				if(Utilis.toDouble(((EditText) findViewById(R.id.edit_midprice)).getText().toString())>0)
 				((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(mPrice[2]+addcost)); //中盤	 
 				if(Utilis.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString())>0)
 				((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(mPrice[3]+addcost)); //大盤
 			}
			double dealer = Utilis.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString()); //大盤
			// Entry 8 must contain a colon after its first character and hold at least four
			// numbers; fields 2 and 3 are the net and retail multipliers. Wholesale 48 with
			// multiplier 1.8 gives 86.4, rounded up to 90.
			if(sysSettings[8].indexOf(":")>0){
				String[] pix = sysSettings[8].split(":");
    			((EditText) findViewById(R.id.edit_netprice)).setText(myformat2.format(Math.ceil(Utilis.toDouble(pix[2])*dealer/10)*10)); //直營零售
    			((EditText) findViewById(R.id.edit_retailprice)).setText(myformat2.format(Math.ceil(Utilis.toDouble(pix[3])*dealer/10)*10)); //零售
			}
		}	
		else if(sysSettings[5].equalsIgnoreCase("2")){
			// Fields 0 and 1 multiply cost for the middle and wholesale tiers, which mode 2 (a
			// wholesale edit) leaves untouched.
			if(sysSettings[8].indexOf(":")>0) {
				String[] pix = sysSettings[8].split(":");
				double cost = Utilis.toDouble(((EditText) findViewById(R.id.edit_cost)).getText().toString());			
 				if(mode<2) {
 					((EditText) findViewById(R.id.edit_midprice)).setText(myformat2.format(Math.ceil(Utilis.toDouble(pix[0])*cost/10)*10)); //中盤
 					((EditText) findViewById(R.id.edit_wholeprice)).setText(myformat2.format(Math.ceil(Utilis.toDouble(pix[1])*cost/10)*10));	 
 				}
	    		double dealer = Utilis.toDouble(((EditText) findViewById(R.id.edit_wholeprice)).getText().toString()); //大盤
	   			((EditText) findViewById(R.id.edit_netprice)).setText(myformat2.format(Math.ceil(Utilis.toDouble(pix[2])*dealer/10)*10)); //直營零售
	    		((EditText) findViewById(R.id.edit_retailprice)).setText(myformat2.format(Math.ceil(Utilis.toDouble(pix[3])*dealer/10)*10)); //零售
			}
		}
	}
 	/**
 	 * Returns the media store file path for a URI, or null for a null URI or when the query yields
 	 * no cursor.
 	 */
 	public String getPath(Uri uri){
	   String[] projection = { MediaStore.Images.Media.DATA };
	   String path = null;
	   if(uri == null) path = null;
	   else{   
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if(cursor != null){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
	   }
	   return path;
	} 	 	
	
	
	/**
	 * Probes the table with getSearchItem (always a LIKE match, at most 50 rows). When anything
	 * matches it discards the rows and returns SQL text for AShowSearch; otherwise it returns an
	 * empty string. iKind 0 asks for exact equality and applies only to GOODSNO, so the returned
	 * query can list fewer rows than the probe found.
	 */
	private String searchGoodsItem(String names, String values,int iKind) {
		SQLiteDatabase db = Utilis.getDB(this);	
		StringBuffer buf = new StringBuffer();
		List<ItemData> listData = this.getSearchItem(db, names, values);
		// Single quotes are doubled before going into the SQL text, so O'K becomes O''K.
		String literal = (values == null) ? "" : values.replace("'", "''");
		if (listData != null) {
			try{
				if (listData.size() > 0) {
					listData.clear();
					if(names.equalsIgnoreCase("GOODSNO")) {
						Toast.makeText(this, "從\"商品編號\"找到相關的商品資料", 0).show();
						buf.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID").append(
						" WHERE ");
						if(iKind==0) {
							buf.append(names).append(" ='").append(literal).append("' order by BATCH desc");	
						}else {
							buf.append(names).append(" like '%").append(literal).append("%' order by BATCH desc");	
						}
					}else {
						Toast.makeText(this, "從\"商品名稱\"找到相關的商品資料", 0).show();
						buf.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID").append(
						" WHERE ");
						buf.append(names).append(" like '%").append(literal).append("%' order by BATCH desc");	
					}					
				}
			}catch(Exception e){ e.printStackTrace();
		    }finally {
			if(db!=null)db.close();
			}
		}else {if(db!=null)db.close();}
		return buf.toString();
	}				
		
	/**
	 * Loads up to 50 qdetail rows joined with their country name, newest batch first, matching the
	 * column against a substring. P5 is compared numerically with the value. Returns null for an
	 * empty value or no rows.
	 */
	private List<ItemData> getSearchItem(SQLiteDatabase db, String names, String values) {
		List<ItemData> listData = null;
		if(values!=null && values.length()>0) {
			try{
				StringBuffer buf = new StringBuffer();
				String[] selectionArgs = null;
				buf.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID");
				buf.append(" WHERE ");
				if(!names.equalsIgnoreCase("P5")) {
					buf.append(names).append(" like ?").append(" order by BATCH DESC limit 50");
					selectionArgs = new String[]{"%"+values+"%"};
				}else {
					buf.append("P5=").append(values).append(" order by BATCH DESC limit 50");
				}
				Cursor cursor = db.rawQuery(buf.toString(), selectionArgs);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						listData = new ArrayList<ItemData>();
						cursor.moveToFirst();
						for (int k = 0; k < cursor.getCount(); k++) {
							ItemData data = DBUtil.CItem.parseDetailData(cursor);								
							listData.add(data);
							cursor.moveToNext();
						}
					}
					cursor.close();	
				}			
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{return null;}
		return listData;
	}				
	
	/**
	 * Labels the season button as the year, a slash and the season label, so getYS[1] must be 0 to
	 * 4. Changing the text fires watcherSeason where it is attached.
	 */
	private void setSeason(View v){
		((Button) v).setText(getYS[0]+"/"+mSeason[getYS[1]]);	
	}		

	/**
	 * Starts the system crop action on the URI with the data returned inline, under request code
	 * 1022.
	 */
	private void eventImgCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(uri);					 
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}			
	private int REQUEST_CROP_IMAGE=1022;		
	
	/**
	 * Needs both camera and storage-write permission; without them it requests both using the
	 * photo code as the request code. With them it creates an empty file under the batch folder,
	 * stores its path as the main or second photo path, and starts the camera with a FileProvider
	 * URI granted for reading.
	 */
	private void eventImgCapture(final int PHOTO) {
		int permit_code = PackageManager.PERMISSION_GRANTED;
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == permit_code &&
		        ContextCompat.checkSelfPermission(this,
		                Manifest.permission.WRITE_EXTERNAL_STORAGE) == permit_code ) {
			Toast.makeText(this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    if (intent.resolveActivity(getPackageManager()) != null) {
				File folder = new File(SAVE_FOLDER + mBatch);
				if (!folder.exists()) {
					folder.mkdirs();
				}			   
				File file ;
				if(PHOTO==TPICTURE) {
					this.mImagePath = (SAVE_FOLDER + mBatch + File.separator+ "mtr_"+DateUtil.getSystemTime()+".jpg");
					file =  new File(this.mImagePath) ;
				}else {
					this.mImagePathP =(SAVE_FOLDER + mBatch + File.separator+ "mtr_"+DateUtil.getSystemTime()+".jpg");
					file =  new File(this.mImagePathP) ;					
				}
			    if (!file.exists())
			    {
			        try {
			            file.createNewFile();
			        } catch (IOException e) {
			            e.printStackTrace();
			            return;
			        }
			    }		    
			    // Kept in mImageCaptureUri so onActivityResult can read the captured picture back
			    // from the same file.
			    mImageCaptureUri = FileProvider.getUriForFile(this, "com.fenrero.main.provider", file);	
			    intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageCaptureUri);
			    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    startActivityForResult(intent, PHOTO);	
		     } else {
		         // Without a camera app the chosen photo path falls back to the placeholder image.
		         if(PHOTO==TPICTURE) {
		        	this.mImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
				 }else {
					this.mImagePathP = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/img_additem.png";
				 }
				 Toast.makeText(AItem.this, "No camera app found",Toast.LENGTH_SHORT).show();			 
			}
		} else {
	        ActivityCompat.requestPermissions(
	                AItem.this,
	                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                PHOTO
	        );	
		}		
	}	
	
	/**
	 * Opens a chooser for any image; the pick returns as SELECT_PICTURE.
	 */
	private void eventImgFile() {
		Intent intent = new Intent();
		intent.setType("image/*");						
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),SELECT_PICTURE);					
	}	

    /**
     * Free-form speech input; the result fills the item name. The remarks variant below differs
     * only in its request code.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
    
    private void startVoiceRecognitionActivity_ps() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE_PS);
    }    
	
	/**
	 * Records the search, marks appending, and offers append to the existing item or re-enter.
	 * Append opens AShowSearch, re-enter resets mADD to 0 so the entry is treated as new;
	 * dismissing the dialog leaves mADD at 1.
	 */
	private void Searched(String search) {
		Utilis.runVibrate(this);
		this.mSearch = search;
		this.mADD = 1;
		DialogUtilis.showDialog(this, "請選擇以下功能", -1, new String[] {
			"追加原有商品",
			"重新輸入"},
			new IDialog() {
			public void onDialogFinish(int pos,String choice) {			    	    	
				switch (pos) {
				case 0:
					mADD = 1;
					Intent intent = new Intent();
					intent.setClass(AItem.this, AShowSearch.class);
					intent.putExtra("search_item", mSearch);
					startActivityForResult(intent, SERCHGOODS);
					break;
				case 1:
					mADD = 0;
					break;
				}			    	    	
			}											
		});				
	}	 	 	  	
}
