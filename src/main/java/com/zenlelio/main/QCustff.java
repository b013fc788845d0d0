/*
 * Shows the qcust rows of one kind from the local SQLite database as a list, and lets the user
 * search them, open the QCust editor, delete rows, export CSV files, print unpaid-balance reports,
 * send SMS or email lists, print labels and fetch trade totals from a server. onCreate resolves
 * the kind and department from intent extras and split ini strings, runs the first query and hands
 * the cursor to updateListView, which rebuilds main_list and the adapter. Later taps read
 * main_list at intItemSelected and store the chosen key in edno, which the dialog listeners
 * mListener1, mListener2 and mListener3 then act on. Server work runs on plain threads that post
 * the raw response to mHandlerSUM1 or mHandlerSUMreport on the main thread. Exports share the
 * Bufstr buffer, which each path clears before filling and outPut_bufStr writes to myFilePath.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlelio.adapter.MyAdapter1;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.CustActivity;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewC;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.HttpPostHelper;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QRep_02;
import com.zenlelio.lib.Qsms_one;
import com.zenlelio.lib.SocketAsyncTask;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QCustff extends Activity {
    /**
     * Message code that the getSum and getCloudReport worker threads use when posting the server
     * response to their handlers.
     */
    protected static final int REFRESH_DATA = 0x000001;
    /**
     * Option-menu item ids are consecutive from Menu.FIRST, and onCreateOptionsMenu and
     * onOptionsItemSelected both switch on these values.
     */
    private static final int MENU_ADD = Menu.FIRST;
    private static final int MENU_SMS = Menu.FIRST+1;
    private static final int MENU_MAIL = Menu.FIRST+2;
    private static final int MENU_QCUSTF = Menu.FIRST+3;
    private static final int MENU_LISTALL = Menu.FIRST+4;
    private static final int MENU_MAP = Menu.FIRST+5;
    /**
     * Static, so every instance shares it; onCreate loads it from deptStr[4]. When it is non-zero
     * the export button and the delete item do nothing, and askPSWD may ask for a password.
     */
    private static int PSWD = 0;
    /**
     * Each ini value is one string split on "!&!"; element 0 is the company heading on the
     * unpaid-balance printout, and the whole array is passed to startPostPrint.
     */
    private String[] compStr = Utilis.getIni(this, "USER", "COMPANY", 9).split("!&!");
    /**
     * Indexed by each row's TRADETYPE column in updateListView, so every stored TRADETYPE must be
     * a valid index; onCreate may copy element 3 over element 2.
     */
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
    /**
     * Shown on the UI thread by getSum and getCloudReport and dismissed in their worker thread's
     * finally block.
     */
    public ProgressDialog myDialog = null;
    private EditText edSearch01;
    private ListView mListView;
    Bundle bundle;
    private ImageButton mImageBt_search,mImageBt_callback;
    private Button mBtn_photo,mBtn_exit,mBtn_sms,mBtn_email,mBtn_new;
    private MyAdapter1 mMyAdapter;
    /**
     * Request code for the QCust editor; onActivityResult reloads or returns the edited key.
     */
    private final int RESULT_QCUST = 5555;
    /**
     * Request code for GalleryViewO; any result starts a DBCloud history sync.
     */
    private final int RESULT_GALLERYO = 5566;
    
    
    
    /**
     * The kind rounded down to tens as text, e.g. nKind 31 gives "30"; it is compared with the TR
     * column, and its first character selects QKIND prefixes in qhead queries.
     */
    String mKind = null;
    /**
     * 1 for the all-rows report and 2 for the unpaid report; it is sent to the server as MODE and
     * later picks the CSV header in mHandlerSUMreport.
     */
    int count,reportMode = 1;

    private String sepa = "\r\n";
    /**
     * The title uses element nKind/10 - 1, so nKind 31 reads element 2; nKind must be at least 10
     * and nKind/10 no larger than the array length.
     */
    private final String[] pKind = Utilis.getIni(this, "SYS","CKIND",9).split("!&!");
    /**
     * Element 0 "1" enables server sums on item click, element 6 "1" sets bPart, and element 8 "2"
     * enables the password prompt in askPSWD.
     */
    private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
    /**
     * Elements 0 and 5 are department codes compared to set aPart and to exclude rows, element 4
     * feeds PSWD; mDept starts as element 0 but onCreate replaces it.
     */
    private final String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
    /**
     * Element 3 becomes mCloud, element 4 "1" swaps trade labels, and element 5 becomes ORS.
     */
    private final String[] dept_sendStr = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split("!&!");
    /**
     * Choices in the export dialog; their positions are the nID values handled in the dialog
     * callback, so the order must stay in step with its switch.
     */
    private String[] MenuOpt = {"畫面的資料","所有的會員資料(含交易業績件數)","未結清的會員資料","[列印]未結清的會員資料","返回"};
    /**
     * Same positions as MenuOpt, used for kinds 40 and 41.
     */
    private String[] Menu40Opt = {"畫面的資料","所有的櫃員資料(含交易業績件數)","未結清的櫃員資料","[列印]未結清的櫃員資料","返回"};
    /**
     * Used for kinds 20 and 21; only position 0 exports, since the callback handles positions 1
     * and 2 only for the other kinds.
     */
    private String[] Menu20Opt = {"畫面的資料","返回"};
    private String edna,edno,mDept = deptStr[0];
    int nMode,nKind = 0;
    int isOutput = 0;
    /**
     * Shared export buffer: export cases and mHandlerSUMreport clear it, fill it with CSV text and
     * pass it to outPut_bufStr.
     */
    StringBuffer Bufstr = new StringBuffer();
    /**
     * Running vertical position, in printer units, of the next line of the unpaid-balance
     * printout.
     */
    int Loca = 0;
    int Lgap = 230;
    /**
     * When 1 (IMPORT entry 3), server queries become possible; when 0, delete removes rows instead
     * of marking them STATE '2'.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    /**
     * A value above 0 sends reports to the server when online, and 0 together with aPart 1 limits
     * unpaid reports to the local department.
     */
    int mCloud = Utilis.toInt(dept_sendStr[3]);
    /**
     * Base address built from IMPORT entries 1 and 2 joined with File.separator, which is "/" on
     * Android, so both PHP endpoints below sit under it.
     */
    String clouds = "http://"+Utilis.getIni(this, "SYS", "IMPORT", 1)+File.separator+Utilis.getIni(this, "SYS", "IMPORT", 2)+File.separator;
    /**
     * When 2, the unpaid amount leaves out ORDCASH and ORDCARD and only confirmed-unchecked qhead
     * rows count; any other value also counts checked rows with ISCONFIRM 'N' or 'O' as described
     * per query.
     */
    int ORS = Utilis.toInt(dept_sendStr[5]);
    String uriAPI1 = clouds + "getweb_bsum.php";
    String uriAPIrep = clouds + "getweb_bsumreport.php";
    /**
     * Summary text for the selected row, put in the action dialog title; getSum and the item click
     * reset it to empty first.
     */
    String ResultAum = "";
    String eds2 = "0";
    /**
     * Only bPart has an initializer, but int fields default to 0 anyway. onCreate sets aPart to 0
     * when deptStr[0] equals deptStr[5], else 1, and bPart to 1 when backout[6] is "1".
     */
    int aPart,bPart = 0;
    /**
     * These three lists stay parallel: getCountryData appends id, name and icon together, so one
     * index addresses the same qc_country row in each.
     */
    private ArrayList<String> mCountryList = new ArrayList<String>();
	private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
	private ArrayList<String> mCountryIcon = new ArrayList<String>();

    /**
     * The rows shown in the list, one map per row, in the same order as list positions;
     * updateListView replaces the whole list, so positions from click listeners index straight
     * into it.
     */
    private List<HashMap<String,Object>> main_list = new ArrayList<HashMap<String,Object>>();
    String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    String pathName = "/ZenleLio/cualbun";  
    /**
     * Every CSV export overwrites this one file before sharing it.
     */
    String myFilePath = SD_PATH + pathName + "/" +"cust_report.csv";
    
    /**
     * Passed in as "qcustf_mode": NORMAL lists every row of the kind, the other modes search for
     * the passed key, and SEARCHEDGOBACK also returns straight to the caller when a search finds
     * exactly one row.
     */
    public interface QCustfMode {
    	int NORMAL = 0;
        int SEARCH = 1;
        int SEARCHEDGOBACK = 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        switch (requestCode) {

        case RESULT_QCUST:
            if (resultCode == Activity.RESULT_OK) {
               if (dataR.getIntExtra("qcust_modify", 0) == 1) {
            	   edno = dataR.getStringExtra("qcust_key");
            	   
            	   if (nMode == QCustfMode.SEARCHEDGOBACK) {
            		   Intent intentS = new Intent();
            		   intentS.putExtra("qcust_key", edno);
            		   intentS.putExtra("qcust_kind", nKind);
            		   setResult(Activity.RESULT_OK, intentS);
            		   QCustff.this.finish();
            	   } else {
            		   Toast.makeText(QCustff.this, "傳回的客戶代號:" + edno,
                               Toast.LENGTH_SHORT).show();
            		   SQLiteDatabase db = Utilis.getDB(this);
                       StringBuffer mySqlBuf = new StringBuffer();
                       
                       // Same state and TR filter as the list query but restricted to the returned
                       // key; if the row is no longer visible (for example STATE '2'), the list is
                       // left as it was.
                       mySqlBuf.append("select * from qcust " + " where state<>'2'"+" and TR='"+mKind+"'");
                       if (nKind == 31) {
                    	   mySqlBuf.append(" and DEPTNO='"+mDept+"'");
                       }
                       mySqlBuf.append(" and CUSTNO='"+edno+"' order by CUSTNO LIMIT 3000");
                       
                       Cursor maincs = db.rawQuery(mySqlBuf.toString(), null);

                       if (maincs.getCount() > 0) {
                    	   updateListView(QCustff.this, maincs);
                       }
                       maincs.close();
                       db.close();
            	   }
            	   
                }
            }
            break;
            
        case RESULT_GALLERYO:
            // Runs whatever resultCode GalleryViewO returned.
            DBCloud.aa0_aa1_auto_HI(QCustff.this,nKind);
        	break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custf);
        
        PSWD = Utilis.toInt(deptStr[4]);

        // Defaults to 30 when the extra is missing; integer division rounds to tens, e.g. 21 gives
        // mKind "20".
        nKind = this.getIntent().getIntExtra("qcustf_qkind", 30);
        mKind = ""+(nKind/10 * 10);
        nMode = this.getIntent().getIntExtra("qcustf_mode", QCustfMode.NORMAL);
        // May be null; the NORMAL query below reads it when aPart is 0 and nKind is 20, so such a
        // launch must pass "qcustf_key".
        edno = this.getIntent().getStringExtra("qcustf_key");
        
        
        mDept = this.getIntent().getStringExtra("pos_dept");
    	// A missing department or "AAP" returns deptStr[5] as the key with the kind as the String
    	// mKind and finishes; finish() does not leave onCreate, so the rest of this method still
    	// runs.
    	if (mDept == null || mDept.equalsIgnoreCase("AAP")) {
    		aPart = 0;
    		mDept = deptStr[5];
    		Intent intentS = new Intent();
	        intentS.putExtra("qcust_key", mDept);
	        intentS.putExtra("qcust_kind", mKind);
	        setResult(Activity.RESULT_OK, intentS);
    		QCustff.this.finish();
    	} else {
    		// For example deptStr[0] "A01" and deptStr[5] "A01" give aPart 0, while different
    		// codes give 1.
    		aPart = (deptStr[0].equalsIgnoreCase(deptStr[5])) ? 0:1;
    		if (aPart ==1) {
        		// With aPart 1, kind 21 uses the own department deptStr[0], every kind other than
        		// 31 uses deptStr[5], and kind 31 keeps the passed department unless it is "SOS".
        		if (nKind == 21) {
        			mDept = deptStr[0];
        		} else if (nKind != 31) {
        			mDept = deptStr[5];
        		} else if (mDept != null && mDept.equalsIgnoreCase("SOS")) {
        			mDept = deptStr[0];
        		}
        	} else {
        		// With aPart 0, only "SOS" is remapped, to deptStr[5].
        		if (mDept != null && mDept.equalsIgnoreCase("SOS")) mDept = deptStr[5];
        	}
        	bPart = (backout[6].equalsIgnoreCase("1")) ? 1:0;
        	
    	}
    	
    	// Changes the shared tradeStr array, so every row with TRADETYPE 2 shows the label of
    	// entry 3.
    	if (dept_sendStr[4].equalsIgnoreCase("1")) {
    		tradeStr[2] = tradeStr[3];
    	}
        
        
        setTitle(getResources().getText(R.string.app_name).toString()+pKind[nKind/10 - 1]+"流覽");
        
        edSearch01 = (EditText)findViewById(R.id.edSearch2);
        mListView = (ListView)findViewById(R.id.mylistView1);
        
        mImageBt_search = (ImageButton)findViewById(R.id.imageButton21);
        mImageBt_callback = (ImageButton)findViewById(R.id.imageButton22);
        mBtn_photo = (Button)findViewById(R.id.btn_photo);
        mBtn_sms = (Button)findViewById(R.id.btn_sms);
        mBtn_email = (Button)findViewById(R.id.btn_email);
        mBtn_new = (Button)findViewById(R.id.btn_new);
        mBtn_exit = (Button)findViewById(R.id.btn_exit);
        
        // Must run before updateListView, which maps each row's COUNTRY id to an icon through
        // these lists.
        getCountryData(this);
        
        SQLiteDatabase db = Utilis.getDB(this);
        Cursor maincs = null;
        StringBuffer mySqlBuf = new StringBuffer();
        
        // STATE '2' marks a deleted row, so it is excluded; the DEPTNO filter applies only to
        // kinds 30 and 31 with bPart 1.
        if (nMode == QCustfMode.NORMAL) {
        	mySqlBuf.append("select * from qcust");
        	mySqlBuf.append(" where state<>'2'");
        	if ((nKind == 31 || nKind == 30) && bPart == 1) {
        		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
        	}
        	// Hides rows whose CUSTNO equals a department code, unless kind 20 was opened with key
        	// "AA".
        	if (nKind == 21 || (aPart == 0 && nKind == 20 && !edno.equalsIgnoreCase("AA"))) {
        		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
        	}
          	mySqlBuf.append(" and TR='"+mKind+"' "+" order by CUSTNO LIMIT 3000");
          	
          	maincs = db.rawQuery(mySqlBuf.toString(), null);
          	if (maincs.getCount() > 0) {
          		updateListView(this,maincs);
          		maincs.close();
            	db.close();
          	} else {
          		maincs.close();
            	db.close();
            	callQcust(0);
          	}
        } else {
        	// The text watcher is attached further down, so setText here does not trigger a second
        	// search; searched() runs once, and clearing the box afterwards leaves the result list
        	// in place because searched ignores empty text.
        	edSearch01.setText(edno);
        	searched();
        	edSearch01.setText("");
        }
        db.close();
        if (maincs != null) maincs.close();
        
        // Reloads the full list with the current filters; in search modes it shows only the row
        // whose CUSTNO equals edno, which the last tap or edit may have changed.
        mImageBt_callback.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	SQLiteDatabase db = Utilis.getDB(QCustff.this);
                StringBuffer mySqlBuf = new StringBuffer();
                
            	mySqlBuf.append("select * from qcust " +" where state<>'2'");
            	if (nMode == QCustfMode.NORMAL) {
	            	if ((nKind == 31 || nKind == 30) && bPart == 1) {
	            		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
	            	}
	            	// Unlike the first load, this exclusion does not check for key "AA".
	            	if (nKind == 21 || (aPart == 0 && nKind == 20) ) {
	            		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
	            	}
	            	mySqlBuf.append(" and TR='"+mKind+"' "+" order by CUSTNO LIMIT 3000");
            	} else {
            		mySqlBuf.append(" and TR='"+mKind+"' and CUSTNO='"+edno+"' order by CUSTNO LIMIT 3000");
            	}
            	Cursor cs = db.rawQuery(mySqlBuf.toString(), null);

                if (cs.getCount() > 0) {
                	// Resets the remembered position so updateListView scrolls to the first row.
                	intItemSelected = 0;
                	updateListView(QCustff.this,cs);
                }
                db.close();
                cs.close();
            }
        });
        
        edSearch01.setOnKeyListener(new EditText.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                event.getAction();
                // Returning false lets every key reach the EditText unchanged.
                return false;
            }
        });
        // Each change of text runs searched(), so the list follows typing; emptying the box
        // changes nothing.
        edSearch01.addTextChangedListener(watcherSearched);
        // Runs the search for the current text, then clears the box; the cleared box keeps the
        // results because searched skips empty input.
        mImageBt_search.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v) {
                 if (!edSearch01.hasFocusable()) {
                	 edSearch01.setVisibility(View.VISIBLE);
                 }
                 if (edSearch01.length() > 0) {
                     searched();
                     edSearch01.setText("");
                 }
            }
        });
        // Export dialog, only when PSWD is 0; MenuOpt is replaced for kinds 20/21 and 40/41 and
        // keeps that choice for the life of this instance.
        mBtn_photo.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	if (PSWD == 0) {
	            	if (nKind == 40 || nKind == 41) MenuOpt = Menu40Opt;
	                if (nKind == 20 || nKind == 21) MenuOpt = Menu20Opt;
	                // nID is the position chosen from MenuOpt; every case reuses the one database
	                // handle opened here, which is closed after the switch.
	                DialogUtilis.showDialog(QCustff.this, "請選擇輸出的內容", -1, MenuOpt, new IDialog() {
						public void onDialogFinish(int nID, String sValue) {
							SQLiteDatabase db = Utilis.getDB(QCustff.this);
							// Clears any earlier export so cases 0 to 3 start from an empty
							// buffer.
							Bufstr.delete(0, Bufstr.toString().length());
							switch (nID) {
								// Exports list rows whose mobile number starts with "09" as
								// comma-separated lines: CUSTNO, name, mobile, then ADDRESS, EMAIL
								// and BIRTHDAY read from qcust; rows without a matching qcust row
								// are left out.
								case 0:
									if (main_list.size() > 0) {
									      for (int x = 0; x < main_list.size(); x++) {
									    	  HashMap<String, Object> mapm = main_list.get(x);
									    	  // Overwrites the shared edno, so after this loop it
									    	  // holds the key of the last list row.
									    	  edno = (String)mapm.get("tv_no");
									    	  if (mapm.get("tv_mobil") != null && mapm.get("tv_mobil").toString().length()>0
									    			  &&mapm.get("tv_mobil").toString().indexOf("09") == 0) {
									    		  Cursor cs = db.rawQuery("select ADDRESS,EMAIL,BIRTHDAY,CUSTNO from qcust where CUSTNO='"+edno+"'", null);
									    		  if (cs.getCount() > 0) {
									    			  cs.moveToFirst();
									    			  Bufstr.append(cs.getString(3)).append(",").append(mapm.get("tv_name").toString()).append(",").append(mapm.get("tv_mobil").toString()).append(",")
									    			  .append(cs.getString(0)).append(",").append(cs.getString(1)).append(",").append(cs.getString(2)).append("\r\n");
									    		  }
									    		  cs.close();
									    		  
									    	  } 
									      }
									      
										  outPut_bufStr();
		                        	} 
									break;
								// All rows of the kind with trade statistics; runs only for kinds
								// 30/31/40/41, which also keeps position 1 of Menu20Opt from
								// exporting.
								case 1:
									if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41) {
										StringBuffer buf1 = new StringBuffer();
										// Three correlated subqueries per row: latest FORMDATE,
										// sum of BSUM and sum of ATOT from qhead rows of that user
										// that are confirmed or, when ORS is not 2, checked with
										// ISCONFIRM 'N' or 'O'. All three carry the alias allsum,
										// which is harmless because results are read by position.
										String headBsum = "(select max(FORMDATE) from qhead where qcust.custno = qhead.user"
							                   +" and ((qhead.ISCONFIRM='Y') ";
										headBsum = (ORS != 2) ? headBsum + " or (qhead.ISCHECK='Y' and (qhead.ISCONFIRM='N' or qhead.ISCONFIRM='O'))))  as allsum"
												: headBsum + "))" + " as allsum";
										headBsum += ", (select sum(BSUM) from qhead where qcust.custno = qhead.user"
							                   +" and ((qhead.ISCONFIRM='Y') ";
										headBsum = (ORS != 2) ? headBsum + " or (qhead.ISCHECK='Y' and (qhead.ISCONFIRM='N' or qhead.ISCONFIRM='O'))))  as allsum"
												: headBsum + "))" + " as allsum";
										headBsum += ", (select sum(ATOT) from qhead where qcust.custno = qhead.user"
							                   +" and ((qhead.ISCONFIRM='Y') ";
										headBsum = (ORS != 2) ? headBsum + " or (qhead.ISCHECK='Y' and (qhead.ISCONFIRM='N' or qhead.ISCONFIRM='O')))) as allsum"
												: headBsum + "))" + " as allsum";
										Bufstr.delete(0, Bufstr.toString().length());
										// Column order is 0 DEPTNO to 10 PS, then 11 latest date,
										// 12 BSUM total and 13 ATOT total; the CSV loops below
										// depend on it.
										buf1.append("select qcust.DEPTNO, qcust.CUSTNO,qcust.CUSTNAME,")
											.append("qcust.MOBIL,qcust.GMAIL,qcust.MSN,qcust.DISCOUNT,qcust.BIRTHDAY,qcust.EMAIL,qcust.ADDRESS,qcust.PS,"+headBsum);

										
										// aPart 0 reports every department; otherwise only
										// deptStr[0]. TR is '30' for kinds 30/31 and '40' for
										// 40/41.
										if (aPart == 0) {
											if (nKind == 30 || nKind == 31) {
												buf1.append(" from qcust where qcust.TR='30'" + " order by qcust.DEPTNO,qcust.CUSTNO ");
								    		} else {
								    			buf1.append(" from qcust where qcust.TR='40'" + " order by qcust.DEPTNO,qcust.CUSTNO ");
								    		}
											
										} else {
											if (nKind == 30 || nKind == 31) {
												buf1.append(" from qcust where qcust.TR='30' and qcust.DEPTNO='"+deptStr[0]+"'" + " order by qcust.DEPTNO,qcust.CUSTNO ");
								    		} else {
								    			buf1.append(" from qcust where qcust.TR='40' and qcust.DEPTNO='"+deptStr[0]+"'" + " order by qcust.DEPTNO,qcust.CUSTNO ");
								    		}
										}
										
										// When online, with of_line 1 and mCloud above 0, the same
										// SQL is run by the server and the CSV is built later in
										// mHandlerSUMreport; otherwise it runs on the local
										// database now.
										if (Utilis.haveInternet(QCustff.this) && of_line == 1 && mCloud > 0) {
										    reportMode = 1;
										    getCloudReport(buf1.toString());
									    } else {
									    	Cursor cs1 = db.rawQuery(buf1.toString(), null);
							                if (cs1.getCount() > 0) {
							                	if (nKind != 30 && nKind != 31) {
							                		Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;\r\n");
							                	} else {
							                		Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;\r\n");
							                	}
							                	
												// Columns 0 to 11 are written as text, with null,
												// the text "null" or empty shown as "----"; columns
												// 12 and 13 are rounded, e.g. 1234.6 becomes 1235.
												// Fields are separated by ";".
												while(cs1.moveToNext()) {
													for (int x = 0; x < 12; x++) {
														if (cs1.getString(x) != null && !cs1.getString(x).equalsIgnoreCase("null") && cs1.getString(x).length() != 0) {
											   			   Bufstr.append(cs1.getString(x)).append(";");
											   		    } else {
											   			   Bufstr.append("----;");
											   		    }
													}
													for (int x = 12; x < 14; x++) {
														Bufstr.append(Math.round(cs1.getDouble(x))).append(";");
													}
											   		
											   		Bufstr.append("\r\n");
												}
												outPut_bufStr();
					                        	
											}
							                cs1.close();
									    }						
									}
								    // The local path has already written the file, and the server
								    // path fills Bufstr only when the response arrives, so
								    // clearing here loses nothing.
								    Bufstr.delete(0, Bufstr.toString().length());
									break;
									
								// Unpaid balances per customer and department. OMONEY is BSUM
								// minus the payment columns, e.g. BSUM 1000, CASH 300, CARD 200,
								// others 0 gives 500; only groups with OMONEY not 0 are kept.
								case 2:
									if (nKind == 30 || nKind == 31 || nKind == 40 || nKind == 41) {
										StringBuffer buf2 = new StringBuffer();
										Bufstr.delete(0, Bufstr.toString().length());
										buf2.append("select a.DEPTNO,a.CUSTNO,a.CUSTNAME,")
											.append("a.MOBIL,a.GMAIL,a.MSN,a.DISCOUNT,a.BIRTHDAY,a.EMAIL,a.ADDRESS,a.PS,max(b.FORMDATE),round(sum(b.BSUM)),sum(b.ATOT),");

										if (ORS != 2) {
											buf2.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ORDCASH-b.ORDCARD-b.ATM)) as OMONEY ");
										} else {
											buf2.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ATM)) as OMONEY ");
										}
										// The WHERE conditions on b make the left join keep only
										// customers with matching qhead rows; substr compares the
										// first QKIND character with that of mKind, e.g. "3".
										buf2.append(" from qcust as a left join qhead as b on a.CUSTNO=b.USER")
										    .append( " where substr(b.QKIND,1,1) ='"+mKind.substring(0, 1)+"'" +" and ( (b.ISCONFIRM='Y' and b.ISCHECK='N') ");
										if (ORS != 2) {
											buf2.append(" or (b.ISCONFIRM='N' and b.ISCHECK='Y') )");
										} else {
											buf2.append(")");
										}
										// The department limit is added only for local data with
										// aPart 1.
										if (mCloud == 0 && aPart == 1) buf2.append(" and b.DEPTNO='"+deptStr[0]+"' ");
										buf2.append(" group by b.DEPTNO,a.CUSTNO having (OMONEY<>0) order by b.DEPTNO,a.CUSTNO ");
										
										if (Utilis.haveInternet(QCustff.this) && of_line == 1 && mCloud > 0) {
										    reportMode = 2;
										    getCloudReport(buf2.toString());
									    } else {
									    	Cursor cs2 = db.rawQuery(buf2.toString(), null);
							                if (cs2.getCount() > 0) {
							                	if (mKind.substring(0, 1).equalsIgnoreCase("3")) {
								                	Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;\r\n");
								                } else {
								                	Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;\r\n");
								                }
												// Columns 0 to 11 are written as returned, so a null
												// shows as "null"; columns 12 to 14 (BSUM, ATOT,
												// OMONEY) are rounded.
												while(cs2.moveToNext()) {
													for (int x = 0; x < 12; x++) {
											   			   Bufstr.append(cs2.getString(x)).append(";");
											   		}
													for (int x = 12; x < 15; x++) {
														Bufstr.append(Math.round(cs2.getDouble(x))).append(";");
													}
											   		
											   		Bufstr.append("\r\n");
												}
												outPut_bufStr();
					                        	
											}
							                cs2.close();
									    }
							                
									}
									break;
								// Same unpaid query with fewer columns: 0 DEPTNO, 1 CUSTNO, 2
								// CUSTNAME, 3 MOBIL, 4 PS, 5 latest date, 6 BSUM, 7 ATOT, 8
								// OMONEY, always read from the local database and sent to the
								// printer.
								case 3: //[列印]未結清的會員資料
									StringBuffer buf3 = new StringBuffer();
									Bufstr.delete(0, Bufstr.toString().length());
									buf3.append("select a.DEPTNO,a.CUSTNO,a.CUSTNAME,")
										.append("a.MOBIL,a.PS,max(b.FORMDATE),round(sum(b.BSUM)),sum(b.ATOT),");
									if (ORS != 2) {
										buf3.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ORDCASH-b.ORDCARD-b.ATM)) as OMONEY ");
									} else {
										buf3.append("round(sum(b.BSUM-b.CASH-b.CARD-b.ATM)) as OMONEY ");
									}
									buf3.append(" from qcust as a left join qhead as b on a.CUSTNO=b.USER")
									    .append( " where substr(b.QKIND,1,1) ='"+mKind.substring(0, 1)+"'" +" and ( (b.ISCONFIRM='Y' and b.ISCHECK='N') ");
									
									if (ORS != 2) {
										buf3.append(" or (b.ISCONFIRM='N' and b.ISCHECK='Y') )");
									} else {
										buf3.append(")");
									}
									if (mCloud == 0 && aPart == 1) buf3.append(" and b.DEPTNO='"+deptStr[0]+"' ");
									buf3.append(" group by b.DEPTNO,a.CUSTNO having (OMONEY<>0) order by b.DEPTNO,a.CUSTNO ");
									Cursor cs3 = db.rawQuery(buf3.toString(), null);
									if (cs3.getCount() > 0) {
										double noPay = 0;
							       		StringBuffer sPrintB = new StringBuffer(); 
							       		Loca = 0;
							           	// getPrintKind supplies the buffer for the print job,
							           	// replacing the empty one created above.
							           	sPrintB = PosUtilis.getPrintKind(QCustff.this, 1);
							           	
							           	// The title sits at y 32, two separators at 52 and 57, and
							           	// the first record starts after 72.
							           	Loca+=30;
										Loca += 2;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+compStr[0]+"  未結清所有清單"+sepa);
										Loca+= 20;
										sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"-------------------------------------------------"+sepa);
										Loca+= 5;
										sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"-------------------------------------------------"+sepa);
										Loca+= 15;
										while(cs3.moveToNext()) {
											// Each record takes 25 + 25 + 25 + 15 = 90 units, so
											// the first record's lines fall at 97, 122, 147 and
											// 162.
											Loca += 25;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+cs3.getString(0)+" 寶號:"+ cs3.getString(1) +"/"+ cs3.getString(2)+sepa);								
											Loca += 25;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"TEL:"+ cs3.getString(3)+" /PS:" + cs3.getString(4) +"/最近:"+cs3.getString(5) +sepa);
											
											Loca += 25;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"總$:"+ cs3.getDouble(6) +"/"+ cs3.getDouble(7) + "件/未結:"+ cs3.getDouble(8)+sepa);
											
											Loca += 15;
											sPrintB.append("AZ,10,"+Loca+",1,1,0,0,"+"-------------------------------------------------"+sepa);

											// print in parts once the page gets long
											if (Loca > 2400) {
												PosUtilis.startPartPrint(QCustff.this, sPrintB, Loca);
												sPrintB.delete(0, sPrintB.toString().length());
												// Blocks the calling thread for 2000 ms between
												// parts before the next part is built.
												SystemClock.sleep(2000);
												sPrintB = PosUtilis.getPrintKind(QCustff.this, 1);
												Loca = 0;
											}
											
											// Adds the OMONEY value, already rounded by SQL, into
											// the grand total printed at the end.
											noPay += cs3.getDouble(8);
										}
										// Footer: separator, then the grand total 50 units lower,
										// and the final Loca passed to startPrint as the job
										// length.
										sPrintB.append("AZ,10,"+Loca+",1,2,0,0,"+"-------------------------------------------------"+sepa);
										Loca+= 50;
										sPrintB.append("AZ,30,"+Loca+",1,2,0,0,"+"總未結金額$:" + noPay+sepa);
										Loca+= 50;
										PosUtilis.startPrint(QCustff.this, sPrintB, Loca);

									}
									cs3.close();
									break;
	
								default: break;
							}
							db.close();
						}
					});
	                
	                // If Bufstr holds text at this point it is written and shared with the same
	                // steps as outPut_bufStr, then cleared below.
	                if (Bufstr.toString().length() > 0) {
	                	try {
	                    	Writer out = new BufferedWriter(new OutputStreamWriter(
	                                new FileOutputStream(myFilePath),"UTF-8"));
	                    	try {
	                    		out.write(Bufstr.toString());
	                    	} finally {
	                    		out.close();
	                    	}
	                    } catch(Exception e) {
	                    }
	                	
	                	Intent send = new Intent(Intent.ACTION_SEND); 
	                	send.setType("image/jpeg"); 
	                	// The authority must be the package name plus ".provider", matching the
	                	// FileProvider declared for the app, or getUriForFile throws.
	                	Uri U =  FileProvider.getUriForFile(QCustff.this, getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
	                	String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
	                	send.putExtra(Intent.ACTION_SENDTO, uriText); 
	        			send.putExtra(Intent.EXTRA_STREAM, U); 
	        			startActivity(Intent.createChooser(send,uriText)); 
	                }
 					Bufstr.delete(0, Bufstr.toString().length());
            	}
            }
        });
        // Collects list rows whose mobile starts with "09", serializes them as a list of maps to
        // cu_albun.lst and opens Qsms_one with that path plus ",sms".
        mBtn_sms.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
				String myFilePath = SD_PATH + pathName + "/" + "cu_albun.lst";
				ArrayList<HashMap<String,Object>> albun_list = new ArrayList<HashMap<String,Object>>();
				FileOutputStream istream;
				ObjectOutputStream os; 
				File objectsF = new File(myFilePath);
				
				for (int x = 0; x < main_list.size(); x++) {
			    	  HashMap<String, Object> mapm = main_list.get(x);
			    	  if (mapm.get("tv_mobil") != null && mapm.get("tv_mobil").toString().indexOf("09") == 0) {
			    		  HashMap<String,Object> mapss = new HashMap<String,Object>();
			    		  
			    		  mapss.put("eno", mapm.get("tv_no"));
			    		  mapss.put("ename", mapm.get("tv_name"));
			    		  mapss.put("emobil", mapm.get("tv_mobil"));
			    		  // "tv_email" is filled from the ADDRESS column in updateListView, so
			    		  // this field carries the address text.
			    		  mapss.put("eemail", mapm.get("tv_email"));
			    		  // The barcode field is "$" followed by the row key, e.g. key "C001"
			    		  // gives "$C001".
			    		  mapss.put("ebars", "$"+mapm.get("tv_no"));
			    		 
			    		  mapss.put("epics", mapm.get("tv_picn")); // photos
						  albun_list.add(mapss);
			    	  }
			    }
				
				// Nothing opens when no row qualifies; a failed write is swallowed and Qsms_one is
				// still started.
				if (albun_list.size() > 0) {
				
					
					try {
				        istream= new FileOutputStream(myFilePath);
				        os = new ObjectOutputStream(istream);
				        if (albun_list.size() > 0) {
				        	os.writeObject(albun_list);
				        }
						os.close();
						istream.close();
						
				    } catch(Exception e) {
				    	
				    }
				    Intent intent = new Intent();
				    bundle = new Bundle();
	            	bundle.putString("Qsms", myFilePath+",sms");
	            	intent.setClass(QCustff.this, Qsms_one.class);
	            	intent.putExtras(bundle);
				    startActivity(intent);
				}
            }
        });
        
        // Like the SMS button, but reads EMAIL from qcust for every list row and keeps rows whose
        // address has "@" after the first character; edno ends as the last row's key.
        mBtn_email.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	SQLiteDatabase db = Utilis.getDB(QCustff.this);
            	String myFilePath = SD_PATH + pathName + "/" + "cu_albun.lst";
				ArrayList<HashMap<String,Object>> albun_list = new ArrayList<HashMap<String,Object>>();
				FileOutputStream istream;
				ObjectOutputStream os;
				File objectsF = new File(myFilePath);
				
				for (int x = 0; x < main_list.size(); x++) {
			    	  HashMap<String, Object> mapm = main_list.get(x);
			    	  edno = (String)mapm.get("tv_no");
			    	  Cursor cs = db.rawQuery("select EMAIL from qcust where CUSTNO='"+edno+"'", null);
			    	  if (cs.getCount() > 0) {
			    		  cs.moveToFirst();
			    		  if (cs.getString(0) != null && cs.getString(0).length() > 0 && cs.getString(0).indexOf("@") > 0) {
			    			  HashMap<String,Object> mapss = new HashMap<String,Object>();
			    			  mapss.put("eno", mapm.get("tv_no"));
			    			  mapss.put("ename", mapm.get("tv_name"));
			    			  mapss.put("emobil", mapm.get("tv_mobil"));
				    		  mapss.put("eemail", cs.getString(0));
				    		  mapss.put("ebars", "$"+mapm.get("tv_no"));
				    		  mapss.put("epics", mapm.get("tv_picn")); // photos
				    		  albun_list.add(mapss);
			    		  } 
			    	  }
			    	  cs.close();
			    }
			 
				if (albun_list.size() > 0) {
					  try {
					        istream= new FileOutputStream(myFilePath);
					        os = new ObjectOutputStream(istream);
					        if (albun_list.size() > 0) {
					        	os.writeObject(albun_list);

					        }
					        os.close();
							istream.close();
						
					    } catch(Exception e) {
					    	
					    }
					    Intent intent = new Intent();
					    bundle = new Bundle();
		            	bundle.putString("Qsms", myFilePath+",email");
		            	intent.setClass(QCustff.this, Qsms_one.class);               
		            	intent.putExtras(bundle);
					    startActivity(intent);
					    db.close();
				} 
            }
        });
        
        // Opens the editor in new-record mode, after the password prompt when askPSWD requires it.
        mBtn_new.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	askPSWD(0);
            }
        });
        
        mBtn_exit.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
            	QCustff.this.finish();
            	
            }
        });
//  ItemLongClick
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
            // Remembers the pressed position and its key in edno, then offers edit or delete
            // through mListener1.
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, 
            int arg2, long arg3) { 
            	intItemSelected = arg2;
            	
            	HashMap<String, Object> map = main_list.get(intItemSelected);
            	edno = (String)map.get("tv_no");

            	String[] dlgMenu = {getResources().getText(R.string.str_edit_it).toString(),
                        getResources().getText(R.string.str_del_it).toString()};
                new AlertDialog.Builder(QCustff.this)
                .setTitle(edno)
                .setItems(dlgMenu, mListener1)
                .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
                
                return true; 
            } 
        });
       
        // A tap on kind 30/31/40/41 fetches totals from the server when backout[0] is "1", of_line
        // is 1 and the device is online; otherwise listDialog computes what it can locally.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intItemSelected = position;
            	
				HashMap<String, Object> map = main_list.get(intItemSelected);
				edna = (String)map.get("tv_name");
				ResultAum = "";
				if ((nKind == 30 || nKind == 40|| nKind == 31 || nKind == 41) && Utilis.haveInternet(QCustff.this) && backout[0].equalsIgnoreCase("1") && of_line == 1) {
					Toast.makeText(QCustff.this, "goto_SERVER", Toast.LENGTH_SHORT).show();
	            	// The kind is passed as nKind/10 + "%", e.g. 31 gives "3%"; getSum keeps only
	            	// its first character.
	            	getSum((String)map.get("tv_no"),nKind/10 + "%");
            	} else {
	            	listDialog(map.get("tv_no").toString());
            	}
					
			}
		});
    }
    
    /**
     * Overwrites myFilePath with Bufstr as UTF-8, swallowing write errors, then opens a share
     * chooser with a content URI for the file; it does not clear Bufstr, which callers do.
     */
    private void outPut_bufStr() {
    	if (Bufstr.toString().length() > 0) {
        	try {
            	Writer out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(myFilePath),"UTF-8"));
            	try {
            		out.write(Bufstr.toString());
            	} finally {
            		out.close();
            	}
            } catch(Exception e) {
            }
        	
    		Intent send = new Intent(Intent.ACTION_SEND); 
    		send.setType("image/jpeg"); 
    		Uri U =  FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
    		String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
    		send.putExtra(Intent.ACTION_SENDTO, uriText); 
    		send.putExtra(Intent.EXTRA_STREAM, U); 
    		startActivity(Intent.createChooser(send,uriText)); 
    	}
    }
    
    /**
     * Sends the report SQL with UID, MODE and QKIND as parallel name and value arrays built by
     * splitting on ";", so the SQL must contain no ";" or the values shift out of line with the
     * names.
     */
    private void getCloudReport(String SQL) {
       StringBuffer bfstr = new StringBuffer();
       StringBuffer bfstrF = new StringBuffer();
       bfstr.append(Utilis.getIni(QCustff.this, "SYS", "IMPORT", 2)).append(";");
       bfstrF.append("UID").append(";");
       
       bfstr.append(""+reportMode).append(";");
       bfstrF.append("MODE").append(";");
       
       bfstr.append(mKind).append(";");
       bfstrF.append("QKIND").append(";");
       
       bfstr.append(SQL);
       bfstrF.append("SQLSTR");
       
       String fields[] = bfstr.toString().split(";");
       String fieldFs[] = bfstrF.toString().split(";");

       // The dialog is shown here on the UI thread and dismissed in the worker's finally block,
       // even when the post throws.
       myDialog = ProgressDialog.show(QCustff.this, "資料處理中.....", "請稍候.............", true);

       new Thread() {
     	    public void run() {
                    try {
                    	HttpPostHelper httpHelper= new HttpPostHelper();
                    	// The response goes to mHandlerSUMreport, which handles it on the main
                    	// thread; a thrown exception only prints a stack trace and posts nothing.
                    	String strResult = httpHelper.post(uriAPIrep,fieldFs,fields);
                         mHandlerSUMreport.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                     } catch (Exception e) {
                         e.printStackTrace();
                    } finally { 
                    	 myDialog.dismiss();
                    }
     	    }
     	}.start();
	}
    
    /**
     * For kinds 30 and 40 only, sums the confirmed qhead rows of the user whose QKIND starts with
     * the kind's first digit and shows them; then opens the eleven-item action menu routed to
     * mListener3.
     */
    private void listDialog(String mUser) {
    	
    	if (nKind == 30 || nKind == 40) {
			
			
			
			String SQL = "select sum(BSUM),(sum(CASH)+sum(ORDCASH)),(sum(CARD)+sum(ATM)+sum(ORDCARD)) from qhead where "+
					 "USER='"+mUser+"'"+
					 " and QKIND like '"+mKind.substring(0, 1)+"%'" + 
					 " and (ISCONFIRM='Y')";
			
            SQLiteDatabase db = Utilis.getDB(QCustff.this);

            Cursor cs = db.rawQuery(SQL, null);
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                // getInt truncates the sums, e.g. 1234.9 shows as 1234.
                ResultAum = "交易:" + cs.getInt(0) + " 現金:" + cs.getInt(1)
                        + " 刷票:"+cs.getInt(2);
                Toast.makeText(QCustff.this, edna+":" + ResultAum, Toast.LENGTH_SHORT).show();
            }
            cs.close();
            db.close();
		}
    	String[] dlgMenu = {getResources().getText(R.string.str_f_9).toString(),
                getResources().getText(R.string.str_f_1).toString(),
                getResources().getText(R.string.str_f_2).toString(),
                getResources().getText(R.string.str_f_3).toString(),
                getResources().getText(R.string.str_f_4).toString(),
                getResources().getText(R.string.str_f_5).toString(),
                getResources().getText(R.string.str_f_6).toString(),
                getResources().getText(R.string.str_f_7).toString(),
                getResources().getText(R.string.str_f_8).toString(),
                getResources().getText(R.string.str_f_0).toString(),
                getResources().getText(R.string.str_f_10).toString()};
    	// Menu positions stay fixed because mListener3 switches on them; kinds 20/21 relabel item
    	// 7, and kinds other than 30/31 mark items 7 and 8 with a placeholder label.
    	if (nKind == 20 || nKind == 21) {
    		dlgMenu[7] = "盤銷後_應收對帳單";
    		dlgMenu[8] = "保留";
    	} else if (!(nKind == 31 || nKind ==30)) {
    		dlgMenu[7] = "保留";
    		dlgMenu[8] = "保留";
    	}
        new AlertDialog.Builder(QCustff.this)
        .setTitle(edna+"/"+ResultAum)
        .setItems(dlgMenu, mListener3)
        .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
    }
    
    /**
     * The mKind parameter hides the field, so "3%" gives QKIND prefix "3"; the same SQL as
     * listDialog is sent to the server with UID, USER and QKIND, and the result goes to
     * mHandlerSUM1.
     */
    private void getSum(String mUser,String mKind) {
    	ResultAum = "";
    	String SQL = "select sum(BSUM),(sum(CASH)+sum(ORDCASH)),(sum(CARD)+sum(ATM)+sum(ORDCARD)) from qhead where "+
    			     "USER='"+mUser+"'"+
    			     " and QKIND like '"+mKind.substring(0, 1)+"%'" + 
    			     " and (ISCONFIRM='Y')";
    	
    	StringBuffer bfstr = new StringBuffer();
	    StringBuffer bfstrF = new StringBuffer();
	    bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
	    bfstrF.append("UID").append(";");
	    bfstr.append(mUser).append(";");
	    bfstrF.append("USER").append(";");
	    bfstr.append(mKind).append(";");
	    bfstrF.append("QKIND").append(";");
	    bfstr.append(SQL);
	    bfstrF.append("SQLSTR");

    	String fields[] = bfstr.toString().split(";");
    	String fieldFs[] = bfstrF.toString().split(";");
    	
    	myDialog = ProgressDialog.show(QCustff.this, "資料處理中.....", "請稍候.............", true);
    	
    	new Thread() {
      	    public void run() {
                     try {
                     	HttpPostHelper httpHelper= new HttpPostHelper();
                     	String strResult = httpHelper.post(uriAPI1,fieldFs,fields);
                          mHandlerSUM1.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                      } catch (Exception e) {
                          e.printStackTrace();
                     } finally {
                     	 myDialog.dismiss();
                     }
      	    }
      	}.start();   	
    }
    
    /**
     * Handles the action menu for the row at intItemSelected; it reads that row's full qcust
     * record first, so its CUSTNO must still exist in the table.
     */
    DialogInterface.OnClickListener mListener3 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            Intent intent = new Intent();
           
            String myFilePath = SD_PATH + pathName + "/" + "cu_albun.lst";

    		HashMap<String, Object> map = main_list.get(intItemSelected);
    		
            ArrayList<HashMap<String,Object>> albun_list = new ArrayList<HashMap<String,Object>>();
			HashMap<String,Object> maps = new HashMap<String,Object>();
			edno = (String)map.get("tv_no");
			
			
			SQLiteDatabase db = Utilis.getDB(QCustff.this);
            StringBuffer mBuf = new StringBuffer();
            StringBuffer sPrintB = new StringBuffer();
            
            mBuf.append("select * from qcust where CUSTNO='"+edno+"'");
            Cursor cs = db.rawQuery(mBuf.toString(), null);
            cs.moveToFirst();
            String edname = cs.getString(cs.getColumnIndex("CUSTNAME"));
            String edemail = cs.getString(cs.getColumnIndex("EMAIL"));
            String edmobil = cs.getString(cs.getColumnIndex("MOBIL"));
            String edaddress = cs.getString(cs.getColumnIndex("ADDRESS"));
            String edps = cs.getString(cs.getColumnIndex("PS"));
            
            eds2 = cs.getString(cs.getColumnIndex("S2"));
            String eddisc = cs.getString(cs.getColumnIndex("DISCOUNT"));
            cs.close();
			db.close();
            switch (which) {
            // Returns the key and the kind as the String mKind to the caller, then finishes.
            case 0:
            	Intent intentS = new Intent();
	            intentS.putExtra("qcust_key", edno);
	            intentS.putExtra("qcust_kind", mKind);
	            setResult(Activity.RESULT_OK, intentS);
	            QCustff.this.finish();
        	   break;
        	   
            case 1:
            	// Checks the mobile from the database but builds the map from the list row, then
            	// opens Qsms_one for this one row.
            	if (edmobil != null && edmobil.length() > 0 && edmobil.indexOf("09") == 0) {
	  			  maps.put("eno", map.get("tv_no"));
	    		  maps.put("ename", map.get("tv_name"));
	    		  maps.put("emobil", map.get("tv_mobil"));
	    		  maps.put("eemail", map.get("tv_email"));
	    		  maps.put("ebars", "$"+map.get("tv_no"));
	    		  maps.put("epics", map.get("tv_picn")); // photos
				  albun_list.add(maps);
				  FileOutputStream istream;
				  ObjectOutputStream os;
				  try {
				        istream= new FileOutputStream(myFilePath);
				        os = new ObjectOutputStream(istream);
				        if (albun_list.size() > 0) {
				        	os.writeObject(albun_list);

				        }
				        os.close();
						istream.close();
						
				    } catch(Exception e) {
				    	
				    }
				  bundle = new Bundle();
	            	bundle.putString("Qsms", myFilePath+",sms");
	            	intent.setClass(QCustff.this, Qsms_one.class);               
	            	intent.putExtras(bundle);
				    startActivity(intent);
            	}
				break;
				
            case 2:
            	  // Uses the database values, with empty barcode and picture fields, and opens
            	  // Qsms_one in email mode.
            	  if (edemail != null && edemail.length() > 0 && edemail.indexOf("@") > 0) {
            		  File obje = new File(myFilePath);
            		  
            		  maps.put("eno", edno);
        			  maps.put("ename", edname);
        			  maps.put("emobil", edmobil);
        			  maps.put("eemail", edemail);
        			  maps.put("ebars", "");
        			  maps.put("epics", "");
					  albun_list.add(maps);
					  if (albun_list.size() > 0) {
						  FileOutputStream istream;
						  ObjectOutputStream os;
						  try {
						        istream= new FileOutputStream(myFilePath);
						        os = new ObjectOutputStream(istream);
						        if (albun_list.size() > 0) {
						        	os.writeObject(albun_list);

						        }
						        os.close();
								istream.close();
								
						    } catch(Exception e) {
						    	
						    }
						  bundle = new Bundle();
			            	bundle.putString("Qsms", myFilePath+",email");
			            	intent.setClass(QCustff.this, Qsms_one.class);               
			            	intent.putExtras(bundle);
						  startActivity(intent);
					  }
            	  }
				break;
				
            // The report receives the kind rounded to tens as an int, e.g. 31 gives 30.
            case 3:
            	intent.putExtra("QRep_Dept", mDept);
				intent.putExtra("QRep_02", nKind/10*10);
				intent.putExtra("QRep_who", "QCustff");
				intent.putExtra("QRep_user", edno);
				intent.setClass(QCustff.this, QRep_02.class);
				startActivity(intent);
				break;
				
            case 4:
            	intent.putExtra("QHis_kind", Utilis.toInt(mKind));
            	intent.putExtra("QHis_mode", 1);
            	intent.putExtra("QHis_User", edno);
            	intent.putExtra("QHis_Goods", "");
            	intent.setClass(QCustff.this, QHis.class);
            	startActivity(intent);
			   break;
			   
            // For kinds 40/41 stores the row as operator in ini sections 3, 2 and 1; other kinds
            // store user, name and discount in section nKind/10, e.g. 31 writes section 3.
            case 5:
            	if (nKind == 40 || nKind == 41) {
					Utilis.putIni(QCustff.this,"INIH", "EMPID",edno,3);
	            	Utilis.putIni(QCustff.this,"INIH", "EMPNAME",edname,3);
	            	
	            	Utilis.putIni(QCustff.this,"INIH", "EMPID",edno,2);
			 	   	Utilis.putIni(QCustff.this,"INIH", "EMPNAME",edname,2);
			 	   	
	            	Utilis.putIni(QCustff.this,"INIH", "EMPID",edno,1);
		 	   		Utilis.putIni(QCustff.this,"INIH", "EMPNAME",edname,1);
					   	   
		 	   		Toast.makeText(QCustff.this, edno+"/"+edname+"  成功預設為櫃員對象", Toast.LENGTH_SHORT).show();
	            } else {
		            Utilis.putIni(QCustff.this,"INIH", "USER",edno, nKind/10);
				 	Utilis.putIni(QCustff.this,"INIH", "USERNAME",edname, nKind/10);
					   	   
				 	Utilis.putIni(QCustff.this,"INIH", "DISBTN6",eddisc, nKind/10);
				 	Toast.makeText(QCustff.this, edno+"/"+edname+"  成功預設為交易對象", Toast.LENGTH_SHORT).show();
	            }
            	
            	break;
				
            // Builds a label of fixed command lines plus key, name, mobile, email, address and
            // note, and sends it to the host (BAR_IP entry 2) and port (entry 3) through
            // SocketAsyncTask.
            case 6:
            	sPrintB.delete(0, sPrintB.toString().length());
            	sPrintB.append("^K"+"QCUST"+sepa);
            	sPrintB.append(edno+"/"+edname+sepa);

            	if (nKind == 40 || nKind == 41) {
            		// Kinds 40/41 print the key after "/", other kinds after "$", matching the
            		// barcode form used in the SMS lists.
            		sPrintB.append("/"+edno+sepa);
            	} else {
            		sPrintB.append("$"+edno+sepa);
            	}
   
                sPrintB.append("M:"+edmobil+sepa);
                sPrintB.append("E: "+edemail+sepa);
                sPrintB.append("W:"+edaddress+sepa);
                sPrintB.append("PS:"+edps+sepa);
                sPrintB.append("E"+sepa);
                
                sPrintB.append("~P1"+sepa);
                
                final String address = Utilis.getIni(QCustff.this, "SYS", "BAR_IP", 2);
    			final int port = Utilis.toInt(Utilis.getIni(QCustff.this, "SYS", "BAR_IP", 3));
                // The callback shows a toast for success or failure; execute() runs the send in
                // the background.
                new SocketAsyncTask(address, port, sPrintB.toString(), result -> {
        			if (result) {
        				Toast.makeText(QCustff.this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
        			} else {
        				Toast.makeText(QCustff.this, "傳送失敗", Toast.LENGTH_LONG).show();
        			}
        		}).execute();
			   break;
			   
            // Kinds 30/31 open GalleryViewO in mode 0 with a USER filter and come back through
            // onActivityResult; kinds 20/21 open QRep_02 with QRep_02 given as the String "31" and
            // the user prefixed with "Z".
            case 7:
            	if (nKind == 30 || nKind == 31) {
	            	intent.putExtra("GalleryUser", edno);
	            	intent.putExtra("GalleryGoods", "");
	            	intent.putExtra("GalleryDept", mDept);

	            	intent.putExtra("GalleryASK", " and USER='"+edno+"' ");
	            	intent.putExtra("FormNo", "");
	            	intent.putExtra("GalleryQKIND", ""+nKind);
	            	intent.putExtra("GalleryMode", 0);
	            	intent.setClass(QCustff.this, GalleryViewO.class);
	            	startActivityForResult(intent, RESULT_GALLERYO);
            	} else if (nKind == 20 || nKind == 21) {
					intent.putExtra("QRep_Dept", edno);
					intent.putExtra("QRep_02", "31");
					intent.putExtra("QRep_who", "QCustff");
					intent.putExtra("QRep_user", "Z"+edno);
					intent.setClass(QCustff.this, QRep_02.class);
					startActivity(intent);
			   }
				
			   break;
			   
            case 8:
            	
            	if (nKind == 30 || nKind == 31) {
            		intent.putExtra("GalleryUser", edno);
	            	intent.putExtra("GalleryGoods", "");
	            	intent.putExtra("GalleryDept", mDept);
	            	intent.putExtra("GalleryASK", " and USER='"+edno+"' ");
	            	intent.putExtra("GalleryQKIND", ""+nKind);
	            	// Mode 2 passes a form number obtained from PosUtilis.getFno for this user and
	            	// kind.
	            	intent.putExtra("FormNo", PosUtilis.getFno(QCustff.this, edno, ""+nKind, 0));
	            	intent.putExtra("GalleryMode", 2);
	            	intent.setClass(QCustff.this, GalleryViewO.class);
	            	startActivityForResult(intent, RESULT_GALLERYO);
            	}
            	
			   break;
			   
            case 9:
				// Opens the dialer through ACTION_VIEW with a tel: URI built from the stored
				// mobile number.
				if (edmobil != null && edmobil.length() > 0) {
				    intent.setAction(Intent.ACTION_VIEW);
				    intent.setData(Uri.parse("tel:"+edmobil));
				    startActivity(intent);
				}
			    break;
			    
		    case 10:
		    	
		    	PosUtilis.startPostPrint(QCustff.this, edno,compStr);
		    	
				break;
            }   
        }
    };
    
    
    
    /**
     * Position 0 edits the row in edno through askPSWD(1); position 1 asks for delete
     * confirmation, only when PSWD is 0, at least one row is listed and the key is not "AA".
     */
    DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                	askPSWD(1);
                	break;
                case 1:
                	if (PSWD == 0) {
                		if (records < 1 || edno.equalsIgnoreCase("AA")) return;
	                	String[] dlgMenu = {getResources().getText(R.string.str_delok).toString(),
	                            getResources().getText(R.string.str_delno).toString()};
	                    new AlertDialog.Builder(QCustff.this)
	                    .setTitle(edno)
	                    .setItems(dlgMenu, mListener2)
	                    .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        }
	                    })
	                    .show();
                	}
                	break;
            }
        }
    };
    
    
    /**
     * Before opening QCust, sets every S2 that is null, the text 'nul' or anything other than '0'
     * or '1' to '0'; xMode 0 opens the editor with qcust_mode 1, any other value with 2.
     */
    private void callQcust(int xMode) {
    	SQLiteDatabase db = Utilis.getDB(QCustff.this);
    	db.execSQL("update QCUST set S2='0' where S2 isnull or S2='nul' or (S2<>'0' and S2<>'1')");
    	db.close();
    	
		Intent intent = new Intent();
		if (xMode == 0) {
			intent.putExtra("qcust_mode", 1);
		} else {
			intent.putExtra("qcust_mode", 2);
		}
		
	    intent.putExtra("qcust_qkind", nKind/10 * 10);
	    intent.putExtra("qcust_key", edno);
	    intent.putExtra("qcust_deptno", mDept);
	    
	    intent.setClass(this, QCust.class);
	    startActivityForResult(intent, RESULT_QCUST);
		
	}
    
    /**
     * Only position 0 of the confirmation deletes; position 1 does nothing.
     */
    DialogInterface.OnClickListener mListener2 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                	try {
                		
                		SQLiteDatabase db = Utilis.getDB(QCustff.this);
                		// With of_line 0 the row is removed; otherwise it is marked STATE '2',
                		// which every list query excludes, and DBCloud.aa1_aa0_qcust runs
                		// afterwards.
                		if (of_line == 0) {
                			db.execSQL("delete from qcust"
                                + " where CUSTNO ='"+edno+"'");
                			
                		} else {
                			db.execSQL("update qcust set STATE='2' where CUSTNO ='"+edno+"'");
                			DBCloud.aa1_aa0_qcust(QCustff.this);
                		} 
                        
                        // 0 is the value of Toast.LENGTH_SHORT.
                        Toast.makeText(QCustff.this, "刪除資料成功", 0).show();
                        
                        StringBuffer mySqlBuf = new StringBuffer();
                        mySqlBuf.append("select * from qcust" + " where state<>'2'");

                		// In NORMAL mode this reload always filters kinds 30/31 by department,
                		// without the bPart test used elsewhere; search modes match CUSTNO
                		// containing edno.
                		if (nMode == QCustfMode.NORMAL) {
                			if (nKind == 31 || nKind == 30) {
                				mySqlBuf.append(" and DEPTNO='"+mDept+"'");
                			}
                			if (nKind == 21 || (aPart == 0 && nKind == 20)) {
                				mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
                			}
                			mySqlBuf.append(" and TR='"+mKind+"' "+" order by CUSTNO LIMIT 3000");
                		} else {
                			mySqlBuf.append(" and TR='"+mKind+"' and CUSTNO like '%"+edno+"%' order by CUSTNO LIMIT 3000");
                		}
                		

                        Cursor cs = db.rawQuery(mySqlBuf.toString(), null);

                        if (cs.getCount() > 0) {
                        	if (records > 0) {
                        		updateListView(QCustff.this,cs);
                        	}
                        }
                        db.close();
                        cs.close();
                        
                	} catch (Exception e) {
                		Toast.makeText(QCustff.this, "刪除資料失敗", Toast.LENGTH_SHORT).show();
                		e.printStackTrace();
                	}
					break;
            }
        }
    };
    
    /**
     * -1 until a row is tapped; updateListView uses it to restore the scroll position and
     * mListener3 uses it to pick the row.
     */
    private int intItemSelected = -1;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int idGroup1 = Menu.NONE;
        int orderItem1 = Menu.NONE;
        int orderItem2 = Menu.NONE + 1;
        int orderItem3 = Menu.NONE + 2;
        int orderItem4 = Menu.NONE + 3;
        int orderItem5 = Menu.NONE + 4;
        int orderItem6 = Menu.NONE + 5;

        menu.add(idGroup1, MENU_ADD, orderItem1, R.string.str_manu1).setIcon(
                R.drawable.adds);
        menu.add(idGroup1, MENU_SMS, orderItem2, R.string.str_manu2).setIcon(
                R.drawable.smss);
        menu.add(idGroup1, MENU_MAIL, orderItem3, R.string.str_manu3).setIcon(
                R.drawable.emails);
        menu.add(idGroup1, MENU_QCUSTF, orderItem4, R.string.str_manu4).setIcon(
                R.drawable.serchs);
        menu.add(idGroup1, MENU_LISTALL, orderItem5, R.string.str_manu5).setIcon(
                R.drawable.albuns);
        menu.add(idGroup1, MENU_MAP, orderItem6, R.string.str_manu6).setIcon(
                R.drawable.gpss);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = new Intent();
        switch (item.getItemId()) {
        case MENU_ADD:
        	
        	break;
        case MENU_SMS:
        	 
        	intent.setClass(QCustff.this, CustActivity.class);
        	intent.putExtra("Qcust_qkind", mKind);
        	intent.putExtra("Qcustf", 1);
	        startActivity(intent);
        	break;
        case MENU_MAIL:
        	
    		if (Utilis.haveInternet(QCustff.this)) {
    			intent.setClass(QCustff.this, CustActivity.class);
            	intent.putExtra("Qcust_qkind", mKind);
            	intent.putExtra("Qcustf", 2);
    	        startActivity(intent);
    		}
        	break;
        	
        case MENU_QCUSTF:
        	
        	intent.putExtra("GalleryCust", "0,0,0");
        	intent.setClass(QCustff.this, GalleryViewC.class);
        	startActivity(intent);
        	break;
        	
        case MENU_LISTALL:
        	
        	intent.setClass(QCustff.this, CustActivity.class);
        	intent.putExtra("Qcust_qkind", mKind);
        	intent.putExtra("Qcustf", 0);
	        startActivity(intent);
	        
        	break;
      default:
          break;
       }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row count of the last cursor passed through searched or updateListView; the delete menu
     * requires it to be at least 1.
     */
    private int records = 0;
    /**
     * Tries LIKE '%text%' on CUSTNO, then BIRTHDAY, CUSTNAME, MOBIL, EMAIL and PS, and stops at
     * the first column with a match, newest _ID first; e.g. "0912" shows CUSTNO matches if any
     * exist, else birthday matches, and so on.
     */
    private void searched() {
        if (edSearch01.getText().toString().length() > 0) {
            int catched = 0;
            SQLiteDatabase db = Utilis.getDB(this);
            StringBuffer mySqlBuf = new StringBuffer();
            String likeArg = "%" + edSearch01.getText().toString().trim() + "%";

            // Unlike the list queries there is no state<>'2' condition, so rows marked STATE '2'
            // can be found here.
            mySqlBuf.append("select * from qcust" );
            mySqlBuf.append(" where TR='"+mKind+"'");
            if ((nKind == 31 || nKind == 30) && bPart == 1) {
        		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
        	}
        	if (nKind == 21 || (aPart == 0 && nKind == 20)) {
        		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
        	}
            mySqlBuf.append(" and  CUSTNO  like ? order by _ID DESC LIMIT 3000");
            // The search text is bound as a parameter, so quotes typed by the user stay part of
            // the pattern.
            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { likeArg });
            if (cs.getCount() > 0) {
                catched = 1;
            }
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());

                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='"+mKind+"'");
                if ((nKind == 31 || nKind == 30) && bPart == 1) {
            		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
            	}
            	if (nKind == 21 || (aPart == 0 && nKind == 20)) {
            		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
            	}
                mySqlBuf.append(" and BIRTHDAY  like ? order by _ID DESC LIMIT 3000");
                
                
                cs = db.rawQuery(mySqlBuf.toString(), new String[] { likeArg });
                if (cs.getCount() > 0) {
                    catched = 1;
                }
            }
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());

                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='"+mKind+"'");
                if ((nKind == 31 || nKind == 30) && bPart == 1) {
            		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
            	}
            	if (nKind == 21 || (aPart == 0 && nKind == 20)) {
            		mySqlBuf.append(" and  CUSTNO<>'"+deptStr[0]+"'  and CUSTNO<>'"+deptStr[5]+"'");
            	}
                mySqlBuf.append(" and  CUSTNAME  like ? order by _ID DESC LIMIT 3000");
                cs = db.rawQuery(mySqlBuf.toString(), new String[] { likeArg });
                if (cs.getCount() > 0) {
                    catched = 1;
                }
            }
            
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());

                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='"+mKind+"'");
                if ((nKind == 31 || nKind == 30) && bPart == 1) {
            		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
            	}
            	if (nKind == 21 || (aPart == 0 && nKind == 20)) {
            		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
            	}
                mySqlBuf.append(" and  MOBIL  like ? order by _ID DESC LIMIT 3000");
                cs = db.rawQuery(mySqlBuf.toString(), new String[] { likeArg });
                if (cs.getCount() > 0) {
                    catched = 1;
                }
            }
            
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());

                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='"+mKind+"'");
                if ((nKind == 31 || nKind == 30) && bPart == 1) {
            		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
            	}
            	if (nKind == 21 || (aPart == 0 && nKind == 20)) {
            		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
            	}
                mySqlBuf.append(" and  EMAIL  like ? order by _ID DESC LIMIT 3000");
                cs = db.rawQuery(mySqlBuf.toString(), new String[] { likeArg });
                if (cs.getCount() > 0) {
                    catched = 1;
                }
            }
            
            
            
            if (catched == 0) {
                mySqlBuf.delete(0, mySqlBuf.toString().length());

                mySqlBuf.append("select * from qcust");
                mySqlBuf.append(" where TR='"+mKind+"'");
                if ((nKind == 31 || nKind == 30) && bPart == 1) {
            		mySqlBuf.append(" and DEPTNO='"+mDept+"'");
            	}
            	if (nKind == 21 || (aPart == 0 && nKind == 20)) {
            		mySqlBuf.append(" and  CUSTNO<>'"+mDept+"'  and CUSTNO<>'"+deptStr[5]+"'");
            	}
                mySqlBuf.append(" and  PS  like ? order by _ID DESC LIMIT 3000");
                cs = db.rawQuery(mySqlBuf.toString(), new String[] { likeArg });
                if (cs.getCount() > 0) {
                    catched = 1;
                }
            }
            
            // Counts the last cursor tried; with no match in any column the list keeps its
            // previous rows.
            records = cs.getCount();
            if (catched == 1) {
            	// In SEARCHEDGOBACK mode, exactly one hit returns its CUSTNO with the int nKind
            	// and finishes; more hits are listed so the user can choose.
            	if (nMode == QCustfMode.SEARCHEDGOBACK && records == 1) {
            		Intent intentS = new Intent();
            		cs.moveToFirst();
             	   	String SS = cs.getString(cs.getColumnIndex("CUSTNO"));
             	   	intentS.putExtra("qcust_key", SS);
             	    intentS.putExtra("qcust_kind", nKind);
             	    setResult(Activity.RESULT_OK, intentS);
             	    db.close();
             	    cs.close();
             	    QCustff.this.finish();
            	} else {
            		updateListView(this,cs);
            	}
            }
            db.close();
            cs.close();
        }
    }
    
    TextWatcher watcherSearched = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        // Runs a full search on each change, including when the search box is cleared.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searched();
        }
    };

    /**
     * Handles the getSum response on the main thread and always opens the action menu afterwards,
     * even when the response was null or not recognised.
     */
    Handler mHandlerSUM1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    String sz = null;
             	    if (msg.obj instanceof String) {
             	    	sz = (String) msg.obj;
             	    }

                    if (sz != null) { 
                    	 Log.i("DOWNLOAD_2", "getweb_bsum_echo"+sz);
                    	 // A valid reply contains "okok" after its first character; fields 1 to 3
                    	 // split on ";" are total, cash and card, e.g. "R;5000;3000;2000;okok"
                    	 // gives 5000, 3000 and 2000.
                    	 if (sz.indexOf("okok") > 0) { 
                    		    String[] Sums = sz.split(";");
                    		    ResultAum = ""; 
                    		    if (Sums.length > 3) {
                    		    	ResultAum = "交易:" + Sums[1] + " 現金:" + Sums[2]
                                        + " 刷票:"+Sums[3];
                    		    }
                    		    Toast.makeText(QCustff.this, edna+":" + ResultAum, Toast.LENGTH_SHORT).show();
                    	 }
                    }
                    break;
           }
            // Same eleven items as listDialog, routed to mListener3 for the row at
            // intItemSelected.
            String[] dlgMenu = {getResources().getText(R.string.str_f_9).toString(),
                    getResources().getText(R.string.str_f_1).toString(),
                    getResources().getText(R.string.str_f_2).toString(),
                    getResources().getText(R.string.str_f_3).toString(),
                    getResources().getText(R.string.str_f_4).toString(),
                    getResources().getText(R.string.str_f_5).toString(),
                    getResources().getText(R.string.str_f_6).toString(),
                    getResources().getText(R.string.str_f_7).toString(),
                    getResources().getText(R.string.str_f_8).toString(),
                    getResources().getText(R.string.str_f_0).toString(),
                    getResources().getText(R.string.str_f_10).toString()};
            new AlertDialog.Builder(QCustff.this)
            .setTitle(edna+"/"+ResultAum)
            .setItems(dlgMenu, mListener3)
            .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
        }
    };
    
    /**
     * Handles the report response: it must contain "porting" after its first character, and the
     * part after the first ";SSSS\r\n" marker becomes the CSV body; later parts are ignored.
     */
    Handler mHandlerSUMreport = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case REFRESH_DATA:
                    String sz = null;
             	    if (msg.obj instanceof String) {
             	    	sz = (String) msg.obj;
             	    }

                    if (sz != null) { 
                    	 if (sz.indexOf("porting") > 0) { 
                    		    String[] Sums = sz.split(";SSSS\r\n");
                    		    if (Sums.length > 1) {

                    		    	Bufstr.delete(0, Bufstr.toString().length());
                    		    	// Picks the header for reportMode (2 adds the unpaid column)
                    		    	// and for the kind, then writes and shares the file.
                    		    	if (reportMode == 1) {
                    		    		if (nKind == 30 || nKind == 31) {
                    		    			Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;\r\n");
                    		    		} else {
                    		    			Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;\r\n");
                    		    		}
                    		    	} else if (reportMode == 2) {
                    		    		if (nKind == 30 || nKind == 31) {
                    		    			Bufstr.append("門市;會員編號;會員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;\r\n");
                    		    		} else {
                    		    			Bufstr.append("門市;櫃員編號;櫃員名稱;手機;官網帳號;密碼;折數%;生日;電郵;地址;備註;最近交易日;累積交易;累積件數;未結金額;\r\n");
                    		    		}
                    		    		
                    		    	}
                    		    	Bufstr.append(Sums[1]);
                    		    	outPut_bufStr();
                            	
                    		    }
                    	 }
                    }
                    break;
           }
            
        }
    };
    
    /**
     * Rebuilds main_list from the cursor by moveToNext, so the cursor must still be before its
     * first row; an empty cursor leaves the list unchanged but still updates records.
     */
    private void updateListView(Context context, Cursor cs)
	{
    	if(cs.getCount() > 0){
    		int record = 0;
    		main_list = new ArrayList<HashMap<String, Object>>();
            while(cs.moveToNext()) {
            	HashMap<String, Object> map = new HashMap<String, Object>();
            	map.put("tv_no", cs.getString(cs.getColumnIndex("CUSTNO")));
            	map.put("tv_name", cs.getString(cs.getColumnIndex("CUSTNAME")));
            	// The ADDRESS column is stored under "tv_email", which the SMS button later copies
            	// into its email field.
            	map.put("tv_email", cs.getString(cs.getColumnIndex("ADDRESS")));
            	map.put("tv_bankname", cs.getString(cs.getColumnIndex("PS"))
            			+"("+cs.getString(cs.getColumnIndex("BANKNAME"))+")");
            	map.put("tv_mobil", cs.getString(cs.getColumnIndex("MOBIL")));
            	int gtrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
            	// Shows the trade label for TRADETYPE, the discount in parentheses and the
            	// discount word, e.g. TRADETYPE 1 and DISCOUNT 90 give tradeStr[1] + "(90)" + the
            	// label.
            	map.put("tv_trade", tradeStr[gtrade] + 
            			"("+cs.getString(cs.getColumnIndex("DISCOUNT"))+")"+getResources().getText(R.string.str_discount));
            	map.put("iv_pics", null);
            	// COUNTRY is matched to an id in mCountryIdList and its position picks the icon,
            	// e.g. COUNTRY 3 found at position 2 gives mCountryIcon.get(2); an unknown id
            	// leaves no icon.
            	int cindex = mCountryIdList.indexOf(cs.getInt(cs.getColumnIndex("COUNTRY")));
            	if (cindex >= 0) {
            		map.put("iv_country", mCountryIcon.get(cindex));
            	} else {
            		map.put("iv_country", null);
            	}
            	// PIC is bound to view id 0, so it is kept for the SMS and email lists rather than
            	// shown.
            	map.put("tv_picn", cs.getString(cs.getColumnIndex("PIC")));
            	main_list.add(map);
            	MyAdapter1 adapter = new MyAdapter1(context, main_list,
                        new String[] { "tv_no", "tv_name","tv_email","tv_bankname","tv_mobil","tv_trade", "iv_pics","iv_country","tv_picn" }, 
                        new int[] {R.id.textview, R.id.textview2,R.id.textview5,R.id.textview6,
                        R.id.textview7,R.id.textview1,R.id.imageView1,R.id.imageView2,0 });
                 mMyAdapter = adapter;
                 mListView.setAdapter(mMyAdapter);	
                 record++;
    		}
    		mMyAdapter.notifyDataSetChanged();
    	} 
    	records = cs.getCount();
    	// Restores the last tapped row only while it is still inside the new row count.
    	if (intItemSelected >= 0 && intItemSelected < records) {
    		mListView.setSelection(intItemSelected);
    	}
	}
	
    /**
     * Prompts only when PSWD is non-zero and backout[8] is "2"; otherwise it opens the editor
     * directly. A stored password shorter than 3 characters makes the call do nothing.
     */
    private void askPSWD(int xMode) {
    	if (PSWD != 0 && backout[8].equalsIgnoreCase("2")) {
        	String pass = Utilis.getStringSet(QCustff.this, "password_preference", "");
            if (pass.length() >= 3) {
            	View v1 = LayoutInflater.from(QCustff.this).inflate(R.layout.exinput, null);
                TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
                final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
                
                TextView txtWho = (TextView) v1.findViewById(R.id.TextView02);
                final EditText edtWho = (EditText) v1.findViewById(R.id.edPswd);
            	edtReg.setText("");
            	edtWho.setText("");
            	txtReg.setText("密碼:");
            	txtWho.setText("櫃員編號:");
            	
                new AlertDialog.Builder(QCustff.this).setTitle("通關密語")
                        .setMessage("請輸入密碼及櫃員編號")
                        
                        .setView(v1).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Compares the input, ignoring case, with the first three
                                // characters of the stored password and requires a non-empty
                                // operator id, e.g. stored "abc123" accepts "ABC"; a wrong entry
                                // closes the dialog without opening the editor.
                                String pass = Utilis.getStringSet(QCustff.this,"password_preference","").substring(0, 3);
                                if (edtReg.getText().toString().equalsIgnoreCase(pass) && edtWho.getText().toString().length() > 0) {
                                	Toast.makeText(QCustff.this, "傳回的客戶代號:" + pass+"_"+edtReg.getText().toString(),
                                            Toast.LENGTH_SHORT).show();
                                	callQcust(xMode);
                                }
                            }
                        }).setCancelable(false).show();
            }
        } else {
        	callQcust(xMode);
        }
    }
    
    /**
     * Reloads the three country lists from qc_country ordered by _ID, appending one id, icon and
     * name per row so the lists stay parallel; read errors are swallowed and leave the rows read
     * so far.
     */
    public void getCountryData(Context context){
		if(mCountryIdList != null) mCountryIdList.clear();
		if(mCountryList != null) mCountryList.clear();
		if(mCountryIcon != null) mCountryIcon.clear();
		SQLiteDatabase db = Utilis.getDB(context);
    	
        Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
        try{
        	if(cursor != null){
        		if(cursor.getCount() > 0){
	        		cursor.moveToFirst();
	        		for(int i = 0; i < cursor.getCount() ; i++){
	        			int id = cursor.getInt(cursor.getColumnIndex("_ID"));
	        			String pic = cursor.getString(cursor.getColumnIndex("PIC"));
	        			String name = cursor.getString(cursor.getColumnIndex("NAME"));
	        			mCountryIdList.add(id);
	        			mCountryIcon.add(pic);
	        			mCountryList.add(name);
	        			cursor.moveToNext();
	        		}
        		}
        	}
        }catch (Exception ex){
        }finally{
        	db.close();
        	cursor.close();
        }
		
	} 

	@Override
	protected void onResume() {
		// Runs both DBCloud syncs each time the screen comes to the front, including right after
		// onCreate.
		super.onResume();
		DBCloud.aa0_aa1_auto_qcust(QCustff.this);
		DBCloud.aa0_aa1_auto_HI(QCustff.this,nKind);
	}

	@Override
	protected
	void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	

}
