/*
 * Records suppressed exceptions in a weakly keyed registry rather than on the throwable itself.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

/*package*/ final class RegistrySuppressionStrategy extends SuppressionStrategy {

  private final SuppressionRegistry suppressionMap = new SuppressionRegistry();

  @Override
  public final void addSuppressed(Throwable exception, Throwable suppressed) {
    // The self check runs first, so passing null for both arguments throws
    // IllegalArgumentException, not NullPointerException.
    if (suppressed == exception) {
      throw new IllegalArgumentException(
          "Self suppression is not allowed.", suppressed);
    }
    if (suppressed == null) {
      throw new NullPointerException("The suppressed exception cannot be null.");
    }
    suppressionMap.getOrCreateSuppressedList(exception, true).add(suppressed);
  }
}
