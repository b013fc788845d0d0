package com.zenlelio.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.zenlelio.format.PItemData;
import com.fenrero.main.R;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class PosUtilis {
    public static String[] lists;
    public static int mChoice=0;
    public static int of_line=0;

    //列印路徑程式
    public static StringBuffer getPrintKind(Context cnt,int selectPaper) {
        String SepA ="\r\n";
        StringBuffer sPrintB = new StringBuffer();
        sPrintB.append("^QXXXX,0,0"+ SepA);
        if(selectPaper ==  3 || selectPaper==4) {
            sPrintB.append("^W80" + SepA);
        } else if(selectPaper ==  5 || selectPaper==6) {
            sPrintB.append("^W100" + SepA);
        } else {
            sPrintB.append("^W56" + SepA);
        }
        sPrintB.append("^H8"+SepA+"^P1"+SepA+"^S4"+SepA+"^AD"+SepA+"^C1"+SepA+"^R0"+SepA+"~Q+0"+SepA+"^O0"+SepA+"^D0"+SepA+"^E11"+SepA+"~R20"+SepA+"^L"+SepA+"Dy2-me-dd"+SepA+"Th:m:s"+SepA);
        return sPrintB;
    }

    public static void startPrint(Context cnt,StringBuffer sPrintB,int Loca) {
        if(sPrintB.toString().length()>0) {
            String lenS="0000"+(int)(Loca/7.2);
            sPrintB.replace(2,6,lenS.substring(lenS.length()-4,lenS.length()));
            sPrintB.append("E\r\n");
            String address = getIni(cnt, "SYS", "BAR_IP", 4);
            int port = PosUtilis.toInt(getIni(cnt, "SYS", "BAR_IP", 5));  //不可放在Android主執行緒之中
            new SocketAsyncTask(address,port,sPrintB.toString(),  result -> {
                if(result) { //if success turn true to Main Activity by Async Task threading
                    Toast.makeText(cnt, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(cnt, "傳送錯誤", Toast.LENGTH_LONG).show();
                }
            }).execute();
        }

    }

    public static void startPostPrint(Context cnt,String CustNo,String[] compStr) {
        SQLiteDatabase db = Utilis.getDB(cnt);
        StringBuffer sPrintB = new StringBuffer();
        Cursor cs =db.rawQuery("select CUSTNO,CUSTNAME,ADDRESS,MOBIL from qcust where CUSTNO=?",new String[]{CustNo});
        sPrintB.delete(0,sPrintB.toString().length());
        String SepA="\r\n";
        if(cs.getCount() > 0) {
            cs.moveToFirst();
            sPrintB.append("^QXXXX,0,0" + SepA);
            if(toInt(compStr[8])<=2) sPrintB.append("^W56"); else sPrintB.append("^W80");
            sPrintB.append(SepA + "^H8" + SepA + "^P1" + SepA + "^S4" + SepA + "^AD" + SepA + "^C1" + SepA + "^R0" + SepA + "~Q+0" + SepA +
                    "^O0" + SepA + "^D0" + SepA + "^E11" + SepA + "~R20" + SepA + "^L" + SepA + "Dy2-me-dd" + SepA + "Th:m:s" + SepA);
            if(toInt(compStr[8])<=2) {
                sPrintB.append("AZ,424,96,3,3,0,1,"  +cs.getString(2)+"-"+cs.getString(3)+ " 收"+ SepA);
                sPrintB.append("AZ,320,98,6,6,0,1,"  +cs.getString(0)+"-"+cs.getString(1)+ " 收"+ SepA);
                sPrintB.append("AZ,96,266,3,3,0,1," +compStr[0]+"/"+compStr[3]+"寄"+SepA);
                sPrintB.append("E"+SepA);
            } else {
                sPrintB.append("AZ,570,96,3,3,0,1,"  +cs.getString(2)+ SepA);
                sPrintB.append("AZ,490,96,3,3,0,1,"  +cs.getString(3)+ " 收"+SepA);
                sPrintB.append("AZ,360,98,6,6,0,1,"  +cs.getString(0)+"-"+cs.getString(1)+ " 收"+SepA);
                sPrintB.append("AZ,120,266,3,3,0,1," +compStr[0]+"/"+compStr[3]+"寄"+ SepA);
                sPrintB.append("E"+SepA);
            }
        }
        db.close();
        cs.close();
        if(sPrintB.toString().length()>0) {
            startPartPrint(cnt, sPrintB, 1800);
        }
    }

    public static void startPartPrint(Context cnt, StringBuffer sPrintB, int Loca) {
        if(sPrintB.toString().length()>0) {
            String lenS="0000"+(int)(Loca/7.9);
            sPrintB.replace(2,6,lenS.substring(lenS.length()-4,lenS.length()));
            sPrintB.append("E\r\n");
            String address = getIni(cnt, "SYS", "BAR_IP", 4);
            int port = toInt(getIni(cnt, "SYS", "BAR_IP", 5));
            new SocketAsyncTask(address,port,sPrintB.toString(),  result -> {
                        if(result) { //if success turn true to Main Activity by Async Task threading
                            Toast.makeText(cnt, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(cnt, "傳送錯誤", Toast.LENGTH_LONG).show();
                        }
                    }).execute();

        }
    }

    public static void openCashDraw(Context cnt) {
        String address = getIni(cnt, "SYS", "BAR_IP", 6);
        int port = toInt(getIni(cnt, "SYS", "BAR_IP", 7));
        new SocketAsyncTask(address,port,"\u001bp\u0000d\u00FA", result -> {
            if(result) { //if success turn true to Main Activity by Async Task threading
                Toast.makeText(cnt, "錢櫃開啟了!!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(cnt, "錢櫃連線失敗!!", Toast.LENGTH_LONG).show();
            }
        }).execute();
    }


    public static int toInt(String number) {
        String constraint;
        try {
            if (number == null || number.length() <= 0)  return 0; else constraint=number;
            if (constraint.indexOf("%")>0)  constraint=constraint.substring(0,constraint.indexOf("%"));
            if (constraint.indexOf(".")>0) {
                constraint= constraint.substring(0, constraint.indexOf("."));
            }
            int    nationalI = Integer.valueOf(constraint.trim());
            return nationalI;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getFno(Context context, String User,  String msKind,int custOrFact) {
        String msFno="";
        PItemData  datax = new PItemData();
        String[] deptStr=Utilis.getIni(context, "SYS", "DEPT", 9).split("!&!");
        SQLiteDatabase db= Utilis.getDB(context);
        Cursor cursorC=null;
        datax.mUser = User;
        if(custOrFact==0)  cursorC=db.rawQuery("select CUSTNAME,TRADETYPE,DISCOUNT from qcust where CUSTNO=?",new String[]{User}); //customer
        else      cursorC=db.rawQuery("select FACTNAME,TRADETYPE,DISCOUNT from qfact where FACTNO=?",new String[]{User});
        if (cursorC.getCount()>0) {
            cursorC.moveToFirst();
            datax.mUsername=cursorC.getString(0);
            datax.nTrade =cursorC.getInt(1);
            datax.dDiscount =cursorC.getDouble(2);
        }
        cursorC.close();
        int NisEmpty=0;
        StringBuffer mySqlBuf= new StringBuffer();
        String formPrefix=deptStr[0]+deptStr[1]+msKind.substring(0,1)+ DateUtil.getCurrentYearFormat1().substring(0,2)+"%";
        mySqlBuf.append("select FORMNO from qhead");
        mySqlBuf.append(" where TR<>'Y2' and USER=? and ISCONFIRM='N' and ISCHECK='N' and FORMNO like ?");
        mySqlBuf.append(" order by ATOT desc LIMIT 1");
        Cursor cs=db.rawQuery(mySqlBuf.toString(),new String[]{User, formPrefix});
        if (cs.getCount()>0) {
            cs.moveToFirst();
            msFno= cs.getString(0);
            NisEmpty=2;
        } else {
            mySqlBuf.delete(0, mySqlBuf.toString().length());
            mySqlBuf.append("select FORMNO,HANDNO from qhead");
            mySqlBuf.append(" where TR<>'Y2' and ISCONFIRM='N' and ISCHECK='N' and FORMNO like ?");
            mySqlBuf.append(" and ATOT=0 and ASUM=0 and CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0");
            mySqlBuf.append(" order by FORMNO desc LIMIT 10");
            Cursor csf=db.rawQuery(mySqlBuf.toString(),new String[]{formPrefix}); //如果沒有 找最近10筆 ((內容空的表頭資料))再判斷 內容是否空的
            if (csf.getCount()>0) {  //select from 內容空的表頭資料
                    while (csf.moveToNext()) {
                        String mFno= csf.getString(cs.getColumnIndex("FORMNO"));
                        mySqlBuf.delete(0, mySqlBuf.toString().length());
                        mySqlBuf.append("select FORMNO from qitems");
                        mySqlBuf.append(" where FORMNO =?");
                        Cursor csi=db.rawQuery(mySqlBuf.toString(),new String[]{mFno});
                        if (csi==null || csi.getCount()<=0) {
                             NisEmpty=1;
                             msFno=mFno;
                             break;
                        } else {
                             csi.close();
                        }
                    }
            }
            csf.close();
        }
        cs.close();
        String FormD="";
        if (NisEmpty==2) {
            db.close();
            return msFno;
        } else if (NisEmpty==0) {
            msFno=getNFormno(context,db,msKind.substring(0,1));
        }
        FormD=DateUtil.getCurrentDate();
        if(PosUtilis.toInt(DateUtil.getSystemTime().substring(8,10))<=5) {
            FormD= DateUtil.addDate(FormD, -1);
        }
        FormD=FormD.replace("/","-");
        //寫入表頭
        datax.mTR=msKind;
        datax.nID=0;
        datax.mDeptno=deptStr[0];
        datax.mIslist=deptStr[1];
        datax.mFormdate=FormD;
        datax.mIsconfirm="N";
        datax.mIscheck="N";
        datax.mEmpid= getIni(context, "INIH", "EMPID", PosUtilis.toInt(msKind) / 10);  //取得目前設定的 業務號碼
        datax.mEmpname= getIni(context, "INIH", "EMPNAME", PosUtilis.toInt(msKind) / 10); //取得目前設定的業務名稱
        //bankno,取得目前設定出貨銀行
        datax.mBankno= getIni(context, "INIH", "BANK", PosUtilis.toInt(msKind) / 10);
        datax.mBankname= deptStr[0]+deptStr[1];
        //billrate
        datax.dRate =Utilis.toDouble(getIni(context, "INIH", "BANKRATE", PosUtilis.toInt(msKind) / 10));
        datax.mFno=msFno;
        datax.mHandno="+0";

        datax.mOrddate="";
        datax.mFinedate="";
        datax.dOrdcash =0;
        datax.dOrdcard =0;
        datax.dCash =0;
        datax.dCard =0;
        datax.dAtot=0;
        datax.dAsum =0;
        datax.dBsum =0;
        datax.dCosts =0;
        datax.dTuresum =0;
        datax.dDismoney =0;
        datax.dAtm =0;
        datax.dTrcash =0;
        datax.mhPs="";
        datax.mhPs1="";
        datax.mhPs2="";
        datax.dInc =0;
        datax.dMic =0;

        ContentValues value = new ContentValues();
        value.put("TR", msKind);
        value.put("QKIND", msKind);
        value.put("FORMNO", msFno);
        value.put("HANDNO", datax.mHandno);
        value.put("FORMDATE", datax.mFormdate);
        value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(2,14));
        value.put("ISCONFIRM", datax.mIsconfirm);
        value.put("ISCHECK", datax.mIscheck);
        value.put("EMPID", datax.mEmpid);
        value.put("EMPNAME", datax.mEmpname);
        value.put("USER", datax.mUser);
        value.put("USERNAME", datax.mUsername);
        value.put("TRADETYPE", datax.nTrade);
        value.put("DEPTNO", datax.mDeptno);
        value.put("ID", "0");
        value.put("ISLIST", "");
        value.put("ORDCASH",0);
        value.put("ORDCARD",0);
        value.put("CASH",0);
        value.put("CARD",0);
        value.put("ATOT",0);
        value.put("ORDDATE","");
        value.put("FINEDATE","");
        value.put("ASUM",0);
        value.put("BSUM",0);
        value.put("BILLRATE",0);
        value.put("TURESUM",0);
        value.put("DISMONEY",0);
        value.put("ATM",0);
        value.put("TRCASH",0);
        value.put("ATMDATE","");
        value.put("PS","");
        value.put("PS1","");
        value.put("PS2","");
        value.put("BANKNO",datax.mBankno);
        value.put("BANKNAME",datax.mBankname);
        if (NisEmpty==0) db.insert("qhead", null, value);
        else {
            String[] args = {msFno};
            db.update("qhead", value, "FORMNO=? ", args);
        }
        db.close();
        return msFno;
    }

    public static String getNFormno(Context context,SQLiteDatabase db,String formf) {
        String msFno="";
        int flowNumber=0;
        msFno=getIni(context, "SYS", "DEPT", 1)+getIni(context, "SYS", "DEPT", 2)+formf+DateUtil.getCurrentYearFormat1().substring(0,2);
        try {
            Cursor cursor = db.rawQuery("select FORMNO from qhead where FORMNO like ? order by FORMNO DESC limit 1", new String[]{msFno + "%"});
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        flowNumber = toInt(cursor.getString(cursor.getColumnIndex("FORMNO")).substring(msFno.length())) + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
            }else {
                flowNumber = 1;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        msFno = msFno + Utilis.formatFlow(flowNumber);
        return msFno;
    }


    //列印當日出貨(20/21)及銷貨(30/31)總結單
    public static void printDayOf20213031(Context context,String theDay,int Mode) {
        int Inc=0,Loca=0,sTabX=20,first=0;
        String sepa="\r\n";
        int PrintOK=0;
        String  SQL2021H= " select DEPTNO,USER,USERNAME,FORMNO,HANDNO,BSUM from QHEAD where FORMDATE=? and ISCONFIRM='Y' and (QKIND='20' or QKIND='21') order by FORMNO";
        String  SQL3031H="select DEPTNO,USER,USERNAME,FORMNO,HANDNO,BSUM,CASH,CARD,ATM,TRCASH,DISMONEY from QHEAD where FORMDATE=? and ISCONFIRM='Y' and (QKIND='30' or QKIND='31') order by DEPTNO,FORMNO";
        String  SQLTOT2021P="select sum(SUBPRICE),sum(UNIT20) from QITEMS where FORMDATE=? and QKIND='20' and ISCONFIRM='Y' and UNIT20>0";
        String  SQLTOT2021M="select sum(SUBPRICE),sum(UNIT20) from QITEMS where FORMDATE=? and QKIND='20' and ISCONFIRM='Y' and UNIT20<0";
        String  SQLTOT3031="select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ATM),sum(TRCASH),sum(DISMONEY) from QHEAD where FORMDATE=? and (QKIND='30' or QKIND='31') and ISCONFIRM='Y'";
        String[] dayArgs = {theDay};

        String[] compStr= Utilis.getIni(context, "USER", "COMPANY", 9).split("!&!", -1);

        //寫入印表機程式*************************************************************
        SQLiteDatabase db= Utilis.getDB(context);
        Cursor csh;
        StringBuffer sPrintB = new StringBuffer();
        sPrintB.append("^QXXXX,0,0" + sepa);
        if (Utilis.toInt(compStr[8])<3)  sPrintB.append("^W56" + sepa);
        else  sPrintB.append("^W80" + sepa);
        sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD" + sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0" + sepa + "^O0" + sepa
                + "^D0" + sepa + "^E11" + sepa + "~R20" + sepa + "^L" + sepa + "Dy2-me-dd" + sepa + "Th:m:s" + sepa);
        Inc = 2;
        Loca += 30;
        Loca += Inc;
        sPrintB.append("AZ,20," + Loca + ",1,2,0,0," + compStr[0] +" "+ theDay + " 出貨.銷貨.結帳.總結單" + sepa);
        Inc = 21;
        Loca += Inc;
        sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);//寫入印表機程式******

        csh = db.rawQuery(SQL2021H, dayArgs);
        if (csh.getCount() > 0) {
            PrintOK=1;
            Inc = 45;
            Loca += Inc;
            sPrintB.append("AZ,15," + Loca +",1,1,0,0,專櫃代號/名稱    出貨單號      件數       金額 "+sepa);//寫入印表機程式******
            Inc = 12;
            Loca += Inc;
            sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
            while (csh.moveToNext()) {
                Inc = 50;
                Loca += Inc;
                sPrintB.append("AZ,20," + Loca +",1,2,0,0," + csh.getString(1)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,90," + Loca +",1,2,0,0," + csh.getString(2)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,220," + Loca +",1,2,0,0," + csh.getString(3)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,385," + Loca +",1,2,0,0," + csh.getString(4)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,515," + Loca +",1,2,0,0," + csh.getString(5)+sepa);
            }
            Inc = 35;
            Loca += Inc;
            sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
        }
        csh = db.rawQuery(SQLTOT2021P, dayArgs);
        if (csh.getCount() > 0) {
            PrintOK=1;
            csh.moveToFirst();
            Inc = 50;
            Loca += Inc;
            sPrintB.append("AZ,20," + Loca +",1,2,0,0,出貨小計: "+csh.getString(0)+sepa);//寫入印表機程式******
            sPrintB.append("AZ,385," + Loca +",1,2,0,0," + csh.getString(1)+" 件"+sepa);//寫入印表機程式******
        }
        csh = db.rawQuery(SQLTOT2021M, dayArgs);
        if (csh.getCount() > 0) {
            PrintOK=1;
            csh.moveToFirst();
            Inc = 50;
            Loca += Inc;
            sPrintB.append("AZ,20," + Loca +",1,2,0,0,退貨小計: "+csh.getString(0)+sepa);//寫入印表機程式******
            sPrintB.append("AZ,385," + Loca +",1,2,0,0," + csh.getString(1)+" 件"+sepa);//寫入印表機程式******
        }
        Inc = 35;
        Loca += Inc;
        sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
        Inc = 5;
        Loca += Inc;
        sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
        Inc = 21;
        Loca += Inc;

        csh = db.rawQuery(SQL3031H, dayArgs);
        if (csh.getCount() > 0) {
            PrintOK=1;
            Inc = 45;
            Loca += Inc;
            sPrintB.append("AZ,15," + Loca +",1,1,0,0,專櫃代號/名稱    銷貨單號      件數       金額 "+sepa);//寫入印表機程式******
            Inc = 12;
            Loca += Inc;
            sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
            while (csh.moveToNext()) {
                Inc = 50;
                Loca += Inc;
                sPrintB.append("AZ,20," + Loca +",1,2,0,0," + csh.getString(1)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,90," + Loca +",1,2,0,0," + csh.getString(2)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,220," + Loca +",1,2,0,0," + csh.getString(3)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,385," + Loca +",1,2,0,0," + csh.getString(4)+sepa);//寫入印表機程式******
                sPrintB.append("AZ,515," + Loca +",1,2,0,0," + csh.getString(5)+sepa);
                String printS="";
                if(csh.getDouble(6)!=0)  printS+="入金:"+Math.round(csh.getDouble(6))+" / ";
                if(csh.getDouble(7)!=0)  printS+="票卡:"+Math.round(csh.getDouble(7))+" / ";
                if(csh.getDouble(8)!=0)  printS+="匯款:"+Math.round(csh.getDouble(8))+" / ";
                if(csh.getDouble(9)!=0)  printS+="代運:"+Math.round(csh.getDouble(9))+" / ";
                if(csh.getDouble(10)!=0) printS+="折讓:"+Math.round(csh.getDouble(10));
                if (printS.length()>0) {
                    Inc = 50;
                    Loca += Inc;
                    sPrintB.append("AZ,50," + Loca + ",1,1,0,0,"+printS+sepa);//寫入印表機程式******
                }
            }
            Inc = 30;
            Loca += Inc;
            sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
        }
        csh = db.rawQuery(SQLTOT3031, dayArgs);
        if (csh.getCount() > 0) {
            PrintOK=1;
            first=0;
            csh.moveToFirst();
            Inc = 50;
            Loca += Inc;
            sPrintB.append("AZ,20," + Loca +",1,2,0,0,銷貨小計: "+Math.round(csh.getDouble(0))+sepa);//寫入印表機程式******
            sPrintB.append("AZ,385," + Loca +",1,2,0,0," + Math.round(csh.getDouble(1))+" 件"+sepa);//寫入印表機程式******
            sTabX=20;
            //金額項目每行兩欄,first=1 表示目前行已有左欄
            if(csh.getDouble(2)!=0) {
                Inc = 50;
                Loca += Inc;
                sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,現金: " + Math.round(csh.getDouble(2)) + sepa);//寫入印表機程式******
                sTabX += 365; first=1;
            }
            if(csh.getDouble(3)!=0) {
                if (first == 0) {
                    Inc = 50;
                    Loca += Inc;
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,票卡: " + Math.round(csh.getDouble(3)) + sepa);//寫入印表機程式******
                    sTabX += 365; first = 1;
                } else {
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,票卡: " + Math.round(csh.getDouble(3)) + sepa);//寫入印表機程式******
                    sTabX = 20; first = 0;
                }
            }
            if(csh.getDouble(4)!=0) {
                if (first == 0) {
                    Inc = 50;
                    Loca += Inc;
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,匯款: " + Math.round(csh.getDouble(4)) + sepa);//寫入印表機程式******
                    sTabX += 365; first = 1;
                } else {
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,匯款: " + Math.round(csh.getDouble(4)) + sepa);//寫入印表機程式******
                    sTabX = 20; first = 0;
                }
            }
            if(csh.getDouble(5)!=0) {
                if (first == 0) {
                    Inc = 50;
                    Loca += Inc;
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,代墊: " + Math.round(csh.getDouble(5)) + sepa);//寫入印表機程式******
                    sTabX += 365;first=1;
                } else {
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,代墊: " + Math.round(csh.getDouble(5)) + sepa);//寫入印表機程式******
                    sTabX = 20;first=0;
                }
            }
            if(csh.getDouble(6)!=0) {
                if (first == 0) {
                    Inc = 50;
                    Loca += Inc;
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,折讓: " + Math.round(csh.getDouble(6)) + sepa);//寫入印表機程式******
                } else {
                    sPrintB.append("AZ," + sTabX + "," + Loca + ",1,2,0,0,折讓: " + Math.round(csh.getDouble(6)) + sepa);//寫入印表機程式******
                }
            }
        }
        Inc = 21;
        Loca += Inc;
        sPrintB.append("AZ,10," + Loca +",1,2,0,0,-------------------------------------------------"+sepa);//寫入印表機程式******
        Inc = 40;
        Loca += Inc;
        db.close();
        csh.close();
        sPrintB.append("AZ,20," + Loca +",1,1,0,0, 印製:"+DateUtil.getCurrentTime()+sepa);//寫入印表機程式******
        Loca+=30;
        if (sPrintB.toString().length()>0 && PrintOK==1) {
            String lenS="0000"+(int)(Loca/7.32);
            sPrintB.replace(2,6,lenS.substring(lenS.length()-4,lenS.length()));
            sPrintB.append("E"+sepa);
            String address = Utilis.getIni(context, "SYS", "BAR_IP", 4);
            int port = Utilis.toInt(Utilis.getIni(context, "SYS", "BAR_IP", 5));
            new SocketAsyncTask(address,port,sPrintB.toString(),  result -> {
                        if(result) {
                            Toast.makeText(context, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "傳送錯誤", Toast.LENGTH_LONG).show();
                        }
                    }).execute();
        }
    }


    public static String getQMtrioArray(Context context, String kGoods,String kSplitColorNo,String kSplitColor,String kSplitSizes,String mDept,String mCountList,int nPart,int Mode) {
        int[][] is = new int[30][30];
        int j, k;
        String[] numberLevel1, numberLevel2;
        int[][] Otot = new int[30][30];
        String acol,asiz;
        String returnValue="";
        if (kSplitSizes!=null && kSplitSizes.length()>0 && kSplitColorNo!=null && kSplitColorNo.length()>0 && kSplitColor!=null && kSplitColor.length()>0) {
            String[] anumber = kSplitColorNo.split("，");
            String[] anames = kSplitColor.split("，");
            String[] asizes = kSplitSizes.split(",");

            if(Mode==0) {
                for(int nRow=0; nRow < anames.length; nRow++) {
                    numberLevel1 = mCountList.split("，");
                    for(k=0; k < asizes.length; k++) {
                        numberLevel2 = numberLevel1[nRow].split(",");
                        Otot[nRow][k] = Utilis.toInt(numberLevel2[k]);
                    }
                }
            }
            int[][] ttot = new int[anumber.length*3][asizes.length*6];
            for (int col = 0; col < asizes.length * 6; col++) {
                for (int j1 = 0; j1 < anumber.length * 3; j1++) {
                    ttot[j1][col] = 0;
                }
            }
            try {
                SQLiteDatabase db = Utilis.getDB(context);
                Cursor cs;
                StringBuffer mySqlBuf= new StringBuffer();
                if (nPart==0) {
                    mySqlBuf.append("select GOODSNO,COLOR,SIZE,ISCONFIRM,ISCHECK,QKIND,");
                    mySqlBuf.append("sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40)");
                    mySqlBuf.append(" from qitems");
                    mySqlBuf.append(" where GOODSNO=?");
                    mySqlBuf.append(" group by GOODSNO,COLOR,SIZE,ISCONFIRM,ISCHECK,QKIND");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{kGoods});
                    if (cs.getCount() > 0) {
                        while(cs.moveToNext()) {
                            acol = cs.getString(cs.getColumnIndex("COLOR"));
                            asiz = cs.getString(cs.getColumnIndex("SIZE"));
                            j = -1;
                            for(int jj = 0; jj < anumber.length; ++jj) {
                                if(acol.equalsIgnoreCase(anumber[jj])) {
                                    j = jj;
                                    break;
                                }
                            }
                            k = -1;
                            for(int kk = 0; kk < asizes.length; ++kk) {
                                if(asiz.equalsIgnoreCase(asizes[kk])) {
                                    k = kk;
                                    break;
                                }
                            }
                            if (j >= 0 && k >= 0) {
                                if (Mode == 0)ttot[j*3][k*6+3] = Otot[j][k]; //客戶訂購的已出貨建單小計

                                if(cs.getString(3).equalsIgnoreCase("Y")) {//已出貨

                                    if(cs.getString(5).equalsIgnoreCase("10")) {//入貨
                                        ttot[j*3][k*6] = ttot[j*3][k*6] +cs.getInt(6); //入貨建單小計
                                        ttot[j*3][k*6 + 2] = ttot[j*3][k*6 + 2] +cs.getInt(6); //入貨轉大單小計
                                        ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] +cs.getInt(6); //總計
                                    } else if (cs.getString(5).equalsIgnoreCase("30") || cs.getString(5).equalsIgnoreCase("40")
                                            || cs.getString(5).equalsIgnoreCase("31") || cs.getString(5).equalsIgnoreCase("41"))  {
                                        ttot[j*3][k*6 + 1] = ttot[j*3][k*6 + 1] + cs.getInt(8)+cs.getInt(9); //出貨建單小計
                                        ttot[j*3][k*6 + 2] =ttot[j*3][k*6 + 2]-cs.getInt(8)-cs.getInt(9); //出貨轉大單小計
                                        if(cs.getString(5).equalsIgnoreCase("30") || cs.getString(5).equalsIgnoreCase("40")) {
                                            ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5]-cs.getInt(8)-cs.getInt(9); //總計
                                        }
                                    } else if (cs.getString(5).equalsIgnoreCase("20")) {
                                        ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] -cs.getInt(7); //總計
                                    }

                                } else if (cs.getString(4).equalsIgnoreCase("Y")
                                        && (cs.getString(5).equalsIgnoreCase("30") || cs.getString(5).equalsIgnoreCase("31"))) {
                                    if(cs.getString(3).equalsIgnoreCase("N") || cs.getString(3).equalsIgnoreCase("O")) {//未出現金
                                        ttot[j*3][k*6 + 4] = ttot[j*3][k*6 + 4] + cs.getInt(8); //無現購貨小計
                                        ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] - cs.getInt(8); //總計
                                    } else if(cs.getString(3).equalsIgnoreCase("R") ) {//已出現金
                                        ttot[j*3][k*6 + 1] =ttot[j*3][k*6 + 1] + cs.getInt(8); //出貨建單小計
                                        ttot[j*3][k*6 + 2] =ttot[j*3][k*6 + 2] - cs.getInt(8); //出貨轉大單小計
                                        ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] - cs.getInt(8); //總計
                                    }
                                } else if (cs.getString(3).equalsIgnoreCase("N") && cs.getString(4).equalsIgnoreCase("N")&&
                                        (cs.getString(5).equalsIgnoreCase("30") || cs.getString(5).equalsIgnoreCase("40")) ) {
                                    //無現退貨
                                    ttot[j*3][k*6 + 1] = ttot[j*3][k*6 + 1] + cs.getInt(8)+cs.getInt(9); //出貨建單小計
                                    ttot[j*3][k*6 + 2] =ttot[j*3][k*6 + 2]-cs.getInt(8)-cs.getInt(9); //出貨轉大單小計
                                    ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5]-cs.getInt(8)-cs.getInt(9); //總計
                                }
                            }
                        }
                    }
                } else {
                    mySqlBuf.append("select GOODSNO,COLOR,SIZE,USER,QKIND,ISCONFIRM,ISCHECK,");
                    mySqlBuf.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40");
                    mySqlBuf.append(" from qitems where GOODSNO=? and (USER=? or DEPTNO=?)");
                    mySqlBuf.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND,ISCONFIRM,ISCHECK");
                    cs = db.rawQuery(mySqlBuf.toString(), new String[]{kGoods, mDept, mDept});
                    if (cs.getCount() > 0) {
                        cs.moveToFirst();
                        for(int xx = 0; xx < cs.getCount(); xx++) {

                            acol = cs.getString(cs.getColumnIndex("COLOR"));
                            asiz = cs.getString(cs.getColumnIndex("SIZE"));
                            for(j = 0; j < anumber.length; j++) {
                                if(acol.equalsIgnoreCase(anumber[j])) {

                                    for( k = 0; k < asizes.length; k++) {
                                        if(asiz.equalsIgnoreCase(asizes[k])) {

                                            if(cs.getString(5).equalsIgnoreCase("Y")) { //出貨
                                                if(cs.getString(4).equalsIgnoreCase("20") || cs.getString(3).equalsIgnoreCase(mDept) && cs.getString(4).equalsIgnoreCase("21")) {
                                                    //退入
                                                    ttot[j*3][k*6] = ttot[j*3][k*6] + cs.getInt(7); //退入建單小計
                                                    ttot[j*3][k*6 + 2] = ttot[j*3][k*6 + 2]+cs.getInt(7); //退入轉大單小計
                                                    ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] +cs.getInt(7); //總計
                                                } else if(cs.getString(4).equalsIgnoreCase("21") && !cs.getString(3).equalsIgnoreCase(mDept)) {
                                                    //出入
                                                    ttot[j*3][k*6 + 3] =ttot[j*3][k*6 + 3] +cs.getInt(7); //出入建單小計
                                                    ttot[j*3][k*6 + 2] =ttot[j*3][k*6 + 2] -cs.getInt(7); //出入轉大單小計
                                                    ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] -cs.getInt(7); //總計
                                                } else { //撥補,出貨
                                                    if(cs.getString(4).equalsIgnoreCase("31") || cs.getString(4).equalsIgnoreCase("41")) {

                                                        ttot[j*3][k*6 + 1]=ttot[j*3][k*6 + 1]+cs.getInt(8)+cs.getInt(9); //撥補,出貨建單小計
                                                        ttot[j*3][k*6 + 2] =ttot[j*3][k*6 + 2] -cs.getInt(8)-cs.getInt(9); //撥補,出貨轉大單小計
                                                        ttot[j*3][k*6 + 5]=ttot[j*3][k*6 + 5] -cs.getInt(8)-cs.getInt(9); //出貨總計
                                                    }
                                                }
                                            } else if(cs.getString(4).equalsIgnoreCase("Y")) {
                                                if(cs.getString(3).equalsIgnoreCase("N") || cs.getString(3).equalsIgnoreCase("O")) {//未出現金
                                                    ttot[j*3][k*6 + 4] =ttot[j*3][k*6 + 4] +cs.getInt(8); //無現購貨小計
                                                    ttot[j*3][k*6 + 5]=ttot[j*3][k*6 + 5] -cs.getInt(8); //無現總計
                                                } else if(cs.getString(3).equalsIgnoreCase("R") ) {//已出現金
                                                    ttot[j*3][k*6 + 1]=ttot[j*3][k*6 + 1] +cs.getInt(8); //出貨建單小計
                                                    ttot[j*3][k*6 + 2]=ttot[j*3][k*6 + 2] -cs.getInt(8); //出貨轉大單小計
                                                    ttot[j*3][k*6 + 5] =ttot[j*3][k*6 + 5] -cs.getInt(8); //出貨總計
                                                }

                                            } else if (cs.getString(3).equalsIgnoreCase("N") && cs.getString(4).equalsIgnoreCase("N") && (cs.getString(5).equalsIgnoreCase("31") || cs.getString(54).equalsIgnoreCase("41")) ) {
                                                //撥補現退

                                                ttot[j*3][k*6 + 1]=ttot[j*3][k*6 + 1]+cs.getInt(8)+cs.getInt(9); //出貨建單小計
                                                ttot[j*3][k*6 + 2] =ttot[j*3][k*6 + 2] -cs.getInt(8)-cs.getInt(9); //出貨轉大單小計
                                                ttot[j*3][k*6 + 5]=ttot[j*3][k*6 + 5] -cs.getInt(8)-cs.getInt(9); //出貨總計
                                            }

                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            cs.moveToNext();
                        }
                    }

                }
                cs.close();
                db.close();
                StringBuffer SB = new StringBuffer();
                for (int jx = 0; jx < anumber.length; jx++) {  //顏色 循環
                    for (int kx = 0; kx < asizes.length; kx++) { //size  循環
                        if(Mode==0 && nPart==0) {
                            SB.append(ttot[jx*3][kx*6] + "(" + ttot[jx*3][kx*6+3] + ")").append(",");
                        } else {
                            SB.append(ttot[jx*3][kx*6] + "").append(",");
                        }
                        SB.append(ttot[jx*3][kx*6+1] + "("+ttot[jx*3][kx*6+4]+")").append(",");
                        SB.append(ttot[jx*3][kx*6+2] + "("+ttot[jx*3][kx*6+5]+")");
                        if (kx < asizes.length-1) SB.append(",");
                    }
                    if (jx < anumber.length-1) SB.append("，");
                }
                returnValue=SB.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    public static String getIni(Context context, String Obj,String Key,int mode) {
        String value=null;
        try {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        Cursor cs;
        StringBuffer mBuf=new StringBuffer();
        mBuf.append("select * from system where OBJ=? and KEY=?");
        cs = db.rawQuery(mBuf.toString(), new String[]{Obj, Key});
        if (cs.getCount()>0) {
            cs.moveToFirst();
            int index=cs.getInt(cs.getColumnIndex("POINT")); //含值資料欄位位置
            if (mode==0) value= cs.getString(index+3); //依 POINT 取預設資料
            else if (mode>=1 && mode<=8) value= cs.getString(mode+3); //如果第二或後續資料欄位
            else if (mode==9) {   //傳回9個資料
                StringBuffer Buf= new StringBuffer();
                Buf.append(cs.getString(cs.getColumnIndex("T1"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T2"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T3"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T4"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T5"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T6"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T7"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T8"))+',');
                Buf.append(cs.getString(cs.getColumnIndex("T9")));
                value= Buf.toString();
            }
        }
            cs.close();
            db.close();
            return value;
        } catch (SQLException e) {
            return null;
        }
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    System.out.println("ip1--:" + inetAddress);
                    System.out.println("ip2--:" + inetAddress.getHostAddress());

                    // for getting IPV4 format
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {

                        String ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return null;
    }

    public static String changeItems(Context context, String aDept, String mUser, String mKey, String mGoods, String mKind, String mTime, int[] locas, int xx, int yy, int f123, int mode) {//xx=0(無型)=1有型
        StringBuffer ServerStr = new StringBuffer();
        int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 9).split("!&!")[2]);
        if (of_line != 0 && (!Utilis.haveInternet(context) || of_line == 0)) {
            Toast.makeText(context, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
        } else {
            String[] locS = {"O", "R", "N"};//locas=0(O),1(R),2(N)
            String mFno = "";
            String[] deptStr = Utilis.getIni(context, "SYS", "DEPT", 9).split("!&!");
            int oH = 0;
            String FormD = DateUtil.getCurrentDate();
            String noCheck = "N";
            String FormD1 = FormD.replace("/", "-");
            if (of_line != 0) {
                ServerStr.append("updateserver;HHHH" + "\r\n");
            }
            Toast.makeText(context, mKey + "__轉單正在進行中...請稍候!", Toast.LENGTH_SHORT).show();
            SQLiteDatabase db = Utilis.getDB(context);
            String SQL = "select  * from qitems where FORMNO=?";
            String[] sqlArgs = {mKey};
            if (xx == 1) { //表示進行交易的只有一筆貨號記錄
                if (mGoods.indexOf("-") > 0) {
                    SQL = SQL + " and GOODSNOS=? and CREATEDATETIME=?";
                } else {
                    SQL = SQL + " and GOODSNO=? and CREATEDATETIME=?";
                }
                sqlArgs = new String[]{mKey, mGoods, mTime};
            }
            Cursor cs = db.rawQuery(SQL, sqlArgs);

            //首先找到表頭的KEY為mFno
            if (locas[yy] != 2) {
                if (locas[yy] == 0) mFno = aDept + "5" + mUser;  //已出貨
                else if (locas[yy] == 1) mFno = aDept + "6" + mUser; //已還貨
                String SQL1 = "select  FORMNO from qhead where FORMNO=?";
                Cursor csH = db.rawQuery(SQL1, new String[]{mFno});
                if (csH.getCount() > 0) { //如果找到,直接轉單
                    if (locas[yy] == 0) {
                        db.execSQL("update qhead set ISCONFIRM='O',ISCHECK='Y', BANKNAME=?,QKIND=? where FORMNO=?", new Object[]{deptStr[0] + deptStr[1], mKind, mFno});
                    } else {
                        db.execSQL("update qhead set ISCONFIRM='R',ISCHECK='Y', BANKNAME=?,QKIND=? where FORMNO=?", new Object[]{deptStr[0] + deptStr[1], mKind, mFno});
                    }
                    Toast.makeText(context, "直接轉單!!" + mFno, Toast.LENGTH_SHORT).show();
                } else {
                    oH = 1;  //代表找不到表頭,需要insert
                }
                csH.close();
            } else {  //未出貨,開立一筆出貨單,mFno表示此空白出貨單號
                String SQL1 = "select  FORMNO from qhead" +
                        " where TR<>'Y2' and USER=? and ISCONFIRM='N' and ISCHECK='N' and FORMNO like ?" +
                        " order by FORMDATE desc LIMIT 1";
                Cursor csH = db.rawQuery(SQL1, new String[]{mUser, deptStr[0] + deptStr[1] + mKind.substring(0, 1) + DateUtil.getCurrentYearFormat1().substring(0, 2) + "%"});
                if (csH.getCount() > 0) {   //找到最後終號,重複使用
                    csH.moveToFirst();
                    mFno = csH.getString(0);
                } else {
                    oH = 1;               //找不到最後終號,因此要insert表頭
                    mFno = Utilis.getNFormno(context, mKind.substring(0, 1));
                }
                csH.close();
            }

            if (cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    if (Utilis.haveInternet(context) && of_line != 0) {
                        StringBuffer tempStr = new StringBuffer();
                        String GVOUser, empInfo;
                        GVOUser = cs.getString(cs.getColumnIndex("USER")) + "/" + cs.getString(cs.getColumnIndex("USERNAME")); //VNO
                        empInfo = cs.getString(cs.getColumnIndex("EMPID")) + "/" + cs.getString(cs.getColumnIndex("EMPNAME")); //業務
                        tempStr.append(cs.getString(cs.getColumnIndex("GOODSNOS")) + ";"); //原始GNO
                        tempStr.append(cs.getString(cs.getColumnIndex("GOODSNAME")) + "/" + cs.getString(cs.getColumnIndex("UNIT1")) + ";"); //資訊
                        String UNIT = "UNIT" + mKind.substring(0, 1) + "0";
                        int aUint = cs.getInt(cs.getColumnIndex(UNIT));
                        if (locas[yy] == 1) {
                            tempStr.append("0" + ";"); //寄出數或進貨數
                            tempStr.append(aUint + ";"); //退入數
                            tempStr.append(cs.getInt(cs.getColumnIndex("DISCOUNT")) + ";"); //發票折扣
                            tempStr.append(cs.getDouble(cs.getColumnIndex("UNITPRICE")) + ";"); //發票原價
                            tempStr.append("1" + ";"); //發票類別
                            tempStr.append(cs.getString(cs.getColumnIndex("CREATEDATETIME")) + ";");//發票時間
                            tempStr.append(GVOUser + ";"); //對象account/名稱
                            tempStr.append(cs.getString(cs.getColumnIndex("FORMDATE")) + ";");
                            tempStr.append(FormD1 + ";"); //上傳時間
                            //出貨單號/出貨編號
                            if (locas[2] == 0) { //若原單未出貨
                                tempStr.append(aUint + ";");
                                tempStr.append("0" + ";");
                                tempStr.append(cs.getString(cs.getColumnIndex("FORMNO")) + ";");
                            } else {
                                tempStr.append("0" + ";");
                                tempStr.append("0" + ";");
                                tempStr.append(";");
                            }
                            tempStr.append(mFno + ";"); //出貨編號/單號mFno
                        } else if (locas[yy] == 0) {
                            tempStr.append(aUint + ";"); //寄出數
                            tempStr.append("0" + ";");   //進貨數
                            tempStr.append(cs.getInt(cs.getColumnIndex("DISCOUNT")) + ";"); //發票折扣
                            tempStr.append(cs.getDouble(cs.getColumnIndex("UNITPRICE")) + ";"); //發票原價
                            tempStr.append("0" + ";"); //發票類別
                            tempStr.append(cs.getString(cs.getColumnIndex("CREATEDATETIME")) + ";");//發票時間
                            tempStr.append(GVOUser + ";"); //對象account/名稱
                            tempStr.append(FormD1 + ";");
                            tempStr.append(cs.getString(cs.getColumnIndex("FORMDATE")) + ";");
                            //出貨單號/出貨編號
                            tempStr.append("0" + ";");
                            if (locas[2] == 1) {
                                tempStr.append(aUint + ";");
                                tempStr.append(mFno + ";");
                                tempStr.append(cs.getString(cs.getColumnIndex("FORMNO")) + ";");
                            } else {
                                tempStr.append("0" + ";");
                                tempStr.append(mFno + ";");
                                tempStr.append(";");
                            }
                        } else {  //直接出貨新貨單
                            tempStr.append("0" + ";"); //寄出數或進貨數
                            tempStr.append("0" + ";"); //退入數
                            tempStr.append(cs.getInt(cs.getColumnIndex("DISCOUNT")) + ";"); //發票折扣
                            tempStr.append(cs.getDouble(cs.getColumnIndex("UNITPRICE")) + ";"); //發票原價
                            tempStr.append("2" + ";"); //發票類別
                            tempStr.append(cs.getString(cs.getColumnIndex("CREATEDATETIME")) + ";");//發票時間
                            tempStr.append(GVOUser + ";"); //對象account/名稱
                            tempStr.append(FormD1 + ";");
                            tempStr.append(FormD1 + ";");
                            //出貨單號/出貨編號
                            if (locas[2] == 0) {
                                tempStr.append(aUint + ";");
                                tempStr.append("0" + ";");
                                tempStr.append(cs.getString(cs.getColumnIndex("FORMNO")) + ";");
                                tempStr.append(";");
                            } else if (locas[2] == 1) {
                                tempStr.append("0" + ";");
                                tempStr.append(aUint + ";");
                                tempStr.append(";");
                                tempStr.append(cs.getString(cs.getColumnIndex("FORMNO")) + ";");
                            }
                        }
                        tempStr.append(cs.getString(cs.getColumnIndex("PIC")) + ";");
                        ServerStr.append(tempStr);
                        String[] Fields = new String[cs.getColumnCount()];
                        for (int r = 0; r < cs.getColumnCount(); r++) {
                            Fields[r] = cs.getString(r);
                            ServerStr.append(Fields[r] + ";");
                        }
                        ServerStr.append("\r\n");
                    }

                    //在目標單據中找出相同貨號、折扣、單價的明細
                    String mGoodss = cs.getString(cs.getColumnIndex("GOODSNOS")); //原始GNO
                    String mCtime = cs.getString(cs.getColumnIndex("CREATEDATETIME"));
                    double mDiscount = cs.getInt(cs.getColumnIndex("DISCOUNT"));
                    double mUnitprice = cs.getDouble(cs.getColumnIndex("UNITPRICE"));
                    String SQL1 = "select * from qitems where " +
                            "FORMNO=? and GOODSNOS=? and DISCOUNT=" + mDiscount + " and UNITPRICE=" + mUnitprice;
                    Cursor csc = db.rawQuery(SQL1, new String[]{mFno, mGoodss});
                    if (csc.getCount() > 0) {
                        csc.moveToFirst();
                        double aPrice = csc.getDouble(csc.getColumnIndex("UNITPRICE")); //出貨時單價原始單價
                        double aDisc = csc.getInt(csc.getColumnIndex("DISCOUNT")); //出貨時單價折扣
                        double aCost = csc.getInt(csc.getColumnIndex("P1"));
                        String aTime = csc.getString(csc.getColumnIndex("CREATEDATETIME"));
                        String UNIT = "UNIT" + mKind.substring(0, 1) + "0";
                        int aUint = csc.getInt(csc.getColumnIndex(UNIT));
                        aUint = aUint + cs.getInt(cs.getColumnIndex(UNIT));   //累加數量
                        double aCost1;
                        if (f123 == 0) {
                            aCost1 = Math.round(aUint * aCost);
                        } else {
                            aCost1 = Utilis.dedb(aUint * aCost, 3);
                        }
                        double aPrice1;
                        if (f123 == 0) {
                            aPrice1 = Math.round(aUint * aPrice * aDisc / 100);
                        } else {
                            aPrice1 = Utilis.dedb(aUint * aPrice * aDisc / 100, 2);

                        }
                        ContentValues value = new ContentValues();
                        value.put("TR", mKind);
                        value.put("QKIND", mKind);
                        value.put(UNIT, aUint);
                        value.put("ACOST", aCost1);
                        value.put("SUBPRICE", aPrice1);
                        if (locas[yy] == 2) { //未轉單值不變
                            value.put("UNIT", 0);
                        } else {
                            value.put("UNIT", aUint);
                        }
                        String[] args = {mFno, mGoodss, mDiscount + "", mUnitprice + "", aTime};
                        db.update("qitems", value,
                                "FORMNO=? and GOODSNOS=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);
                        String[] args1 = {mKey, mGoodss, mDiscount + "", mUnitprice + "", mCtime};
                        db.delete("qitems", "FORMNO=? and GOODSNOS=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=? ", args1);

                    } else {   //找不到則直接將原明細轉入
                        ContentValues value = new ContentValues();
                        value.put("TR", mKind);
                        value.put("QKIND", mKind);
                        value.put("ISCONFIRM", locS[locas[yy]]);
                        value.put("FORMNO", mFno);
                        String UNIT = "UNIT" + mKind.substring(0, 1) + "0";
                        int aUint = cs.getInt(cs.getColumnIndex(UNIT));
                        if (locas[yy] == 2) {
                            value.put("UNIT", 0);
                            value.put("ISCHECK", noCheck);
                            if (f123 == 0) value.put("SUBPRICE", "" + Math.round(aUint * mUnitprice * mDiscount / 100));
                            else value.put("SUBPRICE", "" + Utilis.dedb(aUint * mUnitprice * mDiscount / 100, 2));

                        } else {
                            value.put("UNIT", aUint);
                            value.put("ISCHECK", "Y");
                        }
                        String[] args = {mKey, mGoodss, mDiscount + "", mUnitprice + "", mCtime};
                        db.update("qitems", value,
                                "FORMNO=? and GOODSNOS=? and DISCOUNT=? and UNITPRICE=? and CREATEDATETIME=?", args);

                    }
                    csc.close();
                }

                //以原單表頭為範本插入新表頭
                if (oH != 0) {
                    String SQL1 = "select  * from qhead where FORMNO=?";
                    Cursor csH = db.rawQuery(SQL1, new String[]{mKey});
                    if (csH.getCount() > 0) {
                        csH.moveToFirst();
                        String[] Fields = new String[csH.getColumnCount()];
                        for (int x = 0; x < csH.getColumnCount(); x++) {
                            Fields[x] = csH.getString(x);
                        }
                        Fields[0] = "Y0";
                        Fields[2] = mKind;
                        Fields[3] = mFno;
                        Fields[5] = FormD1;
                        Fields[7] = locS[locas[yy]]; //confirm
                        if (locas[yy] == 2) Fields[8] = noCheck;
                        else Fields[8] = "Y";  //checked
                        Fields[16] = "0";
                        Fields[17] = "0";
                        Fields[18] = "0";
                        Fields[19] = "0";
                        Fields[21] = "";
                        Fields[22] = "";
                        Fields[23] = "0";
                        Fields[24] = "0";
                        Fields[30] = deptStr[0] + deptStr[1];
                        ContentValues value = new ContentValues();
                        for (int x = 0; x < csH.getColumnCount(); x++) {
                            value.put(csH.getColumnName(x), Fields[x]);
                        }
                        db.insert("qhead", null, value);
                    }
                }
                //單獨上傳表頭Y0
                if (of_line != 0) {
                    ServerStr.append(";HHHH" + "\r\n");
                    //先上傳寄出單的表頭
                    Cursor h1 = db.rawQuery("select * from qhead where FORMNO=?", new String[]{mKey});
                    if (h1.getCount() > 0) {
                        h1.moveToFirst();
                        String[] Fields = new String[h1.getColumnCount()];
                        for (int r = 0; r < h1.getColumnCount(); r++) {
                            Fields[r] = h1.getString(r);
                            ServerStr.append(Fields[r] + ";");
                        }
                        ServerStr.append("\r\n");
                    }
                    h1.close();
                    //接下來上傳出貨單的表頭
                    Cursor h2 = db.rawQuery("select * from qhead where FORMNO=?", new String[]{mFno});
                    if (h2.getCount() > 0) {
                        h2.moveToFirst();
                        String[] Fields = new String[h2.getColumnCount()];
                        for (int r = 0; r < h2.getColumnCount(); r++) {
                            Fields[r] = h2.getString(r);
                            ServerStr.append(Fields[r] + ";");
                        }
                        ServerStr.append("\r\n");
                    }
                    h2.close();
                    ServerStr.append(";HHHH" + "\r\n");
                    ServerStr.append("'" + mKey + "','" + mFno + "'");
                    ServerStr.append(";HHHH" + "\r\n");
                } //of_line
            }
            db.close();
            cs.close();
//call update
            reCountHead(context, mKey, FormD1, mKind, f123);
            reCountHead(context, mFno, FormD1, mKind, f123);
        }
        return ServerStr.toString();
    }

    public static int reCountHead(Context context,String mKey,String mFmDate,String mKind,int f123) {
        SQLiteDatabase db = Utilis.getDB(context);
        StringBuffer mySqlBuf=new StringBuffer();
        StringBuffer handNo=new StringBuffer();
        String tureTRADE="P4";
        double SUBP,SUBT,Atot,Costs;
        String SQL,TR;
        int icurrent=0;
        String[] importStr= Utilis.getIni(context, "SYS", "IMPORT", 9).split("!&!");
        int of_line = Utilis.toInt(importStr[2]);
        ContentValues value = new ContentValues();
        db.execSQL("delete from qitems where FORMNO=? and UNIT" + mKind.substring(0, 1) + "0=0 ", new Object[]{mKey});

        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append("select sum(UNIT"+ mKind.substring(0, 1) + "0),TRADETYPE"); //UNIT20  ..21 31 41
        mySqlBuf.append(" from qitems where FORMNO =?").append(" and QKIND =?");
        String mySql=mySqlBuf.toString();
        String[] keyArgs = {mKey, mKind};
        //正數量
        mySqlBuf.append(" and UNIT" + mKind.substring(0,1) + "0 >=0" + " group by TRADETYPE");
        Cursor cursory = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if (cursory.getCount()>0) {
            cursory.moveToFirst();
            handNo.append("+"+cursory.getInt(0)); //形成handno
            tureTRADE="P"+cursory.getString(1);
        }
        cursory.close();
        //加單後在求+-
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append(mySql);
        //負數量
        mySqlBuf.append(" and UNIT" + mKind.substring(0,1) + "0 <0" + " group by TRADETYPE");
        Cursor cursorz = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if (cursorz.getCount()>0) {
            cursorz.moveToFirst();
            if (cursorz.getInt(0)<0) handNo.append(""+cursorz.getInt(0));
            tureTRADE="P"+cursorz.getString(1);
        }
        cursorz.close();

        double SUBQ=0.0;
        Cursor cursorw = db.rawQuery("select TRCASH,DISMONEY from qhead where FORMNO =? and QKIND =?", keyArgs);
        if (cursorw.getCount()>0) {
            cursorw.moveToFirst();
            int dTrcash = Utilis.toInt(cursorw.getString(0));
            int dDismoney = Utilis.toInt(cursorw.getString(1));
            SUBQ = dTrcash - dDismoney;
        }
        cursorw.close();
        //update表頭totals 且傳回本筆表頭單號
        mySqlBuf.delete(0, mySqlBuf.toString().length());
        mySqlBuf.append("select FORMNO,sum(UNIT"+mKind.substring(0,1) + "0) as UNITS,sum(SUBPRICE) as SUBPRIS,");
        mySqlBuf.append("sum(ACOST) as ACOSTS,sum(UNIT"+mKind.substring(0,1) + "0 * "+tureTRADE+") as ATURESUM from qitems");
        mySqlBuf.append(" where FORMNO =?").append(" and QKIND =?").append(" group by FORMNO");
        Cursor cursorx = db.rawQuery(mySqlBuf.toString(), keyArgs);
        if (cursorx.getCount()>0) {
            cursorx.moveToFirst();
            int PERS= Utilis.toInt(Utilis.getIni(context, "SYS", "SDB", 8));
            if (PERS == 5) {  //四捨五入 忽略元
                SUBP=Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
            } else if (PERS == 1) {  //無條件捨去10
                SUBP = Math.floor(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
            } else if (PERS == 9) {  //無條件進位10
                SUBP = Math.ceil(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS"))/10)*10;
            } else {
                if (f123 == 0) {
                    SUBP = Math.round(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")));
                } else {
                    SUBP = Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("SUBPRIS")), 2);
                }
            }
            Atot =cursorx.getDouble(cursorx.getColumnIndex("UNITS"));
            Costs =Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
            if (f123 == 0) {
                Costs = Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")), 3);
            } else {
                Costs = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
            }
            if (f123==0) {
                SUBT = Math.round(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")));
            } else {
                SUBT = Utilis.dedb(cursorx.getDouble(cursorx.getColumnIndex("ATURESUM")), 2);
            }
            if (mFmDate.length()>0) {
                value.put("FORMDATE",mFmDate);
                value.put("TR","Y0");
            } else {
                value.put("TR", mKind);
            }
            value.put("ASUM",SUBP); //直接更新
            value.put("BSUM",SUBP+SUBQ); //直接更新
            value.put("ATOT", Atot); //直接更新
            value.put("COSTS", Costs); //直接更新
            value.put("HANDNO", handNo.toString()); //直接更新
            value.put("BANKNAME", importStr[0]+importStr[1]);
            if (PosUtilis.toInt(mKind)==10) value.put("TURESUM", cursorx.getDouble(cursorx.getColumnIndex("ACOSTS")));
            else value.put("TURESUM", SUBT);
            String[] args = {mKey};
            icurrent = db.update("qhead", value, "FORMNO=? ", args);
        } else {
            Cursor csH = db.rawQuery("select * from qhead where FORMNO=?", new String[]{mKey});
            if (csH.getCount()>0) {
                csH.moveToFirst();
                if (csH.getDouble(csH.getColumnIndex("ORDCASH"))==0 && csH.getDouble(csH.getColumnIndex("ORDCARD"))==0 && csH.getDouble(csH.getColumnIndex("CASH"))==0 &&
                        csH.getDouble(csH.getColumnIndex("CARD"))==0 && csH.getDouble(csH.getColumnIndex("TRCASH"))==0 && csH.getDouble(csH.getColumnIndex("DISMONEY"))==0) {
                    if (of_line==0) {
                        db.execSQL("delete from qhead where FORMNO=?", new Object[]{mKey});
                    } else {
                        if (mFmDate.length()>1) {
                            db.execSQL("delete from qhead where FORMNO=?", new Object[]{mKey});
                        } else {
                            db.execSQL("update qhead set TR='Y2',ASUM=0,ATOT=0,COSTS=0,HANDNO='+0',ISCONFIRM='N',ISCHECK='N',FINEDATE='',ORDDATE='' where FORMNO=?", new Object[]{mKey});
                            icurrent=2;
                            SystemClock.sleep(500);
                            DBCloud.aa1_aa0_update_HI(context);
                      }
                    }
                } else {
                    TR="Y1";
                    SQL="update qhead set TR='"+TR+"',ID='1009',HANDNO='+0',ISCONFIRM='Y',ISCHECK='N',ATOT='0',ASUM=0,BSUM=0,COSTS=0 where FORMNO=?";
                    db.execSQL(SQL, new Object[]{mKey});
                    if (of_line != 0 && mFmDate.length()<=1) {
                        icurrent=2;
                        SystemClock.sleep(500);
                        DBCloud.aa1_aa0_update_HI(context);
                    }
                }
            }
            csH.close();
        }
        db.close();
        cursorx.close();
        return icurrent;
    }

    //進貨單轉為門市出貨單
    public static void showImportDialog(Context context, String mKey, int nPart, int tmode) {
        StringBuffer lst = new StringBuffer();
        //取得目前系統參數*********************************************************************************
        String[] deptStr = Utilis.getIni(context, "SYS", "DEPT", 9).split("!&!");
        of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));

        //產生門市客戶清單并開窗下拉出來選取********************************************************************
        SQLiteDatabase db = Utilis.getDB(context);
        String  SQLL="select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where TR='20' and CUSTNO<>? order by CUSTNO";
        String[] custArgs = {deptStr[5]};
        if (tmode==1 && nPart!=0) {
            SQLL="select CUSTNO,CUSTNAME,TRADETYPE,DISCOUNT from qcust where TR='20' and CUSTNO=?";
            custArgs = new String[]{deptStr[0]};
        }
        Cursor cs=db.rawQuery(SQLL,custArgs);
        if(cs.getCount() > 0) {
            cs.moveToFirst();
            for(int xx=0;xx < cs.getCount();xx++) {
                lst.append(cs.getString(0)+","+cs.getString(1)+","+ cs.getString(2)+","+cs.getString(3)+";");
                cs.moveToNext();
            }
        }
        db.close();
        cs.close();
        lists = lst.toString().split(";");  //產生的Array List...依序是 CUstNo,CustName,TradeR,Discount
        if(lst.length() > 0 && lists.length > 0) {
            mChoice = 0;
            new AlertDialog.Builder(context).setTitle("請選擇匯入的門市(出貨單)或  返回").setSingleChoiceItems(lists, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    mChoice = item;
                }
            }).setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SQLiteDatabase db = Utilis.getDB(context);
                    String[] deptlist = lists[mChoice].split(",");
                    String nFno, nFdate, nTime, nHno = "",nTT="",nCT="";
                    ContentValues valueI, valueH;
                    String[] arrayField = new String[53];
                    double Asum = 0, Disc = Utilis.toDouble(deptlist[3]);

                    //先查看是否已有出貨單,有的話刪除之
                    String QSQL = "select * from qhead where FORMNO=? and QKIND='10'";
                    Cursor csH = db.rawQuery(QSQL, new String[]{mKey});   // QKIND=10
                    if (csH.getCount() > 0) {
                        csH.moveToFirst();
                        nFno = csH.getString(csH.getColumnIndex("PS2"));
                        nHno = csH.getString(csH.getColumnIndex("HANDNO"));
                        nTT=csH.getString(csH.getColumnIndex("ATOT"));
                        nCT=csH.getString(csH.getColumnIndex("COSTS"));
                        Toast.makeText(context, "找到進貨單=" + mKey + " 的PS2=" + nFno, Toast.LENGTH_SHORT).show();
                        if (nFno != null && nFno.length() > 0) {
                            String QSQL1 = "delete from qitems WHERE FORMNO=?";
                            db.execSQL(QSQL1, new Object[]{nFno});
                            Toast.makeText(context, "找到出貨單!!且進入刪除" + nFno, Toast.LENGTH_SHORT).show();
                            if (of_line == 0) {
                                db.execSQL("delete from qhead where FORMNO=?", new Object[]{nFno});
                            } else {
                                db.execSQL("update qhead set TR='Y2',ID='1008',CREATEDATETIME=?,"
                                        + "ISCONFIRM='N',ISCHECK='N' "
                                        + ",BANKNAME=? where FORMNO=?",
                                        new Object[]{DateUtil.getSystemTime().substring(2, 14), deptStr[0] + deptStr[1], nFno});
                            }
                        }
                    }

                    //首先產生出貨單號碼,並update進貨單表頭欄位********************************************************
                    nFno = Utilis.getNFormno(context,"2");
                    String QSQL1 = "update QHEAD  set PS2=?,TR='Y1' where FORMNO=?";
                    db.execSQL(QSQL1, new Object[]{nFno, mKey});
                    //開始轉單 qitem(qhead參考不可少)
                    String QSQL2 = "select * from qitems where FORMNO=?";
                    Cursor csI = db.rawQuery(QSQL2, new String[]{mKey});
                    nFdate = DateUtil.getCurrentDateDb();
                    nTime = DateUtil.getSystemTime().substring(2, 14);
                    if (csI.getCount() > 0) {
                        while (csI.moveToNext()) {
                            valueI = new ContentValues();
                            for (int xx = 0; xx < csI.getColumnCount(); xx++) {
                                arrayField[xx] = csI.getString(xx);
                            }
                            arrayField[0] = "20"; //TR
                            arrayField[2] = "20"; //qkind
                            arrayField[37] = mKey; //源頭單號
                            arrayField[3] = nFno; //formno
                            arrayField[4] = "";
                            arrayField[5] = nFdate;
                            arrayField[6] = nTime;
                            arrayField[7] = "Y";
                            arrayField[8] = "N";
                            arrayField[11] = deptlist[0];//user
                            arrayField[12] = deptlist[1];//Username
                            arrayField[13] = deptlist[2];  //TradeType
                            arrayField[20] = "0.0";

                            //依門市 TradeType 取對應價格欄位
                            arrayField[21] = arrayField[(Utilis.toInt(deptlist[2]) + 28)];
                            arrayField[45] = arrayField[44];
                            arrayField[44] = "0";
                            arrayField[46] = "0";
                            arrayField[47] = "0";
                            arrayField[26] = "0.0";
                            Asum = Asum + Utilis.toDouble(arrayField[21]) * Utilis.toInt(arrayField[45]) * Disc / 100;

                            arrayField[27] = "" + Utilis.toDouble(arrayField[21]) * Utilis.toInt(arrayField[45]) * Disc / 100;
                            for (int xx = 0; xx < csI.getColumnCount(); xx++) {
                                valueI.put(csI.getColumnName(xx), arrayField[xx]);
                            }
                            db.insert("qitems", null, valueI);
                        }
                        //寫入出貨單表頭***************************************************************
                        valueH = new ContentValues();
                        valueH.put("TR", "20");
                        valueH.put("ID", "0"); //ID
                        valueH.put("QKIND", "20");//Kind
                        valueH.put("FORMNO", nFno);
                        valueH.put("HANDNO", nHno);

                        valueH.put("FORMDATE", nFdate);
                        valueH.put("CREATEDATETIME", nTime);
                        valueH.put("ISCONFIRM", "Y");
                        valueH.put("ISCHECK", "N");
                        valueH.put("ISLIST", "N");

                        valueH.put("EMPID", "TTD");
                        valueH.put("EMPNAME", "");

                        valueH.put("USER", deptlist[0]);//門市代號
                        valueH.put("USERNAME", deptlist[1]);
                        valueH.put("TRADETYPE", deptlist[2]);//Tradetype
                        valueH.put("DEPTNO", deptStr[5]);
                        valueH.put("ORDCASH", "0"); //ordcash
                        valueH.put("ORDCARD", "0"); //ordcard
                        valueH.put("CASH", "0");//cash
                        valueH.put("CARD", "0");//Card
                        valueH.put("ATM", "0");//ATM
                        valueH.put("TRCASH", "0");//TRCASH
                        valueH.put("PS", "配");//PS

                        valueH.put("PS2", mKey);
                        valueH.put("ATOT", nTT);   //下傳tot欄位
                        valueH.put("FINEDATE", "");     //finedate
                        valueH.put("ORDDATE", "");
                        valueH.put("ASUM", Asum);
                        valueH.put("BSUM", Asum);
                        valueH.put("BILLRATE", "0.0");//billrate
                        valueH.put("COSTS", nCT);     //總成本

                        valueH.put("DISMONEY", 0);//dismoney
                        valueH.put("TURESUM", 0);//turetotal

                        valueH.put("BANKNO", "1");//BANKNO
                        valueH.put("BANKNAME", deptStr[0] + deptStr[1]);//BANKNAME
                        db.insert("qhead", null, valueH);
                    }
                    db.close();
                    csH.close();
                    csI.close();
                    if (of_line == 1) {
                        SystemClock.sleep(500);
                        DBCloud.aa1_aa0_update_HI(context);
                    }
                    Toast.makeText(context, deptlist[0] + deptlist[1] + "已經成功轉入門市出貨單!!", Toast.LENGTH_SHORT).show();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }

    }
}
