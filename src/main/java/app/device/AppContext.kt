package app.device

import ad.journal.AppVisibilityTracker
import ad.journal.Listener
import android.content.Context

/**
 * The application the tracker runs in: its context, package and version name, and whether one of
 * its activities is in the foreground. Set up once by init with the application context.
 */
class AppContext private constructor(val context: Context) {
    val packageName: String = context.packageName

    /**
     * Null when the package manager cannot tell.
     */
    val versionName: String? = try {
        // Flags 0 asks for no extra package details, because only versionName is read.
        context.packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: Exception) {
        // Any failure, not only a missing package, leaves the version null.
        null
    }

    /**
     * The app's one visibility tracker.
     */
    private val visibilityTracker = AppVisibilityTracker.getInstance(context)

    /**
     * onNext gets the current foreground state at once, then each change; dispose the returned
     * listener to stop.
     */
    fun subscribe(onNext: (foreground: Boolean) -> Unit): Listener = visibilityTracker.observe(onNext)

    companion object {
        // Volatile, so a context set by init on one thread is seen by instance on another.
        @Volatile
        private var current: AppContext? = null

        @JvmStatic
        val instance: AppContext
            get() = current ?: throw IllegalStateException("AppContext.init has not been called")

        @JvmStatic
        fun init(context: Context) {
            // Each call replaces the previous AppContext. Until the first call, instance throws.
            current = AppContext(context.applicationContext)
        }
    }
}
