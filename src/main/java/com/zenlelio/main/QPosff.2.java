package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.widget.TextView;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QPosff extends Activity {
	ExpandItemAdapter mExpandAdapter = null;
	private String[] DeptSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9)
			.split("!&!");
	private String mDept = "SOS";
	int mGroupMode;
	public static int PSWD = 0;
	private LinkedList<GroupData> mGroupList;
	String mStartDay, mEndDay;
	TextView mTextDuration = null;
	DecimalFormat df;
	String QUA;
	String ANS;
	int mMode = 100;
	int abMode = 0;
	int nKind;
	String mKind;
	String[] pKind;

	/**
	 * One goods row under a form; iFormdate holds the form number, not a date.
	 */
	class PxData {
		public String iFormdate;
		public String iGoods;
		public String iName;
		public String iCreatetime;
		public String iImpo;
		public String iMoney;
		public String iNumber;
		public String iCompany;
		public String iPic;
		public String iCountry;
	}

	/**
	 * One form header row; SEARCH keeps FORMNO so the item query can find its goods.
	 */
	class GroupData {
		public String strText1;
		public String strText2;
		public String strTextG1;
		public String strTextG2;
		public String SEARCH;
		public String strMoney;
		public String strTime;
		public String strOriMoney;
		public String strPic;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Modes 106 and 107 keep the current list and skip both cloud calls on resume.
		if (mMode == 106 || mMode == 107) {
		} else {
			getGroupData(this, mStartDay, mEndDay, null, null);
			DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
			// Blocks the calling thread for 500 ms between the two cloud calls.
			SystemClock.sleep(500);// 等0.5秒
			DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
		}
	}

	int of_line;

	/**
	 * In the default branch abMode is reset to 0, so the next load uses the normal query path.
	 */
	private void setCondition() {
		String cStr = "";

		switch (mMode) {
		case 100:
			mTextDuration.setText("  日期 : " + mStartDay);
			break;
		case 101:
			mTextDuration.setText("  日期 : " + mStartDay);
			break;
		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			break;
		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			break;
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			abMode = 0;
			break;
		}
		// The title reads as synced when of_line is 0 or SEASON slot 4 parses to a non-zero
		// number; otherwise it shows SEASON slot 3 as still syncing.
		if (of_line == 0
				|| Utilis.toDouble(Utilis.getIni(QPosff.this, "SYS", "SEASON",
						4)) != 0) {
			cStr = Utilis.getIni(QPosff.this, "SYS", "SEASON", 4) + "_"
					+ "已雲端同步完成";
		} else
			cStr = Utilis.getIni(QPosff.this, "SYS", "SEASON", 3) + "_"
					+ "雲端同步中";
		// Integer division maps both kind codes of a family to one label, e.g. nKind 10 gives
		// pKind[0], 20 and 21 give pKind[1], 41 gives pKind[3]. nKind below 10 would index -1.
		setTitle(getString(R.string.app_name) + ":[" + pKind[(nKind / 10) - 1]
				+ "]" + cStr);
	}

	public void getGroupData(Context context, String startdt, String enddt,
			String columnName, String columnValue) {
		// FORMDATE bounds are compared as text, so slashes become dashes; a value starting with
		// "/" is left as is because indexOf must be above 0.
		if (startdt != null && startdt.length() > 0) {
			if (startdt.indexOf("/") > 0)
				startdt = startdt.replace("/", "-");
		}
		if (enddt != null && enddt.length() > 0) {
			if (enddt.indexOf("/") > 0)
				enddt = enddt.replace("/", "-");
		}
		// Both paths clear QUA and ANS once the data is loaded.
		if (abMode == 1) {
			getGroupBatchData(context, startdt, enddt, columnName, columnValue);
			QUA = null;
			ANS = null;
		} else {
			LinkedList<GroupData> mDataList = new LinkedList<GroupData>();
			LinkedList<List<PxData>> mChildList = new LinkedList<List<PxData>>();
			// Only mGroupList is cleared; the adapter receives the fresh lists built here.
			if (mGroupList != null) {
				mGroupList.clear();
			}
			SQLiteDatabase db = Utilis.getDB(context);
			try {
				{
					{
						Cursor cs = null;
						StringBuffer buf = new StringBuffer();
						buf.append(
								"select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,CASH,CARD,")
								.append("ORDCASH,ORDCARD,HANDNO,BILLRATE,COSTS,EMPID,EMPNAME,CREATEDATETIME,TRCASH,ATM")
								.append(" from qhead ");
						List<String> args = new ArrayList<String>();
						// "SOS" means every department, so DEPTNO is only bound for a named
						// department.
						if (!mDept.equalsIgnoreCase("SOS")) {
							buf.append(" where QKIND =? and DEPTNO=?");
							args.add(String.valueOf(mKind));
							args.add(mDept);
						} else {
							buf.append(" where QKIND =?");
							args.add(String.valueOf(mKind));
						}
						if (columnName != null && columnName.length() > 0
								&& columnValue != null && columnValue.length() > 0)
							buf.append(" and ").append(columnName).append(
									columnValue);
						// 0 keeps confirmed forms, 1 checked forms not marked R, 3 checked forms
						// marked R, and 2 forms neither confirmed nor checked with no date limit;
						// any other value applies no status or date filter.
						if (mGroupMode == 0) {
							buf.append(" and ISCONFIRM ='Y'").append(
									" and FORMDATE >= ?").append(
									" and FORMDATE <= ?");
							args.add(String.valueOf(startdt));
							args.add(String.valueOf(enddt));
						} else if (mGroupMode == 1) {
							buf.append(" and ISCHECK='Y' and ISCONFIRM <>'R'")
									.append(" and FORMDATE >= ?").append(
											" and FORMDATE <= ?");
							args.add(String.valueOf(startdt));
							args.add(String.valueOf(enddt));
						} else if (mGroupMode == 3) {
							buf.append(" and ISCONFIRM ='R'").append(
									" and ISCHECK ='Y'").append(
									" and FORMDATE >= ?").append(
									" and FORMDATE <= ?");
							args.add(String.valueOf(startdt));
							args.add(String.valueOf(enddt));
						} else if (mGroupMode == 2) {
							buf.append(" and ISCONFIRM <>'Y'").append(
									" and ISCHECK <>'Y'");
						}
						buf.append(" order by FORMNO DESC");
						cs = db.rawQuery(buf.toString(),
								args.toArray(new String[args.size()]));
						if (cs != null) {
							if (cs.getCount() > 0) {
								cs.moveToFirst();
								for (int i = 0; i < cs.getCount(); i++) {
									GroupData grp = new GroupData();
									grp.SEARCH = cs.getString(0);
									int nInQty = 0;
									int nImQty = 0;
									// HANDNO (column 11) is split on "-": the second character of
									// the first part is the in-quantity and the first character of
									// the second part is the other quantity, e.g. "+5-2" gives 5
									// and 2. A first part shorter than two characters or an empty
									// second part throws, which ends loading early.
									if (cs.getString(11).length() > 0) {
										String[] nArray = cs.getString(11)
												.split("-");
										if (nArray.length > 0) {
											if (nArray[0].indexOf("+-") < 0)
												nInQty = Utilis.toInt(nArray[0]
														.substring(1, 2));
										}
										if (nArray.length > 1)
											nImQty = Utilis.toInt(nArray[1]
													.substring(0, 1));
									}
									// Forms whose HANDNO yields zero for both quantities are left
									// out of the list.
									if (nInQty != 0 || nImQty != 0) {
										// Drops the first five characters of CREATEDATETIME for
										// the short time label.
										grp.strTime = "("
												+ cs.getString(16).substring(5)
												+ ")";
										if (nKind == 10) {
											grp.strPic = "";
											Cursor csCust = db.rawQuery(
													"select pic from qfact where FACTNO=?",
													new String[] { String.valueOf(cs.getString(2)) });
											if (csCust.getCount() > 0) {
												csCust.moveToFirst();
												grp.strPic = csCust
														.getString(0);
											}
											grp.strTextG1 = cs.getString(2)
													+ "/" + cs.getString(3);
											grp.strText1 = cs.getString(0);
											grp.strText2 = "小計:"
													+ cs.getString(11) + "件";
											// PSWD is static, so hiding amounts applies to every
											// instance of this screen at once.
											if (PSWD == 1) {
												grp.strMoney = "";
												grp.strOriMoney = "";
											} else {
												grp.strMoney = "外幣"
														+ Utilis.dedb(cs
																.getDouble(5),
																2)
														+ "匯:"
														+ cs.getDouble(12);
												grp.strOriMoney = "合計"
														+ Utilis.dedb(cs
																.getDouble(13),
																2);
											}
											grp.strTextG2 = cs.getString(1);
											csCust.close();
										} else if (nKind == 20 || nKind == 21) {
											grp.strPic = "";
											Cursor csCust = db.rawQuery(
													"select pic from qcust where CUSTNO=?",
													new String[] { String.valueOf(cs.getString(2)) });
											if (csCust.getCount() > 0) {
												csCust.moveToFirst();
												grp.strPic = csCust
														.getString(0);
											}
											csCust.close();
											grp.strTextG1 = cs.getString(2)
													+ "/" + cs.getString(3);
											// Label is FORMDATE from its fourth character on, then
											// ":" and the last three characters of FORMNO.
											grp.strText1 = cs.getString(1)
													.substring(3)
													+ ":"
													+ cs.getString(0).substring(
															cs.getString(0)
																	.length() - 3);
											grp.strTextG2 = "(件:"
													+ cs.getString(11) + ") "
													+ cs.getString(14) + "/"
													+ cs.getString(15);
											if (PSWD == 1) {
												grp.strText2 = "";
												grp.strMoney = "";
												grp.strOriMoney = "";
											} else {
												grp.strText2 = "應:"
														+ Utilis.dedb(cs
																.getDouble(6),
																2)
														+ " 收:"
														+ Utilis
																.dedb(
																		cs.getInt(7)
																				+ cs
																						.getInt(8)
																				+ cs
																						.getInt(9)
																				+ cs
																						.getInt(10)
																				+ cs
																						.getInt(18),
																		2);
												grp.strOriMoney = "現:"
														+ Utilis.dedb(cs
																.getDouble(7),
																2)
														+ " 票:"
														+ Utilis.dedb(cs
																.getDouble(8),
																2)
														+ " 匯:"
														+ Utilis.dedb(cs
																.getDouble(18),
																2);
												grp.strMoney = "訂:"
														+ cs.getString(9)
														+ " 票:"
														+ cs.getString(10)
														+ " 墊:"
														+ cs.getString(17);
											}
										} else if (nKind == 30 || nKind == 40
												|| nKind == 31 || nKind == 41) {
											grp.strPic = "";
											Cursor csCust = db.rawQuery(
													"select pic from qcust where CUSTNO=?",
													new String[] { String.valueOf(cs.getString(2)) });
											if (csCust.getCount() > 0) {
												csCust.moveToFirst();
												grp.strPic = csCust
														.getString(0);
											}
											grp.strTextG1 = cs.getString(2)
													+ "/" + cs.getString(3);
											grp.strText1 = cs.getString(1)
													.substring(3)
													+ ":"
													+ cs.getString(0).substring(
															cs.getString(0)
																	.length() - 3);
											grp.strTextG2 = "(件:"
													+ cs.getString(11) + ") "
													+ cs.getString(14) + "/"
													+ cs.getString(15);
											grp.strText2 = "應:"
													+ Utilis.dedb(
															cs.getDouble(6), 2)
													+ " 收:"
													+ Utilis
															.dedb(
																	cs.getDouble(7)
																			+ cs
																					.getDouble(8)
																			+ cs
																					.getDouble(9)
																			+ cs
																					.getDouble(10)
																			+ cs
																					.getDouble(18),
																	2);
											grp.strOriMoney = "現:"
													+ Utilis.dedb(cs
															.getDouble(7), 2)
													+ " 票:"
													+ Utilis.dedb(cs
															.getDouble(8), 2)
													+ " 匯:"
													+ Utilis.dedb(cs
															.getDouble(18), 2);
											grp.strMoney = "訂:"
													+ cs.getString(9)
													+ " 票:"
													+ cs.getString(10)
													+ " 墊:"
													+ cs.getString(17);
											csCust.close();
										}
										mDataList.add(grp);
									}
									// The cursor always advances, even for a form that was
									// skipped.
									cs.moveToNext();
								}
							}
							// Each kept form runs its own grouped item query.
							if (mDataList.size() > 0) {
								StringBuffer itemBuf = new StringBuffer();
								for (int i = 0; i < mDataList.size(); i++) {
									if (itemBuf.length() > 0)
										itemBuf.delete(0, itemBuf.length());
									// The summed column comes from the first character of mKind,
									// e.g. mKind "20" gives sum(UNIT20) as SUM20; the reads below
									// look up that same alias.
									itemBuf
											.append(
													"select GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,")
											.append(" sum(UNIT")
											.append(mKind.substring(0, 1))
											.append("0) as SUM")
											.append(mKind.substring(0, 1))
											.append("0,")

											.append(" sum(UNIT) as SUMORD,sum(SUBPRICE) as SUMSUB,")
											.append(" sum(RATEPRICE) as SUMRATE")
											.append(
													",CREATEDATETIME   from qitems WHERE FORMNO=?");
									List<String> itemArgs = new ArrayList<String>();
									itemArgs.add(String.valueOf(mDataList.get(i).SEARCH));
									if (mDept.equalsIgnoreCase("SOS")) {
										itemBuf.append(" and QKIND=?");
										itemArgs.add(mKind);
									} else {
										itemBuf.append(" and QKIND=? and DEPTNO=?");
										itemArgs.add(mKind);
										itemArgs.add(mDept);
									}
									itemBuf
											.append(
													" group by GOODSNO,GOODSNAME,UNITPRICE,PIC,RATE,P0,P1,DISCOUNT,COLORS,SIZES,PS,CREATEDATETIME order by CREATEDATETIME desc");
									Cursor csQty = db.rawQuery(itemBuf
											.toString(), itemArgs
											.toArray(new String[itemArgs.size()]));
									List<PxData> mData = new ArrayList<PxData>();
									if (csQty != null) {
										if (csQty.getCount() > 0) {
											csQty.moveToFirst();
											for (int j = 0; j < csQty
													.getCount(); j++) {
												PxData data = new PxData();
												data.iFormdate = mDataList
														.get(i).SEARCH;
												data.iGoods = csQty
														.getString(csQty
																.getColumnIndex("GOODSNO"));
												data.iCreatetime = csQty
														.getString(csQty
																.getColumnIndex("CREATEDATETIME"));
												// DeptSend needs at least five entries; a fifth
												// entry of 0 appends PS in parentheses to the goods
												// name.
												if (Utilis
														.toInt(DeptSend[4]) == 0)
													data.iName = csQty
															.getString(csQty
																	.getColumnIndex("GOODSNAME"))
															+ "("
															+ csQty
																	.getString(csQty
																			.getColumnIndex("PS"))
															+ ")";
												else
													data.iName = csQty
															.getString(csQty
																	.getColumnIndex("GOODSNAME"));
												data.iPic = csQty
														.getString(csQty
																.getColumnIndex("PIC"));
												// 項目小計
												data.iCompany = "=$:"
														+ Utilis.dedb(csQty
																.getDouble(csQty
																		.getColumnIndex("SUMSUB")),
																2);

												// This branch reads SUM10 by name, so it relies on
												// mKind starting with "1" whenever nKind is 10.
												if (nKind == 10) {
													data.iImpo = "共:"
															+ Utilis
																	.dedb(
																			csQty
																					.getDouble(csQty
																							.getColumnIndex("SUM10")),
																			2)
															+ "件";
													if (PSWD == 1) {
														data.iCountry = "";
														data.iNumber = "";
														data.iMoney = "";
														data.iCompany = "";
													} else {
														data.iCountry = "成本:"
																+ Utilis
																		.dedb(
																				csQty
																						.getDouble(csQty
																								.getColumnIndex("P1")),
																				2);
														data.iNumber = ""
																+ df
																		.format(csQty
																				.getDouble(csQty
																						.getColumnIndex("RATE")));
														data.iMoney = "x 外幣:"
																+ Utilis
																		.dedb(
																				csQty
																						.getDouble(csQty
																								.getColumnIndex("UNITPRICE")),
																				2);
													}
												} else if (nKind == 20 || nKind == 21) {
													data.iCountry = csQty
															.getString(csQty
																	.getColumnIndex("COLORS"));
													data.iNumber = csQty
															.getString(csQty
																	.getColumnIndex("SIZES"));
													data.iImpo = "共:"
															+ Utilis
																	.dedb(
																			csQty
																					.getDouble(csQty
																							.getColumnIndex("SUM"
																									+ mKind
																											.substring(0,
																													1)
																									+ "0")),
																			2)
															+ "件";
													if (PSWD == 1) {
														data.iMoney = "";
														data.iCompany = "";
													} else
														data.iMoney = "單價:"
																+ csQty
																		.getString(csQty
																				.getColumnIndex("UNITPRICE"));
												} else {
													data.iCountry = csQty
															.getString(csQty
																	.getColumnIndex("COLORS"));
													data.iNumber = csQty
															.getString(csQty
																	.getColumnIndex("SIZES"));
													data.iMoney = "單價:"
															+ csQty
																	.getString(csQty
																			.getColumnIndex("UNITPRICE"));
													data.iImpo = "共:"
															+ Utilis
																	.dedb(
																			csQty
																					.getDouble(csQty
																							.getColumnIndex("SUM"
																									+ mKind
																											.substring(0,
																													1)
																									+ "0")),
																			2)
															+ "件";
												}
												mData.add(data);
												csQty.moveToNext();
											}
											mChildList.add(mData);
										} else {
											// mChildList only gets an entry when a form has items,
											// so removing the empty form keeps both lists aligned
											// by index.
											mDataList.remove(i);
											// the next group moved into slot i
											i--;
										}
									} else {
										mDataList.remove(i);
									}
									csQty.close();
								}
							}
							cs.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even after an exception, so the adapter shows whatever was built up to that
			// point; mExpandAdapter must be set before this is called.
			mExpandAdapter.setData(mDataList, mChildList);
			mExpandAdapter.notifyDataSetChanged();
			db.close();
			QUA = null;
			ANS = null;
		}
	}
}
