/*
 * Keeps balances in the account table's accmoney column in step with money entries. Most paths
 * divide an int amount by the account's accrate, round to four places, and add or remove the
 * result; getMoney reads the balance and updateMoney writes it. The Context overloads open their
 * own database via Utilis.getDB and close it. The SQLiteDatabase overload of updateValue applies
 * raw amounts and closes the handle it was given.
 */
package com.zenlelio.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.main.ManageAccount;

import java.util.LinkedList;

public class AccountUtil {

	//-------------------------------------
	// 摘要：依匯率換算後更新帳戶餘額
	//-------------------------------------	
	public static void insertValue(Context cnt,int id,int nTarIndex,int value) {
		SQLiteDatabase db = Utilis.getDB(cnt);		
		
		if(db != null) {
			try {
				// nTarIndex is the account _id whose balance and rate are both read and then
				// written.
				double currentVal = (double)getMoney(cnt,db,nTarIndex);
				double rate = getAccountRate(db,nTarIndex);
				
				// The converted amount plus the balance is cast to int, dropping any fraction.
				// Example: value 100 at rate 3 gives 33.3333; added to 50 that makes 83.3333, so
				// 83 is stored.
				currentVal =(int)(Calculator.Arith.round(Calculator.Arith.div((double)value, rate),4) + currentVal);
				updateMoney(cnt,db,nTarIndex,currentVal);
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// In finally, so the handle is released even when the read or update throws.
				db.close();
			}
		}		
	}
	//-------------------------------------
	// 摘要：取得帳戶匯率
	//-------------------------------------	
	public static double getAccountRate(SQLiteDatabase db,int nInterID) {
		// Stays 0 when the _id has no row or the query throws.
		double dRate = 0;		
		
		try {
			Cursor cursor = db.rawQuery("Select accrate from account where _id=" + nInterID, null);
			if(cursor != null) {					
				if(cursor.getCount() > 0) {					
					cursor.moveToFirst();
					dRate = cursor.getDouble( 0 );						
				}
				cursor.close();//關閉資料集合
			}						
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return dRate;
	}
	//-------------------------------------
	// 摘要：取得帳戶於清單中的索引
	//-------------------------------------	
	public static int getAccountIndex(LinkedList<ManageAccount.AccountData> dList,int nID) {
		// Returns 0 when nID is absent, the same result as a match at position 0.
		int nIndex = 0;	
		boolean bFind = false;
		
		try {
			// !bFind ends the scan at the first match, so with duplicate nIDs the earliest index
			// wins.
			for(int nLoop=0;nLoop<dList.size() && !bFind;nLoop++) {
				if(dList.get(nLoop).nID == nID) {
					nIndex = nLoop;
					bFind = true;	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nIndex;
	}
	
	
	//-------------------------------------
	// 摘要：依匯率換算後更新新舊帳戶餘額
	//-------------------------------------	
	public static void updateValue(Context cnt,int id,int nOldAccountId,int nNewAccountId,int nOldVal,int nNewVal) {
		SQLiteDatabase db = Utilis.getDB(cnt);
		
		try {
			
			// Both balances and both rates are read before any write.
			double oldCurrentVal = (double)getMoney(cnt,db,nOldAccountId);
			double newCurrentVal = (double)getMoney(cnt,db,nNewAccountId);
			double oldRate = getAccountRate(db,nOldAccountId);
			double newRate = getAccountRate(db,nNewAccountId);
			
			// Different accounts: the old amount, converted at the old rate, leaves the old
			// account, and the new amount, converted at the new rate, joins the new one. Example:
			// old 100 at rate 2 takes 50 from account A; new 90 at rate 3 adds 30 to account B.
			// Unlike insertValue, results keep their fraction.
			if(nOldAccountId != nNewAccountId) {			
				oldCurrentVal =(oldCurrentVal - Calculator.Arith.round(Calculator.Arith.div((double)nOldVal, oldRate),4));
				updateMoney(cnt,db,nOldAccountId,oldCurrentVal);
								
				newCurrentVal =(newCurrentVal + Calculator.Arith.round(Calculator.Arith.div((double)nNewVal, newRate),4));
				updateMoney(cnt,db,nNewAccountId,newCurrentVal);
			}else {
				newCurrentVal =(newCurrentVal - Calculator.Arith.round(Calculator.Arith.div((double)nOldVal, oldRate),4));
				newCurrentVal =(newCurrentVal + Calculator.Arith.round(Calculator.Arith.div((double)nNewVal, newRate),4));
				updateMoney(cnt,db,nNewAccountId,newCurrentVal);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Same bookkeeping with no rate conversion: amounts apply as given. Example: ids 1 and 2, old
	 * 100 and new 80, so account 1 loses 100 and account 2 gains 80. The caller's db is closed at
	 * the end and cannot be reused.
	 */
	public static void updateValue(Context cnt,SQLiteDatabase db,int nOldAccountId,int nNewAccountId,int nOldVal,int nNewVal) {
		try {
			
			double oldCurrentVal = (double)getMoney(cnt,db,nOldAccountId);
			double newCurrentVal = (double)getMoney(cnt,db,nNewAccountId);
			
			if(nOldAccountId != nNewAccountId) {			
				oldCurrentVal =(oldCurrentVal - nOldVal);
				updateMoney(cnt,db,nOldAccountId,oldCurrentVal);
								
				newCurrentVal =(newCurrentVal + nNewVal);
				updateMoney(cnt,db,nNewAccountId,newCurrentVal);
			}else {
				newCurrentVal =(newCurrentVal - nOldVal);
				newCurrentVal =(newCurrentVal + nNewVal);
				updateMoney(cnt,db,nNewAccountId,newCurrentVal);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(db != null) {
			db.close();
		}
	}
	
	//-------------------------------------
	// 摘要：取得帳戶下金額
	//-------------------------------------		
	public static double getMoney(Context cnt,SQLiteDatabase db,int _ID) {
		double dMoney = 0;	
		
		// rawQuery sits outside the try, so a failing query propagates to the caller, whose own
		// catch handles it.
		Cursor cursor = db.rawQuery("Select accmoney from account where _id=" + _ID, null);
		if(cursor != null) {	
			try {
				
				// With no matching row, reading the empty cursor throws; the catch leaves dMoney
				// at 0.
				cursor.moveToFirst();			
				dMoney = (double)cursor.getDouble( 0 );
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				cursor.close();
			}
		}	
		return dMoney;
	}
	//-------------------------------------
	// 摘要：將帳戶下金額更改
	//-------------------------------------	
	public static boolean updateMoney(Context cnt,SQLiteDatabase db,int _ID,double val) {
		// True only when at least one row changed. An unknown _id writes nothing and returns
		// false.
		boolean bOK = false;
		
		try {
				ContentValues cv = new ContentValues();
				cv.put("accmoney", val);
				
				int success = db.update("account", cv, "_id=?",new String[] { "" + _ID } );
				
				if(success > 0) {
					bOK = true;
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bOK;
	}
	
	
	
}
