/*
 * Runs stubs/news-server/NewsServer.java as a child JVM on a fixed local port for the tests.
 * ensureStarted returns at once if something already accepts connections there. Otherwise it
 * launches the child with its output in target/news-server.log, registers a shutdown hook that
 * calls stop, and polls every 100 ms until the port answers or 30 seconds pass. The static process
 * handle is set only when this JVM launched the child, so stop leaves a server started elsewhere
 * running.
 */
package com.news.app.impl;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the news stand-in (stubs/news-server) on this machine unless it already listens. */
public final class NewsServerProcess {
    public static final int PORT = 8765;
    private static Process process;

    private NewsServerProcess() {
    }

    public static synchronized void ensureStarted() throws Exception {
        if (isListening()) {
            return;
        }
        File java = new File(System.getProperty("java.home"), "bin/java");
        process = new ProcessBuilder(java.getPath(), "stubs/news-server/NewsServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/news-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(NewsServerProcess::stop));
        long deadline = System.currentTimeMillis() + 30000;
        while (!isListening()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("news stand-in did not start");
            }
            Thread.sleep(100);
        }
    }

    /** Stops the stand-in if this JVM started it (for the "server down" cases). */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    private static boolean isListening() {
        // Opening and closing a connection counts as listening; any IOException, including a
        // refused connection, counts as not listening.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
