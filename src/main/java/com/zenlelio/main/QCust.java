/*
 * Lets the user add or edit one customer-style record in the local qcust table, choosing between
 * the two modes from the "qcust_mode" intent extra. onCreate reads intent extras and settings,
 * fills the country, bank and trade spinners, then either loads the matching row into the form or
 * clears the form through ini. The save, save-and-new and exit controls go through savedata, which
 * builds a ContentValues from the form, updates or inserts the row, and sets the exit and modify
 * flags. The callers check those flags before they return the key with setResult. The camera,
 * gallery and speech buttons start other activities, and onActivityResult handles what they send
 * back. It writes image files at the path held in edpic, and savedata later stores that path as
 * PIC. Shared fields such as mCustno, tCustno, eddeptno, edpic and exit carry state between these
 * steps, so savedata must run before exit is read.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.DefaultData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * @brief QCust is customer detailed information,it is management of transaction
 * related data,do modify and save by combobox in QCust
 */
@SuppressWarnings({"deprecation", "WeakerAccess", "FieldCanBeLocal", "SetTextI18n", "RedundantSuppression"})
public class QCust extends Activity {

    final static public String IMAGE_UNSPECIFIED = "image/*";
    final static public int NONE = 0;
    // Request codes passed to startActivityForResult and matched again in onActivityResult:
    // PHOTOZOOM tags the gallery pick, PHOTOHRAPH the camera capture and
    // VOICE_RECOGNITION_REQUEST_CODE the speech request.
    final static public int PHOTOZOOM = 2; // /< Pick from gallery
    final static public int PHOTORESOULT = 3;
    final static public int VOICE_RECOGNITION_REQUEST_CODE = 4104; // /< Speech
    final static public int PHOTOHRAPH = 1009; // /< Camera
    // Fallback rotation that exifToDegrees returns for any orientation other than 3, 6 or 8.
    // onCreate sets it from backout[7], and because it is static every instance shares the last
    // value set.
    private static int nPicDegree = 0;
    // Rotation last derived from EXIF in onActivityResult and applied to the photo matrix.
    private int rotationInDegrees = 0;
    // Settings value split on the "!&!" separator and read while the Activity object is
    // constructed. onCreate reads entries 0, 7 and 8, so the setting needs at least nine entries
    // or an ArrayIndexOutOfBoundsException is thrown.
    private final String[] backout = Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
    // Labels for the trade spinner. savedata stores the selected position, not the label, as
    // TRADETYPE.
    private final String[] tradeStr = Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
    final Calendar cld = Calendar.getInstance();
    EditText edCustname;
    EditText edCustno;
    int edCountry;
    Bitmap bmp;
    ImageView imageViewFlag;
    Bitmap mBitmap = null;
    // Directory for captured and picked photos, built from the external storage root plus a
    // settings value. eventImgCapture and the gallery branch of onActivityResult create it on
    // demand with mkdirs.
    final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + Utilis.getIni(this, "SYS", "YEAR", 8);
    // File Uri handed to the camera as EXTRA_OUTPUT; onActivityResult reads its path back to find
    // the captured image.
    Uri mImageCaptureUri = null;
    EditText edla;
    EditText edlo;
    EditText edmobil;
    EditText edemail;
    EditText edmsn;
    EditText edadd;
    EditText edbirthday;
    EditText edps;
    EditText eddiscount;
    // Starts as backout[0] read as an int, then onCreate turns it into a trade spinner index: 5
    // when nonzero, 3 when zero, and 4 whenever backout[8] is "2".
    int defTrade = Utilis.toInt(backout[0]);
    private Spinner mySpinnerCountry;
    private Spinner mySpinnerBank;
    private Spinner mySpinnerTrade;
    private ArrayAdapter<String> cnItem;
    private ArrayAdapter<String> bkItem;
    private ArrayAdapter<String> tradeItem;
    // Kind labels used in the title; index (nKind / 10) - 1 picks the label, so nKind 30 selects
    // pKind[2].
    String[] pKind = Utilis.getIni(this, "SYS", "CKIND", 9).split("!&!");
    // Set to 1 by savedata only after a row is written. The save and save-and-new buttons test it
    // to decide whether to leave the screen or clear the form.
    int exit = 0;
    // QCustMode value taken from the intent; it decides whether savedata updates or inserts.
    int mMode = 1;
    // Creation date and time shown as defaults and replaced by the stored values in EDIT mode.
    // savedata writes the current time instead of these fields.
    String edcreatedate = DateUtil.getCurrentDate(); // /< data
    // Keeps characters 2 through 13 of the system time string, 12 characters in all.
    String edcreatetime = DateUtil.getSystemTime().substring(2, 14);// /< time
    String eddeptno = ""; // /< dept no
    String edempid = ""; // /< emp
    // aPart is 1 when the two DEPT settings differ, and bPart is 1 when the BACKOUT setting is
    // "1". Together with nKind == 30 they decide whether keys carry the department prefix.
    int aPart = 0;
    int bPart = 0;
    // String form of nKind, written to the TR column.
    String mKind = "30";
    int nKind = 0;
    // mCustno holds the key as stored in the table, possibly with the department prefix. tCustno
    // holds the key as shown in the edCustno field, without that prefix.
    String mCustno = "";
    String tCustno = "";
    String edgmail = "";
    int edbankno = 0;
    String edbankname = "";
    String edstate = "1";
    // Photo path saved as PIC. ini, the camera and the gallery set it, and EDIT mode loads it.
    // savedata replaces it with a default path when the file does not exist.
    String edpic = "";
    // C, M and S flag columns are loaded in EDIT mode and written back unchanged, except S2, which
    // savedata takes from the state radio group.
    String edc1 = "1";
    String edc2 = "0";
    String edc3 = "0";
    String edm1 = "1";
    String edm2 = "0";
    String edm3 = "0";
    String eds1 = "1";
    String eds2 = "0";
    String eds3 = "0";
    // Returned to the caller as "qcust_modify"; savedata sets it to 1 once a row has been written.
    int modify = 0;
    ImageButton mImage;
    Button mButton2;
    Button mButton3;
    Button mButton4;
    Button mButton5;
    Button mButton6;
    ImageView OutPhoto = null;
    /**
     * @brief country id
     */
    private ArrayList<Integer> mCountryIdList = new ArrayList<>();
    /**
     * @brief country name String
     */
    private ArrayList<String> mCountryList = new ArrayList<>();
    /**
     * @brief country icon String
     */
    private ArrayList<String> mCountryIcon = new ArrayList<>();
    /**
     * @brief Account Information List
     */
    private LinkedList<ManageAccount.AccountData> mAccountList = null;
    /**
     * @brief Default Information
     */
    private DefaultData mDefaultData = null;
    /**
     * @brief bank name String array
     */
    private String[] mAccount;
    /**
     * @brief bank id array
     */
    private int[] mAccountid;
    // Handles both exit dialogs. Item 0 returns the current key to the caller without calling
    // savedata, so unsaved edits are dropped and modify reports only earlier saves. Item 1 just
    // stays on the screen.
    private DialogInterface.OnClickListener mListener1 = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case 0: {
                    exit = 1;
                    Intent intentS = new Intent();
                    tCustno = DBCloud.chkStrB(edCustno.getText().toString().trim());
                    // Rebuilds the stored key from the typed one by the same rule as savedata. For
                    // kind 30 with the prefix rules active, the department is prefixed unless it
                    // already appears past index 0; for example, dept "A1" and typed "007" give
                    // "A1007".
                    if (nKind == 30 && bPart == 1) {
                        if (aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))) {
                            if (tCustno.indexOf(eddeptno) > 0) {
                                mCustno = tCustno;
                            } else {
                                mCustno = eddeptno + tCustno;
                            }
                        } else {
                            mCustno = tCustno;
                        }
                    } else {
                        mCustno = tCustno;
                    }
                    // The caller reads the key and the modify flag from these extras after
                    // RESULT_OK.
                    intentS.putExtra("qcust_key", mCustno);
                    intentS.putExtra("qcust_modify", modify);
                    setResult(RESULT_OK, intentS);
                    finish();
                    break;
                }
                case 1:
                    exit = 0;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 將 EXIF 方向值轉成旋轉角度
     * @param pixel1 EXIF 方向值
     */
    private static int exifToDegrees(int pixel1) {
        // Maps the EXIF orientation value to degrees: 6 gives 90, 3 gives 180 and 8 gives 270.
        // Every other value, including 1 (normal) and the mirrored orientations, returns
        // nPicDegree, so a nonzero setting also rotates photos that are already upright.
        int pixel2 = pixel1;

        if (pixel2 == 6) {
            pixel2 = 90;
        } else if (pixel2 == 3) {
            pixel2 = 180;
        } else if (pixel2 == 8) {
            pixel2 = 270;
        } else {
            pixel2 = nPicDegree;
        }
        return pixel2;
    }

    /**
     * 取得預設資料
     */
    private void getDefaultData() {
        // Reads only the first row of qc_default into mDefaultData. The field stays null when the
        // database handle is null or the table is empty.
        SQLiteDatabase db = Utilis.getDB(QCust.this);
        Cursor cs2;
        if (db != null) {
            cs2 = db.rawQuery("select * from qc_default", null);
            if (cs2 != null) {
                try {
                    if (cs2.getCount() > 0) {
                        cs2.moveToFirst();
                        mDefaultData = new DefaultData();
                        mDefaultData.nCountry = cs2.getInt(cs2.getColumnIndex("COUNTRY"));
                        mDefaultData.dBillRate = cs2.getDouble(cs2.getColumnIndex("BILLRATE"));
                        mDefaultData.batch = cs2.getString(cs2.getColumnIndex("BATCH"));
                        mDefaultData.factno = cs2.getString(cs2.getColumnIndex("FACTNO"));
                        mDefaultData.nItemState = cs2.getInt(cs2.getColumnIndex("STATE"));
                        mDefaultData.nSourceNumber = cs2.getInt(cs2.getColumnIndex("SOURCENO"));
                        mDefaultData.nItemProduct = cs2.getInt(cs2.getColumnIndex("PRODUCT"));
                        mDefaultData.nItemFirst = cs2.getInt(cs2.getColumnIndex("ITEMFIRST"));
                        mDefaultData.nSeason = cs2.getInt(cs2.getColumnIndex("SEASON"));
                        mDefaultData.nYear = cs2.getInt(cs2.getColumnIndex("YEAR"));
                        mDefaultData.employ = cs2.getString(cs2.getColumnIndex("EMPLOY"));
                        mDefaultData.nAccountId = cs2.getInt(cs2.getColumnIndex("ACCOUNT"));
                        mDefaultData.nHid = cs2.getString(cs2.getColumnIndex("HID"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed in finally so it is released even after an exception;
                    // the database is closed afterwards.
                    cs2.close();
                }
            }
            db.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custmain);
        // The key field allows 10 characters by default and only 3 when nKind is 40.
        final InputFilter[] filterLen10 = {new InputFilter.LengthFilter(10)};
        InputFilter[] filterLen3 = {new InputFilter.LengthFilter(3)};
        // Sets the shared fallback rotation before any photo result can arrive.
        nPicDegree = Utilis.toInt(backout[7]);

        // The defaults are ADD mode and kind 10. The key and dept extras may be null when the
        // caller leaves them out.
        mMode = getIntent().getIntExtra("qcust_mode", QCustMode.ADD);
        nKind = getIntent().getIntExtra("qcust_qkind", 10);
        mCustno = getIntent().getStringExtra("qcust_key");
        eddeptno = getIntent().getStringExtra("qcust_deptno");
        tCustno = mCustno;
        mKind = "" + nKind;

        // EMPID
        edempid = Utilis.getIni(this, "INIH", "EMPID", (nKind / 10));
        if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS", "DEPT", 6))) {
            aPart = 1;
        }
        if (Utilis.getIni(this, "SYS", "BACKOUT", 7).equalsIgnoreCase("1")) {
            bPart = 1;
        }
        // Strips the department prefix for display when the stored key starts with it; for
        // example, "A1007" with dept "A1" shows "007".
        if (nKind == 30 && bPart == 1) {
            if (aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))) {
                if (mCustno != null && mCustno.indexOf(eddeptno) == 0) {
                    tCustno = mCustno.substring(eddeptno.length());
                }
            }
        }
        // nKind 為 40 時, 編號長度設成3
        if (nKind == 40) {
            EditText edittext = findViewById(R.id.edCustno);
            edittext.setFilters(filterLen3);

            TextView textView = findViewById(R.id.textView7);
            textView.setText("績效獎金%");
        } else {
            EditText edittext = findViewById(R.id.edCustno);
            edittext.setFilters(filterLen10);
        }
        // Turns the settings flag into a trade spinner position; setSelection later needs tradeStr
        // to have more than defTrade entries.
        defTrade = (defTrade != 0) ? 5 : 3;
        if (backout[8].equalsIgnoreCase("2"))
            defTrade = 4;
        // Countries must be loaded before the country adapter is built, because the adapter wraps
        // mCountryList.
        getCountryData(this);
        getDefaultData();
        // 取得銀行清單列表
        mAccountList = DBUtil.CAccount.getAccountData(this);
        if (mAccountList.size() > 0) {
            mAccount = new String[mAccountList.size()];
            mAccountid = new int[mAccountList.size()];
            for (int index = 0; index < mAccountList.size(); index++) {
                mAccount[index] = mAccountList.get(index).strText;
                mAccountid[index] = mAccountList.get(index).nID;
            }
        } else {
            mAccount = new String[1];
            mAccount[0] = "無";
            mAccountid = new int[1];
            mAccountid[0] = 0;
        }
        if (mMode == QCustMode.EDIT) {
            // The title label needs nKind of at least 10, and nKind / 10 must not exceed the
            // number of kind labels.
            setTitle(getResources().getText(R.string.app_name).toString() + pKind[(nKind / 10) - 1] + "編輯中");
        } else {
            setTitle(getResources().getText(R.string.app_name).toString() + pKind[(nKind / 10) - 1] + "新增中");
        }
        mImage = findViewById(R.id.imageButton1);
        mButton2 = findViewById(R.id.btn_new);
        mButton3 = findViewById(R.id.btn_income);
        mButton4 = findViewById(R.id.btn_remind);
        mButton5 = findViewById(R.id.btn_save);

        mButton6 = findViewById(R.id.btn_exit);

        edCustno = findViewById(R.id.edCustno);
        edCustname = findViewById(R.id.edCustname);
        edbirthday = findViewById(R.id.edBirth);
        eddiscount = findViewById(R.id.eddiscount);
        edmobil = findViewById(R.id.edmobil);
        edlo = findViewById(R.id.edlo);
        edemail = findViewById(R.id.edemail);
        edla = findViewById(R.id.edla);
        edmsn = findViewById(R.id.edmsn);
        edadd = findViewById(R.id.edadd);
        edps = findViewById(R.id.edps);
        ((TextView) findViewById(R.id.dept_TV)).setText(eddeptno);
        if (nKind == 30 && bPart == 1) {
            if (aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))) {
                (findViewById(R.id.dept_TV)).setVisibility(View.VISIBLE);
            }
        }
        imageViewFlag = findViewById(R.id.imageB_country);
        mySpinnerCountry = findViewById(R.id.spinner_country);
        // The adapter wraps the list objects themselves, so getCountryData must have filled them
        // before this line.
        cnItem = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mCountryList);
        cnItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinnerCountry.setAdapter(cnItem);
        mySpinnerCountry.setSelection(0);
        // Needs at least one qc_country row. Icon strings containing "drawable/" are loaded as
        // resources, and any other string is treated as a file path and scaled to 30 by 30.
        String pictxt = mCountryIcon.get(mySpinnerCountry.getSelectedItemPosition());
        if (pictxt.indexOf("drawable/") < 0) {
            bmp = Utilis.getLimitBitmap(pictxt, 30, 30);
            if (bmp != null) {
                imageViewFlag.setImageBitmap(bmp);
            }
        } else {
            imageViewFlag.setImageDrawable(Utilis.getResourceImage(QCust.this, pictxt));
        }

        mySpinnerBank = findViewById(R.id.spinner_bank);
        bkItem = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mAccount);
        bkItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinnerBank.setAdapter(bkItem);
        mySpinnerBank.setSelection(0);

        mySpinnerTrade = findViewById(R.id.spinner_trade);
        tradeItem = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tradeStr);
        tradeItem.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinnerTrade.setAdapter(tradeItem);
        mySpinnerTrade.setSelection(defTrade);
        // 下拉式選單完成

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the form opens without it.
        imm.hideSoftInputFromWindow(edCustno.getWindowToken(), 0);
        // In EDIT mode the key field cannot take focus, because savedata finds the row to update
        // by CUSTNO.
        if (mMode == QCustMode.EDIT) {
            edCustno.setFocusable(false);
            SQLiteDatabase db = Utilis.getDB(this);
            Cursor cs;
            StringBuffer buf = new StringBuffer();
            List<String> args = new ArrayList<>();
            // Selects by TR and CUSTNO, and also by DEPTNO when the prefix rules apply. Values are
            // added to args in the same order as the placeholders.
            buf.append("Select * from 'qcust' where TR=?");
            args.add(mKind);
            if (nKind == 30 && bPart == 1) {
                if (aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))) {
                    buf.append(" and DEPTNO=?");
                    args.add(String.valueOf(eddeptno));
                }
            }
            buf.append(" and CUSTNO=?");
            // A null mCustno becomes the text "null" here, so no row matches.
            args.add(String.valueOf(mCustno));
            cs = db.rawQuery(buf.toString(), args.toArray(new String[0]));

            // finish() does not return from onCreate, so listeners are still attached below even
            // when no row matched.
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                // Takes TR, DEPTNO and CUSTNO from the row, then strips the prefix again with the
                // same rule as at the start, for the key shown on screen.
                mKind = cs.getString(cs.getColumnIndex("TR"));
                eddeptno = cs.getString(cs.getColumnIndex("DEPTNO"));
                mCustno = cs.getString(cs.getColumnIndex("CUSTNO"));
                tCustno = mCustno;
                if (nKind == 30 && bPart == 1) {
                    if (aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))) {
                        if (mCustno != null && mCustno.indexOf(eddeptno) == 0) {
                            tCustno = mCustno.substring(eddeptno.length());
                        }
                    }
                }
                edCustno.setText(tCustno);
                edCustname.setText(cs.getString(cs.getColumnIndex("CUSTNAME")));
                edmobil.setText(cs.getString(cs.getColumnIndex("MOBIL")));
                edemail.setText(cs.getString(cs.getColumnIndex("EMAIL")));
                edmsn.setText(cs.getString(cs.getColumnIndex("MSN")));
                edgmail = cs.getString(cs.getColumnIndex("GMAIL"));
                edla.setText(cs.getString(cs.getColumnIndex("GPSLA")));
                edlo.setText(cs.getString(cs.getColumnIndex("GPSLO")));
                edempid = cs.getString(cs.getColumnIndex("EMPID"));
                eddiscount.setText(cs.getString(cs.getColumnIndex("DISCOUNT")));
                edadd.setText(cs.getString(cs.getColumnIndex("ADDRESS")));
                edps.setText(cs.getString(cs.getColumnIndex("PS")));
                edbankno = cs.getInt(cs.getColumnIndex("BANKNO"));
                edbankname = cs.getString(cs.getColumnIndex("BANKNAME"));
                // Selects the bank by case-insensitive name match; with no match the spinner stays
                // at position 0.
                for (int index = 0; index < mySpinnerBank.getCount(); index++) {
                    if (edbankname
                            .equalsIgnoreCase(mySpinnerBank.getItemAtPosition(index).toString())) {
                        mySpinnerBank.setSelection(index);
                        break;
                    }
                }
                edCountry = cs.getInt(cs.getColumnIndex("COUNTRY"));
                // Selects the country whose id equals COUNTRY. The spinner count equals the size
                // of mCountryIdList, so the index stays in range.
                for (int index = 0; index < mySpinnerCountry.getCount(); index++) {
                    if (edCountry == mCountryIdList.get(index)) {
                        mySpinnerCountry.setSelection(index);
                        break;
                    }
                }
                // A negative TRADETYPE leaves the default trade position selected.
                if (cs.getInt(cs.getColumnIndex("TRADETYPE")) >= 0)
                    mySpinnerTrade.setSelection(cs.getInt(cs.getColumnIndex("TRADETYPE")));
                edstate = cs.getString(cs.getColumnIndex("STATE"));
                edpic = cs.getString(cs.getColumnIndex("PIC"));
                // createdate createtime
                edcreatedate = cs.getString(cs.getColumnIndex("CREATEDATE"));
                edcreatetime = cs.getString(cs.getColumnIndex("CREATETIME"));
                edbirthday.setText(cs.getString(cs.getColumnIndex("BIRTHDAY")));

                edc1 = cs.getString(cs.getColumnIndex("C1"));
                edc2 = cs.getString(cs.getColumnIndex("C2"));
                edc3 = cs.getString(cs.getColumnIndex("C3"));

                edm1 = cs.getString(cs.getColumnIndex("M1"));
                edm2 = cs.getString(cs.getColumnIndex("M2"));
                edm3 = cs.getString(cs.getColumnIndex("M3"));

                eds1 = cs.getString(cs.getColumnIndex("S1"));
                eds2 = cs.getString(cs.getColumnIndex("S2"));// 狀態單選鈕
                eds3 = cs.getString(cs.getColumnIndex("S3"));

                // Any S2 value other than "0" or "1" is treated as "0". Only "1" checks
                // radio_state_2.
                if (eds2 != null && !eds2.equalsIgnoreCase("0") && !eds2.equalsIgnoreCase("1"))
                    eds2 = "0";
                if (eds2.equalsIgnoreCase("1"))
                    ((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_2);
                else
                    ((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);

                // A stored photo is shown scaled to 200 by 300, or as a drawable resource when the
                // path contains "drawable/".
                if (edpic != null && edpic.length() > 0) {
                    if (edpic.indexOf("drawable/") < 0) {
                        bmp = Utilis.getLimitBitmap(edpic, 200, 300);
                        if (bmp != null) {
                            mImage.setImageBitmap(bmp);
                        }
                    } else {
                        mImage.setImageDrawable(Utilis.getResourceImage(QCust.this, edpic));
                    }
                }
            } else {
                db.close();
                cs.close();
                finish();
            }
            db.close();
            cs.close();
        } else {
            // ADD mode starts from a cleared form and a fresh photo path.
            ini();
        }

        // Shows the flag icon of each newly selected country, loaded the same way as the initial
        // icon.
        mySpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
                String pictxt = mCountryIcon.get(position);
                if (pictxt.indexOf("drawable/") < 0) {
                    bmp = Utilis.getLimitBitmap(pictxt, 30, 30);
                    if (bmp != null) {
                        imageViewFlag.setImageBitmap(bmp);
                    }
                } else {
                    imageViewFlag.setImageDrawable(Utilis.getResourceImage(QCust.this, pictxt));
                }
                parent.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mySpinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
                parent.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mySpinnerTrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
                parent.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Saves first. The screen returns RESULT_OK with the rebuilt key only when savedata set
        // exit to 1; otherwise it stays open after the toast savedata showed.
        mButton5.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intentS;

                savedata();
                if (exit == 1) {
                    intentS = new Intent();
                    tCustno = DBCloud.chkStrB(edCustno.getText().toString().trim());
                    if (nKind == 30 && bPart == 1) {
                        if (aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno))) {
                            if (tCustno.indexOf(eddeptno) > 0) {
                                mCustno = tCustno;
                            } else {
                                mCustno = eddeptno + tCustno;
                            }
                        } else {
                            mCustno = tCustno;
                        }
                    } else {
                        mCustno = tCustno;
                    }
                    intentS.putExtra("qcust_key", mCustno);
                    intentS.putExtra("qcust_modify", modify);
                    setResult(RESULT_OK, intentS);
                    finish();
                }
            }
        });

        // Speech input starts only when some installed activity handles ACTION_RECOGNIZE_SPEECH;
        // otherwise the click does nothing. The text comes back through onActivityResult.
        mButton3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(
                        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                if (activities.size() != 0) {
                    try {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        // 提示文字
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "語音辨識");
                        // 只显示一个结果
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
                    } catch (Exception e) {
                        // A launch failure is shown by writing the exception message into the PS
                        // field.
                        edps.setText("" + e.getMessage());
                    }
                }
            }
        });

        // The photo button opens the camera, while mButton2 opens the gallery picker.
        mImage.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                eventImgCapture();
            }
        });

        mButton2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                eventImgFile();
            }
        });

        // Save-and-new works only in ADD mode. After a successful insert it resets exit to 0 and
        // clears the form so the next record can be typed without leaving the screen.
        mButton4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                if (mMode == QCustMode.ADD) {
                    savedata();
                    if (exit == 1) {
                        exit = 0;
                        ini(); // 清除客戶資訊
                    }
                } else {
                    Toast.makeText(QCust.this, "編輯中! 請使用儲存!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        mButton6.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Both branches show the same two-item dialog handled by mListener1 and differ
                // only in their labels; the cancel button does nothing.
                if (mMode == QCustMode.EDIT) {
                    CharSequence[] dlgMenu = {getResources().getText(R.string.str_back).toString(),
                            getResources().getText(R.string.str_continue).toString()};
                    new AlertDialog.Builder(QCust.this).setTitle(R.string.str_finish).setItems(dlgMenu, mListener1)
                            .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    CharSequence[] dlgMenu = {getResources().getText(R.string.str_noadd).toString(),
                            getResources().getText(R.string.str_conadd).toString()};
                    new AlertDialog.Builder(QCust.this).setTitle(R.string.str_inadd).setItems(dlgMenu, mListener1)
                            .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * 讀取國家資料
     *
     * @param context 內容
     */
    public void getCountryData(Context context) {
        // Clears and refills three parallel lists in _ID order, so index i in each list describes
        // the same row and matches the country spinner position.
        if (mCountryIcon != null) {
            mCountryIcon.clear();
        }
        if (mCountryList != null) {
            mCountryList.clear();
        }
        if (mCountryIdList != null) {
            mCountryIdList.clear();
        }
        SQLiteDatabase db = Utilis.getDB(context);
        Cursor cs = db.rawQuery("select _ID,NAME,PIC from qc_country order by _ID", null);
        if (cs != null) {
            try {
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    // Reads exactly getCount rows, calling moveToNext after each one.
                    for (int index = 0; index < cs.getCount(); index++) {
                        int id = cs.getInt(cs.getColumnIndex("_ID"));
                        String pic = cs.getString(cs.getColumnIndex("PIC"));
                        String name = cs.getString(cs.getColumnIndex("NAME"));
                        mCountryIdList.add(id);
                        mCountryIcon.add(pic);
                        mCountryList.add(name);
                        cs.moveToNext();
                    }
                }
            } catch (Exception ignored) {
            } finally {
                cs.close();
            }
        }
        db.close();
    }

    /**
     * 儲存資料
     */
    private void savedata() {
        SQLiteDatabase db;
        ContentValues value;
        // Copies the state radio choice into eds2: radio_state_1 gives "0" and radio_state_2 gives
        // "1".
        switch (((RadioGroup) findViewById(R.id.group_state)).getCheckedRadioButtonId()) {
            case R.id.radio_state_1:
                eds2 = "0";
                break;
            case R.id.radio_state_2:
                eds2 = "1";
                break;
            default:
                break;
        }

        // Builds the stored key: for kind 30 with the prefix rules active, the department is
        // prefixed unless it already appears past index 0. For example, dept "A1" and typed "007"
        // store "A1007"; other kinds store the typed key as it is.
        tCustno = DBCloud.chkStrB(edCustno.getText().toString().trim());
        if (nKind == 30 && bPart == 1) {
            if ((aPart == 1 || (aPart == 0 && !Utilis.getIni(QCust.this, "SYS", "DEPT", 1).equalsIgnoreCase(eddeptno)))
                    && tCustno.indexOf(eddeptno) <= 0) {
                mCustno = eddeptno + tCustno;
            } else {
                mCustno = tCustno;
            }
        } else {
            mCustno = tCustno;
        }
        // The update in EDIT mode matches on CUSTNO alone, not on TR or DEPTNO.
        String strWhere = "CUSTNO=?";
        String[] whereArgs = {mCustno};
        value = new ContentValues();
        value.put("TR", mKind);
        value.put("CUSTNO", mCustno);
        value.put("CUSTNAME", DBCloud.chkStrB(edCustname.getText().toString().trim()));
        value.put("MOBIL", DBCloud.chkStrB(edmobil.getText().toString()));
        value.put("EMAIL", DBCloud.chkStrB(edemail.getText().toString()));
        value.put("MSN", DBCloud.chkStrB(edmsn.getText().toString()));
        value.put("GPSLO", edlo.getText().toString().trim());
        value.put("GPSLA", edla.getText().toString().trim());
        value.put("DISCOUNT", eddiscount.getText().toString().trim());
        value.put("ADDRESS", DBCloud.chkStrB(edadd.getText().toString()));
        value.put("PS", DBCloud.chkStrB(edps.getText().toString()));
        // Bank name and id come from the parallel arrays at the selected spinner position, so the
        // two columns always describe the same entry.
        value.put("BANKNAME", mAccount[mySpinnerBank.getSelectedItemPosition()]);
        value.put("BANKNO", mAccountid[mySpinnerBank.getSelectedItemPosition()]);
        value.put("COUNTRY", mCountryIdList.get(mySpinnerCountry.getSelectedItemPosition()));
        // TRADETYPE is stored as the text of the spinner position, which onCreate later passes
        // back to setSelection.
        value.put("TRADETYPE", "" + mySpinnerTrade.getSelectedItemPosition());
        // STATE is always written as "1"; the loaded edstate is not used.
        value.put("STATE", "1");
        edpic = DBCloud.chkStrB(edpic);
        File picfile = new File(edpic);
        // When the photo file is missing, or the path is empty, PIC falls back to a fixed image
        // path under external storage.
        if (!picfile.exists() || edpic.length() <= 0)
            edpic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/04.jpg";
        value.put("PIC", edpic);
        // The creation date and time are set to now on every save, including edits.
        value.put("CREATEDATE", DateUtil.getCurrentDate());// /< Date
        value.put("CREATETIME", DateUtil.getSystemTime().substring(2, 14));// /< Time
        value.put("BIRTHDAY", DBCloud.chkStrB(edbirthday.getText().toString()));// /< Birthday

        // Kind "30" keeps the form's department; every other kind takes the DEPT setting entry 6.
        value.put("DEPTNO", (mKind.equalsIgnoreCase("30")) ? eddeptno
                : Utilis.getIni(QCust.this, "SYS", "DEPT", 6));// /< dept no
        value.put("EMPID", DBCloud.chkStrB(edempid));
        value.put("C1", edc1);
        value.put("C2", edc2);
        value.put("C3", edc3);
        value.put("M1", edm1);
        value.put("M2", edm2);
        value.put("M3", edm3);
        value.put("S1", eds1);
        value.put("S2", eds2);
        value.put("S3", eds3);
        // EDIT mode updates the row, marks it modified and allows exit, closes the database and
        // only then calls DBCloud.aa1_aa0_qcust.
        if (mMode == QCustMode.EDIT) {
            db = Utilis.getDB(this);
            db.update("qcust", value, strWhere, whereArgs);
            modify = 1;
            exit = 1;
            db.close();
            DBCloud.aa1_aa0_qcust(this);
        } else {
            // ADD mode rejects an empty key with a toast and leaves exit at 0.
            if (mCustno.length() != 0) {
                db = Utilis.getDB(this);
                Cursor cs;
                StringBuffer buf = new StringBuffer();
                buf.append("select CUSTNO");
                buf.append(" from qcust");
                buf.append(" where CUSTNO=?");
                // The duplicate check looks at CUSTNO across all TR values, so a key used by any
                // kind is refused.
                cs = db.rawQuery(buf.toString(), new String[]{mCustno});
                if (cs.getCount() <= 0) {
                    db.insert("qcust", null, value);
                    // For kind 20 a second row is inserted with TR "30", key "Z" plus the key and
                    // DEPTNO equal to the key; for example, key "B2" also creates "ZB2" in
                    // department "B2".
                    if (nKind == 20) {
                        value.remove("TR");
                        value.put("TR", "30");
                        value.remove("CUSTNO");
                        value.put("CUSTNO", "Z" + mCustno);
                        value.remove("DEPTNO");
                        value.put("DEPTNO", mCustno);
                        db.insert("qcust", null, value);
                    }
                    Toast.makeText(QCust.this, "編號:" + mCustno + "已成功存入會員檔!!", Toast.LENGTH_LONG).show();
                    modify = 1;
                    exit = 1;
                    DBCloud.aa1_aa0_qcust(this);
                } else {
                    // A duplicate key keeps the screen open with exit at 0, so the callers neither
                    // finish nor clear the form.
                    Toast.makeText(QCust.this, "編號不可重複,請新輸入", Toast.LENGTH_LONG).show();
                    edCustno.setBackgroundColor(R.drawable.milk);
                    exit = 0;
                }
                db.close();
            } else {
                Toast.makeText(QCust.this, "編號不可留白,建議可以輸入會員的生日!", Toast.LENGTH_LONG).show();
                exit = 0;
            }
        }
    }

    /**
     * 開啟相機拍照
     */
    private void eventImgCapture() {
        // Creates the photo directory, names the file "cu" plus the system time with a .jpg
        // extension, and creates it empty. Its Uri goes to the camera as EXTRA_OUTPUT, and edpic
        // points at it before the camera returns.
        Toast.makeText(QCust.this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pathfile = new File(filepath);
        if (!pathfile.exists()) {
            pathfile.mkdirs();
        }
        edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".jpg";
        File picfile = new File(edpic);
        if (!picfile.exists()) {
            try {
                picfile.createNewFile();
            } catch (Exception ignored) {
            }
        }

        mImageCaptureUri = Uri.fromFile(picfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            // If no camera app exists, or the launch throws, nothing happens and no result
            // arrives.
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception ignored) {
        }
    }

    /**
     * 從相簿選取圖片
     */
    private void eventImgFile() {
        // Opens a chooser for any image content. The result comes back under PHOTOZOOM, where the
        // picked image is copied into filepath.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PHOTOZOOM);
    }

    /**
     * 初始化
     */
    private void ini() {
        // Assigns a fresh .png path in filepath but does not create the file, so savedata falls
        // back to the default picture unless a photo is taken or picked first.
        edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".png";

        edCustno.setText("");
        edCustname.setText("");
        // A new record starts with discount "100", coordinates "0.0" and the first state radio
        // button; the spinner selections are left as they are.
        eddiscount.setText("100");
        edmobil.setText("");
        edlo.setText("0.0");
        edemail.setText("");
        edla.setText("0.0");
        edmsn.setText("");
        edadd.setText("");
        edps.setText("");


        edbirthday.setText("");
        edcreatedate = DateUtil.getCurrentDate();// /< Date
        edcreatetime = DateUtil.getSystemTime().substring(2, 14);// /< Time
        mCustno = "";
        tCustno = "";
        ((RadioGroup) findViewById(R.id.group_state)).check(R.id.radio_state_1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() { // 程式結束
        super.onDestroy();
    }
    /**
     * 取得路徑
     *
     * @param uri 資源辨識
     */
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri) {
        // A null Uri returns null. Otherwise the path comes from the MediaStore DATA column, or
        // from uri.getPath() when the query returns no cursor.
        if (uri == null)
            return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return uri.getPath();
    }

    /**
     * 產生圖片
     *
     * @param myBitmap 要存檔的圖片
     */
    private void makePic(Bitmap myBitmap) throws IOException {

        // Writes the bitmap to edpic as a JPEG at quality 100. A missing file is only printed,
        // while an IOException from close reaches the caller.
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(edpic);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * 處理語音辨識、拍照與選取圖片的結果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Speech results are appended to the text already in the focused field: edadd when it has
        // focus, otherwise edps. For example, "note " plus "abc" gives "note abc".
        String strRet = "";
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            if (edadd.isFocused()) {
                strRet = ((EditText) findViewById(R.id.edadd)).getText().toString();
            } else {
                strRet = ((EditText) findViewById(R.id.edps)).getText().toString();
            }
            // 识别结果是一个字符串数组
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            for (int i = 0; i < results.size(); i++) {
                String result = results.get(i);
                strRet += result;
            }
            if (strRet.length() > 0) {
                if (edadd.isFocused()) {
                    edadd.setText(strRet);
                } else {
                    edps.setText(strRet);
                }
            }
        } else if (requestCode == PHOTOHRAPH) {
            if (data != null) {
                try {
                    Bundle extras;
                    extras = data.getExtras();
                    if (extras != null) {
                        /*
                         * 這種方法是用來回傳一個縮圖, 但是OutPhotoURI的話, 直接用圖片的方式取得
                         */
                        String OutPhotoURI = mImageCaptureUri.getPath();
                        // createBitmap here cuts a fixed 210 by 280 area, so the loaded bitmap
                        // must be at least that size; a failure is swallowed and the previous
                        // mBitmap stays.
                        Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 210, 280);
                        if (bitmap != null) {
                            Matrix matrix = new Matrix();
                            ExifInterface exif = new ExifInterface(OutPhotoURI);
                            exif = new ExifInterface(OutPhotoURI);
                            int orientation = exif
                                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_NORMAL);
                            rotationInDegrees = exifToDegrees(orientation);
                            matrix.preRotate(rotationInDegrees);
                            // 圖片旋轉
                            Bitmap rotBitmap = Bitmap.createBitmap(bitmap, 0, 0, 210, 280,
                                    matrix, true);
                            mBitmap = rotBitmap;
                        } else {
                            mBitmap = null;
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                try {
                    String OutPhotoURI = mImageCaptureUri.getPath();

                    Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 210, 280);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        ExifInterface exif = new ExifInterface(OutPhotoURI);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        rotationInDegrees = exifToDegrees(orientation);
                        matrix.preRotate(rotationInDegrees);

                        // 圖片旋轉
                        Bitmap rotBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(OutPhotoURI);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            rotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            mBitmap = rotBitmap;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // The photo button shows the new image only when a bitmap with content was produced.
            if (mBitmap != null && mBitmap.getHeight() > 0) {
                mImage.setImageBitmap(mBitmap);
            }
        }
        // The gallery result decodes the full image through a file descriptor, writes it as a JPEG
        // to a new edpic path, and reloads it scaled to 210 by 280. It then rotates the image and
        // writes it to the same file again.
        if (requestCode == PHOTOZOOM) {
            if (data != null) {
                Uri uri = data.getData();
                edpic = filepath + File.separator + "cu" + DateUtil.getSystemTime() + ".jpg";
                mBitmap = null;
                // Shows a success toast that includes the device SDK level.
                Toast.makeText(this, "成功" + Build.VERSION.SDK_INT, Toast.LENGTH_SHORT).show();
                try {
                    ParcelFileDescriptor parcelFileDescriptor;
                    Bitmap bitmap;
                    parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                    // An undecodable image returns early. edpic then names a file that was never
                    // written, so savedata falls back to the default picture.
                    if (image == null) {
                        return;
                    }
                    bitmap = image;
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    File pathfile = new File(filepath);
                    if (!pathfile.exists()) {
                        pathfile.mkdirs();
                    }
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(edpic);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // Returns when the target file cannot be opened for writing.
                    if (out == null) {
                        return;
                    }
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        mBitmap = Utilis.getScaleBitmap(edpic, 210, 280);

                        // 存檔成功後才依 EXIF 方向旋轉
                        ExifInterface exif = new ExifInterface(edpic);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        rotationInDegrees = exifToDegrees(orientation);
                        Matrix matrix = new Matrix();
                        matrix.preRotate(rotationInDegrees);

                        // 圖片旋轉
                        bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 210, 280,
                                matrix, true);
                        try {
                            out = new FileOutputStream(edpic);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                            mBitmap = bitmap;
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Shows the picked image once a bitmap with content is ready.
                if (mBitmap != null && mBitmap.getHeight() > 0) {
                    mImage.setImageBitmap(mBitmap);
                }
            }
        }
    }
    /**
     * 判別客戶有無新增或編修
     */
    public interface QCustMode {
        /**
         * Mode values passed as "qcust_mode": ADD is the default when the extra is absent, and
         * EDIT switches onCreate and savedata to loading and updating an existing row.
         */
        int SEARCH = 0;
        int ADD = 1;
        int EDIT = 2;
    }
}
