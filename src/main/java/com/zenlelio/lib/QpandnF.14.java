package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;
import java.io.File;
import java.util.Calendar;

/**
 * Screen for the stock count lists kept in the qpandn table. nCondition selects the view: 2 is the
 * list of count sheets, 1 creates a new sheet after getCust, and 3 is the detail view.
 */
public class QpandnF extends Activity {
    /**
     * The settings value is split on "!&!". Entries 0 and 1 form bankn, and entry 5 is the user
     * used for the head-warehouse count.
     */
    private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");

    int of_line = Utilis.toInt(importStr[2]);
    String bankn = deptStr[0] + deptStr[1];

    String aExtWord = "";

    private int mRestoreChoice = 0;
    int nPart = 0;
    int nDept = 1;
    int nSuccess = 0;
    /**
     * Starts positive, so a new sheet cannot be built until a valid later date is chosen.
     */
    int nCompares = 1;
    int nID = 0;

    int nCondition = 0;
    /**
     * 2 shows earlier sheets and 0 shows current ones. While it is 2, no new sheet can be added.
     */
    int nState = 0;
    private LinearLayout mLayoutRoot = null;
    /**
     * Cycles 1 (count in, +), then -1 (count out, -), then 0 (query only), then back to 1. The
     * button label follows each change.
     */
    private int mChoiceMode = 1;

    EditText pInput;
    String aInput = null;
    String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio/data/20123/qmtrio.sdb";
    boolean isNew = true;

    private int mYear = 0, mMonth = 0, mDay = 0;
    String Ldate = "2012-03-14";
    String Ddate = null;
    String mWho = null;
    String mLocDD = "A區";

    ReportAdapter mAdapter = null;
    String[] Pndnddlist;

    class MainClick implements View.OnClickListener {

        public void onClick(View v) {

            Utilis.runVibrate(QpandnF.this);

            switch (v.getId()) {
                case R.id.layout_factpndn:
                    nDept = 2;
                    nState = 0;
                    nCondition = 2;
                    setCondition();
                    mWho = "";
                    getGroupData(QpandnF.this, mWho, nState, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.layout_deptpndn:
                    nDept = 1;
                    nState = 0;
                    nCondition = 2;
                    setCondition();
                    mWho = "";
                    getGroupData(QpandnF.this, mWho, nState, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.layout_aapndn:
                    // Only nPart 0 may open the head-warehouse count (nDept 0), which lists
                    // entries for the user in deptStr[5].
                    if (nPart == 0) {
                        nDept = 0;
                        nState = 0;
                        nCondition = 2;
                        setCondition();
                        // This head-warehouse user stays in mWho when leaving the detail view.
                        mWho = deptStr[5];
                        getGroupData(QpandnF.this, mWho, nState, null, null);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(QpandnF.this, "只有總倉,才可以進行總倉盤點", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.layout_exitpndn:
                    finish();
                    break;
                case R.id.btn_add:
                    Toast.makeText(QpandnF.this, "現在目前在第" + nCondition + " 樓!!", Toast.LENGTH_SHORT).show();
                    if (nCondition == 2) {
                        boolean ok = false;
                        if (nState != 2) {
                            // Only one head-warehouse sheet may exist. Other departments can
                            // always add one, unless earlier sheets are being viewed.
                            if (nDept == 0) {
                                if (mAdapter.mList.size() <= 0) {
                                    ok = true;
                                } else {
                                    Toast.makeText(QpandnF.this, "總倉盤表已存在,不可以新增盤表!!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ok = true;
                            }
                        }
                        if (ok) {
                            nCondition = 1;
                            setCondition();
                            getCust();
                        } else {
                            nCondition = 2;
                            setCondition();
                        }
                    } else if (nCondition == 1) {
                        // A new list can be built only after setup succeeded and a date later than
                        // Ldate was picked. nCompares starts at 1, so this stays blocked until the
                        // date dialog stores a negative comparison.
                        if (nSuccess > 0 && nCompares < 0) {
                            Toast.makeText(QpandnF.this, "開始建立盤點清冊中!! 請稍後!!", Toast.LENGTH_SHORT).show();
                            // The cloud path is used only when there is a connection and of_line
                            // is nonzero. Otherwise the list is built in the local database.
                            if (Utilis.haveInternet(QpandnF.this) && of_line != 0) {
                                goCloud(3);
                            } else {
                                String sepa = ",";
                                String sepaE = "，";
                                File fileQmtrio = new File(mDBPath);
                                SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                                StringBuffer Memo = new StringBuffer();

                                // When isNew is false, the previous finished list is carried
                                // forward before startIniDb runs. When isNew is true, nothing is
                                // copied and only nID is reset.
                                if (!isNew) {
                                    // Only finished lists (PNDNSTATE=2) from the previous count
                                    // date Ldate are read, and only rows with a nonzero counted
                                    // quantity. IDs up to 10 are left out, as they are in every
                                    // other query here.
                                    Cursor csm =
                                            mdb.rawQuery("select *  from qpandn" +
                                                    " where ID>10" +
                                                    " and USER=?" +
                                                    " and PNDNFKIND=" + nDept +
                                                    " and PNDNSTATE=2" +
                                                    " and PNDNADAY=?" +
                                                    " and APANN<>0", new String[]{String.valueOf(mWho), String.valueOf(Ldate)});
                                    // nID restarts at 10, so the copied rows get IDs 11, 12 and so
                                    // on, above the excluded range.
                                    nID = 10;
                                    if (csm.getCount() > 0) {
                                        csm.moveToFirst();
                                        // All copies are inserted in one transaction. If an insert
                                        // throws, endTransaction runs without success and none of
                                        // the rows are kept.
                                        mdb.beginTransaction();
                                        try {
                                            String[] fieldA;
                                            String[] fieldB;
                                            String buf;
                                            for (int i = 0; i < csm.getCount(); i++) {
                                                ContentValues valueI = new ContentValues();
                                                nID++;
                                                buf = csm.getString(csm.getColumnIndex("DATA"));
                                                // DATA holds rows separated by a full-width comma,
                                                // with fields separated by an ASCII comma. Every row
                                                // must have at least 11 fields, or the access to
                                                // fieldB[10] throws. The rebuilt buf keeps a
                                                // trailing full-width comma.
                                                fieldA = buf.split(sepaE);
                                                buf = "";
                                                for (int ij = 0; ij < fieldA.length; ij++) {
                                                    fieldB = fieldA[ij].split(sepa);
                                                    // Each DATA row is rebuilt for the new list. Fields
                                                    // 0 to 2 are kept. The old counted quantity in field
                                                    // 4 is copied into fields 6 and 10, and its negation
                                                    // goes into field 5. Fields 3, 4, 7, 8 and 9 become
                                                    // 0. For example, "a,b,c,x,7,y,z,p,q,r,s" becomes
                                                    // "a,b,c,0,0,-7,7,0,0,0,7". Any fields after index
                                                    // 10 are dropped.
                                                    fieldB[10] = fieldB[4];
                                                    fieldB[6] = fieldB[4];
                                                    fieldB[5] = "" + (Utilis.toInt(fieldB[4]) * -1);

                                                    StringBuffer nBufB = new StringBuffer();
                                                    for (int k = 0; k < 10; k++) {
                                                        if (k > 2 && k != 5 && k != 6) fieldB[k] = "0";
                                                        nBufB.append(fieldB[k] + sepa);
                                                    }
                                                    nBufB.append(fieldB[10]);
                                                    fieldA[ij] = nBufB.toString();
                                                    buf += fieldA[ij] + sepaE;
                                                }
                                                valueI.put("PNDNFKIND", csm.getInt(csm.getColumnIndex("PNDNFKIND")));
                                                valueI.put("PNDNPKIND", csm.getInt(csm.getColumnIndex("PNDNPKIND")));
                                                valueI.put("PNDNCKIND", csm.getInt(csm.getColumnIndex("PNDNCKIND")));
                                                valueI.put("PNDNSTATE", 0);
                                                valueI.put("ID", nID);
                                                valueI.put("USER", csm.getString(csm.getColumnIndex("USER")));
                                                valueI.put("USERNAME", csm.getString(csm.getColumnIndex("USERNAME")));
                                                // The old count date becomes the start date of the
                                                // new list, and the date chosen by the user becomes
                                                // its count date.
                                                valueI.put("PNDNBDAY", csm.getString(csm.getColumnIndex("PNDNADAY")));
                                                valueI.put("PNDNADAY", Ddate);
                                                valueI.put("GOODSNO", csm.getString(csm.getColumnIndex("GOODSNO")));
                                                valueI.put("GOODSNAME", csm.getString(csm.getColumnIndex("GOODSNAME")));
                                                valueI.put("PIC", csm.getString(csm.getColumnIndex("PIC")));
                                                valueI.put("UNITPRICE", csm.getInt(csm.getColumnIndex("UNITPRICE")));
                                                valueI.put("DISCOUNT", csm.getDouble(csm.getColumnIndex("DISCOUNT")));
                                                valueI.put("ACOST", csm.getDouble(csm.getColumnIndex("ACOST")));
                                                valueI.put("EXPRICE", csm.getDouble(csm.getColumnIndex("EXPRICE")));

                                                valueI.put("DATA", buf);
                                                valueI.put("DATA0", "");
                                                valueI.put("PNDNDD", "");
                                                valueI.put("DEPTSNO", "FORMNO");
                                                valueI.put("PARTSNO", "");

                                                // The previous counted quantity and amount become
                                                // both the last stock and the expected stock. Counts
                                                // are reset to 0, so each difference starts at minus
                                                // the expected value. For example, APANN 7 gives
                                                // ASTKN 7, APANN 0 and ADEFN "-7".
                                                valueI.put("LASTSTKN", csm.getInt(csm.getColumnIndex("APANN")));
                                                valueI.put("LASTSTKM", csm.getDouble(csm.getColumnIndex("APANM")));
                                                valueI.put("AINN", 0);
                                                valueI.put("AINM", 0);
                                                valueI.put("ASTN", 0);
                                                valueI.put("ASTM", 0);
                                                valueI.put("ASTKN", csm.getInt(csm.getColumnIndex("APANN")));
                                                valueI.put("ASTKM", csm.getDouble(csm.getColumnIndex("APANM")));
                                                valueI.put("APANN", 0);
                                                valueI.put("APANM", 0);
                                                valueI.put("ADEFN", "" + (csm.getInt(csm.getColumnIndex("APANN")) * -1));
                                                valueI.put("ADEFM", "" + (csm.getDouble(csm.getColumnIndex("APANM")) * -1));
                                                valueI.put("CDT", "");
                                                valueI.put("APIN", 0);
                                                valueI.put("SDT", "");
                                                valueI.put("BANKNAME", bankn);
                                                valueI.put("TR", "Y0");
                                                mdb.insert("qpandn", null, valueI);
                                                csm.moveToNext();
                                            }
                                            mdb.setTransactionSuccessful();
                                        } finally {
                                            mdb.endTransaction();
                                        }
                                    }
                                    csm.close();
                                } else {
                                    nID = 10;
                                }
                                mdb.close();
                                startIniDb(QpandnF.this);
                            }
                        }
                    }
                    break;
                case R.id.btn_save:
                    if (nCondition == 3) {
                        zeroPin("", 12);
                    } else if (nCondition == 2) {
                        if (nState == 2) {
                            nCondition = 2;
                            setCondition();
                            getGroupData(QpandnF.this, mWho, nState, null, null);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.btn_dpndn:
                    if (nSuccess > 0) {
                        // Ddate must be in yyyy-MM-dd form. For example, "2012-03-14" gives year
                        // 2012, month 3 and day 14.
                        mYear = Utilis.toInt(Ddate.substring(0, 4));
                        mMonth = Utilis.toInt(Ddate.substring(5, 7));
                        mDay = Utilis.toInt(Ddate.substring(8, 10));
                        Calendar c = Calendar.getInstance();//取得系统日期
                        c.set(Calendar.YEAR, mYear);
                        // Calendar months are zero-based, so month 3 is stored as 2.
                        c.set(Calendar.MONTH, mMonth - 1);
                        c.set(Calendar.DAY_OF_MONTH, mDay);

                        DateUtil.showDateDialog(QpandnF.this, "請輸入本次盤點日期", c, new IDateDialog() {
                            public void onDateDialogFinish(String date, int year, int month, int day) {
                                ((Button) QpandnF.this.findViewById(R.id.btn_dpndn)).setText(date);
                                // A negative result means the new date is later than Ldate. Only
                                // then are Ddate and the totals updated. The stored nCompares also
                                // controls btn_add.
                                nCompares = DateUtil.compareTime(Ldate, date);
                                if (nCompares >= 0) {
                                    Toast.makeText(QpandnF.this, "本次盤點日須比上次盤點日還大", Toast.LENGTH_SHORT).show();
                                } else {
                                    Ddate = date;
                                    reCountBG();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(QpandnF.this, "請補正其他資訊!!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_disc:
                    DialogUtilis.showComputer(QpandnF.this, v.getId());
                    reCountBG();
                    break;
                case R.id.pbtn_input:
                    // Input is uppercased before it is matched.
                    aInput = pInput.getText().toString().toUpperCase();
                    catched();
                    break;
                case R.id.btn_exit:
                    // From the add or detail view this returns to the sheet list. From the sheet
                    // list it closes the screen.
                    if (nCondition == 1 || nCondition == 3) {
                        // The head-warehouse view keeps its fixed user. Other views clear the user
                        // before returning to the sheet list.
                        if (nDept != 0) mWho = "";
                        nCondition = 2;
                        setCondition();
                    } else if (nCondition == 2) {
                        finish();
                    }
                    getGroupData(QpandnF.this, mWho, nState, null, null);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.btn_pndnno:
                    nState = 0;
                    nCondition = 1;
                    setCondition();
                    getCust();
                    break;
                case R.id.btn_cmd:
                    if (mChoiceMode == 0) {
                        mChoiceMode = 1;
                        ((Button) findViewById(R.id.btn_cmd)).setText("盤進(+)");
                    } else if (mChoiceMode == 1) {
                        mChoiceMode = -1;
                        ((Button) findViewById(R.id.btn_cmd)).setText("盤退(-)");
                    } else if (mChoiceMode == -1) {
                        mChoiceMode = 0;
                        ((Button) findViewById(R.id.btn_cmd)).setText("僅查詢");
                    }
                    break;
                case R.id.btn_savein:
                    if (nCondition == 3) {
                        StringBuffer mLst = new StringBuffer();
                        mLayoutRoot.removeAllViews();
                        File fileQmtrio = new File(mDBPath);
                        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                        StringBuffer mSQL = new StringBuffer();
                        // Sums expected, counted, temporary and difference quantities per location
                        // (PNDNDD) for the current user, date and department kind.
                        mSQL.append("select PNDNDD,sum(ASTKN),sum(APANN),sum(APIN),sum(ADEFN) from qpandn" +
                                " where USER=?" +
                                " and PNDNADAY=?").
                                append(" and PNDNFKIND=" + nDept + " and ID>10 group by PNDNDD ");
                        Cursor csm =
                                mdb.rawQuery(mSQL.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
                        if (csm.getCount() > 0) {
                            csm.moveToFirst();
                            for (int ii = 0; ii < csm.getCount(); ii++) {
                                // Each value is padded with underscores and cut to a fixed width:
                                // 12 characters for the location and 5 for each sum. For example,
                                // "A區" becomes "A區" followed by 10 underscores, and a sum of
                                // 123456 shows as "12345".
                                String qPadndd = csm.getString(0) + "____________";
                                String qStkn = csm.getString(1) + "______";
                                String qPann = csm.getString(2) + "______";
                                String qPin = csm.getString(3) + "______";
                                String qDefn = csm.getString(4) + "______";
                                mLst.append(qPadndd.substring(0, 12) +
                                        "   應盤:" + qStkn.substring(0, 5) + "\r\n" +
                                        "   已盤:" + qPann.substring(0, 5) +
                                        " 暫盤:" + qPin.substring(0, 5) +
                                        " 盤差:" + qDefn.substring(0, 5) + "@@");
                                csm.moveToNext();
                            }
                            // Entries are joined and split on "@@", so a location name containing
                            // "@@" would break one entry into several.
                            Pndnddlist = mLst.toString().split("@@");
                            String msgTitle = "請選擇要顯示以下哪一個櫃位的盤點清冊";//對話窗標題
                            if (Pndnddlist != null && Pndnddlist.length > 0) {
                                AlertDialog.Builder sortDlg = new AlertDialog.Builder(QpandnF.this);
                                sortDlg.setTitle(msgTitle)
                                        .setSingleChoiceItems(Pndnddlist, 0, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                // Only records the highlighted row. The choice is
                                                // applied when OK is pressed.
                                                mRestoreChoice = item;
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.str_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The location name is recovered by cutting the
                                                        // padded entry at its first "__". The result then
                                                        // filters the detail query through aExtWord.
                                                        mLocDD = Pndnddlist[mRestoreChoice].substring(0, Pndnddlist[mRestoreChoice].indexOf("__"));
                                                        aExtWord = " and PNDNDD='" + mLocDD + "'";
                                                        ((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
                                                        getDetailData(QpandnF.this, mWho);
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                })
                                        .setNegativeButton("還原", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Clears the location filter, so the detail list
                                                // shows every location again.
                                                aExtWord = "";
                                                getDetailData(QpandnF.this, mWho);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }).show();
                            }
                        }
                        break;
                    } else if (nCondition == 2) {
                        // Switches between current and earlier sheets. The button label names the
                        // mode it will switch to next.
                        if (nState == 2) {
                            ((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
                            nState = 0;
                        } else {
                            ((Button) findViewById(R.id.btn_savein)).setText("回到現在");
                            nState = 2;
                        }
                        nCondition = 2;
                        setCondition();
                        getGroupData(QpandnF.this, mWho, nState, null, null);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.btn_pdd:
                    if (nCondition == 3) {
                        final View v1 = LayoutInflater.from(QpandnF.this).inflate(R.layout.register, null);
                        final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
                        ((TextView) v1.findViewById(R.id.TextView01)).setText("盤點時,系統為了資料安全起見,將正在盤點的商品放在(暫存區),並將商品的區域位置製作標籤,視為櫃位");
                        edtReg.setText(mLocDD);
                        // 顯示更新對話框
                        new AlertDialog.Builder(QpandnF.this).setTitle("請輸入正在盤點的櫃位:").
                                setView(v1).
                                setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mLocDD = edtReg.getText().toString();
                                        ((Button) findViewById(R.id.btn_pdd)).setText(mLocDD);
                                    }
                                }).show();
                    }
                    break;
                case R.id.btn_reset:
                    if (nCondition == 3) {
                        DialogUtilis.showDialog(QpandnF.this, "確定暫盤要歸零,再重新盤點?", -1, new String[]{"取消歸零", "當真歸零!起手無回大丈夫!"},
                                new IDialog() {
                                    public void onDialogFinish(int pos, String msg) {
                                        // Only the second option (position 1) clears the temporary
                                        // counts. Cancelling does nothing.
                                        switch (pos) {
                                            case 1:
                                                zeroPin("", 0);
                                                break;
                                        }
                                    }
                                });
                    }
                    break;
            }
        }
    }
}
