/*
 * Uploads a local file to a path on an FTP server on a background thread and hands the Boolean
 * outcome to a listener on the UI thread. It uses the same connection sequence as the download
 * task: connect with a 50-second timeout, require a positive greeting, log in, set binary passive
 * mode, transfer, then log out and disconnect if still connected. Any IOException is printed and
 * leaves the result false.
 */
package com.zenlelio.lib;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUpdateTask extends AsyncTask<Void, Void, Boolean> {

    private OnDownloadCompleteListener listener;
    private String server;
    private int portNumber;
    private String user;
    private String password;
    private String serverFile;
    private File localFile;
    private Context context;

    /**
     * This callback declares no checked exception, so onPostExecute calls it with no catch around
     * it.
     */
    public interface OnDownloadCompleteListener {
        void onDownloadComplete(Boolean result);
    }

    public FtpUpdateTask(Context context, String server,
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
            mFtp.setConnectTimeout(50000);      // Timeout in milliseconds
            mFtp.connect(server, portNumber);
            int reply = mFtp.getReplyCode();
            // Any non-2xx reply to the connection skips login and upload, and the task returns
            // false.
            if (FTPReply.isPositiveCompletion(reply)) {
                if (mFtp.login(user, password)) {
                    mFtp.setFileType(FTP.BINARY_FILE_TYPE);
                    mFtp.enterLocalPassiveMode();
                    InputStream input = null;
                    try {
                        // A missing local file is not treated as an error: nothing is sent and the
                        // result stays false.
                        if (localFile.exists()) {
                            input = new BufferedInputStream(new FileInputStream(localFile));
                            // The result of storeFile becomes the task result; if the transfer
                            // throws, status is never assigned and remains false.
                            status = mFtp.storeFile(serverFile, input);
                        }
                    } finally {
                        // The input is closed before the outer finally logs out, so the file
                        // handle is released even when storeFile throws.
                        if (input != null) {
                            input.close();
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
        listener.onDownloadComplete(result);
    }
}
