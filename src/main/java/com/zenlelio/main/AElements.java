/*
 * Lets the user pick a quality (composition) set and a wash set, then hands both ids back to the
 * calling screen. The starting ids come from the "quality_id" and "wash_id" extras, and each
 * list's adapter loads the entries for its id. Tapping a list opens CodeList in edit mode with
 * code_mode 5 or 6 and waits for a result. onActivityResult stores the returned "id" and reloads
 * that list. The setting button returns both current ids with RESULT_OK.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenlelio.adapter.ElementAdapter;
import com.zenlelio.adapter.WashAdapter;
import com.zenlelio.code.CodeList;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class AElements extends Activity {
	
	 /**
	  * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
	  * list's picker returned.
	  */
	 public static final int WASH = 1001;
	 public static final int QUALITY = 1002;
	 
	 /**
	  * Current selections; replaced by ids returned from CodeList and sent back to the caller by
	  * the setting button.
	  */
	 private int mWashId = 0;
	 private int mQualityId = 0;

	  ElementAdapter mEleAdapter = null;
	  WashAdapter mWashAdapter = null;
	  
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		
		if (requestCode == WASH)
		{  
			
			   if (resultCode == Activity.RESULT_OK) 
			   { 
				       // A result without an "id" extra yields 0, which is then stored and loaded
				       // like any other id.
				       int id = data.getIntExtra("id", 0);
				
					try 
					{
					 	 mWashId = id;
						 mWashAdapter.getData(AElements.this,id);
						 mWashAdapter.notifyDataSetChanged();	 			
					 }
					
					 catch (Exception e)
					 {
								e.printStackTrace();
					 }
			 }

	    }		
		
		
		else if (requestCode == QUALITY)
		{  
			
			   if (resultCode == Activity.RESULT_OK) 
			   { 
				       int id = data.getIntExtra("id", 0);
				 		
					    try 
						{
							  mQualityId = id;
							  mEleAdapter.getData(AElements.this,id);
							  mEleAdapter.notifyDataSetChanged();	  			
						 }
						
						 catch (Exception e)
						 {
									e.printStackTrace();
						 }
			 }
	
	    }	
			
	}
	
			
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.element_layout);
	    
	    // Each id defaults to 1 when the caller passes no extra.
	    mWashId = getIntent().getIntExtra("wash_id", 1);			
	    mQualityId = getIntent().getIntExtra("quality_id", 1);	
		
			  mEleAdapter = new ElementAdapter(this,0);
			  mWashAdapter  = new WashAdapter(this,0);
			  
		     mEleAdapter.getData(this,mQualityId);
			 mWashAdapter.getData(this,mWashId);
		     
		     ListView listview1 = (ListView) findViewById(R.id.listview1);     
		     ListView listview2 = (ListView) findViewById(R.id.listview2);

		     listview1.setAdapter(mEleAdapter);
			 listview2.setAdapter(mWashAdapter);
			 
			 
			 listview1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		     {
		        public void onItemClick(AdapterView<?> adapter, View view, int pos, long itemId) 
		        { 
		        	 Utilis.runVibrate(AElements.this);
					 Intent intent = new Intent();
					 intent.setClass(AElements.this, CodeList.class);
					 // Mode 5 matches ACode's "成份組合" row, and the wash list below uses 6, its
					 // "洗滌組合" row.
					 intent.putExtra("code_mode", 5);
					 intent.putExtra("edit_mode", 1);				 
					 
					 startActivityForResult(intent,QUALITY);
				
		        }
	         });
			 
			 
			 listview2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		     {
		        public void onItemClick(AdapterView<?> adapter, View view, int pos, long itemId) 
		        { 
		        	 Utilis.runVibrate(AElements.this);
		        	 Intent intent = new Intent();
		        	 intent.setClass(AElements.this, CodeList.class);
		        	 intent.putExtra("code_mode", 6);
		        	 intent.putExtra("edit_mode", 1);
		        	 startActivityForResult(intent,WASH);
				
		        }
	         });
			
			 Button btn_setting = (Button)findViewById(R.id.btn_setting);
			 btn_setting.setOnClickListener(new MainClick());	 
			 
			 Button btn_exit = (Button)findViewById(R.id.btn_exit);
			 btn_exit.setOnClickListener(new MainClick());	
			 
	}

	/**
	 * One class serves both buttons, which are told apart by view id; each click vibrates first.
	 */
	class MainClick implements View.OnClickListener
	 {
		 @Override
		 public void onClick(View v)
		 {
			int id = v.getId();
			Utilis.runVibrate(AElements.this);
			
			switch(id)
			{
			   // Finishes without calling setResult, so the caller receives Android's default
			   // RESULT_CANCELED and no ids.
			   case R.id.btn_exit:
					  finish();
			   break;
	   
			   case R.id.btn_setting:
		 
					Intent intent = new Intent();
					intent.putExtra("wash_id", mWashId);
					intent.putExtra("quality_id", mQualityId);
				    setResult(Activity.RESULT_OK,intent);
				    finish();   
	   			   
			   break;
			}
			
		 }
	 			
	}  
	
}
