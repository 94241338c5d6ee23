/*
 * Maps each throwable, held weakly, to the list of exceptions suppressed on it, so an entry goes
 * away after its throwable is collected.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/*package*/ final class SuppressionRegistry {

  private final ConcurrentHashMap<ThrowableReference, List<Throwable>> suppressions =
      new ConcurrentHashMap<ThrowableReference, List<Throwable>>(16, 0.75f, 10);
  private final ReferenceQueue<Throwable> queue = new ReferenceQueue<Throwable>();

  // A missing list is always created; createIfAbsent is not consulted.
  public final List<Throwable> getOrCreateSuppressedList(
      Throwable t, boolean createIfAbsent) {
    // Drains the references the collector has cleared and removes their entries before each
    // lookup; removal works because the queued object is the very key stored in the map.
    Reference<? extends Throwable> ref = queue.poll();
    while (ref != null) {
      suppressions.remove(ref);
      ref = queue.poll();
    }
    // This lookup key has no queue, so the temporary reference is never enqueued; only the stored
    // key registers with the queue.
    ThrowableReference key = new ThrowableReference(t, null);
    List<Throwable> list = suppressions.get(key);
    if (list != null) {
      return list;
    }
    // A Vector is synchronized, so threads can add to a shared list concurrently.
    list = new Vector<Throwable>(2);
    ThrowableReference keyR = new ThrowableReference(t, queue);
    // If another thread stored a list first, putIfAbsent returns that list and both callers use
    // it.
    List<Throwable> old = suppressions.putIfAbsent(keyR, list);
    return old != null ? old : list;
  }
}
