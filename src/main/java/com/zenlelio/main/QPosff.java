/*
 * Shows trade forms from the local qhead and qitems tables in an expandable list, for one form
 * kind (nKind) and optionally one department (mDept). There are two views. When abMode is 0,
 * getGroupData makes one group per form, filtered by mGroupMode, with that form's goods as
 * children. When abMode is 1, getGroupBatchData makes one group per day with money totals, and
 * that day's forms as children. Buttons, long presses and child clicks change the shared date
 * range (mStartDay/mEndDay) and modes, then reload. They also edit, delete, save or print the
 * selected form (mKey), or start other activities. Those activities' results, and cloud sync
 * replies through mHandlerGVOB, trigger another reload.
 */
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
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import androidx.core.content.FileProvider;

import com.zenlelio.format.IDateDialog;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.Utilis;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.AsyncImageFileLoader;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.MkqrSt;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QMacc;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.QRep_01;
import com.zenlelio.lib.QRep_02;
import com.zenlelio.lib.SocketAsyncTask;
import com.fenrero.main.R;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QPosff extends Activity {

	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * One group row of the expandable list. SEARCH is the key used to fetch its children: a FORMNO
	 * in the per-form view and a date in the per-day view. The str fields hold text already
	 * formatted for getGroupView.
	 */
	class GroupData {
		public String strTextG1;
		public String strTextG2;
		public String strTime;
		public String strMoney;
		public String strOriMoney;
		public String strText1;
		public String strText2;
		public String strPic;
		/**
		 * Form number in the per-form view and date text in the per-day view. LongClick copies it
		 * into mKey, so later actions address that form or day.
		 */
		public String SEARCH;
	}

	/**
	 * One child row. In the per-form view it describes a goods line of a form. In the per-day view
	 * it describes a whole form: iGoods then holds "USER/USERNAME" and iName holds the creation
	 * time.
	 */
	class PxData {
		public String iName;
		public String iNumber;
		public String iGoods;
		/**
		 * Creation timestamp of the goods line. LongClick stores it in mTime for
		 * PosUtilis.changeItems.
		 */
		public String iCreatetime;
		public String iImpo;
		public String iMoney;
		public String iPic;
		public String iCountry;
		public String iCompany;
		/**
		 * Holds the FORMNO the row belongs to in both views, not a date. Printing, saving and
		 * editing all read the form number from here.
		 */
		public String iFormdate;
	}

	static String ServerT;
	/**
	 * Copied from deptStr[4] in onCreate. A value of 1 blanks most money text in both loaders. Any
	 * nonzero value makes edits and deletes go through askPSWD.
	 */
	public static int PSWD = 0;
	/**
	 * From deptStr[7]. A value of 1 makes the child menu's quantity entry open AIncomePc instead
	 * of AIncome.
	 */
	public static int isOnkey = 0;
	/**
	 * deptStr[0] joined with deptStr[1]. Written to qhead.BANKNAME on modify and delete, and sent
	 * as BANKNAME in changeItems uploads.
	 */
	public static String mBankn = "";

	/**
	 * Static so the background thread in onCreate can dismiss it after two seconds.
	 */
	public static ProgressDialog myDialog = null;
	static String uriAPI = null;

	String[] bttns;
	DatePicker dp1;
	DatePicker dp2;
	String[] listdept;
	ItemAdapter mAdapter = null;
	ExpandItemAdapter mExpandAdapter = null;

	/**
	 * Backs ItemAdapter, whose list view onCreate hides in favour of the expandable list.
	 */
	private LinkedList<PxData> mList = new LinkedList<PxData>();

	TextView mTextDuration = null;

	/**
	 * Display mode from the "search_mode" extra, default 100. 100 is one day of open forms, 101
	 * the most recent day, 102 a week, 103 a month and 107 a range chosen in a dialog. Modes 106
	 * and 107 are skipped by onResume's reload.
	 */
	int mMode = 100;

	/**
	 * Selects the loader and menu set: 0 is the per-form view (getGroupData), 1 the per-day view
	 * (getGroupBatchData). The adapters compare it against GroupMode.CATEGORY, so a value of 1
	 * also hides group icons and shows form numbers in child rows.
	 */
	int abMode = 0;

	/**
	 * Set to 1 in onCreate when deptStr[0] differs from deptStr[5]. It is passed to QPosSave as
	 * pos_npart and blocks the day-summary print on long press.
	 */
	private int nPart = 0;
	/**
	 * Configuration fields are read once, when the activity instance is constructed, and split on
	 * "!&!". Callers then index them directly, so each setting string must hold enough parts. For
	 * example, deptStr uses indexes 0, 1, 4, 5, 7 and 8.
	 */
	private String[] deptStr = Utilis.getIni(QPosff.this, "SYS", "DEPT", 9)
			.split("!&!");

	/**
	 * Index 0 and 1 form the host and path of the upload URL in changeItems; index 2 gives
	 * of_line.
	 */
	private String[] importStr = Utilis.getIni(QPosff.this, "SYS", "IMPORT", 9)
			.split("!&!");
	/**
	 * Uses index 1 (WeiLa), 4 (whether goods names get the PS note), 5 (which confirm flags count
	 * in day totals) and 6 (whether to run the archive size check).
	 */
	private String[] DeptSend = Utilis.getIni(QPosff.this, "SYS", "DEPT_SEND",
			9).split("!&!");
	/**
	 * Clerk number typed into askPSWD. modifyF writes it to qhead.PS2, so it must be set before
	 * modifyF runs on a protected device.
	 */
	private String whoDel = "";
	/**
	 * "SOS" means no department filter: queries add only QKIND, and filterArgs adds no DEPTNO
	 * argument. onCreate replaces this default with the "search_dept" extra.
	 */
	private String mDept = "SOS";

	/**
	 * Request codes checked in onActivityResult. Several calls pass the same numbers as literals
	 * (3333, 5555, 5566, 6666, 6602), so the two must stay equal.
	 */
	private final int RESULT_APOS = 3333;
	private final int RESULT_GALLERY = 6666;
	private final int RESULT_GALLERYO = 5566;
	private final int RESULT_QPOSAVE = 5555;
	private final int RESULT_REP_02 = 6602;

	/**
	 * 0 means the data is only local. A nonzero value enables cloud sync and uploads, and 1 also
	 * uploads right after a save or delete.
	 */
	int of_line = Utilis.toInt(importStr[2]);

	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(QPosff.this, "SYS", "YEAR", 7);
	/**
	 * Directory for CSV exports. Case 7 of the long-press menu builds the export file name under
	 * it.
	 */
	final String myCSVPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(QPosff.this, "SYS", "YEAR", 6);

	/**
	 * Filter used by getGroupData. 0 is confirmed forms in the date range, 1 checked forms not
	 * marked R, 2 forms neither confirmed nor checked (with no date limit), and 3 checked forms
	 * marked R. The values match the GroupMode constants and the sort buttons that set them.
	 */
	int mGroupMode = 2;

	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();

	/**
	 * Current range, as yyyy/MM/dd or yyyy-MM-dd. getGroupData and getGroupBatchData turn slashes
	 * into dashes before querying.
	 */
	String mEndDay = null;
	String mStartDay = null;
	/**
	 * Seven days before the start day found at creation. When WeiLa is set, date entry and
	 * backward navigation for kinds 30/31 cannot go earlier than this.
	 */
	String mLimitDay = null;
	/**
	 * Key of the row chosen last: a FORMNO for form actions, or a date when a per-day group was
	 * long-pressed.
	 */
	String mKey = null;
	/**
	 * Customer or supplier id, taken from the text before "/" in a group's strTextG1 or a child's
	 * iGoods.
	 */
	String mUser = "";
	String mGoods = "";
	String mTime = "";
	/**
	 * DISCOUNT read from qcust or qfact in the child menu and passed to GalleryViewP.
	 */
	double mDiscount = 0;
	double mUnitprice = 0;
	/**
	 * Transaction date kept in ini key DEV slot 8 as yyyy-MM-dd. onCreate reads it by fixed
	 * substrings, so it must keep that layout.
	 */
	String mFD = "";
	/**
	 * 1 when PSWD is nonzero and DeptSend[1] is "1". It hides btn_state and turns on the mLimitDay
	 * clamp.
	 */
	int WeiLa = 0;
	/**
	 * Kind labels indexed by nKind/10-1: 10 maps to 0, 20/21 to 1, 30/31 to 2 and 40/41 to 3.
	 */
	String[] pKind = Utilis.getIni(QPosff.this, "SYS", "PKIND", 9).split("!&!");

	/**
	 * The first nine entries are replaced from an INIH setting before each child menu; only the
	 * tenth keeps its text. Dialog positions map directly to the cases in ExpandChildClick.
	 */
	String[] menu_X = { "大圖瀏覽", "明細清冊", "結帳", "各門市庫存分析", "追蹤", "補印條碼", "保留",
			"保留","保留", "返回"};

	/**
	 * Both arrays are indexed through locas to build long-press menu labels such as SEARCH +
	 * A123[locas[2]] + C123[locas[0]].
	 */
	String[] A123 = { "預購", "留貨", "銷貨" };
	String[] C123 = { "_立刻轉預購", "_立刻轉留貨", "_立刻轉銷貨" };

	String[] Lmenu1 = { "印製日結單", "印製日結明細單", "印製日結A4單", "印製日結A4明細單", "返回" };

	/**
	 * LongClick writes into this array and Lmenu3/Lmenu2 in place, so labels set for one press
	 * stay for the next until overwritten.
	 */
	String[] Lmenu0 = { "確認結帳", "變更交易", "整張單刪除", "整張單轉預購", "整張單轉留貨", "預購留貨清單",
			"留貨轉銷貨清單", "輸出", "補印單據", "返回" };

	String[] Lmenu3 = { "確認結帳", "變更交易", "整張單刪除", "輸出", "補印單據", "", "返回",
			"", "" };

	String[] Lmenu2 = { "轉留貨", "轉預購", "預購留貨清單", "商品追蹤", "返回" };

	/**
	 * String form of nKind. Its first character names the quantity column, for example "31"
	 * selects UNIT30 and SUM30.
	 */
	String mKind = null;
	int nKind = 0;

	/**
	 * Registration status. Values of 6 or more, or exactly 3 or 4, stop new forms, edits and
	 * saves, and show a contact message instead.
	 */
	int isPass = 0;

	/**
	 * 1 when ini SYS SDB slot 7 is "1"; passed unchanged to PosUtilis.reCountHead and changeItems.
	 */
	int f123 = 0;

	// Format
	DecimalFormat df = new DecimalFormat();

	/**
	 * Grouping pattern for df, so a RATE of 1234.5 formats as "1,234.5".
	 */
	String style = "###,###.###";
	/**
	 * Raw "!&!"-joined menu labels read from INIH before filling menu_X.
	 */
	String btns = null;

	String USER = null;
	double Disc = 0;

	/**
	 * SQL fragments built by the search dialog. getGroupData appends them as " and " + QUA + ANS.
	 * Both loaders' callers clear them after one load, so a search filters only that load.
	 */
	String QUA = null;
	String ANS = null;

	// time

	private int mYear1 = 0;
	/**
	 * mYear1..mDay1 and mYear2..mDay2 follow the two DatePickers built by makeDateDialog, with
	 * months stored 1-based.
	 */
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	/**
	 * Date parsed from mFD to preset the transaction-date dialog.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	ListView mListView = null;
	ExpandableListView mExpandListView = null;
	private LongClick mLongClickListener = new LongClick();
	/**
	 * Three indexes into A123/C123, set by LongClick from mGroupMode and passed to
	 * PosUtilis.changeItems. For example, group mode 1 sets {1, 2, 0}.
	 */
	private int[] locas = { 0, 1, 2 };
	private String[] locS = { "O", "R", "N" };
	/**
	 * 1 when the last long press hit a group row, 0 for a child. The menu callback reads it to
	 * decide what each choice does.
	 */
	private int isGroup = 0;
	/**
	 * The same listener instance is set on the expandable list each time the view switches.
	 */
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
					// indexOf must be greater than 0, so the marker has to follow at least one
					// character in the reply. The text after the first ';' is kept as the latest
					// update stamp. For example, "x aa1_aa0_gvo;T1;..." stores "T1".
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

	/**
	 * Every handled result reloads the current list, so totals changed in the child activity show
	 * at once. For request 1001, any result other than OK closes this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		switch (requestCode) {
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
            // Recounts the form header before reloading, so totals changed in the gallery reach
            // the group row. In group mode 0 the header is left as is.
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
						// Waits half a second before uploading, then reloads after the upload call
						// returns.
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
		// Order matters. Flags and mode fields are set first, then the adapters are created, and
		// only then does the mode switch call getGroupData, which needs mExpandAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qposff_00);

		df = new DecimalFormat(style);

		mTextDuration = (TextView) findViewById(R.id.text_duration);

		mStartDay = DateUtil.getCurrentDate();
		// f123 becomes 1 only when the SDB setting is exactly "1", ignoring case.
		if ((Utilis.getIni(QPosff.this, "SYS", "SDB", 7).equalsIgnoreCase("1")))
			f123 = 1;

		mMode = getIntent().getIntExtra("search_mode", 100);
		mDept = getIntent().getStringExtra("search_dept");
		// Sets abMode from the mode extra early, so the first load uses the right loader.
		checkABMode(mMode);
		nKind = getIntent().getIntExtra("QPosff", 10);
		mKind = "" + nKind;
		isPass = AppUtil.isRegSucceed(QPosff.this, 1);
		PSWD = Utilis.toInt(deptStr[4]);
		isOnkey = Utilis.toInt(deptStr[7]);
		mBankn = deptStr[0] + deptStr[1];
		// nPart is 1 when the two department values in deptStr differ.
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])){
			nPart = 1;
		}
		if (PSWD != 0) {
			if (DeptSend[1].equalsIgnoreCase("1"))
				WeiLa = 1;
		}
		// The limit is fixed from today's date at creation and does not follow later navigation.
		mLimitDay = DateUtil.addDate(mStartDay, -7);

		((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_qmacc)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_number)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_company)).setOnClickListener(new MainClick());
		// Only kinds 30, 31, 40 and 41 get the category button, and only 30/31 also get the keep
		// button. For other kinds both buttons are hidden.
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
				// Characters 8 to 10 of the system time are the hour. Hours 0 through 5 still
				// count as the previous business day, so at 03:00 the start day moves back one
				// day.
				int Ttime = Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)); // hour of the current system time
				if (Ttime <= mDefaultCtime) {
					mStartDay = DateUtil.addDate(mStartDay, -1);

				}
				mEndDay = mStartDay;
				mKey = "";
				// With the DEV switch on and kind 30/31, the user confirms the transaction date.
				// The picker is preset from mFD, split at fixed offsets 0–4, 5–7 and 8–10.
				String SWH = Utilis.getIni(QPosff.this, "SYS", "DEV", 7);
				if (SWH != null) {
					if (SWH.equalsIgnoreCase("1")) {
						if (nKind == 30 || nKind == 31) {
							mFD = Utilis.getIni(QPosff.this, "SYS", "DEV", 8);
							mYear = Utilis.toInt(mFD.substring(0, 4));
							mMonth = Utilis.toInt(mFD.substring(5, 7));
							mDay = Utilis.toInt(mFD.substring(8, 10));
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, mYear);
							// Calendar months are zero-based, so the 1-based month from mFD is
							// reduced by one.
							c.set(Calendar.MONTH, mMonth - 1);
							c.set(Calendar.DAY_OF_MONTH, mDay);
							DateUtil.showDateDialog(QPosff.this,"請輸入正確交易日期", c, new IDateDialog() {

								@Override
								public void onDateDialogFinish(String date,
															   int year, int month, int day) {
									// Without WeiLa any date is accepted. With WeiLa a date
									// earlier than mLimitDay is replaced by mLimitDay, with its
									// slashes turned into dashes to match mFD's layout.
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
				// Copies exactly nine labels, so the INIH M_COMPANY setting must have at least
				// nine "!&!"-separated parts.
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
				// Start and end are both the day given by Utilis.getRecentPDate.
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
				// getWeekDate returns "start~end", split here into the two ends of the range.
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
				// The account id is added as a raw "BANKNO=" condition once the user confirms the
				// range.
				final int nAccountId = getIntent().getIntExtra("accountid", 0);

				new AlertDialog.Builder(QPosff.this).setTitle("搜尋(起始、結束日期)")
						.setView(makeDateDialog())
						.setPositiveButton(getString(R.string.str_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										// Months and days are padded through Utilis.formatDate to
										// build yyyy/MM/dd strings.
										String startDay = mYear1 + "/"
												+ Utilis.formatDate(mMonth1) + "/"
												+ Utilis.formatDate(mDay1);
										String endDay = mYear2 + "/"
												+ Utilis.formatDate(mMonth2) + "/"
												+ Utilis.formatDate(mDay2);

										mStartDay = startDay;
										mEndDay = endDay;

										// A null key clears any earlier selection before the range
										// reload.
										mKey = null;

										mTextDuration.setText(mStartDay + "~"
												+ mEndDay);

										resetButton(R.id.btn_sort_pic);
										mGroupMode = 0;
										abMode = 1;
										getGroupData(QPosff.this, mStartDay, mEndDay,
												"BANKNO=", String.valueOf(nAccountId));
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
		// setCondition's default branch sets abMode to 0 for modes like 106/107. checkABMode then
		// runs again to restore 1 for those modes.
		setCondition();
		checkABMode(mMode);
		mListView.setVisibility(View.GONE);
		mExpandListView.setVisibility(View.VISIBLE);
		mExpandListView.setOnChildClickListener(mChildClcik);
		// When DeptSend[6] is "1", the row counts of qhead plus qitems are added up and the
		// distinct years are counted. More than two years, over 1,500,000 rows and a month after
		// September show a two-second notice.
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
			Integer mMonth = c.get(Calendar.MONTH) + 1;
			String sqls9 = "select distinct substr(FORMDATE,1,4) from qhead order by FORMDATE desc";
			cs = db.rawQuery(sqls9, null);
			if (cs.getCount() > 2 && (numRows > 1500000) && mMonth > 9) {
				myDialog = ProgressDialog.show(QPosff.this, "建議您執行 年度歸檔!!",
						"資料庫筆數已超過" + numRows + "筆", true);
				// The sleep runs off the main thread; dismissal happens in finally, so the notice
				// closes even if the sleep is interrupted.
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



	@Override
	public void onResume() {
		super.onResume();
		// Modes 106 and 107 skip the reload. For 107, mEndDay stays null until the range dialog's
		// OK sets it.
		if (mMode == 106 || mMode == 107) {
		} else {
			getGroupData(this, mStartDay, mEndDay, null, null);
			DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
			// Waits half a second between the two download calls on each resume.
			SystemClock.sleep(500);// 等0.5秒
			DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
		}
	}

	/**
	 * Shows the range in mTextDuration and builds the window title from the kind label and sync
	 * state.
	 */
	private void setCondition() {
		String cStr = "";

		switch (mMode) {
		case 100:
			mTextDuration.setText("  日期 : " + mStartDay);
			break;
		case 101:
			mTextDuration.setText("  日期 : " + mStartDay);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			break;
		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			break;
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			// Any mode other than 100–103 forces the per-form view here, so callers that need
			// abMode 1 must call checkABMode afterwards.
			abMode = 0;
			break;
		}
		// When sync is off, or SEASON slot 4 holds a nonzero number, the title shows slot 4 with a
		// finished marker. Otherwise it shows slot 3 with an in-progress marker.
		if (of_line == 0
				|| Utilis.toDouble(Utilis.getIni(QPosff.this, "SYS", "SEASON",
						4)) != 0) {
			cStr = Utilis.getIni(QPosff.this, "SYS", "SEASON", 4) + "_"
					+ "已雲端同步完成";
		} else
			cStr = Utilis.getIni(QPosff.this, "SYS", "SEASON", 3) + "_"
					+ "雲端同步中";
		setTitle(getString(R.string.app_name) + ":[" + pKind[(nKind / 10) - 1]
				+ "]" + cStr);
	}

	/**
	 * Loads the list for a date range. columnName and columnValue, when both are non-empty, are
	 * joined with no space into an extra SQL condition. For example, " USER=" and "'C01' " give "
	 * and  USER='C01' ".
	 */
	public void getGroupData(Context context, String startdt, String enddt,
			String columnName, String columnValue) {
		if (startdt != null && startdt.length() > 0) {
			// Only slashes after the first character are replaced, so "2/…"-style text without a
			// later slash stays as it is.
			if (startdt.indexOf("/") > 0)
				startdt = startdt.replace("/", "-");
		}
		if (enddt != null && enddt.length() > 0) {
			if (enddt.indexOf("/") > 0)
				enddt = enddt.replace("/", "-");
		}
		// The per-day view has its own loader; the search fragments are cleared after either path.
		if (abMode == 1) {
			getGroupBatchData(context, startdt, enddt, columnName, columnValue);
			QUA = null;
			ANS = null;
		} else {
			LinkedList<GroupData> mDataList = new LinkedList<GroupData>();
			LinkedList<List<PxData>> mChildList = new LinkedList<List<PxData>>();
			if (mGroupList != null) {
				mGroupList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(context);
			try {
				{
					{
						Cursor cs = null;
						StringBuffer buf = new StringBuffer();
						// Result columns by index: 0 FORMNO, 1 FORMDATE, 2 USER, 3 USERNAME, 4
						// ATOT, 5 ASUM, 6 BSUM, 7 CASH, 8 CARD, 9 ORDCASH, 10 ORDCARD, 11 HANDNO,
						// 12 BILLRATE, 13 COSTS, 14 EMPID, 15 EMPNAME, 16 CREATEDATETIME, 17
						// TRCASH, 18 ATM.
						buf.append(
								"select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,CASH,CARD,")
								.append("ORDCASH,ORDCARD,HANDNO,BILLRATE,COSTS,EMPID,EMPNAME,CREATEDATETIME,TRCASH,ATM")
								.append(" from qhead ");
						List<String> args = new ArrayList<String>();
						// The placeholder order here (QKIND, then DEPTNO, then the two dates) must
						// match the order in which args is filled.
						if (!mDept.equalsIgnoreCase("SOS")) {
							buf.append(" where QKIND =? and DEPTNO=?");
							args.add(String.valueOf(mKind));
							args.add(mDept);
						} else {
							buf.append(" where QKIND =?");
							args.add(String.valueOf(mKind));
						}
						if (columnName != null && columnName.length() > 0
								&& columnValue != null && columnValue.length() > 0)
							buf.append(" and ").append(columnName).append(
									columnValue);
						if (mGroupMode == 0) {
							buf.append(" and ISCONFIRM ='Y'").append(
									" and FORMDATE >= ?").append(
									" and FORMDATE <= ?");
							args.add(String.valueOf(startdt));
							args.add(String.valueOf(enddt));
						} else if (mGroupMode == 1) {
							buf.append(" and ISCHECK='Y' and ISCONFIRM <>'R'")
									.append(" and FORMDATE >= ?").append(
											" and FORMDATE <= ?");
							args.add(String.valueOf(startdt));
							args.add(String.valueOf(enddt));
						} else if (mGroupMode == 3) {
							buf.append(" and ISCONFIRM ='R'").append(
									" and ISCHECK ='Y'").append(
									" and FORMDATE >= ?").append(
									" and FORMDATE <= ?");
							args.add(String.valueOf(startdt));
							args.add(String.valueOf(enddt));
						} else if (mGroupMode == 2) {
							buf.append(" and ISCONFIRM <>'Y'").append(
									" and ISCHECK <>'Y'");
						}
						buf.append(" order by FORMNO DESC");
						cs = db.rawQuery(buf.toString(),
								args.toArray(new String[args.size()]));
						if (cs != null) {
							if (cs.getCount() > 0) {
								cs.moveToFirst();
								for (int i = 0; i < cs.getCount(); i++) {
									GroupData grp = new GroupData();
									grp.SEARCH = cs.getString(0);
									int nInQty = 0;
									int nImQty = 0;
									// HANDNO is split on "-". The first part's second character
									// and the second part's first character give two counts. For
									// example, "+3-2" gives 3 and 2, while "+0-0" or an empty
									// HANDNO gives 0 and 0, and that form is left out of the list.
									if (cs.getString(11).length() > 0) {
										String[] nArray = cs.getString(11)
												.split("-");
										if (nArray.length > 0) {
											if (nArray[0].indexOf("+-") < 0)
												nInQty = Utilis.toInt(nArray[0]
														.substring(1, 2));
										}
										if (nArray.length > 1)
											nImQty = Utilis.toInt(nArray[1]
													.substring(0, 1));
									}
									if (nInQty != 0 || nImQty != 0) {
										// Drops the first five characters of the creation time for
										// the small time label.
										grp.strTime = "("
												+ cs.getString(16).substring(5)
												+ ")";
										// Kind 10 looks up its picture in qfact by supplier. The
										// other kinds look it up in qcust by customer.
										if (nKind == 10) {
											grp.strPic = "";
											Cursor csCust = db.rawQuery(
													"select pic from qfact where FACTNO=?",
													new String[] { String.valueOf(cs.getString(2)) });
											if (csCust.getCount() > 0) {
												csCust.moveToFirst();
												grp.strPic = csCust
														.getString(0);
											}
											grp.strTextG1 = cs.getString(2)
													+ "/" + cs.getString(3);
											grp.strText1 = cs.getString(0);
											grp.strText2 = "小計:"
													+ cs.getString(11) + "件";
											if (PSWD == 1) {
												grp.strMoney = "";
												grp.strOriMoney = "";
											} else {
												grp.strMoney = "外幣"
														+ Utilis.dedb(cs
																.getDouble(5),
																2)
														+ "匯:"
														+ cs.getDouble(12);
												grp.strOriMoney = "合計"
														+ Utilis.dedb(cs
																.getDouble(13),
																2);
											}
											grp.strTextG2 = cs.getString(1);
											csCust.close();
										} else if (nKind == 20 || nKind == 21) {
											grp.strPic = "";
											Cursor csCust = db.rawQuery(
													"select pic from qcust where CUSTNO=?",
													new String[] { String.valueOf(cs.getString(2)) });
											if (csCust.getCount() > 0) {
												csCust.moveToFirst();
												grp.strPic = csCust
														.getString(0);
											}
											csCust.close();
											grp.strTextG1 = cs.getString(2)
													+ "/" + cs.getString(3);
											// The label is FORMDATE without its first three
											// characters, plus the last three characters of
											// FORMNO. For example, FORMNO "X00123" contributes
											// "123".
											grp.strText1 = cs.getString(1)
													.substring(3)
													+ ":"
													+ cs.getString(0).substring(
															cs.getString(0)
																	.length() - 3);
											grp.strTextG2 = "(件:"
													+ cs.getString(11) + ") "
													+ cs.getString(14) + "/"
													+ cs.getString(15);
											if (PSWD == 1) {
												grp.strText2 = "";
												grp.strMoney = "";
												grp.strOriMoney = "";
											} else {
												// For kinds 20/21 the received total adds CASH,
												// CARD, ORDCASH, ORDCARD and ATM read with getInt,
												// so fractions are dropped before adding. Kinds
												// 30–41 below add the same columns as doubles.
												grp.strText2 = "應:"
														+ Utilis.dedb(cs
																.getDouble(6),
																2)
														+ " 收:"
														+ Utilis
																.dedb(
																		cs.getInt(7)
																				+ cs
																						.getInt(8)
																				+ cs
																						.getInt(9)
																				+ cs
																						.getInt(10)
																				+ cs
																						.getInt(18),
																		2);
												grp.strOriMoney = "現:"
														+ Utilis.dedb(cs
																.getDouble(7),
																2)
														+ " 票:"
														+ Utilis.dedb(cs
																.getDouble(8),
																2)
														+ " 匯:"
														+ Utilis.dedb(cs
																.getDouble(18),
																2);
												grp.strMoney = "訂:"
														+ cs.getString(9)
														+ " 票:"
														+ cs.getString(10)
														+ " 墊:"
														+ cs.getString(17);
											}
										} else if (nKind == 30 || nKind == 40
												|| nKind == 31 || nKind == 41) {
											grp.strPic = "";
											Cursor csCust = db.rawQuery(
													"select pic from qcust where CUSTNO=?",
													new String[] { String.valueOf(cs.getString(2)) });
											if (csCust.getCount() > 0) {
												csCust.moveToFirst();
												grp.strPic = csCust
														.getString(0);
											}
											grp.strTextG1 = cs.getString(2)
													+ "/" + cs.getString(3);
											grp.strText1 = cs.getString(1)
													.substring(3)
													+ ":"
													+ cs.getString(0).substring(
															cs.getString(0)
																	.length() - 3);
											grp.strTextG2 = "(件:"
													+ cs.getString(11) + ") "
													+ cs.getString(14) + "/"
													+ cs.getString(15);
											// Kinds 30–41 always show money text; the PSWD
											// blanking applies only to kinds 10 and 20/21.
											grp.strText2 = "應:"
													+ Utilis.dedb(
															cs.getDouble(6), 2)
													+ " 收:"
													+ Utilis
															.dedb(
																	cs.getDouble(7)
																			+ cs
																					.getDouble(8)
																			+ cs
																					.getDouble(9)
																			+ cs
																					.getDouble(10)
																			+ cs
																					.getDouble(18),
																	2);
											grp.strOriMoney = "現:"
													+ Utilis.dedb(cs
															.getDouble(7), 2)
													+ " 票:"
													+ Utilis.dedb(cs
															.getDouble(8), 2)
													+ " 匯:"
													+ Utilis.dedb(cs
															.getDouble(18), 2);
											grp.strMoney = "訂:"
													+ cs.getString(9)
													+ " 票:"
													+ cs.getString(10)
													+ " 墊:"
													+ cs.getString(17);
											csCust.close();
										}
										mDataList.add(grp);
									}
									cs.moveToNext();
								}
							}
							if (mDataList.size() > 0) {
								StringBuffer itemBuf = new StringBuffer();
								for (int i = 0; i < mDataList.size(); i++) {
									if (itemBuf.length() > 0)
										itemBuf.delete(0, itemBuf.length());
									// One query per form groups its qitems by goods. The quantity
									// column is named from mKind's first digit, so mKind "21"
									// produces "sum(UNIT20) as SUM20", which the child code later
									// reads back by that name.
									itemBuf
											.append(
													"select GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,")
											.append(" sum(UNIT")
											.append(mKind.substring(0, 1))
											.append("0) as SUM")
											.append(mKind.substring(0, 1))
											.append("0,")

											.append(" sum(UNIT) as SUMORD,sum(SUBPRICE) as SUMSUB,")
											.append(" sum(RATEPRICE) as SUMRATE")
											.append(
													",CREATEDATETIME   from qitems WHERE FORMNO=?");
									List<String> itemArgs = new ArrayList<String>();
									itemArgs.add(String.valueOf(mDataList.get(i).SEARCH));
									if (mDept.equalsIgnoreCase("SOS")) {
										itemBuf.append(" and QKIND=?");
										itemArgs.add(mKind);
									} else {
										itemBuf.append(" and QKIND=? and DEPTNO=?");
										itemArgs.add(mKind);
										itemArgs.add(mDept);
									}
									itemBuf
											.append(
													" group by GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,CREATEDATETIME order by CREATEDATETIME desc");
									Cursor csQty = db.rawQuery(itemBuf
											.toString(), itemArgs
											.toArray(new String[itemArgs.size()]));
									List<PxData> mData = new ArrayList<PxData>();
									if (csQty != null) {
										if (csQty.getCount() > 0) {
											csQty.moveToFirst();
											for (int j = 0; j < csQty
													.getCount(); j++) {
												PxData data = new PxData();
												data.iFormdate = mDataList
														.get(i).SEARCH;
												data.iGoods = csQty
														.getString(csQty
																.getColumnIndex("GOODSNO"));
												data.iCreatetime = csQty
														.getString(csQty
																.getColumnIndex("CREATEDATETIME"));
												// When DeptSend[4] is 0, the item's PS note is shown
												// in brackets after the goods name.
												if (Utilis
														.toInt(DeptSend[4]) == 0)
													data.iName = csQty
															.getString(csQty
																	.getColumnIndex("GOODSNAME"))
															+ "("
															+ csQty
																	.getString(csQty
																			.getColumnIndex("PS"))
															+ ")";
												else
													data.iName = csQty
															.getString(csQty
																	.getColumnIndex("GOODSNAME"));
												data.iPic = csQty
														.getString(csQty
																.getColumnIndex("PIC"));
												// 項目小計
												data.iCompany = "=$:"
														+ Utilis.dedb(csQty
																.getDouble(csQty
																		.getColumnIndex("SUMSUB")),
																2);

												if (nKind == 10) {
													data.iImpo = "共:"
															+ Utilis
																	.dedb(
																			csQty
																					.getDouble(csQty
																							.getColumnIndex("SUM10")),
																			2)
															+ "件";
													if (PSWD == 1) {
														data.iCountry = "";
														data.iNumber = "";
														data.iMoney = "";
														data.iCompany = "";
													} else {
														data.iCountry = "成本:"
																+ Utilis
																		.dedb(
																				csQty
																						.getDouble(csQty
																								.getColumnIndex("P1")),
																				2);
														// RATE is formatted through df's grouping pattern
														// rather than Utilis.dedb.
														data.iNumber = ""
																+ df
																		.format(csQty
																				.getDouble(csQty
																						.getColumnIndex("RATE")));
														data.iMoney = "x 外幣:"
																+ Utilis
																		.dedb(
																				csQty
																						.getDouble(csQty
																								.getColumnIndex("UNITPRICE")),
																				2);
													}
												} else if (nKind == 20 || nKind == 21) {
													data.iCountry = csQty
															.getString(csQty
																	.getColumnIndex("COLORS"));
													data.iNumber = csQty
															.getString(csQty
																	.getColumnIndex("SIZES"));
													data.iImpo = "共:"
															+ Utilis
																	.dedb(
																			csQty
																					.getDouble(csQty
																							.getColumnIndex("SUM"
																									+ mKind
																											.substring(0,
																													1)
																									+ "0")),
																			2)
															+ "件";
													if (PSWD == 1) {
														data.iMoney = "";
														data.iCompany = "";
													} else
														data.iMoney = "單價:"
																+ csQty
																		.getString(csQty
																				.getColumnIndex("UNITPRICE"));
												} else {
													data.iCountry = csQty
															.getString(csQty
																	.getColumnIndex("COLORS"));
													data.iNumber = csQty
															.getString(csQty
																	.getColumnIndex("SIZES"));
													data.iMoney = "單價:"
															+ csQty
																	.getString(csQty
																			.getColumnIndex("UNITPRICE"));
													data.iImpo = "共:"
															+ Utilis
																	.dedb(
																			csQty
																					.getDouble(csQty
																							.getColumnIndex("SUM"
																									+ mKind
																											.substring(0,
																													1)
																									+ "0")),
																			2)
															+ "件";
												}
												mData.add(data);
												csQty.moveToNext();
											}
											mChildList.add(mData);
										} else {
											// A form with no item rows is dropped, and i steps
											// back so the form that moved into this slot is not
											// skipped. This keeps group i and child list i
											// aligned, which the adapter relies on.
											mDataList.remove(i);
											// the next group moved into slot i
											i--;
										}
									} else {
										mDataList.remove(i);
									}
									csQty.close();
								}
							}
							cs.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fresh lists are handed over on every load, and setData clears the previous ones
			// before taking these.
			mExpandAdapter.setData(mDataList, mChildList);
			mExpandAdapter.notifyDataSetChanged();
			db.close();
			QUA = null;
			ANS = null;
		}
	}
	
	/**
	 * Builds the per-day view. Four grouped queries add values into deday, one row per day slot
	 * kept in theDay. Each day then becomes a group, and the forms of that day are its children.
	 * SelDay and SelDay2 must be at least ten characters with year, month and day at offsets 0, 5
	 * and 8, because they are cut before the null checks.
	 */
	public void getGroupBatchData(Context ContextX,String SelDay,String SelDay2,String ModaStr,String ModaStr2) {
		LinkedList<GroupData> groupList = new LinkedList<GroupData>();
		LinkedList<List<PxData>> listChilds = new LinkedList<List<PxData>>();
		Cursor cursorTemp,csCust;
		if(mGroupList != null) {
			mGroupList.clear();
		}
	  SQLiteDatabase dbSave;
	  String STRSQL;
	  StringBuffer bufCategory;
	  int found,fnd,x,y,z;
	  dbSave=Utilis.getDB(ContextX);
    try {
	    bufCategory=new StringBuffer();	    
  		String Day1,Day2;
  		// Compact yyyyMMdd forms of both ends give the day count that sizes deday, with ten spare
  		// rows.
  		Day1=SelDay.substring(0,4) + SelDay.substring(5,7) + SelDay.substring(8,10);
    	Day2=SelDay2.substring(0,4) + SelDay2.substring(5,7) + SelDay2.substring(8,10);
  		int defDay=DateUtil.computerDiffDate(DateUtil.getDateTime(Day2), DateUtil.getDateTime(Day1));    
  		if(SelDay != null && SelDay.length()>0){
  			if(SelDay.indexOf("/")>0)SelDay=SelDay.replace("/", "-");    		
    	}
      if(SelDay2 != null && SelDay2.length()>0){
    		if(SelDay2.indexOf("/")>0)SelDay2=SelDay2.replace("/", "-");    		
      }
	  	boolean Daychk=false;	    
      StringBuffer theDay=new StringBuffer();
      // theDay is a string of ten-character dates. Slot 0 holds this sentinel, so real days start
      // at slot 1 and a slot's index is its character offset divided by ten.
      theDay.append("9999999999" );
	  	// deday rows follow theDay slots. Columns: 0 BSUM, 1 COSTS (kind 10 only), 2 ATOT and 7
	  	// DISMONEY by FORMDATE; 3 CASH, 4 CARD, 8 TRCASH and 9 ATM by FINEDATE; 5 ORDCASH and 6
	  	// ORDCARD by ORDDATE; 10 BSUM of forms with no recorded payment.
	  	double[][] deday=new double[defDay+10][11];	
	  	//讀取資料
	    bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select FORMDATE," ).append("sum(ASUM) ,sum(BSUM) ,sum(ATOT) ,sum(COSTS),sum(DISMONEY),sum(TRCASH),sum(ATM)");
			bufCategory=bufCategory.append(" from qhead");
			bufCategory=bufCategory.append(" where FORMDATE >= ?");
			bufCategory=bufCategory.append(" and FORMDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");
			// When DeptSend[5] is 2, only confirmed and unchecked forms count. Otherwise confirmed
			// forms and checked-but-unconfirmed forms both count. All four day queries use the
			// same rule.
			int ORS=Utilis.toInt(DeptSend[5]);
			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
			if(ModaStr != null && ModaStr.length() > 0 && ModaStr2 != null  && ModaStr2.length()>0 )
	  			bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by FORMDATE ");
			STRSQL=bufCategory.toString();
			// filterArgs adds QKIND and, when needed, DEPTNO after the two dates, in the
			// placeholder order built above.
			Cursor cursorGroup=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup!=null && cursorGroup.getCount()>0 ){
				cursorGroup.moveToFirst();
				for(int i=0;i<cursorGroup.getCount();i++){
					Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup.getString(0);
	    		// A date already present reuses its slot. A new date is placed before the first
	    		// slot for which DateUtil.compare_Date returns false, so slots keep the order that
	    		// method defines.
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			// Inserting shifts every later slot one place, so the rows of deday above x
	      			// move up one index and row x is zeroed for the new day. Example: with slots
	      			// [sentinel, A, C] and compare_Date true for A but false for C, the new day
	      			// goes to slot 2, and C's row moves to 3.
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	// A date that compares true against every slot is appended at the end.
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      				      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
					// Column 2 of this query is sum(BSUM), 3 sum(ATOT), 4 sum(COSTS) and 5
					// sum(DISMONEY); column 1, sum(ASUM), is not read.
					if(nKind==10) {
						if(PSWD == 1){
							deday[fnd][1]=0;
							deday[fnd][0]=0;
						}else {
							deday[fnd][1]=deday[fnd][1]+cursorGroup.getDouble(4);
							deday[fnd][0]=deday[fnd][0]+cursorGroup.getDouble(2);//外幣	
						}
						deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
					} else {
						if(nKind==20 || nKind==21) { //備貨商品時
							if(PSWD == 1){
								deday[fnd][0]=0;//外幣	
								deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
								deday[fnd][7]=0;//折讓
							}else {
								deday[fnd][0]=deday[fnd][0]+cursorGroup.getDouble(2);//外幣	
								deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
								deday[fnd][7]=deday[fnd][7]+cursorGroup.getDouble(5);//折讓
							}
						}else  {
							deday[fnd][0]=deday[fnd][0]+cursorGroup.getDouble(2);//外幣	
							deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
							deday[fnd][7]=deday[fnd][7]+cursorGroup.getDouble(5);//折讓
						}
					}
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();

			bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select FINEDATE," ).append("sum(CASH) as CASHS,sum(CARD) as CARDS,sum(TRCASH),sum(ATM)");
			bufCategory=bufCategory.append(" from qhead");
			bufCategory=bufCategory.append(" where FINEDATE >= ?");
			bufCategory=bufCategory.append(" and FINEDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");

			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
			if(ModaStr != null && ModaStr.length() > 0  && ModaStr2 != null && ModaStr2.length()>0 )
				bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by FINEDATE ");
			// HAVING keeps only payment dates with some money, so days with all-zero payments add
			// no slot here.
			bufCategory=bufCategory.append(" HAVING sum(CASH)<>0 or sum(CARD)<>0 or sum(TRCASH)<>0 or sum(ATM)<>0"); //只找有錢的
			STRSQL=bufCategory.toString();
			Cursor cursorGroup1=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup1.getCount()>0 ){	    			    	
		    cursorGroup1.moveToFirst();
		  	for(int j=0;j<cursorGroup1.getCount();j++){
		  		Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup1.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
			    // Payment amounts are filed under FINEDATE, which can be a different day from the
			    // form's own FORMDATE.
			    deday[fnd][3]=deday[fnd][3]+cursorGroup1.getDouble(1);//現金
			    deday[fnd][4]=deday[fnd][4]+cursorGroup1.getDouble(2);//票
			    deday[fnd][8]=deday[fnd][8]+cursorGroup1.getDouble(3);//TRCASH
			    deday[fnd][9]=deday[fnd][9]+cursorGroup1.getDouble(4);//ATM

			    cursorGroup1.moveToNext();
		  	}
			}
			cursorGroup1.close();

			bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			// Deposits are grouped by ORDDATE and only days with a nonzero deposit return rows.
			bufCategory=bufCategory.append("select ORDDATE," ).append("sum(ORDCASH) as CASHS,sum(ORDCARD) as CARDS");
			bufCategory=bufCategory.append(" from qhead");
			bufCategory=bufCategory.append(" where ORDDATE >= ?");
			bufCategory=bufCategory.append(" and ORDDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");
			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
			if(ModaStr != null && ModaStr.length() > 0 && ModaStr2 != null  && ModaStr2.length()>0 )
				bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by ORDDATE ");
			bufCategory=bufCategory.append(" HAVING sum(ORDCASH)<>0 or sum(ORDCARD)<>0 "); //只找有錢的
			STRSQL=bufCategory.toString();
			Cursor cursorGroup2=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup2.getCount()>0 ){	    			    	
		    cursorGroup2.moveToFirst();
		  	for(int j=0;j<cursorGroup2.getCount();j++){
		  		Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup2.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
			    deday[fnd][5]=deday[fnd][5]+cursorGroup2.getDouble(1);//現金
			    deday[fnd][6]=deday[fnd][6]+cursorGroup2.getDouble(2);//票

			    cursorGroup2.moveToNext();
		  	}
			}
			cursorGroup2.close();

	    bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select FORMDATE,sum(BSUM)" ).append(" from qhead");
			bufCategory=bufCategory.append(" where FORMDATE >= ?");
			bufCategory=bufCategory.append(" and FORMDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");
			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
  		// Selects forms with no settle date, or with all payments zero. Their BSUM becomes the
  		// unpaid figure in column 10.
  		bufCategory=bufCategory.append( " and (FINEDATE<=' '" ); 
  		bufCategory=bufCategory.append( " or (CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 ))" );  //只找沒有錢的
			if(ModaStr != null && ModaStr.length() > 0  && ModaStr2 != null && ModaStr2.length()>0 )
				bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by FORMDATE ");
			STRSQL=bufCategory.toString();
			Cursor cursorGroup3=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup3.getCount()>0 ){	    			    	
		    cursorGroup3.moveToFirst();
		  	for(int j=0;j<cursorGroup3.getCount();j++){
		  		Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup3.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
			    deday[fnd][10]=deday[fnd][10]+cursorGroup3.getDouble(1);
			    cursorGroup3.moveToNext();
		  	}
			}
			cursorGroup3.close();

      // Turns each slot from 1 upward into a group; the sentinel in slot 0 is skipped. SEARCH and
      // strTextG1 hold the day's date text.
      for(int Day=1;Day < theDay.toString().length()/10;Day++){
      	GroupData myItem =new GroupData();
      	myItem.strPic="";
      	if(nKind!=10) {
        	myItem.SEARCH="" + theDay.toString().substring(Day*10,Day*10+10);
      		myItem.strTextG1="" + theDay.toString().substring(Day*10,Day*10+10);
        	myItem.strTextG2="總計:" + Utilis.dedb(deday[Day][2],2)+"件"  + " 折讓:" + deday[Day][7];
        	myItem.strText1=pKind[nKind/10-1];	//現場等             	
        	myItem.strText2="";
        	myItem.strOriMoney="";
        	myItem.strMoney="";
        	// Money lines are filled unless the kind is 20/21 and PSWD is 1. The actual amount is
        	// cash + card + deposit cash + deposit card + ATM, columns 3, 4, 5, 6 and 9.
        	if(!((nKind==20 || nKind==21) && PSWD == 1)){
	        	myItem.strText2="應收:" + Utilis.dedb(deday[Day][0],2) + " /實:" + Utilis.dedb(deday[Day][3]+deday[Day][4]+deday[Day][5]+deday[Day][6]+deday[Day][9],2) + 
	        							"/賒:" + Utilis.dedb(deday[Day][10],2);
	        	myItem.strOriMoney="";
	        	// Each payment part is added only when nonzero. For example, cash 500 with no card
	        	// and ATM 200 gives the cash part followed by " /匯:200".
	        	if(deday[Day][3]!=0)	        		
	        		myItem.strOriMoney="現金:" + Utilis.dedb(deday[Day][3],2);   //現金
	        	if(deday[Day][4]!=0)
	        		myItem.strOriMoney=myItem.strOriMoney + " /票:" + Utilis.dedb(deday[Day][4],2); //票
							if(deday[Day][9]!=0) 								
								myItem.strOriMoney=myItem.strOriMoney + " /匯:" + Utilis.dedb(deday[Day][9],2); //ATM
	        	myItem.strMoney="";
	        	if(deday[Day][5]!=0)
	        		myItem.strMoney="訂金:" + Utilis.dedb(deday[Day][5],2);
	        	if(deday[Day][6]!=0)
	        		myItem.strMoney=myItem.strMoney + " /票:" + Utilis.dedb(deday[Day][6],2);	//票
	        	if(deday[Day][8]!=0)	        		
	        		myItem.strTextG2=myItem.strTextG2 + "   /墊:" + Utilis.dedb(deday[Day][8],2);   //墊
        	}
        }else{
        	myItem.SEARCH="" + theDay.toString().substring(Day*10,Day*10+10);
        	myItem.strTextG1="" + theDay.toString().substring(Day*10,Day*10+10);
        	myItem.strTextG2="總:" + Utilis.dedb(deday[Day][2],2) + "件";
        	myItem.strText1=pKind[nKind/10-1];	//現場等
        	if(PSWD != 1){
	        	myItem.strText2="外幣:" + Utilis.dedb(deday[Day][0],2) + "/賒:" + Utilis.dedb(deday[Day][10],2);
	        	myItem.strMoney="合計:" + Utilis.dedb(deday[Day][1],2);
	        	myItem.strOriMoney="實付:" + Utilis.dedb(deday[Day][3]+deday[Day][4]+deday[Day][5]+deday[Day][6]+deday[Day][9],2);
        	}else{
        		myItem.strText2="";
        		myItem.strMoney="";
        		myItem.strOriMoney="";
        	}
      	}
      	groupList.add(myItem);
      } 
      //找細項
      if( groupList.size()>0){
      	for(int k=0;k<groupList.size();k++){
      		if(bufCategory.length()>0)bufCategory.delete(0, bufCategory.length());
  			  bufCategory.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,").append("CASH,CARD,ORDCASH,ORDCARD,HANDNO,COSTS,FINEDATE,ORDDATE,EMPID,EMPNAME," + 
  			  					"DISMONEY,TRCASH,ATM,CREATEDATETIME" + " from qhead ");
  			  // A form belongs to a day when its FORMDATE or FINEDATE matches with confirmation,
  			  // or its ORDDATE matches under the wider confirm rule. The same day value is bound
  			  // to all three placeholders.
  			  bufCategory.append("  where (( FORMDATE = ?" + " and ISCONFIRM = 'Y')");
  			  bufCategory.append(" or ( FINEDATE = ?" + " and ISCONFIRM = 'Y')");
  			  bufCategory.append(" or (ORDDATE = ?" + " and (ISCONFIRM = 'Y' or (ISCHECK='Y' and ISCONFIRM='N'))" + "))");
			  	if(!mDept.equalsIgnoreCase("SOS"))
			  		bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?" );
				  else
			  		bufCategory=bufCategory.append(" and QKIND =?");
  			  if(ModaStr != null && ModaStr.length() > 0  && ModaStr2 != null && ModaStr2.length()>0 )
  			  	bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
  			  bufCategory.append(" order by FORMNO");
					STRSQL=bufCategory.toString(); 
    	  	// Columns of this query: 0 FORMNO, 2 USER, 3 USERNAME, 6 BSUM, 7 CASH, 8 CARD, 9
    	  	// ORDCASH, 10 ORDCARD, 11 HANDNO, 12 COSTS, 15 EMPID, 16 EMPNAME, 17 DISMONEY, 18
    	  	// TRCASH, 19 ATM, 20 CREATEDATETIME.
    	  	cursorTemp=dbSave.rawQuery(STRSQL,filterArgs(groupList.get(k).SEARCH, groupList.get(k).SEARCH, groupList.get(k).SEARCH));
	    	  List<PxData> listData = new ArrayList<PxData>();
    	  	if(cursorTemp!=null && cursorTemp.getCount()>0 ){
	      	cursorTemp.moveToFirst();
	      	for(int l=0;l<cursorTemp.getCount();l++){
	      		PxData myChild =new PxData();
	      		myChild.iFormdate= cursorTemp.getString(0);  //訂單編號     		
        		// Stores "USER/USERNAME". LongClick later takes the part before "/" as mUser.
        		myChild.iGoods= cursorTemp.getString(2) +"/"+ cursorTemp.getString(3);
        		// The creation time goes into iName. rep_today prints it from character 6 onward.
        		myChild.iName= cursorTemp.getString(20);
        		myChild.iPic="";
	      		//查頭照
        		if(nKind==10) {
         			csCust = dbSave.rawQuery("select pic from qfact where FACTNO=?", new String[]{String.valueOf(cursorTemp.getString(2))});
        			if(csCust.getCount()>0){
       					csCust.moveToFirst();
       					myChild.iPic=csCust.getString(0);
       				}
        			if(PSWD == 1) {
        				myChild.iImpo="";
		        		myChild.iMoney="";
        			}else {
		        		myChild.iImpo="成本合計"+ Utilis.dedb(cursorTemp.getDouble(6) + cursorTemp.getDouble(18),2) ;
		        		myChild.iMoney="外幣合計"+  Utilis.dedb(cursorTemp.getDouble(12),2);
        			}
		      		myChild.iNumber="(" + Utilis.dedb(cursorTemp.getDouble(11),2) + "件)(折:" + cursorTemp.getString(17) + ")";	//件
        		}else {
        			myChild.iCountry=cursorTemp.getString(4);
	      			csCust = dbSave.rawQuery("select pic from qcust where CUSTNO=?", new String[]{String.valueOf(cursorTemp.getString(2))});
        			if(csCust.getCount()>0){
       					csCust.moveToFirst();
       					myChild.iPic=csCust.getString(0);
       				}
        			
		        	if(nKind==20 || nKind==21) {   //備貨商品等
		        		if(PSWD==1){
		        			myChild.iCountry=cursorTemp.getString(15) + "/" + cursorTemp.getString(16);
		        			myChild.iImpo="";
		        			myChild.iMoney="現:";
		        			myChild.iCompany="訂:";
		        		}else{
			        		myChild.iCountry=cursorTemp.getString(15) + "/" + cursorTemp.getString(16);
			        		// The received total adds cash, card, deposits and ATM, then rounds to
			        		// a whole number before formatting.
			        		myChild.iImpo="應:" + Utilis.dedb(cursorTemp.getInt(6),2) + "收" + Utilis.dedb(Math.round(cursorTemp.getDouble(7)+cursorTemp.getDouble(8)+cursorTemp.getDouble(9)+cursorTemp.getDouble(10)+cursorTemp.getDouble(19)),2);
		        			myChild.iMoney="現:" ;   //現+票
			        		// Each amount is added only when its integer value is nonzero, so a
			        		// form paid only by ATM shows just the label and the transfer part.
			        		if(Utilis.toInt(cursorTemp.getString(7))!=0)
			        			myChild.iMoney=myChild.iMoney + Utilis.dedb(cursorTemp.getDouble(7),2);
			        		if(Utilis.toInt(cursorTemp.getString(8))!=0)			        			
			        			myChild.iMoney=myChild.iMoney + " 票:" + Utilis.dedb(cursorTemp.getDouble(8),2);
			        		if(Utilis.toInt(cursorTemp.getString(19))!=0)			        			
			        			myChild.iMoney=myChild.iMoney + " 匯:" + Utilis.dedb(cursorTemp.getDouble(19),2);
			        		myChild.iCompany="訂:" ; ////訂+票
			        		if(Utilis.toInt(cursorTemp.getString(9))!=0)
			        			myChild.iCompany=myChild.iCompany + Utilis.dedb(cursorTemp.getDouble(9),2);
			        		if(Utilis.toInt(cursorTemp.getString(10))!=0)			        			
			        			myChild.iCompany=myChild.iCompany + " 票:" + Utilis.dedb(cursorTemp.getDouble(10),2);
			        		if(Utilis.toInt(cursorTemp.getString(18))!=0)
			        			myChild.iCompany=myChild.iCompany + " 墊:" + cursorTemp.getString(18);
		        		}
		        	}else{
		        		myChild.iCountry=cursorTemp.getString(15) + "/" + cursorTemp.getString(16);
		        		myChild.iImpo="應:" + Utilis.dedb(cursorTemp.getInt(6),2) + "收" + Utilis.dedb(Math.round(cursorTemp.getDouble(7)+cursorTemp.getDouble(8)+cursorTemp.getDouble(9)+cursorTemp.getDouble(10)+cursorTemp.getDouble(19)),2);
		        		myChild.iMoney="現:" ;   //現+票
		        		if(Utilis.toInt(cursorTemp.getString(7))!=0)
		        			myChild.iMoney=myChild.iMoney + Utilis.dedb(cursorTemp.getDouble(7),2);
		        		if(Utilis.toInt(cursorTemp.getString(8))!=0)			        			
		        			myChild.iMoney=myChild.iMoney + " 票:" + Utilis.dedb(cursorTemp.getDouble(8),2);
		        		if(Utilis.toInt(cursorTemp.getString(19))!=0)			        			
		        			myChild.iMoney=myChild.iMoney + " 匯:" + Utilis.dedb(cursorTemp.getDouble(19),2);
		        		myChild.iCompany="訂:" ; ////訂+票
		        		if(Utilis.toInt(cursorTemp.getString(9))!=0)
		        			myChild.iCompany=myChild.iCompany + Utilis.dedb(cursorTemp.getDouble(9),2);
		        		if(Utilis.toInt(cursorTemp.getString(10))!=0)			        			
		        			myChild.iCompany=myChild.iCompany + " 票:" + Utilis.dedb(cursorTemp.getDouble(10),2);
		        		if(Utilis.toInt(cursorTemp.getString(18))!=0)
		        			myChild.iCompany=myChild.iCompany + " 墊:" + cursorTemp.getString(18);
		        	}
		       		// The discount appears only when nonzero. For example, HANDNO "+2-0" with
		       		// DISMONEY 50 gives "(+2-0件)(折:50)".
		       		if(Utilis.toInt(cursorTemp.getString(17))!=0)
		      			myChild.iNumber="(" + cursorTemp.getString(11) + "件)"+ "(折:" + cursorTemp.getString(17) + ")";	//件
		      		else
		      			myChild.iNumber="(" + cursorTemp.getString(11) + "件)";	//件
        		}
        		listData.add(myChild);
	      		cursorTemp.moveToNext();
	      	}
    	  } 
        	// A child list is added for every group, even an empty one, so child lists stay
        	// aligned with groups by index.
        	listChilds.add(listData);
    	  cursorTemp.close();
      }
    } 
    }
    catch (Exception Er) {
    	Er.printStackTrace(); 
    }
    mExpandAdapter.setData(groupList, listChilds);
    mExpandAdapter.notifyDataSetChanged(); 	 //叫出畫面 
    dbSave.close();
	}

	/**
	 * Appends the kind and, when a department is chosen, the department after the given values.
	 * Every SQL string that uses it must therefore end with "QKIND =?" and then "DEPTNO=?". For
	 * example, ("d1","d2") with mDept "B2" gives ["d1","d2",mKind,"B2"].
	 */
	private String[] filterArgs(String... values) {
		List<String> args = new ArrayList<String>(Arrays.asList(values));
		args.add(String.valueOf(mKind));
		if(!mDept.equalsIgnoreCase("SOS"))
			args.add(String.valueOf(mDept));
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Colours all five sort buttons green, then marks the given button yellow. The id does not
	 * have to be one of the five.
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_pic)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_cate)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_number)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_company)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_keepa)).setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * Nothing is shown when the stored password is shorter than two characters. Otherwise the
	 * typed password must match its first two characters, ignoring case, and a clerk number must
	 * be typed before modifyF runs. A failed match closes the dialog without action.
	 */
	private void askPSWD(final int mode) {  //0:modify, else delete
		String pass = Utilis.getStringSet(this,"password_preference","");
		if (pass.length()>=2) {
			View v1  = LayoutInflater.from(this).inflate(R.layout.exinput, null);

			TextView txtReg=(TextView) v1.findViewById(R.id.TextView01);
			final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);

			TextView txtWho=(TextView) v1.findViewById(R.id.TextView02);
			final EditText edtWho = (EditText) v1.findViewById(R.id.edPswd);

			edtReg.setText("");
			edtWho.setText("");
			txtReg.setText("密碼:");
			txtWho.setText("櫃員編號:");

			if (mode==0)
			{
				new AlertDialog.Builder(this)
						.setTitle("修改單據")
						.setMessage("請輸入密碼及櫃員編號" )
						.setView(v1)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								String pass = Utilis.getStringSet(QPosff.this,"password_preference","");
								pass = pass.substring(0,2);
								if (edtReg.getText().toString().equalsIgnoreCase(pass) && edtWho.getText().toString().length()>0)
								{
									whoDel = edtWho.getText().toString();
									modifyF(0);
								}
							}})
						.setCancelable(false)
						.show();
			}
			else
			{
				new AlertDialog.Builder(this)
						.setTitle("刪除單據")
						.setMessage("請輸入密碼及櫃員編號" )
						.setView(v1)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								String pass = Utilis.getStringSet(QPosff.this,"password_preference","");
								pass = pass.substring(0,2);
								if (edtReg.getText().toString().equalsIgnoreCase(pass) && edtWho.getText().toString().length()>0)
								{
									whoDel = edtWho.getText().toString();
									modifyF(1);
								}
							}})
						.setCancelable(false)
						.show();
			}
		}
	}

	/**
	 * Writes the text as UTF-8 to the given path and offers that file through a share chooser,
	 * using the app's FileProvider authority (package name + ".provider"). An empty buffer does
	 * nothing. A write error is ignored and the share still starts.
	 */
	public void outPut_bufStr (String Bufstr,String strName)
	{
		if (Bufstr.length()>0)
		{
			String myFilePath = strName;   //存檔路徑

			//------share---------
			Intent i = new Intent();
			try {
				Writer output = null;
				output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath),"UTF-8"));
				try{
					output.write(Bufstr);
				}
				finally {
					output.close();
				}
			} catch(Exception e) {
			}

			i = new Intent(Intent.ACTION_SEND);
			i.setType("image/jpeg");
			Uri U;

			U  = FileProvider.getUriForFile(
					this,
					getApplicationContext().getPackageName() + ".provider",
					new File(myFilePath));

			String uriText =  "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
			i.putExtra(Intent.ACTION_SENDTO, uriText);
			i.putExtra(Intent.EXTRA_STREAM, U);    // add attachment
			startActivity(Intent.createChooser(i, uriText));
			//-----share----
		}
	}

	/**
	 * Opens the statement report for the chosen department, or for deptStr[0] when no department
	 * is chosen. The trKind given is passed on as QRep_02.
	 */
	private void Reconciliation(int trKind) {
		Intent intentA = new Intent();
		String Dept = mDept;
		if (mDept.equalsIgnoreCase("SOS"))
			Dept = deptStr[0];
		intentA.putExtra("QRep_Dept",Dept);
		intentA.putExtra("QRep_02",trKind);
		intentA.putExtra("QRep_who","QPosff");
		intentA.putExtra("QRep_user","");
		intentA.setClass(this, QRep_02.class);
		startActivityForResult(intentA,6602);
	}

	/**
	 * Builds a label-printer script for one day group of the per-day view and sends it to the
	 * BAR_IP host and port. Loca is the running vertical position; each printed line moves it by a
	 * fixed step. It prints nothing when compStr[7] is "0" or the day has no child forms.
	 */
	private void rep_today(int groupPosition,int mode) {
		GroupData datag = (GroupData)mExpandAdapter.groups.get(groupPosition);
		SQLiteDatabase db = Utilis.getDB(this);
		String SQL = "select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),sum(DISMONEY),sum(ATM) from qhead where ";
		SQL = SQL+"(FORMDATE=? or FINEDATE=? or ORDDATE=?) ";
		SQL = SQL+"and TRADETYPE='5' and QKIND=? ";
		SQL += " and ISCONFIRM='Y' and ISCHECK='N'";
		SQL = SQL + " and DEPTNO=?";
		String qDept = (mDept.equalsIgnoreCase("SOS")==false? mDept:deptStr[0]);
		// Retail trades (TRADETYPE '5') for that day are summed separately. They are printed only
		// when the query returns a row.
		Cursor trade5 = db.rawQuery(SQL,new String[]{datag.strTextG1,datag.strTextG1,datag.strTextG1,mKind,qDept});

		String[] compStr = Utilis.getIni(this,"USER","COMPANY",9).split("!&!", -1);
		if (!compStr[7].equalsIgnoreCase("0")) {
			int count = mExpandAdapter.getChildrenCount(groupPosition);
			if (count>0) {
				String sepa = "\r\n";
				StringBuffer sPrintB = new StringBuffer();
				sPrintB.append("^QXXXX,0,0"+sepa);

				int Loca=0;
				// compStr[8] below 3 picks the narrow layout and width; otherwise the wide one.
				if (Utilis.toInt(compStr[8]) < 3) {   //narrow layout
					sPrintB.append("^W56"+sepa);
				} else {
					sPrintB.append("^W80"+sepa);
				}
				sPrintB.append("^H8"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa);
				sPrintB.append("^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);

				Loca = Loca + 30 + 2;
				sPrintB.append("AZ,8,"+Loca+",2,2,0,0," + compStr[0] + sepa);

				Loca += 50;
				sPrintB.append("AZ,8,"+Loca+",1,2,0,0," + datag.strTextG1+" "+pKind[nKind/10-1]+"日結單" + sepa);

				// Outstanding amount across every date for the kind and department: BSUM minus all
				// payments.
				String SQL1 = "select sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM)) from qhead where ";
				SQL1 = SQL1+"QKIND=? ";
				if (Utilis.toInt(DeptSend[5])!=2)
					SQL1 += " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";  //重要關點
				else
					SQL1 += " and ISCONFIRM='Y' and ISCHECK='N'";
				SQL1 = SQL1 + " and DEPTNO=?";
				Cursor allcs = db.rawQuery(SQL1,new String[]{mKind,qDept});
				allcs.moveToFirst();
				Loca += 21;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
				Loca += 35;
				sPrintB.append( "AZ,50," + Loca + ",1,1,0,0,合計未結算金額:"+allcs.getInt(0) +sepa);

				if (Utilis.toInt(compStr[8]) < 3) {   //narrow layout
					Loca += 2;
					sPrintB.append( "AZ,10," + Loca + ",1,2,0,0," +"--------------------------------------" + sepa);
					Loca += 50;
					for (int i=0;i<count;i++) {
						PxData data = (PxData) mExpandAdapter.getData(groupPosition,i);
						sPrintB.append( "AZ,10," + Loca + ",1,1,0,0," + data.iGoods + sepa);
						sPrintB.append( "AZ,270," + Loca + ",1,1,0,0," + data.iImpo + sepa);

						Loca += 30;
						// Child iName holds the creation time here, so substring(6) drops its
						// first six characters before printing.
						sPrintB.append( "AZ,10," + Loca + ",1,1,0,0," +data.iFormdate+"("+data.iName.substring(6)+")" + sepa);
						sPrintB.append( "AZ,270," + Loca + ",1,1,0,0," + data.iMoney + sepa);

						Loca += 30;
						sPrintB.append( "AZ,10," + Loca + ",1,1,0,0," + data.iCountry+data.iFormdate + sepa);
						sPrintB.append( "AZ,270," + Loca + ",1,1,0,0," + data.iCompany + sepa);

						Loca += 5;
						sPrintB.append( "AZ,10," + Loca + ",1,2,0,0," +"--------------------------------------"+ sepa);

						Loca += 30;
						if (mode==1) {   //--有明細
							// Item lines are added only for mode 1, the detail printout.
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40," +
									"UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[]{data.iFormdate});
							if (ask.getColumnCount() > 0) {

								Loca += 5;
								while (ask.moveToNext()) {
									sPrintB.append( "AZ,13," + Loca + ",1,1,0,0," + ask.getString(0) +
											"(" + ask.getString(2) + ")" + ask.getString(1) + sepa);
									Loca += 30;
									// The quantity column is picked from QKIND: index QKIND/10+3.
									// For example, QKIND 30 gives 6, which is UNIT30, and 21 gives
									// 5, which is UNIT20.
									sPrintB.append( "AZ,23," + Loca + ",1,1,0,0," +
											ask.getString(ask.getInt(3) / 10 + 3)+"件 X "+ask.getString(8)+" X "+
											ask.getString(9)+" % = "+ask.getString(10)+" ("+
											ask.getString(11)+")" + sepa);
									// Skips the line step after the last item, so the separator
									// follows directly.
									if (!ask.isLast())
										Loca += 30;
								}

								Loca += 5;
								sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +
										"-------------------------------------------------" + sepa);
								Loca += 35;
							}

							ask.close();
						}
					}

					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strText2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);

					Loca += 50;
					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strMoney + sepa);

					Loca += 35;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0," +"--------------------------------------" + sepa);

					Loca += 35;
					if (trade5.getCount()>0) {
						trade5.moveToFirst();
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +"零售應收:"+trade5.getDouble(0)+ sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0," +"件數:"+trade5.getDouble(1)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +"零售現金:"+trade5.getDouble(2)+ sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(3)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +"零售訂金:"+trade5.getDouble(4)+ sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(5)+ sepa);

						Loca += 50;
					}
				}
				else {   //wide layout
					Loca += 2;
					sPrintB.append( "AZ,10," + Loca + ",1,2,0,0," +"-------------------------------------------------" + sepa);
					Loca += 50;
					for (int i=0;i<count;i++) {
						PxData data = (PxData) mExpandAdapter.getData(groupPosition,i);

						sPrintB.append( "AZ,15," + Loca + ",1,1,0,0,單號:" + data.iFormdate + sepa);
						sPrintB.append( "AZ,320," + Loca + ",1,1,0,0,(" + data.iName + ")" + sepa);

						Loca += 30;
						sPrintB.append( "AZ,15," + Loca + ",1,1,0,0," + data.iGoods + sepa);
						sPrintB.append( "AZ,320," + Loca + ",1,1,0,0," + data.iCountry+data.iNumber + sepa);

						Loca += 30;
						sPrintB.append( "AZ,15," + Loca + ",1,1,0,0," + data.iImpo + sepa);
						sPrintB.append( "AZ,225," + Loca + ",1,1,0,0," + data.iMoney + sepa);
						sPrintB.append( "AZ,425," + Loca + ",1,1,0,0," + data.iCompany + sepa);

						Loca += 5;
						sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," +"-------------------------------------------------"+ sepa);

						Loca += 40;
						if (mode==1) {   //--有明細
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40," +
									"UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[]{data.iFormdate});
							if (ask.getColumnCount() > 0) {

								while (ask.moveToNext()) {
									sPrintB.append( "AZ,18," + Loca + ",1,1,0,0," + ask.getString(0) +
											"(" + ask.getString(2) + ")"+ask.getString(1)  + sepa);
									Loca += 30;
									sPrintB.append( "AZ,28," + Loca + ",1,1,0,0," +
											ask.getString(ask.getInt(3) / 10 + 3)+"件 X "+ask.getString(8)+" X "+
											ask.getString(9)+" % = "+ask.getString(10)+" ("+
											ask.getString(11)+")" + sepa);
									if (!ask.isLast())
										Loca += 30;
								}

								Loca += 5;
								sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +
										"-------------------------------------------------" + sepa);
								Loca += 35;
							}

							ask.close();
						}
					}

					sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," + datag.strText2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
					sPrintB.append( "AZ,350," + Loca + ",1,2,0,0," + datag.strMoney + sepa);

					Loca += 35;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"-------------------------------------------------" + sepa);

					Loca += 35;
					if (trade5.getCount()>0) {
						trade5.moveToFirst();
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"零售應收:"+trade5.getDouble(0)+ sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0," +"件數:"+trade5.getDouble(1)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"零售現金:"+trade5.getDouble(2)+ sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(3)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"零售訂金:"+trade5.getDouble(4)+ sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(5)+ sepa);
					}
				}

				allcs.close();
				trade5.close();

				//-----財務------------------------------------
				String SQL3 = "select * from qmacc where FORMDATE=? and "+
						"DEPTNO=? and QNOM<>'0000' and QNOM<>'9600' order by CTIME";
				Cursor csMacc = db.rawQuery(SQL3,new String[]{datag.strTextG1,deptStr[0]});

				double maccCash=0;
				if (csMacc.getCount()>0) {
					Loca += 40;
					sPrintB.append("AZ,15,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					Loca += 30;
					sPrintB.append("AZ,60,"+Loca+",1,2,0,0,營業外收支明細: "+sepa);
					Loca += 50;
					while (csMacc.moveToNext()) {
						sPrintB.append( "AZ,15,"+Loca+",1,1,0,0,項目: "+
								csMacc.getString(csMacc.getColumnIndex("QNOM"))+"/"+
								csMacc.getString(csMacc.getColumnIndex("QATYPE"))+"/經手:"+
								csMacc.getString(csMacc.getColumnIndex("EMPID"))+"/"+
								csMacc.getString(csMacc.getColumnIndex("EMPNAME"))+sepa);
						Loca += 30;
						sPrintB.append( "AZ,15,"+Loca+",1,1,0,0,收: "+
								csMacc.getDouble(csMacc.getColumnIndex("MINTO"))+"/支:"+
								csMacc.getDouble(csMacc.getColumnIndex("MOUT"))+"/PS: "+
								csMacc.getString(csMacc.getColumnIndex("PS"))+sepa);
						Loca += 30;

						// Net income for the day: income minus expense of each entry.
						maccCash += csMacc.getDouble(csMacc.getColumnIndex("MINTO"))-
								csMacc.getDouble(csMacc.getColumnIndex("MOUT"));
					}

					int cashM=0;
					String MM = datag.strOriMoney.toString();
					// Reads the cash figure back from the group's display text. It takes the
					// characters from three past "現金" up to the first "/", or to the end when
					// there is no "/". That amount is then added to the net income for the closing
					// cash line.
					if (MM.indexOf("現金")>=0) {
						if (MM.indexOf("/")>0) {
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金") + 3, MM.indexOf("/")));
						} else {
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金:") + 3));
						}
					}
					sPrintB.append("AZ,15,"+Loca+",1,1,0,0,本日現金結存 : "+(cashM+maccCash)+sepa);
					Loca += 30;

				}
				//-------------------------------------------
				csMacc.close();
				db.close();

				Loca += 80;
				if (sPrintB.toString().length()>0) {
					// label length, zero-padded to four digits, replaces the XXXX placeholder
					String lenS = "0000" + (int)(Loca/7.32);
					sPrintB.replace(2,6,lenS.substring(lenS.length()-4,lenS.length()));
					sPrintB.append("E" + sepa);
					final String address = Utilis.getIni(this,"SYS","BAR_IP",4);
					final int port = Utilis.toInt(Utilis.getIni(this,"SYS","BAR_IP",5));

					//---Socket-----
					new SocketAsyncTask(address, port, sPrintB.toString(), result -> {
						if (result) {
							Toast.makeText(this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, "傳送資訊到條碼機失敗!!", Toast.LENGTH_LONG).show();
						}
					}).execute();
					//---Socket-----
				}
			}
		}
	}

	/**
	 * direction 0 reopens mKey for editing, any other value deletes it. Both ask for confirmation
	 * first. Only choice 1 acts; any other choice closes the dialog.
	 */
	private void modifyF(final int direction)
	{
		if (direction == 0)
		{// 修改
			DialogUtilis.showDialog(QPosff.this, "變更交易!!直接進入編輯?", -1, new String[]{"取消", "變更交易?"}, new IDialog()
			{
				@Override
				public void onDialogFinish(int pos, String choice)
				{
					switch (pos)
					{
						case 1:
							try
							{
								if (isPass >= 6 || isPass == 3 || isPass == 4)
								{
									ProgressDialog mProgress = new ProgressDialog(QPosff.this);
									mProgress.setCancelable(true);
									mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服");
									mProgress.show();
								} else
								{
									SQLiteDatabase db = Utilis.getDB(QPosff.this);// 取得資料庫
					                // QKIND LIKE with the kind's first digit covers both variants
					                // of a kind, so "3%" matches 30 and 31. TR='Y1' marks the
					                // header as changed, and clearing ISCONFIRM takes it back to
					                // open.
					                db.execSQL("update  qhead  set TR='Y1',ISCONFIRM='N',BANKNAME=?,PS2=? where FORMNO=? and QKIND LIKE ?", new Object[]{mBankn, whoDel, mKey, mKind.substring(0, 1) + "%"});
					                db.execSQL("update  qitems  set ISCONFIRM='N' where FORMNO=? and QKIND LIKE ?", new Object[]{mKey, mKind.substring(0, 1) + "%"});
									db.close();

									Intent intent = new Intent();
				                    intent.putExtra("pos_mode", 1);
				                    intent.putExtra("pos_formno", mKey);
				                    intent.putExtra("pos_qkind", nKind);
				                    intent.putExtra("pos_dept", mDept);
				                    intent.putExtra("pos_where", 0);
				                    intent.putExtra("pos_group", mGroupMode);
				                    // The editor returns with request 3333, which reloads the
				                    // list.
				                    intent.setClass(QPosff.this, APos.class);
				                    startActivityForResult(intent, 3333);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
					}
				}
			});
		} else
		{// 删除
			DialogUtilis.showDialog(QPosff.this, "單號: " + mKey + "確定整張單刪除?", -1, new String[]{"不要刪除", "當真刪除!!@#$%?"}, new IDialog()
			{
				@Override
				public void onDialogFinish(int pos, String choice)
				{
					switch (pos)
					{
						case 1:
							try
							{
								SQLiteDatabase db = Utilis.getDB(QPosff.this);// 取得資料庫
								// Item rows of the form are deleted for every kind.
								db.execSQL("delete from qitems where FORMNO=?", new Object[]{mKey});// 删除全部记录
								// 检查单头是否存在,仅本机则删除,否则标记状态
								Cursor csH = db.rawQuery("select TR,QKIND from qhead where FORMNO=?", new String[]{String.valueOf(mKey)});
								if (csH.getCount() > 0)
								{
									csH.moveToFirst();
									// Offline the header is removed. Online it stays, with
									// TR='Y2', ID '1008', the kind's first digit plus "2" (30
									// becomes "32") and a new timestamp, so the next upload can
									// send the deletion.
									if (of_line == 0)	//仅本机
									{
										db.execSQL("delete from qhead where FORMNO=?", new Object[]{mKey});// 删除全部记录
									}
									else//远程更新
									{
										db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?,CREATEDATETIME=?,ISCONFIRM='N',ISCHECK='N',BANKNAME=?,PS2=? where FORMNO=?", new Object[]{mKind.substring(0, 1) + "2", DateUtil.getSystemTime().substring(2, 14), mBankn, whoDel, mKey});
										if (of_line == 1)
										{
											SystemClock.sleep(500);
											DBCloud.aa1_aa0_update_HI(QPosff.this);
										}
									}
								} 
								csH.close();
								db.close();
								Toast.makeText(QPosff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
								getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
								mExpandAdapter.notifyDataSetChanged();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
					}
				}
			});
		}
	}

    /**
     * 100 selects the per-form view, 101–103, 106 and 107 select the per-day view, and any other
     * mode leaves abMode unchanged.
     */
    private void checkABMode(int mode)
    {
    	switch (mode)
        {
	     	case 100:
	     		abMode = 0;
	     		break;
	     	case 101:
	     		abMode = 1;
	     		break;
	     	case 102:
	     		abMode = 1;
	     		break;
	     	case 103:
	     		abMode = 1;
	     		break;
	     	case 106:
	     		abMode = 1;
	     		break;
	     	case 107:
	     		abMode = 1;
	     		break;
        }
    }
	/**
	 * Lets PosUtilis.changeItems move the chosen form or goods between trade states, passing xx
	 * and yy through. The change runs offline, or online only with a network connection; otherwise
	 * a toast refuses it. Online, its returned string is then posted to the server together with
	 * the sync stamps.
	 */
	private void changeItems(int xx,int yy)
	{
		/*同步审核*/
		if (of_line == 0 || (Utilis.haveInternet(QPosff.this) && of_line != 0))
		{
			String Dept = mDept;
			if (mDept.equalsIgnoreCase("SOS"))
            {
				Dept = deptStr[0];
            }
			// With no department chosen, the own department deptStr[0] is used.
			String returnStr = PosUtilis.changeItems(QPosff.this,Dept,mUser, mKey, mGoods, mKind, mTime, locas, xx, yy, f123,0);
			
			if (Utilis.haveInternet(QPosff.this) && of_line != 0)
			{/*联机送交*/
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				// Values and field names are built in matching order with a "!#%" separator, then
				// split into two parallel arrays. String.split drops trailing empty parts, so an
				// empty LUPDATE value shortens fields. The loop below runs over fields, so only
				// the matching names are sent.
				bfstr.append(Utilis.getIni(QPosff.this, "SYS", "IMPORT",2)+"!#%");
				bfstrF.append("UID" + "!#%");
				bfstr.append(mBankn+"!#%");
				bfstrF.append("BANKNAME" + "!#%");
				bfstr.append(Dept+"!#%");
				bfstrF.append("DEPTNO" + "!#%");
				bfstr.append(deptStr[5]+"!#%");
				bfstrF.append("QPART" + "!#%");
				bfstr.append("0!#%");
				bfstrF.append("ALONE" + "!#%");
				bfstr.append("!#%");
				bfstrF.append("MODE" + "!#%");
				bfstr.append(returnStr.toString()+"!#%");
				bfstrF.append("SERVERSTR" + "!#%");
				bfstr.append(Utilis.getIni(QPosff.this, "SYS", "AUPDATE", 3)+"!#%");
				bfstrF.append("LUPDATET3" + "!#%");
				bfstr.append(Utilis.getIni(QPosff.this, "SYS", "AUPDATE", 4));
				bfstrF.append("LUPDATE");
				final String[] fields = bfstr.toString().split("!#%");
				final String[] fieldFs = bfstrF.toString().split("!#%");
				Log.i("DOWNLOAD_bufDtr", bfstr.toString()+"___"+bfstrF.toString());
				// 异步开线程上传
				new Thread(){
		    				public void run()
		    				{
		    					try
		    					{
		    						String uriAPI = "http://"+importStr[0]+File.separator+importStr[1]+File.separator+"aa1_aa0_gvor.php";
		    						HttpPost httpRequest = new HttpPost(uriAPI);
		    						List <NameValuePair> params = new ArrayList <NameValuePair>();
		    						for (int x=0;x<fields.length;x++)
		    						{
		    							params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
		    						}
		    						HttpResponse httpResponse = null;
		    						try
		    						{
		    							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		    							httpResponse = new DefaultHttpClient().execute(httpRequest);
		    			                if(httpResponse.getStatusLine().getStatusCode() == 200)
		    			                {
		    			                    String strResult = EntityUtils.toString(httpResponse.getEntity());
		    	     						mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
		    			                }
		    						} catch (Exception e)
		    						{
		    							e.printStackTrace();
		    						}
		    					} catch (Exception e)
		    					{
		    						e.printStackTrace();
		    					}
		    				}
		    			}.start();//开启一个线程来进行同步
			}
		} else
		{
			Toast.makeText(QPosff.this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
		}
	}

	class MainLongClick implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			int id = v.getId();
	        /*馬達*/
	        Utilis.runVibrate(QPosff.this);

	        // The summary print works only for a single day and when nPart is 0; otherwise a toast
	        // asks for a single day.
	        if (mStartDay.equalsIgnoreCase(mEndDay) && nPart == 0)
	        {
	            switch (id)
	                {
	                // Choices 1 and 2 both print that day; the second passes flag 1 to
	                // PosUtilis.printDayOf20213031.
	                case R.id.btn_sort_pic:/*打印报表*/
	                	DialogUtilis.showDialog(QPosff.this, "是否開始印製 出貨銷貨總結", -1, new String[]{"放棄印製","開始印製","A4預覽","匯入電商銷貨檔(CSV)"},new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
								case 1:
										String theDay = mStartDay.replace("/", "-");
										PosUtilis.printDayOf20213031(QPosff.this, theDay,0);
									break;
								case 2:
										String theDay2 = mStartDay.replace("/", "-");
										PosUtilis.printDayOf20213031(QPosff.this, theDay2,1);
									break;
								}
							}
						});
	                    break;
	                }
	        } else
            {
	        	Toast.makeText(QPosff.this, "只能以日為單位,進行[日總結]", Toast.LENGTH_SHORT).show();
            }
			// Returning false leaves the long press unconsumed, so Android still delivers the
			// normal click on btn_sort_pic when the finger lifts.
			return false;
		}

	}
	
    /**
     * Builds the range dialog, preset from the first to the last day of the current month. Each
     * picker writes its choice straight into the mYear/mMonth/mDay fields that the OK handler
     * reads.
     */
    private View makeDateDialog() {
        ScrollView sv = new ScrollView(QPosff.this);
        
        // 获取对话框视图
        View view = LayoutInflater.from(QPosff.this).inflate(R.layout.search_date, null, false);
        sv.addView(view);
        
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // 本月第一天
        c.set(Calendar.DATE, 1);  
        // Calendar months are zero-based, so one is added here and subtracted again when each
        // picker is set up.
        mYear1 = c.get(Calendar.YEAR); //获取当前年份  
        mMonth1 = c.get(Calendar.MONTH)+1;//获取当前月份  
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        
        // 本月最后一天
        c.add(Calendar.MONTH,1);
        c.add(Calendar.DATE,-1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH)+1;
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        
        // 绑定日期控件的监听触发器  
        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {  
            @Override  
            public void onDateChanged(DatePicker view, 
                            int year, int monthOfYear, int dayOfMonth) {  
                mYear1 = year;  
                mMonth1 = monthOfYear+1;  
                mDay1 = dayOfMonth;
            }  
        });
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {  
            @Override  
            public void onDateChanged(DatePicker view, 
                            int year, int monthOfYear, int dayOfMonth) {  
                mYear2 = year;  
                mMonth2 = monthOfYear+1;
                mDay2 = dayOfMonth;
            }  
        });
        return sv;
    }
	
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QPosff.this);
			switch (id) {
			case R.id.btn_exit:
				finish();
				break;

			case R.id.btn_account:
				
				// Kind 10 asks which statement to run and maps choice 0 to 11 and choice 1 to 10.
				// Other kinds pass nKind unchanged.
				if(nKind == 10)
				{
					DialogUtilis.showDialog(QPosff.this, "廠商對帳方式", -1, new String[]{"依配貨處","依廠商"}, new IDialog(){

						@Override
						public void onDialogFinish(int Witchitem,String selectedItem) {
							switch(Witchitem){
							case 0:
								Reconciliation(11);
								break;
							case 1:
								Reconciliation(10);
								break;
							}
						}
					});
				}
				else
				{
					Reconciliation(nKind);
				}
				break;

			case R.id.btn_next_date:
				// Day modes step one day and the week mode seven days. The month mode moves the
				// start by a month and derives the end from the new start. Other modes keep their
				// dates but still reload.
				switch (mMode) {
				case 100:
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = DateUtil.addDate(mEndDay, 1);

					break;
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = DateUtil.addDate(mEndDay, 1);

					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);

					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);

					break;
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				break;

			case R.id.btn_prev_date:
				switch (mMode) {
				case 100:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					// the start day may not go back past the limit day
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = mStartDay;
								}
							
					}
					break;
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = mStartDay;
								}
					}

					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									// In the week and month modes the clamp gives a seven-day
									// range starting at mLimitDay.
									mEndDay = DateUtil.addDate(mStartDay, 7);
								}
					}

					break;
				case 103:{
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay , 1);
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = DateUtil.addDate(mStartDay, 7);
								}
					}

					break;
				}
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				break;

			case R.id.btn_sort_cate:
				// Forces the single-day mode, so the category list shows one day, then reloads and
				// runs the two download calls.
				if( mMode != 100 )
				{			
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				// Group mode 1: checked forms not marked R within the range.
				mGroupMode = 1;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				setCondition();
				break;
			case R.id.btn_sort_company:
				resetButton(id);
				abMode = 0;
				// Group mode 2 lists every open form without a date limit and leaves mMode
				// unchanged.
				mGroupMode = 2;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				setCondition();
				break;
			case R.id.btn_sort_number:
				if( mMode != 100 )
				{			
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 0;
				
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				
				// mGroupMode was just set to 0, so the inner condition holds. Only WeiLa, the kind
				// and the limit decide whether the range snaps to mLimitDay plus seven days.
				if( WeiLa != 0 ) {
					if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
						if(mGroupMode!=1 && mGroupMode!=3)
							if( nKind == 30 || nKind == 31 )
							{
								mStartDay = mLimitDay;
								mEndDay = DateUtil.addDate(mStartDay, 7);
							}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				break;

			case R.id.btn_sort_keepa:
				if( mMode != 100 )
				{			
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 3;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				setCondition();
				break;
				
			case R.id.btn_sort_pic:
				// Switches to the per-day view while keeping the current date mode.
				abMode = 1;
				resetButton(id);
				mGroupMode = 0;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				
				if( WeiLa != 0 ) {
					if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
						if(mGroupMode!=1 && mGroupMode!=3)
							if( nKind == 30 || nKind == 31 )
							{
								mStartDay = mLimitDay;
								mEndDay = DateUtil.addDate(mStartDay, 7);
							}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				break;
			case R.id.text_duration:
				// Toggles between a week from the current start (end = start + 7) and a single
				// day. Both use the per-day view.
				if( mMode != 102 )
				{			
					mMode = 102;
					mEndDay = DateUtil.addDate(mStartDay, 7);
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一週");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
		
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				}
				else
				{
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				}
				break;
				
			case R.id.btn_state:
				Intent intent = new Intent();
				intent.setClass(QPosff.this, QRep_01.class);
				startActivity(intent);
				break;
			case R.id.btn_fbatch:{
				// the search dialog is only offered in these display modes
				if( abMode != 1 && mGroupMode != 1 && mGroupMode != 3 )
				{
					break;
				}

				View searchView = LayoutInflater.from(QPosff.this).inflate(R.layout.fposf, null);
				final EditText edtReg = (EditText) searchView.findViewById(R.id.edtsh);
				edtReg.setText("");
				new AlertDialog.Builder(QPosff.this).setTitle(getString(R.string.detail_msg_fpos))
						.setView(searchView)
						.setNeutralButton("開始搜尋", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The search needs a non-empty input. Without one, or when nothing
						// matches, the range resets to today with no filter.
						boolean searched = false;
						SQLiteDatabase db = Utilis.getDB(QPosff.this);
						QUA = null;
						ANS = null;
						String QstartDay = "";
						String QendDay = "";
						StringBuffer bufSH = new StringBuffer();
						if (edtReg.length() > 0) {
							String input = edtReg.getText().toString();
							// quotes are doubled so the input stays inside the SQL string literals
							String keyword = input.replace("'", "''");
							Cursor cs;
							// A leading "+" searches amounts: ATM, CARD, CASH or BSUM containing
							// the digits. The window is the 60 days ending at the latest matching
							// FORMDATE. For example, "+500" matches any of those columns
							// containing "500", and "+" alone matches every row.
							if (input.substring(0, 1).equalsIgnoreCase("+")) {
								// "+" searches the amount columns
								String amount = keyword.substring(1);
								QUA = " ((ATM like '%" + amount + "%') or (CARD like '%" + amount + "%'";
								ANS = ") or (CASH like '%" + amount + "%') or (BSUM like '%" + amount + "%'))";
								bufSH.append("select distinct max(FORMDATE) from qhead");
								bufSH.append(" where " + QUA + ANS + " and QKIND='" + mKind + "'");
								cs = db.rawQuery(bufSH.toString(), null);
								if (cs != null) {
									if (cs.getCount() > 0) {
										cs.moveToFirst();
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = DateUtil.addDate(QendDay, -60);
											searched = true;
										}
									}
								} else {
									QUA = null;
									ANS = null;
								}
							} else {
								bufSH.delete(0, bufSH.toString().length());
								bufSH.append("select distinct max(FORMDATE) from qhead");
								// Plain input is tried in order: customer name containing it
								// (30-day window), FORMNO starting with it (3-day window), exact
								// customer id (30 days), and, when a '-' appears at index 2 or
								// later, FORMDATE containing it (that one day). The first one that
								// finds a date wins.
								bufSH.append(" where USERNAME like '%" + keyword + "%'  and QKIND='" + mKind + "'");
								cs = db.rawQuery(bufSH.toString(), null);
								if (cs != null && cs.getCount() > 0) {
									cs.moveToFirst();
									QendDay = cs.getString(0);
									if (QendDay != null && QendDay.length() > 0) {
										QendDay = QendDay.replace("-", "/");
										QstartDay = DateUtil.addDate(QendDay, -30);
										QUA = " USERNAME LIKE ";
										ANS = "'%" + keyword + "%' ";
										searched = true;
									}
								}
								if (!searched) {
									bufSH.delete(0, bufSH.toString().length());
									bufSH.append("select distinct max(FORMDATE) from qhead");
									bufSH.append(" where FORMNO LIKE '" + keyword + "%' and QKIND='" + mKind + "'");
									cs = db.rawQuery(bufSH.toString(), null);
									if (cs != null && cs.getCount() > 0) {
										cs.moveToFirst();
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = DateUtil.addDate(QendDay, -3);
											QUA = " FORMNO LIKE ";
											ANS = "'" + keyword + "%' ";
											searched = true;
										}
									}
								}
								if (!searched) {
									bufSH.delete(0, bufSH.toString().length());
									bufSH.append("select distinct max(FORMDATE) from qhead");
									bufSH.append(" where USER ='" + keyword + "' and QKIND='" + mKind + "'");
									cs = db.rawQuery(bufSH.toString(), null);
									if (cs != null && cs.getCount() > 0) {
										cs.moveToFirst();
										QUA = " USER=";
										ANS = "'" + keyword + "' ";
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = DateUtil.addDate(QendDay, -30);
											searched = true;
										}
									}
								}
								if (!searched && input.indexOf("-") >= 2) {
									bufSH.delete(0, bufSH.toString().length());
									bufSH.append("select distinct max(FORMDATE) from qhead");
									bufSH.append(" where FORMDATE LIKE '%" + keyword + "%' and QKIND='" + mKind + "'");
									cs = db.rawQuery(bufSH.toString(), null);
									if (cs != null && cs.getCount() > 0) {
										cs.moveToFirst();
										QUA = " FORMDATE LIKE ";
										ANS = "'%" + keyword + "%' ";
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = QendDay;
											// Only a date match moves mStartDay/mEndDay; the other
											// matches load their window without changing the shown
											// range.
											mEndDay = QendDay;
											mStartDay = mEndDay;
											searched = true;
										}
									}
								}
							}
							db.close();
							cs.close();
						}
						// A match loads its window with the QUA/ANS filter. getGroupData turns the
						// slashes back into dashes.
						if (searched && QUA.length() > 0) {
							setCondition();
							getGroupData(QPosff.this, QstartDay, QendDay, QUA, ANS);
						} else {
							QUA = null;
							ANS = null;
							mEndDay = DateUtil.getCurrentDate();
							mStartDay = mEndDay;
							setCondition();
							getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
						}
					}
				}).setNegativeButton("離開", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QUA = null;
						ANS = null;
						mEndDay = DateUtil.getCurrentDate();
						mStartDay = mEndDay;
						setCondition();
						getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
					}
				}).show();

				break;
			}
			case R.id.btn_new:
				// An expired or invalid registration shows the contact notice instead of opening
				// the editor.
				if( isPass >= 6 || isPass == 3 || isPass == 4 )
				{
					ProgressDialog mProgress;
					mProgress = new ProgressDialog(QPosff.this);
					mProgress.setCancelable(true);
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
					mProgress.show();
					break;
				}	
	
				Utilis.runVibrate(QPosff.this);
				Intent intent5 = new Intent();
				// A new form starts open, so group mode 2 is passed to the editor.
				mGroupMode = 2;
				intent5.putExtra("pos_mode", 0);
				intent5.putExtra("pos_qkind", nKind);
				intent5.putExtra("pos_dept",mDept);
				intent5.putExtra("pos_where", 0);
				intent5.putExtra("pos_group", mGroupMode);
				intent5.setClass(QPosff.this, APos.class);
				startActivityForResult(intent5, 3333);
				break;
			case R.id.btn_qmacc: {
				Intent intentq = new Intent();
				intentq.setClass(QPosff.this, QMacc.class);
				intentq.putExtra("search_mode",101);
				intentq.putExtra("search_group",1);
				startActivity(intentq);
			}
			default:
				break;
			}
		}
	}

	
	class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View childView, int flatPos,
				long id) {
			 	// The flat position gives the group. getGroupId and getChildId return the
			 	// positions themselves, so the list's combined id for the row has the same layout
			 	// as a packed position. Its type and child index can therefore be read straight
			 	// from id.
			 	long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
				int groupPosition = mExpandListView.getPackedPositionGroup(packedPos);
				int childPosition = mExpandListView.getPackedPositionChild(id);

				
				String []Lmenu={"結帳","變更交易","整張單刪除","整張單轉預購","整張單轉留貨","預購留貨清單","留貨轉銷貨清單","輸出","補印單據","返回"};
			   
				 if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

					 //#######################點群組
					 isGroup=1;
					 
					   GroupData datag = mExpandAdapter.groups.get(groupPosition);
					   // In the per-form view a group is one form. mKey gets its FORMNO, and mUser
					   // gets the text before "/" in strTextG1, which getGroupData filled as
					   // "USER/USERNAME".
					   if (abMode==0){
						       mKey=datag.SEARCH;

						      mUser= datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));

						      
					 		 if (mGroupMode==0){
								  Lmenu=Lmenu3;
									 if(nKind==10){
										 Lmenu3[5]="選擇匯入門市出貨單";
										 Lmenu3[6]="進貨商品拜訪預購留貨";
										 Lmenu3[7]="進貨商品拜訪預購配貨";
										 Lmenu3[8]="返回";
									 }
									 if (nKind==20 || nKind== 21){
										 Lmenu3[5]="";
										 Lmenu3[6]="出貨商品拜訪預購留貨";
										 Lmenu3[7]="匯出csv文件";
										 Lmenu3[8]="返回";
									 }
							  // locas takes a different rotation for each group mode: {0,1,2} for
							  // 0 and 2, {1,2,0} for 1, {0,2,1} for 3.
							  locas[0]=0;
							  locas[1]=1;
							  locas[2]=2;
							  Lmenu3[0]="重返結帳";
						} else if (mGroupMode==1){
							  Lmenu=Lmenu0;
							  locas[0]=1;
							  locas[1]=2;
							  locas[2]=0;
							  Lmenu0[0]="立刻確認儲存";
							  Lmenu0[1]="保留";
							  if (nKind==30 ||nKind==31){
									  // Kinds 30/31 get two transfer labels built from the form
									  // number, the current state name A123[locas[2]] and the two
									  // targets C123[locas[0]] and C123[locas[1]].
									  Lmenu0[3]=datag.SEARCH+A123[locas[2]]+C123[locas[0]];
									  Lmenu0[4]=datag.SEARCH+A123[locas[2]]+C123[locas[1]];
								  }else{
									  Lmenu0[3]="輸出";
									  Lmenu0[4]="補印單據";
								 }
							 if(nKind==10){
								 Lmenu0[5]="不可_匯入門市出貨單";
								 Lmenu0[6]="進貨商品拜訪預購留貨";
							 }
							 if (nKind==20 || nKind== 21){
								 Lmenu0[5]="保留";
								 Lmenu0[6]="出貨商品拜訪預購留貨";
							 }
								  if (nKind==30 ||nKind==31){
									  Lmenu0[5]="會員:"+datag.strTextG1+"_的預購留貨清單";
									  Lmenu0[6]="會員:"+datag.strTextG1+"_的留貨轉銷貨清單";
								 }
						} else if (mGroupMode==2){
								 Lmenu=Lmenu0;
								 locas[0]=0;
								 locas[1]=1;
								 locas[2]=2;
								 Lmenu0[0]="確認結帳";
								 if (nKind==30 ||nKind==31){
									 Lmenu0[3]=datag.SEARCH+A123[locas[2]]+C123[locas[0]];
									 Lmenu0[4]=datag.SEARCH+A123[locas[2]]+C123[locas[1]];
								 }else{
									 Lmenu0[3]="輸出";
									 Lmenu0[4]="補印單據";
								 }
								 if(nKind==10){
									 Lmenu0[5]="不可_匯入門市出貨單";
									 Lmenu0[6]="進貨商品拜訪預購留貨";
									 Lmenu0[7]="進貨商品拜訪預購配貨";
									 Lmenu0[8]="";
								 }else if (nKind==20 || nKind== 21){
									 Lmenu0[5]="保留";
									 Lmenu0[6]="出貨商品拜訪預購留貨";
									 Lmenu0[7]="返回";
									 Lmenu0[8]=""; 
								 }else{
									 Lmenu0[5]="會員:"+datag.strTextG1+"_的預購留貨清單";
									 Lmenu0[6]="會員:"+datag.strTextG1+"_的留貨轉銷貨清單";
								 }
						} else if(mGroupMode==3){
							 Lmenu=Lmenu0;
							 locas[0]=0;
							 locas[1]=2;
							 locas[2]=1;
							 Lmenu0[0]="立刻確認儲存";
							 Lmenu0[1]="保留";
							 
							 if (nKind==30 ||nKind==31){
								 Lmenu0[3]=datag.SEARCH+A123[locas[2]]+C123[locas[0]];
								 Lmenu0[4]=datag.SEARCH+A123[locas[2]]+C123[locas[1]];
							 }else{
								 Lmenu0[3]="輸出";
								 Lmenu0[4]="補印單據";
							 }
							 if(nKind==10){
								 Lmenu0[5]="不可_匯入門市出貨單";
								 Lmenu0[6]="進貨商品拜訪預購留貨";
							 }else if (nKind==20 || nKind== 21){
								 Lmenu0[5]="保留";
								 Lmenu0[6]="出貨商品拜訪預購留貨";
							 }else{
								 Lmenu0[5]="會員:"+datag.strTextG1+"_的預購留貨清單";
								 Lmenu0[6]="會員:"+datag.strTextG1+"_的留貨轉銷貨清單";
							 }
						}
					   }else{
						   // A day group in the per-day view uses the print menu, and mKey becomes
						   // the date.
						   Lmenu = Lmenu1;
						   mKey=datag.SEARCH;
					   }
					 
				 }else { //##################子選單選擇

					   isGroup=0;
					 if (abMode==1){

						 PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
						 Lmenu=Lmenu3;
						 if (mGroupMode==0){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;
							 Lmenu3[0]="重返結帳";

						 }else if (mGroupMode==1){
							 locas[0]=1;
							 locas[1]=2;
							 locas[2]=0;
							 Lmenu3[0]="確認儲存";

						 }else if (mGroupMode==2){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;
							 Lmenu3[0]="結帳";

						 }else if (mGroupMode==3){
							 locas[0]=0;
							 locas[1]=2;
							 locas[2]=1;
							 Lmenu3[0]="確認儲存";

						 }


						 // In the per-day view a child is a whole form, so mUser and mKey come
						 // from the child's "USER/USERNAME" and FORMNO.
						 mUser= dataa.iGoods.substring(0, dataa.iGoods.indexOf("/"));
						 mKey=dataa.iFormdate;


					 }else{

						 PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
						 Lmenu=Lmenu2;

						 if (mGroupMode==0){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;

						 }else if (mGroupMode==1){
							 locas[0]=1;
							 locas[1]=2;
							 locas[2]=0;

						 }else if (mGroupMode==2){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;

						 }else if (mGroupMode==3){
							 locas[0]=0;
							 locas[1]=2;
							 locas[2]=1;

						 }

						 // A goods child in the per-form view keeps the goods and line time for
						 // changeItems and the lookups, while mKey and mUser still come from the
						 // parent form.
						 mGoods=dataa.iGoods;
						 mTime=dataa.iCreatetime;

						 if(nKind==30 ||nKind==31){

							 if (mGroupMode!=0)	{
								 Lmenu[0]= dataa.iGoods+A123[locas[2]]+C123[locas[0]];
								 Lmenu[1]= dataa.iGoods+A123[locas[2]]+C123[locas[1]];

							 }else{
								 Lmenu[0]="功能保留";
								 Lmenu[1]="功能保留";
							 }

						 }else{
							 Lmenu[0]="功能保留";
							 Lmenu[1]="功能保留";
						 }
						 GroupData datag = mExpandAdapter.groups.get(groupPosition);
						 mUser= datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));
						 mKey=datag.SEARCH;

						 Lmenu[2]="商品:"+mGoods+"_的預購留貨清單";
						 Lmenu[3]="商品:"+mGoods+"_追蹤";
					 }


				 }



				 Utilis.runVibrate(QPosff.this); 
				 
				 
				 DialogUtilis.showDialog(QPosff.this,"請選擇以下功能", -1 , Lmenu, new IDialog() {

					@Override
					public void onDialogFinish(int pos, String choice) {
						switch (pos) {
						case 0:
							// Choice 0 saves or settles when the row is a form: a group in the
							// per-form view or a child in the per-day view.
							if ((abMode==0 && isGroup==1) || (abMode==1 && isGroup==0)){

								int lock=0;
								if(isPass>=6 || isPass==3 || isPass==4){
									ProgressDialog mProgress;
									mProgress = new ProgressDialog(QPosff.this);
									mProgress.setCancelable(true);
									mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
									mProgress.show();
								}else{

									SQLiteDatabase db=Utilis.getDB(QPosff.this);
									if (mGroupMode!=3){
										// In group mode 1 a header with ISCONFIRM other than "O"
										// opens QPosSave (lock 1). An "O" header is only marked
										// TR='Y1' and uploaded (lock 2). With no header row, lock
										// stays 0 and nothing happens.
										if (mGroupMode==1){//若是預購單 不能重複結帳
											String qqq="select ISCONFIRM from qhead where FORMNO=?";
											Cursor cs= db.rawQuery(qqq, new String[]{String.valueOf(mKey)});
											
										if (cs.getCount()  >0){
											cs.moveToFirst();
											if (!cs.getString(0).equalsIgnoreCase("O")) {
												lock = 1;
											}else{
												lock = 2;
											}
											
										}
											cs.close();
										}else{
											lock=1;
										}
										
										
									
									if (lock==1){
										Intent intent=new Intent();
										
										// Group mode 0 opens the saver in mode 2; every other
										// group mode uses mode 1.
										if (mGroupMode==0){
											intent.putExtra("pos_mode", 2);
										}else{
											 intent.putExtra("pos_mode", 1);
										}
										 intent.putExtra("pos_npart", nPart);
										 intent.putExtra("pos_formno", mKey);
										 intent.putExtra("pos_qkind", nKind);
										 intent.putExtra("pos_where", 0);
										 intent.putExtra("pos_group", mGroupMode);
										 intent.setClass(QPosff.this, QPosSave.class);
										 startActivityForResult(intent,5555);
									}
									}else{
										lock=2;
									}
									
									
									// Marks the header as changed for sync without opening the
									// saver, and uploads at once when sync is on and the network
									// is up.
									if(lock==2){
										String[] whereArgs={mKey,mKind};
										ContentValues value = new ContentValues();
										value.put("TR", "Y1");
										//寫入本地
										db.update("qhead", value, "FORMNO=? and QKIND=?",whereArgs);
										Toast.makeText(QPosff.this, mKey+" 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
										if(of_line!=0 &&  Utilis.haveInternet(QPosff.this)){
											 DBCloud.aa1_aa0_update_HI(QPosff.this);  
											 
										 }
									}
									db.close();
								}
							}else {
								// On a day group, choice 0 prints the short day summary. On a
								// goods child of kinds 30/31 outside group mode 0, it runs
								// changeItems(1,0). Any other row shows a refusal toast.
								if (abMode==1 && isGroup==1){
									rep_today(groupPosition,0);
								}else {
									 if (abMode==0 && isGroup==0 && mGroupMode!=0 &&(nKind==30 ||nKind==31)){
										 changeItems(1,0);
									 }else
									Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
								}
							}
								 
							break;
						case 1:
							
							if (abMode==1 && isGroup==0){
								
								PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
								// A form whose HANDNO text holds "+0" and no '-' after the start
								// cannot be edited. For example, "(+0件)" is refused while
								// "(+0-2件)" is allowed.
								if (dataa.iNumber.indexOf("+0")>=0 &&dataa.iNumber.indexOf("-")<=0 ){
									Toast.makeText(QPosff.this, "入金單 不能變更交易!! 只能重返結帳 或 整張單刪除 ", Toast.LENGTH_SHORT).show();
								}else{
									// Devices with PSWD 0 edit directly; others first pass
									// askPSWD.
									if (PSWD==0){
										modifyF(0);
									}else{
										askPSWD(0);
									}
								}
								
							}else
							if ((abMode==0 && isGroup==1 && mGroupMode==0)){
								if (PSWD==0){
									modifyF(0);
								}else{
									askPSWD(0);
								}
							}else if (abMode==0 && isGroup==0 && mGroupMode!=0 &&(nKind==30 ||nKind==31)){
								 changeItems(1,1);
							}else if (abMode==1 && isGroup==1  ){
								// On a day group, choice 1 prints the detailed day summary with
								// item lines.
								rep_today(groupPosition,1);
								
						}else if (mGroupMode==2){
							
							Intent intent = new Intent();
							intent.putExtra("pos_mode", 1);
							intent.putExtra("pos_formno", mKey);
							intent.putExtra("pos_qkind", nKind);
							intent.putExtra("pos_dept", mDept);
							intent.putExtra("pos_where", 0);
							intent.putExtra("pos_group", mGroupMode);
							intent.setClass(QPosff.this, APos.class);
							startActivityForResult(intent,3333);
						}
							break;
						case 2:
							// Choice 2 deletes a form row (through askPSWD when PSWD is set),
							// opens the gallery for a goods child, or opens the report screen in
							// MODE 1 for a day group.
							if ((abMode==0 && isGroup==1) || (abMode==1 && isGroup==0)){
								if (PSWD==0){
									modifyF(1);
								}else{
									askPSWD(1);
								}
							}else if (abMode==0 && isGroup==0){
								 Intent intent = new Intent();
								 intent.putExtra("GalleryUser", "");
								 intent.putExtra("GalleryGoods", mGoods);
								 String mmDept = mDept;
								 if (mDept.equalsIgnoreCase("SOS")){
									 mmDept=deptStr[0];
								 }
								 intent.putExtra("GalleryDept", mmDept);
								 // The goods number is quoted with DatabaseUtils.sqlEscapeString
								 // before becoming a condition the gallery appends.
								 intent.putExtra("GalleryASK" , " and GOODSNO="+ DatabaseUtils.sqlEscapeString(mGoods) + " ");
								 intent.putExtra("FormNo","");
								 intent.putExtra("GalleryQKIND",mKind);
								 intent.putExtra("GalleryMode",1);
								 intent.setClass(QPosff.this, GalleryViewO.class);
								 startActivityForResult(intent,5566);
							}else if (abMode==1 && isGroup==1){
								 GroupData datag = mExpandAdapter.groups.get(groupPosition);
								 String mmDept = mDept;
								 if (mDept.equalsIgnoreCase("SOS")){
									 mmDept=deptStr[0];
								 }
								 Intent intent = new Intent();
								 intent.putExtra("SERCH",datag.strTextG1);
								 intent.putExtra("QKIND", mKind );
								 intent.putExtra("MODE",  1);
								 intent.putExtra("DEPTNO",  mmDept);
								 intent.putExtra("BUFSTR",  "");
								 intent.putExtra("BUFTITLE",  "1;2;3");
								 intent.putExtra("STARTDAY",datag.strTextG1);
								 intent.putExtra("ENDDAY", datag.strTextG1);
								 
								 intent.setClass(QPosff.this, MkqrSt.class);
								 startActivity(intent);
								 
							}
							break;
						case 3:
							
							// Choice 3 sends a kinds-30/31 form group through changeItems(0,0),
							// opens history for a goods child, the MODE 2 report for a day group,
							// or the transfer detail for a form row.
							if ((abMode==0 && isGroup==1 && mGroupMode!=0 &&(nKind==30 ||nKind==31))){
								 changeItems(0,0);
							}else if ((abMode==0 && isGroup==0)){
								 Intent intent = new Intent();
								 intent.putExtra("QHis_kind",nKind);
								 // History mode 6 is used for group mode 3, 5 for group mode 1,
								 // and 1 otherwise.
								 if (mGroupMode==3) {
									 intent.putExtra("QHis_mode",6);
								 }else if (mGroupMode!=1){
									 intent.putExtra("QHis_mode",1);
								 }else{
									 intent.putExtra("QHis_mode",5);
								 }
								 intent.putExtra("QHis_User", "");
								 intent.putExtra("QHis_Goods", mGoods);
								 
								 intent.setClass(QPosff.this, QHis.class);
								 startActivity(intent);
							}else if (abMode==1 && isGroup==1){
								 GroupData datag = mExpandAdapter.groups.get(groupPosition);
								 String mmDept = mDept;
								 if (mDept.equalsIgnoreCase("SOS")){
									 mmDept=deptStr[0];
								 }
								 Intent intent = new Intent();
								 intent.putExtra("SERCH",datag.strTextG1);
								 intent.putExtra("QKIND", mKind );
								 intent.putExtra("MODE",  2);
								 intent.putExtra("DEPTNO",  mmDept);
								 intent.putExtra("BUFSTR",  "");
								 intent.putExtra("BUFTITLE",  "1;2;3");
								 intent.putExtra("STARTDAY",datag.strTextG1);
								 intent.putExtra("ENDDAY", datag.strTextG1);
								 
								 intent.setClass(QPosff.this, MkqrSt.class);
								 startActivity(intent);
							
							}else if ((abMode==1 && isGroup==0) || (abMode==0 && isGroup==1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch",mKey);
								intent.putExtra("make_mode",1);
								intent.putExtra("make_kind",nKind);
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);
							}
							break;
						case 4:
							// Choice 4 runs changeItems(0,1) for kinds 30/31 or reprints the form
							// through QPosSave with pos_where 5.
							if ((abMode==0 && isGroup==1 && mGroupMode!=0 &&(nKind==30 ||nKind==31))){
								 changeItems(0,1);
							}else if ((abMode==1 && isGroup==0) || (abMode==0 && isGroup==1)){
								Intent intent = new Intent();
								intent.putExtra("pos_npart", nPart);
								intent.putExtra("pos_mode", 2);
								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								intent.putExtra("pos_where", 5);
								intent.putExtra("pos_group", mGroupMode);
								intent.setClass(QPosff.this, QPosSave.class);
								startActivity(intent);
							}
							break;
						case 5:
							  // Choice 5 opens the customer's gallery (mode 0) for kinds 30/31, or
							  // the import dialog for kind 10 forms.
							  if (abMode==0 && isGroup==1 && mGroupMode!=0 && (nKind==30 ||nKind==31)){
							 Intent intent = new Intent();
							 intent.putExtra("GalleryUser", mUser);
							 intent.putExtra("GalleryGoods", "");
							 String mmDept = mDept;
							 if (mDept.equalsIgnoreCase("SOS")){
								 mmDept=deptStr[0];
							 }
							 intent.putExtra("GalleryDept", mmDept);
							 intent.putExtra("GalleryASK" , " and USER="+ DatabaseUtils.sqlEscapeString(mUser) + " ");
							 intent.putExtra("FormNo","");
							 intent.putExtra("GalleryQKIND",mKind);
							 intent.putExtra("GalleryMode",0);
							 intent.setClass(QPosff.this, GalleryViewO.class);
							 startActivityForResult(intent,5566);
						}else if ((nKind==10 && abMode==1 && isGroup==0) || (abMode==0 && isGroup==1 && mGroupMode==0)){
							if (nKind==10){
								PosUtilis.showImportDialog(QPosff.this,mKey,nPart,1);
							}
						}
						  break;
						case 6:
						if (abMode==0 && isGroup==1 && mGroupMode!=0 && (nKind==30 ||nKind==31)){
							Toast.makeText(QPosff.this, "留貨轉銷貨 USER= "+mUser+"  QKIND="+nKind, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("GalleryUser", mUser);
							intent.putExtra("GalleryGoods", "");
							String mmDept = mDept;
							if (mDept.equalsIgnoreCase("SOS")){
								mmDept=deptStr[0];
							}
							intent.putExtra("GalleryDept", mmDept);
							intent.putExtra("GalleryASK" , " and USER="+ DatabaseUtils.sqlEscapeString(mUser) + " ");
							// The gallery's transfer mode gets a form number from PosUtilis.getFno
							// for the customer and kind.
							intent.putExtra("FormNo", PosUtilis.getFno(QPosff.this, mUser,  nKind+"", 0));
							intent.putExtra("GalleryQKIND",mKind);
							intent.putExtra("GalleryMode",2);  // 2:轉單
							intent.setClass(QPosff.this, GalleryViewO.class);
							startActivityForResult(intent,5566);
						}else if (nKind==10 || nKind==20 || nKind==21){
							if (abMode==0 && isGroup==1){
							Intent intent = new Intent();
							intent.putExtra("GalleryUser", "");
							intent.putExtra("GalleryGoods", "");
							String mmDept = mDept;
							if (mDept.equalsIgnoreCase("SOS")){
								mmDept=deptStr[0];
							}
							intent.putExtra("GalleryDept", mmDept);
							 int count = mExpandAdapter.getChildrenCount(groupPosition);
							 if (count>0){
								 // Builds an IN list from the group's goods, each escaped. For
								 // example, children "A" and "B" give " and GOODSNO IN ('A','B')".
								 String ASK=" and GOODSNO IN (";
								 for(int i=0;i<count;i++){
									PxData data = mExpandAdapter.getData(groupPosition, i);
									ASK=ASK+DatabaseUtils.sqlEscapeString(data.iGoods);
									if (i<count-1){
									ASK=ASK+",";
									}
								 }
								 ASK=ASK+")";
							intent.putExtra("GalleryASK",ASK);//查的所有的商品
							intent.putExtra("FormNo","");
							  intent.putExtra("GalleryQKIND",mKind);
							  intent.putExtra("GalleryMode",3);
							  intent.setClass(QPosff.this, GalleryViewO.class);
							  startActivity(intent);
							 }
						}
						}
						break;
						case 7:
							if (nKind==10 && abMode==0 && isGroup==1){
								 // This lookup's result is not used; only mKey is passed on.
								 mExpandAdapter.getData(groupPosition, 0);

								 new Bundle();
								 Bundle bag = new Bundle();
								 bag.putString("GalleryChild", mKey+";0;0");
								 Intent intent = new Intent();
								 intent.setClass(QPosff.this, GalleryViewVP.class);
								 intent.putExtras(bag);
								 startActivity(intent);
							}else if ((nKind==20 || nKind==21) && abMode==0 && isGroup==1){
								
								  SQLiteDatabase db = Utilis.getDB(QPosff.this);
								// Exports the form's items as tab-separated text. Each row writes
								// columns 0–7, an empty cell and DEPTNO, ten cells in all to match
								// the ten header titles.
								String sql = "select GOODSNO,GOODSNOS,GOODSNAME,UNIT20,UNITPRICE,GOODSNAME, UNIT1,SIZE,DEPTNO,USER,FORMDATE,FORMNO from qitems where FORMNO=?";
								Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(mKey)});
								if (cs.getCount() >0){
									StringBuffer Bufstr=new StringBuffer("");
									String FromW="";
									String aa="\t";//tab
									Bufstr.append("商品編號"+aa+"品項條碼"+aa+"品名規格"+aa+"進貨數量"+aa+"進貨單價"+aa+"品名格"+aa+"顏色"+aa+"尺寸"+aa+"倉儲"+aa+"廠商"+"\r\n");
									while (cs.moveToNext() ) {
										// The file name is rebuilt for every row from FORMDATE,
										// FORMNO, DEPTNO and USER, so the last row read decides
										// it.
										FromW=myCSVPath+"/"+cs.getString(10)+"_"+cs.getString(11)+"_"+cs.getString(8)+"_"+cs.getString(9)+".csv";
										for(int x=0;x<=7;x++){
											   Bufstr.append(cs.getString(x)+aa);
											}
											
						               Bufstr.append(aa);
						               Bufstr.append(cs.getString(8)+aa);

											Bufstr.append("\r\n");
										 }
									
									outPut_bufStr(Bufstr.toString(),FromW);
								}
								
							}else if (abMode==1 && isGroup==0 || (abMode==0 && isGroup==1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch",mKey);
								intent.putExtra("make_mode",1);
								intent.putExtra("make_kind",nKind);
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);
							}
							break;
						case 8:
							// Choice 8 reprints a form group for kinds other than 10 when the
							// group mode is not 0.
							if (nKind != 10 && (abMode==0 && isGroup==1 && mGroupMode!=0)){
								Intent intent = new Intent();
								intent.putExtra("pos_npart", nPart);
								intent.putExtra("pos_mode", 2);
								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								intent.putExtra("pos_where", 5);
								intent.putExtra("pos_group", mGroupMode);
								intent.setClass(QPosff.this, QPosSave.class);
								startActivity(intent);
							}
							break;
						default:
							break;
						}

					}
				});
				return true;
			}
	}
	/**
	 * Named values for mGroupMode. The adapters also compare abMode with CATEGORY (1) to detect
	 * the per-day view.
	 */
	static public interface GroupMode {
		final int NUMBER = 0;				// 单号
		final int CATEGORY = 1;		// 商品
		final int COMPANY = 2;				// 供应
		final int KEEPA = 3;				// 固定费用
	}
	/**
	 * Adapter for the plain list view, which onCreate hides. It binds PxData fields from mList
	 * into the list_posh layout.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public PxData getData(int Position) {
			return null;
		}
		public ItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mList.size();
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
			DecimalFormat df = new DecimalFormat("0.00");
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PxData data = mList.get(position);
			// Scales the picture to 80 by 80 before showing it.
			holder.imageItem.setImageBitmap(Utilis.getScaleBitmap(data.iPic, 80, 80));
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}

		private class ViewHolder {
		    ImageView imageItem;
		    TextView textGoodsNo;
		    TextView textImpo;
		    TextView textName;
		    TextView textMoney;
		    TextView textCountry;
		    TextView textCompany;
		    TextView textNumber;
		    TextView textItime;
		}
	}
	/**
	 * Adapter for the expandable list. groups and childs are parallel lists: child list i belongs
	 * to group i, and both loaders keep that alignment.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter{
		private Context context;
		LinkedList<GroupData> groups;
		LinkedList<List<PxData>> childs;
		private AsyncImageFileLoader asyncImageFileLoader;
		public ExpandItemAdapter(Context context) {
			groups = new LinkedList<GroupData>();
			childs = new LinkedList<List<PxData>>();
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}
		/**
		 * Clears the lists it held before adopting the new ones. A caller must therefore pass new
		 * list objects, as both loaders do, or the data would be emptied.
		 */
		public void setData(LinkedList<GroupData> groups1, LinkedList<List<PxData>> childs1) {
			if (groups != null) groups.clear();
			if (childs != null) childs.clear();
			groups = groups1;
			childs = childs1;
		}
		public PxData getData(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			DecimalFormat df = new DecimalFormat("0.00");
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// An empty picture name shows the default store icon. A loading error is only
				// logged.
				if (null != data.iPic && data.iPic.length() > 0) {
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QPosff.this, data.iPic));
				} else {
					holder.imageItem.setImageResource(R.drawable.icon_store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In the per-day view a child is a form, so its form number replaces the goods name.
			if (abMode == GroupMode.CATEGORY){
				holder.textName.setText(data.iFormdate);
			}else{
				holder.textName.setText(data.iName);
			}
			holder.textGoodsNo.setText(data.iGoods);
			holder.textImpo.setText(data.iImpo);
			holder.textMoney.setText(data.iMoney);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on there being a child list for every group; a missing entry would make this
			// lookup fail.
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupData group = groups.get(groupPosition);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder groupViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.plist_group, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				groupViewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
				groupViewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
				groupViewHolder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
				groupViewHolder.textOriMoney = (TextView) convertView.findViewById(R.id.textOriMoney);
				groupViewHolder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
				groupViewHolder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
				groupViewHolder.tTime = (TextView) convertView.findViewById(R.id.text_ttime);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			// Day groups have no picture, so the icon is hidden in the per-day view.
			if (abMode == GroupMode.CATEGORY){
				groupViewHolder.imageIcon.setVisibility(View.GONE);
			}else{
				groupViewHolder.imageIcon.setVisibility(View.VISIBLE);
				try {
					if (null != group.strPic && group.strPic.length() > 0) {
						groupViewHolder.imageIcon.setImageDrawable(Utilis.getResourceImage(QPosff.this, group.strPic));
					} else {
						groupViewHolder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			groupViewHolder.text1.setText(group.strText1);
			groupViewHolder.text2.setText(group.strText2);
			groupViewHolder.textOriMoney.setText(group.strOriMoney);
			groupViewHolder.textMoney.setText(group.strMoney);
			groupViewHolder.textG1.setText(group.strTextG1);
			groupViewHolder.textG2.setText(group.strTextG2);
			groupViewHolder.tTime.setText(group.strTime);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		private class GroupViewHolder {
			ImageView imageIcon;
			TextView text1;
			TextView text2;
			TextView textMoney;
			TextView textOriMoney;
			TextView textG1;
			TextView textG2;
			TextView tTime;
		}

		private class ViewHolder {
		    ImageView imageItem;
		    TextView textGoodsNo;
		    TextView textImpo;
		    TextView textName;
		    TextView textMoney;
		    TextView textCountry;
		    TextView textCompany;
		    TextView textNumber;
		    TextView textItime;
		}
	}
	        	class ExpandChildClick implements ExpandableListView.OnChildClickListener{

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
					Utilis.runVibrate(QPosff.this);
					// The menu labels come from an INIH setting chosen by view and group mode, and
					// must have at least nine "!&!"-separated parts. Dialog positions map to the
					// cases below no matter what the labels say.
					if(abMode!=1){
						if(mGroupMode==2){
							btns = Utilis.getIni(QPosff.this, "INIH","M_COMPANY",9);
						 }else if(mGroupMode==1){
							btns = Utilis.getIni(QPosff.this, "INIH","M_CATEGORY",9);
						 }else if(mGroupMode==0){
							btns = Utilis.getIni(QPosff.this, "INIH","M_NUMBER",9);
						 }else{
							btns = Utilis.getIni(QPosff.this, "INIH","M_NUMBER",9);
						}
					}else{
						btns = Utilis.getIni(QPosff.this, "INIH","M_PIC",9);
					}
					bttns = btns.split("!&!");
					 
					for(int i =0 ;i < 9;i++){
						 menu_X[i] = bttns[i] ;
					}
					DialogUtilis.showDialog(QPosff.this,"請選擇以下功能",-1 , menu_X ,new IDialog(){
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch(pos){
							
							case 0:
								int nQhis = Utilis.toInt(Utilis.getIni(QPosff.this, "INIH", "QHIS", nKind/10));
								Intent intent = new Intent();
								GroupData datag = mExpandAdapter.groups.get(groupPosition);
								PxData data = mExpandAdapter.getData(groupPosition, childPosition); 
								mKey = data.iFormdate;		                        	
								Bundle bundle = new Bundle();
									// Choice 0 opens the goods gallery only for goods children in
									// group modes 1–3 of the per-form view. Elsewhere it shows a
									// refusal toast.
									if (abMode == 1||mGroupMode==0) {									
									Toast.makeText(QPosff.this, "此處不可以進入商品流覽!!",Toast.LENGTH_SHORT).show();
								} else {														
									StringBuffer mySqlBuf= new StringBuffer();	 
									// Looks up the customer (or supplier for kind 10) with TR
									// equal to the kind's first digit plus "0". A found row sets
									// the discount, and its second column picks nQhis: 0 when it
									// is "1", otherwise 1. With no row, the INIH QHIS value stays.
									String custNo = datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));
									if (nKind!=10){
										mySqlBuf.append("select DISCOUNT,S2 from qcust where  CUSTNO=?");
									}else{
										mySqlBuf.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");	
									}					
									mySqlBuf.append(" and TR= ?" );
									SQLiteDatabase db = Utilis.getDB(QPosff.this);
									Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{custNo, mKind.substring(0,1)+"0"});
									if (cs.getCount() > 0) {
										cs.moveToFirst();
											if(!cs.getString(1).equalsIgnoreCase("1"))
												nQhis = 1;
											else
												nQhis = 0;
											mDiscount = cs.getDouble(0);											

									}
										cs.close();
										db.close();									
									// The gallery parses this comma list by position, so the field
									// order must stay: goods, nQhis, discount, form, kind, 0,
									// deptStr[8], department, 0. It returns with 6666, which
									// recounts the header and reloads.
									bundle.putString("GalleryChild", data.iGoods+","+(int)nQhis+","+mDiscount+","+mKey+","+mKind+",0,"+deptStr[8]+","+mDept+",0");
									intent.setClass(QPosff.this,GalleryViewP.class);
									intent.putExtras(bundle);
									startActivityForResult(intent, 6666) ;
								}
								break;	
						case 1:
							if(isPass>=6||isPass==3||isPass==4)//已過期
							{
								ProgressDialog mProgress = new ProgressDialog(QPosff.this);		             
								mProgress.setCancelable(true);
								mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Acme:0900000000客服");
								mProgress.show();
							}else{
								Intent intent1 = new Intent() ;
								// Choice 1 opens the editor in mode 2 for the per-day view or
								// group mode 0, and in mode 1 otherwise.
								if (abMode == 1||mGroupMode==0){
									intent1.putExtra("pos_mode", 2) ;
								}else{
									intent1.putExtra("pos_mode", 1) ;
								}
								data = mExpandAdapter.getData(groupPosition, childPosition);
								intent1.putExtra("pos_formno", data.iFormdate);
								intent1.putExtra("pos_qkind", nKind);
								intent1.putExtra("pos_dept", mDept);
								intent1.putExtra("pos_where", 0);       
								intent1.putExtra("pos_group", mGroupMode);
								intent1.setClass(QPosff.this, APos.class);
								startActivityForResult(intent1, 3333) ;
							}
							break;

						case 2:                             
							data = mExpandAdapter.getData(groupPosition, childPosition); 
							mKey = data.iFormdate;
							String cmds ;
							int iDo = 0; 
							if(isPass>=6||isPass==3||isPass==4){//權限過期
								iDo = 0;
							}
							else if(abMode ==0){                                        	
								
								SQLiteDatabase db = Utilis.getDB(QPosff.this);
								// Choice 2 works only in the per-form view. Group modes 0 and 2
								// open QPosSave. Group mode 1 opens it for forms not marked O or
								// R, and only marks the other forms. Group mode 3 always just
								// marks.
								if(mGroupMode==0||mGroupMode==2){
									Intent intent2 = new Intent() ;
									if (mGroupMode==0){
										intent2.putExtra("pos_mode", 2) ;
									}else{
										intent2.putExtra("pos_mode", 1) ;
									}
									intent2.putExtra("pos_npart", nPart);
									intent2.putExtra("pos_formno", mKey);
									intent2.putExtra("pos_qkind", nKind);
									intent2.putExtra("pos_dept", mDept);
									intent2.putExtra("pos_where", 0);       
									intent2.putExtra("pos_group", mGroupMode);
									intent2.setClass(QPosff.this, QPosSave.class);
									startActivityForResult(intent2, 5555) ; 
	 								} else if(mGroupMode==1){
	 									cmds = "select ISCONFIRM,ISCHECK from qhead where FORMNO=?";		     
										Cursor c = db.rawQuery(cmds, new String[]{String.valueOf(mKey)});			
										if (c.getCount() > 0) {
											c.moveToFirst();  	
											// An "O" or "R" header gives iDo 2, which only marks
											// TR='Y1' and uploads. Other headers give iDo 1, which
											// opens the saver. A missing header leaves iDo 0, so
											// nothing happens.
											if(c.getString(0).equalsIgnoreCase("O")||c.getString(0).equalsIgnoreCase("R")){
												iDo = 2;
											}else{
												iDo = 1;
											}
										}
										c.close();
										if(iDo!=0){
											Intent intent4 = new Intent() ;
											intent4.putExtra("pos_mode", 1) ;
											intent4.putExtra("pos_npart", nPart);
											intent4.putExtra("pos_formno", mKey);
											intent4.putExtra("pos_qkind", nKind);
											intent4.putExtra("pos_dept", mDept);
											intent4.putExtra("pos_where", 0);       
											intent4.putExtra("pos_group", mGroupMode);
											intent4.setClass(QPosff.this, QPosSave.class);
											startActivityForResult(intent4, 5555) ; 
										}
		 								
		 								} else {
		 									iDo = 2;
		 								}
								
									if(iDo==2){
										String[] values = {mKey,mKind} ;
										ContentValues origValues = new ContentValues();
										origValues.put("TR", "Y1") ;
										db.update("qhead", origValues, "FORMNO=?" +" and QKIND=?", values) ;
									
		 								Toast.makeText(QPosff.this, mKey+" 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
									
		 								if(of_line!=0){
											if(Utilis.haveInternet(QPosff.this)){
												//上傳至CLOUD
												SystemClock.sleep(500);
												DBCloud.aa1_aa0_update_HI(QPosff.this);											
											}
										}																		
									}		 								
							
                                        	
								db.close();
							}
							break;
						case 3 :
                            data = mExpandAdapter.getData(groupPosition, childPosition); 
                            mGoods =data.iGoods;
                            if (abMode == 0) {
	                            try {                                 	
	                                	Bundle bundle1 = new Bundle();
										 Intent intent3 = new Intent();
										
										Bundle bundle3 = new Bundle();
			                            // The goods number is wrapped in single quotes and
			                            // followed by ";0;1" for GalleryViewS to split.
			                            bundle3.putString("GalleryChild", '\''+mGoods+'\''+";"+(int)0+";"+(int)1);
			                            intent3.setClass(QPosff.this,GalleryViewS.class);
			                            intent3.putExtras(bundle3);                            
			                            startActivity(intent3);
                                     
                                    } catch (Exception e) {
                                       e.printStackTrace();
                                    } finally {
                                    }
                            }	                            
							break;
						case 4:
                            data = mExpandAdapter.getData(groupPosition, childPosition); 
                            mGoods =data.iGoods;
	                                if (abMode == 0) {
		                                   try{		                                        
		                                        Intent intent5 = new Intent();
		                                        intent5.putExtra("QHis_kind", nKind);
		                                        // History mode 6 for group mode 3, 5 for group mode
		                                        // 1, 1 otherwise.
		                                        if(mGroupMode==3){
		                                        	intent5.putExtra("QHis_mode",6);		                                        	
		                                        }else if(mGroupMode==1){
		                                        	intent5.putExtra("QHis_mode",5);
		                                        }else{
		                                            intent5.putExtra("QHis_mode",1);
		                                        }
		                                        intent5.putExtra("QHis_User", "");
		                                        intent5.putExtra("QHis_Goods", mGoods);
		                                        intent5.setClass(QPosff.this,QHis.class);
		                                        startActivity(intent5);
		                                    } catch (Exception e) {
		                                       e.printStackTrace();
		                                    } finally {
		                                    }
	                                }
							break;
						case 5:
							if (abMode != 1) {
								Intent intent7 = new Intent();
                                data = mExpandAdapter.getData(groupPosition, childPosition);
                                SQLiteDatabase db2 = Utilis.getDB(QPosff.this);
                                StringBuffer mySqlBuf = new StringBuffer();
                                // Choice 5 gathers the item's quantities per colour and size for
                                // the quantity screen. ORDDATE is passed as "unit" to that screen.
                                mySqlBuf.append("select GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE," );//ORDDATE版型序號
                                mySqlBuf.append("sum(UNIT"+mKind.substring(0,1)+"0) as SUMS" );
                                mySqlBuf.append(" from qitems  where GOODSNO=? and FORMNO=?");															
                                mySqlBuf.append(" group by GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE");
                                Cursor cs = db2.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(data.iGoods), String.valueOf(data.iFormdate)});	                          
								  if (cs.getCount() > 0) {
										cs.moveToFirst();																												
										intent7.putExtra("batch",  cs.getString(cs.getColumnIndex("GOODSNO")));
										intent7.putExtra("mid", 0);														
										intent7.putExtra("item_mode", 4);
										intent7.putExtra("mkind", mKind);
										intent7.putExtra("cong", (int) 0);
										intent7.putExtra("unit", cs.getInt(cs.getColumnIndex("ORDDATE")));//版型序號											
										intent7.putExtra("size", cs.getString(cs.getColumnIndex("SIZES")));
										intent7.putExtra("color", cs.getString(cs.getColumnIndex("COLORS")));											
										intent7.putExtra("colorno", cs.getString(cs.getColumnIndex("UNIT2")));

										
								        String mSplitColorNo = cs.getString(cs.getColumnIndex("UNIT2"));	
								        String mSplitSizes = cs.getString(cs.getColumnIndex("SIZES"));	
								        // Colour codes in UNIT2 are split on a full-width comma
								        // and sizes on an ASCII comma. The grid has colours ×
								        // sizes cells, and each row's SUMS goes into cell
								        // colourIndex × sizeCount + sizeIndex.
								        String[] anumber = mSplitColorNo.split("，");
								        String[] asizes = mSplitSizes.split(",");
								        int[] ttot =  new int[asizes.length *  anumber.length];//先設最大可能值
										for (int i = 0; i < cs.getCount(); i ++) {		
											 String acol = cs.getString(cs.getColumnIndex("COLOR"));											
											 String asiz = cs.getString(cs.getColumnIndex("SIZE"));
												 for(int j = 0;j < anumber.length;j++){										
													 if(acol.equalsIgnoreCase(anumber[j])){
														for(int k = 0;k < asizes.length ; k++){
															 if(asiz.equalsIgnoreCase(asizes[k])){
																 ttot[asizes.length *j+k] =  Math.round(cs.getInt(cs.getColumnIndex("SUMS"))); 
															}
														 }
													}
												 }
									        	cs.moveToNext();	
									    }		
										// Example: colours "R，B", sizes "S,M", and 5 units of B/M
										// give cell 3, so countlist reads "0,0，0,5" with the same
										// two separators.
										StringBuffer mInCountList = new StringBuffer();
										for(int i = 0;i < anumber.length ; i++){										
											for(int j = 0;j < asizes.length ; j++){
									    	    mInCountList.append(""+Math.round(ttot[asizes.length *i+j]) );
									    		if (j < asizes.length-1) mInCountList.append(",");
											}
											if (i < anumber.length-1) mInCountList.append("，");
										}																					
										intent7.putExtra("countlist",  mInCountList.toString());
										// isOnkey 1 picks AIncomePc; any other value picks
										// AIncome.
										if(isOnkey==1){
											  intent7.setClass(QPosff.this,AIncomePc.class);	
										}else{
											  intent7.setClass(QPosff.this,AIncome.class);
										}		
										startActivity(intent7);													
								   }
								db2.close();
								cs.close();
							}
							break;
						case 6:
							// Choices 6, 7 and 9 only point the user to long-pressing the form
							// header, where those actions live.
							Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();
							break;
						case 7:
							Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();		
							break;
						case 9:
							Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();							
							break;
					}
					}
				 });									
				// Returning false leaves the click unconsumed by this listener.
				return false;
				}
			
			}	
}
