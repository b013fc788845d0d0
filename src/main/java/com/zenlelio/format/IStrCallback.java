/*
 * Callback that carries a single string result back to its caller.
 */
package com.zenlelio.format;

public interface IStrCallback {
	void onAction(String strContent);
}
