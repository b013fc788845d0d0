package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.fenrero.main.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class QpandnF extends Activity {

	Button mBTaadm,mBTaadn;
	Button mBTain,mBTaim,mBTastn,mBTastm,mBTastkn,mBTastkm;
	ReportAdapter mAdapter = null;
	
	/**
	 * Entries 0, 3 and 4 go to every FTP download together with port 21, so the value needs at
	 * least five "!&!"-separated parts.
	 */
	private String[] importStr = Utilis.getIni(this, "SYS","IMPORT",9).split("!&!");
	/**
	 * bankn is the key in every AA0_…_Qpandn… file name used below.
	 */
	String bankn=deptStr[0]+deptStr[1]; 

	StringBuffer sPrintB = new StringBuffer();
	
	private final int RESULT_QCUSTFF = 9999;
	private final int RESULT_QFACT = 1020;

	int nDept = 1;
	int nSuccess = 0;
	int nID=0;
	int nCondition = 0; 		//what's condition now
	int nState = 0;
	/**
	 * Indexed by nState, 0 to 2.
	 */
	String[] mState= {"(尚未入帳)","","(已經過帳)"};
	
	int cLstkn = 0;
	int cLstkm = 0;
	int tLastStkn =0;
	double tLastStkm =0;
	
	/**
	 * openOrCreateDatabase creates an empty file if none exists; insert then logs and returns -1
	 * for a missing table instead of throwing, so such rows are dropped silently.
	 */
	String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/data/20123/qmtrio.sdb";

	String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	String myFilePath = SD_PATH+pathName+"/qpandnf_01.csv";
	/**
	 * Indexed by nDept, 0 to 2; 2 (廠商) also selects the qfact photo lookup.
	 */
	String[] mKind= {"總倉","門市","廠商"};
	
	boolean isNew = true;
	String Ldate = "2012-03-14";
	String Ddate = null;
	String mWho = null;
	String mFormno="";

	// 價格變動時重新計算
	private TextWatcher watcherPrice = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			reCountBG();
		}
	};

	/**
	 * One list row; the branches reuse fields for different data, e.g. iFormdate holds field 0 for
	 * posted headers but field 9 for details.
	 */
	public class RepDataPan {//一次搜尋檔案要取得的資料
		public int iSort;
		public String iGoods; 		//品號
		public String iName;      	 //品名
		public String iNumber;
		public String iImpo;
		public String iMoney;

		public String iCountry;
		public String iPic; 			//照片
		public String iCompany;
		public String iFormno;
		public String iFormdate;
		public String iUnit2;
	}
	
	/**
	 * The anonymous Handler keeps a reference to this activity; the annotation only silences the
	 * lint warning.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandlerQpandnfReport = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case 1:
				// Only String payloads are handled; any other msg.obj is ignored.
				if (msg.obj instanceof String) Hresult = (String) msg.obj;
				if (Hresult!=null) {
					// The marker must appear after position 2; a reply that starts with it is
					// ignored.
					if (Hresult.indexOf("aa1_gpandn")>2) {
						Log.i("DOWNLOAD_5_mHandlerQC===", ""+Hresult);
						// Records are split on "SSSS\r\n"; element 1 must be the ";"-separated
						// summary with at least 11 fields.
						String[] rData=Hresult.split("SSSS\r\n");
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+mWho+"_pandnfreport.csv";
						File localFileH = new File(FileH);
						// Drops the local root plus "/zenlelio/" to form the server path, e.g.
						// "<root>/zenlelio/d/AA0_x.csv" becomes "/d/AA0_x.csv"; if the YEAR value
						// does not start with "/zenlelio/", nothing is replaced.
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							try {
								if (success && localFileH.exists()) {
									sPrintB = new StringBuffer(); 

									String aWhoName="";     //會員名稱 
									int aLastStkN=0,aAstkN=0, aAinN=0,aAstN=0;
									Double aLastStkM=0d,aAstkM=0d, aAinM=0d,aAstM=0d;
									int aChNN=0; Double aChNM=0d;     //本期盤損

									// Field 0 is the member name; odd fields are counts and even
									// fields amounts, in pairs.
									String[] theData=rData[1].split(";");
									aWhoName     	= theData[0];     //會員名稱 
									aLastStkN     = Utilis.toInt(theData[1]);     //上期盤點作業之庫存
									aLastStkM     = Utilis.toDouble(theData[2]);
									aAinN     	= Utilis.toInt(theData[3]);     //庫存進退
									aAinM     	= Utilis.toDouble(theData[4]);  
									aAstkN     	= Utilis.toInt(theData[5]);     //庫存應盤
									aAstkM     	= Utilis.toDouble(theData[6]);  
									aAstN     	= Utilis.toInt(theData[7]);     //庫存銷售
									aAstM     	= Utilis.toDouble(theData[8]);  
									// Fields 9 and 10 are stored with their sign flipped.
									aChNN     	= Utilis.toInt(theData[9])*(-1);     //本期盤損
									aChNM     	= Utilis.toDouble(theData[10]) *(-1d);  
									sPrintB.append(mWho+"/"+aWhoName+","+"自上期盤點:"+Ldate+",後,,,,,到"+Ddate+",為止的盤點清冊,\r\n");
									sPrintB.append("[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,,[顏色] 貨品編號,貨品名稱,應存,盤存,單價,折數,\r\n");
									int totItems=0;
									String encodout = "UTF8", Fields=""; //使用UTF8編碼
									StringBuffer buffers = new StringBuffer();
									FileInputStream fis = new FileInputStream(localFileH);
									InputStreamReader isr = new InputStreamReader(fis,encodout);
									Reader in = new BufferedReader(isr); int ch;
									while ((ch = in.read()) > -1) {
										buffers.append((char)ch);
										if (buffers.toString().indexOf("\r\n")>0) {
											Fields=buffers.toString().substring(0,buffers.toString().length()-2);
											String[] arrayField=Fields.split(";");  //來源資料
											// Field 2 packs several entries split by the
											// full-width comma; each entry is then split by the
											// ASCII comma and needs at least 7 parts.
											String[] aData=arrayField[2].split("，");

											for (int ii=0; ii<aData.length; ii++){
												// Entries of 10 characters or fewer are skipped, and
												// entries whose seventh part is 0 print nothing.
												if (aData[ii].length()>10) {
													String[] dataD=aData[ii].split(",");   
													if (Utilis.toInt(dataD[6])==0) continue;

													String Goodss=arrayField[0]+"-"+dataD[0]+"-"+dataD[2];
													totItems++;
													sPrintB.append("["+dataD[1]+"] "+Goodss+",").append(arrayField[1]+",").append(dataD[6]+",");
													sPrintB.append(dataD[4]+",");
													sPrintB.append(arrayField[3]+",");
													sPrintB.append(Utilis.toInt(arrayField[4])+","+",");
													// Two items share one printed row, matching the two
													// column groups of the header, so a row break
													// follows only every second item.
													if (totItems%2==0) {
														sPrintB.append("\r\n");
													}
												}
											}
											buffers.delete(0, buffers.toString().length());
										}
									}
									in.close();

									sPrintB.append("\r\n");
									sPrintB.append("\r\n");
									sPrintB.append("\r\n");
									// Summary totals follow the item rows after three blank lines.
									sPrintB.append("上期盤存量,"+aLastStkN+",,,,,,上期盤存小計,"+aLastStkM+",\r\n");
									sPrintB.append("本期進退量,"+aAinN+",,,,,,本期進退小計,"+aAinM+",\r\n");
									sPrintB.append("本期已銷量,"+aAstN+",,,,,,本期已銷小計,"+aAstM+",\r\n");
									sPrintB.append("本期應盤量,"+aAstkN+",,,,,,本期應盤小計,"+aAstkM+",\r\n");

									Writer oss = null;
									try {
										oss = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(myFilePath), "UTF-8"));
										oss.write(String.valueOf(sPrintB));
									} catch ( Exception e) {
										// 寫檔失敗時仍繼續分享
									} finally {
										// If the FileOutputStream constructor throws, oss stays
										// null and this close throws a NullPointerException, which
										// the empty catch absorbs.
										try { oss.close(); } catch (Exception e) {}
									}

									Intent send = new Intent(Intent.ACTION_SEND);
									send.setType("image/jpeg");
									// The authority must equal the provider declared in the
									// manifest as package name + ".provider", or getUriForFile
									// throws and the outer catch ends the callback.
									Uri U = FileProvider.getUriForFile(QpandnF.this, getApplicationContext().getPackageName() + ".provider", new File(myFilePath));
									String uriText = "https://www.google.com/cloudprint/addpublicprinter.html?printerid=PRINTER_ID&key=PRINTER_KEY";
									send.putExtra(Intent.ACTION_SENDTO, uriText);
									send.putExtra(Intent.EXTRA_STREAM, U);
									startActivity(Intent.createChooser(send, uriText ));
								}
							} catch (Exception e) {
								Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
								// Returns from the callback only; the handler has already
								// finished.
								return;
							} 
						});
					}
				}
				break;
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandlerQpandnf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case 1:
				if (msg.obj instanceof String) Hresult = (String) msg.obj;
				if (Hresult!=null) {
					// The markers are tested in this order and each branch ends with break, so a
					// reply that holds several markers is handled only by the first match.
					if (Hresult.indexOf("_okok")>2) { 
						if (mAdapter.mList!=null) mAdapter.mList.clear();
						Log.i("DOWNLOAD_5", "取得本期的zpndnf交易資料"+Hresult);
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_0.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFileH,localFileH, success -> {
							try {  
								if ( success && localFileH.exists()) { 		//存在,將其資料INSERT TO zpandn
									// Column order must follow the field order in each file
									// record.
									String[] puts={"XID","GOODSNO","GOODSNAME","P1","P2","P3","P4","P5","PIC","COLORNO","COLOR","SIZE","UNIT10","UNIT20","UNIT21","UNIT34"};
									File fileQmtrio = new File(mDBPath);
									SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
									String encodout = "UTF8";
									StringBuffer buffers = new StringBuffer();
									FileInputStream fis = new FileInputStream(localFileH);
									InputStreamReader isr = new InputStreamReader(fis,encodout);
									Reader in = new BufferedReader(isr); int ch;
									// One transaction per file, so its rows are stored all
									// together or not at all.
									pdb.beginTransaction();
									try {
										while ((ch = in.read()) > -1) {
											buffers.append((char)ch);
											// Only the trailing \r\n is cut off, so the SSSS
											// marker stays at the end of the last field; a record
											// needs at least 16 ";" fields or the index throws,
											// the exception is caught below, and the whole file's
											// inserts roll back.
											if (buffers.toString().indexOf("SSSS\r\n")>0) {
												String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
												String[] arrayField=Fields.toString().split(";");  //來源資料  
												ContentValues value = new ContentValues();
												for (int ii=0; ii<puts.length;ii++) {
													value.put(puts[ii],arrayField[ii]);
												}
												pdb.insert("zpandn",null,value); //將資料存入Sqlite DB
												buffers.delete(0, buffers.toString().length());
											}
										}//End of While
										in.close(); 		
										// This must stay after the loop: endTransaction in the
										// finally commits only if this ran, so any throw inside
										// the loop discards every row from this file.
										pdb.setTransactionSuccessful();//important
									} finally {
										pdb.endTransaction();
										pdb.close();
									}
								}
							} catch (Exception e) {
								Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
								return;
							}
						});

						// Only 門市 (nDept 1) fetches the extra _1 file.
						if (nDept==1) {
							String FileH1 = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_1.csv";
							File localFileH1 = new File(FileH1);
							String serverFileH1=FileH1.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
							DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFileH1,localFileH1, success -> {
								try {  
									if (success && localFileH1.exists()) { 		//存在,將其資料INSERT TO zpandn
										String[] puts={"XID","GOODSNO","GOODSNAME","P1","P2","P3","P4","P5","PIC","COLORNO","COLOR","SIZE","UNIT10","UNIT20","UNIT21","UNIT34"};
										File fileQmtrio = new File(mDBPath);
										SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
										String encodout = "UTF8";
										StringBuffer buffers = new StringBuffer();
										FileInputStream fis = new FileInputStream(localFileH1);
										InputStreamReader isr = new InputStreamReader(fis,encodout);
										Reader in = new BufferedReader(isr); int ch;
										pdb.beginTransaction();
										try {
											while ((ch = in.read()) > -1) {
												buffers.append((char)ch);
												if (buffers.toString().indexOf("SSSS\r\n")>0) {
													String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
													String[] arrayField=Fields.toString().split(";");  //來源資料  
													ContentValues value = new ContentValues();
													for (int ii=0; ii<puts.length;ii++) {
														value.put(puts[ii],arrayField[ii]);
													}
													pdb.insert("zpandn",null,value); //將資料存入Sqlite DB
													buffers.delete(0, buffers.toString().length());
												}
											}//End of While
											in.close(); 		
											pdb.setTransactionSuccessful();//important
										} finally {
											pdb.endTransaction();
											pdb.close();
										}
									}
								} catch (Exception e) {
									Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
									return;
								}
							});
						} 

						// "2012-03-14" marks that there is no earlier count (set together with
						// isNew by oklastvalue0); the _2 and _3 carry-over files are fetched only
						// when a real earlier date is known. This literal must match the ones in
						// the field default and the oklastvalue0 branch.
						if (!Ldate.equalsIgnoreCase("2012-03-14")) {
							Log.i("DOWNLOAD_5", "取得本期的zpndnf上存"+Hresult);
							String FileHm= SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_2.csv";
							File localFile= new File(FileHm);
							String serverFile=FileHm.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
							DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFile,localFile, success -> {
								try {  
									if (success && localFile.exists()) { 		//存在,將其資料INSERT TO qmtrs
										// Only the first two fields of each record are stored.
										String[] puts={"GOODSNO","ID"};
										File fileQmtrio = new File(mDBPath);
										SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
										String encodout = "UTF8";
										StringBuffer buffers = new StringBuffer();
										FileInputStream fis = new FileInputStream(localFile);
										InputStreamReader isr = new InputStreamReader(fis,encodout);
										Reader in = new BufferedReader(isr); int ch;
										pdb.beginTransaction();
										try {
											while ((ch = in.read()) > -1) {
												buffers.append((char)ch);
												if (buffers.toString().indexOf("SSSS\r\n")>0) {
													String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
													String[] arrayField=Fields.toString().split(";");  //來源資料  
													ContentValues value = new ContentValues();
													for (int ii=0; ii<puts.length;ii++) {
														value.put(puts[ii],arrayField[ii]);
													}
													pdb.insert("qmtrs",null,value); //將資料存入Sqlite DB
													buffers.delete(0, buffers.toString().length());
												}
											}//End of While
											in.close(); 		
											pdb.setTransactionSuccessful();//important
										} finally {
											pdb.endTransaction();
											pdb.close();
										}
									}
								} catch (Exception e) {
									Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
									return;
								}
							});

							if (nDept==1) {
								String FileHm1 = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn_3.csv";
								File localFileH1 = new File(FileHm1);
								String serverFileH1=FileHm1.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
								DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4], serverFileH1,localFileH1, success -> {
									try {  
										if (success && localFileH1.exists()) { 		//存在,將其資料INSERT TO qmtrs
											String[] puts={"GOODSNO","ID"};
											File fileQmtrio = new File(mDBPath);
											SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
											String encodout = "UTF8";
											StringBuffer buffers = new StringBuffer();
											FileInputStream fis = new FileInputStream(localFileH1);
											InputStreamReader isr = new InputStreamReader(fis,encodout);
											Reader in = new BufferedReader(isr); int ch;
											pdb.beginTransaction();
											try {
												while ((ch = in.read()) > -1) {
													buffers.append((char)ch);
													if (buffers.toString().indexOf("SSSS\r\n")>0) {
														String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
														String[] arrayField=Fields.toString().split(";");  //來源資料  
														ContentValues value = new ContentValues();
														for (int ii=0; ii<puts.length;ii++) {
															value.put(puts[ii],arrayField[ii]);
														}
														pdb.insert("qmtrs",null,value); //將資料存入Sqlite DB
														buffers.delete(0, buffers.toString().length());
													}
												}//End of While
												in.close(); 		
												pdb.setTransactionSuccessful();//important
											} finally {
												pdb.endTransaction();
												pdb.close();
											}
										}
									} catch (Exception e) {
										Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
										return;
									}
								});
							} 
						} //if(!Ldate.equalsIgnoreCase("2012-03-14")) 
						// This runs here, not inside the download callbacks, so if those callbacks
						// arrive later it does not wait for their inserts.
						getStart();
						break; 
					}//(Hresult.indexOf("_okok")>2)
					if (Hresult.indexOf("oktitle;")>0) { 
						Log.i("DOWNLOAD_5", "取得上存的盤點日期及件數金額"+Hresult);
						String[] Lines=Hresult.split(";");
						mBTain.setText(Lines[1]);
						mBTaim.setText(Lines[2]);

						mBTastn.setText(Lines[5]);
						mBTastm.setText(Lines[6]);
						// Both operands are int, so they are added before the "" turns them into
						// text: cLstkn 5 and Lines[7] "12" show "17".
						mBTastkn.setText(cLstkn+Utilis.toInt(Lines[7])+"");
						mBTastkm.setText(cLstkm+Utilis.toInt(Lines[8])+"");
						mBTaadn.setText(Lines[3]);
						mBTaadm.setText(Lines[4]);
						break;
					}
					if (Hresult.indexOf("oklastvalue")>0) { 
						Log.i("DOWNLOAD_5", "本期的盤點各數據,顯示在一樓_再加上存_"+Hresult);
						// The semicolon keeps oklastvalue1 and oklastvalue0 apart; Lines[1] is the
						// earlier date, [2] the count and [3] the amount.
						if (Hresult.indexOf("oklastvalue1;")>0) { 
							String[] Lines=Hresult.split(";");
							cLstkn = Utilis.toInt(Lines[2]);
							tLastStkn=cLstkn;
							// The amount passes through an int field before it is copied to the
							// double tLastStkm.
							cLstkm = Utilis.toInt(Lines[3]);
							tLastStkm=cLstkm;
							nSuccess = 1;
							Ldate= Lines[1];
							isNew = false;
						} else if (Hresult.indexOf("oklastvalue0;")>0) {  
							isNew = true;
							Ldate = "2012-03-14";
							nSuccess = 1;
							cLstkn = 0;
							tLastStkn =cLstkn;
							cLstkm = 0;
							tLastStkm = cLstkm;
							Toast.makeText(QpandnF.this, "新增盤表:", Toast.LENGTH_SHORT).show();
						}
						((Button)findViewById(R.id.btn_lstkn)).setText(tLastStkn+"");
						((Button)findViewById(R.id.btn_lstkm)).setText(tLastStkm+"");

						// getMonthDate gives "start~end"; after "/" becomes "-", Ddate is the end
						// part, so the string must contain "~".
						String[] days = Utilis.getMonthDate().replace("/","-").split("~");
						Ddate = days[1];
						DateUtil.addMonth(Ddate,-1);

						((Button)findViewById(R.id.btn_lpndn)).setText(Ldate);
						((Button)findViewById(R.id.btn_dpndn)).setText(Ddate);

						// nSuccess is set to 1 by both branches above; it stays at its earlier
						// value only when neither suffix matches.
						if (nSuccess==0 && !isNew) {
							((TextView)findViewById(R.id.pndn_title)).setText(mKind[nDept]+"庫存盤點清冊[失敗]");
						} else {
							((TextView)findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
						}
						reCountBG();
						break;
					}
					if (Hresult.indexOf("getvalue")>0) { 
						Log.i("DOWNLOAD_5", "取得上期末轉入本期"+Hresult);
						nID=10;
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandn.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							// Only the file's existence decides this branch; the success flag is
							// not read, so a file left by an earlier download also goes to
							// putData.
							if (localFileH.exists()) { 		//存在
								nID=10;
								putData(localFileH);
							}else{
								nID=10; 
								startIniDb(QpandnF.this);	//沒有存在,第一次使用...ini DB qpandnf
							}
						});

						break; 
					}//(Hresult.indexOf("getvalue")>0) { 
					// Rows are appended to mAdapter.mList without clearing it first here.
					if (Hresult.indexOf("geteachmax")>0) { 
						Log.i("DOWNLOAD_5", "取得已過帳盤點清單頭"+Hresult);
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandneach.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							String encodout = "UTF8"; //使用UTF8編碼
							StringBuffer buffers = new StringBuffer();
							try {
								FileInputStream fis = new FileInputStream(localFileH);
								InputStreamReader isr;
								Reader in;
								int ch;
								try {
									SQLiteDatabase db =Utilis.getDB(QpandnF.this);
									isr = new InputStreamReader(fis,encodout);
									in = new BufferedReader(isr);
									while ((ch = in.read()) > -1) {
										buffers.append((char)ch);
										if (buffers.toString().indexOf("SSSS\r\n")>0) {
											String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
											String[] arrayField=Fields.toString().split(";");  //來源資料
											RepDataPan repDataPan = new RepDataPan(); 
											// Default photo, kept when no qfact or qcust row
											// matches.
											repDataPan.iPic = SD_PATH+File.separator+"zenlelio/para/04.jpg"; 

											// A local copy of the field; 2 (廠商) looks the photo up
											// in qfact, any other value in qcust.
											int nDept = QpandnF.this.nDept;
											Cursor cs=null;
											if (nDept==2) {     //廠商
												cs = db.rawQuery("select PIC from qfact where FACTNO=?", new String[]{arrayField[0]});
											} else {
												cs = db.rawQuery("select PIC from qcust where CUSTNO=?", new String[]{arrayField[0]});
											}
											if (cs.getCount()>0){//叫出照片
												cs.moveToFirst();
												repDataPan.iPic = cs.getString(0);
											}	
											cs.close();
											repDataPan.iGoods = arrayField[0]+"/"+arrayField[1];
											repDataPan.iName = arrayField[3]+"~"+arrayField[2];
											repDataPan.iNumber = "補價:"+arrayField[12];
											repDataPan.iCountry = "本銷:"+arrayField[6]+"/"+arrayField[7];

											repDataPan.iImpo = "應盤"+arrayField[4]+"/"+arrayField[5];
											repDataPan.iMoney = "已盤:"+arrayField[8]+"/"+arrayField[9];
											repDataPan.iCompany = "盤差:"+arrayField[10]+"/"+arrayField[11];

											repDataPan.iFormdate = arrayField[0];
											repDataPan.iFormno = arrayField[14];

											mAdapter.mList.add(repDataPan);

											buffers.delete(0, buffers.toString().length());
										}
									}
									db.close();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								// This finally runs even when the file is missing or unreadable,
								// so the list still switches to the posted view, possibly empty.
								nCondition = 2; 		//EACH
								setCondition();
								nState = 2;			//已經過帳
								mAdapter.notifyDataSetChanged();
							}
						});

						break; 
					}//(Hresult.indexOf("geteachmax")>0) { 
					if (Hresult.indexOf("getdetail")>0) { 
						Log.i("DOWNLOAD_6", "取得已過帳盤點明細"+Hresult);

						if (mAdapter.mList!=null) mAdapter.mList.clear();
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandndetail.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							String SubStr="",encodout = "UTF8"; //使用UTF8編碼
							StringBuffer buffers = new StringBuffer(); 
							FileInputStream fis;
							try {
								fis = new FileInputStream(localFileH);
								InputStreamReader isr;
								Reader in; 
								try {
									isr = new InputStreamReader(fis,encodout);
									in = new BufferedReader(isr);        
									int ch;
									while ((ch = in.read()) > -1) {
										buffers.append((char)ch);
										if (buffers.toString().indexOf("SSSS\r\n")>0) {
											SubStr=buffers.toString().substring(0,buffers.toString().length()-2);
											String[] arrayField=SubStr.toString().split(";");  //來源資料  
											RepDataPan repDataPan = new RepDataPan(); 

											// Each record needs at least 33 ";" fields; fewer
											// throws an index exception that none of these catches
											// handle.
											repDataPan.iPic = arrayField[11];
											repDataPan.iGoods = arrayField[18];
											repDataPan.iName = arrayField[9]+"/"+arrayField[10];
											repDataPan.iCountry = "單價:"+arrayField[12];
											repDataPan.iNumber = "補價:"+arrayField[15];
											repDataPan.iImpo = "應盤"+arrayField[27]+"/"+arrayField[28];
											repDataPan.iMoney = "已盤:"+arrayField[29]+"/"+arrayField[30];
											repDataPan.iCompany = "盤差:"+arrayField[31]+"/"+arrayField[32];

											repDataPan.iFormdate = arrayField[9];
											repDataPan.iFormno = arrayField[19];
											repDataPan.iUnit2 = arrayField[16];

											mAdapter.mList.add(repDataPan);
											buffers.delete(0, buffers.toString().length());
										}
									}//End of while
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// The finally below still runs after this return.
								return;
							} finally {
								nCondition = 3;
								setCondition();
								mAdapter.notifyDataSetChanged();
							}
						});
						break; 
					}//(Hresult.indexOf("getdetail")>0) { 	 
					if (Hresult.indexOf(";SETPAGE")>0) {
						Log.i("DOWNLOAD_7", "取得本期的請款"+Hresult);
						qadff(Hresult,0);
						break;
					}
					if (Hresult.indexOf("pandel_ok")>0) {
						// goDelQhead is skipped only when mFormno equals "FORMNO", ignoring case.
						if (!mFormno.equalsIgnoreCase("FORMNO")) {
							goDelQhead(mFormno);
						}
						break;
					}
					if (Hresult.indexOf("getpanedok")>0) {
						Log.i("DOWNLOAD_5", "取得SERVER一份已過帳qpndnf資料,轉存入LOCAL"+Hresult); 
						String FileH = SD_PATH+Utilis.getIni(QpandnF.this,"SYS","YEAR",7)+ File.separator + "AA0_"+bankn+"_Qpandndetail.csv";
						File localFileH = new File(FileH);
						String serverFileH=FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
						DBCloud.ftpDownloadAndSaveFile(QpandnF.this,importStr[0],21,importStr[3],importStr[4],serverFileH,localFileH, success -> {
							try {  
								if (success && localFileH.exists()) { 		//存在,將其資料INSERT TO qpandn
									String[] puts={"PNDNFKIND","PNDNPKIND","PNDNCKIND","PNDNSTATE","ID","USER",
											"USERNAME","PNDNADAY","PNDNBDAY","GOODSNO","GOODSNAME","PIC",
											"UNITPRICE","DISCOUNT","ACOST","EXPRICE","DATA","DATA0",
											"PNDNDD","DEPTSNO","PARTSNO",
											"LASTSTKN","LASTSTKM","AINN","AINM","ASTN","ASTM",
											"ASTKN","ASTKM","APANN","APANM","ADEFN","ADEFM",
											"CDT","APIN","SDT","BANKNAME",
											"TR"
									};

									File fileQmtrio = new File(mDBPath);
									SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);
									String encodout = "UTF8";
									StringBuffer buffers = new StringBuffer();
									FileInputStream fis = new FileInputStream(localFileH);
									InputStreamReader isr = new InputStreamReader(fis,encodout);
									Reader in = new BufferedReader(isr); int ch;
									pdb.beginTransaction();
									try {
										while ((ch = in.read()) > -1) {
											buffers.append((char)ch);
											if (buffers.toString().indexOf("SSSS\r\n")>0) {
												String Fields=buffers.toString().substring(0,buffers.toString().length()-2);
												String[] arrayField=Fields.toString().split(";");  //來源資料  
												// 照片路徑換成本機的外部儲存路徑
												if (arrayField[11].indexOf("/zenlelio/")>0) 
													arrayField[11] = arrayField[11].replace(arrayField[11].substring(0,arrayField[11].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
												// Index 3 is PNDNSTATE, so each copied row is stored
												// with state "0" whatever the server sent.
												arrayField[3]="0";

												ContentValues value = new ContentValues();
												for (int ii=0; ii<puts.length;ii++) {
													value.put(puts[ii],arrayField[ii]);
												}
												pdb.insert("qpandn",null,value); //將資料存入Sqlite DB
												buffers.delete(0, buffers.toString().length());
											}
										}//End of While

										in.close();
										pdb.setTransactionSuccessful();//important
									} finally {
										pdb.endTransaction();
										pdb.close();
										// This runs in the finally, so the header is deleted even
										// when the inserts were rolled back.
										if (!mFormno.equalsIgnoreCase("FORMNO")) {
											goDelQhead(mFormno);
										}

										// Waits 3000 ms before goCloud(8), blocking whichever
										// thread runs this callback.
										SystemClock.sleep(3000);
										goCloud(8);
										// mState[1] is empty, so the title then carries no state
										// suffix.
										nState = 1;
										nCondition = 2; 	//	條件
										setCondition();

										getGroupData(QpandnF.this, "", nState,null,null);
										mAdapter.notifyDataSetChanged();
									}
								}
							} catch (Exception e) {
								Log.i("DB","DB_DIR_Exception:_1 "+e.toString());
								return;
							} 
						});
						break; 
					}//(Hresult.indexOf("getpanedok")>0)
				}
				break;
			}
		};
	};
}
