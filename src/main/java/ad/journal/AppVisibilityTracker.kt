/*
 * Tracks whether any activity of the application is started or resumed by counting lifecycle
 * events, using a LifecycleListener registered with the Application, and tells observers when that
 * app-wide state flips. A count going from zero to one sends true at once and cancels any pending
 * check. A count dropping to zero schedules a check 700 ms later on the main looper, so a pause
 * quickly followed by another resume sends nothing. Observers added through observe get the
 * resumed state at once and then every change until disposed. The counters and flags are plain
 * fields, so calls belong on the main thread.
 */
package ad.journal

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 앱의 전체 visibility(startedState나 resumedState)를 추적하는 클래스
 *
 * 두 상태의 추적에 ref count와 handler의 지연 스케쥴을 사용한다.
 */
@MainThread
class AppVisibilityTracker private constructor(private val application: Application) {

    companion object {
        /**
         * Holds the latest tracker; a call with a different Application replaces it with a new
         * one.
         */
        private var instance: AppVisibilityTracker? = null

        fun getInstance(context: Context): AppVisibilityTracker {
            val application = context.applicationContext as Application
            // One tracker per application, so its lifecycle callbacks are registered only once.
            return instance?.takeIf { it.application === application }
                ?: AppVisibilityTracker(application).also { instance = it }
        }
    }

    private var resumedCount = 0
    private val resumedObservers = CopyOnWriteArrayList<Observer>()
    private var resumed = false

    private var startedCount = 0
    private val startedObservers = CopyOnWriteArrayList<Observer>()
    private var started = false

    private var configChangingCount = 0
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs 700 ms after the resumed count reached zero. If nothing resumed in the meantime, it
     * clears resumed and also started, sending false for each flag that was set.
     */
    private val resumedDelayedCheck = object : Runnable {
        override fun run() {
            if (resumedCount <= 0) {
                if (started) {
                    started = false
                    startedObservers.forEach { it.dispatch(false) }
                }
                if (resumed) {
                    resumed = false
                    resumedObservers.forEach { it.dispatch(false) }
                }
            }
        }
    }

    /**
     * Clears only the started flag, and only if no activity started in the 700 ms since the count
     * reached zero.
     */
    private val startedDelayedCheck = object : Runnable {
        override fun run() {
            if (startedCount <= 0 && started) {
                started = false
                startedObservers.forEach { it.dispatch(false) }
            }
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(LifecycleListener(this))
    }

    @MainThread
    fun observe(onNext: (Boolean) -> Unit): Listener {
        // The dispose hook removes this observer from the list. CopyOnWriteArrayList lets a
        // dispatch loop keep iterating while an observer removes itself.
        val observer = Observer(onNext) { resumedObservers.remove(it) }
        resumedObservers.add(observer)
        // Sends the current resumed state right away, so a new observer does not wait for the next
        // change.
        observer.dispatch(resumed)
        return observer
    }

    private class Observer(
        private val downstream: (Boolean) -> Unit,
        private val onDisposed: (Observer) -> Unit
    ) : Listener {

        private var disposed = false

        @MainThread
        override fun dispose() {
            // Makes repeated dispose calls harmless; dispatch checks the same flag, so nothing is
            // delivered after disposal.
            if (disposed) return
            disposed = true
            onDisposed(this)
        }

        fun dispatch(visibility: Boolean) {
            if (disposed) return
            downstream(visibility)
        }
    }

    fun activityStarted() {
        startedCount += 1
        // Going from 0 to 1 started activities also marks the app resumed, so resumed observers
        // get true before activityResumed runs.
        if (startedCount == 1) {
            if (!resumed) {
                resumed = true
                resumedObservers.forEach { it.dispatch(true) }
                removeCallback(resumedDelayedCheck)
            }
            if (!started) {
                started = true
                startedObservers.forEach { it.dispatch(true) }
                removeCallback(startedDelayedCheck)
            }
        }
    }

    fun activityStopped() {
        startedCount -= 1
        // Clamping at zero stops an extra stop call from driving the count negative. At -1, it
        // would take two starts before the count reached 1 and true was sent again.
        if (startedCount <= 0) {
            startedCount = 0
            scheduleDelayed(startedDelayedCheck)
        }
    }

    fun activityResumed() {
        resumedCount += 1
        if (resumedCount == 1) {
            if (!resumed) {
                resumed = true
                resumedObservers.forEach { it.dispatch(true) }
                removeCallback(resumedDelayedCheck)
            }
        }
    }

    fun activityPaused() {
        resumedCount -= 1
        if (resumedCount <= 0) {
            resumedCount = 0
            // scheduleDelayed first removes any pending check, so each pause at zero restarts the
            // 700 ms window instead of stacking checks.
            scheduleDelayed(resumedDelayedCheck)
        }
    }

    fun beginConfigChange() {
        configChangingCount += 1
    }

    fun endConfigChange() {
        configChangingCount -= 1
        if (configChangingCount <= 0) {
            configChangingCount = 0
            // When the config-change count returns to zero, observers of an active state get false
            // and the delayed checks are cancelled; the flags follow, so the next start sends true.
            if (started) {
                started = false
                startedObservers.forEach { it.dispatch(false) }
                removeCallback(startedDelayedCheck)
            }
            if (resumed) {
                resumed = false
                resumedObservers.forEach { it.dispatch(false) }
                removeCallback(resumedDelayedCheck)
            }
        }
    }

    private fun removeCallback(listener: Runnable) {
        handler.removeCallbacks(listener)
    }

    private fun scheduleDelayed(listener: Runnable) {
        handler.removeCallbacks(listener)
        handler.postDelayed(listener, 700)
    }

}
