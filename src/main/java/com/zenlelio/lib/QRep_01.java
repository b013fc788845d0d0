package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zenlelio.format.ItemData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QRep_01 extends Activity {


    /**
     * Menu item ids start at Menu.FIRST and must stay distinct.
     */
    private static final int MENU_NORMAL = Menu.FIRST;
    private static final int MENU_EACH = Menu.FIRST + 1;
	/**
	 * The value is a single bit, 0x1.
	 */
	protected static final int REFRESH_DATA = 0x00000001;
	ReportAdapter mAdapter = null;
	TextView mTextDuration = null;

	String[][] ColNoSiz;
	String[] ColorSplit;
	String[] DepNa;
	String[] DepNo;
	int[][] Otott;
	String[] SizeSplit;
	int Wwidth;
	private String batch;
	String[] bttns;
	ItemData detailData;
	DatePicker dp1;
	DatePicker dp2;

	int mMode=102;

	
		LinearLayout mDisplayStk;
	int Wheight;

	
	RepData datas = null;
	
	/**
	 * Blank finals: every constructor must assign each of these exactly once or the class does not
	 * compile. An Activity is created by the system through its public no-argument constructor, so
	 * that constructor has to set them.
	 */
	private final int RESULT_GALLERY;
	private final int  COUNTRY_CODE;

	final String myAlbunList;

	String countryN;
	int country;
	private List<HashMap<String, Object>> albun_list;

	int mGroupMode;
	String mEndDay;
	String mStartDay;
	String dbEndDay;
	String dbStartDay;
	String mLimitDay;
	int WeiLa;
	int PSWD;

	String[] dataSend;
	int off_line;
	int nPart;
	
	
	//주문모드----------------------

	String isSupply;
	int orderMode;
	StringBuffer sPrintB;

	String[] deptStr;
	String[] ImportStr;
	int mCloud;
	String clouds;
	String uriAPI1;
	String uriAPI2;
	String uriAPI3;
	String uriAPI30;
	String SQLADD;
	int deptN;
	String mDept;
	String mPart;
	int ColNoSizN;
	public ProgressDialog myDialog;
	String[] mode_E;
	String mKind;
	final String myImportPath;
	final String myPath;
	final String defPic;
	int nKind;
	String btns;

	int TT10;
	int TM10;
	int TT30;
	int TM30;
	int TS30;
	int StkT;
	int StkM;
	int T10;
	int M10;
	int T30;
	int M30;
	int S30;
	int Profit;
	int Profits;

	private int mYear1;
	private int mYear2;
	private int mMonth1;
	private int mMonth2;
	private int mDay1;
	private int mDay2;

	ListView mListView;
	ExpandableListView mExpandListView;
	int tableHeight;
	int tabless;

	private LinearLayout lTableView,mLayoutRoot;


	private ArrayList<String> mArrayColorNumber;
	private ArrayList<String> mArrayColorName;


	LinkedList<String> mSizeLink;
	LinkedList<String> mSizeLink1;
	LinkedList<String> mColorLink;
	HashMap<Integer, Integer> mCountRow;
	HashMap<Integer, String> mCountCell;

	Handler mHandlerQm;
	Handler mHandlerQDR_11;
	Handler mHandlerQDR_12;
	Handler mHandlerQDR_13;
	Handler mHandlerQDR_30;
	
	/**
	 * This is a non-static inner class, so each instance holds a reference to the enclosing
	 * activity. It can only be created through a QRep_01 instance, and keeping one alive keeps the
	 * activity alive.
	 */
	public class RepData {
		public String iName;
		public String iFormdate;
		public int iSort;
		public String iNumber;
		public String iPic;
		public String iMoney;
		public String iCompany;
		public String iGoods;
		public String iImpo;
		public String iUnit2;
		public String iCountry;
		
	}
	
}
