/*
 * Holds the size constants 1 and 2, gathered into an array.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

public final class Limits {

  private static final int MIN_SIZE = 1;
  public static final int DEFAULT_SIZE = 2;

  private static final int[] SIZES = new int[]{MIN_SIZE, DEFAULT_SIZE};
}
