/*
 * Callback for a finished date pick: the year arrives as a String, the month and day as ints.
 */
package com.zenlelio.format;

public interface IDateDialog {
	void onDateDialogFinish(String year,int nMonth,int nDay,int requestCode);
}
