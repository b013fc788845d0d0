/*
 * Summarises rows of the qitems table per value of a chosen key column (A.USER, A.DEPTNO,
 * A.SUPPLY, A.YEAR with A.SEASON and others) over a day, week, month, picked range or batch. The
 * results are listed in an ExpandableListView whose children are goods, color and size lines.
 * getGroupData builds SQL from shared fields (mMode, mGroupMode, sSort, SQLADD, GoodChg, the
 * dates, batch) and either runs it locally or posts it to a PHP endpoint, whose reply
 * mHandlerQDR_31 parses. Buttons, menus and dialogs change those fields first and then reload. The
 * resulting totals also feed receipt-printer command text, A4 export text for MkqrSt, and a
 * color-by-size stock table.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter.TableCell;
import com.zenlelio.adapter.TableAdapter.TableRow;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QRep_03 extends Activity {
	/**
	 * Group-mode codes 1 to 10. Each value is used directly as an index into sql_A, sql_D and
	 * mode_E, so a new mode needs a matching entry at the same index in all three arrays.
	 */
	public interface GroupMode {
		static final int TOP1 = 1;
		static final int TOP2 = 2;
		static final int TOP3 = 3;
		static final int TOP4 = 4;
		static final int TOP5 = 5;
		static final int TOP6 = 6;
		static final int TOP7 = 7;
		static final int TOP8 = 8;
		static final int TOP9 = 9;
		static final int TOPA = 10;
	}

	private final int RESULT_GALLERY = 6666;

	/**
	 * Menu.FIRST is 1, so these run from 1 to 6, the same ids that onCreateOptionsMenu passes as
	 * literals and onOptionsItemSelected switches on.
	 */
	private static final int MENU_MAIN = Menu.FIRST;
	private static final int MENU_DETAIL = Menu.FIRST + 1;
	private static final int MENU_S1S2 = Menu.FIRST + 2;
	private static final int MENU_S1 = Menu.FIRST + 3;
	private static final int MENU_S2 = Menu.FIRST + 4;
	private static final int MENU_S3 = Menu.FIRST + 5;
	/**
	 * Only cleared at the start of getGroupData; the rows it loads go into fresh lists handed to
	 * mExpandAdapter instead.
	 */
	private LinkedList<GroupData> mGroupList = new LinkedList<QRep_03.GroupData>();
	ExpandableListView mExpandListView;
	int mGroupMode = GroupMode.TOP1;
	final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	/**
	 * Read once when the activity object is built. A value above 0, together with internet access
	 * and IMPORT item 3 equal to 1, makes getGroupData ask the server instead of the local
	 * database.
	 */
	int mCloud = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT_SEND", 4));
	/**
	 * Base address assembled from IMPORT items 1 and 2 of the ini store, with File.separator
	 * between the parts; uriAPI1 appends the report script name.
	 */
	String clouds = "http://" + Utilis.getIni(this, "SYS", "IMPORT", 1)
			+ File.separator + Utilis.getIni(this, "SYS", "IMPORT", 2)
			+ File.separator;
	String uriAPI1 = clouds + "qrep03_1.php";
	String mDept = Utilis.getIni(this, "SYS", "DEPT", 6);
	ExpandItemAdapter mExpandAdapter = null;
	/**
	 * Equals the what value 1 that the worker thread in getGroupData posts with obtainMessage(1,
	 * reply), so the handler's only case receives server replies.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	/**
	 * Shown before the network thread starts and dismissed in that thread's finally block, so it
	 * closes whether the request succeeds, fails or returns a non-200 status.
	 */
	public ProgressDialog myDialog = null;
	TextView mTextDuration = null;
	LinearLayout mDisplayStk;
	/**
	 * The pattern "#,##0" is applied in onCreate, so amounts show with grouping and no decimals:
	 * 12345.6 prints as 12,346 and 0.4 as 0.
	 */
	DecimalFormat df = new DecimalFormat();
	String style = "#,##0";
	/**
	 * mStartDay and mEndDay hold the range the report shows. mLimitDay is set in onCreate to seven
	 * days before today and acts as the earliest start while WeiLa is non-zero.
	 */
	String mEndDay = null;
	String mStartDay = null;
	String mLimitDay = null;
	/**
	 * Set to 1 in onCreate only when cost is hidden (PSWD not 0) and DEPT_SEND item 2 is 1. Every
	 * range change then raises a start that lies before mLimitDay up to mLimitDay.
	 */
	int WeiLa =0;
	/**
	 * Screen size in pixels, filled in onCreate; makeTable divides the width among its columns.
	 */
	int Wwidth;
	int Wheight;
	/**
	 * Both are replaced in onCreate from the screen size; tabless is the number of size columns
	 * that fit across the screen.
	 */
	int tableHeight = 30;
	int tabless = 6;
	int mMode = 101;

	/**
	 * sepa ends each receipt-printer command line; sepaA4 separates the fields of the A4 export
	 * text.
	 */
	String sepa = "\r\n";
	String sepaA4 = ";";
	/**
	 * Supplies the cost column (index 3) and the profit column SUMALL (index 4) of every report
	 * query; getGroupData swaps it for group mode 10.
	 */
	String CntsSQL = "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
	/**
	 * sPrintB collects the receipt-printer commands and is replaced by a fresh buffer after each
	 * partial print; sPrintA4 collects the A4 body.
	 */
	StringBuffer sPrintB = new StringBuffer();
	StringBuffer sPrintA4 = new StringBuffer();
	/**
	 * Loca is the running vertical position of the next printed line. Lgap is the x position of
	 * the right-hand column, raised to 280 for the wider paper setting.
	 */
	int Loca = 0;
	int Lgap = 230;
	String mTitleP = "";
	String[] bttns;
	String[] DepNo;
	String[] DepNa;

	DatePicker dp1;
	/**
	 * Becomes 0 only when DEPT item 5 is "0". Only at 0 are cost and margin texts built; otherwise
	 * margins show as 毛:xxxxxx.
	 */
	int PSWD = 1; // 是否不可顯示成本
	/**
	 * Set to 1 in onCreate when DEPT item 1 differs from item 6; every query then adds A.DEPTNO
	 * equal to DEPT item 1.
	 */
	int nPart = 0; // 分部
	/**
	 * Column expressions for the child rows. GoodChg is selected and grouped on, and its name
	 * without "A." is looked up in the cursor; ColorChg and SizeChg become columns 8 and 9. The
	 * menu and a tap on the duration text swap between the A.GOODSNO set and the A.GOODSNOS set,
	 * and ConChg is the label shown in the title.
	 */
	String GoodChg = "A.GOODSNO";
	String ColorChg = "A.COLORS";
	String SizeChg = "A.SIZES";
	String ConChg = "主貨"; // 主貨、明細
	/**
	 * Filter appended to every query after the date or batch condition; options menu items 3 to 6
	 * replace it with other QKIND and TRADETYPE combinations.
	 */
	String SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
	int CountX = 0;
	int deptN = 1;
	int Otott[][];
	String ColNoSiz[][];
	int ColNoSizN = 0;
	/**
	 * Indexed by the numeric season text in group mode 9, so only values 0 to 4 map to a label.
	 */
	String Season_Array[] = { "春", "夏", "秋", "冬", "四季" };

	private LinearLayout lTableView;
	/**
	 * Tail of the group query for each group mode. The three columns before " from" become result
	 * columns 5, 6 and 7 (key, label, picture) after the five sums, and the same three form the
	 * GROUP BY list. Index 0 is empty because modes start at 1.
	 */
	String[] sql_A = {
			"",
			// 1
			" A.USER,B.CUSTNAME,B.PIC from qitems as A  join qcust as B on A.USER=B.CUSTNO",
			// 2
			" A.EMPID,A.EMPNAME,B.PIC from qitems as A join qcust as B on A.EMPID=B.CUSTNO",
			// 3
			" A.DEPTNO,B.CUSTNAME,B.PIC from qitems as A  join qcust as B on A.DEPTNO=B.CUSTNO",
			// 4
			" A.SUPPLY,B.FACTNAME,B.PIC from qitems as A  join qfact as B on A.SUPPLY=B.FACTNO",
			// 5
			" A.GOODSTYPE,A.GOODSTYPE,'drawable/icon' from qitems as A",
			// 6
			" A.UNIT1,A.COLOR,A.UNIT1 from qitems as A",
			// 7
			" A.COUNTRY,B.NAME,B.PIC from qitems as A  join qc_country as B on A.COUNTRY=B.NAME",
			// 8
			" A.SIZE,A.SIZE,A.SIZE from qitems as A",
			// 9
			" A.YEAR,A.SEASON,A.SEASON  from qitems as A",
			// 10
			" A.EMPID,A.EMPNAME,B.PIC from qitems as A join qcust as B on A.EMPID=B.CUSTNO" };
	/**
	 * Column compared with a group's SEARCH key when its children load. Entry 9 names two columns,
	 * so mode 9 filters on A.YEAR and A.SEASON separately instead. Entry 0 is never reached by
	 * modes 1 to 10.
	 */
	String[] sql_D = {
			"A.GOODSNO",
			"A.USER",
			"A.EMPID",
			"A.DEPTNO",
			"A.SUPPLY",
			"A.GOODSTYPE",
			"A.UNIT1",
			"A.COUNTRY",
			"A.SIZE",
			"A.YEAR,A.SEASON",
			"A.EMPID" };
	/**
	 * Title fragment per group mode for the title bar, print headers and A4 export; index 0 is
	 * empty, as in sql_A.
	 */
	String[] mode_E = { "", "依會員排行", "依櫃員排行", "依門市排行", "依廠商排行", "依類別排行",
			"依顏色排行", "依國別排行", "依尺寸排行", "年度季節排", "依薪資排行" };
	String mKind = null;
	/**
	 * btn_btn5 cycles this through 0, 1, 2 and back to 0. It chooses the ORDER BY column (SUMSUB,
	 * SUM30, otherwise SUMALL) and the Sort value stored on each row.
	 */
	double sSort = 0; // 0金額 1件數 2毛利
	/**
	 * Passed to DBCloud on resume, to QHis, and as QKIND to MkqrSt.
	 */
	int nKind = 30;
	String btns = null;
	/**
	 * Running figures shared by getGroupData, the handler and printing. T30, M30 and M10 are the
	 * units, sales and cost of the current row; TT30, TM30 and TM10 are their sums; StkT, StkM,
	 * Profit and Profits are the totals shown and printed. getGroupData resets them all before
	 * loading.
	 */
	int TT10 = 0;
	double TM10 = 0;
	int TT30 = 0;
	double TM30 = 0;
	int TS30 = 0;
	int StkT = 0;
	double StkM = 0;
	int T10 = 0;
	double M10 = 0;
	int T30 = 0;
	double M30 = 0;
	int S30 = 0;
	double Profit = 0, Profits = 0;

	/**
	 * Date-dialog state, kept with 1-based months. DatePicker works with 0-based months, hence the
	 * -1 and +1 around it.
	 */
	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;

	DatePicker dp2;
	/**
	 * Reads the screen size and ini settings, wires every button to MainClick, fills the store
	 * lists and highlights the group button. Last it calls chkMode, which loads the first report,
	 * so the adapter must already exist by then.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrep03);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Wwidth = dm.widthPixels;
		Wheight = dm.heightPixels;

		lTableView = (LinearLayout) findViewById(R.id.tableview);

		// Example: a 1080x1920 screen gives tableHeight 1920/24 = 80 and, being wider than 800,
		// tabless 1080/140+1 = 8. An 800-pixel width gives 800/100+2 = 10.
		tableHeight = Wheight / 24;
		tabless = Wwidth <= 800 ? (Wwidth / 100 + 2) : Wwidth / 140 + 1;

		df.applyPattern(style);
		mTextDuration = (TextView) findViewById(R.id.text_duration);

		// The extras search_mode and search_group pick the period and grouping, defaulting to 101
		// (one day, stepped a day at a time) and TOP3.
		mEndDay = mStartDay = DateUtil.getCurrentDate();
		mMode = getIntent().getIntExtra("search_mode", 101);
		mGroupMode = getIntent().getIntExtra("search_group", GroupMode.TOP3);
		// mLimitDay is fixed here, seven days before the day the activity opened, and is not moved
		// later.
		mLimitDay = DateUtil.addDate(mStartDay, -7);
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top1)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top2)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top3)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top4)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top5)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top6)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top7)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top8)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_top9)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_sort_topa)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn0)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_btn1)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_btn2)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_btn3)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_btn4)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_btn5)).setOnClickListener(new MainClick());
        // All buttons and the duration text share MainClick, which switches on the view id;
        // tapping the duration text toggles between main-goods and detail rows.
        mTextDuration.setOnClickListener(new MainClick());

		// Hidden until a child tap draws the stock table; touch scrolling hides it again.
		mDisplayStk = (LinearLayout) findViewById(R.id.layout_bottom);
		mDisplayStk.setVisibility(View.GONE);

		mLayoutRoot = (LinearLayout) findViewById(R.id.root);
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
		mExpandAdapter = new ExpandItemAdapter(this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);

		// DEPT item 5 equal to "0" shows the top totals bar and allows cost figures; otherwise the
		// bar and the TOP4 button are hidden.
		if (Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
			((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
			PSWD = 0;
		} else {
			((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_sort_top4)).setVisibility(View.GONE);
		}
		// nPart 1 limits every query to A.DEPTNO equal to DEPT item 1.
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6)))
			nPart = 1;

		if (PSWD != 0 && Utilis.toInt(Utilis.getIni(this, "SYS","DEPT_SEND", 2)) == 1) {
			WeiLa = 1;
		}

		// Lists the qcust rows with TR='20' other than DEPT item 6. Slot 0 is kept for the own
		// entry, filled after the loop. With three rows, deptN is 4 and DepNo[1..3] come from the
		// cursor. A deptN above 1 makes a child tap open the gallery instead of the stock table.
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cs = db.rawQuery(
				"select CUSTNO,CUSTNAME from qcust where TR='20' and  CUSTNO <>?"
						+ " order by CUSTNO",
				new String[] { String.valueOf(Utilis.getIni(this, "SYS", "DEPT", 6)) });
		if (cs.getCount() > 0) {
			deptN = cs.getCount() + 1;
			DepNo = new String[deptN];
			DepNa = new String[deptN];
			cs.moveToFirst();
			for (int x = 0; x < cs.getCount(); x++) {
				DepNo[x + 1] = cs.getString(0);
				DepNa[x + 1] = cs.getString(1);
				cs.moveToNext();
			}
		} else {
			deptN = 1;
			DepNo = new String[1];
			DepNa = new String[1];
		}
		DepNo[0] = Utilis.getIni(this, "SYS", "DEPT", 6);
		DepNa[0] = Utilis.getIni(this, "SYS", "DEPT", 7);

		db.close();
		cs.close();

		// Highlights the button of the starting group mode; a value outside 1 to 10 leaves all
		// buttons green.
		switch (mGroupMode) {
		case GroupMode.TOP1:
			resetButton(R.id.btn_sort_top1);
			break;
		case GroupMode.TOP2:
			resetButton(R.id.btn_sort_top2);
			break;
		case GroupMode.TOP3:
			resetButton(R.id.btn_sort_top3);
			break;
		case GroupMode.TOP4:
			resetButton(R.id.btn_sort_top4);
			break;
		case GroupMode.TOP5:
			resetButton(R.id.btn_sort_top5);
			break;
		case GroupMode.TOP6:
			resetButton(R.id.btn_sort_top6);
			break;
		case GroupMode.TOP7:
			resetButton(R.id.btn_sort_top7);
			break;
		case GroupMode.TOP8:
			resetButton(R.id.btn_sort_top8);
			break;
		case GroupMode.TOP9:
			resetButton(R.id.btn_sort_top9);
			break;
		case GroupMode.TOPA:
			resetButton(R.id.btn_sort_topa);
			break;
		}

		// Loads the first report for mMode; the scroll listener is attached only after it.
		chkMode();
		// Starting a touch scroll hides the stock panel and shows a short toast; fling and idle do
		// nothing.
		mExpandListView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							mDisplayStk.setVisibility(View.GONE);
							Toast.makeText(QRep_03.this, "touch",Toast.LENGTH_SHORT).show();
							break;
						}
					}
					@Override
					public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {}
				});

	}

	/**
	 * For request code 1001, any result other than RESULT_OK closes this activity; other request
	 * codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataR) {
		super.onActivityResult(requestCode, resultCode, dataR);
		switch (requestCode) {
		case 1001: {
			if (resultCode == Activity.RESULT_OK)
				break;
			finish();
			break;
		}
		}
	}

	/**
	 * Runs DBCloud.aa0_aa1_auto_HI with nKind each time the activity comes to the foreground,
	 * including right after onCreate.
	 */
	@Override
    public void onResume() {
        super.onResume();
        DBCloud.aa0_aa1_auto_HI(this,nKind);
    }
	/**
	 * Writes the range (or the batch, for mode 108) into the duration text and builds the title
	 * from the period, mode_E[mGroupMode] and ConChg. Any mode other than 101, 102, 103 or 108 is
	 * labelled as a date range.
	 */
	private void setCondition() {
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每日]" + mode_E[mGroupMode] + "("+ConChg+")");
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每週]" + mode_E[mGroupMode] + "("+ConChg+")");
			break;
		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每月]" + mode_E[mGroupMode] + "("+ConChg+")");
			break;
		case 108:
            mTextDuration.setText("  批號 : " + batch);
			setTitle(getString(R.string.app_name) + ":[依批號]" + mode_E[mGroupMode] + "("+ConChg+")");
			break;
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]" + mode_E[mGroupMode] + "("+ConChg+")");
			break;
		}

	}

    /**
     * Current batch for mode 108. chkMode sets it to the largest non-blank BATCH, and the next and
     * previous buttons move it to the neighbouring value.
     */
    private String batch;
    /**
     * Reloads the report into mExpandAdapter. It builds the group query twice: with values written
     * inline (bufCategory, sent to the server) and with ? placeholders (bufGroup, run locally). It
     * then either starts a network thread and returns at once, leaving the handler to fill the
     * list, or runs the group query and one child query per group synchronously.
     */
    public void getGroupData(Context context, String fromdate, String todate,String filterTrType, String SearchUser) {
        if (mGroupList != null)
            mGroupList.clear();
        try {
            StringBuffer bufCategory = new StringBuffer();

            // Slashes become dashes, so a range written with slashes, as the date dialog writes
            // it, is compared using dashes.
            if (fromdate != null && fromdate.length() > 0)
                fromdate = fromdate.replace("/", "-");
            if (todate != null && todate.length() > 0)
                todate = todate.replace("/", "-");

            // Totals restart here; in the server path the handler adds onto these zeroes later.
            TT10 = 0;
            TM10 = 0;
            TT30 = 0;
            TM30 = 0;
            T10 = 0;
            M10 = 0;
            T30 = 0;
            M30 = 0;
            TS30 = 0;
            StkT = 0;
            StkM = 0;
            Profit = 0;
            Profits = 0;

            bufCategory = bufCategory.delete(0, bufCategory.toString().length());
            // Group mode 10 derives cost per row as P2*UNIT30 instead of ACOST, and computes
            // profit from that cost.
            if (mGroupMode == 10) {
                CntsSQL = "sum(A.P2*A.UNIT30),sum(A.SUBPRICE-(A.P2*A.UNIT30)) as SUMALL,";
            } else {
                CntsSQL = "sum(A.ACOST),sum(A.SUBPRICE-A.ACOST) as SUMALL,";
            }
            // Result column order that every reader depends on: 0 SUM30, 1 sum of UNIT40, 2
            // SUMSUB, 3 cost, 4 SUMALL, then 5 to 7 from sql_A.
            bufCategory.append("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB," + CntsSQL);
            bufCategory.append(sql_A[mGroupMode]);
            // Copied before any WHERE text, so the two queries differ only in how values are
            // supplied.
            StringBuffer bufGroup = new StringBuffer(bufCategory.toString());
            List<String> groupArgs = new ArrayList<String>();
            // Mode 108 filters on the batch alone; every other mode filters on the inclusive
            // FORMDATE range.
            if (mMode != 108) {
                bufCategory.append(" where A.FORMDATE >= '").append(fromdate)
                        .append("'").append(" and A.FORMDATE <= '")
                        .append(todate).append("'");
                bufGroup.append(" where A.FORMDATE >= ? and A.FORMDATE <= ?");
                groupArgs.add(String.valueOf(fromdate));
                groupArgs.add(String.valueOf(todate));
            } else {
                bufCategory.append(" where A.BATCH = '").append(batch)
                        .append("'");
                bufGroup.append(" where A.BATCH = ?");
                groupArgs.add(String.valueOf(batch));
            }
            bufCategory.append(" and " + SQLADD);
            bufGroup.append(" and " + SQLADD);
            if (nPart == 1) {
                bufCategory
                        .append(" and A.DEPTNO ='"
                                + Utilis.getIni(this, "SYS", "DEPT", 1) + "'");
                bufGroup.append(" and A.DEPTNO = ?");
                groupArgs.add(String.valueOf(Utilis.getIni(this, "SYS", "DEPT", 1)));
            }
            // GROUP BY reuses the sql_A column list: the substring from index 1, skipping the
            // leading space, up to " from". For mode 5 that gives
            // "A.GOODSTYPE,A.GOODSTYPE,'drawable/icon'". Any sSort other than 0 or 1 orders by
            // SUMALL.
            StringBuffer bufOrder = new StringBuffer();
            bufOrder.append(" group by "
                    + sql_A[mGroupMode].substring(1, sql_A[mGroupMode]
                    .indexOf(" from")) + " order by");
            if (sSort == 0) {
                bufOrder.append(" SUMSUB desc");
            } else if (sSort == 1) {
                bufOrder.append(" SUM30 desc");
            } else {
                bufOrder.append(" SUMALL desc");
            }
            bufCategory.append(bufOrder.toString());
            bufGroup.append(bufOrder.toString());

            // The server is used only when internet is available, IMPORT item 3 is 1 and mCloud is
            // above 0; otherwise the local branch below runs.
            if (Utilis.haveInternet(this) && Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT", 3)) == 1 && mCloud > 0) {
                // Values go into bfstr and matching field names into bfstrF in the same order.
                // Both are joined with ';' and then split into the parallel arrays that become
                // POST pairs, so the i-th name pairs with the i-th value only while no value
                // contains ';'. sSort is a double and is sent as text such as "1.0".
                StringBuffer bfstr = new StringBuffer();
                StringBuffer bfstrF = new StringBuffer();

                bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
                bfstrF.append("UID").append(";");
                bfstr.append("" + sSort).append(";");
                bfstrF.append("SORT").append(";");
                bfstr.append(GoodChg).append(";");
                bfstrF.append("GOODCHG").append(";");
                if (nPart == 1) {
                    bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 1)).append(";");
                } else
                    bfstr.append("").append(";");
                bfstrF.append("DEPTNO").append(";");
                bfstr.append(fromdate).append(";");
                bfstrF.append("STARTDAY").append(";");
                bfstr.append(todate).append(";");
                bfstrF.append("ENDDAY").append(";");
                bfstr.append(bufCategory.toString()).append(";");
                bfstrF.append("SQLADD").append(";");
                bfstr.append(SQLADD).append(";");
                bfstrF.append("SQLSTR").append(";");
                if (mMode == 108)
                    bfstr.append(batch).append(";");
                else
                    bfstr.append("").append(";");
                bfstrF.append("BATCH").append(";");
                bfstr.append(sql_D[mGroupMode]).append(";");
                bfstrF.append("SQLD").append(";");
                bfstr.append(ColorChg).append(";");
                bfstrF.append("COLORCHG").append(";");
                bfstr.append(SizeChg);
                bfstrF.append("SIZECHG");
                // split drops only trailing empty strings. SizeChg, the last value, is never
                // empty, so empty DEPTNO or BATCH values in the middle keep their place.
                String strSend = bfstr.toString();
                String strSendF = bfstrF.toString();
                final String[] fields = strSend.split(";");
                final String[] fieldFs = strSendF.split(";");

                // The thread posts the reply body to mHandlerQDR_31 only on status 200. On any
                // other status or on an exception nothing is posted, and the adapter keeps the
                // rows it already had.
                myDialog = ProgressDialog.show(this, "資料處理中.....",
                        "請稍候.............", true);
                new Thread() {
                    public void run() {
                        try {
                            HttpPost httpRequest = new HttpPost(uriAPI1);
                            Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+ uriAPI1);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            for (int x = 0; x < fields.length; x++) {
                                params.add(new BasicNameValuePair(fieldFs[x],
                                        fields[x]));
                            }
                            try {
                                httpRequest.setEntity(new UrlEncodedFormEntity(
                                        params, "UTF-8"));
                                HttpResponse httpResponse = new DefaultHttpClient()
                                        .execute(httpRequest);
                                if (httpResponse.getStatusLine()
                                        .getStatusCode() == 200) {
                                    String strResult = EntityUtils
                                            .toString(httpResponse.getEntity());
                                    mHandlerQDR_31.obtainMessage(1, strResult).sendToTarget();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            myDialog.dismiss();
                        }
                    }
                }.start();
            } else { // 不使用雲端取數字

                // Local path: runs on the calling thread and replaces the adapter data before
                // returning.
                SQLiteDatabase db = Utilis.getDB(context);

                LinkedList<GroupData> groups = new LinkedList<GroupData>();

                LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

                Cursor cursorGroup = db.rawQuery(bufGroup.toString(), groupArgs.toArray(new String[groupArgs.size()]));
                if (cursorGroup != null && cursorGroup.getCount() > 0) {
                    cursorGroup.moveToFirst();
                    for (int i = 0; i < cursorGroup.getCount(); i++) {
                        GroupData data = new GroupData();
                        // Columns 5 and 6 form the group key. SEARCH1 matters only in mode 9,
                        // where it is the season used in the child filter.
                        data.SEARCH = cursorGroup.getString(5);
                        data.SEARCH1 = cursorGroup.getString(6);
                        // Units count both the UNIT30 and the UNIT40 sums.
                        T30 = cursorGroup.getInt(0) + cursorGroup.getInt(1);
                        TT30 = TT30 + T30;

                        M30 = cursorGroup.getDouble(2);
                        TM30 = TM30 + M30;

                        M10 = cursorGroup.getDouble(3);
                        TM10 = TM10 + M10;

                        data.strText2 = "銷:" + df.format(T30) + "件";
                        data.strOriMoney = "銷$:" + df.format(M30);
                        // Margin text is built only for a positive amount with PSWD 0. Sales of
                        // 1000 and cost of 600 give 毛:$400/40%, from Math.round(400*100.0/1000). A
                        // zero amount never reaches the division.
                        if (M30 > 0 && PSWD == 0) {
                            data.strTextG2 = "成本$:" + df.format(M10);
                            data.strMoney =  "毛:$" + df.format(M30 - M10) + "/"+ df.format(Math.round((M30 - M10) * 100.0 / M30))+ "%";
                        } else {
                            data.strMoney = "毛:xxxxxx";
                        }
                        if (sSort == 0) {
                            data.Sort = M30;
                        } else if (sSort==1) {
                            data.Sort = T30;
						} else if (sSort == 2) {
							data.Sort = M30 - M10;
						}
                        // Reassigned on every row, so after the loop they hold the totals. With
                        // TM30 and Profit both 0, 0.0/0 is NaN and Math.round gives 0.
                        StkT = TT30;
                        StkM = TM30;
                        Profit =  TM30 - TM10;
                        Profits = Math.round(Profit*100.0/TM30);

                        data.strPic = cursorGroup.getString(7);
                        data.strTextG1 = cursorGroup.getString(5);
                        data.strText1 = cursorGroup.getString(6);
                        groups.add(data);
                        cursorGroup.moveToNext();
                    }
                }
                cursorGroup.close();
                // Bottom labels: text_t10 shows units, text_r10 sales, text_t30 total cost, and
                // text_r30 profit with its percent. They are written even when no group was found,
                // showing zeros.
                TextView mText_T10 = (TextView) findViewById(R.id.text_t10);
                TextView mText_R10 = (TextView) findViewById(R.id.text_r10);
                TextView mText_T30 = (TextView) findViewById(R.id.text_t30);
                TextView mText_R30 = (TextView) findViewById(R.id.text_r30);
                mText_T10.setText(df.format(StkT) + "件");
                mText_R10.setText("$:"+ df.format(StkM));
                mText_T30.setText("$:" + df.format(TM10));
                mText_R30.setText("$:"+ df.format(Profit)+ "/" + df.format(Profits)+"%");

                // Runs one child query per group with the same filters plus the group's key,
                // grouped by the goods, name, picture, color and size columns. Children are added
                // in group order, so childs.get(i) belongs to groups.get(i).
                if (groups != null && groups.size() > 0) {
                    StringBuffer bufList = new StringBuffer();
                    for (int i = 0; i < groups.size(); i++) {
                        bufList.delete(0, bufList.length());
                        List<String> listArgs = new ArrayList<String>();
                        bufList.append("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB," + CntsSQL);
                        bufList.append(GoodChg + ",A.GOODSNAME,A.PIC," + ColorChg + "," + SizeChg).append(" from qitems A");
                        if (mMode != 108) {
                            bufList.append(" where A.FORMDATE >= ? and A.FORMDATE <= ?");
                            listArgs.add(String.valueOf(fromdate));
                            listArgs.add(String.valueOf(todate));
                        } else {
                            bufList.append(" where A.BATCH = ?");
                            listArgs.add(String.valueOf(batch));
                        }
                        bufList.append(" and " + SQLADD);
                        if (nPart == 1) {
                            bufList.append(" and A.DEPTNO = ?");
                            listArgs.add(String.valueOf(Utilis.getIni(this, "SYS", "DEPT", 1)));
                        }
                        // Mode 9 groups on year and season, so both SEARCH and SEARCH1 are bound.
                        if (mGroupMode != 9) {
                            bufList.append(" and " + sql_D[mGroupMode] + "= ?");
                            listArgs.add(String.valueOf(groups.get(i).SEARCH));
                        } else {
                            bufList.append(" and A.YEAR= ? and A.SEASON= ?");
                            listArgs.add(String.valueOf(groups.get(i).SEARCH));
                            listArgs.add(String.valueOf(groups.get(i).SEARCH1));
                        }
                        bufList.append(" group by " + GoodChg + ",A.GOODSNAME,A.PIC," + ColorChg + "," + SizeChg + " order by ");
                        if (sSort == 0) {
                            bufList.append(" SUMSUB desc");
                        } else if (sSort == 1) {
                            bufList.append(" SUM30 desc");
                        } else {
                            bufList.append(" SUMALL desc");
                        }
                        cursorGroup = db.rawQuery(bufList.toString(), listArgs.toArray(new String[listArgs.size()]));
                        final List<PxData> listData = new ArrayList<PxData>();
                        if (cursorGroup != null && cursorGroup.getCount() > 0) {
                            cursorGroup.moveToFirst();
                            for (int j = 0; j < cursorGroup.getCount(); j++) {
                                data = new PxData();
                                // The goods column is found by name: GoodChg without "A." gives
                                // "GOODSNO" or "GOODSNOS".
                                data.iGoods = cursorGroup.getString(cursorGroup.getColumnIndex(GoodChg.replace("A.", "")));
                                data.iName = cursorGroup.getString(cursorGroup.getColumnIndex("GOODSNAME"));
                                data.iPic = cursorGroup.getString(cursorGroup.getColumnIndex("PIC"));
                                // Units and sales are joined by "/"; the A4 detail export later
                                // splits this text at that slash.
                                data.iImpo = "銷:" + df.format(cursorGroup.getInt(0) + cursorGroup.getInt(1)) + "件/$" + df.format(cursorGroup.getDouble(2));
                                // Cost appears in parentheses only when PSWD is 0. The A4 detail
                                // export reads the text between the parentheses and falls back to
                                // XXX.
                                if (PSWD == 0)
                                    data.iMoney = "銷:$" + df.format(cursorGroup.getDouble(2)) + "(" + df.format(cursorGroup.getDouble(3)) + ")";
                                else
                                    data.iMoney = "銷:$" + df.format(cursorGroup.getDouble(2));
                                M10 = cursorGroup.getDouble(3);
                                M30 = cursorGroup.getDouble(2);
                                // Columns 8 and 9 are ColorChg and SizeChg from the select list
                                // above, read by position.
                                data.iCountry = cursorGroup.getString(8);
                                data.iNumber = cursorGroup.getString(9);
                                if (M30 > 0 && PSWD == 0)
                                    data.iCompany = "毛:$" + df.format(M30 - M10)+"/"+ df.format(Math.round((M30 - M10) *100.0/M30)) + "%";
                                else
                                    data.iCompany = "毛:xxxxxx";
                                if (sSort == 0) {
                                    data.Sort = cursorGroup.getDouble(2);
                                } else if (sSort == 1) {
                                    data.Sort = cursorGroup.getInt(0)+cursorGroup.getInt(1);
                                } else if (sSort == 2) {
                                    data.Sort = M30 - M10;
                                }
                                listData.add(data);
                                cursorGroup.moveToNext();
                            }
                        }
                        childs.add(listData);
                        cursorGroup.close();
                    }
                }
                db.close();
                // setData clears the previous lists and keeps these ones; notifyDataSetChanged
                // then redraws.
                mExpandAdapter.setData(groups, childs);
                mExpandAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and parses a server reply. Groups end with ";HHHH\r\n", header and
     * child records inside a group end with ";SSSS\r\n", and ';' separates fields in the local
     * select order (5 key, 6 label, 7 picture; children add 8 color and 9 size). Everything up to
     * and including "rep03;" is dropped. The last six characters are cut before each split so the
     * final marker yields no extra element. Replies where "HHHH\r\n" is absent or starts before
     * index 3 are ignored.
     */
    Handler mHandlerQDR_31 = new Handler() {
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
                case REFRESH_DATA:
                    if (msg.obj instanceof String) {
                        Hresult = (String) msg.obj;
                    }
                    if (Hresult != null && Hresult.indexOf("HHHH\r\n") > 2) {
                        Hresult = Hresult.substring(Hresult.indexOf("rep03;")+6);
                        Log.i("DOWNLOAD_31", Hresult);
                        String[] Line = Hresult.substring(0, Hresult.length()-6).split(";HHHH\r\n");
                        String[] Lines;
                        String[] Lineshh;
                        LinkedList<GroupData> groups = new LinkedList<GroupData>();
                        LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
                        for (int x = 0; x < Line.length; x++) {
                            Lines = Line[x].substring(0, Line[x].length()-6).split(";SSSS\r\n");
                            GroupData datah = new GroupData();
                            // Limit -1 keeps trailing empty fields, so an empty picture at index 7
                            // still exists and falls back to "drawable.icon".
                            Lineshh = Lines[0].split(";", -1);
                            datah.SEARCH = Lineshh[5];
                            // Accumulates onto the totals that getGroupData reset before starting
                            // the thread.
                            T30 = Utilis.toInt(Lineshh[0])+Utilis.toInt(Lineshh[1]);
                            TT30 = TT30 + T30;
                            M30 = Utilis.toDouble(Lineshh[2]);
                            TM30 = TM30 + M30;
                            M10 = Utilis.toDouble(Lineshh[3]);
                            TM10 = TM10 + M10;

                            datah.strText2 = "銷:" + df.format(T30) + "件";
                            datah.strOriMoney = "銷$:" + df.format(M30);
                            if (M30 > 0 && PSWD == 0) {
                                datah.strTextG2 = "成本$:" + df.format(M10);
                                datah.strMoney = "毛:$" + df.format(M30 - M10) + "/"+ df.format(Math.round((M30 - M10) * 100.0 / M30))+ "%";
                            } else {
                                datah.strMoney = "毛:xxxxxx";
                            }
                            if (sSort == 0) {
                                datah.Sort = M30;
                            } else if (sSort==1) {
                                datah.Sort = T30;
                            } else if (sSort == 2) {
								datah.Sort = M30 - M10;
							}
                            StkT = TT30;
                            StkM = TM30;
                            Profit =  TM30 - TM10;
                            Profits = Math.round(Profit*100.0/TM30);

                            if (Lineshh[7] != null && Lineshh[7].length() > 0)
                                datah.strPic = Lineshh[7];
                            else datah.strPic = "drawable.icon";
                            datah.strTextG1 = Lineshh[5];
                            datah.strText1 = Lineshh[6];
                            groups.add(datah);
                            final List<PxData> listData = new ArrayList<PxData>();
                            for (int y=1;y<Lines.length; y++) {
                                Lineshh = Lines[y].split(";");
                                // Child records are split without a limit, so trailing empty
                                // fields are dropped; records left with fewer than ten fields are
                                // skipped.
                                if (Lineshh.length < 10)continue;
                                PxData data = new PxData();
                                data.iGoods = Lineshh[5];
                                data.iName = Lineshh[6];
                                data.iPic = Lineshh[7];
                                data.iImpo = "銷:" + df.format(Utilis.toInt(Lineshh[0])+Utilis.toInt(Lineshh[1])) + "件/$" + df.format(Utilis.toDouble(Lineshh[2]));
                                // Here hidden cost is written as (XXX), which the A4 detail export
                                // copies as its cost field.
                                if (PSWD == 0)
                                    data.iMoney = "銷:$" + df.format(Utilis.toDouble(Lineshh[2])) + "(" + df.format(Utilis.toDouble(Lineshh[3])) + ")";
                                else
                                    data.iMoney = "銷:$" + df.format(Utilis.toDouble(Lineshh[2])) + "(XXX)";
                                M10 = Utilis.toDouble(Lineshh[3]);
                                M30 = Utilis.toDouble(Lineshh[2]);
                                data.iCountry = Lineshh[8];
                                data.iNumber = Lineshh[9];
                                if (M30 > 0 && PSWD == 0)
                                    data.iCompany = "毛:$" + df.format(M30 - M10)+"/"+ df.format(Math.round((M30 - M10) *100.0/M30)) + "%";
                                else
                                    data.iCompany = "毛:xxxxxx";
                                if (sSort == 0) {
                                    data.Sort = Utilis.toDouble(Lineshh[2]);
                                } else if (sSort==1) {
                                    data.Sort = Utilis.toInt(Lineshh[0])+Utilis.toInt(Lineshh[1]);
                                } else if (sSort==2) {
                                    data.Sort =M30 - M10;
                                }
                                listData.add(data);
                            }
                            childs.add(listData);
                        }

                        // The new lists replace the adapter's, and the bottom labels get the same
                        // totals as in the local path.
                        mExpandAdapter.setData(groups, childs);
                        mExpandAdapter.notifyDataSetChanged();
						((TextView) findViewById(R.id.text_t10)).setText(df.format(StkT) + "件");
						((TextView) findViewById(R.id.text_r10)).setText("$:"+ df.format(StkM));
						((TextView) findViewById(R.id.text_t30)).setText("$:"+ df.format(TM10));
						((TextView) findViewById(R.id.text_r30)).setText("$:"+ df.format(Profit)+ "/" + df.format(Profits) + "%");
                    }
                    break;
            }
        }

    };

	/**
	 * Returns the visible text of the button for the given group mode, or an empty string for a
	 * value outside 1 to 10; used in print headers.
	 */
	private String getTitleP(int nGroupMode) {
		String titleP = "";
		switch (nGroupMode) {
		case GroupMode.TOP1:
			titleP = ((Button) findViewById(R.id.btn_sort_top1)).getText().toString();
			break;
		case GroupMode.TOP2:
			titleP = ((Button) findViewById(R.id.btn_sort_top2)).getText().toString();
			break;
		case GroupMode.TOP3:
			titleP = ((Button) findViewById(R.id.btn_sort_top3)).getText().toString();
			break;
		case GroupMode.TOP4:
			titleP = ((Button) findViewById(R.id.btn_sort_top4)).getText().toString();
			break;
		case GroupMode.TOP5:
			titleP = ((Button) findViewById(R.id.btn_sort_top5)).getText().toString();
			break;
		case GroupMode.TOP6:
			titleP = ((Button) findViewById(R.id.btn_sort_top6)).getText().toString();
			break;
		case GroupMode.TOP7:
			titleP = ((Button) findViewById(R.id.btn_sort_top7)).getText().toString();
			break;
		case GroupMode.TOP8:
			titleP = ((Button) findViewById(R.id.btn_sort_top8)).getText().toString();
			break;
		case GroupMode.TOP9:
			titleP = ((Button) findViewById(R.id.btn_sort_top9)).getText().toString();
			break;
		case GroupMode.TOPA:
			titleP = ((Button) findViewById(R.id.btn_sort_topa)).getText().toString();
			break;
		}
		return titleP;
	}

	/**
	 * Paints all ten group buttons green, then the chosen one yellow; the chosen button must be
	 * repainted last so its colour wins.
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_top1)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top2)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top3)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top4)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top5)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top6)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top7)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top8)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_top9)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_topa)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * One child row: display strings already formatted by getGroupData or the handler, plus the
	 * Sort key chosen by sSort.
	 */
	class PxData {
		public String iFormdate;
		public String iGoods;
		public String iPic;
		public String iName;
		public String iImpo;
		public String iCompany;
		public String iMoney;
		public String iCountry;
		public String iNumber;
		public double Sort;
	}

	/**
	 * One group row. SEARCH and SEARCH1 carry the key used by the child query, the str fields hold
	 * formatted display text, and Sort holds the value picked by sSort.
	 */
	class GroupData {
		public String SEARCH;
		public String SEARCH1;
		public String strText1;
		public String strPic;
		public String strText2;
		public String strOriMoney;
		public String strMoney;
		public String strTextG1;
		public String strTextG2;
		public double Sort;

		public GroupData() {
			Sort = 0;
		}
	}

	/**
	 * Child chosen through the long-press tracking option; it must be set before goQhis reads it.
	 */
	PxData data;

	/**
	 * Cuts the goods number at the first '-' found after position 0, so "AB12-03" becomes "AB12"
	 * while a leading '-' is kept. It then opens QHis with nKind, mode 1 and an empty user.
	 */
	private void goQhis() {
        String GoodsNo = data.iGoods;
        if (GoodsNo.indexOf("-")>0) {
            GoodsNo=GoodsNo.substring(0, GoodsNo.indexOf("-"));
        }
		try {
			//宣告Intent物件
			Intent intent = new Intent();
			intent.putExtra("QHis_kind", nKind);
			intent.putExtra("QHis_mode", 1);
            intent.putExtra("QHis_User","");
            intent.putExtra("QHis_Goods",GoodsNo);
			intent.setClass(this, QHis.class);
			this.startActivity(intent);

		} catch (Exception e) 	{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the two-picker view, preset to the first and last day of the current month. The end
	 * is day 1, plus one month, minus one day, so for a 30-day month it is day 30. Picker changes
	 * write straight into the mYear, mMonth and mDay fields that the OK button reads.
	 */
	private View makeDateDialog() {
		ScrollView scrollView = new ScrollView(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.search_date,null, false);
		scrollView.addView(view);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;
			}
		});

		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear2 = year;
						mMonth2 = monthOfYear + 1;
						mDay2 = dayOfMonth;
					}
				});

		return scrollView;
	}

    /**
     * Item ids 1 and 2 switch the goods granularity; ids 3 to 6 switch the SQLADD filter.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	menu.add(0, 1, 0, "依主貨做統計");
	menu.add(0, 2, 1, "依明細做統計");
	menu.add(0, 3, 2, "銷貨+員購");
	menu.add(0, 4, 3, "銷貨(不計員購)");
	menu.add(0, 5, 4, "員購(不計銷貨)");
	menu.add(0, 6, 5, "零售業績統計");
	return true;
	}

	/**
	 * Every choice, even one with no matching case, is followed by setCondition and a full reload
	 * of the current range.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	super.onOptionsItemSelected(item);
	switch (item.getItemId()) {
	case 1:
		GoodChg = "A.GOODSNO";
		ColorChg = "A.COLORS";
		SizeChg = "A.SIZES";
		ConChg = "主貨";
		break;
	case 2:
		GoodChg = "A.GOODSNOS";
		ColorChg = "A.UNIT1";
		SizeChg = "A.SIZES";
		ConChg = "明細";
		break;
	case 3:
		SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
		break;
	case 4:
		SQLADD = "(A.QKIND ='30' OR A.QKIND ='31') and A.ISCONFIRM='Y'";
		break;
	case 5:
		SQLADD = "(A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
		break;
	case 6:
		// Item 6 also requires A.TRADETYPE='5' on top of QKIND 30 or 31.
		SQLADD = "A.TRADETYPE='5' and ( A.QKIND ='30' OR A.QKIND ='31') and A.ISCONFIRM='Y'";
		break;
	}
	setCondition();
	getGroupData(this, mStartDay, mEndDay, null, null);
	return true;
	}

	/**
	 * Sets the range for mMode, loads it and relabels the previous and next buttons. It then
	 * collapses all groups and calls setCondition, which overwrites the titles set inside the
	 * cases. Mode 104 only opens the date dialog here; its OK button does the loading later, after
	 * this method has returned.
	 */
	private void chkMode() {
		switch (mMode) {
		case 101:
			String str = DateUtil.getCurrentDate();
			mEndDay = mStartDay = str;
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
			setTitle(getString(R.string.app_name) + ":[每日]"+ mode_E[mGroupMode]);
			break;
		case 102:
			// Utilis.getWeekDate returns "start~end", which is split into the two fields.
			String str_ = Utilis.getWeekDate();
			String[] alldate = str_.split("~");
			mStartDay = alldate[0];
			mEndDay = alldate[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
			setTitle(getString(R.string.app_name) + ":[每週]"+ mode_E[mGroupMode]);
			break;
		case 103:
			String strM_ = Utilis.getMonthDate();
			String[] alldateM = strM_.split("~");
			mStartDay = alldateM[0];
			mEndDay = alldateM[1];
			getGroupData(this, mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
			setTitle(getString(R.string.app_name) + ":[每月]"+ mode_E[mGroupMode]);
			break;
		case 104:
			// ------日期查詢
			this.getIntent().getIntExtra("accountid", 0);
			new AlertDialog.Builder(this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// These locals shadow the fields, which are set through
									// QRep_03.this. Values are year, month and day joined by
									// slashes, which getGroupData turns into dashes.
									String mStartDay = mYear1 + "/"
											+ Utilis.formatDate(mMonth1) + "/"
											+ Utilis.formatDate(mDay1);
									String mEndDay = mYear2 + "/"
											+ Utilis.formatDate(mMonth2) + "/"
											+ Utilis.formatDate(mDay2);
									QRep_03.this.mStartDay = mStartDay;
									QRep_03.this.mEndDay = mEndDay;
									// With WeiLa set, a start before mLimitDay moves to mLimitDay
									// and the end moves to seven days after it.
									if (WeiLa != 0 && DateUtil.compareTime(
											QRep_03.this.mStartDay, mLimitDay) < 0) {
										QRep_03.this.mStartDay = mLimitDay;
										QRep_03.this.mEndDay = DateUtil.addDate(
												QRep_03.this.mStartDay, 7);
									}
									mTextDuration.setText(QRep_03.this.mStartDay + "~"
													+ QRep_03.this.mEndDay);
									getGroupData(QRep_03.this, QRep_03.this.mStartDay,QRep_03.this.mEndDay, null, null);
									setTitle(getString(R.string.app_name)+ ":[日期範圍]"+ mode_E[mGroupMode]);
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case 108:
			// Picks the largest BATCH greater than a single space, which excludes NULL and empty
			// values; if none exists, batch keeps its earlier value.
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer bufCategory = new StringBuffer();
			bufCategory.append("select distinct BATCH from qitems");
			bufCategory.append(" where BATCH> ' '");
			bufCategory.append(" order by BATCH DESC LIMIT 1");
			Cursor cursorAlbun = db.rawQuery(bufCategory.toString(), null);
			if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
				cursorAlbun.moveToFirst();
				batch = cursorAlbun.getString(0);
			}
			cursorAlbun.close();
			db.close();

			// The date clamp is applied here too, although mode 108 filters on the batch.
			if (WeiLa != 0 && DateUtil.compareTime(mStartDay, mLimitDay) < 0) {
				mStartDay = mLimitDay;
				mEndDay =DateUtil.addDate(mStartDay, 7);
			}
			getGroupData(this, mStartDay,mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_date)).setText("下一批");
			((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_date)).setText("上一批");
			setTitle(getString(R.string.app_name) + ":[依批號結算]"+ mode_E[mGroupMode]);
			break;
		}
		// 將全部收折
		int count = mExpandAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
		setCondition();
	}

	/**
	 * Holds groups and childs as parallel lists, where childs.get(g) holds the children of
	 * groups.get(g). The print code reads groups directly.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter {
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
		private Context context;
		private AsyncImageFileLoader asyncImageFileLoader;

		public ExpandItemAdapter(Context context) {
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		/**
		 * Clears the lists handed in on the previous call, then keeps references to the new ones
		 * without copying; callers create new lists for each load.
		 */
		public void setData(LinkedList<GroupData> groups,LinkedList<List<PxData>> childs) {
			if (this.groups != null)
				this.groups.clear();
			if (this.childs != null)
				this.childs.clear();
			this.groups = groups;
			this.childs = childs;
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

		/**
		 * Reuses convertView through the ViewHolder tag, so every field must be set on each call
		 * or a recycled row would keep showing its old text.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
            PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textMoney= (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textCountry= (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");

			try {
				// Group mode 6 always shows the store icon. Otherwise the picture name goes to
				// Utilis.getResourceImage, and any exception is logged, leaving the recycled image
				// in place.
				if (mGroupMode != 6 && data.iPic != null && data.iPic .length() >0) {
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_03.this, data.iPic));
				} else
					holder.imageItem.setImageResource(R.drawable.icon_store);
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.textName.setText(data.iName);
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

		/**
		 * Uses the same recycling pattern for group rows; the time text is hidden once, when the
		 * row is inflated.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupData data = (GroupData) getGroup(groupPosition);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.plist_group, null);
				holder = new GroupViewHolder();
				TextView text_time =((TextView)convertView.findViewById(R.id.text_ttime));
				text_time.setVisibility(View.INVISIBLE);
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
				holder.textOriMoney= (TextView) convertView.findViewById(R.id.textOriMoney);
				holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
				holder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			holder.imageIcon.setVisibility(View.VISIBLE);
			try {
				if (mGroupMode != 6 && data.strPic != null&& data.strPic.length() > 0)
					holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_03.this, data.strPic));
				else
					holder.imageIcon.setImageResource(R.drawable.icon_store);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In mode 9 the label is a season number mapped through Season_Array, so "2" shows the
			// third entry; an index outside 0 to 4 throws and is caught.
			try {
				if (mGroupMode == 9)
					holder.text1.setText(Season_Array[Utilis.toInt(data.strText1)]);
				else
					holder.text1.setText(data.strText1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.text2.setText(data.strText2);
			holder.textOriMoney.setText(data.strOriMoney);
			holder.textMoney.setText(data.strMoney);
			holder.textG1.setText(data.strTextG1);
			holder.textG2.setText(data.strTextG2);
			return convertView;
		}

		/**
		 * Ids are plain positions, which change on every reload.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder {
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textName;
			TextView textImpo;
			TextView textNumber;
			TextView textMoney;
			TextView textCompany;
			TextView textCountry;
		}
		
		private class GroupViewHolder {
			ImageView imageIcon;
			TextView text1;
			TextView text2;
			TextView textMoney;
			TextView textOriMoney;
			TextView textG1;
			TextView textG2;
		}
	}

	
	
	/**
	 * mLayoutRoot hosts the stock table. mCountRow maps a table row to its base key row*100, and
	 * mCountCell maps the key row*100+column to the cell text; header cells use keys 0 to n-1.
	 */
	private LinearLayout mLayoutRoot;
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
    LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

	/**
	 * Draws a color-by-size grid for one goods number into mLayoutRoot, returning early if any of
	 * the three lists is empty. Colors split on the full-width comma and sizes on ','. The columns
	 * are code, color, then three per size. Two colors and sizes S,M give 8 columns and rows 0 to
	 * 2, with row 1 using keys 100 to 107. Keys assume fewer than 100 columns, which means at most
	 * 32 sizes.
	 */
	private void makeTable(String kGoods,String kSplitColorNo, String kSplitColor,	String kSplitSizes) {

		if (kSplitSizes == null || kSplitSizes.length() <= 0)
			return;
		if (kSplitColorNo == null || kSplitColorNo.length() <= 0)
			return;
		if (kSplitColor == null || kSplitColor.length() <= 0)
			return;

		mArrayColorNumber.clear();
		mArrayColorNumber.removeAll(mArrayColorNumber);
		mArrayColorName.clear();
		mArrayColorName.removeAll(mArrayColorName);

		String[] acolors = kSplitColorNo.split("，");
		String[] anames = kSplitColor.split("，");
		String[] asizes = kSplitSizes.split(",");
		String[] ttot = new String[asizes.length * 3 * acolors.length];
		String[] ptot = new String[asizes.length * acolors.length];
		double[] ds = new double[asizes.length * acolors.length];
		for (int x = 0; x < acolors.length; x++)
			mArrayColorNumber.add(acolors[x]);
		anames = kSplitColor.split("，");
		for (int x = 0; x < anames.length; x++)
			mArrayColorName.add(anames[x]);

		mLayoutRoot.removeAllViews();

		mSizeLink.clear();
		mCountRow.clear();
		mCountCell.clear();

		mSizeLink.add("代碼");
		mSizeLink.add("顏色");

		for (int x = 0; x < asizes.length * 3 * acolors.length; x++)
			ttot[x] = "0";
		for (int x = 0; x < asizes.length * acolors.length; x++)
			ptot[x] = "";

		// Each size adds its three column titles in this order, which the colour cycle in
		// TableRowView relies on.
		for (int jj = 0; jj < asizes.length; jj++) {
			mSizeLink.add(asizes[jj] + "進");
			mSizeLink.add(asizes[jj] + "銷(訂)");
			mSizeLink.add(asizes[jj] + "存");
		}
		// Fills row 0 with titles. For each color row, column 0 gets the color number and every
		// other column the color name; the size columns are overwritten below.
		int nCell = 0;
		for (int x = 0; x <= mArrayColorName.size(); x++) {
			mCountRow.put(x, x * 100);

			for (int y = 0; y < mSizeLink.size(); y++) {
				if (x == 0) {
					mCountCell.put(y, mSizeLink.get(y));
				} else if  (y == 0) {
					mCountCell.put(x * 100 + y,mArrayColorNumber.get(x - 1));
				} else {
					mCountCell.put(x * 100 + y, mArrayColorName.get(x - 1));
				}
			}
		}

        try {
            // Expects one text per color row, separated by the full-width comma, with values
            // inside it separated by ','. Value k goes to column k+2. A shorter text leaves the
            // remaining cells showing the color name, and a missing row throws and is caught,
            // keeping what was already filled.
            String mCountList = PosUtilis.getQMtrioArray(this, kGoods,kSplitColorNo, kSplitColor, kSplitSizes, mDept, "", nPart, 1);
            String[] s1 = mCountList.toString().split("，");

            int nLevel2 = 0;
            for (int x = 1; x < mCountRow.size(); x++) {
                String[] s2 = s1[x - 1].split(",");
                nLevel2 = 0;
                nCell = mCountRow.get(x).intValue();
                for (int y = 2; y < mSizeLink.size(); y++) {
                    if (nLevel2 < s2.length) {
                        mCountCell.put(nCell + y, s2[nLevel2]);
                    }
                    nLevel2 += 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every row gets the same cell sizes: the first two columns are Wwidth/(tabless+1)-8 wide
        // and the rest Wwidth/tabless-8. With 1080 and 8 that is 112 and 127 pixels.
        ArrayList<TableRow> table = new ArrayList<TableRow>();
        table.removeAll(table);
        TableCell[] titles = null;
        int imode = 0;
        for (int i = 0; i <= mArrayColorName.size(); i++) {
             titles = new TableCell[mSizeLink.size()];
             for (int x = 0; x < titles.length; x++) {
                 if (x <= 1)
                     titles[x] = new TableCell(Wwidth / (tabless + 1) - 8, tableHeight, 0);
                 else
                     titles[x] = new TableCell(Wwidth / tabless - 8, tableHeight, 0);
             }
             table.add(new TableRow(titles));
         }

         // Row 0's cell layout is reused for every row; the position index alone picks each row's
         // text.
         TableRow tableRow = table.get(0);
         for (int i = 0; i <= mArrayColorName.size(); i++) {
             TableRowView row = new TableRowView(this,tableRow,imode,i);
             mLayoutRoot.addView(row);
        }
    }


	/**
	 * One horizontal row of cells. Each cell's text comes from mCountCell at
	 * mCountRow[position]+i, or "X" when the key is missing, and each cell gets the id
	 * position*200+i. The black row background shows through the one-pixel right and bottom
	 * margins as grid lines.
	 */
	public class TableRowView extends LinearLayout {
		public TableRowView(Context context, TableRow tableRow,int imode,int position) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			String colorN = "";
			String[] colors = null;
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableCell tableCell = tableRow.getCellValue(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);  
				textCell.setBackgroundColor(Color.WHITE);
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + i)) {
						textCell.setText(String.valueOf(mCountCell.get(key + i)));	
					} else {
						textCell.setText("X");
					}
				} else 
				    textCell.setText("X");
				textCell.setId(position * 200 + i);
				
				textCell.setTextColor(Color.BLACK);
				// Size cells in data rows cycle by (i+2)%3: i=2 gives 1 (yellow), i=3 gives 2
				// (green), i=4 gives 0 (blue), matching the three titles per size.
				if (position >= 1 && i >= 2) {
					if ((i + 2) % 3 == 1) {
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
					} else if ((i + 2) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_green);
					} else if ((i + 2) % 3 == 0) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					}
				} else if (position > 0 && i == 0 && imode == 0) {
					// Column 0 of a data row holds the color number. Its background is the integer
					// third field of the ';'-separated text from DBUtil.ColorGetTxt, so that text
					// needs at least three fields.
					colorN = DBUtil.ColorGetTxt(QRep_03.this, textCell.getText().toString());
					colors = colorN.split(";");
					textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				} else if (position == 0 && imode == 1 && i > 1) {
					colorN = DBUtil.ColorGetTxt(QRep_03.this, textCell.getText().toString());
					colors = colorN.split(";");
					if ((i + 1) % 3 == 0) {
						textCell.getText().toString();
						colorN = DBUtil.ColorGetTxt(QRep_03.this, textCell.getText().toString());
						colors = colorN.split(";");
					}
					if ((i + 1) % 3 == 2) {
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
					} else {
						textCell.setBackgroundColor(Utilis.toInt(colors[2]));
					}
				} else {
					// Header cells and the color-name column fall through to light gray.
					textCell.setBackgroundColor(Color.rgb(208, 208, 208));
				}
				this.addView(textCell, layoutParams);
			}
			this.setBackgroundColor(Color.BLACK);
		}
	}

	/**
	 * Every click vibrates, updates the fields for its button, reloads where needed, and ends with
	 * setCondition.
	 */
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QRep_03.this);
			switch (id) {
			case R.id.btn_btn0:
				mMode = 101;
				chkMode();
				break;
			case R.id.btn_btn1:
				mMode = 102;
				chkMode();
				break;
			case R.id.btn_btn2:
				mMode = 103;
				chkMode();
				break;
			case R.id.btn_btn3:
				mMode = 104;
				chkMode();
				break;
			case R.id.btn_btn4:
				mMode = 108;
				chkMode();
				break;
			case R.id.btn_btn5:
				// Cycles 0, 1, 2 and back to 0, relabelling the button with the new key before
				// reloading.
				if (sSort == 0) {
					sSort = 1; // 件數
					((Button) findViewById(R.id.btn_btn5)).setText("件數");
				} else if (sSort == 1) {
					sSort = 2; // 毛利
					((Button) findViewById(R.id.btn_btn5)).setText("毛利");
				} else if (sSort == 2) {
					sSort = 0; // 金額
					((Button) findViewById(R.id.btn_btn5)).setText("金額");
				}
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				int count = mExpandAdapter.getGroupCount();
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_exit:
				QRep_03.this.finish();
				break;
			// Moves the range forward by one day, by seven days at both ends, or by one month,
			// with the end derived from the new start. Mode 108 moves to the next larger batch and
			// keeps the current one when none exists; mode 104 only reloads.
			case R.id.btn_next_date:
				switch (mMode) {
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = mStartDay;
					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay =  DateUtil.addMonth(mStartDay, 1);
					break;
				case 108:
					SQLiteDatabase db = Utilis.getDB(QRep_03.this);
					Cursor cursorAlbun = null;
					StringBuffer bufCategory = new StringBuffer();
					if (batch != null && batch.length() > 0) {
						bufCategory.append("select distinct BATCH from qitems");
						bufCategory.append(" where BATCH>?");
						bufCategory.append(" order by BATCH ASC LIMIT 1");
						cursorAlbun = db.rawQuery(bufCategory.toString(), new String[] { batch });
						if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
							cursorAlbun.moveToFirst();
							batch = cursorAlbun.getString(0);
						}
					}
					if (cursorAlbun != null)
						cursorAlbun.close();
					db.close();
					break;
				}
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			// Moves the range back. With WeiLa set, each case clamps the range at mLimitDay, and
			// the clamped end is the same day, seven days later or thirty days later, depending on
			// the case.
			case R.id.btn_prev_date:
				switch (mMode) {
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = mStartDay;
					if (WeiLa != 0 && DateUtil.compareTime(mStartDay, mLimitDay) < 0) {
						mStartDay = mLimitDay;
						mEndDay = mStartDay;
					}
					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					if (WeiLa != 0 && DateUtil.compareTime(mStartDay, mLimitDay) < 0) {
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 7);
					}
					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay =  DateUtil.addMonth(mStartDay, 1);
					if (WeiLa != 0 && DateUtil.compareTime(mStartDay, mLimitDay) < 0) {
						mStartDay = mLimitDay;
						mEndDay = DateUtil.addDate(mStartDay, 30);
					}
					break;
				case 108:
					SQLiteDatabase db = Utilis.getDB(QRep_03.this);
					Cursor cursorAlbun = null;
					StringBuffer bufCategory = new StringBuffer();
					if (batch != null && batch.length() > 0) {
						bufCategory.append("select distinct BATCH from qitems");
						bufCategory.append(" where BATCH<?");
						bufCategory.append(" order by BATCH DESC LIMIT 1");
						cursorAlbun = db.rawQuery(bufCategory.toString(), new String[] { batch });
						if (cursorAlbun != null && cursorAlbun.getCount() > 0) {
							cursorAlbun.moveToFirst();
							batch = cursorAlbun.getString(0);
						}
					}
					if (cursorAlbun != null)
						cursorAlbun.close();
					db.close();
					break;
				}
				// Repeats the clamp for every mode after the switch; for 104 and 108, whose cases
				// neither move nor clamp the dates, this is the only clamp.
				if (WeiLa != 0 && DateUtil.compareTime(mStartDay, mLimitDay) < 0) {
					mStartDay = mLimitDay;
					mEndDay = DateUtil.addDate(mStartDay, 7);
				}
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			// The ten group buttons differ only in the mode they set: each highlights itself,
			// reloads and collapses all groups.
			case R.id.btn_sort_top1:
				resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top2:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top3:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top4:
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top5:
				resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top6:
				resetButton(id);
				mGroupMode = GroupMode.TOP6;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top7:
				resetButton(id);
				mGroupMode = GroupMode.TOP7;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top8:
				resetButton(id);
				mGroupMode = GroupMode.TOP8;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top9:
				resetButton(id);
				mGroupMode = GroupMode.TOP9;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_topa:
				resetButton(id);
				mGroupMode = GroupMode.TOPA;
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			// Toggles between the A.GOODSNO and A.GOODSNOS column sets and reloads; ConChg shows
			// the choice in the title.
			case R.id.text_duration:
				if (GoodChg.equalsIgnoreCase("A.GOODSNO")) {
					GoodChg = "A.GOODSNOS";
					ColorChg = "A.UNIT1";
					SizeChg = "A.SIZES";
					ConChg = "明細";
				} else {
					GoodChg = "A.GOODSNO";
					ColorChg = "A.COLORS";
					SizeChg = "A.SIZES";
					ConChg = "主貨";
				}
				getGroupData(QRep_03.this,mStartDay,mEndDay, null, null);
				break;
			}
			setCondition();
		}
	}
	ExpandChildClick mChildClcik = new ExpandChildClick();
	
	/**
	 * With other stores present (deptN above 1), a child tap opens GalleryViewS for the goods
	 * number cut at its first '-'. Otherwise it shows the stock panel and builds the grid from the
	 * distinct COLOR/UNIT1 pairs and SIZE values of that goods. Returns false, so the list still
	 * handles the click.
	 */
	class ExpandChildClick implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Utilis.runVibrate(QRep_03.this);
			PxData data = mExpandAdapter.getData(groupPosition, childPosition);
			if (deptN>1) {
				String GoodsNo=data.iGoods;
				if (GoodsNo.indexOf("-")>0) {
					GoodsNo=GoodsNo.substring(0, GoodsNo.indexOf("-"));
				}
				new Bundle();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The goods number is wrapped in single quotes and followed by ";0;1", so AB12 is
				// sent as 'AB12';0;1.
				bundle.putString("GalleryChild", "'"+ GoodsNo + "';0;1");
				intent.setClass(QRep_03.this, GalleryViewS.class);
				intent.putExtras(bundle);
				QRep_03.this.startActivity(intent);
			} else {
				mDisplayStk.setVisibility(View.VISIBLE);
				SQLiteDatabase db = Utilis.getDB(QRep_03.this);
				Cursor cst;
				StringBuffer mColno = new StringBuffer();
				StringBuffer mColname = new StringBuffer();
				StringBuffer mSiz = new StringBuffer();
				String GoodsNo=data.iGoods;
				if (GoodsNo.indexOf("-")>0) GoodsNo=GoodsNo.substring(0, GoodsNo.indexOf("-"));
				cst=db.rawQuery("select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1", new String[] { GoodsNo });
				if (cst.getCount()>0) {
					cst.moveToFirst();
					for (int x=0;x<cst.getCount();x++) {
						// Colors are joined with the full-width comma and sizes with ',', the
						// separators that makeTable splits on.
						if (mColno.length()<=0) {
							mColno.append(cst.getString(0));
							mColname.append(cst.getString(1));
						} else {
							mColno.append("，"+cst.getString(0));
							mColname.append("，"+cst.getString(1));
						}
						cst.moveToNext();
					}
				}
				cst=db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE", new String[] { GoodsNo });
				if (cst.getCount()>0) {
					cst.moveToFirst();
					for (int x=0;x<cst.getCount();x++) {
						if (mSiz.length()<=0) {
							mSiz.append(cst.getString(0));
						} else {
							mSiz.append(","+cst.getString(0));
						}
						cst.moveToNext();
					}
				}
				cst.close();
				makeTable(GoodsNo,mColno.toString(),mColname.toString(),mSiz.toString());
                db.close();
			}
			return false;
		}
	}

	private LongClick mLongClickListener = new LongClick();
	
	/**
	 * Finds the pressed group from flatPos, and the child index and row type from id. It resets
	 * the receipt buffer, writes the common header, then shows a group menu or a child menu,
	 * copying gp and cp to finals for the callbacks. Returns true so no click follows.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View childView, int flatPos, long id) {
			long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
			int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
			int childPosition = ExpandableListView.getPackedPositionChild(id);
			final int gp = groupPosition;
			final int cp = childPosition;

			// compStr[0] is printed as the header name. compStr[8] chooses the width command:
			// below 3 it picks one setting, otherwise the wider one with Lgap 280.
			String[] compStr = Utilis.getIni(QRep_03.this, "USER", "COMPANY", 9).split("!&!");

			sPrintB.delete(0, sPrintB.toString().length());
			Loca = 0;

			// Fixed printer setup lines, each ended by sepa, written before any report text.
			sPrintB.append("^QXXXX,0,0"+sepa);
			if (Utilis.toInt(compStr[8]) < 3)
				sPrintB.append("^W56"+sepa);
			else {
				sPrintB.append("^W75"+sepa);
				Lgap = 280;
			}
			sPrintB.append("^H8"+sepa+ "^P1"+sepa+ "^S4"+sepa+ "^AD"+sepa+
					"^C1"+sepa+ "^R0"+sepa+ "~Q+0"+sepa+ "^O0" +sepa+
					"^D0" +sepa+ "^E11" +sepa+ "~R20"+sepa+ "^L"+sepa+
					"Dy2-me-dd"+sepa+
					"Th:m:s"+sepa
					);
			// Each printed line moves Loca down by its height: 32 before the title, 50 after it,
			// then 20 and 5 for the double rule.
			Loca = Loca + 30;
			Loca = Loca +2;
			sPrintB.append("AZ,30,"+ Loca+ ",1,2,0,0,"+compStr[0]+ "  銷售分析"+ sepa);
			Loca = Loca + 50;
			sPrintB.append("AZ,10,"+ Loca+ ",1,2,0,0,"+ getTitleP(mGroupMode)+ " "+ mStartDay+ "～"+ mEndDay + sepa);
			Loca = Loca + 20;
			sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);
			Loca = Loca + 5;
			sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);

			// Group menu: option 0 prints the totals and group rows, and option 1 adds every
			// child. Options 2 and 3 send the same content as A4 text to MkqrSt (MODE 11 and 12).
			// Option 4 has no case and only closes the menu.
			if (ExpandableListView.getPackedPositionType(id)==ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				String[] Lmenu= {"印製總表(不印明細)","印製總表(含所有明細)","印製總表(不印明細)A4","印製總表(含所有明細)A4","返回"};
				DialogUtilis.showDialog(QRep_03.this,"請選擇以下功能",-1,Lmenu, new IDialog() {
					@Override
					public void onDialogFinish(int id, String option) {
						switch (id) {
						case 0:
							// The totals come from StkT, StkM, TM10, Profit and Profits as left by
							// the last reload.
							Loca = Loca + 40;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,總銷: "+ df.format(StkT)+ "件"+ sepa);
							sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,2,0,0,$ "+ df.format(StkM)+sepa);
							Loca = Loca + 50;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,成本:$ "+ df.format(TM10)+ sepa);
							sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,2,0,0,毛利 "+ df.format(Profit) + "/"+df.format(Profits)	+ "%"+ sepa);
							Loca = Loca + 20;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);
							Loca = Loca + 5;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);

							Loca = Loca + 10;
							int count = mExpandAdapter.getGroupCount();
							// Each group takes 25+25+25+15 = 90 units of height.
							for (int g = 0; g < count; g++) {
								GroupData datag = mExpandAdapter.groups.get(g );
								Loca = Loca + 25;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0," +datag.strTextG1 + sepa);
								sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strText2+ sepa);
								Loca = Loca + 25;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0,"+ datag.strText1+ sepa);
								sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strOriMoney+ sepa);
								Loca = Loca + 25;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0,"+ datag.strTextG2+ sepa);
								sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strMoney+ sepa);
								Loca = Loca + 15;
								sPrintB.append(
												"AZ,10,"+ Loca+ ",1,1,0,0,-------------------------------------------------"	+ sepa);
		
								// Once Loca passes 2400, the page so far is printed, the code
								// waits 3000 ms, starts a new buffer from PosUtilis.getPrintKind
								// and resets Loca to 0. The test runs after each whole group, so a
								// group is never split across two prints.
								if (Loca > 2400) {
									PosUtilis.startPartPrint(QRep_03.this,sPrintB, Loca);
									sPrintB.delete(0, sPrintB.toString().length());

									SystemClock.sleep(3000);
									sPrintB = PosUtilis.getPrintKind(QRep_03.this, Utilis.toInt(compStr[8]));
									Loca = 0;
								}
							}
							// Closing rule plus 80 units of trailing space before the final print.
							sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);
							Loca = Loca + 80;
			
							PosUtilis.startPrint(QRep_03.this, sPrintB, Loca);
							break;
						case 1:
							Loca = Loca + 40;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,總銷: "+ df.format(StkT)+ "件"+ sepa);
								sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,2,0,0,$ "+ df.format(StkM)+sepa);
								Loca = Loca + 50;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,成本:$ "+ df.format(TM10)+ sepa);
								sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,2,0,0,毛利 "+ df.format(Profit) + "/"+df.format(Profits)	+ "%"+ sepa);
								Loca = Loca + 20;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);
								Loca = Loca + 5;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);

								Loca = Loca + 10;
                                int count1 = mExpandAdapter.getGroupCount();
								for (int g = 0; g < count1; g++) {
									GroupData datag = mExpandAdapter.groups.get(g );
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0," +datag.strTextG1 + sepa);
									sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strText2+ sepa);
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0,"+ datag.strText1+ sepa);
									sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strOriMoney+ sepa);
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0,"+ datag.strTextG2+ sepa);
									sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strMoney+ sepa);
									Loca = Loca + 15;
									sPrintB.append(
													"AZ,10,"+ Loca+ ",1,1,0,0,-------------------------------------------------"	+ sepa);

									Loca = Loca + 5;
									sPrintB.append(
													"AZ,10,"+ Loca+ ",1,1,0,0,-------------------------------------------------"	+ sepa);

									// Each child uses 75 units plus a 12-unit rule between
									// children; groups get a double rule only between them, not
									// after the last one.
									int count2 = mExpandAdapter.getChildrenCount(g);
									for (int i=0;i<count2; i++) {
										PxData data=mExpandAdapter.getData(g, i);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"	+ Loca+ ",1,1,0,0,"	+ data.iGoods+ sepa);
										sPrintB.append("AZ,"+Lgap+","+ Loca+ ",1,1,0,0,"	+ data.iImpo + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"	+ Loca+ ",1,1,0,0,"	+ data.iName+ sepa);
										sPrintB.append("AZ,"+Lgap+","+ Loca+ ",1,1,0,0,"	+ data.iMoney + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"	+ Loca+ ",1,1,0,0,"	+data.iCompany+"  ("+data.iCountry+data.iNumber+")" + sepa);
										if (i<count2-1) {
											Loca = Loca + 12;
											sPrintB.append(
														"AZ,20,"+ Loca+ ",1,1,0,0,-------------------------------------------------"	+ sepa);
										}
									}
									if (g<count1-1) {
										Loca = Loca + 5;
										sPrintB.append(
												"AZ,10,"+ Loca+ ",1,2,0,0,-------------------------------------------------"	+ sepa);
										Loca = Loca + 5;
										sPrintB.append(
												"AZ,10,"+ Loca+ ",1,2,0,0,-------------------------------------------------"	+ sepa);
										Loca = Loca + 10;
									}
									if (Loca > 2400) {
										PosUtilis.startPartPrint(QRep_03.this,sPrintB, Loca);
										sPrintB.delete(0, sPrintB.toString().length());

										SystemClock.sleep(3000);
										sPrintB = PosUtilis.getPrintKind(QRep_03.this, Utilis.toInt(compStr[8]));
										Loca = 0;
									}
								}
								Loca = Loca + 1;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);
								Loca = Loca + 5;
								sPrintB.append("AZ,10,"	+ Loca+ ",1,2,0,0,-------------------------------------------------" + sepa);
								Loca = Loca + 80;
								PosUtilis.startPrint(QRep_03.this, sPrintB, Loca);
							break;
						case 2:
							// A4 summary: the title lines go into sPrintA4T and each group's six
							// fields into sPrintA4, closed with the same ";SSSS\r\n" and
							// ";HHHH\r\n" markers that the server reply uses.
							sPrintA4.delete(0, sPrintA4.toString().length());
							StringBuffer sPrintA4T = new StringBuffer();
							sPrintA4T.append(compStr[0]+ "  銷售分析"+ sepaA4);
							sPrintA4T.append(getTitleP(mGroupMode)+" " + mStartDay+ "～"+ mEndDay+sepaA4);

							sPrintA4T.append("總銷: "+ df.format(StkT)+"件"+sepaA4);
							sPrintA4T.append(        "$ "+ df.format(StkM)+sepaA4);
							sPrintA4T.append("成本:$ "+ df.format(TM10)+sepaA4);
							sPrintA4T.append("毛利 "+ df.format(Profit)+"/"+df.format(Profits)+"%"+sepaA4);

							count = mExpandAdapter.getGroupCount();
							for (int g = 0; g < count; g++) {
								GroupData datag = mExpandAdapter.groups.get(g );
								sPrintA4.append(datag.strTextG1+ sepaA4);
								sPrintA4.append(datag.strText1+ sepaA4);
								sPrintA4.append(datag.strText2+ sepaA4);
								sPrintA4.append(datag.strOriMoney+ sepaA4);
								sPrintA4.append(datag.strTextG2+ sepaA4);
								sPrintA4.append(datag.strMoney+ sepaA4);
								sPrintA4.append(";SSSS\r\n"); //SSSS結束
								sPrintA4.append(";HHHH\r\n"); //HHHH結束
							}
							// STARTDAY carries the mode title, not a date; MkqrSt receives the
							// range in SERCH.
							Intent intent = new Intent();
							intent.putExtra("SERCH", ""+mStartDay+"~"+mEndDay+" 銷售分析 "+mode_E[mGroupMode]+"("+ConChg+")");
							intent.putExtra("QKIND", ""+nKind);
							intent.putExtra("MODE", 11);
							intent.putExtra("DEPTNO",mDept);
							intent.putExtra("BUFSTR", sPrintA4.toString());
							intent.putExtra("BUFTITLE", sPrintA4T.toString());
							intent.putExtra("STARTDAY", mode_E[mGroupMode]);
							intent.putExtra("ENDDAY", mEndDay);
							Toast.makeText(QRep_03.this, ""+mode_E[mGroupMode]+"("+ConChg+")",Toast.LENGTH_SHORT).show();
							intent.setClass(QRep_03.this, MkqrSt.class);
							startActivity(intent);
							break;
						case 3: 
							// A4 detail: each group's six fields, then each child as seven fields
							// ending with a blank one. Each record is closed by ";SSSS\r\n" and
							// each group by ";HHHH\r\n". This case reuses the sPrintA4T and intent
							// variables declared in case 2.
							sPrintA4.delete(0, sPrintA4.toString().length());
							sPrintA4T = new StringBuffer();
							sPrintA4T.append(compStr[0]+ mode_E[mGroupMode]+ "("+ConChg+")"+sepaA4);
							sPrintA4T.append(getTitleP(mGroupMode)+" " + mStartDay+ "～"+ mEndDay+sepaA4);
							sPrintA4T.append("總銷: "+ df.format(StkT) + "件" +sepaA4);
							sPrintA4T.append(    "$ "+ df.format(StkM) + sepaA4);
							sPrintA4T.append("成本:$ "+ df.format(TM10) +sepaA4);
							sPrintA4T.append("毛利 "+ df.format(Profit)+"/"+df.format(Profits)+"%"+sepaA4);

                            int count3 = mExpandAdapter.getGroupCount();
							for (int g = 0; g < count3; g++) {
								GroupData datag = mExpandAdapter.groups.get(g );
								sPrintA4.append(mode_E[mGroupMode] +datag.strTextG1+ sepaA4);
								sPrintA4.append(datag.strText1				+sepaA4);
								sPrintA4.append(datag.strText2+ sepaA4);
								sPrintA4.append(datag.strOriMoney+ sepaA4);
								sPrintA4.append(datag.strTextG2+ sepaA4);
								sPrintA4.append(datag.strMoney+ sepaA4);
								sPrintA4.append(";SSSS\r\n");
								int count2 = mExpandAdapter.getChildrenCount(g);
								for (int i=0;i<count2; i++) {
									PxData data=mExpandAdapter.getData(g, i);
									sPrintA4.append(data.iGoods + sepaA4);
									sPrintA4.append(data.iName+ sepaA4);
									// iImpo always contains "件/$", so "銷:12件/$3,400" yields
									// "銷:12件" and "銷:$3,400".
									sPrintA4.append(data.iImpo.substring(0, data.iImpo.indexOf("/")) + sepaA4);
									sPrintA4.append("銷:"+data.iImpo.substring(data.iImpo.indexOf("/")+1)+ sepaA4);
									// Cost is the text between the parentheses of iMoney, so
									// "銷:$3,400(2,000)" gives 2,000; without parentheses, XXX is
									// written.
									sPrintA4.append("成本:"+(data.iMoney.indexOf("(") >= 0 ? data.iMoney.substring(data.iMoney.indexOf("(")+1,data.iMoney.indexOf(")")) : "XXX") + sepaA4);
									sPrintA4.append(data.iCompany+ sepaA4);
									sPrintA4.append(" "+ sepaA4);
									sPrintA4.append(";SSSS\r\n"); //SSSS結束
								}
								sPrintA4.append(";HHHH\r\n"); //HHHH結束
							}
							intent = new Intent();
							intent.putExtra("SERCH", ""+mStartDay+"~"+mEndDay+" 銷售明細分析 "+mode_E[mGroupMode]+"("+ConChg+")");
							intent.putExtra("QKIND", ""+nKind);
							intent.putExtra("MODE", 12);
							intent.putExtra("DEPTNO",mDept);
							intent.putExtra("BUFSTR", sPrintA4.toString());
							intent.putExtra("BUFTITLE", sPrintA4T.toString());
							intent.putExtra("STARTDAY", mode_E[mGroupMode]);
							intent.putExtra("ENDDAY", mEndDay);
							Toast.makeText(QRep_03.this, ""+mode_E[mGroupMode]+"("+ConChg+")",Toast.LENGTH_SHORT).show();
							intent.setClass(QRep_03.this, MkqrSt.class);
							startActivity(intent);
							break;
						}
					}
				});
			} else {
				// Child menu: option 0 prints the whole pressed group with all its children,
				// option 2 opens QHis for the pressed child, and other choices do nothing.
				String[] Lmenu= {"印製單項(明細)","印製單項(明細)A4","追蹤","返回"};
				DialogUtilis.showDialog(QRep_03.this,"請選擇以下功能",-1,Lmenu, new IDialog() {
					@Override
					public void onDialogFinish(int id, String option) {
						switch (id) {
						case 0:
							GroupData datag = mExpandAdapter.groups.get(gp);
							Loca = Loca + 40;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0," +datag.strTextG1 + sepa);
							sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strText2+ sepa);
							Loca = Loca + 25;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0,"+ datag.strText1+ sepa);
							sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strOriMoney+ sepa);
							Loca = Loca + 25;
							sPrintB.append("AZ,10,"	+ Loca+ ",1,1,0,0,"+ datag.strTextG2+ sepa);
							sPrintB.append("AZ,"+Lgap+","	+ Loca+ ",1,1,0,0,"+ datag.strMoney+ sepa);
							Loca = Loca + 15;
							sPrintB
									.append("AZ,10,"+ Loca
											+ ",1,1,0,0,-------------------------------------------------"
											+ sepa);

							Loca = Loca + 5;
							sPrintB
									.append("AZ,10,"+ Loca
											+ ",1,1,0,0,-------------------------------------------------"
											+ sepa);

							int count2 = mExpandAdapter.getChildrenCount(gp);
							for (int i=0;i<count2; i++) {
								PxData data=mExpandAdapter.getData(gp, i);
								Loca = Loca + 25;
								sPrintB.append("AZ,20,"	+ Loca+ ",1,1,0,0,"	+ data.iGoods+ sepa);
								sPrintB.append("AZ,"+Lgap+","+ Loca+ ",1,1,0,0,"	+ data.iImpo + sepa);
								Loca = Loca + 25;
								sPrintB.append("AZ,20,"	+ Loca+ ",1,1,0,0,"	+ data.iName+ sepa);
								sPrintB.append("AZ,"+Lgap+","+ Loca+ ",1,1,0,0,"	+ data.iMoney + sepa);
								Loca = Loca + 25;
								sPrintB.append("AZ,20,"	+ Loca+ ",1,1,0,0,"	+data.iCompany+"  ("+data.iCountry+data.iNumber+")" + sepa);
								if (i<count2-1) {
									Loca = Loca + 12;
									sPrintB.append(
												"AZ,20,"+ Loca+ ",1,1,0,0,-------------------------------------------------"	+ sepa);
								}
								if (Loca > 2400) {
									PosUtilis.startPartPrint(QRep_03.this,sPrintB, Loca);
									sPrintB.delete(0, sPrintB.toString().length());

									SystemClock.sleep(3000);
									sPrintB = PosUtilis.getPrintKind(QRep_03.this, Utilis.toInt(compStr[8]));
									Loca = 0;
								}
							}
							Loca = Loca + 5;
							sPrintB.append(
									"AZ,10,"+ Loca+ ",1,2,0,0,-------------------------------------------------"	+ sepa);
							Loca = Loca + 5;
							sPrintB.append(
									"AZ,10,"+ Loca+ ",1,2,0,0,-------------------------------------------------"	+ sepa);
							Loca = Loca + 10;
							Loca = Loca + 80;
							PosUtilis.startPrint(QRep_03.this, sPrintB, Loca);
							break;
						case 2:
							// Stores the pressed child in the field that goQhis reads.
							data = mExpandAdapter.getData(gp, cp);
							goQhis();
							break;
                        case 3:
                            break;
						}
					}
				});
			}
			return true;
		}
	}


}
