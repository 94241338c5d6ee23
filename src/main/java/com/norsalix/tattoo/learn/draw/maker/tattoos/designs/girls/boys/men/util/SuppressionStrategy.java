package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

/*package*/ abstract class SuppressionStrategy {

  private static final Throwable[] EMPTY_THROWABLES = new Throwable[0];

  /**
   * Records suppressed as suppressed by exception.
   */
  public abstract void addSuppressed(Throwable exception, Throwable suppressed);
}
