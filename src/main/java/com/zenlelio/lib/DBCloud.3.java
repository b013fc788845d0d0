package com.zenlelio.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DBCloud {

    public static void aa1_aa0_qfact(final Context context){
        SQLiteDatabase db;
        Cursor csExp;
        StringBuffer bufQ = new StringBuffer();
        String mBankn,LocalPath,serverPath,FileH,serverFileH,mWdata;
        String myImportPath,sepa="\r\n";
        int of_line;

        of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
        if(!Utilis.haveInternet(context))
            return;

        if(of_line==0)
            return;
        myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context,"SYS","YEAR",6);
        mBankn = (Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2));

        db = Utilis.getDB(context);
        bufQ.delete( 0, bufQ.toString().length() );
        bufQ.append("select * from qfact");
        bufQ.append(" where STATE<>'0'");
        bufQ.append(" order by FACTNO");
        csExp = db.rawQuery(bufQ.toString(), null);
        if(csExp.getCount()>0){
            String importHeadName = Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2) + "_aa0_qfact.csv";
            FileH = myImportPath + File.separator + importHeadName;
            serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/" , "/");
            File hFile = new File(FileH);
            try {
                BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));

                csExp.moveToFirst();
                for(int i=0;i<csExp.getCount();i++) {
                    for(int j=0;j<csExp.getColumnCount()-1;j++){
                        mWdata = chkStrB(csExp.getString(j));
                        bwH.write(mWdata+";");
                    }
                    bwH.write(csExp.getString(csExp.getColumnCount()-1)+sepa);

                        //Upload pic
                        LocalPath = csExp.getString(csExp.getColumnIndex("PIC"));
                        if(LocalPath!=null&&LocalPath.indexOf("zenlelio")>0&&LocalPath.indexOf("04.jpg")<=0){
                            serverPath = LocalPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",  "/");
                            File pFile = new File(LocalPath);
                            ftpUpdateFile(
                                    context,
                                    Utilis.getIni(context, "SYS", "IMPORT", 1),
                                    21,
                                    Utilis.getIni(context, "SYS", "IMPORT", 4),
                                    Utilis.getIni(context, "SYS", "IMPORT", 5),
                                    serverPath,
                                    pFile,
                                    (success) ->{
                            });
                        }
                    csExp.moveToNext();
                }
                bwH.close();

                    //Update head file
                    ftpUpdateFile(
                            context,
                            Utilis.getIni(context, "SYS", "IMPORT", 1),
                            21,
                            Utilis.getIni(context, "SYS", "IMPORT", 4),
                            Utilis.getIni(context, "SYS", "IMPORT", 5),
                            serverFileH,
                            hFile,
                            (success) -> {
                                if (success) {
                                    StringBuffer bfstr = new StringBuffer();
                                    StringBuffer bfstrF = new StringBuffer();
                                    bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
                                    bfstrF.append("UID").append(";");
                                    bfstr.append(mBankn).append(";");
                                    bfstrF.append("QDEPTNO").append(";");
                                    bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1) + Utilis.getIni(context, "SYS", "YEAR", 2)).append(";");
                                    bfstrF.append("QYEARS");
                                    try {
                                        Thread t = new Thread(new sendPostRunnableQC(
                                                context,
                                                bfstr.toString(),
                                                bfstrF.toString(),
                                                17));
                                        t.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                    }
                                }
                            });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        db.close();csExp.close();
    }

    public static void aa1_aa0_qcust(final Context context){
        SQLiteDatabase db;
        Cursor csExp;
        StringBuffer bufQ = new StringBuffer();
        String mBankn,LocalPath,serverPath;
        String myImportPath,sepa="\r\n";
        int of_line;

        of_line = Utilis.toInt(Utilis.getIni(context,"SYS","IMPORT",3));
        if(!Utilis.haveInternet(context))
            return;

        if(of_line==0)
            return;

        myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context,"SYS","YEAR",6);
        mBankn = (Utilis.getIni(context,"SYS","DEPT",1)+Utilis.getIni(context,"SYS","DEPT",2));
        Utilis.getIni(context,"SYS","DEPT",1);

        db = Utilis.getDB(context);
        bufQ.delete( 0, bufQ.toString().length() );
        bufQ.append("select * from qcust");
        bufQ.append(" where STATE<>'0'");
        bufQ.append(" order by CUSTNO");
        csExp = db.rawQuery(bufQ.toString(), null);

        if(csExp.getCount()>0){
            String importHeadName = Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2) + "_aa0_qcust.csv";
            String FileH = myImportPath + File.separator + importHeadName;
            String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/" , "/");
            File hFile = new File(FileH);
            try {
                BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));
                csExp.moveToFirst();
                for(int i=0;i<csExp.getCount();i++) {
                    for(int j=0;j<csExp.getColumnCount()-1;j++){
                        String mWdata = chkStrB(csExp.getString(j));
                        bwH.write(mWdata+";");
                    }
                    bwH.write(csExp.getString(csExp.getColumnCount()-1)+sepa);

                        //Upload pic
                        LocalPath = csExp.getString(csExp.getColumnIndex("PIC"));
                        if(LocalPath!=null&&LocalPath.indexOf("zenlelio")>0&&LocalPath.indexOf("04.jpg")<=0){
                            serverPath = LocalPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",  "/");
                            File pFile = new File(LocalPath);
                            ftpUpdateFile(context, Utilis.getIni(context,"SYS","IMPORT",1),21, Utilis.getIni(context,"SYS","IMPORT",4), Utilis.getIni(context,"SYS","IMPORT",5), serverPath, pFile,(success) -> {
                            if (success) {
                                  Log.d("FTP", "Success");
                            } else {
                                  Log.d("FTP", "Fail");
                            }});
                        }
                    csExp.moveToNext();
                }
                bwH.close();

                    //Update head file
                    ftpUpdateFile(context, Utilis.getIni(context,"SYS","IMPORT",1),21,Utilis.getIni(context,"SYS","IMPORT",4),Utilis.getIni(context,"SYS","IMPORT",5), serverFileH, hFile,
                            (success) -> {
                            if (success) {
                                StringBuffer bfstr = new StringBuffer();
                                StringBuffer bfstrF = new StringBuffer();
                                bfstr.append(Utilis.getIni(context,"SYS","IMPORT",2)).append(";");
                                bfstrF.append("UID").append(";");
                                bfstr.append(mBankn).append(";");
                                bfstrF.append("QDEPTNO").append(";");
                                bfstr.append(Utilis.getIni(context,"SYS","YEAR",1)+Utilis.getIni(context,"SYS","YEAR",2)).append(";");
                                bfstrF.append("QYEARS");
                                try {
                                    Thread t = new Thread(new sendPostRunnableQC(context, bfstr.toString(), bfstrF.toString(), 19));
                                    t.start();      //Do the post;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        db.close();csExp.close();
    }

    public static String chkStr(String mChkString){
        String mWdata = mChkString;
        if(mWdata!=null&&mWdata.indexOf("'")>=0)mWdata = mWdata.replace("'","");
        if(mWdata!=null&&mWdata.indexOf("\r\n")>=0)mWdata = mWdata.replace("\r\n","");
        if(mWdata!=null&&mWdata.indexOf("\r")>=0)mWdata = mWdata.replace("\r","");
        if(mWdata!=null&&mWdata.indexOf("\n")>=0)mWdata = mWdata.replace("\n","");
        if(mWdata!=null&&mWdata.indexOf("\\")>=0)mWdata = mWdata.replace("\\","");
        if(mWdata!=null&&mWdata.indexOf("\"")>=0)mWdata = mWdata.replace("\"","");
        if(mWdata!=null&&mWdata.indexOf(" ")>=0)mWdata = mWdata.replace(" ","");
        return mWdata;
    }

    public static String chkStrB(String mChkString){
        String mWdata = mChkString;
        if(mWdata!=null&&mWdata.indexOf("'")>=0)mWdata = mWdata.replace("'","");
        if(mWdata!=null&&mWdata.indexOf("\r\n")>=0)mWdata = mWdata.replace("\r\n","");
        if(mWdata!=null&&mWdata.indexOf("\r")>=0)mWdata = mWdata.replace("\r","");
        if(mWdata!=null&&mWdata.indexOf("\n")>=0)mWdata = mWdata.replace("\n","");
        if(mWdata!=null&&mWdata.indexOf("\\")>=0)mWdata = mWdata.replace("\\","");
        if(mWdata!=null&&mWdata.indexOf("\"")>=0)mWdata = mWdata.replace("\"","");
        if(mWdata!=null&&mWdata.indexOf(" ")>=0)mWdata = mWdata.replace(" ","");
        if(mWdata!=null&&mWdata.indexOf(";")>=0)mWdata = mWdata.replace(";","");
        if(mWdata!=null&&mWdata.indexOf(",")>=0)mWdata = mWdata.replace(",","");
        if(mWdata==null||mWdata.length()==0)mWdata = "";
        return mWdata;
    }

    public static void ftpDownloadAndSaveFile(
            Context context,
            String server,
            int portNumber,
            String user,
            String password,
            String serverFile,
            File localFile,
            FtpDownloadTask.OnDownloadCompleteListener listener) {
        new FtpDownloadTask(
                context,
                server,
                portNumber,
                user,
                password,
                serverFile,
                localFile,
                listener).execute();
    }

    public static void ftpUpdateFile(
            Context context,
            String server,
            int portNumber,
            String user,
            String password,
            String remoteFile,
            File localFile,
            FtpUpdateTask.OnDownloadCompleteListener listener) {
        new FtpUpdateTask(context, server, portNumber, user, password, remoteFile,localFile,listener).execute();
    }

    static public class sendPostRunnableQC implements Runnable{
        String uriAPI = null;
        int work = 0;
        String tableName = null;

        public ProgressDialog myDialog = null;
    }
}
