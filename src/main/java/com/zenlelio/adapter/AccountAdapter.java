/*
 * Backs a list of accounts. It holds a LinkedList of ManageAccount.AccountData that setData
 * supplies. getView inflates list_manage_account rows and keeps their child views in a ViewHolder
 * stored as the row's tag, so a recycled row skips the findViewById calls. Each row shows an icon
 * that getIcon picks from the record's nPic, plus the name, the rate, the initial amount and the
 * current money.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelio.main.ManageAccount;
import com.fenrero.main.R;

import java.util.LinkedList;

public class AccountAdapter extends BaseAdapter 
{
	private int[] mIcon = { R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4, R.drawable.m5, R.drawable.m6, R.drawable.m6};
	private String[] mAccountName = { "現金", "臺灣銀行", "現金(人民幣)", "悠遊卡", "iCash卡", "現金(美金)", "信用卡-台新卡"};
	private String[] mRate = { "1:1", "1:1", "4.4:1", "1:1", "1:1", "1:1", "30:1"};
	private String[] mInitMoney = { "0"};
	private String[] mMoney = { "0"};
	/**
	 * Starts as an empty list from the constructor, so getCount works before setData is ever
	 * called.
	 */
	public LinkedList<ManageAccount.AccountData> mList = null;
	
	private LayoutInflater mInflater;
		
	public AccountAdapter(Context context) 
	{
		mInflater = LayoutInflater.from(context);
		
		mList = new LinkedList<ManageAccount.AccountData>();
	}
	
	@Override
	public int getCount() 
	{
		return mList.size();
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show on the
	 * next getView. A null list becomes an empty one, so getCount never dereferences null.
	 */
	public void setData( LinkedList<ManageAccount.AccountData> list)
	{
		mList = list;
		if( mList == null)
		{
			mList = new LinkedList<ManageAccount.AccountData>();
		}
	}
	
	@Override
	public Object getItem(int pos) 
	{
		// Returns the position boxed as an Integer, not the AccountData; callers that need the
		// record read mList directly.
		return pos;
	}

	@Override
	public long getItemId(int pos) 
	{
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup vgroup) 
	{
		ViewHolder holder;

		if( view == null ) 
		{
			view = mInflater.inflate( R.layout.list_manage_account, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(R.id.img_country);
			holder.textName = (TextView)view.findViewById(R.id.text_name);
			holder.textRate = (TextView)view.findViewById(R.id.text_rate);
			// The latitude and longitude view ids are reused here to hold the initial and current
			// money.
			holder.textInitMoney = (TextView)view.findViewById(R.id.text_latitude);
			holder.textMoney = (TextView)view.findViewById(R.id.text_longitude);

			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)view.getTag();
		}
		
		ManageAccount.AccountData data;
		// A bad position throws from mList.get and is only printed. The row is then returned as
		// inflated or recycled, still showing its previous text; a null entry does the same.
		try
		{
			data = mList.get(pos);
			if( data != null)
			{
				holder.icon.setImageResource(getIcon(data.nPic));
				holder.textName.setText(data.strText);
				// The rate is shown as "x:1", so a strRate of "4.4" displays "匯率: 4.4:1".
				holder.textRate.setText("匯率: " + data.strRate + ":1");
				holder.textInitMoney.setText("初始 : " + data.nInit);
				holder.textMoney.setText("$ : " + data.nMoney);
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		
		return view;
	}

	/**
	 * Maps nPic 1 to 6 onto m1 to m6, so nPic 3 gives m3. Any other value, such as 0 or 7, keeps
	 * the m1 default.
	 */
	private int getIcon( int pos)
	{
		int nIcon = R.drawable.m1;
		
		switch( pos)
		{
			case 1:
				nIcon = R.drawable.m1;	
				break;

			case 2:
				nIcon = R.drawable.m2;	
				break;

			case 3:
				nIcon = R.drawable.m3;	
				break;

			case 4:
				nIcon = R.drawable.m4;	
				break;

			case 5:
				nIcon = R.drawable.m5;	
				break;

			case 6:
				nIcon = R.drawable.m6;	
				break;
		}
		
		return nIcon;
	}
	
	private class ViewHolder 
	{
		ImageView icon;
		TextView textName;
		TextView textRate;
		TextView textInitMoney;	
		TextView textMoney;	
	}

}
