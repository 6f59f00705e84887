package app.device

import ad.journal.Listener
import ad.journal.WifiStateObserver
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.annotation.MainThread

/**
 * The device's network as the tracker reports it: the mobile operator, the connected network type
 * and the Wi-Fi state.
 */
class NetworkState private constructor() {
    /**
     * This is read on each use, so any call before AppContext.init throws IllegalStateException.
     */
    private val context: Context
        get() = AppContext.instance.context

    /**
     * One WifiStateObserver per AppContext, made on the first observeWifiState.
     */
    private var wifiState: Pair<AppContext, WifiStateObserver>? = null

    /**
     * The mobile network operator's name; null without a telephony service.
     */
    fun getNetworkOperatorName(): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.networkOperatorName
    }

    /**
     * The connected network's ConnectivityManager type (0 mobile, 1 Wi-Fi), or null when no
     * network is connected.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int? {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = connectivity?.activeNetworkInfo
        // A network that exists but is not yet connected counts as none.
        return if (info != null && info.isConnected) info.type else null
    }

    /**
     * False both on mobile and when no network is connected at all.
     */
    val isWifiConnected: Boolean
        @Suppress("DEPRECATION")
        get() = getNetworkType() == ConnectivityManager.TYPE_WIFI

    /**
     * onNext gets whether Wi-Fi is connected, first at once and then on each change while the app
     * is in the foreground; dispose the returned listener to stop.
     */
    @MainThread
    fun observeWifiState(onNext: (connected: Boolean) -> Unit): Listener {
        val app = AppContext.instance
        // The observer is reused only while AppContext.instance is the same object. After a new
        // init, a fresh observer replaces the stored pair.
        val observer = wifiState?.takeIf { it.first === app }?.second
            ?: WifiStateObserver().also { wifiState = app to it }
        return observer.observe(onNext)
    }

    companion object {
        @JvmStatic
        val instance = NetworkState()
    }
}
