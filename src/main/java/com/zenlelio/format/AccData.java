/*
 * Plain public-field holder for one account row, with no logic of its own.
 */
package com.zenlelio.format;

public class AccData {
	public int id;
	/*------------------------------------
	 帳戶ID、icon、帳戶種類識別碼、帳戶名稱
	------------------------------------*/
	public String icon;
	public String acc_iokey;
	public String acc_nom;
	public String acc_txt;
}
