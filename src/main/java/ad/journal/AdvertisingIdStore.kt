/*
 * Keeps the advertising ID, the limit-ad-tracking flag and the time of the last lookup in
 * Preferences, and passes them to a callback. fetchAdvertisingId answers from the stored values
 * when the last lookup is under five minutes old. Otherwise it posts two background tasks that
 * share a one-count latch. The fetch task queries AdvertisingIdClient, then stores the result and
 * releases the latch on the main thread. The await task waits up to five seconds for that release
 * and then calls the callback on the main thread with whatever is stored.
 */
package ad.journal

import android.content.Context
import app.device.Preferences
import app.device.ThreadDispatcher
import app.report.core.MobileReport
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 광고 식별자와 최종 조회 시간을 Preferences에 저장/복원하는 클래스.
 */
object AdvertisingIdStore {
    private const val KEY_ADVERTISING_ID = "kakao_ad_tracker_adid"
    private const val KEY_LIMIT_AD_TRACKING = "kakao_ad_tracker_limited"
    private const val KEY_ADVERTISING_ID_CACHED_TIME = "kakao_ad_tracker_cached_time"

    private var advertisingId: String?
        get() {
            return Preferences.getString(KEY_ADVERTISING_ID, null)
        }
        set(adId) {
            Preferences.putString(KEY_ADVERTISING_ID, adId)
        }

    /**
     * Defaults to true when nothing is stored, so tracking counts as limited until a lookup
     * succeeds.
     */
    private var isLimitAdTracking: Boolean
        get() {
            return Preferences.getBoolean(KEY_LIMIT_AD_TRACKING, true)
        }
        set(limitAdTracking) {
            Preferences.putBoolean(KEY_LIMIT_AD_TRACKING, limitAdTracking)
        }

    /**
     * Zero when never set, so on first use the interval in fetchAdvertisingId is far over five
     * minutes and a lookup is forced.
     */
    private var cachedTime: Long
        get() {
            return Preferences.getLong(KEY_ADVERTISING_ID_CACHED_TIME, 0L)
        }
        set(cachedTime) {
            Preferences.putLong(KEY_ADVERTISING_ID_CACHED_TIME, cachedTime)
        }

    fun fetchAdvertisingId(context: Context, callback: (String?, Boolean) -> Unit) {
        val now = System.currentTimeMillis()

        // 광고 식별자의 조회 주기가 지나지 않았다면 저장되었던 값을 반환
        val interval = now - cachedTime
        // A negative interval means the clock is now earlier than the stored time, so it refetches
        // too. 5 * 60 * 1000 ms is five minutes: a lookup 299000 ms ago reuses the stored values,
        // one 300001 ms ago refetches.
        if (0 > interval || 5 * 60 * 1000 < interval) {
            // 광고 식별자를 비동기로 조회하고 반환한다.
            val latch = CountDownLatch(1)
            ThreadDispatcher.postToBackground(AdIdFetchTask(context, latch))
            ThreadDispatcher.postToBackground(AdIdAwaitTask(latch, callback))
        } else {
            callback(advertisingId, isLimitAdTracking)
        }
    }

    private class AdIdFetchTask(
        private val context: Context,
        private val latch: CountDownLatch
    ) : Function0<Unit> {
        override fun invoke() {
            var info: AdvertisingIdClient.Info? = null
            try {
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (ignored: Exception) {
                // java.lang.ClassNotFoundException
                // java.io.IOException
                // com.google.android.gms.common.GooglePlayServicesNotAvailableException
            }
            val adInfo = info
            ThreadDispatcher.runOnMainThread {
                // The time is stamped even when the lookup failed, so a failure also blocks new
                // lookups for five minutes, and callers get the previously stored values.
                cachedTime = System.currentTimeMillis()
                if (adInfo != null) {
                    advertisingId = adInfo.id
                    isLimitAdTracking = adInfo.isLimitAdTrackingEnabled
                }
                latch.countDown()
            }
        }
    }

    private class AdIdAwaitTask(
        private val latch: CountDownLatch,
        private val callback: (String?, Boolean) -> Unit
    ) : Function0<Unit> {
        override fun invoke() {
            // await returns false if five seconds pass without countDown. The callback still runs,
            // with the stored values, which may be old or null.
            val timeout = !latch.await(5L, TimeUnit.SECONDS)
            ThreadDispatcher.runOnMainThread {
                callback(advertisingId, isLimitAdTracking)
            }
            if (timeout) {
                MobileReport.getInstance().reportException(RuntimeException("AdvertisingIdClient.getAdvertisingIdInfo() Timeout occurred"))
            }
        }
    }

}
