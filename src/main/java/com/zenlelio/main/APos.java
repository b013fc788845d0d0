/*
 * Edits one form of kind myKind in the device database: its head row in qhead, mirrored in datax,
 * and its item rows in qitems, listed through PItemAdapter. Text typed into pInput goes to
 * chkKeyin, which uses the first character to open a save, party or employee picker, or to look up
 * goods and then either insert a row directly (IsExistItem, upDBH, upDBIN, insert) or open
 * GalleryViewP. After each item change, recountHead writes the totals to qhead and returns the
 * "$:sum;+in;out" text for three buttons, and getData or reItems reload datax and the list.
 * iniHead must run before items are added, because it picks msFno and writes the head row.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.HttpPostHelper;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.fenrero.main.R;
import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * One screen instance edits one form at a time, identified by msFno and msKind. Child screens are
 * started with literal request codes that equal the RESULT_* constants, so onActivityResult can
 * route their results.
 */
public class APos extends Activity 
{
    /**
     * Message code that the background post in changeItems sends to mHandlerGVOB as the literal 1.
     */
    final protected static int REFRESH_DATA = 1;
    /**
     * Kind of form being edited. It defaults to 30 and is replaced in onCreate by the "pos_qkind"
     * extra; myKind/10 selects the INIH section and index myKind/10-1 into pKind.
     */
    private static int myKind=30;
    /**
     * Text form of myKind. It is static so that the static upDBH can stamp TR and QKIND, and its
     * first digit builds quantity column names such as "UNIT3" + "0" for kind 30.
     */
    private static String msKind=""+myKind;
    /**
     * Creation time of the newest item row, 12 characters cut from the system time from index 2.
     * reItems reloads it from the list, IsExistItem merges only into a row carrying this time, and
     * upDBH uses it when xMode is 3.
     */
    private static String CTIME = DateUtil.getSystemTime().substring(2,14);
	
    private ListView mListView=null;
    private PItemAdapter mAdapter=null;
    
    

    
    /**
     * Labels indexed by trade type (datax.nTrade, datas.nTrade), so that each trade type stored in
     * the database needs an entry here.
     */
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME",9).split("!&!");
    /**
     * Choices for the PS1 picker. That dialog's switch reads indexes 0 to 8, and iniHead uses
     * entry 0 as the default PS1 of a new form.
     */
    private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR",9).split("!&!");
    /**
     * Entry 0 controls whether the date buttons stay clickable in iniMode, and entry 8 becomes
     * sQhis and also takes part in hiding prices in chkItems.
     */
    private final String[] backout= Utilis.getIni(this,"SYS", "BACKOUT",9).split("!&!");
    /**
     * Nine discount presets, shown as the buttons of the item edit dialog in chkItems.
     */
    private final String[] DISC=Utilis.getIni(this,"QRP", "5X2QR",9).split("!&!");
    /**
     * Not final because onResume reloads it. Entries 0 and 1 form mBankn, entry 0 is compared with
     * entry 5 to set nPart, and entry 8 steers lookups and gallery modes throughout chkKeyin.
     */
    private  String[] deptStr=Utilis.getIni(this, "SYS", "DEPT",9).split("!&!");
    /**
     * Entries 0 and 1 become the host and path of the upload address in changeItems.
     */
    private final String[] importStr = Utilis.getIni(this,"SYS","IMPORT",9).split("!&!");

    /**
     * Entries 0 and 1 of deptStr joined together, written into BANKNAME of head rows and used as
     * the prefix of form numbers that iniHead searches for reuse.
     */
    private String mBankn="";
    
    final private int RESULT_QFACT = 1020; //廠商代碼
    final private int RESULT_QCUSTFF =9999; // for 客戶選擇
    final private int RESULT_QEMPFF =8888;   //for 員工選取
    final private int RESULT_QDEPTNO =7777;   //for 部門代號
    final private int RESULT_GALLERY=6666;  //更新商品
    final private int RESULT_GALLERYO=5566;
    final private int RESULT_QPOSAVE=5555;

    final private int RESULT_INCOME = 1005;  
    final private int RESULT_QHIS = 1009;

    /**
     * Kind names for the title. iniMode indexes them with myKind/10-1, so kind 30 or 31 reads
     * entry 2 and kind 10 reads entry 0.
     */
    public final String pKind[]=Utilis.getIni(this,"SYS","PKIND",9).split("!&!");

    
        /**
         * Long-press menu used in search mode. Its index 0 leads to the QHis branch of case 0 and
         * index 1 matches no case.
         */
        String[] menu_ok={"追蹤","返回"};
	/**
	 * Full long-press menu. Positions 0 to 9 match the dialog_id cases in onCreate's long-click
	 * handler, and the last entry falls through to default.
	 */
	String[] menu_30={"本款編輯","總編輯","單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據","追蹤","單筆轉預購","單筆轉留貨","返回"};
	String[] menu_X={"本款編輯","總編輯","單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據","追蹤","單筆轉預購","單筆轉留貨","返回"};
	
        /**
         * Open forms of the chosen customer as "FORMDATE,FORMNO" strings, filled by getNNList and
         * read when one of them is reopened.
         */
        String [] NNlist;
		 
		
    /**
     * 0 means a new form, 1 means editing an existing form, and 2 means read-only search, the same
     * numbers as PItemMode. Most editing paths check for mode 2 and do nothing or show a toast.
     */
    private int mMode = 0;
    private int mWhere=0;
    EditText pInput;
    /**
     * Working copy of the typed code. chkKeyin strips prefixes from it and narrows it to a goods
     * number, and runGVP sends it as the first gallery field.
     */
    private String edInput = null;
    /**
     * Goods number of the newest item row, set by reItems. IsExistItem merges a scan into an
     * existing row only when the scanned goods match it, and an empty value turns merging off.
     */
    private String Firstgood="";
    
    /**
     * Set to 1 in onCreate when deptStr entry 0 differs from entry 5. With kind 20 it fixes the
     * party to the own department and blocks changing it.
     */
    private int nPart=0;
    int f123=0;    
    double counts=0;
    /**
     * 1 when SDB field 7 is "1". It switches amounts from whole-number Math.round to Utilis.dedb
     * with 2 or 3 places.
     */
    int decimalMode=0;
    /**
     * Pack size taken from an item's ORDDATE column. chkItems uses it with isUnit to show and
     * enter counts in packs instead of pieces.
     */
    int nUnit=0;
    int isUnit=0;
    int isOver=0;
    int chkChang=0;
    /**
     * Discount, unit price and P0 used for the next row. upDBIN, Qhis and IsExistItem set them,
     * and updateDBHI and getData reset the discount from the party's record.
     */
    private double hisDiscount=100;
    private double hisUnitprice=0;
    private double hisP0=0;
    boolean bQHIS=false;    
    /**
     * Party (USER column) of the current form. recountHead limits its qhead update to rows with
     * this USER, so it must follow every change of datax.mUser.
     */
    private String msCust=null;
    private String cust_no=null;
    private String msFno=null;
    /**
     * Fixed form date taken from DEV field 8. iniHead uses it instead of today only when mFD is 1
     * and the kind is 30 or 31.
     */
    private String msFD=Utilis.getIni(this,"SYS","DEV",8);
    private int mFD=0;
    /**
     * Trade type of the current party. upDBIN picks the default price from column "P"+msTrade, so
     * trade 3 reads P3.
     */
    private int msTrade=5;

    String aInput="";
    String edPs="";; 
    /**
     * Nonzero makes goods lookups start in qdetail before qitems. Zero searches qitems first and
     * qdetail only as a last resort.
     */
    int selectM=Utilis.toInt(Utilis.getIni(this,"SYS","DATA_SEND",7));
    int selectP=0;

    String mDept=null;
    /**
     * Department compared by getNNList: forms whose numbers begin with it followed by 5 or 6 are
     * left out of the open-form list.
     */
    String aDept=deptStr[0];
   
    /**
     * Department written to rows. onResume and iniHead set it from datax.mDeptno, which is deptStr
     * entry 0 when the "pos_dept" extra is "SOS" and the extra itself otherwise.
     */
    String rDept=deptStr[0];  
    int mGroup=0;
    private int mRestoreChoice=0;
    /**
     * +1 for normal entry and -1 for returns, toggled by btn_chg. Every quantity and amount that
     * upDBIN and IsExistItem write is multiplied by it.
     */
    private int PlusMinus=1;
    /**
     * 1 adds one piece to the form directly from a scan. 0 opens a gallery to choose colour, size
     * and count instead. btn_dis01 toggles it and saves it to the INIH settings.
     */
    private int nSingle=Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT",(myKind/10)));
    /**
     * 1 hides discount information: the discount button, the discount text in list rows and the PS
     * suffix beside the trade label.
     */
    private int nHintDisc=Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT_SEND",5));

    /**
     * 1 makes upDBIN look up the party's last price through Qhis. The party record, btn_dis03 and
     * iniHead set or reset it.
     */
    private int nQhis=0;
    /**
     * Entry 8 of backout. Values 4 and 5 enable the qc_ppri table lookup in upDBIN for trade types
     * 3 and 5.
     */
    private int sQhis = Utilis.toInt(backout[8]);
    /**
     * History flag read from the party record (S2 for customers, EMPID for factories). Any value
     * other than "1" turns nQhis on.
     */
    private String fQhis="1";  

    private int mYear=0;
    private int mMonth = 0;
    private int mDay = 0;

    final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",7);
    /**
     * IMPORT field 3. 1 enables cloud sync calls after saves and deletes, and any nonzero value
     * routes transfers through the server and restricts the transfer menu entries.
     */
    int of_line=Utilis.toInt(Utilis.getIni(this,"SYS","IMPORT",3));
    /**
     * Item currently selected in the list, or being built. The long-press and click handlers set
     * it, chkItems edits it, and changeItems sends its GOODSNOS and time.
     */
    private PItemData data=new PItemData();
    /**
     * Newest row of the list, kept by reItems as the source of Firstgood and CTIME.
     */
    private PItemData dataO=new PItemData();
    /**
     * Head of the current form: iniHead or getData fills it, recountHead and updateDBHI update it,
     * and upDBH copies it into ContentValues.
     */
    private PItemData datax=new PItemData();
    private LongClick mLongClickListener=new LongClick();
    /**
     * Returns false, so a long press handled by this listener is left unconsumed.
     */
    class LongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            return false;
        }
    }
        
    

	// 收到aa1_aa0_gvo回傳後重新載入單據的Handler
    Handler mHandlerGVOB = new Handler() {
        public void handleMessage(Message msg) {
            String Hresult=null;
            switch (msg.what) {
            	case REFRESH_DATA:
		            if (msg.obj instanceof String) {
		                Hresult = (String) msg.obj;
		        	}
					if (Hresult != null) {
                        // The reply must contain the marker after its first character. Its second
                        // ';'-separated field is stored as AUPDATE slot 4, which changeItems sends
                        // back as LUPDATE next time.
                        if (Hresult.indexOf("aa1_aa0_gvo;") > 0) {
                            String[] EchoStr = Hresult.split(";");
                            Utilis.putIni(APos.this, "SYS", "AUPDATE", EchoStr[1],4);
                            SQLiteDatabase db = Utilis.getDB(APos.this);
                            Cursor cs=db.rawQuery("select FORMNO from qitems where FORMNO=?",new String[]{String.valueOf(msFno)});
                            // If items are left after the transfer, the form is reloaded.
                            // Otherwise the form was emptied and the screen closes with POS_modify
                            // 1 so the caller refreshes.
                            if (cs.getCount()>0){
                                mAdapter.getData(APos.this,msFno);
                            } else {
                                db.close();
                                cs.close();
                                Intent intentS = new Intent();
                                intentS.putExtra("POS_modify", 1);
                                setResult(RESULT_OK, intentS);
                                finish();
                            }
                            db.close();
                            cs.close();
                        }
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
            case RESULT_QFACT:
                if (resultCode == RESULT_OK) {
                    cust_no = dataR.getStringExtra("qfact_key");
                    // No change when the same factory is chosen again or in search mode. Otherwise
                    // updateDBHI mode 4 copies the factory's data into head and items.
                    if (msCust.equalsIgnoreCase(cust_no) || mMode==2) break;
                    updateDBHI(APos.this, cust_no, msFno, msKind, 4);
                }
                break;
            case RESULT_QCUSTFF:
                if (resultCode == RESULT_OK) {
                    cust_no = dataR.getStringExtra("qcust_key");
                    if (msCust.equalsIgnoreCase(cust_no)) {
                        // Choosing the same customer again changes nothing.
                        if (datax.dAtot > 0 && mMode == 0) ;
                        break;
                    } else {
                        // The form already holds quantities, so the change is confirmed first. The
                        // list items go to mListener1, whose first item applies the change.
                        if (datax.dAtot > 0 && mMode != 2) {
                            final String[] dlgMenu = {"變更交易對象","放棄變更"};
                            new AlertDialog.Builder(APos.this)
                                    .setTitle("是否變更交易對象成為"+cust_no+ "?")
                                    .setItems(dlgMenu,mListener1)
                                    .setPositiveButton(R.string.str_cancel,new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch(which){
                                                case 0:
                                                    updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                                            }

                                        }
                                    })
                                    .show();
                            break;
                        }
                    }
                    // In add mode the chosen customer's open forms are offered first, so that an
                    // unfinished form can be reopened instead of the current one being reassigned.
                    if (mMode == 0) {
                        NNlist=getNNList(cust_no);
                        if (NNlist != null && NNlist.length > 0) {
                            String msgTitle = "請選擇" + cust_no + "_暫存單清冊,或開新單";
                            AlertDialog.Builder sortDlg = new AlertDialog.Builder(this);
                            sortDlg.setTitle(msgTitle)
                                    .setSingleChoiceItems(NNlist, 0, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            mRestoreChoice = item;
                                        }
                                    })
                                    .setPositiveButton("開啟暫存單", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String path = NNlist[mRestoreChoice];
                                            // Each entry is "FORMDATE,FORMNO", so everything after
                                            // the last comma is the form number to reopen.
                                            msFno = path.substring(path.lastIndexOf(",") + 1);
                                            mAdapter.getData(APos.this, msFno);
                                        }
                                    })
                                    .setNegativeButton("續開新單", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                                        }
                                    })
                                    .show();
                            break;
                        } else updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                    } else if (mMode != 2) updateDBHI(APos.this, cust_no, msFno, msKind, 0);
                }
                break;
            // Runs whatever result code the gallery returns, because the gallery may already have
            // written rows. The "$:sum;+in;out" text is split over three buttons.
            case RESULT_GALLERY:
                if (mMode != 2) {
                    mAdapter.getData(APos.this, msFno);
                    String Toot = recountHead(APos.this, msFno,"");
                    String[] arrayFieldH = Toot.toString().split(";");
                    ((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
                    ((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
                    ((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
                } else {
                    mAdapter.getData(APos.this, msFno);
                }
                break;
            case RESULT_QEMPFF:
                if (resultCode == RESULT_OK) {
                    cust_no = dataR.getStringExtra("qcust_key");
                    // Nothing happens for the same employee or in search mode. Otherwise the
                    // employee is stored through updateDBHI mode 1 with kind "40", so qcust is
                    // searched with TR "40".
                    if (datax.mEmpid.equalsIgnoreCase(cust_no) || mMode == 2) ;
                    else {
                        Toast.makeText(APos.this, cust_no + "已成功更新櫃員", Toast.LENGTH_SHORT).show();
                        updateDBHI(APos.this, cust_no, msFno, "40", 1);
                    }
                }
                break;
            case RESULT_QPOSAVE:
                if (resultCode == RESULT_OK) {
                    int oModify = dataR.getIntExtra("QPosSave_modify", 0);
                    // The saved form is closed for editing: in add mode its employee becomes the
                    // default for the next form, then a new form is started and, in cloud mode,
                    // head rows are uploaded.
                    if (oModify == 1) {
                        if (mMode == 0) {
                            Utilis.putIni(APos.this, "INIH", "EMPID", datax.mEmpid, (myKind / 10));
                            Utilis.putIni(APos.this, "INIH", "EMPNAME", datax.mEmpname, (myKind / 10));
                        }
                        mMode = 0;
                        iniHead();
                        iniItems();
                        mAdapter.getData(APos.this, msFno);
                        if (Utilis.haveInternet(APos.this) && of_line == 1) DBCloud.aa1_aa0_update_HI(this);
                    }
                }
                break;
            case RESULT_QHIS:
                mAdapter.getData(APos.this,msFno);
                break;
            case RESULT_GALLERYO:
                if (resultCode == RESULT_OK) {
                    // Only a GalleryViewO result in mode 2 that reports a change switches the
                    // screen to the form number it returns.
                    if (2 == dataR.getIntExtra("GalleryMode", 0)
                            && 1 == dataR.getIntExtra("GVPO_modify", 0)) {
                        msFno = dataR.getStringExtra("FormNo");
                        mAdapter.getData(APos.this, msFno);
                    }
                }
                break;
        }
    }

    
    /**
     * Handles the change-customer prompt: the first item rebinds the form to cust_no through
     * updateDBHI mode 0.
     */
    private DialogInterface.OnClickListener mListener1=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
                case 0:
                    Toast.makeText(APos.this,cust_no+"已進入updateDBHI程序!!",Toast.LENGTH_SHORT).show();
                    updateDBHI(APos.this,cust_no,msFno,msKind,0);
                    break;
            }


        }
    };

    /**
     * Handles the delete prompt, whose first item means delete.
     */
    private DialogInterface.OnClickListener mListener2=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
                case 0:
                    SQLiteDatabase db=Utilis.getDB(APos.this);
                    // Item rows always go first. The head is then either removed or, in cloud
                    // mode, kept as a Y2 record.
                    db.execSQL("delete from qitems where FORMNO=?", new Object[]{String.valueOf(msFno)});
                    Cursor csH = db.rawQuery("select TR from qhead where FORMNO=?", new String[]{String.valueOf(msFno)});
                    if (csH.getCount() > 0) {
                        csH.moveToFirst();
                        // Cloud mode with TR null, Y0, Y1 or Y2 keeps the head row. QKIND becomes
                        // the first digit of the kind followed by 2, so kind 30 becomes "32", and
                        // the row is marked unconfirmed with the current time, ready to upload.
                        if(0!=of_line && (csH.getString(0)==null || csH.getString(0).equalsIgnoreCase("Y0")|| csH.getString(0).equalsIgnoreCase("Y1")|| csH.getString(0).equalsIgnoreCase("Y2"))) {
                            db.execSQL("update qhead set TR='Y2',ID='1008',QKIND='"+msKind.substring(0,1)+"2'"
                                    +", CREATEDATETIME='"+ DateUtil.getSystemTime().substring(2, 14)
                                    + "',ISCONFIRM='N',ISCHECK='N',BANKNAME=?"
                                    +" where FORMNO=? and QKIND ='"+msKind+"'",
                                    new Object[]{String.valueOf(mBankn), String.valueOf(msFno)});
                            if(Utilis.haveInternet(APos.this) && of_line == 1){
                                DBCloud.aa1_aa0_update_HI(APos.this);
                            }
                            Toast.makeText(APos.this,"刪除資料且製作Y2成功",Toast.LENGTH_SHORT).show();
                        } else {
                            db.execSQL("delete from qhead where FORMNO=? and QKIND ='"+msKind+"'", new Object[]{String.valueOf(msFno)});
                            Toast.makeText(APos.this,"刪除資料成功",Toast.LENGTH_SHORT).show();
                        }
                    }
                    csH.close();
                    db.close();
                    // Whatever branch ran, the screen continues with a fresh form.
                    mMode = 0;
                    iniHead();
                    iniItems();
                    mAdapter.getData(APos.this,msFno);
                    Toast.makeText(APos.this,"新增中.........",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

	
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])){
			nPart=1; 
		}
		
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1")) {
			decimalMode=1; 
		}
		
		// The kind arrives as an extra, so nSingle is read again from the INIH section of that
		// kind.
		myKind=this.getIntent().getIntExtra("pos_qkind", 30);
		msKind=myKind+"";
		nSingle=Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT",(myKind/10)));
		
		switch (myKind) {
		
		case 10:
			this.setContentView(R.layout.posmain10);
			break;
		case 20:
		case 21:
			this.setContentView(R.layout.posmain20);
			break;		
		default:
			this.setContentView(R.layout.posmain);
			break;
		}
		
		// When discounts are hidden, trade label 2 shows label 3's text and the discount button is
		// hidden.
		if (nHintDisc==1){
			tradeStr[2]=tradeStr[3];
			Button btn100=(Button)findViewById(R.id.btn_100);			
			btn100.setVisibility(View.INVISIBLE);
		}
		
		((Button)findViewById(R.id.btn_his)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_nsave)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_dels)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_emp)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_custp)).setOnClickListener(new MainClick());	
		((ImageButton)findViewById(R.id.ibtn_date)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_date)).setOnClickListener(new MainClick());
		((ImageButton)findViewById(R.id.ibtn_fno)).setOnClickListener(new MainClick());		
		((Button)findViewById(R.id.btn_receive)).setOnClickListener(new MainClick());			
		
		((Button)findViewById(R.id.btn_inc)).setOnClickListener(new MainClick());			
		
		((Button)findViewById(R.id.btn_mic)).setOnClickListener(new MainClick());	
		
		((ImageButton)findViewById(R.id.ibtn_input)).setOnClickListener(new MainClick());	
		((ImageButton)findViewById(R.id.ibtn_input)).setOnLongClickListener(new MainLongClick());	
		
		
		pInput=(EditText)findViewById(R.id.edIn);
		pInput.requestFocus();
		
		
		((Button)findViewById(R.id.btn_dis01)).setOnClickListener(new MainClick());		
		((Button)findViewById(R.id.btn_dis02)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_dis03)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_dis04)).setOnClickListener(new MainClick());		
		((Button)findViewById(R.id.btn_chg)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_100)).setOnClickListener(new MainClick());
		
		((Button)findViewById(R.id.btn_fno)).setClickable(false);	
		((Button)findViewById(R.id.btn_dept)).setClickable(false);		
				
		//3.構造Adapter
		mListView =(ListView)findViewById(R.id.list_pitem); 
		mAdapter = new PItemAdapter(this);
		
		mListView.setAdapter(mAdapter);	
		
		// Mode, department and group come from the starting screen. mBankn is rebuilt from
		// deptStr.
		mMode=this.getIntent().getIntExtra("pos_mode",0);
		mDept=this.getIntent().getStringExtra("pos_dept");
		mBankn=deptStr[0]+deptStr[1];
		
		if (nQhis==1&&sQhis!=2){
			((Button)findViewById(R.id.btn_dis03)).setText("歷史");
		}else{
			((Button)findViewById(R.id.btn_dis03)).setText("標準");
		}
		
		// Starting discount taken from the DISBTN6 setting of this kind, the same value iniKind
		// puts on btn_100.
		hisDiscount=Utilis.toDouble(Utilis.getIni(this, "INIH", "DISBTN6", myKind/10));
		// When QPosff.PSWD is 1, kinds 10, 20 and 21 hide the total button.
		if (QPosff.PSWD==1){
				if (myKind==10
					||myKind==20
					||myKind==21){
						Button btn_re=(Button)findViewById(R.id.btn_receive);	
						btn_re.setVisibility(View.INVISIBLE);
				}
		}
		
		String SWH=null;
		SWH =Utilis.getIni(this, "SYS", "DEV", 7);
		
		// DEV field 7 equal to "1" fixes the form date to DEV field 8 for kinds 30 and 31 (see
		// iniHead).
		if (SWH!=null){		 
			if (SWH.equalsIgnoreCase("1")){
				if (myKind==30||myKind==31){
					mFD=1;
					msFD=Utilis.getIni(this, "SYS", "DEV", 8);	
				}
			}
		}		
		
		iniKind();
		iniMode();
		mWhere=getIntent().getIntExtra("pos_where", 0);
		mGroup=getIntent().getIntExtra("pos_group", 0);
		// Edit and search modes open the form passed in. Every other mode value is treated as add
		// and gets a fresh head row from iniHead.
		if (mMode==1||mMode==2){
			msFno=getIntent().getStringExtra("pos_formno");
			mAdapter.getData(this,msFno);
		}else{
			mMode=0;
			iniHead();
			iniItems();	
		}
		
		mListView.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
						int locations;
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								final View arg1, int position, long arg3) {
							
							// Gives haptic feedback on every long press.
							Utilis.runVibrate(APos.this);
							locations=position;
							
							// Search mode shows only the short menu. Otherwise the full menu is
							// used, and unless this is a group-2 kind 30 or 31 form with of_line
							// 0, entries 4, 5, 8 and 9 are relabelled.
							if (mMode==2){
								menu_X=menu_ok;
							}else{
								menu_X=menu_30;
								// transfer entries are only offered for online cloud sales forms
								if (! (mGroup==2&&(myKind==30||myKind==31))
										||of_line!=0){
									menu_X[4]="保留";
									menu_X[5]="保留";									
									menu_X[8]="保留";
									menu_X[9]="保留";	
								}
							}
							
							DialogUtilis.showDialog(APos.this, "請選擇以下功能", -1, menu_X, new IDialog() {

								@Override
								public void onDialogFinish(int dialog_id, String content_id) {
									
										switch (dialog_id) {
										
										case 0:
											if (mMode!=2){
												// The gallery receives comma-separated fields: goods
												// number, history flag, discount text, form number,
												// kind, mode 2, deptStr entry 8, department and row
												// time. Request 6666 brings the reload in
												// onActivityResult.
												data = (PItemData) mAdapter.getItem(locations);
												Intent myGal= new Intent();		
												Bundle myBun=new Bundle();
												myBun = new Bundle();
												myBun.putString("GalleryChild", 
														data.mGoodsNo+","
														+nQhis+","
														+((Button)findViewById(R.id.btn_100)).getText().toString()										
														+","+msFno
														+","+msKind
														+",2,"
														+deptStr[8]
														+","
														+mDept
														+","
														+data.mTime
													);
												myGal.setClass(APos.this, GalleryViewP.class);
												myGal.putExtras(myBun);
												startActivityForResult(myGal, 6666);
											}else{
													
											    // In search mode the first entry opens the goods
											    // history instead of editing.
											    data = (PItemData) mAdapter.getItem(locations);
												Intent i=new Intent();
												i.putExtra("QHis_kind", myKind);
												i.putExtra("QHis_mode",1);
												i.putExtra("QHis_User", "");
												i.putExtra("QHis_Goods", data.mGoodsNo);
												i.setClass(APos.this, QHis.class);
												startActivity(i);
								
											
											}
											break;
										case 1:
											if (mMode!=2){
												data = (PItemData) mAdapter.getItem(locations);
												Intent myGal= new Intent();		
												Bundle myBun=new Bundle();
												myBun = new Bundle();
												// Same as case 0 except that the mode field is 0.
												myBun.putString("GalleryChild", 
														data.mGoodsNo+","
														+nQhis+","
														+((Button)findViewById(R.id.btn_100)).getText().toString()										
														+","+msFno
														+","+msKind
														+",0,"
														+deptStr[8]
														+","
														+mDept
														+","
														+data.mTime
													);
												myGal.setClass(APos.this, GalleryViewP.class);
												myGal.putExtras(myBun);
												startActivityForResult(myGal, 6666);
											}
											break;
										case 2:
											if (mMode!=2){
												SQLiteDatabase ssql = Utilis.getDB(APos.this);
													try {
														    data = (PItemData) mAdapter.getItem(locations);
														    // A single row is identified by form, full code
														    // (GOODSNOS) and creation time. Totals are recounted
														    // before the list is reloaded so that the buttons
														    // match the database.
														    ssql.execSQL("delete from qitems where FORMNO=?  and GOODSNOS=? and CREATEDATETIME=?",
														    		new Object[]{msFno, data.mGoodsNos, data.mTime});
														
															String Toot=recountHead(APos.this,msFno, "");
															String [] arrayFieldH= Toot.toString().split(";");
															((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
															((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
															((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
															mAdapter.getData(APos.this,msFno);
															Toast.makeText(APos.this, data.mGoodsNos + data.mTime+"已刪除成功", Toast.LENGTH_SHORT).show();	
														
															
													}catch(Exception e){
														e.printStackTrace();
											
														 
													}finally {
														ssql.close();
														
													}
											}else{
												Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();		
											}
											break;
										case 3:
											if (mMode!=2){
												SQLiteDatabase ssql = Utilis.getDB(APos.this);
													try {
														    data = (PItemData) mAdapter.getItem(locations);
														    // Removes every row of this goods number in the
														    // form, whatever its colour, size or time.
														    ssql.execSQL("delete from qitems where FORMNO=? and GOODSNO=?",
														    		new Object[]{msFno, data.mGoodsNo});												
															String Toot=recountHead(APos.this,msFno, "");
															String [] arrayFieldH= Toot.toString().split(";");
															((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
															((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
															((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
															mAdapter.getData(APos.this,msFno);
															Toast.makeText(APos.this, data.mGoodsNo + "已整款刪除成功", Toast.LENGTH_SHORT).show();			
														  
															
													}catch(Exception e){
														e.printStackTrace();
											
														 
													}finally {
														ssql.close();
														
													}
											}else{
												Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();		
											}
											break;	
										
										case 4:
											
											if (mMode!=2){
												// Transfers are only allowed for group-2 forms of
												// kind 30 or 31 when of_line is not 1. Cases 5, 8
												// and 9 repeat this guard.
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												
												data = (PItemData) mAdapter.getItem(locations);
												
												// First argument 0 transfers the whole form and the
												// second picks the target (0 or 1). The screen then
												// closes with POS_modify 1.
												changeItems(0,0);
												Intent i=new Intent();		
												i.putExtra("POS_modify", 1);	
												setResult(RESULT_OK,i);
												finish();

											}
											
											break;
										case 5:
											
											if (mMode!=2){
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												data = (PItemData) mAdapter.getItem(locations);
												changeItems(0,1);
												Intent i=new Intent();		
												i.putExtra("POS_modify", 1);	
												setResult(RESULT_OK,i);	
											
												finish();
												
											}
											
											break;	
											
										case 6:									
											
											Intent i2=new Intent();										
											// Reopens the form read-only in QPosSave with where 5.
											// No result is requested.
											i2.putExtra("pos_npart", nPart);
											i2.putExtra("pos_mode",2);
											i2.putExtra("pos_formno", msFno);
											i2.putExtra("pos_qkind", myKind);	
											i2.putExtra("pos_where", 5);
											i2.putExtra("pos_group", mMode);
											i2.setClass(APos.this, QPosSave.class);
											startActivity(i2);
											
											
											break;		
											
											
										case 7:	
											data = (PItemData) mAdapter.getItem(locations);
											Intent i=new Intent();
											i.putExtra("QHis_kind", myKind);
											i.putExtra("QHis_mode",1);
											// History of the selected goods for this party.
											// Request 1009 reloads the form on return.
											i.putExtra("QHis_User", msCust);
											i.putExtra("QHis_Goods", data.mGoodsNo);
											i.setClass(APos.this, QHis.class);			
											startActivityForResult(i, 1009);
											break;	
											
										case 8:
											if (mMode!=2){
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												
												data = (PItemData) mAdapter.getItem(locations);											
												// First argument 1 transfers only the selected row
												// and leaves the screen open. The server reply then
												// reloads it through mHandlerGVOB.
												changeItems(1,0);
												
											}
											
											break;
										case 9:
											
											if (mMode!=2){
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												data = (PItemData) mAdapter.getItem(locations);
												changeItems(1,1);
												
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
				);
				
				mListView.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
								 	int position, long arg3) {				
								Utilis.runVibrate(APos.this);	
								
								if (mMode!=2){
									// A tap opens the count and price editor for that row, except
									// in search mode.
									data = (PItemData) mAdapter.getItem(position);
									chkItems();								
								}else{						
									Toast.makeText(APos.this, "這裡不能執行編輯功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();	
								}
								
								
							}
							

						}
				
				);
				
	
				((Button)findViewById(R.id.edps1)).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Utilis.runVibrate(APos.this);		
								
								if (mMode!=2){
									
									// The chosen index copies the matching Ps1Str entry into the
									// head. The value is then written straight to qhead.PS1
									// without a recount.
									DialogUtilis.showDialog(APos.this, "請選擇以下交易方式", -1,Ps1Str, new IDialog() {

										@Override
										public void onDialogFinish(int dialog_id, String content_id) {
												switch (dialog_id) {
													case 0:
														datax.mhPs1=Ps1Str[0];											
														break;
													case 1:
														datax.mhPs1=Ps1Str[1];		
														break;
													case 2:
														datax.mhPs1=Ps1Str[2];		
														break;
													
													case 3:
														datax.mhPs1=Ps1Str[3];		
														break;	
														
													case 4:
														datax.mhPs1=Ps1Str[4];		
														break;		
													case 5:
														datax.mhPs1=Ps1Str[5];		
														break;	
													case 6:
														datax.mhPs1=Ps1Str[6];		
														break;	
														
													case 7:
														datax.mhPs1=Ps1Str[7];		
														break;		
													case 8:
														datax.mhPs1=Ps1Str[8];		
														break;	
													default:
														break;
												}											
											
												((Button)findViewById(R.id.edps1)).setText(datax.mhPs1);
												SQLiteDatabase ssql = Utilis.getDB(APos.this);
												ssql.execSQL("update qhead set PS1=? where FORMNO=?", new Object[]{datax.mhPs1, msFno});
												ssql.close();
												
										}									
									});
									
								}	
							}
							
						}				
				);
				
				((Button)findViewById(R.id.edps)).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Utilis.runVibrate(APos.this);
								
								if (mMode!=2){
									LayoutInflater factory = LayoutInflater.from(APos.this);
									View v=factory.inflate(R.layout.fbatch, null);
									final EditText edtReg=(EditText)v.findViewById(R.id.edtsh);		
									edtReg.setText(datax.mhPs);
									new AlertDialog.Builder(APos.this)
											.setTitle("請不要輸入特殊符號,字元如(@%^,;/)等")
											.setView(v)
											.setNeutralButton("備註:", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													
													if (edtReg.getText().toString().length()>0){											
														// An empty note leaves PS unchanged. Other text
														// passes through DBCloud.chkStrB before it is stored
														// and shown.
														datax.mhPs=DBCloud.chkStrB(edtReg.getText().toString());	
														((Button)findViewById(R.id.edps)).setText(datax.mhPs);
														SQLiteDatabase ssql = Utilis.getDB(APos.this);
														ssql.execSQL("update qhead set PS=? where FORMNO=?", new Object[]{datax.mhPs, msFno});
														ssql.close();
													}
												}
											})
											.setNegativeButton("離開", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													
												}
											})
											.show();
								}
								
							}
							
						}
				
				);
				
				pInput.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {		       
				        // Only Enter on key-down submits. The text is upper-cased before chkKeyin,
				        // and empty input is left to default handling.
				        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				    		
				        	if (pInput.getText().toString().length()<=0)
				    			return false;
						    	
				        	String xx=pInput.getText().toString();
				        	aInput=xx.toUpperCase();
				        	chkKeyin(aInput);
				        	return true;
				        }
				        return false;
				}
				});
				
					
				// The list, discount buttons and note buttons each hand focus back to pInput, so
				// scanner keystrokes keep landing in the input field.
				mListView.setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
			((Button)findViewById(R.id.btn_dis02)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
			((Button)findViewById(R.id.btn_dis01)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
				((Button)findViewById(R.id.edps)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});	
				
				((Button)findViewById(R.id.edps1)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
						
		}


	@Override
	public void onResume() {
		super.onResume();
		
		deptStr = Utilis.getIni(this,"SYS","DEPT",
        					9).split("!&!");
		
		mDept = getIntent().getStringExtra("pos_dept");
		mBankn=deptStr[0]+deptStr[1];
		
		if(mDept.equalsIgnoreCase("SOS")){
			datax.mDeptno = deptStr[0];
		}else{
			datax.mDeptno = mDept;
		}
		rDept = datax.mDeptno;	//单据单位
		
		/*
    	 * 与SEASON设定中记录的时间相差超过6时,自动与远程同步
    	 */
		String Tnow = DateUtil.getSystemTime().substring(2,12);
		String[] T = Utilis.getIni(this,"SYS","SEASON",
				9).split("!&!");
		
    	if(Utilis.haveInternet(this) && of_line == 1 &&
    			(Utilis.toDouble(Tnow) - Utilis.toDouble(T[3])) > 6){
    		DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
    	}
    	
    	if(Utilis.haveInternet(this) && of_line == 1 &&
    			(Utilis.toDouble(Tnow) - Utilis.toDouble(T[1])) > 6){
    		DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
    	}
    } 
    
    
    
	/*
	 * 取得该客户未完成的单据列表("日期,单号")
	 */
	public String[] getNNList(String CustNO){
		try
		{
			/*
			 * 具有下列要件者列出
			 * 1.TR不为Y2
			 * 2.未接单且未结帐
			 * 3.排除单号以部门+5或部门+6开头者
			 * 4.与本单同一种类 (getData只开启msKind的单据)
			 */
			String[] lists=null;
			StringBuffer lst = new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(this);
			StringBuffer buf = new StringBuffer();
			buf.append("select FORMDATE,FORMNO from qhead where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and " +
					"USER=? and QKIND=? and (FORMNO not like ? and  FORMNO not like ?)");
			// The two LIKE patterns are aDept followed by 5 or 6, so forms numbered that way are
			// left out.
			Cursor cs = db.rawQuery(buf.toString(), new String[]{CustNO, msKind, aDept + "5%", aDept + "6%"});
			if(cs.getCount()>0){
				while(cs.moveToNext()){
					lst.append(cs.getString(0)).append(",").append(cs.getString(1)).append(";");
				}
				// Rows are joined with a trailing ';', which is cut before splitting: "A,1;B,2;"
				// becomes {"A,1","B,2"}.
				lists = lst.toString().substring(0,(lst.toString().length()-1)).split(";");
			}
			buf.delete(0, buf.toString().length());
			
			/* 有留货资料时提醒 */
			buf.append("select FORMDATE,FORMNO from qhead where ISCONFIRM='R' and ISCHECK='Y' and USER=?" +
					" and ATOT>0 ");
			// A second query on the same party only shows a warning when reserved rows with ATOT
			// above 0 exist. It does not change the returned list.
			cs = db.rawQuery(buf.toString(), new String[]{CustNO});
			if(cs.getCount()>0){
				Toast.makeText(this, CustNO+"有留貨資料,請留意!!", 0).show();
			}
			cs.close();
			db.close();
			return lists;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/*
	 * 初始化表头
	 */
	private void iniHead(){
		SQLiteDatabase db = Utilis.getDB(this);
		
		/*
		 * 表头的"客户"栏位
		 */
		if(nPart == 1 && myKind == 20){
			datax.mUser = deptStr[0];
		}else if(nPart == 0 && myKind == 31){
			datax.mUser = "Z"+mDept;
		}else{
			datax.mUser = Utilis.getIni(this, "INIH", "USER", myKind/10);
		}
		msCust = datax.mUser;	//交易对象
		
		
		Cursor cursorC;
		
    	/*
		 * 读取交易对象的交易性质、折扣与名称
		 */
		if(myKind != 10){
			/*这里提供的栏位"TRADETYPE"'客户的交易性质
			*"DISCOUNT"'客户的交易折扣*/
			cursorC = db.rawQuery("select * from qcust where CUSTNO=?", new String[]{msCust});
		}else{
			/*这里提供的栏位"TRADETYPE"'厂商的交易性质
			*"DISCOUNT"'厂商的交易折扣*/
			cursorC = db.rawQuery("select * from qfact where FACTNO=?", new String[]{msCust});
		}

		if(cursorC.getCount() > 0){
			cursorC.moveToFirst();
			datax.nTrade = cursorC.getInt(cursorC.getColumnIndex("TRADETYPE"));
			datax.dDiscount = cursorC.getDouble(cursorC.getColumnIndex("DISCOUNT"));		//单据折扣
			if(myKind != 10){
				datax.mUsername = cursorC.getString(cursorC.getColumnIndex("CUSTNAME"));	//单据客户名称
			}else{
				datax.mUsername = cursorC.getString(cursorC.getColumnIndex("FACTNAME"));	//单据厂商名称
			}
		}else{
			/*
			 * 找不到时改用INIH里的设定,并在需要时建立一笔相关的资料
			 */
			datax.mUsername = Utilis.getIni(this, "INIH", "USERNAME", myKind/10);	//单据客户名称
			datax.nTrade = Utilis.toInt(Utilis.getIni(this, "INIH", "USERTRADE", myKind/10));		//单据交易性质
			
			// When the party is in neither table, its name and trade come from settings, and a
			// factory record is created if none exists.
			if(!DBUtil.CFact.isQFactExist(this, msCust, "", myKind)){
				DBUtil.CFact.createNewFact(this, msCust, mDept, 1, myKind);
			}
		}
		
		datax.mKind = msKind;		//单据状态
		msTrade = datax.nTrade;
		cursorC.close();

		/* 寻找金额全为0且没有明细的空白单据,以便重复使用
		 * NisEmpty=1 表示找到空白单据
		 */
		int NisEmpty = 0;
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.delete(0, mySqlBuf.toString().length());
		mySqlBuf.append("select FORMNO,HANDNO from qhead");
		mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like ?");
		// Pattern is mBankn, the kind's first digit and the first two characters of the year text,
		// then '%'. Only the ten highest numbers with all money columns at zero are checked.
		String formnoPattern = mBankn + msKind.substring(0, 1) + DateUtil.getCurrentYearFormat1().substring(0,2) + "%";
		mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 and TRCASH=0");
		mySqlBuf.append(" order by FORMNO desc LIMIT 10");

		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{formnoPattern});
		if(cs.getCount() > 0){
			while(cs.moveToNext()){
				// The first candidate without qitems rows is reused and NisEmpty becomes 1. If
				// none qualifies, msFno is replaced below by a new number.
				msFno = cs.getString(cs.getColumnIndex("FORMNO"));
				
				mySqlBuf.delete(0, mySqlBuf.toString().length());
				mySqlBuf.append("select FORMNO from qitems");
				mySqlBuf.append(" where FORMNO =?");
				Cursor csi = db.rawQuery(mySqlBuf.toString(), new String[]{msFno});
				if(csi == null || csi.getCount() <= 0){
					NisEmpty=1;	//现存空单据
					break;
				}else{
					csi.close();
				}
			}
		}

		db.close();
		cs.close();
		
		mMode = 0;
		datax.mTR = msKind;
		datax.nID = 0;
		
		if(mDept.equalsIgnoreCase("SOS")){
			datax.mDeptno = deptStr[0];
		}else{
			datax.mDeptno = mDept;
		}
		rDept = datax.mDeptno;	//单据单位
		datax.mIslist = deptStr[1];
		nQhis = 0;
		fQhis = "1";
		((Button)findViewById(R.id.btn_dis03)).setText("標準");
		
		/* 没有空白单据时取新单号 */
		if(NisEmpty == 0){
			msFno = Utilis.getNFormno(this, msKind.substring(0, 1));
		}
		
		/* 单据日期
		 */
		if(mFD == 1 && msFD.length() > 0 &&
				(myKind == 30 || myKind == 31)){
			// The fixed date applies only to kinds 30 and 31. Otherwise the current date is used,
			// moved back one day when the hour field is 5 or less, and its '/' separators become
			// '-'.
			datax.mFormdate = msFD;
		}else{
			String FormD = DateUtil.getCurrentDate();
			/* 5点(含)以前算前一天
			 */
			if(Utilis.toInt(DateUtil.getSystemTime().substring(8,10))<=5){
				FormD = DateUtil.addDate(FormD, -1);
			}
			FormD = FormD.replace("/", "-"); //转为数据库格式
			datax.mFormdate = FormD;	//销售日期
		}
		datax.mIsconfirm = "N";		//是否接单
		datax.mIscheck = "N";		//是否结帐
		datax.mEmpid = Utilis.getIni(this, "INIH", "EMPID", myKind/10);		//单据业务员ID
		datax.mEmpname = Utilis.getIni(this, "INIH", "EMPNAME", myKind/10);	//单据业务员名
		datax.mBankno = Utilis.getIni(this, "INIH", "BANK", myKind/10);		//单据银行别
		datax.mBankname = mBankn;            //单据银行名
		datax.dRate = Utilis.toDouble(Utilis.getIni(this, "INIH", "BANKRATE", myKind/10));	//单据信用卡百分比
		
		datax.mFno = msFno;	//销售单号
		// "+0" is the quantity summary that recountHead later rewrites as "+in" or "+in out".
		datax.mHandno = "+0";	//待定单号
		datax.mOrddate = "";	//接单日期
		datax.mFinedate = "";	//结帐日期
		datax.dOrdcash = 0;		//接单现金
		datax.dOrdcard = 0;		//接单信用卡
		datax.dCash = 0;		//现金
		datax.dCard = 0;		//信用卡
		datax.dAtot = 0;		//应收货款总额="总金额-折扣-折让"
		datax.dAsum = 0;		//总金额
		datax.dBsum = 0;		//折扣前金额
		datax.dCosts = 0;		//成本
		datax.dTuresum = 0;		//退货金额
		datax.dDismoney = 0;	//折让
		datax.dAtm = 0;		//ATM付款
		datax.dTrcash = 0; 	//现金刷卡机-信用卡
		datax.mhPs = "";	//单据备註
		datax.mhPs1 = Ps1Str[0];	//单据批号
		datax.mhPs2 = "";			//单据其他说明
		
		datax.dInc = 0;
		datax.dMic = 0;	//记数器
		
		iniMode();
		iniScreenData();
		
		/* 写入表头
		 */
		ContentValues value = new ContentValues();
		// NisEmpty 0 inserts a new qhead row, and 1 updates the reused row, resetting its totals
		// and notes.
		upDBH(this, NisEmpty, msFno, value, datax);

    }

	/*
	 * 初始化明细
	 */
	private void iniItems(){
		data.mBatch = null;
		data.mSupply = null;
		data.mGoodsNo = null;
		data.mSourceNo = null;
		data.mGoodsNos = null;
		data.mGoodsType = null;
		data.mGoodsName = null;
		data.mColors = null;
		data.mSizes = null;
		
		data.dUnit = 0;
		data.dUnit10 = 0;
		data.dUnit20 = 0;
		data.dUnit30 = 0;
		data.dUnit40 = 0;
		data.dUnitprice = 0;
		data.dAcost = 0;
		data.dRateprice = 0;
		data.dRealsum = 0;
		data.dsubprice = 0;
		
		data.dP0 = 0;
		data.dP1 = 0;
		data.dP2 = 0;
		data.dP3 = 0;
		data.dP4 = 0;
		data.dP5 = 0;
		
		data.mColor = null;
		data.mSize = null;
		data.mPic = null;
		data.nSeason = 0;
		data.mUnit1 = null;
		data.mUnit2 = null;
		data.mCountry = null;
		data.mYear = null;
		data.mPS = null;

	}


	private void chkKeyin(String aPut) {
		// Empty input or search mode opens the gallery in mode 0 with the current edInput, then
		// clears the field.
		if (aPut.length() <= 0 || mMode == 2) {
			if (mMode == 2)
				runGVP(",0," + deptStr[8]);
			else
				runGVP(",0," + deptStr[8]);
			pInput.setText("");
			pInput.requestFocus();
			return;
		}
		edInput = aPut;
		// '+' opens the save screen, unless the form is confirmed as "O" or "R".
		if (edInput.substring(0, 1).equalsIgnoreCase("+")) {
			if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
				Intent intent = new Intent();
				intent.putExtra("pos_npart", nPart);
				intent.putExtra("pos_mode", mMode);
				intent.putExtra("pos_formno", msFno);
				intent.putExtra("pos_qkind", myKind);
				intent.putExtra("pos_where", 1);
				intent.putExtra("pos_group", mGroup);
				intent.setClass(this, QPosSave.class);
				startActivityForResult(intent, 5555);
			}
		} else if (edInput.substring(0, 1).equalsIgnoreCase("$")) {
			edInput = edInput.substring(1);
			Intent intent = new Intent();
			intent.putExtra("qcustf_qkind", myKind);
			if (myKind == 10) {
				intent.putExtra("qfact_key", edInput);
				intent.putExtra("mode", 2);
				intent.putExtra("countryid", 0);
				intent.setClass(this, Qfactff.class);
				startActivityForResult(intent, 1020);
			} else {
				if (nPart == 1 && myKind == 20) {
					Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
				} else {
					if (mMode != 2)
						intent.putExtra("qcustf_mode", 2);
					else
						intent.putExtra("qcustf_mode", 1);
					intent.putExtra("qcustf_key", edInput);
					intent.putExtra("pos_dept", mDept);
					intent.setClass(this, QCustff.class);
					startActivityForResult(intent, 9999);
				}
			}
		} else if (edInput.substring(0, 1).equalsIgnoreCase("/")) {
			edInput = edInput.substring(1);
			// For '/', any "999" after the first character ends the employee code: "/E01999X"
			// becomes "E01".
			if (edInput.indexOf("999") > 0) {
				edInput = edInput.substring(0, edInput.indexOf("999"));
			}
			Intent intent = new Intent();
			intent.putExtra("qcustf_qkind", 40);
			if (mMode != 2)
				intent.putExtra("qcustf_mode", 2);
			else
				intent.putExtra("qcustf_mode", 1);
			intent.putExtra("qcustf_key", edInput);
			intent.putExtra("pos_dept", mDept);
			intent.setClass(this, QCustff.class);
			startActivityForResult(intent, 8888);
		} else if (edInput.substring(0, 1).equalsIgnoreCase(".")) {
			edInput = edInput.substring(1);
			Cursor cursor;
			StringBuffer mySqlBuf = new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(APos.this);
			mySqlBuf.append("select distinct * from qitems");
			mySqlBuf.append(" where HANDNO =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
			mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
			cursor = db.rawQuery(mySqlBuf.toString(), null);
			if (cursor.getCount() > 0) {
				if (nSingle == 1) {
					cursor.moveToFirst();
					edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
					{
						// Standard add sequence. IsExistItem returns 1 when it merged the scan
						// into the newest matching row. Otherwise upDBH (mode 2) only fills head
						// columns into value, upDBIN adds the item columns and a new qitems row is
						// inserted.
						int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
						ContentValues value = new ContentValues();
						long result = 0;
						if (YN != 1) {
							int isYn = YN;
							if (YN == 0) {
								isYn = 2;
							}
							upDBH(this, isYn, msFno, value, datax);
							// Stock text for this code. It is stored in FINEDATE and shown as a
							// toast when the shortage text appears after its first character.
							String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
							value.put("FINEDATE", stkAt);
							data.mFinedate = stkAt;
							if (stkAt.indexOf("庫存不足") > 0)
								Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
							upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
							result = db.insert("qitems", null, value);
						}
						// The list and totals are refreshed only when a merge or an insert
						// actually happened.
						if (YN != 0 || result > 0) {
							reItems(APos.this, msFno);
							String[] xB = recountHead(this, msFno, "").toString().split(";");
							((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
							((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
							((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
						}
					}
				} else {
					cursor.moveToFirst();
					edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
					if (mMode != 2)
						runGVP("," + Integer.toString(2) + "," + deptStr[8]);
					else
						runGVP("," + Integer.toString(0) + "," + deptStr[8]);
				}
			} else {
				Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			db.close();
		} else {// 其餘輸入視為貨號查詢
			SQLiteDatabase db = Utilis.getDB(APos.this);
			boolean edserch = false;
			Cursor cursor = null;
			StringBuffer mySqlBuf = new StringBuffer();
			// A dash after the first character means goods-colour-size: "AB12-03-M" splits into
			// AB12, 03 and M, and with one dash "AB12-03" gets size "F".
			if (edInput.indexOf("-") > 0) {
				String DGOODS;
				String DCOLORNO;
				String DSIZES;
				if (selectM != 0) {
					if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
						DGOODS = edInput.substring(0, edInput.indexOf("-"));
						DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
						DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
					} else {
						DGOODS = edInput.substring(0, edInput.indexOf("-"));
						DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
						DSIZES = "F";
					}
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					mySqlBuf.append(("select distinct * from qdetail"));
					// Colour and size are matched with LIKE, so partial codes can hit. The row
					// with the highest BATCH wins.
					mySqlBuf.append(" where GOODSNO =" + DatabaseUtils.sqlEscapeString(DGOODS) + " and COLORNO like " + DatabaseUtils.sqlEscapeString("%" + DCOLORNO + "%") + " and SIZE like "
							+ DatabaseUtils.sqlEscapeString("%" + DSIZES + "%") + " ");
					mySqlBuf.append(" order by BATCH DESC LIMIT 1");
					cursor = db.rawQuery(mySqlBuf.toString(), null);
					if (cursor.getCount() > 0) {
						edserch = true;
						cursor.moveToFirst();
						if (nSingle == 1) {
							// Colours are split on the full-width comma and sizes on the ASCII
							// comma. Both must equal the typed parts exactly before the item is
							// added with modex 2.
							String[] mColors = cursor.getString(cursor.getColumnIndexOrThrow("COLORNO")).split("，");
							String[] mSizes = cursor.getString(cursor.getColumnIndexOrThrow("SIZE")).split(",");
							int n = 0, m = 0;
							for (int i = 0; i < mColors.length; i++) {
								if (DCOLORNO.equalsIgnoreCase(mColors[i])) {
									n = 1;
									DCOLORNO = mColors[i];
									break;
								}
							}
							for (int i = 0; i < mSizes.length; i++) {
								if (DSIZES.equalsIgnoreCase(mSizes[i])) {
									m = 1;
									DSIZES = mSizes[i];
									break;
								}
							}
							if (n > 0 && m > 0) {
								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								ContentValues value = new ContentValues();
								long result = 0;
								if (YN != 1) {
									int isYn = YN;
									if (YN == 0) {
										isYn = 2;
									}
									upDBH(this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, DGOODS + "-" + DCOLORNO + "-" + DSIZES, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0)
										Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;

									upDBIN(APos.this, cursor, value, data, DGOODS + "-" + DCOLORNO + "-" + DSIZES, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")),
											cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
									result = db.insert("qitems", null, value);
								}
								if (YN != 0 || result > 0) {
									reItems(APos.this, msFno);
									String[] xB = recountHead(this, msFno, "").toString().split(";");
									((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
									((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
									((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
								}
							}
						} else {
							// Without single mode, the gallery opens in mode 8 on the goods
							// number.
							edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
							if (mMode != 2)
								runGVP("," + Integer.toString(8) + "," + Integer.toString(0));
						}
					}
				}
				// If qdetail gave no usable match, an exact GOODSNOS match in earlier items is
				// tried, and its full code is added or the gallery opens on the part before the
				// dash.
				if (!edserch) {
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					mySqlBuf.append(("select distinct * from qitems"));
					mySqlBuf.append(" where GOODSNOS =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
					mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
					cursor = db.rawQuery(mySqlBuf.toString(), null);
					if (cursor.getCount() > 0) {
						if (nSingle == 1) {
							cursor.moveToFirst();
							int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
							ContentValues value = new ContentValues();
							long result = 0;
							if (YN != 1) {
								int isYn = YN;
								if (YN == 0) {
									isYn = 2;
								}
								upDBH(this, isYn, msFno, value, datax);
								String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
								if (stkAt.indexOf("庫存不足") > 0)
									Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

								value.put("FINEDATE", stkAt);
								data.mFinedate = stkAt;
								upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
								result = db.insert("qitems", null, value);
							}
							if (YN != 0 || result > 0) {
								reItems(APos.this, msFno);
								String[] xB = recountHead(this, msFno, "").toString().split(";");
								((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
								((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
								((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
							}
						} else {
							edInput = edInput.substring(0, edInput.indexOf("-"));
							if (mMode != 2)
								runGVP("," + Integer.toString(2) + "," + deptStr[8]);
							else
								runGVP("," + Integer.toString(0) + "," + deptStr[8]);
						}
					} else {
						Toast.makeText(APos.this, edInput + "顏色尺寸規格不符!!", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// '*' is a fuzzy search. deptStr entry 8 equal to "1" searches GOODSNO containing
				// the text, any other value searches SOURCENO starting with it, and goods names
				// are the fallback.
				if (edInput.substring(0, 1).equalsIgnoreCase("*")) {
					edInput = edInput.substring(1);
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					if (selectM != 0) {
						mySqlBuf.append("select * from qdetail");
						if (deptStr[8].equalsIgnoreCase("1"))
							mySqlBuf.append(" where GOODSNO like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
						else
							mySqlBuf.append(" where SOURCENO like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));

						mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						cursor = db.rawQuery(mySqlBuf.toString(), null);
						if (cursor.getCount() > 0 && mMode != 2) {
							// Gallery mode 5 shows qdetail hits. The second field is 0 when entry
							// 8 is "1" and 1 otherwise.
							runGVP(deptStr[8].equalsIgnoreCase("1") ? "," + Integer.toString(5) + "," + Integer.toString(0) : "," + Integer.toString(5) + "," + Integer.toString(1));
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select * from qdetail");
							mySqlBuf.append(" where GOODSNAME like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							cursor = db.rawQuery(mySqlBuf.toString(), null);
							if (cursor.getCount() > 0) {
								if (mMode != 2) {
									runGVP("," + Integer.toString(4) + "," + deptStr[8]);
								}
							} else {
								Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						mySqlBuf.append("select distinct GOODSNO from qitems");
						if (deptStr[8].equalsIgnoreCase("1"))
							mySqlBuf.append(" where GOODSNO like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
						else
							mySqlBuf.append(" where SOURCENO like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));

						mySqlBuf.append(" order by FORMDATE DESC LIMIT 300");
						cursor = db.rawQuery(mySqlBuf.toString(), null);
						if (cursor.getCount() > 0) {
							// qitems hits are capped at 300 rows. Counts above 200 show a "narrow
							// the search" toast instead of a gallery.
							if (cursor.getCount() > 200) {
								Toast.makeText(APos.this, "找到的商品(>300)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
							} else {
								if (mMode != 2) {
									runGVP(deptStr[8].equalsIgnoreCase("1") ? "," + Integer.toString(1) + "," + deptStr[8] : "," + Integer.toString(3) + "," + deptStr[8]);
								} else {
									runGVP("," + Integer.toString(0) + "," + deptStr[8]);
								}
							}
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							if (cursor.getCount() <= 0) {
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qitems");
								mySqlBuf.append(" where GOODSNAME like " + DatabaseUtils.sqlEscapeString("%" + edInput + "%")).append(" order by FORMDATE DESC LIMIT 100");
								cursor = db.rawQuery(mySqlBuf.toString(), null);
								if (cursor.getCount() > 0 && cursor.getCount() <= 200) {
									if (mMode != 2) {
										runGVP("," + Integer.toString(7) + "," + deptStr[8]);
									} else {
										runGVP("," + Integer.toString(7) + "," + Integer.toString(0));
									}
								} else {
									Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} else {
					// Plain text without a dash is a goods or source number, searched in qdetail
					// when selectM is set (up to 50 newest).
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					if (selectM != 0) {
						mySqlBuf.append("select * from qdetail");
						if (deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where SOURCENO  like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						} else {
							mySqlBuf.append(" where GOODSNO  like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						}
						cursor = db.rawQuery(mySqlBuf.toString(), null);
						if (cursor.getCount() == 1 && nSingle == 1) {
							edserch = true;
							cursor.moveToFirst();
							// A single hit with one size and one colour, or any single hit when
							// entry 8 is "2", is added directly using its first colour and size as
							// "GOODS-COLOR-SIZE".
							if (cursor.getString(cursor.getColumnIndex("SIZE")).split(",").length == 1 && cursor.getString(cursor.getColumnIndex("COLOR")).split("，").length == 1
									|| deptStr[8].equalsIgnoreCase("2")) {
								String DGOODS = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								String DCOLORNO = cursor.getString(cursor.getColumnIndex("COLORNO")).split("，")[0];
								String DSIZES = cursor.getString(cursor.getColumnIndex("SIZE")).split(",")[0];
								edInput = DGOODS + "-" + DCOLORNO + "-" + DSIZES;
								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								ContentValues value = new ContentValues();
								long result = 0;
								if (YN != 1) {
									int isYn = YN;
									if (YN == 0) {
										isYn = 2;
									}
									upDBH(this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0)
										Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")),
											cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
									result = db.insert("qitems", null, value);
								}
								if (YN != 0 || result > 0) {
									reItems(APos.this, msFno);
									String[] xB = recountHead(this, msFno, "").toString().split(";");
									((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
									((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
									((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
								}
							} else {
								if (mMode != 2) {
									edInput = (deptStr[8].equalsIgnoreCase("1") ? cursor.getString(cursor.getColumnIndex("SOURCENO")) : cursor.getString(cursor.getColumnIndex("GOODSNO")));
									runGVP("," + Integer.toString(8) + "," + deptStr[8]);
								}
							}
						} else {
							// Any other single hit opens gallery mode 8 on it, and several hits
							// open mode 5.
							if (cursor.getCount() == 1) {
								edserch = true;
								if (mMode != 2) {
									cursor.moveToFirst();
									edInput = (deptStr[8].equalsIgnoreCase("1") ? cursor.getString(cursor.getColumnIndex("SOURCENO")) : cursor.getString(cursor.getColumnIndex("GOODSNO")));
									runGVP("," + Integer.toString(8) + "," + deptStr[8]);
								}
							} else {
								if (cursor.getCount() > 0) {
									edserch = true;
									if (mMode != 2) {
										runGVP("," + Integer.toString(5) + "," + deptStr[8]);
									}
								}
							}
						}
					}
					if (!edserch) {
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct GOODSNO,SOURCENO from qitems");
						if (deptStr[8].equalsIgnoreCase("1"))
							mySqlBuf.append(" where SOURCENO  like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));
						else
							mySqlBuf.append(" where GOODSNO  like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));

						mySqlBuf.append(" order by FORMDATE DESC LIMIT 20");

						cursor = db.rawQuery(mySqlBuf.toString(), null);
						// Single mode with one distinct goods in qitems checks its variants. With
						// exactly one, or entry 8 "2" and several, the last row in FORMDATE order
						// gives the full code to add.
						if (cursor.getCount() == 1 && nSingle == 1) {
							cursor.moveToFirst();
							edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select distinct GOODSNO,GOODSNOS from qitems");
							mySqlBuf.append(" where GOODSNO  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
							mySqlBuf.append(" order by FORMDATE ");

							cursor = db.rawQuery(mySqlBuf.toString(), null);
							if (cursor.getCount() == 1 || (deptStr[8].equalsIgnoreCase("2") && cursor.getCount() > 1)) {
								cursor.moveToLast();
								edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct * from qitems");
								mySqlBuf.append(" where GOODSNOS  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
								mySqlBuf.append(" order by FORMDATE DESC LIMIT 1");
								cursor = db.rawQuery(mySqlBuf.toString(), null);
								cursor.moveToFirst();
								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								ContentValues value = new ContentValues();
								long result = 0;
								if (YN != 1) {
									int isYn = YN;
									if (YN == 0) {
										isYn = 2;
									}
									upDBH(this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0)
										Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
									result = db.insert("qitems", null, value);
								}
								if (YN != 0 || result > 0) {
									reItems(APos.this, msFno);
									String[] xB = recountHead(this, msFno, "").toString().split(";");
									((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
									((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
									((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
								}
							} else {
								cursor.moveToFirst();
								edInput = (deptStr[8].equalsIgnoreCase("1") ? cursor.getString(cursor.getColumnIndex("SOURCENO")) : cursor.getString(cursor.getColumnIndex("GOODSNO")));
								runGVP("," + Integer.toString(8) + "," + deptStr[8]);
							}
						} else {
							if (cursor.getCount() > 0) {
								if (cursor.getCount() > 200) {
									Toast.makeText(APos.this, "找到的商品(>200)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
								} else {
									if (mMode != 2) {
										runGVP(deptStr[8].equalsIgnoreCase("1") ? "," + Integer.toString(3) + "," + deptStr[8] : "," + Integer.toString(1) + "," + Integer.toString(0));
									} else {
										runGVP("," + Integer.toString(0) + "," + deptStr[8]);
									}
								}
							} else {
								// Last resorts: when selectM is 0, an exact qdetail match opens
								// mode 8, then a PS containing the text opens mode 9, otherwise
								// "not found" is shown.
								if (selectM == 0) {
									mySqlBuf.delete(0, mySqlBuf.toString().length());
									mySqlBuf.append("select distinct GOODSNO from qdetail");
									if (deptStr[8].equalsIgnoreCase("0") || deptStr[8].equalsIgnoreCase("2"))
										mySqlBuf.append(" where GOODSNO  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
									else
										mySqlBuf.append(" where SOURCENO  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
									cursor = db.rawQuery(mySqlBuf.toString(), null);
									if (cursor.getCount() > 0) {
										edserch = true;
										if (mMode != 2) {
											runGVP("," + Integer.toString(8) + "," + deptStr[8]);
										}
									}
								}
								if (!edserch) {
									mySqlBuf.delete(0, mySqlBuf.toString().length());
									mySqlBuf.append("select distinct GOODSNO from qdetail");
									mySqlBuf.append(" where PS  like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
									cursor = db.rawQuery(mySqlBuf.toString(), null);
									if (cursor.getCount() > 0) {
										if (mMode != 2) {
											runGVP("," + Integer.toString(9) + "," + deptStr[8]);
										}
									} else {
										Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
				}
			}
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		// The input is cleared and refocused whatever branch ran.
		pInput.setText("");
		pInput.requestFocus();
	}

    /**
     * Puts head columns from datax into value. xMode 0 inserts a zeroed qhead row, 1 updates row
     * Fno with zeroed totals, and 2 or 3 only fill value, which the item insert then also uses.
     */
    public static void upDBH(Context context,int xMode,String Fno,ContentValues value,PItemData datax){
        value.put("TR", msKind);
        value.put("QKIND", msKind);
        value.put("FORMNO", Fno);
        // Kind numbers starting with 1 use the item's batch as HANDNO when filling an item row
        // (xMode 2).
        if (msKind.substring(0,1).equalsIgnoreCase("1") && xMode==2 ){
            value.put("HANDNO", datax.mBatch);
        }else{
            value.put("HANDNO", datax.mHandno);
        }
        value.put("FORMDATE", datax.mFormdate);
        // xMode 3 keeps the time of the newest row (CTIME). Every other mode stamps the current
        // time.
        if (xMode==3){
            value.put("CREATEDATETIME", CTIME);
        }else{
            value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 14));
        }
        value.put("ISCONFIRM", datax.mIsconfirm);
        value.put("ISCHECK", datax.mIscheck);
        value.put("EMPID", datax.mEmpid);
        value.put("EMPNAME", datax.mEmpname);
        value.put("USER", datax.mUser);
        value.put("USERNAME", datax.mUsername);
        value.put("TRADETYPE", datax.nTrade);
        value.put("DEPTNO", datax.mDeptno);
        if (xMode<2) {
            SQLiteDatabase db = Utilis.getDB(context);
            value.put("ID", "0");
            value.put("ISLIST", "");
            value.put("ORDCASH", 0);
            value.put("ORDCARD", 0);
            value.put("CASH", 0);
            value.put("CARD", 0);
            value.put("ATOT", 0);
            value.put("ORDDATE", "");
            value.put("FINEDATE", "");
            value.put("ASUM", 0);
            value.put("BSUM", 0);
            value.put("BILLRATE", 0);
            value.put("TURESUM", 0);
            value.put("DISMONEY", 0);
            value.put("ATM", 0);
            value.put("TRCASH", 0);
            value.put("ATMDATE", "");
            value.put("PS", "");
            value.put("PS1", "");
            value.put("PS2", "");
            value.put("BANKNO", datax.mBankno);
            value.put("BANKNAME", datax.mBankname);
            if (xMode==0) {
                db.insert("qhead", null, value);
                db.close();
            }else {
                String[] args = {Fno};
                db.update("qhead", value, "FORMNO=? ", args);
            }
            db.close();
        }
    }
    private void runGVP(String mode) {
        // Opens GalleryViewP. The mode argument starts with a comma, so it adds fields after the
        // kind: kind 30 with ",2,1" gives "...,30,2,1,dept,0". Request 6666 reloads on return.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle = new Bundle();
        bundle.putString("GalleryChild", edInput+","+nQhis
                +","+((Button) findViewById(R.id.btn_100)).getText().toString()
                +","+msFno+","+msKind+mode+","+mDept
                +",0");
        intent.setClass(APos.this, GalleryViewP.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 6666);
    }

    /**
     * Looks up an earlier price and stores it in hisUnitprice/hisDiscount/hisP0, returning true if
     * found. When nothing is found those fields keep their previous values.
     */
    public boolean Qhis(Context context,String user,String goodsno,String year,int season,int mode){
        boolean YN=false;
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        Cursor cs;
        String[] args;
        if (mode==0) {
            mySqlBuf.append("select UNITPRICE,DISCOUNT,P0,GOODSNAME from qitems");
            mySqlBuf.append(" where GOODSNO = ?");
            // A "Z" party of kind 31 also matches rows whose DEPTNO equals the code without the Z.
            // Other parties match USER and kind.
            if (user.indexOf("Z")==0 && myKind==31) {
                mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
                args = new String[]{String.valueOf(goodsno), user, user.substring(1)};
            }else{
                mySqlBuf.append(" and USER= ? and QKIND= ?");
                args = new String[]{String.valueOf(goodsno), user, msKind};
            }
            mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");
            cs = db.rawQuery(mySqlBuf.toString(), args);
            if (cs.getCount() > 0) {
                // Rows are ordered by date and time, so the last row is the most recent sale.
                cs.moveToLast();
                hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
                hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                hisP0 = cs.getDouble(cs.getColumnIndex("P0"));
                YN=true;
                Toast.makeText(this,"歷史價"+hisUnitprice ,Toast.LENGTH_SHORT).show();
            } //詢問歷史價格有無 end
        }else{
            // Mode 1 reads a fixed price from qc_ppri by key, year and season, and its discount is
            // always 100.
            mySqlBuf.append("select APRI from qc_ppri where BPRI=? and YEAR=? and SEASON=?");
            args = new String[]{String.valueOf(goodsno), String.valueOf(year), String.valueOf(season)};
            Toast.makeText(this,"歷史價/對照表"+goodsno+" YEAR="+year+" SEASON="+season,Toast.LENGTH_SHORT).show();
            cs = db.rawQuery(mySqlBuf.toString(), args);
            if (cs.getCount()>0){
                cs.moveToFirst();
                hisUnitprice= cs.getDouble(0);
                hisDiscount = 100;
                YN=true;
            }
        }
        db.close();
        cs.close();
        return YN;
    }

    /**
     * Fills value with the item columns for a new qitems row from cursorx. With modex 0 the cursor
     * is a qitems row copied as is. With 1 or 2 colour and size come from mInput, and with 2 the
     * cursor is a qdetail row whose codes are translated to names.
     */
    public void upDBIN(Context context,Cursor cursorx,ContentValues value,PItemData dataxx,String mInput
            ,String Scols,String Ssizs,String Scoln,int modex ){
        value.put("SUPPLY", cursorx.getString(cursorx.getColumnIndex("SUPPLY")));
        value.put("SOURCENO", cursorx.getString(cursorx.getColumnIndex("SOURCENO")));
        value.put("GOODSNO", cursorx.getString(cursorx.getColumnIndex("GOODSNO")));
        // Pack size: 1 unless the source's ORDDATE (modex 0) or UNIT (1 and 2) holds a number
        // above 1.
        int nUnit=1; String qhisYear="";
        if (modex==0) {
            value.put("ID", cursorx.getString(cursorx.getColumnIndex("ID")));
            value.put("GOODSNOS", cursorx.getString(cursorx.getColumnIndex("GOODSNOS")));
            value.put("COLOR", cursorx.getString(cursorx.getColumnIndex("COLOR")));
            value.put("SIZE", cursorx.getString(cursorx.getColumnIndex("SIZE")));
            value.put("UNIT1", cursorx.getString(cursorx.getColumnIndex("UNIT1")));
            value.put("UNIT2", cursorx.getString(cursorx.getColumnIndex("UNIT2")));
            value.put("COLORS", cursorx.getString(cursorx.getColumnIndex("COLORS")));
            value.put("SIZES", cursorx.getString(cursorx.getColumnIndex("SIZES")));
            value.put("GOODSTYPE", cursorx.getString(cursorx.getColumnIndex("GOODSTYPE")));
            value.put("ORDDATE", cursorx.getString(cursorx.getColumnIndex("ORDDATE")));
            qhisYear=cursorx.getString(cursorx.getColumnIndex("YEAR"));
            if (cursorx.getInt(cursorx.getColumnIndex("ORDDATE"))>1)
                nUnit = cursorx.getInt(cursorx.getColumnIndex("ORDDATE"));
        }else if (modex==1 || modex==2) {
            value.put("ID",cursorx.getString((modex == 1 ? cursorx.getColumnIndex("ID") : cursorx.getColumnIndex("STATE"))));
            // The colour defaults to the two characters after the first dash and the size to "F".
            // With a second dash both come from the parts: "AB12-03-M" gives 03 and M.
            String mcol = mInput.substring(mInput.indexOf("-") + 1, mInput.indexOf("-") + 3);
            String msiz = "F";
            if (mInput.lastIndexOf("-")>mInput.indexOf("-")) {
                mcol = mInput.substring(mInput.indexOf("-") + 1, mInput.lastIndexOf("-"));
                msiz = mInput.substring(mInput.lastIndexOf("-") + 1);
            }
            value.put("GOODSNOS", mInput);
            value.put("COLOR", mcol);
            value.put("SIZE", msiz);
            qhisYear = cursorx.getString(cursorx.getColumnIndex("UNIT2"));
            String mcols = getAcolorName(Scols, Scoln, mcol);
            String[] mColorMore = mcols.split(";");
            // The size is appended to the SIZES list when the list does not contain it.
            if (Ssizs.indexOf(msiz)<0){
                Ssizs=Ssizs+","+msiz;
            }
            value.put("ORDDATE", cursorx.getString(cursorx.getColumnIndex("UNIT")));
            if (cursorx.getInt(cursorx.getColumnIndex("UNIT"))>1)
                nUnit = cursorx.getInt(cursorx.getColumnIndex("UNIT"));
            // getAcolorName returns "name;names;numbers", stored as UNIT1, COLORS and UNIT2.
            value.put("UNIT1", mColorMore[0]);
            value.put("UNIT2", mColorMore[2]);
            value.put("COLORS", mColorMore[1]);
            value.put("SIZES", Ssizs);
            if (modex==1) {
                value.put("GOODSTYPE", cursorx.getString(cursorx.getColumnIndex("GOODSTYPE")));
            } else {
                String qType = cursorx.getString(cursorx.getColumnIndex("GOODSTYPE"));
                value.put("GOODSTYPE", getAtypeName(qType));
            }
        }
        value.put("GOODSNAME", cursorx.getString(cursorx.getColumnIndex("GOODSNAME")));
        value.put("UNIT10", 0);
        value.put("UNIT20", 0);
        value.put("UNIT30", 0);
        value.put("UNIT40", 0);
        value.remove("UNIT"+msKind.substring(0,1)+"0");
        // Only the current kind's column gets the quantity: kind 30, pack 6 and a return give
        // UNIT30 = -6. UNIT mirrors it only when the head is already checked (ISCHECK "Y").
        value.put("UNIT"+msKind.substring(0,1)+"0", PlusMinus*nUnit);
        if (datax.mIscheck.equalsIgnoreCase("Y")) {
            value.put("UNIT", PlusMinus * nUnit);
        }else{
            value.put("UNIT", 0);
        }
        value.put("RATEPRICE", 0);
        value.put("REALSUM", 0);

        // The default price is the source's column for the party's trade type, and the default
        // discount is the discount button's text.
        double disc=Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
        double upri=cursorx.getDouble(cursorx.getColumnIndex("P" + msTrade));
        boolean   checkP=false;
        this.hisUnitprice=upri;
        this.hisDiscount=disc;
        this.hisP0=cursorx.getDouble(cursorx.getColumnIndex("P0"));
        bQHIS=false;
        // Goods whose name starts with '*' always keep discount 100.
        if (cursorx.getString(cursorx.getColumnIndex("GOODSNAME")).indexOf("*")==0) {
            hisDiscount = 100;//指定為折扣價不打折
        }else {
            // With sQhis 4 and trade 3, or sQhis 5 and trade 5, kind 31 first tries the qc_ppri
            // price keyed by the source's P5 text, year and season. checkP records that this price
            // was found.
            if ((sQhis==4 && msTrade==3) || (sQhis==5 && msTrade==5)){
                if (myKind == 31) {
                    bQHIS = Qhis(this, datax.mUser, cursorx.getString(cursorx.getColumnIndex("P5")), qhisYear, cursorx.getInt(cursorx.getColumnIndex("SEASON")),1);
                    if (bQHIS) {
                        checkP = true;
                    }
                }
            }
            if (!checkP) {
                if (nQhis == 1) {
                    bQHIS = Qhis(this, datax.mUser, cursorx.getString(cursorx.getColumnIndex("GOODSNO")), "", 0, 0);
                }
            }
        }
        value.put("P0", this.hisP0);//原售價
        value.put("UNITPRICE", this.hisUnitprice);//基本售價
        String mPS = "";
        if (decimalMode==0) {//整數 v.s 很多小數點
            // Line total = price × discount × sign × pack / 100: price 250, discount 90, pack 6
            // and a sale give 1350.
            value.put("SUBPRICE", Math.round(this.hisUnitprice * this.hisDiscount * PlusMinus * nUnit / 100)); //整
        }else{
            value.put("SUBPRICE", Utilis.dedb(this.hisUnitprice * this.hisDiscount * PlusMinus * nUnit / 100,2));
        }
        if (decimalMode==0) {
            value.put("ACOST", Math.round(cursorx.getDouble(cursorx.getColumnIndex("P1")) * PlusMinus * nUnit));
        }else{
            value.put("ACOST", Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("P1")) * PlusMinus * nUnit,3));
        }
        value.put("DISCOUNT", this.hisDiscount);
        value.put("TRADETYPE", this.msTrade);
        // PS marks a history price on a sale with "追" and a return with "退", then adds the
        // discount when it is below 100, so a return at 85 gets "退85".
        if (bQHIS && PlusMinus>0 && !checkP) {
            mPS="追";
        }else {
            if (PlusMinus < 0) {
                mPS = "退";
            }
        }
        if (hisDiscount<100) {
            mPS=mPS+(int)this.hisDiscount;
        }
        value.put("PS", mPS);
        value.put("P1", cursorx.getDouble(cursorx.getColumnIndex("P1")));
        value.put("P2", cursorx.getDouble(cursorx.getColumnIndex("P2")));
        value.put("P3", cursorx.getDouble(cursorx.getColumnIndex("P3")));
        value.put("P4", cursorx.getDouble(cursorx.getColumnIndex("P4")));
        value.put("P5", cursorx.getDouble(cursorx.getColumnIndex("P5")));
        // Rows from qdetail (modex 2) take RATE from BILLRATE and translate the country code
        // through qc_country.
        if (modex==2) {
            value.put("RATE", cursorx.getDouble(cursorx.getColumnIndex("BILLRATE")));
            value.put("COUNTRY", getCountryName(cursorx.getString(cursorx.getColumnIndex("COUNTRY"))));
        }else {
            value.put("RATE", cursorx.getDouble(cursorx.getColumnIndex("RATE")));
            value.put("COUNTRY", cursorx.getString(cursorx.getColumnIndex("COUNTRY")));
        }
        value.put("YEAR", qhisYear);
        value.put("PIC", cursorx.getString(cursorx.getColumnIndex("PIC")));
        value.put("SEASON", cursorx.getString(cursorx.getColumnIndex("SEASON")));
        value.put("BATCH", cursorx.getString(cursorx.getColumnIndex("BATCH")));
    }

    /**
     * Returns the qc_country name for the code, or the code itself when no row matches.
     */
    private String getCountryName(String countryNo){
        SQLiteDatabase db = Utilis.getDB(APos.this);
        String returnName;
        Cursor csC = db.rawQuery("select NAME from qc_country where _ID=?", new String[]{String.valueOf(countryNo)});
        if (csC.getCount()>0) {
            csC.moveToFirst();
            returnName=csC.getString(0);
        }else{
            returnName=countryNo;
        }
        csC.close();
        db.close();
        return returnName;
    }
    //回傳 顏色名;顏色名稱列;顏色編號列
    private String getAcolorName(String ColorNames,String ColorNos,String aColorNo){
        // Finds the name for colour number aColorNo, trying the given lists first and qc_color
        // second. Numbers "01，02" with names "A，B" and colour "02" return "B;A，B;01，02". A colour
        // found in neither place keeps "混色" and the lists unchanged.
        String aColorName="混色";
        boolean chkC=false;
        String[] mNos = ColorNos.split("，");
        String[] mNames = ColorNames.split("，");
        for (int i = 0; i < mNos.length; i++) {
            if (mNos[i].equalsIgnoreCase(aColorNo)) {
                aColorName = mNames[i];
                chkC=true;
                break;
            }
        }
        if (!chkC) {
            SQLiteDatabase db = Utilis.getDB(APos.this);
            Cursor csc = db.rawQuery("select * from qc_color where `NO` =?", new String[]{String.valueOf(aColorNo)});
            if (csc.getCount() > 0) {
                csc.moveToFirst();
                // A colour found only in qc_color is appended to both lists, so the row stores the
                // extended lists.
                ColorNos = ColorNos + "，" + csc.getString(csc.getColumnIndex("NO"));
                ColorNames = ColorNames + "，" + csc.getString(csc.getColumnIndex("TXT"));
                aColorName = csc.getString(csc.getColumnIndex("TXT"));
            }
            db.close();
            csc.close();
        }
        return aColorName+";"+ColorNames+";"+ColorNos;
    }

    private String getAtypeName(String typeNo){//依類別編號取類別名稱
        // Returns the qc_type name for the type code, or the code itself when no row matches.
        String typeName=typeNo;
        SQLiteDatabase db = Utilis.getDB(APos.this);
        Cursor csc = db.rawQuery("select * from qc_type where `_ID` =?", new String[]{String.valueOf(typeNo)});
        if (csc.getCount()>0){
            csc.moveToFirst();
            typeName=csc.getString(csc.getColumnIndex("GOODTYPE"));
        }
        db.close();
        csc.close();
        return typeName;
    }

    /**
     * Labels the function buttons from this kind's INIH settings. The discount button is hidden
     * when its value is below 90, for example 85, or when discounts are hidden.
     */
    private void iniKind(){
        ((Button) findViewById(R.id.btn_dis01)).setText(Utilis.getIni(this, "INIH", "DISBTN1", myKind / 10));
        ((Button) findViewById(R.id.btn_dis02)).setText(Utilis.getIni(this, "INIH", "DISBTN2", myKind / 10));
        ((Button) findViewById(R.id.btn_dis03)).setText(Utilis.getIni(this, "INIH", "DISBTN3", myKind / 10));
        ((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(this, "INIH", "DISBTN5", myKind / 10));
        ((Button) findViewById(R.id.btn_100)).setText(Utilis.getIni(this, "INIH", "DISBTN6", myKind / 10));
        if (Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString())<90 || this.nHintDisc==1) {
            ((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
        }else{
            ((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the head in datax onto the buttons. tradeStr needs an entry at index datax.nTrade.
     */
    private void iniScreenData(){
        ((Button) findViewById(R.id.btn_fno)).setText(this.msFno);
        ((Button) findViewById(R.id.btn_date)).setText(this.datax.mFormdate);
        ((Button) findViewById(R.id.btn_emp)).setText(this.datax.mEmpid+"/"+this.datax.mEmpname);
        ((Button) findViewById(R.id.btn_custp)).setText(this.datax.mUser+"/"+this.datax.mUsername);
        ((Button) findViewById(R.id.btn_dis04)).setText(this.tradeStr[this.datax.nTrade]);
        ((Button) findViewById(R.id.btn_dept)).setText(this.datax.mDeptno);
        BigDecimal bigAsum=new BigDecimal(this.datax.dAsum);
        ((Button) findViewById(R.id.btn_receive)).setText("$"+bigAsum.toString());
        ((Button) findViewById(R.id.btn_inc)).setText("+"+this.datax.dInc);
        ((Button) findViewById(R.id.btn_mic)).setText(""+this.datax.dMic);
        ((Button) findViewById(R.id.edps1)).setText(this.datax.mhPs1);
        ((Button) findViewById(R.id.edps)).setText(this.datax.mhPs);
    }




    /**
     * Sets the title and which controls accept clicks for mMode. Search mode disables the editing
     * controls.
     */
    private void iniMode() {


        int mode = mMode;
        if (mode == 2) {
            setTitle(getResources().getText(R.string.app_name).toString() + pKind[(myKind / 10) - 1] + "查詢中");

            String allBTN =  Utilis.getIni(this,"INIH","BTN_SEARCH",9);

            String[] btnid = allBTN.split("!&!");

            ((Button)findViewById(R.id.btn_emp)).setClickable(false);
            ((Button)findViewById(R.id.btn_custp)).setClickable(false);
            ((ImageButton)findViewById(R.id.ibtn_date)).setClickable(false);
            ((Button)findViewById(R.id.btn_date)).setClickable(false);

            ((ImageButton)findViewById(R.id.ibtn_input)).setClickable(false);
            pInput.setClickable(false);



            ((Button)findViewById(R.id.btn_dis01)).setClickable(false);
            ((Button)findViewById(R.id.btn_dis03)).setClickable(false);
            ((Button)findViewById(R.id.btn_chg)).setClickable(false);
            ((Button)findViewById(R.id.btn_100)).setClickable(false);
            ((Button)findViewById(R.id.edps1)).setClickable(false);
            ((Button)findViewById(R.id.edps)).setClickable(false);




        } else {
            if (mMode == 1) {
                setTitle(getResources().getText(R.string.app_name).toString() + pKind[(myKind / 10) - 1] + "編輯中");
            } else {
                setTitle(getResources().getText(R.string.app_name).toString() + pKind[(myKind / 10) - 1] + "新增中");
            }


            ((Button)findViewById(R.id.btn_emp)).setClickable(true);
            ((Button)findViewById(R.id.btn_custp)).setClickable(true);

            // The date buttons stay clickable only when backout entry 0 is "0", or when it is "1"
            // and QPosff.PSWD is not 1.
            if(!backout[0].equalsIgnoreCase("0") && (QPosff.PSWD == 1 || !backout[0].equalsIgnoreCase("1"))) {
                ((ImageButton) findViewById(R.id.ibtn_date)).setClickable(false);
                ((Button) findViewById(R.id.btn_date)).setClickable(false);
            }
            else
            {
                ((ImageButton) findViewById(R.id.ibtn_date)).setClickable(true);
                ((Button) findViewById(R.id.btn_date)).setClickable(true);
            }


            ((ImageButton)findViewById(R.id.ibtn_input)).setClickable(true);
            pInput.setClickable(true);



            ((Button)findViewById(R.id.btn_dis01)).setClickable(true);
            ((Button)findViewById(R.id.btn_dis03)).setClickable(true);
            ((Button)findViewById(R.id.btn_chg)).setClickable(true);
            ((Button)findViewById(R.id.btn_100)).setClickable(true);
            ((Button)findViewById(R.id.edps1)).setClickable(true);
            ((Button)findViewById(R.id.edps)).setClickable(true);


        }
        // Kinds other than 30 and 31 relabel btn_nsave. Its click handler does nothing for those
        // kinds.
        if(myKind != 30 && myKind != 31)
        {
            ((Button) findViewById(R.id.btn_nsave)).setText("保留");
        }


    }


    /**
     * Transfers the selected row (xx 1) or the whole form (xx 0) to target yy through
     * PosUtilis.changeItems. In cloud mode the result is posted to the server.
     */
    private void changeItems(int xx,int yy) {
        // With of_line set, a missing connection stops the transfer before anything is changed.
        if (of_line != 0 && (!Utilis.haveInternet(APos.this) || of_line == 0)){
            Toast.makeText(APos.this,"網路不正常,無法進行交易!!!!",Toast.LENGTH_SHORT).show();

        }
        else
        {
            int[] locas = {0,1,2};

            Toast.makeText(APos.this,msCust+"__"+msFno+"___"+data.mGoodsNos+"___"+msKind+"___"+data.mTime,Toast.LENGTH_SHORT).show();
            String returnStr = PosUtilis.changeItems(APos.this,rDept, msCust, msFno, data.mGoodsNos, msKind, data.mTime, locas, xx, yy,decimalMode,1);
            if(Utilis.haveInternet(APos.this) && of_line != 0) {
                // Values and field names are built in step and split on the same "!#%" separator,
                // so value i belongs to name i. The empty MODE value still takes its slot.
                StringBuffer bfstr = new StringBuffer();
                StringBuffer bfstrF = new StringBuffer();
                bfstr.append(Utilis.getIni(APos.this, "SYS", "IMPORT", 2)).append("!#%");
                bfstrF.append("UID").append("!#%");
                bfstr.append(mBankn).append("!#%");
                bfstrF.append("BANKNAME").append("!#%");
                bfstr.append(rDept).append("!#%");
                bfstrF.append("DEPTNO").append("!#%");
                bfstr.append(deptStr[5]).append("!#%");
                bfstrF.append("QPART").append("!#%");
                bfstr.append("0!#%");
                bfstrF.append("ALONE").append("!#%");
                bfstr.append("!#%");
                bfstrF.append("MODE").append("!#%");
                bfstr.append(returnStr.toString()).append("!#%");
                bfstrF.append("SERVERSTR").append("!#%");
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3)).append("!#%");
                bfstrF.append("LUPDATET3").append("!#%");
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
                bfstrF.append("LUPDATE");
                final String[] fields = bfstr.toString().split("!#%");
                final String[] fieldFs = bfstrF.toString().split("!#%");
                Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___" + bfstrF.toString());

                // The network post runs off the UI thread, and its reply goes back through
                // mHandlerGVOB, which reloads or closes the screen.
                new Thread() {

                    @Override
                    public void run() {
                        try {

                            String uriAPI = "http://" + importStr[0] + File.separator + importStr[1] + File.separator + "aa1_aa0_gvor.php";
                            HttpPostHelper httpHelper = new HttpPostHelper();
                            String strResult = httpHelper.post(uriAPI, fieldFs, fields);
                            mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                }.start();
            }
        }

    }



    // Adds fNumber to the last line of the same goods entered at CTIME; returns 1 when a line was updated.
    public int IsExistItem(String fNO,String fKind,String fKeyin,int fNumber) {

        int YN = 0;
        SQLiteDatabase db = Utilis.getDB(APos.this);

        StringBuffer mySqlBuf = new StringBuffer();
        // The goods part before the first dash must match Firstgood before any merge is tried.
        String sGood = fKeyin.substring(0,fKeyin.indexOf("-"));
        if (Firstgood.length() > 0 && sGood.equalsIgnoreCase(Firstgood)) {

            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select UNIT,UNIT10,UNIT20,UNIT30,UNIT40,P0,P1,DISCOUNT,UNITPRICE,SUBPRICE,ACOST,ORDDATE,CREATEDATETIME");
            mySqlBuf.append(" from qitems where GOODSNOS = ?")
                    .append(" and CREATEDATETIME=? and  DISCOUNT = ? and  FORMNO = ? order by CREATEDATETIME desc LIMIT 1");

            // The row must also have the same full code, the newest-row time CTIME, the same
            // discount text as the discount button, and the same form.
            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{fKeyin, CTIME, fKind, fNO});


            ContentValues value;
            if (cs.getCount() > 0) {

                cs.moveToFirst();

                value = new ContentValues();

                hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                hisUnitprice = Math.round(cs.getDouble(cs.getColumnIndex("UNITPRICE")));
                hisP0 = Math.round(cs.getDouble(cs.getColumnIndex("P0")));
                int nUnit = 1;
                if(cs.getInt(cs.getColumnIndex("ORDDATE")) > 1){
                    nUnit = cs.getInt(cs.getColumnIndex("ORDDATE"));
                }
                // Adds fNumber packs: existing UNIT30 6, pack 6 and one scan give 12, and the line
                // total becomes price × discount × 12 / 100.
                double toti = Math.round(cs.getDouble(cs.getColumnIndex("UNIT" + msKind.substring(0, 1) + "0")) + (fNumber*nUnit));


                value.put("UNIT" + msKind.substring(0, 1) + "0", toti);

                if (decimalMode == 0)
                    value.put("SUBPRICE", Math.round((hisUnitprice * hisDiscount * toti)/100));
                else
                    value.put("SUBPRICE", Utilis.dedb((hisUnitprice * hisDiscount * toti)/100,2));

                if (decimalMode == 0)
                    value.put("ACOST", Math.round(cs.getDouble(cs.getColumnIndex("P1")) * toti));
                else
                    value.put("ACOST", Utilis.dedb(cs.getDouble(cs.getColumnIndex("P1")) * toti,3));

                value.put("P0", cs.getDouble(cs.getColumnIndex("P0")));

                if (cs.getInt(cs.getColumnIndex("UNIT")) != 0)
                    value.put("UNIT", toti);

                // CTIME follows the merged row so that the next scan of the same code can merge
                // into it again.
                CTIME = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
                Toast.makeText(APos.this,"最後一筆的CDT=="+CTIME,Toast.LENGTH_SHORT).show();

                String[] args = {fNO,fKind + "",fKeyin,cs.getString(cs.getColumnIndex("CREATEDATETIME"))};
                int success = db.update("qitems", value, "FORMNO=? and DISCOUNT=? and GOODSNOS=? and CREATEDATETIME=?", args);
                if (success != 0) {


                    YN = 1;
                }

            }

            cs.close();


        }

        db.close();
        return YN;
    }

    // Recomputes the totals of form mKey into qhead and returns them as "$:sum;+in;out".
    public String recountHead(Context context, String mKey,String mFmDate) {

        // Three queries: the sum of non-negative quantities becomes dInc, the sum of negative ones
        // dMic (rows 3, 2 and -1 give 5 and -1), and grouped totals are written to qhead.
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.delete(0,mySqlBuf.toString().length());
        mySqlBuf.append("select sum(UNIT"+msKind.substring(0,1)+"0) as UNITS");
        mySqlBuf.append(" from qitems where FORMNO =?")
                .append(" and QKIND =? ");
        // The base query is kept before the sign filter is added, so the second query can reuse it
        // with the other filter.
        String mySql = mySqlBuf.toString();
        String[] keyArgs = {mKey, msKind};

        mySqlBuf.append("and UNIT"+msKind.substring(0,1)+"0 >=0 ");

        Cursor cursory = db.rawQuery(mySqlBuf.toString(),keyArgs);
        if(cursory.getCount() > 0){
            cursory.moveToFirst();
            datax.dInc = cursory.getInt(cursory.getColumnIndex("UNITS"));
        }
        else
        {
            datax.dInc = 0;
        }
        cursory.close();

        mySqlBuf.delete(0,mySqlBuf.toString().length());
        mySqlBuf.append(mySql);
        mySqlBuf.append("and UNIT"+msKind.substring(0,1)+"0 <0 ");


        Cursor cursorz = db.rawQuery(mySqlBuf.toString(),keyArgs);

        if(cursorz.getCount() > 0){
            cursorz.moveToFirst();
            datax.dMic = cursorz.getInt(cursorz.getColumnIndex("UNITS"));
        }
        else
        {
            datax.dMic = 0;
        }
        cursorz.close();

        mySqlBuf.delete(0,mySqlBuf.toString().length());
        mySqlBuf.append("select FORMNO,sum(UNIT"+msKind.substring(0,1)+"0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
        mySqlBuf.append("sum(ACOST) as ACOSTS,sum(UNIT"+msKind.substring(0,1)+"0 * P"+datax.nTrade+") as ATURESUM from qitems");
        mySqlBuf.append(" where FORMNO =?")
                .append(" and QKIND =?");
        mySqlBuf.append(" group by FORMNO");


        Cursor cursorx = db.rawQuery(mySqlBuf.toString(),keyArgs);

        if (cursorx.getCount() > 0) {
            ContentValues value = new ContentValues();
            cursorx.moveToFirst();
            double subP = cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"));
            // The rounding below works on the magnitude and the sign is restored afterwards: -1235
            // rounded up to tens gives -1240.
            double pm = 1;
            if(subP < 0){
                pm = -1;
                subP = subP * pm;
            }
            double SUBP;

            int PERS = Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SDB", 8));
            // PERS: 5 rounds, 1 floors, 9 ceils the total to tens; otherwise rounds to units
            if(!msKind.equalsIgnoreCase("10")) {
                // For 1234: PERS 5 and 1 give 1230, 9 gives 1240, any other value keeps 1234. Kind
                // 10 always rounds to whole units.
                if (PERS == 5) {
                    SUBP = (Math.round(subP / 10.00) * 10) * pm;
                } else if (PERS == 1) {
                    SUBP = (Math.floor(subP / 10.00) * 10.00) * pm;
                } else if (PERS == 9) {
                    SUBP = (Math.ceil(subP / 10.00) * 10.00) * pm;
                } else {
                    SUBP = Math.round(subP * pm);
                }
            }
            else
            {
                SUBP = Math.round(subP * pm);
            }

            double SUBT = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")));
            BigDecimal bigSubP = new BigDecimal(SUBP);
            BigDecimal bigSubT = new BigDecimal(SUBT);

            // A change in total or quantity, or a new date, sets TR back to the kind. Unchanged
            // totals keep the stored TR.
            if(SUBP != datax.dAsum || datax.dAtot != cursorx.getDouble(cursorx.getColumnIndex("UNITS")) || mFmDate.length() > 0)
            {
                datax.mTR = msKind;
            }

            datax.dAsum = bigSubP.doubleValue();

            datax.dTuresum = bigSubT.doubleValue();
            datax.dAtot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
            datax.dCosts = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));




            // HANDNO summarises quantities: "+5" without returns, "+5 -1" with them.
            if (datax.dMic == 0)
                datax.mHandno = "+" + datax.dInc;
            else
                datax.mHandno = "+" + datax.dInc + " " + datax.dMic;


            if (mFmDate.length() > 0)
            {
                value.put("FORMDATE", mFmDate);

            }

            value.put("TR",datax.mTR);

            value.put("ASUM", Math.round(datax.dAsum));
            // BSUM = total minus allowance plus TRCASH. Kind 10 stores the cost sum as TURESUM,
            // other kinds store the sum of quantity times the trade-type price.
            value.put("BSUM", Math.round(datax.dAsum - datax.dDismoney + datax.dTrcash));
            value.put("ATOT", Math.round(datax.dAtot));
            value.put("COSTS", Math.round(datax.dCosts));
            value.put("HANDNO", datax.mHandno);
            value.put("BANKNAME",mBankn);

            if(myKind == 10)
                if (decimalMode == 0)
                    value.put("TURESUM", Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS"))));
                else
                    value.put("TURESUM", Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")),2));
            else if (decimalMode == 0)
                value.put("TURESUM", Math.round(bigSubT.doubleValue()));
            else
                value.put("TURESUM", Utilis.dedb(bigSubT.doubleValue(),2));
            String[] args = {mKey,msKind,msCust};
            db.update("qhead", value, "FORMNO=? and QKIND =? and USER=?", args);
            cursorx.close();


        }


        else {
            // Without items, a head with no payments is reset to a blank, unconfirmed form. A head
            // with payments is marked Y1 and confirmed with zero totals.
            Cursor csH = db.rawQuery("select * from qhead where FORMNO=?",new String[]{mKey});
            if(csH.getCount() > 0) {
                csH.moveToFirst();
                if ( csH.getDouble(csH.getColumnIndex("ORDCASH")) == 0 && csH.getDouble(csH.getColumnIndex("ORDCARD")) == 0
                        && csH.getDouble(csH.getColumnIndex("CASH")) == 0 && csH.getDouble(csH.getColumnIndex("CARD")) == 0
                        && csH.getDouble(csH.getColumnIndex("TRCASH")) == 0 && csH.getDouble(csH.getColumnIndex("ATM")) == 0
                        && csH.getDouble(csH.getColumnIndex("DISMONEY")) == 0) {

                    db.execSQL("update qhead set TR=?,ASUM=0,ATOT=0,COSTS=0,HANDNO='+0',ISCONFIRM='N',ISCHECK='N',FINEDATE='',ORDDATE=''" +
                            " where FORMNO=?", new Object[]{msKind, mKey});
                }
                else
                {
                    String SQL = "update qhead set TR='Y1',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',ATOT='0',ASUM=0,BSUM=0,COSTS=0 where FORMNO=?";
                    db.execSQL(SQL, new Object[]{mKey});
                }
            }
            csH.close();

        }


        db.close();
        // Built from datax after the update. BigDecimal of 1230.0 prints "1230", so a total of
        // 1230 with 5 in and -1 out gives "$:1230;+5;-1".
        String atoot = "$:" + new BigDecimal(datax.dAsum).toString() + ";+" + new BigDecimal(datax.dInc).toString() + ";" + new BigDecimal(datax.dMic).toString();


        return atoot;

    }

/**
 * Point-of-sale activity: updates customer, factory and employee data of a form,
 * loads its item list and edits the count, price and discount of an item.
 */

public void updateDBHI(Context context,String cKey,String cFno,String cKno,int cMode)
{
	// Changes one part of the head and copies it to the items. Mode 3 changes the date, mode 4 a
	// factory, mode 0 a customer and mode 1 an employee. Nothing is written when the lookup finds
	// no record.
	SQLiteDatabase db1= Utilis.getDB(this);
	String[] args={cFno,msKind};
	ContentValues value=new ContentValues();

	if(cMode==3)
	{
	  // A date change also moves FINEDATE when it is set and differs, keeping both dates equal.
	  value.put("FORMDATE",datax.mFormdate);
	  if(datax.mFinedate.length()>0)
	  {
		  if(!datax.mFormdate.equalsIgnoreCase(datax.mFinedate) ){
			  datax.mFinedate= datax.mFormdate;
			  value.put("FINEDATE",datax.mFinedate);
		  }
	  }
	}
	else
	if(cMode==4)
	{
		StringBuffer mySqlBuf= new StringBuffer();
		mySqlBuf.append("select FACTNO,FACTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME ,EMPID from qfact");
		mySqlBuf.append(" where  FACTNO=?");
		Cursor cs=db1.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(cKey)});
		if(cs.getCount()>0)
		{
			cs.moveToFirst();
			datax.mUser=cs.getString(cs.getColumnIndex("FACTNO"));
			datax.mUsername=cs.getString(cs.getColumnIndex("FACTNAME"));
			datax.dDiscount=cs.getDouble(cs.getColumnIndex("DISCOUNT"));
			fQhis=cs.getString(cs.getColumnIndex("EMPID"));
			// Factory discounts below 10 count as no discount, so 5 becomes 100.
			if(datax.dDiscount<10) {
				datax.dDiscount=100;
			}
			hisDiscount=datax.dDiscount;
			((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
			((Button) findViewById(R.id.btn_100) ).setText(datax.dDiscount+"");
			if(datax.dDiscount<90) {
				((Button) findViewById(R.id.btn_100) ).setVisibility(View.INVISIBLE);
			} else {
				((Button) findViewById(R.id.btn_100) ).setVisibility(View.VISIBLE);
			}
			datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
			((Button) findViewById(R.id.btn_dis04) ).setText(tradeStr[datax.nTrade]);
			value.put("USER",datax.mUser);
			value.put("USERNAME",datax.mUsername);
			value.put("TRADETYPE",datax.nTrade );
			msCust=datax.mUser;
			msTrade=datax.nTrade;
			datax.mBankno=cs.getString(cs.getColumnIndex("BANKNO"));
			datax.mBankname=mBankn;
			if(!fQhis.equalsIgnoreCase("1")){
				nQhis=1;
				((Button)findViewById(R.id.btn_dis03)).setText("歷史");
			} else {
				nQhis=0;
				((Button)findViewById(R.id.btn_dis03)).setText("標準");
			}
		}
		cs.close();
	}
	else {
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME,S2 from qcust");
		mySqlBuf.append(" where  CUSTNO=?").append(" and TR=?")  ;
		// Customers and employees are looked up with TR equal to the kind's first digit plus "0",
		// so employee mode passes kind "40".
		Cursor cs = db1.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(cKey), cKno.substring(0,1)+"0"});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			if ((cMode==0)) {
				datax.mUser = cs.getString(cs.getColumnIndex("CUSTNO"));
				datax.mUsername = cs.getString(cs.getColumnIndex("CUSTNAME"));
				datax.dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				hisDiscount=datax.dDiscount;
				datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
				datax.mBankno = cs.getString(cs.getColumnIndex("BANKNO"));
				datax.mBankname = mBankn;
				fQhis=cs.getString(cs.getColumnIndex("S2"));
				if (!fQhis.equalsIgnoreCase("1")) {
					nQhis = 1;
					((Button) findViewById(R.id.btn_dis03)).setText("歷史");
				} else {
					nQhis = 0;
					((Button) findViewById(R.id.btn_dis03)).setText("標準");
				}
				((Button) findViewById(R.id.btn_custp)).setText(datax.mUser + "/" + datax.mUsername);
				((Button) findViewById(R.id.btn_100)).setText(datax.dDiscount + "");
				if ((datax.dDiscount < 90) || (nHintDisc == 1)) {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				} else {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				}
				((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
				value.put("USER", datax.mUser);
				value.put("USERNAME", datax.mUsername);
				value.put("TRADETYPE", datax.nTrade);
				msCust = datax.mUser;
				msTrade = datax.nTrade;
			} else if(cMode==1){
				datax.mEmpid = cs.getString(cs.getColumnIndex("CUSTNO"));
				datax.mEmpname = cs.getString(cs.getColumnIndex("CUSTNAME"));
				((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid + "/" + datax.mEmpname);
				value.put("EMPID", datax.mEmpid);
				value.put("EMPNAME", datax.mEmpname);
			}
		}
		cs.close();
	}

	if(value.size()>0){
		// The same columns and DEPTNO go to every item row of the form (except in mode 5). Bank
		// fields are added only for the head, and only on a customer change.
		value.put("DEPTNO",rDept);
		if(cMode!=5) {
			db1.update("qitems", value, "FORMNO=? and QKIND=?", args);
		}
		if(cMode==0) {
			value.put("BANKNO", datax.mBankno);
			value.put("BANKNAME", mBankn);
		}
		db1.update("qhead", value, "FORMNO=? and QKIND=?", args);
	}
	value.clear();
	db1.close();
}
	/**
	 * Rebuilds the list from qitems, newest first. The newest row then supplies Firstgood and
	 * CTIME, the row IsExistItem merges into, and an empty form clears Firstgood.
	 */
	public void reItems(Context mContext,String formNo){
		try{
			if (mAdapter.mPList != null) {
				mAdapter.mPList.clear();
			}
			SQLiteDatabase db1= Utilis.getDB(this);
			StringBuffer mBuf= new StringBuffer();
			mBuf.append("select * from qitems").append(" where FORMNO=?");
			mBuf.append(" order by CREATEDATETIME desc");
			PItemData data= new PItemData();
			Cursor cursor= db1.rawQuery(mBuf.toString(), new String[]{String.valueOf(formNo)});
			try{

				if(cursor.getCount()>0){
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount();i++){
						data= DBUtil. PItem.parseData(cursor);
						mAdapter.mPList.add(data);
						cursor.moveToNext();
					}
					mAdapter.notifyDataSetChanged();

					dataO=(PItemData) mAdapter.getItem(0);
					Firstgood=dataO.mGoodsNo;
					CTIME=dataO.mTime;
				} else {Firstgood="";}

			}catch(Exception e){
				e.printStackTrace();
			}finally{
				db1.close();
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

/**
 * Edits the count, price and discount of the selected row in a dialog. Nothing is written unless a
 * value changed, and then the row is updated by form, kind, full code and time, and totals are
 * recounted.
 */
private void chkItems(){
	LayoutInflater inflater= LayoutInflater.from(this);
	final View v1=inflater.inflate(R.layout.fcount, null);
	final EditText edtCount=(EditText) v1.findViewById(R.id.edcount);
	final EditText edtUprice=(EditText) v1.findViewById(R.id.eduprice);
	final EditText edtDiscount=(EditText) v1.findViewById(R.id.ediscount);
	final Button BD1= (Button) v1.findViewById(R.id.btn_disc1);
	BD1.setText(DISC[0]);
	final Button BD2= (Button) v1.findViewById(R.id.btn_disc2);
	BD2.setText(DISC[1]);
	final Button BD3= (Button) v1.findViewById(R.id.btn_disc3);
	BD3.setText(DISC[2]);
	final Button BD4= (Button) v1.findViewById(R.id.btn_disc4);
	BD4.setText(DISC[3]);
	final Button BD5= (Button) v1.findViewById(R.id.btn_disc5);
	BD5.setText(DISC[4]);
	final Button BD6= (Button) v1.findViewById(R.id.btn_disc6);
	BD6.setText(DISC[5]);
	final Button BD7= (Button) v1.findViewById(R.id.btn_disc7);
	BD7.setText(DISC[6]);
	final Button BD8= (Button) v1.findViewById(R.id.btn_disc8);
	BD8.setText(DISC[7]);
	final Button BD9= (Button) v1.findViewById(R.id.btn_disc9);
	BD9.setText(DISC[8]);

	final ImageView edtPic=(ImageView) v1.findViewById(R.id.imageV1);
	final TextView dUnit=(TextView) v1.findViewById(R.id.TextView02);
	// The pack size comes from the item's ORDDATE value. Anything not above 1 means single pieces.
	nUnit=Utilis.toInt(data.mOrddate);
	if(nUnit>1){
		isUnit=1;
	} else { nUnit=1;isUnit=0;}
	Bitmap bm= Utilis.getLimitBitmap(data.mPic, 200, 200);
	edtPic.setImageBitmap(bm);
	// The count shown is the selected item's quantity column for this kind.
	switch(myKind) {
		case 10:
			this.counts=data.dUnit10;
			break;
		case 20:
			this.counts=data.dUnit20;
			break;
		case 21:
			this.counts=data.dUnit20;
			break;
		case 30:
			this.counts=data.dUnit30;
			break;
		case 31:
			this.counts=data.dUnit30;
			break;
		case 40:
			this.counts=data.dUnit40;
			break;
		case 41:
			this.counts=data.dUnit40;
			break;
		default:
			break;
	}
	// Counts that divide evenly are shown in packs: 12 pieces with pack 6 show as 2 with "6段".
	if((isUnit==1) && (nUnit>1) && (this.counts % nUnit)==0) {
		this.counts=this.counts/nUnit;
		dUnit.setText(nUnit+"段");
	} else {
		isUnit=0;dUnit.setText("件");
	}
	edtCount.setText(this.counts+"");
	edtUprice.setText(data.dUnitprice+"");
	edtDiscount.setText(data.dDiscount+"");
	// When QPosff.PSWD is 1 and backout entry 8 is "2" or the kind is 10, 20 or 21, the price,
	// discount and presets are hidden, so only the count can be changed.
	if( ((QPosff.PSWD==1) && ((backout[8].equalsIgnoreCase("2")) || (myKind==10) || (myKind==20) || (myKind==21)))){
		edtUprice.setVisibility(View.INVISIBLE);
		edtDiscount.setVisibility(View.INVISIBLE);
		BD1.setVisibility(View.INVISIBLE);
		BD2.setVisibility(View.INVISIBLE);
		BD3.setVisibility(View.INVISIBLE);
		BD4.setVisibility(View.INVISIBLE);
		BD5.setVisibility(View.INVISIBLE);
		BD6.setVisibility(View.INVISIBLE);
		BD7.setVisibility(View.INVISIBLE);
		BD8.setVisibility(View.INVISIBLE);
		BD9.setVisibility(View.INVISIBLE);
	}
	BD1.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(BD1.getText().toString());					
		}
	});
	BD2.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(BD2.getText().toString());					
		}
	});
	BD3.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(BD3.getText().toString());					
		}
	});
	final Button button=BD4;
	BD4.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button.getText().toString());					
		}
	});
	final Button button1=BD5;
	BD5.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button1.getText().toString());					
		}
	});
	final Button button2=BD6;
	BD6.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button2.getText().toString());					
		}
	});
	final Button button3=BD7;
	BD7.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button3.getText().toString());					
		}
	});
	final Button button4=BD8;
	BD8.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button4.getText().toString());					
		}
	});
	final Button button5=BD9;
	BD9.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button5.getText().toString());					
		}
	});
	// Toggles the count between single pieces and packs of nUnit pieces
	dUnit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			double lCount=Utilis.toDouble(edtCount.getText().toString());
			// Switches to packs only when the count divides evenly, and back by multiplying: 2
			// packs of 6 become 12 pieces.
			if((isUnit==0) && (nUnit>1) && ((lCount % nUnit)==0)) {
				lCount=lCount/nUnit;
				edtCount.setText(lCount+"");
				dUnit.setText(nUnit+"段");
				isUnit=1;
			} else
			if(isUnit==1) {
				lCount=lCount*nUnit;
				edtCount.setText(lCount+"");
				isUnit=0;
				dUnit.setText("件");
			}  else {
				isUnit=0;
				dUnit.setText("件");
			}

		}
	});
	edtUprice.requestFocus();
	
	new AlertDialog.Builder(this)
	.setTitle(data.mGoodsNos+"/"+data.mGoodsName+"\n"+getString(R.string.detail_msg_fgalleryedu))
	.setView(v1)
	.setNeutralButton("確認傳回",new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			double nDisC=Utilis.toDouble(edtDiscount.getText().toString());
			double nCount=Utilis.toDouble(edtCount.getText().toString());
			double nPri=Utilis.toDouble(edtUprice.getText().toString());
			// A count entered in packs is turned back into pieces before saving.
			if(isUnit!=0) {
				nCount=nCount*nUnit;
			}
			String mPS="";
			// Compared with the row's stored values: 12 pieces at 250 and discount 90 give a line
			// total of 2700.
			if((nDisC!=data.dDiscount ) ||(APos.this.counts!=nCount) || (nPri!=data.dUnitprice)) {
				SQLiteDatabase db= Utilis.getDB(APos.this);
				ContentValues value=new ContentValues();
				value.put("DISCOUNT", nDisC);
				value.put("UNITPRICE", nPri);
				value.put("UNIT"+msKind.substring(0,1)+"0", nCount);
				if(decimalMode==0)
					value.put("SUBPRICE",Math.round(nCount*nPri*nDisC/100));
				else
					value.put("SUBPRICE",Utilis.dedb(nCount*nPri*nDisC/100,2));

				if(decimalMode==0)
					value.put("ACOST",Math.round(data.dP1*nCount));
				else
					value.put("ACOST",Utilis.dedb(data.dP1*nCount,3));

				if (data.dUnit!=0) value.put("UNIT",nCount);

				mPS="";
				// PS is rebuilt from scratch: "退" for a negative count, plus the discount when it
				// lies between 0 and 100.
				if(nCount<0) mPS="退";
				if(nDisC<100 && nDisC>0) mPS+=(int)nDisC;
				value.put("PS",mPS);
				String[] args={msFno,msKind,data.mGoodsNos,data.mTime};
				db.update("qitems", value, "FORMNO=? and QKIND= ? and GOODSNOS=? and CREATEDATETIME=?", args);
				db.close();

				String Toot= recountHead(APos.this,msFno,"");
				String[] arrayFieldH=Toot.toString().split(";");

				((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
				((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
				((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
				mAdapter.getData(APos.this, msFno);
			}
		}
		
	}).setNegativeButton("放棄編輯",new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	})
	
	.show();	
}
    
    /**
     * Holds the item rows of the form in mPList. getData loads the head into datax and then the
     * rows through reItems.
     */
    class PItemAdapter extends BaseAdapter {
    	LinkedList<PItemData> mPList = new LinkedList<PItemData>();
    	private LayoutInflater mInflater;
		
    	public PItemAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}
	
    	public int getCount() {
    		return mPList.size();
    	}
	
    	public Object getItem(int position) {
    		return mPList.get(position);
    	}
	
    	public long getItemId(int position) {
    		return 0;
    	}
	
    	/**
    	 * Rows are reused through the ViewHolder tag, so each getView call sets every text again.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.list_pos, null);
    			holder = new ViewHolder();
    			holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
    			holder.textGoodsNos = (TextView) convertView.findViewById(R.id.text_pgoodsnos);
    			holder.textSenter = (TextView) convertView.findViewById(R.id.text_psenter);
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
    		// For QPosff.PSWD 1 with kinds 10, 20 and 21, price and line total are hidden.
    		if(QPosff.PSWD==1&&(myKind==PItemKind.TR10 ||myKind==PItemKind.TR20 ||myKind==PItemKind.TR21)) {
    			holder.textMoney.setVisibility(View.INVISIBLE);
    			holder.textCompany.setVisibility(View.INVISIBLE);
    		}
    		
    		PItemData datas = new PItemData();
    		datas = mPList.get(position);
    		holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic,80,80)); 
    		holder.textGoodsNos.setText(datas.mGoodsNos+"("+datas.mUnit1+")"); 
    		if(decimalMode==0)
    		holder.textMoney.setText("x單價:"+Math.round(datas.dUnitprice)); 
    		else
    		holder.textMoney.setText("x單價:"+Utilis.dedb(datas.dUnitprice, 2));	
      		if(decimalMode==0)
    		holder.textCompany.setText("=小計:"+Math.round(datas.dsubprice)); 
    		else
    		holder.textCompany.setText("=小計:"+Utilis.dedb(datas.dsubprice, 2));	  		
    		if(nHintDisc==0)
    		holder.textNumber.setText("x "+datas.dDiscount); 
    		else
    		holder.textNumber.setText(""); 
    		
    		// The quantity shown is the column of the current kind, rounded to whole pieces.
    		switch(myKind){
    		case PItemKind.TR10:
    			holder.textImpo.setText("進: "+Math.round(datas.dUnit10)+"件"); 
    			break;
    		case PItemKind.TR20:
    			holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); 
    			break;
    		case PItemKind.TR21:
    			holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); 
    			break;
    		case PItemKind.TR30:
    			holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); 
    			break;
    		case PItemKind.TR31:
    			holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); 
    			break;
    		case PItemKind.TR40:
    			holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); 
    			break;
    		case PItemKind.TR41:
        		holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); 
    			break;
    		}
    		
    		holder.textName.setText(datas.mGoodsName); 
    		holder.textSenter.setText(datas.mFinedate);
    		if(nHintDisc==0)
    		holder.textCountry.setText(tradeStr[datas.nTrade]+"("+datas.mPS+")"); 
    		else
    		holder.textCountry.setText(tradeStr[datas.nTrade]); 
    		return convertView;
    	}
	
    	private class ViewHolder {
    		ImageView imageItem;
    		TextView textGoodsNos;
    		TextView textSenter;
    		TextView textImpo;
    		TextView textName;
    		TextView textMoney;
    		TextView textNumber;
    		TextView textCountry;
    		TextView textCompany;
    	}
    	
    	/**
    	 * Loads the head of formNo for this kind into datax, refreshes the buttons, then reads the
    	 * party's discount and history flag. reItems runs even when no head row exists.
    	 */
    	public void getData(Context context,String formNo) {
  		  SQLiteDatabase db = Utilis.getDB(context);
  	 		try{ 
  	 			StringBuffer mBuf = new StringBuffer();
  	 			mBuf.append("select * from qhead") ;
  	    		mBuf.append(" where FORMNO=?") ;
  	    		mBuf.append(" and QKIND =?") ;
  	    		
  	 			Cursor cursorh = db.rawQuery(mBuf.toString(), new String[]{String.valueOf(formNo), msKind});
  	 			
  	  			if(cursorh!=null){
  	  			  try {
		 	 				if(cursorh.getCount()>0){
		 	 					cursorh.moveToFirst();	
		 	 					Toast.makeText(context,msFno+"資料載入中...請稍候!",Toast.LENGTH_SHORT).show();
		 	 					datax.mTR = cursorh.getString(cursorh.getColumnIndex("TR"));
		 	 					datax.nID = cursorh.getInt(cursorh.getColumnIndex("ID"));
		 	 					datax.mHandno = cursorh.getString(cursorh.getColumnIndex("HANDNO"));
		 	 					datax.mFno = cursorh.getString(cursorh.getColumnIndex("FORMNO"));
		 	 					datax.mFormdate = cursorh.getString(cursorh.getColumnIndex("FORMDATE"));
		 	 					datax.mTime = cursorh.getString(cursorh.getColumnIndex("CREATEDATETIME"));
		 	 					datax.mIsconfirm = cursorh.getString(cursorh.getColumnIndex("ISCONFIRM"));
		 	 					datax.mIscheck =  cursorh.getString(cursorh.getColumnIndex("ISCHECK"));
		 	 					datax.mEmpid = cursorh.getString(cursorh.getColumnIndex("EMPID")); 
		 	 					datax.mEmpname =  cursorh.getString(cursorh.getColumnIndex("EMPNAME"));
		 	 					datax.mUser = cursorh.getString(cursorh.getColumnIndex("USER"));
	 	 					
		  	 					msCust = datax.mUser;
		 	 					datax.mUsername = cursorh.getString(cursorh.getColumnIndex("USERNAME"));
		 	 					datax.nTrade = cursorh.getInt(cursorh.getColumnIndex("TRADETYPE"));
		  	 					msTrade = datax.nTrade;
		 	 					datax.mDeptno = cursorh.getString(cursorh.getColumnIndex("DEPTNO"));
		 	 					if(datax.mDeptno==null||datax.mDeptno.length()<=0)
		 	 					datax.mDeptno = rDept; 
		 	 					
		 	 					datax.mOrddate = cursorh.getString(cursorh.getColumnIndex("ORDDATE"));
		 	 					datax.mFinedate =  cursorh.getString(cursorh.getColumnIndex("FINEDATE"));
		 	 					datax.mIslist = cursorh.getString(cursorh.getColumnIndex("ISLIST"));
		 	 					datax.mBankno = cursorh.getString(cursorh.getColumnIndex("BANKNO"));
		 	 					datax.mBankname = cursorh.getString(cursorh.getColumnIndex("BANKNAME"));	
		 	 					datax.dOrdcash = cursorh.getDouble(cursorh.getColumnIndex("ORDCASH"));
		 	 					datax.dOrdcard = cursorh.getDouble(cursorh.getColumnIndex("ORDCARD"));
		 	 					datax.dCash =cursorh.getDouble(cursorh.getColumnIndex("CASH"));
		 	 					datax.dCard = cursorh.getDouble(cursorh.getColumnIndex("CARD"));	
		 	 					datax.dAtot=cursorh.getDouble(cursorh.getColumnIndex("ATOT"));
		 	 					datax.dAsum =cursorh.getDouble(cursorh.getColumnIndex("ASUM"));
		 	 					datax.dBsum =cursorh.getDouble(cursorh.getColumnIndex("BSUM"));
		 	 					datax.dCosts =cursorh.getDouble(cursorh.getColumnIndex("COSTS"));
		 	 					datax.dTuresum =cursorh.getDouble(cursorh.getColumnIndex("TURESUM"));
		 	 					datax.dDismoney =cursorh.getDouble(cursorh.getColumnIndex("DISMONEY"));
		 	 					datax.dAtm =cursorh.getDouble(cursorh.getColumnIndex("ATM"));	
		 	 					datax.dTrcash =cursorh.getDouble(cursorh.getColumnIndex("TRCASH"));
		 	 					datax.mAtmdate =cursorh.getString(cursorh.getColumnIndex("ATMDATE"));
		 	 					datax.mhPs = cursorh.getString(cursorh.getColumnIndex("PS"));
		 	 					datax.mhPs1 = cursorh.getString(cursorh.getColumnIndex("PS1"));
		 	 					datax.mhPs2 = cursorh.getString(cursorh.getColumnIndex("PS2"));
		 	 					
		  	 					// HANDNO may carry "+inc-mic" adjustments
		  	 					String amtString = datax.mHandno;
		  	 					// HANDNO in "+12-3" form gives 12 in and -3 out. "+7" gives 7 and
		  	 					// 0, and anything without '+' gives zeros.
		  	 					if(amtString!=null&&amtString.length()>0){
		  	 						if(amtString.indexOf("+")>=0&&amtString.indexOf("-")>0) {
		  	 							datax.dInc = Utilis.toInt(amtString.substring(amtString.indexOf("+")+1,amtString.indexOf("-")));
		  	 							datax.dMic = Utilis.toInt(amtString.substring(amtString.indexOf("-")));
		  	 						} else {
		  	 							if(amtString.indexOf("+")>=0) {
		  	 								datax.dInc = Utilis.toInt(amtString.substring(amtString.indexOf("+")+1));
		  	 								datax.dMic = 0;
		  	 							} else {
		  	 								datax.dInc = 0;
		  	 								datax.dMic = 0;
		  	 							}
		  	 						}
		  	 					} else {
		  	 							datax.dInc = 0;
		  	 							datax.dMic = 0;
		  	 					}
		 	 								 	 				
		  		 	 			BigDecimal bigAsum = new BigDecimal(datax.dAsum);
		  		 				((Button)findViewById(R.id.btn_receive)).setText(bigAsum.toString()); 
		  		 				((Button)findViewById(R.id.btn_inc)).setText(""+datax.dInc); 
		  		  		 		((Button)findViewById(R.id.btn_mic)).setText(""+datax.dMic); 
		  		  		 		((Button)findViewById(R.id.edps1)).setText(""+datax.mhPs1); 
		  		  		 		((Button)findViewById(R.id.edps)).setText(""+datax.mhPs); 
		  		  		 		
		  		  		 		mBuf = mBuf.delete(0,mBuf.toString().length());
		  		  		 		String[] args;
		  		  		 		// Customers are matched with TR equal to the kind's first digit
		  		  		 		// plus "0", factories by number only. fQhis keeps its previous
		  		  		 		// value when no record is found.
		  		  		 		if(!msKind.equalsIgnoreCase("10")) {
				  		  		 	mBuf.append("select DISCOUNT,S2 from qcust" )
					  	 			.append(" where "+" CUSTNO=?")
					  	 			.append(" and TR= ?")	; 
				  		  		 	args = new String[]{String.valueOf(msCust), msKind.substring(0,1)+"0"};
		  		  		 		} else {		  		  		 		
				  	 				mBuf.append("select DISCOUNT,EMPID from qfact" )
					  	 			.append(" where "+" FACTNO=?") ;
				  	 				args = new String[]{String.valueOf(msCust)};
				  	 			}		  		 				
				    			Cursor cs = db.rawQuery(mBuf.toString(), args);
				    			if(cs.getCount()>0){			    				
				    				cs.moveToFirst();
				    				datax.dDiscount = cs.getDouble(0);
				    				fQhis = cs.getString(1);
				    				hisDiscount = datax.dDiscount;
				    				((Button)findViewById(R.id.btn_100)).setText(""+datax.dDiscount);											    		
				    				if(!(datax.dDiscount<90)&&nHintDisc!=1)
				    				((Button)findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				    				else
				    				((Button)findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				    			}
				    			cs.close();	
				    			if(!fQhis.equalsIgnoreCase("1")) {
				    				nQhis = 1;
				    				((Button)findViewById(R.id.btn_dis03)).setText("歷史");
						 		} else {
						 			nQhis = 0;
						 			((Button)findViewById(R.id.btn_dis03)).setText("標準");
						 		}
				    			
		  		 				// Runs after datax is filled, because iniScreenData shows datax
		  		 				// and iniMode reads mMode.
		  		 				iniMode();
		  		 				iniScreenData(); 
		  		 			 	  		 				
		 	 				}	
		  	 			} catch (Exception e) {
		  	 				e.printStackTrace();
		  	 			} finally {
		  	 				cursorh.close();
		  	 			}
  	 				} 
  	 		}catch (Exception e1) {
  	 			e1.printStackTrace();
  	 		}
  	 		db.close();
  	 		reItems(APos.this,formNo) ;
    	}
    }
    
    class MainLongClick implements View.OnLongClickListener { 
    	/**
    	 * A long press on the input button opens GalleryViewS with goods numbers matching the
    	 * typed text, or with a fixed placeholder list when the field is empty.
    	 */
    	public boolean onLongClick(View v) {
    		int id = v.getId();  
    		Utilis.runVibrate(APos.this);
    		switch(id){
    		case R.id.ibtn_input:
    			if(pInput.getText().toString().length()>0){
    				String serch="";
    				SQLiteDatabase db = Utilis.getDB(APos.this);
    				StringBuffer mySqlBuf = new StringBuffer();
    				mySqlBuf.append("select distinct * from qdetail");      
    				mySqlBuf.append(" where GOODSNO like ?") ;
    				mySqlBuf.append(" order by BATCH DESC LIMIT 300");
    				Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+pInput.getText().toString().trim()+"%"});
    				if(cursor.getCount()>0){
    					cursor.moveToFirst();
    					// Builds a quoted, comma-separated list such as "'A','B'" from up to 300
    					// matches, followed by ";0;1".
    					serch = "'"+cursor.getString(cursor.getColumnIndex("GOODSNO"))+"'" ;
    					cursor.moveToNext();
    	    			for(int i=1;i<cursor.getCount();i++){
    	    				serch+=",'"+cursor.getString(cursor.getColumnIndex("GOODSNO"))+"'" ;
    	    				cursor.moveToNext();
    	    			}
    	    			Bundle bundle = new Bundle(); 
    	    			Intent myIntent = new Intent();
    	    			bundle.putString("GalleryChild", serch+";0;1");
    	    			myIntent.setClass(APos.this,GalleryViewS.class) ; 
    	    			myIntent.putExtras(bundle);     	    		
    	    			startActivity(myIntent);
    				} 
    				db.close();
    				cursor.close();
    			} else {
	    			Bundle bundle = new Bundle(); 
	    			Intent myIntent = new Intent();
	    			bundle.putString("GalleryChild", "'pppppppppppppppppp';0;1");
	    			
	    			myIntent.setClass(APos.this,GalleryViewS.class) ; 
	    			myIntent.putExtras(bundle);    	
	    			startActivity(myIntent);
    			}
    			break;
    		 
    		}
    		return true;	
    	}        
    }
    
    /**
     * Kind codes used by getView. They match the myKind values that this screen handles.
     */
    public interface PItemKind {	
    	int TR10 = 10;//進
    	int TR20 = 20;//出
    	int TR21 = 21;
    	int TR30 = 30;
    	int TR31 = 31;
    	int TR40 = 40;
    	int TR41 = 41;
    	int TR50 = 50;
    }
    public interface PItemWhere {	
    	int Qposf = 0;
    	int Qcust = 1;
    	int DataManage = 2;
    }
    /**
     * Mode numbers equal to the mMode values used by this screen.
     */
    public interface PItemMode {	
    	int ADD = 0;
    	int EDIT = 1;
    	int SEARCH = 2;
    }

// Click handling for the screen's buttons and the long-click listener for the item list.

	class MainClick implements View.OnClickListener {
		/**
		 * Routes button clicks by view id. Every click ends by giving focus back to pInput.
		 */
		public void onClick(View v) {

			int vId;
			vId = v.getId();

			Utilis.runVibrate(APos.this);

			switch (vId) {
			case R.id.btn_exit:
				Intent intentS = new Intent();
				// Value 1 tells the caller to refresh.
				intentS.putExtra("POS_modify", 1);// 0.只是自動回歸 1.使用者自動回歸

				setResult(RESULT_OK, intentS);
				finish();
				break;

			// 手動叫出背景
			case R.id.ibtn_fno:
				// 下載上傳所有背景+明細文件
				if (Utilis.haveInternet(APos.this) && selectM != 0) {
					DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
				}

				// 下載訂單
				if (Utilis.haveInternet(APos.this) && Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SEASON", 4)) > 0) {
					DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
					Toast.makeText(APos.this, "下載雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(APos.this, "正在雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
				}
				break;

			// 特別定義段 開始
			case R.id.btn_date:// 單據日期時間修正
				if (mMode == 2) {
					break;
				}

				// The form date is read as "yyyy-mm-dd" by position, and the month is reduced by
				// one for Calendar.
				mYear = Utilis.toInt(datax.mFormdate.substring(0, 4));
				mMonth = Utilis.toInt(datax.mFormdate.substring(5, 7));
				mDay = Utilis.toInt(datax.mFormdate.substring(8, 10));

				Calendar c = Calendar.getInstance();
				c.set(c.YEAR, mYear);
				c.set(c.MONTH, mMonth - 1);// 注意0起跳
				c.set(c.DAY_OF_MONTH, mDay);

				DateUtil.showDateDialog(APos.this, "請輸入正確交易日期", c, new IDateDialog() {

					@Override
					public void onDateDialogFinish(String date, int year, int month, int day) {
						((Button) findViewById(R.id.btn_date)).setText(date);

						datax.mFormdate = date;
						// For kinds 30 and 31 with a fixed date, the new date is also saved as DEV
						// field 8 for later forms.
						if (mFD == 1 && (myKind == 30 || myKind == 31)) {
							// 只有訂貨與客貨 單的日期才會變其他的依據期交日
							msFD = date;
							Utilis.putIni(APos.this, "SYS", "DEV", msFD, 8);
						}

						Toast.makeText(APos.this, "單據日期已改為:" + datax.mFormdate, Toast.LENGTH_SHORT).show();

						updateDBHI(APos.this, msCust, msFno, msKind, 3);// 變更單據_hi的狀態
						((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
					}
				});

				break;
			case R.id.btn_custp: // 客戶
				Intent intentC = new Intent();

				if (myKind == 10) {
					intentC.setClass(APos.this, Qfactff.class);
					intentC.putExtra("mode", 1);
					intentC.putExtra("countryid", 0);
					startActivityForResult(intentC, 1020);
				} else {
					if (nPart == 1 && myKind == 20) {
						Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
					} else {
						intentC.putExtra("qcustf_qkind", myKind);
						intentC.putExtra("qcustf_mode", 0);
						intentC.putExtra("qcustf_key", "");
						intentC.putExtra("pos_dept", mDept);
						intentC.setClass(APos.this, QCustff.class);
						startActivityForResult(intentC, 9999);
					}
				}
				break;// 客 戶

			case R.id.btn_emp: // 員工
				Intent intentE = new Intent();
				// Employees are chosen from the customer picker with kind 40, using DEPT field 6
				// as the department.
				intentE.putExtra("qcustf_qkind", 40);
				intentE.putExtra("qcustf_mode", 0);
				intentE.putExtra("qcustf_key", "");
				intentE.putExtra("pos_dept", Utilis.getIni(APos.this, "SYS", "DEPT", 6));
				intentE.setClass(APos.this, QCustff.class);
				startActivityForResult(intentE, 8888);
				break;

			// 慎用的
			case R.id.btn_dels: // 刪單據
				if (mMode != 2) { // Lock
					String[] popItem = { "刪除", "保留" };
					new AlertDialog.Builder(APos.this).setTitle("是否刪除本單 ?").setItems(popItem, mListener2)
							.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					Toast.makeText(APos.this, "只能放棄查詢的單據!!無法刪單!!", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btn_his: // 暫存 M10 > M20
				// Leaves the current form stored as it is and starts a new one.
				mMode = 0;
				iniHead();
				iniItems();
				mAdapter.getData(APos.this, msFno);
				Toast.makeText(APos.this, "已完成暫存!!並新增中.........", Toast.LENGTH_SHORT).show();
				break;

			// 一般定義段 開始
			case R.id.btn_dis01:// 零售件數與盤點同步 或 單量
				// Switches between direct one-piece entry and gallery entry, and saves both the
				// mode and the button label for this kind.
				if (nSingle == 1) {// 精確 如 0.22(盤點)
					nSingle = 0;
					((Button) findViewById(R.id.btn_dis01)).setText("大宗");
					Utilis.putIni(APos.this, "INIH", "SW_UNIT", "0", myKind / 10);
					Utilis.putIni(APos.this, "INIH", "DISBTN1", "大宗", myKind / 10);// 更改按鈕
				} else {// 零售機式 如0.2(管理單位) 尋找原始參考值 大0.2 不為0.2時取單量
					nSingle = 1;
					((Button) findViewById(R.id.btn_dis01)).setText("單量");
					Utilis.putIni(APos.this, "INIH", "SW_UNIT", "1", myKind / 10);// 更改內容值
					Utilis.putIni(APos.this, "INIH", "DISBTN1", "單量", myKind / 10);// 更改按鈕
				}
				break;

			case R.id.btn_dis02:// 歷史商品記錄
				Intent intentA = new Intent();
				intentA.putExtra("QHis_kind", myKind);
				intentA.putExtra("QHis_mode", 0);
				intentA.putExtra("QHis_User", msCust);
				intentA.putExtra("QHis_Goods", "");
				intentA.setClass(APos.this, QHis.class);
				startActivity(intentA);
				break;

			case R.id.btn_dis03:// 標準價 歷史價 切換
				if (nQhis == 0) {
					nQhis = 1;
					((Button) findViewById(R.id.btn_dis03)).setText("歷史");
				} else {
					nQhis = 0;
					((Button) findViewById(R.id.btn_dis03)).setText("標準");
				}
				break;

			case R.id.btn_chg:// 正負變化
				// Switches between sale and return sign. The label comes from DISBTN5M or DISBTN5.
				if (PlusMinus == 1) {
					PlusMinus = -1;
					((Button) findViewById(R.id.btn_chg))
							.setText(Utilis.getIni(APos.this, "INIH", "DISBTN5M", myKind / 10));
				} else {
					PlusMinus = 1;
					((Button) findViewById(R.id.btn_chg))
							.setText(Utilis.getIni(APos.this, "INIH", "DISBTN5", myKind / 10));
				}
				break;

			case R.id.btn_save: // M20 > M11
				// 明細事先更新防空單
				mAdapter.getData(APos.this, msFno);

				// M11 變更單據狀況//雲端下載 (i404 或 離綫 建單時)
				if (datax.mIsconfirm.equalsIgnoreCase("O") || datax.mIsconfirm.equalsIgnoreCase("R")) {
					recountHead(APos.this, msFno, "");
					if (Utilis.haveInternet(APos.this) && of_line == 1) {
						// 變更單據_hi的狀態
						DBCloud.aa1_aa0_update_HI(APos.this);
					}
					Intent intentS1 = new Intent();
					intentS1.putExtra("POS_modify", 1);
					setResult(RESULT_OK, intentS1);
					finish();
				} else {
					Intent intentSave = new Intent();
					intentSave.putExtra("pos_npart", nPart);
					intentSave.putExtra("pos_mode", mMode);
					intentSave.putExtra("pos_formno", msFno);
					intentSave.putExtra("pos_qkind", myKind);
					intentSave.putExtra("pos_where", 1);// 1:編輯內 2.移動後自動
					intentSave.putExtra("pos_group", mGroup);
					intentSave.setClass(APos.this, QPosSave.class);
					startActivityForResult(intentSave, 5555);
				}
				break;

			case R.id.btn_nsave:// Gallery update 使用的
				// For kinds 30 and 31 outside search mode, opens GalleryViewO for this customer's
				// reserved goods. Its result comes back with request 5566.
				if ((myKind == 30 || myKind == 31) && mMode != 2) {// 銷貨 (30,31) 的留貨單

					Toast.makeText(APos.this, "驗證是哪一個客戶的留貨單!!" + msCust, Toast.LENGTH_SHORT).show();
					Intent intent2k = new Intent();
					intent2k.putExtra("GalleryUser", msCust);
					intent2k.putExtra("GalleryGoods", "");
					intent2k.putExtra("GalleryDept", rDept);
					intent2k.putExtra("GalleryASK", " and USER='" + msCust + "' ");
					intent2k.putExtra("FormNo", msFno);
					intent2k.putExtra("GalleryQKIND", msKind);
					intent2k.putExtra("GalleryMode", 2);

					intent2k.setClass(APos.this, GalleryViewO.class);
					startActivityForResult(intent2k, 5566);

				}

				break;

			case R.id.btn_100:// 會計金額---右列
				if (mMode != 2) {
					// 輸入時顯示計算機
					DialogUtilis.showComputer(APos.this, vId);
					// The discount is read back from the button text into datax right after the
					// calculator is opened.
					datax.dDiscount = Utilis
							.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
				}

				if (nHintDisc == 1) {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.btn_receive:// 切換會計金額按鈕顯示
				if (((Button) findViewById(R.id.btn_100)).isShown()) {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				} else {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				}
				break;

			case R.id.ibtn_input:// 輸入商品
				if (mMode != 2) {
					// 資料輸入後分析
					chkKeyin(pInput.getText().toString());
				}
				break;
			}// switch

			pInput.requestFocus();
		}// onClick
	}// MainClick
}
