package com.zenlelio.lib;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;

import com.zenlelio.adapter.TableAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Builds a report grid for one goods number: a header row, then one row per color, with incoming,
 * sold and stock columns for each size.
 */
public class QRep_01 extends Activity
{
	private ArrayList<String> mArrayColorNumber, mArrayColorName;
	// View
	private LinearLayout mLayoutRoot;
	// Instance
	LinkedList<String> mSizeLink;
	HashMap<Integer , String> mCountCell;
	HashMap<Integer, Integer> mCountRow;
	// Value
	int nPart;
	String mDept;
	int M30;
	int Wwidth, tableHeight, tabless;
	
	/**
	 * Runs only when the size, color-number and color-name lists are all non-empty; otherwise the
	 * current layout is left untouched.
	 */
	private void makeTable(String GoodsNo, String mColorNum, String mColorName, String mCoSize)
	{
		if(mCoSize != null && mCoSize.length() > 0 && mColorNum != null && mColorNum.length() > 0 && mColorName != null && mColorName.length() > 0)
		{
			mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
			mArrayColorName.clear();
			mArrayColorName.removeAll(mArrayColorName);
			// 顏色(號碼 & 名稱)
			String[] ColorNum = mColorNum.split("，");
			String[] ColorName = mColorName.split("，");
			String[] Size = mCoSize.split(",");
			
			// Each count list holds three slots per color and size: [i*sizes*3 + j*3 + 0..2] is
			// incoming, sales and stock. With 2 sizes, color 1 and size 0 start at 6.
			double mInCount [] = new double[Size.length*(ColorNum.length)];
			
			for(int i = 0; i < ColorNum.length; i ++)
			{
				mArrayColorNumber.add(ColorNum[i]);
			}
			ColorName = mColorName.split("，");
			for(int i = 0; i < ColorName.length; i ++)
			{
				mArrayColorName.add(ColorName[i]);
			}
			// Clear
			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mCountRow.clear();
			mCountCell.clear();
			//
			mSizeLink.add("代碼");
			mSizeLink.add("顏色");
			//
			String[] mCountList = new String[Size.length*3*(ColorNum.length)];
			String mInCountList [] = new String[Size.length*(ColorNum.length)];
			for(int j = 0; j < Size.length*3*(ColorNum.length); j ++)
			{
				mCountList[j] = "0";
			}
			for(int j = 0; j < Size.length*(ColorNum.length); j ++)
			{
				mInCountList[j] = "";
			}
			for(int i = 0; i < Size.length; i ++)
			{
				mSizeLink.add(Size[i] + "進");
				mSizeLink.add(Size[i] + "銷(訂)");
				mSizeLink.add(Size[i] + "存");
			}
			// Cell keys are row*100 + column, so there must be fewer than 100 columns, which means
			// at most 32 sizes. Row 0 is the header, and row j uses color j-1, so there must be at
			// least as many color numbers as color names.
			for(int j = 0; j <= mArrayColorName.size(); j ++)
			{
				mCountRow.put(j, (j*100));
				for(int k = 0; k < mSizeLink.size(); k ++)
				{
					if(j == 0)
					{
						mCountCell.put(k, mSizeLink.get(k));
					}
					else
					{
						if(k == 0)
						{
							mCountCell.put((j*100+k), mArrayColorNumber.get((j-1)));
						}
						else
						{
							// Columns from 2 onward hold the color name only until a count
							// overwrites them below.
							mCountCell.put((j*100+k), mArrayColorName.get((j-1)));
						}
					}
				}
			}
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try
			{
				db = Utilis.getDB(this);
				StringBuffer mySql = new StringBuffer();
				mySql.delete(0 , mySql.toString().length());
				if(nPart == 0)
				{
					// Sums every kind from 10 to 40 per color and size. Stock is SUM10 minus
					// SUM20+SUM30+SUM40, so 50 in, 5, 10 and 3 out gives 32.
					mySql.append("select GOODSNO,COLOR,SIZE,");
					mySql.append("sum(UNIT10) as SUM10,sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
					mySql.append(" from qitems").append(" where GOODSNO=? and (QKIND ='10' or QKIND ='20' or QKIND ='30' or QKIND ='40')");
					mySql.append(" group by GOODSNO,COLOR,SIZE");
					cursor = db.rawQuery(mySql.toString(), new String[] { String.valueOf(GoodsNo) });
					if(cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						for(int t = 0; t < cursor.getCount(); t ++)
						{
							String mTempCol = cursor.getString(cursor.getColumnIndex("COLOR"));
							String mTempSize = cursor.getString(cursor.getColumnIndex("SIZE"));
							for(int i = 0; i < ColorNum.length; i ++)
							{
								// 符合顏色
								if(mTempCol.equalsIgnoreCase(ColorNum[i]))
								{
									for(int j = 0; j < Size.length; j ++)
									{
										if(mTempSize.equalsIgnoreCase(Size[j]))
										{
											// 進:SUM10
											mCountList[(i*Size.length*3+j*3)] = "" + Math.round(cursor.getInt(cursor.getColumnIndex("SUM10")));
											// 銷:SUM30 + SUM40 - SUM1, 括號內為SUM1
											mCountList[(i*Size.length*3+j*3+1)] = Math.round(cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")) - cursor.getInt(cursor.getColumnIndex("SUM1"))) + "(" + cursor.getInt(cursor.getColumnIndex("SUM1")) + ")";
											// 結=進-銷(總)
											mCountList[(i*Size.length*3+j*3+2)] = "" + (Math.round(cursor.getInt(cursor.getColumnIndex("SUM10")) - (cursor.getInt(cursor.getColumnIndex("SUM20")) + cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")))));
										}
									}
								}
							}
							cursor.moveToNext();
						}
					}
				}
				else
				{
					// Groups are also split by USER and QKIND, which are read back by position as
					// columns 3 and 4, so the select order must stay as it is.
					mySql.append("select GOODSNO,COLOR,SIZE,USER,QKIND,");
					mySql.append("sum(UNIT20) as SUM20,sum(UNIT30) as SUM30,sum(UNIT40) as SUM40,sum(UNIT) as SUM1");
					mySql.append(" from qitems").append(" where GOODSNO=?");
					mySql.append(" group by GOODSNO,COLOR,SIZE,USER,QKIND");
					cursor = db.rawQuery(mySql.toString(), new String[] { String.valueOf(GoodsNo) });
					if(cursor.getCount() > 0)
					{
						cursor.moveToFirst();
						for(int t = 0; t < cursor.getCount(); t ++)
						{
							String mTempCol = cursor.getString(cursor.getColumnIndex("COLOR"));
							String mTempSize = cursor.getString(cursor.getColumnIndex("SIZE"));
							for(int i = 0; i < ColorNum.length; i ++)
							{
								// 顏色
								if(mTempCol.equalsIgnoreCase(ColorNum[i]))
								{
									for(int j = 0; j < Size.length; j ++)
									{
										if(mTempSize.equalsIgnoreCase(Size[j]))
										{
											// QKIND=20, 或同部門的QKIND=21: 進貨與結存加上SUM20
											if(cursor.getString(4).equalsIgnoreCase("20") || (cursor.getString(3).equalsIgnoreCase(mDept) && cursor.getString(4).equalsIgnoreCase("21")))
											{
												mCountList[(i*Size.length*3+j*3)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3)]) + Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
												mCountList[(i*Size.length*3+j*3+2)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3+2)]) + Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
											}
											// 別人的QKIND=21: 進貨與結存扣除SUM20
											else if(cursor.getString(4).equalsIgnoreCase("21") && !cursor.getString(3).equalsIgnoreCase(mDept))
											{
												mCountList[(i*Size.length*3+j*3)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3)]) - Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
												mCountList[(i*Size.length*3+j*3+2)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3+2)]) - Math.round(cursor.getInt(cursor.getColumnIndex("SUM20"))));
											}
											// 其他情況: 更新銷售與結存
											else
											{
												int mPreSale = 0, mNowSale = 0, mResult = 0, mSpecialSale = 0;
												if(nPart == 0 && (cursor.getString(4).equalsIgnoreCase("30") || cursor.getString(4).equalsIgnoreCase("40")))
												{
													mPreSale = (cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")));
												}
												else if(nPart == 1 && (cursor.getString(4).equalsIgnoreCase("31") || cursor.getString(4).equalsIgnoreCase("41")))
												{
													mPreSale = (cursor.getInt(cursor.getColumnIndex("SUM30")) + cursor.getInt(cursor.getColumnIndex("SUM40")));
												}
												mNowSale = (cursor.getInt(cursor.getColumnIndex("SUM1")));
												// 結存扣除銷售
												mCountList[(i*Size.length*3+j*3+2)] = "" + (Utilis.toInt(mCountList[(i*Size.length*3+j*3+2)]) - mPreSale);
												// 原有銷售數字
												if(mCountList[(i*Size.length*3+j*3+1)].indexOf("(") > -1)
												{
													// 括號內數量
													mSpecialSale = mNowSale + Utilis.toInt(mCountList[(i*Size.length*3+j*3+1)].substring((mCountList[(i*Size.length*3+j*3+1)].indexOf("(") + 1), mCountList[(i*Size.length*3+j*3+1)].indexOf(")")));
													try
													{
														// 括號前數量
														mResult = mPreSale + Utilis.toInt(mCountList[(i*Size.length*3+j*3+1)].substring(0, mCountList[(i*Size.length*3+j*3+1)].indexOf("(")));
													}
													catch(Exception ee)
													{
														ee.printStackTrace();
													}
												}
												else
												{
													mResult = mPreSale + Utilis.toInt(mCountList[(i*Size.length*3+j*3+1)]);
												}
												// 本次銷售數字
												mCountList[(i*Size.length*3+j*3+1)] = mResult + "(" + mSpecialSale + ")";
											}
										}
									}
								}
							}
							cursor.moveToNext();
						}
					}
				}
				db.close();
				cursor.close();
				// 將異動數量放置cell
				StringBuffer mCountList2 = new StringBuffer(), mInCountList2 = new StringBuffer();
				for(int i = 0; i < ColorNum.length; i ++)
				{
					for(int j = 0; j < Size.length; j ++)
					{
						// 進貨(異動量)
						mInCountList2.append("" + Math.round(mInCount[(i*Size.length+j)]));
						// 進貨
						mCountList2.append(mCountList[(i*Size.length*3+j*3)]).append(",");
						// 銷售
						mCountList2.append(mCountList[(i*Size.length*3+j*3+1)]).append(",");
						// 結存(總數)
						mCountList2.append(mCountList[(i*Size.length*3+j*3+2)]);
						if(j < (Size.length - 1))
						{
							mCountList2.append(",");
							// 進貨(異動量)
							mInCountList2.append(",");
						}
					}
					if(i < (ColorNum.length - 1))
					{
						// 顏色
						mCountList2.append("，");
						// 進貨(異動量)
						mInCountList2.append("，");
					}
				}
				String[] mCountList1 = mCountList2.toString().split("，");
				// Starts at 1 to skip the header row, and mCountList1[i-1] is the count string for
				// that color.
				for(int i = 1; i < mCountRow.size(); i ++)
				{
					int counter = 0;
					String[] mCell = ((String)mCountList1[(i-1)]).split(",");
					int mPos = (mCountRow.get(i)).intValue();
					// 略過前項
					for(int j = 2; j < mSizeLink.size(); j ++)
					{
						if(counter < mCell.length)
						{
							// 放數值(i=列, j=位置)
							mCountCell.put((mPos+j), mCell[counter]);
						}
						counter ++;
					}
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
			
			ArrayList<TableAdapter.TableRow> rows = new ArrayList<TableAdapter.TableRow>();
			rows.removeAll(rows);
			for(int row = 0; row <= mArrayColorName.size(); row++)
			{
				TableAdapter.TableCell[] cells = new TableAdapter.TableCell[mSizeLink.size()];
				for(int cell = 0; cell < cells.length; cell++)
				{
					// tabless must not be zero. With Wwidth 800 and tabless 9, the first two
					// columns are 72 wide and the rest are 80.
					if(cell <= 1)
						cells[cell] = new TableAdapter.TableCell(((Wwidth/(tabless+1))-8), tableHeight, 0);
					else
						cells[cell] = new TableAdapter.TableCell(((Wwidth/tabless)-8), tableHeight, 0);
				}
				rows.add(new TableAdapter.TableRow(cells));
			}
			// Every row has the same cell sizes, so the first row's layout is used for all views.
			TableAdapter.TableRow tableRow1 = rows.get(0);
			for(int rowCnt = 0; rowCnt <= mArrayColorName.size(); rowCnt ++)
			{
				TableRowView viewRow = new TableRowView(this, tableRow1, 0, rowCnt);
				mLayoutRoot.addView(viewRow);
			}
		}
	}
}
