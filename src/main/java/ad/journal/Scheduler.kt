/*
 * Runs a retry when connectivity allows. requestRetry starts watching Wi-Fi state, and a
 * transition to connected triggers onRetry five seconds later. onAvailabilityChanged ends the
 * watch, and when passed true it also runs onRetry at once. All work is posted to the main-thread
 * Handler, so the subscription and the connected flag are only touched there.
 */
package ad.journal

import android.os.Handler
import android.os.Looper
import app.device.NetworkState
import java.util.concurrent.atomic.AtomicBoolean

class Scheduler(onRetry: (() -> Unit)) {

    private val onRetry = onRetry
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The atomic flag ensures that repeated requestRetry or onAvailabilityChanged calls post the
     * check only once per state change.
     */
    private val scheduled = AtomicBoolean(false)
    private var pendingSubscription: Listener? = null

    private val retryRunnable = Runnable {
        onRetry.invoke()
    }

    private val connectivityCheck = Runnable {
        if (scheduled.get()) {
            if (pendingSubscription == null) {
                // Resetting to false first makes an initial true report count as a change, so it
                // schedules a retry.
                connected = false
                pendingSubscription = NetworkState.instance.observeWifiState { applyConnected(next = it) }
            }
        } else {
            pendingSubscription?.dispose()
            pendingSubscription = null
        }
    }

    private var connected: Boolean = false

    fun requestRetry() {
        if (scheduled.compareAndSet(false, true)) {
            handler.post(connectivityCheck)
        }
    }

    fun onAvailabilityChanged(available: Boolean) {
        if (scheduled.compareAndSet(true, false)) {
            handler.post(connectivityCheck)
        }
        // Passing false only cancels the watch and runs no retry.
        if (available) {
            handler.post(retryRunnable)
        }
    }

    private fun applyConnected(next: Boolean) {
        if (connected != next) {
            connected = next
            if (connected) {
                // retry 5 seconds after Wi-Fi comes up
                handler.removeCallbacks(retryRunnable)
                handler.postDelayed(retryRunnable, 5000L)
            } else {
                handler.removeCallbacks(retryRunnable)
            }
        }
    }
}
