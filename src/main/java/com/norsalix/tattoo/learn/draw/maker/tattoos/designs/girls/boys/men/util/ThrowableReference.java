/*
 * Weak reference used as a map key that matches other references to the same throwable by
 * identity.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/*package*/ final class ThrowableReference extends WeakReference<Throwable> {

  private final int identityHash;

  public ThrowableReference(Throwable referent, ReferenceQueue<Throwable> q) {
    super(referent, q);
    if (referent == null) {
      throw new NullPointerException("The referent cannot be null");
    }
    // The hash is captured now, so it stays stable after the referent is cleared and the entry can
    // still be found and removed.
    identityHash = System.identityHashCode(referent);
  }

  @Override
  public final int hashCode() {
    return identityHash;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == null || o.getClass() != this.getClass()) {
      return false;
    }
    if (this == o) {
      return true;
    }
    ThrowableReference that = (ThrowableReference) o;
    // Equality needs the same identity hash and the very same referent object, so equal but
    // distinct throwables never match.
    return this.identityHash == that.identityHash && this.get() == that.get();
  }
}
