package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDateDialog;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.LinkedList;

public class QPosff extends Activity {

	protected static final int REFRESH_DATA = 0x00000001;
	class GroupData {
		public String strTextG1;
		public String strTextG2;
		public String strTime;
		public String strMoney;
		public String strOriMoney;
		public String strText1;
		public String strText2;
		public String strPic;
		public String SEARCH;
	}

	class PxData {
		public String iName;
		public String iNumber;
		public String iGoods;
		public String iCreatetime;
		public String iImpo;
		public String iMoney;
		public String iPic;
		public String iCountry;
		public String iCompany;
		public String iFormdate;
	}

	static String ServerT;
	public static int PSWD = 0;
	public static int isOnkey = 0;
	public static String mBankn = "";

	public static ProgressDialog myDialog = null;
	static String uriAPI = null;

	String[] bttns;
	DatePicker dp1;
	DatePicker dp2;
	String[] listdept;
	ItemAdapter mAdapter = null;
	ExpandItemAdapter mExpandAdapter = null;

	private LinkedList<PxData> mList = new LinkedList<PxData>();

	TextView mTextDuration = null;

	/**
	 * The default 100 matches the search_mode intent default read in onCreate.
	 */
	int mMode = 100;

	int abMode = 0;

	private int nPart = 0;
	/**
	 * These initializers run when the activity is constructed, before onCreate. Each setting is
	 * split on "!&!", and onCreate reads deptStr indexes 0, 1, 4, 5 and 7, so a DEPT value with
	 * fewer than eight parts throws ArrayIndexOutOfBoundsException.
	 */
	private String[] deptStr = Utilis.getIni(QPosff.this, "SYS", "DEPT", 9)
			.split("!&!");

	private String[] importStr = Utilis.getIni(QPosff.this, "SYS", "IMPORT", 9)
			.split("!&!");
	private String[] DeptSend = Utilis.getIni(QPosff.this, "SYS", "DEPT_SEND",
			9).split("!&!");
	private String whoDel = "";
	private String mDept = "SOS";

	/**
	 * These request codes must match the cases handled in onActivityResult.
	 */
	private final int RESULT_APOS = 3333;
	private final int RESULT_GALLERY = 6666;
	private final int RESULT_GALLERYO = 5566;
	private final int RESULT_QPOSAVE = 5555;
	private final int RESULT_REP_02 = 6602;

	/**
	 * This depends on importStr being declared above it, because field initializers run in text
	 * order. IMPORT needs at least three "!&!" parts.
	 */
	int of_line = Utilis.toInt(importStr[2]);

	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(QPosff.this, "SYS", "YEAR", 7);
	final String myCSVPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(QPosff.this, "SYS", "YEAR", 6);

	int mGroupMode = 2;

	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	String mEndDay = null;
	String mStartDay = null;
	String mLimitDay = null;
	String mKey = null;
	String mUser = "";
	String mGoods = "";
	String mTime = "";
	double mDiscount = 0;
	double mUnitprice = 0;
	String mFD = "";
	int WeiLa = 0;
	String[] pKind = Utilis.getIni(QPosff.this, "SYS", "PKIND", 9).split("!&!");

	String[] menu_X = { "大圖瀏覽", "明細清冊", "結帳", "各門市庫存分析", "追蹤", "補印條碼", "保留",
			"保留","保留", "返回"};

	String[] A123 = { "預購", "留貨", "銷貨" };
	String[] C123 = { "_立刻轉預購", "_立刻轉留貨", "_立刻轉銷貨" };

	String[] Lmenu1 = { "印製日結單", "印製日結明細單", "印製日結A4單", "印製日結A4明細單", "返回" };

	String[] Lmenu0 = { "確認結帳", "變更交易", "整張單刪除", "整張單轉預購", "整張單轉留貨", "預購留貨清單",
			"留貨轉銷貨清單", "輸出", "補印單據", "返回" };

	String[] Lmenu3 = { "確認結帳", "變更交易", "整張單刪除", "輸出", "補印單據", "", "返回",
			"", "" };

	String[] Lmenu2 = { "轉留貨", "轉預購", "預購留貨清單", "商品追蹤", "返回" };

	String mKind = null;
	int nKind = 0;

	int isPass = 0;

	int f123 = 0;

	// Format
	DecimalFormat df = new DecimalFormat();

	String style = "###,###.###";
	String btns = null;

	String USER = null;
	double Disc = 0;

	String QUA = null;
	String ANS = null;

	// time

	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	ListView mListView = null;
	ExpandableListView mExpandListView = null;
	private LongClick mLongClickListener = new LongClick();
	private int[] locas = { 0, 1, 2 };
	private String[] locS = { "O", "R", "N" };
	private int isGroup = 0;
	ExpandChildClick mChildClcik = new ExpandChildClick();

	// refreshes the group list when the cloud update reply arrives
	Handler mHandlerGVOB = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;
					}
					// indexOf > 0 rejects a reply that starts with the marker. EchoStr[1] is the
					// second ";"-separated field and must exist.
					if (Hresult != null && Hresult.indexOf("aa1_aa0_gvo;") > 0) {
						String[] EchoStr = Hresult.split(";");
						Utilis.putIni(QPosff.this, "SYS", "AUPDATE", EchoStr[1], 4);
						getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
						mExpandAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		switch (requestCode) {
			// Any result other than RESULT_OK for request 1001 closes this screen.
			case 1001:
				if (resultCode == RESULT_OK) {
				} else {
					finish();
				}
				break;
			case RESULT_APOS:
				if (resultCode == RESULT_OK) {
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				}
				break;
			case RESULT_GALLERY:
				if (resultCode == RESULT_OK) {
					if (mGroupMode != 0) {
            // The head is recounted only outside group mode 0, before the list is rebuilt.
            PosUtilis.reCountHead(QPosff.this, mKey, "", mKind, f123);
					}
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				}
				break;
			case RESULT_GALLERYO:
				if (resultCode == RESULT_OK) {
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				}
				break;
			case RESULT_QPOSAVE:
				if (resultCode == RESULT_OK) {
					if (of_line == 1) {
						// The 500 ms sleep blocks the UI thread before the cloud update, and it
						// happens only when of_line is 1.
						SystemClock.sleep(500);
						DBCloud.aa1_aa0_update_HI(QPosff.this);
					}
					getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
					mExpandAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qposff_00);

		// This pattern groups thousands and keeps up to three decimals, so 1234567.5 becomes
		// "1,234,567.5".
		df = new DecimalFormat(style);

		mTextDuration = (TextView) findViewById(R.id.text_duration);

		mStartDay = DateUtil.getCurrentDate();
		// f123 is 1 only when SDB is "1", and it is passed to reCountHead.
		if ((Utilis.getIni(QPosff.this, "SYS", "SDB", 7).equalsIgnoreCase("1")))
			f123 = 1;

		mMode = getIntent().getIntExtra("search_mode", 100);
		mDept = getIntent().getStringExtra("search_dept");
		// This is called both before and after the mode switch, which changes abMode.
		checkABMode(mMode);
		nKind = getIntent().getIntExtra("QPosff", 10);
		mKind = "" + nKind;
		isPass = AppUtil.isRegSucceed(QPosff.this, 1);
		PSWD = Utilis.toInt(deptStr[4]);
		isOnkey = Utilis.toInt(deptStr[7]);
		mBankn = deptStr[0] + deptStr[1];
		// nPart becomes 1 when deptStr[0] and deptStr[5] differ, ignoring case.
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])){
			nPart = 1;
		}
		// WeiLa is set only when PSWD is nonzero and DeptSend[1] is "1". It hides btn_state and
		// clamps the date picked in mode 100.
		if (PSWD != 0) {
			if (DeptSend[1].equalsIgnoreCase("1"))
				WeiLa = 1;
		}
		// This is taken from the current date before mode 100 may move mStartDay back a day. It is
		// always seven days before today.
		mLimitDay = DateUtil.addDate(mStartDay, -7);

		((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_qmacc)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_number)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_company)).setOnClickListener(new MainClick());
		// The category button works for kinds 30, 31, 40 and 41. The keepa button stays visible
		// only for 30 and 31.
		if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41){
			((Button) findViewById(R.id.btn_sort_cate)).setOnClickListener(new MainClick());
			if (nKind != 40 && nKind != 41){
				((Button) findViewById(R.id.btn_sort_keepa))
						.setOnClickListener(new MainClick());
			}
			else {
				((Button) findViewById(R.id.btn_sort_keepa))
						.setVisibility(View.GONE);
			}
		}
		else {
			((Button) findViewById(R.id.btn_sort_cate))
					.setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_sort_keepa))
					.setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.btn_sort_pic)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_state)).setOnClickListener(new MainClick());
		if (WeiLa == 1) {
			((Button) findViewById(R.id.btn_state)).setVisibility(View.INVISIBLE);
		}
		((Button) findViewById(R.id.btn_fbatch)).setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_duration)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_number)).setText(pKind[(nKind / 10) - 1]);
		// expandable list
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);

		// list
		mListView = (ListView) findViewById(R.id.list_item);
		mAdapter = new ItemAdapter(this);
		mListView.setAdapter(mAdapter);

		mExpandListView.setOnItemLongClickListener(mLongClickListener);
		((Button) findViewById(R.id.btn_sort_pic)).setOnLongClickListener(new MainLongClick());

		switch (mMode) {
			case 100: {
				int mDefaultCtime = 5;
				mStartDay = DateUtil.getCurrentDate();
				// Characters 8 to 10 of the system time are read as the hour. Any hour up to 5
				// counts toward the previous business day: 05:59 gives hour 5 and moves to
				// yesterday, while 06:00 stays on today.
				int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)); // hour of the current system time
				if (Ttime <= mDefaultCtime) {
					mStartDay = DateUtil.addDate(mStartDay, -1);

				}
				mEndDay = mStartDay;
				mKey = "";
				String SWH = Utilis.getIni(QPosff.this, "SYS", "DEV", 7);
				if (SWH != null) {
					if (SWH.equalsIgnoreCase("1")) {
						if (nKind == 30 || nKind == 31) {
							mFD = Utilis.getIni(QPosff.this, "SYS", "DEV", 8);
							// mFD must be at least 10 characters, with the year at 0-4, the month
							// at 5-7 and the day at 8-10. Calendar months are zero-based, hence
							// the month - 1 below.
							mYear = Utilis.toInt(mFD.substring(0, 4));
							mMonth = Utilis.toInt(mFD.substring(5, 7));
							mDay = Utilis.toInt(mFD.substring(8, 10));
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, mYear);
							c.set(Calendar.MONTH, mMonth - 1);
							c.set(Calendar.DAY_OF_MONTH, mDay);
							DateUtil.showDateDialog(QPosff.this,"請輸入正確交易日期", c, new IDateDialog() {

								@Override
								public void onDateDialogFinish(String date,
															   int year, int month, int day) {
									// When WeiLa is set, a chosen date earlier than mLimitDay is
									// raised to mLimitDay. The "/" is swapped for "-" so the
									// stored DEV value keeps the same separator as the dialog
									// date.
									if (WeiLa == 0)
										mFD = date;
									else if (DateUtil.compareTime(
											DateUtil.toDBDate(date), mLimitDay) < 0)
										mFD = mLimitDay.replace("/", "-");
									else
										mFD = date;
									Utilis.putIni(QPosff.this, "SYS", "DEV", mFD, 8);
									Toast.makeText(QPosff.this, "開單日期已改為:" + mFD,Toast.LENGTH_SHORT).show();
								}

							});
						}
					}
				}
				resetButton(R.id.btn_sort_company);
				mGroupMode = 2;
				abMode = 0;
				btns = Utilis.getIni(QPosff.this, "INIH", "M_COMPANY", 9);
				bttns = btns.split("!&!");
				// Only the first nine entries are replaced, so menu_X[9] keeps "返回". M_COMPANY
				// must split into at least nine parts.
				for (int i = 0; i < 9; i++){
					menu_X[i] = bttns[i];
				}
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_next_date)).setText("下一日");
				((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
				break;
			}
			case 101: {
				mEndDay = mStartDay = Utilis.getRecentPDate(QPosff.this);
				resetButton(R.id.btn_sort_pic);
				mGroupMode = 0;
				abMode = 1;
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);

				((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_next_date)).setText("下一日");
				((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
				break;
			}
			case 102: {
				String[] days = Utilis.getWeekDate().split("~");
				mStartDay = days[0];
				mEndDay = days[1];
				resetButton(R.id.btn_sort_pic);
				mGroupMode = 0;
				abMode = 1;
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_next_date)).setText("下一週");
				((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
				break;
			}
			case 103: {
				String[] days = Utilis.getMonthDate().split("~");
				mStartDay = days[0];
				mEndDay = days[1];
				resetButton(R.id.btn_sort_pic);
				mGroupMode = 0;
				abMode = 1;
				getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
				((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_next_date)).setText("下個月");
				((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
				break;
			}
			case 107: {
				final int nAccountId = getIntent().getIntExtra("accountid", 0);

				new AlertDialog.Builder(QPosff.this).setTitle("搜尋(起始、結束日期)")
						.setView(makeDateDialog())
						.setPositiveButton(getString(R.string.str_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										String startDay = mYear1 + "/"
												+ Utilis.formatDate(mMonth1) + "/"
												+ Utilis.formatDate(mDay1);
										String endDay = mYear2 + "/"
												+ Utilis.formatDate(mMonth2) + "/"
												+ Utilis.formatDate(mDay2);

										mStartDay = startDay;
										mEndDay = endDay;

										// Mode 107 leaves mKey null, while mode 100 sets it to "".
										mKey = null;

										mTextDuration.setText(mStartDay + "~"
												+ mEndDay);

										resetButton(R.id.btn_sort_pic);
										mGroupMode = 0;
										abMode = 1;
										getGroupData(QPosff.this, mStartDay, mEndDay,
												"BANKNO", String.valueOf(nAccountId));
									}
								})
						.setNegativeButton(getString(R.string.str_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}).show();
				break;
			}
		}
		// In mode 107 the group query only runs when the dialog's OK button is pressed, after
		// onCreate returns. So setCondition and the second checkABMode run before that query.
		setCondition();
		checkABMode(mMode);
		mListView.setVisibility(View.GONE);
		mExpandListView.setVisibility(View.VISIBLE);
		mExpandListView.setOnChildClickListener(mChildClcik);
		String isQyear = DeptSend[6];
		if (isQyear.equalsIgnoreCase("1")) {
			SQLiteDatabase db = Utilis.getDB(QPosff.this);
			String querys1 = "SELECT FORMNO FROM QHEAD";
			Cursor cs = db.rawQuery(querys1, null);
			int numRows = cs.getCount();
			String querys2 = "SELECT FORMNO FROM QITEMS";
			cs = db.rawQuery(querys2, null);
			numRows += cs.getCount();
			Calendar c = Calendar.getInstance();
			// This local shadows the mMonth field. Calendar.MONTH is zero-based, so +1 makes
			// October equal 10.
			Integer mMonth = c.get(Calendar.MONTH) + 1;
			String sqls9 = "select distinct substr(FORMDATE,1,4) from qhead order by FORMDATE desc";
			cs = db.rawQuery(sqls9, null);
			// The archive hint appears only when all three hold: more than two distinct FORMDATE
			// years, more than 1,500,000 rows across QHEAD and QITEMS, and a month from October
			// on.
			if (cs.getCount() > 2 && (numRows > 1500000) && mMonth > 9) {
				myDialog = ProgressDialog.show(QPosff.this, "建議您執行 年度歸檔!!",
						"資料庫筆數已超過" + numRows + "筆", true);
				// The hint dialog stays up for about two seconds, then dismisses itself.
				new Thread() {
					@Override
					public void run() {
						try {
							SystemClock.sleep(2000);
						} catch (Exception e) {
							Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
						} finally {
							// 關閉ProgressDialog
							myDialog.dismiss();
						}
					}
				}.start();
			}
			cs.close();
			db.close();
		}

	}


}
