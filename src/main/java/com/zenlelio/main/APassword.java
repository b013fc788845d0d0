/*
 * Shows a password dialog as soon as the activity is created and reports through the activity
 * result whether the typed text matched the stored preference. The result starts as
 * RESULT_CANCELED, so any exit other than a match reports cancel. The OK listener is attached to
 * the button only after show(), which keeps the dialog open after a wrong entry. Both the activity
 * and onDestroy can dismiss the dialog, and mDialog holds the one instance they share.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

/**
 * 啟動密碼: MainMenu (及 Widget 進入的 ManageItem) 在 password_preference 有設定時以
 * startActivityForResult 開啟. 密碼相符(不分大小寫)傳回 RESULT_OK, 取消或返回傳回 RESULT_CANCELED.
 */
public class APassword extends Activity {
    private AlertDialog mDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog exists so that the back key, the cancel button, a cancel by
        // touching outside or a system finish all report cancel; only a matching entry overwrites
        // it.
        setResult(RESULT_CANCELED);
        askPSWD();
    }

    private void askPSWD() {
        View v1 = LayoutInflater.from(this).inflate(R.layout.exinput, null);
        TextView txtReg = (TextView) v1.findViewById(R.id.TextView01);
        final EditText edtReg = (EditText) v1.findViewById(R.id.edtReg);
        // 只問密碼, 不需櫃員編號
        ((View) v1.findViewById(R.id.edPswd).getParent()).setVisibility(View.GONE);
        edtReg.setText("");
        txtReg.setText("密碼:");

        mDialog = new AlertDialog.Builder(this).setTitle("通關密語")
                .setMessage("請輸入密碼")
                .setView(v1)
                .setPositiveButton("OK", null)
                .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
        // 密碼錯誤時對話框不關閉, 可以再輸入
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The preference is read again on every click, so a password changed elsewhere
                // takes effect without reopening the dialog.
                String pass = Utilis.getStringSet(APassword.this, "password_preference", "");
                if (edtReg.getText().toString().equalsIgnoreCase(pass)) {
                    setResult(RESULT_OK);
                    // The dialog is dismissed before finish() so its window is not still attached
                    // when the activity goes away.
                    mDialog.dismiss();
                    finish();
                } else {
                    edtReg.setText("");
                    Toast.makeText(APassword.this, "密碼錯誤!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Covers the activity being destroyed while the dialog is still up, for example by a
        // configuration change, so the dialog window does not outlive its activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
