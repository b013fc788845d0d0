/*
 * Builds and shows a grouped sales and stock summary from the local database. onCreate calls
 * startIniDb, which creates the zansly_stk work table if needed, then either rebuilds it from
 * qitems through startDB or reuses the last build. getGroupData groups that table by the column
 * the current GroupMode selects and fills the first expandable list. A child tap drills into
 * getGroupData1 (second list, floor 1), or opens a gallery or a colour-by-size table. A long press
 * renders the groups as receipt-printer text or A4 text, and shared counter fields, reset by each
 * query, carry the totals.
 */
package com.zenlelio.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.adapter.TableAdapter;
import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QRep_07 extends Activity {
	
	/**
	 * The only msg.what value both Handler fields act on; any other message falls to their default
	 * branch and is ignored.
	 */
	protected static final int REFRESH_DATA = 1;
	private final int RESULT_GALLERY = 6666;
	
	/**
	 * Mode values 1 to 7 are used directly as indexes into sql_A, sql_B, sql_C, sql_D and mode_E,
	 * whose slot 0 is a placeholder. Those arrays have eight entries, so index 8 lies outside
	 * them, and only TOP1 to TOP7 are bound to buttons.
	 */
	private interface GroupMode {
		public static final int TOP1 = 1;
		public static final int TOP2 = 2;
		public static final int TOP3 = 3;
		public static final int TOP4 = 4;
		public static final int TOP5 = 5;
		public static final int TOP6 = 6;
		public static final int TOP7 = 7;
		public static final int TOP8 = 8;
	}

	ExpandItemAdapter mExpandAdapter = null;
	ExpandItemAdapter mExpandAdapter1 = null;

	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	private LinkedList<GroupData> mGroupList1 = new LinkedList<GroupData>();

	/**
	 * Starting grouping mode; onCreate replaces it with the "search_group" intent extra, which
	 * falls back to TOP3.
	 */
	int mGroupMode = GroupMode.TOP3;

	TextView mTextDuration = null;
	LinearLayout mDisplayStk;

	/**
	 * These initializers run once when the activity object is constructed, before onCreate, and
	 * read their values through Utilis.getIni from the SYS section.
	 */
	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(QRep_07.this, "SYS", "YEAR", 7);

	String dfPic = Environment.getExternalStorageDirectory().getAbsolutePath()+"/zenlelio/para/04.jpg";
	/**
	 * Fields are separated by "!&!". Index 5 is the department the code treats as its own: row
	 * DEPTNO is compared to it to pick received columns. Index 4 set to "0" turns on profit
	 * figures, and index 0 differing from index 5 sets aPart.
	 */
	private String[] deptStr = Utilis.getIni(QRep_07.this, "SYS", "DEPT", 9).split("!&!");
	/**
	 * Indexes 0 and 1 become the host and path of the clouds base address, and index 2 becomes
	 * mCloud.
	 */
	private String[] importStr = Utilis.getIni(QRep_07.this, "SYS", "IMPORT", 9).split("!&!");
	
	int mCloud = Utilis.toInt(importStr[2]);
	    
	String clouds = "http://" + importStr[0] + File.separator + importStr[1] + File.separator;
	String uriAPI1 = clouds + "qrep06_1.php";
	
	/**
	 * mDept and aDept are taken from deptStr positions 5 and 0 at construction time.
	 */
	String mDept = deptStr[5], aDept = deptStr[0];

	/**
	 * One group header row; getGroupView shows the strLeft and strRight fields, and SEARCH holds
	 * the raw grouping value that the child query for this group filters on.
	 */
	class GroupData {
		public String strLeftTop;
		public String strLeftM;
		public String strLeftD;
		public String strRightTop;
		public String strRightM;
		public String strRightD;
		public String SEARCH;
		public String strPic;
		public double Sort = 0;

	}
	
	/**
	 * One child row. iFormdate carries the key passed on when the row is tapped (a goods number or
	 * a grouping value), or the literal "none" in the placeholder row.
	 */
	class PxData {
		public String  iTopLeft;
		public String  iTopRight;
		public String  iMidLeft;
		public String  iMidRight;
		public String  iDnLeft;
		public String  iDnMid;
		public String  iDnRight;
		public double  Sort;
		public String  iPic;
		public String  iFormdate;
	}


	/**
	 * Two instances exist, one per list. groups and childs are parallel lists: childs.get(i) holds
	 * the children of groups.get(i), so both must have the same length or getChildrenCount and
	 * getChildView index past the end.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter {

		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

		private Context context;
		private AsyncImageFileLoader asyncImageFileLoader;

		public ExpandItemAdapter(Context c) {

			context = c;
			asyncImageFileLoader = new AsyncImageFileLoader();

		}

		/**
		 * Clears the current lists before replacing the references, so a caller must pass newly
		 * built lists; passing the adapter's own groups or childs would empty them before storing.
		 */
		public void setData(LinkedList<GroupData> d1, LinkedList<List<PxData>> d2) {
			if (groups != null) {
				groups.clear();
			}
			if (childs != null) {
				childs.clear();
			}
			groups = d1;
			childs = d2;
		}

		public PxData getData(int groupPosition, int childPosition) {
			PxData x = childs.get(groupPosition).get(childPosition);
			return x;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Inflates R.layout.list_posh only when no recycled view is offered and keeps the
		 * looked-up views in a ViewHolder tag, so scrolling reuses rows without repeated
		 * findViewById calls.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			PxData datax = childs.get(groupPosition).get(childPosition);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView
						.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView
						.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView
						.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView
						.findViewById(R.id.text_pname);
				holder.textNumber = (TextView) convertView
						.findViewById(R.id.text_pnumber);
				holder.textMoney = (TextView) convertView
						.findViewById(R.id.text_pmoney);
				holder.textCountry = (TextView) convertView
						.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView
						.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DecimalFormat fnum = new DecimalFormat("0.00");

			// A missing or empty iPic shows the default store icon. Image errors are caught and
			// printed, so the text fields below are still filled even if the picture fails.
			try { 
				if(datax.iPic != null && datax.iPic.length()>0){
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QRep_07.this, datax.iPic));
					}else{
						holder.imageItem.setImageResource(R.drawable.icon_store);	
						}
		    	} catch (Exception e) {
				e.printStackTrace();
		    	}	
				// Each assignment overwrites every text field on a recycled row, so no value from
				// a previously bound child can remain visible.
				holder.textGoodsNo.setText(datax.iTopLeft);
				holder.textName.setText(datax.iMidLeft );
				holder.textImpo.setText(datax.iTopRight);
				holder.textMoney.setText(datax.iMidRight);
				holder.textCountry.setText(datax.iDnLeft );
				holder.textNumber.setText(datax.iDnMid);
				holder.textCompany.setText(datax.iDnRight);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			size = childs.get(groupPosition).size();
			return size;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Header rows follow the same recycle-and-tag pattern as children, using
			// R.layout.plist_group and a GroupViewHolder.
			GroupData data = groups.get(groupPosition);

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plist_group, null);
				holder = new GroupViewHolder();
				TextView timeText = (TextView) convertView
						.findViewById(R.id.text_ttime);
				// The time field is hidden only when a header view is first inflated; recycled
				// views keep that state because nothing else shows it.
				timeText.setVisibility(View.INVISIBLE);
				holder.imageIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);

				holder.text2 = (TextView) convertView.findViewById(R.id.text2);

				holder.textMoney = (TextView) convertView
						.findViewById(R.id.textMoney);
				holder.textOriMidRight = (TextView) convertView
						.findViewById(R.id.textOriMoney);
				holder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
				holder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// Made visible on every bind because the view may be a recycled header.
			holder.imageIcon.setVisibility(View.VISIBLE);
			
				try { 
					if(data.strPic != null && data.strPic.length()>0){
						holder.imageIcon.setImageDrawable(Utilis.getResourceImage(QRep_07.this, data.strPic));
						}else{
							holder.imageIcon.setImageResource(R.drawable.icon_store);	
							}
			    	} catch (Exception e) {
					e.printStackTrace();
			    	}	
			holder.text2.setText(data.strRightTop);
			holder.textMoney.setText(data.strRightM);
			holder.textOriMidRight.setText(data.strRightD);
			holder.textG1.setText(data.strLeftTop);
            holder.text1.setText(data.strLeftM);
            holder.textG2.setText(data.strLeftD);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions that change whenever setData swaps the lists, so they are
			// not reported as stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder {
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textNumber;
			TextView textMoney;
			TextView textCountry;
			TextView textCompany;
		}

		private class GroupViewHolder {
			TextView text1, textG1;
			ImageView imageIcon;
			TextView text2, textG2, textMoney;
			TextView textOriMidRight;
		}
	}

	// 點擊報表事件

	class ExpandChildClick implements ExpandableListView.OnChildClickListener {

		/**
		 * Reads the tapped child from whichever adapter matches floor. Goods-level children (floor
		 * 0 in TOP1 or TOP3, or any child at floor 1) open a gallery or colour/size table; others
		 * drill into the second list.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			Utilis.runVibrate(QRep_07.this);
			
			PxData data = null;

			if (floor == 0) {
				data = (PxData) mExpandAdapter
						.getData(groupPosition, childPosition);
			} else {
				data = (PxData) mExpandAdapter1.getData(groupPosition,
						childPosition);
			}
			
			// && binds tighter than ||, so this reads (floor 0 and mode TOP1 or TOP3) or floor 1.
			if (floor == 0 && ( mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP3) || floor == 1 ) {
				
				String GoodsNo = data.iFormdate;
				
				// Keeps the part before the first dash: "A123-01" becomes "A123". indexOf must be
				// greater than 0, so a value that begins with "-" is left whole.
				if(GoodsNo.indexOf("-") >0)
				   GoodsNo = GoodsNo.substring(0,GoodsNo.indexOf("-"));
							
				// deptN counts department entries including the own one. Above one, the goods
				// number goes to GalleryViewS as "'A123';0;1"; otherwise the bottom panel is shown
				// and the table is built from the local database.
				if(deptN >1){
					Bundle bundle1 = new Bundle();
					   Intent intent = new Intent();
					   bundle1.putString("GalleryChild", "'"
								+ GoodsNo + "'" + ";" + 0 + ";" + 1);
					   intent.setClass(QRep_07.this, GalleryViewS.class);
					   intent.putExtras(bundle1);
					   QRep_07.this.startActivity(intent);					
				}else{
				
				mDisplayStk.setVisibility(View.VISIBLE);

				SQLiteDatabase db = Utilis.getDB(QRep_07.this);

        		StringBuffer mColno = new StringBuffer();
           		StringBuffer mColname = new StringBuffer();
           		StringBuffer mSiz = new StringBuffer();

          		// Collects each distinct COLOR/UNIT1 pair of the goods, joining values with the
          		// full-width comma "，" that makeTable splits on; two rows such as (01, Red) and
          		// (02, Blue) give "01，02" and "Red，Blue".
          		Cursor cst = db.rawQuery("select COLOR,UNIT1 from qitems  where GOODSNO=? group by COLOR,UNIT1",new String[] { GoodsNo });
           		if(cst.getCount()>0){
        		  	   cst.moveToFirst();
           			   for(int x = 0; x< cst.getCount();x++){
           				if(mColno.length() <=0){
           					mColno.append(cst.getString(0));
           					mColname.append(cst.getString(1));	
           				}else{
           					mColno.append("，"+cst.getString(0));	
           					mColname.append("，"+cst.getString(1));	
           				}
           				
           				cst.moveToNext();
           				
          			}
          		}
           		
                // Sizes are joined with an ASCII comma instead, matching makeTable's split of
                // kSplitSizes: rows S and M give "S,M".
                Cursor cst1 = db.rawQuery("select SIZE from qitems  where GOODSNO=? group by SIZE",new String[] { GoodsNo });
               		if(cst1.getCount()>0){
               			   cst1.moveToFirst();
               			   for(int x = 0; x< cst1.getCount();x++){
               				if(mSiz.length() <=0){
               					mSiz.append(cst1.getString(0));
               				}else{
               					mSiz.append(","+cst1.getString(0));	
               				}
                			cst1.moveToNext();		
              			}
              		}  		 
 
                	cst1.close();
                		
                	makeTable(GoodsNo,mColno.toString(),mColname.toString(),mSiz.toString());
				
				db.close();
				}

			} else {
				// "none" marks the placeholder row added when a group has no stocked items;
				// tapping it does nothing.
				if ("none".equals(data.iFormdate))
					return false;
				// Switching to floor 1 shows the second list and relabels the exit button;
				// MainClick then treats that button as a way back to floor 0 instead of finishing.
				floor = 1;
				mExpandListView.setVisibility(View.GONE);
				mExpandListView1.setVisibility(View.VISIBLE);
				Button MBtn = (Button) findViewById(R.id.btn_stk_exit);
				MBtn.setText("返回");
				// In getGroupData iTopLeft is built as DEPTNO + "/" + department name, so field1
				// is the department code; field2 is the grouping value. Both fill sql_C for the
				// current mode, e.g. TOP4 filters "DEPTNO=? and SUPPLY=?".
				String field1 = data.iTopLeft.substring(0,data.iTopLeft.indexOf("/"));
				String field2 = data.iFormdate;
				getGroupData1(QRep_07.this,field1,field2);
				// All groups are collapsed so the reloaded list opens showing only headers.
				int count = mExpandAdapter1.getGroupCount();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						mExpandListView1.collapseGroup(i);
					}
					mExpandAdapter1.notifyDataSetChanged();
				}
			}

			return false;
		}

	}

	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Every button in onCreate shares this logic through its own MainClick instance; ids
			// with no case here, such as btn_stk_btn0, fall to default and only vibrate.
			int id = v.getId();
			int count;

			Utilis.runVibrate(QRep_07.this);

			switch (id) {
			case R.id.btn_stk_exit:
				// At floor 0 the button closes the screen; at floor 1 it only swaps back to the
				// first list, whose data is still loaded.
				if(floor == 0)
			    	finish();
				else{
				  floor = 0;
				  mExpandListView1.setVisibility(View.GONE);
				  mExpandListView.setVisibility(View.VISIBLE);
				  Button MBtn = (Button) findViewById(R.id.btn_stk_exit);
				  MBtn.setText("離開");
				}
				break;
			case R.id.btn_stk_btn4:
			case R.id.text_stk_duration:
				// bgDate must be in "yyyy/MM/dd" form for these fixed substrings: "2016/05/31"
				// gives 2016, 5 and 31. Calendar months are zero-based, hence mMonth - 1.
				mYear = Utilis.toInt(bgDate.substring(0, 4));
				mMonth = Utilis.toInt(bgDate.substring(5, 7));
				mDay = Utilis.toInt(bgDate.substring(8, 10));
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, mYear);
				c.set(Calendar.MONTH, mMonth - 1);
				c.set(Calendar.DAY_OF_MONTH, mDay);

				DateUtil.showDateDialog(QRep_07.this, "請輸入正確交易日期", c,
						new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date,
									int year, int month, int day) {
								// The picked date comes back with dashes and is stored with
								// slashes, the form the substring parsing above expects, before
								// startDB rebuilds the work table from it.
								bgDate = date.replace("-", "/");
								Toast.makeText(
										QRep_07.this,
										"統計日期已改為:"
												+ bgDate, Toast.LENGTH_SHORT)
										.show();
								startDB();
							}
						});
				break;
			case R.id.btn_stk_next_date:

				// sSort 1 makes the child queries sort ascending by sum(UNIT34) then by the stock
				// expression; sSort 0, set by the other button, sorts by sum(UNIT34) descending.
				sSort = 1;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_stk_prev_date:

				sSort = 0;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_stk_top4:
				// Each mode button highlights itself, switches the mode and requeries;
				// getGroupData also forces floor back to 0.
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(QRep_07.this, null, null);

				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			case R.id.btn_stk_top1:
				resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			case R.id.btn_stk_top2:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			case R.id.btn_stk_top3:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			case R.id.btn_stk_top5:
				resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			case R.id.btn_stk_top6:
				resetButton(id);
				mGroupMode = GroupMode.TOP6;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			case R.id.btn_stk_top7:
				resetButton(id);
				mGroupMode = GroupMode.TOP7;
				getGroupData(QRep_07.this, null, null);
				count = mExpandAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();

				break;
			default:
				break;

			}
		}

	}

	// 列表長按事件
	class LongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int mDefaultExpandPosition, long id) {

			// The group is taken from the flat list position, while childPosition and, further
			// down, groupType are read from id with the packed-position helpers.
			long packedPos = ((ExpandableListView) parent)
					.getExpandableListPosition(mDefaultExpandPosition);
			final int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPos);

			final int childPosition = ExpandableListView
					.getPackedPositionChild(id);
			
			
           // The -1 limit keeps trailing empty fields, so positions such as compStr[8] are read by
           // index even when blank.
           final String[] compStr = Utilis.getIni(QRep_07.this, "USER", "COMPANY", 9).split("!&!", -1);
			
    		// The buffer is emptied and a printer header written before any menu choice, so every
    		// print option below appends to this same header.
    		sPrintB.delete(0, sPrintB.toString().length());

    		Loca = 0;
    		sPrintB.append("^QXXXX,0,0" + sepa);
    		// compStr[8] below 3 selects "^W56"; otherwise "^W75" is used and Lgap, the x position
    		// of the right column, becomes 280. Lgap is assigned only here and in its initializer,
    		// so once raised it stays 280 for the activity's life.
    		if(Utilis.toInt(compStr[8]) <3){
    		  sPrintB.append("^W56" + sepa);	
    		}
            else{
            	sPrintB.append("^W75" + sepa);	
            	Lgap = 280;
            }
    		sPrintB.append("^H8" + sepa + "^P1" + sepa + "^S4" + sepa + "^AD"
    				+ sepa + "^C1" + sepa + "^R0" + sepa + "~Q+0"
    				+ sepa + "^O0" + sepa + "^D0" + sepa + "^E11"
    				+ sepa + "~R20" + sepa + "^L" + sepa
    				+ "Dy2-me-dd" + sepa + "Th:m:s" + sepa);

    		// Loca is the running vertical offset written into each "AZ" line. The header advances
    		// it to 32, 82, 102 and 107.
    		Loca = Loca + 30;
    		Loca = Loca + 2;
    		sPrintB.append("AZ,30,"+Loca+",1,2,0,0," + compStr[0] + "  " + "銷售分析" + sepa);
    		Loca = Loca + 50;
    		sPrintB.append("AZ,10,"+Loca+",1,2,0,0," + getTitleP(mGroupMode) + " " + sepa);

    		Loca = Loca + 20;
    		sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);	
    		Loca = Loca + 5;
    		sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);

			int groupType = ExpandableListView
					.getPackedPositionType(id);
			if (groupType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

				// Five entries; positions 0 to 3 are handled below and the last entry falls to
				// default, leaving the unused header in sPrintB until the next long press clears
				// it.
				String[] Lmenu = { "印製總表(不印明細)", "印製指定資料(含所有明細)", "印製總表(不印明細)A4", "印製指定資料(含所有明細)A4","返回" };
				DialogUtilis.showDialog(QRep_07.this, "請選擇以下功能", -1, Lmenu,
						new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {

								switch (pos) {

								case 0: { // 印製總表

									// Prints the grand totals and then every group in three lines.
									// From the header's 107, this reaches 272 before the first
									// group, and each group adds 90, so the 24th group takes Loca
									// to 2432 and triggers the first partial print.
									Loca = Loca + 40;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,總進: " + df.format(TT10) + "件" + sepa);
						            sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,$ " +df.format(TM10) + sepa);
									Loca = Loca + 40;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,總銷: " +df.format(TT30) + "件" + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,$ " +df.format(TM30) + sepa);
									Loca = Loca + 50;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,總毛利:$ " +df.format(Profits) + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,2,0,0,總存 " + df.format(StkTT)+"件/$ " + df.format(StkMM) + sepa);

									Loca = Loca + 20;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);	
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);

									Loca = Loca + 10;
									int count = mExpandAdapter.getGroupCount();
									for (int g = 0; g < count; g++) {
										GroupData datag = mExpandAdapter.groups
												.get(g);
										Loca = Loca + 25;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftTop + sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightTop + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftM + sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightD + sepa);
										
										Loca = Loca + 25;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftD  + sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightM  + sepa);

										Loca = Loca + 15;
										sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);

										// Past 2400, the text so far goes to
										// PosUtilis.startPartPrint and the thread sleeps three
										// seconds. sPrintB is then replaced by
										// PosUtilis.getPrintKind and Loca restarts at 0.
										if(Loca > 2400){
											PosUtilis.startPartPrint(QRep_07.this,sPrintB,Loca);
										    sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_07.this,1);
											Loca = 0;
									    }

									}
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);	

									// Adds 80 of trailing space so the final length passed to
									// startPrint covers the last lines.
									Loca = Loca + 80;
									PosUtilis.startPrint(QRep_07.this,sPrintB,Loca);
									break;
								}

								case 1: { // 印製指定排行

									// Prints only the long-pressed group with all its children.
									// Each child adds 75 plus a 12 separator unless it is last,
									// and the 2400 check runs once after the loop, so one group is
									// never split across parts.
									int totalCount = mExpandAdapter
											.getGroupCount();
									GroupData datag = mExpandAdapter.groups
											.get(groupPosition);
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftTop + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightTop + sepa);
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftM + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightD + sepa);
									
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftD  + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightM  + sepa);

									Loca = Loca + 15;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);
									
									int countC = mExpandAdapter.getChildrenCount(groupPosition);
									for (int i = 0; i < countC; i++) {
										// Writes to the shared datax field, which goQhis also
										// reads, so this overwrites whatever an earlier tap stored
										// there.
										datax = (PxData) mExpandAdapter
												.getData(groupPosition, i);
										
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0," + datax.iTopLeft + sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datax.iTopRight + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0," + datax.iMidLeft + sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datax.iMidRight + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0," + datax.iDnRight+"  ("+datax.iDnLeft+datax.iDnMid+")" + sepa);
										
					    				if(i <countC-1){
					    					Loca = Loca + 12;
						    				sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);
					    				}
									}

									Loca = Loca + 10;
									if(Loca > 2400){
										PosUtilis.startPartPrint(QRep_07.this,sPrintB,Loca);
									    sPrintB.delete(0, sPrintB.toString().length());
										SystemClock.sleep(3000);
										sPrintB = PosUtilis.getPrintKind(QRep_07.this,1);
										Loca = 0;
								    }
									
									Loca = Loca + 1;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);
									
									Loca = Loca + 80;
									PosUtilis.startPrint(QRep_07.this,sPrintB,Loca);

									break;
								}
									
                                case 2: { // 印製總表 A4

									// The A4 layout uses ";" between fields, ";SSSS\r\n" to end a
									// row and ";HHHH\r\n" to end a section. The title lines go in
									// their own buffer passed as BUFTITLE.
									sPrintA4.delete(0, sPrintA4.toString()
											.length());
									StringBuffer sPrintA4T = new StringBuffer();

									sPrintA4T.append(compStr[0] + "  "
											+ "庫存分析(" + getTitleP(mGroupMode)
											+ ")" + sepaA4);

									sPrintA4T.append("總進: " + df.format(TT10)+ "件"+"\t\t"+"($ " + df.format(TM10)+")" + sepaA4);
									sPrintA4T.append("總銷: " + df.format(TT30)+ "件"+"\t\t"+"($ " + df.format(TM30)+")" + sepaA4);
									sPrintA4T.append("總毛利 $" +df.format(Profits)+"\t\t"+
									"總存 " + df.format(StkTT)+"件" +"\t"+
									"($ " +df.format(StkMM)+")"+sepaA4);

									sPrintA4T.append("" + sepaA4);
									sPrintA4T.append("" + sepaA4);


									int count = mExpandAdapter.getGroupCount();
									for (int g = 0; g < count; g++) {
										GroupData datag = mExpandAdapter.groups
												.get(g);
										
										
										sPrintA4.append(datag.strLeftTop + sepaA4);
										sPrintA4.append(datag.strRightTop + sepaA4);
									
										// The bare separators leave empty fields so every group
										// row has six columns: key, in-count, blank, sales, blank,
										// stock.
										sPrintA4.append(sepaA4);
										sPrintA4.append(datag.strRightD + sepaA4);
									
										sPrintA4.append(sepaA4);
										sPrintA4.append("庫 " + datag.strRightM	+ sepaA4);
										
										
										sPrintA4.append(";SSSS\r\n");
										
									}
									
									sPrintA4.append(";HHHH\r\n");
									
									// Both A4 options hand their text to MkqrSt; this one uses
									// MODE 15 and the other uses 12, with empty start and end
									// days.
									Intent intent = new Intent();
									intent.putExtra("SERCH", "STD");
									intent.putExtra("QKIND", "" + nKind);
	                                intent.putExtra("MODE",15);
	                                intent.putExtra("DEPTNO",deptStr[5]);
									intent.putExtra("BUFSTR",sPrintA4.toString());
	                                intent.putExtra("BUFTITLE", sPrintA4T.toString());
	                                intent.putExtra("STARTDAY", "");
	                                intent.putExtra("ENDDAY", "");
									intent.setClass(QRep_07.this, MkqrSt.class);
									QRep_07.this.startActivity(intent);
									
									break;
                                }
									
                                // Unlike the previous option, this writes every group and, after
                                // each, all its children as separate rows, closing each group with
                                // ";HHHH\r\n".
                                case 3: { // 印製指定排行 A4

									sPrintA4.delete(0, sPrintA4.toString().length());
									StringBuffer sPrintA4T = new StringBuffer();

									sPrintA4T.append(compStr[0] + "  " + "銷售分析" + sepaA4);
									sPrintA4T.append(getTitleP(mGroupMode) + " " + sepaA4);
									sPrintA4T.append("總銷: " + df.format(TT30)+ "件"+ sepaA4);
			                        sPrintA4T.append("$ " + df.format(TM30)+ sepaA4);
									sPrintA4T.append("成本:$ " + df.format(TM10)+ sepaA4);
							        // The margin percentage divides Profits by TM30; with Profits
							        // 400 and TM30 1000 it prints "400/40%".
							        sPrintA4T.append("毛利 " + df.format(Profits)+ 
									             "/" +df.format(Math.round(Profits * 100.0 / TM30))+"%"+ sepaA4);
									                                  
					                int count = mExpandAdapter.getGroupCount();
									for (int g = 0; g < count; g++) {
										
										GroupData datag = mExpandAdapter.groups.get(g);
										
										sPrintA4.append(datag.strLeftTop + sepaA4);
										sPrintA4.append(datag.strRightTop + sepaA4);
										sPrintA4.append(datag.strLeftM + sepaA4);
										sPrintA4.append(datag.strRightD + sepaA4);
										sPrintA4.append(datag.strLeftD + sepaA4);
										sPrintA4.append(datag.strRightM + sepaA4);

										sPrintA4.append(";SSSS\r\n");
										
										int countC = mExpandAdapter.getChildrenCount(g);
										for (int i = 0; i < countC; i++) {	
											datax = (PxData) mExpandAdapter.getData(g, i);
											sPrintA4.append(datax.iTopLeft + sepaA4);
											sPrintA4.append(datax.iTopRight + sepaA4);
											sPrintA4.append(datax.iMidLeft+ sepaA4);
											sPrintA4.append(datax.iMidRight  + sepaA4);
											sPrintA4.append(datax.iDnRight + sepaA4);
											sPrintA4.append(datax.iDnLeft + datax.iDnMid + sepaA4);
											sPrintA4.append(";SSSS\r\n");
										}
										
										sPrintA4.append(";HHHH\r\n");
										
									}

									
									Intent intent = new Intent();
									intent.putExtra("SERCH", "STD");
									intent.putExtra("QKIND", "" + nKind);
	                                intent.putExtra("MODE",12);
	                                intent.putExtra("DEPTNO",deptStr[5]);
									intent.putExtra("BUFSTR",sPrintA4.toString());
	                                intent.putExtra("BUFTITLE", sPrintA4T.toString());
	                                intent.putExtra("STARTDAY", "");
	                                intent.putExtra("ENDDAY", "");
									intent.setClass(QRep_07.this, MkqrSt.class);
									QRep_07.this.startActivity(intent);
									
									break;									
                                }
                                default:
                                	break;

								}
							}
						});
			} else {
				// Child menu. Position 0 prints the whole group of the pressed child and position
				// 2 opens the history screen; the other positions fall to default.
				String[] Lmenu = { "印製單項(明細)", "印製單項(明細)A4", "追蹤", "返回" };
				DialogUtilis.showDialog(QRep_07.this, "請選擇以下功能", -1, Lmenu,
						new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {

								switch (pos) {

								case 0: { // 印製單項

									GroupData datag = mExpandAdapter.groups
											.get(groupPosition);

									// Unlike the group options, no totals are printed here, only
									// the group header, its children and the closing rules.
									Loca = Loca + 40;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftTop + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightTop + sepa);
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftM + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightD + sepa);
									
									Loca = Loca + 25;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0," + datag.strLeftD  + sepa);
									sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + datag.strRightM  + sepa);

									Loca = Loca + 15;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);

									Loca = Loca + 5;
									sPrintB.append("AZ,10,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);

									
									int countC = mExpandAdapter.getChildrenCount(groupPosition);
									for (int i = 0; i < countC; i++) {
										PxData data = (PxData) mExpandAdapter.getData(groupPosition, i);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0," + data.iTopLeft + sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + data.iTopRight + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0," + data.iMidLeft+ sepa);
										sPrintB.append("AZ,"+Lgap+","+Loca+",1,1,0,0," + data.iMidRight  + sepa);
										Loca = Loca + 25;
										sPrintB.append("AZ,20,"+Loca+",1,1,0,0," + data.iDnRight+"  ("+data.iDnLeft+data.iDnMid+")" + sepa);
										
					    				
					    				if(i <countC-1){
					    					Loca = Loca + 12;
						    				sPrintB.append("AZ,20,"+Loca+",1,1,0,0,-------------------------------------------------" + sepa);
					    				}
										// Here the 2400 check runs after every child, so a long
										// group can be split across several partial prints.
										if(Loca > 2400){
											PosUtilis.startPartPrint(QRep_07.this,sPrintB,Loca);
										    sPrintB.delete(0, sPrintB.toString().length());
											SystemClock.sleep(3000);
											sPrintB = PosUtilis.getPrintKind(QRep_07.this,1);
											Loca = 0;
									    }
									
									}



									Loca = Loca + 5;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);	
									Loca = Loca + 5;
									sPrintB.append("AZ,10,"+Loca+",1,2,0,0,-------------------------------------------------" + sepa);

									Loca = Loca + 10;
									Loca = Loca + 80;
									PosUtilis.startPrint(QRep_07.this,sPrintB,Loca);

									break;
								}
									
								case 2:
									// Only in TOP3 mode is the pressed child copied into datax
									// before goQhis, which builds its goods number from
									// datax.iFormdate.
									if(mGroupMode == GroupMode.TOP3){
									datax = (PxData) mExpandAdapter
											.getData(groupPosition,
													childPosition);
									goQhis();
									}
								  break;
								default:
									break;
								}
							}
						});

			}
			return true;
		}
	}



	public class TableRowView extends LinearLayout {

		/**
		 * Builds one table row of single-line TextViews sized from tableRow. The 1-pixel right and
		 * bottom margins let the row's black background show through as grid lines.
		 */
		@SuppressLint("ResourceAsColor")
		public TableRowView(Context mContext,TableAdapter.TableRow tableRow,int imode, int position) {
			super(mContext);
			setOrientation(HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) {
				@SuppressWarnings("static-access")
				TableAdapter.TableCell tableCell = tableRow.getCellValue(i);
				android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						tableCell.width, tableCell.height);
				layoutParams.setMargins(0, 0, 1, 1);
				TextView textCell = new TextView(mContext);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.WHITE);
				// Cell text comes from mCountCell at mCountRow.get(position) + i; a row or cell
				// with no entry shows "X".
				if (mCountRow.containsKey(position)) {
					int key = mCountRow.get(position);
					if (mCountCell.containsKey(key + i)) {
						textCell.setText(String.valueOf(mCountCell.get(key + i)));
					} else {
						textCell.setText("X");
					}
				} else {
					textCell.setText("X");
				}
				// Ids are position * 200 + i, so they stay distinct while a row has fewer than 200
				// cells.
				textCell.setId(position * 200 + i);
				textCell.setTextColor(android.graphics.Color.BLACK);
				// Data-row columns from index 2 cycle by (i+2)%3: i=2 gives 1 (yellow), i=3 gives
				// 2 (green), i=4 gives 0 (blue). This matches the three columns per size that
				// makeTable lays out.
				if(position >= 1 && i >= 2) {
                      if ((i+2) % 3 ==1)
				          textCell.setBackgroundResource(R.drawable.keypad_yellow);
                      else if((i+2) % 3 ==2)
 				          textCell.setBackgroundResource(R.drawable.keypad_green);
                      else if((i+2) % 3 ==0)
  				          textCell.setBackgroundResource(R.drawable.keypad_blue2);
				}
                else if (position > 0 && i == 0 && imode == 0){
                	// The first column of a data row in mode 0 is tinted with the third
                	// ";"-separated field of DBUtil.ColorGetTxt for the cell's text, parsed as an
                	// int color.
                	String colorN = DBUtil.ColorGetTxt(QRep_07.this,textCell.getText().toString());
   					String[] colors = colorN.split(";");
   					textCell.setBackgroundColor(Utilis.toInt(colors[2]));
                }	    		
                else if (position == 0 && imode ==1 && i >1){
					String colorN = DBUtil.ColorGetTxt(QRep_07.this,textCell.getText().toString());
					String[] colors = colorN.split(";");
	    			if((i+1) % 3 == 0){
	    				colorN = textCell.getText().toString() ;
	    				colorN = DBUtil.ColorGetTxt(QRep_07.this,textCell.getText().toString());
    					colors = colorN.split(";");
	    			}
				    if((i+1) % 3 ==2)
				          textCell.setBackgroundResource(R.drawable.keypad_blue2);
				    else
				          textCell.setBackgroundColor(Utilis.toInt(colors[2]));
				}    		
				else
				   textCell.setBackgroundColor(Color.rgb(208,208,208));

				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.BLACK);
		}
	}
	

    /**
     * Placeholder date parts; MainClick and startIniDb overwrite them from bgDate before showing a
     * date dialog.
     */
    int  mYear = 2016;
	int  mMonth = 12;
	int  mDay = 31;
	
    /**
     * bgDate is the build start date in "yyyy/MM/dd" form and enDate the end shown beside it.
     * onCreate replaces both from the INIH/QHIS ini entries 7 and 8.
     */
    String  bgDate="2016/05/31";
    String  enDate="2016/11/31";
    
    /**
     * 0 while the first list is shown, 1 while the drill-down list is shown; click handlers branch
     * on it.
     */
    int floor = 0;
    
    public ProgressDialog myDialog=null;
	
	/**
	 * onCreate applies the ",###" pattern: grouping separators and no fraction digits, so 12345.6
	 * is shown as "12,346".
	 */
	DecimalFormat df = new DecimalFormat();
	String style=",###";
	
	/**
	 * sepa ends each receipt-printer line; sepaA4 separates A4 fields.
	 */
	String sepa ="\r\n";
	String sepaA4 =";";
	StringBuffer sPrintB=new StringBuffer();
	StringBuffer sPrintA4=new StringBuffer();

	/**
	 * Loca is the running vertical offset of the receipt text; Lgap is the x position of its right
	 * column.
	 */
	int Loca = 0;
	int Lgap = 230;
	String mTitleP ="";
    
	
	/**
	 * 1 hides cost and profit figures; onCreate sets it to 0 when deptStr[4] is "0".
	 */
	int PSWD = 1;
	/**
	 * 1 when deptStr[0] differs from deptStr[5]; child queries are then restricted to DEPTNO =
	 * deptStr[0], and makeTable passes it to PosUtilis.getQMtrioArray.
	 */
	int aPart = 0;
	
	String GoodChg = "A.GOODSNO";
	String ColorChg = "A.COLORS";
	String SizeChg = "A.SIZES";
	
	String ConChg = "主貨";
	String SQLADD = "(A.QKIND ='30' OR A.QKIND ='31' OR A.QKIND ='40' OR A.QKIND ='41') and A.ISCONFIRM='Y'";
	
	/**
	 * Department lookups filled in onCreate: index 0 is the own department (deptStr[5]). DepIndex
	 * maps a code to its array index as "_CODE_NNN;" entries that getDeptIndex searches.
	 */
	int  deptN = 1;
	String DepNo[];
	String DepNa[];
	String DepPic[];
	String DepIndex ="";
	
	int  FactN = 1;
	String FactNo[];
	String FactNa[];
	String FactPic[];
	String FactIndex ="";

	/**
	 * Size count of the table from mHandlerQm, derived as (fields - 2) / 3 of a received line.
	 */
	int ColNoSizN = 0;
	String[][] ColNoSiz;
	int[][] Otott;
	String[] bttns;
	DatePicker dp1;
	DatePicker dp2;
	
	/**
	 * CntmSQL selects seven aggregates at columns 0 to 6 (UNIT10, UNIT20, UNIT21, UNIT34, ACOST,
	 * SUBPRICE, DEPTNAME), so each mode's own columns start at index 7.
	 */
	int CountX = 7;
	
	/**
	 * Ends with ", " so a mode's column list from sql_A or sql_B can be appended directly.
	 */
	String CntmSQL = "sum(UNIT10),sum(UNIT20),sum(UNIT21),sum(UNIT34),sum(ACOST),sum(SUBPRICE),sum(DEPTNAME), ";
	/**
	 * Group-level column lists per mode. The group-by clause is cut from position 1 to " from": "
	 * P3,P3,DEPTNO from zansly_stk " yields "P3,P3,DEPTNO", so rows come per key and department.
	 */
	String sql_A[] = { "", " GOODSNO,GOODSNAME,DEPTNO,PIC from zansly_stk ",
			" P3,P3,DEPTNO from zansly_stk ", " DEPTNO,DEPTNO,DEPTNO from zansly_stk ",
			" SUPPLY,SUPPLY,DEPTNO from zansly_stk ", " GOODSTYPE,GOODSTYPE,DEPTNO from zansly_stk",
			" P5,P5,DEPTNO from zansly_stk", " COUNTRY,COUNTRY,DEPTNO from zansly_stk " };

	/**
	 * Column that the child query compares with the group's SEARCH value, indexed by mode.
	 */
	String sql_D[] = { "DEPTNO", "GOODSNO","P3","DEPTNO", "SUPPLY", "GOODSTYPE","P5", "COUNTRY" };

	String[] mode_E = {"","依貨品排行","依批價排行","依門市排行","依廠商排行","依類別排行","依售價排行","依國別排行"}; 
	
	/**
	 * Column pair for getGroupData1's "A=? and B=?" filter, filled with the department and the
	 * grouping value taken from the tapped child.
	 */
	String[][] sql_C = { {"",""}, {"",""},{"DEPTNO", "P3" },{"DEPTNO", "GOODSNO"},{"DEPTNO", "SUPPLY"},
			{"DEPTNO", "GOODSTYPE" },{"DEPTNO", "P5" }, {"DEPTNO", "COUNTRY"} };

	/**
	 * Child-level column lists; each begins with DEPTNO, so column CountX of a child row is always
	 * a department code, which getGroupData looks up in DepNa.
	 */
	String[] sql_B = { "", " DEPTNO,GOODSNOS,GOODSNAME,PIC from zansly_stk ",
			" DEPTNO,P3,P3  from zansly_stk ", " DEPTNO,GOODSNO,GOODSNAME,PIC from zansly_stk ",
			" DEPTNO,SUPPLY,SUPPLY from zansly_stk ", " DEPTNO,GOODSTYPE,GOODSTYPE from zansly_stk",
			" DEPTNO,P5,P5 from zansly_stk", " DEPTNO,COUNTRY,COUNTRY from zansly_stk " };

    String[] Season_Array ={"春","夏","秋","冬","四季"};

	String mKind = null;
	/**
	 * 0 sorts child queries by sum(UNIT34) descending; 1 sorts ascending by sum(UNIT34) and then
	 * by stock.
	 */
	double sSort = 0; //0 std

	int nKind = 30;
    String btns = null;

	/**
	 * Grand totals over a whole query. The T/M/S/Stk fields without the doubled letter hold one
	 * group's or one row's figures, and getGroupData and getGroupData1 reset both sets before
	 * reading.
	 */
	int TT10 = 0;
	double TM10 = 0;
	int TT30 = 0;
	double TM30 = 0;
	int TS30 = 0;
	
	int StkTT = 0;
	double StkMM = 0;
	
	/**
	 * In getGroupData this sums SUBPRICE minus ACOST as an amount; mHandlerQDR_31 instead stores a
	 * rounded percentage in it.
	 */
	double Profits = 0;
	
	int T10 = 0;
	double M10 = 0;
	int T30 = 0;
	double M30 = 0;
	int S30 = 0;
	
	double Profit = 0;
	
	int StkT = 0;
	double StkM = 0;
	
	/**
	 * Two lists share one screen; floor decides which is visible.
	 */
	ExpandableListView  mExpandListView = null;
	ExpandableListView  mExpandListView1 = null;
	/**
	 * Both are recomputed in onCreate from the display size before any table is built.
	 */
	int tableHeight = 30;
	int tabless = 6;
	private LinearLayout lTableView = null;
	private LinearLayout mLayoutRoot = null;
	private ArrayList<String> mArrayColorNumber = new ArrayList<String>();
	private ArrayList<String> mArrayColorName = new ArrayList<String>();
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	/**
	 * mCountRow maps a row index to the base key of its cells and mCountCell maps base + column to
	 * text. makeTable uses bases of y*100, mHandlerQm bases of y*200.
	 */
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();
	
	int Wwidth = 0, Wheight = 0;
	
	  /**
	   * Shared child row written by several loops and by the long-press handler; goQhis reads it.
	   */
	  PxData datax = null;
	  
	  private LongClick mLongClickListener = new LongClick();
	  ExpandChildClick mChildClcik = new ExpandChildClick();

	// 解析下載的配碼資料並建立表格
	Handler mHandlerQm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String)
					Hresult = (String) msg.obj;
				if (Hresult != null) {
					Log.i("DOWNLOAD_QRep_03_qmtrio", "Hresult=" + Hresult);
					// A line break must appear after at least three characters; shorter or empty
					// payloads leave the current table untouched.
					if (Hresult.indexOf("\r\n") > 2) {
						mLayoutRoot.removeAllViews();
						mCountRow.clear();
						mCountCell.clear();
						String[] Lines = Hresult.split("\r\n");
						for (int xx = 0; xx < Lines.length; xx++) {
							mCountRow.put(xx, xx * 200);
							String[] data = Lines[xx].split(",");
							// Taken from whichever line is parsed last: 8 fields give (8 - 2) / 3
							// = 2 sizes and a width of 2 * 3 + 2 = 8 cells.
							ColNoSizN = (data.length - 2) / 3;
							for (int jj = 0; jj < data.length; jj++)
								mCountCell.put(xx * 200 + jj, data[jj]);
						}
						if (mCountCell.size() > 0) {
							ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
							table.removeAll(table);
							for (int y = 0; y <= deptN + 1; y++) { // 行
								TableAdapter.TableCell[] titles = new TableAdapter.TableCell[ColNoSizN * 3 + 2];
								for (int x = 0; x < titles.length; x++) // 列
									titles[x] = new TableAdapter.TableCell((Wwidth/tabless)-8, tableHeight, 0);
								table.add(new TableAdapter.TableRow(titles));
							}
							TableAdapter.TableRow tableRow = table.get(0);
							for (int y = 0; y <= deptN + 1; y++) {
								TableRowView rowView = new TableRowView(QRep_07.this, tableRow, 1, y);
								mLayoutRoot.addView(rowView);
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 解析下載的銷售資料並更新列表
	Handler mHandlerQDR_31 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String Hresult = null;
			switch (msg.what) {
			case REFRESH_DATA:
				if (msg.obj instanceof String)
					Hresult = (String) msg.obj;
				if (Hresult != null && Hresult.indexOf("HHHH\r\n") > 2) {
					Hresult = Hresult.substring(Hresult.indexOf("rep03;") + 6);
					Log.i("DOWNLOAD_31", Hresult);
					// Six characters are the length of "HHHH\r\n"; the section slicing below
					// likewise drops six for "SSSS\r\n".
					String[] LineH = Hresult.substring(0, Hresult.length() - 6).split(";HHHH\r\n");
					LinkedList<GroupData> groups = new LinkedList<GroupData>();
					LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
					for (int xx = 0; xx < LineH.length; xx++) {
						String[] LinesH = LineH[xx].substring(0, LineH[xx].length() - 6).split(";SSSS\r\n");
						GroupData datah = new GroupData();
						String[] Lineshh = LinesH[0].split(";");
						datah.SEARCH = Lineshh[5];
						// Group fields: 0 and 1 sum to the sold count, 2 is the sales amount, 3
						// the cost, 5 the key, 6 the second line and 7 the picture.
						T30 = Utilis.toInt(Lineshh[0]) + Utilis.toInt(Lineshh[1]);
						// These totals are not reset here, so they keep adding to whatever the
						// last query or message left.
						TT30 += T30;
						M30 = Utilis.toDouble(Lineshh[2]);
						TM30 += M30;
						M10 = Utilis.toDouble(Lineshh[3]);
						TM10 += M10;
						datah.strRightTop = "銷:" + df.format(T30) + "件";
						datah.strRightD = "銷$:" + df.format(M30);
						// Margin text example: M30 1000 and M10 600 give "毛:$400/40%". It is shown
						// only when sales are positive and PSWD is 0.
						if (M30 > 0 && PSWD == 0) {
							datah.strLeftD = "成本$:" + df.format(M10);
							datah.strRightM = "毛:$" + df.format(M30 - M10) + "/"
									+ df.format(Math.round((M30 - M10) * 100.0 / M30)) + "%";
						} else
							datah.strRightM = "毛:xxxxxx";
						StkT = TT30;
						StkM = TM30;
						Profit = TM30 - TM10;
						Profits = Math.round(Profit * 100.0 / TM30);
						if (Lineshh[7] != null && Lineshh[7].length() > 0)
							datah.strPic = Lineshh[7];
						else
							datah.strPic = "drawable.icon";
						datah.strLeftTop = Lineshh[5];
						datah.strLeftM = Lineshh[6];
						groups.add(datah);
						List<PxData> listData = new ArrayList<PxData>();
						for (int yy = 1; yy < LinesH.length; yy++) {
							String[] Lines = LinesH[yy].split(";");
							// Child rows with fewer than ten fields are skipped because fields 8
							// and 9 are read for iDnLeft and iDnMid.
							if (Lines.length >= 10) {
								PxData data = new PxData();
								data.iTopLeft = Lines[5];
								data.iMidLeft = Lines[6];
								data.iPic = Lines[7];
								data.iTopRight = "銷:" + df.format(Utilis.toInt(Lines[0]) + Utilis.toInt(Lines[1]))
										+ "件/$" + df.format(Utilis.toDouble(Lines[2]));
								if (PSWD == 0)
									data.iMidRight = "銷:$" + df.format(Utilis.toDouble(Lines[2])) + "("
											+ df.format(Utilis.toDouble(Lines[3])) + ")";
								else
									data.iMidRight = "銷:$" + df.format(Utilis.toDouble(Lines[2]));
								M10 = Utilis.toDouble(Lines[3]);
								M30 = Utilis.toDouble(Lines[2]);
								data.iDnLeft = Lines[8];
								data.iDnMid = Lines[9];
								if (M30 > 0 && PSWD == 0)
									data.iDnRight = "毛:$" + df.format(M30 - M10) + "/"
											+ df.format(Math.round((M30 - M10) * 100.0 / M30)) + "%";
								else
									data.iDnRight = "毛:xxxxxx";
								listData.add(data);
							}
						}
						childs.add(listData);
					}
					mExpandAdapter.setData(groups, childs);
					mExpandAdapter.notifyDataSetChanged();
					((TextView) findViewById(R.id.text_t10)).setText(df.format(StkT) + "件");
					((TextView) findViewById(R.id.text_r10)).setText("$:" + df.format(StkM));
					((TextView) findViewById(R.id.text_t30)).setText("$:" + df.format(TM10));
					((TextView) findViewById(R.id.text_r30)).setText("$:" + df.format(Profit) + "/"
							+ df.format(Profits) + "%");
				}
				break;
			default:
				break;
			}
		}
	};
	  
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	          // Request code 1001 returning anything but RESULT_OK closes this screen.
	          case 1001:
	        	  if(resultCode != android.app.Activity.RESULT_OK) 	
	        		  finish();
			        
	              break;
	          default:
	            break;
	          }
	 }
	
	
	

	    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qrep07);
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // The screen width drives cell widths and the height drives row height (height / 24).
	    Wwidth = dm.widthPixels;
	    Wheight = dm.heightPixels;

		lTableView = (LinearLayout) findViewById(R.id.tableview);
		tableHeight = Wheight/24;
		// Columns that fit per screen: a 720-pixel width gives 720/100 + 2 = 9; a 1080-pixel width
		// gives 1080/140 + 1 = 8, so data cells are 1080/8 - 8 = 127 wide.
		tabless = Wwidth <=800?(Wwidth/100)+2:(Wwidth/140)+1;
	
	    df.applyPattern(style); 

		mTextDuration = (TextView) findViewById(R.id.text_stk_duration);

		Intent ii = this.getIntent();
		mGroupMode = ii.getIntExtra("search_group", GroupMode.TOP3);

		Button ExitBtn = (Button) findViewById(R.id.btn_stk_exit);
		ExitBtn.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top1))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top2))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top3))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top4))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top5))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top6))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_top7))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_prev_date))
				.setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_stk_next_date))
				.setOnClickListener(new MainClick());
	
	    ((Button) findViewById(R.id.btn_stk_btn0))
				           .setOnClickListener(new MainClick());
	    ((Button) findViewById(R.id.btn_stk_btn1))
		           .setOnClickListener(new MainClick());
	    ((Button) findViewById(R.id.btn_stk_btn2))
		           .setOnClickListener(new MainClick());
	    ((Button) findViewById(R.id.btn_stk_btn3))
		           .setOnClickListener(new MainClick());
	    ((Button) findViewById(R.id.btn_stk_btn4))
		           .setOnClickListener(new MainClick());
	    ((Button) findViewById(R.id.btn_stk_btn5))
		           .setOnClickListener(new MainClick());
        
	    mTextDuration.setOnClickListener(new MainClick());
	    
	    // The last build period saved by startDB as INIH/QHIS entries 7 and 8.
	    bgDate = Utilis.getIni(QRep_07.this,"INIH","QHIS",7);
		enDate = Utilis.getIni(QRep_07.this,"INIH","QHIS",8);
		
	    mTextDuration.setText(bgDate + " ~ "+enDate);
		
		mDisplayStk = (LinearLayout)findViewById(R.id.layout_stk_bottom);
		mDisplayStk.setVisibility(View.GONE);
		mLayoutRoot = (LinearLayout) findViewById(R.id.root);

		// Both lists share one child-click listener, which tells them apart through floor; only
		// the first list gets the long-press menu.
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_stk_expand);
		mExpandAdapter = new ExpandItemAdapter(QRep_07.this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
        mExpandListView.setOnItemLongClickListener(mLongClickListener);

	    mExpandListView1 = (ExpandableListView) findViewById(R.id.list_item_stk_expand1);
	    mExpandAdapter1 = new ExpandItemAdapter(QRep_07.this);
	    mExpandListView1.setOnChildClickListener(mChildClcik);
		mExpandListView1.setAdapter(mExpandAdapter1);
		
		
		/// 採購報表不显示利润---------------------------------------------
		
		
		if(deptStr[4].equalsIgnoreCase("0")){
			((LinearLayout) findViewById(R.id.layout_stk_top)).setVisibility(View.VISIBLE);
			PSWD = 0;
		}
		else
			((LinearLayout) findViewById(R.id.layout_stk_top)).setVisibility(View.GONE);
		
		if(!deptStr[0].equalsIgnoreCase(deptStr[5]))	
		     aPart = 1;
		
		SQLiteDatabase db = Utilis.getDB(QRep_07.this);
		
		// Every TR='20' customer except the own department fills indexes 1 upward, with index 0
		// set to the own department below. Codes S01 (own), S02 and S03 give DepIndex
		// "_S01_000;_S02_001;_S03_002;".
		Cursor cs = db.rawQuery("select CUSTNO,CUSTNAME,PIC from qcust where TR='20' and  CUSTNO <>? order by CUSTNO",new String[] { deptStr[5] });
		if(cs.getCount()>0)
		{
			  deptN = cs.getCount()+1;
			  DepNo = new String[deptN];
			  DepNa = new String[deptN];
			  DepPic = new String[deptN];
			  DepIndex = "_"+deptStr[5]+"_000;";
			  
			  cs.moveToFirst();
			   for(int x = 0; x< cs.getCount();x++){
				   DepNo[x+1]=cs.getString(0);
				   DepNa[x+1]=cs.getString(1);
				   DepPic[x+1]=cs.getString(2);
				   // Zero-pads to three digits: 7 becomes "0007" and then "007". Only the last
				   // three digits are kept, so the scheme covers indexes up to 999.
				   String IndexS = "000"+(x+1);
				   IndexS = IndexS.substring(IndexS.length()-3);
				   DepIndex = DepIndex +"_"+cs.getString(0)+"_"+IndexS+";";
				   cs.moveToNext();
		    	}
		   }
		else{
			  // Without other departments the arrays hold the own department twice, at indexes 0
			  // and 1, and deptN is 2.
			  deptN = 2;
			  DepNo = new String[2];
			  DepNa = new String[2];
			  DepPic = new String[2];
			  DepNo[1] = deptStr[5];
			  DepNa[1] = deptStr[6];
			  DepPic[1] = dfPic;
			  DepIndex = "_"+deptStr[5]+"_000;";
		}
		   DepNo[0] = deptStr[5];
		   DepNa[0] = deptStr[6];
		   DepPic[0] = dfPic;
		
		Cursor csf = db.rawQuery("select FACTNO,FACTNAME,PIC from qfact order by FACTNO",null);
		if(csf.getCount()>0)
		{
			  FactN = csf.getCount()+1;
			  FactNo = new String[FactN];
			  FactNa = new String[FactN];
			  FactPic = new String[FactN];
			  // The index string reserves 000 for K001 and numbers qfact rows from 001 in FACTNO
			  // order.
			  FactIndex = "_K001_000;";
			  
			  csf.moveToFirst();
			   for(int x = 0; x< csf.getCount();x++){
				   FactNo[x+1]=csf.getString(0);
				   FactNa[x+1]=csf.getString(1);
				   FactPic[x+1]=csf.getString(2);
				   String IndexS = "000"+(x+1);
				   IndexS = IndexS.substring(IndexS.length()-3);
				   FactIndex = FactIndex +"_"+csf.getString(0)+"_"+IndexS+";";
				   csf.moveToNext();
		    	}
		   }
		else{
			  FactN = 1;
			  FactNo = new String[1];
			  FactNa = new String[1];
			  FactNo[0] = "K001";
			  FactNa[0] = "K001";
		}
		
	
		db.close();
		cs.close();
		csf.close();
			
		
		// 判斷初期次群組

		switch (mGroupMode) {
		case GroupMode.TOP1:
			resetButton(R.id.btn_stk_top1);
			break;
		case GroupMode.TOP2:
			resetButton(R.id.btn_stk_top2);
			break;
		case GroupMode.TOP3:
			resetButton(R.id.btn_stk_top3);
			break;
		case GroupMode.TOP4:
			resetButton(R.id.btn_stk_top4);
			break;
		case GroupMode.TOP5:
			resetButton(R.id.btn_stk_top5);
			break;
		case GroupMode.TOP6:
			resetButton(R.id.btn_stk_top6);
			break;
		case GroupMode.TOP7:
			resetButton(R.id.btn_stk_top7);
			break;
		default:
			break;
		}

		// Must run after the adapters and mTextDuration are set up, because it may call startDB
		// and getGroupData immediately.
		startIniDb(QRep_07.this);


		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Starting a touch scroll on either list hides the bottom colour/size panel
					// opened by a child tap.
					mDisplayStk.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		mExpandListView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mDisplayStk.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}


	public void onResume() {
		super.onResume();
		

	}

	// 依目前群組模式查詢
	public void getGroupData(Context context, String condition, String conditionValue) {

		// Every call returns to floor 0 and the first list. It then rebuilds all groups for
		// mGroupMode and, per group, a detail query for its children.
		floor = 0;
		mExpandListView1.setVisibility(View.GONE);
		mExpandListView.setVisibility(View.VISIBLE);
		Button MBtn = (Button) findViewById(R.id.btn_stk_exit);
		MBtn.setText("離開");

		if (mGroupList != null)
			mGroupList.clear();
		
		SQLiteDatabase db = Utilis.getDB(context);

		try {

			StringBuffer bufCategory = new StringBuffer();

			Cursor cursorGroup;
			
			// All counters restart so the summary fields reflect this query only.
			T10 = 0;M10 =0;
        	T30 = 0;M30 = 0;
        	
        	TT10 = 0;TM10 =0;
        	TT30 = 0;TM30 = 0;
        	
        	S30 = 0;TS30 = 0;
        	
        	StkT = 0;StkM = 0;
        	StkTT = 0;StkMM = 0;
        	
        	Profit = 0;Profits = 0;

            bufCategory = bufCategory.delete(0,
					bufCategory.toString().length());
			// Example for TOP4: "select <seven sums> SUPPLY,SUPPLY,DEPTNO from zansly_stk group by
			// SUPPLY,SUPPLY,DEPTNO", giving one row per supplier and department.
			bufCategory.append("select " + CntmSQL);
			bufCategory.append(sql_A[mGroupMode]);
			String ss = sql_A[mGroupMode];
			bufCategory.append(" group by "+ss.substring(1,ss.indexOf(" from")));

			LinkedList<GroupData> childGroup = new LinkedList<GroupData>();	
			
			LinkedList<List<PxData>> childList = new LinkedList<List<PxData>>();
			List<PxData> listData;
			String mMkey = ""; 

			cursorGroup = db.rawQuery(bufCategory.toString(), null);


			if (cursorGroup != null) {

				if (cursorGroup.getCount() > 0) {

					cursorGroup.moveToFirst();
					GroupData data = new GroupData();

					// The loop below treats consecutive rows with the same key in column CountX as
					// one group, so rows sharing a key must arrive next to each other.
					mMkey = cursorGroup.getString(CountX);
					
					data.strLeftTop = cursorGroup.getString(CountX);
					if(mGroupMode == GroupMode.TOP1 )
						data.strPic = cursorGroup.getString(CountX+3);
					else if(mGroupMode == GroupMode.TOP3 ){
						// In department mode the key is a department code, resolved to its name
						// and picture through getDeptIndex; supplier mode does the same through
						// the factory lookups.
						data.strLeftTop = cursorGroup.getString(CountX)+"/"+DepNa[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
						data.strPic = DepPic[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
					}
					else if(mGroupMode == GroupMode.TOP4 ){
						data.strLeftTop = cursorGroup.getString(CountX)+"/"+FactNa[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
						data.strPic = FactPic[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
					}
					else
						data.strPic = dfPic;
					
					data.strLeftM = cursorGroup.getString(CountX+1);
					data.SEARCH = cursorGroup.getString(CountX);					
						
					for (int x = 0; x < cursorGroup.getCount(); x++) {

						// On a key change the finished group's text is written and the group
						// stored. Per-group counters are then cleared and a new GroupData started
						// from the current row, which is still counted below.
						if (mMkey.equalsIgnoreCase(cursorGroup.getString(CountX))) {

						} else {
			
				    		data.strRightTop = "("+df.format(M10)+")進:"+df.format(T10);
				    		if(PSWD == 0)
				    	       data.strRightD = "(利:"+df.format(Profit)+")銷:("+df.format(M30)+")"+ df.format(T30)+"件";
				    		else
					    	   data.strRightD = "銷:("+df.format(M30)+")"+ df.format(T30)+"件";	
				    		
				    		data.strRightM = "("+df.format(StkM)+")存:"+ df.format(StkT);
							childGroup.add(data);							
							mMkey = cursorGroup.getString(CountX);
							data = new GroupData();
							T10=0;
							M10=0;
							T30=0;
							M30=0;
							S30=0;
							StkT=0;
							StkM=0;
							Profit = 0;
							
							data.strLeftTop = cursorGroup.getString(CountX);
							if(mGroupMode == GroupMode.TOP1 )
								data.strPic = cursorGroup.getString(CountX+3);
							else if(mGroupMode == GroupMode.TOP3 ){
								data.strLeftTop = cursorGroup.getString(CountX)+"/"+DepNa[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
								data.strPic = DepPic[getDeptIndex("_"+cursorGroup.getString(CountX)+"_")];
							}
							else if(mGroupMode == GroupMode.TOP4 ){
								data.strLeftTop = cursorGroup.getString(CountX)+"/"+FactNa[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
								data.strPic = FactPic[getFactIndex("_"+cursorGroup.getString(CountX)+"_")];
							}
							else
								data.strPic = dfPic;
								
							data.strLeftM = cursorGroup.getString(CountX+1);
							data.SEARCH = cursorGroup.getString(CountX);					
						}

						// Column meanings follow CntmSQL order: 3 is UNIT34, 4 ACOST, 5 SUBPRICE
						// and 6 DEPTNAME, which startDB fills with a cost amount.
						T30 += cursorGroup.getInt(3);
						TT30 += cursorGroup.getInt(3);
							
						M30 += cursorGroup.getDouble(5);
						TM30 += cursorGroup.getDouble(5);

						S30 += cursorGroup.getInt(4);
						TS30 += cursorGroup.getInt(4);
						
						Profit += cursorGroup.getDouble(5) - cursorGroup.getInt(4);
						Profits += cursorGroup.getDouble(5) - cursorGroup.getInt(4);
						 
						StkM += cursorGroup.getInt(6)-cursorGroup.getInt(4);
						StkMM += cursorGroup.getInt(6)-cursorGroup.getInt(4);
						
						M10 += cursorGroup.getInt(6);
						TM10 += cursorGroup.getInt(6);
						
						// Rows of the own department count UNIT10 as received, others UNIT21.
						// Example: UNIT10 50, UNIT20 5, UNIT34 20 gives T10 45 and StkT 25.
						if(cursorGroup.getString(CountX+2).equalsIgnoreCase(deptStr[5])){
							T10 +=cursorGroup.getInt(0)-cursorGroup.getInt(1); 
							TT10 +=cursorGroup.getInt(0)-cursorGroup.getInt(1);
							StkT += cursorGroup.getInt(0) - cursorGroup.getInt(1) - cursorGroup.getInt(3);
							StkTT += cursorGroup.getInt(0) - cursorGroup.getInt(1) - cursorGroup.getInt(3);
						}
						else{
							T10 +=cursorGroup.getInt(2)-cursorGroup.getInt(1); 
							TT10 +=cursorGroup.getInt(2)-cursorGroup.getInt(1);
							StkT += cursorGroup.getInt(2) - cursorGroup.getInt(1) - cursorGroup.getInt(3);
							StkTT += cursorGroup.getInt(2) - cursorGroup.getInt(1) - cursorGroup.getInt(3);
						}
						
						// Moved before the last-row check so the final group is closed only after
						// its row is counted.
						cursorGroup.moveToNext();


						if (x == cursorGroup.getCount() - 1) {
							
							// Only the final group is dropped when all its counters are zero;
							// groups closed by a key change are always added.
							if(!(T10 ==0 && M10 ==0 && T30 ==0 && M30 ==0 && S30 ==0 && StkT==0 && StkM==0)){
							
							    data.strRightTop = "("+df.format(M10)+")進:"+df.format(T10);
							    if(PSWD == 0)
							    	data.strRightD = "(利:"+df.format(Profit)+")銷:("+df.format(M30)+")"+df.format(T30)+"件";
							    else
							        data.strRightD = "銷:("+df.format(M30)+")"+df.format(T30)+"件";	
							    data.strRightM = "("+df.format(StkM)+")存:"+df.format(StkT)+"件";
							    childGroup.add(data);
							}
								
						}

					}
				}
			}
			
			cursorGroup.close();   
			
			((TextView) findViewById(R.id.text_stk_t10)).setText("總進:"  + df.format(TT10) + "件"+"$: "+ df.format(TM10));
			((TextView) findViewById(R.id.text_stk_r10)).setText("總銷:"  + df.format(TT30) + "件"+" $: "+ df.format(TM30));
	        ((TextView) findViewById(R.id.text_stk_t30)).setText("總利:"  + df.format(Profits));
	        ((TextView) findViewById(R.id.text_stk_r30)).setText("總存:"  + df.format(StkTT) + "件"+"$: "+ df.format(StkMM));
			
			
			if(childGroup.size() >0 ){
			
			
			   StringBuffer TempS = new StringBuffer();
                 
			   for (int y = 0; y < childGroup.size(); y++) {
				
				  TempS.delete(0, TempS.toString().length());
				  TempS.append("select " + CntmSQL);
				  TempS.append(sql_B[mGroupMode]);
				
				  String[] args;
				  // With aPart set, children are limited to the deptStr[0] department, e.g. "where
				  // DEPTNO =? and SUPPLY=?" with that department and the group key.
				  if(aPart ==1){
					 TempS.append(" where DEPTNO =?");
				     TempS.append(" and " + sql_D[mGroupMode] + "=?");
				     args = new String[] { deptStr[0], String.valueOf(childGroup.get(y).SEARCH) };
				  }else{
				     TempS.append(" where " + sql_D[mGroupMode] + "=?");
				     args = new String[] { String.valueOf(childGroup.get(y).SEARCH) };
				  }
					
				  String ssB = sql_B[mGroupMode];
				  TempS.append(" group by "+ssB.substring(1,ssB.indexOf(" from")));
                  if(sSort==0)
					  TempS.append(" order by sum(UNIT34)  desc");
                  else
                	  TempS.append(" order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)");

                  Cursor cursor = db.rawQuery(TempS.toString(), args);
				  listData = new ArrayList<PxData>();
				  if (cursor != null && cursor != null) {
					   
					   if (cursor.getCount() > 0) {

						
						  cursor.moveToFirst();
						
						  for (int z = 0; z < cursor.getCount(); z++) {
							
							  datax = new PxData();
							  datax.iTopLeft = cursor.getString(CountX)+"/"+DepNa[getDeptIndex("_"+cursor.getString(CountX)+"_")];
							  datax.iMidLeft = cursor.getString(CountX+1)+"/";
							  datax.iDnLeft = cursor.getString(CountX+2);
		                      // Column CountX+1 is the value a later tap uses, either as goods
		                      // number or as the drill-down filter.
		                      datax.iFormdate = cursor.getString(CountX+1);
							  
							  if(mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP3)
								  datax.iPic = cursor.getString(CountX+3);
							  else if(mGroupMode == GroupMode.TOP4){
								  datax.iMidLeft = cursor.getString(CountX+1)+"/"+FactNa[getFactIndex("_"+cursor.getString(CountX+1)+"_")];
							  }
							  else
								  datax.iPic = dfPic;
							  
							  T30 = cursor.getInt(3);
							  M30 = cursor.getDouble(5);
							  S30 = cursor.getInt(4);
							
							  if(cursor.getString(CountX).equalsIgnoreCase(deptStr[5])){
							       T10 = cursor.getInt(0)-cursor.getInt(1);
							       StkT = cursor.getInt(0) - cursor.getInt(1) - cursor.getInt(3);
								   M10 = cursor.getInt(6);
								   StkM = M10 - S30;
							  }
								else{
							       T10 = cursor.getInt(2)-cursor.getInt(1);
							       StkT = cursor.getInt(2) - cursor.getInt(1) - cursor.getInt(3);
								   M10 = cursor.getInt(6);
								   StkM = M10 - S30 ;
								}
							  
							  // Only rows with positive stock become children.
							  if(StkT > 0){
							     datax.iTopRight = "("+df.format(M10)+")進:"+df.format(T10)+"件";
							     if(PSWD == 0)
							       datax.iMidRight = "(利:"+df.format((M30-S30))+")銷:("+df.format(M30)+")"+df.format(T30)+"件:";
							     else
								   datax.iMidRight = "銷:("+df.format(M30)+")"+df.format(T30)+"件:";	
							     datax.iDnRight = "("+df.format(StkM)+")存:"+df.format(StkT)+"件:";
							     listData.add(datax);
							  }
							 
							cursor.moveToNext();
							
						 }

					 }

					 // A group whose rows all lack stock gets one "none" placeholder, which the
					 // tap handler ignores.
					 if (listData.isEmpty()) {
						 datax = new PxData();
						 datax.iFormdate = "none";
						 datax.iTopLeft = "已無存貨";
						 datax.iMidLeft="";
						 datax.iPic = dfPic;
						 datax.iTopRight="進:";
						 datax.iMidRight="銷:";
						 datax.iDnRight="存:";
						 listData.add(datax);
					 }
					
					 childList.add(listData);
				  }
				 
				 cursor.close();
				
			   }
			
			}
			
			db.close();
		
			// Errors are printed and the adapter keeps its previous data; the finally block closes
			// the database on every path.
			mExpandAdapter.setData(childGroup, childList);
		    mExpandAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {

			db.close();
		}
	}
	
	
	/// 依頂層貨品

		public void getGroupData1(Context context, String field1,String field2) {
			
			// Lists goods for one department and grouping value: one group per GOODSNO with
			// positive stock, then each group's children per GOODSNOS, colour and size. Result
			// columns are GOODSNO, GOODSNAME, PIC, max(COLORS), max(SIZES) from index CountX.
			if (mGroupList1 != null)
				mGroupList1.clear();
			
		
			SQLiteDatabase db = Utilis.getDB(context);

			try {

				StringBuffer bufCategory = new StringBuffer();

				Cursor cursorGroup;

				T10 = 0;M10 =0;
	        	T30 = 0;M30 = 0;
	        	
	        	TT10 = 0;TM10 =0;
	        	TT30 = 0;TM30 = 0;
	        	
	        	S30 = 0;TS30 = 0;
	        	
	        	StkT = 0;StkM = 0;
	        	StkTT = 0;StkMM = 0;
	        	
	        	Profit = 0;Profits = 0;
	        	
				bufCategory = bufCategory.delete(0,bufCategory.toString().length());	
				bufCategory.append("select " + CntmSQL);
				bufCategory.append(" GOODSNO,GOODSNAME,PIC,max(COLORS),max(SIZES) from zansly_stk ");
				bufCategory.append(" where "+ sql_C[mGroupMode][0] + "=? and "+ sql_C[mGroupMode][1] + "=?");
				bufCategory.append(" group by GOODSNO,GOODSNAME,PIC ");
				
				if(sSort==0){
				   	bufCategory.append(" order by GOODSNO,sum(UNIT34)  desc");
				}
				else{
				   bufCategory.append(" order by GOODSNO,sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34)");
                }		
				
				LinkedList<GroupData> childGroup = new LinkedList<GroupData>();	
				
				LinkedList<List<PxData>> childList = new LinkedList<List<PxData>>();
				List<PxData> listData;
	
				cursorGroup = db.rawQuery(bufCategory.toString(), new String[] { field1, String.valueOf(field2) });

                if (cursorGroup != null && cursorGroup.getCount() > 0) {
						
					cursorGroup.moveToFirst();
				    for (int x = 0; x < cursorGroup.getCount(); x++) {
				    		GroupData data = new GroupData();
					    	data.SEARCH = cursorGroup.getString(CountX);					
	
					    	T30 = cursorGroup.getInt(3);
							M30 = cursorGroup.getDouble(5);
							S30 = cursorGroup.getInt(4);
							
							StkM = cursorGroup.getInt(6) - cursorGroup.getInt(4);
							M10 = cursorGroup.getInt(6);
							TM10 = cursorGroup.getInt(6);
								
							// The department is fixed by field1 here, so the own-department choice
							// of received column is the same for every row.
							if(field1.equalsIgnoreCase(deptStr[5])){
							    T10 =cursorGroup.getInt(0)-cursorGroup.getInt(1); 
							    StkT = cursorGroup.getInt(0) - cursorGroup.getInt(1) - cursorGroup.getInt(3);
							}
							else{
							    T10 =cursorGroup.getInt(2)-cursorGroup.getInt(1); 
							    StkT = cursorGroup.getInt(2) - cursorGroup.getInt(1) - cursorGroup.getInt(3);;
							}
							
							if(StkT >0){
							
							    data.strRightTop = "("+df.format(M10)+")進:"+df.format(T10);
					    		data.strRightD = "("+df.format(M30)+")銷:"+ df.format(T30);
					    		data.strRightM = "("+df.format(StkM)+")存:"+ df.format(StkT);
					    	
							
					    		data.strLeftTop = cursorGroup.getString(CountX)+"/"+cursorGroup.getString(CountX+1);
					    		data.strPic = cursorGroup.getString(CountX+2);
								data.strLeftM = cursorGroup.getString(CountX+3);
					    		data.strLeftD = cursorGroup.getString(CountX+4);
							    childGroup.add(data);
							}
							
							cursorGroup.moveToNext();
					 }
			    
			
				}
				cursorGroup.close();   
				
				if(childGroup.size() >0 ){
				
				   StringBuffer TempS = new StringBuffer();
	                 
				   for (int y = 0; y < childGroup.size(); y++) {
					
					   TempS.delete(0, TempS.toString().length());
					   TempS.append("select " + CntmSQL);
					   TempS.append(" GOODSNOS,GOODSNAME,PIC,COLOR,SIZE from zansly_stk ");
					   TempS.append(" where "+ sql_C[mGroupMode][0] + "=? and "+ sql_C[mGroupMode][1] + "=?");
					   TempS.append(" and GOODSNO=?");
					   TempS.append(" group by GOODSNOS,GOODSNAME,PIC,COLOR,SIZE ");
	                  
					   if(sSort==0)
						   TempS.append(" order by sum(UNIT34)  desc");
	                  else
	                	   TempS.append(" order by sum(UNIT34),sum(UNIT10+UNIT21-UNIT20-UNIT34) ");
	                    
					   // Three parameters fill the two sql_C columns and the goods number of the
					   // group.
					   Cursor cursor = db.rawQuery(TempS.toString(), new String[] { field1, String.valueOf(field2),
							   String.valueOf(childGroup.get(y).SEARCH) });
					   listData = new ArrayList<PxData>();
					   
					   if (cursor != null ) {
						   
						   if ( cursor.getCount() > 0) {
							
							cursor.moveToFirst();
							
							for (int z = 0; z < cursor.getCount(); z++) {

								datax = new PxData();
								
								datax.iTopLeft = cursor.getString(CountX);
								datax.iMidLeft = cursor.getString(CountX+1);
								datax.iFormdate = cursor.getString(CountX);
								datax.iDnLeft = cursor.getString(CountX+3) + "/" +cursor.getString(CountX+4);
								datax.iPic = cursor.getString(CountX+2);
								
								T30 = cursor.getInt(3);
							    M30 = cursor.getDouble(5);
							    S30 = cursor.getInt(4);
								
								if(field1.equalsIgnoreCase(deptStr[5])){
								       T10 = cursor.getInt(0)-cursor.getInt(1);
								       StkT = cursor.getInt(0) - cursor.getInt(1) - cursor.getInt(3);
									   M10 = cursor.getInt(6);
									   StkM = M10 - S30;
								}
									else{
								       T10 = cursor.getInt(2)-cursor.getInt(1);
								       StkT = cursor.getInt(2) - cursor.getInt(1) - cursor.getInt(3);;
									   M10 = cursor.getInt(6);
									   StkM = M10 - S30;
									}
								 
								 
								if(StkT > 0){
								    datax.iTopRight = "("+df.format(M10)+")進:"+df.format(T10)+"件";
								    datax.iMidRight = "("+df.format(M30)+")銷:"+df.format(T30)+"件:";
								    datax.iDnRight = "("+df.format(StkM)+")存:"+df.format(StkT)+"件:";
	
								    listData.add(datax);
								}
								
								cursor.moveToNext();
								
							}

							if (listData.isEmpty()) {
								 datax = new PxData();
								 datax.iFormdate = "none";
								 datax.iTopLeft = "已無存貨";
								 datax.iMidLeft="";
								 datax.iPic = dfPic;
								 datax.iTopRight="進:";
						         datax.iMidRight="銷:";
								 datax.iDnRight="存:";
								 listData.add(datax);
							}
							
						} 
						
						// Added even when the detail query returns no rows, keeping childs the
						// same length as groups; only a query with rows gets the "none"
						// placeholder.
						childList.add(listData);
					}
					cursor.close();
				  }
				}
				
				db.close();
			
				mExpandAdapter1.setData(childGroup, childList);
			    mExpandAdapter1.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				db.close();
			}

		 }
		
		/**
		 * Returns the caption of the button for the given mode as the printed report title, or ""
		 * for any other value.
		 */
		private String getTitleP(int nGroupMode){
		
			String rep = "";
			
			switch (nGroupMode) {
			case GroupMode.TOP1:
				rep = ((Button) findViewById(R.id.btn_stk_top1)).getText().toString();
				break;
			case GroupMode.TOP2:
				rep = ((Button) findViewById(R.id.btn_stk_top2)).getText().toString();
				break;
			case GroupMode.TOP3:
				rep = ((Button) findViewById(R.id.btn_stk_top3)).getText().toString();
				break;
			case GroupMode.TOP4:
				rep = ((Button) findViewById(R.id.btn_stk_top4)).getText().toString();
				break;
			case GroupMode.TOP5:
				rep = ((Button) findViewById(R.id.btn_stk_top5)).getText().toString();
				break;
			case GroupMode.TOP6:
				rep = ((Button) findViewById(R.id.btn_stk_top6)).getText().toString();
				break;
			case GroupMode.TOP7:
				rep = ((Button) findViewById(R.id.btn_stk_top7)).getText().toString();
				break;
			default:
				break;
			}
			return rep;
		}
		
		/**
		 * Makes all seven mode buttons green and then the given one yellow; id must be one of
		 * these buttons.
		 */
		private void resetButton(int id) {

			Button BTop1 = (Button) findViewById(R.id.btn_stk_top1);
			Button BTop2 = (Button) findViewById(R.id.btn_stk_top2);
			Button BTop3 = (Button) findViewById(R.id.btn_stk_top3);
			Button BTop4 = (Button) findViewById(R.id.btn_stk_top4);
			Button BTop5 = (Button) findViewById(R.id.btn_stk_top5);
			Button BTop6 = (Button) findViewById(R.id.btn_stk_top6);
			Button BTop7 = (Button) findViewById(R.id.btn_stk_top7);            
			
			BTop1.setBackgroundResource(R.drawable.keypad_green);
			BTop2.setBackgroundResource(R.drawable.keypad_green);
			BTop3.setBackgroundResource(R.drawable.keypad_green);
			BTop4.setBackgroundResource(R.drawable.keypad_green);
			BTop5.setBackgroundResource(R.drawable.keypad_green);
			BTop6.setBackgroundResource(R.drawable.keypad_green);
			BTop7.setBackgroundResource(R.drawable.keypad_green);
			
			Button current = (Button) findViewById(id);
			current.setBackgroundResource(R.drawable.keypad_yellow);
			
		}
		
		/**
		 * Depends on datax having been set by the caller. It strips the part after the first dash
		 * of iFormdate and opens QHis with kind nKind, mode 1 and an empty user.
		 */
		private void goQhis(){
		
		    int kind = nKind;
		    String User = "";
		    String Goods = datax.iFormdate;
		    
		    if(Goods.indexOf("-") >0)
		      Goods = Goods.substring(0,Goods.indexOf("-"));
			    
			try {
				Intent i = new Intent();
				i.putExtra("QHis_kind", kind);
				i.putExtra("QHis_mode", 1);
				i.putExtra("QHis_User",User);
				i.putExtra("QHis_Goods",Goods);
				i.setClass(QRep_07.this, QHis.class);
				startActivity(i);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	private void makeTable(String kGoods,String kSplitColorNo,String kSplitColor,String kSplitSizes) {
			
			// Any empty input leaves the current table as it is.
			if (kSplitSizes == null
					|| kSplitSizes.length() <= 0
					|| kSplitColorNo == null
					|| kSplitColorNo.length() <= 0
					|| kSplitColor == null
					|| kSplitColor.length() <= 0)
				return;

			mArrayColorNumber.clear();
			mArrayColorNumber.removeAll(mArrayColorNumber);
			mArrayColorName.clear();
			mArrayColorName.removeAll(mArrayColorName);


			final String[] anumber = kSplitColorNo.split("，");
			final String[] acolor = kSplitColor.split("，");
			final String[] asizes = kSplitSizes.split(",");
			String[] numberLevel1;
			String[] numberLevel2;

			double[] ds = new double[asizes.length * anumber.length];

			for (int i = 0; i < anumber.length; i++)
				mArrayColorNumber.add(anumber[i]);
			String[] anames = kSplitColor.split("，");
			for (int i = 0; i < anames.length; i++)
				mArrayColorName.add(anames[i]);
	

			mLayoutRoot.removeAllViews();
			mSizeLink.clear();
			mCountRow.clear();
			mCountCell.clear();

			// Header row: two fixed columns, then three per size, so sizes "S,M" give 2 + 3*2 = 8
			// columns.
			mSizeLink.add("代碼");
			mSizeLink.add("顏色");

			String[] ttot = new String[asizes.length*3*anumber.length];
			String[] ptot = new String[asizes.length*anumber.length];
			
			for(int j =0;j<asizes.length*3*anumber.length;j++)
				ttot[j] = "0";

			for(int j =0; j<asizes.length*anumber.length;j++)
				ptot[j] = "";
			
		   for (int x = 0; x < asizes.length; x++) {
				mSizeLink.add(asizes[x] + "進");
				mSizeLink.add(asizes[x] + "銷(訂)");
				mSizeLink.add(asizes[x]+"存");
		   }


		    String StoreData = kGoods;	
		    
	 	    // The bound is inclusive because row 0 is the header; two colours give rows 0 to 2
	 	    // with bases 0, 100 and 200.
	 	    for (int y = 0; y <= mArrayColorName.size(); y++) {
			   mCountRow.put(y, y * 100);
			   for (int z = 0; z < mSizeLink.size(); z++) {
				 if (y == 0) {
					mCountCell.put(z, mSizeLink.get(z));
				 }
				 else {
					// Column 0 gets the colour code and every later column the colour name; data
					// columns keep the name wherever the fetched counts run out.
					if (z == 0)
					    mCountCell.put(y * 100 + z, mArrayColorNumber.get(y - 1));
					else
						mCountCell.put(y * 100 + z, mArrayColorName.get(y - 1));
			     }
		      }
	 	   }
		   
		   
		   try{
	            
		 	    String mCountList = PosUtilis.getQMtrioArray(QRep_07.this,StoreData, kSplitColorNo, kSplitColor, kSplitSizes, deptStr[5],"",aPart,1);
				
		
 	            numberLevel1 = mCountList.toString().split("，");	    		        	
	 		                  	    	
			    // mCountRow holds one more entry than there are colours, so y covers each colour
			    // once and reads its "，"-separated part of the fetched text.
			    for (int y = 1; y < mCountRow.size(); y++) {
					numberLevel2 = numberLevel1[y-1].split(",");
					int z = 0;
					for (int x = 0; x < mSizeLink.size(); x++) {
							int key = mCountRow.get(y);
							if(x >1){
								
								// z counts only data columns from index 2, so the k-th
								// comma-separated value lands in column k + 2.
								if(z <numberLevel2.length)
								mCountCell.put(key + x, numberLevel2[z]);
							
								z++;
							}
					}
			      }
			 
				}catch(Exception e){
					e.printStackTrace();
				}
		   
		    ArrayList<TableAdapter.TableRow> table = new ArrayList<TableAdapter.TableRow>();
			table.removeAll(table);
			
			for (int y = 0; y <= mArrayColorName.size(); y++) { // 行
					TableAdapter.TableCell[] titles = new TableAdapter.TableCell[mSizeLink.size()];
					for (int x = 0; x < titles.length; x++) { // 列
						// The two label columns use tabless + 1 as divisor so they come out
						// narrower than the data columns.
						if (x <= 1)
							titles[x] = new TableAdapter.TableCell((Wwidth/(tabless+1))-8, tableHeight,0);
						else
							titles[x] = new TableAdapter.TableCell((Wwidth/tabless)-8, tableHeight,0);
					}
					table.add(new TableAdapter.TableRow(titles));
			}

			// Every row uses row 0's cell sizes; TableRowView takes its text from mCountCell, not
			// from the row object.
			TableAdapter.TableRow tableRow = table.get(0);

			for (int y = 0; y <= mArrayColorName.size(); y++) {
					TableRowView rowView = new TableRowView(QRep_07.this,tableRow, 0, y);
					mLayoutRoot.addView(rowView);
		    }

		}
	
	
	
	/***
	 * 依顏色代碼取得對應的 PIC 數值
	 */
	private int ColorGetnumber(Context context, String key) {

		// Returns the PIC value of a qc_color row whose NO equals key, read as an int, or 0 when
		// none matches.
		SQLiteDatabase db = Utilis.getDB(context);
		int number = 0;
		StringBuffer mySqlBuf = new StringBuffer();
		mySqlBuf.append("select distinct NO,PIC from qc_color where NO=?");
		Cursor cs = db.rawQuery(mySqlBuf.toString(), new String[] { String.valueOf(key) });

		if (cs.getCount() > 0) {
			cs.moveToFirst();
			number = cs.getInt(1);
		}
		db.close();
		cs.close();
		return number;
	}

	private int getDeptIndex(String Serch){
		
		// Skips past the matched "_CODE_" to its three digits: with "_S01_000;_S02_001;_S03_002;",
		// "_S03_" yields "002", so the index is 2.
		int x = DepIndex.indexOf(Serch) +Serch.length();
		return Utilis.toInt(DepIndex.substring(x, x+3));
	}
	
	private int getFactIndex(String Serch){
		
		int x = FactIndex.indexOf(Serch) +Serch.length();
		return Utilis.toInt(FactIndex.substring(x, x+3));
	}
	
	
	/**
	 * Rebuilds zansly_stk from qitems for the period starting at bgDate, derives cost and picture
	 * fields, stores the period in the ini and reloads the first list.
	 */
	private void startDB(){
		
	    SQLiteDatabase db = Utilis.getDB(QRep_07.this);
	    
	    String SQL = "delete from zansly_stk";
	           db.execSQL(SQL);
	
	    SystemClock.sleep(1000);   
	       
	     // FORMDATE is compared with the dashed form of bgDate. The filter picks which goods
	     // qualify, but every confirmed row of those goods is summed, not only rows on or after
	     // that date.
	     String LimitDate = bgDate.replace("/", "-");
	           SQL = "insert into zansly_stk ("
		            +"DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,UNIT10,UNIT20,UNIT21,UNIT34,ACOST,SUBPRICE"
		             +") select "
		            +"a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,sum(a.UNIT10),sum(a.UNIT20),0,"
		            +"sum(a.UNIT30+a.UNIT40),sum(a.UNIT30*a.P1),sum(a.UNIT30*a.UNITPRICE*a.DISCOUNT)/100 "
		            +"from qitems as a "
		            +"where ((a.QKIND<>'20'"
		            +" and DEPTNO<>?)"
				    +" or (a.QKIND<>'21')"
			        +" ) and a.ISCONFIRM='Y'"
			        +" and DEPTNO in (select CUSTNO from qcust where TR='20')"
			    	+" and GOODSNO in (select GOODSNO from qitems where FORMDATE>=?)"
			        +" group by a.DEPTNO,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR";
		          // By the where clause, a confirmed row is left out only when its QKIND is '21'
		          // and its DEPTNO is the own department. UNIT34 sums UNIT30 and UNIT40, and
		          // SUBPRICE divides the discounted total by 100.
		          db.execSQL(SQL, new Object[] { deptStr[5], LimitDate });
		          
	
		   	 
		 SystemClock.sleep(1000);   
		 
		 // Second pass keyed by USER instead of DEPTNO, taking QKIND '20' and '21' rows and
		 // putting their UNIT20 sum into UNIT21, the received column that getGroupData uses for
		 // other departments.
		 SQL = "insert into zansly_stk ("
		     +"DEPTNO,GOODSNO,GOODSNOS,GOODSNAME,GOODSTYPE,P1,P3,P5,SUPPLY,PIC,SEASON,COUNTRY,COLOR,SIZE,COLORS,SIZES,YEAR,UNIT10,UNIT20,UNIT21,UNIT34"
			 +") select "
		     +"a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,max(a.P1),max(a.P3),max(a.P5),a.SUPPLY,min(a.PIC),a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR,0,0,sum(a.UNIT20),0 " 
			 +"from qitems as a "
			 +"where (a.QKIND='20' or a.QKIND='21') " 
			 +"and a.ISCONFIRM='Y' "
			 +"and USER in (select CUSTNO from qcust where TR='20') "
			 +"and GOODSNO in (select GOODSNO from qitems where FORMDATE>=?) "
			 +"group by a.USER,a.GOODSNO,a.GOODSNOS,a.GOODSNAME,a.GOODSTYPE,a.SUPPLY,a.SEASON,a.COUNTRY,a.UNIT1,a.SIZE,a.COLORS,a.SIZES,a.YEAR";
		   db.execSQL(SQL, new Object[] { LimitDate });
	     
		
	     SystemClock.sleep(1000);   
	     // Rows with no quantity at all are removed so empty combinations never become groups or
	     // children.
	     SQL = "delete from zansly_stk where UNIT10=0 and UNIT20=0 and UNIT21=0 and UNIT34=0";
	     db.execSQL(SQL);	
	     
	 
	     // SQLite accepts "isnull" as a postfix null test; zeroing blanks keeps later sums
	     // numeric.
	     SQL = "update zansly_stk set ACOST=0 where ACOST isnull or ACOST='';";
	     db.execSQL(SQL);	
	     
	     SQL = "update zansly_stk set SUBPRICE=0 where SUBPRICE isnull or SUBPRICE='';";
	     db.execSQL(SQL);	
	     
	     SystemClock.sleep(500); 
	     SQL = "update zansly_stk set DEPTNAME=0";
	     db.execSQL(SQL);	
	     // Overwrites PIC from qdetail for the same goods; goods with no qdetail row get null,
	     // which the next statement replaces with dfPic.
	     SQL = "update zansly_stk set PIC=(select distinct PIC from qdetail where zansly_stk.GOODSNO=qdetail.GOODSNO)";
	     db.execSQL(SQL);	
	     
	     SystemClock.sleep(500); 
			
	     SQL = "update zansly_stk set PIC=? where PIC isnull or PIC='';";
	     db.execSQL(SQL, new Object[] { dfPic });	
	     
	     SystemClock.sleep(500); 
	     // DEPTNAME ends up as a cost amount: (UNIT21-UNIT20)*P1 for departments other than 'AA'
	     // and (UNIT10-UNIT20)*P1 for 'AA'. getGroupData reads it as column 6.
	     SQL = "update zansly_stk set DEPTNAME=(UNIT21-UNIT20)*P1 where DEPTNO<>'AA'";
	     db.execSQL(SQL);	
	     SystemClock.sleep(500); 
	     SQL = "update zansly_stk set DEPTNAME=(UNIT10-UNIT20)*P1 where DEPTNO='AA'";
	     
		 db.execSQL(SQL);	
	     
	    db.close();
	    
	    // Saves the period under INIH/QHIS entries 7 and 8, the keys that onCreate and the
	    // "continue" choice read back; enDate becomes today.
	    Utilis.putIni(QRep_07.this, "INIH", "QHIS",bgDate,7);
	    Utilis.putIni(QRep_07.this, "INIH", "QHIS",DateUtil.getCurrentDate(),8);
	    enDate = DateUtil.getCurrentDate();
	    
	    mTextDuration.setText(bgDate + " ~ "+enDate);	
	    
		getGroupData(QRep_07.this, null, null);
		int count = mExpandAdapter.getGroupCount();

		for (int i = 0; i < count; i++) {
			mExpandListView.collapseGroup(i);
		}
		mExpandAdapter.notifyDataSetChanged();
		
	
	}
	
	private void startIniDb(Context context) {

	 	// Creates zansly_stk if it is missing, then branches on whether it already holds rows.
	 	SQLiteDatabase db_chk = Utilis.getDB(context);
	 	int exist_db = 0;
	    String	SQL_INI = "	CREATE TABLE  IF NOT EXISTS zansly_stk (	    DEPTNO         VARCHAR( 8 ),"
					+"	    DEPTNAME         VARCHAR( 20 ),"
					+" 	    GOODSNO        VARCHAR( 20 ),"
					+" 	    GOODSNOS       VARCHAR( 20 ),"
					+" 	    GOODSNAME      VARCHAR( 20 ),"
					+" 	    GOODSTYPE      VARCHAR( 20 ),"
					+" 	    P1             DOUBLE,"
					+" 	    P3             DOUBLE,"
					+" 	    P5             DOUBLE,"
					+" 	    SUPPLY         VARCHAR( 10 ),"
					+" 	    PIC            TEXT( 128 ),"
					+" 	    SEASON         VARCHAR( 10 ),"
					+" 	    COUNTRY        VARCHAR( 20 ),"
					+" 	    COLOR          VARCHAR( 6 ),"
					+" 	    SIZE           VARCHAR( 6 ),"
					+" 	    COLORS          VARCHAR( 128 ),"
					+" 	    SIZES           VARCHAR( 128 ),"
					+" 	    YEAR           VARCHAR( 4 ),"
					+" 	    ACOST          DOUBLE,"
					+" 	    SUBPRICE       DOUBLE,"
					+" 	    UNIT10         DOUBLE,"
					+" 	    UNIT20         DOUBLE,"
					+" 	    UNIT21         DOUBLE,"
					+" 	    UNIT34         DOUBLE"
					+" 	); ";
	    db_chk.execSQL(SQL_INI);	
		Cursor cs = db_chk.rawQuery("select distinct DEPTNO from zansly_stk", null);
	
	    if(cs.getCount()>0){
	    	exist_db = 1;		
	    }else{
	    	
	    	// With an empty table the dialog proposes a start four months back. A confirmed date
	    	// runs startDB with it, after the seven-day build started below has already run.
	    	bgDate = DateUtil.addMonth(DateUtil.getCurrentDate(),-4);
	    	enDate = DateUtil.getCurrentDate();
	    	mTextDuration.setText(bgDate + " ~ "+enDate);
	    	
	    	mYear = Utilis.toInt(bgDate.substring(0, 4));
		    mMonth = Utilis.toInt(bgDate.substring(5, 7));
			mDay = Utilis.toInt(bgDate.substring(8, 10));
	    	
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, mYear);
			c.set(Calendar.MONTH, mMonth-1);
			c.set(Calendar.DAY_OF_MONTH, mDay); 
			DateUtil.showDateDialog(QRep_07.this,"請輸入正確交易日期",c,new IDateDialog(){
			@Override
				public void onDateDialogFinish(String date, int year, int month,int day) {
					bgDate = date.replace("-", "/");
					Toast.makeText(QRep_07.this,"統計起始日期:"+bgDate,Toast.LENGTH_SHORT).show();
					startDB();
				}
		 	});
	    
	    } 
	    cs.close();
	    db_chk.close();

		// With existing rows, the first choice rebuilds from seven days back. startDB then
		// overwrites enDate with today, while the second choice reloads the saved period without
		// rebuilding.
		if(exist_db ==1){
	    	
			String[] Lmenu  = {"更新","繼續"};
			DialogUtilis.showDialog(context,"最後統計期間:\r\n"+mTextDuration.getText().toString(),-1,Lmenu, 
		    new IDialog(){
				@Override
				public void onDialogFinish(int pos, String choice) {
					switch(pos){
						case 0:	
							bgDate = DateUtil.addDate(DateUtil.getCurrentDate(),-7);
							enDate = DateUtil.addDate(DateUtil.getCurrentDate(),-1);
							startDB();
						  break;
						case 1:
							
							bgDate = Utilis.getIni(QRep_07.this,"INIH","QHIS",7);
							enDate = Utilis.getIni(QRep_07.this,"INIH","QHIS",8);
							mTextDuration.setText(bgDate + " ~ "+enDate);
							getGroupData(QRep_07.this, null, null);
							int count = mExpandAdapter.getGroupCount();
							
							for (int i = 0; i < count; i++) {
								mExpandListView.collapseGroup(i);
							}
							mExpandAdapter.notifyDataSetChanged();							
							
							break;
						}
					}
				});
    
		}else{		
			// Empty table: builds at once from seven days back, while the date dialog is still on
			// screen.
			bgDate = DateUtil.addDate(DateUtil.getCurrentDate(),-7);
			enDate = DateUtil.addDate(DateUtil.getCurrentDate(),-1);
			startDB();
		}

}
	
}
