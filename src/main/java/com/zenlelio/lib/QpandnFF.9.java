package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelio.adapter.TableAdapter;
import com.fenrero.main.R;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Activity whose table rows read their cell texts from mCountRow and mCountCell, which must be
 * filled before a TableRowView is built.
 */
public class QpandnFF extends Activity 
{
	HashMap <Integer, Integer> mCountRow = new HashMap<Integer,Integer>();  
	HashMap <Integer, String>  mCountCell = new HashMap<Integer,String>(); 
	
	/*
	 * 表格row view
	 * @param rowIndex 行index
	 */
	public class TableRowView extends LinearLayout {
		public TableRowView(Context context, TableAdapter.TableRow row, int rowIndex) 
		{
	        super(context);
	        setOrientation(LinearLayout.HORIZONTAL);
	 
	        for (int i = 0; i < row.getSize(); i++) 
	        {
	            TableAdapter.TableCell cell = row.getCellValue(i);
	 
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cell.width, cell.height);
	            // The 1px right and bottom gaps let the black row background from the end of the
	            // constructor show through as grid lines.
	            params.setMargins(0, 0, 1, 1);

	            TextView tv = new TextView(context);
	            tv.setLines(1);
	            tv.setGravity(Gravity.CENTER);
	            tv.setBackgroundColor(0xffffffff);
	            
	            boolean bf = false;
	            int rowid = 0;
	            // mCountRow gives a base key per row, and a cell's key is that base plus its
	            // column: base 20, column 3 reads key 23. A row or key that is absent shows "X".
	            if(mCountRow.containsKey(rowIndex))
	            {
	            	rowid = mCountRow.get(rowIndex);
	            	if(mCountCell.containsKey(rowid + i))
	            	{
	            		tv.setText(String.valueOf(mCountCell.get(rowid + i)));
	            		bf = true;
	            	}
	            }  
	            if(!bf) tv.setText("X");
	            
	            // The id stays unique only while rows have fewer than 100 cells: row 3, column 4
	            // gets 304.
	            tv.setId(rowIndex*100 + i);
	            tv.setOnClickListener(new Clickable(rowIndex, i));
	            tv.setOnLongClickListener(new ClickableLong(rowIndex, i));
	            tv.setTextColor(0xff000000);
	
	            // Row 0 and columns 0 and 1 fall to the else branch. Columns beyond 7 match no
	            // case and keep the white set above.
	            if(rowIndex>0&&i>=2)
	            {
		            switch(i)
		            {
		            case 2:
		            	tv.setBackgroundResource(R.drawable.keypad_orange);
		            	break;
		            case 3:
		            	tv.setBackgroundColor(0xffffffff);
		            	break;
		            case 4:
		            	tv.setBackgroundResource(R.drawable.keypad_yellow);
		            	break;
		            case 5:
		            	tv.setBackgroundResource(R.drawable.keypad_green);
		            	break;
		            case 6:
		            	tv.setBackgroundResource(R.drawable.keypad_blue2);
		            	break;
		            case 7:
		            	tv.setBackgroundResource(R.drawable.keypad_orange);
		            	break;
		            } 
	            }
	            else
	            {  
	            	// The first column of data rows is coloured by ColorGetnumber from its own
	            	// text, except "01", which keeps the grey 160 shade.
	            	if(rowIndex>0&&i==0)
	            	{
		            	int argb = Color.rgb(160, 160, 160);
		            	if(tv.getText().toString().equalsIgnoreCase("01"))
		            	{
		            		
		            	}
		            	else
		            	{
		            		argb = QpandnFF.this.ColorGetnumber(QpandnFF.this, tv.getText().toString());
		            	}
		            	tv.setBackgroundColor(argb);
	            	}
	            	else
	            	tv.setBackgroundColor(Color.rgb(208, 208, 208));
	            }
	            
	            addView(tv, params); 
	            
	        }
	 
	        setBackgroundColor(0xff000000);
	    }
	}   
	
	
	public class RepData
	{
		public String iUnit2;
		public String iPic;
		
		public String iNumber;
		public String iCountry;
		public String iCompany;
		public String iName; 
		public String iMoney;
		public String iImpo;
		public String iFormdate;
		public String iGoods; 
		public int iSort;
	} 
	
	private class ReportAdapter extends BaseAdapter
	{
		
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;

		
		public ReportAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public RepData getData(int index)
		{
			return mList.get(index);
		}
		
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every item reports id 0.
			return 0;
		}

		private class ViewHolder
		{
			ImageView imageItem;
			 
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textMoney;
			TextView textNumber;
			TextView textCountry;
			TextView textCompany;
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RepData entity = mList.get(position);
			ViewHolder holder;
			// Child views are looked up only when a row view is first inflated. Recycled views
			// reuse the holder kept in the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder(); 
				
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				
				if(entity.iGoods.length()>0) ((TextView)convertView.findViewById(R.id.text_pgoodsno)).setBackgroundColor(0xff00ff00);
				
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			new DecimalFormat("0.00");
			
			// The picture is loaded with an 80 by 80 limit.
			holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(entity.iPic, 80, 80));
			holder.textGoodsNo.setText(entity.iGoods);
			holder.textName.setText(entity.iName);
			holder.textCountry.setText(entity.iCountry);
			holder.textCompany.setText(entity.iCompany);
			holder.textMoney.setText(entity.iMoney);
			holder.textNumber.setText(entity.iNumber);
			holder.textImpo.setText(entity.iImpo);
			
			return convertView;
		}
	} 	 
}
