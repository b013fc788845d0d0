package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

// Handles the result of the country picker: builds a query from the chosen dates and
// country, then posts it on a background thread and reports the answer through a handler.
public class QRep_01 extends Activity {

	public ProgressDialog myDialog;
	String mStartDay, mEndDay,dbStartDay,dbEndDay, uriAPI30,SQLADD;
	String countryN;
	int country;
	Handler mHandlerQDR_30;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					country = data.getIntExtra("country_id", 0);
					countryN = data.getStringExtra("country_name");
					try {
						StringBuffer bufi = new StringBuffer();
						dbStartDay=mStartDay.replace("/","-");
						dbEndDay=mEndDay.replace("/","-");
						bufi.append("select GOODSNO,SUPPLY,SOURCENO,UNIT1,SIZE,sum(UNIT) from qitems ").append(" where FORMDATE>='" + dbStartDay + "' and FORMDATE<='" + dbEndDay + "'").append(" and (QKIND='30' or QKIND='31') and (COUNTRY='" +countryN + "' or COUNTRY='" + country +"')").append("  and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))");
						bufi.append(SQLADD);
						bufi.append(" group by SUPPLY,GOODSNO,SOURCENO,UNIT1,SIZE order by SUPPLY,GOODSNO,UNIT1,SIZE");
						StringBuffer bfstr = new StringBuffer();
						StringBuffer bfstrF = new StringBuffer();
						bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2)).append(";");bfstrF.append("UID").append(";");
						bfstr.append(dbStartDay).append(";");bfstrF.append("STARTDAY").append(";");
						bfstr.append(dbEndDay).append(";");bfstrF.append("ENDDAY").append(";");
						bfstr.append(bufi.toString());bfstrF.append("SQLADD");
						final String[] fields = bfstr.toString().split(";");
						final String[] fieldFs = bfstrF.toString().split(";");
						myDialog = ProgressDialog.show(QRep_01.this,"資料處理中.....", "請稍候.............", true);
						new Thread() {
							public void run() {
								try {
									HttpPostHelper httpPostHelper = new HttpPostHelper();
									String result = httpPostHelper.post(uriAPI30, fieldFs, fields);
									Message msgA = new Message();
									msgA.obj = result;
									msgA.what = 1;
									mHandlerQDR_30.sendMessage(msgA);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									myDialog.dismiss();
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

}
