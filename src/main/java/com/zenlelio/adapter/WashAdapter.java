/*
 * Shows a list of wash records, each row holding up to six images, from the qc_wash table. getData
 * fills mList from the database, either every row or the one row with the given _id, and must run
 * before the list can show anything. For each row, the non-empty WASH10 to WASH60 values become a
 * list of picture names. getView reuses row views through a cached ViewHolder, shows as many image
 * slots as the row has pictures, and loads each picture through Utilis.getLimitBitmap.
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

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class WashAdapter extends BaseAdapter {
 
    private LayoutInflater mInflater;
    /**
     * Six drawable ids at indexes 0 to 5; getImageIndex is the only code that reads them.
     */
    private int[] mIcon = {R.drawable.img_wash_1,R.drawable.img_wash_2,R.drawable.img_wash_3,R.drawable.img_wash_4,
    		R.drawable.img_wash_5,R.drawable.img_wash_6};
    
    /**
     * Only getData fills this list, in cursor order; getCount, getId and getView all read it by
     * position.
     */
    LinkedList<WashData> mList =new LinkedList<WashData>();

    public WashAdapter(Context context) {
        mInflater = LayoutInflater.from(context);    
    }
    public WashAdapter(Context context, int setKind) {
        mInflater = LayoutInflater.from(context);    
    }
    /**
     * Maps a list position to the record's _ID; a position at or past getCount makes
     * LinkedList.get throw IndexOutOfBoundsException.
     */
    public int getId(int pos){
    	
    	return mList.get(pos).id;
    }
    /**
     * Clears mList before querying, so each call replaces the list rather than adding to it; for
     * example, Idx 0 loads every row and Idx 7 loads only rows with _id 7.
     */
    public void getData(Context mContext,int Idx){
    	if(mList!=null)mList.clear();
    	SQLiteDatabase sq = Utilis.getDB(mContext);
    	Cursor cursor=null;
    	if(Idx>0)cursor=sq.rawQuery("select * from qc_wash where _id="+Idx,null);
    	else cursor=sq.rawQuery("select * from qc_wash",null);
    	if(cursor!=null){
    	    try {
    	    	if(cursor.getCount()>0){
    	    		cursor.moveToFirst();
    	    		// The cursor is placed on the first row above, and each pass moves one row
    	    		// forward, so the loop visits each row exactly once.
    	    		for(int i=0;i<cursor.getCount();i++){
    	    			WashData ord = new WashData();    	    			
    	    			ord.id=cursor.getInt(cursor.getColumnIndex("_ID"));    	    			
    	    			String draw_name  = cursor.getString(cursor.getColumnIndex("WASH10"));
    					// Blank columns are skipped, so pictures pack to the front; for example,
    					// WASH10 and WASH30 set with WASH20 empty gives two names, shown in slots
    					// 1 and 2.
    					if(draw_name!=null && draw_name.length()>0)ord.mPics.add(draw_name);
    					draw_name  = cursor.getString(cursor.getColumnIndex("WASH20"));
    					if(draw_name!=null && draw_name.length()>0)ord.mPics.add(draw_name);
    					draw_name  = cursor.getString(cursor.getColumnIndex("WASH30"));
    					if(draw_name!=null && draw_name.length()>0)ord.mPics.add(draw_name);
    					draw_name  = cursor.getString(cursor.getColumnIndex("WASH40"));
    					if(draw_name!=null && draw_name.length()>0)ord.mPics.add(draw_name);
    					draw_name  = cursor.getString(cursor.getColumnIndex("WASH50"));
    					if(draw_name!=null && draw_name.length()>0)ord.mPics.add(draw_name);
    					draw_name  = cursor.getString(cursor.getColumnIndex("WASH60"));
    					if(draw_name!=null && draw_name.length()>0)ord.mPics.add(draw_name);
    					mList.add(ord);
    	    			cursor.moveToNext();
    	    		}
    	    	}
    		} catch (Exception e) {
    		    // Rows read before an exception stay in mList; the rest are lost.
    		    e.printStackTrace();
    		} finally {
    			// The finally block closes the cursor whether or not the loop fails.
    			cursor.close();
    		}  
    	}
    	sq.close();
    }
    public static class WashData{
    	public int id;
    	public ArrayList<String> mPics = new ArrayList<String>();
    }
 
 
    public int getCount() {
        return mList.size();
    }
 
    /**
     * Returns the position itself, not the WashData; getItemId does the same.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its six ImageViews are looked
        // up once and kept in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_washing, null);
			
            holder = new ViewHolder();
            holder.image1  = (ImageView)convertView.findViewById(R.id.img_1);
            holder.image2  = (ImageView)convertView.findViewById(R.id.img_2);
            holder.image3  = (ImageView)convertView.findViewById(R.id.img_3);
            holder.image4 = (ImageView)convertView.findViewById(R.id.img_4);
            holder.image5 = (ImageView)convertView.findViewById(R.id.img_5);
            holder.image6 = (ImageView)convertView.findViewById(R.id.img_6);
            convertView.setTag(holder);
        } 
        else {
            holder = (ViewHolder) convertView.getTag();
        } 
        // All slots are hidden first because a recycled view may still show more pictures from the
        // row it last held.
        holder.image1.setVisibility(View.INVISIBLE);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.image3.setVisibility(View.INVISIBLE);
        holder.image4.setVisibility(View.INVISIBLE);
        holder.image5.setVisibility(View.INVISIBLE);
        holder.image6.setVisibility(View.INVISIBLE);
        WashData data = mList.get(position);
        
        // fall through: show as many image slots as there are pictures
        switch(data.mPics.size()){
        // For example, three pictures enter at case 3 and reveal image3, image2 and image1; zero
        // pictures match no case and leave all hidden.
        case 6:
        	holder.image6.setVisibility(View.VISIBLE);
        case 5:
        	holder.image5.setVisibility(View.VISIBLE);
        case 4:
        	holder.image4.setVisibility(View.VISIBLE);
        case 3:
        	holder.image3.setVisibility(View.VISIBLE);
        case 2:
        	holder.image2.setVisibility(View.VISIBLE);
        case 1:
        	holder.image1.setVisibility(View.VISIBLE);
        	break;
        }
        // Picture i goes to slot i+1, and each bitmap is loaded again on every bind, on the thread
        // that calls getView.
        for(int i=0;i<data.mPics.size();i++){
        	String pic_name = data.mPics.get(i);
        	switch(i){
        	case 0:
        		holder.image1.setImageBitmap(Utilis.getLimitBitmap(pic_name,200,45));
        		break;
        	case 1:
        		holder.image2.setImageBitmap(Utilis.getLimitBitmap(pic_name,200,45));
        		break;
        	case 2:
        		holder.image3.setImageBitmap(Utilis.getLimitBitmap(pic_name,200,45));
        		break;
        	case 3:
        		holder.image4.setImageBitmap(Utilis.getLimitBitmap(pic_name,200,45));
        		break;
        	case 4:
        		holder.image5.setImageBitmap(Utilis.getLimitBitmap(pic_name,200,45));
        		break;
        	case 5:
        		holder.image6.setImageBitmap(Utilis.getLimitBitmap(pic_name,200,45));
        		break;
        	}
        }
        return convertView;
    }   
 
    private  class ViewHolder {  
        ImageView image1,image2,image3,image4,image5,image6; 
    }
    /**
     * Checks the names in order 1 to 6, and the first substring match wins; a name matching none
     * falls back to index 0, the first icon.
     */
    private int getImageIndex(String drawname) {
        int index = 0;
        
        if ( drawname.indexOf("img_wash_1") >= 0 ) {
            index = 0;
        }
        else if ( drawname.indexOf("img_wash_2") >= 0 ) {
            index = 1;
        }
        else if ( drawname.indexOf("img_wash_3") >= 0 ) {
            index = 2;
        }

        else if ( drawname.indexOf("img_wash_4") >= 0 ) {
            index = 3;
        }
        else if ( drawname.indexOf("img_wash_5") >= 0 ) {
            index = 4;
        }

        else if ( drawname.indexOf("img_wash_6") >= 0 ) {
            index = 5;
        }
        return mIcon[index];
    }
}
