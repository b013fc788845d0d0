/*
 * No-argument callback that DialogUtilis.showDialogChk runs when the user confirms.
 */
package com.zenlelio.format;

public interface IReqCallback {
	void onAction();
}
