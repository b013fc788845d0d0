/*
 * Shows a list of recipients loaded from a serialized album file, then hands their phone numbers
 * or e-mail addresses to the system messaging or mail app when the send button is pressed. The
 * "Qsms" extra is split on commas. The first part is the file path, and a second part equal to
 * "email" in any case switches to e-mail mode; anything else means SMS. onCreate sets the mode,
 * reads albun_list and binds it to the list view, and sendAll later walks the same list with the
 * same mode-dependent key.
 */
package com.zenlelio.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fenrero.main.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群發簡訊 / 電郵: "Qsms" = "<cu_albun.lst 路徑>,sms" 或 ",email".
 * 列出收件人, 按[傳送]交給系統的簡訊或郵件程式.
 */
public class Qsms_one extends Activity {
    /**
     * Stays an empty list when reading the file fails, so the screen still opens and the title
     * shows a count of 0.
     */
    private List<HashMap<String, Object>> albun_list = new ArrayList<HashMap<String, Object>>();
    private boolean isSms = true;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainact);
        String[] strAr01 = getIntent().getExtras().getString("Qsms").split(",");
        // True unless the second part is "email", so "path" alone and "path,sms" both give SMS.
        isSms = !(strAr01.length > 1 && strAr01[1].equalsIgnoreCase("email"));
        // 與 Mkqr 相同: 只接受清單用到的類別
        try {
            FileInputStream istream = new FileInputStream(strAr01[0]);
            // Each class named in the stream is checked before it is loaded. A name rejected by
            // Mkqr.isAlbumClass throws InvalidClassException, which ends the read and leaves the
            // list empty.
            ObjectInputStream br = new ObjectInputStream(istream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!Mkqr.isAlbumClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in album data");
                    }
                    return super.resolveClass(desc);
                }
            };
            albun_list = (List<HashMap<String, Object>>) br.readObject();
            br.close();
            istream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same key that sendAll reads, so the second line of each row shows exactly the value that
        // will be sent.
        String key = isSms ? "emobil" : "eemail";
        ((Button) findViewById(R.id.tv)).setText((isSms ? "傳送簡訊: " : "傳送電郵: ") + albun_list.size() + " 人");
        // The shared mainact layout's select, cancel and save buttons are hidden; only send and
        // exit get listeners here.
        findViewById(R.id.selectall).setVisibility(View.GONE);
        findViewById(R.id.cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_save).setVisibility(View.GONE);
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new SimpleAdapter(this, albun_list, android.R.layout.simple_list_item_2,
                new String[]{"ename", key}, new int[]{android.R.id.text1, android.R.id.text2}));

        ((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utilis.runVibrate(Qsms_one.this);
                sendAll();
            }
        });
        ((Button) findViewById(R.id.btn_exit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utilis.runVibrate(Qsms_one.this);
                finish();
            }
        });
    }

    private void sendAll() {
        ArrayList<String> recv = new ArrayList<String>();
        for (HashMap<String, Object> map : albun_list) {
            Object o = map.get(isSms ? "emobil" : "eemail");
            // Missing or blank values are skipped, so the count on the title button can be larger
            // than the number of recipients actually sent.
            if (o != null && o.toString().trim().length() > 0) {
                recv.add(o.toString().trim());
            }
        }
        if (recv.size() == 0) {
            Toast.makeText(this, "沒有收件人!!", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (isSms) {
                StringBuilder nums = new StringBuilder();
                for (String s : recv) {
                    // All numbers go into one smsto URI separated by ";", for example two entries
                    // 0911 and 0922 give "smsto:0911;0922".
                    if (nums.length() > 0) nums.append(";");
                    nums.append(s);
                }
                Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + nums));
                startActivity(send);
            } else {
                // E-mail uses ACTION_SEND with every address in EXTRA_EMAIL and the rfc822 type,
                // shown through a chooser.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_EMAIL, recv.toArray(new String[0]));
                send.setType("message/rfc822");
                startActivity(Intent.createChooser(send, getResources().getString(R.string.app_name) + "!訊息傳送中心"));
            }
        } catch (Exception e) {
            // Reached when no installed app can handle the intent, because startActivity then
            // throws.
            Toast.makeText(this, "找不到可傳送的程式!!", Toast.LENGTH_SHORT).show();
        }
    }
}
