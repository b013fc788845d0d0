/*
 * Lets a user view and replace up to twenty product photos for one goods number and publish them
 * to a web server. onCreate reads the goods number from the launching intent, loads its detail row
 * and lookup lists from the local database, and clears the local image folder. It then calls
 * getInternet, which posts to a PHP endpoint on a background thread; the REFRESH_DATA handler
 * parses the returned HTML, starts an FTP fetch for each referenced image and fills the gallery.
 * Taps and long presses store a slot in positions and let the user shoot, pick or remove a photo,
 * and onActivityResult writes the result into Apicstr and flags the slot in StyleSrc. The save
 * button uploads flagged files by FTP and posts rebuilt HTML through putInternet.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.ItemData;
import com.fenrero.main.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GalleryViewWeb extends Activity {
    private Gallery mGallery01;
    private ImageView mImage;
    /**
     * Per-slot change flags, 0 for unchanged and 1 for changed. The value also indexes menu_Y for
     * the menu labels, so only 0 and 1 may be stored. This array and Apicstr are created only in
     * the REFRESH_DATA handler.
     */
    private int[] StyleSrc;
    private TextView mTextView01;
    private TextView mTextView02;
    private TextView mTextView03;
    private TextView mTextView04;
    private TextView mTextView05;

    private Bitmap reflactionBitmap;
    private String[] GoodsNo;

    /**
     * Local image folder, always ending in a separator. Callers strip the last character to get
     * the directory itself, and the save button replaces this whole prefix to turn a local path
     * into a server path.
     */
    private final String SAVE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +"ZenleLio/web/uploadfile/images/";
    /**
     * Root under which ChkPic looks for the placeholder image shown in empty slots.
     */
    final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"ZenleLio";
    String uriAPI = null;
    Bitmap mBitmap = null;
    /**
     * Last rotation read from EXIF in onActivityResult; each branch sets it and uses it within the
     * same call.
     */
    private int rotationInDegrees = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: TPICTURE for
     * the camera, SELECT_PICTURE for the picker.
     */
    private final int TPICTURE = 1009;
    private final int SELECT_PICTURE = 1010;
    /**
     * Target file for the photo being edited, chosen in eventImgCapture or onActivityResult from
     * the selected slot.
     */
    private String mImagePath = null;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT. onActivityResult reads the captured image
     * back from its path, so eventImgCapture must run before a TPICTURE result arrives.
     */
    Uri mImageCaptureUri = null;
    /**
     * Parallel lists filled by getCountryData and getTypeData: the same index holds a row's _ID
     * and its display name, which Display uses to turn stored ids into text.
     */
    private ArrayList<String> mCountryList = new ArrayList<>();
    private ArrayList<Integer> mCountryIdList = new ArrayList<>();
    private ArrayList<String> mTypeList = new ArrayList<>();
    private ArrayList<Integer> mTypeIdList = new ArrayList<>();
    HashMap<Integer, Integer> mCountRow = new HashMap<>();
    HashMap<Integer, String> mCountCell = new HashMap<>();
    int nPart = 0  ;
    /**
     * Number of gallery slots. Apicstr, StyleSrc and the ChkPic list all have this length, and
     * server images beyond this count get no slot.
     */
    int maxRec = 20;
    /**
     * Slot chosen by the last tap or long press. The dialog actions, eventImgCapture and
     * onActivityResult all read it, so it must still point at the same slot when the captured or
     * picked image comes back.
     */
    int positions = 0;
    String mGoods = "";
    Bundle bundle;
    public ItemData iData;
    /**
     * Slot action menu. Entries 0 and 1 are relabelled before each showing with the slot's change
     * state, and the chosen index selects the action; index 3 does nothing.
     */
    private String[] DialogMenu = {"編輯-照相","編輯-相本","移除","返回"};
    String []menu_X = { "追蹤","返回" };
    String []menu_Y = { "沒有異動過","已異動過" };
    String goodsPic = "";
    String prod_id = null;
    String prod_detail = null;
    private String batch = null;
    public ProgressDialog myDialog = null;
    int Wwidth;
    int Wheight;
    /**
     * Read once when the activity object is built. Zero makes getInternet and putInternet skip all
     * network work.
     */
    int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
    /**
     * Fallback rotation returned by exifToDegrees; nothing in this class assigns it, so it stays
     * 0.
     */
    private static int nPicDegree = 0;

    /**
     * Reloads the country id and name lists from qc_country ordered by _ID. The lists are cleared
     * first, so repeated calls do not duplicate entries. An empty table leaves both lists empty.
     * An exception while reading is swallowed and leaves whatever rows were read before it.
     */
    public void getCountryData(Context context) {
        if (mCountryIdList !=null) mCountryIdList.clear();
        if (mCountryList !=null) mCountryList.clear();

        SQLiteDatabase dbs = Utilis.getDB(context);
        final Cursor cursor = dbs.rawQuery("select NAME,_ID from qc_country order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Walks exactly getCount() rows and advances after each read, so the two lists
                    // stay index-aligned.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        String name = cursor.getString(cursor.getColumnIndex("NAME"));
                        mCountryIdList.add(id);
                        mCountryList.add(name);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
            } finally {
                cursor.close();
            }
        }
        dbs.close();
    }

    /**
     * Same pattern as getCountryData, here for qc_type: GOODTYPE names and _ID values are added in
     * pairs, so an id's index in mTypeIdList gives its name in mTypeList.
     */
    public void getTypeData(Context context) {
        if (mTypeList!=null) mTypeList.clear();
        if (mTypeIdList!=null) mTypeIdList.clear();

        SQLiteDatabase dbs = Utilis.getDB(context);
        final Cursor cursor = dbs.rawQuery("select GOODTYPE,_ID from qc_type order by _ID", null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        String name = cursor.getString(cursor.getColumnIndex("GOODTYPE"));
                        int id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        mTypeList.add(name);
                        mTypeIdList.add(id);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
            } finally {
                cursor.close();
            }
        }
        dbs.close();
    }

    /**
     * Message code posted by the getInternet thread, with the response body as msg.obj.
     */
    protected static final int REFRESH_DATA = 0x00000001;

    /**
     * Local file path per slot; an empty string means the slot has no photo. ChkPic shows the
     * placeholder for any entry whose text lacks an image extension.
     */
    private String[] Apicstr;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * getInternet's worker thread hands its result here, so parsing and gallery updates run on
     * that thread.
     */
    Handler mHandlerWP = new Handler() {
        public void handleMessage(Message msg) {
            String Hresult = null;
            switch (msg.what) {
                case REFRESH_DATA:
                    if (msg.obj instanceof String) {
                        Hresult = (String) msg.obj;
                    }

                    // Every refresh starts from maxRec empty slots with all change flags cleared,
                    // so any earlier edits are discarded.
                    Apicstr = new String[maxRec];
                    StyleSrc = new int[maxRec]; //圖片異動旗標
                    for (int g = 0; g < maxRec; g++) StyleSrc[g] = 0; //全部都清為零
                    for (int g = 0; g < maxRec; g++) Apicstr[g] = ""; //全部清為空字串

                    // A null body, meaning obj was not a String, skips parsing but still builds a
                    // gallery of placeholders.
                    if (Hresult != null) {
                        Log.i("DOWNLOAD_WP", Hresult);
                        // The marker must first appear after index 2. Split with limit -1 keeps
                        // empty pieces, so "abcprod_okok17prod_okok<p>...</p>" gives id 17 in
                        // Lines[1] and the HTML in Lines[2]. The body must carry the marker at
                        // least twice so that Lines[2] exists.
                        if (Hresult.indexOf("prod_okok") > 2) {
                            String[] Lines = Hresult.split("prod_okok", -1);
                            prod_id = Lines[1];
                            prod_detail = Lines[2];
                            //路徑
                            String WEBPATH = SAVE_FOLDER.substring(0, SAVE_FOLDER.length() - 1);
                            File myDataPath = new File(WEBPATH);

                            if (!myDataPath.exists()) {
                                myDataPath.mkdirs();
                            }
                            //紀錄伺服器上圖片路徑
                            String[] prod_pic = prod_detail.split("src=");

                            if (prod_pic.length > 0) {
                                String AutoFile; //自編檔名
                                String ServerT;
                                for (int g = 1; g < prod_pic.length; g++) {
                                    // Cuts the path out of text shaped like
                                    // "../uploadFile/images/a.jpg" style=...: start 1 skips the
                                    // opening quote, and indexOf("style") - 2 stops before the
                                    // closing quote and space, giving ../uploadFile/images/a.jpg.
                                    // This matches the markup the save button writes.
                                    prod_pic[g] = prod_pic[g].substring(1, prod_pic[g].indexOf("style") - 2);
                                    // Maps the web-relative path to a local path and to an FTP
                                    // path. For the example, AutoFile becomes the folder path plus
                                    // /a.jpg and ServerT becomes web/uploadFile/images/a.jpg.
                                    AutoFile = prod_pic[g].replace("../uploadFile/images", WEBPATH);
                                    ServerT = prod_pic[g].replace("../", "web/");
                                    File localFile = new File(AutoFile);
                                    // Paths whose canonical form resolves outside the local
                                    // folder, for instance through ../ segments, are skipped: they
                                    // are neither recorded nor downloaded.
                                    if (!isInsideFolder(myDataPath, localFile)) {
                                        continue;
                                    }
                                    // Piece g goes to slot g - 1. The guard keeps paths beyond
                                    // maxRec out of the slots, although the download below still
                                    // runs for them.
                                    if (g - 1 < maxRec) Apicstr[g - 1] = AutoFile;
                                    String serverFile = ServerT;
                                    // Downloads on port 21, with host, user and password taken
                                    // from the SYS/IMPORT settings. The callback only logs the
                                    // outcome and does not mark the slot.
                                    DBCloud.ftpDownloadAndSaveFile(GalleryViewWeb.this, Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1), 21, Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 4), Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 5), serverFile, localFile, success -> {
                                        if (success) {
                                            Log.i("FTP", "下載成功");
                                        } else {
                                            Log.i("FTP", "下載失敗");
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Built right after the downloads are started. ChkPic chooses by file
                    // extension only, so each recorded slot is given its local path whether or not
                    // its file has been written yet.
                    mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
                    // Fills the text fields and the reflected header picture from the local
                    // database.
                    Display(0);

                    break;
            }
        }
    };

    public GalleryViewWeb() {
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String OutPhotoURI = "";

        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            ParcelFileDescriptor parcelFileDescriptor = null;

            // A slot without a file gets a new mtr_<time>.jpg name in the local folder. A slot
            // that already has one is overwritten in place, so its server name stays the same on
            // upload.
            if (Apicstr[positions].length() <= 0) {
                File myDataPath = new File(SAVE_FOLDER.substring(0, SAVE_FOLDER.length() - 1));
                if (!myDataPath.exists()) {
                    myDataPath.mkdirs();
                }
                mImagePath = SAVE_FOLDER + "mtr_" + DateUtil.getSystemTime() + ".jpg";
                Apicstr[positions] = mImagePath;
            } else {
                mImagePath = Apicstr[positions];
            }

            Bitmap bitmap = null;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(selectedImageUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // Decodes the full-size picked image; the descriptor is closed right after because
                // the bitmap no longer needs it.
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mImagePath);
                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // First writes the full image at quality 90, so that getScaleBitmap can read
                    // it back from mImagePath.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                    //預覽圖產生
                    mBitmap = Utilis.getScaleBitmap(mImagePath, 650, 952);

                    ExifInterface exif;
                    try {
                        InputStream exifIn = getContentResolver().openInputStream(selectedImageUri);
                        // From API 24, orientation is read from the picked content stream; on
                        // older versions it is read from the copy just written to mImagePath.
                        exif = android.os.Build.VERSION.SDK_INT >= 24 ? new ExifInterface(exifIn) : new ExifInterface(mImagePath);
                        exifIn.close();
                        int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                        rotationInDegrees = exifToDegrees(orientation);
                        android.graphics.Matrix matrix = new android.graphics.Matrix();
                        matrix.preRotate(rotationInDegrees);
                        // Rotates the region 0,0 to 650 x 952 of the preview, turning it into 952
                        // x 650 for 90 degrees, and overwrites the slot file with the result at
                        // quality 90.
                        bitmap = Bitmap.createBitmap(mBitmap, 0, 0, 650, 952, matrix, true);
                        try {
                            fos = new FileOutputStream(mImagePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.close();
                            mBitmap = bitmap;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }

            // The slot is flagged and the gallery rebuilt only when a bitmap was decoded; Apicstr
            // already holds the path from the start of this branch.
            if (bitmap != null) {
                StyleSrc[positions] = 1;
                mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
            }

        } else if (requestCode == TPICTURE && resultCode == RESULT_OK) {
            // Camera results take two paths. With data and extras, the captured file is loaded and
            // rotated only in memory. With no data, the file is rotated and written back at
            // quality 90.
            if (data != null) {
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        OutPhotoURI = mImageCaptureUri.getPath();
                        // The camera wrote to mImageCaptureUri, so the image is read from that
                        // file, limited to 650 x 952, rather than taken from the intent.
                        Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 650, 952);
                        if (bitmap != null) {
                            /* create a Matrix for any manipulation of the bitmap we retrieve from the
                               Intent data */
                            Matrix matrix = new Matrix();
                            //文件轉向判斷
                            ExifInterface orientation = new ExifInterface(OutPhotoURI);
                            orientation = new ExifInterface(OutPhotoURI);
                            int orientations = orientation.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                            rotationInDegrees = exifToDegrees(orientations);
                            matrix.preRotate(rotationInDegrees);
                            // recreate the new Bitmap using the Matrix we just created
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            mBitmap = bitmap;
                        } else {
                            // A failed decode clears both fields, so the block at the end leaves
                            // the slot untouched.
                            mBitmap = null;
                            mImagePath = null;
                        }

                    }

                } catch (Exception e) {

                }

            } else {
                try {

                    // With no data intent, the picture is still read from the file passed in
                    // EXTRA_OUTPUT.
                    OutPhotoURI = mImageCaptureUri.getPath();
                    final Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 650, 952);
                    if (bitmap != null) {
                        /* create a Matrix for any manipulation of the bitmap we retrieve from the
                           Intent data */
                        Matrix matrix = new Matrix();
                        //文件轉向判斷
                        final ExifInterface exif = new ExifInterface(OutPhotoURI);
                        int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                        rotationInDegrees = exifToDegrees(orientation);
                        matrix.preRotate(rotationInDegrees);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        FileOutputStream fos = null;
                        try {
                            // Overwrites the captured file with the rotated copy, so later loads
                            // need no rotation.
                            fos = new FileOutputStream(OutPhotoURI);
                        } catch (final FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.close();
                            mBitmap = rotatedBitmap;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {

                }
            }


            // For camera results, the slot path is recorded only here, once mBitmap holds an
            // image; OutPhotoURI is the path of the file the camera wrote.
            if (mBitmap != null) {
                Apicstr[positions] = OutPhotoURI;
                StyleSrc[positions] = 1;
                mGallery01.setAdapter(new ImageAdapter(this, ChkPic()));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels sets the header picture size: on a 1080 x 1920 screen it is 270
        // wide and 1920 / 3.5 = 548 high.
        Wwidth=dm.widthPixels;
        Wheight=dm.heightPixels;
        setContentView(R.layout.galleryweb);

        mGallery01 = (Gallery) findViewById(R.id.myGallery1);
        mImage = (ImageView) findViewById(R.id.imageView105);
        mImage.getLayoutParams().width=Wwidth/4;
        mImage.getLayoutParams().height=(int)(Wheight/3.5);

        mTextView01 = (TextView) findViewById(R.id.textViewg1);
        mTextView02 = (TextView) findViewById(R.id.textViewg2);
        mTextView03 = (TextView) findViewById(R.id.textViewg3);
        mTextView04 = (TextView) findViewById(R.id.textViewg4);
        mTextView05 = (TextView) findViewById(R.id.textViewg5);
        // The extra is a comma-separated string whose first field is the goods number. It is kept
        // in batch and used as GOODSNO in every query and post.
        String[] kindstr = this.getIntent().getExtras().getString("GalleryChild").split(",");
        batch = kindstr[0];

        // 取得popup選單資料
        getTypeData(this);
        getCountryData(this);

        File myDataPath = new File(SAVE_FOLDER.substring(0, SAVE_FOLDER.length() - 1));

        // Empties the local folder on every start, so only files fetched or taken in this session
        // are present; a missing folder is created instead.
        if (!myDataPath.exists()) {
            myDataPath.mkdirs();
        } else {
            //刪除原先檔案
            File folderFile = new File(SAVE_FOLDER.substring(0, SAVE_FOLDER.length() - 1));
            File[] files = folderFile.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                Utilis.DeleteFile(SAVE_FOLDER + files[i].getName());
                Log.d("Files", "FileName:" + files[i].getName());
            }
        }

        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer mySqlBuf = new StringBuffer();
        mySqlBuf.append("select GOODSNO,BATCH,PIC,MID from qdetail");
        mySqlBuf.append(" where GOODSNO = ?");
        mySqlBuf.append(" group by GOODSNO,BATCH,PIC ");
        // Only the PIC column of the first grouped row is used, as the header picture path that
        // Display shows.
        Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[]{batch});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            goodsPic = cursor.getString(cursor.getColumnIndex("PIC")); //圖片部分
        } else {
            // When no row matches, finish only schedules the activity to close; the rest of
            // onCreate still runs, including the server fetch.
            db.close();
            this.finish();
        }
        db.close();
        cursor.close();

        Button Btn_exit = (Button) this.findViewById(R.id.btn_gryexit);
        Btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any flagged slot, including a removed one, counts as an unsaved change and
                // brings up the confirmation; the negative button just dismisses it.
                int Modify = 0;
                for (int g = 0; StyleSrc != null && g < StyleSrc.length; g++) {
                    if (StyleSrc[g] == 1) {
                        Modify = 1;
                        break;
                    }
                }
                if (Modify == 1) {
                    new AlertDialog.Builder(GalleryViewWeb.this).setTitle(getString(R.string.str_msg)).setMessage(getString(R.string.msg_exit))
                            .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    GalleryViewWeb.this.finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                }
                            }).show();
                } else {
                    GalleryViewWeb.this.finish();
                }
            }
        });

        Button Btn_save = (Button) this.findViewById(R.id.btn_grysave);
        Btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads each flagged slot that still has a file. If anything was flagged, it
                // then posts the markup for every non-empty slot.
                myDialog = ProgressDialog.show(GalleryViewWeb.this, "資料上傳中.....", "請稍候.............", true);
                int Modify = 0;
                for (int g = 0; StyleSrc != null && g < StyleSrc.length; g++) {
                    if (StyleSrc[g] == 1) {
                        String AutoFile = Apicstr[g]; //圖片路徑
                        if (AutoFile.length() > 0) {
                            // Turns the local path into the FTP path by replacing the folder
                            // prefix: SAVE_FOLDER + mtr_X.jpg becomes
                            // web/uploadFile/images/mtr_X.jpg.
                            String ServerT = Apicstr[g].replace(SAVE_FOLDER, "web/uploadFile/images/");
                            File localFile = new File(AutoFile);
                            String serverFile = ServerT;
                            DBCloud.ftpUpdateFile(GalleryViewWeb.this, Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1), 21, Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 4), Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 5), serverFile, localFile, success -> {
                                if (success) {
                                    Log.i("FTP", "上傳成功");
                                } else {
                                    Log.i("FTP", "上傳失敗");
                                }
                            });
                        }
                        // A flagged slot with an empty path is a removal. It uploads nothing, but
                        // it still triggers the markup post below.
                        Modify = 1;
                    }
                }
                if (Modify == 1) {
                    // Rebuilds the whole page from all slots in order, flagged or not, so
                    // unchanged images stay listed. Slots a.jpg and b.jpg give <p>, a linked img
                    // tag for ../uploadFile/images/a.jpg, one for b.jpg, then </p>. The handler
                    // parses src= values of this form on the next load.
                    String upWebStr = "<p> ";
                    for (int g = 0; g < Apicstr.length; g++) {
                        if (Apicstr[g].length() > 0) {
                            String WebPic = Apicstr[g].replace(SAVE_FOLDER, "../uploadFile/images/");
                            upWebStr = upWebStr + "<a href=\"" + WebPic + "\">";
                            upWebStr = upWebStr + "<img alt=\"\" src=\"" + WebPic + "\" style=\"height:952px; width:650px\" /></a>";
                        }
                    }
                    upWebStr = upWebStr + "</p>";
                    putInternet(batch, upWebStr);
                }
                // putInternet posts on its own thread, so the activity closes without waiting for
                // it.
                myDialog.dismiss();
                GalleryViewWeb.this.finish();

            }
        });

        // Long press and tap run the same menu for the chosen slot.
        mGallery01.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  //長按觸發

            public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                           final int position, final long id) {
                Utilis.runVibrate(GalleryViewWeb.this);
                // Stored before the dialog opens, so the chosen action and any later activity
                // result work on this slot.
                positions = position;
                // menu_Y is indexed by the slot's flag, so the two labels show whether the slot
                // has been changed.
                DialogMenu[0] = "照相-" + menu_Y[StyleSrc[positions]];
                DialogMenu[1] = "相本-" + menu_Y[StyleSrc[positions]];
                DialogUtilis.showDialog(GalleryViewWeb.this, "請選擇以下功能", -1, DialogMenu, new IDialog() {
                    @Override
                    public void onDialogFinish(int p, String item) {
                        switch (p) {
                            case 0:
                                eventImgCapture(TPICTURE);
                                break;
                            case 1:
                                eventImgFile();
                                break;
                            case 2:
                                // Removal clears the path and flags the slot, so save drops the
                                // image from the markup; the gallery then shows the placeholder in
                                // that slot.
                                StyleSrc[positions] = 1;
                                Apicstr[positions] = "";
                                mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
                                Toast.makeText(GalleryViewWeb.this,  "pic=" + Apicstr[positions] + "flag=" + StyleSrc[positions] + "positions=" + positions, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                return true;
            }
        });


        // An ordinary tap offers the same three actions as the long-press handler.
        mGallery01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v,
                                    final int position, final long ids) {

                Utilis.runVibrate(GalleryViewWeb.this);
                positions = position;
                DialogMenu[0] = "照相-" + menu_Y[StyleSrc[positions]];
                DialogMenu[1] = "相本-" + menu_Y[StyleSrc[positions]];
                DialogUtilis.showDialog(GalleryViewWeb.this, "請選擇以下功能", -1, DialogMenu, new IDialog() {
                    @Override
                    public void onDialogFinish(int p, String item) {
                        switch (p) {
                            case 0:
                                eventImgCapture(TPICTURE);
                                break;
                            case 1:
                                eventImgFile();
                                break;
                            case 2:
                                StyleSrc[positions] = 1;
                                Apicstr[positions] = "";
                                mGallery01.setAdapter(new ImageAdapter(GalleryViewWeb.this, ChkPic()));
                                Toast.makeText(GalleryViewWeb.this,  "pic=" + Apicstr[positions] + "flag=" + StyleSrc[positions] + "positions=" + positions, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            }
        });

        mImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Utilis.runVibrate(GalleryViewWeb.this);
                // menu_X has two items. Index 0 opens QHis for this goods number with kind 10 and
                // mode 1; the other item does nothing.
                DialogUtilis.showDialog(GalleryViewWeb.this, "請選擇以下功能", -1, menu_X, new IDialog() {
                    @Override
                    public void onDialogFinish(int p, String item) {
                        switch (p) {
                            case 0:
                                mGoods = batch;
                                Intent intent = new Intent();
                                intent.putExtra("QHis_kind", 10);
                                intent.putExtra("QHis_mode", 1);
                                intent.putExtra("QHis_User", "");
                                intent.putExtra("QHis_Goods", mGoods);
                                intent.setClass(GalleryViewWeb.this, QHis.class);
                                GalleryViewWeb.this.startActivity(intent);
                                break;

                        }
                    }
                });
            }
        });

        // Started last, so every view the handler uses is already bound.
        getInternet(batch);

    }

    /**
     * Posts UID, GOODSNO, PARTNO and PARTNA to getweb_prod.php on a worker thread and hands a 200
     * response body to mHandlerWP. When offline, or when of_line is 0, nothing is fetched and the
     * slot arrays are never created.
     */
    private void getInternet(String mGoods) {

        if (Utilis.haveInternet(this) && of_line != 0) { //有網際網路
            final StringBuffer bfstr = new StringBuffer();
            final StringBuffer bfstrF = new StringBuffer();

            // Values and field names are built as two parallel ;-joined strings and split back, so
            // value i pairs with name i; no value may contain ';'. Split drops trailing empty
            // strings, so an empty PARTNA value leaves three values, and the fourth name goes
            // unused.
            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
            bfstrF.append("UID").append(";");
            bfstr.append(mGoods).append(";");
            bfstrF.append("GOODSNO").append(";");
            bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 6)).append(";");
            bfstrF.append("PARTNO").append(";");
            bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 7));
            bfstrF.append("PARTNA");

            final String[] fields = bfstr.toString().split(";");
            final String[] fieldFs = bfstrF.toString().split(";");

            myDialog = ProgressDialog.show(GalleryViewWeb.this, "資料處理中.....", "請稍候.............", true);
            new Thread() {
                public void run() {
                    try {

                        uriAPI = "http://" + Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1) + File.separator + Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 2) + File.separator + "getweb_prod.php";
                        // 建立HTTP Post連線
                        final HttpPost httpRequest = new HttpPost(uriAPI);
                        /*
                         * Post運作傳送變數必須用NameValuePair[]陣列儲存
                         * 傳參數 要傳送的參數
                         */
                        final List<NameValuePair> params = new ArrayList<>();
                        for (int x = 0; x < fields.length; x++) {
                            // Loops over the values, so a shorter value array just sends fewer
                            // fields.
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        try {
                            // 發出HTTP request
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            // 取得HTTP response
                            final HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                            // 若狀態碼為200 ok
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                                // 取出回應字串
                                String strResult = EntityUtils.toString(httpResponse.getEntity());
                                // Hands the body to the handler, which does the parsing and view
                                // updates on its own thread.
                                mHandlerWP.obtainMessage(REFRESH_DATA, strResult).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The progress dialog is dismissed whether or not the request succeeded.
                        myDialog.dismiss();
                    }
                }
            }.start();
        }
    }

    /**
     * Posts the goods number and the rebuilt HTML to putweb_prod.php on a worker thread. The
     * response body is read but not used, and no result is shown to the user.
     */
    private void putInternet(String mGoods, String upWeb) {
        if (Utilis.haveInternet(this) && of_line != 0) {//有網際網路
            final StringBuffer bfstr = new StringBuffer();
            final StringBuffer bfstrF = new StringBuffer();
            // Here okok separates the values, because the HTML value contains ';' in its style
            // attribute, which a ';' split would break apart; no value may contain okok. PARTNO
            // carries the DEPT 6 setting, and the HTML is sent as PARTNA.
            bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append("okok");
            bfstrF.append("UID").append("okok");
            bfstr.append(mGoods).append("okok");
            bfstrF.append("GOODSNO").append("okok");
            bfstr.append(Utilis.getIni(this, "SYS", "DEPT", 6)).append("okok");
            bfstrF.append("PARTNO").append("okok");
            bfstr.append(upWeb);
            bfstrF.append("PARTNA");
            final String[] fields = bfstr.toString().split("okok");
            final String[] fieldFs = bfstrF.toString().split("okok");
            new Thread() {
                public void run() {
                    try {
                        uriAPI = "http://" + Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 1) + File.separator + Utilis.getIni(GalleryViewWeb.this, "SYS", "IMPORT", 2) + File.separator + "putweb_prod.php";
                        // 建立HTTP Post連線
                        final HttpPost httpRequest = new HttpPost(uriAPI);
                        /*
                         * Post運作傳送變數必須用NameValuePair[]陣列儲存
                         * 傳參數 要傳送的參數
                         */
                        final List<NameValuePair> params = new ArrayList<>();
                        for (int x = 0; x < fields.length; x++) {
                            params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
                        }
                        try {
                            // 發出HTTP request
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            // 取得HTTP response
                            final HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                            // 若狀態碼為200 ok
                            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊" + uriAPI);
                                // 取出回應字串
                                EntityUtils.toString(httpResponse.getEntity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Returns exactly maxRec display paths, one per slot: the slot path when its extension names
     * an image, otherwise the placeholder under filepath. Requires Apicstr from the REFRESH_DATA
     * handler.
     */
    private List<String> ChkPic() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < maxRec; i++) {
            if (getImageFile(Apicstr[i])) { //有存圖片檔
                result.add(Apicstr[i]);
            } else {
                result.add(filepath + "/0916961962.png");
            }
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve .. segments and links. A separator is appended to
     * the base, so a sibling folder such as images2 is not taken as inside images. A path that
     * cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(final File base, final File file) {
        try {
            final String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    //判斷檔案是否為圖片檔
    private boolean getImageFile(final String fName) {
        // Case-insensitive check of the text after the last '.': a.JPG passes, while a.webp fails.
        // An empty slot has no '.', so lastIndexOf gives -1, the extension is the empty string and
        // the check fails. The file itself is never opened.
        boolean re;
        // 取得副檔名
        final String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        // 判斷附檔名是否為圖片檔
        if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            re = true;
        } else {
            re = false;
        }
        return re;
    }

    /**
     * Gallery adapter over the path list from ChkPic. Every getView call creates a new ImageView
     * and decodes its file again at up to 650 x 952, so scrolling back re-reads images.
     */
    public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private List<String> items;

        private Context mContext;

        public ImageAdapter(final Context c, final List<String> lists) {
            mContext = c;
            items = lists;
            // Takes the first attribute of the Gallery styleable from the theme as the item
            // background, or 0 if the theme sets none; the TypedArray is recycled right after.
            final TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself; the click handlers work from the position, not from item
         * objects.
         */
        public Object getItem(final int position) {
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            Bitmap bm = Utilis.getLimitBitmap(items.get(position).toString(), 650, 952);
            imageView.setImageBitmap(bm);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(mGalleryItemBackground);
            return imageView;
        }
    }

    /**
     * Fills the five text fields from the qdetail row for batch. GOODSTYPE and COUNTRY ids are
     * mapped to names through the lookup lists, falling back to the stored value when an id is not
     * listed.
     */
    private void Display(int positionid) {
        SQLiteDatabase db = Utilis.getDB(this);
        StringBuffer mySqlBuf = new StringBuffer();
        mGoods = batch;
        mySqlBuf.append("select GOODSNO,GOODSNAME,GOODSTYPE,COUNTRY,")
                .append("BATCH,SUPPLY,SOURCENO,P0,P1,P2,P3,P4,P5,COLORNO,COLOR,SIZE,INLIST,PS")
                .append(" from qdetail where GOODSNO=?");
        final Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[]{mGoods});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            mTextView01.setText(cursor.getString(cursor.getColumnIndex("GOODSNO")));
            mTextView02.setText(cursor.getString(cursor.getColumnIndex("GOODSNAME")));
            int gtype = cursor.getInt(cursor.getColumnIndex("GOODSTYPE"));
            // indexOf returns -1 for an unknown id, so a type 7 missing from qc_type is shown as
            // 7.
            final int index = mTypeIdList.indexOf(gtype);
            if (index >= 0) {
                mTextView03.setText(mTypeList.get(index));
            } else {
                mTextView03.setText(cursor.getString(cursor.getColumnIndex("GOODSTYPE")));
            }
            int gcountry = cursor.getInt(cursor.getColumnIndex("COUNTRY"));
            final int cindex = mCountryIdList.indexOf(gcountry);
            if (cindex >= 0) {
                mTextView04.setText(mCountryList.get(cindex));
            } else {
                mTextView04.setText(cursor.getString(cursor.getColumnIndex("COUNTRY")));
            }
            mTextView05.setText(cursor.getString(cursor.getColumnIndex("PS")));
        }

        // The header picture comes from goodsPic, read in onCreate and limited to 200 x 200. If it
        // cannot be loaded, the view keeps its previous content and no animation runs.
        Bitmap bm = Utilis.getLimitBitmap(goodsPic, 200, 200);
        if (bm != null) {
            reflactionBitmap = createReflectionBitmap(bm);
            mImage.setImageBitmap(reflactionBitmap);
            // The picture fades in from transparent while sliding in from 30 px right and 10 px
            // down, over one second.
            AnimationSet animation = new AnimationSet(true);
            TranslateAnimation translate = null;
            final AlphaAnimation alpha = new AlphaAnimation(0, 1);
            animation.addAnimation(alpha);
            translate = new TranslateAnimation(30, 0, 10, 0);
            animation.addAnimation(translate);
            animation.setDuration(1000);
            mImage.startAnimation(animation);
        }
        cursor.close();
        db.close();
    }

    /**
     * Launches the camera so it writes directly to the slot's file. A replacement reuses the
     * existing path and keeps its name; an empty slot gets a new mtr_<time>.jpg path. Apicstr is
     * updated only when the result arrives.
     */
    private void eventImgCapture(int PHOTO) {
        Toast.makeText(this, "相機請使用直拍", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Apicstr[positions].length() <= 0) {
            File myDataPath = new File(SAVE_FOLDER.substring(0, SAVE_FOLDER.length() - 1));
            if (!myDataPath.exists()) {
                myDataPath.mkdirs();
            }
            mImagePath = SAVE_FOLDER + "mtr_" + DateUtil.getSystemTime() + ".jpg";
        } else {
            mImagePath = Apicstr[positions];
        }
        File file = new File(mImagePath);
        mImageCaptureUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {
            intent.putExtra("return-data", true);
            // Failures to launch are swallowed, so nothing happens and no result arrives.
            startActivityForResult(intent, PHOTO);
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
    }


    /**
     * Maps a content URI to a file path through the MediaStore DATA column of the first row. With
     * no cursor, it returns the URI's own path; a null URI gives null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        final String[] projection = {MediaStore.Images.Media.DATA};
        final Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else {
            return uri.getPath();
        }
    }

    /**
     * Maps the three EXIF rotation codes to 90, 180 and 270 degrees. Every other code, including
     * normal and the flipped variants, yields nPicDegree.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return nPicDegree;
    }

    /**
     * Opens a chooser for any image type; the pick returns to onActivityResult as SELECT_PICTURE
     * for the slot in positions.
     */
    private void eventImgFile() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    /**
     * Copies the set into an int array in the set's iteration order; an empty set gives an empty
     * array.
     */
    public int[] toInt(final Set<Integer> set) {
        int i = 0;
        final int[] result = new int[set.size()];
        for (Integer val : set) {
            result[i++] = val;
        }
        return result;
    }

    /**
     * Returns the image with a fading mirrored strip below it. For a 200 x 200 input, the result
     * is 200 x 240.
     */
    public static Bitmap createReflectionBitmap(Bitmap originalImage) {
        final int reflectionGap = 4;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        Matrix matrix = new Matrix();
        // Flips vertically and stretches by 1.2, so the copied half comes out mirrored and taller.
        matrix.preScale(1, -1.2f);

        // Takes the lower half of the image: for 200 x 200 this is 200 x 100, which becomes a 200
        // x 120 mirrored strip.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
                height / 2, width, height / 2, matrix, true);

        // The output is one fifth taller than the original, 240 for a height of 200. The strip is
        // drawn at 204 after the 4-pixel gap, so only its top 36 rows stay visible and the gap
        // stays transparent.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height / 5)
                + height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
        Paint paint = new Paint();
        // Gradient from half-opaque to transparent across the reflection area. DST_IN keeps the
        // colour already drawn and multiplies its alpha by the gradient, so the reflection fades
        // out downward.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(),
                0, bitmapWithReflection.getHeight() + reflectionGap,
                0x80ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, originalImage.getHeight(), width,
                bitmapWithReflection.getHeight(), paint);
        return bitmapWithReflection;// 倒影
    }

    /**
     * These lifecycle overrides add nothing beyond the superclass calls.
     */
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
