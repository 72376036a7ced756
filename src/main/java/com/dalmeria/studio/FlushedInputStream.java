/*
 * Input stream wrapper whose skip keeps going until n bytes have passed or the stream ends,
 * because the wrapped stream's skip may return 0 early.
 */
package com.dalmeria.studio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            if (bytesSkipped == 0L) {
                // When skip makes no progress, one byte is read to tell end of stream apart from a
                // stall. For n = 3 with skips of 2 and then 0, a successful read brings the total
                // to 3.
                int inByte = read();
                if (inByte < 0) {
                    break;  // we reached EOF
                }
                else {
                    bytesSkipped = 1;  // we read one byte without errors
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
