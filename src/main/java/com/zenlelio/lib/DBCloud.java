/*
 * Keeps the device's SQLite tables in step with a remote server over HTTP POST and FTP on port 21.
 * Upload methods write rows to semicolon-delimited files, push them with ftpUpdateFile, and then
 * post a notice so the server takes the file in. Download methods post a request first. The reply
 * tells the matching Handler which file to fetch with ftpDownloadAndSaveFile and import. Requests
 * are built as two parallel semicolon lists, one of values and one of field names, which a
 * Runnable splits and posts on a new Thread. Its Handler then acts on the reply, with the work
 * code deciding the endpoint and the import for sendPostRunnableQC. Throttle times live in the
 * SEASON ini slots and last-sync stamps in the AUPDATE slots.
 */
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
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DBCloud {
	protected static final int REFRESH_DATA = 0x00000001;

	/**
	 * Sends every remaining row of the cursor as its own POST through sendPostRunnable1, one new
	 * thread per row, so the rows reach the server in no guaranteed order. Each value list starts
	 * with gUid and each field list with "UID", followed by every column's value and name in
	 * cursor order. The caller keeps ownership of the cursor and closes it later. Iteration starts
	 * from wherever the cursor currently sits, which is before the first row for a fresh rawQuery
	 * result.
	 */
	private static void mainTain_qc(Context context, Cursor cs, String gUid,  String uriAPI) {
                // With zero rows nothing is posted and no thread is created.
                if(cs.getCount() > 0) {
                        while (cs.moveToNext()) {
                                Thread t;
                                StringBuffer bfstr = new StringBuffer();
                                StringBuffer bfstrF= new StringBuffer();

                               // Worked example: gUid "u1" and a row with columns A=1, B=2 give
                               // values "u1;1;2" and fields "UID;A;B". Both lists split into three
                               // parts, so each value pairs with its field by position.
                               bfstr.append(gUid).append(";");
                               bfstrF.append("UID").append(";");
                               for (int x = 0; x < cs.getColumnCount()-1;x++){
                                       bfstr.append(cs.getString(x)).append(";");
                                       bfstrF.append(cs.getColumnName(x)).append(";");
                               }
                               // The last column is appended without a trailing ';' so that
                               // splitting yields exactly one element per column. A null value is
                               // appended as the text "null" by StringBuffer.
                               bfstr.append(cs.getString(cs.getColumnCount()-1));
                               bfstrF.append(cs.getColumnName(cs.getColumnCount()-1));
                               try {
                                   // Each row gets its own thread. The Runnable is built here, so
                                   // its Handler binds to this thread's Looper, and the call must
                                   // come from a Looper thread such as the main thread.
                                   t = new Thread(new sendPostRunnable1(context, bfstr.toString(), bfstrF.toString(), uriAPI));
                                   t.start();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                        }
                }
        }

	/**
	 * Asks the server for one lookup table's contents by posting three fields, UID, ID and
	 * LUPDATE, through sendPostRunnable1. That Runnable's Handler then replaces the named local
	 * table with the rows in the reply. Id is the 1-based table number chosen by
	 * sendPostRunnable's Handler, and UPD is the client's stored stamp for that table.
	 */
	private static void download_qc(Context context, String gUid, String Id, String UPD, String uriAPI) {
		Thread t;
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();

		// Field order here is UID, ID, LUPDATE. The last value carries no trailing ';', so both
		// lists split into three parts.
		bfstr.append(gUid).append(";");
		bfstrF.append("UID").append(";");
		bfstr.append(Id).append(";");
		bfstrF.append("ID").append(";");
		bfstr.append(UPD);
		bfstrF.append("LUPDATE");

		// The Toast is created on the calling thread. This method is reached from a Handler
		// running on a Looper thread, so it can be shown there.
		Toast.makeText(context, gUid+"<==GUID==Id==>"+Id+"<==Id==UPD==>"+UPD, Toast.LENGTH_LONG).show();
		try {
			t = new Thread(
					new sendPostRunnable1(context, bfstr.toString(), bfstrF.toString(), uriAPI));
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the automatic detail download, work code 11, which the Handler answers by fetching
	 * and importing a qdetail file. The request is sent only when there is internet, IMPORT slot 3
	 * is not zero, and CLOUD AUTO slot 1 is above 1. It is also throttled by SEASON slots 1 and 2.
	 */
	public static void aa0_aa1_auto_qdetail_n(Context context) {
		int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));
		if (Utilis.haveInternet(context) && of_line != 0
				&& Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO", 1)) > 1) {
			// Characters 2 to 11 of the system time are compared as a number against the stored
			// stamp. For example, Tnow 2401011230 against T1 2401011224 gives a difference of 6,
			// which is above 5, so a request is sent.
			String Tnow = DateUtil.getSystemTime().substring(2,12);
			String T1=Utilis.getIni(context,"SYS","SEASON",1);
			String T2=Utilis.getIni(context,"SYS","SEASON",2);
			// send only when the last run is old enough, or a pending flag is set for a new time stamp
			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T1) >5.0  || !Tnow.equalsIgnoreCase(T1) && !T2.equalsIgnoreCase("0")){
				// The stamps are written before the request goes out, so a second call inside the
				// window is skipped even if this request fails. Slot 2 is reset to "0", and the
				// work-11 reply handler writes the time back into it. Because && binds tighter
				// than ||, the second clause lets a request through at a new time only after a
				// reply has arrived.
				Utilis.putIni(context, "SYS", "SEASON",""+Tnow,1);
				Utilis.putIni(context, "SYS", "SEASON","0",2);

				// Value order is UID, QEMP, QYEARS, LUPDATE, QDEPT. QEMP and QDEPT both get DEPT
				// slot 1 joined with DEPT slot 2.
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
				bfstrF.append("UID").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)+Utilis.getIni(context, "SYS", "DEPT", 2)).append(";");
				bfstrF.append("QEMP").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1)+Utilis.getIni(context, "SYS", "YEAR", 2)).append(";");
				bfstrF.append("QYEARS").append(";");

				// AUPDATE slot 1 holds the server stamp that the work-11 handler stores after a
				// successful download. The server can then return only what changed after it.
				bfstr.append(Utilis.getIni(context, "SYS", "AUPDATE", 1)).append(";");
				bfstrF.append("LUPDATE").append(";");

				bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)+Utilis.getIni(context, "SYS", "DEPT", 2));
				bfstrF.append("QDEPT");

				Thread t;
				try {
					// Code 11 makes run() post to aa0_aa1_auto_qdetail_n.php under the IMPORT slot
					// 1 host and slot 2 path.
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
	 * Asks the server to package the pictures named in picStr. On a reply containing "success",
	 * sendPostRunnablePic fetches the resulting zip and unzips it. It is called from the work-11
	 * import with server picture paths separated by "\r\n". Unlike the other auto methods, it
	 * checks neither connectivity nor ini gates itself.
	 */
	public static void aa0_aa1_auto_pic_n(Context context, String picStr) {
		Thread t;
		StringBuffer bfstr = new StringBuffer();
		StringBuffer bfstrF = new StringBuffer();

		bfstr.append(Utilis.getIni(context, "SYS", "IMPORT", 2)).append(";");
		bfstrF.append("UID").append(";");
		// picStr is built from fields that were split on ';', so it holds no ';'. It therefore
		// survives the constructor's split as a single value.
		bfstr.append(picStr).append(";");
		bfstrF.append("PICSTR").append(";");
		bfstr.append(Utilis.getIni(context, "SYS", "DEPT", 1)+Utilis.getIni(context, "SYS", "DEPT", 2)).append(";");
		bfstrF.append("PARTNOS").append(";");
		bfstr.append(Utilis.getIni(context, "SYS", "YEAR", 1) + Utilis.getIni(context, "SYS", "YEAR", 2));
		bfstrF.append("QYEARS");

		try {
			// The URL is host (IMPORT slot 1), then path (IMPORT slot 2), then getweb_pic.php,
			// joined with File.separator, which is "/" on Android.
			t = new Thread(
					new sendPostRunnablePic(context, bfstr.toString(), bfstrF.toString(), "http://" + Utilis.getIni(context, "SYS", "IMPORT", 1)+File.separator + Utilis.getIni(context, "SYS", "IMPORT", 2) + File.separator + "getweb_pic.php"));
					t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Requests head and item changes, work code 12. The reply handler downloads and imports
	 * AA0_<dept>_QHEAD.csv and AA0_<dept>_QITEMS.csv. It is gated on internet, IMPORT slot 3 not
	 * zero, and CLOUD AUTO slot 3 above 0. It is throttled by SEASON slots 3 and 4, the same way
	 * SEASON 1 and 2 throttle the detail request.
	 */
	public static void aa0_aa1_auto_HI(Context context, int nKind) {
		int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));

		if (Utilis.haveInternet(context) && of_line != 0
				&& Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO", 3)) > 0) {
			String Tnow = DateUtil.getSystemTime().substring(2,12);
			String T3=Utilis.getIni(context,"SYS","SEASON",3);
			String T4=Utilis.getIni(context,"SYS","SEASON",4);

			if (Utilis.toDouble(Tnow)-Utilis.toDouble(T3) >5.0|| !Tnow.equalsIgnoreCase(T3) && !T4.equalsIgnoreCase("0")){
                // SEASON slot 4 is reset to "0" here and set to the reply time by the work-12
                // handler. That is what lets the second clause of the throttle test pass later.
                Utilis.putIni(context, "SYS", "SEASON",""+Tnow,3);
                Utilis.putIni(context, "SYS", "SEASON","0",4);

                // mBankn is sent as QDEPT, the second value. It becomes bfstrs[1] in the Handler,
                // which builds the "AA0_" + mBankn file names from it.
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

                // TRADENAME slot 8 is sent as ALONE.
                bfstr.append(Utilis.getIni(context, "SYS", "TRADENAME", 8)).append(";");
                bfstrF.append("ALONE").append(";");

                // AUPDATE slot 3 is written by the work-12 handler only when the items import ends
                // without an outer exception and its download succeeded.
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
     * Requests the form download for work code 50, without the SEASON throttle. The handler reads
     * these values by position: bfstrs[2] DEPTNO, bfstrs[3] QPART, bfstrs[4] FORMNO, bfstrs[5]
     * MODE. It uses them to decide which local qhead and qitems rows to delete before importing,
     * so the order of the appends below must not change.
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

            // An empty mFormno still takes its slot, because sendPostRunnableQC splits values with
            // limit -1 and keeps empty strings. The handler then skips the FORMNO filter when
            // bfstrs[4] has length 0.
            bfstr.append(mFormno).append(";");
            bfstrF.append("FORMNO").append(";");

            // MODE "0", "1" or anything else chooses which ISCONFIRM states the work-50 handler
            // clears before importing.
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
	 * Requests qmacc changes, work code 14. The reply handler downloads AA0_<dept>_QMACC.csv and
	 * imports it. There is no CLOUD AUTO gate here, only internet and IMPORT slot 3. SEASON slots
	 * 5 and 6 are also read and written by aa0_aa1_auto_qfact, and the work-18 handler writes slot
	 * 6. A run of either method therefore moves the throttle window for both.
	 */
	public static void aa0_aa1_auto_qmacc(Context context) {
		int of_line = Utilis.toInt(Utilis.getIni(context, "SYS", "IMPORT", 3));
		if (Utilis.haveInternet(context) && of_line != 0) {
			String Tnow = DateUtil.getSystemTime().substring(2,12);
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

				// AUPDATE slot 2 is the stamp the work-14 handler saves after a clean qmacc
				// import.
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

	/**
	 * Replaces local qhead and qitems rows with the contents of the server's
	 * AA0_<aDept>_QHEAD_GVO.csv and AA0_<aDept>_QITEMS_GVO.csv. The items download starts inside
	 * the header download's callback, so it begins only after the header import finishes. It
	 * starts whether or not the header step succeeded. A single database handle from Utilis.getDB
	 * is shared by both callbacks and closed only at the end of the items callback.
	 */
	public static void aa1_aa0_update_GVO(final Context context, String aDept) {
		String FileH = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + "AA0_"+aDept+"_QHEAD_GVO.csv";
		SQLiteDatabase db = Utilis.getDB(context);
		File localFileH = new File(FileH);
		// The server path is the local path minus the storage root and "/zenlelio". For example,
		// YEAR slot 7 "/zenlelio/q" gives the server path "/q/AA0_D1_QHEAD_GVO.csv". If slot 7 does
		// not begin with "/zenlelio", the full local path is sent unchanged.
		String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",
				"/");
		// FTP runs on port 21 with host IMPORT slot 1, user IMPORT slot 4 and password IMPORT slot
		// 5. The call returns at once, and the import runs in the listener when the transfer ends.
		ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1), 21,
				Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5), serverFileH,
				localFileH, (success) -> {
					try {
						// If the transfer failed or no file exists, the header import is skipped,
						// but control still falls through to the items download below.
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
							// All header rows of this file go into one transaction. If reading
							// throws, the empty catch leaves the transaction unmarked and
							// endTransaction rolls back every row of this file.
							db.beginTransaction();
							try {
								// The file is read one character at a time into buffers until the
								// record terminator appears. indexOf must be above 0, so a buffer
								// that is only the bare terminator is not matched there and merges
								// into the next record.
								while ((ch = in.read()) > -1) {
									buffers.append((char) ch);
									// each record ends with "SSSS\r\n"
									if (buffers.toString().indexOf("SSSS\r\n") > 0) {
										// Worked example: a buffered record
										// "Y1;5;20;F1;...;p2;SSSS\r\n" loses its "\r\n" and splits
										// into 37 data fields plus a final "SSSS". That is the 38
										// parts the check below requires.
										fields = buffers.toString().substring(0, buffers.toString().length() - 2);// drop the trailing "\r\n"
										arrayField = fields.toString().split(";"); // 使用 [;]分割字符串
										// Records with any other field count are dropped without a
										// message. The buffer is still cleared below.
										if (arrayField.length == 38) {
											try {
												// Old copies are removed first, matching FORMNO and
												// the first character of QKIND. For example, QKIND
												// "21" becomes the pattern "2%". The qitems rows of
												// that form go too, because the items file
												// re-inserts them. An empty QKIND makes substring
												// throw, and the break then ends the read loop. Rows
												// already inserted stay, because the transaction is
												// then marked successful.
												db.execSQL("delete from qhead where FORMNO=? and QKIND LIKE ?",
														new Object[] { arrayField[3], arrayField[2].substring(0, 1) + "%" });
												db.execSQL("delete from qitems where FORMNO=? and QKIND LIKE ?",
														new Object[] { arrayField[3], arrayField[2].substring(0, 1) + "%" });
												ContentValues valueF = new ContentValues();
												if (arrayField[0] != null && !arrayField[0].equalsIgnoreCase("null")
														&& arrayField[0].equalsIgnoreCase("Y2")) {
													// rows marked Y2 are only deleted, not inserted again
												} else {
													// TR is forced to "Y0", so the imported header is
													// not picked up again by upload queries that select
													// TR<>'Y0'.
													arrayField[0] = "Y0";
													for (int ij = 0; ij < arrayField.length - 1; ij++) {
														// String.split never yields null elements, so in
														// practice only the literal text "null", in any
														// case, becomes "0". The loop stops before the last
														// index so the "SSSS" marker is not stored.
														if (arrayField[ij] == null
																|| arrayField[ij].equalsIgnoreCase("null"))
															arrayField[ij] = "0";
														valueF.put(colNames[ij], arrayField[ij]);
													}
													// Columns are mapped by position through colNames.
													// The header file's field order must match that
													// array.
													db.insert("qhead", null, valueF);
												}
											} catch (Exception e) {
												break;
											}
										}
										// The buffer is cleared after every complete record,
										// matched or not, so one bad record does not affect the
										// next.
										buffers.delete(0, buffers.toString().length());
									}
								}
								in.close();
								// This point is reached only when the loop ends normally, or by
								// the break after a failed delete. In both cases the rows inserted
								// so far are committed.
								db.setTransactionSuccessful();
							} catch (Exception e) {
							} finally {
								db.endTransaction();
							}
						}
					} catch (Exception e) {
						// Exceptions from opening the file are only logged, and the items step
						// below still runs.
						Log.i("DB", "DB_DIR_Exception:_1 " + e.toString());
					}
                    // The items file path is built the same way as the header path, differing only
                    // in its name.
                    String FileI = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7) + File.separator + "AA0_" + aDept + "_QITEMS_GVO.csv";
					File localFileI = new File(FileI);
					String serverFileI = FileI.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",
							"/");
					ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1), 21,
							Utilis.getIni(context, "SYS", "IMPORT", 4), Utilis.getIni(context, "SYS", "IMPORT", 5), serverFileI,
							localFileI, (success1) -> {
								try {
									// The items import runs only when this second transfer
									// succeeded and the file exists locally.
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
										// Items use their own transaction on the same handle. A
										// read failure rolls back only the items from this file.
										db.beginTransaction();
										try {
											while ((ch = in.read()) > -1) {
												buffers.append((char) ch);
												if (buffers.toString().indexOf("SSSS\r\n") > 0) {
													fields = buffers.toString().substring(0,
															buffers.toString().length() - 2);// drop the trailing "\r\n"
													arrayField = fields.toString().split(";"); // 使用 [;]分割字符串
													// Items records carry 53 data fields plus "SSSS", so
													// 54 parts. colNames has 53 entries, indices 0 to
													// 52.
													if (arrayField.length == 54) {
														ContentValues valueF = new ContentValues();
														// point the picture path at this device's storage
														if (arrayField[48].indexOf("/zenlelio/") > 0) {
															arrayField[48] = arrayField[48].replace(arrayField[48]
																	.substring(0, arrayField[48].indexOf("/zenlelio/")),
																	Environment.getExternalStorageDirectory()
																			.getAbsolutePath());
														}
														// The loop starts at 1, so TR is not written for
														// items. It stops before the marker.
														for (int ij = 1; ij < arrayField.length - 1; ij++) {
															if (arrayField[ij] == null
																	|| arrayField[ij].equalsIgnoreCase("NULL"))
																arrayField[ij] = "0";
															valueF.put(colNames[ij], arrayField[ij]);
														}
														// Items are only inserted, never deleted, here.
														// Their old copies were removed by the header
														// import's qitems delete for the same FORMNO and
														// QKIND prefix.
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
								// The shared handle is closed here, in the innermost callback,
								// after both imports. Closing depends on this items listener being
								// called.
								db.close();
							});
				});
	}

	/**
	 * Exports qpandn rows for one user, day and kind from a separate database file to
	 * <DEPT1><DEPT2>_aa0_PAN.csv under YEAR slot 7 and uploads it over FTP. After a successful
	 * upload it posts work code 24. That handler then deletes rows with TR 'Y1' and PNDNSTATE 2
	 * from the same database file.
	 */
	public static void aa1_aa0_pan_update(final Context context, String mWho, String Ddate, String mBankn, int nDept)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		// It returns early when offline or when IMPORT slot 3 is 0.
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路

		//上傳盤點
		 String myImportPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + Utilis.getIni(context, "SYS", "YEAR",7)+"";
		 // The database file sits at a fixed path under external storage, not the one from
		 // Utilis.getDB. openOrCreateDatabase creates an empty file if none exists.
		 String mDBPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"zenlelio/data/20123/qmtrio.sdb";
		 File fileQmtrio = new File(mDBPath);
		 SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);	

		String sepa ="\r\n"; //new line


       StringBuffer bufQ = new StringBuffer();
		bufQ.delete(0, bufQ.toString().length());
		bufQ.append("select * from qpandn");
		bufQ.append(" where USER=? and PNDNADAY=? and PNDNFKIND=?");
		bufQ.append(" order by PNDNADAY,USER,GOODSNO,ID ");

		// All three filters are bound as strings, and nDept is converted with String.valueOf.
		Cursor csExp= pdb.rawQuery(bufQ.toString(), new String[]{String.valueOf(mWho), String.valueOf(Ddate), String.valueOf(nDept)});	
		if (csExp.getCount()>0) 
        {    
			// With no matching rows, nothing is written or uploaded. The cursor and database are
			// still closed below.
			int QheadColumnCount=csExp.getColumnCount();
				//檔案
				String FileH=myImportPath+File.separator+Utilis.getIni(context, "SYS", "DEPT",1)+Utilis.getIni(context, "SYS", "DEPT",2)+"_aa0_PAN.csv";
				// This strips the storage root plus "/zenlelio/" to get the server path. For
				// example, root "/sdcard" with YEAR slot 7 "/zenlelio/y1" and DEPT "01"+"02" turns
				// "/sdcard/zenlelio/y1/0102_aa0_PAN.csv" into "/y1/0102_aa0_PAN.csv". A path
				// outside that root stays unchanged.
				String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");


    			// FileWriter truncates any earlier export at this path.
    			File hFile = new File(FileH);
				try {
					BufferedWriter bwH = new BufferedWriter(new FileWriter(hFile));//寫入HEAD檔
					// Every row is written as its columns in query order, each followed by ';',
					// and then "SSSS\r\n". That is the same record layout the import loops look
					// for.
					csExp.moveToFirst(); 						
					for (int i = 0; i<csExp.getCount(); i++) {
						                                     
						for (int j = 0; j < QheadColumnCount; j++) {	
							// chkStr removes quotes, line breaks, backslashes, double quotes and
							// spaces, and keeps ';' and ','. A null column stays null and is
							// written as "null".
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
						public void onDownloadComplete(Boolean success) {
							if (success==true ){
								StringBuffer bfstr=new StringBuffer();
								StringBuffer bfstrF=new StringBuffer();
								// Value order is UID, QDEPT (the mBankn argument), WHO, DDATE,
								// QYEARS. The last value has no trailing ';', so the lists split
								// evenly.
								bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
								bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPT");bfstrF.append(";");
								bfstr.append(mWho); bfstr.append(";");  bfstrF.append("WHO");bfstrF.append(";");
								bfstr.append(Ddate); bfstr.append(";");  bfstrF.append("DDATE");bfstrF.append(";");
								bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2));  bfstrF.append("QYEARS"); 


								try {
									// Code 24 posts to aa1_aa0_pan_update.php. The handler treats
									// a reply containing "update_pan_" as success.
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
					// A write error is only printed. No upload starts in that case because it
					// comes after the write.
					e1.printStackTrace();
				}
   

    	}
	
    	// Both handles are closed right away. The export file is already written, so the
    	// asynchronous upload does not need them.
    	pdb.close();
    	csExp.close();


	}
	


	/**
	 * Uploads changed qmacc rows. It exports every row whose TR is not 'Y0' to
	 * <DEPT1><DEPT2>_aa0_QMACC.csv and uploads each row's picture separately. It then uploads the
	 * file and, on success, posts work code 15, whose handler deletes TR 'Y2' rows and marks the
	 * rest 'Y0'. In SQL, NULL<>'Y0' is not true, so rows with a NULL TR are not exported.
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

		// No bind arguments are used, because the filter is a constant in the SQL text.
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
							// chkStrB also strips ';' and ',' and turns null into "". A value
							// therefore cannot add fields to the record or print as "null".
							String mWdata=chkStrB(csExp.getString(j));
							bwH.write(mWdata+";");
						}
						bwH.write("SSSS"+sepa);

						//傳照片


						 String LocalPath=csExp.getString(csExp.getColumnIndex("PIC"));
						
						// indexOf must be above 0, so "zenlelio" must appear after the first
						// character. The server path is made with the same prefix swap as the
						// export file.
						if (LocalPath!=null) {
							// indexOf > 0 needs "zenlelio" after the first character, and paths
							// holding "drawable/icon" are never uploaded.
							if (LocalPath.indexOf("zenlelio")>0 && LocalPath.indexOf("drawable/icon")<=0) {

							 String serverPath = LocalPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
							 File pFile = new File(LocalPath);
							// Picture uploads start once per qualifying row and are not awaited.
							// Their results are ignored, so the file upload below may finish
							// first.
							ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverPath, pFile, new FtpUpdateTask.OnDownloadCompleteListener() {
								@Override
								public void onDownloadComplete(Boolean success) {/* 檔傳了也不處理*/ }
								});

							}
						}

						csExp.moveToNext();
					}
					bwH.close();
					//上傳
				
					ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileH, hFile, new FtpUpdateTask.OnDownloadCompleteListener() {
						@Override
						public void onDownloadComplete(Boolean success) {
							if (success==true ){
								StringBuffer bfstr=new StringBuffer();
								StringBuffer bfstrF=new StringBuffer();
								// Value order is UID, QDEPT, QYEARS. QYEARS is YEAR slot 1 joined
								// with YEAR slot 2.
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
    	// The database and cursor are closed at once, while uploads and the notice continue
    	// asynchronously.
    	db.close();
    	csExp.close();
		

	}
	



	/**
	 * Posts the device and company registration fields with work code 13, which uses a fixed host
	 * instead of IMPORT slot 1. When the reply contains "/" after its first character, the handler
	 * stores the whole reply in INIH SW_REPLUS slot 8. No connectivity or ini gate is checked
	 * here.
	 */
	public static void user_update(final Context context)
	{
				//取得data
			    StringBuffer bfstr=new StringBuffer();
				StringBuffer bfstrF=new StringBuffer();

				
				// The first value is a fixed literal sent as UID. Each of the following slots
				// keeps its field name at the same position.
				bfstr.append("3g001"); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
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
				// The last value, MOBIL, has no trailing ';', so the value and field lists split
				// into the same count.
				bfstr.append(Utilis.getIni(context, "USER", "COMPANY",4));  bfstrF.append("MOBIL");
				

                try {
				
					// The Runnable is built on the calling thread, so its Handler binds to that
					// thread's Looper.
					Thread t = new Thread(new  sendPostRunnableQC(context,bfstr.toString(),bfstrF.toString(),13));
					t.start();
					}catch (Exception e) { 
					e.printStackTrace();
		 			}

	}
	

	

	/**
	 * Requests qcust changes, work code 20. The handler downloads aa0_<dept>_qcust.csv from the
	 * YEAR slot 6 directory and applies it. It returns early when offline, when IMPORT slot 3 is
	 * 0, or when CLOUD AUTO slot 7 is 0. It is throttled by SEASON slots 7 and 8.
	 */
	public static void aa0_aa1_auto_qcust(Context context)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路
		if (Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO",7))==0){return;} //自動排程

		String Tnow=DateUtil.getSystemTime().substring(2, 12);
		String T7=Utilis.getIni(context, "SYS", "SEASON",7);
		String T8=Utilis.getIni(context, "SYS", "SEASON",8);

			

			// The test passes when more than 5 units have passed since SEASON 7, or when the time
			// differs and SEASON 8 is no longer "0". SEASON 8 is set to the reply time by the
			// work-20 handler.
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
				// AUPDATE slot 7 holds the stamp that the work-20 handler saves as soon as the
				// download succeeds.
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
	 * Requests qfact changes, work code 18. It has the same shape as aa0_aa1_auto_qcust but is
	 * gated on CLOUD AUTO slot 6 being above 0. It uses SEASON slots 5 and 6, the pair
	 * aa0_aa1_auto_qmacc also uses.
	 */
	public static void aa0_aa1_auto_qfact(Context context)
	{
		int of_line=Utilis.toInt(Utilis.getIni(context, "SYS","IMPORT",3));
		if (Utilis.haveInternet(context)==false || of_line==0){return;} //無網路
		if (Utilis.toInt(Utilis.getIni(context, "CLOUD", "AUTO",6))<=0){return;} //自動排程

		String Tnow=DateUtil.getSystemTime().substring(2, 12);
		String T5=Utilis.getIni(context, "SYS", "SEASON",5);
		String T6=Utilis.getIni(context, "SYS", "SEASON",6);

			

			// Example: if SEASON 5 holds a time 3 units back and SEASON 6 holds a reply time, the
			// time differs and slot 6 is not "0". The request therefore goes out despite the
			// 5-unit window.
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
				// AUPDATE slot 6 is written by the work-18 handler right after a successful
				// download.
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
	 * Uploads changed forms. It exports qhead rows that are unsent and confirmed or checked, or
	 * marked 'Y2', to <dept>_aa0_qhead.csv, and the qitems of each non-'Y2' header to
	 * <dept>_aa0_qitems.csv. It uploads the header file and then the items file, and posts work
	 * code 9. That handler deletes 'Y2' headers and marks confirmed or checked ones 'Y0'.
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
		// Rows with a NULL TR do not meet TR<>'Y0' in SQL, so they are exported only when TR='Y2'.
		bufQ.append(" where (TR<>'Y0'  and (ISCONFIRM='Y' or ISCHECK='Y') ) or (TR='Y2')");
		bufQ.append(" order by CREATEDATETIME ");
		Cursor csExp= db.rawQuery(bufQ.toString(), null);	
		if (csExp.getCount()>0) 
        {
			
			//頭檔
			
			int QheadColumnCount=csExp.getColumnCount();

				//檔案
				String FileH=myImportPath+File.separator+Utilis.getIni(context, "SYS", "DEPT",1)+Utilis.getIni(context, "SYS", "DEPT",2)+"_aa0_qhead.csv";
				// The items file name replaces every "qhead" in the path. For example,
				// ".../0102_aa0_qhead.csv" becomes ".../0102_aa0_qitems.csv".
				String FileI=FileH.replace("qhead", "qitems");
				String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/","/");
				// The server path is built from the same prefix swap, followed by the same "qhead"
				// to "qitems" change.
				String serverFileI = serverFileH.replace("qhead", "qitems");


    			File hFile = new File(FileH);
    			File iFile = new File(FileI);
				try {
					// Both exports truncate their files. Each header record and each item record
					// ends with "SSSS\r\n".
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
						// Column 3 of qhead is taken as FORMNO, matching the header import order.
						// Headers whose column 0, TR, is 'Y2' get no item rows, so items of
						// deleted forms are not sent.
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
						 // Each per-header item cursor is closed before moving to the next header.
						 csi.close();
						 }
						csExp.moveToNext();
					}
					bwH.close(); bwI.close();
					//上傳
				
					ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileH, hFile, new FtpUpdateTask.OnDownloadCompleteListener() {
						@Override
						public void onDownloadComplete(final Boolean success1) {
							// The items upload starts inside the header upload's callback, so it
							// begins after the header transfer ends, whatever its result.
							ftpUpdateFile(context,Utilis.getIni(context, "SYS","IMPORT",1), 21, Utilis.getIni(context, "SYS","IMPORT",4), Utilis.getIni(context, "SYS","IMPORT",5),serverFileI, iFile, new FtpUpdateTask.OnDownloadCompleteListener() {
								@Override
								public void onDownloadComplete(Boolean success2) {

									// The second clause is implied by the first. The notice is
									// posted whenever the header upload succeeded, whatever the
									// items result.
									if (success1==true || (success1==true && success2==true) ){
										StringBuffer bfstr=new StringBuffer();
										StringBuffer bfstrF=new StringBuffer();
										bfstr.append(Utilis.getIni(context, "SYS", "IMPORT",2)); bfstr.append(";"); bfstrF.append("UID");bfstrF.append(";");
										bfstr.append(mBankn); bfstr.append(";");  bfstrF.append("QDEPT");bfstrF.append(";");
										bfstr.append(Utilis.getIni(context, "SYS", "YEAR",1)+Utilis.getIni(context, "SYS", "YEAR",2));  bfstrF.append("QYEARS"); 


										try {
											// Code 9 posts to aa1_aa0_hi_update_n.php. The handler
											// treats "update_hi_" in the reply as the signal to
											// clean up.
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
    	// These handles close while the uploads are still running. The export files were already
    	// fully written and closed above.
    	db.close();
    	csExp.close();
		

	}


    /**
     * Uploads changed qfact rows. It exports rows whose STATE is not '0' to <dept>_aa0_qfact.csv
     * under YEAR slot 6, uploads each row's picture, then uploads the file. On success it posts
     * work code 17, whose handler deletes STATE '2' rows and resets the others to '0'.
     */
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
        // This uses YEAR slot 6 for the directory, while the qhead and qmacc exports use slot 7.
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
                    // Every column but the last goes through chkStrB and gets a ';'. The last
                    // column is written raw and ends the line with "\r\n", so these records carry
                    // no "SSSS" marker, and a null last column prints as "null".
                    for(int j=0;j<csExp.getColumnCount()-1;j++){
                        mWdata = chkStrB(csExp.getString(j));
                        bwH.write(mWdata+";");
                    }
                    bwH.write(csExp.getString(csExp.getColumnCount()-1)+sepa);

                        //Upload pic
                        LocalPath = csExp.getString(csExp.getColumnIndex("PIC"));
                        // A picture is uploaded only when its path holds "zenlelio" after the
                        // first character and does not hold "04.jpg".
                        if(LocalPath!=null&&LocalPath.indexOf("zenlelio")>0&&LocalPath.indexOf("04.jpg")<=0){
                            serverPath = LocalPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/",  "/");
                            File pFile = new File(LocalPath);
                            // Picture uploads are started and left to finish on their own. The
                            // listener does nothing with the result.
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
                                    // The last value ends with ';' while the last field name does
                                    // not. The QC constructor splits values with limit -1, so
                                    // "u;0102;Y;" gives four values against three field names.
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
        // The database and cursor close right after the uploads are started.
        db.close();csExp.close();
    }

    /**
     * Uploads changed qcust rows the same way aa1_aa0_qfact handles qfact. It exports rows with
     * STATE not '0' to <dept>_aa0_qcust.csv under YEAR slot 6 and uploads pictures and the file.
     * It then posts work code 19, whose handler deletes STATE '2' rows and resets the rest to '0'.
     */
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
                    // As in the qfact export, the last column is written raw and the record ends
                    // with "\r\n" only.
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
                            // Picture transfer results are only logged.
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
                            // Value order is UID, QDEPTNO, QYEARS. QYEARS is followed by a ';',
                            // which produces one more value than field names.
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
                                    // Code 19 posts to aa1_aa0_qcust.php. The handler looks for
                                    // "new_qcust_" in the reply.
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

    /**
     * Returns the value with single quotes, CR/LF, backslashes, double quotes and spaces removed,
     * so it cannot break a ';' record line or quoted SQL text. Null stays null. Example: "a
     * b'c\r\n" becomes "abc". ';' and ',' are kept.
     */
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

    /**
     * Does the same as chkStr and also removes ';' and ','. For example, "1,234; x" becomes
     * "1234x". A field can then never add a column to a ';'-separated record.
     */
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
        // Null and empty both come back as "", so export lines never hold the text "null" from
        // this helper.
        if(mWdata==null||mWdata.length()==0)mWdata = "";
        return mWdata;
    }

    /**
     * Starts an FtpDownloadTask for serverFile into localFile and returns right away. The result
     * reaches listener later, which is why every caller puts its follow-up work inside the
     * listener.
     */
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

    /**
     * Starts an FtpUpdateTask that sends localFile to remoteFile and returns right away. Success
     * or failure arrives through the listener.
     */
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

    /**
     * Compares the server's per-table stamps with the client's for nine lookup tables. For each
     * table whose stamps differ, it uploads the local rows (work 0) or asks for the server's rows
     * (any other work). run() posts the given lists, and the Handler does the comparison on its
     * Looper thread.
     */
    public static class sendPostRunnable implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        int work=0;
        public sendPostRunnable(Context context,String bfstrs, String bfstrFs,String uriAPI,int work) {//建構子
            // The default split drops trailing empty strings. For example, "a;b;;" gives
            // ["a","b"], so trailing empty values are lost.
            String[] strs = bfstrs.split(";");
            String[] strFs = bfstrFs.split(";");
            this.bfstrs = strs;
            this.bfstrFs = strFs;
            this.uriAPI = uriAPI;
            this.context= context;
            this.work=work;
        }

        /**
         * Runs on the new thread. The POST blocks there, and the reply, possibly null, is passed
         * to the Handler as message 1.
         */
        @Override
        public void run() {
            // 將要上傳的資料以POST方式上傳到指定的伺服器
            String Jstr = sendPostDataToInternet(bfstrs, bfstrFs);
            // 用Handler處理伺服器回傳的訊息
            mHandler.obtainMessage(1, Jstr).sendToTarget();
        }
        /**
         * A Handler built without an explicit Looper binds to the thread that creates the
         * Runnable, because field initialisers run in the constructor. handleMessage therefore
         * runs on that thread, which lets it open the database, show Toasts and start further
         * threads.
         */
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {//mHandler宣告
                // This default is used when msg.obj is not a String, including a null reply. It
                // splits into one part, not nine, so nothing is synced.
                String Hresult = "130101999999";
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof String) {
                            Hresult = (String) msg.obj;
                        }
                        //比對伺服器與本地查核清單的日期時間 有差異的table才做上傳或下傳
                        if (Hresult != null) {
                            String[] ServerUPD=Hresult.split(";");
                            // Server stamps are split on ';' and the client's on "!&!", all read
                            // from ALBUN slot 9. Position xx of each list is compared for xx 0 to
                            // 8.
                            String[] ClientUPD= Utilis.getIni(context,"SYS","ALBUN",9).split("!&!");
                            String mUid =Utilis.getIni(context,"SYS","IMPORT",2);
                            String uriAPIpath="http://" +	Utilis.getIni(context,"SYS","IMPORT",1) + "/" +
                                    Utilis.getIni(context,"SYS","IMPORT",2);
                            // Only a reply with exactly nine stamps is acted on.
                            if (ServerUPD.length==9) {//供比對的index=0~8
                                SQLiteDatabase sdb=Utilis.getDB(context);
                                Cursor scs=null;
                                for (int xx=0;xx<ServerUPD.length;xx++) {//work=0上傳 其他則下傳
                                    // Each mismatch sets uriAPI and, for uploads, a cursor over
                                    // the matching local table. The order is qc_country, qc_type,
                                    // qc_color, qc_size, qc_defpri, qc_quality, qc_wash, qc_macc,
                                    // qc_ppri.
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
                                                    // qc_color is ordered by NO, while every other table
                                                    // is ordered by _ID.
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
                                            // Example: a mismatch at index 2 (qc_color) asks for
                                            // table "3" with the client's old stamp. It then
                                            // writes ServerUPD[2] into ALBUN slot 3 at once,
                                            // before that download has finished. Stamps are read
                                            // from slot 9 as one joined list but written back one
                                            // per slot, 1 to 9.
                                            download_qc(context,mUid,""+(xx+1),ClientUPD[xx],uriAPI);//xx+1=table的編號
                                            //回寫查核清單
                                            Utilis.putIni(context,"SYS","ALBUN",ServerUPD[xx],xx+1);
                                        }
                                    }//比較local與server資料日期 結束
                                }//迴圈處理所有table結束
                                // Only the cursor held at the end is closed here.
                                if (scs!=null){scs.close();}
                                sdb.close();
                            }
                        }
                        break;
                }
            }
        };

        /**
         * A RuntimeException from HttpPostHelper is printed and turned into null. The Handler then
         * falls back to its default string.
         */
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

    /**
     * Posts one request and rebuilds a whole local table from the reply. The reply's first line
     * names the table and the following lines hold rows. If the first row's field count equals the
     * local table's column count, every existing row is deleted and each reply row is inserted by
     * column position.
     */
    public static class sendPostRunnable1 implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        public sendPostRunnable1(Context context,String bfstrs, String bfstrFs,String uriAPI) {//建構子
            // The default split drops trailing empty values from both lists.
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
                // Without a string reply, this default lacks "table_", so nothing is touched.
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
                            // Example: a first line "table_qc_color_x" has its first '_' at 5 and
                            // its last '_' before "x", giving "qc_color". A name with no '_' after
                            // "table" makes substring fail.
                            if(records[0].indexOf("table_")>=0) {
                                String tableName=records[0].substring(records[0].indexOf("_")+1,records[0].lastIndexOf("_"));
                                // A reply with only the title line changes nothing.
                                if(records.length>1) {//0為title(表頭) index=1+的資料才是記錄
                                    recordC1=records[1];
                                    // Limit -1 keeps trailing empty fields, so a row ending in ';'
                                    // still counts its final empty column.
                                    String[] arrayField=recordC1.split(";", -1);//依分號分欄
                                    SQLiteDatabase rdb= Utilis.getDB(context);
                                    // The table name comes from the reply and is pasted into SQL
                                    // below, so it is first matched against sqlite_master. Names
                                    // not found there stop handling.
                                    if (!isLocalTable(rdb, tableName)) {
                                        rdb.close();
                                        break;
                                    }
                                    // The query is used only to read the column count and names.
                                    // The rows themselves are never fetched.
                                    Cursor rcs=rdb.rawQuery("select * from "+tableName, null);
                                    //欄位數要等於本地資料表欄位數
                                    if(rcs.getColumnCount()==arrayField.length) {
                                        //清空資料表再insert
                                        rdb.execSQL("delete from "+tableName);
                                        //迴圈記錄解析
                                        for(int ii=1;ii<records.length;ii++) {
                                            arrayField=records[ii].split(";", -1);//依分號分欄
                                            ContentValues valueB=new ContentValues();
                                            //欄位清單從0開始
                                            for(int ij=0;ij<arrayField.length;ij++) {
                                                // Values are matched to columns by position,
                                                // starting at column 0. Only the first row's field
                                                // count was checked against the table.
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

        /**
         * Returns true when a table with this name exists, ignoring case. The cursor is closed in
         * every case.
         */
        private boolean isLocalTable(SQLiteDatabase db, String name) {
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=? collate nocase",
                    new String[]{name});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        }

        /**
         * The URL is passed in rather than read from the field. A RuntimeException from the post
         * is printed and turned into null.
         */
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

    /**
     * Posts one request whose endpoint is chosen by the work code, then acts on the reply in
     * mHandlerQC. Codes 1 to 8 and 69 insert or edit one lookup row. Codes 9, 15, 17, 19 and 24
     * clean up after uploads. Codes 11, 12, 14, 18, 20, 21 and 50 download a server file and
     * import it. Codes 10, 13 and 22 give small or no follow-up.
     */
    public static class sendPostRunnableQC implements Runnable {
        String bfstrs[];
        String bfstrFs[];
        String uriAPI=null;
        Context context;
        int work=0;
        String tableName=null;
        /**
         * Shown only for work 21. The Runnable must then be built on the UI thread, because
         * ProgressDialog.show needs a window context.
         */
        public ProgressDialog myDialog = null;
        public sendPostRunnableQC(Context context,String bfstrs, String bfstrFs,int work) {//建構子
            // Values are split with limit -1, so trailing empty values survive, while field names
            // use the default split. The two arrays can differ in length, as in the qfact and
            // qcust notices.
            String[] strs = bfstrs.split(";", -1);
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
            // Each case sets either uriAPI or tableName. A code not listed leaves uriAPI null, and
            // the post is made with it anyway.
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
                    // For code 10 the host and path come from the posted values themselves: the
                    // fifth value is the host and the first is the path.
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
                    // Registration uses a fixed host and path instead of the IMPORT ini slots.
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
            // The reply is forwarded even when null, and the Handler ignores a null Hresult.
            mHandlerQC.obtainMessage(1, Jstr).sendToTarget();
            // For work 21 the dialog is dismissed right after posting. The import the Handler
            // starts then runs with no dialog on screen.
            if (this.work ==21) {myDialog.dismiss();}
        }

		/**
		 * Bound to the Looper of the thread that built this Runnable. Every database change and
		 * Toast below runs there, and the FTP listeners are also started from there.
		 */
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
						// mBankn is used only by codes 18 and 20 to name their files.
						String mBankn = Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2);
						if ((work > 0 && work <= 8) || work == 69) {
							// 更新和新增完成
							if (Hresult.indexOf(tableName) > 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								Cursor cs = db.rawQuery("select * from " + tableName, null);
								ContentValues value = new ContentValues();
								if (Hresult.indexOf("new_") >= 0) {
									// For a new row, the id taken from the reply replaces the
									// second value. Example: for a reply ending "_abc17", the text
									// three characters past the last '_', "17", becomes bfstrs[1].
									bfstrs[1] = Hresult.substring(Hresult.lastIndexOf("_") + 4);
								}
								// Columns 1 up to the table's column count are filled from values
								// and names at the same positions, skipping index 0 (UID). For
								// example, a three-column table uses indices 1 to 3, so at least
								// four values and names must have been posted.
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
									// An edit updates the row whose _ID equals the second posted
									// value.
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
								// The whole reply is stored only when it contains '/' after the
								// first character.
								Utilis.putIni(context, "INIH", "SW_REPLUS", Hresult.toString(),8);										
							}

						} else if (work == 9) {
							// 更新 hikey 完成
							if (Hresult.indexOf("update_hi_") >= 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								// After the server confirms the upload, deleted headers ('Y2') are
								// removed and sent headers become 'Y0', which is the same test the
								// upload query used.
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
								// STATE '2' rows are removed, and every other row not already '0',
								// including NULL, becomes '0'. The next export then skips them.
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
								// This is the same cleanup as code 17, applied to qcust.
								db.execSQL("delete from qcust where `STATE` = '2'");
								db.close();
								db = Utilis.getDB(context);
								db.execSQL("update qcust set `STATE`='0' where ((`STATE` NOT LIKE '0') or (`STATE` IS NULL))");
								db.close();
							}
						} else if (work == 11) {

							// Tnow is taken here so that SEASON slot 2 can record when the reply
							// came back, even when no file is named.
							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("zenlelio_qdetail_auto_") >= 0) {
								String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "zenlelio_qdetail_auto_"
										+ Utilis.getIni(context, "SYS", "DEPT", 1) + Utilis.getIni(context, "SYS", "DEPT", 2) + ".csv";
								// The server stamp is the text after the 22-character marker
								// "zenlelio_qdetail_auto_". It is saved into AUPDATE slot 1 after
								// a successful download.
								String ServerT=  Hresult.substring(Hresult.indexOf("zenlelio_qdetail_auto_") + 22);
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
												// On a failed transfer the callback returns before
												// touching the database or AUPDATE slot 1.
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
																// Detail records must split into exactly 45 parts,
																// including the trailing "SSSS". Other lengths are
																// skipped.
																if (arrayField.length == 45) {
																	// Existing detail rows are matched on BATCH, field
																	// 11, and GOODSNO, field 5. The cursor is used for
																	// the match count and for column names.
																	Cursor cs1 = db1.rawQuery("select * from qdetail where  BATCH=?  and GOODSNO=?",
																			new String[] { arrayField[11], arrayField[5] });
																	cs1.getCount();
																	ContentValues valueF = new ContentValues();
																	// Picture fields 25 and 26 get the local storage
																	// root. Each server path, from its 15th character
																	// on, is added to ftpPic unless ftpPic already holds
																	// it between two "\r\n" marks. The collected list
																	// later goes to aa0_aa1_auto_pic_n.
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
																	// Values are matched to qdetail columns by position
																	// from index 2. The first two columns are never set
																	// from the file.
																	for (int ij = 2; ij < cs1.getColumnCount(); ij++) {
																		valueF.put(cs1.getColumnName(ij), arrayField[ij]);
																	}
																	if (cs1.getCount() > 0) {
																		String[] args = { arrayField[11]+"", arrayField[5]+"" };
																		// For an existing detail, the row is updated and the
																		// same good's qitems rows get its prices P0 to P5
																		// (fields 15 to 20), SOURCENO (4), GOODSNAME (7),
																		// UNIT2 (29), COLORS (30) and SIZES (31).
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
													// The picture request is queued only after the
													// detail transaction has ended and the database is
													// closed.
													if (ftpPic.toString().length() > 0) {
														aa0_aa1_auto_pic_n(context,ftpPic.toString());																
													} 
												}
												// The stamp is stored whenever the transfer
												// succeeded, even if the import inside was rolled
												// back or the file was missing.
												Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 1);
											} catch (Exception e1) {
												Log.i("DB", "DB_DIR_Exception:_1 " + e1.toString());
											}
										});
							}
							// Writing SEASON slot 2 on every code-11 reply is what lets
							// aa0_aa1_auto_qdetail_n send again at a new time through its second
							// clause.
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  2);
						} else if (work == 12) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("aa0aa1_hi_") >= 0) {
								String FileH = Environment.getExternalStorageDirectory().getAbsolutePath()
										+ Utilis.getIni(context, "SYS", "YEAR", 7 + 0) + File.separator + "AA0_" + bfstrs[1]
										+ "_QHEAD.csv";
								// The stamp is the text after the 10-character marker
								// "aa0aa1_hi_", trimmed.
								String ServerT=  Hresult.substring(Hresult.indexOf("aa0aa1_hi_") + 10).trim();
								
								File localFileH = new File(FileH);
								String serverFileH = FileH.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "zenlelio" + "/", "/");
								// The header and items downloads are started one after the other,
								// not chained, and each callback opens its own database handle.
								// The header import deletes qitems by FORMNO, so items inserted
								// before it runs for the same form are removed again.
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
																	// Unlike the GVO import, old rows are matched on
																	// FORMNO alone, with no QKIND filter.
																	db1.execSQL("delete from qhead where FORMNO=?", new Object[] { arrayField[3] });
																	db1.execSQL("delete from qitems where FORMNO=?", new Object[] { arrayField[3] });
																	ContentValues valueF = new ContentValues();
																	// 只有沒刪除的才加入
																	if (!arrayField[0].equalsIgnoreCase("Y2")) {
																		arrayField[0] = "Y0";
																		for (int ij = 0; ij < arrayField.length - 1; ij++) {
																			// "nu" is treated like NULL, along with null and
																			// "NULL" in any case.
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
											// ItemsCheck turns false only when the outer block
											// throws. Read errors caught inside still leave it
											// true.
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
												// AUPDATE slot 3 is updated only when the transfer
												// succeeded and no outer exception occurred. This is
												// the stamp aa0_aa1_auto_HI sends next time.
												if(ItemsCheck && success) {
													Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 0 + 3);
												}													
											}
										});

							}

							// SEASON slot 4 records when this reply arrived, opening the second
							// clause of the throttle in aa0_aa1_auto_HI.
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  4);
						}else if (work == 50) {
							// The file names come from the second posted value with the _ORNY
							// suffix. The header and items downloads run in parallel here too.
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
														// Example: MODE "1", DEPTNO "A1", QPART "A1" and
														// FORMNO "" give "delete from qhead where
														// ISCHECK='Y' and (ISCONFIRM='N' or ISCONFIRM='O')".
														// A different QPART adds a DEPTNO filter, and a
														// non-empty FORMNO adds a FORMNO filter.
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
														// The same WHERE clause clears qitems, which works
														// because qitems has the ISCHECK, ISCONFIRM, DEPTNO
														// and FORMNO columns. Both deletes sit inside the
														// header transaction.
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
																	// Every imported header becomes 'Y0'. Unlike the
																	// other header imports, there is no 'Y2' skip here.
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
														// The success Toast is shown only after the items
														// transaction is marked successful, using the title
														// chosen by MODE.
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
						
							// This ends handling of the message once code 50 is done.
							break;
						}
						else if (work == 15) {
							// 更新 QMACC 完成
							if (Hresult.indexOf("update_qmacc_") >= 0) {
								SQLiteDatabase db = Utilis.getDB(context);
								// This is the post-upload cleanup for qmacc. Deleted rows go away,
								// and all others, including NULL TR, become 'Y0'.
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
								
								// The stamp is the text after the 13-character marker
								// "aa0aa1_qmacc_", trimmed.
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
																// qmacc records are 28 data fields plus "SSSS". Old
																// copies are matched on DEPTNO (18), FORMDATE (4)
																// and CTIME (5).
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
																			// PIC, field 26, gets the local root, and a download
																			// of that picture is started. The download check
																			// runs on each pass of the column loop, not once per
																			// record.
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
												// AUPDATE slot 2 is written only when the transfer
												// succeeded and no outer exception occurred.
												if(MaccCheck && success) {
													Utilis.putIni(context, "SYS", "AUPDATE", ServerT, 0 + 2);														
												}
											}												
										});
							}
							// SEASON slot 6 is shared with the qfact throttle.
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  6);
						} else if (work == 21) {

							// A full download of forms. Local headers in the posted date range,
							// from the seventh and eighth values, whose BANKNAME differs from the
							// second value are removed along with their items. The header file is
							// then imported, and afterwards the items file is fetched and
							// imported.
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
													// When the third and fourth posted values match, the
													// delete covers confirmed forms and checked forms of
													// that department. The sixth value "1" leaves out
													// kinds 31 and 41. Otherwise the delete is limited
													// by kind and by user or department.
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
													
													// The FORMNOs are read first so their qitems can be
													// deleted before the headers go.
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
																// The FORMNO list and the "?" marks are built
																// together, so each batch has one bound value per
																// placeholder.
																String[] flgA = aDelete.toString().substring(0,aDelete.toString().length()-1).split(",");
																String where = "FORMNO  IN (" +  placeholders.toString().substring(0,placeholders.toString().length()-1) +")";
																db1.delete("qitems", where,  flgA);
																
																// The progress Toast appears at 0, 500, 1000 and so
																// on, but only on a flush, which happens at
																// multiples of 100.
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
													// The header file holds SQL value tuples, not ';'
													// records. Each tuple is bound by execInsertValues
													// against this column list.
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
												// The items download starts only after the header
												// import has ended, inside this callback.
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
																// Items get a separate handle and transaction,
																// closed in the finally block below.
																SQLiteDatabase dbI = Utilis.getDB(context);
																dbI.beginTransaction();
																try {
																	int chI;
																	while ((chI = inI.read()) > -1) {
																		buffersI.append((char) chI);
																		// 每筆 qitems 值以 '), 結尾
																		if (buffersI.toString().indexOf("'),")>0) {
																			String ValueI=buffersI.toString().substring(0, buffersI.toString().indexOf("'),")+2);
																			if (ValueI.length() > 0) {
																				// Fields are split on "','". Clm[48] is PIC and
																				// keeps its leading quote, so the prefix swap starts
																				// at index 1. For example, "'/mnt/x/zenlelio/a.jpg"
																				// becomes "'" + root + "/zenlelio/a.jpg".
																				String[] Clm=ValueI.split("','");
																				if (Clm[48].indexOf("/zenlelio/") > 0) {
																					Clm[48]=Clm[48].replace(Clm[48].substring(1,Clm[48].indexOf("/zenlelio/")),Environment.getExternalStorageDirectory().getAbsolutePath());
																				}				
																				// The tuple is joined back with "','", so only the
																				// PIC field changes.
																				ValueI=Clm[0];
																				for (int ij = 1; ij < Clm.length; ij++) {													
																					ValueI+="','"+Clm[ij];												
																				}
																				execInsertValues(dbI, insertI, ValueI);
																				MSUM++;
																				// A progress Toast appears every 500 inserted items.
																				if(MSUM % 500 ==0){
																					Toast.makeText(context,"已完成進度:約"+MSUM+"筆", Toast.LENGTH_LONG).show();
																				}
																			} 
																			buffersI.delete(0, buffersI.toString().length());
																		}
																	}
																	inI.close();
																	dbI.setTransactionSuccessful();
																} catch (Exception e) {
																	// 讀取錯誤時略過其餘資料
																} finally {
																	dbI.endTransaction();
																	dbI.close();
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
												// This Toast shows when the header step ends,
												// including the early return, while the items
												// download may still be running.
												Toast.makeText(context,"已完成所有下載雲端同步", Toast.LENGTH_LONG).show();
											}
										});							
							}
						} else if (work == 18) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							// Code 18 reads the file aa0_<dept>_qfact.csv from YEAR slot 6. The
							// stamp is the text after the 10-character "aa0_qfact_".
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
												// The stamp is saved before the import runs, so a
												// failed import is not retried for the same changes.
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
																	// STATE, field 18, equal to "2" deletes by FACTNO,
																	// field 1. Any other value replaces the row.
																	if (arrayField[18].equalsIgnoreCase("2")) {
																		db1.execSQL("delete from qfact where FACTNO=?", new Object[] { arrayField[1] });																				
																	} else {
																		cs1 = db1.rawQuery("select * from qfact where FACTNO=?", new String[] { arrayField[1] });										
																		if (cs1.getCount() > 0) {
																			db1.execSQL("delete from qfact where FACTNO=?", new Object[] { arrayField[1] });
																		} 	
																		ContentValues valueF = new ContentValues();																			
																		// The picture path in field 19 gets the local root,
																		// and a download of it is started.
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
																		// Imported rows are stored with STATE "0" so that
																		// aa1_aa0_qfact does not send them back.
																		arrayField[18]="0";
																		for (int ij = 0; ij < arrayField.length; ij++) {
																			// Values are matched to the columns of the cursor
																			// from this record by position, from 0.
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
							// SEASON slot 6 is shared with the qmacc throttle.
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  6);
						} else if (work == 20) {

							String Tnow = DateUtil.getSystemTime().substring(2, 12);
							if (Hresult.indexOf("aa0_qcust") >= 0) {
								String mFile="aa0_" + mBankn + "_qcust.csv";
								
								String AutoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + Utilis.getIni(context, "SYS", "YEAR", 6 + 0) + File.separator + mFile;
								// The stamp is the text after the 10-character "aa0_qcust_", saved
								// as soon as the transfer succeeds.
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
																// qcust records must split into 33 fields. Field 19
																// is the state, field 2 is CUSTNO and field 20 is
																// the picture path.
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
																		// The state is set to "0" and values from index 1
																		// are matched by position, so the first column is
																		// not set.
																		arrayField[19]="0";
																		for (int ij = 1; ij < arrayField.length; ij++) {
																			valueF.put(cs1.getColumnName(ij), arrayField[ij]);
																		}
																		db1.insert("qcust", null, valueF);
																	} else {
																		// State "2" deletes the customer.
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
							// SEASON slot 8 opens the retry clause of aa0_aa1_auto_qcust.
							Utilis.putIni(context, "SYS", "SEASON", Tnow,  8);
						} else if (work == 22) {
							// Any reply containing "OK" counts as success. Otherwise the reply
							// text is shown.
							if (Hresult.indexOf("OK") >= 0) {
								Toast.makeText(context,"已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, Hresult + "傳送失敗", Toast.LENGTH_LONG).show();
							}
						}
						else if (work == 24) {
							if (Hresult.indexOf("update_pan_") >= 0) {
								Toast.makeText(context,"已成功傳送雲端!!", Toast.LENGTH_LONG).show();
								// This is the fixed-path database that aa1_aa0_pan_update read
								// from.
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
					// Message 1 handling ends here, including when Hresult is null.
					break;
				default:
					break;
				}
			}
		};

		// 將 (v1,v2,...) 形式的值逐一解析後以參數方式寫入
		private static void execInsertValues(SQLiteDatabase db, String insertPrefix, String tuple) {
			// Turns one "(v1,v2,...)" tuple into bound arguments. Quoted text becomes a String,
			// with '' read as one quote. Bare NULL becomes null, whole numbers become Long and
			// decimals Double, and anything else stays raw text. Example: "('a''b', 12, 3.5, NULL,
			// x)" binds "a'b", 12, 3.5, null and "x" with "(?,?,?,?,?)".
			int start = tuple.indexOf('(');
			int end = tuple.lastIndexOf(')');
			// Without a '(' before a ')' the tuple is rejected. The callers' catch then skips the
			// rest of the file and rolls back.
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
							// A doubled quote inside a quoted value is kept as one quote, and a
							// single quote closes the value.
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
					// An unquoted value runs up to the next comma, or up to the closing
					// parenthesis for the last value.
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
							// Long is tried before Double, so "12" binds as an integer and "3.5"
							// as a real.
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
				// After a value, the scan moves to the next comma, skipping spaces or stray text
				// after a closing quote.
				while (i < end && tuple.charAt(i) != ',') {
					i++;
				}
				i++;
				// Exactly one "?" is added per value read, so marks and values always match in
				// count.
				marks.append(marks.length() == 0 ? "?" : ",?");
			}
			// The values are bound, not pasted into the SQL, so quotes inside them cannot change
			// the statement.
			db.execSQL(insertPrefix + "(" + marks.toString() + ")", values.toArray());
		}

        /**
         * This is the same post used by the other Runnables, with a RuntimeException mapped to
         * null.
         */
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

    /**
     * Posts the picture list, and when the reply contains "success", downloads
     * aa0_<DEPT1><DEPT2>.zip from the YEAR slot 7 directory and unzips it into that same
     * directory.
     */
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
                // A missing reply leaves this empty, so no zip is fetched.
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
                            // The server path is the local path with the storage root and
                            // "/zenlelio" removed, the same rule the other transfers use.
                            String serverFile= AutoFile.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/", "/");
                            ftpDownloadAndSaveFile(context, Utilis.getIni(context, "SYS", "IMPORT", 1),
                                    21,Utilis.getIni(context,"SYS","IMPORT",4),
                                    Utilis.getIni(context,"SYS","IMPORT",5),
                                    serverFile, localFile,
                                    success -> {
                                        // Unzipping happens only after a successful transfer, and
                                        // errors from Unzip2 are only printed.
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

        /**
         * A RuntimeException is printed and turned into null. The context argument is not used in
         * the post.
         */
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
