package json

import com.google.gson.Gson

/**
 * Converts the app's data classes to and from JSON through Gson.
 */
class JsonHelper {
    private val gson = Gson()

    fun toJson(obj: Any?): String = gson.toJson(obj)

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
