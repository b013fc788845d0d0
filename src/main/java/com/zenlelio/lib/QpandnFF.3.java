package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zenlelio.main.AccountList;
import com.zenlelio.main.QCustff;
import com.fenrero.main.R;

import java.io.File;

public class QpandnFF extends Activity {

    ReportAdapter mAdapter = null;
    RepData datas;
    String goodO = "";
    int nPart = 0;// 0=指定部門1=自己
    int nDept = 1; // 0=總倉,1=門市,2=廠商
    /**
     * Selects the panel set in setCondition, 0 to 3.
     */
    int nCondition = 0;// 0=尚未1=已建檔2=1,2 3=進行盤點
    /**
     * Indexes mState and sKind. 2 means posted, and it hides the scan input in setCondition.
     */
    int nState = 0; // 0=尚未入帳1=暫盤中2=已經已帳
    String[] mState = { "(尚未入帳)", "", "(已經過帳)" };
    int nAadn = 0;// 已經盤過的數量
    int nAdefn = 0; // 盤點落差數量
    double nAdefm = 0;// 盤點落差金額
    int nPin = 0; // 暫存盤點入口的數量
    int cLstkn = 0; // 上次盤點的數量
    int cLstkm = 0;// 上次盤點的金額
    ListView mListView = null;
    private LinearLayout mLayoutRoot = null;
    EditText pInput;
    String mColorno = null;
    String mySize = null;
    private int mChoiceMode = 1;
    String aInput = null;
    /**
     * Built when the activity object is created. Each query here opens this file and closes it
     * afterwards.
     */
    String mDBPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + File.separator
            + "zenlelio/data/20123/qmtrio.sdb";
    String[] menu_E;
    String[] menu_LE;
    String[] mKind = { "總倉", "門市", "廠商" };
    String[] sKind = { "盤點中", "暫盤中", "已過帳" };
    boolean isNew = true;
    /**
     * Fallback date for the last stock-take, restored in getSuccess when no record exists.
     */
    String Ldate = "2012-03-14";
    String Ddate = null;
    String mWho = null;
    String mWhoName = null;
    String mLocDD = "A區";

    /**
     * Back is always consumed. The activity finishes only when the confirm button is pressed, and
     * cancel just dismisses the dialog. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.str_msg))
                    .setMessage("是否結束盤點作業")
                    .setPositiveButton(getString(R.string.str_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    finish();

                                }
                            })
                    .setNegativeButton(getString(R.string.str_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).show();
        }
        return result;
    }

    /**
     * aInput, pInput, mAdapter and mListView must all be set before this is called.
     */
    private void catched() {
        pInput.setSelectAllOnFocus(true);// 當選取時一併選取。
        int Schk = -1;// 模糊搜尋
        int Echk = -1;// 模糊尋,精確尋
        // Two distinct hyphen positions mean a full code. "A12-05-M" gives goodO "A12", mColorno
        // "05" and mySize "M". The colour part is whatever lies between the first and last hyphen.
        if (aInput.indexOf("-") != aInput.lastIndexOf("-")) {
            // 品號
            goodO = aInput.substring(0, aInput.indexOf("-"));
            mColorno = aInput.substring(aInput.indexOf("-") + 1,
                    aInput.lastIndexOf("-"));
            // 尺寸
            mySize = aInput.substring(aInput.lastIndexOf("-") + 1);

        } else {
            // 可能是貨號
            if (aInput.indexOf("-") < 0) {
                // A code with no hyphen is treated as one colour and one size. "A12" becomes
                // "A12-00-F" in aInput, with mColorno "00" and mySize "F".
                goodO = aInput;
                mColorno = "00";
                mySize = "F";
                aInput = aInput + "-00-F";

            }
        }

        // 合庫存
        String Adata = searched(mChoiceMode);
        // Nothing is merged or added unless searched returns a non-empty string. Schk marks that
        // hit, and Echk marks that the goods number was already in the list.
        if (Adata.length() > 0) {
            Schk = 1;
            int i;
            for (i = 0; i < mAdapter.mList.size(); i++) {
                datas = (RepData) mAdapter.getItem(i);
                // The match is on the goods number only and ignores case. Only the first matching
                // row is replaced, so colour and size never pick a separate row.
                if (datas.iFormdate.equalsIgnoreCase(goodO)) {
                    // 合併
                    RepData data = new RepData();
                    data.iPic = datas.iPic;// PIC
                    data.iGoods = mLocDD;// item
                    data.iName = datas.iName;// NAME
                    data.iCountry = datas.iCountry;// 單價
                    data.iNumber = datas.iNumber;// 補價
                    data.iImpo = datas.iImpo;// 應盤
                    // The counters are read as they stand at this point, before
                    // disPlayTable(Adata) runs below.
                    data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn;// 已盤
                    data.iCompany = "盤差:" + nAdefn + "/" + nAdefm;// 盤差
                    data.iFormdate = datas.iFormdate;// no
                    mAdapter.mList.set(i, data);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(i);
                    disPlayTable(Adata);
                    Echk = 1;
                    break;
                }
            }
        }
        if (Schk == 1) {
            if (Echk < 0) {
                // 新商品
                File fileQmtrio = new File(mDBPath);
                // Goods the search found but the list lacks are looked up in qpandn for the
                // current user, Ddate and nDept, and appended at the end.
                SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
                StringBuffer mSQL = new StringBuffer();
                mSQL.append(
                        "select * from qpandn where USER=? and "
                                + "PNDNADAY=?")
                        .append(" and PNDNFKIND=" + nDept);
                mSQL.append(" and GOODSNO=?");
                Cursor csm = mdb.rawQuery(mSQL.toString(), new String[] {
                        String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO) });
                // A row is appended only when exactly one record matches. No match or several
                // matches leave the list unchanged.
                if (csm.getCount() == 1) {
                    csm.moveToFirst();
                    RepData data = new RepData();
                    data.iPic = csm.getString(csm.getColumnIndex("PIC"));// PIC
                    data.iGoods = csm.getString(csm.getColumnIndex("PNDNDD"));// item
                    data.iName = csm.getString(csm.getColumnIndex("GOODSNO"))
                            + "/"
                            + csm.getString(csm.getColumnIndex("GOODSNAME")); // NAME
                    data.iCountry = "單價:"
                            + csm.getString(csm.getColumnIndex("UNITPRICE"));// 單價
                    data.iNumber = "補價:"
                            + csm.getString(csm.getColumnIndex("EXPRICE"));// 補價
                    data.iImpo = "應盤" + csm.getString(csm.getColumnIndex("ASTKN"))
                            + "/"
                            + csm.getDouble(csm.getColumnIndex("ASTKM")); // 應盤
                    data.iMoney = "暫盤:"
                            + csm.getString(csm.getColumnIndex("APIN")) + "已盤:"
                            + "/" + csm.getString(csm.getColumnIndex("APANN"));// 已盤
                    data.iCompany = "盤差:"
                            + csm.getString(csm.getColumnIndex("ADEFN")) + "/"
                            + csm.getDouble(csm.getColumnIndex("ADEFM"));// 盤差
                    data.iFormdate = csm.getString(csm.getColumnIndex("GOODSNO"));// 品號

                    mAdapter.mList.add(data);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the row just appended.
                    mListView.setSelection(mAdapter.mList.size() - 1);
                }
                mdb.close();
                csm.close();
            }
        }
    }

    /**
     * Picks the target by nDept. 0 and 1 open QCustff under request code 9999, and anything else
     * opens AccountList under 1020, so results for dept 0 and 1 share one code.
     */
    private void getCust() {
        Intent intent = new Intent();
        if (nDept == 0) {
            intent.putExtra("qcustf_qkind", 20);
            intent.putExtra("qcustf_mode", 2);
            intent.putExtra("qcustf_key", mWho);
            intent.putExtra("pos_dept", "AAP");
            intent.setClass(this, QCustff.class);
            startActivityForResult(intent, 9999);
        }
        else if (nDept == 1) {
            intent.putExtra("qcustf_qkind", 20);
            intent.putExtra("pos_dept", "");
            // For a store, the current user is passed as key only when nPart is 1. Otherwise the
            // key is empty.
            if (nPart == 1) {
                intent.putExtra("qcustf_key", mWho);
                intent.putExtra("qcustf_mode", 0);
            } else {
                intent.putExtra("qcustf_key", "");
                intent.putExtra("qcustf_mode", 0);
            }
            intent.setClass(this, QCustff.class);
            startActivityForResult(intent, 9999);
        } else {
            intent.setClass(this, AccountList.class);
            intent.putExtra("mode", 2);
            intent.putExtra("countryid", 0);
            startActivityForResult(intent, 1020);
        }
    }

    /**
     * Display row for the list. catched stores the goods number in iFormdate and matches on it,
     * and puts the count labels in iImpo, iMoney and iCompany.
     */
    public class RepData {
        public String iPic;
        public String iName;
        public String iCountry;
        public String iCompany;
        public String iGoods;
        public String iNumber;
        public String iImpo;
        public String iMoney;
        public String iFormdate;
        public String iUnit2;
        public int iSort;
    }

    private int getSuccess() {
        // 最後一筆在那狀態
        cLstkn=0;
        // The totals are reset first, so an empty or unposted result never keeps totals from an
        // earlier call.
        cLstkm=0;
        File file = new File(mDBPath);
        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(file, null);
        Cursor csm = mdb.rawQuery(
                "select PNDNADAY,PNDNSTATE,sum(APANN),sum(APANM)  from qpandn where USER=?"
                        + " and PNDNFKIND=" + nDept + " and ID=3 group by PNDNADAY,PNDNSTATE",
                new String[] { String.valueOf(mWho) });
        // Stays true when there is no record or when the last grouped record is posted. getSuccess
        // returns 1 in that case and 0 otherwise.
        boolean noed = true;
        if (csm.getCount() > 0) {
            // Only the last row of the grouped result is read, and its state decides the outcome.
            csm.moveToLast();
            if (csm.getInt(1) < 2) {// 尚未過帳
                noed = false;
            } else {
                ((Button) findViewById(R.id.btn_lstkn)).setText(csm.getString(2));
                ((Button) findViewById(R.id.btn_lstkm)).setText(csm.getString(3));
                // The buttons show the sums as text, but these fields keep getInt values, so a
                // money sum with a fraction loses the fraction here.
                cLstkn=csm.getInt(2);
                cLstkm=csm.getInt(3);
            }
            // Ldate comes from the last row whether or not it was posted.
            Ldate=csm.getString(0);
            isNew = false;
        } else {
            // With no records, the default date and zero totals are shown and isNew is set.
            Ldate="2012-03-14";
            ((Button) findViewById(R.id.btn_lstkn)).setText("0");
            ((Button) findViewById(R.id.btn_lstkm)).setText("0");
            isNew = true;
        }
        // 產生Ddate=月份
        String[] days=Utilis.getMonthDate().replace("/", "-").split("~");
        // getMonthDate must return two dates joined by "~". The second, with "/" turned into "-",
        // becomes Ddate, which catched uses as PNDNADAY.
        Ddate=days[1];
        Utilis.addMonth(Ddate, -1);
        ((Button) findViewById(R.id.btn_lpndn)).setText(Ldate);
        ((Button) findViewById(R.id.btn_dpndn)).setText(Ddate);
        csm.close();
        mdb.close();

        // The failure title appears only when a record exists and its state is below 2.
        if (!noed && !isNew) {
            ((TextView) findViewById(R.id.pndn_title)).setText(""
                    + mKind[nDept] + "庫存盤點清冊[失敗]");
        } else {
            ((TextView) findViewById(R.id.pndn_title)).setText(""
                    + mKind[nDept] + "盤點清冊"+mState[nState]);
        }
        return noed ? 1 : 0;
    }

    /**
     * Shows the panels for nCondition 0 to 3. nDept and nState index mKind, mState and sKind, so
     * both must stay within 0 to 2. The footer puts nCondition before "樓": nDept 1, nCondition 3
     * and nState 1 give "正在門市3樓 進行暫盤中" after the name.
     */
    private void setCondition() {
        switch (nCondition) {
            case 0:
                ((LinearLayout) findViewById(R.id.body))
                        .setBackgroundResource(R.drawable.keypad_gray4);
                ((ScrollView) findViewById(R.id.layout_cctop))
                        .setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_bbtop))
                        .setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layout_bottom))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.line_input))
                        .setVisibility(View.GONE);
                ((TextView) findViewById(R.id.pndn_title)).setText("請選擇盤點對象");
                ((Button) findViewById(R.id.btn_cmd))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pdd))
                    .setVisibility(View.GONE);
                break;

            case 1:
                // 建完名單
                mListView.setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_bbtop))
                        .setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_cctop))
                        .setVisibility(View.VISIBLE);
                mLayoutRoot.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.line_input))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layout_bottom))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_add))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_add)).setText("建立盤點清冊");
                ((Button) findViewById(R.id.btn_save))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_reset))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_savein))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_cmd))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pdd))
                        .setVisibility(View.GONE);
                // The lay_ad panel is shown only for the warehouse (nDept 0).
                if(nDept==0){
                    ((LinearLayout) findViewById(R.id.lay_ad))
                    .setVisibility(View.VISIBLE); 
                }else{
                    ((LinearLayout) findViewById(R.id.lay_ad))
                    .setVisibility(View.GONE); 
                }
                break;

            case 2:

                // 已盤點
                ((ScrollView) findViewById(R.id.layout_cctop))
                        .setVisibility(View.GONE);
                ((ScrollView) findViewById(R.id.layout_bbtop))
                        .setVisibility(View.GONE);
                mLayoutRoot.setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.line_input))
                        .setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.layout_bottom))
                        .setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.btn_save))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_save)).setText("匯入盤表");
                ((Button) findViewById(R.id.btn_reset))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_reset)).setText("匯出盤表");

                mListView.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_cmd))
                        .setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_pdd))
                    .setVisibility(View.GONE);
                if (nState != 2) {
                    // 暫盤中
                    menu_E = new String[9];
                    menu_E[0] = "暫盤中,繼續盤點";
                    menu_E[1] = "全部的盤點明細";
                    menu_E[2] = "盤點且還有盤差的明細";
                    menu_E[3] = "盤點而沒有盤差的明細";
                    menu_E[4] = "已經有盤過的明細";
                    menu_E[5] = "還沒有盤過的明細";
                    menu_E[6] = "增盤明細(收負帳)";
                    menu_E[7] = "本期沒有盤差的明細";
                    menu_E[8] = "返回";
                    menu_LE = new String[9];
                    menu_LE[0] = "刪除盤表(須重新新增盤表)";
                    menu_LE[1] = "匯出且移除盤表";
                    menu_LE[2] = "盤點表歸零,重新盤點";
                    menu_LE[3] = "盤點量同在庫量";
                    menu_LE[4] = "暫盤表歸零";
                    menu_LE[5] = "暫盤表入帳";
                    menu_LE[6] = "盤好後,盤點過帳";
                    menu_LE[7] = "輸出";
                    menu_LE[8] = "返回";
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_add)).setText("新增盤表");
                    ((Button) findViewById(R.id.btn_savein))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
                    ((TextView) findViewById(R.id.pndn_title)).setText(""
                            + mKind[nDept] + "盤點清冊"+mState[nState]);
                    if (nDept == 0) {
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_gray5);
                    } else if (nDept == 1) {
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_reds);
                    } else if (nDept == 2) {
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_blue2);
                    }

                } else {// 已過帳
                    // When posted, only menu_LE is rebuilt. menu_E keeps whatever array it held
                    // before.
                    menu_LE = new String[5];
                    menu_LE[0] = "刪除盤表";
                    menu_LE[1] = "匯出且移除盤表";
                    menu_LE[2] = "取消過帳,重新盤點";
                    menu_LE[3] = "輸出";
                    menu_LE[4] = "返回";
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_savein))
                            .setText("現在盤表");
                    ((TextView) findViewById(R.id.pndn_title))
                            .setText(""+mKind[nDept]+"盤點清冊"+mState[nState]);
                }
                break;
            // This case leaves layout_bbtop, layout_cctop and layout_bottom as the previous
            // condition set them.
            case 3:
                // 進行中
                mListView.setVisibility(View.VISIBLE);
                mLayoutRoot.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_savein))
                        .setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_savein)).setText("櫃位搜尋");
                
                if (nState != 2) {
                    ((LinearLayout) findViewById(R.id.line_input))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_add)).setText("輸出");
                    ((Button) findViewById(R.id.btn_save))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_save)).setText("(暫盤)存入");
                    ((Button) findViewById(R.id.btn_reset))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_reset)).setText("(暫盤)歸零");
                    ((Button) findViewById(R.id.btn_cmd))
                            .setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btn_pdd))
                        .setVisibility(View.VISIBLE);
                    menu_LE = new String[5];
                    menu_LE[0] = "單款(暫盤)歸零";
                    menu_LE[1] = "單款(盤點)歸零";
                    menu_LE[2] = "單款(盤準)零誤差";
                    menu_LE[3] = "補價";
                    menu_LE[4] = "返回";
                    if (nDept == 0) { // 總倉
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_gray);
                    } else if (nDept == 1) { // 門市
                        ((LinearLayout) findViewById(R.id.body))
                                .setBackgroundResource(R.drawable.keypad_orange);
                    } else if (nDept == 2) {
                        ((LinearLayout) findViewById(R.id.body))
                        .setBackgroundResource(R.drawable.keypad_blue2);
                    }
                    // Focus goes to the scan input so the next code can be entered straight away.
                    pInput.requestFocus();
                } else {
                    ((LinearLayout) findViewById(R.id.line_input))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_add))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_save))
                            .setVisibility(View.GONE);
                    ((Button) findViewById(R.id.btn_reset))
                            .setVisibility(View.GONE);
                    menu_LE = new String[5];
                    menu_LE[0] = "返回";
                }
                ((TextView) findViewById(R.id.pndn_title)).setText(""
                        + mKind[nDept] + "盤點清冊"+mState[nState]);
                break;

        }
        // 最後一行顯示狀況
        if (nCondition != 0) {
            ((TextView) findViewById(R.id.pndn_end)).setText(mWhoName + "正在"
                    + mKind[nDept] + nCondition + "樓 進行" + sKind[nState]);
        } else {
            ((TextView) findViewById(R.id.pndn_end)).setText("");
            // Going back to condition 0 clears the chosen user, so queries keyed on USER=mWho
            // match an empty value until a user is picked again.
            mWho = "";
            mWhoName = "";
        }
    }
}
