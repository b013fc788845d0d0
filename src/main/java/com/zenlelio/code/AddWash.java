/*
 * Lets the user pick up to six images from a folder on external storage and save them as one wash
 * combination. onCreate lists the image files, fills a map from list position to checked state,
 * and when editing (mode 1 with a nonzero id) loads the stored row and pre-checks the matching
 * files. The adapter draws each thumbnail with a checkbox whose listener writes back into that
 * shared map. On save, the checked positions in list order become the WASH10 to WASH60 values,
 * which are either sent remotely on a background thread or inserted or updated locally in qc_wash.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlelio.adapter.WashAdapter;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.ReadFileUtilx;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddWash extends Activity {
    private ListView mListView;
    private CWashAdapter mAdapter;
    private List<String> ImageList;
	/**
	 * Keyed by index into ImageList. getUserChoice, getUserChoiceCount and getView unbox get(i)
	 * for every index from 0 to size-1, so each index needs an entry, which onCreate puts as
	 * false.
	 */
	private HashMap<Integer, Boolean>	mUserChoice;
	
    private int mMode = 0;
    private int mID = 0;
    private WashAdapter.WashData mData = null;
    
    /**
     * These initializers run during construction, before onCreate. of_line comes from SYS/IMPORT
     * entry 3 and, when nonzero, selects the remote save path. mUid comes from entry 2 and is the
     * first value of the remote record.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wash);
        setTitle("洗滌組合編輯");
        String strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The order of this list defines the indices used by mUserChoice, the adapter rows and the
        // saved columns.
        ImageList =  ReadFileUtilx.getImagesFromSDx(strPath + "/zenlelio/wash/");
        
        mUserChoice = new HashMap<Integer, Boolean>();
        
        for(int i = 0; i < ImageList.size(); i++)
        {
        	mUserChoice.put(i, false);
        }
        
        // Mode 1 with a nonzero id edits an existing row. Anything else starts a new, empty
        // WashData. In saveData, mode 0 inserts and any other mode updates.
        mID = getIntent().getIntExtra("id", 0);
        mMode = getIntent().getIntExtra("mode", 0);
        
        if (mMode == 1 && mID != 0)
        {
        	// getData leaves mData null when the database is unavailable or no row matches, so
        	// setUserChoice is skipped and nothing is pre-checked.
        	getData(this);
        	if (mData != null)
        		setUserChoice();
        }
        else
        {
        	mData = new WashAdapter.WashData();
        }
        
        // The adapter is created only after mUserChoice is filled, because getView unboxes its
        // values.
        mAdapter = new CWashAdapter(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        
        Button btn = (Button)findViewById(R.id.btn_save);
        btn.setOnClickListener(new MenuClick());
        btn = (Button)findViewById(R.id.btn_exit);
        btn.setOnClickListener(new MenuClick());	
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	try
    	{
	    	// release drops the inflater. Any exception during cleanup is printed, not rethrown.
	    	mAdapter.release();
	    	mAdapter = null;
	    	if (ImageList != null)
	    	{
	    		ImageList.clear();
	    		ImageList = null;
	    	}
	    	mListView = null;
    	}
    	catch (Exception ex)
    	{
			ex.printStackTrace();
    	}
    }
    
    /**
     * Substring checks run in order, so the first pattern found wins and any other name yields 0.
     * For example, "img_wash_3.png" gives 2, and "img_wash_12" also contains "img_wash_1" and
     * gives 0.
     */
    private int getIndex(String drawname)
    {
    	int index = 0;
    	
    	if (drawname.indexOf("img_wash_1") >= 0)
			index = 0;
		else if (drawname.indexOf("img_wash_2") >= 0)
			index = 1;
		else if (drawname.indexOf("img_wash_3") >= 0)
			index = 2;
		else if (drawname.indexOf("img_wash_4") >= 0)
			index = 3;
		else if (drawname.indexOf("img_wash_5") >= 0)
			index = 4;
		else if (drawname.indexOf("img_wash_6") >= 0)
			index = 5;
    	
    	return index;
    }
    
    public void getData(Context context)
    {
    	SQLiteDatabase db = Utilis.getDB(context);
    	if (db != null) {
    		
			// mID is an int, so the concatenated query holds only digits.
			Cursor cursor = db.rawQuery("select * from qc_wash where _id=" + mID,	null);
			
			if (cursor != null)
			{
				try
				{
					if (cursor.getCount()>0)
					{
			    		cursor.moveToFirst();
			    		mData = new WashAdapter.WashData(); 
						mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
			    		
						// Each non-empty WASHn0 column is appended in order, so gaps collapse. For
						// example, WASH10 "a", WASH20 "" and WASH30 "b" give mPics [a, b].
						String strImage = cursor.getString(cursor.getColumnIndex("WASH10"));
						if (strImage != null && strImage.length() > 0)
							mData.mPics.add(strImage);
			    		strImage = cursor.getString(cursor.getColumnIndex("WASH20"));
						if (strImage != null && strImage.length() > 0)
							mData.mPics.add(strImage);
			    		strImage = cursor.getString(cursor.getColumnIndex("WASH30"));
						if (strImage != null && strImage.length() > 0)
							mData.mPics.add(strImage);
			    		strImage = cursor.getString(cursor.getColumnIndex("WASH40"));
						if (strImage != null && strImage.length() > 0)
							mData.mPics.add(strImage);
						strImage = cursor.getString(cursor.getColumnIndex("WASH50"));
						if (strImage != null && strImage.length() > 0)
							mData.mPics.add(strImage);
			    		strImage = cursor.getString(cursor.getColumnIndex("WASH60"));
						if (strImage != null && strImage.length() > 0)
							mData.mPics.add(strImage);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					// The cursor is closed in finally even when reading fails, and the database is
					// closed after it.
					cursor.close();
				}
			}
			
			db.close();
    	}
    }
    
	/**
	 * Returns the checked positions in ascending list order. saveData assigns columns in this
	 * order, not in the order the user ticked the boxes.
	 */
	private ArrayList<Integer> getUserChoice()
	{
		ArrayList<Integer> listIndex = new ArrayList<Integer>();
		
		for (int i = 0; i < mUserChoice.size(); i++)
		{
			if (mUserChoice.get(i))
			{
				listIndex.add(i);
			}
		}
		return listIndex;
	}
    
    /**
     * Each stored path checks the first case-insensitive match in ImageList. Stored paths no
     * longer present in the folder are dropped without notice.
     */
    private void setUserChoice()
    {
    	for (int i = 0; i < mData.mPics.size(); i++)
    	{
    		boolean bFind = false;
    		for (int x = 0; x < ImageList.size() && (!bFind); x++)
    		{
    			if (mData.mPics.get(i).equalsIgnoreCase(ImageList.get(x)))
    			{
    				if (mUserChoice.containsKey(x))
    					mUserChoice.remove(x);
    				mUserChoice.put(x, true);	//更新資料
    				bFind = true;
    			}
    		}
    	}
    }
    
	/**
	 * Gives the same number as getUserChoice().size() without building the list.
	 */
	private int getUserChoiceCount()
	{
		int count = 0;
		for (int i = 0 ;i < mUserChoice.size();i++)
		{
			if(mUserChoice.get(i))
			{
				count++;
			}
		} 		
		return count;
	}
	
	private boolean saveData()
	{
		boolean succed = true;
		
		ArrayList<Integer> listIndex = getUserChoice();
		// Between one and six images must be checked. Returning false keeps the activity open with
		// the selection intact.
		if (listIndex.size() <= 0)
		{
			Toast.makeText(this, "至少選擇一張圖片", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (listIndex.size() > 6)
		{
			Toast.makeText(this, "最多只能選擇六張圖片", Toast.LENGTH_SHORT).show();
			return false;			
		}
		
		ContentValues value = new ContentValues();
		String[] dbName = {"WASH10", "WASH20", "WASH30", "WASH40", "WASH50", "WASH60"};
		// Unused slots are written as "", so an update clears old values. For example, checked
		// indices [2, 5] give WASH10 = ImageList[2], WASH20 = ImageList[5], and WASH30 to WASH60
		// empty.
		for (int i = 0; i < 6; i++)
		{
			if (i < listIndex.size())
				value.put(dbName[i], ImageList.get(listIndex.get(i)));
			else
				value.put(dbName[i], "");
		}

		
		//如果是線上遠端作業
		if(Utilis.haveInternet(this) && of_line != 0)
		{
			// bfstr holds values and bfstrF holds field names at matching semicolon-separated
			// positions: UID, _ID, then for each of six slots the path (or "") under WASHn0 and
			// "x" under WASHn1. With one image p, the values read "uid;0;p;x;;x;;x;;x;;x;;x".
			StringBuffer bfstr = new StringBuffer();
					
   			StringBuffer bfstrF = new StringBuffer();//db field name
   			bfstr.append(mUid).append(";");bfstrF.append("UID").append(";");//使用者UID
   			bfstr.append(mID).append(";");bfstrF.append("_ID").append(";");//主鍵ID
   			
   			// Index 0 always exists here because the size check above rejected an empty selection.
   			bfstr.append(ImageList.get(listIndex.get(0))).append(";");bfstrF.append("WASH10").append(";");
   			bfstr.append("x").append(";");
   			bfstrF.append("WASH11").append(";");
   			
   			bfstr.append(listIndex.size() > 1 ? ImageList.get(listIndex.get(1)) : "").append(";");bfstrF.append("WASH20").append(";");
   			bfstr.append("x").append(";");
   			bfstrF.append("WASH21").append(";");
   			
   			bfstr.append(listIndex.size() > 2 ? ImageList.get(listIndex.get(2)) : "").append(";");bfstrF.append("WASH30").append(";");
   			bfstr.append("x").append(";");
   			bfstrF.append("WASH31").append(";");
   			
   			bfstr.append(listIndex.size() > 3 ? ImageList.get(listIndex.get(3)) : "").append(";");bfstrF.append("WASH40").append(";");
   			bfstr.append("x").append(";");
   			bfstrF.append("WASH41").append(";");
   			
   			bfstr.append(listIndex.size() > 4 ? ImageList.get(listIndex.get(4)) : "").append(";");bfstrF.append("WASH50").append(";");   			
   			bfstr.append("x").append(";");
   			bfstrF.append("WASH51").append(";");
   			
   			bfstr.append(listIndex.size() > 5 ? ImageList.get(listIndex.get(5)) : "").append(";");bfstrF.append("WASH60").append(";");
   			bfstr.append("x");
   			bfstrF.append("WASH61");   					   				
			
			Toast.makeText(this, "正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show(); 
			// The send runs on its own thread with code 7, and saveData returns true without
			// waiting for it, so the activity finishes at once. This path uses neither value nor
			// the local database.
			Thread t = new Thread(new DBCloud.sendPostRunnableQC(this, bfstr.toString(), bfstrF.toString(), 7));
			t.start();			
		}		
		else if(mMode == 0)
		{
			// insert returns the new row id, or -1 on failure.
			SQLiteDatabase db = Utilis.getDB(this);

			if (db.insert("qc_wash", null, value) > 0)
			{
				Toast.makeText(this, "存取資料成功", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "存取資料失敗", Toast.LENGTH_SHORT).show();
				succed = false;
			}
			db.close();
		}
		else
		{
			SQLiteDatabase db = Utilis.getDB(this);
			String[] args = {String.valueOf(mID)};
			
			// Matches the row by _ID; zero rows updated counts as failure.
			int success = db.update("qc_wash", value, "_ID=?", args);
			if (success > 0)
			{
				Toast.makeText(this, "修改資料成功", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				succed = false;
			}
			db.close();
		}
		value.clear();
		return succed;
	}
	
    class MenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 取得點選的按鈕id
			int id = v.getId();			
			
			// Vibrates on every click before dispatching by button id.
			Utilis.runVibrate(AddWash.this); 

			switch (id) {
			case R.id.btn_save: {
	    		// Finishes only after a successful save, so validation or database failures keep
	    		// the screen open.
	    		if(saveData())
	    			finish();				
				break;
			}
			case R.id.btn_exit: {
				finish();
				break;
			}
			}
		}
	}    
    
    /**
     * One row per ImageList entry. getItem and getItemId return fixed values, so row data is
     * reached only by position.
     */
    public class CWashAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public CWashAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public void release()
        {
        	mInflater = null;
        }
        @Override
        public int getCount() {
            return ImageList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_wash, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.ckb = (CheckBox) convertView.findViewById(R.id.chkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //checkBox============================
            holder.ckb.setOnCheckedChangeListener(new CheckState(position));
            boolean bCheck = mUserChoice.get(position);
            holder.ckb.setChecked(bCheck);
            //====================================
            try
            {
            	// The bitmap is decoded on the UI thread on every bind. On an exception the icon
            	// keeps whatever bitmap the recycled view already showed.
            	Bitmap bmp = Utilis.getLimitBitmap(ImageList.get(position), 200, 45);
            	
				holder.icon.setImageBitmap(bmp);
            }
            catch(Exception ex)
            {
				ex.printStackTrace();
            }
            return convertView;
        }
        /**
         * Captures the position at bind time, so each tick updates the entry for the row that was
         * bound.
         */
        protected class CheckState implements CompoundButton.OnCheckedChangeListener {
        	private int mPos = 0;
        	public CheckState(int pos)
        	{
        		mPos = pos;
        	}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (mUserChoice.containsKey(mPos))
			{
				mUserChoice.remove(mPos);
			}
			mUserChoice.put(mPos, isChecked);
		}
        }
        /**
         * Caches the child views so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            ImageView icon;
            CheckBox ckb;
        }
    }    
}
