/*
 * Shows a fixed list of nine code categories and opens the CodeList screen for the tapped row,
 * passing its position as "code_mode". When the device has internet and the third IMPORT setting
 * is not zero, creating the screen also builds the update endpoint from the IMPORT settings. It
 * then posts a UID/ID/LUPDATE record to that endpoint on a background thread. The inner
 * CodeAdapter supplies each row's title and two description lines, and draws the second line of
 * rows 0 to 2 as small images made by getBmpResource. MenuClick closes the screen from the exit
 * button.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelio.code.CodeList;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class ACode extends Activity {

	/**
	 * Appends the SYS/YEAR ini value directly to the external storage root; no separator is
	 * inserted here, so any slash has to come from that value.
	 */
	String myImportPath =  Environment.getExternalStorageDirectory().getAbsolutePath()  + Utilis.getIni(this,"SYS","YEAR",7);
 
	private String uriAPIpath = "http://"  + Utilis.getIni(this,"SYS","IMPORT",1) +"/" + Utilis.getIni(this,"SYS","IMPORT",2); //post to webserver
    /**
     * Stays null until onCreate appends "/mupdate_yn.php" to uriAPIpath; mupdate_qc posts to this
     * field, so it may only be called after that assignment.
     */
    private   String  uriAPI = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.code_layout);
		
		CodeAdapter adapter = new CodeAdapter(this);
		
		ListView listview = (ListView) findViewById(R.id.list_param);
		
		listview.setAdapter(adapter);
		
		// Each tap vibrates and then launches CodeList with the index from getAction, so code_mode
		// follows the order of mNames; tapping "成份組合" (index 5) sends code_mode 5.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ //listview點擊事件

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long itemId) 
			{					
				Utilis.runVibrate(ACode.this);
				Intent intent = new Intent();
				intent.putExtra("code_mode", getAction(pos));	
				intent.setClass(ACode.this, CodeList.class);
				startActivity(intent);
			}
		});
		
		Button btn_exit = (Button)findViewById(R.id.btn_exit);
	    btn_exit.setOnClickListener(new MenuClick());	
	     
	    //=========== 上傳資料至server ====//
	    
	    int of_line = Utilis.toInt(Utilis.getIni(this,"SYS","IMPORT",3));
	    
	    if ( Utilis.haveInternet(this) && of_line!= 0)
	    {
		    
	   	 String mUid = Utilis.getIni(this,"SYS","IMPORT",2);
		 uriAPI = uriAPIpath + "/mupdate_yn.php";
		         
	
		 mupdate_qc(mUid,"0","130101");
	    
	    }
	    
	    
	}

	 /**
	  * Builds a value string and a matching field-name string, both ";"-separated in the same
	  * order so that the n-th value pairs with the n-th name. For gUid "u1" they are "u1;0;130101"
	  * and "UID;ID;LUPDATE", with no trailing ";". DBCloud.sendPostRunnable runs on a new Thread,
	  * so onCreate returns without waiting, and no result is read back here.
	  */
	 private void mupdate_qc(String gUid,String Id,String UPD)
	  {	
	    StringBuffer bfstr = new StringBuffer();
	    StringBuffer bfstrF = new StringBuffer();
	         
		  bfstr.append(gUid).append(";"); bfstrF.append("UID").append(";");
		  bfstr.append(Id).append(";"); bfstrF.append("ID").append(";");
		  bfstr.append(UPD); bfstrF.append("LUPDATE");
		    
		  new Thread(new DBCloud.sendPostRunnable(this,bfstr.toString(),bfstrF.toString(),uriAPI,1)).start(); 
	
	   }
	
	 
	 /**
	  * Maps a list position to a code_mode value: cases 0 to 8 return the position itself, and any
	  * other position keeps the initial 0. For example, pos 4 gives 4 and pos 9 gives 0.
	  */
	 private int getAction(int pos)
	 {
		  int nMode = 0;
		 
		  switch (pos)
		  {
		      case 0:
		    	  nMode = 0;
		      break;
		      case 1:
		    	  nMode = 1;
		      break;
		      case 2:
		    	  nMode = 2;
		      break;
		      case 3:
		    	  nMode = 3;
		      break;
		      case 4:
		    	  nMode = 4;
		      break;
		      case 5:
		    	  nMode = 5;
		      break;
		      case 6:
		    	  nMode = 6;
		      break;		 
		      case 7:
		    	  nMode = 7;
		      break;
		      case 8:
		    	  nMode = 8;
		      break;
		 }
			  
		  return nMode;
	 }

	//////////////////////  縮放圖片
	 
	 public static Bitmap getBmpResource(Context cnt, int id)
	 {
		int px = (int)(cnt.getResources().getDisplayMetrics().density * 160);
		// Decodes the resource at a quarter of its width and height (inSampleSize 4), then
		// stretches it with filtering to exactly 40 by 30 pixels whatever its aspect ratio. A 160
		// by 160 image is decoded at 40 by 40 and then squashed to 40 by 30.
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inSampleSize = 4;
		localOptions.inPurgeable = true;
		localOptions.inInputShareable = true;
		Bitmap rescaleBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(cnt.getResources(), id, localOptions), 40, 30, true);
		return rescaleBmp;		
	 }
	 
	 /**
	  * Every click vibrates, but only btn_exit has an action, which finishes this activity.
	  */
	 class MenuClick implements View.OnClickListener


	   {
	  		@Override
	  		public void onClick(View v)
	  		{
	  			int id = v.getId();
	  			Utilis.runVibrate(ACode.this);
	  			
	  			switch(id)
	  			{           
	   		   case R.id.btn_exit:	   			   		   
	   			  finish();
	   		   break;
	   	 
	  			}

	  		}
	  			
	   }  

	 
	 //////////////////////////////写入view Adapter
	 
	 class CodeAdapter extends BaseAdapter 
	 {

			/**
			 * The three arrays are parallel: index i gives row i's title, first line and second
			 * line. mNames.length sets the row count, so all three keep nine entries in the same
			 * order as getAction's cases. mExplain2 is read only for rows above 2.
			 */
			private String[] mNames  = {"產地國別","商品類別","商品顏色","尺寸規格","訂價策略","成份組合","洗滌組合","收支代碼","特價對照表"};
			private String[] mExplain1  = {"採購國別,匯率,旗幟","商品產地,季節,管銷運稅","紅,灰,粉,紫,黑,藍....","S,M,L,XL,26,28,30,32....","外幣,成本,中盤價","聚酯纖維,羊毛,人造絲","手洗,不可機洗,熨燙","雜項,水電,運費","降價對照表"};
			private String[] mExplain2  = {"","","","5-15,3-13,15-21","批發價,零售價,網路價","棉,金屬纖維,呢絨","不可擰乾,常規乾洗","等,營業外支出收入項目設定","並以售價,年度,季節,做為比對"};

			private LayoutInflater mInflater;

			public CodeAdapter(Context context) 
			{
				mInflater = LayoutInflater.from(context);

			}

			public int getCount() 
			{
				return mNames.length;
			}

			public Object getItem(int position) 
			{
				// Returns the position itself instead of a row object; getItemId does the same.
				return position;
			}

			public long getItemId(int position) 
			{
				return position;
			}
			
			public View getView(int position, View convertView, ViewGroup parent) 
			{	
				
				ViewHolder holder;
		 
				
				// Only a newly inflated view gets a new ViewHolder stored as its tag; recycled
				// views reuse theirs. Every text set below is therefore written on each call,
				// replacing the previous row's content.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_param, null);

					holder = new ViewHolder();

					holder.textName = (TextView) convertView.findViewById(R.id.text_title);
					holder.textExplain1 = (TextView) convertView.findViewById(R.id.text_1);
					holder.textExplain2 = (TextView) convertView.findViewById(R.id.text_2);
					
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
		        
				holder.textName.setText(mNames[position]);
				
				try
				{
						holder.textExplain1.setText(mExplain1[position]);	
					
					 // Rows 3 and up get plain text. Rows 0, 1 and 2 each build a SpannableString
					 // whose digits are placeholders, each covered by an ImageSpan one character
					 // wide with spaces left between. For example, "1 2 3 4" gets spans at 0–1,
					 // 2–3, 4–5 and 6–7.
					 if (position > 2)
					 	holder.textExplain2.setText(mExplain2[position]);
					 
				
					  //======= 載入國家旗幟
					 
					  else if (position == 0)
					  {
						   SpannableString spanStr=new SpannableString("1 2 3 4");
						   
						   ImageSpan imageSpan1 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.country_twn));
						   ImageSpan imageSpan2 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.country_chi));
						   ImageSpan imageSpan3 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.country_jpn));
						   ImageSpan imageSpan4 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.country_koe));
						    
						   spanStr.setSpan(imageSpan1,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpan2,2,3,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpan3,4,5,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpan4,6,7,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   
						   holder.textExplain2.setText(spanStr);
					 	}
	
					  else if (position == 1)
					  {
						   // With three images the placeholder string is shorter, and its spans
						   // sit at offsets 0, 2 and 4.
						   SpannableString spanStr=new SpannableString("1 2 3");
						   							   
						   ImageSpan imageSpanTWD =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.cat_001));
						   ImageSpan imageSpanJP =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.cat_002));
						   ImageSpan imageSpanRM =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.cat_003));
						    	      
						   spanStr.setSpan(imageSpanTWD,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpanJP,2,3,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpanRM,4,5,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   
						   holder.textExplain2.setText(spanStr);
					 	}
					  
					  
					  else if (position == 2)
					  {
						   SpannableString spanStr=new SpannableString("1 2 3 4");
						   
						   ImageSpan imageSpan1 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.color1));
						   ImageSpan imageSpan2 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.color2));
						   ImageSpan imageSpan3 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.color3));
						   ImageSpan imageSpan4 =new ImageSpan(ACode.this,getBmpResource(ACode.this,R.drawable.color4));
						    
						   spanStr.setSpan(imageSpan1,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpan2,2,3,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpan3,4,5,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   spanStr.setSpan(imageSpan4,6,7,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						   
						   holder.textExplain2.setText(spanStr);
					 	}
					 }

					 catch (Exception ex)
					 {
					      // Any exception from filling the texts or images is printed, and the row
					      // is still returned with whatever was set before the failure.
					      ex.printStackTrace();
					 }
			 
				return convertView;
			}


			private class ViewHolder
			{
				TextView textName;
				TextView textExplain1;
				TextView textExplain2;
				
			}
			
	 

	}

}
