/*
 * Test helpers that read back the first row of a query as strings and capture the bytes the
 * program sends over a socket.
 */
package com.zenlelio.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.lib.Utilis;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;

/** Test helper: what the program wrote to its database, and what it sent to a device. */
public final class Outputs {

    private Outputs() {
    }

    /** The first row of a query on the year database, as strings (null when there is none). */
    public static String[] row(String sql, String... args) {
        // Opens a new handle on every call, since first closes the database it is given.
        return first(Utilis.getDB(RuntimeEnvironment.getApplication()), sql, args);
    }

    /** The first row of a query on {@code db}, as strings (null when there is none); closes the database. */
    public static String[] first(SQLiteDatabase db, String sql, String... args) {
        Cursor cs = db.rawQuery(sql, args);
        try {
            // An empty result gives null.
            if (!cs.moveToFirst()) return null;
            String[] r = new String[cs.getColumnCount()];
            // Every column is read with getString, so numbers come back as text.
            for (int i = 0; i < r.length; i++) r[i] = cs.getString(i);
            return r;
        } finally {
            cs.close();
            // Also closes the caller's database, so db must not be used again after this call.
            db.close();
        }
    }

    /** Accepts one connection on a printer's or drawer's port and returns what the program sent, read as BIG5. */
    public static String receive(ServerSocket server) throws Exception {
        // Makes accept throw SocketTimeoutException after 15 s instead of blocking forever.
        server.setSoTimeout(15000);
        try (Socket s = server.accept()) {
            // readAllBytes returns only when the sender closes its side of the connection.
            return new String(s.getInputStream().readAllBytes(), "BIG5");
        }
    }
}
