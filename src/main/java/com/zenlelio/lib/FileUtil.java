/*
 * Reads and writes whole text files as UTF-8, and names one fixed path on external storage.
 * writeToFile creates missing parent folders and replaces any earlier content, and getFileText
 * reads the file in 4 KB chunks into memory. Both log I/O errors and return normally, so callers
 * only see null from a failed read.
 */
package com.zenlelio.lib;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文字檔讀寫 (AppUtil 的驗證檔).
 */
public class FileUtil {
    /** 隱藏的驗證檔 */
    public static final String FILE_COMPARE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/zenlelio/para/.compare";

    /** 以 UTF-8 寫入 (覆蓋); text 為 null 時不寫 */
    public static void writeToFile(String path, String text) {
        if (text == null) return;
        try {
            File file = new File(path);
            // getParentFile is null for a bare file name, and then no folder is made.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 讀出全部文字, 無檔或讀取失敗傳回 null */
    public static String getFileText(String path) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at end of file, which ends the loop below.
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
