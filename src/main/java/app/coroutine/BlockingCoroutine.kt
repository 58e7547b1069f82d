package app.coroutine

import java.util.concurrent.CountDownLatch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Completion of a coroutine that a thread waits for: [await] blocks until [resumeWith] is called,
 * from any thread, and then rethrows the coroutine's failure if it failed.
 */
class BlockingCoroutine : Continuation<Unit> {
    override val context: CoroutineContext = EmptyCoroutineContext

    private val done = CountDownLatch(1)

    @Volatile
    private var result: Result<Unit>? = null

    override fun resumeWith(result: Result<Unit>) {
        this.result = result
        done.countDown()
    }

    @Throws(InterruptedException::class)
    fun await() {
        done.await()
        result!!.getOrThrow()
    }
}
