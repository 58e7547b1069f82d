package audio

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Threads for blocking work (network calls, file I/O). RxPromise bodies run here too.
 */
object Schedulers {
    // Grows with the number of waiting tasks and reuses idle threads; daemon threads don't keep
    // the process alive.
    private val io: Executor = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "io").apply { isDaemon = true }
    }

    fun io(): Executor = io
}
