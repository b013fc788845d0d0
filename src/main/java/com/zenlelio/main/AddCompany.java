/*
 * Edits one supplier row in the SQLite table qfact: an intent extra "mode" of 1 loads the row
 * named by "factno", and any other mode starts from defaults. onCreate loads the country lists
 * first, then the record or defaults, and fills the form. Camera and gallery results come back
 * through onActivityResult and are written to the file path held in edpic, which saveData stores
 * as PIC. saveData checks the supplier number, then inserts when mode is 0 and updates otherwise.
 * On success the key goes back to the calling activity.
 */
package com.zenlelio.main;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.code.CodeList;
import com.zenlelio.format.DefaultData;
import com.zenlelio.format.FactData;
import com.zenlelio.lib.Calculator;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddCompany extends Activity
{
  /**
   * Request codes for startActivityForResult: onActivityResult branches on PHOTOHRAPH for the
   * camera and PHOTOZOOM for the gallery chooser, while COUNTRY_CODE below covers the country
   * picker.
   */
  public final static int     PHOTOHRAPH=1009;
  public final static int     PHOTORESOULT=3;
  public final static int     PHOTOZOOM=2;
  /**
   * Static, so it is shared by all instances and reloaded from the ini file in every onCreate;
   * exifToDegrees returns it when the EXIF orientation is not a 90, 180 or 270 rotation.
   */
  private  static int         nPicDegree=0;  //相片角度
    
  /**
   * Spinner labels; the selected position, 0 to 5, is saved as TRADETYPE and restored from
   * nTradetype, so reordering this array changes the meaning of stored rows.
   */
  private final static String[] mTradeTypes=new String[]{"外幣", "成本", "中盤", "批發", "網購", "零售"};
  public static final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio" + File.separator ;
  
  /**
   * Request code for the CodeList country picker, matched in onActivityResult.
   */
  private int COUNTRY_CODE=1001;
  
  /**
   * 1 makes onCreate load an existing row; saveData inserts only when this is 0 and otherwise
   * updates the row keyed by the number captured at load.
   */
  private int mMode=0;
  /**
   * Supplier number being edited, empty for a new record; saveData replaces it with the saved
   * number, and MainClick returns that as qfact_key.
   */
  private String mFactNo=null;
  private FactData mData=null;
  /**
   * Parallel lists filled in _ID order by getCountryData; lookups use index nCountry-1, so country
   * id 3 reads index 2, which holds the third row.
   */
  private ArrayList<String> mCountryList=new ArrayList<String>();
  private ArrayList<String> mCountryIcon=new ArrayList<String>();
  private ArrayList<Integer> mCountryId=new ArrayList<Integer>();
  /**
   * Path of the record's photo: generated in onCreate for new records, read from PIC in getData,
   * replaced by the capture and gallery flows, and written as PIC by saveData.
   */
  String 				    edpic="";
  private int 				rotationInDegrees=0;
  /**
   * Last camera image after rotation, shown in OutPhoto when the PHOTOHRAPH branch ends.
   */
  Bitmap 				    mBitmap=null;
  ImageView 				OutPhoto=null;
  
  /** 拍照儲存路徑 **/
  Uri 				mImageCaptureUri=null;
  private String    mImagePath=null;
  /**
   * Evaluated when the instance is constructed, before onCreate. The external storage root is
   * concatenated directly with the ini YEAR value, and the result is the folder for new photo
   * files.
   */
  final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(AddCompany.this, "SYS", "YEAR", 8);
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState); 
    setContentView(R.layout.company_layout);
    setTitle("廠商主檔編輯");
    
    mMode=getIntent().getIntExtra("mode", 0);
    this.mFactNo=getIntent().getStringExtra("factno");
    
    // The ini value is stored as text and converted here, before any photo result can call
    // exifToDegrees.
    nPicDegree=Utilis.toInt(Utilis.getIni(this, "SYS", "BACKOUT", 8));
    
    // Must run before getData and before the icon lookup below, because both index the country
    // lists by nCountry-1.
    this.getCountryData(this);
    
    if(mMode==1)
    {
    	// With no factno, or no matching row, mData stays null; the null checks below then leave
    	// the form blank and select radio_state_2.
    	if(mFactNo!=null)
        {
          this.getData(mFactNo);
        }
    }
    else
    {
    	 // A new record starts from the stored default country, the ini department, discount 100.0
    	 // and empid "1".
    	 mData=new FactData();
    	
	     DefaultData defdata= DBUtil.Default.getDefaultData(AddCompany.this);
	     ((ImageView) (findViewById(R.id.img_country))).setImageDrawable(Utilis.getResourceImage(AddCompany.this, defdata.strCountryPic));
	     
	     mData.country=defdata.country;
	     mData.nCountry=defdata.nCountry;
	     mData.deptno=Utilis.getIni(this, "SYS", "DEPT", 1);
	     // Keeps characters 2 through 13 of the system time string, twelve characters; saveData
	     // stamps CREATEDATETIME the same way.
	     mData.time=DateUtil.getSystemTime().substring(2, 14);
	     mData.empid="1";
	     mData.dDiscount=100.0;
	     mData.nState="1";
	     // Empty rather than null, so the key returned after saving in add mode is never null.
	     mFactNo="";  
	
	    ((EditText)findViewById(R.id.edit_datetime)).setText(mData.time);
	    // Fresh file name for a new record's photo; nothing is written there until a gallery image
	    // is picked.
	    edpic=filepath+ File.separator+"cu"+DateUtil.getSystemTime()+".png";
	    RadioGroup group_state=(RadioGroup)findViewById(R.id.group_state);
	    group_state.check(R.id.radio_state_2);
    }
    
    
    OutPhoto =(ImageView)this.findViewById(R.id.img_item);
    RelativeLayout layout_img_item=(RelativeLayout)findViewById(R.id.layout_img_item);
    layout_img_item.setOnClickListener(new MainClick());
    
    if(mData!=null)
    {
    	// Clamps the id so the icon lookup never uses a negative index: an nCountry of 0 becomes 1
    	// and reads index 0.
    	if(mData.nCountry<=0) mData.nCountry=1;
    	((ImageView) (findViewById(R.id.img_country))).setImageDrawable(Utilis.getResourceImage(this, mCountryIcon.get(mData.nCountry-1)));
    	
	    EditText edit_country=(EditText)findViewById(R.id.edit_country);
	    edit_country.setText(mData.country);
	    
	    EditText edit_factno=(EditText)findViewById(R.id.edit_factno);
	    edit_factno.setText(mData.factno);
	    
	    EditText edit_factname=(EditText)findViewById(R.id.edit_factname);
	    edit_factname.setText(mData.factname);
	    
	    EditText edit_email=(EditText)findViewById(R.id.edit_email);
	    edit_email.setText(mData.email);
	    
	    EditText edit_gpsla=(EditText)findViewById(R.id.edit_gpsla);
	    edit_gpsla.setText(""+mData.dGpsLA);
	    
	    EditText edit_gpslo=(EditText)findViewById(R.id.edit_gpslo);
	    edit_gpslo.setText(""+mData.dGpsLO);
	    
	    EditText edit_msn=(EditText)findViewById(R.id.edit_msn);
	    edit_msn.setText(mData.msn);
	    
	    EditText edit_gmail=(EditText)findViewById(R.id.edit_gmail);
	    edit_gmail.setText(mData.gmail);
	    
	    EditText edit_mobil=(EditText)findViewById(R.id.edit_mobil);
	    edit_mobil.setText(mData.mobile);
	    
	    EditText edit_datetime=(EditText)findViewById(R.id.edit_datetime);
	    edit_datetime.setText(mData.time);
	    
	    EditText edit_birthday=(EditText)findViewById(R.id.edit_birthday);
	    edit_birthday.setText(mData.birtime);
	    
	    EditText edit_sale=(EditText)findViewById(R.id.edit_sale);
	    edit_sale.setText(""+mData.dDiscount);
	    
	    EditText edit_address=(EditText)findViewById(R.id.edit_address);
	    edit_address.setText(mData.address);
	    
	    EditText edit_desc=(EditText)findViewById(R.id.edit_desc);
	    edit_desc.setText(mData.desc);
	    
	    // The preview is shown only when the stored path decodes to a bitmap, and that path is
	    // then remembered in mImagePath.
	    if(edpic!=null&&edpic.length()>0)
	    {
	          Bitmap bitmap =Utilis.getLimitBitmap(edpic, 320, 480);   
	          if(bitmap!=null)
	          {
	            mImagePath=edpic;
	            OutPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
	            OutPhoto.setImageBitmap(bitmap);
	          }
	    }
    }
    
    //貿易形態載入
    ArrayAdapter<CharSequence>  adaptetTrade=new ArrayAdapter(this, android.R.layout.simple_spinner_item,mTradeTypes);
    adaptetTrade.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
 	Spinner  mSpinnerTrad=(Spinner)findViewById(R.id.spin_trade);
 	mSpinnerTrad.setAdapter(adaptetTrade);
 	
 	// The listener does nothing; saveData reads the selected position directly from the spinner.
 	mSpinnerTrad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
 	{

 		public void onItemSelected(AdapterView parent, View view, int position, long id) 
 		{}

 		public void onNothingSelected(AdapterView arg0) 
 		{}
 	});
 	
 	//----------------
    if(mData!=null) mSpinnerTrad.setSelection(this.mData.nTradetype);
    // Normalises empid to "0" or "1": null or any other value becomes "1", so the radio selection
    // below always has a match.
    if(mData!=null&&(mData.empid==null||(!mData.empid.equalsIgnoreCase("0")&&!mData.empid.equalsIgnoreCase("1"))))
    {
   	  mData.empid="1";
    }
    
    // "1" (or no record) checks radio_state_2 and "0" checks radio_state_1; saveData maps the
    // radios back the same way.
    if(mData==null||mData.empid.equalsIgnoreCase("1"))
    {
      RadioGroup group_state=(RadioGroup)findViewById(R.id.group_state);
      group_state.check(R.id.radio_state_2);
    }
    else
    {
      RadioGroup group_state=(RadioGroup)findViewById(R.id.group_state);
      group_state.check(R.id.radio_state_1);
    }
    
    //------------
    EditText edit_gpsla=(EditText)findViewById(R.id.edit_gpsla);
    // Tapping a GPS field opens the calculator dialog, whose result is written back into the
    // tapped field.
    edit_gpsla.setOnClickListener(new NumberClick());
    
    EditText edit_gpslo=(EditText)findViewById(R.id.edit_gpslo);
    edit_gpslo.setOnClickListener(new NumberClick());
    
    
    EditText edit_country=(EditText)findViewById(R.id.edit_country);
    // The country field opens the CodeList picker instead of taking typed text; the birthday field
    // shares MainClick but has no case there.
    edit_country.setOnClickListener(new MainClick());
    
    
    EditText edit_birthday=(EditText)findViewById(R.id.edit_birthday);
    edit_birthday.setOnClickListener(new MainClick());
    
    
    // One variable is reused for three buttons, all dispatched by view id inside MainClick.
    Button btn_save=(Button)findViewById(R.id.btn_save);
    btn_save.setOnClickListener(new MainClick());
    
    btn_save=(Button)findViewById(R.id.btn_exit);
    btn_save.setOnClickListener(new MainClick());
    
    btn_save=(Button)findViewById(R.id.btn_new);
    btn_save.setOnClickListener(new MainClick());
  }
  
  /**
   * Three independent checks on the request code; each branch updates the form or the photo
   * preview for the flow that started it.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    //國碼
    if(requestCode==COUNTRY_CODE&&resultCode==RESULT_OK)
    {
      
      // CodeList returns the id, icon name and display name; only the id is kept in mData and
      // saved as COUNTRY.
      int nId=data.getIntExtra("country_id", 0);
      String pid=data.getStringExtra("country_pic");
      String cname=data.getStringExtra("country_name");
      
      // The try block catches an exception such as a null mData, so a failed update only logs.
      try
      {
        mData.nCountry=nId;
        
        ((ImageView) (findViewById(R.id.img_country))).setImageDrawable(Utilis.getResourceImage(this, pid));
        
        EditText edit_country=(EditText)findViewById(R.id.edit_country);
        edit_country.setText(cname);
      }catch(Exception e)
      {
    	e.printStackTrace();
      }
    }
    
    //相簿
    if (requestCode==PHOTOZOOM&&data!=null)
    {   
      // Photo paths pointing at the shared icon or placeholder are swapped for a new file name, so
      // the picked image does not overwrite them. Example: a path ending in /zenlelio/para/04.jpg
      // has indexOf > 0 and gets a new cu<time>.png path.
      if(edpic==null||(edpic!=null&&(edpic.indexOf("drawable/icon")==0 ||  edpic.indexOf("/zenlelio/para/04.jpg")>0)))
      {
      	edpic=filepath+ File.separator+"cu"+DateUtil.getSystemTime()+ ".png";
      }
      
      Bitmap mbitmap=null;
      Uri selectedImageUri = data.getData();
      ParcelFileDescriptor parcelFileDescriptor;
      
      try 
      {
        // Decodes the full image through the content resolver, so content URIs work without a file
        // path.
        parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
        
        // Creates the photo folder before opening the output file in it.
        File folder = new File(filepath);
        if (!folder.exists()) folder.mkdirs();
        FileOutputStream out = null;
        try 
        {
        	out = new FileOutputStream(edpic);
		} catch (FileNotFoundException e1) {e1.printStackTrace();}
		
        try 
        {
          // Writes the image at full JPEG quality to edpic; that path is what saveData later
          // stores as PIC.
          image.compress(Bitmap.CompressFormat.JPEG, 100, out);
          out.close();       
          
          // The preview is scaled to 210x280 and then rotated by Utilis according to the EXIF
          // orientation of the file just written.
          mbitmap=Utilis.getScaleBitmap(edpic, 210, 280); //210x280
         
          ExifInterface exif=new  ExifInterface(edpic);  
	      int attribute=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	      mbitmap=  Utilis.exifToDegrees(edpic,mbitmap,attribute);
          
        }catch(IOException ex){ex.printStackTrace();}
      } catch (FileNotFoundException e)
      {
        e.printStackTrace();
      } catch (IOException e) {e.printStackTrace();}

      if (mbitmap!=null) 
      {
        OutPhoto.setImageBitmap(mbitmap);
      }
    }
    
    //拍照
    if(requestCode==PHOTOHRAPH)
    {     
        // The camera writes to the file given as EXTRA_OUTPUT; the two branches differ in whether
        // a result intent came back.
        if(data!=null)
        {
          try
          {
        	Bundle extras = data.getExtras();
            if (null!=extras)
            {
            	// The image is read from the capture file set in eventImgCapture, not from the
            	// extras bundle.
            	String filePath=mImageCaptureUri.getPath();
            	Bitmap bitmap=Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 210, 280);
            	
            	if (bitmap!=null)
                { 
                   Matrix m = new Matrix();
                   int orientation;
                   ExifInterface exif1 = new ExifInterface(filePath);
                   
                   ExifInterface exif = new  ExifInterface(filePath);  
                   orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                 
                   // For example, ORIENTATION_ROTATE_90 gives 90 degrees, and the matrix rotates
                   // the bitmap by that amount.
                   rotationInDegrees =exifToDegrees(orientation);
                   m.preRotate(rotationInDegrees);
                   
                   // Uses a fixed 210x280 source rectangle from the scaled bitmap.
                   bitmap = Bitmap.createBitmap(bitmap, 0, 0, 210, 280, m, true);
                   
                   mBitmap=bitmap;  
               
                }
                else mBitmap=null;
            }
          }catch(Exception e){}
        }
        else
        {
	        try
	        {
	          // Without a result intent, the rotated full bitmap is written back over the capture
	          // file.
	          String filePath=mImageCaptureUri.getPath();  
	         
	          Bitmap bitmap =Utilis.getLimitBitmap(filePath, 210, 280); 
	          
	          
	          if (bitmap!=null)
	          {
	            Matrix m = new Matrix();
		        int orientation;
	            ExifInterface exif = new  ExifInterface(filePath);  
                orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
              
                rotationInDegrees =exifToDegrees(orientation);
                m.preRotate(rotationInDegrees);
                
	            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	            
	            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
	            
	            FileOutputStream out = null;
	            try 
	            {
	              // The capture file is overwritten with the rotated pixels; edpic holds the same
	              // path, so saveData stores the upright image.
	              out = new FileOutputStream(filePath);
	            } catch (FileNotFoundException e1) 
	            {
	              e1.printStackTrace();
	            }
	            
	            try 
	            {
	              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	              out.close();
	              
	              this.mBitmap=bitmap;
	            }catch(IOException ex){ex.printStackTrace();}
	            
	          }
	        }catch(Exception e){}
        }
        
         	
        // Exceptions above are swallowed, so the preview changes only when a new bitmap was
        // produced.
        if (this.mBitmap!=null) 
        {
          OutPhoto.setImageBitmap(mBitmap);
        }

    }//拍照
    
  } //onActivityResult

  /**
   * Shows the calculator dialog; OK copies the display into the EditText whose id is vid, and
   * Cancel does nothing.
   */
  private void showComputer(final int vid)
  {
    AlertDialog.Builder dialog=new AlertDialog.Builder(AddCompany.this);
    
	LayoutInflater inflater=getLayoutInflater();
	View view=inflater.inflate(R.layout.dlg_computer, null);
				
	Calculator cul= new Calculator(AddCompany.this,view);
			
	final TextView print=(TextView)view.findViewById(R.id.text_print);
	dialog.setView(view);
				
	dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
          EditText edit=(EditText)findViewById(vid);
          try
          {
        	String print_text= print.getText().toString();
        	 // An empty display is written as "0".
        	 if(print_text==null||(print_text!=null&&print_text.length()<=0))
        	 {
        		 print.setText("0");
        	 }
        	 else
        	 {
        		 // An operator after the first character marks an unfinished expression and
        		 // becomes "0": "12+3" gives "0", but "-5" keeps its sign because indexOf returns
        		 // 0.
        		 if(print_text.indexOf("+")>0)print.setText("0");
        		 else if(print_text.indexOf("-")>0)print.setText("0");
        		 else if(print_text.indexOf("×")>0)print.setText("0");
        		 else if(print_text.indexOf("÷")>0)print.setText("0");
        	 }
        	 edit.setText(print.getText().toString());
          }catch(Exception e){}
		}
	});
	dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	{
	  public void onClick(DialogInterface dialog, int which)
	  {
		  
	  }
    });
	dialog.show();
  }
  
  /**
   * Reads every field, validates the supplier number, then inserts or updates qfact. Returns true
   * only after a successful write, showing a toast in every case.
   */
  private boolean saveData()
  {
	EditText edit_factno=(EditText)findViewById(R.id.edit_factno);
    String factno=DBCloud.chkStrB(edit_factno.getText().toString());

    EditText edit_factname=(EditText)findViewById(R.id.edit_factname);
    String factname=DBCloud.chkStrB(edit_factname.getText().toString());
    
    EditText edit_email=(EditText)findViewById(R.id.edit_email);
    String email=DBCloud.chkStrB(edit_email.getText().toString());
    
    EditText edit_gpsla=(EditText)findViewById(R.id.edit_gpsla);
    String gpsla=edit_gpsla.getText().toString();
    
    EditText edit_gpslo=(EditText)findViewById(R.id.edit_gpslo);
    String gpslo=edit_gpslo.getText().toString();
    
    EditText edit_msn=(EditText)findViewById(R.id.edit_msn);
    String msn=DBCloud.chkStrB(edit_msn.getText().toString());
    
    EditText edit_gmail=(EditText)findViewById(R.id.edit_gmail);
    String gmail=DBCloud.chkStrB(edit_gmail.getText().toString());
    
    EditText edit_mobil=(EditText)findViewById(R.id.edit_mobil);
    String mobile=DBCloud.chkStrB(edit_mobil.getText().toString());
    
    EditText edit_datetime=(EditText)findViewById(R.id.edit_datetime);
    String createtime=edit_datetime.getText().toString();
    
    EditText edit_birthday=(EditText)findViewById(R.id.edit_birthday);
    String birtime=DBCloud.chkStrB(edit_birthday.getText().toString());
    
    EditText edit_sale=(EditText)findViewById(R.id.edit_sale);
    String sale=DBCloud.chkStrB(edit_sale.getText().toString());
    
    EditText edit_address=(EditText)findViewById(R.id.edit_address);
    String address=DBCloud.chkStrB(edit_address.getText().toString());
    
    EditText edit_desc=(EditText)findViewById(R.id.edit_desc);
    String desc=edit_desc.getText().toString();
    
    // Stays "1" when no radio button is checked.
    String empid="1";
    RadioGroup group_state=(RadioGroup)findViewById(R.id.group_state);
    int state_id =group_state.getCheckedRadioButtonId();
    switch(state_id)
    {
      case R.id.radio_state_1:empid="0";break;
      case R.id.radio_state_2:empid="1";break;
    }
    
    Spinner spin_trade=(Spinner)findViewById(R.id.spin_trade);
    int nTradeType=spin_trade.getSelectedItemPosition();
   
   
    
    //-----------------------
    if(factno!=null&&factno.length()>0)
    {
      // Accepted when editing and the number is unchanged (ignoring case), or when no row uses it.
      // Example: editing A01 and saving a01 passes without the lookup.
      if((mMode!=0&&mFactNo.equalsIgnoreCase(factno))||!isFactExist(factno))
      {
    	  // The previous number is kept as the WHERE key, so an update can rename a row to a new
    	  // number.
    	  String oldFactNo=mFactNo;
    	  mFactNo=factno;
    	  SQLiteDatabase db=Utilis.getDB(AddCompany.this);
	      ContentValues values=new ContentValues();
	      values.put("TR", 10);
	      values.put("FACTNO", factno);
	      values.put("FACTNAME", factname);
	      values.put("MOBIL", mobile);
	      values.put("EMAIL", email);
	      values.put("MSN", msn);
	      values.put("GMAIL", gmail);
	      values.put("GPSLA", gpsla);
	      values.put("GPSLO", gpslo);
	      values.put("DEPTNO", mData.deptno);
	      values.put("EMPID", empid);
	      values.put("DISCOUNT", sale);
	      values.put("ADDRESS", address);
	      values.put("PS", desc);
	      values.put("BANKNO", 0);
	      values.put("BANKNAME", "AA0"); //臨時站存
	      
	      // An empty path, the icon path, or a path whose file does not exist falls back to the
	      // shared placeholder image.
	      if (edpic==null||edpic.length()<=0) edpic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg";    
	      if(edpic.equalsIgnoreCase("drawable/icon"))edpic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg"; 
	      
	      File file = new File(edpic);
	      if(!file.exists())edpic=Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg"; 

	      values.put("PIC", edpic); //照片路徑
	      
	      values.put("TRADETYPE", nTradeType);
	      values.put("COUNTRY", this.mData.nCountry);
	      values.put("BIRTHDAY", birtime); //生日
	      // Stamped with the current time at save, not taken from the date field.
	      values.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2,14));
	      values.put("STATE", "1");
	      
	      if(mMode==0)
	      {
	          // insert returns the new row id, or -1 on error; anything <= 0 is reported as a
	          // failure.
	          long nRet=db.insert("qfact", null, values);
	          if(nRet<=0) 
	          {
	        	  Toast.makeText(AddCompany.this, "存取資料失敗", Toast.LENGTH_SHORT).show();
	        	  return false;
	          }
	          else
	          {
	        	 Toast.makeText(AddCompany.this, "存取資料成功", Toast.LENGTH_SHORT).show();
	          }
	      }
	      else
	      {
	        String[] whereArgs = {oldFactNo};
	        try
	        {
	        	// update returns the number of rows changed; 0 means no row had oldFactNo.
	        	int nCnt=db.update("qfact", values, "FACTNO=?", whereArgs);
	        	if(nCnt<=0)
	        	{
	        		Toast.makeText(AddCompany.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
	        		return false;
	        	}
	        	else
	        	{
	        		Toast.makeText(AddCompany.this, "修改資料成功", Toast.LENGTH_SHORT).show();
	        	}
	        }catch(Exception e){e.printStackTrace();}
	      }
	     
	      db.close();
	      
	      // After the database is closed, DBCloud.aa1_aa0_qfact runs before success is reported.
	      DBCloud.aa1_aa0_qfact(AddCompany.this);
	      return true;
	  }
      else
      {
    	  // A new number that already exists is rejected with nothing written.
    	  Toast.makeText(AddCompany.this, "此廠商編號已存在，請重新命名", Toast.LENGTH_SHORT).show();
    	  return false;
      }	
      
    }
    else
    {
       Toast.makeText(AddCompany.this, "請輸入廠商編號", Toast.LENGTH_SHORT).show();
       return false;
    }
  }
  
  /**
   * True when at least one qfact row has this number; a query exception is logged and gives false.
   */
  private boolean isFactExist(String factno){
	  boolean bResult=false;
	  SQLiteDatabase db=Utilis.getDB(AddCompany.this);
	  if(db!=null)
	  {
		  Cursor c=null;
		  try
		  {
			c=db.rawQuery("select * from qfact where factno =?",new String[]{factno});
			
			if(c!=null)
			{
				if(c.getCount()>0) bResult=true;
			}
		  }catch(Exception e){e.printStackTrace();}
		  finally{if(c!=null) c.close();}
		  db.close();
	  }
	  return bResult;
  }

  /**
   * Loads the first row matching factno into a new mData and sets edpic from its PIC; with no row,
   * mData is left as it was.
   */
  public void getData(String factno)
  {
	    SQLiteDatabase db=Utilis.getDB(AddCompany.this);
	    
	    Cursor cursor =db.rawQuery ("select * from qfact where factno=  ?",new String[]{factno});  
	    if(cursor!=null)
	    {
	      try
	      {
	        if(cursor.getCount()>0)
	        {
	          cursor.moveToFirst();
	          mData=new FactData();
	          
	          int cid        =cursor.getColumnIndex("TR");
	          mData.nTR=cursor.getInt(cid);
	          
	          cid        =cursor.getColumnIndex("FACTNO");
	          mData.factno=cursor.getString(cid);      
	
	          cid=cursor.getColumnIndex("FACTNAME");        
	          mData.factname=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("MOBIL");
	          mData.mobile=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("EMAIL");
	          mData.email=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("MSN");
	          mData.msn=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("GMAIL");
	          mData.gmail=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("GPSLA");
	          mData.dGpsLA=cursor.getDouble(cid);
	          
	          cid=cursor.getColumnIndex("GPSLO");
	          mData.dGpsLO=cursor.getDouble(cid);
	          
	          cid=cursor.getColumnIndex("DEPTNO");        
	          mData.deptno=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("EMPID");        
	          mData.empid=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("DISCOUNT");        
	          mData.dDiscount=cursor.getDouble(cid);    
	          
	          cid=cursor.getColumnIndex("ADDRESS");        
	          mData.address=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("PS");        
	          mData.desc=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("BANKNO");        
	          mData.bankno=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("BANKNAME");        
	          mData.bankname=cursor.getString(cid);
	          
	          cid=cursor.getColumnIndex("COUNTRY");   
	          mData.nCountry=cursor.getInt(cid);  
	          // Depends on getCountryData having filled mCountryList; an nCountry of 0 indexes -1,
	          // and the exception is caught below, leaving mData with only the fields read so far.
	          mData.country=mCountryList.get(mData.nCountry-1);
	          
	          cid=cursor.getColumnIndex("TRADETYPE");        
	          mData.nTradetype=cursor.getInt(cid);    
	          
	          cid=cursor.getColumnIndex("STATE");        
	          mData.nState=cursor.getString(cid);    
	          
	          cid=cursor.getColumnIndex("PIC");        
	          mData.pic=cursor.getString(cid); 
	          // edpic mirrors PIC, so the preview in onCreate and a later save both use the stored
	          // path.
	          edpic=cursor.getString(cid);
	          
	          cid=cursor.getColumnIndex("BIRTHDAY");        
	          mData.birtime=cursor.getString(cid); 
	
	          cid=cursor.getColumnIndex("CREATEDATETIME");
	          mData.time=cursor.getString(cid);
	        }
	      
	      }catch(Exception e)
	      {
	          e.printStackTrace();
	      }finally
	      {
	          cursor.close();
	      }
        
	    }
        db.close();
      
        
  }
  
  /**
   * Fills the three country lists from qc_country ordered by _ID, one entry per row in each list;
   * exceptions during the read are ignored.
   */
  public void getCountryData(Context context)
  {
	    if(mCountryIcon!=null)mCountryIcon.clear();
	    if(mCountryList!=null) mCountryList.clear();
	    
	    SQLiteDatabase db=Utilis.getDB(context);
	    
	    Cursor cursor =db.rawQuery ("select _ID,NAME,PIC from qc_country order by _ID",null);  
	    if(cursor!=null)
	    {
	      try
	      {
	        if(cursor.getCount()>0)
	        {
	          cursor.moveToFirst();
	          for(int i=0;i<cursor.getCount();i++)
	          {
	        	 String pic=  cursor.getString(cursor.getColumnIndex("PIC"));
	        	 String name=cursor.getString(cursor.getColumnIndex("NAME"));
	        	 mCountryId.add(cursor.getInt(cursor.getColumnIndex("_ID")));
	        	 
	        	 this.mCountryIcon.add(pic);
	        	 this.mCountryList.add(name);
	        	 cursor.moveToNext();
	          }
	        }
	      }catch(Exception e)
	      {
	      }finally
	      {
	          cursor.close();
	      }  
	    }//cursor
	    
        db.close();
  }//getCountryData
  

  /**
   * Opens the camera with a new .jpg file as its output, then handles the result in the PHOTOHRAPH
   * branch of onActivityResult.
   */
  private void eventImgCapture(int PHOTO)
  {
     //Intent 攝影圖檔 (手機相機拍照)
     Toast.makeText(AddCompany.this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
     Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE); 
      
     //檔案目錄存在否
     File folder = new File(this.filepath);

     if (!folder.exists()) 
     {
     	folder.mkdirs();
     }
      
     // The new file name also becomes edpic, so a successful capture is what saveData stores.
     edpic=this.filepath+ File.separator+"cu"+DateUtil.getSystemTime()+ ".jpg";
     File imgfile = new File(edpic);
 
     if (!imgfile.exists ()) 
     {
     	try
     	{
     		imgfile.createNewFile ();
     	} catch (Exception e) {}
     }
 
     // The file URI is passed as EXTRA_OUTPUT, and onActivityResult reads the image back through
     // mImageCaptureUri.
     mImageCaptureUri = Uri.fromFile (imgfile);
     intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri); 
      
      try
       {
      	intent.putExtra ("return-data", true);
      	// Any failure to start the camera, including a missing camera app, is silently ignored.
      	startActivityForResult (intent, PHOTO);
      	
       } catch (ActivityNotFoundException e)     {} catch (Exception e) {} 
  }

  

  /**
   * Resolves a media URI to the file path in its DATA column, and falls back to uri.getPath() when
   * the query gives no cursor.
   */
  public String getPath(Uri uri) 
  {
	    if( uri == null ) {
	        return null;
	    }
	 
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery( uri, projection, null, null, null );
	   
	    if( cursor != null ){
	        int column_index = cursor
	        .getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
	        cursor.moveToFirst();
	        return cursor.getString( column_index );
	    }
	    return uri.getPath();
   }
  /**相片呈現橫向與直向**/
  private static int exifToDegrees(int exifOrientation) 
  { 
	// Maps the three EXIF rotation tags to degrees; normal, flipped or undefined orientations
	// return the ini-configured nPicDegree.
	if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }            
    return nPicDegree; 
  }
    
  /**
   * Opens a system chooser for any image type; the picked URI arrives in the PHOTOZOOM branch.
   */
  private void eventImgFile()
  {
     Intent intent =new Intent();  
     intent.setType("image/*");  
     intent.setAction(Intent.ACTION_GET_CONTENT);  
     startActivityForResult(Intent.createChooser(intent, "Select Picture"), PHOTOZOOM); 
  }
  
  
  /**
   * Shared click handler: it vibrates, then dispatches on the view id to the country picker, exit,
   * save, gallery or camera.
   */
  class MainClick implements View.OnClickListener
  {
  	public void onClick(View v) 
  	{
  		int id=v.getId();
        Utilis.runVibrate(AddCompany.this);
        
  		switch(id)
  		{ 
  		  
  		  case R.id.edit_country:
  			 Intent intent=new Intent();
	         intent.setClass(AddCompany.this, CodeList.class);
	         intent.putExtra("code_mode", 0);
	         intent.putExtra("edit_mode", 1);  
	          
	         startActivityForResult(intent,COUNTRY_CODE);
		  break;
		
		  case R.id.btn_exit:finish();break;  
		  case R.id.btn_save: 
			  // Only a successful save returns RESULT_OK, with the saved number and a modify flag
			  // of 1, and closes the screen; a failed save keeps it open.
			  if(saveData())
		      {
		        Intent intentS = new Intent();
		        intentS.putExtra("qfact_key", AddCompany.this.mFactNo);
		        intentS.putExtra("qfact_modify", 1);
		        setResult(Activity.RESULT_OK, intentS);
		        finish();
		      }    
		  break; 
		    
		  case R.id.btn_new:
  			  AddCompany.this.eventImgFile(); //相簿
  		  break;
  		  
  		  case R.id.layout_img_item:
  			  AddCompany.this.eventImgCapture(AddCompany.PHOTOHRAPH); //拍照
  		  break;  		  
  		}
  		
  	}
  }
  
  /**
   * Used by the GPS fields: it vibrates and opens the calculator, which writes its result back
   * into the same field.
   */
  class NumberClick implements View.OnClickListener
  {
    public void onClick(View v) 
    {
      int id=v.getId();
      Utilis.runVibrate(AddCompany.this);
      showComputer(id);
    }
  }
}
