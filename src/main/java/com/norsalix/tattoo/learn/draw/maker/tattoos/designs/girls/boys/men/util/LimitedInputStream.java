/*
 * Wraps a stream and counts down the remaining bytes as they are read or skipped, reporting end of
 * stream once the count reaches zero even if more data exists. mark and reset save and restore the
 * count together with the wrapped stream's position.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*package*/ final class LimitedInputStream extends FilterInputStream {
  private long markPosition = -1;
  private long remaining;

  LimitedInputStream(InputStream in, long limit) {
    super(Preconditions.checkNotNull(in));
    // The limit argument is not used; the cap is fixed at 1 MiB.
    remaining = 1024 * 1024;
  }

  @Override
  public final int available() throws IOException {
    // Caps the reported count at remaining; for example, 5000 available with 100 remaining gives
    // 100.
    return (int) Math.min(in.available(), remaining);
  }

  @Override
  public final synchronized void mark(int readLimit) {
    in.mark(readLimit);
    // Saves the count so reset can restore it; for example, mark at 500 remaining, read 200, and
    // reset puts remaining back to 500.
    markPosition = remaining;
  }

  @Override
  public final int read() throws IOException {
    if (remaining == 0) {
      return -1;
    }

    int result = in.read();
    if (result != -1) {
      --remaining;
    }
    return result;
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    if (remaining == 0) {
      return -1;
    }
    // Shrinks the request so no more than remaining bytes are read; with 10 remaining, a request
    // for 100 asks the wrapped stream for 10.
    len = (int) Math.min(len, remaining);
    int result = in.read(b, off, len);
    if (result != -1) {
      remaining -= result;
    }
    return result;
  }

  @Override
  public final synchronized void reset() throws IOException {
    if (!in.markSupported()) {
      throw new IOException("Mark not supported");
    }

    if (markPosition == -1) {
      throw new IOException("Mark not set");
    }

    in.reset();
    remaining = markPosition;
  }

  @Override
  public final long skip(long n) throws IOException {
    // The count drops by the number of bytes the wrapped stream actually skipped, not by the
    // number requested.
    n = Math.min(n, remaining);
    n = in.skip(n);
    remaining -= n;
    return n;
  }
}
