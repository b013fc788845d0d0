/*
 * Settles one sales form. onCreate loads the form through DBUtil.PItem.getData, shows its amounts
 * and works out the customer's balance before and after this form (owlLast, owlTot) from the qhead
 * table. Discount, deposit (ord_*) and immediate (now_*) payment edits all land in the shared data
 * object, either through watcherPrice or the click handlers, and each one is followed by
 * recountOwl. Each save button writes qhead, then maintainQItems copies the flags onto qitems. The
 * screen then sets its result, may open the cash drawer, and either finishes or goes through
 * PrintSel to Printer, which builds a label-printer job and sends it over a socket.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDateDialog;
import com.zenlelio.format.IDialog;
import com.zenlelio.format.PItemData;
import com.fenrero.main.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Callers read QPosSave_modify from the result: 1 with RESULT_OK after a save, 0 with
 * RESULT_CANCELED from either exit button.
 */
public class QPosSave extends Activity {
	/**
	 * Static, so every instance shares it. onCreate fills slots 0-7 from the "!&!" list in
	 * USER/COMPANY item 9. Slot 7 drives printing: "0" finishes without the print dialog, "1"
	 * keeps the chosen copies, "2" always prints both, and any other value picks the copies from
	 * owlTot. Slots 1-4 go into the receipt footer.
	 */
	private static final String[] compStr={"","","","","","","","",""}; 
	/**
	 * Folder where Printer rewrites zenlelio_barprint.txt before sending the same text to the
	 * printer.
	 */
	final String myImportPath=
			Environment.getExternalStorageDirectory().getAbsolutePath()+
			Utilis.getIni(this, "SYS", "YEAR", 7);
	/**
	 * Read from the pos_mode extra and passed to every recountOwl call.
	 */
	private int mMode=0;
	private int mWhere=PsaveWhere.Apos;
	private int nKind=30;
	/**
	 * String form of nKind. Its first character builds the UNIT<d>0 column name and the QKIND LIKE
	 * '<d>%' filter used by every query, so kinds 30 and 31 share rows; ""+nKind is never empty,
	 * so substring(0,1) is safe.
	 */
	private String mKind=null;
	/**
	 * Form number; together with the kind prefix it selects the qhead row and the qitems rows that
	 * every save touches.
	 */
	private String mFno=null;
	/**
	 * Chosen target for now_icash/now_icard autofill and for the now_save check; set through
	 * isLTBS and starting at tot.
	 */
	private int LTB=isLTB.tot;
	/**
	 * 1 when the form arrived with ISCONFIRM Y. It picks how onCreate splits the balance sums and
	 * which toasts the saves show; the now_save button is relabelled for a re-confirm.
	 */
	private int isChf=0;
	/**
	 * 1 when the form arrived with ISCHECK Y; same role as isChf for the deposit side.
	 */
	private int isChk=0;
	private int nPart=0;
    private int mPrintChoice=0;
	/**
	 * Value sent back as QPosSave_modify.
	 */
	private int modify=0;
	/**
	 * Print choices; PrintSel switches on the index the user picks, 0 through 5.
	 */
	private String[] menu_S={"印存根聯","印收執聯","印存根聯+收執聯",
			"印存根聯+收執聯+貨運名條","印貨運名條","不印"};
	/**
	 * Customer balance before this form, as payments minus bills, so a negative value means money
	 * owed; Printer prints it negated.
	 */
	private double owlLast=0;
	/**
	 * Balance after this form: owlLast - BSUM + cash + card + deposit cash + deposit card. Zero
	 * means this form exactly closes the account, e.g. owlLast -200, BSUM 500, cash 700 gives 0.
	 */
	private double owlTot =0;
	/**
	 * Filled from positions 0-4, 5-7 and 8-10 of a date string, so the dates must be at least 10
	 * characters long.
	 */
	private int mYear=0,mMonth=0,mDay=0;
	/**
	 * The form being settled; every handler mutates it, and the saves copy its fields into
	 * ContentValues.
	 */
	PItemData data=new PItemData();

	
	/**
	 * watcherPrice is attached only at the end, so the many setText calls made while filling the
	 * screen do not trigger recounts before owlLast is known.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the posmain layout; the following lines hide its item list and toolbars and show
		// only the settlement block.
		setContentView(R.layout.posmain);
		
		((ListView) findViewById(R.id.list_pitem)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_btn)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_top)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.line_saves)).setVisibility(View.VISIBLE);

		mMode = getIntent().getIntExtra("pos_mode", 0);
		nKind = getIntent().getIntExtra("pos_qkind", 30);
		mKind = ""+nKind;
		mWhere = getIntent().getIntExtra("pos_where", PsaveWhere.Apos);
		mFno = getIntent().getStringExtra("pos_formno");
		nPart = getIntent().getIntExtra("pos_npart", 0);
		// Loads the head with the string kind; its flags and amounts seed every field and balance
		// below.
		data = DBUtil.PItem.getData(QPosSave.this, mFno, mKind, true);
		// A confirmed form changes the now_save label and sets isChf, which later flips how the
		// balance sums are split.
		if (data.mIsconfirm.equalsIgnoreCase("Y")){
			isChf=1;
			((Button) findViewById(R.id.now_save)).setText("重新確認結帳");
		} 
		if (data.mIscheck.equalsIgnoreCase("Y")){
			isChk=1;
			((Button) findViewById(R.id.owl_save)).setText("重新預購結帳");
		} 
        // Only the first eight "!&!" items are copied; slot 8 keeps its empty default.
        String[] bttns = Utilis.getIni(QPosSave.this, "USER", "COMPANY", 9).split("!&!", -1);
        // bttns needs at least eight items or this loop throws ArrayIndexOutOfBoundsException; the
        // -1 split limit keeps trailing empty items so they still count.
        for (int i = 0; i < 8; i++) {
            compStr[i] = bttns[i];
        }
		
		((Button) findViewById(R.id.btn_fno)).setText(mFno);
		((Button) findViewById(R.id.btn_date)).setText(data.mFormdate);
		((Button) findViewById(R.id.btn_emp)).setText(data.mEmpid+"/"+data.mEmpname);
		((Button) findViewById(R.id.btn_custp)).setText(data.mUser+"/"+data.mUsername);
		((Button) findViewById(R.id.btn_dept)).setText(data.mDeptno);
		((Button) findViewById(R.id.btn_receive)).setText("$"+data.dAsum);
		
		((Button) findViewById(R.id.btn_inc)).setText("");
		((Button) findViewById(R.id.btn_mic)).setText("");
		// mHandno is two parts joined by '-': "3-5" shows 3 on btn_inc and 5 on btn_mic, and a
		// value without '-' fills only btn_inc.
		String[] arrayW=data.mHandno.split("-");
        if (arrayW.length > 0)
			((Button) findViewById(R.id.btn_inc)).setText(arrayW[0]);
        if (arrayW.length > 1)
			((Button) findViewById(R.id.btn_mic)).setText(arrayW[1]);

		// BSUM is recomputed from ASUM minus the discount rather than taken as loaded; ASUM 1250
		// with DISMONEY 50 gives 1200.
		data.dBsum=data.dAsum-data.dDismoney;
		((Button)findViewById(R.id.owl_bsum)).setText(""+data.dBsum);
		// The (int) casts treat amounts between -1 and 1, such as 0.5, as zero and leave those
		// fields blank.
		if ((int)data.dDismoney !=0)
			((EditText)findViewById(R.id.dismoney)).setText(""+data.dDismoney);
		if ((int)data.dOrdcash !=0)
			((EditText)findViewById(R.id.ord_cash)).setText(""+data.dOrdcash);
		if ((int)data.dOrdcard !=0)
			((EditText)findViewById(R.id.ord_card)).setText(""+data.dOrdcard);
		if ((int)data.dCash !=0)
			((EditText)findViewById(R.id.now_cash)).setText(""+data.dCash);
		if ((int)data.dCard !=0)
			((EditText)findViewById(R.id.now_card)).setText(""+data.dCard);
		((Button)findViewById(R.id.ord_date)).setText(data.mOrddate);
		((Button)findViewById(R.id.now_date)).setText(data.mFinedate);
		
		((Button)findViewById(R.id.owl_ilast)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.owl_itot)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.owl_ibsum)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.owl_last)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.owl_tot)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.owl_bsum)).setOnClickListener(new MainClick());
		
		((Button)findViewById(R.id.idismoney)).setOnClickListener(new MainClick());
		((EditText)findViewById(R.id.dismoney)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.owl_save)).setOnClickListener(new MainClick());
		
		((Button)findViewById(R.id.ord_icash)).setOnClickListener(new MainClick());
		((EditText)findViewById(R.id.ord_cash)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.ord_icard)).setOnClickListener(new MainClick());
		((EditText)findViewById(R.id.ord_card)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.ord_exit)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.ord_izero)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.ord_date)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.ord_save)).setOnClickListener(new MainClick());

		((Button)findViewById(R.id.now_icash)).setOnClickListener(new MainClick());
		((EditText)findViewById(R.id.now_cash)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.now_icard)).setOnClickListener(new MainClick());
		((EditText)findViewById(R.id.now_card)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.now_save)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.now_exit)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.now_izero)).setOnClickListener(new MainClick());
		((Button)findViewById(R.id.now_date)).setOnClickListener(new MainClick());
		
		((Button)findViewById(R.id.idismoney)).setOnLongClickListener(new MainLongClick());
		((Button)findViewById(R.id.ord_icash)).setOnLongClickListener(new MainLongClick());
		((Button)findViewById(R.id.ord_icard)).setOnLongClickListener(new MainLongClick());
		((Button)findViewById(R.id.now_save)).setOnLongClickListener(new MainLongClick());
		SQLiteDatabase db;
		try {
			db=Utilis.getDB(QPosSave.this);
			StringBuffer mBuf=new StringBuffer();
			// Sums payments and bills over all heads of this customer that are confirmed or
			// checked, that is, everything already settled.
			mBuf.append("select sum(BSUM) as BSUMS,sum(CASH) as CASHS,")
            .append("sum(CARD) as CARDS,sum(ORDCASH) as ORDCASHS,")
            .append("sum(ORDCARD) as ORDCARDS")
            .append(" from qhead")
            .append(" where (ISCONFIRM='Y' or ISCHECK='Y')");
            // Kinds 20 and 31 share one balance; any other kind is matched exactly.
            if(mKind.equalsIgnoreCase("20") || mKind.equalsIgnoreCase("31"))
            	mBuf.append(" and (QKIND='20' or QKIND='31') ");
            else
            	mBuf.append(" and QKIND='"+mKind+"'"); 
            mBuf.append(" and USER=?");
			// The customer number is bound as a parameter; the kind is spliced into the SQL text.
			Cursor cursor=db.rawQuery(mBuf.toString(), new String[]{String.valueOf(data.mUser)});
			if (cursor.getCount()>0){
				cursor.moveToFirst();
				// If this form is itself confirmed or checked, its own amounts are already in the
				// sums, so the result is owlTot and owlLast backs this form out. Otherwise the sum
				// is owlLast. Example for an unsettled form: sums -200, BSUM 500, no payments
				// gives owlLast -200 and owlTot -700.
				if (isChf==1 || isChk==1) {
					owlTot=cursor.getDouble(cursor.getColumnIndex("CASHS"))+
							cursor.getDouble(cursor.getColumnIndex("CARDS"))+
							cursor.getDouble(cursor.getColumnIndex("ORDCASHS"))+
							cursor.getDouble(cursor.getColumnIndex("ORDCARDS"))-
							cursor.getDouble(cursor.getColumnIndex("BSUMS"));
					// Adds this form's bill back and removes its four payments to get the balance
					// before it.
					owlLast=owlTot+data.dBsum-data.dCash-data.dCard-
							data.dOrdcash-data.dOrdcard;
				} else {
					owlLast=cursor.getDouble(cursor.getColumnIndex("CASHS"))+
							cursor.getDouble(cursor.getColumnIndex("CARDS"))+
							cursor.getDouble(cursor.getColumnIndex("ORDCASHS"))+
							cursor.getDouble(cursor.getColumnIndex("ORDCARDS"))-
							cursor.getDouble(cursor.getColumnIndex("BSUMS"));
					owlTot=owlLast-data.dBsum+
							data.dCash+data.dCard+
							data.dOrdcash+data.dOrdcard;
				}
			} else
				owlTot=data.dBsum;
			db.close();
			cursor.close();
		} catch (SQLException e) {}
		((Button)findViewById(R.id.owl_last)).setText(""+owlLast);
		((Button)findViewById(R.id.owl_tot)).setText(""+owlTot);
		/****
		 * 計算未收金額
		 */
		recountOwl(mMode);
		
		((EditText) findViewById(R.id.dismoney)).addTextChangedListener(watcherPrice);
		((EditText) findViewById(R.id.now_cash)).addTextChangedListener(watcherPrice);
		((EditText) findViewById(R.id.now_card)).addTextChangedListener(watcherPrice);
		((EditText) findViewById(R.id.ord_cash)).addTextChangedListener(watcherPrice);
		((EditText) findViewById(R.id.ord_card)).addTextChangedListener(watcherPrice);
	}
	
	/***
	 * 計算器鍵盤
	 * @param vid
	 */
	private void showComputer(final int vid){
		// Opens a calculator dialog seeded with the current text of field vid; OK writes the
		// evaluated value back into that field.
		AlertDialog.Builder dialog=new AlertDialog.Builder(QPosSave.this);
		View root=getLayoutInflater().inflate(R.layout.dlg_computer, null);
		// The calculator works on the inflated dialog view; its output is read back from
		// text_print.
		final Calculator calu=new Calculator(QPosSave.this,root);
		final TextView print=(TextView) root.findViewById(R.id.text_print);
		String strValue=((EditText)findViewById(vid)).getText().toString();
		if (strValue!=null && strValue.length()>0)
			print.setText(strValue);
		dialog.setView(root);

		/***
		 * 確認事件
		 */
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Evaluates any pending expression before text_print is read.
				calu.resultNumber();
				EditText edit=(EditText)findViewById(vid);	
				try {
					String result=print.getText().toString();
					// Empty text becomes 0. So does text that still holds an operator after its
					// first character, meaning it was not reduced to one number. A leading '-' at
					// index 0 is allowed, so "-50" stays -50 while an unevaluated "12+3" gives 0.
					if (result==null || result.length()==0){
						print.setText("0");
					} else {
						if (result.indexOf("+")>0){
							print.setText("0");
						} else if (result.indexOf("-")>0) {
							print.setText("0");
						} else if (result.indexOf("×")>0) {
							print.setText("0");
						} else if (result.indexOf("÷")>0) {
							print.setText("0");
						}
					}
					// setText fires watcherPrice, which reparses all five fields; recountOwl then
					// refreshes the display once more.
					edit.setText(print.getText().toString());
					recountOwl(mMode);
				} catch (Exception e) {e.printStackTrace();}
				// Reached even when the write-back throws, so the next dialog starts from a
				// cleared calculator.
				calu.clear();
			}
		});
		/***
		 * 取消事件，無作動    
		 */
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	/****
	 * 清除本次結帳內容
	 */	
	private void clearNow(){
		// Acts only when an immediate-payment date is set. It wipes the immediate cash, card and
		// date, so changing the discount or deposit forces the immediate payment to be entered
		// again against the new balance.
		if (data.mFinedate.length()>0){
			data.mFinedate="";
			((Button)findViewById(R.id.now_date)).setText("");				
			data.dCash=0;
			((EditText)findViewById(R.id.now_cash)).setText("");
			data.dCard=0;
			((EditText)findViewById(R.id.now_card)).setText("");
		}		
	}

	/***
	 * 決定本次收款依據本次金額 或 本次未付 或 本次總付
	 */
	private int isLTBS(int check){
		((Button)findViewById(R.id.owl_last)).setBackgroundResource(R.drawable.keypad_gray);
		((Button)findViewById(R.id.owl_tot)).setBackgroundResource(R.drawable.keypad_gray);
		((Button)findViewById(R.id.owl_bsum)).setBackgroundResource(R.drawable.keypad_gray);
		((Button)findViewById(R.id.owl_ilast)).setBackgroundResource(R.drawable.keypad_gray);
		((Button)findViewById(R.id.owl_itot)).setBackgroundResource(R.drawable.keypad_gray);
		((Button)findViewById(R.id.owl_ibsum)).setBackgroundResource(R.drawable.keypad_gray);
		// All six target buttons are grayed first, then the chosen pair turns green; an unknown
		// code leaves all of them gray but is still returned.
		switch (check) {
		case isLTB.last:
			((Button)findViewById(R.id.owl_last)).setBackgroundResource(R.drawable.keypad_green);
			((Button)findViewById(R.id.owl_ilast)).setBackgroundResource(R.drawable.keypad_green);
			break;
		case isLTB.tot:
			((Button)findViewById(R.id.owl_tot)).setBackgroundResource(R.drawable.keypad_green);
			((Button)findViewById(R.id.owl_itot)).setBackgroundResource(R.drawable.keypad_green);
			break;
		case isLTB.bsum:
			((Button)findViewById(R.id.owl_bsum)).setBackgroundResource(R.drawable.keypad_green);
			((Button)findViewById(R.id.owl_ibsum)).setBackgroundResource(R.drawable.keypad_green);
			break;
		}
		// Switching target invalidates any immediate payment, exactly as clearNow does.
		if (data.mFinedate.length()>0){
			data.mFinedate="";
			((Button)findViewById(R.id.now_date)).setText("");				
			data.dCash=0;
			((EditText)findViewById(R.id.now_cash)).setText("");
			data.dCard=0;
			((EditText)findViewById(R.id.now_card)).setText("");
		}
		// Returned so the caller can assign LTB in one step.
		return check;
	}

	
	/****
	 *  重新計算未結餘額
	 * @param mode
	 */
	private void recountOwl(int mode){
		// owlLast is fixed after onCreate; only BSUM and owlTot move. Example: owlLast 0, ASUM
		// 1000, discount 20, cash 500, deposit cash 480 gives BSUM 980 and owlTot 0-980+500+480 =
		// 0.
		data.dBsum=data.dAsum-data.dDismoney;
		owlTot=owlLast-data.dBsum+data.dCash+data.dCard+
					data.dOrdcash+data.dOrdcard;
		((Button)findViewById(R.id.owl_tot)).setText(""+owlTot);
		((Button)findViewById(R.id.owl_bsum)).setText(""+data.dBsum);
		
		// A payment with no date takes the form date, and the deposit side below works the same
		// way; dates are only filled here, never cleared.
		if (data.dCash!=0 || data.dCard!=0){
			if (data.mFinedate.length()<=0) 
				data.mFinedate=data.mFormdate;
			((Button)findViewById(R.id.now_date)).setText(data.mFinedate);
		}
		if (data.dOrdcash!=0 || data.dOrdcard!=0){
			if (data.mOrddate.length()<=0) 
				data.mOrddate=data.mFormdate;
			((Button)findViewById(R.id.ord_date)).setText(data.mOrddate);
		}
	}

	
	/**
	 * 修改購買明細的狀態 
	 */
	
	private void maintainQItems() {
		// Copies the head's ISCHECK/ISCONFIRM state onto every qitems row of this form and kind
		// family; the saves call it only after their qhead update changed a row.
		SQLiteDatabase db=Utilis.getDB(QPosSave.this);
		StringBuffer mBuf=new StringBuffer();
		mBuf.append(" update qitems")
		.append(" set ");
		// Of the four flag combinations, only checked-but-not-confirmed copies the kind's quantity
		// into UNIT, e.g. kind 30 writes UNIT=UNIT30; every other combination writes UNIT=0.
		if ( "Y".equals(data.mIscheck) && !"Y".equals(data.mIsconfirm))
			mBuf.append(" ISCHECK='Y' ,ISCONFIRM='N' , UNIT=UNIT"+mKind.substring(0, 1)+"0");
		else if ( !"Y".equals(data.mIscheck) && !"Y".equals(data.mIsconfirm))
			mBuf.append(" ISCHECK='N' ,ISCONFIRM='N', UNIT=0 ");
		else if ( !"Y".equals(data.mIscheck) && "Y".equals(data.mIsconfirm))
			mBuf.append(" ISCHECK='N' ,ISCONFIRM='Y', UNIT=0 ");
		else 
			mBuf.append(" ISCHECK='Y' ,ISCONFIRM='Y', UNIT=0 ");
		// Items match by form number and by the kind's first digit, like the head updates.
		mBuf.append(" where  FORMNO= ? and QKIND LIKE '"+mKind.substring(0, 1)+"%'");
		// Opens and closes its own handle, independent of any handle the caller still holds.
		db.execSQL(mBuf.toString(), new Object[]{String.valueOf(mFno)});
		db.close();
	}
	
	/**
	 * One click handler for every button and amount field; each click vibrates, then the view id
	 * picks the action.
	 */
	class MainClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id=v.getId();
			Utilis.runVibrate(QPosSave.this);
			switch (id) {
			case R.id.owl_ilast:
			case R.id.owl_last:
				// Picking a target also drops any immediate payment through isLTBS.
				LTB=isLTBS(isLTB.last);
				break;	
			case R.id.owl_itot:
			case R.id.owl_tot:
				LTB=isLTBS(isLTB.tot);
				break;	
			case R.id.owl_ibsum:
			case R.id.owl_bsum:
				LTB=isLTBS(isLTB.bsum);
				break;
			case R.id.idismoney:
				// Toggle: if a discount is in effect (ASUM differs from BSUM) it is removed;
				// otherwise the part below ten is discounted, so ASUM 1234 gives 4. The long press
				// uses %100 and gives 34.
				if (data.dAsum!=data.dBsum) {
					data.dDismoney=0;
					((EditText)findViewById(R.id.dismoney)).setText("");
				} else {
					data.dDismoney=data.dAsum%10;
					((EditText)findViewById(R.id.dismoney)).setText(""+data.dDismoney);
				}
				// Any discount change drops the immediate payment, since the balance it was based
				// on has moved.
				clearNow();
				break;
			case R.id.dismoney:
			case R.id.ord_cash:
			case R.id.ord_card:
			case R.id.now_cash:
			case R.id.now_card:
				// The five amount fields open the calculator instead of the keyboard.
				showComputer(id);
				break;
				
			// Saves both payment kinds as entered, with no check that the balance closes.
			// ISCONFIRM is written as Y whether or not an immediate payment exists.
			case R.id.owl_save:
				SQLiteDatabase db=Utilis.getDB(QPosSave.this);
				// The LIKE pattern '<d>%' matches every kind with the same first digit as mKind.
				String[] args={mFno,mKind.substring(0, 1)+"%"};
				ContentValues value=new ContentValues();
				value.put("BSUM", data.dBsum);
				if (data.dDismoney!=0)
					value.put("DISMONEY", data.dDismoney);
				else
					value.put("DISMONEY", 0);
				// Any deposit marks the form checked and stores its date; with no deposit, the
				// deposit columns and ISCHECK are cleared.
				if (data.dOrdcash !=0 || data.dOrdcard !=0) {
					value.put("ORDCASH", data.dOrdcash);
					value.put("ORDCARD", data.dOrdcard);
					value.put("ORDDATE", data.mOrddate);
					data.mIscheck="Y";
					value.put("ISCHECK", "Y");
				} else {
					value.put("ORDCASH", 0);
					value.put("ORDCARD", 0);
					value.put("ORDDATE", "");
					data.mIscheck="N";
					value.put("ISCHECK", "N");
				}
				if (data.dCash!=0 || data.dCard!=0) {
					value.put("CASH", data.dCash);
					value.put("CARD", data.dCard);
					value.put("FINEDATE", data.mFinedate);
					data.mIsconfirm="Y";
					value.put("ISCONFIRM", "Y");
				}else {
					value.put("CASH", 0);
					value.put("CARD", 0);
					value.put("FINEDATE", "");
					data.mIsconfirm="Y";
					value.put("ISCONFIRM", "Y");
				}				
				
				// TR Y0 becomes Y1 with ID 1006; otherwise only ID 1000 becomes 1006, and other TR
				// and ID values are not written. The same rule repeats in every save.
				if (data.mTR.equalsIgnoreCase("Y0")) {
					value.put("TR", "Y1");
					value.put("ID", "1006");
				} else if (data.nID==1000)
					value.put("ID", "1006");
				// Takes characters 3 to 13 of the system time string; this is the only save that
				// writes CREATEDATETIME.
				value.put("CREATEDATETIME", DateUtil.getSystemTime().substring(3, 14));
				// Number of heads changed; 0 skips the item sync and toast, but the screen still
				// returns OK and goes on to print or finish.
				int success=db.update("qhead", value, "FORMNO=? and QKIND LIKE ?", args);
				db.close();
				if (success!=0){
					maintainQItems();
				}	
				if (success!=0){
					if (isChk==1 || isChf==1)
						Toast.makeText(QPosSave.this, mFno+"已經成功更新!!", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(QPosSave.this, mFno+"已經成功結帳!!", Toast.LENGTH_SHORT).show();
				}
				modify=1;
	            Intent intentS = new Intent();
	            intentS.putExtra("QPosSave_modify", modify);
	            setResult(RESULT_OK, intentS);
	            // Opens the cash drawer only when immediate or deposit cash was taken and
	            // SYS/BAR_IP item 7 parses to 9600.
	            if ((data.dCash!=0 || data.dOrdcash!=0) && 
	            		Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7))==9600)
	            	Utilis.openCashDraw(QPosSave.this);
	            // compStr[7] "0" finishes at once; any other value shows PrintSel, whose choice
	            // then finishes the screen.
	            if (!compStr[7].equalsIgnoreCase("0"))
	            	PrintSel();
				else
					finish();

				break;	
			case R.id.ord_icash:
				// Each tap adds 100 (a long press adds 500) and, if no deposit date exists yet,
				// uses the form date.
				data.dOrdcash+=100;
				((EditText)findViewById(R.id.ord_cash)).setText(""+data.dOrdcash);
			    if (data.mOrddate.length()<=0) {
					data.mOrddate=data.mFormdate;
					((Button)findViewById(R.id.ord_date)).setText(data.mOrddate);
			    }
				// Changing the deposit invalidates any immediate payment.
				clearNow();
				break;	
			case R.id.ord_icard:
				data.dOrdcard+=100;
				((EditText)findViewById(R.id.ord_card)).setText(""+data.dOrdcard);
			    if (data.mOrddate.length()<=0){
			    	data.mOrddate=data.mFormdate;
					((Button)findViewById(R.id.ord_date)).setText(data.mOrddate);
			    }
				clearNow();
				break;	
			case R.id.ord_izero:
				// Zeroes both deposit amounts and the deposit date; watcherPrice then recounts.
				data.dOrdcash=0;
				((EditText)findViewById(R.id.ord_cash)).setText("");
				data.dOrdcard=0;
				((EditText)findViewById(R.id.ord_card)).setText("");
				data.mOrddate="";
				((Button)findViewById(R.id.ord_date)).setText("");				
				clearNow();
				break;	
			case R.id.ord_date:
				// The picker opens at the deposit date, or at the form date if none is set; the
				// dialog's date string is stored as given.
				if (data.mOrddate.length()<=0)
					data.mOrddate=data.mFormdate;
				// Fixed offsets expect a yyyy?MM?dd layout; Calendar months count from 0, hence
				// mMonth-1.
				mYear=Utilis.toInt(data.mOrddate.substring(0,4));
				mMonth=Utilis.toInt(data.mOrddate.substring(5,7));
				mDay=Utilis.toInt(data.mOrddate.substring(8,10));
				Calendar c=Calendar.getInstance();
				c.set(Calendar.YEAR, mYear);
				c.set(Calendar.MONTH, mMonth-1);
				c.set(Calendar.DAY_OF_MONTH, mDay);
				Utilis.showDateDialog(QPosSave.this,"請輸入正確交易日期",
						c, new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date,int year, int month, int day) {
								((Button)findViewById(R.id.ord_date)).setText(date);
								data.mOrddate=date;
							}
				});
				break;
			// Deposit-only save. The deposit branch is also taken when BSUM is positive, so a form
			// with a bill is marked checked even with zero deposit.
			case R.id.ord_save:
				db=Utilis.getDB(QPosSave.this);
				String[] args1={mFno,mKind.substring(0, 1)+"%"};
				ContentValues value1=new ContentValues();
				value1.put("BSUM", data.dBsum);
				if (data.dDismoney!=0)
					value1.put("DISMONEY", data.dDismoney);
				else
					value1.put("DISMONEY", 0);
				if (data.dOrdcash !=0 || data.dOrdcard !=0 || data.dBsum>0) {
					value1.put("ORDCASH", data.dOrdcash);
					value1.put("ORDCARD", data.dOrdcard);
				    if (data.mOrddate.length()<=0) 
				    	data.mOrddate=data.mFormdate;
					value1.put("ORDDATE", data.mOrddate);
					data.mIscheck="Y";
					value1.put("ISCHECK", "Y");
				} else {
					value1.put("ORDCASH", 0);
					value1.put("ORDCARD", 0);
					value1.put("ORDDATE", "");
					data.mIscheck="N";
					value1.put("ISCHECK", "N");
				}
				// ISCONFIRM is set to N only when there is no immediate-payment date; otherwise
				// the stored value is left alone.
				if (data.mFinedate.length()<=0){
					data.mIsconfirm="N";
					value1.put("ISCONFIRM", "N");
				}
				if (data.mTR.equalsIgnoreCase("Y0")) {
					value1.put("TR", "Y1");
					value1.put("ID", "1006");
				} else if (data.nID==1000)
					value1.put("ID", "1006");
				
				// success1 is appended to the toast, which shows even when no row changed.
				int success1=db.update("qhead", value1,"FORMNO=? and QKIND LIKE ?", args1);
				db.close();
				if (success1!=0){
					maintainQItems();
				}	
				if (isChk==1)
					Toast.makeText(QPosSave.this, mFno+"已經成功更新預購結帳!!  "+success1, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(QPosSave.this, mFno+"已經成功完成預購結帳!!  "+success1, Toast.LENGTH_SHORT).show();
				// An unconfirmed form with an immediate-payment date stays open and prompts for
				// the immediate settlement; without that date, it returns OK and prints or
				// finishes. An already confirmed form always stays open with that prompt.
				if (isChf==0) {
				if (data.mFinedate.length()>0)
					Toast.makeText(QPosSave.this, mFno+"請繼續完成即時結帳!!", Toast.LENGTH_SHORT).show();
				else {
					modify=1;
		            intentS = new Intent();
		            intentS.putExtra("QPosSave_modify", modify);
		            setResult(RESULT_OK, intentS);
		            if ((data.dCash!=0 || data.dOrdcash!=0) && 
		            		Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7))==9600) 
						Utilis.openCashDraw(QPosSave.this);
		            if (!compStr[7].equalsIgnoreCase("0"))
		            	PrintSel();
					else
						finish();
				}
				} else
					Toast.makeText(QPosSave.this, mFno+"請繼續完成即時結帳!!", Toast.LENGTH_SHORT).show();

				break;
			case R.id.now_icash:
				// Fills cash so the chosen target closes; owlTot*-1 is what is still owed. With
				// owlLast -200, BSUM 500 and no payments, owlTot is -700, so tot gives 700, last
				// gives 200 (the earlier debt only) and bsum gives 500 (this bill only).
				switch (LTB) {
				case isLTB.last:
					data.dCash=owlTot*-1+data.dCash-data.dBsum;
					break;
				case isLTB.tot:
					data.dCash=owlTot*-1+data.dCash;
					break;
				case isLTB.bsum:
					data.dCash=owlTot*-1+data.dCash+owlLast;
					break;
				}
				((EditText)findViewById(R.id.now_cash)).setText(""+data.dCash);
			    if (data.mFinedate.length()<=0) 
				data.mFinedate=data.mFormdate;
				((Button)findViewById(R.id.now_date)).setText(data.mFinedate);
				break;
			case R.id.now_icard:
				// Same rule as now_icash, applied to the card amount.
				switch (LTB) {
				case isLTB.last:
					data.dCard=owlTot*-1+data.dCard-data.dBsum;
					break;
				case isLTB.tot:
					data.dCard=owlTot*-1+data.dCard;
					break;
				case isLTB.bsum:
					data.dCard=owlTot*-1+data.dCard+owlLast;
					break;
				}
				((EditText)findViewById(R.id.now_card)).setText(""+data.dCard);
				if (data.mFinedate.length()<=0) 
					data.mFinedate=data.mFormdate;
				((Button)findViewById(R.id.now_date)).setText(data.mFinedate);
				break;
			case R.id.now_izero:
				// Clears the immediate payment, but only if it already has a date.
				clearNow();
				break;
			case R.id.now_date:
				// Same date handling as ord_date, for the immediate-payment date.
				if (data.mFinedate.length()<=0) 
					data.mFinedate=data.mFormdate;
				mYear=Utilis.toInt(data.mFinedate.substring(0,4));
				mMonth=Utilis.toInt(data.mFinedate.substring(5,7));
				mDay=Utilis.toInt(data.mFinedate.substring(8,10));
				Calendar cc=Calendar.getInstance();
				cc.set(Calendar.YEAR, mYear);
				cc.set(Calendar.MONTH, mMonth-1);
				cc.set(Calendar.DAY_OF_MONTH, mDay);
				Utilis.showDateDialog(QPosSave.this,"請輸入正確交易日期",
						cc, new IDateDialog() {
							@Override
							public void onDateDialogFinish(String date, int year, int month, int day) {
								((Button)findViewById(R.id.now_date)).setText(date);
								data.mFinedate=date;
							}
				});
				break;
			// Immediate settlement, gated by oOk: target last always passes, tot needs owlTot ==
			// 0, and bsum needs owlTot == owlLast, meaning this form's payments equal its bill.
			case R.id.now_save:
				String[] args2={mFno,mKind.substring(0, 1)+"%"};
				ContentValues value2=new ContentValues();
				int oOk=0;
				value2.put("BSUM", data.dBsum);
				if (data.dDismoney!=0)
					value2.put("DISMONEY", data.dDismoney);
				else
					value2.put("DISMONEY", 0);
				switch (LTB) {
				case isLTB.last:
					oOk=1;
					break;
				case isLTB.tot:
					if (owlTot==0)
						oOk=1;
					break;	
				case isLTB.bsum:
					if (owlTot==owlLast)
						oOk=1;
					break;	
				}
				if (oOk==1){
					db=Utilis.getDB(QPosSave.this);
					// && binds tighter than ||, so no amount, or no date, stores an empty
					// immediate payment with ISCONFIRM N.
					if (data.dCash==0 && data.dCard==0 || data.mFinedate.length()<=0) {
						value2.put("CASH", 0);
						value2.put("CARD", 0);
						value2.put("FINEDATE", "");
						data.mIsconfirm="N";
						value2.put("ISCONFIRM", "N");
					} else {
						value2.put("CASH", data.dCash);
						value2.put("CARD", data.dCard);
						value2.put("FINEDATE", data.mFinedate);
						data.mIsconfirm="Y";
						value2.put("ISCONFIRM", "Y");
					}				
					// Same rule for the deposit: a deposit is stored only with a non-zero amount
					// and a date.
					if (data.dOrdcash ==0 && data.dOrdcard ==0 || data.mOrddate.length()<=0) {
						value2.put("ORDCASH", 0);
						value2.put("ORDCARD", 0);
						value2.put("ORDDATE", "");
						data.mIscheck="N";
						value2.put("ISCHECK", "N");
					} else {
						value2.put("ORDCASH", data.dOrdcash);
						value2.put("ORDCARD", data.dOrdcard);
						value2.put("ORDDATE", data.mOrddate);
						data.mIscheck="Y";
						value2.put("ISCHECK", "Y");
					}
					if (data.mTR.equalsIgnoreCase("Y0")) {
						value2.put("TR", "Y1");
						value2.put("ID", "1006");
					} else if (data.nID==1000)
						value2.put("ID", "1006");
					// Unlike owl_save, the result, drawer and print steps run only when the update
					// changed a row.
					int success2=db.update("qhead", value2,"FORMNO=? and QKIND LIKE ?", args2);
					db.close();
					if (success2!=0){
						maintainQItems();
						if (isChf==1)
							Toast.makeText(QPosSave.this, mFno+"已經成功更新預購結帳!!", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(QPosSave.this, mFno+"已經成功完成預購結帳!!", Toast.LENGTH_SHORT).show();

						modify=1;
			            intentS = new Intent();
			            intentS.putExtra("QPosSave_modify", modify);
			            setResult(RESULT_OK, intentS);
			            if ((data.dCash!=0 || data.dOrdcash!=0) && 
			            		Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7))==9600) 
							Utilis.openCashDraw(QPosSave.this);
		            	if (!compStr[7].equalsIgnoreCase("0"))
		            		PrintSel();
						else
							finish();
					}
					
				} else 
					Toast.makeText(QPosSave.this, mFno+"請檢查結帳金額是否正確!!", Toast.LENGTH_SHORT).show();

				break;
			// Both exit buttons leave without writing anything and return RESULT_CANCELED with
			// modify 0.
			case R.id.now_exit:
				modify=0;
	            intentS = new Intent();
	            intentS.putExtra("QPosSave_modify", modify);
	            setResult(RESULT_CANCELED, intentS);
				finish();
				break;
			case R.id.ord_exit:
				modify=0;
	            intentS = new Intent();
	            intentS.putExtra("QPosSave_modify", modify);
	            setResult(RESULT_CANCELED, intentS);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/*****************
	 *--------------------- 
	 *鍵按長時間壓下的事件
	 *---------------------
	 */
	class MainLongClick implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// Only the four handled ids return true; other long presses return false and get the
			// default handling.
			boolean flag=false;
			int id=v.getId();
			Utilis.runVibrate(QPosSave.this);
			switch (id) {
			case R.id.idismoney:
				flag=true;
				if (data.dAsum!=data.dBsum) {
					data.dDismoney=0;
					((EditText)findViewById(R.id.dismoney)).setText("");
				} else {
					// Long press discounts the last two digits: ASUM 1234 gives 34, and an
					// existing discount is removed instead.
					data.dDismoney=data.dAsum%100;
					((EditText)findViewById(R.id.dismoney)).setText(""+data.dDismoney);
				}
				clearNow();
				break;
			case R.id.ord_icash:
				flag=true;
				// Long press adds 500 instead of 100; otherwise it works like the short tap.
				data.dOrdcash+=500;
				((EditText)findViewById(R.id.ord_cash)).setText(""+data.dOrdcash);
				if (data.mOrddate.length()<=0){
					data.mOrddate=data.mFormdate;
					((Button)findViewById(R.id.ord_date)).setText(data.mOrddate);
				}
				clearNow();
				break;	
			case R.id.ord_icard:
				flag=true;
				data.dOrdcard+=500;
				((EditText)findViewById(R.id.ord_card)).setText(""+data.dOrdcard);
				if (data.mOrddate.length()<=0){
					data.mOrddate=data.mFormdate;
					((Button)findViewById(R.id.ord_date)).setText(data.mOrddate);
				}
				clearNow();
				break;	
			case R.id.now_save:
				flag=true;
				// Long press on now_save reprices the form to what was paid. lowDisc, from
				// SYS/DEPT item 4, is the lowest accepted paid percentage of the list total;
				// values below 2 become 10.
				int lowDisc=Utilis.toInt(
						Utilis.getIni(QPosSave.this, "SYS", "DEPT", 4));
		        if (lowDisc < 2) 
		        	lowDisc = 10;
			    SQLiteDatabase db=Utilis.getDB(QPosSave.this);
				StringBuffer mBuf=new StringBuffer();
				// Reads every item of the form, of any kind, with its P0 to P5 price columns and
				// the kind's quantity column.
				mBuf.append("select GOODSNOS,P0,P1,P2,P3,P4,P5,UNIT"+
						mKind.substring(0, 1)+"0 from qitems");
				mBuf.append(" where FORMNO=?");
				Cursor csI= db.rawQuery(mBuf.toString(), new String[]{String.valueOf(mFno)});
				double sumI=0,disI=0;
				String Goods="";
				double unitS=0;
				if (csI.getCount()>0){
					if (data.mFinedate.length()<=0) 
						data.mFinedate=data.mFormdate;
					csI.moveToFirst();
					// sumI is the list total: the P<nTrade> price times quantity, summed over the
					// rows.
					for (int i=0;i<csI.getCount();i++){
						sumI=sumI+
								csI.getDouble(csI.getColumnIndex("P"+data.nTrade))*
								csI.getDouble(csI.getColumnIndex("UNIT"+mKind.substring(0, 1)+"0"));
						csI.moveToNext();
					}
					// The amounts paid replace both the bill and the gross total, only in the two
					// branches below that save; the others leave the bill as it was.
					double paidI=data.dCash+data.dCard+data.dOrdcash+data.dOrdcard;
					Toast.makeText(QPosSave.this,
							"原始小計=="+sumI+"before_BSUM="+paidI, 0).show();
					/***
					 * 應與原來已結清(含全留庫存)   
					 */
					if (csI.getCount()>0 && sumI==0 && paidI==0){
						data.dAsum=paidI;
						data.dDismoney=0;
						// recountOwl makes BSUM 0, so the balance shown matches the zeroed head.
						recountOwl(mMode);
						String[] args2={mFno,mKind.substring(0, 1)+"%"};
						ContentValues value2=new ContentValues();
						value2.put("BSUM", 0);
						value2.put("ASUM", 0);
						value2.put("DISMONEY", 0);
						data.mIsconfirm="Y";
						value2.put("ISCONFIRM", "Y");
						value2.put("FINEDATE", data.mFinedate);
						if (data.mTR.equalsIgnoreCase("Y0")) {
							value2.put("TR", "Y1");
							value2.put("ID", "1006");
						} else if (data.nID==1000)
							value2.put("ID", "1006");
						int success2=db.update("qhead", value2,"FORMNO=? and QKIND LIKE ?", args2);
						if (success2!=0){
							maintainQItems();
						}	
						modify=1;
			            Intent intentS = new Intent();
			            intentS.putExtra("QPosSave_modify", modify);
			            setResult(RESULT_OK, intentS);
			            if ((data.dCash!=0 || data.dOrdcash!=0) && 
			            		Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7))==9600) 
							Utilis.openCashDraw(QPosSave.this);
			            if (!compStr[7].equalsIgnoreCase("0"))
			            	PrintSel();
						else
							finish();
					} else if (sumI>0 && paidI>0) {
						/***
						 * 檢查現收有無低於最低折數
						 */
						if (paidI*100/sumI >= lowDisc) {
							// The paid amount becomes ASUM with no discount, so recountOwl sets
							// BSUM equal to it.
							data.dAsum=paidI;
							data.dDismoney=0;
							recountOwl(mMode);
							// disI is BSUM as a percentage of the list total: 850*10000/1000/100 =
							// 85.
							disI=data.dBsum*10000/sumI/100;
							Toast.makeText(QPosSave.this,"最新折數=="+disI, 0).show();
							csI.moveToFirst();
							// Each row gets DISCOUNT disI and SUBPRICE = quantity × list price ×
							// disI/100, rounded, e.g. 2 × 300 × 85/100 = 510. Rows are matched by
							// form and GOODSNOS.
							for (int i=0;i<csI.getCount();i++){
								Goods=csI.getString(csI.getColumnIndex("GOODSNOS"));
								unitS=csI.getDouble(csI.getColumnIndex("UNIT"+mKind.substring(0, 1)+"0"))*
										csI.getDouble(csI.getColumnIndex("P"+data.nTrade))*
										disI/100;
								unitS=Math.round(unitS);
								// mBuf is reused for each item update, so it is emptied first.
								mBuf.delete(0, mBuf.toString().length());
								mBuf.append(" update qitems")
								.append(" set DISCOUNT='"+disI+"',SUBPRICE='"+unitS+"'");
								mBuf.append(" where FORMNO=? and GOODSNOS=?");
								db.execSQL(mBuf.toString(), new Object[]{String.valueOf(mFno), String.valueOf(Goods)});
								csI.moveToNext();
							}
							String[] args2={mFno,mKind.substring(0, 1)+"%"};
							ContentValues value2=new ContentValues();
							value2.put("BSUM", data.dBsum);
							value2.put("ASUM", data.dAsum);
							value2.put("DISMONEY", 0);
							// ISCONFIRM follows whether any immediate amount exists; no date test
							// is needed, since the date was filled before the loop.
							if (data.dCash==0 && data.dCard==0) {
								value2.put("CASH", 0);
								value2.put("CARD", 0);
								value2.put("FINEDATE", "");
								data.mIsconfirm="N";
								value2.put("ISCONFIRM", "N");
							} else {
								value2.put("CASH", data.dCash);
								value2.put("CARD", data.dCard);
								value2.put("FINEDATE", data.mFinedate);
								data.mIsconfirm="Y";
								value2.put("ISCONFIRM", "Y");
							}				
							// The deposit still needs both an amount and a date to be stored.
							if (data.dOrdcash ==0 && data.dOrdcard ==0 || data.mOrddate.length()<=0) {
								value2.put("ORDCASH", 0);
								value2.put("ORDCARD", 0);
								value2.put("ORDDATE", "");
								data.mIscheck="N";
								value2.put("ISCHECK", "N");
							} else {
								value2.put("ORDCASH", data.dOrdcash);
								value2.put("ORDCARD", data.dOrdcard);
								value2.put("ORDDATE", data.mOrddate);
								data.mIscheck="Y";
								value2.put("ISCHECK", "Y");
							}
							if (data.mTR.equalsIgnoreCase("Y0")) {
								value2.put("TR", "Y1");
								value2.put("ID", "1006");
							} else if (data.nID==1000)
								value2.put("ID", "1006");
							// The item prices are already rewritten at this point, even if this
							// head update changes no row.
							int success2=db.update("qhead", value2,"FORMNO=? and QKIND LIKE ?", args2);
							if (success2!=0){
								maintainQItems();
								if (isChf==1)
									Toast.makeText(QPosSave.this, mFno+"已經成功更新預購結帳!!", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(QPosSave.this, mFno+"已經成功完成預購結帳!!", Toast.LENGTH_SHORT).show();

								modify=1;
					            Intent intentS = new Intent();
					            intentS.putExtra("QPosSave_modify", modify);
					            setResult(RESULT_OK, intentS);
					            if ((data.dCash!=0 || data.dOrdcash!=0) && 
					            		Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 7))==9600) 
									Utilis.openCashDraw(QPosSave.this);
				            	if (!compStr[7].equalsIgnoreCase("0"))
				            		PrintSel();
								else
									finish();
							}
						} else 
							Toast.makeText(QPosSave.this, "請改以手動結帳!!", Toast.LENGTH_SHORT).show();
					} else 
						Toast.makeText(QPosSave.this, "請改以手動結帳!!", Toast.LENGTH_SHORT).show();
				}
				// Closes the handle and cursor on every path of this case, including the refused
				// ones.
				db.close();
				csI.close();
				break;
			default:
				break;
			}
			return flag;
		}
	}

	/**
	 * Shared by all five amount fields. Any change, typed or set from code by the buttons,
	 * clearNow or the calculator, reparses every field into data and recounts, so the fields
	 * decide the amounts.
	 */
	private TextWatcher watcherPrice=new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			data.dDismoney=Utilis.toDouble(((EditText)findViewById(R.id.dismoney)).getText().toString());
			data.dCash=Utilis.toDouble(((EditText)findViewById(R.id.now_cash)).getText().toString());
			data.dCard=Utilis.toDouble(((EditText)findViewById(R.id.now_card)).getText().toString());
			data.dOrdcash=Utilis.toDouble(((EditText)findViewById(R.id.ord_cash)).getText().toString());
			data.dOrdcard=Utilis.toDouble(((EditText)findViewById(R.id.ord_card)).getText().toString());
			recountOwl(mMode);
		}
	};

	/**
	 * Targets for LTB: last pays only what was owed before this form, tot pays everything
	 * outstanding, and bsum pays just this form's bill.
	 */
	private interface isLTB {
		int last=0;
		int tot=1;
		int bsum=2;
	}
	private interface isNowOrd {
		int now=0;
		int ord=1;
	}
	/**
	 * Codes for the pos_where extra; onCreate defaults to Apos.
	 */
	public interface PsaveWhere {
		int Qposf=0;
		int Apos=1;
		int Acust=2;
		int DataManage=3;
	}
	
	/***
	 * 詢問選擇分列印
	 */
	private void PrintSel() {
		Utilis.runVibrate(QPosSave.this);
        // Each choice prints and then finishes, while choice 5 only finishes. Printer may still
        // replace the copy list, depending on compStr[7].
        DialogUtilis.showDialog(
                this, "請選擇列印的項目", -1, menu_S, new IDialog() {
            @Override
            public void onDialogFinish(int pos, String choice) {
                switch (pos) {
                    case 0:
                        Printer("(存根聯)", 0);
                        mPrintChoice = 0;
                        finish();
                        break;
                    case 1:
                        Printer("(收執聯)", 0);
                        finish();
                        break;
                    case 2:
                        Printer("(收執聯);(存根聯)", 0);
                        finish();
                        break;
                    case 3:
                        // Choices 3 and 4 pass Ptitle 1, which adds a shipping label after any
                        // receipt.
                        Printer("(收執聯);(存根聯)", 1);
                        finish();
                        break;
                    case 4:
                        // With compStr[7] "1" this empty list prints only the label; any other
                        // setting makes Printer substitute receipt copies.
                        Printer("", 1);
                        finish();
                        break;
                    case 5:
                        finish();
				    default:
                        break;
                }
            }
        });
	}
	/**
	 * Builds one label-printer job holding a receipt block per ';'-separated title in xLst, saves
	 * it to zenlelio_barprint.txt and sends it; a non-zero Ptitle then sends a separate shipping
	 * label.
	 */
	private void Printer(String xLst,int Ptitle) {
		// Running vertical position; each printed line advances it, and its final value sets the
		// job length.
		int Loca=0;
		// For settings other than "1" and "2", owlTot non-zero prints both copies and zero prints
		// only the (收執聯) copy.
		if (compStr[7].equalsIgnoreCase("2"))
			xLst="(收執聯);(存根聯)";
		else if (!compStr[7].equalsIgnoreCase("1")) {
			if (owlTot!=0)
				xLst="(收執聯);(存根聯)";
			else
				xLst="(收執聯)";
		} 
		// An empty xLst splits into one empty title but is skipped by the length test, so no
		// receipt is built.
		String[] xList=xLst.split(";");
		if (xLst.length()>0) {
			SQLiteDatabase db=Utilis.getDB(this);
			StringBuffer mBuf=new StringBuffer();
			// Items come in CREATEDATETIME order; the same cursor is rewound for every copy.
			mBuf.append("select GOODSNO,GOODSNAME,UNIT"+mKind.substring(0, 1)+"0,UNITPRICE,SUBPRICE,DISCOUNT,UNIT1,SIZE");
			mBuf.append(" from qitems where FORMNO= ? and QKIND LIKE '"+mKind.substring(0, 1)+"%'"+
					" order by CREATEDATETIME");
			StringBuffer sPrintB=new StringBuffer();
	        String mGOODS="",mGOODN="",mCOL="",mUNITP="";
	        String[] iList;
	        int   nDISC ;
	        StringBuffer TotI;
	        int TotC=0; 
	        int TotU=0; 
	        int TotS=0; 
			Cursor cs=db.rawQuery(mBuf.toString(), new String[]{String.valueOf(mFno)});
			String sepa="\r\n";
			// The four characters after "^Q" are overwritten with the computed length once the
			// layout is finished.
			sPrintB.append("^QXXXX,0,0"+sepa);
			sPrintB.append("^W56"+sepa+
					"^H10"+sepa+
					"^P1"+sepa+
					"^S4"+sepa+
					"^AD"+sepa+
					"^C1"+sepa+
					"^R0"+sepa+
					"~Q+0"+sepa+
					"^O0"+sepa+
					"^D0"+sepa+
					"^E11"+sepa+
					"~R20"+sepa+
					"^L"+sepa+
					"Dy2-me-dd"+sepa+
					"Th:m:s"+sepa);
			
			// Copies are stacked in one job: Loca keeps growing from one copy to the next.
			for (int jj=0;jj<xList.length;jj++) {
				Loca=Loca+30;
				Loca=Loca+2;
				sPrintB.append("Y30,"+Loca+",STYLEKEY"+sepa);
				Loca=Loca+200;
				sPrintB.append("AZ,"+10+","+Loca+",2,2,0,0,"+data.mFormdate+xList[jj]+sepa);
				Loca=Loca+61;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,單號:"+data.mFno+sepa);
				sPrintB.append("AZ,"+212+","+Loca+",1,1,0,0,"+"經手: "+data.mEmpid+"/"+data.mEmpname+sepa);
				// Any deposit appends 訂購 to the member line.
				if (data.dOrdcard>0 || data.dOrdcash>0){
					Loca=Loca+35;
					sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"會員:"+data.mUser+" / "+data.mUsername+" 訂購"+sepa);
				} else {
					Loca=Loca+35;
					sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"會員:"+data.mUser+" / "+data.mUsername+sepa);
				}
				Loca=Loca+20;
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"--------------------------------------"+sepa);
				Loca=Loca+40;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+"貨號/品名"+sepa);
				sPrintB.append("AZ,"+212+","+Loca+",1,1,0,0,"+"數量"+sepa);
				sPrintB.append("AZ,"+270+","+Loca+",1,1,0,0,"+"單價"+sepa);
				sPrintB.append("AZ,"+340+","+Loca+",1,1,0,0,"+"小計"+sepa);
				sPrintB.append("AZ,"+410+","+Loca+",1,1,0,0,"+"註"+sepa);
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"--------------------------------------"+sepa);
				Loca=Loca+15;
				// Consecutive rows with the same GOODSNO merge into one printed line with summed
				// quantity and SUBPRICE; the UNIT1/SIZE breakdown goes on lines beneath it. A
				// group is flushed when GOODSNO changes and once more after the loop.
				if (cs.getCount()>0){
					cs.moveToFirst();
		        	TotI=new StringBuffer();
					/***
					 * 0.GOODSNO; 1.GOODSNAME; 2.UNIT;
		        	 *  3.UNITPRICE; 4.SUBPRICE; 5.DISCOUNT; 6.UNIT1; 7.SIZE;
		        	 ***/
		        	 mGOODS=cs.getString(0);
		        	 // Shortens the name to fit beside the code: a code of at most 7 characters
		        	 // keeps 5 name characters, and a longer code+name over 12 keeps 4. Code
		        	 // "A123" with name "ABCDEFGH" prints "A123/ABCDE".
		        	 if (cs.getString(0).length()<=7 && cs.getString(1).length()>5)
		        		 mGOODN=cs.getString(1).substring(0, 5);
		        	 else if (cs.getString(0).length()+cs.getString(1).length()>12 && cs.getString(1).length()>4)
		        		 mGOODN=cs.getString(1).substring(0, 4);
		        	 else
		        		 mGOODN=cs.getString(1);
		        	 mUNITP=cs.getString(3);
		        	 TotU=0; 
		        	 TotS=0; 			
		        	 mCOL="";
		        	 // A DISCOUNT above 99 marks the group's line with 實.
		        	 nDISC=cs.getInt(5);
		        	 for (int ii=0;ii<cs.getCount();ii++) {
		        		 if (!mGOODS.equalsIgnoreCase(cs.getString(0))) {
							Loca=Loca+25;
							sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+mGOODS+"/"+mGOODN+sepa);
							// x moves left 10 per digit so numbers right-align near 252, 320 and
							// 400; TotU 12 prints at x=232.
							sPrintB.append("AZ,"+(252-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0,"+TotU+sepa);
							sPrintB.append("AZ,"+(320-mUNITP.length()*10)+","+Loca+",1,2,0,0,"+"x"+mUNITP+sepa);
							sPrintB.append("AZ,"+(400-String.valueOf(TotS).length()*10)+","+Loca+",1,2,0,0,"+TotS+sepa);
							if (nDISC>99)
								sPrintB.append("AZ,"+410+","+Loca+",1,2,0,0,"+"實"+sepa);
							Loca=Loca+50;
							// TotI holds comma-ended entries in which ';' starts a new printed
							// line; each piece is printed 25 below the previous one.
							iList=TotI.toString().split(";");
							for (int ij=0;ij<iList.length;ij++) {
								sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+iList[ij]+sepa);
								if (ij<iList.length-1)
									Loca=Loca+25;
							}
							TotI.delete(0, TotI.toString().length());
							// The new group starts with its first row: UNIT1, SIZE and quantity.
							TotI.append(cs.getString(6)+cs.getString(7)+cs.getString(2)+","); 
							TotC=1;
							TotU=cs.getInt(2);			
							TotS=cs.getInt(4);	
							mGOODS=cs.getString(0);
				        	 if (cs.getString(0).length()<=7 && cs.getString(1).length()>5)
				        		 mGOODN=cs.getString(1).substring(0, 5);
				        	 else if (cs.getString(0).length()+cs.getString(1).length()>12 && cs.getString(1).length()>4)
				        		 mGOODN=cs.getString(1).substring(0, 4);
				        	 else
				        		 mGOODN=cs.getString(1);
							mUNITP=cs.getString(3);
							mCOL=cs.getString(6);
							nDISC=cs.getInt(5);
		        		 } else {
			        		 // A row with the same UNIT1 as the previous entry adds only SIZE and
			        		 // quantity; a new UNIT1 is written out again. TotC counts entries per
			        		 // printed line, and the fifth turns its comma into ';' to wrap.
			        		 if (mCOL.equalsIgnoreCase(cs.getString(6))){
			        			 TotI.append(cs.getString(7)+cs.getString(2)+",");
			        			 if (++TotC>4){
			        				 TotI.replace(TotI.toString().lastIndexOf(","), TotI.length(), ";");
			        				 TotC=0;
			        			 }
			        		 } else {
			        			 TotI.append(cs.getString(6)+cs.getString(7)+cs.getString(2)+",");
			        			 TotC=TotC+1;			
			        			 mCOL=cs.getString(6);
			        			 if (TotC>4){
			        				 TotI.replace(TotI.toString().lastIndexOf(","), TotI.length(), ";");
			        				 TotC=0;
			        			 }
			        		 }
							TotU=TotU+cs.getInt(2);			
							TotS=TotS+cs.getInt(4);			
		        		 }
		        		cs.moveToNext();
		        	 }
	        		 // Flushes the last group, which the GOODSNO-change test never reaches.
	        		 if (TotI.length()>0){
	        			Loca=Loca+25;
				   		sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+mGOODS+"/"+mGOODN+sepa);
				   		sPrintB.append("AZ,"+(252-String.valueOf(TotU).length()*10)+","+Loca+",1,2,0,0,"+TotU+sepa); 
				   		sPrintB.append("AZ,"+(320-mUNITP.length()*10)+","+Loca+",1,2,0,0,"+"x"+mUNITP+sepa);
				   		sPrintB.append("AZ,"+(400-String.valueOf(TotS).length()*10)+","+Loca+",1,2,0,0,"+TotS+sepa); 
						if (nDISC>99)
							sPrintB.append("AZ,"+410+","+Loca+",1,2,0,0,"+"實"+sepa);
						Loca=Loca+50;
						iList=TotI.toString().split(";");
						for (int ij=0;ij<iList.length;ij++) {
				   		 sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+iList[ij]+sepa);
				   		 if (ij<iList.length-1)
				   			Loca=Loca+25;
				   		}
	        		 }
				}
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"--------------------------------------"+sepa);
				Loca=Loca+50;
				// Balances print negated so an amount owed shows positive: owlLast -200.0 prints
				// 200.0.
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"(=)前帳:"+owlLast*-1+sepa);
				sPrintB.append("AZ,"+212+","+Loca+",1,2,0,0,"+"(+)應收:"+data.dBsum+sepa);
				Loca=Loca+50;
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"(-)現收:"+data.dCash+sepa);
				sPrintB.append("AZ,"+212+","+Loca+",1,2,0,0,"+"(-)票刷:"+data.dCard+sepa);
				Loca=Loca+50;
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"(-)定金:"+data.dOrdcash+sepa);
				sPrintB.append("AZ,"+212+","+Loca+",1,2,0,0,"+"(-)票刷:"+data.dOrdcard+sepa);
				Loca=Loca+25;
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"--------------------------------------"+sepa);
				Loca=Loca+40;
				sPrintB.append("AZ,"+10+","+Loca+",1,2,0,0,"+"(=)未結:"+owlTot*-1+sepa);
				sPrintB.append("AZ,"+212+","+Loca+",1,2,0,0,"+"數量("+data.mHandno+"件)"+sepa);
				Loca=Loca+65;
				// Footer lines come from compStr slots 3, 4, 2 and 1.
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+"TEL:"+compStr[3]+sepa);
				Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+compStr[4]+sepa);
				Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+"地址:"+compStr[2]+sepa);
				Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+compStr[1]+sepa);
	
				Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+"印製:"+Utilis.getCurrentTime()+" 開單:"+data.mTime+sepa);
				// An empty DEV item still emits a line but does not advance Loca, so it lands on
				// the previous line with no text.
				if (Utilis.getIni(QPosSave.this, "SYS", "DEV", 1).length()>0)
					Loca=Loca+40;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+
						Utilis.getIni(QPosSave.this, "SYS", "DEV", 1)+sepa);
				if (Utilis.getIni(QPosSave.this, "SYS", "DEV", 2).length()>0)
					Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+
						Utilis.getIni(QPosSave.this, "SYS", "DEV", 2)+sepa);
				if (Utilis.getIni(QPosSave.this, "SYS", "DEV", 3).length()>0)
					Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+
						Utilis.getIni(QPosSave.this, "SYS", "DEV", 3)+sepa);
				if (Utilis.getIni(QPosSave.this, "SYS", "DEV", 4).length()>0)
					Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+
						Utilis.getIni(QPosSave.this, "SYS", "DEV", 4)+sepa);
				if (Utilis.getIni(QPosSave.this, "SYS", "DEV", 5).length()>0)
					Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+
						Utilis.getIni(QPosSave.this, "SYS", "DEV", 5)+sepa);
				if (Utilis.getIni(QPosSave.this, "SYS", "DEV", 6).length()>0)
					Loca=Loca+30;
				sPrintB.append("AZ,"+10+","+Loca+",1,1,0,0,"+
						Utilis.getIni(QPosSave.this, "SYS", "DEV", 6)+sepa);
				
				Loca=Loca+130;
				sPrintB.append("AZ,"+20+","+Loca+",1,2,0,0,"+"簽收人:____________________"+sepa);
				Loca=Loca+60;
			}
			db.close();
			cs.close();
			if (sPrintB.toString().length()>0) {
	   			// Length is Loca/7.32 truncated, and the last four characters of "0000"+n keep
	   			// four digits: Loca 2196 gives 300, written as "0300". Values above 9999 keep only
	   			// their last four digits.
	   			String lenS="0000"+(int)(Loca/7.32);
	   			sPrintB.replace(2, 6, lenS.substring(lenS.length()-4,lenS.length()));
	   			sPrintB.append("E"+sepa);
	   			String batchFile=myImportPath + File.separator + "zenlelio_barprint.txt";
	   			File myFile = new File(batchFile);
	   		    // The old file is removed so the file holds just this job.
	   		    if (myFile.exists()) {
	   		       myFile.delete();
	   		    }
	   		    try {
	   		    	BufferedWriter bw = new BufferedWriter(new FileWriter(myFile));
	   				if (null != sPrintB.toString()&&sPrintB.toString().length()>0) {
	   					bw.write(sPrintB.toString());
	   				}			
	   				bw.close();
	   		    } catch (IOException e1) {
	   				e1.printStackTrace();
	   			}
	   		    
				// Printer address and port come from SYS/BAR_IP items 4 and 5. SocketAsyncTask
				// sends the text as Big5 bytes off the UI thread; a network error is ignored
				// silently.
				String address =Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 4);
				int port = Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 5));
				new SocketAsyncTask(address, port, sPrintB.toString(), result -> {
					if (result)
						Toast.makeText(QPosSave.this, 
								"已成功傳送資訊到條碼機!!", Toast.LENGTH_LONG).show();
				}).execute();
			}
		}
		// The shipping label is its own job with fixed length and positions, and it is built only
		// when the customer exists in qcust.
		if (Ptitle!=0) {
			SQLiteDatabase db=Utilis.getDB(this);
			StringBuffer mBuf=new StringBuffer();
			mBuf.append("select CUSTNO,CUSTNAME,ADDRESS,MOBIL from qcust");
			mBuf.append(" where CUSTNO=?");
			Cursor cs=db.rawQuery(mBuf.toString(), new String[]{String.valueOf(data.mUser)});
			StringBuffer sPrintB=new StringBuffer();
			String sepa="\r\n";
			
			if (cs.getCount()>0){
				cs.moveToFirst();
				sPrintB.append("^Q200,0,0"+sepa);
				sPrintB.append("^W56"+sepa+
						"^H10"+sepa+
						"^P1"+sepa+
						"^S4"+sepa+
						"^AD"+sepa+
						"^C1"+sepa+
						"^R0"+sepa+
						"~Q+0"+sepa+
						"^O0"+sepa+
						"^D0"+sepa+
						"^E11"+sepa+
						"~R20"+sepa+
						"^L"+sepa+
						"Dy2-me-dd"+sepa+
						"Th:m:s"+sepa);
				sPrintB.append("AZ,"+320+","+98+",6,6,0,1,"+
						cs.getString(0)+"/"+
						cs.getString(1)+" 收"+sepa);
				sPrintB.append("AZ,"+424+","+96+",3,3,0,1,"+
						cs.getString(2)+"/"+
						cs.getString(3)+" 收"+sepa);
				// The sender line combines USER/COMPANY items 1 and 4.
				sPrintB.append("AZ,"+96+","+266+",3,3,0,1,"+
						Utilis.getIni(QPosSave.this, "USER", "COMPANY", 1)+"/"+
						Utilis.getIni(QPosSave.this, "USER", "COMPANY", 4)+"寄"+sepa);	
				sPrintB.append("E"+sepa);
			}
			db.close();
			cs.close();
			// An empty buffer, meaning no qcust row, sends nothing.
			if (sPrintB.toString().length()>0) {
				String address =Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 4);
				int port = Utilis.toInt(Utilis.getIni(QPosSave.this, "SYS", "BAR_IP", 5));
				new SocketAsyncTask(address, port, sPrintB.toString(), result -> {
					if (result)
						Toast.makeText(QPosSave.this, 
								"已成功傳送名條到條碼機!!", Toast.LENGTH_LONG).show();
				}).execute();
			}

		}
	}

}
