package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DBCloud {
	protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * This posts each cursor row on its own background thread, and nothing waits for them. Rows
	 * are read from the cursor's current position onward. An empty cursor sends nothing.
	 */
	private static void mainTain_qc(Context context, Cursor cs, String gUid,  String uriAPI) {
                if(cs.getCount() > 0) {
                        while (cs.moveToNext()) {
                                Thread t;
                                StringBuffer bfstr = new StringBuffer();
                                StringBuffer bfstrF= new StringBuffer();

                               // The values and names are built in step: entry n of one belongs to
                               // entry n of the other, with UID first.
                               bfstr.append(gUid).append(";");
                               bfstrF.append("UID").append(";");
                               // Every column but the last gets a trailing ";". The last is
                               // appended below without one, so neither string ends in a
                               // separator.
                               for (int x = 0; x < cs.getColumnCount()-1;x++){
                                       bfstr.append(cs.getString(x)).append(";");
                                       bfstrF.append(cs.getColumnName(x)).append(";");
                               }
                               bfstr.append(cs.getString(cs.getColumnCount()-1));
                               bfstrF.append(cs.getColumnName(cs.getColumnCount()-1));
                               try {
                                   t = new Thread(new sendPostRunnable1(context, bfstr.toString(), bfstrF.toString(), uriAPI));
                                   t.start();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                        }
                }
        }

	private static void download_qc(Context context, String gUid, String Id, String UPD, String uriAPI) {
		Thread t;
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();

		bfstr.append(gUid).append(";");
		bfstrF.append("UID").append(";");
		bfstr.append(Id).append(";");
		bfstrF.append("ID").append(";");
		bfstr.append(UPD);
		bfstrF.append("LUPDATE");

		// The Toast is shown on the calling thread before the send thread starts.
		Toast.makeText(context, gUid+"<==GUID==Id==>"+Id+"<==Id==UPD==>"+UPD, Toast.LENGTH_LONG).show();
		try {
			t = new Thread(
					new sendPostRunnable1(context, bfstr.toString(), bfstrF.toString(), uriAPI));
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void aa0_aa1_auto_qdetail_n(Context context) {
		int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));
		if (Utilis.haveInternet(context) && of_line != 0
				&& Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO", 1)) > 1) {
			// These ten characters serve as the run stamp. They are compared as text for change
			// and as a number for the gap.
			String Tnow = DateUtil.getSystemTime().substring(2,12);
			String T1=Utilis.getIni(context,"SYS","SEASON",1);
			String T2=Utilis.getIni(context,"SYS","SEASON",2);
			// send only when the last run is old enough, or a pending flag is set for a new time stamp
			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T1) >5.0  || !Tnow.equalsIgnoreCase(T1) && !T2.equalsIgnoreCase("0")){
				// The stamp is saved and the flag cleared before the send starts. A send that
				// fails is therefore not retried until the gate opens again.
				Utilis.putIni(context, "SYS", "SEASON",""+Tnow,1);
				Utilis.putIni(context, "SYS", "SEASON","0",2);

				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
				bfstrF.append("UID").append(";");

				// QEMP and QDEPT below carry the same DEPT 1 + DEPT 2 value.
				bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)+Utilis.getIni(context, "SYS", "DEPT", 2)).append(";");
				bfstrF.append("QEMP").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1)+Utilis.getIni(context, "SYS", "YEAR", 2)).append(";");
				bfstrF.append("QYEARS").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "AUPDATE", 1)).append(";");
				bfstrF.append("LUPDATE").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)+Utilis.getIni(context, "SYS", "DEPT", 2));
				bfstrF.append("QDEPT");

				Thread t;
				try {
					t = new Thread(
							new sendPostRunnableQC(context, bfstr.toString(), bfstrF.toString(), 11));
					t.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * This sends whenever it is called. Unlike the other auto methods, it checks neither the
	 * connection nor IMPORT slot 3.
	 */
	public static void aa0_aa1_auto_pic_n(Context context, String picStr) {
		Thread t;
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();

		bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
		bfstrF.append("UID").append(";");
		bfstr.append(picStr).append(";");
		bfstrF.append("PICSTR").append(";");
		bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)+Utilis.getIni(context, "SYS", "DEPT", 2)).append(";");
		bfstrF.append("PARTNOS").append(";");
		bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1) + Utilis.getIni(context, "SYS", "YEAR", 2));
		bfstrF.append("QYEARS");

		try {
			t = new Thread(
					new sendPostRunnablePic(context, bfstr.toString(), bfstrF.toString(), "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1)+File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) + File.separator + "getweb_pic.php"));
					t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * This is gated by CLOUD AUTO slot 3 > 0 and uses SEASON slots 3 and 4 as its stamp and flag.
	 */
	public static void aa0_aa1_auto_HI(Context context, int nKind) {
		int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));

		if (Utilis.haveInternet(context) && of_line != 0
				&& Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO", 3)) > 0) {
			String Tnow = DateUtil.getSystemTime().substring(2,12);
			String T3=Utilis.getIni(context,"SYS","SEASON",3);
			String T4=Utilis.getIni(context,"SYS","SEASON",4);

			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T3) >5.0|| !Tnow.equalsIgnoreCase(T3) && !T4.equalsIgnoreCase("0")){
                Utilis.putIni(context, "SYS", "SEASON",""+Tnow,3);
                Utilis.putIni(context, "SYS", "SEASON","0",4);

                String mBankn = (Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2));
                StringBuffer bfstr = new StringBuffer();
                StringBuffer bfstrF = new StringBuffer();
                bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
                bfstrF.append("UID").append(";");

                bfstr.append(mBankn).append(";");
                bfstrF.append("QDEPT").append(";");

                bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)).append(";");
                bfstrF.append("DEPTNO").append(";");

                bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 6)).append(";");
                bfstrF.append("QPART").append(";");

                bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1) + Utilis.getIni(context, "SYS", "YEAR", 2)).append(";");
                bfstrF.append("QYEARS").append(";");

                bfstr.append(Utilis.getIni(context, "SYS", "TRADENAME", 8)).append(";");
                bfstrF.append("ALONE").append(";");

                bfstr.append(Utilis.getIni(context, "SYS", "AUPDATE", 3));
                bfstrF.append("LUPDATE");

                Thread t;
                try {
                    t = new Thread(
                            new sendPostRunnableQC(context, bfstr.toString(), bfstrF.toString(), 12));
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	}

    /**
     * This uses the same CLOUD gate as aa0_aa1_auto_HI but has no stamp check, so every call
     * posts.
     */
    public static void aa0_aa1_auto_HI_ORNY(Context context, String mFormno, String mode) {
        int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));

        if (Utilis.haveInternet(context) && of_line != 0
                && Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO", 3)) > 0) {
            String mBankn = (Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2));
            StringBuffer bfstr = new StringBuffer();
            StringBuffer bfstrF = new StringBuffer();
            bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
            bfstrF.append("UID").append(";");

            bfstr.append(mBankn).append(";");
            bfstrF.append("QDEPT").append(";");

            bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)).append(";");
            bfstrF.append("DEPTNO").append(";");

            bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 6)).append(";");
            bfstrF.append("QPART").append(";");

            bfstr.append(mFormno).append(";");
            bfstrF.append("FORMNO").append(";");

            bfstr.append(mode).append(";");
            bfstrF.append("MODE").append(";");

            bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1) + Utilis.getIni(context, "SYS", "YEAR", 2));
            bfstrF.append("QYEARS");

            Thread t;
            try {
                t = new Thread(
                        new sendPostRunnableQC(context, bfstr.toString(), bfstrF.toString(), 50));
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

	/**
	 * There is no CLOUD AUTO check here, only the connection and IMPORT slot 3.
	 */
	public static void aa0_aa1_auto_qmacc(Context context) {
		int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));
		if (Utilis.haveInternet(context) && of_line != 0) {
			String Tnow = DateUtil.getSystemTime().substring(2,12);
			// Despite the names, T4 and T5 hold SEASON slots 5 and 6.
			String T4=Utilis.getIni(context,"SYS","SEASON",5);
			String T5=Utilis.getIni(context,"SYS","SEASON",6);
			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T4) >5.0  || !Tnow.equalsIgnoreCase(T4) && !T5.equalsIgnoreCase("0")){
				Utilis.putIni(context, "SYS", "SEASON",""+Tnow,5);
				Utilis.putIni(context, "SYS", "SEASON","0",6);

				String mBankn = (Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2));
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
				bfstrF.append("UID").append(";");

				bfstr.append(mBankn).append(";");
				bfstrF.append("QDEPT").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)).append(";");
				bfstrF.append("DEPTNO").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1)+Utilis.getIni(context, "SYS", "YEAR", 2)).append(";");
				bfstrF.append("QYEARS").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "AUPDATE", 2));
				bfstrF.append("LUPDATE");

				Thread t;
				try {
					t = new Thread(
							new sendPostRunnableQC(context, bfstr.toString(), bfstrF.toString(), 14));
					t.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void aa1_aa0_update_GVO(final Context context, String aDept) {
		// The file name depends on aDept, so each department has its own head and items files.
		String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + "AA0_"+aDept+"_QHEAD_GVO.csv";
		SQLiteDatabase db = Utilis.getDB(context);
		File localFileH = new File(FileH);
		// The server path is the local path minus the storage root and "/zenlelio". For example,
		// YEAR slot 7 "/zenlelio/q" gives the server path "/q/AA0_D1_QHEAD_GVO.csv". If slot 7 does
		// not begin with "/zenlelio", the full local path is sent unchanged.
		String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",
				"/");
		ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1), 21,
				Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5), serverFileH,
				localFileH, (success) -> {
					try {
						if (success && localFileH.exists()) {
							String encodout = "UTF8";
							StringBuffer buffers = new StringBuffer();
							String[] arrayField;
							String fields;
							String[] colNames = { "TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE", "CREATEDATETIME",
									"ISCONFIRM", "ISCHECK", "ISLIST", "EMPID", "EMPNAME", "USER", "USERNAME",
									"TRADETYPE", "DEPTNO", "ORDCASH", "ORDCARD", "CASH", "CARD", "ATOT", "ORDDATE",
									"FINEDATE", "ASUM", "BSUM", "BILLRATE", "COSTS", "TURESUM", "DISMONEY", "BANKNO",
									"BANKNAME", "ATM", "ATMDATE", "TRCASH", "PS", "PS1", "PS2" };
							int ch;
							FileInputStream fis = new FileInputStream(localFileH);
							InputStreamReader isr = new InputStreamReader(fis, encodout);
							Reader in = new BufferedReader(isr);
							db.beginTransaction();
							try {
								while ((ch = in.read()) > -1) {
									buffers.append((char) ch);
									// each record ends with "SSSS\r\n"
									if (buffers.toString().indexOf("SSSS\r\n") > 0) {
										fields = buffers.toString().substring(0, buffers.toString().length() - 2);// drop the trailing "\r\n"
										arrayField = fields.toString().split(";"); // 使用 [;]分割字符串
										// There are 38 fields but only 37 column names. The loop
										// stops before the last field, which ends in the SSSS
										// marker, so that field is never stored. Records with any
										// other count are dropped silently.
										if (arrayField.length == 38) {
											try {
												// QKIND is matched on its first character only, so a
												// record with kind "A1" clears every form of that
												// number whose kind starts with "A". An empty QKIND
												// throws here and ends the read loop through the
												// break below.
												db.execSQL("delete from qhead where FORMNO=? and QKIND LIKE ?",
														new Object[] { arrayField[3], arrayField[2].substring(0, 1) + "%" });
												// This is the only delete for item rows. The items
												// pass below only inserts, so a form's old items are
												// replaced only when the head file also carries that
												// form.
												db.execSQL("delete from qitems where FORMNO=? and QKIND LIKE ?",
														new Object[] { arrayField[3], arrayField[2].substring(0, 1) + "%" });
												ContentValues valueF = new ContentValues();
												if (arrayField[0] != null && !arrayField[0].equalsIgnoreCase("null")
														&& arrayField[0].equalsIgnoreCase("Y2")) {
													// rows marked Y2 are only deleted, not inserted again
												} else {
													// Every reinserted head row gets TR "Y0", whatever
													// the file held.
													arrayField[0] = "Y0";
													for (int ij = 0; ij < arrayField.length - 1; ij++) {
														if (arrayField[ij] == null
																|| arrayField[ij].equalsIgnoreCase("null"))
															arrayField[ij] = "0";
														valueF.put(colNames[ij], arrayField[ij]);
													}
													db.insert("qhead", null, valueF);
												}
											} catch (Exception e) {
												// A failing record stops reading the file. Records
												// applied before it are still committed by the code
												// after the loop.
												break;
											}
										}
										buffers.delete(0, buffers.toString().length());
									}
								}
								in.close();
								db.setTransactionSuccessful();
							} catch (Exception e) {
							} finally {
								// If reading fails outside the record handling, the transaction
								// ends without being marked successful, and the whole head file is
								// rolled back.
								db.endTransaction();
							}
						}
					} catch (Exception e) {
						Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
					}
                    String FileI = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + "AA0_" + aDept + "_QITEMS_GVO.csv";
					File localFileI = new File(FileI);
					String serverFileI = FileI.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",
							"/");
					// The items download starts from the head callback whether or not the head
					// file arrived or imported.
					ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1), 21,
							Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5), serverFileI,
							localFileI, (success1) -> {
								try {
									if (success1 && localFileI.exists()) {
										String encodout = "UTF8";
										StringBuffer buffers = new StringBuffer();
										String[] arrayField;
										String fields;
										String[] colNames = { "TR", "ID", "QKIND", "FORMNO", "HANDNO", "FORMDATE",
												"CREATEDATETIME", "ISCONFIRM", "ISCHECK", "EMPID", "EMPNAME", "USER",
												"USERNAME", "TRADETYPE", "DEPTNO", "GOODSNO", "GOODSNOS", "SOURCENO",
												"UNIT1", "UNIT2", "UNIT", "UNITPRICE", "DISCOUNT", "ACOST", "RATE",
												"RATEPRICE", "REALSUM", "SUBPRICE", "P0", "P1", "P2", "P3", "P4", "P5",
												"COLOR", "SIZE", "ORDDATE", "FINEDATE", "BATCH", "SUPPLY", "GOODSTYPE",
												"GOODSNAME", "COLORS", "SIZES", "UNIT10", "UNIT20", "UNIT30", "UNIT40",
												"PIC", "PS", "SEASON", "COUNTRY", "YEAR" };
										int ch;
										FileInputStream fis = new FileInputStream(localFileI);
										InputStreamReader isr = new InputStreamReader(fis, encodout);
										Reader in = new BufferedReader(isr);
										db.beginTransaction();
										try {
											while ((ch = in.read()) > -1) {
												buffers.append((char) ch);
												if (buffers.toString().indexOf("SSSS\r\n") > 0) {
													fields = buffers.toString().substring(0,
															buffers.toString().length() - 2);// drop the trailing "\r\n"
													arrayField = fields.toString().split(";"); // 使用 [;]分割字符串
													// There are 54 fields and 53 column names. The loop
													// below also starts at 1, so TR is never written to
													// qitems, and the field ending in SSSS is not
													// stored.
													if (arrayField.length == 54) {
														ContentValues valueF = new ContentValues();
														// point the picture path at this device's storage
														if (arrayField[48].indexOf("/zenlelio/") > 0) {
															arrayField[48] = arrayField[48].replace(arrayField[48]
																	.substring(0, arrayField[48].indexOf("/zenlelio/")),
																	Environment.getExternalStorageDirectory()
																			.getAbsolutePath());
														}
														for (int ij = 1; ij < arrayField.length - 1; ij++) {
															if (arrayField[ij] == null
																	|| arrayField[ij].equalsIgnoreCase("NULL"))
																arrayField[ij] = "0";
															valueF.put(colNames[ij], arrayField[ij]);
														}
														db.insert("qitems", null, valueF);
													}
													buffers.delete(0, buffers.toString().length());
												}
											}
											in.close();
											db.setTransactionSuccessful();
										} catch (Exception e) {
										} finally {
											db.endTransaction();
										}
									}
								} catch (Exception e) {
									Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
								}
								// The database opened at the top is closed only here, so it stays
								// open across both downloads and both imports.
								db.close();
							});
				});
	}

}
