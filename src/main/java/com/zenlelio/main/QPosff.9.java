package com.zenlelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;

public class QPosff extends Activity {
		ExpandItemAdapter mExpandAdapter = null;
		int abMode = 0;
 		public static int isOnkey=0;
		private int nPart = 0;
		private String[] deptStr = Utilis.getIni(this, "SYS","DEPT",9).split("!&!") ;
		private String mDept = "SOS";
		int of_line;
		int mGroupMode=0;
		String mKey;
		String mGoods;
  	    String mKind;
  		int nKind;
  		double mDiscount;
		    int isPass ;
			String btns;
			String[] bttns;
			String[] menu_X;
			class GroupData {
				public String strTextG1;
				public String strPic;
				public String strTextG2;
				public String strMoney;
				public String strText1;
				public String strText2;
				public String strTime;
				public String strOriMoney;
				public String SEARCH;
			}

			class PxData {
				public String iFormdate;
				public String iPic;
				public String iName;
				public String iMoney;
				public String iImpo;
				public String iCompany;
				public String iCreatetime;
				public String iCountry;
				public String iNumber;
				public String iGoods;
			}
	        	/**
	        	 * Opens a nine-item action menu for the tapped child row. The action taken depends
	        	 * on abMode, mGroupMode and the pass state.
	        	 */
	        	class ExpandChildClick implements ExpandableListView.OnChildClickListener{

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
					Utilis.runVibrate(QPosff.this);
					// The menu entries come from a different ini key for each mode. abMode 1
					// always uses M_PIC, and any group mode other than 1 or 2 uses M_NUMBER.
					if(abMode!=1){
						if(mGroupMode==2){
							btns = Utilis.getIni(QPosff.this, "INIH","M_COMPANY",9);
						 }else if(mGroupMode==1){
							btns = Utilis.getIni(QPosff.this, "INIH","M_CATEGORY",9);
						 }else if(mGroupMode==0){
							btns = Utilis.getIni(QPosff.this, "INIH","M_NUMBER",9);
						 }else{
							btns = Utilis.getIni(QPosff.this, "INIH","M_NUMBER",9);
						}
					}else{
						btns = Utilis.getIni(QPosff.this, "INIH","M_PIC",9);
					}
					bttns = btns.split("!&!");
					 
					// Both bttns and menu_X must hold at least nine entries. A shorter ini value
					// throws here.
					for(int i =0 ;i < 9;i++){
						 menu_X[i] = bttns[i] ;
					}
					DialogUtilis.showDialog(QPosff.this,"請選擇以下功能",-1 , menu_X ,new IDialog(){
						@Override
						public void onDialogFinish(int pos, String choice) {
							switch(pos){
							
							case 0:
								// Integer division picks the QHIS slot, so nKind 20 reads slot 2.
								int nQhis = Utilis.toInt(Utilis.getIni(QPosff.this, "INIH", "QHIS", nKind/10));
								Intent intent = new Intent();
								GroupData datag = mExpandAdapter.groups.get(groupPosition);
								PxData data = mExpandAdapter.getData(groupPosition, childPosition); 
								mKey = data.iFormdate;		                        	
								Bundle bundle = new Bundle();
									// Goods browsing is refused in picture mode and in group mode
									// 0.
									if (abMode == 1||mGroupMode==0) {									
									Toast.makeText(QPosff.this, "此處不可以進入商品流覽!!",Toast.LENGTH_SHORT).show();
								} else {														
									StringBuffer mySqlBuf= new StringBuffer();	 
									// The customer or supplier number is the text before the first
									// "/" in the group title, so "C001/Lee" gives "C001". The
									// title must contain a "/" or substring throws.
									String custNo = datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));
									// nKind 10 looks up suppliers in qfact. Every other kind looks
									// up customers in qcust.
									if (nKind!=10){
										mySqlBuf.append("select DISCOUNT,S2 from qcust where  CUSTNO=?");
									}else{
										mySqlBuf.append("select DISCOUNT,EMPID from qfact where  FACTNO=?");	
									}					
									mySqlBuf.append(" and TR= ?" );
									SQLiteDatabase db = Utilis.getDB(QPosff.this);
									// TR is the first character of mKind followed by "0", so mKind
									// "30" matches TR "30".
									Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[]{custNo, mKind.substring(0,1)+"0"});
									if (cs.getCount() > 0) {
										cs.moveToFirst();
											// A matching row overrides the ini value: nQhis
											// becomes 1 unless S2 or EMPID is "1". If no row
											// matches, the ini value is kept and mDiscount keeps
											// its previous value.
											if(!cs.getString(1).equalsIgnoreCase("1"))
												nQhis = 1;
											else
												nQhis = 0;
											mDiscount = cs.getDouble(0);											

									}
										cs.close();
										db.close();									
									// The receiver reads these nine comma-separated fields by
									// position, so keep their order. deptStr[8] needs the DEPT
									// entry to split into at least nine parts.
									bundle.putString("GalleryChild", data.iGoods+","+(int)nQhis+","+mDiscount+","+mKey+","+mKind+",0,"+deptStr[8]+","+mDept+",0");
									intent.setClass(QPosff.this,GalleryViewP.class);
									intent.putExtras(bundle);
									startActivityForResult(intent, 6666) ;
								}
								break;	
						case 1:
							// Pass states 3, 4 and anything from 6 up block editing. Only a
							// cancelable notice is shown.
							if(isPass>=6||isPass==3||isPass==4)//已過期
							{
								ProgressDialog mProgress = new ProgressDialog(QPosff.this);		             
								mProgress.setCancelable(true);
								mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Acme:0900000000客服");
								mProgress.show();
							}else{
								Intent intent1 = new Intent() ;
								// abMode 1 or group mode 0 opens APos in mode 2. All other
								// combinations use mode 1.
								if (abMode == 1||mGroupMode==0){
									intent1.putExtra("pos_mode", 2) ;
								}else{
									intent1.putExtra("pos_mode", 1) ;
								}
								data = mExpandAdapter.getData(groupPosition, childPosition);
								intent1.putExtra("pos_formno", data.iFormdate);
								intent1.putExtra("pos_qkind", nKind);
								intent1.putExtra("pos_dept", mDept);
								intent1.putExtra("pos_where", 0);       
								intent1.putExtra("pos_group", mGroupMode);
								intent1.setClass(QPosff.this, APos.class);
								startActivityForResult(intent1, 3333) ;
							}
							break;

						case 2:                             
							data = mExpandAdapter.getData(groupPosition, childPosition); 
							mKey = data.iFormdate;
							String cmds ;
							int iDo = 0; 
							if(isPass>=6||isPass==3||isPass==4){//權限過期
								iDo = 0;
							}
							else if(abMode ==0){                                        	
								
								SQLiteDatabase db = Utilis.getDB(QPosff.this);
								if(mGroupMode==0||mGroupMode==2){
									Intent intent2 = new Intent() ;
									if (mGroupMode==0){
										intent2.putExtra("pos_mode", 2) ;
									}else{
										intent2.putExtra("pos_mode", 1) ;
									}
									intent2.putExtra("pos_npart", nPart);
									intent2.putExtra("pos_formno", mKey);
									intent2.putExtra("pos_qkind", nKind);
									intent2.putExtra("pos_dept", mDept);
									intent2.putExtra("pos_where", 0);       
									intent2.putExtra("pos_group", mGroupMode);
									intent2.setClass(QPosff.this, QPosSave.class);
									startActivityForResult(intent2, 5555) ; 
	 								} else if(mGroupMode==1){
	 									cmds = "select ISCONFIRM,ISCHECK from qhead where FORMNO=?";		     
										Cursor c = db.rawQuery(cmds, new String[]{String.valueOf(mKey)});			
										if (c.getCount() > 0) {
											c.moveToFirst();  	
											// A head confirmed as "O" or "R" gets iDo 2. That
											// still opens the save screen and then also marks the
											// head TR "Y1". Any other value only opens the screen.
											// With no qhead row, iDo stays 0 and nothing happens.
											if(c.getString(0).equalsIgnoreCase("O")||c.getString(0).equalsIgnoreCase("R")){
												iDo = 2;
											}else{
												iDo = 1;
											}
										}
										c.close();
										if(iDo!=0){
											Intent intent4 = new Intent() ;
											intent4.putExtra("pos_mode", 1) ;
											intent4.putExtra("pos_npart", nPart);
											intent4.putExtra("pos_formno", mKey);
											intent4.putExtra("pos_qkind", nKind);
											intent4.putExtra("pos_dept", mDept);
											intent4.putExtra("pos_where", 0);       
											intent4.putExtra("pos_group", mGroupMode);
											intent4.setClass(QPosff.this, QPosSave.class);
											startActivityForResult(intent4, 5555) ; 
										}
		 								
		 								} else {
		 									// Group modes other than 0, 1 and 2 skip the save
		 									// screen and mark the head directly.
		 									iDo = 2;
		 								}
								
									if(iDo==2){
										String[] values = {mKey,mKind} ;
										ContentValues origValues = new ContentValues();
										origValues.put("TR", "Y1") ;
										// Only the head whose FORMNO and QKIND both match is
										// marked.
										db.update("qhead", origValues, "FORMNO=?" +" and QKIND=?", values) ;
									
		 								Toast.makeText(QPosff.this, mKey+" 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
									
		 								// The cloud upload runs only when of_line is nonzero and a
		 								// connection exists. The sleep blocks the UI thread for
		 								// half a second.
		 								if(of_line!=0){
											if(Utilis.haveInternet(QPosff.this)){
												//上傳至CLOUD
												SystemClock.sleep(500);
												DBCloud.aa1_aa0_update_HI(QPosff.this);											
											}
										}																		
									}		 								
							
                                        	
								db.close();
							}
							break;
						case 3 :
                            data = mExpandAdapter.getData(groupPosition, childPosition); 
                            mGoods =data.iGoods;
                            if (abMode == 0) {
	                            try {                                 	
	                                	Bundle bundle1 = new Bundle();
										 Intent intent3 = new Intent();
										
										Bundle bundle3 = new Bundle();
			                            // This screen takes ';'-separated fields with the goods
			                            // number in single quotes, e.g. "'G01';0;1". This differs
			                            // from the comma format used for GalleryViewP.
			                            bundle3.putString("GalleryChild", '\''+mGoods+'\''+";"+(int)0+";"+(int)1);
			                            intent3.setClass(QPosff.this,GalleryViewS.class);
			                            intent3.putExtras(bundle3);                            
			                            startActivity(intent3);
                                     
                                    } catch (Exception e) {
                                       e.printStackTrace();
                                    } finally {
                                    }
                            }	                            
							break;
						case 4:
                            data = mExpandAdapter.getData(groupPosition, childPosition); 
                            mGoods =data.iGoods;
	                                if (abMode == 0) {
		                                   try{		                                        
		                                        Intent intent5 = new Intent();
		                                        intent5.putExtra("QHis_kind", nKind);
		                                        // Group mode 3 maps to history mode 6 and group mode
		                                        // 1 maps to mode 5. Every other group mode uses mode
		                                        // 1.
		                                        if(mGroupMode==3){
		                                        	intent5.putExtra("QHis_mode",6);		                                        	
		                                        }else if(mGroupMode==1){
		                                        	intent5.putExtra("QHis_mode",5);
		                                        }else{
		                                            intent5.putExtra("QHis_mode",1);
		                                        }
		                                        intent5.putExtra("QHis_User", "");
		                                        intent5.putExtra("QHis_Goods", mGoods);
		                                        intent5.setClass(QPosff.this,QHis.class);
		                                        startActivity(intent5);
		                                    } catch (Exception e) {
		                                       e.printStackTrace();
		                                    } finally {
		                                    }
	                                }
							break;
						case 5:
							if (abMode != 1) {
								Intent intent7 = new Intent();
                                data = mExpandAdapter.getData(groupPosition, childPosition);
                                SQLiteDatabase db2 = Utilis.getDB(QPosff.this);
                                StringBuffer mySqlBuf = new StringBuffer();
                                mySqlBuf.append("select GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE," );//ORDDATE版型序號
                                // The summed column is UNIT plus the first character of mKind plus
                                // "0", e.g. UNIT20. mKind must start with a character that names
                                // an existing column.
                                mySqlBuf.append("sum(UNIT"+mKind.substring(0,1)+"0) as SUMS" );
                                mySqlBuf.append(" from qitems  where GOODSNO=? and FORMNO=?");															
                                mySqlBuf.append(" group by GOODSNO,GOODSNAME,COLOR,SIZE,UNIT1,UNIT2,COLORS,SIZES,ORDDATE");
                                Cursor cs = db2.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(data.iGoods), String.valueOf(data.iFormdate)});	                          
								  if (cs.getCount() > 0) {
										cs.moveToFirst();																												
										intent7.putExtra("batch",  cs.getString(cs.getColumnIndex("GOODSNO")));
										intent7.putExtra("mid", 0);														
										intent7.putExtra("item_mode", 4);
										intent7.putExtra("mkind", mKind);
										intent7.putExtra("cong", (int) 0);
										intent7.putExtra("unit", cs.getInt(cs.getColumnIndex("ORDDATE")));//版型序號											
										intent7.putExtra("size", cs.getString(cs.getColumnIndex("SIZES")));
										intent7.putExtra("color", cs.getString(cs.getColumnIndex("COLORS")));											
										intent7.putExtra("colorno", cs.getString(cs.getColumnIndex("UNIT2")));

										
								        String mSplitColorNo = cs.getString(cs.getColumnIndex("UNIT2"));	
								        String mSplitSizes = cs.getString(cs.getColumnIndex("SIZES"));	
								        // Colours are separated by the full-width comma "，" and
								        // sizes by the ASCII comma. The countlist below keeps the
								        // same two separators.
								        String[] anumber = mSplitColorNo.split("，");
								        String[] asizes = mSplitSizes.split(",");
								        // The grid is colours × sizes, and cell [j][k] sits at
								        // asizes.length*j+k. With 3 sizes, colour 1 and size 2
								        // give index 5.
								        int[] ttot =  new int[asizes.length *  anumber.length];//先設最大可能值
										for (int i = 0; i < cs.getCount(); i ++) {		
											 String acol = cs.getString(cs.getColumnIndex("COLOR"));											
											 String asiz = cs.getString(cs.getColumnIndex("SIZE"));
												 for(int j = 0;j < anumber.length;j++){										
													 if(acol.equalsIgnoreCase(anumber[j])){
														for(int k = 0;k < asizes.length ; k++){
															 if(asiz.equalsIgnoreCase(asizes[k])){
																 // Each grouped row sets one cell. A colour or size
																 // not found in the lists leaves its cell at 0.
																 ttot[asizes.length *j+k] =  Math.round(cs.getInt(cs.getColumnIndex("SUMS"))); 
															}
														 }
													}
												 }
									        	cs.moveToNext();	
									    }		
										// Sizes are comma-joined within a colour and colours are
										// joined by "，". For two colours and three sizes this
										// gives "1,0,2，0,3,0".
										StringBuffer mInCountList = new StringBuffer();
										for(int i = 0;i < anumber.length ; i++){										
											for(int j = 0;j < asizes.length ; j++){
									    	    mInCountList.append(""+Math.round(ttot[asizes.length *i+j]) );
									    		if (j < asizes.length-1) mInCountList.append(",");
											}
											if (i < anumber.length-1) mInCountList.append("，");
										}																					
										intent7.putExtra("countlist",  mInCountList.toString());
										// The static isOnkey flag chooses between AIncomePc and
										// AIncome.
										if(isOnkey==1){
											  intent7.setClass(QPosff.this,AIncomePc.class);	
										}else{
											  intent7.setClass(QPosff.this,AIncome.class);
										}		
										startActivity(intent7);													
								   }
								db2.close();
								cs.close();
							}
							break;
						case 6:
							// Choices 6, 7 and 9 only show a hint. Choice 8 and any other index do
							// nothing.
							Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();
							break;
						case 7:
							Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();		
							break;
						case 9:
							Toast.makeText(QPosff.this, " 請改為長按單頭,繼續執行!!", Toast.LENGTH_SHORT).show();							
							break;
					}
					}
				 });									
				// Returning false reports the click as unhandled to the list view.
				return false;
				}
			
			}	
}
