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

public class QRep_01 extends Activity {

	//=========================================================================
	//List 用

	   private class ReportAdapter extends BaseAdapter {
	       public LinkedList<RepData> mList = new LinkedList<RepData>();
	       private LayoutInflater mInflater;

	  	   public ReportAdapter(Context context) {
	          mInflater = LayoutInflater.from(context);
	       }
	  	   public RepData getData(int Position){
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
	           // Every row reports id 0, so rows cannot be told apart by id.
	           return 0;
	       }
	    

	       @Override
	       public View getView(int position, View convertView, ViewGroup parent) {
	           ViewHolder holder;
	           if (convertView == null) {
	               // Each row view is inflated once and then reused. The holder stored in its tag
	               // avoids repeated findViewById calls.
	               convertView = mInflater.inflate(R.layout.list_posh, null);
	            
	               holder = new ViewHolder();
	               //項目夾件設定
	               holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
	               holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
	               holder.textImpo= (TextView) convertView.findViewById(R.id.text_pimpo);
	               holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
	               holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
	               holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
	               holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
	               holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
	            
	               convertView.setTag(holder);
	           } else {
	               holder = (ViewHolder) convertView.getTag();
	           }
	      
	           DecimalFormat df=new DecimalFormat("0.00");
	           //內容用
	           RepData uData = mList.get(position);
	           holder.imageItem.setImageBitmap(Utilis.getLimitBitmap(uData.iPic,80,80));
	           holder.textGoodsNo.setText(uData.iGoods);
	           holder.textName.setText(uData.iName);
	           holder.textCountry.setText(uData.iCountry);
	           holder.textCompany.setText(uData.iCompany);
	           holder.textMoney.setText(uData.iMoney);
	           holder.textNumber.setText(uData.iNumber);
	           holder.textImpo.setText(uData.iImpo);

	           return convertView;
	       }

	       private class ViewHolder {
	    	   ImageView imageItem;
	    	   TextView textGoodsNo;
	    	   TextView textImpo;
	           TextView textName;
	           TextView textMoney;
	           TextView textNumber;
	           TextView textCountry;
	           TextView textCompany;
	       }
	   }

	public class RepData{
		public int iSort;
		public String iPic;
		public String iGoods;
		public String iImpo;
		public String iName;
		public String iMoney;
		public String iNumber;
		public String iCountry;
		public String iCompany;
		public String iUnit2;
		public String iFormdate;
	}
	
	//=========================================================================

    public class TableRowView extends LinearLayout {
        public TableRowView(Context context, TableAdapter.TableRow tableRow , int imode , int position) {
            super(context);

            setOrientation(LinearLayout.HORIZONTAL);

            for (int i=0; i < tableRow.getSize(); i++) {
                TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
                
                LayoutParams layoutParams = new LayoutParams(tableCell.width, tableCell.height);
                // The right and bottom 1px margins expose the black row background set below,
                // which draws the grid lines between cells.
                layoutParams.setMargins(0, 0, 1, 1);
             
                TextView textCell = new TextView(context);
                
                textCell.setLines(1);
                textCell.setGravity(Gravity.CENTER);
                textCell.setBackgroundColor(Color.WHITE);
                
                // mCountRow gives each row a base key, and a cell's text is looked up at base plus
                // column index in mCountCell. A row or cell without an entry shows "X".
                if( mCountRow.containsKey(position))
                {
                	int key = mCountRow.get(position);
                   	if( mCountCell.containsKey(key+i))
                   	{
                   		
                   		textCell.setText(String.valueOf(mCountCell.get(key+i)) );
                   	}
                   	else
                   	{
                        textCell.setText("X"); //default
                   	}
                }
                else
                {
                	textCell.setText("X"); //default
                }
                
                // Cell ids are row position times 200 plus column, so they stay unique only while
                // a row has fewer than 200 cells; row 3, column 5 gets 605.
                textCell.setId(position*200+i);
                textCell.setTextColor(Color.BLACK);

              //背景設定
                if(position>=1 && i>=2)  //品名用
                {
                	// Data columns from index 2 cycle through three backgrounds: i=2 gives 4%3=1
                	// (yellow), i=3 gives green, i=4 gives 0 (blue2), then the cycle repeats.
                	if( (i+2)%3 == 1 ){
    					textCell.setBackgroundResource(R.drawable.keypad_yellow); }
    				else if( (i+2)%3 == 2 ){
    					textCell.setBackgroundResource(R.drawable.keypad_green); }
    				else if( (i+2)%3 == 0){
    					textCell.setBackgroundResource(R.drawable.keypad_blue2); }

                }
                else if(position>0 && i==0 && imode == 0 )  //業者用
                {
                	// The vendor cell's text is used to look up a ';'-separated color string, and
                	// its third field becomes the background. The string must have at least three
                	// fields.
                	String colorN =  DBUtil.ColorGetTxt(QRep_01.this, textCell.getText().toString() );
                	String[] colors = colorN.split(";");
                	textCell.setBackgroundColor( Utilis.toInt(colors[2]) );
                }
                else if(position == 0 && imode == 1 && i>1)     //S則部份
                {
                	String colorN =  DBUtil.ColorGetTxt(QRep_01.this, textCell.getText().toString() );
                	String[] colors = colorN.split(";");
                	
                	if( (i+1)%3 == 0 ){
	                    //品名與單位(全部標題)
	                    String tmpStr = textCell.getText().toString();
	                    colorN =  DBUtil.ColorGetTxt(QRep_01.this, textCell.getText().toString() );
	                    colors = colorN.split(";"); }
	                
                	//合計
                	if( (i+1)%3 == 2){
	                    textCell.setBackgroundResource(R.drawable.keypad_blue2); }
	                else{
	                	textCell.setBackgroundColor( Utilis.toInt(colors[2]) ); //title背景
	                }
                }
                else{
                	textCell.setBackgroundColor(Color.rgb( 208, 208, 208) ); //灰色
                }

                addView(textCell, layoutParams);
            }

            // This black shows through the cell margins as grid lines.
            setBackgroundColor(Color.BLACK);
        }
    }	
	//=========================================================================
	String mStartDay;
	String mEndDay;
	String mLimitDay;
	int WeiLa;
	//排序處整理用
	HashMap<Integer, Integer> mCountRow;
	HashMap<Integer,String> mCountCell;
	

	//選項
	public interface GroupMode {
        int TOP1 = 1;
        int TOP2 = 2;
        int TOP3 = 3;
        int TOP4 = 4;
        int TOP5 = 5;
        int TOP6 = 6;
        int TOP7 = 7;
        int TOP8 = 8;
        int TOP9 = 9;
    }
	/**
	 * The default is week mode (102). The codes used are 101 day, 102 week, 103 month, 104 year,
	 * 105 quarter and 108 custom.
	 */
	int mMode = 102;
	int mGroupMode;	
	ReportAdapter mAdapter = null;
    class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			// Vibrates on every click, including exit.
			Utilis.runVibrate(QRep_01.this);
			
			switch(id)
			{
			case R.id.btn_btn0: //日
				mMode = 101;
				chkMode();
				break;
			case R.id.btn_btn1: //週
				mMode = 102;
				chkMode();
				break;
			case R.id.btn_btn2: //月
				mMode = 103;
				chkMode();
				break;
			case R.id.btn_btn3: //年
				mMode = 104;
				chkMode();
				break;
			case R.id.btn_btn4: //自訂
				mMode = 108;
				 chkMode();
				break;
			case R.id.btn_exit:
				finish();
				break;
			case R.id.btn_prev_date:  //往前
				 switch(mMode){ //判斷現在的mMode 決定切換間距
                 case 101: //日
                	 mStartDay = DateUtil.addDate(mStartDay, -1 );
                	 // In day mode the range is a single day, so end always equals start.
                	 mEndDay = mStartDay;
	                 
                	 //不可早於限制日
                	 if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
                     {
                     	mStartDay = mLimitDay;
                     	mEndDay = mStartDay;
                     }
                	 break;
                 case 102: //週
                	 mStartDay = DateUtil.addDate(mStartDay, -7 );
                	 mEndDay = DateUtil.addDate(mEndDay, -7 );
                     
                	 //不可早於限制日
        	         if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
        	         {
        	         	mStartDay = mLimitDay;
        	         	mEndDay = DateUtil.addDate(mStartDay, 7 );
        	         }
                	 break;
                 case 103: //月
                	 mStartDay = DateUtil.addMonth(mStartDay, -1, true );
                	 // The end is taken from the new start, so the range is always one month from
                	 // start, whatever mEndDay was before.
                	 mEndDay = DateUtil.addMonth(mStartDay, 1 );
                     
                	 //不可早於限制日
                     if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
                     {
                     	mStartDay = mLimitDay;
                     	// The clamped month range is 30 days from the limit, not a calendar month.
                     	mEndDay = DateUtil.addDate(mStartDay, 30 );
                     }
                	 break;
                 case 104: //年
                	 break;
                 case 105:  //季
                	 break;
                 }
				
				
                 // The day, week and month cases already move start to mLimitDay, and compareTime
                 // then returns 0. So this check only acts when a case left start before the
                 // limit; it resets the range to a 7-day span from the limit.
                 if( mGroupMode!=3 && mGroupMode!=5 && WeiLa !=0 && DateUtil.compareTime(mStartDay, mLimitDay)<0 )
                 {
                 	mStartDay = mLimitDay;
                 	mEndDay = DateUtil.addDate(mStartDay, 7 );
                 }
                 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			// Moving forward has no upper limit on the date.
			case R.id.btn_next_date: //往後 
				
                switch(mMode){ //判斷現在的mMode 決定切換間距
                case 101: //日
                	mStartDay = DateUtil.addDate(mStartDay, 1 );
               	 	mEndDay = mStartDay;
                	break;
                case 102: //週
                	mStartDay = DateUtil.addDate(mStartDay, 7 );
                	mEndDay = DateUtil.addDate(mEndDay, 7 );
                	break;
                case 103: //月
                	mStartDay = DateUtil.addMonth(mStartDay, 1, true );
               	 	mEndDay = DateUtil.addMonth(mStartDay, 1 );
                	break;
                case 104: //年
                	break;
                case 105: //季
                	break;
                }
            	getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
            	mAdapter.notifyDataSetChanged();
				break;
			//右上角對應
			case R.id.btn_sort_top1:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP1;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;					 
			case R.id.btn_sort_top2:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP2;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top3:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP3;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_sort_top4:
				 resetButton(id);
				 mGroupMode = GroupMode.TOP4;
				 getGroupData( QRep_01.this ,  mStartDay , mEndDay , null , null );
                 mAdapter.notifyDataSetChanged();
				break;
			}
			//設定條件文字
			setCondition();
		}
	}
}
