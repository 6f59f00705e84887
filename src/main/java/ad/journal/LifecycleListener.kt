/*
 * Forwards Android activity lifecycle callbacks to an AppVisibilityTracker through small internal
 * functions, one for each tracker method.
 */
package ad.journal

import android.app.Activity
import android.app.Application
import android.os.Bundle

class LifecycleListener(tracker: AppVisibilityTracker) : Application.ActivityLifecycleCallbacks {
    private val delegate = tracker
    /**
     * Creation is mapped to beginConfigChange and destruction to endConfigChange, while start,
     * resume, pause and stop pass straight through; saving instance state does nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = beginConfigChangeOf(delegate)
    override fun onActivityStarted(activity: Activity) = activityStartedOf(delegate)
    override fun onActivityResumed(activity: Activity) = activityResumedOf(delegate)
    override fun onActivityPaused(activity: Activity) = activityPausedOf(delegate)
    override fun onActivityStopped(activity: Activity) = activityStoppedOf(delegate)
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = endConfigChangeOf(delegate)
}

/**
 * These wrappers add no logic; each returns whatever the matching tracker method returns.
 */
internal fun activityStartedOf(tracker: AppVisibilityTracker) = tracker.activityStarted()

internal fun activityStoppedOf(tracker: AppVisibilityTracker) = tracker.activityStopped()

internal fun activityResumedOf(tracker: AppVisibilityTracker) = tracker.activityResumed()

internal fun activityPausedOf(tracker: AppVisibilityTracker) = tracker.activityPaused()

internal fun beginConfigChangeOf(tracker: AppVisibilityTracker) = tracker.beginConfigChange()

internal fun endConfigChangeOf(tracker: AppVisibilityTracker) = tracker.endConfigChange()
