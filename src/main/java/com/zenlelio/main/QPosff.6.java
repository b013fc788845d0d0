package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.QMacc;
import com.zenlelio.lib.QRep_01;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class QPosff extends Activity {

	/**
	 * mMode sets the step of the date buttons: 100 and 101 move one day, 102 moves seven days and
	 * 103 moves one month.
	 */
	int mMode = 100;
	/**
	 * abMode is 1 only after the picture view or the duration toggle is chosen. Together with
	 * mGroupMode 1 or 3 it decides whether the search dialog opens.
	 */
	int abMode = 0;

	private int nPart = 0;
	
	private String mDept = "SOS";
	/**
	 * mGroupMode is 0 for the number and picture views, 1 for category, 2 for company and 3 for
	 * keepa. The start-day clamp skips groupings 1 and 3.
	 */
	int mGroupMode;
	String mEndDay;
	String mStartDay;
	String mLimitDay;
	int WeiLa;
	String mKind;
	int nKind;
	int isPass;

	String QUA;
	String ANS;
	ListView mListView;
	ExpandableListView mExpandListView;
	
	ExpandChildClick mChildClcik;
	
	class MainClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(QPosff.this);
			switch (id) {
			case R.id.btn_exit:
				finish();
				break;

			case R.id.btn_account:
				
				// Kind 10 asks how to reconcile first: the first choice reconciles as kind 11 and
				// the second as kind 10. Other kinds pass straight through.
				if(nKind == 10)
				{
					DialogUtilis.showDialog(QPosff.this, "廠商對帳方式", -1, new String[]{"依配貨處","依廠商"}, new IDialog(){

						@Override
						public void onDialogFinish(int Witchitem,String selectedItem) {
							switch(Witchitem){
							case 0:
								Reconciliation(11);
								break;
							case 1:
								Reconciliation(10);
								break;
							}
						}
					});
				}
				else
				{
					Reconciliation(nKind);
				}
				break;

			case R.id.btn_next_date:
				switch (mMode) {
				case 100:
					mStartDay = DateUtil.addDate(mStartDay, 1);
					mEndDay = DateUtil.addDate(mEndDay, 1);

					break;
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
					// The month end is derived from the new start, not the old end, so the range
					// always spans one month from the start.
					mEndDay = DateUtil.addMonth(mStartDay, 1);

					break;
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				break;

			case R.id.btn_prev_date:
				switch (mMode) {
				case 100:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					// the start day may not go back past the limit day
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = mStartDay;
								}
							
					}
					break;
				case 101:
					mStartDay = DateUtil.addDate(mStartDay, -1);
					mEndDay = DateUtil.addDate(mEndDay, -1);
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = mStartDay;
								}
					}

					break;
				case 102:
					mStartDay = DateUtil.addDate(mStartDay, -7);
					mEndDay = DateUtil.addDate(mEndDay, -7);
					// Only the start is clamped, and it is clamped to the limit day. The week and
					// month modes then get a seven-day range, while the day modes collapse to that
					// single day.
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = DateUtil.addDate(mStartDay, 7);
								}
					}

					break;
				case 103:{
					mStartDay = DateUtil.addMonth(mStartDay, -1, true);
					mEndDay = DateUtil.addMonth(mStartDay , 1);
					// Month mode also clamps to a seven-day range, not a month.
					if (WeiLa != 0) {
						if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
							if(mGroupMode!=1 && mGroupMode!=3)
								if( nKind == 30 || nKind == 31 )
								{
									mStartDay = mLimitDay;
									mEndDay = DateUtil.addDate(mStartDay, 7);
								}
					}

					break;
				}
				}
				setCondition();
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				break;

			case R.id.btn_sort_cate:
				if( mMode != 100 )
				{			
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					// Returning to day mode collapses the range to the start day, so a week or
					// month range does not carry over.
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 1;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				setCondition();
				break;
			case R.id.btn_sort_company:
				resetButton(id);
				abMode = 0;
				mGroupMode = 2;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				setCondition();
				break;
			case R.id.btn_sort_number:
				if( mMode != 100 )
				{			
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 0;
				
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				
				// mGroupMode was just set to 0, so only WeiLa, the limit day and the kind decide
				// this clamp.
				if( WeiLa != 0 ) {
					if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
						if(mGroupMode!=1 && mGroupMode!=3)
							if( nKind == 30 || nKind == 31 )
							{
								mStartDay = mLimitDay;
								mEndDay = DateUtil.addDate(mStartDay, 7);
							}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				break;

			case R.id.btn_sort_keepa:
				if( mMode != 100 )
				{			
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
				}
				resetButton(id);
				abMode = 0;
				mGroupMode = 3;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				
				setCondition();
				break;
				
			case R.id.btn_sort_pic:
				abMode = 1;
				resetButton(id);
				mGroupMode = 0;
				mListView.setVisibility(View.GONE);
				mExpandListView.setVisibility(View.VISIBLE);
				mExpandListView.setOnChildClickListener(mChildClcik);
				
				if( WeiLa != 0 ) {
					if( DateUtil.compareTime(mStartDay, mLimitDay ) <0 )
						if(mGroupMode!=1 && mGroupMode!=3)
							if( nKind == 30 || nKind == 31 )
							{
								mStartDay = mLimitDay;
								mEndDay = DateUtil.addDate(mStartDay, 7);
							}
				}
				getGroupData(QPosff.this, mStartDay, mEndDay,null,null); 
				setCondition();
				DBCloud.aa0_aa1_auto_HI(QPosff.this, nKind);
				DBCloud.aa0_aa1_auto_qdetail_n(QPosff.this);
				break;
			case R.id.text_duration:
				// This control toggles between week mode 102 and day mode 100. Both branches
				// select the picture view with abMode 1, so the search stays available.
				if( mMode != 102 )
				{			
					mMode = 102;
					mEndDay = DateUtil.addDate(mStartDay, 7);
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一週");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一週");
		
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				}
				else
				{
					mMode = 100;
					((Button) findViewById(R.id.btn_next_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_next_date)).setText("下一日");
					((Button) findViewById(R.id.btn_prev_date))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.btn_prev_date)).setText("上一日");
					mEndDay = mStartDay;
					resetButton(R.id.btn_sort_pic);
					mGroupMode = 0;
					abMode = 1;
					
					setCondition();
					getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
				}
				break;
				
			case R.id.btn_state:
				Intent intent = new Intent();
				intent.setClass(QPosff.this, QRep_01.class);
				startActivity(intent);
				break;
			case R.id.btn_fbatch:{
				// the search dialog is only offered in these display modes
				if( abMode != 1 && mGroupMode != 1 && mGroupMode != 3 )
				{
					break;
				}

				View searchView = LayoutInflater.from(QPosff.this).inflate(R.layout.fposf, null);
				final EditText edtReg = (EditText) searchView.findViewById(R.id.edtsh);
				edtReg.setText("");
				new AlertDialog.Builder(QPosff.this).setTitle(getString(R.string.detail_msg_fpos))
						.setView(searchView)
						.setNeutralButton("開始搜尋", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean searched = false;
						SQLiteDatabase db = Utilis.getDB(QPosff.this);
						QUA = null;
						ANS = null;
						String QstartDay = "";
						String QendDay = "";
						StringBuffer bufSH = new StringBuffer();
						// The input is non-empty inside this block, so taking its first character
						// cannot fail.
						if (edtReg.length() > 0) {
							String input = edtReg.getText().toString();
							// quotes are doubled so the input stays inside the SQL string literals
							String keyword = input.replace("'", "''");
							Cursor cs;
							if (input.substring(0, 1).equalsIgnoreCase("+")) {
								// "+" searches the amount columns
								String amount = keyword.substring(1);
								// QUA and ANS are two halves of one condition that the caller
								// joins. Here they split inside the CARD term and together form a
								// four-way OR over the amount columns. In the other branches QUA
								// holds the column and operator, and ANS holds the quoted pattern.
								QUA = " ((ATM like '%" + amount + "%') or (CARD like '%" + amount + "%'";
								ANS = ") or (CASH like '%" + amount + "%') or (BSUM like '%" + amount + "%'))";
								bufSH.append("select distinct max(FORMDATE) from qhead");
								bufSH.append(" where " + QUA + ANS + " and QKIND='" + mKind + "'");
								cs = db.rawQuery(bufSH.toString(), null);
								if (cs != null) {
									if (cs.getCount() > 0) {
										cs.moveToFirst();
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											// FORMDATE is stored with dashes; it is converted to
											// the slash form that DateUtil and the day fields use.
											QendDay = QendDay.replace("-", "/");
											// A match shows the 60 days up to the latest matching
											// form date. With latest day D, the range is D-60 to
											// D.
											QstartDay = DateUtil.addDate(QendDay, -60);
											searched = true;
										}
									}
								} else {
									QUA = null;
									ANS = null;
								}
							} else {
								// The buffer is reused, so it is cleared before each query. The
								// lookups run in order: name contains, form number prefix, exact
								// user, then form date. The first one that yields a date wins.
								bufSH.delete(0, bufSH.toString().length());
								bufSH.append("select distinct max(FORMDATE) from qhead");
								bufSH.append(" where USERNAME like '%" + keyword + "%'  and QKIND='" + mKind + "'");
								cs = db.rawQuery(bufSH.toString(), null);
								if (cs != null && cs.getCount() > 0) {
									cs.moveToFirst();
									QendDay = cs.getString(0);
									if (QendDay != null && QendDay.length() > 0) {
										QendDay = QendDay.replace("-", "/");
										// A name match looks back 30 days, a form number match 3
										// days, and a user match 30 days.
										QstartDay = DateUtil.addDate(QendDay, -30);
										QUA = " USERNAME LIKE ";
										ANS = "'%" + keyword + "%' ";
										searched = true;
									}
								}
								if (!searched) {
									bufSH.delete(0, bufSH.toString().length());
									bufSH.append("select distinct max(FORMDATE) from qhead");
									bufSH.append(" where FORMNO LIKE '" + keyword + "%' and QKIND='" + mKind + "'");
									cs = db.rawQuery(bufSH.toString(), null);
									if (cs != null && cs.getCount() > 0) {
										cs.moveToFirst();
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = DateUtil.addDate(QendDay, -3);
											QUA = " FORMNO LIKE ";
											ANS = "'" + keyword + "%' ";
											searched = true;
										}
									}
								}
								if (!searched) {
									bufSH.delete(0, bufSH.toString().length());
									bufSH.append("select distinct max(FORMDATE) from qhead");
									bufSH.append(" where USER ='" + keyword + "' and QKIND='" + mKind + "'");
									cs = db.rawQuery(bufSH.toString(), null);
									if (cs != null && cs.getCount() > 0) {
										cs.moveToFirst();
										QUA = " USER=";
										ANS = "'" + keyword + "' ";
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = DateUtil.addDate(QendDay, -30);
											searched = true;
										}
									}
								}
								// The date lookup runs only when the first dash sits at index 2 or
								// later.
								if (!searched && input.indexOf("-") >= 2) {
									bufSH.delete(0, bufSH.toString().length());
									bufSH.append("select distinct max(FORMDATE) from qhead");
									bufSH.append(" where FORMDATE LIKE '%" + keyword + "%' and QKIND='" + mKind + "'");
									cs = db.rawQuery(bufSH.toString(), null);
									if (cs != null && cs.getCount() > 0) {
										cs.moveToFirst();
										QUA = " FORMDATE LIKE ";
										ANS = "'%" + keyword + "%' ";
										QendDay = cs.getString(0);
										if (QendDay != null && QendDay.length() > 0) {
											QendDay = QendDay.replace("-", "/");
											QstartDay = QendDay;
											// Only a date match also moves mStartDay and mEndDay,
											// leaving a single-day range on that date.
											mEndDay = QendDay;
											mStartDay = mEndDay;
											searched = true;
										}
									}
								}
							}
							db.close();
							cs.close();
						}
						// searched is set only together with a non-null QUA. With no match or
						// empty input, the view falls back to today with no filter, and Leave does
						// the same.
						if (searched && QUA.length() > 0) {
							setCondition();
							getGroupData(QPosff.this, QstartDay, QendDay, QUA, ANS);
						} else {
							QUA = null;
							ANS = null;
							mEndDay = DateUtil.getCurrentDate();
							mStartDay = mEndDay;
							setCondition();
							getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
						}
					}
				}).setNegativeButton("離開", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QUA = null;
						ANS = null;
						mEndDay = DateUtil.getCurrentDate();
						mStartDay = mEndDay;
						setCondition();
						getGroupData(QPosff.this, mStartDay, mEndDay, null, null);
					}
				}).show();

				break;
			}
			case R.id.btn_new:
				// A pass state of 3, 4 or 6 and above blocks new entries. The break skips the
				// launch and leaves only the cancelable notice.
				if( isPass >= 6 || isPass == 3 || isPass == 4 )
				{
					ProgressDialog mProgress;
					mProgress = new ProgressDialog(QPosff.this);
					mProgress.setCancelable(true);
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫Example:0900000000客服");
					mProgress.show();
					break;
				}	
	
				// The click handler already vibrated, so opening a new entry vibrates twice.
				Utilis.runVibrate(QPosff.this);
				Intent intent5 = new Intent();
				// Grouping 2 is passed to the new screen and also remains the activity's grouping
				// after it returns.
				mGroupMode = 2;
				intent5.putExtra("pos_mode", 0);
				intent5.putExtra("pos_qkind", nKind);
				intent5.putExtra("pos_dept",mDept);
				intent5.putExtra("pos_where", 0);
				intent5.putExtra("pos_group", mGroupMode);
				intent5.setClass(QPosff.this, APos.class);
				// Request code 3333 identifies this launch in the result callback.
				startActivityForResult(intent5, 3333);
				break;
			case R.id.btn_qmacc: {
				Intent intentq = new Intent();
				intentq.setClass(QPosff.this, QMacc.class);
				intentq.putExtra("search_mode",101);
				intentq.putExtra("search_group",1);
				startActivity(intentq);
			}
			default:
				break;
			}
		}
	}

}
