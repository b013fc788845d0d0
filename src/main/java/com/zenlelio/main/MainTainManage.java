/*
 * Shows a fixed list of maintenance entries and opens the matching screen when a row is tapped.
 * The adapter draws rows from mNames and the click handler picks the target by position alone, so
 * the array and the switch must keep the same order. The PSWD flag, read once when the activity
 * object is built, blocks the two parameter screens. Every tap on a row or on the exit button
 * vibrates before acting.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelio.lib.SysSetup;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

/**
 * 系統維護選單 (MainMenu layout_maintain): 代碼設定, 系統參數設定, 採購參數設定.
 */
public class MainTainManage extends Activity {
    /**
     * SYS/DEPT 第5欄; 為 1 時參數設定不開啟 (同 TransManage, StockManage).
     */
    private int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
    /**
     * 列的順序即 onItemClick 的 case 0 到 3.
     */
    private String[] mNames = {"代碼設定", "系統參數設定", "採購參數設定", "返回"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_layout);

        DataAdapter adapter = new DataAdapter(this);
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);

        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new MainClick());

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Vibrates on every tap, including taps on rows that PSWD then blocks, so the user
                // feels a response even when nothing opens.
                Utilis.runVibrate(MainTainManage.this);
                Intent intent = new Intent();
                // Positions outside 0 to 3 match no case, so adding a name to mNames without
                // adding a case gives a row that does nothing.
                switch (position) {
                    case 0://代碼設定
                        intent.setClass(MainTainManage.this, ACode.class);
                        startActivity(intent);
                        break;
                    case 1://系統參數設定
                        // When PSWD is 1 the tap is ignored without any message; any other value,
                        // including a missing entry read as some other number, lets the screen
                        // open.
                        if (PSWD != 1) {
                            intent.setClass(MainTainManage.this, SysSetup.class);
                            startActivity(intent);
                        }
                        break;
                    case 2://採購參數設定
                        if (PSWD != 1) {
                            intent.setClass(MainTainManage.this, AParam.class);
                            startActivity(intent);
                        }
                        break;
                    case 3://返回
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Dispatches on the view id, so one instance could serve several buttons; only btn_exit is
     * handled and other ids fall through with nothing but the vibration.
     */
    class MainClick implements View.OnClickListener {
        public void onClick(View v) {
            Utilis.runVibrate(MainTainManage.this);
            int id = v.getId();
            switch (id) {
                case R.id.btn_exit:
                    finish();
                    break;
            }
        }
    }

    /**
     * Serves one row per entry of mNames; getItem and getItemId both return the position itself,
     * and the click handler depends only on that position.
     */
    class DataAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public DataAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mNames.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView textName;
        }

        /**
         * Standard holder pattern: a row is inflated only when the list has no recycled view to
         * offer, and its TextView is cached in the tag so that recycled rows skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_param, null);
                holder = new ViewHolder();
                holder.textName = ((TextView) convertView.findViewById(R.id.text_title));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textName.setText(mNames[position]);
            return convertView;
        }
    }
}
