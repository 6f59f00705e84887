package unnamed;

import com.google.android.gms.internal.base.zal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * play-services-base's executor maker (zal), reached through zan: ImageManager and the API client
 * get their thread pools here.
 */
public final class DefaultBaseImpl implements zal {
   public final ThreadFactory defaultFactory;

   /**
    * @param defaultFactory threads for pools asked for without a factory; null means
    *     Executors.defaultThreadFactory()
    */
   public DefaultBaseImpl(ThreadFactory defaultFactory) {
      this.defaultFactory = defaultFactory != null ? defaultFactory : Executors.defaultThreadFactory();
   }

   @Override
   public ExecutorService zaa(int threads, int kind) {
      // Uses the factory fixed at construction.
      return zaa(threads, this.defaultFactory, kind);
   }

   /**
    * A pool of at most the given number of threads with an unbounded queue; idle threads end after
    * 60 seconds. kind (zao's 1 or 2) tells what the pool is for and gets the same pool either way.
    * The pool cannot be reconfigured by its users.
    */
   @Override
   public ExecutorService zaa(int threads, ThreadFactory threadFactory, int kind) {
      // Core equals max: with an unbounded queue the pool never grows past its core size, so tasks
      // beyond threads wait in the queue.
      ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), threadFactory);
      // Lets core threads end too after 60 idle seconds, so an unused pool holds no threads.
      executor.allowCoreThreadTimeOut(true);
      return Executors.unconfigurableExecutorService(executor);
   }
}
