/*
 * Preference screen that acts on taps by preference key. Some keys open web pages in a browser,
 * one shows an about dialog, and one runs a registration dialog that is gated by a stored limit
 * date. Another opens SysSetup only when a configuration value is "0", and one downloads an APK
 * over FTP and hands it to the package installer. All dispatch happens in onPreferenceTreeClick,
 * which returns true for every key. getnewVersion and getPackageNameForAPK are static, so they
 * work with any Context.
 */
package com.zenlelio.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.SysSetup;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.File;

public class Setup extends PreferenceActivity {
	/* 横竖屏切换的时候执行此方法 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (getRequestedOrientation()) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			int ori;
			ori = newConfig.orientation;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			ori = newConfig.orientation;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
			ori = newConfig.orientation;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rotation mode is applied before the preference XML is loaded.
		Utilis.setAutoRotationMode(this);
		addPreferencesFromResource(R.xml.free_preferences);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference.getKey().equalsIgnoreCase("key_market_suggest")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+Utilis.getIni(this, "USER", "COMPANY", 2)));
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (preference.getKey().equalsIgnoreCase("key_rate")) {
			
			// Inflates the about layout into a dialog whose only button is cancel.
			LayoutInflater factoryabout = LayoutInflater.from(Setup.this);
			                             final View msgEntryView = factoryabout.inflate(R.layout.dialog_about, null);

			                             Dialog dialog = new AlertDialog.Builder(Setup.this)
			                             .setTitle("Message")
			                             .setView(msgEntryView)
			                             .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {									
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
			                             })
			                             .create();
			                             
			                             dialog.show();
		} else if (preference.getKey().equalsIgnoreCase("key_explain")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/3G006_20123/web/index.php"));
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
		}
		else if (preference.getKey().equalsIgnoreCase("key_share_friend")) {//檢查系統最新版本
			// Although the key is named for sharing, this starts the APK download in
			// getnewVersion.
			getnewVersion(this);
		} else if (preference.getKey().equalsIgnoreCase("key_zenlelio")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (preference.getKey().equalsIgnoreCase("language_preference")) {
			// The stored choice only preselects an item. The callback is empty, so picking an
			// entry stores nothing here.
			int oriChoice = Utilis.getIntSet(this, "language_preference", 0);
			Utilis.showDialogCancel(this,
					getString(R.string.title_lang_pref), oriChoice,
					getResources()
							.getStringArray(R.array.select_lang),
					new IDialog() {
						@Override
						public void onDialogFinish(int nPos,
								String strSelectMsg) {
						}
					});
		} else if (preference.getKey().equalsIgnoreCase("key_reg")) {
	
		LayoutInflater factoryReg = LayoutInflater.from(Setup.this);
			final View v1 = factoryReg.inflate(R.layout.register, null);
			final EditText edtReg = (EditText)v1.findViewById(R.id.edtReg);
			edtReg.setText("");
			// When no limit date is stored, a fixed fallback date is used.
			String aDay=Utilis.getStringSet(this, "pref_limit_time_last", "2010/01/01");
			// The registration dialog appears only when compareTime of today plus 14 days against
			// the stored limit date is zero or positive. Otherwise a toast shows the limit date.
			if(DateUtil.compareTime(DateUtil.addDate(DateUtil.getCurrentDate(), 14), aDay)>=0){
				String aDay1=Utilis.getStringSet(this, "pref_limit_time_zone", "1234567890123");
				Dialog dialogReg = new AlertDialog.Builder(Setup.this)
						.setTitle(getString(R.string.sys_msg_regtitle)+aDay1)
						.setView(v1)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The typed code is saved before it is checked, so an entry of the
								// wrong length is stored too.
								Utilis.setStringSet(Setup.this,"pref_limit_time_zonb", edtReg.getText().toString());
								// Exactly 13 characters are required before the AppUtil checks
								// run, and both checks must pass for the success message.
								if (edtReg.getText().toString().length() !=13 ) {
									Dialog msg = new AlertDialog.Builder(Setup.this)
											.setTitle(getString(R.string.sys_msg_title))
											.setMessage(getString(R.string.sys_msg_reg_plzinput))
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
											.setCancelable(false)// 是否能够点击其它地方
											.show();
								}
								
								else if (AppUtil.isRegSucceed(Setup.this,0)==0 && AppUtil.isRegSuccess(Setup.this)) {
									Dialog msg = new AlertDialog.Builder(Setup.this)
											.setTitle(getString(R.string.sys_msg_title))
											.setMessage(getString(R.string.sys_msg_reg_success))
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The limit date is read again when OK is pressed,
													// so goRegistAt receives the latest stored value.
													String aDay=Utilis.getStringSet(Setup.this, "pref_limit_time_last", "2010/01/01");
													AppUtil.goRegistAt(Setup.this,aDay);
												}
											})
											.setCancelable(false)
											.show();
								}

								else {
										Dialog msg = new AlertDialog.Builder(Setup.this)
												.setTitle(getString(R.string.sys_msg_title))
												.setMessage(getString(R.string.sys_msg_reg_plzinput))
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
													}
												})
												.setCancelable(false)// 是否能够点击其它地方
												.show();
								}
							}
						})
						.setNegativeButton("離開",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
						})
					    .setPositiveButton("購買", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The buy page opens only with a network connection. Otherwise a
								// toast asks the user to turn on mobile data or Wi-Fi.
								if (Utilis.haveInternet(Setup.this)) {
									try {
										Intent goToBuy  = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
										startActivity(goToBuy);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}else{
									Toast.makeText(Setup.this, "需開啟3G or Wifi無線網路", Toast.LENGTH_SHORT).show();
								}
							}
						})
						.show();
			}
			else{
				Toast.makeText(this, "有效期限:"+aDay+"無需註冊", Toast.LENGTH_SHORT)
				   .show();
			}
		} else if (preference.getKey().equalsIgnoreCase("key_setup")) {
			// SysSetup opens only when SYS/DEPT reads "0"; any other value makes the tap do
			// nothing.
			if(Utilis.getIni(this, "SYS", "DEPT", 5).equalsIgnoreCase("0")){
				Intent intent =new Intent();
				intent.setClass(this, SysSetup.class);
				startActivity(intent);
			}
		}
		return true;
	}
	/**
	 * Creates the import folder if it is missing, or otherwise deletes earlier files in it whose
	 * names contain "buyer". It then fetches AppPos.apk over FTP port 21 from the host in
	 * SYS/VENDOR and saves it there as apppos.apk. The callback starts the installer only when the
	 * download reports success; on failure nothing is shown.
	 */
	public static void getnewVersion(final Context context){	

		File dnPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+ "AppData/IMPORT/20123");
		//刪除下載目錄檔案
		 if (!dnPath.exists()) {
			 dnPath.mkdirs();
		 }else{
			 File[] file = dnPath.listFiles();
		     // listFiles can return null, so the loop condition checks file before reading its
		     // length.
		     for (int i = 0; file != null && i < file.length; i++) {
	        	int nIndex =file[i].getName().indexOf("buyer");
	        	if (nIndex>=0){
	        		Utilis.DeleteFile(dnPath+File.separator+file[i].getName());
	        	}
		     }
		 }//檔案刪除
		 
		 String downFile =dnPath+File.separator+"apppos.apk";
		 final File localFile =new File(downFile);
		 DBCloud.ftpDownloadAndSaveFile(context,Utilis.getIni(context, "SYS", "VENDOR", 1),21,"ftp_user",Utilis.getIni(context, "SYS", "IMPORT", 5),"AppPos.apk",localFile, bOK -> {
					if (bOK) { //下載成功
					Intent intent = new Intent(Intent.ACTION_VIEW);
					
					// A file Uri for the saved APK, paired with the package-archive MIME type,
					// makes the system offer to install it.
					intent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
					context.startActivity(intent);
					}
		 });   
	}
	
	/**
	 * Reads the package name from an APK file without installing it. Any failure is logged and
	 * yields null, including a null PackageInfo for an unparsable archive, which throws when read.
	 */
	public static String getPackageNameForAPK(final String archiveFilePath, final Context context) {
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pmPackageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_META_DATA);        
	        return pmPackageInfo.packageName;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }       
	    return null;
	}
}
