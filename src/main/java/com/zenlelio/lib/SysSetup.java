/*
 * Shows a preference screen of system settings and turns each tapped entry into a dialog that
 * reads and writes configuration rows. Most entries pass a point code to showSysSetup, which reads
 * a label row and a value row from the system table of ini.sdb on external storage, then writes
 * edits back to the value row's _ID. The maintenance entry first asks for a code and then opens
 * cloudSetup on point 1700. The barcode entry edits twelve spinner choices held in mDefaultData,
 * which onCreate loads from qc_default through getDefaultData before any click can arrive. The
 * field pointed is shared: each dialog sets it while loading, and its OK handler reads it only
 * when pressed.
 */
package com.zenlelio.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlelio.format.DefaultData;
import com.fenrero.main.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/*
    系統設定的共同Library

*/

public class SysSetup extends PreferenceActivity {
	/**
	 * _ID of the system row that OK in showSysSetup or cloudSetup updates; it is written while a
	 * dialog loads and read at press time, so it holds whatever the most recently loaded dialog
	 * left there.
	 */
	private int     pointed = 0;
	private int     totRec = 0;
	Bundle  bundle;

	/**
	 * Labels for the first spinner of each group in showBeCode; only the chosen position is
	 * stored, so these nine entries map to 0 to 8, and reordering them changes what stored numbers
	 * mean.
	 */
	private String[] beCode={"不編", "批發", "零售",
										        "中盤", "原幣", "供應商",
										        "日期", "網購", "成本"};
	/**
	 * Labels for the second spinner of each group; label text equals position, so choosing "3"
	 * stores 3.
	 */
	private String[] beCodeLR={"0", "1", "2",
			                       "3", "4", "5",
												 "6", "7", "8"};

	/**
	 * Labels for the third spinner of each group, again with label equal to stored position.
	 */
	private String[] beCodeNo={"0","1", "2","3", "4",
			                       "5","6", "7","8"};
	private List<HashMap<String , Object>> albun_list = null;
	/**
	 * First row of qc_default as loaded by getDefaultData; it stays null when the table is empty
	 * or no database is returned, and showBeCode dereferences it, so that dialog depends on a row
	 * having been found.
	 */
	private DefaultData mDefaultData = null;

	/**
	 * Receives configuration changes without recreating the activity; only the sensor, portrait
	 * and landscape requested modes copy the new orientation, and that value stays local to this
	 * call.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		int nScreenMode;
		super.onConfigurationChanged(newConfig);

		// Reads the screen orientation for the requested orientation modes
		switch(this.getRequestedOrientation())  {
	        case ActivityInfo.SCREEN_ORIENTATION_SENSOR :
				nScreenMode = newConfig.orientation;
	            break;
	        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
	        	nScreenMode = newConfig.orientation;
	        	break;
	        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				nScreenMode = newConfig.orientation;
	        	break;
	        default:
	        	break;
		}
	}

	/**
	 * Sets the rotation mode and inflates user_preferences, then loads qc_default once so the
	 * barcode dialog has its starting selections before any preference can be tapped.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Utilis.setAutoRotationMode(this);
	    addPreferencesFromResource(R.xml.user_preferences);
	    getDefaultData();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	 
	/**
	 * Maps each preference key, compared without case, to a dialog: most pass a point code to
	 * showSysSetup; for example key_backup passes 1250, so the first two system rows with POINT at
	 * or above 1250 are shown. key_setyear goes through the code prompt and key_barcodesetup opens
	 * the spinner dialog. Unmatched keys do nothing, and true is returned in every case so the
	 * framework treats the click as handled.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference.getKey().equalsIgnoreCase("key_company")) {
			showSysSetup(this,1300);	
		} else if  (preference.getKey().equalsIgnoreCase("key_backup")) {
			showSysSetup(this, 1250);
		} else if  (preference.getKey().equalsIgnoreCase("key_transdept")) {
			showSysSetup(this, 1620);
		} else if  (preference.getKey().equalsIgnoreCase("key_export")) {
			showSysSetup(this, 1600);
		} else if  (preference.getKey().equalsIgnoreCase("key_exp5263")) {
			showSysSetup(this, 1500);
		} else if  (preference.getKey().equalsIgnoreCase("key_exp5200")) {
			showSysSetup(this,1400);
		} else if  (preference.getKey().equalsIgnoreCase("key_expdept")) {
			showSysSetup(this, 1650);
		} else if  (preference.getKey().equalsIgnoreCase("key_setdept")) {
			showSysSetup(this,1200);
		} else if  (preference.getKey().equalsIgnoreCase("key_setyear")) {
			gotoMT();
		} else if  (preference.getKey().equalsIgnoreCase("key_setsdb")) {
			showSysSetup(this,1680);
		} else if  (preference.getKey().equalsIgnoreCase("key_printersetup")) {
			 showSysSetup(this,1201);
		} else if  (preference.getKey().equalsIgnoreCase("key_barcodesetup")) {
			 showBeCode();
		} else if  (preference.getKey().equalsIgnoreCase("key_socketsetup")) {
			showSysSetup(this,1550);
		}
		return true;
	}

	/**
	 * Copies the first qc_default row into a new DefaultData; a read error, such as a missing
	 * column making getColumnIndex return -1, is printed and leaves the partly filled object in
	 * mDefaultData.
	 */
	private void getDefaultData() {
		SQLiteDatabase sdb = Utilis.getDB(this);

		if (sdb != null) {
			Cursor cursor = sdb.rawQuery("select * from qc_default",null);
			if (cursor != null) {
				try {
					// An empty table skips the copy, leaving mDefaultData null.
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						mDefaultData = new DefaultData();

						mDefaultData.nYear = cursor.getInt(cursor.getColumnIndex("YEAR"));
						mDefaultData.employ = cursor.getString(cursor.getColumnIndex("EMPLOY"));
						mDefaultData.nBarOut = cursor.getInt(cursor.getColumnIndex("BAROUT"));
						mDefaultData.nFileOut = cursor.getInt(cursor.getColumnIndex("FILEOUT"));
						mDefaultData.nPrintOut = cursor.getInt(cursor.getColumnIndex("PRINTOUT"));

						mDefaultData.nCa1 = cursor.getInt(cursor.getColumnIndex("CA1"));
						mDefaultData.nCa2 = cursor.getInt(cursor.getColumnIndex("CA2"));
						mDefaultData.nCa3 = cursor.getInt(cursor.getColumnIndex("CA3"));

						mDefaultData.nCb1 = cursor.getInt(cursor.getColumnIndex("CB1"));
						mDefaultData.nCb2 = cursor.getInt(cursor.getColumnIndex("CB2"));
						mDefaultData.nCb3 = cursor.getInt(cursor.getColumnIndex("CB3"));

						mDefaultData.nCc1 = cursor.getInt(cursor.getColumnIndex("CC1"));
						mDefaultData.nCc2 = cursor.getInt(cursor.getColumnIndex("CC2"));
						mDefaultData.nCc3 = cursor.getInt(cursor.getColumnIndex("CC3"));

						mDefaultData.nCd1 = cursor.getInt(cursor.getColumnIndex("CD1"));
						mDefaultData.nCd2 = cursor.getInt(cursor.getColumnIndex("CD2"));
						mDefaultData.nCd3 = cursor.getInt(cursor.getColumnIndex("CD3"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally releases the cursor even when a column read throws; the
					// database is closed only after that.
					cursor.close();
				}
			}
			sdb.close();
		}
	}

	/**
	 * Edits cloud and FTP settings in nine fields whose captions are fixed here rather than read
	 * from a label row. Values come from the first row whose POINT equals points, and OK writes
	 * them back to the row with _ID 1700. An SQLException while reading returns before the dialog
	 * is built, so nothing is shown.
	 */
	private void cloudSetup(Context context, int points) {
		AlertDialog.Builder dialogCode = new AlertDialog.Builder(this);
		View root = getLayoutInflater().inflate(R.layout.syssetup, null);
		final EditText input01 = (EditText) root.findViewById(R.id.edt01);
		final EditText input02 = (EditText) root.findViewById(R.id.edt02);
		final EditText input03 = (EditText) root.findViewById(R.id.edt03);
		final EditText input04 = (EditText) root.findViewById(R.id.edt04);
		final EditText input05 = (EditText) root.findViewById(R.id.edt05);
		final EditText input06 = (EditText) root.findViewById(R.id.edt06);
		final EditText input07 = (EditText) root.findViewById(R.id.edt07);
		final EditText input08 = (EditText) root.findViewById(R.id.edt08);
		final EditText input09 = (EditText) root.findViewById(R.id.edt09);

		((TextView) root.findViewById(R.id.TextView00)).setText("雲端版資料庫相關設定");
		((TextView) root.findViewById(R.id.TextView01)).setText("資料庫IP位址");
		((TextView) root.findViewById(R.id.TextView02)).setText("雲端資料庫名稱");
		((TextView) root.findViewById(R.id.TextView03)).setText("0:不啟動雲端服務 1:啟動雲端服務");
		((TextView) root.findViewById(R.id.TextView04)).setText("FTP_00_帳號");
		((TextView) root.findViewById(R.id.TextView05)).setText("FTP_00_密碼");
		((TextView) root.findViewById(R.id.TextView06)).setText("FTP_IP位址");
		((TextView) root.findViewById(R.id.TextView07)).setText("FTP_01_帳號");
		((TextView) root.findViewById(R.id.TextView08)).setText("FTP_01_密碼");
		((TextView) root.findViewById(R.id.TextView09)).setText("預設FTP_PORT(21)");
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb");
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);

			StringBuffer mBuf = new StringBuffer();
			mBuf.append("select * from system where POINT=" + points + " ORDER BY POINT,_ID"); 	// 只取第一筆

			Cursor cs = db.rawQuery(mBuf.toString(), null);

			// Columns 4 to 12 fill the nine fields in order; pointed becomes 1700 only when a row
			// is found, otherwise it keeps the value from the last dialog.
			if (cs.getCount() > 0) {
				   cs.moveToFirst();
				   pointed= 1700;
					 input01.setText(cs.getString(4));
					 input02.setText(cs.getString(5));
					 input03.setText(cs.getString(6));
					 input04.setText(cs.getString(7));
					 input05.setText(cs.getString(8));
					 input06.setText(cs.getString(9));
					 input07.setText(cs.getString(10));
					 input08.setText(cs.getString(11));
					 input09.setText(cs.getString(12));
			 }
			 db.close();
			 cs.close();
			 dialogCode.setView(root);
			 dialogCode.setTitle("系統參數設定");
			 dialogCode.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 // Reopens the database at press time because the one used for loading is
					 // already closed; any error is printed and the dialog still closes without
					 // saving.
					 try {
						 File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb");
						 SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(file, null);

						 StringBuffer mySqlBuf = new StringBuffer();
						 mySqlBuf.append("update  system ");
						 mySqlBuf.append(" set T1=?");
						 mySqlBuf.append(" ,T2=?");
						 mySqlBuf.append(" ,T3=?");
						 mySqlBuf.append(" ,T4=?");
						 mySqlBuf.append(" ,T5=?");
						 mySqlBuf.append(" ,T6=?");
						 mySqlBuf.append(" ,T7=?");
						 mySqlBuf.append(" ,T8=?");
						 mySqlBuf.append(" ,T9=?");
						 // Field texts are bound as parameters in T1 to T9 order; only the row id
						 // is concatenated, taken from pointed when OK is pressed.
						 mySqlBuf.append(" where _ID=" + pointed);

						 dbc.execSQL(mySqlBuf.toString(), new Object[] {
								 input01.getText().toString(),
								 input02.getText().toString(),
								 input03.getText().toString(),
								 input04.getText().toString(),
								 input05.getText().toString(),
								 input06.getText().toString(),
								 input07.getText().toString(),
								 input08.getText().toString(),
								 input09.getText().toString()});

						  dbc.close();
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }
			 });
			 dialogCode.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
				 }
			 });

			 dialogCode.show();
		 } catch (SQLException e) {
			return;
		}
	}

	/**
	 * Asks for a maintenance code and opens cloudSetup on point 1700 only on a match; a wrong code
	 * closes the prompt silently, and since it is not cancelable only OK dismisses it.
	 */
	private void gotoMT() {
		final EditText edtReg;

		LayoutInflater factory = LayoutInflater.from(this);
		final View v1 = factory.inflate(R.layout.exinput, null);

		TextView view = (TextView) v1.findViewById(R.id.TextView01);
		edtReg = (EditText) v1.findViewById(R.id.edtReg);
		edtReg.setText("");
		new AlertDialog.Builder(this).setTitle("工程師系統維護").setMessage("請輸入密碼").setView(v1)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int whichButton) {
					// The expected code is the nine characters starting at index 2 of
					// DateUtil.getSystemTime() followed by 999, compared without case, so the
					// accepted code follows whatever that call returns at the moment OK is
					// pressed.
					if (edtReg.getText().toString().equalsIgnoreCase(DateUtil.getSystemTime().substring(2, 11) + "999")) {
						cloudSetup(SysSetup.this, 1700);
					}
				}}).setCancelable(false).show();
	}

	/**
	 * Builds a nine-field dialog from two system rows: the first row at or above points gives the
	 * caption (column 13) and the field labels (columns 4 to 12), the next gives the values and
	 * the id saved into pointed. For key_company, points is 1300, so the two rows with the lowest
	 * POINT, then _ID, from 1300 upward are used. A read SQLException is swallowed and the dialog
	 * still shows with the layout's own texts.
	 */
	private void showSysSetup (Context context, int points) {
		AlertDialog.Builder dialogCode = new AlertDialog.Builder(this);
		View root = getLayoutInflater().inflate(R.layout.syssetup, null);
		final EditText input01 = (EditText) root.findViewById(R.id.edt01);
		final EditText input02 = (EditText) root.findViewById(R.id.edt02);
		final EditText input03 = (EditText) root.findViewById(R.id.edt03);
		final EditText input04 = (EditText) root.findViewById(R.id.edt04);
		final EditText input05 = (EditText) root.findViewById(R.id.edt05);
		final EditText input06 = (EditText) root.findViewById(R.id.edt06);
		final EditText input07 = (EditText) root.findViewById(R.id.edt07);
		final EditText input08 = (EditText) root.findViewById(R.id.edt08);
		final EditText input09 = (EditText) root.findViewById(R.id.edt09);

		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb");
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);

			StringBuffer mBuf = new StringBuffer();
			// first row holds the labels, second row the values
			mBuf.append("select * from system where POINT>=" + points + " ORDER BY POINT,_ID LIMIT 2");

			Cursor cs = db.rawQuery(mBuf.toString(), null);

			if (cs.getCount() > 0) {
				   cs.moveToFirst();					// Page Header
					 ((TextView) root.findViewById(R.id.TextView00)).setText(cs.getString(13));

					 ((TextView) root.findViewById(R.id.TextView01)).setText(cs.getString(4));
					 ((TextView) root.findViewById(R.id.TextView02)).setText(cs.getString(5));
					 ((TextView) root.findViewById(R.id.TextView03)).setText(cs.getString(6));
					 ((TextView) root.findViewById(R.id.TextView04)).setText(cs.getString(7));
					 ((TextView) root.findViewById(R.id.TextView05)).setText(cs.getString(8));
					 ((TextView) root.findViewById(R.id.TextView06)).setText(cs.getString(9));
					 ((TextView) root.findViewById(R.id.TextView07)).setText(cs.getString(10));
					 ((TextView) root.findViewById(R.id.TextView08)).setText(cs.getString(11));
					 ((TextView) root.findViewById(R.id.TextView09)).setText(cs.getString(12));
				// 明細資料顯示
		    	cs.moveToNext();
				// Column 0 of the value row becomes the target id used in the OK handler's where
				// clause; this step expects a second row, since the result of moveToNext is not
				// checked.
				pointed = Utilis.toInt(cs.getString(0));
				input01.setText(cs.getString(4));
				input02.setText(cs.getString(5));
				input03.setText(cs.getString(6));
				input04.setText(cs.getString(7));
				input05.setText(cs.getString(8));
				input06.setText(cs.getString(9));
				input07.setText(cs.getString(10));
				input08.setText(cs.getString(11));
				input09.setText(cs.getString(12));

				// Once data is loaded, labels and fields three through nine are made visible; the
				// first two are not touched here.
				totRec = 9;
				((TextView) root.findViewById(R.id.TextView03)).setVisibility(View.VISIBLE);
				input03.setVisibility(View.VISIBLE);

				((TextView) root.findViewById(R.id.TextView04)).setVisibility(View.VISIBLE);
				input04.setVisibility(View.VISIBLE);

				((TextView) root.findViewById(R.id.TextView05)).setVisibility(View.VISIBLE);
				input05.setVisibility(View.VISIBLE);

				((TextView) root.findViewById(R.id.TextView06)).setVisibility(View.VISIBLE);
				input06.setVisibility(View.VISIBLE);

				((TextView) root.findViewById(R.id.TextView07)).setVisibility(View.VISIBLE);
				input07.setVisibility(View.VISIBLE);


				((TextView) root.findViewById(R.id.TextView08)).setVisibility(View.VISIBLE);
				input08.setVisibility(View.VISIBLE);

				((TextView) root.findViewById(R.id.TextView09)).setVisibility(View.VISIBLE);
				input09.setVisibility(View.VISIBLE);
			 }
			 // When no row matches, the fields keep their layout contents and pointed keeps its
			 // previous value, which OK would then update.
			 db.close();
			 cs.close();
		 } catch (SQLException e) {
		}
		dialogCode.setView(root);
		dialogCode.setTitle("系統參數設定");
		dialogCode.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same update as cloudSetup: the nine field texts go to T1 to T9 of the row whose
				// _ID is in pointed at the moment of the press.
				try {
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zenlelio/para/ini.sdb");
					SQLiteDatabase dbc = SQLiteDatabase.openOrCreateDatabase(file, null);

					StringBuffer mySqlBuf = new StringBuffer();
					mySqlBuf.append("update  system ");
					mySqlBuf.append(" set T1=?");
					mySqlBuf.append(" ,T2=?");
					mySqlBuf.append(" ,T3=?");
					mySqlBuf.append(" ,T4=?");
					mySqlBuf.append(" ,T5=?");
					mySqlBuf.append(" ,T6=?");
					mySqlBuf.append(" ,T7=?");
					mySqlBuf.append(" ,T8=?");
					mySqlBuf.append(" ,T9=?");
					mySqlBuf.append(" where _ID=" + pointed);

					dbc.execSQL(mySqlBuf.toString(), new Object[] {
							input01.getText().toString(),
							input02.getText().toString(),
							input03.getText().toString(),
							input04.getText().toString(),
							input05.getText().toString(),
							input06.getText().toString(),
							input07.getText().toString(),
							input08.getText().toString(),
							input09.getText().toString()});

					dbc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialogCode.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialogCode.show();
	}

	/**
	 * Shows four groups of three spinners; the groups map to the CA, CB, CC and CD columns and the
	 * spinners in each to suffixes 1 to 3. The first spinner of a group lists beCode, the second
	 * beCodeLR, the third beCodeNo, each preselected from mDefaultData. OK copies the chosen
	 * positions back and writes them to qc_default; Cancel leaves both untouched.
	 */
	private void showBeCode() {
		AlertDialog.Builder dialogCode = new AlertDialog.Builder(this);
		final View root = getLayoutInflater().inflate(R.layout.dlg_becode, null);

		ArrayAdapter<CharSequence> adapter10 = new ArrayAdapter<CharSequence>(this,
						android.R.layout.simple_spinner_item  ,  beCode);
		adapter10.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner10= (Spinner) root.findViewById(R.id.trade_10);
		spinner10.setAdapter(adapter10);
		// Stored integers are positions: a CA1 of 2 selects the third beCode label.
		spinner10.setSelection(mDefaultData.nCa1);

		ArrayAdapter<CharSequence> adapter11 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeLR);
		adapter11.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner11= (Spinner) root.findViewById(R.id.trade_11);
		spinner11.setAdapter(adapter11);
		spinner11.setSelection(mDefaultData.nCa2);

		ArrayAdapter<CharSequence> adapter12 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  , beCodeNo);
		adapter12.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner12= (Spinner) root.findViewById(R.id.trade_12);
		spinner12.setAdapter(adapter12);
		spinner12.setSelection(mDefaultData.nCa3);

		ArrayAdapter<CharSequence> adapter20 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCode);
		adapter20.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner20= (Spinner) root.findViewById(R.id.trade_20);
		spinner20.setAdapter(adapter20);
		spinner20.setSelection(mDefaultData.nCb1);

		ArrayAdapter<CharSequence> adapter21 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeLR);
		adapter21.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner21= (Spinner) root.findViewById(R.id.trade_21);
		spinner21.setAdapter(adapter21);
		spinner21.setSelection(mDefaultData.nCb2);

		ArrayAdapter<CharSequence> adapter22 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeNo);
		adapter22.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner22= (Spinner) root.findViewById(R.id.trade_22);
		spinner22.setAdapter(adapter22);
		spinner22.setSelection(mDefaultData.nCb3);

		ArrayAdapter<CharSequence> adapter30 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCode);
		adapter30.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner30= (Spinner) root.findViewById(R.id.trade_30);
		spinner30.setAdapter(adapter30);
		spinner30.setSelection(mDefaultData.nCc1);

		ArrayAdapter<CharSequence> adapter31 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeLR);
		adapter31.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner31= (Spinner) root.findViewById(R.id.trade_31);
		spinner31.setAdapter(adapter31);
		spinner31.setSelection(mDefaultData.nCc2);

		ArrayAdapter<CharSequence> adapter32 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeNo);
		adapter32.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner32= (Spinner) root.findViewById(R.id.trade_32);
		spinner32.setAdapter(adapter32);
		spinner32.setSelection(mDefaultData.nCc3);

		ArrayAdapter<CharSequence> adapter40 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCode);
		adapter40.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner40= (Spinner) root.findViewById(R.id.trade_40);
		spinner40.setAdapter(adapter40);
		spinner40.setSelection(mDefaultData.nCd1);

		ArrayAdapter<CharSequence> adapter41 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeLR);
		adapter41.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner41= (Spinner) root.findViewById(R.id.trade_41);
		spinner41.setAdapter(adapter41);
		spinner41.setSelection(mDefaultData.nCd2);

		ArrayAdapter<CharSequence> adapter42 = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item  ,  beCodeNo);
		adapter42.setDropDownViewResource(R.layout.sst_simple_dropdown_item);
		Spinner spinner42= (Spinner) root.findViewById(R.id.trade_42);
		spinner42.setAdapter(adapter42);
		spinner42.setSelection(mDefaultData.nCd3);

		dialogCode.setView(root);
		dialogCode.setTitle("暗碼設定組合表(1-4)");
		dialogCode.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Looks the spinners up again from root because the ones built above are
					// non-final locals of the enclosing method; root is final so this listener can
					// reach it.
					Spinner spinner10= (Spinner) root.findViewById(R.id.trade_10);
					Spinner spinner11= (Spinner) root.findViewById(R.id.trade_11);
					Spinner spinner12= (Spinner) root.findViewById(R.id.trade_12);
					Spinner spinner20= (Spinner) root.findViewById(R.id.trade_20);
					Spinner spinner21= (Spinner) root.findViewById(R.id.trade_21);
					Spinner spinner22= (Spinner) root.findViewById(R.id.trade_22);
					Spinner spinner30= (Spinner) root.findViewById(R.id.trade_30);
					Spinner spinner31= (Spinner) root.findViewById(R.id.trade_31);
					Spinner spinner32= (Spinner) root.findViewById(R.id.trade_32);
					Spinner spinner40= (Spinner) root.findViewById(R.id.trade_40);
					Spinner spinner41= (Spinner) root.findViewById(R.id.trade_41);
					Spinner spinner42= (Spinner) root.findViewById(R.id.trade_42);

				// Updating mDefaultData first means reopening the dialog in this activity shows
				// the new choices without rereading the table.
				mDefaultData.nCa1 = spinner10.getSelectedItemPosition();
				mDefaultData.nCa2 = spinner11.getSelectedItemPosition();
				mDefaultData.nCa3 = spinner12.getSelectedItemPosition();

				mDefaultData.nCb1 = spinner20.getSelectedItemPosition();
				mDefaultData.nCb2 = spinner21.getSelectedItemPosition();
				mDefaultData.nCb3 = spinner22.getSelectedItemPosition();

				mDefaultData.nCc1 = spinner30.getSelectedItemPosition();
				mDefaultData.nCc2 = spinner31.getSelectedItemPosition();
				mDefaultData.nCc3 = spinner32.getSelectedItemPosition();

				mDefaultData.nCd1 = spinner40.getSelectedItemPosition();
				mDefaultData.nCd2 = spinner41.getSelectedItemPosition();
				mDefaultData.nCd3 = spinner42.getSelectedItemPosition();

				// Unlike getDefaultData, this path expects getDB to return a database and does not
				// test for null.
				SQLiteDatabase dbc = Utilis.getDB(SysSetup.this);
				Cursor csc = dbc.rawQuery("select * from qc_default", null);
				csc.moveToFirst();

				ContentValues value = new ContentValues();
				value.put("CA1", mDefaultData.nCa1);
				value.put("CA2", mDefaultData.nCa2);
				value.put("CA3", mDefaultData.nCa3);

				value.put("CB1", mDefaultData.nCb1);
				value.put("CB2", mDefaultData.nCb2);
				value.put("CB3", mDefaultData.nCb3);

				value.put("CC1", mDefaultData.nCc1);
				value.put("CC2", mDefaultData.nCc2);
				value.put("CC3", mDefaultData.nCc3);

				value.put("CD1", mDefaultData.nCd1);
				value.put("CD2", mDefaultData.nCd2);
				value.put("CD3", mDefaultData.nCd3);

				// An empty where clause updates every row of qc_default, and getDefaultData later
				// reads the values back from the first row; the returned count is not checked.
				long updated = dbc.update("qc_default", value, "", null);
				csc.close();
				dbc.close();
			}
		});
		dialogCode.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialogCode.show();
	}
}
