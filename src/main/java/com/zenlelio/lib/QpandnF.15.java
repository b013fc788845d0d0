package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.fenrero.main.R;
import java.util.HashMap;

public class QpandnF extends Activity
{
	// 宣告變數
	ReportAdapter mAdapter = null;
	String goodO = ""; // 商品編號
	int locations = 0; // Listview 位置
	int nState = 0; // 2:已過帳的盤表
	int nAadn = 0; // 已盤數量
	int nAdefn = 0; // 盤差數量
	double nAdefm = 0.0; // 盤差金額
	int nPin = 0; // 暫盤數量

	// 宣告選擇 + or -
	public interface ChoiceMode
	{
		/**
		 * The mode value goes to searched as the amount: -1 subtracts one, 0 only looks up.
		 */
		int MILUS = -1; // 數量-1
		int PLUS = 1; // 數量+1
		int SERCH = 0; // 查詢
	}

	ListView mListView = null;
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	String mColorno = null;
	String mySize = null;
	/**
	 * The default is PLUS, so each tap adds one until the mode changes.
	 */
	private int mChoiceMode = ChoiceMode.PLUS;

	// 查詢用 商品-顏色-尺碼
	String aInput = null;
	String mLocDD = "A區";
	
	RepDataPan datas;

	// 此類別作為報表資料
	public class RepDataPan
	{
		public String iPic;
		public String iGoods;
		public String iName;
		public String iCountry;
		public String iNumber;
		public String iImpo;
		public String iUnit2;
		public String iMoney; // 暫盤 / 已盤
		public String iCompany; // 盤差
		public String iFormdate;
		public String iFormno;
		public int iSort;
	}

	class MainClick implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
		}
	}

	// 格子數字 點選事件
	class Clickable implements View.OnClickListener
	{
		private int mRow;
		private int mCell; // cHor cVer

		Clickable(int row, int cell)
		{
			mRow = row;
			mCell = cell;

		}

		@Override
		public void onClick(View v)
		{
			v.getId();
			// Row 0 never counts; SERCH mode (0) and posted sheets (nState 2) only show the
			// warning.
			if(mRow > 0 && mChoiceMode !=0 && nState != 2) // 查詢模式或已過帳的盤表不可盤點
			{ 
				// Unboxing this lookup throws if mRow has no entry, so every clickable row above 0
				// needs a key in mCountRow.
				int nCellKey = mCountRow.get(mRow);
				// mCountCell keeps the colour at the row key and the size at key + 2.
				mColorno = mCountCell.get(nCellKey + 0); // cHor(位置)
				mySize = mCountCell.get(nCellKey + 2); // cVer(位置)
				aInput = goodO + "-" + mColorno + "-" + mySize;
				// The row built below reads nPin, nAadn, nAdefn and nAdefm after this call, so it
				// shows the values they hold once it returns.
				String Adata= searched(mChoiceMode);
				Toast.makeText(QpandnF.this, "點選的:" + aInput + " 暫盤累進" + mChoiceMode , Toast.LENGTH_SHORT).show();
				RepDataPan data = new RepDataPan();
				data.iPic = datas.iPic;
				// iGoods carries the count area, not the goods code.
				data.iGoods = mLocDD;
				data.iName = datas.iName;
				data.iCountry = datas.iCountry;
				data.iNumber = datas.iNumber;
				data.iImpo = datas.iImpo;
				data.iUnit2 = Adata;
				// For example, nPin 3 and nAadn 5 give "暫盤:3/已盤:5".
				data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn; // 暫盤 /已盤
				data.iCompany = "盤差:" + nAdefn + "/" + nAdefm; // 盤差數量 /金額
				data.iFormdate = datas.iFormdate;
				data.iFormno = datas.iFormno;
				// Only the row at locations is replaced, so locations must be a valid index in
				// mList.
				mAdapter.mList.set(locations, data); // 以新資料取代目前這一行
				mAdapter.notifyDataSetChanged(); // 經過上面set後，更新listview
				mListView.setSelection(locations);
			}
			else
				Toast.makeText(QpandnF.this, "[查詢]或[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
		}
	}

	class ClickableLong implements View.OnLongClickListener
	{
		private int mRow;
		private int mCell; // cHor cVer

		ClickableLong(int row, int cell)
		{
			mRow = row;
			mCell = cell;
		}

		@Override
		public boolean onLongClick(View v)
		{
			boolean returnS = true;
			final EditText edtReg;
			v.getId();
			if(mRow > 0 && nState != 2) // 已過帳的盤表不可盤點
			{  
					LayoutInflater factory = LayoutInflater.from(QpandnF.this);
					final View v1 = factory.inflate(R.layout.fnumber, null);
					edtReg = (EditText)v1.findViewById(R.id.edtsh);  
					edtReg.setText("");
					new AlertDialog.Builder(QpandnF.this).setTitle("").setView(v1).setNeutralButton("開始加或減", new DialogInterface.OnClickListener()
																		{
																			@Override
																			public void onClick(DialogInterface dialog,int which)
																			{
																				int nCellKey = 0;
																				int moreorless = 0; // 輸入的加減數量
																				// Empty input, or input that converts to 0, closes
																				// the dialog with no change.
																				if(edtReg.length() > 0 && Utilis.toInt(edtReg.getText().toString()) != 0)
																				{
																					nCellKey =  mCountRow.get(mRow);
																					moreorless = Utilis.toInt(edtReg.getText().toString());
																					mColorno = 	mCountCell.get(nCellKey + 0); 	// cHor(位置)
																					mySize = mCountCell.get(nCellKey + 2); 	// cVer (位置)
																					aInput = goodO + "-" + mColorno + "-" + mySize;
																					String Adata = searched(moreorless);
																					Toast.makeText(QpandnF.this, "點選的:" + aInput + " 暫盤累加減" + moreorless , Toast.LENGTH_SHORT).show();
																					RepDataPan data = new RepDataPan();
																					data.iPic = datas.iPic;
																					data.iGoods = mLocDD; 
																					data.iName = datas.iName;
																					data.iCountry = datas.iCountry;
																					data.iNumber = datas.iNumber;
																					data.iImpo = datas.iImpo;
																					data.iUnit2 = Adata;
																					data.iMoney = "暫盤:" + nPin + "/已盤:" + nAadn; // 暫盤 /已盤
																					data.iCompany = "盤差:" + nAdefn + "/" + nAdefm; // 盤差數量 /金額
																					data.iFormdate = datas.iFormdate;
																					data.iFormno = datas.iFormno;
																					mAdapter.mList.set(locations, data); // 以新資料取代目前這一行
																					mAdapter.notifyDataSetChanged(); // 經過上面set後，更新listview
																					mListView.setSelection(locations);
																				}
																			}
							}).setNegativeButton("離開", 
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{ 
										}
									}).show();
			}
			else
				Toast.makeText(QpandnF.this, "[已過帳的盤表]不可盤點哦!!", Toast.LENGTH_SHORT).show();
			// Returning true consumes the long press, so the short-click counter does not also
			// fire.
			return returnS; // 已處理長按
		}
	}
}
