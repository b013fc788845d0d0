/*
 * Lets the user add a country record or edit an existing one, storing it in the local qc_country
 * table or sending it to a cloud service. onCreate reads the mode and row id from the launching
 * Intent, fills the form with defaults or with the stored row through getData, and routes every
 * button and field to one MenuClick listener. The picture comes from the camera (result 1009) or a
 * file picker (result 1010), and each route stores the chosen path in mData.icon, which saveData
 * later writes as PIC. saveData checks the form and picks the cloud or local path from the of_line
 * setting and the network state.
 */
package com.zenlelio.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlelio.format.CountryData;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AddCountry extends Activity {

	/**
	 * Root folder on external storage for camera shots; captures go into its hidden ".Country"
	 * subfolder.
	 */
	public static final String SAVE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "zenlelio" + File.separator;

	/**
	 * Values for mMode, read from the "mode" Intent extra; EDIT makes onCreate load row mID and
	 * makes saveData update that row instead of inserting.
	 */
	interface Mode {
		public static final int ADD = 0;
		public static final int EDIT = 1;
	}

	private int mMode = Mode.ADD;
	/**
	 * Row _ID being edited, read from the "id" extra; it is also sent in the cloud payload, so in
	 * ADD mode that field is 0.
	 */
	private int mID = 0;

	/**
	 * Working copy of the record. onCreate always replaces it, and getData replaces it again when
	 * a row is found; icon holds either a "drawable/..." resource path or a file path.
	 */
	CountryData mData = null;

	/**
	 * Cloud switch: saveData sends to the cloud only when this is non-zero and the device has
	 * internet; otherwise it writes locally.
	 */
	int of_line = Utilis.toInt(Utilis.getIni(this, "SYS", "IMPORT", 3));
	/**
	 * User id placed first in the cloud payload, read from the same "SYS"/"IMPORT" setting as
	 * of_line.
	 */
	String mUid = Utilis.getIni(this, "SYS", "IMPORT", 2);


	/**
	 * Preview image; it is assigned in onCreate before getData, which draws into it.
	 */
	ImageView OutPhoto = null;
	/**
	 * File Uri given to the camera app; it is saved in onSaveInstanceState and restored in
	 * onCreate, so the 1009 result can still find the photo if the activity was recreated while
	 * the camera was open.
	 */
	Uri mImageCaptureUri = null;
	private String mImagePath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1010: image picked from a file
		if(requestCode == 1010) {
			if(resultCode == Activity.RESULT_OK) {
				Uri  uri = data.getData();
				String OutPhotoURI;
				if (uri.toString().indexOf("content://") >= 0) {
					OutPhotoURI = Utilis.getRealPathFromURI(this, uri);
				} else {
					OutPhotoURI = uri.getPath();
				}
				Bitmap bitmap = Utilis.getLimitBitmap(OutPhotoURI, 320, 480);
				if (bitmap != null) {
					mImagePath = OutPhotoURI;
					mData.icon = OutPhotoURI;
					OutPhoto.setImageBitmap(bitmap);
				}
			}
		}
		// 1009: photo taken with the camera
		if (requestCode == 1009){
			if(resultCode == Activity.RESULT_OK) {
				// The camera may return no Intent when EXTRA_OUTPUT was given, so both branches
				// read the photo from mImageCaptureUri, the file eventImgCapture prepared.
				// Exceptions are swallowed and the picture stays unchanged.
				if (data != null) {
					try {
						Bundle extras = data.getExtras();
						if (extras != null || mImageCaptureUri != null) {
							String OutPhotoURI = mImageCaptureUri.getPath();
							Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 320, 480);
							if (bitmap != null) {
								mImagePath = OutPhotoURI;
								mData.icon = OutPhotoURI;
								OutPhoto.setImageBitmap(bitmap);
							}
						}
					} catch (Exception e) {
					}
				} else {
					try {
						String OutPhotoURI = mImageCaptureUri.getPath();
						Bitmap bitmap = Utilis.getLimitBitmap(mImageCaptureUri.getPath(), 320, 480);
						if (bitmap != null) {
							mImagePath = OutPhotoURI;
							mData.icon = OutPhotoURI;
							OutPhoto.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		setContentView(R.layout.add_country);
		setTitle("\u570b\u5225\u8cc7\u6599\u7de8\u8f2f");

		// With no extras the screen opens in ADD mode with id 0.
		mID = getIntent().getIntExtra("id", 0);
		mMode = getIntent().getIntExtra("mode", Mode.ADD);

		// Coordinates start at zero and are shown in the four coordinate fields; in EDIT mode
		// getData overwrites them with the stored values.
		mData = new CountryData();
		mData.lamin = 0;
		mData.lamax = 0;
		mData.lomin = 0;
		mData.lomax = 0;

		((EditText) findViewById(R.id.edit_lamin)).setText(mData.lamin+"");
		((EditText) findViewById(R.id.edit_lamax)).setText(mData.lamax+"");
		((EditText) findViewById(R.id.edit_lomin)).setText(mData.lomin+"");
		((EditText) findViewById(R.id.edit_lomax)).setText(mData.lomax+"");

		OutPhoto = (ImageView) findViewById(R.id.img_country);

		// In ADD mode the record defaults to the first built-in icon, and that path string is what
		// saveData stores as PIC unless a picture is chosen.
		if (mMode == Mode.EDIT) {
			getData(mID);
		} else {
			mData.icon = "drawable/country_twn";
			mData.name = "\u53f0\u7063";
			((ImageView)findViewById(R.id.img_country)).setImageResource(R.drawable.country_twn);
		}

		((Button) findViewById(R.id.btn_save)).setOnClickListener(new MenuClick());
		((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MenuClick());
		((ImageView) findViewById(R.id.img_country)).setOnClickListener(new MenuClick());
		((EditText) findViewById(R.id.edit_rate)).setOnClickListener(new MenuClick());
		((EditText) findViewById(R.id.edit_lamin)).setOnClickListener(new MenuClick());
		((EditText) findViewById(R.id.edit_lamax)).setOnClickListener(new MenuClick());
		((EditText) findViewById(R.id.edit_lomin)).setOnClickListener(new MenuClick());
		((EditText) findViewById(R.id.edit_lomax)).setOnClickListener(new MenuClick());
		// Toggles the soft keyboard 200 ms after creation; the task runs on the Timer's own
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	/**
	 * Shows the built-in icons in a grid dialog. Tapping one copies the icon path and name at that
	 * position into mData, fills the name field and preview, and closes the dialog; Cancel only
	 * closes it.
	 */
	private void showChoice(){

		View view = LayoutInflater.from(this).inflate(R.layout.dlg_gridview, null, false);
		GridView grid = (GridView) view.findViewById(R.id.grid_select);
		final SelectAdapter adapter = new SelectAdapter(this);

		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("\u8acb\u9078\u64c7\u570b\u5bb6")
		.setView(view)
		.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				mData.icon = adapter.getDrawableString(pos);
				mData.name = adapter.getCountryString(pos);
				((EditText) findViewById(R.id.edit_name)).setText(mData.name);
				((ImageView)findViewById(R.id.img_country)).setImageResource(adapter.getDrawableId(pos));
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Returns true when the caller may close the screen. Name and rate must be non-empty, or a
	 * toast is shown and false is returned; empty coordinate fields become "0.0". Rate and
	 * coordinates are stored as the text typed.
	 */
	private boolean saveData() {
		boolean succed = true;
		String name = DBCloud.chkStr(((EditText) findViewById(R.id.edit_name)).getText().toString());
		String rate = ((EditText) findViewById(R.id.edit_rate)).getText().toString();
		String lamin = ((EditText) findViewById(R.id.edit_lamin)).getText().toString();
		String lamax = ((EditText) findViewById(R.id.edit_lamax)).getText().toString();
		String lomin = ((EditText) findViewById(R.id.edit_lomin)).getText().toString();
		String lomax = ((EditText) findViewById(R.id.edit_lomax)).getText().toString();
		
		if(lamin.length()==0) {
			lamin="0.0";
		}
		if(lamax.length()==0) {
			lamax="0.0";
		}
		if(lomin.length()==0) {
			lomin="0.0";
		}
		if(lomax.length()==0) {
			lomax="0.0";
		}

		if (name != null && name.length() > 0) {
			if (rate != null && rate.length() > 0) {
				ContentValues value = new ContentValues();
				value.put("NAME", name);
				value.put("PIC", mData.icon);
				value.put("RATE", rate);
				value.put("LAMIN", lamin);
				value.put("LAMAX", lamax);
				value.put("LOMIN", lomin);
				value.put("LOMAX", lomax);
				
				// Cloud path: two ';'-joined strings are built in the same order, values and field
				// names, e.g. "uid;0;name;drawable/x;1.5;0.0;0.0;0.0;0.0" against
				// "UID;_ID;NAME;PIC;RATE;LAMIN;LAMAX;LOMIN;LOMAX". The post runs on a new thread,
				// so saveData returns true at once and the local table is not touched.
				if (Utilis.haveInternet(this) && of_line != 0) {
					// 有網路
					StringBuffer bfstr = new StringBuffer();
					StringBuffer bfstrF = new StringBuffer();

					bfstr.append(mUid).append(";");
					bfstrF.append("UID").append(";");

					bfstr.append(mID).append(";");
					bfstrF.append("_ID").append(";");

					bfstr.append(name).append(";");
					bfstrF.append("NAME").append(";");
					
					bfstr.append(mData.icon).append(";");
					bfstrF.append("PIC").append(";");
					
					bfstr.append(rate).append(";");
					bfstrF.append("RATE").append(";");
					
					bfstr.append(lamin).append(";");
					bfstrF.append("LAMIN").append(";");
					
					bfstr.append(lamax).append(";");
					bfstrF.append("LAMAX").append(";");
					
					bfstr.append(lomin).append(";");
					bfstrF.append("LOMIN").append(";");
					
					// The last pair gets no trailing ';', so each string splits into exactly nine
					// parts.
					bfstr.append(lomax);
					bfstrF.append("LOMAX");

					Toast.makeText(this,"\u6b63\u524d\u5f80\u96f2\u7aef\u7de8\u8f2f_\u5546\u54c1\u985e\u5225\u4e2d,\u8acb\u7a0d\u5019....",Toast.LENGTH_SHORT).show();
					Thread t = new Thread(new DBCloud.sendPostRunnableQC(this,
							bfstr.toString(), bfstrF.toString(),
							1));
					t.start();
				} else {
					// insert returns the new row id, or -1 on error, so only a positive id counts
					// as success.
					if (mMode == Mode.ADD) {
						SQLiteDatabase db = Utilis.getDB(this);
						if (db.insert("qc_country", null, value) > 0) {
							Toast.makeText(this,"\u5b58\u53d6\u8cc7\u6599\u6210\u529f",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this,"\u5b58\u53d6\u8cc7\u6599\u5931\u6557",Toast.LENGTH_SHORT).show();
							succed = false;
						}
						db.close();
					} else {
						SQLiteDatabase db = Utilis.getDB(this);
						// update returns the number of rows changed; 0 means no row has that _ID
						// and is reported as a failure.
						String[] args = { String.valueOf(mID) };
						int success = db.update("qc_country", value,
								"_ID=?", args);
						if (success > 0) {
							Toast.makeText(this,"\u4fee\u6539\u8cc7\u6599\u6210\u529f",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this,"\u4fee\u6539\u8cc7\u6599\u5931\u6557",Toast.LENGTH_SHORT).show();
							succed = false;
						}
						db.close();
					}
				}
				value.clear();
			} else {
				Toast.makeText(this, "\u8acb\u8f38\u5165\u532f\u7387",Toast.LENGTH_SHORT).show();
				succed = false;
			}
		} else {
			Toast.makeText(this, "\u8acb\u8f38\u5165\u570b\u5bb6\u540d\u7a31",Toast.LENGTH_SHORT).show();
			succed = false;
		}

		return succed;
	}

	/**
	 * Loads row id into mData and the form. If no row matches, mData and the fields keep the
	 * defaults from onCreate. Exceptions are swallowed, the cursor is closed in finally, and the
	 * database is closed afterwards.
	 */
	private void getData(int id) {
		SQLiteDatabase db = Utilis.getDB(this);
		Cursor cursor = db.rawQuery("select * from qc_country where _ID=" + id, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					mData = new CountryData();
					mData.id = cursor.getInt(cursor.getColumnIndex("_ID"));
					mData.icon = cursor.getString(cursor.getColumnIndex("PIC"));
					mData.name = cursor.getString(cursor.getColumnIndex("NAME"));
					// Columns are read with getDouble and shown back with Java double formatting,
					// so a stored 5 shows as "5.0".
					mData.rate = cursor.getDouble(cursor.getColumnIndex("RATE"));
					mData.lamin = cursor.getDouble(cursor.getColumnIndex("LAMIN"));
					mData.lamax = cursor.getDouble(cursor.getColumnIndex("LAMAX"));
					mData.lomin = cursor.getDouble(cursor.getColumnIndex("LOMIN"));
					mData.lomax = cursor.getDouble(cursor.getColumnIndex("LOMAX"));
					// Utilis.getResourceImage is given the stored PIC value, which may be a
					// "drawable/..." path or a file path.
					OutPhoto.setImageDrawable(Utilis.getResourceImage(this, mData.icon));
					((EditText) findViewById(R.id.edit_name)).setText(mData.name);
					((EditText) findViewById(R.id.edit_rate)).setText(mData.rate+"");
					((EditText) findViewById(R.id.edit_lamin)).setText(mData.lamin+"");
					((EditText) findViewById(R.id.edit_lamax)).setText(mData.lamax+"");
					((EditText) findViewById(R.id.edit_lomin)).setText(mData.lomin+"");
					((EditText) findViewById(R.id.edit_lomax)).setText(mData.lomax+"");
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		db.close();
	}

	/**
	 * One listener for all buttons and fields: it vibrates, then acts on the view id. Save closes
	 * the screen only when saveData succeeds, so invalid input keeps the form open for correction.
	 */
	class MenuClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			Utilis.runVibrate(AddCountry.this);
			switch (id) {
			case R.id.btn_exit:
				finish();
				break;
			case R.id.btn_next:
				if (saveData()) {
					Intent intent = new Intent();
					intent.setClass(AddCountry.this, AddCountry.class);
					intent.putExtra("mode", Mode.ADD);
					finish();
				}
				break;
			case R.id.btn_save:
				if (saveData()) {
					finish();
				}
				break;
			// Offers two picture sources; choice 0 opens the camera and any other choice opens the
			// file picker.
			case R.id.img_country:
				DialogUtilis.showDialog(AddCountry.this, "\u8acb\u9078\u64c7\u5716\u7247\u7684\u65b9\u5f0f", -1, 
						new String[] { "\u5f9e\u76f8\u6a5f", "\u5f9e\u6a94\u6848" }, 
						new IDialog() {
					@Override
					public void onDialogFinish(int nPos, String choice) {		
						if(nPos == 0){
							eventImgCapture();
						}else{
							eventImgFile();
						}
					} 
				});
				break;
			// Number fields hide the soft keyboard and open DialogUtilis.showComputer with the
			// field id, so values are entered through that dialog rather than typed.
			case R.id.edit_lamin:
			case R.id.edit_lamax:
			case R.id.edit_lomin:
			case R.id.edit_lomax:
			case R.id.edit_rate:
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(((EditText) findViewById(id)).getWindowToken(), 0);
				
				DialogUtilis.showComputer(AddCountry.this, id);
				break;
			}
		}
	}


	/**
	 * Creates the hidden folder and an empty target file, then asks the camera app to write its
	 * photo there through EXTRA_OUTPUT. The Uri is kept in mImageCaptureUri for the 1009 result.
	 */
	private void eventImgCapture(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = SAVE_FOLDER;
		File dirs = new File(path + ".Country");
		if (!dirs.exists()) dirs.mkdirs();
		// The file name carries the current time in milliseconds, e.g. "zenlelio_<millis>.jpg",
		// inside the hidden ".Country" folder. Errors are ignored, so with no camera app nothing
		// happens.
		File file = new File(path + ".Country", "zenlelio_" + String.valueOf(System.currentTimeMillis())+ ".jpg");
		if (!file.exists()){
			try {file.createNewFile();}
			catch (Exception e) {}
		}
		mImageCaptureUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1009);
		} catch (ActivityNotFoundException e) {
		}catch (Exception e) {
		}
	}

	/**
	 * Opens any app that offers image content; the choice comes back under request code 1010.
	 */
	private void eventImgFile(){
		Intent intent = new Intent(); 
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1010);
	}

	/**
	 * Three parallel arrays share one grid position: drawable id for display, path string for
	 * storage, and display name. They must keep the same length and order, since getCount uses
	 * only mThumbIds.
	 */
	class SelectAdapter extends BaseAdapter {

		private Integer[] mThumbIds = {
				R.drawable.country_twn,
				R.drawable.country_chi,
				R.drawable.country_koe,
				R.drawable.country_jpn
		};
		
		private String[] mIconPath = {
				"drawable/country_twn",
				"drawable/country_chi",
				"drawable/country_koe",
				"drawable/country_jpn"
				};
		
		private String[] mIconName = {
				"\u53f0\u7063",
				"\u4e2d\u570b",
				"\u97d3\u570b",
				"\u65e5\u672c"
				};
		
		private Context context;

		public SelectAdapter(Context cnt) {
			context = cnt;
		}

		public int getDrawableId(int pos) {
			return mThumbIds[pos];
		}
		public String getDrawableString(int pos) {
			return mIconPath[pos];
		}
		public String getCountryString(int pos) {
			return mIconName[pos];
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when given; new cells are 85x85 pixels, centre-cropped with 8 px
		 * padding.
		 */
		@Override
		public View getView(int position, View convertView, 
				ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(85,
						85));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}

	}

}
