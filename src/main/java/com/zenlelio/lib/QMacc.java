/*
 * Shows rows of the qmacc table between mStartDay and mEndDay as an expandable list and lets the
 * user add, edit or delete settlement rows (QNOM '0000') and income/expense rows through the AMacc
 * screen. onCreate reads the period mode and grouping from the intent, wires the buttons and calls
 * chkMode, which fixes the date range and calls getGroupData. getGroupData runs one group query,
 * then one child query per group, fills ExpandItemAdapter and writes running totals to four
 * labels. A long press stores the chosen row in dataH or datai and the action in delORmodi, then
 * askPSWD or askPSWDi hands over to goAction or goActioni. Data changes and OK results from AMacc
 * end in another getGroupData call.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.fenrero.main.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QMacc extends Activity {
	// 刷新數據
	protected static final int REFRESH_DATA = 1;
	/**
	 * Request code for each AMacc launch; onActivityResult reloads the list only for this code
	 * together with RESULT_OK.
	 */
	private final int RESULT_AMACC = 8000;
	int Wheight, Wwidth;
	String[] bttns;
	DatePicker dp1;
	DatePicker dp2;

	ExpandItemAdapter mExpandAdapter = null;
	TextView mTextDuration = null;
	/**
	 * Period mode: 101 day, 102 week, 103 month, 104 custom range chosen in a dialog. chkMode,
	 * setCondition and the previous/next buttons all switch on it.
	 */
	int mMode = 101;
	/**
	 * Cleared at the start of each getGroupData; the list actually shown is built in a local list
	 * that is handed to the adapter.
	 */
	private LinkedList<GroupData> mGroupList = new LinkedList<GroupData>();
	/**
	 * One of the GroupMode values; it picks the SQL column lists, the ordering, the title text and
	 * how cursor columns map onto the row slots.
	 */
	int mGroupMode = GroupMode.TOP1;
	final String myImportPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Utilis.getIni(this, "SYS", "YEAR", 7);
	/**
	 * Store number and name from settings; sent to AMacc as the store when a new form is started
	 * from btn4a or btn5a.
	 */
	String mDept = Utilis.getIni(this, "SYS", "DEPT", 1);
	String mDeptNAME = Utilis.getIni(this, "SYS", "DEPT", 3);
	public ProgressDialog myDialog = null;
	/**
	 * onCreate applies the pattern in style, so amounts print with thousands separators and no
	 * decimals; for example 1234567.8 prints as 1,234,568.
	 */
	DecimalFormat df = new DecimalFormat();
	String style = "#,##0";
	/**
	 * Current range bounds; getGroupData turns any slash into a dash before binding them, so
	 * either form can be stored here.
	 */
	String mEndDay = null;
	String mStartDay = null;
	String sepa = "\r\n";
	String sepaA4 = ";";
	/**
	 * Six sums placed in front of the statistic queries (TOP3 to TOP5). They take cursor columns 0
	 * to 5 in the same order as the first six columns of the per-row lists, so amount indices
	 * match in every mode. The trailing comma joins this string to the column list that follows
	 * it.
	 */
	String CntsSQL = " sum(MINTO),sum(MOUT),sum(MBEFORE),sum(MBETWEEN),sum(MBALANCE), sum(MAFTER),";
	StringBuffer sPrintB = new StringBuffer();
	StringBuffer sPrintA4 = new StringBuffer();
	int Loca = 0;
	int Lgap = 230;
	String mTitleP = "";
	/**
	 * Read by askPSWD and askPSWDi; the value 0 makes them skip the password dialog.
	 */
	int PSWD = 1;
	/**
	 * When 1, deletions set TR to 'Y2' and call DBCloud instead of removing rows; every select in
	 * this class skips rows whose TR is 'Y2'.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	int delORmodi = 0; // 0=delete 1=modify
	int nPart = 0; // 0=可存取各門市資料,1=只可存取自己的門市資料
	String GoodChg = "A.GOODSNO";
	String ColorChg = "A.COLORS";
	String SizeChg = "A.SIZES";
	String ConChg = "主貨";
	String SQLADD = "";
	int CountX = 0;
	int deptN = 1;
	/**
	 * Group-query column lists indexed by GroupMode, with index 0 unused. For TOP1/TOP2 the order
	 * fixes the indices getGroupData reads: 0 MINTO, 1 MOUT, 3 MBETWEEN, 4 MBALANCE, 5 MAFTER, 6
	 * FORMDATE, 7 FORMNO, 8 DEPTNO, 9 DEPTNAME, 10 EMPID, 11 EMPNAME, 12 QNOM, 13 QATYPE, 14
	 * CTIME, 15 PIC, 16 PS. For TOP3 to TOP5 the list follows the CntsSQL sums and also serves as
	 * the group by and order by clause.
	 */
	String sql_A[] = { "",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" QNOM,QATYPE ", " DEPTNO,DEPTNAME ",
			" DEPTNO,DEPTNAME,QNOM,QATYPE " };
	/**
	 * Child-query column lists indexed by GroupMode. The TOP3 to TOP5 lists are also used for
	 * group by and order by, so each listed column must remain a grouping column. With CntsSQL in
	 * front, TOP4 reads FORMDATE at 6, FORMNO at 7 and EMPID at 10, and TOP5 reads FORMDATE at 10.
	 */
	String sql_B[] = {
			"",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" MINTO,MOUT,MBEFORE,MBETWEEN,MBALANCE, MAFTER ,FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" DEPTNO,DEPTNAME,QNOM,QATYPE ",
			" FORMDATE,FORMNO,DEPTNO,DEPTNAME,EMPID,EMPNAME,QNOM,QATYPE,CTIME,PIC ,PS",
			" DEPTNO,DEPTNAME,QNOM,QATYPE,FORMDATE " };
	/**
	 * Ordering used only by the TOP1/TOP2 group query: by date then store, or by store then date;
	 * the other modes order by their sql_A list.
	 */
	String sql_orderBy[] = { "", " FORMDATE,DEPTNO", " DEPTNO,FORMDATE ",
			" DEPTNO,DEPTNAME,QNOM,QATYPE", " DEPTNO,DEPTNAME,FORMDATE",
			" DEPTNO,DEPTNAME,QNOM,QATYPE,FORMDATE" };
	/**
	 * Title labels indexed by GroupMode and shown by setCondition and chkMode.
	 */
	String mode_E[] = { "", "依日期結算", "依門市結算", "依科目統計", "依門市結算統計",
			"依門市收支統計" };
	String mKind = null;
	double sSort = 0;
	int nKind = 30;
	String btns = null;
	/**
	 * Totals over all group rows of the last load: TT10 sums MOUT, TM10 MBETWEEN, TT30 MBALANCE
	 * and TM30 MINTO. getGroupData resets them to zero before each load.
	 */
	double TT10 = 0;
	double TM10 = 0;
	double TT30 = 0;
	double TM30 = 0;
	double TS30 = 0;
	double StkT = 0;
	double StkM = 0;
	double T10 = 0;
	double M10 = 0;
	double T30 = 0;
	double M30 = 0;
	double S30 = 0;
	double Profit = 0;
	double Profits = 0;
	/**
	 * Custom range ends, written by the makeDateDialog pickers with 1-based months and read when
	 * the range dialog is confirmed.
	 */
	private int mYear1 = 0;
	private int mYear2 = 0;
	private int mMonth1 = 0;
	private int mMonth2 = 0;
	private int mDay1 = 0;
	private int mDay2 = 0;
	ExpandableListView mExpandListView = null;
	// 以下為記錄群組ListView的Size、彩色資訊和單元格
	LinkedList<String> mSizeLink = new LinkedList<String>();
	LinkedList<String> mSizeLink1 = new LinkedList<String>();
	LinkedList<String> mColorLink = new LinkedList<String>();
	HashMap<Integer, Integer> mCountRow = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mCountCell = new HashMap<Integer, String>();

	/**
	 * Child row picked in the long-press menu and read by goActioni. getGroupData reuses this
	 * field while it builds rows, so any reload overwrites it.
	 */
	PxData datai = null;
	/**
	 * Settlement header picked in the long-press menu and read by goAction.
	 */
	GroupData dataH = null;

	// 重新組合的適配器 extends BaseExpandableListAdapter
	class ExpandItemAdapter extends BaseExpandableListAdapter {

		/**
		 * Parallel lists: childs.get(i) holds the child rows of groups.get(i), and
		 * getChildrenCount and getChildView index childs by group position.
		 */
		LinkedList<GroupData> groups = new LinkedList<GroupData>();
		LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();

		private Context context;
		private AsyncImageFileLoader asyncImageFileLoader;

		public ExpandItemAdapter(Context context) {
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		/*
		 * Updating the showing data.
		 */
		public void setData(LinkedList<GroupData> groups,
				LinkedList<List<PxData>> childs) {
			// The previous lists are emptied before the new ones are stored; the caller must then
			// call notifyDataSetChanged, as getGroupData does.
			if (this.groups != null) {
				this.groups.clear();
			}
			if (this.childs != null) {
				this.childs.clear();
			}
			this.groups = groups;
			this.childs = childs;
		}

		/**
		 * Same lookup as getChild but typed; the long-press menu uses it to fetch the row to edit
		 * or delete.
		 */
		public PxData getData(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which hasStableIds returning false allows to change on each
			// reload.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Get data
			PxData data = childs.get(groupPosition).get(childPosition);

			// Layout inflater to instance the XML file.
			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;
			// When first time created, it should be null.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_posi, null);
				// Create view holder to store the view.
				holder = new ViewHolder();
				// Get the view instance.
				holder.imageItem = (ImageView) convertView
						.findViewById(R.id.img_ppic);

				holder.textTopLeftI = (TextView) convertView
						.findViewById(R.id.text_toplefti);
				holder.textTopRightI = (TextView) convertView
						.findViewById(R.id.text_toprighti);
				holder.textMleftI = (TextView) convertView
						.findViewById(R.id.text_mlefti);
				holder.textMrightI = (TextView) convertView
						.findViewById(R.id.text_mrighti);
				holder.textDleftI = (TextView) convertView
						.findViewById(R.id.text_dlefti);
				holder.textDmiddleI = (TextView) convertView
						.findViewById(R.id.text_dmiddlei);
				holder.textDrightI = (TextView) convertView
						.findViewById(R.id.text_drighti);
				holder.textPsI = (TextView) convertView
						.findViewById(R.id.text_psi);
				// Save the view holder.
				convertView.setTag(holder);
			} else {
				// view already defined, retrieve view holder
				holder = (ViewHolder) convertView.getTag();
			}
			DecimalFormat df = new DecimalFormat("0.00");

			try {
				// In the two per-form modes the row's PIC name is turned into a drawable. An empty
				// or null PIC, and the add placeholder row whose iPic is the same interned literal
				// compared here, get add_o. Statistic modes always show m1. A failing image lookup
				// is only logged, and the texts below are still set.
				if (mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP2) {
					if (data.iPic != null && data.iPic.length() > 0
							&& data.iPic != "drawable.icon") {
						// Convert the string to resourceImage.
						holder.imageItem.setImageDrawable(Utilis
								.getResourceImage(QMacc.this, data.iPic));
					} else {
						holder.imageItem.setImageResource(R.drawable.add_o);
					}
				} else {
					holder.imageItem.setImageResource(R.drawable.m1);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			holder.textTopLeftI.setText(data.iTopLeft);
			holder.textTopRightI.setText(data.iTopRight);
			holder.textMleftI.setText(data.iMleft);
			holder.textMrightI.setText(data.iMright);
			holder.textDleftI.setText(data.iDleft);
			holder.textDmiddleI.setText(data.iDmiddle);
			holder.textDrightI.setText(data.iDright);
			holder.textPsI.setText(data.iPs);

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return childs.get(groupPosition).size();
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

			// Get data
			GroupData data = groups.get(groupPosition);

			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			GroupViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.plist_groupi,
						null);
				holder = new GroupViewHolder();

				holder.textTopLeft = (TextView) convertView
						.findViewById(R.id.topleft);
				holder.textTopRight = (TextView) convertView
						.findViewById(R.id.topright);
				holder.textMleft = (TextView) convertView
						.findViewById(R.id.mleft);
				holder.textMright = (TextView) convertView
						.findViewById(R.id.mright);
				holder.textDleft = (TextView) convertView
						.findViewById(R.id.dleft);
				holder.textDmiddle = (TextView) convertView
						.findViewById(R.id.dmiddle);
				holder.textDright = (TextView) convertView
						.findViewById(R.id.dright);
				holder.textPs = (TextView) convertView
						.findViewById(R.id.text_ps);
				convertView.setTag(holder);
			} else {
				// view already defined, retrieve view holder
				holder = (GroupViewHolder) convertView.getTag();
			}

			// Slots a mode leaves null, such as strTopRight in TOP3 and TOP5, show as empty text.
			holder.textTopLeft.setText(data.strTopLeft);
			holder.textTopRight.setText(data.strTopRight);
			holder.textMleft.setText(data.strMleft);
			holder.textMright.setText(data.strMright);
			holder.textDleft.setText(data.strDleft);
			holder.textDmiddle.setText(data.strDmiddle);
			holder.textDright.setText(data.strDright);
			holder.textPs.setText(data.strPs);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		/*
		 * Holder of group view
		 */
		private class GroupViewHolder {
			TextView textTopLeft;
			TextView textTopRight;
			TextView textMleft;
			TextView textMright;
			TextView textDleft;
			TextView textDmiddle;
			TextView textDright;
			TextView textPs;
		}

		/*
		 * Holder of item view
		 */
		private class ViewHolder {
			ImageView imageItem;
			TextView textTopLeftI;
			TextView textTopRightI;
			TextView textMleftI;
			TextView textMrightI;
			TextView textDleftI;
			TextView textDrightI;
			TextView textDmiddleI;
			TextView textPsI;
		}
	}

	/**
	 * One group header. strKey identifies the group for child queries and actions: FORMNO/CTIME in
	 * TOP1/TOP2, QNOM in TOP3, DEPTNO in TOP4 and DEPTNO/QNOM in TOP5. The other str fields fill
	 * the eight text slots of plist_groupi.
	 */
	class GroupData {
		public String strKey;
		public String strTopLeft;
		public String strTopRight;
		public String Sort;
		public String strMleft;
		public String strMright;
		public String strDleft;
		public String strDmiddle;
		public String strDright;
		public String strPs;
		public String strPic;
	}

	/**
	 * One child row. In TOP1/TOP2 iKey is FORMDATE/DEPTNO/DEPTNAME, iTopLeft the form date,
	 * iTopRight FORMNO and iDmiddle CTIME, and goActioni uses these to locate the row in qmacc.
	 */
	class PxData {
		public String iKey;
		public String iTopLeft;
		public String iTopRight;
		public String iDleft;
		public String iMleft;
		public String iMright;
		public String iDright;
		public String iDmiddle;
		public String iFormdate;
		public String iPs;
		public String iPic;
	}

	/**
	 * Long-press handler. Group headers get an edit/delete menu only in TOP1/TOP2. The child at
	 * position 0, the placeholder row, opens AMacc to add an income/expense row for that
	 * settlement. Other children in TOP1/TOP2 get an edit/delete menu, and statistic rows only
	 * show a toast. Returning true consumes the press.
	 */
	class LongClick implements AdapterView.OnItemLongClickListener {
		// 点击
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View childView,
				int flatPos, long id) {
			// flatPos counts every visible header and child, so it is converted to a packed
			// position before it is used as an index into the adapter's group list.
			long packedPos = ((ExpandableListView) parent)
					.getExpandableListPosition(flatPos);
			final int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPos);
			final int childPosition = ExpandableListView
					.getPackedPositionChild(id);

			if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) { // 当前为组Group
				if (mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP2) {
					final String Lmenu[] = { "編輯-結算單", "刪除-結算單", "返回" };
					DialogUtilis.showDialog(QMacc.this, "請選擇以下功能", -1, Lmenu,
							new IDialog() {

								@Override
								public void onDialogFinish(int which,
										String choices) {
									String TitleS = "";
									switch (which) {
									case 0:
										// The header goes into dataH and delORmodi is set before
										// the password step, because goAction runs later from the
										// dialog callback and reads both fields.
										dataH = mExpandAdapter.groups
												.get(groupPosition);
										TitleS = dataH.strKey + "_結算單,[編輯]";
										delORmodi = 1;
										askPSWD(TitleS);
										break;
									case 1:
										dataH = mExpandAdapter.groups
												.get(groupPosition);
										TitleS = dataH.strKey
												+ "_結算單[刪除],該所有收支單一併刪除";
										delORmodi = 0;
										askPSWD(TitleS);
										break;
									default:
										break;
									}
								}
							});
				} else {
					Toast.makeText(QMacc.this, "統計資料,不可編輯",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// childPosition greater than 0 excludes the placeholder row that TOP1/TOP2 put
				// first in each group.
				if ((mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP2)
						&& childPosition > 0) {
					final String Lmenu[] = { "編輯-收支單", "刪除-收支單", "返回" };
					DialogUtilis.showDialog(QMacc.this, "請選擇以下功能", -1, Lmenu,
							new IDialog() {

								@Override
								public void onDialogFinish(int which,
										String choices) {
									String TitleS = "";
									switch (which) {
									case 0:
										// The row goes into datai before the password step,
										// because goActioni runs later from the dialog callback
										// and reads it.
										datai = mExpandAdapter.getData(
												groupPosition, childPosition);
										TitleS = datai.iKey + "收支單,[編輯]";
										delORmodi = 1;
										askPSWDi(TitleS);
										break;
									case 1:
										datai = mExpandAdapter.getData(
												groupPosition, childPosition);
										TitleS = datai.iKey + "收支單,[刪除]";
										delORmodi = 0;
										askPSWDi(TitleS);
										break;
									default:
										break;
									}
								}
							});
				} else if ((mGroupMode == GroupMode.TOP1 || mGroupMode == GroupMode.TOP2)
						&& childPosition == 0) {
					// Placeholder row: the settlement's date, store and name come from strTopLeft
					// (FORMDATE/DEPTNO/DEPTNAME) and its form number from strKey (FORMNO/CTIME).
					// CTIME is left empty and ADDEDIT is 0, as in the new-form buttons.
					GroupData data = mExpandAdapter.groups
							.get(groupPosition);
					final String mKey[] = data.strKey.split("/");
					final String mKey1[] = data.strTopLeft.split("/");
					Intent intent = new Intent();
					// 移动到编辑画面
					intent.putExtra("FORMDATE", mKey1[0]);
					intent.putExtra("FORMNO", mKey[0]);
					intent.putExtra("DEPTNO", mKey1[1]);
					intent.putExtra("DEPTNAME", mKey1[2]);
					intent.putExtra("CTIME", "");
					intent.putExtra("PART", nPart);
					intent.putExtra("ADDEDIT", 0);
					intent.putExtra("MODE", 1); // 収支單
					intent.setClass(QMacc.this, AMacc.class);
					startActivityForResult(intent, RESULT_AMACC);
				} else {
					Toast.makeText(QMacc.this, "統計資料,不可編輯",
							Toast.LENGTH_SHORT).show();
				}

			}

			return true;
		}
	}

	/**
	 * Handles each button of the screen. Period buttons set mMode and call chkMode. Previous/next
	 * shift the range by the current period and reload. The five top buttons highlight themselves,
	 * switch mGroupMode, reload and run DBCloud.aa0_aa1_auto_qmacc. btn4a and btn5a open AMacc for
	 * a new form. setCondition runs after the switch to refresh the title and range label.
	 */
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			Utilis.runVibrate(QMacc.this);
			switch (id) {
			case R.id.btn_exita:
				finish();

				break;
			case R.id.btn_btn0a:
				mMode = 101;
				chkMode();
				break;
			case R.id.btn_btn1a:
				mMode = 102;
				chkMode();
				break;
			case R.id.btn_btn2a:
				mMode = 103;
				chkMode();
				break;
			case R.id.btn_btn3a:
				mMode = 104;
				chkMode();
				break;
			// Starts a new income/expense form (MODE 1) for the configured store with an empty
			// FORMNO; btn5a does the same for a settlement form (MODE 0).
			case R.id.btn_btn4a:
				Intent intent = new Intent();

				// 設定結算日期: 系統時間第 8~10 位 <= 5 時取前一日, 否則取今天
				String FormD = DateUtil.getCurrentDate();
				if (Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)) <= 5) {
					FormD = DateUtil.addDate(FormD, -1);
				}

				// Same slash-to-dash conversion that getGroupData applies before it binds
				// FORMDATE.
				FormD = FormD.replace("/", "-");

				// 移动到编辑画面
				intent.putExtra("FORMDATE", FormD);
				intent.putExtra("FORMNO", "");
				intent.putExtra("DEPTNO", mDept);
				intent.putExtra("DEPTNAME", mDeptNAME);
				intent.putExtra("CTIME", "");
				intent.putExtra("PART", nPart);
				intent.putExtra("ADDEDIT", 0);
				intent.putExtra("MODE", 1); // 収支單
				intent.setClass(QMacc.this, AMacc.class);
				startActivityForResult(intent, RESULT_AMACC);
				break;

			case R.id.btn_btn5a:
				Intent intenti = new Intent();

				// 設定結算日期: 系統時間第 8~10 位 <= 5 時取前一日, 否則取今天
				String FormD1 = DateUtil.getCurrentDate();
				if (Utilis.toInt(DateUtil.getSystemTime().substring(8, 10)) <= 5) {
					FormD1 = DateUtil.addDate(FormD1, -1);
				}

				FormD1 = FormD1.replace("/", "-");

				// 移动到编辑画面
				intenti.putExtra("FORMDATE", FormD1);
				intenti.putExtra("FORMNO", "");
				intenti.putExtra("DEPTNO", mDept);
				intenti.putExtra("DEPTNAME", mDeptNAME);
				intenti.putExtra("CTIME", "");
				intenti.putExtra("PART", nPart);
				intenti.putExtra("ADDEDIT", 0);
				intenti.putExtra("MODE", 0); // 結算單
				intenti.setClass(QMacc.this, AMacc.class);
				startActivityForResult(intenti, RESULT_AMACC);
				break;

			case R.id.btn_prev_datea:
				switch (mMode) {
				case 101:
					// Day mode moves both ends by one day and week mode by seven; for example a
					// week that starts on day 8 moves back to start on day 1. Month mode moves the
					// start by one month and rebuilds the end from the new start. The custom range
					// (104) is left unchanged and only reloaded.
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					break;

				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;
				default:
					break;
				}
				// 重新設定

				getGroupData(mStartDay, mEndDay, null, null);
				// Collapse all group views.
				int count = mExpandAdapter.getGroupCount();
				// Groups are collapsed after the reload so that no group of the new data opens in
				// an expanded state left over from the old data.
				for (int i = 0; i < count; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_next_datea:
				switch (mMode) {
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = DateUtil.addDate(mEndDay, 1);
					break;

				case 102:
					mStartDay = DateUtil.addDate(mStartDay, 7);
					mEndDay = DateUtil.addDate(mEndDay, 7);
					break;
				case 103:
					mStartDay = DateUtil.addMonth(mStartDay, 1, true);
					mEndDay = DateUtil.addMonth(mStartDay, 1);
					break;
				default:
					break;
				}
				// 重新設定
				getGroupData(mStartDay, mEndDay, null, null);
				// Collapse all group views.
				int counti = mExpandAdapter.getGroupCount();
				for (int i = 0; i < counti; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				break;
			// The pressed tab is highlighted first; mGroupMode must be set before getGroupData
			// because it selects the SQL.
			case R.id.btn_top1a:
				resetButton(id);
				mGroupMode = GroupMode.TOP1;
				getGroupData(mStartDay, mEndDay, null, null);
				int counti1 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < counti1; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				// Runs after each grouping switch, as it does in onResume.
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;
			case R.id.btn_top2a:
				resetButton(id);
				mGroupMode = GroupMode.TOP2;
				getGroupData(mStartDay, mEndDay, null, null);
				int counti2 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < counti2; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;
			case R.id.btn_top3a:
				resetButton(id);
				mGroupMode = GroupMode.TOP3;
				getGroupData(mStartDay, mEndDay, null, null);
				int counti3 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < counti3; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;
			case R.id.btn_top4a:
				resetButton(id);
				mGroupMode = GroupMode.TOP4;
				getGroupData(mStartDay, mEndDay, null, null);
				int counti4 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < counti4; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;
			case R.id.btn_top5a:
				resetButton(id);
				mGroupMode = GroupMode.TOP5;
				getGroupData(mStartDay, mEndDay, null, null);
				int counti5 = mExpandAdapter.getGroupCount();
				for (int i = 0; i < counti5; i++) {
					mExpandListView.collapseGroup(i);
				}
				mExpandAdapter.notifyDataSetChanged();
				DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
				break;
			default:
				break;
			}
			setCondition();
		}
	}

	class ExpandChildClick implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Click child cell.
			Utilis.runVibrate(QMacc.this);
			// Returning false leaves the click unhandled, so the list's default handling still
			// runs after the vibration.
			return false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from an AMacc launch reloads the list; a cancelled edit leaves it as it
		// is.
		switch (requestCode) {
		case RESULT_AMACC:
			if (resultCode == Activity.RESULT_OK) {
				getGroupData(mStartDay, mEndDay, null, null);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qmacc_rep);

		Wheight = getWindowManager().getDefaultDisplay().getHeight();
		Wwidth = getWindowManager().getDefaultDisplay().getWidth();
		df.applyPattern(style);
		mTextDuration = (TextView) findViewById(R.id.text_durationa);

		// Both ends start at today; chkMode replaces them for the chosen period.
		mEndDay = mStartDay = DateUtil.getCurrentDate();

		// Without intent values the screen opens in day mode with TOP1 grouping.
		mMode = getIntent().getIntExtra("search_mode", 101);
		mGroupMode = getIntent().getIntExtra("search_group", GroupMode.TOP1);

		((Button) findViewById(R.id.btn_exita)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_top1a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_top2a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_top3a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_top4a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_top5a)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_prev_datea)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_next_datea)).setOnClickListener(new MainClick());

		((Button) findViewById(R.id.btn_btn0a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn1a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn2a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn3a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn4a)).setOnClickListener(new MainClick());
		((Button) findViewById(R.id.btn_btn5a)).setOnClickListener(new MainClick());

		// Expandable list view initialization.
		mExpandListView = (ExpandableListView) findViewById(R.id.list_item_expanda);
		// The adapter must exist before chkMode runs further down, because chkMode loads data into
		// it.
		mExpandAdapter = new ExpandItemAdapter(QMacc.this);
		mExpandListView.setAdapter(mExpandAdapter);
		mExpandListView.setOnChildClickListener(mChildClcik);
		mExpandListView.setOnItemLongClickListener(mLongClickListener);
		// Show the top buttons and skip the password check only when DEPT setting 5 is "0".
		if (Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")) {
			((LinearLayout) findViewById(R.id.layout_topsa)).setVisibility(View.VISIBLE);
			PSWD = 0;
		} else {
			((LinearLayout) findViewById(R.id.layout_topsa)).setVisibility(View.GONE);
		}

		// nPart becomes 1 when DEPT setting 1 differs from DEPT setting 6. That adds a DEPTNO
		// filter with setting 1 to the group and child queries.
		if (!Utilis.getIni(this, "SYS", "DEPT", 1).equalsIgnoreCase(
				Utilis.getIni(this, "SYS", "DEPT", 6))) {
			nPart = 1;
		}

		// Highlights the tab for the grouping passed in; a value outside 1 to 5 leaves every tab
		// green.
		switch (mGroupMode) {
		case GroupMode.TOP1:
			resetButton(R.id.btn_top1a);
			break;

		case GroupMode.TOP2:
			resetButton(R.id.btn_top2a);
			break;

		case GroupMode.TOP3:
			resetButton(R.id.btn_top3a);
			break;

		case GroupMode.TOP4:
			resetButton(R.id.btn_top4a);
			break;

		case GroupMode.TOP5:
			resetButton(R.id.btn_top5a);
			break;
		}

		// First data load, together with the button labels and title for the starting period.
		chkMode();
		mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	ExpandChildClick mChildClcik = new ExpandChildClick();
	private LongClick mLongClickListener = new LongClick();

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to the screen. The list itself is reloaded only through
		// onActivityResult or the buttons.
		DBCloud.aa0_aa1_auto_qmacc(QMacc.this);
	}

	/**
	 * Rewrites the range label and title from mMode, mGroupMode and the current dates. Any mMode
	 * other than 101 to 103 is labelled as a date range, and ConChg is appended to the title.
	 */
	private void setCondition() {
		switch (mMode) {
		case 101:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每日]"
					+ mode_E[mGroupMode] + "(" + ConChg + ")");
			break;

		case 102:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每週]"
					+ mode_E[mGroupMode] + "(" + ConChg + ")");
			break;

		case 103:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依每月]"
					+ mode_E[mGroupMode] + "(" + ConChg + ")");
			break;

		case 104:
		default:
			mTextDuration.setText(" " + mStartDay + "~" + mEndDay);
			setTitle(getString(R.string.app_name) + ":[依日期範圍]"
					+ mode_E[mGroupMode] + "(" + ConChg + ")");
			break;
		}
	}

	/**
	 * Produce all group and child data.
	 * 
	 * @param dbStartDay
	 * @param dbEndDay
	 * @param condition
	 *            Unused.
	 * @param conditionValue
	 *            Unused.
	 */
	private void getGroupData(String dbStartDay, String dbEndDay,
			String condition, String conditionValue) {

		// Works in three steps: build and run the group query for the current mode, turning each
		// row into a GroupData and adding to the totals; write the totals to the four labels; then
		// run one child query per group and give both lists to the adapter. An exception thrown
		// before setData is only logged, and the adapter keeps its old data.
		if (mGroupList != null) {
			mGroupList.clear();
		}
		try {
			// Build group sql string.
			StringBuffer bufCategory = new StringBuffer();
			if (dbStartDay != null && dbStartDay.length() > 0) {
				dbStartDay = dbStartDay.replace("/", "-");
			}
			if (dbEndDay != null && dbEndDay.length() > 0) {
				dbEndDay = dbEndDay.replace("/", "-");
			}
			// Totals restart at zero so that each load reflects only the current range.
			T10 = 0;
			M10 = 0;
			T30 = 0;
			M30 = 0;
			TT10 = 0;
			TM10 = 0;
			TT30 = 0;
			TM30 = 0;
			TS30 = 0;
			StkT = 0;
			StkM = 0;
			Profit = 0;
			Profits = 0;
			bufCategory.delete(0, bufCategory.toString().length());
			List<String> groupArgs = new ArrayList<String>();
			// TOP1/TOP2 list settlement rows (QNOM '0000') one by one. TOP3 sums income/expense
			// rows per QNOM/QATYPE, TOP4 sums settlement rows per store, and TOP5 sums
			// income/expense rows per store and QNOM. Each branch binds the start and end dates,
			// plus the store when nPart is 1, in the order of their placeholders.
			switch (mGroupMode) {
			case GroupMode.TOP1:
			case GroupMode.TOP2:
				bufCategory.append("select " + sql_A[mGroupMode]);
				bufCategory
						.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
				groupArgs.add(dbStartDay);
				groupArgs.add(dbEndDay);

				if (nPart == 1) {
					bufCategory.append(" and DEPTNO =?");
					groupArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
				}
				bufCategory
						.append(" and QNOM='0000' and TR<>'Y2' order by " + sql_orderBy[mGroupMode]);
				break;
			case GroupMode.TOP3:
				bufCategory.append("select " + CntsSQL + sql_A[mGroupMode]);
				bufCategory.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
				groupArgs.add(dbStartDay);
				groupArgs.add(dbEndDay);
				if (nPart == 1) {
					bufCategory.append(" and DEPTNO =?");
					groupArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
				}
				bufCategory
						.append(" and QNOM<>'0000' and TR<>'Y2' group by " + sql_A[mGroupMode] + " order by " + sql_A[mGroupMode]);
				break;
			case GroupMode.TOP4:
			default:
				bufCategory.append("select " + CntsSQL + sql_A[mGroupMode]);
				bufCategory.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
				groupArgs.add(dbStartDay);
				groupArgs.add(dbEndDay);
				if (nPart == 1) {
					bufCategory.append(" and DEPTNO =?");
					groupArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
				}
				bufCategory
						.append(" and QNOM='0000' and TR<>'Y2' group by " + sql_A[mGroupMode] + " order by " + sql_A[mGroupMode]);
				break;
			case GroupMode.TOP5:
				bufCategory.append("select " + CntsSQL + sql_A[mGroupMode]);
				bufCategory.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
				groupArgs.add(dbStartDay);
				groupArgs.add(dbEndDay);
				if (nPart == 1) {
					bufCategory.append(" and DEPTNO =?");
					groupArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
				}
				bufCategory
						.append(" and QNOM<>'0000' and TR<>'Y2' group by " + sql_A[mGroupMode] + " order by " + sql_A[mGroupMode]);
				break;
			}
			SQLiteDatabase db = Utilis.getDB(this);
			LinkedList<GroupData> groups = new LinkedList<GroupData>();
			LinkedList<List<PxData>> childs = new LinkedList<List<PxData>>();
			// 製作群組ExpandListView的資料
			Cursor cursorGroup = db.rawQuery(bufCategory.toString(),
					groupArgs.toArray(new String[groupArgs.size()]));
			// Column numbers below follow the select lists. With CntsSQL in front, TOP3 reads QNOM
			// at 6, TOP4 reads DEPTNO at 6, and TOP5 reads DEPTNO at 6 and QNOM at 8.
			if (cursorGroup != null && cursorGroup.getCount() > 0) {
				cursorGroup.moveToFirst();

				for (int i = 0; i < cursorGroup.getCount(); i++) {
					GroupData data = new GroupData();
					switch (mGroupMode) {
					case GroupMode.TOP1:
					case GroupMode.TOP2:
						// strKey and strTopLeft are joined with '/' so that LongClick, goAction
						// and the child query can split them back. strTopLeft is
						// FORMDATE/DEPTNO/DEPTNAME and strKey is FORMNO/CTIME.
						data.strKey = cursorGroup.getString(7) + "/"
								+ cursorGroup.getString(14);
						data.strTopLeft = cursorGroup.getString(6) + "/"
								+ cursorGroup.getString(8) + "/"
								+ cursorGroup.getString(9);
						data.strTopRight = "現收: "
								+ df.format(cursorGroup.getDouble(3));
						data.strDleft = cursorGroup.getString(10) + "/"
								+ cursorGroup.getString(11);
						data.strDright = "提存: "
								+ df.format(cursorGroup.getDouble(1));
						data.strMleft = "短溢: "
								+ df.format(cursorGroup.getDouble(4))
								+ "  零用金: "
								+ df.format(cursorGroup.getDouble(5));
						data.strMright = "收支: "
								+ df.format(cursorGroup.getDouble(0));
						// Each mode adds the same four columns to the totals: MOUT, MBETWEEN,
						// MBALANCE and MINTO. For example, two settlement rows with MINTO 1200 and
						// 800 give TM30 2000, shown as 總收支$:2,000.
						TT10 = TT10 + (cursorGroup.getDouble(1));
						TM10 = TM10 + (cursorGroup.getDouble(3));
						TT30 = TT30 + (cursorGroup.getDouble(4));
						TM30 = TM30 + (cursorGroup.getDouble(0));
						data.strDmiddle = cursorGroup.getString(7);
						data.strPs = cursorGroup.getString(16);
						data.strPic = cursorGroup.getString(15);
						break;
					case GroupMode.TOP3:
						// strKey keeps only QNOM, which the TOP3 child query binds.
						data.strKey = cursorGroup.getString(6);
						data.strTopLeft = cursorGroup.getString(6) + "/"
								+ cursorGroup.getString(7);
						data.strMright = "收入: "
								+ df.format(cursorGroup.getDouble(0));
						data.strDright = "支出: "
								+ df.format(cursorGroup.getDouble(1));
						TT10 = TT10 + (cursorGroup.getDouble(1));
						TM10 = TM10 + (cursorGroup.getDouble(3));
						TT30 = TT30 + (cursorGroup.getDouble(4));
						TM30 = TM30 + (cursorGroup.getDouble(0));
						break;
					case GroupMode.TOP4:
						// strKey is the DEPTNO that the TOP4 child query binds.
						data.strKey = cursorGroup.getString(6);
						data.strTopLeft = cursorGroup.getString(6) + "/"
								+ cursorGroup.getString(7);
						data.strTopRight = "現收: "
								+ df.format(cursorGroup.getDouble(3));
						data.strMleft = "短溢: "
								+ df.format(cursorGroup.getDouble(4));
						data.strMright = "收支: "
								+ df.format(cursorGroup.getDouble(0));
						data.strDright = "提存: "
								+ df.format(cursorGroup.getDouble(1));
						TT10 = TT10 + (cursorGroup.getDouble(1));
						TM10 = TM10 + (cursorGroup.getDouble(3));
						TT30 = TT30 + (cursorGroup.getDouble(4));
						TM30 = TM30 + (cursorGroup.getDouble(0));
						break;
					case GroupMode.TOP5:
					default:
						// strKey is DEPTNO/QNOM, which the TOP5 child query splits to bind both
						// values.
						data.strKey = cursorGroup.getString(6) + "/"
								+ cursorGroup.getString(8);
						data.strTopLeft = cursorGroup.getString(8) + "/"
								+ cursorGroup.getString(9);
						data.strMleft = cursorGroup.getString(6) + "/"
								+ cursorGroup.getString(7);
						data.strMright = "收入: "
								+ df.format(cursorGroup.getDouble(0));
						data.strDright = "支出: "
								+ df.format(cursorGroup.getDouble(1));
						TT10 = TT10 + (cursorGroup.getDouble(1));
						TM10 = TM10 + (cursorGroup.getDouble(3));
						TT30 = TT30 + (cursorGroup.getDouble(4));
						TM30 = TM30 + (cursorGroup.getDouble(0));
						break;
					}

					groups.add(data);
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();
			((TextView) findViewById(R.id.text_t10a)).setText("總提存$"
					+ df.format(TT10));
			((TextView) findViewById(R.id.text_r10a)).setText("總營收$:"
					+ df.format(TM10));
			((TextView) findViewById(R.id.text_t30a)).setText("總短溢$:"
					+ df.format(TT30));
			((TextView) findViewById(R.id.text_r30a)).setText("總收支$:"
					+ df.format(TM30));
			// 製作子選單ExpandListView的資料
			if (groups.size() > 0) {
				StringBuffer bufList = new StringBuffer();
				// One child query per group, in group order. In TOP1/TOP2 it fetches that
				// settlement's income/expense rows (same date and store, QNOM not '0000') ordered
				// by CTIME. In TOP3 it fetches per-store sums for the group's QNOM, in TOP4 that
				// store's settlement rows, and in TOP5 per-date sums for that store and QNOM.
				for (int i = 0; i < groups.size(); i++) {
					bufList.delete(0, bufList.length());
					List<String> childArgs = new ArrayList<String>();
					switch (mGroupMode) {
					case GroupMode.TOP1:
					case GroupMode.TOP2:
						bufList.append("select " + sql_B[mGroupMode]);
						// strTopLeft gives FORMDATE at index 0 and DEPTNO at index 1.
						String aKey[] = (groups.get(i).strTopLeft).split("/");
						bufList.append(" from qmacc where FORMDATE=? and DEPTNO=?");
						childArgs.add(aKey[0]);
						childArgs.add(aKey[1]);
						bufList.append(" " + " and QNOM <> '0000' and TR<>'Y2' order by CTIME ");
						break;
					case GroupMode.TOP3:
						bufList.append("select " + CntsSQL + sql_B[mGroupMode]);
						bufList.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
						childArgs.add(dbStartDay);
						childArgs.add(dbEndDay);
						if (nPart == 1) {
							bufList.append(" and DEPTNO =?");
							childArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
						}
						if (nPart == 1) {
							bufList.append(" and DEPTNO =?");
							childArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
						}
						// The group's QNOM limits the sums to that subject.
						bufList.append(" and QNOM=?");
						childArgs.add(groups.get(i).strKey);
						bufList
								.append(" and QNOM<>'0000' and TR<>'Y2' group by " + sql_B[mGroupMode] + " order by " + sql_B[mGroupMode]);
						break;
					case GroupMode.TOP4:
						bufList.append("select " + CntsSQL + sql_B[mGroupMode]);
						bufList.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
						childArgs.add(dbStartDay);
						childArgs.add(dbEndDay);
						if (nPart == 1) {
							bufList.append(" and DEPTNO =?");
							childArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
						}
						bufList.append(" and DEPTNO=?");
						childArgs.add(groups.get(i).strKey);
						bufList
								.append(" and QNOM='0000' and TR<>'Y2' group by " + sql_B[mGroupMode] + " order by " + sql_B[mGroupMode]);
						break;
					case GroupMode.TOP5:
					default:
						bufList.append("select " + CntsSQL + sql_B[mGroupMode]);
						bufList.append(" from qmacc where FORMDATE >= ? and FORMDATE <= ?");
						childArgs.add(dbStartDay);
						childArgs.add(dbEndDay);
						if (nPart == 1) {
							bufList.append(" and DEPTNO =?");
							childArgs.add(Utilis.getIni(this, "SYS", "DEPT", 1));
						}
						// A TOP5 strKey is DEPTNO/QNOM.
						String aKey1[] = (groups.get(i).strKey).split("/");
						bufList.append(" and DEPTNO=? and QNOM=?");
						childArgs.add(aKey1[0]);
						childArgs.add(aKey1[1]);
						bufList
								.append(" and QNOM<>'0000' and TR<>'Y2' group by " + sql_B[mGroupMode] + " order by " + sql_B[mGroupMode]);
						break;
					}
					Cursor cursor = db.rawQuery(bufList.toString(),
							childArgs.toArray(new String[childArgs.size()]));
					List<PxData> listData = new ArrayList<PxData>();
					// TOP1/TOP2 children start with a placeholder at position 0 that LongClick
					// treats as a request to add a row. It has no iKey, so the edit/delete menu is
					// offered only from position 1.
					if (mGroupMode == GroupMode.TOP1
							|| mGroupMode == GroupMode.TOP2) {
						datai = new PxData();
						datai.iTopLeft = "按我可以新增一筆 [收支]";
						datai.iPic = "drawable.icon";
						listData.add(datai);
					}
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int m = 0; m < cursor.getCount(); m++) {
							datai = new PxData();
							switch (mGroupMode) {
							case GroupMode.TOP1:
							case GroupMode.TOP2:
								// iKey carries FORMDATE/DEPTNO/DEPTNAME for goActioni. iDmiddle
								// keeps CTIME, which together with date and store selects the row
								// in goActioni's delete and update.
								datai.iKey = cursor.getString(6) + "/"
										+ cursor.getString(8) + "/"
										+ cursor.getString(9);
								datai.iTopLeft = cursor.getString(6);
								datai.iTopRight = cursor.getString(7);
								datai.iMleft = cursor.getString(12) + "/"
										+ cursor.getString(13);
								datai.iMright = "收入: "
										+ df.format(cursor.getDouble(0));
								datai.iDleft = cursor.getString(10) + "/"
										+ cursor.getString(11);
								datai.iDmiddle = cursor.getString(14);
								datai.iDright = " 支出: "
										+ df.format(cursor.getDouble(1));
								datai.iPs = cursor.getString(16);
								datai.iPic = cursor.getString(15);
								break;
							case GroupMode.TOP3:
								// In TOP3 each child is one store's sum for the subject, keyed
								// DEPTNO/QNOM.
								datai.iKey = cursor.getString(6) + "/"
										+ cursor.getString(8);
								datai.iTopLeft = cursor.getString(8) + "/"
										+ cursor.getString(9);
								datai.iMleft = cursor.getString(6) + "/"
										+ cursor.getString(7);
								datai.iMright = "收入: "
										+ df.format(cursor.getDouble(0));
								datai.iDright = "支出: "
										+ df.format(cursor.getDouble(1));
								break;
							case GroupMode.TOP4:
								// In TOP4 the key is FORMDATE/EMPID and iDmiddle holds FORMNO.
								datai.iKey = cursor.getString(6) + "/"
										+ cursor.getString(10);
								datai.iTopLeft = cursor.getString(6);
								datai.iTopRight = "現收: "
										+ df.format(cursor.getDouble(3));
								datai.iDleft = cursor.getString(10) + "/"
										+ cursor.getString(11);
								datai.iDright = "提存: "
										+ df.format(cursor.getDouble(1));
								datai.iMleft = "短溢: "
										+ df.format(cursor.getDouble(4))
										+ "  零用金: "
										+ df.format(cursor.getDouble(5));
								datai.iMright = "收支: "
										+ df.format(cursor.getDouble(0));
								datai.iDmiddle = cursor.getString(7);
								datai.iPs = cursor.getString(16);
								datai.iPic = cursor.getString(15);
								break;
							case GroupMode.TOP5:
							default:
								// In TOP5 each child is one date's sum, and iDleft shows that
								// FORMDATE.
								datai.iKey = cursor.getString(6) + "/"
										+ cursor.getString(8);
								datai.iTopLeft = cursor.getString(8) + "/"
										+ cursor.getString(9);
								datai.iMleft = cursor.getString(6) + "/"
										+ cursor.getString(7);
								datai.iDleft = cursor.getString(10);
								datai.iMright = "收入: "
										+ df.format(cursor.getDouble(0));
								datai.iDright = "支出: "
										+ df.format(cursor.getDouble(1));
								break;
							}
							listData.add(datai);
							cursor.moveToNext();
						}
					}

					// A group gets a child list only when it has at least one row; in TOP1/TOP2
					// the placeholder supplies that row.
					if (listData.size() > 0) {
						childs.add(listData);
					}
					cursor.close();
				}
			}

			// 设置适配器的属性
			mExpandAdapter.setData(groups, childs);
			// Makes the list re-read counts and rows from the lists just stored.
			mExpandAdapter.notifyDataSetChanged();

			// 关闭 Database
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All five grouping tabs return to green and only the one with the given id turns yellow, so
	 * exactly one tab looks selected.
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_top1a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_top2a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_top3a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_top4a)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_top5a)).setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * When user wants to search data by period of time, he will get a dialog
	 * which consists of two date picker.
	 * 
	 * @return View
	 */
	private View makeDateDialog() {
		// Seeds both pickers with the first and last day of the current month. The calendar is set
		// to day 1 and read, then moved forward one month and back one day, so in a 30-day month
		// the end is day 30. Calendar and DatePicker months are 0-based, hence the +1 when storing
		// and the -1 when initialising.
		ScrollView scrollView = new ScrollView(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.search_date, null, false);
		scrollView.addView(view);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		mYear1 = c.get(Calendar.YEAR);
		mMonth1 = c.get(Calendar.MONTH) + 1;
		mDay1 = c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, (int) 1);
		c.add(Calendar.DAY_OF_MONTH, (int) -1);

		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH) + 1;
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		dp1 = (DatePicker) view.findViewById(R.id.dp1);
		dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// The listeners keep the fields current, so the OK handler in chkMode reads the
				// last picked dates without querying the pickers.
				mYear1 = year;
				mMonth1 = monthOfYear + 1;
				mDay1 = dayOfMonth;

			}
		});

		dp2 = (DatePicker) view.findViewById(R.id.dp2);
		dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				mYear2 = year;
				mMonth2 = monthOfYear + 1;
				mDay2 = dayOfMonth;
			}

		});
		return scrollView;
	}

	/**
	 * Gate in front of goAction. With PSWD 0 goAction runs at once. Otherwise a non-cancelable
	 * dialog asks for a password and a clerk number, and goAction runs only when both checks below
	 * pass. If the stored password is shorter than three characters, no dialog appears and nothing
	 * happens. A failed check just closes the dialog.
	 */
	private void askPSWD(final String TitleS) {
		String pass;
		final EditText edtReg;
		final EditText edtWho;
		if (PSWD == 0) { // 不驗證
			goAction();
		} else {
			pass = Utilis.getStringSet(QMacc.this, "password_preference", "");
			if (pass.length() >= 3) {
				LayoutInflater factory = LayoutInflater.from(QMacc.this);
				final View v1 = factory.inflate(R.layout.exinput, null);

				TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
				edtReg = (EditText) v1.findViewById(R.id.edtReg);
				TextView txtWho = (TextView) v1.findViewById(R.id.TextView02);
				edtWho = (EditText) v1.findViewById(R.id.edPswd);

				edtReg.setText("");
				edtWho.setText("");
				txtReg.setText("密碼:");
				txtWho.setText("櫃員編號:");
				new AlertDialog.Builder(QMacc.this)
						.setTitle(TitleS)
						.setMessage("請輸入密碼及櫃員編號")
						.setView(v1)
						// 確定按鈕的設置
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only the first three stored characters count, compared
										// ignoring case: a stored 'abc123' accepts 'abc' or 'ABC'
										// but not 'abc1'. The clerk number only has to be
										// non-empty.
										String pass = Utilis.getStringSet(
												QMacc.this,
												"password_preference", "")
												.substring(0, 3);
										if (edtReg.getText().toString()
												.equalsIgnoreCase(pass)) {
											if (edtWho.getText().toString()
													.length() > 0) {
												goAction();
											}
										}

									}
								}).setCancelable(false).show();

			}
		}
	}

	/**
	 * Acts on dataH: strKey splits into FORMNO and CTIME, and strTopLeft into FORMDATE, DEPTNO and
	 * DEPTNAME. Edit opens AMacc on that settlement with ADDEDIT 1. Delete affects each row of
	 * that store and date, settlement and income/expense alike, and the list is then reloaded.
	 */
	private void goAction() {
		final String mKey[] = dataH.strKey.split("/");
		final String mKey1[] = dataH.strTopLeft.split("/");

		// 1=編輯結算單, 0=刪除結算單
		if (delORmodi == 1) {
			Intent intent = new Intent();
			intent.putExtra("FORMDATE", mKey1[0]);
			intent.putExtra("FORMNO", mKey[0]);
			intent.putExtra("DEPTNO", mKey1[1]);
			intent.putExtra("DEPTNAME", mKey1[2]);
			intent.putExtra("CTIME", mKey[1]);
			intent.putExtra("PART", nPart);
			intent.putExtra("ADDEDIT", 1);
			intent.putExtra("MODE", 0);
			intent.setClass(QMacc.this, AMacc.class);
			startActivityForResult(intent, RESULT_AMACC);
		} else { // 刪除所有收支單一併刪除
			SQLiteDatabase db = Utilis.getDB(QMacc.this);
			if (of_line == 1) {
				// Arguments follow the where clause: DEPTNO first, then FORMDATE.
				String formDateScope[] = new String[] { mKey1[1], mKey1[0] };
				ContentValues value = new ContentValues();
				value.put("TR", "Y2");
				db.update("qmacc", value,
						"DEPTNO=? and FORMDATE=? ",
						formDateScope);
				DBCloud.aa1_aa0_update_qmacc(QMacc.this);
			} else {
				// 刪除
				String SQL = "delete from qmacc where FORMDATE=? and DEPTNO=?";
				db.execSQL(SQL, new Object[] { mKey1[0], mKey1[1] });
			}

			db.close();
			Toast.makeText(QMacc.this, mKey1[1] + "_" + mKey1[0] + "結算檔已刪除成功",
					Toast.LENGTH_SHORT).show();
			// 重设子记录
			getGroupData(mStartDay, mEndDay, null, null);
		}
	}

	/**
	 * Same gate as askPSWD, leading to goActioni for the child row held in datai.
	 */
	private void askPSWDi(final String TitleS) {
		String pass;
		final EditText edtReg;
		final EditText edtWho;
		if (PSWD == 0) { // 不驗證
			goActioni();
		} else {
			pass = Utilis.getStringSet(QMacc.this, "password_preference", "");
			if (pass.length() >= 3) {
				LayoutInflater factory = LayoutInflater.from(QMacc.this);
				final View v1 = factory.inflate(R.layout.exinput, null);

				TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
				edtReg = (EditText) v1.findViewById(R.id.edtReg);
				TextView txtWho = (TextView) v1.findViewById(R.id.TextView02);
				edtWho = (EditText) v1.findViewById(R.id.edPswd);

				edtReg.setText("");
				edtWho.setText("");
				txtReg.setText("密碼:");
				txtWho.setText("櫃員編號:");
				new AlertDialog.Builder(QMacc.this)
						.setTitle(TitleS)
						.setMessage("請輸入密碼及櫃員編號")
						.setView(v1)
						// 確定按鈕的設置
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String pass = Utilis.getStringSet(
												QMacc.this,
												"password_preference", "")
												.substring(0, 3);
										if (edtReg.getText().toString()
												.equalsIgnoreCase(pass)) {
											if (edtWho.getText().toString()
													.length() > 0) {
												goActioni();
											}
										}

									}
								}).setCancelable(false).show();

			}
		}
	}

	/**
	 * Acts on datai. Edit opens AMacc on that income/expense row. Delete removes that one row, or
	 * sets its TR to 'Y2' when of_line is 1, and then recomputes the settlement: the remaining
	 * rows' income minus expense is written to the settlement row's MINTO, and its TR is set to
	 * '0'. For example, remaining income 500 and expense 200 give MINTO 300.
	 */
	private void goActioni() {
		// iKey is FORMDATE/DEPTNO/DEPTNAME, so index 1 is the store and index 2 its name.
		final String mKey[] = datai.iKey.split("/");
		// 判斷是編輯或刪除
		if (delORmodi == 1) {
			Intent intent = new Intent();
			intent.putExtra("FORMDATE", datai.iTopLeft);
			intent.putExtra("FORMNO", datai.iTopRight);
			intent.putExtra("DEPTNO", mKey[1]);
			intent.putExtra("DEPTNAME", mKey[2]);
			intent.putExtra("CTIME", datai.iDmiddle);
			intent.putExtra("PART", nPart);
			intent.putExtra("ADDEDIT", 1);
			intent.putExtra("MODE", 1);
			intent.setClass(QMacc.this, AMacc.class);
			startActivityForResult(intent, RESULT_AMACC);
		} else {
			// 刪除
			SQLiteDatabase db = Utilis.getDB(QMacc.this);
			ContentValues value = new ContentValues();
			String SQL = "delete from qmacc where FORMDATE=? and DEPTNO=? and CTIME=? and QNOM<>'0000' ";
			// The update takes DEPTNO, FORMDATE, CTIME in its clause order, while the delete
			// statement takes FORMDATE first.
			if (of_line == 1) {
				String formDateScope[] = new String[] { mKey[1],
						datai.iTopLeft, datai.iDmiddle };
				value.put("TR", "Y2");
				db.update("qmacc", value,
						"DEPTNO=? and FORMDATE=? and CTIME=? and QNOM<>'0000' ",
						formDateScope);
			} else {
				db.execSQL(SQL, new Object[] { datai.iTopLeft, mKey[1],
						datai.iDmiddle });
			}

			Toast.makeText(QMacc.this, datai.iTopLeft + "_" + mKey[1] + "結算檔已刪除成功",
					Toast.LENGTH_SHORT).show();

			// getGroupData 會重設 datai, 先保留結算日期
			String formDate = datai.iTopLeft;
			// 重设子记录
			getGroupData(mStartDay, mEndDay, null, null);

			// The sums skip settlement rows and TR 'Y2' rows, so a row just marked in the of_line
			// branch no longer counts.
			double mINTO = 0;
			double mOUT = 0;
			SQL = "select sum(MINTO),sum(MOUT) from qmacc where FORMDATE=? and DEPTNO=?"
					+ " and QNOM<>'0000' and TR<>'Y2'";
			Cursor cs = db.rawQuery(SQL, new String[] { formDate, mKey[1] });
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				// 计算收入
				mINTO = cs.getDouble(0);
				// 计算支出
				mOUT = cs.getDouble(1);
			}
			cs.close();
			// 更新結算單
			String formDateScope[] = new String[] { mKey[1], formDate };
			value.clear();
			value.put("TR", "0");
			value.put("MINTO", (mINTO - mOUT));
			db.update("qmacc", value,
					"DEPTNO=? and FORMDATE=? and QNOM='0000' ", formDateScope);
			db.close();
			// 重设子记录
			getGroupData(mStartDay, mEndDay, null, null);
			// The DBCloud update runs only when of_line is 1, after the settlement row has been
			// rewritten.
			if (of_line == 1) {
				DBCloud.aa1_aa0_update_qmacc(QMacc.this);
			}
		}
	}

	/*
	 * Check accountant mode and alter the view. There are four modes: By day,
	 * by week, by month, by duration.
	 */
	private void chkMode() {
		// Sets mStartDay/mEndDay for mMode, loads data and relabels the previous/next buttons.
		// Week and month ranges come from Utilis as 'start~end' strings split on '~'. Mode 104
		// only opens the range dialog and loads when OK is pressed, while the collapse and
		// setCondition at the end run right away with the dates held before.
		String day;
		String Days[];

		switch (mMode) {
		case 101:
			day = DateUtil.getCurrentDate();
			mStartDay = mEndDay = day;
			getGroupData(day, day, null, null);
			((Button) findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_datea)).setText("下一日");
			((Button) findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_datea)).setText("上一日");
			setTitle(getString(R.string.app_name) + ":[每日]"
					+ mode_E[mGroupMode]);
			break;

		case 102:
			day = Utilis.getWeekDate();
			Days = day.split("~");
			mStartDay = Days[0];
			mEndDay = Days[1];
			getGroupData(mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_datea)).setText("下一週");
			((Button) findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_datea)).setText("上一週");
			setTitle(getString(R.string.app_name) + ":[每週]"
					+ mode_E[mGroupMode]);
			break;

		case 103:
			day = Utilis.getMonthDate();
			Days = day.split("~");
			mStartDay = Days[0];
			mEndDay = Days[1];
			getGroupData(mStartDay, mEndDay, null, null);
			((Button) findViewById(R.id.btn_next_datea)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_next_datea)).setText("下個月");
			((Button) findViewById(R.id.btn_prev_datea)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_prev_datea)).setText("上個月");
			setTitle(getString(R.string.app_name) + ":[每月]"
					+ mode_E[mGroupMode]);
			break;

		case 104:
			new AlertDialog.Builder(QMacc.this)
					.setTitle("銷貨單 搜尋(起始、結束日期)")
					.setView(makeDateDialog())
					.setPositiveButton(getString(R.string.str_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The range is built with slashes for the label; getGroupData
									// turns the slashes into dashes before binding.
									String startDay = mYear1
											+ "/"
											+ Utilis.formatDate(mMonth1)
											+ "/" + Utilis.formatDate(mDay1);
									String endDay = mYear2
											+ "/"
											+ Utilis.formatDate(mMonth2)
											+ "/" + Utilis.formatDate(mDay2);
									mStartDay = startDay;
									mEndDay = endDay;
									mTextDuration.setText(mStartDay + "~"
											+ mEndDay);
									getGroupData(mStartDay, mEndDay, null, null);
									setTitle(getString(R.string.app_name)
											+ ":[日期範圍]"
											+ mode_E[mGroupMode]);
								}
							})
					.setNegativeButton(getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		default:
			break;
		}

		// Collapse all group views.
		int count = mExpandAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandListView.collapseGroup(i);
		}

		mExpandAdapter.notifyDataSetChanged();
		// Set title.
		setCondition();
	}

	/**
	 * Grouping codes 1 to 5, which also index sql_A, sql_B, sql_orderBy and mode_E, so a new code
	 * needs an entry in each of those arrays.
	 */
	public interface GroupMode {
		int TOP1 = 1;
		int TOP2 = 2;
		int TOP3 = 3;
		int TOP4 = 4;
		int TOP5 = 5;
	}

}
