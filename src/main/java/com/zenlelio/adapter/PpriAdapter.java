/*
 * Loads every row of qc_ppri, ordered by BPRI, into a list of PpriData and shows each as a row
 * with an icon, labelled original and sale prices, the year and a season name. getData(Context)
 * fills the list and must run before any rows appear. The getID/getBpri/getApri/getYear/getSeason
 * accessors read that same list by position. getItem and getItemId return the position, not the
 * stored row.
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

import com.zenlelio.format.PpriData;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.LinkedList;

/**
 * 售價及折扣
 */
public class PpriAdapter extends BaseAdapter {

    private LayoutInflater mInflater;  
    private Context mContext;  
    /**
     * Position in this list equals the row position shown; only getData changes its contents.
     */
    private LinkedList<PpriData> mList = new LinkedList<PpriData>();  
  
    public PpriAdapter(Context context) {  
        mInflater = LayoutInflater.from(context);  
        mContext = context;
    }  

	/**
	 * 取得Database
	 * @param context
	 */
	public void getData(Context context) {
        if (mList != null)
        	mList.clear();
		
		SQLiteDatabase db = Utilis.getDB(context);
		String sql = "select * from qc_ppri order by BPRI";
		Cursor c = db.rawQuery(sql, null);
		
		if (null != c) {
			// A failure part way through leaves the rows read so far in the list. The cursor and
			// then the database are closed either way.
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						PpriData pList = new PpriData();
						pList.id =c.getInt(c.getColumnIndex("_ID"));
						pList.icon = c.getString(c.getColumnIndex("PIC"));
						pList.bpri = c.getString(c.getColumnIndex("BPRI"));
						pList.apri = c.getString(c.getColumnIndex("APRI"));
						pList.year = c.getString(c.getColumnIndex("YEAR"));
						pList.season = c.getString(c.getColumnIndex("SEASON"));
						
						mList.add(pList);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				// 讀取失敗時忽略
			}
			finally {
				c.close();
			}
		}
		db.close();
	}
	
	/**
	 * 取得序號
	 * @param pos
	 * @return
	 */
	public int getID(int pos) {
		return mList.get(pos).id;
	}	
	
	/**
	 * 取得原開價格
	 * @param pos
	 * @return
	 */
	public String getBpri(int pos) {
		return mList.get(pos).bpri;
	}
	
	/**
	 * 取得售價
	 * @param pos
	 * @return
	 */
	public String getApri(int pos) {
		return mList.get(pos).apri;
	}
	
	/**
	 * 年度
	 * @param pos
	 * @return
	 */
	public String getYear(int pos) {
		return mList.get(pos).year;
	}
	
	/**
	 * 季節
	 * @param pos
	 * @return
	 */
	public String getSeason(int pos) {
		return mList.get(pos).season;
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
        ImageView icon;  
        TextView textBpri;
        TextView textApri;
        TextView textYear;
        TextView textSeason;
    }  
	
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_code_ppri, null);  
            holder = new ViewHolder();  
            holder.icon = (ImageView) convertView.findViewById(R.id.img_ppri);
            holder.textBpri = (TextView) convertView.findViewById(R.id.text_bpri);
            holder.textApri = (TextView) convertView.findViewById(R.id.text_apri);
            holder.textYear = (TextView) convertView.findViewById(R.id.text_year);
            holder.textSeason = (TextView) convertView.findViewById(R.id.text_season);
            convertView.setTag(holder);  
        } else {
            holder = (ViewHolder) convertView.getTag();  
        }  
        
        PpriData member = mList.get(position);
		
		// A failure to load the icon is only logged, so a recycled row keeps its previous image.
		try{
			holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, member.icon));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Season names by index: 0 spring, 1 summer, 2 autumn, 3 winter, 4 all seasons.
		String[] mSeason = new String[] {"春天", "夏天", "秋天", "冬天", "四季"}; 

		// Prices are shown as the stored strings with only a label prefix added; no number
		// formatting is done.
		holder.textBpri.setText("原價:"+member.bpri);
        holder.textApri.setText("特價:"+member.apri);
        holder.textYear.setText("年度:"+member.year);
        // The stored SEASON string goes through Utilis.toInt and indexes mSeason directly, so the
        // result must be 0 to 4. For example, a value converting to 2 shows 秋天, while 5 or a
        // negative value throws ArrayIndexOutOfBoundsException.
        holder.textSeason.setText(mSeason[Utilis.toInt(member.season)]);
        return convertView;  
    }  
}
