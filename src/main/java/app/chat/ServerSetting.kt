package app.chat

/**
 * The one setting that says where the app's servers are. [url] reads the system property
 * `app.server` (for example `http://127.0.0.1:8765`) at each call: when it is set, it takes the
 * place of the address's scheme, host and port; when it is unset, the address is returned as written.
 */
object ServerSetting {
    fun url(address: String): String {
        val server = System.getProperty("app.server") ?: return address
        val rest = address.substring(address.indexOf("://") + 3).dropWhile { it != '/' && it != '?' && it != '#' }
        return server + rest
    }
}
