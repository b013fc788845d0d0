/*
 * Lets the user enter or edit up to six pairs of element name and percentage, kept in the
 * qc_quality columns QUA10/QUA11 through QUA60/QUA61. The intent's mode decides the start: mode 1
 * with a nonzero id loads that row through getData and fills the matching field pairs, otherwise
 * an empty ElementData is created. Saving reads all twelve fields through DBCloud.chkStr. It then
 * either writes them to the local database (insert for mode 0, update by _ID otherwise) or hands a
 * semicolon-joined value string and a matching field-name string to a background cloud thread.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlelio.adapter.ElementAdapter;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.ArrayList;

public class AddElements extends Activity {

	/**
	 * 0 makes saveData insert a new row; any other value makes it update row mID locally.
	 */
	private int mMode = 0;
	/**
	 * Row id from the intent; used in the load query, in the update's where clause and as the _ID
	 * value sent to the cloud.
	 */
	private int mID = 0;
	/**
	 * Stays null if getData finds no row or fails before it assigns a new ElementData.
	 */
	private ElementAdapter.ElementData mData = null;

	/**
	 * Field initializers run when the instance is built, before onCreate; an of_line of 0 forces
	 * the local save even when a connection exists.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(AddElements.this,
			"SYS", "IMPORT", 3));
	/**
	 * Sent as the UID value, first in the cloud value string.
	 */
	String mUid = Utilis.getIni(AddElements.this,
			"SYS", "IMPORT", 2);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_elements);
		this.setTitle("成份組合編輯");

		mID = getIntent().getIntExtra("id", 0);
		mMode = getIntent().getIntExtra("mode", 0);

		if (mID != 0 && mMode == 1) {
			getData(AddElements.this);
		} else {
			mData = new ElementAdapter.ElementData();
		}

		if (mMode == 1 && mData != null) {
			String tname;
			String tvalue;

			// List index i maps to field pair i+1; the switch covers indexes 0 to 5 only, so any
			// further entries are not shown.
			for (int i = 0; i < mData.elements.size(); i++) {
				tname = mData.elements.get(i);
				tvalue = String.valueOf(mData.percentages.get(i));
				switch (i) {
				case 0:
					((EditText) findViewById(R.id.edit_name1)).setText(tname);
					((EditText) findViewById(R.id.edit_value1)).setText(tvalue);
					break;
				case 1:
					((EditText) findViewById(R.id.edit_name2)).setText(tname);
					((EditText) findViewById(R.id.edit_value2)).setText(tvalue);
					break;
				case 2:
					((EditText) findViewById(R.id.edit_name3)).setText(tname);
					((EditText) findViewById(R.id.edit_value3)).setText(tvalue);
					break;
				case 3:
					((EditText) findViewById(R.id.edit_name4)).setText(tname);
					((EditText) findViewById(R.id.edit_value4)).setText(tvalue);
					break;
				case 4:
					((EditText) findViewById(R.id.edit_name5)).setText(tname);
					((EditText) findViewById(R.id.edit_value5)).setText(tvalue);
					break;
				case 5:
					((EditText) findViewById(R.id.edit_name6)).setText(tname);
					((EditText) findViewById(R.id.edit_value6)).setText(tvalue);
					break;
				}
			}
		}

		((Button) findViewById(R.id.btn_save))
				.setOnClickListener(new MenuClick());
		((Button) findViewById(R.id.btn_exit))
				.setOnClickListener(new MenuClick());
	}

	/**
	 * Reads the row with _id equal to mID into a fresh mData, filling six names and six
	 * percentages. The database is opened here and closed before returning.
	 */
	public void getData(Context context) {
		SQLiteDatabase db = Utilis.getDB(context);
		Cursor cur = db.rawQuery(
				"select * from qc_quality where _id=" + mID, null);

		if (cur != null) {
			try {
				// With no matching row, mData is left as it was.
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					mData = new ElementAdapter.ElementData();

					mData.id = cur.getInt(cur.getColumnIndex("_ID"));
					String tname = cur.getString(cur.getColumnIndex("QUA10"));
					// Reads alternate name and value columns, so elements.get(i) and
					// percentages.get(i) always come from the same pair, e.g. index 2 is QUA30 and
					// QUA31.
					mData.elements.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA11"));
					mData.percentages.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA20"));
					mData.elements.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA21"));
					mData.percentages.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA30"));
					mData.elements.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA31"));
					mData.percentages.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA40"));
					mData.elements.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA41"));
					mData.percentages.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA50"));
					mData.elements.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA51"));
					mData.percentages.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA60"));
					mData.elements.add(tname);
					tname = cur.getString(cur.getColumnIndex("QUA61"));
					mData.percentages.add(tname);
				}
			} catch (Exception e) {
				// An exception partway through leaves mData holding only the pairs read so far.
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including after an exception.
				cur.close();
			}
		}
		db.close();
	}

	/**
	 * One listener type serves both buttons and tells them apart by view id.
	 */
	class MenuClick implements View.OnClickListener {


        @Override
		public void onClick(View v) {

			int id = v.getId();
			Utilis.runVibrate(AddElements.this);

			switch (id) {
			case R.id.btn_save:
				// The screen closes only when saveData reports success; on a failed local write it
				// stays open with the entered values.
				if (saveData()) {
					finish();
				}
				break;
			case R.id.btn_exit:
				finish();
				break;
			}
		}
	};

	/**
	 * Returns false only when a local insert or update fails. The cloud path returns true as soon
	 * as its thread is started.
	 */
	private boolean saveData() {
		boolean Flag = true;
		String table = "qc_quality";
		ArrayList<String> Name = new ArrayList<String>();
		ArrayList<String> Value = new ArrayList<String>();

		String value1 = ((EditText) findViewById(R.id.edit_name1)).getText()
				.toString();
		String value2 = ((EditText) findViewById(R.id.edit_value1)).getText()
				.toString();
		value1 = DBCloud.chkStr(value1);
		value2 = DBCloud.chkStr(value2);

		String value3 = ((EditText) findViewById(R.id.edit_name2)).getText()
				.toString();
		String value4 = ((EditText) findViewById(R.id.edit_value2)).getText()
				.toString();
		value3 = DBCloud.chkStr(value3);
		value4 = DBCloud.chkStr(value4);

		String value5 = ((EditText) findViewById(R.id.edit_name3)).getText()
				.toString();
		String value6 = ((EditText) findViewById(R.id.edit_value3)).getText()
				.toString();
		value5 = DBCloud.chkStr(value5);
		value6 = DBCloud.chkStr(value6);

		String value7 = ((EditText) findViewById(R.id.edit_name4)).getText()
				.toString();
		String value8 = ((EditText) findViewById(R.id.edit_value4)).getText()
				.toString();
		value7 = DBCloud.chkStr(value7);
		value8 = DBCloud.chkStr(value8);

		String value9 = ((EditText) findViewById(R.id.edit_name5)).getText()
				.toString();
		String value10 = ((EditText) findViewById(R.id.edit_value5)).getText()
				.toString();
		value9 = DBCloud.chkStr(value9);
		value10 = DBCloud.chkStr(value10);

		String value11 = ((EditText) findViewById(R.id.edit_name6)).getText()
				.toString();
		String value12 = ((EditText) findViewById(R.id.edit_value6)).getText()
				.toString();
		value11 = DBCloud.chkStr(value11);
		value12 = DBCloud.chkStr(value12);

		// Name and Value get exactly six entries each, one per field pair in screen order, whether
		// or not a field was filled in.
		Name.add(value1);
		Value.add(value2);
		Name.add(value3);
		Value.add(value4);
		Name.add(value5);
		Value.add(value6);
		Name.add(value7);
		Value.add(value8);
		Name.add(value9);
		Value.add(value10);
		Name.add(value11);
		Value.add(value12);

		if (Name.size() <= 0) {
			Toast.makeText(AddElements.this, "請至少建立一筆完整的資料",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		ContentValues cv = new ContentValues();

		String tname[] = { "QUA10", "QUA20", "QUA30", "QUA40", "QUA50",
				"QUA60" };
		String tvalue[] = { "QUA11", "QUA21", "QUA31", "QUA41", "QUA51",
				"QUA61" };
		for (int i = 0; i < Name.size(); i++) {
			cv.put(tname[i], Name.get(i));
			cv.put(tvalue[i], Value.get(i));
		}

		// Writes all six column pairs, replacing what the loop above put, and uses an empty string
		// for any index past the end of Name.
		int value_count = 6;
		for (int i = 0; i < value_count; i++) {
			if (i < Name.size()) {
				cv.put(tname[i], Name.get(i));
				cv.put(tvalue[i], Value.get(i));
			} else {
				cv.put(tname[i], "");
				cv.put(tvalue[i], "");
			}
		}

		// 無網路或離線模式時存入本機資料庫
		if (!Utilis.haveInternet(AddElements.this) || of_line == 0) {
			// Local path, taken when there is no connection or of_line is 0.
			if (mMode == 0) {
				SQLiteDatabase db = Utilis.getDB(AddElements.this);
				if (db.insert(table, null, cv) > 0L) {
					Toast.makeText(AddElements.this, "存取資料成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(AddElements.this, "存取資料失敗", Toast.LENGTH_SHORT)
							.show();
					Flag = false;
				}

				db.close();
			} else {
				SQLiteDatabase db = Utilis.getDB(AddElements.this);
				// mID is passed as a bound argument rather than concatenated into the where
				// clause.
				String[] whereArgs = new String[] { String.valueOf(mID) };
				int u = db.update(table, cv, "_ID=?", whereArgs);
				// u is the number of rows changed; it is 0 when no row has that _ID, which counts
				// as a failure.
				if (u > 0) {
					Toast.makeText(AddElements.this, "修改資料成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(AddElements.this, "修改資料失敗", Toast.LENGTH_SHORT)
							.show();
					Flag = false;
				}

				db.close();
			}
		} else {
			// 組合欲存取雲端的欄位名稱與資料
			StringBuffer bfstr = new StringBuffer();
			// bfstr holds values and bfstrF holds field names in the same order, so item k of one
			// names item k of the other: UID;_ID;QUA10;QUA11;…;QUA60;QUA61 against
			// mUid;mID;name1;value1;…;name6;value6, fourteen items each.
			StringBuffer bfstrF = new StringBuffer();
			bfstr.append(mUid).append(";");
			bfstrF.append("UID").append(";");
			bfstrF.append("_ID").append(";");
			bfstr.append(mID).append(";");

			bfstr.append(value1).append(";");
			bfstrF.append("QUA10").append(";");
			bfstr.append(value2).append(";");
			bfstrF.append("QUA11").append(";");

			bfstr.append(value3).append(";");
			bfstrF.append("QUA20").append(";");
			bfstr.append(value4).append(";");
			bfstrF.append("QUA21").append(";");

			bfstr.append(value5).append(";");
			bfstrF.append("QUA30").append(";");
			bfstr.append(value6).append(";");
			bfstrF.append("QUA31").append(";");

			bfstr.append(value7).append(";");
			bfstrF.append("QUA40").append(";");
			bfstr.append(value8).append(";");
			bfstrF.append("QUA41").append(";");

			bfstr.append(value9).append(";");
			bfstrF.append("QUA50").append(";");
			bfstr.append(value10).append(";");
			bfstrF.append("QUA51").append(";");

			bfstr.append(value11).append(";");
			bfstrF.append("QUA60").append(";");
			// The last item gets no trailing separator, so both strings end without a semicolon.
			bfstr.append(value12);
			bfstrF.append("QUA61");
			Toast.makeText(AddElements.this,
					"正前往雲端編輯_商品類別中,請稍候....", Toast.LENGTH_SHORT).show();

			// 啟動執行緒進行資料存取至雲端
			Thread t = new Thread(new DBCloud.sendPostRunnableQC(
					AddElements.this, bfstr.toString(), bfstrF.toString(), 6));
			// The upload runs asynchronously; its outcome does not reach Flag, and the activity
			// may finish before it completes.
			t.start();
		}

		// Clears the values once the local write has used them or the cloud strings have been
		// built from the field values.
		cv.clear();
		return Flag;
	}
}
