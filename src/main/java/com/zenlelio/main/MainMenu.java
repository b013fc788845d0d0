/*
 * Main menu screen: it checks storage permission, keeps licence and trial values in step between
 * shared preferences and the "SYS"/"IMEI" ini record, builds the date list and menu buttons, and
 * routes each click to another screen or tool. Full setup in onCreate runs only when the
 * "ZenleLio" folder exists under external storage. When that folder is missing, onResume offers to
 * unpack bundled data through initZipPref and initPic; otherwise it may back up and upload the
 * database and post an update check. The time-clock dialog from Tclock looks an employee up
 * locally and, when online, through cloudClock, whose HTTP reply reaches mHandlerQRC_00 on the
 * main thread. Fields such as Stat, aEmpID, aEmpName, theD, SQL, work, bfstr and bfstrF are shared
 * by the dialog callbacks, the worker thread and the handler.
 */
package com.zenlelio.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenlelio.adapter.DateAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.KeySet;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.QMacc;
import com.zenlelio.lib.QRep_05;
import com.zenlelio.lib.SQLite;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainMenu extends Activity {
    /**
     * Request code for the WRITE_EXTERNAL_STORAGE prompt in onCreate; onRequestPermissionsResult
     * matches the reply by this value.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the APassword screen. onActivityResult finishes this menu for any result
     * other than RESULT_OK, so the password screen gates the whole menu.
     */
    private final int RESULT_PASSWORD = 1001;
    /**
     * Created only inside the folder-exists branch of onCreate; onCreate and onResume call refresh
     * on it when DEPT field 5 is "0".
     */
    DateAdapter mAdapter = null;
    /**
     * Shared by initPref, which shows a licence message in it, and initZipPref, which shows the
     * first-load spinner in it; each assignment replaces the last reference.
     */
    ProgressDialog mProgress = null;

    /**
     * Message code that cloudClock uses to post the server reply to mHandlerQRC_00.
     */
    protected static final int REFRESH_DATA = 0x00000001;
    /**
     * Index of the item picked in the tool dialog. Because it is a field, the dialog reopens with
     * the last choice preselected, and the OK button acts on whatever value it holds when pressed.
     */
    private int mDatabaseChoice = 0x00000000;
    /**
     * Read from WifiManager in onCreate, then written to IMEI field 4 and passed to
     * AppUtil.initPref_err.
     */
    String mac = null;

    /**
     * Shared endpoint URL: onResume sets it just before mupdate_qc reads it, and cloudClock
     * overwrites it on its worker thread before each post.
     */
    String uriAPI = null;
    /**
     * Built in onResume from the first two parts of IMPORT field 9, as scheme, host part, "/",
     * path part.
     */
    private String uriAPIpath = "";
    /**
     * External storage root. The "ZenleLio" folder under it decides which setup path runs, and
     * initPic unpacks its archive into this root.
     */
    String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public ProgressDialog myDialog = null;
    /**
     * Selects the request type: 0 is the employee lookup and 1 is the clock-in/out post.
     * cloudClock reads it to pick the PHP script, and the handler reads it again when the reply
     * arrives to pick how to parse it.
     */
    int work;
    String mCloud = "";
    /**
     * Overwritten by initDB with the version of the database returned by Utilis.getDB.
     */
    public int CWVersion = 22;

    /**
     * Employee state from the lookup: -1 means no match; 0 to 9 come from the MSN column or the
     * server reply, and any other stored value becomes 0. The clock button acts only when it is 0
     * or more.
     */
    int Stat = -1;
    /**
     * goD and outD begin as "12:00" and "24:00". Tclock replaces them with DEV fields 7 and 8 when
     * those are not empty, and a matching schedule row replaces them again. The clock records copy
     * them into the PIC and BIRTHDAY columns.
     */
    String aEmpID = "", aEmpName = "", theD = "", Ttime = "", TSec = "", SQL = "", goD = "12:00", outD = "24:00";
    /**
     * Default for the GPSLA column. A matching schedule row replaces it, and the new value stays
     * for later clock presses until another schedule row changes it.
     */
    int sala = 120;
    /**
     * Set from the radio group on each clock press: 0 for radio0, 1 for radio1, 2 for anything
     * else (radio2).
     */
    int radio = 0;
    /**
     * Reused as the where-arguments of the qemp update: employee id, then date.
     */
    String[] args = {"", ""};
    String theT = "";
    /**
     * Calendar.DAY_OF_WEEK of theD, from 1 for Sunday to 7 for Saturday. It is used both to find
     * the schedule row and as the PS column.
     */
    int Wday = 1;

    /**
     * bfstr holds values and bfstrF holds their field names, each separated by ';'. cloudClock
     * splits both and pairs them by position, so they must carry the same count, and a value
     * containing ';' would shift every pair after it.
     */
    StringBuffer bfstr = new StringBuffer();
    StringBuffer bfstrF = new StringBuffer();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_PASSWORD:
                if (resultCode != Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "寫入外部儲存空間的權限已經被授予", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "寫入外部儲存空間的權限被拒絕了", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(getString(R.string.app_name_version));

        ((LinearLayout) findViewById(R.id.layout_insert)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_psetting)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_csetting)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_manage)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_transfer)).setOnClickListener(new MainClick());
        ((LinearLayout) findViewById(R.id.layout_maintain)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_tool)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_setting)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_account)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_macc)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_clockx)).setOnClickListener(new MainClick());
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());

        // Read before the folder check because both sync branches write it to IMEI field 4.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mac = wm.getConnectionInfo().getMacAddress();

        // ------- check if DB already exist-----

        String DB_CHECK = DATABASE_PATH + File.separator + "ZenleLio";
        // Whether this folder exists decides if the rest of onCreate runs; onResume checks the
        // same path to offer reinitialization.
        File myDataPath = new File(DB_CHECK);

        // 檢查權限
        int writePermission = ContextCompat.checkSelfPermission(
                MainMenu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // requestPermissions is asynchronous, and when a rationale is due only a toast is shown.
        // In both cases the code below runs at once, without the permission.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {

            // 是否要跳出說明視窗？
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    MainMenu.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 這裡顯示為Toast
                Toast.makeText(MainMenu.this, "請開啟寫入外部儲存空間的權限",
                        Toast.LENGTH_SHORT).show();
            } else {
                // 跳出Android系統的詢問權限視窗
                ActivityCompat.requestPermissions(MainMenu.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }


        }


        // Everything below, including the adapter creation, runs only when the data folder exists.
        if (myDataPath.exists()) {
            // IMEI field 1 is compared with a fixed string. When it differs, values flow from the
            // ini record into preferences; when it matches, the else branch copies preferences
            // back into the ini record.
            if (!Utilis.getIni(MainMenu.this, "SYS", "IMEI", 1).equalsIgnoreCase("9999999999")) {
                // The parts come from splitting on "!&!", and indices up to 7 are read, so the
                // record must have at least eight parts. Each index is one less than the field
                // number that the else branch writes with putIni: imei[4] pairs with field 5, and
                // imei[7] with field 8.
                String[] imei = Utilis.getIni(MainMenu.this, "SYS", "IMEI", 9).split("!&!");
                // Preferences are loaded from the ini record only when pref_sign is "1". The same
                // block then sets pref_sign to imei[7], so the next launch takes this branch again
                // only if that part is also "1".
                if (Utilis.getStringSet(MainMenu.this, "pref_sign", "").
                        equalsIgnoreCase("1")) {
                    Utilis.setStringSet(MainMenu.this, "pref_limit_time_first", imei[4]);
                    Utilis.setStringSet(MainMenu.this, "pref_limit_time_last", imei[5]);
                    Utilis.setStringSet(MainMenu.this, "pref_mac", imei[2]);
                    // The current MAC replaces field 4 whichever way the sync goes.
                    Utilis.putIni(MainMenu.this, "SYS", "IMEI", mac, 4);
                    Utilis.setStringSet(MainMenu.this, "pref_sign", imei[7]);
                    Utilis.setStringSet(MainMenu.this, "pref_limit_time_zone", imei[0]);
                    Utilis.setStringSet(MainMenu.this, "pref_limit_time_zonb", imei[1]);

                    Utilis.setStringSet(MainMenu.this, "reminder_chk_date", imei[7]);

                    // pay_state 1 stops the trial text from being put in the title further down.
                    Utilis.setIntSet(MainMenu.this, "pay_state", 1);
                } else {
                    // The stored last-limit date, or today if none is stored, is compared with
                    // part 5 of the record. A mismatch shows a warning that a different database
                    // has been swapped in. reCNT runs either way.
                    if (!Utilis.getStringSet(MainMenu.this, "pref_limit_time_last", DateUtil.getCurrentDate())
                            .equalsIgnoreCase(imei[5])) {
                        Toast.makeText(MainMenu.this, "系統已置換了,不同的資料庫,可能涉及侵權問題!!", Toast.LENGTH_SHORT).show();
                    }
                    Utilis.reCNT(MainMenu.this);
                }
            } else {
                // Reverse sync: each preference is written into its IMEI field (5, 6, 1, 2, 3,
                // then 8), and any missing preference falls back to today's date, pref_mac
                // included.
                Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                        Utilis.getStringSet(MainMenu.this, "pref_limit_time_first", DateUtil.getCurrentDate()), 5);
                Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                        Utilis.getStringSet(MainMenu.this, "pref_limit_time_last", DateUtil.getCurrentDate()), 6);
                Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                        Utilis.getStringSet(MainMenu.this, "pref_limit_time_zone", DateUtil.getCurrentDate()), 1);
                Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                        Utilis.getStringSet(MainMenu.this, "pref_limit_time_zonb", DateUtil.getCurrentDate()), 2);
                Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                        Utilis.getStringSet(MainMenu.this, "pref_mac", DateUtil.getCurrentDate()), 3);
                Utilis.putIni(MainMenu.this, "SYS", "IMEI", mac, 4);

                Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                        Utilis.getStringSet(MainMenu.this, "reminder_chk_date", DateUtil.getCurrentDate()), 8);

            }
                // The list and its adapter exist only on this path, and onResume refreshes the
                // same adapter.
                mAdapter = new DateAdapter(MainMenu.this);
                ListView list = (ListView)findViewById(R.id.list_date);
                list.setAdapter(mAdapter);
                list.setOnItemClickListener(new ListView.OnItemClickListener() {
                    // With DEPT field 5 equal to "0", row positions map to search codes 0→101,
                    // 1→102 and anything higher →103 (for example position 4 gives 103). Otherwise
                    // every row sends 101.
                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        Utilis.runVibrate(MainMenu.this);
                        Intent intent = new Intent();
                        if (Utilis.getIni(MainMenu.this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
                            if (pos == 0) {
                                intent.putExtra(KeySet.KEY_SEARCH, 101);
                            } else {
                                if (pos == 1) {
                                    intent.putExtra(KeySet.KEY_SEARCH, 102);
                                } else {
                                    intent.putExtra(KeySet.KEY_SEARCH, 103);
                                }
                            }
                        } else {
                            intent.putExtra(KeySet.KEY_SEARCH, 101);
                        }
                        intent.putExtra("search_dept", "SOS");
                        // QPosff gets 31 when DEPT fields 1 and 6 differ and 30 when they match;
                        // the insert tile in MainClick uses the same rule.
                        if (!Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(MainMenu.this, "SYS", "DEPT", 6))) {
                            intent.putExtra("QPosff", 31);
                        } else {
                            intent.putExtra("QPosff", 30);
                        }
                        intent.setClass(MainMenu.this, QPosff.class);
                        MainMenu.this.startActivity(intent);
                    }
                });
                // The import folder is created if it is absent. If it already exists, only files
                // whose names contain "buyer" are deleted, and the null check covers listFiles
                // failing.
                File dnPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CWBuyer/IMPORT/20123");
                if (!dnPath.exists()) {
                    dnPath.mkdirs(); //建立資料夾
                } else {
                    File[] file = dnPath.listFiles();
                    for (int i = 0; file != null && i < file.length; i++) {
                        if (file[i].getName().indexOf("buyer") >= 0) {
                            Utilis.DeleteFile(dnPath + File.separator + file[i].getName());
                        }
                    }
                }
                // The licence check runs before initDB. initDB then sets the title with the
                // database version, and the trial lines below may replace that title with one that
                // has no version.
                initPref();
                initDB();

                // Falls back to today's date when no limit is stored, which also makes the expiry
                // comparison below use today against today.
                String limitLast = Utilis.getStringSet(MainMenu.this, "pref_limit_time_last", DateUtil.getCurrentDate());
                if (Utilis.getIntSet(MainMenu.this, "pay_state", 0) == 0) {
                    setTitle(getString(R.string.app_name_version) + "  試用期限:" + limitLast);
                }
                // When compareTime returns zero or less for the limit against today and pay_state
                // is still 0, the expired text replaces the trial text set just above.
                if (DateUtil.compareTime(limitLast, DateUtil.getCurrentDate()) <= 0 && Utilis.getIntSet(MainMenu.this, "pay_state", 0) == 0) {
                    setTitle(getString(R.string.app_name_version) + " 試用已到期");
                }
                // A stored password sends the user to APassword first; onActivityResult closes the
                // menu unless that screen returns OK.
                String pass = Utilis.getStringSet(this, "password_preference", "");
                if (pass != null && pass.length() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, APassword.class);
                    startActivityForResult(intent, RESULT_PASSWORD);
                }

                // INVISIBLE hides the list but keeps its space in the layout.
                if (Utilis.getIni(MainMenu.this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
                    ((ListView)findViewById(R.id.list_date)).setVisibility(View.VISIBLE);
                    mAdapter.refresh(this);
                } else {
                    ((ListView)findViewById(R.id.list_date)).setVisibility(View.INVISIBLE);
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String DB_CHECK = DATABASE_PATH + File.separator + "ZenleLio";
            File myDataPath = new File(DB_CHECK);
            int of_line;
            // Missing folder: the first option leads to a second confirmation in initZipPref, and
            // the second option closes the menu.
            if (!myDataPath.exists()) {
                DialogUtilis.showDialog(MainMenu.this,
                        "警告!!系統因找不到資料庫將初始化",
                        -1,
                        new String[]{"全新的安裝(警告:原有資料將全部遺失)",
                                "可能太快開啟了銷售王,結束後,稍後再進場"},
                        new IDialog() {
                            @Override
                            public void onDialogFinish(int pos, String choice) {
                                switch (pos) {
                                    case 0: {
                                        initZipPref();
                                        break;
                                    }
                                    case 1:
                                        finish();
                                        break;
                                }

                            }
                        });
            } else {
                // Backup, upload and the update post need a network connection; the list
                // visibility below does not.
                if (Utilis.haveInternet(this)) {  //資料庫備份
                    // Backup runs when IMEI field 7, read as an integer, is a multiple of 66 (0,
                    // 66, 132 and so on). reCNT is called before the copy, as in onCreate.
                    if (Utilis.toInt((Utilis.getIni(MainMenu.this, "SYS", "IMEI", 7))) % 66 == 0) {
                        DBCloud.user_update(MainMenu.this);
                        Utilis.reCNT(MainMenu.this);
                        String DBZipPath = Utilis.copyDBtoSDCard(MainMenu.this, 0);
                        if (DBZipPath.length() > 0) {
                            //上傳到雲端
                            String serverPath = DBZipPath.substring(DBZipPath.lastIndexOf("/"));
                            Toast.makeText(MainMenu.this, DBZipPath + "_____" + serverPath, Toast.LENGTH_SHORT).show();
                            if (DBZipPath.length() > 0) {
                                File pFile = new File(DBZipPath);
                                // Upload target is IMPORT field 6 on port 21, with IMPORT fields 7
                                // and 8 as the next two arguments. The result callback is empty,
                                // so success or failure is not reported.
                                DBCloud.ftpUpdateFile(MainMenu.this, Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 6), 21,
                                        Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 7),
                                        Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 8),
                                        serverPath, pFile, (success) -> {

                                });
                            }
                        }
                    }
                    // A nonzero IMPORT field 3 turns on the update post. The clock dialog's cloud
                    // calls instead require that field to equal exactly 1.
                    of_line = Utilis.toInt(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 3));
                    if (of_line != 0) {
                        // Parts 0 and 1 of IMPORT field 9 are used as host and path; part 1 is
                        // also sent as the UID.
                        String[] imp = Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 9).split("!&!");
                        uriAPIpath = "http://" + imp[0] + "/" + imp[1];
                        uriAPI = uriAPIpath + "/mupdate_yn.php";
                        // uriAPI was set just above, and mupdate_qc reads it when it builds its
                        // runnable.
                        mupdate_qc(imp[1], "0", "130101");
                    }
                }
                // Same visibility rule as in onCreate, applied again so a changed DEPT setting
                // shows up after returning to the menu.
                if (Utilis.getIni(MainMenu.this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
                    ((ListView)findViewById(R.id.list_date)).setVisibility(View.VISIBLE);
                    mAdapter.refresh(this);
                } else {
                    ((ListView)findViewById(R.id.list_date)).setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {

            // Any exception during resume, including those from the network or dialog calls above,
            // is only logged, and the menu stays open.
            Log.i("DB", "DB_DIR_Exception: " + e.toString());
        }

    }

    private void initDB() {
        // The database path comes from YEAR field 4. The SQLite helper is opened and closed at
        // once, and the version is then read through a separate handle from Utilis.getDB.
        String mDBPath = Utilis.getIni(this, "SYS", "YEAR", 4);
        SQLite db = new SQLite(this, mDBPath);
        db.close();
        SQLiteDatabase dbm = Utilis.getDB(this);
        setTitle(getString(R.string.app_name_version) + "DBV." + dbm.getVersion());
        CWVersion = dbm.getVersion();
        dbm.close();
    }

    private void initZipPref() {
        // Second confirmation before unpacking. The first option closes the menu; the second runs
        // the unpack only if first_zip_init_preference is still false.
        DialogUtilis.showDialog(MainMenu.this,
                "銷售王資料庫將初始化",
                -1,
                new String[]{"放棄安裝(若原有資料將保留)",
                        "[確定]銷售王將重新安裝(清除原有的資料)"},
                new IDialog() {
                    @Override
                    public void onDialogFinish(int pos, String choice) {
                        switch (pos) {
                            case 0: {
                                finish();
                                break;
                            }
                            case 1: {
                                if (!Utilis.getBooleanSet(MainMenu.this, "first_zip_init_preference", false)) {
                                    // The flag is set before the unpack starts, so choosing the
                                    // second option again later only closes the dialog.
                                    Utilis.setBooleanSet(MainMenu.this, "first_zip_init_preference", true);
                                    // Created on the main thread inside the dialog callback, so
                                    // handleMessage runs there; message 1 dismisses the spinner
                                    // after initPic ends.
                                    Handler handler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            switch (msg.what) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    mProgress.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    mProgress = new ProgressDialog(MainMenu.this);
                                    mProgress.setCancelable(false);
                                    mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    mProgress.setMessage("第一次需載入資料,請稍候...");
                                    mProgress.show();
                                    // The 2000 ms delay lets the spinner appear first. initPic
                                    // then runs on a new thread so the file copy does not block
                                    // the UI.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    initPic();
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }.start();
                                        }
                                    }, 2000);

                                }
                                break;
                            }
                        }

                    }
                });


    }

    /**
     * Runs on the worker thread from initZipPref. It copies the bundled raw archive to a file,
     * unzips it into DATABASE_PATH, deletes the copy, starts the licence record, writes the
     * preferences into the IMEI fields, then runs initDB on the UI thread.
     */
    private void initPic() {

        String ZIP_FILENAME = "zenlelio_img_wash";
        try {

            File myDataPath = new File(DATABASE_PATH);
            // Creates the storage root if needed, since FileOutputStream below fails when the
            // parent folder is missing.
            if (!myDataPath.exists())
                myDataPath.mkdirs();

            // 讀取 res/raw 下的壓縮檔
            InputStream is;
            is = getResources().openRawResource(R.raw.zenlelio_img_wash);

            String s = myDataPath + "/" + ZIP_FILENAME;

            String invalidCharacters = "/\\:*?\"<>|";
            for (char c : invalidCharacters.toCharArray()) {
                if (ZIP_FILENAME.indexOf(c) != -1) {
                    // 檔案名稱包含無效字符的處理邏輯
                    System.out.println("檔案名稱包含無效的字符: " + c);
                    break;
                }

            }
            FileOutputStream fos = new FileOutputStream(myDataPath + "/" + ZIP_FILENAME);
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, which the "> 0"
            // test ends on.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            // The archive must be fully written and closed before unzipping, which is why
            // fos.close comes first.
            Utilis.Unzip2(myDataPath + "/" + ZIP_FILENAME, DATABASE_PATH);

            Utilis.DeleteFile(myDataPath + "/" + ZIP_FILENAME);

            // Called with last argument 1, as gotoMT does; initPref passes 0 and uses the returned
            // code.
            AppUtil.initPref_err(MainMenu.this, mac, DateUtil.getCurrentDate(), 1);

            // Same preference-to-field mapping as the reverse sync in onCreate: 5, 6, 1, 2, 3, 4
            // for the MAC, then 8.
            Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                    Utilis.getStringSet(MainMenu.this, "pref_limit_time_first", DateUtil.getCurrentDate()), 5);
            Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                    Utilis.getStringSet(MainMenu.this, "pref_limit_time_last", DateUtil.getCurrentDate()), 6);
            Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                    Utilis.getStringSet(MainMenu.this, "pref_limit_time_zone", DateUtil.getCurrentDate()), 1);
            Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                    Utilis.getStringSet(MainMenu.this, "pref_limit_time_zonb", DateUtil.getCurrentDate()), 2);
            Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                    Utilis.getStringSet(MainMenu.this, "pref_mac", DateUtil.getCurrentDate()), 3);
            Utilis.putIni(MainMenu.this, "SYS", "IMEI", mac, 4);

            Utilis.putIni(MainMenu.this, "SYS", "IMEI",
                    Utilis.getStringSet(MainMenu.this, "reminder_chk_date", DateUtil.getCurrentDate()), 8);
            runOnUiThread(() -> initDB()); // initPic runs on a worker thread; initDB sets the title
        } catch (Exception e) {

            Log.i("DB_EXPLORE", "DB_DIR_Exception: " + e.toString());
            // Any failure in the copy, unzip or writes shows a toast and closes the menu. Both
            // steps must run on the UI thread because this method runs on a worker thread.
            runOnUiThread(() -> {
                Toast.makeText(MainMenu.this, "資料載入失敗", Toast.LENGTH_LONG).show();
                finish();
            });

        }

    }


    private void initPref() {
        // Index 0 is an empty message. The licence check returns an index into ErrorMsg; for
        // example, 5 shows the contract-ending reminder followed by "ERR=5".
        int isError;
        String[] ErrorMsg = {"", this.getString(R.string.msg_err_1day) + "(1)", this.getString(R.string.msg_err_1day) + "(2)"
                , "使用期限不合法(3),請洽LINE:0900000000客服"
                , "使用期限不合法(4),請洽LINE:0900000000客服"
                , "ZenleLio(5)提醒您!!合約即將到期,如果滿意!!請按下方[設定]註冊正版軟體!!並拍註冊前碼,PO上 LINE群組,待審無誤後,即可註冊後續用"
                , "ZenleLio(6)提醒您!!合約已到期,如果滿意!!請按下方[設定]註冊正版軟體!!並拍註冊前碼,PO上 LINE群組,待審無誤後,即可註冊後續用"
                , "ZenleLio(7)提醒您!!合約已到期,如果滿意!!請按下方[設定]註冊正版軟體!!並拍註冊前碼,PO上 LINE群組,待審無誤後,即可註冊後續用"
                , "ZenleLio(8)提醒您!!合約已到期,如果滿意!!請按下方[設定]註冊正版軟體!!並拍註冊前碼,PO上 LINE群組,待審無誤後,即可註冊後續用"};
        // Last argument 0, unlike the 1 passed by initPic and gotoMT; here only the returned code
        // is used.
        isError = AppUtil.initPref_err(this, mac, DateUtil.getCurrentDate(), 0);
        if (isError > 0) {
            // The message is shown in a cancelable spinner dialog, so the user can dismiss it and
            // keep using the menu.
            mProgress = new ProgressDialog(this);
            mProgress.setCancelable(true);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setMessage(ErrorMsg[isError] + "ERR=" + isError);
            mProgress.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back asks for confirmation and returns true so the system does not close the activity on
        // its own; the exit button in MainClick shows the same dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            new AlertDialog.Builder(this).setTitle(this.getString(R.string.str_msg))
                    .setMessage(this.getString(R.string.msg_exit))
                    .setPositiveButton(this.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }


    private void gotoMT() {
        // Setup the input
        LayoutInflater li = LayoutInflater.from(this);
        View v1 = li.inflate(R.layout.exinput, null);
        TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
        final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
        TextView txtWho = (TextView) v1.findViewById(R.id.TextView02);
        final EditText edtWho = (EditText) v1.findViewById(R.id.edPswd);
        edtReg.setText("");
        edtWho.setText("");
        txtReg.setText("密碼:");
        txtWho.setText("註冊");

        // Ask the user for a password
        new AlertDialog.Builder(this).setTitle("工程師系統維護").setMessage("請輸入密碼及重新註冊").setView(v1).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Check the value of the edited text to your password
                        if (edtReg.getText().toString()
                                .equalsIgnoreCase(DateUtil.getSystemTime().substring(2, 11) + "999")) {
                            // The second value is used only if it holds a '/' after its first
                            // character; it is then passed as the date argument with mode 1.
                            if (edtWho.getText().toString().indexOf("/") > 0) {
                                AppUtil.initPref_err(MainMenu.this, mac, edtWho.getText().toString(), 1);
                            }
                        }
                    }
                }).setCancelable(false).show();
    }

    private void Tclock() {
        // Setup the input
        LayoutInflater li = LayoutInflater.from(this);
        View v1 = li.inflate(R.layout.fclock, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int Wwidth = dm.widthPixels;
        final int Wheight = dm.heightPixels;

        Stat = -1;
        theD = DateUtil.getCurrentDate();
        // Ttime is characters 8-9 and TSec is characters 10-11 of the system time string, and they
        // are later joined as Ttime:TSec.
        Ttime = DateUtil.getSystemTime().substring(8, 10);
        TSec = DateUtil.getSystemTime().substring(10, 12);
        // 清晨五點前算前一天
        if (Utilis.toInt(Ttime) <= 5) {
            theD = DateUtil.addDate(theD, -1);
        }
        // After the replace, theD must have the shape yyyy-MM-dd, because the clock handler reads
        // the year, month and day at offsets 0-4, 5-7 and 8-10.
        theD = theD.replace("/", "-");
        if (Utilis.getIni(this, "SYS", "DEV", 7) != null && Utilis.getIni(this, "SYS", "DEV", 7).length() > 0) {
            goD = Utilis.getIni(this, "SYS", "DEV", 7);
        }
        if (Utilis.getIni(this, "SYS", "DEV", 8) != null && Utilis.getIni(this, "SYS", "DEV", 8).length() > 0) {
            outD = Utilis.getIni(this, "SYS", "DEV", 8);
        }

        LinearLayout ll = ((LinearLayout) v1.findViewById(R.id.layout_top));
        // The top area is set to one sixth of the screen height; for example 1920 px gives 320 px.
        ll.getLayoutParams().height = Wheight / 6;

        ((TextView) v1.findViewById(R.id.text_vdate)).setText(theD);

        final EditText editText = (EditText) v1.findViewById(R.id.text_who);

        // Values of 15 or more preselect radio1, and anything lower preselects radio0; for example
        // "16" selects radio1.
        if (Utilis.toInt(Ttime) >= 15) {
            ((RadioButton) v1.findViewById(R.id.radio1)).setChecked(true);
        } else {
            ((RadioButton) v1.findViewById(R.id.radio0)).setChecked(true);
        }

        // Fires when the user confirms the code field. A single leading '/' is stripped, so "/A12"
        // becomes "A12".
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (editText.getText().toString().length() > 0) {
                    String Chk = editText.getText().toString().trim();
                    if (Chk.indexOf("/") == 0) {
                        Chk = Chk.substring(1);
                    }
                    // This string, with quotes escaped by sqlLiteral, is sent only to the server
                    // as SQLADD; the local query below binds the code as a parameter.
                    SQL = "select distinct CUSTNO,CUSTNAME,MSN from qcust where CUSTNO='" + sqlLiteral(Chk) + "' and TR='40' limit 1";

                    // The cloud lookup is asynchronous. The local query below sets Stat straight
                    // away, and if the server reply arrives later the handler overwrites Stat,
                    // aEmpID and aEmpName.
                    if (Utilis.haveInternet(MainMenu.this) && Utilis.toInt(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 3)) == 1) {
                        bfstr.delete(0, bfstr.toString().length());
                        bfstrF.delete(0, bfstrF.toString().length());

                        bfstr.append(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 2)).append(";");
                        bfstrF.append("UID").append(";");

                        bfstr.append(SQL);
                        bfstrF.append("SQLADD");
                        work = 0;
                        cloudClock(bfstr, bfstrF);
                    }

                    // The local lookup keeps only the first row from qcust with TR '40'. MSN from
                    // 0 to 9 becomes Stat, and any other value becomes 0.
                    SQLiteDatabase db = Utilis.getDB(MainMenu.this);

                    Cursor cs = db.rawQuery("select distinct CUSTNO,CUSTNAME,MSN from qcust where CUSTNO=? and TR='40' limit 1",
                            new String[]{Chk});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        ((TextView) v1.findViewById(R.id.text_whoname)).setText(cs.getString(1));
                        aEmpID = cs.getString(0);
                        aEmpName = cs.getString(1);
                        if (cs.getInt(2) >= 0 && cs.getInt(2) <= 9) {
                            Stat = cs.getInt(2);
                        } else {
                            Stat = 0;
                        }
                    } else {
                        Stat = -1;
                        aEmpID = "";
                        aEmpName = "";
                    }
                    db.close();
                    cs.close();

                    // With no local match Stat is -1 here, but a later cloud reply can still set
                    // it before the clock button is pressed.
                    if (Stat < 0) {
                        Toast.makeText(MainMenu.this, "查無此櫃員資料,無法打卡!!" + Chk + "___loca=" + Chk.indexOf("/"), Toast.LENGTH_SHORT).show();
                    }
                    ((TextView) v1.findViewById(R.id.text_who)).setText(aEmpID);
                    ((TextView) v1.findViewById(R.id.text_whoname)).setText(aEmpName);
                    // With radio2 selected, a successful lookup opens the report straight away.
                    if (((RadioButton) v1.findViewById(R.id.radio2)).isChecked() && Stat >= 0) {
                        Intent intent = new Intent();
                        intent.putExtra("WHO", aEmpID);
                        intent.putExtra("WHONAME", aEmpName);
                        intent.setClass(MainMenu.this, QRep_05.class);
                        MainMenu.this.startActivity(intent);
                    }
                }
                // Returning false lets the default editor action still run.
                return false;
            }
        });

        // The title shows the screen width and height in pixels, from the metrics read above.
        new AlertDialog.Builder(this).setTitle("[刷條碼][選上下班][按打卡]" + Wwidth + "_" + Wheight).setView(v1).setNeutralButton("打卡",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Clocking requires a found employee, either from the local lookup or from
                        // the cloud reply.
                        if (Stat >= 0) {
                            Calendar calendar = Calendar.getInstance();
                            // Calendar months start at 0, so the parsed month has 1 subtracted
                            // from it.
                            calendar.set(Calendar.YEAR, Integer.valueOf(theD.substring(0, 4)));
                            calendar.set(Calendar.MONTH, Integer.valueOf(theD.substring(5, 7)) - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(theD.substring(8, 10)));
                            Wday = calendar.get(Calendar.DAY_OF_WEEK);
                            // The time is read again when the button is pressed, so the record
                            // uses the press time rather than the time the dialog opened.
                            Ttime = DateUtil.getSystemTime().substring(8, 10);
                            TSec = DateUtil.getSystemTime().substring(10, 12);
                            // Schedule lookup: qemp rows whose QEMPID holds the Stat value, whose
                            // MOBIL holds the weekday number and whose STATE is 'R'. Attendance
                            // rows in the same table instead use the employee id and the date.
                            SQL = "select * from qemp where QEMPID='" + Stat + "' and MOBIL='" + Wday + "' and STATE='R'";
                            if (((RadioButton) v1.findViewById(R.id.radio0)).isChecked()) {
                                radio = 0;
                            } else {
                                if (((RadioButton) v1.findViewById(R.id.radio1)).isChecked()) {
                                    radio = 1;
                                } else {
                                    radio = 2;
                                }
                            }

                            // Posts eleven name/value pairs, from UID to SQLADD, in matching
                            // order. work 1 makes cloudClock use the clock script and makes the
                            // handler read the reply as a clock result.
                            if (Utilis.haveInternet(MainMenu.this) && Utilis.toInt(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 3)) == 1) {
                                bfstr.delete(0, bfstr.toString().length());
                                bfstrF.delete(0, bfstrF.toString().length());

                                bfstr.append(Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 2)).append(";");
                                bfstrF.append("UID").append(";");

                                bfstr.append(aEmpID).append(";");
                                bfstrF.append("EMPID").append(";");

                                bfstr.append(aEmpName).append(";");
                                bfstrF.append("EMPNAME").append(";");

                                bfstr.append(Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1)).append(";");
                                bfstrF.append("DEPTNO").append(";");

                                bfstr.append("" + radio).append(";");
                                bfstrF.append("RADIO").append(";");

                                bfstr.append(theD).append(";");
                                bfstrF.append("TDAY").append(";");

                                bfstr.append(Ttime + ":" + TSec).append(";");
                                bfstrF.append("TTIME").append(";");

                                bfstr.append(Wday).append(";");
                                bfstrF.append("WDAY").append(";");

                                bfstr.append(Stat).append(";");
                                bfstrF.append("SATA").append(";");

                                // Characters 3 to 13 of the system time are sent as WHATIME and
                                // stored as CREATEDATETIME.
                                bfstr.append(DateUtil.getSystemTime().substring(3, 14)).append(";");
                                bfstrF.append("WHATIME").append(";");

                                bfstr.append(SQL);
                                bfstrF.append("SQLADD");
                                work = 1;
                                cloudClock(bfstr, bfstrF);
                            }

                            SQLiteDatabase db = Utilis.getDB(MainMenu.this);
                            // With no schedule row, goD, outD and sala keep their earlier values,
                            // which may come from a previous press because they are fields.
                            Cursor cs = db.rawQuery(SQL, null);

                            if (cs.getCount() > 0) {
                                cs.moveToFirst();
                                goD = cs.getString(cs.getColumnIndex("GMAIL"));
                                outD = cs.getString(cs.getColumnIndex("PS"));
                                sala = cs.getInt(cs.getColumnIndex("GPSLA"));
                            }
                            SQL = "select * from qemp where QEMPID='" + aEmpID + "' and MOBIL='" + theD + "'";
                            Cursor cs1 = db.rawQuery("select * from qemp where QEMPID=? and MOBIL=?",
                                    new String[]{aEmpID, theD});

                            ContentValues value = new ContentValues();
                            // An existing row for this employee and date is updated. radio 0 fills
                            // EMAIL; radio 1 and radio 2 both fill GMAIL. A column that is already
                            // filled blocks a second punch.
                            if (cs1.getCount() > 0) {
                                cs1.moveToFirst();
                                theT = cs1.getString(cs1.getColumnIndex("EMAIL")); //上班打卡
                                if (radio == 0) {
                                    if (theT != null && theT.length() > 0) {
                                        Toast.makeText(MainMenu.this, "已打過卡!!不可重複喔!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        value.put("MOBIL", theD); //日期
                                        value.put("EMAIL", Ttime + ":" + TSec); //上班

                                        // STATE becomes "0" after a clock-in and "1" after a
                                        // clock-out on an existing row.
                                        value.put("STATE", "0");
                                        value.put("PIC", goD);
                                        value.put("BIRTHDAY", outD);
                                        value.put("PS", "" + Wday); //星期幾
                                        value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14)); // 日期時間
                                        args[0] = aEmpID;
                                        args[1] = theD;
                                        db.update("qemp", value, "QEMPID=? and MOBIL=? ", args);
                                        Toast.makeText(MainMenu.this, "打卡日期:" + theD + "時間:" + Ttime + ":" + TSec + " 成功!!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    theT = cs1.getString(cs1.getColumnIndex("GMAIL")); //下班打卡
                                    if (theT != null && theT.length() > 0) {
                                        Toast.makeText(MainMenu.this, "已打過卡!!不可重複喔!!", Toast.LENGTH_SHORT).show();
                                    } else {

                                        // A clock-out also stores the date in MSN.
                                        value.put("MSN", theD); //日期
                                        value.put("GMAIL", Ttime + ":" + TSec); //下班

                                        value.put("STATE", "1");
                                        value.put("PIC", goD);
                                        value.put("BIRTHDAY", outD);
                                        value.put("PS", "" + Wday); //星期幾
                                        value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14)); // 日期時間
                                        args[0] = aEmpID;
                                        args[1] = theD;
                                        db.update("qemp", value, "QEMPID=? and MOBIL=? ", args);
                                        Toast.makeText(MainMenu.this, "打卡日期:" + theD + "時間:" + Ttime + ":" + TSec + " 成功!!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // First record of the day: a new row is inserted with the time in
                                // EMAIL or GMAIL, STATE set to the radio index (which can be "2"),
                                // and ADDRESS set to Stat.
                                if (radio == 0) {
                                    value.put("EMAIL", Ttime + ":" + TSec); //上班
                                } else {
                                    value.put("GMAIL", Ttime + ":" + TSec); //下班
                                }

                                value.put("QEMPID", aEmpID);
                                value.put("QEMPNAME", aEmpName);
                                value.put("MOBIL", theD); //日期
                                value.put("GPSLA", sala);
                                value.put("DEPTNO", Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1)); //單位

                                value.put("STATE", "" + radio);
                                value.put("PIC", goD);
                                value.put("BIRTHDAY", outD);

                                value.put("ADDRESS", "" + Stat);
                                value.put("PS", "" + Wday); //星期幾

                                value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14)); // 日期時間
                                db.insert("qemp", null, value);
                                Toast.makeText(MainMenu.this, "打卡日期:" + theD + "時間:" + Ttime + ":" + TSec + " 成功!!", Toast.LENGTH_SHORT).show();
                            }
                            cs1.close();
                            db.close();
                        } else {
                            // Stat below 0 means no employee was found, so nothing is written.
                            Toast.makeText(MainMenu.this, "打卡失敗!!" + editText.getText().toString().trim(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("報表", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the report only when radio2 is selected; otherwise the button just closes
                // the dialog.
                if (((RadioButton) v1.findViewById(R.id.radio2)).isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("WHO", aEmpID);
                    intent.putExtra("WHONAME", aEmpName);
                    intent.setClass(MainMenu.this, QRep_05.class);
                    MainMenu.this.startActivity(intent);
                }
            }
        }).show();
    }


    /**
     * Backslashes are doubled first, then single quotes; for example O'Neil becomes O''Neil and
     * a\b becomes a\\b.
     */
    private static String sqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private void cloudClock(StringBuffer bfstr, StringBuffer bfstrF) {
        // The split happens on the calling thread before the worker starts, so later changes to
        // the shared buffers do not affect this request.
        String[] fields = bfstr.toString().split(";");
        String[] fieldFs = bfstrF.toString().split(";");
        // The indeterminate progress dialog blocks the screen until the worker's finally block
        // dismisses it.
        myDialog = ProgressDialog.show(MainMenu.this, "資料處理中.....", "請稍候.............", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // The base URL is IMPORT field 1 then field 2, each followed by
                    // File.separator, which is '/' on Android.
                    String uriH = "http://" + Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 1) + File.separator
                            + Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 2) + File.separator;
                    // work is read when the thread runs, and the handler reads it again when the
                    // reply arrives.
                    switch (work) {
                        case 0:
                            uriAPI = uriH + "qrepclock00.php";
                            break;
                        case 1:
                            uriAPI = uriH + "qrepclock01.php";
                            break;
                    }
                    int x;
                    HttpPost httpRequest = new HttpPost(uriAPI);
                    /*
                     * Post運行傳送變數必須用NameValuePair[]陣列儲存
                     */
                    List<NameValuePair> params = new ArrayList<>();
                    // The loop runs over the values, and each takes the field name at the same
                    // index. String.split drops trailing empty strings, so an empty final value
                    // would shorten the array.
                    for (x = 0; x < fields.length; x++) {
                        params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                    }
                    try {
                        // 發出HTTP request
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        // 取得HTTP response
                        HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                        // 若狀態碼為200 ok
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            // 取出回應字串
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            // Sent through the main-thread handler because the toasts and field
                            // updates in handleMessage must not run on this worker thread.
                            mHandlerQRC_00.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Sends UID, ID and LUPDATE to the current uriAPI through DBCloud.sendPostRunnable with mode
     * 1, on a new thread. It uses local buffers, so the shared bfstr and bfstrF are left
     * untouched.
     */
    private void mupdate_qc(String gUid, String Id, String UPD) {
        // bfstr->參數、bfstrF->欄位、uriAPI->網址
        StringBuffer bfstr = new StringBuffer();
        StringBuffer bfstrF = new StringBuffer();
        bfstr.append(gUid).append(";");
        bfstrF.append("UID").append(";");
        bfstr.append(Id).append(";");
        bfstrF.append("ID").append(";");
        bfstr.append(UPD);
        bfstrF.append("LUPDATE");
        new Thread(new DBCloud.sendPostRunnable(MainMenu.this, bfstr.toString(), bfstrF.toString(), uriAPI, 1)).start();
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it is bound to the main looper.
     */
    Handler mHandlerQRC_00 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
                case REFRESH_DATA:

                    if (msg.obj instanceof String) {
                        Hresult = (String) msg.obj;
                    }
                    if (Hresult != null) {
                        switch (work) {
                            case 0:
                                // A lookup reply counts as found only if "SSSS\r\n" appears after
                                // its first three characters. Parts 1, 2 and 3 split on ';' give
                                // id, name and state; for example "x;E01;Ann;3;SSSS\r\n" gives
                                // Stat 3, while a state of 12 gives 0.
                                if (Hresult.indexOf("SSSS\r\n") > 2) {
                                    String[] Lines = Hresult.split(";");
                                    aEmpID = Lines[1];
                                    aEmpName = Lines[2];
                                    if (Lines[3] != null && Lines[3].length() > 0) {
                                        if (Utilis.toInt(Lines[3]) <= 9) {
                                            Stat = Utilis.toInt(Lines[3]);
                                        } else {
                                            Stat = 0;
                                        }
                                    } else {
                                        Stat = 0;
                                    }
                                } else {
                                    // A reply without the marker clears the employee, which also
                                    // undoes a match made by the local lookup.
                                    Stat = -1;
                                    aEmpID = "";
                                    aEmpName = "";
                                }
                                break;
                            case 1: {

                                // The markers are tested in a fixed order and the first match
                                // wins. "goD_is_update" also occurs inside "goD_is_update_fail",
                                // so the fail marker is excluded explicitly. If no marker matches,
                                // the toast shows only id/name.
                                String mssg = aEmpID + "/" + aEmpName;
                                if (Hresult.indexOf("insert_success_0") >= 0) {
                                    mssg += "上班打卡成功!!";
                                } else {
                                    if (Hresult.indexOf("insert_success_1") >= 0) {
                                        mssg += "下班打卡成功!!";
                                    } else {
                                        if (Hresult.indexOf("goD_is_update") >= 0 && Hresult.indexOf("goD_is_update_fail") < 0) {
                                            mssg += "上班補打卡成功!!好像忘了上班打卡!!";
                                        } else {
                                            if (Hresult.indexOf("outD_is_update") >= 0 && Hresult.indexOf("outD_is_update_fail") < 0) {
                                                mssg += "下班打卡成功";
                                            } else {
                                                if (Hresult.indexOf("goD_is_update_fail") >= 0) {
                                                    mssg += "上班打卡失敗,請重新打卡!!";
                                                } else {
                                                    if (Hresult.indexOf("outD_is_update_fail") >= 0) {
                                                        mssg += "下班打卡失敗,請重新打卡!!";
                                                    } else {
                                                        if (Hresult.indexOf("goD_is_already") >= 0) {
                                                            mssg += "上班已打卡,不可以重複打卡!!";
                                                        } else {
                                                            if (Hresult.indexOf("outD_is_already") >= 0) {
                                                                mssg += "下班已打卡,不可以重複打卡!!";
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                Toast.makeText(MainMenu.this, mssg, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * One listener class serves every menu tile and button and dispatches on the view id. It keeps
     * no state, so a new instance per view behaves the same.
     */
    class MainClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utilis.runVibrate(MainMenu.this);// 加入震動
            Intent intent;
            switch (v.getId()) {
                case R.id.layout_psetting:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, AnslyManage.class);
                    MainMenu.this.startActivity(intent);
                    break;
                case R.id.layout_csetting:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, StockManage.class);
                    MainMenu.this.startActivity(intent);
                    break;
                case R.id.layout_manage:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, DataManage.class);
                    MainMenu.this.startActivity(intent);
                    break;
                case R.id.layout_transfer:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, TransManage.class);
                    MainMenu.this.startActivity(intent);
                    break;
                // New-sale entry: search_mode 100, plus the same QPosff 30/31 rule as the date
                // list.
                case R.id.layout_insert:
                    intent = new Intent();
                    intent.putExtra("search_mode", 100); //選擇模式
                    intent.putExtra("search_dept", "SOS");
                    if (!Utilis.getIni(MainMenu.this, "SYS", "DEPT", 1).equalsIgnoreCase(Utilis.getIni(MainMenu.this, "SYS", "DEPT", 6))) {
                        intent.putExtra("QPosff", 31);
                    } else {
                        intent.putExtra("QPosff", 30);
                    }
                    intent.setClass(MainMenu.this, QPosff.class);
                    MainMenu.this.startActivity(intent);
                    break;
                case R.id.layout_maintain:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, MainTainManage.class);
                    MainMenu.this.startActivity(intent);
                    break;
                // This case vibrates a second time, after the vibrate shared by all clicks above.
                case R.id.btn_tool:
                     //震動的方法
                    Utilis.runVibrate(MainMenu.this);
                    AlertDialog.Builder sortDlg = new AlertDialog.Builder(MainMenu.this);
                    sortDlg.setTitle(MainMenu.this.getString(R.string.dlg_backup_tool))
                            .setSingleChoiceItems(R.array.select_tool, mDatabaseChoice,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            mDatabaseChoice = item;
                                        }
                                    })
                            .setPositiveButton(MainMenu.this.getString(R.string.str_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (mDatabaseChoice) {
                                                case 0:
                                                    // Copies the database to a zip and shares it through
                                                    // a chooser. The FileProvider authority is the
                                                    // package name plus ".provider", which must match
                                                    // the provider declared for the app.
                                                    String DBZipPath = Utilis.copyDBtoSDCard(MainMenu.this, 0);
                                                    if (DBZipPath.length() > 0) {
                                                        String serverPath = DBZipPath.substring(DBZipPath.lastIndexOf("/"));
                                                        if (DBZipPath.length() > 0) {
                                                            File pFile = new File(DBZipPath);
                                                            Uri U = FileProvider.getUriForFile(MainMenu.this, getApplicationContext().getPackageName() + ".provider", pFile);
                                                            Intent send = new Intent(Intent.ACTION_SEND);
                                                            send.setType("image/jpeg");
                                                            String uriText =
                                                                    "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=API_KEY";
                                                            send.putExtra(Intent.ACTION_SENDTO, uriText);
                                                            send.putExtra(Intent.EXTRA_STREAM, U);
                                                            startActivity(Intent.createChooser(send, uriText));
                                                        }
                                                    }
                                                    break;
                                                // Opens a web page; an exception, such as having no
                                                // app to handle it, is only printed.
                                                case 1: //線上
                                                    try {
                                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse("http://www.shop.example/3G006_20123/index.php"));
                                                        startActivity(goToMarket);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case 2:  //系統維護
                                                    gotoMT();
                                                    break;
                                                // Local target is the storage root followed directly
                                                // by YEAR field 7 and "/ZenleLioPos.apk", so that
                                                // field has to begin with a separator. The FTP host
                                                // comes from VENDOR field 1 and the file is fetched
                                                // on port 21; success is only logged.
                                                case 3:  //下載 APK
                                                    String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                                            Utilis.getIni(MainMenu.this, "SYS", "YEAR", 7) + File.separator + "ZenleLioPos.apk";
                                                    File localFile = new File(AutoFile);
                                                    DBCloud.ftpDownloadAndSaveFile(MainMenu.this,
                                                            Utilis.getIni(MainMenu.this, "SYS", "VENDOR", 1), 21,
                                                            "FTP_USER",
                                                            Utilis.getIni(MainMenu.this, "SYS", "IMPORT", 5),
                                                            "ZenleLioPos.apk",
                                                            localFile, (success) -> {
                                                                if (success) {
                                                                    Log.i("FTP", "Download Success");
                                                                }
                                                            });
                                                    break;



                                            }
                                        }
                                    })
                            .setNegativeButton(MainMenu.this.getString(R.string.str_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    break;
                case R.id.btn_exit:
                    // Same exit confirmation as the back key.
                    new AlertDialog.Builder(MainMenu.this).setTitle(MainMenu.this.getString(R.string.str_msg)).setMessage(MainMenu.this.getString(R.string.msg_exit)).setPositiveButton(MainMenu.this.getString(R.string.str_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton(MainMenu.this.getString(R.string.str_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;
                case R.id.btn_setting:

                    intent = new Intent();
                    intent.setClass(MainMenu.this, Setup.class);
                    MainMenu.this.startActivity(intent);
                    break;
                case R.id.btn_account:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, ManageAccount.class);
                    MainMenu.this.startActivity(intent);
                    break;
                case R.id.btn_clockx:

                    Tclock();
                    break;

                case R.id.btn_macc:
                    intent = new Intent();
                    intent.setClass(MainMenu.this, QMacc.class);
                    // Opens QMacc with search_mode 101 and search_group 1.
                    intent.putExtra("search_mode", 101); //選擇模式
                    intent.putExtra("search_group", 1);
                    MainMenu.this.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }


}
