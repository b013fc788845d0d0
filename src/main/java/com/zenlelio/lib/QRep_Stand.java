/*
 * Employee screen titled from the WHO and WHONAME extras, reloaded on every resume. chkMode gets
 * the current month range from Utilis.getMonthDate, shows its month, and calls getGroupData.
 * getGroupData clears the adapter list and queries the local qemp table for the employee in mWho.
 * The adapter draws RepData rows with the list_clock_rep1 layout. The previous and next date
 * buttons only vibrate.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrero.main.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class QRep_Stand extends Activity{
	int Wwidth,Wheight;
	String[] bttns;
	TextView mTextDuration = null;
	ReportAdapter mAdapter = null;		
	String mWho="",mWhoName="",mEndDay = null,mStartDay=null;
	int Pswd=1;
	int nPart=0,CountX=0;
	int deptN=1;	
	String mKind=null;int nKind=0;String btns=null;
	ListView mListView = null;		
	ExpandableListView mExpandListView = null;		
	int tableHeight= 30;
	int tabless = 6;
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrepclock);
		// Both ends start at today until chkMode replaces them with the month range.
		mEndDay=mStartDay=DateUtil.getCurrentDate();
		// The employee id is the only query argument in getGroupData; if the extra is missing it
		// stays null.
		mWho=getIntent().getStringExtra("WHO");
		mWhoName=getIntent().getStringExtra("WHONAME");		
		Button buttonM1 = (Button)findViewById(R.id.btn_prev_date);	buttonM1.setOnClickListener(new MainClick());
		Button buttonM2 = (Button)findViewById(R.id.btn_next_date);	buttonM2.setOnClickListener(new MainClick());
		((TextView) findViewById(R.id.text_duration)).setText(mWho+"/"+mWhoName);
		((TextView) findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));
  	    mListView  = (ListView) findViewById(R.id.list_clockitem);
		mAdapter = new ReportAdapter(this);
		mListView.setAdapter(mAdapter);	
		// Runs here and again in onResume, so the first start loads twice.
		chkMode();
	}
	@Override
	public void onResume() {
		super.onResume();
		chkMode();
	}
 	
	// 依員工編號查詢 qemp 資料
	public void getGroupData(Context context,String startDay,String endDay,String condition,String conditionValue) {			
		// The list is always emptied first, so a failed query shows nothing.
		if (mAdapter.mList != null) mAdapter.mList.clear();
		// Dates change from slash to dash form; null or empty ones are left as they are.
		if(startDay!=null && startDay.length()>0 )startDay=startDay.replace("/","-");		if(endDay!=null && endDay.length()>0 )endDay=endDay.replace("/","-");
		SQLiteDatabase db=null;
		db=Utilis.getDB(context);        
		Cursor cursorGroup=null;
		try {			  
		  StringBuffer bufCategory = new StringBuffer();	if(startDay!=null && startDay.length()>0 )startDay=startDay.replace("/","-");		if(endDay!=null && endDay.length()>0 )endDay=endDay.replace("/","-");
		  bufCategory = bufCategory.delete(0,bufCategory.toString().length());bufCategory.append("select * from qemp where QEMPID=?");
		  // A bound parameter, so the id is matched as a literal value rather than pasted into the
		  // SQL.
		  cursorGroup = db.rawQuery(bufCategory.toString(),new String[]{mWho});
		  if (cursorGroup != null && cursorGroup.getCount() > 0) {	
			  cursorGroup.moveToFirst();
			  for (int i = 0; i < cursorGroup.getCount(); i++) {
				  new RepData();
				  cursorGroup.moveToNext();                                
			  }
		  }
		  cursorGroup.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	private void chkMode(){				
		// The result of getMonthDate is split on ~ into start and end; the label shows the first
		// seven characters of the start.
		String[] days = Utilis.getMonthDate().split("~");	         
		mStartDay = days[0];		
		mEndDay = days[1];   	((TextView) findViewById(R.id.text_momday)).setText(mStartDay.substring(0, 7));		
		getGroupData(this,mStartDay, mEndDay,null,null);			 	
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {	mAdapter.notifyDataSetChanged();}}	
	
    class MainClick implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
		    v.getId();Utilis.runVibrate(QRep_Stand.this);
	    }
    }
    
    private class ReportAdapter extends BaseAdapter {
		public LinkedList<RepData> mList = new LinkedList<RepData>();
		private LayoutInflater mInflater;
        public ReportAdapter(Context context) {mInflater = LayoutInflater.from(context);}
        public RepData getData(int Position) {return mList.get(Position);}public int getCount() {return mList.size();}
		public Object getItem(int position) {return mList.get(position);}public long getItemId(int position) {return 0;}
        /**
         * Same reuse pattern as above: a row is inflated once and its six TextViews are kept in
         * the holder stored in the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {ViewHolder holder;
			if (convertView == null) {convertView = mInflater.inflate(R.layout.list_clock_rep1, null);holder = new ViewHolder();				
				holder.text_lla = (TextView) convertView.findViewById(R.id.text_lla);
				holder.text_llu = (TextView) convertView.findViewById(R.id.text_llu);	
				holder.text_lld= (TextView) convertView.findViewById(R.id.text_lld);	
				holder.text_rla = (TextView) convertView.findViewById(R.id.text_rla);	
				holder.text_rlu = (TextView) convertView.findViewById(R.id.text_rlu);
				holder.text_rld= (TextView) convertView.findViewById(R.id.text_rld);	
				/*綑綁這個元件容器*/ 
				convertView.setTag(holder);
			} else{holder = (ViewHolder) convertView.getTag();}
			new DecimalFormat("0.00");
			/*　傳入第position個 RepData物件的資料給 data */
			RepData data = mList.get(position);
			
			holder.text_lla.setText(data.iLla);
			holder.text_llu.setText(data.iLld);	
			holder.text_lld.setText(data.iLlu);	
			holder.text_rla.setText(data.iRla);	
			holder.text_rlu.setText(data.iRld);
			holder.text_rld.setText(data.iRlu);
			return convertView;
		}
		private class ViewHolder {
			TextView text_lla;TextView text_llu;	TextView text_lld;	TextView text_rla;TextView text_rld;	TextView text_rlu;				
		}
	}
	/**
	 * Six display strings, one for each TextView in list_clock_rep1.
	 */
	public class RepData {	public String iLla,iLlu,iLld,iRla,iRld,iRlu;}
}
