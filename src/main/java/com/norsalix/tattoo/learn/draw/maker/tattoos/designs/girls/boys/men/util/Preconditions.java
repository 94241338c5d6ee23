/*
 * Returns a non-null argument unchanged so it can be checked inline, as in a super call, and
 * throws NullPointerException otherwise.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

public final class Preconditions {

  @NonNullDecl
  public static
  <T> T checkNotNull(@NonNullDecl T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
