package com.zenlelio.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelio.adapter.TableAdapter;
import com.fenrero.main.R;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class QpandnF extends Activity{
	
	String goodO = "";            
	String goodOName = "";         
	String goodOPic = "";       
	
	String bankn = deptStr[0] + deptStr[1];
	
	
	int nDept = 1;
	int nTradetype = 5;
	int nPandnK = 0;
	int nDiscount = 100;
	
	
	
	int nID = 0;         
      
	int nState = 0;            
	
	int nPrice = 0;            
	int nAcost = 0;            
	int nAstk = 0;             
	int nAimn = 0;             
	int nAstn = 0;             
	int nAadn = 0;        
              
	int nLstk = 0;        
	
	HashMap<Integer,Integer> mCountRow = new HashMap<Integer,Integer>();       
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();      

	
	
	
	String Ldate = "2012-03-14";    
	
	String Ddate = null;               
	
	String mWho = null;   
	
	/**
	 * Writes one record to qpandn. With nfindF 0 a new row is inserted; otherwise the matching
	 * rows are updated with the current counts and amounts.
	 */
	private void bufSave(final Context context, SQLiteDatabase mdb,String buf,int nfindF){             
		int nnID;
		ContentValues valueI = new ContentValues();
		if (nfindF == 0){
			valueI.put("PNDNFKIND", "" + nDept);
			valueI.put("PNDNPKIND", "" + nTradetype);
			valueI.put("PNDNCKIND", "" + nPandnK);
			valueI.put("PNDNSTATE", 0);
			
			
			// Rows without stock (nAstk zero or below) are stored under nID + 50000, so for nID 7
			// the stored ID is 50007.
			if(nAstk > 0){
			  valueI.put("ID", nID);   
			}else{
			  nnID = nID + 50000;
			  valueI.put("ID", nnID);
			}			
			valueI.put("USER", mWho);
			valueI.put("USERNAME", ((Button) findViewById(R.id.btn_pndnname)).getText().toString());
			valueI.put("PNDNBDAY", Ldate);
			valueI.put("PNDNADAY", Ddate);
			valueI.put("GOODSNO", goodO);
			valueI.put("GOODSNAME", goodOName);
			valueI.put("PIC", goodOPic);
			valueI.put("UNITPRICE", nPrice);
			valueI.put("DISCOUNT", nDiscount);
			valueI.put("ACOST", nAcost);
			valueI.put("DATA", buf);
			valueI.put("DATA0", "");
			valueI.put("PNDNDD", "");
			valueI.put("DEPTSNO", "FORMNO");
			valueI.put("PARTSNO", "");
			valueI.put("LASTSTKN", 0);
			valueI.put("LASTSTKM", 0);
			// For nDept 1 the incoming count is reduced by nAadn; other departments store nAimn as
			// is.
			if (nDept == 1) {
				valueI.put("AINN", nAimn - nAadn);     
				// Amounts are count * price * discount / 100 in int arithmetic, so the fraction is
				// dropped: 3 * 250 * 85 / 100 = 637.
				valueI.put("AINM", (nAimn - nAadn) * nPrice * nDiscount / 100);                     
			} else {
				valueI.put("AINN", nAimn);
				valueI.put("AINM", nAimn * nPrice * nDiscount / 100);       
			}
			valueI.put("ASTN", nAstn);
			valueI.put("ASTM", nAstn * nPrice * nDiscount / 100);
			valueI.put("ASTKN", nAstk);
			valueI.put("ASTKM", nAstk * nPrice * nDiscount / 100);
			valueI.put("APANN", 0);                        
			valueI.put("APANM", 0);                       
			// The difference columns are the negated stock values, so they stay consistent with
			// ASTKN and ASTKM.
			valueI.put("ADEFN", nAstk * -1);                          
			valueI.put("ADEFM", nAstk * -1 * nPrice * nDiscount / 100);      
			valueI.put("APIN", 0);             
			
			valueI.put("SDT", "");
			valueI.put("BANKNAME", bankn);
			valueI.put("TR", "Y0");
			mdb.insert("qpandn", null, valueI);			
		}else{
			// Only int values are concatenated into this SQL; the text values go in as bound
			// parameters.
			StringBuffer SQLTXT = new StringBuffer();
			SQLTXT.append("update qpandn set DATA=?,");        
			if (nDept == 1) {
				SQLTXT.append("AINN=" + (nAimn - nAadn) + ",");  
				SQLTXT.append("AINM=" + (nAimn - nAadn) * nPrice * nDiscount / 100 + ",");                      
			} else {
				SQLTXT.append("AINN=" + nAimn + ",");
				SQLTXT.append("AINM=" + nAimn * nPrice * nDiscount / 100 + ",");        
			}
			
			SQLTXT.append("ASTN=" + nAstn + ",");
			SQLTXT.append("ASTM=" + nAstn * nPrice * nDiscount / 100 + ",");
			// Unlike the insert branch, the stock written here is nAstk plus nLstk, and the
			// difference columns below are derived from that same sum.
			SQLTXT.append("ASTKN=" + (nAstk + nLstk) + ",");
			SQLTXT.append("ASTKM=" + (nAstk + nLstk) * nPrice * nDiscount / 100 + ",");
			
			SQLTXT.append("ADEFN=" + (nAstk + nLstk) * -1 + ",");                         
			SQLTXT.append("ADEFM=" + (nAstk + nLstk) * -1 * nPrice * nDiscount / 100 + ","); 
			SQLTXT.append("APIN=" + 0);										

			// Only rows with an ID above 10 that match user, date and goods number are changed; if
			// none match, nothing is written.
			SQLTXT.append(" where ID>" + 10 + " and USER=? and PNDNADAY=? and GOODSNO=?");
			
			// text values are bound as parameters; String.valueOf keeps the former "null" text for null values
			mdb.execSQL(SQLTXT.toString(), new Object[] { String.valueOf(buf), String.valueOf(mWho),
				String.valueOf(Ddate), String.valueOf(goodO) });
		}			
	}

	/**
	 * Builds one table row of text cells. Row position 0 is drawn in gray and gets no column
	 * colouring.
	 */
	public class TableRowView extends LinearLayout {
		
		public TableRowView(Context context, TableAdapter.TableRow tableRow,int position) {
			super(context);
			
			setOrientation(LinearLayout.HORIZONTAL);

			for (int i = 0; i < tableRow.getSize(); i++) {
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);

				LayoutParams layoutParams =  new LayoutParams (tableCell.width, tableCell.height);
				// The right and bottom margins of 1 let the black row background show through as
				// grid lines.
				layoutParams.setMargins(0, 0, 1, 1);
				
			
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
															
				// mCountRow gives the base key of this row in mCountCell, and cell i is read at
				// base + i; a missing row or cell shows "X".
				if (mCountRow.containsKey(position)){
					int key = mCountRow.get(position); 
					if (mCountCell.containsKey(key+i)){
						textCell.setText(String.valueOf(mCountCell.get(key+i)));
					}else{
						textCell.setText("X");
					}					
				}else{
					textCell.setText("X");	
				}								
				// The id position * 100 + i stays unique only while a row has fewer than 100
				// cells.
				textCell.setId(position * 100 + i);	
				// In state 2 the cells get no click or long-click handlers.
				if (nState != 2) {
					textCell.setOnClickListener(new Clickable(position, i));
					textCell.setOnLongClickListener(new ClickableLong(position, i));
				}
				textCell.setTextColor(Color.BLACK);
			
				
				// Data rows colour columns 2 to 7 by column; any later column keeps the white set
				// above.
				if (position > 0 && i >= 2) {
						
					switch (i) {
					case 2:
						textCell.setBackgroundResource(R.drawable.keypad_orange);						
						break;
					case 3:
						textCell.setBackgroundColor(Color.WHITE);						
						break;
					case 4:
						textCell.setBackgroundResource(R.drawable.keypad_yellow);
						break;
					case 5:
						textCell.setBackgroundResource(R.drawable.keypad_green);
						break;
					case 6:
						textCell.setBackgroundResource(R.drawable.keypad_blue2);
						break;
					case 7:
						textCell.setBackgroundResource(R.drawable.keypad_orange);
						break;
					}
					
				} else {
					
					if (position > 0 && i==0){						
						int getCol=Color.rgb(160, 160, 160);
						
						// Column 0 stays gray for the text "01"; any other text takes its colour
						// from ColorGetnumber.
						if (!textCell.getText().toString().equalsIgnoreCase("01")){
							getCol = ColorGetnumber(QpandnF.this,textCell.getText().toString());
						}
						textCell.setBackgroundColor(getCol);						
					}else{
						textCell.setBackgroundColor(Color.rgb(208, 208, 208));
					}						
				}

				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);			
		}		
	}
	
	/**
	 * Lists RepDataPan entries, reusing inflated rows through the ViewHolder kept in the view tag.
	 */
	private class ReportAdapter extends BaseAdapter {

		class ViewHolder 
		{ 
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textName;
			TextView textCountry;
			TextView textMoney;
			TextView textCompany;
			TextView textNumber;
			TextView textImpo;
		}

		private LayoutInflater mInflater;
		public LinkedList<RepDataPan> mList;
		public ReportAdapter(Context context) {
			this.mList = new LinkedList<RepDataPan>(); 
			mInflater = LayoutInflater.from(context);
		}
		
        public RepDataPan getData(int Position) { 
			return mList.get(Position);
        } 
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		

		@Override 
	    public View getView(int position, View convertView, ViewGroup parent) { 
	        RepDataPan data = mList.get(position); 
	        ViewHolder holder = null; 
	
	        if (convertView == null) 
	        { 
	            convertView = mInflater.inflate(R.layout.list_posh, null); 
	
	            holder = new ViewHolder(); 
	            holder.imageItem = (ImageView)convertView.findViewById(R.id.img_ppic); 
	            
	            // The green background is applied only when a view is first inflated; a recycled
	            // view keeps the background it already has.
	            if (data.iGoods.length() > 0){
	            	 TextView textGoodsNo = (TextView)convertView.findViewById(R.id.text_pgoodsno);
	            	  textGoodsNo.setBackgroundColor(Color.GREEN);
	            }
	           
	            holder.textGoodsNo = (TextView)convertView.findViewById(R.id.text_pgoodsno);
	            holder.textImpo = (TextView)convertView.findViewById(R.id.text_pimpo); 
	            holder.textName = (TextView)convertView.findViewById(R.id.text_pname);

	            holder.textMoney = (TextView)convertView.findViewById(R.id.text_pmoney); 
	            holder.textNumber = (TextView)convertView.findViewById(R.id.text_pnumber);
	            holder.textCountry = (TextView)convertView.findViewById(R.id.text_pcountry); 
	            holder.textCompany = (TextView)convertView.findViewById(R.id.text_pcompany); 
	            convertView.setTag(holder); 
	        } 
	        else 
	        { 
	            holder = (ViewHolder)convertView.getTag(); 
	        } 
	        
	        DecimalFormat df = new DecimalFormat("0.00");   
	         
	        holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(data.iPic,80, 80)); 
	        
	          
	        holder.textGoodsNo.setText(data.iGoods);
	        holder.textName.setText(data.iName); 
	        holder.textCountry.setText(data.iCountry);
	        holder.textCompany.setText(data.iCompany); 
	        holder.textMoney.setText(data.iMoney); 
	        holder.textNumber.setText(data.iNumber);
	        holder.textImpo.setText(data.iImpo);
	       
	        return convertView; 
		}

	}

	
    public class RepDataPan 
    { 
    	public String iFormno;
    	public String iFormdate;
    	
    	public String iGoods;
    	public String iName; 
    	public String iPic; 
    	public String iMoney; 
    	public String iNumber;
    	public String iCountry;
    	public String iCompany;
    	public String iImpo;
    	public String iUnit2;     
    	public int    iSort;
    
    } 
}
