/*
 * Delivers tracked events to eventsUrl through a disk-backed queue. track serializes a Tracker to
 * JSON, writes it to the DiskCacheManager and calls read. The manager hands entries to
 * handleEvent, which posts each one on a background thread. On success the entry is removed; on
 * failure it is aborted and a retry is requested from the Scheduler, whose callback reads the
 * queue again.
 */
package ad.journal

import app.device.AppContext
import app.device.ThreadDispatcher
import app.report.core.MobileReport
import app.report.log.Logger
import com.kakao.ad.common.json.Tracker
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

internal class EventUploader {
    private val userAgent = System.getProperty("http.agent") + " EventSdk/0.3.2"
    private val timeoutMillis = 5000

    private val queue = DiskCacheManager(AppContext.instance.context, this::handleEvent)
    private val fetchScheduler = Scheduler {
        queue.read()
    }

    @Throws(IOException::class)
    private fun post(postData: String) {
        with(URL(eventsUrl).openConnection() as HttpURLConnection) {
            if (this is HttpsURLConnection) {
                sslSocketFactory = TlsConfig.instance
            }
            setRequestProperty("User-Agent", userAgent)
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connectTimeout = timeoutMillis
            readTimeout = timeoutMillis
            useCaches = false
            requestMethod = "POST"
            doOutput = true
            doInput = true
            try {
                val payload = postData.toByteArray()
                // A fixed-length body lets the connection send Content-Length and stream the
                // payload without buffering it.
                setFixedLengthStreamingMode(payload.size)
                outputStream.use {
                    it.write(payload)
                }
                val responseCode = responseCode
                // Any status outside 200 to 299 throws. For example, 204 passes, while 302 or 199
                // fail.
                if (200 != responseCode && 200 > responseCode || 299 < responseCode) {
                    throw IOException("Invalid HTTP response [$responseCode, $responseMessage]")
                }
            } finally {
                disconnect()
            }
        }
    }

    /**
     * Any exception from post is logged and turned into false; only a completed 2xx post returns
     * true.
     */
    private fun send(postData: String): Boolean {
        try {
            post(postData)
            return true
        } catch (ex: UnknownHostException) {
            Logger.error("Failed to send a event :: Unknown Host")
        } catch (ex: SocketTimeoutException) {
            Logger.error("Failed to send a event :: Socket Timeout")
        } catch (ex: SocketException) {
            Logger.warn("Failed to send a event :: $ex")
        } catch (ex: Exception) {
            Logger.warn("Failed to send a event", ex)
        }
        return false
    }

    private fun handleEvent(entry: DiskCacheManager.CacheEntry) {
        ThreadDispatcher.runInBackground {
            if (send(entry.getData())) {
                // This runs before entry.remove(), so the queue size still includes this entry. A
                // size larger than this entry's length means other data remains queued.
                fetchScheduler.onAvailabilityChanged(queue.getSize() > entry.getData().length)
                entry.remove()
            } else {
                fetchScheduler.requestRetry()
                entry.abort()
            }
        }
    }

    fun track(tracker: Tracker) {
        // On a serialization failure, the error is logged and reported, and the lambda yields null
        // instead of a JSON string.
        queue.write {
            try {
                tracker.toJson().toString()
            } catch (ex: Exception) {
                Logger.warn("Failed to export to JSON", ex)
                MobileReport.getInstance().reportException(RuntimeException("Failed to export to JSON", ex))
                null
            }
        }
        // read is called right after each write, without waiting for the scheduler.
        queue.read()
    }

    companion object {
        /**
         * The events endpoint every tracker JSON is posted to; a run may point it elsewhere.
         */
        @Volatile
        @JvmField
        var eventsUrl = "https://events.example/bc"
    }
}
