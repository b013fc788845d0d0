/*
 * Central constants: font sizes, string keys for passing values between screens, storage folder
 * paths and search-mode codes. Apart from KEY and the nested codes, the fields are public static
 * but not final, so any code can reassign them at runtime. The folder paths are built once, when
 * the class is first loaded, from the external storage root.
 */
package com.zenlelio.format;

import android.os.Environment;

import java.io.File;

public class KeySet {
	public static final String KEY = "YOUR_KEY_HERE";
	
	public static int ENG_SIZE_SMALL = 9;
	public static int ENG_SIZE = 11;
	public static int ENG_TSIZE = 13;

	/**
	 * Keys here are matched by exact string value. Changing a value orphans anything already
	 * stored or passed under the old one.
	 */
	public static String KEY_SEARCH = "search_mode";
	public static String KEY_SEARCH_NAME = "search_name";
	public static String KEY_SEARCH_ID = "search_id";
	public static String KEY_SEARCH_LEVEL = "search_level";
	public static String DAY_START = "day_start";
	public static String DAY_END ="day_end";
	public static String KEY_CUSTOM_ID = "custom_id";
	public static String KEY_CUSTOM_LEVEL = "custom_level";
	public static String KEY_CUSTOM_MODE = "custom_mode";
	public static  String KEY_ACTION_ID = "action_id";
	public static  String KEY_ACTION_KIND = "action_kind";
	public static  String KEY_ACTION_MODE = "action_mode";
	public static  String ACTION_QUERY = "aciton_query";
	public static  String ACTION_DURATION = "action_duration";
	public static  String ACTION_CONDITION = "action_condition";

	
	public static  String KEY_MANAGER_CUSTOM_MODE ="manager_custom_mode";
	public static  String KEY_MANAGER_CUSTOM_QUERY ="manager_custom_query";
	public static String REMINDER_MODE = "reminder_mode";
	public static String BARCHART_MODE = "barchart_mode";
	public static String BARCHART_MODE_YEAR = "barchart_mode_year";
	public static String BARCHART_MODE_MONTH = "barchart_mode_month";
	public static String BARCHART_MODE_DAYS = "barchart_mode_days";
	public static String WIDGET = "com.salesbook.main.widget";
	/**
	 * Each path ends with File.separator, so a file name can be appended directly, as in
	 * READ_FOLDER + "a.txt".
	 */
	public static String READ_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio" + File.separator + "Read" + File.separator;
	public static String BACKUP_DB_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio" + File.separator + "backup" + File.separator;
	public static String IMPORT0_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio" + File.separator + "IMPORT" + File.separator;
	public static String EXPORT0_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zenlelio" + File.separator + "EXPORT" + File.separator;
	
	/**
	 * Codes 100–108 are distinct from EMode's 0–2. Interface fields are implicitly public static
	 * final.
	 */
	public interface SearchMode {
		static final int ACTION = 100;
		static final int DAY = 101;
		static final int WEEK = 102;
		static final int MONTH = 103;
		static final int SEASON = 104;
		static final int ORDER = 105;
		static final int WIDGET = 106;
		static final int ACCOUNT = 107;
		static final int BATCH = 108;
	}
}
