/*
 * Downloads one remote file over FTP into a local file on a background thread, then passes a
 * Boolean outcome to a listener on the UI thread. The constructor only stores the connection
 * details. doInBackground connects, requires a positive greeting, logs in, switches to binary
 * passive mode, and copies the file only if listing its path returns an entry. Any IOException
 * leaves the result false, and a still-open connection is always logged out and closed.
 */
package com.zenlelio.lib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private OnDownloadCompleteListener listener;
    private String server;
    private int portNumber;
    private String user;
    private String password;
    private String serverFile;
    private File localFile;
    private Context context;

    /**
     * The callback may throw any exception; onPostExecute catches and prints it rather than
     * letting it escape the task.
     */
    public interface OnDownloadCompleteListener {
        void onDownloadComplete(Boolean result) throws Exception;
    }

    public FtpDownloadTask(Context context, String server,
                         int portNumber, String user, String password, String serverFile,
                         File localFile, OnDownloadCompleteListener listener) {
        this.context = context;
        this.server = server;
        this.portNumber = portNumber;
        this.user = user;
        this.password = password;
        this.serverFile = serverFile;
        this.localFile = localFile;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FTPClient mFtp = null;
        boolean status = false;
        try {
            mFtp = new FTPClient();
            // 50000 ms is a 50-second limit on establishing the control connection only.
            mFtp.setConnectTimeout(50000);      // Timeout in milliseconds
            mFtp.connect(server, portNumber);
            int reply = mFtp.getReplyCode();
            // A greeting reply outside the 2xx range skips login and transfer, so the result stays
            // false and only the cleanup runs.
            if (FTPReply.isPositiveCompletion(reply)) {
                if (mFtp.login(user, password)) {
                    // Binary type keeps the bytes unchanged, and passive mode makes the client
                    // open the data connection; both must be set before the listing and transfer.
                    mFtp.setFileType(FTP.BINARY_FILE_TYPE);
                    mFtp.enterLocalPassiveMode();
                    OutputStream output = null;
                    try {
                        // An empty listing is taken to mean the file is absent: localFile is never
                        // opened or truncated and the result stays false.
                        FTPFile [] fileList = mFtp.listFiles(serverFile);
                        if (fileList.length > 0) {
                            // Opening the stream creates or truncates localFile before any data
                            // arrives, so a failed retrieve can leave a partial file behind.
                            output = new BufferedOutputStream(new FileOutputStream(localFile));
                            status = mFtp.retrieveFile(serverFile, output);
                        }
                    } finally {
                        // Closing flushes the buffered bytes to disk; an IOException from close
                        // reaches the outer catch and the task returns false.
                        if (output != null) {
                            output.close();
                        }

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mFtp != null) {
                // Logout is attempted only on a live connection, and if logout throws, disconnect
                // is skipped for that call.
                if (mFtp.isConnected()) {
                    try {
                        mFtp.logout();
                        mFtp.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            listener.onDownloadComplete(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
