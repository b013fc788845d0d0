/*
 * Binds a caller-supplied list of string-keyed maps to rows inflated from cust_adapter, showing
 * six text values and two images per row. The constructor copies the key array and the view-id
 * array, and getView pairs them by index. Keys 0–5 fill views 0–5 as text, key 8 feeds the image
 * at view 6, and key 7 feeds the image at view 7. The list itself is kept by reference, so changes
 * the caller makes to it show on the next getView.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.HashMap;
import java.util.List;

/**
 *	定義自己的Adapter類，繼承自BaseAdapter 。
 */
public class MyAdapter1 extends BaseAdapter{
	private Context context = null;				// SimpleAdapter執行时的上下文
	private LayoutInflater inflater = null;	// 用于载入列表中的布局
	private List<HashMap<String, Object>> list = null;	// ListView的设定参数
	private String[] keyString = null;		// map的keystring 
	/**
	 * Scratch holder for the value just read in getView; each use overwrites it first, so it
	 * carries nothing between calls.
	 */
	private String itemString = null;
	private int[] idValue = null;					// id-value
	
	/**	Adapter建构子，以下是参数说明
	 * 	usage：Adapter usg = new Adapter(context,list,arrString,arrId)
	 * @param context：SimpleAdapter执行时的上下文。
	 * @param list：需要绑定到界面上的数据对应的List对象。
	 * @param from：数据map中的Key值。
	 * @param to：ListView中进行配置的TextView、Image等的ID值。
	 */
	public MyAdapter1(Context context,List<HashMap<String, Object>> list,String from[],
			int to[]){
		this.context = context;
		this.list = list;
		// Copies are taken so later edits to the caller's arrays do not change which keys and
		// views are used. from needs at least nine entries and to at least eight, since getView
		// reads keyString[8] and idValue[7].
		keyString = new String[from.length];
		idValue = new int[to.length];
		System.arraycopy(from, 0, this.keyString, 0, from.length);
		System.arraycopy(to, 0, this.idValue, 0, to.length);
		this.inflater = LayoutInflater.from(context);
	}
	
	
	/**
	 *	baseadapter memthod	
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int value) {
		// Always 0, so row ids carry no meaning for this adapter.
		return 0;
	}

	/**
	 *	自定义viewHolder，防止控件的多次查找以提高系统效能。 
	 */
	public class ViewHolder1 {
		public TextView tv = null;
		public TextView tv2 = null;
		
		public TextView tv5 = null;
		public TextView tv6 = null;
		public TextView tv7 = null;
		public TextView tv1 = null;
		
		public ImageView iv1 = null;
		public ImageView iv2 = null;
	}
	
	/**
	 *	覆写BaseAdapter的getView方法，返回给定位置要顯示的View。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		 MyAdapter1.ViewHolder1 viewHolder = null;
		
		// 每次都重新建立viewHolder並查找控件
		if (viewHolder == null) {
			viewHolder = new ViewHolder1();
			if (convertView == null)
				convertView = inflater.inflate(R.layout.cust_adapter, null);
			viewHolder.tv = (TextView) convertView.findViewById(idValue[0]);
			
			viewHolder.tv2 = (TextView) convertView.findViewById(idValue[1]);
			
			
			viewHolder.tv5 = (TextView) convertView.findViewById(idValue[2]);
			viewHolder.tv6 = (TextView) convertView.findViewById(idValue[3]);
			viewHolder.tv7 = (TextView) convertView.findViewById(idValue[4]);
			viewHolder.tv1 = (TextView) convertView.findViewById(idValue[5]);
			viewHolder.iv1 = (ImageView) convertView.findViewById(idValue[6]);
			viewHolder.iv2 = (ImageView) convertView.findViewById(idValue[7]);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyAdapter1.ViewHolder1) convertView.getTag();
		}

		// 设置ListView中的参数值
		HashMap<String, Object> item = list.get(position);

		if (item != null) {
			// Each value is cast to String, so an entry of another type under these keys throws
			// ClassCastException. A missing key gives null, which setText shows as empty text.
			itemString = (String) item.get(keyString[0]);
			
			viewHolder.tv.setText(itemString);
			
			itemString = (String) item.get(keyString[1]);
			viewHolder.tv2.setText(itemString);
			
			itemString = (String) item.get(keyString[2]);
			viewHolder.tv5.setText(itemString);
			
			
			itemString = (String) item.get(keyString[3]);
			viewHolder.tv6.setText(itemString);
			
			
			itemString = (String) item.get(keyString[4]);
			viewHolder.tv7.setText(itemString);
			
			itemString = (String) item.get(keyString[5]);
			viewHolder.tv1.setText(itemString);
			
			itemString = (String) item.get(keyString[8]); //-img
			// A non-empty value without "drawable/" is passed to getLimitBitmap with limits 80 and
			// 80. One containing "drawable/" is looked up as a resource, and an empty or null
			// value shows m053. If getLimitBitmap returns null, the image is left unchanged.
			if(itemString !=null  && itemString.length()>0 ){
				if(itemString.indexOf("drawable/")<0){
					Bitmap bmp = Utilis.getLimitBitmap( itemString, 80, 80);
					if(bmp !=null)
						viewHolder.iv1.setImageBitmap(bmp);
				}else{
					viewHolder.iv1.setImageDrawable(  Utilis.getResourceImage(context, itemString));
				}
			}else{
				viewHolder.iv1.setImageResource(R.drawable.m053);
			}	
			
			itemString = (String) item.get(keyString[7]); //-img
			if(itemString !=null  && itemString.length()>0 ){
				if(itemString.indexOf("drawable/")<0){
					// This follows the same rule as the first image, but the smaller image passes
					// limits of 30 and 30.
					Bitmap bmp = Utilis.getLimitBitmap( itemString, 30, 30);
					if(bmp !=null)
						viewHolder.iv2.setImageBitmap(bmp);
				}else{
					viewHolder.iv2.setImageDrawable( Utilis.getResourceImage(context, itemString));
				}
			}else{
				viewHolder.iv2.setImageResource(R.drawable.m053);
			}								
					
		}
		return convertView;
	}	

}
