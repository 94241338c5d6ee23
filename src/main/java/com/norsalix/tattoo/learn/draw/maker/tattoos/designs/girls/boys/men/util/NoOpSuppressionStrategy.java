/*
 * Suppression strategy that drops every suppressed exception without recording it.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

/*package*/ final class NoOpSuppressionStrategy extends SuppressionStrategy{

  @Override
  public final void addSuppressed(Throwable exception, Throwable suppressed) {

  }
}
