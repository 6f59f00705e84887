package ad.journal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the connectivity broadcasts while its WifiStateObserver has it registered, and has the
 * observer read the Wi-Fi state again on each one.
 */
internal class ConnectivityReceiver(private val observer: WifiStateObserver) : BroadcastReceiver() {
    /**
     * The intent is never read, so any broadcast delivered here counts as a possible change.
     */
    override fun onReceive(context: Context, intent: Intent) {
        observer.updateConnectivity()
    }
}
