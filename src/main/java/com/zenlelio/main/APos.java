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
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class APos extends Activity 
{
    final protected static int REFRESH_DATA = 1;
    private static int myKind=30;
    /**
     * This is fixed at class load as "30" and does not follow later changes to myKind.
     */
    private static String msKind=""+myKind;
    /**
     * This keeps characters 2 to 13 (twelve characters) of the system time. It is set once per
     * class load, not once per form.
     */
    private static String CTIME = DateUtil.getSystemTime().substring(2,14);
	
    private ListView mListView=null;
    private PItemAdapter mAdapter=null;
    
    

    
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME",9).split("!&!");
    private final String[] Ps1Str = Utilis.getIni(this, "QRP", "6X3QR",9).split("!&!");
    private final String[] backout= Utilis.getIni(this,"SYS", "BACKOUT",9).split("!&!");
    private final String[] DISC=Utilis.getIni(this,"QRP", "5X2QR",9).split("!&!");
    private  String[] deptStr=Utilis.getIni(this, "SYS", "DEPT",9).split("!&!");
    private final String[] importStr = Utilis.getIni(this,"SYS","IMPORT",9).split("!&!");

    private String mBankn="";
    
    /**
     * These are request codes matched in onActivityResult, so each one must stay distinct.
     */
    final private int RESULT_QFACT = 1020; //廠商代碼
    final private int RESULT_QCUSTFF =9999; // for 客戶選擇
    final private int RESULT_QEMPFF =8888;   //for 員工選取
    final private int RESULT_QDEPTNO =7777;   //for 部門代號
    final private int RESULT_GALLERY=6666;  //更新商品
    final private int RESULT_GALLERYO=5566;
    final private int RESULT_QPOSAVE=5555;

    final private int RESULT_INCOME = 1005;  
    final private int RESULT_QHIS = 1009;

    public final String pKind[]=Utilis.getIni(this,"SYS","PKIND",9).split("!&!");

    
        String[] menu_ok={"追蹤","返回"};
	String[] menu_30={"本款編輯","總編輯","單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據","追蹤","單筆轉預購","單筆轉留貨","返回"};
	String[] menu_X={"本款編輯","總編輯","單筆刪除","本款刪除","本單轉預購","本單轉留貨","補印單據","追蹤","單筆轉預購","單筆轉留貨","返回"};
	
        String [] NNlist;
		 
		
    private int mMode = 0;
    private int mWhere=0;
    EditText pInput;
    private String edInput = null;
    private String Firstgood="";
    
    private int nPart=0;
    int f123=0;    
    double counts=0;
    int nUnit=0;
    int isUnit=0;
    int isOver=0;
    int chkChang=0;
    private double hisDiscount=100;
    private double hisUnitprice=0;
    private double hisP0=0;
    boolean bQHIS=false;    
    private String msCust=null;
    private String cust_no=null;
    private String msFno=null;
    private String msFD=Utilis.getIni(this,"SYS","DEV",8);
    private int mFD=0;
    private int msTrade=5;

    String aInput="";
    String edPs="";; 
    int selectM=Utilis.toInt(Utilis.getIni(this,"SYS","DATA_SEND",7));
    int selectP=0;

    String mDept=null;
    /**
     * split always yields at least one element, so index 0 exists.
     */
    String aDept=deptStr[0];
   
    String rDept=deptStr[0];  
    int mGroup=0;
    private int mRestoreChoice=0;
    private int PlusMinus=1;
    /**
     * With myKind 30 this reads INIH section 3.
     */
    private int nSingle=Utilis.toInt(Utilis.getIni(this, "INIH", "SW_UNIT",(myKind/10)));
    private int nHintDisc=Utilis.toInt(Utilis.getIni(this,"SYS", "DEPT_SEND",5));

    private int nQhis=0;
    /**
     * BACKOUT must hold at least nine "!&!"-separated fields, or construction throws
     * ArrayIndexOutOfBoundsException.
     */
    private int sQhis = Utilis.toInt(backout[8]);
    private String fQhis="1";  

    private int mYear=0;
    private int mMonth = 0;
    private int mDay = 0;

    /**
     * The YEAR value is appended with no separator, so it must begin with one.
     */
    final String myImportPath=Environment.getExternalStorageDirectory().getAbsolutePath()+Utilis.getIni(this,"SYS","YEAR",7);
    int of_line=Utilis.toInt(Utilis.getIni(this,"SYS","IMPORT",3));
    private PItemData data=new PItemData();
    private PItemData dataO=new PItemData();
    private PItemData datax=new PItemData();
    private LongClick mLongClickListener=new LongClick();
    class LongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The long press is reported as not consumed.
            return false;
        }
    }
        
    

	// 收到aa1_aa0_gvo回傳後重新載入單據的Handler
    Handler mHandlerGVOB = new Handler() {
        public void handleMessage(Message msg) {
            String Hresult=null;
            switch (msg.what) {
            	case REFRESH_DATA:
		            // A non-String payload leaves Hresult null and the message does nothing.
		            if (msg.obj instanceof String) {
		                Hresult = (String) msg.obj;
		        	}
					if (Hresult != null) {
                        // The marker must appear after position 0, so a reply that starts with
                        // "aa1_aa0_gvo;" is ignored. The text after the first ';' is stored as
                        // AUPDATE.
                        if (Hresult.indexOf("aa1_aa0_gvo;") > 0) {
                            String[] EchoStr = Hresult.split(";");
                            Utilis.putIni(APos.this, "SYS", "AUPDATE", EchoStr[1],4);
                            SQLiteDatabase db = Utilis.getDB(APos.this);
                            Cursor cs=db.rawQuery("select FORMNO from qitems where FORMNO=?",new String[]{String.valueOf(msFno)});
                            // If the form still has item rows, the list is reloaded. If it has
                            // none, the screen closes and the caller gets POS_modify=1.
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
                    // msCust must already be set here. The header is left alone when the customer
                    // is unchanged or mMode is 2.
                    if (msCust.equalsIgnoreCase(cust_no) || mMode==2) break;
                    updateDBHI(APos.this, cust_no, msFno, msKind, 4);
                }
                break;
            case RESULT_QCUSTFF:
                if (resultCode == RESULT_OK) {
                    cust_no = dataR.getStringExtra("qcust_key");
                    if (msCust.equalsIgnoreCase(cust_no)) {
                        if (datax.dAtot > 0 && mMode == 0) ;
                        break;
                    } else {
                        // Once the form has an amount (dAtot > 0), changing the customer needs
                        // confirmation. Only choice 0 in mListener1 applies it, and this path
                        // skips the held-form list.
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
                    // Only mode 0 offers the held forms of the new customer.
                    if (mMode == 0) {
                        NNlist=getNNList(cust_no);
                        if (NNlist != null && NNlist.length > 0) {
                            String msgTitle = "請選擇" + cust_no + "_暫存單清冊,或開新單";
                            AlertDialog.Builder sortDlg = new AlertDialog.Builder(this);
                            sortDlg.setTitle(msgTitle)
                                    .setSingleChoiceItems(NNlist, 0, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            // mRestoreChoice tracks the checked row. The dialog
                                            // preselects row 0.
                                            mRestoreChoice = item;
                                        }
                                    })
                                    .setPositiveButton("開啟暫存單", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String path = NNlist[mRestoreChoice];
                                            // The form number is everything after the last comma.
                                            // "A,B,123" gives "123", and text with no comma is
                                            // used whole.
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
            case RESULT_GALLERY:
                if (mMode != 2) {
                    mAdapter.getData(APos.this, msFno);
                    String Toot = recountHead(APos.this, msFno,"");
                    // recountHead must return at least three ';'-separated fields, one for each
                    // button label.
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
                    // The same employee, or mode 2, leaves the header unchanged. Otherwise it is
                    // updated with kind "40" and flag 1.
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
                    if (oModify == 1) {
                        // Only a save made in mode 0 stores the employee as the default in INIH
                        // section 3 (myKind/10).
                        if (mMode == 0) {
                            Utilis.putIni(APos.this, "INIH", "EMPID", datax.mEmpid, (myKind / 10));
                            Utilis.putIni(APos.this, "INIH", "EMPNAME", datax.mEmpname, (myKind / 10));
                        }
                        mMode = 0;
                        iniHead();
                        iniItems();
                        mAdapter.getData(APos.this, msFno);
                        // The cloud update runs only when online and of_line is exactly 1.
                        if (Utilis.haveInternet(APos.this) && of_line == 1) DBCloud.aa1_aa0_update_HI(this);
                    }
                }
                break;
            case RESULT_QHIS:
                mAdapter.getData(APos.this,msFno);
                break;
            case RESULT_GALLERYO:
                if (resultCode == RESULT_OK) {
                    // A result is handled only when the gallery reports mode 2 and GVPO_modify is
                    // 1. The screen then switches to the returned form number.
                    if (2 == dataR.getIntExtra("GalleryMode", 0)
                            && 1 == dataR.getIntExtra("GVPO_modify", 0)) {
                        msFno = dataR.getStringExtra("FormNo");
                        mAdapter.getData(APos.this, msFno);
                    }
                }
                break;
        }
    }

    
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

    private DialogInterface.OnClickListener mListener2=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
                case 0:
                    SQLiteDatabase db=Utilis.getDB(APos.this);
                    db.execSQL("delete from qitems where FORMNO=?", new Object[]{String.valueOf(msFno)});
                    Cursor csH = db.rawQuery("select TR from qhead where FORMNO=?", new String[]{String.valueOf(msFno)});
                    if (csH.getCount() > 0) {
                        csH.moveToFirst();
                        // Items are always deleted. The header row is kept only when of_line is
                        // nonzero and TR is null, Y0, Y1 or Y2. In that case it is marked Y2
                        // instead of being removed.
                        if(0!=of_line && (csH.getString(0)==null || csH.getString(0).equalsIgnoreCase("Y0")|| csH.getString(0).equalsIgnoreCase("Y1")|| csH.getString(0).equalsIgnoreCase("Y2"))) {
                            // QKIND becomes the first character of msKind plus "2", so "30"
                            // becomes "32". The WHERE clause still requires QKIND equal to msKind,
                            // so a header already rewritten to "32" is not matched again. The
                            // timestamp is taken fresh here, not from CTIME.
                            db.execSQL("update qhead set TR='Y2',ID='1008',QKIND='"+msKind.substring(0,1)+"2'"
                                    +", CREATEDATETIME='"+ DateUtil.getSystemTime().substring(2, 14)
                                    + "',ISCONFIRM='N',ISCHECK='N',BANKNAME=?"
                                    +" where FORMNO=? and QKIND ='"+msKind+"'",
                                    new Object[]{String.valueOf(mBankn), String.valueOf(msFno)});
                            // The Y2 header is pushed to the cloud only when online and of_line is
                            // exactly 1.
                            if(Utilis.haveInternet(APos.this) && of_line == 1){
                                DBCloud.aa1_aa0_update_HI(APos.this);
                            }
                            Toast.makeText(APos.this,"刪除資料且製作Y2成功",Toast.LENGTH_SHORT).show();
                        } else {
                            // Without the Y2 condition the header row itself is removed.
                            db.execSQL("delete from qhead where FORMNO=? and QKIND ='"+msKind+"'", new Object[]{String.valueOf(msFno)});
                            Toast.makeText(APos.this,"刪除資料成功",Toast.LENGTH_SHORT).show();
                        }
                    }
                    csH.close();
                    db.close();
                    // After deleting, the screen returns to mode 0 and reloads with the same
                    // msFno.
                    mMode = 0;
                    iniHead();
                    iniItems();
                    mAdapter.getData(APos.this,msFno);
                    Toast.makeText(APos.this,"新增中.........",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

}
