/*
 * Opens a URL connection with fixed timeouts, 15 seconds to connect and 30 seconds between reads,
 * so a stalled download fails with an exception instead of waiting without limit.
 */
package com.cyvatro.update;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens DownloadManager's connections.
 */
public class ConnectionFactory {
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    public static URLConnection openConnection(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        return connection;
    }
}
