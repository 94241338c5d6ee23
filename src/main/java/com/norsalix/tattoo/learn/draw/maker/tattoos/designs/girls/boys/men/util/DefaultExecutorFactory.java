/*
 * Builds single-thread executors and wraps them so callers cannot reconfigure them.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*package*/ final class DefaultExecutorFactory implements ExecutorFactory{

  @NonNull
  @Override
  public final ExecutorService newExecutor(ThreadFactory threadFactory, int size) {
    // One thread with an unbounded queue runs tasks one at a time in submission order and never
    // rejects them for lack of room.
    ThreadPoolExecutor executor =
        new ThreadPoolExecutor(1,
            1,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            threadFactory);
    // Lets the lone thread exit after 60 idle seconds, and a new one starts when the next task
    // arrives.
    executor.allowCoreThreadTimeOut(true);
    // Hides the ThreadPoolExecutor so callers cannot cast back to it and change its settings.
    return Executors.unconfigurableExecutorService(executor);
  }

  @NonNull
  @Override
  public final ScheduledExecutorService newScheduledExecutor(int size, ThreadFactory threadFactory, int priority) {
    // Also a single thread, so scheduled tasks never run in parallel.
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, threadFactory);
    return Executors.unconfigurableScheduledExecutorService(executor);
  }
}
