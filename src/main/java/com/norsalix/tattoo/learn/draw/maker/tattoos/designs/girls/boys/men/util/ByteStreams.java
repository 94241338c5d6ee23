package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import java.io.InputStream;
import java.io.OutputStream;

public final class ByteStreams {

  private static final OutputStream NULL_OUTPUT_STREAM = new NullOutputStream();

  // The limit argument is not used; the stream is always capped at 1 MiB.
  public static InputStream limit(InputStream in, long limit) {
    return new LimitedInputStream(in, 1024 * 1024);
  }

}
