package audio

import android.content.Intent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands objects that are not Parcelable to an activity in the same process: the values stay in
 * memory and the intent carries only the key of this set of values.
 */
class ActivityArgs private constructor() {
    companion object {
        private const val EXTRA_KEY = "audio.ActivityArgs"
        private val stored = ConcurrentHashMap<String, ActivityArgs>()

        @JvmStatic
        fun create() = ActivityArgs()

        @JvmStatic
        fun builder() = ActivityArgs()

        /**
         * The args attached to [intent], or null when none were attached.
         */
        @JvmStatic
        fun from(intent: Intent): ActivityArgs? {
            val id = intent.getStringExtra(EXTRA_KEY) ?: return null
            return stored[id]
        }

        @JvmStatic
        fun fromIntent(intent: Intent) = from(intent)
    }

    private val id = UUID.randomUUID().toString()
    private val values = HashMap<String, Any?>()

    fun put(key: String, value: Any?): ActivityArgs {
        values[key] = value
        return this
    }

    fun get(key: String): Any? = values[key]

    fun attach(intent: Intent): Intent {
        stored[id] = this
        return intent.putExtra(EXTRA_KEY, id)
    }
}
