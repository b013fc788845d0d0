/*
 * Callback receiving a position and its text. DialogUtilis fills it from list picks and calculator
 * results.
 */
package com.zenlelio.format;

public interface IDialog {
	void onDialogFinish(int position,String content);
}
