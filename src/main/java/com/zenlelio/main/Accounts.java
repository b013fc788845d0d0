/*
 * Shows the same qfact company list as AccountList under its own title and layout, switching on
 * the intent's "mode" extra: mode 2 returns only the tapped row's fact number to the caller, any
 * other mode opens AddCompany to view it. onResume reloads the adapter each time the screen
 * returns, so edits made elsewhere appear. A long press offers edit or delete, and deleteData
 * always removes the row outright, then reloads, with no cloud call.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlelio.adapter.CompanyAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class Accounts extends Activity
{
	CompanyAdapter mAdapter = null;
	int mMode = 1;
	int mCountryId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_layout);
		setTitle("幸運號碼");
		
		// Any mode other than 2, including the default 1, opens the record instead of returning
		// it.
		mMode = getIntent().getIntExtra("mode", 1);
		mCountryId = getIntent().getIntExtra("countryid", 0);
		mAdapter = new CompanyAdapter(this);
		
		ListView listview = (ListView)findViewById(R.id.listview1);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				if(mMode == 2)// 挑選廠商
				{
				
					Intent intent = new Intent();
					intent.putExtra("fact_id", mAdapter.getFactNo(pos));
					setResult(RESULT_OK, intent);
					finish();
				}
				else // 只查看廠商
				{
					Utilis.runVibrate(Accounts.this);
					Intent intent = new Intent();
					intent.setClass(Accounts.this, AddCompany.class);
	        		String no = mAdapter.getFactNo(pos);
					intent.putExtra("factno", no);
					intent.putExtra("mode", 1);
					startActivity(intent);
				}
			}
			
		});
		listview.setOnItemLongClickListener(mLongClickListener);
		
        Button nNewAccount = (Button)findViewById(R.id.btn_new);
        nNewAccount.setOnClickListener(new MainClick());
        
		Button nExit = (Button)findViewById(R.id.btn_exit);
		nExit.setOnClickListener(new MainClick());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Only pick mode filters by country; view mode passes 0.
		if(mMode == 2)
		{
			mAdapter.getData(this, mCountryId);
		}
		else
		{
			mAdapter.getData(this, 0);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	class MainClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Utilis.runVibrate(Accounts.this);
			int id = v.getId();
			
			switch(id)
			{
			case R.id.btn_exit : finish(); break;
			case R.id.btn_new:
				Intent intent = new Intent();
				intent.setClass(Accounts.this, AddCompany.class);
				intent.putExtra("mode", 0);
			    startActivity(intent);
				break;
			}
		}
	}
	
	// 長按清單處理
	private LongClick mLongClickListener = new LongClick();
	class LongClick implements AdapterView.OnItemLongClickListener
	{
		
		/**
		 * Returning true consumes the long press so onItemClick doesn't run as well.
		 */
		public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long arg3)
		{
			Utilis.runVibrate(Accounts.this);
			DialogUtilis.showDialog(Accounts.this, "請選擇以下功能", -1, new String[]{"編輯","刪除"}, new IDialog()
			{
				@Override
				public void onDialogFinish(int btnId, String msg)
				{
					// btnId is the index into the option array: 0 edits, 1 deletes, anything else
					// is ignored.
					switch(btnId){
					case 0: 
						Intent intent = new Intent();
						intent.setClass(Accounts.this, AddCompany.class);
		        		String no = mAdapter.getFactNo(position);
						intent.putExtra("factno", no);
						intent.putExtra("mode", 1);
						startActivity(intent);
						break;
					case 1: 
						deleteData(position);
						break;
					}
				}
			});
			return true;
		}
		
	}
	
	/**
	 * Any exception, including a failed database open, is caught and reported with the failure
	 * toast.
	 */
	private void deleteData(int pos)
	{
		try
		{
			SQLiteDatabase db = Utilis.getDB(this);
			String factno = mAdapter.getFactNo(pos);
			db.execSQL("delete from qfact where factno = ?", new Object[]{factno});
			Toast.makeText(this,"刪除資料成功", Toast.LENGTH_SHORT).show();
			// Reloads with mCountryId, which is 0 unless the intent gave countryid, then refreshes
			// the list.
			mAdapter.getData(this, mCountryId);
			mAdapter.notifyDataSetChanged();
			
		}catch(Exception e)
		{
			Toast.makeText(this,"刪除資料失敗", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
}
