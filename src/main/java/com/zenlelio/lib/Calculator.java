/*
 * Drives the keypad of dlg_computer. Every key goes through onKey, which edits the expression text
 * in text_print, and the equals key hands that text to evaluate, which splits it into numbers and
 * operators and computes with BigDecimal. mFresh ties the two together by marking text that the
 * next digit replaces. Arith offers double division and rounding helpers for other callers.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenrero.main.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 計算機: 接上 dlg_computer 的按鍵, 算式顯示在 text_print (運算符號 + - × ÷).
 * 呼叫者可預先把欄位值放進 text_print; 開啟後第一個數字鍵會取代它, 運算鍵則接著它算.
 * resultNumber() 先乘除後加減 (同一層由左至右) 計算, 結果寫回 text_print.
 */
public class Calculator {
    private static final String OPS = "+-×÷";
    private static final int[] DIGIT_IDS = {R.id.btn_c0, R.id.btn_c1, R.id.btn_c2, R.id.btn_c3, R.id.btn_c4,
            R.id.btn_c5, R.id.btn_c6, R.id.btn_c7, R.id.btn_c8, R.id.btn_c9};
    private static final int[] OP_IDS = {R.id.btn_cadd, R.id.btn_csub, R.id.btn_cmul, R.id.btn_cdiv};

    private final TextView mPrint;
    /** true: 顯示的是結果 (或預設值), 下一個數字重新開始 */
    private boolean mFresh = true;

    public Calculator(Activity activity, View root) {
        mPrint = (TextView) root.findViewById(R.id.text_print);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(v.getId());
            }
        };
        for (int id : DIGIT_IDS) setListener(root, id, listener);
        for (int id : OP_IDS) setListener(root, id, listener);
        setListener(root, R.id.btn_cdot, listener);
        setListener(root, R.id.btn_ceq, listener);
        setListener(root, R.id.btn_cclr, listener);
    }

    private static void setListener(View root, int id, View.OnClickListener listener) {
        View v = root.findViewById(id);
        if (v != null) v.setOnClickListener(listener);
    }

    private void onKey(int id) {
        String text = mPrint.getText().toString();
        for (int i = 0; i < DIGIT_IDS.length; i++) {
            if (id == DIGIT_IDS[i]) {
                // A lone "0" is replaced too, so typing 0 and then 5 shows "5", not "05".
                mPrint.setText((mFresh || text.equals("0")) ? "" + i : text + i);
                mFresh = false;
                return;
            }
        }
        for (int i = 0; i < OP_IDS.length; i++) {
            if (id == OP_IDS[i]) {
                char op = OPS.charAt(i);
                // With empty text, only minus is accepted, as a sign. After an operator, a new
                // operator replaces it, except when the text is a lone "-", which is left as it
                // is.
                if (text.length() == 0) {
                    if (op == '-') mPrint.setText("-"); // 負號
                } else if (OPS.indexOf(text.charAt(text.length() - 1)) >= 0) {
                    if (text.length() > 1) mPrint.setText(text.substring(0, text.length() - 1) + op); // 換運算符號
                } else {
                    mPrint.setText(text + op);
                }
                mFresh = false;
                return;
            }
        }
        if (id == R.id.btn_cdot) {
            // start is where the current number begins, just after the last operator. E.g. "12+3"
            // gives 3, so a dot is added only if "3" has none, and "12+" gives start equal to the
            // length, so "0." is appended.
            int start = text.length();
            while (start > 0 && OPS.indexOf(text.charAt(start - 1)) < 0) start--;
            if (mFresh) mPrint.setText("0.");
            else if (start == text.length()) mPrint.setText(text + "0.");
            else if (text.indexOf('.', start) < 0) mPrint.setText(text + ".");
            mFresh = false;
        } else if (id == R.id.btn_ceq) {
            resultNumber();
        } else if (id == R.id.btn_cclr) {
            clear();
        }
    }

    /** 計算 text_print 的算式並寫回; 算式不完整或除以零時保持原樣 */
    public void resultNumber() {
        String text = mPrint.getText().toString();
        String result = evaluate(text);
        if (result != null) mPrint.setText(result);
        // Set even when evaluation failed, so the next digit starts a new expression.
        mFresh = true;
    }

    public void clear() {
        mPrint.setText("");
        mFresh = true;
    }

    /** 先乘除後加減; 結尾的運算符號略過; 無法計算傳回 null */
    static String evaluate(String text) {
        try {
            String s = text.trim();
            while (s.length() > 0 && OPS.indexOf(s.charAt(s.length() - 1)) >= 0) s = s.substring(0, s.length() - 1);
            if (s.length() == 0) return null;
            List<BigDecimal> nums = new ArrayList<BigDecimal>();
            List<Character> ops = new ArrayList<Character>();
            int i = 0;
            while (i < s.length()) {
                int start = i;
                if (s.charAt(i) == '-') i++; // 開頭或運算符號後的負號
                while (i < s.length() && OPS.indexOf(s.charAt(i)) < 0) i++;
                // Each number runs up to the next operator, and a minus right after an operator is
                // read into the number, so "5×-2" gives the numbers 5 and -2 with the single
                // operator ×.
                nums.add(new BigDecimal(s.substring(start, i)));
                if (i < s.length()) ops.add(s.charAt(i++));
            }
            // term builds a run of × and ÷. At each + or -, the finished term joins sum under the
            // previous additive operator. E.g. "2+3×4-6÷2": 2 joins sum, the term becomes 12 and
            // joins it as 14, and the last term 3 is subtracted after the loop, giving 11.
            BigDecimal sum = BigDecimal.ZERO;
            BigDecimal term = nums.get(0);
            char addOp = '+';
            for (int k = 0; k < ops.size(); k++) {
                char op = ops.get(k);
                BigDecimal next = nums.get(k + 1);
                // Division keeps 10 decimal places (HALF_UP), so 1÷3×3 gives 0.9999999999.
                if (op == '×') term = term.multiply(next);
                else if (op == '÷') term = term.divide(next, 10, RoundingMode.HALF_UP);
                else {
                    sum = (addOp == '+') ? sum.add(term) : sum.subtract(term);
                    addOp = op;
                    term = next;
                }
            }
            sum = (addOp == '+') ? sum.add(term) : sum.subtract(term);
            if (sum.signum() == 0) return "0";
            // stripTrailingZeros drops decimal zeros, e.g. 2.5000000000 prints as 2.5, and
            // toPlainString avoids exponent form, so 100 prints as "100" and not "1E+2".
            return sum.stripTrailingZeros().toPlainString();
        } catch (Exception e) { // 格式錯誤, 除以零
            return null;
        }
    }

    /** 精確的十進位運算 */
    public static class Arith {
        private static final int DEF_DIV_SCALE = 10;

        /** v1 / v2, 取 10 位小數 (HALF_UP); v2 為 0 時丟出 ArithmeticException */
        public static double div(double v1, double v2) {
            // valueOf goes through Double.toString, so 0.1 enters as exactly 0.1 and not as its
            // binary expansion.
            return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
        }

        /** 四捨五入到 scale 位小數 (HALF_UP), 同 Utilis.dedb */
        public static double round(double v, int scale) {
            return Utilis.dedb(v, scale);
        }
    }
}
