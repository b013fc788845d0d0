/*
 * Shows a searchable list of supplier rows from the local qfact table and runs per-row actions on
 * them. Every query hands its Cursor to updateListView, which rebuilds main_list and the adapter.
 * The click, long-click and dialog listeners then read main_list at intItemSelected and share the
 * supplier number through edno. The launch extra "mode" picks the start path: SEARCH lists up to
 * 300 rows, and any other value searches for the passed key. In SEARCHEDGOBACK mode a single match
 * or a saved edit is returned to the caller through setResult, and the screen finishes.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlelio.adapter.MyAdapter1;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QRep_02;
import com.zenlelio.lib.Qsms_one;
import com.zenlelio.lib.SocketAsyncTask;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Qfactff extends Activity {
	private final int RESULT_QFACT = 7777;
	private final int RESULT_GALLERYO = 5566;


	/**
	 * Read when the activity object is built and split on "!&!". updateListView indexes it with
	 * each row's TRADETYPE column.
	 */
	private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");

	/**
	 * Compared against the "mode" extra. Only SEARCH loads the default list; every other value,
	 * NORMAL included, takes the search-by-key path in onCreate.
	 */
	public interface QFactfMode {
		int NORMAL = 0;
		int SEARCH = 1;//搜尋
		int SEARCHEDGOBACK = 2;
	}

	private ListView mListView;
	private EditText edSearch01;
	private ImageButton mImageBt_search, mImageBt_callback;
	private Button mBtn_photo,mBtn_new,mBtn_exit;

	/**
	 * Set to "10" in onCreate and passed to QHis as an int.
	 */
	String mKind = null;

	String mDept = Utilis.getIni(this, "SYS", "DEPT", 6);//使用的部門
	/**
	 * Shared by nearly every handler and overwritten by clicks, long-clicks, the export loop and
	 * activity results. A dialog listener acts on whatever value was written last.
	 */
	private String edno;//廠商編號
	StringBuffer Bufstr = new StringBuffer();
	private String sepa="\r\n";
	private final String[] pKind = Utilis.getIni(this, "SYS", "CKIND", 9).split("!&!");//類型名稱;
	/**
	 * With 10, nKind/10-1 gives index 0 into pKind for the title, and nKind/10 gives index 1 for
	 * the putIni calls.
	 */
	int nKind = 10;//客戶分類代碼
	/**
	 * Zero makes a delete remove the row outright. Any other value marks it STATE '2' and calls
	 * the DBCloud sync.
	 */
	int of_line =Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3)) ;
	int aPart = 0;
	/**
	 * Export menu: 0 exports the rows on screen and 1 exports every non-deleted row. Index 2 has
	 * no case in the handler, so it only closes the dialog.
	 */
	private String[] MenuOpt = {"畫面的廠商資料","所有的廠商資料","返回"};
	/**
	 * mCountryList, mCountryIdList and mCountryIcon are parallel lists in qc_country _ID order.
	 * The same index gives one country's name, id and icon.
	 */
	private ArrayList<String> mCountryList = new ArrayList<String>();//存放國家名稱
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();//存放國家的代碼ID
	private ArrayList<String> mCountryIcon = new ArrayList<String>();//存放國家圖案
	
	/**
	 * Rebuilt by updateListView, so its positions match the ListView positions used by the click
	 * handlers.
	 */
	private List<HashMap<String, Object>> main_list = null;
	private MyAdapter1 mMyAdapter;

	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();//取得SD卡內容
	String pathName = "/zenlelio";
	int mMode =QFactfMode.SEARCH,mCountryId=0;
	/**
	 * records holds the row count of the last cursor shown or searched. mListener1 offers delete
	 * only when it is above 1.
	 */
	int nMode =QFactfMode.SEARCH,records=0;//記錄筆數
	String myFilePath = SD_PATH+pathName+"/fact_report.csv";
	Bundle bundle;
	/**
	 * -1 means nothing is selected. updateListView scrolls to this position only when it is within
	 * the new row count.
	 */
	private  int intItemSelected=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custf);//設置頁面Layout
		nKind = 10;
		mKind = ""+nKind;
		// The three extras set the start mode, the optional country filter and the supplier key to
		// search for or pass on.
		nMode =getIntent().getIntExtra("mode", QFactfMode.SEARCH);
		mCountryId =getIntent().getIntExtra("countryid", 0);
		edno =getIntent().getStringExtra("qfact_key");
		aPart = 0;
		LinearLayout mPicBG = (LinearLayout) findViewById(R.id.layout_main);
		//設置背景
		mPicBG.setBackgroundResource(R.drawable.picbg);

		// Because nKind is 10, the title always uses pKind[0].
		this.setTitle(getResources().getText(R.string.app_name).toString()+pKind[nKind/10-1]+"流覽");
		//取得物件
		edSearch01 = (EditText) findViewById(R.id.edSearch2);
		mListView = (ListView) findViewById(R.id.mylistView1);
		mImageBt_search = (ImageButton) findViewById(R.id.imageButton21);
		mImageBt_callback = (ImageButton) findViewById(R.id.imageButton22);
		mBtn_photo = (Button) findViewById(R.id.btn_photo);
		mBtn_new = (Button) findViewById(R.id.btn_new);
		mBtn_exit = (Button) findViewById(R.id.btn_exit);
		//讀取國家資料
		getCountryData(Qfactff.this);
		StringBuffer mySqlBuf = new StringBuffer();
		// If the default query finds no rows, AddCompany opens in mode 0 so a first record can be
		// created.
		if (nMode == QFactfMode.SEARCH) {
			SQLiteDatabase db = Utilis.getDB(this);
			
			mySqlBuf.append("select * from qfact WHERE  STATE<>'2'");
			// A country id of 0 means no country filter.
			if (mCountryId!=0) {
				mySqlBuf.append(" and COUNTRY='"+mCountryId+"'");
			}
			mySqlBuf.append(" order by FACTNO LIMIT 300");
			Cursor maincs = db.rawQuery(mySqlBuf.toString(), null);
			if (maincs.getCount() > 0) {
				updateListView(this, maincs);
			} else {
				Intent intent = new Intent();
				intent.putExtra("mode", 0);
				intent.putExtra("factno", edno);
				intent.setClass(Qfactff.this, AddCompany.class);
				startActivityForResult(intent,RESULT_QFACT);
			}
			maincs.close();
			db.close();
		}else {
            // The text watcher is attached further down, so these two setText calls do not trigger
            // a search themselves. searched is called explicitly instead.
            edSearch01.setText(edno);
            searched();
			edSearch01.setText("");
		}
		
		//重新載入全部廠商
		mImageBt_callback.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				SQLiteDatabase db = Utilis.getDB(Qfactff.this);
				StringBuffer mySqlBuf = new StringBuffer();
				mySqlBuf.append("select * from qfact where state<>'2' order by FACTNO LIMIT 300");
				Cursor cs = db.rawQuery(mySqlBuf.toString(), null);
				if (cs.getCount() > 0) {
					intItemSelected = 0;
					updateListView(Qfactff.this, cs);
				}
				db.close();
				cs.close();
			}
		});
		edSearch01.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				event.getAction();
				return false;
			}
		});
		// Every text change runs searched. Clearing the field does not wipe the list, because
		// searched does nothing on empty text.
		edSearch01.addTextChangedListener(watcherSearched);

		mImageBt_search.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!edSearch01.hasFocusable()){edSearch01.setVisibility(View.VISIBLE);}
				// After a search the field is cleared. The resulting empty-text watcher call
				// changes nothing.
				if(edSearch01.length()>0){
					searched();
					edSearch01.setText("");
				}
			}
		});
		// Opens AddCompany in create mode (0); its result comes back through onActivityResult
		// under RESULT_QFACT.
		mBtn_new.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mode", 0);
				intent.putExtra("factno", edno);
				intent.setClass(Qfactff.this, AddCompany.class);
				startActivityForResult(intent,RESULT_QFACT);
			}
		});
		mBtn_exit.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Builds a semicolon-separated export with a header of ten fields, and each data line
		// carries the same ten selected columns. A NULL column is appended by StringBuffer as the
		// text "null".
		mBtn_photo.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳出訊息視窗
				DialogUtilis.showDialog(Qfactff.this, "請選擇輸出的內容", -1, MenuOpt, new IDialog() {
					@Override
					public void onDialogFinish(int which, String message){
						SQLiteDatabase db = Utilis.getDB(Qfactff.this);
						// Empties the shared buffer so an earlier export is never repeated.
						Bufstr.delete(0, Bufstr.toString().length());
						switch (which){
							case 0:
								// Re-queries each listed supplier by FACTNO so the export carries
								// the country name from the join. This loop leaves edno set to the
								// last row's number.
								if(main_list!=null && main_list.size()>0){
									Bufstr.append("國家;廠商編號;廠商名稱;手機;GMAIL;MSN;折數%;電郵;地址;備註;\r\n");
									for(int x=0;x<main_list.size();x++){
										HashMap<String, Object> mapm = (HashMap<String, Object>)main_list.get(x) ;
										edno = (String) mapm.get("tv_no");//廠商編號
										StringBuffer buf1 = new StringBuffer();
										buf1.append("select qc_country.NAME,qfact.FACTNO,qfact.FACTNAME,")
												.append("qfact.MOBIL,qfact.GMAIL,qfact.MSN,qfact.DISCOUNT,qfact.EMAIL,qfact.ADDRESS,qfact.PS");
										buf1.append(" from qfact left join qc_country on (qfact.country=qc_country._ID) where qfact.FACTNO=? and qfact.STATE<>2 order by qfact.COUNTRY,qfact.FACTNO ");
										Cursor cs1 = db.rawQuery(buf1.toString(), new String[]{String.valueOf(edno)});
										if (cs1.getCount() > 0) {
											cs1.moveToFirst();
											// Ten columns, matching the SELECT list and the
											// header.
											for(int y=0;y<10;y++) {
												Bufstr.append(cs1.getString(y)).append(";");
											}
											Bufstr.append("\r\n");
										}
										cs1.close();
									}
									outPut_bufStr();
								}
								break;
							// Every row with STATE not 2, ordered by country then supplier number.
							// The header is written only when at least one row exists.
							case 1:
								StringBuffer buf1 = new StringBuffer();
								Bufstr.delete(0, Bufstr.toString().length());
								buf1.append("select qc_country.NAME,qfact.FACTNO,qfact.FACTNAME,")
										.append("qfact.MOBIL,qfact.GMAIL,qfact.MSN,qfact.DISCOUNT,qfact.EMAIL,qfact.ADDRESS,qfact.PS");
								buf1.append(" from qfact left join qc_country on (qfact.country=qc_country._ID) where qfact.STATE<>2 order by qfact.COUNTRY,qfact.FACTNO ");
								Cursor cs1 = db.rawQuery(buf1.toString(), null);
								if (cs1.getCount() > 0) {
									Bufstr.append("國家;廠商編號;廠商名稱;手機;GMAIL;MSN;折數%;電郵;地址;備註;\r\n");
									while (cs1.moveToNext()) {
										for(int x=0;x<10;x++) {
											Bufstr.append(cs1.getString(x)).append(";");
										}
										Bufstr.append("\r\n");
									}
									outPut_bufStr();
								}
								cs1.close();
								Bufstr.delete(0, Bufstr.toString().length());
								break;
						}
						db.close();
					}
				});
				//將關閉視窗後的資料，存到位置
				if (Bufstr.toString().length() > 0) {
					try {
						Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));//UTF-8編碼
						try {
							out.write(Bufstr.toString());
						} finally {
							out.close();
						}
					} catch (Exception e) {
					}
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("image/jpeg");
					Uri U = FileProvider.getUriForFile(Qfactff.this, Qfactff.this.getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
					String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=PRINTER_KEY";
					send.putExtra(Intent.ACTION_SENDTO, uriText);
					send.putExtra(Intent.EXTRA_STREAM, U);
					startActivity(Intent.createChooser(send, uriText));
				}
				Bufstr.delete(0, Bufstr.toString().length());
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The long-click menu acts on the supplier number (tv_no). Returning true keeps
				// the plain item click from firing as well.
				intItemSelected = arg2;
				HashMap<String, Object> map = (HashMap<String, Object>) main_list.get(intItemSelected);
				//取出資料
				edno = (String) map.get("tv_no");//廠商編號
				//跳出訊息視窗
				String[] dlgMenu = {getResources().getText(R.string.str_edit_it).toString(),
						getResources().getText(R.string.str_del_it).toString()};
				new AlertDialog.Builder(Qfactff.this)
						.setTitle(edno)
						.setItems(dlgMenu, mListener1)
						.setPositiveButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				intItemSelected = position;
				HashMap<String, Object> map = (HashMap<String, Object>) main_list.get(intItemSelected);
				//取出資料
				edno = (String) map.get("tv_name");
				//跳出訊息視窗
				String[] dlgMenu = {getResources().getText(R.string.str_f_9).toString(),
						getResources().getText(R.string.str_f_1).toString(),
						getResources().getText(R.string.str_f_2).toString(),
						getResources().getText(R.string.str_f_3).toString(),
						getResources().getText(R.string.str_f_4).toString(),
						getResources().getText(R.string.str_f_5).toString(),
						getResources().getText(R.string.str_f_6).toString(),
						getResources().getText(R.string.str_f_17).toString(),
						getResources().getText(R.string.str_f_18).toString(),
						getResources().getText(R.string.str_f_0).toString(),"列印名條"};

				new AlertDialog.Builder(Qfactff.this)
						.setTitle(edno)
						.setItems(dlgMenu, mListener3)
						.setPositiveButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
			}
		});
		
	}//end of create
	//寫出檔案
	private void outPut_bufStr() {
		if (Bufstr.toString().length() > 0) {
			try {
				Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath), "UTF-8"));//UTF-8編碼
				try {
					out.write(Bufstr.toString());
				} finally {
					out.close();
				}
			} catch (Exception e) {
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/jpeg");
			Uri U = FileProvider.getUriForFile(Qfactff.this, getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
			String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=PRINTER_KEY";
			send.putExtra(Intent.ACTION_SENDTO, uriText);
			send.putExtra(Intent.EXTRA_STREAM, U);
			startActivity(Intent.createChooser(send, uriText));
		}
	}

	//取得返回資料
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		Intent intentS;
		// Only RESULT_QFACT results with RESULT_OK and qfact_modify 1 are handled. Anything else
		// leaves the list as it was.
		switch (requestCode) {//判斷requestCode
			case RESULT_QFACT://
				if (resultCode == RESULT_OK) {//判斷Result Code
					int nMod = dataR.getIntExtra("qfact_modify",0);
					if(nMod ==1){//寫入
						edno = dataR.getStringExtra("qfact_key");
						// In SEARCHEDGOBACK mode the saved key goes straight back to the caller.
						// Otherwise the list shrinks to just the saved row.
						if (nMode == QFactfMode.SEARCHEDGOBACK) {
							//更新資料
							intentS = new Intent();
							intentS.putExtra("qfact_key", edno);
							setResult(RESULT_OK, intentS);
							finish();
						}else {
							Toast.makeText(Qfactff.this, "傳回的廠商代號:"+edno, Toast.LENGTH_SHORT).show();
							SQLiteDatabase db = Utilis.getDB(Qfactff.this);
							StringBuffer mySqlBuf = new StringBuffer();
							mySqlBuf.append("select * from qfact  where state<>'2'");
							mySqlBuf.append(" and FACTNO=? order by FACTNO LIMIT 300");
							Cursor maincs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(edno)});
							if (maincs.getCount() > 0) {
								updateListView(Qfactff.this, maincs);
							}
							maincs.close();
							db.close();
						}
					}
				}
				break;
		}
	}
	private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// Before editing, every EMPID value other than '0' or '1' (NULL and 'nul'
				// included) is set to '1' across the whole table.
				case 0://修改
                    //將無值的情況塞'1'
                    SQLiteDatabase db = Utilis.getDB(Qfactff.this);
                    db.execSQL("update QFACT set EMPID='1' where EMPID isnull or EMPID='nul' or (EMPID<>'0' and EMPID<>'1')");
                    db.close();
					Intent intent = new Intent();
					intent.putExtra("mode", 1);//修改
					intent.putExtra("factno", edno);
					intent.setClass(Qfactff.this, AddCompany.class);
					startActivityForResult(intent,RESULT_QFACT);
					break;
				case 1:
				    // The delete confirmation appears only when the last query returned more than
				    // one row. With a single row listed, choosing delete does nothing.
				    if(records>1){
                        String[] dlgMenu = {getResources().getText(R.string.str_delok).toString(),
                                getResources().getText(R.string.str_delno).toString()};
                        new AlertDialog.Builder(Qfactff.this).setTitle(edno).setItems(dlgMenu,	mListener2)
                                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();

                    }
					break;
			}
		}
	};
	private DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {//刪除與否
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// Confirmed delete of edno. Afterwards the list reloads, or AddCompany opens in
				// create mode if no live rows remain. Any exception shows the failure toast
				// instead.
				case 0:
					try {
						SQLiteDatabase db = Utilis.getDB(Qfactff.this);
						if(of_line==0){
							db.execSQL("delete from qfact where FACTNO =?", new Object[]{String.valueOf(edno)});
						}else{//標記為刪除並同步
							db.execSQL("update qfact set STATE='2' where FACTNO =?", new Object[]{String.valueOf(edno)});
							DBCloud.aa1_aa0_qfact(Qfactff.this);
						}
						Toast.makeText(Qfactff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();                //更新資料
						StringBuffer mySqlBuf = new StringBuffer();
						mySqlBuf.append("select * from qfact where state<>'2' order by FACTNO LIMIT 300");
						Cursor cs = db.rawQuery(mySqlBuf.toString(), null);
						if (cs.getCount() > 0) {
							// This checks the count from before the reload, since records is only
							// updated inside updateListView.
							if(records>0){
								updateListView(Qfactff.this, cs);
							}
						}else{//去建檔新資料
                            Intent intent = new Intent();
                            intent.putExtra("mode", 0);
                            intent.putExtra("factno", edno);
                            intent.setClass(Qfactff.this, AddCompany.class);
                            startActivityForResult(intent,RESULT_QFACT);
                        }
						db.close();
						cs.close();
					} catch (Exception e1) {
						Toast.makeText(Qfactff.this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
						e1.printStackTrace();
					}
					break;
				case 1:
					break;
			}
		}
	};

	private DialogInterface.OnClickListener mListener3 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
			String myFileRes = SD_PATH + pathName + "/cu_albun.lst";
			HashMap<String, Object> map = (HashMap<String, Object>) main_list.get(intItemSelected);
			ArrayList<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> maps = new HashMap<String, Object>();

			edno = (String) map.get("tv_no");            //取出資料
			SQLiteDatabase db = Utilis.getDB(Qfactff.this);
			StringBuffer mBuf = new StringBuffer();
			StringBuffer sPrintB = new StringBuffer();
			mBuf.append("select * from qfact where FACTNO=?");
			Cursor cs = db.rawQuery(mBuf.toString(), new String[]{String.valueOf(edno)});
			cs.moveToFirst();
			String edname = cs.getString(cs.getColumnIndex("FACTNAME"));
			String edemail= cs.getString(cs.getColumnIndex("EMAIL")) ;
			String edmobil= cs.getString(cs.getColumnIndex("MOBIL")) ;
			String edaddress= cs.getString(cs.getColumnIndex("ADDRESS")) ;
			String edps= cs.getString(cs.getColumnIndex("PS")) ;
			cs.close();
			db.close();
			switch (which){
				// Returns the supplier number and mobile to the caller and closes the screen.
				case 0:
					intent.putExtra("mode", 0);
					intent.putExtra("qfact_key", edno);
					intent.putExtra("fact_ph", edmobil);
					setResult(RESULT_OK, intent);
					finish();
					break;
				// Runs only when a mobile number exists. A one-entry list is serialized to
				// cu_albun.lst with ObjectOutputStream, and its path plus ",sms" is passed to
				// Qsms_one under "Qsms". The size checks always pass, since one map was just
				// added.
				case 1://傳送簡訊
					if(edmobil!=null && edmobil.length()>0) {
						String s1 = "ename",s2="emobil",s3="eemail",s4="ebars",s5="epics",s6="Qsms";
						maps.put("eno", edno);
						maps.put(s1, edname);
						maps.put(s2, edmobil);
						maps.put(s3, edemail);
						maps.put(s4, "");
						maps.put(s5, "");
						albun_list.add(maps);
						if (albun_list.size() > 0) {
							try {
								FileOutputStream istream = new FileOutputStream(myFileRes);
								ObjectOutputStream os = new ObjectOutputStream(istream);
								if (albun_list.size() > 0) {
									os.writeObject(albun_list);
								}
								os.close();
								istream.close();
							} catch (Exception e) {
							}
							bundle = new Bundle();
							bundle.putString(s6, myFileRes+",sms");
							intent.setClass(Qfactff.this, Qsms_one.class);//Qsms
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				break;
				case 2://傳送電郵
					// indexOf("@")>0 requires at least one character before the '@': "a@b" passes,
					// "@b" fails. The file path is passed with the suffix ",email".
					if(edemail!=null && edemail.length()>0 && edemail.indexOf("@")>0) {
						maps.put("eno", edno);
						maps.put("ename", edname);
						maps.put("emobil", edmobil);
						maps.put("eemail", edemail);
						maps.put("ebars", "");
						maps.put("epics", "");
						albun_list.add(maps);
						if (albun_list.size() > 0) {
							try {
								FileOutputStream istream = new FileOutputStream(myFileRes);
								ObjectOutputStream os = new ObjectOutputStream(istream);
								if (albun_list.size() > 0) {
									os.writeObject(albun_list);
								}
								os.close();
								istream.close();
							} catch (Exception e) {
							}
							bundle = new Bundle();
							bundle.putString("Qsms", myFileRes+",email");
							intent.setClass(Qfactff.this, Qsms_one.class);//Qsms
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
					break;
				case 3:
					// Opens QRep_02 with the department, report code 10 and this supplier as the
					// user.
					intent.putExtra("QRep_Dept", mDept);
					intent.putExtra("QRep_02", 10);
					intent.putExtra("QRep_who", "QFactff");
					intent.putExtra("QRep_user", edno);
					intent.setClass(Qfactff.this, QRep_02.class);
					startActivity(intent);
					break;
				case 4:
					intent.putExtra("QHis_kind", Utilis.toInt(mKind));
					intent.putExtra("QHis_mode", 0);
					intent.putExtra("QHis_User", edno);
					intent.putExtra("QHis_Goods", "");
					intent.setClass(Qfactff.this, QHis.class);
					startActivity(intent);
					break;
				case 5://預設為交易對象
					// Saves the number and name under section INIH at index nKind/10, which is 1.
					Utilis.putIni(Qfactff.this, "INIH", "USER", edno, nKind/10);
					Utilis.putIni(Qfactff.this, "INIH", "USERNAME", edname, nKind/10);
					Toast.makeText(Qfactff.this, edno+"/"+edname+"  成功預設為交易對象", Toast.LENGTH_SHORT).show();
					break;
				case 6: {//寫出並傳送條碼資料
					// Builds printer command lines, each ended with \r\n. The same text is saved
					// to a file and sent to the barcode printer address in BAR_IP fields 2 and 3.
					// A file write failure is only logged, and the socket send still runs.
					sPrintB.delete(0, sPrintB.toString().length());
					sPrintB.append("^KQCUST"+sepa);
					sPrintB.append(edno+"/"+edname+sepa);
					sPrintB.append("$"+edno+sepa);
					sPrintB.append("M:"+edmobil+sepa);
					sPrintB.append("E: "+edemail+sepa);
					sPrintB.append("W:"+edaddress+sepa);
					sPrintB.append("PS:"+edps+sepa);
					sPrintB.append("E"+sepa);
					sPrintB.append("~P1"+sepa);
					String batchFile = SD_PATH + Utilis.getIni(Qfactff.this, "SYS", "YEAR", 6) + File.separator + "zenlelio_barprint.txt";
					File myFile = new File(batchFile);
					try {
						BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
						if (sPrintB.toString() != null && sPrintB.toString().length() > 0) {
							bw.write(sPrintB.toString());
						}
						bw.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					String address = Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 2);
					int port = Utilis.toInt(Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 3));
					// SocketAsyncTask reports success or failure to this callback, which shows the
					// matching toast.
					SocketAsyncTask task = new SocketAsyncTask(address, port, sPrintB.toString(), success -> {
						if (success) {
							Toast.makeText(Qfactff.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(Qfactff.this, "傳送失敗", Toast.LENGTH_LONG).show();
						}
					});
					task.execute();
					break;
				}
				case 9://撥打電話
					// ACTION_VIEW with a tel: URI opens the dialer with the number; it does not
					// place the call.
					if(edmobil!=null && edmobil.length()>0) {
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("tel:" + edmobil));
						startActivity(intent);
					}
					break;
				case 10:
					// Builds a shipping-label layout with the supplier and the company details
					// from the USER settings. The label goes to the printer in BAR_IP fields 4 and
					// 5, not the fields 2 and 3 used by case 6.
					mBuf.delete(0, mBuf.toString().length());
					sPrintB.delete(0, sPrintB.toString().length());
					sPrintB.append("^Q230,0,0"+sepa);
					sPrintB.append("^W56"+sepa+"^H10"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa+"^O0"+sepa+"^D0"
							+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+
							"Th:m:s"+sepa);
					sPrintB.append("AZ,320,98,6,6,0,1," + edno+"-"+edname+" 收" +sepa);
					sPrintB.append("AZ,424,96,2,2,0,1," + edaddress +"-"+edmobil+ " 收" +sepa);
					sPrintB.append("AZ,96,266,3,3,0,1,"+Utilis.getIni(Qfactff.this, "USER", "COMPANY", 1) + "/" +Utilis.getIni(Qfactff.this, "USER", "COMPANY", 4)+"寄" +sepa);
					sPrintB.append("E"+sepa);
					if (sPrintB.toString().length() > 0) {
						String address = Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 4);
						int port = Utilis.toInt(Utilis.getIni(Qfactff.this, "SYS", "BAR_IP", 5));
						SocketAsyncTask task = new SocketAsyncTask(address, port, sPrintB.toString(), success -> {
                            if (success) {
								Toast.makeText(Qfactff.this, "已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();                        // Handle success
                            } else {
								Toast.makeText(Qfactff.this, "傳送失敗", Toast.LENGTH_LONG).show();                        // Handle failure
                            }
                        });
						task.execute();
					}

					break;
			}
		}
	};

	/**
	 * Tries FACTNO, then FACTNAME, MOBIL, EMAIL and PS, each with LIKE on the trimmed text wrapped
	 * in %, and stops at the first query with rows. For example, "0912" with no number or name
	 * match but a matching mobile stops at the third query. With no match the list is left
	 * unchanged. records becomes 0 in that case, or else the last query's count.
	 */
	private void searched(){
	    if(edSearch01.getText().toString().length()>0){
            boolean catched = false;
            SQLiteDatabase db = Utilis.getDB(Qfactff.this);
            StringBuffer mySqlBuf = new StringBuffer();
            mySqlBuf.append("select * from qfact");
            mySqlBuf.append(" where FACTNO  like ?");
			if (mCountryId!=0) {
				mySqlBuf.append(" and COUNTRY='" + mCountryId + "'");
			}
            mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edSearch01.getText().toString().trim() + "%"});
            if (cs.getCount() > 0) {
                catched = true;
            }
            if (!catched) {//找不到依廠商名
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                mySqlBuf.append("select * from qfact");
                mySqlBuf.append(" where  FACTNAME  like ?");
				if (mCountryId!=0) {
					mySqlBuf.append(" and COUNTRY='" + mCountryId + "'");
				}
				mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
                cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edSearch01.getText().toString().trim() + "%"});
                if (cs.getCount() > 0) {
                    catched = true;
                }
            }
            if (!catched) {//找不到手機
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                mySqlBuf.append("select * from qfact");
                mySqlBuf.append(" where MOBIL  like ?");
				if (mCountryId!=0) {
					mySqlBuf.append(" and COUNTRY='" + mCountryId + "'");
				}
				mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
                cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edSearch01.getText().toString().trim() + "%"});
                if (cs.getCount() > 0) {
                    catched = true;
                }
            }
            if (!catched) {//找不到電郵
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                mySqlBuf.append("select * from qfact");
                mySqlBuf.append(" where EMAIL  like ?");
				if (mCountryId!=0) {
					mySqlBuf.append(" and COUNTRY='" + mCountryId + "'");
				}
				mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
                cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edSearch01.getText().toString().trim() + "%"});
                if (cs.getCount() > 0) {
                    catched = true;
                }
            }
            if (!catched) {//備註
                mySqlBuf.delete(0, mySqlBuf.toString().length());
                mySqlBuf.append("select * from qfact");
                mySqlBuf.append(" where PS  like ?");
				if (mCountryId!=0) {
					mySqlBuf.append(" and COUNTRY='" + mCountryId + "'");
				}
				mySqlBuf.append(" and STATE<>'2' order by FACTNO LIMIT 300");
                cs = db.rawQuery(mySqlBuf.toString(), new String[]{"%" + edSearch01.getText().toString().trim() + "%"});
                if (cs.getCount() > 0) {
                    catched = true;
                }
            }
            records = cs.getCount();
            if (catched) {
                // In SEARCHEDGOBACK mode a single match is returned to the caller without showing
                // the list.
                if (nMode == QFactfMode.SEARCHEDGOBACK && records==1) {//只有一筆時直接傳回
                    Intent intentS = new Intent();
                    cs.moveToFirst();
                    intentS.putExtra("qfact_key", cs.getString(cs.getColumnIndex("FACTNO")));
                    setResult(RESULT_OK, intentS);
                    db.close();
                    cs.close();
                    finish();
                }else {
                    updateListView(this, cs);
                }
            }
            db.close();
            cs.close();
        }
    }
	/**
	 * Search text
	 */
	private TextWatcher watcherSearched = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			searched();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	//讀取國家資料----------------------------
	public void getCountryData(Context context) {
		// Clears and refills the three parallel country lists in _ID order. An exception while
		// reading is swallowed and leaves the lists partly filled.
		if (mCountryIdList!=null) mCountryIdList.clear();
		if (mCountryList!=null) mCountryList.clear();
		if (mCountryIcon!=null) mCountryIcon.clear();
		
	    SQLiteDatabase db = Utilis.getDB(context);
	    Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
	    try {
	        if ((cursor != null) && (cursor.getCount()>0)) {
	            cursor.moveToFirst();
	            int id,x=0;
	            String pic,name;
	            while (x<cursor.getCount()) {
	                id = cursor.getInt(cursor.getColumnIndex("_ID"));
	                pic = cursor.getString(cursor.getColumnIndex("PIC"));
	                name = cursor.getString(cursor.getColumnIndex("NAME"));
	                mCountryIdList.add(id);
	                mCountryIcon.add(pic);
	                mCountryList.add(name);
	                cursor.moveToNext();
	                x++;
	            }
	        }
	    }catch (Exception e) {
	    }
	    db.close();
	    cursor.close();
	}	
	    
	/**
	 * Reads rows with moveToNext, so the cursor must still be before its first row, as rawQuery
	 * returns it. An empty cursor keeps the previous main_list and adapter. The adapter is rebuilt
	 * and set once per row, so the last one set holds every row.
	 */
	private void updateListView(Context context,Cursor cs) {
		int record =0;
		if (cs.getCount() > 0) {
			main_list = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = null;
			while (cs.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put("tv_no", cs.getString(cs.getColumnIndex("FACTNO"))); //廠商編號
				map.put("tv_name", cs.getString(cs.getColumnIndex("FACTNAME"))); //名稱
				map.put("tv_email", cs.getString(cs.getColumnIndex("ADDRESS"))); //地址
				map.put("tv_bankname", cs.getString(cs.getColumnIndex("BANKNAME")));
				map.put("tv_mobil", cs.getString(cs.getColumnIndex("MOBIL")));
				int gtrade= cs.getInt(cs.getColumnIndex("TRADETYPE"));
				// For example, TRADETYPE 1 and DISCOUNT 90 give tradeStr[1] + "(90)" + the
				// str_discount text.
				map.put("tv_trade", tradeStr[gtrade]+"("+cs.getString(cs.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount)); //客戶類型
				map.put("iv_pics", null);
				//國家圖案
				int cindex = mCountryIdList.indexOf(cs.getInt(cs.getColumnIndex("COUNTRY")));
				if (cindex>=0) {
					map.put("iv_country", mCountryIcon.get(cindex));
				}else {
					map.put("iv_country", null);
				}
				map.put("tv_picn", cs.getString(cs.getColumnIndex("PIC"))); //圖片
				main_list.add(map);
				mMyAdapter = new MyAdapter1(context,main_list,	
					new String[] { "tv_no","tv_name","tv_email","tv_bankname","tv_mobil","tv_trade","iv_pics","iv_country","tv_picn" }, 
					new int[] { R.id.textview,R.id.textview2,R.id.textview5,R.id.textview6,R.id.textview7,R.id.textview1,R.id.imageView1,R.id.imageView2,0 });
				mListView.setAdapter(mMyAdapter);
				record++;
			}
			mMyAdapter.notifyDataSetChanged();//更新用戶界面
		}
		records = cs.getCount();
		if (intItemSelected>=0 && intItemSelected<records){
			mListView.setSelection(intItemSelected);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the foreground, including just after onCreate.
		DBCloud.aa0_aa1_auto_qfact(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
