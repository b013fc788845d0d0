/*
 * Lists the rows of qfact whose STATE is not '2', each with its country's icon. getData reloads
 * the country names and icon names from qc_country into two parallel lists in _ID order. It then
 * queries qfact, filtered by country if asked, ordered by COUNTRY and then FACTNO. Each row's
 * COUNTRY n maps to list entry n-1, with a zero or negative COUNTRY treated as 1. getView shows
 * the icon, the factno with the address, and the factname. getFactNo and getFactPh expose the
 * factno and the mobile number at a list position.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelio.format.FactData;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class CompanyAdapter extends BaseAdapter
{
	private int[] mIcon = { R.drawable.country_koe};
	private String[] mCountry = { "U21061A"};
	private String[] mRate = { "A棟1F 101樓B室"};
	private String[] mLatitude = { "13800000000"};
	private String[] mLongitude = { "100.0"};
	private LinkedList<FactData> mList = new LinkedList<FactData>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	/**
	 * Parallel with mCountryList, both filled in one loop, so the same index is the same
	 * qc_country row.
	 */
	private ArrayList<String> mCountryIcon = new ArrayList<String>();
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CompanyAdapter( Context context)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public String getFactNo( int pos)
	{
		FactData data = mList.get(pos);
		
		return data.factno;
	}
	
	/**
	 * Returns the value read from the MOBIL column. pos must be below getCount.
	 */
	public String getFactPh(int pos)
	{
		FactData data = mList.get(pos);
		
		return data.mobile;
	}
	
	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int pos) 
	{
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
			view = mInflater.inflate( R.layout.list_company, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(R.id.img_country);
			holder.textName = (TextView)view.findViewById(R.id.text_name);
			holder.textFactName = (TextView)view.findViewById(R.id.text_latitude);

			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)view.getTag();
		}
		
		FactData data = mList.get(pos);
		// Rows in mList had their COUNTRY index checked against mCountryList during getData. That
		// keeps n-1 within mCountryIcon while the country lists are unchanged.
		holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, mCountryIcon.get(data.nCountry - 1)));

		StringBuffer buf = new StringBuffer();
		
		// Without an address, only the factno is shown.
		if( data.address != null)
			holder.textName.setText(data.factno + " " + data.address);
		else
			holder.textName.setText(data.factno);
			
		holder.textFactName.setText(data.factname);
		
		return view;
	}

	public void getData( Context context, int nCountryId)
	{
		if( mList != null)
			mList.clear();
		
		getCountryData(context);
		
		SQLiteDatabase database = Utilis.getDB(context);
		StringBuffer buf = new StringBuffer();
		Cursor cur;
		
		// STATE is compared as text, so every row whose STATE is anything other than the string
		// '2' is kept.
		buf.append("select * from qfact where state<>'2'");
		// A nCountryId of 0 or less keeps every country. A nCountryId of 3 adds " and COUNTRY=3"
		// before the ordering.
		if( nCountryId > 0)
			buf.append(" and COUNTRY=").append(nCountryId);
		buf.append(" order by COUNTRY,FACTNO");
			
		cur = database.rawQuery(buf.toString(), null);
		if( cur != null)
		{
			try
			{
				if( cur.getCount() > 0)
				{
					cur.moveToFirst();
					
					for( int i = 0; i < cur.getCount(); i++)
					{
						FactData data = new FactData();
						data.nTR = cur.getInt(cur.getColumnIndex("TR"));
						data.factno = cur.getString(cur.getColumnIndex("FACTNO"));							//廠商代號
						data.factname = cur.getString(cur.getColumnIndex("FACTNAME"));						//名稱
						data.mobile = cur.getString(cur.getColumnIndex("MOBIL"));							//行動電話
						data.email = cur.getString(cur.getColumnIndex("EMAIL"));							//email
						data.msn = cur.getString(cur.getColumnIndex("MSN"));								//msn 
						data.gmail = cur.getString(cur.getColumnIndex("GMAIL"));							//gmail
						data.dGpsLA = (double)cur.getDouble(cur.getColumnIndex("GPSLA"));					//GPS La
						data.dGpsLO = (double)cur.getDouble(cur.getColumnIndex("GPSLO"));					//GPS LO
						data.deptno = cur.getString(cur.getColumnIndex("DEPTNO"));
						data.empid = cur.getString(cur.getColumnIndex("EMPID"));
						data.dDiscount = (double)cur.getDouble(cur.getColumnIndex("DISCOUNT"));
						data.address = cur.getString(cur.getColumnIndex("ADDRESS"));						//位置
						data.desc = cur.getString(cur.getColumnIndex("PS"));								//說明
						data.bankno = cur.getString(cur.getColumnIndex("BANKNO"));							//銀行帳號
						data.bankname = cur.getString(cur.getColumnIndex("BANKNAME"));
						data.nCountry = cur.getInt(cur.getColumnIndex("COUNTRY"));							//國別
						// A COUNTRY of 0 or -1 becomes 1, the first country by _ID. A value past
						// the end of the list still throws on the next line, which ends the load
						// with the rows added so far.
						if( data.nCountry <= 0) data.nCountry = 1;
						data.country = mCountryList.get(data.nCountry - 1);
						data.nTradetype = cur.getInt(cur.getColumnIndex("TRADETYPE"));
						data.nState = cur.getString(cur.getColumnIndex("STATE"));							//狀態
						data.pic = cur.getString(cur.getColumnIndex("PIC"));								//圖像
						data.time = cur.getString(cur.getColumnIndex("CREATEDATETIME"));
						
						mList.add(data);
						cur.moveToNext();
					}
				}
			}
			catch( Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Closed in finally, so the cursor is released before the database closes, even
				// after a failed row.
				cur.close();
			}
		}
		database.close();
	}
	
	public void getCountryData( Context context)
	{
		// Clears both lists before reloading, so repeated calls neither append duplicates nor let
		// the lists drift apart in length.
		if( mCountryIcon != null)
			mCountryIcon.clear();

		if( mCountryList != null)
			mCountryList.clear();
		
		SQLiteDatabase database = Utilis.getDB(context);
		
		Cursor cur = database.rawQuery("select NAME,PIC from qc_country order by _ID", null); 
		
		if( cur != null)
		{
			try
			{
				if( cur.getCount() > 0)
				{
					cur.moveToFirst();
					
					for( int i = 0; i < cur.getCount(); i++)
					{
						String strIcon = cur.getString(cur.getColumnIndex("PIC"));			//Country Icon
						String strName = cur.getString(cur.getColumnIndex("NAME"));			//Country Name
						mCountryIcon.add(strIcon);
						mCountryList.add(strName);
						cur.moveToNext();
					}
				}
			}
			catch( Exception e)
			{
				
			}
			finally
			{
				// Runs even if reading a row threw; the lists then keep only the rows read before
				// that failure.
				cur.close();
			}
		}
		database.close();
	}
	
	private class ViewHolder 
	{
		ImageView icon;
		TextView textName;
		TextView textFactName;
	}

}
