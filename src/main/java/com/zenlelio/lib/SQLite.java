/*
 * Opens an SQLite database under external storage and brings it up to schema version 57 by running
 * each upgrade step in turn. It also offers static helpers that create the app's tables and fill
 * them with starter rows. The constructor opens the file and at once calls initContentDB, which
 * reads the stored user version and enters a fall-through switch at that version, so every later
 * step also runs and the new version is written after each one. Many steps also rewrite label rows
 * in a separate ini.sdb settings database. When a SYS/IMPORT setting read through Utilis equals 1,
 * steps also call ftpSendServer to copy script files from one FTP host to another and start
 * DBCloud posting threads. The create methods use CREATE TABLE IF NOT EXISTS and report success as
 * a boolean, while the seed methods insert fixed rows and return true.
 */
package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps one database handle per instance. All the schema, upgrade and seed helpers are static and
 * take the database as a parameter, so they can run on any open SQLiteDatabase, not only the one
 * this instance holds.
 */
public class SQLite{
	 
	//使用者定義Database 
	@SuppressWarnings("unused")
	private SQLiteDatabase myDatabase= null; 
	
	public 	SQLite(Context ctx,String dbName)
	{
       // Opening and upgrading happen together, so before the constructor returns the new instance
       // has already run every pending upgrade step, including any FTP transfers and posting
       // threads those steps start.
       createContentDB(ctx,dbName);
	}
	
    public void createContentDB(Context ctx,String path)
    {
        // The name is appended directly to the external storage root with no separator added, so
        // dbName must begin with one; for example a dbName of /data/x.sdb gives <root>/data/x.sdb.
        String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+path;
        // An open handle is reused, so a second call on the same instance opens no new connection
        // but does run initContentDB again, which returns at once when version 57 is already
        // stored.
        if (myDatabase==null)
        {	
        	try {
        		 // CREATE_IF_NECESSARY turns a missing file into a new empty database whose user
        		 // version is 0. initContentDB sends version 0 to its default branch, so such a
        		 // file gets no tables from this class.
        		 myDatabase = SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        	}catch (Exception e)
        	{ String message = e.getMessage();}
        }
           // If the open threw, the exception was swallowed and the handle is still null, so this
           // check skips the upgrade. The instance stays without a database until a later
           // createContentDB succeeds.
           if (myDatabase != null)
           {
              initContentDB(myDatabase,ctx);
           }
    }
    
    public void close()
    {
    	// Nulling the handle after close lets a later createContentDB on the same instance open
    	// the file again. If close throws, the exception is ignored and the field keeps its old
    	// value.
    	if (myDatabase != null)
    	{
    		try{
    			myDatabase.close();
    			myDatabase=null;
    		}catch (Exception e)
    		{
    			
    		}
    	}
    }
    
    //依資料庫版本逐步升級至57版
    public static void initContentDB(SQLiteDatabase db,Context cnt) {
 	
 	   // getVersion reads SQLite's user_version header, and each setVersion below rewrites it.
 	   // That stored number is the only record of progress, so if a step throws or the process
 	   // stops, the next run enters the switch at the last version written.
 	   int iV=db.getVersion();
 	   // Versions 57 and above need no work. Versions below 22 fall to the default branch and
 	   // return unchanged, so only databases already at 22 to 56 are upgraded here.
 	   if (iV >= 57) return;
 	   // The cases have no break, so entering at version N runs the step for N and then every
 	   // later step until case 56 returns. For example, a database at 40 runs steps 40, 41, 42 and
 	   // onward and ends at version 57.
 	   switch(iV)
	   {
	    // The whole version 22 step sits in one try block. If any statement throws, the stack
	    // trace is printed and control still falls into case 23, which stores 24, so the rest of
	    // this step is not run on a later pass.
	    case 22: try
	    	{  
	 	        // Label texts in the system table of the separate ini.sdb settings file are
	 	        // rewritten row by row through _ID. openOrCreateDatabase makes an empty file when
	 	        // none exists; in that case the first update fails on the missing table and the
	 	        // catch below takes over.
	 	        File fileIni = new File(Environment.getExternalStorageDirectory().
		 	    		getAbsolutePath()+"/zenlelio/para/ini.sdb");
		        SQLiteDatabase dbini =SQLiteDatabase.openOrCreateDatabase(fileIni, null);
		        dbini.execSQL("update system set T1='門市轉貨單',T2='總倉出貨單',T3='員工自購',T4='盤點',T5='故障品登錄(保留)',T6='門市對帳單(保留)',T7='(保留)',T8='(保留)',T9='(保留)',PS='' where _ID=17"); 
		        dbini.execSQL("update system set T1='大圖編輯(唯讀)',T2='明細清冊(唯讀)',T3='重返結帳作業',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=70"); 
		        dbini.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='重返結帳作業',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=73"); 
		        dbini.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='收尾款結帳',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=71"); 
		         dbini.execSQL("update system set T1='大圖編輯',T2='明細清冊',T3='結帳',T4='各門市庫存表',T5='追蹤',T6='明細&補印條碼',T7='保留',T8='保留',T9='保留',PS='' where _ID=72"); 
	        dbini.execSQL("update system set T1='採購參數設定',T2='採購單(新品&追加)',T3='廠商進貨',T4='門市出貨',T5='門市銷貨',T6='員工自購',T7='代碼設定',T8='門市轉貨單',T9='盤點',PS='' where _ID=21"); 
	        dbini.execSQL("update system set T1='折數一',T2='折數二',T3='折數三',T4='折數四',T5='折數五',T6='折數六',T7='折數七',T8='折數八',T9='折數九',PS='常用折數設定' where _ID=1400"); 
	        dbini.execSQL("update system set T1='條碼機種類:1BRIVENOR',T2='條碼機設定IP(198)',T3='條碼機設定PORT(9101)',T4='出貨單列印指定IP(199)',T5='出貨單列印指定PORT(9102)',T6='錢櫃控制指定IP(232)',T7='錢櫃控制指定PORT(9600)',T8='條碼機印製排數',T9='熱感列印:0.大明細1.小明細2.大主貨3.小主貨4.來源明細5.來源主貨',PS='條碼機的相關設定,及錢櫃設定等' where _ID=1550"); 
	        dbini.execSQL("update system set T9='出單0不印 1.(60)印名稱 2.(60)印LOGO 3(80)印LOGO 4(80)單等長 5-6(100) 9印A4單' where _ID=1300"); 
	        dbini.execSQL("update system set T9='開單時優先搜尋0貨號1來源編號2貨號+直銷  ' where _ID=1201"); 
	        dbini.execSQL("update system set T1='0批發1零售',T7='各門市會員是否同步0.同步(1.不同步)',T8='數位相機角度(0)(90)(180)(270)',T9='(0)歷史價 (1)取較小 (2)標準價(指定密碼) ' where _ID=1250"); 
	        dbini.execSQL("update system set T1='0.採購雲端輸出選項1.預設雲端',T4='0.輸出品名1.輸出備註(出圖預設品名)',T5='0.輸出貨號1.輸出來源(條碼預設貨號)',T6='0.輸出貨號1.輸出來源(訂購出圖貨號)',T7='交易優先拜訪0.單據1.採購單',T8='網頁上架 7預設上架 0不上架',T9='採購單顯示為0.品名1.備註'  where _ID=1620"); 
	        dbini.execSQL("update system set T1='0.門市同進貨輸出1.不詢問',T2='(總倉)電子郵件',T3='(採購)電子郵件',T4='門市業績(0本地端)(1雲端)',T5='折數是否隱藏 0不隱藏 1要隱藏',T6='預購留貨算應收帳款(0不計)(1要計)(2全不計)',T7='年度謄檔0不啟動 1啟動',T8='雲端預購留貨0不啟動 1.啟動',T9='0.建新品不馬上存入 1.即時存入伺服器',PS='門市結帳設定&門市業績統計方式' where _ID=1650"); 
	        dbini.execSQL("update system set T3='預購' where _ID=52"); 
	        dbini.execSQL("update system set T1='交易備註一',T2='交易備註二',T3='交易備註三',T4='交易備註四',T5='交易備註五',T6='交易備註六',T7='交易備註七',T8='交易備註八',T9='交易備註九',PS='交易時,常用的備註詞彙' where _ID=1500"); 
	        dbini.execSQL("update system set T6='0.賣價=定價策略 1.賣價=定價策略+管銷 2.公式',T7='0.整數 1.小數23位',T8='0.原價 1.無條件捨去 5.四捨五入法 9.無條件進入法',T9='(成本*)中盤價:批價 (批價*)網購價:零售' where _ID=1680"); 
	        dbini.close(); 
	        // Country codes stored as text in qitems are replaced by country names. Only the codes
	        // '1' to '4' and '6' are mapped, and every other value stays as it is.
	        db.execSQL("UPDATE qitems SET COUNTRY='台灣' WHERE COUNTRY='1'"); 
	        db.execSQL("UPDATE qitems SET COUNTRY='中國' WHERE COUNTRY='2'"); 
	        db.execSQL("UPDATE qitems SET COUNTRY='韓國' WHERE COUNTRY='3'"); 
	        db.execSQL("UPDATE qitems SET COUNTRY='日本' WHERE COUNTRY='4'"); 
	        db.execSQL("UPDATE qitems SET COUNTRY='泰國' WHERE COUNTRY='6'"); 
	        // SQLite's isnull matches NULL. These statements give the unit columns 0 and the text
	        // columns an empty string, so rows read afterwards hold a value instead of NULL.
	        db.execSQL("UPDATE qitems SET UNIT10=0 WHERE UNIT10 isnull"); 
	        db.execSQL("UPDATE qitems SET UNIT20=0 WHERE UNIT20 isnull"); 
	        db.execSQL("UPDATE qitems SET UNIT30=0 WHERE UNIT30 isnull"); 
	        db.execSQL("UPDATE qitems SET UNIT40=0 WHERE UNIT40 isnull"); 
	        // TR becomes Y0 when it is NULL, when it sorts below a single space under text
	        // comparison, or when it equals the same row's QKIND value.
	        db.execSQL("UPDATE qitems SET TR='Y0' WHERE TR isnull or TR<' ' or TR=QKIND"); 
	        db.execSQL("UPDATE qitems SET FINEDATE='' WHERE FINEDATE isnull "); 
	        db.execSQL("UPDATE qitems SET PS='' WHERE PS isnull "); 
	        // Missing qdetail units default to '1', and missing qhead list flags default to 'N',
	        // so these columns hold a value in every row once this step has run.
	        db.execSQL("UPDATE qdetail SET UNIT='1' WHERE UNIT isnull "); 
	        db.execSQL("UPDATE qdetail SET PS='' WHERE PS isnull");
	        db.execSQL("UPDATE qhead SET ORDDATE='' WHERE ORDDATE isnull");
	        db.execSQL("UPDATE qhead SET FINEDATE='' WHERE FINEDATE isnull");
	        db.execSQL("UPDATE qhead SET PS='' WHERE PS isnull");
	        db.execSQL("UPDATE qhead SET PS1='' WHERE PS1 isnull");
	        db.execSQL("UPDATE qhead SET PS2='' WHERE PS2 isnull");
	        db.execSQL("UPDATE qhead SET ISLIST='N' WHERE ISLIST isnull");
	       
	        // Version 23 is written before the optional transfers below. If the process stops
	        // during them, the next run starts at step 23 and the SQL above does not run again.
	        db.setVersion(23);
	        // Every transfer block in this method uses the same gate. The SYS/IMPORT setting at
	        // index 3, read with Utilis.getIni and converted with Utilis.toInt, must equal 1. Any
	        // other value skips the transfers, but the step still records its new version.
	        if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	        {
	         // Each pair names a local copy under the para folder on external storage and a remote
	         // path. ftpSendServer fetches the remote path into that local file and then uploads
	         // the same file to the same remote path on a second host.
	         String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_auto_hi_n.php";
	         String serverFileH="/aa0_aa1_auto_hi_n.php";
	         ftpSendServer(cnt,FileH,serverFileH);
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa1_aa0_hi_update_n.php";
	         serverFileH="/aa1_aa0_hi_update_n.php";
	         ftpSendServer(cnt,FileH,serverFileH); 
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa1_aa0_batch_qdetail_n.php";
	         serverFileH="/aa1_aa0_batch_qdetail_n.php";
	         ftpSendServer(cnt,FileH,serverFileH); 
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/admin_checkout.php";
	         serverFileH="/web/admin/admin_checkout.php";
	         ftpSendServer(cnt,FileH,serverFileH);
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/mem_psn.php";
	         serverFileH="/web/member/mem_psn.php";
	         ftpSendServer(cnt,FileH,serverFileH);
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/msg_message_insert.php";
	         serverFileH="/web/msg/msg_message_insert.php";
	         ftpSendServer(cnt,FileH,serverFileH);
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/msg_message.js";
	         serverFileH="/web/js/msg_message.js";
	         ftpSendServer(cnt,FileH,serverFileH);
	         
	        }
	     } catch (Exception e)
 	    {   e.printStackTrace();
 	    }
	     
 	   
	    // Step 23 has no work of its own and only advances the stored version.
	    case 23:
 	       db.setVersion(24);
 	       
	    case 24:
	    	// Only the transfers and the DBCloud post inside initVersion24 depend on the import
	    	// setting. The two table creates below run on every path.
	    	if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	 	    {
	 		      initVersion24(db,cnt);  
	 	    }
           // qc_macc and qmacc are created even when the import setting is not 1. Because both
           // statements use IF NOT EXISTS, the calls are harmless when the tables exist. Their
           // boolean results are not checked, so a failed create still advances the version to 25.
           createQacc(db);
           createQMacc(db);
	    
           db.setVersion(25);
		     
	    case 25:
	    	if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	 	    {
	 	         // Sends the message pages and mem_psn.php. The last script was already sent in
	 	         // step 22, and each send repeats the full download-then-upload pair.
	 	         String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/msg_message.php";
	 		    String serverFileH="/web/msg/msg_message.php";
	 		    ftpSendServer(cnt,FileH,serverFileH);
	 		    FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/msg_message_content.php";
	 		    serverFileH="/web/msg/msg_message_content.php";
	 		    ftpSendServer(cnt,FileH,serverFileH);
		        FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/admin_message.php";
	 		    serverFileH="/web/admin/admin_message.php";
	 		    ftpSendServer(cnt,FileH,serverFileH);
	 		    
	 		   FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/mem_psn.php";
	         serverFileH="/web/member/mem_psn.php";
	         ftpSendServer(cnt,FileH,serverFileH);
	 	    }
	    	 
	    	 
	    	 db.setVersion(26);
	    case 26:
	    	if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	 	    {
	 	         String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_auto_qmacc.php";
	 		    String serverFileH="/aa0_aa1_auto_qmacc.php";
	 		    ftpSendServer(cnt,FileH,serverFileH);
	 		    FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa1_aa0_qmacc_update.php";
	 		    serverFileH="/aa1_aa0_qmacc_update.php";
	 		    ftpSendServer(cnt,FileH,serverFileH);
	 	    }
	    	 db.setVersion(27);
	    case 27:
	    	  // Row 1680 of ini.sdb gets a new T5 label listing the ordering choices, and row 1681
	    	  // has its T5 set to '0'. No try surrounds these statements, so an error opening or
	    	  // updating ini.sdb propagates out of initContentDB with the stored version still at
	    	  // 27.
	    	  File fileIni = new File(Environment.getExternalStorageDirectory().
	 		    		getAbsolutePath()+"/zenlelio/para/ini.sdb");
	 		        SQLiteDatabase dbini =SQLiteDatabase.openOrCreateDatabase(fileIni, null);
	 		        dbini.execSQL("update system set T5='採購單的排序 0.依輸入順序(預設) 1.依貨號 2.依來源編號' where _ID=1680"); 
	 		        dbini.execSQL("update system set T5='0' where _ID=1681");   
	 		        dbini.close();
	 		        if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
				 	    {
				 	         String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/getweb_pic.php";
				 		    String serverFileH="/getweb_pic.php";
				 		    ftpSendServer(cnt,FileH,serverFileH);
				 	    }
				     db.setVersion(28); 
		    case 28:
		    	if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
			 	    {
					  String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep06_1.php";
				 	    String serverFileH="/qrep06_1.php";
				 	    ftpSendServer(cnt,FileH,serverFileH);
			 	    }
				 	  
		    	db.setVersion(29);
 		    
 	      case 29:
 	    	    // qmtrio.sdb sits at a fixed path in a data folder, separate from the database
 	    	    // being upgraded. It is opened on its own handle and closed once its columns have
 	    	    // been checked.
 	    	    String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/data/20123/qmtrio.sdb";
 	    	    File fileQmtrio = new File(mDBPath);
 	    	    SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
 	    	    int icol;
 	    	    Cursor res=null; 
 	    	    try{
	    	    // The query reads at most one row, only to learn the current column set.
	    	    // getColumnIndex returns -1 for an absent name, and each missing column is then
	    	    // added with ALTER TABLE. If qpandn does not exist, rawQuery throws, the empty
	    	    // catch swallows it, and no column is added.
	    	    res = pdb.rawQuery("Select * from qpandn limit 1",null);
				icol=res.getColumnIndex("SDT");
	 		    if (icol==-1)
	 		    {
	 			   pdb.execSQL("ALTER TABLE qpandn add COLUMN SDT varchar(12)");
	 		    }
	 		   icol=res.getColumnIndex("BANKNAME");
			   if (icol==-1)
	 		    {
				   pdb.execSQL("ALTER TABLE qpandn add COLUMN BANKNAME varchar(12)");
	 		    }
			   icol=res.getColumnIndex("TR");
			   if (icol==-1)
	 		    {
				   pdb.execSQL("ALTER TABLE qpandn add COLUMN TR varchar(6)");
	 		    }
 	    	 } catch (Exception e)
 	    	 {
 	    	 } finally 
 	    	 {
 	    		 // The cursor is closed in finally, so it is released whether the checks succeed
 	    		 // or throw. pdb is closed afterwards, outside the try.
 	    		 if (res!=null) try { res.close();} catch (Exception e) {};
 	    	 }
 	    	pdb.close();	  
 	    	// Slots 7 and 8 of the INIH/QHIS setting both receive DateUtil's current date before
 	    	// the transfers in initVersion29 run.
 	    	Utilis.putIni(cnt, "INIH", "QHIS", DateUtil.getCurrentDate(), 7);
 	        Utilis.putIni(cnt, "INIH", "QHIS", DateUtil.getCurrentDate(), 8);
 	        
 		    // initVersion29 checks the import setting itself, so it is called here on every path.
 		    // Its boolean result is ignored, and version 30 is written after it returns.
 		    initVersion29(cnt);
 	        db.setVersion(30); 
		    
 	       case 30:
 	    	 if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	 	     {
	 	         String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qmtrio.php";
	 		     String serverFileH="/qmtrio.php";
	 		      
	 		     ftpSendServer(cnt,FileH,serverFileH);
	 	     }
	 	     
 	    	 db.setVersion(31);
 	       
 	    	 
 	        // Versions 31 to 35 share one step. A database at any of them sends the same two
 	        // scripts and goes straight to version 36, so there is no separate work for each of
 	        // these versions.
 	        case 31:
 	        case 32:
 	        case 33:
 	        case 34:
 	        case 35:
 	        	if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	     {
		 	         String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qpandngetdat.php";
		 		     String serverFileH="/qpandngetdat.php";	 		      
		 		     ftpSendServer(cnt,FileH,serverFileH);
		 		    FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep06_1.php";
			 		serverFileH="/qrep06_1.php";	 		      
			 	    ftpSendServer(cnt,FileH,serverFileH);
		 		   
		 	     }
		 	     db.setVersion(36); 
		    
	        case 36:
	        	   // Resends aa0_aa1_auto_hi_n.php, which step 22 also sent, together with a
	        	   // second download script.
	        	   if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	        	   {
	        		   String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_auto_hi_n.php";
					   String serverFileH="/aa0_aa1_auto_hi_n.php";
					   ftpSendServer(cnt,FileH,serverFileH);
					   FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_dn_hi.php";
					   serverFileH="/aa0_aa1_dn_hi.php";
					   ftpSendServer(cnt,FileH,serverFileH); 
	        	   }
	        	   db.setVersion(37);
	        case 37:
	         	   if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	         	   {
	         		   String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qpandngetdat.php";
	 	 		       String serverFileH="/qpandngetdat.php";	 		      
	 	 		       ftpSendServer(cnt,FileH,serverFileH);
	         	   }
	         	  db.setVersion(38);
	         // initVersion38 runs only when the import setting is 1, but createPpri runs on every
	         // path, so qc_ppri exists from version 39 on whatever the setting.
	         case 38:
		         	   if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		         	   {
		         		   initVersion38(db,cnt);
		         	   }	 	  
		         	createPpri(db);
			        db.setVersion(39);
		     case 39:
			         if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
			         {
			        	 String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep01_30.php";
				         String serverFileH="/qrep01_30.php";
				         ftpSendServer(cnt,FileH,serverFileH);
				         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep01_3.php";
				         serverFileH="/qrep01_3.php";
				         ftpSendServer(cnt,FileH,serverFileH);
					         
			         }
		         	   db.setVersion(40);
		     // Step 40 repeats initVersion38 and createPpri from step 38, so a database entering
		     // at 38 runs both twice. IF NOT EXISTS in createPpri keeps the second create from
		     // failing.
		     case 40:
			         if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
			         {
				        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep_today.php";
				        String serverFileH="/qrep_today.php";
				        ftpSendServer(cnt,FileH,serverFileH);
		         	    initVersion38(db,cnt);
			        		 
			         }	
			         createPpri(db);
			         db.setVersion(41);
		 	case 41:
			 	       if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
			 			{
			 			 // Four report scripts are sent in a row. qrep_today.php was already sent
			 			 // in step 40, so a pass through both steps transfers it twice.
			 			 String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qdeptrep_30_N.php";
							  String serverFileH="/qdeptrep_30_N.php";		 			
					 		  ftpSendServer(cnt,FileH,serverFileH);
					 		  FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep_today.php";
					 		  serverFileH="/qrep_today.php";
					 		  ftpSendServer(cnt,FileH,serverFileH);
					 		  FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qdeptrep_31_N.php";
					 		  serverFileH="/qdeptrep_31_N.php";		 			
					 		  ftpSendServer(cnt,FileH,serverFileH);
					 		  FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qdeptrep_32_N.php";
					 		  serverFileH="/qdeptrep_32_N.php";			
					 		  ftpSendServer(cnt,FileH,serverFileH);
					 		 
			 			}
			 			 db.setVersion(42);
			    case 42:
			        if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
				 	{
			    		
				 	    String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/getweb_bsumreport.php";
	  		            String serverFileH="/getweb_bsumreport.php";
						ftpSendServer(cnt,FileH,serverFileH);
					}
				    db.setVersion(43);
				case 43:
				       // Rows 1203 and 1205 of ini.sdb get their T5 and T6 fields replaced. As in
				       // step 27, no try surrounds this, so an error here stops the run with the
				       // stored version still at 43.
				       File fileIni1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/ini.sdb");
				       SQLiteDatabase dbini1 =SQLiteDatabase.openOrCreateDatabase(fileIni1, null);
					 		
					   dbini1.execSQL("update system set T5='請輸入條碼四IP位址(192.168.x.97)',T6='請輸入條碼四Port(9103)' where _ID=1203"); 
					   dbini1.execSQL("update system set T5='192.168.x.97',T6='9103' where _ID=1205"); 

			           dbini1.close();
			           if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
				 	    {
				 	      String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qdeptrep_30_N44.php";
					 	  String serverFileH="/qdeptrep_30_N44.php";
					 	  ftpSendServer(cnt,FileH,serverFileH);
					 	  FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qdeptrep_32_N44.php";
						  serverFileH="/qdeptrep_32_N44.php";
						  ftpSendServer(cnt,FileH,serverFileH);
				 	    }
			           db.setVersion(44); 
				    
			          // From here on, each step's helper returns a boolean that decides whether
			          // the version advances. Every helper returns true on each path that does not
			          // throw, so the version moves on whenever the helper finishes. An exception
			          // from a helper propagates out and keeps the previous version.
			          case 44:
			        	  if(initVersion44(db, cnt))
				 	    {
				 	    	 db.setVersion(45);
				 	    }

	        	 
	        // Versions 45 to 48 share one step that ends at 49; entering at 47, for example, runs
	        // initVersion45 and stores 49.
	        case 45:
	        case 46:
	        case 47:
	        case 48:
	        	if(initVersion45(db, cnt))
	 	    	 {
	 	    		 db.setVersion(49);
	 	    	 }
	        	 
		
	        
	        // Versions 49 to 51 likewise share initVersion49 and end at 52.
	        case 49:
	        case 50:
	        case 51:
	        	if(initVersion49(db, cnt))
		 	    	 {
		 	    		 db.setVersion(52);
		 	    	 }
		        
	        // From here each helper is named after the version it produces: case 52 calls
	        // initVersion53 to reach 53, case 53 calls initVersion54 to reach 54, and so on up to
	        // initVersion56.
	        case 52:
	        	if(initVersion53(db, cnt))
	 	    	 {
	 	    		 db.setVersion(53);
	 	    	 }
		        
	        case 53:
	        	if(initVersion54(db, cnt))
	 	    	 {
	 	    		 db.setVersion(54);
	 	    	 }
		        
	        case 54:   
	            if(initVersion55(db, cnt))
		 	    	 {
		 	    		 db.setVersion(55);
		 	    	 } 
	             
              case 55:
                // Row 1203 gets a new T9 label. Row 1205's T9 is reset to '0' unless it already
                // holds '1' to '5': a stored '7' becomes '0', while '3' is kept. A NULL T9 makes
                // each comparison NULL, so that row is not changed.
                File fileIni2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/ini.sdb");
                SQLiteDatabase dbini2 =SQLiteDatabase.openOrCreateDatabase(fileIni2, null);
              
                dbini2.execSQL("update system set T9='出貨單印製指定單價:0正常1成本2中盤3批發4網購5零售' where _ID=1203"); 
                dbini2.execSQL("update system set T9='0' where _ID=1205 and (T9<>'5' and T9<>'4' and T9<>'3' and T9<>'2' and T9<>'1')"); 
	
                dbini2.close();
	            if(initVersion56(db, cnt))
		 	    	 {
		 	    		 db.setVersion(56);
		 	    	 }
	            
              case 56:
            	  
       	         // The correlated subquery copies a SIZE from the qdetail rows with the same
       	         // GOODSNO. When several distinct sizes exist, SQLite's scalar subquery takes the
       	         // first it finds; when none exist, SIZES becomes NULL. Rows whose SIZES is 'F',
       	         // contains a comma (a size list like those initSize writes), or is NULL are left
       	         // alone.
       	         db.execSQL("update qitems set SIZES=(select distinct SIZE from qdetail where qitems.GOODSNO=qdetail.GOODSNO ) where SIZES<>'F' and SIZES not like '%,%';");
       	    	 db.setVersion(57);
       	    	   
       	    	 // Returning here ends the chain at 57, so the next call stops at the version
       	    	 // check at the top.
       	    	 return;
              // Reached only for versions below 22, since 57 and above returned earlier and every
              // version from 22 to 56 has a case.
              default:
                 return;
	   }
    }
    
    public static boolean initVersion55(SQLiteDatabase db,Context cnt)
	{
	     // The single transfer depends on the import setting, and the method returns true either
	     // way, so case 54 always stores version 55 once this returns.
	     boolean b = false;
	     StringBuffer bfstr=new StringBuffer();
	 	 StringBuffer bfstrF=new StringBuffer();
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	 {
		        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/cw_maintain_171114.php";
	            String serverFileH="/cw_maintain_171114.php";
	            ftpSendServer(cnt,FileH,serverFileH);
	            if (b)
				 {
	                 bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2));
	 	             bfstrF.append("UID");
	 	             Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt,bfstr.toString() ,bfstrF.toString(),27));
	 	             t.start();
	 	       }
		 	 }
	     return true;
	}
    
    public static boolean initVersion56(SQLiteDatabase db,Context cnt)
	{
	     
	     
	     // Both scripts were also sent by earlier steps, in initVersion45 and initVersion49, and
	     // this step sends them again. db is not used.
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	 {
		        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_gvor.php";
	            String serverFileH="/aa0_aa1_gvor.php";
	            ftpSendServer(cnt,FileH,serverFileH);
	            FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_auto_hi_orny_n.php";
	            serverFileH="/aa0_aa1_auto_hi_orny_n.php";
	            ftpSendServer(cnt,FileH,serverFileH);
		 	 }
		     
	     return true;
	}
    
    public static boolean initVersion54(SQLiteDatabase db,Context cnt)
	{
	     
	     
	     // Uses neither db nor any table. Its only effect is one transfer, gated on the import
	     // setting.
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	 {
		        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrephisn.php";
	            String serverFileH="/qrephisn.php";
	            ftpSendServer(cnt,FileH,serverFileH);
		 	 }
		     
	     return true;
	}
    public static boolean initVersion53(SQLiteDatabase db,Context cnt)
	{
	     boolean b = false;
	     String FileH;
         String serverFileH;
         StringBuffer bfstr;
         StringBuffer bfstrF; 
	     // Sends qmtrio.php again (step 30 sent it before) and then a maintenance script. db is
	     // not used, and the method reports success whether or not the setting allowed the
	     // transfers.
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 {
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qmtrio.php";
             serverFileH="/qmtrio.php";
             ftpSendServer(cnt,FileH,serverFileH);
	         FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/cw_maintain_171030.php";
             serverFileH="/cw_maintain_171030.php";
             ftpSendServer(cnt,FileH,serverFileH);
             if (b)
			 {
                 bfstr=new StringBuffer();
		         bfstrF=new StringBuffer();
			     bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2));
			     bfstrF.append("UID");
			    Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt,bfstr.toString() ,bfstrF.toString(),25));
			    t.start();
			   }
		 }
	     
	     return true;
	}
    
    public static boolean initVersion49(SQLiteDatabase db,Context cnt)
	{
	     
	     
	     // A single transfer. When the import setting is anything but 1, the method does nothing
	     // and still returns true, so the caller stores version 52.
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	 {
		        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_auto_hi_orny_n.php";
	            String serverFileH="/aa0_aa1_auto_hi_orny_n.php";
	            ftpSendServer(cnt,FileH,serverFileH);
		 	 }
		     
	     return true;
	}
    
    public static boolean initVersion45(SQLiteDatabase db,Context cnt)
	{
	     
	     
	     // The label update on ini.sdb runs whatever the import setting is, and with no try around
	     // it. An error here propagates to initContentDB before version 49 is stored, so the next
	     // run retries this step.
	     File fileIni2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/ini.sdb");
	     SQLiteDatabase dbini2 =SQLiteDatabase.openOrCreateDatabase(fileIni2, null);
	              
	     dbini2.execSQL("update system set T2='建立新品 預設 0分色尺寸 1不分色尺寸' where _ID=1250"); 

	     dbini2.close();
			
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	 {
		        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_gvor.php";
	            String serverFileH="/aa0_aa1_gvor.php";
	            ftpSendServer(cnt,FileH,serverFileH);
	            FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa1_aa0_gvor.php";
	            serverFileH="/aa1_aa0_gvor.php";
	            ftpSendServer(cnt,FileH,serverFileH);
		 	 }
		     
	     return true;
	}
    
    public static boolean initVersion44(SQLiteDatabase db,Context cnt)
 	{
 	     String SQL;
 	     
 	     
 	     // Indexes cover the lookup columns of qhead, qitems, qdetail and qcust. IF NOT EXISTS
 	     // makes a rerun after a partial failure skip the indexes already built. These statements
 	     // are outside any try, so a missing table makes execSQL throw and the stored version
 	     // stays at 44.
 	     SQL="CREATE INDEX IF NOT EXISTS qheadF ON qhead (FORMNO);";
 	     db.execSQL(SQL);
 	     SQL="CREATE INDEX IF NOT EXISTS qheadM ON qhead (FORMDATE);";
	     db.execSQL(SQL);
 	     SQL="CREATE INDEX IF NOT EXISTS qheadC ON qhead (USER);";
	     db.execSQL(SQL);
 	     
	     SQL="CREATE INDEX IF NOT EXISTS qitemsF ON qitems (FORMNO);";
 	     db.execSQL(SQL);
 	     SQL="CREATE INDEX IF NOT EXISTS qitemsM ON qitems (FORMDATE);";
	     db.execSQL(SQL);
 	     SQL="CREATE INDEX IF NOT EXISTS qitemsG ON qitems (GOODSNO);";
	     db.execSQL(SQL);
	     SQL="CREATE INDEX IF NOT EXISTS qitemsD ON qitems (DEPTNO);";
	     db.execSQL(SQL);
		     
 	     SQL="CREATE INDEX IF NOT EXISTS qdetailG ON qdetail (GOODSNO);";
	     db.execSQL(SQL); 
	     SQL="CREATE INDEX IF NOT EXISTS qcustC ON qcust (CUSTNO);";
	     db.execSQL(SQL); 
	     
	     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
		 	 {
		        // The matching server-side index script is sent only when the import setting is 1,
		        // after the local indexes already exist.
		        String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa1_add44_index.php";
	            String serverFileH="/aa1_add44_index.php";
	            boolean b = false;
	            ftpSendServer(cnt,FileH,serverFileH);
	            if (b)
				 {
	                StringBuffer bfstr=new StringBuffer();
	 		        StringBuffer bfstrF=new StringBuffer();
	 			    bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2));
	 			    bfstrF.append("UID");
	 			   Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt,bfstr.toString() ,bfstrF.toString(),44));
	 			   t.start();
	 		       
				 }
		 	 }
		     
	     return true;
	}
    
    public static boolean initVersion38(SQLiteDatabase db,Context cnt)
	{
    	// This helper does no import check of its own; both callers test the setting before
    	// calling it. It sends five scripts one after another and then starts a DBCloud posting
    	// thread.
    	String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
    	+File.separator+"ZenleLio/para/aa1_addppri_table.php";
	    String serverFileH ="aa1_addppri_table.php";
	    ftpSendServer(cnt,FileH,serverFileH);
     
    	FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
    			+File.separator+"ZenleLio/para/qc_ppri_download.php";
	    serverFileH ="/qc_ppri_download.php";
	    ftpSendServer(cnt,FileH,serverFileH);
     
    	FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
    			+File.separator+"ZenleLio/para/qc_ppri_ninsert.php";
	    serverFileH ="/qc_ppri_ninsert.php";
     	ftpSendServer(cnt,FileH,serverFileH);
     
     	FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
		        +File.separator+"ZenleLio/para/mupdate_yn.php";
     	serverFileH ="/mupdate_yn.php";
     	ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
	        +File.separator+"ZenleLio/para/qc_each_del.php";
     	serverFileH ="/qc_each_del.php";
     	ftpSendServer(cnt,FileH,serverFileH);
     
     	// The post is built from the SYS/IMPORT setting at index 2 with a field list of UID, and
     	// 29 is passed as the last argument. The thread is started and not joined, so the method
     	// returns while the post may still be running.
     	StringBuffer bfstr=new StringBuffer();
     	StringBuffer bfstrF=new StringBuffer();
     		bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2));
     		bfstrF.append("UID");
     		
     		Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt,bfstr.toString() ,bfstrF.toString(),29));
     		t.start();
	
     
     return true;
	}
    public static boolean initVersion29(Context cnt)
	{
     // Takes only the context because it touches no database. It does the import check itself and,
     // when the setting is 1, sends four scripts and starts a posting thread with 26 as the last
     // argument.
     if (Utilis.toInt(Utilis.getIni(cnt,"SYS","IMPORT",3))==1)
	 {
	       String FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa0_aa1_pan_update.php";
	       String serverFileH="/aa0_aa1_pan_update.php";
           ftpSendServer(cnt,FileH,serverFileH);  
		   FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/aa1_addpandn_table.php";
	       serverFileH="/aa1_addpandn_table.php";
	       ftpSendServer(cnt,FileH,serverFileH);
		   FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qpandngetdat.php";
	       serverFileH="/qpandngetdat.php";
	       ftpSendServer(cnt,FileH,serverFileH);
	       FileH=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio/para/qrep08_1.php";
		   serverFileH="/qrep08_1.php";
		   ftpSendServer(cnt,FileH,serverFileH);
	       StringBuffer bfstr=new StringBuffer();
	       StringBuffer bfstrF=new StringBuffer();
	       bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2));
	       bfstrF.append("UID");
	       Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt,bfstr.toString() ,bfstrF.toString(),26));
	       t.start();
	       
	 }
	 
     return true;
	}
    public static boolean initVersion24(SQLiteDatabase db,Context cnt)
	{
     
     // Sends a long fixed list of scripts one after another, each through ftpSendServer, then
     // starts the posting thread with 23 as the last argument. Like initVersion38, it relies on
     // its caller for the import check.
     String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/aa1_addmaccs_table.php";
     String serverFileH ="aa1_addmaccs_table.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/aa1_aa0_gvo.php";
     serverFileH ="/aa1_aa0_gvo.php"; 
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/aa0_aa1_gvo.php";
     serverFileH="/aa_aa1_gvo.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/cw_maintainDB.php";
     serverFileH="/cw_maintainDB.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_macc_download.php";
     serverFileH="/qc_macc_download.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_macc_ninsert.php";
     serverFileH="/qc_macc_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/mupdate_yn.php";
     serverFileH="/mupdate_yn.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/update_yn.php";
     serverFileH="/update_yn.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_each_del.php";
     serverFileH="/qc_each_del.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_country_ninsert.php";
     serverFileH="/qc_country_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_color_ninsert.php";
     serverFileH="/qc_color_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_type_ninsert.php";
     serverFileH="/qc_type_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_size_ninsert.php";
     serverFileH="/qc_size_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_defpri_ninsert.php";
     serverFileH="/qc_defpri_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_wash_ninsert.php";
     serverFileH="/qc_wash_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/qc_quality_ninsert.php";
     serverFileH="/qc_quality_ninsert.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/getweb_bsum.php";
     serverFileH="/getweb_bsum.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
     +File.separator+"ZenleLio/para/getweb_prod.php";
     serverFileH="/getweb_prod.php";
     ftpSendServer(cnt,FileH,serverFileH);
     
     StringBuffer bfstr=new StringBuffer();
     StringBuffer bfstrF=new StringBuffer();
	
     bfstr.append(Utilis.getIni(cnt,"SYS","IMPORT",2));
     bfstrF.append("UID");
     
     Thread t = new Thread(new DBCloud.sendPostRunnableQC(cnt,bfstr.toString() ,bfstrF.toString(),23));
     t.start();
	 
     return true;
	}
    
    //從中央伺服器下載檔案,再上傳至設定的伺服器
    public static void ftpSendServer(Context cnt,String FileH ,String serverFileH)
    {
     	// Both transfers use this one local File: the download from the host named by SYS/VENDOR
     	// index 1 writes it, and the upload to the host named by SYS/IMPORT index 1 reads it. The
     	// download is issued first.
     	File localFileH=new File(FileH);
     	// The download uses port 21, the login ftp_user and the SYS/IMPORT value at index 5. Its
     	// callback only logs success or failure under the FTP tag, and nothing is returned to the
     	// caller.
     	DBCloud.ftpDownloadAndSaveFile(cnt, Utilis.getIni(cnt, "SYS", "VENDOR", 1), 21, "ftp_user", Utilis.getIni(cnt, "SYS", "IMPORT", 5),serverFileH, localFileH,
     	                success -> {
     	                    if (success) {
     	                        Log.i("FTP", "Download successful");
     	                    } else {
     	                        Log.e("FTP", "Download failed");
     	                    }
     	        });
     	
     	 // The upload uses the SYS/IMPORT values at indexes 1, 4 and 5 and writes back to the same
     	 // remote path the file was fetched from. As with the download, its result reaches only
     	 // the log.
     	 DBCloud.ftpUpdateFile(cnt,
                 Utilis.getIni(cnt, "SYS", "IMPORT", 1),
                 21,
                 Utilis.getIni(cnt, "SYS", "IMPORT", 4),
                 Utilis.getIni(cnt, "SYS", "IMPORT", 5),
                 serverFileH, localFileH,
                 success -> {
                     if (success) {
                         Log.i("FTP", "Upload successful");
                     } else {
                         Log.e("FTP", "Upload failed");
                     }
                 });
    	
    }
    public static boolean createQmtrm(SQLiteDatabase db)
    {
    	// qmtrm rows are keyed by an autoincrement MID. SQLite does not enforce the declared
    	// varchar lengths, so longer text is stored as given.
    	String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qmtrm(" +
    	"TR varchar(2)," +
    	"MID INTEGER PRIMARY KEY AUTOINCREMENT," +
    	"SUPPLY varchar(10)," +
    	"COUNTRY varchar(20)," +
    	"SOURCENO varchar(20)," +
    	"GOODSNO varchar(20)," +
    	"GOODSTYPE varchar(20)," +
    	"GOODSNAME varchar(30)," +
    	"UNIT1 varchar(6)," +
    	"UNIT2 varchar(6)," +
    	"UNIT double,"+
    	"BATCH varchar(10)," +
    	"BILL double," +
    	"BILLRATE double," +
    	"ADDCOST double," +
    	"P0 double," +
    	"P1 double," +
    	"P2 double," +
    	"P3 double," +
    	"P4 double," +
    	"P5 double," +
    	"SEASON varchar(6)," +
    	"PS varchar(512)," +
    	"COLORS varchar(64)," +
    	"CREATEDATETIME datetime," +
    	"STATE varchar(1)," +
    	"PIC TEXT," +
    	"PICTURE TEXT," +
    	"QUALITY_ID int(11)," +
    	"WASH_ID int(11))";
         // Returns false only when execSQL throws SQLException. Because of IF NOT EXISTS, an
         // existing qmtrm counts as success even if its columns differ from these.
         try{
             db.execSQL(strCreateTagTable);
             return true;
         } catch(SQLException e) {
             Log.e("Sales", "ERROR: "+e.getMessage());
             return false;
         }
    }
    
    public static boolean createQDetail(SQLiteDatabase db)
    {
    	// qdetail repeats the qmtrm columns except COLORS and adds colour, size and quantity
    	// columns. initContentDB later fills its UNIT and PS when NULL and reads its SIZE into
    	// qitems.
    	String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qdetail(" +
    	"TR varchar(2)," +
    	"MID INTEGER PRIMARY KEY AUTOINCREMENT," +
    	"SUPPLY varchar(10)," +
    	"COUNTRY varchar(20)," +
    	"SOURCENO varchar(20)," +
    	"GOODSNO varchar(20)," +
    	"GOODSTYPE varchar(20)," +
    	"GOODSNAME varchar(30)," +
    	"UNIT1 varchar(6)," +
    	"UNIT2 varchar(6)," +
    	"UNIT double,"+
    	"BATCH varchar(10)," +
    	"BILL double," +
    	"BILLRATE double," +
    	"ADDCOST double," +
    	"P0 double," +
    	"P1 double," +
    	"P2 double," +
    	"P3 double," +
    	"P4 double," +
    	"P5 double," +
    	"SEASON varchar(6)," +
    	"PS varchar(512)," +
    	"CREATEDATETIME datetime," +
    	"STATE varchar(1)," +
    	"PIC TEXT," +
    	"PICTURE TEXT," +
    	"QUALITY_ID int(11)," +
    	"WASH_ID int(11),"+
    	"COLORNO varchar(256),"+
        "COLOR varchar(256),"+
        "SIZE varchar(256),"+
        "INLIST TEXT,"+
        "IMPO double,"+
        "IMPOS double,"+
        "OUTPO double,"+
        "OUTPOS double,"+
        "SPOS double,"+
        "SPOSS double,"+
        "IM_OUTSTK double,"+
        "IM_POSSTK double,"+
        "ORD double)";
         try{
             db.execSQL(strCreateTagTable);
             return true;
         } catch(SQLException e) {
             Log.e("Sales", "ERROR: "+e.getMessage());
             return false;
         }
    }
    
    public static boolean createAccount(SQLiteDatabase db)
    {
         // This is the table initAccount seeds; its key column is a lower-case _id, and accrate is
         // stored as text.
         String strCreateTagTable="CREATE TABLE IF NOT EXISTS account(_id INTEGER primary key autoincrement,acctext text,"+
                                                      "accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER)";                                                     
         try{
             db.execSQL(strCreateTagTable);
             return true;
         } catch(SQLException e) {
             Log.e("Sales", "ERROR: "+e.getMessage());
             return false;
         }
    }
    
    public static boolean createQmtrs(SQLiteDatabase db)
    {
        String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qmtrs(TR varchar(2),MID INTEGER PRIMARY KEY AUTOINCREMENT,"+
        "ID varchar(10),GOODSNO varchar(20),GOODSNOS varchar(20),COLORNO varchar(2),COLOR varchar(10),SIZE varchar(6),IMPO double,"+
        "IMPOS varchar(10),OUTPO double,OUTPOS double,SPOS double,SPOSS double,IM_OUTSTK double,IM_POSSTK double,ORD double,STATE varchar(1),CREATEDATETIME datetime)";
     
        try{
             db.execSQL(strCreateTagTable);
             return true;
        } catch(SQLException e)
         {
             Log.e("Sales", "ERROR: "+e.getMessage());
             return false;
        }
     }
    
    public static boolean createQHead(SQLiteDatabase db)
    {
    	// qhead has no primary key. Its FORMNO, FORMDATE and USER columns are the ones
    	// initVersion44 indexes, and step 22 of the upgrade fills ORDDATE, FINEDATE and ISLIST
    	// when they are NULL.
    	String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qhead(TR varchar(2),ID INTEGER,QKIND varchar(6),FORMNO varchar(10),HANDNO varchar(10),"+
    	"FORMDATE varchar(10),CREATEDATETIME datetime,ISCONFIRM varchar(1),ISCHECK varchar(1),ISLIST varchar(1),EMPID varchar(3),EMPNAME varchar(10)," +
    	"USER varchar(10),USERNAME varchar(20),TRADETYPE varchar(1),DEPTNO varchar(8),ORDCASH double,ORDCARD double,CASH double,CARD double,ATOT double,"+
    	"ORDDATE varchar(10),FINEDATE varchar(10),ASUM double,BSUM double,BILLRATE double," +
    	"COSTS double,TURESUM double,DISMONEY double,BANKNO varchar(20),BANKNAME varchar(20))";
         try{
             db.execSQL(strCreateTagTable);
             return true;
        } catch(SQLException e)
         {
             Log.e("Sales", "ERROR: "+e.getMessage());
             return false;
         }
     }
    
    public static boolean createQItems(SQLiteDatabase db)
    {
    	
   		// qitems combines form header fields with per-line goods and price fields. FORMNO,
   		// FORMDATE, GOODSNO and DEPTNO get indexes in initVersion44.
   		String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qitems(TR varchar(2),ID INTEGER,QKIND varchar(6),FORMNO varchar(10),HANDNO varchar(10),"+
   		"FORMDATE varchar(10),CREATEDATETIME datetime,ISCONFIRM varchar(1),ISCHECK varchar(1),EMPID varchar(3),EMPNAME varchar(10)," +
   		"USER varchar(10),USERNAME varchar(20),TRADETYPE varchar(1),DEPTNO varchar(8),GOODSNO varchar(20),GOODSNOS varchar(20),SOURCENO varchar(20),UNIT1 varchar(6),UNIT2 varchar(6),"+
   		"UNIT double,UNITPRICE double,DISCOUNT double,ACOST double,RATE double,RATEPRICE double,REALSUM double,SUBPRICE double,P0 double,P1 double," +
   		"P2 double,P3 double,P4 double,P5 double,COLOR varchar(6),SIZE varchar(6),ORDDATE varchar(10),FINEDATE varchar(10))";
   		try{
   		         db.execSQL(strCreateTagTable);
   		        return true;
   		   } catch(SQLException e){
   		        Log.e("Sales", "ERROR: "+e.getMessage());
   		        return false;
   		   }
    }
    
    public static boolean createQFact(SQLiteDatabase db)
    {
         // No column is declared unique, so seeding with initQFact more than once adds repeated
         // FACTNO rows.
         String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qfact(TR varchar(2),FACTNO varchar(10),FACTNAME varchar(20),"+
         "MOBIL varchar(32),"+
         "EMAIL varchar(32),"+ 
         "MSN varchar(32),"+
         "GMAIL varchar(32),"+
         "GPSLA double,"+
         "GPSLO double,"+
         "DEPTNO varchar(8),"+
         "EMPID varchar(3),"+
         "DISCOUNT double,"+
         "ADDRESS varchar(64),"+
         "PS varchar(512),"+
         "BANKNO varchar(20),"+
         "BANKNAME varchar(20),"+
         "COUNTRY varchar(20),"+
         "TRADETYPE varchar(1),"+
         "STATE varchar(1),"+
         "PIC TEXT,"+
         "BIRTHDAY datetime,"+
         "CREATEDATETIME datetime)";
         try{
             db.execSQL(strCreateTagTable);
             return true;
        } catch (SQLException e)
        {
             Log.e("Sales", "ERROR: "+e.getMessage());
             return false;
        }
     }
    
    
    public static boolean createQcColor(SQLiteDatabase db)
   	{
       	// PIC is declared varchar(8), which gives the column TEXT affinity. initColor's packed
       	// colour int is therefore stored as its decimal text; black from Color.rgb(0,0,0) becomes
       	// -16777216.
       	String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_color(_ID INTEGER PRIMARY KEY AUTOINCREMENT,NO varchar(2)," +
       	"TXT varchar(10),PIC varchar(8))";
       	try{
            	db.execSQL(strCreateTagTable);
            	return true;
       	} catch (SQLException e)
       	{
            	Log.e("Sales", "ERROR: "+e.getMessage());
            	return false;
       	}
   }
   public static boolean createQcCountry(SQLiteDatabase db)
	{
    	// initCountry fills every column except _ID. RATE and the four bound columns are doubles,
    	// and PIC holds a drawable resource name as text.
    	String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_country(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
    	"NAME varchar(20),RATE double,PIC TEXT,LAMIN double,LAMAX double,LOMIN double,LOMAX double)";
    	try{
         db.execSQL(strCreateTagTable);
         return true;
    	} catch (SQLException e)
    	{
         Log.e("qc_country", "ERROR: "+e.getMessage());
         return false;
    	}
  }
  public static boolean createQcType(SQLiteDatabase db)
  {
	 // ID is a short text column separate from the autoincrement _ID key; initType writes
	 // two-digit ids into it.
	 String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_type(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
	 "ID varchar(2),GOODTYPE varchar(20),COUNTRY varchar(20),SEASON varchar(6),ADDCOST double,PIC TEXT)";
	 try{
	      db.execSQL(strCreateTagTable);
	      return true;
	 } catch (SQLException e)
	 {
	        Log.e("qc_type", "ERROR: "+e.getMessage());
	        return false;
	 }
  }
  public static boolean createQcUnit(SQLiteDatabase db)
  {
 	 String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_unit(_ID INTEGER PRIMARY KEY AUTOINCREMENT,UNIT varchar(6))";
     try{
             db.execSQL(strCreateTagTable);
             return true;
     } catch (SQLException e)
     {
             Log.e("qc_unit", "ERROR: "+e.getMessage());
             return false;
     }
  }
  public static boolean createQcSize(SQLiteDatabase db)
  {
         // Each row holds one size list as a single comma-separated string, like those initSize
         // writes.
         String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_size(_ID INTEGER PRIMARY KEY AUTOINCREMENT,SIZES varchar(80))";
         try{
             db.execSQL(strCreateTagTable); 
             return true;
		 } catch (SQLException e)
		 {
             Log.e("qc_size", "ERROR: "+e.getMessage());
             return false;
		 }
  }
  
  public static boolean createQcWash(SQLiteDatabase db)
  {
         // Columns come in pairs WASHn0 and WASHn1 for n from 1 to 6. initWash fills only the
         // first column of each pair, with an image path.
         String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_wash(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
         "WASH10 varchar(30)," +
         "WASH11 TEXT," +
         "WASH20 varchar(30)," +
         "WASH21 TEXT," +
         "WASH30 varchar(30)," +
         "WASH31 TEXT," +
         "WASH40 varchar(30)," +
         "WASH41 TEXT," +
         "WASH50 varchar(30)," +
         "WASH51 TEXT," +
         "WASH60 varchar(30)," +
         "WASH61 TEXT)";
         try{
             db.execSQL(strCreateTagTable); 
             return true;
		 } catch (SQLException e)
		 {
             Log.e("qc_wash", "ERROR: "+e.getMessage());
             return false;
		 }
  }
  
 public static boolean createQcQuality(SQLiteDatabase db)
 {
          // Pairs QUAn0 and QUAn1 for n from 1 to 6 hold a material name and a percentage.
          // initQuality fills pairs 1 to 4.
          String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_quality(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
           "QUA10 varchar(20)," +
           "QUA11 varchar(4)," +
           "QUA20 varchar(20)," +
           "QUA21 varchar(4)," +
           "QUA30 varchar(20)," +
           "QUA31 varchar(4)," +
           "QUA40 varchar(20)," +
           "QUA41 varchar(4)," +
           "QUA50 varchar(20)," +
           "QUA51 varchar(4)," +
           "QUA60 varchar(20)," +
           "QUA61 varchar(4))";
           try{
               db.execSQL(strCreateTagTable); 
              return true;
		   } catch (SQLException e)
		   {
              Log.e("qc_quality", "ERROR: "+e.getMessage());
              return false;
		   }
  }
  
  public static boolean createPpri(SQLiteDatabase db)
  {
         // Created by steps 38 and 40 of initContentDB. BPRI and APRI are text columns, not
         // numbers.
         String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_ppri(_ID INTEGER PRIMARY KEY AUTOINCREMENT,ID varchar(12)," +
		 "BPRI varchar(8)," +
		 "APRI varchar(8)," +
		 "YEAR varchar(4)," +
		 "SEASON varchar(12)," +
		 "PIC TEXT)";
		 try{
	              db.execSQL(strCreateTagTable); 
	              return true;
	     } catch (SQLException e)
	     {
	            Log.e("qc_ppri", "ERROR: "+e.getMessage());
	            return false;
	     }
  }
  public static boolean createQacc(SQLiteDatabase db)
  {
	     // Created in step 24 of initContentDB together with qmacc, whatever the import setting.
	     String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_macc(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
	     "ID varchar(2),QNOM varchar(6),TXT varchar(20),IOKEY varchar(1),PIC TEXT)";
	     try{
	              db.execSQL(strCreateTagTable); 
	              return true;
	     } catch (SQLException e)
	     {
	            Log.e("qc_qacc", "ERROR: "+e.getMessage());
	            return false;
	     }
 }
  
  public static boolean createQMacc(SQLiteDatabase db)
  {
   	     // No primary key. The amount columns MOUT through MAFTER are doubles, while dates and
   	     // times are kept as text.
   	     String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qmacc(TR varchar(2)," +
    	  "ID INTEGER," +
    	  "QKIND varchar(2)," +
    	  "FORMNO varchar(16)," +
    	  "FORMDATE varchar(10)," +
    	  "CTIME varchar(16)," +
    	  "UTIME varchar(16)," +
    	  "ISCONFIRM varchar(1)," +
    	  "QATYPE varchar(20)," +
    	  "QNOM varchar(6)," +
    	  "QNOI varchar(6)," +
    	  "PS varchar(512)," +
    	  "MOUT double," +
    	  "MINTO double," +
    	  "MBEFORE double," +
    	  "MBALANCE double," +
    	  "MBETWEEN double," +
    	  "MAFTER double," +
    	  "DEPTNO varchar(6)," +
    	  "DEPTNAME varchar(20)," +
    	  "DEVISE varchar(2)," +
    	  "ATMNO varchar(20)," +
    	  "ATMNAME varchar(20)," +
    	  "ATMDATE varchar(10)," +
    	  "EMPID varchar(10)," +
    	  "EMPNAME varchar(20)," +
    	  "PIC varchar(128)," +
    	  "BANKNAME varchar(10))";
    	  try{
              db.execSQL(strCreateTagTable); 
              return true;
    	  } catch (SQLException e)
    	  {
              Log.e("QMacc", "ERROR: "+e.getMessage());
              return false;
    	  }
 } 

  
   public static boolean createQcDefpri(SQLiteDatabase db)
   {
           // One row per price tier, with P0 to P5 filled by initDefPri; DEFPRI repeats the P0
           // value as text.
           String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_defpri(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
           "DEFPRI varchar(8)," +
           "COUNTRY varchar(20)," +
           "P0 double,"+
           "P1 double,"+
           "P2 double,"+
           "P3 double,"+
           "P4 double,"+
           "P5 double)";
           try{
              db.execSQL(strCreateTagTable); 
              return true;
		   } catch (SQLException e)
		   {
              Log.e("Sales", "ERROR: "+e.getMessage());
              return false;
		   }
   }
  
  public static boolean createQcDefault(SQLiteDatabase db)
  {
        // Holds the single defaults row written by initDefault.
        String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qc_default(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
        "BILLRATE double," +
        "COUNTRY varchar(20)," +
        "BATCH varchar(20)," + 
        "FACTNO varchar(20)," + 
        "STATE varchar(1)," + 
        "SOURCENO varchar(2)," +
        "PRODUCT varchar(2)," +
        "ITEMFIRST varchar(2)," +
        "SEASON varchar(1)," +
        "YEAR varchar(2)," +
        "EMPLOY varchar(128)," +
        "ACCOUNT varchar(128))";
        try{
              db.execSQL(strCreateTagTable); 
              return true;
		} catch (SQLException e)
		{
              Log.e("Sales", "ERROR: "+e.getMessage());
              return false;
		}
  }
   public static boolean createQEmp(SQLiteDatabase db)
   {
        // BIRTHDAY and CREATEDATETIME are plain text here, while qfact declares them as datetime.
        String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qemp(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
        "QEMPID varchar(3)," +
        "QEMPNAME varchar(20)," +
        "MOBIL varchar(32),"+
        "EMAIL varchar(32),"+
        "MSN varchar(32),"+
        "GMAIL varchar(32),"+
        "GPSLA double,"+
        "GPSLO double,"+
        "DEPTNO varchar(8)," +
        "ADDRESS varchar(64)," +
        "PS varchar(512)," +
        "STATE varchar(1)," +
        "PIC TEXT," +
        "BIRTHDAY varchar(10)," +
        "CREATEDATETIME varchar(20))";
        try{
             db.execSQL(strCreateTagTable); 
              return true;
		} catch (SQLException e)
		{
              Log.e("Sales", "ERROR: "+e.getMessage());
              return false;
		}
   }
   public static boolean createQDept(SQLiteDatabase db)
   {
          // initQDept seeds one row, using the DEPTID, DEPTNAME and TRADTYPE columns as spelled
          // here.
          String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qdept(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
          "DEPTID varchar(8)," +
          "DEPTNAME varchar(20)," +
          "TRADTYPE varchar(1)," +
          "GPSLA double,"+
          "GPSLO double)";
          try{
                db.execSQL(strCreateTagTable); 
                return true;
   		} catch (SQLException e)
   		{
                Log.e("Sales", "ERROR: "+e.getMessage());
                return false;
   		}
   }
   public static boolean createQCust(SQLiteDatabase db)
   {
           // Only CUSTNO is indexed, by initVersion44. The flag columns C1 to S3 each hold a
           // single character.
           String  strCreateTagTable="CREATE TABLE IF NOT EXISTS qcust(_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
           "TR varchar(2)," +
           "CUSTNO varchar(10)," +
           "CUSTNAME varchar(20)," +
           "MOBIL varchar(32),"+
           "EMAIL varchar(32),"+
           "MSN varchar(32),"+
           "GMAIL varchar(32),"+
           "GPSLA double,"+
           "GPSLO double,"+
           "DEPTNO varchar(8)," +
           "EMPID varchar(3)," +
           "DISCOUNT double," +
           "ADDRESS varchar(64)," +
           "PS varchar(512)," +
           "BANKNO varchar(20)," +
           "BANKNAME varchar(20)," +
           "COUNTRY varchar(20)," +
           "TRADETYPE varchar(1)," +
           "STATE varchar(1)," +
           "PIC TEXT," +
           "CREATEDATE varchar(10)," +
           "CREATETIME varchar(10)," +
           "BIRTHDAY varchar(10)," +
           "C1 varchar(1)," +
   		   "C2 varchar(1)," +
   		   "C3 varchar(1)," +
   		   "M1 varchar(1)," +
   		   "M2 varchar(1)," +
   		   "M3 varchar(1)," +
   		   "S1 varchar(1)," +
   		   "S2 varchar(1)," +
   		   "S3 varchar(1))"; 
           try{
                db.execSQL(strCreateTagTable); 
                return true;
		   }catch (SQLException e)
		   {
                Log.e("Sales", "ERROR: "+e.getMessage());
                return false;
		   }
   }
  
  public static boolean initColor(SQLiteDatabase db,Context cnt)
  {      
		 try {
			 
			// The three arrays are parallel and indexed together, and the loop bound comes from
			// colors, so each of the 28 colours needs matching no and txt entries. Color.rgb packs
			// an opaque ARGB int; rgb(255,0,0), for example, gives 0xFFFF0000, which is -65536 as
			// a Java int.
			int [] colors = { 
	                   Color.rgb(0,0,0),      Color.rgb(255,255,255), 
	                   Color.rgb(96,96,96),   Color.rgb(160,160,160),
	                   Color.rgb(255,0,0),     Color.rgb(255,124,17),
	                   Color.rgb(255,0,225),   Color.rgb(255,81,217),  
	                   Color.rgb(152,108,0),   Color.rgb(198,156,63), 
	                   Color.rgb(168,0,162),   Color.rgb(217,130,255), 
	                   Color.rgb(21,73,168),   Color.rgb(21,36,96), 
	                   Color.rgb(16,107,204),  Color.rgb(113,226,226), 
	                   Color.rgb(255,213,5),   Color.rgb(234,105,30), 
	                   Color.rgb(255,174,25),   Color.rgb(209,239,148), 
	                   Color.rgb(21,66,11),     Color.rgb(69,216,36), 
	                   Color.rgb(44,137,104),   Color.rgb(92,255,84), 
	                   Color.rgb(84,99,24),     Color.rgb(224,211,33), 
	                   Color.rgb(242,236,79),   Color.rgb(239,255,122) }; 
	         String [] no={"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15",
	                 "16","17","18","19","20","21","22","23","24","25","26","27","28"};
	         String [] txt={"黑色","白色","深灰","淺灰","紅色","橘色","桃紅","粉紅","咖啡","淺咖",
	                     "紫色","粉紫","藍色","寶藍","淺藍","湖藍","黃色","駝色","淺駝","卡其",
	                     "軍綠","綠色","藍綠","淺綠","褐色","黃褐","米黃","米白"};
	            
	    	for (int i=0;i< colors.length;i++)
			{
		              ContentValues value_insert=new ContentValues();
		              value_insert.put("NO",no[i]);
		              value_insert.put("TXT",txt[i]);
		              value_insert.put("PIC",colors[i]);
		              
		              // db.insert returns -1 on failure instead of throwing, and that result is
		              // ignored, so only exceptions reach the catch. An exception stops the loop
		              // and keeps the rows already inserted. A second call adds another 28 rows,
		              // because no column is unique.
		              db.insert("qc_color",null, value_insert);
			 }
		 } catch (Exception e)
		 {
                 Log.e("Sales", "ERROR: "+e.getMessage());
		 }
		 // Returns true on every path, as do all the seed methods below, so callers cannot tell
		 // from the result whether any rows were written.
		 return true;
  }
  
  public static boolean initCountry(SQLiteDatabase db,Context cnt)
  {      
		 try {
	        	 // Five parallel arrays describe five countries. The loop is bounded by
	        	 // rate.length, so every other array must be at least that long; otherwise the
	        	 // index error ends the loop in the catch, after the earlier rows are stored.
	        	 String[] countryIcon={"drawable/country_twn","drawable/country_chi","drawable/country_koe",
	        			               "drawable/country_jpn","drawable/country_hk"};
	        	 String[] country={"台灣","中國","韓國","日本","香港"};
	        	 double[] rate={1,4.78,0.0288,0.38,3.9};
	        	 double[] lamin={21,17,33,26.2,21.879};
	        	 double[] lamax={26.1,52,33,26.2,22.517};
	        	 double[] lomin={119.7,47,125,127.1,113.575};
	        	 double[] lomax={123,119.6,129,149,114.46};
			
	    	for (int i=0;i< rate.length;i++)
			{
		              ContentValues value_insert=new ContentValues();
		              value_insert.put("NAME",country[i]);
		              value_insert.put("RATE",rate[i]);
		              value_insert.put("PIC",countryIcon[i]);
		              value_insert.put("LAMIN",lamin[i]);
		              value_insert.put("LAMAX",lamax[i]);
		              value_insert.put("LOMIN",lomin[i]);
		              value_insert.put("LOMAX",lomax[i]);
		              db.insert("qc_country",null, value_insert);
			 }
		 } catch (Exception e)
		 {
                 Log.e("Sales", "ERROR: "+e.getMessage());
		 }
		return true;
  }
  public static boolean initType(SQLiteDatabase db,Context cnt)
   {      
		 try {
			 
			 // arrlist collects drawable names and arrlist1 the matching ids for i from 1 to 55.
			 // Utilis.formatNumber is called with width 3 for the picture name and width 2 for the
			 // id.
			 ArrayList<String> arrlist=new ArrayList<String>();
			 ArrayList<String> arrlist1=new ArrayList<String>();
			 
			 String[] goodstyle_array={"娃娃T","格襯衫","短上衣",
					             "牛仔褲","洋裝","皮夾",
					             "大衣","長版T","毛衣春",
					             "羽絨外套","羽絨大衣","襯衫",
					             "吊帶裙","帽外套","帽上衣",
					             "二件式針織上衣","蕾絲上衣","長洋裝",
					             "蛋糕洋","毛衣秋","牛仔上衣",
					             "短外套","長版上衣","毛衣冬",
					             "長版帽上衣","馬甲","皮帶",
					             "空帽","禮帽","性感內褲",
					             "小可愛","挖背內衣","罩衫",
					             "挖背背心","吊帶洋","毛衣罩衫",
					             "手機包","平板電腦包","牛仔超短褲",
					             "蕾絲背心","睡衣","帽休閒套頭",
					             "短裙","短褲","領短洋",
					             "背心洋","短洋","針織外套",
					             "褲裙","包鞋","領背心洋",
					             "細格襯衫"};
			 
			 String[] season_array={"1","1","1",
					            "4","1","4",
					            "3","1","0",
					            "3","3","1",
					            "4","3","3",
					            "3","3","3",
					            "1","3","1",
					            "1","3","3",
					            "3","1","4",
					            "4","4","4",
					            "4","4","3",
					            "1","1","3",
					            "4","4","1",
					            "1","3","3",
					            "1","1","1",
					            "1","1","1",
					            "1","4","1",
					            "1"};
			 
			 double[] addcost_array={40,40,80,
					                80,70,20,
					                80,60,60,
					               100,100,40,
					                60,60,60,
					                50,50,70, 
					                60,60,40,
					                50,60,60,
					                80,30,20,
					                30,30,20,
					                25,25,40,
					                30,40,50,
					                20,20,50,
					                40,60,60,
					                40,40,60,
					                60,60,40,
					                40,60,100,
					                60,60};
			 
			 String strid;
			 String picid;
			 
			   for(int i=1;i<56;i++) 
               {
					strid=""+i;
					picid="drawable/"+"cat_"+Utilis.formatNumber(strid, 3);
					strid=Utilis.formatNumber(strid,2);
					arrlist.add(picid);
					arrlist1.add(strid);
                }
			 
			// Row i pairs the i-th id and picture with the i-th entries of goodstyle_array,
			// season_array and addcost_array. COUNTRY is written as the integer 3 into a text
			// column.
			for (int i=0;i< arrlist.size();i++)
			{
		              ContentValues value_insert=new ContentValues();
		              value_insert.put("ID",arrlist1.get(i));
		              value_insert.put("GOODTYPE",goodstyle_array[i]);
		              value_insert.put("COUNTRY",3);
		              value_insert.put("SEASON",season_array[i]);
		              value_insert.put("ADDCOST",addcost_array[i]);
		              value_insert.put("PIC",arrlist.get(i));
		              db.insert("qc_type",null, value_insert);
			 }
		 } catch (Exception e)
		 {
                 Log.e("Sales", "ERROR: "+e.getMessage());
		 }
		return true;
  }
  
  
 public static boolean initSize(SQLiteDatabase db,Context cnt)
 {      
		 try {
			    // Seven size lists, one row each. 'F' stands alone and the others are
			    // comma-separated, which is the shape that step 56 of initContentDB leaves
			    // untouched.
			    String [] size={"F","S,M,L,XL","M,L,XL,2XL,3XL","35,36,37,38,39,40","25,26,27,28,29,30",
			            "28,30,32,34,36,38","220,225,230,235,240,245,250,255,260,265"}; 			 
			    for (int i=0;i< size.length;i++)
			    {
		              ContentValues value_insert=new ContentValues();
		              value_insert.put("SIZES",size[i]);
		              db.insert("qc_size",null, value_insert);
			    }
		 } catch (Exception e)
		 {
                 Log.e("Sales", "ERROR: "+e.getMessage());
		 }
		 return true;
  }
  
  public static boolean initWash(SQLiteDatabase db,Context cnt)
  {      
		 try {
			    String savepath;
				String[] icon;
				Environment.getExternalStorageDirectory().getAbsolutePath();
			    // Paths point into a wash folder on external storage. Only the path strings are
			    // stored; the image files themselves are not opened.
			    savepath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"ZenleLio"+File.separator+"wash"+File.separator;
		        icon=new String[]{savepath+"bleach0.png",savepath+"bleach1.png",savepath+"bleach2.png",savepath+"bleach3.png",savepath+"dry0.png",savepath+"dry1.png"};
			    // A single row is built: icon[0] to icon[5] go into WASH10 to WASH60 in order, and
			    // every WASHn1 column stays NULL.
			    ContentValues value_insert=new ContentValues();
		   
		        value_insert.put("WASH10",icon[0]);
		        value_insert.put("WASH20",icon[1]);
		        value_insert.put("WASH30",icon[2]);
		        value_insert.put("WASH40",icon[3]);
		        value_insert.put("WASH50",icon[4]);
		        value_insert.put("WASH60",icon[5]);
		   
		        db.insert("qc_wash",null, value_insert);
		                         			
		 } catch (Exception e)
		 {
                Log.e("Sales", "ERROR: "+e.getMessage());
		 }
	     return true;			
  }
  public static boolean initQuality(SQLiteDatabase db,Context cnt)
  {      
		 try {
	            // Index i across the four percentage arrays forms one row, paired with the four
	            // names in strElem1. Each row sums to 100: 60+35+2+3 for the first and 35+60+2+3
	            // for the second.
	            int[] nPercentage1={60,35};
	            int[] nPercentage2={35,60};
	            int[] nPercentage3={2,2};
	            int[] nPercentage4={3,3};
	            String[] strElem1={"聚酯纖維","棉","金屬纖維","彈性纖維"};
	            for (int i=0;i<nPercentage1.length;i++) 
                {
					ContentValues value_insert=new ContentValues();
		            value_insert.put("QUA10",strElem1[0]);
		            value_insert.put("QUA11",nPercentage1[i]);
		            value_insert.put("QUA20",strElem1[1]);
		            value_insert.put("QUA21",nPercentage2[i]);
		            value_insert.put("QUA30",strElem1[2]);
		            value_insert.put("QUA31",nPercentage3[i]);
		            value_insert.put("QUA40",strElem1[3]);
		            value_insert.put("QUA41",nPercentage4[i]);
		            db.insert("qc_quality",null, value_insert);
		            
                }
	   		                         			
	   } catch (Exception e)
	   {
               Log.e("Sales", "ERROR: "+e.getMessage());
	   }
	   return true;			
  }
     
  public static boolean initDefPri(SQLiteDatabase db,Context cnt)
  {      
		 try {
	            // Seven arrays are indexed together, bounded by the 34 entries of nP0. nPRI holds
	            // each nP0 value as a string, so row 0 is DEFPRI '3000' with P0 3000, P1 85, P2
	            // 130, P3 150, P4 199 and P5 290.
	            String [] nPRI={"3000","3500","4000","5000","6000","7000","8000","9000","10000","11000","12000", 
	   		          "13000","14000","15000","16000","17000","18000","19000","20000","21000","22000","23000","24000","25000","26000","27000","28000","29000","30000","31000","32000","33000","34000",
	   		          "35000"};
	   		    
		        int [] nP0={3000,3500,4000,5000,6000,7000,8000,9000,10000,11000,12000,13000,14000,15000,16000,17000,18000,19000,
						 20000,21000,22000,23000,24000,25000,26000,27000,28000,29000,30000,
						 31000,32000,33000,34000,35000};
				int [] nP1={85,100,115,145,175,205,235,265,295,325,355
						 ,385,415,445,475,505,535,565,595,625,655
						 ,685,715,745,775,805,835,865,895,925,955
						 ,985,1015,1045};
				int [] nP2={130,145,160,190,220,250,280,310,340,370,400
							 ,430,460,490,520,550,580,610,640,670,700
							 ,730,760,790,820,850,880,910,940,970,1000
							 ,1030,1060,1090};
				int [] nP3={150,160,180,210,240,270,300,330,360,400,440
							 ,480,520,560,600,640,680,720,	760,800,840	
							 ,880,920,960,1000,1050,1100,1150,1200,1250,1300
							 ,1350,1400,1450};
				int [] nP4={199,200,250,350,350,450,550,550,600,700,700
							 ,800,800,900,900,1000,1000,1100,1200,1300,1400
							 ,1500,1600,1700,1800,1900,2000,2100,2200	,2300,2400
							 ,2500,2600,2700};
				int [] nP5={290,290,290,390,390,490,590,590,690,790,790
							 ,890,1080,1080,1180,1280,1380,1480,1580,1680,1780	,
							 1880,1980,2080,2180,2280,2380,2480,2580,2680,2780
							 ,2880,2980,3080};
				 for (int i=0;i<nP0.length;i++) 
	             {
					ContentValues value_insert=new ContentValues();
					value_insert.put("DEFPRI",nPRI[i]);
		            value_insert.put("COUNTRY",3);
		            value_insert.put("P0",nP0[i]);
		            value_insert.put("P1",nP1[i]);
		            value_insert.put("P2",nP2[i]);
		            value_insert.put("P3",nP3[i]);
		            value_insert.put("P4",nP4[i]);
		            value_insert.put("P5",nP5[i]);
		            db.insert("qc_defpri",null, value_insert);
		            
	             }
	   		                         			
	   } catch (Exception e)
	   {
               Log.e("Sales", "ERROR: "+e.getMessage());
	   }
	  return true;			
  }
  public static boolean initDefault(SQLiteDatabase db,Context cnt)
  {      
		 try {
			    // Writes the one qc_default row. The COUNTRY 3 and FACTNO K001 used here match the
			    // first supplier row that initQFact inserts.
			    ContentValues value_insert=new ContentValues();
	            value_insert.put("COUNTRY",3);
	            value_insert.put("BILLRATE",0.0288);
	            value_insert.put("BATCH","3G1");
	            value_insert.put("FACTNO","K001");
	            value_insert.put("STATE",0);
	            value_insert.put("SOURCENO",1);
	            value_insert.put("PRODUCT",1);
	            value_insert.put("ITEMFIRST",4);
	            value_insert.put("SEASON",3);
	            value_insert.put("YEAR","2012");
	            value_insert.put("EMPLOY","001");
	            value_insert.put("ACCOUNT",4);
	            // insert returns -1 on failure, which the <=0 test catches and logs as Fail.
	            // SQLite does not enforce varchar(2), so the four-character YEAR value is stored
	            // in full.
	            if(db.insert("qc_default",null, value_insert)<=0)
	            {
	            	Log.e("Sales","Fail"); 
	            }
	            
				   		                         			
	    } catch (Exception e)
	    {
            Log.e("Sales", "ERROR: "+e.getMessage());
	    }
	    return true;			
  }
  public static boolean initDefault_1(SQLiteDatabase db,Context cnt)
  {      
		 try {
			     Cursor cs = db.rawQuery("select * from qc_default",null);
			     cs.moveToFirst();
			    
			     // Each column named here must already exist in qc_default. Otherwise update
			     // throws, and the catch below logs the error without changing any row.
			     ContentValues value_insert=new ContentValues();
	             value_insert.put("BAROUT","1");
	             value_insert.put("FILEOUT","1");
	             value_insert.put("PRINTOUT","1");
	             value_insert.put("CA1","1");
	             value_insert.put("CA2","1");
	             value_insert.put("CA3","2");
	             value_insert.put("CB1","6");
	             value_insert.put("CB2","2");
	             value_insert.put("CB3","6");
	             value_insert.put("CC1","2");
	             value_insert.put("CC2","2");
	             value_insert.put("CC3","5");
	             value_insert.put("CD1","0");
	             value_insert.put("CD2","0");
	             value_insert.put("CD3","0");
	             value_insert.put("HID","A");
	             
	            // Android's update treats an empty where clause as no filter, so every row of
	            // qc_default receives these values; a result of 0 rows is logged as Fail.
	            if(db.update("qc_default",value_insert,"",null)<=0)
	            {
	            	Log.e("Sales","Fail"); 
	            }
	            
				   		                         			
	    } catch (Exception e)
	    {
            Log.e("Sales", "ERROR: "+e.getMessage());
	    }
	    return true;			
  }
  	
  public static boolean initAccount(SQLiteDatabase db,Context cnt)
  {      
		 try {
	        
			// Six accounts come from parallel arrays. accsort falls by 10, from 9990 to 9940, in
			// array order, every account starts with accmoney 0, and a failed insert is logged as
			// Fail without stopping the loop.
			String [] texts = {"現金","現金(人民幣)","現金(美金)","現金(韓幣)","富邦銀行","iCash卡"};
			String [] rates = {"1","5.0","30","0.0288","1","1"};
			String [] notes = {"","","","","",""};
			int [] nPics = {1,2,1,1,4,5};
			int [] nSorts = {9990,9980,9970,9960,9950,9940};
			int [] nInits = {0,0,0,0,0,0};
	    	for (int i=0;i< texts.length;i++)
			{
		              ContentValues value_insert=new ContentValues();
		              value_insert.put("acctext",texts[i]);
		              value_insert.put("accrate",rates[i]);
		              value_insert.put("accnote",notes[i]);
		              value_insert.put("accmoney",0);
		              value_insert.put("accsort",nSorts[i]);
		              value_insert.put("accpic",nPics[i]);
		              value_insert.put("accinit",nInits[i]);
		              if(db.insert("account",null, value_insert)<=0)
		              {
		            	Log.e("Sales","Fail"); 
		              }
			 }
		 } catch (Exception e)
		 {
                 Log.e("Sales", "ERROR: "+e.getMessage());
		 }
		
		 return true;
  }  
  public static boolean initQFact(SQLiteDatabase db,Context cnt)
  {      
		 try {
			    // One ContentValues object is reused for all three inserts. This works because
			    // every key is put again before each insert, so no value from the previous row
			    // carries over. CREATEDATETIME is read fresh from DateUtil for each row.
			    ContentValues value_insert=new ContentValues();
	            value_insert.put("TR",0);
	            value_insert.put("FACTNO","K001");
	            value_insert.put("FACTNAME","預設廠商");
	            value_insert.put("COUNTRY",3);
	            value_insert.put("CREATEDATETIME",DateUtil.getCurrentDateDb());
	            db.insert("qfact",null, value_insert);
	            value_insert.put("TR",0);
	            value_insert.put("FACTNO","T0799");
	            value_insert.put("FACTNAME","7街99號");
	            value_insert.put("COUNTRY",0);
	            value_insert.put("CREATEDATETIME",DateUtil.getCurrentDateDb());
	            db.insert("qfact",null, value_insert);
	            value_insert.put("TR",0);
	            value_insert.put("FACTNO","F1203");
	            value_insert.put("FACTNAME","棟樓層檔號");
	            value_insert.put("COUNTRY",1);
	            value_insert.put("CREATEDATETIME",DateUtil.getCurrentDateDb());
	            db.insert("qfact",null, value_insert);
	           
	    } catch (Exception e)
	    {
                 Log.e("Sales", "ERROR: "+e.getMessage());
	    }
	    return true;			
  }
  public static boolean initQEmp(SQLiteDatabase db,Context cnt)
  {      
		 try {
			    // Seeds a single employee row with QEMPID 001, the same id that initDefault stores
			    // in EMPLOY. The other columns stay NULL.
			    ContentValues value_insert=new ContentValues();
	            value_insert.put("QEMPID","001");
	            value_insert.put("QEMPNAME","經手人");
	            db.insert("qemp",null, value_insert);
	           
	    } catch (Exception e)
	    {
                 Log.e("Sales", "ERROR: "+e.getMessage());
	    }
	    return true;			
  }
  public static boolean initQDept(SQLiteDatabase db,Context cnt)
  {      
		 try {
			    // Seeds one qdept row; its GPS columns stay NULL.
			    ContentValues value_insert=new ContentValues();
	            value_insert.put("DEPTID","AA");
	            value_insert.put("DEPTNAME","西門店");
	            value_insert.put("TRADTYPE","3");
	            db.insert("qdept",null, value_insert);
	           
	    } catch (Exception e)
	    {
                 Log.e("Sales", "ERROR: "+e.getMessage());
	    }
	    return true;			
  }
  
  }
