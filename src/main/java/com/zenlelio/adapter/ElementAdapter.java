/*
 * Loads rows of qc_quality, either one row by _id or the whole table, and shows up to six
 * element-name and percentage pairs per row in a list_elements view. getData turns each row's six
 * QUAn0/QUAn1 column pairs into two parallel lists inside an ElementData. It keeps only the pairs
 * whose name is non-empty, so the kept pairs are packed to the front. getView blanks all twelve
 * TextViews of a possibly recycled row, then fills the slots from those lists in order. getData
 * must be called before the list is shown, since getCount and getView read mList.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class ElementAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	
	private LinkedList<ElementData> mList = new LinkedList<ElementData>();
	
	/**
	 * elements and percentages are appended together, so index i of one always pairs with index i
	 * of the other. getData adds at most six entries, one per column pair.
	 */
	public static class ElementData
	{
		public int id;
		
		public ArrayList<String> elements = new  ArrayList<String>();
		
		public ArrayList<String> percentages = new  ArrayList<String>();
	}

	public ElementAdapter(Context context)
	{		
		mInflater = LayoutInflater.from(context);
	}
	
	public ElementAdapter(Context context, int count)
	{
		mInflater = LayoutInflater.from(context);
	}
	
	public void getData(Context context, int id)
    {	
		// Clearing first makes each call replace the previous contents instead of appending to
		// them.
		if(mList != null)
		  mList.clear();
    	
    	SQLiteDatabase db = Utilis.getDB(context);
    	Cursor cur = null;
    	// A positive id limits the query to that one row, concatenated into the SQL. Zero or a
    	// negative id loads every row.
    	if(id > 0)
    	  cur = db.rawQuery("select * from qc_quality where _id=" + id,null);
    	else
    	  cur = db.rawQuery("select * from qc_quality",null);
    	
    	if (cur != null)
        {
            try 
            {
            	if(cur.getCount() > 0)
                {
            		cur.moveToFirst();
            		for (int i = 0; i < cur.getCount(); i++) 
                    {
            			ElementData data = new ElementData();
            			data.id = cur.getInt(cur.getColumnIndex("_ID"));
						// Each QUAn0 name column pairs with the QUAn1 percentage column. A null or
						// empty name skips the pair, so a row with QUA10 empty and QUA20 "A"
						// stores "A" at index 0, and getView shows it in the first slot.
						String strName = cur.getString(cur.getColumnIndex("QUA10"));
						if(strName != null && strName.length() > 0)
						{
						    data.elements.add(strName);
						    data.percentages.add(cur.getString(cur.getColumnIndex("QUA11")));
						}
						strName = cur.getString(cur.getColumnIndex("QUA20"));
						if(strName != null && strName.length() > 0)
						{
						    data.elements.add(strName);
						    data.percentages.add(cur.getString(cur.getColumnIndex("QUA21")));
						}
						strName = cur.getString(cur.getColumnIndex("QUA30"));
						if(strName != null && strName.length() > 0)
						{
						    data.elements.add(strName);
						    data.percentages.add(cur.getString(cur.getColumnIndex("QUA31")));
						}
						strName = cur.getString(cur.getColumnIndex("QUA40"));
						if(strName != null && strName.length() > 0)
						{
						    data.elements.add(strName);
						    data.percentages.add(cur.getString(cur.getColumnIndex("QUA41")));
						}
						strName = cur.getString(cur.getColumnIndex("QUA50"));
						if(strName != null && strName.length() > 0)
						{
						    data.elements.add(strName);
						    data.percentages.add(cur.getString(cur.getColumnIndex("QUA51")));
						}
						strName = cur.getString(cur.getColumnIndex("QUA60"));
						if(strName != null && strName.length() > 0)
						{
						    data.elements.add(strName);
						    data.percentages.add(cur.getString(cur.getColumnIndex("QUA61")));
						}
						
					    mList.add(data);
					    // Advancing at the end of each pass moves to the next row. Without it,
					    // every entry would repeat the first row.
					    cur.moveToNext();
					}
                }
            }
            catch (Exception ex)
            {
            	// The stack trace is printed and the loop stops. Rows already added stay in mList,
            	// and the cursor is closed in the finally block.
            	ex.printStackTrace();
            }
            finally
            {
            	cur.close();
            }
        }
    	db.close();
    }
	
	/**
	 * Reads from mList directly, so a position outside the loaded rows throws
	 * IndexOutOfBoundsException.
	 */
	public int getId(int pos)
	{
		ElementData data = mList.get(pos);
		return data.id;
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
        if (convertView == null) 
        {
        	convertView = mInflater.inflate(R.layout.list_elements, null);
        	holder = new ViewHolder();
 	        holder.textName1= (TextView) convertView.findViewById(R.id.text_elem1);
 	        holder.textName2= (TextView) convertView.findViewById(R.id.text_elem2);
 	        holder.textName3= (TextView) convertView.findViewById(R.id.text_elem3); 	       
 	        holder.textName4= (TextView) convertView.findViewById(R.id.text_elem4);
 	        holder.textName5= (TextView) convertView.findViewById(R.id.text_elem5);
 	        holder.textName6= (TextView) convertView.findViewById(R.id.text_elem6);
 	        
 	        holder.textNumber1= (TextView) convertView.findViewById(R.id.text_perc1);
 	        holder.textNumber2= (TextView) convertView.findViewById(R.id.text_perc2);
 	        holder.textNumber3= (TextView) convertView.findViewById(R.id.text_perc3);
 	        holder.textNumber4= (TextView) convertView.findViewById(R.id.text_perc4);
 	        holder.textNumber5= (TextView) convertView.findViewById(R.id.text_perc5);
 	        holder.textNumber6= (TextView) convertView.findViewById(R.id.text_perc6);

 	        convertView.setTag(holder);
           } 
        else 
           {
		     holder = (ViewHolder) convertView.getTag();
           }
        
        // Recycled views still hold the previous row's text, so every slot is blanked before
        // filling. Otherwise a row with fewer elements would show leftovers from an earlier row.
        holder.textName1.setText("");
	    holder.textName2.setText("");
	    holder.textName3.setText("");
	    holder.textName4.setText("");
	    holder.textName5.setText("");
	    holder.textName6.setText("");
	    
	    holder.textNumber1.setText("");
	    holder.textNumber2.setText("");
	    holder.textNumber3.setText("");
	    holder.textNumber4.setText("");
	    holder.textNumber5.setText("");
	    holder.textNumber6.setText("");
	     
	    ElementData data = mList.get(position);
		// Index i selects the slot, and each percentage gets a "%" suffix, so "12.5" shows as
		// "12.5%". The default branch is not reached, because getData stores at most six pairs.
		for(int i=0;i < data.elements.size();i++)
		{
			switch(i)
			{
				case 0:
				    holder.textName1.setText(data.elements.get(i));
				    holder.textNumber1.setText(data.percentages.get(i) + "%");
				    break;
				case 1:
				    holder.textName2.setText(data.elements.get(i));
				    holder.textNumber2.setText(data.percentages.get(i) + "%");
				    break;
				case 2:
				    holder.textName3.setText(data.elements.get(i));
				    holder.textNumber3.setText(data.percentages.get(i) + "%");
				    break;
				case 3:
				    holder.textName4.setText(data.elements.get(i));
				    holder.textNumber4.setText(data.percentages.get(i) + "%");
				    break;
				case 4:
				    holder.textName5.setText(data.elements.get(i));
				    holder.textNumber5.setText(data.percentages.get(i) + "%");
				    break;
				case 5:
				    holder.textName6.setText(data.elements.get(i));
				    holder.textNumber6.setText(data.percentages.get(i) + "%");
				    break;
				default:
				    break;
			}
		}
	    
		return convertView;
	}
	
	private class ViewHolder
	{
		/** 名稱 1 - 6 */
	    TextView textName1;	
	    TextView textName2;
	    TextView textName3;
	    TextView textName4;
	    TextView textName5;
	    TextView textName6;
	    
	    /** 使用比例 1 - 6 */
	    TextView textNumber1;	
	    TextView textNumber2;
	    TextView textNumber3;
	    TextView textNumber4;
	    TextView textNumber5;
	    TextView textNumber6;
	  }
}
