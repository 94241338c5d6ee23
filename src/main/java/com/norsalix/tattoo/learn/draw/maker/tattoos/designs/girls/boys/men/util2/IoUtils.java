/*
 * Copies streams in fixed-size chunks while reporting progress to an optional listener that can
 * stop the copy. It also drains or closes streams and swallows any errors raised while doing so.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    private static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb
    private static final int DEFAULT_IMAGE_TOTAL_SIZE = 500 * 1024; // 500 Kb
    private static final int CONTINUE_LOADING_PERCENTAGE = 75;

    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() may report 0 when the length is unknown. 500 KB is then used as the total so
        // that percentages can still be computed.
        int total = is.available();
        if (total <= 0) {
            total = DEFAULT_IMAGE_TOTAL_SIZE;
        }

        final byte[] bytes = new byte[bufferSize];
        int count;
        // The listener is asked once at 0 before any read, then again after each chunk. A false
        // return means the copy stopped early and os was not flushed.
        if (shouldStopLoading(listener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStopLoading(listener, current, total)) return false;
        }
        os.flush();
        return true;
    }

    private static boolean shouldStopLoading(CopyListener listener, int current, int total) {
        if (listener != null) {
            boolean shouldContinue = listener.onProgress(current, total);
            if (!shouldContinue) {
                // A stop request is honoured only below 75 percent. With a 500 KB total, a stop at
                // 100 KB (20 percent) ends the copy, but a stop at 400 KB (80 percent) is ignored.
                if (100 * current / total < CONTINUE_LOADING_PERCENTAGE) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void drainAndClose(InputStream inputStream) {
        final byte[] drainBuffer = new byte[DEFAULT_BUFFER_SIZE];
        try {
            while (inputStream.read(drainBuffer, 0, DEFAULT_BUFFER_SIZE) != -1) {
                //Read but do nothing...
            }
        } catch (IOException e) {
            // Suppress just in case...
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // Ignore close failures
            }
        }
    }

    public interface CopyListener {
        boolean onProgress(int current, int total);
    }

}
