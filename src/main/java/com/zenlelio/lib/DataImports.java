/*
 * Imports a text file of goods lines, separated by comma, semicolon or tab, as one document of a
 * chosen kind: 10 vendor purchase, 20 store shipment, 21 store transfer, or 30/31 sale. onCreate
 * calls startIniDb to prepare the staging tables and keep only this file's rows. firstInsertCSV
 * then stores each accepted line in zansly_csvs and totals them into zansly_csv, which makeData
 * turns into list entries; chkItems lets the user change the units and price of a staged item. The
 * kind buttons and the picker results in onActivityResult set the shared fields mKind/myKind,
 * mDept and cust_no, which getImport0Msg and startImport read. On confirmation startImport writes
 * one qitems row per staged row and one qhead row with the totals.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.main.QCustff;
import com.zenlelio.main.Qfactff;
import com.fenrero.main.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.LinkedList;

/**********************************************************************************************
 *此程式讀取以 , ; 或 tab 為區隔的CSV檔,匯入各類單據
 */
public class DataImports<mAdapter> extends Activity {

    // 適配器
    private ListView                  mListView = null;
    // Adapter
    ReportAdapter                     mAdapter  = null;

    /**
     * Row last tapped in the list; onItemClick replaces it with the adapter's entry before passing
     * it to chkItems.
     */
    private RepData					data		= new RepData();  //一般作業
	
	/**
	 * Header record of the document being written; startImport builds a fresh one per import and
	 * copies its fields into every qitems row and the qhead row.
	 */
	private PItemData               dataH       = new PItemData();
	/**
	 * Working item record. getGoodsF fills this field in place rather than returning a value, so
	 * startImport assigns a new PItemData before each call to keep one row's goods data from
	 * carrying into the next.
	 */
	private PItemData               dataI       = new PItemData();

	Bundle bundle;

	String[] list;
	String[] listsel;
	/**
	 * Store entries from getdeptList, each "CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT"; only its length
	 * is used, to decide whether the transfer button stays visible.
	 */
	String[] listdept;

	String path;

	String cust_name;

	String[] menu_E = { "CSV匯入銷貨扣庫存", "返回" };

	/**
	 * Settings from the SYS/DEPT entry split on "!&!". Index 0 serves as this unit's own
	 * department and index 5 as the head warehouse: kinds 10 and 20 use index 5 as mDept, and
	 * picking it turns a sale into kind 30. Field initialisers run in textual order, so this array
	 * and tradeUser must stay above mDept, tDept and cust_no, which index them.
	 */
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	/**
	 * Default trading parties from INIH/USER, indexed by kind/10 - 1: kind 10 uses 0, kinds 20 and
	 * 21 use 1, kinds 30 and 31 use 2.
	 */
	private final String[] tradeUser = Utilis.getIni(this, "INIH", "USER", 9).split("!&!");

	// 自訂常數
	private final int RESULT_QCUSTFF = 9999;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each must
	 * stay distinct. QDEPTFF returns the stock department (mDept), QDEPTFFF and QCUSTFF return the
	 * trading party (cust_no), and QFACT returns a vendor from qfact.
	 */
	private final int RESULT_QDEPTFF = 9992;
	private final int RESULT_QDEPTFFF = 99922;
	private final int RESULT_QFACT = 1020;


	/**
	 * Set to 1 in onCreate only when deptStr[0] differs from deptStr[5]; button handlers and
	 * picker launches branch on it.
	 */
	int aPart=0;          //單位零售管理=0,連鎖管理=1
	/**
	 * Rebuilt by every kind button as the file name relative to the BACKOUT folder followed by the
	 * document name.
	 */
	String msgTitle ="文件 : ";
	int nMode = 0;
	/**
	 * Places passed to Utilis.dedb for each line subtotal in startImport; onCreate sets 1 when the
	 * SYS/SDB entry is "1", otherwise it stays 0.
	 */
	int decimalPlaces = 0; // 小數點位數
	/**
	 * Label for the stock side, written to TVIn by resetButton.
	 */
	String HIkind = "門市";    // 進貨方
	/**
	 * Document kind as a number (10, 20, 21, 30 or 31). Every kind switch and the tradeUser index
	 * use it, and each place that changes mKind recomputes it with Utilis.toInt so the two stay
	 * equal.
	 */
	int myKind = 30;
	/**
	 * Clickability of the stock-side field (isIn) and the party field (isOut); each kind button
	 * sets them and resetButton applies them.
	 */
	boolean isIn = false;
	boolean isOut = true;
	/**
	 * Same kind as text; written to TR and QKIND, and its first character picks the form number
	 * series in startImport.
	 */
	String mKind = "30";
	String HIname = "銷貨單";
	/**
	 * Full path from the make_mode extra; it is also the CSV_NAME key of every staged row and is
	 * written to qhead PS.
	 */
	String csvFileName = "";
	
	/**
	 * Department written as DEPTNO in startImport and shown in the stock-side field by
	 * resetButton.
	 */
	String mDept = deptStr[5];    //進貨方倉別
	/**
	 * Only shown in the stock-side field at start; onCreate sets it to deptStr[0] in chain mode.
	 */
	String tDept = deptStr[0];    //進貨方倉別
	/**
	 * Starts as tradeUser[2] because 30/10 - 1 = 2, the default party for the starting sale kind.
	 */
	String cust_no = tradeUser[30/10-1];    //交易對象
	/**
	 * Overwritten by every getdeptF call that finds a record; startImport reads it as TRADETYPE
	 * after its own getdeptF calls.
	 */
	int cust_tradetype =5;
	int cust_discount =100;
	/**
	 * Count of raw lines already staged for this file, returned by startIniDb; above 0, onCreate
	 * asks whether to reload.
	 */
	int ppos = 0;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies the choice from a picker. In every case an unchanged key returns early and
		// leaves the fields as they are, and a result other than RESULT_OK changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_QCUSTFF:
			if (resultCode == RESULT_OK) {
				String rtnCust = data.getStringExtra("qcust_key");
				if (!rtnCust.equalsIgnoreCase(cust_no)) {
					cust_no = rtnCust;
					// The party field shows "number/name" from qcust via getdeptF mode 0.
					EditText edtOutdept = (EditText) findViewById(R.id.edit_outDept);
					edtOutdept.setText(getdeptF(cust_no, 0));
				} else {
					return;
				}
			}
			break;
		case RESULT_QDEPTFF:
			if (resultCode == RESULT_OK) {
				String rtnDept = data.getStringExtra("qcust_key");
				if (!rtnDept.equalsIgnoreCase(mDept)) {
					// For sales the picked department decides the kind: the head warehouse
					// deptStr[5] gives 30, any other department gives 31.
					if (myKind == 30 || myKind == 31) {
						if (!rtnDept.equalsIgnoreCase(deptStr[5])) {
							mDept = rtnDept;
							mKind = "31";

						} else {
							mDept = rtnDept;
							mKind = "30";

						}
					} else {
						mDept = rtnDept;
					}

					// After a department change the party resets to the kind's default: for kind
					// 31, 31/10 - 1 = 2 gives tradeUser[2]; for kind 21 it is tradeUser[1],
					// replacing any party picked earlier.
					myKind = Utilis.toInt(mKind);
					cust_no = tradeUser[myKind / 10 - 1];
					
					EditText edtInDept = (EditText) findViewById(R.id.edit_inDept);
					edtInDept.setText(getdeptF(mDept,0));
					EditText edtOutdept = (EditText) findViewById(R.id.edit_outDept);
					edtOutdept.setText(getdeptF(cust_no,0));
				} else
					return;
			}

			break;

		case RESULT_QDEPTFFF:
			if (resultCode == RESULT_OK) {
				// Party pick for kinds 20 and 21; unlike QDEPTFF it leaves mDept and the kind
				// alone.
				String rtnDept = data.getStringExtra("qcust_key");
				if (!rtnDept.equalsIgnoreCase(cust_no)) {
					cust_no = rtnDept;
					EditText edtInDept = (EditText) findViewById(R.id.edit_outDept);

					edtInDept.setText(getdeptF(cust_no,0));
				} else
					return;

			}

			break;
		case RESULT_QFACT:
			if (resultCode == RESULT_OK) {
				// Vendor pick for kind 10 reads qfact_key and looks the name up in qfact (mode 1).
				String rtnCust = data.getStringExtra("qfact_key");
				if (!rtnCust.equalsIgnoreCase(cust_no)) {
					cust_no = rtnCust;
					EditText edtOutdept = (EditText) findViewById(R.id.edit_outDept);
					edtOutdept.setText(getdeptF(cust_no, 1));
				} else {
					return;
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. startIniDb must run before firstInsertCSV because it creates the
		// staging tables and clears other files' rows, and mAdapter must exist before
		// firstInsertCSV because makeData fills its list.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_incsv);
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1"))
			decimalPlaces = 1;

		csvFileName = getIntent().getStringExtra("make_mode");
		
    	listdept = getdeptList();
    	
    	// A different own department and head warehouse means chain mode: kind 31, with both the
    	// stock department and the displayed department set to deptStr[0].
    	if (!deptStr[0].equalsIgnoreCase(deptStr[5])){
    		aPart=1;         //連鎖管理
    		mDept = deptStr[0];
    		tDept = deptStr[0];
    		mKind = "31";
    		myKind = Utilis.toInt(mKind);
    	}	
	
    	  // Strips the external storage path, a separator, the SYS/BACKOUT folder and one more
    	  // character. For example, <storage>/<BACKOUT>/sales.csv is titled sales.csv; a file
    	  // outside that folder gives a wrong name or an exception from substring.
    	  msgTitle ="文件 : " + (csvFileName.substring((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utilis.getIni(this, "SYS", "BACKOUT", 5)).length() + 1)) + " 匯入" + HIname;

       // Highlights the sale button and fills both fields for the starting kind.
       resetButton(R.id.RB_3031);
		// 設定適配器
       mListView = (ListView) findViewById(R.id.list_csv_data);
       mAdapter = new ReportAdapter(this);
       mListView.setAdapter(mAdapter);
       // 初始化一些參數
	    ppos = startIniDb(this,csvFileName);
        setTitle("CSV文件_即將匯入各類單據");
		
		EditText edtInDept = (EditText) findViewById(R.id.edit_inDept);
		EditText edtOutdept = (EditText) findViewById(R.id.edit_outDept);

		edtInDept.setText(getdeptF(tDept,0));
		edtOutdept.setText(getdeptF(cust_no,0));
		
		Button tb = (Button) findViewById(R.id.btn_tool);
		tb.setOnClickListener(new MainClick());
        Button btn = (Button) findViewById(R.id.btn_exit);
        btn.setOnClickListener(new MainClick());
        Button rb_3031 = (Button) findViewById(R.id.RB_3031);
        rb_3031.setOnClickListener(new MainClick());
        Button rb_10 = (Button) findViewById(R.id.RB_10);
        rb_10.setOnClickListener(new MainClick());
        Button rb_20 = (Button) findViewById(R.id.RB_20);
        rb_20.setOnClickListener(new MainClick());
        Button rb_21 = (Button) findViewById(R.id.RB_21);
        rb_21.setOnClickListener(new MainClick());
		// 選擇進貨倉別
        edtInDept.setOnClickListener(new MainClick());
		// 選擇交易對象
		edtOutdept.setOnClickListener(new MainClick());

        // getdeptList yields one element both when no store and when one store is listed, because
        // split drops the trailing empty piece, so transfers are offered only when two or more
        // stores exist besides this unit's own.
        if(listdept.length<2)
        {
            rb_21.setVisibility(View.INVISIBLE);    
        }

		// Rows already staged for this file. "Reload" deletes them from both tables and parses the
		// file again (mode 1); "continue" only lists zansly_csv (mode 0), so earlier edits made in
		// chkItems are kept.
		if (ppos > 0) {
			DialogUtilis.showDialog(this, msgTitle + "已存在記憶體中,共" + ppos + " 筆", -1, new String[] { "重新載入", "繼續" }, new IDialog() {
				@Override
				public void onDialogFinish(int pos, String choice) {
					switch (pos) {
					case 0: // 重新匯入
						//清除暫存資料庫後重讀
						SQLiteDatabase db_csv = Utilis.getDB(DataImports.this);
						 String[] args = new String[]{csvFileName};  
						// 清空資料
						db_csv.delete("zansly_csvs","CSV_NAME=? ",args);
						db_csv.delete("zansly_csv","CSV_NAME=? ",args);
						db_csv.close();
						firstInsertCSV(DataImports.this,csvFileName, 1);
						break;
					case 1: // 檢視資料
						firstInsertCSV(DataImports.this,csvFileName, 0);
						break;
					}
				}
			});
		} else {
			
			// Nothing is staged yet for this file, so it is parsed.
			firstInsertCSV(this,csvFileName,1);
		}

  
      //商品內容,按下之後出現 彈出式 選單
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       
  		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
  			Utilis.runVibrate(DataImports.this);
  			// The tapped entry's goods, colour and size key the staging-table lookup in chkItems.
  			data = (RepData) mAdapter.getItem(position);
			chkItems(DataImports.this,data);
  		}
      });

    
	}
	

	/**********************************************************************************************
	 * 按鍵動作
	 **********************************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, and only the dialog's OK finishes the activity;
		// other keys keep default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.str_msg))
					.setMessage(getString(R.string.msg_nomal_exit))
					.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() { // 返回
								public void onClick(DialogInterface dialog, int which) {
									DataImports.this.finish();
								}
							})
					.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() { // 取消
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**********************************************************************************************
	 *  依據選項重設按鈕顏色與欄位內容
	 **********************************************************************************************/
     public void resetButton(int id)
     {
    	 // All four kind buttons go back to blue first, so only the id passed in ends up green.
    	 Button RB_3031 = (Button) findViewById(R.id.RB_3031);
         RB_3031.setBackgroundResource(R.drawable.keypad_blue2);
         Button RB_10 = (Button) findViewById(R.id.RB_10);
         RB_10.setBackgroundResource(R.drawable.keypad_blue2);
     	 Button RB_20 = (Button) findViewById(R.id.RB_20);
     	 RB_20.setBackgroundResource(R.drawable.keypad_blue2);
     	 Button RB_21 = (Button) findViewById(R.id.RB_21);
     	 RB_21.setBackgroundResource(R.drawable.keypad_blue2);

         Button nbtn_3031 = (Button)findViewById(id);
         nbtn_3031.setBackgroundResource(R.drawable.keypad_green);

   		 TextView stitleK = (TextView) findViewById(R.id.title_csvname);
   		 stitleK.setText(msgTitle);
   		
   		 stitleK = (TextView) findViewById(R.id.TVIn);
   		 stitleK.setText(HIkind);

   		EditText edtInDept = (EditText) findViewById(R.id.edit_inDept);
   		edtInDept.setText(getdeptF(mDept,0));
        // Kind 10 trades with a vendor, so the party is looked up in qfact; other kinds look in
        // qcust. A party with no record, such as the transfer prompt text, is shown as given.
        if (myKind !=10)
           {    EditText edtInDept2 = (EditText) findViewById(R.id.edit_outDept);
    		    edtInDept2.setText(getdeptF(cust_no,0));
           }
        else
           {
    		   EditText edtOutdept = (EditText) findViewById(R.id.edit_outDept);
    		   edtOutdept.setText(getdeptF(cust_no,1));
           }   		

   		// Applies isIn/isOut so that a field the current kind does not let the user change ignores
   		// taps.
   		edtInDept.setClickable(isIn);
   		edtInDept = (EditText) findViewById(R.id.edit_outDept);
   		edtInDept.setClickable(isOut);

    	 
     }
 

	/**********************************************************************************************
	 * 匯入是否ok?
	 **********************************************************************************************/
	public String getImport0Msg() {

		// Builds the confirmation text from the current kind, stock department and party; a kind
		// outside the five cases adds only the closing question.
		StringBuffer buf = new StringBuffer();
		switch (myKind) {
		case 10:
			buf.append("您選擇總倉:").append(getdeptF(mDept, 0)).append("的廠商進貨單").append("\n");
			buf.append("對象為:").append(getdeptF(cust_no, 1)).append("\n");
			break;
		case 20:
			buf.append("您選擇了總倉:").append(getdeptF(mDept, 0)).append("的出貨單").append("\n");
			buf.append("對象為:").append(getdeptF(cust_no, 0)).append("\n");
			break;
		case 21:
			buf.append("您選擇了門市:").append(getdeptF(mDept, 0)).append("的轉貨單").append("\n");
			buf.append("對象為:").append(getdeptF(cust_no, 0)).append("\n");
			break;
		case 30:
			buf.append("您選擇了總倉:").append(getdeptF(mDept, 0)).append("的銷貨單").append("\n");
			buf.append("對象為:").append(getdeptF(cust_no, 0)).append("\n");
			break;
		case 31:
			buf.append("您選擇了門市:").append(getdeptF(mDept, 0)).append("的銷貨單").append("\n");
			buf.append("對象為:").append(getdeptF(cust_no, 0)).append("\n");
			break;
		}

		buf.append("資料將匯入所有商品 , 是否繼續執行?").append("\n\n");
		return buf.toString();
	}
	
	/**********************************************************************************************
	 * 取得門市清單 (客戶檔 qcust, TR='20')
	 **********************************************************************************************/
	public String[] getdeptList() {
		
		StringBuffer lst = new StringBuffer();
		SQLiteDatabase db = Utilis.getDB(this);
		// Lists qcust rows with TR '20', leaving out the SYS/DEPT entry at index 6, each as
		// "CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT" followed by "!&!".
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where TR='20' order by CUSTNO", null);
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int xx = 0; xx < cs.getCount(); xx++){
				if (!cs.getString(0).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) 
					lst.append(cs.getString(0) + "," + cs.getString(1)+ "," + cs.getString(2)+ "," + cs.getString(3) + "!&!");
				cs.moveToNext();
			}
		}
		db.close();
		cs.close();

		// With no matching rows the split result is a single empty string, so its length is 1.
		String[] lists = lst.toString().split("!&!");
		if (lists.length <= 0) {
			 Toast.makeText(this, "查無門市的資料!!", Toast.LENGTH_SHORT).show();
			return null;
		} else
		     Toast.makeText(this, "門市的資料!!" + lst.toString(), Toast.LENGTH_SHORT).show();

		return lists;
	}

	/**********************************************************************************************
	 * 取得客戶(mode=1 時為廠商)的 編號/名稱
	 **********************************************************************************************/
	public String getdeptF(String whoNo, int mode) {
		// Returns "number/name" when found, else the input unchanged. As a side effect it sets
		// cust_tradetype to the record's TRADETYPE, which startImport relies on for the header.
		String rtnCust = whoNo;
		String whoSQL = "select CUSTNO,CUSTNAME,TRADETYPE from qcust where CUSTNO= ?";
		SQLiteDatabase db = Utilis.getDB(this);
		if (mode == 1) {
			whoSQL = "select FACTNO,FACTNAME,TRADETYPE from qfact where FACTNO= ?";
		}
		Cursor cs = db.rawQuery(whoSQL, new String[] { whoNo });
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			rtnCust = cs.getString(0) + "/" + cs.getString(1);
			cust_tradetype = cs.getInt(2);
		}
		db.close();
		if (cs != null) cs.close();
		return  rtnCust;
	}

    /**********************************************************************************************
     * 讀取暫存檔內容至清單
     **********************************************************************************************/
    public void makeData(Context context,String csv_fn) {
    	SQLiteDatabase db = Utilis.getDB(context);
    	
		// Reads staged rows grouped by goods, colour, size and price with units summed, and turns
		// each into a list entry through getDetail.
		String SQL = "select GOODSNO,COLOR,SIZE,PRICE,sum(UNIT) from zansly_csv WHERE CSV_NAME=? group by GOODSNO,COLOR,SIZE,PRICE";
		Cursor cs = db.rawQuery (SQL, new String[] { csv_fn });
		// The list is cleared only when rows exist; with none it keeps its old entries and is not
		// refreshed.
		if (cs.getCount() > 0) {
			if (mAdapter.mList!=null)
               mAdapter.mList.clear();
			while (cs.moveToNext()) {
				String[] FieldQdetail = getDetail(context,db,cs.getString(0),cs.getString(1),cs.getString(2));
				// Goods with no qdetail record get null and are left out of the list, yet they
				// stay in zansly_csv and startImport still imports them.
				if(FieldQdetail != null && FieldQdetail.length > 0)
				{ 
					RepData data = new RepData();
					data.iPic =  FieldQdetail[5];
					data.iFormdate  = FieldQdetail[0];
					data.iGoods    = FieldQdetail[0];
					data.iName    = FieldQdetail[1];
					// Colour is kept as "code/name"; chkItems takes the part before the slash as
					// the colour code.
					data.iCountry   = FieldQdetail[2]+"/"+FieldQdetail[3];
					data.iNumber   =  FieldQdetail[4];
					// Subtotal is price times summed units, e.g. 120 × 3 = 360, formatted by
					// Utilis.dedb with 2 places.
					data.iImpo = "小計"+Utilis.dedb(cs.getDouble(3)*cs.getDouble(4), 2);
					data.iMoney = "單價:"+Utilis.dedb(cs.getDouble(3), 2);
					data.iCompany   = "件數:"+ Utilis.dedb(cs.getDouble(4), 0);
		            mAdapter.mList.add(data);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
  	}

   
   /**
    * Lets the user change the units and price of one goods/colour/size line in the staging table,
    * then reloads the list.
    */
   private void chkItems(Context context,RepData data) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View v1 = inflater.inflate(R.layout.fcount, null);
		EditText edtCount = (EditText) v1.findViewById(R.id.edcount);
		EditText edtUprice = (EditText) v1.findViewById(R.id.eduprice);
		EditText edtDiscount = (EditText) v1.findViewById(R.id.ediscount);
		// The discount editor is hidden because staged rows carry only UNIT and PRICE.
		edtDiscount.setVisibility(View.INVISIBLE);
		
		String eGOODS = data.iGoods;
		// The colour code is the part of iCountry before the slash. iNumber holds the size
		// resolved by getDetail, so when the staged size was not in the goods' size list it is "F"
		// and only rows staged with size F match.
		String eCOLOR = data.iCountry.substring(0, data.iCountry.indexOf("/"));
		String eSIZE = data.iNumber;
		double eUprice = Utilis.toDouble(data.iMoney);
		double eCount = Utilis.toDouble(data.iNumber);
		edtCount.setText("" + data.iMoney);
		edtUprice.setText("" + data.iNumber);

		SQLiteDatabase db = Utilis.getDB(this);
		String SQL = "select CSV_NAME,GOODSNO,COLOR,SIZE,UNIT,PRICE from zansly_csv where CSV_NAME=? and GOODSNO=? and COLOR=? and SIZE=?";
		Cursor cs = db.rawQuery(SQL, new String[] { csvFileName, eGOODS, eCOLOR, eSIZE });
		// The editors take the first matching row's UNIT and PRICE, replacing the values set
		// above.
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			double eUNIT = cs.getDouble(4);
			double ePRICE = cs.getDouble(5);
			edtCount.setText("" + eUNIT);
	  	    edtUprice.setText("" + ePRICE);
		}
		cs.close();
		db.close();
		edtUprice.requestFocus();
		final String s = eCOLOR;
		final String s1 = eSIZE;
		DialogInterface.OnClickListener o = null;
		o = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 確認自訂的設定
				double nCount = Utilis.toDouble(edtCount.getText().toString());
				double nPri = Utilis.toDouble(edtUprice.getText().toString());
				SQLiteDatabase db = Utilis.getDB(DataImports.this);
				ContentValues value = new ContentValues();
				String[] args = new String[] { csvFileName,eGOODS,s,s1};  
				value.put("UNIT", nCount);
				value.put("PRICE", nPri);
				// The update covers every row with this file, goods, colour and size, whatever its
				// price. Rows 2 @ 100 and 3 @ 120 edited to 5 @ 110 both become 5 @ 110, and
				// makeData then shows one entry of 10 units.
				db.update("zansly_csv", value,"CSV_NAME=? and GOODSNO=? and COLOR= ? and SIZE=?", args);
				db.close();
				// Reloads so the list reflects the edit.
				makeData(DataImports.this,csvFileName);
			}
		};
		// 顯示自訂對話窗
		new AlertDialog.Builder(this)
				.setTitle(data.iGoods+"-"+data.iCountry+"-"+data.iNumber+data.iName+ "\n"+getString(R.string.detail_msg_fgalleryedu)).setView(v1)
				.setNeutralButton("確認傳回", o)
				.setNegativeButton("放棄編輯", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	/*****************************************************************************
     * 確認匯入對話窗
     ****************************************************************************/
    public void showImport1Dialog() {
		// Choice 1 runs startImport and closes the activity on success; choice 0 does nothing.
		DialogUtilis.showDialog(this, getImport0Msg(), -1, new String[] { "放棄匯入", "開始匯入" }, new IDialog() {
			@Override
			public void onDialogFinish(int pos, String choice) {
				switch (pos) {
				case 0: // 放棄匯入
					break;
				case 1: // 開始匯入
					if (startImport()) {
						Toast.makeText(DataImports.this, msgTitle + "\n已成功匯入本日暫存單:", Toast.LENGTH_SHORT).show();
						finish();
					} else
						Toast.makeText(DataImports.this, csvFileName + "匯入失敗!!\n    匯入失敗!!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		
	}


    /**********************************************************************************************
     * 由 qdetail 取得商品資料
     **********************************************************************************************/
    private void  getGoodsF(SQLiteDatabase db,Cursor cs)
	{
    	
    	// cs must be a zansly_csv cursor with GOODSNO, COLOR, SIZE and UNIT in columns 1 to 4. The
    	// first qdetail row for the goods number is used; when none exists dataI keeps its
    	// defaults.
    	Cursor csG = db.rawQuery("select * from qdetail where GOODSNO=?", new String[] { String.valueOf(cs.getString(1)) });
		if (csG.getCount() > 0) {
			csG.moveToFirst();
			dataI.mGoodsNo = csG.getString(csG.getColumnIndex("GOODSNO"));
			// Full item key "goods-colour-size", e.g. A1-01-M.
			dataI.mGoodsNos = cs.getString(1) + "-" + cs.getString(2) + "-" + cs.getString(3);
			dataI.mGoodsName = csG.getString(csG.getColumnIndex("GOODSNAME"));
			dataI.mSourceNo = csG.getString(csG.getColumnIndex("SOURCENO"));
			dataI.mGoodsType = getGoodsTypeName(db, csG.getString(csG.getColumnIndex("GOODSTYPE")));
			dataI.mBatch = csG.getString(csG.getColumnIndex("BATCH"));
			dataI.mSupply = csG.getString(csG.getColumnIndex("SUPPLY"));

			dataI.mColors = csG.getString(csG.getColumnIndex("COLOR"));
			dataI.mSizes = csG.getString(csG.getColumnIndex("SIZE"));
			dataI.nSeason = csG.getInt(csG.getColumnIndex("SEASON"));
			dataI.mUnit2 = csG.getString(csG.getColumnIndex("COLORNO"));
			// The goods UNIT is carried as text in mOrddate; startImport writes it to both the
			// UNIT and ORDDATE columns.
			dataI.mOrddate = ""+ csG.getInt(csG.getColumnIndex("UNIT"));
			
		    // Cost is staged units times P1, e.g. 3 × 80 = 240.
		    dataI.dAcost   = cs.getDouble(4)*csG.getDouble(csG.getColumnIndex("P1"));
			dataI.dRate    = csG.getDouble(csG.getColumnIndex("BILLRATE"));
			dataI.dP0      = csG.getDouble(csG.getColumnIndex("P0"));
			dataI.dP1      = csG.getDouble(csG.getColumnIndex("P1"));
			dataI.dP2      = csG.getDouble(csG.getColumnIndex("P2"));
			dataI.dP3      = csG.getDouble(csG.getColumnIndex("P3"));
			dataI.dP4      = csG.getDouble(csG.getColumnIndex("P4"));
			dataI.dP5      = csG.getDouble(csG.getColumnIndex("P5"));

			dataI.mPic = csG.getString(csG.getColumnIndex("PIC"));
			//原產國
			dataI.mCountry = getCountryName(db, csG.getString(csG.getColumnIndex("COUNTRY")));
			dataI.mYear = csG.getString(csG.getColumnIndex("UNIT2"));
	}
		csG.close();
	}
    /**
     * This lookup and the colour and country lookups below return their input unchanged when no
     * row matches.
     */
    private String getGoodsTypeName(SQLiteDatabase db, String aQ) {
		String typeName = aQ;
		String SQL = "select GOODTYPE from qc_type where _ID=?";
		Cursor cst = db.rawQuery(SQL, new String[] { String.valueOf(aQ) });
		if (cst.getCount() > 0) {
			cst.moveToFirst();
			typeName = cst.getString(0);
		}
		cst.close();
		return typeName;
	}
    private String getColorName(SQLiteDatabase db, String aQ) {
		String colorName = aQ;
		String SQL = "select TXT from qc_color where NO=?";
		Cursor cst = db.rawQuery(SQL, new String[] { String.valueOf(aQ) });
		if (cst.getCount() > 0) {
			cst.moveToFirst();
			colorName = cst.getString(0);
		}
		cst.close();
		return colorName;
	}
    private String getCountryName(SQLiteDatabase db, String aQ) {
		String countryName = aQ;
		String SQL = "select NAME from qc_country where _ID=?";
		Cursor cst = db.rawQuery(SQL, new String[] { String.valueOf(aQ) });
		if (cst.getCount() > 0) {
			cst.moveToFirst();
			countryName = cst.getString(0);
		}
		cst.close();
		return countryName;
	}

    /**********************************************************************************************
     * qhead ,qitems 資料匯入
     **********************************************************************************************/
	private boolean startImport() {
         // Writes one qitems row per staged row, then one qhead row with the totals. It returns
         // true after the header insert, and false when no rows are staged for the file.
         boolean succes = false;
       
		double asum=0;
		double bsum=0;
		double costs=0;
		double inc = 0;
		double mic = 0;
		double atot = 0;
        
		SQLiteDatabase db = Utilis.getDB(DataImports.this);
		String SQL = "select CSV_NAME,GOODSNO,COLOR,SIZE,UNIT,PRICE from zansly_csv where CSV_NAME=?";
		Cursor cs = db.rawQuery(SQL, new String[] { csvFileName });
        if (cs.getCount() > 0) {
    	   dataH = new PItemData();
    		
    		dataH.mUser = cust_no;
    		if (myKind !=10)
    		   dataH.mUsername = getdeptF(cust_no, 0).substring(getdeptF(cust_no, 0).indexOf("/") + 1);
    		else
    		   dataH.mUsername = getdeptF(cust_no, 1).substring(getdeptF(cust_no, 1).indexOf("/") + 1);
    		dataH.nTrade = cust_tradetype;
    		dataH.mDeptno = mDept;
    		dataH.nID = 0;
    		dataH.mTR = mKind;
    		dataH.mKind = mKind;
    		// The form number series is the kind's first digit: 1 for 10, 2 for 20/21, 3 for
    		// 30/31.
    		dataH.mFno = Utilis.getNFormno(DataImports.this, mKind.substring(0, 1));  //產單號
    		dataH.mFormdate = DateUtil.getCurrentDateDb();
    		dataH.mTime = DateUtil.getSystemTime().substring(2, 14);
    		dataH.mBankname = deptStr[0]+ deptStr[1];   
    		// Rate, bank and clerk name come from INIH settings at index kind/10, which is 1, 2 or
    		// 3.
    		dataH.dRate = Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE", (myKind / 10)));   //匯率
    		dataH.mBankno = Utilis.getIni(this, "INIH", "BANK", (myKind / 10));
    		dataH.mEmpid = "匯入";
    		dataH.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME", (myKind / 10)); 
    		dataH.mIsconfirm ="N";
    		dataH.mIscheck = "N";
    		dataH.mHandno = "+0";
    		// 以下為0
    		dataH.mOrddate = "";
    		dataH.mFinedate = "";
    		dataH.dOrdcash =0;
    		dataH.dOrdcard =0;
    		dataH.dCash = 0;
    		dataH.dCard = 0;
    		// 以下為0
    		dataH.dAtot = 0;
    		dataH.dAsum =0;
    		dataH.dBsum = 0;
    		dataH.dCosts = 0;
    		dataH.dTuresum = 0;
    		dataH.dDismoney = 0;
    		dataH.dAtm = 0;
    		dataH.dTrcash = 0;
    		dataH.mhPs =csvFileName;
    		dataH.mhPs1 = "";
    		dataH.mhPs2 = "";
    		//以下為統計用故為0
    		dataH.dInc=0;
    		dataH.dMic=0;
    		
			while (cs.moveToNext()) {
				double aunit = cs.getDouble(4);

		        dataI = new PItemData();
		        
				// Fills dataI from qdetail for this row; dataI was just replaced, so nothing
				// carries over from the previous row.
				getGoodsF(db, cs);

				dataI.dUnit = 0;
				// Units land in the column of the document family: UNIT10 for purchases, UNIT20
				// for shipments and transfers, UNIT30 for sales; the other columns get 0.
				switch (myKind) {
				case 10:
					dataI.dUnit10 = aunit;
					dataI.dUnit20 = 0;
					dataI.dUnit30 = 0;
					dataI.dUnit40 = 0;
					break;
				case 20:
					dataI.dUnit10 = 0;
					dataI.dUnit20 = aunit;
					dataI.dUnit30 = 0;
					dataI.dUnit40 = 0;
					break;
				case 21:
					dataI.dUnit10 = 0;
					dataI.dUnit20 = aunit;
					dataI.dUnit30 = 0;
					dataI.dUnit40 = 0;

					break;

				case 30:
					dataI.dUnit10 = 0;
					dataI.dUnit20 = 0;
					dataI.dUnit30 = aunit;
					dataI.dUnit40 = 0;
					break;
				case 31:
					dataI.dUnit10 = 0;
					dataI.dUnit20 = 0;
					dataI.dUnit30 = aunit;
					dataI.dUnit40 = 0;
					break;
				}

  		  dataI.dUnitprice = cs.getDouble(5);
				dataI.dRateprice = 0;
				dataI.dRealsum = 0;
				
				// Line subtotal is price times units passed through Utilis.dedb with
				// decimalPlaces.
				dataI.dsubprice = Utilis.dedb(cs.getDouble(5) * cs.getDouble(4),decimalPlaces);
				
				// Header totals: asum and bsum both hold the sum of subtotals, atot the net units,
				// inc the units of non-negative lines, mic the units of negative lines, and costs
				// the sum of ACOST.
				asum=asum +Utilis.dedb(cs.getDouble(5) * cs.getDouble(4),decimalPlaces);
				bsum = asum;
				if(cs.getDouble(4)>=0) inc = inc +cs.getDouble(4);
				if(cs.getDouble(4)<0) mic = mic +cs.getDouble(4);
				costs=costs+dataI.dAcost;
				atot=atot+cs.getDouble(4);
				
				dataI.mTime = DateUtil.getSystemTime().substring(2, 14);
				dataI.mColor = cs.getString(2);
				dataI.mSize = cs.getString(3);
				dataI.mUnit1 = getColorName(db, cs.getString(2));
				dataI.mPS = "";
				ContentValues value = new ContentValues();

				// Each item row copies the header's identity and party fields and shares FORMNO
				// with the qhead row written after the loop.
				value.put("ID", dataH.nID);
				value.put("TR", dataH.mTR);
				value.put("QKIND", dataH.mKind);
				value.put("FORMNO", dataH.mFno);
				value.put("HANDNO", dataH.mHandno);
				value.put("FORMDATE", dataH.mFormdate);
				value.put("CREATEDATETIME", dataH.mTime);
				value.put("ISCONFIRM", dataH.mIsconfirm);
				value.put("ISCHECK", dataH.mIscheck);
				value.put("EMPID", "匯入");
				value.put("EMPNAME", dataH.mEmpname);
				value.put("USER", dataH.mUser);
				value.put("USERNAME", dataH.mUsername);
				value.put("TRADETYPE", dataH.nTrade);
				value.put("DEPTNO", dataH.mDeptno);
				value.put("GOODSNO", dataI.mGoodsNo);
				value.put("GOODSNOS", dataI.mGoodsNos);
				value.put("SOURCENO", dataI.mSourceNo);
				value.put("UNIT1", dataI.mUnit1);
				value.put("UNIT2", dataI.mUnit2);
				value.put("UNIT", dataI.mOrddate);
				value.put("UNITPRICE", dataI.dUnitprice);
				value.put("DISCOUNT", 100);
				value.put("ACOST", dataI.dAcost);
				value.put("RATE", dataI.dRate);
				value.put("RATEPRICE", 0);
				value.put("REALSUM",  dataI.dCosts);
				value.put("SUBPRICE", dataI.dsubprice);
				value.put("P0", dataI.dP0);
				value.put("P1", dataI.dP1);
				value.put("P2", dataI.dP2);
				value.put("P3", dataI.dP3);
				value.put("P4", dataI.dP4);
				value.put("P5", dataI.dP5);

				value.put("COLOR", dataI.mColor);
				value.put("SIZE", dataI.mSize);
				value.put("ORDDATE", dataI.mOrddate);
				value.put("FINEDATE", "0");
				value.put("BATCH", dataI.mBatch);
				value.put("SUPPLY", dataI.mSupply);
				value.put("GOODSTYPE", dataI.mGoodsType);
				value.put("GOODSNAME", dataI.mGoodsName);
				value.put("COLORS", dataI.mColors);
				value.put("SIZES", dataI.mSizes);
				value.put("UNIT10", dataI.dUnit10);
				value.put("UNIT20", dataI.dUnit20);
				value.put("UNIT30", dataI.dUnit30);
				value.put("UNIT40", dataI.dUnit40);
				value.put("PIC", dataI.mPic);
				value.put("PS", "匯");
				value.put("SEASON", "" + dataI.nSeason);
				value.put("COUNTRY", dataI.mCountry);
				value.put("YEAR", dataI.mYear);
				db.insert("qitems", null, value);

			}

			ContentValues value = new ContentValues();

			value.put("TR", dataH.mTR);
			value.put("ID", dataH.nID);
			value.put("QKIND", dataH.mKind);
			value.put("FORMNO", dataH.mFno);
			// HANDNO joins the unit totals as text: units 5 and -2 give inc 5.0 and mic -2.0,
			// hence "+5.0-2.0"; with no negative lines it is "+5.0".
			if(mic<0)
			   value.put("HANDNO", "+" + inc +mic);
			else    
			   value.put("HANDNO", "+" + inc);
			value.put("FORMDATE", dataH.mFormdate);
			value.put("CREATEDATETIME", dataH.mTime);
			value.put("ISCONFIRM", dataH.mIsconfirm);
			value.put("ISCHECK", dataH.mIscheck);
			value.put("ISLIST", "");

			value.put("EMPID", dataH.mEmpid);
			value.put("EMPNAME", dataH.mEmpname);

			value.put("USER", dataH.mUser);
			value.put("USERNAME", dataH.mUsername);
			value.put("TRADETYPE", dataH.nTrade);
			value.put("DEPTNO", dataH.mDeptno);
			// 現金收據
			value.put("ORDCASH", dataH.dOrdcash);
			// 刷卡(未達)
			value.put("ORDCARD", dataH.dOrdcard);
			// 現金收據
			value.put("CASH", dataH.dCash);
			// 刷卡
			value.put("CARD", dataH.dCard);

			value.put("ATOT", atot);
			value.put("ORDDATE", dataH.mOrddate);
			value.put("FINEDATE", dataH.mFinedate);

			value.put("ASUM", asum);
			value.put("BSUM", bsum);
			value.put("BILLRATE", 1);
			value.put("COSTS", costs);
			// TURESUM gets the same cost total as COSTS.
			value.put("TURESUM", costs);

			value.put("DISMONEY", 0);
			value.put("BANKNO",  dataH.mBankno);
			value.put("BANKNAME",  dataH.mBankname);
			value.put("ATM", dataH.dAtm);
			value.put("ATMDATE", dataH.mAtmdate);
			value.put("TRCASH", dataH.dTrcash);
			value.put("PS", dataH.mhPs);
			value.put("PS1", dataH.mhPs1);
			value.put("PS2", dataH.mhPs2);
			db.insert("qhead", null, value);
			succes = true;
		}
       cs.close();
	   db.close();
	   return succes;
	}

    /**********************************************************************************************
     * 暫存檔
     **********************************************************************************************/
    private int startIniDb(Context context, String csv_fn) {
    	
		// Creates both staging tables if absent, counts the raw lines already staged for this
		// file, and deletes rows of every other file, so afterwards both tables hold only this
		// file's data.
		int total_rec = 0;
		SQLiteDatabase db_csv  = Utilis.getDB(context);
        // zansly_csvs keeps each accepted line as read; zansly_csv holds the totals per goods,
        // colour, size and price that the list, the edits and the import use.
        String SQL_INI = " CREATE TABLE  IF NOT EXISTS zansly_csvs ( "+
                "CSV_NAME       VARCHAR( 80 ), "+
                "GOODSNO       VARCHAR( 20 ), "+
			    "COLOR       VARCHAR( 4 ), "+
                "SIZE       VARCHAR( 8 ), "+
			    "UNIT             DOUBLE , "+
                "PRICE             DOUBLE)";
        db_csv.execSQL(SQL_INI);
        SQL_INI = " CREATE TABLE  IF NOT EXISTS zansly_csv ( "+
                "CSV_NAME       VARCHAR( 80 ), "+
                "GOODSNO       VARCHAR( 20 ), "+
			    "COLOR       VARCHAR( 4 ), "+
                "SIZE       VARCHAR( 8 ), "+
			    "UNIT             DOUBLE , "+
                "PRICE             DOUBLE)";
        db_csv.execSQL(SQL_INI);
		// 計算條數
		SQL_INI = " select * from zansly_csvs where CSV_NAME=?";
		Cursor cs = db_csv.rawQuery(SQL_INI, new String[] { csv_fn });
		// The count is of raw lines, not totals; two lines for the same item count 2.
		if (cs.getCount() > 0) {
			total_rec = cs.getCount();
		}

        String[] args = new String[]{csv_fn};  
		// 清空其他檔案的資料
		db_csv.delete("zansly_csv","CSV_NAME<>? ",args);
		db_csv.delete("zansly_csvs","CSV_NAME<>? ",args);
		if (cs != null) cs.close();
		db_csv.close();
		return total_rec;
    }

    /**********************************************************************************************
     * 讀取 CSV
     **********************************************************************************************/
	private void firstInsertCSV(Context context,String csv_fn,int mode) {
		// Mode 1 parses the file when it exists; mode 0, or a missing file, only lists what is
		// already staged.
		if (mode==1){
         File localFile = new File(csv_fn);
           if (localFile.exists()) {
		      SQLiteDatabase db = Utilis.getDB(context);
		      // The file is decoded as UTF-8.
		      final String encodout = "UTF8";
		      Reader in = null;
		      FileInputStream fis = null;
		      StringBuffer buffers = new StringBuffer();
		      int ch = 0;
			  int sepaK =-1;  //分隔代號
			  String[] sepa=new String[]{",", ";","\t"};  //分隔符號
			  String[] arrayField = null;

				try {
					fis = new FileInputStream(localFile);
					InputStreamReader isr = new InputStreamReader(fis,encodout);
					in = new BufferedReader(isr);
					String fields="";
					// Reads one character at a time, and a line is handled only once the buffer
					// holds "\r\n". The input therefore needs CRLF line endings, and text after
					// the last CRLF is not imported.
					while ((ch = in.read()) > -1) {
						buffers.append((char)ch);
						 if (buffers.toString().indexOf("\r\n") < 0) continue;
						 // The line without its trailing CRLF.
						 fields = buffers.toString().substring(0,buffers.toString().length()-2);
						 // 判斷分隔符號
						 if (sepaK <0){
							 if(fields.indexOf(sepa[0])>=2)
							 { sepaK =0;}
							 else
								if(fields.indexOf(sepa[1])>=2)
					         	{ sepaK =1;}
					         	else
					         	if(fields.indexOf(sepa[2])>=2)
					         	 { sepaK =2;}
						 }  
						 //判斷 數量不為0,單價大於0
						 if (sepaK >=0 ){
							 // Fields are code, units and price; split drops trailing empty
							 // fields.
							 arrayField = fields.toString().split(sepa[sepaK]);
						 		 // A line is skipped when it has fewer than three fields, a quantity
						 		 // of 0, or a price of 0 or below. Negative quantities pass and
						 		 // are later counted apart in mic.
						 		 if(arrayField.length <3
						 			|| Utilis.toDouble(arrayField[1])==0
									|| Utilis.toDouble(arrayField[2])<=0
							        )
						 		   {
						 			 buffers.delete(0, buffers.toString().length());
						 			 continue;
						 		    }
						 	}
						 else
						 {
							 // 尚無分隔符號的列略過
							 buffers.delete(0, buffers.toString().length());
							 continue;
						 }
						// Code parsing: "A1-01-M" gives goods A1, colour 01, size M; "A1-01" gives
						// A1, 01, F; no hyphen, or a single leading one, leaves goods empty with
						// colour 00 and size F; "A-B-C-D" gives goods A, colour B-C, size D.
						String DGOODS="";
						String DCOLORNO="00";
						String DSIZES="F";
						if (arrayField[0].indexOf("-") == arrayField[0].lastIndexOf("-"))
						{
						  if(arrayField[0].indexOf("-")>0)
						  {
						   DGOODS = arrayField[0].substring(0,arrayField[0].indexOf("-")); 
						   DCOLORNO =arrayField[0].substring(arrayField[0].indexOf("-")+1).trim();
						   DSIZES ="F";
						  	}
						}
						else
						  {
							  DGOODS = arrayField[0].substring(0,arrayField[0].indexOf("-")); 
							  DCOLORNO =arrayField[0].substring(arrayField[0].indexOf("-")+1,arrayField[0].lastIndexOf("-"));
							  DSIZES = arrayField[0].substring(arrayField[0].lastIndexOf("-")+1).trim(); 
						   }
						ContentValues value = new ContentValues();
						value.put("CSV_NAME", csv_fn);
						value.put("GOODSNO", DGOODS);
						value.put("COLOR", DCOLORNO);
						value.put("SIZE", DSIZES);
						value.put("UNIT",  Utilis.toDouble(arrayField[1]));
						value.put("PRICE",  Utilis.toDouble(arrayField[2]));
						// Stores the raw line, then empties the buffer for the next line.
						db.insert("zansly_csvs", null, value);
						buffers.delete(0, buffers.toString().length());
					}
					
					// Totals raw lines per goods, colour, size and price: "A1-01-M,2,100" and
					// "A1-01-M,3,100" become one row of 5 at 100, while a line at 120 stays
					// separate. CSV_NAME is taken ungrouped because startIniDb has already removed
					// other files' rows.
					String SQL = "insert into zansly_csv (CSV_NAME,GOODSNO,COLOR,SIZE,UNIT,PRICE )";	
					SQL =SQL+
					" select a.CSV_NAME,a.GOODSNO,a.COLOR,a.SIZE,sum(a.UNIT),a.PRICE from zansly_csvs as a "+
					"group by a.GOODSNO,a.COLOR,a.SIZE,a.PRICE";
					db.execSQL(SQL);
					
				} catch (FileNotFoundException e) {
					// Read errors only print a stack trace. Lines staged before the error remain
					// in zansly_csvs, the totalling step is skipped, and the list is still rebuilt
					// below.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				// Rebuilds the list from zansly_csv after parsing.
				makeData(context,csv_fn);
                return; 
		      }
	  }
		makeData(context,csv_fn);
	}


	
	/*****************************************************************************
	 * 取得指定商品的色號/尺碼細節內容
	 *****************************************************************************/
	public String[] getDetail(Context context,SQLiteDatabase db,String aGoods,String aColno,String aSize) {
		// Returns goods number, name, colour code, colour name, size and picture path from the
		// qdetail row with the highest BATCH, or null when the goods is unknown.
		String[] lists = null;
		StringBuffer lst = new StringBuffer();
		String SQL = "select  GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE,PIC from qdetail where GOODSNO=? order by BATCH desc limit 1";
		Cursor cs = db.rawQuery(SQL, new String[] { String.valueOf(aGoods) });
		if (cs.getCount() > 0) {
			cs.moveToFirst();

			// Colour codes and names are parallel lists split on the full-width comma, so a code's
			// name sits at the same index; an unmatched code gets "混色".
			String[] mColno = cs.getString(2).split("，");
			String[] mCol = cs.getString(3).split("，");
			int loc = -1;
			for (int i = 0; i < mColno.length; i++) {
				if (mColno[i].equalsIgnoreCase(aColno)) {
					loc = i;
					break;
				}
			}
			String aColorname = "混色";
			if (loc >= 0)
				aColorname = mCol[loc];

			loc = -1;
			// Sizes are split on the ASCII comma; a size not in the list becomes "F".
			String[] mSiz = cs.getString(4).split(",");
			for (int i = 0; i < mSiz.length; i++) {
				if (mSiz[i].equalsIgnoreCase(aSize)) {
					loc = i;
					break;
				}
			}
			String aTrueSize = "F";
			if (loc >= 0)
				aTrueSize = mSiz[loc];

			lst.append(aGoods + "!&!" //欄1
					+ cs.getString(1) + "!&!"   //欄2
					+ aColno + "!&!"            //欄3
					+ aColorname + "!&!"        //欄4
					+ aTrueSize + "!&!"         //欄5
					+ cs.getString(5));         //欄6
			 // Limit -1 keeps empty trailing fields such as an empty picture path, so the array
			 // has the six entries makeData indexes.
			 lists = lst.toString().split("!&!", -1);
		}
		if (cs != null) cs.close();
		return lists;
	}

	  

    //清單資料結構
    public class RepData {
		/**
		 * Display text of one list entry; makeData stores the goods number in both iFormdate and
		 * iGoods.
		 */
		public String iFormdate;
		public String iCompany; //件數
		public String iPic;
		public String iUnit2;
		public int iSort;
		public String iGoods; //商品
		public String iName; //品名
		public String iMoney;//單價
		/**
		 * Holds "colourCode/colourName".
		 */
		public String iCountry;  //顏色
		/**
		 * Size resolved by getDetail; chkItems uses it as the SIZE key.
		 */
		public String iNumber;   //尺碼
		public String iImpo;     //小計
	}
    
    private class ReportAdapter extends BaseAdapter {

		/**
		 * Filled and cleared directly by makeData, which then calls notifyDataSetChanged.
		 */
		public LinkedList<RepData> mList;
		private LayoutInflater mInflater;
		/**************************************
		 * 建構子，幫忙變數初始化
		 *************************************/
		public ReportAdapter(Context context) {
	    	
			// 設定初始為0
			mList = new LinkedList<RepData>();
			// 設定輔助 inflater
			mInflater = LayoutInflater.from(context);
		}

		/**************************************
		 * 傳進 Position 位置，從清單取出第 Position 物件
		 *************************************/
		public RepData getData(int Position) {
			return (RepData) mList.get(Position);
		}

		/**************************************
		 * 回傳清單裡的物件個數
		 *************************************/
		public int getCount() {
			return mList.size();
		}

		/**************************************
		 * 傳進 Position 位置，從清單取出第 Position 物件
		 *************************************/
		public Object getItem(int position) {
			return mList.get(position);
		}

		/**************************************
		 * 固定回傳 0
		 *************************************/
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles rows through a ViewHolder kept in the view tag, so findViewById runs only when
		 * a new row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// 這個東西會記住上一次convertView是啥
			ViewHolder holder;

			// 如果裸露的View是空的，就去fill一個起來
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

			} else
				holder = (ViewHolder) convertView.getTag();

			
			DecimalFormat df = new DecimalFormat("0.00");
			RepData data = (RepData) mList.get(position);

			// The picture is loaded through Utilis.getLimitBitmap with limits of 80 by 80.
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic, 80, 80));
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textMoney.setText(data.iMoney);
			holder.textNumber.setText(data.iNumber);
			holder.textImpo.setText(data.iImpo);
            return convertView;
		}
		private class ViewHolder {
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textName;
			TextView textMoney;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
			TextView textImpo;
		}
	}


	// 自訂物件
	class MainClick implements Button.OnClickListener {
		@Override
		public void onClick(View v) {

			// Kind buttons set mKind/myKind, mDept, cust_no, labels and field clickability, then
			// call resetButton. Field taps open the matching picker, and the tool and exit buttons
			// ask to confirm importing or leaving.
			int id = v.getId();
			Utilis.runVibrate(DataImports.this);
			switch (id) {

			// Sale: chain mode gives kind 31 with the stock field locked; otherwise kind 30 with
			// both fields open. Both start from deptStr[0] with party tradeUser[2].
			case R.id.RB_3031:
			      mDept = deptStr[0];
				  HIname = "銷貨單" ;
				  if(aPart==1)
				  {
					    mKind= "31"; mDept=deptStr[0]; 
				        HIkind = "門市" ; 
				        isIn = false;
				    	isOut = true;
				  }
				  else
				  {
					    mKind= "30"; mDept=deptStr[0];
					    HIkind = "總倉/門市" ; 		
					    isIn = true;
				    	isOut = true;
				  }
			      myKind = Utilis.toInt(mKind);
			      cust_no = tradeUser[myKind/10-1];
				  msgTitle = "文件 : " + (csvFileName.substring((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utilis.getIni(DataImports.this, "SYS", "BACKOUT", 5)).length() + 1))   +" 匯入" + HIname;
			      resetButton(id);
		
				break;
			// Vendor purchase into the head warehouse, with tradeUser[0] as the default vendor.
			case R.id.RB_10: // 按鈕按下後的事情
				mDept=deptStr[5];
 			    HIname = "廠商進貨單";
        	    mKind = "10";
 			    myKind = Utilis.toInt(mKind);
 			    cust_no = tradeUser[0];
 				msgTitle = "文件 : " + (csvFileName.substring((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utilis.getIni(DataImports.this, "SYS", "BACKOUT", 5)).length() + 1))  + " 匯入" + HIname;
 				HIkind = "總倉" ;
 				isIn = false;
			    isOut = true;
 				resetButton(id);
		
			    break;
			case R.id.RB_20: // 按鈕按下後的事情
				 // Shipment from the head warehouse; in chain mode the party is fixed to this
				 // unit's own department and both fields are locked.
				 if (aPart==0)
				 {
 	               mDept = deptStr[5];
			       HIname = "門市出貨單"; 
	                     cust_no = tradeUser[1]; 
			    	isIn = false;
			    	isOut = true;
				  }
				 else
				 {   mDept = deptStr[5];
				     HIname = "門市出貨單";
				     cust_no = deptStr[0];
				     isIn = false;
					 isOut = false;
				 }
				 mKind = "20";
				 myKind = Utilis.toInt(mKind);
				 HIkind = "總倉" ;
 				 EditText edtInDept = (EditText) findViewById(R.id.edit_inDept);
				 edtInDept.setClickable(isIn);
       			 msgTitle = "文件 : " + (csvFileName.substring((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utilis.getIni(DataImports.this, "SYS", "BACKOUT", 5)).length() + 1))  + " 匯入" + HIname;
       			 resetButton(id);	
				break;
			case R.id.RB_21: // 按鈕按下後的事情
				 // Transfer: in single mode the stock department is tradeUser[1] and the party
				 // field shows the prompt text until a store is picked; in chain mode the stock
				 // department is the own department and the party is tradeUser[1].
				 if (aPart==0)
				 {
                   
	 	           mDept = tradeUser[1];
	 	           HIname = "門市轉貨單";
	 	           cust_no = "請選擇轉貨對象";
				   isIn = true;
				   isOut = true;
				    
				  }
				 else
				 {
	 	           mDept = deptStr[0];
	 	           HIname = "門市轉貨單";
				   cust_no = tradeUser[1]; 
				   isIn = false;
				   isOut = true;
				  }
				 HIkind = "門市" ;
 			     mKind= "21";
 			     myKind = Utilis.toInt(mKind);
 			     msgTitle = "文件 : " + (csvFileName.substring((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Utilis.getIni(DataImports.this, "SYS", "BACKOUT", 5)).length() + 1))  + HIname;
 			     resetButton(id);
				
		    	break;
			case R.id.btn_tool: // 按鈕按下後的事情  彈出對話窗,確認匯入
				showImport1Dialog();
                break;
			case R.id.btn_exit:
				// Only choice 0 leaves. Staged rows stay in the tables, so reopening the same file
				// finds them and offers to reload.
				DialogUtilis.showDialog(DataImports.this, "是否放棄匯入?", -1, new String[] { "放棄", "繼續" }, new IDialog() {
					@Override
					public void onDialogFinish(int pos, String choice) {
						switch (pos) {
						case 0:
							finish();
							break;
						}
					}
				});
				break;

            case R.id.edit_outDept:
				// Party pickers: sales open QCustff under QCUSTFF, vendor purchases open Qfactff,
				// and shipments (single mode only) and transfers open QCustff under QDEPTFFF.
				if (myKind == 30 || myKind == 31)
				{	
						// 跳至客戶資訊頁面
					Intent intents = new Intent();
					intents.putExtra("qcustf_qkind", myKind);
					intents.putExtra("qcustf_mode", 0);
					intents.putExtra("qcustf_key", "");
					intents.putExtra("pos_dept",  mDept);
					intents.setClass(DataImports.this, QCustff.class);
					startActivityForResult(intents, RESULT_QCUSTFF);
				}
				else if (myKind == 10)//10的話是廠商   
				{  
					Intent intents = new Intent();
					intents.setClass(DataImports.this, Qfactff.class);
					intents.putExtra("mode", 1);
					intents.putExtra("countryid", 0);
					startActivityForResult(intents, RESULT_QFACT);
				}
				else if (myKind == 20)
				{   
					
					if(aPart == 0)
					{
						// 跳至客戶資訊頁面
					Intent intents = new Intent();
					intents.putExtra("qcustf_qkind", myKind);
					intents.putExtra("qcustf_mode", 0);
					intents.putExtra("qcustf_key", "");
					intents.putExtra("pos_dept", mDept);
					intents.setClass(DataImports.this, QCustff.class);
					startActivityForResult(intents, RESULT_QDEPTFFF);
					}
				}
				else if (myKind == 21)
				{   

					// 跳至客戶資訊頁面
					Intent intents = new Intent();
					intents.putExtra("qcustf_qkind", myKind);
					intents.putExtra("qcustf_mode", 0);
					intents.putExtra("qcustf_key", "");
					intents.putExtra("pos_dept", mDept);
					intents.setClass(DataImports.this, QCustff.class);
					startActivityForResult(intents, RESULT_QDEPTFFF);
			    	
				}
				break;
            case R.id.edit_inDept:
				// Stock-side picker: in single mode, sales pick among stores (qkind 20) starting
				// from the head warehouse; transfers pick with the current party passed as
				// pos_dept; other cases do nothing.
				if (aPart == 0 && (myKind == 30 || myKind == 31))
				{	
						// 跳至客戶資訊頁面
					Intent intents = new Intent();
					intents.putExtra("qcustf_qkind", 20);
					intents.putExtra("qcustf_mode", 0);
					intents.putExtra("qcustf_key", deptStr[5]);
					intents.putExtra("pos_dept", deptStr[5]);
					intents.setClass(DataImports.this, QCustff.class);
					startActivityForResult(intents, RESULT_QDEPTFF);
				}
				else if (myKind == 21)
				{   

					// 跳至客戶資訊頁面
					Intent intents = new Intent();
					intents.putExtra("qcustf_qkind", 21);
					intents.putExtra("qcustf_mode", 0);
					intents.putExtra("qcustf_key", "");
					intents.putExtra("pos_dept", cust_no);
					intents.setClass(DataImports.this, QCustff.class);
					startActivityForResult(intents, RESULT_QDEPTFF);
			     	
				}
				else if (aPart == 1 ||myKind == 20)
				{  }
				break;

			}
		}
	}
}
