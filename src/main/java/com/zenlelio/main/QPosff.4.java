package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.zenlelio.lib.QRep_02;
import com.zenlelio.lib.SocketAsyncTask;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class QPosff extends Activity {
	ExpandItemAdapter mExpandAdapter=null;
	/**
	 * These read settings when the activity object is constructed, before onCreate runs.
	 */
	private String[] deptStr = Utilis.getIni(this,"SYS","DEPT",9).split("!&!");
	private String[] DeptSend = Utilis.getIni(this,"SYS","DEPT_SEND",9).split("!&!");
	private String whoDel="";
	private String mDept="SOS";
	String[] pKind;
	String mKind;
	int nKind;

	class PxData {
		public String iFormdate;
		public String iName;
		public String iCompany;
		public String iGoods;
		public String iImpo;
		public String iMoney;
		public String iCountry;
		public String iNumber;
		public String iCreatetime;
		public String iPic;
	}

	class GroupData {
		public String SEARCH;
		public String strTime;
		public String strText1;
		public String strText2;
		public String strTextG1;
		public String strTextG2;
		public String strMoney;
		public String strOriMoney;
		public String strPic;
	}

	/**
	 * Marks the chosen sort button yellow after resetting all five to green. The id should be one
	 * of those five.
	 */
	private void resetButton(int id) {
		((Button) findViewById(R.id.btn_sort_pic)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_cate)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_number)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_company)).setBackgroundResource(R.drawable.keypad_green);
		((Button) findViewById(R.id.btn_sort_keepa)).setBackgroundResource(R.drawable.keypad_green);

		((Button) findViewById(id)).setBackgroundResource(R.drawable.keypad_yellow);
	}

	/**
	 * whoDel is set to the teller number before modifyF runs, so the change is recorded against
	 * that teller.
	 */
	private void askPSWD(final int mode) {  //0:modify, else delete
		String pass = Utilis.getStringSet(this,"password_preference","");
		// With fewer than two stored characters no dialog opens, so neither modify nor delete can
		// run.
		if (pass.length()>=2) {
			View v1  = LayoutInflater.from(this).inflate(R.layout.exinput, null);

			TextView txtReg=(TextView) v1.findViewById(R.id.TextView01);
			final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);

			TextView txtWho=(TextView) v1.findViewById(R.id.TextView02);
			final EditText edtWho = (EditText) v1.findViewById(R.id.edPswd);

			edtReg.setText("");
			edtWho.setText("");
			txtReg.setText("密碼:");
			txtWho.setText("櫃員編號:");

			if (mode==0)
			{
				new AlertDialog.Builder(this)
						.setTitle("修改單據")
						.setMessage("請輸入密碼及櫃員編號" )
						.setView(v1)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								String pass = Utilis.getStringSet(QPosff.this,"password_preference","");
								// Only the first two characters of the stored password are
								// compared, ignoring case. A wrong password or an empty teller
								// number closes the dialog with nothing done.
								pass = pass.substring(0,2);
								if (edtReg.getText().toString().equalsIgnoreCase(pass) && edtWho.getText().toString().length()>0)
								{
									whoDel = edtWho.getText().toString();
									modifyF(0);
								}
							}})
						.setCancelable(false)
						.show();
			}
			else
			{
				new AlertDialog.Builder(this)
						.setTitle("刪除單據")
						.setMessage("請輸入密碼及櫃員編號" )
						.setView(v1)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								String pass = Utilis.getStringSet(QPosff.this,"password_preference","");
								pass = pass.substring(0,2);
								if (edtReg.getText().toString().equalsIgnoreCase(pass) && edtWho.getText().toString().length()>0)
								{
									whoDel = edtWho.getText().toString();
									modifyF(1);
								}
							}})
						.setCancelable(false)
						.show();
			}
		}
	}

	public void outPut_bufStr (String Bufstr,String strName)
	{
		// An empty buffer writes and shares nothing.
		if (Bufstr.length()>0)
		{
			String myFilePath = strName;   //存檔路徑

			//------share---------
			Intent i = new Intent();
			// A failed write is ignored and the share still starts with whatever the file holds.
			try {
				Writer output = null;
				output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(myFilePath),"UTF-8"));
				try{
					output.write(Bufstr);
				}
				finally {
					output.close();
				}
			} catch(Exception e) {
			}

			i = new Intent(Intent.ACTION_SEND);
			i.setType("image/jpeg");
			Uri U;

			// The authority must match the FileProvider declared for this package with the
			// ".provider" suffix, and the file must sit under one of its configured paths.
			U  = FileProvider.getUriForFile(
					this,
					getApplicationContext().getPackageName() + ".provider",
					new File(myFilePath));

			String uriText =  "https://www.google.com/cloudprint/addpublicprinter.html?printerid=YOUR_PRINTER_ID&key=YOUR_KEY";
			i.putExtra(Intent.ACTION_SENDTO, uriText);
			i.putExtra(Intent.EXTRA_STREAM, U);    // add attachment
			startActivity(Intent.createChooser(i, uriText));
			//-----share----
		}
	}

	/**
	 * Opens the reconciliation report for this department and waits for request code 6602.
	 */
	private void Reconciliation(int trKind) {
		Intent intentA = new Intent();
		String Dept = mDept;
		if (mDept.equalsIgnoreCase("SOS"))
			Dept = deptStr[0];
		intentA.putExtra("QRep_Dept",Dept);
		intentA.putExtra("QRep_02",trKind);
		intentA.putExtra("QRep_who","QPosff");
		intentA.putExtra("QRep_user","");
		intentA.setClass(this, QRep_02.class);
		startActivityForResult(intentA,6602);
	}

	/**
	 * Builds a daily closing label for one group and sends it to the barcode printer. Mode 1 adds
	 * each form's item lines.
	 */
	private void rep_today(int groupPosition,int mode) {
		GroupData datag = (GroupData)mExpandAdapter.groups.get(groupPosition);
		SQLiteDatabase db = Utilis.getDB(this);
		String SQL = "select sum(BSUM),sum(ATOT),sum(CASH),sum(CARD),sum(ORDCASH),sum(ORDCARD),sum(DISMONEY),sum(ATM) from qhead where ";
		// The same date is bound three times, so a form counts if its form, finish or order date
		// matches.
		SQL = SQL+"(FORMDATE=? or FINEDATE=? or ORDDATE=?) ";
		SQL = SQL+"and TRADETYPE='5' and QKIND=? ";
		SQL += " and ISCONFIRM='Y' and ISCHECK='N'";
		SQL = SQL + " and DEPTNO=?";
		// "SOS" means no department was chosen, so the first configured department is used.
		String qDept = (mDept.equalsIgnoreCase("SOS")==false? mDept:deptStr[0]);
		Cursor trade5 = db.rawQuery(SQL,new String[]{datag.strTextG1,datag.strTextG1,datag.strTextG1,mKind,qDept});

		String[] compStr = Utilis.getIni(this,"USER","COMPANY",9).split("!&!");
		// A COMPANY entry [7] of "0" turns the printout off entirely.
		if (!compStr[7].equalsIgnoreCase("0")) {
			int count = mExpandAdapter.getChildrenCount(groupPosition);
			if (count>0) {
				String sepa = "\r\n";
				StringBuffer sPrintB = new StringBuffer();
				sPrintB.append("^QXXXX,0,0"+sepa);

				int Loca=0;
				// compStr[8] below 3 means a 56 width, otherwise 80.
				if (Utilis.toInt(compStr[8]) < 3) {   //narrow layout
					sPrintB.append("^W56"+sepa);
				} else {
					sPrintB.append("^W80"+sepa);
				}
				sPrintB.append("^H8"+sepa+"^P1"+sepa+"^S4"+sepa+"^AD"+sepa+"^C1"+sepa+"^R0"+sepa+"~Q+0"+sepa);
				sPrintB.append("^O0"+sepa+"^D0"+sepa+"^E11"+sepa+"~R20"+sepa+"^L"+sepa+"Dy2-me-dd"+sepa+"Th:m:s"+sepa);

				Loca = Loca + 30 + 2;
				sPrintB.append("AZ,8,"+Loca+",2,2,0,0," + compStr[0] + sepa);

				Loca += 50;
				// nKind is expected in tens: 10 selects pKind[0], 20 selects pKind[1]. A value
				// below 10 gives index -1.
				sPrintB.append("AZ,8,"+Loca+",1,2,0,0," + datag.strTextG1+" "+pKind[nKind/10-1]+"日結單" + sepa);

				// Outstanding amount is billed total minus every payment kind, over all dates for
				// this kind and department.
				String SQL1 = "select sum(BSUM)-(sum(CASH)+sum(CARD)+sum(ORDCASH)+sum(ORDCARD)+sum(ATM)) from qhead where ";
				SQL1 = SQL1+"QKIND=? ";
				// A DeptSend[5] of 2 counts only confirmed, unchecked forms. Any other value also
				// counts forms that are checked but not yet confirmed.
				if (Utilis.toInt(DeptSend[5])!=2)
					SQL1 += " and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))";  //重要關點
				else
					SQL1 += " and ISCONFIRM='Y' and ISCHECK='N'";
				SQL1 = SQL1 + " and DEPTNO=?";
				Cursor allcs = db.rawQuery(SQL1,new String[]{mKind,qDept});
				allcs.moveToFirst();
				Loca += 21;
				sPrintB.append("AZ,10," + Loca + ",1,2,0,0,-------------------------------------------------" + sepa);
				Loca += 35;
				sPrintB.append( "AZ,50," + Loca + ",1,1,0,0,合計未結算金額:"+allcs.getInt(0) +sepa);

				// Must use the same test as the width choice above, or the column positions won't
				// fit the label width.
				if (Utilis.toInt(compStr[8]) < 3) {   //narrow layout
					Loca += 2;
					sPrintB.append( "AZ,10," + Loca + ",1,2,0,0," +"--------------------------------------" + sepa);
					Loca += 50;
					for (int i=0;i<count;i++) {
						PxData data = (PxData) mExpandAdapter.getData(groupPosition,i);
						sPrintB.append( "AZ,10," + Loca + ",1,1,0,0," + data.iGoods + sepa);
						sPrintB.append( "AZ,270," + Loca + ",1,1,0,0," + data.iImpo + sepa);

						Loca += 30;
						// iName must be at least six characters long, since the part after the
						// sixth is printed.
						sPrintB.append( "AZ,10," + Loca + ",1,1,0,0," +data.iFormdate+"("+data.iName.substring(6)+")" + sepa);
						sPrintB.append( "AZ,270," + Loca + ",1,1,0,0," + data.iMoney + sepa);

						Loca += 30;
						sPrintB.append( "AZ,10," + Loca + ",1,1,0,0," + data.iCountry+data.iFormdate + sepa);
						sPrintB.append( "AZ,270," + Loca + ",1,1,0,0," + data.iCompany + sepa);

						Loca += 5;
						sPrintB.append( "AZ,10," + Loca + ",1,2,0,0," +"--------------------------------------"+ sepa);

						Loca += 30;
						if (mode==1) {   //--有明細
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40," +
									"UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[]{data.iFormdate});
							// The select list fixes the column count at 12, so this block runs
							// even when the form has no item rows, and the closing separator is
							// still printed.
							if (ask.getColumnCount() > 0) {

								Loca += 5;
								while (ask.moveToNext()) {
									sPrintB.append( "AZ,13," + Loca + ",1,1,0,0," + ask.getString(0) +
											"(" + ask.getString(2) + ")" + ask.getString(1) + sepa);
									Loca += 30;
									// QKIND picks the unit column: 10 reads column 4 (UNIT10), 20
									// column 5, 30 column 6, 40 column 7 (UNIT40). Any other QKIND
									// reads a different column or fails.
									sPrintB.append( "AZ,23," + Loca + ",1,1,0,0," +
											ask.getString(ask.getInt(3) / 10 + 3)+"件 X "+ask.getString(8)+" X "+
											ask.getString(9)+" % = "+ask.getString(10)+" ("+
											ask.getString(11)+")" + sepa);
									// The last item does not advance here, so the +5 below follows
									// it directly.
									if (!ask.isLast())
										Loca += 30;
								}

								Loca += 5;
								sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +
										"-------------------------------------------------" + sepa);
								Loca += 35;
							}

							ask.close();
						}
					}

					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strText2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);

					Loca += 50;
					sPrintB.append( "AZ,20," + Loca + ",1,2,0,0," + datag.strMoney + sepa);

					Loca += 35;
					sPrintB.append("AZ,8," + Loca + ",1,2,0,0," +"--------------------------------------" + sepa);

					Loca += 35;
					// An aggregate select without grouping returns one row, so this test holds
					// even when no form matches.
					if (trade5.getCount()>0) {
						trade5.moveToFirst();
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +"零售應收:"+trade5.getDouble(0)+ sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0," +"件數:"+trade5.getDouble(1)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +"零售現金:"+trade5.getDouble(2)+ sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(3)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,10," + Loca + ",1,2,0,0," +"零售訂金:"+trade5.getDouble(4)+ sepa);
						sPrintB.append("AZ,270," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(5)+ sepa);

						Loca += 50;
					}
				}
				else {   //wide layout
					Loca += 2;
					sPrintB.append( "AZ,10," + Loca + ",1,2,0,0," +"-------------------------------------------------" + sepa);
					Loca += 50;
					for (int i=0;i<count;i++) {
						PxData data = (PxData) mExpandAdapter.getData(groupPosition,i);

						sPrintB.append( "AZ,15," + Loca + ",1,1,0,0,單號:" + data.iFormdate + sepa);
						sPrintB.append( "AZ,320," + Loca + ",1,1,0,0,(" + data.iName + ")" + sepa);

						Loca += 30;
						sPrintB.append( "AZ,15," + Loca + ",1,1,0,0," + data.iGoods + sepa);
						sPrintB.append( "AZ,320," + Loca + ",1,1,0,0," + data.iCountry+data.iNumber + sepa);

						Loca += 30;
						sPrintB.append( "AZ,15," + Loca + ",1,1,0,0," + data.iImpo + sepa);
						sPrintB.append( "AZ,225," + Loca + ",1,1,0,0," + data.iMoney + sepa);
						sPrintB.append( "AZ,425," + Loca + ",1,1,0,0," + data.iCompany + sepa);

						Loca += 5;
						sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," +"-------------------------------------------------"+ sepa);

						Loca += 40;
						if (mode==1) {   //--有明細
							Cursor ask = db.rawQuery("select GOODSNOS,GOODSNAME,UNIT1,QKIND,UNIT10,UNIT20,UNIT30,UNIT40," +
									"UNITPRICE,DISCOUNT,SUBPRICE,PS from qitems where FORMNO=?", new String[]{data.iFormdate});
							if (ask.getColumnCount() > 0) {

								while (ask.moveToNext()) {
									sPrintB.append( "AZ,18," + Loca + ",1,1,0,0," + ask.getString(0) +
											"(" + ask.getString(2) + ")"+ask.getString(1)  + sepa);
									Loca += 30;
									sPrintB.append( "AZ,28," + Loca + ",1,1,0,0," +
											ask.getString(ask.getInt(3) / 10 + 3)+"件 X "+ask.getString(8)+" X "+
											ask.getString(9)+" % = "+ask.getString(10)+" ("+
											ask.getString(11)+")" + sepa);
									if (!ask.isLast())
										Loca += 30;
								}

								Loca += 5;
								sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +
										"-------------------------------------------------" + sepa);
								Loca += 35;
							}

							ask.close();
						}
					}

					sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," + datag.strTextG2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," + datag.strText2 + sepa);

					Loca += 50;
					sPrintB.append( "AZ,15," + Loca + ",1,2,0,0," + datag.strOriMoney + sepa);
					sPrintB.append( "AZ,350," + Loca + ",1,2,0,0," + datag.strMoney + sepa);

					Loca += 35;
					sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"-------------------------------------------------" + sepa);

					Loca += 35;
					if (trade5.getCount()>0) {
						trade5.moveToFirst();
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"零售應收:"+trade5.getDouble(0)+ sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0," +"件數:"+trade5.getDouble(1)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"零售現金:"+trade5.getDouble(2)+ sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(3)+ sepa);

						Loca += 50;
						sPrintB.append("AZ,15," + Loca + ",1,2,0,0," +"零售訂金:"+trade5.getDouble(4)+ sepa);
						sPrintB.append("AZ,350," + Loca + ",1,2,0,0," +"刷卡:"+trade5.getDouble(5)+ sepa);
					}
				}

				allcs.close();
				trade5.close();

				//-----財務------------------------------------
				String SQL3 = "select * from qmacc where FORMDATE=? and "+
						"DEPTNO=? and QNOM<>'0000' and QNOM<>'9600' order by CTIME";
				Cursor csMacc = db.rawQuery(SQL3,new String[]{datag.strTextG1,deptStr[0]});

				double maccCash=0;
				if (csMacc.getCount()>0) {
					Loca += 40;
					sPrintB.append("AZ,15,"+Loca+",1,2,0,0,-------------------------------------------------"+sepa);
					Loca += 30;
					sPrintB.append("AZ,60,"+Loca+",1,2,0,0,營業外收支明細: "+sepa);
					Loca += 50;
					while (csMacc.moveToNext()) {
						sPrintB.append( "AZ,15,"+Loca+",1,1,0,0,項目: "+
								csMacc.getString(csMacc.getColumnIndex("QNOM"))+"/"+
								csMacc.getString(csMacc.getColumnIndex("QATYPE"))+"/經手:"+
								csMacc.getString(csMacc.getColumnIndex("EMPID"))+"/"+
								csMacc.getString(csMacc.getColumnIndex("EMPNAME"))+sepa);
						Loca += 30;
						sPrintB.append( "AZ,15,"+Loca+",1,1,0,0,收: "+
								csMacc.getDouble(csMacc.getColumnIndex("MINTO"))+"/支:"+
								csMacc.getDouble(csMacc.getColumnIndex("MOUT"))+"/PS: "+
								csMacc.getString(csMacc.getColumnIndex("PS"))+sepa);
						Loca += 30;

						// Net non-operating cash is income minus outgo, summed over every listed
						// entry.
						maccCash += csMacc.getDouble(csMacc.getColumnIndex("MINTO"))-
								csMacc.getDouble(csMacc.getColumnIndex("MOUT"));
					}

					int cashM=0;
					String MM = datag.strOriMoney.toString();
					if (MM.indexOf("現金")>=0) {
						if (MM.indexOf("/")>0) {
							// Cash is parsed from strOriMoney. For "現金:500/刷卡:200", "現金" is at 0,
							// plus 3 skips "現金:", and the first "/" is at 7, giving "500". Cash
							// must come before the first slash.
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金") + 3, MM.indexOf("/")));
						} else {
							cashM = Utilis.toInt(MM.substring(MM.indexOf("現金:") + 3));
						}
					}
					sPrintB.append("AZ,15,"+Loca+",1,1,0,0,本日現金結存 : "+(cashM+maccCash)+sepa);
					Loca += 30;

				}
				//-------------------------------------------
				csMacc.close();
				// The database closes before the send starts, since the label text is already
				// built.
				db.close();

				Loca += 80;
				if (sPrintB.toString().length()>0) {
					// label length, zero-padded to four digits, replaces the XXXX placeholder
					String lenS = "0000" + (int)(Loca/7.32);
					// Worked example: Loca 732 gives 732/7.32 = 100, so lenS is "0000100" and its
					// last four characters "0100" overwrite characters 2 to 5 of "^QXXXX".
					sPrintB.replace(2,6,lenS.substring(lenS.length()-4,lenS.length()));
					sPrintB.append("E" + sepa);
					// BAR_IP field 4 is the printer host and field 5 its port.
					final String address = Utilis.getIni(this,"SYS","BAR_IP",4);
					final int port = Utilis.toInt(Utilis.getIni(this,"SYS","BAR_IP",5));

					//---Socket-----
					new SocketAsyncTask(address, port, sPrintB.toString(), result -> {
						if (result) {
							Toast.makeText(this, "已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this, "傳送資訊到條碼機失敗!!", Toast.LENGTH_LONG).show();
						}
					}).execute();
					//---Socket-----
				}
			}
		}
	}

}
