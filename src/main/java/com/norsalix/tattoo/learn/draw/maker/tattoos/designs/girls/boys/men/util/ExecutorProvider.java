/*
 * Hands out a shared executor factory that starts as the default one, held in a volatile field so
 * every thread reads the current value.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

public final class ExecutorProvider {

  private static final ExecutorFactory DEFAULT_FACTORY =
      new DefaultExecutorFactory();
  private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

  public static ExecutorFactory getFactory() {
    return factory;
  }

}
