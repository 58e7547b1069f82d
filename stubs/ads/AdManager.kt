// Stand-in for the ad service's SDK (MainActivity): it keeps what it is given and shows no ads.
package ads

import android.content.Context

class AdManager private constructor() {

    companion object {
        private val instance = AdManager()

        fun getInstance(): AdManager = instance
    }

    private var appId = 0L
    private var serverUrl = ""

    // The context would host the ads; the stand-in shows none.
    fun init(appId: Long, context: Context) {
        this.appId = appId
    }

    fun setServerUrl(url: String) {
        serverUrl = url
    }

    fun start() {
        println("AdManager stand-in: app $appId, server $serverUrl, no ads shown")
    }
}
