package com.zenlelio.lib;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.io.File;

public class DBCloud {
    public static class sendPostRunnable implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        int work=0;
        public sendPostRunnable(Context context,String bfstrs, String bfstrFs,String uriAPI,int work) {//建構子
            String[] strs = bfstrs.split(";");
            String[] strFs = bfstrFs.split(";");
            this.bfstrs = strs;
            this.bfstrFs = strFs;
            this.uriAPI = uriAPI;
            this.context= context;
            this.work=work;
        }

        @Override
        public void run() {
            // 將要上傳的資料以POST方式上傳到指定的伺服器
            String Jstr = sendPostDataToInternet(bfstrs, bfstrFs);
            // 用Handler處理伺服器回傳的訊息
            mHandler.obtainMessage(1, Jstr).sendToTarget();
        }
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {//mHandler宣告
                String Hresult = "130101999999";
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof String) {
                            Hresult = (String) msg.obj;
                        }
                        //比對伺服器與本地查核清單的日期時間 有差異的table才做上傳或下傳
                        if (Hresult != null) {
                            String[] ServerUPD=Hresult.split(";");
                            String[] ClientUPD= Utilis.getIni(context,"SYS","ALBUN",9).split("!&!");
                            String mUid =Utilis.getIni(context,"SYS","IMPORT",2);
                            String uriAPIpath="http://" +	Utilis.getIni(context,"SYS","IMPORT",1) + "/" +
                                    Utilis.getIni(context,"SYS","IMPORT",2);
                            if (ServerUPD.length==9) {//供比對的index=0~8
                                SQLiteDatabase sdb=Utilis.getDB(context);
                                Cursor scs=null;
                                for (int xx=0;xx<ServerUPD.length;xx++) {//work=0上傳 其他則下傳
                                    if (!ServerUPD[xx].equalsIgnoreCase(ClientUPD[xx])) {
                                        switch (xx) {
                                            case 0:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_country_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_country order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath +  "/qc_country_download.php";
                                                }
                                                break;
                                            case 1:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_type_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_type order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_type_download.php";
                                                }
                                                break;
                                            case 2:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_color_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_color order by NO", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_color_download.php";
                                                }
                                                break;
                                            case 3:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_size_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_size order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath +"/qc_size_download.php";
                                                }
                                                break;
                                            case 4:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_defpri_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_defpri order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_defpri_download.php";
                                                }
                                                break;
                                            case 5:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_quality_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_quality order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_quality_download.php";
                                                }
                                                break;
                                            case 6:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_wash_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_wash order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_wash_download.php";
                                                }
                                                break;
                                            case 7:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_macc_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_macc order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_macc_download.php";
                                                }
                                                break;
                                            case 8:
                                                if (work==0) {
                                                    uriAPI=uriAPIpath + "/qc_ppri_ninsert.php";
                                                    scs=sdb.rawQuery("select * from qc_ppri order by _ID", null);
                                                }else{
                                                    uriAPI=uriAPIpath + "/qc_ppri_download.php";
                                                }
                                                break;
                                        }
                                        //執行主檔上(差)傳
                                        if (work==0) {mainTain_qc(context,scs,mUid,uriAPI);}
                                        else {
                                            download_qc(context,mUid,""+(xx+1),ClientUPD[xx],uriAPI);//xx+1=table的編號
                                            //回寫查核清單
                                            Utilis.putIni(context,"SYS","ALBUN",ServerUPD[xx],xx+1);
                                        }
                                    }//比較local與server資料日期 結束
                                }//迴圈處理所有table結束
                                if (scs!=null){scs.close();}
                                sdb.close();
                            }
                        }
                        break;
                }
            }
        };

        private String sendPostDataToInternet(String bfstrs[], String bfstrFs[]) {
            HttpPostHelper httpPostHelper = new HttpPostHelper();
            try {
                String strResult = httpPostHelper.post(uriAPI, bfstrFs, bfstrs);
                return strResult;

            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    public static class sendPostRunnable1 implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        public sendPostRunnable1(Context context,String bfstrs, String bfstrFs,String uriAPI) {//建構子
            String[] strs = bfstrs.split(";");
            String[] strFs = bfstrFs.split(";");
            this.bfstrs = strs;
            this.bfstrFs = strFs;
            this.uriAPI = uriAPI;
            this.context= context;
        }

        @Override
        public void run() {
            // 將要上傳的資料以POST方式上傳到指定的伺服器
            String Jstr = sendPostDataToInternet1(bfstrs, bfstrFs, uriAPI);
            // 用Handler處理伺服器回傳的訊息
            mHandler1.obtainMessage(1, Jstr).sendToTarget();
        }
        Handler mHandler1 = new Handler() {
            public void handleMessage(Message msg) {//mHandler宣告
                String Hresult = "130101";
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof String) {
                            Hresult = (String) msg.obj;
                        }
                        if (Hresult != null) {
                            //取得table名稱
                            String[] records=Hresult.split("\r\n");
                            String recordC1="";
                            if(records[0].indexOf("table_")>=0) {
                                String tableName=records[0].substring(records[0].indexOf("_")+1,records[0].lastIndexOf("_"));
                                if(records.length>1) {//0為title(表頭) index=1+的資料才是記錄
                                    recordC1=records[1];
                                    String[] arrayField=recordC1.split(";");//依分號分欄
                                    SQLiteDatabase rdb= Utilis.getDB(context);
                                    if (!isLocalTable(rdb, tableName)) {
                                        rdb.close();
                                        break;
                                    }
                                    Cursor rcs=rdb.rawQuery("select * from "+tableName, null);
                                    //欄位數要等於本地資料表欄位數
                                    if(rcs.getColumnCount()==arrayField.length) {
                                        //清空資料表再insert
                                        rdb.execSQL("delete from "+tableName);
                                        //迴圈記錄解析
                                        for(int ii=1;ii<records.length;ii++) {
                                            arrayField=records[ii].split(";");//依分號分欄
                                            ContentValues valueB=new ContentValues();
                                            //欄位清單從0開始
                                            for(int ij=0;ij<arrayField.length;ij++) {
                                                valueB.put(rcs.getColumnName(ij), arrayField[ij]);
                                            }
                                            rdb.insert(tableName, null, valueB);
                                        }
                                    }
                                    rcs.close();
                                    rdb.close();
                                }
                            }
                        }
                        break;
                }
            }
        };

        private boolean isLocalTable(SQLiteDatabase db, String name) {
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=? collate nocase",
                    new String[]{name});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }

        private String sendPostDataToInternet1(String bfstrs[], String bfstrFs[],String uriAPI) {
            HttpPostHelper httpPostHelper = new HttpPostHelper();
            try {
                String strResult = httpPostHelper.post(uriAPI, bfstrFs, bfstrs);
                return strResult;

            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    public static class sendPostRunnableQC implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        int work=0;
        String tableName=null;
        public ProgressDialog myDialog = null;
        public sendPostRunnableQC(Context context,String bfstrs, String bfstrFs,int work) {//建構子
            String[] strs = bfstrs.split(";");
            String[] strFs = bfstrFs.split(";");
            this.bfstrs = strs;
            this.bfstrFs = strFs;
            this.context= context;
            this.work=work;
            if (work == 21) {
                myDialog = ProgressDialog.show(context,"資料下載中.....","請稍候.............",true);
            }
        }

        @Override
        public void run() {
            switch (this.work) {
                case 0:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "qc_each_del.php";
                    break;
                case 1://qc_country
                    tableName="qc_country";
                    break;
                case 2://qc_type
                    tableName="qc_type";
                    break;
                case 3://qc_color
                    tableName="qc_color";
                    break;
                case 4://qc_size
                    tableName="qc_size";
                    break;
                case 5://qc_defpri
                    tableName="qc_defpri";
                    break;
                case 6://qc_quality
                    tableName="qc_quality";
                    break;
                case 7://qc_wash
                    tableName="qc_wash";
                    break;
                case 8://qc_macc
                    tableName="qc_macc";
                    break;
                case 9:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_aa0_hi_update_n.php";
                    break;
                case 10://主機與路徑取自bfstrs[4]與bfstrs[0]
                    uriAPI="http://" + bfstrs[4] + File.separator + bfstrs[0] + File.separator
                            + "aa1_aa0_batch_qdetail_n.php";
                    break;
                case 11:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_qdetail_n.php";
                    break;
                case 12:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_hi_n.php";
                    break;
                case 13://使用者註冊
                    uriAPI="http://www.vendor-portal.example" + File.separator + "3g001" + File.separator + "user_regist.php";
                    break;
                case 14:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_qmacc.php";
                    break;
                case 15:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_aa0_qmacc_update.php";
                    break;
                case 16:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_chk.php";
                    break;
                case 17:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_aa0_qfact.php";
                    break;
                case 18:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_qfact.php";
                    break;
                case 19:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_aa0_qcust.php";
                    break;
                case 20:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_qcust.php";
                    break;
            case 21://下載時顯示進度對話框
                uriAPI="http://" +	Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                        + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_dn_hi.php";
                break;
                case 22:
                    uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                            + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "socket_barprint.php";
                    break;
				case 23:
					uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
							+ Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_addmaccs_table.php";
					break;
				case 24:
					uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
							+ Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_aa0_pan_update.php";
					break;
				case 25:
					uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
							+ Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "cw_maintain_171030.php";
					break;
				case 26:
					uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
							+ Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_addpandn_table.php";
					break;
				case 27:
					uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
							+ Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "cw_maintain_171114.php";
					break;
			case 29:
				uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
						+ Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_addppri_table.php";
				break;
            case 44:
                uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                        + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa1_add44_index.php";
                break;
            case 50:
                uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                        + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + "aa0_aa1_auto_hi_orny_n.php";
                break;

                case 69://qc_ppri
                    tableName="qc_ppri";
                    break;
            }
            //qc資料表以table名稱組成上傳網址
            if (this.work > 0 && this.work <=8 || this.work==69) {
                uriAPI="http://" + Utilis.getIni(context,"SYS","IMPORT",1) + File.separator
                        + Utilis.getIni(context,"SYS","IMPORT",2) + File.separator + tableName + "" + "_ninsert.php";
            }
		Log.i("DOWNLOAD_2", "呼叫執行緒PHP___到此一遊"+uriAPI);
            // 將要上傳的資料以POST方式上傳到指定的伺服器
            String Jstr = sendPostDataToInternetQC(bfstrs, bfstrFs);
            mHandlerQC.obtainMessage(1, Jstr).sendToTarget();
            if (this.work ==21) {myDialog.dismiss();}
        }

        private String sendPostDataToInternetQC(String bfstrs[], String bfstrFs[]) {
            HttpPostHelper httpPostHelper = new HttpPostHelper();
            try {
                String strResult = httpPostHelper.post(uriAPI, bfstrFs, bfstrs);
                return strResult;

            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static  class sendPostRunnablePic implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        public sendPostRunnablePic(Context context,String bfstrs, String bfstrFs,String uriAPI) {//建構子
            String[] strs = bfstrs.split(";");
            String[] strFs = bfstrFs.split(";");
            this.bfstrs = strs;
            this.bfstrFs = strFs;
            this.uriAPI = uriAPI;
            this.context= context;
        }

        @Override
        public void run() {
            // 將要上傳的資料以POST方式上傳到指定的伺服器
            String Jstr = sendPostDataToInternetPic(context,bfstrs, bfstrFs,uriAPI);
            // 用Handler處理伺服器回傳的訊息
            mHandlerPic.obtainMessage(1, Jstr).sendToTarget();
        }
        Handler mHandlerPic = new Handler() {
            public void handleMessage(Message msg) {//mHandler宣告
                String HresultPic ="";
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof String) {
                            HresultPic =(String) msg.obj;
                        }
                        //伺服器回覆success後以FTP下載zip檔並解壓
                        if (HresultPic!=null && HresultPic.indexOf("success")>=0) {
                            String AutoFile=Environment.getExternalStorageDirectory().getAbsolutePath()
                                    +Utilis.getIni(context,"SYS","YEAR",7) + File.separator +
                                    "aa0_"+Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2)+".zip";
                            File localFile=new File(AutoFile);
                            String serverFile= AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/", "/");
                            ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1),
                                    21,Utilis.getIni(context,"SYS","IMPORT",4),
                                    Utilis.getIni(context,"SYS","IMPORT",5),
                                    serverFile, localFile,
                                    success -> {
                                        if (success) {
                                            try {
                                                Utilis.Unzip2(AutoFile,Environment.getExternalStorageDirectory().getAbsolutePath() +
                                                        Utilis.getIni(context,"SYS","YEAR",7));
                                            } catch (Exception e) {e.printStackTrace();}
                                        }
                                    });
                        }
                        break;
                }
            }
        };

        private String sendPostDataToInternetPic(Context context, String bfstrs[], String bfstrFs[], String uriAPI) {
            HttpPostHelper httpPostHelper = new HttpPostHelper();
            try {
                String strResult = httpPostHelper.post(uriAPI, bfstrFs, bfstrs);
                return strResult;

            } catch (RuntimeException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
