package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewP;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class APos extends Activity {
	
	/**
	 * Static, so every instance shares it; onCreate overwrites it from "pos_qkind" (default 30),
	 * and the last activity created decides the value.
	 */
	private static int myKind = 30;	
	private static String msKind= myKind+"";
	EditText pInput;
	private ListView mListView=null;
	private PItemAdapter mAdapter=null;
	/**
	 * Ini values hold "!&!"-separated fields read by index (deptStr uses 0, 1, 5 and 8), so each
	 * entry must have at least that many fields.
	 */
	private final String[] tradeStr=Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	private final String[] Ps1Str=Utilis.getIni(this, "QRP", "6X3QR", 9).split("!&!");	
	private String[] deptStr=Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	private String mBankn="";
	String []menu_ok,menu_30,menu_X;
	private int mMode,mWhere,nPart=0;
	int decimalMode=0;
	private double hisDiscount;
	private String msCust;
	private String msFno,msFD;
	private int mFD;
	String aInput,mDept ;
	int mGroup;
	private int nHintDisc,nQhis,sQhis;
	int of_line;
	private PItemData data,datax ;
	
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		
		// Part mode is on when dept fields 0 and 5 differ, case-insensitively; the flag goes to
		// QPosSave as "pos_npart".
		if (!deptStr[0].equalsIgnoreCase(deptStr[5])){
			nPart=1; 
		}
		
		if (Utilis.getIni(this, "SYS", "SDB", 7).equalsIgnoreCase("1")) {
			decimalMode=1; 
		}
		
		// msKind is a string copy of myKind and must be refreshed here, since the gallery payload
		// sends msKind.
		myKind=this.getIntent().getIntExtra("pos_qkind", 30);
		msKind=myKind+"";
		
		// Kind 10 and kinds 20/21 have their own layouts; every other kind uses posmain.
		switch (myKind) {
		
		case 10:
			this.setContentView(R.layout.posmain10);
			break;
		case 20:
		case 21:
			this.setContentView(R.layout.posmain20);
			break;		
		default:
			this.setContentView(R.layout.posmain);
			break;
		}
		
		if (nHintDisc==1){
			tradeStr[2]=tradeStr[3];
			Button btn100=(Button)findViewById(R.id.btn_100);			
			btn100.setVisibility(View.INVISIBLE);
		}
		
		((Button)findViewById(R.id.btn_his)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.btn_save)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_nsave)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_dels)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_emp)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_custp)).setOnClickListener(new MainClick());	
		((ImageButton)findViewById(R.id.ibtn_date)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_date)).setOnClickListener(new MainClick());
		((ImageButton)findViewById(R.id.ibtn_fno)).setOnClickListener(new MainClick());		
		((Button)findViewById(R.id.btn_receive)).setOnClickListener(new MainClick());			
		
		((Button)findViewById(R.id.btn_inc)).setOnClickListener(new MainClick());			
		
		((Button)findViewById(R.id.btn_mic)).setOnClickListener(new MainClick());	
		
		((ImageButton)findViewById(R.id.ibtn_input)).setOnClickListener(new MainClick());	
		((ImageButton)findViewById(R.id.ibtn_input)).setOnLongClickListener(new MainLongClick());	
		
		
		pInput=(EditText)findViewById(R.id.edIn);
		pInput.requestFocus();
		
		
		((Button)findViewById(R.id.btn_dis01)).setOnClickListener(new MainClick());		
		((Button)findViewById(R.id.btn_dis02)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_dis03)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_dis04)).setOnClickListener(new MainClick());		
		((Button)findViewById(R.id.btn_chg)).setOnClickListener(new MainClick());	
		((Button)findViewById(R.id.btn_100)).setOnClickListener(new MainClick());
		
		((Button)findViewById(R.id.btn_fno)).setClickable(false);	
		((Button)findViewById(R.id.btn_dept)).setClickable(false);		
				
		//3.構造Adapter
		mListView =(ListView)findViewById(R.id.list_pitem); 
		mAdapter = new PItemAdapter(this);
		
		mListView.setAdapter(mAdapter);	
		
		mMode=this.getIntent().getIntExtra("pos_mode",0);
		mDept=this.getIntent().getStringExtra("pos_dept");
		mBankn=deptStr[0]+deptStr[1];
		
		if (nQhis==1&&sQhis!=2){
			((Button)findViewById(R.id.btn_dis03)).setText("歷史");
		}else{
			((Button)findViewById(R.id.btn_dis03)).setText("標準");
		}
		
		// The key index is myKind/10 with integer division, e.g. kind 30 gives 3 and kind 21 gives
		// 2.
		hisDiscount=Utilis.toDouble(Utilis.getIni(this, "INIH", "DISBTN6", myKind/10));
		// When PSWD is 1, the receive button is hidden for kinds 10, 20 and 21 only.
		if (QPosff.PSWD==1){
				if (myKind==10
					||myKind==20
					||myKind==21){
						Button btn_re=(Button)findViewById(R.id.btn_receive);	
						btn_re.setVisibility(View.INVISIBLE);
				}
		}
		
		String SWH=null;
		SWH =Utilis.getIni(this, "SYS", "DEV", 7);
		
		if (SWH!=null){		 
			if (SWH.equalsIgnoreCase("1")){
				// mFD and msFD are set only for kinds 30/31 when the DEV flag is "1"; otherwise
				// they keep their defaults.
				if (myKind==30||myKind==31){
					mFD=1;
					msFD=Utilis.getIni(this, "SYS", "DEV", 8);	
				}
			}
		}		
		
		iniKind();
		iniMode();
		mWhere=getIntent().getIntExtra("pos_where", 0);
		mGroup=getIntent().getIntExtra("pos_group", 0);
		// Modes 1 and 2 reopen an existing form from "pos_formno"; any other value is forced to 0
		// and a new head and items are initialised.
		if (mMode==1||mMode==2){
			msFno=getIntent().getStringExtra("pos_formno");
			mAdapter.getData(this,msFno);
		}else{
			mMode=0;
			iniHead();
			iniItems();	
		}
		
		mListView.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
						// Stores the pressed row so the dialog callback, which runs later, acts on
						// that row.
						int locations;
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								final View arg1, int position, long arg3) {
							
							Utilis.runVibrate(APos.this);
							locations=position;
							
							// Mode 2 offers menu_ok; the other modes use menu_30, whose transfer
							// entries 4, 5, 8 and 9 become placeholders unless this is an online
							// group-2 sales form of kind 30/31.
							if (mMode==2){
								menu_X=menu_ok;
							}else{
								menu_X=menu_30;
								// transfer entries are only offered for online cloud sales forms
								if (! (mGroup==2&&(myKind==30||myKind==31))
										||of_line!=0){
									menu_X[4]="保留";
									menu_X[5]="保留";									
									menu_X[8]="保留";
									menu_X[9]="保留";	
								}
							}
							
							// dialog_id is the index of the chosen entry, so the case numbers
							// below must follow the menu order.
							DialogUtilis.showDialog(APos.this, "請選擇以下功能", -1, menu_X, new IDialog() {

								@Override
								public void onDialogFinish(int dialog_id, String content_id) {
									
										switch (dialog_id) {
										
										case 0:
											if (mMode!=2){
												data = (PItemData) mAdapter.getItem(locations);
												Intent myGal= new Intent();		
												Bundle myBun=new Bundle();
												myBun = new Bundle();
												// The payload is comma-joined and positional: goods
												// no, nQhis, btn_100 text, form no, kind, a flag (2
												// here, 0 in case 1), dept field 8, dept, item time.
												// Keep this order.
												myBun.putString("GalleryChild", 
														data.mGoodsNo+","
														+nQhis+","
														+((Button)findViewById(R.id.btn_100)).getText().toString()										
														+","+msFno
														+","+msKind
														+",2,"
														+deptStr[8]
														+","
														+mDept
														+","
														+data.mTime
													);
												myGal.setClass(APos.this, GalleryViewP.class);
												myGal.putExtras(myBun);
												startActivityForResult(myGal, 6666);
											}else{
													
											    // In mode 2 the first entry opens the goods history
											    // without a customer, and no result is expected.
											    data = (PItemData) mAdapter.getItem(locations);
												Intent i=new Intent();
												i.putExtra("QHis_kind", myKind);
												i.putExtra("QHis_mode",1);
												i.putExtra("QHis_User", "");
												i.putExtra("QHis_Goods", data.mGoodsNo);
												i.setClass(APos.this, QHis.class);
												startActivity(i);
								
											
											}
											break;
										case 1:
											// In mode 2 this entry does nothing.
											if (mMode!=2){
												data = (PItemData) mAdapter.getItem(locations);
												Intent myGal= new Intent();		
												Bundle myBun=new Bundle();
												myBun = new Bundle();
												myBun.putString("GalleryChild", 
														data.mGoodsNo+","
														+nQhis+","
														+((Button)findViewById(R.id.btn_100)).getText().toString()										
														+","+msFno
														+","+msKind
														+",0,"
														+deptStr[8]
														+","
														+mDept
														+","
														+data.mTime
													);
												myGal.setClass(APos.this, GalleryViewP.class);
												myGal.putExtras(myBun);
												startActivityForResult(myGal, 6666);
											}
											break;
										case 2:
											if (mMode!=2){
												SQLiteDatabase ssql = Utilis.getDB(APos.this);
													try {
														    data = (PItemData) mAdapter.getItem(locations);
														    // Removes one line, matched by form, GOODSNOS and
														    // creation time; case 3 removes every line of the
														    // same GOODSNO.
														    ssql.execSQL("delete from qitems where FORMNO=?  and GOODSNOS=? and CREATEDATETIME=?",
														    		new Object[]{msFno, data.mGoodsNos, data.mTime});
														
															// recountHead returns "receive;inc;mic" totals
															// separated by semicolons, and the three buttons
															// read fields 0 to 2, so at least three fields are
															// required.
															String Toot=recountHead(APos.this,msFno, "");
															String [] arrayFieldH= Toot.toString().split(";");
															((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
															((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
															((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
															// The list is reloaded from the database so it
															// matches the rows that remain.
															mAdapter.getData(APos.this,msFno);
															Toast.makeText(APos.this, data.mGoodsNos + data.mTime+"已刪除成功", Toast.LENGTH_SHORT).show();	
														
															
													}catch(Exception e){
														// A failure only prints the stack; the toast is
														// skipped and the database is still closed in
														// finally.
														e.printStackTrace();
											
														 
													}finally {
														ssql.close();
														
													}
											}else{
												Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();		
											}
											break;
										case 3:
											if (mMode!=2){
												SQLiteDatabase ssql = Utilis.getDB(APos.this);
													try {
														    data = (PItemData) mAdapter.getItem(locations);
														    ssql.execSQL("delete from qitems where FORMNO=? and GOODSNO=?",
														    		new Object[]{msFno, data.mGoodsNo});												
															String Toot=recountHead(APos.this,msFno, "");
															String [] arrayFieldH= Toot.toString().split(";");
															((Button)findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
															((Button)findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
															((Button)findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
															mAdapter.getData(APos.this,msFno);
															Toast.makeText(APos.this, data.mGoodsNo + "已整款刪除成功", Toast.LENGTH_SHORT).show();			
														  
															
													}catch(Exception e){
														e.printStackTrace();
											
														 
													}finally {
														ssql.close();
														
													}
											}else{
												Toast.makeText(APos.this, "這裡不能執行刪除功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();		
											}
											break;	
										
										case 4:
											
											if (mMode!=2){
												// Transfer needs kind 30/31, group 2 and of_line
												// other than 1; otherwise it stops with a toast.
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												
												data = (PItemData) mAdapter.getItem(locations);
												
												// Cases 4/5 call changeItems with a first argument
												// of 0, report "POS_modify"=1 and close this screen.
												// Cases 8/9 pass 1 and stay open. The second
												// argument is 0 or 1 in each pair.
												changeItems(0,0);
												Intent i=new Intent();		
												i.putExtra("POS_modify", 1);	
												setResult(RESULT_OK,i);
												finish();

											}
											
											break;
										case 5:
											
											if (mMode!=2){
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												data = (PItemData) mAdapter.getItem(locations);
												changeItems(0,1);
												Intent i=new Intent();		
												i.putExtra("POS_modify", 1);	
												setResult(RESULT_OK,i);	
											
												finish();
												
											}
											
											break;	
											
										case 6:									
											
											// Opens the save screen in read mode 2 with where 5;
											// "pos_group" carries mMode, not mGroup.
											Intent i2=new Intent();										
											i2.putExtra("pos_npart", nPart);
											i2.putExtra("pos_mode",2);
											i2.putExtra("pos_formno", msFno);
											i2.putExtra("pos_qkind", myKind);	
											i2.putExtra("pos_where", 5);
											i2.putExtra("pos_group", mMode);
											i2.setClass(APos.this, QPosSave.class);
											startActivity(i2);
											
											
											break;		
											
											
										case 7:	
											// History with the current customer is allowed in
											// every mode; request code 1009 marks its return.
											data = (PItemData) mAdapter.getItem(locations);
											Intent i=new Intent();
											i.putExtra("QHis_kind", myKind);
											i.putExtra("QHis_mode",1);
											i.putExtra("QHis_User", msCust);
											i.putExtra("QHis_Goods", data.mGoodsNo);
											i.setClass(APos.this, QHis.class);			
											startActivityForResult(i, 1009);
											break;	
											
										case 8:
											if (mMode!=2){
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												
												data = (PItemData) mAdapter.getItem(locations);											
												changeItems(1,0);
												
											}
											
											break;
										case 9:
											
											if (mMode!=2){
												if (!((myKind==30||myKind==31) && (mGroup==2))||of_line==1){
													Toast.makeText(APos.this, "只限暫存銷貨單,或非雲端版,才可以轉單!!", Toast.LENGTH_SHORT).show();
													break;												
												}
												data = (PItemData) mAdapter.getItem(locations);
												changeItems(1,1);
												
											}
											
											break;	
											
										default:
											break;
										}

								}									
							});
							return true;		
						}	
					}
				);
				
				mListView.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
								 	int position, long arg3) {				
								Utilis.runVibrate(APos.this);	
								
								// Tapping a row edits it in every mode except the read-only mode
								// 2.
								if (mMode!=2){
									data = (PItemData) mAdapter.getItem(position);
									chkItems();								
								}else{						
									Toast.makeText(APos.this, "這裡不能執行編輯功能,請先轉入暫存區!!", Toast.LENGTH_SHORT).show();	
								}
								
								
							}
							

						}
				
				);
				
	
				((Button)findViewById(R.id.edps1)).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Utilis.runVibrate(APos.this);		
								
								if (mMode!=2){
									
									DialogUtilis.showDialog(APos.this, "請選擇以下交易方式", -1,Ps1Str, new IDialog() {

										@Override
										public void onDialogFinish(int dialog_id, String content_id) {
												// Entries 0 to 8 copy the matching field; any later
												// entry keeps the current value, which is still
												// shown and written back.
												switch (dialog_id) {
													case 0:
														datax.mhPs1=Ps1Str[0];											
														break;
													case 1:
														datax.mhPs1=Ps1Str[1];		
														break;
													case 2:
														datax.mhPs1=Ps1Str[2];		
														break;
													
													case 3:
														datax.mhPs1=Ps1Str[3];		
														break;	
														
													case 4:
														datax.mhPs1=Ps1Str[4];		
														break;		
													case 5:
														datax.mhPs1=Ps1Str[5];		
														break;	
													case 6:
														datax.mhPs1=Ps1Str[6];		
														break;	
														
													case 7:
														datax.mhPs1=Ps1Str[7];		
														break;		
													case 8:
														datax.mhPs1=Ps1Str[8];		
														break;	
													default:
														break;
												}											
											
												((Button)findViewById(R.id.edps1)).setText(datax.mhPs1);
												SQLiteDatabase ssql = Utilis.getDB(APos.this);
												ssql.execSQL("update qhead set PS1=? where FORMNO=?", new Object[]{datax.mhPs1, msFno});
												ssql.close();
												
										}									
									});
									
								}	
							}
							
						}				
				);
				
				((Button)findViewById(R.id.edps)).setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Utilis.runVibrate(APos.this);
								
								if (mMode!=2){
									LayoutInflater factory = LayoutInflater.from(APos.this);
									View v=factory.inflate(R.layout.fbatch, null);
									final EditText edtReg=(EditText)v.findViewById(R.id.edtsh);		
									edtReg.setText(datax.mhPs);
									new AlertDialog.Builder(APos.this)
											.setTitle("請不要輸入特殊符號,字元如(@%^,;/)等")
											.setView(v)
											.setNeutralButton("備註:", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													
													// Empty text leaves the stored remark as it is. Text
													// passes through chkStrB before it is shown and
													// saved.
													if (edtReg.getText().toString().length()>0){											
														datax.mhPs=DBCloud.chkStrB(edtReg.getText().toString());	
														((Button)findViewById(R.id.edps)).setText(datax.mhPs);
														SQLiteDatabase ssql = Utilis.getDB(APos.this);
														ssql.execSQL("update qhead set PS=? where FORMNO=?", new Object[]{datax.mhPs, msFno});
														ssql.close();
													}
												}
											})
											.setNegativeButton("離開", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													
												}
											})
											.show();
								}
								
							}
							
						}
				
				);
				
				pInput.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {		       
				        // Only ENTER key-down is handled. Empty input returns false so the key
				        // passes on; otherwise the text is upper-cased and consumed.
				        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				    		
				        	if (pInput.getText().toString().length()<=0)
				    			return false;
						    	
				        	String xx=pInput.getText().toString();
				        	aInput=xx.toUpperCase();
				        	chkKeyin(aInput);
				        	return true;
				        }
				        return false;
				}
				});
				
					
				// These focus listeners send focus back to pInput, so typed input keeps going to
				// the entry field.
				mListView.setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
			((Button)findViewById(R.id.btn_dis02)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
			((Button)findViewById(R.id.btn_dis01)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
				((Button)findViewById(R.id.edps)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});	
				
				((Button)findViewById(R.id.edps1)).setOnFocusChangeListener(
						
						new View.OnFocusChangeListener() {			
							@Override
							public void onFocusChange(View v, final boolean hasFocus) {
								if (hasFocus){
									pInput.requestFocus();
								
								}
							}
					});
				
						
		}
	
 
}
