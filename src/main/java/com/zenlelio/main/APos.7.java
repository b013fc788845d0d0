package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

/**
 * Point-of-sale activity: updates customer, factory and employee data of a form,
 * loads its item list and edits the count, price and discount of an item.
 */
public class APos extends Activity {
    /**
     * Requires a system time of at least 14 characters; reItems later replaces it with the newest
     * item's time.
     */
    private static String CTIME=DateUtil.getSystemTime().substring(2, 14);
    private static int myKind=30;
    private static String msKind=""+myKind;
    private PItemAdapter mAdapter=null;
	/**
	 * Settings are split on "!&!", and the resulting array is indexed by trade type.
	 */
	private final String[] tradeStr =Utilis.getIni(this, "SYS", "TRADENAME", 9).split("!&!");
	private final String[] backout =Utilis.getIni(this, "SYS", "BACKOUT", 9).split("!&!");
	private final String[] DISC =Utilis.getIni(this,"QRP","5X2QR",9).split("!&!");
	private  String mBankn="";

	private String Firstgood;
    	
	int decimalMode=0;
	double counts=0;
	int nUnit;
	int isUnit=0;
	private double hisDiscount=0;
	private String msCust;
	private String msFno;
	private int msTrade;
	String  rDept;
	private int nHintDisc=0;
	private  int nQhis=0;
	private String fQhis;

    private PItemData data=null;
    private PItemData dataO=null;
    private PItemData datax= null;

/**
 * Copies party data onto form cFno for this kind: mode 3 form date, mode 4 factory, mode 0
 * customer, mode 1 employee; other modes write nothing.
 */
public void updateDBHI(Context context,String cKey,String cFno,String cKno,int cMode)
{
	SQLiteDatabase db1= Utilis.getDB(this);
	String[] args={cFno,msKind};
	ContentValues value=new ContentValues();

	if(cMode==3)
	{
	  value.put("FORMDATE",datax.mFormdate);
	  // The fine date follows the form date only when it is set and differs from it.
	  if(datax.mFinedate.length()>0)
	  {
		  if(!datax.mFormdate.equalsIgnoreCase(datax.mFinedate) ){
			  datax.mFinedate= datax.mFormdate;
			  value.put("FINEDATE",datax.mFinedate);
		  }
	  }
	}
	else
	if(cMode==4)
	{
		StringBuffer mySqlBuf= new StringBuffer();
		mySqlBuf.append("select FACTNO,FACTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME ,EMPID from qfact");
		mySqlBuf.append(" where  FACTNO=?");
		Cursor cs=db1.rawQuery(mySqlBuf.toString(),new String[]{String.valueOf(cKey)});
		if(cs.getCount()>0)
		{
			cs.moveToFirst();
			datax.mUser=cs.getString(cs.getColumnIndex("FACTNO"));
			datax.mUsername=cs.getString(cs.getColumnIndex("FACTNAME"));
			datax.dDiscount=cs.getDouble(cs.getColumnIndex("DISCOUNT"));
			fQhis=cs.getString(cs.getColumnIndex("EMPID"));
			// A factory discount below 10 is stored as 100, meaning no reduction; for example 0
			// becomes 100.
			if(datax.dDiscount<10) {
				datax.dDiscount=100;
			}
			hisDiscount=datax.dDiscount;
			((Button) findViewById(R.id.btn_custp)).setText(datax.mUser+"/"+datax.mUsername);
			((Button) findViewById(R.id.btn_100) ).setText(datax.dDiscount+"");
			// The discount button only appears for discounts of 90 or more.
			if(datax.dDiscount<90) {
				((Button) findViewById(R.id.btn_100) ).setVisibility(View.INVISIBLE);
			} else {
				((Button) findViewById(R.id.btn_100) ).setVisibility(View.VISIBLE);
			}
			((Button) findViewById(R.id.btn_dis04) ).setText(tradeStr[datax.nTrade]);
			value.put("USER",datax.mUser);
			value.put("USERNAME",datax.mUsername);
			value.put("TRADETYPE",mBankn );
			msCust=datax.mUser;
			msTrade=datax.nTrade;
			datax.nTrade=cs.getInt(cs.getColumnIndex("TRADETYPE"));
			datax.mBankno=cs.getString(cs.getColumnIndex("BANKNO"));
			datax.mBankname=mBankn;
			// Any EMPID other than "1" selects history mode (nQhis 1), and "1" selects standard
			// mode.
			if(!fQhis.equalsIgnoreCase("1")){
				nQhis=1;
				((Button)findViewById(R.id.btn_dis03)).setText("歷史");
			} else {
				nQhis=0;
				((Button)findViewById(R.id.btn_dis03)).setText("標準");
			}
		}
		cs.close();
	}
	else {
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select CUSTNO,CUSTNAME,DISCOUNT,TRADETYPE,BANKNO,BANKNAME,S2 from qcust");
		mySqlBuf.append(" where  CUSTNO=?").append(" and TR=?")  ;
		// The TR filter is the first character of cKno followed by "0", so "31" and "30" both
		// match "30"; cKno must not be empty.
		Cursor cs = db1.rawQuery(mySqlBuf.toString(), new String[]{String.valueOf(cKey), cKno.substring(0,1)+"0"});
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			if ((cMode==0)) {
				datax.mUser = cs.getString(cs.getColumnIndex("CUSTNO"));
				datax.mUsername = cs.getString(cs.getColumnIndex("CUSTNAME"));
				datax.dDiscount = cs.getDouble(cs.getColumnIndex("DISCOUNT"));
				hisDiscount=datax.dDiscount;
				datax.nTrade = cs.getInt(cs.getColumnIndex("TRADETYPE"));
				datax.mBankno = cs.getString(cs.getColumnIndex("BANKNO"));
				datax.mBankname = mBankn;
				fQhis=cs.getString(cs.getColumnIndex("S2"));
				// Any flag other than "1" selects history mode (nQhis 1), and "1" selects standard
				// mode.
				if (!fQhis.equalsIgnoreCase("1")) {
					nQhis = 1;
					((Button) findViewById(R.id.btn_dis03)).setText("歷史");
				} else {
					nQhis = 0;
					((Button) findViewById(R.id.btn_dis03)).setText("標準");
				}
				((Button) findViewById(R.id.btn_custp)).setText(datax.mUser + "/" + datax.mUsername);
				((Button) findViewById(R.id.btn_100)).setText(datax.dDiscount + "");
				// The discount button is also hidden whenever nHintDisc is 1.
				if ((datax.dDiscount < 90) || (nHintDisc == 1)) {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				} else {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				}
				((Button) findViewById(R.id.btn_dis04)).setText(tradeStr[datax.nTrade]);
				value.put("USER", datax.mUser);
				value.put("USERNAME", datax.mUsername);
				value.put("TRADETYPE", datax.nTrade);
				msCust = datax.mUser;
				msTrade = datax.nTrade;
			} else if(cMode==1){
				datax.mEmpid = cs.getString(cs.getColumnIndex("CUSTNO"));
				datax.mEmpname = cs.getString(cs.getColumnIndex("CUSTNAME"));
				((Button) findViewById(R.id.btn_emp)).setText(datax.mEmpid + "/" + datax.mEmpname);
				value.put("EMPID", datax.mEmpid);
				value.put("EMPNAME", datax.mEmpname);
			}
		}
		cs.close();
	}

	// Nothing is written unless a mode put a value; DEPTNO is then added to every write.
	if(value.size()>0){
		value.put("DEPTNO",rDept);
		if(cMode!=5) {
			db1.update("qitems", value, "FORMNO=? and QKIND=?", args);
		}
		// Bank fields are added after the qitems update, so only qhead receives them.
		if(cMode==0) {
			value.put("BANKNO", datax.mBankno);
			value.put("BANKNAME", mBankn);
		}
		db1.update("qhead", value, "FORMNO=? and QKIND=?", args);
	}
	value.clear();
	db1.close();
}
	/**
	 * Reloads the items of formNo with the newest first; errors are printed and not rethrown.
	 */
	public void reItems(Context mContext,String formNo){
		try{
			if (mAdapter.mPList != null) {
				mAdapter.mPList.clear();
			}
			SQLiteDatabase db1= Utilis.getDB(this);
			StringBuffer mBuf= new StringBuffer();
			mBuf.append("select * from qitems").append(" where FORMNO=?");
			mBuf.append(" order by CREATEDATETIME desc");
			PItemData data= new PItemData();
			Cursor cursor= db1.rawQuery(mBuf.toString(), new String[]{String.valueOf(formNo)});
			try{

				if(cursor.getCount()>0){
					cursor.moveToFirst();
					for(int i=0;i<cursor.getCount();i++){
						data= DBUtil. PItem.parseData(cursor);
						mAdapter.mPList.add(data);
						cursor.moveToNext();
					}
					mAdapter.notifyDataSetChanged();

					// The first row is the newest, so it supplies Firstgood and CTIME; an empty
					// form clears Firstgood and leaves CTIME unchanged.
					dataO=(PItemData) mAdapter.getItem(0);
					Firstgood=dataO.mGoodsNo;
					CTIME=dataO.mTime;
				} else {Firstgood="";}

			}catch(Exception e){
				e.printStackTrace();
			}finally{
				db1.close();
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

/**
 * Opens the edit dialog for the item in data and saves count, price and discount when confirmed.
 */
private void chkItems(){
	LayoutInflater inflater= LayoutInflater.from(this);
	final View v1=inflater.inflate(R.layout.fcount, null);
	final EditText edtCount=(EditText) v1.findViewById(R.id.edcount);
	final EditText edtUprice=(EditText) v1.findViewById(R.id.eduprice);
	final EditText edtDiscount=(EditText) v1.findViewById(R.id.ediscount);
	final Button BD1= (Button) v1.findViewById(R.id.btn_disc1);
	// DISC needs at least nine entries, one for each preset button.
	BD1.setText(DISC[0]);
	final Button BD2= (Button) v1.findViewById(R.id.btn_disc2);
	BD2.setText(DISC[1]);
	final Button BD3= (Button) v1.findViewById(R.id.btn_disc3);
	BD3.setText(DISC[2]);
	final Button BD4= (Button) v1.findViewById(R.id.btn_disc4);
	BD4.setText(DISC[3]);
	final Button BD5= (Button) v1.findViewById(R.id.btn_disc5);
	BD5.setText(DISC[4]);
	final Button BD6= (Button) v1.findViewById(R.id.btn_disc6);
	BD6.setText(DISC[5]);
	final Button BD7= (Button) v1.findViewById(R.id.btn_disc7);
	BD7.setText(DISC[6]);
	final Button BD8= (Button) v1.findViewById(R.id.btn_disc8);
	BD8.setText(DISC[7]);
	final Button BD9= (Button) v1.findViewById(R.id.btn_disc9);
	BD9.setText(DISC[8]);

	final ImageView edtPic=(ImageView) v1.findViewById(R.id.imageV1);
	final TextView dUnit=(TextView) v1.findViewById(R.id.TextView02);
	// mOrddate holds the pack size; values of 1 or below mean single pieces.
	nUnit=Utilis.toInt(data.mOrddate);
	if(nUnit>1){
		isUnit=1;
	} else { nUnit=1;isUnit=0;}
	Bitmap bm= Utilis.getLimitBitmap(data.mPic, 200, 200);
	edtPic.setImageBitmap(bm);
	// Kinds 20 and 21, 30 and 31, and 40 and 41 share a unit column; other kinds keep the previous
	// count.
	switch(myKind) {
		case 10:
			this.counts=data.dUnit10;
			break;
		case 20:
			this.counts=data.dUnit20;
			break;
		case 21:
			this.counts=data.dUnit20;
			break;
		case 30:
			this.counts=data.dUnit30;
			break;
		case 31:
			this.counts=data.dUnit30;
			break;
		case 40:
			this.counts=data.dUnit40;
			break;
		case 41:
			this.counts=data.dUnit40;
			break;
		default:
			break;
	}
	// Packs are shown only when the count divides evenly: 12 with pack size 6 shows 2 段, but 13
	// shows 13 件.
	if((isUnit==1) && (nUnit>1) && (this.counts % nUnit)==0) {
		this.counts=this.counts/nUnit;
		dUnit.setText(nUnit+"段");
	} else {
		isUnit=0;dUnit.setText("件");
	}
	edtCount.setText(this.counts+"");
	edtUprice.setText(data.dUnitprice+"");
	edtDiscount.setText(data.dDiscount+"");
	// Price, discount and presets are hidden when QPosff.PSWD is 1 and either backout[8] is "2" or
	// the kind is 10, 20 or 21.
	if( ((QPosff.PSWD==1) && ((backout[8].equalsIgnoreCase("2")) || (myKind==10) || (myKind==20) || (myKind==21)))){
		edtUprice.setVisibility(View.INVISIBLE);
		edtDiscount.setVisibility(View.INVISIBLE);
		BD1.setVisibility(View.INVISIBLE);
		BD2.setVisibility(View.INVISIBLE);
		BD3.setVisibility(View.INVISIBLE);
		BD4.setVisibility(View.INVISIBLE);
		BD5.setVisibility(View.INVISIBLE);
		BD6.setVisibility(View.INVISIBLE);
		BD7.setVisibility(View.INVISIBLE);
		BD8.setVisibility(View.INVISIBLE);
		BD9.setVisibility(View.INVISIBLE);
	}
	BD1.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(BD1.getText().toString());					
		}
	});
	BD2.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(BD2.getText().toString());					
		}
	});
	BD3.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(BD3.getText().toString());					
		}
	});
	final Button button=BD4;
	BD4.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button.getText().toString());					
		}
	});
	final Button button1=BD5;
	BD5.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button1.getText().toString());					
		}
	});
	final Button button2=BD6;
	BD6.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button2.getText().toString());					
		}
	});
	final Button button3=BD7;
	BD7.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button3.getText().toString());					
		}
	});
	final Button button4=BD8;
	BD8.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button4.getText().toString());					
		}
	});
	final Button button5=BD9;
	BD9.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			edtDiscount.setText(button5.getText().toString());					
		}
	});
	// Toggles the count between single pieces and packs of nUnit pieces
	dUnit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(APos.this);
			double lCount=Utilis.toDouble(edtCount.getText().toString());
			// Pieces switch to packs only when they divide evenly; pack mode always switches back
			// by multiplying.
			if((isUnit==0) && (nUnit>1) && ((lCount % nUnit)==0)) {
				lCount=lCount/nUnit;
				edtCount.setText(lCount+"");
				dUnit.setText(nUnit+"段");
				isUnit=1;
			} else
			if(isUnit==1) {
				lCount=lCount*nUnit;
				edtCount.setText(lCount+"");
				isUnit=0;
				dUnit.setText("件");
			}  else {
				isUnit=0;
				dUnit.setText("件");
			}

		}
	});
	edtUprice.requestFocus();
	
	new AlertDialog.Builder(this)
	.setTitle(data.mGoodsNos+"/"+data.mGoodsName+"\n"+getString(R.string.detail_msg_fgalleryedu))
	.setView(v1)
	.setNeutralButton("確認傳回",new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			double nDisC=Utilis.toDouble(edtDiscount.getText().toString());
			double nCount=Utilis.toDouble(edtCount.getText().toString());
			double nPri=Utilis.toDouble(edtUprice.getText().toString());
			// Pack mode converts back to pieces before comparing and saving; 2 packs of 6 become
			// 12.
			if(isUnit!=0) {
				nCount=nCount*nUnit;
			}
			String mPS="";
			// The row is written only when discount, count in pieces or price changed.
			if((nDisC!=data.dDiscount ) ||(APos.this.counts!=nCount) || (nPri!=data.dUnitprice)) {
				SQLiteDatabase db= Utilis.getDB(APos.this);
				ContentValues value=new ContentValues();
				value.put("DISCOUNT", nDisC);
				value.put("UNITPRICE", nPri);
				// The count column is "UNIT" plus the first digit of the kind and "0"; kind "30"
				// writes UNIT30.
				value.put("UNIT"+msKind.substring(0,1)+"0", nCount);
				// SUBPRICE is count × price × discount / 100, for example 3 × 100 × 90 / 100 =
				// 270; mode 0 rounds to a whole number.
				if(decimalMode==0)
					value.put("SUBPRICE",Math.round(nCount*nPri*nDisC/100));
				else
					value.put("SUBPRICE",Utilis.dedb(nCount*nPri*nDisC/100,2));

				if(decimalMode==0)
					value.put("ACOST",Math.round(data.dP1*nCount));
				else
					value.put("ACOST",Utilis.dedb(data.dP1*nCount,3));

				if (data.dUnit!=0) value.put("UNIT",nCount);

				mPS="";
				// PS marks a negative count with "退" and appends a discount strictly between 0 and
				// 100 as an integer; count -1 at 85.5 gives "退85".
				if(nCount<0) mPS="退";
				if(nDisC<100 && nDisC>0) mPS+=(int)nDisC;
				value.put("PS",mPS);
				// Form, kind, goods number and creation time together select the single edited
				// line.
				String[] args={msFno,msKind,data.mGoodsNos,data.mTime};
				db.update("qitems", value, "FORMNO=? and QKIND= ? and GOODSNOS=? and CREATEDATETIME=?", args);
				db.close();

				// recountHead returns ";"-separated totals, and its first three fields go to the
				// three total buttons.
				String Toot= recountHead(APos.this,msFno,"");
				String[] arrayFieldH=Toot.toString().split(";");

				((Button) findViewById(R.id.btn_receive)).setText(arrayFieldH[0]);
				((Button) findViewById(R.id.btn_inc)).setText(arrayFieldH[1]);
				((Button) findViewById(R.id.btn_mic)).setText(arrayFieldH[2]);
				mAdapter.getData(APos.this, msFno);
			}
		}
		
	}).setNegativeButton("放棄編輯",new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	})
	
	.show();	
}

}
