/*
 * Contract for creating plain and scheduled executors from a thread factory; the package default
 * builds single-thread pools.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {

  ExecutorService newExecutor(ThreadFactory threadFactory, int size);

  ScheduledExecutorService newScheduledExecutor(int size, ThreadFactory threadFactory, int priority);
}
