/*
 * Lists the rows of table qc_size as a list adapter. The constructor loads every _ID and SIZES
 * pair, in _ID order, into an in-memory list, and getView shows each row's size text in the
 * text_title view of list_param. Callers read a row's id and text back by list position through
 * getId and getSize, and call getData again to reload after the table changes.
 */
package com.zenlelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.util.LinkedList;

/**
 * 尺寸組合 (qc_size): 每列一組尺寸文字, 如 "S,M,L".
 */
public class SizeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Filled only by getData, so a list position is also the adapter position and getId(pos)
     * always matches the row shown at pos.
     */
    private LinkedList<SizeData> mList = new LinkedList<SizeData>();

    /** 建構時即讀取資料 */
    public SizeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        getData(context);
    }

    public int getId(int pos) {
        return mList.get(pos).id;
    }

    public String getSize(int pos) {
        return mList.get(pos).sizes;
    }

    /** 重新由資料庫讀取 */
    public void getData(Context context) {
        mList.clear();
        SQLiteDatabase db = Utilis.getDB(context);
        // With no database the list stays empty after the clear above, so getCount returns 0
        // instead of keeping the old rows.
        if (db == null) return;
        Cursor c = null;
        try {
            c = db.rawQuery("select _ID,SIZES from qc_size order by _ID", null);
            while (c.moveToNext()) {
                SizeData data = new SizeData();
                data.id = c.getInt(0);
                data.sizes = c.getString(1);
                mList.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            db.close();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textTitle;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_param, null);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            // The TextView is kept as the view tag, so recycled rows skip findViewById.
            convertView.setTag(textTitle);
        } else {
            textTitle = (TextView) convertView.getTag();
        }
        textTitle.setText(mList.get(position).sizes);
        return convertView;
    }

    private static class SizeData {
        int id;
        String sizes;
    }
}
