/*
 * Builds modal AlertDialogs and returns results either through callback interfaces or by writing
 * text into a view of the calling Activity looked up by id. The choices cover a single-choice
 * list, a confirm prompt, a calculator layout driven by Calculator, and an editor that splits a
 * source code into a prefix and a three-character serial. Each dialog is created and shown at
 * once. Its result arrives later on the UI thread, only when the user taps a row or OK; cancelling
 * or backing out reports nothing.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.IDialog;
import com.zenlelio.format.IReqCallback;
import com.fenrero.main.R;

public class DialogUtilis {
	/**
	 * nDefaultIndex is the preselected row; with -1, Android preselects none.
	 */
	public static void showDialog(Context cnt,String title,int nDefaultIndex,final String[] data,final IDialog callback) {		
		new AlertDialog.Builder(cnt)  
		.setTitle(title)  
		.setSingleChoiceItems(data, nDefaultIndex, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) {  
				// A tap reports the index and its text, then closes. There are no buttons, so
				// backing out gives no callback.
				callback.onDialogFinish(whichButton,data[whichButton]);
				dialog.dismiss();  
			}  
		})  
		.create().show();
	}	
	public static void showDialogChk(Context cnt,String title,String data,final IReqCallback callback) {		
		new AlertDialog.Builder(cnt)  
		.setTitle(title)  
		.setMessage(data) 
		.setPositiveButton("確定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) { 
				// The caller's action runs before dismiss. Cancel closes without notifying the
				// caller.
				callback.onAction();
				dialog.dismiss();  
			}  
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) { 
				dialog.dismiss();  
			}  
		})
		.create().show();
	}	
	public static void showComputer(final Activity activity,final int vid) {				
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);	
		final View root = activity.getLayoutInflater().inflate(R.layout.dlg_computer,null);				
        new Calculator(activity,root);
        final TextView print = (TextView) root.findViewById( R.id.text_print );
        dialog.setView(root);	
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	try {
	            	// An unfinished expression, meaning an operator after the first character, is
	            	// reset to 0 rather than evaluated; an empty display also becomes 0. Example:
	            	// "12+3" becomes "0", but "-5" is kept because indexOf("-") is 0, not > 0.
	            	String strVal = print.getText().toString();
	            	if(strVal != null && strVal.length() > 0) {
	            		if(strVal.indexOf("+") > 0) {
	            			print.setText("0");
	        			}else if(strVal.indexOf("-") > 0) {
	            			print.setText("0");
	        			}else if(strVal.indexOf("×") > 0) {
	            			print.setText("0");
	        			}else if(strVal.indexOf("÷") > 0) {
	            			print.setText("0");
	        			}
	            	}else {
	            		print.setText("0");
	            	}
	            	//----------------------------依 vid 找到目標欄位並填入結果
	        		try {
	        			// vid is searched in the activity's layout, not the dialog. EditText
	        			// extends TextView, so an EditText passes both checks and is set twice. An
	        			// unknown id yields null, which passes neither check and writes nothing.
	        			View view = (View)activity.findViewById(vid);
	        			if(view instanceof EditText) {
	        				((EditText)view).setText(print.getText().toString());
	        			}
	        			if(view instanceof TextView) {
	        				((TextView)view).setText(print.getText().toString());
	        			}							
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	            	//----------------------------
            	}catch(Exception e) {
            	}
            	
            }
        });
		// Cancel leaves the target view unchanged.
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
            	
            }
        });
        dialog.show();
	}
	
	//-------------------------------------------
	// 來源商品
	//-------------------------------------------
	public static void showSourceItem(final Activity activity,final int vid,String tarSource) {				
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);	
		final View root = activity.getLayoutInflater().inflate(R.layout.dlg_source_item,null);				
        
        //設定最大長度
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the serial field at 3 characters, matching the split below.
        FilterArray[0] = new InputFilter.LengthFilter(3);  
        ((EditText)root.findViewById( R.id.edit_source_2 )).setFilters(FilterArray);
        //------------------            
		//拆分為來源編號與後三碼流水號
        if(tarSource != null && tarSource.length() > 3) {            	
        	// Longer values split into prefix and last three characters. Exactly three characters
        	// gets the prefix "0"; null or shorter values leave both fields empty.
        	try {
            	// Example: "AB12007" splits at 7−3=4 into "AB12" and "007".
            	int nSpInx = tarSource.length() - 3;
            	String strSource1 = tarSource.substring(0,nSpInx);
            	String strSource2 = tarSource.substring(nSpInx,tarSource.length());
            	((EditText)root.findViewById( R.id.edit_source_1 )).setText(strSource1);
            	((EditText)root.findViewById( R.id.edit_source_2 )).setText(strSource2);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if(tarSource != null && tarSource.length() == 3){
        	((EditText)root.findViewById( R.id.edit_source_1 )).setText("0");
        	((EditText)root.findViewById( R.id.edit_source_2 )).setText(tarSource);
        }        
        //------------------        
        dialog.setView(root);	
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	try {
	            	String strSource1 = ((EditText)root.findViewById( R.id.edit_source_1 )).getText().toString();//來源編號
	            	String strSource2 = ((EditText)root.findViewById( R.id.edit_source_2 )).getText().toString();//流水號
	            	// An empty field shows a toast and returns. AlertDialog buttons still dismiss
	            	// the dialog, so the user must reopen it to retry.
	            	if(strSource1 == null || strSource1.length() <= 0) {
	            		Toast.makeText(activity,"來源編號不可為空",Toast.LENGTH_SHORT).show();
	        			return;
	            	}
	            	if(strSource2 == null || strSource2.length() <= 0) {
	            		Toast.makeText(activity,"流水號不可為空",Toast.LENGTH_SHORT).show();
	        			return;
	            	}
	            	// formatSource's result replaces the typed serial before it is appended to the
	            	// prefix.
	            	strSource2 = AppUtil.formatSource(strSource2);
	            	
	            	//----------------------------依 vid 找到目標欄位並填入結果
	        		try {
	        			// Writes prefix+serial into the activity view with id vid. As in
	        			// showComputer, an EditText matches both checks.
	        			View view = (View)activity.findViewById(vid);
	        			if(view instanceof EditText) {
	        				((EditText)view).setText(strSource1+strSource2);
	        			}
	        			if(view instanceof TextView) {
	        				((TextView)view).setText(strSource1+strSource2);
	        			}							
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	            	//----------------------------
            	}catch(Exception e) {
            	}
            	
            }
        });
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
            	
            }
        });
        dialog.show();
	}
	/**
	 * Same calculator flow, but the result goes to callback with position 0 instead of into a
	 * view.
	 */
	public static void showComputer(final Activity activity,final IDialog callback) {				
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);	
		final View root = activity.getLayoutInflater().inflate(R.layout.dlg_computer,null);				
        new Calculator(activity,root);
        final TextView print = (TextView) root.findViewById( R.id.text_print );
        dialog.setView(root);	
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	try {
	            	// Same reset rule as the vid variant: an operator after the first character,
	            	// or an empty display, yields "0".
	            	String strVal = print.getText().toString();
	            	if(strVal != null && strVal.length() > 0) {
	            		if(strVal.indexOf("+") > 0) {
	            			print.setText("0");
	        			}else if(strVal.indexOf("-") > 0) {
	            			print.setText("0");
	        			}else if(strVal.indexOf("×") > 0) {
	            			print.setText("0");
	        			}else if(strVal.indexOf("÷") > 0) {
	            			print.setText("0");
	        			}
	            	}else {
	            		print.setText("0");
	            	}
	            	//----------------------------回傳計算結果
	            	callback.onDialogFinish(0,print.getText().toString());
	        		
	            	//----------------------------
            	}catch(Exception e) {
            	}
            	
            }
        });
		// Cancel closes without calling the callback.
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
            	
            }
        });
        dialog.show();
	}
}
