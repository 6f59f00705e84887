/*
 * Stores journal events on disk and hands stored entries back to a consumer, running every disk
 * operation on one executor thread so that writes, reads, removals and trims of one manager never
 * overlap. write runs getData on that thread and appends the result with the time of the call.
 * read asks the journal for an entry through edit and passes it to handleData as a CacheEntry, and
 * the consumer then finishes that entry with remove or abort. After each successful write, remove
 * or abort, trim checks whether the journal needs trimming and queues at most one pending trim
 * task.
 */
package ad.journal

import android.content.Context
import app.report.log.Logger
import app.report.core.MobileReport
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 디스크 캐시를 관리하는 클래스
 *
 * 캐시 크기가 일정 크기를 넘어가면 이를 감시하고, 하나의 쓰레드에서 캐시를 줄이는 동안 또 다른 쓰레드에서 데이터를 수정하지 못하도록 처리한다
 * 단, 복수의 DiskCacheManager 클래스가 각각 작동할 경우 동기화되지 않는 문제가 있음
 */
internal class DiskCacheManager(context: Context, private val handleData: (CacheEntry) -> Unit) {

    /**
     * Wraps a handle from the journal's edit. remove and abort both run on the executor, so they
     * take effect after any tasks already queued.
     */
    inner class CacheEntry(private val reader: EventJournal.EntryHandle) {

        fun getData(): String {
            return reader.data
        }

        fun remove() {
            executor.execute(object : Runnable {
                override fun run() {
                    try {
                        reader.remove()
                    } catch (e: IOException) {
                        Logger.error("Failed to remove data", e)
                        MobileReport.getInstance().reportException(RuntimeException("Failed to remove data", e))
                        // A failed removal returns before trim, so no trim check follows it.
                        return
                    }
                    trim()
                }
            })
        }

        fun abort() {
            executor.execute(object : Runnable {
                override fun run() {
                    try {
                        reader.abort()
                    } catch (e: IOException) {
                        Logger.error("Failed to abort data", e)
                        MobileReport.getInstance().reportException(RuntimeException("Failed to abort data", e))
                        return
                    }
                    trim()
                }
            })
        }

    }

    private val diskCache: EventJournal

    private val loading: AtomicBoolean
    private val trimming: AtomicBoolean
    /**
     * A core size of zero and a maximum of one give at most one thread, which ends after 60
     * seconds idle. The unbounded queue holds the tasks and runs them in submission order.
     */
    private val executor = ThreadPoolExecutor(
        0, // Core pool size
        1, // Maximum pool size
        60L, TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    init {
        val cacheDir = context.filesDir.toString() + "/kakaoad_cache"
        diskCache = EventJournal(cacheDir)
        loading = AtomicBoolean(false)
        trimming = AtomicBoolean(false)
    }

    fun getSize(): Long {
        return diskCache.size
    }

    fun write(getData: () -> String?) {
        // The timestamp is taken when write is called, not when the task runs, so a backed-up
        // queue does not shift the stored time.
        val now = System.currentTimeMillis()
        executor.execute(object : Runnable {
            override fun run() {
                val data = getData()
                if (data != null) {
                    try {
                        diskCache.addEntry(now, data)
                    } catch (e: IOException) {
                        Logger.warn("Failed to write data", e)
                        MobileReport.getInstance().reportException(RuntimeException("Failed to write data", e))
                        return
                    }

                    trim()
                }
            }
        })
    }

    private fun trim() {
        // compareAndSet lets only one trim task wait in the queue; needsTrim results seen while it
        // is pending queue nothing more.
        if (diskCache.needsTrim() && trimming.compareAndSet(false, true)) {
            executor.execute(object : Runnable {
                override fun run() {
                    // The flag is cleared before trimming starts, so any later task can queue a
                    // fresh trim once this one has begun.
                    trimming.set(false)
                    try {
                        diskCache.trimToSize()
                    } catch (e: IOException) {
                        Logger.error("Failed to trim the cache", e)
                        MobileReport.getInstance().reportException(RuntimeException("Failed to trim the cache", e))
                    }
                }
            })
        }
    }

    fun read() {
        // Uses the same guard as trimming: repeated read calls before the task starts queue only
        // one load.
        if (loading.compareAndSet(false, true)) {
            executor.execute(object : Runnable {
                override fun run() {
                    loading.set(false)
                    val reader = diskCache.edit()
                    // When edit returns null, handleData is not called.
                    if (reader != null) {
                        handleData(CacheEntry(reader))
                    }
                }
            })
        }
    }

}
