/*
 * Builds and uploads ad-attribution events for one track ID. Construction itself sends the first
 * event: an install event when the persisted flag in InstallStore is unset, otherwise a launch
 * event. Every event goes through send, which waits for the advertising ID callback, fills a
 * Tracker with site, SDK, device, network and install-referrer data plus the event itself, and
 * passes it to EventUploader. The purchase helpers send each event that the billing helper hands
 * back through the same path.
 */
package ad.journal

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.billing.purchase.IapPurchaseHelper
import app.device.AppContext
import app.device.NetworkState
import app.device.Preferences
import com.kakao.ad.common.json.AppInstall
import com.kakao.ad.common.json.AppLaunch
import com.kakao.ad.common.json.Device
import com.kakao.ad.common.json.Event
import com.kakao.ad.common.json.Page
import com.kakao.ad.common.json.Sdk
import com.kakao.ad.common.json.Site
import com.kakao.ad.common.json.Tracker

class AdTracker(trackId: String) {
    private val trackId: String = trackId
    private val siteIdentifier = AppContext.instance.packageName
    private val appVersion = AppContext.instance.versionName.let { if (it.isNullOrBlank()) "UNKNOWN" else it }
    /**
     * Declared before the init block, so it already exists when construction sends the first
     * event.
     */
    private val eventSender = EventUploader()

    /**
     * The flag is set before the install event is sent, so any later construction, even in the
     * same process, reports a launch instead of another install.
     */
    init {
        if (InstallStore.isInstalled) {
            sendEvent(AppLaunch())
        } else {
            InstallStore.setInstalled(true)
            sendEvent(AppInstall())
        }
    }

    val context: Context
        get() = AppContext.instance.context

    fun sendEvent(event: Event) {
        send(event)
    }

    fun send(event: Event) {

        // Every field is filled inside the callback, so nothing is uploaded until the advertising
        // ID lookup answers.
        AdvertisingIdStore.fetchAdvertisingId(context) { adId, limitAdTracking ->
            var tracker = Tracker()

            tracker.track_id = trackId

            var site = Site()
            site.identifier = siteIdentifier
            site.app_version = appVersion
            tracker.site = site

            var sdk = Sdk()
            sdk.type = "AA"
            sdk.version = "0.3.2"
            tracker.sdk = sdk

            var device = Device()
            // With limited ad tracking the ad ID is dropped and dnt is Y; otherwise a null ID is
            // replaced by a fixed string, so ad_id is never null on this branch.
            if (limitAdTracking) {
                tracker.ad_id = null
                device.dnt = "Y"
            } else {
                tracker.ad_id = if (adId == null) "00000000-0000-0000-0000-000000000000" else adId
                device.dnt = "N"
            }
            device.carrier = NetworkState.instance.getNetworkOperatorName().let { if (it.isNullOrBlank()) "UNKNOWN" else it }
            // network type: 0 = mobile, 1 = Wi-Fi, null = no connection
            device.network = when (NetworkState.instance.getNetworkType()) {
                ConnectivityManager.TYPE_MOBILE -> "3G"
                ConnectivityManager.TYPE_WIFI -> "WIFI"
                null -> "OFFLINE"
                else -> "UNKNOWN"
            }
            tracker.device = device

            tracker.event_code = event.code
            tracker.params = event

            // A stored but blank referrer is treated like none and leaves page unset.
            getInstallReferrer()?.let {
                if (it.isNotBlank()) {
                    tracker.page = Page().apply {
                        ref_url = it
                    }
                }
            }
            eventSender.track(tracker = tracker)
        }
    }

    // public
    fun trackPurchaseIntent(resultData: Intent) {
        IapPurchaseHelper.queryPurchaseFromIntent(context, resultData) { sendEvent(it) }
    }

    // public
    fun trackPurchaseString(resultData: String) {
        IapPurchaseHelper.queryPurchaseFromData(context, resultData) { sendEvent(it) }
    }

    /**
     * Both values live in Preferences, so they survive restarts; setInstalled(false) writes null,
     * and isInstalled counts only the exact string Y as installed.
     */
    companion object InstallStore {
        fun setInstalled(value: Boolean) {
            Preferences
                .instance
                .putString("kakao-ad-tracker-installed", if (value) "Y" else null)
        }
        val isInstalled: Boolean
            get() {
                val value = Preferences
                    .instance
                    .getString("kakao-ad-tracker-installed", null)
                return value == "Y"
            }

        fun setInstallReferrer(value: String?) {
            Preferences
                .instance
                .putString("kakao-ad-tracker-install-referrer", value)
        }
        fun getInstallReferrer(): String? {
            return Preferences
                .instance
                .getString("kakao-ad-tracker-install-referrer", null)
        }
    }
}
