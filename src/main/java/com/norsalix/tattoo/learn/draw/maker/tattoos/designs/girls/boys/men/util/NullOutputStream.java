/*
 * Output stream that discards every byte; the array overloads still throw NullPointerException on
 * a null array, without checking off or len.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import java.io.OutputStream;

/*package*/ final class NullOutputStream extends OutputStream {

  @Override
  public final void write(int b) {
  }

  @Override
  public final void write(byte[] bytes) {
    Preconditions.checkNotNull(bytes);
  }

  @Override
  public final void write(byte[] b, int off, int len) {
    Preconditions.checkNotNull(b);
  }

  @Override
  public final String toString() {
    return "ByteStreams.nullOutputStream()";
  }
}
