package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.PItemData;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.QHis;
import com.zenlelio.lib.QPosSave;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.util.Calendar;

// Click handling for the screen's buttons and the long-click listener for the item list.
public class APos extends Activity {
	private static int myKind = 30;// 依上層調整 30:銷貨 進貨:20 退貨:10 散客:31
	/**
	 * This is built once from the initial static value and does not follow later changes to
	 * myKind.
	 */
	private static String msKind = "" + myKind;

	private int nPart;// =1有單號開立 =0新單開始 0.目錄 1.單號 3.日期 4.客戶

	EditText pInput;

	private String msCust, msFno, msFD;// 初始為外來訊息
	private int mMode;// 1=叫出單號0=新單號
	private int mFD;// =1 日期是否可以修改 不為1即否
	int selectM;
	String mDept, rDept;
	int mGroup;// 業務別==0自用 =1退貨用 =2折讓用的
	private int PlusMinus;

	// 自設參數使用
	private int nSingle;// =1 零售件數個別與盤點同 =0 不同
	private int nHintDisc;// =1 設為隱藏
	private int nQhis;

	private int mYear, mMonth, mDay;// 目前單據時間

	int of_line;// 連線時>0

	private PItemAdapter mAdapter = null;

	// 資料
	private PItemData datax;

	// 刪除消息
	private DialogInterface.OnClickListener mListener2;

	class MainClick implements View.OnClickListener {
		public void onClick(View v) {

			int vId;
			vId = v.getId();

			Utilis.runVibrate(APos.this);

			switch (vId) {
			case R.id.btn_exit:
				Intent intentS = new Intent();
				intentS.putExtra("POS_modify", 1);// 0.只是自動回歸 1.使用者自動回歸

				setResult(RESULT_OK, intentS);
				finish();
				break;

			// 手動叫出背景
			case R.id.ibtn_fno:
				// 下載上傳所有背景+明細文件
				if (Utilis.haveInternet(APos.this) && selectM != 0) {
					DBCloud.aa0_aa1_auto_qdetail_n(APos.this);
				}

				// 下載訂單
				if (Utilis.haveInternet(APos.this) && Utilis.toInt(Utilis.getIni(APos.this, "SYS", "SEASON", 4)) > 0) {
					DBCloud.aa0_aa1_auto_HI(APos.this, myKind);
					Toast.makeText(APos.this, "下載雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(APos.this, "正在雲端_背景_同步中,請稍候.......!!", Toast.LENGTH_SHORT).show();
				}
				break;

			// 特別定義段 開始
			case R.id.btn_date:// 單據日期時間修正
				// Mode 2 is the locked state. It also blocks deleting, item input and the
				// accounting amount.
				if (mMode == 2) {
					break;
				}

				// mFormdate must hold at least 10 characters, with the year in 0-3, the month in
				// 5-6 and the day in 8-9. A shorter string throws StringIndexOutOfBoundsException.
				mYear = Utilis.toInt(datax.mFormdate.substring(0, 4));
				mMonth = Utilis.toInt(datax.mFormdate.substring(5, 7));
				mDay = Utilis.toInt(datax.mFormdate.substring(8, 10));

				Calendar c = Calendar.getInstance();
				c.set(c.YEAR, mYear);
				// Calendar months start at 0, so month 3 read from the text is stored as 2.
				c.set(c.MONTH, mMonth - 1);// 注意0起跳
				c.set(c.DAY_OF_MONTH, mDay);

				DateUtil.showDateDialog(APos.this, "請輸入正確交易日期", c, new IDateDialog() {

					@Override
					public void onDateDialogFinish(String date, int year, int month, int day) {
						((Button) findViewById(R.id.btn_date)).setText(date);

						datax.mFormdate = date;
						// The date is written to SYS/DEV only when mFD is 1 and the kind is 30 or
						// 31. The form header is updated on every pick.
						if (mFD == 1 && (myKind == 30 || myKind == 31)) {
							// 只有訂貨與客貨 單的日期才會變其他的依據期交日
							msFD = date;
							Utilis.putIni(APos.this, "SYS", "DEV", msFD, 8);
						}

						Toast.makeText(APos.this, "單據日期已改為:" + datax.mFormdate, Toast.LENGTH_SHORT).show();

						updateDBHI(APos.this, msCust, msFno, msKind, 3);// 變更單據_hi的狀態
						((Button) findViewById(R.id.btn_date)).setText(datax.mFormdate);
					}
				});

				break;
			case R.id.btn_custp: // 客戶
				Intent intentC = new Intent();

				// Kind 10 picks from Qfactff (request 1020). Every other kind picks from QCustff
				// (request 9999), except kind 20 with nPart 1, which keeps its store code.
				if (myKind == 10) {
					intentC.setClass(APos.this, Qfactff.class);
					intentC.putExtra("mode", 1);
					intentC.putExtra("countryid", 0);
					startActivityForResult(intentC, 1020);
				} else {
					if (nPart == 1 && myKind == 20) {
						Toast.makeText(APos.this, "無需調整門市代號!!", Toast.LENGTH_SHORT).show();
					} else {
						intentC.putExtra("qcustf_qkind", myKind);
						intentC.putExtra("qcustf_mode", 0);
						intentC.putExtra("qcustf_key", "");
						intentC.putExtra("pos_dept", mDept);
						intentC.setClass(APos.this, QCustff.class);
						startActivityForResult(intentC, 9999);
					}
				}
				break;// 客 戶

			case R.id.btn_emp: // 員工
				Intent intentE = new Intent();
				intentE.putExtra("qcustf_qkind", 40);
				intentE.putExtra("qcustf_mode", 0);
				intentE.putExtra("qcustf_key", "");
				intentE.putExtra("pos_dept", Utilis.getIni(APos.this, "SYS", "DEPT", 6));
				intentE.setClass(APos.this, QCustff.class);
				startActivityForResult(intentE, 8888);
				break;

			// 慎用的
			case R.id.btn_dels: // 刪單據
				if (mMode != 2) { // Lock
					String[] popItem = { "刪除", "保留" };
					new AlertDialog.Builder(APos.this).setTitle("是否刪除本單 ?").setItems(popItem, mListener2)
							.setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					Toast.makeText(APos.this, "只能放棄查詢的單據!!無法刪單!!", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btn_his: // 暫存 M10 > M20
				// The mode is reset to 0 before the header and items are re-initialised, so the
				// screen continues as a new form.
				mMode = 0;
				iniHead();
				iniItems();
				mAdapter.getData(APos.this, msFno);
				Toast.makeText(APos.this, "已完成暫存!!並新增中.........", Toast.LENGTH_SHORT).show();
				break;

			// 一般定義段 開始
			case R.id.btn_dis01:// 零售件數與盤點同步 或 單量
				if (nSingle == 1) {// 精確 如 0.22(盤點)
					nSingle = 0;
					((Button) findViewById(R.id.btn_dis01)).setText("大宗");
					// myKind / 10 selects the ini section. Kinds 30 and 31 both give 3 and share
					// one setting, 20 gives 2 and 10 gives 1.
					Utilis.putIni(APos.this, "INIH", "SW_UNIT", "0", myKind / 10);
					Utilis.putIni(APos.this, "INIH", "DISBTN1", "大宗", myKind / 10);// 更改按鈕
				} else {// 零售機式 如0.2(管理單位) 尋找原始參考值 大0.2 不為0.2時取單量
					nSingle = 1;
					((Button) findViewById(R.id.btn_dis01)).setText("單量");
					Utilis.putIni(APos.this, "INIH", "SW_UNIT", "1", myKind / 10);// 更改內容值
					Utilis.putIni(APos.this, "INIH", "DISBTN1", "單量", myKind / 10);// 更改按鈕
				}
				break;

			case R.id.btn_dis02:// 歷史商品記錄
				Intent intentA = new Intent();
				intentA.putExtra("QHis_kind", myKind);
				intentA.putExtra("QHis_mode", 0);
				intentA.putExtra("QHis_User", msCust);
				intentA.putExtra("QHis_Goods", "");
				intentA.setClass(APos.this, QHis.class);
				startActivity(intentA);
				break;

			case R.id.btn_dis03:// 標準價 歷史價 切換
				if (nQhis == 0) {
					nQhis = 1;
					((Button) findViewById(R.id.btn_dis03)).setText("歷史");
				} else {
					nQhis = 0;
					((Button) findViewById(R.id.btn_dis03)).setText("標準");
				}
				break;

			case R.id.btn_chg:// 正負變化
				// Any value other than 1, including an initial 0, switches to 1.
				if (PlusMinus == 1) {
					PlusMinus = -1;
					((Button) findViewById(R.id.btn_chg))
							.setText(Utilis.getIni(APos.this, "INIH", "DISBTN5M", myKind / 10));
				} else {
					PlusMinus = 1;
					((Button) findViewById(R.id.btn_chg))
							.setText(Utilis.getIni(APos.this, "INIH", "DISBTN5", myKind / 10));
				}
				break;

			case R.id.btn_save: // M20 > M11
				// 明細事先更新防空單
				mAdapter.getData(APos.this, msFno);

				// M11 變更單據狀況//雲端下載 (i404 或 離綫 建單時)
				if (datax.mIsconfirm.equalsIgnoreCase("O") || datax.mIsconfirm.equalsIgnoreCase("R")) {
					recountHead(APos.this, msFno, "");
					if (Utilis.haveInternet(APos.this) && of_line == 1) {
						// 變更單據_hi的狀態
						DBCloud.aa1_aa0_update_HI(APos.this);
					}
					Intent intentS1 = new Intent();
					intentS1.putExtra("POS_modify", 1);
					setResult(RESULT_OK, intentS1);
					finish();
				} else {
					Intent intentSave = new Intent();
					intentSave.putExtra("pos_npart", nPart);
					intentSave.putExtra("pos_mode", mMode);
					intentSave.putExtra("pos_formno", msFno);
					intentSave.putExtra("pos_qkind", myKind);
					intentSave.putExtra("pos_where", 1);// 1:編輯內 2.移動後自動
					intentSave.putExtra("pos_group", mGroup);
					intentSave.setClass(APos.this, QPosSave.class);
					startActivityForResult(intentSave, 5555);
				}
				break;

			case R.id.btn_nsave:// Gallery update 使用的
				if ((myKind == 30 || myKind == 31) && mMode != 2) {// 銷貨 (30,31) 的留貨單

					Toast.makeText(APos.this, "驗證是哪一個客戶的留貨單!!" + msCust, Toast.LENGTH_SHORT).show();
					Intent intent2k = new Intent();
					intent2k.putExtra("GalleryUser", msCust);
					intent2k.putExtra("GalleryGoods", "");
					intent2k.putExtra("GalleryDept", rDept);
					intent2k.putExtra("GalleryASK", " and USER='" + msCust + "' ");
					intent2k.putExtra("FormNo", msFno);
					intent2k.putExtra("GalleryQKIND", msKind);
					intent2k.putExtra("GalleryMode", 2);

					intent2k.setClass(APos.this, GalleryViewO.class);
					startActivityForResult(intent2k, 5566);

				}

				break;

			case R.id.btn_100:// 會計金額---右列
				if (mMode != 2) {
					// 輸入時顯示計算機
					DialogUtilis.showComputer(APos.this, vId);
					datax.dDiscount = Utilis
							.toDouble(((Button) findViewById(R.id.btn_100)).getText().toString());
				}

				// With nHintDisc set to 1 the button is hidden after every tap, even in mode 2.
				if (nHintDisc == 1) {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.btn_receive:// 切換會計金額按鈕顯示
				if (((Button) findViewById(R.id.btn_100)).isShown()) {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.INVISIBLE);
				} else {
					((Button) findViewById(R.id.btn_100)).setVisibility(View.VISIBLE);
				}
				break;

			case R.id.ibtn_input:// 輸入商品
				if (mMode != 2) {
					// 資料輸入後分析
					chkKeyin(pInput.getText().toString());
				}
				break;
			}// switch

			// This runs after every button, including the ones that finish the activity.
			pInput.requestFocus();
		}// onClick
	}// MainClick

	class LongClick implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
			// Returning false leaves the long press unconsumed, so the list can still deliver a
			// normal item click afterwards.
			boolean result = false;// true:接受連續動作 false 為不接受

			return result;
		}// onLongClick
	}// class OnItemLongClick
}// APos
