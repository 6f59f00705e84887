package app.device

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Moves the tracker's work between the main thread and a pool of background threads.
 */
object ThreadDispatcher {
    /**
     * Daemon threads, so pending tracker work never keeps the process alive.
     */
    private val background: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "ad-tracker-background").apply { isDaemon = true }
    }

    /**
     * This compares loopers, so a background thread with its own looper still counts as off the
     * main thread.
     */
    private val isMainThread: Boolean
        get() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Always queues the task on a background thread, even when called from one.
     */
    fun postToBackground(task: () -> Unit) {
        background.execute { task() }
    }

    /**
     * Runs the task at once when already off the main thread, otherwise queues it on a background
     * thread.
     */
    fun runInBackground(task: () -> Unit) {
        if (isMainThread) {
            postToBackground(task)
        } else {
            // Off the main thread the task runs synchronously, so the caller waits for it and
            // receives its exceptions.
            task()
        }
    }

    /**
     * Runs the task at once on the main thread, otherwise posts it to the main looper.
     */
    fun runOnMainThread(task: () -> Unit) {
        if (isMainThread) {
            task()
        } else {
            // A new Handler is made for each call. Posted tasks run in the order they were posted
            // on the main looper.
            Handler(Looper.getMainLooper()).post { task() }
        }
    }
}
