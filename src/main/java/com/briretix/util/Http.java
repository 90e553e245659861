/*
 * Streams an HTTP response body straight into a file on the caller's thread. It reports through a
 * DownloadProgress listener: progress calls as the whole percent rises, then error() or success()
 * once at the end. A failed status or any exception during connecting, reading or writing ends in
 * error().
 */
package com.briretix.util;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    public interface DownloadProgress {
        void progress(int progress);

        void success();

        void error();
    }

    /**
     * Downloads url into the file path on the calling thread, reporting whole percents as they grow.
     */
    public static void downloadWithProgress(String url, String path, DownloadProgress listener) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 ends with error() before the output file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                listener.error();
                return;
            }
            // This is -1 when the server sends no length; every percent is then 0, so progress(0)
            // fires once and nothing more.
            long total = conn.getContentLengthLong();
            long done = 0;
            // Starts below 0 so the first chunk always reports; after that, a chunk reports only
            // when the whole percent changes.
            int last = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // The multiply is done in long, so large files don't overflow. Division rounds
                    // down, so 3000 of 10000 bytes gives 30, and 100 appears only once the last
                    // byte is in.
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    if (p != last) {
                        last = p;
                        listener.progress(p);
                    }
                }
            }
        } catch (Exception e) {
            listener.error();
            return;
        }
        listener.success();
    }
}
