/*
 * Runs an external Python process as a local cloud server with its own temporary root folder, and
 * waits until its HTTP port 80 and FTP port 21 accept connections on 127.0.0.1. Tests hold it in
 * try-with-resources: start, switchOn to enable the cloud in the app's ini, await while the app's
 * background work runs, read rows from the server's database, then close, which stops the process
 * and deletes the folder.
 */
package com.zenlelio.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlelio.lib.Utilis;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: the cloud stand-in of stubs/cloud run as its own process (Debian's python3, HTTP on
 * 127.0.0.1:80, FTP on 127.0.0.1:21), with a fresh root folder for each test.
 */
public final class CloudStub implements AutoCloseable {

    public final File root;
    private final Process process;

    private CloudStub(File root, Process process) {
        this.root = root;
        this.process = process;
    }

    /** Starts the stand-in and waits until both ports answer. */
    public static CloudStub start() throws Exception {
        File root = Files.createTempDirectory("cloud").toFile();
        // stderr is merged into stdout and both go to cloud.log in the root, which start reports
        // if the server never answers.
        Process p = new ProcessBuilder("/usr/bin/python3", "stubs/cloud/cloud.py", "--root", root.getPath())
                .redirectErrorStream(true).redirectOutput(new File(root, "cloud.log")).start();
        CloudStub stub = new CloudStub(root, p);
        // Up to 100 tries, 100 ms apart, so about 10 s. A process that has exited ends the wait at
        // once.
        for (int i = 0; i < 100; i++) {
            if (!p.isAlive()) break;
            if (answers(80) && answers(21)) return stub;
            Thread.sleep(100);
        }
        String log = new String(Files.readAllBytes(new File(root, "cloud.log").toPath()));
        // Stops the process and removes the folder before failing.
        stub.close();
        fail("the cloud stand-in did not start: " + log);
        // fail throws, so this null is never returned.
        return null;
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            // A 200 ms connect timeout bounds each probe, so one attempt costs at most about 0.3 s
            // with the sleep.
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The cloud on, as the engineer page SysSetup sets it: IMPORT T3 = 1 (host and UID are the seed's). */
    public static void switchOn(Context context) {
        Utilis.putIni(context, "SYS", "IMPORT", "1", 3);
    }

    /** Lets the app's threads and FTP tasks run, idling the main looper, until {@code done} holds (15 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms, about 15 s. Each round idles the main looper first, so callbacks
        // posted by background work run before done is tested.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // One final check after the loop, so a condition met during the last sleep still passes.
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    /** The first row of a query on the cloud's database of UID zenlelio, as strings (null when there is none). */
    public String[] row(String sql, String... args) {
        // Opens the server's db/zenlelio.sdb read-only; Outputs.first runs the query and returns
        // the first row.
        return Outputs.first(SQLiteDatabase.openDatabase(new File(root, "db/zenlelio.sdb").getPath(), null,
                SQLiteDatabase.OPEN_READONLY), sql, args);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waiting for exit ensures the process no longer writes into the root before the folder is
        // deleted.
        process.waitFor();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            // Reverse order visits children before their parent folders, so each folder is already
            // empty when it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
