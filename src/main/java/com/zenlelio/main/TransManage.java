/*
 * Shows a four-entry management menu and sends each tap to an action: the first entry lists the
 * .csv files in a backup folder and passes the chosen file's full path to DataImports, the second
 * opens SysSetup unless the DEPT setting is 1, the third opens QRep_08, and the fourth closes the
 * screen. A long press on the second entry runs SQL updates on a background thread that rewrite
 * stored picture paths in several tables, swapping known old storage prefixes for the current
 * storage root. DataAdapter draws mNames, so list positions line up with the switch cases in both
 * listeners. The file scan and the chooser dialog share listCsv and mChoice.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.lib.DataImports;
import com.zenlelio.lib.QRep_08;
import com.zenlelio.lib.SysSetup;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.File;

public class TransManage extends Activity {	
	public ProgressDialog myDialog=null;
	Bundle bundle;
	/**
	 * Read from section SYS, key DEPT of the settings through Utilis; only the value 1 changes
	 * behaviour, and it stops the second menu entry from opening SysSetup.
	 */
	private int PSWD=Utilis.toInt(Utilis.getIni(this, "SYS","DEPT",5));
	/**
	 * Current external storage root plus "zenlelio/" with a trailing slash. It is the replacement
	 * text in the path rewrite, and it is compared with two literal prefixes to pick which old
	 * prefixes get replaced.
	 */
	private String roots=Environment.getExternalStorageDirectory().getAbsolutePath()+ "/zenlelio/";
	/**
	 * Folder under external storage named by the SYS/BACKOUT setting; it is scanned for CSV files
	 * and created when missing.
	 */
	File dnPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +Utilis.getIni(this, "SYS","BACKOUT",5));
	/**
	 * The order of these labels fixes positions 0 to 3, which both item listeners switch on, so a
	 * reorder must be mirrored in both switches.
	 */
	private String[] mNames={"CSV匯入資料庫","上傳下載設定","刪單改單異樣報告","返回"};
	/**
	 * Used in two ways: first as the count of CSV names during the scan, then as the index picked
	 * in the chooser dialog.
	 */
	private int mChoice = 0;
	private String[] listCsv;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
        
    	DataAdapter adapter=new DataAdapter(TransManage.this);
		ListView listview=(ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);

		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());    
	      
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0,View v,int position,long arg3) {
				Utilis.runVibrate(TransManage.this);
				Intent intent=new Intent();
				switch (position) {
				case 0://匯入CSV
					// Ends as the index of the last name stored. It stays -1 when the folder was
					// just created or has no CSV names, and then no dialog appears.
					int loc=-1;
					if(!dnPath.exists()){
						dnPath.mkdirs();
					}else{
						mChoice = 0; 
						File[] file = dnPath.listFiles(); 
						// listFiles returns null when the path is not a readable directory; an
						// empty array makes both loops do nothing.
						if (file == null) file = new File[0];
						for (int i = 0; i < file.length; i++) { 
						// The match is case-sensitive and finds ".csv" anywhere in the name, so
						// "a.csv.bak" counts too. Both passes use the same test, so every slot of
						// listCsv gets filled.
						if(file[i].getName().indexOf(".csv")>=0) mChoice+=1;
						} 
						listCsv = new String[mChoice]; 
						for (int i = 0; i < file.length; i++) { 
						if(file[i].getName().indexOf(".csv")>=0){
							loc+=1;
							// Keeps only the file name by cutting off the folder path and one
							// separator, e.g. "/sdcard/bk/a.csv" with dnPath "/sdcard/bk" gives
							// "a.csv".
							listCsv[loc]=file[i].toString().substring(dnPath.toString().length()+1);
						}
						}
					}		
					if(loc>=0){
						// Reset to match the preselected item 0, so pressing OK without tapping a
						// row imports the first file.
						mChoice = 0; 
						new AlertDialog.Builder(TransManage.this).setTitle("請選擇匯入的CSV檔 或 返回")
				    	.setSingleChoiceItems(listCsv, 0, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface d, int choice) {
		                    mChoice = choice; 
		                   }
		                })
		                .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {		                	
		                	Toast.makeText(TransManage.this, dnPath+File.separator+listCsv[mChoice], Toast.LENGTH_LONG).show();
		                	Intent intent=new Intent();  
		    				intent.setClass(TransManage.this, DataImports.class);
		    				// The full path is rebuilt from dnPath and the chosen name and passed
		    				// under the "make_mode" extra.
		    				intent.putExtra("make_mode", dnPath+File.separator+listCsv[mChoice]);
		    				startActivity(intent);
		                   }
		                })
		                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                   }
		                })
		                .show();
					}
					break;
				case 1://上傳下載設定
					// When PSWD is 1 this entry does nothing.
					if(PSWD!=1){
						intent.setClass(TransManage.this,SysSetup.class);
			    		startActivity(intent);		    		
		            }
					break;
				case 2://刪單改單異樣報告
					intent.setClass(TransManage.this,QRep_08.class);
				    startActivity(intent);
					break;
				case 3://返回
					finish();
					break;
				}
			}
			
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Utilis.runVibrate(TransManage.this);
				new Intent();
				switch (position) {
				case 0:
					Toast.makeText(TransManage.this, "功能保留!!", Toast.LENGTH_LONG).show();
					break;
				case 1://轉檔作業: 圖檔路徑改為目前的儲存路徑
					// Indeterminate progress dialog; the finally block below dismisses it whether
					// the updates succeed or fail.
					myDialog=ProgressDialog.show(TransManage.this, "資料處理中.....", "請稍候.............",true);
					new Thread(){
						public void run(){
							try{
								SQLiteDatabase db = Utilis.getDB(TransManage.this);
								// Each branch rewrites the two known prefixes that differ from
								// roots, because replacing roots with itself would change nothing.
								// The else branch covers any other root, such as
								// "/storage/emulated/0/zenlelio/", and rewrites both /mnt/sdcard
								// forms.
								if(roots.equalsIgnoreCase("/mnt/sdcard/0/zenlelio/")){
									// LIKE '%…%' picks the rows that contain the old prefix, and
									// replace() swaps every occurrence in the value. For example,
									// with roots "/mnt/sdcard/0/zenlelio/",
									// "/mnt/sdcard/zenlelio/p/1.jpg" becomes
									// "/mnt/sdcard/0/zenlelio/p/1.jpg". SQLite's LIKE ignores
									// ASCII case by default but replace() does not.
									db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									// qdetail holds paths in two columns, PIC and PICTURE, so it
									// is updated twice per prefix.
									db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									
									// Second group: the same eight updates for the
									// "/storage/emulated/0/zenlelio/" prefix.
									db.execSQL("update qdetail set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qitems set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/storage/emulated/0/zenlelio/','"+roots+"') where PICTURE like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qcust set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qfact set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qc_type set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qmacc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qc_macc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
								}else
								if(roots.equalsIgnoreCase("/mnt/sdcard/zenlelio/")){
									// When roots is "/mnt/sdcard/zenlelio/", the "/mnt/sdcard/0/"
									// form is rewritten. That form does not contain the shorter
									// prefix, so the two groups never touch each other's results.
									db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									
									db.execSQL("update qdetail set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qitems set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/storage/emulated/0/zenlelio/','"+roots+"') where PICTURE like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qcust set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qfact set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qc_type set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qmacc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
									db.execSQL("update qc_macc set PIC=replace(PIC,'/storage/emulated/0/zenlelio/','"+roots+"') where PIC like '%/storage/emulated/0/zenlelio/%'");
								}else {
									// Fallback for any other root: both /mnt/sdcard forms are
									// rewritten and "/storage/emulated/0/" paths are left as they
									// are.
									db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/0/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/0/zenlelio/%'");
									
									db.execSQL("update qdetail set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qitems set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qdetail set PICTURE=replace(PICTURE,'/mnt/sdcard/zenlelio/','"+roots+"') where PICTURE like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qcust set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qfact set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qc_type set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qmacc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
									db.execSQL("update qc_macc set PIC=replace(PIC,'/mnt/sdcard/zenlelio/','"+roots+"') where PIC like '%/mnt/sdcard/zenlelio/%'");
								}
								// Closed before the success toast is posted, so the message
								// appears only once every update has run.
								db.close();
								// Toast must be shown from the UI thread
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(TransManage.this, "所有圖檔已更新路徑成功!!", Toast.LENGTH_LONG).show();
									}
								});
							}catch (Exception e) {
								// A failure is only logged: no message is shown, and the dialog is
								// still dismissed in finally.
								e.printStackTrace();
							} finally{
								myDialog.dismiss();
							}
						}
					}.start();
					break;
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire for the same touch.
				return true;
			}});
    }

	/**
	 * Handles the exit button: it vibrates, then closes the activity. Any other view id is
	 * ignored.
	 */
	class MainClick implements View.OnClickListener {
		public void onClick(View v) {
			Utilis.runVibrate(TransManage.this);
			int id = v.getId();
			switch (id) {
				case R.id.btn_exit:
					finish();
					break;
			}
		}
	}

	/**
	 * Feeds mNames into the menu list, one row per label, using the list_param row layout.
	 */
	class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public DataAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mNames.length;
		}

		public Object getItem(int position) {
			// Returns the position itself; no listener reads items back, since both switch on
			// position directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView textName;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view, and caches its TextView in a
			// ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder = new ViewHolder();
				holder.textName = ((TextView) convertView.findViewById(R.id.text_title));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(mNames[position]);
			return convertView;
		}
	}
}
