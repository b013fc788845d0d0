package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.code.CodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class QRep_01 extends Activity {
	
	private LinearLayout mLayoutRoot;
	HashMap<Integer, Integer> mCountRow;
	HashMap<Integer, String> mCountCell; 
	LinkedList<String> mSizeLink;
	LinkedList<String> mSizeLink1;
	String[] DepNo;
	String[] DepNa;
	String[] deptStr;
	int deptN;
	int tabless;
	int Wwidth;
	int tableHeight;
	String[][] ColNoSiz;
	int[][] Otott;
	int ColNoSizN;
	String SQLADD;
	String mEndDay;
	String mStartDay; 
	public ProgressDialog myDialog;
	Handler mHandlerQm; 
	int off_line;
	
	/**
	 * With a connection and off_line set to 1, the lookup runs on the server; otherwise the grid
	 * is built from local qitems.
	 */
	private void DisplayPart0(String GoodsNo,int qmtrio){
      if(Utilis.haveInternet(this) && off_line==1) {
    	  StringBuffer bfstr = new StringBuffer();
    	  StringBuffer bfstrF = new StringBuffer();
    	  bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");
    	  bfstrF.append("UID").append(";");
    	  bfstr.append(GoodsNo).append(";");
    	  bfstrF.append("GOODSNO").append(";");
    	  bfstr.append(deptStr[5]).append(";");
    	  bfstrF.append("PARTNO").append(";");
    	  bfstr.append(deptStr[6]);
    	  bfstrF.append("PARTNA");
    	  // Values and names are paired by position after the split, so no value may contain ';'.
    	  // split also drops trailing empty strings, so an empty PARTNA leaves fields one entry
    	  // shorter than fieldFs.
    	  String[] fields = bfstr.toString().split(";");
    	  String[] fieldFs = bfstrF.toString().split(";");
    	  
    	  myDialog = ProgressDialog.show(this, "資料處理中.....", "請稍候.............", true);
          	new Thread() {
    			public void run() {
    				try {
    					StringBuffer bfstr = new StringBuffer();
    					bfstr.append("http://");
    					bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 1)).append(File.separator);
    					bfstr.append(Utilis.getIni(QRep_01.this, "SYS", "IMPORT", 2)).append(File.separator);
    					bfstr.append("qmtrio.php");// ip+directory+php
    					String uriAPI = bfstr.toString(); 
    					HttpPostHelper httpHelper =  new HttpPostHelper();
        			 	// The reply reaches mHandlerQm as what=1 only on success; on an exception
        			 	// no message is sent.
        			 	final String strResult = httpHelper.post(uriAPI,fieldFs,fields);
        			 	mHandlerQm.obtainMessage(1, strResult).sendToTarget();
            		} catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                    	//關閉ProgressDialog
                    	myDialog.dismiss();
                    }
                }
            }.start();
      }	else {	    	  
	    SQLiteDatabase db = Utilis.getDB(this);
        //----序列尺寸 ---- 
    	StringBuffer mySqlBuf = new StringBuffer();
        Cursor cs;
        // Only the part before the first '-' is matched, e.g. "A123-01" becomes "A123". A leading
        // '-' is kept.
        if (GoodsNo.indexOf("-")>0) GoodsNo=GoodsNo.substring(0,GoodsNo.indexOf("-"));      	
    	mySqlBuf.append("select COLOR,SIZE,UNIT1,sum(UNIT10)");
    	mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
   		mySqlBuf.append(" group by COLOR,SIZE,UNIT1");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		// With no confirmed rows, ColNoSizN and Otott keep their values from the previous call.
		if (cs.getCount() > 0) {
        	ColNoSizN = cs.getCount();
			ColNoSiz = new String[ColNoSizN][3];
            // Per column/size x: slots 3x, 3x+1 and 3x+2 hold in/out, sales and stock. The same
            // three slots offset by 3*ColNoSizN hold the bracketed figures.
            Otott = new int[deptN+1][6*ColNoSizN];
            for (int x=0;x<deptN+1;x++) { // depts
	        	for (int x1=0;x1<6*ColNoSizN;x1++){
	        		Otott[x][x1]=0;	
	        	}	
            }	
		    cs.moveToFirst();
		    for (int x=0;x<ColNoSizN;x++){
			     ColNoSiz[x][0]=cs.getString(0);
			     ColNoSiz[x][1]=cs.getString(2);		     
			     ColNoSiz[x][2]=cs.getString(1);
			     // Overall totals go to row 0, which the table shows as the row of DepNo[0].
			     Otott[0][0+(x*3)]=cs.getInt(3);
			     Otott[0][2+(x*3)]+=cs.getInt(3);
			     Otott[0][2+(ColNoSizN*3)+(x*3)]+=cs.getInt(3);			     
			     cs.moveToNext();
	      }
        }
        //---- 預定歸屬用戶----
        mySqlBuf.delete(0,mySqlBuf.toString().length());
    	mySqlBuf.append("select USER,COLOR,SIZE,sum(UNIT20)");
    	mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM='Y'");
   		mySqlBuf.append(" group by USER,COLOR,SIZE");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
		    cs.moveToFirst();
		    for (int x=0;x<cs.getCount();x++){
		    	for (int xi=0;xi<deptN;xi++) {
		    		if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
		    			for (int xj=0;xj<ColNoSizN;xj++) {
					    	if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
					    		// Quantities assigned to the user equal to deptStr[5] count as
					    		// reserved and reduce stock; other users' quantities add to in/out
					    		// and stock.
					    		if (cs.getString(0).equalsIgnoreCase(deptStr[5])) {
					    			Otott[xi][0+(ColNoSizN*3)+(xj*3)]+=cs.getInt(3);
							        Otott[xi][2+(xj*3)]-=cs.getInt(3);
							        Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(3);
					    		} else {
					    			Otott[xi][0+(xj*3)]+=cs.getInt(3);
							        Otott[xi][2+(xj*3)]+=cs.getInt(3);
							        Otott[xi][2+(ColNoSizN*3)+(xj*3)]+=cs.getInt(3);
					    		}
							}
			    		}
		    		}
		    	}
			    cs.moveToNext();
		      }
		}	
		//---- 銷售訂貨----
        mySqlBuf.delete(0,mySqlBuf.toString().length());
    	mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT)");
    	// Counts confirmed rows and rows that are neither confirmed nor checked.
    	mySqlBuf.append(" from qitems where GOODSNO=? and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y'))");
   		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
		    cs.moveToFirst();
		    for (int x=0;x<cs.getCount();x++){ 
		    	for (int xi=0;xi<deptN;xi++) {
		    		if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
		    			for (int xj=0;xj<ColNoSizN;xj++) {
					    	if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
					    		Otott[xi][0+(ColNoSizN*3)+(xj*3)]+=cs.getInt(3);
					    		Otott[xi][1+(xj*3)]+=cs.getInt(4);
					    		Otott[xi][1+(xj*3)]+=cs.getInt(5);
					    		Otott[xi][1+(ColNoSizN*3)+(xj*3)]+=cs.getInt(6);
					    		Otott[xi][2+(xj*3)]-=cs.getInt(3);
					    		Otott[xi][2+(xj*3)]-=cs.getInt(4);
					    		Otott[xi][2+(xj*3)]-=cs.getInt(5);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(3);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(4);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(5);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(6);
							}
			    		}
		    		}
		    	}
			    cs.moveToNext();
		      }
		}	
		//---領貨待核准 ---	    	
		mySqlBuf.delete(0,mySqlBuf.toString().length());
    	mySqlBuf.append("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40)");
    	// Only checked rows awaiting confirmation. They add to the bracketed sales slot and reduce
    	// bracketed stock.
    	mySqlBuf.append(" from qitems where GOODSNO=? and ISCONFIRM<>'Y' and ISCHECK='Y'");
   		mySqlBuf.append(" group by DEPTNO,COLOR,SIZE");
        cs = db.rawQuery(mySqlBuf.toString(), new String[] {GoodsNo});
		if (cs.getCount() > 0) {
		    cs.moveToFirst();
		    for (int x=0;x<cs.getCount();x++){ 
		    	for (int xi=0;xi<deptN;xi++) {
		    		if (cs.getString(0).equalsIgnoreCase(DepNo[xi])) {
		    			for (int xj=0;xj<ColNoSizN;xj++) {  
					    	if (cs.getString(1).equalsIgnoreCase(ColNoSiz[xj][0]) && cs.getString(2).equalsIgnoreCase(ColNoSiz[xj][2])) {
					    		Otott[xi][1+(ColNoSizN*3)+(xj*3)]+=(cs.getInt(3)+cs.getInt(4));					    		
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(3);
					    		Otott[xi][2+(ColNoSizN*3)+(xj*3)]-=cs.getInt(4);
							}
			    		}
		    		}
		    	}
			    cs.moveToNext();
		   }
	    }
        db.close();
        
        //-----設定顏色寬度 與 尺寸 ----    
        mLayoutRoot.removeAllViews();
        mSizeLink.clear();
        mSizeLink1.clear();
    	mCountRow.clear();
    	mCountCell.clear(); 
        mSizeLink.add("顏色");
        mSizeLink.add("尺寸");
        mSizeLink1.add("NO");
        mSizeLink1.add("門市");
	    for (int x=0;x<ColNoSizN;x++) {
	    	mSizeLink1.add("進/出");
	    	mSizeLink1.add("銷/(訂)");
	    	mSizeLink1.add("實(存)");
	    	for (int x1=0;x1<3;x1++) {
	    		mSizeLink.add(ColNoSiz[x][x1]);
	    	}
	    }
	   
	    // Builds deptN+2 rows: colour/size header, label header, then one row per department.
	    for (int signCount = 0; signCount <= deptN+1; signCount++) {
	    	// Cell keys are row*200 + column, so a row may hold at most 200 columns. 3*ColNoSizN+2
	    	// stays below 200 only while ColNoSizN is 65 or less; beyond that, keys overlap the
	    	// next row.
	    	mCountRow.put(signCount, signCount * 200);
            for (int signRow = 0; signRow < mSizeLink.size(); signRow++) {
                if (signCount == 0) {
               		mCountCell.put(signRow, mSizeLink.get(signRow));
            	} else {
            		if (signCount == 1) {
            			mCountCell.put(signCount * 200 + signRow,mSizeLink1.get(signRow));
               	    } else {
                		if (signRow==0) {
                	   		mCountCell.put(signCount * 200 + signRow,DepNo[signCount-2]);
            			} else {
                			if (signRow==1) {
                				mCountCell.put(signCount * 200 + signRow,DepNa[signCount-2]);
                			} else {
                    			// Shows plain value and bracketed value. With ColNoSizN=2,
                    			// mSizeLink has 8 entries, so signRow 4 reads Otott[r][2] and
                    			// Otott[r][8].
                    			mCountCell.put(signCount * 200 + signRow,Otott[signCount-2][signRow-2]+"("+Otott[signCount-2][mSizeLink.size()-2+signRow-2]+")");
                			}
            			}
                	}
               	}
        	}
    	}
        
	    if(mCountCell.size() > 0){
        
        final ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
		table.removeAll(table);
		for (int col = 0; col <= deptN+1; col++) {
			// 3*ColNoSizN+2 cells, matching the length of mSizeLink and mSizeLink1.
			TableAdapter.TableCell[] tempCell = new TableAdapter.TableCell[ColNoSizN*3+2];
			for (int signCell = 0; signCell < tempCell.length; signCell++) {
				// tabless must be non-zero or this division throws.
				int cellWidth = Wwidth/tabless-8;
    			int cellHeight = tableHeight;
    			int startLeft = 0;
    			tempCell[signCell] = new TableAdapter.TableCell(cellWidth, cellHeight,startLeft);
			}
			table.add(new TableAdapter.TableRow(tempCell));
        }
		// Every row is drawn from the layout of the first row.
		TableAdapter.TableRow tableRow = table.get(0);
	    for (int signRow = 0; signRow <= deptN+1; signRow++) {
    			TableRowView row_old=new TableRowView(this, tableRow, 1,signRow);		
    			mLayoutRoot.addView(row_old);
	    }
	    } 	  
	}  
  }
  
  private String ColorGetName(Context con,String key){
	// Returned when qc_color has no row for key; otherwise the first matching TXT is returned.
	String ColorName="混色"; 
    SQLiteDatabase db = Utilis.getDB(con);
	StringBuffer mySqlBuf = new StringBuffer();
	mySqlBuf.append("select distinct NO,TXT from qc_color where NO=?");
	Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] {key});
	if (cs.getCount() > 0) {			   
	    	cs.moveToFirst();
	    	ColorName=cs.getString(1);
	}	
	db.close();
	cs.close();
	return ColorName;
  }  
  
  private void selectCountry () {
		Intent intent=new Intent();
		intent.setClass(this, CodeList.class);
		intent.putExtra("code_mode", 0);
		intent.putExtra("edit_mode", 1);
		// The result comes back to onActivityResult with request code 1001.
		startActivityForResult(intent, 1001);	
  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.FIRST + 0, 0, "總倉(含門市)");
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "總倉(不含門市)");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case Menu.FIRST + 0:
            // No department filter.
            SQLADD = "";
			break;
		case Menu.FIRST + 1:
				// Filters to deptStr[0]. The value is pasted into the SQL text as is.
				SQLADD = " and DEPTNO='"+deptStr[0]+"' ";
			break;
		}
		this.setCondition();	
		this.getGroupData(this, mStartDay, mEndDay,null,null);
		return true;
	}
	
}
