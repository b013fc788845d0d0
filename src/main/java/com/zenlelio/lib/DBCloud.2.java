package com.zenlelio.lib;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Static helpers that export local tables to ";"-separated files, upload them by FTP, and then
 * post a notice to the server on a new thread. Each kind of notice uses its own numeric code.
 */
public class DBCloud {

	/**
	 * Exports one user's qpandn rows for a date and kind from qmtrio.sdb, uploads them, and posts
	 * code 24 on success. It returns at once when there is no network or IMPORT slot 3 is 0.
	 */
	public static void aa1_aa0_pan_update(final Context context, String mWho, String Ddate, String mBankn, int nDept)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路

		//上傳盤點
		 String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + Utilis.getIni(context, "SYS", "YEAR",7)+"";
		 String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/data/20123/qmtrio.sdb";
		 File fileQmtrio = new File(mDBPath);
		 // If the file is absent, openOrCreateDatabase creates an empty one.
		 SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);	

		String sepa ="\r\n"; //new line


       StringBuffer bufQ = new StringBuffer();
		bufQ.delete(0, bufQ.toString().length());
		bufQ.append("select * from qpandn");
		bufQ.append(" where USER=? and PNDNADAY=? and PNDNFKIND=?");
		bufQ.append(" order by PNDNADAY,USER,GOODSNO,ID ");

		// The bound values follow the placeholder order: USER, PNDNADAY, PNDNFKIND.
		Cursor csExp= pdb.rawQuery(bufQ.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(nDept)});	
		if (csExp.getCount()>0) 
        {    
			int QheadColumnCount=csExp.getColumnCount();
				//檔案
				String FileH=myImportPath+File.separator+Utilis.getIni(context, "SYS", "DEPT",1)+Utilis.getIni(context, "SYS", "DEPT",2)+"_aa0_PAN.csv";
				// This strips the storage root plus "/zenlelio/" to get the server path. For
				// example, root "/sdcard" with YEAR slot 7 "/zenlelio/y1" and DEPT "01"+"02" turns
				// "/sdcard/zenlelio/y1/0102_aa0_PAN.csv" into "/y1/0102_aa0_PAN.csv". A path
				// outside that root stays unchanged.
				String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");


    			File hFile = new File(FileH);
				try {
					BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));//寫入HEAD檔
					csExp.moveToFirst(); 						
					// Each row is written as every column followed by ";" and ends with
					// "SSSS\r\n". Values "a","b" become "a;b;SSSS\r\n".
					for (int i = 0; i<csExp.getCount(); i++) {
						                                     
						for (int j = 0; j < QheadColumnCount; j++) {	
							String mWdata=chkStr(csExp.getString(j));
							bwH.write(mWdata+";");
						}
						bwH.write("SSSS"+sepa);

					
						csExp.moveToNext();
					}
					bwH.close();
					//上傳
				
					ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileH, hFile, new FtpUpdateTask.OnDownloadCompleteListener() {
						@Override
						public void onDownloadComplete(boolean success) {
							if (success==true ){
								StringBuffer bfstr=new StringBuffer();
								StringBuffer bfstrF=new StringBuffer();
								// Values and field names are built in step and must stay in the
								// same order and count. The last pair has no trailing ";", which
								// gives "UID;QDEPT;WHO;DDATE;QYEARS".
								bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
								bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPT");bfstrF.append(";");
								bfstr.append(mWho); bfstr.append(";");  bfstrF.append("WHO");bfstrF.append(";");
								bfstr.append(Ddate); bfstr.append(";");  bfstrF.append("DDATE");bfstrF.append(";");
								bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2));  bfstrF.append("QYEARS"); 


								try {
									Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),24));
									t.start();
									}catch (Exception e) { 
										e.printStackTrace();
								 	}
								}else{
									//上傳FAIL
									
							
									Toast.makeText(context, "Fail", Toast.LENGTH_LONG).show();
								}

						}
					});
			
		
				} catch (IOException e1) {
					e1.printStackTrace();
				}
   

    	}
	
    	pdb.close();
    	csExp.close();


	}
	


	/**
	 * Exports qmacc rows not marked TR 'Y0' and uploads each row's photo, then the CSV. It posts
	 * code 15 when the CSV upload succeeds.
	 */
	public static void aa1_aa0_update_qmacc(Context context)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路

		 String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + Utilis.getIni(context, "SYS", "YEAR",7)+"";
		 String mBankn=Utilis.getIni(context, "SYS","DEPT",1)+Utilis.getIni(context, "SYS","DEPT",2);

		SQLiteDatabase db = Utilis.getDB(context);
		String sepa ="\r\n"; //new line


       StringBuffer bufQ = new StringBuffer();
		bufQ.delete(0, bufQ.toString().length());
		bufQ.append("select * from qmacc");
		bufQ.append(" where TR<>'Y0'");
		bufQ.append(" order by FORMDATE,CTIME ");

		Cursor csExp= db.rawQuery(bufQ.toString(), null);	
		if (csExp.getCount()>0) 
        {     
			int QheadColumnCount=csExp.getColumnCount();
				//檔案
				String FileH=myImportPath+File.separator+Utilis.getIni(context, "SYS", "DEPT",1)+Utilis.getIni(context, "SYS", "DEPT",2)+"_aa0_QMACC.csv";
				String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");


    			File hFile = new File(FileH);
				try {
					BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));//寫入HEAD檔
					csExp.moveToFirst(); 						
					for (int i = 0; i<csExp.getCount(); i++) {
						                                     
						for (int j = 0; j < QheadColumnCount; j++) {	
							// This table goes through chkStrB, while the other exports use chkStr.
							String mWdata=chkStrB(csExp.getString(j));
							bwH.write(mWdata+";");
						}
						bwH.write("SSSS"+sepa);

						//傳照片


						 String LocalPath=csExp.getString(csExp.getColumnIndex("PIC"));
						
						if (LocalPath!=null) {
							// indexOf > 0 needs "zenlelio" after the first character, and paths
							// holding "drawable/icon" are never uploaded.
							if (LocalPath.indexOf("zenlelio")>0 && LocalPath.indexOf("drawable/icon")<=0) {

							 String serverPath = LocalPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
							 File pFile = new File(LocalPath);
							// Photo uploads are started without waiting and their result is
							// ignored, so the CSV may arrive before the photos.
							ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverPath, pFile, new FtpUpdateTask.OnDownloadCompleteListener() {
								@Override
								public void onDownloadComplete(boolean success) {/* 檔傳了也不處理*/ }
								});

							}
						}

						csExp.moveToNext();
					}
					bwH.close();
					//上傳
				
					ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileH, hFile, new FtpUpdateTask.OnDownloadCompleteListener() {
						@Override
						public void onDownloadComplete(boolean success) {
							if (success==true ){
								StringBuffer bfstr=new StringBuffer();
								StringBuffer bfstrF=new StringBuffer();
								bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
								bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPT");bfstrF.append(";");
								bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2));  bfstrF.append("QYEARS"); 


								try {
									Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),15));
									t.start();
									}catch (Exception e) { 
										e.printStackTrace();
								 	}
								}else{
									//上傳FAIL
									
							
									Toast.makeText(context, "Fail", Toast.LENGTH_LONG).show();
								}

						}
					});
			
		
				} catch (IOException e1) {
					e1.printStackTrace();
				}
      

    	}
    	db.close();
    	csExp.close();
		

	}
	



	/**
	 * Posts device and company details with code 13. Unlike the other methods, it has no network
	 * or offline check and always sends the fixed UID "3g001".
	 */
	public static void user_update(final Context context)
	{
				//取得data
			    StringBuffer bfstr=new StringBuffer();
				StringBuffer bfstrF=new StringBuffer();

				
				bfstr.append("3g001"); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
				// The field names must follow the values' order, which is not the slot order: T8
				// comes first and T7 comes before T5.
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",8)); bfstr.append(";");  bfstrF.append("T8");bfstrF.append(";");
				

				bfstr.append(Utilis.getIni(context, "USER", "COMPANY",1));bfstr.append(";");bfstrF.append("COMPANY");bfstrF.append(";"); 
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",3)); bfstr.append(";");bfstrF.append("T3");bfstrF.append(";");
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",4)); bfstr.append(";");bfstrF.append("T4");bfstrF.append(";");
				
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",7)); bfstr.append(";");bfstrF.append("T7");bfstrF.append(";");
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",5)); bfstr.append(";");bfstrF.append("T5");bfstrF.append(";");
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",6)); bfstr.append(";");bfstrF.append("T6");bfstrF.append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",1)); bfstr.append(";");  bfstrF.append("T1");bfstrF.append(";");
				bfstr.append(Utilis.getIni(context, "SYS", "IMEI",2)); bfstr.append(";");bfstrF.append("T2");bfstrF.append(";");

				bfstr.append(Utilis.getIni(context, "USER", "COMPANY",3));bfstr.append(";");bfstrF.append("ADDRESS");bfstrF.append(";"); 
				bfstr.append(Utilis.getIni(context, "USER", "COMPANY",2));bfstr.append(";");bfstrF.append("EMAIL");bfstrF.append(";");

				bfstr.append(Utilis.getIni(context, "SYS","DEPT",1));bfstr.append(";"); bfstrF.append("DEPTNO");bfstrF.append(";"); 
				bfstr.append(Utilis.getIni(context, "SYS","DEPT",2));bfstr.append(";");  bfstrF.append("DEVICENO");bfstrF.append(";"); 
				bfstr.append(Utilis.getIni(context, "USER", "COMPANY",4));  bfstrF.append("MOBIL");
				

                try {
				
					Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),13));
					t.start();
					}catch (Exception e) { 
					e.printStackTrace();
		 			}

	}
	

	

	/**
	 * Asks the server for customer changes (code 20), throttled by SEASON slots 7 and 8. AUTO slot
	 * 7 disables it only at exactly 0, so negative values still enable it.
	 */
	public static void aa0_aa1_auto_qcust(Context context)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路
		if (Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO",7))==0){return;} //自動排程

		// This keeps characters 2 to 11 of the system time, 10 characters in all.
		String Tnow=DateUtil.getSystemTime().substring(2, 12);
		String T7=Utilis.getIni(context, "SYS", "SEASON",7);
		String T8=Utilis.getIni(context, "SYS", "SEASON",8);

			

			// The check passes when the numeric gap from the last send exceeds 5, e.g.
			// "1301011206" - "1301011200" = 6. It also passes when the time has changed at all and
			// slot 8 is not "0".
			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T7)>5 || (Tnow.equalsIgnoreCase(T7) ==false && T8.equalsIgnoreCase("0")==false)){
			//清掉更新TIME
			Utilis.putIni(context, "SYS", "SEASON", Tnow,7);
			Utilis.putIni(context, "SYS", "SEASON", "0",8);
		    //取自動差異
             String mBankn=Utilis.getIni(context, "SYS","DEPT",1)+Utilis.getIni(context, "SYS","DEPT",2);
             //取得data
			    StringBuffer bfstr=new StringBuffer();
				StringBuffer bfstrF=new StringBuffer();

				
				bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
				bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPTNO");bfstrF.append(";");
				bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2)); bfstr.append(";"); bfstrF.append("QYEARS");bfstrF.append(";"); 
				bfstr.append(Utilis.getIni(context, "SYS", "AUPDATE",7));   bfstrF.append("LUPDATE");
				

                try {
				
					Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),20));
					t.start();
					}catch (Exception e) { 
					e.printStackTrace();
		 			}
		 	}
	}

	

	/**
	 * Same scheme as aa0_aa1_auto_qcust, using SEASON slots 5 and 6, AUPDATE slot 6 and code 18.
	 * Here AUTO slot 6 must be above 0.
	 */
	public static void aa0_aa1_auto_qfact(Context context)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路
		if (Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO",6))<=0){return;} //自動排程

		String Tnow=DateUtil.getSystemTime().substring(2, 12);
		String T5=Utilis.getIni(context, "SYS", "SEASON",5);
		String T6=Utilis.getIni(context, "SYS", "SEASON",6);

			

			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T5)>5 || (Tnow.equalsIgnoreCase(T5) ==false && T6.equalsIgnoreCase("0")==false)){
			//清掉更新TIME
			Utilis.putIni(context, "SYS", "SEASON", Tnow,5);
			Utilis.putIni(context, "SYS", "SEASON", "0",6);
		    //取自動差異
             String mBankn=Utilis.getIni(context, "SYS","DEPT",1)+Utilis.getIni(context, "SYS","DEPT",2);
             //取得data
			    StringBuffer bfstr=new StringBuffer();
				StringBuffer bfstrF=new StringBuffer();

				
				bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
				bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPTNO");bfstrF.append(";");
				bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2)); bfstr.append(";"); bfstrF.append("QYEARS");bfstrF.append(";"); 
				bfstr.append(Utilis.getIni(context, "SYS", "AUPDATE",6));   bfstrF.append("LUPDATE");
				

                try {
				
					Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),18));
					t.start();
					}catch (Exception e) { 
					e.printStackTrace();
		 			}
		 	}
	}


	/**
	 * Exports qhead rows and their qitems lines to two files. It uploads the head file first and
	 * starts the items upload only from the head upload's callback.
	 */
	public static void aa1_aa0_update_HI(Context context)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路

		 String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + Utilis.getIni(context, "SYS", "YEAR",7)+"";
		 String mBankn=Utilis.getIni(context, "SYS","DEPT",1)+Utilis.getIni(context, "SYS","DEPT",2);

		SQLiteDatabase db = Utilis.getDB(context);
		String sepa ="\r\n"; //new line


		StringBuffer bufQ = new StringBuffer();
		//qhead
		bufQ.delete(0, bufQ.toString().length());
		bufQ.append("select * from qhead");
		// Rows with TR 'Y0' are left out unless confirmed or checked; rows with TR 'Y2' are always
		// taken, whatever their flags.
		bufQ.append(" where (TR<>'Y0'  and (ISCONFIRM='Y' or ISCHECK='Y') ) or (TR='Y2')");
		bufQ.append(" order by CREATEDATETIME ");
		Cursor csExp= db.rawQuery(bufQ.toString(), null);	
		if (csExp.getCount()>0) 
        {
			
			//頭檔
			
			int QheadColumnCount=csExp.getColumnCount();

				//檔案
				String FileH=myImportPath+File.separator+Utilis.getIni(context, "SYS", "DEPT",1)+Utilis.getIni(context, "SYS", "DEPT",2)+"_aa0_qhead.csv";
				// This replaces every "qhead" in the path, not only in the file name, and the
				// server path below gets the same change.
				String FileI=FileH.replace("qhead", "qitems");
				String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
				String serverFileI = serverFileH.replace("qhead", "qitems");


    			File hFile = new File(FileH);
    			File iFile = new File(FileI);
				try {
					BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));//寫入HEAD檔
					BufferedWriter bwI = new BufferedWriter(new FileWriter(iFile));//寫入ITEM檔
					csExp.moveToFirst(); 						
					for (int i = 0; i<csExp.getCount(); i++) {   
						                                    
						for (int j = 0; j < QheadColumnCount; j++) {	
							String mWdata=chkStr(csExp.getString(j));
							bwH.write(mWdata+";");
						}
						bwH.write("SSSS"+sepa);

						//明細
						if (csExp.getString(0).equalsIgnoreCase("Y2")==false) {
						Cursor csi= db.rawQuery("select * from qitems where FORMNO=?  order by createdatetime",new String[]{String.valueOf(csExp.getString(3))});
						if (csi.getCount()>0) {
							csi.moveToFirst();
							int  QitemsColumnCount=csi.getColumnCount();
							for (int ii = 0; ii <csi.getCount(); ii++) {
								for (int ij = 0; ij < QitemsColumnCount; ij++) {	
									String mWdata=chkStr(csi.getString(ij));
									bwI.write(mWdata+";");
								}
								bwI.write("SSSS"+sepa);
								csi.moveToNext();
							} 

						 } 
						 csi.close();
						 }
						csExp.moveToNext();
					}
					// Both files are closed before any upload. The items file is still sent when
					// it is empty, for example when every head is Y2.
					bwH.close(); bwI.close();
					//上傳
				
					ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileH, hFile, new FtpUpdateTask.OnDownloadCompleteListener() {
						@Override
						public void onDownloadComplete(final boolean success1) {
							// This runs whether or not the head upload succeeded.
							ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileI, iFile, new FtpUpdateTask.OnDownloadCompleteListener() {
								@Override
								public void onDownloadComplete(boolean success2) {

									if (success1==true || (success1==true && success2==true) ){
										StringBuffer bfstr=new StringBuffer();
										StringBuffer bfstrF=new StringBuffer();
										bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
										bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPT");bfstrF.append(";");
										bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2));  bfstrF.append("QYEARS"); 


										try {
											Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),9));
											t.start();
											}catch (Exception e) { 
												e.printStackTrace();
										 	}

									 }else{
										Toast.makeText(context, "Fail", Toast.LENGTH_LONG).show();
									}
								}

								});
						}
					
					});
			
		
				} catch (IOException e1) {
					e1.printStackTrace();
				}
      

    	}
    	db.close();
    	csExp.close();
		

	}
	
}
