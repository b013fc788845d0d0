/*
 * Lists the rows of the account table, shows their rate-weighted total, and lets the user add,
 * edit, reorder, re-base or delete accounts. mList is the shared in-memory copy. getAccountData
 * rebuilds it from the database and hands it to the adapter, and each successful write either
 * calls getAccountData again or edits mList directly, so list positions keep matching adapter
 * rows. A tap opens ManageItem for that account, and a long press opens a menu that leads to the
 * sort dialog, the add/edit dialog, deletion or an initial-amount entry. Each write opens its own
 * database through Utilis.getDB and closes it afterwards.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.AccountAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.AccountUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.LinkedList;

public class ManageAccount extends Activity  {
	
	/**
	 * One account row. nPic holds the spinner position plus one, so it is 1-based against mTypes,
	 * and a higher nSort places the account nearer the top of the list.
	 */
	public static class AccountData {
		public int nID = 0;
		public String strText = null;
		public String strRate = null;
		public int   nMoney =0;
		public int nInit = 0;
		public int nPic  = 0;
		public String strNote = null;
		public String strShowInfo = null;
		public int   nSort = 0;
	}
	/**
	 * Accounts in display order. Positions coming from the list view index straight into it, so it
	 * must only change together with the adapter.
	 */
	LinkedList<AccountData> mList = new LinkedList<AccountData>();
	TextView mTextTotal = null;
	AccountAdapter mAdapter = null;
	private AdapterView.OnItemLongClickListener mOnLongItemClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			Utilis.runVibrate(ManageAccount.this);	
	    	DialogUtilis.showDialog(ManageAccount.this,
					"請選擇以下功能", -1,
					new String[]{"設定初始金額","設定帳號排序數字","重新計算餘額","編輯帳戶資料","刪除帳號"}, 
					new IDialog(){
						@Override
						public void onDialogFinish(int nPos, String strSelectMsg) {	
							// nPos is the index of the chosen entry in the option array passed
							// just above.
							switch (nPos) {
								case 0 : {
									// The old initial amount and the id are captured before the
									// calculator opens, so updateValue can later receive both the
									// before and after values, for example old 500 and new 800.
									final int oldInit = mList.get(position).nInit;
									final int accountId =  mList.get(position).nID;
									DialogUtilis.showComputer(ManageAccount.this, new IDialog(){
										@Override
										public void onDialogFinish(int nPos,String strSelectMsg) {
											int init = Utilis.toInt(strSelectMsg);
											SQLiteDatabase db = Utilis.getDB(ManageAccount.this);
					        				try {
					        					ContentValues cv = new ContentValues();
					        					cv.put("accinit", init);
					        					int nResult = db.update("account", cv, "_id=?",
					        							new String[] { mList.get(position).nID+"" });
					        					if(nResult>0) { 
					        						Toast.makeText(ManageAccount.this, "修改資料成功", Toast.LENGTH_SHORT).show();
					        						// The balance is adjusted from oldInit to init only
					        						// after the row update reports a changed row, and
					        						// then the list and total are reloaded.
					        						AccountUtil.updateValue(ManageAccount.this, db, accountId, accountId, oldInit, init);
					        						getAccountData();
					        					} else Toast.makeText(ManageAccount.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
					        				} catch (Exception e) {
					        					e.printStackTrace();
					        				}
					        				
					        				// Runs after the try block on every path, so the
					        				// database is closed even when the update threw.
					        				if (db != null) db.close(); 
										}});		
									
								} break;
								case 1 : {
									// The sort dialog is prefilled with the account's current sort
									// number and writes back by database id.
									showSortDialog(mList.get(position).nID,mList.get(position).nSort);
								} break;
								case 3 : {
									showNewDialog(mList.get(position),true);
								} break;
								case 4 : {
									deleteAccount(position);
								} break;
								default : break;
							}
						}
		        	});
			return true;
		}
	};
	private MainClick mMainClcik = new MainClick();
	/**
	 * Account type labels for the spinner. Index i is saved as nPic i+1, so the third label is
	 * stored as 3.
	 */
	private String [] mTypes={"現金","現金(日幣、人民幣、港幣..)","信用卡","金融卡","儲值卡"};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
        setContentView(R.layout.manage_account_layout);
        mTextTotal = (TextView)findViewById(R.id.text_duration);
        mAdapter = new AccountAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list_account);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(mOnLongItemClick);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AccountData account = mList.get(position);
				Intent intent = new Intent();
				intent.setClass(ManageAccount.this, ManageItem.class);
				// ManageItem receives the account's database id, not its list position, together
				// with a mode value.
				intent.putExtra("accountid", account.nID);
				intent.putExtra("search_mode", 107);
				startActivity(intent);
			}});
        Button btnSave = (Button)findViewById(R.id.btn_new);
        btnSave.setOnClickListener(mMainClcik);
        Button btnExit = (Button)findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(mMainClcik);
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloading on every resume means changes made in ManageItem show up when the user
    	// returns.
    	getAccountData();
    }
    /**
     * Rebuilds mList from scratch: it clears it, reads every account row ordered by accsort
     * descending (sort 9 appears above sort 2), then refreshes the total and the adapter. That
     * refresh also runs when the query threw, leaving the list empty or partly filled.
     */
    private  void getAccountData() {
    	if(mList!=null) mList.clear();
    	SQLiteDatabase db=Utilis.getDB(this);
    	try {
    		Cursor c=db.rawQuery("select * from "+"account"+" order by accsort DESC",null);
			if(c!=null) {
				try {
					if(c.getCount()>0) {
						c.moveToFirst();
						for(int i=0;i<c.getCount();i++) {
							AccountData account = new AccountData();
							account.nID = c.getInt(c.getColumnIndex("_id"));
							account.strText = c.getString(c.getColumnIndex("acctext"));
							account.strRate = c.getString(c.getColumnIndex("accrate"));
							account.strNote = c.getString(c.getColumnIndex("accnote"));
							account.nMoney =c.getInt(c.getColumnIndex("accmoney"));
							account.nSort =c.getInt(c.getColumnIndex("accsort"));
							account.nPic = c.getInt(c.getColumnIndex("accpic"));
							account.nInit = c.getInt(c.getColumnIndex("accinit"));
							mList.add(account);
							c.moveToNext();
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					// The cursor is closed in finally, so a failing column read still releases it.
					c.close();
				}
			}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	countTotal();
    	mAdapter.setData(mList);
    	mAdapter.notifyDataSetChanged();
    }
    /**
     * Sums money times the parsed rate, truncating each account to int before adding. For example,
     * 1000 at rate 0.25 gives 250, while 3 at rate 0.5 gives 1, not 1.5.
     */
    private void countTotal() {
    	int n = 0;
    	for(int i=0;i<mList.size();i++) {
    		AccountData account = mList.get(i);
    		n += (int) (account.nMoney * Utilis.toDouble(account.strRate));
    	}
    	mTextTotal.setText("總共: "+n);
    }

    /**
     * Deletes by database id, then drops the same position from mList so the adapter stays aligned
     * without a reload. mList is only touched if execSQL did not throw.
     */
    private void deleteAccount(int position) {
    	int id = mList.get(position).nID;
		SQLiteDatabase db = Utilis.getDB(this);
		try { 
			db.execSQL("delete from "+"account"+" where _id="+id);
			mList.remove(position);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this, "刪除帳號成功", Toast.LENGTH_SHORT).show(); 
		} catch(Exception ex) {  
			Toast.makeText(this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
		if(db!=null) db.close();
	}
    /**
     * Writes only name, rate, note and picture. Money, initial amount and sort are not in cv, so
     * an edit leaves those columns as they were. bEdit chooses an update by nID over an insert,
     * and the list is reloaded only when a row was actually inserted or changed.
     */
    private void insertAccount(AccountData account, boolean bEdit) {
    	SQLiteDatabase db = Utilis.getDB(this);
    	boolean bOK = false;
    	try {
    		ContentValues cv = new ContentValues();
    		cv.put("acctext", account.strText);
    		cv.put("accrate", account.strRate);
    		cv.put("accnote", account.strNote);
    		cv.put("accpic", account.nPic);
    		if(bEdit==false) {
    			long n = db.insert("account", null, cv);
    			// SQLiteDatabase.insert returns the new row id, or -1 on error, so n>0 marks
    			// success.
    			if(n>0) {
    				Toast.makeText(this, "新增帳號成功", Toast.LENGTH_SHORT).show();
    				bOK = true;
    			} else Toast.makeText(this, "存取帳號失敗", Toast.LENGTH_SHORT).show();
    		} else {
    			
    			int nResult = db.update("account", cv, "_id=?", new String[] { account.nID+"" });
    			if(nResult>0) {
    				Toast.makeText(this, "修改帳號成功", Toast.LENGTH_SHORT).show();
    				bOK = true;
    			} else Toast.makeText(this, "修改帳號失敗", Toast.LENGTH_SHORT).show();
    		}
    		
    	} catch(Exception ex) { 
    		ex.printStackTrace();
    	}
    	if(db!=null) db.close();
    	if(bOK) getAccountData();
    }
    /**
     * Asks for a new sort number, prefilled with nSort, and stores it for the given id. A
     * successful update reloads the list so it reorders.
     */
    private void showSortDialog(final int id, final int nSort) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(ManageAccount.this);  
		final View view = this.getLayoutInflater()  
				.inflate(R.layout.dlg_edit_sort, null);  
		EditText edit = (EditText)view.findViewById(R.id.edit_text);
		edit.setText(""+nSort);
		builder.setTitle("Input");  
		builder.setView(view);  
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				EditText edit = (EditText) view.findViewById(R.id.edit_text);  
				// The typed text is converted with Utilis.toInt before it is stored as accsort.
				int nSort = Utilis.toInt(edit.getText().toString());
				SQLiteDatabase db = Utilis.getDB(ManageAccount.this);
			
				try {
					ContentValues cv = new ContentValues();
					cv.put("accsort", nSort);
					int nResult = db.update("account", cv, "_id=?",
							new String[] { id+"" });
					if(nResult>0) { 
						Toast.makeText(ManageAccount.this, "修改資料成功", Toast.LENGTH_SHORT).show();
						getAccountData();
					} else Toast.makeText(ManageAccount.this, "修改資料失敗", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (db != null) db.close();
			}  
		});  
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
			}  
		});  
		builder.show();
    }
	/**
	 * One dialog serves both add and edit. When data is null the fields start empty. Otherwise the
	 * fields and spinner are prefilled, with the spinner set to nPic-1 to undo the +1 applied on
	 * save.
	 */
	private void showNewDialog(final AccountData data,final boolean bEdit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		final View view = this.getLayoutInflater()  
				.inflate(R.layout.dlg_account, null);  
		Spinner spinner = (Spinner)view.findViewById(R.id.spinner_pic);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, mTypes);
		adapter.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		spinner.setAdapter(adapter);
		if(data!=null) {
			EditText edtText = (EditText) view.findViewById(R.id.edit_text);
			edtText.setText(data.strText);
	
			EditText edtNote = (EditText) view.findViewById(R.id.edit_note);
			edtNote.setText(data.strNote);
			
			EditText edtRate = (EditText) view.findViewById(R.id.edit_rate);  
			edtRate.setText(data.strRate);
			spinner.setSelection(data.nPic-1);
		}
		builder.setTitle("新增帳戶");  
		builder.setView(view);  
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				EditText edtText = (EditText) view.findViewById(R.id.edit_text);
				String strText = edtText.getText().toString();
		
				EditText edtRate = (EditText) view.findViewById(R.id.edit_rate);  
				String strRate = edtRate.getText().toString();
				
				EditText edtNote = (EditText) view.findViewById(R.id.edit_note);
				String strNote = edtNote.getText().toString();
				
				Spinner spinner = (Spinner)view.findViewById(R.id.spinner_pic);
				// Spinner position 0 is stored as 1; for example, the third type is saved as nPic
				// 3.
				int nPic = spinner.getSelectedItemPosition()+1;
				// An empty name stops the save and only shows a toast.
				if(strText!=null&&strText.length()>0) {
					AccountData account = new AccountData();
					account.strText = strText;
					account.strNote = strNote;
					account.strRate = strRate;
					account.nPic = nPic;
					// On edit, the id and the numeric fields the dialog does not show are copied
					// from the original row, so the update targets the same _id.
					if(bEdit) {
						account.nID = data.nID;
						account.nInit = data.nInit;
						account.nMoney = data.nMoney;
						account.nSort = data.nSort;
					}
					insertAccount(account,bEdit);
				} else {
					Toast.makeText(ManageAccount.this, "帳戶名稱不能為空!", Toast.LENGTH_SHORT).show();
				}
			}  
		});  
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
			}  
		});  
		builder.show();  
	}
    /**
     * Handles the add and exit buttons by view id. Add opens the dialog with no data, so it starts
     * in insert mode.
     */
    class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) { 
			Utilis.runVibrate(ManageAccount.this);
			int id=v.getId();
			switch (id) {
				case R.id.btn_new: {  
					showNewDialog(null,false);
				} break;
				case R.id.btn_exit: {
					ManageAccount.this.finish();
				} break;
				default:
					break;
			}
		}
    }
	
}
