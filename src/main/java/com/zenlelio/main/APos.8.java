package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.GalleryViewS;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.math.BigDecimal;
import java.util.LinkedList;

public class APos extends Activity {
	private static int myKind = PItemKind.TR30;
	/**
	 * Computed once from myKind when the class loads. Queries use msKind while row rendering uses
	 * myKind, so both must be changed together.
	 */
	private static String msKind = myKind+"";
	EditText pInput ;
	private double hisDiscount;
	private int msTrade;

	/**
	 * Trade names are split on "!&!". getView indexes this array with each row's nTrade, so every
	 * nTrade must fall within its bounds.
	 */
	private final String[] tradeStr = Utilis.getIni(this,"SYS","TRADENAME",9).split("!&!");	
	private String msCust;
	private String msFno;

	private PItemData datax;
	private int nQhis,nHintDisc;
	int decimalMode;
	private String fQhis;
	String rDept;
    
    class PItemAdapter extends BaseAdapter {
    	LinkedList<PItemData> mPList = new LinkedList<PItemData>();
    	private LayoutInflater mInflater;
		
    	public PItemAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}
	
    	public int getCount() {
    		return mPList.size();
    	}
	
    	public Object getItem(int position) {
    		return mPList.get(position);
    	}
	
    	/**
    	 * Every row reports id 0, so nothing may rely on stable item ids.
    	 */
    	public long getItemId(int position) {
    		return 0;
    	}
	
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.list_pos, null);
    			holder = new ViewHolder();
    			holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
    			holder.textGoodsNos = (TextView) convertView.findViewById(R.id.text_pgoodsnos);
    			holder.textSenter = (TextView) convertView.findViewById(R.id.text_psenter);
    			holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
    			holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
    			holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
    			holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
    			holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
    			holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		// When QPosff.PSWD is 1, price and subtotal are hidden for kinds 10, 20 and 21.
    		if(QPosff.PSWD==1&&(myKind==PItemKind.TR10 ||myKind==PItemKind.TR20 ||myKind==PItemKind.TR21)) {
    			holder.textMoney.setVisibility(View.INVISIBLE);
    			holder.textCompany.setVisibility(View.INVISIBLE);
    		}
    		
    		PItemData datas = new PItemData();
    		datas = mPList.get(position);
    		holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(datas.mPic,80,80)); 
    		holder.textGoodsNos.setText(datas.mGoodsNos+"("+datas.mUnit1+")"); 
    		// decimalMode 0 shows whole numbers; any other value shows two decimals.
    		if(decimalMode==0)
    		holder.textMoney.setText("x單價:"+Math.round(datas.dUnitprice)); 
    		else
    		holder.textMoney.setText("x單價:"+Utilis.dedb(datas.dUnitprice, 2));	
      		if(decimalMode==0)
    		holder.textCompany.setText("=小計:"+Math.round(datas.dsubprice)); 
    		else
    		holder.textCompany.setText("=小計:"+Utilis.dedb(datas.dsubprice, 2));	  		
    		// A nonzero nHintDisc hides both the discount multiplier and the PS note on the
    		// country line.
    		if(nHintDisc==0)
    		holder.textNumber.setText("x "+datas.dDiscount); 
    		else
    		holder.textNumber.setText(""); 
    		
    		// Each kind shows its own unit column. TR50 has no case, so textImpo keeps whatever
    		// text it had.
    		switch(myKind){
    		case PItemKind.TR10:
    			holder.textImpo.setText("進: "+Math.round(datas.dUnit10)+"件"); 
    			break;
    		case PItemKind.TR20:
    			holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); 
    			break;
    		case PItemKind.TR21:
    			holder.textImpo.setText("出: "+Math.round(datas.dUnit20)+"件"); 
    			break;
    		case PItemKind.TR30:
    			holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); 
    			break;
    		case PItemKind.TR31:
    			holder.textImpo.setText("銷: "+Math.round(datas.dUnit30)+"件"); 
    			break;
    		case PItemKind.TR40:
    			holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); 
    			break;
    		case PItemKind.TR41:
        		holder.textImpo.setText("員購:"+Math.round(datas.dUnit40)+"件"); 
    			break;
    		}
    		
    		holder.textName.setText(datas.mGoodsName); 
    		holder.textSenter.setText(datas.mFinedate);
    		if(nHintDisc==0)
    		holder.textCountry.setText(tradeStr[datas.nTrade]+"("+datas.mPS+")"); 
    		else
    		holder.textCountry.setText(tradeStr[datas.nTrade]); 
    		return convertView;
    	}
	
    	private class ViewHolder {
    		ImageView imageItem;
    		TextView textGoodsNos;
    		TextView textSenter;
    		TextView textImpo;
    		TextView textName;
    		TextView textMoney;
    		TextView textNumber;
    		TextView textCountry;
    		TextView textCompany;
    	}
    	
    	/**
    	 * Loads the header for formNo and the current kind into datax, which must already be set.
    	 * It then reloads the items. reItems runs even when no header matched or loading failed,
    	 * and only after the database is closed.
    	 */
    	public void getData(Context context,String formNo) {
  		  SQLiteDatabase db = Utilis.getDB(context);
  	 		try{ 
  	 			StringBuffer mBuf = new StringBuffer();
  	 			mBuf.append("select * from qhead") ;
  	    		mBuf.append(" where FORMNO=?") ;
  	    		mBuf.append(" and QKIND =?") ;
  	    		
  	 			Cursor cursorh = db.rawQuery(mBuf.toString(), new String[]{String.valueOf(formNo), msKind});
  	 			
  	  			if(cursorh!=null){
  	  			  try {
		 	 				// Only the first matching header row is used.
		 	 				if(cursorh.getCount()>0){
		 	 					cursorh.moveToFirst();	
		 	 					Toast.makeText(context,msFno+"資料載入中...請稍候!",Toast.LENGTH_SHORT).show();
		 	 					datax.mTR = cursorh.getString(cursorh.getColumnIndex("TR"));
		 	 					datax.nID = cursorh.getInt(cursorh.getColumnIndex("ID"));
		 	 					datax.mHandno = cursorh.getString(cursorh.getColumnIndex("HANDNO"));
		 	 					datax.mFno = cursorh.getString(cursorh.getColumnIndex("FORMNO"));
		 	 					datax.mFormdate = cursorh.getString(cursorh.getColumnIndex("FORMDATE"));
		 	 					datax.mTime = cursorh.getString(cursorh.getColumnIndex("CREATEDATETIME"));
		 	 					datax.mIsconfirm = cursorh.getString(cursorh.getColumnIndex("ISCONFIRM"));
		 	 					datax.mIscheck =  cursorh.getString(cursorh.getColumnIndex("ISCHECK"));
		 	 					datax.mEmpid = cursorh.getString(cursorh.getColumnIndex("EMPID")); 
		 	 					datax.mEmpname =  cursorh.getString(cursorh.getColumnIndex("EMPNAME"));
		 	 					datax.mUser = cursorh.getString(cursorh.getColumnIndex("USER"));
	 	 					
		  	 					// msCust is the key for the qcust/qfact discount lookup below.
		  	 					msCust = datax.mUser;
		 	 					datax.mUsername = cursorh.getString(cursorh.getColumnIndex("USERNAME"));
		 	 					datax.nTrade = cursorh.getInt(cursorh.getColumnIndex("TRADETYPE"));
		  	 					msTrade = datax.nTrade;
		 	 					datax.mDeptno = cursorh.getString(cursorh.getColumnIndex("DEPTNO"));
		 	 					// An empty or null DEPTNO falls back to rDept.
		 	 					if(datax.mDeptno==null||datax.mDeptno.length()<=0)
		 	 					datax.mDeptno = rDept; 
		 	 					
		 	 					datax.mOrddate = cursorh.getString(cursorh.getColumnIndex("ORDDATE"));
		 	 					datax.mFinedate =  cursorh.getString(cursorh.getColumnIndex("FINEDATE"));
		 	 					datax.mIslist = cursorh.getString(cursorh.getColumnIndex("ISLIST"));
		 	 					datax.mBankno = cursorh.getString(cursorh.getColumnIndex("BANKNO"));
		 	 					datax.mBankname = cursorh.getString(cursorh.getColumnIndex("BANKNAME"));	
		 	 					datax.dOrdcash = cursorh.getDouble(cursorh.getColumnIndex("ORDCASH"));
		 	 					datax.dOrdcard = cursorh.getDouble(cursorh.getColumnIndex("ORDCARD"));
		 	 					datax.dCash =cursorh.getDouble(cursorh.getColumnIndex("CASH"));
		 	 					datax.dCard = cursorh.getDouble(cursorh.getColumnIndex("CARD"));	
		 	 					datax.dAtot=cursorh.getDouble(cursorh.getColumnIndex("ATOT"));
		 	 					datax.dAsum =cursorh.getDouble(cursorh.getColumnIndex("ASUM"));
		 	 					datax.dBsum =cursorh.getDouble(cursorh.getColumnIndex("BSUM"));
		 	 					datax.dCosts =cursorh.getDouble(cursorh.getColumnIndex("COSTS"));
		 	 					datax.dTuresum =cursorh.getDouble(cursorh.getColumnIndex("TURESUM"));
		 	 					datax.dDismoney =cursorh.getDouble(cursorh.getColumnIndex("DISMONEY"));
		 	 					datax.dAtm =cursorh.getDouble(cursorh.getColumnIndex("ATM"));	
		 	 					datax.dTrcash =cursorh.getDouble(cursorh.getColumnIndex("TRCASH"));
		 	 					datax.mAtmdate =cursorh.getString(cursorh.getColumnIndex("ATMDATE"));
		 	 					datax.mhPs = cursorh.getString(cursorh.getColumnIndex("PS"));
		 	 					datax.mhPs1 = cursorh.getString(cursorh.getColumnIndex("PS1"));
		 	 					datax.mhPs2 = cursorh.getString(cursorh.getColumnIndex("PS2"));
		 	 					
		  	 					// HANDNO may carry "+inc-mic" adjustments
		  	 					String amtString = datax.mHandno;
		  	 					if(amtString!=null&&amtString.length()>0){
		  	 						// HANDNO such as "+50-20" gives dInc from "50" and dMic from
		  	 						// "-20", keeping the minus sign. A "-" at index 0 is not a
		  	 						// separator, so "-20+5" falls through to the "+"-only branch.
		  	 						if(amtString.indexOf("+")>=0&&amtString.indexOf("-")>0) {
		  	 							datax.dInc = Utilis.toInt(amtString.substring(amtString.indexOf("+")+1,amtString.indexOf("-")));
		  	 							datax.dMic = Utilis.toInt(amtString.substring(amtString.indexOf("-")));
		  	 						} else {
		  	 							if(amtString.indexOf("+")>=0) {
		  	 								datax.dInc = Utilis.toInt(amtString.substring(amtString.indexOf("+")+1));
		  	 								datax.dMic = 0;
		  	 							} else {
		  	 								datax.dInc = 0;
		  	 								datax.dMic = 0;
		  	 							}
		  	 						}
		  	 					} else {
		  	 							datax.dInc = 0;
		  	 							datax.dMic = 0;
		  	 					}
		 	 								 	 				
		  		 	 			// new BigDecimal(double) prints the exact binary value, so an
		  		 	 			// amount like 0.1 appears with many digits rather than "0.1".
		  		 	 			BigDecimal bigAsum = new BigDecimal(datax.dAsum);
		  		 				((Button)findViewById(R.id.btn_receive)).setText(bigAsum.toString()); 
		  		 				((Button)findViewById(R.id.btn_inc)).setText(""+datax.dInc); 
		  		  		 		((Button)findViewById(R.id.btn_mic)).setText(""+datax.dMic); 
		  		  		 		((Button)findViewById(R.id.edps1)).setText(""+datax.mhPs1); 
		  		  		 		((Button)findViewById(R.id.edps)).setText(""+datax.mhPs); 
		  		  		 		
		  		  		 		// The buffer is emptied so it can be reused for the discount
		  		  		 		// query.
		  		  		 		mBuf = mBuf.delete(0,mBuf.toString().length());
		  		  		 		String[] args;
		  		  		 		if(!msKind.equalsIgnoreCase("10")) {
				  		  		 	mBuf.append("select DISCOUNT,S2 from qcust" )
					  	 			.append(" where "+" CUSTNO=?")
					  	 			.append(" and TR= ?")	; 
				  		  		 	// The customer row's TR is the first digit of the kind plus
				  		  		 	// "0", so kind 31 looks up "30" and 21 looks up "20".
				  		  		 	args = new String[]{String.valueOf(msCust), msKind.substring(0,1)+"0"};
		  		  		 		} else {		  		  		 		
				  	 				mBuf.append("select DISCOUNT,EMPID from qfact" )
					  	 			.append(" where "+" FACTNO=?") ;
				  	 				args = new String[]{String.valueOf(msCust)};
				  	 			}		  		 				
				    			Cursor cs = db.rawQuery(mBuf.toString(), args);
				    			if(cs.getCount()>0){			    				
				    				cs.moveToFirst();
				    				datax.dDiscount = cs.getDouble(0);
				    				fQhis = cs.getString(1);
				    				hisDiscount = datax.dDiscount;
				    				((Button)findViewById(R.id.btn_100)).setText(""+datax.dDiscount);											    		
				    				// The discount button is shown only for a discount of at least
				    				// 90, and never when nHintDisc is 1.
				    				if(!(datax.dDiscount<90)&&nHintDisc!=1)
				    				((Button)findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				    				else
				    				((Button)findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				    			}
				    			cs.close();	
				    			// fQhis is column 1 of that lookup, which is S2 or EMPID. When no
				    			// row matched, it keeps its earlier value. Only "1" selects the
				    			// standard label; anything else switches to history mode.
				    			if(!fQhis.equalsIgnoreCase("1")) {
				    				nQhis = 1;
				    				((Button)findViewById(R.id.btn_dis03)).setText("歷史");
						 		} else {
						 			nQhis = 0;
						 			((Button)findViewById(R.id.btn_dis03)).setText("標準");
						 		}
				    			
		  		 				iniMode();
		  		 				iniScreenData(); 
		  		 			 	  		 				
		 	 				}	
		  	 			} catch (Exception e) {
		  	 				e.printStackTrace();
		  	 			} finally {
		  	 				cursorh.close();
		  	 			}
  	 				} 
  	 		}catch (Exception e1) {
  	 			e1.printStackTrace();
  	 		}
  	 		db.close();
  	 		reItems(APos.this,formNo) ;
    	}
    }
    
    class MainLongClick implements View.OnLongClickListener { 
    	public boolean onLongClick(View v) {
    		int id = v.getId();  
    		Utilis.runVibrate(APos.this);
    		switch(id){
    		case R.id.ibtn_input:
    			if(pInput.getText().toString().length()>0){
    				String serch="";
    				SQLiteDatabase db = Utilis.getDB(APos.this);
    				StringBuffer mySqlBuf = new StringBuffer();
    				// The newest 300 matching goods by BATCH are joined into a quoted,
    				// comma-separated list for the gallery.
    				mySqlBuf.append("select distinct * from qdetail");      
    				mySqlBuf.append(" where GOODSNO like ?") ;
    				mySqlBuf.append(" order by BATCH DESC LIMIT 300");
    				Cursor cursor = db.rawQuery(mySqlBuf.toString(), new String[]{"%"+pInput.getText().toString().trim()+"%"});
    				if(cursor.getCount()>0){
    					cursor.moveToFirst();
    					serch = "'"+cursor.getString(cursor.getColumnIndex("GOODSNO"))+"'" ;
    					cursor.moveToNext();
    	    			// Starts at 1 because the first row was added above without a leading
    	    			// comma.
    	    			for(int i=1;i<cursor.getCount();i++){
    	    				serch+=",'"+cursor.getString(cursor.getColumnIndex("GOODSNO"))+"'" ;
    	    				cursor.moveToNext();
    	    			}
    	    			Bundle bundle = new Bundle(); 
    	    			Intent myIntent = new Intent();
    	    			// The gallery receives the list followed by ";0;1".
    	    			bundle.putString("GalleryChild", serch+";0;1");
    	    			myIntent.setClass(APos.this,GalleryViewS.class) ; 
    	    			myIntent.putExtras(bundle);     	    		
    	    			startActivity(myIntent);
    				} 
    				db.close();
    				cursor.close();
    			} else {
	    			Bundle bundle = new Bundle(); 
	    			Intent myIntent = new Intent();
	    			bundle.putString("GalleryChild", "'pppppppppppppppppp';0;1");
	    			
	    			myIntent.setClass(APos.this,GalleryViewS.class) ; 
	    			myIntent.putExtras(bundle);    	
	    			startActivity(myIntent);
    			}
    			break;
    		 
    		}
    		// Returning true consumes every long click, so no regular click follows it.
    		return true;	
    	}        
    }
    
    /**
     * The first digit of each kind code forms the TR value used in the customer lookup.
     */
    public interface PItemKind {	
    	int TR10 = 10;//進
    	int TR20 = 20;//出
    	int TR21 = 21;
    	int TR30 = 30;
    	int TR31 = 31;
    	int TR40 = 40;
    	int TR41 = 41;
    	int TR50 = 50;
    }
    public interface PItemWhere {	
    	int Qposf = 0;
    	int Qcust = 1;
    	int DataManage = 2;
    }
    public interface PItemMode {	
    	int ADD = 0;
    	int EDIT = 1;
    	int SEARCH = 2;
    }
}
