/*
 * One shared instance runs check, which calls its callback synchronously when the activity is not
 * finishing and otherwise drops it, so nothing follows.
 */
package startup

import android.app.Activity

/**
 * The start-up gate in front of the permission step.
 */
class StartupChecker private constructor() {
    companion object {
        private val instance = StartupChecker()

        fun getInstance() = instance
    }

    /**
     * Calls [onPass] when the activity may go on, that is while it is not finishing.
     */
    fun check(activity: Activity, onPass: () -> Unit) {
        if (!activity.isFinishing) {
            onPass()
        }
    }
}
