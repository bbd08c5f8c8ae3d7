/*
 * Does the HTTP work for FileDownloader. openConnection only configures a connection.
 * hasUnacceptableContentType checks the response's media type against a list, and downloadToFile
 * streams the body to a file, reporting progress and honoring the DownloadTask's cancel flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * The HTTP side of FileDownloader.
 */
final class HttpHelper {

    /**
     * Static helpers only; no instances.
     */
    private HttpHelper() {
    }

    static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // Redirects are followed, though HttpURLConnection does not follow a redirect that
        // switches protocol, such as http to https.
        connection.setInstanceFollowRedirects(true);
        // A null accept value or header map is skipped. Headers are set after Accept, so a header
        // entry named Accept replaces it.
        if (accept != null) connection.setRequestProperty("Accept", accept);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * Compares the response's MIME type, without its parameters such as charset, with the list.
     */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<?> unacceptableMimeTypes) {
        String contentType = connection.getContentType();
        // A response with no Content-Type header counts as acceptable.
        if (contentType == null) return false;
        // For example, "Audio/MPEG; charset=x" becomes "audio/mpeg", so the list's entries must be
        // lowercase.
        return unacceptableMimeTypes.contains(contentType.split(";")[0].trim().toLowerCase(Locale.US));
    }

    /**
     * A non-2xx answer throws before the file is opened. A cancelled or failed transfer leaves no
     * partial file behind, since FileDownloader takes an existing file as already downloaded.
     */
    static void downloadToFile(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        try {
            // getResponseCode makes the request if it has not been made yet.
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds, so 200 to 299 pass and, for example, 404
            // gives 4 and throws.
            if (code / 100 != 2) throw new FileNotFoundException("HTTP " + code + " " + connection.getURL());
            // -1 when the server gives no length; it is passed on to onProgress unchanged.
            long total = connection.getContentLength();
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0, reported = 0;
                int n;
                // The cancel flag is checked before each read, so a cancel stops the copy after at
                // most the buffer already read.
                while (!task.cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress goes out once at least 64 KiB have arrived since the last report;
                    // with full 8192-byte reads, that is every eighth read.
                    if (done - reported >= 65536) {
                        task.onProgress(done, total);
                        reported = done;
                    }
                }
                // Only a copy that reached end of stream uncancelled counts as complete and gets a
                // final progress report with the full byte count.
                complete = !task.cancelled;
                if (complete) task.onProgress(done, total);
            } finally {
                in.close();
                out.close();
                // complete is still false if a read or write threw, so the partial file is deleted
                // then too.
                if (!complete) file.delete();
            }
        } finally {
            // Runs on every path, including a non-2xx status.
            connection.disconnect();
        }
    }
}
