/*
 * Checks that Qsms_one loads a serialized customer list from a file and hands every phone number
 * or mail address to the messaging apps. setUp writes two rows with ObjectOutputStream in the
 * layout that QCustff uses. send starts the screen with the file path and the mode in the Qsms
 * extra, checks that both rows are listed, presses send and returns the intent that was started.
 */
package com.zenlelio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.fenrero.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Qsms_oneTest {
    private String path;

    @Before
    public void setUp() throws Exception {
        // The file lies under external storage; mkdirs creates its folder so that FileOutputStream
        // can create the file.
        File f = new File(Environment.getExternalStorageDirectory(), "zenlelio/cu_albun.lst");
        f.getParentFile().mkdirs();
        path = f.getAbsolutePath();
        // 與 QCustff 寫的格式相同
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Two rows with different numbers and addresses let the tests check that all of them are
        // sent, in list order.
        list.add(row("C01", "王小明", "0911111111", "a@x.com"));
        list.add(row("C02", "李大同", "0922222222", "b@y.com"));
        // The stream is closed before the screen reads the file.
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
        os.writeObject(list);
        os.close();
    }

    private static HashMap<String, Object> row(String no, String name, String mobil, String email) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("eno", no);
        m.put("ename", name);
        m.put("emobil", mobil);
        m.put("eemail", email);
        // ebars is "$" followed by the customer number, and epics is empty.
        m.put("ebars", "$" + no);
        m.put("epics", "");
        return m;
    }

    private Intent send(String mode) {
        // The extra is the path and the mode joined by one comma.
        Intent start = new Intent().putExtra("Qsms", path + "," + mode);
        Qsms_one act = Robolectric.buildActivity(Qsms_one.class, start).setup().get();
        assertEquals(2, ((ListView) act.findViewById(R.id.lv)).getAdapter().getCount());
        act.findViewById(R.id.btn_send).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void sms_goesToSmsAppWithAllNumbers() {
        Intent i = send("sms");
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        // The numbers are joined with semicolons after smsto:, in the order the rows were written.
        assertEquals("smsto:0911111111;0922222222", i.getData().toString());
    }

    @Test
    public void email_goesToMailAppWithAllAddresses() {
        Intent i = send("email");
        // The mail intent comes wrapped in a chooser; the inner ACTION_SEND carries the addresses
        // as an array in row order.
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@x.com", "b@y.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
