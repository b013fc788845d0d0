/*
 * Reads price rows from qc_defpri, optionally limited to one country, and shows each with its
 * country name, purchase price and four coloured selling prices. Both constructors first load
 * qc_country through getCountryData, which builds a map from country _ID to list position plus
 * parallel name and icon lists. getData(Context) then uses that map to attach a country name to
 * each price row. The constructors do not load prices, so getData(Context) must be called before
 * rows appear.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 定價
 */
public class PricingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;  
    private LinkedList<PriceData> mList = new LinkedList<PriceData>();
    /**
     * Maps a qc_country _ID to its position in mCountryList and mCountryIcon; for example, ids 5
     * and 9 map to 0 and 1.
     */
    private HashMap<Integer, Integer> mCountryIdList = new HashMap<Integer, Integer>();
    private ArrayList<String> mCountryList = new ArrayList<String>();
    private ArrayList<String> mCountryIcon = new ArrayList<String>();
    /**
     * A value of 0 or less means no country filter; only the second constructor sets it.
     */
    private int mCountryId = 0;
  
    /**
     * 建構子1, 
     * 自訂construction method
     * @param context
     */
    public PricingAdapter(Context context) {  
        mInflater = LayoutInflater.from(context);
        this.getCountryData(context);
    }  
    
    /**
     * 建構子2, 
     * 自訂construction method
     * @param context
     * @param nCountryId
     */
    public PricingAdapter(Context context, int nCountryId) {  
        mInflater = LayoutInflater.from(context);  
        this.getCountryData(context);
        // This is set after the country lookup, which does not use it; it only affects later
        // getData(Context) calls.
        mCountryId = nCountryId;
    }  
  
	/**
	 * 取得ID
	 * @param pos
	 * @return
	 */
	public int getId(int pos) {
		return mList.get(pos).id;
	}

	/**
	 * 取得價格資料
	 * @param pos
	 * @return
	 */
	public PriceData getData(int pos) {
		return mList.get(pos);
	}

	/**
	 * 取得Database
	 * @param context
	 */
	public void getData(Context context) {
        if (mList != null)
        	mList.clear();
		
		SQLiteDatabase db = Utilis.getDB(context);
		String sql="";
		
		// For mCountryId 3 the query is restricted with COUNTRY=3. Otherwise all rows are read,
		// ordered by country and then by purchase price p0.
		if(mCountryId> 0)
			sql = "select * from qc_defpri where COUNTRY=" + mCountryId + " order by country,p0";
		else
			sql = "select * from qc_defpri order by country,p0";	
		
		Cursor c = db.rawQuery(sql, null);
		
		if (null != c) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						PriceData pList = new PriceData();

						pList.id = c.getInt(c.getColumnIndex("_ID"));
						pList.nCountry = c.getInt(c.getColumnIndex("COUNTRY"));
						Integer nTemp = mCountryIdList.get(pList.nCountry);
						// 找不到國別時標為 NO
						if(nTemp == null || nTemp < 0) {
							pList.country = "NO";
							pList.rate = 1.0;
						} else {
							pList.country = mCountryList.get(nTemp);
						}

						pList.p0 = c.getDouble(c.getColumnIndex("P0"));  //進價
						// p1 is read and kept in PriceData but not shown by getView.
						pList.p1 = c.getDouble(c.getColumnIndex("P1"));
						pList.p2 = c.getDouble(c.getColumnIndex("P2"));  //中盤
						pList.p3 = c.getDouble(c.getColumnIndex("P3"));  //批發
						pList.p4 = c.getDouble(c.getColumnIndex("P4"));  //網路
						pList.p5 = c.getDouble(c.getColumnIndex("P5"));  //零售
						
						mList.add(pList);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				c.close();
			}
		}
		db.close();
	}
	
	/**
	 * 取得國別資料
	 * @param context
	 */
	public void getCountryData(Context context) {
		// Only the name and icon lists are cleared here; id map entries are replaced when the same
		// _ID is read again.
		if(mCountryIcon != null)
			mCountryIcon.clear();
        if (mCountryList != null)
        	mCountryList.clear();
		
		SQLiteDatabase db = Utilis.getDB(context);
	    String sql = "select _ID,NAME,PIC from qc_country order by _ID";
		Cursor c = db.rawQuery(sql, null);
		
		if (null != c) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						// i is the row's position, which is also the index at which its icon and
						// name are appended. This keeps the map and both lists aligned.
						int nIdx = 0;
						nIdx = c.getInt(c.getColumnIndex("_ID"));
						mCountryIdList.put(nIdx, i);
						String strPic = c.getString(c.getColumnIndex("PIC"));
						String strName = c.getString(c.getColumnIndex("NAME"));
						mCountryIcon.add(strPic);
						mCountryList.add(strName);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				c.close();
			}
		}
		db.close();
	}

    @Override  
    public int getCount() {  
        return mList.size();  
    }  
  
    @Override  
    public Object getItem(int pos) {  
        return pos;  
    }  
  
    @Override  
    public long getItemId(int pos) {  
        return pos;  
    }  

    /**存放控制项*/  
    private class ViewHolder {  
        TextView textCountry;  //國別
        TextView textInPrice;
        TextView textRetailPrice;
        TextView textNetPrice;
        TextView textP2;
        TextView textP3;
    }  
	
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_pricing, null);  
            holder = new ViewHolder();  

			holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);
			holder.textInPrice = (TextView) convertView.findViewById(R.id.text_inprice);
			holder.textRetailPrice = (TextView) convertView.findViewById(R.id.text_retailprice);
			holder.textNetPrice = (TextView) convertView.findViewById(R.id.text_netprice);
			holder.textP2 = (TextView) convertView.findViewById(R.id.text_p2);
			holder.textP3 = (TextView) convertView.findViewById(R.id.text_p3);

            convertView.setTag(holder);  
        } else {
            holder = (ViewHolder) convertView.getTag();  
        }  
        
        PriceData member = mList.get(position);
		
		holder.textCountry.setText("國別: " + member.country);
		holder.textInPrice.setText("進價 : " + member.p0);
		
		// p2 and p3 are shown in green and p4 and p5 in red through Html.fromHtml font tags. The
		// doubles print in Java's default form, for example 120.0.
		holder.textP2.setText(Html.fromHtml(new StringBuilder().append("中盤價: <font color='#14CC29'>")
				.append(member.p2).append("</font>")
				.toString()));

		holder.textP3.setText(Html.fromHtml(new StringBuilder().append("批發價: <font color='#14CC29'>")
				.append(member.p3).append("</font>")
				.toString()));

		holder.textNetPrice.setText(Html.fromHtml(new StringBuilder().append("網路價 : <font color='#BB0000'>")
				.append(member.p4).append("</font>")
				.toString()));

		holder.textRetailPrice.setText(Html.fromHtml(new StringBuilder().append("零售價 : <font color='#BB0000'>")
				.append(member.p5).append("</font>")
				.toString()));
        return convertView;  
    }
    
    /**
     * Holds one qc_defpri row plus its resolved country name; p0 through p5 come from the table's
     * P0–P5 columns.
     */
    public static class PriceData {
		public int id;
		public int nCountry; 
		public String country;
		public double p0;		//進價
		public double p1;
		public double p2;		//中盤價
		public double p3;		//批發價
		public double p4;			//網路價
		public double p5;		//零售價
		public double rate;   //匯率
	}

}
