package com.zenlelio.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.HttpPostHelper;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.File;
import java.math.BigDecimal;

public class APos extends Activity{



    public final String[] pKind;
    /**
     * Each of these settings is split on "!&!"; later code reads backout[0], deptStr[5], and
     * importStr[0] and importStr[1], so those settings need at least that many parts.
     */
    private final String[] backout = Utilis.getIni(APos.this,"SYS","BACKOUT",9).split("!&!");
    private String[] deptStr = Utilis.getIni(APos.this,"SYS","DEPT",9).split("!&!");

    /**
     * Static, so every instance shares it. It is set once when the class loads, as 12 characters
     * of the system time, and IsExistItem only merges lines whose CREATEDATETIME equals it.
     */
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14);

    private final String[] importStr = Utilis.getIni(APos.this,"SYS","IMPORT",9).split("!&!");


    private static int myKind = 30;
    /**
     * The first digit of msKind picks the quantity column, so kind 30 reads and writes UNIT30.
     */
    private static String msKind = myKind+"";

    Handler mHandlerGVOB ;

    int decimalMode;
    int nUnit;



    private double hisDiscount;
    private double hisUnitprice;
    private double hisP0;

    private String Firstgood;
    private int mMode;

    String rDept;
    int of_line;
    private String msCust;
    private String msFno;

    private PItemData data;
    private PItemData datax;

    private String mBankn = "";

    EditText pInput;




    private void iniMode() {


        int mode = mMode;
        if (mode == 2) {
            // For kind 30 the title suffix comes from pKind[2]. Mode 2 is read-only, so every
            // input control below is made non-clickable.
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

            // The date buttons stay clickable only when backout[0] is "0", or when it is "1" and
            // QPosff.PSWD is not 1.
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
        if(myKind != 30 && myKind != 31)
        {
            ((Button) findViewById(R.id.btn_nsave)).setText("保留");
        }


    }


    private void changeItems(int xx,int yy) {
        // The change is refused only when of_line is nonzero and there is no network. With of_line
        // 0 it runs locally and nothing is uploaded.
        if (of_line != 0 && (!Utilis.haveInternet(APos.this) || of_line == 0)){
            Toast.makeText(APos.this,"網路不正常,無法進行交易!!!!",Toast.LENGTH_SHORT).show();

        }
        else
        {
            int[] locas = {0,1,2};

            Toast.makeText(APos.this,msCust+"__"+msFno+"___"+data.mGoodsNos+"___"+msKind+"___"+data.mTime,Toast.LENGTH_SHORT).show();
            String returnStr = PosUtilis.changeItems(APos.this,rDept, msCust, msFno, data.mGoodsNos, msKind, data.mTime, locas, xx, yy,decimalMode,1);
            if(Utilis.haveInternet(APos.this) && of_line != 0) {
                // bfstr holds values and bfstrF holds field names in the same order. The two split
                // results are posted as parallel arrays, so every append must be paired, and no
                // value may contain "!#%".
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
                // MODE is sent as an empty value; a middle empty piece survives the split.
                bfstr.append("!#%");
                bfstrF.append("MODE").append("!#%");
                bfstr.append(returnStr.toString()).append("!#%");
                bfstrF.append("SERVERSTR").append("!#%");
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 3)).append("!#%");
                bfstrF.append("LUPDATET3").append("!#%");
                bfstr.append(Utilis.getIni(this, "SYS", "AUPDATE", 4));
                bfstrF.append("LUPDATE");
                // String.split drops trailing empty strings, so if the last values are empty,
                // fields comes out shorter than fieldFs.
                final String[] fields = bfstr.toString().split("!#%");
                final String[] fieldFs = bfstrF.toString().split("!#%");
                Log.i("DOWNLOAD_bufDtr", bfstr.toString() + "___" + bfstrF.toString());

                // The post runs off the UI thread, and its result reaches mHandlerGVOB as message
                // 1. On an exception only the stack trace is printed and the handler gets no
                // message.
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
        // fKeyin must contain "-", or substring throws. The goods code is the part before the
        // first "-".
        String sGood = fKeyin.substring(0,fKeyin.indexOf("-"));
        // A line is merged only when that goods code equals a nonempty Firstgood; otherwise 0 is
        // returned.
        if (Firstgood.length() > 0 && sGood.equalsIgnoreCase(Firstgood)) {

            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select UNIT,UNIT10,UNIT20,UNIT30,UNIT40,P0,P1,DISCOUNT,UNITPRICE,SUBPRICE,ACOST,ORDDATE,CREATEDATETIME");
            mySqlBuf.append(" from qitems where GOODSNOS = ?")
                    .append(" and CREATEDATETIME=? and  DISCOUNT = ? and  FORMNO = ? order by CREATEDATETIME desc LIMIT 1");

            // The DISCOUNT column is matched against fKind, both here and in the update below.
            Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{fKeyin, CTIME, fKind, fNO});


            ContentValues value;
            if (cs.getCount() > 0) {

                cs.moveToFirst();

                value = new ContentValues();

                hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                hisUnitprice = Math.round(cs.getDouble(cs.getColumnIndex("UNITPRICE")));
                hisP0 = Math.round(cs.getDouble(cs.getColumnIndex("P0")));
                int nUnit = 1;
                // ORDDATE above 1 acts as a pack size. For example, 2 existing units plus fNumber
                // 3 with ORDDATE 6 gives 2 + 18 = 20.
                if(cs.getInt(cs.getColumnIndex("ORDDATE")) > 1){
                    nUnit = cs.getInt(cs.getColumnIndex("ORDDATE"));
                }
                double toti = Math.round(cs.getDouble(cs.getColumnIndex("UNIT" + msKind.substring(0, 1) + "0")) + (fNumber*nUnit));


                value.put("UNIT" + msKind.substring(0, 1) + "0", toti);

                // DISCOUNT is a percentage: 250 × 90 × 20 / 100 = 4500.
                if (decimalMode == 0)
                    value.put("SUBPRICE", Math.round((hisUnitprice * hisDiscount * toti)/100));
                else
                    value.put("SUBPRICE", Utilis.dedb((hisUnitprice * hisDiscount * toti)/100,2));

                if (decimalMode == 0)
                    value.put("ACOST", Math.round(cs.getDouble(cs.getColumnIndex("P1")) * toti));
                else
                    value.put("ACOST", Utilis.dedb(cs.getDouble(cs.getColumnIndex("P1")) * toti,3));

                value.put("P0", cs.getDouble(cs.getColumnIndex("P0")));

                // UNIT is updated only when it was already nonzero.
                if (cs.getInt(cs.getColumnIndex("UNIT")) != 0)
                    value.put("UNIT", toti);

                CTIME = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
                Toast.makeText(APos.this,"最後一筆的CDT=="+CTIME,Toast.LENGTH_SHORT).show();

                String[] args = {fNO,fKind + "",fKeyin,cs.getString(cs.getColumnIndex("CREATEDATETIME"))};
                int success = db.update("qitems", value, "FORMNO=? and DISCOUNT=? and GOODSNOS=? and CREATEDATETIME=?", args);
                // YN becomes 1 only if the update changed a row.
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

        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.delete(0,mySqlBuf.toString().length());
        // mySql is saved before the ">=0" filter is appended, so the "<0" query can reuse the base
        // text.
        mySqlBuf.append("select sum(UNIT"+msKind.substring(0,1)+"0) as UNITS");
        mySqlBuf.append(" from qitems where FORMNO =?")
                .append(" and QKIND =? ");
        String mySql = mySqlBuf.toString();
        String[] keyArgs = {mKey, msKind};

        mySqlBuf.append("and UNIT"+msKind.substring(0,1)+"0 >=0 ");

        Cursor cursory = db.rawQuery(mySqlBuf.toString(),keyArgs);
        // An aggregate with no GROUP BY returns one row, so dInc and dMic are the sums of positive
        // and negative quantities. dMic is zero or negative.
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
        // The price column comes from datax.nTrade; for example, nTrade 2 makes ATURESUM the sum
        // of quantity × P2.
        mySqlBuf.append("sum(ACOST) as ACOSTS,sum(UNIT"+msKind.substring(0,1)+"0 * P"+datax.nTrade+") as ATURESUM from qitems");
        mySqlBuf.append(" where FORMNO =?")
                .append(" and QKIND =?");
        // With GROUP BY, a form with no items returns no row, and the header-reset branch runs.
        mySqlBuf.append(" group by FORMNO");


        Cursor cursorx = db.rawQuery(mySqlBuf.toString(),keyArgs);

        if (cursorx.getCount() > 0) {
            ContentValues value = new ContentValues();
            cursorx.moveToFirst();
            double subP = cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"));
            // The sign is removed so rounding to tens works on the magnitude, then restored. With
            // PERS 1, -1234 becomes -1230; with PERS 9, 1231 becomes 1240; with PERS 5, 1235
            // becomes 1240.
            double pm = 1;
            if(subP < 0){
                pm = -1;
                subP = subP * pm;
            }
            double SUBP;

            int PERS = Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SDB", 8));
            // PERS: 5 rounds, 1 floors, 9 ceils the total to tens; otherwise rounds to units
            if(!msKind.equalsIgnoreCase("10")) {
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

            // This must run before dAsum and dAtot are overwritten below. TR is set to the kind
            // whenever the total, the quantity or a form date changes.
            if(SUBP != datax.dAsum || datax.dAtot != cursorx.getDouble(cursorx.getColumnIndex("UNITS")) || mFmDate.length() > 0)
            {
                datax.mTR = msKind;
            }

            datax.dAsum = bigSubP.doubleValue();

            datax.dTuresum = bigSubT.doubleValue();
            datax.dAtot = cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
            datax.dCosts = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));




            // For dInc 12 and dMic -3, HANDNO is "+12 -3"; when dMic is 0 it is just "+12".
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
            // BSUM is ASUM minus the discount money plus TRCASH.
            value.put("BSUM", Math.round(datax.dAsum - datax.dDismoney + datax.dTrcash));
            value.put("ATOT", Math.round(datax.dAtot));
            value.put("COSTS", Math.round(datax.dCosts));
            value.put("HANDNO", datax.mHandno);
            value.put("BANKNAME",mBankn);

            // Kind 10 stores the cost sum as TURESUM; other kinds store the price-level total.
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
            // The update also matches USER to msCust, so a header owned by another user is left as
            // it is.
            db.update("qhead", value, "FORMNO=? and QKIND =? and USER=?", args);
            cursorx.close();


        }


        else {
            // No items remain. The header is looked up by FORMNO alone, and its totals are reset.
            Cursor csH = db.rawQuery("select * from qhead where FORMNO=?",new String[]{mKey});
            if(csH.getCount() > 0) {
                csH.moveToFirst();
                // With no payment or discount recorded, the header goes back to unconfirmed with
                // TR set to the kind. Otherwise it is marked TR 'Y1' and confirmed, with zero
                // totals.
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
        // The result looks like "$:4500;+12;-3". In the no-items branch, dAsum is not touched, so
        // it carries its earlier value.
        String atoot = "$:" + new BigDecimal(datax.dAsum).toString() + ";+" + new BigDecimal(datax.dInc).toString() + ";" + new BigDecimal(datax.dMic).toString();


        return atoot;

    }


}
