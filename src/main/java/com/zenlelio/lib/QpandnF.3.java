package com.zenlelio.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import com.fenrero.main.R;
import java.io.File;

public class QpandnF extends Activity {
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
    int of_line = Utilis.toInt(importStr[2]);	//是否連線:0:off line
    int nPart = 0;
    int nDept=1;             //部門別
    int nSuccess = 0;
    int nTradetype = 5;     //客戶定價
    int nDiscount=100;
    int nCondition = 0;
    String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+"zenlelio/data/20123/qmtrio.sdb";
    String mWho = null ;
    String mWhoName = null;

    /**
     * Handles the supplier picker (1020) and the customer picker (9999). Each first checks the
     * count-sheet file for a duplicate, then loads the chosen party into the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataR) {
        super.onActivityResult(requestCode, resultCode, dataR);
        switch (requestCode) {
            case 1020: //廠商資料查詢
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        boolean newone=true;
                        String mW = dataR.getStringExtra("fact_id");

                        File fileQmtrio = new File(mDBPath);
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                        // A sheet counts as a duplicate when it belongs to this party and this
                        // department, has ID=3, and PNDNSTATE is not 2. When one exists, nothing
                        // is loaded and the condition becomes 2.
                        Cursor csm=mdb.rawQuery("select PNDNADAY from qpandn where USER=? and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID=3", new String[]{String.valueOf(mW)});
                        if (csm.getCount()>0){
                            newone=false;
                            Toast.makeText(this,"不可以重複建立:"+ mW +" 的盤點表!!",Toast.LENGTH_SHORT).show();
                        }
                        csm.close();
                        mdb.close();
                        if (newone) {
                            SQLiteDatabase db = Utilis.getDB(this);

                            StringBuffer mySqlBuf = new StringBuffer();
                            mySqlBuf.append("select FACTNO,FACTNAME,TRADETYPE,DISCOUNT" + " from qfact where FACTNO=");
                            mySqlBuf.append("? ");
                            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mW)});
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                nTradetype = cs.getInt(2);
                                // A trade type of zero or less becomes 1, because the value is
                                // also used as the price spinner position.
                                nTradetype = (nTradetype <= 0) ? 1 : nTradetype;
                                mWho = cs.getString(0);
                                mWhoName = cs.getString(1);

                                ((Button) findViewById(R.id.btn_pndnno)).setText(mWho);
                                ((Button) findViewById(R.id.btn_pndnname)).setText(mWhoName);
                                ((Spinner) findViewById(R.id.spinner_pri)).setSelection(nTradetype);
                                // The discount falls back to 100 when the column is null, empty or
                                // 0.
                                nDiscount =(cs.getString(3)!=null && cs.getString(3).length()>0 && cs.getInt(3)!=0) ?cs.getInt(3) : 100;
                                ((Button) findViewById(R.id.btn_disc)).setText(""+ nDiscount);
                                getSuccess();
                            } else {
                                // No matching supplier row only clears nSuccess. The buttons keep
                                // showing the previous party.
                                nSuccess=0;
                            }
                            db.close();
                            cs.close();

                        }else{
                            // Unlike the customer path, a new supplier never sets the condition to
                            // 1.
                            nCondition =2;
                            setCondition();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9999: //客戶資料查詢
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        boolean newone=true;
                        String mW = dataR.getStringExtra("qcust_key");

                        File fileQmtrio = new File(mDBPath);
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                        Cursor csm=mdb.rawQuery("select PNDNADAY from qpandn where USER=? and PNDNFKIND="+nDept+" and PNDNSTATE<>2 and ID=3", new String[]{String.valueOf(mW)});
                        if (csm.getCount()>0){
                            newone=false;
                            Toast.makeText(this,"不可以重複建立:"+ mW + csm.getCount() +" 門市的盤點表!!",Toast.LENGTH_SHORT).show();
                        }
                        csm.close();
                        mdb.close();

                        if (newone) {
                            // When nDept or nPart is 1, the store in deptStr[5] cannot be chosen.
                            // A break here leaves the inner switch, so no lookup runs and
                            // nCondition stays as it was.
                            if (nDept==1 || nPart==1){
                                if (mW.equalsIgnoreCase(deptStr[5])){
                                    Toast.makeText(this,"所選的盤點對象不符規定",Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                            // When both are 1, only the user's own store in deptStr[0] is
                            // accepted.
                            if (nDept==1 && nPart==1){
                                if (!mW.equalsIgnoreCase(deptStr[0])){
                                    Toast.makeText(this,"所選的盤點對象,不是自己門市",Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }

                            SQLiteDatabase db = Utilis.getDB(this);

                            StringBuffer mySqlBuf = new StringBuffer();
                            mySqlBuf.append("select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT,S2"
                                    + " from qcust where CUSTNO=");
                            // Only customer rows with TR='20' qualify. Any other key is treated as
                            // not found.
                            mySqlBuf.append("? and TR='20'");
                            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(mW)});
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                nTradetype = cs.getInt(2);
                                nTradetype = (nTradetype <= 0) ? 1 : nTradetype;
                                mWho = cs.getString(0);
                                mWhoName = cs.getString(1);

                                ((Button) findViewById(R.id.btn_pndnno)).setText(mWho);
                                ((Button) findViewById(R.id.btn_pndnname)).setText(mWhoName);
                                ((Spinner) findViewById(R.id.spinner_pri)).setSelection(nTradetype);
                                nDiscount =(cs.getString(3)!=null && cs.getString(3).length()>0 && cs.getInt(3)!=0) ?cs.getInt(3) : 100;
                                ((Button) findViewById(R.id.btn_disc)).setText(""+ nDiscount);
                                getSuccess();
                                // The condition becomes 1 only after a customer row has been
                                // loaded.
                                nCondition =1;
                                setCondition();

                            } else {
                                nSuccess=0;
                            }
                            db.close();
                            cs.close();
                        }else{
                            nCondition =2;
                            setCondition();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The current time and the stored SEASON value T[1] are compared as numbers. The cloud
        // refresh runs only when online, when of_line is not 0, and when the gap is more than 6.
        String Tnow = DateUtil.getSystemTime().substring(2, 12);
        String[] T = Utilis.getIni(this, "SYS", "SEASON", 9).split("!&!");
        if (Utilis.haveInternet(this) && of_line!=0 && Utilis.toDouble(Tnow) - Utilis.toDouble(T[1]) > 6) {
            DBCloud.aa0_aa1_auto_qdetail_n(this);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
