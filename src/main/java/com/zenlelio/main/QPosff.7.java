package com.zenlelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.GalleryViewVP;
import com.zenlelio.lib.MakeTransDetail;
import com.zenlelio.lib.MkqrSt;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;

public class QPosff extends Activity {
	
	/**
	 * A nonzero value makes edits and deletes ask for a password first.
	 */
	public static int PSWD=0;

	ExpandItemAdapter mExpandAdapter=null;

	int abMode=0;
	private int  nPart=0;
	/**
	 * Department codes are stored as one setting separated by "!&!". Index 0 replaces the "SOS"
	 * default.
	 */
	private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",9).split("!&!");
	private String mDept="SOS";

	
	/**
	 * Nonzero enables the cloud update after a local save.
	 */
	int  of_line;
	
	/**
	 * Target directory for the CSV export. Being final, it must be set in the constructor.
	 */
	final String myCSVPath;

	
	
	
	/**
	 * Group row. SEARCH is the form key, and strTextG1 begins with the user followed by "/".
	 */
	class GroupData{
		public String strMoney;
		public String strOriMoney;
		public String strTextG1;
		public String strTextG2;
		public String strText1;
		public String strText2;
		public String strPic;
		public String strTime;
		public String SEARCH;
	}
	
	/**
	 * Child row. iGoods is the goods number used in queries and, in abMode 1, text that starts
	 * with the user followed by "/".
	 */
	class PxData{
		public String iPic;
		public String iName;
		public String iMoney;
		public String iNumber;
		public String iImpo;
		public String iGoods;
		public String iFormdate;
		public String iCreatetime;
		public String iCountry;
		public String iCompany;
	}
	
	
	
	

	int mGroupMode;
	String mKey;
	String mUser;
	String mGoods;
	String mTime;
	String[] A123;
	String[] C123;
	
	String []Lmenu1;
	String []Lmenu0;
	String []Lmenu3;
	String []Lmenu2;

	String mKind;
	int  nKind;
	int  isPass;
	
    ExpandableListView mExpandListView;
    
	private  int[] locas;
	private int  isGroup;

	
	/**
	 * Long-press handler for the form list. It builds a menu from the row type, abMode, mGroupMode
	 * and nKind, then acts on the chosen index.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View childView, int flatPos,
				long id) {
			 	// The group index comes from the flat position, but the child index and the row
			 	// type below come from the long-click id.
			 	long packedPos = ((ExpandableListView) parent).getExpandableListPosition(flatPos);
				int groupPosition = mExpandListView.getPackedPositionGroup(packedPos);
				int childPosition = mExpandListView.getPackedPositionChild(id);

				
				String []Lmenu={"結帳","變更交易","整張單刪除","整張單轉預購","整張單轉留貨","預購留貨清單","留貨轉銷貨清單","輸出","補印單據","返回"};
			   
				 // A group row sets isGroup to 1 and a child row sets it to 0. The dialog callback
				 // reads isGroup, abMode and mGroupMode when the user picks an item, not when the
				 // menu was built.
				 if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

					 //#######################點群組
					 isGroup=1;
					 
					   GroupData datag = mExpandAdapter.groups.get(groupPosition);
					   if (abMode==0){
						       mKey=datag.SEARCH;

						      // strTextG1 must contain "/". Otherwise indexOf returns -1 and
						      // substring throws. mUser is the text before the first "/".
						      mUser= datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));

						      
					 		 if (mGroupMode==0){
								  // Lmenu0 to Lmenu3 are shared fields that are changed in place.
								  // A slot not rewritten in this branch keeps its label from an
								  // earlier long-click.
								  Lmenu=Lmenu3;
									 if(nKind==10){
										 Lmenu3[5]="選擇匯入門市出貨單";
										 Lmenu3[6]="進貨商品拜訪預購留貨";
										 Lmenu3[7]="進貨商品拜訪預購配貨";
										 Lmenu3[8]="返回";
									 }
									 if (nKind==20 || nKind== 21){
										 Lmenu3[5]="";
										 Lmenu3[6]="出貨商品拜訪預購留貨";
										 Lmenu3[7]="匯出csv文件";
										 Lmenu3[8]="返回";
									 }
							  // locas always holds 0, 1 and 2 in some order and indexes A123 and
							  // C123. For example, mode 1 gives {1,2,0}, so item 3 is
							  // SEARCH+A123[0]+C123[1] and item 4 is SEARCH+A123[0]+C123[2].
							  locas[0]=0;
							  locas[1]=1;
							  locas[2]=2;
							  Lmenu3[0]="重返結帳";
						} else if (mGroupMode==1){
							  Lmenu=Lmenu0;
							  locas[0]=1;
							  locas[1]=2;
							  locas[2]=0;
							  Lmenu0[0]="立刻確認儲存";
							  Lmenu0[1]="保留";
							  if (nKind==30 ||nKind==31){
									  Lmenu0[3]=datag.SEARCH+A123[locas[2]]+C123[locas[0]];
									  Lmenu0[4]=datag.SEARCH+A123[locas[2]]+C123[locas[1]];
								  }else{
									  Lmenu0[3]="輸出";
									  Lmenu0[4]="補印單據";
								 }
							 if(nKind==10){
								 Lmenu0[5]="不可_匯入門市出貨單";
								 Lmenu0[6]="進貨商品拜訪預購留貨";
							 }
							 if (nKind==20 || nKind== 21){
								 Lmenu0[5]="保留";
								 Lmenu0[6]="出貨商品拜訪預購留貨";
							 }
								  if (nKind==30 ||nKind==31){
									  Lmenu0[5]="會員:"+datag.strTextG1+"_的預購留貨清單";
									  Lmenu0[6]="會員:"+datag.strTextG1+"_的留貨轉銷貨清單";
								 }
						} else if (mGroupMode==2){
								 Lmenu=Lmenu0;
								 locas[0]=0;
								 locas[1]=1;
								 locas[2]=2;
								 Lmenu0[0]="確認結帳";
								 if (nKind==30 ||nKind==31){
									 Lmenu0[3]=datag.SEARCH+A123[locas[2]]+C123[locas[0]];
									 Lmenu0[4]=datag.SEARCH+A123[locas[2]]+C123[locas[1]];
								 }else{
									 Lmenu0[3]="輸出";
									 Lmenu0[4]="補印單據";
								 }
								 if(nKind==10){
									 Lmenu0[5]="不可_匯入門市出貨單";
									 Lmenu0[6]="進貨商品拜訪預購留貨";
									 Lmenu0[7]="進貨商品拜訪預購配貨";
									 Lmenu0[8]="";
								 }else if (nKind==20 || nKind== 21){
									 Lmenu0[5]="保留";
									 Lmenu0[6]="出貨商品拜訪預購留貨";
									 Lmenu0[7]="返回";
									 Lmenu0[8]=""; 
								 }else{
									 Lmenu0[5]="會員:"+datag.strTextG1+"_的預購留貨清單";
									 Lmenu0[6]="會員:"+datag.strTextG1+"_的留貨轉銷貨清單";
								 }
						} else if(mGroupMode==3){
							 Lmenu=Lmenu0;
							 locas[0]=0;
							 locas[1]=2;
							 locas[2]=1;
							 Lmenu0[0]="立刻確認儲存";
							 Lmenu0[1]="保留";
							 
							 if (nKind==30 ||nKind==31){
								 Lmenu0[3]=datag.SEARCH+A123[locas[2]]+C123[locas[0]];
								 Lmenu0[4]=datag.SEARCH+A123[locas[2]]+C123[locas[1]];
							 }else{
								 Lmenu0[3]="輸出";
								 Lmenu0[4]="補印單據";
							 }
							 if(nKind==10){
								 Lmenu0[5]="不可_匯入門市出貨單";
								 Lmenu0[6]="進貨商品拜訪預購留貨";
							 }else if (nKind==20 || nKind== 21){
								 Lmenu0[5]="保留";
								 Lmenu0[6]="出貨商品拜訪預購留貨";
							 }else{
								 Lmenu0[5]="會員:"+datag.strTextG1+"_的預購留貨清單";
								 Lmenu0[6]="會員:"+datag.strTextG1+"_的留貨轉銷貨清單";
							 }
						}
					   }else{
						   Lmenu = Lmenu1;
						   mKey=datag.SEARCH;
					   }
					 
				 }else { //##################子選單選擇

					   isGroup=0;
					 if (abMode==1){

						 PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
						 Lmenu=Lmenu3;
						 if (mGroupMode==0){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;
							 Lmenu3[0]="重返結帳";

						 }else if (mGroupMode==1){
							 locas[0]=1;
							 locas[1]=2;
							 locas[2]=0;
							 Lmenu3[0]="確認儲存";

						 }else if (mGroupMode==2){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;
							 Lmenu3[0]="結帳";

						 }else if (mGroupMode==3){
							 locas[0]=0;
							 locas[1]=2;
							 locas[2]=1;
							 Lmenu3[0]="確認儲存";

						 }


						 // In abMode 1 the child carries the form: iGoods must contain "/", and
						 // iFormdate becomes the form key.
						 mUser= dataa.iGoods.substring(0, dataa.iGoods.indexOf("/"));
						 mKey=dataa.iFormdate;


					 }else{

						 PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
						 Lmenu=Lmenu2;

						 if (mGroupMode==0){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;

						 }else if (mGroupMode==1){
							 locas[0]=1;
							 locas[1]=2;
							 locas[2]=0;

						 }else if (mGroupMode==2){
							 locas[0]=0;
							 locas[1]=1;
							 locas[2]=2;

						 }else if (mGroupMode==3){
							 locas[0]=0;
							 locas[1]=2;
							 locas[2]=1;

						 }

						 mGoods=dataa.iGoods;
						 mTime=dataa.iCreatetime;

						 if(nKind==30 ||nKind==31){

							 if (mGroupMode!=0)	{
								 Lmenu[0]= dataa.iGoods+A123[locas[2]]+C123[locas[0]];
								 Lmenu[1]= dataa.iGoods+A123[locas[2]]+C123[locas[1]];

							 }else{
								 Lmenu[0]="功能保留";
								 Lmenu[1]="功能保留";
							 }

						 }else{
							 Lmenu[0]="功能保留";
							 Lmenu[1]="功能保留";
						 }
						 GroupData datag = mExpandAdapter.groups.get(groupPosition);
						 mUser= datag.strTextG1.substring(0,datag.strTextG1.indexOf("/"));
						 mKey=datag.SEARCH;

						 Lmenu[2]="商品:"+mGoods+"_的預購留貨清單";
						 Lmenu[3]="商品:"+mGoods+"_追蹤";
					 }


				 }



				 Utilis.runVibrate(QPosff.this); 
				 
				 
				 DialogUtilis.showDialog(QPosff.this,"請選擇以下功能", -1 , Lmenu, new IDialog() {

					@Override
					public void onDialogFinish(int pos, String choice) {
						// The switch dispatches on position only. When a menu label is moved, the
						// matching case below must move with it.
						switch (pos) {
						case 0:
							if ((abMode==0 && isGroup==1) || (abMode==1 && isGroup==0)){

								int lock=0;
								// When isPass is 3, 4 or 6 and above, only a cancelable notice is
								// shown and the database is never opened.
								if(isPass>=6 || isPass==3 || isPass==4){
									ProgressDialog mProgress;
									mProgress = new ProgressDialog(QPosff.this);
									mProgress.setCancelable(true);
									mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
									mProgress.show();
								}else{

									SQLiteDatabase db=Utilis.getDB(QPosff.this);
									// lock values: 0 means nothing to do, 1 opens QPosSave, and 2
									// marks the form as saved locally. Mode 3 goes straight to 2,
									// and every mode except 1 goes to 1.
									if (mGroupMode!=3){
										if (mGroupMode==1){//若是預購單 不能重複結帳
											String qqq="select ISCONFIRM from qhead where FORMNO=?";
											// Mode 1 forms must not be settled twice, so ISCONFIRM
											// is checked first. "O" leads to lock 2, and any other
											// value reopens the form. If there is no row, lock
											// stays 0. ISCONFIRM must not be null here.
											Cursor cs= db.rawQuery(qqq, new String[]{String.valueOf(mKey)});
											
										if (cs.getCount()  >0){
											cs.moveToFirst();
											if (!cs.getString(0).equalsIgnoreCase("O")) {
												lock = 1;
											}else{
												lock = 2;
											}
											
										}
											cs.close();
										}else{
											lock=1;
										}
										
										
									
									if (lock==1){
										Intent intent=new Intent();
										
										if (mGroupMode==0){
											// Group mode 0 opens QPosSave with pos_mode 2, and
											// every other mode uses 1.
											intent.putExtra("pos_mode", 2);
										}else{
											 intent.putExtra("pos_mode", 1);
										}
										 intent.putExtra("pos_npart", nPart);
										 intent.putExtra("pos_formno", mKey);
										 intent.putExtra("pos_qkind", nKind);
										 intent.putExtra("pos_where", 0);
										 intent.putExtra("pos_group", mGroupMode);
										 intent.setClass(QPosff.this, QPosSave.class);
										 startActivityForResult(intent,5555);
									}
									}else{
										lock=2;
									}
									
									
									if(lock==2){
										// The update matches both FORMNO and QKIND, so a form
										// number reused under another kind is left alone.
										String[] whereArgs={mKey,mKind};
										ContentValues value = new ContentValues();
										value.put("TR", "Y1");
										//寫入本地
										db.update("qhead", value, "FORMNO=? and QKIND=?",whereArgs);
										Toast.makeText(QPosff.this, mKey+" 留貨預購已儲存完畢!!", Toast.LENGTH_SHORT).show();
										// The cloud push only runs when of_line is nonzero and a
										// connection is available. The local update above happens
										// in either case.
										if(of_line!=0 &&  Utilis.haveInternet(QPosff.this)){
											 DBCloud.aa1_aa0_update_HI(QPosff.this);  
											 
										 }
									}
									// Reached by every lock value on this path, so the handle from
									// getDB is always closed.
									db.close();
								}
							}else {
								if (abMode==1 && isGroup==1){
									rep_today(groupPosition,0);
								}else {
									 if (abMode==0 && isGroup==0 && mGroupMode!=0 &&(nKind==30 ||nKind==31)){
										 changeItems(1,0);
									 }else
									Toast.makeText(QPosff.this, "非銷貨單!! 不可執行喔!! ", Toast.LENGTH_LONG).show();
								}
							}
								 
							break;
						case 1:
							
							if (abMode==1 && isGroup==0){
								
								PxData dataa = mExpandAdapter.getData(groupPosition, childPosition);
								// A child whose number contains "+0" and has no "-" after the
								// first character counts as a deposit record and cannot be
								// changed.
								if (dataa.iNumber.indexOf("+0")>=0 &&dataa.iNumber.indexOf("-")<=0 ){
									Toast.makeText(QPosff.this, "入金單 不能變更交易!! 只能重返結帳 或 整張單刪除 ", Toast.LENGTH_SHORT).show();
								}else{
									// When PSWD is 0, the edit or delete runs without a password
									// prompt.
									if (PSWD==0){
										modifyF(0);
									}else{
										askPSWD(0);
									}
								}
								
							}else
							if ((abMode==0 && isGroup==1 && mGroupMode==0)){
								if (PSWD==0){
									modifyF(0);
								}else{
									askPSWD(0);
								}
							}else if (abMode==0 && isGroup==0 && mGroupMode!=0 &&(nKind==30 ||nKind==31)){
								 changeItems(1,1);
							}else if (abMode==1 && isGroup==1  ){
								rep_today(groupPosition,1);
								
						}else if (mGroupMode==2){
							
							Intent intent = new Intent();
							intent.putExtra("pos_mode", 1);
							intent.putExtra("pos_formno", mKey);
							intent.putExtra("pos_qkind", nKind);
							intent.putExtra("pos_dept", mDept);
							intent.putExtra("pos_where", 0);
							intent.putExtra("pos_group", mGroupMode);
							intent.setClass(QPosff.this, APos.class);
							startActivityForResult(intent,3333);
						}
							break;
						case 2:
							if ((abMode==0 && isGroup==1) || (abMode==1 && isGroup==0)){
								if (PSWD==0){
									modifyF(1);
								}else{
									askPSWD(1);
								}
							}else if (abMode==0 && isGroup==0){
								 Intent intent = new Intent();
								 intent.putExtra("GalleryUser", "");
								 intent.putExtra("GalleryGoods", mGoods);
								 String mmDept = mDept;
								 // "SOS" is the default department. In that case the first entry
								 // of the SYS/DEPT setting is sent instead.
								 if (mDept.equalsIgnoreCase("SOS")){
									 mmDept=deptStr[0];
								 }
								 intent.putExtra("GalleryDept", mmDept);
								 // The goods number is quoted with sqlEscapeString because it is
								 // appended to a WHERE clause as raw text.
								 intent.putExtra("GalleryASK" , " and GOODSNO="+ DatabaseUtils.sqlEscapeString(mGoods) + " ");
								 intent.putExtra("FormNo","");
								 intent.putExtra("GalleryQKIND",mKind);
								 intent.putExtra("GalleryMode",1);
								 intent.setClass(QPosff.this, GalleryViewO.class);
								 startActivityForResult(intent,5566);
							}else if (abMode==1 && isGroup==1){
								 GroupData datag = mExpandAdapter.groups.get(groupPosition);
								 String mmDept = mDept;
								 if (mDept.equalsIgnoreCase("SOS")){
									 mmDept=deptStr[0];
								 }
								 Intent intent = new Intent();
								 intent.putExtra("SERCH",datag.strTextG1);
								 intent.putExtra("QKIND", mKind );
								 intent.putExtra("MODE",  1);
								 intent.putExtra("DEPTNO",  mmDept);
								 intent.putExtra("BUFSTR",  "");
								 intent.putExtra("BUFTITLE",  "1;2;3");
								 // The start and end day are both strTextG1, so the range is a
								 // single value.
								 intent.putExtra("STARTDAY",datag.strTextG1);
								 intent.putExtra("ENDDAY", datag.strTextG1);
								 
								 intent.setClass(QPosff.this, MkqrSt.class);
								 startActivity(intent);
								 
							}
							break;
						case 3:
							
							if ((abMode==0 && isGroup==1 && mGroupMode!=0 &&(nKind==30 ||nKind==31))){
								 changeItems(0,0);
							}else if ((abMode==0 && isGroup==0)){
								 Intent intent = new Intent();
								 intent.putExtra("QHis_kind",nKind);
								 if (mGroupMode==3) {
									 intent.putExtra("QHis_mode",6);
								 }else if (mGroupMode!=1){
									 intent.putExtra("QHis_mode",1);
								 }else{
									 intent.putExtra("QHis_mode",5);
								 }
								 intent.putExtra("QHis_User", "");
								 intent.putExtra("QHis_Goods", mGoods);
								 
								 intent.setClass(QPosff.this, QHis.class);
								 startActivity(intent);
							}else if (abMode==1 && isGroup==1){
								 GroupData datag = mExpandAdapter.groups.get(groupPosition);
								 String mmDept = mDept;
								 if (mDept.equalsIgnoreCase("SOS")){
									 mmDept=deptStr[0];
								 }
								 Intent intent = new Intent();
								 intent.putExtra("SERCH",datag.strTextG1);
								 intent.putExtra("QKIND", mKind );
								 intent.putExtra("MODE",  2);
								 intent.putExtra("DEPTNO",  mmDept);
								 intent.putExtra("BUFSTR",  "");
								 intent.putExtra("BUFTITLE",  "1;2;3");
								 intent.putExtra("STARTDAY",datag.strTextG1);
								 intent.putExtra("ENDDAY", datag.strTextG1);
								 
								 intent.setClass(QPosff.this, MkqrSt.class);
								 startActivity(intent);
							
							}else if ((abMode==1 && isGroup==0) || (abMode==0 && isGroup==1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch",mKey);
								intent.putExtra("make_mode",1);
								intent.putExtra("make_kind",nKind);
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);
							}
							break;
						case 4:
							if ((abMode==0 && isGroup==1 && mGroupMode!=0 &&(nKind==30 ||nKind==31))){
								 changeItems(0,1);
							}else if ((abMode==1 && isGroup==0) || (abMode==0 && isGroup==1)){
								Intent intent = new Intent();
								intent.putExtra("pos_npart", nPart);
								intent.putExtra("pos_mode", 2);
								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								intent.putExtra("pos_where", 5);
								intent.putExtra("pos_group", mGroupMode);
								intent.setClass(QPosff.this, QPosSave.class);
								startActivity(intent);
							}
							break;
						case 5:
							  if (abMode==0 && isGroup==1 && mGroupMode!=0 && (nKind==30 ||nKind==31)){
							 Intent intent = new Intent();
							 intent.putExtra("GalleryUser", mUser);
							 intent.putExtra("GalleryGoods", "");
							 String mmDept = mDept;
							 if (mDept.equalsIgnoreCase("SOS")){
								 mmDept=deptStr[0];
							 }
							 intent.putExtra("GalleryDept", mmDept);
							 intent.putExtra("GalleryASK" , " and USER="+ DatabaseUtils.sqlEscapeString(mUser) + " ");
							 intent.putExtra("FormNo","");
							 intent.putExtra("GalleryQKIND",mKind);
							 intent.putExtra("GalleryMode",0);
							 intent.setClass(QPosff.this, GalleryViewO.class);
							 startActivityForResult(intent,5566);
						}else if ((nKind==10 && abMode==1 && isGroup==0) || (abMode==0 && isGroup==1 && mGroupMode==0)){
							if (nKind==10){
								PosUtilis.showImportDialog(QPosff.this,mKey,nPart,1);
							}
						}
						  break;
						case 6:
						if (abMode==0 && isGroup==1 && mGroupMode!=0 && (nKind==30 ||nKind==31)){
							Toast.makeText(QPosff.this, "留貨轉銷貨 USER= "+mUser+"  QKIND="+nKind, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("GalleryUser", mUser);
							intent.putExtra("GalleryGoods", "");
							String mmDept = mDept;
							if (mDept.equalsIgnoreCase("SOS")){
								mmDept=deptStr[0];
							}
							intent.putExtra("GalleryDept", mmDept);
							intent.putExtra("GalleryASK" , " and USER="+ DatabaseUtils.sqlEscapeString(mUser) + " ");
							// The gallery runs in transfer mode (2) and receives a form number
							// from PosUtilis.getFno for this user and kind.
							intent.putExtra("FormNo", PosUtilis.getFno(QPosff.this, mUser,  nKind+"", 0));
							intent.putExtra("GalleryQKIND",mKind);
							intent.putExtra("GalleryMode",2);  // 2:轉單
							intent.setClass(QPosff.this, GalleryViewO.class);
							startActivityForResult(intent,5566);
						}else if (nKind==10 || nKind==20 || nKind==21){
							if (abMode==0 && isGroup==1){
							Intent intent = new Intent();
							intent.putExtra("GalleryUser", "");
							intent.putExtra("GalleryGoods", "");
							String mmDept = mDept;
							if (mDept.equalsIgnoreCase("SOS")){
								mmDept=deptStr[0];
							}
							intent.putExtra("GalleryDept", mmDept);
							 // This builds an IN list from every child of the group. For example,
							 // goods A and B give " and GOODSNO IN ('A','B')". With no children,
							 // nothing is opened.
							 int count = mExpandAdapter.getChildrenCount(groupPosition);
							 if (count>0){
								 String ASK=" and GOODSNO IN (";
								 for(int i=0;i<count;i++){
									PxData data = mExpandAdapter.getData(groupPosition, i);
									ASK=ASK+DatabaseUtils.sqlEscapeString(data.iGoods);
									if (i<count-1){
									ASK=ASK+",";
									}
								 }
								 ASK=ASK+")";
							intent.putExtra("GalleryASK",ASK);//查的所有的商品
							intent.putExtra("FormNo","");
							  intent.putExtra("GalleryQKIND",mKind);
							  intent.putExtra("GalleryMode",3);
							  intent.setClass(QPosff.this, GalleryViewO.class);
							  startActivity(intent);
							 }
						}
						}
						break;
						case 7:
							if (nKind==10 && abMode==0 && isGroup==1){
								 mExpandAdapter.getData(groupPosition, 0);

								 new Bundle();
								 Bundle bag = new Bundle();
								 // The form key is passed as "key;0;0".
								 bag.putString("GalleryChild", mKey+";0;0");
								 Intent intent = new Intent();
								 intent.setClass(QPosff.this, GalleryViewVP.class);
								 intent.putExtras(bag);
								 startActivity(intent);
							}else if ((nKind==20 || nKind==21) && abMode==0 && isGroup==1){
								
								  SQLiteDatabase db = Utilis.getDB(QPosff.this);
								// The columns are read by index below: 0 to 7 go to the row body,
								// 8 is DEPTNO, and 10 to 11 plus 8 to 9 name the file.
								String sql = "select GOODSNO,GOODSNOS,GOODSNAME,UNIT20,UNITPRICE,GOODSNAME, UNIT1,SIZE,DEPTNO,USER,FORMDATE,FORMNO from qitems where FORMNO=?";
								Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(mKey)});
								if (cs.getCount() >0){
									StringBuffer Bufstr=new StringBuffer("");
									String FromW="";
									String aa="\t";//tab
									// The output is tab-separated with CRLF line ends, and the
									// header has ten titles.
									Bufstr.append("商品編號"+aa+"品項條碼"+aa+"品名規格"+aa+"進貨數量"+aa+"進貨單價"+aa+"品名格"+aa+"顏色"+aa+"尺寸"+aa+"倉儲"+aa+"廠商"+"\r\n");
									while (cs.moveToNext() ) {
										// The file name is rebuilt on every row, so the last row
										// decides it: FORMDATE_FORMNO_DEPTNO_USER.csv inside
										// myCSVPath.
										FromW=myCSVPath+"/"+cs.getString(10)+"_"+cs.getString(11)+"_"+cs.getString(8)+"_"+cs.getString(9)+".csv";
										for(int x=0;x<=7;x++){
											   Bufstr.append(cs.getString(x)+aa);
											}
											
						               // Each row is eight values, then an empty field, then
						               // DEPTNO.
						               Bufstr.append(aa);
						               Bufstr.append(cs.getString(8)+aa);

											Bufstr.append("\r\n");
										 }
									
									// Only called when the query returned rows, so an empty form
									// writes no file.
									outPut_bufStr(Bufstr.toString(),FromW);
								}
								
							}else if (abMode==1 && isGroup==0 || (abMode==0 && isGroup==1)){
								Intent intent = new Intent();
								intent.setClass(QPosff.this, MakeTransDetail.class);
								intent.putExtra("make_batch",mKey);
								intent.putExtra("make_mode",1);
								intent.putExtra("make_kind",nKind);
								intent.putExtra("make_user","");
								intent.putExtra("make_01",0);
								startActivity(intent);
							}
							break;
						case 8:
							// Reprinting from a group is not offered for kind 10 or for group mode
							// 0.
							if (nKind != 10 && (abMode==0 && isGroup==1 && mGroupMode!=0)){
								Intent intent = new Intent();
								intent.putExtra("pos_npart", nPart);
								intent.putExtra("pos_mode", 2);
								intent.putExtra("pos_formno", mKey);
								intent.putExtra("pos_qkind", nKind);
								intent.putExtra("pos_where", 5);
								intent.putExtra("pos_group", mGroupMode);
								intent.setClass(QPosff.this, QPosSave.class);
								startActivity(intent);
							}
							break;
						default:
							break;
						}

					}
				});
				// Returning true consumes the long press, so the ordinary click is not also
				// delivered.
				return true;
			}
	}
	
	

	

}
