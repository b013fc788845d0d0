/*
 * Lists rows of the qdetail table in an expandable list and opens editing, deleting, uploading,
 * gallery, barcode and receiving screens for the row or group the user picks. onCreate reads a
 * mode from the search_mode extra: 100 shows one batch, 102 a week, 103 a month, and 106 or 107 a
 * range picked in a dialog. onResume reloads the lookup lists and then calls getGroupData, which
 * hands over to getGroupBatchData in batch mode. Both loaders build group headers with counts and
 * money totals, then one child list per group, and pass them to ExpandItemAdapter. Fields such as
 * batch, mGroupMode, nStates, iData, msFno, isNew and Oinlist are shared by the click handlers,
 * the loaders and onActivityResult, so a receiving screen must be opened through ExpandChildClick
 * before its RESULT_AINCOME result is written into qitems and qhead.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenlelio.format.DefaultData;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
import com.zenlelio.format.KeySet;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.AsyncImageFileLoader;
import com.zenlelio.lib.BarcodeUtil;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryView;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewPic;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.GalleryViewWeb;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.Utilis;
import com.google.zxing.BarcodeFormat;
import com.fenrero.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends the platform Activity directly and keeps all screen state in instance fields. No
 * instance state is saved by this class, so every list is rebuilt from the database, mostly from
 * onResume and the button handlers.
 */
public class ManageItem extends Activity{

    /**
     * Adapter for the flat mListView. It renders the entries of mList, while the list view itself
     * is set to GONE in onCreate and by every grouping button, so the expandable list is what the
     * user sees.
     */
    ItemAdapter mAdapter = null;

    /**
     * Adapter behind mExpandListView. getGroupData and getGroupBatchData replace its group and
     * child lists through setData and then call notifyDataSetChanged on it.
     */
    ExpandItemAdapter  mExpandAdapter = null;

    /**
     * Backing list for ItemAdapter. getView reads it by position and copies each bound entry into
     * the shared iData field.
     */
    private LinkedList<ItemData> mList = new LinkedList<ItemData>();

    /**
     * Request code for the item editor started by the new button. onActivityResult reloads the
     * screen for it only when the editor returns an item_batch that differs from the current
     * batch.
     */
    private final int RESULT_AITEM = 1200;
    /**
     * Request code for the receiving screen opened from child actions 2 and 5. Its result is
     * turned into qitems lines and one qhead row in onActivityResult.
     */
    private final int RESULT_AINCOME = 1201;
    /**
     * Request code used when GalleryViewO is opened from the pre-order action. onActivityResult
     * has no branch for this code, so that screen's result triggers no reload here.
     */
    private final int RESULT_GALLERYO = 5566;
    /**
     * Batch shown in mode 100. It starts from AppUtil.getRecentBatch and is changed by the
     * previous and next buttons, the search dialog, child action 2 and onActivityResult.
     * Batch-mode loading goes through getGroupBatchData with this value.
     */
    private String batch;
    /**
     * Header text that shows the batch or the date range. Its click listener toggles between batch
     * mode 100 and week mode 102.
     */
    TextView mTextDuration = null;
    /**
     * Scratch item shared by many handlers. The loaders leave it on the last parsed row, child
     * actions set it to the tapped child, and ItemAdapter.getView overwrites it on each bind.
     * onActivityResult reads its batch, goods number and prices, so the receiving path depends on
     * a child action having set it first.
     */
    public ItemData iData;

    /**
     * Field initialisers run while the Activity is being constructed, before onCreate, with this
     * passed as the context. The value is parsed with Utilis.toInt, and the web gallery action
     * opens only when it is non-zero and Utilis.haveInternet is true.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this,"SYS", "IMPORT", 3));
    /**
     * When 1, getStates and the previous and next batch queries add a UNIT1 prefix filter built
     * from deptStr[5] and deptStr[0]. With 0 the previous and next queries have no such filter.
     */
    int nextSwitch = Utilis.toInt(Utilis.getIni(this,"INIH", "SW_REPLUS", 1));
    /**
     * Setting string split on the !&! separator. Index 6 equal to "1" switches the rounding used
     * in onActivityResult, and index 4 chooses the child sort order in NUMBER grouping of
     * getGroupBatchData.
     */
    private String[] SysDb = Utilis.getIni(this,"SYS", "SDB", 9).split("!&!");
    /**
     * DEPT setting split on !&!. Indexes 0 and 5 feed the UNIT1 prefix filter and decide nPart,
     * index 4 gives PSWD and index 7 gives isOnkey. The string therefore needs at least eight
     * fields, or constructing the Activity throws ArrayIndexOutOfBoundsException.
     */
    private String[] deptStr = Utilis.getIni(this,"SYS", "DEPT", 9).split("!&!");
    /**
     * Screen mode from the search_mode extra: 100 one batch, 102 a week, 103 a month, 106 a range
     * picked in a dialog, and 107 a picked range limited to one account. Other values only reach
     * the default branches.
     */
    int mMode = 100;
    /**
     * Index into btn_T and value of the STATE filter. The value 4 means no filter, because
     * getStates then returns a blank. The state button cycles 0, 1, 2, 3, 4 and back to 0.
     */
    private int nStates = 4;
    /**
     * Set to 1 in onCreate when SysDb[6] is "1". With 0, onActivityResult replaces the Math.round
     * line amount with Utilis.dedb of the unrounded product, called with 2.
     */
    int useDedbRounding = 0;
    /**
     * Taken from deptStr[7]. When it is 1, the receiving, reprint and count actions open
     * AIncomePc; otherwise they open AIncome.
     */
    private int isOnkey = Utilis.toInt(deptStr[7]);
    /**
     * Set to 1 in onCreate when deptStr[0] differs from deptStr[5]. The pre-order action then asks
     * GalleryViewO for QKIND 31 instead of 30.
     */
    private int nPart = 0;

    /**
     * 項次之間排序切換
     */
    int mGroupMode = 0;

    /**
     * Cleared at the start of both loaders. The loaders build their own local group lists and hand
     * those to the adapter.
     */
    private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
    /**
     * Child action menus with one row per grouping mode, indexed by mGroupMode, so that value must
     * stay in 0..3. Rows 0 to 2 have ten entries. Row 3, for INVOICE grouping, has nine: slots 0
     * and 1 are dashed placeholders and the count-only entry is absent. That is why
     * ExpandChildClick shifts choices 7 and up by one in that mode, so each label still reaches
     * its own switch case.
     */
    String[][] menu_U = {{"編輯","本款刪除","(輸出)單筆傳送雲端","瀏覽附圖(單一商品多圖在地端編輯)","補印條碼","網頁附圖編輯輸出","預購留貨清單","只編輯件數","各門市庫存表","返回"},
            {"編輯","本款刪除","(輸出)單筆傳送雲端","瀏覽附圖(單一商品多圖在地端編輯)","補印條碼","網頁附圖編輯輸出","預購留貨清單","只編輯件數","各門市庫存表","返回"},
            {"編輯","本款刪除","(輸出)單筆傳送雲端","瀏覽附圖(單一商品多圖在地端編輯)","補印條碼","網頁附圖編輯輸出","預購留貨清單","只編輯件數","各門市庫存表","返回"},
            {"-------------------","-------------------","裝箱到貨(轉入廠商進貨)","瀏覽附圖(單一商品多圖在地端編輯)","補印條碼","門市配貨(轉入門市出貨)","預購留貨清單","各門市庫存表","返回"}};

    /**
     * End of the date range given to getGroupData. Slashes are turned into dashes there before it
     * is compared with CREATEDATETIME.
     */
    String mEndDay = null;
    /**
     * Start of the date range. In mode 100 both ends are set from Utilis.getRecentDate, but
     * getGroupData loads by batch whenever batch is non-empty, so the dates do not filter that
     * view.
     */
    String mStartDay = null;
    /**
     * Set to an empty string in batch mode and to null after a range is picked in a dialog.
     */
    String mKey = null;
    /**
     * Registration status from AppUtil.isRegSucceed. Values above 5, or exactly 3 or 4, make the
     * new, order, upload, edit and count actions show the contract notice instead of running.
     */
    int isPass = 0;
    /**
     * Taken from deptStr[4]. The value 1 hides the new button and blocks editing and deleting, and
     * any non-zero value hides the money, country and supplier text in both adapters.
     */
    private int PSWD = Utilis.toInt(deptStr[4]);
    /**
     * Set by child actions 2 and 5: 0 when an unconfirmed qhead form for the batch already exists
     * and will be updated, 1 when a new form must be created. onActivityResult reads it to choose
     * between insert and update.
     */
    private int isNew;
    /**
     * Form number of the receipt being edited. It is copied from the open qhead row, or generated
     * in onActivityResult when isNew is 1 and the returned total is non-zero.
     */
    private String msFno = "";
    /**
     * Colour-by-size quantity grid sent to the receiving screen. Child actions 2 and 5 fill it,
     * and onActivityResult compares the returned grid with it cell by cell, so it must be at least
     * as large as the returned grid.
     */
    private int[][] Oinlist;
    /**
     * UNIT2 and SEASON pair read for a long-pressed batch. It is passed to DateUtil.showSeason,
     * whose return value then replaces the array.
     */
    private int[] getYS={0,2017};
    /**
     * Form date. It defaults to the date at construction and is replaced by the open qhead row's
     * FORMDATE or renewed when onActivityResult creates a new form.
     */
    private String msFdate=DateUtil.getCurrentDateDb();
    /**
     * Year, month and day of both range ends, set by makeDateDialog and by the pickers' listeners.
     * Months are kept 1-based here, while DatePicker and Calendar use 0-based months.
     */
    private int mYear1;
    private int mYear2;
    private int mMonth1;
    private int mMonth2;
    private int mDay1;
    private int mDay2;
    /**
     * Pickers inflated by makeDateDialog. Their change listeners copy every change into the mYear,
     * mMonth and mDay fields that the dialog's OK handlers read.
     */
    DatePicker dp1;
    DatePicker dp2;

    /**
     * Country ids appended by getCountryData. onActivityResult looks up an item's nCountry here
     * with indexOf and uses the index found to read a name from mCountryList.
     */
    private ArrayList<Integer> mCountryIdList = new ArrayList<Integer>();
    /**
     * Country names filled by getCountryData. getDefaultData reads the default country from this
     * list at position COUNTRY minus one, so it must be loaded first.
     */
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<String> mCountryIcon = new ArrayList<String>();
    /**
     * Type names and ids from qc_type. getTypeData clears and refills both together, so index i of
     * mTypeList and mTypeIdList describes the same row.
     */
    private ArrayList<String> mTypeList = new ArrayList<String>();
    private ArrayList<Integer> mTypeIdList = new ArrayList<Integer>();
    /**
     * Defaults from the first qc_default row, rebuilt in getDefaultData on every onResume. It
     * stays null when that table is empty.
     */
    private DefaultData mDefaultData = null;

    /**
     * Labels for the state button, indexed by nStates. The last entry, at index 4, belongs to the
     * unfiltered state.
     */
    private String[] btn_T ={"配貨結","付自取","付未取","未付取","全搜"};
    /**
     * Root folder under external storage. The other path fields below repeat the same prefix.
     */
    final String file_Rootpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio";
    final String myAlbunPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio" + File.separator +"ALBUN"+ File.separator + "cu_albun.lst";
    /**
     * Folder where the long-press barcode action writes the zip file named after the batch.
     */
    final String myBacoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio" + File.separator +"ALBUN/20123";
    final String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZenleLio" + File.separator +"IMPORT";


    /**
     * Handles three results: a changed batch from the item editor, a quantity grid from the
     * receiving screen, and the password screen's result under request code 1001.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_AITEM) {
            if (resultCode == RESULT_OK) {
                // The result must carry item_batch, because equalsIgnoreCase is called on it. The
                // header and list are refreshed only when it names a different batch from the one
                // shown.
                String sbatch = data.getStringExtra("item_batch");
                if(!sbatch.equalsIgnoreCase(batch)) {
                    batch = sbatch;
                    setCondition();
                    getGroupBatchData(this,batch);
                }
            }
        }else if(requestCode == RESULT_AINCOME)
        {
            // Only a confirmed result is processed. A cancelled receiving screen writes nothing
            // and keeps the current list.
            if (resultCode == RESULT_OK) {
                // item_impo is the total quantity entered on the receiving screen. Together with
                // isNew it decides whether anything is written below.
                int total = data.getIntExtra("item_impo",0);
                String TSIZE = data.getStringExtra("item_size");
                String TCOLOR = data.getStringExtra("item_color");
                String TCOLORNO = data.getStringExtra("item_colorno");
                String TQTY = data.getStringExtra("item_countlist");
                // Colours, colour codes and the per-colour rows of the count list are split on the
                // full-width comma, while sizes, and the cells inside each count row, are split on
                // the ASCII comma.
                String[] InListC = TQTY.split("，");

                String[] Asize = TSIZE.split(",");
                String[] Acolor = TCOLOR.split("，");
                String[] Acolorno = TCOLORNO.split("，");

                // One row per colour code and one cell per size. For sizes "S,M", colour codes
                // "01，02" and a count list "1,2，3,4", aList becomes {{1,2},{3,4}}. The count list
                // needs a row for every colour code and a cell for every size, or the index goes
                // out of bounds.
                int[][] aList = new int[Acolorno.length][Asize.length];
                String[] Inlist;
                // Set to false when any returned cell differs from the grid that was sent in
                // Oinlist.
                boolean isSame = true;
                for (int xx=0;xx<Acolorno.length;xx++)
                {
                    Inlist = InListC[xx].split(",");
                    for (int xy=0;xy<Asize.length;xy++) {
                        aList[xx][xy] = Utilis.toInt(Inlist[xy]);

                        if(Oinlist[xx][xy] != aList[xx][xy])
                        {
                            isSame = false;
                        }
                    }
                }
                // A new form with a zero total writes nothing. Any other case opens the database,
                // creates a form number if needed and rewrites this goods number's lines.
                if(isNew==1&&total==0)
                {

                }else {
                    SQLiteDatabase db = Utilis.getDB(this);

                    // Only a new form with quantities receives today's date and a fresh number
                    // from Utilis.getNFormno, called with "1".
                    if(isNew==1&&total!=0) {
                        msFdate = DateUtil.getCurrentDateDb();
                        msFno = Utilis.getNFormno(this,"1");
                    }
                    // On an existing form the goods number's earlier lines are deleted first, so
                    // the inserts below replace them instead of adding to them.
                    if(isNew==0)
                    {
                        db.execSQL("delete from qitems where FORMNO=? and GOODSNO=?", new Object[]{sqlArg(msFno), sqlArg(iData.GoodsNo)});
                    }

                    int Atot = 0;
                    double Asum = 0f;
                    // The qdetail row for this batch and goods number supplies names, prices and
                    // codes. If no row is found, no lines are inserted, but the header below is
                    // still written from the iData set earlier.
                    Cursor cs = db.rawQuery("select * from qdetail where BATCH=? and GOODSNO=?", new String[]{sqlArg(iData.batch), sqlArg(iData.GoodsNo)});

                    if(cs.getCount()>0)
                    {

                        cs.moveToFirst();

                        // iData is replaced by a fresh parse of the qdetail row, so the fields
                        // written below reflect the stored row rather than the displayed child.
                        iData = DBUtil.CItem.parseData(cs, false);

                        // One qitems line is written for every colour and size, including cells
                        // with zero quantity, whenever the total is non-zero. Two colours and
                        // three sizes give six lines.
                        if(total!=0) {
                            for (int ji = 0; ji < Acolorno.length; ji++) {
                                for (int jk = 0; jk < Asize.length; jk++) {
                                    ContentValues value = new ContentValues();

                                    value.put("TR", "10");
                                    value.put("ID", "10");
                                    value.put("QKIND", "10");
                                    value.put("HANDNO", iData.batch);
                                    value.put("GOODSNO", iData.GoodsNo);
                                    value.put("SOURCENO", iData.sourceNo);
                                    // GOODSNOS joins goods number, colour code and size with
                                    // dashes, for example A100-01-M. The INVOICE loaders and the
                                    // long-press barcode action build the same key, so the three
                                    // formats must stay identical.
                                    value.put("GOODSNOS", iData.GoodsNo + "-" + Acolorno[ji] + "-" + Asize[jk]);

                                    // GOODSTYPE stores the type name when the id is found in
                                    // mTypeIdList, and otherwise the numeric id as text.
                                    int gtype = iData.nGoodsType;
                                    int index = mTypeIdList.indexOf(gtype);
                                    if (index >= 0) {
                                        value.put("GOODSTYPE", mTypeList.get(index));
                                    } else {
                                        value.put("GOODSTYPE", String.valueOf(iData.nGoodsType));
                                    }

                                    value.put("GOODSNAME", iData.goodsname);
                                    // COLORS and SIZES keep the full original lists, while COLOR
                                    // and SIZE hold the single code and size of this line.
                                    value.put("COLORS", TCOLOR);
                                    value.put("SIZES", TSIZE);
                                    value.put("COLOR", Acolorno[ji]);
                                    value.put("SIZE", Asize[jk]);

                                    // UNIT1 carries the colour name and UNIT2 the full colour code
                                    // list. UNIT10 holds the received quantity, and UNIT20 to
                                    // UNIT40 start at zero.
                                    value.put("UNIT1", Acolor[ji]);
                                    value.put("UNIT2", TCOLORNO);
                                    value.put("UNIT10", aList[ji][jk]);
                                    value.put("UNIT20", 0);
                                    value.put("UNIT30", 0);
                                    value.put("UNIT40", 0);
                                    value.put("SUPPLY", iData.supply);
                                    value.put("USER", iData.supply);
                                    value.put("BATCH", iData.batch);
                                    value.put("FORMNO", msFno);

                                    // Rate and the six price levels are copied unchanged from the
                                    // qdetail row.
                                    value.put("RATE", iData.dBillRate);
                                    value.put("P0", iData.dP0);
                                    value.put("P1", iData.dP1);
                                    value.put("P2", iData.dP2);
                                    value.put("P3", iData.dP3);
                                    value.put("P4", iData.dP4);
                                    value.put("P5", iData.dP5);
                                    value.put("PIC", iData.pic1);

                                    value.put("SEASON", iData.nSeason);
                                    int gcountry = iData.nCountry;
                                    // COUNTRY stores the name found in mCountryList at the index
                                    // of nCountry in mCountryIdList, and falls back to
                                    // iData.country when the id is not found.
                                    int cindex = mCountryIdList.indexOf(gcountry);
                                    if (cindex >= 0) {
                                        value.put("COUNTRY", mCountryList.get(cindex));
                                    } else {
                                        value.put("COUNTRY", iData.country);
                                    }
                                    value.put("EMPID", iData.nUnit1);
                                    value.put("YEAR", iData.nUnit2);
                                    // CREATEDATETIME keeps characters 2 to 11 of
                                    // DateUtil.getSystemTime, so that string must have at least 12
                                    // characters.
                                    value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 12));
                                    value.put("FORMDATE", msFdate);

                                    // Each line is priced at P0 with a fixed discount of 100 and
                                    // trade type 0.
                                    value.put("DISCOUNT", 100.0);
                                    value.put("UNITPRICE", iData.dP0);
                                    value.put("TRADETYPE", "0");
                                    // The line amount is price times quantity. When
                                    // useDedbRounding is 1 it stays Math.round, so 12.5 × 3 = 37.5
                                    // becomes 38.0. When it is 0, the amount is replaced by
                                    // Utilis.dedb of the unrounded product, called with 2.
                                    double dSUB = Math.round(iData.dP0 * aList[ji][jk]);
                                    if(useDedbRounding==0)
                                    {
                                        dSUB = Utilis.dedb(iData.dP0 * aList[ji][jk],2);
                                    }
                                    // The same amount is written to ACOST, SUBPRICE and RATEPRICE,
                                    // so cost and rated price equal the subtotal of the line.
                                    value.put("ACOST",dSUB);


                                    value.put("SUBPRICE", dSUB);
                                    value.put("RATEPRICE", dSUB);

                                    // New lines start unconfirmed. Child actions 2 and 5 look for
                                    // forms with ISCONFIRM other than Y to reopen this receipt.
                                    value.put("ISCONFIRM", "N");
                                    value.put("ISCHECK", "N");
                                    value.put("DEPTNO", Utilis.getIni(this, "SYS", "DEPT", 1));
                                    db.insert("qitems", null, value);

                                }
                            }
                        }
                    }
                    // Header totals sum every QKIND 10 line on the form, not just this goods
                    // number, so the other goods already on the same form are counted too.
                    Cursor cs1 = db.rawQuery("select sum(UNIT10),sum(SUBPRICE) from qitems where FORMNO=? and QKIND='10'", new String[]{sqlArg(msFno)});

                    if(cs1.getCount()>0)
                    {
                        cs1.moveToFirst();
                        Atot = cs1.getInt(0);
                        Asum = cs1.getDouble(1);

                        // The header amount is rounded to a whole number, for example 1234.56
                        // becomes 1235.0.
                        Asum = Math.round(Asum);
                    }
                    ContentValues value = new ContentValues();

                    value.put("TR","10");
                    value.put("ID","10");
                    value.put("QKIND", "10");
                    // HANDNO holds a signed quantity text. A total of 5 gives "+5", while 0 gives
                    // "+00", because the other branch appends the value after "+0".
                    value.put("HANDNO",Atot>0? "+"+ Atot:"+0"+ Atot);
                    value.put("USER", iData.supply);
                    value.put("FORMNO", msFno);
                    value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2, 12));
                    value.put("FORMDATE", msFdate);
                    value.put("FINEDATE", "");
                    value.put("ORDDATE", "");
                    value.put("TRADETYPE", "0");
                    value.put("EMPID", iData.nUnit1);
                    // EMPNAME carries the batch. Child actions 2 and 5 find the open form of a
                    // batch by matching this column.
                    value.put("EMPNAME", iData.batch);

                    value.put("BILLRATE", iData.dBillRate);

                    value.put("USER", iData.supply);
                    value.put("DEPTNO", Utilis.getIni(this, "SYS", "DEPT", 1));
                    value.put("ATOT", Atot);
                    value.put("ASUM", Asum);
                    value.put("BSUM", Asum);
                    // Payment fields start at zero, and TURESUM and COSTS repeat the rounded
                    // total.
                    value.put("CASH", 0);
                    value.put("CARD", 0);
                    value.put("ORDCASH",0);
                    value.put("ORDCARD",0);
                    value.put("DISMONEY",0);
                    value.put("TURESUM",Asum);
                    value.put("COSTS",Asum);

                    value.put("ISCONFIRM", "N");
                    value.put("ISCHECK", "N");
                    value.put("BANKNO",iData.nCountry);
                    // BANKNAME joins two fields of the DEPT setting, read through Utilis.getIni
                    // with indexes 1 and 6.
                    value.put("BANKNAME",Utilis.getIni(this,"SYS","DEPT",1) + Utilis.getIni(this,"SYS","DEPT",6));

                    // A new form gets an inserted header. Otherwise the header matching both the
                    // form number and QKIND 10 is updated in place.
                    if(isNew == 1) {
                        db.insert("qhead", null, value);
                    }
                    else {
                        String where = "FORMNO=? and QKIND=?";
                        String[] whereValue = {msFno,"10"};
                        db.update("qhead", value, where, whereValue);

                    }
                    // The database is closed before reloading. getGroupBatchData is called
                    // directly, so the batch view is rebuilt whatever the current mode.
                    db.close();
                    getGroupBatchData(this, batch);
                }
            }
        }else if (requestCode == 1001 && resultCode != RESULT_OK)
        {
            // Request 1001 is the password screen started in mode 106. Any result other than
            // RESULT_OK closes this activity.
            finish();
        }

    }

    /**
     * Wires the buttons and both lists, applies the mode's range and button labels, and selects
     * NUMBER grouping. onResume loads the data afterwards, except in modes 106 and 107, where the
     * date dialog's OK button loads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.manage_item);

        mTextDuration = (TextView) findViewById(R.id.text_duration);

        // Starting batch for mode 100. Whenever it is non-empty in that mode, getGroupData
        // forwards to getGroupBatchData with it.
        batch = AppUtil.getRecentBatch(this);

        // SysDb[6] equal to "1" keeps Math.round for line amounts in onActivityResult.
        if(SysDb[6].equalsIgnoreCase("1"))
        {
            useDedbRounding = 1;
        }
        // The search_mode extra defaults to 100, so an intent without it opens the batch view.
        mMode = getIntent().getIntExtra("search_mode",100);

        // 系統功能按鈕
        ((Button) findViewById(R.id.btn_new)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());

        ((Button) findViewById(R.id.btn_sort_cate)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_number)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_company)).setOnClickListener(new MainClick());

        ((Button) findViewById(R.id.btn_sort_pic)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_sort_invoice)).setOnClickListener(new MainClick());

        ((Button) findViewById(R.id.btn_prev_date)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_next_date)).setOnClickListener(new MainClick());

        ((Button) findViewById(R.id.btn_state)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_states)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_fbatch)).setOnClickListener(new MainClick());

        ((TextView) findViewById(R.id.text_duration)).setOnClickListener(new MainClick());

        // PSWD 1 hides the new button, and the click handler also refuses the action with a toast.
        if(PSWD == 1)
        {
            ((Button) findViewById(R.id.btn_new)).setVisibility(View.INVISIBLE);
        }

        // Read once here, then checked by every guarded action before it runs.
        isPass = AppUtil.isRegSucceed(this,1);

        // 搜尋結果顯示列表(項次group_id + child_id)
        mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expand);
        // The adapter is created before nPart is set, but nPart only affects the pre-order action
        // and not the adapter.
        mExpandAdapter = new ExpandItemAdapter(this);
        // A deptStr[0] that differs from deptStr[5] sets nPart to 1, which later selects QKIND 31
        // for the pre-order list.
        if(!deptStr[0].equalsIgnoreCase(deptStr[5]))
        {
            nPart = 1;
        }
        mExpandListView.setAdapter(mExpandAdapter);
        // Child taps open the action menu. Long presses reach LongClick, which acts only on group
        // rows in NUMBER grouping.
        mExpandListView.setOnChildClickListener(mChildClcik);
        mExpandListView.setOnItemLongClickListener(mLongClickListener);

        // 搜尋結果顯示列表(歷史搜尋)
        mListView = (ListView) findViewById(R.id.list_item);
        // Flat list adapter. It is attached here, but the list is hidden at the end of onCreate.
        mAdapter = new ItemAdapter(this);
        mListView.setAdapter(mAdapter);

        switch(mMode)
        {
            case 100:
                // Batch mode sets both range ends to Utilis.getRecentDate, although the batch, not
                // the dates, drives its query.
                mEndDay = mStartDay = Utilis.getRecentDate(this);
                mKey = "";
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("下一批");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("上一批");
                break;
            case 102:
                // Utilis.getWeekDate returns the range joined by "~". The order button is hidden
                // outside batch mode.
                String day = Utilis.getWeekDate();
                String[] days = day.split("~");
                mStartDay = days[0];
                mEndDay = days[1];
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("下一週");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                break;
            case 103:
                // Same as week mode, with the range from Utilis.getMonthDate and month labels on
                // the navigation buttons.
                String day1 = Utilis.getMonthDate();
                String[] days1 = day1.split("~");
                mStartDay = days1[0];
                mEndDay = days1[1];
                ((Button) findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_next_date)).setText("下個月");
                ((Button) findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_prev_date)).setText("上個月");
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                break;
            case 106:
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                // Range mode shows the date dialog at once. OK joins year, month and day with
                // slashes, with month and day passed through Utilis.formatDate, stores the range
                // and loads it without extra conditions.
                new AlertDialog.Builder(ManageItem.this)
                        .setTitle("資料搜尋(起始、結束日期)")
                        .setView(makeDateDialog())
                        .setPositiveButton(
                                getString(R.string.str_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        String startDay = mYear1 + "/"
                                                + Utilis.formatDate(mMonth1) + "/"
                                                + Utilis.formatDate(mDay1);
                                        String endDay = mYear2 + "/"
                                                + Utilis.formatDate(mMonth2) + "/"
                                                + Utilis.formatDate(mDay2);
                                        mStartDay = startDay;
                                        mEndDay = endDay;
                                        // mKey becomes null, and the header is set directly
                                        // because setCondition would show the no-limit text for
                                        // this mode.
                                        mKey = null;
                                        mTextDuration.setText(getString(R.string.str_duration) + " : "+ mStartDay + "~" + mEndDay);
                                        getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                                    }
                                })
                        .setNegativeButton(getString(R.string.str_cancel),
                                new DialogInterface.OnClickListener() {
                                    // Cancel leaves the list empty, because onResume does not load
                                    // data in modes 106 and 107.
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
                // After the dialog, a non-restricted registration status is checked: a widget
                // launch asks for the stored password, and any other launch shows the contract
                // notice.
                try {
                    if(isPass<6&&isPass!=3&&isPass!=4) {
                        boolean bIsWidget = getIntent().getBooleanExtra(KeySet.WIDGET, false);

                        if (bIsWidget) {
                            // The password screen starts only when a non-empty password_preference
                            // is stored. Its result comes back under request code 1001, which
                            // closes this screen unless it is RESULT_OK.
                            String pass = Utilis.getStringSet(this, "password_preference", "");
                            if (pass != null && pass.length() > 0) {
                                Intent newIntent = new Intent();
                                newIntent.setClass(ManageItem.this, APassword.class);
                                startActivityForResult(newIntent,1001);
                            }

                        } else {
                            ProgressDialog mProgress;

                            mProgress = new ProgressDialog(ManageItem.this);
                            // The notice is a cancelable spinner dialog, so the user can dismiss
                            // it and keep browsing.
                            mProgress.setCancelable(true);
                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Service:0900000000客服");
                            mProgress.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 107:
                ((Button) findViewById(R.id.btn_account)).setVisibility(View.INVISIBLE);
                {
                    // Account id taken from the intent, defaulting to 0. It is appended to every
                    // query in getGroupData as account=<id>.
                    final int nAccountId = getIntent().getIntExtra("accountid", 0);

                    new AlertDialog.Builder(ManageItem.this)
                            .setTitle("資料搜尋(起始、結束日期)")
                            .setView(makeDateDialog())
                            .setPositiveButton(getString(R.string.str_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which)
                                        {
                                            // Same range building as mode 106, followed by a load
                                            // limited to the account column.
                                            String startDay = mYear1 + "/" + Utilis.formatDate(mMonth1) + "/" + Utilis.formatDate(mDay1);
                                            String endDay = mYear2 + "/" + Utilis.formatDate(mMonth2) + "/" + Utilis.formatDate(mDay2);
                                            mStartDay = startDay;
                                            mEndDay = endDay;
                                            mKey = null;
                                            mTextDuration.setText(getString(R.string.str_duration) + " : "+ mStartDay + "~" + mEndDay);
                                            getGroupData(ManageItem.this, mStartDay, mEndDay, "account",String.valueOf(nAccountId));
                                        }
                                    })
                            .setNegativeButton(getString(R.string.str_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                        }
                                    }).show();
                }
                break;
            default:
                break;
        }
        // Common final setup: header text, NUMBER grouping with the number button highlighted,
        // expandable list visible and flat list hidden.
        setCondition();
        resetButton(R.id.btn_sort_number);
        mGroupMode = 0;
        mListView.setVisibility(View.GONE);
        mExpandListView.setVisibility(View.VISIBLE);
        mExpandListView.setOnChildClickListener(mChildClcik);

        // Nothing is loaded yet at this point. The notify only redraws the adapter's initially
        // empty lists.
        mExpandAdapter.notifyDataSetChanged();
    }
    /**
     * Flat list bound to ItemAdapter. It is set to GONE by onCreate and by every grouping button.
     */
    ListView mListView = null;

    ExpandableListView mExpandListView = null;

    /**
     * One shared listener instance, reattached by each grouping button after it switches the
     * visible list.
     */
    ExpandChildClick mChildClcik = new ExpandChildClick();

    /**
     * Long-press listener for group rows.
     */
    private LongClick mLongClickListener = new LongClick();

    /**
     * Reloads type, country and default lookups, calls DBCloud.aa0_aa1_auto_qdetail_n, blocks the
     * UI thread for 500 ms and then reloads the list, unless the mode waits for the date dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        getCountryData(this);
        getTypeData(this);
        // Must run after getCountryData, because it reads the default country name from
        // mCountryList.
        getDefaultData();
        DBCloud.aa0_aa1_auto_qdetail_n(this);

        SystemClock.sleep(500L);

        // Modes 106 and 107 load only from the dialog's OK button, so returning to the screen in
        // those modes shows the previous data without requerying.
        if(mMode != 106&&mMode!=107)
        {
            getGroupData(this,mStartDay, mEndDay,null,null);
        }
    }

    /**
     * Updates the header text only and runs no query. Mode 100 shows the batch, 102 and 103 the
     * range, and any other mode the no-limit string.
     */
    private void setCondition()
    {
        switch(mMode)
        {
            case 100:
                mTextDuration.setText("批號 : "+ batch);
                break;
            case 102:
                mTextDuration.setText(getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
                break;
            case 103:
                mTextDuration.setText(getString(R.string.str_duration) + " : " + mStartDay + "~" + mEndDay);
                break;
            default:
                mTextDuration.setText(getString(R.string.str_duration) + " : " + getString(R.string.str_nolimit));
                break;

        }
    }

    /**
     * Grouping choices. The values double as row indexes into menu_U and as the switch labels in
     * getGroupView.
     */
    interface GroupMode
    {
        int NUMBER = 0;
        int CATEGORY = 1;
        int COMPANY = 2;
        int INVOICE = 3;
    }

    /**
     * 取得日期區間內的項次
     */
    public void getGroupData(Context context, String StartDay, String EndDay,String condition, String conditionValue) {
        // Works in three passes over one open database. A distinct query lists the group keys in
        // the range, then per key a count query and a price query fill the header texts, and
        // finally one detail query per kept group builds its children. When condition is given, it
        // is appended to every query as condition=value without quoting.
        int i,j;
        StringBuffer bufSH = null;

        // In batch mode with a known batch, the dates are ignored and loading switches to the
        // batch query.
        if(mMode== 100&&batch!=null&&batch.length()>0) {
            getGroupBatchData(context,batch);
            return;
        }

        // Dates arrive with slashes from the dialogs, and replacing them gives the dashed form
        // compared against CREATEDATETIME. A null end stays null, and sqlArg then turns it into
        // the text "null".
        if(StartDay!=null&&StartDay.length()>0)
        {
            StartDay = StartDay.replace("/","-");
        }

        if(EndDay!=null&&EndDay.length()>0)
        {
            EndDay = EndDay.replace("/","-");
        }

        // Group headers and child lists are collected locally and reach the adapter only after all
        // passes finish.
        LinkedList<GroupData> mGroups = new LinkedList<GroupData>();
        Cursor cursorGroup,cs,csi,countCursor,tCur;

        LinkedList<List<ItemData>> mChildsDatas = new LinkedList<List<ItemData>>();

        if(mGroupList != null) {
            mGroupList.clear();
        }

        // Closed at the end of the method, including after a caught exception, because the close
        // sits outside the try.
        SQLiteDatabase dbs = Utilis.getDB(context);
        try {
            ArrayList<String> args = new ArrayList<String>();
            bufSH = new StringBuffer();
            if (mGroupMode == GroupMode.NUMBER) {
                // In NUMBER grouping, the distinct batches created within the range are the group
                // keys.
                bufSH.append("select distinct BATCH from qdetail");
                bufSH.append(" where CREATEDATETIME >= ?");
                bufSH.append(" and CREATEDATETIME <= ?");
                bufSH.append(getStates(0));
            } else if (mGroupMode == GroupMode.CATEGORY) { // product group
                // In CATEGORY grouping, each type id is joined with its name and icon from
                // qc_type, and A. prefixes are needed, so getStates is called with 1.
                bufSH.append("select distinct A.GOODSTYPE,B.GOODTYPE,B.PIC from qdetail A left join qc_type B on A.GOODSTYPE=B._id ");
                bufSH.append(" where A.CREATEDATETIME >= ?");
                bufSH.append(" and A.CREATEDATETIME <= ?");
                bufSH.append(getStates(1));
            }else if (mGroupMode == GroupMode.COMPANY) {
                // In COMPANY grouping, each supplier is joined with PIC, FACTNAME and MOBIL from
                // qfact.
                bufSH.append("select distinct A.SUPPLY,B.PIC,B.FACTNAME,B.MOBIL from qdetail A left join qfact B on A.SUPPLY=B.FACTNO");
                bufSH.append(" where A.CREATEDATETIME >= ?");
                bufSH.append(" and A.CREATEDATETIME <= ?");
                bufSH.append(getStates(1));
            }else if (mGroupMode == GroupMode.INVOICE) {
                // In INVOICE grouping, the group key is each goods number with its name and
                // picture.
                bufSH.append("select distinct GOODSNO,GOODSNAME,PIC from qdetail");
                bufSH.append(" where CREATEDATETIME >= ?");
                bufSH.append(" and CREATEDATETIME <= ?");
                bufSH.append(getStates(0));
            }
            // The two range ends are the only bound arguments of this query, and they follow the
            // order of the two placeholders.
            args.add(sqlArg(StartDay));
            args.add(sqlArg(EndDay));
            if(condition!=null&&condition.length()>0) {
                bufSH.append(" and " + condition + "=" + conditionValue);
            }

            // Groups are sorted descending by batch, by type name, by supplier, or descending by
            // goods number, depending on the grouping.
            if(mGroupMode == GroupMode.NUMBER)
                bufSH.append(" order by BATCH DESC, GOODSNO ");
            else if(mGroupMode == GroupMode.CATEGORY)
            {
                bufSH.append(" order by B.GOODTYPE, A.GOODSNO ");
            }else if(mGroupMode == GroupMode.COMPANY)
            {
                bufSH.append(" order by A.SUPPLY , A.GOODSNO ");
            }else if(mGroupMode == GroupMode.INVOICE)
            {
                bufSH.append(" order by GOODSNO DESC ");
            }
            cursorGroup = dbs.rawQuery(bufSH.toString(), args.toArray(new String[0]));
            // An empty group query skips every later pass, and the block after the catch then
            // clears the list.
            if (cursorGroup != null && cursorGroup.getCount() > 0) {
                cursorGroup.moveToFirst();
                for (i = 0; i < cursorGroup.getCount(); i++) {
                    GroupData gData = new GroupData();
                    // search keeps the raw key for the later queries and the long-press menu.
                    // strText0 and strText1 are display text. In COMPANY grouping strText0 joins
                    // FACTNAME and MOBIL with a slash, so an unmatched supplier shows "null/null".
                    if (mGroupMode == GroupMode.NUMBER) {
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = gData.search;
                    } else if (mGroupMode == GroupMode.CATEGORY) {
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = cursorGroup.getString(1);
                        gData.strPic = cursorGroup.getString(2);
                    }else if(mGroupMode == GroupMode.COMPANY){
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = cursorGroup.getString(0);
                        gData.strPic = cursorGroup.getString(1);
                        gData.strText0 = cursorGroup.getString(2) + "/" + cursorGroup.getString(3);
                    }else if(mGroupMode == GroupMode.INVOICE){
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = cursorGroup.getString(0);
                        gData.strText0 = cursorGroup.getString(1);
                        gData.strPic = cursorGroup.getString(2);

                    }

                    // A new buffer and cleared arguments are needed for each per-group query,
                    // because the same names are reused across passes.
                    bufSH = new StringBuffer();
                    args.clear();
                    // Counts rows and sums IMPO for this key inside the range and state filter.
                    // strText2 holds the count and decides later whether the group is kept.
                    bufSH.append("select count(*),sum(IMPO) from qdetail where");
                    if (mGroupMode == GroupMode.NUMBER) {
                        bufSH.append(" BATCH=?");
                    } else if (mGroupMode == GroupMode.CATEGORY) {
                        bufSH.append(" GOODSTYPE=?");
                    }else if (mGroupMode == GroupMode.COMPANY) {
                        bufSH.append(" SUPPLY =?");
                    }else if (mGroupMode == GroupMode.INVOICE) {
                        bufSH.append(" GOODSNO=?");
                    }
                    args.add(sqlArg(gData.search));
                    bufSH.append(" and CREATEDATETIME >= ?");
                    bufSH.append(" and CREATEDATETIME <= ?");
                    args.add(sqlArg(StartDay));
                    args.add(sqlArg(EndDay));
                    bufSH.append(getStates(0));

                    if(condition!=null&&condition.length()>0) {
                        bufSH.append(" and " + condition + "=" + conditionValue);
                    }

                    countCursor = dbs.rawQuery(bufSH.toString(), args.toArray(new String[0]));
                    if (countCursor != null) {
                        countCursor.moveToFirst();
                        gData.strText2 = String.valueOf(countCursor.getInt(0));

                        if(mGroupMode != GroupMode.INVOICE) {
                            // For 3 rows totalling 45 pieces the text is 共:(3)款45件. INVOICE
                            // grouping uses 批 in place of 款, because there each row is a batch of
                            // the goods.
                            gData.strTot1 = "共:(" + String.valueOf(countCursor.getInt(0)) + ")款" + String.valueOf(countCursor.getInt(1)) +"件";

                        }else
                        {
                            gData.strTot1 = "共:(" + String.valueOf(countCursor.getInt(0)) + ")批" + String.valueOf(countCursor.getInt(1)) +"件";
                        }
                        countCursor.close();
                    }

                    bufSH = new StringBuffer();
                    args.clear();
                    // Reads P0, P1 and IMPO of every row in the group. In INVOICE grouping only
                    // the goods number is matched, so rows outside the date range are also summed.
                    bufSH.append("select P0,P1,IMPO from qdetail where");
                    if (mGroupMode == GroupMode.NUMBER) {
                        bufSH.append(" BATCH=?");
                        bufSH.append(" and CREATEDATETIME >= ?");
                        bufSH.append(" and CREATEDATETIME <= ?");
                        args.add(sqlArg(gData.search));
                        args.add(sqlArg(StartDay));
                        args.add(sqlArg(EndDay));
                    } else if (mGroupMode == GroupMode.CATEGORY) {
                        bufSH.append(" GOODSTYPE=?");
                        bufSH.append(" and CREATEDATETIME >= ?");
                        bufSH.append(" and CREATEDATETIME <= ?");
                        args.add(sqlArg(gData.search));
                        args.add(sqlArg(StartDay));
                        args.add(sqlArg(EndDay));
                    }else if (mGroupMode == GroupMode.COMPANY) {
                        bufSH.append(" SUPPLY =?");
                        bufSH.append(" and CREATEDATETIME >= ?");
                        bufSH.append(" and CREATEDATETIME <= ?");
                        args.add(sqlArg(gData.search));
                        args.add(sqlArg(StartDay));
                        args.add(sqlArg(EndDay));
                    }else if (mGroupMode == GroupMode.INVOICE) {
                        bufSH.append(" GOODSNO=?");
                        args.add(sqlArg(gData.search));
                    }

                    if(condition!=null&&condition.length()>0) {
                        bufSH.append(" and " + condition + "=" + conditionValue);
                    }
                    // The state filter is appended after the optional condition, so both restrict
                    // the same rows.
                    bufSH.append(getStates(0));
                    tCur = dbs.rawQuery(bufSH.toString(), args.toArray(new String[0]));
                    double nTotal = 0f;
                    double nOriTotal = 0f;
                    int nImpo = 0;
                    // Two-decimal pattern used for the header totals below.
                    DecimalFormat   myformat   =   new   DecimalFormat("0.00");
                    if(tCur != null)
                    {
                        if(tCur.getCount()>0)
                        {
                            tCur.moveToFirst();
                            for(int x=0;x<tCur.getCount();x++)
                            {
                                // Each row adds price times IMPO. P0 10.5 and P1 300 with IMPO 4
                                // add 42.0 to the foreign total and 1200.0 to the local total.
                                // nImpo ends as the last row's IMPO, not a sum.
                                nImpo = tCur.getInt(2);
                                nOriTotal += tCur.getDouble(0) * nImpo;
                                nTotal += tCur.getDouble(1) * nImpo;

                                tCur.moveToNext();
                            }
                        }
                        tCur.close();
                    }
                    // Non-INVOICE groups show both totals with two decimals, for example 42.00 and
                    // 1200.00.
                    if(mGroupMode != GroupMode.INVOICE) {

                        gData.strOriMoney = "合計外幣:" + myformat.format(nOriTotal);
                        gData.strMoney = "合計台幣:" + myformat.format(nTotal);
                    }else
                    {
                        // INVOICE groups summarise qitems for the goods number across all forms,
                        // grouped by ISCONFIRM. UNIT10 is summed over every row, and UNIT30 plus
                        // UNIT40 goes to the sold total when ISCONFIRM is Y and to the
                        // customer-order total otherwise.
                        csi = dbs.rawQuery("select ISCONFIRM,sum(UNIT10),sum(UNIT30),sum(UNIT40) from qitems where GOODSNO=? group by ISCONFIRM", new String[]{sqlArg(gData.search)});
                        if(csi.getCount()>0)
                        {
                            int itemUnit10 = 0;
                            int itemUnit30 = 0;
                            int itemUnit40 = 0;
                            if(csi.getCount()>0)
                            {
                                // The cursor starts before its first row, so moveToNext visits
                                // every ISCONFIRM group, including the first one.
                                while(csi.moveToNext()) {

                                    itemUnit10+= csi.getInt(1);
                                    if(csi.getString(0)!=null&&csi.getString(0).equalsIgnoreCase("Y"))
                                    {
                                        itemUnit30+= csi.getInt(2) + csi.getInt(3);
                                    }else
                                    {

                                        itemUnit40 += csi.getInt(2) + csi.getInt(3);
                                    }
                                }
                            }
                            csi.close();

                            // Labels read, for example, 總訂:12到貨(8) and 總銷:5客訂:3.
                            gData.strOriMoney = "總訂:" + nImpo + "到貨(" + itemUnit10 + ")";
                            gData.strMoney = "總銷:" + itemUnit30 + "客訂:" + itemUnit40;
                        }else
                        {
                            // Without qitems rows, the labels fall back to the last IMPO and the
                            // foreign total.
                            gData.strOriMoney = "總訂:" + nImpo;
                            gData.strMoney = "合計外幣:" + myformat.format(nOriTotal);
                        }

                    }

                    // Groups whose count is zero are dropped before their children are loaded.
                    if(Utilis.toInt(gData.strText2) > 0)
                        mGroups.add(gData);
                    cursorGroup.moveToNext();
                }

                StringBuffer bufList = null;
                List<ItemData> mItemList;

                if(mGroups.size() > 0)
                {
                    bufList = new StringBuffer();
                    for(j=0;j<mGroups.size();j++)
                    {
                        if(bufList.length()>0)
                        {
                            bufList.delete(0,bufList.length());
                        }
                        args.clear();
                        // Joins qc_country so its Name comes first, followed by all qdetail
                        // columns. The cursor then goes to DBUtil.CItem.parseData with true.
                        bufList.append("select B.Name,A.* from qdetail A left join qc_country B on A.COUNTRY=B._ID");
                        if (mGroupMode == GroupMode.NUMBER) {
                            bufList.append(" WHERE A.BATCH=?");
                        } else if (mGroupMode == GroupMode.CATEGORY) {
                            bufList.append(" WHERE A.GOODSTYPE=?");
                        }else if (mGroupMode == GroupMode.COMPANY) {
                            bufList.append(" WHERE A.SUPPLY =?");
                        }else if (mGroupMode == GroupMode.INVOICE) {
                            bufList.append(" WHERE A.GOODSNO=?");
                        }
                        args.add(sqlArg(mGroups.get(j).search));
                        bufList.append(" and A.CREATEDATETIME >= ?");
                        bufList.append(" and A.CREATEDATETIME <= ?");
                        args.add(sqlArg(StartDay));
                        args.add(sqlArg(EndDay));
                        bufList.append(getStates(1));
                        if(condition!=null&&condition.length()>0) {
                            bufList.append(" and " + condition + "=" + conditionValue);
                        }
                        // Children are ordered by goods number in every grouping.
                        bufList.append(" order by A.GOODSNO ");
                        cs = dbs.rawQuery(bufList.toString(), args.toArray(new String[0]));
                        mItemList = new ArrayList<ItemData>();
                        if(cs != null)
                        {
                            if(cs.getCount()>0)
                            {
                                cs.moveToFirst();
                                for(int k = 0 ; k < cs.getCount() ; k++)
                                {
                                    iData = DBUtil.CItem.parseData(cs,true);
                                    // INVOICE grouping expands each qdetail row into one child per
                                    // colour and size, so two colour codes and three sizes give
                                    // six children. Each child is a fresh parse of the same cursor
                                    // row, so the children do not share one object.
                                    if(mGroupMode==GroupMode.INVOICE)
                                    {
                                        String[] ColNa = iData.mColors.split("，");
                                        String[] ColNo = iData.mColorsNo.split("，");
                                        String[] SizNo = iData.mSizes.split(",");
                                        String[] numberLevel1 = iData.mCountList.split("，");
                                        String[] numberLevel2;
                                        String aGoodsnos;
                                        for(int nRow = 0 ;nRow < ColNo.length ;nRow++) {

                                            // numberLevel1 needs an entry for every colour code,
                                            // and each entry a value for every size. Otherwise the
                                            // index goes out of bounds, the catch ends the load,
                                            // and the adapter keeps its previous data.
                                            numberLevel2 = numberLevel1[nRow].split(",");
                                            for(int ij = 0 ;ij < SizNo.length ;ij++) {
                                                iData = DBUtil.CItem.parseData(cs, true);
                                                aGoodsnos = iData.GoodsNo + "-" + ColNo[nRow] + "-" + SizNo[ij];

                                                // The received quantity is the sum of UNIT10 over
                                                // qitems lines whose HANDNO is the row's batch and
                                                // whose GOODSNOS equals the dash-joined key built
                                                // above.
                                                csi = dbs.rawQuery("select sum(UNIT10) from qitems where HANDNO=? and GOODSNOS=?", new String[]{sqlArg(iData.batch), sqlArg(aGoodsnos)});
                                                int itemUnit10 = 0;
                                                if(csi.getCount()>0)
                                                {
                                                    csi.moveToFirst();
                                                    itemUnit10 = csi.getInt(0);

                                                }
                                                csi.close();

                                                // Child fields are reused for display. goodsname
                                                // shows code-size, country the colour name, sourceNo
                                                // the batch in brackets, nTotalCount the ordered
                                                // count, pic2 the received count and supply the
                                                // outstanding count. For 10 ordered and 4 received,
                                                // supply becomes "6".
                                                iData.goodsname = ColNo[nRow] + "-" + SizNo[ij];
                                                iData.country = ColNa[nRow];
                                                iData.sourceNo = "(" + iData.batch +")";
                                                iData.nTotalCount = Utilis.toInt(numberLevel2[ij]);
                                                iData.pic2 = String.valueOf(itemUnit10);
                                                iData.supply = String.valueOf(iData.nTotalCount - itemUnit10);

                                                mItemList.add(iData);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        mItemList.add(iData);
                                    }
                                    cs.moveToNext();
                                }
                                // A group whose detail query returns no rows adds no child list.
                                mChildsDatas.add(mItemList);
                            }
                            cs.close();
                        }
                    }
                }
            }
            // The adapter receives the new lists only when both are non-empty. The check after the
            // catch handles the fully empty case, so an empty result also clears the screen.
            if(mGroups.size() > 0&&mChildsDatas.size() > 0)
            {
                mExpandAdapter.setData(mGroups,mChildsDatas);
                mExpandAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mGroups.size() <= 0&&mChildsDatas.size() <= 0) {
            mExpandAdapter.setData(mGroups, mChildsDatas);
            mExpandAdapter.notifyDataSetChanged();
        }
        // The database is closed on every path, including after an exception.
        dbs.close();
    }

    /**
     * 取得指定批號內的項次
     */
    public void getGroupBatchData(Context context, String hb) {
        // Makes the same three passes as getGroupData, but every query is restricted to BATCH
        // equal to hb instead of a date range, and no extra condition is accepted.
        int i,j;
        StringBuffer bufSH = null;
        LinkedList<GroupData> mGroups = new LinkedList<GroupData>();
        Cursor cursorGroup,cs,csi,countCursor,tCur;

        LinkedList<List<ItemData>> mChildsDatas = new LinkedList<List<ItemData>>();

        if(mGroupList != null) {
            mGroupList.clear();
        }

        // Closed once at the end, after the adapter has been updated or cleared.
        SQLiteDatabase dbs = Utilis.getDB(context);
        try {
            ArrayList<String> args = new ArrayList<String>();
            bufSH = new StringBuffer();
            if (mGroupMode == GroupMode.NUMBER) {
                bufSH.append("select distinct BATCH from qdetail");
                bufSH.append(" where BATCH=?");
                // In NUMBER grouping only the requested batch can be selected, so the list has at
                // most one group.
                bufSH.append(getStates(0));
            } else if (mGroupMode == GroupMode.CATEGORY) { // product group
                bufSH.append("select distinct A.GOODSTYPE,B.GOODTYPE,B.PIC from qdetail A left join qc_type B on A.GOODSTYPE=B._id ");
                bufSH.append(" where BATCH=?");
                bufSH.append(getStates(1));
                // Sorting is attached to the group query here, while NUMBER grouping needs none.
                bufSH.append(" order by B.GOODTYPE, A.GOODSNO ");
            }else if (mGroupMode == GroupMode.COMPANY) {
                bufSH.append("select distinct A.SUPPLY,B.PIC,B.FACTNAME,B.MOBIL from qdetail A left join qfact B on A.SUPPLY=B.FACTNO");
                bufSH.append(" where BATCH=?");
                bufSH.append(getStates(1));
                bufSH.append(" order by A.SUPPLY , A.GOODSNO ");
            }else if (mGroupMode == GroupMode.INVOICE) {
                bufSH.append("select distinct GOODSNO,GOODSNAME,PIC from qdetail");
                bufSH.append(" where BATCH=?");
                bufSH.append(getStates(0));
                bufSH.append(" order by GOODSNO DESC");
            }
            // hb is the only bound argument of the group query.
            args.add(sqlArg(hb));

            cursorGroup = dbs.rawQuery(bufSH.toString(), args.toArray(new String[0]));
            if (cursorGroup != null && cursorGroup.getCount() > 0) {
                cursorGroup.moveToFirst();
                for (i = 0; i < cursorGroup.getCount(); i++) {
                    GroupData gData = new GroupData();
                    if (mGroupMode == GroupMode.NUMBER) {
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = gData.search;
                    } else if (mGroupMode == GroupMode.CATEGORY) {
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = cursorGroup.getString(1);
                        gData.strPic = cursorGroup.getString(2);
                    }else if(mGroupMode == GroupMode.COMPANY){
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = cursorGroup.getString(0);
                        gData.strPic = cursorGroup.getString(1);
                        gData.strText0 = cursorGroup.getString(2) + "/" + cursorGroup.getString(3);
                    }else if(mGroupMode == GroupMode.INVOICE){
                        gData.search = cursorGroup.getString(0);
                        gData.strText1 = cursorGroup.getString(0);
                        gData.strText0 = cursorGroup.getString(1);
                        gData.strPic = cursorGroup.getString(2);
                    }

                    bufSH = new StringBuffer();
                    args.clear();
                    // A key filter, when present, ends with " and " so that it joins the BATCH
                    // filter that always follows. NUMBER grouping uses the batch filter alone.
                    bufSH.append("select count(*),sum(IMPO) from qdetail where");
                    if (mGroupMode == GroupMode.CATEGORY) {
                        bufSH.append(" GOODSTYPE=?" + " and ");
                        args.add(sqlArg(gData.search));
                    }else if (mGroupMode == GroupMode.COMPANY) {
                        bufSH.append(" SUPPLY =?" + " and ");
                        args.add(sqlArg(gData.search));
                    }else if (mGroupMode == GroupMode.INVOICE) {
                        bufSH.append(" GOODSNO=?" + " and ");
                        args.add(sqlArg(gData.search));
                    }

                    bufSH.append(" BATCH=?");
                    args.add(sqlArg(hb));

                    bufSH.append(getStates(0));
                    countCursor = dbs.rawQuery(bufSH.toString(), args.toArray(new String[0]));
                    if (countCursor != null) {
                        countCursor.moveToFirst();
                        gData.strText2 = String.valueOf(countCursor.getInt(0));

                        if(mGroupMode != GroupMode.INVOICE) {
                            gData.strTot1 = "共:(" + String.valueOf(countCursor.getInt(0)) + ")款" + String.valueOf(countCursor.getInt(1)) +"件";
                        }else
                        {
                            // In INVOICE grouping the header also shows arrivals for this batch
                            // and goods: UNIT10 of qitems lines with HANDNO equal to the batch is
                            // split into confirmed and unconfirmed sums. Three rows ordering 30,
                            // with 12 confirmed and 5 pending, read 共:3批(訂30)(已到12)(擬到5).
                            csi = dbs.rawQuery("select ISCONFIRM,sum(UNIT10) from qitems where HANDNO=? and GOODSNO=? group by ISCONFIRM", new String[]{sqlArg(hb), sqlArg(gData.search)});
                            int itemUnit10 = 0;
                            int itemUnit20 = 0;
                            if(csi.getCount()>0)
                            {
                                while(csi.moveToNext()) {

                                    if(csi.getString(0)!=null&&csi.getString(0).equalsIgnoreCase("Y"))
                                    {
                                        itemUnit10+= csi.getInt(1);
                                    }else
                                    {
                                        itemUnit20 += csi.getInt(1);
                                    }
                                }
                            }
                            csi.close();
                            gData.strTot1 = "共:" + String.valueOf(countCursor.getInt(0)) +"批(訂"+String.valueOf(countCursor.getInt(1))+")(已到"+String.valueOf(itemUnit10)+")(擬到"+String.valueOf(itemUnit20)+")";
                        }
                        countCursor.close();
                    }

                    bufSH = new StringBuffer();
                    args.clear();
                    // Price totals use the same key-and-batch filter as the count.
                    bufSH.append("select P0,P1,IMPO from qdetail where");
                    if (mGroupMode == GroupMode.NUMBER) {
                        bufSH.append(" BATCH=?");
                        args.add(sqlArg(hb));
                    } else if (mGroupMode == GroupMode.CATEGORY) {
                        bufSH.append(" GOODSTYPE=?" + " and ");
                        bufSH.append(" BATCH=?");
                        args.add(sqlArg(gData.search));
                        args.add(sqlArg(hb));
                    }else if (mGroupMode == GroupMode.COMPANY) {
                        bufSH.append(" SUPPLY =?" + " and ");
                        bufSH.append(" BATCH=?");
                        args.add(sqlArg(gData.search));
                        args.add(sqlArg(hb));
                    }else if (mGroupMode == GroupMode.INVOICE) {
                        // INVOICE grouping matches the goods number alone here, so its price
                        // totals cover that goods in every batch.
                        bufSH.append(" GOODSNO=?");
                        args.add(sqlArg(gData.search));

                    }

                    bufSH.append(getStates(0));
                    tCur = dbs.rawQuery(bufSH.toString(), args.toArray(new String[0]));
                    double nTotal = 0f;
                    double nOriTotal = 0f;
                    int nImpo = 0;
                    DecimalFormat   myformat   =   new   DecimalFormat("0.00");
                    if(tCur != null)
                    {
                        if(tCur.getCount()>0)
                        {
                            tCur.moveToFirst();
                            for(int x=0;x<tCur.getCount();x++)
                            {
                                nImpo = tCur.getInt(2);
                                nOriTotal += tCur.getDouble(0) * nImpo;
                                nTotal += tCur.getDouble(1) * nImpo;

                                tCur.moveToNext();
                            }
                        }
                        tCur.close();
                    }
                    if(mGroupMode != GroupMode.INVOICE) {

                        gData.strOriMoney = "合計外幣:" + myformat.format(nOriTotal);
                        gData.strMoney = "合計台幣:" + myformat.format(nTotal);
                    }else
                    {
                        // Same qitems summary as in getGroupData. It is grouped by ISCONFIRM and
                        // not limited to this batch.
                        csi = dbs.rawQuery("select ISCONFIRM,sum(UNIT10),sum(UNIT30),sum(UNIT40) from qitems where GOODSNO=? group by ISCONFIRM", new String[]{sqlArg(gData.search)});
                        if(csi.getCount()>0)
                        {
                            int itemUnit10 = 0;
                            int itemUnit30 = 0;
                            int itemUnit40 = 0;
                            if(csi.getCount()>0)
                            {
                                while(csi.moveToNext()) {

                                    itemUnit10+= csi.getInt(1);
                                    if(csi.getString(0)!=null&&csi.getString(0).equalsIgnoreCase("Y"))
                                    {
                                        itemUnit30+= csi.getInt(2) + csi.getInt(3);
                                    }else
                                    {

                                        itemUnit40 += csi.getInt(2) + csi.getInt(3);
                                    }
                                }
                            }
                            csi.close();

                            gData.strOriMoney = "總訂:" + nImpo + "到貨(" + itemUnit10 + ")";
                            gData.strMoney = "總銷:" + itemUnit30 + "客訂:" + itemUnit40;
                        }else
                        {
                            gData.strOriMoney = "總訂:" + nImpo;
                            gData.strMoney = "合計外幣:" + myformat.format(nOriTotal);
                        }

                    }

                    // Groups with a zero count are dropped, exactly as in getGroupData.
                    if(Utilis.toInt(gData.strText2) > 0)
                        mGroups.add(gData);
                    cursorGroup.moveToNext();
                }

                StringBuffer bufList = null;
                List<ItemData> mItemList;

                if(mGroups.size() > 0)
                {
                    bufList = new StringBuffer();
                    for(j=0;j<mGroups.size();j++)
                    {
                        if(bufList.length()>0)
                        {
                            bufList.delete(0,bufList.length());
                        }
                        args.clear();
                        // The WHERE keyword is already in the base text. The optional key filter
                        // ends in " and ", and the batch filter always follows it.
                        bufList.append("select B.Name,A.* from qdetail A left join qc_country B on A.COUNTRY=B._ID WHERE");
                        if (mGroupMode == GroupMode.CATEGORY) {
                            bufList.append(" A.GOODSTYPE=?" + " and ");
                            args.add(sqlArg(mGroups.get(j).search));
                        }else if (mGroupMode == GroupMode.COMPANY) {
                            bufList.append(" A.SUPPLY = ?" + " and ");
                            args.add(sqlArg(mGroups.get(j).search));
                        }else if (mGroupMode == GroupMode.INVOICE) {
                            bufList.append(" A.GOODSNO=?" + " and ");
                            args.add(sqlArg(mGroups.get(j).search));
                        }
                        bufList.append(" A.BATCH=?");
                        args.add(sqlArg(hb));

                        bufList.append(getStates(1));

                        // Only NUMBER grouping uses the configurable order: SysDb[4] "1" sorts by
                        // goods number, "2" by source number, and anything else by MID, all
                        // descending.
                        if(mGroupMode != GroupMode.NUMBER) {
                            bufList.append(" order by A.GOODSNO");
                        }else
                        {
                            if(SysDb[4].equalsIgnoreCase("1")) {
                                bufList.append(" order by GOODSNO DESC");
                            }else if(SysDb[4].equalsIgnoreCase("2")) {
                                bufList.append(" order by SOURCENO DESC");
                            }else
                            {
                                bufList.append(" order by MID DESC");
                            }

                        }

                        cs = dbs.rawQuery(bufList.toString(), args.toArray(new String[0]));
                        mItemList = new ArrayList<ItemData>();
                        if(cs != null)
                        {
                            if(cs.getCount()>0)
                            {
                                cs.moveToFirst();
                                for(int k = 0 ; k < cs.getCount() ; k++)
                                {
                                    iData = DBUtil.CItem.parseData(cs,true);
                                    if(mGroupMode==GroupMode.INVOICE)
                                    {
                                        String[] ColNa = iData.mColors.split("，");
                                        String[] ColNo = iData.mColorsNo.split("，");
                                        String[] SizNo = iData.mSizes.split(",");
                                        String[] numberLevel1 = iData.mCountList.split("，");
                                        String[] numberLevel2;
                                        String aGoodsnos;
                                        for(int nRow = 0 ;nRow < ColNo.length ;nRow++) {

                                            numberLevel2 = numberLevel1[nRow].split(",");
                                            for(int ij = 0 ;ij < SizNo.length ;ij++) {
                                                // Each child is a separate parse of the same row, so
                                                // changing its display fields leaves the other
                                                // children untouched.
                                                iData = DBUtil.CItem.parseData(cs, true);
                                                aGoodsnos = iData.GoodsNo + "-" + ColNo[nRow] + "-" + SizNo[ij];

                                                // The received sum is keyed by batch and the
                                                // GOODSNOS format written in onActivityResult.
                                                csi = dbs.rawQuery("select sum(UNIT10) from qitems where HANDNO=? and GOODSNOS=?", new String[]{sqlArg(iData.batch), sqlArg(aGoodsnos)});
                                                int itemUnit10 = 0;
                                                if(csi.getCount()>0)
                                                {
                                                    csi.moveToFirst();
                                                    itemUnit10 = csi.getInt(0);
                                                }
                                                csi.close();

                                                iData.goodsname = ColNo[nRow] + "-" + SizNo[ij];
                                                iData.country = ColNa[nRow];
                                                iData.sourceNo = "(" + iData.batch +")";

                                                // The ordered count for this colour and size comes
                                                // from the stored count list, so the outstanding
                                                // value is ordered minus received.
                                                iData.nTotalCount = Utilis.toInt(numberLevel2[ij]);

                                                iData.pic2 = String.valueOf(itemUnit10);
                                                iData.supply = String.valueOf(iData.nTotalCount - itemUnit10);

                                                mItemList.add(iData);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        mItemList.add(iData);
                                    }

                                    cs.moveToNext();
                                }
                                mChildsDatas.add(mItemList);
                            }
                            cs.close();
                        }
                    }
                }
            }
            // Same update rule as getGroupData: the lists are installed here only when non-empty,
            // and the block after the catch clears the screen when nothing was found.
            if(mGroups.size() > 0&&mChildsDatas.size() > 0)
            {
                mExpandAdapter.setData(mGroups,mChildsDatas);
                mExpandAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(mGroups.size() <= 0&&mChildsDatas.size() <= 0) {
            mExpandAdapter.setData(mGroups, mChildsDatas);
            mExpandAdapter.notifyDataSetChanged();
        }
        dbs.close();
    }

    /**
     * Builds the STATE filter appended to queries. x 0 uses bare column names and x 1 the A. alias
     * of the joined queries. With nStates 2 and nextSwitch 1 it yields " and STATE =2 and ((UNIT1
     * like '<deptStr[5]>%') or (UNIT1 like '<deptStr[0]>%'))".
     */
    private String getStates(int x)
    {
        String adds = " ";
        // The value 4 is the all-states choice, so a single space is returned and no filter is
        // added.
        if(nStates == 4)
        {
            return adds;
        }
        if(x==0)
        {
            adds = " and STATE =" + nStates;
            // The department prefixes from deptStr are placed inside the LIKE patterns as literal
            // text, followed by a % wildcard.
            if(nextSwitch == 1) {
                adds = " and STATE =" + nStates + " and ((UNIT1 like '" + deptStr[5] + "%') or (UNIT1 like '" + deptStr[0] + "%'))";
            }
        }else {
            adds = " and A.STATE =" + nStates;
            if(nextSwitch == 1) {
                adds = " and A.STATE =" + nStates + " and ((A.UNIT1 like '" + deptStr[5] + "%') or (A.UNIT1 like '" + deptStr[0] + "%'))";
            }
        }
        return adds;
    }


    /**
     * Turns any value into text for a bound argument. A null becomes the string "null", which then
     * matches only that literal text.
     */
    private static String sqlArg(Object value) {
        return String.valueOf(value);
    }

    /**
     * 重設選單按鈕UI
     */
    private void resetButton(int mode) {
        ((Button) findViewById(R.id.btn_sort_pic)).setBackgroundResource(
                R.drawable.keypad_green);
        ((Button) findViewById(R.id.btn_sort_cate)).setBackgroundResource(
                R.drawable.keypad_green);
        ((Button) findViewById(R.id.btn_sort_number)).setBackgroundResource(
                R.drawable.keypad_green);
        ((Button) findViewById(R.id.btn_sort_company)).setBackgroundResource(
                R.drawable.keypad_green);
        ((Button) findViewById(R.id.btn_sort_invoice)).setBackgroundResource(
                R.drawable.keypad_green);

        ((Button) findViewById(mode)).setBackgroundResource(
                R.drawable.keypad_yellow);
    }


    /**
     * 取得類別資訊
     */
    public void getTypeData(Context mContext) {

        // Rebuilds both type lists from qc_type in _ID order. Both are cleared first, so repeated
        // onResume calls do not duplicate entries.
        if(mTypeList != null)
        {
            mTypeList.clear();
        }
        if(mTypeIdList != null)
        {
            mTypeIdList.clear();
        }
        SQLiteDatabase dbs = Utilis.getDB(mContext);
        Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
        if (cursor != null) {
            // A read error is swallowed and leaves the lists partly filled. The cursor is still
            // closed in finally.
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String name =  cursor.getString(cursor.getColumnIndex("GOODTYPE"));
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        mTypeList.add(name);
                        mTypeIdList.add(id);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        dbs.close();
    }

    /**
     * 取得國家幣別資訊
     */
    public void getCountryData(Context mContext) {

        // Clears icons and names, then appends id, icon and name for every qc_country row in _ID
        // order.
        if(mCountryIcon != null)
        {
            mCountryIcon.clear();
        }
        if(mCountryList != null)
        {
            mCountryList.clear();
        }
        SQLiteDatabase db = Utilis.getDB(mContext);
        // Column order in the query does not matter, because every value is read through
        // getColumnIndex.
        Cursor cursor = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        String pic = cursor.getString(cursor.getColumnIndex("PIC"));
                        String name =  cursor.getString(cursor.getColumnIndex("NAME"));
                        mCountryIdList.add(id);
                        mCountryIcon.add(pic);
                        mCountryList.add(name);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Reads the first qc_default row into a new DefaultData. The country name comes from
     * mCountryList at COUNTRY minus one, so COUNTRY 1 maps to the first name loaded. A value out
     * of range throws inside the try, is only printed, and leaves mDefaultData partly filled.
     */
    private void getDefaultData()
    {
        SQLiteDatabase db = Utilis.getDB(this);
        Cursor cursor;
        // When Utilis.getDB returns null, nothing is read and mDefaultData keeps its earlier
        // value.
        if (db != null) {

            cursor = db.rawQuery("select * from qc_default", null);

            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mDefaultData = new DefaultData();
                        mDefaultData.nCountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
                        mDefaultData.country = mCountryList.get(mDefaultData.nCountry-1);
                        mDefaultData.dBillRate = cursor.getDouble(cursor.getColumnIndex("BILLRATE"));
                        mDefaultData.batch = cursor.getString(cursor.getColumnIndex("BATCH"));
                        mDefaultData.factno = cursor.getString(cursor.getColumnIndex("FACTNO"));

                        mDefaultData.nItemState = cursor.getInt(cursor.getColumnIndex("STATE"));
                        mDefaultData.nSourceNumber = cursor.getInt(cursor.getColumnIndex("SOURCENO"));
                        mDefaultData.nItemProduct = cursor.getInt(cursor.getColumnIndex("PRODUCT"));
                        mDefaultData.nItemFirst = cursor.getInt(cursor.getColumnIndex("ITEMFIRST"));
                        mDefaultData.nSeason = cursor.getInt(cursor.getColumnIndex("SEASON"));
                        mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
                        mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
                        mDefaultData.nAccountId= cursor.getInt(cursor.getColumnIndex("ACCOUNT"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            db.close();
        }
    }


    // 設定搜尋起始、結束日期 Dialog 畫面
    private View makeDateDialog() {
        // Inflated without a parent, because it becomes the content of an AlertDialog.
        View view = LayoutInflater.from(this).inflate(R.layout.search_date, null, false);

        // Defaults the range to the current month. The day is set to 1 for the start, then one
        // month is added and one day subtracted to reach the last day of the month, so a 30-day
        // month gives day 1 to day 30.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        mYear1 = c.get(Calendar.YEAR);
        // Calendar months are 0-based. The fields store them 1-based, and init receives them back
        // as month minus one.
        mMonth1 = c.get(Calendar.MONTH) + 1;
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH) + 1;
        mDay2 = c.get(Calendar.DAY_OF_MONTH);

        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        // Each change rewrites all three start fields, so the OK handler always reads the last
        // values shown.
        dp1.init(mYear1, mMonth1 -1, mDay1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {

                mYear1 = year;
                mMonth1 = monthOfYear +1;
                mDay1 = dayOfMonth;
            }
        });
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        // Same for the end date. The two ends are not checked against each other, so an end before
        // the start simply matches no rows.
        dp2.init(mYear2, mMonth2 -1, mDay2, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {

                mYear2 = year;
                mMonth2 = monthOfYear + 1;
                mDay2 = dayOfMonth;
            }
        });

        // The caller places this view in its dialog. The pickers' listeners keep working while
        // that dialog is open.
        return view;
    }

    /**
     * 選單點選事件監聽
     */
    class MainClick implements View.OnClickListener {

        /**
         * Every click vibrates first and then dispatches on the view id. A separate MainClick
         * instance is created for each button, but none of them holds state.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Utilis.runVibrate(ManageItem.this);
            switch (id) {
                case R.id.btn_new: //新增
                {
                    // Restricted registration states show the contract notice and stop before the
                    // permission check.
                    if(isPass>5||isPass==3||isPass==4) {
                        ProgressDialog mProgress;

                        mProgress = new ProgressDialog(ManageItem.this);
                        mProgress.setCancelable(true);
                        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Service:0900000000客服");
                        mProgress.show();
                        break;
                    }
                    // PSWD 1 refuses to create items even though the button is already hidden.
                    if (PSWD != 1) {
                        Utilis.runVibrate(ManageItem.this);
                        Intent intent = new Intent();
                        intent.setClass(ManageItem.this, AItem.class);
                        intent.putExtra("item_mode", 0);
                        intent.putExtra("item_mid", 0);
                        intent.putExtra("item_from",0);
                        // Started for a result, so a batch chosen in the editor can switch this
                        // screen to it through onActivityResult.
                        startActivityForResult(intent, RESULT_AITEM);
                    } else {
                        Toast.makeText(ManageItem.this, "請注意權限!!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case R.id.btn_states: //狀態
                    // Cycles the state filter 0→1→2→3→4→0 and relabels the button from btn_T. From
                    // 4 it wraps to 0, which turns the filter back on.
                    if (nStates == 0) {
                        nStates = 1;
                    } else if (nStates == 1) {
                        nStates = 2;
                    } else if (nStates == 2) {
                        nStates = 3;
                    } else if (nStates == 3) {
                        nStates = 4;
                    } else if (nStates == 4) {
                        nStates = 0;
                    }
                    ((Button) findViewById(R.id.btn_states)).setText(btn_T[nStates]);
                    // Reloads with the new state. In batch mode the reload goes through
                    // getGroupBatchData.
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;

                case R.id.btn_account: //下單
                    // Only acts in batch mode with a known batch. Every qdetail row of the batch
                    // must have a goods number, a positive GOODSTYPE, a non-empty INLIST, a source
                    // number and a supplier. The first row that fails shows a toast with its goods
                    // number and stops the transfer screen from opening.
                    if(mMode == 100&&batch!=null&&batch.length()>0) {

                        if(isPass>5||isPass==3||isPass==4) {
                            ProgressDialog mProgress;

                            mProgress = new ProgressDialog(ManageItem.this);
                            mProgress.setCancelable(true);
                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Service:0900000000客服");
                            mProgress.show();
                            break;
                        }

                        StringBuffer bufSH = new StringBuffer();
                        bufSH.delete(0, bufSH.toString().length());
                        bufSH.append("select * from qdetail");

                        bufSH.append(" where BATCH =?");

                        SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                        Cursor cs = db.rawQuery(bufSH.toString(), new String[]{sqlArg(batch)});
                        boolean chked = true;

                        while (cs.moveToNext()) {
                            // getString is checked for null before getInt, because a null
                            // GOODSTYPE would otherwise read as 0 with no toast explaining the
                            // cause.
                            if (cs.getString(cs.getColumnIndex("GOODSNO")) == null || cs.getString(cs.getColumnIndex("GOODSNO")).length() <= 0||
                                    cs.getString(cs.getColumnIndex("GOODSTYPE")) == null || cs.getInt(cs.getColumnIndex("GOODSTYPE")) <= 0||
                                    cs.getString(cs.getColumnIndex("INLIST")) == null ||  cs.getString(cs.getColumnIndex("INLIST")).length() <= 0) {

                                chked = false;
                                Toast.makeText(ManageItem.this, cs.getString(cs.getColumnIndex("GOODSNO")) + " 的資料不完整!!", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (cs.getString(cs.getColumnIndex("SOURCENO")) == null || cs.getString(cs.getColumnIndex("SOURCENO")).length() <= 0) {
                                chked = false;
                                Toast.makeText(ManageItem.this, cs.getString(cs.getColumnIndex("GOODSNO")) + " 的資料不完整!!", Toast.LENGTH_SHORT).show();
                                break;
                            } else if (cs.getString(cs.getColumnIndex("SUPPLY")) == null || cs.getString(cs.getColumnIndex("SUPPLY")).length() <= 0) {
                                chked = false;
                                Toast.makeText(ManageItem.this, cs.getString(cs.getColumnIndex("GOODSNO")) + " 的資料不完整!!", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }

                        // The cursor's rows are not read after this point, so closing the database
                        // first does not affect the result.
                        db.close();
                        cs.close();
                        // Opens MakeTransDetail for the whole batch, with an empty make_user and
                        // make_01 0, unlike the single-goods upload in the child menu.
                        if (chked) {
                            Intent intent = new Intent();
                            intent.setClass(ManageItem.this, MakeTransDetail.class);
                            intent.putExtra("make_mode", 0);
                            intent.putExtra("make_batch", batch);
                            intent.putExtra("make_kind", 0);
                            intent.putExtra("make_01", 0);
                            intent.putExtra("make_user", "");
                            startActivity(intent);
                        }
                    }
                    break;

                // In mode 100 this moves to the nearest smaller batch, compared as text and
                // optionally limited by the UNIT1 prefix filter. If none is found, batch stays
                // unchanged. Week mode shifts both ends back seven days.
                case R.id.btn_prev_date:
                    switch(mMode)
                    {
                        case 100:
                            SQLiteDatabase dbs = Utilis.getDB(ManageItem.this);
                            Cursor cursorAlbun;

                            if(batch!=null&&batch.length()>0) {
                                StringBuffer bufCategory = new StringBuffer ();
                                String SQL = "select distinct BATCH from qdetail where BATCH<";

                                if(nextSwitch == 0) {
                                    bufCategory.append(SQL + "?");
                                }
                                else
                                {
                                    bufCategory.append(SQL + "? and ((UNIT1 like '" + deptStr[5] + "%') or (UNIT1 like '" + deptStr[0] + "%'))");
                                }
                                // Descending order with limit 1 picks the closest batch below the
                                // current one.
                                bufCategory.append(" order by BATCH DESC limit 1");

                                cursorAlbun = dbs.rawQuery(bufCategory.toString(), new String[]{sqlArg(batch)});
                                if(cursorAlbun != null)
                                {
                                    if(cursorAlbun.getCount() > 0)
                                    {
                                        cursorAlbun.moveToFirst();
                                        batch = cursorAlbun.getString(0);

                                    }
                                }
                            }
                            dbs.close();
                            break;
                        case 102:
                            mStartDay = DateUtil.addDate(mStartDay,-7);
                            mEndDay = DateUtil.addDate(mEndDay,-7);
                            break;
                        case 103:
                            // The end is recomputed as one month after the new start through
                            // DateUtil.addMonth, rather than shifted on its own.
                            mStartDay = DateUtil.addMonth(mStartDay,-1,true);
                            mEndDay = DateUtil.addMonth(mStartDay,1);
                            break;
                        default:
                            break;

                    }
                    // Refreshes the header and reloads. In mode 100 the reload forwards to
                    // getGroupBatchData with the new batch.
                    setCondition();
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;

                case R.id.btn_next_date:
                    switch(mMode)
                    {
                        case 100:

                            SQLiteDatabase dbs = Utilis.getDB(ManageItem.this);
                            Cursor cursorAlbun;

                            if(batch!=null&&batch.length()>0) {
                                StringBuffer bufCategory = new StringBuffer();

                                String SQL = "select distinct BATCH from qdetail where BATCH>";
                                if(nextSwitch == 0) {
                                    bufCategory.append(SQL + "?");
                                }else
                                {
                                    bufCategory.append(SQL + "? and ((UNIT1 like '" + deptStr[5] + "%') or (UNIT1 like '" + deptStr[0] + "%'))");
                                }

                                // Ascending order with limit 1 picks the closest batch above the
                                // current one.
                                bufCategory.append(" order by BATCH limit 1");

                                cursorAlbun = dbs.rawQuery(bufCategory.toString(), new String[]{sqlArg(batch)});
                                if (cursorAlbun != null) {
                                    if (cursorAlbun.getCount() > 0) {
                                        cursorAlbun.moveToFirst();
                                        batch = cursorAlbun.getString(0);
                                    }
                                }
                            }
                            dbs.close();

                            break;
                        case 102:
                            // Week mode moves both ends forward seven days.
                            mStartDay = DateUtil.addDate(mStartDay, 7);
                            mEndDay = DateUtil.addDate(mEndDay, 7);
                            break;
                        case 103:
                            mStartDay = DateUtil.addMonth(mStartDay, 1, true);
                            mEndDay = DateUtil.addMonth(mStartDay, 1);
                            break;
                        default:
                            break;
                    }
                    setCondition();

                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;

                // Each grouping button calls DBCloud.aa0_aa1_auto_qdetail_n, highlights itself,
                // records the grouping, shows the expandable list and reloads with the current
                // range or batch.
                case R.id.btn_sort_number: //批號分群
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    resetButton(id);
                    mGroupMode = GroupMode.NUMBER;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;

                case R.id.btn_sort_company: //廠商分群
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    resetButton(id);
                    mGroupMode = GroupMode.COMPANY;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);

                    // After reloading, every group is collapsed, so the supplier list starts
                    // folded. The other grouping buttons leave expansion as it is.
                    int count = mExpandAdapter.getGroupCount();
                    for (int i = 0; i < count; i++)
                    {
                        mExpandListView.collapseGroup(i);
                    }
                    mExpandAdapter.notifyDataSetChanged();
                    break;

                case R.id.btn_sort_pic:
                {
                    Utilis.runVibrate(ManageItem.this);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // GalleryChild passes the batch followed by ",0,0" to GalleryView.
                    bundle.putString("GalleryChild", batch + ",0,0");
                    intent.setClass(ManageItem.this, GalleryView.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

                case R.id.btn_sort_invoice: //款分群
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    resetButton(id);
                    mGroupMode = GroupMode.INVOICE;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;
                case R.id.btn_sort_cate: //類別
                    DBCloud.aa0_aa1_auto_qdetail_n(ManageItem.this);
                    resetButton(id);
                    mGroupMode = GroupMode.CATEGORY;
                    mListView.setVisibility(View.GONE);
                    mExpandListView.setVisibility(View.VISIBLE);
                    mExpandListView.setOnChildClickListener(mChildClcik);
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;
                case R.id.btn_state:
                {
                    Utilis.runVibrate(ManageItem.this);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    // GalleryViewVP receives the batch followed by ";1;0", separated by semicolons
                    // instead of commas.
                    bundle.putString("GalleryChild", batch + ";1;0");
                    intent.setClass(ManageItem.this, GalleryViewVP.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                    break;

                // Opens a search box and tries up to four lookups in order, stopping at the first
                // hit: CREATEDATETIME when the text has a dash at index 2, then BATCH, GOODSNO and
                // GOODSNAME. Each is a LIKE with wildcards on both sides, and the largest matching
                // batch wins.
                case R.id.btn_fbatch: //條件
                {
                    View v1 = LayoutInflater.from(ManageItem.this).inflate(R.layout.fbatch,
                            null);
                    final EditText edtReg = (EditText) v1.findViewById(R.id.edtsh);
                    edtReg.setText("");

                    new AlertDialog.Builder(ManageItem.this)
                            .setTitle(getString(R.string.detail_msg_fbatch))
                            .setView(v1)
                            .setNeutralButton("開始搜尋",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            boolean searched = false;
                                            SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                            Cursor cs = null;
                                            StringBuffer bufSH = new StringBuffer();
                                            // A dash at index 2, as in 12-34, makes the text be
                                            // tried against the creation time first. Any other
                                            // text skips that lookup.
                                            if(edtReg.getText().toString().indexOf("-")==2) {
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where CREATEDATETIME LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                cs = db.rawQuery(bufSH.toString(), new String[]{"%" + edtReg.getText().toString() + "%"});
                                                if (cs != null) {
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        batch = cs.getString(0);
                                                        searched = true;
                                                    }
                                                }
                                            }

                                            if(!searched) {
                                                bufSH.delete(0, bufSH.toString().length());
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where BATCH LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                cs = db.rawQuery(bufSH.toString(), new String[]{"%" + edtReg.getText().toString() + "%"});
                                                if (cs != null) {
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        batch = cs.getString(0);
                                                        searched = true;
                                                    }
                                                }
                                            }

                                            if(!searched) {
                                                bufSH.delete(0, bufSH.toString().length());
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where GOODSNO LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                cs = db.rawQuery(bufSH.toString(), new String[]{"%" + edtReg.getText().toString() + "%"});
                                                if (cs != null) {
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        batch = cs.getString(0);
                                                        searched = true;
                                                    }
                                                }
                                            }

                                            if(!searched) {
                                                bufSH.delete(0, bufSH.toString().length());
                                                bufSH.append("select distinct BATCH from qdetail");
                                                bufSH.append(" where GOODSNAME LIKE ?");
                                                bufSH.append(" order by BATCH DESC limit 1");
                                                cs = db.rawQuery(bufSH.toString(), new String[]{"%" + edtReg.getText().toString() + "%"});
                                                if (cs != null) {
                                                    if (cs.getCount() > 0) {
                                                        cs.moveToFirst();
                                                        batch = cs.getString(0);
                                                        searched = true;
                                                    }
                                                }
                                            }

                                            // The last cursor assigned is closed here. At least
                                            // one lookup always runs, so cs is set.
                                            db.close();
                                            cs.close();
                                            // A hit switches to batch mode 100 if needed, restores
                                            // the batch buttons, selects CATEGORY grouping with
                                            // the category button highlighted, and loads the found
                                            // batch directly.
                                            if (searched&& batch.length() > 0) {

                                                mGroupMode = GroupMode.CATEGORY;
                                                if(mMode != 100) {
                                                    mMode = 100;
                                                    mStartDay = Utilis.getRecentDate(ManageItem.this);
                                                    mEndDay = mStartDay;
                                                    ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                                                    ((Button)findViewById(R.id.btn_next_date)).setText("下一批");

                                                    ((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                                                    ((Button)findViewById(R.id.btn_prev_date)).setText("上一批");
                                                }
                                                resetButton(R.id.btn_sort_cate);
                                                setCondition();
                                                getGroupBatchData(ManageItem.this,batch);

                                            }

                                        }
                                    })
                            .setNegativeButton("離開",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                    break;
                }
                // Toggles between batch mode 100 and week mode 102, while other modes only
                // refresh. Switching to week mode resets grouping to NUMBER but highlights the
                // picture button.
                case R.id.text_duration:
                    if(mMode==100)
                    {
                        mMode = 102;
                        String[] days = Utilis.getWeekDate().split("~");
                        mStartDay = days[0];
                        mEndDay = days[1];
                        resetButton(R.id.btn_sort_pic);
                        mGroupMode = 0;
                        ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.btn_next_date)).setText("下一週");
                        ((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.btn_prev_date)).setText("上一週");
                    }else if(mMode==102)
                    {
                        mMode = 100;
                        mStartDay = Utilis.getRecentDate(ManageItem.this);
                        mEndDay = mStartDay;
                        mKey = "";
                        ((Button)findViewById(R.id.btn_next_date)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.btn_next_date)).setText("下一批");
                        ((Button)findViewById(R.id.btn_prev_date)).setVisibility(View.VISIBLE);
                        ((Button)findViewById(R.id.btn_prev_date)).setText("上一批");
                    }
                    setCondition();
                    getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                    break;
                case R.id.btn_exit: // 離開
                    // Closes the screen without setting a result.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Batch key of the group long-pressed last. The nested dialog callbacks read it after the menu
     * has closed.
     */
    private String batchPic;

    /**
     * 長按事件監聽
     */
    class LongClick implements AdapterView.OnItemLongClickListener {

        /**
         * Acts only on a group row in NUMBER grouping and always returns true, so the long press
         * is consumed. The group index comes from the flat position, while the row type is read
         * from the id argument.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id)
        {
            GroupData datag;
            long packedPos = ((ExpandableListView) parent)
                    .getExpandableListPosition(position);
            int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
            ExpandableListView.getPackedPositionChild(id);
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                    && mGroupMode == GroupMode.NUMBER)
            {
                datag = mExpandAdapter.groups.get(groupPosition);

                batchPic = datag.search;

                // Menu order matters, because the callback below switches on the chosen index 0 to
                // 5.
                String[] Lmenu = {"批號: "+ batchPic +"_整張刪除","批號: "+ batchPic +"_再度下載自雲端圖檔","批號: "+ batchPic +"_編輯年度季節","所有圖片檢查太大時,進行縮圖","輸出該批號商品條碼圖檔","返回"};
                DialogUtilis.showDialog(ManageItem.this, "請選擇以下功能", -1,Lmenu, new IDialog() {
                    @Override
                    public void onDialogFinish(int which, String pwd)
                    {

                        String serverFile1 = "";
                        switch (which) {
                            case 0: // 刪除整張批號
                                // Deleting the batch is skipped when PSWD is 1 or when the menu_U
                                // entry at the same index for this grouping is a dashed
                                // placeholder. In NUMBER grouping that entry is never dashed.
                                if (PSWD == 1||menu_U[mGroupMode][which].indexOf("----")>=0) {

                                }else
                                {
                                    // A second dialog confirms. Only its index 1 deletes every
                                    // qdetail row of the batch and reloads, while qitems and qhead
                                    // rows are left as they are.
                                    DialogUtilis.showDialog(ManageItem.this, "確定刪除?", -1,new String[]{"取消",batchPic+"_整張批號刪除"}, new IDialog() {
                                        @Override
                                        public void onDialogFinish(int which, String pwd)
                                        {
                                            switch (which) {
                                                case 1:
                                                    try
                                                    {
                                                        SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                                        String delSQL = "delete from qdetail where BATCH=?";
                                                        db.execSQL(delSQL, new Object[]{sqlArg(batchPic)});

                                                        Toast.makeText(ManageItem.this, "刪除資料成功", Toast.LENGTH_SHORT).show();

                                                        db.close();
                                                        getGroupData(ManageItem.this,mStartDay, mEndDay,null,null);
                                                    } catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                                break;
                            // Collects PIC and PICTURE paths of the batch whose files no longer
                            // exist, removes the external storage /zenlelio/ prefix and the first
                            // 14 characters, and passes the CRLF-separated list to
                            // DBCloud.aa0_aa1_auto_pic_n.
                            case 1://再度下載
                            {
                                StringBuffer ftpPic = new StringBuffer();
                                int intPic = 0;
                                try {
                                    SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                    String serpicSQL = "select PIC,PICTURE from qdetail where BATCH=?";
                                    Cursor cs = db.rawQuery(serpicSQL, new String[]{sqlArg(batchPic)});
                                    if (cs.getCount() > 0) {
                                        while (cs.moveToNext()) {
                                            // A null PIC or PICTURE throws here and ends the scan.
                                            // The finally block still sends whatever was collected
                                            // before that point.
                                            if(cs.getString(0).length()>0)
                                            {
                                                File picFile = new File(cs.getString(0));
                                                if(!picFile.exists()) {
                                                    // The path must be longer than 14 characters for
                                                    // substring(14) to succeed.
                                                    if (ftpPic.toString().indexOf("\r\n" + cs.getString(0).substring(14) + "\r\n") < 0) {
                                                        serverFile1 = cs.getString(0).replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/", "/");
                                                    }
                                                    ftpPic.append(serverFile1.substring(14) + "\r\n");
                                                    intPic++;
                                                }
                                            }

                                            if(cs.getString(1).length()>0)
                                            {
                                                File picFile = new File(cs.getString(1));
                                                if(!picFile.exists()) {
                                                    if (ftpPic.toString().indexOf("\r\n" + cs.getString(1).substring(14) + "\r\n") < 0) {
                                                        serverFile1 = cs.getString(1).replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/", "/");
                                                    }
                                                    ftpPic.append(serverFile1.substring(14) + "\r\n");
                                                    intPic++;
                                                }
                                            }
                                        }
                                    }
                                    db.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The download request is issued in finally, so entries found
                                    // before an error are still sent.
                                    if(intPic>0) {
                                        Toast.makeText(ManageItem.this, "預計將有 " + intPic + " 個圖檔,試著從伺服器,重新下載,請稍後......", Toast.LENGTH_SHORT).show();
                                        DBCloud.aa0_aa1_auto_pic_n(ManageItem.this, ftpPic.toString());
                                    }
                                }
                                ftpPic.delete(0, ftpPic.toString().length());
                            }
                                break;
                            // Reads UNIT2 and SEASON from the first row of the batch and passes
                            // them, with the batch, to DateUtil.showSeason. The returned pair
                            // replaces getYS.
                            case 2://取季節年度
                            {

                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                String SQL = "select UNIT2,SEASON from qdetail where BATCH=?";
                                Cursor cs = db.rawQuery(SQL, new String[]{sqlArg(batchPic)});
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();

                                    getYS[0] = cs.getInt(0);
                                    getYS[1] = cs.getInt(1);

                                    getYS = DateUtil.showSeason(ManageItem.this, 0, batchPic, getYS[0], getYS[1], 2);

                                }
                                cs.close();
                                db.close();
                            }
                            break;
                            // Checks every row of qdetail whose PIC or PICTURE text is longer than
                            // 20 characters, not only this batch. Both columns of a matching row
                            // go through Utilis.checkPicSize.
                            case 3: //縮圖
                            {

                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                String SQL = "select PIC,PICTURE from qdetail where length(PIC)>20 or length(PICTURE)>20";
                                Cursor cs = db.rawQuery(SQL, null);
                                if (cs.getCount() > 0) {
                                    while (cs.moveToNext()) {

                                        for (int p = 0; p < 2; p++) {
                                            Utilis.checkPicSize(cs.getString(p));
                                        }
                                    }
                                }
                                cs.close();
                                db.close();
                            }
                            break;
                            // Draws one 400×300 label for each colour and size of every row in the
                            // batch. The label holds goods number, colour name and size at 48px,
                            // the goods name at 32px, a 400×120 CODE_128 barcode of the
                            // upper-cased GOODSNOS key at y 120, and the key itself at 24px near
                            // the bottom.
                            case 4: //進行條碼輸出
                            {
                                Bitmap B4030Bitmap = Bitmap.createBitmap(400,300, Bitmap.Config.ARGB_8888);
                                Canvas B4030BitmapCanvas = new Canvas(B4030Bitmap);

                                int counts=0;
                                // Output folder is the external storage root plus the YEAR setting
                                // read at index 6, so that value must begin with a separator.
                                String filepath = Environment.getExternalStorageDirectory()
                                        .getAbsolutePath() + Utilis.getIni(ManageItem.this,"SYS","YEAR",6);
                                StringBuffer albun_array = new StringBuffer();

                                Paint mPaintT1 = new Paint();
                                mPaintT1.setStyle(Paint.Style.FILL);
                                mPaintT1.setColor(ManageItem.this.getResources().getColor(R.drawable.black));
                                mPaintT1.setStrokeWidth(1);
                                mPaintT1.setTextSize(48);

                                Paint mPaintT2 = new Paint();
                                mPaintT2.setStyle(Paint.Style.FILL);
                                mPaintT2.setColor(ManageItem.this.getResources().getColor(R.drawable.black));
                                mPaintT2.setStrokeWidth(1);
                                mPaintT2.setTextSize(32);

                                Paint mPaintT3 = new Paint();
                                mPaintT3.setStyle(Paint.Style.FILL);
                                mPaintT3.setColor(ManageItem.this.getResources().getColor(R.drawable.black));
                                mPaintT3.setStrokeWidth(1);
                                mPaintT3.setTextSize(24);

                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                // Rows are taken in MID order, so label files follow entry order.
                                String SQL = "select GOODSNO,GOODSNAME,COLORNO,COLOR,SIZE from qdetail where BATCH=? order by MID";
                                Cursor cs = db.rawQuery(SQL, new String[]{sqlArg(batchPic)});
                                if (cs.getCount() > 0) {
                                    while (cs.moveToNext()) {

                                        // Colour codes and names are split on full-width commas
                                        // and sizes on ASCII commas. The name list needs at least
                                        // as many entries as the code list.
                                        String[] mColorNo = cs.getString(2).split("，");
                                        String[] mColor = cs.getString(3).split("，");
                                        String[] mSize = cs.getString(4).split(",");

                                        for(int xx=0;xx<mColorNo.length;xx++) {
                                            for (int yy = 0; yy < mSize.length; yy++) {

                                                String aGoodsNo = cs.getString(0);
                                                String aGoodsName = cs.getString(1);

                                                String aColorNo = mColorNo[xx];
                                                String aColor = mColor[xx];
                                                String aSize = mSize[yy];
                                                String aGoodsNos = aGoodsNo +"-" +aColorNo+"-" +aSize;
                                                String aGoodsNoF = aGoodsNo +"-" +aColor+"-" +aSize;
                                                // A fresh Canvas over the same bitmap, followed by a
                                                // white fill, clears the previous label. One bitmap
                                                // is reused for every file.
                                                B4030BitmapCanvas = new Canvas(B4030Bitmap);

                                                B4030BitmapCanvas.drawColor(ManageItem.this.getResources().getColor(R.drawable.white));

                                                Bitmap bEncoding = BarcodeUtil.generateBarcode(aGoodsNos.toUpperCase(),
                                                        BarcodeFormat.CODE_128, 400, 120);

                                                // The barcode occupies y 120 to 240, between the
                                                // text rows at 60 and 100 and the key text at 270.
                                                B4030BitmapCanvas.drawBitmap(bEncoding,0f,120f,null);

                                                B4030BitmapCanvas.drawText(aGoodsNo, 8f, 60f, mPaintT1);
                                                B4030BitmapCanvas.drawText(aColor, 200f, 60f, mPaintT1);
                                                B4030BitmapCanvas.drawText(aSize, 320f, 60f, mPaintT1);

                                                B4030BitmapCanvas.drawText(aGoodsName, 8f, 100f, mPaintT2);

                                                B4030BitmapCanvas.drawText(aGoodsNos,45f,270f,mPaintT3);

                                                // The file name uses the colour name rather than the
                                                // code. Batch 8, goods A100, colour Red and size M
                                                // give 8_A100-Red-M.jpg, while the barcode encodes
                                                // A100-01-M.
                                                String edpic = filepath + File.separator + batchPic + "_" +  aGoodsNoF + ".jpg";
                                                FileOutputStream fos = null;
                                                try {
                                                    fos = new FileOutputStream(edpic);
                                                    B4030Bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if (fos != null) {
                                                        try {
                                                            fos.flush();
                                                            fos.close();
                                                            // Only files whose stream was opened and then
                                                            // flushed and closed without error are listed and
                                                            // counted.
                                                            albun_array.append(edpic + ",");
                                                            counts++;
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                cs.close();
                                db.close();

                                String zipFileN = myBacoPath +File.separator + batchPic + "_BACO.zip";
                                // With no labels, a toast is shown and the switch is left before
                                // zipping or sharing.
                                if (albun_array.length() == 0) {
                                    Toast.makeText(ManageItem.this, "沒有產生條碼圖檔", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                // The trailing comma is removed before splitting into the path
                                // array for Utilis.toZipF.
                                String[] zipList = albun_array.toString().substring(0,albun_array.toString().length()-1).split(",");
                                Utilis.toZipF(ManageItem.this,zipList,zipFileN);

                                Context context = ManageItem.this;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                File pFile = new File(zipFileN);
                                // The zip is shared through FileProvider with the authority
                                // <package>.provider, which must be declared for this folder in
                                // the manifest's provider paths.
                                Uri U = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", pFile);

                                shareIntent.setType("image/*");
                                String uriText =    "請選擇送到哪一個多媒體";
                                // The chooser title is also placed under the extra key named by
                                // Intent.ACTION_SENDTO.
                                shareIntent.putExtra(Intent.ACTION_SENDTO, uriText);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, U);
                                ManageItem.this.startActivity(Intent.createChooser(shareIntent,uriText));

                            }
                                break;
                            // Index 5 is the return entry and does nothing.
                            case 5:
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            return true;
        }

    }

    /**
     * 選單點選事件監聽
     */
    class ExpandChildClick implements ExpandableListView.OnChildClickListener
    {
        /**
         * Shows the action menu for the current grouping and returns false, leaving the click
         * marked as unhandled.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,long id)
        {
            Utilis.runVibrate(ManageItem.this);
            DialogUtilis.showDialog(ManageItem.this, "請選擇以下功能", -1,menu_U[mGroupMode], new IDialog() {
                @Override
                public void onDialogFinish(int which, String pwd)
                {
                    // INVOICE grouping has no count-only entry, so choices 7 and 8 become 8 and 9.
                    // Picking index 7 (各門市庫存表) therefore runs case 8, and index 8, the return
                    // entry, reaches the default branch.
                    if (mGroupMode == GroupMode.INVOICE && which >= 7) {
                        which++;
                    }
                    switch (which) {
                        case 0:
                            // Editing is not offered in INVOICE grouping, where slot 0 is a
                            // placeholder.
                            if(mGroupMode != GroupMode.INVOICE) {
                                if (isPass > 5 || isPass == 3 || isPass == 4) {
                                    ProgressDialog mProgress;

                                    mProgress = new ProgressDialog(ManageItem.this);
                                    mProgress.setCancelable(true);
                                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Service:0900000000客服");
                                    mProgress.show();
                                    break;
                                }
                                if (PSWD != 1) {
                                    // Opens AItem in mode 1 with the child's MID. It is not
                                    // started for a result, so the list refreshes only through
                                    // onResume.
                                    iData = mExpandAdapter.getData(groupPosition, childPosition);
                                    Intent intent = new Intent();
                                    intent.setClass(ManageItem.this, AItem.class);
                                    intent.putExtra("item_mode", 1);
                                    intent.putExtra("item_mid", iData.nMid);
                                    intent.putExtra("item_from", 0);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ManageItem.this, "請注意權限!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case 1: // 刪除單品筆
                            // Same guard as the batch delete. In INVOICE grouping slot 1 is
                            // dashed, so nothing happens there.
                            if (PSWD == 1||menu_U[mGroupMode][which].indexOf("----")>=0) {

                            }else {
                                DialogUtilis.showDialog(ManageItem.this, "確定刪除?", -1,
                                        new String[]{"取消", "刪除"}, new IDialog() {
                                            @Override
                                            public void onDialogFinish(int which, String pwd) {
                                                switch (which) {
                                                    case 1:
                                                        try {
                                                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                                                            SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                                            // Deletes by goods number, batch and MID together,
                                                            // plus the current state filter, so a row outside
                                                            // the chosen state is not removed.
                                                            String delSQL = "delete from qdetail where GOODSNO=? and  BATCH=? and MID=?";
                                                            delSQL += getStates(0);
                                                            db.execSQL(delSQL, new Object[]{sqlArg(iData.GoodsNo), sqlArg(iData.batch), sqlArg(iData.nMid)});

                                                            Toast.makeText(ManageItem.this, "刪除資料成功", Toast.LENGTH_SHORT).show();

                                                            db.close();
                                                            getGroupData(ManageItem.this, mStartDay, mEndDay, null, null);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                            }
                            break;
                        // Outside INVOICE grouping, this uploads one goods number: in batch mode
                        // it sets batch to the child's batch and opens MakeTransDetail with
                        // make_user set to the goods number and make_01 set to 1. In INVOICE
                        // grouping it prepares the receiving grid instead.
                        case 2:  // 單筆傳雲端 / 裝箱到貨
                        {
                            if(mGroupMode != GroupMode.INVOICE) {
                                if (mMode == 100 && batch != null && batch.length() > 0) {

                                    if (isPass > 5 || isPass == 3 || isPass == 4) {
                                        ProgressDialog mProgress;

                                        mProgress = new ProgressDialog(ManageItem.this);
                                        mProgress.setCancelable(true);
                                        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Service:0900000000客服");
                                        mProgress.show();
                                        break;
                                    }

                                    iData = mExpandAdapter.getData(groupPosition, childPosition);

                                    batch = iData.batch;
                                    if (iData.GoodsNo != null && iData.GoodsNo.length() > 0) {
                                        Toast.makeText(ManageItem.this, "單品上傳雲端!!", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.setClass(ManageItem.this, MakeTransDetail.class);
                                        intent.putExtra("make_batch", batch);
                                        intent.putExtra("make_mode", 0);
                                        intent.putExtra("make_kind", 0);
                                        intent.putExtra("make_user", iData.GoodsNo);
                                        intent.putExtra("make_01", 1);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            }
                            // Reloads the child's qdetail row by MID with the state filter. The
                            // grid is built from INLIST with one row per colour name, split on
                            // full-width commas, and one cell per size.
                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                            SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                            batch = iData.batch;
                            String sqlSQL = "select * from qdetail where MID='" + iData.nMid + "'";
                            sqlSQL += getStates(0);
                            Cursor cs = db.rawQuery(sqlSQL, null);
                            if (cs.getCount() > 0) {
                                cs.moveToFirst();

                                iData = DBUtil.CItem.parseData(cs, true);
                                String TSIZE = cs.getString(cs.getColumnIndex("SIZE"));
                                String TCOLOR = cs.getString(cs.getColumnIndex("COLOR"));
                                String TCOLORNO = cs.getString(cs.getColumnIndex("COLORNO"));
                                String TINLIST = cs.getString(cs.getColumnIndex("INLIST"));
                                String[] InListC = TINLIST.split("，");

                                String[] Asize = TSIZE.split(",");
                                String[] Acolor = TCOLOR.split("，");
                                String[] Acolorno = TCOLORNO.split("，");

                                String[] Inlist;
                                int[][] aList = new int[Acolor.length][Asize.length];
                                // Oinlist is recreated in the same shape. It is filled with the
                                // final grid below and compared again in onActivityResult.
                                Oinlist = new int[Acolor.length][Asize.length];
                                for (int xx = 0; xx < Acolor.length; xx++) {
                                    Inlist = InListC[xx].split(",");
                                    for (int xy = 0; xy < Asize.length; xy++) {
                                        aList[xx][xy] = Utilis.toInt(Inlist[xy]);
                                    }
                                }
                                Cursor csh;
                                Cursor csi;
                                // An unconfirmed QKIND 10 header whose EMPNAME is this batch marks
                                // an open receipt. Its number and date are reused, isNew becomes
                                // 0, and grid cells are overwritten with the quantities already on
                                // that form for this goods.
                                csh = db.rawQuery("select * from qhead where EMPNAME=? and ISCONFIRM<>'Y' and QKIND='10'", new String[]{sqlArg(iData.batch)});
                                if (csh.getCount() > 0) {
                                    csh.moveToFirst();
                                    msFno = csh.getString(csh.getColumnIndex("FORMNO"));
                                    msFdate = csh.getString(csh.getColumnIndex("FORMDATE"));

                                    isNew = 0;
                                    csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where FORMNO=? and ISCONFIRM<>'Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE order by COLOR,SIZE", new String[]{sqlArg(msFno), sqlArg(iData.GoodsNo)});
                                    if (csi.getCount() > 0) {
                                        while (csi.moveToNext()) {
                                            for (int xx = 0; xx < Acolor.length; xx++) {
                                                for (int xy = 0; xy < Asize.length; xy++) {
                                                    // Cells match on colour code and size, ignoring
                                                    // case. A qitems row with a code or size not in the
                                                    // lists is ignored.
                                                    if (csi.getString(0).equalsIgnoreCase(Acolorno[xx]) &&
                                                            csi.getString(1).equalsIgnoreCase(Asize[xy])) {
                                                        aList[xx][xy] = csi.getInt(2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    csi.close();

                                } else {
                                    isNew = 1;
                                }
                                csh.close();
                                // Confirmed receipts of this batch and goods are then subtracted.
                                // With no open form, 10 ordered of code 01 size M and 4 already
                                // confirmed leave 6 in that cell.
                                csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where HANDNO=? and ISCONFIRM='Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE", new String[]{sqlArg(iData.batch), sqlArg(iData.GoodsNo)});
                                if (csi.getCount() > 0) {
                                    while (csi.moveToNext()) {
                                        for (int xx = 0; xx < Acolor.length; xx++) {
                                            for (int xy = 0; xy < Asize.length; xy++) {
                                                if (csi.getString(0).equalsIgnoreCase(Acolorno[xx]) &&
                                                        csi.getString(1).equalsIgnoreCase(Asize[xy])) {
                                                    aList[xx][xy] -= csi.getInt(2);
                                                }
                                            }
                                        }
                                    }
                                }
                                csi.close();

                                // Writes the grid back in INLIST form, with sizes joined by ASCII
                                // commas and colours by full-width commas. {{6,2},{0,3}} becomes
                                // "6,2，0,3", and Oinlist receives the same values.
                                StringBuffer AlistA = new StringBuffer();
                                for (int xx = 0; xx < Acolor.length; xx++) {
                                    Inlist = InListC[xx].split(",");
                                    AlistA.append(String.valueOf(aList[xx][0]));
                                    Oinlist[xx][0] = aList[xx][0];
                                    for (int xy = 1; xy < Asize.length; xy++) {
                                        AlistA.append(",").append(String.valueOf(aList[xx][xy]));
                                        Oinlist[xx][xy] = aList[xx][xy];
                                    }
                                    AlistA.append("，");
                                }
                                // The trailing full-width comma is cut at lastIndexOf. split
                                // always returns at least one colour, so the separator is present.
                                String TINLIST1 = AlistA.toString().substring(0, AlistA.lastIndexOf("，"));

                                Intent intent = new Intent();
                                intent.putExtra("mid", iData.nMid);
                                intent.putExtra("batch", String.valueOf(iData.GoodsNo));
                                intent.putExtra("item_mode", 5);
                                intent.putExtra("unit", iData.nUnit);

                                intent.putExtra("cong", 0);
                                intent.putExtra("size", TSIZE);
                                intent.putExtra("colorno", TCOLORNO);
                                intent.putExtra("color", TCOLOR);
                                intent.putExtra("countlist", TINLIST1);
                                intent.putExtra("mkind", "10");

                                // unitprice comes from the row's P0 and the discount is fixed at
                                // 100. The screen is started for RESULT_AINCOME, so
                                // onActivityResult writes the receipt.
                                intent.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                                intent.putExtra("discount", 100.0);

                                if (isOnkey == 1)
                                    intent.setClass(ManageItem.this, AIncomePc.class);
                                else
                                    intent.setClass(ManageItem.this, AIncome.class);
                                startActivityForResult(intent, RESULT_AINCOME);
                            }
                            db.close();
                            cs.close();
                        }
                            break;
                        // GalleryPic carries the batch and goods number joined by a comma. Slot 3
                        // is not dashed in any grouping, so this runs in all of them.
                        case 3: {//瀏覽附圖
                            if(menu_U[mGroupMode][which].indexOf("----")<0) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                bundle.putString("GalleryPic", iData.batch + "," + iData.GoodsNo);
                                intent.setClass(ManageItem.this, GalleryViewPic.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        break;
                        // Opens the receiving screen in item_mode 3 with the row's stored INLIST
                        // unchanged. It is not started for a result, so nothing is written back
                        // here.
                        case 4: { //補印條碼
                            if(menu_U[mGroupMode][which].indexOf("----")<0) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                String SQL = "select * from qdetail where MID='" + iData.nMid + "'";
                                Cursor cs = db.rawQuery(SQL, null);
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();

                                    Intent intent = new Intent();
                                    intent.putExtra("mid", iData.nMid);
                                    intent.putExtra("batch", cs.getString(cs.getColumnIndex("GOODSNO")));
                                    intent.putExtra("item_mode", 3);
                                    intent.putExtra("cong", 0);

                                    intent.putExtra("unit", iData.nUnit);
                                    intent.putExtra("size", cs.getString(cs.getColumnIndex("SIZE")));
                                    intent.putExtra("colorno", cs.getString(cs.getColumnIndex("COLORNO")));
                                    intent.putExtra("color", cs.getString(cs.getColumnIndex("COLOR")));
                                    intent.putExtra("countlist", cs.getString(cs.getColumnIndex("INLIST")));
                                    intent.putExtra("mkind", "10");

                                    intent.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                                    intent.putExtra("discount", 100.0);

                                    if (isOnkey == 1)
                                        intent.setClass(ManageItem.this, AIncomePc.class);
                                    else
                                        intent.setClass(ManageItem.this, AIncome.class);
                                    startActivity(intent);
                                }
                                db.close();
                                cs.close();
                            }
                            break;
                        }
                        // In INVOICE grouping this is store distribution and repeats the grid
                        // preparation of case 2. When no open form exists, confirmed quantities
                        // are subtracted only if a confirmed header for the batch exists. Other
                        // groupings open the web gallery.
                        case 5: // 門市配貨 / 網頁附圖
                            if (mGroupMode == GroupMode.INVOICE) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                SQLiteDatabase db = Utilis.getDB(ManageItem.this);
                                batch = iData.batch;
                                String sqlSQL = "select * from qdetail where MID='" + iData.nMid + "'";
                                sqlSQL += getStates(0);
                                Cursor cs = db.rawQuery(sqlSQL, null);
                                if (cs.getCount() > 0) {
                                    cs.moveToFirst();

                                    iData = DBUtil.CItem.parseData(cs, true);
                                    String TSIZE = cs.getString(cs.getColumnIndex("SIZE"));
                                    String TCOLOR = cs.getString(cs.getColumnIndex("COLOR"));
                                    String TCOLORNO = cs.getString(cs.getColumnIndex("COLORNO"));
                                    String TINLIST = cs.getString(cs.getColumnIndex("INLIST"));
                                    String[] InListC = TINLIST.split("，");

                                    String[] Asize = TSIZE.split(",");
                                    String[] Acolor = TCOLOR.split("，");
                                    String[] Acolorno = TCOLORNO.split("，");

                                    String[] Inlist;
                                    int[][] aList = new int[Acolor.length][Asize.length];
                                    Oinlist = new int[Acolor.length][Asize.length];
                                    for (int xx = 0; xx < Acolor.length; xx++) {
                                        Inlist = InListC[xx].split(",");
                                        for (int xy = 0; xy < Asize.length; xy++) {
                                            aList[xx][xy] = Utilis.toInt(Inlist[xy]);
                                        }
                                    }
                                    Cursor csh;
                                    Cursor csi;
                                    csh = db.rawQuery("select * from qhead where EMPNAME=? and ISCONFIRM<>'Y' and QKIND='10'", new String[]{sqlArg(iData.batch)});
                                    if (csh.getCount() > 0) {
                                        csh.moveToFirst();
                                        msFno = csh.getString(csh.getColumnIndex("FORMNO"));
                                        msFdate = csh.getString(csh.getColumnIndex("FORMDATE"));

                                        isNew = 0;
                                        csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where FORMNO=? and ISCONFIRM<>'Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE order by COLOR,SIZE", new String[]{sqlArg(msFno), sqlArg(iData.GoodsNo)});
                                        if (csi.getCount() > 0) {
                                            while (csi.moveToNext()) {
                                                for (int xx = 0; xx < Acolor.length; xx++) {
                                                    for (int xy = 0; xy < Asize.length; xy++) {
                                                        if (csi.getString(0).equalsIgnoreCase(Acolorno[xx]) &&
                                                                csi.getString(1).equalsIgnoreCase(Asize[xy])) {
                                                            aList[xx][xy] = csi.getInt(2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        csi.close();

                                    } else {
                                        isNew = 1;
                                        // Looks for a confirmed header of the batch before
                                        // subtracting confirmed lines.
                                        csh = db.rawQuery("select * from qhead where EMPNAME=? and ISCONFIRM='Y' and QKIND='10'", new String[]{sqlArg(iData.batch)});
                                        if (csh.getCount() > 0) {
                                            csi = db.rawQuery("select COLOR,SIZE,sum(UNIT10) from qitems where HANDNO=? and ISCONFIRM='Y' and GOODSNO=? and QKIND='10' group by COLOR,SIZE", new String[]{sqlArg(iData.batch), sqlArg(iData.GoodsNo)});
                                            if (csi.getCount() > 0) {
                                                while (csi.moveToNext()) {
                                                    for (int xx = 0; xx < Acolor.length; xx++) {
                                                        for (int xy = 0; xy < Asize.length; xy++) {
                                                            if (csi.getString(0).equalsIgnoreCase(Acolorno[xx]) &&
                                                                    csi.getString(1).equalsIgnoreCase(Asize[xy])) {
                                                                aList[xx][xy] -= csi.getInt(2);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            csi.close();
                                        }
                                    }
                                    csh.close();

                                    StringBuffer AlistA = new StringBuffer();
                                    for (int xx = 0; xx < Acolor.length; xx++) {
                                        Inlist = InListC[xx].split(",");
                                        AlistA.append(String.valueOf(aList[xx][0]));
                                        Oinlist[xx][0] = aList[xx][0];
                                        for (int xy = 1; xy < Asize.length; xy++) {
                                            AlistA.append(",").append(String.valueOf(aList[xx][xy]));
                                            Oinlist[xx][xy] = aList[xx][xy];
                                        }
                                        AlistA.append("，");
                                    }
                                    // Same serialisation as case 2. The trimmed text is what the
                                    // receiving screen shows as the editable quantities.
                                    String TINLIST1 = AlistA.toString().substring(0, AlistA.lastIndexOf("，"));

                                    Intent intent = new Intent();
                                    intent.putExtra("mid", iData.nMid);
                                    intent.putExtra("batch", String.valueOf(iData.GoodsNo));
                                    intent.putExtra("item_mode", 5);
                                    intent.putExtra("cong", 0);
                                    intent.putExtra("unit", iData.nUnit);
                                    intent.putExtra("size", TSIZE);
                                    intent.putExtra("colorno", TCOLORNO);
                                    intent.putExtra("color", TCOLOR);
                                    intent.putExtra("countlist", TINLIST1);
                                    intent.putExtra("mkind", "10");

                                    intent.putExtra("unitprice", cs.getDouble(cs.getColumnIndex("P0")));
                                    intent.putExtra("discount", 100.0);

                                    if (isOnkey == 1)
                                        intent.setClass(ManageItem.this, AIncomePc.class);
                                    else
                                        intent.setClass(ManageItem.this, AIncome.class);
                                    startActivityForResult(intent, RESULT_AINCOME);
                                    db.close();
                                    cs.close();
                                }
                                break;
                            }
                            // The web gallery opens only with internet access and a non-zero
                            // of_line. Otherwise the choice does nothing.
                            if (Utilis.haveInternet(ManageItem.this) && of_line != 0) {
                                iData = mExpandAdapter.getData(groupPosition, childPosition);
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                bundle.putString("GalleryChild", iData.GoodsNo + ",0,0");
                                intent.setClass(ManageItem.this, GalleryViewWeb.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            break;

                        // Opens GalleryViewO for the goods with the SQL fragment " and GOODSNO='…'
                        // " in GalleryASK, QKIND 30 for the main department or 31 when nPart is 1,
                        // and mode 1.
                        case 6:    //預購留貨清單
                        {
                            iData = mExpandAdapter.getData(groupPosition, childPosition);

                            Intent intent = new Intent();
                            intent.putExtra("GalleryUser","");
                            intent.putExtra("GalleryGoods",iData.GoodsNo);
                            intent.putExtra("GalleryDept", Utilis.getIni(ManageItem.this,"SYS","DEPT",1));
                            intent.putExtra("GalleryASK"," and GOODSNO='" + iData.GoodsNo + "' ");
                            intent.putExtra("FormNo","");

                            if(nPart == 0)
                            {
                                intent.putExtra("GalleryQKIND","30");
                            }else {
                                intent.putExtra("GalleryQKIND", "31");
                            }
                            intent.putExtra("GalleryMode",1);
                            intent.setClass(ManageItem.this, GalleryViewO.class);
                            startActivityForResult(intent,RESULT_GALLERYO);
                        }
                        break;

                        // Reachable only outside INVOICE grouping, because the shift above moves
                        // INVOICE choices past it. The registration guard runs before the child is
                        // read.
                        case 7:
                            if(isPass>5||isPass==3||isPass==4) {
                                ProgressDialog mProgress;

                                mProgress = new ProgressDialog(ManageItem.this);
                                mProgress.setCancelable(true);
                                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Service:0900000000客服");
                                mProgress.show();
                                break;
                            }
                            iData = mExpandAdapter.getData(groupPosition, childPosition);

                            // Opens the receiving screen in item_mode 1 with the child's own size,
                            // colour and count lists, only when it has a goods number, a positive
                            // type and a batch. It is not started for a result.
                            if (iData.GoodsNo != null&&iData.GoodsNo.length()>0&&iData.nGoodsType>0 &&iData.batch!=null&&iData.batch.length()>0) {
                                Intent intent = new Intent();
                                intent.putExtra("mid", iData.nMid);
                                intent.putExtra("batch", iData.GoodsNo);
                                intent.putExtra("item_mode", 1);

                                intent.putExtra("cong", 0);
                                intent.putExtra("unit", iData.nUnit);
                                intent.putExtra("size", iData.mSizes);
                                intent.putExtra("colorno", iData.mColorsNo);
                                intent.putExtra("color", iData.mColors);
                                intent.putExtra("countlist", iData.mCountList);
                                intent.putExtra("mkind", "10");

                                intent.putExtra("unitprice", iData.dP0);
                                intent.putExtra("discount", 100.0);

                                if (isOnkey == 1)
                                    intent.setClass(ManageItem.this, AIncomePc.class);
                                else
                                    intent.setClass(ManageItem.this, AIncome.class);
                                startActivity(intent);
                            }
                            break;

                        // Opens the stock table for the child's goods number, when one is set.
                        case 8:
                            iData = mExpandAdapter.getData(groupPosition, childPosition);
                            if (iData.GoodsNo != null && iData.GoodsNo.length() > 0) {
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent();
                                // GalleryChild quotes the goods number in single quotes, followed
                                // by ";0;1", for GalleryViewS.
                                bundle.putString("GalleryChild", "'" + iData.GoodsNo + "';0;1");
                                intent.setClass(ManageItem.this, GalleryViewS.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            // Returning false leaves the click unhandled, while the menu has already been shown
            // above.
            return false;
        }
    }

    /**
     * 搜尋項次之物件
     */
    class GroupData {
        /**
         * search is reused as the key in the per-group queries and by the long-press menu. The
         * display strings are filled by the loaders and shown unchanged by getGroupView.
         */
        public String search; // 搜尋條件字串

        public String strText0; // 顯示Text字串
        public String strText1; // 顯示Text字串
        public String strText2; // 顯示Text字串
        public String strTot1; // 顯示Text字串
        public String strMoney; // 顯示Text字串
        public String strOriMoney; // 顯示Text字串
        /**
         * Name passed to Utilis.getResourceImage. A null or empty value shows the store icon.
         */
        public String strPic; // 顯示Picture
    }

    /**
     * Expandable adapter over parallel group and child lists. Both loaders replace its data
     * through setData, and the click handlers read children back with getData.
     */
    class  ExpandItemAdapter  extends  BaseExpandableListAdapter {

        /**
         * Created in the constructor, while getChildView loads thumbnails through
         * Utilis.getLimitBitmap.
         */
        private AsyncImageFileLoader asyncImageFileLoader;

        /**
         * Parallel lists: childs.get(i) holds the children of groups.get(i). setData replaces both
         * together.
         */
        LinkedList<GroupData> groups = new LinkedList<GroupData>();
        LinkedList<List<ItemData>> childs = new LinkedList<List<ItemData>>();
        /**
         * Context used to reach the layout inflater service when rows are built.
         */
        private Context context ;

        public ExpandItemAdapter (Context context) {

            this.context = context;
            asyncImageFileLoader = new AsyncImageFileLoader();
        }

        /**
         * 設定更新資料用
         */
        public void setData(LinkedList<GroupData> mGroupDatas , LinkedList<List<ItemData>> mChildsDatas) {
            // Clears the old lists before taking the new ones. The loaders always pass freshly
            // built lists, so clearing never empties the data being installed, but passing the
            // current lists back in would empty them.
            if(groups != null)
                groups.clear();
            if(childs != null)
                childs.clear();
            groups = mGroupDatas;
            childs = mChildsDatas;
        }

        /**
         * 取得子項次資料
         */
        public ItemData getData(int groupPosition ,int childPosition) {
            // Positions come from the click event. A position outside the lists throws
            // IndexOutOfBoundsException.
            return childs.get(groupPosition).get(childPosition);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions and hasStableIds returns false, so the list view does not
            // rely on them across reloads.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,///< 位置
                                 boolean isLastChild,///< 是否為最後一個Child
                                 View convertView,///< Reuse View
                                 ViewGroup parent)///< 父元件
        {
            View view = convertView;
            ViewHolder holder;

            // Requires a child list at groupPosition. The loaders add one for every group that
            // returned detail rows.
            ItemData data = childs.get(groupPosition).get(childPosition);
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 測試Reuse 是否需要建立新的ListView
            if (view == null) {
                // Inflated without a parent and tagged with a ViewHolder, so recycled rows skip
                // the view lookups.
                view = infalInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.imageItem = (ImageView) view.findViewById(R.id.img_pic);
                holder.textGoodsNo = (TextView) view.findViewById(R.id.text_goodsno);
                holder.textImpo = (TextView) view.findViewById(R.id.text_impo);
                holder.textName = (TextView) view.findViewById(R.id.text_name);
                holder.textNumber = (TextView)view.findViewById(R.id.text_number);
                holder.textMoney = (TextView) view.findViewById(R.id.text_money);
                holder.textCountry = (TextView)view.findViewById(R.id.text_country);
                holder.textCompany = (TextView)view.findViewById(R.id.text_company);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DecimalFormat   myformat   =   new   DecimalFormat("0.00");

            // The thumbnail is decoded on every bind through Utilis.getLimitBitmap at 80 by 80.
            holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.pic1,80,80));
            holder.textName.setText(data.goodsname);
            holder.textGoodsNo.setText(data.GoodsNo);
            // INVOICE children show ordered, received (pic2) and outstanding (supply) counts set
            // by the loaders. Other groupings show the total count, the amount as count times P1
            // (3 × 250.5 = $751.50) and the supplier.
            if(mGroupMode != GroupMode.INVOICE) {
                holder.textImpo.setText("總件數 " + data.nTotalCount);
                holder.textMoney.setText(" $" + myformat.format(data.nTotalCount * data.dP1));
                holder.textCompany.setText(data.supply);
            }else
            {
                holder.textImpo.setText("本訂:" + data.nTotalCount);
                holder.textMoney.setText("已到:" + data.pic2);
                holder.textCompany.setText("未到:" + data.supply);
            }
            holder.textCountry.setText(data.country);
            holder.textNumber.setText(data.sourceNo);
            // PSWD is set once at construction, so a recycled view hidden here never needs to be
            // made visible again.
            if(PSWD != 0)
            {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textCountry.setVisibility(View.INVISIBLE);
                holder.textCompany.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Requires a child list for each group index, in the same order as groups.
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition,///< 位置
                                 boolean isExpanded,///< 是否已被展開
                                 View convertView,///< Reuse View
                                 ViewGroup parent)//< 父元件
        {
            // Group rows use their own holder type, because their layout differs from that of
            // child rows.
            View view = convertView;
            GroupViewHolder holder;
            GroupData data = groups.get(groupPosition);
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 測試Reuse 是否需要建立新的ListView
            if (view == null) {
                // Inflated from the group layout and tagged with a GroupViewHolder for reuse.
                view = infalInflater.inflate(R.layout.elist_group, null);
                holder = new GroupViewHolder();
                holder.imageIcon = (ImageView) view.findViewById(R.id.img_icon);
                holder.text0 = (TextView) view.findViewById(R.id.text0);
                holder.text1 = (TextView) view.findViewById(R.id.text1);
                holder.text2 = (TextView) view.findViewById(R.id.text2);
                holder.textMoney = (TextView) view.findViewById(R.id.textMoney);
                holder.textOriMoney = (TextView) view.findViewById(R.id.textOriMoney);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }
            // The icon is hidden in NUMBER grouping and shown otherwise. A failure to load the
            // resource is printed and leaves whatever image the recycled view had.
            if(mGroupMode == GroupMode.NUMBER) {
                // 設定商品圖示
                holder.imageIcon.setVisibility(View.GONE);

            }else
            {
                holder.imageIcon.setVisibility(View.VISIBLE);
                try {

                    if (data.strPic != null && data.strPic.length() > 0) {
                        holder.imageIcon.setImageDrawable(Utilis
                                .getResourceImage(ManageItem.this, data.strPic));
                    } else {
                        // 預設圖案
                        holder.imageIcon.setImageResource(R.drawable.icon_store);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 設定顯示文字
            switch(mGroupMode)
            {
                case GroupMode.NUMBER:
                    // Only NUMBER grouping prefixes the text with the batch label, while the other
                    // groupings show the name as loaded.
                    holder.text1.setText("批號 : " + data.strText1);
                    break;
                case GroupMode.CATEGORY:
                    holder.text1.setText(data.strText1);
                    break;
                case GroupMode.COMPANY:
                    holder.text1.setText(data.strText1);
                    break;
                case GroupMode.INVOICE:
                    holder.text1.setText(data.strText1);
                    break;
            }
            // strText0 is null in NUMBER and CATEGORY grouping, and setText then shows an empty
            // line.
            holder.text0.setText(data.strText0);
            holder.text2.setText(data.strTot1);
            holder.textOriMoney.setText(data.strOriMoney);
            holder.textMoney.setText(data.strMoney);
            // A non-zero PSWD hides both money lines of the header.
            if(PSWD != 0)
            {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textOriMoney.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            // False because ids are positions that change when setData installs new lists.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to fire.
            return true;
        }

        /**
         * Caches the child row's views after the first inflation.
         */
        private class ViewHolder {
            ImageView imageItem;
            TextView textGoodsNo;
            TextView textImpo;
            TextView textName;
            TextView textMoney;
            TextView textNumber;
            TextView textCountry;
            TextView textCompany;
        }

        /**
         * Caches the group row's views after the first inflation.
         */
        private class GroupViewHolder {
            ImageView imageIcon;
            TextView  text1;
            TextView  text0;
            TextView  text2;
            TextView  textMoney;
            TextView  textOriMoney;
        }
    }

    /**
     * Flat-list adapter over mList. getItem returns null and getItemId returns 0, so callers can
     * only work with positions.
     */
    class ItemAdapter extends BaseAdapter  {
        private LayoutInflater mInflater;

        public ItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows mList, so the list shows nothing while mList is empty.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches the flat row's views so that convertView reuse skips findViewById.
         */
        private class ViewHolder {
            ImageView imageItem;
            TextView textGoodsNo;
            TextView textImpo;
            TextView textName;
            TextView textMoney;
            TextView textNumber;
            TextView textCountry;
            TextView textCompany;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Same reuse pattern as getChildView, with the holder stored in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);

                holder = new ViewHolder();
                holder.imageItem = (ImageView) convertView
                        .findViewById(R.id.img_pic);
                holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_goodsno);
                holder.textImpo = (TextView) convertView.findViewById(R.id.text_impo);
                holder.textName = (TextView) convertView.findViewById(R.id.text_name);
                holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
                holder.textNumber = (TextView)convertView.findViewById(R.id.text_number);
                holder.textCountry = (TextView)convertView.findViewById(R.id.text_country);
                holder.textCompany = (TextView)convertView.findViewById(R.id.text_company);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DecimalFormat   myformat   =   new   DecimalFormat("0.00");
            // Each bind stores the row in the shared iData field, so scrolling changes what later
            // handlers read from it.
            iData = mList.get(position);
            // Uses Utilis.getSmallPic here instead of the 80 by 80 Utilis.getLimitBitmap used for
            // child rows.
            holder.imageItem.setImageBitmap(Utilis.getSmallPic(iData.pic1));
            holder.textGoodsNo.setText(iData.GoodsNo);
            if(mGroupMode != GroupMode.INVOICE) {
                holder.textImpo.setText("總件數 " + iData.nTotalCount);
                holder.textMoney.setText(" $ " + myformat.format(iData.nTotalCount * iData.dP1));

            }else
            {
                holder.textImpo.setText("本訂:" + iData.nTotalCount);
                // INVOICE rows show count times P1 after the arrived label, without the
                // two-decimal format.
                holder.textMoney.setText(" 已到 " + iData.nTotalCount * iData.dP1);
            }
            holder.textName.setText(iData.goodsname);
            holder.textCountry.setText(iData.country);
            holder.textCompany.setText(iData.supply);
            holder.textNumber.setText(iData.sourceNo);

            // Same PSWD rule as the expandable adapter: non-zero hides money, country and
            // supplier.
            if(PSWD != 0)
            {
                holder.textMoney.setVisibility(View.INVISIBLE);
                holder.textCountry.setVisibility(View.INVISIBLE);
                holder.textCompany.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
