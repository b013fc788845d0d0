/*
 * Loads every row of the qc_macc table into an in-memory list of AccData, ordered by QNOM, and
 * shows each one as a list row with an icon and three text fields. The constructor only keeps the
 * inflater and context, so getData(Context) must be called before the list shows anything. The
 * getID/getAccNo/getAccName/getAccIO accessors then read that same list by position. getItem and
 * getItemId return the position itself, so callers resolve a row through those accessors rather
 * than through getItem.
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

import com.zenlelio.format.AccData;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.LinkedList;

/**
 * 資金別
 */
public class MaccAdapter extends BaseAdapter {

    private LayoutInflater mInflater;  
    private Context mContext;  
    /**
     * Filled only by getData; each entry is one table row in QNOM order, and its position in this
     * list is the position shown in the view.
     */
    private LinkedList<AccData> mList = new LinkedList<AccData>();  
  
    public MaccAdapter(Context context) {  
        mInflater = LayoutInflater.from(context);  
        mContext = context;
    }  

	/**
	 * 取得Database
	 * @param context
	 */
	public void getData(Context context) {
        // Old rows are dropped first, so a second call replaces the list rather than appending to
        // it.
        if (mList != null)
        	mList.clear();
		
		SQLiteDatabase db = Utilis.getDB(context);
		String sql = "select * from qc_macc order by QNOM";
		Cursor c = db.rawQuery(sql, null);
		
		if (null != c) {
			// Any read error ends the loop early, and rows added before it stay in the list. The
			// cursor is still closed in finally before the database is closed.
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						AccData pList = new AccData();
						pList.id =c.getInt(c.getColumnIndex("_ID"));
						pList.icon = c.getString(c.getColumnIndex("PIC"));
						pList.acc_nom = c.getString(c.getColumnIndex("QNOM"));
						pList.acc_txt = c.getString(c.getColumnIndex("TXT"));
						pList.acc_iokey = c.getString(c.getColumnIndex("IOKEY"));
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
	 * 取得科目編號
	 * @param pos
	 * @return
	 */
	public String getAccNo(int pos) {
		return mList.get(pos).acc_nom;
	}
	
	/**
	 * 取得科目名稱
	 * @param pos
	 * @return
	 */
	public String getAccName(int pos) {
		return mList.get(pos).acc_txt;
	}
	
	/**
	 * 取得IOKEY
	 * @param pos
	 * @return
	 */
	public String getAccIO(int pos) {
		return mList.get(pos).acc_iokey;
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
        TextView textNo;
        TextView textName;
        TextView textIO;
    }  
	
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_code_acc, null);  
            holder = new ViewHolder();  
            holder.icon = (ImageView) convertView.findViewById(R.id.img_acc);
            holder.textNo = (TextView) convertView.findViewById(R.id.text_accno);
            holder.textName = (TextView) convertView.findViewById(R.id.text_accname);
            holder.textIO = (TextView) convertView.findViewById(R.id.text_accio);
            convertView.setTag(holder);  
        } else {
            holder = (ViewHolder) convertView.getTag();  
        }  
        
        // On a reused row the views come from the tag. If the icon lookup below throws, the image
        // keeps whatever the recycled row showed.
        AccData member = mList.get(position);
		
		try{
			holder.icon.setImageDrawable(Utilis.getResourceImage(mContext, member.icon));
		}catch(Exception e){
			e.printStackTrace();
		}			
        holder.textNo.setText(member.acc_nom);
        holder.textName.setText(member.acc_txt);
        holder.textIO.setText(member.acc_iokey);
        return convertView;  
    }  
}
