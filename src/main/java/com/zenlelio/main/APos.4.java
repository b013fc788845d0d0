package com.zenlelio.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

/**
 * Screen that turns typed codes into line items on form msFno.
 */
public class APos extends Activity {
	/**
	 * Static, so the value is shared by every APos instance. A value of 10 sends "$" input to the
	 * vendor lookup.
	 */
	private static int myKind = 30;
	private PItemData data, datax;
	private String edInput;
	EditText pInput;
	private int nSingle;
	private int mMode;
	private int PlusMinus;
	private String msFno;
	private int nPart = 0;
	private String msCust;
	/**
	 * Every deptStr[8] lookup below needs at least nine "!&!"-separated fields in the SYS/DEPT
	 * setting. Its value ("1", "2" or other) decides whether searches use GOODSNO or SOURCENO.
	 */
	private String[] deptStr = Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	String mDept;
	String rDept;
	int selectM;
	int mGroup;

	/**
	 * Handles one entry from pInput by its first character. It queries the local qitems and
	 * qdetail tables and either adds a line to form msFno or opens a picker. Expects pInput, data,
	 * datax and msFno to be set.
	 */
	private void chkKeyin(String aPut) {
		// Empty input, or mMode 2, calls runGVP with the same argument either way and clears the
		// field without looking at any prefix.
		if (aPut.length() <= 0 || mMode == 2) {
			if (mMode == 2)
				runGVP(",0," + deptStr[8]);
			else
				runGVP(",0," + deptStr[8]);
			pInput.setText("");
			pInput.requestFocus();
			return;
		}
		edInput = aPut;
		// The first character picks the action: "+" saves, "$" looks up a customer or vendor, "/"
		// runs a qkind-40 customer lookup, "." looks up a hand number, and anything else runs a
		// goods search.
		if (edInput.substring(0, 1).equalsIgnoreCase("+")) {
			// When mIsconfirm is "O" or "R", "+" does nothing and the field is just cleared.
			if (!datax.mIsconfirm.equalsIgnoreCase("O") && !datax.mIsconfirm.equalsIgnoreCase("R")) {
				Intent intent = new Intent();
				intent.putExtra("pos_npart", nPart);
				intent.putExtra("pos_mode", mMode);
				intent.putExtra("pos_formno", msFno);
				intent.putExtra("pos_qkind", myKind);
				intent.putExtra("pos_where", 1);
				intent.putExtra("pos_group", mGroup);
				intent.setClass(this, QPosSave.class);
				startActivityForResult(intent, 5555);
			}
		} else if (edInput.substring(0, 1).equalsIgnoreCase("$")) {
			edInput = edInput.substring(1);
			Intent intent = new Intent();
			intent.putExtra("qcustf_qkind", myKind);
			if (myKind == 10) {
				intent.putExtra("qfact_key", edInput);
				intent.putExtra("mode", 2);
				intent.putExtra("countryid", 0);
				intent.setClass(this, Qfactff.class);
				startActivityForResult(intent, 1020);
			} else {
				// With nPart 1 and myKind 20 the store code cannot be changed from here.
				if (nPart == 1 && myKind == 20) {
					Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
				} else {
					// mMode 2 asks the lookup for mode 1, and every other mode asks for mode 2.
					if (mMode != 2)
						intent.putExtra("qcustf_mode", 2);
					else
						intent.putExtra("qcustf_mode", 1);
					intent.putExtra("qcustf_key", edInput);
					intent.putExtra("pos_dept", mDept);
					intent.setClass(this, QCustff.class);
					startActivityForResult(intent, 9999);
				}
			}
		} else if (edInput.substring(0, 1).equalsIgnoreCase("/")) {
			edInput = edInput.substring(1);
			// Only a "999" after the first character cuts the key, so "12345999" becomes "12345"
			// while "999123" stays whole.
			if (edInput.indexOf("999") > 0) {
				edInput = edInput.substring(0, edInput.indexOf("999"));
			}
			Intent intent = new Intent();
			intent.putExtra("qcustf_qkind", 40);
			if (mMode != 2)
				intent.putExtra("qcustf_mode", 2);
			else
				intent.putExtra("qcustf_mode", 1);
			intent.putExtra("qcustf_key", edInput);
			intent.putExtra("pos_dept", mDept);
			intent.setClass(this, QCustff.class);
			startActivityForResult(intent, 8888);
		} else if (edInput.substring(0, 1).equalsIgnoreCase(".")) {
			edInput = edInput.substring(1);
			Cursor cursor;
			StringBuffer mySqlBuf = new StringBuffer();
			SQLiteDatabase db = Utilis.getDB(APos.this);
			mySqlBuf.append("select distinct * from qitems");
			// HANDNO is matched exactly, and only the newest row by CREATEDATETIME is used.
			mySqlBuf.append(" where HANDNO =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
			mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 1");
			cursor = db.rawQuery(mySqlBuf.toString(), null);
			if (cursor.getCount() > 0) {
				// nSingle 1 adds the item at once. Otherwise the goods number goes to runGVP for
				// selection.
				if (nSingle == 1) {
					cursor.moveToFirst();
					edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));
					{
						int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
						ContentValues value = new ContentValues();
						long result = 0;
						// YN 1 skips the insert and only refreshes the totals. Any other value
						// inserts a new qitems row, with 0 passed to upDBH as 2. When YN is 0 and
						// db.insert returns -1, nothing is refreshed.
						if (YN != 1) {
							int isYn = YN;
							if (YN == 0) {
								isYn = 2;
							}
							upDBH(this, isYn, msFno, value, datax);
							String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
							value.put("FINEDATE", stkAt);
							data.mFinedate = stkAt;
							// The notice shows only when the marker text sits past the first
							// character of stkAt. The row is inserted whether or not stock is
							// short.
							if (stkAt.indexOf("庫存不足") > 0)
								Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();
							upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
							result = db.insert("qitems", null, value);
						}
						if (YN != 0 || result > 0) {
							reItems(APos.this, msFno);
							// recountHead must give at least three ";"-separated fields, one each
							// for the receive, inc and mic buttons.
							String[] xB = recountHead(this, msFno, "").toString().split(";");
							((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
							((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
							((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
						}
					}
				} else {
					cursor.moveToFirst();
					edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
					if (mMode != 2)
						runGVP("," + Integer.toString(2) + "," + deptStr[8]);
					else
						runGVP("," + Integer.toString(0) + "," + deptStr[8]);
				}
			} else {
				Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
			}
			cursor.close();
			db.close();
		} else {// 其餘輸入視為貨號查詢
			SQLiteDatabase db = Utilis.getDB(APos.this);
			boolean edserch = false;
			Cursor cursor = null;
			StringBuffer mySqlBuf = new StringBuffer();
			// A dash counts only after the first character, so input such as "-123" skips the
			// color-size path and takes the plain lookup further down.
			if (edInput.indexOf("-") > 0) {
				String DGOODS;
				String DCOLORNO;
				String DSIZES;
				if (selectM != 0) {
					// The split uses the first and last dash. "A100-RED-M" gives goods "A100",
					// color "RED" and size "M", while "A1-B-C-D" gives color "B-C".
					if (edInput.indexOf("-") != edInput.lastIndexOf("-")) {
						DGOODS = edInput.substring(0, edInput.indexOf("-"));
						DCOLORNO = edInput.substring(edInput.indexOf("-") + 1, edInput.lastIndexOf("-"));
						DSIZES = edInput.substring(edInput.lastIndexOf("-") + 1).trim();
					} else {
						DGOODS = edInput.substring(0, edInput.indexOf("-"));
						DCOLORNO = edInput.substring(edInput.indexOf("-") + 1).trim();
						// With a single dash the size defaults to "F".
						DSIZES = "F";
					}
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					mySqlBuf.append(("select distinct * from qdetail"));
					mySqlBuf.append(" where GOODSNO =" + DatabaseUtils.sqlEscapeString(DGOODS) + " and COLORNO like " + DatabaseUtils.sqlEscapeString("%" + DCOLORNO + "%") + " and SIZE like "
							+ DatabaseUtils.sqlEscapeString("%" + DSIZES + "%") + " ");
					mySqlBuf.append(" order by BATCH DESC LIMIT 1");
					cursor = db.rawQuery(mySqlBuf.toString(), null);
					if (cursor.getCount() > 0) {
						edserch = true;
						cursor.moveToFirst();
						if (nSingle == 1) {
							String[] mColors = cursor.getString(cursor.getColumnIndexOrThrow("COLORNO")).split("，");
							String[] mSizes = cursor.getString(cursor.getColumnIndexOrThrow("SIZE")).split(",");
							int n = 0, m = 0;
							for (int i = 0; i < mColors.length; i++) {
								// The LIKE query matched substrings, so only an exact,
								// case-insensitive hit in the row's own lists counts. The row's
								// spelling then replaces the typed one. Colors split on the
								// full-width comma "，" and sizes on ",", the same separators used
								// at 359.
								if (DCOLORNO.equalsIgnoreCase(mColors[i])) {
									n = 1;
									DCOLORNO = mColors[i];
									break;
								}
							}
							for (int i = 0; i < mSizes.length; i++) {
								if (DSIZES.equalsIgnoreCase(mSizes[i])) {
									m = 1;
									DSIZES = mSizes[i];
									break;
								}
							}
							if (n > 0 && m > 0) {
								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								ContentValues value = new ContentValues();
								long result = 0;
								if (YN != 1) {
									int isYn = YN;
									if (YN == 0) {
										isYn = 2;
									}
									upDBH(this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, DGOODS + "-" + DCOLORNO + "-" + DSIZES, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0)
										Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;

									upDBIN(APos.this, cursor, value, data, DGOODS + "-" + DCOLORNO + "-" + DSIZES, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")),
											cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
									result = db.insert("qitems", null, value);
								}
								if (YN != 0 || result > 0) {
									reItems(APos.this, msFno);
									String[] xB = recountHead(this, msFno, "").toString().split(";");
									((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
									((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
									((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
								}
							}
						} else {
							edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));
							if (mMode != 2)
								runGVP("," + Integer.toString(8) + "," + Integer.toString(0));
						}
					}
				}
				if (!edserch) {
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					mySqlBuf.append(("select distinct * from qitems"));
					mySqlBuf.append(" where GOODSNOS =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
					// DESC applies only to CREATEDATETIME. FORMDATE sorts ascending, so the
					// earliest form date comes first.
					mySqlBuf.append(" order by FORMDATE,CREATEDATETIME DESC LIMIT 1");
					cursor = db.rawQuery(mySqlBuf.toString(), null);
					if (cursor.getCount() > 0) {
						if (nSingle == 1) {
							cursor.moveToFirst();
							int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
							ContentValues value = new ContentValues();
							long result = 0;
							if (YN != 1) {
								int isYn = YN;
								if (YN == 0) {
									isYn = 2;
								}
								upDBH(this, isYn, msFno, value, datax);
								String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
								if (stkAt.indexOf("庫存不足") > 0)
									Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

								value.put("FINEDATE", stkAt);
								data.mFinedate = stkAt;
								upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
								result = db.insert("qitems", null, value);
							}
							if (YN != 0 || result > 0) {
								reItems(APos.this, msFno);
								String[] xB = recountHead(this, msFno, "").toString().split(";");
								((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
								((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
								((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
							}
						} else {
							// edInput holds a dash past index 0 here, so the cut keeps the goods
							// number before it.
							edInput = edInput.substring(0, edInput.indexOf("-"));
							if (mMode != 2)
								runGVP("," + Integer.toString(2) + "," + deptStr[8]);
							else
								runGVP("," + Integer.toString(0) + "," + deptStr[8]);
						}
					} else {
						Toast.makeText(APos.this, edInput + "顏色尺寸規格不符!!", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (edInput.substring(0, 1).equalsIgnoreCase("*")) {
					edInput = edInput.substring(1);
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					if (selectM != 0) {
						mySqlBuf.append("select * from qdetail");
						// Here "1" means a GOODSNO substring match. The unprefixed search at 348
						// maps it the other way, with "1" meaning a SOURCENO prefix match.
						if (deptStr[8].equalsIgnoreCase("1"))
							mySqlBuf.append(" where GOODSNO like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
						else
							mySqlBuf.append(" where SOURCENO like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));

						mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						cursor = db.rawQuery(mySqlBuf.toString(), null);
						// With mMode 2 the GOODSNAME search runs even when this query found rows.
						if (cursor.getCount() > 0 && mMode != 2) {
							runGVP(deptStr[8].equalsIgnoreCase("1") ? "," + Integer.toString(5) + "," + Integer.toString(0) : "," + Integer.toString(5) + "," + Integer.toString(1));
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select * from qdetail");
							mySqlBuf.append(" where GOODSNAME like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
							cursor = db.rawQuery(mySqlBuf.toString(), null);
							if (cursor.getCount() > 0) {
								if (mMode != 2) {
									runGVP("," + Integer.toString(4) + "," + deptStr[8]);
								}
							} else {
								Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						mySqlBuf.append("select distinct GOODSNO from qitems");
						if (deptStr[8].equalsIgnoreCase("1"))
							mySqlBuf.append(" where GOODSNO like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
						else
							mySqlBuf.append(" where SOURCENO like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));

						mySqlBuf.append(" order by FORMDATE DESC LIMIT 300");
						cursor = db.rawQuery(mySqlBuf.toString(), null);
						if (cursor.getCount() > 0) {
							if (cursor.getCount() > 200) {
								Toast.makeText(APos.this, "找到的商品(>300)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
							} else {
								if (mMode != 2) {
									runGVP(deptStr[8].equalsIgnoreCase("1") ? "," + Integer.toString(1) + "," + deptStr[8] : "," + Integer.toString(3) + "," + deptStr[8]);
								} else {
									runGVP("," + Integer.toString(0) + "," + deptStr[8]);
								}
							}
						} else {
							mySqlBuf.delete(0, mySqlBuf.toString().length());
							if (cursor.getCount() <= 0) {
								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct GOODSNO from qitems");
								mySqlBuf.append(" where GOODSNAME like " + DatabaseUtils.sqlEscapeString("%" + edInput + "%")).append(" order by FORMDATE DESC LIMIT 100");
								cursor = db.rawQuery(mySqlBuf.toString(), null);
								if (cursor.getCount() > 0 && cursor.getCount() <= 200) {
									if (mMode != 2) {
										runGVP("," + Integer.toString(7) + "," + deptStr[8]);
									} else {
										runGVP("," + Integer.toString(7) + "," + Integer.toString(0));
									}
								} else {
									Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} else {
					mySqlBuf.delete(0, mySqlBuf.toString().length());
					if (selectM != 0) {
						mySqlBuf.append("select * from qdetail");
						if (deptStr[8].equalsIgnoreCase("1")) {
							mySqlBuf.append(" where SOURCENO  like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						} else {
							mySqlBuf.append(" where GOODSNO  like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
							mySqlBuf.append(" order by CREATEDATETIME DESC LIMIT 50");
						}
						cursor = db.rawQuery(mySqlBuf.toString(), null);
						if (cursor.getCount() == 1 && nSingle == 1) {
							edserch = true;
							cursor.moveToFirst();
							// && binds tighter than ||, so with deptStr[8] "2" the row is added
							// directly even when it lists several colors or sizes, taking the
							// first of each.
							if (cursor.getString(cursor.getColumnIndex("SIZE")).split(",").length == 1 && cursor.getString(cursor.getColumnIndex("COLOR")).split("，").length == 1
									|| deptStr[8].equalsIgnoreCase("2")) {
								String DGOODS = cursor.getString(cursor.getColumnIndex("GOODSNO"));
								String DCOLORNO = cursor.getString(cursor.getColumnIndex("COLORNO")).split("，")[0];
								String DSIZES = cursor.getString(cursor.getColumnIndex("SIZE")).split(",")[0];
								edInput = DGOODS + "-" + DCOLORNO + "-" + DSIZES;
								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								ContentValues value = new ContentValues();
								long result = 0;
								if (YN != 1) {
									int isYn = YN;
									if (YN == 0) {
										isYn = 2;
									}
									upDBH(this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0)
										Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(APos.this, cursor, value, data, edInput, cursor.getString(cursor.getColumnIndex("COLOR")), cursor.getString(cursor.getColumnIndex("SIZE")),
											cursor.getString(cursor.getColumnIndex("COLORNO")), 2);
									result = db.insert("qitems", null, value);
								}
								if (YN != 0 || result > 0) {
									reItems(APos.this, msFno);
									String[] xB = recountHead(this, msFno, "").toString().split(";");
									((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
									((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
									((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
								}
							} else {
								if (mMode != 2) {
									edInput = (deptStr[8].equalsIgnoreCase("1") ? cursor.getString(cursor.getColumnIndex("SOURCENO")) : cursor.getString(cursor.getColumnIndex("GOODSNO")));
									runGVP("," + Integer.toString(8) + "," + deptStr[8]);
								}
							}
						} else {
							if (cursor.getCount() == 1) {
								edserch = true;
								if (mMode != 2) {
									cursor.moveToFirst();
									edInput = (deptStr[8].equalsIgnoreCase("1") ? cursor.getString(cursor.getColumnIndex("SOURCENO")) : cursor.getString(cursor.getColumnIndex("GOODSNO")));
									runGVP("," + Integer.toString(8) + "," + deptStr[8]);
								}
							} else {
								if (cursor.getCount() > 0) {
									edserch = true;
									if (mMode != 2) {
										runGVP("," + Integer.toString(5) + "," + deptStr[8]);
									}
								}
							}
						}
					}
					// When no qdetail search claimed the input, or selectM is 0, qitems is
					// searched instead, newest forms first.
					if (!edserch) {
						mySqlBuf.delete(0, mySqlBuf.toString().length());
						mySqlBuf.append("select distinct GOODSNO,SOURCENO from qitems");
						if (deptStr[8].equalsIgnoreCase("1"))
							mySqlBuf.append(" where SOURCENO  like " + DatabaseUtils.sqlEscapeString(edInput.trim() + "%"));
						else
							mySqlBuf.append(" where GOODSNO  like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));

						mySqlBuf.append(" order by FORMDATE DESC LIMIT 20");

						cursor = db.rawQuery(mySqlBuf.toString(), null);
						// A single qitems goods number with nSingle 1 is resolved to its full
						// GOODSNOS code before being added.
						if (cursor.getCount() == 1 && nSingle == 1) {
							cursor.moveToFirst();
							edInput = cursor.getString(cursor.getColumnIndex("GOODSNO"));

							mySqlBuf.delete(0, mySqlBuf.toString().length());
							mySqlBuf.append("select distinct GOODSNO,GOODSNOS from qitems");
							mySqlBuf.append(" where GOODSNO  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
							mySqlBuf.append(" order by FORMDATE ");

							cursor = db.rawQuery(mySqlBuf.toString(), null);
							if (cursor.getCount() == 1 || (deptStr[8].equalsIgnoreCase("2") && cursor.getCount() > 1)) {
								// Rows are in ascending FORMDATE order, so moveToLast takes the
								// variant from the latest form. With deptStr[8] "2" this picks one
								// even when several GOODSNOS exist.
								cursor.moveToLast();
								edInput = cursor.getString(cursor.getColumnIndex("GOODSNOS"));

								mySqlBuf.delete(0, mySqlBuf.toString().length());
								mySqlBuf.append("select distinct * from qitems");
								mySqlBuf.append(" where GOODSNOS  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
								mySqlBuf.append(" order by FORMDATE DESC LIMIT 1");
								cursor = db.rawQuery(mySqlBuf.toString(), null);
								cursor.moveToFirst();
								int YN = IsExistItem(msFno, ((Button) findViewById(R.id.btn_100)).getText().toString(), edInput, PlusMinus);
								ContentValues value = new ContentValues();
								long result = 0;
								if (YN != 1) {
									int isYn = YN;
									if (YN == 0) {
										isYn = 2;
									}
									upDBH(this, isYn, msFno, value, datax);
									String stkAt = DBUtil.getStk(this, db, myKind, rDept, msCust, edInput, PlusMinus);
									if (stkAt.indexOf("庫存不足") > 0)
										Toast.makeText(this, stkAt, Toast.LENGTH_SHORT).show();

									value.put("FINEDATE", stkAt);
									data.mFinedate = stkAt;
									upDBIN(this, cursor, value, data, edInput, "", "", "", 0);
									result = db.insert("qitems", null, value);
								}
								if (YN != 0 || result > 0) {
									reItems(APos.this, msFno);
									String[] xB = recountHead(this, msFno, "").toString().split(";");
									((Button) findViewById(R.id.btn_receive)).setText(xB[0]);
									((Button) findViewById(R.id.btn_inc)).setText(xB[1]);
									((Button) findViewById(R.id.btn_mic)).setText(xB[2]);
								}
							} else {
								cursor.moveToFirst();
								edInput = (deptStr[8].equalsIgnoreCase("1") ? cursor.getString(cursor.getColumnIndex("SOURCENO")) : cursor.getString(cursor.getColumnIndex("GOODSNO")));
								runGVP("," + Integer.toString(8) + "," + deptStr[8]);
							}
						} else {
							if (cursor.getCount() > 0) {
								if (cursor.getCount() > 200) {
									Toast.makeText(APos.this, "找到的商品(>200)太多了!!請縮小範圍!!", Toast.LENGTH_SHORT).show();
								} else {
									if (mMode != 2) {
										runGVP(deptStr[8].equalsIgnoreCase("1") ? "," + Integer.toString(3) + "," + deptStr[8] : "," + Integer.toString(1) + "," + Integer.toString(0));
									} else {
										runGVP("," + Integer.toString(0) + "," + deptStr[8]);
									}
								}
							} else {
								// The exact qdetail match is tried only when selectM is 0, because
								// otherwise qdetail was already searched above.
								if (selectM == 0) {
									mySqlBuf.delete(0, mySqlBuf.toString().length());
									mySqlBuf.append("select distinct GOODSNO from qdetail");
									if (deptStr[8].equalsIgnoreCase("0") || deptStr[8].equalsIgnoreCase("2"))
										mySqlBuf.append(" where GOODSNO  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
									else
										mySqlBuf.append(" where SOURCENO  =" + DatabaseUtils.sqlEscapeString(edInput.trim()));
									cursor = db.rawQuery(mySqlBuf.toString(), null);
									if (cursor.getCount() > 0) {
										edserch = true;
										if (mMode != 2) {
											runGVP("," + Integer.toString(8) + "," + deptStr[8]);
										}
									}
								}
								// The last resort is a substring match on the PS column.
								if (!edserch) {
									mySqlBuf.delete(0, mySqlBuf.toString().length());
									mySqlBuf.append("select distinct GOODSNO from qdetail");
									mySqlBuf.append(" where PS  like " + DatabaseUtils.sqlEscapeString("%" + edInput.trim() + "%"));
									cursor = db.rawQuery(mySqlBuf.toString(), null);
									if (cursor.getCount() > 0) {
										if (mMode != 2) {
											runGVP("," + Integer.toString(9) + "," + deptStr[8]);
										}
									} else {
										Toast.makeText(APos.this, edInput + "查無此貨號!!", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
				}
			}
			db.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		// Every path except the early return reaches here, so the field is always left empty and
		// focused for the next entry.
		pInput.setText("");
		pInput.requestFocus();
	}
}
