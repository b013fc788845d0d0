/*
 * Loads goods types from the qc_type table of the database that Utilis.getDB returns, and shows
 * them as list rows. getData first reloads the country names from qc_country, because each type
 * row's COUNTRY number is turned into a name through that list. It then fills mList with TypeData.
 * A country id and a season id given to the second constructor filter the query. The query falls
 * back to every type when the filter matches nothing or throws. getView renders the icon,
 * description, season, country and add-cost; nothing shows until getData has run.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelio.format.TypeData;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class CategoryAdapter extends BaseAdapter
{
	private LinkedList<TypeData> mList = new LinkedList<TypeData>();
	private ArrayList<String> mCountryList = new ArrayList<String>();
	
	private String[] mSeason = { "春天", "夏天", "秋天", "冬天", "四季"};
	/**
	 * -1 means unfiltered; the one-argument constructor leaves both ids at -1.
	 */
	private int mCountryId = -1;
	private int mSeasonId = -1;
	private Context mContext; 
	
	private LayoutInflater mInflater;
	
	public CategoryAdapter( Context context)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	public CategoryAdapter( Context context, int nCountry, int nSeason)
	{
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		mCountryId = nCountry;
		mSeasonId = nSeason;
	}

	/**
	 * Clears and rebuilds mList synchronously on the calling thread. Callers must notify the list
	 * afterwards to redraw.
	 */
	public void getData( Context context)
	{
		if( mList != null)
			mList.clear();
		
		getCountryData(context);
		
		SQLiteDatabase database = Utilis.getDB(context);
		Cursor cur = null;
		StringBuffer buf = new StringBuffer();
		
		// If either id is negative, every row is loaded. For example, country 3 with season -1
		// still lists all types.
		if( mCountryId < 0 || mSeasonId < 0)
		{
			cur = database.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null); 
		}
		else
		{
			try
			{
				// The ids are ints, so only digits and a minus sign go into this SQL text. With
				// country 2 and season 1 it reads "select * from qc_type where COUNTRY=2 and
				// SEASON=1 order by GOODTYPE,COUNTRY,SEASON".
				buf.append("select * from qc_type where COUNTRY=");
				buf.append(mCountryId);
				buf.append(" and SEASON=");
				buf.append(mSeasonId);
				buf.append(" order by GOODTYPE,COUNTRY,SEASON");
				cur = database.rawQuery(buf.toString(), null);
				if( cur == null)
				{
					cur = database.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null); 
				}
				else if( cur.getCount() <= 0)
				{
					// no match for this country/season: fall back to all types
					try
					{
						cur.close();
					}
					catch( Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						cur = database.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null);
					}
				}
			}
			catch( Exception e)
			{
				e.printStackTrace();
				cur = database.rawQuery("select * from qc_type order by GOODTYPE,COUNTRY,SEASON", null); 
			}
		}
		
		// The cursor is null only if every query above returned null. In that case mList stays
		// empty.
		if( cur != null)
		{
			try
			{
				if( cur.getCount() > 0)
				{
					cur.moveToFirst();
					
					for( int i = 0; i < cur.getCount(); i++)
					{
						TypeData data = new TypeData();
						
						data.id = cur.getInt(cur.getColumnIndex("_ID"));
						data.icon = cur.getString(cur.getColumnIndex("PIC"));			//icon
						data.desc = cur.getString(cur.getColumnIndex("GOODTYPE"));		//desc
						data.nCountry = cur.getInt(cur.getColumnIndex("COUNTRY"));		//Country
						// COUNTRY is 1-based against mCountryList: COUNTRY 1 gives the first name.
						// 0 or a value past the list leaves the name empty.
						data.country = (data.nCountry >= 1 && data.nCountry <= mCountryList.size()) ? mCountryList.get(data.nCountry - 1) : "";
						data.nSeason = cur.getInt(cur.getColumnIndex("SEASON"));		//Season
						// SEASON is a 0-based index into mSeason, valid 0..4. Any other value throws
						// and the empty catch ends loading, keeping the rows already added.
						data.season = mSeason[data.nSeason];
						data.nAddcost = cur.getInt(cur.getColumnIndex("ADDCOST"));
								
						mList.add(data);
						cur.moveToNext();
					}
				}
			}
			catch( Exception e)
			{
				
			}
			finally
			{
				// Closed in finally, so a row that fails partway through the loop still releases
				// the cursor before the database closes.
				cur.close();
			}
		}
		database.close();
	}
	
	/**
	 * Rebuilds mCountryList in _ID order. List index i holds the row with the (i+1)-th smallest
	 * _ID, and getData looks up COUNTRY n as index n-1.
	 */
	public void getCountryData( Context context)
	{
		// Clearing first stops repeated getData calls from appending duplicate names.
		if( mCountryList != null)
			mCountryList.clear();
		
		SQLiteDatabase database = Utilis.getDB(context);
		
		Cursor cur = database.rawQuery("select NAME from qc_country order by _ID", null); 
		
		if( cur != null)
		{
			try
			{
				if( cur.getCount() > 0)
				{
					cur.moveToFirst();
					
					for( int i = 0; i < cur.getCount(); i++)
					{
						String strName = cur.getString(cur.getColumnIndex("NAME"));		//Country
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
				cur.close();
			}
		}
		database.close();
	}

	/**
	 * pos must be below getCount, or LinkedList.get throws IndexOutOfBoundsException; the same
	 * applies to getAddCost and getCategoryName.
	 */
	public int getID( int pos)
	{
		TypeData data = mList.get(pos);
		
		return data.id;
	}
	public double getAddCost( int pos)
	{
		TypeData data = mList.get(pos);
		
		// The int add-cost is widened to double, so 15 is returned as 15.0.
		return data.nAddcost;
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
	
	public String getCategoryName(int nPos)
	{
		TypeData data = mList.get(nPos);
		
		return data.desc;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup vgroup) 
	{
		ViewHolder holder;
		
		if( view == null ) 
		{
			view = mInflater.inflate( R.layout.list_code_category, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(R.id.img_country);
			holder.textName = (TextView)view.findViewById(R.id.text_name);
			holder.textSeason = (TextView)view.findViewById(R.id.text_rate);
			holder.textCountry = (TextView)view.findViewById(R.id.text_latitude);
			holder.textAddCost = (TextView)view.findViewById(R.id.text_longitude);
			
			// These colours do not depend on the row, so they are set once at inflation and
			// recycled rows keep them.
			holder.textSeason.setTextColor(Color.BLACK);
			holder.textAddCost.setTextColor(Color.rgb(187, 0, 0));

			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder)view.getTag();
		}
		
		TypeData data = mList.get(pos);
		
		try
		{
			// Only the icon load is guarded, so a missing or bad icon name still lets the text
			// fields below be filled.
			holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, data.icon));
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		
		holder.textName.setText(data.desc);
		holder.textSeason.setText(data.season);
		holder.textCountry.setText(data.country);
		// An nAddcost of 15 shows "管銷: 15".
		holder.textAddCost.setText("管銷: " + data.nAddcost);

		return view;
	}
	
	private class ViewHolder 
	{
		ImageView icon;
		TextView textName;
		TextView textSeason;
		TextView textCountry;
		TextView textAddCost;
	}

}
