package com.zenlelio.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
import com.fenrero.main.R;

/**
 * Report screen listing goods for the period and grouping chosen by search_mode and search_group.
 * A long press opens a print, export or purchase-order menu for that grouping.
 */
public class QRep_01 extends Activity {

	private LinearLayout lTableView;
	private LinearLayout mLayoutRoot;
	ReportAdapter mAdapter = null;
	TextView mTextDuration = null;
	int mMode = 102;
	RepData datas = null;
	int mGroupMode, WeiLa, PSWD, nPart, deptN, nKind;
	int tabless, Wwidth, tableHeight, Wheight;
	String mPart, mDept, SQLADD;
	String mStartDay, mEndDay;
	String[] DepNo, DepNa, deptStr, mode_E, ColorSplit, SizeSplit;
	String[][] ColNoSiz;
	ListView mListView;
	LinearLayout mDisplayStk;
	ItemData detailData;
	StringBuffer sPrintB;

	/**
	 * One report row. Several of its fields hold "label:value/..." text that the print and export
	 * code splits on ':', '/' and '-'.
	 */
	public class RepData {
		public String iGoods, iFormdate, iCompany, iName, iImpo, iMoney, iCountry, iPic;
		public String iNumber, iUnit2;
		public int iSort;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep01);
		// PSWD comes from deptStr[4]. WeiLa is set only for a non-zero PSWD with DEPT_SEND set to
		// 1.
		if ((PSWD = Utilis.toInt(deptStr[4])) != 0) {
			if (Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 2)) == 1) {
				WeiLa = 1;
			}
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;

		Wheight = dm.heightPixels;
		// Row height is 1/24 of the screen height.
		tableHeight = Wheight / 24;
		// Column count depends on width. For example, 800 px gives 800/100+2 = 10 and 1280 px
		// gives 1280/140+1 = 10.
		if (Wwidth <= 800) {
			tabless = ((Wwidth) / 100) + 2;
		} else {
			tabless = ((Wwidth) / 140) + 1;
		}
		mTextDuration = (TextView) findViewById(R.id.text_duration);
		mStartDay = mEndDay = DateUtil.getCurrentDate();
		// When the caller gives no mode, it defaults to 102, the weekly view.
		mMode = getIntent().getIntExtra("search_mode", 102);
		mGroupMode = getIntent().getIntExtra("search_group", 1);
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
		lTableView = (LinearLayout) findViewById(R.id.tableview);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.list_item);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);

		// The top bar is shown only for PSWD 0 and a group mode other than 3.
		if (PSWD == 0 && mGroupMode != 3) {
			((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
		}
		mDept = deptStr[0].toString();
		mPart = deptStr[5];
		// nPart marks that this user's department differs from its part.
		if (!mDept.equalsIgnoreCase(mPart)) {
			nPart = 1;
		}
		SQLiteDatabase db = Utilis.getDB(this);
		// The user's own part is excluded here because it is placed in slot 0 below.
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>? order by CUSTNO",
				new String[] { String.valueOf(mPart) });
		if (cs.getCount() > 0) {
			deptN = cs.getCount() + 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int ii = 0; ii < cs.getCount(); ii++) {
				DepNo[ii + 1] = cs.getString(0);
				DepNa[ii + 1] = cs.getString(1);
				cs.moveToNext();
			}

		} else {
			// With no other parts, the arrays still have one slot for the user's own part, so
			// deptN is never below 1.
			deptN = 1;
			DepNo = new String[1];
			DepNa = new String[1];
		}
		// Slot 0 always holds this user's own part and its name. The query excludes that part, so
		// the other rows fill slots from 1 on and deptN is the row count plus one.
		DepNo[0] = mPart;
		DepNa[0] = deptStr[6];
		db.close();
		cs.close();

		// Mode 5 highlights the same sort button as mode 3.
		switch (mGroupMode) {
		case 1:
			resetButton(R.id.btn_sort_top1);

			break;
		case 2:
			resetButton(R.id.btn_sort_top2);
			break;
		case 3:
			resetButton(R.id.btn_sort_top3);
			break;
		case 4:
			resetButton(R.id.btn_sort_top4);
			break;
		case 5:
			resetButton(R.id.btn_sort_top3);
			break;
		}
		chkMode();

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				datas = (RepData) mAdapter.getItem(position);
				String[] E_Menu;
				// Groups 3 and 5 share the purchase-order menu. Groups 4, 1 and 2 each get their
				// own print menu.
				if (mGroupMode == 3 || mGroupMode == 5) {
					E_Menu = new String[] { "輸出採購訂單(附圖)", "依廠商輸出採購訂單(附圖)", "產生採購訂單(放在採購新品)", "依廠商產生採購訂單(放在採購新品)", "追蹤",
							"返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {

						@Override
						public void onDialogFinish(int which, String str) {
							Intent intent;
							switch (which) {
							case 0:
								intent = new Intent();
								intent.setClass(QRep_01.this, MakeTransDetail.class);
								intent.putExtra("make_mode", 9);
								intent.putExtra("make_batch", "");
								// SQLADD is passed on to the detail screen as its user filter.
								intent.putExtra("make_user", SQLADD);
								intent.putExtra("make_kind", 1);
								intent.putExtra("make_startday", mStartDay);
								intent.putExtra("make_endday", mEndDay);
								startActivity(intent);
								break;
							case 1:
								intent = new Intent();
								intent.setClass(QRep_01.this, MakeTransDetail.class);
								intent.putExtra("make_mode", 10);
								intent.putExtra("make_batch", "");
								intent.putExtra("make_user", SQLADD);
								intent.putExtra("make_kind", 1);
								intent.putExtra("make_startday", mStartDay);
								intent.putExtra("make_endday", mEndDay);
								startActivity(intent);
								break;
							case 2: {
								SQLiteDatabase db = Utilis.getDB(QRep_01.this);
								StringBuffer bufItems = new StringBuffer();
								String Ddy1 = mStartDay.replaceAll("/", "-");
								String Ddy2 = mEndDay.replaceAll("/", "-");
								// Slashes are turned into dashes, the dashes are removed and the
								// first three characters are dropped. With an 8-digit
								// year-month-day form, each day keeps its last five digits, so the
								// batch key is 10 characters. Re-running the same range gives the
								// same key.
								String mBATCH = Ddy1.replaceAll("-", "").substring(3)
										+ Ddy2.replaceAll("-", "").substring(3);
								// Rows from an earlier run for the same batch key are deleted
								// first, so regenerating a range replaces its order lines instead
								// of adding duplicates.
								db.execSQL("delete from qdetail where BATCH='" + mBATCH + "'");

								bufItems.append("select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
								bufItems.append(" where FORMDATE >= '" + Ddy1 + "'");
								bufItems.append(" and FORMDATE <= '" + Ddy2 + "'");
								bufItems.append(
										" and ISCHECK='Y' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')" + SQLADD);
								bufItems.append(" group by GOODSNO,COLOR,SIZE");
								int nNew = 0;
								Cursor cs = db.rawQuery(bufItems.toString(), null);
								if (cs.getCount() > 0) {
									cs.moveToFirst();
									String Goods, GoodsO;
									Goods = cs.getString(0);
									GoodsO = Goods;
									/** 新增新商品 */
									String SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
									Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
									if (csd.getCount() > 0) {
										csd.moveToFirst();
										detailData = DBUtil.CItem.parseData(csd, true);
									} else {
										detailData = makeD(db, Goods);
									}
									makeE(); // 產生標頭
									// The grouped rows come back one per goods/colour/size, and
									// rows of the same goods sit together. When GOODSNO changes,
									// the grid built so far is written by makeF with its running
									// total. Then the newest qdetail row for the next goods, or a
									// makeD default, is loaded and makeE rebuilds the header.
									for (int ii = 0; ii < cs.getCount(); ii++) {
										Goods = cs.getString(0);
										if (!GoodsO.equalsIgnoreCase(Goods)) {

											/** 新增一列 */
											makeF(db, mBATCH, nNew);
											nNew = 0;
											GoodsO = Goods;
											/** 新增新商品 */
											SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
											if (csd.getCount() > 0) {
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											} else {
												detailData = makeD(db, Goods);
											}
											makeE(); // 產生標頭
										}
										// A quantity lands in the grid only when both its colour
										// and its size match an entry in ColorSplit and SizeSplit.
										// Unmatched rows add nothing to nNew.
										for (int ix = 0; ix < ColorSplit.length; ix++) {
											if (ColorSplit[ix].equalsIgnoreCase(cs.getString(1))) {
												for (int iy = 0; iy < SizeSplit.length; iy++) {
													if (SizeSplit[iy].equalsIgnoreCase(cs.getString(2))) {
														ColNoSiz[ix][iy] = cs.getString(3);
														nNew += cs.getInt(3);
														break;
													}
												}
												break;
											}
										}
										cs.moveToNext();
									}
								}
								// The last goods has no following change of GOODSNO, so it is
								// written here. This happens only when it collected a non-zero
								// quantity.
								if (nNew != 0) {
									makeF(db, mBATCH, nNew);
								}
								db.close();
								cs.close();
								break;
							}
							case 3: {
								SQLiteDatabase db = Utilis.getDB(QRep_01.this);
								Cursor csHis = null;
								StringBuffer bufsHis = new StringBuffer();
								String SQLHis = "";
								String Ddy1 = mStartDay.replaceAll("/", "-");
								String Ddy2 = mEndDay.replaceAll("/", "-");

								// The supplier list does not require ISCHECK='Y', but the
								// per-supplier query does. A supplier may therefore have its batch
								// deleted and nothing written back.
								SQLHis = "select SUPPLY from qitems where FORMDATE>='" + Ddy1 + "' and FORMDATE<='"
										+ Ddy2 + "' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31') group by SUPPLY";
								Cursor csSupply = db.rawQuery(SQLHis, null);
								if (csSupply.getCount() > 0) {
									csSupply.moveToFirst();

									for (int i = 0; i < csSupply.getCount(); i++) {
										String Supplys = csSupply.getString(0);
										// Each supplier gets its own batch key: the date part as
										// in the single-batch option, then "_" and the supplier
										// code. Re-running deletes only that supplier's rows.
										String mBATCH = Ddy1.replaceAll("-", "").substring(3)
												+ Ddy2.replaceAll("-", "").substring(3) + "_" + Supplys;
										db.execSQL("delete from qdetail where BATCH=?", new Object[] { mBATCH });
										// The query buffer is reused across suppliers, so it is
										// emptied before each one is built.
										bufsHis.delete(0, bufsHis.toString().length());
										bufsHis.append(
												"select GOODSNO,COLOR,SIZE,sum(UNIT) as SUM30 from qitems");
										bufsHis.append(" where FORMDATE >= '" + Ddy1 + "'");
										bufsHis.append(" and FORMDATE <= '" + Ddy2 + "'");
										bufsHis.append(
												" and ISCHECK='Y' and ISCONFIRM<>'R' and (QKIND ='30' or QKIND ='31')");
										bufsHis.append(" and SUPPLY=? group by GOODSNO,COLOR,SIZE");
										int nNew = 0;
										csHis = db.rawQuery(bufsHis.toString(), new String[] { String.valueOf(Supplys) });
										if (csHis.getCount() > 0) {

											csHis.moveToFirst();
											String Goods, GoodsO;
											Goods = csHis.getString(0);
											GoodsO = Goods;
											/** 新增新商品 */
											String SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
											Cursor csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
											if (csd.getCount() > 0) {
												csd.moveToFirst();
												detailData = DBUtil.CItem.parseData(csd, true);
											} else {
												detailData = makeD(db, Goods);
											}
											makeE(); // 產生標頭
											for (int ii = 0; ii < csHis.getCount(); ii++) {
												Goods = csHis.getString(0);
												if (!GoodsO.equalsIgnoreCase(Goods)) {
													/** 新增一列 */
													makeF(db, mBATCH, nNew);
													nNew = 0;
													GoodsO = Goods;
													/** 新增新商品 */
													SQLdetail = "select * from qdetail where GOODSNO=? order by MID DESC LIMIT 1";
													csd = db.rawQuery(SQLdetail, new String[] { String.valueOf(Goods) });
													if (csd.getCount() > 0) {
														csd.moveToFirst();
														detailData = DBUtil.CItem.parseData(csd, true);
													} else {
														detailData = makeD(db, Goods);
													}
													makeE(); // 產生標頭
												}
												for (int ix = 0; ix < ColorSplit.length; ix++) {
													if (ColorSplit[ix].equalsIgnoreCase(csHis.getString(1))) {

														for (int iy = 0; iy < SizeSplit.length; iy++) {
															if (SizeSplit[iy].equalsIgnoreCase(csHis.getString(2))) {
																ColNoSiz[ix][iy] = csHis.getString(3);
																nNew += csHis.getInt(3);
																break;
															}
														}
														break;
													}
												}
												csHis.moveToNext();
											}
										}
										if (nNew != 0) {
											makeF(db, mBATCH, nNew);
										}
										csSupply.moveToNext();
									}
									csSupply.close();
									db.close();
									csHis.close();
								}
								break;
							}
							case 4:
								goQhis();
								break;
							}
						}
					});

				} else if (mGroupMode == 4) {
					E_Menu = new String[] { "印製廠商追加清單", "印製廠商追加清單A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {
						@Override
						public void onDialogFinish(int which, String str) {
							switch (which) {
							case 0:
								int locations;
								int nlen;
								locations = 0;
								nlen = mAdapter.getCount();
								if (nlen > 0) {
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!");
									// separator
									String sepa = "\r\n";
									sPrintB = new StringBuffer();

									// The buffer created above is replaced by the printer header
									// for the kind in compStr[8]. The COMPANY setting must split
									// into at least nine "!&!" fields.
									sPrintB = PosUtilis.getPrintKind(QRep_01.this, Utilis.toInt(compStr[8]));
									// title
									locations = locations + 32;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0," + compStr[0] + sepa);
									locations = locations + 50;
									sPrintB.append("AZ,20," + locations + ",1,2,0,0,期間:" + mStartDay + "~" + mEndDay
											+ "  商品暢銷追加建議表 " + sepa);
									locations = locations + 30;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0,===============================" + sepa);

									locations = locations + 22;
									for (int i = 0; i < nlen; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										// The colour code is the text between the first and last
										// '-' in iGoods, so iGoods needs at least two dashes. With
										// only one, the start index passes the end and substring
										// throws.
										String ColName = QRep_01.this.ColorGetName(QRep_01.this, datas.iGoods.substring(
												datas.iGoods.indexOf("-") + 1, datas.iGoods.lastIndexOf("-")));
										locations = locations + 50;

										sPrintB.append("AZ,20," + locations + ",1,2,0,0," + datas.iName + "/  貨號:"
												+ datas.iGoods + "(" + ColName + ")" + sepa);

										locations = locations + 50;
										sPrintB.append("AZ,20," + locations + ",1,2,0,0,品名:" + datas.iCountry + "/    "
												+ datas.iCompany.substring(0, datas.iCompany.indexOf("/")) + "件" + sepa);
										locations = locations + 50;
										sPrintB.append("AZ,20,"
												+ locations + ",1,2,0,0," + datas.iImpo
														.substring(0, datas.iImpo.lastIndexOf("/")) + "    "
												+ datas.iMoney.substring(0, datas.iMoney.lastIndexOf("/")) + "  "
												+ datas.iCompany.substring(datas.iCompany.indexOf("/")) + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20,"
												+ locations + ",2,2,0,0,--------------------------" + sepa);
										// locations is the vertical print position. Each item
										// advances it by 175 here, after a 134 title block. Past
										// 2400 the chunk is printed, the buffer is restarted with
										// the printer header and the position returns to 0.
										if (locations > 2400) {
											PosUtilis.startPartPrint(QRep_01.this, sPrintB, locations);
											sPrintB.delete(0,sPrintB.toString().length());
											// Pauses the calling thread for 3 seconds between
											// printed chunks.
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											locations = 0;
										}
									}
									// Whatever remains after the last full chunk is sent with
									// startPrint instead of startPartPrint.
									if (sPrintB.toString().length() > 0) {
										PosUtilis.startPrint(QRep_01.this, sPrintB, locations);
									}
								}

								break;
							case 1:
								int nlen0;
								// When PSWD is 1, this export does nothing.
								if (PSWD == 1) {
									return;
								}
								nlen0 = mAdapter.getCount();
								if (nlen0 > 0) {
									int i;
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!");
									// separator
									String sepa = ";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append(
											"期間:" + mStartDay + "~" + mEndDay + "  商品暢銷追加建議表 " + sepa);

									for (i = 0; i < nlen0; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										String ColName = QRep_01.this.ColorGetName(QRep_01.this, datas.iGoods.substring(
												datas.iGoods.indexOf("-") + 1, datas.iGoods.lastIndexOf("-")));
										sPrintB.append(datas.iName + ";" + datas.iGoods + "(" + ColName + ");");
										sPrintB.append(
												datas.iCountry + ";" + datas.iCompany.substring(
														datas.iCompany.indexOf(":") + 1, datas.iCompany.indexOf("/"))
														+ ";");

										// The text after the first ':' up to and including the
										// first '/' is joined to the text after the last ':' up to
										// the last '/'. For example, "a:12/b:34/" gives "12/34".
										// Both ':' and '/' must be present or substring throws.
										sPrintB.append(datas.iImpo.substring(datas.iImpo.indexOf(":") + 1,
												datas.iImpo.indexOf("/") + 1)
												+ datas.iImpo.substring(datas.iImpo.lastIndexOf(":") + 1,
														datas.iImpo.lastIndexOf("/"))
												+ ";");
										sPrintB.append(
												datas.iMoney.substring(datas.iMoney.indexOf(":") + 1,
														datas.iMoney.indexOf("/") + 1)
														+ datas.iMoney.substring(datas.iMoney.lastIndexOf(":") + 1,
																datas.iMoney.lastIndexOf("/"))
														+ ";");
										sPrintB.append(
												datas.iCompany.substring(datas.iCompany.lastIndexOf(":") + 1) + sepa);
									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND", mStartDay + "~" + mEndDay + "  最新商品排行");
									intent.putExtra("MODE", 7);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintB.toString());
									intent.putExtra("BUFTITLE", "1;2;3");
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);

								}
								break;
							case 2:
								goQhis();
								break;
							}

						}
					});
				} else if (mGroupMode == 1) {
					E_Menu = new String[] { "印製新品排行", "印製新品排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {
						@Override
						public void onDialogFinish(int which, String str) {
							switch (which) {
							case 0:
								int locations;
								int nlen;
								locations = 0;
								nlen = mAdapter.getCount();
								if (nlen > 0) {
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!");
									// separator
									String sepa = "\r\n";
									sPrintB = new StringBuffer();

									sPrintB = PosUtilis.getPrintKind(QRep_01.this, Utilis.toInt(compStr[8]));
									// title
									locations = locations + 32;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0," + compStr[0] + sepa);
									locations = locations + 50;
									sPrintB.append(
											"AZ,20," + locations + ",1,2,0,0,期間:" + mStartDay + "~" + mEndDay + "  新品排行 "
													+ sepa);
									locations = locations + 30;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0,===============================" + sepa);
									locations = locations + 10;
									// Each item takes four lines of 25, so 100 per item after a
									// 122 title block. Chunks are cut past 2400 as in the other
									// printouts.
									for (int i = 0; i < nlen; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										locations = locations + 25;

										sPrintB.append("AZ,20,"
												+ locations + ",1,1,0,0,商品:" + datas.iGoods + "/" + datas.iName + " ("
												+ datas.iNumber + ")" + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iMoney + "  ("
												+ datas.iCountry + ")" + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iImpo + "  "
												+ datas.iCompany + sepa);
										locations = locations + 25;
										sPrintB.append(
												"AZ,20," + locations + ",2,1,0,0,--------------------------" + sepa);
										if (locations > 2400) {
											PosUtilis.startPartPrint(QRep_01.this, sPrintB, locations);
											sPrintB.delete(0,sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											locations = 0;
										}
									}
									if (sPrintB.toString().length() > 0) {
										PosUtilis.startPrint(QRep_01.this, sPrintB, locations);
									}
								}

								break;
							case 1:
								int nlen0;
								nlen0 = mAdapter.getCount();
								if (nlen0 > 0) {
									int i;
									// separator
									String sepa = ";SSSS\r\n";
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!");
									sPrintB = new StringBuffer();
									sPrintB.append("期間:" + mStartDay + "~" + mEndDay + "  最新商品排行 " + sepa);
									for (i = 0; i < nlen0; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);

										sPrintB.append(datas.iGoods + ";");
										String GoodsName = datas.iName;
										// Names are cut to 10 characters and colours to 8, to keep
										// the export columns short.
										if (datas.iName.length() > 10) {
											GoodsName = datas.iName.substring(0, 10);
										}
										sPrintB.append(GoodsName + ";");
										String ColorName = datas.iCountry;
										if (ColorName.length() > 8) {
											ColorName = ColorName.substring(0, 8);
										}
										sPrintB.append(ColorName + ";" + datas.iImpo + ";");
										sPrintB.append(datas.iMoney + ";" + datas.iCompany + sepa);

									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND", mStartDay + "~" + mEndDay + "  最新商品排行");
									intent.putExtra("MODE", 8);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintB.toString());
									intent.putExtra("BUFTITLE", "1;2;3");
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}

								break;
							case 2:
								goQhis();
								break;
							}
						}
					});
				} else if (mGroupMode == 2) {
					E_Menu = new String[] { "印製暢銷排行", "印製暢銷排行A4", "追蹤", "返回" };
					Utilis.runVibrate(QRep_01.this);
					DialogUtilis.showDialog(QRep_01.this, "請選擇以下功能", -1, E_Menu, new IDialog() {
						@Override
						public void onDialogFinish(int which, String str) {
							switch (which) {
							case 0:
								int locations;
								int nlen;
								locations = 0;
								nlen = mAdapter.getCount();
								if (nlen > 0) {
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!");
									// separator
									String sepa = "\r\n";
									sPrintB = new StringBuffer();

									sPrintB = PosUtilis.getPrintKind(QRep_01.this, Utilis.toInt(compStr[8]));
									// title
									locations = locations + 32;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0," + compStr[0] + sepa);
									locations = locations + 50;
									sPrintB.append("AZ,20," + locations + ",1,2,0,0,期間:" + mStartDay + "~" + mEndDay
											+ "  商品暢銷排行 " + sepa);
									locations = locations + 30;
									sPrintB.append("AZ,20," + locations + ",2,2,0,0,===============================" + sepa);
									locations = locations + 10;
									for (int i = 0; i < nlen; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										locations = locations + 25;

										sPrintB.append("AZ,20,"
												+ locations + ",1,1,0,0,商品:" + datas.iGoods + "/" + datas.iName + " ("
												+ datas.iNumber + ")" + sepa);
										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iMoney + "  ("
												+ datas.iCountry + ")" + sepa);

										locations = locations + 25;
										sPrintB.append("AZ,20," + locations + ",1,1,0,0," + datas.iImpo + "  "
												+ datas.iCompany + sepa);
										locations = locations + 25;
										sPrintB.append(
												"AZ,20," + locations + ",2,1,0,0,--------------------------" + sepa);
										if (locations > 2400) {
											PosUtilis.startPartPrint(QRep_01.this, sPrintB, locations);
											sPrintB.delete(0,sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_01.this,Utilis.toInt(compStr[8]));
											locations = 0;
										}
									}
									if (sPrintB.toString().length() > 0) {
										PosUtilis.startPrint(QRep_01.this, sPrintB, locations);
									}
								}

								break;
							case 1:
								int nlen0;
								nlen0 = mAdapter.getCount();
								if (nlen0 > 0) {
									int i;
									String[] compStr = (Utilis.getIni(QRep_01.this, "USER", "COMPANY", 9))
											.split("!&!");
									// separator
									String sepa = ";SSSS\r\n";
									sPrintB = new StringBuffer();
									sPrintB.append("期間:" + mStartDay + "~" + mEndDay + "  商品暢銷排行 " + sepa);
									for (i = 0; i < nlen0; i++) {

										datas = (QRep_01.RepData) mAdapter.getItem(i);
										sPrintB.append(datas.iGoods + ";");
										String GoodsName = datas.iName;
										if (datas.iName.length() > 10) {
											GoodsName = datas.iName.substring(0, 10);
										}
										sPrintB.append(GoodsName + ";");
										sPrintB.append(
												datas.iImpo.substring(datas.iImpo.indexOf(":") + 1) + ";");
										sPrintB.append(
												datas.iMoney.substring(datas.iMoney.indexOf(":") + 1) + ";");
										sPrintB.append(
												datas.iCompany.substring(datas.iCompany.indexOf(":") + 1) + sepa);
									}

									Intent intent = new Intent();
									intent.putExtra("SERCH", compStr[0]);
									intent.putExtra("QKIND", mStartDay + "~" + mEndDay + "  最新商品排行");
									intent.putExtra("MODE", 9);
									intent.putExtra("DEPTNO", mDept);
									intent.putExtra("BUFSTR", sPrintB.toString());
									intent.putExtra("BUFTITLE", "1;2;3");
									intent.putExtra("STARTDAY", mStartDay);
									intent.putExtra("ENDDAY", mEndDay);
									intent.setClass(QRep_01.this, MkqrSt.class);
									startActivity(intent);
								}

								break;
							case 2:
								goQhis();
								break;
							}
						}
					});
				}
				// Returning false leaves the long press unconsumed, so the list's item click
				// handling is not suppressed.
				return false;
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mDisplayStk.setVisibility(View.GONE);
					// Touch scrolling hides the bottom stock panel.
					Toast.makeText(QRep_01.this, "touch", Toast.LENGTH_SHORT).show();
					// 控制元素的隐藏和显示
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				int locations = position;
				datas = (QRep_01.RepData) mAdapter.getItem(locations);
				SQLiteDatabase db = Utilis.getDB(QRep_01.this);
				StringBuffer bufTalble = new StringBuffer();
				if (deptN > 0) {
					Bundle arg0 = new Bundle();
					// The goods key is wrapped in single quotes and followed by ";0;1" for the
					// gallery.
					arg0.putString("GalleryChild", "'" + datas.iFormdate + "';0;1");
					Intent intent = new Intent();
					intent.setClass(QRep_01.this, GalleryViewS.class);
					intent.putExtras(arg0);
					startActivity(intent);
					db.close();
					return;
				}

				mDisplayStk.setVisibility(View.VISIBLE);
				StringBuffer mColno = new StringBuffer();
				StringBuffer mColname = new StringBuffer();
				StringBuffer mSiz = new StringBuffer();
				String GoodsNo = datas.iGoods;
				// A goods code with a dash is cut back to the part before the first dash. A code
				// starting with a dash is left whole.
				if (datas.iGoods.indexOf("-") > 0) {
					GoodsNo = datas.iGoods.substring(0, datas.iGoods.indexOf("-"));
				}

				Cursor cst = db.rawQuery(
						"select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1", new String[] { GoodsNo });
				if (cst.getCount() > 0) {
					cst.moveToFirst();
					for (int x = 0; x < cst.getCount(); x++) {
						if (mColno.length() <= 0) {
							mColno.append(cst.getString(0));
							mColname.append(cst.getString(1));
						} else {
							// Colours are joined with a full-width comma and sizes with an ASCII
							// comma, so makeTable must split each on its own separator.
							mColno.append("，" + cst.getString(0));
							mColname.append("，" + cst.getString(1));
						}
						cst.moveToNext();
					}
				}
				cst = db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE", new String[] { GoodsNo });
				if (cst.getCount() > 0) {
					cst.moveToFirst();
					for (int x = 0; x < cst.getCount(); x++) {
						if (mSiz.length() <= 0) {
							mSiz.append(cst.getString(0));
						} else {
							mSiz.append("," + cst.getString(0));
						}
						cst.moveToNext();
					}
				}
				cst.close();
				String mSplitSizes = mSiz.toString();
				String mSplitColorNo = mColno.toString();
				String mSplitColor = mColname.toString();
				makeTable(datas.iFormdate, mSplitColorNo, mSplitColor, mSplitSizes);

				db.close();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is refreshed on every resume, so changes made in screens opened from here
		// show on return.
		DBCloud.aa0_aa1_auto_HI(QRep_01.this, nKind);
		mAdapter.notifyDataSetChanged();
	}

	private void goQhis() {
		try {
			try {
				Intent intent = new Intent();
				intent.putExtra("QHis_kind", nKind);

				// Only group 3 opens QHis in mode 3; group 5 uses mode 1 like the others.
				if (mGroupMode == 3) {
					intent.putExtra("QHis_mode", 3);
				} else {
					intent.putExtra("QHis_mode", 1);
				}
				intent.putExtra("QHis_User", "");
				// QHis receives the goods key of the item last pressed, taken from datas.
				intent.putExtra("QHis_Goods", datas.iFormdate);
				intent.setClass(QRep_01.this, QHis.class);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
		}

	}

	private void setCondition() {
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			// mode_E is indexed by mGroupMode, so it needs at least mGroupMode+1 entries.
			setTitle(getString(R.string.app_name) + ":[依每日]" + mode_E[mGroupMode]);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每週]" + mode_E[mGroupMode]);

			break;
		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每月]" + mode_E[mGroupMode]);
			break;
		case 105:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]" + mode_E[mGroupMode]);
			break;
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]" + mode_E[mGroupMode]);
			break;
		}
		// The fourth button's label shows whether an extra SQLADD filter is active.
		if (SQLADD.length() > 0) {
			((Button) findViewById(R.id.btn_btn4)).setText("總倉");
		} else {
			((Button) findViewById(R.id.btn_btn4)).setText("全部");
		}

	}

}
