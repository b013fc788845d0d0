/*
 * Shows one of nine local SQLite code tables, chosen by the "code_mode" extra (0 to 8), and either
 * edits it or lets the caller pick a row from it. onCreate builds the adapter for that mode and
 * wires its click handlers. In edit mode a tap opens the matching Add* activity with "mode" 1, the
 * add button opens it with "mode" 0, and a long press offers edit or delete. In pick mode a tap
 * returns the row's fields through setResult and finishes. onResume reloads the adapter so changes
 * made in the editors show up, and deleteData removes local rows and, when of_line is nonzero,
 * posts the deletion to the cloud on a background thread.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.CategoryAdapter;
import com.zenlelio.adapter.CountryAdapter;
import com.zenlelio.adapter.ElementAdapter;
import com.zenlelio.adapter.MaccAdapter;
import com.zenlelio.adapter.PpriAdapter;
import com.zenlelio.adapter.PricingAdapter;
import com.zenlelio.adapter.SizeAdapter;
import com.zenlelio.adapter.WashAdapter;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.LinkedList;

public class  CodeList extends Activity {

	/**
	 * Which table is shown; onCreate, onResume, openIntent, deleteData and the add button all
	 * branch on it. A value outside 0 to 8 leaves the list hidden and wires only the two buttons.
	 */
	private int mMode = 0;										//清單模式
	/**
	 * Every branch tests only for EditMode.EDIT, so any other value, such as ITEM, takes the
	 * pick-and-return path.
	 */
	private int mEditMode = EditMode.EDIT;						//修改模式
	
	/**
	 * Only the adapter that matches mMode is ever created; the others stay null, which is why
	 * onResume checks for null before reloading.
	 */
	CountryAdapter mCountryAdapter = null;
	CategoryAdapter mCategoryAdapter = null;
	ColorAdapter mColorAdapter = null;
	SizeAdapter mSizeAdapter = null;
	PricingAdapter mPricingAdapter = null;
	ElementAdapter mElementAdapter = null;
	WashAdapter mWashAdapter = null;
	MaccAdapter mMaccAdapter = null;
	PpriAdapter mPpriAdapter = null;
	/**
	 * Read from the ini file when the field is initialised. A value of 1 leaves the mode 4 list
	 * hidden and, together with nPart, stops the long-press delete.
	 */
	int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS","DEPT",5));
	/**
	 * Set to 1 in onCreate when two DEPT ini entries differ; any nonzero value makes the
	 * long-press delete do nothing.
	 */
	int nPart = 0;
	
	/**
	 * A nonzero value turns on cloud behaviour: editor, add and long-press actions then need a
	 * network connection, and deletions are also posted to the cloud.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS","IMPORT",3));
	/**
	 * Sent as the UID field of every cloud deletion request.
	 */
	String mUid = Utilis.getIni(this, "SYS","IMPORT",2);
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codelist_layout);
		
		// Both extras fall back to defaults, so a plain launch shows the mode 0 list in edit mode.
		mMode = getIntent().getIntExtra("code_mode", 0);					//清單模式	
		mEditMode = getIntent().getIntExtra("edit_mode",EditMode.EDIT);		//修改模式
		
		ListView listview = (ListView)findViewById(R.id.list_param);

		// For example, DEPT entries "A01" and "a01" match because the comparison ignores case, so
		// nPart stays 0 and deletes stay allowed.
		if(!Utilis.getIni(this, "SYS","DEPT",1).equalsIgnoreCase(Utilis.getIni(this, "SYS","DEPT",6))){
			nPart = 1;
		}
		
		if(mMode == 0){
			mCountryAdapter = new CountryAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mCountryAdapter);
			setTitle("產地國別清單");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Utilis.runVibrate(CodeList.this);
					// In edit mode a tap opens the editor for the row. Otherwise the row's id,
					// picture, name and rate go back to the caller and this screen closes.
					if(mEditMode == EditMode.EDIT)
						openIntent(mMode, arg2);
					else
					{
						Intent intent = new Intent();
						intent.putExtra("country_id", mCountryAdapter.getCountryId(arg2));
						intent.putExtra("country_pic" ,mCountryAdapter.getCountryPic(arg2));
						intent.putExtra("country_name", mCountryAdapter.getCountryName(arg2));
						intent.putExtra("country_rate", mCountryAdapter.getCountryRate(arg2));
						// The caller reads these extras from the RESULT_OK intent; the keys here
						// are the contract with that caller.
						CodeList.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 1){

			// In pick mode the category list is built with a country and a season from the caller,
			// defaulting to 0 and 1. Edit mode uses the unfiltered constructor.
			if(mEditMode == EditMode.EDIT)
				mCategoryAdapter = new CategoryAdapter(this);
			else{
				int country = getIntent().getIntExtra("edit_country", 0);
				int season = getIntent().getIntExtra("edit_season", 1);
				mCategoryAdapter = new CategoryAdapter(this,country,season);
			}
				
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mCategoryAdapter);
			setTitle("商品類別清單");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Utilis.runVibrate(CodeList.this);
					if(mEditMode == EditMode.EDIT)
						openIntent(mMode, arg2);
					else
					{
						Intent intent = new Intent();
						intent.putExtra("category_name", mCategoryAdapter.getCategoryName(arg2));
						intent.putExtra("type_id", mCategoryAdapter.getID(arg2));
						intent.putExtra("type_addcost", mCategoryAdapter.getAddCost(arg2));
						CodeList.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 2){
			// The colour mode uses the grid inside layout_color instead of the list. Its tap
			// always opens the editor, so this mode has no pick-and-return path, whatever
			// edit_mode is.
			setTitle("商品顏色盤設定");
			LinearLayout mlayout = (LinearLayout)findViewById(R.id.layout_color);
			mlayout.setVisibility(View.VISIBLE);
			GridView grid = (GridView)findViewById(R.id.gridview);
			// The adapter starts empty; its rows are first loaded by onResume, which runs after
			// onCreate.
			mColorAdapter = new ColorAdapter(this);
			grid.setAdapter(mColorAdapter);
			grid.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,int pos, long id) {
					openIntent(mMode,pos);
				}
			});
			grid.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 3){
			// Like the colour mode, a size tap always goes to the editor and never returns a
			// result.
			mSizeAdapter = new SizeAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mSizeAdapter);
			setTitle("商品尺寸組合");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					openIntent(mMode, arg2);
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 4)
		{
			// When PSWD is 1, no pricing adapter is created and the list stays hidden.
			// mPricingAdapter then stays null, and onResume skips it.
			if(PSWD != 1)
			{
				if(mEditMode == EditMode.EDIT)
					mPricingAdapter = new PricingAdapter(this);
				else
				{
					int country = getIntent().getIntExtra("edit_country", 0);
					mPricingAdapter = new PricingAdapter(this,country);
				}
				
				listview.setVisibility(View.VISIBLE);
				listview.setAdapter(mPricingAdapter);
				setTitle("訂價策略");
				listview.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
						if(mEditMode == EditMode.EDIT)
							openIntent(mMode, arg2);
						else
						{
							Intent intent = new Intent();
							// If getData returns null, RESULT_OK is still sent, but without the p0
							// to p5 extras, so the caller has to supply defaults.
							PricingAdapter.PriceData data = mPricingAdapter.getData(arg2);
							if(data != null)
							{
								intent.putExtra("p0", data.p0);
								intent.putExtra("p1", data.p1);
								intent.putExtra("p2", data.p2);
								intent.putExtra("p3", data.p3);
								intent.putExtra("p4", data.p4);
								intent.putExtra("p5", data.p5);
							}
							CodeList.this.setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
				listview.setOnItemLongClickListener(mLongClickListener);
			}
		}
		else if(mMode == 5){
			mElementAdapter = new ElementAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mElementAdapter);
			setTitle("成份組合");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					if(mEditMode == EditMode.EDIT)
						openIntent(mMode, arg2);
					else
					{
						Intent intent = new Intent();
						// Only the row id is returned in this mode, and the same is true for the
						// wash mode below.
						intent.putExtra("id", mElementAdapter.getId(arg2));
						CodeList.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 6){
			mWashAdapter = new WashAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mWashAdapter);
			setTitle("洗滌組合");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3){
					if(mEditMode == EditMode.EDIT)
						openIntent(mMode, arg2);
					else
					{
						Intent intent = new Intent();
						intent.putExtra("id", mWashAdapter.getId(arg2));
						CodeList.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 7){
			mMaccAdapter = new MaccAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mMaccAdapter);
			setTitle("收支代碼");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3){
					if(mEditMode == EditMode.EDIT)
						openIntent(mMode, arg2);
					else
					{
						Intent intent = new Intent();
						// Returns the account number and its text under the keys QNOM and
						// QNOM_TXT.
						intent.putExtra("QNOM", mMaccAdapter.getAccNo(arg2));
						intent.putExtra("QNOM_TXT", mMaccAdapter.getAccName(arg2));
						CodeList.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		else if(mMode == 8){
			mPpriAdapter = new PpriAdapter(this);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(mPpriAdapter);
			setTitle("專櫃特價對照表");
			listview.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3){
					if(mEditMode == EditMode.EDIT)
						openIntent(mMode, arg2);
					else
					{
						Intent intent = new Intent();
						// Returns both prices together with the year and the season of the chosen
						// row.
						intent.putExtra("BPRI", mPpriAdapter.getBpri(arg2));
						intent.putExtra("APRI", mPpriAdapter.getApri(arg2));
						intent.putExtra("YEAR", mPpriAdapter.getYear(arg2));
						intent.putExtra("SEASON", mPpriAdapter.getSeason(arg2));
						CodeList.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			listview.setOnItemLongClickListener(mLongClickListener);
		}
		
		((Button)findViewById(R.id.btn_add)).setOnClickListener(new MenuClick());
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
	}

	/**
	 * Builds two parallel semicolon-separated lists, one of values and one of field names, in the
	 * same order. For example, gUid "U1", Id "12" and Kind "2" give "U1;12;2" against
	 * "UID;_ID;QKIND". The post runs on a new thread that is not awaited. Without internet, or
	 * when of_line is 0, nothing is sent at all, even though the local row has already been
	 * deleted.
	 */
	private void Httpdel_one_qc(String gUid,String Kind,String Id)
	{
		if(Utilis.haveInternet(this))
		{
			if(of_line != 0)
			{
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
		    	bfstr.append(gUid).append(";");bfstrF.append("UID").append(";");
				bfstr.append(Id).append(";");bfstrF.append("_ID").append(";");
				bfstr.append(Kind);bfstrF.append("QKIND");
		    	Toast.makeText(this, "正前往雲端刪除一筆資料中,請稍候..." + gUid + Id + Kind, Toast.LENGTH_SHORT).show();
				Thread t = new Thread(new DBCloud.sendPostRunnableQC(this,bfstr.toString(),bfstrF.toString(),0));
				t.start();
			}
		}
	}
	
	/**
	 * Reloads the current mode's adapter and then notifies the view. This fills the colour grid
	 * the first time the screen is shown, and it refreshes any list after an Add* editor returns.
	 * The element and wash adapters take the same extra argument here as in deleteData, so both
	 * reloads produce the same rows.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(mMode == 0){
			if(mCountryAdapter != null){
				mCountryAdapter.getData(this);
				mCountryAdapter.notifyDataSetChanged();
			}
		}
		else if(mMode == 2){
			if(mColorAdapter != null){
				mColorAdapter.getData(this);
				mColorAdapter.notifyDataSetChanged();
			}
		}
		else if(mMode == 1){
			if(mCategoryAdapter != null){
				mCategoryAdapter.getData(this);
				mCategoryAdapter.notifyDataSetChanged();
			}
		}
		else if(mMode == 5){
			if(mElementAdapter != null){
				mElementAdapter.getData(this,0);
				mElementAdapter.notifyDataSetChanged();
			}
		}
		else if(mMode == 4){
			if(mPricingAdapter != null){
				mPricingAdapter.getData(this);
				mPricingAdapter.notifyDataSetChanged();
			}
		}
		else if(mMode == 3){
			if(mSizeAdapter != null){
				mSizeAdapter.getData(this);
				mSizeAdapter.notifyDataSetChanged();
			}
		}
		else if(mMode == 6){
			if(mWashAdapter != null){
				mWashAdapter.getData(this,-1);
				mWashAdapter.notifyDataSetChanged();
			}
		}		
		else if(mMode == 7){
			if(mMaccAdapter != null){
				mMaccAdapter.getData(this);
				mMaccAdapter.notifyDataSetChanged();
			}
		}		
		else if(mMode == 8){
			if(mPpriAdapter != null){
				mPpriAdapter.getData(this);
				mPpriAdapter.notifyDataSetChanged();
			}
		}		
	}
	
	/**
	 * Opens the editor for the row at pos with "mode" 1, which is the edit case; the add button
	 * uses 0. The guard is equivalent to "of_line is 0 or there is internet", so local-only setups
	 * never need a network. A mode outside 0 to 8 matches no case and does nothing.
	 */
	private void openIntent(int mode,int pos){
		Utilis.runVibrate(this);
		if((of_line != 0 && Utilis.haveInternet(this)) || of_line == 0)
		{
			switch(mode){
				case 0:
				Intent intent1 = new Intent();
				intent1.setClass(this, AddCountry.class);
				int id_cn = mCountryAdapter.getID(pos);
				intent1.putExtra("id", id_cn);
				intent1.putExtra("mode", 1);
				startActivity(intent1);
				break;
				case 1:
				Intent intent2 = new Intent();
				intent2.setClass(this, AddCategory.class);
				int id_ty = mCategoryAdapter.getID(pos);
				intent2.putExtra("id", id_ty);
				intent2.putExtra("mode", 1);
				startActivity(intent2);
				break;
				case 2:
				Intent intent3 = new Intent();
				intent3.setClass(this, AddColor.class);
				// The colour editor receives the whole row (id, packed colour, number and name)
				// instead of only the id like the other editors.
				ColorData data = mColorAdapter.getColorData(pos);
				intent3.putExtra("id", data.id);
				intent3.putExtra("color", data.color);
				intent3.putExtra("color_number", data.number);
				intent3.putExtra("color_name", data.name);
				intent3.putExtra("mode", 1);
				startActivity(intent3);
				break;
				case 3:
				Intent intent4 = new Intent();
				intent4.setClass(this, AddSize.class);
				String sz = mSizeAdapter.getSize(pos);
				int id = mSizeAdapter.getId(pos);
				sz.split(",");
				intent4.putExtra("size", sz);
				intent4.putExtra("id", id);
				intent4.putExtra("mode", 1);
				startActivity(intent4);
				break;
				case 4:
				Intent intent5 = new Intent();
				int id_pri = mPricingAdapter.getId(pos);
				intent5.putExtra("id", id_pri);
				intent5.putExtra("mode", 1);
				intent5.setClass(this, AddPricing.class);
				startActivity(intent5);
				break;
				case 5:
				Intent intent6 = new Intent();
				int id_ele = mElementAdapter.getId(pos);
				intent6.putExtra("id", id_ele);
				intent6.putExtra("mode", 1);
				intent6.setClass(this, AddElements.class);
				startActivity(intent6);
				break;
				case 6:
				Intent intent7 = new Intent();
				int id_wsh = mWashAdapter.getId(pos);
				intent7.putExtra("id", id_wsh);
				intent7.putExtra("mode", 1);
				intent7.setClass(this, AddWash.class);
				startActivity(intent7);
				break;
				case 7:
				Intent intent8 = new Intent();
				intent8.setClass(this, AddMacc.class);
				int id_macc = mMaccAdapter.getID(pos);
				intent8.putExtra("id", id_macc);
				intent8.putExtra("mode", 1);
				startActivity(intent8);
				break;
				case 8:
				Intent intent9 = new Intent();
				intent9.setClass(this, AddPpri.class);
				int id_ppri = mPpriAdapter.getID(pos);
				intent9.putExtra("id", id_ppri);
				intent9.putExtra("mode", 1);
				startActivity(intent9);
				break;
			}
		}
		else
		{
			Toast.makeText(this, "無法連線至雲端,請檢查網路是否暢通!!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Deletes the row at pos from the table of the current mode. Mode 0 always refuses. Modes 1, 5
	 * and 6 first ask DBUtil.isDataExistQDetail whether a detail column still refers to the id,
	 * and they refuse if it does. After a local delete, the cloud kind code is the mode plus one;
	 * for example, mode 1 sends "2" and mode 8 sends "9". The adapter is then reloaded, and any
	 * exception only shows the failure toast.
	 */
	private void deleteData(int mode,int pos){
		Context con = this;
		switch(mode){
			case 0:
				Toast.makeText(this, "不可刪除國家,請用修改或新增!!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mCategoryAdapter.getID(pos);
					if(DBUtil.isDataExistQDetail(db, "GOODSTYPE", String.valueOf(id),false)){
						Toast.makeText(con, "錯誤!目前此類別尚有資料使用,無法刪除", Toast.LENGTH_SHORT).show();
					}
					else{
						// The id is an int, so the SQL text is only digits, for example "delete
						// from qc_type where _ID=12".
						db.execSQL("delete from qc_type where _ID=" + id);
						Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
						// The cloud deletion happens only after the local delete has succeeded; if
						// the post fails, the local row is not restored.
						if(of_line != 0){
							Httpdel_one_qc(mUid,"2","" + id);
						}
						mCategoryAdapter.getData(con);
						mCategoryAdapter.notifyDataSetChanged();
					}
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 2:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mColorAdapter.getId(pos);
					db.execSQL("delete from qc_color where _ID=" + id);
					Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
					if(of_line != 0){
						Httpdel_one_qc(mUid,"3","" + id);
					}
					mColorAdapter.getData(con);
					mColorAdapter.notifyDataSetChanged();
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 3:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mSizeAdapter.getId(pos);
					db.execSQL("delete from qc_size where _ID=" + id);
					Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
					if(of_line != 0){
						Httpdel_one_qc(mUid,"4","" + id);
					}
					mSizeAdapter.getData(con);
					mSizeAdapter.notifyDataSetChanged();
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 4:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mPricingAdapter.getId(pos);
					db.execSQL("delete from qc_defpri where _ID=" + id);
					Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
					if(of_line != 0){
						Httpdel_one_qc(mUid,"5","" + id);
					}
					mPricingAdapter.getData(con);
					mPricingAdapter.notifyDataSetChanged();
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 5:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mElementAdapter.getId(pos);
					if(DBUtil.isDataExistQDetail(db, "QUALITY_ID", String.valueOf(id),false)){
						Toast.makeText(con, "錯誤!目前此類別尚有資料使用,無法刪除", Toast.LENGTH_SHORT).show();
					}
					else{
						db.execSQL("delete from qc_quality where _ID=" + id);
						Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
						if(of_line != 0){
							Httpdel_one_qc(mUid,"6","" + id);
						}
						mElementAdapter.getData(con,0);
						mElementAdapter.notifyDataSetChanged();
					}
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 6:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mWashAdapter.getId(pos);
					boolean bexist = false;
					bexist = DBUtil.isDataExistQDetail(db, "WASH_ID", String.valueOf(id),false);
					if(bexist){
						Toast.makeText(con, "錯誤!目前此類別尚有資料使用,無法刪除", Toast.LENGTH_SHORT).show();
					}
					else{
						db.execSQL("delete from qc_wash where _ID=" + id);
						Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
						if(of_line != 0){
							Httpdel_one_qc(mUid,"7","" + id);
						}
						// The wash list is reloaded with -1, which matches the call in onResume.
						mWashAdapter.getData(con,-1);
						mWashAdapter.notifyDataSetChanged();
					}
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 7:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mMaccAdapter.getID(pos);
					db.execSQL("delete from qc_macc where _ID=" + id);
					Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
					if(of_line != 0){
						Httpdel_one_qc(mUid,"8","" + id);
					}
					mMaccAdapter.getData(con);
					mMaccAdapter.notifyDataSetChanged();
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			case 8:
				try{
					SQLiteDatabase db = Utilis.getDB(con);
					int id = mPpriAdapter.getID(pos);
					db.execSQL("delete from qc_ppri where _ID=" + id);
					Toast.makeText(con, "刪除資料成功", Toast.LENGTH_SHORT).show();
					if(of_line != 0){
						Httpdel_one_qc(mUid,"9","" + id);
					}
					mPpriAdapter.getData(con);
					mPpriAdapter.notifyDataSetChanged();
					db.close();
				}catch(Exception e){
					Toast.makeText(con, "刪除資料失敗", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * Handles both bottom buttons. Add uses the same network guard as openIntent and opens the
	 * mode's editor with "mode" 0.
	 */
	class MenuClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(CodeList.this);
			switch(id){
				case R.id.btn_add:
				if((of_line != 0 && Utilis.haveInternet(CodeList.this)) || of_line == 0)
				{
					switch(mMode){
						case 0:
						Intent intent1 = new Intent();
						intent1.setClass(CodeList.this, AddCountry.class);
						intent1.putExtra("mode", 0);	//新增模式
						startActivity(intent1);
						break;
						case 1:
						Intent intent2 = new Intent();
						intent2.setClass(CodeList.this, AddCategory.class);
						intent2.putExtra("mode", 0);
						startActivity(intent2);
						break;
						case 2:
						Intent intent3 = new Intent();
						intent3.setClass(CodeList.this, AddColor.class);
						intent3.putExtra("mode", 0);
						startActivity(intent3);
						break;
						case 3:
						Intent intent4 = new Intent();
						intent4.setClass(CodeList.this, AddSize.class);
						intent4.putExtra("mode", 0);
						startActivity(intent4);
						break;
						case 4:
						// Adding a pricing row needs the DEPT entry to be exactly "0". Seeing the
						// list only needs PSWD to differ from 1, so for example a value of 2 shows
						// the list but the add button does nothing.
						if(Utilis.getIni(CodeList.this, "SYS","DEPT",5).equalsIgnoreCase("0")){					
							Intent intent5 = new Intent();
							intent5.setClass(CodeList.this, AddPricing.class);
							intent5.putExtra("mode", 0);
							startActivity(intent5);
						}
						break;
						case 5:
						Intent intent6 = new Intent();
						intent6.setClass(CodeList.this, AddElements.class);
						intent6.putExtra("mode", 0);
						startActivity(intent6);
						break;
						case 6:
						Intent intent7 = new Intent();
						intent7.setClass(CodeList.this, AddWash.class);
						intent7.putExtra("mode", 0);
						startActivity(intent7);
						break;
						case 7:
						Intent intent8 = new Intent();
						intent8.setClass(CodeList.this, AddMacc.class);
						intent8.putExtra("mode", 0);
						startActivity(intent8);
						break;
						case 8:
						Intent intent9 = new Intent();
						intent9.setClass(CodeList.this, AddPpri.class);
						intent9.putExtra("mode", 0);
						startActivity(intent9);
						break;
						default:
						// This is reached only for modes outside 0 to 8.
						Toast.makeText(CodeList.this, "尚無此功能", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				break;
				case R.id.btn_exit:
				// The activity finishes without setResult, so a caller in pick mode receives
				// RESULT_CANCELED.
				finish();
				break;
			}
		}
	}
	
	/**
	 * Shared by every list and by the colour grid. Once the network guard passes, a dialog offers
	 * edit (which 0) or delete (which 1). Delete runs only when PSWD is not 1 and nPart is 0;
	 * otherwise that choice closes the dialog with no message. The menu is also offered in pick
	 * mode, so a row can still be edited from there.
	 */
	private OnItemLongClickListener mLongClickListener = new OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
			Utilis.runVibrate(CodeList.this);
			if((of_line != 0 && Utilis.haveInternet(CodeList.this)) || of_line == 0)
			{
				DialogUtilis.showDialog(CodeList.this, "請選擇以下功能",
						-1, new String[]{"編輯", "刪除"},
						new IDialog() {
							@Override
							public void onDialogFinish(int which, String value) {
								switch (which) {
								case 0:
									CodeList.this.openIntent(mMode, position);
									break;
								case 1:
									if(PSWD != 1 && nPart == 0)
										CodeList.this.deleteData(mMode, position);
									break;

								}
							}
						});
			}
			else
			{
				Toast.makeText(CodeList.this, "無法連線至雲端,請檢查網路是否暢通!!", Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the long press so the item click does not also fire.
			return true;
		}
	};
	
	/**
	 * A fixed list of nine labels whose index order matches modes 0 to 8. getItem and getItemId
	 * both return the position.
	 */
	class Codedapter extends BaseAdapter{
		
		private LayoutInflater mInflater; 
		
		public Codedapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		private String[] mNames = new String[]{"產地國別", "商品類別", "商品顏色", "尺寸規格", "訂價策略",
				"成份組合", "洗滌說明","收支代碼","價格對照表"};
		
		@Override
		public int getCount() {
			return mNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Standard view recycling: the row layout is inflated only when no view is passed in, and
		 * its TextView is cached in the tag so later calls only reset the text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.text_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(mNames[position]);
			return convertView;
		}
		
		private class ViewHolder {
			TextView textName;
		}

	}
	
	/**
	 * Holds the qc_color rows in NO order for the colour grid. The list is empty after
	 * construction until getData runs. getItem returns null and getItemId returns 0, so callers
	 * reach rows through getColorData or getId by position instead.
	 */
	public class ColorAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
        private LinkedList<ColorData> mList = null;			

        public ColorAdapter(Context context){
            mInflater = LayoutInflater.from(context);
            mList = new LinkedList<ColorData>();
        }
        
        /**
         * Goes straight to the list, so a pos outside 0 to size-1 throws.
         */
        public ColorData getColorData(int pos){
        	return mList.get(pos);
        }
        
        public int getId(int pos){
        	return mList.get(pos).id;
        }
        
        /**
         * Clears the list, then refills it from qc_color. A null database raises AssertionError.
         * If reading fails partway, the exception is printed and the rows read so far remain. The
         * cursor is closed in finally, and the database is closed afterwards.
         */
        public void getData(Context context){
            if(mList != null)
            	mList.clear();
            
            SQLiteDatabase db = Utilis.getDB(context);
            if(db==null)
            	throw new AssertionError();  
            
            Cursor cursor = db.rawQuery("select * from qc_color order by NO",null);
            if(cursor != null){
	            try{
	                if(cursor.getCount() > 0)
	                {
	                	cursor.moveToFirst();
	                    // Walks exactly getCount rows, moving the cursor forward one row per pass
	                    // after copying the four columns.
	                    for(int i = 0;i < cursor.getCount();i++)
	                    {
	                        ColorData data = new ColorData();
	                        data.id = cursor.getInt(cursor.getColumnIndex("_ID"));
	                        // PIC is read as an int and later passed to setBackgroundColor, so it
	                        // holds a packed ARGB colour value.
	                        data.color = cursor.getInt(cursor.getColumnIndex("PIC"));
	                        data.name = cursor.getString(cursor.getColumnIndex("TXT"));
	                        data.number = cursor.getString(cursor.getColumnIndex("NO"));
	                        mList.add(data);
	                        cursor.moveToNext();
	                    }
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	            }finally{
	            	cursor.close();
	            }
            }
            db.close();
        }
        
		@Override
		public int getCount(){
            return mList.size();
		}
		
		@Override
		public Object getItem(int position){
			return null;
		}
		
		@Override
		public long getItemId(int position){
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            ViewHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.list_color, null);
                holder = new ViewHolder();
                holder.textName = (TextView)convertView.findViewById(R.id.text_name);
                holder.textColor = (ImageView)convertView.findViewById(R.id.text_color);
                holder.check = (CheckBox)convertView.findViewById(R.id.checkbox);
                // The checkbox in list_color is hidden because the grid here only displays
                // colours.
                holder.check.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ColorData data = mList.get(position);
            holder.textColor.setBackgroundColor(data.color);
            // Each cell shows the colour's number and name separated by one space, for example "05
            // Red", over a swatch filled with the PIC colour.
            holder.textName.setText(data.number + " " + data.name);
            return convertView;
		}
		
		private class ViewHolder{
			CheckBox check;
			TextView textName;
			ImageView textColor;
		}		
	}
	
	/**
	 * Only EDIT is ever compared against, so ITEM (or any other value) behaves as pick mode.
	 */
	interface EditMode{
		int EDIT = 0;	//修改模式
		int ITEM = 1;	//選擇模式
	}
	
    /**
     * One qc_color row: id from _ID, color from PIC, name from TXT and number from NO.
     */
    public class ColorData{
        int id;
        int color;
        String name;
        String number;
    }
}
