/*
 * Loads the rows of the qc_country table into a list of CountryData and binds each one to a
 * list_code_country row view for an Android list. getData must run before the list is shown,
 * because getCount, getView and the position-based getters all read mList, which starts empty.
 * Calling getData again clears the list and reloads it. getView reuses inflated rows through a
 * ViewHolder kept in the view's tag. getCountryPID reads the fixed mIcon array by position, not
 * the loaded rows.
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

import com.zenlelio.format.CountryData;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.LinkedList;

public class CountryAdapter extends BaseAdapter
{
	/** 圖示 */
	private int[] mIcon = { R.drawable.country_twn, R.drawable.country_chi, R.drawable.country_koe, R.drawable.country_jpn };
	/** 國家名 */
	private String[] mCountry = { "台灣", "中國", "韓國", "日本" };
	/** 匯率 */
	private String[] mRate = { "1.0", "4.782", "0.0268", "0.288" };
	/** 緯度 LAMIN-LAMAX */
	private String[] mLatitude = { "23 - 26", "02 - 56", "02 - 56", "02 - 56" };
	/** 經度 LOMIN-LOMAX */
	private String[] mLongitude = { "124.00 - 126.00", "88.00 - 125.00", "88.00 - 125.00", "88.00 - 125.00" };

	private LayoutInflater mInflater;

	/**
	 * Kept so that getView can pass a context to Utilis.getResourceImage when it resolves each
	 * row's icon.
	 */
	private Context mContext = null;
	/**
	 * Filled only by getData, one entry per list position, in the order the cursor returns the
	 * rows.
	 */
	private LinkedList<CountryData> mList = new LinkedList<CountryData>();

	public CountryAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
    public void getData(Context context)
    {
    	// Clearing first makes a second call replace the rows rather than append to them.
    	if(mList != null)
    	  mList.clear();
    	
    	SQLiteDatabase db = Utilis.getDB(context);    	
    	final Cursor cur = db.rawQuery("select * from qc_country",null);
    	if (cur != null)
        {
            try 
            {
            	// The cursor is walked by count from the first row. The moveToNext at the end of
            	// each pass is needed, or every entry would copy the first row.
            	if(cur.getCount() > 0)
                {
            		cur.moveToFirst();
            		for (int i = 0; i < cur.getCount(); i++) 
                    {
						CountryData data = new CountryData();
						data.id   = cur.getInt(cur.getColumnIndex("_ID"));
					    data.icon = cur.getString(cur.getColumnIndex("PIC"));
					    data.name = cur.getString(cur.getColumnIndex("NAME"));
					    data.rate = cur.getDouble(cur.getColumnIndex("RATE"));
					    data.lamin = cur.getDouble(cur.getColumnIndex("LAMIN"));
					    data.lamax = cur.getDouble(cur.getColumnIndex("LAMAX"));
					    data.lomin = cur.getDouble(cur.getColumnIndex("LOMIN"));
					    data.lomax = cur.getDouble(cur.getColumnIndex("LOMAX"));
					    
					    mList.add(data);
					    cur.moveToNext();
					}
                }
            }
            catch (Exception ex)
            {
            	
            }
            finally
            {
            	// An exception from any column read ends the loop silently. Rows already added
            	// stay in mList, and the cursor is still closed here.
            	cur.close();
            }
        }
    	// Each call opens its own database through Utilis.getDB and closes it here once the list
    	// is built.
    	db.close();
    }
    
    /**
     * Unlike getCountryId, a position outside the list is caught here. The stack trace is printed
     * and 1 is returned, so callers get a value instead of an exception.
     */
    public int getID(int nPos)
    {
    	try
    	{
    		return mList.get(nPos).id;
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		return 1;
    	}
    }

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * Indexes the fixed four-entry mIcon array, not mList, so a position of 4 or more throws
	 * ArrayIndexOutOfBoundsException even when more rows are loaded.
	 */
	public int getCountryPID(int nPos)
	{
		return mIcon[nPos];
	}
	
	public String getCountryPic(int nPos)
	{
		CountryData data = mList.get(nPos);
		return data.icon;
	}
	
	public int getCountryId(int nPos)
	{
		CountryData data = mList.get(nPos);
		return data.id;
	}

	public double getCountryRate(int nPos)
	{
		CountryData data = mList.get(nPos);
		return data.rate;
	}
	
	public String getCountryName(int nPos)
	{
		CountryData data = mList.get(nPos);	
		return data.name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. The holder caches the child
		// lookups in the tag, so rebinding a recycled row skips findViewById.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.list_code_country, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_country);
			holder.textName= (TextView) convertView.findViewById(R.id.text_name);
			holder.textRate= (TextView) convertView.findViewById(R.id.text_rate);
			holder.textLatitude= (TextView) convertView.findViewById(R.id.text_latitude);
			holder.textLongitude= (TextView) convertView.findViewById(R.id.text_longitude);

			convertView.setTag(holder);
		} 
		else 
		{
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}		
		
		// The doubles use Java's default string form. For example, LAMIN 23 and LAMAX 26 show as
		// "緯度 : 23.0-26.0", and RATE 0.5 shows as "匯率 : 0.5".
		CountryData data = mList.get(position);		
		holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, data.icon));
        holder.textName.setText(data.name);
        holder.textRate.setText("匯率 : " + data.rate);
        holder.textLatitude.setText("緯度 : " + data.lamin + "-" + data.lamax);
        holder.textLongitude.setText("經度 : " + data.lomin + "-" + data.lomax);
		return convertView;
	}	
	
	private class ViewHolder 
	{
		/** 國家圖 */
		ImageView icon;
		/** 名稱 */
		TextView textName;
		/** 匯率 */
		TextView textRate;
		/** 緯度 */
		TextView textLatitude;
		/** 經度 */
		TextView textLongitude;
	}
}
