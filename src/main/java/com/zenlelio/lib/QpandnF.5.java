package com.zenlelio.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlelio.main.AccountList;
import com.zenlelio.main.QCustff;
import com.fenrero.main.R;
import java.io.File;

public class QpandnF extends Activity {

	int of_line = Utilis.toInt(importStr[2]);

	int nPart = 0;	//進銷區分
	int nDept=1;	//單別0-總倉1-門市2廠商
	int nSuccess = 0; //連線成功

	int nCondition = 0;	//現在在那一階段
	/**
	 * mState uses the same index, and state 1 adds no suffix to the title.
	 */
	int nState = 0;		//狀態0-盤點中 1-已暫盤 2-已盤點過帳 
	String mState[]={"(尚未入帳)","","(已經過帳)"};

	int nAadn = 0;	//已經盤點的量

	int nAdefn = 0;	//現在品號盤差
	double nAdefm = 0.00;	//現在品號盤差
	int nPin = 0;	//現在品號暫盤
	int cLstkn =0;	//上一次盤點的量
	int cLstkm =0;	//上一次盤點的金額

	int tLastStkn = 0;	//上一次盤點的量
	double tLastStkm = 0.00;

	ReportAdapter mAdapter = null;
	ListView mListView = null;
	
	private LinearLayout mLayoutRoot = null;

	String goodO = "";

	String mColorno = null;
	String mySize = null;
	private int mChoiceMode = ListView.CHOICE_MODE_SINGLE;

	String aInput=null;
	RepDataPan datas;
	/**
	 * openOrCreateDatabase creates an empty file at this path if none exists.
	 */
	String mDBPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "zenlelio/data/20123/qmtrio.sdb";
	
	String menu_E[] = null;
	String menu_LE[] = null;
	EditText pInput = null;
	
	String mKind[]={"總倉","門市","廠商"};
	String sKind[]={"盤點中","暫盤中","已過帳"};

	boolean isNew = true; //這一張是新資料
	String Ldate = "2012-03-14";
	String Ddate=null;
	String mWho=null;	//客戶
	String mWhoName=null;
	String mLocDD="A區";

	/**
	 * One list row. The fields are reused regardless of their names: iFormdate holds the goods
	 * number used as the match key, iGoods the area, iUnit2 the barcode or search data, and
	 * iFormno the counter.
	 */
	public class RepDataPan {

		public String iPic;
		public int iSort;
		public String iGoods;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iImpo;
		public String iCompany;
		public String iMoney;
		public String iUnit2;
		public String iFormdate;
		public String iFormno;
	}

	/**
	 * Splits the scanned or typed code in aInput into goodO, mColorno and mySize, then refreshes
	 * or adds the matching list row. A leading "." means a hand number, looked up in qitems.
	 * Otherwise the text itself must hold two dashes, e.g. "A123-01-M" gives goods "A123", colour
	 * "01", size "M".
	 */
	private void catched() {	//先比對barcode是否存在

		// An empty input does nothing. aInput must not be null here.
		if(aInput.length()>0){

			pInput.setSelectAllOnFocus(true);

			int Echk = -1;	//1表示有符合
			int Schk = -1;	//1表示有符合
			int  Chk = 0;
			
			if(aInput.indexOf(".")==0)	{
				int i = 0;
				SQLiteDatabase db = Utilis.getDB(this);
				// Several qitems rows may share a hand number. Only the one with the earliest
				// FORMDATE is used.
				Cursor cs = db.rawQuery("select GOODSNOS from qitems where HANDNO=? order by FORMDATE LIMIT 1",
						new String[] { aInput.substring(1).trim() });
				if (cs.getCount()>0){
					cs.moveToFirst();
					aInput = cs.getString(i);
					// The stored GOODSNOS must contain two separate dashes, or these substring
					// calls throw StringIndexOutOfBoundsException.
					goodO = aInput.substring(0, aInput.indexOf("-"));
					mColorno = aInput.substring(aInput.indexOf("-")+1, aInput.lastIndexOf("-"));
					mySize = aInput.substring(aInput.lastIndexOf("-")+1);

					Chk = 1;
				}
				db.close();
				cs.close();
			} else if (aInput.indexOf("-")!=aInput.lastIndexOf("-")){
				goodO = aInput.substring(0, aInput.indexOf("-"));
				mColorno = aInput.substring(aInput.indexOf("-")+1, aInput.lastIndexOf("-"));
				mySize = aInput.substring(aInput.lastIndexOf("-")+1);

				// The colour must be 2 or 3 characters and the size not empty. A lone "X" is the
				// short code for XL, so "A1-01-X" gets size "XL".
				if (mySize.length()>0&&(mColorno.length()==2||mColorno.length()==3)) {
					if(mySize.indexOf("X")==0&&mySize.length()==1) mySize="XL"; //簡碼XL系列
					Chk = 1;
				}
			} else if(aInput.indexOf("-")==aInput.lastIndexOf("-")&&aInput.indexOf("-")!=0) {
				Chk = 0;
			} else if (aInput.indexOf("-")<0) {
				Chk = 0;
			}

			if (Chk!=0){
				String Adata = searched(mChoiceMode);
				// An empty result from searched counts as not found, and the list is left
				// untouched.
				if (Adata.length() >0) {
					Schk = 1; //表示找到

					// Only the first row whose goods number matches is replaced. A fresh object is
					// built so the area, barcode and counters shown are the current ones.
					for (int ii = 0; ii < mAdapter.mList.size(); ii++) {
						datas = (RepDataPan) mAdapter.getItem(ii);
						if (datas.iFormdate.equalsIgnoreCase(goodO)) {	//相對應的樣板資料來源
							RepDataPan data = new RepDataPan();
							data.iPic = datas.iPic;
							data.iGoods = mLocDD;
							data.iName = datas.iName;
							data.iCountry = datas.iCountry;
							data.iNumber = datas.iNumber;
							data.iImpo = datas.iImpo;
							data.iUnit2 = Adata;
							data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn;
							data.iCompany = "盤差:" + nAdefn + "/" + nAdefm;
							data.iFormdate = datas.iFormdate;
							data.iFormno=datas.iFormno;
							mAdapter.mList.set(ii, data);
							mAdapter.notifyDataSetChanged();

							mListView.setSelection(ii);

							disPlayTable(Adata);
							Echk= 1;
							break;
						}
					}
				}

				// The code was found but the list has no row for it. The row is loaded from qpandn
				// for this customer, count date and kind. It is appended only when exactly one
				// record matches; zero or several leave the list unchanged.
				if (Schk==1&&Echk<0){ //找不到相對應的資料賣產生
					File fileQmtrio = new File(mDBPath);
					SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(fileQmtrio, null);

					StringBuffer  mSQL = new StringBuffer();
					mSQL.append("select * from qpandn where USER=? and PNDNADAY=?");
					mSQL.append(" and PNDNFKIND="+nDept);
					mSQL.append(" and GOODSNO=?");

					// If mWho or Ddate is null, String.valueOf binds the text "null", so no row
					// matches and nothing is thrown. Ddate is set in getSuccess, which must run
					// first.
					Cursor csm = mdb.rawQuery(mSQL.toString(),
							new String[] { String.valueOf(mWho), String.valueOf(Ddate), goodO });

					if (csm.getCount() ==1) { //庫存修正
						csm.moveToFirst();
						RepDataPan data = new RepDataPan();

						data.iPic = csm.getString(csm.getColumnIndex("PIC"));
						data.iGoods = csm.getString(csm.getColumnIndex("PNDNDD"));
						data.iName = csm.getString(csm.getColumnIndex("GOODSNO"))+"/"+csm.getString(csm.getColumnIndex("GOODSNAME"));
						data.iCountry = "單價:"+csm.getString(csm.getColumnIndex("UNITPRICE"));
						data.iNumber = "補價:"+csm.getString(csm.getColumnIndex("EXPRICE"));
						data.iImpo = "應盤"+csm.getString(csm.getColumnIndex("ASTKN"))+"/"+csm.getDouble(csm.getColumnIndex("ASTKM")) ;
						data.iMoney = "暫盤:"+csm.getString(csm.getColumnIndex("APIN"))+"已盤:/"+csm.getString(csm.getColumnIndex("APANN")) ;
						data.iCompany = "盤差:"+csm.getString(csm.getColumnIndex("ADEFN"))+"/"+ csm.getDouble(csm.getColumnIndex("ADEFM"));

						data.iFormdate = csm.getString(csm.getColumnIndex("GOODSNO"));
						data.iUnit2 = csm.getString(csm.getColumnIndex("DATA"));     //條碼
						data.iFormno = csm.getString(csm.getColumnIndex("DEPTSNO")); //盤點者

						mAdapter.mList.add(data);
						mAdapter.notifyDataSetChanged();

						mListView.setSelection(mAdapter.mList.size()-1);
					}
					mdb.close();
					csm.close();
				}
			} else Toast.makeText(this,aInput+"__貨號輸入不完整!!請重新輸入貨號",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the picker for the count target. Kinds 0 and 1 go to QCustff, and the current key is
	 * preset only for kind 0 or when nPart is 1. Kind 2 opens the vendor list. Request codes 9999
	 * and 1020 tell the results apart.
	 */
	private void getCust() {	//客戶選單

		Intent intent = new Intent();

		if (nDept==0) {
			intent.putExtra("qcustf_qkind", 20);
			intent.putExtra("qcustf_mode", 2);
			intent.putExtra("qcustf_key", mWho);
			intent.putExtra("pos_dept", "AAP");
			intent.setClass(this, QCustff.class);
			startActivityForResult(intent, 9999);
		} else if (nDept==1) {
			intent.putExtra("qcustf_qkind", 20);
			intent.putExtra("pos_dept", "");
			if(nPart==1) {
				intent.putExtra("qcustf_key", mWho);
				intent.putExtra("qcustf_mode", 0);
			} else {
				intent.putExtra("qcustf_key", "");
				intent.putExtra("qcustf_mode", 0);
			}

			intent.setClass(this, QCustff.class);
			startActivityForResult(intent, 9999);
		} else {

			intent.setClass(this, AccountList.class); //廠商
			intent.putExtra("mode", 2);

			intent.putExtra("countryid", 0);

			startActivityForResult(intent,1020);
		}

	}


	/**
	 * Works locally only when offline or when of_line is 0; otherwise the work is handed to
	 * goCloud(2).
	 */
	private void getSuccess() {	//取得庫存量
		nSuccess = 0;

		if (!Utilis.haveInternet(this) || of_line==0){

			SQLiteDatabase mdb = SQLiteDatabase.openOrCreateDatabase(new File(mDBPath), null);
			// Totals the posted counts (PNDNSTATE=2) per day and keeps only the newest day, giving
			// the last stock count and amount.
			Cursor csm = mdb.rawQuery("select PNDNADAY,PNDNSTATE,sum(APANN),sum(APANM)  from qpandn where USER=? and" +
					" PNDNFKIND="+nDept+" and PNDNSTATE=2 and ID=3" +
					" group by PNDNADAY,PNDNSTATE order by PNDNADAY desc LIMIT 1", new String[] { String.valueOf(mWho) });
			if (csm.getCount() >0) {	//找最後一次倉庫盤點量
				csm.moveToFirst();
				tLastStkn = cLstkn= csm.getInt(2); //上一筆盤點的量
				tLastStkm = cLstkm= csm.getInt(3); //上一筆盤點的量
				nSuccess = 1;
				Ldate = csm.getString(0);
				isNew = false;
			} else {
				Ldate = "2012-03-14";
				cLstkn=0;
				tLastStkn = 0;
				cLstkm=0;
				tLastStkm = 0;
				isNew = true;
				nSuccess = 1;
			}
			((Button)findViewById(R.id.btn_lstkn)).setText(""+tLastStkn);
			((Button)findViewById(R.id.btn_lstkm)).setText(""+tLastStkm);

			// Takes the end of the range returned by getMonthDate, e.g. "2012/03/01~2012/03/31"
			// gives "2012-03-31".
			String tDdate[] = Utilis.getMonthDate().replace("/", "-").split("~");
			Ddate=tDdate[1];
			DateUtil.addMonth(Ddate,-1);
			((Button)findViewById(R.id.btn_lpndn)).setText(Ldate);
			((Button)findViewById(R.id.btn_dpndn)).setText(Ddate);

			csm.close();
			mdb.close();
			if (nSuccess==0&&!isNew) ((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"庫存盤點清冊[失敗]");
			else {
				((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
				reCountBG();
			}
		
		} else {
			goCloud(2);
		}
	}

	/**
	 * Shows the widgets for the current stage: 0 choose kind, 1 create or continue, 2 list and
	 * menus, 3 counting input. Posted sheets (nState 2) get reduced menus and no editing buttons.
	 */
	private void setCondition(){
		switch (nCondition) {
		case 0:	//選擇單別
			((LinearLayout)findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_gray4);
			((ScrollView) findViewById(R.id.layout_cctop)).setVisibility(View.GONE);
			mLayoutRoot.setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_bbtop)).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.pndn_title)).setText("請選擇盤點對象");
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_pdd)).setVisibility(View.GONE);
			
			break;
		case 1:	//選擇建立或是繼續

			mListView.setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_bbtop)).setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_cctop)).setVisibility(View.VISIBLE);
			
			mLayoutRoot.setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setText("建立盤點清冊");
			((Button) findViewById(R.id.btn_save)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_reset)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_savein)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_pdd)).setVisibility(View.GONE);

			if (nDept==0) {
				((LinearLayout) findViewById(R.id.lay_ad)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(R.id.lay_ad)).setVisibility(View.GONE);
			}
			break;
		case 2: 

			((ScrollView) findViewById(R.id.layout_cctop)).setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.layout_bbtop)).setVisibility(View.GONE);
			
			mLayoutRoot.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);
			
			((LinearLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_save)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_save)).setText("搜尋");
			((Button) findViewById(R.id.btn_reset)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_reset)).setText("維護");

			mListView.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.GONE);
			((Button)findViewById(R.id.btn_pdd)).setVisibility(View.GONE);
			
			if (nState!=2) {
				menu_E = new String[] { "暫盤中,繼續盤點", "全部的盤點明細","盤點且還有盤差的明細",
						"盤點而沒有盤差的明細", "已經有盤過的明細", "還沒有盤過的明細","增盤明細(收負帳)",
						"本期沒有盤差的明細","輸出A4盤表表","輸出CSV分享","返回"};
				
				menu_LE = new String[] { "刪除盤表(須重新新增盤表)", "重新校正上存數據",
						"盤點表歸零,重新盤點", "盤點量同在庫量","暫盤表歸零","暫盤表入帳",
						  "盤好後,盤點過帳","直接將盤表直接過帳,不做盤銷!!","返回"};
		
				((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_add)).setText("新增盤表");

				((Button) findViewById(R.id.btn_savein)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_savein)).setText("以前盤表");
			
				((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);

				if (nDept==0) {
					((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_gray5);
				} else if (nDept==1) {
					((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_reds) ;
				}else if (nDept==2) {
					((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_blue2) ;
				}
			} else {
				
				menu_LE = new String[] { "刪除盤表", "重新校正上存數據",
						"取消過帳,重新盤點","專櫃請款單","印製A4盤點清冊","返回"};
				
				((Button) findViewById(R.id.btn_add)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btn_savein)).setText("現在盤表");
			
				((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
				

			}	
			break;
		case 3:
			mListView.setVisibility(View.VISIBLE);

			mLayoutRoot.setVisibility(View.VISIBLE);

			((Button) findViewById(R.id.btn_savein)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_savein)).setText("櫃位搜尋");
			if (nState!=2) {

			((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_add)).setText("輸出");

			((Button) findViewById(R.id.btn_save)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_save)).setText("(暫盤)存入");
			((Button) findViewById(R.id.btn_reset)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_reset)).setText("(暫盤)歸零");
			
			((Button) findViewById(R.id.btn_cmd)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_pdd)).setVisibility(View.VISIBLE);
			menu_LE = new String[] { "單款(暫盤)歸零", "單款(盤點)歸零", "單款(盤準)零誤差","追蹤","返回"}; 

			if (nDept==0) {
				((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_gray) ;
			}  else if (nDept==1) 
				((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_orange) ;
			else if (nDept==2) 
				((LinearLayout) findViewById(R.id.body)).setBackgroundResource(R.drawable.keypad_blue2) ;

			pInput.requestFocus();
			} else {
				((LinearLayout) findViewById(R.id.line_input)).setVisibility(View.GONE);

				((Button) findViewById(R.id.btn_add)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btn_save)).setVisibility(View.GONE);
				((Button) findViewById(R.id.btn_reset)).setVisibility(View.GONE);
				
				menu_LE = new String[5];
				menu_LE[0] = "返回";
			}

		((TextView) findViewById(R.id.pndn_title)).setText(mKind[nDept]+"盤點清冊"+mState[nState]);
			break;
		default:
			break;
		}		
		// mKind and sKind are indexed by nDept and nState, so both must stay between 0 and 2.
		// Returning to stage 0 also clears the chosen customer.
		if (nCondition!=0) ((TextView) findViewById(R.id.pndn_end)).setText(mWhoName+"正在"+mKind[nDept]+""+nCondition+"樓 進行"+sKind[nState]);
		else {
			((TextView) findViewById(R.id.pndn_end)).setText("");
			mWho ="";
			mWhoName ="";
		}

	}


}
