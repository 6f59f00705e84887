/*
 * Reports whether Wi-Fi is connected to any number of callbacks. It listens for connectivity
 * broadcasts only while the foreground flag from AppContext is set and at least one observer is
 * subscribed. Subscriptions and foreground changes both go through updateRegistration, which
 * registers or unregisters the receiver, and each register is followed by a fresh connectivity
 * read. Observers hear only changes of the combined value, and while the receiver is unregistered
 * that value is always false.
 */
package ad.journal

import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.annotation.MainThread
import app.device.AppContext
import app.device.NetworkState
import java.util.concurrent.CopyOnWriteArrayList

@MainThread
class WifiStateObserver constructor() {
    private val receiver = ConnectivityReceiver(this)
    private val observers = CopyOnWriteArrayList<SubscriptionHandle>()
    private var registered = false
    private var lastConnected: Boolean = false
    private var foreground: Boolean = false

    init {
        AppContext.instance.subscribe {
            if (foreground != it) {
                foreground = it
                updateRegistration()
            }
        }
    }

    @MainThread
    fun observe(onNext: (connected: Boolean) -> Unit) : Listener {
        val handle = SubscriptionHandle(onNext, onDisposed = {
            observers.remove(it)
            updateRegistration()
        })
        observers.add(handle)
        // The new observer first gets the current value; if this call then registers the receiver,
        // any changed reading is sent again to every observer.
        handle.emit(registered && lastConnected)
        updateRegistration()

        return handle
    }

    private fun updateRegistration() {
        if (registered) {
            if (foreground == false || observers.isEmpty()) {
                unregister()
            }
        } else {
            if (foreground && observers.isNotEmpty()) {
                register()
                updateConnectivity()
            }
        }
    }

    internal fun updateConnectivity() {
        // Example: with Wi-Fi up but the receiver unregistered this gives false, so observers see
        // true only while registered.
        val isConnected = registered && NetworkState.instance.isWifiConnected

        if (lastConnected != isConnected) {
            lastConnected = isConnected
            observers.forEach { it.emit(isConnected) }
        }
    }

    private fun register() {
        if (registered == false) {
            registered = true
            AppContext
                .instance
                .context
                .registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    private fun unregister() {
        if (registered) {
            registered = false
            // Unregistered means not connected, so a later register reports Wi-Fi that is still up.
            updateConnectivity()
            try {
                AppContext.instance.context.unregisterReceiver(receiver)
            } catch (e: Exception){
            }
        }
    }

    /**
     * dispose runs onDisposed at most once, which removes the handle and may unregister the
     * receiver; after that emit drops every value.
     */
    class SubscriptionHandle constructor(private val downstream: (connected: Boolean) -> Unit, private val onDisposed: (handle: SubscriptionHandle) -> Unit) : Listener {
        private var disposed = false

        @MainThread
        override fun dispose() {
            if (disposed == false) {
                disposed = true
                onDisposed.invoke(this)
            }
        }

        fun emit(connected: Boolean) {
            if (disposed == false) {
                downstream(connected)
            }
        }
    }
}
