package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import java.io.File;

public class QpandnF extends Activity {
    String goodO = "";
    String bankn = deptStr[0] + deptStr[1];
    int nDept = 1;
    int nTradetype = 5;
    int nDiscount = 100;
    int nID = 0;
    int nPrice = 0;
    int nAcost = 0;
    int nAstk = 0;
    int nAadn = 0;
    int nAdefn = 0;
    double nAdefm = 0.0;
    int nPin = 0;
    String mColorno = null;
    String mySize = null;
    public ProgressDialog myDialog = null;
    String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "zenlelio/data/20123/qmtrio.sdb";
    String Ddate = null;
    String mWho = null;
    String mLocDD = "A\u5340";

    // Adds addplus to the counted quantity of the current color/size of goodO,
    // creating the color/size entry or the whole record when it does not exist yet.
    private String searched(int addplus) {
        // Returns the record's DATA string after the change, or "" when no record could be
        // created; the caller receives whatever disPlayTable was given.
        String Adata = "";
        SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
        StringBuffer mSQL = new StringBuffer();
        mSQL.append("select * from qpandn where USER=? and PNDNADAY=?")
                .append(" and PNDNFKIND=" + nDept);
        mSQL.append(" and GOODSNO=?");
        Cursor csm = mdb.rawQuery(mSQL.toString(),
                new String[]{String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(goodO)});
        int count = csm.getCount();
        Integer integer = 0;
        String Adata1;
        if (count > 0) {
            csm.moveToFirst();
            int aID = csm.getInt(csm.getColumnIndex("ID"));
            // IDs of 100000 and above mark records touched by this count, and the new-record
            // lookup skips them. For example, ID 42 is rewritten as 100042.
            if (aID < 100000) {
                aID += 100000;
            }
            Adata1 = csm.getString(csm.getColumnIndex("DATA"));
            int Achk = -1;
            String[] fieldA = Adata1.split("\uff0c");
            String[] fieldB = fieldA[0].split(",");
            for (int ij = 0; ij < fieldA.length; ij++) {
                fieldB = fieldA[ij].split(",");
                // Color and size are matched case-insensitively; only the first matching entry is
                // changed.
                if (fieldB[0].equalsIgnoreCase(mColorno) && fieldB[2].equalsIgnoreCase(mySize)) {
                    Achk = ij;
                    break;
                }
            }
            StringBuffer Bdata = new StringBuffer();
            // No match only adds an entry when the color is not "00", the size is not "F" and the
            // size is non-empty; otherwise DATA is left as it is.
            if (Achk >= 0) {
                // An addplus of 0 writes nothing, but the unchanged DATA is still displayed and
                // returned.
                if (addplus != 0) {
                    // Count fields 3 and 5 move together; a new entry sets both to 1.
                    fieldB[3] = "" + (Utilis.toInt(fieldB[3]) + addplus);
                    fieldB[5] = "" + (Utilis.toInt(fieldB[5]) + addplus);
                    Bdata.append(fieldB[0]);
                    for (int ik = 1; ik < 11; ik++) {
                        Bdata.append("," + fieldB[ik]);
                    }
                    fieldA[Achk] = Bdata.toString();
                    Bdata.delete(0, Bdata.toString().length());
                    for (int ij = 0; ij < fieldA.length; ij++) {
                        Bdata.append(fieldA[ij] + "\uff0c");
                    }
                    Adata1 = Bdata.toString();
                    nAstk = csm.getInt(csm.getColumnIndex("ASTKN"));
                    nAadn = csm.getInt(csm.getColumnIndex("APANN"));
                    // APIN grows by addplus, and ADEFN = ASTKN - (APANN + APIN). For example,
                    // ASTKN 10, APANN 2 and APIN 3+1 give ADEFN 4. At UNITPRICE 200 and DISCOUNT
                    // 80, ADEFM = 4 * 160 = 640.
                    int i = nPin = (nPin = csm.getInt(csm.getColumnIndex("APIN"))) + addplus;
                    nAdefm = (nAdefn = nAstk - (nAadn + i)) * (csm.getDouble(csm.getColumnIndex("UNITPRICE"))
                            * csm.getDouble(csm.getColumnIndex("DISCOUNT")) / 100.0);
                    Bdata.delete(0, Bdata.toString().length());
                    Bdata.append("update qpandn set DATA=?,APIN=" + nPin + ",ADEFN=" + nAdefn + ",ADEFM="
                            + nAdefm + ",CDT=?,ID=" + aID + ",PNDNDD=?")
                            .append(" where  USER=? and PNDNADAY=? and PNDNFKIND=" + nDept
                            + " and GOODSNO=?");
                    // substring(2, 14) needs getSystemTime to return at least 14 characters and
                    // stores 12 of them.
                    mdb.execSQL(Bdata.toString(), new Object[]{Adata1, DateUtil.getSystemTime().substring(2, 14),
                            String.valueOf(mLocDD), String.valueOf(mWho), String.valueOf(Ddate),
                            String.valueOf(goodO)});
                }
            } else if (!mColorno.equalsIgnoreCase("00") && !mySize.equalsIgnoreCase("F") && mySize.length() > 0) {
                // append a new color/size entry to the record
                String Adata2 = Adata1 + mColorno + ",";
                String Adata3 = Adata2 + ColorGetname(this, mColorno) + ",";
                Adata1 = Adata3 + mySize + ",";
                Adata1 = Adata1 + "1,0,1,0,0,0,0,0\uff0c";
                nAstk = csm.getInt(csm.getColumnIndex("ASTKN"));
                nAadn = csm.getInt(csm.getColumnIndex("APANN"));
                int i = nPin = (nPin = csm.getInt(csm.getColumnIndex("APIN"))) + addplus;
                nAdefm = (nAdefn = nAstk - (nAadn + i)) * (csm.getDouble(csm.getColumnIndex("UNITPRICE"))
                        * csm.getDouble(csm.getColumnIndex("DISCOUNT")) / 100.0);
                Bdata.delete(0, Bdata.toString().length());
                Bdata.append("update qpandn set DATA=?,APIN=" + nPin + ",ADEFN=" + nAdefn + ",ADEFM="
                        + nAdefm + ",CDT=?,ID=" + aID + ",PNDNDD=?")
                        .append(" where  USER=? and PNDNADAY=? and PNDNFKIND=" + nDept
                        + " and GOODSNO=?");
                mdb.execSQL(Bdata.toString(), new Object[]{Adata1, DateUtil.getSystemTime().substring(2, 14),
                        String.valueOf(mLocDD), String.valueOf(mWho), String.valueOf(Ddate),
                        String.valueOf(goodO)});
            }
            disPlayTable(Adata1);
        } else {
            // no record yet: build one from the latest qdetail entry of the goods
            csm = mdb.rawQuery("select * from qpandn where USER=? and PNDNADAY=? and PNDNFKIND='" + nDept
                    + "' and ID<100000 order by ID desc limit 1",
                    new String[]{String.valueOf(mWho), String.valueOf(Ddate)});
            if (csm.getCount() > 0) {
                csm.moveToFirst();
                // The next ID follows the highest ID below 100000 for this user, day and dept, and
                // is stored with 100000 added. With no such row, nothing is created and "" is
                // returned.
                nID = csm.getInt(csm.getColumnIndex("ID")) + 1;
                String SQL_qdetail = "select * from qdetail where GOODSNO=? order by BATCH desc limit 1";
                SQLiteDatabase db = Utilis.getDB(this);
                Cursor cs = db.rawQuery(SQL_qdetail, new String[]{String.valueOf(goodO)});
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    ContentValues valueI = new ContentValues();
                    valueI.put("PNDNFKIND", csm.getString(csm.getColumnIndex("PNDNFKIND")));
                    valueI.put("PNDNPKIND", csm.getString(csm.getColumnIndex("PNDNPKIND")));
                    valueI.put("PNDNCKIND", csm.getString(csm.getColumnIndex("PNDNCKIND")));
                    valueI.put("PNDNSTATE", integer);
                    valueI.put("ID", Integer.valueOf(nID + 100000));
                    valueI.put("USER", csm.getString(csm.getColumnIndex("USER")));
                    valueI.put("USERNAME", csm.getString(csm.getColumnIndex("USERNAME")));
                    valueI.put("PNDNBDAY", csm.getString(csm.getColumnIndex("PNDNBDAY")));
                    valueI.put("PNDNADAY", csm.getString(csm.getColumnIndex("PNDNADAY")));
                    valueI.put("GOODSNO", cs.getString(cs.getColumnIndex("GOODSNO")));
                    valueI.put("GOODSNAME", cs.getString(cs.getColumnIndex("GOODSNAME")));
                    valueI.put("PIC", cs.getString(cs.getColumnIndex("PIC")));
                    // The unit price column is chosen by trade type, "P5" by default, while ACOST
                    // always comes from P1.
                    nPrice = cs.getInt(cs.getColumnIndex("P" + nTradetype));
                    valueI.put("UNITPRICE", "" + nPrice);
                    valueI.put("DISCOUNT", Integer.valueOf(nDiscount));
                    valueI.put("ACOST", Integer.valueOf(nAcost = cs.getInt(cs.getColumnIndex("P1"))));
                    Adata1 = "";
                    int having = 0;
                    String[] qColorNo = cs.getString(cs.getColumnIndex("COLORNO")).split("\uff0c");
                    String[] qColor = cs.getString(cs.getColumnIndex("COLOR")).split("\uff0c");
                    String[] qSize = cs.getString(cs.getColumnIndex("SIZE")).split(",");
                    if (qColorNo.length > 0) {
                        int x = 0;
                        String buf;
                        // Builds one entry for every color and size pair; only the scanned pair
                        // starts at 1. For example, 2 colors and 3 sizes give 6 entries.
                        while (true) {
                            buf = Adata1;
                            if (x >= qColorNo.length) {
                                break;
                            }
                            for (int y = 0; y < qSize.length; y++) {
                                buf = buf + qColorNo[x] + "," + qColor[x] + "," + qSize[y] + ",";
                                if (qColorNo[x].equalsIgnoreCase(mColorno) && qSize[y].equalsIgnoreCase(mySize)) {
                                    buf = buf + "1,0,1,0,0,0,0,0\uff0c";
                                    having = 1;
                                } else {
                                    buf = buf + "0,0,0,0,0,0,0,0\uff0c";
                                }
                            }
                            x++;
                            Adata1 = buf;
                        }
                        Adata1 = buf;
                    }
                    // A record is inserted only if the scanned color and size are among the goods'
                    // own colors and sizes.
                    if (Adata1.length() > 0 && having == 1) {
                        valueI.put("DATA", Adata1);
                        valueI.put("DATA0", "");
                        valueI.put("PNDNDD", "A");
                        valueI.put("DEPTSNO", "FORMNO");
                        valueI.put("PARTSNO", "");
                        valueI.put("LASTSTKN", integer);
                        valueI.put("LASTSTKM", integer);
                        valueI.put("AINN", integer);
                        valueI.put("AINM", integer);
                        valueI.put("ASTN", integer);
                        valueI.put("ASTM", integer);
                        valueI.put("ASTKN", integer);
                        valueI.put("ASTKM", integer);
                        valueI.put("APANN", integer);
                        valueI.put("APANM", integer);
                        valueI.put("ADEFN", Integer.valueOf(1));
                        // This uses integer division, so 199 at 85 percent gives 16915 / 100 =
                        // 169.
                        valueI.put("ADEFM", Integer.valueOf(nPrice * nDiscount / 100));
                        valueI.put("CDT", DateUtil.getSystemTime().substring(2, 14));
                        valueI.put("APIN", Integer.valueOf(1));
                        valueI.put("SDT", DateUtil.getSystemTime().substring(2, 14));
                        valueI.put("BANKNAME", bankn);
                        valueI.put("TR", "Y0");
                        mdb.insert("qpandn", null, valueI);
                        disPlayTable(Adata1);
                    } else {
                        Adata1 = Adata;
                    }
                } else {
                    myDialog = ProgressDialog.show(this, "\u67e5\u7121\u6b64\u5546\u54c1",
                            "\u8acb\u6309\u4efb\u610f\u9375...\u7e7c\u7e8c\u76e4\u9ede", true);
                    // Blocks the calling thread for 3 seconds while the dialog shows.
                    SystemClock.sleep(3000L);
                    myDialog.dismiss();
                    Adata1 = Adata;
                }
                cs.close();
                db.close();
            } else {
                Adata1 = Adata;
            }
        }
        mdb.close();
        csm.close();
        return Adata1;
    }

    /**
     * Returns the TXT of the first qc_color row with this NO, or the fixed default name when there
     * is none.
     */
    private String ColorGetname(Context context, String key) {
        String Colname = "\u591a\u8272";
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
        Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            Colname = cs.getString(1);
        }
        db.close();
        cs.close();
        return Colname;
    }

    /**
     * Returns the PIC of the first qc_color row with this NO as an int, or 0 when there is none.
     */
    private int ColorGetnumber(Context context, String key) {
        int number = 0;
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
        Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(key)});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            number = cs.getInt(1);
        }
        db.close();
        cs.close();
        return number;
    }
}
