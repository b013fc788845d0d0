package com.zenlelio.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.math.BigDecimal;

/**
 * Sales document screen; the fields hold the current form's state and the price values that the
 * history lookups overwrite.
 */
public class APos extends Activity {

    /**
     * Set once when the class loads, from characters 2 to 13 of the system time, so every head row
     * written with xMode 3 shares this creation time.
     */
    private static String CTIME = DateUtil.getSystemTime().substring(2, 14);
    private static int myKind = 30;//單據種類,預設30
    /**
     * Built once from the initial myKind; assigning myKind later does not change msKind, which
     * QKIND, TR and the UNITn0 column choice all use.
     */
    private static String msKind = myKind + "";
    /**
     * Trade names split on "!&!" and indexed by trade type, so nTrade must stay within the number
     * of names.
     */
    private final String[] tradeStr = Utilis.getIni(APos.this, "SYS", "TRADENAME", 9).split("!&!");
    private String edInput;
    int decimalMode;//0:金額取整數,其他:保留小數
    private double hisDiscount;
    private double hisUnitprice;
    private double hisP0;
    boolean bQHIS;
    private String msFno;
    private int msTrade;
    String mDept;
    private int PlusMinus;//數量正負號
    private int nHintDisc;//1:隱藏打折按鈕
    private int nQhis;//1:自動查詢歷史價(追價)
    private int sQhis;//追價自動處理條件
    private PItemData datax;
    /**
     * Fills the qhead row values; xMode 0 inserts, 1 updates the row with this FORMNO, and 2 or 3
     * only fill value without touching the database.
     */
    public static void upDBH(Context context,int xMode,String Fno,ContentValues value,PItemData datax){
        value.put("TR", msKind);
        value.put("QKIND", msKind);
        value.put("FORMNO", Fno);
        // For kinds starting with "1" in mode 2, HANDNO takes the batch instead of the hand
        // number.
        if (msKind.substring(0,1).equalsIgnoreCase("1") && xMode==2 ){
            value.put("HANDNO", datax.mBatch);
        }else{
            value.put("HANDNO", datax.mHandno);
        }
        value.put("FORMDATE", datax.mFormdate);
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
        // Modes 0 and 1 reset totals and payment fields to zero or empty, so an update through
        // mode 1 also overwrites the stored totals.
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
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle = new Bundle();
        // The receiver reads these as comma-separated positions, so no value may contain a comma;
        // kind and mode are joined with no separator.
        bundle.putString("GalleryChild", edInput+","+nQhis
                +","+((Button) findViewById(R.id.btn_100)).getText().toString()
                +","+msFno+","+msKind+mode+","+mDept
                +",0");
        intent.setClass(APos.this, GalleryViewP.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 6666);
    }

    /**
     * Sets hisUnitprice and hisDiscount (and hisP0 in mode 0) only when a row is found, and
     * returns whether one was; mode 0 reads item history, other modes read the qc_ppri mapping and
     * force a 100 discount.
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
            // For users starting with "Z" in kind 31, rows match on USER or on DEPTNO equal to the
            // user minus its first character, e.g. "Z01" matches DEPTNO "01"; QKIND is not
            // filtered.
            if (user.indexOf("Z")==0 && myKind==31) {
                mySqlBuf.append(" and (USER= ? or DEPTNO=?)");
                args = new String[]{String.valueOf(goodsno), user, user.substring(1)};
            }else{
                mySqlBuf.append(" and USER= ? and QKIND= ?");
                args = new String[]{String.valueOf(goodsno), user, msKind};
            }
            // Ascending order, so the last row read below is the most recent sale.
            mySqlBuf.append(" order by FORMDATE,CREATEDATETIME");
            cs = db.rawQuery(mySqlBuf.toString(), args);
            if (cs.getCount() > 0) {
                cs.moveToLast();
                hisUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
                hisDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
                hisP0 = cs.getDouble(cs.getColumnIndex("P0"));
                YN=true;
                Toast.makeText(this,"歷史價"+hisUnitprice ,Toast.LENGTH_SHORT).show();
            } //詢問歷史價格有無 end
        }else{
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
     * Fills one item row from cursorx; modex 0 copies stored columns, while 1 and 2 parse the
     * goods code in mInput, and 2 also maps type and country codes to names and takes ID from
     * STATE and RATE from BILLRATE.
     */
    public void upDBIN(Context context,Cursor cursorx,ContentValues value,PItemData dataxx,String mInput
            ,String Scols,String Ssizs,String Scoln,int modex ){
        value.put("SUPPLY", cursorx.getString(cursorx.getColumnIndex("SUPPLY")));
        value.put("SOURCENO", cursorx.getString(cursorx.getColumnIndex("SOURCENO")));
        value.put("GOODSNO", cursorx.getString(cursorx.getColumnIndex("GOODSNO")));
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
            // mInput must have at least two characters after its first dash; with one dash, color
            // is those two characters and size is "F", e.g. "A100-RD" gives "RD"/"F", while
            // "A100-RED-M" gives "RED"/"M".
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
            if (Ssizs.indexOf(msiz)<0){
                Ssizs=Ssizs+","+msiz;
            }
            value.put("ORDDATE", cursorx.getString(cursorx.getColumnIndex("UNIT")));
            if (cursorx.getInt(cursorx.getColumnIndex("UNIT"))>1)
                nUnit = cursorx.getInt(cursorx.getColumnIndex("UNIT"));
            // Parts are color name, names list and numbers list, as returned by getAcolorName.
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
        // Only the column for the kind's first digit carries the quantity, e.g. kind 30 puts it in
        // UNIT30 and leaves the other three at 0.
        value.remove("UNIT"+msKind.substring(0,1)+"0");
        value.put("UNIT"+msKind.substring(0,1)+"0", PlusMinus*nUnit);
        // UNIT counts only when the document is checked ("Y").
        if (datax.mIscheck.equalsIgnoreCase("Y")) {
            value.put("UNIT", PlusMinus * nUnit);
        }else{
            value.put("UNIT", 0);
        }
        value.put("RATEPRICE", 0);
        value.put("REALSUM", 0);

        // Defaults are the price column chosen by trade type (trade 3 reads P3) and the btn_100
        // discount; the history lookups below may replace them.
        double disc=Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
        double upri=cursorx.getDouble(cursorx.getColumnIndex("P" + msTrade));
        boolean   checkP=false;
        this.hisUnitprice=upri;
        this.hisDiscount=disc;
        this.hisP0=cursorx.getDouble(cursorx.getColumnIndex("P0"));
        bQHIS=false;
        // A goods name starting with "*" is already a discounted price, so no discount and no
        // history lookup apply.
        if (cursorx.getString(cursorx.getColumnIndex("GOODSNAME")).indexOf("*")==0) {
            hisDiscount = 100;//指定為折扣價不打折
        }else {
            // The mapping-table lookup runs only for kind 31 and these trade combinations, keyed
            // by the P5 value; when it finds a price, the ordinary history lookup is skipped.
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
        // SUBPRICE = price × discount ÷ 100 × sign × quantity, e.g. 250 at 90 for 2 units gives
        // 450; integer mode rounds half up, otherwise 2 decimals.
        if (decimalMode==0) {//整數 v.s 很多小數點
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
        // "追" marks a positive quantity priced from item history, "退" marks a return; a discount
        // below 100 is appended truncated, e.g. 85.5 on a return gives "退85".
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
     * Falls back to the given code when qc_country has no match.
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
                ColorNos = ColorNos + "，" + csc.getString(csc.getColumnIndex("NO"));
                ColorNames = ColorNames + "，" + csc.getString(csc.getColumnIndex("TXT"));
                aColorName = csc.getString(csc.getColumnIndex("TXT"));
            }
            db.close();
            csc.close();
        }
        return aColorName+";"+ColorNames+";"+ColorNos;
    }

    /**
     * Falls back to the given code when qc_type has no match.
     */
    private String getAtypeName(String typeNo){//依類別編號取類別名稱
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
     * INI values are read per kind decade, e.g. kind 30 reads section 3.
     */
    private void iniKind(){
        ((Button) findViewById(R.id.btn_dis01)).setText(Utilis.getIni(this, "INIH", "DISBTN1", myKind / 10));
        ((Button) findViewById(R.id.btn_dis02)).setText(Utilis.getIni(this, "INIH", "DISBTN2", myKind / 10));
        ((Button) findViewById(R.id.btn_dis03)).setText(Utilis.getIni(this, "INIH", "DISBTN3", myKind / 10));
        ((Button) findViewById(R.id.btn_chg)).setText(Utilis.getIni(this, "INIH", "DISBTN5", myKind / 10));
        ((Button) findViewById(R.id.btn_100)).setText(Utilis.getIni(this, "INIH", "DISBTN6", myKind / 10));
        // The default-discount button is hidden when its value is below 90 or nHintDisc is 1.
        if (Utilis.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString())<90 || this.nHintDisc==1) {
            ((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
        }else{
            ((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
        }
    }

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

}
