package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DBCloud {
	public static class sendPostRunnableQC implements Runnable {
		// 物件變數
		int work = 0;
		Context context;
		String[] bfstrs; // 要回傳的msg資料陣列
		String tableName=null;
		String[] bfstrFs; // 要回傳的msg資料陣列

		Handler mHandlerQC = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String Hresult = null;
				switch (msg.what) {
				case 1:
					if (msg.obj instanceof String) {
						Hresult = (String) msg.obj;

					}
					if (Hresult != null) {
						String mBankn = Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2);
						if ((work > 0 && work <= 8) || work == 69) {
							// 更新和新增完成
							if (Hresult.indexOf(tableName) > 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								Cursor cs = db.rawQuery("select * from " + tableName, null);
								ContentValues value = new ContentValues();
								if (Hresult.indexOf("new_") >= 0) {
									bfstrs[1] = Hresult.substring(Hresult.lastIndexOf("_") + 4);
								}
								for (int xx = 1; xx <= cs.getColumnCount(); xx++) {
									value.put(bfstrFs[xx], bfstrs[xx]);
								}
								if (Hresult.indexOf("new_") >= 0) {// new_檔名
									if (db.insert(tableName, null, value) > 0) {
										Toast.makeText(context, "新增資料成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, "新增資料失敗", Toast.LENGTH_SHORT).show();
									}
								} else if (Hresult.indexOf("edit") >= 0) {
									String[] args = { bfstrs[1] };
									int success = db.update(tableName, value, "_ID=?", args);
									if (success > 0) {
										Toast.makeText(context, "修改資料成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, "修改資料失敗", Toast.LENGTH_SHORT).show();
									}
								}
								cs.close();
								db.close();
							}

						} else if (work == 10) {
							// 無後續處理
						} else if (work == 13) {								
							//確定SW伺服器位置
							if (Hresult.toString().indexOf("/")>0) {	
								Utilis.putIni(context, "INIH", "SW_REPLUS", Hresult.toString(),8);										
							}

						} else if (work == 9) {
							// 更新 hikey 完成
							if (Hresult.indexOf("update_hi_") >= 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								db.execSQL("delete from qhead where TR='Y2'");
								db.close();
								db = Utilis.getDB(context);
								db.execSQL("update qhead set TR='Y0' where (TR <>'Y0' or TR IS NULL) and (ISCONFIRM='Y' or ISCHECK='Y') ");
								db.close();
							}
						} else if (work == 17) {
							// 更新 QFACT 完成
							if (Hresult.indexOf("new_qfact_") >= 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								db.execSQL("delete from qfact where `STATE` = '2'");
								db.close();
								db = Utilis.getDB(context);
								db.execSQL("update qfact set `STATE`='0' where ((`STATE` NOT LIKE '0') or (`STATE` IS NULL))");
								db.close();
							}
						} else if (work == 19) {
							// 更新 QCUST 完成
							if (Hresult.indexOf("new_qcust_") >= 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								db.execSQL("delete from qcust where `STATE` = '2'");
								db.close();
								db = Utilis.getDB(context);
								db.execSQL("update qcust set `STATE`='0' where ((`STATE` NOT LIKE '0') or (`STATE` IS NULL))");
								db.close();
							}
						} else if (work == 11) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("zenlelio_qdetail_auto_") >= 0) {
								String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "zenlelio_qdetail_auto_"
										+ Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2) + ".csv";
								String ServerT=  Hresult.substring(Hresult.indexOf("zenlelio_qdetail_auto_") + 21);
								File localFile = new File(AutoFile);
								String serverFile = AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFile,
										localFile, success -> {
											// 處理下載完成後的邏輯
											try {		
												if(!success){return;};
												if (localFile.exists()) {
													SQLiteDatabase db1 = Utilis.getDB(context);
													String encodout="UTF8";
													StringBuffer buffers = new StringBuffer();
													StringBuffer ftpPic = new StringBuffer();
													FileInputStream  fis=new FileInputStream(localFile);
													InputStreamReader isr = new InputStreamReader(fis, encodout);
													Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i1;
														while ((i1 = in.read()) > -1) {
															buffers.append((char) i1);
															// 每筆資料以 SSSS\r\n 結尾
															if (buffers.toString().indexOf("SSSS\r\n") > 0) {
																String fields1 = buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField = fields1.toString().split(";");
																if (arrayField.length == 45) {
																	Cursor cs1 = db1.rawQuery("select * from qdetail where  BATCH=?  and GOODSNO=?",
																			new String[] { arrayField[11], arrayField[5] });
																	cs1.getCount();
																	ContentValues valueF = new ContentValues();
																	if (arrayField[25].indexOf("/zenlelio/") > 0) {
																		arrayField[25]=arrayField[25].replace(arrayField[25].substring(0,arrayField[25].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																		String picServerFile =arrayField[25].replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
																		if(ftpPic.toString().indexOf("\r\n"+picServerFile.substring(14)+"\r\n")<0)
																			ftpPic.append(picServerFile.substring(14)+"\r\n");
																	}
																	if (arrayField[26].indexOf("/zenlelio/") > 0) {
																		arrayField[26]=arrayField[26].replace(arrayField[26].substring(0,arrayField[26].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																		String picServerFile =arrayField[26].replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
																		if(ftpPic.toString().indexOf("\r\n"+picServerFile.substring(14)+"\r\n")<0)
																			ftpPic.append(picServerFile.substring(14)+"\r\n");
																	}
																	for (int ij = 2; ij < arrayField.length - 1; ij++) {
																		valueF.put(cs1.getColumnName(ij), arrayField[ij]);
																	}
																	if (cs1.getCount() > 0) {
																		String[] args = { arrayField[11]+"", arrayField[5]+"" };
																		db1.update("qdetail", valueF, "BATCH=? and GOODSNO=?", args);
																		db1.execSQL("update qitems set P0=?,P1=?, P2=?,P3=?,P4=?,P5=?,SOURCENO=?,GOODSNAME=?,UNIT2=?,COLORS=?,SIZES=? where GOODSNO=?",
																				new Object[] { arrayField[15], arrayField[16], arrayField[17], arrayField[18],
																						arrayField[19], arrayField[20], arrayField[4], arrayField[7],
																						arrayField[29], arrayField[30], arrayField[31], arrayField[5] });
																	} else {
																		db1.insert("qdetail", null, valueF);																				
																	}
																	cs1.close();
																}
																buffers.delete(0, buffers.toString().length());
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e1) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
													db1.close();
													if (ftpPic.toString().length() > 0) {
														aa0_aa1_auto_pic_n(context,ftpPic.toString());																
													} 
												}
												Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 1);
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
										});
							}
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  2);
						} else if (work == 12) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("aa0aa1_hi_") >= 0) {
								String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
										+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]
										+ "_QHEAD.csv";
								String ServerT=  Hresult.substring(Hresult.indexOf("aa0aa1_hi_") + 10).trim();
								
								File localFileH = new File(FileH);
								String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFileH,
										localFileH, success -> {
											// 處理下載完成後的邏輯
											SQLiteDatabase db1 = Utilis.getDB(context);
											try {		
												if (success && localFileH.exists()) {
													StringBuffer buffers = new StringBuffer();															
													String encodout="UTF8"; 
													String[] colNames = new String[]{"TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK", "ISLIST"
															, "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO", "ORDCASH", "ORDCARD", "CASH", "CARD", "ATOT"
															, "ORDDATE", "FINEDATE", "ASUM", "BSUM", "BILLRATE", "COSTS", "TURESUM", "DISMONEY", "BANKNO", "BANKNAME", "ATM"
															, "ATMDATE", "TRCASH", "PS", "PS1", "PS2"};	
											 		FileInputStream  fis=new FileInputStream(localFileH);
											 		InputStreamReader isr = new InputStreamReader(fis, encodout);
											 		Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 SSSS\r\n 結尾
															if (buffers.toString().indexOf("SSSS\r\n") > 0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==38) {																				  
																	db1.execSQL("delete from qhead where FORMNO=?", new Object[] { arrayField[3] });
																	db1.execSQL("delete from qitems where FORMNO=?", new Object[] { arrayField[3] });
																	ContentValues valueF = new ContentValues();
																	// 只有沒刪除的才加入
																	if (!arrayField[0].equalsIgnoreCase("Y2")) {
																		arrayField[0] = "Y0";
																		for (int ij = 0; ij < arrayField.length - 1; ij++) {
																			if (arrayField[ij] == null || arrayField[ij].equalsIgnoreCase("NULL") || arrayField[ij].equalsIgnoreCase("nu")) {
																				arrayField[ij] = "0";
																			}
																			valueF.put(colNames[ij], arrayField[ij]);
																		}	
																		db1.insert("qhead", null, valueF);
																	}
																}
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
											finally {
												db1.close();
											}												
										});
								
								String FileI = Environment.getExternalStorageDirectory().getAbsolutePath()
											+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]
													+ "_QITEMS.csv";

								File localFileI = new File(FileI);
								String serverFileI = FileI.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");

								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFileI,
										localFileI, success -> {
											// 處理下載完成後的邏輯
											SQLiteDatabase db1 = Utilis.getDB(context);
											Boolean ItemsCheck=true;
											try {		
												if (success && localFileI.exists()) {
													StringBuffer buffers = new StringBuffer();															
													String encodout="UTF8"; 
													String[] colNames = new String[]{"TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK"
													, "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO", "GOODSNO", "GOODSNOS", "SOURCENO", "UNIT1", "UNIT2"
													, "UNIT", "UNITPRICE", "DISCOUNT", "ACOST", "RATE", "RATEPRICE", "REALSUM", "SUBPRICE", "P0", "P1"
													, "P2", "P3", "P4", "P5", "COLOR", "SIZE", "ORDDATE", "FINEDATE", "BATCH"
													, "SUPPLY", "GOODSTYPE", "GOODSNAME", "COLORS", "SIZES", "UNIT10", "UNIT20", "UNIT30", "UNIT40"
													, "PIC", "PS", "SEASON", "COUNTRY", "YEAR"};	
											 		FileInputStream  fis=new FileInputStream(localFileI);
											 		InputStreamReader isr = new InputStreamReader(fis, encodout);
											 		Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 SSSS\r\n 結尾
															if (buffers.toString().indexOf("SSSS\r\n") > 0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==54) {
																	ContentValues valueF = new ContentValues();
																	if (arrayField[48].indexOf("/zenlelio/") > 0) {
																		arrayField[48]=arrayField[48].replace(arrayField[48].substring(0,arrayField[48].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																	}
																	for (int ij = 1; ij < arrayField.length - 1; ij++) {
																		if (arrayField[ij] == null || arrayField[ij].equalsIgnoreCase("NULL") || arrayField[ij].equalsIgnoreCase("nu")) {
																			arrayField[ij] = "0";
																		}
																		valueF.put(colNames[ij], arrayField[ij]);
																	}
																	db1.insert("qitems", null, valueF);
																}
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
												ItemsCheck=false;
											}
											finally {
												db1.close();
												if(ItemsCheck && success) {
													Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 0 + 3);
												}													
											}
										});

							}

							Utilis.putIni(context, "SYS", "SEASON", Tnow,  4);
						}else if (work == 50) {
							if (Hresult.indexOf("aa0aa1_hi_") >= 0) {
								String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
										+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]+ "_QHEAD_ORNY.csv";
								File localFileH = new File(FileH);
								String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFileH,
										localFileH, success -> {
											// 處理下載完成後的邏輯
											SQLiteDatabase db1 = Utilis.getDB(context);
											try {		
												if (success && localFileH.exists()) {
													StringBuffer buffers = new StringBuffer();															
													String encodout="UTF8"; 
													String[] colNames = new String[]{"TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK", "ISLIST"
															, "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO", "ORDCASH", "ORDCARD", "CASH", "CARD", "ATOT"
															, "ORDDATE", "FINEDATE", "ASUM", "BSUM", "BILLRATE", "COSTS", "TURESUM", "DISMONEY", "BANKNO", "BANKNAME", "ATM"
															, "ATMDATE", "TRCASH", "PS", "PS1", "PS2"};	
											 		FileInputStream  fis=new FileInputStream(localFileH);
											 		InputStreamReader isr = new InputStreamReader(fis, encodout);
											 		Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														String SQL ="delete from qhead where ISCHECK='Y'";										 															
														if (bfstrs[5].equalsIgnoreCase("0")) 
															SQL +=" and ISCONFIRM='R'";
														else if (bfstrs[5].equalsIgnoreCase("1"))
															SQL +=" and (ISCONFIRM='N' or ISCONFIRM='O')";
														else
															SQL +=" and (ISCONFIRM='N' or ISCONFIRM='O' or ISCONFIRM='R')";
														if (!bfstrs[2].equalsIgnoreCase(bfstrs[3])) 
															SQL +=" and DEPTNO='"+bfstrs[2]+"'";										 										
														if (bfstrs[4].length()>0) 
															SQL +=" and FORMNO='"+bfstrs[4]+"'";
														db1.execSQL(SQL);												  
														SQL=SQL.replace("qhead", "qitems");
														db1.execSQL(SQL);
														
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 SSSS\r\n 結尾
															if (buffers.toString().indexOf("SSSS\r\n") > 0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);			
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==38) {																				  
																	ContentValues valueF = new ContentValues();
																	arrayField[0] = "Y0";
																	for (int ij = 0; ij < arrayField.length - 1; ij++) {
																		if (arrayField[ij] == null || arrayField[ij].equalsIgnoreCase("NULL") || arrayField[ij].equalsIgnoreCase("nu")) {
																			arrayField[ij] = "0";
																		}
																		valueF.put(colNames[ij], arrayField[ij]);
																	}	
																	db1.insert("qhead", null, valueF);
																} 																	
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
											finally {
												db1.close();
											}												
										});
								
								String FileI = Environment.getExternalStorageDirectory().getAbsolutePath()
											+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]+ "_QITEMS_ORNY.csv";

								File localFileI = new File(FileI);
								String serverFileI = FileI.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");

								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFileI,
										localFileI, success -> {
											// 處理下載完成後的邏輯
											SQLiteDatabase db1 = Utilis.getDB(context);
											try {		
												if (success && localFileI.exists()) {
													StringBuffer buffers = new StringBuffer();															
													String encodout="UTF8"; 
													String[] colNames = new String[]{"TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME", "ISCONFIRM", "ISCHECK"
													, "EMPID", "EMPNAME", "USER", "USERNAME", "TRADETYPE", "DEPTNO", "GOODSNO", "GOODSNOS", "SOURCENO", "UNIT1", "UNIT2"
													, "UNIT", "UNITPRICE", "DISCOUNT", "ACOST", "RATE", "RATEPRICE", "REALSUM", "SUBPRICE", "P0", "P1"
													, "P2", "P3", "P4", "P5", "COLOR", "SIZE", "ORDDATE", "FINEDATE", "BATCH"
													, "SUPPLY", "GOODSTYPE", "GOODSNAME", "COLORS", "SIZES", "UNIT10", "UNIT20", "UNIT30", "UNIT40"
													, "PIC", "PS", "SEASON", "COUNTRY", "YEAR"};	
											 		FileInputStream  fis=new FileInputStream(localFileI);
											 		InputStreamReader isr = new InputStreamReader(fis, encodout);
											 		Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 SSSS\r\n 結尾
															if (buffers.toString().indexOf("SSSS\r\n") > 0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==54) {
																	ContentValues valueF = new ContentValues();
																	if (arrayField[48].indexOf("/zenlelio/") > 0) {
																		arrayField[48]=arrayField[48].replace(arrayField[48].substring(0,arrayField[48].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																	}
																	for (int ij = 1; ij < arrayField.length - 1; ij++) {
																		if (arrayField[ij] == null || arrayField[ij].equalsIgnoreCase("NULL") || arrayField[ij].equalsIgnoreCase("nu")) {
																			arrayField[ij] = "0";
																		}
																		valueF.put(colNames[ij], arrayField[ij]);
																	}
																	db1.insert("qitems", null, valueF);
																}
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
														String mTitle="預購";
														if (bfstrs[5].equalsIgnoreCase("0"))
															mTitle="留貨";
														Toast.makeText(context,"所有"+mTitle+" 與 雲端資料 維護成功 !!!", Toast.LENGTH_SHORT).show();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
											finally {
												db1.close();
											}
										});

							}									
						
							break;
						}
						else if (work == 15) {
							// 更新 QMACC 完成
							if (Hresult.indexOf("update_qmacc_") >= 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								db.execSQL("delete from qmacc where TR='Y2'");
								db.close();
								db = Utilis.getDB(context);
								db.execSQL("update qmacc set TR='Y0' where TR <>'Y0' or TR IS NULL ");
								db.close();
							}
						} else if (work == 14) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("aa0aa1_qmacc_") >= 0) {
								String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
										+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]
												+ "_QMACC.csv";
								
								String ServerT=  Hresult.substring(Hresult.indexOf("aa0aa1_qmacc_") + 13).trim();
							
								File localFileH = new File(FileH);
								String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFileH,
										localFileH, success -> {
											// 處理下載完成後的邏輯
											SQLiteDatabase db1 = Utilis.getDB(context);
											Boolean MaccCheck=true;
											try {		
												if (success && localFileH.exists()) {
													StringBuffer buffers = new StringBuffer();															
													String encodout="UTF8"; 
													String[] colNames = new String[]{"TR", "ID", "QKIND", "FORMNO", "FORMDATE", "CTIME", "UTIME", "ISCONFIRM", "QATYPE"
															, "QNOM", "QNOI", "PS", "MOUT", "MINTO", "MBEFORE", "MBALANCE", "MBETWEEN", "MAFTER", "DEPTNO"
															, "DEPTNAME", "DEVISE", "ATMNO", "ATMNAME", "ATMDATE", "EMPID", "EMPNAME", "PIC","BANKNAME"}; 	
											 		FileInputStream  fis=new FileInputStream(localFileH);
											 		InputStreamReader isr = new InputStreamReader(fis, encodout);
											 		Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 SSSS\r\n 結尾
															if (buffers.toString().indexOf("SSSS\r\n") > 0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==29) {
																	db1.execSQL("delete from qmacc where DEPTNO=? and FORMDATE=? and CTIME=?",
																			new Object[] { arrayField[18], arrayField[4], arrayField[5] });
																	ContentValues valueF = new ContentValues();
																	// TR 為 Y2 者不再加入
																	if (arrayField[0] == null || arrayField[0].equalsIgnoreCase("NULL") || !arrayField[0].equalsIgnoreCase("Y2")) {
																		arrayField[0] = "Y0";
																		for (int ij = 0; ij < arrayField.length - 1; ij++) {
																			if (arrayField[ij] == null || arrayField[ij].equalsIgnoreCase("NULL")) {
																				arrayField[ij] = "0";																					
																			}
																			if (arrayField[26].indexOf("/zenlelio/") > 0) {
																				arrayField[26]=arrayField[26].replace(arrayField[26].substring(0,arrayField[26].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());																																								
																				File picLocalFile = new File(arrayField[26]);
																				String picServerFile = arrayField[26].replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
																				ftpDownloadAndSaveFile(context,
																						Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
																						21,
																						Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
																						Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
																						picServerFile,
																						picLocalFile, picSuccess -> {});
																			}
																			valueF.put(colNames[ij], arrayField[ij]);
																		}
																		db1.insert("qmacc", null, valueF);
																	}
																}
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
												MaccCheck=false;
											}
											finally {
												db1.close();
												if(MaccCheck && success) {
													Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 0 + 2);														
												}
											}												
										});
							}
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  6);
						} else if (work == 21) {

							if (Hresult.indexOf("aa0aa1_dn_hi_") >= 0) {
								String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
										+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]
												+ "_DN_QHEAD.csv";
								File localFileH = new File(FileH);
								String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFileH,
										localFileH, success -> {
											// 處理下載完成後的邏輯
											SQLiteDatabase db1 = Utilis.getDB(context);
											try {		
												if(!success){return;};
												if (localFileH.exists()) {
													String SQL;
													String query_rs;														
													boolean isSpcUser=bfstrs[2].equalsIgnoreCase(bfstrs[3]);
													if (isSpcUser) {
														if (!bfstrs[5].equalsIgnoreCase("1")) {
															query_rs="SELECT FORMNO FROM qhead WHERE (FORMDATE>='"+bfstrs[6]+"' and FORMDATE<='"+bfstrs[7]+"' ) and (BANKNAME <> '"+ bfstrs[1]+ "') "		    	            		   
																+ "and ((ISCONFIRM='Y') or (ISCHECK='Y' and (DEPTNO='"+bfstrs[2]+"' or ISCONFIRM='N')))";
															SQL="delete FROM qhead WHERE (FORMDATE>='"+bfstrs[6]+"' and FORMDATE<='"+bfstrs[7]+"' ) and (BANKNAME <> '"+ bfstrs[1]+ "') "		    	            		   
																+ "and ((ISCONFIRM='Y') or (ISCHECK='Y' and (DEPTNO='"+bfstrs[2]+"' or ISCONFIRM='N')))";
														} else {
															query_rs="SELECT FORMNO FROM qhead WHERE (FORMDATE>='"+bfstrs[6]+"' and FORMDATE<='"+bfstrs[7]+"' ) and (BANKNAME <> '"+ bfstrs[1]+ "') "		    		            		   
																+ "and ((ISCONFIRM='Y' and QKIND<>'31' and QKIND<>'41') or (ISCHECK='Y' and DEPTNO='"+bfstrs[2]+"'))";
															SQL="delete FROM qhead WHERE (FORMDATE>='"+bfstrs[6]+"' and FORMDATE<='"+bfstrs[7]+"' ) and (BANKNAME <> '"+ bfstrs[1]+ "') "		    		            		   
																+ "and ((ISCONFIRM='Y' and QKIND<>'31' and QKIND<>'41') or (ISCHECK='Y' and DEPTNO='"+bfstrs[2]+"'))";
														}
													} else {
														query_rs="SELECT FORMNO FROM qhead WHERE (FORMDATE>='"+bfstrs[6]+"' and FORMDATE<='"+bfstrs[7]+"' ) "
															+ "and (((QKIND='20' and USER='"+bfstrs[2]+"') or (QKIND ='21' and (DEPTNO='"+bfstrs[2]+"' or USER='"+bfstrs[2]+"')) or ((QKIND='31' or QKIND ='41') and DEPTNO='"+bfstrs[2]+"'))) and (BANKNAME <> '"+ bfstrs[1]+ "')";
														SQL="delete  FROM qhead WHERE (FORMDATE>='"+bfstrs[6]+"' and FORMDATE<='"+bfstrs[7]+"' ) "
															+ "and (((QKIND='20' and USER='"+bfstrs[2]+"') or (QKIND ='21' and (DEPTNO='"+bfstrs[2]+"' or USER='"+bfstrs[2]+"')) or ((QKIND='31' or QKIND ='41') and DEPTNO='"+bfstrs[2]+"'))) and (BANKNAME <> '"+ bfstrs[1]+ "')";
													}
													
													Cursor csh = db1.rawQuery(query_rs, null);
													if (csh.getCount()>0) {
														StringBuffer placeholders = new StringBuffer();
														StringBuffer aDelete = new StringBuffer();							
														csh.moveToFirst();
														
														// 每 100 筆一批刪除對應的 qitems
														for(int s=0;s<csh.getCount();s++){
															placeholders.append("? ,");
															aDelete.append(csh.getString(0)+",");
															if(s%100==0 || s==csh.getCount()-1){											 				
																String[] flgA = aDelete.toString().substring(0,aDelete.toString().length()-1).split(",");
																String where = "FORMNO  IN (" +  placeholders.toString().substring(0,placeholders.toString().length()-1) +")";
																db1.delete("qitems", where,  flgA);
																
																if(s%500==0){
																	Toast.makeText(context,"已進行準備進度:約"+s+"筆", Toast.LENGTH_LONG).show();	
																}
																placeholders.delete(0, placeholders.toString().length());
																aDelete.delete(0, aDelete.toString().length());
															}
															csh.moveToNext();
														}
														db1.execSQL(SQL);
													} 
													csh.close();
													String encodout="UTF8"; 
													StringBuffer buffers = new StringBuffer();															
													String insertH =" insert into qhead  (TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,ISLIST,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,ORDCASH,ORDCARD,CASH,CARD,ATOT,ORDDATE,FINEDATE,ASUM,BSUM,BILLRATE,COSTS,TURESUM,DISMONEY,BANKNO,BANKNAME,ATM,ATMDATE,TRCASH,PS,PS1,PS2 ) values "; 
											 		FileInputStream  fis=new FileInputStream(localFileH);
											 		InputStreamReader isr = new InputStreamReader(fis, encodout);
											 		Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆 qhead 值以 ), 結尾
															if (buffers.toString().indexOf("),")>0) {
																String ValueH=buffers.toString().substring(0, buffers.toString().indexOf("),")+1);
																if (ValueH.length() > 0) {
																	execInsertValues(db1, insertH, ValueH);
																} 
																buffers.delete(0, buffers.toString().length());
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
												}
												//下載MASTER完成再繼續下載Qitems
												String FileI1 = Environment.getExternalStorageDirectory().getAbsolutePath()
														+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]
																+ "_DN_QITEMS.csv";
												File localFileI1 = new File(FileI1);								
												String serverFileI1 = FileI1.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");							
												ftpDownloadAndSaveFile(context,
														Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
														21,
														Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
														Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
														serverFileI1,
														localFileI1, successI -> {
															try {	
																if (!successI || !localFileI1.exists()) {return;}
																String encodoutI="UTF8"; 
																StringBuffer buffersI = new StringBuffer();															
																String insertI =" insert into qitems  (TR,ID,QKIND,FORMNO,HANDNO,FORMDATE,CREATEDATETIME,ISCONFIRM,ISCHECK,EMPID,EMPNAME,USER,USERNAME,TRADETYPE,DEPTNO,GOODSNO,GOODSNOS,SOURCENO,UNIT1,UNIT2,UNIT,UNITPRICE,DISCOUNT,ACOST,RATE,RATEPRICE,REALSUM,SUBPRICE,P0,P1,P2,P3,P4,P5,COLOR,SIZE,ORDDATE,FINEDATE,BATCH,SUPPLY,GOODSTYPE,GOODSNAME,COLORS,SIZES,UNIT10,UNIT20,UNIT30,UNIT40,PIC,PS,SEASON,COUNTRY,YEAR ) values "; 
														 		FileInputStream  fisI=new FileInputStream(localFileI1);
														 		InputStreamReader isrI = new InputStreamReader(fisI, encodoutI);
														 		Reader inI=new BufferedReader(isrI);
																int MSUM =0;
																db1.beginTransaction();
																try {
																	int chI;
																	while ((chI = inI.read()) > -1) {
																		buffersI.append((char) chI);
																		// 每筆 qitems 值以 '), 結尾
																		if (buffersI.toString().indexOf("'),")>0) {
																			String ValueI=buffersI.toString().substring(0, buffersI.toString().indexOf("'),")+2);
																			if (ValueI.length() > 0) {
																				String[] Clm=ValueI.split("','");
																				if (Clm[48].indexOf("/zenlelio/") > 0) {
																					Clm[48]=Clm[48].replace(Clm[48].substring(1,Clm[48].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																				}				
																				ValueI=Clm[0];
																				for (int ij = 1; ij < Clm.length; ij++) {													
																					ValueI+="','"+Clm[ij];												
																				}
																				execInsertValues(db1, insertI, ValueI);
																				MSUM++;
																				if(MSUM % 500 ==0){
																					Toast.makeText(context,"已完成進度:約"+MSUM+"筆", Toast.LENGTH_LONG).show();
																				}
																			} 
																			buffersI.delete(0, buffersI.toString().length());
																		}
																	}
																	inI.close();
																	db1.setTransactionSuccessful();
																} catch (Exception e) {
																	// 讀取錯誤時略過其餘資料
																} finally {
																	db1.endTransaction();
																}
															} catch (Exception e1) {
																Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
															}
														});
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
											finally {
												db1.close();
												Toast.makeText(context,"已完成所有下載雲端同步", Toast.LENGTH_LONG).show();
											}
										});							
							}
						} else if (work == 18) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("aa0_qfact") >= 0) {
								String mFile="aa0_" + mBankn + "_qfact.csv";
								
								String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 6 + 0) + File.separator + mFile;
								String ServerT=  Hresult.substring(Hresult.indexOf("aa0_qfact_") + 10);
								
								File localFile = new File(AutoFile);
								String serverFile = AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFile,
										localFile, success -> {
											// 處理下載完成後的邏輯
											try {		
												if(!success){return;};
												Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 0 + 6);
												if (localFile.exists()) {
													SQLiteDatabase db1 = Utilis.getDB(context);
													String encodout="UTF8"; 
													StringBuffer buffers = new StringBuffer();															
													Cursor cs1 = null;
													FileInputStream  fis=new FileInputStream(localFile);
													InputStreamReader isr = new InputStreamReader(fis, encodout);
													Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 \r\n 結尾
															if (buffers.toString().indexOf("\r\n")>0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==22) {
																	if (arrayField[18].equalsIgnoreCase("2")) {
																		db1.execSQL("delete from qfact where FACTNO=?", new Object[] { arrayField[1] });																				
																	} else {
																		cs1 = db1.rawQuery("select * from qfact where FACTNO=?", new String[] { arrayField[1] });										
																		if (cs1.getCount() > 0) {
																			db1.execSQL("delete from qfact where FACTNO=?", new Object[] { arrayField[1] });
																		} 	
																		ContentValues valueF = new ContentValues();																			
																		if (arrayField[19].indexOf("/zenlelio/") > 0) {
																			arrayField[19]=arrayField[19].replace(arrayField[19].substring(0,arrayField[19].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																			File picLocalFile = new File(arrayField[19]);
																			String picServerFile = arrayField[19].replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
																			ftpDownloadAndSaveFile(context,
																					Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
																					21,
																					Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
																					Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
																					picServerFile,
																					picLocalFile, picSuccess -> {});
																		}
																		arrayField[18]="0";
																		for (int ij = 1; ij < arrayField.length; ij++) {
																			valueF.put(cs1.getColumnName(ij), arrayField[ij]);
																		}
																		db1.insert("qfact", null, valueF);
																	}
																}
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
													if (cs1 != null) {
														cs1.close();
													}
													db1.close();
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
										});
							}
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  6);
						} else if (work == 20) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("aa0_qcust") >= 0) {
								String mFile="aa0_" + mBankn + "_qcust.csv";
								
								String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 6 + 0) + File.separator + mFile;
								String ServerT=  Hresult.substring(Hresult.indexOf("aa0_qcust_") + 10);
								
								File localFile = new File(AutoFile);
								String serverFile = AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								ftpDownloadAndSaveFile(context,
										Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
										21,
										Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
										Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
										serverFile,
										localFile, success -> {
											// 處理下載完成後的邏輯
											try {		
												if(!success){return;};
												Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 0 + 7);
												if (localFile.exists()) {
													SQLiteDatabase db1 = Utilis.getDB(context);
													Cursor cs1 = null;
													String encodout="UTF8"; 
													StringBuffer buffers = new StringBuffer();															
													FileInputStream  fis=new FileInputStream(localFile);
													InputStreamReader isr = new InputStreamReader(fis, encodout);
													Reader in=new BufferedReader(isr);
													db1.beginTransaction();
													try {
														int i;
														while ((i = in.read()) > -1) {
															buffers.append((char) i);
															// 每筆資料以 \r\n 結尾
															if (buffers.toString().indexOf("\r\n")>0) {
																String fields1=buffers.toString().substring(0, buffers.toString().length() - 2);
																String[] arrayField=fields1.toString().split(";");
																if (arrayField.length==33) {
																	if (!arrayField[19].equalsIgnoreCase("2")) {
																		cs1 = db1.rawQuery("select * from qcust where CUSTNO=?", new String[] { arrayField[2] });
																		if (cs1.getCount() > 0) {
																			db1.execSQL("delete from qcust where CUSTNO=?", new Object[] { arrayField[2] });
																		} 	
																		ContentValues valueF = new ContentValues();	
																		if (arrayField[20].indexOf("/zenlelio/") > 0) {
																			arrayField[20]=arrayField[20].replace(arrayField[20].substring(0,arrayField[20].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																			File picLocalFile = new File(arrayField[20]);
																			String picServerFile = arrayField[20].replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
																			ftpDownloadAndSaveFile(context,
																					Utilis.getIni(context, "SYS", "IMPORT", 1 + 0),
																					21,
																					Utilis.getIni(context, "SYS", "IMPORT", 4 + 0),
																					Utilis.getIni(context, "SYS", "IMPORT", 5 + 0),
																					picServerFile,
																					picLocalFile, picSuccess -> {});
																		}
																		arrayField[19]="0";
																		for (int ij = 1; ij < arrayField.length; ij++) {
																			valueF.put(cs1.getColumnName(ij), arrayField[ij]);
																		}
																		db1.insert("qcust", null, valueF);
																	} else {
																		db1.execSQL("delete from qcust where CUSTNO=?", new Object[] { arrayField[2] });
																	}
																}
																buffers.delete(0, buffers.toString().length());													
															}
														}
														in.close();
														db1.setTransactionSuccessful();
													} catch (Exception e) {
														// 讀取錯誤時略過其餘資料
													} finally {
														db1.endTransaction();
													}
													if (cs1 != null) {
														cs1.close();
													}
													db1.close();
												}
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
										});
							}
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  8);
						} else if (work == 22) {
							if (Hresult.indexOf("OK") >= 0) {
								Toast.makeText(context,"已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, Hresult + "傳送失敗", Toast.LENGTH_LONG).show();
							}
						}
						else if (work == 24) {
							if (Hresult.indexOf("update_pan_") >= 0) {
								Toast.makeText(context,"已成功傳送雲端!!", Toast.LENGTH_LONG).show();
								String mDBPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
										+ "zenlelio" + "/data/" + "20123/qmtrio.sdb";
								SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);

								StringBuffer SQLb = new StringBuffer();																						
								SQLb.append("delete from qpandn where TR='Y1' ");
								SQLb.append(" and PNDNSTATE='" +  2 + "' ");
								mdb.execSQL(SQLb.toString());	
								mdb.close();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};

		// 將 (v1,v2,...) 形式的值逐一解析後以參數方式寫入
		private static void execInsertValues(SQLiteDatabase db, String insertPrefix, String tuple) {
			int start = tuple.indexOf('(');
			int end = tuple.lastIndexOf(')');
			if (start < 0 || end <= start) {
				throw new IllegalArgumentException("invalid values: " + tuple);
			}
			List<Object> values = new ArrayList<>();
			StringBuilder marks = new StringBuilder();
			int i = start + 1;
			while (i < end) {
				char c = tuple.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
					continue;
				}
				if (c == '\'') {
					StringBuilder sb = new StringBuilder();
					i++;
					while (i < end) {
						char q = tuple.charAt(i);
						if (q == '\'') {
							if (i + 1 < end && tuple.charAt(i + 1) == '\'') {
								sb.append('\'');
								i += 2;
								continue;
							}
							i++;
							break;
						}
						sb.append(q);
						i++;
					}
					values.add(sb.toString());
				} else {
					int comma = tuple.indexOf(',', i);
					if (comma < 0 || comma > end) {
						comma = end;
					}
					String token = tuple.substring(i, comma).trim();
					Object value;
					if (token.equalsIgnoreCase("NULL")) {
						value = null;
					} else {
						try {
							value = Long.parseLong(token);
						} catch (NumberFormatException e) {
							try {
								value = Double.parseDouble(token);
							} catch (NumberFormatException e2) {
								value = token;
							}
						}
					}
					values.add(value);
					i = comma;
				}
				while (i < end && tuple.charAt(i) != ',') {
					i++;
				}
				i++;
				marks.append(marks.length() == 0 ? "?" : ",?");
			}
			db.execSQL(insertPrefix + "(" + marks.toString() + ")", values.toArray());
		}
	}
}
