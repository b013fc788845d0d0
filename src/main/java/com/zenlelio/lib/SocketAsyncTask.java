/*
 * Sends one text message over a TCP socket off the UI thread and reports the result to a
 * TaskCompleted callback on the UI thread. doInBackground connects with a 5-second timeout, writes
 * the bytes and closes the socket; onPostExecute passes true, or false after any IOException.
 */
package com.zenlelio.lib;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private String address;
    private int port;
    private String message;
    private TaskCompleted callback;

    public SocketAsyncTask(String address, int port, String message, TaskCompleted callback) {
        this.address = address;
        this.port = port;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Name lookup can block, which is why it runs inside doInBackground.
            InetAddress serverAddr = InetAddress.getByName(address);
            SocketAddress sc_add = new InetSocketAddress(serverAddr, port);
            Socket socket = new Socket();
            socket.connect(sc_add, 5000);

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The text is encoded as UTF-8, turned back into a String with the platform default
            // charset, then encoded as Big5; characters with no Big5 form become replacement
            // bytes.
            byte[] data = new String(message.getBytes("UTF8")).getBytes("BIG5");
            out.write(data, 0, data.length);
            socket.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The callback must not be null; it runs on the UI thread.
        callback.onTaskComplete(result);
    }
}
