/*
 * Shared int constants 0, 1 and 2 that select add, edit or get mode.
 */
package com.zenlelio.format;

public interface EMode {
	int ADD = 0;
	int EDIT = 1;
	int GET = 2;
}
