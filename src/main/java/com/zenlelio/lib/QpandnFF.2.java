package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.File;

public class QpandnFF extends Activity {
	/**
	 * This array is static, so every instance of this activity shares the values written in
	 * onCreate.
	 */
	private static final String[] deptStr = { "", "", "", "", "", "", "", "", "" };
	int Wheight;
	int Wwidth;
	RepData datas;
	Button mBTaadm;
	Button mBTaadn;
	Button mBTaim;
	Button mBTain;
	Button mBTastkm;
	Button mBTastkn;
	Button mBTastm;
	Button mBTastn;
	String[] menu_E;
	String[] menu_LE;
	EditText pInput;
	ReportAdapter mAdapter = null;
	String goodO = "";
	String aExtWord = "";
	int tabless = 8;
	int nPart = 0;
	int nDept = 1;
	int nTradetype = 5;
	int nPandnK = 0;
	int nKind = 1;
	int locations = 0;
	int nCondition = 0;
	int nState = 0;
	ListView mListView = null;
	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	int tableHeight = 30;
	String aInput = null;
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "zenlelio/data/20123/qmtrio.sdb";
	String Ldate = "2012-03-14";
	String Ddate = null;
	String[] mTradeTypeStr = { "外幣價", "成本價", "中盤價", "批發價", "網購價", "零售價", "歷史價" };
	String mWho = null;
	String mWhoName = null;
	String mItem = null;
	String mItemName = null;
	private TextWatcher watcherPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pandnf);
		setTitle(getString(R.string.app_name_version));

		lTableView = (LinearLayout) findViewById(R.id.tableview);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		Wheight = getWindowManager().getDefaultDisplay().getHeight();
		Wwidth = getWindowManager().getDefaultDisplay().getWidth();
		// One table row is a 22nd of the screen height, for example 1280 / 22 = 58 pixels.
		tableHeight = Wheight / 22;
		// Up to 800 pixels wide, a column takes about 80 pixels plus two extra columns (800 gives
		// 12). Wider screens use 120 pixels plus one (1280 gives 11).
		if (Wwidth <= 800) {
			tabless = (Wwidth / 80) + 2;
		} else {
			tabless = (Wwidth / 120) + 1;
		}
		// Dept String
		String[] bttns = Utilis.getIni(this, "SYS", "DEPT", 9).split(",");
		for (int i = 0; i < 9; i++) {
			deptStr[i] = bttns[i];
		}
		// nPart becomes 1 only when entries 0 and 5 differ, ignoring case.
		if (deptStr[0].equalsIgnoreCase(deptStr[5]) == false) {
			nPart = 1;
		}

		// Spinner
		ArrayAdapter<CharSequence> adapterAccount = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, mTradeTypeStr);
		adapterAccount
				.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner SpinPri = (Spinner) findViewById(R.id.spinner_pri);
		SpinPri.setAdapter(adapterAccount);
		SpinPri.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView adapterView, View view, int position,
					long id) {
				nTradetype = position;
				// Position 0 (外幣價) is not used as a trade type and maps to 1, so after any
				// selection nTradetype is between 1 and 6.
				if (nTradetype <= 0) {
					nTradetype = 1;
				}
				reCountBG();
			}

			@Override
			public void onNothingSelected(AdapterView adapterView) {
			}
		});

		// nPandnK still holds its initial 0 here, so radioP0 is the one checked.
		if (nPandnK == 0) {
			((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP0);
		} else if (nPandnK == 1) {
			((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP1);
		} else {
			((RadioGroup) findViewById(R.id.GroupP)).check(R.id.radioP2);
		}

		// Button
		((LinearLayout) findViewById(R.id.layout_deptpndn))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_aapndn))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_factpndn))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.layout_exitpndn))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_pndnno))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_disc))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_dpndn))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_cmd))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_pdd))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_add))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_save))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_savein))
				.setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_reset))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit))
				.setOnClickListener(new MainClick());

		// Ainput
		((ImageButton) findViewById(R.id.pbtn_input))
				.setOnClickListener(new MainClick());
		((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
		pInput = (EditText) findViewById(R.id.pedIn);
		mBTain = (Button) findViewById(R.id.btn_ainn);
		mBTaim = (Button) findViewById(R.id.btn_ainm);
		mBTastn = (Button) findViewById(R.id.btn_astn);
		mBTastm = (Button) findViewById(R.id.btn_astm);
		mBTastkn = (Button) findViewById(R.id.btn_astkn);
		mBTastkm = (Button) findViewById(R.id.btn_astkm);
		mBTaadn = (Button) findViewById(R.id.btn_aadn);
		mBTaadm = (Button) findViewById(R.id.btn_aadm);

		((Button) findViewById(R.id.btn_disc)).addTextChangedListener(watcherPrice);

		// List
		mListView = (ListView) findViewById(R.id.list_pditem);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.GONE);

		getCountryData(this);
		getTypeData(this);

		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The long press is consumed only when a menu was shown; returning false
						// lets the normal item click run as well.
						boolean bb = false;
						locations = position;
						datas = (RepData) mAdapter.getItem(locations);
						mItem = datas.iFormdate;
						mItemName = datas.iGoods;
						if (nCondition == 2) {
							// In the group list iName holds two values joined by "~": index 0 goes
							// to Ldate and index 1 to Ddate, so a value without "~" throws here.
							String[] mDdate = datas.iName.split("~");
							mWho = datas.iFormdate;
							mWhoName = datas.iGoods;
							Ddate = mDdate[1];
							Ldate = mDdate[0];
							Utilis.runVibrate(QpandnFF.this);

							DialogUtilis.showDialog(QpandnFF.this, "請選擇以下功能", -1, menu_LE, new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									int Cc = 0;
									switch (pos) {
									case 0: // 刪盤點
										// A posted sheet (nState 2) can be deleted only when it is
										// not the newest posted sheet (state 2, ID 3) for this
										// user and department; if no such row exists, Cc stays 0
										// and nothing is deleted.
										if (nState == 2) {
											// Each handler opens its own connection to the
											// database file and closes it before returning.
											SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
											StringBuffer mySqlBuf = new StringBuffer();
											mySqlBuf.append("select PNDNADAY from qpandn where USER=? and PNDNFKIND=" + nDept);
											mySqlBuf.append(" and PNDNSTATE=2 and ID=3 order by PNDNADAY desc LIMIT 1");
											Cursor cs = mdb.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(mWho) });

											if (cs.getCount()>0) {
												cs.moveToFirst();
												if (Ddate.equalsIgnoreCase(cs.getString(0))) {
													Toast.makeText(QpandnFF.this, "這是最後歷史盤表,不可以刪除!!", Toast.LENGTH_SHORT).show();
												} else {
													Cc = 1;
												}
											}
											// The cursor is closed before the database it was read
											// from.
											cs.close();
											mdb.close();
										} else {
											Cc = 1;
										}

										if (Cc == 1) {
											DialogUtilis.showDialog(QpandnFF.this, "確定整張單刪除?", -1, new String[] { "取消刪除", datas.iGoods + "的盤點清冊  當真刪除!!" }, new IDialog() {
												@Override
												public void onDialogFinish(int pos, String choice) {
													switch (pos) {
													case 1: {
														SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
														StringBuffer SQLb = new StringBuffer();
														// Deletes every row of the sheet for this user,
														// department and day, then reloads the group list so
														// the removed sheet disappears.
														SQLb.append("delete from qpandn where USER=? and PNDNFKIND=" + nDept);
														SQLb.append(" and PNDNADAY=?");
														mdb.execSQL(SQLb.toString(), new Object[] { String.valueOf(mWho), Ddate });
														mdb.close();
														getGroupData(QpandnFF.this, mWho,nState);
														mAdapter.notifyDataSetChanged();
														break;
													}
													default:
														break;
													}
												}
											});
										}
										break;
									case 2:
										if (nState != 2) { // 未過帳
											DialogUtilis.showDialog(QpandnFF.this, "確定已盤好的要歸零,再重新盤點?", -1,
													new String[] { "取消歸零", "當真歸零!起手無回大丈夫!" }, new IDialog() {
														@Override
														public void onDialogFinish(int pos,
																String choice) {
															switch (pos) {
															case 1:
																zeroPin("", 1);
																break;
															default:
																break;
															}
														}
													});
										} else { // 已過帳
											DialogUtilis.showDialog(QpandnFF.this, "已過帳的歷史盤表,要取消過帳?", -1,
													new String[] { "返回", "當真取消過帳!起手無回大丈夫!" }, new IDialog() {
														@Override
														public void onDialogFinish(int pos,
																String choice) {
															switch (pos) {
															case 1: {
																SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
																StringBuffer SQLb = new StringBuffer();
																SQLb.append("select * from qpandn where USER=? and PNDNFKIND="+ nDept);
																SQLb.append(" and PNDNADAY=? and ID=3");
																mdb.execSQL(SQLb.toString(), new Object[] { String.valueOf(mWho), Ddate });
																mdb.close();
																break;
															}
															default:
																break;
															}
														}
													});
										}
										break;
									case 3: //轉完成盤點
										if (nState != 2) { // 未過帳
											DialogUtilis.showDialog(QpandnFF.this, "已盤同應盤量,先假設全部符合?", -1,
													new String[] { "返回", "當真讓已盤同應盤量!" }, new IDialog() {
														@Override
														public void onDialogFinish(int pos,
																String choice) {
															switch (pos) {
															case 1:
																zeroPin("", 2);
																break;
															default:
																break;
															}
														}
													});
										}
										break;
									case 4: // 此盤歸零
										if (nState != 2) { // 未過帳
											DialogUtilis
													.showDialog(
															QpandnFF.this,
															"確定暫盤要歸零,再重新盤點?",
															-1,
															new String[] { "取消歸零",
																	"當真歸零!起手無回大丈夫!" },
															new IDialog() {
																@Override
																public void onDialogFinish(
																		int pos,
																		String choice) {
																	switch (pos) {
																	case 1:
																		zeroPin("", 0);
																		break;
																	default:
																		break;
																	}
																}
															});
										} 
										break;
									case 5:
										zeroPin("",12);
										break;
									case 6: // 盤差過帳
										// Posting needs three conditions: the sheet is not yet
										// posted, the department is not 2, and iMoney carries no
										// "暫盤:" marker. Otherwise only the toast is shown.
										if (nState != 2&&nDept!=2&&datas.iMoney.indexOf("暫盤:")<0) { //未過帳
											DialogUtilis.showDialog(QpandnFF.this, "請選擇盤點過帳的方式:", -1,
													new String[] { 
														"盤差轉盤銷單", 
														"盤差轉盤退單",
														"實盤量轉雲端",
														"返回" },
													new IDialog() {
														@Override
														public void onDialogFinish(int pos, String choice) {
															switch (pos) {
															case 0: //盤差轉盤銷單
																// Department 1 posts with modes 0, 1 and 4; every
																// other department uses 2, 3 and 5 for the same
																// three choices.
																if (nDept == 1) {
																	SaveinQQ(datas, mWho, 0);
																} else {
																	SaveinQQ(datas, mWho, 2);
																}
																break;
															case 1:
																if (nDept == 1) {
																	SaveinQQ(datas, mWho, 1);
																} else {
																	SaveinQQ(datas, mWho, 3);
																}
																break;
															case 2:
																if (nDept == 1) {
																	SaveinQQ(datas, mWho, 4);
																} else {
																	SaveinQQ(datas, mWho, 5);
																}
																break;
															default:
																break;
															}
														}
											});
										} else {
											Toast.makeText(QpandnFF.this,mWho+" 盤點表,請檢查暫盤是否全部轉入已盤!! ",Toast.LENGTH_SHORT).show();
										}
										break;
									default:
										break;
									}
								}
							});
							bb = true;
						} else if (nCondition == 3 && nState != 2) {
							Utilis.runVibrate(QpandnFF.this);
							DialogUtilis.showDialog(QpandnFF.this, "請選擇以下功能", -1, menu_LE, new IDialog() {
								@Override
								public void onDialogFinish(int pos, String choice) {
									switch (pos) {
									case 0:
										zeroPin(datas.iFormdate, 0);
										break;
									case 1:
										zeroPin(datas.iFormdate, 1);
										break;
									case 2:
										zeroPin(datas.iFormdate, 2);
										break;
									default:
										break;
									}
								}
							});
							bb = true;
						}
						return bb;
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> myAdapterView, View v,
					int position, long id) {
				locations = position;
				datas = (RepData) mAdapter.getItem(locations);
				Utilis.runVibrate(QpandnFF.this);
				// In the detail view iFormdate is a goods number, not a user; only the DATA column
				// of the first matching row is displayed.
				if (nCondition == 3) {//找出盤點值
					goodO =datas.iFormdate;
					File fileQmtrio = new File(mDBPath);
					SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
					StringBuffer mSQL = new StringBuffer();
					mSQL.append("select * from qpandn where USER=? and PNDNADAY=?").append(" and PNDNFKIND="+ nDept);
					mSQL.append(" and GOODSNO=?");
					Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] { String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
					if (csm.getCount() > 0) {
						csm.moveToFirst();
						disPlayTable(csm.getString(csm.getColumnIndex("DATA")));
					}
					csm.close();
					mdb.close();
				} else {
					String[] mDdate = datas.iName.split("~");
					mWho = datas.iFormdate;
					mWhoName = datas.iGoods;
					Ddate = mDdate[1];
					Ldate = mDdate[0];
					DialogUtilis.showDialog(QpandnFF.this, "請選擇以下功能", -1, menu_E, new IDialog() {
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch (pos) {
							case 0:
								nKind = 0;
								break;
							case 1:
								nKind = 1; 
								break;
							case 2:
								nKind = 2; 
								break;
							case 3:
								nKind = 3; 
								break;
							case 4:
								nKind = 4; 
								break;
							case 5:
								nKind = 5; 
								break;
							case 6:
								nKind = 6; 
								break;
							case 7:
								nKind = 7; 
								break;
							case 8:
								nKind = -1; 
								break;
							default:
								break;
							}
							// Options 0 to 7 open the detail list with that kind. Any other
							// position leaves the earlier nKind, which is never negative at this
							// point, so the detail list still opens.
							if (nKind >= 0) {
								nCondition = 3;
								setCondition();
								aExtWord = "";
								getDetailData(QpandnFF.this, mWho);
								mAdapter.notifyDataSetChanged();
							} else if (nKind == -1) {
								nKind = 0;
							}
						}
					});
				}
			}
		});

		pInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bb = false;
				// Only the key-down of ENTER submits, so one press runs catched() once; the input
				// is upper-cased first and the event is consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					aInput = pInput.getText().toString().toUpperCase();
					catched();
					bb = true;
				}
				return bb;
			}
		});
		pInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pInput.getSelectionStart();
				}
			}
		});

		// Focus moving to the list is handed back to the input field, so typed or scanned input
		// keeps going there.
		mListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pInput.requestFocus();
				}
			}
		});

		// The screen starts in condition 0; the list is hidden until setCondition and the loaders
		// fill it.
		nCondition = 0;
		setCondition();
	}

	/**
	 * One list row. iFormdate holds a user id in the group view and a goods number in the detail
	 * view, and iName holds the "~"-joined range that is split into Ldate and Ddate.
	 */
	public class RepData {
		public String iMoney;
		public String iName;
		public String iCompany;
		public int iSort;
		public String iPic;
		public String iGoods;
		public String iCountry;
		public String iFormdate;
		public String iImpo;
		public String iNumber;
		public String iUnit2;
	}
}
